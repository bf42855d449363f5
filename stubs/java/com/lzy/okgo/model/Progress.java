// Stand-in for OkGo's Progress (com.lzy.okgo, not served by any registry): how far a download has come.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;
}

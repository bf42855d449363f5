/*
 * Plain mutable record for one message row: text, a path label, view and comment counts and an
 * image URL, each read and written through a getter and setter.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

public class MsgItemData {
    private String content;
    private String path;
    /**
     * Counts are plain ints with no range check, so any value, negative included, is stored as
     * given.
     */
    private int seeNumber;
    private int commentsNumber;
    private String imgUrl;

    /**
     * All five values are set together; there is no empty constructor.
     */
    public MsgItemData(String content, String path, int seeNumber, int commentsNumber, String imgUrl) {
        this.content = content;
        this.path = path;
        this.seeNumber = seeNumber;
        this.commentsNumber = commentsNumber;
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSeeNumber() {
        return seeNumber;
    }

    public void setSeeNumber(int seeNumber) {
        this.seeNumber = seeNumber;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }

    public void setCommentsNumber(int commentsNumber) {
        this.commentsNumber = commentsNumber;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}

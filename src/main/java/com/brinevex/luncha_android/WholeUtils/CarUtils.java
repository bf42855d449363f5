/*
 * Reads an InputStream to its end into memory, 4 KB at a time, and returns the bytes decoded as
 * UTF-8.
 */
package com.brinevex.luncha_android.WholeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CarUtils {

    /**
     * 读出整个流（UTF-8）并关闭它
     */
    public static String carToStr(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when read throws, so the caller must not reuse it after
            // this call.
            inputStream.close();
        }
        return out.toString("UTF-8");
    }
}

/*
 * Copies an input stream into a named file, creating its directory first.
 */
package com.fenronix.unicorn.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /** 把输入流保存到dir目录下的fileName文件 */
    public static void saveStreamtoSdCard(InputStream is, String dir, String fileName) throws IOException {
        File folder = new File(dir);
        // mkdirs also creates missing parents, and an existing file with the same name is
        // overwritten.
        folder.mkdirs();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(new File(folder, fileName));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed, including the caller's input stream, even when the copy
            // throws.
            if (os != null) {
                os.close();
            }
            is.close();
        }
    }
}

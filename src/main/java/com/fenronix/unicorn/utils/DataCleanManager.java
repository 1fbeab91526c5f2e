/*
 * Empties the given directories but keeps the directories themselves, deleting each entry
 * depth-first.
 */
package com.fenronix.unicorn.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

    /** 删除各目录下的所有文件(目录本身保留) */
    public static void cleanApplicationData(Context context, String... dirs) {
        for (String dir : dirs) {
            File[] files = new File(dir).listFiles();
            // A path that is missing or is not a directory yields null and is skipped.
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    /**
     * Children are removed before the file itself because a directory must be empty before it can
     * be deleted; listFiles returns null for plain files, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

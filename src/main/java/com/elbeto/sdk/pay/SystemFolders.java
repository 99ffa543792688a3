/*
 * Creates a jzsdk folder on external storage and keeps its path, ending in a separator, in
 * rootPath; rootPath is null before init.
 */
package com.elbeto.sdk.pay;

import android.os.Environment;

import java.io.File;

/**
 * SDK 在外部存储上的目录。
 */
public class SystemFolders {
    public static String rootPath;

    public static void init() {
        File root = new File(Environment.getExternalStorageDirectory(), "jzsdk");
        root.mkdirs();
        rootPath = root.getAbsolutePath() + File.separator;
    }
}

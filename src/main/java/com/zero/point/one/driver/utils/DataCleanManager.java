/*
 * getTotalCacheSize and clearAllCache walk the same directories from cacheDirs: the first sums
 * file lengths recursively and formats the total, the second deletes everything inside each
 * directory but keeps the directories themselves. Sizes are recomputed from disk on every call.
 */
package com.zero.point.one.driver.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * The app's cache: the internal cache dir and, when mounted, the external one.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            deleteContents(dir);
        }
    }

    private static File[] cacheDirs(Context context) {
        File external = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            external = context.getExternalCacheDir();
        }
        // The external entry is dropped when storage is not mounted or getExternalCacheDir returns
        // null, so the array holds one or two directories.
        return external == null ? new File[]{context.getCacheDir()} : new File[]{context.getCacheDir(), external};
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A directory's children are removed first because File.delete fails on a directory
            // that is not empty.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * Bytes as "0B", "512B", "1.2KB", "3.4MB", "1.1GB" (one decimal, rounded half up).
     */
    static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        BigDecimal value = new BigDecimal(size);
        BigDecimal k = new BigDecimal(1024);
        int unit = -1;
        do {
            // divide without a MathContext must give an exact result; that always works here
            // because 1024 is a power of two, so every quotient ends in a finite decimal.
            value = value.divide(k);
            unit++;
        } while (value.compareTo(k) >= 0 && unit < units.length - 1);
        // Example: 1258291 bytes gives 1228.7998046875 KB, which is at least 1024, so it divides
        // again to 1.1999998... MB, which rounds to "1.2MB".
        return value.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}

/*
 * Measures and empties the app's internal cache directory and, while external storage is mounted,
 * its external cache directory too. getTotalCacheSize adds up both trees with the recursive
 * getFolderSize and formats the total with getFormatSize. clearAllCache walks the same two roots
 * with deleteDir, which removes their contents but keeps the roots themselves.
 */
package com.melnetia.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小的计算与清除（内部缓存和外部缓存）
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // The external cache counts only while storage reads as mounted; a null
        // getExternalCacheDir is still possible and adds zero, because getFolderSize treats null
        // as empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    // 删除目录下的全部内容，目录本身保留
    private static void deleteDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A child directory is emptied first because a directory that still has entries cannot
            // be deleted.
            deleteDir(child);
            child.delete();
        }
    }

    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file == null ? null : file.listFiles();
        if (fileList == null) {
            return 0;
        }
        for (File f : fileList) {
            // Directories are descended into and files add their length; a null file, a plain file
            // or an unreadable directory lists as null and adds 0.
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    // 格式化单位，如 1.2MB
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Below 1024 bytes the result is always the fixed text 0K. Example: 1,572,864 bytes is
        // 1536 KB, which is 1.5 MB and below 1 GB, so it prints 1.50MB after rounding half-up to
        // two places.
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}

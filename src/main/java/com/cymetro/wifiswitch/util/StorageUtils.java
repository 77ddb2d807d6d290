/*
 * Resolves app directories for persistent files or cache. It prefers external storage when that
 * storage is mounted and write permission is granted, and otherwise uses internal storage.
 * getFileDir and getCacheDir add a subdirectory and try to create it before returning it.
 */
package com.cymetro.wifiswitch.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.cymetro.wifiswitch.MyApplication;

import java.io.File;

public class StorageUtils {
    /**
     * 获得用于存放持久数据的目录 : 内部空间 或 外部空间 的 files目录
     */
    public static File getFileDir(String subDir) {
        return ensureDirExists(new File(getDir(false, true), subDir));
    }

    /**
     * 获得用于存放缓存数据的目录 : 内部空间 或 外部空间 的 cache目录
     */
    public static File getCacheDir(String subDir) {
        return ensureDirExists(new File(getDir(true, true), subDir));
    }

    /**
     * 获得文件类型的/缓存类型的, 外部/内部存储 目录
     *
     * @param preferExternal 优先存储在外部吗? 注意, 如果外部存储不存在或不可用就会存储在内部空间
     */
    public static File getDir(boolean isCacheDir, boolean preferExternal) {
        File targetDir = null;

        Context ctx = MyApplication.mContext;
        // The external directory calls can still return null, and the next check then falls back
        // to internal storage.
        if (preferExternal && hasExternalStorage()) {
            if (isCacheDir)
                targetDir = ctx.getExternalCacheDir();
            else
                targetDir = ctx.getExternalFilesDir(null);
        }
        if (targetDir == null) {
            if (isCacheDir)
                targetDir = ctx.getCacheDir();
            else
                targetDir = ctx.getFilesDir();
        }

        return targetDir;
    }

    /**
     * 判断外部存储是否存在并且可用
     */
    public static boolean hasExternalStorage() {
        String state = "";
        try {
            // If this call throws, state stays empty and the method returns false.
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both checks must pass: the volume must be mounted and the app must hold write
        // permission.
        int perm = MyApplication.mContext.checkCallingOrSelfPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE");
        return Environment.MEDIA_MOUNTED.equals(state)
                && perm == PackageManager.PERMISSION_GRANTED;
    }

    private static File ensureDirExists(File dir) {
        if (!dir.exists()) {
            // A failed mkdirs is only logged. The File is still returned, so the directory may not
            // exist.
            if (!dir.mkdirs()) {
                Log.e("rd72",String.format("创建目录失败: %s", dir));
            }
        }
        return dir;
    }
}

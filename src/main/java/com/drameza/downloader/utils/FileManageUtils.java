package com.drameza.downloader.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class FileManageUtils {

    /**
     * The directory to save into, always ending with a separator; by default "download" in the
     * app's files directory.
     */
    public static String getSavePath(Context context, String savePath) {
        String dir = TextUtils.isEmpty(savePath)
                ? new File(context.getFilesDir(), "download").getPath() : savePath;
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public static String getFileName(String fileName, String dirPath) {
        return TextUtils.isEmpty(fileName) ? getUUIDName() : fileName;
    }

    /**
     * Makes the directory and the file; true when the file exists afterwards.
     */
    public static boolean createFile(String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        dir.mkdirs();
        File file = new File(dir, fileName);
        return file.exists() || file.createNewFile();
    }

    public static boolean getFileIsExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static String getUUIDName() {
        return UUID.randomUUID().toString();
    }
}

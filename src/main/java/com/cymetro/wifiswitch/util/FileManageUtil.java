/*
 * Builds and resolves file names and paths under per-kind directories from StorageUtils, checks
 * for and deletes files there, maps a Uri to a filesystem path, and reads a whole file into
 * memory. The three TYPE constants are both file suffixes and the keys that choose the image,
 * voice or file directory. The directory getters end in a separator so a name can be appended
 * directly. New names are a random UUID plus a suffix.
 */
package com.cymetro.wifiswitch.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class FileManageUtil {
	/** 发送的图片格式 **/
	public static final String TYPE_IMAGE_JPG = ".jpg";
	
	/** 发送的语音格式 **/
	public static final String TYPE_VOICE_AMR = ".amr";

	/** 发送的文件格式 **/
	public static final String TYPE_File = ".file";
	
	/** 图片sdcard缓存路径 ***/
	public static String getImageCacheDir() {
		return StorageUtils.getFileDir("image").getPath() + File.separator;
	}
	
	/** 语音sdcard缓存路径 ***/
	public static String getVoiceCacheDir() {
		return StorageUtils.getFileDir("voice").getPath() + File.separator;
	}
	
	/** 文件sdcard缓存路径 ***/
	public static String getFileCacheDir() {
		return StorageUtils.getFileDir("file").getPath() + File.separator;
	}
	
	/** 视频sdcard缓存路径 ***/
	public static String getVideoCacheDir() {
		return StorageUtils.getFileDir("video").getPath() + File.separator;
	}
	
	/***
	 * 获取图片文件名称 和 路径
	 * 
	 * @return 文件名称在数组中[0] 下标，路径在[1]下标
	 */
	public static String[] getImageNameAndPath() {
		// Returns {name, full path}, with the path under the image directory from getFileDir.
		String imgageName = UUID.randomUUID().toString() + TYPE_IMAGE_JPG;
		return new String[] { imgageName, getImageCacheDir() + imgageName };
	}
	
	/***
	 * 获取图片文件名称 和 缓存路径
	 * 
	 * @return 文件名称在数组中[0] 下标，路径在[1]下标
	 */
	public static String[] getImageNameAndCachePath() {
		// Same shape as getImageNameAndPath, but rooted in StorageUtils.getCacheDir("image")
		// instead of getFileDir.
		String imgageName = UUID.randomUUID().toString() + TYPE_IMAGE_JPG;
		return new String[] { imgageName, StorageUtils.getCacheDir("image").getPath()+File.separator+imgageName };
	}
	
	/***
	 * 获取文件名称 和 路径
	 * 
	 * @param type 需要创建的文件类型
	 * @return 文件名称在数组中[0] 下标，路径在[1]下标
	 */
	public static String[] getFileNameAndPath(String type) {
		String fileName = UUID.randomUUID().toString() + type;
		String[] strings = new String[2];
		strings[0] = fileName;
		// type is both the suffix and the directory selector, and a type other than the three
		// constants leaves strings[1] null. For ".amr" the result is {"<uuid>.amr", voice dir +
		// "<uuid>.amr"}.
		if (type.equals(TYPE_IMAGE_JPG)) {
			strings[1] = getImageCacheDir() + fileName;
		} else if (type.equals(TYPE_VOICE_AMR)) {
			strings[1] = getVoiceCacheDir() + fileName;
		} else if (type.equals(TYPE_File)) {
			strings[1] = getFileCacheDir() + fileName;
		}
		return strings;
	}
	
	/***
	 * 获取文件名称 和 路径
	 * 
	 * @param type 需要创建的文件类型
	 * @return 文件名称在数组中[0] 下标，路径在[1]下标
	 */
	public static String[] getFileNameAndPath(String key, String type) {
		// Here key is the suffix on the UUID name while type only picks the directory, so the two
		// can differ.
		String fileName = UUID.randomUUID().toString() + key;
		String[] strings = new String[2];
		strings[0] = fileName;
		if (type.equals(TYPE_IMAGE_JPG)) {
			strings[1] = getImageCacheDir() + fileName;
		} else if (type.equals(TYPE_VOICE_AMR)) {
			strings[1] = getVoiceCacheDir() + fileName;
		} else if (type.equals(TYPE_File)) {
			strings[1] = getFileCacheDir() + fileName;
		}
		return strings;
	}
	
	/** 通过文件名和类型获取文件路径 **/
	public static String getFilePath(String fileName, String type) {
		// Falls back to the empty string when type matches none of the constants.
		String filePath = "";
		if (type.equals(TYPE_IMAGE_JPG)) {
			filePath = getImageCacheDir() + fileName;
		} else if (type.equals(TYPE_VOICE_AMR)) {
			filePath = getVoiceCacheDir() + fileName;
		} else if (type.equals(TYPE_File)) {
			filePath = getFileCacheDir() + fileName;
		}
		return filePath;
	}
	
	/**
	 * 路径文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	public static boolean getFileIsExist(String path) {
		// A null or empty path is reported as missing without touching the filesystem.
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);

		return file.exists();
	}
	
	/**
	 * 文件是否存在
	 * 
	 * @param fileName 文件名
	 * @param type 文件类型
	 * @return
	 */
	public static boolean getFileIsExist(String fileName, String type) {
		// type must be one of the three constants; otherwise file stays null and exists() throws
		// NullPointerException.
		File file = null;
		if (type.equals(TYPE_IMAGE_JPG)) {
			file = new File(getImageCacheDir() + fileName);
		} else if (type.equals(TYPE_VOICE_AMR)) {
			file = new File(getVoiceCacheDir() + fileName);
		} else if (type.equals(TYPE_File)) {
			file = new File(getFileCacheDir() + fileName);
		}

		return file.exists();
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath 文件路径
	 */
	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		// The boolean result of delete() is discarded, so a missing file or a failed delete gives
		// no signal.
		file.delete();
	}
	
	/**
	 * 删除文件
	 * 
	 * @param fileName 文件名
	 * @param type 文件类型
	 * 
	 */
	public static void deleteFile(String fileName, String type) {
		// As in getFileIsExist, an unknown type leaves f null and the delete call throws.
		File f = null;
		if (type.equals(TYPE_IMAGE_JPG)) {
			f = new File(getImageCacheDir() + fileName);
		} else if (type.equals(TYPE_VOICE_AMR)) {
			f = new File(getVoiceCacheDir() + fileName);
		} else if (type.equals(TYPE_File)) {
			f = new File(getFileCacheDir() + fileName);
		}
		f.delete();
	}
	
	/**
     * 根据uri获取文件的绝对路径
     * @param context
     * @param uri
     * @return  文件绝对路径
     */
    public static String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme or with the file scheme already holds the path. A content Uri is
        // resolved through the DATA column of the first row the resolver returns, and any other
        // scheme yields null.
        if ( scheme == null ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( ImageColumns.DATA );
                    // getColumnIndex returns -1 when the provider has no DATA column, which leaves
                    // data null.
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
    
	/**
	 * 获取文件的二进制数据
	 * @param path 文件路径
	 * @return
	 */
	public static byte[] getFileBytes(String path)
	{
		InputStream in;
		ByteArrayOutputStream out;
		try
		{
			File file=new File(path);
			in = new FileInputStream(file);
			out = new ByteArrayOutputStream(1024);
			byte[] temp = new byte[1024];
			int size = 0;
			try {
				// Copies in 1024-byte chunks until read returns -1; the input stream is closed in
				// finally even if a read fails.
				while ((size = in.read(temp)) != -1) {
					out.write(temp, 0, size);
				}
			} finally {
				in.close();
			}
			out.close();
			// Closing a ByteArrayOutputStream has no effect, so its bytes are still available
			// here. Any exception, including a missing file, is printed and null is returned
			// instead.
			return out.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

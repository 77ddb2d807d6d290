package com.cymetro.wifiswitch.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Shows user, device and scene pictures through Universal-Image-Loader; an empty or failed
 * picture shows the default one.
 */
public final class ImageUtil {

	private static DisplayImageOptions options(int defaultImg, boolean cache) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImg)
				.showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg)
				.cacheInMemory(cache).cacheOnDisk(cache).build();
	}

	public static void displayUserImage(String uri, ImageView iv) {
		ImageLoader.getInstance().displayImage(uri, iv, options(R.drawable.menu_list_head_default, true));
	}

	public static void displayDeviceImage(String uri, ImageView iv) {
		ImageLoader.getInstance().displayImage(uri, iv, options(R.drawable.menu_wechat_device_icon, true));
	}

	public static void displaySceneImage(String uri, ImageView iv) {
		ImageLoader.getInstance().displayImage(uri, iv, options(R.drawable.scene_photo_default, true));
	}

	/** A picked local file (file:// uri), not cached so a new pick always shows. */
	public static void displayDeviceImagePath(String uri, ImageView iv) {
		ImageLoader.getInstance().displayImage(uri, iv, options(R.drawable.menu_wechat_device_icon, false));
	}

	public static void displaySceneImagePath(String uri, ImageView iv) {
		ImageLoader.getInstance().displayImage(uri, iv, options(R.drawable.scene_photo_default, false));
	}

	/** The picture already loaded for uri (memory or disk cache), or null. */
	public static Bitmap getBitmap(String uri) {
		if (TextUtils.isEmpty(uri))
			return null;
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
				ImageLoader.getInstance().getMemoryCache());
		if (!cached.isEmpty())
			return cached.get(0);
		File f = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache());
		return f == null ? null : BitmapFactory.decodeFile(f.getPath());
	}

	/** PNG bytes of the bitmap, or null for none. */
	public static byte[] getBitmap2Bytes(Bitmap bm) {
		if (bm == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}

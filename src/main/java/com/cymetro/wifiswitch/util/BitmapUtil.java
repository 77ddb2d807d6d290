package com.cymetro.wifiswitch.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class BitmapUtil {

	/** Decodes the file sampled down to fit maxWidth x maxHeight; null if it is no picture. */
	public static Bitmap decodeFile(File f, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), opts);
		int sample = 1;
		while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getPath(), opts);
	}

	/**
	 * Lowers the JPEG quality until the picture fits in maxKB (null: 100 KB) and returns it decoded
	 * again; null for null.
	 */
	public static Bitmap compressImage(Bitmap bm, Integer maxKB) {
		if (bm == null)
			return null;
		int max = (maxKB == null ? 100 : maxKB) * 1024;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int q = 100;
		bm.compress(Bitmap.CompressFormat.JPEG, q, baos);
		while (baos.size() > max && q > 10) {
			baos.reset();
			q -= 10;
			bm.compress(Bitmap.CompressFormat.JPEG, q, baos);
		}
		byte[] data = baos.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}

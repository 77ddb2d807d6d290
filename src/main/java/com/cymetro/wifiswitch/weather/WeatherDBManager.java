package com.cymetro.wifiswitch.weather;

import android.content.Context;

import com.cymetro.wifiswitch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the prebuilt res/raw/weather as the app's weather.db.
 */
public class WeatherDBManager {
	private Context context;

	public WeatherDBManager(Context context) {
		this.context = context;
	}

	/**
	 * Copies the database once; an existing weather.db is kept. Failures are only logged.
	 */
	public void copyDatabase() {
		File file = context.getDatabasePath("weather.db");
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		try {
			InputStream is = context.getResources().openRawResource(R.raw.weather);
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		}
	}
}

/*
 * Fetches weather for the device's location: a Baidu location client delivers a fix, then a
 * background thread turns its coordinates into a Yahoo WOEID and downloads and parses the forecast
 * RSS into a WeatherInfo. Condition codes from the feed are translated to English and Chinese
 * names through WeatherDBHelper, falling back to its unknown-weather row. The finished WeatherInfo
 * is posted through EventAmanager with id 132. The isGet flag keeps one fetch in flight:
 * initLocation does nothing while it is set, and each failure path or the final post clears it.
 * The info field is rebuilt for each fetch and filled in place by the two parsers.
 */
package com.cymetro.wifiswitch.weather;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Xml;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.event.EventAmanager;

import java.io.IOException;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherHelper {
	/**
	 * Created on the first getInstance call; the public constructor still allows separate
	 * instances, each with its own flag, client and info.
	 */
	private static WeatherHelper instance = null;
	private LocationClient locationclient;
	private LocationClientOption option;
	/**
	 * Replaced at the start of every fetch; parseWoeid and getWeatherXml write into it, so they
	 * need a fetch to have created it first.
	 */
	private WeatherInfo info; // 保存天气信息

	/**
	 * 3 × 60 × 60 × 1000 = 10,800,000 ms, passed to the client as its scan span.
	 */
	public final static int UPDATE_LOCATION_TIME = 3 * 60 * 60 * 1000; // 定位时间
																		// 3小时
																		// 的间隔更新的时间；

	private final String WOEID_URL = "http://query.yahooapis.com/v1/public/yql?q=select * from geo.placefinder where text=\"%1$f,%2$f\" and gflags=\"R\"";
	/**
	 * %1$s receives the WOEID found by parseWoeid; the temperatures read from this feed are stored
	 * as Celsius and converted to Fahrenheit locally.
	 */
	private final String WEATHER_URL = "http://weather.yahooapis.com/forecastrss?w=%1$s&u=c";

	public synchronized static WeatherHelper getInstance() {
		if (null == instance) {
			instance = new WeatherHelper();
		}

		return instance;
	}

	public WeatherHelper() {
	}

	private boolean isGet = false;

	public void initLocation() {
		// Set before the client starts, so a second call while a fetch is pending is ignored until
		// a failure path or the final post clears it.
		if (!isGet) {
			isGet = true;
			// A new client is built on each call, and the one it replaces is stopped. The listener
			// stops it after the first non-null fix, so each initLocation call gives one fetch
			// despite the 3-hour scan span.
			if (locationclient != null) {
				locationclient.stop();
			}
			locationclient = new LocationClient(MyApplication.mContext);
			option = new LocationClientOption();
			option.setOpenGps(true); // 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setPriority(2); // 设置定位优先级
			option.setProdName("LocationDemo"); // 设置产品线名称
			option.setScanSpan(UPDATE_LOCATION_TIME); // 定时定位，每隔3小时定位一次
			option.setAddrType("all"); // 返回的定位结果包含地址信息
			locationclient.setLocOption(option);
			locationclient.start();
			locationclient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					
					// A null fix clears the flag but leaves the client running, so a later
					// periodic fix can still arrive until another initLocation replaces it.
					if (location == null) {
						isGet = false;
						return;
					}
					// The network work runs on its own thread, so the client is stopped as soon as
					// that thread is started, not after the weather arrives.
					getWeather(location);
					locationclient.stop();

				}

			});
		}
	}

	/* 获取天气信息 */
	@SuppressLint("DefaultLocale")
	private void getWeather(final BDLocation location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh object for each fetch; the city name comes from the Baidu fix, whose
				// address data the "all" address type on the option asks for.
				info = new WeatherInfo();
				info.setzCity(location.getCity());
				/* 获取woeid */
				String url = String.format(WOEID_URL, location.getLatitude(),
						location.getLongitude());
				// %f prints six decimals, so a latitude of 31.2 becomes "31.200000"; getUrl then
				// escapes the spaces and quotes the query text contains.
				String xml = getYahooXml(getUrl(url));
				System.out.println(xml);
				// getYahooXml returns "" for any non-200 status or exception, so an empty body
				// means failure and the flag is cleared to let a later initLocation retry.
				if (xml.equals("")) {
					isGet = false;
					return;
				}
				// Fills the WOEID, the English city name and the date; if the reply has no woeid
				// element, the second request is sent with the empty default.
				parseWoeid(xml);
				/* 获取天气情况 */
				url = String.format(WEATHER_URL, info.getWoeid());
				xml = getYahooXml(getUrl(url));
				System.out.println(xml);
				if (xml.equals("")) {
					isGet = false;
					return;
				}
				// Fills the condition names, weather code, day of week and today's low and high
				// into the same info object.
				getWeatherXml(xml);
				//发送天气更新事件
				EventAmanager.post(132, info);
				// Cleared only after posting, so no new fetch can replace info while this one is
				// still being filled.
				isGet = false;
			}
		}).start();
	}

	public String getUrl(String url) {
		// Only spaces and double quotes are escaped, so text="1,2" becomes text=%221,2%22; every
		// other character passes through unchanged.
		return url.replace(" ", "%20").replace("\"", "%22");
	}

	public String getYahooXml(String xmlurl) {
		String responseString = "";
		try {
			// A new client per request; its connection manager is shut down once the body has been
			// read.
			final HttpGet requestGet = new HttpGet(xmlurl);
			final HttpClient httpClient = new DefaultHttpClient();
			final HttpResponse httpResp = httpClient.execute(requestGet);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseString = EntityUtils
						.toString(httpResp.getEntity(), "UTF-8");
			} else {
				responseString = "";
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseString;
	}

	public void parseWoeid(String xml) {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(new StringReader(xml)); // 设置输入流

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// The created attribute holds a timestamp and only the part before 'T' is
					// kept, so "YYYY-MM-DDThh:mm" becomes "YYYY-MM-DD"; with no 'T', or one at
					// index 0, the value is kept whole.
					if ("query".equals(parser.getName())) {
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attributename = parser.getAttributeName(i);
							if ("created".equals(attributename)) {
								String timer = parser.getAttributeValue(i);
								int tOrigin = timer.indexOf("T");
								if (tOrigin > 0) {
									timer = timer.substring(0, tOrigin);
								}
								info.setzDate(timer);
								break;
							}
						}
					} else if ("city".equals(parser.getName())) {
						// Steps to the event after the start tag so getText returns the element's
						// text content rather than the tag.
						parser.next();
						info.seteCity(parser.getText());
					} else if ("woeid".equals(parser.getName())) {
						parser.next();
						info.setWoeid(parser.getText());
					}
					break;
				}
				// The loop ends at END_DOCUMENT; a parse error stops it early and keeps whatever
				// fields were already set.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	public void getWeatherXml(String xml) {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(new StringReader(xml)); // 设置输入流
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("condition".equals(parser.getName())) {
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attributeName = parser.getAttributeName(i);
							if ("text".equals(attributeName)) {
								// The raw text is overwritten below by the database's English name
								// whenever the code attribute follows it in the same tag.
								info.seteWeather(parser.getAttributeValue(i)
										.trim());
							} else if ("code".equals(attributeName)) {
								int wcode = Integer.valueOf(parser
										.getAttributeValue(i));
								// The numeric Yahoo code is looked up in YahooInfo; with no row,
								// the UniteInfo fallback for TYPE_YAHOO is used and weatherCode
								// takes that row's info_code.
								CondInfo cInfo = WeatherDBHelper.getInstance()
										.queryYahooWeather(wcode);
								if (cInfo == null) {
									cInfo = WeatherDBHelper.getInstance()
											.queryUnknownWeather(
													WeatherDBHelper.TYPE_YAHOO,
													true);
								}
								info.setWeatherCode(cInfo.getInfo_code());
								info.seteWeather(cInfo.getEnglish_name());
								info.setzWeather(cInfo.getChina_name());
							} else if ("date".equals(attributeName)) {
								String date = parser.getAttributeValue(i)
										.trim();
								// A value such as "Mon, ..." gives eWeek "Mon", and
								// changeWeek("mon") yields 星期一; a date without a comma leaves both
								// week fields unset.
								if (date.contains(",")) {
									String eWeek = date.substring(0,
											date.indexOf(","));
									info.seteWeek(eWeek);
									String cWeek = info.changeWeek(info
											.geteWeek().toLowerCase());
									info.setzWeek(null == cWeek ? info
											.geteWeek() : cWeek);
								}
							}
						}
					} else if ("forecast".equals(parser.getName())) {
						int count = parser.getAttributeCount();
						// A forecast tag is only matched once a condition date has set eWeek;
						// without it this break leaves the switch and the tag is skipped.
						if(TextUtils.isEmpty(info.geteWeek())) break;
						for (int i = 0; i < count; i++) {
							String attributeName = parser.getAttributeName(i);
							if ("day".equals(attributeName)) {
								// Picks today's forecast by comparing its day attribute with
								// eWeek, e.g. day="Mon", then rescans all of that tag's attributes
								// for date, low and high.
								if (info.geteWeek().equals(
										parser.getAttributeValue(i).trim())) {
									for (int j = 0; j < count; j++) {
										attributeName = parser.getAttributeName(j);
										if ("date".equals(attributeName)) {
											info.seteDate(parser
													.getAttributeValue(j));
										} else if ("low".equals(attributeName)) {
											info.setcLow(Integer
													.valueOf(parser
															.getAttributeValue(j)));
											// Fahrenheit is derived and truncated toward zero: 21
											// °C gives 69.8, stored as 69, and -3 °C gives 26.6,
											// stored as 26.
											info.setfLow((int) (1.8 * info
													.getcLow() + 32));
										} else if ("high".equals(attributeName)) {
											info.setcHigh(Integer
													.valueOf(parser
															.getAttributeValue(j)));
											info.setfHigh((int) (1.8 * info
													.getcHigh() + 32));
										}
									}
									// Stops scanning this forecast tag once the matching day has
									// been read.
									break;
								}
							}
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

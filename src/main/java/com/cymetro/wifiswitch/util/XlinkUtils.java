package com.cymetro.wifiswitch.util;

import com.cymetro.wifiswitch.MyApplication;

public final class XlinkUtils {

	/** 4 bytes, big-endian: [3] is the low byte. */
	public static byte[] int2Bytes(int v) {
		return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	/** Hex text of the bytes, for logs. */
	public static String getHexBinString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	public static boolean isConnected() {
		return NetStatusUtil.isNetworkAvailable(MyApplication.mContext);
	}
}

package com.cymetro.wifiswitch;

/**
 * Server settings, read from the system properties server.host and server.port.
 */
public final class C {

	public static String getHost() {
		return System.getProperty("server.host", "localhost");
	}

	public static String getHessianPort() {
		return System.getProperty("server.port", "8080");
	}

	public static String getSportsServiceDir() {
		return "wifiswitch";
	}

	public static String getGoogfitService() {
		return "hessian";
	}
}

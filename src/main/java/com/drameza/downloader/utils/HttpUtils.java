/*
 * Network helpers: one asks ConnectivityManager whether an active network is connected, the other
 * prepares an HTTP connection with 10-second connect and read timeouts.
 */
package com.drameza.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {

    private static final int TIMEOUT = 10000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives null, reported as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns an unconnected GET connection: callers still set headers on it.
     */
    public static HttpURLConnection getHttpURLConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Asks for an uncompressed body, so byte counts and offsets refer to the file's own bytes.
        conn.setRequestProperty("Accept-Encoding", "identity");
        return conn;
    }
}

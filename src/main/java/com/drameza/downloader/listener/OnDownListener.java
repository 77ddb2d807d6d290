/*
 * Download callbacks, each given the url: prepare, start, progress with speed, finish with the
 * file path, and error codes.
 */
package com.drameza.downloader.listener;

public interface OnDownListener {

    void onPrepare(String url);

    void onStart(String url, String fileName, int fileLength);

    void onProgress(String url, int currentLength, int fileLength, int speed);

    void onFinish(String url, String filePath);

    void onError(String url, int code);
}

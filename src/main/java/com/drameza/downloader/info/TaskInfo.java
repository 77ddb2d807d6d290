/*
 * Holds one download task: the file path and name, the url, the thread count, and the current and
 * length values as ints. Path, name and current can change after construction, while the url,
 * thread count and length stay as the constructor set them.
 */
package com.drameza.downloader.info;

public class TaskInfo {

    private String filePath;
    private String realUrl;
    private String fileName;
    private int threadNum;
    /**
     * Both values are ints, so neither can hold a value above Integer.MAX_VALUE.
     */
    private int current;
    private int length;

    public TaskInfo(String filePath, String realUrl, String fileName, int threadNum, int current, int length) {
        this.filePath = filePath;
        this.realUrl = realUrl;
        this.fileName = fileName;
        this.threadNum = threadNum;
        this.current = current;
        this.length = length;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getThreadNum() {
        return threadNum;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getLength() {
        return length;
    }
}

/*
 * One row of DBManager's thread_info table: a url, a file path, start and end positions and an id
 * key. Only start has a setter, matching updateThreadInfo, which writes start_pos alone.
 */
package com.drameza.downloader.info;

public class ThreadInfo {

    private String filePath;
    private String realUrl;
    private int start;
    private int end;
    private String id;

    public ThreadInfo(String filePath, String realUrl, int start, int end, String id) {
        this.filePath = filePath;
        this.realUrl = realUrl;
        this.start = start;
        this.end = end;
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public String getId() {
        return id;
    }
}

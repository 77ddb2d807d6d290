/*
 * Runs multi-segment HTTP downloads through one shared manager. Each start goes through a
 * single-threaded prepare step that probes the length and creates the file. A DownTask then splits
 * the file into byte ranges, and DownThreads fetch those ranges in parallel into the same file.
 * Progress is saved through DBManager as one task row plus one row per segment, so downResume can
 * rebuild a task from the stored offsets. Without the Breach variants, a request is queued once
 * urlList holds five or more URLs; a queued request starts in order when a running task is stopped
 * or finishes. Every event is posted to a Handler, which calls the per-URL listener and then the
 * global one.
 */
package com.drameza.downloader.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.drameza.downloader.cons.DownMode;
import com.drameza.downloader.cons.ThreadNum;
import com.drameza.downloader.info.TaskInfo;
import com.drameza.downloader.info.ThreadInfo;
import com.drameza.downloader.listener.OnDownListener;
import com.drameza.downloader.listener.OnSingleDownListener;
import com.drameza.downloader.sqlite.DBManager;
import com.drameza.downloader.utils.FileManageUtils;
import com.drameza.downloader.utils.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Note : 下载管理
 */
@SuppressLint("HandlerLeak")
public final class DownManager {

    private static final String TAG = DownManager.class.getSimpleName();
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static DownManager instance = null;
    /**
     * Gates the Log and printStackTrace calls; listeners still get error codes when it is false.
     */
    private boolean isOpenDebug = false;

    /**
     * Processor count, used only for the maximum size of the task pool and of each per-task
     * segment pool.
     */
    private final int CUPNUMS;
    /**
     * Runs DownPrepare jobs one at a time, so length probes and file creation for several URLs
     * never overlap.
     */
    private final ExecutorService mPreExecutor;
    /**
     * Runs each DownTask; a task holds its thread for its whole once-a-second progress loop, until
     * isTaskStop is set.
     */
    private final ExecutorService mTaskExecutor;

    /**
     * Global listener, called after the per-URL one for every event.
     */
    private OnDownListener onDownListener = null;
    /**
     * URLs that count against the slot limit. Breach starts and resumes never enter it. Entries
     * leave on stop, prepare failure, missing file or task end.
     */
    private final List<String> urlList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Requests refused for lack of a slot, in arrival order; index 0 is taken first when a slot
     * frees.
     */
    private final List<TaskInfo> waitList = Collections.synchronizedList(new ArrayList<TaskInfo>());
    /**
     * Running tasks by URL, from the moment a DownTask is created until a stop, a cancel or the
     * last segment's report; presence here makes a new start or resume fail with code 3.
     */
    private final ConcurrentHashMap<String, DownTask> downMap = new ConcurrentHashMap<>();
    /**
     * Per-URL listeners, kept in addition to the global one; an entry is removed after its finish
     * event.
     */
    private final ConcurrentHashMap<String, OnSingleDownListener> listenerMap = new ConcurrentHashMap<>();

    /**
     * Values of Message.what; handleMessage switches on them, and each value comes with a fixed
     * Object[] layout with the URL first.
     */
    private final int TYPE_PREPARE = 1;
    private final int TYPE_START = 2;
    private final int TYPE_PROGRESS = 3;
    private final int TYPE_FINISH = 4;
    private final int TYPE_ERROR = 5;

    private DBManager mDBManager;
    private Context context;

    /**
     * The handler field is initialized before this body runs, on the calling thread, so that
     * thread must have a Looper.
     */
    public DownManager(Context context) {
        CUPNUMS = Runtime.getRuntime().availableProcessors();
        this.context = context;
        mDBManager = DBManager.getInstance(context);
        mPreExecutor = Executors.newSingleThreadExecutor();
        // Because this LinkedBlockingQueue is unbounded, ThreadPoolExecutor never grows past the
        // core size of 3; further tasks wait in the queue.
        mTaskExecutor = new ThreadPoolExecutor(3, CUPNUMS * 4, 1L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * The context given on the first call is kept for the life of the instance; later arguments
     * are ignored.
     */
    public static synchronized DownManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownManager(context);
        }
        return instance;
    }

    /**
     * The downStart overloads fill missing arguments with an empty file name, an empty save path
     * and ThreadNum.THREE, and respect the slot limit.
     */
    public void downStart(final String url) {
        downStart(url, "", "", ThreadNum.THREE, false);
    }

    public void downStart(final String url, final ThreadNum threadNum) {
        downStart(url, "", "", threadNum, false);
    }

    public void downStart(final String url, final String fileName) {
        downStart(url, fileName, "", ThreadNum.THREE, false);
    }

    public void downStart(final String url, final String fileName, final ThreadNum threadNum) {
        downStart(url, fileName, "", threadNum, false);
    }

    public void downStart(final String url, final String fileName, final String savePath) {
        downStart(url, fileName, savePath, ThreadNum.THREE, false);
    }

    public void downStart(final String url, final String fileName, final String savePath, final ThreadNum threadNum) {
        downStart(url, fileName, savePath, threadNum, false);
    }

    /**
     * The downStartBreach overloads use the same defaults but bypass the slot limit and are never
     * recorded in urlList, so they neither wait nor take a slot.
     */
    public void downStartBreach(final String url) {
        downStart(url, "", "", ThreadNum.THREE, true);
    }

    public void downStartBreach(final String url, final ThreadNum threadNum) {
        downStart(url, "", "", threadNum, true);
    }

    public void downStartBreach(final String url, final String fileName) {
        downStart(url, fileName, "", ThreadNum.THREE, true);
    }

    public void downStartBreach(final String url, final String fileName, final ThreadNum threadNum) {
        downStart(url, fileName, "", threadNum, true);
    }

    public void downStartBreach(final String url, final String fileName, final String savePath) {
        downStart(url, fileName, savePath, ThreadNum.THREE, true);
    }

    public void downStartBreach(final String url, final String fileName, final String savePath, final ThreadNum threadNum) {
        downStart(url, fileName, savePath, threadNum, true);
    }

    /**
     * Checks run in this order: empty URL (code 2), no network (code 1), already running (code 3).
     * Only then is a task row stored and the request either queued or prepared.
     */
    private void downStart(final String url, final String fileName, final String savePath,
                           final ThreadNum threadNum, boolean isAroundMax) {
        if (TextUtils.isEmpty(url)) {
            downErrorManager(url, 2);
        } else if (!HttpUtils.isNetworkAvailable(context)) {
            downErrorManager(url, 1);
        } else if (downMap.containsKey(url)) {
            downErrorManager(url, 3);
        } else {
            // Current 0 and length -1 mark a task that is not yet prepared; downResume reads
            // length -1 and sends the task back through DownPrepare instead of resuming segments.
            final TaskInfo taskInfo = new TaskInfo(savePath, url, fileName,
                    threadNum.getValue(), 0, -1);
            // Stored before the slot check, so a queued request already has a row that getTaskInfo
            // and downResume can find.
            mDBManager.insertTaskInfo(taskInfo);
            // Example: with five URLs in urlList, size() is 5 > 4, so the next start is queued and
            // reported with code 6 instead of being prepared.
            if (!isAroundMax && urlList.size() > 4) {
                waitList.add(taskInfo);
                downErrorManager(url, 6);
            } else {
                if (isOpenDebug) {
                    Log.d(TAG, "Prepare download from " + url);
                }
                // Posted before the prepare job is submitted, so onPrepare reaches the handler
                // ahead of any start or error from that job.
                sendHandleMessage(TYPE_PREPARE, taskInfo.getRealUrl());
                if (!isAroundMax) {
                    urlList.add(taskInfo.getRealUrl());
                }
                DownPrepare downPrepare = new DownPrepare(taskInfo);
                mPreExecutor.execute(downPrepare);
            }
        }
    }

    /**
     * A URL with no running task is only removed from waitList (first match); its database row
     * stays, so it can be resumed later.
     */
    public void downStop(final String url) {
        DownTask downTask = downMap.get(url);
        if (downTask == null) {
            // Iterates over a copy so that other threads can change the synchronized list during
            // the loop.
            for (TaskInfo tempInfo : waitList.toArray(new TaskInfo[0])) {
                if (url.equals(tempInfo.getRealUrl())) {
                    waitList.remove(tempInfo);
                    break;
                }
            }
        } else {
            // The volatile flag ends the progress loop and makes each DownThread leave its read
            // loop after its current chunk; onThreadProgress then ignores further reports, so
            // neither finish nor code 7 is sent.
            downTask.isTaskStop = true;
            downMap.remove(url);
            urlList.remove(url);
            // Stopping a running task frees a slot. The oldest waiting task takes that slot and is
            // resumed, or prepared if it never was.
            if (waitList.size() > 0) {
                TaskInfo taskInfo = waitList.remove(0);
                downResume(taskInfo.getRealUrl(), false);
            }
        }
    }

    /**
     * Stops every running task the same way downStop does, but clears waitList instead of
     * promoting from it, so nothing new starts; stored rows are kept for a later resume.
     */
    public void downAllStop() {
        for (Map.Entry<String, DownTask> entry : downMap.entrySet()) {
            String url = entry.getKey();
            DownTask downTask = entry.getValue();
            downTask.isTaskStop = true;
            downMap.remove(url);
        }
        urlList.clear();
        waitList.clear();
    }

    /**
     * Resumes from stored offsets and respects the slot limit.
     */
    public void downResume(final String url) {
        downResume(url, false);
    }

    /**
     * Resumes while bypassing the slot limit and urlList.
     */
    public void downResumeBreach(final String url) {
        downResume(url, true);
    }

    /**
     * A URL with no stored row is ignored without any event. Otherwise the checks run in this
     * order: network (code 8), slot limit (queued, code 6), already running (code 3). Then a
     * length of -1 goes to DownPrepare, and any other length rebuilds the DownTask from stored
     * segments.
     */
    private void downResume(final String url, boolean isAroundMax) {
        if (!HttpUtils.isNetworkAvailable(context)) {
            downErrorManager(url, 8);
        } else {
            TaskInfo taskInfo = getTaskInfo(url);
            if (taskInfo != null) {
                if (!isAroundMax && urlList.size() > 4) {
                    // Queued tasks keep their database row, so when promoted they come back here
                    // with the same stored length.
                    waitList.add(taskInfo);
                    downErrorManager(url, 6);
                } else if (downMap.containsKey(url)) {
                    downErrorManager(url, 3);
                } else if (taskInfo.getLength() == -1) {
                    if (!isAroundMax) {
                        urlList.add(url);
                    }
                    DownPrepare downPrepare = new DownPrepare(taskInfo);
                    mPreExecutor.execute(downPrepare);
                } else {
                    // Put into downMap before execution, so a second resume of the same URL fails
                    // with code 3 even before the task's thread starts.
                    DownTask downTask = new DownTask(taskInfo, DownMode.DOWN_DB_RESUME);
                    downMap.put(taskInfo.getRealUrl(), downTask);
                    if (!isAroundMax) {
                        urlList.add(url);
                    }
                    mTaskExecutor.execute(downTask);
                }
            }
        }
    }

    /**
     * downStop runs first, so a running task stops and, if it held a slot, the next waiting task
     * starts; then the stored rows and, on request, the file are removed.
     */
    public void downCancel(final String url, boolean isDeleteFile) {
        downStop(url);
        // The file path comes from the stored row, so a URL without a row leaves its files and
        // segment rows untouched.
        TaskInfo taskInfo = mDBManager.queryTaskInfoByUrl(url);
        if (taskInfo != null) {
            mDBManager.deleteTaskInfo(url);
            List<ThreadInfo> threadInfoList = mDBManager.queryAllThreadInfo(url);
            if (threadInfoList != null && threadInfoList.size() != 0) {
                mDBManager.deleteAllThreadInfo(url);
            }
            if (isDeleteFile) {
                File file = new File(taskInfo.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Flags each running task and deletes files only for running tasks when asked. It then empties
     * all in-memory lists and deletes every task and segment row; files of paused or queued tasks
     * are not touched.
     */
    public void downAllCancel(boolean isDeleteFile) {
        for (Map.Entry<String, DownTask> entry : downMap.entrySet()) {
            DownTask downTask = entry.getValue();
            downTask.isTaskStop = true;
            if (isDeleteFile) {
                File file = new File(downTask.taskInfo.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        downMap.clear();
        waitList.clear();
        urlList.clear();
        mDBManager.deleteAllTaskInfo();
        mDBManager.deleteAllThreadInfo();
    }

    /**
     * Maps a fixed code to a log message; listeners get only the URL and the code, and a code
     * missing from the switch logs an empty string.
     */
    private void downErrorManager(String url, int code) {
        String error_msg = "";
        switch (code) {
            case 1:
                error_msg = "Start download, Network is not available.";
                break;
            case 8:
                error_msg = "Resume download, Network is not available.";
                break;
            case 2:
                error_msg = "Url can not be null.";
                break;
            case 3:
                error_msg = url + " task is downloading.";
                break;
            case 6:
                error_msg = "Downloading urls is out of range.";
                break;
            case 7:
                error_msg = url + " task is exception, stop this task.";
                break;
            case 5:
                error_msg = "File is not exists, please re-downloader";
                break;
        }

        if (isOpenDebug) {
            Log.e(TAG, error_msg);
        }
        sendHandleMessage(TYPE_ERROR, url, code);
    }

    /**
     * Used for failures that carry their own text, such as an HTTP response message or an
     * exception message; every caller here passes code 4.
     */
    private void downErrorManager(String url, String error, int code) {
        if (isOpenDebug) {
            Log.e(TAG, String.valueOf(error));
        }
        sendHandleMessage(TYPE_ERROR, url, code);
    }

    /**
     * Wraps the arguments in a new Object[] as msg.obj; handleMessage reads index 0 as the URL and
     * the rest by message type, so callers must keep that order.
     */
    private void sendHandleMessage(int what, Object... objects) {
        Message msg = new Message();
        msg.what = what;
        Object[] objs = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            objs[i] = objects[i];
        }
        msg.obj = objs;
        handler.sendMessage(msg);
    }

    /**
     * Probes one URL on mPreExecutor, then creates the target file, stores the prepared task row
     * and hands a DOWN_START DownTask to mTaskExecutor.
     */
    private class DownPrepare implements Runnable {

        private TaskInfo downInfo;

        public DownPrepare(TaskInfo taskInfo) {
            this.downInfo = taskInfo;
        }

        @Override
        public void run() {
            prepareDown();
        }

        private void prepareDown() {
            HttpURLConnection conn = null;
            try {
                conn = HttpUtils.getHttpURLConnection(downInfo.getRealUrl());
                // With no file name given, redirects are not followed, so a 3xx reply falls to the
                // default case and reports code 4.
                if (TextUtils.isEmpty(downInfo.getFileName())) {
                    conn.setInstanceFollowRedirects(false);
                }
                // getContentLength returns -1 when the length is unknown, and the switch treats
                // that as a failure.
                int code = conn.getResponseCode();
                String msg = conn.getResponseMessage();
                int length = conn.getContentLength();
                if (isOpenDebug) {
                    Log.d(TAG, "task url:" + downInfo.getRealUrl() + "  length:" + length);
                }

                // Only 200 and 206 with a known length continue. Any other reply, or an
                // IOException, reports code 4 and drops the URL from urlList and the database.
                switch (code) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_PARTIAL:
                        if (length >= 0) {
                            startDown(length);
                            break;
                        }
                        // Without a length the file cannot be split into segments.
                    default:
                        downErrorManager(downInfo.getRealUrl(), msg, 4);
                        urlList.remove(downInfo.getRealUrl());
                        mDBManager.deleteTaskInfo(downInfo.getRealUrl());
                        break;
                }
            } catch (IOException e) {
                downErrorManager(downInfo.getRealUrl(), e.getMessage(), 4);
                urlList.remove(downInfo.getRealUrl());
                mDBManager.deleteTaskInfo(downInfo.getRealUrl());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Runs on the prepare thread, and only after a 200 or 206 reply with a known length.
         */
        private void startDown(int length) {
            /**
             * 判断数据库中是否有该下载的任务，如果有直接删除。
             */
            TaskInfo taskInfo = mDBManager.queryTaskInfoByUrl(downInfo.getRealUrl());
            if (taskInfo != null) {
                // An empty stored path skips the file step, so a placeholder row with no path only
                // loses its rows.
                if (!TextUtils.isEmpty(taskInfo.getFilePath())){
                    File fil = new File(taskInfo.getFilePath());
                    if (fil.exists()){
                        fil.delete();
                    }
                }
                mDBManager.deleteTaskInfo(downInfo.getRealUrl());
                mDBManager.deleteAllThreadInfo(downInfo.getRealUrl());
            }

            // FileManageUtils resolves the directory and file name from the caller's values, which
            // may be empty; the resolved directory is then passed to getFileName.
            downInfo.setFilePath(FileManageUtils.getSavePath(context, downInfo.getFilePath()));
            downInfo.setFileName(FileManageUtils.getFileName(downInfo.getFileName(), downInfo.getFilePath()));

            // A fresh row with current 0 and the probed length; its path is still the directory
            // until createFile succeeds.
            TaskInfo downTaskInfo = new TaskInfo(downInfo.getFilePath(),
                    downInfo.getRealUrl(), downInfo.getFileName(),
                    downInfo.getThreadNum(), 0, length);
            try {
                if (FileManageUtils.createFile(downInfo.getFilePath(), downInfo.getFileName())){
                    // The stored path becomes the directory joined with the file name only when
                    // createFile returns true. If createFile throws, nothing is stored or started
                    // and the task fails with code 4.
                    downTaskInfo.setFilePath(downInfo.getFilePath() + downInfo.getFileName());
                }
            } catch (IOException e) {
                if (isOpenDebug) {
                    e.printStackTrace();
                }
                downErrorManager(downInfo.getRealUrl(), e.getMessage(), 4);
                urlList.remove(downInfo.getRealUrl());
                return;
            }
            // Stored after the old rows were removed, so the row now carries the probed length
            // that downResume and getTaskStateAndSpeed read.
            mDBManager.insertTaskInfo(downTaskInfo);

            if (isOpenDebug) {
                Log.d(TAG, "fileName:" + downInfo.getFileName());
                Log.d(TAG, "filePath:" + downInfo.getFilePath());
                Log.d(TAG, "fileSize:" + length);
            }
            // objects[1] is the file name and objects[2] the total length, matching the casts for
            // TYPE_START in handleMessage.
            sendHandleMessage(TYPE_START, downInfo.getRealUrl(),
                    downInfo.getFileName(), length);
            // DOWN_START makes the task split the file into new segments instead of loading stored
            // ones.
            DownTask downTask = new DownTask(downTaskInfo, DownMode.DOWN_START);
            downMap.put(downTaskInfo.getRealUrl(), downTask);
            mTaskExecutor.execute(downTask);
        }
    }

    /**
     * Runs one download. It creates or reloads the segment DownThreads and reports progress once a
     * second until stopped; onThreadProgress counts the segments that have stopped and decides
     * between finish and code 7.
     */
    private class DownTask implements Runnable {

        /**
         * Bytes written so far across all segments; on resume it starts from the stored current
         * value.
         */
        private int currentLength = 0;
        /**
         * Volatile because it is set from caller threads and read by the progress loop and by
         * every DownThread.
         */
        private volatile boolean isTaskStop = false;
        /**
         * Number of segments that reported themselves stopped; reaching the thread count ends the
         * task.
         */
        private int exCount = 0;
        /**
         * Bytes summed over the last progress tick; getTaskStateAndSpeed reads it from another
         * thread.
         */
        public int speed = 0;

        private TaskInfo taskInfo;
        private DownMode downMode;
        /**
         * Copy-on-write so the progress loop can iterate while a timed-out DownThread swaps itself
         * for a replacement.
         */
        private List<DownThread> threadList = new CopyOnWriteArrayList<>();
        private ExecutorService mThreadExecutor;

        public DownTask(TaskInfo taskInfo, DownMode downMode) {
            this.taskInfo = taskInfo;
            this.downMode = downMode;
            // This per-task pool also stays at 3 threads because of the unbounded queue. Segments
            // beyond three wait for a thread to free up. Idle threads end after a second, so a
            // stopped or failed task leaves none behind.
            mThreadExecutor = new ThreadPoolExecutor(3, CUPNUMS * 5, 1L,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            ((ThreadPoolExecutor) mThreadExecutor).allowCoreThreadTimeOut(true);
            currentLength = 0;
            isTaskStop = false;
            exCount = 0;
            threadList.clear();
        }

        @Override
        public void run() {
            if (downMode == DownMode.DOWN_START) {
                // Ceiling division, so the segments cover the whole length. Example: length 10
                // with 3 threads gives 10 % 3 = 1, so blockSize is 10 / 3 + 1 = 4.
                int blockSize;
                if (taskInfo.getLength() % taskInfo.getThreadNum() == 0) {
                    blockSize = taskInfo.getLength() / taskInfo.getThreadNum();
                } else {
                    blockSize = taskInfo.getLength() / taskInfo.getThreadNum() + 1;
                }
                if (isOpenDebug) {
                    Log.d(TAG, "fileSize:" + taskInfo.getLength() + "  blockSize:" + blockSize);
                }
                for (int threadIndex = 0; threadIndex < taskInfo.getThreadNum(); threadIndex++) {
                    // Continuing the example, the segments are 0-3, 4-7 and 8-11; ends are
                    // inclusive, and the last end can lie past the final byte.
                    int startPos = blockSize * threadIndex;
                    int endPos = (threadIndex + 1) * blockSize - 1;
                    ThreadInfo threadInfo = new ThreadInfo(taskInfo.getFilePath(), taskInfo.getRealUrl(),
                            startPos, endPos, FileManageUtils.getUUIDName());
                    if (isOpenDebug) {
                        Log.d(TAG, "threadId:" + threadInfo.getId() + "  start:" +
                                threadInfo.getStart() + "  end:" + threadInfo.getEnd());
                    }
                    // Each segment row is stored before its thread starts, so a stop at any point
                    // leaves a row for resume.
                    mDBManager.insertThreadInfo(threadInfo);
                    DownThread downThread = new DownThread(threadInfo);
                    threadList.add(downThread);
                    mThreadExecutor.execute(downThread);
                }
            } else if (downMode == DownMode.DOWN_DB_RESUME) {
                // A resume whose file is gone is abandoned: code 5 is sent, the rows and the slot
                // are released, and the unused segment pool is shut down.
                if (!FileManageUtils.getFileIsExist(taskInfo.getFilePath())) {
                    downErrorManager(taskInfo.getRealUrl(), 5);
                    mDBManager.deleteTaskInfo(taskInfo.getRealUrl());
                    mDBManager.deleteAllThreadInfo(taskInfo.getRealUrl());
                    downMap.remove(taskInfo.getRealUrl());
                    urlList.remove(taskInfo.getRealUrl());
                    mThreadExecutor.shutdownNow();
                    return;
                }
                // Starting from the stored total keeps progress and the finish check in bytes of
                // the whole file; each segment row already holds its advanced start.
                currentLength = taskInfo.getCurrent();
                List<ThreadInfo> threadInfoList = mDBManager.queryAllThreadInfo(taskInfo.getRealUrl());
                for (ThreadInfo threadInfo : threadInfoList) {
                    DownThread downThread = new DownThread(threadInfo);
                    threadList.add(downThread);
                    mThreadExecutor.execute(downThread);
                }
            }
            // Holds this task's mTaskExecutor thread until a stop, a cancel or the last segment
            // sets isTaskStop.
            while (!isTaskStop) {
                try {
                    // Each tick reads and zeroes every thread's downSpeed, so speed is about the
                    // bytes fetched in the last second.
                    speed = 0;
                    for (DownThread downThread : threadList) {
                        speed += downThread.downSpeed;
                        downThread.downSpeed = 0;
                    }
                    sendHandleMessage(TYPE_PROGRESS, taskInfo.getRealUrl(), currentLength,
                            taskInfo.getLength(), speed);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 回调当前下载进度
         */
        public synchronized void onThreadProgress(int len, boolean isThreadStop) {
            // Synchronized on the task, so concurrent segments add to currentLength and exCount
            // one at a time; after the task stops, reports are dropped. Each report also writes
            // the task row.
            if (!isTaskStop) {
                currentLength = currentLength + len;
                taskInfo.setCurrent(currentLength);
                mDBManager.updateTaskInfo(taskInfo);
                if (isThreadStop) {
                    exCount = exCount + 1;
                    if (exCount >= taskInfo.getThreadNum()) {
                        isTaskStop = true;
                        urlList.remove(taskInfo.getRealUrl());
                        downMap.remove(taskInfo.getRealUrl());

                        boolean isFinish = false;
                        // Example: with length 10, three segments that together wrote 10 bytes
                        // give currentLength 10, which meets the length, so the task finishes.
                        if (currentLength >= taskInfo.getLength()) {
                            isFinish = true;
                        }
                        if (!isFinish) {
                            boolean isFlag = true;
                            List<ThreadInfo> threadInfoList = mDBManager.queryAllThreadInfo(taskInfo.getRealUrl());
                            for (ThreadInfo threadInfo : threadInfoList) {
                                // This mirrors the check in DownThread.run. When the byte count
                                // falls short, the task still counts as finished if every segment
                                // starting inside the file has its saved start past its end.
                                if (threadInfo.getStart() < taskInfo.getLength()){
                                    if (threadInfo.getStart() <= threadInfo.getEnd()){
                                        isFlag = false;
                                        break;
                                    }
                                }
                            }
                            isFinish = isFlag;
                        }
                        if (isFinish) {
                            // The stored current is set to the full length, which
                            // getTaskStateAndSpeed reads as finished (4).
                            taskInfo.setCurrent(taskInfo.getLength());
                            mDBManager.updateTaskInfo(taskInfo);

                            if (isOpenDebug) {
                                Log.d(TAG, taskInfo.getRealUrl() + " task has finished, all size:" + taskInfo.getLength());
                            }
                            sendHandleMessage(TYPE_FINISH, taskInfo.getRealUrl(),
                                    taskInfo.getFilePath());
                            // Segment rows are deleted once the task finishes, but the task row
                            // stays for getTaskInfo and state queries.
                            mDBManager.deleteAllThreadInfo(taskInfo.getRealUrl());
                            mThreadExecutor.shutdownNow();
                            // Finishing hands the first waiting task its slot, as a stop does.
                            if (waitList.size() > 0) {
                                downResume(waitList.remove(0).getRealUrl(), false);
                            }
                        } else {
                            // All segments stopped but the task is unfinished, for example after
                            // read errors. The slot is already released and the rows are kept, so
                            // downResume can continue from the saved offsets; no waiting task is
                            // promoted here.
                            downErrorManager(taskInfo.getRealUrl(), 7);
                        }
                    }
                }
            }
        }

        /**
         * Fetches one segment with an HTTP Range request and writes it in place. It saves its
         * advancing start after every chunk, so a resume continues mid-segment.
         */
        private class DownThread implements Runnable {

            /**
             * Bytes this thread wrote; added to startPos to get the saved start.
             */
            private int downloadLength = 0;
            /**
             * The segment start when this thread began; it stays fixed while threadInfo's start
             * advances.
             */
            private int startPos = 0;
            /**
             * Set when the stream ends and after any exit from the transfer.
             */
            private boolean isThreadStop = false;
            /**
             * True only after a timeout started a replacement thread; this thread then reports
             * without counting as stopped.
             */
            private boolean isRestart = false;
            /**
             * Bytes since the last progress tick; the task's loop reads and zeroes it.
             */
            private int downSpeed = 0;

            private ThreadInfo threadInfo;

            public DownThread(ThreadInfo threadInfo) {
                this.threadInfo = threadInfo;
                this.downloadLength = 0;
                this.startPos = threadInfo.getStart();
                isThreadStop = false;
                isRestart = false;
                downSpeed = 0;
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                // A segment whose start is already at or past the length, or past its inclusive
                // end, has nothing to fetch. It still reports itself stopped, so exCount can reach
                // the thread count.
                if (threadInfo.getStart() < taskInfo.getLength()) {
                    if (threadInfo.getStart() <= threadInfo.getEnd()) {
                        BufferedInputStream bis = null;
                        RandomAccessFile raf = null;
                        HttpURLConnection conn = null;
                        try {
                            conn = HttpUtils.getHttpURLConnection(threadInfo.getRealUrl());
                            conn.setAllowUserInteraction(true);
                            // Range bounds are inclusive. A 206 reply carries only this segment's
                            // bytes; any other reply is not this segment and is not written.
                            conn.setRequestProperty("Range", "bytes="
                                    + threadInfo.getStart()
                                    + "-" + threadInfo.getEnd());
                            // A 10240-byte buffer; each read writes at most that many bytes and
                            // causes one segment-row update and one task-row update.
                            byte[] buffer = new byte[10240];
                            if (isOpenDebug) {
                                Log.d(TAG, conn.getResponseCode() + " bytes=" + threadInfo.getStart()
                                        + "-" + threadInfo.getEnd());
                            }
                            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                                throw new IOException("Range not served: " + conn.getResponseCode());
                            }
                            bis = new BufferedInputStream(conn.getInputStream());
                            // Mode rwd writes file content to storage synchronously on each write.
                            raf = new RandomAccessFile(new File(threadInfo.getFilePath()), "rwd");
                            // Seeks to the segment start, which on resume is the saved offset, so
                            // the bytes land where the Range begins.
                            raf.seek(threadInfo.getStart());
                            while (!isTaskStop && !isThreadStop) {
                                int len = bis.read(buffer);
                                if (len != -1) {
                                    raf.write(buffer, 0, len);
                                    downloadLength += len;
                                    downSpeed += len;
                                    // Example: a segment that began at 4 and has written 3 bytes
                                    // saves start 7, so a resume requests bytes=7 up to the
                                    // segment end.
                                    threadInfo.setStart(startPos + downloadLength);
                                    mDBManager.updateThreadInfo(threadInfo);
                                    onThreadProgress(len, false);
                                    if (isOpenDebug) {
                                        Log.d(TAG, "threadId:" + threadInfo.getId() + "  current down length:"
                                                + downloadLength);
                                    }
                                } else {
                                    // End of stream is the normal way out: the segment's Range has
                                    // been fully read.
                                    isThreadStop = true;
                                }
                            }
                            if (isOpenDebug) {
                                Log.d(TAG, "current thread id:" + threadInfo.getId() +
                                        " has finished, all size:" + downloadLength);
                            }
                        } catch (SocketTimeoutException e) {
                            if (isOpenDebug) {
                                Log.d(TAG, "current thread id: " + threadInfo.getId());
                                e.printStackTrace();
                            }
                            // A timeout with network present retries the same segment on a fresh
                            // thread that starts from the saved offset; without network the
                            // segment counts as stopped.
                            if (HttpUtils.isNetworkAvailable(context)) {
                                isRestart = true;
                                DownThread downThread = new DownThread(this.threadInfo);
                                // The old thread is swapped out of threadList, so the progress
                                // loop sums the replacement's speed instead.
                                threadList.remove(this);
                                threadList.add(downThread);
                                mThreadExecutor.execute(downThread);
                            }
                        } catch (Exception e) {
                            if (isOpenDebug) {
                                Log.d(TAG, "current thread id: " + threadInfo.getId());
                                e.printStackTrace();
                            }
                        }
                        isThreadStop = true;
                        // Reports zero bytes; the stop counts toward exCount unless a replacement
                        // took over this segment.
                        onThreadProgress(0, isRestart ? false : isThreadStop);
                        try {
                            if (bis != null){
                                bis.close();
                            }
                            if (raf != null) {
                                raf.close();
                            }
                        } catch (IOException e) {
                            if (isOpenDebug) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } else {
                        // A segment that is already complete counts as stopped right away.
                        onThreadProgress(0, true);
                    }
                } else {
                    onThreadProgress(0, true);
                }
            }
        }

    }


    /**
     * Created with the no-argument Handler constructor while the manager is built, so it is bound
     * to that thread's Looper and every listener call runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            // Every message carries an Object[] with the URL first, as built by sendHandleMessage.
            Object[] objects = (Object[]) msg.obj;
            String url = (String) objects[0];
            switch (type) {
                case TYPE_PREPARE:
                    if (listenerMap.containsKey(url)){
                        listenerMap.get(url).onPrepare(url);
                    }
                    if (onDownListener != null) {
                        onDownListener.onPrepare(url);
                    }
                    break;
                case TYPE_START:
                    if (listenerMap.containsKey(url)){
                        listenerMap.get(url).onStart(url, (String) objects[1], (int) objects[2]);
                    }
                    if (onDownListener != null) {
                        onDownListener.onStart(url, (String) objects[1], (int) objects[2]);
                    }
                    break;
                case TYPE_PROGRESS:
                    if (listenerMap.containsKey(url)){
                        listenerMap.get(url).onProgress(url, (int) objects[1], (int) objects[2], (int) objects[3]);
                    }
                    if (onDownListener != null) {
                        onDownListener.onProgress(url, (int) objects[1], (int) objects[2], (int) objects[3]);
                    }
                    break;
                case TYPE_FINISH:
                    if (listenerMap.containsKey(url)){
                        listenerMap.get(url).onFinish(url, (String) objects[1]);
                    }
                    if (onDownListener != null) {
                        onDownListener.onFinish(url, (String) objects[1]);
                    }
                    // The per-URL listener is dropped after finish; after an error it stays
                    // registered.
                    listenerMap.remove(url);
                    break;
                case TYPE_ERROR:
                    // An empty-URL error may carry a null URL, which the map cannot look up.
                    if (url != null && listenerMap.containsKey(url)){
                        listenerMap.get(url).onError(url, (int) objects[1]);
                    }
                    if (onDownListener != null) {
                        onDownListener.onError(url, (int) objects[1]);
                    }
                    break;
            }
        }
    };

    /**
     * Reads straight from the database, so it shows the last stored current and length, also for
     * paused or queued tasks.
     */
    public TaskInfo getTaskInfo(final String url) {
        return mDBManager.queryTaskInfoByUrl(url);
    }

    /**
     * 0: unknown, 1: running, 2: waiting, 3: paused, 4: finished
     */
    public int[] getTaskStateAndSpeed(final String url) {
        // Index 0 holds the state code listed above and index 1 the speed in bytes per progress
        // tick.
        int[] stateAndSpeed  = new int[2];
        TaskInfo taskInfo = getTaskInfo(url);
        // Returns null, not an array, when the URL has no stored row.
        if (taskInfo == null) {
            return null;
        }
        // Running takes precedence over every other state, and only a running task reports a
        // nonzero speed.
        DownTask downTask = downMap.get(url);
        if (downTask != null) {
            stateAndSpeed[0] = 1;
            stateAndSpeed[1] = downTask.speed;
        } else {
            boolean flag = false;
            for (TaskInfo tempInfo : waitList.toArray(new TaskInfo[0])) {
                if (url.equals(tempInfo.getRealUrl())) {
                    stateAndSpeed[0] = 2;
                    stateAndSpeed[1] = 0;
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                // A length of -1 from an unprepared placeholder row, or a length of 0, maps to
                // unknown (0).
                if (taskInfo.getLength() <= 0){
                    stateAndSpeed[0] = 0;
                    stateAndSpeed[1] = 0;
                } else {
                    // Example: current 10 with length 10 gives finished (4); current 6 gives
                    // paused (3).
                    if (taskInfo.getCurrent() >= taskInfo.getLength()) {
                        stateAndSpeed[0] = 4;
                        stateAndSpeed[1] = 0;
                    } else {
                        stateAndSpeed[0] = 3;
                        stateAndSpeed[1] = 0;
                    }
                }
            }
        }
        return stateAndSpeed;
    }

    public List<TaskInfo> getAllTaskInfo(){
        return mDBManager.queryAllTaskInfo();
    }

    /**
     * A null listener is ignored; a new listener for the same URL replaces the previous one.
     */
    public void addSingleDownListener(String url, OnSingleDownListener onSingleDownListener){
        if (onSingleDownListener != null){
            listenerMap.put(url, onSingleDownListener);
        }
    }

    public void removeSingleDownListener(String url){
        if (listenerMap.containsKey(url)){
            listenerMap.remove(url);
        }
    }

    /**
     * Only one global listener is held; setting a new one replaces it.
     */
    public void setOnDownListener(OnDownListener onDownListener) {
        this.onDownListener = onDownListener;
    }

    public void removeOnDownListener(){
        this.onDownListener = null;
    }

    /**
     * Also controls whether stack traces are printed.
     */
    public void setIsOpenDebug(boolean isOpenDebug) {
        this.isOpenDebug = isOpenDebug;
    }

}

/*
 * Keeps download progress in SQLite in two tables. task_info has one row per url, with file path,
 * name, thread count, bytes done and length. thread_info has one row per thread range, keyed by
 * id. Rows are read back into TaskInfo and ThreadInfo objects. The single instance opens the
 * database on the first getInstance call. Insert methods write a whole row, replacing any row with
 * the same primary key. Update methods write only the progress column (current or start_pos), so a
 * row must be inserted first or the update changes nothing.
 */
package com.drameza.downloader.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drameza.downloader.info.TaskInfo;
import com.drameza.downloader.info.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Task and thread records in "downloader.db". Every method is synchronized, since download
 * threads, the prepare thread and the UI use one shared database.
 */
public final class DBManager {

    private static final String TASK = "task_info";
    private static final String THREAD = "thread_info";
    private static DBManager instance = null;

    /**
     * Opened once in the constructor and kept for the life of the single instance; every method
     * uses it under the instance lock.
     */
    private final SQLiteDatabase db;

    private DBManager(Context context) {
        // Version 1 with an empty onUpgrade: onCreate builds both tables only for a new database
        // file, and raising the version would leave existing tables as they are.
        db = new SQLiteOpenHelper(context, "downloader.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TASK + " (real_url TEXT PRIMARY KEY, file_path TEXT,"
                        + " file_name TEXT, thread_num INTEGER, current INTEGER, length INTEGER)");
                db.execSQL("CREATE TABLE " + THREAD + " (id TEXT PRIMARY KEY, real_url TEXT,"
                        + " file_path TEXT, start_pos INTEGER, end_pos INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the lifelong instance
            // holds no screen.
            instance = new DBManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Inserts the task, replacing any record of the same url.
     */
    public synchronized void insertTaskInfo(TaskInfo info) {
        ContentValues values = new ContentValues();
        values.put("real_url", info.getRealUrl());
        values.put("file_path", info.getFilePath());
        values.put("file_name", info.getFileName());
        values.put("thread_num", info.getThreadNum());
        values.put("current", info.getCurrent());
        values.put("length", info.getLength());
        db.insertWithOnConflict(TASK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateTaskInfo(TaskInfo info) {
        ContentValues values = new ContentValues();
        values.put("current", info.getCurrent());
        // Writes only current, matched by url; with no task row for that url nothing changes.
        db.update(TASK, values, "real_url=?", new String[]{info.getRealUrl()});
    }

    public synchronized TaskInfo queryTaskInfoByUrl(String url) {
        List<TaskInfo> list = queryTaskInfo("real_url=?", new String[]{url});
        // real_url is the primary key, so at most one row matches; null when none does.
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<TaskInfo> queryAllTaskInfo() {
        return queryTaskInfo(null, null);
    }

    private List<TaskInfo> queryTaskInfo(String where, String[] args) {
        List<TaskInfo> list = new ArrayList<>();
        // Column order must match TaskInfo's constructor arguments, read by index below: path,
        // url, name, thread count, current, length.
        Cursor cursor = db.query(TASK, new String[]{"file_path", "real_url", "file_name",
                "thread_num", "current", "length"}, where, args, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new TaskInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));
        }
        cursor.close();
        return list;
    }

    public synchronized void deleteTaskInfo(String url) {
        // Thread rows for the url stay; deleteAllThreadInfo(url) removes them.
        db.delete(TASK, "real_url=?", new String[]{url});
    }

    public synchronized void deleteAllTaskInfo() {
        db.delete(TASK, null, null);
    }

    public synchronized void insertThreadInfo(ThreadInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("real_url", info.getRealUrl());
        values.put("file_path", info.getFilePath());
        values.put("start_pos", info.getStart());
        values.put("end_pos", info.getEnd());
        db.insertWithOnConflict(THREAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateThreadInfo(ThreadInfo info) {
        ContentValues values = new ContentValues();
        values.put("start_pos", info.getStart());
        // Matched by id, so each thread's row moves on its own; end_pos stays as inserted.
        db.update(THREAD, values, "id=?", new String[]{info.getId()});
    }

    /**
     * The url's thread records; an empty list when there are none.
     */
    public synchronized List<ThreadInfo> queryAllThreadInfo(String url) {
        List<ThreadInfo> list = new ArrayList<>();
        // Read by index in ThreadInfo's constructor order: path, url, start, end, id.
        Cursor cursor = db.query(THREAD, new String[]{"file_path", "real_url", "start_pos",
                "end_pos", "id"}, "real_url=?", new String[]{url}, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new ThreadInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getInt(3), cursor.getString(4)));
        }
        cursor.close();
        return list;
    }

    public synchronized void deleteAllThreadInfo(String url) {
        db.delete(THREAD, "real_url=?", new String[]{url});
    }

    public synchronized void deleteAllThreadInfo() {
        // Removes thread rows for every url.
        db.delete(THREAD, null, null);
    }
}

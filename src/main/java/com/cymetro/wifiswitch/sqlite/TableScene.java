/*
 * Maps SceneInfo objects to tScene rows through the shared DBHelper, keyed on the current user and
 * a scene number stored as text. GetNewSceneNo hands out numbers from the largest existing one
 * read as an integer, and QueryAll sorts by that same integer value. Save picks Update or Insert
 * through IsExist, and the list form of Insert runs in one transaction. Reads, updates and inserts
 * print exceptions and return null, false, an empty list or -1, while the delete methods let
 * exceptions through.
 */
package com.cymetro.wifiswitch.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.entity.SceneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to tScene. All reads, updates and deletes except ClearTable are filtered by
 * MyApplication.getCurrentUserId().
 */
public class TableScene {

    private static TableScene instance;

    public static synchronized TableScene getInstance() {
        if (instance == null) {
            instance = new TableScene();
        }
        return instance;
    }

    /**
     * Deletes the scenes of every user, not only the current one.
     */
    public void ClearTable() {
        String sSqlCmd = "delete from tScene";
        DBHelper.getDB().getWritableDatabase().execSQL(sSqlCmd);
    }

    public void DeleteAll() {
        String sSqlCmd = "delete from tScene where sUserID=?";
        DBHelper.getDB().getWritableDatabase().execSQL(sSqlCmd,
                new Object[] { MyApplication.getCurrentUserId() });
    }

    public void Delete(String sceneNo) {
        String sqlCmd = "delete from tScene where sUserID=? and sSceneNo=?";
        DBHelper.getDB().getWritableDatabase().execSQL(sqlCmd,
                new Object[] { MyApplication.getCurrentUserId(), sceneNo });
    }

    /**
     * Returns the current user's first scene with this number, or null when none matches or the
     * query throws. The scene number comes from the argument; every other field is set only when
     * its column is non-null.
     */
    public SceneInfo Query(String sceneNo) {
        SceneInfo sceneInfo = null;

        try {
            Cursor cursor = DBHelper
                    .getDB()
                    .getReadableDatabase()
                    .query(true,
                            "tScene", // 条件表名
                            new String[] { // 要查询的字段
                                    "sSceneName,sSceneType,sSceneIcon,sDeviceWrap" },
                            "sUserID=? and sSceneNo=?", // 查询条件
                            new String[] { MyApplication.getCurrentUserId(), sceneNo }, // 查询条件参数
                            null, // Group By
                            null, // Having
                            null, // Order By
                            "1" // limit
                    );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    sceneInfo = new SceneInfo(MyApplication.getCurrentUserId());
                    sceneInfo.setUserID(MyApplication.getCurrentUserId());
                    sceneInfo.setSceneNo(sceneNo);

                    if (!cursor.isNull(0)) {
                        sceneInfo.setSceneName(cursor.getString(0));
                    }
                    if (!cursor.isNull(1)) {
                        sceneInfo.setSceneType(cursor.getString(1));
                    }
                    if (!cursor.isNull(2)) {
                        sceneInfo.setIcon(cursor.getString(2));
                    }
                    if (!cursor.isNull(3)) {
                        sceneInfo.setDeviceWrap(cursor.getString(3));
                    }

                    break;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sceneInfo;
    }

    /**
     * Sorts by sSceneNo read as an integer, so "2" comes before "10", where a text sort would put
     * "10" first. Text that is not numeric casts to 0 and so sorts ahead of 1. distinct merges
     * rows identical in all five columns.
     */
    public List<SceneInfo> QueryAll() {
        List<SceneInfo> scenes = new ArrayList<>();
        try {
            Cursor cursor = DBHelper
                    .getDB()
                    .getReadableDatabase()
                    .query(true,
                            "tScene", // 条件表名
                            new String[] { // 要查询的字段
                                    "sSceneNo,sSceneName,sSceneType,sSceneIcon,sDeviceWrap" },
                            "sUserID=?", // 查询条件
                            new String[] { MyApplication.getCurrentUserId() }, // 查询条件参数
                            null, // Group By
                            null, // Having
                            "cast(sSceneNo as integer)", // Order By
                            null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SceneInfo sceneInfo = new SceneInfo();

                    sceneInfo.setUserID(MyApplication.getCurrentUserId());
                    if (!cursor.isNull(0)) {
                        sceneInfo.setSceneNo(cursor.getString(0));
                    }
                    if (!cursor.isNull(1)) {
                        sceneInfo.setSceneName(cursor.getString(1));
                    }
                    if (!cursor.isNull(2)) {
                        sceneInfo.setSceneType(cursor.getString(2));
                    }
                    if (!cursor.isNull(3)) {
                        sceneInfo.setIcon(cursor.getString(3));
                    }
                    if (!cursor.isNull(4)) {
                        sceneInfo.setDeviceWrap(cursor.getString(4));
                    }

                    scenes.add(sceneInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return scenes;
    }

    /**
     * True as soon as one row of the current user has this scene number; the loop stops after that
     * row.
     */
    public boolean IsExist(String sceneNo) {
        boolean bExist = false;

        try {
            Cursor cursor = DBHelper
                    .getDB()
                    .getReadableDatabase()
                    .query(true,
                            "tScene", // 条件表名
                            new String[] { // 要查询的字段
                                    "sUserID" },
                            "sUserID=? and sSceneNo=?", // 查询条件
                            new String[] { MyApplication.getCurrentUserId(), sceneNo }, // 查询条件参数
                            null, // Group By
                            null, // Having
                            null, // Order By
                            null // limit
                    );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    bExist = true;
                    break;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bExist;
    }

    /**
     * Writes only the non-null fields, so sUserID and sSceneNo are never changed. Returns the
     * number of rows changed, 0 when none match, or -1 when an exception was caught.
     */
    public int Update(String sceneNo, SceneInfo sceneInfo) {
        int iResult = -1;

        try {
            ContentValues values = new ContentValues();

            if (sceneInfo.getSceneName() != null) {
                values.put("sSceneName", sceneInfo.getSceneName());
            }
            if (sceneInfo.getSceneType() != null) {
                values.put("sSceneType", sceneInfo.getSceneType());
            }
            if (sceneInfo.getIcon() != null) {
                values.put("sSceneIcon", sceneInfo.getIcon());
            }
            if (sceneInfo.getDeviceWrap() != null) {
                values.put("sDeviceWrap", sceneInfo.getDeviceWrap());
            }

            iResult = DBHelper
                    .getDB()
                    .getWritableDatabase()
                    .update("tScene", // 更新的表名
                            values, // 要更新的数据
                            "sUserID=? and sSceneNo=?", // 条件子句
                            new String[] { MyApplication.getCurrentUserId(), sceneNo } // 条件参数
                    );
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iResult;
    }

    /**
     * The row's owner and number come from info, not from the current user, so the caller must
     * fill both. Returns the new row id, or -1 when an exception was caught.
     */
    public long Insert(SceneInfo info) {
        long iResult = -1;

        try {
            ContentValues values = new ContentValues();

            if (info.getUserID() != null) {
                values.put("sUserID", info.getUserID());
            }
            if (info.getSceneNo() != null) {
                values.put("sSceneNo", info.getSceneNo());
            }
            if (info.getSceneName() != null) {
                values.put("sSceneName", info.getSceneName());
            }
            if (info.getSceneType() != null) {
                values.put("sSceneType", info.getSceneType());
            }
            if (info.getIcon() != null) {
                values.put("sSceneIcon", info.getIcon());
            }
            if (info.getDeviceWrap() != null) {
                values.put("sDeviceWrap", info.getDeviceWrap());
            }

            iResult = DBHelper.getDB().getWritableDatabase()
                    .insert("tScene", // 插入数据的表名
                            null, values);

            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iResult;
    }

    /**
     * One transaction for the whole list: any exception skips setTransactionSuccessful, so
     * endTransaction rolls back every row from this call.
     */
    public void Insert(ArrayList<SceneInfo> data_scene) {
        DBHelper.getDB().getWritableDatabase().beginTransaction(); // 手动设置开始事务
        try {
            for (SceneInfo info : data_scene) {
                ContentValues values = new ContentValues();

                if (info.getUserID() != null) {
                    values.put("sUserID", info.getUserID());
                }
                if (info.getSceneNo() != null) {
                    values.put("sSceneNo", info.getSceneNo());
                }
                if (info.getSceneName() != null) {
                    values.put("sSceneName", info.getSceneName());
                }
                if (info.getSceneType() != null) {
                    values.put("sSceneType", info.getSceneType());
                }
                if (info.getIcon() != null) {
                    values.put("sSceneIcon", info.getIcon());
                }
                if (info.getDeviceWrap() != null) {
                    values.put("sDeviceWrap", info.getDeviceWrap());
                }

                DBHelper
                        .getDB()
                        .getWritableDatabase()
                        .insert("tScene", // 插入数据的表名
                                null, values // 插入的数据
                        );

                values.clear();
            }
            DBHelper.getDB().getWritableDatabase().setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBHelper.getDB().getWritableDatabase().endTransaction(); // 处理完成
        }
    }

    /**
     * The insert branch stores info's own scene number and user id, not the sceneNo argument, so
     * they must agree for IsExist to find the row later.
     */
    public void Save(String sceneNo, SceneInfo sceneInfo) {
        if (IsExist(sceneNo)) {
            Update(sceneNo, sceneInfo);
        } else {
            Insert(sceneInfo);
        }
    }

    /**
     * Returns the next free scene number for the current user. It gives max + 1, or 0 when the
     * user has no scenes, because max over no rows is NULL. It returns -1 on error. Example:
     * numbers "3" and "10" give a max of 10, so the result is 11.
     */
    public int GetNewSceneNo() {
        int iNewNo = -1;

        try {
            // The cast makes max compare numbers: compared as text, "3" would beat "10".
            String sSqlCmd = "select max(cast(sSceneNo as integer)) from tScene where sUserID=?";
            Cursor cursor = DBHelper.getDB().getReadableDatabase()
                    .rawQuery(sSqlCmd, new String[] {MyApplication.getCurrentUserId()});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cursor.isNull(0)) {
                        iNewNo = 0;
                    } else {
                        iNewNo = cursor.getInt(0) + 1;
                    }
                    break;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            iNewNo = -1;
        }

        return iNewNo;
    }
}

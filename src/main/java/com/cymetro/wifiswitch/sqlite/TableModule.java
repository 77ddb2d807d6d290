/*
 * Maps DeviceInfo objects to and from tModule rows through the shared DBHelper. Rows are keyed on
 * the current user plus either the MAC address or the module id. Save chooses between Update and
 * Insert by first calling IsExist, while the list form of Insert writes a batch inside one
 * transaction. Reads, updates and inserts print exceptions and fall back to null, an empty string,
 * an empty list, zero, false or -1, so a failure looks like a missing row; the delete methods let
 * exceptions through.
 */
package com.cymetro.wifiswitch.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.entity.DeviceInfo;

import java.util.ArrayList;

/**
 * Access to tModule. Every read, update and delete except ClearTable is filtered by
 * MyApplication.getCurrentUserId(), so other users' rows are neither seen nor removed.
 */
public class TableModule {

    /**
     * Holds no data of its own; all state lives in the database.
     */
    private static TableModule instance;

    public static synchronized TableModule getInstance() {
        if (instance == null) {
            instance = new TableModule();
        }
        return instance;
    }

    /**
     * Removes the rows of every user, unlike DeleteAll.
     */
    public void ClearTable() {
        String sSqlCmd = "delete from tModule";
        DBHelper.getDB().getWritableDatabase().execSQL(sSqlCmd);
    }

    public void DeleteAll() {
        String sSqlCmd = "delete from tModule where sUserID=?";
        DBHelper.getDB().getWritableDatabase().execSQL(sSqlCmd,
                new Object[] { MyApplication.getCurrentUserId() });
    }

    public void Delete(String macAddr) {
        String sSqlCmd = "delete from tModule where sUserID=? and sMacAddr=?";
        DBHelper.getDB().getWritableDatabase().execSQL(sSqlCmd,
                new Object[] { MyApplication.getCurrentUserId(), macAddr });
    }
    public void Delete(String sModuleId,String macAddr) {
        String sSqlCmd = "delete from tModule where sUserID=? and sModuleId=?";
        DBHelper.getDB().getWritableDatabase().execSQL(sSqlCmd,
                new Object[] { MyApplication.getCurrentUserId(), sModuleId });
    }


    /**
     * Returns the current user's first row with this MAC, or null when none matches or the query
     * throws. User id and MAC are taken from the arguments, not read back. Each other field is set
     * only when its column is non-null, so a NULL column leaves that field at DeviceInfo's
     * default.
     */
    public DeviceInfo Query(String macAddr) {
        DeviceInfo moduleInfo = null;
        try {
            // The single column string is a comma-separated list that ends up in the SELECT as
            // written. Cursor index 0 is therefore sModuleName, and index 4 is sModuleJson.
            Cursor cursor = DBHelper
                    .getDB()
                    .getReadableDatabase()
                    .query(true,
                            "tModule", // 条件表名
                            new String[] { // 要查询的字段
                                    "sModuleName,sModuleType,sModuleIcon,sModuleId,sModuleJson" },
                            "sUserID=? and sMacAddr=?", // 查询条件
                            new String[] { MyApplication.getCurrentUserId(),
                                    macAddr }, // 查询条件参数
                            null, // Group By
                            null, // Having
                            null, // Order By
                            "1" // limit
                    );

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    moduleInfo = new DeviceInfo();
                    moduleInfo.setUserId(MyApplication.getCurrentUserId());
                    moduleInfo.setMacAddress(macAddr);

                    if (!cursor.isNull(0)) {
                        moduleInfo.setDeviceName(cursor.getString(0));
                    }
                    if (!cursor.isNull(1)) {
                        moduleInfo.setDeviceType(cursor.getString(1));
                    }
                    if (!cursor.isNull(2)) {
                        moduleInfo.setDeviceIcon(cursor.getString(2));
                    }
                    if (!cursor.isNull(3)) {
                        moduleInfo.setDeviceId(cursor.getString(3));
                    }
                    if (!cursor.isNull(4)) {
                        moduleInfo.setDeviceJson(cursor.getString(4));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return moduleInfo;
    }


    /**
     * Returns "" both when no row matches and when the stored JSON is NULL, so an empty result
     * does not tell the two apart.
     */
    public String QueryJson(String macAddr) {
        String sJson = "";
        try {
            Cursor cursor = DBHelper
                    .getDB()
                    .getReadableDatabase()
                    .query(true,
                            "tModule", // 条件表名
                            new String[] { // 要查询的字段
                                    "sModuleJson" },
                            "sUserID=? and sMacAddr=?", // 查询条件
                            new String[] { MyApplication.getCurrentUserId(),
                                    macAddr }, // 查询条件参数
                            null, // Group By
                            null, // Having
                            null, // Order By
                            "1"   // limit
                    );

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        sJson = cursor.getString(0);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sJson;
    }


    /**
     * Same lookup keyed on module id instead of MAC. Here the id comes from the argument, and the
     * MAC is read from the row at index 3.
     */
    public DeviceInfo Query(String sModuleId,String macAddress) {
        DeviceInfo moduleInfo = null;
        try {
            Cursor cursor = DBHelper
                    .getDB()
                    .getReadableDatabase()
                    .query(true,
                            "tModule", // 条件表名
                            new String[] { // 要查询的字段
                                    "sModuleName,sModuleType,sModuleIcon,sMacAddr,sModuleJson" },
                            "sUserID=? and sModuleId=?", // 查询条件
                            new String[] { MyApplication.getCurrentUserId(),
                                    sModuleId }, // 查询条件参数
                            null, // Group By
                            null, // Having
                            null, // Order By
                            "1" // limit
                    );

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    moduleInfo = new DeviceInfo();
                    moduleInfo.setUserId(MyApplication.getCurrentUserId());
                    moduleInfo.setDeviceId(sModuleId);

                    if (!cursor.isNull(0)) {
                        moduleInfo.setDeviceName(cursor.getString(0));
                    }
                    if (!cursor.isNull(1)) {
                        moduleInfo.setDeviceType(cursor.getString(1));
                    }
                    if (!cursor.isNull(2)) {
                        moduleInfo.setDeviceIcon(cursor.getString(2));
                    }
                    if (!cursor.isNull(3)) {
                        moduleInfo.setMacAddress(cursor.getString(3));
                    }
                    if (!cursor.isNull(4)) {
                        moduleInfo.setDeviceJson(cursor.getString(4));
                    }

                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return moduleInfo;
    }

    /**
     * Returns all of the current user's rows, sorted by sModuleName. distinct is on, so rows
     * identical in all six columns become one entry. The list is empty when there are no rows or
     * the query throws.
     */
    public ArrayList<DeviceInfo> QueryAll() {
        ArrayList<DeviceInfo> list = new ArrayList<>();

        try {
            Cursor cursor = DBHelper
                    .getDB()
                    .getReadableDatabase()
                    .query(true,
                            "tModule", // 条件表名
                            new String[] { // 要查询的字段
                                    "sMacAddr,sModuleName,sModuleType,sModuleIcon,sModuleId,sModuleJson" },
                            "sUserID=?", // 查询条件
                            new String[] { MyApplication.getCurrentUserId() }, // 查询条件参数
                            null, // Group By
                            null, // Having
                            "sModuleName", // Order By
                            null // limit
                    );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DeviceInfo moduleInfo = new DeviceInfo();

                    // Cursor order here differs from Query: index 0 is sMacAddr, followed by name,
                    // type, icon, id and json.
                    moduleInfo.setUserId(MyApplication.getCurrentUserId());
                    if (!cursor.isNull(0)) {
                        moduleInfo.setMacAddress(cursor.getString(0));
                    }
                    if (!cursor.isNull(1)) {
                        moduleInfo.setDeviceName(cursor.getString(1));
                    }
                    if (!cursor.isNull(2)) {
                        moduleInfo.setDeviceType(cursor.getString(2));
                    }
                    if (!cursor.isNull(3)) {
                        moduleInfo.setDeviceIcon(cursor.getString(3));
                    }
                    if (!cursor.isNull(4)) {
                        moduleInfo.setDeviceId(cursor.getString(4));
                    }
                    if (!cursor.isNull(5)) {
                        moduleInfo.setDeviceJson(cursor.getString(5));
                    }

                    list.add(moduleInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Counts the current user's modules with a non-empty MAC. In SQL a NULL sMacAddr makes the !=
     * '' test NULL, so those rows are left out as well. Example: rows with MAC "A", "" and NULL
     * give 1.
     */
    public int GetSize() {
        int iSize = 0;

        try {
            String sSqlCmd = "select count(*) from tModule where sUserID=? and sMacAddr!=''";
            Cursor cursor = DBHelper
                    .getDB()
                    .getReadableDatabase()
                    .rawQuery(
                            sSqlCmd,
                            new String[] { MyApplication.getCurrentUserId() });

            if (cursor != null) {
                // count(*) yields exactly one row, so the loop reads it once and stops.
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        iSize = cursor.getInt(0);
                    }
                    break;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iSize;
    }

    /**
     * No limit is given, but the loop stops at the first row, so one match is enough for true.
     */
    public boolean IsExist(String macAddr) {
        boolean bResult = false;

        try {
            Cursor cursor = DBHelper
                    .getDB()
                    .getReadableDatabase()
                    .query(true,
                            "tModule", // 条件表名
                            new String[] { // 要查询的字段
                                    "sMacAddr" },
                            "sUserID=? and sMacAddr=?", // 查询条件
                            new String[] { MyApplication.getCurrentUserId(),
                                    macAddr }, // 查询条件参数
                            null, // Group By
                            null, // Having
                            null, // Order By
                            null // limit
                    );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    bResult = true;
                    break;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Writes only the non-null fields of moduleInfo, so null fields leave stored values untouched;
     * user id and MAC are never rewritten. Returns the number of rows changed, 0 when nothing
     * matched, or -1 when an exception was caught.
     */
    public int Update(String macAddr, DeviceInfo moduleInfo) {
        int iResult = -1;

        try {
            ContentValues values = new ContentValues();

            if (moduleInfo.getDeviceName() != null) {
                values.put("sModuleName", moduleInfo.getDeviceName());
            }
            if (moduleInfo.getDeviceType() != null) {
                values.put("sModuleType", moduleInfo.getDeviceType());
            }
            if (moduleInfo.getDeviceIcon() != null) {
                values.put("sModuleIcon", moduleInfo.getDeviceIcon());
            }
            if (moduleInfo.getDeviceId() != null) {
                values.put("sModuleId", moduleInfo.getDeviceId());
            }
            if (moduleInfo.getDeviceJson() != null) {
                values.put("sModuleJson", moduleInfo.getDeviceJson());
            }

            iResult = DBHelper
                    .getDB()
                    .getWritableDatabase()
                    .update("tModule", // 更新的表名
                            values, // 要更新的数据
                            "sUserID=? and sMacAddr=?", // 条件子句
                            new String[] { MyApplication.getCurrentUserId(),
                                    macAddr } // 条件参数
            );

            values.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return iResult;
    }

    /**
     * The insert branch takes user id and MAC from moduleInfo, not from macAddr or the current
     * user. The caller must set them to match, or a later IsExist for this MAC will not find the
     * row.
     */
    public void Save(String macAddr, DeviceInfo moduleInfo) {
        if (IsExist(macAddr)) {
            Update(macAddr, moduleInfo);
        } else {
            Insert(moduleInfo);
        }
    }

    /**
     * Returns the new row id, or -1 when an exception was caught. Fields that are null are left
     * out, so their columns stay NULL.
     */
    public long Insert(DeviceInfo moduleInfo) {
        long iResult = -1;

        try {
            ContentValues values = new ContentValues();

            if (moduleInfo.getUserId() != null) {
                values.put("sUserID", moduleInfo.getUserId());
            }
            if (moduleInfo.getMacAddress() != null) {
                values.put("sMacAddr", moduleInfo.getMacAddress());
            }
            if (moduleInfo.getDeviceName() != null) {
                values.put("sModuleName", moduleInfo.getDeviceName());
            }
            if (moduleInfo.getDeviceType() != null) {
                values.put("sModuleType", moduleInfo.getDeviceType());
            }
            if (moduleInfo.getDeviceIcon() != null) {
                values.put("sModuleIcon", moduleInfo.getDeviceIcon());
            }
            if (moduleInfo.getDeviceId() != null) {
                values.put("sModuleId", moduleInfo.getDeviceId());
            }
            if (moduleInfo.getDeviceJson() != null) {
                values.put("sModuleJson", moduleInfo.getDeviceJson());
            }

            iResult = DBHelper
                    .getDB()
                    .getWritableDatabase()
                    .insert("tModule", // 插入数据的表名
                            null, values // 插入的数据
                    );
            values.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return iResult;
    }


    /**
     * Wraps the whole list in one transaction. If any step throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back every row from this call. Each getWritableDatabase
     * call on the shared helper returns the same open database, so begin, inserts and end all run
     * on it.
     */
    public void Insert(ArrayList<DeviceInfo> data_module) {
        DBHelper.getDB().getWritableDatabase().beginTransaction(); // 手动设置开始事务
        try {
            for (DeviceInfo moduleInfo : data_module) {
                ContentValues values = new ContentValues();

                if (moduleInfo.getUserId() != null) {
                    values.put("sUserID", moduleInfo.getUserId());
                }
                if (moduleInfo.getMacAddress() != null) {
                    values.put("sMacAddr", moduleInfo.getMacAddress());
                }
                if (moduleInfo.getDeviceName() != null) {
                    values.put("sModuleName", moduleInfo.getDeviceName());
                }
                if (moduleInfo.getDeviceType() != null) {
                    values.put("sModuleType", moduleInfo.getDeviceType());
                }
                if (moduleInfo.getDeviceIcon() != null) {
                    values.put("sModuleIcon", moduleInfo.getDeviceIcon());
                }
                if (moduleInfo.getDeviceId() != null) {
                    values.put("sModuleId", moduleInfo.getDeviceId());
                }
                if (moduleInfo.getDeviceJson() != null) {
                    values.put("sModuleJson", moduleInfo.getDeviceJson());
                }

                DBHelper
                        .getDB()
                        .getWritableDatabase()
                        .insert("tModule", // 插入数据的表名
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


}

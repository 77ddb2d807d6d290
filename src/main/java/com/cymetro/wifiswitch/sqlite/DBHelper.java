/*
 * Opens and creates the app's single SQLite file "mySqlite.db" at schema version 1. getDB lazily
 * builds one shared helper from MyApplication.mContext, and the table classes reach the database
 * only through that helper. On first creation, onCreate builds tUser, tModule and tScene, each
 * indexed on sUserID, so the per-user lookups done elsewhere stay indexed.
 */
package com.cymetro.wifiswitch.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymetro.wifiswitch.MyApplication;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Shared instance handed out by getDB. CloseDB does not clear it, so later callers get the
     * same helper back.
     */
    public static DBHelper dbHelper;

    /**
     * Builds the helper only on the first call. MyApplication.mContext must already be set by
     * then, because the helper keeps that context for opening the file.
     */
    public static DBHelper getDB() {

        if (dbHelper == null) {
            dbHelper = new DBHelper(MyApplication.mContext,"mySqlite.db",
                    null,1);

        }
        return dbHelper;
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
            int version) {
        super(context, name, cursorFactory, version);
    }


    /**
     * Runs only when the database file does not exist yet. An existing file at version 1 skips it.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        TablesCreat(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){

    }

    /**
     * Each table and its indexes sit in their own try block, so an error in one is printed and the
     * remaining tables are still created. onCreate then returns normally and is not run again for
     * this file.
     */
    private void TablesCreat(SQLiteDatabase pdb)
    {
        //Table tUser
        try {
            String sSqlCmd = "";
            sSqlCmd += "create table tUser(";
            sSqlCmd += "iID integer primary key AUTOINCREMENT,";
            sSqlCmd += "sUserID varchar(20),";
            sSqlCmd += "sPassword varchar(20),";
            sSqlCmd += "sUserName varchar(20),";
            sSqlCmd += "sAppId varchar(20),";
            sSqlCmd += "sEmail varchar(20),";
            sSqlCmd += "sAppkey varchar(30),";
            sSqlCmd += "sUserIcon text";
            sSqlCmd += ")";
            pdb.execSQL(sSqlCmd);

            // Matches the sUserID filter that every per-user query on this table uses.
            sSqlCmd = "create index index_tUser_sUserID "
                    + "on tUser(sUserID)";
            pdb.execSQL(sSqlCmd);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //Table tModule
        try {
            String sSqlCmd = "";
            sSqlCmd += "create table tModule(";
            sSqlCmd += "iID integer primary key AUTOINCREMENT,";
            sSqlCmd += "sMacAddr varchar(20),";
            sSqlCmd += "sUserID varchar(20),";
            sSqlCmd += "sModuleName varchar(20),";
            sSqlCmd += "sModuleType varchar(20),";
            sSqlCmd += "sModuleIcon text,";
            sSqlCmd += "sModuleId varchar(20), ";
            sSqlCmd += "sModuleJson text";
            sSqlCmd += ")";
            pdb.execSQL(sSqlCmd);

            sSqlCmd = "create index index_tModule_sUserID "
                    + "on tModule(sUserID)";
            pdb.execSQL(sSqlCmd);

            // Composite index for the user plus MAC lookups that TableModule uses in Query,
            // IsExist and Update.
            sSqlCmd = "create index index_tModule_sUserID_sMacAddr "
                    + "on tModule(sUserID,sMacAddr)";
            pdb.execSQL(sSqlCmd);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //Table tScene
        try {
            String sSqlCmd = "";
            sSqlCmd += "create table tScene(";
            sSqlCmd += "iID integer primary key AUTOINCREMENT,";
            sSqlCmd += "sSceneNo varchar(20),";
            sSqlCmd += "sUserID varchar(20),";
            sSqlCmd += "sSceneName varchar(20),";
            sSqlCmd += "sSceneType varchar(20),";
            sSqlCmd += "sSceneIcon text,";
            sSqlCmd += "sDeviceWrap text";
            sSqlCmd += ")";
            pdb.execSQL(sSqlCmd);

            sSqlCmd = "create index index_tScene_sUserID "
                    + "on tScene(sUserID)";
            pdb.execSQL(sSqlCmd);

            // Serves the user plus scene-number lookups in TableScene's Query, IsExist, Update and
            // Delete.
            sSqlCmd = "create index index_tScene_sUserID_sSceneNo "
                    + "on tScene(sUserID,sSceneNo)";
            pdb.execSQL(sSqlCmd);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the shared static helper, whichever instance this is called on. The field stays set,
     * so the next getReadableDatabase or getWritableDatabase call opens the file again.
     */
    public void CloseDB()
    {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}

/*
 * Stores and reads user rows in the tUser table of the SQLite database reached through
 * DBHelper.getDB(). Reads open the readable database and writes open the writable one on each
 * call, and nothing is cached between calls. Rows are keyed by sUserID for lookup, update and
 * delete, while Query finds a row by sEmail. Save combines IsExist with Update or Insert, and the
 * list form of Insert batches rows in one transaction. Read failures and single-row write failures
 * are printed and turned into null, empty, false or -1 results instead of being thrown.
 */
package com.cymetro.wifiswitch.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.wifiswitch.entity.UserInfo;

import java.util.ArrayList;

public class TableUser {
	private static TableUser instance;
	/**
	 * Synchronized so two threads calling it before the first instance exists still end up sharing
	 * one object.
	 */
	public static synchronized TableUser getInstance() {
		if (instance == null)
			instance = new TableUser();
		return instance;
	}

	/**
	 * 删除用户表数据
	 * @param userID
	 */
	public void Delete(String userID)
	{
	    // Removes every row whose sUserID equals userID; the value is bound as an argument rather
	    // than spliced into the SQL text.
	    DBHelper.getDB().getWritableDatabase().delete("tUser", "sUserID=?", new String[]{userID});
	}
	
	/**
	 * 清空用户表数据
	 */
	public void ClearTable()
	{
	    // Deletes all rows but leaves the table and its schema in place.
	    String sSqlCmd = "delete from tUser";
	    DBHelper.getDB().getWritableDatabase().execSQL(sSqlCmd);
	}
	
    /**
     * Returns the first row whose sEmail equals Email, or null when no row matches or the query
     * throws. Columns are read by position in the projection string, so index 0 is sPassword and
     * index 5 is sUserIcon; changing that string means changing every index below.
     */
    public UserInfo Query(String Email)
    {
    	UserInfo user = null;
        try
        {
            // The limit "1" caps the result at one row, so if several rows share an email only one
            // of them is returned.
            Cursor cursor = DBHelper.getDB().getReadableDatabase().query(true, "tUser",
                    new String[]{"sPassword,sUserName,sAppId,sUserID,sAppkey,sUserIcon"},
        			"sEmail=?", new String[]{Email}, null, null, null, "1");
			if (cursor != null)
			{
				if (cursor.moveToNext())
				{
					user = new UserInfo();
					// The email comes from the argument because sEmail is not in this projection.
					user.setEmail(Email);
					// NULL columns are skipped, so this method leaves the matching UserInfo field
					// unset.
					if(!cursor.isNull(0))
						user.setPwd(cursor.getString(0));
					
					if(!cursor.isNull(1))
						user.setNickName(cursor.getString(1));
					
					if(!cursor.isNull(2))
						user.setAppId(cursor.getString(2));
					
					if(!cursor.isNull(3))
						user.setUserId(cursor.getString(3));
					
					if(!cursor.isNull(4))
						user.setAppKey(cursor.getString(4));
					
					if(!cursor.isNull(5))
						user.setIcon(cursor.getString(5));	
				}
				cursor.close();
			}
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return user;
    }
    
	/**
	 * Returns every row as a UserInfo, ordered by sUserID. The list is empty when there are no
	 * rows, and it holds only the rows read so far if the read throws. Indices follow this
	 * projection, whose order differs from Query's: here 0 is sUserID and 4 is sEmail.
	 */
	public ArrayList<UserInfo> QueryAll()
	{
		ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
	    try
	    {
	        Cursor cursor = DBHelper.getDB().getReadableDatabase().query(
	        		true,"tUser",new String[]{"sUserID,sPassword,sUserName,sAppId,sEmail,sAppkey,sUserIcon"},
					null, null, null, null,"sUserID",null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					UserInfo user = new UserInfo();
					if(!cursor.isNull(0))
						user.setUserId(cursor.getString(0));
					
					if(!cursor.isNull(1))
						user.setPwd(cursor.getString(1));
					
					if(!cursor.isNull(2))
						user.setNickName(cursor.getString(2));
					
					if(!cursor.isNull(3))
						user.setAppId(cursor.getString(3));
					
					if(!cursor.isNull(4))
						user.setEmail(cursor.getString(4));
					
					if(!cursor.isNull(5))
						user.setAppKey(cursor.getString(5));
					
					if(!cursor.isNull(6))
						user.setIcon(cursor.getString(6));	
					
					userList.add(user);
				}
				cursor.close();
			}
	    } catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return userList;
	}
	
	/**
	 * True when at least one row has this sUserID; false when none does or the query throws.
	 */
	public boolean IsExist(String userID)
	{
	    boolean bResult = false;
	    try
	    {
	        Cursor cursor = DBHelper.getDB().getReadableDatabase().query(
	        		true,"tUser",new String[]{"sUserID"},
					"sUserID=?", new String[]{userID},null,null,null,null);
			if (cursor != null)
			{
				if (cursor.moveToNext())
				{
				    bResult = true;
				}
				cursor.close();
			}
	    } catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return bResult;
	}
	
	/**
	 * Writes only the fields of user that are non-null, so a null field keeps its stored value
	 * rather than clearing it, and sUserID itself is never changed here. Returns the number of
	 * rows updated: 0 when no row has sUserID, or -1 on an exception.
	 */
	public int Update(String sUserID, UserInfo user)
	{
	    int iResult = -1;
	    try
	    {
	        ContentValues values = new ContentValues();
	        if(user.getPwd() != null)
	        	values.put("sPassword", user.getPwd());
	        
	        if(user.getNickName() != null)
	        	values.put("sUserName", user.getNickName());
	        
	        if(user.getAppId() != null)
	        	values.put("sAppId", user.getAppId());
	        
	        if(user.getEmail() != null)
	        	values.put("sEmail", user.getEmail());
	        
	        if(user.getAppKey() != null)
	        	values.put("sAppkey", user.getAppKey());
	        
	        if(user.getIcon() != null)
	        	values.put("sUserIcon", user.getIcon());
	        
	        iResult = DBHelper.getDB().getWritableDatabase().update("tUser", values, "sUserID=?",
	                new String[] { sUserID });
	        values.clear();
	    } catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return iResult;
	}
	
	/**
	 * Builds a row from the non-null fields of user, so absent fields take the column defaults.
	 * Returns the new row ID from SQLiteDatabase.insert, which is -1 when the insert fails; -1 is
	 * also returned for an exception thrown here.
	 */
	public long Insert(UserInfo user)
	{
	    long iResult = -1;
	    try
	    {
	        ContentValues values = new ContentValues();
	        
	        if(user.getUserId() != null)
	        	values.put("sUserID", user.getUserId());
	        
	        if(user.getPwd() != null)
	        	values.put("sPassword", user.getPwd());
	        
	        if(user.getNickName() != null)
	        	values.put("sUserName", user.getNickName());
	        
	        if(user.getAppId() != null)
	        	values.put("sAppId", user.getAppId());
	        
	        if(user.getEmail() != null)
	        	values.put("sEmail", user.getEmail());
	        
	        if(user.getAppKey() != null)
	        	values.put("sAppkey", user.getAppKey());
	        
	        if(user.getIcon() != null)
	        	values.put("sUserIcon", user.getIcon());
	        
	        iResult = DBHelper.getDB().getWritableDatabase().insert("tUser", null, values);
	        values.clear();
	    } catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return iResult;
	}
	
	/**
	 * The transaction is marked successful only after every element has been processed. An
	 * exception in the loop, such as a null element, reaches endTransaction without that mark, and
	 * all of this call's rows are rolled back. A row that insert rejects returns -1 without
	 * throwing and does not stop the batch.
	 */
	public void Insert(ArrayList<UserInfo> userList)
	{
		DBHelper.getDB().getWritableDatabase().beginTransaction();
		try
		{
			for (UserInfo user : userList)
			{
				ContentValues values = new ContentValues();
		        
		        if(user.getUserId() != null)
		        	values.put("sUserID", user.getUserId());
		        
		        if(user.getPwd() != null)
		        	values.put("sPassword", user.getPwd());
		        
		        if(user.getNickName() != null)
		        	values.put("sUserName", user.getNickName());
		        
		        if(user.getAppId() != null)
		        	values.put("sAppId", user.getAppId());
		        
		        if(user.getEmail() != null)
		        	values.put("sEmail", user.getEmail());
		        
		        if(user.getAppKey() != null)
		        	values.put("sAppkey", user.getAppKey());
		        
		        if(user.getIcon() != null)
		        	values.put("sUserIcon", user.getIcon());
		        
		        DBHelper.getDB().getWritableDatabase().insert("tUser", null, values);
		        values.clear();
			}
			DBHelper.getDB().getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// endTransaction runs in finally so the transaction is closed either way, committing
			// or rolling back depending on whether setTransactionSuccessful was reached.
			DBHelper.getDB().getWritableDatabase().endTransaction();
		}
	}
	
	/**
	 * Existence is checked with sUserID, while the insert branch takes the key from
	 * user.getUserId(); the update branch writes user's non-null fields to the row named by
	 * sUserID.
	 */
	public void Save(String sUserID, UserInfo user)
	{
		if(IsExist(sUserID))
			Update(sUserID, user);
		else
			Insert(user);
	}
}

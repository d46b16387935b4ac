/*
 * A static key-value store over the SQLite file at dbPath, holding string pairs in a table named
 * keyvalue. getValue reads a key through fillValues, creates the table when the query throws,
 * inserts the default when no row is found, and deletes the extra rows after the first.
 * updateValue calls getValue first so that the row exists, then overwrites its value. The static
 * list recID is filled by fillValues and read by getValue, so setPath must run before any access.
 */
package com.ts.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class usageDB 
{
	
	public static String DATABASE_NAME = "score";
	static String CREATE_TABLE_FEEDS = "create table keyvalue (id integer primary key autoincrement, key text not null, value text not null);";

	public static String dbPath;
	static Context context;
	public static void setPath(String path)
	{
		dbPath = path;
	}
	/**
	 * Sets the name that DBHelper passes to SQLiteOpenHelper; getDatabase opens dbPath instead.
	 */
	public static void init(Context con, String filename)
	{
		context = con;
		DATABASE_NAME = filename;
	}

	/**
	 * onUpgrade keeps no data: it drops keyvalue and recreates it empty.
	 */
	public class DBHelper extends SQLiteOpenHelper 
	{

		public static final String DATABASE_CREATE = "create table keyvalue (id integer primary key autoincrement, key text not null, value text not null);";

		private static final int DATABASE_VERSION = 1;

		public DBHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Create the table
			db.execSQL(DATABASE_CREATE);
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(DBHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS keyvalue");
			onCreate(db);
		}
	}
	/**
	 * Holds the ids of the rows that the last fillValues call scanned; getValue keeps index 0 and
	 * deletes the rest.
	 */
	static List<String>recID = new ArrayList<String>();
	// Returns the value stored for key and collects the ids of the rows scanned before it
	static String fillValues(Cursor c, String key)
	{
		String value = "";
		String colname = "";
		String tempKey = "";
		String cell;
		// The id column comes before key and value, so each scanned row's id is added before its
		// key is checked, including the row that matches.
		c.moveToFirst();     
		int iCount = c.getColumnCount();
		recID.clear();
		while(c.getPosition() < c.getCount())
		{
			for(int i=0; i<iCount; i++)
			{    			      		
				colname = c.getColumnName(i);
				cell = c.getString(i);
				if(colname.equalsIgnoreCase("key"))
				{
					tempKey = cell;
				}
				if(colname.equalsIgnoreCase("value") && tempKey.equalsIgnoreCase(key))
				{
					value = cell;
					break;
				}
				if(colname.equalsIgnoreCase("id"))
					recID.add(cell); 
			}
			// An empty stored value counts as not found, so the scan goes on to the next row.
			if(value.compareToIgnoreCase("") != 0)
				break;
			c.moveToNext();
		}
		return value;
	}
	public static SQLiteDatabase getDatabase()
	{
		return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
	}
	public static String getValue(String key, String defValue) 
	{
		SQLiteDatabase db = null;
		Cursor c = null;
		String query = "";
		String value = "";
		try
		{
			query = "select * from keyvalue where key=?";
			db = getDatabase();
			try
			{		
				c=db.rawQuery(query, new String[] {String.valueOf(key)});
				if (c != null) 
				{
					value = fillValues(c, key);
				}
			}
			catch (SQLiteException  msg) 
			{
				// A failing query is taken to mean the table is missing; it is created and seeded
				// with defValue.
				db.execSQL(CREATE_TABLE_FEEDS); 
				value = addNewRecord(db, key, defValue);
			}
			// For example, with ids [3, 8] the row with id 8 is deleted, and the value of row 3 is
			// then reset to defValue.
			if(recID.size() > 1)
			{
				db.beginTransaction();
				for(int i=1; i<recID.size(); i++)
				{
					String rid = recID.get(i);
					if(!rid.equalsIgnoreCase(""))
					{
						query = "DELETE FROM keyvalue WHERE id=" + rid;
						db.execSQL(query);						
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				updateValue(key, defValue);
			}
			else if(recID.size() ==0)
			{
				// No row was scanned, so defValue is stored and read back.
				value = addNewRecord(db, key, defValue);
			}
			if(c != null)
				c.close();
		}
		catch(Exception ex)
		{

		}
		if(db!=null)
			db.close();
		// An empty result, whether missing or stored as empty, falls back to defValue.
		if(value.compareToIgnoreCase("") == 0)
			value = defValue;
		return value;
	} 
	static String addNewRecord(SQLiteDatabase db, String key, String defValue)
	{
		Cursor c;
		String query = "";
		String value = defValue;
		db.beginTransaction();
		query = "INSERT INTO keyvalue VALUES(null, ? , ?)";
		db.execSQL(query, new Object[] {String.valueOf(key), String.valueOf(defValue)}); 
		db.setTransactionSuccessful();
		db.endTransaction();
		query = "select * from keyvalue";
		// The whole table is read back, which also rebuilds recID for the caller.
		c=db.rawQuery(query, new String[] {}); 
		if (c != null) 
		{
			value = fillValues(c, key);
			c.close();
		}
		return value;
	}
	public static void updateValue(String key, String value)
	{
		SQLiteDatabase db = null;
		String query = "";

		// A key not stored yet is stored first, so that the update finds it.
		getValue(key, value);
		// If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls the
		// update back.
		try
		{
			db = getDatabase();
			db.beginTransaction();
			query = "UPDATE keyvalue SET value=? where key=?";
			db.execSQL(query, new Object[] {String.valueOf(value), String.valueOf(key)});
			db.setTransactionSuccessful();
		}
		catch(Exception el)
		{
		}
		if(db!=null)
		{
			db.endTransaction();
			db.close();	
		}

	}
}

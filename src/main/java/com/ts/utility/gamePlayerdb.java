/*
 * Keeps one player record (name, city, country, and a device id stored in the temp1 column) in a
 * SQLite player table. loadPlayerInfo opens the database at a given path, creates the table and a
 * first row if they are missing, and copies the first row into the public fields and nid.
 * updateScore later writes those fields back to the row with that id. updateScore reopens dbPath,
 * which loadPlayerInfo sets, so loadPlayerInfo must run first. DBHelper carries the same schema
 * for use through SQLiteOpenHelper under DATABASE_NAME, which init sets.
 */
package com.ts.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class gamePlayerdb {
	public String city = "";
	public String country="";
	public String name="";
	public String devID="";
	public String dbPath;
	public static String DATABASE_NAME = "score";
	static Context context=null;
	
	/**
	 * The temp1 column holds devID; see fillValues.
	 */
	public String CREATE_TABLE_FEEDS = "create table player (id integer primary key autoincrement, " + "name text not null, " +"city text not null, " +"country text not null, "+"temp1 text not null);";
	
	/**
	 * Row id of the loaded record, used in the WHERE clause of updateScore; -1 during loading
	 * means no row was read yet.
	 */
	int nid;
	
	public class DBHelper extends SQLiteOpenHelper 
	{
		public String DATABASE_CREATE= "create table player (id integer primary key autoincrement, " + "name text not null, " +"city text not null, " +"country text not null, "+"temp1 text not null);";  
		private static final int DATABASE_VERSION = 1;
		public DBHelper(Context context) 
		{ 
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}


		@Override 
		public void onCreate(SQLiteDatabase db) 
		{ 
			db.execSQL(DATABASE_CREATE); 
		}


		@Override 
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{ 
			Log.w(DBHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data"); 
			// Upgrading drops the table and rebuilds it empty, so every stored player is lost.
			db.execSQL("DROP TABLE IF EXISTS player"); 
			onCreate(db); 
		}
	}
	
	public String getKeyValue()
	{
		return devID;
	}
	
	static public void init(Context acontext,String adbname)
	{
		context = acontext;
		DATABASE_NAME = adbname;
	}
	
	/**
	 * Copies only the first row into the fields, matching columns by name without regard to case.
	 */
	void fillValues(Cursor c)
	{
		c.moveToFirst();
	    String columnName= "";
	    String columnValue= "";
	    int columnCount = c.getColumnCount();
	    if (c.getPosition() < c.getCount()) 
	    {
	      for (int i = 0; i < columnCount; i++) 
	      {
	        columnName = c.getColumnName(i);
	        columnValue = c.getString(i);
	        if(columnName.equalsIgnoreCase("name"))
	        	name = columnValue;
	        else if(columnName.equalsIgnoreCase("city"))
	        	city = columnValue;
	        else if(columnName.equalsIgnoreCase("country"))
	        	country = columnValue;
	        else if(columnName.equalsIgnoreCase("temp1"))
	        	devID = columnValue;
	        else if(columnName.equalsIgnoreCase("id"))
	        	nid=Integer.parseInt(columnValue);
	      }
	    }
	}
	
	public void loadPlayerInfo(String stPath)
	{
		dbPath = stPath;
		SQLiteDatabase db=null;
		try
		{
				db  = SQLiteDatabase.openDatabase(stPath, null,SQLiteDatabase.CREATE_IF_NECESSARY);
				Cursor c;
				try{
					// rawQuery throws SQLiteException when the table does not exist; the catch
					// creates the table and inserts a row from the current field values.
					c = db.rawQuery("select * from player", new String[]{});
				}
				catch(SQLiteException se)
				{
					db.execSQL(CREATE_TABLE_FEEDS);
					addNewRecord(db);
					c = db.rawQuery("select * from player", new String[]{});
				}
				nid = -1;
				fillValues(c);
				
			    // nid still -1 means fillValues found no id, so a row is added and read back.
			    if(nid==-1)
			    {
			    	addNewRecord(db);
			    	nid=0;

					c.close();
					c = db.rawQuery("select * from player", new String[]{});
					fillValues(c);			    	
			    }
		        c.close();
		}
		catch(Exception e)
		{}
		
		if(db!=null)
			db.close();
	}
	
	void addNewRecord(SQLiteDatabase db)
	{
        db.beginTransaction();   
	    // A null id lets autoincrement assign one. String.valueOf turns a null field into the text
	    // "null", so the NOT NULL columns accept it.
	    db.execSQL("INSERT INTO player VALUES(null, ? , ? , ? , ?)", new Object[]{String.valueOf(name), String.valueOf(city), String.valueOf(country), String.valueOf(devID)});
	    db.setTransactionSuccessful();
	    db.endTransaction();
	    
		Cursor c;
		c = db.rawQuery("select * from player", new String[]{});
		if(c != null)
		{
			fillValues(c);
			c.close();
		}	
	}

	public void updateScore()
	{
		SQLiteDatabase db=null;
		
		try
		{
				db  = SQLiteDatabase.openDatabase(dbPath, null,SQLiteDatabase.CREATE_IF_NECESSARY);
		        db.beginTransaction();
		        // nid is a plain int, so concatenating it yields a numeric id; the other values
		        // are bound as parameters.
		        db.execSQL("UPDATE player SET name=?, city=?, country=?, temp1=? where id="+nid, new Object[]{String.valueOf(name), String.valueOf(city), String.valueOf(country), String.valueOf(devID)});
		        db.setTransactionSuccessful();

		}
		catch(Exception e)
		{}
		
		// ended here too when the update throws, which rolls it back
		if(db!=null)
		{
			// Ends the transaction, which commits only if setTransactionSuccessful was reached.
			db.endTransaction();
			db.close();
		}
	}
}

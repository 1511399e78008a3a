/*
 * Opens the local SQLite database through SQLiteOpenHelper. On first creation it builds two
 * tables: collectMedia for collected songs and createMedia for songs a user created. Both are
 * keyed by an autoincrement id and tagged with userId. getInseance keeps one helper per process,
 * built from the first context passed in.
 */
package com.soldaTo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private final static String dbName="musicMedia.db";
	/**
	 * onCreate runs only when the database file is first made, so changes to the table definitions
	 * reach existing installs only through a version bump and onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DBHelper dbHelper=null;
	
	
	public DBHelper(Context context) {
		super(context, dbName, null, DATABASE_VERSION);
	}


	public static DBHelper getInseance(Context context){
		// Once the helper exists, later calls ignore their context argument.
		if (dbHelper==null) {
			dbHelper=new DBHelper(context);
		}
		return dbHelper;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append("create table collectMedia (id integer primary key autoincrement,")
		.append("title text,")
		.append("singer text,")
		.append("url text,")
		.append("playCount text,")
		.append("userId text,")
		.append("time text,")
		.append("collectTime timestamp,")
		.append("obligate1 text,")
		.append("obligate2 text,")
		.append("obligate3 text )");
		db.execSQL(mBuffer.toString());
		
		
		
		StringBuffer mBuffer1 = new StringBuffer();
		mBuffer1.append("create table createMedia (id integer primary key autoincrement,")
		.append("musicId text,")
		.append("title text,")
		.append("singer text,")
		.append("url text,")
		.append("userId text,")
		.append("time text,")
		.append("createTime timestamp,")
		.append("obligate1 text,")
		.append("obligate2 text,")
		.append("obligate3 text )");
		db.execSQL(mBuffer1.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

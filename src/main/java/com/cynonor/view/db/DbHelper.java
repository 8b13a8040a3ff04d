/*
 * Creates two tables, area and type, in a local SQLite file and hands out a writable handle to it.
 * onUpgrade drops both tables and reruns onCreate, and getSQLiteDatabase caches the handle under a
 * class-wide lock.
 */
package com.cynonor.view.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase db;
	private  static final String DB_NAME = "zj_db";
	private  static  final int version = 1;
	private String[] tables = {"create table area(CityId,CityName,ParentId,Pinyin)","create table type(ChildCount,ImgUrl,parTypeID,TypeID,TypeName)"};
	public DbHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String s : tables){
			db.execSQL(s);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion)
		{
			db.execSQL("drop table area");
			db.execSQL("drop table type");
			onCreate(db);
		}
	}
	
	public SQLiteDatabase getSQLiteDatabase()
	{
		synchronized (DbHelper.class) {
			// The cached handle is reused only while it is open and locked by the calling thread.
			// Otherwise a writable handle is fetched again and replaces the cache.
			if (db != null && db.isOpen() && db.isDbLockedByCurrentThread()){
				return db;
			} else 
			{
				db = getWritableDatabase();
				return db;
			}
		}
	}
}

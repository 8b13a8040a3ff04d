/*
 * Shares one database handle across callers and closes it only when the last user releases it, so
 * every openDatabase needs one matching closeDatabase.
 */
package com.cynonor.view.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.cynonor.view.AppContext;

import java.util.concurrent.atomic.AtomicInteger;

public class DbManager
{
	private static DbManager instance;
	private static DbHelper dbHelper;
	private AtomicInteger dbOpenCount = new AtomicInteger();
	private SQLiteDatabase sqLiteDatabase;
	private DbManager()
	{
		dbHelper = new DbHelper(AppContext.appContext);
	}
	
	public static  synchronized DbManager getInstance()
	{
		if (instance == null)
		{
			synchronized (DbManager.class)
			{
				if (instance == null)
				{
					instance = new DbManager();
				}
				
			}
		}
		return instance;
	}
	
	public synchronized SQLiteDatabase openDatabase()
	{
		// Only the call that raises the count to 1 fetches the handle and turns on write-ahead
		// logging on API 11 and up; later calls return that same handle.
		if (dbOpenCount.incrementAndGet() == 1)
		{
			sqLiteDatabase = dbHelper.getWritableDatabase();
			if (Build.VERSION.SDK_INT >= 11)
			{
				sqLiteDatabase.enableWriteAheadLogging();
			}
		}
		return sqLiteDatabase;
	}
	
	public synchronized void closeDatabase()
	{
		// When the count falls to zero, the handle is closed and cleared, so the next openDatabase
		// fetches a fresh one.
		if (dbOpenCount.decrementAndGet() == 0)
		{
			sqLiteDatabase.close();
			sqLiteDatabase = null;
		}
	}
}

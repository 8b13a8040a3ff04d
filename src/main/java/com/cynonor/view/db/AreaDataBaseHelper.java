/*
 * Opens a prebuilt SQLite file of province, city and district rows, copied from the app assets
 * into the app's data directory, and queries or refills its area table. The constructor copies the
 * file when it is missing or when the number in its version table is below the version field. Each
 * static finder and readDataVersion builds a fresh helper, queries its sdatabase and closes it.
 * save does the same on the ExecutorPools thread pool and reports progress values of at most 100
 * through an optional ProgressSpeedListener on the main thread.
 */
package com.cynonor.view.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.cynonor.view.AppContext;
import com.cynonor.view.bean.Area;
import com.cynonor.view.common.ExecutorPools;
import com.cynonor.view.common.PingYinUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区的dao
 */
public class AreaDataBaseHelper {

	private final String TAG = "AreaDataBaseHelper";
	/**
	 * Kept for the asset access in copyToData and for the new helper that save creates.
	 */
	private Context context;
	private SQLiteDatabase sdatabase;
	private String dbpath;
	private String dbname = "ssq_db";
	/**
	 * Expected schema version; a file whose version table holds a smaller number is replaced by
	 * the asset copy.
	 */
	private int version = 2;
	private AppContext appContext;

	public AreaDataBaseHelper(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
		String packageName = appContext.getPackageName();
		dbpath = Environment.getDataDirectory().getAbsolutePath();
		Log.e(TAG, "data path:" + dbpath);
		// With data directory /data and package name p, this gives /data/data/p/ssq_db.
		dbpath = dbpath + File.separator + "data" + File.separator
				+ packageName + File.separator + dbname;
		File dbfile = new File(dbpath);
		if (dbfile.exists()) {
			sdatabase = SQLiteDatabase.openDatabase(dbpath, null,
					SQLiteDatabase.OPEN_READWRITE);
			int dataversion = readVersion();
			// 本地数据库版本较旧时从assets重新复制
			if (version > dataversion) {
				// Closed before copying so the file is overwritten with no open handle, then
				// reopened on the new copy.
				sdatabase.close();
				copyToData();
				sdatabase = SQLiteDatabase.openDatabase(dbpath, null,
						SQLiteDatabase.OPEN_READWRITE);
			}
		} else {
			copyToData();
			// If the copy failed and the file was removed, sdatabase stays null.
			if (dbfile.exists()) {
				sdatabase = SQLiteDatabase.openDatabase(dbpath, null,
						SQLiteDatabase.OPEN_READWRITE);
			}
		}
	}

	private ProgressSpeedListener listener;

	/**
	 * Subclasses implement setProgressSpeed. sendMsg passes the number through an AsyncTask whose
	 * doInBackground returns it unchanged, so setProgressSpeed runs in onPostExecute on the main
	 * thread.
	 */
	public static abstract class ProgressSpeedListener {

		public abstract void setProgressSpeed(int speed);

		public void sendMsg(int num) {
			new AsyncTask<Integer, Object, Integer>() {

				@Override
				protected void onPostExecute(Integer result) {
					setProgressSpeed(result);
				}

				@Override
				protected Integer doInBackground(Integer... params) {
					return params[0];
				}
			}.execute(num);
		}

	}

	public void setListener(ProgressSpeedListener listener) {
		this.listener = listener;
	}

	/**
	 * 保存信息到本地，后台线程执行
	 */
	public synchronized void save(final List<Area> areas) {
		// The lock covers only submitting the job, not the write itself, which uses a new helper
		// and its own connection.
		ExecutorPools.getInstall().execute(new Runnable() {

			@Override
			public void run() {
				// A new helper is opened; the table is cleared in the same transaction as the inserts.
				AreaDataBaseHelper sqLiteDatabase = new AreaDataBaseHelper(
						context);
				sqLiteDatabase.sdatabase.beginTransaction();
				try {
					// 保存前需要清空表
					sqLiteDatabase.sdatabase.delete("area", null, null);
					if (areas != null) {
						// Progress goes up at most 100 times, and complete, the row step, is at
						// least 1. With 3,500 areas complete is 35, so progress rises at rows 0,
						// 35, ..., 3465 and reaches 100. With 50 areas complete is 1 and progress
						// stops at 50.
						int count = 100;
						int complete = Math.max(1, areas.size() / count);
						int progress = 0;
						for (int i = 0; i < areas.size(); i++) {
							String pinyin = PingYinUtil.getPingYin(areas.get(i)
									.getCityName());
							sqLiteDatabase.sdatabase
									.execSQL("insert into area(CityId,CityName,ParentId,Pinyin)values(?,?,?,?)",
											new Object[] {
													areas.get(i).getCityId(),
													areas.get(i).getCityName(),
													areas.get(i).getParentId(),
													pinyin });
							if (i % complete == 0 && progress < count) {
								progress++;
								// The listener is read from the outer helper, not from the new one
								// built for this job.
								if (listener != null) {
									listener.sendMsg(progress);
								}
							}
						}
					}
					sqLiteDatabase.sdatabase.setTransactionSuccessful();
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					sqLiteDatabase.sdatabase.endTransaction();
					// Closes the new helper's connection after either the commit or the rollback.
					sqLiteDatabase.sdatabase.close();
				}
			}
		});
	}

	/**
	 * Reads the schema version from the first row of the version table, or 0 when it has no rows.
	 */
	private int readVersion() {
		Cursor cursor = sdatabase.rawQuery("select version from version", null);
		int version = 0;
		if (cursor.moveToFirst()) {
			version = cursor.getInt(0);
		}
		cursor.close();
		return version;
	}

	/**
	 * Reads the data version from the area_version table, not the version table the constructor
	 * checks, and returns 0 when it is empty. The helper built from AppContext.getAppContext() may
	 * copy the asset file first.
	 */
	public static int readDataVersion() {
		AreaDataBaseHelper dataBaseHelper = new AreaDataBaseHelper(
				AppContext.getAppContext());
		Cursor cursor = dataBaseHelper.sdatabase.rawQuery(
				"select version from area_version", null);
		int version = 0;
		if (cursor.moveToFirst()) {
			version = cursor.getInt(0);
		}
		cursor.close();
		dataBaseHelper.close();
		return version;
	}

	private void copyToData() {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(dbname);
			out = new FileOutputStream(dbpath);
			// Copies in chunks of up to 512,000 bytes until read returns -1 at the end of the
			// asset.
			byte[] b = new byte[512000];
			int length = 0;
			while ((length = in.read(b)) != -1) {
				out.write(b, 0, length);
			}
			Log.e(TAG, "数据库复制成功");
		} catch (IOException e) {
			// An IOException is logged and the partly written file is removed.
			Log.e(TAG, "数据库复制失败", e);
			// When the asset itself could not be opened, out is still null and an existing file is
			// left alone.
			if (out != null)
				new File(dbpath).delete();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取所有城市
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Area> findAllAreas(Context context) {
		AreaDataBaseHelper sqLiteDatabase = new AreaDataBaseHelper(context);
		// Same second-level query as in AreaDao, but ids are read with getString.
		Cursor cursor = sqLiteDatabase.sdatabase
				.rawQuery(
						"select CityId,CityName,ParentId,Pinyin from area where ParentId in(select CityId from area where ParentId=?)",
						new String[] { "-1" });
		ArrayList<Area> arrayList = new ArrayList<Area>();
		while (cursor.moveToNext()) {
			Area area = new Area();
			area.setCityId("" + cursor.getString(0));
			area.setCityName(cursor.getString(1));
			area.setParentId("" + cursor.getString(2));
			area.setPinyin("" + cursor.getString(3));
			arrayList.add(area);
		}
		cursor.close();
		sqLiteDatabase.close();
		return arrayList;
	}

	/**
	 * 按名称或拼音查找城市
	 * 
	 * @param context
	 * @param keyword
	 *            城市名称或拼音
	 * @return
	 */
	public static ArrayList<Area> findAreasBy(Context context, String keyword) {
		AreaDataBaseHelper sqLiteDatabase = new AreaDataBaseHelper(context);
		// Matches only second-level rows whose name or pinyin contains the keyword; ParentId is
		// compared with the text -1.
		Cursor cursor = sqLiteDatabase.sdatabase
				.rawQuery(
						"select CityId,CityName,ParentId,Pinyin from area where ParentId in(select CityId from area where ParentId='-1') and (CityName like ? or Pinyin like ?)",
						new String[] { "%" + keyword + "%",
								"%" + keyword + "%" });
		ArrayList<Area> arrayList = new ArrayList<Area>();
		while (cursor.moveToNext()) {
			Area area = new Area();
			area.setCityId("" + cursor.getString(0));
			area.setCityName(cursor.getString(1));
			area.setParentId("" + cursor.getString(2));
			area.setPinyin("" + cursor.getString(3));
			arrayList.add(area);
		}
		cursor.close();
		sqLiteDatabase.close();
		return arrayList;
	}

	/**
	 * 根据省份ID，获取分类的城市
	 * 
	 * @param context
	 * @param ParentId
	 * @return
	 */
	public static List<Area> findAreas(Context context, Integer ParentId) {
		AreaDataBaseHelper sqLiteDatabase = new AreaDataBaseHelper(context);
		// Returns the direct children of ParentId, without Pinyin.
		Cursor cursor = sqLiteDatabase.sdatabase.rawQuery(
				"select CityId,CityName,ParentId from area where ParentId=?",
				new String[] { ParentId + "" });
		List<Area> list = new ArrayList<Area>();
		while (cursor.moveToNext()) {
			Area area = new Area();
			area.setCityId("" + cursor.getString(0));
			area.setCityName(cursor.getString(1));
			area.setParentId("" + cursor.getString(2));
			list.add(area);
		}
		cursor.close();
		sqLiteDatabase.close();
		return list;
	}

	public void close() {
		// Does nothing when the constructor opened no database.
		if (sdatabase != null) {
			sdatabase.close();
		}
	}

}

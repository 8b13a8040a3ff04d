/*
 * Reads and writes the area table of province, city and district rows through the shared DbManager
 * connection. Every method opens it with DbManager.getInstance().openDatabase() and calls
 * closeDatabase() when done. save replaces the whole table on a background thread from
 * ExecutorPools, guarded by the static saveAction flag. The find methods run on the caller's
 * thread and map each row into an Area, turning integer ids into strings.
 */
package com.cynonor.view.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cynonor.view.bean.Area;
import com.cynonor.view.common.ExecutorPools;
import com.cynonor.view.common.PingYinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区信息Dao
 */
public class AreaDao {

	public static final int SAVING = 0;
	public static final int SAVED = 1;

	/**
	 * Static, so the flag is shared by every AreaDao: SAVING while a save job is queued or
	 * running, SAVED otherwise.
	 */
	public static int saveAction = SAVED;

	public AreaDao(Context context) {
	}

	/**
	 * 保存信息.
	 * 
	 * @param areas
	 *            省市区信息
	 */
	public synchronized void save(final List<Area> areas) {
		// A call that arrives while another save is pending is dropped rather than queued, so its
		// list is never written.
		if (saveAction != SAVING) {
			saveAction = SAVING;
			ExecutorPools.getInstall().execute(new Runnable() {

				@Override
				public void run() {

					// The delete runs in the same transaction as the inserts, so if the inserts
					// roll back the old rows are kept.
					SQLiteDatabase sqLiteDatabase = DbManager.getInstance()
							.openDatabase();
					sqLiteDatabase.beginTransaction();
					try {
						sqLiteDatabase.execSQL("delete from area");
						if (areas != null) {

							for (Area area : areas) {
								// The pinyin of each city name is computed here and stored, so
								// findAreasBy can also match on it.
								String pinyin = PingYinUtil.getPingYin(area
										.getCityName());
								sqLiteDatabase
										.execSQL("insert into area(CityId,CityName,ParentId,Pinyin)values(?,?,?,?)",
												new Object[] {
														area.getCityId(),
														area.getCityName(),
														area.getParentId(),
														pinyin });
							}
						}
						// The transaction is marked successful only when no SQLiteException
						// occurred; otherwise endTransaction rolls everything back.
						sqLiteDatabase.setTransactionSuccessful();
					} catch (SQLiteException e) {
						e.printStackTrace();
					} finally {
						sqLiteDatabase.endTransaction();
						DbManager.getInstance().closeDatabase();
						// Reset in finally, so a failed save does not block later saves.
						saveAction = SAVED;
					}
				}
			});
		}
	}

	/**
	 * 查找所有城市。
	 * 
	 * @return
	 */
	public ArrayList<Area> findAllAreas() {
		SQLiteDatabase sqLiteDatabase = DbManager.getInstance()
				.openDatabase();
		// Returns second-level rows, those whose ParentId is the CityId of a row with ParentId -1.
		Cursor cursor = sqLiteDatabase
				.rawQuery(
						"select CityId,CityName,ParentId,Pinyin from area where ParentId in(select CityId from area where ParentId=?)",
						new String[] { "-1" });
		ArrayList<Area> arrayList = new ArrayList<Area>();
		while (cursor.moveToNext()) {
			Area area = new Area();
			// Ids are read as integers and turned into Strings by prefixing an empty string; a
			// null Pinyin becomes the text null.
			area.setCityId("" + cursor.getInt(0));
			area.setCityName(cursor.getString(1));
			area.setParentId("" + cursor.getInt(2));
			area.setPinyin("" + cursor.getString(3));
			arrayList.add(area);
		}
		cursor.close();
		DbManager.getInstance().closeDatabase();

		return arrayList;
	}

	/**
	 * 按名称或拼音查找城市。
	 * 
	 * @param keyword
	 *            关键字
	 * @return list
	 */
	public ArrayList<Area> findAreasBy(String keyword) {
		SQLiteDatabase sqLiteDatabase = DbManager.getInstance()
				.openDatabase();
		// The keyword is wrapped in % on both sides, so any substring of the name or pinyin
		// matches. A % or _ inside the keyword acts as a LIKE wildcard.
		Cursor cursor = sqLiteDatabase
				.rawQuery(
						"select CityId,CityName,ParentId,Pinyin from area where CityName like ? or Pinyin like ?",
						new String[] { "%" + keyword + "%",
								"%" + keyword + "%" });
		ArrayList<Area> arrayList = new ArrayList<Area>();
		while (cursor.moveToNext()) {
			Area area = new Area();
			area.setCityId("" + cursor.getInt(0));
			area.setCityName(cursor.getString(1));
			area.setParentId("" + cursor.getInt(2));
			area.setPinyin("" + cursor.getString(3));
			arrayList.add(area);
		}
		cursor.close();
		DbManager.getInstance().closeDatabase();
		return arrayList;
	}

	/**
	 * Recomputes the pinyin for each given area, writes it back into the Area object and updates
	 * the matching row by CityId, all in one transaction. A null list commits nothing.
	 */
	public synchronized void savePinyin(List<Area> areas) {
		SQLiteDatabase sqLiteDatabase = DbManager.getInstance()
				.openDatabase();
		sqLiteDatabase.beginTransaction();
		try {
			if (areas != null) {
				for (int i = 0; i < areas.size(); i++) {
					String pinyin = PingYinUtil.getPingYin(areas.get(i)
							.getCityName());
					areas.get(i).setPinyin(pinyin);
					ContentValues cv = new ContentValues();
					cv.put("Pinyin", areas.get(i).getPinyin());
					sqLiteDatabase.update("area", cv, "CityId=?",
							new String[] { areas.get(i).getCityId() });
				}
				sqLiteDatabase.setTransactionSuccessful();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
			DbManager.getInstance().closeDatabase();
		}

	}

	/**
	 * 查找该省份下的城市信息。
	 * 
	 * @param ParentId
	 *            省份Id
	 * @return 城市list
	 */
	public List<Area> findAreas(Integer ParentId) {
		SQLiteDatabase sqLiteDatabase = DbManager.getInstance()
				.openDatabase();
		// Returns the direct children of ParentId; Pinyin is not selected, so those Areas keep it
		// unset.
		Cursor cursor = sqLiteDatabase.rawQuery(
				"select CityId,CityName,ParentId from area where ParentId=?",
				new String[] { ParentId + "" });
		List<Area> list = new ArrayList<Area>();
		while (cursor.moveToNext()) {
			Area area = new Area();
			area.setCityId("" + cursor.getInt(0));
			area.setCityName(cursor.getString(1));
			area.setParentId("" + cursor.getInt(2));
			list.add(area);

		}
		cursor.close();
		DbManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * 查找该Id的信息。
	 * 
	 * @param cityId
	 *            城市Id
	 * @return 省份，城市，区
	 */
	public Area findById(Integer cityId) {
		SQLiteDatabase sqLiteDatabase = DbManager.getInstance()
				.openDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(
				"select CityId,CityName,ParentId from area where CityId=?",
				new String[] { cityId + "" });
		cursor.moveToFirst();
		Area area = null;
		// The loop breaks after the first row, so it acts as an if; with no match, area stays null
		// and null is returned.
		while (!cursor.isAfterLast()) {
			area = new Area();
			area.setCityId("" + cursor.getInt(0));
			area.setCityName(cursor.getString(1));
			area.setParentId("" + cursor.getInt(2));
			break;
		}
		cursor.close();

		DbManager.getInstance().closeDatabase();
		return area;
	}

}

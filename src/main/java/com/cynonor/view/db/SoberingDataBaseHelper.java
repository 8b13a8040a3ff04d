/*
 * Looks up a sobering time by variety, country, type and year in a prebuilt SQLite file shipped in
 * the app's assets, and fills choice lists from four name tables. The constructor copies the file
 * into the app's private data directory on first run and opens it read-write. Every query method
 * then uses that one handle until close is called. If the copy fails, no handle is opened, so the
 * queries depend on the file existing.
 */
package com.cynonor.view.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.cynonor.view.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoberingDataBaseHelper {
    private final String TAG="SoberingDataBaseHelper";
    /**
     * Stays null when the file neither exists nor can be copied from assets.
     */
    private SQLiteDatabase sdatabase;
    private String dbname = "sobering.db";
    private String dbpath;
    private Context context;
    private AppContext appContext;

    public SoberingDataBaseHelper(Context context) {
        this.context = context;
        appContext= (AppContext)context.getApplicationContext();
        String dir = appContext.getPackageName();
        // For example, with a data directory of /data and package p, dbpath ends up as
        // /data/data/p/sobering.db.
        dbpath = Environment.getDataDirectory().getAbsolutePath();
        Log.e(TAG, "data path:" + dbpath);
        dbpath += File.separator + "data" + File.separator + dir
                   + File.separator + dbname;
        File f = new File(dbpath);
        // An existing file is opened as it is and is never refreshed from assets, since no version
        // is checked here.
        if (f.exists()) {
            sdatabase = SQLiteDatabase.openDatabase(dbpath, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } else {
            copyToData();

            // Checking again after the copy skips opening when the asset could not be read or the
            // partial file was deleted.
            if (f.exists()) {
                sdatabase = SQLiteDatabase.openDatabase(dbpath, null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
        }

    }



    // 从assets目录中复制数据库文件到 /data/data/包名/ 中
    private void copyToData() {

        InputStream is = null;
        OutputStream os = null;

            try {
                is = context.getAssets().open(dbname);
                os = new FileOutputStream(dbpath);
                // Copies in chunks of 500 KiB, writing only the bytes that each read returned.
                byte[] buffer = new byte[500 * 1024];
                int length;

                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                Log.e(TAG,"数据库复制成功");
            } catch(IOException e) {
                Log.e(TAG,"数据库复制失败",e);
                // The target is deleted only if the output stream was created. A missing asset
                // therefore leaves nothing to remove, while a failed write removes the partial
                // copy.
                if (os != null)
                    new File(dbpath).delete();
            } finally{
                try {
                    if (os != null)
                        os.close();
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


    }

    /**
     * Returns the first row matching all four filters, or null when none match. The variety is
     * matched as a substring, so "Merlot" becomes the pattern %Merlot%, while country, type and
     * year must match exactly; all four are bound as parameters.
     */
    public Map<String,String> readSob(String varieties,String country,String type,String year) {
        Cursor cursor = sdatabase.rawQuery("select varieties,country,type,year,sobtime from sob where varieties like ? and country=? and type=? and year=?",
                new String[]{"%"+varieties+"%", String.valueOf(country), String.valueOf(type), String.valueOf(year)});
        Map<String, String> sob=null;
        if(cursor.moveToFirst()){
            sob = new HashMap<String, String>();
            sob.put("varieties",cursor.getString(0));
            sob.put("country",cursor.getString(1));
            sob.put("type",cursor.getString(2));
            sob.put("year",cursor.getString(3));
            sob.put("sobtime",cursor.getString(4));
        }
        cursor.close();
        return sob;
    }

    /**
     * Returns every name in the varieties table in cursor order; an empty table gives an empty
     * list, never null.
     */
    public List<String> getVarieties(){
        List<String> varietieslist = new ArrayList<String>();
        Cursor cursor = sdatabase.rawQuery("select name from varieties",null);
        while (cursor.moveToNext()) {

          String varieties = cursor.getString(0);
          varietieslist.add(varieties);
        }
        cursor.close();
        return varietieslist;
    }

    /**
     * Same pattern as getVarieties, reading the country table.
     */
    public List<String> getCountry(){
        List<String> varietieslist = new ArrayList<String>();
        Cursor cursor = sdatabase.rawQuery("select name from country",null);
        while (cursor.moveToNext()) {

            String varieties = cursor.getString(0);
            varietieslist.add(varieties);
        }
        cursor.close();
        return varietieslist;
    }

    /**
     * Same pattern, reading the year table; the names come back as strings.
     */
    public List<String> getYear(){
        List<String> varietieslist = new ArrayList<String>();
        Cursor cursor = sdatabase.rawQuery("select name from year",null);
        while (cursor.moveToNext()) {

            String varieties = cursor.getString(0);
            varietieslist.add(varieties);
        }
        cursor.close();
        return varietieslist;
    }

    /**
     * Same pattern, reading the type table.
     */
    public List<String> getType(){
        List<String> varietieslist = new ArrayList<String>();
        Cursor cursor = sdatabase.rawQuery("select name from type",null);
        while (cursor.moveToNext()) {

            String varieties = cursor.getString(0);
            varietieslist.add(varieties);
        }
        cursor.close();
        return varietieslist;
    }

    /**
     * Calling close twice is harmless, because the isOpen check skips a handle that is already
     * closed.
     */
    public synchronized void close(){
        if(sdatabase!=null && sdatabase.isOpen()){
            sdatabase.close();
        }
    }
}

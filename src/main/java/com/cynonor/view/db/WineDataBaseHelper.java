/*
 * Reads wine identification data from a prebuilt SQLite file shipped in the app's assets, and
 * replaces the local copy when the bundled version is newer. The constructor opens or copies the
 * file, compares the number stored in its version table with the version field and recopies if
 * needed. The query methods then read wine entries, their identification methods and related web
 * links, keyed by wine id. Each instance should be paired with a call to close.
 */
package com.cynonor.view.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.cynonor.view.AppContext;
import com.cynonor.view.bean.IdentifyWine;
import com.cynonor.view.bean.IdentityType;
import com.cynonor.view.bean.IdentityWebFriend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WineDataBaseHelper {
    private final String TAG="WineDataBaseHelper";
    private SQLiteDatabase sdatabase;
    private String dbname = "wine.db";
    private String dbpath;
    private Context context;
    private AppContext appContext;

    /**
     * This is the version expected from the bundled asset; when the local file's version table
     * holds a smaller number, the file is overwritten. It must be raised whenever a new wine.db is
     * shipped, or installed copies keep the old data.
     */
    private int version=2;
    public WineDataBaseHelper(Context context) {
        this.context = context;
        appContext= (AppContext)context.getApplicationContext();
        String dir = appContext.getPackageName();
        dbpath = Environment.getDataDirectory().getAbsolutePath();
        Log.e(TAG, "data path:" + dbpath);
        dbpath += File.separator + "data" + File.separator + dir
                   + File.separator + dbname;
        File f = new File(dbpath);
        if (f.exists()) {
            sdatabase = SQLiteDatabase.openDatabase(dbpath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            //读取数据库的版本
            int versionno=readVersion();
            // For example, a stored version of 1 against a version of 2 closes the handle,
            // overwrites the file from assets and reopens it, while a stored 2 or higher keeps the
            // file.
            if(version>versionno){
                  sdatabase.close();
                  copyToData();
                  sdatabase = SQLiteDatabase.openDatabase(dbpath, null,
                          SQLiteDatabase.OPEN_READWRITE);
            }
        } else {
            copyToData();

            if (f.exists()) {
                sdatabase = SQLiteDatabase.openDatabase(dbpath, null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
        }

    }

    private int readVersion() {
        int version = 0;
        // Reads the first row of the version table. An empty table yields 0, which forces a recopy
        // whenever version is positive.
        Cursor cursor = sdatabase.rawQuery("select version from version", null);
        if (cursor.moveToFirst())
        {
            version = cursor.getInt(0);
       }
        cursor.close();
        return version;
    }


    // 从assets目录中复制数据库文件到 /data/data/包名/ 中
    private void copyToData() {

        InputStream is = null;
        OutputStream os = null;

            try {
                is = context.getAssets().open(dbname);
                // Opening the output stream truncates any existing file, which is how an outdated
                // copy gets replaced.
                os = new FileOutputStream(dbpath);
                byte[] buffer = new byte[500 * 1024];
                int length;

                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                Log.e(TAG,"数据库复制成功");
            } catch(IOException e) {
                Log.e(TAG,"数据库复制失败",e);
                // The target is deleted only if the output stream was created. A missing asset
                // therefore leaves an existing file in place, while a failed write removes the
                // partial copy.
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


     public List<IdentifyWine> queryIdentifyWine()
     {
         Cursor cursor = sdatabase.rawQuery("select id,name,icon from wine_identify", null);
         List<IdentifyWine> list = new ArrayList<IdentifyWine>();
         while(cursor.moveToNext()) {
             IdentifyWine identifyWine = new IdentifyWine();
             identifyWine.setId(cursor.getInt(0));
             identifyWine.setTitle(cursor.getString(1));
             // The icon column holds a drawable resource name that is resolved to an id at
             // runtime; a name with no matching drawable gives 0.
             int icon= context.getResources().getIdentifier(cursor.getString(2), "drawable", context.getPackageName());
             identifyWine.setIcon(icon);
             list.add(identifyWine);
         }
         cursor.close();
         return list;
     }

    public List<IdentityType> queryIdentifyType(int wineId)
    {
        // The wine id is bound as its decimal string. Column 0 is selected but not read; only type
        // and way are copied into each item.
        Cursor cursor = sdatabase.rawQuery("select wine_id,type,way from wine_identify_type where wine_id=?", new String[]{""+wineId});
        List<IdentityType> list = new ArrayList<IdentityType>();
        while(cursor.moveToNext())
        {

            IdentityType identityType = new IdentityType();
            identityType.setType(cursor.getInt(1));
            identityType.setIdentityWay(cursor.getString(2));
            list.add(identityType);
        }
        cursor.close();
        return list;
    }

    public List<IdentityWebFriend> queryIdentityWebFriend(int wineId)
    {
        // Column 0 is skipped; name, description and url fill the title, content and url of each
        // item.
        Cursor cursor = sdatabase.rawQuery("select wine_id,name,description,url from wine_identify_web where wine_id=?",new String[]{""+wineId});
        List<IdentityWebFriend> list = new ArrayList<IdentityWebFriend>();
        while(cursor.moveToNext())
        {
            IdentityWebFriend identityWebFriend = new IdentityWebFriend();
            identityWebFriend.setTitle(cursor.getString(1));
            identityWebFriend.setContent(cursor.getString(2));
            identityWebFriend.setUrl(cursor.getString(3));
            list.add(identityWebFriend);
        }
        cursor.close();
        return list;
    }

    /**
     * Closes the handle when one was opened; the field stays assigned after closing.
     */
    public void close(){
        if(sdatabase!=null){
            sdatabase.close();
        }
    }
}

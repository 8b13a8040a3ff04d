/*
 * Splash screen that waits for two DataVersion messages that other code places on a static queue
 * through put. A background thread takes the messages. An area message that asks for an update
 * starts a network download of area data into the database, and a progress dialog tracks it;
 * reaching the maximum opens MainActivity. An ad-image message without an update picks a cached
 * CMS module and its start bitmap. The worker talks to the UI thread through a Handler: message 0
 * opens MainActivity with the bitmap and finishes, and message 1 shows the progress dialog. When
 * there is no network connection, it goes straight to MainActivity.
 */
package com.cynonor.view;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.api.Api;
import com.cynonor.view.bean.Area;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.cache.CacheDataUtil;
import com.cynonor.view.cache.CacheUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.db.AreaDataBaseHelper;
import com.cynonor.view.threeApi.GuangDianTong;
import com.cynonor.view.ui.MainActivity;
import com.cynonor.view.ui.base.BaseFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class AppStart extends BaseFragmentActivity {
    /**
     * Static, so messages put before this activity starts, or left over by an earlier instance,
     * are still waiting here.
     */
    public static BlockingQueue<DataVersion> queue = new LinkedBlockingQueue<>();
    AreaDataBaseHelper areaDataBaseHelper;
    private Thread asyncTask;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);
        areaDataBaseHelper = new AreaDataBaseHelper(this);
        // The listener is attached before any download, so every progress callback reaches
        // ProgressListener.
        areaDataBaseHelper.setListener(new ProgressListener());
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示信息");
        progressDialog.setMessage("正在更新数据库...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so only the code paths below can close it.
        progressDialog.setCancelable(false);
        GuangDianTong.requestActivite();
        loadingAd();
        CacheDataUtil.cacheSystemVerionData();
        dataParse();
    }

    private void loadingAd() {
        CacheDataUtil.cacheStartAdImage();
    }

    private void dataParse() {
        asyncTask = new Thread(new Runnable() {
            // Counts the messages taken so far; the loop ends once two are held.
            private List<DataVersion> versions = new ArrayList<AppStart.DataVersion>();
            // Written on the worker thread and read by the handler once message 0 is sent.
            private Bitmap bitmap;
            // This field initializer runs while onCreate builds the Runnable, so the Handler is
            // bound to the main looper and handleMessage runs on the UI thread.
            private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        MainActivity.toActivity(AppStart.this, bitmap);
                        AppStart.this.finish();
                    } else {
                        // progressDialog is null once the update has finished, so it is checked
                        // before show.
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                }
            };
            public void run() {
                // When offline, the thread never waits on the queue.
                if (!AppContext.getAppContext().isNetworkConnected()) {
                    handler.sendEmptyMessage(0);
                    return;
                }
                try {
                    DataVersion dv = null;
                    do {
                        // take blocks until a message arrives. An interrupt from onDestroy ends
                        // the loop through the catch, and message 0 is still sent below.
                        dv = (DataVersion) queue.take();
                        versions.add(dv);
                        //地址数据更新
                        if (dv.type == DataVersion.GET_AREA_VERSION) {
                            if (dv.isUpdate) {
                                // Returns without message 0, even if only this one message was
                                // taken. Navigation is then left to ProgressListener or to the
                                // callbacks in loadAreaNetData.
                                loadAreaNetData(dv.version);
                                handler.sendEmptyMessage(1);
                                return;
                            }
                            //广告页面下载
                        } else if (dv.type == DataVersion.DOWLOAD_AD_IMAGE) {
                            if (!dv.isUpdate) {
                                @SuppressWarnings("unchecked")
                                List<CmsModule> oldCmslist = (List<CmsModule>) ((AppContext) AppContext
                                        .getAppContext()).readObject("cacheCmsModule");
                                // When the first module's activity style is 1, a random module is
                                // picked. For example, with 3 modules nextInt(3) gives an index
                                // from 0 to 2. Otherwise the first module is used.
                                if (oldCmslist != null && oldCmslist.size() > 0
                                        && !StringUtils.isEmpty(oldCmslist.get(0).getActivityStyle())
                                        && Integer.parseInt(oldCmslist.get(0).getActivityStyle()) == 1) {
                                    Random rd = new Random();
                                    int rand = rd.nextInt(oldCmslist.size());
                                    CacheUtil.getCacheUtil().cache("_AD_CMS_MODULE_", oldCmslist.get(rand));
                                    // The bitmap key is the picture URL with slashes turned into
                                    // underscores, so "img/ad/1.jpg" becomes "img_ad_1.jpg".
                                    bitmap = CacheDataUtil.getStartAdBitmap(oldCmslist.get(rand).getPicURL().replace("/", "_"));
                                } else if (oldCmslist != null && oldCmslist.size() > 0) {
                                    CacheUtil.getCacheUtil().cache("_AD_CMS_MODULE_", oldCmslist.get(0));
                                    bitmap = CacheDataUtil.getStartAdBitmap(oldCmslist.get(0).getPicURL().replace("/", "_"));
                                }
                            }
                        }
                    } while (versions.size() != 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        });
        asyncTask.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncTask != null) {
            // Interrupting wakes the worker if it is blocked in take.
            asyncTask.interrupt();
            asyncTask = null;
        }
    }

    public void loadAreaNetData(final String version) {
        // On success the parsed areas are saved through areaDataBaseHelper, which reports progress
        // to ProgressListener.
        Api.getAraeList(AppContext.appContext, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<Area> list = Area.parseJsonToList(jsonObject);
                    areaDataBaseHelper.save(list);
                    // version must be numeric for parseInt. It is cached only after save returns.
                    CacheUtil.getCacheUtil().cache("KEY_addressVsersion", Integer.parseInt(version));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The null check, shared with ProgressListener and the error callback, lets
                    // only the first path that clears the dialog navigate away.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        MainActivity.toActivity(AppStart.this, null);
                        AppStart.this.finish();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppStart.this, "网络异常", Toast.LENGTH_LONG).show();
                // Navigation after a network error happens only while the dialog is showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    MainActivity.toActivity(AppStart.this, null);
                    AppStart.this.finish();
                }
            }
        });
    }

    /**
     * LinkedBlockingQueue built with no capacity is unbounded, so put returns at once and callers
     * never block here.
     */
    public static void put(boolean isUpdate, String version, int type) {
        try {
            queue.put(new DataVersion(isUpdate, version, type));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * One message for the splash worker: type selects area data or the ad image, isUpdate tells
     * whether new data is needed, and version is the area version string.
     */
    public static class DataVersion implements Serializable {

        public final static int DOWLOAD_AD_IMAGE = 0;

        public final static int GET_AREA_VERSION = 1;

        public DataVersion(boolean isUpdate, String version, int type) {
            this.isUpdate = isUpdate;
            this.version = version;
            this.type = type;
        }

        public boolean isUpdate;

        public String version;

        public int type;


    }
    private class ProgressListener extends
            AreaDataBaseHelper.ProgressSpeedListener {

        @Override
        public void setProgressSpeed(int v) {
            progressDialog.setProgress(v);
            // The dialog's maximum is never set here, so the ProgressBar default of 100 applies: v
            // of 100 dismisses the dialog, clears it and opens MainActivity without a bitmap.
            if (progressDialog.getMax() == v) {
                progressDialog.dismiss();
                progressDialog = null;
                MainActivity.toActivity(AppStart.this, null);
                final AppStart context = AppStart.this;
                context.finish();
            }
        }
    }
}

/*
 * Keeps app-wide settings and startup data in the CacheUtil key-value store, and reports the
 * results of startup downloads to AppStart. Small getters and setters read and write fixed keys
 * such as push consent, the red-packet time and the chosen city, which is packed into one
 * "id_name" string. The network methods call Api and then parse on a background thread. Area data
 * goes to the AreaDao database. The area version check and the start-ad download each report to
 * AppStart under their own DataVersion tag. The ad list is saved with AppContext.saveObject, and
 * its images are saved through ImageUtils.
 */
package com.cynonor.view.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cynonor.view.common.ExecutorPools;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppStart;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiClient;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.Area;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.common.ImageUtils;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.db.AreaDao;
import com.cynonor.view.db.AreaDataBaseHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheDataUtil {
    /**
     * 是否接收推送消息
     * @param appContext
     * @param isPush
     */
    public static void setIsPush(AppContext appContext, boolean isPush) {
        CacheUtil.getCacheUtil().cache("CACHE_PUSH", isPush);
    }

    public static boolean getIsPush(AppContext appContext) {
        // Defaults to true, so push counts as on until setIsPush stores a value.
        boolean isPush = CacheUtil.getCacheUtil().getBoolean("CACHE_PUSH", true);
        return isPush;
    }

    /**
     * 缓存红包显示时间
     * @param time
     */
    public static void setCacheRedShowTime(String time){
        CacheUtil.getCacheUtil().cache("TIME_REDPACKET",time);
    }
    /**
     * 获取缓存红包显示时间
     */

    public static String getCacheRedShowTime(){
        String time = CacheUtil.getCacheUtil().getString("TIME_REDPACKET");
        // An empty stored value becomes null, so callers need to test only for null.
        if(TextUtils.isEmpty(time)){
            time = null;
        }
        return time;
    }

    /**
     * 缓存是否已经获取省市区以及市级地区
     *
     * @param appContext
     */
    public static void setIsCacheArea(AppContext appContext) {
        // Stores the text "true" under CACHE_AREA, not a boolean; cacheArea writes it only after
        // the area list is saved.
        CacheUtil.getCacheUtil().cache("CACHE_AREA", "true");
    }

    /**
     * 缓存用户选择的城市
     *
     * @param cityName
     * @param cityId
     */
    public static void cacheSelectArea(String cityName, String cityId) {
        // City id and name are packed into one value with the id first; a null cityId is stored as
        // the text "null".
        CacheUtil.getCacheUtil().cache("SELECT_CITY_ID", cityId + "_" + cityName);
    }

    /**
     * 获取缓存的城市ID
     *
     * @return
     */
    public static String getCacheSelectAreaCityId() {
        String city = CacheUtil.getCacheUtil().getString("SELECT_CITY_ID");
        if (!TextUtils.isEmpty(city)) {
            // Example: "110_Beijing" splits into ["110", "Beijing"], so the id is the first piece.
            String[] cs = city.split("_");
            if (cs.length > 0) {
                return cs[0];
            }
        }
        return null;
    }

    /**
     * 获取缓存的城市名
     *
     * @return
     */
    public static String getCacheSelectAreaCityName() {
        String city = CacheUtil.getCacheUtil().getString("SELECT_CITY_ID");
        if (!TextUtils.isEmpty(city)) {
            String[] cs = city.split("_");
            // Only the second piece is returned, so a name containing an underscore is cut short:
            // "5_New_Town" gives "New".
            if (cs.length > 1) {
                return cs[1];
            }
        }
        return null;
    }

    /**
     * 缓存省市区域数据
     */
    public static void cacheArea() {
        Api.getAraeList(AppContext.appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Parsing and the database write run on the ExecutorPools pool, not on the thread
                // that delivered the response.
                ExecutorPools.getInstall().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("cacheArea", response);
                            JSONObject jsonObject = new JSONObject(response);
                            List<Area> list = Area.parseJsonToList(jsonObject);
                            AreaDao areaDao = new AreaDao(AppContext.appContext);
                            areaDao.save(list);
                            // Reached only after save returns, so a JSONException leaves
                            // CACHE_AREA unset.
                            CacheDataUtil.setIsCacheArea(AppContext.appContext);
                        } catch (JSONException e) {
                        }
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    private static CmsModule adImageCmsModule;

    /**
     * 判断是否存在启动广告图片
     *
     * @return
     */
    public static boolean isDownStartAdImage() {
        // getFileStreamPath resolves "ad_img" in the app's private files directory; only whether
        // the file exists is checked.
        File file = AppContext.getAppContext().getFileStreamPath("ad_img");
        return file.exists();
    }

    public static CmsModule getStartAdCmsModule() {
        if (adImageCmsModule != null) {
            return adImageCmsModule;
        }
        // Falls back to the object cached under "_AD_CMS_MODULE_". The result is not stored in
        // adImageCmsModule, so every call made while the field is null reads the cache again.
        Serializable serializable = CacheUtil.getCacheUtil().getObject("_AD_CMS_MODULE_");
        return (CmsModule) serializable;
    }

    /**
     * 获取启动广告图片
     *
     * @param imgUrl
     * @return
     */
    public static Bitmap getStartAdBitmap(String imgUrl) {
        Bitmap bitmap = ImageUtils.getBitmap(AppContext.getAppContext(), imgUrl);
        return bitmap;
    }

    /**
     * 缓存系统版本数据
     */
    public static void cacheSystemVerionData() {
        // Every path reports to AppStart with GET_AREA_VERSION: the finally block after parsing,
        // and the error listener.
        Api.gdSystemOpen(AppContext.appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                // Parsing runs on a new thread, and AppStart.put is called from that thread in the
                // finally block.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isdownloadAreaFIle = false;
                        // 最后读取到的 IsOpen 值
                        int isOpen = 0;
                        try {
                            JSONObject json = new JSONObject(s);
                            JSONArray systemItems = json.getJSONArray("System");
                            int leng = systemItems.length();
                            for (int i = 0; i < leng; i++) {
                                JSONObject item = systemItems.getJSONObject(i);
                                String type = item.getString("ItemName");
                                // isOpen is overwritten for every item, so AppStart receives the
                                // IsOpen of the last array item, which is the Version2015 value
                                // only when that item comes last.
                                isOpen = item.getInt("IsOpen");
                                int craeareaVersion = AreaDataBaseHelper.readDataVersion();
                                // A download is flagged when the Version2015 IsOpen is above the
                                // version cached under KEY_addressVsersion and the local database
                                // version is negative or lower. Example: with cached 3 and
                                // database 3, an IsOpen of 4 flags a download and an IsOpen of 3
                                // does not. Once set, the flag stays true for later items.
                                if ("Version2015".equals(type)
                                        && isOpen > CacheUtil.getCacheUtil().getInt("KEY_addressVsersion")) {
                                    if (craeareaVersion < 0 || craeareaVersion < isOpen) {
                                        isdownloadAreaFIle = true;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure reports no download, while isOpen keeps the value
                            // from the last item read before the failure, or 0.
                            isdownloadAreaFIle = false;
                        } finally {
                            AppStart.put(isdownloadAreaFIle,isOpen+"",AppStart.DataVersion.GET_AREA_VERSION);
                        }
                    }
                }).start();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure reports no download with version "0".
                AppStart.put(false,"0",AppStart.DataVersion.GET_AREA_VERSION);
            }
        });
    }

    /**
     * 缓存启动广告图片
     */
    public static void cacheStartAdImage() {
        Api.getCMS("1226", AppContext.getAppContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The JSON parse and header check run on the response thread; only list
                    // parsing and image saving move to a worker thread.
                    final JSONObject jsonObject = new JSONObject(s);
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    if (header.isSuccess()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //判断是否更新
                                boolean is_Can_Update = false;
                                try {
                                    List<CmsModule> cmsModuleList = CmsModule.parseJsonArrayObject(jsonObject);
                                    List<String> imgUrls = new ArrayList<>();
                                    // An empty or missing module list still reports true through
                                    // finally, even though nothing is saved.
                                    if (cmsModuleList == null || cmsModuleList.size() <= 0) {
                                        is_Can_Update = true;
                                        return;
                                    }
                                    List<CmsModule> oldCmslist = (List<CmsModule>) AppContext.getAppContext().readObject("cacheCmsModule");
                                    // When no list has been saved yet, the new list is saved and
                                    // its images are fetched without any comparison.
                                    if (oldCmslist == null || oldCmslist.size() <= 0) {
                                        is_Can_Update = true;
                                        AppContext.getAppContext().saveObject((Serializable) cmsModuleList, "cacheCmsModule");
                                        ImageUtils.clearImage(AppContext.getAppContext());
                                        Iterator<CmsModule> iterator = cmsModuleList.iterator();
                                        while (iterator.hasNext()) {
                                            CmsModule cm = iterator.next();
                                            if (!StringUtils.isEmpty(cm.getPicURL())) {
                                                // Slashes become underscores so the path forms one
                                                // flat file name, e.g. "/ad/1.jpg" becomes
                                                // "_ad_1.jpg".
                                                String fileName = cm.getPicURL().replace("/", "_");
                                                ImageUtils.saveImage(AppContext.getAppContext(), fileName, HttpApiClient.httpImg("http://img5.shop.example" + cm.getPicURL()));
                                            } else {
                                                // Removing through the iterator drops modules that
                                                // have no picture URL without a
                                                // ConcurrentModificationException.
                                                iterator.remove();
                                            }
                                        }
                                        return;
                                    }
                                    for (int i = 0; i < oldCmslist.size(); i++) {
                                        imgUrls.add(oldCmslist.get(i).getPicURL());
                                    }
                                    // The lists differ when their sizes differ or when any new
                                    // picture URL is missing from the old URLs. The test checks
                                    // membership only: old [a,b] with new [b,a] gives no update,
                                    // while old [a,b] with new [b,c] does.
                                    if (cmsModuleList.size() == oldCmslist.size()) {
                                        // Looping up to imgUrls.size() stays in range because this
                                        // branch requires equal sizes.
                                        for (int i = 0; i < imgUrls.size(); i++) {
                                            if (!imgUrls.contains(cmsModuleList.get(i).getPicURL())) {
                                                is_Can_Update = true;
                                            }
                                        }
                                    } else {
                                        is_Can_Update = true;
                                    }
                                    if (is_Can_Update) {
                                        AppContext.getAppContext().saveObject((Serializable) cmsModuleList, "cacheCmsModule");
                                        ImageUtils.clearImage(AppContext.getAppContext());
                                        for (int i = 0; i < cmsModuleList.size(); i++) {
                                            if (!StringUtils.isEmpty(cmsModuleList.get(i).getPicURL())) {
                                                String fileName = cmsModuleList.get(i).getPicURL().replace("/", "_");
                                                ImageUtils.saveImage(AppContext.getAppContext(), fileName, HttpApiClient.httpImg("http://img5.shop.example" + cmsModuleList.get(i).getPicURL()));
                                            } else {
                                                cmsModuleList.remove(cmsModuleList.get(i));
                                                // Steps back so the item that moved into slot i is
                                                // not skipped. Example: with [x, blank, y], removing
                                                // index 1 moves y to index 1, and the decrement
                                                // makes the loop visit it.
                                                i--;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception, including one from saving images or from
                                    // casting the stored list, reports false.
                                    is_Can_Update = false;
                                } finally {
                                    // finally also runs after the early returns, so every worker
                                    // path reports exactly once, with DOWLOAD_AD_IMAGE.
                                    AppStart.put(is_Can_Update,"0",AppStart.DataVersion.DOWLOAD_AD_IMAGE);
                                }
                            }
                        }).start();
                    } else {
                        // A header that does not report success gives false without starting a
                        // worker.
                        AppStart.put(false,"0",AppStart.DataVersion.DOWLOAD_AD_IMAGE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppStart.put(false,"0",AppStart.DataVersion.DOWLOAD_AD_IMAGE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppStart.put(false,"0",AppStart.DataVersion.DOWLOAD_AD_IMAGE);
            }
        });
    }

}

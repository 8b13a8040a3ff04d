/*
 * Shows a bottom-anchored, full-screen popup with a grid of share targets (QQ, Qzone, Weibo,
 * WeChat chat, WeChat Moments) and sends the chosen share through that platform's SDK. install
 * inflates the layout and creates the popup, chained setters store the title, text, link, image
 * and optional target keys, and show turns these into per-platform payloads and the grid list.
 * Tapping an icon runs clickAction, which attaches an image on a background thread and then
 * dismisses and sends on the UI thread. The host activity has to forward onNewIntent,
 * onActivityResult and onDestroy to this object.
 */
package com.cynonor.view.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.common.ImageUtils;
import com.cynonor.view.pay.weixin.Util;
import com.cynonor.view.pay.weixin.WeiXinApi;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareWindow {

    //weixin share action
    public static final String WX_SHARE = "WX_SHARE";
    /**
     * Used to inflate views, create the SDK clients, start share requests and build the cache file
     * path.
     */
    private final Activity activity;
    /**
     * Anchor view passed to showAtLocation; the popup is placed at its window's bottom.
     */
    private View parent;
    private View view;
    private PopupWindow popupWindow;
    private GridView share_gv;
    private ShareAdapter adapter;
    private String content;//默认的分享描述
    private String title;//默认的分享title
    private String targUrl;//默认的跳转的URL
    private String picurl;//默认的分享的图片
    /**
     * Keys of the entries shown in the grid, in display order; rebuilt on every show and read live
     * by ShareAdapter.
     */
    private List<String> shareitemlist;
    //分享的目标View
    private Set<String> shareKey=null;

    //腾讯QQ分享
    private Tencent mTencent;
    /**
     * Built during show from the fields at that moment; clickAction later adds the image key
     * before sending.
     */
    private Bundle qqbundle;
    private Bundle qqQzonebundle;
    /**
     * Shared by the QQ and Qzone sends and by onActivityResult; each add method creates a new one,
     * so the last one created is the one used.
     */
    private QQIUiListener qqiUiListener;

    //微信分享
    private IWXAPI iwxapi;
    /**
     * Shared by the WeChat chat and Moments entries; addWxcircle runs after addWeixin and replaces
     * the message, and both send this one object with only the scene changed.
     */
    private WXMediaMessage wxMsg;

    //新浪分享
    private IWeiboShareAPI iWeiboShareAPI;
    private WebpageObject sinamediaObject;

    //是否设置了本地图片
    private boolean islocalImv=false;
    /**
     * Set by either setImage overload together with islocalImv, which makes every platform use
     * this bitmap and ignore picurl.
     */
    private Bitmap sharebmp;

    /**
     * Private, so install is the only way to get an instance; targUrl and picurl stay null until
     * their setters are called.
     */
    private ShareWindow(Activity activity,View parent){
        this.activity=activity;
        this.parent=parent;
        content = "刚在示例商城发现了一个不错的宝贝，猛戳这里去瞅瞅。";
        title = "分享一个非常不错的宝贝";
        shareitemlist=new ArrayList<String>();
    }
    /**
     * Each call builds a new popup; nothing is shared between instances.
     */
    public  static ShareWindow install(Activity activity,View parent){
        ShareWindow share=new ShareWindow(activity,parent);
        return share.build();
    }

    public ShareWindow setImage(Bitmap bmp)
    {
        islocalImv = true;
        this.sharebmp = bmp;
        return this;
    }

    /**
     * The drawable is turned into a bitmap immediately, so later changes to the drawable are not
     * shared.
     */
    public ShareWindow setImage(Drawable bmp)
    {
        islocalImv=true;
        sharebmp = ImageUtils.drawableToBitmap(bmp);
        return this;
    }

    /**
     * Payloads are built here from the current fields, so setters must run before show; a call
     * while the popup is already showing does nothing.
     */
    public void show() {
        if(popupWindow!=null&&!popupWindow.isShowing()){
            initShare();
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    private ShareWindow build(){
        view= LayoutInflater.from(activity).inflate(R.layout.share_window, null);
        // Sized to fill the parent in both directions and created non-focusable; the full-screen
        // share_layout catches taps outside the grid.
        popupWindow=new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
        popupWindow.setOutsideTouchable(true);
        return this;
    }

    public ShareWindow setTitle(String title){
        this.title=title;
        return this;
    }
    public ShareWindow setContent(String content){
        this.content=content;
        return this;
    }
    /**
     * Used as the link for every platform; if never set, each payload carries null.
     */
    public ShareWindow setTargUrl(String url)
    {
        this.targUrl = url;
        return this;
    }

    /**
     * Read only when no local image was set: Weibo and WeChat download it in clickAction, while QQ
     * and Qzone get the URL string as is.
     */
    public ShareWindow setImageUrl(String picurl)
    {
        this.picurl = picurl;
        return this;
    }
    /**
     * 存入目前分享的View
     */
    public ShareWindow addShareView(String shareViewkey){
        // The first call switches from showing all targets to showing only the listed keys; the
        // set removes duplicates, and keys must match exactly, such as "QQ" in upper case and the
        // others in lower case.
        if(shareKey==null){
            shareKey=new HashSet<String>();
        }
        shareKey.add(shareViewkey);
        return this;
    }

    private void initShare(){
        // Needed because show can run more than once; without clearing, each show would append the
        // targets again.
        shareitemlist.clear();
        view.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
        // A new adapter reads shareitemlist directly, so the entries added below in this same call
        // appear when the popup is laid out.
        share_gv=(GridView)view.findViewById(R.id.share_gv);
        adapter=new ShareAdapter();
        share_gv.setAdapter(adapter);



        // Both SDK clients are created again on each show.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",activity);
        iwxapi = WXAPIFactory.createWXAPI(activity,"YOUR_WX_APP_ID");

        //只添加用户设置要添加的分享项目，如果没有设置要显示所有的分享项目
        if(shareKey!=null)
        {
            if(shareKey.contains("QQ"))
            {
                addQQShare();
            }
            if(shareKey.contains("qzone"))
            {
                addQQqzone();
            }
            if(shareKey.contains("sina"))
            {
                addSina();
            }
            // WeChat entries are added only when WeChat is installed, even if their keys were
            // requested.
            WeiXinApi wxapi=new WeiXinApi(AppContext.getAppContext());
            if(wxapi.isInstall())
            {
                if(shareKey.contains("weixin"))
                    addWeixin();
                if(shareKey.contains("wxcircle"))
                    addWxcircle();
            }
        }
        else{

            //添加QQ包含QQ空间
            addQQShare();
            addQQqzone();

            addSina();

            WeiXinApi wxapi=new WeiXinApi(AppContext.getAppContext());
            if(wxapi.isInstall())
            {
                addWeixin();
                addWxcircle();
            }
        }
    }

    /**
     * QQ分享
     */
    private void addQQShare() {

        // The key decides the grid label and icon and the branch taken in clickAction.
        shareitemlist.add("QQ");

        qqbundle = new Bundle();
        qqbundle.putString("title", title);// 标题
        qqbundle.putString("targetUrl", targUrl);
        qqbundle.putString("summary", content);
        // The numeric flags are passed unchanged to the Tencent SDK; the image key is added later
        // in clickAction.
        qqbundle.putInt("cflag", 0);
        qqbundle.putString("appName","示例商城");
        qqbundle.putInt("req_type",1);
        qqiUiListener = new QQIUiListener();
    }

    /**
     * QQ空间分享
     */
    private void addQQqzone()
    {
        shareitemlist.add("qzone");

        qqQzonebundle = new Bundle();
        qqQzonebundle.putString("title", title);// 标题
        qqQzonebundle.putString("targetUrl", targUrl);
        qqQzonebundle.putString("summary", content);
        qqQzonebundle.putInt("req_type",1);
        qqiUiListener = new QQIUiListener();
    }

    /**
     * 添加新浪微博
     */
    private void addSina()
    {
        shareitemlist.add("sina");
        // The Weibo client is registered on each show, and any Weibo response already carried by
        // the activity's launch intent is passed to sinaResponse.
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        iWeiboShareAPI.registerApp();
        iWeiboShareAPI.handleWeiboResponse(activity.getIntent(), sinaResponse);

        sinamediaObject = new WebpageObject();
        sinamediaObject.title = title;
        sinamediaObject.actionUrl = targUrl;
        sinamediaObject.description = content;
        // A new GUID is generated each time the Weibo entry is built.
        sinamediaObject.identify =Utility.generateGUID();
    }

    /**
     * Handler passed to both handleWeiboResponse calls in this class.
     */
    private IWeiboHandler.Response sinaResponse = new IWeiboHandler.Response() {
        @Override
        public void onResponse(BaseResponse baseResponse) {

        }
    };
    /**
     * 如果新浪微博回调，那么也需要执行此函数
     */
    public void onNewIntent(Intent intent)
    {
        // iWeiboShareAPI is set only by addSina, so this works only after a show that included the
        // Weibo entry.
        this.iWeiboShareAPI.handleWeiboResponse(intent, sinaResponse);
    }

    /**
     * 微信分享
     */
    private void addWeixin()
    {
        // Builds a web-page message from the current title, text and link; the thumbnail is added
        // in clickAction.
        shareitemlist.add("weixin");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targUrl;
        wxMsg = new WXMediaMessage(webpage);
        wxMsg.title = title;
        wxMsg.description = content;
    }

    /**
     * 微信request请求的uid
     */
    private String wxBuildTransaction(final String tag) {
        // Adds the current milliseconds to the tag: the tag "WX_SHARE" at millis 12345 gives
        // "WX_SHARE12345", and a null tag gives only "12345".
        return (tag == null) ? String.valueOf(System.currentTimeMillis()) : tag + System.currentTimeMillis();
    }


    /**
     * 微信朋友圈分享
     */
    private void addWxcircle()
    {
        // Replaces the message built by addWeixin when both entries are shown.
        shareitemlist.add("wxcircle");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targUrl;
        wxMsg = new WXMediaMessage(webpage);
        wxMsg.title = title;
        wxMsg.description = content;
    }

    /**
     * doInBackground attaches the image to the payload prepared by show, and onPostExecute then
     * sends it on the UI thread; this order ensures the thumbnail or path is in place before the
     * SDK call.
     */
    public void clickAction(final String itemName)
    {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPostExecute(Object result) {
                // The popup closes before the send, whatever the target.
                popupWindow.dismiss();

                // A key that matches none of the branches sends nothing.
                if (itemName.equals("weixin")) {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = wxBuildTransaction(WX_SHARE);
                    req.message = wxMsg;
                    // WXSceneSession sends to a chat; the Moments branch below differs only in
                    // using WXSceneTimeline.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    iwxapi.sendReq(req);
                } else if (itemName.equals("wxcircle")) {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = wxBuildTransaction(WX_SHARE);
                    req.message = wxMsg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    iwxapi.sendReq(req);
                } else if (itemName.equals("sina")) {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    weiboMessage.mediaObject = sinamediaObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // Weibo transactions are plain millisecond strings with no tag.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;

                    iWeiboShareAPI.sendRequest(activity, request);
                } else if (itemName.equals("qzone")) {
                    mTencent.shareToQzone(activity,qqQzonebundle,qqiUiListener);
                } else if (itemName.equals("QQ")) {
                    mTencent.shareToQQ(activity,qqbundle,qqiUiListener);
                }
            }

            @Override
            protected Object doInBackground(Object... params) {
                // WeChat and Weibo take a thumbnail bitmap or its bytes, while QQ and Qzone take a
                // file path or URL.
                if(itemName.equals("weixin")||itemName.equals("wxcircle")||itemName.equals("sina"))
                {
                    if(islocalImv)
                    {
                        if(sharebmp!=null)
                        {
                        }
                        // The thumbnail is 150 px wide and keeps the aspect ratio: a 600x400
                        // bitmap gives 400/600*150 = 100, so 150x100.
                        Bitmap bm = Bitmap.createScaledBitmap(sharebmp, 150, (int) ((float) sharebmp.getHeight() / sharebmp.getWidth() * 150f), true);

                        if(itemName.equals("sina")){
                            sinamediaObject.setThumbImage(bm);
                        }else{
                            // WeChat takes the thumbnail as bytes, and Weibo takes the bitmap
                            // itself.
                            wxMsg.thumbData = Util.bmpToByteArray(bm, true);
                        }
                    }else{
                        try {
                            // The image is downloaded on this background thread; the stream is
                            // closed in finally even if decoding throws.
                            URL url = new URL(picurl);
                            URLConnection ucon = url.openConnection();
                            InputStream is = ucon.getInputStream();
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(is);
                            } finally {
                                is.close();
                            }
                            // If decoding fails, no thumbnail is attached, but onPostExecute still
                            // sends the share.
                            if (bitmap == null) {
                                return null;
                            }
                            Bitmap bm = Bitmap.createScaledBitmap(bitmap, 150,
                                    (int) ((float) bitmap.getHeight() / bitmap.getWidth() * 150f), true);
                            // 缩略图超过32KB时改用更小的尺寸
                            if(bm.getRowBytes()*bm.getHeight()/1024.0>32.0) {
                                // The byte size is rowBytes times height in KB: at 4 bytes per
                                // pixel, 150x100 gives 600*100/1024 ≈ 58.6 KB, which is over 32,
                                // so the bitmap is rescaled from the original to 50x33 (about 6.4
                                // KB).
                                bm = Bitmap.createScaledBitmap(bitmap, 50, (int) ((float) bitmap.getHeight() / bitmap.getWidth() * 50f), true);
                            }
                            // createScaledBitmap can return its input when the size already
                            // matches, so the source is recycled only when a separate copy exists.
                            if (bm != bitmap) {
                                bitmap.recycle();
                            }
                            if(itemName.equals("sina")){
                                sinamediaObject.setThumbImage(bm);
                            }else{
                                wxMsg.thumbData = Util.bmpToByteArray(bm, true);
                            }

                        } catch (IOException e) {
                            // On a network or read error the share still goes out, without a
                            // thumbnail.
                            e.printStackTrace();
                        }
                    }
                }else if(itemName.equals("qzone")||itemName.equals("QQ"))
                {
                    // Qzone takes a list of images under "imageUrl", while QQ takes a single
                    // string.
                    ArrayList<String> imgs = new ArrayList<String>();
                    if(islocalImv)
                    {
                        String savePath = Environment.getExternalStorageDirectory ().getAbsolutePath ();
                                // Every local-image share uses this same path: <external
                                // storage>/<package name>/cache/temp.png.
                                savePath+=java.io.File.separator+activity.getPackageName()+java.io.File.separator+"cache"+java.io.File.separator+"temp.png";
                        try {
                            ImageUtils.saveImageToSD(activity,savePath,sharebmp,100);
                            imgs.add(savePath);
                            // Null checks are needed because a bundle exists only if its entry was
                            // built in the last show.
                            if (qqQzonebundle != null)
                                qqQzonebundle.putStringArrayList("imageUrl", imgs);
                            // QQ gets the saved file under "imageLocalUrl" rather than "imageUrl".
                            if (qqbundle != null)
                                qqbundle.putString("imageLocalUrl", savePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // The remote URL is passed on without downloading it.
                        imgs.add(picurl);
                        if (qqQzonebundle != null)
                            qqQzonebundle.putStringArrayList("imageUrl", imgs);
                        if (qqbundle != null)
                            qqbundle.putString("imageUrl",imgs.get(0));
                    }
                }
                // The result is ignored; onPostExecute uses only itemName and the fields.
                return null;
            }
        }.execute();
    }

    //qqshare资源的释放
    public void onDestroy()
    {
        // mTencent is set only once show has run.
        if(mTencent!=null)
            mTencent.releaseResource();
    }

    //qqshare返回结果
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the two request codes checked here are routed, and only with RESULT_OK; any other
        // code or a cancelled result is ignored.
        if(requestCode == 10103) {
            if(resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, qqiUiListener);
            }

        }else if(requestCode == 10104) {
            if(resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, qqiUiListener);
            }

        }
    }



    /**
     * 分享的moudel.
     */
    private class ShareAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // Reads the live list, so the count follows whatever the last initShare added.
            return shareitemlist.size();
        }

        @Override
        public Object getItem(int position) {
            return shareitemlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old views, so the text, icon and click listener are all set
            // again below for the current position.
            if(convertView==null){
                convertView=LayoutInflater.from(activity).inflate(R.layout.socialize_shareboard_item, null);
            }
            ImageView iv_image= (ImageView) convertView.findViewById(R.id.socialize_shareboard_image);
            TextView tv_name= (TextView) convertView.findViewById(R.id.socialize_shareboard_pltform_name);

            final String itemName=shareitemlist.get(position);

            if(itemName.equals("QQ"))
            {
                tv_name.setText("QQ");
                iv_image.setImageResource(R.drawable.share_btn_qq_nor);
            }else if(itemName.equals("qzone"))
            {
                tv_name.setText("QQ空间");
                iv_image.setImageResource(R.drawable.share_btn_qqkongjian_nor);
            }else if(itemName.equals("sina"))
            {
                tv_name.setText("微博");
                iv_image.setImageResource(R.drawable.share_btn_weibo_nor);
            }else if(itemName.equals("weixin"))
            {
                tv_name.setText("微信");
                iv_image.setImageResource(R.drawable.share_btn_weixin_nor);
            }else if(itemName.equals("wxcircle"))
            {
                tv_name.setText("朋友圈");
                iv_image.setImageResource(R.drawable.share_btn_pengyouquan_nor);
            }

            // Only the icon is clickable, not the label; each bind sets a new listener with the
            // key for this position.
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAction(itemName);
                }
            });
            return convertView;
        }
    }

}

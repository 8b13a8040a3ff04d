/*
 * Stores share details for an activity: install creates an instance with default Chinese title and
 * description text, and chained setters replace the title, text, link URL and image URL.
 */
package com.cynonor.view.share;

import android.app.Activity;

public class YoumengShare {

    private Activity activity;
    private String content;//默认的分享描述
    private String title;//默认的分享title
    private String targUrl;//默认的跳转的URL
    private String picurl;

    private YoumengShare(Activity activity){
        this.activity=activity;
        content = "刚在示例商城发现了一个不错的宝贝，猛戳这里去瞅瞅。";
        title = "分享一个非常不错的宝贝";
    }
    /**
     * The constructor is private, so install is the only way to get an instance, and each call
     * returns a new one with the defaults.
     */
    public  static YoumengShare install(Activity activity){
        YoumengShare share=new YoumengShare(activity);
        return share;
    }

    /**
     * Only the URL string is stored; no image is fetched here.
     */
    public final YoumengShare setImage(String url){
        this.picurl = url;
        return this;
    }

    public final YoumengShare setImageDrawable(int resource){
        return this;
    }

    /**
     * 分享描述文字
     */
    public final YoumengShare setContent(String content){
        this.content=content;


        return this;
    }

    /**
     * 分享Title
     */
    public final YoumengShare setTitle(String title){
        this.title=title;

        return this;
    }
    /**
     * 分享点击跳转的页面
     */
    public final YoumengShare setTargUrl(String targUrl){
        this.targUrl=targUrl;

        return this;
    }

    final public void show(){

    }

    private final void addSinaShareContent()
    {

    }

    private final void addQQContent()
    {

    }
    private final void addCircleShareContent()
    {

    }

    private final void addWeixiContent()
    {

    }

    /**
     * Calls the QQ/Qzone setup before the WeChat setup.
     */
    private void configPlatforms() {
        addQQQZonePlatform();
        addWXPlatform();
    }

    private void addQQQZonePlatform() {
    }

    private void addWXPlatform() {
    }
}

/*
 * Shows a horizontally paged strip of network images with one dot indicator per image, and can
 * advance the pages on a timer. setActivity must be called first, because it supplies the app
 * context, activity and target dimensions that addImageView, addDot and instantiateItem read.
 * Images go into productPictureImageView, which the adapter serves to the ViewPager; dotViews runs
 * parallel to it, and the page listener highlights the dot for the selected page. onStart
 * schedules a background task that posts to a main-thread handler, which moves the pager using
 * currentItem; setCurrent, the page listener and the timer all write that field, and onPause stops
 * the timer.
 */
package com.cynonor.view.ui.weget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.DefaultImageConstant;
import com.cynonor.view.R;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.ui.view.BaseLinearLayoutView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 客片轮换显示
 */
public class ScrollImageView extends BaseLinearLayoutView {
    private final static String TAG="ScrollImageView";
    private AppContext appContext;
    private Activity activity;
    private ViewPager imagePager;
    private LinearLayout dotLayout;

    private List<NetworkImageView> productPictureImageView;
    private List<View> dotViews;
    private ImagePageViewAdapter imagePageViewAdapter;
    /**
     * Page index shared by the timer, setCurrent and the page listener; the timer increments it
     * right after posting each move.
     */
    private int currentItem=0;
    private View view;
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Design width and height, passed with the screen width to NumMath.getTagHeight to derive the
     * pixel height of the pager and of each page.
     */
    private int defaultWidth;
    private int defaultHeight;

    /**
     * Builds and returns a separate vertical, full-width, wrap-content instance; the instance it
     * is called on is left unchanged.
     */
    public ScrollImageView newInstall(Context context) {
        ScrollImageView scrollImageView=new ScrollImageView(context);
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollImageView.setOrientation(VERTICAL);
        scrollImageView.setLayoutParams(param);
        return scrollImageView;
    }

    /**
     * 初始化
     * @param context
     */
    public ScrollImageView(Context context) {
        super(context);
        initView();
    }

    public ScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * 初始化view
     */
    private void initView(){
        dotLayout= (LinearLayout) findViewById(R.id.dot_layout);
        imagePager= (ViewPager) findViewById(R.id.image_pager);
        /**
         * 设置预加载页面数
         */
        imagePager.setOffscreenPageLimit(0);
        productPictureImageView=new ArrayList<NetworkImageView>();
        dotViews=new ArrayList<View>();
        imagePageViewAdapter=new ImagePageViewAdapter();
        imagePager.setAdapter(imagePageViewAdapter);
        imagePager.setOnPageChangeListener(new PagerChangListener());

        imagePager.setCurrentItem(currentItem);
    }

    /**
     * Does nothing while no images are loaded; otherwise it also stores the position so the timer
     * continues from there.
     */
    public void setCurrent(int position){
        if(imagePager!=null){
            if(productPictureImageView!=null&&productPictureImageView.size()>0){
                imagePager.setCurrentItem(position);
                currentItem=position;
            }
        }
    }

    @Override
    protected View getView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.scroll_image_view,null);
    }

    @Override
    public void updateData() {

    }

    /**
     * 添加一张图片
     * @param iv
     */
    public void addImageView(NetworkImageView iv){
        // The new image's index is size minus one, so addDot adds a dot only if there is none for
        // that index yet.
        productPictureImageView.add(iv);
        addDot(productPictureImageView.size()-1);
        imagePageViewAdapter.notifyDataSetChanged();
    }

    /**
     * 根据url添加image
     * @param imagePathList
     * @param tag 绑定的内容
     * @param listener
     */
    public void addImageView(List<String> imagePathList,List tag,int defaultResId,View.OnClickListener listener){
        // Requires setActivity first, because new views are built on appContext and dots are
        // inflated from activity. A non-empty list replaces every image with a new view; an empty
        // list changes nothing but still refreshes the adapter.
        if(imagePathList!=null){
            int count=imagePathList.size();
            if(count>0)productPictureImageView.clear();
            for (int i=0;i<count;i++){
                String url=imagePathList.get(i);
                NetworkImageView ppImv=null;
                if(productPictureImageView.size()-1>=i){
                    ppImv=productPictureImageView.get(i);
                }
                if(ppImv==null){
                    ppImv=new NetworkImageView(appContext);
                    ppImv.setImageResource(R.drawable.default_640_260);
                    productPictureImageView.add(ppImv);
                }
                // tag must hold at least as many entries as imagePathList, since it is read at the
                // same index.
                if(tag!=null)ppImv.setTag(tag.get(i));
                ppImv.setImageUrl(url,appContext.getImageLoader());
                //添加点
                addDot(i);
                //添加点击事件
                if(listener!=null)ppImv.setOnClickListener(listener);
            }
            // Drops surplus dots from the end: with 5 existing dots and 3 URLs, addDot(0..2) adds
            // none and this loop removes 2, leaving 3.
            while(count>0&&dotViews.size()>count){
                dotLayout.removeView(dotViews.remove(dotViews.size()-1));
            }
            imagePageViewAdapter.notifyDataSetChanged();
        }
    }

    public void setActivity(Activity activity,int defaultWidth,int defaultHeight){
        this.defaultWidth=defaultWidth;
        this.defaultHeight=defaultHeight;
        this.activity=activity;
        appContext= (AppContext) activity.getApplicationContext();
        DefaultImageConstant.setWidthFullHeight(activity,imagePager,defaultWidth,defaultHeight);
        //根据屏幕值计算高度
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int devwidth = dm.widthPixels;
        int tagH = NumMath.getTagHeight(activity,defaultWidth,defaultHeight,devwidth);
        // Uses the base class's view field, not the field of the same name declared here; its
        // layout params get the computed height and are then applied to this view.
        ViewGroup.LayoutParams linearParams = super.view.getLayoutParams();
        linearParams.height=tagH;
        setLayoutParams(linearParams);
        requestLayout();
    }


    /**
     * 添加点应要大于已有点数就添加一个
     * @param count
     */
    private final void addDot(int count){
        int dotCount=dotViews.size();
        if(dotCount-1<count){
            View dv = LayoutInflater.from(activity.getApplicationContext())
                    .inflate(R.layout.dot_view, null);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 8),
                    DensityUtil.dip2px(getContext(),8));
            params.leftMargin=DensityUtil.dip2px(getContext(), 5);
            params.rightMargin=DensityUtil.dip2px(getContext(), 5);
            dotViews.add(dv);
            dotLayout.addView(dv, params);
        }
    }

    /**
     * 开始轮换图片
     * @param second
     */
    public void onStart(int second) {
        Log.d(TAG,"启动轮询图片");
        // A fresh executor is needed after onPause, since a shut-down executor rejects new tasks.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService =Executors.newSingleThreadScheduledExecutor();
        }
        // The first tick comes after one second, then one every second seconds; each call adds
        // another periodic task, so one call per onPause keeps a single rate.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
                second, TimeUnit.SECONDS);
    }

    public void onPause() {
        // Requires an earlier onStart, where the executor is created; shutting down cancels the
        // periodic task until onStart builds a new executor.
        if (!scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * Started by the executor thread, its work runs on the main thread. Once currentItem reaches
     * the image count, it wraps to 0 before the next page is posted.
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // Moves the work to the main thread, since the ViewPager must not be touched from the
            // executor thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (imagePager) {
                        if (productPictureImageView!=null&&productPictureImageView.size()!=0) {
                            if (currentItem == productPictureImageView.size())
                                currentItem = 0;
                        } else
                            return;
                        // The message is handled after this runnable returns, so the handler sees
                        // the incremented value. With 3 images and currentItem 2, the field
                        // becomes 3, the handler falls through to page 0, and onPageSelected sets
                        // currentItem back to 0.
                        handler.sendEmptyMessage(IMAGE_PAGER);
                        currentItem++;

                    }
                }
            });
        }
    }

    private final int IMAGE_PAGER = 0x0;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE_PAGER:
                    // Moves to currentItem while it is a valid index; a value at or past the image
                    // count selects page 0, which is how the rotation wraps.
                    if (imagePager != null && productPictureImageView!=null&&productPictureImageView.size()>0&&currentItem<productPictureImageView.size()) {
                        imagePager.setCurrentItem(currentItem);
                    }else{
                        imagePager.setCurrentItem(0);
                    }

                    break;
            }
        }
    };

    private class ImagePageViewAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            if(productPictureImageView!=null&&productPictureImageView.size()!=0){
                return productPictureImageView.size();
            }else{
                return 0;
            }

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a replaced image list shows up.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            // Only detaches the view; it stays in productPictureImageView so instantiateItem can
            // add it again.
            vp.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager vp = (ViewPager) container;
            // position is always below getCount, so the modulo leaves it unchanged.
            int psize=position % productPictureImageView.size();

            NetworkImageView ppImv=productPictureImageView.get(psize);

            /**根据屏幕值计算高度*/
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int devwidth = dm.widthPixels;
            int tagH = NumMath.getTagHeight(activity,defaultWidth,defaultHeight,devwidth);
            // This is the pager's own params object, so the pager's height is also set to the
            // computed value before the object is handed to the image.
            ViewGroup.LayoutParams linearParams = container.getLayoutParams();
            linearParams.height=tagH;
            ppImv.setLayoutParams(linearParams);
            ppImv.requestLayout();

            vp.addView(ppImv, 0);
            return ppImv;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved, so restoreState has nothing to read.
            return null;
        }
    }

    private class PagerChangListener implements ViewPager.OnPageChangeListener{

        /**
         * Index of the dot currently highlighted, kept so it can be reset on the next selection.
         */
        private int oldPosition=0;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentItem=position;
            int psize=productPictureImageView.size();
            int dposition=position%psize;
            // The bound check covers a highlighted dot that addImageView has since removed.
            if(oldPosition<dotViews.size())
                dotViews.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            // Requires a dot for every image index, as dposition indexes dotViews directly.
            dotViews.get(dposition).setBackgroundResource(R.drawable.dot_focused);
            oldPosition=dposition;
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    }
}

/*
 * Builds a horizontally paged strip of CMS items for one fixed module id, three items per page,
 * with a row of dot indicators that marks the current page. updateData fetches the modules,
 * rebuilds llPages as one horizontal LinearLayout per three items, adds dots where needed and
 * trims extra ones, then makes the pager redraw and focuses the first dot. The PagerAdapter serves
 * llPages directly, and the page listener indexes dotViews by page number, so both lists are kept
 * at the same length after each update. The view stays hidden until a non-empty list arrives and
 * is hidden again when a successful response carries no items.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.ui.GoToActivity;
import cn.brisarex.ui.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOfferView extends LinearLayout {
    private String TAG = "SpecialOfferView";
    private Activity activity;
    private View view;
    private WrapContentHeightViewPager pager;
    private SpecialOfferAdapter adapter;
    /**
     * Dot views currently in llDot, one per page; kept across updates and only grown or trimmed,
     * never rebuilt.
     */
    private List<View> dotViews = new ArrayList<>();
    private LinearLayout llDot;
    /**
     * Page layouts that the pager adapter shows; cleared and refilled on each successful,
     * non-empty update.
     */
    private List<LinearLayout> llPages = new ArrayList<>();

    /**
     * Inflates the layout with no parent and adds it as a full-width child; the context is cast to
     * Activity, so it must be one. Starts hidden until updateData finds items.
     */
    public SpecialOfferView(Context context){
        super(context);
        activity = (Activity) context;
        view = LayoutInflater.from(context).inflate(R.layout.view_special_offer,null);
        llDot = (LinearLayout) view.findViewById(R.id.ll_dot);
        pager = (WrapContentHeightViewPager) view.findViewById(R.id.pager);
        adapter= new SpecialOfferAdapter();
        pager.setOnPageChangeListener(new PagerChangListener());
        pager.setAdapter(adapter);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);
        setVisibility(View.GONE);
    }

    /**
     * Sets up nothing beyond the LinearLayout itself; install uses the single-argument
     * constructor, which builds the pager and dots.
     */
    public SpecialOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view with full width and wrap-content height, ready to be added to a parent.
     */
    public static SpecialOfferView install(Activity activity){

        SpecialOfferView specialOfferView = new SpecialOfferView(activity);
        specialOfferView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        return specialOfferView;
    }


    public void updateData(){
        Api.getCMS("1388", AppContext.getAppContext(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // An empty body is ignored, and the view keeps whatever it showed
                            // before.
                            if(!TextUtils.isEmpty(result)){
                                JSONObject jsonObject = new JSONObject(result);
                                HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                                // Any code other than the normal one shows the server's message
                                // and leaves the current pages in place.
                                if(httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL){
                                    Toast.makeText(AppContext.getAppContext(),httpApiHeader.getMessage(),Toast.LENGTH_SHORT).show();
                                }else {
                                    List<CmsModule> cmsModuleList = CmsModule.parseJsonArrayObject(jsonObject);

                                    if (cmsModuleList != null && cmsModuleList.size() > 0) {
                                        LinearLayout ll = null;
                                        // ll starts null but is created on the first pass, since 0
                                        // % 3 == 0.
                                        llPages.clear();
                                        for (int i = 0; i < cmsModuleList.size(); i++) {
                                            final CmsModule module = cmsModuleList.get(i);
                                            // A new page starts every third item: with 7 items,
                                            // pages hold 3, 3 and 1, and addDot receives page
                                            // indices 0, 1 and 2.
                                            if (i % 3 == 0) {
                                                ll = new LinearLayout(activity);
                                                ll.setOrientation(LinearLayout.HORIZONTAL);
                                                ll.setLayoutParams(new ViewGroup.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                                llPages.add(ll);
                                                addDot(i / 3);
                                            }

                                            //增加项
                                            View item = LayoutInflater.from(activity).inflate(R.layout.view_special_offer_item, null);
                                            ItemHolder itemHolder = new ItemHolder(item);
                                            itemHolder.setData(module);
                                            item.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    GoToActivity.toCmsView(activity, module);
                                                }
                                            });
                                            // Weight 1 makes the items on a page share its width
                                            // equally.
                                            ll.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));


                                            // A vertical divider follows the first and second item
                                            // on a page, but not the third.
                                            if (i % 3 != 2) {
                                                //增加竖线
                                                View lineV = LayoutInflater.from(activity).inflate(R.layout.view_line_v, null);
                                                ll.addView(lineV, new LinearLayout.LayoutParams(
                                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                            }
                                        }

                                        // Because getItemPosition returns POSITION_NONE, this
                                        // makes the pager drop and rebuild every page from the new
                                        // llPages.
                                        adapter.notifyDataSetChanged();
                                        pager.setCurrentItem(0);
                                        // Removes dots left over from an earlier, longer list:
                                        // with 4 dots and 2 pages, the last two are removed from
                                        // both dotViews and llDot.
                                        while (dotViews.size() > llPages.size()) {
                                            llDot.removeView(dotViews.remove(dotViews.size() - 1));
                                        }
                                        // Marks the first page's dot, matching setCurrentItem(0)
                                        // above.
                                        dotViews.get(0).setBackgroundResource(R.drawable.dot_focused);
                                        setVisibility(View.VISIBLE);
                                    } else {
                                        setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG,"加载首页特价失败:"+volleyError.getMessage(),volleyError);
                    }
                });
    }

    /**
     * Serves the prebuilt page layouts from llPages: instantiateItem adds the stored layout itself
     * to the pager and returns it as the key, and destroyItem removes it again.
     */
    private class SpecialOfferAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager vp = (ViewPager) container;
            LinearLayout ll = llPages.get(position);
            vp.addView(ll);
            return ll;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object){
            ViewPager vp = (ViewPager) view;
            vp.removeView((View) object);
        }

        @Override
        public int getCount() {
            return llPages.size();
        }

        @Override
        public int getItemPosition(Object object){
            // Every page is reported as gone, so a data change re-creates all pages instead of
            // keeping the old layouts.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the page view itself, so identity comparison is enough.
            return view == object;
        }
    }

    private class PagerChangListener implements ViewPager.OnPageChangeListener {
        /**
         * Remembers the last selected page so each page change resets only that dot and focuses
         * the new one.
         */
        private int oldPosition = 0;
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            dotViews.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dotViews.get(i).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Adds a dot only when pos is past the last existing one, so repeated updates reuse dots: with
     * 2 dots, addDot(1) does nothing and addDot(2) adds a third. Dots are 8dp squares with 5dp
     * side margins, converted to pixels by DensityUtil.dip2px.
     */
    private final void addDot(int pos) {
        final int num = dotViews.size();
        if (num - 1 < pos) {
            View dv = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.dot_view, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 8),
                    DensityUtil.dip2px(activity, 8));
            params.leftMargin = DensityUtil.dip2px(activity, 5);
            params.rightMargin = DensityUtil.dip2px(activity, 5);
            dotViews.add(dv);
            llDot.addView(dv, params);
        }
    }

    /**
     * Looks up the views of one inflated item and binds one CmsModule to them.
     */
    private class ItemHolder{
        private NetworkImageView image;
        private TextView txtTitle;
        private TextView txtPrice;
        private TextView txtDiscount;


        public ItemHolder(View itemView){
            image = (NetworkImageView) itemView.findViewById(R.id.niv_image);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
            txtDiscount = (TextView) itemView.findViewById(R.id.txt_discount);
        }

        public void setData(CmsModule cmsModule){
            txtTitle.setText(cmsModule.getTitle());
            // The image URL is a fixed image host prefix plus the module's relative picture path;
            // the price shows the subtitle after a currency sign, and the discount shows the
            // discount info followed by a fixed suffix.
            image.setImageUrl("http://img.shop.example" + cmsModule.getPicURL(),
                    AppContext.getAppContext().getImageLoader());
            txtPrice.setText("￥"+cmsModule.getSubTitle());
            txtDiscount.setText(cmsModule.getDiscountInfo() + "折");
        }
    }
}

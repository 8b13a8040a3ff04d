/*
 * Shows up to five recommended-brand CMS images in a block and opens the CMS view for an image
 * when it is tapped. updateData fetches the modules and, on a normal response code, stores them
 * and calls bindData. bindData shows or hides the block and sizes, loads and wires each image
 * slot. The first image takes the configured height and the others take a share derived from it,
 * so setHeight must be called before data arrives. The block starts hidden and stays hidden while
 * the list is empty.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandTuijianView extends BaseLinearLayoutView {

    /**
     * Replaced on each successful response. bindData reads it by index, and the first slot's click
     * handler reads it again at click time.
     */
    private List<CmsModule> cmsModuleList;
    private String TAG = "BrandTuijianView";
    public int width;
    /**
     * Set by setHeight. height is the pixel height of the first image and the base for the others,
     * and it stays 0 until setHeight is called.
     */
    public int height;

    public BrandTuijianView(Context context) {
        super(context);
        // findViewById works here because the superclass constructor has already added the
        // inflated layout. Only this constructor hides the block and wires the more link; the
        // AttributeSet constructor does neither.
        setVisibility(GONE);
        findViewById(R.id.txt_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToActivity.toBrandListActivity((Activity) getContext());
            }
        });
    }

    public BrandTuijianView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static BrandTuijianView install(Activity activity) {
        BrandTuijianView brandTuijianView = new BrandTuijianView(activity);
        return brandTuijianView;
    }
    public void setHeight(int width , int height){
        this.width = width;
        this.height = height;
    }

    @Override
    protected View getView() {
       // Called from the superclass constructor, so it uses only getContext and no fields of this
       // class.
       return LayoutInflater.from(getContext()).inflate(R.layout.view_brand_tuijian, null);
    }

    @Override
    public void bindData() {
        // A null or empty list hides the whole block and skips binding.
        if(cmsModuleList!=null&&cmsModuleList.size()>0){
            this.setVisibility(View.VISIBLE);
        }else {
            this.setVisibility(View.GONE);
            return;
        }
        // Slot k is bound only when the list has at least k modules; slots beyond the list keep
        // whatever an earlier bind gave them.
        if(cmsModuleList.size()>=1){
            final NetworkImageView imv_1 = (NetworkImageView) findViewById(R.id.imv_1);
            ViewGroup.LayoutParams layoutParams = imv_1.getLayoutParams();
            // The first image takes the full configured height.
            layoutParams.height=height;
            imv_1.setMatchFill(true);
            imv_1.setLayoutParams(layoutParams);
            // The picture path is appended directly to a fixed image host prefix, with no
            // separator added.
            imv_1.setImageUrl("http://img5.store.example"+cmsModuleList.get(0).getPicURL(), AppContext.getAppContext().getImageLoader());
            imv_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at click time, so after a later response this opens the
                    // module that is then at index 0.
                    GoToActivity.toCmsView((Activity)getContext(),cmsModuleList.get(0));
                }
            });
        }
        if(cmsModuleList.size()>=2){
            final NetworkImageView imv_2 = (NetworkImageView) findViewById(R.id.imv_2);
            ViewGroup.LayoutParams layoutParams = imv_2.getLayoutParams();
            // Each smaller slot gets (height - 3 × 6dp) / 2. Where 6dp is 18 px, a height of 300
            // gives (300 - 54) / 2 = 123 px.
            layoutParams.height=(height-DensityUtil.dip2px(getContext(),6)*3)/2;
            imv_2.setMatchFill(true);
            imv_2.setLayoutParams(layoutParams);
            imv_2.setImageUrl("http://img5.store.example"+cmsModuleList.get(1).getPicURL(), AppContext.getAppContext().getImageLoader());
            // Captured at bind time, unlike slot 1, so the click opens this module even if the
            // list is later replaced.
            final CmsModule cmsModule2 = cmsModuleList.get(1);
            imv_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToActivity.toCmsView((Activity)getContext(),cmsModule2);
                }
            });
        }
        if(cmsModuleList.size()>=3){
            final NetworkImageView imv_3 = (NetworkImageView) findViewById(R.id.imv_3);
            ViewGroup.LayoutParams layoutParams = imv_3.getLayoutParams();
            layoutParams.height=(height-DensityUtil.dip2px(getContext(),6)*3)/2;
            imv_3.setMatchFill(true);
            imv_3.setLayoutParams(layoutParams);
            imv_3.setImageUrl("http://img5.store.example"+cmsModuleList.get(2).getPicURL(), AppContext.getAppContext().getImageLoader());
            final CmsModule cmsModule3 = cmsModuleList.get(2);
            imv_3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToActivity.toCmsView((Activity)getContext(),cmsModule3);
                }
            });
        }

        if(cmsModuleList.size()>=4){
            final NetworkImageView imv_4 = (NetworkImageView) findViewById(R.id.imv_4);
            ViewGroup.LayoutParams layoutParams = imv_4.getLayoutParams();
            layoutParams.height=(height-DensityUtil.dip2px(getContext(),6)*3)/2;
            imv_4.setMatchFill(true);
            imv_4.setLayoutParams(layoutParams);
            imv_4.setImageUrl("http://img5.store.example"+cmsModuleList.get(3).getPicURL(), AppContext.getAppContext().getImageLoader());
            final CmsModule cmsModule4 = cmsModuleList.get(3);
            imv_4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToActivity.toCmsView((Activity)getContext(),cmsModule4);
                }
            });
        }
        if(cmsModuleList.size()>=5){
            final NetworkImageView imv_5 = (NetworkImageView) findViewById(R.id.imv_5);
            ViewGroup.LayoutParams layoutParams = imv_5.getLayoutParams();
            layoutParams.height=(height-DensityUtil.dip2px(getContext(),6)*3)/2;
            imv_5.setLayoutParams(layoutParams);
            imv_5.setMatchFill(true);
            imv_5.setImageUrl("http://img5.store.example" + cmsModuleList.get(4).getPicURL(), AppContext.getAppContext().getImageLoader());
            final CmsModule cmsModule5 = cmsModuleList.get(4);
            imv_5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToActivity.toCmsView((Activity)getContext(),cmsModule5);
                }
            });
        }
        if(cmsModuleList.size()>=6){

        }
    }

    @Override
    public void updateData() {
        // A normal response code replaces the list and rebinds. Any other code shows the server's
        // message, and bad JSON or a network error (logged with TAG) leave the block as it was.
        Api.getCMS("1422", AppContext.getAppContext(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        HttpApiHeader apiHeader = HttpApiHeader.parseObject(jsonObject);
                        if (apiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(AppContext.getAppContext(), apiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            cmsModuleList = CmsModule.parseJsonArrayObject(jsonObject);
                            bindData();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "加载秒杀失败:" + error.getMessage(), error);
            }
        });
    }
}

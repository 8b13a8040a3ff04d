/*
 * Shows a titled home-page block of up to five network images, filled from one CMS module list.
 * install creates the view hidden, with its title and module id, and a later updateData call
 * requests the list through Api.getCMS. The response handler binds the first five entries to img1
 * to img5, makes each image open GoToActivity.toCmsView for its entry, and makes the block visible
 * only when the list is non-empty. The hosting Activity is kept from construction and used as the
 * click target context. onMeasure gives img1 and img4 a minimum height of about half the screen
 * width on every measure pass.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页品牌专区
 */
public class ZhuanQuHomeView extends LinearLayout {

    /**
     * Hosting activity taken from the constructor context; the image click handlers pass it to
     * GoToActivity.toCmsView.
     */
    private Activity activity;
    /**
     * Module id sent to Api.getCMS; only install sets it, so a view built directly through a
     * constructor requests with null.
     */
    private String moduleId;
    /**
     * Root of the inflated layout, added as the only child of this LinearLayout.
     */
    private View view;
    /**
     * Image slots for list entries 0 to 4 in order; a slot with no matching entry keeps whatever
     * it showed before.
     */
    private NetworkImageView img1;
    private NetworkImageView img2;
    private NetworkImageView img3;
    private NetworkImageView img4;
    private NetworkImageView img5;
    private TextView txtTitle;

    /**
     * 安装一个首页广告view
     *
     * @param ctn      activity
     * @param title    标题
     * @param moduleId 接口地址中 id
     * @return view
     */
    public static ZhuanQuHomeView install(Activity ctn, String title, String moduleId) {
        ZhuanQuHomeView view = new ZhuanQuHomeView(ctn);
        // MATCH_PARENT width and WRAP_CONTENT height let the block fill its row and size to its
        // images.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        view.setTitle(title);
        // moduleId is written after construction, so updateData must be called after install for
        // the request to carry it.
        view.moduleId = moduleId;
        return view;
    }

    public ZhuanQuHomeView(Context context) {
        this(context, null);
    }

    public ZhuanQuHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
        // Inflated without a parent and then added with explicit params, so the layout root's own
        // params are not used.
        view = LayoutInflater.from(context).inflate(R.layout.view_home_zhuanqu, null);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        img1 = (NetworkImageView) view.findViewById(R.id.img_1);
        img2 = (NetworkImageView) view.findViewById(R.id.img_2);
        img3 = (NetworkImageView) view.findViewById(R.id.img_3);
        img4 = (NetworkImageView) view.findViewById(R.id.img_4);
        img5 = (NetworkImageView) view.findViewById(R.id.img_5);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        addView(view, param);

        // Starts GONE so the block takes no space until updateData receives at least one module.
        setVisibility(View.GONE);
    }

    private void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void updateData() {
        // Results arrive only through the two listeners below; updateData itself changes no view
        // directly.
        Api.getCMS(moduleId, AppContext.getAppContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // A null or empty body is ignored, leaving visibility and images as they were.
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        // A code other than CODE_NORMAL shows the server message as a toast and
                        // leaves visibility and images unchanged.
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(AppContext.getAppContext(), header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            List<CmsModule> modules = CmsModule.parseJsonArrayObject(jsonObject);
                            // A null or empty list hides the block; otherwise up to five entries
                            // are bound, and any beyond index 4 are dropped. Example: three
                            // modules fill img1 to img3 and leave img4 and img5 untouched.
                            if (modules != null && modules.size() > 0) {

                                if (modules.size() > 0) {
                                    // final so the click listener below can capture this entry.
                                    final CmsModule cmsModule = modules.get(0);
                                    // The image URL is a fixed host prefix followed by the
                                    // module's picURL, loaded through the app-wide image loader.
                                    img1.setImageUrl("http://img5.shop.example" + cmsModule.getPicURL(), AppContext
                                            .getAppContext()
                                            .getImageLoader());
                                    img1.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            GoToActivity.toCmsView(activity, cmsModule);
                                        }
                                    });
                                }

                                if (modules.size() > 1) {
                                    final CmsModule cmsModule = modules.get(1);
                                    img2.setImageUrl("http://img5.shop.example" + cmsModule.getPicURL(), AppContext
                                            .getAppContext()
                                            .getImageLoader());
                                    img2.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            GoToActivity.toCmsView(activity, cmsModule);
                                        }
                                    });
                                }

                                if (modules.size() > 2) {
                                    final CmsModule cmsModule = modules.get(2);
                                    img3.setImageUrl("http://img5.shop.example" + cmsModule.getPicURL(), AppContext
                                            .getAppContext()
                                            .getImageLoader());
                                    img3.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            GoToActivity.toCmsView(activity, cmsModule);
                                        }
                                    });
                                }

                                if (modules.size() > 3) {
                                    final CmsModule cmsModule = modules.get(3);
                                    img4.setImageUrl("http://img5.shop.example" + cmsModule.getPicURL(), AppContext
                                            .getAppContext()
                                            .getImageLoader());
                                    img4.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            GoToActivity.toCmsView(activity, cmsModule);
                                        }
                                    });
                                }

                                if (modules.size() > 4) {
                                    final CmsModule cmsModule = modules.get(4);
                                    img5.setImageUrl("http://img5.shop.example" + cmsModule.getPicURL(), AppContext
                                            .getAppContext()
                                            .getImageLoader());
                                    img5.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            GoToActivity.toCmsView(activity, cmsModule);
                                        }
                                    });
                                }

                                // The block is made visible only after binding, so it appears with
                                // its images already requested.
                                ZhuanQuHomeView.this.setVisibility(View.VISIBLE);
                            } else {
                                ZhuanQuHomeView.this.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and visibility stays as before.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so a failed request leaves a block that was never shown
            // still hidden.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = AppContext.getAppContext().getScreenSize();
        int w_screen = dm.widthPixels;
        // w is half of the screen width minus a 0.5dp gap converted to pixels. Example: on a
        // 1080-pixel-wide screen where dip2px returns 2, w = (1080 - 2) / 2 = 539.
        int w = (w_screen - DensityUtil.dip2px(activity, 0.5F)) / 2;
        // Only img1 and img4 get the minimum height, and it is set before super.onMeasure so the
        // children are measured with it.
        img1.setMinimumHeight(w);
        img4.setMinimumHeight(w);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

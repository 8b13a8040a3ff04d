/*
 * Builds a shop home screen from several server requests: an endless banner pager with dot
 * indicators, a flash-sale countdown with up to three goods, a three-per-row top ad grid, four
 * fixed ad blocks, a two-per-row recommendation list and four navigation shortcuts. The root view
 * is inflated once in onCreate and reused. onCreateView detaches it, wires its views and calls
 * loadData, whose JSON callbacks fill those views. A scheduled executor advances the banner every
 * five seconds and a daemon Timer ticks the countdown every second. Both only post codes to one
 * Handler, which changes the views. Pulling down re-runs loadData.
 */
package com.cynonor.view.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;
import cn.brisarex.http.toolbox.NetworkTextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.DefaultImageConstant;
import com.cynonor.view.NetContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.bean.FlashShopping;
import com.cynonor.view.bean.FlashShoppingGoods;
import com.cynonor.view.bean.ScrollImage;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.ui.ActivitySg;
import com.cynonor.view.ui.BrandSaleListActivity;
import com.cynonor.view.ui.CouponActivity;
import com.cynonor.view.ui.GoToActivity;
import com.cynonor.view.ui.GoodsDetailActivity;
import com.cynonor.view.ui.GoodsListActivity;
import com.cynonor.view.ui.LoginActivity;
import com.cynonor.view.ui.OrderActivtiy;
import com.cynonor.view.ui.SearchActivtiy;
import com.cynonor.view.ui.ZhuantiListActivity;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.weget.ListLayout;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.ui.weget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both pull listeners, but initView registers this fragment only as the header
 * listener.
 */
public class FlashShoppingFragment2 extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private static final java.lang.String TAG = "FlashShoppingFragment2";

    /**
     * Root layout, inflated once with no parent and reused each time onCreateView runs.
     * onCreateView and onDestroy detach it from any old parent.
     */
    private View view;

    private Activity activity;

    private AppContext appContext;
    // ViewPager：左右滚动
    private ViewPager imagePager;

    private LinearLayout dotLayout;

    private ImagePageViewAdapter imagePageViewAdapter;

    private FrameLayout srocll_imv_layout;

    /**
     * Banner page index shared by ScrollTask on the executor thread, the Handler and
     * PagerChangListener. It is a pager position, not an image index: pages map to images by
     * modulo, so it can grow far past the number of images.
     */
    private int currentItem = 0;

    private PullToRefreshView pull_refresh_view;

    private TextView hourTxt;
    private TextView minutes;
    private TextView seconds;

    /**
     * First flash-sale entry of the latest response. Being static, it is shared by every instance
     * of this class; setSGGoods reads it.
     */
    private static FlashShopping flashShopping;

    /**
     * Handler message codes. ScrollTask sends the literal 0 and ClockTimeTask the literal 1, so
     * these values must keep matching those calls.
     */
    private final int IMAGE_PAGER = 0;
    private final int TIMER = 1;

    /**
     * Created anew in every onResume and shut down in onPause, so each visible period has its own
     * auto-scroll thread.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * One dot per banner index. addDot only ever appends, and initTopImage replaces the list.
     */
    private List<View> dotViews;

    /**
     * Pages behind the banner pager. getScrollList reuses entries by index and trims extras, so
     * its size equals the latest response's item count.
     */
    private List<NetworkImageView> productPictureImageView;

    /**
     * Daemon timer (constructed with true), so it does not keep the process alive. onDestroy
     * cancels it and sets it to null, after which startTimer does nothing.
     */
    private Timer timer;

    /**
     * Current countdown task. Being non-null also marks that the countdown has started, which
     * stops getHourShopping from scheduling a second one.
     */
    private ClockTimeTask clockTimeTask;

    private LinearLayout flash_shopping_layout;
    private ListLayout listlayout;
    private LoadingDailog loadingDailog;

    private NetworkImageView sgimg1;
    private NetworkImageView sgimg2;
    private NetworkImageView sgimg3;

    private TextView sgprice1;
    private TextView sgprice2;
    private TextView sgprice3;

    private TextView sgdiscount1;
    private TextView sgdiscount2;
    private TextView sgdiscount3;
    private LinearLayout sg1;
    private LinearLayout sg2;
    private LinearLayout sg3;

    /**
     * Top ad modules, replaced as a whole by getTopAdType. TopAdAdapter reads it directly for its
     * row count, its images and its clicks.
     */
    private List<CmsModule> adtypelist;

    private TopAdAdapter topAdAdapter;
    /**
     * Seconds left in the flash sale. Each TIMER message decrements it and redraws the clock.
     */
    private int endtime;
    private LinearLayout content_ad;
    private LinearLayout type_tuijian_layout;
    /**
     * Ad blocks, one per module id. addAdView creates each lazily the first time its id is seen.
     */
    private View baijiuView;
    private View putaojiuView;
    private View yangjiuView;
    private View otherView;
    /**
     * Module ids sent to Api.getCMS. The tuijian id fills type_tuijian_layout and the other four
     * each map to one block view in content_ad.
     */
    private final String MODUL_ID_BAIJIU = "1256";
    private final String MODUL_ID_PUTAOJIU = "1257";
    private final String MODUL_ID_YANGJIU = "1258";
    private final String MODUL_ID_OTHER = "1259";
    private final String MODUL_ID_TYPE_TUIJIAN = "1260";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "商城";
        activity = getActivity();
        appContext = (AppContext) activity.getApplication();
        timer = new Timer(true);
        adtypelist = new ArrayList<CmsModule>();
        // A null root means the layout is not bound to any parent yet. onCreateView attaches it
        // through its return value.
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_flash_shopping2, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        initView();
        initTopImage();
        initContentMidAD();
        loadData();

        return view;
    }

    /**
     * The flash-sale, banner and top ad requests go through initdata and so start about a second
     * late. The CMS block requests start at once.
     */
    private final void loadData() {
        initdata();
        loadContentMidADData();
    }

    /**
     * Looks up every view the callbacks later fill and sets the static click targets. Some of
     * these listeners may later be replaced by getNavigationControl.
     */
    public final void initView() {
        listlayout = (ListLayout) view.findViewById(R.id.listlayout);
        topAdAdapter = new TopAdAdapter();
        listlayout.setAdapter(topAdAdapter);
        pull_refresh_view = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        // Only pull-down refresh is wired; onFooterRefresh is not registered here.
        pull_refresh_view.setOnHeaderRefreshListener(this);

        hourTxt = (TextView) view.findViewById(R.id.hour);
        minutes = (TextView) view.findViewById(R.id.minutes);
        seconds = (TextView) view.findViewById(R.id.seconds);

        sgimg1 = (NetworkImageView) view.findViewById(R.id.sgimg1);
        sgprice1 = (TextView) view.findViewById(R.id.sgprice1);
        sgdiscount1 = (TextView) view.findViewById(R.id.sgdiscount1);

        sgimg2 = (NetworkImageView) view.findViewById(R.id.sgimg2);
        sgprice2 = (TextView) view.findViewById(R.id.sgprice2);
        sgdiscount2 = (TextView) view.findViewById(R.id.sgdiscount2);

        sgimg3 = (NetworkImageView) view.findViewById(R.id.sgimg3);
        sgprice3 = (TextView) view.findViewById(R.id.sgprice3);
        sgdiscount3 = (TextView) view.findViewById(R.id.sgdiscount3);

        content_ad = (LinearLayout) view.findViewById(R.id.content_ad);
        type_tuijian_layout = (LinearLayout) view.findViewById(R.id.type_tuijian_layout);
        sg1 = (LinearLayout) view.findViewById(R.id.sg1);
        sg2 = (LinearLayout) view.findViewById(R.id.sg2);
        sg3 = (LinearLayout) view.findViewById(R.id.sg3);

        flash_shopping_layout = (LinearLayout) view.findViewById(R.id.flash_shopping_layout);

        view.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toSearcher();
            }
        });

        view.findViewById(R.id.tobrandlist).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(activity, ActivitySg.class));
            }
        });
        view.findViewById(R.id.toconsultation).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GoToActivity.toWineIdentifyActivity(activity);
            }
        });
        view.findViewById(R.id.wuliu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toPendingDeliver();
            }
        });

        // Login-gated: a logged-out user is sent to the login screen instead.
        view.findViewById(R.id.yyy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CacheLoginUtil.isLogin()) {
                    GoToActivity.toShakeActivity(activity);
                } else {
                    toLogin();
                }
            }
        });

        // Started last, because its callback looks up the shortcut views that exist only after the
        // inflation done in onCreate.
        getNavigationControl();


    }

    /**
     * Opens the order screen on its receipt tab when the user is logged in, and the login screen
     * otherwise.
     */
    public final void toPendingDeliver() {
        if (!CacheLoginUtil.isLogin()) {
            toLogin();
        } else {
            Intent intent = new Intent();
            intent.putExtra("TYPE", OrderActivtiy.TAB_RECEIPT);
            intent.setClass(activity, OrderActivtiy.class);
            activity.startActivity(intent);
        }
    }

    public final void toLogin() {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Creates the four blocks hidden up front. Because addAdView appends a block only when it is
     * first created, this fixes their order in content_ad as baijiu, putaojiu, yangjiu, other,
     * whatever order the responses arrive in.
     */
    public final void initContentMidAD() {
        addAdView(MODUL_ID_BAIJIU, View.GONE);
        addAdView(MODUL_ID_PUTAOJIU, View.GONE);
        addAdView(MODUL_ID_YANGJIU, View.GONE);
        addAdView(MODUL_ID_OTHER, View.GONE);

    }


    /**
     * The request order here does not change the layout order, which initContentMidAD already
     * fixed. The last id fills the recommendation list rather than a block.
     */
    private final void loadContentMidADData() {
        getCMS(MODUL_ID_BAIJIU);
        getCMS(MODUL_ID_OTHER);
        getCMS(MODUL_ID_PUTAOJIU);
        getCMS(MODUL_ID_YANGJIU);
        getCMS(MODUL_ID_TYPE_TUIJIAN);
    }


    /**
     * Maps each returned content id to one of four shortcut views; other ids are skipped. An empty
     * body, an error code or a failed request leaves the shortcuts as initView set them.
     */
    public final void getNavigationControl() {
        Api.getCMS("1296", appContext, new Response.Listener<String>() {
            public void onResponse(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        HttpApiHeader headerApi = HttpApiHeader.parseObject(jsonObject);
                        if (headerApi.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, headerApi.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {

                            List<CmsModule> adtypelist = CmsModule.parseJsonArrayObject(jsonObject);
                            for (final CmsModule cmsModule : adtypelist) {
                                NetworkTextView textView = null;
                                if ("14786".equals(cmsModule.getContentId())) {
                                    textView = (NetworkTextView) view.findViewById(R.id.tobrandlist);
                                } else if ("14787".equals(cmsModule.getContentId())) {
                                    textView = (NetworkTextView) view.findViewById(R.id.wuliu);
                                } else if ("14788".equals(cmsModule.getContentId())) {
                                    textView = (NetworkTextView) view.findViewById(R.id.toconsultation);
                                } else if ("14789".equals(cmsModule.getContentId())) {
                                    textView = (NetworkTextView) view.findViewById(R.id.yyy);
                                }
                                if (textView != null) {
                                    // The icon side is one ninth of the screen width, truncated to
                                    // int. For example, a width of 1000 px gives 111.111…, so 111
                                    // px.
                                    Integer wpx = (int) (0.1111111111111111 * appContext.getScreenSize().widthPixels);
                                    textView.setImageUrl(NetworkTextView.TOP, wpx, wpx, "http://img5.cdn.example" + cmsModule.getPicURL(), NetContext.getImageLoader());
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setText(cmsModule.getTitle());
                                    // Items whose activity type is "0" get no new listener. Those
                                    // views keep the click handler set in initView, while the
                                    // others have it replaced by a jump to the CMS module stored
                                    // in the view's tag.
                                    if (!"0".equals(cmsModule.getActivityType())) {
                                        textView.setTag(cmsModule);
                                        textView.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                CmsModule tag = (CmsModule) v.getTag();
                                                GoToActivity.toCmsView(activity, tag);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


    /**
     * Loads the top ad grid. It swaps in the new list, asks the adapter to redraw, and shows ll_pp
     * only when at least one module came back.
     */
    public final void getTopAdType() {
        Api.getCMS("1222", appContext, new Response.Listener<String>() {
            public void onResponse(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        HttpApiHeader headerApi = HttpApiHeader.parseObject(jsonObject);
                        if (headerApi.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, headerApi.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {


                            adtypelist = CmsModule.parseJsonArrayObject(jsonObject);
                            topAdAdapter.notifDataChange();
                            if (adtypelist != null && adtypelist.size() > 0) {
                                view.findViewById(R.id.ll_pp).setVisibility(View.VISIBLE);
                            } else {
                                view.findViewById(R.id.ll_pp).setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


    /**
     * Handles one CMS module id per call. The tuijian id rebuilds the recommendation rows; any
     * other id fills up to three images in that id's block. An empty CmsModuleList returns early,
     * leaving the block hidden as initContentMidAD created it.
     */
    public final void getCMS(final String TypeModulId) {

        Api.getCMS(TypeModulId, appContext, new Response.Listener<String>() {
            public void onResponse(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        HttpApiHeader headerApi = HttpApiHeader.parseObject(jsonObject);
                        if (headerApi.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, headerApi.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray cmsModuleListArrayJSON = jsonObject.getJSONArray("CmsModuleList");

                            int arrayCount = cmsModuleListArrayJSON.length();
                            if (arrayCount == 0) {
                                return;
                            }

                            // Shown once any module returns items, and never hidden again by this
                            // code.
                            view.findViewById(R.id.sp).setVisibility(View.VISIBLE);


                            if (MODUL_ID_TYPE_TUIJIAN.equals(TypeModulId)) {
                                synchronized (type_tuijian_layout) {
                                    // Clearing first makes a refresh replace the rows instead of
                                    // appending a second copy.
                                    type_tuijian_layout.removeAllViews();
                                    View tuijianView = null;
                                    for (int i = 0; i < arrayCount; i++) {
                                        JSONObject cmoduleJSON = cmsModuleListArrayJSON.getJSONObject(i);
                                        CmsModule homeAdContent = CmsModule.parseJsonObject(cmoduleJSON);
                                        // The row returned by each call is passed to the next, so
                                        // addTypeTuijian can put two items in each row.
                                        tuijianView = addTypeTuijian(homeAdContent, tuijianView);
                                    }

                                }
                            } else {
                                // With GONE this returns the existing block and hides it while its
                                // images change; the call below shows it again.
                                View adView = addAdView(TypeModulId, View.GONE);
                                AdContentHolder viewHolder = (AdContentHolder) adView.getTag();
                                // The holder is created only once per block and kept in its tag,
                                // so refreshes reuse the same views and click listeners.
                                if (viewHolder == null) {
                                    viewHolder = new AdContentHolder(adView);
                                    adView.setTag(viewHolder);
                                }
                                // Only the first three items are used. With fewer than three, the
                                // unused slots keep whatever an earlier response put there.
                                for (int i = 0; i < arrayCount; i++) {
                                    JSONObject cmoduleJSON = cmsModuleListArrayJSON.getJSONObject(i);
                                    CmsModule homeAdContent = CmsModule.parseJsonObject(cmoduleJSON);
                                    if (i == 0) {
                                        viewHolder.img_1.setImageUrl("http://img5.cdn.example" + homeAdContent.getPicURL(), appContext.getImageLoader());
                                        viewHolder.img_1.setDefaultImageResId(R.drawable.default_600_290);
                                        viewHolder.homeAdContent1 = homeAdContent;
                                    } else if (i == 1) {
                                        viewHolder.img_2.setImageUrl("http://img5.cdn.example" + homeAdContent.getPicURL(), appContext.getImageLoader());
                                        viewHolder.img_2.setDefaultImageResId(R.drawable.default_600_290);
                                        viewHolder.homeAdContent2 = homeAdContent;
                                    } else if (i == 2) {
                                        viewHolder.img_3.setImageUrl("http://img5.cdn.example" + homeAdContent.getPicURL(), appContext.getImageLoader());
                                        viewHolder.img_3.setDefaultImageResId(R.drawable.default_600_290);
                                        viewHolder.homeAdContent3 = homeAdContent;
                                    }
                                }
                                if (arrayCount > 0) {
                                    addAdView(TypeModulId, View.VISIBLE);
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        });


    }

    /**
     * Returns the block view for a module id, inflating and appending it to content_ad on first
     * use, and sets the given visibility. Baijiu and yangjiu use the left item layout; putaojiu
     * and other use the right one.
     */
    private final synchronized View addAdView(String TypeModulId, int visable) {

        View itemView = null;
        if (MODUL_ID_BAIJIU.equals(TypeModulId)) {
            if (baijiuView == null) {
                baijiuView = LayoutInflater.from(appContext).inflate(R.layout.home_type_show_left_item, null);
                content_ad.addView(baijiuView);
            }
            itemView = baijiuView;
        } else if (MODUL_ID_OTHER.equals(TypeModulId)) {
            if (otherView == null) {
                otherView = LayoutInflater.from(appContext).inflate(R.layout.home_type_show_right_item, null);
                content_ad.addView(otherView);
            }
            itemView = otherView;
        } else if (MODUL_ID_PUTAOJIU.equals(TypeModulId)) {
            if (putaojiuView == null) {
                putaojiuView = LayoutInflater.from(appContext).inflate(R.layout.home_type_show_right_item, null);
                content_ad.addView(putaojiuView);
            }
            itemView = putaojiuView;
        } else if (MODUL_ID_YANGJIU.equals(TypeModulId)) {
            if (yangjiuView == null) {
                yangjiuView = LayoutInflater.from(appContext).inflate(R.layout.home_type_show_left_item, null);
                content_ad.addView(yangjiuView);
            }
            itemView = yangjiuView;
        }
        itemView.setVisibility(visable);
        return itemView;

    }

    /**
     * View holder for one recommendation row. count holds how many of its two slots are filled,
     * from 0 to 2.
     */
    public class TypeTuijianHolder {
        public int count;
        public LinearLayout layout_1;
        public LinearLayout layout_2;
        public NetworkImageView img_1;
        public NetworkImageView img_2;

        public CmsModule homeAdContent1;
        public CmsModule homeAdContent2;


        public TypeTuijianHolder(View view) {
            layout_1 = (LinearLayout) view.findViewById(R.id.layout_1);
            layout_2 = (LinearLayout) view.findViewById(R.id.layout_2);

            img_1 = (NetworkImageView) view.findViewById(R.id.img_1);
            img_2 = (NetworkImageView) view.findViewById(R.id.img_2);
            // The listener reads homeAdContent1 when it is clicked, not when it is created, so a
            // module assigned after construction is still used.
            layout_1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GoToActivity.toCmsView(activity, homeAdContent1);

                }
            });
            layout_2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GoToActivity.toCmsView(activity, homeAdContent2);
                }
            });
        }
    }

    /**
     * View holder for one ad block with three image slots. getCMS stores one in each block's tag
     * and reuses it.
     */
    public class AdContentHolder {

        public NetworkImageView img_1;

        public NetworkImageView img_2;
        public NetworkImageView img_3;

        public RelativeLayout layout_1;

        public RelativeLayout layout_2;

        public RelativeLayout layout_3;


        public CmsModule homeAdContent1;
        public CmsModule homeAdContent2;
        public CmsModule homeAdContent3;

        public AdContentHolder(View view) {

            img_1 = (NetworkImageView) view.findViewById(R.id.img_1);

            img_2 = (NetworkImageView) view.findViewById(R.id.img_2);
            img_3 = (NetworkImageView) view.findViewById(R.id.img_3);

            layout_1 = (RelativeLayout) view.findViewById(R.id.layout_1);
            layout_2 = (RelativeLayout) view.findViewById(R.id.layout_2);
            layout_3 = (RelativeLayout) view.findViewById(R.id.layout_3);

            // Each listener reads its module field at click time, so a refresh that replaces the
            // modules changes where a click leads without any new listeners.
            layout_1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GoToActivity.toCmsView(activity, homeAdContent1);

                }
            });
            layout_2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GoToActivity.toCmsView(activity, homeAdContent2);
                }
            });

            layout_3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GoToActivity.toCmsView(activity, homeAdContent3);

                }
            });


        }


    }

    /**
     * Puts one module into the current row and returns the row to use for the next call. For items
     * A, B, C: A makes a new row (count 0 to 1, attached); B fills slot two of the same row (count
     * 2, layout_2 shown); C finds the row full and starts a new one. The parameter hides the
     * fragment's view field here.
     */
    public final View addTypeTuijian(CmsModule cmsModule, View view) {
        TypeTuijianHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(appContext).inflate(R.layout.home_type_tuijian, null);
            viewHolder = new TypeTuijianHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TypeTuijianHolder) view.getTag();
            if (viewHolder.count == 2) {
                view = LayoutInflater.from(appContext).inflate(R.layout.home_type_tuijian, null);
                viewHolder = new TypeTuijianHolder(view);
                view.setTag(viewHolder);
            }

        }
        if (viewHolder.count == 0) {
            viewHolder.count = 1;
            // A row is attached when its first item is placed, so rows appear in the order of the
            // items.
            type_tuijian_layout.addView(view);
            viewHolder.homeAdContent1 = cmsModule;
            viewHolder.img_1.setImageUrl("http://img5.cdn.example" + cmsModule.getPicURL(), appContext.getImageLoader());
            viewHolder.img_1.setDefaultImageResId(R.drawable.default_600_290);

        } else if (viewHolder.count == 1) {
            viewHolder.count = 2;
            viewHolder.homeAdContent2 = cmsModule;
            viewHolder.img_2.setImageUrl("http://img5.cdn.example" + cmsModule.getPicURL(), appContext.getImageLoader());
            viewHolder.img_2.setDefaultImageResId(R.drawable.default_600_290);
            // Slot two is made visible only here, so a row with one item shows layout_2 only as
            // its layout defines it.
            viewHolder.layout_2.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Reloads everything, but ends the refresh spinner after a fixed second, without waiting for
     * the responses.
     */
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData();
        pull_refresh_view.postDelayed(new Runnable() {

            public void run() {
                pull_refresh_view.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Loads nothing; it only ends the footer spinner after a second.
     */
    public void onFooterRefresh(PullToRefreshView view) {
        pull_refresh_view.postDelayed(new Runnable() {

            public void run() {
                pull_refresh_view.onFooterRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Builds the goods list intent. BrandId and ProductCataId are added only when non-empty; the
     * other extras are always set.
     */
    private final void toBrandList(String ProductCataId, String brandId, String activityType, String title) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(brandId)) {
            intent.putExtra("BrandId", brandId);

        }
        if (!TextUtils.isEmpty(ProductCataId)) {
            intent.putExtra("ProductCataId", ProductCataId);
        }
        intent.putExtra("ActivityType", activityType);
        intent.putExtra("Title", title);
        intent.putExtra("TYPE_GOODS", 0);
        intent.setClass(activity, GoodsListActivity.class);
        activity.startActivity(intent);
    }

    private final void toZhuanti(String ZhuantiId, String title) {
        Intent intent = new Intent();
        intent.putExtra("ZhuantiId", ZhuantiId);
        intent.putExtra("Title", title);
        intent.setClass(activity, ZhuantiListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens goods detail with only the product code, unlike the overload below that also passes
     * flash-sale extras.
     */
    private final void toGoodsDetail(String code) {

        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("code", code);
        activity.startActivity(intent);
    }


    /**
     * Starts the banner empty: new page and dot lists, cleared dot layout and a new adapter, so
     * each onCreateView shows no old pages until getScrollList answers.
     */
    public final void initTopImage() {
        // 动态点
        dotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
        imagePager = (ViewPager) view.findViewById(R.id.image_pager); // 图片

        srocll_imv_layout = (FrameLayout) view.findViewById(R.id.srocll_imv_layout);
        // Sizes the banner frame through DefaultImageConstant using 640 and 260.
        DefaultImageConstant.setWidthFullHeight(activity, srocll_imv_layout, 640, 260);

        productPictureImageView = new ArrayList<NetworkImageView>();
        dotViews = new ArrayList<View>();
        dotLayout.removeAllViews();

        imagePageViewAdapter = new ImagePageViewAdapter();
        imagePager.setAdapter(imagePageViewAdapter);
        imagePager.setOnPageChangeListener(new PagerChangListener());
        imagePager.setCurrentItem(currentItem);


    }

    /**
     * The first auto-advance comes one second after resume, then one every five seconds at a fixed
     * rate.
     */
    public void onResume() {
        super.onResume();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
    }

    /**
     * 初始化营销信息
     */
    private final void initdata() {
        // The background step only sleeps for one second and ignores interruption. onPostExecute
        // then runs on the main thread and fires three requests.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                getScrollList();
                getHourShopping();
                getTopAdType();
            }

            protected Object doInBackground(Object... params) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * 获取限时抢购
     */
    private final void getHourShopping() {
        // Loads the flash sale and uses only the first entry of SGTotalList. An error code or an
        // empty list changes nothing on screen.
        Api.getSGList(1, -1, appContext, new Response.Listener<String>() {

            public void onResponse(String result) {
                List<FlashShopping> sgtlist = new ArrayList<FlashShopping>();
                try {

                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        HttpApiHeader headerApi = HttpApiHeader.parseObject(jsonObject);

                        if (headerApi.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, headerApi.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("SGTotalList");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                sgtlist.add(FlashShopping.parse(jsonArray.getJSONObject(i)));
                            }
                        }
                        if (sgtlist != null && sgtlist.size() > 0) {
                            flashShopping = sgtlist.get(0);
                            // The section is hidden only when the entry's goods list exists and is
                            // empty; a missing list leaves it shown.
                            if (flashShopping != null && flashShopping.getSGList() != null && flashShopping.getSGList().size() <= 0) {
                                flash_shopping_layout.setVisibility(View.GONE);
                            } else {
                                flash_shopping_layout.setVisibility(View.VISIBLE);
                            }

                            if (flashShopping != null) {
                                // SGEndTime is read as a whole number of seconds left. It restarts
                                // the countdown on every load, including the reload setTime asks
                                // for at -1.
                                endtime = Integer.valueOf(flashShopping.getSGEndTime());
                                if (clockTimeTask == null) {
                                    // The timer starts only once; later loads just reset endtime,
                                    // which the running task keeps decrementing.
                                    startTimer();
                                }
                                // Drawing at once means the clock does not wait for the first
                                // tick.
                                setTime(endtime);
                                setSGGoods();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (AppException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
            }
        });


    }

    public final void toSearcher() {
        Intent intent = new Intent(activity, SearchActivtiy.class);
        activity.startActivity(intent);
    }

    public final void toCouponActivity() {
        if (CacheLoginUtil.isLogin()) {
            Intent intent = new Intent(activity, CouponActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    }

    // 跳转品牌的列表
    public void toBrandListActivity() {
        Intent intent = new Intent(activity, BrandSaleListActivity.class);
        activity.startActivity(intent);
    }


    public final void toScroolAction(ScrollImage scrollImage) {
        GoToActivity.toScroolAction(activity, scrollImage);
    }

    /**
     * Fills up to three flash-sale slots from the stored entry's goods. Slot n is shown only when
     * the list has more than n-1 items and hidden otherwise. A null list leaves all three slots
     * unchanged.
     */
    public final void setSGGoods() {
        List<FlashShoppingGoods> slist = flashShopping.getSGList();
        if (slist != null) {
            if (slist.size() > 0) {
                FlashShoppingGoods fg = slist.get(0);
                sg1.setVisibility(View.VISIBLE);

                // The goods travel in the tag, so the click handler opens the item shown now, not
                // one captured earlier.
                sg1.setTag(fg);
                sg1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FlashShoppingGoods fg = (FlashShoppingGoods) v.getTag();
                        toSGPager(fg);
                    }
                });
                sgimg1.setImageUrl("http://img1.cdn.example/" + fg.getProductImg(), appContext.getImageLoader());
                sgimg1.setDefaultImageResId(R.drawable.default_list_100_100);
                sgprice1.setText(NumMath.fomartprice(fg.getProductSGPrice()));

                // The discount text is NumMath.discount of the sale and list prices with 折
                // appended.
                sgdiscount1.setText(NumMath.discount(fg.getProductSGPrice(), fg.getProductPrice()) + "折");

            } else {
                sg1.setVisibility(View.GONE);
            }

            if (slist.size() > 1) {
                FlashShoppingGoods fg = slist.get(1);
                sg2.setVisibility(View.VISIBLE);

                sg2.setTag(fg);
                sg2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FlashShoppingGoods fg = (FlashShoppingGoods) v.getTag();
                        toSGPager(fg);
                    }
                });
                sgimg2.setImageUrl("http://img1.cdn.example/" + fg.getProductImg(), appContext.getImageLoader());
                sgprice2.setText(NumMath.fomartprice(fg.getProductSGPrice()));
                sgimg2.setDefaultImageResId(R.drawable.default_list_100_100);

                sgdiscount2.setText(NumMath.discount(fg.getProductSGPrice(), fg.getProductPrice()) + "折");

            } else {
                sg2.setVisibility(View.GONE);
            }

            if (slist.size() > 2) {
                FlashShoppingGoods fg = slist.get(2);
                sg3.setVisibility(View.VISIBLE);

                sg3.setTag(fg);
                sg3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FlashShoppingGoods fg = (FlashShoppingGoods) v.getTag();
                        toSGPager(fg);
                    }
                });
                sgimg3.setImageUrl("http://img1.cdn.example/" + fg.getProductImg(), appContext.getImageLoader());
                sgimg3.setDefaultImageResId(R.drawable.default_list_100_100);
                sgprice3.setText(NumMath.fomartprice(fg.getProductSGPrice()));

                sgdiscount3.setText(NumMath.discount(fg.getProductSGPrice(), fg.getProductPrice()) + "折");

            } else {
                sg3.setVisibility(View.GONE);
            }
        }
    }

    private void toSGPager(FlashShoppingGoods fg) {
        toGoodsDetail(fg);
    }

    /**
     * Opens goods detail with the product code, the flash-sale id and tag, and the full image
     * address built from the product image path.
     */
    public final void toGoodsDetail(FlashShoppingGoods fg) {
        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("code", fg.getProductCode());
        intent.putExtra("FlashID", fg.getId());

        intent.putExtra("flashtype", fg.getFlashTag());
        intent.putExtra("imgurl", "http://img1.cdn.example/" + fg.getProductImg());
        activity.startActivity(intent);
    }


    /**
     * Splits the seconds left into two-digit hour, minute and second text. For example, 3725 gives
     * hour 3725/3600 = 1, minute (3725 - 3600)/60 = 2, second 3725 - 3600 - 120 = 5, shown as 01,
     * 02, 05. Hours with two or more digits are left as they are.
     */
    public void setTime(int endtime) {

        // Below zero the clock is not redrawn. Only exactly -1 triggers a reload, so each expiry
        // asks once even though the task keeps ticking to -2, -3 and so on until the response
        // resets endtime.
        if (endtime < 0) {
            if (endtime == -1)
                getHourShopping();
        } else {
            int hour = (int) (endtime / 3600);
            int min = (int) ((endtime - hour * 60 * 60) / 60);
            int sec = endtime - (hour * 60 * 60) - (min * 60);

            String h = "" + hour;
            if (h.length() < 2) {
                h = "0" + hour;
            }
            String m = "" + min;
            if (m.length() != 2) {
                m = "0" + min;
            }
            String se = "" + sec;
            if (se.length() != 2) {
                se = "0" + sec;
            }


            if (hourTxt != null) {
                hourTxt.setText(h);
            }
            if (seconds != null) {
                seconds.setText(se);
            }
            if (minutes != null) {
                minutes.setText(m);
            }
        }

    }


    /**
     * Cancels any earlier task, then ticks every 1000 ms starting at once. After onDestroy has set
     * timer to null, nothing is scheduled.
     */
    public final void startTimer() {
        if (timer != null) {
            if (clockTimeTask != null) {
                clockTimeTask.cancel();
            }
            clockTimeTask = new ClockTimeTask();
            timer.scheduleAtFixedRate(clockTimeTask, 0, 1000);
        }
    }


    /**
     * Loads the banner items. An error code leaves the pager as it is, and a JSON error shows a
     * loading toast.
     */
    private final void getScrollList() {
        Api.getScrollList("2", appContext, new Response.Listener<String>() {

            public void onResponse(String result) {

                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        HttpApiHeader headerApi = HttpApiHeader.parseObject(jsonObject);

                        if (headerApi.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, headerApi.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray scrollListJson = jsonObject.getJSONArray("ScrollList");
                            int scrollLength = scrollListJson.length();
                            if (scrollLength > 0) {
                                view.findViewById(R.id.default_img).setVisibility(View.GONE);
                            }
                            for (int i = 0; i < scrollLength; i++) {
                                JSONObject scrollImageJson = scrollListJson.getJSONObject(i);
                                ScrollImage scrollImage = ScrollImage.parseJson(scrollImageJson);
                                NetworkImageView ppImv = null;
                                // Pages are reused by index. For example, with 5 old pages and 3
                                // new items, indexes 0 to 2 are reused and the loop below removes
                                // indexes 4 and 3.
                                if (productPictureImageView.size() - 1 >= i) {
                                    ppImv = productPictureImageView.get(i);
                                }
                                if (ppImv == null) {
                                    // A new page shows the default banner image until its network
                                    // image loads.
                                    ppImv = new NetworkImageView(appContext);
                                    ppImv.setImageResource(R.drawable.default_640_260);
                                    productPictureImageView.add(ppImv);
                                }
                                ppImv.setTag(scrollImage);
                                ppImv.setImageUrl("http://img5.cdn.example" + scrollImage.getPicURL(), appContext.getImageLoader());

                                // Adds a dot only for an index that has none yet.
                                addDot(i);

                                ppImv.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        NetworkImageView imv = (NetworkImageView) v;
                                        ScrollImage scrollImv = (ScrollImage) imv.getTag();
                                        toScroolAction(scrollImv);
                                    }
                                });
                            }
                            // Extra pages are also detached from the pager, because
                            // instantiateItem may have attached them.
                            while (productPictureImageView.size() > scrollLength) {
                                NetworkImageView oldImv = productPictureImageView.remove(productPictureImageView.size() - 1);
                                ViewGroup oldParent = (ViewGroup) oldImv.getParent();
                                if (oldParent != null) {
                                    oldParent.removeView(oldImv);
                                }
                            }
                            // A new page count or new images only take effect after this notify.
                            imagePageViewAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Stops the countdown and its timer for good, then detaches the kept root view so it does not
     * stay in a dead parent.
     */
    public void onDestroy() {
        super.onDestroy();
        if (clockTimeTask != null) {
            clockTimeTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }


    }

    /**
     * Stops auto-scroll; onResume makes a new executor.
     */
    public void onPause() {
        super.onPause();
        scheduledExecutorService.shutdown();
    }

    /**
     * Adds a dot only when index i is past the existing dots. For example, with 2 dots, i=2 adds
     * one (1 < 2) and i=1 adds none. The size and margins are raw pixels, since LayoutParams takes
     * pixels.
     */
    public final void addDot(int i) {
        int dotsize = dotViews.size();
        /* 创建图片的圆点 */
        if (dotsize - 1 < i) {
            View dv = LayoutInflater.from(appContext).inflate(R.layout.dot_view, null);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(18, 18);
            lp.leftMargin = 15;
            lp.rightMargin = 15;

            dotViews.add(dv);
            dotLayout.addView(dv, lp);

        }
    }

    /**
     * Makes the banner endless: when any page exists it reports Integer.MAX_VALUE positions and
     * maps each one to a page by modulo. For example, with 3 pages, position 7 shows page 1.
     */
    public class ImagePageViewAdapter extends PagerAdapter {
        // 获得size
        public int getCount() {
            if (productPictureImageView != null && productPictureImageView.size() != 0) {
                return Integer.MAX_VALUE;
            }
            return 0;
        }

        // 判断是否由对象生成界面
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The same page view serves many positions, so it is detached from wherever it is before
         * being added at index 0.
         */
        public Object instantiateItem(ViewGroup view, int position) {
            ViewPager vp = (ViewPager) view;
            NetworkImageView ppImv = productPictureImageView.get(position % productPictureImageView.size());
            ViewGroup parent = (ViewGroup) ppImv.getParent();
            if (parent != null) {
                parent.removeView(ppImv);
            }
            vp.addView(ppImv, 0);
            return ppImv;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * For example, with 2 pages and current position 5 (page 1), destroying position 3 also
         * maps to page 1, so it is kept.
         */
        public void destroyItem(ViewGroup view, int position, Object object) {
            ViewPager vp = (ViewPager) view;
            if (productPictureImageView.size() != 0) {
                NetworkImageView ppImv = productPictureImageView.get(position % productPictureImageView.size());
                // A view that the current page folds onto stays attached.
                if (ppImv != productPictureImageView.get(vp.getCurrentItem() % productPictureImageView.size())) {
                    vp.removeView(ppImv);
                }
            }
        }

        /**
         * The pager keeps no saved state, so after a restore it starts from what getScrollList
         * loads.
         */
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        // 不保存ViewPager的状态，始终返回null。
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Keeps the dots in step with the pager. oldPosition holds an image index, not a pager
     * position.
     */
    public class PagerChangListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        // 当滑动状态改变时调用
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // 当新的页面被选中时调用
        public void onPageSelected(int position) {
            // Writing the swiped position back means auto-scroll continues from where the user
            // left off.
            currentItem = position;
            dotViews.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            // For example, with 3 images, position 7 focuses dot 1 and unfocuses the dot focused
            // before.
            dotViews.get(position % productPictureImageView.size()).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = (position % productPictureImageView.size());
        }

    }

    /**
     * Runs on the Timer thread, so it only sends code 1 and leaves the decrement and the drawing
     * to the Handler.
     */
    private class ClockTimeTask extends TimerTask {

        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs on the executor thread and only moves currentItem. The Handler applies the change on
     * its own thread.
     */
    private class ScrollTask implements Runnable {
        public void run() {
            synchronized (imagePager) {
                if (productPictureImageView == null || productPictureImageView.size() == 0) {
                    return;
                }
                // Wraps to 0 at Integer.MAX_VALUE instead of letting the increment overflow to a
                // negative value.
                if (currentItem == Integer.MAX_VALUE) {
                    currentItem = 0;
                } else {
                    currentItem++;
                }

                handler.sendEmptyMessage(0); // 通过Handler切换图片
            }
        }

    }

    /**
     * Created with the fragment, so it is bound to the Looper of the thread that built the
     * fragment. Both tasks reach the views only through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE_PAGER:
                    if (imagePager != null && productPictureImageView != null && productPictureImageView.size() > 0) {
                        imagePager.setCurrentItem(currentItem);
                    } else {
                        // Without pages the index goes back to 0, so the first pages that arrive
                        // start from the start.
                        currentItem = 0;
                    }
                    break;
                case TIMER:

                    // This lock is the Handler itself, not the fragment.
                    synchronized (this) {
                        endtime--;
                        setTime(endtime);
                    }
                    break;

            }
        }
    };

    /**
     * Lays out the top ads three per row. The row count is the ceiling of size/3: 7 modules give
     * 7/3 = 2 plus 1 for the remainder, so 3 rows, and an empty list gives 0.
     */
    public class TopAdAdapter extends ListLayout.ListLayoutAdapter {
        public TopAdAdapter() {
        }

        public int getCount() {
            int size = adtypelist.size();
            int n = size % 3 == 0 ? 0 : 1;
            return size / 3 + n;
        }

        public ListLayout.ListLayoutHoderView bindView(int position, View convertView) {
            // Always inflates a new row and ignores convertView.
            convertView = LayoutInflater.from(appContext).inflate(R.layout.flashshopping_top_ad_item, null);
            ListLayout.ListLayoutHoderView holder = new TopAdHolder(convertView);
            return holder;
        }

        public void bindData(int position, ListLayout.ListLayoutHoderView retHolder) {
            // Row r covers indexes 3r to 3r+2, and i % 3 picks the slot. For example, row 2 of 7
            // modules fills only img1 with index 6; img2 and img3 are not set.
            int index = position * 3;
            int lastindex = index + 3;

            TopAdHolder holder = (TopAdHolder) retHolder;
            holder.position = position;

            for (int i = index; i < lastindex; i++) {
                if (i < adtypelist.size()) {
                    if (i % 3 == 0) {
                        CmsModule cmsModule = adtypelist.get(i);
                        holder.img1.setImageUrl("http://img5.cdn.example" + cmsModule.getPicURL(), appContext.getImageLoader());
                    } else if (i % 3 == 1) {
                        CmsModule cmsModule = adtypelist.get(i);
                        holder.img2.setImageUrl("http://img5.cdn.example" + cmsModule.getPicURL(), appContext.getImageLoader());
                    } else if (i % 3 == 2) {
                        CmsModule cmsModule = adtypelist.get(i);
                        holder.img3.setImageUrl("http://img5.cdn.example" + cmsModule.getPicURL(), appContext.getImageLoader());
                    }
                }
            }
        }

        /**
         * position is set by bindData. Each click works out its index from it and the current list
         * when clicked, and ignores indexes the list no longer has.
         */
        public class TopAdHolder extends ListLayout.ListLayoutHoderView {

            public int position;
            private NetworkImageView img1;
            private NetworkImageView img2;
            private NetworkImageView img3;

            public TopAdHolder(View view) {
                super(view);

                img1 = (NetworkImageView) view.findViewById(R.id.img_1);
                img2 = (NetworkImageView) view.findViewById(R.id.img_2);
                img3 = (NetworkImageView) view.findViewById(R.id.img_3);

                img1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int index = position * 3 + 0;
                        if (index < adtypelist.size()) {
                            CmsModule cmsModule = adtypelist.get(index);
                            GoToActivity.toCmsView(activity, cmsModule);
                        }
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int index = position * 3 + 1;
                        if (index < adtypelist.size()) {
                            CmsModule cmsModule = adtypelist.get(index);
                            GoToActivity.toCmsView(activity, cmsModule);
                        }

                    }
                });
                img3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int index = position * 3 + 2;
                        if (index < adtypelist.size()) {
                            CmsModule cmsModule = adtypelist.get(index);
                            GoToActivity.toCmsView(activity, cmsModule);
                        }
                    }
                });
            }

        }
    }
}

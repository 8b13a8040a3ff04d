/*
 * Builds a shop home screen from several CMS and flash-sale requests: an endlessly cycling banner
 * pager with dots, a three-per-row grid of top ads, a row of four navigation buttons, four module
 * ad blocks, a two-per-row recommendation list, and a countdown with up to three flash-sale goods.
 * onCreate inflates the root view once, and each onCreateView reattaches it, binds widgets,
 * prepares the pager and the hidden ad blocks, then calls loadData, whose response callbacks fill
 * the views. Two clocks drive later changes: an executor started in onResume and shut down in
 * onPause advances the banner, and a daemon Timer ticks the countdown each second. Both only post
 * messages to one Handler, so every view update runs on the Handler's looper thread.
 * Pull-to-refresh runs loadData again and reuses the views already built.
 */
package com.cynonor.view.ui;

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
 * Registered as the header-refresh listener in initView; the footer callback only closes the
 * footer after a delay and loads nothing.
 */
public class FlashShoppingFragment2 extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
    private static final String TAG = "FlashShoppingFragment2";
    /**
     * Host activity captured in onCreate; every navigation helper below starts its screens from
     * it.
     */
    private Activity activity;
    private AppContext appContext;


    private PullToRefreshView pull_refresh_view;
    private ListLayout listlayout;
    private LinearLayout sg1;
    private LinearLayout sg2;
    private LinearLayout sg3;
    private LinearLayout flash_shopping_layout;
    private TextView hourTxt;
    private TextView minutes;
    private TextView seconds;

    private NetworkImageView sgimg1;
    private TextView sgprice1;
    private TextView sgdiscount1;

    private NetworkImageView sgimg2;
    private TextView sgprice2;
    private TextView sgdiscount2;
    private NetworkImageView sgimg3;
    private TextView sgprice3;
    private TextView sgdiscount3;
    /**
     * Daemon Timer created in onCreate that runs ClockTimeTask; onDestroy cancels it and sets it
     * to null, after which startTimer does nothing.
     */
    private Timer timer;

    /**
     * Adapter for the top-ad grid; it reads adtypelist live, so getTopAdType replaces that list
     * before telling the adapter to refresh.
     */
    private TopAdAdapter topAdAdapter;
    private LinearLayout type_tuijian_layout;
    private LinearLayout content_ad;

    /**
     * Starts empty in onCreate so TopAdAdapter.getCount works before the first response;
     * getTopAdType replaces it with a new list instead of filling it.
     */
    private List<CmsModule> adtypelist;


    private ViewPager imagePager;
    private LinearLayout dotLayout;
    private FrameLayout srocll_imv_layout;
    /**
     * One image view per banner entry, reused by index across reloads; an empty list makes the
     * pager report zero pages and stops the auto-scroll.
     */
    private List<NetworkImageView> productPictureImageView;
    /**
     * Indicator dots kept parallel to productPictureImageView; getScrollList adds and trims both
     * so their sizes match the latest banner list.
     */
    private List<View> dotViews;
    private ImagePageViewAdapter imagePageViewAdapter;
    /**
     * Replaced with a fresh executor on every onResume, because onPause shuts the previous one
     * down and a shut-down executor takes no new tasks.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private LoadingDailog loadingDailog;

    /**
     * The one countdown task currently scheduled on timer; it stays null until the first
     * flash-sale response arrives, and getHourShopping uses that to start the clock only once.
     */
    private ClockTimeTask clockTimeTask;



    /**
     * Static, so it is shared by every instance of this fragment class; it holds the first entry
     * of the latest flash-sale list and setSGGoods reads its goods from here.
     */
    private static FlashShopping flashShopping;



    /**
     * Root view inflated once in onCreate and returned by every onCreateView, so widgets and
     * loaded content survive when the fragment's view is recreated.
     */
    private View view;

    /**
     * The four module block views are created lazily by addAdView and stay null until its first
     * call for their module id.
     */
    private View baijiuView;
    private View otherView;
    private View putaojiuView;
    private View yangjiuView;

    public FlashShoppingFragment2(){

    }


    private HomeCallBack callBack;

    /**
     * Only stores the callback in callBack.
     */
    public void setOnTabOnClickListener(HomeCallBack callBack){
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the inherited title field to a fixed label.
        title = "商城";

        activity = getActivity();
        appContext = (AppContext)activity.getApplication();

        // The true argument makes the timer thread a daemon, so it does not keep the process alive
        // on its own.
        timer = new Timer(true);

        adtypelist = new ArrayList<CmsModule>();
        // Inflating here with a null parent, rather than in onCreateView, is what lets the same
        // tree be handed back on each view recreation.
        view= LayoutInflater.from(activity).inflate(R.layout.fragment_flash_shopping2, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent; when the fragment view is recreated, the cached root
        // may still be attached to the old container, and returning it without detaching would
        // fail when the new container adds it.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Order matters: initView binds the fields the other steps use, and initContentMidAD
        // creates the four block views before any request is sent, so the blocks appear in its
        // fixed order whatever order the responses arrive in.
        initView();
        initTopImage();
        initContentMidAD();
        loadData();

        return view;
    }

    /**
     * loadContentMidADData sends its five requests at once, while initdata sends its three about
     * one second later from an AsyncTask.
     */
    private final void loadData() {
        initdata();
        loadContentMidADData();
    }

    /**
     * Finds every widget in the cached root and wires the static click handlers; the navigation
     * request at its end may later replace some of those handlers.
     */
    public final void initView() {
        listlayout = (ListLayout) view.findViewById(R.id.listlayout);
        topAdAdapter = new TopAdAdapter();
        // ListLayout draws its rows from TopAdAdapter, which reads adtypelist, so the grid is
        // empty until getTopAdType delivers data.
        listlayout.setAdapter(topAdAdapter);


        pull_refresh_view = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        // Only the header listener is set here, so pulling down is what runs loadData again.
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





        content_ad =(LinearLayout) view.findViewById(R.id.content_ad);
        type_tuijian_layout = (LinearLayout) view.findViewById(R.id.type_tuijian_layout);

        sg1 = (LinearLayout) view.findViewById(R.id.sg1);
        sg2 = (LinearLayout) view.findViewById(R.id.sg2);
        sg3 = (LinearLayout) view.findViewById(R.id.sg3);
        flash_shopping_layout = (LinearLayout)view.findViewById(R.id.flash_shopping_layout);


        // These handlers are the defaults; getNavigationControl overrides the ones on tobrandlist,
        // wuliu, toconsultation and yyy when a matching CMS entry has an activity type other than
        // "0".
        view.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toSearcher();
            }
        });

        view.findViewById(R.id.tobrandlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(activity, ActivitySg.class));
            }
        });



        view.findViewById(R.id.toconsultation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GoToActivity.toWineIdentifyActivity(activity);
            }
        });

        view.findViewById(R.id.wuliu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toPendingDeliver();
            }
        });

        view.findViewById(R.id.yyy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The login check runs on each click, so a user who logs in later goes straight to
                // the target screen next time.
                if(CacheLoginUtil.isLogin()){
                    GoToActivity.toShakeActivity(activity);
                }else{
                    toLogin();
                }

            }
        });

        getNavigationControl();
    }

    /**
     * Logged-in users get the order screen opened on its receipt tab; everyone else is sent to the
     * login screen instead.
     */
    public final void toPendingDeliver(){
        if (!CacheLoginUtil.isLogin()) {
            toLogin();
        }else{
            Intent intent = new Intent();
            intent.putExtra("TYPE", OrderActivtiy.TAB_RECEIPT);
            intent.setClass(activity, OrderActivtiy.class);
            activity.startActivity(intent);
        }
    }

    public final void toLogin() {
        Intent loginIntent = new Intent();
        loginIntent.setClass(activity, LoginActivity.class);
        activity.startActivity(loginIntent);
    }

    /**
     * Creates the four blocks hidden, in this order, so content_ad always lists them as BAIJIU,
     * PUTAOJIU, YANGJIU, OTHER; getCMS later fills each one and shows it only if its module has
     * entries.
     */
    public final void initContentMidAD() {
        addAdView(MODUL_ID_BAIJIU, View.GONE);
        addAdView(MODUL_ID_PUTAOJIU, View.GONE);
        addAdView(MODUL_ID_YANGJIU, View.GONE);
        addAdView(MODUL_ID_OTHER, View.GONE);
    }


    /**
     * The four block modules are requested here in a different order than initContentMidAD creates
     * them, which is harmless because the blocks already exist; the recommendation module has no
     * block and fills type_tuijian_layout instead.
     */
    private final void loadContentMidADData(){
        getCMS(MODUL_ID_BAIJIU);
        getCMS(MODUL_ID_OTHER);
        getCMS(MODUL_ID_PUTAOJIU);
        getCMS(MODUL_ID_YANGJIU);
        getCMS(MODUL_ID_TYPE_TUIJIAN);
    }


    /**
     * Requests a CMS module and maps its entries by content id onto the four fixed navigation
     * buttons; entries with any other content id are ignored. A response whose code is not normal
     * shows its message as a toast, and request errors are dropped so the buttons keep their
     * previous state.
     */
    public final void getNavigationControl() {
        Api.getCMS("1296",appContext,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(!TextUtils.isEmpty(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if(header.getCode()!= HttpApiHeader.CODE_NORMAL){
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        }else{
                            List<CmsModule> navigationList = CmsModule.parseJsonArrayObject(jsonObject);
                            for(CmsModule module:navigationList){
                                NetworkTextView textView=null;
                                // Each of the four ids is cast to NetworkTextView, so the layout
                                // has to declare these buttons with that type.
                                if("14786".equals(module.getContentId())){
                                    textView = (NetworkTextView)view.findViewById(R.id.tobrandlist);
                                }else if("14787".equals(module.getContentId())){
                                    textView = (NetworkTextView)view.findViewById(R.id.wuliu);
                                }else if("14788".equals(module.getContentId())){
                                    textView = (NetworkTextView)view.findViewById(R.id.toconsultation);
                                }else if("14789".equals(module.getContentId())){
                                    textView = (NetworkTextView)view.findViewById(R.id.yyy);
                                }

                                if(textView!=null){
                                    // Icons are a square one ninth of the screen width; a
                                    // 1080-pixel-wide screen gives 120 by 120 pixels, passed as
                                    // both width and height.
                                    Integer wpx = (int)(appContext.getScreenSize().widthPixels*(1.0/9.0));
                                    textView.setImageUrl(NetworkTextView.TOP, wpx, wpx, "http://img5.cdn.example"+module.getPicURL(), NetContext.getImageLoader());

                                    textView.setVisibility(View.VISIBLE);
                                    textView.setText(module.getTitle());
                                    // An activity type of "0" leaves the default handler from
                                    // initView in place; any other type makes the button open the
                                    // CMS entry instead.
                                    if(!"0".equals(module.getActivityType())){
                                        // The module is kept in the tag and read back at click
                                        // time, so a later response that tags a new module changes
                                        // the target without needing a new listener.
                                        textView.setTag(module);
                                        textView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                CmsModule module = (CmsModule) view.getTag();
                                                GoToActivity.toCmsView(activity, module);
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
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Loads the modules for the top-ad grid. On a normal response it replaces adtypelist,
     * refreshes the adapter, and shows ll_pp only when at least one entry exists. Errors leave the
     * grid as it was.
     */
    public final void getTopAdType() {
        Api.getCMS("1222",appContext,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(!TextUtils.isEmpty(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if(header.getCode()!= HttpApiHeader.CODE_NORMAL){
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        }else{
                            // The list is replaced before the adapter is notified, so getCount and
                            // bindData already see the new entries when the rows rebuild.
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
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Handles one CMS module. The recommendation id rebuilds type_tuijian_layout in rows of two,
     * and each of the four block ids fills up to three image slots in its block. A response with
     * no entries changes nothing, so a block stays hidden, or keeps its earlier content on a
     * refresh.
     */
    public final void getCMS(String modulId) {
        Api.getCMS(modulId,appContext,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(!TextUtils.isEmpty(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if(header.getCode()!= HttpApiHeader.CODE_NORMAL){
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        }else{
                            JSONArray cmsModuleListArrayJSON = jsonObject.getJSONArray("CmsModuleList");
                            int length = cmsModuleListArrayJSON.length();

                            // The shared sp view is made visible by the first module that has any
                            // entry, and nothing in this class hides it again.
                            if(length!=0){
                                view.findViewById(R.id.sp).setVisibility(View.VISIBLE);
                            }else{
                                return;
                            }
                            if (MODUL_ID_TYPE_TUIJIAN.equals(modulId)) {
                                synchronized (type_tuijian_layout) {
                                    // Clearing first makes a refresh replace the recommendation
                                    // rows instead of appending a second copy.
                                    type_tuijian_layout.removeAllViews();
                                    View tuijian = null;
                                    for (int i =0;i<length;i++) {
                                        JSONObject item = cmsModuleListArrayJSON.getJSONObject(i);
                                        CmsModule homeAdContent = CmsModule.parseJsonObject(item);
                                        // The previous row is passed back so addTypeTuijian can
                                        // fill its free second slot; five entries give rows of
                                        // two, two and one.
                                        tuijian = addTypeTuijian(homeAdContent, tuijian);
                                    }
                                }
                            } else {
                                // Returns the block that initContentMidAD already created and
                                // keeps it hidden while its slots are filled; the call at the end
                                // of this branch shows it.
                                View itemView = addAdView(modulId, View.GONE);
                                // The holder is built once per block and cached in its tag, so a
                                // refresh reuses it and the click listeners pick up the updated
                                // homeAdContent fields.
                                AdContentHolder adContentHolder = (AdContentHolder) itemView.getTag();
                                if (adContentHolder == null) {
                                    adContentHolder = new AdContentHolder(itemView);
                                    itemView.setTag(adContentHolder);
                                }

                                // Only the first three entries reach a slot, and later ones are
                                // parsed and ignored. When fewer than three arrive, the unfilled
                                // slots keep their image and module from an earlier load.
                                for (int i =0;i<length;i++) {
                                    JSONObject item = cmsModuleListArrayJSON.getJSONObject(i);
                                    CmsModule homeAdContent = CmsModule.parseJsonObject(item);
                                    if (i == 0) {
                                        adContentHolder.img_1.setImageUrl("http://img5.cdn.example" + homeAdContent.getPicURL(), appContext.getImageLoader());
                                        adContentHolder.img_1.setDefaultImageResId(R.drawable.default_600_290);
                                        adContentHolder.homeAdContent1 = homeAdContent;
                                    } else if (i ==1) {
                                        adContentHolder.img_2.setImageUrl("http://img5.cdn.example" + homeAdContent.getPicURL(), appContext.getImageLoader());
                                        adContentHolder.img_2.setDefaultImageResId(R.drawable.default_600_290);
                                        adContentHolder.homeAdContent2 = homeAdContent;
                                    } else if (i ==2) {
                                        adContentHolder.img_3.setImageUrl("http://img5.cdn.example" + homeAdContent.getPicURL(), appContext.getImageLoader());
                                        adContentHolder.img_3.setDefaultImageResId(R.drawable.default_600_290);
                                        adContentHolder.homeAdContent3 = homeAdContent;
                                    }

                                }
                                if(length>0){
                                    addAdView(modulId, View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * CMS module ids sent to Api.getCMS; the first four each own one block in content_ad, and the
     * last feeds the recommendation rows.
     */
    private final String MODUL_ID_BAIJIU = "1256";
    private final String MODUL_ID_PUTAOJIU = "1257";
    private final String MODUL_ID_YANGJIU = "1258";
    private final String MODUL_ID_OTHER = "1259";
    private final String MODUL_ID_TYPE_TUIJIAN = "1260";



    /**
     * Returns the block view for a module id, inflating it and appending it to content_ad on the
     * first call, so content_ad's order is the order of first calls. BAIJIU and YANGJIU use the
     * left-item layout, and OTHER and PUTAOJIU use the right-item one. Callers pass only these
     * four ids; for any other id itemView stays null before setVisibility.
     */
    private final synchronized View addAdView(String modulId, int visibility) {
        View itemView = null;
        if (MODUL_ID_BAIJIU.equals(modulId)) {
            if (baijiuView == null) {
                baijiuView = LayoutInflater.from(appContext).inflate(R.layout.home_type_show_left_item,null);
                content_ad.addView(baijiuView);
            }
            itemView = baijiuView;
        }
        else if (MODUL_ID_OTHER.equals(modulId)) {
            if (otherView == null) {
                otherView = LayoutInflater.from(appContext).inflate(R.layout.home_type_show_right_item,null);
                content_ad.addView(otherView);
            }
            itemView = otherView;
        }
        else if (MODUL_ID_PUTAOJIU.equals(modulId)) {
            if (putaojiuView == null) {
                putaojiuView = LayoutInflater.from(appContext).inflate(R.layout.home_type_show_right_item,null);
                content_ad.addView(putaojiuView);
            }
            itemView = putaojiuView;
        }
        else if (MODUL_ID_YANGJIU.equals(modulId)) {
            if (yangjiuView == null) {
                yangjiuView = LayoutInflater.from(appContext).inflate(R.layout.home_type_show_left_item,null);
                content_ad.addView(yangjiuView);
            }
            itemView = yangjiuView;
        }

        itemView.setVisibility(visibility);
        return itemView;

    }




    /**
     * Places one recommendation entry into a two-slot row and returns the row to pass in with the
     * next entry. The parameter view shadows the fragment's root field, so here it means the row.
     * A null row or a full row (count 2) starts a new row. For entries A, B and C: A starts row
     * one at count 1, B fills its second slot at count 2, and C starts row two.
     */
    public final View addTypeTuijian(CmsModule homeAdContent, View view) {
        TypeTuijianHolder typeTuijianHolder = null;
        if (view == null) {
            view = LayoutInflater.from(appContext).inflate(R.layout.home_type_tuijian,null);
            typeTuijianHolder = new TypeTuijianHolder(view);
            view.setTag(typeTuijianHolder);

        } else {
            typeTuijianHolder = (TypeTuijianHolder)view.getTag();
            if (typeTuijianHolder.count == 2) {
                view = LayoutInflater.from(appContext).inflate(R.layout.home_type_tuijian,null);
                typeTuijianHolder = new TypeTuijianHolder(view);
                view.setTag(typeTuijianHolder);
            }
        }


        // A new row joins type_tuijian_layout as soon as its first slot is filled, so a trailing
        // single entry still appears.
        if (typeTuijianHolder.count == 0) {
            typeTuijianHolder.count = 1;
            type_tuijian_layout.addView(view);

            typeTuijianHolder.homeAdContent1 = homeAdContent;
            typeTuijianHolder.img_1.setImageUrl("http://img5.cdn.example"+homeAdContent.getPicURL(), appContext.getImageLoader());
            typeTuijianHolder.img_1.setDefaultImageResId(R.drawable.default_600_290);
        } else if (typeTuijianHolder.count == 1) {
            typeTuijianHolder.count = 2;
            typeTuijianHolder.homeAdContent2 = homeAdContent;
            typeTuijianHolder.img_2.setImageUrl("http://img5.cdn.example"+homeAdContent.getPicURL(), appContext.getImageLoader());
            typeTuijianHolder.img_2.setDefaultImageResId(R.drawable.default_600_290);
            // Only this method makes the second slot visible, and only once an entry has filled
            // it.
            typeTuijianHolder.layout_2.setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Reloads every section, then closes the refresh header after a fixed second whether or not
     * the responses have arrived.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData();
        pull_refresh_view.postDelayed(new Runnable() {
            public void run() {
                pull_refresh_view.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Loads nothing; it only ends the footer refresh after one second.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pull_refresh_view.postDelayed(new Runnable() {
            public void run() {
                pull_refresh_view.onFooterRefreshComplete();
            }
        }, 1000);
    }


    /**
     * Opens the goods list. Brand and category extras are added only when they are non-empty,
     * while activity type, title and a TYPE_GOODS of 0 are always sent.
     */
    private final void toBrandList(String ProductCataId, String brandId, String activityType, String title) {
        Intent  intent = new Intent();
        if(!TextUtils.isEmpty(brandId)){
            intent.putExtra("BrandId",brandId);
        }
        if(!TextUtils.isEmpty(ProductCataId)){
            intent.putExtra("ProductCataId",ProductCataId);
        }
        intent.putExtra("ActivityType",activityType);
        intent.putExtra("Title",title);
        intent.putExtra("TYPE_GOODS", 0);
        intent.setClass(activity, GoodsListActivity.class);
        activity.startActivity(intent);
    }


    private final void toZhuanti(String ZhuantiId, String title) {
        Intent intent = new Intent();
        intent.putExtra("ZhuantiId",ZhuantiId);
        intent.putExtra("Title",title);
        intent.setClass(activity,ZhuantiListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens goods detail with only a product code, unlike the FlashShoppingGoods overload below,
     * which also passes flash-sale extras.
     */
    private final void toGoodsDetail(String code) {
        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("code", code);
        activity.startActivity(intent);
    }


    /**
     * Prepares the banner pager. It passes the frame and the numbers 640 and 260 to
     * DefaultImageConstant.setWidthFullHeight, starts a new empty image list, removes any old dots
     * from the dot layout, and attaches a fresh adapter and page listener. The image list is new
     * on each call, so getScrollList rebuilds the image views after a view recreation.
     */
    public final void initTopImage() {
        dotLayout = (LinearLayout)view.findViewById(R.id.dot_layout);
        imagePager = (ViewPager)view.findViewById(R.id.image_pager);
        srocll_imv_layout = (FrameLayout) view.findViewById(R.id.srocll_imv_layout);
        DefaultImageConstant.setWidthFullHeight(activity,srocll_imv_layout,640,260);
        productPictureImageView = new ArrayList<NetworkImageView>();
        if (dotViews != null) {
            for (View dv : dotViews) {
                dotLayout.removeView(dv);
            }
        }
        dotViews = new ArrayList<View>();
        imagePageViewAdapter = new ImagePageViewAdapter();
        imagePager.setAdapter(imagePageViewAdapter);
        imagePager.setOnPageChangeListener(new PagerChangListener());
        // Reapplies the last position kept in currentItem; with an empty image list the adapter
        // has zero pages at this point.
        imagePager.setCurrentItem(currentItem);



    }







    /**
     * The first scroll tick comes one second after resuming and then one every five seconds, until
     * onPause shuts the executor down.
     */
    @Override
    public void onResume() {
        super.onResume();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
    }

    /**
     * Banner page index shared by ScrollTask on the executor thread, the Handler, and
     * PagerChangListener, which sets it to the page the user lands on.
     */
    private int currentItem = 0;
    /**
     * what codes for handler messages: IMAGE_PAGER advances the banner and TIMER ticks the
     * countdown.
     */
    private final int IMAGE_PAGER = 0;
    private final int TIMER = 1;


    /**
     * The AsyncTask sleeps one second off the main thread, then onPostExecute sends the banner,
     * flash-sale and top-ad requests on the main thread. An interrupted sleep only cuts the delay
     * short.
     */
    private final void initdata() {
         new AsyncTask<Object, Object, Object>() {
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                getScrollList();
                getHourShopping();
                getTopAdType();
            }
            @Override
            protected Object doInBackground(Object... arg0) {
                try {
                    // wait a second before the requests are sent
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                return null;
            }

        }.execute();


    }

    /**
     * Fetches the flash-sale lists and uses only the first. It shows or hides the flash-sale
     * section, loads the remaining seconds into endtime, starts the countdown once, and fills the
     * goods slots. A response whose code is not normal leaves result empty, so nothing after the
     * parse changes.
     */
    private final void getHourShopping() {
        Api.getSGList(1,-1,appContext,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<FlashShopping> result =  new ArrayList<FlashShopping>();
                try {
                    if(!TextUtils.isEmpty(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if(header.getCode()!= HttpApiHeader.CODE_NORMAL){
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        }else{
                            JSONArray jsonArray = jsonObject.getJSONArray("SGTotalList");
                            int length = jsonArray.length();
                            for(int i = 0;i<length;i++){
                                JSONObject item = jsonArray.getJSONObject(i);
                                FlashShopping flashShopping = FlashShopping.parse(item);
                                result.add(flashShopping);
                            }
                        }

                        if(result!=null && result.size()>0){
                            flashShopping = result.get(0);

                            // The section is hidden only when the goods list exists and is empty;
                            // a null list keeps it visible.
                            if (flashShopping != null && flashShopping.getSGList() != null && flashShopping.getSGList().size() <= 0) {
                                flash_shopping_layout.setVisibility(View.GONE);
                            } else {
                                flash_shopping_layout.setVisibility(View.VISIBLE);
                            }

                            if (flashShopping != null) {
                                endtime = Integer.valueOf(flashShopping.getSGEndTime());
                                // The clock starts only on the first response; later responses
                                // just reset endtime, and the running tick keeps counting down
                                // from the new value.
                                if (clockTimeTask == null) {
                                    startTimer();
                                }
                                // Draws the new time at once instead of waiting for the next tick.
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
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }




    public final void toSearcher() {
        Intent intent = new Intent(activity, SearchActivtiy.class);
        activity.startActivity(intent);
    }

    /**
     * Opens coupons when logged in, and otherwise sends the user to the login screen.
     */
    public final void toCouponActivity() {
        if (CacheLoginUtil.isLogin()) {
            Intent intent = new Intent(activity, CouponActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }

    }


    public void toBrandListActivity(){
        Intent intent = new Intent(activity,BrandSaleListActivity.class);
        activity.startActivity(intent);
    }



    /**
     * Hands the tapped banner entry to GoToActivity.toScroolAction, which decides what to open.
     */
    public final  void toScroolAction(ScrollImage scrollImage) {
        GoToActivity.toScroolAction(activity, scrollImage);
    }


    /**
     * Fills the three fixed goods slots from the current flashShopping, so flashShopping must be
     * set first, as getHourShopping does. Slots past the list size are hidden; a null list leaves
     * all three as they were. Each slot shows its image, its formatted flash price, and the
     * discount from NumMath.discount with a fixed suffix.
     */
    public final void setSGGoods(){
        final List<FlashShoppingGoods> list = flashShopping.getSGList();
        if (list != null) {
            if (list.size() > 0) {
                FlashShoppingGoods goods = list.get(0);
                sg1.setVisibility(View.VISIBLE);
                // The goods are stored in the tag, and the listener reads the tag on click, so
                // each slot opens whichever goods it was last given.
                sg1.setTag(goods);
                sg1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FlashShoppingGoods gds = (FlashShoppingGoods)view.getTag();
                        toSGPager(gds);
                    }
                });
                sgimg1.setImageUrl("http://img1.cdn.example/"+goods.getProductImg(),appContext.getImageLoader());
                sgimg1.setDefaultImageResId(R.drawable.default_list_100_100);
                sgprice1.setText(NumMath.fomartprice(goods.getProductSGPrice()));
                sgdiscount1.setText(NumMath.discount(goods.getProductSGPrice(),goods.getProductPrice())+"折");
            } else {
                sg1.setVisibility(View.GONE);
            }

            if (list.size() > 1) {
                FlashShoppingGoods goods2 = list.get(1);
                sg2.setVisibility(View.VISIBLE);
                sg2.setTag(goods2);
                sg2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FlashShoppingGoods gds = (FlashShoppingGoods)view.getTag();
                        toSGPager(gds);
                    }
                });
                sgimg2.setImageUrl("http://img1.cdn.example/"+goods2.getProductImg(),appContext.getImageLoader());
                sgprice2.setText(NumMath.fomartprice(goods2.getProductSGPrice()));
                sgimg2.setDefaultImageResId(R.drawable.default_list_100_100);
                sgdiscount2.setText(NumMath.discount(goods2.getProductSGPrice(),goods2.getProductPrice())+"折");
            } else {
                sg2.setVisibility(View.GONE);
            }

            if (list.size() > 2) {
                FlashShoppingGoods goods3 = list.get(2);
                sg3.setVisibility(View.VISIBLE);
                sg3.setTag(goods3);
                sg3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FlashShoppingGoods gds = (FlashShoppingGoods)view.getTag();
                        toSGPager(gds);
                    }
                });
                sgimg3.setImageUrl("http://img1.cdn.example/" + goods3.getProductImg(), appContext.getImageLoader());
                sgimg3.setDefaultImageResId(R.drawable.default_list_100_100);
                sgprice3.setText(NumMath.fomartprice(goods3.getProductSGPrice()));
                sgdiscount3.setText(NumMath.discount(goods3.getProductSGPrice(),goods3.getProductPrice())+"折");
            } else {
                sg3.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Delegates to the FlashShoppingGoods overload of toGoodsDetail.
     */
    private void toSGPager(FlashShoppingGoods goods){
        toGoodsDetail(goods);
    }


    /**
     * Sends the product code, flash-sale id, flash tag and full image address, built with the same
     * image base as the list thumbnails.
     */
    public final void toGoodsDetail(FlashShoppingGoods goods) {
        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("code",goods.getProductCode());
        intent.putExtra("FlashID",goods.getId());
        intent.putExtra("flashtype",goods.getFlashTag());
        intent.putExtra("imgurl","http://img1.cdn.example/"+goods.getProductImg());
        activity.startActivity(intent);
    }


    /**
     * Remaining seconds of the current flash sale; the TIMER message lowers it by one each second
     * and getHourShopping resets it from each response.
     */
    private int endtime;

    /**
     * endtime is the remaining time in seconds, split into hours, minutes and seconds. For
     * example, 3725 gives 1 h, 2 min, 5 s, shown as "01", "02", "05". The first value below zero
     * requests the flash-sale list again instead of drawing the clock.
     */
    public void setTime(int endtime) {
        // Only exactly -1 triggers a new fetch, so the reload is asked for once. Further ticks to
        // -2, -3 and so on do nothing and leave the clock showing zero until the response resets
        // endtime.
        if (endtime < 0) {
            if (endtime == -1)
                getHourShopping();
        } else {
            // For 86399 seconds: hour is 23, min is (86399 - 82800) / 60 = 59, and sec is 86399 -
            // 82800 - 3540 = 59.
            int hour =(int)(endtime/60.0/60);
            int min =(int)((endtime - hour*60*60)/60.0);
            int sec = endtime - hour*60*60-min*60;
            String h =""+ hour;
            // Minutes and seconds are always 0 to 59, so the "!= 2" tests below pad single digits
            // only. Hours are not capped, so 100 hours shows as "100".
            if(h.length()<2){
                h="0"+hour;
            }
            String m =""+ min;
            if(m.length()!=2){
                m="0"+min;
            }
            String se =""+ sec;
            if(se.length()!=2){
                se="0"+sec;
            }

            // Null checks let setTime run safely even when it is called before initView has bound
            // the clock fields.
            if (hourTxt != null) {
                hourTxt.setText(h );
            }
            if (seconds != null) {
                seconds.setText(se );
            }
            if (minutes != null) {
                minutes.setText(m );
            }
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so each start cancels the old task and
     * schedules a new one, keeping one tick running. The first tick fires at once and then one
     * each second. After onDestroy, timer is null and nothing is scheduled.
     */
    public final  void startTimer() {
        if (timer != null) {
            if (clockTimeTask != null) {
                clockTimeTask.cancel();
            }
            clockTimeTask = new ClockTimeTask();
            timer.scheduleAtFixedRate(clockTimeTask, 0, 1000);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * ScrollTask and ClockTimeTask run on other threads and only post here, so all view work
     * happens on that looper.
     */
    private Handler handler =  new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE_PAGER:
                    // The page moves only while banner images exist; otherwise the counter goes
                    // back to 0 so scrolling starts from the first page later.
                    if (imagePager != null && productPictureImageView != null && productPictureImageView.size() > 0) {
                        imagePager.setCurrentItem(currentItem);
                    } else {
                        currentItem = 0;
                    }
                    break;
                case TIMER:
                    // Inside this anonymous class, this is the Handler, not the fragment, so the
                    // lock covers only code that locks this Handler.
                    synchronized (this) {
                        // Decrementing before drawing means the tick that fires right after
                        // startTimer already shows one second less than the value just drawn by
                        // getHourShopping.
                        endtime--;
                        setTime(endtime);
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the Timer thread and does no view work itself; it only posts a TIMER message to the
     * handler.
     */
    private class ClockTimeTask extends TimerTask {
        public void run() {
            handler.sendEmptyMessage(TIMER);
        }
    }


    /**
     * Loads the banner entries. It reuses image views by index, adds new ones with a placeholder,
     * tags each with its entry for the click handler, and adds missing dots. Surplus views and
     * dots from a longer earlier list are then trimmed. Unlike the other loaders, a JSON error
     * shows a loading-error toast.
     */
    private final void getScrollList() {
        Api.getScrollList("2", appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    if(!TextUtils.isEmpty(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if(header.getCode()!= HttpApiHeader.CODE_NORMAL){
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        }else{
                            JSONArray scrollListJson = jsonObject.getJSONArray("ScrollList");
                            int length = scrollListJson.length();
                            // The default image is hidden once any entries arrive, and nothing
                            // here shows it again.
                            if(length > 0 ){
                                view.findViewById(R.id.default_img).setVisibility(View.GONE);
                            }

                            for( int i=0;i<length;i++){
                                JSONObject item = scrollListJson.getJSONObject(i);
                                ScrollImage scrollImage = ScrollImage.parseJson(item);
                                NetworkImageView ppImv =null;
                                // An existing view at this index is reused, so a refresh updates
                                // images in place instead of rebuilding the pager.
                                if (productPictureImageView.size() - 1 >= i) {
                                    ppImv = productPictureImageView.get(i);
                                } else {
                                    ppImv = new NetworkImageView(appContext);
                                    ppImv.setImageResource(R.drawable.default_640_260);
                                    productPictureImageView.add(ppImv);
                                }

                                ppImv.setTag(scrollImage);

                                ppImv.setImageUrl("http://img5.cdn.example"+scrollImage.getPicURL(), appContext.getImageLoader());
                                // addDot creates a dot only when index i has none yet, so calling
                                // it for every i adds dots only as the list grows.
                                addDot(i);
                                ppImv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        NetworkImageView imv = (NetworkImageView) view;
                                        ScrollImage scrollImv = (ScrollImage) imv.getTag();
                                        toScroolAction(scrollImv);
                                    }
                                });

                            }

                            // Trims from the end, for example from five views down to three, and
                            // also detaches each removed view from the pager so it no longer
                            // shows.
                            while (productPictureImageView.size() > length) {
                                NetworkImageView surplus = productPictureImageView.remove(productPictureImageView.size() - 1);
                                ViewGroup surplusParent = (ViewGroup) surplus.getParent();
                                if (surplusParent != null) {
                                    surplusParent.removeView(surplus);
                                }
                            }
                            while (dotViews.size() > length) {
                                dotLayout.removeView(dotViews.remove(dotViews.size() - 1));
                            }

                            // Needed after the image list first goes from empty to non-empty,
                            // because getCount jumps from 0 to Integer.MAX_VALUE.
                            imagePageViewAdapter.notifyDataSetChanged();
                        }
                    }



                } catch (JSONException e) {
                    // Any JSON error inside the loop also skips the trimming and the adapter
                    // refresh.
                    Toast.makeText(appContext, R.string.loading_error,Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Stops the countdown and its timer, then detaches the cached root so it carries no stale
     * parent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(clockTimeTask!=null){
            clockTimeTask.cancel();
        }
        // After timer is set to null, a late flash-sale response can still call startTimer, which
        // then does nothing.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
            if(view!=null){
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
    }

    /**
     * Stops further banner ticks while the fragment is not in the foreground; a tick that is
     * already running may still post one message.
     */
    @Override
    public void onPause() {
        super.onPause();
        scheduledExecutorService.shutdown();
    }


    /**
     * Runs on the executor thread every five seconds. It advances currentItem, resetting to 0 at
     * Integer.MAX_VALUE so the counter cannot overflow, and asks the Handler to move the pager,
     * because ViewPager must be changed on its own thread.
     */
    private class ScrollTask implements Runnable {
        public void run() {
            // Locks on imagePager, so initTopImage has to run before the first tick, which
            // onCreateView does before onResume.
            synchronized (imagePager) {
                if (productPictureImageView != null && productPictureImageView.size() != 0 ) {
                    if (currentItem == Integer.MAX_VALUE) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }
                    handler.sendEmptyMessage(IMAGE_PAGER);
                }

            }
        }
    }

    /**
     * Maps an effectively endless page range onto the real images by index modulo their count, so
     * with three images, position 7 shows image 1.
     */
    public class ImagePageViewAdapter extends PagerAdapter {

        // a very large count lets the images cycle endlessly
        @Override
        public int getCount() {
            // A count of Integer.MAX_VALUE lets the user swipe on without ever reaching an end;
            // with no images the count is 0 so the pager stays empty.
            return productPictureImageView == null || productPictureImageView.size() == 0 ? 0 :Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            ViewPager vp = (ViewPager) view;
            // Pages whose positions share the same remainder share one view, so it may still be
            // attached from another page and has to be detached first.
            NetworkImageView ppImv = productPictureImageView.get(position%productPictureImageView.size());
            ViewGroup parent = (ViewGroup) ppImv.getParent();
            if (parent != null) {
                parent.removeView(ppImv);
            }
            vp.addView(ppImv,0);
            return ppImv;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            ViewPager vp = (ViewPager) view;
            if (productPictureImageView.size() != 0) {
                NetworkImageView ppImv = productPictureImageView.get(position%productPictureImageView.size());
                // With few images the same view can also back a page that is still live, and it
                // is kept attached in that case.
                int current = vp.getCurrentItem();
                int limit = vp.getOffscreenPageLimit();
                boolean inUse = false;
                // Scans every page the pager keeps alive; long arithmetic stops current plus limit
                // from overflowing near Integer.MAX_VALUE. With two images, current 5 and limit 1,
                // pages 4 to 6 are checked; destroying page 3, which maps to image 1, finds page 5
                // using the same view, so it stays.
                for (long p = Math.max(0, (long) current - limit); p <= (long) current + limit; p++) {
                    if (p != position && productPictureImageView.get((int) (p % productPictureImageView.size())) == ppImv) {
                        inUse = true;
                    }
                }
                if (!inUse) {
                    vp.removeView(ppImv);
                }
            }
        }

        /**
         * No pager state is saved; the position comes back through currentItem, which initTopImage
         * reapplies.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * The inherited result keeps existing pages on notifyDataSetChanged; they still update
         * because getScrollList changes the reused views in place.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }





    }


    /**
     * Adds a dot only when position is past the end of dotViews. The 18 by 18 size and 15 margins
     * are in pixels, because LinearLayout.LayoutParams takes pixels.
     */
    public final void addDot(int position) {
        int size = dotViews.size();
        if (size-1 < position) {
            View dv = LayoutInflater.from(appContext).inflate(R.layout.dot_view, null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(18, 18);
            param.leftMargin = 15;
            param.rightMargin = 15;
            dotViews.add(dv);
            dotLayout.addView(dv, param);
        }
    }
    /**
     * Keeps the dots in step with the pager and records the new page in currentItem, so a view
     * rebuild or the next auto-scroll continues from it.
     */
    public class PagerChangListener implements ViewPager.OnPageChangeListener {
        /**
         * Stores the image index of the last page, not its pager position, so it can index
         * dotViews directly.
         */
        private int oldPosition = 0;
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            // The check covers a reload that shrank the dot list below the old index.
            if (oldPosition < dotViews.size()) {
                dotViews.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            }
            // Pages exist only when the image list is non-empty, so the modulo is safe here.
            // Position 4 with three images highlights dot 1.
            dotViews.get(position%productPictureImageView.size()).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position%productPictureImageView.size();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Lays adtypelist out in rows of three. getCount rounds up, so seven entries give 7 / 3 = 2
     * plus 1, which is three rows, the last with only one image.
     */
    public class TopAdAdapter extends ListLayout.ListLayoutAdapter{

        @Override
        public int getCount() {
            int count = adtypelist.size();
            int add=0;
            if(count%3!=0){
                add =1;
            }
            return count/3+add;
        }

        @Override
        public ListLayout.ListLayoutHoderView bindView(int position, View view) {
            // A new row view is inflated on every call, and the view passed in is not reused.
            view = LayoutInflater.from(appContext).inflate(R.layout.flashshopping_top_ad_item,null);
            TopAdHolder topAdHolder = new TopAdHolder(view);
            return topAdHolder;
        }

        @Override
        public void bindData(int position, ListLayout.ListLayoutHoderView hoderView) {

            // Row p covers entries 3p to 3p+2; in a partial last row the unused images keep
            // whatever they showed before.
            int index = position*3;
            int lastindex = index+3;

            TopAdHolder topAdHolder = (TopAdHolder)hoderView;
            topAdHolder.position = position;
            // Each index modulo 3 selects the matching image column within the row.
            for(int i=index;i<lastindex;i++){
                if(i<adtypelist.size()){
                    if(i%3==0){
                        CmsModule cmsModule = adtypelist.get(i);
                        topAdHolder.img1.setImageUrl("http://img5.cdn.example"+cmsModule.getPicURL(),appContext.getImageLoader());
                    }else if(i%3==1){
                        CmsModule cmsModule = adtypelist.get(i);
                        topAdHolder.img2.setImageUrl("http://img5.cdn.example"+cmsModule.getPicURL(),appContext.getImageLoader());
                    }else if(i%3==2){
                        CmsModule cmsModule = adtypelist.get(i);
                        topAdHolder.img3.setImageUrl("http://img5.cdn.example"+cmsModule.getPicURL(),appContext.getImageLoader());
                    }
                }
            }
        }

        public class TopAdHolder extends ListLayout.ListLayoutHoderView{

            /**
             * Set in bindData and read at click time to find the clicked entry; clicks past the
             * end of adtypelist do nothing.
             */
            public int position;

            private NetworkImageView img1;
            private NetworkImageView img2;
            private NetworkImageView img3;

            public TopAdHolder(View itemView) {
                super(itemView);
                img1 = (NetworkImageView) itemView.findViewById(R.id.img_1);
                img2 = (NetworkImageView) itemView.findViewById(R.id.img_2);
                img3 = (NetworkImageView)itemView.findViewById(R.id.img_3);
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = position*3+0;
                        if(index<adtypelist.size()){
                            CmsModule cmsModule = adtypelist.get(index);
                            GoToActivity.toCmsView(activity,cmsModule);
                        }

                    }
                });

                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = position*3+1;
                        if(index<adtypelist.size()) {
                            CmsModule cmsModule = adtypelist.get(index);
                            GoToActivity.toCmsView(activity,cmsModule);
                        }
                    }
                });

                img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = position*3+2;
                        if(index<adtypelist.size()) {
                            CmsModule cmsModule = adtypelist.get(index);
                            GoToActivity.toCmsView(activity,cmsModule);
                        }
                    }
                });

            }
        }
    }


    /**
     * Caches the three slots of one module block; getCMS fills the homeAdContent fields and
     * replaces them on refresh.
     */
    public class AdContentHolder {

        public NetworkImageView img_1;
        public RelativeLayout layout_1;
        public NetworkImageView img_2;
        public RelativeLayout layout_2;
        public NetworkImageView img_3;
        public RelativeLayout layout_3;


        public CmsModule homeAdContent1;
        public CmsModule homeAdContent2;
        public CmsModule homeAdContent3;

        public AdContentHolder(View view) {
            img_1 = (NetworkImageView) view.findViewById(R.id.img_1);
            img_2 = (NetworkImageView) view.findViewById(R.id.img_2);
            img_3 = (NetworkImageView) view.findViewById(R.id.img_3);

            layout_1 = (RelativeLayout) view.findViewById(R.id.layout_1);
            layout_2 =  (RelativeLayout) view.findViewById(R.id.layout_2);
            layout_3 =  (RelativeLayout) view.findViewById(R.id.layout_3);

            // The listeners read the slot's module when clicked, so they follow later updates; a
            // slot that was never filled passes null to toCmsView.
            layout_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoToActivity.toCmsView(activity,homeAdContent1);
                }
            });

            layout_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoToActivity.toCmsView(activity,  homeAdContent2);
                }
            });
            layout_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoToActivity.toCmsView(activity,  homeAdContent3);
                }
            });
        }
    }

    /**
     * Holds one two-slot recommendation row. count is 0, 1 or 2 and tells addTypeTuijian which
     * slot comes next or whether a new row is needed.
     */
    public class TypeTuijianHolder {
        public LinearLayout layout_1;
        public NetworkImageView img_1;
        public LinearLayout layout_2;
        public NetworkImageView img_2;
        public int count;
        public CmsModule homeAdContent1, homeAdContent2;

        public TypeTuijianHolder(View view) {
            layout_1 = (LinearLayout)view.findViewById(R.id.layout_1);
            layout_2 = (LinearLayout)view.findViewById(R.id.layout_2);
            img_1 =(NetworkImageView) view.findViewById(R.id.img_1);
            img_2 =(NetworkImageView) view.findViewById(R.id.img_2);
            // As in AdContentHolder, each click passes the module the slot holds at that moment.
            layout_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoToActivity.toCmsView(activity,homeAdContent1);
                }
            });

            layout_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoToActivity.toCmsView(activity,  homeAdContent2);
                }
            });

        }
    }

}

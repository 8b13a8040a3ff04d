/*
 * Builds a flash-sale screen as one vertical RecyclerView. Its rows are a banner, a row of
 * category shortcuts, a brand section and a goods section, and each section is a header row
 * followed by its items. loadData starts three independent requests whose callbacks fill brandlist
 * and lastlist (getData also fills onelist, twolist and their countdowns for types 1 and 2), then
 * ask the adapter to recount from the cumulative section ends its position methods compute. While
 * scrolling, a section header's View is moved out of the list into float_layout to pin it, and the
 * IsFloat flags drop that header row from the count. A daemon Timer ticks once a second through
 * handler to update the countdown text, and taps open goods, cart, brand-list or CMS screens
 * through Intents.
 */
package com.cynonor.view.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppException;
import com.cynonor.view.DefaultImageConstant;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.bean.FlashShopping;
import com.cynonor.view.bean.FlashShoppingGoods;
import com.cynonor.view.bean.ScrollImage;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.AddSukAmin;
import com.cynonor.view.ui.BrandSaleListActivity;
import com.cynonor.view.ui.CouponActivity;
import com.cynonor.view.ui.GoToActivity;
import com.cynonor.view.ui.GoodsDetailActivity;
import com.cynonor.view.ui.GoodsListActivity;
import com.cynonor.view.ui.LoginActivity;
import com.cynonor.view.ui.OrderActivtiy;
import com.cynonor.view.ui.SearchActivtiy;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.ui.weget.PullToRefreshView;
import com.cynonor.view.ui.weget.ScrollImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪购
 */
public class SgFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Log tag used by the adapter's create and bind logging.
     */
    private static final String TAG = "HomeFragment";

    private PullToRefreshView pull_refresh_view;
    private View view;
    private ImageView to_top_imv;


    private ScrollImageView scrollImageView;

    private RecyclerView recyclerview;
    private RecyclerAdapter adapter;
    private LinearLayout header_layout;

    /**
     * Section header holders are created once by onCreateViewHolder and kept here, so one View
     * object serves as the list row and, while pinned, as the float_layout overlay; handler also
     * reads headerView1 and headerView2 to update the countdown.
     */
    private HeaderHolder headerView1;
    private HeaderHolder headerView2;
    private HeaderHolder headerView0;
    private HeaderHolder brandHeader;
    private NativeHolder nativeHolder;
    /**
     * First FlashShopping block returned by getData for types 1, 2 and 0; only index 0 of the
     * response array is kept.
     */
    private FlashShopping flashShopping1;
    private FlashShopping flashShopping2;
    private FlashShopping flashShopping0;

    /**
     * Brand rows from the CMS request; null until that request succeeds, and the adapter treats
     * null like an empty list.
     */
    private List<CmsModule> brandlist;

    private ClockTimeTask clockTimeTask;
    private Timer timer;

    /**
     * Goods for the type 1, type 2 and type 0 blocks, created in onCreate and only cleared and
     * refilled in place by getData, so the adapter always reads the same list objects.
     */
    private List<FlashShoppingGoods> onelist;
    private List<FlashShoppingGoods> twolist;
    private List<FlashShoppingGoods> lastlist;
    /**
     * Pin flags: while one is true, the matching header row is left out of the adapter's positions
     * because its View sits in float_layout. Only brandHeaderIsFloat and lastHeaderIsFloat drive
     * the scroll logic; the other two are only reset by the to-top button.
     */
    private boolean oneHeaderIsFloat = false;
    private boolean twoHeaderIsFloat = false;
    private boolean brandHeaderIsFloat = false;
    private boolean lastHeaderIsFloat = false;
    /**
     * Seconds left for the type 1 and type 2 blocks, set from SGEndTime and decremented once per
     * tick by handler.
     */
    private int endtime1;
    private int endtime2;
    private LoadingDailog loadingDailog;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Message code the timer task posts and handler checks.
     */
    private final int TIMER = 1;
    /**
     * Overlay above the RecyclerView that holds a pinned header View.
     */
    private FrameLayout float_layout;

    public SgFragment() {
        title = "首页";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists and timer exist before any view is built, so callbacks and handler never see
        // them null. The timer starts ticking at once, but setTime does nothing until view is set.
        onelist = new ArrayList<>();
        twolist = new ArrayList<>();
        lastlist = new ArrayList<>();
        timer = new Timer(true);
        startTimer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root View is inflated only once per fragment instance and reused when the view is
        // recreated; the lookups and listeners below still run every time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sg, container, false);
        }
        pull_refresh_view = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setOnHeaderRefreshListener(this);
        // Must run before the adapter is created, because onCreateViewHolder hands scrollImageView
        // and nativeHolder straight to the list.
        initScrollImageView();
        initNative();

        to_top_imv = (ImageView) view.findViewById(R.id.to_top_imv);

        float_layout = (FrameLayout) view.findViewById(R.id.float_layout);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Kept in a field because the scroll listener and the to-top button query it and scroll it
        // directly.
        linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setHasFixedSize(false);
        adapter = new RecyclerAdapter();
        recyclerview.setAdapter(adapter);

        // Pins a header by moving its View into float_layout once the first visible row reaches
        // that header, and puts it back when scrolling up past it.
        recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                 super.onScrollStateChanged(recyclerView, newState);
                                             }

                                             @Override
                                             public synchronized void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                 super.onScrolled(recyclerView, dx, dy);

                                                 int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                                                 // The to-top button appears once the first visible
                                                 // row index is above 5.
                                                 if (firstVisibleItemPosition > 5) {
                                                     to_top_imv.setVisibility(View.VISIBLE);
                                                 } else {
                                                     to_top_imv.setVisibility(View.GONE);
                                                 }
                                                 // Row indexes of the brand and goods headers, since
                                                 // each position method returns one past its header's
                                                 // index. With 3 brands, 4 goods and nothing pinned,
                                                 // hp_brand is 2 and hp0 is 6, so the brand header
                                                 // pins while the first visible row is 2 to 5.
                                                 // Pinning removes a row, so both values then drop by
                                                 // one.
                                                 int hp_brand = adapter.getBrandHeaderPosition() - 1;
                                                 int hp0 = adapter.getLastHeaderPosition() - 1;
                                                 // The brand branch is tried first and needs
                                                 // brandHeader to exist, which only happens after the
                                                 // adapter has created the brand header row.
                                                 if (brandHeader != null && brandHeader.headerView != null && !brandHeaderIsFloat && firstVisibleItemPosition >= hp_brand && firstVisibleItemPosition < hp0) {
                                                     // A View can have only one parent, so it is added to
                                                     // the overlay only when it is not already there.
                                                     if (float_layout.indexOfChild(brandHeader.headerView) == -1) {
                                                         brandHeaderIsFloat = true;
                                                         showFloatView(brandHeader.headerView, adapter.getBrandHeaderPosition());
                                                     }
                                                 } else if (brandHeaderIsFloat && firstVisibleItemPosition <= hp_brand) {
                                                     brandHeaderIsFloat = false;
                                                     hidenFloatView(brandHeader.headerView, adapter.getBrandHeaderPosition());
                                                 } else if (headerView0 != null && headerView0.headerView != null && !lastHeaderIsFloat && firstVisibleItemPosition >= hp0) {
                                                     if (float_layout.indexOfChild(headerView0.headerView) == -1) {
                                                         lastHeaderIsFloat = true;
                                                         showFloatView(headerView0.headerView, adapter.getLastHeaderPosition());
                                                     }
                                                 } else if (lastHeaderIsFloat && firstVisibleItemPosition <= hp0) {
                                                     lastHeaderIsFloat = false;
                                                     hidenFloatView(headerView0.headerView, adapter.getLastHeaderPosition());
                                                 }

                                             }
                                         }

        );
        to_top_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the overlay and every flag so all header rows come back; the notify makes
                // the adapter recount with the restored rows before the jump to row 0.
                float_layout.removeAllViews();
                lastHeaderIsFloat = false;
                brandHeaderIsFloat = false;
                oneHeaderIsFloat = false;
                twoHeaderIsFloat = false;
                adapter.notifyDataSetChanged();
                linearLayoutManager.scrollToPosition(0);
                to_top_imv.setVisibility(View.GONE);
            }
        });

        // Requests start on each onCreateView, so a recreated view refetches all three sources.
        loadData();
        return view;
    }

    /**
     * Taking the View out of the overlay frees it to be bound as a list row again; a full refresh
     * is used because the header row's return shifts every index after it. position is not used.
     */
    private final void hidenFloatView(View view, int position) {
        float_layout.removeView(view);
        adapter.notifyDataSetChanged();
    }

    /**
     * Detaches the header View from the RecyclerView before giving it to the overlay, then reports
     * its row removed. Callers set the IsFloat flag first, so the count is already one lower and
     * the position they pass is the old index: the brand header method returns 3 before pinning
     * and 2 after, and 2 is the row the header held.
     */
    private final void showFloatView(View view, int position) {
        linearLayoutManager.removeView(view);
        float_layout.addView(view);
        adapter.notifyItemRemoved(position);
    }


    /**
     * Three independent requests whose callbacks may arrive in any order, each refreshing the
     * adapter on its own; only type 0 goods are requested here.
     */
    private final void loadData() {
        loadScrollImageData();
        getData(0);
        getBrandList();
    }

    private final void getBrandList() {
        // Fixed CMS category for the brand section.
        String cateId = "1219";
        Api.getCMS(cateId, appContext, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                try {
                    // An empty body leaves brandlist unchanged; a non-normal code shows the server
                    // message instead. Network errors are ignored.
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            brandlist = CmsModule.parseJsonArrayObject(jsonObject);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }


    /**
     * Requests the flash-sale block of the given type and keeps only the first element of
     * SGTotalList. For types 1 and 2 its SGEndTime, in seconds, resets the countdown, and for each
     * type the matching goods list is cleared and refilled in place before the adapter refreshes.
     */
    public void getData(final int type) {
        Api.getSGList(type, -1, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                List<FlashShopping> result = new ArrayList<>();
                try {
                    if (!TextUtils.isEmpty(s)) {
                        Log.d("FlashShoppingFragment", s);
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);

                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("SGTotalList");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                result.add(FlashShopping.parse(jsonArray.getJSONObject(i)));
                            }
                        }
                    }
                    // result is never null here; the size check is what keeps the previous lists
                    // and countdowns when the response held no blocks.
                    if (result != null && result.size() > 0) {
                        if (type == 1) {
                            flashShopping1 = result.get(0);
                            String et1 = flashShopping1.getSGEndTime();
                            if (!TextUtils.isEmpty(et1)) {
                                endtime1 = Integer.valueOf(et1);
                            }
                            onelist.clear();
                            if (flashShopping1 != null && flashShopping1.getSGList() != null && flashShopping1.getSGList().size() != 0) {
                                onelist.addAll(flashShopping1.getSGList());
                            }
                            adapter.notifyDataSetChanged();
                        } else if (type == 2) {
                            flashShopping2 = result.get(0);
                            String et2 = flashShopping2.getSGEndTime();
                            if (!TextUtils.isEmpty(et2)) {
                                endtime2 = Integer.valueOf(et2);
                            }
                            twolist.clear();
                            if (flashShopping2 != null && flashShopping2.getSGList() != null && flashShopping2.getSGList().size() != 0) {
                                twolist.addAll(flashShopping2.getSGList());
                            }
                            adapter.notifyDataSetChanged();
                        } else if (type == 0) {
                            flashShopping0 = result.get(0);
                            lastlist.clear();
                            if (flashShopping0 != null && flashShopping0.getSGList() != null && flashShopping0.getSGList().size() != 0) {
                                lastlist.addAll(flashShopping0.getSGList());
                            }
                            adapter.notifyDataSetChanged();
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
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * Built on each onCreateView with a null parent; the adapter hands out this one holder for the
     * TYPE_NATIVE row.
     */
    private final void initNative() {
        View nativeView = LayoutInflater.from(appContext).inflate(R.layout.shopping_type_layout, null);
        nativeHolder = new NativeHolder(nativeView);
    }

    /**
     * The banner view is built only while null, so it survives view recreation; the adapter wraps
     * it in a ScrollImageHolder.
     */
    private final void initScrollImageView() {
        if (scrollImageView == null) {
            //顶部图片
            View headerView = LayoutInflater.from(activity).inflate(R.layout.scroll_img, null);
            scrollImageView = (ScrollImageView) headerView.findViewById(R.id.scroll_img);
            scrollImageView.setActivity(activity, 640, 260);
        }
    }

    /**
     * Fetches banner list "1" and parses each entry into a ScrollImage, prefixing its PicURL with
     * a fixed image host. This yields two parallel lists of equal length for the banner. Parse or
     * network failures show loading_error.
     */
    private final void loadScrollImageData() {
        Api.getScrollList("1", appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray scrollListJson = jsonObject.getJSONArray("ScrollList");

                            int length = scrollListJson.length();
                            List<String> urls = new ArrayList<>();
                            List<ScrollImage> scrollList = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = scrollListJson.getJSONObject(i);
                                ScrollImage scrollImage = ScrollImage.parseJson(item);
                                scrollList.add(scrollImage);
                                urls.add("http://img5.store.example" + scrollImage.getPicURL());
                            }
                            // An empty list leaves the banner's current images in place.
                            if (urls.size() > 0) {
                                scrollImageView.addImageView(urls, scrollList, R.drawable.default_640_260, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The click handler expects the tapped banner View to
                                        // carry its ScrollImage as its tag.
                                        ScrollImage sImg = (ScrollImage) v.getTag();
                                        toScroolAction(sImg);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void toScroolAction(ScrollImage scrollImage) {
        GoToActivity.toScroolAction(activity, scrollImage);
    }

    /**
     * Opens the goods list. Brand and category extras are added only when non-empty, while
     * ActivityType, Title and TYPE_GOODS 0 are always sent.
     */
    private final void toBrandList(String ProductCataId, String brandId, String ActivityType, String title) {

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(brandId)) {
            intent.putExtra("BrandId", brandId);
        }
        if (!TextUtils.isEmpty(ProductCataId)) {
            intent.putExtra("ProductCataId", ProductCataId);
        }
        intent.putExtra("ActivityType", ActivityType);
        intent.putExtra("Title", title);
        intent.putExtra("TYPE_GOODS", 0);
        intent.setClass(activity, GoodsListActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Same as the four-argument form, but BrandId is always put, even when null or empty.
     */
    private final void toBrandList(String brandid, String ActivityType, String title) {

        Intent intent = new Intent();
        intent.putExtra("BrandId", brandid);
        intent.putExtra("ActivityType", ActivityType);
        intent.putExtra("Title", title);
        intent.putExtra("TYPE_GOODS", 0);
        intent.setClass(activity, GoodsListActivity.class);
        activity.startActivity(intent);
    }

    public final void toSearcher() {
        Intent intent = new Intent(activity, SearchActivtiy.class);
        activity.startActivity(intent);
    }

    /**
     * Coupons need a logged-in user; otherwise the login screen opens instead.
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

    public void toBrandListActivity() {
        Intent intent = new Intent(activity, BrandSaleListActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Opens the order screen with the OrderActivtiy.TAB_RECEIPT tab as its TYPE extra.
     */
    public final void toPendingDeliver() {

        Intent intent = new Intent();
        intent.putExtra("TYPE", OrderActivtiy.TAB_RECEIPT);
        intent.setClass(activity, OrderActivtiy.class);
        activity.startActivity(intent);
    }

    public final void toLogin() {
        Intent loginIntent = new Intent();
        loginIntent.setClass(activity, LoginActivity.class);
        activity.startActivity(loginIntent);
    }


    /**
     * Sends the goods' product code and id to LocalApi.addSkuNoShoppingCar with the fixed
     * arguments "1" and "17". With no network only a toast appears, and null goods do nothing. The
     * loading dialog is dismissed on both the response and error paths; on a normal code the add
     * animation starts from view and a success message shows.
     */
    public final void addSuk(final View view, final ImageView shopping_imv, final FlashShoppingGoods goodsDetail) {
        if (!appContext.isNetworkConnected()) {
            Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
        } else {
            if (goodsDetail != null) {
                loadingDailog = LoadingDailog.createLoadingDialog(activity, R.string.adding);
                loadingDailog.show();
                LocalApi.getInstall(appContext).addSkuNoShoppingCar(goodsDetail.getProductCode(), "1", "17", goodsDetail.getId(), appContext, new LocalApi.Listener() {
                    @Override
                    public void onResponseResult(JSONObject jsonObject) {
                        try {
                            loadingDailog.dismiss();
                            HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                            if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                                Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                AddSukAmin amin = new AddSukAmin(appContext, getActivity(), view);
                                amin.setAnim();
                                ToastUtil.showMessage(appContext, R.string.add_success);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingDailog.dismiss();
                        Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Opens goods detail with the product code, flash-sale id, full image URL (fixed host plus
     * ProductImg) and flash tag as extras.
     */
    public final void toGoodsDetail(FlashShoppingGoods goods) {

        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("code", goods.getProductCode());
        intent.putExtra("FlashID", goods.getId());
        intent.putExtra("imgurl", "http://img1.store.example/" + goods.getProductImg());
        intent.putExtra("flashtype", goods.getFlashTag());
        activity.startActivity(intent);
    }


    /**
     * Empty; onCreateView registers only the header listener.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    /**
     * Restarts all three requests and closes the pull indicator after a fixed 1000 ms, whether or
     * not the responses have arrived.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData();
        pull_refresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_view.onHeaderRefreshComplete();
            }
        }, 1000);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Banner auto-scroll runs only while the fragment is resumed.
        scrollImageView.onStart(5);
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollImageView.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the tick task and the timer thread. A cancelled Timer cannot schedule again and
        // isstart stays true, so startTimer does nothing on this instance afterwards.
        super.onDestroy();
        if (clockTimeTask != null) {
            clockTimeTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * endtime is the remaining seconds, and nothing happens until the fragment's view exists.
     * Below zero, the one- or two-hour list is requested again, once, when the count reaches -1.
     * Otherwise the count is split into hours, minutes and seconds: 3,725 gives 01:02:05. Any part
     * shorter than two characters gets one leading zero.
     */
    public void setTime(int endtime, HeaderHolder header) {
        if (view != null) {
            if (endtime < 0) {
                // Counts below -1 do nothing, so each expiry refetches once, and only headers of
                // type 1 or 2 refetch. getData then resets the count from the new SGEndTime if a
                // block comes back.
                if (endtime == -1 && header.type == 1) {
                    getData(1);
                } else if (endtime == -1 && header.type == 2) {
                    getData(2);
                }
            } else {
                // Truncating division: 7,384 gives hour 2, min (7,384 - 7,200) / 60 = 3 and sec 4,
                // shown as 02:03:04. Hours are not capped, so 360,000 seconds shows 100.
                int hour = (int) (endtime / 3600.0);

                int min = (int) ((endtime - hour * 60 * 60) / 60.0);

                int sec = endtime - hour * 60 * 60 - min * 60;

                String h = hour + "";
                if (h.length() < 2) {
                    h = "0" + hour;
                }

                String m = min + "";
                if (m.length() != 2) {
                    m = "0" + min;
                }

                String se = sec + "";
                if (se.length() != 2) {
                    se = "0" + sec;
                }
                if (header != null) {
                    if (header.hour != null) {
                        header.hour.setText(h);
                    }
                    if (header.seconds != null) {
                        header.seconds.setText(se);
                    }
                    if (header.minutes != null) {
                        header.minutes.setText(m);
                    }

                }
            }
        }

    }

    /**
     * Runs on the Timer's background thread and only posts a message, so all view work happens in
     * handler.
     */
    private class ClockTimeTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(TIMER);

        }
    }

    /**
     * The no-argument Handler delivers on the Looper of the thread that created the fragment. A
     * block's count goes down only while its header exists and its goods list is non-empty, so it
     * holds still until both appear.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIMER) {
                synchronized (this) {
                    if (headerView1 != null && onelist != null && onelist.size() > 0) {
                        endtime1--;
                        setTime(endtime1, headerView1);
                    }
                    if (headerView2 != null && twolist != null && twolist.size() > 0) {
                        endtime2--;
                        setTime(endtime2, headerView2);
                    }
                }
            }
        }

    };
    /**
     * Guards startTimer so the task is scheduled at most once per fragment.
     */
    boolean isstart = false;

    /**
     * Schedules ClockTimeTask with no delay at a 1000 ms fixed rate; under scheduleAtFixedRate,
     * late ticks run back to back to catch up.
     */
    public final void startTimer() {
        if (timer != null) {
            if (!isstart) {
                if (clockTimeTask != null) {
                    clockTimeTask.cancel();
                }

                clockTimeTask = new ClockTimeTask();

                timer.scheduleAtFixedRate(clockTimeTask, 0, 1000);
                isstart = true;
            }
        }

    }


    /**
     * Maps flat row positions onto sections. Each position helper returns a cumulative end, one
     * past the last row of its section, so a header sits at that value minus one and its items
     * start at the value. With 3 brands, 4 goods and nothing pinned: banner 0, shortcuts 1, brand
     * header 2, brands 3-5, goods header 6, goods 7-10, 11 rows.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter {
        /**
         * View type codes; getItemViewType returns only the banner, shortcut, brand header and
         * list, and last header and list codes.
         */
        public static final int TYPE_SCROLL_IMAGE = 0;
        public static final int TYPE_ONE_LIST = 1;
        public static final int TYPE_TWO_LIST = 2;
        public static final int TYPE_LAST_LIST = 4;
        public static final int TYPE_ONE_HEADER = 5;
        public static final int TYPE_TWO_HEADER = 6;
        public static final int TYPE_LAST_HEADER = 9;
        public static final int TYPE_BRAND_HEADER = 7;
        public static final int TYPE_BRAND_LIST = 8;
        public static final int TYPE_NATIVE = 16;

        /**
         * Header and shortcut types return the single cached holder rather than a new one,
         * creating a header on first use and resetting its layout params on every call. Item types
         * inflate a fresh row each time.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_SCROLL_IMAGE) {

                viewHolder = new ScrollImageHolder(scrollImageView);

            } else if (viewType == TYPE_ONE_HEADER || viewType == TYPE_TWO_HEADER || viewType == TYPE_BRAND_HEADER || viewType == TYPE_LAST_HEADER) {

                if (viewType == TYPE_ONE_HEADER) {
                    if (headerView1 == null) {
                        View headerView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_group_item, null);
                        headerView1 = new HeaderHolder(headerView);
                        headerView1.title.setText("一小时");
                        headerView1.type = 1;
                    }
                    headerView1.headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    viewHolder = headerView1;
                } else if (viewType == TYPE_TWO_HEADER) {
                    if (headerView2 == null) {
                        View headerView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_group_item, null);
                        headerView2 = new HeaderHolder(headerView);
                        headerView2.title.setText("两小时");
                        headerView2.type = 2;
                    }
                    headerView2.headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    viewHolder = headerView2;
                } else if (viewType == TYPE_LAST_HEADER) {
                    if (headerView0 == null) {
                        View headerView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_no_time_group_item, null);
                        headerView0 = new HeaderHolder(headerView);
                        headerView0.type = 0;
                    }
                    headerView0.headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    viewHolder = headerView0;
                } else if (viewType == TYPE_BRAND_HEADER) {
                    if (brandHeader == null) {
                        View headerView = LayoutInflater.from(appContext).inflate(R.layout.sg_brand_list_group_item, null);
                        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        brandHeader = new HeaderHolder(headerView);
                        brandHeader.title.setText("品牌");
                        // Type 4 matches neither 1 nor 2, so setTime never refetches for the brand
                        // header.
                        brandHeader.type = 4;
                        brandHeader.headerView = headerView;
                    }
                    brandHeader.headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    viewHolder = brandHeader;
                }

            } else if (viewType == TYPE_ONE_LIST || viewType == TYPE_TWO_LIST || viewType == TYPE_LAST_LIST) {
                View convertView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_child_item, null);
                convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                SgListHolder sgListHolder = new SgListHolder(convertView);
                viewHolder = sgListHolder;
            } else if (viewType == TYPE_BRAND_LIST) {
                View convertView = LayoutInflater.from(appContext).inflate(R.layout.home_brand_sale_list_item, null);
                BrandListAdapter brandListAdapter = new BrandListAdapter(convertView);
                viewHolder = brandListAdapter;
            } else if (viewType == TYPE_NATIVE) {
                viewHolder = nativeHolder;
                nativeHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            Log.d(TAG, "viewType = " + viewType);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hoderView, int position) {
            final int viewType = getItemViewType(position);
            Log.d(TAG, "position = " + position);
            if (viewType == TYPE_BRAND_LIST) {
                // Index into brandlist counted from the first brand row: with the header in the
                // list, row 3 is brand 0; when it is pinned, the start moves to 2 and row 2 is
                // brand 0.
                int p = (position - getBrandHeaderPosition());
                BrandListAdapter holder = (BrandListAdapter) hoderView;
                CmsModule cmsModule = brandlist.get(p);
                String picUrl = cmsModule.getPicURL();
                if (StringUtils.isNotEmpty(picUrl)) {
                    Api.getApiBrandSaleImg(holder.picUrlImv, picUrl, R.drawable.default_600_290);
                    DefaultImageConstant.setHeight(activity, holder.item_layout, 600, 10, 290);
                } else {
                    holder.picUrlImv.setImageResource(R.drawable.default_600_290);
                }
                // EndTimeCount is milliseconds left; 1000 or less counts as ended and disables the
                // status text.
                long endtimecount = Long.parseLong(cmsModule.getEndTimeCount());
                if (endtimecount <= 1000) {
                    holder.statusTxt.setText("已结束");
                    holder.statusTxt.setEnabled(false);
                } else {
                    // Integer division happens before the float assignment, so every unit is whole
                    // and only the largest non-zero unit is shown.
                    // Example: 90,061,000 ms is 90,061 s, which is 1 day and shows 剩1天. 5,400,000
                    // ms is 0 days and 1 hour, which shows 剩1小时. 59,000 ms shows 剩59秒.
                    endtimecount = endtimecount / 1000;
                    float day = (endtimecount / 60 / 60 / 24);
                    float hour = (endtimecount / 60 / 60);
                    float minutes = (endtimecount / 60);

                    holder.statusTxt.setEnabled(true);
                    if (day > 0) {
                        holder.statusTxt.setText(" 剩" + (int) day + "天");
                    } else if (hour > 0) {
                        holder.statusTxt.setText(" 剩" + (int) hour + "小时");
                    } else if (minutes > 0) {
                        holder.statusTxt.setText(" 剩" + (int) minutes + "分钟");
                    } else if (endtimecount > 0) {
                        holder.statusTxt.setText(" 剩" + (int) endtimecount + "秒");
                    }
                }

                holder.titleTxt.setText(cmsModule.getTitle());
                holder.discountTxt.setText(cmsModule.getDiscountInfo());
                holder.brandSale = cmsModule;
            } else if (viewType == TYPE_ONE_LIST || viewType == TYPE_TWO_LIST || viewType == TYPE_LAST_LIST) {
                SgListHolder holder = (SgListHolder) hoderView;
                // Rows of the one- and two-hour types always show the first goods of their list;
                // only type 0 rows are offset by position. With the goods header at index 6,
                // getLastHeaderPosition is 7, so row 8 shows lastlist item 1.
                int p = 0;
                FlashShoppingGoods goods = null;
                if (viewType == TYPE_ONE_LIST) {
                    goods = onelist.get(p);
                } else if (viewType == TYPE_TWO_LIST) {
                    goods = twolist.get(p);
                } else if (viewType == TYPE_LAST_LIST) {
                    p = (position - getLastHeaderPosition());
                    goods = lastlist.get(p);
                }

                holder.discount_txt.setText(NumMath.discount(goods.getProductSGPrice(), goods.getProductPrice()));

                // The image URL is a fixed host plus ProductImg, loaded through the app's shared
                // image loader.
                holder.img.setImageUrl("http://img1.store.example/" + goods.getProductImg(), appContext.getImageLoader());
                holder.img.setDefaultImageResId(R.drawable.default_list_100_100);
                holder.title.setText(goods.getProductName());
                holder.price_txt.setText(NumMath.fomartprice(goods.getProductSGPrice()));

                holder.shopping_count_txt.setText(goods.getBuyPerson());
                // Stored so the row's click and cart listeners act on the goods currently bound.
                holder.goods = goods;
            }
        }

        @Override
        public int getItemCount() {
            // The goods section's end is the total row count, because each section end builds on
            // the one before.
            int count = getLastListPosition();
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in order, so an earlier match wins. When a header is pinned, its value
            // minus one equals the previous section's last row, and that earlier check claims the
            // row. Rows past the goods list fall back to the RecyclerView default type.
            if (position == (getScrollImagePosition() - 1)) {
                return TYPE_SCROLL_IMAGE;
            } else if (position == (getNativePosition() - 1)) {
                return TYPE_NATIVE;
            } else if (position == (getBrandHeaderPosition() - 1)) {
                return TYPE_BRAND_HEADER;
            } else if (position >= (getBrandHeaderPosition()) && position < getBrandListPosition()) {
                return TYPE_BRAND_LIST;
            } else if (position == (getLastHeaderPosition() - 1)) {
                return TYPE_LAST_HEADER;
            } else if (position >= (getLastHeaderPosition()) && position < getLastListPosition()) {
                return TYPE_LAST_LIST;
            }
            return super.getItemViewType(position);
        }

        //---------------- positions

        public final int getScrollImagePosition() {
            return 1;
        }

        public final int getNativePosition() {
            return getScrollImagePosition() + 1;
        }

        /**
         * The brand header row counts only while there are brands and the header is not pinned;
         * otherwise this section ends where the shortcut row does.
         */
        public final int getBrandHeaderPosition() {
            return (!brandHeaderIsFloat && brandlist != null && brandlist.size() != 0) ? (getNativePosition() + 1) : getNativePosition();
        }

        public final int getBrandListPosition() {
            return (brandlist != null ? brandlist.size() : 0) + getBrandHeaderPosition();
        }

        /**
         * Same rule for the goods header: one extra row only when lastlist has items and its
         * header is not pinned.
         */
        public final int getLastHeaderPosition() {
            return (!lastHeaderIsFloat && lastlist != null && lastlist.size() != 0) ? (getBrandListPosition() + 1) : (getBrandListPosition());
        }

        public final int getLastListPosition() {
            return (lastlist != null ? lastlist.size() : 0) + getLastHeaderPosition();
        }

        /**
         * Row holder for one goods item; a tap opens the detail screen, and the cart icon calls
         * addSuk for the bound goods.
         */
        private class SgListHolder extends RecyclerView.ViewHolder {
            public NetworkImageView img;
            public TextView title;
            public TextView price_txt;
            public TextView discount_txt;
            public TextView shopping_count_txt;
            public ImageView shopping_imv;

            public FlashShoppingGoods goods;
            public boolean isHeader = false;

            public SgListHolder(View view) {
                super(view);
                img = (NetworkImageView) view.findViewById(R.id.img);
                title = (TextView) view.findViewById(R.id.title);
                price_txt = (TextView) view.findViewById(R.id.price_txt);
                discount_txt = (TextView) view.findViewById(R.id.discount_txt);
                shopping_count_txt = (TextView) view.findViewById(R.id.shopping_count_txt);
                shopping_imv = (ImageView) view.findViewById(R.id.shopping_imv);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.getItemViewType(getPosition());
                        toGoodsDetail(goods);
                    }
                });
                shopping_imv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSuk(v, shopping_imv, goods);
                    }
                });
            }
        }

        public class ScrollImageHolder extends RecyclerView.ViewHolder {
            public ScrollImageHolder(View itemView) {
                super(itemView);

            }
        }
    }

    /**
     * Holds a section header's title and countdown views; findViewById gives null for any view the
     * layout lacks, which setTime checks before writing. type picks the refetch in setTime: 1 and
     * 2 refetch, while 0 and 4 do not.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView hour;
        public TextView minutes;
        public TextView seconds;
        public TextView title;
        public ImageView flashfonticon;

        /**
         * The View given to the constructor; the scroll code moves this object between the list
         * and float_layout.
         */
        public View headerView;

        public int type;

        public HeaderHolder(View view) {
            super(view);
            headerView = view;
            flashfonticon = (ImageView) view.findViewById(R.id.flashfonticon);
            hour = (TextView) view.findViewById(R.id.hour);
            minutes = (TextView) view.findViewById(R.id.minutes);
            seconds = (TextView) view.findViewById(R.id.seconds);
            title = (TextView) view.findViewById(R.id.title);

        }
    }

    /**
     * Shortcut row whose four buttons each open the goods list for a fixed category with activity
     * type "3", using the button's own text as the screen title.
     */
    public class NativeHolder extends RecyclerView.ViewHolder {

        public NativeHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.baijiu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView t = (TextView) v;
                    toBrandList("533", null, "3", t.getText().toString());
                }
            });
            itemView.findViewById(R.id.hongjiu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView t = (TextView) v;
                    toBrandList("534", null, "3", t.getText().toString());
                }
            });

            itemView.findViewById(R.id.yangjiu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView t = (TextView) v;
                    toBrandList("535", null, "3", t.getText().toString());
                }
            });
            itemView.findViewById(R.id.guojiu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView t = (TextView) v;
                    toBrandList("563", null, "3", t.getText().toString());


                }
            });

        }
    }

    /**
     * Holder for one brand row; brandSale is set during binding, so a tap opens the CMS target of
     * the row currently shown.
     */
    public class BrandListAdapter extends RecyclerView.ViewHolder {
        public ImageView picUrlImv;
        public TextView statusTxt;
        public RelativeLayout item_layout;
        public TextView titleTxt;
        public TextView discountTxt;

        public CmsModule brandSale;

        public BrandListAdapter(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToActivity.toCmsView(activity, brandSale);
                }
            });
            picUrlImv = (ImageView) itemView.findViewById(R.id.pic_url_imv);
            item_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            discountTxt = (TextView) itemView.findViewById(R.id.discount_txt);
            statusTxt = (TextView) itemView.findViewById(R.id.status_txt);
            titleTxt = (TextView) itemView.findViewById(R.id.title_txt);

        }
    }

}

/*
 * Loads one product by code, fills page one and page two with fragments built from it, and records
 * the visit in the browsing history. It then sets up the favourite and add-to-cart buttons, which
 * start disabled because every action needs the loaded goodsDetail. For a flash-sale product it
 * also fetches the flash list and runs a once-a-second countdown to the sale's end. Replies arrive
 * on network callbacks; onDestroy sets destroyed and stops the countdown, so late replies cannot
 * restart it on a closed screen.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.NumMath;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.ui.vdirectionview.MainScrollPageView;
import cn.brisarex.ui.vdirectionview.ScrollViewPageView;

import com.cynonor.view.AppException;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.FlashShopping;
import com.cynonor.view.bean.FlashShoppingGoods;
import com.cynonor.view.bean.Goods;
import com.cynonor.view.bean.GoodsDetail;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.ui.base.BaseFragmentActivity;
import com.cynonor.view.ui.fragment.GoodsDetailFragment;
import com.cynonor.view.ui.fragment.GoodsPictureFontFragment;
import com.cynonor.view.ui.weget.LoadingDailog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情: page one (GoodsDetailFragment) and, scrolled or tapped up, page two with the
 * picture-and-text and spec pages (GoodsPictureFontFragment), with favourite and add-to-cart
 * below. Extras: "code"; from a flash sale also "FlashID", "imgurl" and "flashtype"; from lists
 * "discount". The loaded product is shared through appContext.goodsDetail.
 */
public class GoodsDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** Page one; GoodsDetailFragment hands it the views whose touches it must not take. */
    public ScrollViewPageView spv_content;
    /**
     * Switches between the two pages; toPictureFontPager moves it to page 1.
     */
    private MainScrollPageView main_scroll;
    /**
     * Null until loadProductInfo succeeds; the click handlers rely on the buttons staying disabled
     * until then.
     */
    private GoodsDetail goodsDetail;
    private String code;
    private String flashId;
    private String imgurl;
    private String flashtype;
    /**
     * Taken from the extras when given; otherwise cacheHistory computes it and stores it here.
     */
    private String discount;
    private RadioButton collection_btn;
    private Button add_suk_button;
    private TextView flash_time_txt;
    /**
     * Each request replaces this reference, and every callback dismisses whatever dialog the field
     * holds when it runs.
     */
    private LoadingDailog loadingDailog;
    /** Seconds left in the flash sale, lowered once a second by countDown. */
    private int flashSeconds;
    /**
     * Set in onDestroy; checked by the load reply and before the countdown starts.
     */
    private boolean destroyed;
    /**
     * Created with the activity on the main thread, so countDown runs there.
     */
    private Handler handler = new Handler();
    private Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // At zero, the ended text is shown and the runnable stops posting itself, which ends
            // the chain.
            if (flashSeconds <= 0) {
                flash_time_txt.setText("闪购已结束");
                return;
            }
            // e.g. 3725 seconds: 3725 / 3600 = 1, 125 / 60 = 2, 3725 % 60 = 5, shown as 01:02:05.
            int h = flashSeconds / 3600, m = flashSeconds % 3600 / 60, s = flashSeconds % 60;
            flash_time_txt.setText(String.format("距结束 %02d:%02d:%02d", h, m, s));
            flashSeconds--;
            // Each run posts the next one, so a single chain runs until it reaches zero or
            // removeCallbacks ends it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "商品详情";
        setContentView(R.layout.activity_goods_detail);
        Intent intent = getIntent();
        // code is what loadProductInfo asks for and what GoodsDetailFragment is given.
        code = intent.getStringExtra("code");
        // A non-empty flashId marks a flash-sale product: it adds the flash row and changes the
        // cart activity in addSuk.
        flashId = intent.getStringExtra("FlashID");
        imgurl = intent.getStringExtra("imgurl");
        // The flash list tag, parsed to an int in showFlash.
        flashtype = intent.getStringExtra("flashtype");
        discount = intent.getStringExtra("discount");

        spv_content = (ScrollViewPageView) findViewById(R.id.spv_content);
        main_scroll = (MainScrollPageView) findViewById(R.id.main_scroll);
        collection_btn = (RadioButton) findViewById(R.id.collection_btn);
        add_suk_button = (Button) findViewById(R.id.btn_add_sku);
        flash_time_txt = (TextView) findViewById(R.id.flash_time_txt);
        // Nothing can be favourited or added until the product is loaded.
        collection_btn.setEnabled(false);
        add_suk_button.setEnabled(false);
        collection_btn.setOnClickListener(this);
        add_suk_button.setOnClickListener(this);
        // Uses title, so it must run after title is set above.
        setHeader();
        loadProductInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart badge is redrawn from appContext.carCount each time the screen comes back.
        ShopCarUtil.showCarCountIcon(this, appContext.carCount);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Without this, the countdown would keep posting to a destroyed screen.
        handler.removeCallbacks(countDown);
        super.onDestroy();
    }

    public void setHeader() {
        TextView tvTitle = (TextView) findViewById(R.id.title_txt);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 切换到图文详情页
     */
    public void toPictureFontPager() {
        main_scroll.setCurrentPage(1);
    }

    /**
     * 获取商品详情
     */
    public final void loadProductInfo() {
        // Shown before the request and dismissed first in both callbacks.
        loadingDailog = LoadingDailog.createLoadingDialog(this, R.string.loading);
        loadingDailog.show();
        LocalApi.getInstall(appContext).getProductInfo(code, appContext, new LocalApi.Listener() {

            @Override
            public void onResponseResult(JSONObject jsonObject) {
                loadingDailog.dismiss();
                if (isFinishing() || destroyed) { // e.g. turned: a new screen loads again
                    return;
                }
                try {
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    // Any code other than CODE_NORMAL shows the server message and leaves both
                    // buttons disabled.
                    if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                        Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // ProductInfo holds the product; IsFavorite sits beside it at the top level
                    // and is passed in separately.
                    showProduct(GoodsDetail.parseJson(jsonObject.getJSONObject("ProductInfo"),
                            JSONUtil.getString(jsonObject, "IsFavorite")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply also leaves the buttons disabled, with only a load error
                    // shown.
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No retry: on a network error the screen stays empty and the buttons stay
                // disabled.
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProduct(GoodsDetail detail) {
        goodsDetail = detail;
        // The shared copy is set before the fragments are committed below.
        appContext.goodsDetail = detail;
        // cacheHistory reads the goodsDetail field, so it must follow the assignment above.
        cacheHistory();
        // commitAllowingStateLoss is used because the reply can come after the state is saved,
        // where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.goods_detail_layout, GoodsDetailFragment.newInstance(detail, code))
                .replace(R.id.goods_picture_font_layout,
                        GoodsPictureFontFragment.newInstall(detail.getProAttachedSpecList(), detail.getProductPhoto()))
                .commitAllowingStateLoss();
        // Page two's layout brings its own header and bottom bar, which do nothing here: this
        // screen's serve. It opens on the picture-and-text page, so that tab is the checked one.
        getSupportFragmentManager().executePendingTransactions();
        // These views exist only because the pending transaction was run just above; without it,
        // these finds would return null.
        View pictureFont = findViewById(R.id.goods_picture_font_layout);
        pictureFont.findViewById(R.id.picture_font_header).setVisibility(View.GONE);
        pictureFont.findViewById(R.id.picture_font_foot).setVisibility(View.GONE);
        ((RadioButton) pictureFont.findViewById(R.id.goods_html_rb)).setChecked(true);
        // Favourite is enabled here; setFootViewDate enables add-to-cart or not, depending on the
        // stock.
        collection_btn.setEnabled(true);
        setFootViewDate();
        // Only a product opened from a flash sale gets the flash row and the countdown.
        if (!TextUtils.isEmpty(flashId)) {
            showFlash();
        }
    }

    /**
     * 加入浏览历史 (LookHistoryActivity)
     */
    private void cacheHistory() {
        Goods goods = new Goods();
        goods.setProduct_Code(goodsDetail.getProductCode());
        goods.setProduct_Name(goodsDetail.getProductName());
        goods.setProduct_VipPrice(goodsDetail.getProductVipPrice());
        goods.setProduct_SalePrice(goodsDetail.getProductSalePrice());
        // Uses the first product image, falling back to the image URL from the extras when the
        // list is empty or null.
        if (goodsDetail.getImgList() != null && !goodsDetail.getImgList().isEmpty()) {
            goods.setImg(goodsDetail.getImgList().get(0));
        } else {
            goods.setImg(imgurl);
        }
        // A discount from the extras wins; otherwise NumMath derives it from the VIP and sale
        // prices, and the field keeps the result.
        if (TextUtils.isEmpty(discount)) {
            discount = NumMath.discount(goodsDetail.getProductVipPrice(), goodsDetail.getProductSalePrice());
        }
        goods.setDiscount(discount);
        appContext.cacheHistoryGoods(goods);
    }

    public final void setFootViewDate() {
        // "0" from getIsFavorite means favourited, as in GoodsPictureFontActivity.
        if ("0".equals(goodsDetail.getIsFavorite())) {
            collection_btn.setChecked(true);
            collection_btn.setText("已收藏");
        } else {
            collection_btn.setChecked(false);
            collection_btn.setText("加入收藏");
        }
        // Only a stock of exactly 0 disables the button; any other value enables it.
        if (goodsDetail.getInStock() == 0) {
            add_suk_button.setEnabled(false);
            add_suk_button.setText("已售磬");
        } else {
            add_suk_button.setEnabled(true);
            add_suk_button.setText("加入购物车");
        }
        // Also called after every favourite reply, so the footer is always redrawn from
        // goodsDetail.
        ShopCarUtil.showCarCountIcon(this, appContext.carCount);
    }

    /**
     * 闪购: the flash price, and the time left in the sale from the flash list of its tag.
     */
    private void showFlash() {
        findViewById(R.id.flash_ll).setVisibility(View.VISIBLE);
        TextView flash_price_txt = (TextView) findViewById(R.id.flash_price_txt);
        // SmallSecond is shown as the flash price when present; otherwise the VIP price is shown.
        flash_price_txt.setText("闪购价 ￥" + (TextUtils.isEmpty(goodsDetail.getSmallSecond())
                ? goodsDetail.getProductVipPrice() : goodsDetail.getSmallSecond()));
        // A null flashtype also throws NumberFormatException, so tag stays 0 in that case too.
        int tag = 0;
        try {
            tag = Integer.parseInt(flashtype);
        } catch (NumberFormatException e) {
            // no tag: the current flash list
        }
        Api.getSGList(tag, -1, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // On a non-normal code, no countdown starts and the flash time text keeps its
                    // layout value.
                    if (HttpApiHeader.parseObject(json).getCode() != HttpApiHeader.CODE_NORMAL) {
                        return;
                    }
                    JSONArray array = json.getJSONArray("SGTotalList");
                    for (int i = 0; i < array.length(); i++) {
                        FlashShopping flashShopping = FlashShopping.parse(array.getJSONObject(i));
                        for (FlashShoppingGoods goods : flashShopping.getSGList()) {
                            // The first goods entry that matches flashId and whose sale has an end
                            // time decides; that end time is read as seconds left.
                            if (flashId.equals(goods.getId()) && !TextUtils.isEmpty(flashShopping.getSGEndTime())) {
                                flashSeconds = Integer.parseInt(flashShopping.getSGEndTime());
                                // Any chain already running is removed first, so two never count
                                // at once.
                                handler.removeCallbacks(countDown);
                                if (!destroyed) {
                                    // Called directly to show the time now; it posts its own next
                                    // tick.
                                    countDown.run();
                                }
                                return;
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
            // Errors are ignored: the flash price still shows, and only the time stays unset.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_btn:
                if (!CacheLoginUtil.isLogin()) {
                    // The click left the button checked; put it back before going to log in.
                    collection_btn.setChecked("0".equals(goodsDetail.getIsFavorite()));
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // "0" means favourited, so a product not at "0" is added and one at "0" is
                    // removed; setFootViewDate later corrects the check state the click set.
                    changeFavorite(!"0".equals(goodsDetail.getIsFavorite()));
                }
                break;
            case R.id.btn_add_sku:
                addSuk();
                break;
        }
    }

    /**
     * 加入收藏 (add) or 取消收藏; success sets the flag of setFootViewDate, "0" favourited.
     */
    private void changeFavorite(final boolean add) {
        loadingDailog = LoadingDailog.createLoadingDialog(this, add ? R.string.collectioning : R.string.canceling);
        loadingDailog.show();
        // Chosen once, for both the malformed-reply path and the network-failure path.
        final int errorText = add ? R.string.add_collection_error : R.string.delete_collection_error;
        LocalApi.Listener listener = new LocalApi.Listener() {

            @Override
            public void onResponseResult(JSONObject jsonObject) {
                try {
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                        Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, add ? R.string.add_success : R.string.cancel_success,
                                Toast.LENGTH_SHORT).show();
                        // Only a normal reply changes the flag; setFootViewDate in finally then
                        // redraws from it, so a failed request puts the button back.
                        goodsDetail.setIsFavorite(add ? "0" : "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, errorText, Toast.LENGTH_SHORT).show();
                } finally {
                    // finally runs even when parsing fails, so the dialog always closes.
                    loadingDailog.dismiss();
                    setFootViewDate();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDailog.dismiss();
                // Redraws from the unchanged flag, undoing the check state the click set.
                setFootViewDate();
                Toast.makeText(appContext, errorText, Toast.LENGTH_SHORT).show();
            }
        };
        if (add) {
            LocalApi.getInstall(appContext).favorite(goodsDetail.getProductCode(), appContext, listener, errorListener);
        } else {
            LocalApi.getInstall(appContext).deleteFavorite(goodsDetail.getProductCode(), appContext, listener, errorListener);
        }
    }

    /**
     * 添加到购物车
     */
    public final void addSuk() {
        // Checked before the dialog, so nothing starts while offline.
        if (!appContext.isNetworkConnected()) {
            Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A flash-sale product goes in as activity "17" of its flash sale; otherwise the package
        // flag picks the activity: "0" becomes "1", "1" becomes "17".
        String activity = goodsDetail.getIsPackage();
        String activityId = goodsDetail.getActivityId();
        // A flash sale overrides the package flag; a flag other than "0" or "1" is sent unchanged.
        if (!TextUtils.isEmpty(flashId)) {
            activity = "17";
            // The flash id is sent as the activity id.
            activityId = flashId;
        } else if ("0".equals(activity)) {
            activity = "1";
        } else if ("1".equals(activity)) {
            activity = "17";
        }
        loadingDailog = LoadingDailog.createLoadingDialog(this, R.string.adding);
        loadingDailog.show();
        LocalApi.getInstall(appContext).addSkuNoShoppingCar(goodsDetail.getProductCode(), "1", activity, activityId,
                appContext, new LocalApi.Listener() {

                    @Override
                    public void onResponseResult(JSONObject jsonObject) {
                        // Dismissed before parsing, so it closes on every reply.
                        loadingDailog.dismiss();
                        try {
                            HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                            if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                                Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                // The badge count is raised by one locally, not read back from the
                                // server, and then CartCacheUtil.cache runs.
                                appContext.carCount++;
                                ShopCarUtil.addCountToCarIcon(GoodsDetailActivity.this, appContext.carCount);
                                CartCacheUtil.cache();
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
                        // A failed request leaves carCount and the badge unchanged.
                        Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

/*
 * Shows a product's detail screen with two tabs sharing one content area: a spec fragment fed with
 * the ProAttachedSpecList extra and a web fragment fed with the ProductPhoto extra, swapped
 * through replaceFragment. The product itself is read from the shared appContext.goodsDetail, not
 * from the intent, so that object must be set before this screen opens. A footer holds a favourite
 * toggle and an add-to-cart button. Each sends a request through LocalApi with a loading dialog
 * shown while waiting, and its reply updates the button states and the favourite flag on
 * goodsDetail. The cart badge reads appContext.carCount, which a successful add raises by one.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.GoodsDetail;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.ui.base.BaseFragmentActivity;
import com.cynonor.view.ui.fragment.GoodsFontDetailFragment;
import com.cynonor.view.ui.fragment.WebViewFragment;
import com.cynonor.view.ui.weget.LoadingDailog;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPictureFontActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Same object as appContext.goodsDetail, so favourite flag changes made here are seen by
     * anything else holding that reference.
     */
    private GoodsDetail goodsDetail;
    private String ProAttachedSpecList;
    private String ProductPhoto;
    private RadioButton collection_btn;
    /**
     * Holds the dialog of the latest request; each request creates a new one, and its callbacks
     * dismiss whatever this field holds at that moment.
     */
    private LoadingDailog loadingDailog;
    private Button add_suk_button;
    /**
     * True while the web fragment is showing; both tab listeners use it to avoid rebuilding the
     * fragment that is already displayed.
     */
    private boolean HTML_CONTENT_CHECKED = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "图文详情";
        setContentView(R.layout.activity_goods_picture_font_detail);
        Intent i = getIntent();
        ProAttachedSpecList = i.getStringExtra("ProAttachedSpecList");
        // If appContext.goodsDetail is null, setFootViewDate fails at getIsFavorite a few lines
        // below.
        goodsDetail = appContext.goodsDetail;
        ProductPhoto = i.getStringExtra("ProductPhoto");
        add_suk_button = (Button) findViewById(R.id.btn_add_sku);
        collection_btn = (RadioButton) findViewById(R.id.collection_btn);
        // Must come after the two findViewById calls above, because it registers this activity as
        // their click listener; it also installs the first spec fragment.
        setButtonListner();
        setHeader();
        setFootViewDate();
    }

    public final void setFootViewDate() {
        // In this code "0" means favourited: the handlers below set "0" after a successful add and
        // "1" after a successful removal.
        if ("0".equals(goodsDetail.getIsFavorite())) {
            collection_btn.setChecked(true);
            collection_btn.setText("已收藏");
        } else {
            collection_btn.setChecked(false);
            collection_btn.setText("加入收藏");
        }

        TextView car_count = (TextView) findViewById(R.id.car_count);
        // A count of zero hides the badge; a count of 3 shows the text "3".
        if (appContext.carCount == 0) {
            car_count.setVisibility(View.GONE);
        } else {
            car_count.setText(appContext.carCount + "");
            car_count.setVisibility(View.VISIBLE);
        }
    }

    public void setHeader() {
        TextView tvTitle = (TextView) findViewById(R.id.title_txt);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                finish();
            }
        });
    }

    public void setButtonListner() {
        collection_btn.setOnClickListener(this);
        add_suk_button.setOnClickListener(this);
        // The spec tab is the first content shown, which matches HTML_CONTENT_CHECKED starting as
        // false.
        GoodsFontDetailFragment fragmentNew = new GoodsFontDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ProAttachedSpecList", ProAttachedSpecList);
        replaceFragment(fragmentNew, bundle);
        /**
         * 显示商品属性
         */
        findViewById(R.id.parameters_details_rb).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramAnonymousView) {
                GoodsFontDetailFragment fragmentNew = new GoodsFontDetailFragment();
                RadioButton rb = (RadioButton) paramAnonymousView;
                // The spec fragment is rebuilt only when the web view is showing (flag true), and
                // the flag is then reset; tapping the spec tab while it is already shown does
                // nothing.
                if (rb.isChecked()) {
                    if (!HTML_CONTENT_CHECKED) {
                        return;
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("ProAttachedSpecList", ProAttachedSpecList);
                        replaceFragment(fragmentNew, bundle);
                        HTML_CONTENT_CHECKED = false;
                    }
                }
            }
        });

        /**
         * 显示图文
         */
        findViewById(R.id.goods_html_rb).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramAnonymousView) {
                        WebViewFragment fragment = new WebViewFragment();
                        RadioButton rb = (RadioButton) paramAnonymousView;
                        if (rb.isChecked()) {
                            // Mirror of the spec tab: the flag is set before replacing, so a
                            // second tap on this tab returns early instead of reloading the web
                            // page.
                            if (HTML_CONTENT_CHECKED) {
                                return;
                            } else {
                                HTML_CONTENT_CHECKED = true;
                                Bundle bundle = new Bundle();
                                bundle.putString("content", ProductPhoto);
                                replaceFragment(fragment, bundle);
                            }
                        }
                    }
                });
    }

    /**
     * Fragment 重新替换
     *
     * @param fragment
     * @param bd
     */
    public void replaceFragment(Fragment fragment, Bundle bd) {
        // Each caller passes a freshly created fragment, so the arguments are set before it is
        // ever attached.
        fragment.setArguments(bd);
        // replace removes whatever fragment currently sits in content_layout before adding the new
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.collection_btn:
                // When the user is not logged in, this only opens the login screen; the favourite
                // action is not resumed afterwards, so the user must tap again.
                if (!(CacheLoginUtil.isLogin())) {
                    Intent i = new Intent(GoodsPictureFontActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    // Favourited ("0") removes the favourite; any other value, null included, adds
                    // it.
                    if ("0".equals(goodsDetail.getIsFavorite())) {
                        deleteFavorite();
                    } else {
                        addCollection();
                    }
                }

                break;
            case R.id.btn_add_sku:
                addSuk();
                break;
        }
    }

    /**
     * 取消收藏
     */
    public final void deleteFavorite() {
        loadingDailog = LoadingDailog.createLoadingDialog(GoodsPictureFontActivity.this, R.string.canceling);
        loadingDailog.show();
        LocalApi.getInstall(appContext).deleteFavorite(goodsDetail.getProductCode(), appContext, new LocalApi.Listener() {

            @Override
            public void onResponseResult(JSONObject jsonObject) {
                try {
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    // If the server rejects the removal, the toggle and the flag go back to
                    // favourited ("0") and the server's message is shown.
                    if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                        Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        collection_btn.setChecked(true);
                        collection_btn.setText("已收藏");
                        goodsDetail.setIsFavorite("0");
                    } else {
                        Toast.makeText(appContext, R.string.cancel_success, Toast.LENGTH_SHORT).show();
                        collection_btn.setChecked(false);
                        collection_btn.setText("加入收藏");
                        goodsDetail.setIsFavorite("1");
                        // After a successful removal, the cart button is also refreshed from
                        // stock: inStock 0 disables it with the sold-out text, and any other value
                        // enables it.
                        if (goodsDetail.getInStock() == 0) {
                            add_suk_button.setEnabled(false);
                            add_suk_button.setText("已售磬");
                        } else {
                            add_suk_button.setEnabled(true);
                            add_suk_button.setText("加入购物车");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, R.string.delete_collection_error, Toast.LENGTH_SHORT).show();
                } finally {
                    // The finally block dismisses the dialog whether the header parses or throws.
                    loadingDailog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError paramVolleyError) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.delete_collection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加入收藏
     */
    public final void addCollection() {
        loadingDailog = LoadingDailog.createLoadingDialog(GoodsPictureFontActivity.this, R.string.collectioning);
        loadingDailog.show();
        LocalApi.getInstall(appContext).favorite(goodsDetail.getProductCode(), appContext, new LocalApi.Listener() {

            @Override
            public void onResponseResult(JSONObject jsonObject) {
                try {
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    // If the server rejects the add, the toggle is shown as not favourited and the
                    // flag is set to "1".
                    if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                        Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        collection_btn.setChecked(false);
                        collection_btn.setText("加入收藏");
                        goodsDetail.setIsFavorite("1");
                    } else {
                        Toast.makeText(appContext, R.string.add_success, Toast.LENGTH_SHORT).show();
                        collection_btn.setChecked(true);
                        collection_btn.setText("已收藏");
                        goodsDetail.setIsFavorite("0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, R.string.add_collection_error, Toast.LENGTH_SHORT).show();
                } finally {
                    loadingDailog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError paramVolleyError) {
                loadingDailog.dismiss();
                // A network error unchecks the toggle but leaves its text and goodsDetail's flag
                // unchanged.
                collection_btn.setChecked(false);
                Toast.makeText(appContext, R.string.add_collection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 添加到购物车
     */
    public final void addSuk() {
        // When offline, only a toast is shown and no request is sent.
        if (!appContext.isNetworkConnected()) {
            Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
        } else {
            // A null goodsDetail silently does nothing, with no dialog or message.
            if (goodsDetail != null) {
                loadingDailog = LoadingDailog.createLoadingDialog(GoodsPictureFontActivity.this, R.string.adding);
                loadingDailog.show();
                String isPackage = goodsDetail.getIsPackage();
                // Maps the package flag before sending: "0" becomes "1", "1" becomes "17", and any
                // other value, including null, is passed through unchanged.
                if ("0".equals(isPackage)) {
                    isPackage = "1";
                } else if ("1".equals(isPackage)) {
                    isPackage = "17";
                }
                // The quantity is fixed at "1", so each tap adds one unit.
                LocalApi.getInstall(appContext).addSkuNoShoppingCar(goodsDetail.getProductCode(), "1", isPackage,
                        goodsDetail.getActivityId(), appContext, new LocalApi.Listener() {

                            @Override
                            public void onResponseResult(JSONObject jsonObject) {
                                try {
                                    // The dialog is dismissed before parsing; there is no finally
                                    // here, so this placement keeps it from staying open if
                                    // parsing throws.
                                    loadingDailog.dismiss();
                                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                                    if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                                        Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Raising the count by one matches the quantity of "1"
                                        // sent; ShopCarUtil then redraws the cart icon with the
                                        // new total.
                                        appContext.carCount++;
                                        ShopCarUtil.addCountToCarIcon(GoodsPictureFontActivity.this, appContext.carCount);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError paramVolleyError) {
                                loadingDailog.dismiss();
                                Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }
}

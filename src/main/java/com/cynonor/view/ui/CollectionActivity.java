/*
 * Shows the user's saved goods and lets each be added to the cart, opened in the goods detail
 * screen, or removed after a confirmation. Every onResume requests page 0 through
 * LocalApi.collectionList. The JSON reply is parsed on a new background thread into
 * CollectionGoods objects and handed to a main-thread Handler as a Message whose what is REFRESH,
 * MORE or ERROR. The Handler switches between the empty-state layout and the list with its cart
 * button, replaces or appends to collectionGoodsList, notifies the adapter, and always dismisses
 * the loading dialog. Adding to the cart raises the badge count locally, and a successful removal
 * reloads the list from page 0.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.R;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.CollectionGoods;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private CollectionListAdapter adapter;
    private LoadingDailog loadingDailog;
    /**
     * Read by the adapter on every call. REFRESH swaps in a new list and MORE appends to it, and
     * its size decides the next page index.
     */
    private List<CollectionGoods> collectionGoodsList;
    /**
     * Empty-state layout, left visible whenever the last REFRESH or MORE result had no items.
     */
    private LinearLayout no_goods_ll;
    private RelativeLayout carrl;
    private TextView gotoshoppingtxt;
    /**
     * Cart badge, whose text is read back as an integer when an item is added.
     */
    private TextView txtCarCount;
    /**
     * These three values serve both as loadData types and as Message.what codes for the handler.
     * ERROR has no case there, so for it the handler only dismisses the dialog.
     */
    private final int MORE = 0;
    private final int REFRESH = 1;
    private final int ERROR = 2;

    /**
     * Starts this screen from any Activity with no extras.
     */
    public static void toActivity(Activity context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "我的收藏";
        // Created before initView attaches the adapter, because getCount reads it as soon as the
        // ListView measures.
        collectionGoodsList = new ArrayList<>();
        initView();
        initHeader();
        setListener();
    }

    private final void initView() {
        setContentView(R.layout.activity_collection);
        listView = (ListView) findViewById(R.id.list_lv);
        adapter = new CollectionListAdapter();
        listView.setAdapter(adapter);

        no_goods_ll = (LinearLayout) findViewById(R.id.no_goods_ll);
        carrl = (RelativeLayout) findViewById(R.id.carrl);
        carrl.setOnClickListener(this);
        gotoshoppingtxt = (TextView) findViewById(R.id.gotoshoppingtxt);
        gotoshoppingtxt.setOnClickListener(this);
        txtCarCount = (TextView) findViewById(R.id.CardCount);
        // The badge is filled only for a nonzero cached cart count and otherwise keeps its layout
        // text. String concatenation keeps setText from treating the int as a resource id.
        if (CartCacheUtil.getGoodsNum() != 0) {
            txtCarCount.setText("" + CartCacheUtil.getGoodsNum());
        }
    }

    public void initHeader() {
        TextView textView = (TextView) findViewById(R.id.title_txt);
        textView.setText("我的收藏");
        textView.setVisibility(View.VISIBLE);
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public final void setListener() {

    }

    /**
     * Reloads from page 0 each time the screen comes to the front, which also performs the first
     * load after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData(REFRESH);
    }

    /**
     * Checks connectivity first, and with no network it only shows net_work_error; a null item
     * does nothing. On success it refreshes the cart cache and raises the badge by one without
     * asking the server for the total.
     */
    public final void addSuk(CollectionGoods goodsDetail) {
        if (!appContext.isNetworkConnected()) {
            Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (goodsDetail != null) {
            loadingDailog = LoadingDailog.createLoadingDialog(CollectionActivity.this, R.string.adding);
            loadingDailog.show();
            LocalApi.getInstall(appContext).addSkuNoShoppingCar(goodsDetail.getProductCode(), "1", "1", "1", appContext, new LocalApi.Listener() {
                @Override
                public void onResponseResult(JSONObject jsonObject) {
                    try {
                        // The dialog is dismissed before the header is parsed, so it closes even
                        // when parsing throws.
                        loadingDailog.dismiss();
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.isSuccess()) {
                            CartCacheUtil.cache();
                            // The new count is the badge text plus one, so a badge of 3 becomes 4
                            // and is made visible.
                            int num = Integer.valueOf(txtCarCount.getText().toString());
                            num++;
                            if (num != 0) {
                                txtCarCount.setText("" + num);
                                txtCarCount.setVisibility(View.VISIBLE);
                            } else {
                                txtCarCount.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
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


    /**
     * Each call stores a fresh dialog in the shared field, and the handler later dismisses it.
     * Only a network error dismisses it here, since a reply goes through parse and the handler.
     */
    private final void loadData(final int type) {
        loadingDailog = LoadingDailog.createLoadingDialog(CollectionActivity.this);
        loadingDailog.show();
        int pagesize = 15;
        // Assumes full pages of 15. With 0 items loaded the request is page "0"; with 30 loaded it
        // is page "2". REFRESH starts again from page "0".
        int pageIndex = type == REFRESH ? 0 : collectionGoodsList.size() / pagesize;
        LocalApi.getInstall(appContext).collectionList("" + pageIndex, "" + pagesize, appContext, new LocalApi.Listener() {
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                parse(jsonObject, type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parsing runs on a new Thread off the main thread, and each toast it needs is posted back
     * with runOnUiThread.
     */
    private final void parse(final JSONObject jsonObject, final int type) {
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                // The type is the default what. It is overwritten with ERROR when the header code
                // is not CODE_NORMAL or the JSON is malformed, and then obj stays null.
                message.what = type;
                try {
                    final HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                    if (HttpApiHeader.CODE_NORMAL == httpApiHeader.getCode()) {
                        // Items come from CollectionList.productList. A missing key throws
                        // JSONException and is handled as ERROR.
                        JSONArray productListJSONArray = jsonObject.getJSONObject("CollectionList").getJSONArray("productList");
                        int length = productListJSONArray.length();
                        List<CollectionGoods> tempList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = productListJSONArray.getJSONObject(i);
                            tempList.add(CollectionGoods.parseJson(item));
                        }
                        message.obj = tempList;
                    } else {
                        message.what = ERROR;
                        // Toasts must be shown from the main thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = ERROR;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Sent from finally so that the main thread runs handleMessage, and with it
                    // dismisses the dialog, on both success and failure.
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may update
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts from the empty state and switches to the list only when the page has
                // items, which are appended to those already loaded.
                case MORE: {
                    no_goods_ll.setVisibility(View.VISIBLE);
                    carrl.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    List<CollectionGoods> tempList = (List<CollectionGoods>) (msg.obj);
                    if (tempList != null && tempList.size() > 0) {
                        no_goods_ll.setVisibility(View.GONE);
                        carrl.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        collectionGoodsList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                // Same visibility rule as MORE, but a non-empty result replaces
                // collectionGoodsList with the parsed list, while an empty one only shows the
                // empty state.
                case REFRESH: {
                    no_goods_ll.setVisibility(View.VISIBLE);
                    carrl.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    List<CollectionGoods> tempList = (List<CollectionGoods>) (msg.obj);
                    if (tempList != null && tempList.size() > 0) {
                        no_goods_ll.setVisibility(View.GONE);
                        carrl.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        collectionGoodsList = tempList;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            // Reached for every what, including ERROR, which has no case above.
            loadingDailog.dismiss();
        }
    };

    /**
     * gotoshoppingtxt closes this screen and simulates a tap on MainActivity's home tab through
     * its static activity reference. carrl switches that activity to the shopping-cart tab without
     * finishing this one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gotoshoppingtxt:
                finish();
                MainActivity.activity.tabOnClick(MainActivity.activity.findViewById(R.id.tab_home));
                break;
            case R.id.carrl:
                MainActivity.activity.toTab(R.id.tab_shopping_cart);
                break;
        }
    }


    /**
     * Backed directly by collectionGoodsList, which may be replaced, so it reads the field on each
     * call.
     */
    public class CollectionListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return collectionGoodsList.size();
        }

        @Override
        public Object getItem(int i) {
            return collectionGoodsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HolderView holderView;
            // Rows are recycled, and the HolderView built once per row holds its views and
            // listeners and is kept as the view's tag.
            if (view == null) {
                view = LayoutInflater.from(appContext).inflate(R.layout.collection_list_item, null);
                holderView = new HolderView(view);
                view.setTag(holderView);
            } else {
                holderView = (HolderView) view.getTag();
            }
            CollectionGoods collectionGoods = collectionGoodsList.get(i);
            holderView.title_txt.setText(collectionGoods.getProductname());
            // The discount label is NumMath.discount of the VIP and sale prices with 折 appended.
            holderView.price.setText(NumMath.discount(collectionGoods.getProductVipPrice(), collectionGoods.getProductSalePrice()) + "折");
            // Cuts the price at its last '.', so "128.00" is shown as "￥128". A price string
            // without a '.' is shown whole.
            String vipPrice = collectionGoods.getProductVipPrice();
            int dotIndex = vipPrice.lastIndexOf(".");
            holderView.vip_price.setText("￥" + (dotIndex < 0 ? vipPrice : vipPrice.substring(0, dotIndex)));
            // The image is fetched through the application's shared ImageLoader, with
            // default_list_100_100 set as the default image resource.
            holderView.goods_imv.setImageUrl(collectionGoods.getImgUrl(), appContext.getImageLoader());
            holderView.goods_imv.setDefaultImageResId(R.drawable.default_list_100_100);
            // The HolderView listeners read this field when they fire, so rebinding a recycled row
            // points them at the new item.
            holderView.collectionGoods = collectionGoods;
            return view;
        }

        public class HolderView {
            public TextView title_txt;
            public TextView price;
            public TextView vip_price;
            public NetworkImageView goods_imv;
            public ImageView shopcartiv;
            public CollectionGoods collectionGoods;

            /**
             * Listeners are attached once here and act on collectionGoods as set by the latest
             * getView.
             */
            public HolderView(View view) {
                title_txt = (TextView) view.findViewById(R.id.title_txt);
                price = (TextView) view.findViewById(R.id.price);
                vip_price = (TextView) view.findViewById(R.id.vip_price);
                goods_imv = (NetworkImageView) view.findViewById(R.id.goods_imv);
                shopcartiv = (ImageView) view.findViewById(R.id.shopcartiv);
                shopcartiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSuk(collectionGoods);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens GoodsDetailActivity with the product code and the same computed
                        // discount shown in the row.
                        Intent intent = new Intent();
                        intent.putExtra("code", collectionGoods.getProductCode());
                        intent.putExtra("discount", NumMath.discount(collectionGoods.getProductVipPrice(), collectionGoods.getProductSalePrice()));
                        intent.setClass(view.getContext(), GoodsDetailActivity.class);
                        startActivity(intent);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true below consumes the long press, so no normal click
                        // follows. The button labelled 否 sits in the positive slot and only closes
                        // the dialog, while 是 in the negative slot calls deleteFavorite.
                        new AlertDialog.Builder(CollectionActivity.this).setTitle("温馨提示").setPositiveButton("否",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteFavorite(collectionGoods);
                            }
                        }).setMessage("确认移除收藏吗？").show();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Removes one item on the server while a canceling dialog is shown. Only a CODE_NORMAL reply
     * triggers a REFRESH reload from page 0 and the success toast. Otherwise the server message or
     * delete_collection_error is shown and the list is left as it is.
     */
    public final void deleteFavorite(CollectionGoods goodsDetail) {
        loadingDailog = LoadingDailog.createLoadingDialog(CollectionActivity.this, R.string.canceling);
        loadingDailog.show();
        LocalApi.getInstall(appContext).deleteFavorite(goodsDetail.getProductCode(), appContext, new LocalApi.Listener() {
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                loadingDailog.dismiss();
                try {
                    HttpApiHeader headerapi = HttpApiHeader.parseObject(jsonObject);
                    if (headerapi.getCode() != HttpApiHeader.CODE_NORMAL) {
                        Toast.makeText(appContext, headerapi.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        // loadData stores a new dialog in loadingDailog, which is why the old one
                        // is dismissed first above.
                        loadData(REFRESH);
                        Toast.makeText(appContext, R.string.cancel_success, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, R.string.delete_collection_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.delete_collection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

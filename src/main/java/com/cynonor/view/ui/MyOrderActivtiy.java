/*
 * Shows the signed-in user's orders of one type as a paged list and lets the user pay for, track
 * or rebuy an order from its row. onResume reloads the first page through loadData;
 * parse(JSONObject, int) reads the response on a worker thread and hands the result to the
 * main-thread handler, which replaces or extends orderList and refreshes OrderListAdapter. The
 * list view's tag records whether another page may be fetched when scrolling stops. Paying runs
 * payConfirm, which fetches the order detail and fills the price, count and order-number fields;
 * pay() then branches on the payWay field chosen in the dialog, whose labels come from payList,
 * refetched after each list load.
 */
package com.cynonor.view.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppManager;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.Order;
import com.cynonor.view.bean.OrderDetail;
import com.cynonor.view.bean.OrderDetailGoods;
import com.cynonor.view.bean.OrderGoods;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.pay.weixin.WeiXinApi;
import com.cynonor.view.pay.zhifubao.Result;
import com.cynonor.view.pay.zhifubao.ZhifuBaoPay;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单-全部订单
 *
 */
public class MyOrderActivtiy extends BaseActivity implements View.OnClickListener {
    /**
     * These ids are sent as orderTypeid to the order-list API.
     */
    public final static String PENDING_PAYMENT = "1";//待支付
    public final static String PENDING_DELIVER = "2";//待配送
    public final static String PENDING_RECEIVED = "3";//待收货
    public final static String PENDING_EVALUATION = "4";//待评论
    public final static String ORDER_CANCELLED = "5";//已取消
    /**
     * MY_ORDER is the only type for which initHeader shows the cancelled-orders link, and onResume
     * falls back to it after that screen.
     */
    public final static String MY_ORDER = "7";//我的订单

    /**
     * Passed to loadData as its type and carried in Message.arg1, so the handler knows whether to
     * replace or append the list.
     */
    private final static int REFRESH_LIST = 0;
    private final static int MORE_LIST = 1;
    /**
     * Used as Message.what. They share the values 0 and 1 with REFRESH_LIST and MORE_LIST, but in
     * a different field of the message, so they do not clash.
     */
    private final static int SUCCESS = 0;
    private final static int ERROR = 1;
    /**
     * Also Message.what values for the same handler, so they must stay distinct from SUCCESS and
     * ERROR.
     */
    private final static int QUERY_ORDER_DEATAIL=2;
    private final static int HANDLER_PAY_SUCCESS = 3;
    private final static int HANDLER_PAY_ERROR = 4;
    /**
     * 列表加载状态（保存在列表的tag中）
     */
    private final static int LISTVIEW_DATA_LOADING = 0;
    /**
     * MORE lets a scroll to the bottom request the next page, LOADING blocks repeat requests while
     * one is in flight, and COMPLET is set once a page returns fewer than 15 orders.
     */
    private final static int LISTVIEW_DATA_MORE = 1;
    private final static int LISTVIEW_DATA_COMPLET = 2;

    private RelativeLayout nullRL;
    private ListView orderLv;
    /**
     * Reads orderList directly, so the handler only needs to swap or extend that list and then
     * call notifyDataSetChanged.
     */
    private OrderListAdapter adapter;
    private View footView;
    /**
     * Replaced on a refresh and appended to on a load-more. It starts empty so that getCount works
     * before the first response arrives.
     */
    private List<Order> orderList;
    /**
     * Written by the worker thread in parse(JSONObject) before QUERY_ORDER_DEATAIL is sent, then
     * read by pay() in the handler.
     */
    private OrderDetail orderDetail;
    private LoadingDailog loadingDailog;
    /**
     * getView stamps this value onto every bound Order through setType. Unlike the loadData
     * parameter of the same name, it is not a list type.
     */
    private String type = "0";
    private TextView rightTV;
    /**
     * payWay is set by the pay-method dialog. payPrice and orderId, like goodsNum, are filled from
     * the order detail and then passed on to the payment call and the success screen.
     */
    private String payWay, payPrice, orderId;
    private int goodsNum;
    /**
     * Holds display labels, not codes. The dialog offers whatever labels it holds at the moment
     * the button is clicked.
     */
    private List<String> payList;
    private String orderTypeid, orderTypeName;
    /**
     * Set by toPendingPayment and cleared by onResume when this screen comes back to the front.
     */
    private boolean iscansel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. orderList must exist before the adapter is
        // attached, and the footer view must exist before initView adds it. orderTypeid must come
        // from the starting intent, because initHeader calls equals on it.
        super.onCreate(savedInstanceState);
        title = "订单列表";
        setContentView(R.layout.activity_myorder);
        Intent intent = getIntent();
        orderTypeid = intent.getStringExtra("orderTypeid");
        orderTypeName = intent.getStringExtra("orderTypeName");
        payList = new ArrayList<String>();

        orderList = new ArrayList<Order>();
        initHeader();
        createFooterView();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // toPendingPayment sets iscansel before opening the cancelled-orders screen, and onClick
        // has already overwritten orderTypeid with ORDER_CANCELLED. On return, orderTypeid goes
        // back to MY_ORDER, so the reload below fetches all orders again, not cancelled ones.
        if (iscansel) {
            orderTypeid = MY_ORDER;
            iscansel = false;
        }
        // onResume also follows onCreate, so this single call loads the first page on start as
        // well as on every return from another screen.
        loadData(REFRESH_LIST);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initHeader() {
        TextView titleTv  = (TextView) findViewById(R.id.title_txt);
        titleTv.setText(orderTypeName);
        titleTv.setVisibility(View.VISIBLE);

        if (orderTypeid.equals(MY_ORDER)) {
            rightTV = (TextView) findViewById(R.id.right_txt);
            rightTV.setOnClickListener(this);
            rightTV.setVisibility(View.VISIBLE);
            rightTV.setText("取消的订单");
            rightTV.setTextColor(getResources().getColor(R.color.grey_03));
        }
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivtiy.this.finish();
            }
        });
    }

    private void initView() {
        nullRL = (RelativeLayout) findViewById(R.id.nullRL);
        orderLv = (ListView) findViewById(R.id.myorder_list);
        adapter = new OrderListAdapter();
        orderLv.addFooterView(footView);
        orderLv.setAdapter(adapter);
        orderLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The tag stays null until the first response reaches the handler, so scrolling
                // before then never triggers a load.
                Object ltag = orderLv.getTag();
                int lvDataState;
                if (ltag == null) {
                    return;
                }
                lvDataState = Integer.valueOf(ltag.toString());

                // When the footer is present it sits at index orderList.size(), so this equality
                // holds once the last order row is the last visible one. Example: with 15 orders
                // loaded and the last visible position at 14 while the tag is MORE, page 1 is
                // requested.
                if (view.getLastVisiblePosition() == orderList.size() - 1
                        && lvDataState == LISTVIEW_DATA_MORE && lvDataState != LISTVIEW_DATA_COMPLET) {

                    // Set before the request so that later scroll stops do not start a second
                    // request for the same page.
                    orderLv.setTag(LISTVIEW_DATA_LOADING);
                    loadData(MORE_LIST);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * 创建列表底部视图
     *
     * @return View
     */
    public final View createFooterView() {
        if (footView == null) {
            footView = LayoutInflater.from(appContext).inflate(R.layout.loading, null);
        }
        return footView;
    }

    /**
     * 加载数据
     *
     * @param type REFRESH_LIST=0,MORE_LIST=1;
     */
    public final void loadData(final int type) {
        // The handler removes the footer after every response, so it is added back here to show
        // the loading row again.
        if (orderLv.getFooterViewsCount() == 0) {
            orderLv.addFooterView(createFooterView());
        }
        int pagesize = 15;
        int pageIndex = 0;
        if (type == REFRESH_LIST) {
            pageIndex = 0;

        } else if (MORE_LIST == type) {
            // Pages are counted from 0 with 15 orders each. Example: 30 orders loaded gives 30 /
            // 15 = page 2, the third page.
            pageIndex = orderList.size() / pagesize;
        }
        Api.getUserOrderList(CacheLoginUtil.getToken(), orderTypeid + "",
                null,
                pagesize + "",
                pageIndex + "",
                appContext,
                new LocalApi.Listener() {
                    @Override
                    public void onResponseResult(final JSONObject jsonObject) {
                        // The pay-method labels are refetched after each list response, so payList
                        // tracks the server's current settings.
                        parse(jsonObject, type);
                        getPayList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        // Removing the footer and setting the tag back to MORE lets a later scroll
                        // retry the same page.
                        orderLv.removeFooterView(footView);
                        orderLv.setTag(LISTVIEW_DATA_MORE);
                    }
                });
    }

    /**
     * 数据请求完毕，进行解析
     *
     * @param jsonObject
     * @param type
     */
    public final void parse(final JSONObject jsonObject, final int type) {
        // Parsing runs off the main thread. Every outcome is posted to the handler: the finally
        // block sends the message after a success, a non-zero code or a JSONException, and arg1
        // carries the REFRESH or MORE type.
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = type;
                if (jsonObject == null) {
                    message.what = ERROR;
                    handler.sendMessage(message);
                } else {
                    try {
                        List<Order> tempData = new ArrayList<Order>();
                        HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                        // Only code 0 counts as success. Otherwise the server's message becomes
                        // the text the handler shows in a toast.
                        if (httpApiHeader.getCode() == 0) {
                            JSONObject orderJson = jsonObject.getJSONObject("Order");
                            JSONArray orderlistJson = orderJson.getJSONArray("OrderList");
                            if (orderlistJson != null) {
                                Order order;
                                int oderlistLength = orderlistJson.length();
                                for (int i = 0; i < oderlistLength; i++) {
                                    JSONObject item = orderlistJson.getJSONObject(i);
                                    order = Order.parseJson(item);
                                    tempData.add(order);

                                }
                            }
                            message.what = SUCCESS;
                            message.obj = tempData;
                        } else {
                            message.what = ERROR;
                            message.obj = httpApiHeader.getMessage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing "Order" or "OrderList" key ends up here, because the org.json
                        // getters throw instead of returning null.
                        message.what = ERROR;
                        message.obj = getString(R.string.loading_error);
                    } finally {
                        handler.sendMessage(message);
                    }

                }
            }
        }.start();
    }

    /**
     * @param order
     * @param status_txt
     */
    private final void toOrderDetail(Order order,TextView status_txt) {
        // The detail screen receives the order number and the status text exactly as shown in the
        // row, including the "交易成功" override set in getView.
        Intent intent = new Intent();
        intent.putExtra("ORDER_NO", order.getOrderNo());
        intent.putExtra("STATUS", status_txt.getText().toString());
        intent.setClass(this, OrderDetailActivity.class);
        startActivity(intent);
    }

    /**
     * 支付选择
     * @param checkWaySub
     * @param orderNo
     */
    public final void payConfirm(final String checkWaySub, final String orderNo) {

        // The chosen way is already stored in the payWay field, so this step only fetches the
        // detail that pay() needs.
        queryOrderDetail(orderNo);

    }

    /**
     * 查询订单
     */
    public final void queryOrderDetail(String orderNo) {
        // The dialog is dismissed in both callbacks. On an HTTP failure getPayList also dismisses
        // it if it is still showing.
        loadingDailog = LoadingDailog.createLoadingDialog(this, "支付中...");
        loadingDailog.show();
        Api.getUserOrderInfo(CacheLoginUtil.getToken(), orderNo, appContext, new LocalApi.Listener() {
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                loadingDailog.dismiss();
                parse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                // Sends ERROR with no text. The handler removes the footer and resets the list
                // tag, just as it does for a list failure.
                handler.sendEmptyMessage(ERROR);
            }
        });
    }

    /**
     * 解析数据
     * @param jsonObject
     */
    public final void parse(final JSONObject jsonObject) {
        // Fills orderDetail, goodsNum, payPrice and orderId before sending QUERY_ORDER_DEATAIL,
        // because pay() and the payment screens read these fields rather than the message.
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                    if (httpApiHeader.getCode() == 0) {

                        /**
                         * 解析数据
                         */
                        JSONObject orderJson = jsonObject.getJSONObject("OrderInfo");
                         orderDetail = OrderDetail.parseJson(orderJson);
                        List<OrderDetailGoods> orderDetailGoods = OrderDetailGoods.parseArrayJson(orderDetail.getProductList());
                        // goodsNum counts product entries, not quantities. Example: three entries
                        // give goodsNum 3, which becomes the "3件商品" description sent to Alipay.
                        goodsNum = orderDetailGoods.size();
                        payPrice = orderDetail.getOrderTotalPrice();
                        orderId = orderDetail.getOrderNo();
                        message.obj = orderDetailGoods;
                        message.what = QUERY_ORDER_DEATAIL;

                    } else {
                        final String headerMessage = httpApiHeader.getMessage();
                        // Toast只能在主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(appContext, headerMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The toast was already posted above, so the ERROR message carries no
                        // text.
                        message.what = ERROR;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    message.what = ERROR;
                } finally {
                    handler.sendMessage(message);
                }

            }
        }.start();
    }



    /**
     * 再次购买
     * @param orderNo
     */
    public void buyAgain(String orderNo) {
        // Uses the customer id, not the token, unlike the list and detail calls.
        String userid = CacheLoginUtil.getCustomerId();

        Api.OrderBuyAgain(userid, orderNo, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // An empty response body is ignored and produces no toast.
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject json = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(json);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // A ReturnInfo of "1" means the order cannot be rebought, which the
                            // toast explains. Any other value puts the goods in the cart and
                            // switches the main screen to the cart tab.
                            String isbuy = json.getJSONObject("json").getString("ReturnInfo");
                            if("1".equals(isbuy)){
                                Toast.makeText(MyOrderActivtiy.this, "活动已结束或商品已下架，请到商品详情页购买", Toast.LENGTH_LONG).show();
                            }else {
                                //商品添加到购物车
                                CartCacheUtil.cache();
                                // 跳转 并显示 购物车
                                MainActivity.activity.toTab(R.id.tab_shopping_cart);
                            }

                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showMessage(appContext, "再次购买失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showMessage(appContext, "网络异常");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.right_txt:
                // Overwrites this screen's own type before opening a new screen for cancelled
                // orders. onResume resets it through iscansel when the user comes back.
                orderTypeid = ORDER_CANCELLED;
                orderTypeName = "取消的订单";
                toPendingPayment(orderTypeid, orderTypeName);
                break;

        }

    }

    /**
     * 查看已取消的订单
     * @param orderTypeid
     * @param orderTypeName
     */
    public final void toPendingPayment(String orderTypeid, String orderTypeName) {
        // Starts a new instance of this same activity with the given type; this one stays in the
        // back stack.
        Intent intent = new Intent();
        intent.putExtra("orderTypeid", orderTypeid);
        intent.putExtra("orderTypeName", orderTypeName);
        intent.setClass(this, MyOrderActivtiy.class);
        iscansel = true;
        startActivity(intent);
    }

    /**
     * 跳转到支付成功页面
     */
    private final void toPaySuccessAcitivity() {
        // Called from the handler after a successful Alipay result or directly for cash on
        // delivery. It relies on the fields filled by parse(JSONObject).
        Intent intent = new Intent();
        intent.putExtra("payWay", payWay);
        intent.putExtra("payPrice", payPrice);
        intent.putExtra("goodsNum", goodsNum);
        intent.putExtra("orderId", orderId);
        intent.setClass(this, PaySuccessActivity.class);
        startActivity(intent);
    }

    /**
     * 支付
     * @param orderDetail
     */
    private final void pay(OrderDetail orderDetail) {
        // "1_17" and "1_98" are the codes the dialog assigns to the Alipay and WeChat labels. Any
        // other value, including "CASH_PAY_WAY", is handled as cash on delivery.
        if ("1_17".equals(payWay)) {
            zhifubaoPay();//支付宝支付
        } else if ("1_98".equals(payWay)) {
            //微信支付
            WeiXinApi wxapi = new WeiXinApi(appContext);
            // WeChat payment starts only if the installed app reports an API level at or above
            // this threshold. Otherwise the user sees an explanatory dialog.
            boolean isPaySupported = wxapi.getIWXAPI().getWXAppSupportAPI() >= 0x22000001;
            if (isPaySupported) {
                weixingPay();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示")
                        .setMessage("您的手机不支持微信支付,请您下载安装微信后再进行操作!")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        } else {
            deliverOnCash();//货到付款
        }

    }

    //处理列表加载、订单查询和支付结果
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS) {
                int type = msg.arg1;
                orderLv.removeFooterView(footView);
                orderLv.setTag(LISTVIEW_DATA_MORE);
                List<Order> tempList = (List<Order>) msg.obj;
                // Example: a full page of 15 leaves the tag at MORE, while a page of 7 sets
                // COMPLET and stops further loading on scroll.
                if (tempList.size() < 15) {
                    orderLv.setTag(LISTVIEW_DATA_COMPLET);
                }
                if (tempList != null && tempList.size() > 0) {
                    if (type == REFRESH_LIST) {
                        orderList = tempList;
                    } else if (type == MORE_LIST) {
                        orderList.addAll(tempList);
                    }
                    adapter.notifyDataSetChanged();
                    nullRL.setVisibility(View.GONE);
                    orderLv.setVisibility(View.VISIBLE);
                } else if (type == REFRESH_LIST) {
                    nullRL.setVisibility(View.VISIBLE);
                    orderLv.setVisibility(View.GONE);
                }

            } else if (msg.what == ERROR) {
                String message = (String) msg.obj;
                ToastUtil.showMessage(appContext, message);
                orderLv.removeFooterView(footView);
                orderLv.setTag(LISTVIEW_DATA_MORE);
            } else if (msg.what == QUERY_ORDER_DEATAIL) {
                pay(orderDetail);
            } else if (HANDLER_PAY_ERROR == msg.what) {
                ToastUtil.showMessage(MyOrderActivtiy.this, "支付失败");
            } else if (HANDLER_PAY_SUCCESS == msg.what) {

                toPaySuccessAcitivity();
            }

        }
    };

    /**
     * 支付宝支付
     */
    private final void zhifubaoPay() {
        // ZhifuBaoPay.pay runs on its own thread and its result is turned into a handler message.
        // Only the status "9000" counts as success; any other status or an
        // UnsupportedEncodingException reports failure.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    Result resultObj = ZhifuBaoPay.pay(MyOrderActivtiy.this, "示例商城", goodsNum + "件商品", payPrice, orderId);

                    message.obj = resultObj;
                    if (TextUtils.equals(resultObj.resultStatus, "9000")) {
                        message.what = HANDLER_PAY_SUCCESS;
                    } else {
                        message.what = HANDLER_PAY_ERROR;
                    }
                } catch (UnsupportedEncodingException e) {
                    message.what = HANDLER_PAY_ERROR;
                } finally {
                    handler.sendMessage(message);
                }
            }
        };
        payThread.start();
    }

    /**
     * 微信支付
     */
    private final void weixingPay() {
        // Hands the same four values the success screen uses to the WeChat payment activity, then
        // asks AppManager to finish an activity.
        Intent intent = new Intent();
        intent.putExtra("payWay", payWay);
        intent.putExtra("payPrice", payPrice);
        intent.putExtra("goodsNum", goodsNum);
        intent.putExtra("orderId", orderId);
        intent.setClass(this, WXPayEntryActivity.class);
        startActivity(intent);
        AppManager.getAppManager().finishActivity();
    }

    /**
     * 货到付款
     */
    private final void deliverOnCash() {
        // No server call is made for cash on delivery; it goes straight to the success screen
        // through the handler.
        handler.sendEmptyMessage(HANDLER_PAY_SUCCESS);
    }

    /**
     * 适配器
     */
    public class OrderListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. The holder is created once per inflated view and then reused
            // through the view's tag.
            OderHolderView holderView;
            if (convertView == null) {
                convertView = LayoutInflater.from(appContext).inflate(R.layout.order_list_item, null);
                holderView = new OderHolderView(convertView);
                convertView.setTag(holderView);
            } else {
                holderView = (OderHolderView) convertView.getTag();
            }
            Order order = orderList.get(position);
            holderView.order_code_txt.setText(order.getOrderNo());
            holderView.date_txt.setText(order.getOrderTimes());
            holderView.TotalPrice.setText("￥" + order.getOrderTotalPrice());
            String statusString = order.getOrderStatsName();
            holderView.action_button.setEnabled(true);//点击事件
            // Each status sets the button. "9" and "28" offer a rebuy and store the order number
            // in the button's tag for buyAgain, "1" offers payment, and "2" to "5" offer
            // logistics. Any other status gets an empty, disabled button.
            if (order.getOrderStats().equals("9")) {
                holderView.status_txt.setTextColor(getResources().getColor(R.color.black));
                holderView.action_button.setText("再次购买");
                holderView.action_button.setTag(order.getOrderNo());
                holderView.action_button.setEnabled(true);
            } else if (order.getOrderStats().equals("1")) {
                holderView.status_txt.setTextColor(getResources().getColor(R.color.red));
                holderView.action_button.setText("立即支付");
                holderView.action_button.setEnabled(true);
            } else if (order.getOrderStats().equals("5")) {
                holderView.status_txt.setTextColor(getResources().getColor(R.color.red));
                holderView.action_button.setText("查看物流");
                holderView.action_button.setEnabled(true);

            } else if (order.getOrderStats().equals("2") || order.getOrderStats().equals("3") || order.getOrderStats().equals("4")) {
                holderView.status_txt.setTextColor(getResources().getColor(R.color.red));
                holderView.action_button.setText("查看物流");
                holderView.action_button.setEnabled(true);

            } else if (order.getOrderStats().equals("28")) {
                holderView.status_txt.setTextColor(getResources().getColor(R.color.black));
                // For status "28" the row shows this fixed text in place of the server's status
                // name.
                statusString = "交易成功";
                holderView.action_button.setText("再次购买");
                holderView.action_button.setTag(order.getOrderNo());
                holderView.action_button.setEnabled(true);
            } else {
                holderView.status_txt.setTextColor(getResources().getColor(R.color.black));
                holderView.action_button.setText("");
                holderView.action_button.setEnabled(false);
            }
            order.setType(type);
            holderView.status_txt.setText(statusString);
            // Rebinds the holder to this row's order, so the click listeners, created once per
            // view, act on the order currently shown.
            holderView.setOrderData(order);
            return convertView;
        }

        public class OderHolderView {
            public TextView order_code_txt, date_txt, status_txt,TotalPrice;
            public RecyclerView img_rv;
            public List<OrderGoods> orderGoodsList;
            public ImageListAdapter adapter;
            public Button action_button;
            public Order order;

            public OderHolderView(View convertView) {
                order_code_txt = (TextView) convertView.findViewById(R.id.order_code_txt);
                date_txt = (TextView) convertView.findViewById(R.id.date_txt);
                status_txt = (TextView) convertView.findViewById(R.id.status_txt);
                img_rv = (RecyclerView) convertView.findViewById(R.id.img_rv);
                TotalPrice = (TextView)convertView. findViewById(R.id.TotalPrice);
                action_button = (Button) convertView.findViewById(R.id.action_button);
                // An empty placeholder so the image adapter can report a count before setOrderData
                // first runs.
                orderGoodsList = new ArrayList<OrderGoods>();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                img_rv.setLayoutManager(linearLayoutManager);
                img_rv.setHasFixedSize(true);
                adapter = new ImageListAdapter();
                img_rv.setAdapter(adapter);
                // These listeners read the holder's order field when clicked, not when created, so
                // a recycled row opens the order it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toOrderDetail(order,status_txt);
                    }
                });
                img_rv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toOrderDetail(order,status_txt);
                    }
                });
                action_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These branches match the labels chosen in getView, so the button does
                        // what its text says.
                        if (order.getOrderStats().equals("2") || order.getOrderStats().equals("3") || order.getOrderStats().equals("4") || order.getOrderStats().equals("5")) {
                            Intent wuliuIntent = new Intent(MyOrderActivtiy.this,WuliuActivity.class);
                            wuliuIntent.putExtra("orderid",order.getOrderNo());
                            wuliuIntent.putExtra("status",status_txt.getText().toString());
                            startActivity(wuliuIntent);
                        } else if (order.getOrderStats().equals("9") || order.getOrderStats().equals("28")) {
                            //再次购买
                            buyAgain(v.getTag().toString());
                        } else if (order.getOrderStats().equals("1")) {
                            WeiXinApi wxapi = new WeiXinApi(appContext);
                            boolean isPaySupported = wxapi.getIWXAPI().getWXAppSupportAPI() >= 0x22000001;
                            // The dialog items are copied from payList at click time. If
                            // getPayList has not succeeded yet, the dialog has no choices.
                            int size = payList.size();
                            final String[] arrays = payList.toArray(new String[size]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderActivtiy.this);
                            builder.setTitle("支付方式").setItems(arrays, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The code is chosen by the label in payList: "支付宝支付"
                                    // → "1_17", "微信支付" → "1_98", any other → "CASH_PAY_WAY". The
                                    // result is kept in the payWay field, which pay() reads later.
                                    if ("支付宝支付".equals(arrays[which])) {
                                        payWay = "1_17";
                                    } else if ("微信支付".equals(arrays[which])) {
                                        payWay = "1_98";
                                    } else {
                                        payWay = "CASH_PAY_WAY";
                                    }
                                    payConfirm(payWay, order.getOrderNo());
                                }
                            }).show();
                        }

                    }
                });



            }

            public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_image_item, parent, false);
                    ILHolderView holderView = new ILHolderView(view);
                    return holderView;
                }

                @Override
                public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                    OrderGoods orderGoods = orderGoodsList.get(position);
                    ILHolderView iLHolderView = (ILHolderView) holder;
                    // The product's relative image path is appended to a fixed host prefix and
                    // loaded through the app's shared image loader.
                    iLHolderView.imageView.setImageUrl("http://img1.shop.example/" + orderGoods.getProductImg(), appContext.getImageLoader());
                    iLHolderView.imageView.setDefaultImageResId(R.drawable.default_list_100_100);
                }

                @Override
                public int getItemCount() {
                    return orderGoodsList.size();
                }

                public class ILHolderView extends RecyclerView.ViewHolder {
                    public NetworkImageView imageView;

                    public ILHolderView(View itemView) {
                        super(itemView);
                        imageView = (NetworkImageView) itemView.findViewById(R.id.order_img);
                        // Tapping an image opens the same detail screen as tapping the row.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toOrderDetail(order,status_txt);
                            }
                        });
                    }
                }
            }

            /**
             * Parses the order's product JSON each time a row is bound. A null result becomes an
             * empty list, so the image row shows nothing.
             */
            public final void setOrderData (Order order){
                try {
                    this.order = order;
                    String productlistString = order.getProductList();
                    orderGoodsList = OrderGoods.parseArrayJson(productlistString);
                    if (orderGoodsList == null) {
                        orderGoodsList = new ArrayList<OrderGoods>();
                    }
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // If parsing throws, the order field is already updated but the previous row's
                    // goods list stays in place.
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }

            }

        }
    }
    /**
     * 获取支付方式
     */
    private final void getPayList(){
        // The labels are rebuilt only when the header reports success. On a parse failure or an
        // HTTP error the previous payList is kept.
        Api.getPayList(appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                    if (httpApiHeader.isSuccess()) {
                        JSONArray payListJson = jsonObject.getJSONArray("PayList");
                        payList = null;
                        // A fresh list is built, so labels from an earlier fetch never pile up.
                        payList = new ArrayList<String>();
                        if (payListJson != null) {
                            int size = payListJson.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject payJson = payListJson.getJSONObject(i);
                                String payName = payJson.getString("PayName");
                                String isOpen = payJson.getString("IsOpen");
                                // Alipay is listed when IsOpen is "1". WeChat also needs the
                                // installed-app API check below, the same one pay() makes.
                                if (payName.equals("支付宝") && "1".equals(isOpen)) {
                                    payList.add("支付宝支付");
                                }
                                if (payName.equals("微信支付") && "1".equals(isOpen)) {
                                    WeiXinApi wxapi = new WeiXinApi(appContext);
                                    boolean isPaySupported = wxapi.getIWXAPI().getWXAppSupportAPI() >= 0x22000001;
                                    if (isPaySupported) {
                                        payList.add("微信支付");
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
                // Only dismisses the loading dialog if it has been created; payList is left as it
                // was.
                if (loadingDailog != null) {
                    loadingDailog.dismiss();
                }
            }
        });
    }

}

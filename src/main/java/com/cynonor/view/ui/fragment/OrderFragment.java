/*
 * Shows one tab of the user's order list and lets the user track or pay for the orders in it. The
 * TYPE argument is mapped to a server order state. Pages of 15 orders are fetched through
 * LocalApi, parsed on a worker thread and posted to the main-thread handler, which merges them
 * into orderList and stores the paging state in the ListView's tag; the scroll listener reads that
 * tag before asking for the next page. Paying is a chain: the row button's dialog sets payWay,
 * queryOrderDetail fetches the order, the one-argument parse fills orderDetail, goodsNum, payPrice
 * and orderId, and the handler then calls pay, which picks the Zhifubao, WeiXin or cash path.
 */
package com.cynonor.view.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.Order;
import com.cynonor.view.bean.OrderDetail;
import com.cynonor.view.bean.OrderDetailGoods;
import com.cynonor.view.bean.OrderGoods;
import com.cynonor.view.pay.weixin.WeiXinApi;
import com.cynonor.view.pay.zhifubao.Result;
import com.cynonor.view.pay.zhifubao.ZhifuBaoPay;
import com.cynonor.view.ui.OrderDetailActivity;
import com.cynonor.view.ui.PaySuccessActivity;
import com.cynonor.view.ui.WuliuActivity;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 *
 */
public class OrderFragment extends Fragment {

    /**
     * Its tag holds one of the LISTVIEW_DATA_* values; both the handler and the scroll listener
     * read and write it.
     */
    private ListView orderLv;

    private OrderListAdapter adapter;

    /**
     * Replaced on a refresh and appended to on a later page. Its size sets the next page index and
     * the scroll end check.
     */
    private List<Order> orderList;

    /**
     * Kept across onCreateView calls, so the layout is inflated once and reused. onDestroy
     * detaches it from its parent.
     */
    private View view;

    /**
     * Shown while the order detail request runs; both of that request's callbacks dismiss it.
     */
    private LoadingDailog loadingDailog;

    /**
     * The loading footer. loadData adds it when it is missing, and the handler removes it on
     * SUCCESS or ERROR.
     */
    private View footView;

    /**
     * Cached in onCreate and used to open dialogs and start activities.
     */
    private Activity activity;

    /**
     * The application object, cast in onCreate. It serves LocalApi, the toasts, inflation and the
     * image loader.
     */
    private AppContext appContext;

    //type 区分类型：0.待支付，1.待发货，2.待收货，3.已完成
    private int type;
    //orderState 订单状态 1.待支付，2.待发货，3.待收货，4.已完成
    private int orderState;

    private static final int SUCCESS = 0;

    /**
     * ERROR is also sent when the order detail request fails, so that failure runs the list's
     * error branch too.
     */
    private static final int ERROR = 1;
    /**
     * Set by the payment dialog to "1_17" or "1_98" and read by pay(). It is also passed on in the
     * intents for the success and WeiXin screens.
     */
    private String payWay;

    /**
     * Written by the one-argument parse on a worker thread before that thread sends
     * QUERY_ORDER_DEATAIL, and read by pay() when the message arrives.
     */
    private OrderDetail orderDetail;
    /**
     * These three are filled by the same parse as orderDetail and are only read later, when the
     * payment result screens are opened.
     */
    private String payPrice;
    private int goodsNum;
    private String orderId;

    private static final int QUERY_ORDER_DEATAIL = 2;
    private static final int HANDLER_PAY_SUCCESS = 3;
    private static final int HANDLER_PAY_ERROR = 4;
    /**
     * Bound to the main looper so that worker threads and network callbacks can hand their results
     * to UI code. Each branch is chosen by msg.what.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS) {
                // This local shadows the fragment's tab type. arg1 carries REFRESH_LIST or
                // MORE_LIST, as set by the list parse.
                int type = msg.arg1;
                // The footer is removed on both SUCCESS and ERROR, so the loading row goes away
                // whatever the outcome.
                orderLv.removeFooterView(footView);
                // The list's tag holds the paging state: LISTVIEW_DATA_MORE means more pages
                // can load, LISTVIEW_DATA_COMPLET means done, LISTVIEW_DATA_LOADING means
                // a request is in flight.
                orderLv.setTag(LISTVIEW_DATA_MORE);
                List<Order> tempList = (List<Order>) msg.obj;
                // A page shorter than the page size of 15 is the last one. For example, 15 rows
                // leave the tag at LISTVIEW_DATA_MORE so scrolling can fetch again, while 7 rows
                // set it to LISTVIEW_DATA_COMPLET and paging stops.
                if (tempList.size() < 15) {
                    orderLv.setTag(LISTVIEW_DATA_COMPLET);
                }
                // A refresh replaces the list even when it comes back empty, which clears the old
                // rows. An empty later page leaves the list and the adapter as they were.
                if (tempList != null && (tempList.size() > 0 || type == REFRESH_LIST)) {
                    if (type == REFRESH_LIST) {
                        orderList = tempList;
                    } else if (type == MORE_LIST) {
                        orderList.addAll(tempList);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == ERROR) {
                // For example, 30 rows give 30 % 15 == 0, so paging stays open, while 37 rows mark
                // the list complete. An empty list also counts as a multiple of 15.
                orderLv.removeFooterView(footView);
                // A list that ended on a short page stays complete.
                orderLv.setTag(orderList.size() % 15 == 0 ? LISTVIEW_DATA_MORE : LISTVIEW_DATA_COMPLET);
            }else if(msg.what == QUERY_ORDER_DEATAIL){
                // The worker thread set orderDetail and the payment fields before it sent this
                // message.
                pay(orderDetail);
            }else if(msg.what == HANDLER_PAY_ERROR){
                ToastUtil.showMessage(activity,"支付失败");
            }else if(msg.what == HANDLER_PAY_SUCCESS){
                toPaySuccessAcitivity();
            }

        }
    };


    /**
     * Passes the payment fields captured by the last order detail parse to the success screen.
     */
    private final void toPaySuccessAcitivity() {
        Intent intent = new Intent();
        intent.putExtra("payWay",payWay);
        intent.putExtra("payPrice",payPrice);
        intent.putExtra("goodsNum",goodsNum);
        intent.putExtra("orderId",orderId);
        intent.setClass(activity, PaySuccessActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment needs an arguments bundle. Bundle.getInt returns 0 for a missing TYPE key,
        // which selects the pending-payment tab.
        type = getArguments().getInt("TYPE");

        activity = getActivity();

        appContext = (AppContext) activity.getApplication();

        // The server state is the tab type plus one: 0→1, 1→2, 2→3 and 3→4. Any other type leaves
        // orderState at 0.
        if (type == 3) {

            orderState = 4;

        } else if (type == 2) {

            orderState = 3;

        } else if (type == 0) {

            orderState = 1;

        } else if (type == 1) {

            orderState = 2;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is reused, but orderList is rebuilt on each call, so the old rows are gone
        // until the load in onResume returns.
        if (view == null) {
            view = inflater.inflate(R.layout.order_list_layout, container, false);
        }

        orderList = new ArrayList<Order>();

        // The footer must exist before initView, because initView adds it to the list.
        createFooterView();

        initView(view);

        return view;
    }

    public final void initView(View view) {

        orderLv = (ListView) view.findViewById(R.id.order_list);

        adapter = new OrderListAdapter();

        // The footer is shown from the start; the first result the handler gets removes it.
        orderLv.addFooterView(footView);

        orderLv.setAdapter(adapter);

        orderLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The tag is null until the first result arrives, so no further page is requested
                // before then.
                Object ltag = orderLv.getTag();

                if (ltag != null) {

                    int lvDataState = Integer.valueOf(ltag.toString());

                    // With 15 rows the last data index is 14. Once position 14 is visible and the
                    // tag reads MORE, the tag switches to LOADING. Later scroll events then fail
                    // this check until the handler resets the tag, which stops duplicate requests.
                    if (view.getLastVisiblePosition() == orderList.size() - 1 && lvDataState == LISTVIEW_DATA_MORE && lvDataState != LISTVIEW_DATA_COMPLET) {

                        orderLv.setTag(LISTVIEW_DATA_LOADING);

                        loadData(MORE_LIST);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Inflates the footer once and returns the same view on later calls.
     */
    public final View createFooterView() {
        if (footView == null) {
            footView = LayoutInflater.from(appContext).inflate(R.layout.loading, null);
        }
        return footView;
    }

    /**
     * Puts the footer back if the handler removed it, works out which page to request, and routes
     * the response to the two-argument parse or to the ERROR message.
     */
    public final void loadData(final int type) {

        if (orderLv.getFooterViewsCount() == 0) {
            orderLv.addFooterView(createFooterView());
        }

        int pagesize = 15;

        int pageIndex = 0;

        if (type == REFRESH_LIST) {
            pageIndex = 0;
        } else if (MORE_LIST == type) {
            // Pages are counted from zero, so 30 loaded rows request page 2, the third page. With
            // 37 rows the tag is already complete, so this path is not reached.
            pageIndex = orderList.size() / pagesize;
        }

        // State, page size and index are sent as strings, with null for the second argument.
        LocalApi.getInstall(appContext).getUserOrderList(orderState+"",null,pagesize+"",pageIndex+"",appContext, new LocalApi.Listener(){
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                parse(jsonObject,type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                // The toast is shown here, and the ERROR message then resets the footer and tag on
                // the main thread.
                handler.sendEmptyMessage(ERROR);
            }
        });
    }

    /**
     * Parses a page of orders on a worker thread. Each path sends exactly one message to the
     * handler, with arg1 holding the load type.
     */
    public final void parse(final JSONObject jsonObject ,final int type){

        new Thread() {
            @Override
            public void run() {

                Message message = new Message();

                message.arg1 = type;

                // A null response skips parsing and goes straight to the error branch.
                if (jsonObject == null) {
                    message.what = ERROR;

                    handler.sendMessage(message);

                } else {
                    try {

                        List<Order> tempData = new ArrayList<Order>();

                        final HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);

                        // A code of 0 marks success. Any other code shows the server's message and
                        // sends ERROR.
                        if (httpApiHeader.getCode() == 0) {
                            // A missing "Order" object or "OrderList" array throws JSONException,
                            // which the catch below turns into an error toast and ERROR.
                            JSONObject orderJson = jsonObject.getJSONObject("Order");
                            JSONArray orderlistJson = orderJson.getJSONArray("OrderList");

                            if (orderlistJson != null){
                                int oderlistLength = orderlistJson.length();

                                for (int i=0;i<oderlistLength;i++){

                                    JSONObject item = orderlistJson.getJSONObject(i);

                                    Order order = Order.parseJson(item);

                                    tempData.add(order);
                                }
                            }

                            message.what = SUCCESS;

                            message.obj = tempData;
                        } else {
                            message.what = ERROR;
                            // This runs on a worker thread, so the toast is posted to the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(appContext,httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        message.what = ERROR;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } finally {
                        // Sending in finally delivers whichever of SUCCESS or ERROR the branches
                        // set.
                        handler.sendMessage(message);
                    }
                }
            }
        }.start();

    };



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the reused root view from its parent lets the same view be attached again by a
        // later onCreateView.
        if (view != null) {
            ViewGroup viewParent = (ViewGroup) view.getParent();
            if (viewParent != null) {
                viewParent.removeView(view);
            }
        }

    }

    /**
     * Reads the orderList field directly, so it sees the new list after a refresh replaces it.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            OderHolderView holderView = null;

            // Recycles row views. The holder stored in the tag is reused, so every bind must reset
            // what it changes.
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

            String statusString = "待支付";

            // The button is enabled again on each bind, because a recycled row may have held a
            // cancelled order.
            holderView.action_button.setEnabled(true);
            // The cancelled statuses take priority over the tab and disable the button. The other
            // branches depend only on the tab type.
            if ("取消".equals(order.getOrderStatsName())) {
                statusString = "取消";
                holderView.action_button.setEnabled(false);
            } else if("取消中".equals(order.getOrderStatsName())){
                statusString = order.getOrderStatsName();
                holderView.action_button.setEnabled(false);
            } else if (type == 0) {
                statusString = "待支付";
            } else if (2 == type) {
                statusString = "待收货";
                holderView.action_button.setText("查看物流");
                holderView.action_button.setVisibility(View.VISIBLE);
            } else if (1 == type) {
                statusString = "待发货";
                holderView.action_button.setVisibility(View.GONE);
            } else if (3 == type) {
                statusString = "完成";
                holderView.action_button.setVisibility(View.GONE);
            }

            holderView.status_txt.setText(statusString);

            // Fills this row's product thumbnails from the order's product list.
            holderView.setOrderData(order);

            return convertView;
        }

        /**
         * Holds one row's views and the order bound to it. The click listeners read the order
         * field when clicked, so a recycled row acts on the order it currently shows.
         */
        public class OderHolderView {

            public TextView order_code_txt;
            public TextView date_txt;
            public TextView status_txt;
            public RecyclerView img_rv;
            public List<OrderGoods> orderGoodsList;
            public TextView TotalPrice;
            public Order order;
            public ImageListAdapter adapter;
            public Button action_button;

            /**
             * Parses the order's product JSON into orderGoodsList. A null result or a
             * JSONException both leave an empty list, and the parse error also shows a toast.
             */
            public final void setOrderData(Order order) {


                try {
                    this.order = order;

                    String productlistString = order.getProductList();

                    orderGoodsList = OrderGoods.parseArrayJson(productlistString);

                    if (orderGoodsList == null) {
                        orderGoodsList = new ArrayList<OrderGoods>();
                    }

                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    orderGoodsList = new ArrayList<OrderGoods>();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * Sets up a horizontal RecyclerView for the product images and wires the clicks once
             * per row view.
             */
            public OderHolderView(View convertView) {
                order_code_txt = (TextView) convertView.findViewById(R.id.order_code_txt);
                date_txt = (TextView) convertView.findViewById(R.id.date_txt);
                status_txt = (TextView) convertView.findViewById(R.id.status_txt);
                img_rv = (RecyclerView) convertView.findViewById(R.id.img_rv);
                TotalPrice = (TextView) convertView.findViewById(R.id.TotalPrice);
                action_button = (Button) convertView.findViewById(R.id.action_button);
                orderGoodsList = new ArrayList<OrderGoods>();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                img_rv.setLayoutManager(linearLayoutManager);
                img_rv.setHasFixedSize(true);
                adapter = new ImageListAdapter();
                img_rv.setAdapter(adapter);

                // Tapping the row or its image strip opens the order detail screen.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toOrderDetail(order, status_txt);
                    }
                });

                img_rv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toOrderDetail(order, status_txt);
                    }
                });

                action_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the pending-receipt tab the button opens the logistics screen.
                        // Otherwise it opens the payment choice; on tabs 1 and 3 the button is
                        // hidden.
                        if (2 == type) {

                            Intent wuliuIntent = new Intent(activity, WuliuActivity.class);

                            wuliuIntent.putExtra("orderid", order.getOrderNo());

                            wuliuIntent.putExtra("status", status_txt.getText().toString());

                            activity.startActivity(wuliuIntent);

                        } else {
                            //支付方式窗口
                            WeiXinApi weiXinApi = new WeiXinApi(appContext);
                            // The WeiXin option is offered only when the installed client reports
                            // an API level at or above a fixed minimum.
                            boolean isPaySupported = weiXinApi.getIWXAPI().getWXAppSupportAPI() >= 570425345 ? true : false;

                            String[] payArray = null;

                            if (isPaySupported == true) {
                                payArray = new String[]{"支付宝支付", "微信支付"};
                            } else {
                                payArray = new String[]{"支付宝支付"};
                            }

                            // The dialog's which index follows payArray, so 0 is the first option
                            // and 1 exists only when the WeiXin option was added.
                            new AlertDialog.Builder(activity)
                                    .setTitle("支付方式")
                                    .setItems(payArray, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (which == 0) {
                                                payWay = "1_17";//支付宝支付
                                            } else if (which == 1) {
                                                payWay = "1_98";//微信支付
                                            } else if (which == 2) {
                                                payWay = "CASH_PAY_WAY";//货到付款
                                            }
                                            // payWay is already stored in the fragment; this call
                                            // starts the detail request that ends in pay().
                                            payConfirm(payWay,order.getOrderNo());
                                        }
                                    }).show();
                        }
                    }
                });
            }

            /**
             * Binds the enclosing holder's orderGoodsList, which setOrderData replaces before it
             * calls notifyDataSetChanged.
             */
            public class ImageListAdapter extends RecyclerView.Adapter {


                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.order_list_image_item, parent, false);

                    RecyclerView.ViewHolder viewHolder = new ILHolderView(view);

                    return viewHolder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                    OrderGoods orderGoods = orderGoodsList.get(position);

                    ILHolderView ilHolderView = (ILHolderView) holder;

                    // Each image URL is a fixed host prefix followed by getProductImg(), loaded
                    // through the application's shared image loader.
                    ilHolderView.imageView.setImageUrl("http://img1.liquorshop.example/" + orderGoods.getProductImg(), appContext.getImageLoader());

                    ilHolderView.imageView.setDefaultImageResId(R.drawable.default_list_100_100);

                }

                @Override
                public int getItemCount() {
                    return orderGoodsList.size();
                }

                /**
                 * Tapping an image opens the detail of the order that the enclosing row currently
                 * shows.
                 */
                public class ILHolderView extends RecyclerView.ViewHolder {

                    public NetworkImageView imageView;

                    public ILHolderView(View itemView) {
                        super(itemView);

                        imageView = (NetworkImageView) itemView.findViewById(R.id.order_img);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toOrderDetail(order, status_txt);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Sends the order number and the status text as shown in the row, so the detail screen gets
     * the same label, including the cancelled ones.
     */
    private final void toOrderDetail(Order order, TextView status_txt) {

        Intent intent = new Intent();

        intent.putExtra("ORDER_NO", order.getOrderNo());
        intent.putExtra("STATUS", status_txt.getText().toString());

        intent.setClass(activity, OrderDetailActivity.class);

        activity.startActivity(intent);
    }

    /**
     * These go into a message's arg1 to tell a first page from a later one.
     */
    private static final int REFRESH_LIST = 0;
    private static final int MORE_LIST = 1;

    /**
     * These are tag values for the list's paging state.
     */
    private static final int LISTVIEW_DATA_COMPLET = 2;
    private static final int LISTVIEW_DATA_MORE = 1;
    private static final int LISTVIEW_DATA_LOADING = 0;


    @Override
    public void onResume() {
        super.onResume();

        // The first page is reloaded every time the fragment resumes.
        loadData(REFRESH_LIST);
    }

    /*调起相应的支付，并获得支付结果*/
    private final void pay(OrderDetail orderDetail) {
        // Dispatches on payWay. Any value other than the two pay codes takes the cash path.
        if("1_17".equals(payWay)){
            zhifubaoPay();
        }else if("1_98".equals(payWay)){
            WeiXinApi weiXinApi = new WeiXinApi(appContext);
            // The support check runs again here before the WeiXin screen is opened. If it fails,
            // the user gets a notice instead.
            boolean isPaySupported = weiXinApi.getIWXAPI().getWXAppSupportAPI() >= 570425345 ? true : false;
            if (isPaySupported) {
                weixingPay();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("您的手机不支持微信支付,请您下载安装微信后再进行操作!")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }else{
            deliverOnCash();
        }

    }

    /**
     * 调起支付宝支付
     */
    private final void zhifubaoPay() {
        // ZhifuBaoPay.pay returns its Result synchronously, so it runs on a worker thread. A
        // resultStatus of "9000" counts as success, and every other status counts as failure.
        new Thread(){
            @Override
            public void run() {
                Message message = new Message();
                try {
                    Result result = ZhifuBaoPay.pay(activity,"示例商城",goodsNum+"件商品",payPrice,orderId);
                    message.obj = result;
                    if (TextUtils.equals(result.resultStatus, "9000")) {
                        message.what = HANDLER_PAY_SUCCESS;
                    } else {
                        message.what = HANDLER_PAY_ERROR;
                    }
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure also sends HANDLER_PAY_ERROR, so the user sees the
                    // failure toast.
                    message.what = HANDLER_PAY_ERROR;
                }finally {
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * 调起微信支付
     */
    private final void weixingPay() {
        // Hands the payment fields to WXPayEntryActivity and finishes the host activity.
        Intent intent = new Intent();
        intent.putExtra("payWay",payWay);
        intent.putExtra("payPrice",payPrice);
        intent.putExtra("goodsNum",goodsNum);
        intent.putExtra("orderId",orderId);
        intent.setClass(activity, WXPayEntryActivity.class);
        startActivity(intent);
        activity.finish();
    }

    /*货到付款*/
    private final void deliverOnCash() {
        // The cash path skips any payment call and goes straight to the success screen.
        handler.sendEmptyMessage(HANDLER_PAY_SUCCESS);
    }

    /*查询订单详情后发起支付*/
    public final void payConfirm(String checkWaySub,String orderNo) {
        // Only starts the detail lookup; the pay way chosen in the dialog is already in the field.
        queryOrderDetail(orderNo);
    }


    /*查询订单详情*/
    public final void queryOrderDetail(String orderNo) {
        // The dialog stays up until the detail request returns or fails.
        loadingDailog = LoadingDailog.createLoadingDialog(activity , "支付中...");

        loadingDailog.show();

        LocalApi.getInstall(appContext).getUserOrderInfo(orderNo,appContext, new LocalApi.Listener(){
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
                handler.sendEmptyMessage(ERROR);
            }
        });
    }

    /**
     * Parses the order detail on a worker thread and fills the payment fields before sending
     * QUERY_ORDER_DEATAIL. A non-zero code or a parse error sends ERROR instead.
     */
    public final void parse(final JSONObject jsonObject){

        new Thread() {
            @Override
            public void run() {

                Message message = new Message();

                try {

                    final HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);

                    if (httpApiHeader.getCode() == 0) {
                        JSONObject orderInfoJson = jsonObject.getJSONObject("OrderInfo");

                        orderDetail = OrderDetail.parseJson(orderInfoJson);

                        List<OrderDetailGoods> orderDetailGoodsList = OrderDetailGoods.parseArrayJson(orderDetail.getProductList());

                        // goodsNum counts the product entries, not the quantities; an order with
                        // two products gives 2 whatever the amounts.
                        goodsNum = orderDetailGoodsList.size();
                        payPrice = orderDetail.getOrderTotalPrice();
                        orderId = orderDetail.getOrderNo();
                        message.obj = orderDetailGoodsList;
                        message.what = QUERY_ORDER_DEATAIL;

                    } else {
                        // This runs on a worker thread, so the toast is posted to the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        message.what = ERROR;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    message.what = ERROR;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        }
                    });

                } finally {
                    // Sending in finally delivers either QUERY_ORDER_DEATAIL or ERROR.
                    handler.sendMessage(message);
                }
            }
        }.start();

    }



}

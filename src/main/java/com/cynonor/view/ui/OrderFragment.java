/*
 * Shows a paged list of the user's orders for one tab and starts payment for a chosen order.
 * onResume and the scroll listener call loadData; the reply is parsed on a worker thread and sent
 * as a SUCCESS or ERROR message to the main-looper handler, which replaces or extends orderList
 * and stores a paging state in the ListView tag. A row's action button either opens logistics or
 * asks for a pay method. It then fetches the order detail and parses it on a worker thread into
 * the shared payWay, payPrice, goodsNum and orderId fields, after which the handler calls pay.
 * Those fields must be filled before pay or the success screen reads them.
 */
package com.cynonor.view.ui;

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
import com.cynonor.view.common.ToastUtil;
import com.cynonor.view.pay.weixin.WeiXinApi;
import com.cynonor.view.pay.zhifubao.Result;
import com.cynonor.view.pay.zhifubao.ZhifuBaoPay;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment {
    /**
     * SUCCESS through HANDLER_PAY_ERROR are handler message kinds in msg.what; REFRESH_LIST and
     * MORE_LIST reuse the same values but travel in arg1, so they never collide.
     */
    private static final int SUCCESS = 0;
    private static final int ERROR = 1 ;
    private static final int QUERY_ORDER_DEATAIL = 0X2;
    private static final int HANDLER_PAY_SUCCESS = 0X3;
    private static final int HANDLER_PAY_ERROR = 0X4;
    private static final int REFRESH_LIST = 0 ;
    private static final int MORE_LIST = 1 ;
    /**
     * Paging states kept as the ListView tag: MORE lets the scroll listener fetch the next page,
     * LOADING blocks repeat fetches while one is in flight, and COMPLET stops paging after a short
     * page.
     */
    private static final int LISTVIEW_DATA_MORE = 1;
    private static final int LISTVIEW_DATA_LOADING = 0;
    private static final int LISTVIEW_DATA_COMPLET = 2;
	/**
	 * Status codes compared with Order.getOrderStats() in the adapter to pick row labels and
	 * disable the action button.
	 */
	public static String ORDER_STATUS_CANCEL = "9";
	public static String ORDER_STATUS_PAYMENT = "1";
	public static String ORDER_STATUS_RECEIPT = "5";
	public static String ORDER_STATUS_COMPLETE = "28";
	public static String ORDER_STATUS_2= "2";
	public static String ORDER_STATUS_3= "3";
	public static String ORDER_STATUS_4= "4";
    private View view;
    private Activity activity ;
    private List<Order> orderList;
    private OrderListAdapter adapter;
    private View footView;
    private ListView orderLv;
    /**
     * Tab index from the TYPE argument; onCreate maps it to orderState for the server query, and
     * the adapter uses it to choose row labels and what the action button does.
     */
    private int type;
    private AppContext appContext;
    private int orderState;
    private OrderDetail orderDetail;
    /**
     * payWay through orderId are shared by the pay-method dialog, the detail parse thread, pay and
     * the success or WeChat screen; each step reads what the previous one wrote.
     */
    private String payWay;
    private String payPrice;
    private int goodsNum;
    private String orderId;
    private LoadingDailog loadingDailog;
    /**handler*/
    private Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
            if(msg.what == SUCCESS){
				int type=msg.arg1;
				orderLv.removeFooterView(footView);
				// Example: a page of 15 keeps the tag at MORE, so the next scroll fetches page 1;
				// a page of 7 sets COMPLET and paging stops.
				orderLv.setTag(LISTVIEW_DATA_MORE);
				List<Order>tempList=(List<Order>) msg.obj;
				/**数据小于15,不再显示加载更多*/
				if(tempList.size()<15){
					orderLv.setTag(LISTVIEW_DATA_COMPLET);
				}
				// An empty "more" page leaves the current list untouched. A refresh replaces the list and
				// a "more" page appends to it.
				if(tempList != null && (tempList.size()>0 || type==REFRESH_LIST)){
					if(type==REFRESH_LIST){
						orderList=tempList;
					}else if(type==MORE_LIST){
						orderList.addAll(tempList);
					}
					adapter.notifyDataSetChanged();
				}
			}else if(msg.what == ERROR){
				orderLv.removeFooterView(footView);
				// A list that ended on a short page stays complete.
				orderLv.setTag(orderList.size() % 15 == 0 ? LISTVIEW_DATA_MORE : LISTVIEW_DATA_COMPLET);
			}else if(msg.what == QUERY_ORDER_DEATAIL){
                // orderDetail and the pay fields were written by the detail parse thread before it
                // sent this message.
                pay(orderDetail);
            }else if(msg.what == HANDLER_PAY_ERROR){
                ToastUtil.showPayError(activity,null);
            }else if(msg.what == HANDLER_PAY_SUCCESS){
                toPaySuccessAcitivity();
            }
        }
    };
    /**返回支付成功信息*/
    private void toPaySuccessAcitivity() {
        // Reads the fields set by the detail parse, so it only carries real values after a
        // QUERY_ORDER_DEATAIL round.
        Intent intent = new Intent();
        intent.putExtra("payWay" ,payWay);
        intent.putExtra("payPrice" , payPrice);
        intent.putExtra("goodsNum" , goodsNum);
        intent.putExtra("orderId" , orderId);
        intent.setClass(activity , PaySuccessActivity.class);
        activity.startActivity(intent);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type=getArguments().getInt("TYPE");
        activity = getActivity();
        appContext = (AppContext) activity.getApplication();
        // Maps tab to server status filter: 0 to 1, 1 to 2, 2 to 3, 3 to 4; any other type leaves
        // orderState at its default 0.
        if(type == 3){
            orderState = 4;
        }else if(type == 2){
            orderState = 3;
        }else if(type == 0){
            orderState =1;
        }else if(type == 1){
            orderState =2;
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once per instance and reused, but orderList is reset to empty
		// on each call, so rows appear only after onResume loads data.
		if(view == null){
			view = inflater.inflate(R.layout.order_list_layout, container,false);
		}
		orderList=new ArrayList<Order>();
		// The footer must exist before initView adds it ahead of setAdapter, an order older
		// ListView versions require.
		createFooterView();
		initView(view);
		return view;
	}
	public void initView(View view) {
		/**绑定视图*/
		orderLv = (ListView)view.findViewById(R.id.order_list);
		/**添加数据*/
		adapter=new OrderListAdapter();
		orderLv.addFooterView(footView);
		orderLv.setAdapter(adapter);
		/**监听事件*/
		orderLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The tag is null until the first load finishes, so scrolling before then never
				// triggers paging.
				Object ltag = orderLv.getTag();
				if(ltag != null){
					int lvDataState = Integer.valueOf(ltag.toString());
					// Fetches the next page only when the last order row is visible and the state
					// is MORE; switching to LOADING first keeps later scroll events from starting
					// a second request before the handler resets the tag.
					if(view.getLastVisiblePosition() == (orderList.size()-1)
							&& lvDataState == LISTVIEW_DATA_MORE && lvDataState != LISTVIEW_DATA_COMPLET ){
						orderLv.setTag(LISTVIEW_DATA_LOADING);
						loadData(MORE_LIST);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}
		});
	}
	public View createFooterView() {
		if(footView == null){
			footView = LayoutInflater
					.from(appContext).inflate(R.layout.loading, null);
		}
		return footView;
	}
	public void loadData(final int type) {
		/**添加footer View*/
		if(orderLv.getFooterViewsCount() == 0){
			orderLv.addFooterView(createFooterView());
		}
		/**页面数量*/
		int pagesize = 15;
		int pageindex=0;
		if(type==REFRESH_LIST){
			pageindex=0;
		}else if(MORE_LIST == type){
			// The page index is the count of full pages already held, e.g. 30 orders give index 2
			// with page size 15.
			pageindex= orderList.size() / pagesize;
		}
        // Numbers are sent as strings. The reply goes to parse with the same type so the handler
        // knows whether to replace or append; a network failure toasts and sends ERROR directly.
        LocalApi.getInstall(appContext).getUserOrderList(""+orderState, null, ""+pagesize, ""+pageindex,appContext, new LocalApi.Listener() {
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                parse(jsonObject,type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(ERROR);
            }
        });
	}
		
	
	

	
/**解析订单列表*/
	
	public void parse(final JSONObject jsonObject,final int type){
		new Thread(){
		public void run(){
			Message message=new Message();
			// arg1 carries REFRESH_LIST or MORE_LIST through to the handler's SUCCESS branch.
			message.arg1 = type;
			if(jsonObject==null){
				message.what=ERROR;
				handler.sendMessage(message);
 			}
			else{
				try{
						 /**临时的list*/
						List<Order>tempData=new ArrayList<Order>();
						final HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
						// A header code of 0 means success; the orders sit at Order.OrderList and
						// each element is parsed by Order.parseJson in server order.
						if(httpApiHeader.getCode()==0){
							JSONArray orderlistJson=jsonObject.getJSONObject("Order").getJSONArray("OrderList");
							if(orderlistJson != null){
								int oderlistLength = orderlistJson.length();
								for (int i=0;i < oderlistLength;i++){
									JSONObject item=orderlistJson.getJSONObject(i);
									Order order=Order.parseJson(item);
									tempData.add(order);
								}
							}
							message.what=SUCCESS;
							message.obj = tempData;
						}else{
							// A non-zero code shows the server's message as a toast on the main
							// thread and reports ERROR.
							message.what=ERROR;
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(appContext,httpApiHeader.getMessage() , Toast.LENGTH_SHORT).show();
								}
							});
						}

					} catch (JSONException e) {
					e.printStackTrace();
					message.what=ERROR;
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(appContext,R.string.loading_error , Toast.LENGTH_SHORT).show();
						}
					});
					// The finally block still runs after this return, so the ERROR message is
					// delivered.
					return ;
				}finally{
			        handler.sendMessage(message);
			     }
			}
		}}.start();
	}
	
	
	/**
	 * Reads orderList directly, so each change to that field is followed by notifyDataSetChanged
	 * on the main thread.
	 */
	public class OrderListAdapter  extends BaseAdapter{

		public int getCount() {
			return orderList.size();
		}

		public Object getItem(int position) {
			return orderList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OderHolderView holderView;
			// Rows are recycled: a new row builds its holder once and stores it in the view tag,
			// and later binds reuse it.
			if(convertView ==null){
			convertView = LayoutInflater.from(appContext).inflate(R.layout.order_list_item, null);
			holderView=new OderHolderView(convertView);
	        convertView.setTag(holderView);
			}else {
				holderView=(OderHolderView) convertView.getTag();
			}

			Order order=orderList.get(position);
			holderView.order_code_txt.setText(order.getOrderNo());
			holderView.date_txt.setText(order.getOrderTimes());
			holderView.TotalPrice.setText("￥"+order.getOrderTotalPrice());
			// Re-enabled on every bind because a recycled row may still be disabled from a
			// cancelled order.
			holderView.action_button.setEnabled(true);
			String statusString=order.getOrderStatsName();
			// The cancel status and a cancelling name are checked before awaiting-payment, and the
			// tab-based labels apply only to orders in none of those states; an order matching
			// nothing keeps the server's status name.
			if(ORDER_STATUS_CANCEL.equals(order.getOrderStats())){
				holderView.action_button.setEnabled(false);
			} else if ("取消中".equals(order.getOrderStatsName())){
				statusString=order.getOrderStatsName();
				holderView.action_button.setEnabled(false);
			} else if(ORDER_STATUS_PAYMENT.equals(order.getOrderStats())){
				statusString="待支付";
			}else if(2 == type){
				statusString="待收货";
				holderView.action_button.setText("查看物流");
				holderView.action_button.setVisibility(View.VISIBLE);
			} else if(1 == type) {
				statusString="待发货";
				holderView.action_button.setVisibility(View.GONE);
			} else if( 3 == type) {
				statusString="完成";
				holderView.action_button.setVisibility(View.GONE);
			}
			holderView.status_txt.setText(statusString);
			holderView.setOrderData(order);
			return convertView;
		}
		
		/**
		 * Holds one row's views and its current order; the click listeners read the order field at
		 * click time, so a recycled row acts on the order last bound to it.
		 */
		public  class OderHolderView {
			public TextView order_code_txt;
			public TextView date_txt;
			public TextView status_txt;
			public RecyclerView img_rv;
			public TextView TotalPrice;
			public Button action_button;
			public Order order;
			public List<OrderGoods>orderGoodsList;
			public ImageListAdapter adapter;

			/**
			 * Parses the order's product list JSON string into the thumbnail list; null or
			 * malformed data leaves an empty list, so the strip shows nothing rather than stale
			 * items.
			 */
			public void setOrderData(Order order){
				
				try {
					this.order = order;
					String productlistString=order.getProductList();
					orderGoodsList=OrderGoods.parseArrayJson(productlistString);
	                if(orderGoodsList == null){
	                    orderGoodsList = new ArrayList<OrderGoods>();
	                }
	                adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					orderGoodsList = new ArrayList<OrderGoods>();
					adapter.notifyDataSetChanged();
					Toast.makeText(appContext,R.string.loading_error, Toast.LENGTH_SHORT).show();
				}
			}
			
			

			
			/**产品图片适配器*/
			public class ImageListAdapter extends RecyclerView.Adapter{
				@Override
				public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_image_item, parent,
							false);
					RecyclerView.ViewHolder viewHolder =  new ILHolderView(view);
					return viewHolder ;
				}

				@Override
				public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
					OrderGoods orderGoods = orderGoodsList.get(position);
	                ILHolderView ilHolderView = (ILHolderView)holder ;
					// The product's image path is appended to a fixed host prefix and loaded
					// through the app's shared image loader, with a placeholder set.
					String imgUrl ="http://img1.example/"+ orderGoods.getProductImg() ;
					ilHolderView.imageView.setImageUrl(imgUrl, appContext.getImageLoader());
					ilHolderView.imageView.setDefaultImageResId(R.drawable.default_list_100_100);
				}

				@Override
				public int getItemCount() {
					return orderGoodsList.size();
				}

	            public class ILHolderView extends RecyclerView.ViewHolder{
	            	public NetworkImageView imageView;
	                public ILHolderView(View itemView) {
	                    super(itemView);
	                    imageView = (NetworkImageView) itemView.findViewById(R.id.order_img);
	                    // A tap on a thumbnail opens the same detail screen as a tap on the row.
	                    imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toOrderDetail(order,status_txt);
							}
						});
	                }
	            }
			}
		
			public OderHolderView(View convertView) {
				order_code_txt=(TextView) convertView.findViewById(R.id.order_code_txt);
				date_txt=(TextView) convertView.findViewById(R.id.date_txt);
				status_txt=(TextView) convertView.findViewById(R.id.status_txt);
				img_rv=(RecyclerView) convertView.findViewById(R.id.img_rv);
				TotalPrice=(TextView) convertView.findViewById(R.id.TotalPrice);
				action_button=(Button) convertView.findViewById(R.id.action_button);
				// Starts empty so the image adapter reports a count of 0 before setOrderData runs.
				orderGoodsList=new ArrayList<OrderGoods>();
		        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
		        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		        img_rv.setLayoutManager(linearLayoutManager);
		        img_rv.setHasFixedSize(true);
		        adapter = new ImageListAdapter();
		        img_rv.setAdapter(adapter);
		        /**监听事件*/
		        convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toOrderDetail(order,status_txt);
					}
				});
		        img_rv.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
						toOrderDetail(order,status_txt);
					}
				});
		        action_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In tab 2 the button opens the tracking screen with the order number and
						// shown status; in other tabs it starts payment.
						if(2 == type){
							Intent wuliuIntent = new Intent(activity, WuliuActivity.class);
							wuliuIntent.putExtra("orderid", order.getOrderNo());
							wuliuIntent.putExtra("status", status_txt.getText().toString());
							activity.startActivity(wuliuIntent);
							return;
						}
						/**支付*/
						WeiXinApi weiXinApi = new WeiXinApi(appContext);
                        // The WeChat option is listed only when the installed WeChat API level
                        // reaches this threshold; otherwise the dialog offers Alipay alone.
                        boolean isPaySupported = weiXinApi.getIWXAPI().getWXAppSupportAPI() >= 570425345;
                        String[] payArray = null ;
                        if(isPaySupported){
                             payArray = new String[]{"支付宝支付","微信支付"};
                        }else {
                             payArray = new String[]{"支付宝支付"};
                        }
						new AlertDialog.Builder(activity)
								.setTitle("支付方式")
								.setItems(payArray, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Index 0 is Alipay and index 1 WeChat, matching the array
										// order; the chosen code is stored in payWay and read
										// later by pay.
										if(which == 0){
											payWay = "1_17";
										}else if(which == 1){
											payWay = "1_98";
										}else if(which == 2){
											payWay = "CASH_PAY_WAY";
										}
										/**确认支付方式*/
										payConfirm(payWay,order.getOrderNo());
									}
								}).show();
								
					}
				});
			}
				
			
		}
		
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because onCreateView returns the same cached view, it is detached from any parent here.
		if(view != null){
			ViewGroup viewParent= (ViewGroup) view.getParent() ;
			if(viewParent != null){
				viewParent.removeView(view);
			}
		}

	}


	private void toOrderDetail(Order order, TextView status_txt) {
		Intent intent = new Intent() ;
		// The status passed on is the label shown in the row, not the raw status code.
		intent.putExtra("ORDER_NO" , order.getOrderNo());
		intent.putExtra("STATUS" , status_txt.getText().toString());
		intent.setClass(activity , OrderDetailActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page whenever the fragment returns, replacing the list, so changes
		// made on the detail or pay screens appear.
		loadData(REFRESH_LIST);
	}
	// 订单支付
	private void pay(OrderDetail orderDetail) {
		// Any payWay other than the two pay codes is treated as cash on delivery. WeChat support
		// is checked again here, and if it is missing the user is told to install WeChat.
		if("1_17".equals(payWay)){
			zhifubaoPay();
		}else if("1_98".equals(payWay)){
			WeiXinApi weiXinApi = new WeiXinApi(appContext);
			boolean isPaySupported = weiXinApi.getIWXAPI().getWXAppSupportAPI() >= 570425345;
			if(isPaySupported){
				weixingPay();
			}else {
				new AlertDialog.Builder(activity)
						.setTitle("温馨提示")
						.setMessage("您的手机不支持微信支付,请您下载安装微信后再进行操作!")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}else{
		   deliverOnCash();
		}
	}
	
	
	private void zhifubaoPay() {
        // Runs off the main thread because ZhifuBaoPay.pay returns its Result directly; the
        // description comes from goodsNum, e.g. 3 goods give "3件商品".
        new Thread(){
            public void run() {
                Message message = new Message();
                try{
                    Result result = ZhifuBaoPay.pay(activity,"示例商城",goodsNum+"件商品",payPrice,orderId);
                    message.obj = result ;
                    // Only a resultStatus of "9000" counts as success; any other status or an
                    // encoding failure sends HANDLER_PAY_ERROR, and the finally block sends either
                    // message.
                    if(TextUtils.equals(result.resultStatus,"9000")){
                        /**支付成功*/
                        message.what = HANDLER_PAY_SUCCESS;
                    }else{
                        /**支付失败*/
                        message.what = HANDLER_PAY_ERROR;
                    }
                }catch(UnsupportedEncodingException e){
                    message.what = HANDLER_PAY_ERROR;
                }finally {
                    handler.sendMessage(message);
                }

            };
        }.start();
    }

    private void weixingPay() {
		// Hands payment to WXPayEntryActivity with the same extras as the success screen and
		// finishes the host activity, so this fragment's handler never sees the WeChat result.
		Intent intent = new Intent();
		intent.putExtra("payWay" ,payWay);
		intent.putExtra("payPrice" , payPrice);
		intent.putExtra("goodsNum" , goodsNum);
		intent.putExtra("orderId" , orderId);
		intent.setClass(activity , WXPayEntryActivity.class);
		startActivity(intent);
		activity.finish();
    }
    // 货到付款
	private void deliverOnCash() {
		// Cash on delivery has no payment step, so it goes straight to the success screen.
		handler.sendEmptyMessage(HANDLER_PAY_SUCCESS);
    }

	/**
	 * The chosen method is already in payWay; this only starts the detail fetch that feeds pay.
	 */
	public void payConfirm(String checkWaySub,String orderNo) {
		queryOrderDetail(orderNo);
	}

	public void queryOrderDetail(String orderNo) {
        // The loading dialog is dismissed in both callbacks, on success and on error.
        loadingDailog = LoadingDailog.createLoadingDialog(activity,"支付中...");
        loadingDailog.show();
        LocalApi.getInstall(appContext).getUserOrderInfo(orderNo,appContext, new LocalApi.Listener() {
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                loadingDailog.dismiss();
                parse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDailog.dismiss();
                Toast.makeText(appContext,R.string.loading_error , Toast.LENGTH_SHORT).show();
                // On failure the ERROR message goes through the list handler, which removes the
                // footer and sets the tag to MORE, or to COMPLET after a short last page.
                handler.sendEmptyMessage(ERROR);
            }
        });
    }
	
	/**解析OrderInfo*/
	public void parse(final JSONObject jsonObject){
		// Parses the detail on a new thread and writes orderDetail, goodsNum, payPrice and orderId
		// before sending QUERY_ORDER_DEATAIL, so the handler sees them filled.
		new Thread(){
			public void run(){
				Message message = new Message();
				try {
					final HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
					if(httpApiHeader.getCode() == 0){
						JSONObject orderJson =jsonObject.getJSONObject("OrderInfo");
						orderDetail = OrderDetail.parseJson(orderJson);
						
						String productListString = orderDetail.getProductList();
						List<OrderDetailGoods> orderDetailGoodsList = OrderDetailGoods.parseArrayJson(productListString);

						// goodsNum counts product entries, not quantities; e.g. two entries give
						// 2.
						goodsNum = orderDetailGoodsList.size();
						payPrice = orderDetail.getOrderTotalPrice();
						orderId = orderDetail.getOrderNo();
						message.obj = orderDetailGoodsList ;
						message.what = QUERY_ORDER_DEATAIL ;
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(appContext, httpApiHeader.getMessage(),Toast.LENGTH_SHORT).show();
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
					// As in the list parse, the finally block still sends the ERROR message after
					// this return.
					return;
				}finally {
                    handler.sendMessage(message);
                }
			}}
		.start();
	}
}

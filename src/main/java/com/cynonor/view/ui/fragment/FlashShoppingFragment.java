/*
 * Shows flash-sale goods in a pull-to-refresh list of up to three sections, each led by a header
 * row, and keeps two section headers counting down each second. loadData asks the server for types
 * 1, 2 and 0. Each response rebuilds its own section list and then rebuilds groups as onelist,
 * twolist and lastlist joined in that order, which ListAdapter renders. The first response starts
 * a one-second Timer whose task posts to handler, which decrements endtime1 and endtime2 and
 * redraws them through setTime; reaching -1 reloads everything. Tapping a row opens goods detail,
 * and tapping its cart icon calls addSuk.
 */
package com.cynonor.view.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.FlashShopping;
import com.cynonor.view.bean.FlashShoppingGoods;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.ui.AddSukAmin;
import com.cynonor.view.ui.GoodsDetailActivity;
import com.cynonor.view.ui.SearchActivtiy;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.ui.weget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashShoppingFragment extends BaseFragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Request types passed to Api.getSGList; in getData type 1 is titled one hour, type 2 two
	 * hours, and type 0 gets a header without a clock.
	 */
	private static final int ONE_HOUR_SHOPPING = 0;
	private static final int TWO_HOUR_SHOPPING = 1;
	private static final int CRAZY_HOUR_SHOPPING = 2;
	private Activity activity;
	private AppContext appContext;
	private View view;
	private LinearLayout float_layout;
	private ListView listView;
	private ListAdapter adapter;
	/**
	 * Section rows: each list starts with its Header followed by that section's
	 * FlashShoppingGoods; onelist holds type 1, twolist type 2, lastlist type 0.
	 */
	private List<Object>onelist,twolist,lastlist;
	//现在倒计时时间数据
	private FlashShopping flashShopping1,flashShopping2,flashShopping0;
	private PullToRefreshView pull_refresh_view;

	private ClockTimeTask clockTimeTask;
	private Timer timer;
	/**
	 * Adapter backing list, rebuilt in every branch of getData as onelist, twolist, lastlist, so
	 * the sections keep the same order whichever response lands first.
	 */
	private List<Object> groups;

	//刷新时间
	private final int TIMER=1;
	/**
	 * Seconds left for the type 1 and type 2 sections, parsed from SGEndTime and lowered by one on
	 * each tick.
	 */
	private int endtime1,endtime2;



	/**
	 * Receives the ticks that ClockTimeTask posts from the Timer thread, so the countdown work
	 * runs on the thread whose looper this handler was created on rather than the Timer thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==TIMER){
				synchronized (this){
					// A countdown moves only once its section has a header and rows, so a section
					// that has not loaded, or came back with no goods, does not tick.
					if(headerView1!=null&&onelist!=null&&onelist.size()>0){
						endtime1--;
						setTime(endtime1, headerView1);
					}
					if(headerView2!=null&&twolist!=null&&twolist.size()>0){
						endtime2--;
						setTime(endtime2, headerView2);
					}
				}
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=getActivity();
		appContext=(AppContext) activity.getApplication();
		// Daemon timer, so its thread does not keep the process alive; onDestroy cancels it and
		// sets it to null.
		timer = new Timer(true);
	}
	
	public void initList(){
		groups=new ArrayList<Object>();
		onelist=new ArrayList<Object>();
		twolist=new ArrayList<Object>();
		lastlist=new ArrayList<Object>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across calls, but the lists and adapter are recreated on
		// every call, so a reused view shows an empty list until loadData's responses arrive.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_flash_shopping, container,
					false);
		}
		initList();
		 initView(view);
		initHeader(view);
		/**
		 * 下拉框
		 */
		pull_refresh_view = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);

		pull_refresh_view.setOnHeaderRefreshListener(this);
		loadData();
		return view;
	}
	
	public void initHeader(View view) {
		TextView title=(TextView) view.findViewById(R.id.title_txt);
		title.setText("速购");
		title.setVisibility(View.VISIBLE);
	}
	
	private class Header{
		public int type;
		public ImageView flashfonticon;
		public TextView hour,title;
		public TextView minutes,seconds;
		public View headerView;

		public void initHeader(View view) {
			this.flashfonticon = (ImageView) view
					.findViewById(R.id.flashfonticon);
			this.hour = (TextView) view.findViewById(R.id.hour);
			this.minutes = (TextView) view.findViewById(R.id.minutes);
			this.seconds = (TextView) view.findViewById(R.id.seconds);
			this.title = (TextView) view.findViewById(R.id.title);
		}
	};
	private Header headerView0,headerView1,headerView2;
	private final void initView(View view){
		listView=(ListView)view.findViewById(R.id.list_lv);
		float_layout=(LinearLayout) view.findViewById(R.id.float_layout);
		adapter=new ListAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * Adds one product to the cart through LocalApi while a loading dialog shows; with no network
	 * it only shows a toast, and a null goodsDetail does nothing. The dialog is dismissed on both
	 * the response and error paths, and only a normal header code starts AddSukAmin on the tapped
	 * view.
	 */
	public final void addSuk(final View view,final ImageView shopping_imv,final FlashShoppingGoods goodsDetail) {
		if (!appContext.isNetworkConnected()) {
			Toast.makeText(appContext, R.string.net_work_error,
					Toast.LENGTH_SHORT).show();
		} else if (goodsDetail != null) {

			final LoadingDailog dialog=LoadingDailog.createLoadingDialog(activity, R.string.adding);
			dialog.show();
			LocalApi.getInstall(appContext).addSkuNoShoppingCar(
					goodsDetail.getProductCode(), "1", "17",goodsDetail.getId(),
					appContext, new LocalApi.Listener() {
						@Override
						public void onResponseResult(JSONObject jsonObject) {
							try {
								dialog.dismiss();
								HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
								if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
									Toast.makeText(appContext,header.getMessage(),Toast.LENGTH_SHORT).show();
								} else {
									AddSukAmin amin=new AddSukAmin(appContext,getActivity(),view);
									amin.setAnim();
									ToastUtil.showMessage(appContext,R.string.add_success);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(appContext, R.string.add_suk_error, Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							dialog.dismiss();
							Toast.makeText(appContext, R.string.add_suk_error,Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Fires three independent requests whose responses can arrive in any order, which is why each
	 * getData branch rebuilds groups from all three lists.
	 */
	public void loadData() {
		this.getData(TWO_HOUR_SHOPPING);
		this.getData(CRAZY_HOUR_SHOPPING);
		this.getData(ONE_HOUR_SHOPPING);
	}

	/**
	 * Schedules ticks at 0 ms and then every 1000 ms at most once: isstart stays true after the
	 * first call, so later responses that call this change nothing, and after onDestroy timer is
	 * null.
	 */
	public final void startTimer() {
		if (timer != null&&!isstart) {
			if (clockTimeTask != null) {
				clockTimeTask.cancel();
			}
			clockTimeTask = new ClockTimeTask();
			timer.scheduleAtFixedRate(clockTimeTask, 0, 1000);
			isstart=true;
		}
	}
	boolean isstart=false;
	/**
	 * Parses SGTotalList from the response, uses only its first FlashShopping, and rebuilds the
	 * section for type before refreshing the adapter.
	 */
	@SuppressWarnings("unchecked")
	public void getData(final int type) {
		Api.getSGList(
				 type,
				-1, appContext, new Response.Listener<String>() {
					@Override
					public void onResponse(String result_) {
						List<FlashShopping> result=new ArrayList<FlashShopping>();
						// A non-normal header code or an empty body leaves result empty, which
						// sends control to the fallback branch further down.
						try {
							if (!TextUtils.isEmpty(result_)) {
								Log.d("FlashShoppingFragment",result_);
								JSONObject jsonObject = new JSONObject(result_);
								HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
								if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
									Toast.makeText(appContext,header.getMessage(),Toast.LENGTH_SHORT).show();
								} else {
									JSONArray array=jsonObject.getJSONArray("SGTotalList");
									int size=array.length();
									for (int i = 0; i < size; i++) {
										result.add(FlashShopping.parse(array.getJSONObject(i)));
									}
								}
							}
							View titleItemView=null;
							Header header=new Header();
							if (result != null && result.size() > 0) {
								if (type == TWO_HOUR_SHOPPING) {
									flashShopping1 = result.get(0);
									String endTime=flashShopping1.getSGEndTime();
									// An empty SGEndTime keeps the previous countdown value.
									if(!TextUtils.isEmpty(endTime)){
										endtime1=Integer.valueOf(endTime);
									}
									onelist.clear();
									groups.clear();
									titleItemView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_group_item, null);
									headerView1 = header;
									header.initHeader(titleItemView);
									header.title.setText("一小时");
									header.type = TWO_HOUR_SHOPPING;
									// The header joins the list only when the section has goods,
									// so an empty section shows no title and its countdown does
									// not tick.
									if (flashShopping1 != null&&flashShopping1.getSGList()!=null&&flashShopping1.getSGList().size()!=0) {
										onelist.add( header);
										onelist.addAll(flashShopping1.getSGList());
									}
									groups.addAll(onelist);
									if(twolist!=null)
									groups.addAll(twolist);
									if(lastlist!=null)
									groups.addAll(lastlist);
								} else if (type == CRAZY_HOUR_SHOPPING) {
									flashShopping2 = result.get(0);
									String endTime=flashShopping2.getSGEndTime();
									if(!TextUtils.isEmpty(endTime))
									endtime2=Integer.valueOf(endTime);
									twolist.clear();
									groups.clear();
									titleItemView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_group_item, null);
									headerView2 = header;
									header.initHeader(titleItemView);
									header.title.setText("两小时");
									header.type = CRAZY_HOUR_SHOPPING;
									if (flashShopping2 != null&&flashShopping2.getSGList()!=null&&flashShopping2.getSGList().size()!=0) {
										twolist.add( header);
										twolist.addAll(flashShopping2.getSGList());
									}
									if(onelist!=null)
									groups.addAll(onelist);
									groups.addAll(twolist);
									if(lastlist!=null)
									groups.addAll(lastlist);
								} else if (type == ONE_HOUR_SHOPPING) {

									flashShopping0 = result.get(0);
									lastlist.clear();
									groups.clear();
									titleItemView = LayoutInflater.from(appContext).inflate(R.layout.sg_list_no_time_group_item, null);
									headerView0 = header;
									// This section always gets its header, even with no goods, and
									// initHeader is never run on its layout, so its clock fields
									// stay null.
									header.type = 3;
									lastlist.add( header);
									if (flashShopping0.getSGList() != null)
									lastlist.addAll(flashShopping0.getSGList());
									groups.addAll(onelist);
									groups.addAll(twolist);
									groups.addAll(lastlist);
								}
								// The header's view is attached after the header was added to the
								// list; the adapter reads it only once notifyDataSetChanged below
								// asks for rows.
								header.headerView=titleItemView;
							} else {
								// An empty response for type 1 requests type 2 again, and an empty
								// type 2 requests type 0 again; these requests go out in addition
								// to the ones loadData already sent.
								if (type == TWO_HOUR_SHOPPING) {
									getData(CRAZY_HOUR_SHOPPING);
								} else if (type == CRAZY_HOUR_SHOPPING) {
									getData(ONE_HOUR_SHOPPING);
								} else if (type == ONE_HOUR_SHOPPING) {
								}
							}
							// Runs for every parsed response, empty or not, so the timer starts
							// with the first response; a JSONException skips it.
							synchronized(listView){
								adapter.notifyDataSetChanged();
								startTimer();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (AppException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					// Failed requests are ignored, leaving the current lists and countdowns as
					// they were.
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cached view is detached from its parent here, so a later onCreateView can return it
		// without it still being attached elsewhere.
		if(view!=null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}
		// The task and the Timer are cancelled. isstart stays as it is.
		if (clockTimeTask != null) {
			clockTimeTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void onFooterRefresh(PullToRefreshView view) {

	}

	/**
	 * The refresh spinner is closed after a fixed 1000 ms, whether or not the three responses have
	 * arrived.
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		loadData();
		pull_refresh_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_view.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Only posts TIMER; all view updates happen in handler.
	 */
	private class ClockTimeTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(TIMER);

		}
	}

	public final void toSearcher() {
		Intent intent = new Intent(activity, SearchActivtiy.class);
		activity.startActivity(intent);
	}

	/**
	 * Passes the product code and the flash-sale id as the extras code and FlashID.
	 */
	public final void toGoodsDetail(FlashShoppingGoods goods) {
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		intent.putExtra("code", goods.getProductCode());
		intent.putExtra("FlashID", goods.getId());
		activity.startActivity(intent);
	}
	private class ListAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Header rows return the view stored on the Header; goods rows inflate a new view on every
		 * call, ignoring convertView, and fill it through a new ChildHolder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildHolder childHolder=null;
			View view=null;
			Object inputObj=groups.get(position);
			if(inputObj instanceof Header){
				view=((Header)inputObj).headerView;
			}else{
					view=LayoutInflater.from(appContext).inflate(R.layout.sg_list_child_item,null);
					childHolder=new ChildHolder(view);
					view.setTag(childHolder);
					FlashShoppingGoods goods=(FlashShoppingGoods) groups.get(position);
					// The discount text is computed by NumMath from the flash-sale price and the
					// regular price.
					childHolder.discount_txt.setText(NumMath.discount(goods.getProductSGPrice(),goods.getProductPrice()));
					childHolder.img.setImageUrl("http://img1.shop.example/" + goods.getProductImg(),appContext.getImageLoader());
					childHolder.img .setDefaultImageResId(R.drawable.default_list_100_100);
					childHolder.title.setText(goods.getProductName());
					childHolder.price_txt.setText(NumMath.fomartprice(goods.getProductSGPrice()));
					childHolder.shopping_count_txt.setText(goods.getBuyPerson());
					childHolder.goods=goods;
			}
			return view;
		}
		/**
		 * The click listeners read goods when the click happens, so they act on the goods that
		 * getView assigns after construction.
		 */
		private class ChildHolder{
			public ImageView shopping_imv;
			public FlashShoppingGoods goods;
			public NetworkImageView img;
			public TextView title;
			public TextView price_txt,discount_txt,shopping_count_txt;
			public ChildHolder(View view){
				img=(NetworkImageView)view.findViewById(R.id.img);
				title=(TextView) view.findViewById(R.id.title);
				price_txt=(TextView) view.findViewById(R.id.price_txt);
				discount_txt=(TextView) view.findViewById(R.id.discount_txt);
				shopping_count_txt=(TextView) view.findViewById(R.id.shopping_count_txt);
				shopping_imv=(ImageView) view.findViewById(R.id.shopping_imv);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toGoodsDetail(goods);
					}
				});
				shopping_imv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addSuk(v,shopping_imv,goods);
					}
				});
			}
		}
	}

	/**
	 * The view check covers the whole if/else. Only exactly -1 reloads, so the reload fires once
	 * as the count passes zero, and further negative values do nothing until a response sets a new
	 * end time. Example: 3725 gives hour 1, min (3725 - 3600) / 60 = 2, sec 3725 - 3600 - 120 = 5,
	 * shown as 01, 02, 05.
	 */
	public void setTime(int endtime,Header header){
		if(view!=null)
		if(endtime<0){
			if(endtime==-1)
			loadData();
		}else {
			int		hour = (int)((double)endtime/(double)3600);
			int		min =(int)(((double)endtime-(double)hour*60*60)/(double)60);
			int	 sec =endtime-hour*60*60-min*60;
			String	hourStr=hour+"";
			// Hours are padded only when they have fewer than two digits, so 100 or more hours
			// show every digit.
			if(hourStr.length()<2){
				hourStr ="0"+hour;
			}
			String  minStr=min+"";
			// Minutes and seconds stay within 0 to 59 for a non-negative endtime, so the
			// length-not-2 test pads exactly the single-digit values.
			if(minStr.length()!=2){
				minStr ="0"+min;
			}
			String   secStr=sec+"";
			if(secStr.length()!=2){
				secStr ="0"+sec;
			}
			// The null checks cover a header whose clock fields were never bound.
			if(header!=null){
				if(header.hour!=null)
					header.hour.setText(hourStr);
				if(header.seconds!=null)
					header.seconds.setText(secStr);
				if(header.minutes!=null)
					header. minutes.setText(minStr);
			}

		}

	}

}

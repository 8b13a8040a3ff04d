/*
 * Shows the user's coupons from the server grouped by card name and, when opened from the payment
 * page, lets the user activate a coupon code and pick one coupon to hand back. onCreate reads the
 * list type and the calling mode from the arguments. onCreateView builds the view and the adapter
 * over listMap and keylist. Every onResume calls loadData, which refills both from the response
 * and refreshes the adapter. Tapping a coupon stores its number in cardNumber and reloads. The
 * loginout button returns that number to the calling activity.
 */
package com.cynonor.view.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.Coupen;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.ui.NewCouponsActivtiy;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

     /**
 * 优惠券界面
 */
public class CouponFragment extends Fragment implements View.OnClickListener{
    /** 刷新列表*/
	private static final int REFRESH_LIST = 0;
	private AppContext appContext;
	private Activity activity;
	 /**
	  * Number of the coupon last tapped; null until one is picked, returned as "CardNum" and
	  * compared in getView to mark the chosen row.
	  */
	 private String cardNumber;
	 private Button active_btn,loginout_btn;
	 private TextView  code_txt;
	 private RelativeLayout buttonRelative,nullRL;
     private LoadingDailog loadingDailog;
     /**
      * Scratch reference shared by loadData and getView, each of which overwrites it before use.
      */
     private ArrayList<Coupen> coupenList;
     private OrderListAdapter adapter;
	 private ListView orderLv;
	 /**
	  * Category sent to the server as a decimal string; the value 0 also enables the coloured,
	  * selectable row style in getView.
	  */
	 private int type;
	 private int FROME_TYPE;
	 /**
	  * Coupons grouped by card name; HashMap keeps no order, so adapter positions index keylist
	  * instead and look the group up here.
	  */
	 private Map<String,ArrayList<Coupen>> listMap;
	 private List<String> keylist;
	 private LinearLayout couponLinearLayout;
	 /**
	  * Kept across onCreateView calls so the same inflated layout is reused rather than inflated
	  * again.
	  */
	 private View view;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // getArguments() must be non-null; a missing key reads as 0 through Bundle.getInt.
		 type = getArguments().getInt("TYPE");
		 FROME_TYPE = getArguments().getInt("FROME_TYPE");
		 activity = getActivity();
	     appContext = (AppContext)activity.getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list refreshes after returning from other screens;
		// onCreateView has already run, so listMap and keylist exist when the response arrives.
		loadData(type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		 if(view==null){
		   view = inflater.inflate(R.layout.fragment_newcoupons, container, false);		   
		 }
		// Views are looked up again even for a reused layout, so the fields always point at the
		// current view.
		initView(view);
		// Fresh empty containers each time the view is created; they stay empty until loadData's
		// response fills them.
		listMap = new HashMap<String, ArrayList<Coupen>>();
		keylist = new ArrayList<String>();
		adapter = new OrderListAdapter();
		orderLv.setAdapter(adapter);
		return view;
	}

	/**
	 * 初始化UI
	 * @param view 
	 */
     public final void initView(View view) {
		code_txt = (TextView) view.findViewById(R.id.code_txt);
		active_btn = (Button) view.findViewById(R.id.active_btn);
		active_btn.setOnClickListener(this);
		buttonRelative = (RelativeLayout) view.findViewById(R.id.buttonRelative);
		orderLv = (ListView) view.findViewById(R.id.order_list);	
		loginout_btn = (Button) view.findViewById(R.id.loginout_btn);
		loginout_btn.setOnClickListener(this);
		nullRL = (RelativeLayout) view.findViewById(R.id.nullRL);
		couponLinearLayout = (LinearLayout) view.findViewById(R.id.couponLinearLayout);
		// The activation and confirm bar is only shown in payment-page mode.
		if(FROME_TYPE==NewCouponsActivtiy.FROM_ORDER){
			//如果是交费页面的优惠券
			buttonRelative.setVisibility(View.VISIBLE);
		}else{
			buttonRelative.setVisibility(View.GONE);
		}

	}
     
     /**
      * 激活优惠券码
      */
     public final void activeCoupon() {
 		String code = code_txt.getText().toString();
 		// An empty code never reaches the server; duration 1 is Toast.LENGTH_LONG.
 		if("".equals(code)){
 			Toast.makeText(activity, "请输入优惠券码", 1).show();
 		}else {
			// Stored in the shared field, which a later loadData call replaces with its own
			// dialog.
			loadingDailog = LoadingDailog.createLoadingDialog(activity,R.string.activing);
			loadingDailog.show();
			Api.activeCoupen(CacheLoginUtil.getToken(), code, appContext, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
					 loadingDailog.dismiss();
					 if (!TextUtils.isEmpty(response)) {
                         // The body is normalised by JSONUtil before parsing, unlike in loadData.
                         String responseBody = JSONUtil.convertStandardJSONString(response);
						JSONObject loginJson = new JSONObject(responseBody);
						HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(loginJson);
						// A non-zero code means the server rejected the code, and its message is
						// shown as is.
						if (httpApiHeader.getCode().intValue() != 0) {
							Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(appContext, R.string.active_success, Toast.LENGTH_SHORT).show();
							// After a successful activation the list is fetched again so the new
							// coupon appears.
							loadData(type);
							
						}
					}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(appContext, R.string.active_error,0).show();
					}
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(appContext, R.string.active_error,Toast.LENGTH_SHORT).show();
					loadingDailog.dismiss();
				}
			});
		}

     }
     
     /**
      * 获取优惠券列表
      */
     public final void loadData(final int type) {
    	 // Each call creates and shows a new dialog; every branch of both listeners dismisses it.
    	 loadingDailog =LoadingDailog.createLoadingDialog(activity,R.string.loading);
		 loadingDailog.show();
		 Api.NewCoupenListByToken(CacheLoginUtil.getToken(),type+"",appContext, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							 if (!TextUtils.isEmpty(response)) {
								 JSONObject jsonObject = new JSONObject(response);
					    			HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
									if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
										Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
										loadingDailog.dismiss();
										return;
									} else {
										// getJSONArray throws JSONException when "CoupenList" is
										// absent, which lands in the catch below and shows the
										// failure toast.
										JSONArray couponArrayJson = jsonObject.getJSONArray("CoupenList");
										if (couponArrayJson != null) {
											int couponArrayJsonLength = couponArrayJson.length();
											// No coupons swaps the list for the empty placeholder.
											if(couponArrayJsonLength ==0){
										    	nullRL.setVisibility(View.VISIBLE);
										    	couponLinearLayout.setVisibility(View.GONE);
											}else{
										    	couponLinearLayout.setVisibility(View.VISIBLE);
										    	nullRL.setVisibility(View.GONE);
											}
											// Both containers are emptied before refilling so
											// groups from the previous response do not survive.
											listMap.clear();
											keylist.clear();
										for (int i = 0; i < couponArrayJsonLength; i++) {
												JSONObject couponObject = couponArrayJson.getJSONObject(i);
												Coupen coupen = Coupen.parseJson(couponObject);
												//判断优惠券名称是否已在KEY 里
												if(!keylist.contains(coupen.getCardName())){
													keylist.add(coupen.getCardName());
												}
												coupenList = listMap.get(coupen.getCardName());
												if(coupenList==null){
													coupenList = new ArrayList<Coupen>();
												}
												//判断优惠券是否已经使用
												if(coupen.getIsUsed()==1){
													coupenList.add(0, coupen);
												}else{
													coupenList.add( coupen);
												}
												listMap.put(coupen.getCardName(), coupenList);
										   }
								  }										
										adapter.notifyDataSetChanged();
										loadingDailog.dismiss();

								 }
							 } else {
								 loadingDailog.dismiss();
							 }
						} catch (JSONException e) {
							loadingDailog.dismiss();
							ToastUtil.showMessage( appContext, "获取优惠券信息失败");

						}
					}	
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDailog.dismiss();
						ToastUtil.showMessage( appContext, "网络异常");
					}
				});

     }

    
    @Override
    public void onDestroy() {
		super.onDestroy();
		// Detaches the kept view from its parent container.
		if(view!=null){
			ViewGroup viewParent = (ViewGroup) view.getParent();
			if(viewParent!=null){
				viewParent.removeView(view);
			}
		}
		
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_btn:
			activeCoupon();
			break;
		case R.id.loginout_btn:
			 // The activity's own launch intent is reused as the result; cardNumber is null if
			 // nothing was picked, and -1 is Activity.RESULT_OK.
			 Intent intent = getActivity().getIntent(); 
		     intent.putExtra("CardNum", cardNumber);
		     getActivity().setResult(-1, intent);
		     getActivity().finish();
			break;
		}
		
	}
	
	/**
	 * 优惠券分组列表适配器
	 */
	public class OrderListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One row per card name; listMap and keylist are filled together, so their sizes
			// match.
			return listMap.size();
		}

		@Override
		public Object getItem(int position) {
			return listMap.get(keylist.get(position)) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(  int position, View convertView , ViewGroup parent ) {
			HolderView holderView = null;
			if(convertView == null){
				convertView = LayoutInflater.from(appContext).inflate(R.layout.coupon_list,null);
				holderView = new HolderView();
				holderView.couponType = (TextView) convertView.findViewById(R.id.couponType);
				holderView.couponLinearLayout = (LinearLayout) convertView.findViewById(R.id.couponLinearLayout);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}
			// A recycled row still holds the previous group's coupon views, so they are cleared
			// before the group's coupons are inflated again.
			holderView.couponLinearLayout.removeAllViews();
			holderView.couponType.setText(keylist.get(position));
			coupenList = listMap.get(keylist.get(position));
			for(final Coupen coupen :coupenList){
				View coupenview = View.inflate(appContext, R.layout.coupon_list_item, null);
				coupenview.setTag(coupen);
				TextView moneyTextView, use_rule, coupontype,userstarttime,usersendtime,rule, moneyflag;
				final TextView selectImage;
				moneyTextView = (TextView) coupenview.findViewById(R.id.moneyTextView);
				use_rule = (TextView) coupenview.findViewById(R.id.use_rule);
				coupontype = (TextView) coupenview.findViewById(R.id.coupontype);
				userstarttime = (TextView) coupenview.findViewById(R.id.userstarttime);
				usersendtime = (TextView) coupenview.findViewById(R.id.usersendtime);
				rule = (TextView) coupenview.findViewById(R.id.rule);
				moneyflag = (TextView) coupenview.findViewById(R.id.moneyflag);
				selectImage = (TextView) coupenview.findViewById(R.id.selectImage);
			     // FROM_ORDER is the payment-page mode. Only coupons with isUsed other than 0
			     // make the whole row tappable.
			     if(FROME_TYPE==NewCouponsActivtiy.FROM_ORDER){//交费页面的优惠券
			     	selectImage.setVisibility(View.VISIBLE);
			     	if(coupen.getIsUsed()!=0){
			     		// Row tap records this coupon as the selection, then reloads the list and
			     		// redraws so the marker moves.
			     		coupenview .setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								v.setBackgroundResource(R.drawable.quan_btn_sel_press);
								Coupen tempCoupen = (Coupen) v.getTag() ;
						     	cardNumber=tempCoupen.getCardNum();
						     	loadData(type);
								adapter.notifyDataSetChanged();
							}
						});
			     	}

			     }else{
		            selectImage.setVisibility(View.INVISIBLE);
	     	      }
			      // Full colours and a clickable selector apply only when type is 0, unless the
			      // payment page is showing a coupon with isUsed 0; that case, and every other
			      // type, is drawn grey. Example: type 0 outside payment mode is coloured; type 0
			      // in payment mode with isUsed 0 is grey.
			      if (type==0&&!(FROME_TYPE==NewCouponsActivtiy.FROM_ORDER&&coupen.getIsUsed()==0)){
			      	moneyflag.setTextColor(getResources().getColor(R.color.red));
			      	moneyTextView.setTextColor(getResources().getColor(R.color.red));
			      	rule.setTextColor(getResources().getColor(R.color.black_01));
			      	use_rule.setTextColor(getResources().getColor(R.color.black_04));
			      	coupontype.setTextColor(getResources().getColor(R.color.black_01));
			      	userstarttime.setTextColor(getResources().getColor(R.color.black_04));
			      	usersendtime.setTextColor(getResources().getColor(R.color.black_04));
			      	selectImage.setTag(coupen);
			      	selectImage.setOnClickListener(new View.OnClickListener() {
			      		public void onClick(View v) {
			      			v.setBackgroundResource(R.drawable.quan_btn_sel_press);
			      			Coupen tempCoupen = (Coupen) v.getTag() ;
                             cardNumber=tempCoupen.getCardNum();
			      			loadData(type);
			      			adapter.notifyDataSetChanged();

			      		}
			      	});
			      }else{
			      	moneyflag.setTextColor(getResources().getColor(R.color.grey));
			      	moneyTextView.setTextColor(getResources().getColor(R.color.grey));
			      	rule.setTextColor(getResources().getColor(R.color.grey));
			      	use_rule.setTextColor(getResources().getColor(R.color.grey));
			      	coupontype.setTextColor(getResources().getColor(R.color.grey));
			      	userstarttime.setTextColor(getResources().getColor(R.color.grey));
			      	usersendtime.setTextColor(getResources().getColor(R.color.grey));
				   } 
				// Drops the last two characters of the money string; a five-character value shows
				// its first three.
				moneyTextView.setText(coupen.getCardMoney().substring(0,coupen.getCardMoney().toString().length() - 2));
				SpannableString sp = new SpannableString(coupen.getCardRule());
				int i = coupen.getCardRule().lastIndexOf("(");
				int j = coupen.getCardRule().lastIndexOf(")");
				// The grey check limits the highlight to coloured rows. For a rule like
				// "满100(限本店)", the span runs from the last "(" through the last ")".
				if(i!=-1&&use_rule.getCurrentTextColor()!=getResources().getColor(R.color.grey)){
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), i, j+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				use_rule.setText(sp); 
				}else{
				use_rule.setText(coupen.getCardRule());
				}
				coupontype.setText(coupen.getCardTypeName());
				// Keeps the first ten characters of the begin date and characters five to nine of
				// the end date, with hyphens turned into dots.
				userstarttime.setText(coupen.getCardBeginDate().substring(0, 10).replace("-", ".")+"-"+coupen.getCardEndDate().substring(5, 10).replace("-", "."));
				// Marks the selected coupon; equals on a null cardNumber is false, so nothing is
				// marked before a pick.
				if(coupen.getCardNum().equals(cardNumber)){
					selectImage.setBackgroundResource(R.drawable.quan_btn_sel_press);

				}else{
					selectImage.setBackgroundResource(R.drawable.quan_btn_sel_nor);

				}
				holderView.couponLinearLayout.addView(coupenview);
			}

		return convertView;
		}
		
		
		/**
		 * Caches the group title and the container that holds the group's coupon views.
		 */
		public class HolderView{
			
			public LinearLayout couponLinearLayout;
			public TextView couponType;
		}
	
	}
	
	
}

/*
 * Shows the account tab. Whether the user is signed in decides if a login button or an
 * avatar-and-name block is visible, and for a signed-in user the profile is then requested from
 * the server. Taps on the order, address, collection, coupon, feedback, history and settings rows
 * start the matching screen, and most of them go to the login screen first when nobody is signed
 * in. A nested receiver listens for a broadcast named after its own class and reloads the instance
 * held in the static fragment field, so other screens can refresh this one by calling
 * sendReceiver. The receiver is registered when the view is built and unregistered when the view
 * is destroyed.
 */
package com.cynonor.view.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.UserInfo;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.ImageUtils;
import com.cynonor.view.ui.AddressActivity;
import com.cynonor.view.ui.CollectionActivity;
import com.cynonor.view.ui.FeedbackActivity;
import com.cynonor.view.ui.LoginActivity;
import com.cynonor.view.ui.LookHistoryActivity;
import com.cynonor.view.ui.MyOrderActivtiy;
import com.cynonor.view.ui.NewCouponsActivtiy;
import com.cynonor.view.ui.SettingActivity;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.umeng.fb.FeedbackAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener{
	private Activity activity;
	private View view;
	private LoadingDailog loadingDailog;
	/**
	 * Request code that toLogin passes to startActivityForResult when it opens the login screen.
	 */
	private int LOGIN=1;
	private AppContext appContext;
	private boolean POKER_ICON_IS_SHOW = false;
	private TextView cardCountTxt;
	/**
	 * Holds the last order filter chosen in onClick, together with its display name; both are
	 * handed on to toPendingPayment.
	 */
	private String orderTypeid;
	private String orderTypeName;
	/**
	 * Static handle to the latest created instance, which the receiver uses to reload. onDestroy
	 * clears it only while it still points at this instance, so a newer instance keeps its handle.
	 */
	private static MeFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = this;
		title = "我的中酒";
		activity = this.getActivity();
		// The cast requires the application class to be AppContext, or it throws
		// ClassCastException.
		appContext = (AppContext) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached and reused whenever the fragment's view is rebuilt, so
		// listeners and load() run again on that same view.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_me, container, false);
		}
		setOnListener(view);
		// Does nothing if a receiver is already held in the static field, so at most one receiver
		// is registered across all instances.
		LoginBroadcastReceiver.register(getActivity());
		load();
		return view;
	}
	/**
	 * Needs the cached view to be non-null, so it must only run after onCreateView.
	 */
	public void load(){
		if(CacheLoginUtil.isLogin()){
			// For QQ, Weibo and WeChat logins the icon comes from the cached URL. Every other type
			// shows the bundled default drawable.
			if(CacheLoginUtil.getLoginType() == CacheLoginUtil.QQ_LOGIN || CacheLoginUtil.getLoginType() == CacheLoginUtil.SINA_LOGIN || CacheLoginUtil.getLoginType() == CacheLoginUtil.WX_LOGIN){
				// Fetches the bitmap and rounds it off the main thread; onPostExecute runs on the
				// main thread, and a null result leaves the current image unchanged.
				AsyncTask<Object, Object, Bitmap> asyncTask = new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected void onPostExecute(Bitmap bitmap) {
						if (bitmap != null){
							ImageView myImv = (ImageView) view.findViewById(R.id.myicon);
							myImv.setImageBitmap(bitmap);
						}
					}
					@Override
					protected Bitmap doInBackground(Object... params) {
						return ImageUtils.toRoundCorner(ImageUtils.getbitmap(CacheLoginUtil.getUserIconUrl()), 2);
					}
				};
				asyncTask.execute();
			}else{
				ImageView myImv = (ImageView) view.findViewById(R.id.myicon);
				myImv.setImageDrawable(getResources().getDrawable(R.drawable.user_img_mrtx_denglu));
			}

			view.findViewById(R.id.login_btn).setVisibility(View.GONE);
			view.findViewById(R.id.islogin_layout).setVisibility(View.VISIBLE);
			TextView userIdTxt = (TextView) view.findViewById(R.id.user_id_txt);
			userIdTxt.setText(CacheLoginUtil.getRealName());
		}else{
			view.findViewById(R.id.islogin_layout).setVisibility(View.GONE);
			view.findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
		}

		// The profile is requested only for a signed-in user.
		if(CacheLoginUtil.isLogin()){
			loadData();
		}
	}
	public final void loadData(){
		LocalApi.getInstall(appContext).getUserinfo(appContext, new LocalApi.Listener() {
			@Override
			public void onResponseResult(JSONObject jsonObject) {
				// A null response is ignored. On code 0 the UserInfo object is parsed. Any other
				// code shows the server's message, and malformed JSON shows the generic
				// loading-error text.
				if(jsonObject != null){
					try {
						HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
						if (httpApiHeader.getCode() == 0){
							JSONObject userinfo = jsonObject.getJSONObject("UserInfo");
							UserInfo userInfo = UserInfo.parseJson(userinfo);
						}else{
							Toast.makeText(appContext,httpApiHeader.getMessage(),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network failure shows the same generic loading-error text as a JSON parse
				// failure.
				Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Makes the header title, the left text and the settings icon visible, and the icon opens
	 * SettingActivity.
	 */
	public void initHeader(){
		TextView textView = (TextView) view.findViewById(R.id.title_txt);
		textView.setText("我的中酒");
		textView.setVisibility(View.VISIBLE);
		view.findViewById(R.id.left_txt).setVisibility(View.VISIBLE);
		ImageView settingImv = (ImageView) view.findViewById(R.id.setting_button_imv);
		settingImv.setVisibility(View.VISIBLE);
		settingImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, SettingActivity.class);
				activity.startActivity(intent);
			}
		});
	}
	/**
	 * Routes every row to this fragment's onClick. Each id must exist in fragment_me, because
	 * findViewById returns null for a missing id.
	 */
	public void setOnListener(View view) {
		view.findViewById(R.id.login_btn).setOnClickListener(this);
		view.findViewById(R.id.look_history).setOnClickListener(this);
		view.findViewById(R.id.pending_payment).setOnClickListener(this);
		view.findViewById(R.id.pending_deliver).setOnClickListener(this);
		view.findViewById(R.id.pending_received).setOnClickListener(this);
		view.findViewById(R.id.pending_evaluation).setOnClickListener(this);
		view.findViewById(R.id.my_order).setOnClickListener(this);
		view.findViewById(R.id.my_collection).setOnClickListener(this);
		view.findViewById(R.id.my_address).setOnClickListener(this);
		view.findViewById(R.id.feedback).setOnClickListener(this);
		view.findViewById(R.id.txt_setting).setOnClickListener(this);
		view.findViewById(R.id.my_coupons).setOnClickListener(this);
		view.findViewById(R.id.islogin_layout).setOnClickListener(this);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(fragment == this){
			fragment = null;
		}
		// Detaches the cached view from its parent so that a later onCreateView can attach it to a
		// new container.
		if(view != null){
			ViewGroup viewParent = (ViewGroup) view.getParent();
			if(viewParent != null){
				viewParent.removeView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Order rows map to filter ids as follows: pending payment "1", pending delivery "2",
		// pending receipt "3", completed "4", all orders "7". The login check for these is made in
		// toPendingPayment. History and settings have no login check, and the signed-in block also
		// opens settings.
		switch (v.getId()) {
			case R.id.pending_payment:
				orderTypeid = "1";
				orderTypeName = "待支付订单";
				toPendingPayment(orderTypeid,orderTypeName);
				break;
			case R.id.pending_deliver:
				orderTypeid = "2";
				orderTypeName = "待发货订单";
				toPendingPayment(orderTypeid,orderTypeName);
				break;
			case R.id.islogin_layout:
				SettingActivity.toActivity(getActivity());
				break;
			case R.id.login_btn:
				toLogin();
				break;
			case R.id.my_order:
				orderTypeid = "7";
				orderTypeName = "我的订单";
				toPendingPayment(orderTypeid,orderTypeName);
				break;
			case R.id.pending_received:
				orderTypeid = "3";
				orderTypeName = "待收货订单";
				toPendingPayment(orderTypeid,orderTypeName);
				break;
			case R.id.pending_evaluation:
				orderTypeid = "4";
				orderTypeName = "已完成订单";
				toPendingPayment(orderTypeid,orderTypeName);
				break;
			case R.id.my_address:
				if(CacheLoginUtil.isLogin()){
					toAddressList();
				}else{
					toLogin();
				}
				break;
			case R.id.my_coupons:
				toCoupon();
				break;
			case R.id.my_collection:
				if(CacheLoginUtil.isLogin()){
					toCollection();
				}else{
					toLogin();
				}
				break;
			case R.id.feedback:
				if(CacheLoginUtil.isLogin()){
					Intent feedbackIntent = new Intent();
					feedbackIntent.setClass(activity, FeedbackActivity.class);
					// The id of the feedback agent's default conversation is passed as the
					// "conversation_id" extra so the feedback screen opens that conversation.
					String id = new FeedbackAgent(this.getActivity()).getDefaultConversation().getId();
					feedbackIntent.putExtra("conversation_id", id);
					activity.startActivity(feedbackIntent);
				}else{
					toLogin();
				}
				break;
			case R.id.look_history:
				toHistory();
				break;
			case R.id.txt_setting:
				SettingActivity.toActivity(getActivity());
				break;
		}
	}
	public final void toAddressList() {
		activity.startActivity(new Intent(activity,AddressActivity.class));
	}
	public final void toCollection() {
		activity.startActivity(new Intent(activity,CollectionActivity.class));
	}
	/**
	 * Passes the filter id and name as extras under the keys "orderTypeid" and "orderTypeName".
	 */
	public final void toPendingPayment(String orderTypeid,String orderTypeName) {
		if (CacheLoginUtil.isLogin()){
			Intent intent = new Intent();
			intent.putExtra("orderTypeid",orderTypeid);
			intent.putExtra("orderTypeName",orderTypeName);
			intent.setClass(activity, MyOrderActivtiy.class);
			activity.startActivity(intent);
		}else{
			toLogin();
		}
	}
	public final void toHistory() {
		Intent intent = new Intent();
		intent.setClass(activity,LookHistoryActivity.class);
		activity.startActivity(intent);
	}
	public final void toCoupon() {
		if(!CacheLoginUtil.isLogin()){
			toLogin();
		}else {
			Intent intent = new Intent();
			intent.setClass(activity,NewCouponsActivtiy.class);
			activity.startActivity(intent);
		}

	}
	public final void toLogin() {
		Intent loginIntent = new Intent();
		loginIntent.setClass(activity,LoginActivity.class);
		// Started through the host activity, so the result with request code LOGIN is delivered to
		// that activity's onActivityResult.
		activity.startActivityForResult(loginIntent,LOGIN);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters through the activity saved in onCreate, which is the same one the receiver
		// was registered on.
		LoginBroadcastReceiver.unRegister(activity);
	}
	/**
	 * The static field holds the single registered receiver, and register and unRegister keep it
	 * in step with the registration.
	 */
	public static class LoginBroadcastReceiver extends BroadcastReceiver{
		static LoginBroadcastReceiver loginBroadcastReceiver;
		public static void sendReceiver(Activity activity){
			// The action string is this class's fully qualified name, which matches the filter
			// built in register.
			activity.sendBroadcast(new Intent(LoginBroadcastReceiver.class.getName()));
		}

		public static void register(Activity activity){
			if(loginBroadcastReceiver == null){
				loginBroadcastReceiver = new LoginBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(LoginBroadcastReceiver.class.getName());
				activity.registerReceiver(loginBroadcastReceiver,intentFilter);
			}
		}

		public static void unRegister(Activity activity){
			if(loginBroadcastReceiver != null){
				try {
					// An IllegalArgumentException, thrown when the receiver is not registered with
					// this activity, is swallowed; in that case the static field stays set and
					// later register calls do nothing.
					activity.unregisterReceiver(loginBroadcastReceiver);
					loginBroadcastReceiver = null;
				}catch (IllegalArgumentException e){}

			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only while the held fragment is attached, because load() touches the cached
			// view and resources.
			if(fragment != null && fragment.isAdded()){
				fragment.load();
			}
		}
	}

}

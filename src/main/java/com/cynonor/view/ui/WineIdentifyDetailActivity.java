/*
 * Shows how to verify one wine that arrives as a serialized IdentifyWine extra: the header and a
 * title line with the wine's icon are filled first, then a database helper is opened on a
 * background thread. Once that helper exists, two more background queries fetch the wine's web
 * articles and its identification methods, and each result becomes an inflated row appended to one
 * of two containers. Article rows open WineIdentifyWebActivity; method rows dial a number, open
 * the messaging app or open a browser. The shared db field is set by the first task, read by the
 * two queries and closed in onDestroy.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.bean.IdentifyWine;
import com.cynonor.view.bean.IdentityType;
import com.cynonor.view.bean.IdentityWebFriend;
import com.cynonor.view.db.WineDataBaseHelper;
import com.cynonor.view.ui.base.BaseActivity;

import java.util.List;

public class WineIdentifyDetailActivity extends BaseActivity {

	private final String TAG = WineIdentifyDetailActivity.class.getName();
	/**
	 * Read from the launching intent in onCreate before initView runs; initView and both load
	 * methods dereference it, so the sender must supply this extra.
	 */
	public IdentifyWine identifyWine;

	private TextView title;
	private LinearLayout identity_type, identity_web_friend_type;

	/**
	 * Assigned on a background thread in initView, so it stays null until that task finishes; only
	 * the load tasks started afterwards query it.
	 */
	private WineDataBaseHelper db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wine_identify_detail);
		initHeader();

		Intent intent = getIntent();
		// The extra key is the class's fully qualified name, so the sender must put the object
		// under the same key.
		identifyWine = (IdentifyWine) intent.getSerializableExtra(IdentifyWine.class.getName());
		initView();

	}

	public void initHeader() {
		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText(R.string.wine_identify);
		title.setVisibility(View.VISIBLE);
		ImageView backImv = (ImageView) findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void initView() {
		title = (TextView) findViewById(R.id.title);
		// The title view's text from the layout is used as a format pattern, with the wine's title
		// filling its first %s placeholder.
		title.setText(String.format(title.getText().toString(), identifyWine.getTitle()));

		// getIcon() is used as a drawable resource id.
		Drawable drawable = getResources().getDrawable(identifyWine.getIcon());
		// setCompoundDrawables draws a drawable only with bounds already set, so the bounds are
		// set here to the drawable's minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		title.setCompoundDrawables(drawable, null, null, null);

		identity_type = (LinearLayout) findViewById(R.id.identity_type);
		identity_web_friend_type = (LinearLayout) findViewById(R.id.identity_web_friend_type);

		// The queries are started from onPostExecute, which runs on the UI thread after
		// doInBackground has assigned db, so neither query can see a null helper.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPostExecute(Object result) {
				loadIdentifyWeb();
				loadIdentyType();
			}

			@Override
			protected Object doInBackground(Object... params) {
				db = new WineDataBaseHelper(appContext);
				return null;
			}
		}.execute();
	}

	/**
	 * Queries the wine's web articles by id in the background and appends one row per article; a
	 * null result adds nothing, and calling this twice adds the rows twice.
	 */
	public void loadIdentifyWeb() {
		new AsyncTask<Integer, Object, List<IdentityWebFriend>>() {

			@Override
			protected void onPostExecute(List<IdentityWebFriend> result) {
				if (result != null) {
					for (IdentityWebFriend temp : result) {
						identity_web_friend_type.addView(createIdentifyWebFriendView(temp));
					}
				}
			}

			@Override
			protected List<IdentityWebFriend> doInBackground(Integer... params) {
				return db.queryIdentityWebFriend(params[0]);
			}

		}.execute(identifyWine.getId());
	}


	/**
	 * Same pattern as loadIdentifyWeb, for the identification methods, appending to identity_type.
	 */
	public void loadIdentyType() {
		new AsyncTask<Integer, Object, List<IdentityType>>() {

			@Override
			protected void onPostExecute(List<IdentityType> result) {
				if (result != null) {
					for (IdentityType temp : result) {
						identity_type.addView(createIdentifyTypeView(temp));
					}
				}
			}

			@Override
			protected List<IdentityType> doInBackground(Integer... params) {
				return db.queryIdentifyType(params[0]);
			}

		}.execute(identifyWine.getId());
	}

	public final View createIdentifyWebFriendView(final IdentityWebFriend identityWebFriend) {
		View view = LayoutInflater.from(this).inflate(R.layout.wine_identify_detail_web_item, null);
		TextView titleItem = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);

		titleItem.setText(identityWebFriend.getTitle());
		// Html.fromHtml(...).toString() strips the markup, so the row shows only the article's
		// plain text.
		String htmlContent = Html.fromHtml(identityWebFriend.getContent()).toString();
		content.setText(htmlContent);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toWineIdentifyWebActivity(identityWebFriend);
			}
		});
		return view;
	}

	private final void toWineIdentifyWebActivity(IdentityWebFriend identityWebFriend) {
		Intent intent = new Intent(this, WineIdentifyWebActivity.class);
		// Passed under the class-name key that WineIdentifyWebActivity reads back with
		// getSerializableExtra.
		intent.putExtra(IdentityWebFriend.class.getName(), identityWebFriend);
		startActivity(intent);
	}

	/**
	 * Type 1, 0 and 2 each set the label, button text and instructions; any other value keeps the
	 * layout's default texts, an empty instruction and a button that does nothing.
	 */
	public final View createIdentifyTypeView(final IdentityType identityType) {
		View view = LayoutInflater.from(this).inflate(R.layout.wine_identify_detail_item, null);
		TextView typeText = (TextView) view.findViewById(R.id.title);
		Button send_msg_btn = (Button) view.findViewById(R.id.send_msg_btn);
		String content = "";
		// 1 = phone, 0 = SMS, 2 = official website
		if (identityType.getType() == 1) {
			typeText.setText("电话鉴别");
			send_msg_btn.setText("拨打电话");
			content = String.format("拨打电话%s查询，按照语音提示操作", identityType.getIdentityWay());
		} else if (identityType.getType() == 0) {
			typeText.setText("短信鉴别");
			send_msg_btn.setText("发送短信");
			content = String.format("编辑防伪码发送至%s,即可得到鉴别结果", identityType.getIdentityWay());
		} else if (identityType.getType() == 2) {
			typeText.setText("官网鉴别");
			send_msg_btn.setText("浏览器");
			content = "打开官网，输入防伪数字，即可得到鉴别结果";
		}
		send_msg_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String way = identityType.getIdentityWay();
				if (identityType.getType() == 1) {
					// Hyphens are removed before dialing, e.g. "400-123-4567" becomes
					// "4001234567".
					way = way.replace("-", "");
					telphone(way);
				} else if (identityType.getType() == 0) {
					way = way.replace("-", "");
					sendMsg(way,"");
				} else if (identityType.getType() == 2) {
					openBrower("http://"+way);
				}
			}
		});
		TextView contentText = (TextView) view.findViewById(R.id.content);
		TextView way = (TextView) view.findViewById(R.id.way);

		contentText.setText(content);
		// The raw value is shown, hyphens included.
		way.setText(identityType.identityWay);

		return view;
	}

	public void telphone(String phone) {
		Intent phoneIntent = new Intent();
		// ACTION_CALL places the call directly rather than opening the dialer, which needs the
		// CALL_PHONE permission or startActivity throws a SecurityException.
		phoneIntent.setAction(Intent.ACTION_CALL);
		phoneIntent.setData(Uri.parse("tel:" + phone));
		startActivity(phoneIntent);
	}

	private void sendMsg(String number, String message) {
		// The "smsto:" scheme with ACTION_VIEW opens a messaging app addressed to the number, with
		// "sms_body" prefilling the text, which is empty here.
		Uri uri = Uri.parse("smsto:" + number);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
		sendIntent.putExtra("sms_body", message);
		startActivity(sendIntent);
	}
	
	
	protected void openBrower(String url){
		  Uri uri = Uri.parse(url);
		  Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		  startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// db is null if the activity is destroyed before the background task assigned it.
		if (db != null) {
			db.close();
		}
	}

}

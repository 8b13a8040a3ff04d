/*
 * Shows the tracking steps for one order. The orderid and status come from the launching intent
 * and are displayed in the header fields. The steps are requested through
 * Api.getOrderOrderProcessing using the cached login token. When the response carries the normal
 * code, the parsed OrderProccing list replaces datalist and the adapter is notified. A different
 * code toasts the server message, and JSON or network errors toast a loading error. The detail
 * button opens OrderDetailActivity with the same id and status, then closes this screen.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.OrderProccing;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliuActivity extends BaseActivity {
	private String orderid;
	private String status;
	private TextView orderStatus;
	private TextView orderNumber;
	private ListView list_lv;
	/**
	 * Starts empty so the adapter reports zero rows before the response arrives. On success the
	 * whole list is replaced, not appended to.
	 */
	private List<OrderProccing> datalist;
	private WuliuAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliu);

		title = "物流页面";
		datalist = new ArrayList<OrderProccing>();
		orderid = getIntent().getStringExtra("orderid");
		status = getIntent().getStringExtra("status");
		orderStatus = (TextView) findViewById(R.id.orderStatus);
		orderStatus.setText(status);

		orderNumber = (TextView) findViewById(R.id.orderNumber);
		orderNumber.setText(orderid);

		adapter = new WuliuAdapter();
		list_lv = (ListView) findViewById(R.id.list_lv);
		list_lv.setAdapter(adapter);
		initHeader();

		// The request is asynchronous, so the list stays empty until onResponse runs.
		loadData();

		findViewById(R.id.to_order_detail).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toOrderDetail(orderid, status);
					}
				});
	}

	public void initHeader() {
		TextView textView = (TextView) findViewById(R.id.title_txt);
		textView.setText("订单跟踪");
		textView.setVisibility(View.VISIBLE);
		ImageView backImv = (ImageView) findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WuliuActivity.this.finish();
			}
		});
	}

	private void loadData() {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					HttpApiHeader httpApiHeader = HttpApiHeader
							.parseObject(jsonObject);
					if (httpApiHeader.getCode() == HttpApiHeader.CODE_NORMAL) {
						// 成功
						datalist = OrderProccing.parseJsonArray(jsonObject);
						adapter.notifyDataSetChanged();
					} else {
						// A non-normal code still parses as JSON, so the server's own message is
						// shown instead of the generic loading error.
						Toast.makeText(appContext, httpApiHeader.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(appContext, R.string.loading_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(appContext, R.string.loading_error,
						Toast.LENGTH_SHORT).show();
			}
		};

		// Needs both the cached login token and the orderid taken from the intent.
		Api.getOrderOrderProcessing(appContext, CacheLoginUtil.getToken(),
				orderid, responseListener, errorListener);
	}

	/**
	 * Passes the values under ORDER_NO and STATUS, which are different keys from the orderid and
	 * status this activity reads. Finishing afterwards means back from the detail screen skips
	 * this one.
	 */
	private final void toOrderDetail(String orderid, String status) {
		Intent intent = new Intent();
		intent.putExtra("ORDER_NO", orderid);
		intent.putExtra("STATUS", status);
		intent.setClass(WuliuActivity.this, OrderDetailActivity.class);
		startActivity(intent);
		WuliuActivity.this.finish();
	}

	public final class WuliuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, since the items carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WuliuHolder holder = null;
			// Inflates a row only when none is recycled and caches its child views in the tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(appContext).inflate(
						R.layout.wuliu_item, null);
				holder = new WuliuHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (WuliuHolder) convertView.getTag();
			}
			// Hides the connector line on the last row only. With 3 steps, rows 0 and 1 show it
			// and row 2 hides it. Visibility is set in both branches because a recycled row keeps
			// whatever state it had before.
			if (position == datalist.size() - 1) {
				holder.lineview.setVisibility(View.GONE);
			} else {
				holder.lineview.setVisibility(View.VISIBLE);
			}
			OrderProccing op = datalist.get(position);
			holder.date_txt.setText(op.getTimes());
			holder.desc_txt.setText(op.getDescription());
			return convertView;
		}

		private class WuliuHolder {
			public TextView desc_txt;
			public TextView date_txt;
			public View lineview;

			public WuliuHolder(View view) {
				desc_txt = (TextView) view.findViewById(R.id.desc_txt);
				date_txt = (TextView) view.findViewById(R.id.date_txt);
				lineview = view.findViewById(R.id.lineview);
			}
		}
	}
}

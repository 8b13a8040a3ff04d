/*
 * Works as a picker: the TYPE extra chooses which string list SoberingDataBaseHelper returns
 * (varieties, countries, wine types or years), loaded on a background thread into a ListView.
 * Tapping a row writes its text as "name" into the launching intent, returns it with RESULT_OK and
 * finishes. The header shows the "title" extra.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.db.SoberingDataBaseHelper;
import com.cynonor.view.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WineListActivity extends BaseActivity {
	/**
	 * Values of the TYPE extra; a missing extra defaults to 0, i.e. VARIETIES.
	 */
	public final static int VARIETIES= 0,COUNTRY= 1,WINE_TYPE=2,YEAR=3;
	
	private int type ;
	
	private ListView list_lv;
	private WineListAdater adapter;
	
	private List<String> list;
	private String title ;
	private SoberingDataBaseHelper db;
	
	/**
	 * The launching intent is kept so it can be returned as the result, giving the caller its own
	 * extras plus "name".
	 */
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wine_list_layout);
		intent = getIntent();
		type = intent.getIntExtra("TYPE", 0);
		title = intent.getStringExtra("title");
		list = new ArrayList<String>();
		db = new SoberingDataBaseHelper(this);
		list_lv = (ListView) findViewById(R.id.list_lv);
		adapter = new WineListAdater();
		list_lv.setAdapter(adapter);
		
		// The query runs off the UI thread; a TYPE outside 0-3 leaves l null, so the list stays
		// empty.
		new AsyncTask<Object, Object, List<String>>(){

			@Override
			protected void onPostExecute(List<String> result) {
				// list is only modified here on the UI thread, followed by notifyDataSetChanged,
				// so the adapter never sees a partial update.
				if (result != null && result.size() > 0) {
					list.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected List<String> doInBackground(Object... params) {
				List<String> l = null;
				if(type == VARIETIES){
					l = db.getVarieties();
				}else if(type == COUNTRY){
					l = db.getCountry();
				}else if(type == WINE_TYPE){
					l = db.getType();
				}else if(type == YEAR){
					l = db.getYear();
				}
				// The helper serves this single query and is closed right after it.
				db.close();
				return l;
			}}.execute();
		
		initHeader();
	}
	
	public void initHeader() {
		TextView titleTv = (TextView) findViewById(R.id.title_txt);
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
		ImageView backImv = (ImageView) findViewById(R.id.back_imv);
		backImv.setVisibility(View.VISIBLE);
		backImv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	

	private class WineListAdater extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so the text and the listener are set again on every call to
			// match the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(WineListActivity.this).inflate(R.layout.list_txt_item, null);
			}
			TextView item = (TextView) convertView.findViewById(R.id.item);
			item.setText(list.get(position));
			
			// return the chosen value to the calling activity
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TextView tv = (TextView) v;
					// The value comes from the tapped view's text rather than from list, so it is
					// exactly what the row displays.
					intent.putExtra("name", tv.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}

	}
	
}

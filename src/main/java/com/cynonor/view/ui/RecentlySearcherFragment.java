/*
 * Lists recent search terms and lets the user re-run one or clear them all. Each onResume reloads
 * the stored set on a background task and swaps it into allSearchList. SearchAdapter reads that
 * field directly, so the swap and a notify refresh the list. A clear button in the footer empties
 * both the store and the list. Tapping an item tells the optional OnSearchListener, opens the
 * product list for that term and closes the host activity.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.ui.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecentlySearcherFragment extends Fragment{
	private AppContext appContext;
	private ListView all_search_lv;
	private SearchAdapter searchAdapter;
	private View footerView;
	private OnSearchListener onSearchListener;
	/**
	 * Replaced, not edited, on each reload. The adapter reads this field directly, so replacing it
	 * is enough.
	 */
	private List<String> allSearchList;
	
	private Activity activity;
	
	public void setOnSearchListener(OnSearchListener onSearchListener){
		this.onSearchListener = onSearchListener;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are captured in onCreate; item clicks use the stored activity to start
		// ProductListActivity.
		appContext = (AppContext)getActivity().getApplicationContext();
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_searcher,container,false);
		initView(view);
		return view;
	}
	
	public void initView(View view){
		
		all_search_lv = (MyListView)view.findViewById(R.id.all_search_lv);
		allSearchList = new ArrayList<String>();
		
		searchAdapter = new SearchAdapter();
		
		footerView = LayoutInflater.from(appContext).inflate(R.layout.all_search_footer, null);
		// The footer holds the clear button and must be added before setAdapter.
		all_search_lv.addFooterView(footerView);
		all_search_lv.setAdapter(searchAdapter);
		
		Button clearBtn = (Button)footerView.findViewById(R.id.chang_all_search_btn);
		clearBtn.setText(R.string.clear_search_history);
		clearBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears the stored history first and then the list on screen, so a later reload
				// does not bring the terms back.
				LocalApi.getInstall(appContext).clearCacheSearchRecently();
				allSearchList.clear();
				searchAdapter.notifyDataSetChanged();
			}
		});
		
		all_search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row's position equals the list size, so this check skips it.
				if(position >= allSearchList.size()){
					return;
				}
				String name = allSearchList.get(position);
				if(onSearchListener != null){
					onSearchListener.searched(name);
				}
				// The listener is notified before the product list opens; afterwards the host
				// activity closes.
				ProductListActivity.toActivity(activity,name,null,null);
				getActivity().finish();
			}
		});
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Reloads on every resume, so the list reflects searches made on other screens.
	    loadData();
	}
	
	public void loadData()
	{
		new AsyncTask<Object,Object,List<String>>()
		{
			@Override
			protected void onPostExecute(List<String> searches) {
				if(searches != null)
				{
					// A null result leaves the current list unchanged.
					allSearchList = searches;
					searchAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected List<String> doInBackground(Object... params) {
				Set<String> result = LocalApi.getInstall(appContext).getCacheSearchRecntly();
				// The order follows the set's iteration order; a null set becomes null so that
				// nothing is replaced.
				return result == null ? null : new ArrayList<String>(result);
			}
			
		}.execute();
	}
	
	public interface OnSearchListener{
		public void searched(String text);
	}
	
	
	public class SearchAdapter extends BaseAdapter{
   		
   		@Override
   		public int getCount() {
			return allSearchList.size();
		}

		public SearchAdapter(){}

		@Override
		public Object getItem(int position) {
			return allSearchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because items have no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView ;
			if(convertView == null){
				convertView =  LayoutInflater.from(getActivity()).inflate(R.layout.list_item,parent,false);
				holderView = new HolderView(convertView);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}	
			
			String name = allSearchList.get(position);
			// Null entries are shown as blank rows.
			if(name == null){
				name = "";
			}
			holderView.title_txt.setText(name);
			return convertView;
		}
		
		public class HolderView{
			public TextView title_txt;
			
			public HolderView(View view){
				title_txt = (TextView) view.findViewById(R.id.title_txt);
			}
		}
   	}
	
}

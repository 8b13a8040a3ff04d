/*
 * Shows search keywords from LocalApi.getAllSearch five at a time, with a footer button that moves
 * on to the next group. loadData stores the full list in tempList, caches it through saveObject
 * under "allsearch", and calls changeGroup. changeGroup builds the group on a background thread,
 * wrapping around the end of tempList, then swaps it into allSearchList on the UI thread. Tapping
 * a keyword reports it to OnSearchListener and opens SearchListActivity for that keyword.
 * setOnSearchListener must be called before any row is tapped, because onItemClick calls the
 * listener directly.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.R;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.AllSearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 大家都在搜索：
 */
public class AllSearcherFragment extends Fragment {
    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    private OnSearchListener onSearchListener;
    private ListView all_search_lv;
    private View footerView;
    private Activity activity;
    private AppContext appContext;
    private List<AllSearch> allSearchList;
    private SearchAdapter searchAdapter;
    /**
     * The full keyword list from the last load; allSearchList only ever holds the current group
     * taken from it.
     */
    private List<AllSearch> tempList;
    /**
     * Where the next group starts. After each group it is set to the last index used, so
     * consecutive groups share one entry: with 12 keywords, the groups are 0–4, then 4–8, then 8,
     * 9, 10, 11, 0.
     */
    private int currentIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are captured here so the adapter and the click handler can use them after the view
        // is built.
        this.appContext = (AppContext) getActivity().getApplicationContext();
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searcher, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        all_search_lv = (ListView) view.findViewById(R.id.all_search_lv);
        allSearchList = new ArrayList<>();
        searchAdapter = new SearchAdapter();
        // The footer is inflated with no parent and added before setAdapter, which older ListView
        // versions require for footers.
        footerView = LayoutInflater.from(appContext).inflate(R.layout.all_search_footer, null);
        all_search_lv.addFooterView(footerView);
        all_search_lv.setAdapter(searchAdapter);
        // The first load starts right away; until changeGroup finishes, the adapter shows the
        // empty list created just above.
        loadData();
        //切换一组数据
        footerView.findViewById(R.id.chang_all_search_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeGroup();
            }
        });
        all_search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(appContext, SearchListActivity.class);
                intent.putExtra("TYPE", SearchListActivity.TYPE_SEARCH_GOODS_LIST);
                // The footer row's position equals allSearchList.size(), so taps on it end here
                // without starting a search.
                if (position >= allSearchList.size()) {
                    return;
                }
                AllSearch allSearch = allSearchList.get(position);
                intent.putExtra("keyword", allSearch.getName());
                onSearchListener.searched(allSearch.getName());
                activity.startActivity(intent);
            }
        });
    }

    //加载所有搜索
    public synchronized void loadData() {
        LocalApi<List<AllSearch>> listLocalApi = LocalApi.getInstall(appContext);
        listLocalApi.getAllSearch(new LocalApi.ApiListner<List<AllSearch>>() {
            @Override
            public void complete(List<AllSearch> allSearches, AppException e) {
                if (allSearches != null) {
                    tempList = allSearches;
                    if (tempList != null) {
                        appContext.saveObject((Serializable) tempList, "allsearch");//缓存数据
                    }
                    changeGroup();
                }
            }
        });
    }


    //生成一组数据
    public void changeGroup() {
        // With no loaded keywords, the footer button does nothing.
        if (tempList != null && tempList.size() > 0) {

            new AsyncTask<Object, Object, List<AllSearch>>() {

                @Override
                protected void onPostExecute(List<AllSearch> allSearches) {
                    allSearchList = allSearches;
                    searchAdapter.notifyDataSetChanged();
                }

                @Override
                protected List<AllSearch> doInBackground(Object... params) {
                    List<AllSearch> grouplist = new ArrayList<>();
                    int size = tempList.size();
                    int nowIndex = currentIndex;
                    // A single modulo is enough because currentIndex is always below size, so
                    // index stays below size plus 5. A list shorter than five repeats entries; for
                    // example, 3 keywords give 0, 1, 2, 0, 1.
                    for (int i = 0; i <5; i++) {
                        int index = currentIndex + i;
                        if (index >= size)//说明到边界了
                        {
                            index = index % size;
                        }
                        nowIndex = index;
                        AllSearch allSearch = tempList.get(index);
                        grouplist.add(allSearch);
                    }
                    currentIndex = nowIndex;
                    return grouplist;
                }
            }.execute();
        }
    }


    public class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Assumes allSearchList is not null; initView sets it before the adapter is attached,
            // and each group that replaces it is a new list.
            return allSearchList.size();
        }

        @Override
        public Object getItem(int position) {
            return allSearchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderView holderView = null;
            // Reuses recycled rows through the view tag, so findViewById runs only once per row
            // view.
            if (convertView == null) {

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, parent, false);
                holderView = new HolderView(convertView);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            AllSearch allSearch = allSearchList.get(position);
            String name = allSearch.getName();
            // A keyword with no name is shown as an empty row rather than passing null to setText.
            name = name == null ? "" : name;
            holderView.title_txt.setText(name);

            return convertView;
        }

        public class HolderView {
            public TextView title_txt;

            public HolderView(View itemView) {
                title_txt = (TextView) itemView.findViewById(R.id.title_txt);
            }
        }
    }

    public interface OnSearchListener {
        void searched(String keyword);
    }
}

/*
 * Shows a rotating group of five search terms in a list, with a footer button that steps to the
 * next group; tapping a term reports its name to the listener and opens the goods search list
 * screen. loadData fetches the full term list through LocalApi, caches it in the application
 * context and hands it to changeGroup. changeGroup picks five entries from tempList, starting at
 * currentIndex, on a background task and swaps them into allSearchList on the UI thread, where
 * SearchAdapter reads them. A listener must be set with setOnSearchListener before a term is
 * tapped.
 */
package com.cynonor.view.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cynonor.view.ui.SearchListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllSearcherFragment extends Fragment {

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * Callback told the tapped term's name just before the search screen is started.
     */
    public interface OnSearchListener {
        void searched(String name);
    }

    private OnSearchListener onSearchListener;
    private ListView all_search_lv;
    private List<AllSearch> allSearchList;
    /**
     * Full term list from the last load; allSearchList holds only the group on screen.
     */
    private List<AllSearch> tempList;
    private SearchAdapter searchAdapter;
    private AppContext appContext;
    private View footerView;
    /**
     * Start position in tempList for the next group; each changeGroup run moves it.
     */
    private int currentIndex = 0;
    private Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getActivity().getApplicationContext();
        // The activity is kept so the item click listener can start the search screen.
        activity = getActivity();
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
        // Starts empty so the adapter counts zero rows until the first group arrives.
        allSearchList = new ArrayList<AllSearch>();
        searchAdapter = new SearchAdapter();
        // The footer holds the change-group button and is added before setAdapter, since older
        // ListView versions accept footers only before an adapter is set.
        footerView = LayoutInflater.from(appContext).inflate(R.layout.all_search_footer, null);
        all_search_lv.addFooterView(footerView);
        all_search_lv.setAdapter(searchAdapter);
        // The result arrives later through the LocalApi callback, so the list is empty at first.
        loadData();
        footerView.findViewById(R.id.chang_all_search_btn).setOnClickListener(new View.OnClickListener() {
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
                // Rows come before the footer, so a position equal to the list size is the footer
                // itself and is ignored; with five terms shown, the footer sits at position 5.
                if (position >= allSearchList.size()) {
                    return;
                }
                AllSearch temp = allSearchList.get(position);
                intent.putExtra("keyword", temp.getName());
                onSearchListener.searched(temp.getName());
                activity.startActivity(intent);
            }
        });
    }

    public synchronized void loadData() {
        final LocalApi<List<AllSearch>> localApi = LocalApi.getInstall(appContext);
        // Only a non-null result is stored, cached under "allsearch" and grouped; a null result
        // leaves the current group on screen.
        localApi.getAllSearch(new LocalApi.ApiListner<List<AllSearch>>() {
            @Override
            public void complete(List<AllSearch> allSearchs, AppException exception) {
                if (allSearchs != null) {
                    tempList = allSearchs;
                    if (tempList != null) {
                        appContext.saveObject((Serializable) tempList, "allsearch");
                    }
                    changeGroup();
                }
            }
        });
    }

    public void changeGroup() {
        // With no terms loaded yet, pressing the footer button does nothing.
        if (tempList != null && tempList.size() > 0) {
            new AsyncTask<Object, Object, List<AllSearch>>() {
                @Override
                protected List<AllSearch> doInBackground(Object... params) {
                    List<AllSearch> grouplist = new ArrayList<>();
                    int size = tempList.size();
                    int nowIndex = currentIndex;
                    for (int i = 0; i < 5; i++) {
                        // wrap around to the start of the list
                        nowIndex = (currentIndex + i) % size;
                        grouplist.add(tempList.get(nowIndex));
                    }
                    // The next group starts at this group's last item, so groups overlap by one:
                    // with 7 terms, start 0 picks 0 to 4 and leaves 4, and the next picks 4, 5, 6,
                    // 0, 1 and leaves 1. With fewer than five terms the modulo repeats entries, so
                    // 3 terms give 0, 1, 2, 0, 1.
                    currentIndex = nowIndex;
                    return grouplist;
                }

                @Override
                protected void onPostExecute(List<AllSearch> result) {
                    // The adapter reads this field on each call, so replacing the reference and
                    // notifying is enough to redraw.
                    allSearchList = result;
                    searchAdapter.notifyDataSetChanged();
                }
            }.execute();
        }
    }

    public class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            HolderView holderView;
            AllSearch temp;
            // Recycled rows keep their holder in the view tag, so findViewById runs once per row
            // view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, parent, false);
                holderView = new HolderView(convertView);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            temp = allSearchList.get(position);
            String str = temp.getName();
            // A null name shows as empty text.
            str = (str == null) ? "" : str;
            holderView.title_txt.setText(str);

            return convertView;
        }

        public class HolderView {
            public TextView title_txt;

            public HolderView(View view) {
                title_txt = (TextView) view.findViewById(R.id.title_txt);
            }
        }
    }
}

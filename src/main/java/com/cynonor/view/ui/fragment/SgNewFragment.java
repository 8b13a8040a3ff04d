/*
 * Hosts a pull-to-refresh vertical list that stacks two self-loading sections, a brand sale list
 * and an AppZhuanxiangView block, in one RecyclerView. Both helpers are installed with the shared
 * adapter. The adapter asks them for row counts, view holders and binding, and routes each
 * position by comparing it with brandSaleListView.getSize(). onCreateView must create the adapter
 * before createAllView, and createAllView must run before loadData, since the helpers are created
 * against that adapter and loadData calls them.
 */
package com.cynonor.view.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.view.AppZhuanxiangView;
import com.cynonor.view.ui.view.BrandSaleListView;
import com.cynonor.view.ui.weget.PullToRefreshView;

public class SgNewFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = "SgNewFragment";

    private View view;

    private ListAdapter adapter;

    private AppZhuanxiangView appZhuanxiangView;
    private BrandSaleListView brandSaleListView;

    private RecyclerView recyclerView;
    private PullToRefreshView pull_refresh_view;

    public SgNewFragment() {
        // Sets the inherited title field used to label this fragment.
        title = "闪购";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is kept across onCreateView calls, but the listener, layout manager,
        // adapter and helpers below are set up again each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sg_new, container, false);
        }

        pull_refresh_view = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setOnHeaderRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);

        createAllView();

        loadData();
        return view;
    }

    private void createAllView() {
        // Both helpers are created against the current adapter; a new pair replaces any earlier
        // one each time the view is created.
        appZhuanxiangView = AppZhuanxiangView.install(getActivity(), adapter);
        brandSaleListView = BrandSaleListView.install(getActivity(), adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadData() {
        // Each helper loads its own data; nothing here waits for either to finish.
        appZhuanxiangView.updateData();
        brandSaleListView.updateData();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData();

        // The refresh indicator is closed after a fixed 1000 ms, whether or not the two loads have
        // finished.
        pull_refresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_view.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    private class ListAdapter extends RecyclerView.Adapter {

        /**
         * Brand sale rows come first, followed by the AppZhuanxiangView header (268768772)
         * and its items (268768773).
         */
        @Override
        public int getItemViewType(int position) {
            // Example with brandSaleListView.getSize() of 4: position 0 is the brand header, 1 to
            // 3 are brand items, 4 is the 268768772 row and 5 onward are 268768773 rows.
            int type;
            if (position == 0) {
                type = BrandSaleListView.BRAND_SALE_HEADER;
            } else if (position > 0 && position < brandSaleListView.getSize()) {
                type = BrandSaleListView.BRAND_SALE_ITEM;
            } else if (position == brandSaleListView.getSize()) {
                type = 268768772;
            } else {
                type = 268768773;
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;

            // Brand sale holders come straight from brandSaleListView; the other two types get a
            // plain ListHolder wrapped around the view that appZhuanxiangView supplies.
            if (viewType == BrandSaleListView.BRAND_SALE_HEADER || viewType == BrandSaleListView.BRAND_SALE_ITEM) {
                holder = brandSaleListView.getView(viewType);
            } else {
                View view = null;
                if (viewType == 268768772 || viewType == 268768773) {
                    view = appZhuanxiangView.getView(viewType);
                }
                holder = new ListHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position rather than read from the holder.
            final int type = getItemViewType(position);
            if (type == BrandSaleListView.BRAND_SALE_HEADER || type == BrandSaleListView.BRAND_SALE_ITEM) {
                brandSaleListView.onBind(holder, position);
            } else {
                if (type == 268768772 || type == 268768773) {
                    // The position is shifted by the brand sale count, so with 4 brand rows
                    // position 4 becomes index 0 for appZhuanxiangView; the holder's itemView must
                    // be a LinearLayout for the cast.
                    appZhuanxiangView.addItem((LinearLayout) holder.itemView, position - brandSaleListView.getSize());
                }
            }
        }

        @Override
        public int getItemCount() {
            // Each helper's getSize must include its own header row, as getItemViewType assumes
            // when it places both headers.
            int count = brandSaleListView.getSize() + appZhuanxiangView.getSize();

            return count;
        }

        private class ListHolder extends RecyclerView.ViewHolder {

            public ListHolder(View itemView) {
                super(itemView);
            }
        }
    }
}

package com.cynonor.view.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Pages items into a RecyclerView adapter. Subclasses supply the holders, the binding and the
 * fetch, then pass each result back through setObjectList.
 */
public abstract class BaseRecyclerView<T> {


    public List<T> objectList;
    private Context context;

    private RecyclerView.Adapter adapter;

    private int pagerIndex;

    private int pagerSize;

    private final int LOAD_MORE = 0;
    private final int LOAD_REFRESH = 1;
    private final int LOAD_FINISH = 2;
    private final int LOAD_COMPLETED = 3;


    private int cunrrentAction = LOAD_FINISH;

    private final int LOADED = 0;
    private final int LOADING = 1;

    /**
     * Guard flag: refresh and loadMore do nothing while it is LOADING. loadFinish sets it back to
     * LOADED, and so does loadMore when the last page has come.
     */
    private int loading = LOADED;

    public BaseRecyclerView(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public void setPagerSize(int pagerSize) {
        this.pagerSize = pagerSize;
    }

    public int getPagerIndex() {
        // An absent or empty list always reports page 1, so the first fetch after a refresh starts
        // from the beginning.
        if (objectList == null || objectList.size() == 0)
            pagerIndex = 1;
        return pagerIndex;
    }

    public int getPagerSize() {
        return pagerSize;
    }

    public Context getContext() {
        return context;
    }

    public void refresh() {

        if (loading != LOADING) {
            loading = LOADING;
            cunrrentAction = LOAD_REFRESH;
            if (objectList != null)
                objectList.clear();
            adapter.notifyDataSetChanged();
            loadData(LOAD_REFRESH);
        }

    }

    public void loadMore() {
        if (loading != LOADING) {
            loading = LOADING;
            switch (cunrrentAction) {
                case LOAD_COMPLETED:
                    loading = LOADED;
                    return;
            }
            cunrrentAction = LOAD_MORE;
            // The index is set to the page after the rows held before loadData runs, so the
            // subclass reads the next page number through getPagerIndex, and a page that failed is
            // asked again.
            pagerIndex = (objectList == null ? 0 : objectList.size()) / pagerSize + 1;
            loadData(LOAD_MORE);
        }
    }

    abstract public void bindData(RecyclerView.ViewHolder holderView, int position);

    abstract public RecyclerView.ViewHolder getViewHolder(int viewType);

    abstract public void loadData(int action);

    public void setObjectList(List<T> objectList, int action) {
        // Only LOAD_MORE with an existing list appends. Any other action, or no list yet, replaces
        // the list.
        if (action == LOAD_MORE && this.objectList != null)
            this.objectList.addAll(objectList);
        else
            this.objectList = objectList;
        if (objectList.size() < getPagerSize())
            cunrrentAction = LOAD_COMPLETED;
        synchronized (this) {
            adapter.notifyDataSetChanged();
            loadFinish();
        }
    }

    public void loadFinish() {
        // A short last page stays completed until the next refresh.
        if (cunrrentAction != LOAD_COMPLETED)
            cunrrentAction = LOAD_FINISH;
        loading = LOADED;
    }

    public T getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return position < objectList.size() ? objectList.get(position) : null;
    }

    public List<T> getObjectList() {
        return objectList;
    }

    public int getDateSize() {
        return objectList != null && objectList.size() != 0 ? objectList.size() : 0;
    }
}

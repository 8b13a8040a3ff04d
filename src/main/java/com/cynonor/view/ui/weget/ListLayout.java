/*
 * Builds a static vertical list from plain child views, driven by an adapter. setAdapter links the
 * adapter back to this layout. Each notifDataChange call removes every child and rebuilds one row
 * per position, asking the adapter first for a holder and then for its data. No views are reused
 * between rebuilds.
 */
package com.cynonor.view.ui.weget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * description  特使刘表布局，简单提供xml布局功能
 * 1 静态列表、只支持垂直列表、不支持拖拉
 */
public class ListLayout extends LinearLayout {

    private List<SoftReference<ListLayoutHoderView>> hoderViews;
    private ListLayoutAdapter adapter;

    public ListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hoderViews = new ArrayList<>();
    }

    /**
     * Must run before notifDataChange, which relies on the back link set here; an adapter given to
     * two layouts only updates the last one.
     */
    public void setAdapter(ListLayoutAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setListLayout(this);

    }

    /**
     * description  列表选项的卡槽
     */
    public static abstract class ListLayoutHoderView {
        /**
         * Root view of one row; notifDataChange adds it to the layout.
         */
        private View view;

        public ListLayoutHoderView(View view) {
            this.view = view;
        }

        private View getView() {
            return view;
        }
    }


    public static abstract class ListLayoutAdapter {
        private ListLayout listLayout;

        public abstract int getCount();

        public abstract ListLayoutHoderView bindView(int position, View convertView);

        public abstract void bindData(int position, ListLayoutHoderView hoderView);

        /**
         * 通知数据变化、刷新数据
         */
        public void notifDataChange() {
            // Example: a getCount() of 3 clears the layout and adds rows 0, 1 and 2 in order,
            // while a count of 0 leaves it empty.
            int count = getCount();
            listLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                View view = null;
                // convertView is always null, so bindView must create a fresh view for each row.
                ListLayoutHoderView hoderView = bindView(i, view);
                listLayout.addView(hoderView.getView());
                // Data is bound after the row is attached, so bindData runs on a view that already
                // has its parent.
                bindData(i, hoderView);
            }
        }

        private void setListLayout(ListLayout listLayout) {
            this.listLayout = listLayout;
        }
    }
}

/*
 * Abstract LinearLayout that wraps one content view supplied by a subclass's getView, giving both
 * that view and itself full width with wrap-content height.
 */
package com.cynonor.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynonor.view.ui.base.BaseViewHolder;

public abstract class BaseLinearLayoutView extends LinearLayout {
    public View view;

    public BaseLinearLayoutView(Context context) {
        super(context);
        // getView runs from this constructor, before a subclass's field initializers and
        // constructor body, so it must not depend on subclass fields.
        initView();
    }

    public BaseLinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        this.view=getView();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view,layoutParams);
        // As a block of the home list it spans the list's width (the list's default is wrap_content).
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    protected abstract View getView();

    public abstract void updateData();

    public BaseViewHolder getViewHolder(){
        return new BaseViewHolder(this);
    }

    /**
     * Does nothing by default; subclasses such as BrandTuijianView override it to show loaded
     * data.
     */
    public void bindData(){};
}

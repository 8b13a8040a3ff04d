/*
 * Wraps an item view as a RecyclerView view holder with no extra fields.
 */
package com.cynonor.view.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder{
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Callback that receives the position of a tapped item.
 */
package com.cynonor.view.ui;

public interface HomeCallBack {

    public void onItemClick(int position);
}

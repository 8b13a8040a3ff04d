/*
 * Declares four no-argument state callbacks that an implementing layout must provide.
 */
package com.cynonor.view.ui.weget.refresh;

public interface ILoadingLayout {
    public void pullToRefresh();

    public void releaseToRefresh();

    public void refreshing();

    public void normal();
}

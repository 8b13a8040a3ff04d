package com.cynonor.view.ui.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.cynonor.view.AppContext;

/**
 * Base of the fragments: hands them their activity and the application as soon as they are
 * attached, before onCreate and onCreateView run.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;
    protected AppContext appContext;
    /** Page name; each fragment sets it in onCreate. */
    protected String title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        appContext = (AppContext) activity.getApplication();
    }

    /**
     * Asks the fragment to refresh what it shows; the host activity calls it (0 = refresh,
     * 2 = countdown tick). Fragments that show such data override it.
     */
    public void updateDate(int type) {
    }
}

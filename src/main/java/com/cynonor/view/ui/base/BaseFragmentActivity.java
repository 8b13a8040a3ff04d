package com.cynonor.view.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppManager;
import com.cynonor.view.ui.youmeng.YouMeng;

/**
 * Base of the screens that hold support fragments: hands them the application as appContext,
 * keeps them on the AppManager stack while they live and reports them to Umeng on resume and
 * pause.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected AppContext appContext;
    /** Page name; each screen sets it in onCreate. */
    protected String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YouMeng.onResum(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YouMeng.onPause(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}

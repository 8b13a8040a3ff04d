/*
 * Shows the activity_sg layout on creation and adds no behaviour of its own beyond its base class.
 */
package com.cynonor.view.ui;

import android.os.Bundle;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseFragmentActivity;

/**
 * SG活动界面
 */
public class SGActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sg);
    }

}

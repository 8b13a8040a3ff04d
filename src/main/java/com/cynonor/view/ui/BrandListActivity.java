/*
 * Activity whose creation defers entirely to BaseActivity, adding no setup of its own.
 */
package com.cynonor.view.ui;

import android.os.Bundle;
import com.cynonor.view.ui.base.BaseActivity;

public class BrandListActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

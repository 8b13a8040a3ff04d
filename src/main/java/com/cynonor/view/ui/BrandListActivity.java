package com.cynonor.view.ui;

import android.os.Bundle;

public class BrandListActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets no content view itself; any setup happens in BaseActivity.
        super.onCreate(savedInstanceState);
    }
}

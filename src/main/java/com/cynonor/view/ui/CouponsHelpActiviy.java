/*
 * Shows the coupon help page. onCreate sets the header title and back button, then loads the HTML
 * held in the coupons_help string resource into a WebView.
 */
package com.cynonor.view.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseActivity;

public class CouponsHelpActiviy extends BaseActivity{
    private WebView coupons_help;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "优惠券帮助";
        setContentView(R.layout.activity_coupons_help);
        initHeader();
        coupons_help = (WebView) findViewById(R.id.coupons_help);
        String ps=getResources().getString(R.string.coupons_help);
        coupons_help.getSettings().setDefaultTextEncodingName("utf-8");
        // The charset is given both in the MIME type and as the default text encoding, so
        // non-ASCII text in the resource renders as UTF-8.
        coupons_help.loadData(ps, "text/html;charset=UTF-8",null);
    }

    public void initHeader() {
        TextView textView = (TextView) findViewById(R.id.title_txt);
        textView.setText("优惠券帮助");
        textView.setVisibility(View.VISIBLE);
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}

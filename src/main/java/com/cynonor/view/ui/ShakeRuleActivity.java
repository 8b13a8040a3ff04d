/*
 * Shows the rule text that the shake screen passes in the "rule" extra, under a header with a
 * fixed title and a back button that closes the screen.
 */
package com.cynonor.view.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.util.LogUtils;
import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseActivity;

/**
 * 摇一摇活动规则
 */
public class ShakeRuleActivity extends BaseActivity {
    private final String TAG = ShakeRuleActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "摇一摇活动说明";
        setContentView(R.layout.activity_shake_rule);
        // When the screen is started without the extra, msg is null and the text view shows
        // nothing.
        String msg = getIntent().getStringExtra("rule");
        LogUtils.d(TAG,msg);
        TextView content = (TextView)findViewById(R.id.content);
        content.setText(msg);
        initHeader();
    }

    public void initHeader(){
        // 标题头部分
        TextView textView = (TextView) findViewById(R.id.title_txt);
        textView.setText("活动说明");
        textView.setVisibility(View.VISIBLE);
        // 回退按钮
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}

/*
 * Shows an alert layout whose OK button and back key both open WineWakeActivity and then close
 * this screen.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseActivity;

/**
 * 提示对话框界面
 */
public class WineAlertDailogActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wine_alert_dailog);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toWineActivity();
            }
        });
    }

    /**
     * 跳转到 WineWakeActivity 并关闭当前界面
     */
    public void toWineActivity(){
        Intent activityIntent = new Intent(this, WineWakeActivity.class);
        // SINGLE_TOP reuses a WineWakeActivity already at the top of the task instead of stacking
        // a second one.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(activityIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toWineActivity();
        }
        // The back key is still passed on to the default handler after the jump, and that handler
        // also finishes this screen.
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows a fragment-based sale screen inflated from activity_sg, with a header titled 特卖 and a back
 * arrow that finishes the activity. Callers start it through the static toActivity helper.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseFragmentActivity;

public class ActivitySg extends BaseFragmentActivity {

    public static void toActivity(Activity activity) {
        // Starts the screen with a plain intent that carries no extras.
        activity.startActivity(new Intent(activity, ActivitySg.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sg);
        initHeader();
    }

    /**
     * Must run after setContentView, since it looks up the header views in the inflated layout.
     */
    public void initHeader(){
        TextView titleTxt = (TextView) this.findViewById(R.id.title_txt);
        titleTxt.setText("特卖");
        titleTxt.setVisibility(View.VISIBLE);

        ImageView backImv = (ImageView) this.findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);

        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}

/*
 * Static helpers that update a cart badge in any activity whose layout holds the car_rl,
 * to_home_car and car_count views, and make its button open the main screen on the cart tab.
 * addCountToCarIcon also plays the shake animation on the badge, while showCarCountIcon only
 * refreshes the number and the click handler.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonor.view.R;

public class ShopCarUtil {


    /**
     * 显示购物车的小图标
     */
    public final static void addCountToCarIcon(final Activity activity, int count) {
        final RelativeLayout carrl = (RelativeLayout) activity.findViewById(R.id.car_rl);
        final Button to_home_car = (Button) activity.findViewById(R.id.to_home_car);
        final TextView car_count = (TextView) activity.findViewById(R.id.car_count);
        car_count.setText(count + "");
        // Zero hides the count, and any other value, including a negative one, shows it.
        if (count != 0) {
            car_count.setVisibility(View.VISIBLE);
        } else {
            car_count.setVisibility(View.GONE);
        }
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.shake_0);
        carrl.startAnimation(anim);

        // A new listener replaces any earlier one on each call, so repeated calls leave one
        // handler.
        to_home_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toHomeActivity(activity);
            }
        });
    }


    public final static void showCarCountIcon(final Activity activity, int count) {
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.car_rl);
        TextView car_count = (TextView) activity.findViewById(R.id.car_count);
        Button to_home_car = (Button) activity.findViewById(R.id.to_home_car);
        car_count.setText(count + "");
        if (count != 0) {
            car_count.setVisibility(View.VISIBLE);
        } else {
            car_count.setVisibility(View.GONE);
        }
        to_home_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toHomeActivity(activity);
            }
        });
    }


    /**
     * 离开当前页面
     * 返回首页的购物车页面
     */
    private static void toHomeActivity(Activity activity) {
        Intent intent = new Intent(activity,MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so the
        // user returns to it. The tab_index extra selects the cart tab by its view id.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index",R.id.tab_shopping_cart);
        activity.startActivity(intent);
    }


}

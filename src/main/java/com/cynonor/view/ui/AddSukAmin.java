/*
 * Draws the tapped view into a bitmap and places an ImageView showing it over the decor view at
 * the same spot. It animates the copy shrinking toward the cart tab's center, then hides and
 * removes it. Positions are window coordinates taken relative to the decor view.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;

/**
 * The add-to-cart animation: a picture of the tapped view flies from it to the shopping cart tab
 * and shrinks on the way, then goes away. Without a cart tab on the screen nothing is shown.
 */
public class AddSukAmin {

    private static final long DURATION_MS = 600;

    private final AppContext appContext;
    private final Activity activity;
    private final View view;

    public AddSukAmin(AppContext appContext, Activity activity, View view) {
        this.appContext = appContext;
        this.activity = activity;
        this.view = view;
    }

    public void setAnim() {
        // A view that is not laid out yet has no size, and createBitmap throws on a zero width or
        // height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        View cart = activity.findViewById(R.id.tab_shopping_cart);
        if (cart == null) {
            return;
        }
        // The decor view is a FrameLayout, so FrameLayout.LayoutParams with margins place the
        // copy.
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int[] rootXY = new int[2];
        int[] start = new int[2];
        int[] end = new int[2];
        root.getLocationInWindow(rootXY);
        view.getLocationInWindow(start);
        cart.getLocationInWindow(end);

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        final ImageView flyer = new ImageView(appContext);
        flyer.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(),
                view.getHeight());
        // Margins are offsets inside the decor view, e.g. a view at window (100, 400) with the
        // decor at (0, 0) gives margins 100 and 400.
        params.leftMargin = start[0] - rootXY[0];
        params.topMargin = start[1] - rootXY[1];
        root.addView(flyer, params);

        // Center to center: a view at x 100 with width 200 (center 200) and a cart at x 500 with
        // width 100 (center 550) give toX 350.
        float toX = end[0] + cart.getWidth() / 2 - (start[0] + view.getWidth() / 2);
        float toY = end[1] + cart.getHeight() / 2 - (start[1] + view.getHeight() / 2);
        // false lets each child keep its own interpolator, so only the move accelerates.
        AnimationSet set = new AnimationSet(false);
        ScaleAnimation scale = new ScaleAnimation(1f, 0.3f, 1f, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        TranslateAnimation move = new TranslateAnimation(0, toX, 0, toY);
        move.setInterpolator(new AccelerateInterpolator());
        set.addAnimation(scale);
        set.addAnimation(move);
        set.setDuration(DURATION_MS);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at once, since without fillAfter the copy would jump back to its start
                // spot until it is removed.
                flyer.setVisibility(View.GONE);
                // Removal is posted so the view is not taken out of its parent inside the callback
                // of its own animation.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(flyer);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flyer.startAnimation(set);
    }
}

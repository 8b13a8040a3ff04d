/*
 * Hosts the main screen with five tabs: a view pager of fragments selected by radio-button tabs.
 * On top of that it adds an optional full-screen start ad with a countdown, a promotional dialog
 * shown at most once per server date, a cart badge refreshed by broadcast, and a double-press back
 * exit. toActivity stores the ad bitmap in a static field before launch. onCreate then either
 * requests the promo at once or leaves that to the ad overlay. The overlay requests it when the
 * countdown ends or the skip text is tapped, or on the next onResume after the ad itself is
 * tapped. The static activity field lets the cart receiver and other screens reach the live
 * instance.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ImageUtils;
import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;
import cn.brisarex.ui.ScrollableViewPager;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppManager;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.UpdateAppUtil;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.cache.CacheDataUtil;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseFragmentActivity;
import com.cynonor.view.ui.fragment.FindFragment;
import com.cynonor.view.ui.fragment.HomeFragment;
import com.cynonor.view.ui.fragment.MeFragment;
import com.cynonor.view.ui.fragment.ShoppingCartFragment;
import com.cynonor.view.ui.fragment.TypeFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

    private static final int MAINACTIVTY_CODE = 5;
    private RelativeLayout rela_ad;
    private TextView textAd;
    /**
     * Seconds left on the ad countdown; it is never reset, so the countdown runs once per
     * instance.
     */
    private int count = 5;
    /**
     * Set in onCreate; read by the static cart receiver and by other screens that switch tabs.
     */
    public static MainActivity activity;
    private ScrollableViewPager mViewPager;
    /**
     * Set by toActivity before launch; a non-null value shows the ad overlay once (loadAdImage
     * clears it) and postpones the red packet until the overlay closes.
     */
    public static Bitmap adBitmap;
    /**
     * Maps a pager position to the fragment the adapter last created for it; used to forward
     * activity results to the current tab.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<>();
    /**
     * Set when the ad image is tapped so that the next onResume, once the opened content is
     * closed, requests the red packet.
     */
    private boolean isFrist = false;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Message 0 ticks the ad countdown; each tick schedules the next one a second later while the
     * overlay shows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    textAd.setText(getCount() + "S 跳过");
                    if (rela_ad.getVisibility() != View.GONE) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * isExit stays true for two seconds after the first back press on home; mHandler's delayed
     * MSG_BACK message turns it off again.
     */
    private int MSG_BACK = 0;
    private boolean isExit = false;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == MSG_BACK) {
                isExit = false;
            }
        }
    };

    private CartBroadcastReceiver cartBroadcastReceiver;
    /**
     * Tab button last checked by tabOnClick; it is unchecked when a different tab is chosen.
     */
    private RadioButton currentRadioButton;

    private int currentIndex;
    /**
     * Last promo parsed by showRedPacket; read later by the dialog's click handler and by
     * getBindCoupon.
     */
    private CmsModule redCmsModule;

    /**
     * Stores the bitmap for MainActivity's next onCreate. On the very first start it marks the
     * first start as done and opens the guide screen instead of MainActivity, leaving adBitmap
     * set.
     */
    public static void toActivity(Activity activity, Bitmap bitmap) {
        adBitmap = bitmap;
        if (AppContext.getAppContext().isFirststart()) {
            AppContext.getAppContext().setFirstStart();
            activity.startActivity(new Intent(activity, GuidActivity.class));
        } else {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ScrollableViewPager) findViewById(R.id.pager);
        // A limit of 4 with five pages keeps every tab's fragment alive once it has been created.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        activity = this;
        // Without an ad overlay the promo is requested now; with one, the overlay's close paths
        // request it instead, so it is never requested twice at startup.
        if (adBitmap == null) {
            showRedPacket();
        }

        cartBroadcastReceiver = new CartBroadcastReceiver();
        // The action string is the receiver's class name, matching what sendReceiver broadcasts;
        // the receiver is unregistered in onDestroy.
        registerReceiver(cartBroadcastReceiver, new IntentFilter(CartBroadcastReceiver.class.getName()));

        // Selects the tab named by the tab_index extra, or home by default.
        initTabFragment();
        check();
        loadAdImage();
    }

    private void loadAdImage() {
        if (adBitmap != null) {
            rela_ad = (RelativeLayout) findViewById(R.id.relative_ad);
            textAd = (TextView) findViewById(R.id.text_ad);
            ImageView imvAd = (ImageView) findViewById(R.id.imv_ad);
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                imvAd.setBackgroundDrawable(ImageUtils.bitmapToDrawable(adBitmap));
            } else {
                imvAd.setBackground(ImageUtils.bitmapToDrawable(adBitmap));
            }
            rela_ad.setVisibility(View.VISIBLE);
            // Hides the status bar while the overlay covers the screen.
            full(true);
            imvAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CmsModule cmsModule = CacheDataUtil.getStartAdCmsModule();
                    if (cmsModule != null) {
                        GoToActivity.toCmsView(MainActivity.this, cmsModule);
                    }
                    rela_ad.setVisibility(View.GONE);
                    full(false);
                    if (HomeFragment.homeFragment != null) {
                        HomeFragment.homeFragment.scrollImageView.setCurrent(0);
                    }
                    // With the overlay now hidden, the countdown stops rescheduling and getCount
                    // will not request the promo, so onResume does it once this activity is back
                    // in front.
                    isFrist = true;
                }
            });
            textAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rela_ad.setVisibility(View.GONE);
                    full(false);
                    if (HomeFragment.homeFragment != null) {
                        HomeFragment.homeFragment.scrollImageView.setCurrent(0);
                    }
                    showRedPacket();

                }
            });
            // First tick after one second; the handler reschedules itself each second while the
            // overlay stays visible.
            handler.sendEmptyMessageDelayed(0, 1000);
            // Cleared so that a later MainActivity created without toActivity shows no ad.
            adBitmap = null;
        }
    }

    /**
     * Counts down one step per tick. With count 5, the fifth tick reaches 0 and hides the overlay.
     * The visibility check stops the red packet from being requested twice when the user has
     * already skipped.
     */
    private int getCount() {
        count--;
        if (count == 0 && rela_ad.getVisibility() != View.GONE) {
            rela_ad.setVisibility(View.GONE);
            full(false);
            if (HomeFragment.homeFragment != null) {
                HomeFragment.homeFragment.scrollImageView.setCurrent(0);
            }
            showRedPacket();

        }
        return count;
    }

    /**
     * When enable is true, adds FLAG_FULLSCREEN through the window's layout params and adds
     * FLAG_LAYOUT_NO_LIMITS, so the ad can cover the status bar area. When false, removes both
     * flags the same way.
     */
    private void full(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 红包
     */
    private void showRedPacket() {
        // A network error or malformed JSON is ignored, so a failed request simply shows no
        // dialog.
        Api.CmsHomePageMaskPop(appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        // A code other than CODE_NORMAL only shows the server's message as a
                        // toast.
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(MainActivity.this, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject redPacketJsonObject = jsonObject.getJSONObject("CmsHomePageMaskPop");
                            redCmsModule = CmsModule.parseJsonObject(redPacketJsonObject);
                            // The dialog needs both a picture path and the server time; if either
                            // is empty, nothing is shown and nothing is cached.
                            if (!StringUtils.isEmpty(redCmsModule.getPicURL()) && !StringUtils.isEmpty(redCmsModule.getNowTime())) {
                                // Keeps the text before the first space of the server time, e.g.
                                // "A B" becomes "A", so the dialog appears at most once per
                                // distinct value of that date part.
                                String nowTime = redCmsModule.getNowTime().substring(0, redCmsModule.getNowTime().indexOf(" "));
                                String oldTime = CacheDataUtil.getCacheRedShowTime();
                                // The dialog is shown and the new value stored only when no value
                                // is cached yet or the cached one differs; an equal value shows
                                // nothing.
                                if (!StringUtils.isEmpty(oldTime)) {
                                    if (!nowTime.equals(oldTime)) {
                                        CacheDataUtil.setCacheRedShowTime(nowTime);
                                        showRedPacketDialog();
                                    }
                                } else {
                                    CacheDataUtil.setCacheRedShowTime(nowTime);
                                    showRedPacketDialog();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    private void showRedPacketDialog() {
        final RedPacketDailog redPacketDailog = new RedPacketDailog(this);
        // The picture path from the module is appended to a fixed image host prefix and loaded
        // with the app's shared image loader.
        redPacketDailog.image_redPacket.setImageUrl("http://img.cdn.example" + redCmsModule.getPicURL(), AppContext.getAppContext().getImageLoader());
        redPacketDailog.show();
        redPacketDailog.image_redPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redPacketDailog.dismiss();
                // Activity type "8" leads to getBindCoupon, which needs a login; any other type
                // opens the module's content through GoToActivity.
                if (redCmsModule.getActivityType().equals("8")) {
                    if (!CacheLoginUtil.isLogin()) {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(activity, LoginActivity.class);
                        // The result comes back in onActivityResult under MAINACTIVTY_CODE, which
                        // retries the bind only if the user is now logged in.
                        activity.startActivityForResult(loginIntent, MAINACTIVTY_CODE);
                    } else {
                        getBindCoupon();
                    }
                } else {
                    GoToActivity.toCmsView(activity, redCmsModule);
                }
            }
        });
        redPacketDailog.image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redPacketDailog.dismiss();
            }
        });
    }



    /**
     * Sends the user's token with the promo's URLaddress. Either header code shows the server's
     * message as a toast, and a network failure shows the generic network error text.
     */
    private void getBindCoupon() {
        Api.getBindCoupon(
                CacheLoginUtil.getToken(),
                redCmsModule.getURLaddress(),
                appContext,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                                if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                                    Toast.makeText(MainActivity.this, header.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MainActivity.this, header.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(appContext, R.string.net_work_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }


    private void check() {
        UpdateAppUtil util = new UpdateAppUtil(appContext, true, this);
        util.checkUpdate();
    }

    public void initTabFragment() {
        // Each tab view carries its pager position as a string tag; this extra picks which tab
        // view to start on.
        int tabId = getIntent().getIntExtra("tab_index", R.id.tab_home);
        View tab = findViewById(tabId);
        tabOnClick(tab);
    }

    public void toTab(int res) {
        View tab = findViewById(res);
        tabOnClick(tab);
        AppManager.getAppManager().toMainActivity();
    }

    private void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    // 绑定事件
    public void tabOnClick(View v) {

        // The tab's tag must parse as an integer page index from 0 to 4; a tag that does not parse
        // throws NumberFormatException.
        int i = Integer.valueOf(v.getTag().toString());
        this.currentIndex = i;
        setCurrentItem(i, false);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.tab_radio_group);
        // Clears every check in the group; the chosen button is checked again below, and the
        // tracked button is swapped only when a different tab is chosen.
        radioGroup.clearCheck();
        RadioButton button = (RadioButton) v;
        if (currentRadioButton == null) {
            currentRadioButton = button;
        } else if (button.getId() != currentRadioButton.getId()) {
            currentRadioButton.setChecked(false);
            currentRadioButton = button;

        }
        button.setChecked(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        CartCacheUtil.cache();
        // Set only by tapping the ad image; it is cleared here so the request happens once.
        if(isFrist){
            isFrist = false;
            showRedPacket();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so it cannot touch the overlay views after destruction.
        handler.removeMessages(0);
        unregisterReceiver(cartBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MAINACTIVTY_CODE) {
            if (CacheLoginUtil.isLogin()) {
                getBindCoupon();
            }
        } else {
            // Other results go to the current tab's fragment as recorded by the adapter, or to the
            // default handling if that tab has no fragment yet.
            Fragment fragment = fragmentMap.get(currentIndex);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on any tab other than home returns to home; on home it starts the double-press
            // exit. In both cases the method returns false.
            if (currentIndex == 0) {
                exit();
            } else {
                tabOnClick(findViewById(R.id.tab_home));
            }
            flag = false;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void exit() {
        // A first press only arms the exit for two seconds; a second press within that window
        // finishes the activity and ends the process with System.exit.
        if (!isExit) {
            isExit = true;
            ToastUtil.showMessage(this, "再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(MSG_BACK, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    public void toSales(View view) {
        SalesPromotionActivity.toSalesPromotionActivity(this);
    }

    public void toScan(View view) {
        ScanActivity.toScanActivity(this);
    }

    public void toSearch(View view) {
        SearchActivtiy.toSearchActivtiy(this);
    }

    /**
     * Updates the cart badge from CartCacheUtil's goods count, refreshes the cart tab when its
     * fragment exists, and copies the count into AppContext.carCount. It reaches the badge view
     * through the static activity field.
     */
    public static class CartBroadcastReceiver extends BroadcastReceiver {
        public static void sendReceiver() {
            Intent intent = new Intent(CartBroadcastReceiver.class.getName());
            AppContext.getAppContext().sendBroadcast(intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CartCacheUtil.getCartCacheObject();
            TextView textView = (TextView) activity.findViewById(R.id.CardCount);
            // A zero count hides the badge; any other count is shown as text.
            if (CartCacheUtil.getGoodsNum() != 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText("" + CartCacheUtil.getGoodsNum());
            } else
                textView.setVisibility(View.GONE);

            if (ShoppingCartFragment.fragment != null) {
                ShoppingCartFragment.fragment.refresh();
            }

            AppContext.getAppContext().carCount = CartCacheUtil.getGoodsNum();
        }
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new fragment for each requested position, with the third page coming from
         * FindFragment.install. It records the fragment in fragmentMap, replacing any earlier
         * entry for that position.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new TypeFragment();
                    break;
                case 2:
                    fragment = FindFragment.install();
                    break;
                case 3:
                    fragment = new ShoppingCartFragment();
                    break;
                case 4:
                    fragment = new MeFragment();
                    break;
            }
            fragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the five cases above and the tab views whose tags index into them.
            return 5;
        }
    }

    /**
     * Dialog in the dialog_style theme; its two image views are public so showRedPacketDialog can
     * load the picture and attach the open and close handlers.
     */
    public class RedPacketDailog extends Dialog {
        public NetworkImageView image_redPacket;
        public ImageView image_close;

        public RedPacketDailog(Context context) {
            super(context, R.style.dialog_style);
            setContentView(R.layout.redpacket);
            image_redPacket = (NetworkImageView) findViewById(R.id.dialog_redpacket);
            image_close = (ImageView) findViewById(R.id.dialog_close);
        }
    }
}

/*
 * Settings screen. It shows the cache size and app version and offers help, about, terms, clearing
 * the cache, toggling push notifications, checking for updates and logging out. Measuring and
 * clearing the cache and logging out run in AsyncTasks, whose onPostExecute updates views on the
 * UI thread. The logout button is visible only when CacheLoginUtil reports a login. The news
 * indicator mirrors the push flag stored by CacheDataUtil, which tapping the news row flips. A
 * separate Umeng update listener and download dialog handle update-check results by status code.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brisarex.common.ToastUtil;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.UpdateAppUtil;
import com.cynonor.view.cache.CacheDataUtil;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.fragment.MeFragment;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the current loading dialog. loginout replaces it, and the update listener dismisses
     * it.
     */
    private LoadingDailog loadingDailog;
    private LinearLayout clear_cache;
    private LinearLayout about;
    private TextView cache_size;
    private TextView version_name;
    private LinearLayout news_llayout;
    private TextView news_txt;
    private TextView help_txt;
    private TextView service_terms;

    public static void toActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "设置";
        setContentView(R.layout.setting);
        initView();
        // setListener only attaches the logout click, so it works whether or not initView made
        // that button visible.
        setListener();
        initHeader();
    }

    public void initHeader() {
        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText("设置");
        titleTxt.setVisibility(View.VISIBLE);

        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void initView(){
        //是否登录，显示退出按钮
        if (CacheLoginUtil.isLogin()) {
            findViewById(R.id.loginout_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loginout_btn).setVisibility(View.GONE);
        }

        findViewById(R.id.help_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, HelperActiviy.class));
            }
        });

        clear_cache=(LinearLayout)findViewById(R.id.clear_cache);
        about=(LinearLayout)findViewById(R.id.about);
        cache_size=(TextView)findViewById(R.id.cache_size);
        version_name=(TextView)findViewById(R.id.version_name);
        // Starts the background measurement; the size text appears later, when the task finishes.
        setCacheSize();
        clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        // The version name from the app context is shown with a "V" prefix.
        version_name.setText("V" + appContext.getAppVersionName() );
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActiviy.class));
            }
        });
        news_llayout = (LinearLayout)findViewById(R.id.news_llayout);
        news_llayout.setOnClickListener(this);

        news_txt = (TextView)findViewById(R.id.news_txt);

        // The indicator starts from the stored push flag; the news row click keeps the two in
        // step.
        if(CacheDataUtil.getIsPush(AppContext.getAppContext())){
            news_txt.setVisibility(View.VISIBLE);
        }else{
            news_txt.setVisibility(View.GONE);
        }

        service_terms =(TextView)findViewById(R.id.service_terms);
        service_terms.setOnClickListener(this);

        findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update checking is delegated to UpdateAppUtil with this activity as context; the
                // meaning of the false flag lies in that class.
                new UpdateAppUtil(appContext,false,SettingActivity.this).checkUpdate();
            }
        });
    }
    private void download(final UpdateResponse updateResponse) {
            // The negative button carries the confirm label and starts the download through
            // UmengUpdateAgent. The positive button carries the cancel label and only closes the
            // dialog.
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("有新的版本,是否更新?")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            UmengUpdateAgent.startDownload(SettingActivity.this, updateResponse);
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
    }
    final UmengUpdateListener listener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus,
                                     UpdateResponse updateResponse) {
            // Dismisses loadingDailog before acting on the status, so the dialog must exist when
            // this callback runs.
            loadingDailog.dismiss();
            // Status 0 offers the download dialog, 1 reports the app is up to date, and 3 shows a
            // timeout toast. Any other status is ignored.
            switch (updateStatus) {
                case 0: // has update
                    download(updateResponse);
                    break;
                case 1: // has no update
                    new AlertDialog.Builder(SettingActivity.this)
                            .setTitle("温馨提示")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setMessage("亲,已经是最新版本")
                            .show();
                    break;
                case 3: // time out
                    ToastUtil.showMessage(appContext, "网络连接超时");
                    break;
                default:
                    break;
                }
        }
    };

    public void clearCache(){
        // Clearing starts only from the negative button, which carries the confirm label. The
        // positive button, labelled cancel, just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否清除缓存?")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Object,Object,Long>(){

                            @Override
                            protected void onPostExecute(Long aLong) {
                                // Blanks the size text instead of showing the size returned after
                                // clearing.
                                cache_size.setText("");
                            }

                            @Override
                            protected Long doInBackground(Object... params) {
                                // Clearing and re-measuring both run on the background thread. The
                                // new size is passed to onPostExecute, which ignores it.
                                appContext.clearCache();
                                return appContext.getCachSize();
                            }
                        }.execute();
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }


    public void setCacheSize(){
        new AsyncTask<Object,Object,Long>(){

            @Override
            protected void onPostExecute(Long aLong) {
                // Prints the value from getCachSize as is, followed by "M". For example, 12 shows
                // as "12M".
                cache_size.setText( aLong + "M");
            }

            @Override
            protected Long doInBackground(Object... params) {
                return appContext.getCachSize();
            }
        }.execute();
    }


    public void setListener() {

        findViewById(R.id.loginout_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginout_btn:
                loginout();
                break;
            case R.id.news_llayout:
                // Flips the stored push flag and starts or stops push to match, with the indicator
                // following. For example, if push is on, tapping hides news_txt, stores false and
                // calls stopPush.
                if(CacheDataUtil.getIsPush(AppContext.getAppContext())){
                    news_txt.setVisibility(View.GONE);
                    CacheDataUtil.setIsPush(appContext, false);
                    AppContext.getAppContext().stopPush();
                }else{
                    news_txt.setVisibility(View.VISIBLE);
                    CacheDataUtil.setIsPush(appContext, true);
                    AppContext.getAppContext().startPush();
                }
                break;
            case R.id.service_terms:
                startActivity(new Intent(this, ProtocolActiviy.class));
                break;
            default:
                break;
        }
    }

    public void loginout() {
        // Closes any loading dialog still showing before creating a new one, so only one is on
        // screen.
        if ((loadingDailog != null) && (loadingDailog.isShowing())) {
            loadingDailog.dismiss();
        }

        loadingDailog = LoadingDailog.createLoadingDialog(this, "注销中");
        loadingDailog.show();
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPostExecute(Object o) {
                if ((loadingDailog != null) && (loadingDailog.isShowing())) {
                    loadingDailog.dismiss();
                }
                // Finishes the screen, then broadcasts through MeFragment's receiver helper so the
                // logged-out state can be picked up there.
                finish();
                MeFragment.LoginBroadcastReceiver.sendReceiver(SettingActivity.this);
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Clears the stored login on the background thread; onPostExecute runs only after
                // this returns.
                CacheLoginUtil.loginOut();
                return null;
            }
        }.execute();
    }
}

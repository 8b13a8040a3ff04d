/*
 * Runs the screen for the wine-waking countdown, with the timer itself held by WineWakeService.
 * onCreate reads a minute count from the launching intent, then starts and binds the service. Once
 * bound, the screen takes its state from the binder: completed, running, paused, or idle, and an
 * idle stopped timer with a nonzero time starts at once. After that, each "TIMER.BROADCASTTIMER"
 * broadcast makes BroadCastTimer read the remaining seconds and tick count from the binder. It
 * then redraws two progress rings and the text, and swaps between the red idle theme and a cycling
 * colour theme.
 */
package com.cynonor.view.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonor.view.AppManager;
import com.cynonor.view.R;
import com.cynonor.view.services.WineWakeService;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.time.CanvasView;
import com.cynonor.view.ui.time.OuterCanvasView;

public class WineWakeActivity extends BaseActivity {
    private final String TAG = WineWakeActivity.class.getSimpleName();
    /**
     * Sent to the service on connect, but only when the service is not in custom wake mode.
     */
    private boolean type = false;
    private WineWakeService.WineWakeBinde wineWakeBinde;
    //服务链接
    private ServiceConnection serviceConnection;
    /**
     * Remaining time in seconds; oldSobtime holds whole minutes, so the two are kept in step as
     * oldSobtime * 60.
     */
    private int sobtime;
    private int oldSobtime;
    /**
     * Ring circumferences reported by each view's draw callback; they stay 0 until that view has
     * drawn, so any progress set before then is 0.
     */
    private double innercirlength, outercirlength;
    private OuterCanvasView outerCanvasView;
    private TextView start_txt;
    private TextView cancle_txt;
    private TextView time_txt;
    private TextView fen_txt;
    private TextView have_wake_time_txt;
    private TextView complete_txt;
    private LinearLayout wine_wake_bg;
    private CanvasView canvasView;
    private IntentFilter filter;
    private BroadCastTimer broadCastTimer;
    private Intent intent;
    private RelativeLayout header_layout;
    private View wine_line;
    /**
     * Counts setRunnigBg calls so the colour index advances only every frequency * 3 calls; wraps
     * to 0 before Integer.MAX_VALUE.
     */
    private int timeindex = 0;//时间控制
    /**
     * Tick count in the binder's units (seconds × getFrequency()); 0 means no progress, and the
     * draw callbacks then skip or hide the rings.
     */
    private int millisecond;
    //字体颜色组
    private int colors[] = {R.color.clock_timer_color_1,
            R.color.clock_timer_color_2,
            R.color.clock_timer_color_3,
            R.color.clock_timer_color_4,
            R.color.clock_timer_color_5,
            R.color.clock_timer_color_6,
            R.color.clock_timer_color_7,
            R.color.clock_timer_color_8,
            R.color.clock_timer_color_9,
            R.color.clock_timer_color_10,
    };
    private int colorlength = 0, colorindex = 0;//改变颜色的索引

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "醒酒";//标题
        setContentView(R.layout.wine_wake);
        // Starting the service as well as binding keeps it alive after unbindService; onDestroy
        // stops it only when the timer is not running.
        startService(new Intent(this, WineWakeService.class));
        outerCanvasView = (OuterCanvasView) findViewById(R.id.outerview);
        canvasView = (CanvasView) findViewById(R.id.canvasView);
        wine_wake_bg = (LinearLayout) findViewById(R.id.wine_wake_bg);
        header_layout = (RelativeLayout) findViewById(R.id.header_layout);
        wine_line = findViewById(R.id.wine_line);
        time_txt = (TextView) findViewById(R.id.time_txt);
        start_txt = (TextView) findViewById(R.id.start_txt);
        cancle_txt = (TextView) findViewById(R.id.cancle_txt);
        have_wake_time_txt = (TextView) findViewById(R.id.have_wake_time_txt);
        fen_txt = (TextView) findViewById(R.id.fen_txt);
        complete_txt = (TextView) findViewById(R.id.complete_txt);
        //关闭声音
        findViewById(R.id.shengying).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the service connects are ignored, and the mute and unmute icons
                // stay as they were.
                if (wineWakeBinde != null) {
                    wineWakeBinde.setHassound(false);
                    findViewById(R.id.jingyin).setVisibility(View.VISIBLE);
                    findViewById(R.id.shengying).setVisibility(View.GONE);
                }
            }
        });
        //声音
        findViewById(R.id.jingyin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wineWakeBinde != null) {
                    wineWakeBinde.setHassound(true);
                    findViewById(R.id.jingyin).setVisibility(View.GONE);
                    findViewById(R.id.shengying).setVisibility(View.VISIBLE);
                }
            }
        });

        colorlength = colors.length;
        intent = getIntent();
        type = intent.getBooleanExtra("TYPE", false);
        oldSobtime = intent.getIntExtra("sobtime", 0);
        // The extra is in minutes; e.g. 20 becomes 1200 seconds.
        sobtime = oldSobtime * 60;
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/trade_gothic.ttf");
        time_txt.setTypeface(typeface);

        // When a ring finishes drawing with a known circumference, progress is reapplied so a
        // value set earlier is not lost.
        canvasView.setOnDrawListener(new CanvasView.DrawListener() {
            @Override
            public void drawed(double cirlength) {
                innercirlength = cirlength;
                if (millisecond != 0)
                    setInnerView(millisecond);
            }
        });
        outerCanvasView.setOnDrawListener(new OuterCanvasView.DrawListener() {
            @Override
            public void drawed(double cirlength) {
                outercirlength = cirlength;
                if (millisecond != 0) {
                    setOutView(millisecond);
                } else {
                    outerCanvasView.setVisibility(View.GONE);
                }
            }
        });
        canvasView.setOnChangedTimeListener(new CanvasView.ChangeTimeListener() {
            @Override
            public void changed(double progress, double cirlength) {
                // Maps the dragged arc to minutes within one hour; e.g. progress 150 on a 300
                // circumference gives 30 minutes, so sobtime becomes 1800.
                oldSobtime = ((int) (progress / cirlength * 60));
                time_txt.setText(oldSobtime + "");
                fen_txt.setVisibility(View.VISIBLE);
                sobtime = oldSobtime * 60;
                // Keeps millisecond in the same units as getMillisecond(), so the rings and the
                // start button use the new dial value.
                millisecond = sobtime * wineWakeBinde.getFrequency();
            }
        });
        // Shows the intent's minutes before the service has connected.
        time_txt.setText(sobtime / 60 + "");
        fen_txt.setVisibility(View.VISIBLE);
        complete_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once the countdown has finished; it resets to zero, unlocks the dial
                // and stops the service timer.
                if (wineWakeBinde != null && wineWakeBinde.isCompleted()) {
                    complete_txt.setVisibility(View.GONE);
                    time_txt.setVisibility(View.VISIBLE);
                    canvasView.setEnableChange(true);
                    sobtime = 0;
                    oldSobtime = 0;
                    wineWakeBinde.setMin(sobtime);
                    millisecond = wineWakeBinde.getMillisecond();
                    setInnerView(wineWakeBinde.getMillisecond());
                    time_txt.setText(oldSobtime + "");
                    fen_txt.setVisibility(View.VISIBLE);
                    start_txt.setText("重新开始");
                    start_txt.setVisibility(View.VISIBLE);
                    wineWakeBinde.stop();
                }
            }
        });

        findViewById(R.id.back_imv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Syncs the UI to whatever state the service already holds, so reopening the screen during
        // a countdown resumes its display instead of restarting.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                wineWakeBinde = (WineWakeService.WineWakeBinde) iBinder;
                // The dial stays locked unless the idle branch below finds custom mode.
                canvasView.setEnableChange(false);
                if (!wineWakeBinde.isCustomerWakeWine()) {//如果不是自定义醒酒
                    wineWakeBinde.setType(type);
                }
                complete_txt.setVisibility(View.GONE);
                time_txt.setVisibility(View.VISIBLE);
                //醒酒状态
                //醒酒完成
                if (wineWakeBinde.isCompleted()) {
                    time_txt.setText("0");
                    time_txt.setVisibility(View.GONE);
                    complete_txt.setVisibility(View.VISIBLE);
                    cancle_txt.setVisibility(View.GONE);
                    start_txt.setVisibility(View.GONE);
                    oldSobtime = wineWakeBinde.getOldMin() / 60;
                    sobtime = wineWakeBinde.getMin();
                    fen_txt.setVisibility(View.GONE);
                    millisecond = wineWakeBinde.getMillisecond();

                    setCancelBg();
                }
                //开始状态
                else if (wineWakeBinde.isRunning()) {
                    sobtime = wineWakeBinde.getMin();
                    start_txt.setText("暂停");
                    cancle_txt.setVisibility(View.VISIBLE);
                } else if (wineWakeBinde.isPause()) {
                    start_txt.setText("开始");
                    cancle_txt.setVisibility(View.VISIBLE);
                } else {
                    wineWakeBinde.setMin(sobtime);
                    if (wineWakeBinde.isCustomerWakeWine())
                        canvasView.setEnableChange(true);
                    if (wineWakeBinde.isStop()) {
                        if (sobtime != 0) {
                            cancle_txt.setVisibility(View.VISIBLE);
                            wineWakeBinde.start(sobtime);
                            start_txt.setText("暂停");
                            // Static flag read by finishActivity to choose which screen to reopen.
                            WineWakeService.WINEWAKE_STATUS = true;
                        }
                    }
                    setCancelBg();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        bindService(new Intent(this, WineWakeService.class), serviceConnection, BIND_AUTO_CREATE);
        start_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero time does nothing, so the user must first set a value on the dial.
                if (sobtime != 0)
                    if (wineWakeBinde != null) {
                        canvasView.setEnableChange(false);
                        cancle_txt.setVisibility(View.VISIBLE);
                        if (wineWakeBinde.isRunning()) {
                            wineWakeBinde.pause();
                            start_txt.setText("开始");
                        } else if (wineWakeBinde.isPause() || wineWakeBinde.isStop() || wineWakeBinde.isStop() || wineWakeBinde.isCancle()) {
                            wineWakeBinde.start(sobtime);
                            start_txt.setText("暂停");
                            WineWakeService.WINEWAKE_STATUS = true;
                        }
                    }
            }
        });
        cancle_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wineWakeBinde.cancel();
                // Resets fields, service minutes and the dial to zero after the service cancels.
                setCancelUi();


            }
        });

        // Each broadcast on this action drives one UI refresh from the binder; it is unregistered
        // in onDestroy.
        filter = new IntentFilter("TIMER.BROADCASTTIMER");
        broadCastTimer = new BroadCastTimer();
        registerReceiver(broadCastTimer, filter);

        // Starts in the red idle theme until the first running broadcast.
        setCancelBg();
    }

    /**
     * Updates both rings from one tick count: the inner ring shows the hour and the outer ring
     * shows the current minute.
     */
    public void setCanvasProgress(int millisecond) {
        setInnerView(millisecond);
        setOutView(millisecond);
    }

    public void setInnerView(float millisecond) {
        // Tick count / frequency gives seconds, and a full ring is 3600 seconds; e.g. 18000 ticks
        // at frequency 10 is 1800 s, half the circumference.
        canvasView.setProgress(millisecond / wineWakeBinde.getFrequency() / 60.0 / 60.0 * innercirlength);
    }

    public void setOutView(float millisecond) {
        outerCanvasView.setVisibility(View.VISIBLE);
        double m;
        m = (millisecond / wineWakeBinde.getFrequency());
        // The seconds within the current minute fill the outer ring, and an exact multiple of 60
        // (including 0) shows it full; e.g. 125 s gives 5/60, 120 s a full ring.
        outerCanvasView.setProgress((m % 60 != 0 ? m % 60 : 60) / 60.0 * outercirlength);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is visible again, so the binder is told to remove its notification.
        if (wineWakeBinde != null) {
            wineWakeBinde.cancelNotification();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running timer is handed to toBackground when the screen leaves the foreground.
        if (wineWakeBinde != null && wineWakeBinde.isRunning()) {
            wineWakeBinde.toBackground();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(broadCastTimer);
        // An unbound or running timer is left alive, so a countdown continues after the screen
        // closes.
        if (wineWakeBinde != null && !wineWakeBinde.isRunning()) {
            stopService(new Intent(this, WineWakeService.class));
            WineWakeService.WINEWAKE_STATUS = false;
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back rebuilds the screen stack through finishActivity before the default key handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the screen on each timer broadcast; broadcasts before the service connects are
     * dropped.
     */
    public class BroadCastTimer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wineWakeBinde == null) {
                return;
            }
            sobtime = wineWakeBinde.getMin();
            millisecond = wineWakeBinde.getMillisecond();
            setCanvasProgress(millisecond);
            time_txt.setVisibility(View.VISIBLE);
            complete_txt.setVisibility(View.GONE);
            // Completed takes priority over the other states; the remaining time is replaced with
            // the original total for later use.
            if (wineWakeBinde.isCompleted()) {
                time_txt.setVisibility(View.GONE);
                complete_txt.setVisibility(View.VISIBLE);
                time_txt.setText("0");
                fen_txt.setVisibility(View.GONE);
                cancle_txt.setVisibility(View.GONE);
                start_txt.setVisibility(View.GONE);
                sobtime = wineWakeBinde.getOldMin();
                outerCanvasView.setVisibility(View.GONE);
                setCancelBg();
            } else if (wineWakeBinde.isCancle() || wineWakeBinde.isStop()) {
                setCancelUi();
            } else {
                int m = 0, s;
                // sobtime is split into minutes (s) and leftover seconds (m) as two-digit "MM:SS";
                // e.g. 125 gives "02:05".
                if (sobtime % 60 != 0) {
                    m = sobtime % 60;
                }
                s = sobtime / 60;
                time_txt.setText((s >= 10 ? s + "" : "0" + s) + ":" + (m >= 10 ? m + "" : "0" + m));
                // Elapsed whole minutes = total minutes - minutes left, minus one unless 0; e.g.
                // total 1800 s and s = 27 give 3, shown as 2.
                int waketime = (wineWakeBinde.getOldMin() / 60) - s;
                if (waketime != 0)
                    waketime = waketime - 1;
                have_wake_time_txt.setText(String.format("已醒酒%d分钟", waketime));
                have_wake_time_txt.setVisibility(View.VISIBLE);
                fen_txt.setVisibility(View.GONE);
                setRunnigBg();
            }
        }
    }

    /**
     * Every activity tracked by AppManager is closed, then a single screen is opened: MainActivity
     * while a countdown is flagged active, else WineWakeSelectActivity.
     */
    private final void finishActivity() {
        //关闭所有界面后重新打开对应界面
        AppManager.getAppManager().finishAllActivity();
        Intent intentMain;
        if (WineWakeService.WINEWAKE_STATUS) {
            intentMain = new Intent(this, MainActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentMain);
        } else {
            intentMain = new Intent(this, WineWakeSelectActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentMain);
        }
    }

    /**
     * Cancelled state: zero time, "restart" label, dial unlocked, inner ring cleared. The outer
     * ring is left visible until its next draw callback hides it at zero.
     */
    public void setCancelUi() {
        cancle_txt.setVisibility(View.GONE);
        outerCanvasView.setVisibility(View.VISIBLE);
        millisecond = 0;
        start_txt.setText("重新开始");
        oldSobtime = 0;
        sobtime = 0;
        wineWakeBinde.setMin(sobtime);
        time_txt.setText("0");
        fen_txt.setVisibility(View.VISIBLE);
        canvasView.setEnableChange(true);
        setInnerView(0);
        setCancelBg();
    }

    /**
     * Idle theme: every text, ring, header and divider is set to the fixed red colours, and the
     * elapsed-minutes text is hidden.
     */
    public void setCancelBg() {
        have_wake_time_txt.setVisibility(View.GONE);
        wine_wake_bg.setVisibility(View.VISIBLE);
        time_txt.setTextColor(getResources().getColor(R.color.win_red));
        fen_txt.setTextColor(getResources().getColor(R.color.win_red));
        cancle_txt.setTextColor(getResources().getColor(R.color.win_red));
        start_txt.setTextColor(getResources().getColor(R.color.win_red));
        have_wake_time_txt.setTextColor(getResources().getColor(R.color.win_red));
        complete_txt.setTextColor(getResources().getColor(R.color.win_red));
        outerCanvasView.changeColor(R.color.win_red);
        canvasView.changColor(R.color.win_red);
        header_layout.setBackgroundColor(getResources().getColor(R.color.win_red));
        wine_line.setBackgroundColor(getResources().getColor(R.color.win_red_light));
    }

    public void setRunnigBg() {
        wine_wake_bg.setVisibility(View.GONE);
        // Once the last colour is reached, the next call wraps to the first without counting
        // timeindex. The first call also advances at once, since 0 % n == 0.
        if (colorindex == colorlength - 1) {
            colorindex = 0;
        } else {//每隔三秒变一次颜色
            // With frequency 10, the index moves on every 30th call; the service comment implies
            // calls arrive once per tick, so that is every three seconds.
            if (timeindex % (wineWakeBinde.getFrequency() * 3) == 0) {
                colorindex++;
            }
            timeindex++;
            // Keeps the counter from overflowing into negative values during long runs.
            if (timeindex == Integer.MAX_VALUE) {
                timeindex = 0;
            }
        }
        int c = colors[colorindex];
        time_txt.setTextColor(getResources().getColor(c));
        cancle_txt.setTextColor(getResources().getColor(c));
        fen_txt.setTextColor(getResources().getColor(c));
        start_txt.setTextColor(getResources().getColor(c));
        have_wake_time_txt.setTextColor(getResources().getColor(c));

        outerCanvasView.changeColor(c);
        canvasView.changColor(c);
        header_layout.setBackgroundColor(getResources().getColor(c));
        wine_line.setBackgroundColor(getResources().getColor(c));
    }
}

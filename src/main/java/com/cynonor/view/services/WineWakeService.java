package com.cynonor.view.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cynonor.view.ui.WineAlertDailogActivity;
import com.cynonor.view.ui.WineWakeActivity;

/**
 * 醒酒计时: counts the decanting time down in FREQUENCY ticks a second, broadcasts
 * "TIMER.BROADCASTTIMER" on every tick, keeps a notification while WineWakeActivity is in the
 * background, and when the time is up plays a sound (unless muted) and opens
 * WineAlertDailogActivity. WineWakeActivity starts and binds it and drives it through
 * WineWakeBinde.
 */
public class WineWakeService extends Service {

    /** True while a countdown is under way (running or paused); WineWakeActivity reads it on leaving. */
    public static boolean WINEWAKE_STATUS = false;
    public static final String ACTION_TIMER = "TIMER.BROADCASTTIMER";
    private static final int FREQUENCY = 10;
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "wine_wake";

    private static final int STOP = 0, RUNNING = 1, PAUSE = 2, CANCEL = 3, COMPLETED = 4;
    private int state = STOP;
    /** Ticks left: seconds left times FREQUENCY. */
    private int millisecond;
    /** The total of the countdown, in seconds. */
    private int oldMin;
    private boolean hasSound = true;
    /** True for a time the user set on the dial, false for one looked up for the wine. */
    private boolean customerWakeWine;
    private boolean background;
    private final Handler handler = new Handler();
    private final WineWakeBinde binder = new WineWakeBinde();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            millisecond--;
            if (millisecond <= 0) {
                millisecond = 0;
                complete();
            } else {
                handler.postDelayed(this, 1000 / FREQUENCY);
                if (background && millisecond % FREQUENCY == 0) {
                    showNotification("醒酒中，还剩" + getMin() / 60 + "分" + getMin() % 60 + "秒");
                }
            }
            sendBroadcast(new Intent(ACTION_TIMER).setPackage(getPackageName()));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        cancelNotification();
        super.onDestroy();
    }

    /** Seconds left, rounded up, so the first second of 15 minutes still shows 15:00. */
    private int getMin() {
        return (millisecond + FREQUENCY - 1) / FREQUENCY;
    }

    private void complete() {
        state = COMPLETED;
        WINEWAKE_STATUS = false;
        if (hasSound) {
            Ringtone ringtone = RingtoneManager.getRingtone(this,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (background) {
            showNotification("醒酒完成");
        }
        Intent alert = new Intent(this, WineAlertDailogActivity.class);
        alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alert);
    }

    private void stopTicking(int newState) {
        handler.removeCallbacks(tick);
        state = newState;
    }

    private void showNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "醒酒",
                    NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, WineWakeActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle("醒酒")
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        background = false;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    public class WineWakeBinde extends Binder {

        public void setHassound(boolean hassound) {
            hasSound = hassound;
        }

        /** Ticks a second. */
        public int getFrequency() {
            return FREQUENCY;
        }

        /** Ticks left. */
        public int getMillisecond() {
            return millisecond;
        }

        /** Seconds left. */
        public int getMin() {
            return WineWakeService.this.getMin();
        }

        /** Sets the seconds left. */
        public void setMin(int min) {
            millisecond = min * FREQUENCY;
        }

        /** The total of the countdown, in seconds. */
        public int getOldMin() {
            return oldMin;
        }

        public void setType(boolean type) {
            customerWakeWine = type;
        }

        public boolean isCustomerWakeWine() {
            return customerWakeWine;
        }

        /**
         * Counts down the given seconds; after a pause it goes on from where it stopped.
         */
        public void start(int min) {
            if (state == RUNNING) {
                return;
            }
            if (state != PAUSE || millisecond <= 0) {
                oldMin = min;
                millisecond = min * FREQUENCY;
            }
            state = RUNNING;
            WINEWAKE_STATUS = true;
            handler.postDelayed(tick, 1000 / FREQUENCY);
        }

        public void pause() {
            if (state == RUNNING) {
                stopTicking(PAUSE);
            }
        }

        public void stop() {
            stopTicking(STOP);
            WINEWAKE_STATUS = false;
            cancelNotification();
        }

        public void cancel() {
            stopTicking(CANCEL);
            millisecond = 0;
            WINEWAKE_STATUS = false;
            cancelNotification();
        }

        public boolean isRunning() {
            return state == RUNNING;
        }

        public boolean isPause() {
            return state == PAUSE;
        }

        public boolean isStop() {
            return state == STOP;
        }

        public boolean isCancle() {
            return state == CANCEL;
        }

        public boolean isCompleted() {
            return state == COMPLETED;
        }

        public void cancelNotification() {
            WineWakeService.this.cancelNotification();
        }

        /** WineWakeActivity left the screen: show the time left in a notification. */
        public void toBackground() {
            background = true;
            showNotification("醒酒中，还剩" + getMin() / 60 + "分" + getMin() % 60 + "秒");
        }
    }
}

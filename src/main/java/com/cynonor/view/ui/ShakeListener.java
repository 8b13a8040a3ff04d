package com.cynonor.view.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * Listens to the accelerometer between start() and stop() and calls the OnShakeListener when the
 * phone is shaken: a change of acceleration fast enough, at most once per second. The phone vibrates
 * on a shake; ShakeActivity cancels the vibration when the server's answer arrives.
 */
public class ShakeListener implements SensorEventListener {

    /** Speed of the change of acceleration, in (m/s^2) per 100 ms, that counts as a shake. */
    private static final int SPEED_THRESHOLD = 30;
    private static final int SAMPLE_INTERVAL_MS = 70;
    private static final int SHAKE_INTERVAL_MS = 1000;
    private static final long VIBRATE_MS = 500;

    private final Context context;
    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastSampleTime;
    private long lastShakeTime;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        this.context = context;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                lastSampleTime = 0;
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = event.timestamp / 1000000; // the time of the sample, in ms
        long interval = now - lastSampleTime;
        if (lastSampleTime != 0 && interval < SAMPLE_INTERVAL_MS) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        boolean first = lastSampleTime == 0;
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        lastSampleTime = now;
        if (first) {
            return;
        }
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 100;
        if (speed >= SPEED_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_MS);
            }
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

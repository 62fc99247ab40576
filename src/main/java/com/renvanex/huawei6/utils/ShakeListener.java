/*
 * Detects a flip gesture from the accelerometer and reports it to a registered OnShakeListener. A
 * z reading at or below -9.8 arms the detector and records the time. A later reading at or above
 * 9.8 disarms it and calls the listener if no more than 3000 ms have passed. newInstance keeps one
 * shared instance and the context from its first call. start registers with the sensor service and
 * stop unregisters. setOnShakeListener is needed before a flip completes because onShake is called
 * directly on the stored listener.
 */
package com.renvanex.huawei6.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.hms.game.h;

public class ShakeListener implements SensorEventListener {
    public static ShakeListener instance;
    private static Context context;
    /**
     * The flip window in milliseconds; a gap of exactly 3000 still counts because the check is
     * strictly greater-than.
     */
    private static final int UPTATE_INTERVAL_TIME = 3000;
    private static final int SPEED_SHRESHOLD = 6;

    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    private SensorManager sensorManager;
    private Sensor sensor;
    private OnShakeListener onShakeListener;

    private long firstDropTime = 0;
    /**
     * -1 means idle; 0 means a face-down reading was seen and the detector is waiting for face-up.
     */
    private int shakeState = -1;

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static ShakeListener newInstance(Context context) {
        if (instance == null) {
            instance = new ShakeListener();
            instance.context = context;
        }
        return instance;
    }


    /**
     * The manager and the sensor are looked up once and cached. On a device with no accelerometer
     * nothing is registered, so no flip is ever reported.
     */
    public void start() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null && sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    /**
     * values[2] is the z-axis acceleration in m/s². It is about +9.8 when the device lies flat
     * face up and about -9.8 when it lies face down.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Face-down then face-up within 3 seconds counts as a shake
        if (event.values[2] <= -9.8f && shakeState < 0) {
            // Only the first face-down reading while idle sets the time, so staying face down does
            // not restart the window.
            shakeState = 0;
            firstDropTime = System.currentTimeMillis();
        } else if (event.values[2] >= 9.8f && shakeState == 0) {
            // The state is reset before the time check, so a flip that is too slow needs a new
            // face-down reading to re-arm. Example: face down at t=1000 and face up at t=3500
            // gives 2500 ms, which fires; face up at t=4500 gives 3500 ms, which is over 3000 and
            // returns.
            shakeState = -1;
            if ((System.currentTimeMillis() - firstDropTime) > UPTATE_INTERVAL_TIME) {
                h.c("BuoyAutoHideManager", "Reverse time more than 3s.");
                return;
            }
            h.c("BuoyAutoHideManager", "mSensorCallback onSensorChanged");
            onShakeListener.onShake();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        void onShake();
    }
}

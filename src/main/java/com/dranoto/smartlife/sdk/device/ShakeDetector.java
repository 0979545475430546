/*
 * Turns accelerometer readings into shake callbacks. start registers for the default accelerometer
 * at UI rate, and stop removes this listener. Each reading is scaled to g and its vector length
 * checked against the threshold. The only state kept between readings is the time of the last
 * reported shake, taken from LocationStatus's clock.
 */
package com.dranoto.smartlife.sdk.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while started and tells the listener of a shake: an acceleration
 * above 2.7 g, at most once a second.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_G = 2.7f;
    private static final long SHAKE_GAP_MS = 1000;

    public interface ShakeListener {
        void onShake();
    }

    public ShakeListener listener;
    private final SensorManager sensorManager;
    private long lastShake;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer registers nothing, so start succeeds quietly and no
        // shake is ever reported.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The reading includes gravity, so a phone at rest gives about 1 g. For example (20, 20,
        // 9.81) scales to about (2.04, 2.04, 1.0), a length of about 3.05, which counts as a
        // shake.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = LocationStatus.currentTimeMillis();
        // The gap must exceed 1000 ms strictly. lastShake starts at 0, so the first strong reading
        // always passes.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_G && now - lastShake > SHAKE_GAP_MS) {
            lastShake = now;
            // The time is recorded even with no listener, so a listener set later still waits out
            // the gap.
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

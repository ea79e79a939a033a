/*
 * Tracks which way up the device is held. start registers a listener that sets a static direction
 * from whichever of the x or y acceleration is larger in size, getDirection reads it, and stop
 * unregisters the listener. All instances share the one direction, and it keeps its last value
 * after stop.
 */
package com.galmeto.engine.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer while started, so that the engine knows which way up the device is
 * held: 0 upright, 1 turned left, 2 upside down, 3 turned right.
 */
public class Accelerometer {

    private final SensorManager sensorManager;
    private boolean started = false;
    /**
     * Static and volatile: every instance writes the same value, and a read on another thread sees
     * the latest write.
     */
    private static volatile int direction = 0;

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            // Example: x 9.5 and y 1.0 gives 1, and y -9.8 gives 2. When x and y are equal in
            // size, y decides.
            if (Math.abs(x) > Math.abs(y)) {
                direction = x > 0 ? 1 : 3;
            } else {
                direction = y > 0 ? 0 : 2;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        // started stays false when there is no accelerometer or registration fails, so a second
        // start does not register twice and stop does nothing.
        if (started || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            started = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        sensorManager.unregisterListener(listener);
        started = false;
    }

    public static int getDirection() {
        return direction;
    }
}

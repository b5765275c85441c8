/*
 * Switches the torch from light readings between start, which keeps the camera manager and
 * registers only in AUTO mode, and stop, which drops both when a sensor was registered; readings
 * between 45 and 450 lux change nothing.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.google.zxing.client.android.camera.CameraManager;

/**
 * Stand-in for the zxing Barcode Scanner's ambient light manager (not published as a library):
 * when "preferences_front_light_mode" is "AUTO" in the default preferences, the light sensor
 * switches the torch on in the dark and off in bright light. Without a light sensor it does
 * nothing.
 */
final class AmbientLightManager implements SensorEventListener {
    static final String KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private CameraManager cameraManager;
    private Sensor lightSensor;

    AmbientLightManager(Context context) {
        this.context = context;
    }

    void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_FRONT_LIGHT_MODE, "OFF");
        if ("AUTO".equals(mode)) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    void stop() {
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            cameraManager = null;
            lightSensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float lux = sensorEvent.values[0];
        if (cameraManager != null) {
            if (lux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (lux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

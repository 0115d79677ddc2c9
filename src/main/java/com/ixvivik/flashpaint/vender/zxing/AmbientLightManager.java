/*
 * Looks up the default light sensor in start() and registers itself with the SensorManager. Each
 * reading then arrives in onSensorChanged, which compares the first value with the two thresholds
 * and calls the one listener. No last state is kept, so every reading at or below tooDarkLux
 * repeats the dark call, and every reading at or above brightEnoughLux repeats the bright call.
 * stop() unregisters and forgets the sensor, so start() may run again.
 */
package com.ixvivik.flashpaint.vender.zxing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the light sensor and tells its listener when the light falls to tooDarkLux or rises to
 * brightEnoughLux. Between the two levels nothing changes.
 */
public final class AmbientLightManager implements SensorEventListener {

  public interface OnLightSensorEventListener {
    void onSensorChanged(boolean dark, float lux);
  }

  private final Context context;
  private float tooDarkLux = 45.0f;
  private float brightEnoughLux = 100.0f;
  private Sensor lightSensor;
  private OnLightSensorEventListener listener;

  public AmbientLightManager(Context context) {
    this.context = context;
  }

  public void setTooDarkLux(float tooDarkLux) {
    this.tooDarkLux = tooDarkLux;
  }

  public void setBrightEnoughLux(float brightEnoughLux) {
    this.brightEnoughLux = brightEnoughLux;
  }

  public void setOnLightSensorEventListener(OnLightSensorEventListener listener) {
    this.listener = listener;
  }

  public void start() {
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    // A device without a light sensor returns null here; then nothing is registered and the
    // listener never hears anything.
    if (lightSensor != null) {
      sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
  }

  public void stop() {
    if (lightSensor != null) {
      SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      sensorManager.unregisterListener(this);
      lightSensor = null;
    }
  }

  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
    float lux = sensorEvent.values[0];
    if (listener == null) {
      return;
    }
    // Both tests are inclusive: with the defaults, 45 lux is dark, 100 is bright, and 70 calls
    // nothing.
    if (lux <= tooDarkLux) {
      listener.onSensorChanged(true, lux);
    } else if (lux >= brightEnoughLux) {
      listener.onSensorChanged(false, lux);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}

// Stand-in for the Cardboard toolkit's magnet button detector. Instead of the toolkit's own
// detection it reports a trigger when the magnetic field's magnitude jumps by more than 30 uT
// between two readings.
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class MagnetSensor {

  /** Receives a call for each magnet pull. */
  public interface OnCardboardTriggerListener {
    void onCardboardTrigger();
  }

  // A jump in magnitude, in microtesla, between two readings that counts as the magnet moving.
  // Earth's field is about 25 to 65 uT and barely changes its magnitude as the phone turns.
  private static final float THRESHOLD_MICROTESLA = 30f;

  private final SensorManager sensorManager;
  private OnCardboardTriggerListener triggerListener;
  private boolean running;
  // Magnitude of the previous reading; NaN until the first one after start.
  private float lastMagnitude = Float.NaN;
  // Sign of the jump that gave the last trigger, 0 when the magnet is back.
  private int pullDirection;

  private final SensorEventListener listener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      // Robolectric's sendSensorEventToListeners reaches every listener, so check the type.
      if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
        return;
      }
      onReading(event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };

  public MagnetSensor(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }

  public void setOnCardboardTriggerListener(OnCardboardTriggerListener listener) {
    triggerListener = listener;
  }

  /** Listens to the magnetic field sensor at SENSOR_DELAY_GAME; does nothing if there is none. */
  public synchronized void start() {
    if (running) {
      return;
    }
    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    if (sensor == null) {
      return;
    }
    lastMagnitude = Float.NaN;
    pullDirection = 0;
    running = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
  }

  public synchronized void stop() {
    if (!running) {
      return;
    }
    sensorManager.unregisterListener(listener);
    running = false;
  }

  /**
   * A jump over the threshold, up or down, is a pull and triggers, except a jump that undoes the
   * last pull (opposite sign), which is the magnet coming back and does not trigger. The first
   * reading after start only sets the base.
   */
  private void onReading(float[] values) {
    float x = values[0];
    float y = values[1];
    float z = values[2];
    float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
    float jump = magnitude - lastMagnitude;
    lastMagnitude = magnitude;
    // NaN on the first reading, so no trigger.
    if (!(Math.abs(jump) > THRESHOLD_MICROTESLA)) {
      return;
    }
    int direction = jump > 0 ? 1 : -1;
    if (pullDirection != 0 && direction == -pullDirection) {
      pullDirection = 0;
      return;
    }
    pullDirection = direction;
    if (triggerListener != null) {
      triggerListener.onCardboardTrigger();
    }
  }
}

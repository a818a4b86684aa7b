// Stand-in for the Cardboard toolkit's head tracker. Instead of the toolkit's own sensor fusion
// it reads Android's rotation vector sensor and turns the last reading into a head view matrix.
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public class HeadTracker {

  private final SensorManager sensorManager;
  private final Object lock = new Object();
  // Head view, column-major; identity until the first event.
  private final float[] headView = new float[16];
  private final float[] rotation = new float[16];
  private boolean tracking;

  private final SensorEventListener listener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      // Robolectric's sendSensorEventToListeners reaches every listener, so check the type.
      if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
        return;
      }
      synchronized (lock) {
        // Writes the device rotation R (device to world axes) row by row.
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        // The head view is R's inverse, its transpose. R row by row is the same 16 floats as
        // R's transpose column by column, so the column-major head view is a plain copy.
        System.arraycopy(rotation, 0, headView, 0, 16);
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };

  public HeadTracker(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    Matrix.setIdentityM(headView, 0);
  }

  /** Listens to the rotation vector sensor at SENSOR_DELAY_GAME; does nothing if there is none. */
  public synchronized void startTracking() {
    if (tracking) {
      return;
    }
    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    if (sensor == null) {
      return;
    }
    tracking = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
  }

  /** Stops listening. The last head view is kept. */
  public synchronized void stopTracking() {
    if (!tracking) {
      return;
    }
    sensorManager.unregisterListener(listener);
    tracking = false;
  }

  /**
   * Copies the 4x4 head view matrix (column-major, world to head axes, no translation) to out at
   * offset. No remapping is done for landscape: the axes are the sensor's.
   */
  public void getLastHeadView(float[] out, int offset) {
    synchronized (lock) {
      System.arraycopy(headView, 0, out, offset, 16);
    }
  }
}

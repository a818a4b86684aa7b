// Stand-in for the Cardboard toolkit's head tracker. Instead of the toolkit's own sensor fusion
// it reads Android's rotation vector sensor and turns the last reading into a head view matrix in
// the toolkit's frame.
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
  private final float[] turn = new float[16];
  private final float[] turned = new float[16];
  private boolean tracking;

  private final SensorEventListener listener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      // Robolectric's sendSensorEventToListeners reaches every listener, so check the type.
      if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
        return;
      }
      synchronized (lock) {
        // Writes the device rotation R (device to sensor world axes, Z up) row by row, which is
        // its transpose, world to device axes, column by column.
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        // Head view = Rz(90) * R^T * Rx(90). Rx(90) takes the toolkit's Y-up world to the
        // sensor's Z-up world; Rz(90) takes the axes of a phone worn in landscape (its top to the
        // wearer's left) to the head's: x right, y up, z backwards.
        Matrix.setRotateM(turn, 0, 90, 0, 0, 1);
        Matrix.multiplyMM(turned, 0, turn, 0, rotation, 0);
        Matrix.setRotateM(turn, 0, 90, 1, 0, 0);
        Matrix.multiplyMM(headView, 0, turned, 0, turn, 0);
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
   * offset. The world's Y is up; the identity looks level, straight ahead.
   */
  public void getLastHeadView(float[] out, int offset) {
    synchronized (lock) {
      System.arraycopy(headView, 0, out, offset, 16);
    }
  }
}

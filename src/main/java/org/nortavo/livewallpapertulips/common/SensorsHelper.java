package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 * The head's orientation from the game rotation vector sensor, or from the rotation vector sensor
 * (which also follows magnetic north) when asked. The angles, in radians, are read about the X, Y
 * and Z axes of the same head frame as the Cardboard head tracker's, so every head-tracking mode
 * turns the view alike.
 */
public class SensorsHelper implements SensorEventListener {
  private final SensorManager sensorManager;
  private final Sensor sensor;
  private final float[] rotation = new float[16];
  private final float[] turn = new float[16];
  private final float[] headView = new float[16];
  private volatile float rotX;
  private volatile float rotY;
  private volatile float rotZ;

  public SensorsHelper(Context context) {
    this(context, false);
  }

  public SensorsHelper(Context context, boolean rotationVector) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    sensor = sensorManager.getDefaultSensor(rotationVector ? Sensor.TYPE_ROTATION_VECTOR : Sensor.TYPE_GAME_ROTATION_VECTOR);
  }

  public void start() {
    if (sensor != null) {
      sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }
  }

  public void stop() {
    sensorManager.unregisterListener(this);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (event.sensor == null || event.sensor.getType() != sensor.getType()) {
      return;
    }
    // Written row by row, the device rotation R reads column by column as its inverse R^T. The
    // Cardboard head view is Rz(90) * R^T * Rx(90) (Y-up world, a phone worn in landscape), and
    // the Google mode turns it by Rx(-90) * Rz(90) before reading the angles. The two X turns
    // cancel, which leaves Rz(90) * R^T * Rz(90).
    SensorManager.getRotationMatrixFromVector(rotation, event.values);
    Matrix.setRotateM(turn, 0, 90, 0, 0, 1);
    Matrix.multiplyMM(headView, 0, turn, 0, rotation, 0);
    Matrix.rotateM(headView, 0, 90, 0, 0, 1);
    rotX = (float) Math.atan2(headView[9], headView[10]);
    rotY = (float) Math.asin(-headView[8]);
    rotZ = (float) Math.atan2(headView[4], headView[0]);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  public float getRotX() {
    return rotX;
  }

  public float getRotY() {
    return rotY;
  }

  public float getRotZ() {
    return rotZ;
  }
}

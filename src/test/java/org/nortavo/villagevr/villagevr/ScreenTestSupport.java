package org.nortavo.villagevr.villagevr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** What the screen tests share: the phone's sensors, the settings file, taps and field reads. */
final class ScreenTestSupport {
  private ScreenTestSupport() {
  }

  static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  /** The file the settings screen writes and the screens read. */
  static SharedPreferences prefs() {
    return context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE);
  }

  /** Gives the phone its sensors and media, as a screen expects them before it starts. */
  static void preparePhone() {
    SensorManager sensorManager = sensorManager();
    for (int type : new int[] {Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD}) {
      shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
    }
    ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  static SensorManager sensorManager() {
    return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
  }

  static void sendSensor(int type, float... values) {
    SensorManager sensorManager = sensorManager();
    shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(sensorManager.getDefaultSensor(type)).setValues(values)
        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
  }

  /**
   * The rotation vector of a phone worn in a viewer: upright in landscape, screen to the eyes, its
   * top to the wearer's left. The wearer faces the given heading (degrees counter-clockwise from
   * the village's +X axis) and looks downTilt degrees below the horizon (90 looks straight down).
   * Ry(downTilt - 90) stands a phone that lies face up, top to the north, on its long edge with
   * the screen to the west, for a wearer who faces east; Rz(heading + 90) turns the wearer on to
   * the heading, as the view takes north for the village's +X axis.
   */
  static float[] headPose(double heading, double downTilt) {
    double[] q = multiply(axisAngle(0, 0, 1, heading + 90), axisAngle(0, 1, 0, downTilt - 90));
    return new float[] {(float) q[1], (float) q[2], (float) q[3], (float) q[0]};
  }

  /** The heading, in degrees, from one village point to another. */
  static double heading(float fromX, float fromY, float toX, float toY) {
    return Math.toDegrees(Math.atan2(toY - fromY, toX - fromX));
  }

  private static double[] axisAngle(double x, double y, double z, double degrees) {
    double half = Math.toRadians(degrees) / 2;
    return new double[] {Math.cos(half), x * Math.sin(half), y * Math.sin(half), z * Math.sin(half)};
  }

  private static double[] multiply(double[] a, double[] b) {
    return new double[] {
        a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3],
        a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2],
        a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1],
        a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0]};
  }

  static void tap(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
  }

  /** Reads a field of the app's own classes that no getter shows. */
  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) {
    for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("No field " + name);
  }
}

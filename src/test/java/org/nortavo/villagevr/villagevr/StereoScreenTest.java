/*
 * Drives the stereo screen as a wearer would. Surface and frame callbacks go straight to the
 * renderer, and head poses and magnet pulls go in as sensor events. The results are read from
 * private renderer fields by reflection. Most checks go through viewForward and viewHeading, which
 * draw a frame and then read the view matrix. Other tests cover the head-tracking settings, the
 * fisheye buffer sizes on a device reporting ES 3, the launcher entries, the system bars, the menu
 * and the ambient sound.
 */
package org.nortavo.villagevr.villagevr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.field;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.headPose;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.prefs;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.sendSensor;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.livewallpapertulips.common.FrameBufferObject;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapervillage.common.CameraMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLooper;

/** The stereo screen, started from its intent and used as a wearer would. */
@RunWith(RobolectricTestRunner.class)
public class StereoScreenTest {
  private ActivityController<VillageStereoActivity> controller;
  private VillageStereoActivity activity;
  private BaseWallpaperGLSurfaceView<VillageVRRenderer> glView;
  private VillageVRRenderer renderer;

  @Before
  public void startScreen() {
    ScreenTestSupport.preparePhone();
    controller = Robolectric.buildActivity(VillageStereoActivity.class,
        new Intent(ScreenTestSupport.context(), VillageStereoActivity.class)).setup();
    activity = controller.get();
    glView = field(activity, "mGLView");
    renderer = glView.getRenderer();
    // The renderer is driven directly, with the same 1920x1080 surface in every test.
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 1920, 1080);
  }

  /** The head's turn as the renderer read it for the frame just drawn (z = 90 - heading). */
  private Point3D headAfterFrame() {
    // The frame is drawn first, so the value reflects the latest sensor event.
    renderer.onDrawFrame(null);
    return field(renderer, "orientationVector");
  }

  /** The direction, in village axes, that the view drawn in a new frame looks along. */
  private float[] viewForward() {
    renderer.onDrawFrame(null);
    float[] view = field(renderer, "mVMatrix");
    // The view matrix is column-major, so elements 2, 6 and 10 are its third row, and negating
    // them gives the forward direction in village axes.
    return new float[] {-view[2], -view[6], -view[10]};
  }

  /** The heading, in degrees, that the view drawn in a new frame looks along. */
  private double viewHeading() {
    float[] forward = viewForward();
    // Measured counter-clockwise from +X, matching ScreenTestSupport.heading.
    return Math.toDegrees(Math.atan2(forward[1], forward[0]));
  }

  @Test
  public void drawsBothEyesFollowingTheHeadTracker() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertEquals(glView, content.getChildAt(0));
    assertEquals("the settings start the Swipe cycle", CameraMode.Swipe1, field(renderer, "cameraMode"));

    sendSensor(Sensor.TYPE_ROTATION_VECTOR, headPose(30, 0));
    // A heading of 30 gives z = 90 - 30 = 60.
    assertEquals(60, headAfterFrame().z, 0.1);
    assertEquals("the right eye is drawn last", "Right", field(renderer, "currentViewportMode").toString());
    assertEquals(30, viewHeading(), 0.1);
    Point3D eye = field(renderer, "pointEye");
    assertEquals(2065, eye.x, 0.01f);
  }

  /** A device whose GL is ES 3. */
  @Implements(GLES20.class)
  public static class ShadowGLES3Device extends ShadowGLES20 {
    @Implementation
    protected static String glGetString(int name) {
      return name == GLES20.GL_VERSION ? "OpenGL ES 3.0" : "";
    }
  }

  @Test
  @Config(shadows = ShadowGLES3Device.class)
  public void onGlEs3EachEyeIsDrawnThroughTheFisheyeBuffer() {
    sendSensor(Sensor.TYPE_ROTATION_VECTOR, headPose(30, 0));
    assertEquals(30, viewHeading(), 0.1);
    FrameBufferObject eyeBuffer = field(renderer, "mVRFBO");
    // Each eye is 1920 / 2 = 960 wide, and 960 * 0.79 = 758.4 truncates to 758.
    assertEquals("half the screen at the default quality 0.79", 758, (int) field(eyeBuffer, "width"));
    // 1080 * 0.79 = 853.2 truncates to 853.
    assertEquals(853, (int) field(eyeBuffer, "height"));
  }

  @Test
  public void everyHeadTrackingSettingReadsItsSensorAndLooksLevel() {
    String[] modes = {"Google", "Rotation", "GameRotation"};
    // Google and Rotation both read the rotation vector, while GameRotation reads the game
    // rotation vector.
    int[] sensors = {Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GAME_ROTATION_VECTOR};
    // Each mode gets a different heading, so a reading left over from the previous mode cannot
    // pass.
    int[] headings = {30, 120, -60};
    for (int i = 0; i < modes.length; i++) {
      prefs().edit().putString(VRVillagePrefs.OPT_HEADTRACK_MODE, modes[i]).commit();
      sendSensor(sensors[i], headPose(headings[i], 0));
      assertEquals(modes[i], headings[i], viewHeading(), 0.1);
      assertEquals(modes[i] + " looks level", 0, viewForward()[2], 0.001);
      sendSensor(sensors[i], headPose(headings[i], 45));
      assertEquals(modes[i] + " looks down", -0.707, viewForward()[2], 0.001);
    }
    // GameRotation is the last mode stored, so a rotation-vector event has to leave the view at
    // -60.
    sendSensor(Sensor.TYPE_ROTATION_VECTOR, headPose(30, 0));
    assertEquals("only the chosen sensor is read", -60, viewHeading(), 0.1);
  }

  @Test
  public void aMagnetPullVibratesAndMovesTheCameraOnInTheSwipeCycle() {
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    // The field's x component jumps from 40 to 200 between two readings, and that jump is what
    // registers as a pull.
    sendSensor(Sensor.TYPE_MAGNETIC_FIELD, 40, 0, 0);
    sendSensor(Sensor.TYPE_MAGNETIC_FIELD, 200, 0, 0);
    assertEquals(50, shadowOf(vibrator).getMilliseconds());
    // A pull advances the camera one step, from Swipe1 to Swipe2.
    assertEquals(CameraMode.Swipe2, field(renderer, "cameraMode"));
    renderer.onDrawFrame(null);
    Point3D eye = field(renderer, "pointEye");
    assertEquals(1928, eye.x, 0.01f);
    assertEquals(8248, eye.y, 0.01f);
  }

  @Test
  public void theLauncherOffersBothScreensAndEachStartsFromItsEntry() throws ClassNotFoundException {
    Context context = ScreenTestSupport.context();
    // Every launcher entry of the package is started with its own class name and must not finish
    // at once.
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
    List<String> labels = new ArrayList<>();
    for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(launcher, 0)) {
      labels.add(entry.loadLabel(context.getPackageManager()) + " " + entry.activityInfo.name);
      Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
      Activity started = Robolectric.buildActivity(screen, new Intent(launcher).setClassName(context, entry.activityInfo.name)).setup().get();
      assertFalse(started.isFinishing());
    }
    // The labels are sorted so the check does not depend on the order the query returns. The
    // comparison also requires exactly two entries.
    Collections.sort(labels);
    assertEquals(Arrays.asList("Village VR " + VillageVRActivity.class.getName(),
        "Village VR stereo " + VillageStereoActivity.class.getName()), labels);
  }

  @Test
  public void aTapShowsOrHidesTheSystemBars() {
    View decor = activity.getWindow().getDecorView();
    assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    tap(glView);
    // The change of flags is posted, so the main looper is idled before they are read.
    ShadowLooper.idleMainLooper();
    assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    tap(glView);
    ShadowLooper.idleMainLooper();
    assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  @Test
  public void theOptionsMenuOpensSettingsAndAbout() {
    shadowOf(activity).clickMenuItem(R.id.action_settings);
    assertEquals(VRVillagePrefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.action_about);
    assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void theAmbientSoundLoopsWhileShownAndPausesWithTheScreen() {
    MediaPlayer player = field(activity, "mediaPlayer");
    // The player is expected to play and loop right after setup, and to stop when the screen
    // pauses.
    assertTrue(player.isPlaying() && player.isLooping());
    controller.pause();
    assertFalse(player.isPlaying());
  }
}

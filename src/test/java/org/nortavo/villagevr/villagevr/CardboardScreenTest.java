/*
 * Drives the Cardboard screen as a wearer would. Each test starts it from an explicit intent with
 * the walk speed set to 2.0, then calls the Cardboard view's surface and frame callbacks by hand,
 * since no GL thread runs. Head poses and magnet pulls go in as sensor events, and taps as touch
 * events. The effects are read back from private renderer and activity fields by reflection, so
 * renaming those fields breaks these tests. Navigation tests take points from the mesh's static
 * list and assume points 1 and 2 can be reached by gaze from points 0 and 1.
 */
package org.nortavo.villagevr.villagevr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.field;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.headPose;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.heading;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.prefs;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.sendSensor;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.vrtoolkit.cardboard.CardboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.livewallpapertulips.common.NavigationPoint;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapervillage.common.CameraMode;
import org.nortavo.livewallpapervillage.common.Cameras;
import org.nortavo.livewallpapervillage.common.HouseParams;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The Cardboard screen, started from its intent and used as a wearer would. */
@RunWith(RobolectricTestRunner.class)
public class CardboardScreenTest {
  /**
   * The tests index points 0, 1 and 2, so the mesh needs at least three, chained as neighbours.
   */
  private static final NavigationPoint[] POINTS = NavigationMesh.getNavigationPoints();

  private ActivityController<VillageVRActivity> controller;
  private VillageVRActivity activity;
  private CardboardView view;
  private VillageVRRenderer2 renderer;

  @Before
  public void startScreen() {
    // Sensors and media must exist before the activity is built, because the screen looks them up
    // as it starts.
    ScreenTestSupport.preparePhone();
    // A walk at double speed takes 800 ms.
    prefs().edit().putString("speed", "2.0").commit();
    // The speed setting is committed before setup, so the renderer reads 2.0 when it is created.
    controller = Robolectric.buildActivity(VillageVRActivity.class,
        new Intent(ScreenTestSupport.context(), VillageVRActivity.class)).setup();
    activity = controller.get();
    view = field(activity, "cardboardView");
    BaseWallpaperGLSurfaceView<VillageVRRenderer2> glView = field(activity, "mLegacyGLView");
    renderer = glView.getRenderer();
    // Surface callbacks are called by hand. A 1920x1080 landscape surface splits into two 960-wide
    // eyes.
    view.onSurfaceCreated(null, null);
    view.onSurfaceChanged(null, 1920, 1080);
  }

  /**
   * Turns the head toward the heading from one point to the other in the x/y plane. The frame
   * drawn afterwards lets the renderer update the gaze selection.
   */
  private void lookTowards(NavigationPoint from, NavigationPoint to) {
    sendSensor(Sensor.TYPE_ROTATION_VECTOR, headPose(heading(from.getPosition().x, from.getPosition().y,
        to.getPosition().x, to.getPosition().y), 0));
    view.onDrawFrame(null);
  }

  @Test
  public void opensFullScreenAndDrawsBothEyesFromTheFirstPoint() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertSame(view, content.getChildAt(0));
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

    view.onDrawFrame(null);

    assertNotNull(field(renderer, "fmMarker"));
    assertTrue(renderer.getGLLoader().getMemoryUsed() > 0);
    Point3D eye = field(renderer, "pointEye");
    assertEquals(POINTS[0].getPosition().x, eye.x, 0.01f);
    // The eye starts over the first point, 45 units above its z.
    assertEquals(POINTS[0].getPosition().z + 45, eye.z, 0.01f);
    assertEquals("the right eye is drawn last", "Right", field(renderer, "currentViewportMode").toString());
    // The eye width is half of 1920.
    assertEquals("the view is one eye wide", 960, (int) field(renderer, "screenWidth"));
  }

  @Test
  public void aWornPhoneLooksLevelAtEveryHeadingAndDownWhenTilted() {
    // Eight headings, from -180 up to 135 in steps of 45. The negated third row of the
    // column-major view matrix is the forward vector, so its z must be 0 when level, and atan2(y,
    // x) must give back the heading.
    for (int heading = -180; heading < 180; heading += 45) {
      sendSensor(Sensor.TYPE_ROTATION_VECTOR, headPose(heading, 0));
      view.onDrawFrame(null);
      float[] matrix = field(renderer, "mVMatrix");
      assertEquals("level at " + heading, 0, -matrix[10], 0.001);
      assertEquals(heading, Math.toDegrees(Math.atan2(-matrix[6], -matrix[2])), 0.1);
    }
    sendSensor(Sensor.TYPE_ROTATION_VECTOR, headPose(0, 45));
    view.onDrawFrame(null);
    float[] matrix = field(renderer, "mVMatrix");
    // Tilting 45 degrees down makes forward z equal to -sin 45 = -0.707.
    assertEquals(-0.707, -matrix[10], 0.001);
  }

  @Test
  public void lookingAtANeighbourAndTappingWalksThere() throws InterruptedException {
    lookTowards(POINTS[0], POINTS[1]);
    // Gazing alone selects the neighbour; the tap below only starts the walk.
    assertSame(POINTS[1], field(renderer, "selectedNavigationPoint"));

    tap(view);

    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    assertTrue(shadowOf(vibrator).isVibrating());
    assertEquals(50, shadowOf(vibrator).getMilliseconds());
    assertEquals(CameraMode.Walking, field(renderer, "cameraMode"));

    // 900 ms of real time passes the 800 ms walk. The two frames then let the renderer see the
    // timer run out and return to Navigation mode.
    Thread.sleep(900);
    view.onDrawFrame(null);
    view.onDrawFrame(null);

    assertEquals(CameraMode.Navigation, field(renderer, "cameraMode"));
    assertSame(POINTS[1], field(renderer, "currentNavigationPoint"));
    // Once the eye has arrived, point 2 becomes selectable, which shows the neighbour set now
    // follows the new current point.
    lookTowards(POINTS[1], POINTS[2]);
    assertSame("the new point's neighbours are offered", POINTS[2], field(renderer, "selectedNavigationPoint"));
  }

  @Test
  public void aWalkStepsSidewaysAroundAVillagerOnAnyPath() {
    lookTowards(POINTS[0], POINTS[1]);
    tap(view);
    // The eye stands 30 units beside the archer on the fourth path as the next frame begins.
    float timer = field(renderer, "splineTimer4");
    // The timer can exceed 1, so it is reduced with % 1.0f to find where the archer stands on the
    // path.
    Point3D archer = Cameras.getSplineWalking4().getCurrentPoint(timer % 1.0f);
    Point3D eye = field(renderer, "pointEye");
    eye.x = archer.x;
    eye.y = archer.y + 30;
    view.onDrawFrame(null);

    Point3D step = field(renderer, "pointOffsetForWalkAround");
    float walkX = POINTS[1].getPosition().x - POINTS[0].getPosition().x;
    float walkY = POINTS[1].getPosition().y - POINTS[0].getPosition().y;
    // The eye is 30 from the archer, and a step of 20 brings it out to 50.
    assertEquals("50 less the distance", 20, Math.hypot(step.x, step.y), 0.01);
    // The dot product with the unit walk direction is 0, so the step is perpendicular to the walk.
    assertEquals("across the walk", 0, (step.x * walkX + step.y * walkY) / Math.hypot(walkX, walkY), 0.01);
  }

  @Test
  public void aNewSurfaceLightsEveryHouseWithTheNewLightmaps() {
    // This second surface creation reloads the lightmaps. Every house must then hold one of the
    // new texture ids rather than an id from the first surface.
    view.onSurfaceCreated(null, null);
    int lightmap2048 = field(renderer, "lm2048");
    int lightmap1024 = field(renderer, "lm1024");
    for (HouseParams house : (HouseParams[]) field(renderer, "housesParams")) {
      assertTrue(house.getLightmapTexture() == lightmap2048 || house.getLightmapTexture() == lightmap1024);
    }
  }

  @Test
  public void theMenuPillSwitchesToTheFlightAndBack() {
    // Looking straight down (tilt 90) puts the menu pill under the gaze.
    sendSensor(Sensor.TYPE_ROTATION_VECTOR, headPose(0, 90));
    view.onDrawFrame(null);
    // The field's x component jumps from 40 to 200 between two readings, and that jump is what
    // registers as a pull.
    sendSensor(Sensor.TYPE_MAGNETIC_FIELD, 40, 0, 0);
    sendSensor(Sensor.TYPE_MAGNETIC_FIELD, 200, 0, 0);
    assertEquals("a pull of the viewer's magnet", CameraMode.Cinematic, field(renderer, "cameraMode"));

    view.onDrawFrame(null);
    Point3D eye = field(renderer, "pointEye");
    assertTrue("flying over the village", eye.z > 200);
    tap(view);
    assertEquals(CameraMode.Navigation, field(renderer, "cameraMode"));

    // At heading 180 from the first point nothing is under the gaze, so the tap has no effect and
    // nothing is selected.
    sendSensor(Sensor.TYPE_ROTATION_VECTOR, headPose(180, 0));
    view.onDrawFrame(null);
    tap(view);
    assertEquals("a tap with nothing under the gaze does nothing", CameraMode.Navigation, field(renderer, "cameraMode"));
    assertNull(field(renderer, "selectedNavigationPoint"));
  }

  @Test
  public void theArtOfEverySceneAndSeasonLoadsWithoutAnError() {
    // This covers every scene (4) with every season (3), twelve combinations. Each frame re-reads
    // the stored settings.
    for (String scene : new String[] {"0", "1", "2", "3"}) {
      for (String season : new String[] {"1", "2", "0"}) {
        prefs().edit().putString("scene", scene).putString("season", season).commit();
        view.onDrawFrame(null);
        assertEquals(Integer.parseInt(scene), (int) field(renderer, "currentScene"));
      }
    }
    // Any log entry at ERROR level or above fails the test, and the failure message shows its tag
    // and text.
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      assertTrue(item.tag + ": " + item.msg, item.type < Log.ERROR);
    }
  }

  @Test
  public void theOptionsMenuOpensSettingsAndAbout() {
    // getNextStartedActivity pops started intents in order, so each click is checked right after
    // it is made.
    shadowOf(activity).clickMenuItem(R.id.action_settings);
    assertEquals(VRVillagePrefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.action_about);
    assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void theAmbientSoundLoopsWhileShownAndPausesWithTheScreen() {
    // The player could prepare because preparePhone gave every data source a media info. The
    // player pauses with the activity and plays again on resume.
    MediaPlayer player = field(activity, "mediaPlayer");
    assertTrue(player.isPlaying());
    assertTrue(player.isLooping());
    controller.pause();
    assertFalse(player.isPlaying());
    controller.resume();
    assertTrue(player.isPlaying());
  }
}

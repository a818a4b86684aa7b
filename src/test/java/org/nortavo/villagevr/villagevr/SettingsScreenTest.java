/*
 * Opens the settings screen from the stereo screen's menu, pausing the stereo screen as leaving it
 * would, and builds the settings activity from the intent that was started. One test checks that
 * the stored keys are all present. The other changes several values, closes the screen with Up,
 * resumes the stereo screen, and checks that one drawn frame applies them to the renderer and the
 * sound.
 */
package org.nortavo.villagevr.villagevr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.field;
import static org.nortavo.villagevr.villagevr.ScreenTestSupport.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.vrcommon.HeadtrackingMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen, opened from a VR screen's menu; the VR screen applies what it stores. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsScreenTest {
  private ActivityController<VillageStereoActivity> vrController;
  private VillageVRRenderer renderer;
  private VRVillagePrefs settings;

  @Before
  public void openSettingsFromTheMenu() {
    ScreenTestSupport.preparePhone();
    vrController = Robolectric.buildActivity(VillageStereoActivity.class).setup();
    BaseWallpaperGLSurfaceView<VillageVRRenderer> glView = field(vrController.get(), "mGLView");
    renderer = glView.getRenderer();
    // The surface callbacks are called by hand because no GL thread runs.
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 1920, 1080);
    shadowOf(vrController.get()).clickMenuItem(R.id.action_settings);
    Intent intent = shadowOf(vrController.get()).getNextStartedActivity();
    // The pause here is matched by the resume in the test, which imitates coming back from the
    // settings screen.
    vrController.pause();
    settings = Robolectric.buildActivity(VRVillagePrefs.class, intent).setup().get();
  }

  @Test
  public void showsEverySettingTheAppReads() {
    // These are the keys the app reads; a missing one fails with its own name as the message.
    for (String key : new String[] {"sound", "fisheye", "fisheye_quality", "headtrack_mode", "auto_rotate",
        "speed", "rotate", "scene", "characters", "insects", "season"}) {
      assertNotNull(key, settings.findPreference(key));
    }
    assertNull("the camera mode is fixed", settings.findPreference("camera_mode"));
    ListPreference quality = (ListPreference) settings.findPreference("fisheye_quality");
    for (CharSequence value : quality.getEntryValues()) {
      // Float.parseFloat throws on any entry value that is not a number, which fails the test, so
      // every quality option must parse as a float.
      Float.parseFloat(value.toString());
    }
    assertEquals("0.79", quality.getValue());
  }

  @Test
  public void aChangedSettingIsAppliedOnReturningToTheVRScreen() {
    ((ListPreference) settings.findPreference("scene")).setValue("3");
    ((ListPreference) settings.findPreference("season")).setValue("2");
    ((CheckBoxPreference) settings.findPreference("characters")).setChecked(false);
    ((ListPreference) settings.findPreference("headtrack_mode")).setValue("Rotation");
    ((CheckBoxPreference) settings.findPreference("sound")).setChecked(false);
    // Up is sent as the android.R.id.home menu item.
    shadowOf(settings).clickMenuItem(android.R.id.home);
    assertTrue("the Up button closes the screen", settings.isFinishing());

    // Setting a preference's value writes it to the file straight away, before the VR screen
    // resumes.
    assertEquals(3, VRVillagePrefs.getScene(prefs()));
    vrController.resume();
    // A single frame after resume is enough to bring the scene, season, characters and
    // head-tracking mode into the renderer.
    renderer.onDrawFrame(null);

    assertEquals(3, (int) field(renderer, "currentScene"));
    assertEquals(2, (int) field(renderer, "season"));
    assertFalse(field(renderer, "bCharacters"));
    assertEquals(HeadtrackingMode.Rotation, field(renderer, "headtrackingMode"));
    MediaPlayer player = field(vrController.get(), "mediaPlayer");
    // With sound switched off, the player stays stopped after resume.
    assertFalse(player.isPlaying());
  }
}

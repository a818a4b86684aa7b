/*
 * Builds the stereo VR screen for BaseStereoViewActivity from village parts: the GL view in its
 * stereo form, the settings and About screens, and the looping ambient track.
 */
package org.nortavo.villagevr.villagevr;

import android.content.Intent;

import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.vrcommon.BaseStereoViewActivity;

/**
 * The stereo screen: VillageVRRenderer draws both eyes side by side itself.
 */
public class VillageStereoActivity extends BaseStereoViewActivity<VillageVRRenderer> {

  @Override
  protected BaseWallpaperGLSurfaceView<VillageVRRenderer> getGLView() {
    // The second argument selects the stereo form of the view.
    return new VillageWallpaperGLSurfaceView(this, true);
  }

  @Override
  protected Intent getPreferencesIntent() {
    return new Intent(this, VRVillagePrefs.class);
  }

  @Override
  protected Intent getAboutIntent() {
    return new Intent(this, About.class);
  }

  @Override
  protected boolean useSound() {
    // Reads the sound switch at call time from the preferences file named after the package, the
    // same file the settings screen writes.
    return VRVillagePrefs.getSound(getSharedPreferences(getPackageName(), MODE_PRIVATE));
  }

  @Override
  protected int getSoundID() {
    return R.raw.ambient;
  }
}

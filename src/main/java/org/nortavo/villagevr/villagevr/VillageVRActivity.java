/*
 * Builds the Cardboard screen for BaseVRActivity from village parts. Its GL view, settings and
 * About screens and ambient sound are all chosen here, and the fisheye choice comes from stored
 * settings.
 */
package org.nortavo.villagevr.villagevr;

import android.content.Intent;

import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.vrcommon.BaseVRActivity;

/**
 * The Cardboard screen, the app's launcher: the Cardboard view draws one eye at a time through
 * VillageVRRenderer2.
 */
public class VillageVRActivity extends BaseVRActivity<VillageVRRenderer2> {

  @Override
  protected BaseWallpaperGLSurfaceView<VillageVRRenderer2> getGLView() {
    // The fisheye flag is read from the stored settings at the moment the view is built and is
    // passed into its constructor.
    return new VillageWallpaperGLSurfaceView2(this, getFisheye());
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
    return VRVillagePrefs.getSound(getSharedPreferences(getPackageName(), MODE_PRIVATE));
  }

  @Override
  protected int getSoundID() {
    return R.raw.ambient;
  }

  @Override
  protected boolean getFisheye() {
    // Reads the preferences file named after the package, so a value changed on the settings
    // screen is seen on the next call.
    return VRVillagePrefs.getFisheye(getSharedPreferences(getPackageName(), MODE_PRIVATE));
  }
}

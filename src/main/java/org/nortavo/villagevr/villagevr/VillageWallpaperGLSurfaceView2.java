/*
 * Same wiring as the first village view, but for VillageVRRenderer2: it creates that renderer and
 * passes the inherited preferences to it on settings setup.
 */
package org.nortavo.villagevr.villagevr;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.livewallpapertulips.common.IWallpaper;

public class VillageWallpaperGLSurfaceView2 extends BaseWallpaperGLSurfaceView<VillageVRRenderer2> {

  public VillageWallpaperGLSurfaceView2(Context context, boolean fisheye) {
    super(context, fisheye);
  }

  @Override
  protected VillageVRRenderer2 getRendererInstance(Context context, IWallpaper wallpaper) {
    return new VillageVRRenderer2(context, wallpaper);
  }

  @Override
  protected void initSettings(boolean fisheye) {
    // The fisheye argument is ignored; settings come only from mPreferences.
    renderer.initPreferences(mPreferences);
  }

}

/*
 * Plugs VillageVRRenderer into the shared wallpaper GL view and hands the view's preferences to
 * that renderer when settings are initialised.
 */
package org.nortavo.villagevr.villagevr;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.livewallpapertulips.common.IWallpaper;

public class VillageWallpaperGLSurfaceView extends BaseWallpaperGLSurfaceView<VillageVRRenderer> {

    public VillageWallpaperGLSurfaceView(Context context, boolean fisheye) {
        super(context, fisheye);
    }

    @Override
    protected VillageVRRenderer getRendererInstance(Context context, IWallpaper wallpaper) {
        return new VillageVRRenderer(context, wallpaper);
    }

    @Override
    protected void initSettings(boolean fisheye) {
        // The fisheye flag is not used here; only the inherited preferences reach the renderer.
        renderer.initPreferences(mPreferences);
    }

}

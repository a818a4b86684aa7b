package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;

/**
 * A GL ES 2 view that makes its renderer and keeps it in step with the app's settings: the
 * preferences file named after the package, which the settings screen writes. initSettings runs
 * at start and again whenever a setting changes.
 */
public abstract class BaseWallpaperGLSurfaceView<R extends BaseRenderer> extends GLSurfaceView implements IWallpaper {
  protected R renderer;
  protected SharedPreferences mPreferences;
  /** Held here because the preferences keep their listeners only weakly. */
  private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener;

  public BaseWallpaperGLSurfaceView(Context context, boolean fisheye) {
    super(context);
    setEGLContextClientVersion(2);
    renderer = getRendererInstance(context, this);
    setRenderer(renderer);
    mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    initSettings(fisheye);
    settingsListener = (preferences, key) -> initSettings(fisheye);
    mPreferences.registerOnSharedPreferenceChangeListener(settingsListener);
  }

  protected abstract R getRendererInstance(Context context, IWallpaper wallpaper);

  protected abstract void initSettings(boolean fisheye);

  public R getRenderer() {
    return renderer;
  }

  @Override
  public void onPause() {
    super.onPause();
    renderer.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    renderer.resume();
  }
}

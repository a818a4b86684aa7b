package org.nortavo.livewallpapertulips.common;

import android.content.Context;

/**
 * The host a renderer draws for; it hands the renderer its context.
 */
public interface IWallpaper {
  Context getContext();
}

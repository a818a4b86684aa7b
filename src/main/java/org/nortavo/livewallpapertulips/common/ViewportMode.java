package org.nortavo.livewallpapertulips.common;

/**
 * Where a frame is drawn: the left or right eye's half of the screen, or the whole screen.
 */
public enum ViewportMode {
  Left,
  Right,
  Wallpaper
}

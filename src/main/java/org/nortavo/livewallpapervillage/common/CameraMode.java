package org.nortavo.livewallpapervillage.common;

/**
 * How the camera moves: along the cinematic path, from fixed spots, swiped between two points,
 * or, in VR, standing at navigation points and walking between them.
 */
public enum CameraMode {
  Cinematic,
  Fixed,
  Swipe1,
  Swipe2,
  Swipe3,
  Navigation,
  Walking
}

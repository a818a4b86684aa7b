package org.nortavo.livewallpapertulips.common;

/**
 * A colour given as 0..255 channels and kept as 0..1 floats, ready for glUniform.
 */
public class GLColor {
  public final float r;
  public final float g;
  public final float b;

  public GLColor(int r, int g, int b) {
    this.r = r / 255.0f;
    this.g = g / 255.0f;
    this.b = b / 255.0f;
  }
}

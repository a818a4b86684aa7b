package org.nortavo.livewallpapervillage.common.shaders;

/**
 * The depth-of-field uniforms: viewport size in pixels, focus, range and the blurred image.
 */
public interface IDOFShader {
  int getfViewportDimensions();

  int getFocus();

  int getRange();

  int getBlur();
}

package org.nortavo.livewallpapervillage.common.shaders;

/**
 * Draws positions in a fixed opaque ground colour.
 */
public class TerrainShader extends ColorShader {

  @Override
  protected String color() {
    return "vec4(0.36, 0.42, 0.22, 1.0)";
  }
}

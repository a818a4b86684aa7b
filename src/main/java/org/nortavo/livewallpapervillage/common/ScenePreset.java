package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.GLColor;

/**
 * The lighting of one time of day: its texture names (without folder and extension), the
 * distances over which far objects fade into the HDR ambient colour, and the colours of the
 * ambient, the characters and the smoke.
 */
public class ScenePreset {
  private final String name;
  private final float hdrStartDistance;
  private final float hdrDistance;
  private final GLColor colorHDR;
  private final GLColor colorCharacters;
  private final GLColor colorSmoke;

  public ScenePreset(String name, float hdrStartDistance, float hdrDistance, GLColor colorHDR, GLColor colorCharacters, GLColor colorSmoke) {
    this.name = name;
    this.hdrStartDistance = hdrStartDistance;
    this.hdrDistance = hdrDistance;
    this.colorHDR = colorHDR;
    this.colorCharacters = colorCharacters;
    this.colorSmoke = colorSmoke;
  }

  public String getName() { return name; }

  public String getLightmap1024() { return "lightmap_1024_" + name; }

  public String getLightmap2048() { return "lightmap_2048_" + name; }

  public String getDiffuseTexture() { return "diffuse_" + name; }

  public String getGradientMap() { return "gradient_" + name; }

  public String getSkyTexture() { return "sky_" + name; }

  public float getHdrDistance() { return hdrDistance; }

  public float getHdrStartDistance() { return hdrStartDistance; }

  public GLColor getColorHDR() { return colorHDR; }

  public GLColor getColorCharacters() { return colorCharacters; }

  public GLColor getColorSmoke() { return colorSmoke; }
}

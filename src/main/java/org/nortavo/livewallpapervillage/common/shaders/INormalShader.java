package org.nortavo.livewallpapervillage.common.shaders;

/**
 * A shader reading positions, texture coordinates and normals.
 */
public interface INormalShader {
  int getRm_Vertex();

  int getRm_TexCoord0();

  int getRm_Normal();
}

package org.nortavo.livewallpapervillage.common.shaders;

/**
 * A shader drawing positions and one set of texture coordinates with a single matrix.
 */
public interface IDiffuseShader {
  int getRm_Vertex();

  int getRm_TexCoord0();

  int getView_proj_matrix();
}

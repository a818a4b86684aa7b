package org.nortavo.livewallpapervillage.common.shaders;

/**
 * A lightmapped shader: positions, diffuse coordinates (rm_TexCoord0), lightmap coordinates
 * (rm_TexCoord1) and a single matrix.
 */
public interface IDiffuseScaledLMShader {
  int getRm_Vertex();

  int getRm_TexCoord0();

  int getRm_TexCoord1();

  int getView_proj_matrix();
}

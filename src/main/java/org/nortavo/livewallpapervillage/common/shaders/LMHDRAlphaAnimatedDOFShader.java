package org.nortavo.livewallpapervillage.common.shaders;

/**
 * LMHDRAlphaAnimatedShader with depth of field: the colour is mixed towards the blur texture
 * by how far the fragment depth is from focus (see LMHDRShader.dofFragmentCode).
 */
public class LMHDRAlphaAnimatedDOFShader extends LMHDRAlphaAnimatedShader implements IDOFShader {
  @Override
  protected void fillCode() {
    super.fillCode();
    this.fragmentShaderCode = dofFragmentCode();
  }
}

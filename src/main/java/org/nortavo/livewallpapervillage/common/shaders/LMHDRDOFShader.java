package org.nortavo.livewallpapervillage.common.shaders;

/**
 * LMHDRShader with depth of field: the colour is mixed towards the blur texture
 * by how far the fragment depth is from focus (see LMHDRShader.dofFragmentCode).
 */
public class LMHDRDOFShader extends LMHDRShader implements IDOFShader {
  private int fViewportDimensions;
  private int focus;
  private int range;
  private int blur;

  @Override
  protected void fillCode() {
    super.fillCode();
    this.fragmentShaderCode = dofFragmentCode();
  }

  @Override
  protected void fillUniformsAttributes() {
    super.fillUniformsAttributes();
    fViewportDimensions = getUniform("fViewportDimensions");
    focus = getUniform("focus");
    range = getUniform("range");
    blur = getUniform("blur");
  }

  @Override
  public int getfViewportDimensions() {
    return fViewportDimensions;
  }

  @Override
  public int getFocus() {
    return focus;
  }

  @Override
  public int getRange() {
    return range;
  }

  @Override
  public int getBlur() {
    return blur;
  }

}

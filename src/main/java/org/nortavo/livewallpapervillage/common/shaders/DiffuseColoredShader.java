/*
 * Keeps DiffuseShader's vertex code and handles, and swaps in a fragment shader that multiplies by
 * the uniform color.
 */
package org.nortavo.livewallpapervillage.common.shaders;

/**
 * DiffuseShader with the texel multiplied by the vec4 uniform color, alpha included.
 */
public class DiffuseColoredShader extends DiffuseShader {
  private int color;

  @Override
  protected void fillCode() {
    // Runs first so that vertexShaderCode comes from DiffuseShader; only the fragment code is
    // replaced after it.
    super.fillCode();
    this.fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D sTexture;\n"+
            "uniform vec4 color;\n"+
            "varying vec2 vTexCoord0;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_FragColor = texture2D(sTexture, vTexCoord0) * color;\n"+
            "}";
  }

  @Override
  protected void fillUniformsAttributes() {
    super.fillUniformsAttributes();
    color = getUniform("color");
  }

  public int getColor() {
    return color;
  }

}

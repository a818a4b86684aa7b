/*
 * Replaces both shader sources of PointSpriteShader while keeping its uMvp and aPosition inputs,
 * and adds three locations of its own. fillUniformsAttributes calls the parent first so the
 * inherited locations are filled too.
 */
package org.nortavo.livewallpapervillage.common.shaders;

/**
 * PointSpriteShader whose sprites are uThickness pixels wide and whose texel (tex0) is
 * multiplied by the vec4 uniform color.
 */
public class PointSpriteScaledColoredShader extends PointSpriteShader {
  private int tex0;
  private int uThickness;
  private int color;

  @Override
  protected void fillCode() {
    // gl_PointSize is in pixels, so uThickness 8.0 draws an 8 by 8 sprite.
    String vertexShaderCode = "uniform mat4 uMvp;\n" +
            "uniform float uThickness;\n"+
            "attribute vec4 aPosition;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_Position = uMvp * aPosition;\n"+
            "  gl_PointSize = uThickness;\n"+
            "}";
    // Alpha is scaled too: color (1, 1, 1, 0.5) halves the sprite's alpha.
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D tex0;\n"+
            "uniform vec4 color;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_FragColor = texture2D(tex0, gl_PointCoord) * color;\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    super.fillUniformsAttributes();
    // tex0 is looked up here, so its sampler can be set to a unit other than 0.
    tex0 = getUniform("tex0");
    uThickness = getUniform("uThickness");
    color = getUniform("color");
  }

  public int getTex0() {
    return tex0;
  }

  public int getuThickness() {
    return uThickness;
  }

  public int getColor() {
    return color;
  }

}

/*
 * Holds the GLSL source for textured point sprites and the locations of its matrix and position
 * attribute. fillCode stores the source and fillUniformsAttributes looks both inputs up by their
 * GLSL names; PointSpriteScaledColoredShader calls this lookup before its own.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws points as 16-pixel sprites textured with tex0 over gl_PointCoord. The tex0 location is
 * not looked up here, so it reads unit 0.
 */
public class PointSpriteShader extends BaseShader {
  private int uMvp;
  private int aPosition;

  @Override
  protected void fillCode() {
    String vertexShaderCode = "uniform mat4 uMvp;\n" +
            "attribute vec4 aPosition;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_Position = uMvp * aPosition;\n"+
            "  gl_PointSize = 16.0;\n"+
            "}";
    // gl_PointCoord runs from 0 to 1 across each sprite, so the whole texture stretches over the
    // 16 pixels, one texel per pixel for a 16 by 16 texture.
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D tex0;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_FragColor = texture2D(tex0, gl_PointCoord);\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    uMvp = getUniform("uMvp");
    aPosition = getAttrib("aPosition");
  }

  public int getuMvp() {
    return uMvp;
  }

  public int getaPosition() {
    return aPosition;
  }

}

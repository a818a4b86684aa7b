/*
 * Compiles a shader pair that reads colour and alpha from two samplers at the same coordinate. Its
 * names (uMVPMatrix, aPosition, aTextureCoord) differ from DiffuseShader's, so callers need its
 * own getters.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws a texture (sTexture) with its alpha taken from the red channel of a separate map
 * (sAlpha). Fragments with alpha below 0.5 are discarded.
 */
public class ExternalATShader extends BaseShader {
  private int uMVPMatrix;
  private int aPosition;
  private int aTextureCoord;
  private int sTexture;
  private int sAlpha;

  @Override
  protected void fillCode() {
    String vertexShaderCode = "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n"+
            "attribute vec2 aTextureCoord;\n"+
            "\n"+
            "varying vec2 vTextureCoord;\n"+
            "void main() {\n"+
            "  gl_Position = uMVPMatrix * aPosition;\n"+
            "  vTextureCoord = aTextureCoord;\n"+
            "}";
    // Both samplers read vTextureCoord, so the alpha map must share the colour texture's UV
    // layout; a red value of 0.4 is discarded, while 0.5 is kept and written as alpha 0.5 with the
    // texture's rgb.
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D sTexture;\n"+
            "uniform sampler2D sAlpha;\n"+
            "varying vec2 vTextureCoord;\n"+
            "\n"+
            "void main() {\n"+
            "  float alpha = texture2D(sAlpha, vTextureCoord).r;\n"+
            "  if (alpha < 0.5) {\n"+
            "    discard;\n"+
            "  }\n"+
            "  gl_FragColor = vec4(texture2D(sTexture, vTextureCoord).rgb, alpha);\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    // These names must match the source strings above; sTexture and sAlpha are two separate
    // sampler uniforms, each needing its own texture unit.
    uMVPMatrix = getUniform("uMVPMatrix");
    aPosition = getAttrib("aPosition");
    aTextureCoord = getAttrib("aTextureCoord");
    sTexture = getUniform("sTexture");
    sAlpha = getUniform("sAlpha");
  }

  public int getuMVPMatrix() {
    return uMVPMatrix;
  }

  public int getaPosition() {
    return aPosition;
  }

  public int getaTextureCoord() {
    return aTextureCoord;
  }

  public int getsTexture() {
    return sTexture;
  }

  public int getsAlpha() {
    return sAlpha;
  }

}

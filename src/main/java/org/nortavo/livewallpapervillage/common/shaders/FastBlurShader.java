/*
 * Holds the GLSL source for one blur pass and the locations of its inputs. fillCode stores the
 * vertex and fragment source, fillUniformsAttributes looks each input up by the name the GLSL
 * declares, and the getters hand those locations to the drawing code. The vertex stage only
 * transforms a_position by uMVPMatrix and forwards a_texCoord, so all sampling happens per
 * fragment.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * One pass of a separable blur: five taps of sTexture along (texelOffsetX, texelOffsetY) with
 * weights 1, 4, 6, 4, 1 over 16, scaled by bloomFactor.
 */
public class FastBlurShader extends BaseShader {
  private int uMVPMatrix;
  private int a_position;
  private int a_texCoord;
  private int sTexture;
  private int texelOffsetX;
  private int texelOffsetY;
  private int bloomFactor;

  @Override
  protected void fillCode() {
    String vertexShaderCode = "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 a_position;\n"+
            "attribute vec2 a_texCoord;\n"+
            "\n"+
            "varying vec2 v_texCoord;\n"+
            "void main() {\n"+
            "  gl_Position = uMVPMatrix * a_position;\n"+
            "  v_texCoord = a_texCoord;\n"+
            "}";
    // The weights 0.375, 0.25 and 0.0625 add up to 1, so with bloomFactor 1.0 a flat area keeps
    // its colour and 2.0 doubles it. The offset is in texture coordinates: for a 512-texel-wide
    // texture, texelOffsetX = 1/512 steps one texel and the outer taps reach two. Leaving
    // texelOffsetY at 0 blurs only across, and the other way round blurs only down.
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D sTexture;\n"+
            "uniform float texelOffsetX;\n"+
            "uniform float texelOffsetY;\n"+
            "uniform float bloomFactor;\n"+
            "varying vec2 v_texCoord;\n"+
            "\n"+
            "void main() {\n"+
            "  vec2 offset = vec2(texelOffsetX, texelOffsetY);\n"+
            "  vec4 sum = texture2D(sTexture, v_texCoord) * 0.375;\n"+
            "  sum += texture2D(sTexture, v_texCoord - offset) * 0.25;\n"+
            "  sum += texture2D(sTexture, v_texCoord + offset) * 0.25;\n"+
            "  sum += texture2D(sTexture, v_texCoord - 2.0 * offset) * 0.0625;\n"+
            "  sum += texture2D(sTexture, v_texCoord + 2.0 * offset) * 0.0625;\n"+
            "  gl_FragColor = sum * bloomFactor;\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    uMVPMatrix = getUniform("uMVPMatrix");
    a_position = getAttrib("a_position");
    a_texCoord = getAttrib("a_texCoord");
    sTexture = getUniform("sTexture");
    texelOffsetX = getUniform("texelOffsetX");
    texelOffsetY = getUniform("texelOffsetY");
    bloomFactor = getUniform("bloomFactor");
  }

  public int getuMVPMatrix() {
    return uMVPMatrix;
  }

  public int getA_position() {
    return a_position;
  }

  public int getA_texCoord() {
    return a_texCoord;
  }

  public int getsTexture() {
    return sTexture;
  }

  public int getTexelOffsetX() {
    return texelOffsetX;
  }

  public int getTexelOffsetY() {
    return texelOffsetY;
  }

  public int getBloomFactor() {
    return bloomFactor;
  }

}

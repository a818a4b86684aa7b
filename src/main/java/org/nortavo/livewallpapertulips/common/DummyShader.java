/*
 * A minimal textured shader: positions go through one MVP matrix, and each fragment takes its
 * colour straight from the bound 2D texture.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * A plain textured shader with public handles, for drawing generic position and texture
 * coordinate meshes.
 */
public class DummyShader extends BaseShader {
  /**
   * Filled by fillUniformsAttributes once the program is linked; a name the program lacks gives
   * -1.
   */
  public int muMVPMatrixHandle;
  public int maPositionHandle;
  public int maTextureHandle;

  @Override
  protected void fillCode() {
    vertexShaderCode = "uniform mat4 uMVPMatrix;\n" +
        "attribute vec4 aPosition;\n" +
        "attribute vec2 aTextureCoord;\n" +
        "varying vec2 vTextureCoord;\n" +
        "void main() {\n" +
        "  gl_Position = uMVPMatrix * aPosition;\n" +
        "  vTextureCoord = aTextureCoord;\n" +
        "}";
    // GLSL ES fragment shaders have no default float precision, so this line is required.
    fragmentShaderCode = "precision mediump float;\n" +
        "uniform sampler2D sTexture;\n" +
        "varying vec2 vTextureCoord;\n" +
        "void main() {\n" +
        "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
        "}";
  }

  @Override
  protected void fillUniformsAttributes() {
    muMVPMatrixHandle = getUniform("uMVPMatrix");
    maPositionHandle = getAttrib("aPosition");
    maTextureHandle = getAttrib("aTextureCoord");
  }
}

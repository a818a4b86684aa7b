/*
 * Holds the GLSL source for the firefly glow and the locations of its two matrices and two
 * attributes. fillCode stores the source, fillUniformsAttributes looks each input up by its GLSL
 * name, and the getters return the locations to the drawing code. No texture is sampled: the glow
 * shape comes from the texture coordinate alone.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws firefly quads as a round glow in a fixed firefly colour, brightest at texture
 * coordinate (0.5, 0.5) and zero from 0.5 away. Positions go through matView and then
 * matProjection.
 */
public class FireflyShader extends BaseShader {
  private int matView;
  private int matProjection;
  private int rm_Vertex;
  private int rm_TexCoord0;

  @Override
  protected void fillCode() {
    String vertexShaderCode = "uniform mat4 matView;\n" +
            "uniform mat4 matProjection;\n"+
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "\n"+
            "varying vec2 vTexCoord0;\n"+
            "void main() {\n"+
            "  gl_Position = matProjection * (matView * rm_Vertex);\n"+
            "  vTexCoord0 = rm_TexCoord0;\n"+
            "}";
    // At the centre glow is 1, at 0.25 away smoothstep gives 0.5 so glow is 0.5, and the corners
    // at about 0.71 away get 0. Alpha is scaled with the colour, so it fades as well.
    String fragmentShaderCode = "precision mediump float;\n"+
            "varying vec2 vTexCoord0;\n"+
            "\n"+
            "void main() {\n"+
            "  float glow = 1.0 - smoothstep(0.0, 0.5, distance(vTexCoord0, vec2(0.5)));\n"+
            "  gl_FragColor = vec4(0.58, 0.45, 0.16, 1.0) * glow;\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    matView = getUniform("matView");
    matProjection = getUniform("matProjection");
    rm_Vertex = getAttrib("rm_Vertex");
    rm_TexCoord0 = getAttrib("rm_TexCoord0");
  }

  public int getMatView() {
    return matView;
  }

  public int getMatProjection() {
    return matProjection;
  }

  public int getRm_Vertex() {
    return rm_Vertex;
  }

  public int getRm_TexCoord0() {
    return rm_TexCoord0;
  }

}

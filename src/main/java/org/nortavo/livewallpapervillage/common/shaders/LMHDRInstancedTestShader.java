package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Test shader for instanced drawing: the diffuse map (rm_TexCoord0) times the red channel of
 * the lightmap (rm_TexCoord1). GLSL ES 1.00 has no instance id, so every instance is drawn
 * in the same place. The sampler locations are not looked up, so both samplers read unit 0.
 */
public class LMHDRInstancedTestShader extends BaseShader {
  private int matViewProjection;
  private int rm_Vertex;
  private int rm_TexCoord0;
  private int rm_TexCoord1;

  @Override
  protected void fillCode() {
    String vertexShaderCode = "uniform mat4 matViewProjection;\n" +
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "attribute vec2 rm_TexCoord1;\n"+
            "\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "void main() {\n"+
            "  gl_Position = matViewProjection * rm_Vertex;\n"+
            "  vTexCoord0 = rm_TexCoord0;\n"+
            "  vTexCoord1 = rm_TexCoord1;\n"+
            "}";
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D diffuseMap;\n"+
            "uniform sampler2D lightMap;\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "\n"+
            "void main() {\n"+
            "  float light = texture2D(lightMap, vTexCoord1).r;\n"+
            "  gl_FragColor = texture2D(diffuseMap, vTexCoord0) * light;\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    matViewProjection = getUniform("matViewProjection");
    rm_Vertex = getAttrib("rm_Vertex");
    rm_TexCoord0 = getAttrib("rm_TexCoord0");
    rm_TexCoord1 = getAttrib("rm_TexCoord1");
  }

  public int getMatViewProjection() {
    return matViewProjection;
  }

  public int getRm_Vertex() {
    return rm_Vertex;
  }

  public int getRm_TexCoord0() {
    return rm_TexCoord0;
  }

  public int getRm_TexCoord1() {
    return rm_TexCoord1;
  }

}

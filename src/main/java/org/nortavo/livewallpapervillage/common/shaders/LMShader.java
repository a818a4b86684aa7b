/*
 * Holds the GLSL source for lightmapped drawing and the locations of its matrix and three
 * attributes, which the IDiffuseScaledLMShader getters return. fillCode stores the source and
 * fillUniformsAttributes looks each input up by its GLSL name. Both texture coordinate sets are
 * passed through unchanged, so the diffuse map and the lightmap can use different UV layouts.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * The diffuse map (rm_TexCoord0) times the lightmap (rm_TexCoord1) scaled by 2, so a
 * mid-grey lightmap leaves the diffuse colour as it is. The sampler locations are not looked
 * up, so both samplers read unit 0.
 */
public class LMShader extends BaseShader implements IDiffuseScaledLMShader {
  private int view_proj_matrix;
  private int rm_Vertex;
  private int rm_TexCoord0;
  private int rm_TexCoord1;

  @Override
  protected void fillCode() {
    String vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "attribute vec2 rm_TexCoord1;\n"+
            "\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "void main() {\n"+
            "  gl_Position = view_proj_matrix * rm_Vertex;\n"+
            "  vTexCoord0 = rm_TexCoord0;\n"+
            "  vTexCoord1 = rm_TexCoord1;\n"+
            "}";
    // Doubling lets the lightmap brighten as well as darken: a lightmap texel of 0.75 gives a
    // factor of 1.5, and 0.25 gives 0.5. Every channel, alpha included, is scaled, so a lightmap
    // alpha of 1 doubles the diffuse alpha.
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D diffuseMap;\n"+
            "uniform sampler2D lightMap;\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "\n"+
            "void main() {\n"+
            "  vec4 light = texture2D(lightMap, vTexCoord1) * 2.0;\n"+
            "  gl_FragColor = texture2D(diffuseMap, vTexCoord0) * light;\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    view_proj_matrix = getUniform("view_proj_matrix");
    rm_Vertex = getAttrib("rm_Vertex");
    rm_TexCoord0 = getAttrib("rm_TexCoord0");
    rm_TexCoord1 = getAttrib("rm_TexCoord1");
  }

  @Override
  public int getView_proj_matrix() {
    return view_proj_matrix;
  }

  @Override
  public int getRm_Vertex() {
    return rm_Vertex;
  }

  @Override
  public int getRm_TexCoord0() {
    return rm_TexCoord0;
  }

  @Override
  public int getRm_TexCoord1() {
    return rm_TexCoord1;
  }

}

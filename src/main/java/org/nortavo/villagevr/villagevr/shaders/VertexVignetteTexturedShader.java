/*
 * Provides GLSL for a textured pass that darkens each texel by a per-vertex ambient-occlusion
 * factor, and caches the uniform and attribute locations callers bind their data to. fillCode
 * stores both sources in inherited fields, and fillUniformsAttributes looks each location up by
 * its GLSL name.
 */
package org.nortavo.villagevr.villagevr.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class VertexVignetteTexturedShader extends BaseShader {
  private int view_proj_matrix;
  private int rm_Vertex;
  private int rm_TexCoord0;
  private int rm_AO;
  private int sTexture;

  @Override
  protected void fillCode() {
    String vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "attribute highp float aAO;\n"+
            "\n"+
            "varying float vAO;\n"+
            "varying vec2 vTexCoord0;\n"+
            "void main() {\n"+
            "  gl_Position = view_proj_matrix * rm_Vertex;\n"+
            "  vAO = aAO;\n"+
            "  vTexCoord0 = rm_TexCoord0;\n"+
            "}";
    // All four channels, alpha included, are scaled: vAO 0.5 turns texel (0.8, 0.6, 0.4, 1.0) into
    // (0.4, 0.3, 0.2, 0.5).
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D sTexture;\n"+
            "varying float vAO;\n"+
            "varying vec2 vTexCoord0;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_FragColor = texture2D(sTexture, vTexCoord0) * vAO;\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    view_proj_matrix = getUniform("view_proj_matrix");
    rm_Vertex = getAttrib("rm_Vertex");
    // Looked up as aAO, the name declared in the GLSL, not rm_AO as the field name suggests.
    rm_AO = getAttrib("aAO");
    rm_TexCoord0 = getAttrib("rm_TexCoord0");
    sTexture = getUniform("sTexture");
  }

  public int getView_proj_matrix() {
    return view_proj_matrix;
  }

  public int getRm_Vertex() {
    return rm_Vertex;
  }

  public int getRM_AO() {
    return rm_AO;
  }

  public int getRm_TexCoord0() {
    return rm_TexCoord0;
  }

  public int getsTexture() {
    return sTexture;
  }

}

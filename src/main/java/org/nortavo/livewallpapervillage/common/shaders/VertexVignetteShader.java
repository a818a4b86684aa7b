/*
 * Supplies a GLSL program that colours each vertex by its rm_AO attribute and shows no texture.
 * fillCode stores the vertex and fragment sources, and fillUniformsAttributes looks up one uniform
 * and two attribute locations by the same names the sources declare. The getters hand those
 * locations to the drawing code, which binds the matrix and the two vertex streams to them.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws white multiplied by a per-vertex rm_AO value, alpha included, interpolated across each
 * triangle. It is the untextured form of VertexVignetteTexturedShader.
 */
public class VertexVignetteShader extends BaseShader {
  private int view_proj_matrix;
  private int rm_Vertex;
  private int rm_AO;

  @Override
  protected void fillCode() {
    // The vertex stage only transforms the position and passes rm_AO through, so the varying is
    // interpolated linearly between the three vertices.
    String vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n"+
            "attribute highp float rm_AO;\n"+
            "\n"+
            "varying float vAO;\n"+
            "void main() {\n"+
            "  gl_Position = view_proj_matrix * rm_Vertex;\n"+
            "  vAO = rm_AO;\n"+
            "}";
    String fragmentShaderCode = "precision mediump float;\n"+
            "varying float vAO;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_FragColor = vec4(1.0) * vAO;\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    // These lookups must use exactly the names in the source strings above, so renaming a variable
    // there means changing it here too.
    view_proj_matrix = getUniform("view_proj_matrix");
    rm_Vertex = getAttrib("rm_Vertex");
    rm_AO = getAttrib("rm_AO");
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

}

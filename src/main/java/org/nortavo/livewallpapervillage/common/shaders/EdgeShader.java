/*
 * Compiles a shader pair that inflates geometry along its normals and paints it black, with
 * handles for the matrix, the position and the normal.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws an outline shell in black: each vertex is pushed 0.02 model units along its normal
 * (rm_Normal).
 */
public class EdgeShader extends BaseShader {
  private int view_proj_matrix;
  private int rm_Vertex;
  private int rm_Normal;

  @Override
  protected void fillCode() {
    // The offset is added before projection and w is forced to 1.0: vertex (1, 0, 0) with normal
    // (0, 0, 1) lands at (1, 0, 0.02); the normal is not normalized, so a normal of length 2
    // pushes 0.04.
    String vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec3 rm_Normal;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_Position = view_proj_matrix * vec4(rm_Vertex.xyz + rm_Normal * 0.02, 1.0);\n"+
            "}";
    String fragmentShaderCode = "precision mediump float;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    view_proj_matrix = getUniform("view_proj_matrix");
    rm_Vertex = getAttrib("rm_Vertex");
    rm_Normal = getAttrib("rm_Normal");
  }

  public int getView_proj_matrix() {
    return view_proj_matrix;
  }

  public int getRm_Vertex() {
    return rm_Vertex;
  }

  public int getRm_Normal() {
    return rm_Normal;
  }

}

/*
 * Compiles a position-only shader pair and looks up its two handles; the fragment colour is
 * spliced into the source from color().
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws positions in a single fixed colour, opaque white.
 */
public class ColorShader extends BaseShader {
  private int view_proj_matrix;
  private int rm_Vertex;

  @Override
  protected void fillCode() {
    String vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_Position = view_proj_matrix * rm_Vertex;\n"+
            "}";
    // color() is concatenated into the source here, so an override must return a valid GLSL vec4
    // expression and takes effect only when fillCode runs.
    String fragmentShaderCode = "precision mediump float;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_FragColor = " + color() + ";\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  /** The GLSL vec4 every fragment gets. */
  protected String color() {
    return "vec4(1.0)";
  }

  @Override
  protected void fillUniformsAttributes() {
    // The names must match the strings declared in the vertex source above.
    view_proj_matrix = getUniform("view_proj_matrix");
    rm_Vertex = getAttrib("rm_Vertex");
  }

  public int getView_proj_matrix() {
    return view_proj_matrix;
  }

  public int getRm_Vertex() {
    return rm_Vertex;
  }

}

/*
 * Builds a textured vertex and fragment pair in fillCode and stores the uniform and attribute
 * handles in fillUniformsAttributes. DiffuseColoredShader calls both super methods, then replaces
 * the fragment code and adds a handle.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws a texture (sTexture) unlit.
 */
public class DiffuseShader extends BaseShader implements IDiffuseShader {
  private int view_proj_matrix;
  private int rm_Vertex;
  private int rm_TexCoord0;
  private int sTexture;

  @Override
  protected void fillCode() {
    // The varying vTexCoord0 passes the texture coordinate through unchanged; the subclasses'
    // fragment shaders declare the same name, so renaming it here breaks them.
    String vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "\n"+
            "varying vec2 vTexCoord0;\n"+
            "void main() {\n"+
            "  gl_Position = view_proj_matrix * rm_Vertex;\n"+
            "  vTexCoord0 = rm_TexCoord0;\n"+
            "}";
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D sTexture;\n"+
            "varying vec2 vTexCoord0;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_FragColor = texture2D(sTexture, vTexCoord0);\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    // Each name must match a declaration in the sources above; the fields keep 0 until this runs.
    view_proj_matrix = getUniform("view_proj_matrix");
    rm_Vertex = getAttrib("rm_Vertex");
    rm_TexCoord0 = getAttrib("rm_TexCoord0");
    sTexture = getUniform("sTexture");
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

  public int getSTexture() {
    return sTexture;
  }

}

package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws a dirt texture (sTexture) as an overlay. No caller reads its locations, so none are
 * looked up.
 */
public class FilmDirtShader extends BaseShader {

  @Override
  protected void fillCode() {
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
  }

}

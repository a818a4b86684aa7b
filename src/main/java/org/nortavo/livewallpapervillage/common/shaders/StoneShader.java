package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * A texture (sTexture) lit by a fixed light from above: brightness 0.5 plus 0.5 times the
 * facing of the model-space normal (rm_Normal) towards +z. The matrix and sampler locations
 * are not looked up, as no caller reads them.
 */
public class StoneShader extends BaseShader {
  private int rm_Vertex;
  private int rm_TexCoord0;
  private int rm_Normal;

  @Override
  protected void fillCode() {
    String vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "attribute vec3 rm_Normal;\n"+
            "\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying float vLight;\n"+
            "void main() {\n"+
            "  gl_Position = view_proj_matrix * rm_Vertex;\n"+
            "  vTexCoord0 = rm_TexCoord0;\n"+
            "  vLight = 0.5 + 0.5 * max(normalize(rm_Normal).z, 0.0);\n"+
            "}";
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D sTexture;\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying float vLight;\n"+
            "\n"+
            "void main() {\n"+
            "  vec4 texel = texture2D(sTexture, vTexCoord0);\n"+
            "  gl_FragColor = vec4(texel.rgb * vLight, texel.a);\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    rm_Vertex = getAttrib("rm_Vertex");
    rm_TexCoord0 = getAttrib("rm_TexCoord0");
    rm_Normal = getAttrib("rm_Normal");
  }

  public int getRm_Vertex() {
    return rm_Vertex;
  }

  public int getRm_TexCoord0() {
    return rm_TexCoord0;
  }

  public int getRm_Normal() {
    return rm_Normal;
  }

}

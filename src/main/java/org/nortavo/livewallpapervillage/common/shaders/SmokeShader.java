package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Smoke: two layers of baseMap, at rm_TexCoord0 times scale, scroll along v and are averaged,
 * then multiplied by color. Colour and alpha fade to zero as the camera (camPos) comes within
 * fadeDist of the vertex, measured in x and y.
 */
public class SmokeShader extends BaseShader {
  private int view_proj_matrix;
  private int rm_Vertex;
  private int rm_TexCoord0;
  private int baseMap;
  private int scale;
  private int fTime;
  private int particlesHeight;
  private int fadeDist;
  private int step0;
  private int step1;
  private int camPos;
  private int color;

  @Override
  protected void fillCode() {
    // fTime / particlesHeight is the fraction of a scroll cycle (0 to 1 with the renderer's
    // values), and step0 and step1 are the texture repeats each layer moves per cycle, so whole
    // numbers wrap without a jump.
    String vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
            "uniform vec4 camPos;\n"+
            "uniform float fadeDist;\n"+
            "uniform float fTime;\n"+
            "uniform float scale;\n"+
            "uniform float particlesHeight;\n"+
            "uniform float step0;\n"+
            "uniform float step1;\n"+
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "varying float vFade;\n"+
            "void main() {\n"+
            "  gl_Position = view_proj_matrix * rm_Vertex;\n"+
            "  float cycle = fTime / particlesHeight;\n"+
            "  vec2 uv = rm_TexCoord0 * scale;\n"+
            "  vTexCoord0 = uv - vec2(0.0, cycle * step0);\n"+
            "  vTexCoord1 = uv + vec2(0.5, -cycle * step1);\n"+
            "  vFade = clamp(distance(rm_Vertex.xy, camPos.xy) / fadeDist, 0.0, 1.0);\n"+
            "}";
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D baseMap;\n"+
            "uniform vec4 color;\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "varying float vFade;\n"+
            "\n"+
            "void main() {\n"+
            "  vec4 layer0 = texture2D(baseMap, vTexCoord0);\n"+
            "  vec4 layer1 = texture2D(baseMap, vTexCoord1);\n"+
            "  gl_FragColor = (layer0 + layer1) * 0.5 * color * vFade;\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  @Override
  protected void fillUniformsAttributes() {
    view_proj_matrix = getUniform("view_proj_matrix");
    rm_Vertex = getAttrib("rm_Vertex");
    rm_TexCoord0 = getAttrib("rm_TexCoord0");
    baseMap = getUniform("baseMap");
    scale = getUniform("scale");
    fTime = getUniform("fTime");
    particlesHeight = getUniform("particlesHeight");
    fadeDist = getUniform("fadeDist");
    step0 = getUniform("step0");
    step1 = getUniform("step1");
    camPos = getUniform("camPos");
    color = getUniform("color");
  }

  public int getView_proj_matrix() {
    return view_proj_matrix;
  }

  public int getRm_Vertex() {
    return rm_Vertex;
  }

  public int getRm_TexCoord0() {
    return rm_TexCoord0;
  }

  public int getBaseMap() {
    return baseMap;
  }

  public int getScale() {
    return scale;
  }

  public int getfTime() {
    return fTime;
  }

  public int getParticlesHeight() {
    return particlesHeight;
  }

  public int getFadeDist() {
    return fadeDist;
  }

  public int getStep0() {
    return step0;
  }

  public int getStep1() {
    return step1;
  }

  public int getCamPos() {
    return camPos;
  }

  public int getColor() {
    return color;
  }

}

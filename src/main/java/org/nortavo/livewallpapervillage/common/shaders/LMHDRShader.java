package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Lightmapped shader. The diffuse map (rm_TexCoord0) is multiplied by the gradient map sampled
 * at the lightmap value, where the lightmap (rm_TexCoord1) channel is picked by lightmapChannel
 * (0 r, 1 g, 2 b). The result is mixed towards hdrAmbient as the view depth goes from
 * hdrStartDistance to hdrDistance.
 *
 * <p>Subclasses reuse the GLSL: VERTEX_DECLARATIONS and VERTEX_OUTPUTS for the vertex shader,
 * and fragmentShading, which must define vec4 shade(), for the fragment shader.
 */
public class LMHDRShader extends BaseShader {
  /** Vertex uniforms, attributes and varyings shared by the LMHDR shaders. */
  protected static final String VERTEX_DECLARATIONS = "uniform mat4 matViewProjection;\n"+
            "uniform float hdrDistance;\n"+
            "uniform float hdrStartDistance;\n"+
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "attribute vec2 rm_TexCoord1;\n"+
            "\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "varying float vHdr;\n";

  /**
   * Vertex statements run after gl_Position is set. gl_Position.w is the view depth, and vHdr
   * goes from 0 at hdrStartDistance to 1 at hdrDistance.
   */
  protected static final String VERTEX_OUTPUTS = "  vTexCoord0 = rm_TexCoord0;\n"+
            "  vTexCoord1 = rm_TexCoord1;\n"+
            "  float hdrRange = hdrDistance - hdrStartDistance;\n"+
            "  vHdr = clamp((gl_Position.w - hdrStartDistance) / hdrRange, 0.0, 1.0);\n";

  /** Fragment declarations shared by the LMHDR shaders, with vec4 light(vec4 diffuse). */
  protected static final String FRAGMENT_DECLARATIONS = "precision mediump float;\n"+
            "uniform sampler2D diffuseMap;\n"+
            "uniform sampler2D lightMap;\n"+
            "uniform sampler2D gradientMap;\n"+
            "uniform int lightmapChannel;\n"+
            "uniform vec4 hdrAmbient;\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "varying float vHdr;\n"+
            "\n"+
            "vec4 light(vec4 diffuse) {\n"+
            "  vec4 lm = texture2D(lightMap, vTexCoord1);\n"+
            "  float value = lm.r;\n"+
            "  if (lightmapChannel == 1) {\n"+
            "    value = lm.g;\n"+
            "  } else if (lightmapChannel == 2) {\n"+
            "    value = lm.b;\n"+
            "  }\n"+
            "  vec4 lit = diffuse * texture2D(gradientMap, vec2(value, 0.5));\n"+
            "  return mix(lit, hdrAmbient, vHdr);\n"+
            "}\n";

  private int matViewProjection;
  private int rm_Vertex;
  private int rm_TexCoord0;
  private int rm_TexCoord1;
  private int diffuseMap;
  private int lightMap;
  private int gradientMap;
  private int lightmapChannel;
  private int hdrDistance;
  private int hdrStartDistance;
  private int hdrAmbient;
  /** Depth-of-field uniforms: found only in the programs of the DOF subclasses. */
  private int fViewportDimensions;
  private int focus;
  private int range;
  private int blur;

  @Override
  protected void fillCode() {
    String vertexShaderCode = VERTEX_DECLARATIONS +
            "void main() {\n"+
            "  gl_Position = matViewProjection * rm_Vertex;\n"+
            VERTEX_OUTPUTS +
            "}";
    String fragmentShaderCode = fragmentShading() +
            "\n"+
            "void main() {\n"+
            "  gl_FragColor = shade();\n"+
            "}";
    this.vertexShaderCode = vertexShaderCode;
    this.fragmentShaderCode = fragmentShaderCode;
  }

  /**
   * Fragment declarations and vec4 shade(), the lit colour, without main.
   */
  protected String fragmentShading() {
    return FRAGMENT_DECLARATIONS +
            "\n"+
            "vec4 shade() {\n"+
            "  return light(texture2D(diffuseMap, vTexCoord0));\n"+
            "}\n";
  }

  /**
   * Fragment code of the depth-of-field subclasses. fViewportDimensions is the viewport size in
   * pixels, so gl_FragCoord.xy / fViewportDimensions addresses the blur texture in screen space.
   * focus is a window depth (0 near plane, 1 far plane), and the blur weight grows by range per
   * unit of depth away from it, up to 1.
   */
  protected String dofFragmentCode() {
    return fragmentShading() +
            "uniform sampler2D blur;\n"+
            "uniform vec2 fViewportDimensions;\n"+
            "uniform float focus;\n"+
            "uniform float range;\n"+
            "\n"+
            "void main() {\n"+
            "  float amount = clamp(abs(gl_FragCoord.z - focus) * range, 0.0, 1.0);\n"+
            "  vec4 blurred = texture2D(blur, gl_FragCoord.xy / fViewportDimensions);\n"+
            "  gl_FragColor = mix(shade(), blurred, amount);\n"+
            "}";
  }

  @Override
  protected void fillUniformsAttributes() {
    matViewProjection = getUniform("matViewProjection");
    rm_Vertex = getAttrib("rm_Vertex");
    rm_TexCoord0 = getAttrib("rm_TexCoord0");
    rm_TexCoord1 = getAttrib("rm_TexCoord1");
    diffuseMap = getUniform("diffuseMap");
    lightMap = getUniform("lightMap");
    gradientMap = getUniform("gradientMap");
    lightmapChannel = getUniform("lightmapChannel");
    hdrDistance = getUniform("hdrDistance");
    hdrStartDistance = getUniform("hdrStartDistance");
    hdrAmbient = getUniform("hdrAmbient");
    fViewportDimensions = getUniform("fViewportDimensions");
    focus = getUniform("focus");
    range = getUniform("range");
    blur = getUniform("blur");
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

  public int getDiffuseMap() {
    return diffuseMap;
  }

  public int getLightMap() {
    return lightMap;
  }

  public int getGradientMap() {
    return gradientMap;
  }

  public int getLightmapChannel() {
    return lightmapChannel;
  }

  public int getHdrDistance() {
    return hdrDistance;
  }

  public int getHdrStartDistance() {
    return hdrStartDistance;
  }

  public int getHdrAmbient() {
    return hdrAmbient;
  }

  public int getfViewportDimensions() {
    return fViewportDimensions;
  }

  public int getFocus() {
    return focus;
  }

  public int getRange() {
    return range;
  }

  public int getBlur() {
    return blur;
  }

}

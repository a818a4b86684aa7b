/*
 * Holds the GLSL source for a lightmapped surface with an environment reflection, and the
 * locations of its matrix and four attributes. fillCode stores the source and
 * fillUniformsAttributes looks each input up by its GLSL name. The vertex stage produces three
 * coordinate sets, and the fragment stage samples one texture with each.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * The diffuse map (rm_TexCoord0) mixed half and half with a spherical environment map, then
 * multiplied by the lightmap (rm_TexCoord1). The environment map is addressed by the normal
 * (rm_Normal) as transformed by view_proj_matrix. The sampler locations are not looked up, so
 * all samplers read unit 0.
 */
public class SphericalMapLMShader extends BaseShader {
  private int view_proj_matrix;
  private int rm_Vertex;
  private int rm_TexCoord0;
  private int rm_TexCoord1;
  private int rm_Normal;

  @Override
  protected void fillCode() {
    // The normal gets w 0 so translation in the matrix does not move it; its normalised x and y,
    // each from -1 to 1, are mapped to 0 to 1, so a normal ending up along +x samples (1, 0.5) and
    // one with x and y both 0 samples (0.5, 0.5). A zero rm_Normal cannot be normalised.
    String vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "attribute vec2 rm_TexCoord1;\n"+
            "attribute vec3 rm_Normal;\n"+
            "\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "varying vec2 vSphereCoord;\n"+
            "void main() {\n"+
            "  gl_Position = view_proj_matrix * rm_Vertex;\n"+
            "  vTexCoord0 = rm_TexCoord0;\n"+
            "  vTexCoord1 = rm_TexCoord1;\n"+
            "  vec3 normal = normalize((view_proj_matrix * vec4(rm_Normal, 0.0)).xyz);\n"+
            "  vSphereCoord = normal.xy * 0.5 + 0.5;\n"+
            "}";
    // The half-and-half mix of a diffuse 0.8 and a reflection 0.4 is 0.6, and a lightmap of 0.5
    // then gives 0.3; the lightmap is not doubled here, so it only darkens.
    String fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D diffuseMap;\n"+
            "uniform sampler2D sphereMap;\n"+
            "uniform sampler2D lightMap;\n"+
            "varying vec2 vTexCoord0;\n"+
            "varying vec2 vTexCoord1;\n"+
            "varying vec2 vSphereCoord;\n"+
            "\n"+
            "void main() {\n"+
            "  vec4 diffuse = texture2D(diffuseMap, vTexCoord0);\n"+
            "  vec4 reflection = texture2D(sphereMap, vSphereCoord);\n"+
            "  gl_FragColor = mix(diffuse, reflection, 0.5) * texture2D(lightMap, vTexCoord1);\n"+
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
    rm_Normal = getAttrib("rm_Normal");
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

  public int getRm_Normal() {
    return rm_Normal;
  }

}

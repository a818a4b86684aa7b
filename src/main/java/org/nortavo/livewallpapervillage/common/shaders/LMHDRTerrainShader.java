/*
 * Adds a second diffuse texture and a per-vertex blend weight to the lightmapped shader. fillCode
 * builds the base program first and then replaces only the vertex source, so the fragment source
 * comes from the overriding fragmentShading. fillUniformsAttributes fills the base locations
 * before adding rm_R and diffuseMap2.
 */
package org.nortavo.livewallpapervillage.common.shaders;

/**
 * LMHDRShader whose diffuse colour blends diffuseMap into diffuseMap2 by the per-vertex rm_R
 * (0 gives diffuseMap, 1 diffuseMap2), both sampled at rm_TexCoord0.
 */
public class LMHDRTerrainShader extends LMHDRShader {
  private int rm_R;
  private int diffuseMap2;

  @Override
  protected void fillCode() {
    super.fillCode();
    // vR passes the weight on unchanged; for example rm_R = 0.25 yields three parts diffuseMap to
    // one part diffuseMap2.
    this.vertexShaderCode = VERTEX_DECLARATIONS +
            "attribute float rm_R;\n"+
            "varying float vR;\n"+
            "\n"+
            "void main() {\n"+
            "  gl_Position = matViewProjection * rm_Vertex;\n"+
            "  vR = rm_R;\n"+
            VERTEX_OUTPUTS +
            "}";
  }

  @Override
  protected String fragmentShading() {
    return FRAGMENT_DECLARATIONS +
            "uniform sampler2D diffuseMap2;\n"+
            "varying float vR;\n"+
            "\n"+
            "vec4 shade() {\n"+
            "  vec4 diffuse = mix(texture2D(diffuseMap, vTexCoord0),\n"+
            "      texture2D(diffuseMap2, vTexCoord0), vR);\n"+
            "  return light(diffuse);\n"+
            "}\n";
  }

  @Override
  protected void fillUniformsAttributes() {
    super.fillUniformsAttributes();
    rm_R = getAttrib("rm_R");
    diffuseMap2 = getUniform("diffuseMap2");
  }

  public int getRm_R() {
    return rm_R;
  }

  public int getDiffuseMap2() {
    return diffuseMap2;
  }

}

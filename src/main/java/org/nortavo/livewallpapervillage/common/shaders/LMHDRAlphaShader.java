package org.nortavo.livewallpapervillage.common.shaders;

/**
 * LMHDRShader with an alpha test: fragments where the red channel of alphaMap, sampled at
 * rm_TexCoord0, is below 0.5 are discarded.
 */
public class LMHDRAlphaShader extends LMHDRShader {
  private int alphaMap;

  @Override
  protected String fragmentShading() {
    return FRAGMENT_DECLARATIONS +
            "uniform sampler2D alphaMap;\n"+
            "\n"+
            "vec4 shade() {\n"+
            "  if (texture2D(alphaMap, vTexCoord0).r < 0.5) {\n"+
            "    discard;\n"+
            "  }\n"+
            "  return light(texture2D(diffuseMap, vTexCoord0));\n"+
            "}\n";
  }

  @Override
  protected void fillUniformsAttributes() {
    super.fillUniformsAttributes();
    alphaMap = getUniform("alphaMap");
  }

  public int getAlphaMap() {
    return alphaMap;
  }

}

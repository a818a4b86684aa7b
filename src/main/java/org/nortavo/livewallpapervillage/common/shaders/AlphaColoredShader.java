package org.nortavo.livewallpapervillage.common.shaders;

/**
 * DiffuseColoredShader with an alpha test: fragments whose texture alpha is below 0.5 are
 * discarded, the rest are the texel times color.
 */
public class AlphaColoredShader extends DiffuseColoredShader {

  @Override
  protected void fillCode() {
    super.fillCode();
    this.fragmentShaderCode = "precision mediump float;\n"+
            "uniform sampler2D sTexture;\n"+
            "uniform vec4 color;\n"+
            "varying vec2 vTexCoord0;\n"+
            "\n"+
            "void main() {\n"+
            "  vec4 texel = texture2D(sTexture, vTexCoord0);\n"+
            "  if (texel.a < 0.5) {\n"+
            "    discard;\n"+
            "  }\n"+
            "  gl_FragColor = texel * color;\n"+
            "}";
  }

}

package org.nortavo.livewallpapervillage.common.shaders;

/**
 * LMHDRAlphaShader whose vertices sway. Each vertex moves by sin(wavePhase + phase) times the
 * first two columns of animMatrix, where the phase depends on the vertex position so that
 * neighbouring parts do not move in step.
 */
public class LMHDRAlphaAnimatedShader extends LMHDRAlphaShader {
  private int wavePhase;
  private int animMatrix;

  @Override
  protected void fillCode() {
    super.fillCode();
    this.vertexShaderCode = VERTEX_DECLARATIONS +
            "uniform float wavePhase;\n"+
            "uniform mat3 animMatrix;\n"+
            "\n"+
            "void main() {\n"+
            "  float wave = sin(wavePhase + dot(rm_Vertex.xyz, vec3(0.05, 0.05, 0.1)));\n"+
            "  vec4 position = rm_Vertex;\n"+
            "  position.xyz += animMatrix * vec3(wave, wave, 0.0);\n"+
            "  gl_Position = matViewProjection * position;\n"+
            VERTEX_OUTPUTS +
            "}";
  }

  @Override
  protected void fillUniformsAttributes() {
    super.fillUniformsAttributes();
    wavePhase = getUniform("wavePhase");
    animMatrix = getUniform("animMatrix");
  }

  public int getWavePhase() {
    return wavePhase;
  }

  public int getAnimMatrix() {
    return animMatrix;
  }

}

package org.nortavo.livewallpapervillage.common.shaders;

/**
 * Test shader for instanced drawing, shaded as LMHDRShader. GLSL ES 1.00 has no instance id, so
 * every instance is drawn in the same place.
 */
public class LMHDRInstancedTestShader extends LMHDRShader {
}

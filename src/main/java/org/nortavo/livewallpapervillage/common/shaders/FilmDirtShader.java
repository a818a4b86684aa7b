package org.nortavo.livewallpapervillage.common.shaders;

/**
 * Draws a dirt texture (sTexture) as an overlay, the way DiffuseShader draws its texture.
 */
public class FilmDirtShader extends DiffuseShader {
}

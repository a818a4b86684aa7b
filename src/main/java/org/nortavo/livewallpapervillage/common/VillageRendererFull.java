/*
 * Extends the base village renderer with a season index. setSeason records a change and requests a
 * scene reload; refreshScene runs the base refresh first, then unloads the seasonal textures and
 * loads them again under names that the overridden getters build with the season suffix.
 */
package org.nortavo.livewallpapervillage.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.nortavo.livewallpapertulips.common.IWallpaper;

/**
 * The village with its settings applied, seasons included. A season other than summer swaps the
 * roof, grass, ground, vegetation-alpha and character textures for its own variants (the same
 * names with _autumn or _winter before .pkm); a change of season reloads them on the next frame.
 */
public class VillageRendererFull extends BaseVillageRenderer {
  /**
   * Indexed by season, so season must be 0, 1 or 2; index 0 leaves names as they are.
   */
  private static final String[] SEASON_SUFFIXES = {"", "_autumn", "_winter"};
  /**
   * Starts at 0, so setSeason(0) on a new renderer changes nothing.
   */
  private int season;
  /**
   * Set by setSeason and cleared by refreshScene, so one change swaps the textures once.
   */
  private boolean bSeasonChanged;

  public VillageRendererFull(Context context, IWallpaper wallpaper) {
    super(context, wallpaper);
  }

  /** Each app's renderer applies its own settings. */
  public void initPreferences(SharedPreferences prefs) {
  }

  public void setSeason(int season) {
    if (season != this.season) {
      this.season = season;
      bSeasonChanged = true;
      setReloadScene(true);
    }
  }

  @Override
  protected void refreshScene() {
    super.refreshScene();
    if (!bSeasonChanged) {
      return;
    }
    bSeasonChanged = false;
    // The old handles are collected before the fields are overwritten below; unloading them first
    // keeps the previous season's textures from staying loaded with nothing referring to them.
    int[] old = {diffuseRoofID, diffuseGrass, diffuseGround, alphaVegetationID, diffuseArcher1, diffuseArcher2,
        diffuseArcher3, diffuseArcher4, diffuseWarrior1, diffuseWarrior2, diffuseWoman1, diffuseWoman2, diffuseWoman3, diffuseWoman4};
    for (int texture : old) {
      unloadTexture(texture);
    }
    diffuseRoofID = getGLLoader().loadETC1Texture(getRoofTexture());
    diffuseGrass = getGLLoader().loadETC1TextureWithMipmaps(getGrassTexture(), 9);
    diffuseGround = getGLLoader().loadETC1TextureWithMipmaps(getGroundTexture(), 9);
    alphaVegetationID = getGLLoader().loadETC1Texture(getVegetationAlphaTexture(), false);
    diffuseArcher1 = loadCharacter("archer256");
    diffuseArcher2 = loadCharacter("archer_blue");
    diffuseArcher3 = loadCharacter("archer_gray");
    diffuseArcher4 = loadCharacter("archer_red");
    diffuseWarrior1 = loadCharacter("warrior");
    diffuseWarrior2 = loadCharacter("warrior_green");
    diffuseWoman1 = loadCharacter("woman");
    diffuseWoman2 = loadCharacter("woman_green");
    diffuseWoman3 = loadCharacter("woman_brown");
    diffuseWoman4 = loadCharacter("woman_blue");
  }

  private int loadCharacter(String name) {
    // For example, woman_blue becomes textures/characters/woman_blue, passed through the base name
    // builder and then through seasonal.
    return getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/" + name));
  }

  private String seasonal(String texture) {
    // Replaces every .pkm in the name: with season 1, roof.pkm becomes roof_autumn.pkm; a name
    // without .pkm comes back unchanged.
    return texture.replace(".pkm", SEASON_SUFFIXES[season] + ".pkm");
  }

  @Override
  protected String getRoofTexture() {
    return seasonal(super.getRoofTexture());
  }

  @Override
  protected String getGrassTexture() {
    return seasonal(super.getGrassTexture());
  }

  @Override
  protected String getGroundTexture() {
    return seasonal(super.getGroundTexture());
  }

  @Override
  protected String getVegetationAlphaTexture() {
    return seasonal(super.getVegetationAlphaTexture());
  }

  @Override
  protected String getCharacterTextureName(String string) {
    return seasonal(super.getCharacterTextureName(string));
  }
}

/*
 * One static array of four presets, returned itself, so its index order matters to every caller.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.GLColor;

/**
 * The four times of day, indexed as BaseVillageRenderer.updateTimeOfDay picks them: 0 night,
 * 1 morning, 2 evening, 3 day.
 */
public class Scenes {
  /**
   * Each name builds its texture names: night gives lightmap_1024_night, diffuse_night and
   * sky_night; hdrStartDistance is below hdrDistance in every entry.
   */
  private static final ScenePreset[] scenes = {
      new ScenePreset("night", 300, 2500, new GLColor(10, 14, 40), new GLColor(90, 100, 150), new GLColor(40, 40, 60)),
      new ScenePreset("morning", 800, 4000, new GLColor(240, 170, 150), new GLColor(230, 200, 190), new GLColor(150, 130, 120)),
      new ScenePreset("evening", 600, 3500, new GLColor(230, 110, 60), new GLColor(230, 170, 130), new GLColor(140, 100, 80)),
      new ScenePreset("day", 1200, 6000, new GLColor(170, 210, 250), new GLColor(255, 255, 255), new GLColor(160, 160, 160)),
  };

  public static ScenePreset[] getScenes() {
    return scenes;
  }
}

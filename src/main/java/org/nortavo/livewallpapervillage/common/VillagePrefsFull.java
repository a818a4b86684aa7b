package org.nortavo.livewallpapervillage.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The village settings screen. It stores its settings in the preferences file that
 * getPreferencesIdentifier names and shows getSettingsResource; the static getters read each
 * setting with its default.
 */
public abstract class VillagePrefsFull extends PreferenceActivity {
  public static final String OPT_AUTO_ROTATE = "auto_rotate";
  public static final String OPT_SPEED = "speed";
  public static final String OPT_ROTATE = "rotate";
  /** An index into Scenes.getScenes(), or -1 to follow the time of day. */
  public static final String OPT_SCENE = "scene";
  public static final String OPT_CHARACTERS = "characters";
  public static final String OPT_INSECTS = "insects";
  /** 0 summer, 1 autumn, 2 winter. */
  public static final String OPT_SEASON = "season";

  protected abstract int getSettingsResource();

  protected abstract String getPreferencesIdentifier();

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    getPreferenceManager().setSharedPreferencesName(getPreferencesIdentifier());
    addPreferencesFromResource(getSettingsResource());
  }

  public static boolean getAutoRotate(SharedPreferences prefs) {
    return prefs.getBoolean(OPT_AUTO_ROTATE, false);
  }

  public static float getSpeed(SharedPreferences prefs) {
    return Float.parseFloat(prefs.getString(OPT_SPEED, "1.0"));
  }

  public static boolean getRotate(SharedPreferences prefs) {
    return prefs.getBoolean(OPT_ROTATE, true);
  }

  public static int getScene(SharedPreferences prefs) {
    return Integer.parseInt(prefs.getString(OPT_SCENE, "-1"));
  }

  public static boolean getCharacters(SharedPreferences prefs) {
    return prefs.getBoolean(OPT_CHARACTERS, true);
  }

  public static boolean getInsects(SharedPreferences prefs) {
    return prefs.getBoolean(OPT_INSECTS, true);
  }

  public static int getSeason(SharedPreferences prefs) {
    return Integer.parseInt(prefs.getString(OPT_SEASON, "0"));
  }
}

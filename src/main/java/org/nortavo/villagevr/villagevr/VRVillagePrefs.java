/*
 * Extends the full village preference screen with VR settings. It also exposes static readers that
 * turn stored SharedPreferences values into typed settings, each falling back to a built-in
 * default when its key is absent. The renderer calls these readers when it loads preferences, and
 * the screen adds an up button that closes it.
 */
package org.nortavo.villagevr.villagevr;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import org.nortavo.livewallpapervillage.common.CameraMode;
import org.nortavo.livewallpapervillage.common.VillagePrefsFull;
import org.nortavo.vrcommon.HeadtrackingMode;

public class VRVillagePrefs extends VillagePrefsFull {

	public static final String OPT_SOUND = "sound";
	public static final boolean OPT_SOUND_DEF = true;
	
	public static final String OPT_FISHEYE = "fisheye";
	private static final boolean OPT_FISHEYE_DEF = true;	

	public static final String OPT_FISHEYE_QUALITY = "fisheye_quality";
	private static final String OPT_FISHEYE_QUALITY_DEF = "0.79";
	
	public static final String OPT_HEADTRACK_MODE = "headtrack_mode";
	public static final String OPT_HEADTRACK_MODE_DEF = "Google";
	
	public static boolean getFisheye( SharedPreferences prefs) {
		return prefs.getBoolean( OPT_FISHEYE, OPT_FISHEYE_DEF);
	}

	/**
	 * The quality is stored as a string. A stored value that is not a number makes
	 * Float.parseFloat throw NumberFormatException.
	 */
	public static float getFisheyeQuality( SharedPreferences prefs) {
		return Float.parseFloat( prefs.getString( OPT_FISHEYE_QUALITY, OPT_FISHEYE_QUALITY_DEF));
	}

	public static boolean getSound( SharedPreferences prefs) {
		return prefs.getBoolean( OPT_SOUND, OPT_SOUND_DEF);
	}

	public static HeadtrackingMode getHeadtrackingMode( SharedPreferences prefs) {
		// Starts at Google, so a stored string that matches none of the three names, such as a
		// misspelled one, yields Google.
		HeadtrackingMode mode = HeadtrackingMode.Google;

		String str = prefs.getString(OPT_HEADTRACK_MODE, OPT_HEADTRACK_MODE_DEF);
		if (str.equals( "GameRotation")) mode = HeadtrackingMode.GameRotation;
		if (str.equals( "Rotation")) mode = HeadtrackingMode.Rotation;
		if (str.equals( "Google")) mode = HeadtrackingMode.Google;
		
		return mode;
	}

	protected int getSettingsResource() { return R.xml.settings; }
	protected String getPreferencesIdentifier() { return "org.nortavo.villagevr.villagevr"; }
	
    @Override
    protected void onCreate( Bundle icicle) {
        super.onCreate( icicle);        
        // getActionBar exists only from API level 11, so older devices skip the up-button setup.
        if (Build.VERSION.SDK_INT >= 11) {
        	ActionBar actionBar = getActionBar();
        	actionBar.setHomeButtonEnabled(true);
        	actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    
    @Override
    public boolean onMenuItemSelected( int i_nFeatureID, MenuItem i_objItem) {
        // Only the home item acts, by closing the screen. Returning true for every item marks all
        // menu selections as handled.
        switch( i_objItem.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }    

	/**
	 * Ignores the stored preferences and always reports Navigation.
	 */
	public static CameraMode getCameraMode( SharedPreferences prefs) {
		return CameraMode.Navigation;
	}    
}

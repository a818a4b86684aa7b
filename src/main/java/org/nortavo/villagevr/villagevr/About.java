/*
 * Customises the shared about screen: the web-site button opens a store search for the publisher's
 * apps, other clicks go to the parent, and the app reports itself as the full version.
 */
package org.nortavo.villagevr.villagevr;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.nortavo.livewallpapertulips.common.AboutActivity;

public class About extends AboutActivity {	 
	 public void onClick(View view) {
		 if (view.getId() == R.id.btnWebSite) {
			 Uri uri = Uri.parse( "market://search?q=pub:Example+Developer");
			 Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		     startActivity(intent);			 
		 }
		 else {
			 super.onClick(view);
		 }
	 }

	@Override
	protected Boolean isFullVersion() {
		return true;
	}

	@Override
	protected String getFullVersionPackageName() {	
		return "org.nortavo.livewallpaperwatervr";
	}
	
}

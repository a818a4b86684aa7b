package org.nortavo.livewallpapertulips.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.nortavo.vrcommon.R;

/**
 * Shows the about text with a web-site button and, unless this is the full version, a button
 * that opens the full version's store page.
 */
public abstract class AboutActivity extends Activity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
    findViewById(R.id.btnWebSite).setOnClickListener(this);
    View fullVersion = findViewById(R.id.btnFullVersion);
    if (isFullVersion()) {
      fullVersion.setVisibility(View.GONE);
    } else {
      fullVersion.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btnFullVersion) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getFullVersionPackageName())));
    }
  }

  protected abstract Boolean isFullVersion();

  protected abstract String getFullVersionPackageName();
}

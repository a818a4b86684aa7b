/*
 * Opens the About screen the way a user would, from the Cardboard screen's menu. It then checks
 * the shown text, the hidden full-version button, and the store search that the web-site button
 * starts.
 */
package org.nortavo.villagevr.villagevr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The About screen, opened from the Cardboard screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

  @Test
  public void showsTheTextAndOpensTheWebSite() {
    // The Cardboard screen expects sensors and media before it starts, so the phone is prepared
    // first.
    ScreenTestSupport.preparePhone();
    VillageVRActivity vr = Robolectric.buildActivity(VillageVRActivity.class).setup().get();
    shadowOf(vr).clickMenuItem(R.id.action_about);
    // About is built from the exact intent the VR screen started, so it receives whatever that
    // menu action put in it.
    About about = Robolectric.buildActivity(About.class, shadowOf(vr).getNextStartedActivity()).setup().get();

    TextView text = about.findViewById(R.id.about_content);
    assertEquals(about.getString(R.string.about_value), text.getText().toString());
    assertEquals("the full version needs no button", View.GONE, about.findViewById(R.id.btnFullVersion).getVisibility());

    about.findViewById(R.id.btnWebSite).performClick();
    Intent intent = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    // The button is expected to open a market search URI with ACTION_VIEW.
    assertEquals("market://search?q=pub:Example+Developer", intent.getData().toString());
  }
}

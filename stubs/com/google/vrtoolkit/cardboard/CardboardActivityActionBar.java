// Stand-in for the Cardboard toolkit's activity with an action bar. Instead of the toolkit's
// viewer handling it is a plain Activity (the app's theme gives the bar) that pauses and resumes
// its CardboardView and can turn screen taps into onCardboardTrigger calls.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;

public class CardboardActivityActionBar extends Activity {

  private CardboardView cardboardView;
  private boolean convertTapIntoTrigger;

  /** Remembers the view that this activity pauses and resumes. */
  public void setCardboardView(CardboardView view) {
    cardboardView = view;
    applyTapTarget();
  }

  /** When on, a touch-down on the CardboardView calls onCardboardTrigger. Off by default. */
  public void setConvertTapIntoTrigger(boolean enabled) {
    convertTapIntoTrigger = enabled;
    applyTapTarget();
  }

  /** Called for a converted tap. The base does nothing. */
  public void onCardboardTrigger() {
  }

  @Override
  protected void onPause() {
    if (cardboardView != null) {
      cardboardView.onPause();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (cardboardView != null) {
      cardboardView.onResume();
    }
  }

  // Works whichever of the two setters is called first.
  private void applyTapTarget() {
    if (cardboardView != null) {
      cardboardView.setTriggerTarget(convertTapIntoTrigger ? this : null);
    }
  }
}

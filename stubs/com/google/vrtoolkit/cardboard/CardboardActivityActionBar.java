// Stand-in for the Cardboard toolkit's activity with an action bar. Instead of the toolkit's
// viewer handling it is a plain Activity (the app's theme gives the bar) that pauses and resumes
// its CardboardView, calls onCardboardTrigger when the viewer's magnet is pulled and can turn
// screen taps into onCardboardTrigger calls.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;
import android.os.Bundle;

import com.google.vrtoolkit.cardboard.sensors.MagnetSensor;

public class CardboardActivityActionBar extends Activity
    implements MagnetSensor.OnCardboardTriggerListener {

  private CardboardView cardboardView;
  private MagnetSensor magnetSensor;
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

  /** Called for a magnet pull or a converted tap. The base does nothing. */
  @Override
  public void onCardboardTrigger() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    magnetSensor = new MagnetSensor(this);
    magnetSensor.setOnCardboardTriggerListener(this);
  }

  @Override
  protected void onPause() {
    magnetSensor.stop();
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
    magnetSensor.start();
  }

  // Works whichever of the two setters is called first.
  private void applyTapTarget() {
    if (cardboardView != null) {
      cardboardView.setTriggerTarget(convertTapIntoTrigger ? this : null);
    }
  }
}

package org.nortavo.livewallpapertulips.common;

/**
 * A fraction of a period in [0, 1] advanced by elapsed milliseconds. A repeating timer wraps back
 * below 1; a one-shot timer stops at exactly 1.0 until reset.
 */
public class RotatingTimer {
  private final float period;
  private final boolean repeat;
  private float timer;

  public RotatingTimer(float period) {
    this(period, true);
  }

  public RotatingTimer(float period, boolean repeat) {
    this.period = period;
    this.repeat = repeat;
  }

  public void iterate(long now, long last) {
    timer += (now - last) / period;
    if (repeat) {
      timer %= 1.0f;
    } else if (timer > 1.0f) {
      timer = 1.0f;
    }
  }

  public float getTimer() {
    return timer;
  }

  public void reset() {
    timer = 0;
  }
}

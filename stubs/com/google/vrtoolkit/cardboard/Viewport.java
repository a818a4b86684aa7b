// Stand-in for the Cardboard toolkit's viewport, which CardboardView hands to onFinishFrame.
// Instead of lens-derived bounds it holds nothing: the app reads none.
package com.google.vrtoolkit.cardboard;

public class Viewport {
  Viewport() {
  }
}

// Stand-in for the Cardboard toolkit's viewport. Instead of lens-derived bounds it holds the
// rectangle CardboardView sets from the surface size, in pixels.
package com.google.vrtoolkit.cardboard;

public class Viewport {
  public int x;
  public int y;
  public int width;
  public int height;

  Viewport() {
  }
}

package org.nortavo.livewallpapertulips.common;

/**
 * Screen-space picking helper; it keeps the size of the surface that touches are measured on.
 */
public class IntersectionsUtil {
  private int screenWidth;
  private int screenHeight;

  public void setScreenWidth(int screenWidth) {
    this.screenWidth = screenWidth;
  }

  public void setScreenHeight(int screenHeight) {
    this.screenHeight = screenHeight;
  }
}

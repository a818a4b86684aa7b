package org.nortavo.livewallpapervillage.common;

import java.util.Comparator;

import org.nortavo.livewallpapertulips.common.Point3D;

/**
 * Orders objects nearest first by the horizontal distance from the eye (x, y) to the centre of
 * their model's bounding box, so that opaque objects are drawn front to back.
 */
public class DistanceComparator implements Comparator<HouseParams> {
  private float x;
  private float y;

  public void setX(float x) { this.x = x; }

  public void setY(float y) { this.y = y; }

  @Override
  public int compare(HouseParams a, HouseParams b) {
    return Float.compare(distanceSquare(a), distanceSquare(b));
  }

  private float distanceSquare(HouseParams params) {
    Point3D min = params.getModel().getPointBoundingMin();
    Point3D max = params.getModel().getPointBoundingMax();
    float dx = (min.x + max.x) / 2 - x;
    float dy = (min.y + max.y) / 2 - y;
    return dx * dx + dy * dy;
  }
}

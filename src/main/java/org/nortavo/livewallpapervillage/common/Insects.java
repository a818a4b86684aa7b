/*
 * Static flight data: closed Spline3D loops for butterflies and fixed centre points for fireflies,
 * returned as the shared arrays themselves.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * Where the insects fly: butterflies loop over the gardens by day, fireflies swarm round their
 * centres at night.
 */
public class Insects {
  /**
   * Three closed loops, the third with only three points; each loop gives every segment an equal
   * share of t, so at t = 0.5 the first loop is at (1750, 8700, 35).
   */
  private static final Spline3D[] butterflySplines = {
      new Spline3D(new Point3D(1600, 8650, 30), new Point3D(1700, 8600, 45), new Point3D(1750, 8700, 35), new Point3D(1650, 8760, 40)),
      new Spline3D(new Point3D(2150, 8950, 35), new Point3D(2300, 8900, 50), new Point3D(2350, 9050, 40), new Point3D(2200, 9100, 45)),
      new Spline3D(new Point3D(1300, 9100, 30), new Point3D(1400, 9200, 40), new Point3D(1250, 9250, 50)),
  };

  private static final Point3D[] fireflyCenters = {
      new Point3D(1700, 8800, 40),
      new Point3D(2200, 8450, 35),
      new Point3D(2450, 9000, 45),
      new Point3D(1300, 8900, 40),
      new Point3D(1900, 9300, 35),
  };

  public static Spline3D[] getButterflySplines() { return butterflySplines; }

  public static Point3D[] getFireflyCenters() { return fireflyCenters; }
}

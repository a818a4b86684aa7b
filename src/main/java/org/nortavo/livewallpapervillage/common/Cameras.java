/*
 * Static tables of camera placements, the cinematic loop and the walking splines, read through
 * static getters. Every getter returns the shared array or object itself, and Point3D fields are
 * public, so a caller that writes into a returned value changes it for every later reader. The
 * cinematic loop's camera, look-at and banking splines each have eight entries, so one path time
 * lands on matching control points of all three.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.CameraPosition;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline1D;
import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * Camera placements and paths in the village (x about 1000 to 2700, y about 8000 to 9500, ground
 * near z 0). The walking splines run along the lanes between the navigation points at ground
 * level; they are the characters' walks.
 */
public class Cameras {
  /**
   * The second point of every fixed CameraPosition below; one Point3D instance is shared by all
   * three, so changing it moves all three.
   */
  private static final Point3D VILLAGE_CENTRE = new Point3D(1900, 8750, 30);

  private static final CameraPosition[] cameraPositions = {
      new CameraPosition(new Point3D(2065, 9263, 143), VILLAGE_CENTRE),
      new CameraPosition(new Point3D(1928, 8248, 47), VILLAGE_CENTRE),
      new CameraPosition(new Point3D(1474, 9065, 95), VILLAGE_CENTRE),
  };

  /**
   * Entry i here and entry i in positionsEnd share their heights: the first points sit at 120, 140
   * and 160, and every second point sits at 40.
   */
  private static final CameraPosition[] positionsStart = {
      new CameraPosition(new Point3D(1300, 8400, 120), new Point3D(1900, 8700, 40)),
      new CameraPosition(new Point3D(2600, 8300, 140), new Point3D(2100, 8800, 40)),
      new CameraPosition(new Point3D(1200, 9300, 160), new Point3D(1800, 8900, 40)),
  };

  private static final CameraPosition[] positionsEnd = {
      new CameraPosition(new Point3D(1500, 9200, 120), new Point3D(2000, 8800, 40)),
      new CameraPosition(new Point3D(2700, 9100, 140), new Point3D(2100, 8700, 40)),
      new CameraPosition(new Point3D(2300, 9500, 160), new Point3D(1900, 8900, 40)),
  };

  /** A loop around the village, 250 to 330 up, looking into it. */
  private static final CameraPath path = new CameraPath(
      new Spline3D(new Point3D(1900, 7850, 260), new Point3D(2600, 8100, 300), new Point3D(2850, 8750, 280),
          new Point3D(2600, 9400, 320), new Point3D(1900, 9650, 250), new Point3D(1200, 9400, 300),
          new Point3D(950, 8750, 330), new Point3D(1200, 8100, 280)),
      new Spline3D(new Point3D(1900, 8600, 40), new Point3D(2200, 8600, 60), new Point3D(2300, 8750, 40),
          new Point3D(2200, 8900, 60), new Point3D(1900, 8900, 40), new Point3D(1600, 8900, 60),
          new Point3D(1500, 8750, 40), new Point3D(1600, 8600, 60)),
      new Spline1D(0, 0.05f, 0, -0.05f, 0, 0.05f, 0, -0.05f));

  /** The ring of lanes through navigation points 0 to 12. */
  private static final Spline3D splineWalking1 = new Spline3D(
      new Point3D(1488.6042f, 8730.965f, -0.841003f), new Point3D(1863.2991f, 8656.98f, 0.861023f),
      new Point3D(2083.4854f, 8659.73f, -0.96637f), new Point3D(2241.0454f, 8559.27f, 1f),
      new Point3D(2598.494f, 8676.972f, 1.323853f), new Point3D(2706.8027f, 8881.307f, 0.223083f),
      new Point3D(2540.655f, 9059.393f, -4.999237f), new Point3D(2308.5464f, 9172.256f, 3.324524f),
      new Point3D(2125.4805f, 9201.977f, 1.559113f), new Point3D(1965.2795f, 9113.933f, 1f),
      new Point3D(1741.0726f, 9233.407f, 1f), new Point3D(1485.6938f, 9076.008f, -4.935486f),
      new Point3D(1396.1785f, 8931.358f, -0.616699f));

  /** Points 1, 13, 14, 17, 18, 16, 4, 3, 2: the southern lanes. */
  private static final Spline3D splineWalking2 = new Spline3D(
      new Point3D(1863.2991f, 8656.98f, 0.861023f), new Point3D(1775.833f, 8208.0625f, -4.797913f),
      new Point3D(1929.9916f, 8183.7236f, -4.908478f), new Point3D(2189.5586f, 8140.404f, -3.276978f),
      new Point3D(2469.994f, 8296.816f, -1.370758f), new Point3D(2657.207f, 8487.343f, 2.456573f),
      new Point3D(2598.494f, 8676.972f, 1.323853f), new Point3D(2241.0454f, 8559.27f, 1f),
      new Point3D(2083.4854f, 8659.73f, -0.96637f));

  /** Points 10, 22, 23, 24, 25, 26, 27, 28, 13, 1, 0, 12, 11: round the west side. */
  private static final Spline3D splineWalking3 = new Spline3D(
      new Point3D(1741.0726f, 9233.407f, 1f), new Point3D(1632.2771f, 9361.704f, 0.878357f),
      new Point3D(1472.2454f, 9255.766f, 1f), new Point3D(1185.418f, 9322.832f, -6.006592f),
      new Point3D(1042.6272f, 9051.18f, 2.05954f), new Point3D(1087.1526f, 8711.795f, 8.542816f),
      new Point3D(1189.3362f, 8368.576f, 73.88138f), new Point3D(1493.0862f, 8256.191f, 4.15271f),
      new Point3D(1775.833f, 8208.0625f, -4.797913f), new Point3D(1863.2991f, 8656.98f, 0.861023f),
      new Point3D(1488.6042f, 8730.965f, -0.841003f), new Point3D(1396.1785f, 8931.358f, -0.616699f),
      new Point3D(1485.6938f, 9076.008f, -4.935486f));

  /** Points 7, 20, 21, 8: the northern loop. */
  private static final Spline3D splineWalking4 = new Spline3D(
      new Point3D(2308.5464f, 9172.256f, 3.324524f), new Point3D(2409.6074f, 9451.145f, 8.369904f),
      new Point3D(2102.4885f, 9474.482f, -3.710236f), new Point3D(2125.4805f, 9201.977f, 1.559113f));

  public static CameraPosition[] getCameraPositions() { return cameraPositions; }

  public static CameraPosition[] getPositionsStart() { return positionsStart; }

  public static CameraPosition[] getPositionsEnd() { return positionsEnd; }

  /**
   * Spline3D gives each of the eight segments 1/8 of t: at t = 0.25, pos = 2 and u = 0, so the
   * camera is exactly at (2850, 8750, 280), the look-at at (2300, 8750, 40) and the bank at 0; at
   * t = 0.125 the bank is 0.05.
   */
  public static CameraPath getPath() { return path; }

  /**
   * Thirteen points, closed by Spline3D, so the walk runs from (1396, 8931) back to the start;
   * each segment is 1/13 of t whatever its length, so the speed along it varies.
   */
  public static Spline3D getSplineWalking1() { return splineWalking1; }

  /**
   * Nine points; Spline3D also joins the last point back to the first, about 220 apart in x.
   */
  public static Spline3D getSplineWalking2() { return splineWalking2; }

  /**
   * Its coordinates repeat exactly points that splineWalking1 and splineWalking2 also pass
   * through, such as (1863.2991, 8656.98).
   */
  public static Spline3D getSplineWalking3() { return splineWalking3; }

  /**
   * Four points only: Catmull-Rom still works, as the indices wrap modulo 4, and each quarter of t
   * covers one segment.
   */
  public static Spline3D getSplineWalking4() { return splineWalking4; }
}

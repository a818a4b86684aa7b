package org.nortavo.livewallpapertulips.common;

/**
 * A closed Catmull-Rom spline through 3D control points, evaluated at t in [0, 1); each segment
 * between two neighbouring points takes an equal share of t.
 */
public class Spline3D {
  private static final double DELTA = 0.0005;
  private final Point3D[] points;

  public Spline3D(Point3D... points) {
    this.points = points;
  }

  public Point3D getCurrentPoint(double t) {
    int n = points.length;
    double pos = (((t % 1.0) + 1.0) % 1.0) * n;
    int i = (int) Math.floor(pos);
    double u = pos - i;
    Point3D p0 = points[(i - 1 + n) % n], p1 = points[i % n], p2 = points[(i + 1) % n], p3 = points[(i + 2) % n];
    return new Point3D((float) Spline1D.catmullRom(p0.x, p1.x, p2.x, p3.x, u),
        (float) Spline1D.catmullRom(p0.y, p1.y, p2.y, p3.y, u),
        (float) Spline1D.catmullRom(p0.z, p1.z, p2.z, p3.z, u));
  }

  /**
   * The direction of travel at t: z is the heading in degrees, counter-clockwise from +X (90 faces
   * +Y).
   */
  public Point3D getRotation(double t) {
    Point3D a = getCurrentPoint(t);
    Point3D b = getCurrentPoint(t + DELTA);
    return new Point3D(0, 0, (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x)));
  }
}

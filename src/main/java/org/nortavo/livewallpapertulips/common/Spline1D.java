package org.nortavo.livewallpapertulips.common;

/**
 * A closed Catmull-Rom spline through scalar values, evaluated at t in [0, 1); t = 0 is the first
 * value and the curve returns to it at t = 1.
 */
public class Spline1D {
  private final float[] values;

  public Spline1D(float... values) {
    this.values = values;
  }

  public double getCurrentPoint(double t) {
    int n = values.length;
    double pos = (((t % 1.0) + 1.0) % 1.0) * n;
    int i = (int) Math.floor(pos);
    double u = pos - i;
    return catmullRom(values[(i - 1 + n) % n], values[i % n], values[(i + 1) % n], values[(i + 2) % n], u);
  }

  static double catmullRom(double p0, double p1, double p2, double p3, double u) {
    return 0.5 * ((2 * p1) + (-p0 + p2) * u + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u * u
        + (-p0 + 3 * p1 - 3 * p2 + p3) * u * u * u);
  }
}

/*
 * Three public float coordinates; the empty constructor leaves each at 0.
 */
package org.nortavo.livewallpapertulips.common;

public class Point3D {
  public float x;
  public float y;
  public float z;

  public Point3D() {
  }

  public Point3D(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}

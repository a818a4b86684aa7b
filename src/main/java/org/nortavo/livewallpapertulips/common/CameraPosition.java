package org.nortavo.livewallpapertulips.common;

/**
 * A camera placement: where the eye stands and the point it looks at.
 */
public class CameraPosition {
  private final Point3D position;
  private final Point3D target;

  public CameraPosition(Point3D position, Point3D target) {
    this.position = position;
    this.target = target;
  }

  public Point3D getPosition() {
    return position;
  }

  public Point3D getTarget() {
    return target;
  }
}

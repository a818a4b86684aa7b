package org.nortavo.livewallpapertulips.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A ground point a visitor can stand on, with the points that can be walked to from it.
 */
public class NavigationPoint {
  private final Point3D position;
  private final List<NavigationPoint> connections = new ArrayList<>();

  public NavigationPoint(float x, float y, float z) {
    position = new Point3D(x, y, z);
  }

  public Point3D getPosition() {
    return position;
  }

  public List<NavigationPoint> getConnections() {
    return connections;
  }

  public void addConnection(NavigationPoint point) {
    connections.add(point);
  }
}

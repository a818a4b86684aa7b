package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.Spline1D;
import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * The cinematic flight: where the camera is, where it looks and its bank angle in radians, all
 * at the same path time.
 */
public class CameraPath {
  private final Spline3D cameraSpline;
  private final Spline3D lookatSpline;
  private final Spline1D bankingSpline;

  public CameraPath(Spline3D cameraSpline, Spline3D lookatSpline, Spline1D bankingSpline) {
    this.cameraSpline = cameraSpline;
    this.lookatSpline = lookatSpline;
    this.bankingSpline = bankingSpline;
  }

  public Spline3D getCameraSpline() { return cameraSpline; }

  public Spline3D getLookatSpline() { return lookatSpline; }

  public Spline1D getBankingSpline() { return bankingSpline; }
}

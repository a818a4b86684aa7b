// Stand-in for the Cardboard toolkit's head transform. Instead of the toolkit's tracker output it
// holds the 4x4 head view matrix that CardboardView copies from its HeadTracker each frame.
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class HeadTransform {

  // Column-major, as android.opengl.Matrix uses; identity until the first frame.
  final float[] headView = new float[16];

  HeadTransform() {
    Matrix.setIdentityM(headView, 0);
  }

  /** Copies the 16 floats of the head view matrix to out at offset. */
  public void getHeadView(float[] out, int offset) {
    System.arraycopy(headView, 0, out, offset, 16);
  }

  /**
   * Writes three angles in radians to out at offset. The head view V turns world coordinates into
   * head coordinates, so the head's own rotation is its transpose M = V^T. The angles are those
   * of M = Rz(out[2]) * Ry(out[1]) * Rx(out[0]):
   * out[0]: about X, in -pi..pi;
   * out[1]: about Y, in -pi/2..pi/2;
   * out[2]: about Z, in -pi..pi.
   * The identity gives 0, 0, 0.
   */
  public void getEulerAngles(float[] out, int offset) {
    // M(r, c) = V(c, r) = headView[r * 4 + c], since headView is column-major.
    float m20 = headView[8];
    float m21 = headView[9];
    float m22 = headView[10];
    float m10 = headView[4];
    float m00 = headView[0];
    // Clamped because rounding can put |m20| just over 1.
    float s = Math.max(-1f, Math.min(1f, -m20));
    out[offset] = (float) Math.atan2(m21, m22);
    out[offset + 1] = (float) Math.asin(s);
    out[offset + 2] = (float) Math.atan2(m10, m00);
  }
}

// Stand-in for the Cardboard toolkit's stereo view. Instead of lens-corrected rendering it is a
// GLSurfaceView that draws the left eye on the left half of the surface and the right eye on the
// right half, with the head pose taken from a HeadTracker. It draws no lens distortion.
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view is its own GLSurfaceView.Renderer, so a test can call onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame itself (under Robolectric the GL thread gets no surface).
 */
public class CardboardView extends GLSurfaceView implements GLSurfaceView.Renderer {

  /** Callbacks for one stereo frame, in the order onNewFrame, onDrawEye twice, onFinishFrame. */
  public interface StereoRenderer {
    void onNewFrame(HeadTransform headTransform);

    void onDrawEye(Eye eye);

    void onFinishFrame(Viewport viewport);

    void onSurfaceChanged(int width, int height);

    void onSurfaceCreated(EGLConfig config);

    void onRendererShutdown();
  }

  private final HeadTracker headTracker;
  private final HeadTransform headTransform = new HeadTransform();
  private final Eye leftEye = new Eye(Eye.Type.LEFT);
  private final Eye rightEye = new Eye(Eye.Type.RIGHT);
  private final Viewport viewport = new Viewport();
  private StereoRenderer stereoRenderer;
  // Only stored; the stand-in draws no lens distortion either way.
  private boolean distortionCorrectionEnabled = true;
  // Set by CardboardActivityActionBar when taps are converted; null when they are not.
  private CardboardActivityActionBar triggerTarget;
  private int surfaceWidth;
  private int surfaceHeight;

  public CardboardView(Context context) {
    super(context);
    headTracker = new HeadTracker(context);
  }

  /** Asks for an OpenGL ES 2 context and renders through this view's own frame logic. */
  public void setRenderer(StereoRenderer renderer) {
    stereoRenderer = renderer;
    setEGLContextClientVersion(2);
    super.setRenderer(this);
  }

  public void setDistortionCorrectionEnabled(boolean enabled) {
    distortionCorrectionEnabled = enabled;
  }

  void setTriggerTarget(CardboardActivityActionBar target) {
    triggerTarget = target;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    if (stereoRenderer != null) {
      stereoRenderer.onSurfaceCreated(config);
    }
  }

  /** Remembers the surface size and passes one eye's size on: half the width. */
  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    surfaceWidth = width;
    surfaceHeight = height;
    if (stereoRenderer != null) {
      stereoRenderer.onSurfaceChanged(width / 2, height);
    }
  }

  /**
   * One frame: head pose, left eye on the left half, right eye on the right half, then the whole
   * surface for onFinishFrame. An odd extra pixel goes to the right eye. The scissor box keeps
   * each eye's glClear to its own half.
   */
  @Override
  public void onDrawFrame(GL10 gl) {
    if (stereoRenderer == null) {
      return;
    }
    headTracker.getLastHeadView(headTransform.headView, 0);
    stereoRenderer.onNewFrame(headTransform);

    int leftWidth = surfaceWidth / 2;
    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
    drawEye(leftEye, 0, leftWidth);
    drawEye(rightEye, leftWidth, surfaceWidth - leftWidth);
    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

    GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
    stereoRenderer.onFinishFrame(viewport);
  }

  private void drawEye(Eye eye, int x, int width) {
    GLES20.glViewport(x, 0, width, surfaceHeight);
    GLES20.glScissor(x, 0, width, surfaceHeight);
    stereoRenderer.onDrawEye(eye);
  }

  /** Resumes the GL thread and starts head tracking. */
  @Override
  public void onResume() {
    super.onResume();
    headTracker.startTracking();
  }

  /** Stops head tracking and pauses the GL thread. */
  @Override
  public void onPause() {
    headTracker.stopTracking();
    super.onPause();
  }

  /**
   * With taps converted, a touch-down calls the activity's onCardboardTrigger, and every touch
   * event is consumed. Otherwise the plain view handling applies.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (triggerTarget == null) {
      return super.onTouchEvent(event);
    }
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      triggerTarget.onCardboardTrigger();
    }
    return true;
  }

  /**
   * The GL thread has ended once super returns, so the renderer gets onRendererShutdown here, on
   * the UI thread.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (stereoRenderer != null) {
      stereoRenderer.onRendererShutdown();
    }
  }
}

package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of every renderer: the matrices, timing fields and GL helpers, the loading hooks run when
 * the surface is created, and the stereo viewport handling of the VR screens.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
  protected static final String TAG = "Renderer";

  protected final float[] mVMatrix = new float[16];
  protected final float[] mProjMatrix = new float[16];
  protected final float[] mMVPMatrix = new float[16];
  protected final float[] mMMatrix = new float[16];
  protected final float[] mOrthoMatrix = new float[16];

  protected Context mContext;
  protected IWallpaper mWallpaper;

  protected int screenWidth;
  protected int screenHeight;
  protected long lastFrameTime;
  protected long framesCount;
  protected long fps;
  protected double cameraTimer;
  protected float angleYaw;
  protected float anglePitch;
  protected float yOffset;
  protected long maxFPS;
  protected boolean bDebug;
  protected boolean bTilt;
  protected boolean bVignette;

  /** GL capabilities read in onSurfaceCreated; they pick the sky texture format. */
  protected boolean bAEP;
  protected boolean bPVRTC;
  private boolean bES3;

  /** Stereo: both eyes side by side; with fisheye on ES 3 each eye goes through mVRFBO. */
  protected boolean bVRMode = true;
  protected boolean bVRFisheyeMode;
  protected float fisheyeQuality = 1.0f;
  protected FrameBufferObject mVRFBO;
  protected ViewportMode currentViewportMode = ViewportMode.Wallpaper;
  protected boolean bActualDraw = true;

  private GLLoader glLoader;
  private final float[] mTempRotateMatrix = new float[2 * 16];

  public BaseRenderer(Context context, IWallpaper wallpaper) {
    mContext = context;
    mWallpaper = wallpaper;
  }

  protected abstract void createShaders();

  protected abstract void loadGLData();

  protected abstract void loadTextures();

  protected abstract void loadModels();

  public abstract void freeGLResources();

  protected abstract void bindBuffers(FullModel model);

  protected abstract void unbindBuffers();

  public abstract void setXOffset(float xOffset);

  public abstract void setYOffset(float yOffset);

  /** Drops cached data before a reload; subclasses add their own. */
  protected void clearCache() {
  }

  /** Called with the surface size; renderers set their projection here. */
  protected void initFOV(int width, int height) {
  }

  /** The vertical tilt of the device, 0 to 1; subclasses map it to the camera pitch. */
  public void setOrientationCoeffY(float y) {
  }

  /** Extra objects drawn with the scene's passes; renderers with more to show override these. */
  protected void drawAdditionalLMHDRObjects() {
  }

  protected void drawAdditionalLMHDRAlphaObjects() {
  }

  protected void drawAdditionalDiffuseObjects(long currentFrameTime) {
  }

  protected void drawAdditionalDiffuseColoredObjects(long currentFrameTime) {
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    String version = GLES20.glGetString(GLES20.GL_VERSION);
    String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
    bES3 = version != null && version.matches("OpenGL ES [3-9].*");
    bAEP = extensions != null && extensions.contains("GL_ANDROID_extension_pack_es31a");
    bPVRTC = extensions != null && extensions.contains("GL_IMG_texture_compression_pvrtc");
    // A new context has none of the old objects.
    mVRFBO = null;
    glLoader = new GLLoader(mContext);
    createShaders();
    loadGLData();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    screenWidth = width;
    screenHeight = height;
    GLES20.glViewport(0, 0, width, height);
    initFOV(width, height);
    // The orthographic space is -1..1 on both axes of the viewport, with z = -5 in view.
    Matrix.orthoM(mOrthoMatrix, 0, -1, 1, -1, 1, 1, 10);
    if (bVRMode && bVRFisheyeMode && isES3()) {
      if (mVRFBO != null) {
        mVRFBO.release();
      }
      // One eye's half of the screen, scaled by the fisheye quality.
      mVRFBO = new FrameBufferObject(Math.max(1, (int) (width / 2 * fisheyeQuality)), Math.max(1, (int) (height * fisheyeQuality)));
    }
  }

  public Boolean isES3() {
    return bES3;
  }

  public GLLoader getGLLoader() {
    return glLoader;
  }

  /**
   * With toScreen false and an offscreen eye buffer present, the draw goes to that buffer;
   * otherwise to the eye's half of the screen (the whole screen for Wallpaper).
   */
  public void setViewport(ViewportMode mode, boolean toScreen) {
    currentViewportMode = mode;
    if (!toScreen && mVRFBO != null) {
      mVRFBO.bind();
      return;
    }
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    int half = screenWidth / 2;
    switch (mode) {
      case Left:
        GLES20.glViewport(0, 0, half, screenHeight);
        break;
      case Right:
        GLES20.glViewport(half, 0, screenWidth - half, screenHeight);
        break;
      default:
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        break;
    }
  }

  /** Offscreen when the fisheye pass is in use, else straight to the screen. */
  public void setViewport(ViewportMode mode) {
    setViewport(mode, !(bVRFisheyeMode && isES3()));
  }

  public void setFisheye(boolean fisheye) {
    bVRFisheyeMode = fisheye;
  }

  /** Scales the offscreen eye buffer; it takes effect when the surface is next sized. */
  public void setFisheyeQuality(float quality) {
    fisheyeQuality = quality;
  }

  /** Off, a frame only advances the scene's state without drawing it. */
  public void setPerformActualDraw(boolean actualDraw) {
    bActualDraw = actualDraw;
  }

  /** Draws one eye of a frame with the head's yaw, pitch and roll in degrees. */
  public void drawOneEye(ViewportMode viewport, float yaw, float pitch, float roll) {
    currentViewportMode = viewport;
  }

  /** The viewer's button was pressed. */
  public void onCardboardTrigger() {
  }

  /** Whether a trigger press now would do something, so the user should feel it. */
  public boolean shouldProvideVibrateFeedback() {
    return false;
  }

  public void pause() {
  }

  /** Restarts the frame clock, so time spent paused does not jump the animations. */
  public void resume() {
    lastFrameTime = System.currentTimeMillis();
  }

  /** Binds texture to the texture unit and points the sampler uniform at that unit. */
  protected void setTexture2D(int unit, int texture, int sampler) {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
    GLES20.glUniform1i(sampler, unit);
  }

  protected void unloadTexture(int texture) {
    GLES20.glDeleteTextures(1, new int[] {texture}, 0);
  }

  protected void checkGlError(String op) {
    int error;
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      Log.e(TAG, op + ": glError " + error);
    }
  }

  /**
   * Post-multiplies the 4x4 matrix at offset by a rotation: result = result x R(angle, x, y, z).
   */
  protected void rotateMatrix(float[] result, int offset, float angle, float x, float y, float z) {
    Matrix.setRotateM(mTempRotateMatrix, 0, angle, x, y, z);
    Matrix.multiplyMM(mTempRotateMatrix, 16, result, offset, mTempRotateMatrix, 0);
    System.arraycopy(mTempRotateMatrix, 16, result, offset, 16);
  }

  /** A perspective projection with a vertical field of view in degrees. */
  protected void setFOV(float[] projection, float fov, float ratio, float near, float far) {
    Matrix.perspectiveM(projection, 0, fov, ratio, near, far);
  }

  protected static float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }

  protected static long clamp(long value, long min, long max) {
    return Math.max(min, Math.min(max, value));
  }
}

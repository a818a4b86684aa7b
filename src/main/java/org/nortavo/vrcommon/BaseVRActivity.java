/*
 * Runs a subclass's wallpaper renderer inside a Cardboard stereo view. The GL view from getGLView
 * is not placed in the layout here and serves as the holder of the renderer; the CardboardView,
 * with this activity as its StereoRenderer, becomes the content. Each frame, onNewFrame turns the
 * head pose into three angles in degrees and runs the renderer's frame pass with drawing switched
 * off, then onDrawEye draws each eye with drawing on, reusing those angles. Surface and trigger
 * callbacks go to the same renderer, while system UI, menu and sound handling mirror
 * BaseStereoViewActivity.
 */
package org.nortavo.vrcommon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.vrtoolkit.cardboard.CardboardActivityActionBar;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.livewallpapertulips.common.ViewportMode;

public abstract class BaseVRActivity<RR extends BaseRenderer> extends CardboardActivityActionBar
    implements CardboardView.StereoRenderer {

  protected CardboardView cardboardView;
  protected static final int INITIAL_HIDE_DELAY = 300;
  /**
   * Supplies the renderer that every Cardboard callback forwards to, and receives this activity's
   * onPause and onResume.
   */
  protected BaseWallpaperGLSurfaceView<RR> mLegacyGLView;
  protected MediaPlayer mediaPlayer;
  protected View mGLView;
  protected View mDecorView;
  private float[] headRotation = new float[3];
  private float[] headTrackMatrix = new float[16];

  /**
   * Head angles in degrees, written by onNewFrame and read by both onDrawEye calls of the same
   * frame.
   */
  private float ax, ay, az;

  private Vibrator mVibrator;

  protected final Handler mHideHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      hideSystemUI();
    }
  };

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle bundle){
    super.onCreate(bundle);

    getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.mLegacyGLView = getGLView();
    this.cardboardView = new CardboardView(this);
    this.cardboardView.setRenderer(this);
    // Distortion correction follows getFisheye and is re-read on every resume, so a changed
    // setting applies on return.
    this.cardboardView.setDistortionCorrectionEnabled(getFisheye());
    setCardboardView(cardboardView);
    // Screen taps are delivered as onCardboardTrigger, which forwards them to the renderer.
    setConvertTapIntoTrigger(true);
    mGLView = cardboardView;
    mGLView.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    setContentView(mGLView);
    this.mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // show the activity in the 'full screen' mode
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

      // Set up the user interaction to manually show or hide the system UI.
      mDecorView = getWindow().getDecorView();
       // When the status bar comes back, for example after a swipe, showSystemUI reapplies the
       // stable layout flags and drops the window fullscreen flag.
       mDecorView.setOnSystemUiVisibilityChangeListener
          (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
              // Note that system bars will only be "visible" if none of the
              // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
              if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                showSystemUI();
              }
            }
          });

      mGLView.setClickable(true);
      final GestureDetector clickDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          // Taps only hide bars that are showing and never reveal them; returning false passes the
          // up event on to the view's own touch handling.
          if ((((mDecorView.getSystemUiVisibility()) & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0))
            hideSystemUI();
          return false;
        }
      });
      mGLView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          return clickDetector.onTouchEvent(event);
        }
      });
    }
  }
  /**
   * The default turns distortion correction on; subclasses may override it, and it is read in
   * onCreate and on each onResume.
   */
  protected boolean getFisheye() {
    return true;
  }

  protected abstract BaseWallpaperGLSurfaceView<RR> getGLView();

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (hasFocus) {
        // hide system UI with a delay
        delayedHide(INITIAL_HIDE_DELAY);
      } else {
        // cancel a pending hide
        mHideHandler.removeMessages(0);
      }
    }
  }

  @SuppressLint("InlinedApi")
  private void hideSystemUI() {
    // mDecorView is set only on KitKat and later, so on older versions both helpers do nothing.
    if (mDecorView != null) {
      // Set the IMMERSIVE flag.
      // Set the content to appear under the system bars so that the content
      // doesn't resize when the system bars hide and show.
      mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LOW_PROFILE
              | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
  }

  @SuppressLint("InlinedApi")
  private void showSystemUI() {
    if (mDecorView != null) {
      mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      // Also clears the window-level FLAG_FULLSCREEN set in onCreate, which the visibility flags
      // alone leave in place.
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  private void delayedHide(int delayMillis) {
    mHideHandler.removeMessages(0);
    mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.stereo_view, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_settings) {
      startActivity(getPreferencesIntent());
      return true;
    }
    if (item.getItemId() == R.id.action_about) {
      startActivity(getAboutIntent());
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  protected abstract Intent getPreferencesIntent();
  protected abstract Intent getAboutIntent();

  @Override
  public void onPause(){
    if (mGLView!=null)
      mLegacyGLView.onPause();
    super.onPause();
    pauseSound();
  }

  @Override
  public void onResume(){
    if (mGLView!=null) {
      cardboardView.setDistortionCorrectionEnabled(getFisheye());
      mLegacyGLView.onResume();
    }
    super.onResume();
    playSound();
  }

  protected boolean useSound() {
    return false;
  }

  protected abstract int getSoundID();

  protected void playSound() {
    if (!useSound()) return;
    if (mediaPlayer == null) {
      mediaPlayer = MediaPlayer.create(this, getSoundID());
      mediaPlayer.setLooping(true);
    }
    mediaPlayer.start();
  }
  protected void pauseSound() {
    if (mediaPlayer != null) {
      mediaPlayer.pause();
    }
  }

  @Override
  protected void onDestroy() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

  /**
   * Post-multiplies result by a rotation of angle degrees about (x, y, z), in place: the rotation
   * goes in scratch floats 0-15 and the product in 16-31 before being copied back, because
   * multiplyMM must not write over its own inputs.
   */
  protected void rotateMatrix(float[] result, int offset, float angle, float x, float y, float z) {
    Matrix.setRotateM(mTempRotateMatrix, 0, angle, x, y, z);
    Matrix.multiplyMM(mTempRotateMatrix, 16, result, offset, mTempRotateMatrix, 0);
    System.arraycopy(mTempRotateMatrix, 16, result, offset, 16);
  }
  /**
   * Shared scratch for rotateMatrix, so two threads must not call it at once.
   */
  private float[] mTempRotateMatrix = new float[2 * 16];

  @Override
  public void onFinishFrame(Viewport viewport) {

  }

  @Override
  public void onNewFrame(HeadTransform headTransform) {
    headTransform.getEulerAngles(headRotation, 0);
    headTransform.getHeadView(headTrackMatrix, 0);
    // Turns the head view by -90 degrees about X and then 90 about Z, so the angles below are
    // taken in that rotated frame rather than in Cardboard's own.
    rotateMatrix(headTrackMatrix, 0, -90, 1, 0, 0);
    rotateMatrix(headTrackMatrix, 0, 90, 0, 0, 1);
    // Euler angles from the column-major matrix, converted from radians with pi taken as
    // 3.1415926; the identity gives (0, 0, 0), and headTrackMatrix[8] = -1 gives ay = 90.
    ax = (float)Math.atan2(headTrackMatrix[9], headTrackMatrix[10]) / 3.1415926f * 180;
    ay = (float)Math.asin(-headTrackMatrix[8]) / 3.1415926f * 180;
    az = (float)Math.atan2(headTrackMatrix[4], headTrackMatrix[0]) / 3.1415926f * 180;
    // Runs the renderer's per-frame pass once per frame with actual drawing off, before either eye
    // is drawn.
    mLegacyGLView.getRenderer().setPerformActualDraw(false);
    mLegacyGLView.getRenderer().onDrawFrame(null);
  }

  @Override
  public void onDrawEye(Eye eye) {
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
        | GLES20.GL_DEPTH_BUFFER_BIT);
    mLegacyGLView.getRenderer().setPerformActualDraw(true);
    // Any eye type other than LEFT or RIGHT gets only the clear above.
    if (eye.getType() == Eye.Type.LEFT) {
      mLegacyGLView.getRenderer().drawOneEye(ViewportMode.Left, ax, ay, az);
    }
    if (eye.getType() == Eye.Type.RIGHT) {
      mLegacyGLView.getRenderer().drawOneEye(ViewportMode.Right, ax, ay, az);
    }
  }

  @Override
  public void onRendererShutdown() {

  }

  @Override
  public void onSurfaceChanged(int width, int height) {
    // GL10 is passed as null, so the renderer's surface callbacks must not use that argument; the
    // same holds in onSurfaceCreated.
    mLegacyGLView.getRenderer().onSurfaceChanged(null, width, height);
  }

  @Override
  public void onSurfaceCreated(EGLConfig eglConfig) {
    mLegacyGLView.getRenderer().onSurfaceCreated(null, eglConfig);
  }

  protected void vibrate() {
    mVibrator.vibrate(50);
  }

  @Override
  public void onCardboardTrigger() {
    super.onCardboardTrigger();
    // Whether the trigger vibrates is the renderer's choice; the trigger is forwarded either way.
    if (mLegacyGLView.getRenderer().shouldProvideVibrateFeedback()) {
      vibrate();
    }
    mLegacyGLView.getRenderer().onCardboardTrigger();
  }
}

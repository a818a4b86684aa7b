/*
 * Shows a subclass-supplied GL wallpaper view full screen with the screen kept on, and adapts tap
 * handling of the system UI to the API level. On KitKat and later a tap toggles immersive mode and
 * each focus gain hides the bars through a delayed handler message; on Honeycomb up to KitKat a
 * tap toggles the action bar instead. The menu starts activities that subclasses supply, and pause
 * and resume reach the GL view and an optional looping sound released in onDestroy.
 */
package org.nortavo.vrcommon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;

public abstract class BaseStereoViewActivity<RR extends BaseRenderer> extends Activity {

    /**
     * Milliseconds from gaining window focus to hiding the system bars; used only on KitKat and
     * later.
     */
    protected static final int INITIAL_HIDE_DELAY = 300;
    protected BaseWallpaperGLSurfaceView<RR> mGLView;
    protected MediaPlayer mediaPlayer;
    protected View mDecorView;

    /**
     * Any message hides the bars; callers only post and remove what 0, so removeMessages(0)
     * cancels a pending hide.
     */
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
        mGLView = getGLView();
        mGLView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mGLView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // show the activity in the 'full screen' mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // mDecorView is assigned only on Honeycomb and later; hideSystemUI and showSystemUI use
          // it unchecked and are reached only from KitKat paths.
          mDecorView = getWindow().getDecorView();
          // Clickable makes the view itself consume ACTION_DOWN, which the detector reports as
          // unhandled, so the following ACTION_UP still arrives and onSingleTapUp can fire.
          mGLView.setClickable(true);
          // Set up the user interaction to manually show or hide the system UI.
            final GestureDetector clickDetector = new GestureDetector(this,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // HIDE_NAVIGATION clear means the bars are showing, so the tap hides
                            // them; otherwise it shows them again, making each tap a toggle.
                            if ((((mDecorView.getSystemUiVisibility()) & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0))
                                hideSystemUI();
                            else
                                showSystemUI();
                            return true;
                        }
            });
          mGLView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return clickDetector.onTouchEvent(event);
            }
          });
          showSystemUI();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
          mGLView.setClickable(true);
          mDecorView = getWindow().getDecorView();

          getActionBar().hide();
          final GestureDetector clickDetector = new GestureDetector(this,
                  new GestureDetector.SimpleOnGestureListener() {
                    private boolean bActionBarVisible = false;
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // The flag starts false while the bar is already hidden, so the first tap
                        // sets it true and hides again, the second shows the bar, and taps
                        // alternate after that.
                        bActionBarVisible = !bActionBarVisible;
                        if (bActionBarVisible) {
                            getActionBar().hide();
                        } else {
                            getActionBar().show();
                        }
                        return true;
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

  protected abstract BaseWallpaperGLSurfaceView<RR> getGLView();

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // Every focus gain, such as after the menu closes, restarts the hide timer; losing focus
          // cancels it so bars are not hidden while another window is on top.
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

  @SuppressLint("InlinedApi")
  private void showSystemUI() {
      // Only the hiding flags are dropped; keeping the layout flags leaves content at full size
      // under the returning bars, and the cleared HIDE_NAVIGATION is what the tap toggle tests.
      mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
  }

  private void delayedHide(int delayMillis) {
      // Removing first keeps at most one hide pending, so repeated focus gains restart the 300 ms
      // wait instead of queuing several hides.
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
      mGLView.onPause();
    super.onPause();
    pauseSound();
  }

  @Override
  public void onResume(){
    if (mGLView!=null)
      mGLView.onResume();
    super.onResume();
    playSound();
  }

  /**
   * Subclasses return true to enable the looping sound; with the default, playSound returns at
   * once and mediaPlayer stays null.
   */
  protected boolean useSound() {
    return false;
  }

  protected abstract int getSoundID();

  protected void playSound() {
    if (!useSound()) return;
    if (mediaPlayer == null) {
      // Created on the first resume with sound on and reused by later resumes; looping makes it
      // repeat until paused.
      mediaPlayer = MediaPlayer.create(this, getSoundID());
      mediaPlayer.setLooping(true);
    }
    mediaPlayer.start();
  }
  /**
   * The player is only paused, so the same instance is reused; onDestroy releases it.
   */
  protected void pauseSound() {
    if (mediaPlayer != null) {
      mediaPlayer.pause();
    }
  }

  @Override
  protected void onDestroy() {
    // Releases the player's resources and clears the field so no later call touches a released
    // instance.
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

}

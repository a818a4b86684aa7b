/*
 * Checks the engine's timers, splines, texture loaders, model loading and keyframe animation under
 * Robolectric, on assets bundled with the app. Texture tests check GLLoader's running memory count
 * rather than pixels, and the count adds up across every load made on one loader. Load failures
 * are checked by exception type: a bad format gives IllegalArgumentException, and a missing file
 * gives RuntimeException.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLES31Ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's timing, paths and loaders, on the app's own placeholder assets. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void aOneShotTimerStopsAtExactlyOneAndARepeatingOneWraps() {
    // The second argument false makes a one-shot timer. After 1000 of its 1600 ms it reads 1000 /
    // 1600 = 0.625.
    RotatingTimer walk = new RotatingTimer(1600, false);
    walk.iterate(1000, 0);
    assertEquals(0.625f, walk.getTimer(), 1e-6f);
    walk.iterate(2000, 1000);
    // The exact comparison requires the overshoot (2000 ms of 1600) to clamp to precisely 1.0,
    // with no rounding error.
    assertTrue(walk.getTimer() == 1.0f);
    walk.reset();
    assertEquals(0, walk.getTimer(), 0);

    RotatingTimer loop = new RotatingTimer(1000);
    // A repeating 1000 ms timer wraps: 1250 ms leaves 250 / 1000 = 0.25.
    loop.iterate(1250, 0);
    assertEquals(0.25f, loop.getTimer(), 1e-6f);
  }

  @Test
  public void aSplinePassesThroughItsPointsAndClosesTheLoop() {
    // The four points are the corners of a 100-unit square, so each segment spans a quarter of the
    // loop's parameter.
    Spline3D spline = new Spline3D(new Point3D(0, 0, 0), new Point3D(100, 0, 0), new Point3D(100, 100, 0), new Point3D(0, 100, 0));
    Point3D second = spline.getCurrentPoint(0.25);
    assertEquals(100, second.x, 1e-3f);
    assertEquals(0, second.y, 1e-3f);
    // At 1.0 the closed loop is back at the first point, x = 0.
    assertEquals(0, spline.getCurrentPoint(1.0).x, 1e-3f);
    // At 0.375 the path is midway from (100,0) to (100,100), moving in +y, which is expected as a
    // z rotation of 90 degrees within 1.
    assertEquals("heading north on the east side", 90, spline.getRotation(0.375).z, 1);
    assertEquals(0.5, new Spline1D(0, 1).getCurrentPoint(0.25), 1e-6);
  }

  @Test
  public void theLoaderReadsEachTextureFormatAndRejectsWhatItCannotRead() {
    GLLoader loader = new GLLoader(context);
    loader.loadETC1Texture("textures/ground/Diffuse_grass_512.pkm");
    // ETC1 stores each 4x4 block in 8 bytes, so a single 4x4 level costs 8.
    assertEquals("one 4x4 level", 8, loader.getMemoryUsed());
    loader.loadETC1TextureWithMipmaps("textures/ground/Diffuse_grass_512.pkm", 9);
    // With mipmaps, the 2x2 and 1x1 levels each still take a whole 8-byte block, so 4x4 + 2x2 +
    // 1x1 = 24 on top of the earlier 8.
    assertEquals("4x4, 2x2 and 1x1 levels", 8 + 24, loader.getMemoryUsed());
    for (String scene : new String[] {"night", "morning", "evening", "day"}) {
      loader.loadASTCTexture("textures/sky/astc/sky_" + scene + ".astc", GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR, 1024, 512);
      loader.loadETC2Texture("textures/sky/etc2/sky_" + scene + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2, false, false);
      loader.loadPVRTCTexture("textures/sky/pvrtc/sky_" + scene + ".pvr", GLLoader.GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG);
      loader.loadTextureNonPremultiplied("textures/sky/sky_" + scene + "_small.png", false, false, false);
    }
    // The 131072 term is ASTC 8x8 at 1024x512: 128 * 64 blocks of 16 bytes each. The four scenes
    // add the same four loads, hence the factor 4.
    assertEquals(8 + 24 + 4 * (131072 + 8 + 32 + 8 * 4 * 4), loader.getMemoryUsed());

    assertThrows(IllegalArgumentException.class, () -> loader.loadETC1Texture("textures/sky/sky_day_small.png"));
    // The file loaded above as 1024x512 is refused when it is declared 512x512, so the declared
    // size is checked against the data.
    assertThrows(IllegalArgumentException.class, () -> loader.loadASTCTexture("textures/sky/astc/sky_day.astc", GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR, 512, 512));
    assertThrows(RuntimeException.class, () -> loader.loadETC1Texture("textures/missing.pkm"));
  }

  @Test
  public void aModelKnowsItsTrianglesAndBoundsAndAnAnimationBlendsItsKeyframes() {
    // The null first argument is accepted. The bounding box is read by a separate call, which must
    // come before the bounds are queried.
    FullModel marker = FullModel.loadModel(null, context, "models/marker");
    marker.loadDataBoundingBox(context);
    assertTrue(marker.getNumIndeces() > 0);
    assertTrue(marker.getPointBoundingMax().x > marker.getPointBoundingMin().x);
    assertThrows(RuntimeException.class, () -> FullModel.loadModel(null, context, "models/missing"));

    AnimationContainer walk = new AnimationContainer();
    // Eight keyframes, with the last argument true for looping. animate takes a fraction of the
    // whole animation, so 0 and 1 should give the same frame.
    walk.loadKeyframes(context, false, "anims/archer", 8, true);
    walk.animate(0);
    float first = walk.getBuffer().get(2);
    walk.animate(1);
    assertEquals("a looped animation ends where it began", first, walk.getBuffer().get(2), 1e-3f);
    assertEquals(0, walk.getBuffer().capacity() % 5);
  }
}

package org.nortavo.livewallpapertulips.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex keyframes of an animated mesh, drawn as plain triangles from a client-side buffer. Each
 * keyframe is assets/PATH/frameN.kf (N from 0), little-endian floats with no header: position and
 * texture coordinates per vertex, and a normal after them when the normals flag is set. All
 * keyframes of one animation have the same vertex count.
 */
public class AnimationContainer {
  private float[][] keyframes;
  private FloatBuffer buffer;
  private boolean looped;

  /**
   * @param normals whether each vertex carries a normal (8 floats instead of 5)
   * @param looped whether the last keyframe blends back into the first as the time reaches 1
   */
  public void loadKeyframes(Context context, boolean normals, String path, int count, boolean looped) {
    this.looped = looped;
    keyframes = new float[count][];
    for (int i = 0; i < count; i++) {
      String name = path + "/frame" + i + ".kf";
      try (InputStream in = context.getAssets().open(name)) {
        ByteBuffer bytes = ByteBuffer.wrap(FullModel.readAll(in)).order(ByteOrder.LITTLE_ENDIAN);
        keyframes[i] = new float[bytes.remaining() / 4];
        bytes.asFloatBuffer().get(keyframes[i]);
      } catch (IOException e) {
        throw new RuntimeException("Cannot load keyframe " + name, e);
      }
      if (keyframes[i].length != keyframes[0].length || keyframes[i].length % (normals ? 8 : 5) != 0) {
        throw new IllegalArgumentException("Keyframe " + name + " does not match the first keyframe");
      }
    }
    buffer = ByteBuffer.allocateDirect(keyframes[0].length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    animate(0);
  }

  /**
   * Fills the buffer with the pose at t in [0, 1], interpolated linearly between the two
   * neighbouring keyframes. Looped, the keyframes share t evenly and the last one blends into the
   * first; otherwise t = 1 is the last keyframe.
   */
  public void animate(float t) {
    int spans = looped ? keyframes.length : keyframes.length - 1;
    float pos = Math.max(0, Math.min(1, t)) * spans;
    int from = Math.min((int) pos, Math.max(spans - 1, 0));
    float k = pos - from;
    float[] a = keyframes[from];
    float[] b = keyframes[(from + 1) % keyframes.length];
    buffer.position(0);
    for (int i = 0; i < a.length; i++) {
      buffer.put(a[i] + (b[i] - a[i]) * k);
    }
    buffer.position(0);
  }

  public FloatBuffer getBuffer() {
    return buffer;
  }
}

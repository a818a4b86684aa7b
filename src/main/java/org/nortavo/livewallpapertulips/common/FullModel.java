package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * An indexed triangle mesh in two GL buffers, loaded from assets/NAME.mdl. The file is
 * little-endian: int floats per vertex, int vertex count, the interleaved vertex floats, int
 * triangle count, then three unsigned 16-bit indices per triangle. Position is always the first
 * three floats of a vertex; the rest follows the layout its draw call reads.
 */
public class FullModel {
  private int bufferCoordsID;
  private int bufferIndecesID;
  private int numIndeces;
  private int diffuseID;
  private String name;
  private final Point3D pointBoundingMin = new Point3D();
  private final Point3D pointBoundingMax = new Point3D();

  /**
   * Loads the model into new GL buffers. An existing model is reused (its diffuse texture stays),
   * so that a reload after the GL context was lost keeps the caller's object.
   */
  public static FullModel loadModel(FullModel existing, Context context, String name) {
    FullModel model = existing != null ? existing : new FullModel();
    model.name = name;
    MeshData data = read(context, name);
    int[] ids = new int[2];
    GLES20.glGenBuffers(2, ids, 0);
    model.bufferCoordsID = ids[0];
    model.bufferIndecesID = ids[1];
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.vertices.capacity() * 4, data.vertices, GLES20.GL_STATIC_DRAW);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ids[1]);
    GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, data.indices.capacity() * 2, data.indices, GLES20.GL_STATIC_DRAW);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    model.numIndeces = data.indices.capacity() / 3;
    return model;
  }

  /**
   * Reads the positions of the model file again to find its axis-aligned bounding box.
   */
  public void loadDataBoundingBox(Context context) {
    MeshData data = read(context, name);
    float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
    float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
    for (int v = 0; v < data.vertices.capacity(); v += data.floatsPerVertex) {
      for (int k = 0; k < 3; k++) {
        min[k] = Math.min(min[k], data.vertices.get(v + k));
        max[k] = Math.max(max[k], data.vertices.get(v + k));
      }
    }
    pointBoundingMin.x = min[0]; pointBoundingMin.y = min[1]; pointBoundingMin.z = min[2];
    pointBoundingMax.x = max[0]; pointBoundingMax.y = max[1]; pointBoundingMax.z = max[2];
  }

  private static class MeshData {
    int floatsPerVertex;
    FloatBuffer vertices;
    ShortBuffer indices;
  }

  private static MeshData read(Context context, String name) {
    try (InputStream in = context.getAssets().open(name + ".mdl")) {
      ByteBuffer bytes = ByteBuffer.wrap(readAll(in)).order(ByteOrder.LITTLE_ENDIAN);
      MeshData data = new MeshData();
      data.floatsPerVertex = bytes.getInt();
      int vertexCount = bytes.getInt();
      data.vertices = ByteBuffer.allocateDirect(vertexCount * data.floatsPerVertex * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      for (int i = 0; i < vertexCount * data.floatsPerVertex; i++) data.vertices.put(bytes.getFloat());
      int triangleCount = bytes.getInt();
      data.indices = ByteBuffer.allocateDirect(triangleCount * 3 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
      for (int i = 0; i < triangleCount * 3; i++) data.indices.put(bytes.getShort());
      data.vertices.position(0);
      data.indices.position(0);
      return data;
    } catch (IOException e) {
      throw new RuntimeException("Cannot load model " + name, e);
    }
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] chunk = new byte[8192];
    for (int n; (n = in.read(chunk)) != -1; ) out.write(chunk, 0, n);
    return out.toByteArray();
  }

  public int getBufferCoordsID() { return bufferCoordsID; }

  public int getBufferIndecesID() { return bufferIndecesID; }

  /**
   * The number of triangles; draw calls pass three times this many indices.
   */
  public int getNumIndeces() { return numIndeces; }

  public Point3D getPointBoundingMin() { return pointBoundingMin; }

  public Point3D getPointBoundingMax() { return pointBoundingMax; }

  public int getDiffuseID() { return diffuseID; }

  public void setDiffuseID(int diffuseID) { this.diffuseID = diffuseID; }
}

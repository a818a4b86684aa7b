/*
 * Reads a texture asset into memory, parses its header, creates a GL texture with the requested
 * wrap and filter, uploads the image and adds its byte size to a running total. Each public loader
 * returns the new texture name, still bound to GL_TEXTURE_2D on the active unit, and throws on a
 * missing, malformed or short file. The compressed paths share newTexture for parameters and
 * upload for copying each level.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Loads textures from the app's assets into GL. Compressed files are parsed here and uploaded with
 * glCompressedTexImage2D: .pkm (ETC1 "10" or ETC2 "20"; a file holding several PKM images one
 * after another is a mipmap chain, largest first), .astc and .pvr (version 3). PNG goes through
 * BitmapFactory without premultiplied alpha.
 */
public class GLLoader {
  /**
   * The GL enum for 2-bit-per-pixel RGB PVRTC, whose size rule loadPVRTCTexture applies.
   */
  public static final int GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG = 0x8C01;
  private static final int PKM_HEADER_SIZE = 16;
  private static final int ASTC_MAGIC = 0x5CA1AB13;
  private static final int PVR3_VERSION = 0x03525650;

  private final Context context;
  private long memoryUsed;

  public GLLoader(Context context) {
    this.context = context;
  }

  /** The bytes of texture data uploaded so far. */
  public long getMemoryUsed() {
    return memoryUsed;
  }

  public int loadETC1Texture(String path) {
    return loadETC1Texture(path, true);
  }

  /**
   * @param repeat GL_REPEAT wrapping; false clamps to the edge
   */
  public int loadETC1Texture(String path, boolean repeat) {
    return loadPKM(path, ETC1.ETC1_RGB8_OES, !repeat, 1);
  }

  /**
   * Uploads up to maxLevels mipmap levels from one file; the file's level count decides how many.
   */
  public int loadETC1TextureWithMipmaps(String path, int maxLevels) {
    return loadPKM(path, ETC1.ETC1_RGB8_OES, false, maxLevels);
  }

  public int loadETC2Texture(String path, int format, boolean clamp, boolean mipmaps) {
    // A cap of 32 levels is above any chain that a 16-bit PKM size can hold, so with mipmaps on,
    // every level in the file loads.
    return loadPKM(path, format, clamp, mipmaps ? 32 : 1);
  }

  public int loadASTCTexture(String path, int format, int width, int height) {
    ByteBuffer file = read(path);
    if (file.getInt() != ASTC_MAGIC) throw new IllegalArgumentException("Not an ASTC file: " + path);
    // After the magic come the block width, height and depth bytes, then width, height and depth
    // as 24-bit little-endian values. Both depth fields are skipped.
    int blockX = file.get() & 0xFF, blockY = file.get() & 0xFF;
    file.get();
    int w = uint24(file), h = uint24(file);
    uint24(file);
    if (w != width || h != height) throw new IllegalArgumentException(path + " is " + w + "x" + h);
    // Every block holds 16 bytes whatever its footprint: 500x300 in 8x8 blocks gives 63 x 38 x 16
    // = 38304 bytes.
    int size = ((w + blockX - 1) / blockX) * ((h + blockY - 1) / blockY) * 16;
    int texture = newTexture(false, false);
    upload(format, 0, w, h, file, size, path);
    return texture;
  }

  public int loadPVRTCTexture(String path, int format) {
    ByteBuffer file = read(path);
    if (file.getInt() != PVR3_VERSION) throw new IllegalArgumentException("Not a PVR v3 file: " + path);
    // PVR v3 keeps the height at byte 24 and the width at 28, the metadata length at 48, and the
    // image data after the 52-byte header plus the metadata.
    file.position(24);
    int h = file.getInt(), w = file.getInt();
    file.position(48);
    int metadata = file.getInt();
    file.position(52 + metadata);
    // Two bits per pixel with a 16x8 minimum: 256x128 gives 256 x 128 x 2 / 8 = 8192 bytes, and
    // 8x8 is padded to 16 x 8 x 2 / 8 = 32.
    int size = Math.max(w, 16) * Math.max(h, 8) * 2 / 8;
    int texture = newTexture(false, false);
    upload(format, 0, w, h, file, size, path);
    return texture;
  }

  public int loadTextureNonPremultiplied(String path, boolean clamp) {
    return loadTextureNonPremultiplied(path, clamp, false, false);
  }

  /**
   * @param clamp clamp to the edge instead of repeating
   * @param mipmaps generate mipmaps
   * @param nearest nearest-texel filtering instead of linear
   */
  public int loadTextureNonPremultiplied(String path, boolean clamp, boolean mipmaps, boolean nearest) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPremultiplied = false;
    Bitmap bitmap;
    try (InputStream in = context.getAssets().open(path)) {
      bitmap = BitmapFactory.decodeStream(in, null, options);
    } catch (IOException e) {
      throw new RuntimeException("Cannot load texture " + path, e);
    }
    if (bitmap == null) throw new IllegalArgumentException("Not an image: " + path);
    // newTexture leaves the texture bound, which both the filter override and the upload below
    // depend on.
    int texture = newTexture(clamp, mipmaps);
    if (nearest) {
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, mipmaps ? GLES20.GL_NEAREST_MIPMAP_NEAREST : GLES20.GL_NEAREST);
    }
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    if (mipmaps) GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
    // Counted at four bytes per pixel whatever the bitmap's configuration.
    memoryUsed += (long) bitmap.getWidth() * bitmap.getHeight() * 4;
    bitmap.recycle();
    return texture;
  }

  private int loadPKM(String path, int format, boolean clamp, int maxLevels) {
    ByteBuffer file = read(path);
    int texture = 0;
    int level = 0;
    // Each pass reads one 16-byte header and its data. upload moves the buffer past that data, so
    // the next header follows directly.
    while (level < maxLevels && file.remaining() >= PKM_HEADER_SIZE) {
      byte[] magic = new byte[4];
      // PKM headers are big-endian, unlike the little-endian order that read sets.
      file.order(ByteOrder.BIG_ENDIAN).get(magic);
      if (!"PKM ".equals(new String(magic))) throw new IllegalArgumentException("Not a PKM file: " + path);
      // Skips the version and the format type; the caller's format is used instead.
      file.getShort();
      file.getShort();
      int extWidth = file.getShort() & 0xFFFF, extHeight = file.getShort() & 0xFFFF;
      int width = file.getShort() & 0xFFFF, height = file.getShort() & 0xFFFF;
      // Mipmap filtering is chosen only when bytes remain after the first level and more than one
      // level is allowed, so a single level never sits under a mipmap filter, which would leave
      // the texture incomplete.
      if (level == 0) texture = newTexture(clamp, file.remaining() > extWidth * extHeight / 2 && maxLevels > 1);
      // ETC data takes half a byte per pixel of the padded size: 256x256 gives 256 x 256 / 2 =
      // 32768 bytes.
      upload(format, level, width, height, file, extWidth * extHeight / 2, path);
      level++;
    }
    // A file shorter than one header uploads nothing and is rejected here.
    if (level == 0) throw new IllegalArgumentException("Not a PKM file: " + path);
    return texture;
  }

  private void upload(int format, int level, int width, int height, ByteBuffer file, int size, String path) {
    if (file.remaining() < size) throw new IllegalArgumentException("Truncated texture data: " + path);
    // The level's bytes are copied into a direct native-order buffer, and reading them moves file
    // past them.
    ByteBuffer data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    for (int i = 0; i < size; i++) data.put(file.get());
    data.position(0);
    GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, level, format, width, height, 0, size, data);
    memoryUsed += size;
  }

  private static int newTexture(boolean clamp, boolean mipmaps) {
    int[] ids = new int[1];
    GLES20.glGenTextures(1, ids, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, mipmaps ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
    return ids[0];
  }

  private ByteBuffer read(String path) {
    try (InputStream in = context.getAssets().open(path)) {
      return ByteBuffer.wrap(FullModel.readAll(in)).order(ByteOrder.LITTLE_ENDIAN);
    } catch (IOException e) {
      throw new RuntimeException("Cannot load texture " + path, e);
    }
  }

  private static int uint24(ByteBuffer b) {
    // Three bytes, least significant first: 00 02 00 gives 512.
    return (b.get() & 0xFF) | (b.get() & 0xFF) << 8 | (b.get() & 0xFF) << 16;
  }
}

/*
 * Builds an offscreen target of a given size, so the renderer can draw into it and then sample the
 * result as a texture. release frees all three GL objects it creates.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

/**
 * An offscreen render target: a colour texture with a 16-bit depth buffer.
 */
public class FrameBufferObject {
  private final int width;
  private final int height;
  private final int framebufferHandle;
  private final int textureHandle;
  private final int depthbufferHandle;

  public FrameBufferObject(int width, int height) {
    this.width = width;
    this.height = height;
    int[] ids = new int[1];
    GLES20.glGenTextures(1, ids, 0);
    textureHandle = ids[0];
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
    // Null data reserves storage without contents; the first draw fills it.
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    // Edge clamping and a filter without mipmaps keep sizes that are not powers of two, such as
    // half a screen width, usable under ES 2.
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glGenRenderbuffers(1, ids, 0);
    depthbufferHandle = ids[0];
    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferHandle);
    GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
    GLES20.glGenFramebuffers(1, ids, 0);
    framebufferHandle = ids[0];
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureHandle, 0);
    GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthbufferHandle);
    // Throws when the driver rejects this combination of attachments.
    if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
      throw new IllegalStateException("Incomplete framebuffer " + width + "x" + height);
    }
    // Unbinding all three sends later draws to the screen and leaves no texture bound on the
    // active unit.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
  }

  /** Makes this the draw target, over its whole size. */
  public void bind() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
    // The viewport must match this buffer, whose size can differ from the screen and from the
    // viewport left by the last on-screen draw.
    GLES20.glViewport(0, 0, width, height);
  }

  /**
   * Must run on the GL thread, under the context that created the object. Afterwards the handles
   * are stale and the object must not be bound.
   */
  public void release() {
    GLES20.glDeleteFramebuffers(1, new int[] {framebufferHandle}, 0);
    GLES20.glDeleteRenderbuffers(1, new int[] {depthbufferHandle}, 0);
    GLES20.glDeleteTextures(1, new int[] {textureHandle}, 0);
  }

  public int getTextureHandle() {
    return textureHandle;
  }
}

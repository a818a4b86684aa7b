/*
 * Wraps one linked GLSL program. The constructor gets the source from fillCode, compiles and links
 * both stages, then lets the subclass cache uniform and attribute locations in
 * fillUniformsAttributes; use makes the program current. Every step issues GL calls, so a shader
 * is built and used on the thread holding the current context.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A GLSL program. The constructor runs fillCode, which sets vertexShaderCode and
 * fragmentShaderCode, compiles and links them, then runs fillUniformsAttributes to look up the
 * locations. It must be created on the GL thread.
 */
public abstract class BaseShader {
  private static final String TAG = "BaseShader";

  /**
   * fillCode must assign both strings, since the constructor compiles them right after it returns.
   */
  protected String vertexShaderCode;
  protected String fragmentShaderCode;
  protected int programID;

  /**
   * Subclass field initializers run only after this constructor returns, so a field that has an
   * initializer would overwrite whatever the two hooks assigned to it.
   */
  public BaseShader() {
    fillCode();
    programID = createProgram(vertexShaderCode, fragmentShaderCode);
    fillUniformsAttributes();
  }

  protected abstract void fillCode();

  protected abstract void fillUniformsAttributes();

  public void use() {
    GLES20.glUseProgram(programID);
  }

  protected int getUniform(String name) {
    return GLES20.glGetUniformLocation(programID, name);
  }

  protected int getAttrib(String name) {
    return GLES20.glGetAttribLocation(programID, name);
  }

  private static int loadShader(int type, String code) {
    int shader = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader, code);
    GLES20.glCompileShader(shader);
    int[] status = new int[1];
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
    if (status[0] == 0) {
      Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
      GLES20.glDeleteShader(shader);
      return 0;
    }
    return shader;
  }

  private static int createProgram(String vertexCode, String fragmentCode) {
    int program = GLES20.glCreateProgram();
    GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexCode));
    GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode));
    GLES20.glLinkProgram(program);
    int[] status = new int[1];
    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
    // On a link failure the program is deleted and 0 returned, so programID holds 0.
    if (status[0] != GLES20.GL_TRUE) {
      Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
      GLES20.glDeleteProgram(program);
      return 0;
    }
    return program;
  }
}

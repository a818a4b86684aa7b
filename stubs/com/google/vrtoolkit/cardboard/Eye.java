// Stand-in for the Cardboard toolkit's eye. Instead of per-eye lens and projection data it only
// says which eye is being drawn.
package com.google.vrtoolkit.cardboard;

public class Eye {

  public enum Type {
    LEFT,
    RIGHT
  }

  private final Type type;

  Eye(Type type) {
    this.type = type;
  }

  public Type getType() {
    return type;
  }
}

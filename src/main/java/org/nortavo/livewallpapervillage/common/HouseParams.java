/*
 * A mutable holder filled by setters; DistanceComparator reads the model's bounding box, so the
 * model must be set before sorting.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.FullModel;

/**
 * A lit scene object: its model, the lightmap texture and channel it reads, and its model matrix.
 */
public class HouseParams {
  private FullModel model;
  private int lightmapTexture;
  private int lightmapChannel;
  /**
   * Kept by reference: the setter stores the caller's array, so later writes to that array are
   * seen through getModelMatrix.
   */
  private float[] modelMatrix;

  public FullModel getModel() { return model; }

  public void setModel(FullModel model) { this.model = model; }

  public int getLightmapTexture() { return lightmapTexture; }

  public void setLightmapTexture(int lightmapTexture) { this.lightmapTexture = lightmapTexture; }

  public int getLightmapChannel() { return lightmapChannel; }

  public void setLightmapChannel(int lightmapChannel) { this.lightmapChannel = lightmapChannel; }

  public float[] getModelMatrix() { return modelMatrix; }

  public void setModelMatrix(float[] modelMatrix) { this.modelMatrix = modelMatrix; }
}

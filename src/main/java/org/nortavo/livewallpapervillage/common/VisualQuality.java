/*
 * An enum with a single quality level, Low.
 */
package org.nortavo.livewallpapervillage.common;

public enum VisualQuality {
  Low
}

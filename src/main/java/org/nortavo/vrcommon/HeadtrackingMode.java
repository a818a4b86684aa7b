/*
 * Names three head-tracking sources as plain constants with no extra data.
 */
package org.nortavo.vrcommon;

public enum HeadtrackingMode {
  Google,
  GameRotation,
  Rotation;
}

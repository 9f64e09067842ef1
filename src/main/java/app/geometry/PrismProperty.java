/*
 * Lists the prism quantities whose ordinals key the symbol store, the label map and the formula
 * slots, so reordering the constants shifts every such key.
 */
package app.geometry;

public enum PrismProperty {
  SideLength,
  Height,
  Area,
  Volume,
  SpaceDiagonal,
  FaceDiagonal,
  FaceArea,
  BaseDiagonal,
  BaseArea,
  SpaceDiagonalAndBaseAngle,
  SpaceDiagonalAndHeightAngle,
  SpaceDiagonalAndFaceDiagonalAngle,
  FaceDiagonalAndBaseDiagonalAngle,
  FaceDiagonalAndBaseAngle,
  FaceDiagonalAndHeightAngle
}

/*
 * Fourteen prism quantities whose ordinals key symbol rows, labels and substitutions, so
 * reordering the constants shifts those keys.
 */
package app.geometry;

public enum TriangularPrismQuantity {
    SideLength,
    Height,
    Area,
    Volume,
    SpaceDiagonal,
    FaceDiagonal,
    FaceArea,
    BaseHeight,
    BaseArea,
    BasePerimeter,
    SpaceDiagonalAndBaseAngle,
    SpaceDiagonalAndHeightAngle,
    FaceDiagonalAndBaseAngle,
    FaceDiagonalAndHeightAngle,
}

/*
 * Lists the square prism quantities; their ordinals are the integer keys for the symbols, labels
 * and substitutions in SquarePrismFormulas.
 */
package app.geometry;

public enum SquarePrismQuantity {
    SideLength, Height,
    Area, Volume, SpaceDiagonal,
    FaceDiagonal, FaceArea,
    BaseDiagonal, BaseArea, BasePerimeter,
    SpaceDiagonalAndBaseAngle, SpaceDiagonalAndHeightAngle, SpaceDiagonalAndFaceDiagonalAngle,
    FaceDiagonalAndBaseDiagonalAngle, FaceDiagonalAndBaseAngle, FaceDiagonalAndHeightAngle,
    FaceDiagonalsAngle
}

/*
 * Cuboid quantities; each constant's ordinal is its cell and label key in CuboidFormulas.
 */
package app.geometry;

public enum CuboidVariable {
    SideA,
    SideB,
    Height,
    Area,
    Volume,
    SpaceDiagonal,
    FaceADiagonal,
    FaceAArea,
    FaceBDiagonal,
    FaceBArea,
    BaseDiagonal,
    BaseArea,
    SpaceDiagonalAndBaseAngle,
    SpaceDiagonalAndHeightAngle
}

/*
 * Cube quantities; ordinals key the symbols, labels and formula slots.
 */
package app.geometry;

public enum CubeQuantity {
    SideLength,
    Area,
    Volume,
    PerimeterBase,
    SpaceDiagonal,
    FaceDiagonal,
    FaceArea,
    Inradius,
    Circumradius
}

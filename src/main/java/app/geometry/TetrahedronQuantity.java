/*
 * Ordinals of these constants are the keys for symbols, labels and substitutions.
 */
package app.geometry;

public enum TetrahedronQuantity {
    SideLength,
    Area,
    Volume,
    Height,
    FaceHeight,
    FaceArea,
    BasePerimeter;
}

/*
 * Quantity keys; ordinals index the CellStore and label map entries.
 */
package app.geometry;

public enum RectangleValue{
    SideA,
    SideB,
    Diagonal,
    Area,
    Perimeter,
    Alpha,
    Beta
}

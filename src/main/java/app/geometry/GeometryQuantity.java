/*
 * Thirteen constants with no fields or methods; declaration order fixes each ordinal.
 */
package app.geometry;

public enum GeometryQuantity {

    SideA,
    SideB,
    SideC,
    SideD,
    Height,
    Area,
    Perimeter,
    Diagonal1,
    Diagonal2,
    Alpha,
    Beta,
    SegmentX,
    SegmentY;
}

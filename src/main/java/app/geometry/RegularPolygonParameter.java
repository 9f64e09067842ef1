/*
 * Names seven quantities of a regular polygon, from side to circumradius.
 */
package app.geometry;

public enum RegularPolygonParameter {
    Side,
    Area,
    Perimeter,
    DiagonalLong,
    DiagonalShort,
    Inradius,
    Circumradius
}

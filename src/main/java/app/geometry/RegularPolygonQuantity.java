package app.geometry;

/**
 * Quantities tracked by the regular-polygon module.
 */
public enum RegularPolygonQuantity {
    /** Side length of the polygon. */
    Side,
    /** Diagonal. */
    Diagonal,
    /** Polygon area. */
    Area,
    /** Perimeter. */
    Perimeter,
    /** Radius of inscribed circle. */
    Inradius,
    /** Radius of circumscribed circle. */
    Circumradius
}

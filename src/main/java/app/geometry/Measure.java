/*
 * Names the seven quantities whose ordinals key formula rows and substitutions.
 */
package app.geometry;

public enum Measure {
    Side,
    Area,
    Perimeter,
    Diagonal,
    Span,
    Inradius,
    Circumradius
}

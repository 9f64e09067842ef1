/*
 * Six pentagon quantities whose ordinals serve as row keys for formula stores.
 */
package app.geometry;

public enum PentagonProperty {
    Side,
    Area,
    Perimeter,
    Diagonal,
    Inradius,
    Circumradius
}

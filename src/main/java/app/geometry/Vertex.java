/*
 * Parallelogram quantities whose ordinals key the symbol rows and labels.
 */
package app.geometry;

public enum Vertex
{
    Side,
    Height,
    Area,
    Perimeter,
    Diagonal1,
    Diagonal2,
    Alpha,
    Beta,
}

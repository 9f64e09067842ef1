/*
 * Six constants whose ordinals 0 to 5 key EquationFormatter's default store and labels.
 */
package app.geometry;

public enum SegmentLabel {

    A,
    B,
    C,
    D,
    E,
    F;
}

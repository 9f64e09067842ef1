/*
 * Sphere measures whose ordinals serve as cell keys in the figure and the formulas.
 */
package app.geometry;

public enum SphereParam {

    Radius,
    Diameter,
    Area,
    Volume,
    AreaGreatCircle,
    PerimeterGreatCircle
}

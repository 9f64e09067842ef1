/*
 * Cone measures whose ordinals key ConeFormulas' rows, labels and substitutions.
 */
package app.geometry;

public enum ConeParameter {
   Radius,
   Height,
   Diameter,
   LateralHeight,
   Area,
   AreaLateral,
   AreaBase,
   Volume,
   PerimeterBase,
   AreaCrossSection,
   AngleCrossSection,
   AngleApex
}

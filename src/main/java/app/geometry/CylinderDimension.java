/*
 * Names the eleven cylinder measures; their ordinals key all formula data.
 */
package app.geometry;

public enum CylinderDimension
{
    Radius,Height,Diameter,Area,AreaLateral,AreaBase,
    Volume,PerimeterBase,AreaCrossSection,DiagonalCrossSection,AngleCrossSection;
}

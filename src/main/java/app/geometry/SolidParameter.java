/*
 * Lists solid quantities; SolidFormulas uses each constant's ordinal as its key, so reordering
 * constants changes every key.
 */
package app.geometry;

public enum SolidParameter {
    SideLength,
    Height,
    LateralEdge,
    LateralHeight,
    Area,
    FaceArea,
    BaseArea,
    Volume,
    BaseDiagonal,
    BaseSpan,
    AreaCrossSection,
    AngleCrossSection,
    AngleApex,
    AngleLateralEdgeAndBase,
    AngleLateralEdges,
    AreaCrossSectionByEdges,
    AngleOppositeLateralEdges,
    AngleBaseAndLateralEdges
}

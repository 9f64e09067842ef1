package app.geometry;

/**
 * Quantities tracked by the pyramid module.
 */
public enum PyramidQuantity {
    /** Base edge. */
    SideLength,
    /** Height. */
    Height,
    /** Lateral edge. */
    LateralEdge,
    /** Height of the lateral face. */
    LateralHeight, 
    /** Total surface area. */
    Area, 
    /** Single face area. */
    FaceArea,
    /** Base area. */
    BaseArea,
    /** Volume. */
    Volume,
    /** Base diagonal. */
    BaseDiagonal,
    /** Perimeter of the base. */
    BasePerimeter,
    /** First cross-section area. */
    AreaCrossSection,

    /**Angle between height of the lateral face and the base.*/
    AngleCrossSection, 

    /**Angle between heights of opposite lateral faces.*/
    AngleApex,

    /**Angle between lateral edge and the base. */
    AngleLateralEdgeAndBase,
    /**Angle between lateral edges. */
    AngleLateralEdges, 

    /** Second cross-section area. */
    AreaCrossSectionByEdges,

    /**Angle between opposite lateral edges. */
    AngleOppositeLateralEdges,
    /**Angle between lateral edge and base edge. */
    AngleBaseAndLateralEdges
}

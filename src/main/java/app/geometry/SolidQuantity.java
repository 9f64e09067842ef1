package app.geometry;

/**
 * Ordinals are used as integer keys throughout TriangularPyramidFormulas. Reordering or inserting constants
 * changes every key, so all stores and maps must be rebuilt together.
 */
public enum SolidQuantity
{
	SideLength,
	Height,
	LateralEdge,
	LateralHeight,
	Area,
	FaceArea,
	BaseArea,
	Volume,
	BaseHeight,
	BaseHeightTwoThirds,
	BaseHeightOneThird,
	BasePerimeter,
	AreaCrossSection,
	AngleLateralEdgeAndBase,
	AngleLateralHeightAndBase,
	AngleBaseAndLateralEdges,
	AngleLateralEdges
}

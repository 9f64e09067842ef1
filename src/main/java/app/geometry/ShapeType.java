/*
 * Lists the figures and topics the factories switch on; createFigure, getShapeName and createShape
 * each have one case per constant, so a new constant needs all three.
 */
package app.geometry;

public enum ShapeType
{
	Square,
	Rectangle,
	Rhombus,
	Parallelogram,	
	Triangle,
	EquilateralTriangle,
	IsoscelesTriangle,
	RightTriangle,
	HalfEquilateralTriangle,	
	Trapezoid,
	RightTrapezoid,
	IsoscelesTrapezoid,	
	Circle,
	Annulus,
	Ellipse,	
	Pentagon,
	Hexagon,
	Octagon,
	Dodecagon,
	Kite,	
	Sphere,
	Cylinder,
	Cone,
	TruncatedCone,
	Barrel,	
	Cube,
	SquarePrism,
	Cuboid,
	TriangularPrism,
	UnregularTriangularPrism,
	PentagonalPrism,
	HexagonPrism,
	Tetrahedron,
	SquarePyramid,	
	TriangularPyramid,
	HexagonPyramid,
	PythagoreanTheorem,
	ThalesTheorem,
	Trigonometry,
}

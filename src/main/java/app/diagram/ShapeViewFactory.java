/*
 * Builds the on-screen view for a geometry task by picking a diagram view class for the given
 * ShapeType and wrapping it in a FigureContainer. The same Context and FormulaSource model go to
 * both the inner diagram view and the container, and the isSynthesized flag goes to the container
 * unchanged. The class holds no state, so every call builds a new pair of views.
 */
package app.diagram;

import android.content.Context;
import android.view.View;

import app.geometry.FormulaSource;
import app.geometry.ShapeType;

public class ShapeViewFactory {

	/**
	 * The switch on a null shapeType throws NullPointerException, so callers must pass a real
	 * constant. A ShapeType with no case here leaves container at null, so a new enum constant
	 * must also get a case or callers receive null.
	 */
	public static View createView(ShapeType shapeType, Context context,
			FormulaSource model, boolean isSynthesized) {
		// This null is what reaches the caller when no case matches.
		FigureContainer container = null;
		switch (shapeType)
		{
			case Square:
				container = new FigureContainer(context, new SquareDiagramView(
						context, model), isSynthesized, model);
				break;
			case Rectangle:
				container = new FigureContainer(context, new RectangleDiagramView(
						context, model), isSynthesized, model);
				break;
			case Rhombus:
				container = new FigureContainer(context,
						new RhombusDiagramView(context, model),
						isSynthesized, model);
				break;
			// Parallelogram is drawn by QuadrilateralView, whose class name does not follow the
			// shape's name; keep this pairing when renaming views.
			case Parallelogram:
				container = new FigureContainer(context,
						new QuadrilateralView(context, model), isSynthesized, model);
				break;
			// The general Triangle uses ObliqueTriangleView, while RightTriangle below uses
			// TriangleView; the two names are easy to swap by mistake.
			case Triangle:
				container = new FigureContainer(context,
						new ObliqueTriangleView(context, model), isSynthesized, model);
				break;
			case EquilateralTriangle:
				container = new FigureContainer(context,
						new EquilateralTriangleDiagramView(context, model), isSynthesized, model);
				break;
			case IsoscelesTriangle:
				container = new FigureContainer(context,
						new IsoscelesTriangleDiagramView(context, model), isSynthesized, model);
				break;
			case RightTriangle:
				container = new FigureContainer(context,
						new TriangleView(context, model), isSynthesized, model);
				break;
			case HalfEquilateralTriangle:
				container = new FigureContainer(context,
						new HalfEquilateralTriangleDiagramView(context, model), isSynthesized, model);
				break;
			case Trapezoid:
				container = new FigureContainer(context, new TrapezoidDiagramView(
						context, model), isSynthesized, model);
				break;
			case RightTrapezoid:
				container = new FigureContainer(context, new RightTrapezoidDiagramView(
						context, model), isSynthesized, model);
				break;
			case IsoscelesTrapezoid:
				container = new FigureContainer(context, new IsoscelesTrapezoidDiagramView(
						context, model), isSynthesized, model);
				break;
			case Circle:
				container = new FigureContainer(context, new CircleDiagramView(
						context, model), isSynthesized, model);
				break;
			case Annulus:
				container = new FigureContainer(context, new AnnulusDiagramView(
						context, model), isSynthesized, model);
				break;
			case Ellipse:
				container = new FigureContainer(context,
						new EllipseDiagramView(context, model), isSynthesized, model);
				break;
			case Pentagon:
				container = new FigureContainer(context,
						new PentagonDiagramView(context, model), isSynthesized, model);
				break;
			case Hexagon:
				container = new FigureContainer(context,
						new HexagonDiagramView(context, model), isSynthesized, model);
				break;
			case Octagon:
				container = new FigureContainer(context, new OctagonView(
						context, model), isSynthesized, model);
				break;
			// Dodecagon is drawn by the generic PolygonDiagramView rather than a dodecagon-named
			// class.
			case Dodecagon:
				container = new FigureContainer(context, new PolygonDiagramView(
						context, model), isSynthesized, model);
				break;
			case Kite:
				container = new FigureContainer(context,
						new KiteDiagramView(context, model), isSynthesized, model);
				break;
			case Cube:
				container = new FigureContainer(context,
						new CubeDiagramView(context, model), isSynthesized, model);
				break;
			case SquarePrism:
				container = new FigureContainer(context,
						new PrismView(context, model), isSynthesized, model);
				break;
			case Cuboid:
				container = new FigureContainer(context, new CuboidDiagramView(
						context, model), isSynthesized, model);
				break;
			case TriangularPrism:
				container = new FigureContainer(context,
						new TriangularPrismDiagramView(context, model), isSynthesized, model);
				break;
			case UnregularTriangularPrism:
				container = new FigureContainer(context,
						new UnregularTriangularPrismDiagramView(context, model), isSynthesized, model);
				break;
			case PentagonalPrism:
				container = new FigureContainer(context,
						new PentagonalPrismDiagramView(context, model), isSynthesized, model);
				break;
			case HexagonPrism:
				container = new FigureContainer(context,
						new HexagonalPrismDiagramView(context, model), isSynthesized, model);
				break;
			case Cylinder:
				container = new FigureContainer(context, new CylinderView(
						context, model), isSynthesized, model);
				break;
			case Cone:
				container = new FigureContainer(context, new ConeDiagramView(
						context, model), isSynthesized, model);
				break;
			// TruncatedCone is drawn by FrustumDiagramView.
			case TruncatedCone:
				container = new FigureContainer(context, new FrustumDiagramView(
						context, model), isSynthesized, model);
	
				break;
			case Barrel:
				container = new FigureContainer(context, new BarrelDiagramView(
						context, model), isSynthesized, model);
				break;
			case Sphere:
				container = new FigureContainer(context, new SphereDiagramView(
						context, model), isSynthesized, model);
				break;
			// The pyramid views have close names: Tetrahedron uses PyramidDiagramView,
			// SquarePyramid uses PyramidView and TriangularPyramid uses PyramidEdgeDiagramView.
			case Tetrahedron:
				container = new FigureContainer(context,
						new PyramidDiagramView(context, model), isSynthesized, model);
				break;
			case SquarePyramid:
				container = new FigureContainer(context,
						new PyramidView(context, model), isSynthesized, model);
				break;
			case TriangularPyramid:
				container = new FigureContainer(context,
						new PyramidEdgeDiagramView(context, model), isSynthesized, model);
				break;
			case HexagonPyramid:
				container = new FigureContainer(context,
						new HexagonalPyramidDiagramView(context, model), isSynthesized, model);
				break;
			// PythagoreanTheorem uses TriangleDiagram, a different class from the TriangleView
			// used for RightTriangle.
			case PythagoreanTheorem:
				container = new FigureContainer(context, new TriangleDiagram(
						context, model), isSynthesized, model);
				break;
			case ThalesTheorem:
				container = new FigureContainer(context, new ThalesDiagramView(
						context, model), isSynthesized, model);
				break;
			case Trigonometry:
				container = new FigureContainer(context, new TrigDiagramView(
						context, model), isSynthesized, model);
				break;
		}
		return container;
	}

}

/*
 * Maps each ShapeType to a CellStore by calling one static builder per shape, and hands out fixed
 * PaletteColor values. The colour methods come in two layers: role accessors (base, default,
 * fallback, warning) return whatever a named-colour accessor returns, so a change to a named
 * accessor carries over to every role that delegates to it. Nothing here holds state, and
 * createFigure returns exactly what the chosen builder returns.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.PaletteColor;

public class FigureStyles
{

	/**
	 * There is a case for each of the 39 ShapeType constants and no default, so a constant added
	 * to ShapeType without a case here returns null. A null argument throws NullPointerException
	 * at the switch. Some builders take an argument: IsoscelesTriangle passes
	 * TriangleQuantity.Alpha, RightTriangle and HalfEquilateralTriangle pass
	 * TriangleQuantity.Gamma, and RightTrapezoid passes GeometryQuantity.Alpha.
	 */
	public static CellStore createFigure(ShapeType figura)
	{
		CellStore res = null;
		switch (figura)
		{
		case Square:
			res = PolygonFormulas.createSymbols();
			break;
		case Rectangle:
			res = RectangleTask.createSettings();
			break;
		case Rhombus:
			res = Parallelogram.symbolTable();
			break;
		case Parallelogram:
			res = ParallelogramFormulas.defaultSymbols();
			break;
		case Triangle:
			res = GeneralTriangleFormulas.createBaseTable();
			break;
		case EquilateralTriangle:
			res = TriangleFormulas.createFormulas();
			break;
		case IsoscelesTriangle:
			res = IsoscelesTriangle.create(TriangleQuantity.Alpha);
			break;
		case RightTriangle:
			// RightTriangle and PythagoreanTheorem both use RightTriangleFormulas but call
			// different builders: createEmptyTemplate here and createSideTemplate further down.
			res = RightTriangleFormulas.createEmptyTemplate(TriangleQuantity.Gamma);
			break;
		case HalfEquilateralTriangle:
			res = RightTriangle.createTable(TriangleQuantity.Gamma);
			break;
		case Trapezoid:
			res = TrapeziumFormulas.createSettings();
			break;
		case RightTrapezoid:
			res = Trapezoid.getSymbols(GeometryQuantity.Alpha);
			break;
		case IsoscelesTrapezoid:
			res = IsoscelesTrapezoidFormulas.defaultTable();
			break;
		case Circle:
			res = CircleFormulas.createLabels();
			break;
		case Annulus:
			res = AnnulusFormulas.createSymbolMap();
			break;
		case Ellipse:
			res = EllipseFormulaBuilder.createDefaultSettings();
			break;
		case Pentagon:
			res = PentagonFormulas.createSymbolMap();
			break;
		case Hexagon:
			res = HexagonFormulas.createFormulas();
			break;
		case Octagon:
			res = OctagonFormulas.defaultTemplates();
			break;
		case Dodecagon:
			res = DodecagonFormulas.buildFormulas();
			break;
		case Kite:
			res = KiteFormulas.buildTable();
			break;
		case Sphere:
			res = SphereFormulas.defaultSymbols();
			break;
		case Cylinder:
			res = CylinderFormulas.defaultParameters();
			break;
		case Cone:
			res = ConeFormulas.createDefinitions();
			break;
		case TruncatedCone:
			res = FrustumFormulas.buildDefinitions();
			break;
		case Cube:
			res = CubeFormulas.createFormulas();
			break;
		case SquarePrism:
			res = SquarePrismFormulas.createSymbols();
			break;
		case Cuboid:
			res = CuboidFormulas.buildFormulas();
			break;
		case TriangularPrism:
			res = TriangularPrismFormulas.createSymbols();
			break;
		case UnregularTriangularPrism:
			res = UnregularTriangularPrismFormulas.defaultSettings();
			break;
		case PentagonalPrism:
			res = PentagonalPrismFormulas.createFormulas();
			break;
		case HexagonPrism:
			res = PrismFormulas.createSymbols();
			break;
		case Tetrahedron:
			res = TetrahedronFormulas.buildFormulas();
			break;
		case SquarePyramid:
			res = PyramidFormulas.createRegistry();
			break;
		case TriangularPyramid:
			res = TriangularPyramidFormulas.defaultFormulas();
			break;
		case HexagonPyramid:
			res = SolidFormulas.buildDefaults();
			break;
		case Barrel:
			res = VaultVolumeFormulas.createDefaultSettings();
			break;
		case PythagoreanTheorem:
			res = RightTriangleFormulas.createSideTemplate();
			break;
		case ThalesTheorem:
			res = EquationFormatter.buildDefaultContext();
			break;
		case Trigonometry:
			res = TrigFormulas.defaultTable();
			break;
		}
		return res;
	}

	/**
	 * Resolves through getOrangeColor rather than naming the constant, so it follows any change
	 * made to that accessor.
	 */
	public static PaletteColor getBaseColor()
	{
		return getOrangeColor();
	}

	public static PaletteColor getDefaultColor()
	{
		return getLightBlueColor();
	}

	/**
	 * Fallback and warning both resolve through getRed2Color, so they always return the same
	 * colour; changing getRed2Color changes both at once.
	 */
	public static PaletteColor getFallbackColor()
	{
		return getRed2Color();
	}

	public static PaletteColor getVioletColor()
	{
		return PaletteColor.Violet;
	}

	public static PaletteColor getOrangeColor()
	{
		return PaletteColor.Orange;
	}

	public static PaletteColor getRed2Color()
	{
		return PaletteColor.Red2;
	}

	public static PaletteColor getLightBlueColor()
	{
		return PaletteColor.LightBlue;
	}

	public static PaletteColor getWarningColor()
	{
		return getRed2Color();
	}

}

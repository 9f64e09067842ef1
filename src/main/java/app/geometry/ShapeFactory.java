/*
 * Turns a ShapeType into its display name and into a new calculator object, each through a switch
 * over the same constants. Names come either from Translator.translate applied to a fixed literal
 * or from a static name method on the shape's own class. Calculators are ShapeTaskBase subclasses:
 * the triangle types and PythagoreanTheorem share TriangleSolver, and the trapezoid types share
 * TrapezoidSolver. Neither method keeps state, so they can be called in any order.
 */
package app.geometry;

import app.text.Translator;

public class ShapeFactory
{

	/**
	 * Each ShapeType constant has a case, so the default branch returning null only applies to
	 * constants added later without a case here. A null pFigura throws NullPointerException at the
	 * switch.
	 */
	public static String getShapeName(ShapeType pFigura)
	{
		String result = null;
		switch (pFigura)
		{
		// Placed first but only taken when no case matches, since Java selects the branch by
		// value, not by position.
		default:
			break;
		case Square:
			result = Translator.translate("Kwadrat");
			break;
		case Rectangle:
			result = Translator.translate("Prostokąt");
			break;
		case Rhombus:
			result = Translator.translate("Romb");
			break;
		case Parallelogram:
			result = Translator.translate("Równoległobok");
			break;
		case Triangle:
			result = Translator.translate("Trójkąt");
			break;
		case EquilateralTriangle:
			result = Translator.translate("Trójkąt równoboczny");
			break;
		case IsoscelesTriangle:
			result = Translator.translate("Trójkąt równoramienny");
			break;
		case RightTriangle:
			result = Translator.translate("Trójkąt prostokątny");
			break;
		case HalfEquilateralTriangle:
			// Only the base word goes through the translator; the suffix is appended unchanged, so
			// a translation "Triangle" would give "Triangle 30-60-90".
			result = Translator.translate("Trójkąt") + " 30-60-90";
			break;
		case Trapezoid:
			result = Translator.translate("Trapez");
			break;
		case RightTrapezoid:
			result = Translator.translate("Trapez prostokątny");
			break;
		case IsoscelesTrapezoid:
			result = Translator.translate("Trapez równoramienny");
			break;
		case Circle:
			result = Translator.translate("Okrąg");
			break;
		case Annulus:
			result = Translator.translate("Pierścień kołowy");
			break;
		case Ellipse:
			// Several cases from here on take the name from a static method on the shape's class
			// instead of a literal, so the text for those is defined in that class.
			result = Ellipse.localizedName();
			break;
		case Pentagon:
			result = PentagonSolver.defaultName();
			break;
		case Hexagon:
			result = Translator.translate("Sześciokąt foremny");
			break;
		case Octagon:
			result = RegularOctagon.getLabel();
			break;
		case Dodecagon:
			result = DodecagonCalculator.shapeTitle();
			break;
		case Kite:
			result = Deltoid.displayName();
			break;
		case Sphere:
			result = Translator.translate("Kula");
			break;
		case Cylinder:
			result = Translator.translate("Walec");
			break;
		case Cone:
			result = Translator.translate("Stożek");
			break;
		case TruncatedCone:
			result = TruncatedCone.getLocalizedName();
			break;
		case Barrel:
			result = BarrelFigure.typeName();
			break;
		case Cube:
			result = Translator.translate("Sześcian");
			break;
		case SquarePrism:
			result = SquarePrism.getPolishName();
			break;
		case Cuboid:
			result = Cuboid.localizedName();
			break;
		case TriangularPrism:
			result = TriangularPrismSolver.getShortName();
			break;
		case UnregularTriangularPrism:
			result = UnregularTriangularPrism.getTypeName();
			break;
		case PentagonalPrism:
			result = PentagonalPrism.getName();
			break;
		case HexagonPrism:
			result = HexagonalPrism.getShortName();
			break;
		case Tetrahedron:
			result = Translator.translate("Czworościan foremny");
			break;
		case SquarePyramid:
			result = SquarePyramidSolver.getLocalizedName();
			break;
		case TriangularPyramid:
			result = RegularTriangularPyramid.localizedName();
			break;
		case HexagonPyramid:
			result = HexagonalPyramid.defaultDisplayName();
			break;
		case PythagoreanTheorem:
			result = Translator.translate("Twierdzenie Pitagorasa");
			break;
		case ThalesTheorem:
			result = ThalesConstruction.getTitle4();
			break;
		case Trigonometry:
			result = TrigonometryExercise.getDefaultTitle();
			break;
		}
		return result;
	}

	/**
	 * Builds a new object on each call, so callers never share an instance. Constants without a
	 * case return null via the default branch, and a null argument throws NullPointerException.
	 */
	public static ShapeTaskBase createShape(ShapeType pFigura)
	{
		ShapeTaskBase calc = null;
		switch (pFigura)
		{
		default:
			break;
		case Square:
			calc = new SquareFigure();
			break;
		case Rectangle:
			calc = new RectangleFigure();
			break;
		case Rhombus:
			calc = new Rhombus();
			break;
		case Parallelogram:
			calc = new ParallelogramSolver();
			break;
		case Triangle:
			// The triangle types share TriangleSolver and pass the type, so that class has to
			// handle every type routed to it here, including PythagoreanTheorem further down.
			calc = new TriangleSolver(pFigura);
			break;
		case EquilateralTriangle:
			calc = new TriangleSolver(pFigura);
			break;
		case IsoscelesTriangle:
			calc = new TriangleSolver(pFigura);
			break;
		case RightTriangle:
			calc = new TriangleSolver(pFigura);
			break;
		case HalfEquilateralTriangle:
			calc = new TriangleSolver(pFigura);
			break;
		case Trapezoid:
			// Trapezoid uses the no-argument TrapezoidSolver constructor, while RightTrapezoid and
			// IsoscelesTrapezoid pass their type.
			calc = new TrapezoidSolver();
			break;
		case RightTrapezoid:
			calc = new TrapezoidSolver(pFigura);
			break;
		case IsoscelesTrapezoid:
			calc = new TrapezoidSolver(pFigura);
			break;
		case Circle:
			calc = new CircleSolver();
			break;
		case Annulus:
			calc = new AnnulusModel();
			break;
		case Ellipse:
			// Ellipse is both the calculator created here and the source of the name in
			// getShapeName.
			calc = new Ellipse();
			break;
		case Pentagon:
			calc = new PentagonSolver();
			break;
		case Hexagon:
			calc = new HexagonCalculator();
			break;
		case Octagon:
			calc = new RegularOctagon();
			break;
		case Dodecagon:
			calc = new DodecagonCalculator();
			break;
		case Kite:
			calc = new Deltoid();
			break;
		case Sphere:
			calc = new SphereFigure();
			break;
		case Cylinder:
			calc = new CylinderSolid();
			break;
		case Cone:
			calc = new ConeCalculator();
			break;
		case TruncatedCone:
			calc = new TruncatedCone();
			break;
		case Barrel:
			calc = new BarrelFigure();
			break;
		case Cube:
			calc = new CubeSolver();
			break;
		case SquarePrism:
			calc = new SquarePrism();
			break;
		case Cuboid:
			calc = new Cuboid();
			break;
		case TriangularPrism:
			calc = new TriangularPrismSolver();
			break;
		case UnregularTriangularPrism:
			calc = new UnregularTriangularPrism();
			break;
		case PentagonalPrism:
			calc = new PentagonalPrism();
			break;
		case HexagonPrism:
			calc = new HexagonalPrism();
			break;
		case Tetrahedron:
			calc = new TetrahedronCalculator();
			break;
		case SquarePyramid:
			calc = new SquarePyramidSolver();
			break;
		case TriangularPyramid:
			calc = new RegularTriangularPyramid();
			break;
		case HexagonPyramid:
			calc = new HexagonalPyramid();
			break;
		case PythagoreanTheorem:
			// Also routed to TriangleSolver, so that constructor must accept this type as well as
			// the triangle types.
			calc = new TriangleSolver(pFigura);
			break;
		case ThalesTheorem:
			calc = new ThalesConstruction();
			break;
		case Trigonometry:
			calc = new TrigonometryExercise();
			break;
		}
		return calc;
	}

}

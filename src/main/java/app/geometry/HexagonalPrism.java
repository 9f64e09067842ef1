/*
 * Models a right prism with regular hexagonal bases as a set of numbered cells: base edge, height,
 * total surface, volume, diagonals, face and base areas, and four angles. A user enters some cells
 * and the rest are derived symbolically. Each entry passes through createResult, which checks the
 * value against limits implied by cells already known and then stores it. invalidate then calls
 * canDerive again and again until a pass yields nothing new. Derivations either apply prism
 * formulas directly or hand off to lazily built helpers (a lateral-face rectangle, a right
 * triangle of height and diagonals, and a hexagon for the base), which are cleared before each
 * reuse.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

/**
 * The total surface area has no field of its own here: it lives in the inherited field second.
 * Every other cell has a field below, and setCell and getCell map a cell index to its field
 * through the PrismProperty ordinal.
 */
public class HexagonalPrism extends ShapeTaskBase {
	
	/**
	 * Rectangle helper for one lateral face, built by ensureFaceSolver, with the base edge as side
	 * A and the height as side B. It is shared by every face derivation and cleared before each
	 * use.
	 */
	private RectangleFigure faceSolver;
    /**
     * Right-triangle helper built by ensureTriangleSolver, with the height and the long base
     * diagonal as legs and the space diagonal as the hypotenuse. Shared and cleared like
     * faceSolver.
     */
    private TriangleSolver triangleSolver;
	/**
	 * Cell values, where null means unknown. A setter records the change as an input through
	 * setInputWithChange. setCell writes the field raw and is what the derivation code uses.
	 */
	private Expression sideLength;
	private Expression height;
	private Expression volume;
	private Expression spaceDiagonal;
	private Expression faceDiagonal;
	private Expression faceArea;
	private Expression baseDiagonal;
	private Expression baseArea;
	/**
	 * Angles the space diagonal makes with the base and with the height. Their setters force the
	 * expression visible, and constrainDimension caps them at 90.
	 */
	private Expression spaceDiagonalAndBaseAngle;
	private Expression spaceDiagonalAndHeightAngle;
	/**
	 * Angles the face diagonal makes with the base edge and with the height. They map to the Alpha
	 * and Beta slots of the face rectangle.
	 */
	private Expression faceDiagonalAndBaseAngle;
	private Expression faceDiagonalAndHeightAngle;
	/**
	 * Hexagon helper for the base that links side, area and long diagonal. Built by
	 * ensureBaseSolver.
	 */
	private HexagonCalculator baseSolver;
	/**
	 * Builds the formula text for each row and formats derived values, using the same data and
	 * labels as this task.
	 */
	private PrismFormulas formulas;
	
	
	/**
	 * Uses the prism's default symbol table and labels from PrismFormulas.
	 */
	public HexagonalPrism() {
		this(PrismFormulas.createSymbols(), PrismFormulas.createLabels());
	}
	
	/**
	 * data and labels are inherited fields. They must be assigned before PrismFormulas is built,
	 * because it receives them.
	 */
	public HexagonalPrism(CellStore data, LinkedHashMap<Integer, String> labels) {
		this.data = data;
		this.labels = labels;
		formulas = new PrismFormulas(this.data, this.labels);
	}
	
	/**
	 * Static, so a list of shapes can show the short label without creating an instance.
	 */
	public static String getShortName() {
		return Translator.translate("Gran. praw. sześciokątny");
	}
	
	@Override
	public String getTitle() {
		return Translator.translate("Graniastosłup prawidłowy sześciokątny");
	}

	@Override
	public ShapeType getKeys() {
		return ShapeType.HexagonPrism;
	}

	public Expression getSideLength() {
		return sideLength;
	}

	/**
	 * The previous value is kept so that setInputWithChange can compare old with new for this row.
	 * Every other setter follows the same capture, assign, report order.
	 */
	public void setSideLength(Expression value) {
		Expression old = sideLength;
		sideLength = value;
		setInputWithChange(PrismProperty.SideLength.ordinal(), sideLength, old);
	}

	public Expression getHeight() {
		return height;
	}

	public void setHeight(Expression value) {
		Expression oldHeight = height;
		height = value;
		setInputWithChange(PrismProperty.Height.ordinal(), height, oldHeight);
	}

	public Expression getSpaceDiagonal() {
		return spaceDiagonal;
	}

	public void setSpaceDiagonal(Expression value) {
		Expression old = spaceDiagonal;
		spaceDiagonal = value;
		setInputWithChange(PrismProperty.SpaceDiagonal.ordinal(), spaceDiagonal, old);
	}

	public Expression getVolume() {
		return volume;
	}

	public void setVolume(Expression value) {
		Expression old = volume;
		volume = value;
		setInputWithChange(PrismProperty.Volume.ordinal(), volume, old);
	}

	public Expression getFaceDiagonal() {
		return faceDiagonal;
	}

	public void setFaceDiagonal(Expression value) {
		Expression old = faceDiagonal;
		faceDiagonal = value;
		setInputWithChange(PrismProperty.FaceDiagonal.ordinal(), faceDiagonal, old);
	}

	public Expression getFaceArea() {
		return faceArea;
	}

	public void setFaceArea(Expression value) {
		Expression oldFaceArea = faceArea;
		faceArea = value;
		setInputWithChange(PrismProperty.FaceArea.ordinal(), faceArea, oldFaceArea);
	}

	public Expression getBaseDiagonal() {
		return baseDiagonal;
	}

	public void setBaseDiagonal(Expression value) {
		Expression oldBaseDiagonal = baseDiagonal;
		baseDiagonal = value;
		setInputWithChange(PrismProperty.BaseDiagonal.ordinal(), baseDiagonal, oldBaseDiagonal);
	}

	public Expression getBaseArea() {
		return baseArea;
	}

	public void setBaseArea(Expression value) {
		Expression old = baseArea;
		baseArea = value;
		setInputWithChange(PrismProperty.BaseArea.ordinal(), baseArea, old);
	}
	
	public Expression getSpaceDiagonalAndBaseAngle() {
		return spaceDiagonalAndBaseAngle;
	}

	/**
	 * The angle setters also mark a non-null expression visible before the change is recorded. A
	 * null value skips only that step.
	 */
	public void setSpaceDiagonalAndBaseAngle(Expression value) {
		Expression oldAngle = spaceDiagonalAndBaseAngle;
		spaceDiagonalAndBaseAngle = value;
		if (spaceDiagonalAndBaseAngle != null) {
			spaceDiagonalAndBaseAngle.setVisible(true);
		}
		setInputWithChange(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal(), spaceDiagonalAndBaseAngle, oldAngle);
	}

	public Expression getSpaceDiagonalAndHeightAngle() {
		return spaceDiagonalAndHeightAngle;
	}

	public void setSpaceDiagonalAndHeightAngle(Expression value) {
		Expression oldAngle = spaceDiagonalAndHeightAngle;
		spaceDiagonalAndHeightAngle = value;
		if (spaceDiagonalAndHeightAngle != null) {
			spaceDiagonalAndHeightAngle.setVisible(true);
		}
		setInputWithChange(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal(), spaceDiagonalAndHeightAngle, oldAngle);
	}

	public Expression getFaceDiagonalAndBaseAngle() {
		return faceDiagonalAndBaseAngle;
	}

	public void setFaceDiagonalAndBaseAngle(Expression value) {
		Expression oldAngle = faceDiagonalAndBaseAngle;
		faceDiagonalAndBaseAngle = value;
		if (faceDiagonalAndBaseAngle != null) {
			faceDiagonalAndBaseAngle.setVisible(true);
		}
		setInputWithChange(PrismProperty.FaceDiagonalAndBaseAngle.ordinal(), faceDiagonalAndBaseAngle, oldAngle);
	}

	public Expression getFaceDiagonalAndHeightAngle() {
		return faceDiagonalAndHeightAngle;
	}

	public void setFaceDiagonalAndHeightAngle(Expression value) {
		Expression oldAngle = faceDiagonalAndHeightAngle;
		faceDiagonalAndHeightAngle = value;
		if (faceDiagonalAndHeightAngle != null) {
			faceDiagonalAndHeightAngle.setVisible(true);
		}
		setInputWithChange(PrismProperty.FaceDiagonalAndHeightAngle.ordinal(), faceDiagonalAndHeightAngle, oldAngle);
	}

	/**
	 * The old area is captured before super.setSecond replaces second, so the change is reported
	 * under the Area row with both values.
	 */
	@Override
	public void setSecond(Expression value) {
		Expression old = second;
		super.setSecond(value);
		setInputWithChange(PrismProperty.Area.ordinal(), second, old);
	}

	/**
	 * Nulls every prism field, then lets the base class clear its own state, which is where second
	 * lives.
	 */
	@Override
	public void clearAll() {
		sideLength = null;
		height = null;
		spaceDiagonal = null;
		volume = null;
		faceDiagonal = null;
		faceArea = null;
		baseDiagonal = null;
		baseArea = null;
		spaceDiagonalAndBaseAngle = null;
		spaceDiagonalAndHeightAngle = null;
		faceDiagonalAndBaseAngle = null;
		faceDiagonalAndHeightAngle = null;
		super.clearAll();
	}

	@Override
	public void setCell(int index, Expression value) {
		PrismProperty property = PrismProperty.values()[index];
		switch (property) {
		case SideLength:
			sideLength = value;
			break;
		case Height:
			height = value;
			break;
		case Area:
			second = value;
			break;
		case Volume:
			volume = value;
			break;
		case SpaceDiagonal:
			spaceDiagonal = value;
			break;
		case FaceDiagonal:
			faceDiagonal = value;
			break;
		case FaceArea:
			faceArea = value;
			break;
		case BaseDiagonal:
			baseDiagonal = value;
			break;
		case BaseArea:
			baseArea = value;
			break;
		case SpaceDiagonalAndBaseAngle:
			spaceDiagonalAndBaseAngle = value;
			break;
		case SpaceDiagonalAndHeightAngle:
			spaceDiagonalAndHeightAngle = value;
			break;
		case FaceDiagonalAndBaseAngle:
			faceDiagonalAndBaseAngle = value;
			break;
		case FaceDiagonalAndHeightAngle:
			faceDiagonalAndHeightAngle = value;
			break;
		default:
			break;
		}		
	}

	@Override
	public Validation createResult(int index, Expression expr) {
		PrismProperty property = PrismProperty.values()[index];
		Validation validation;
		recalculateRow(index);
		validation = constrainDimension(index, expr);
		if (!validation.hasErrors()) {
			switch (property) {
			case SideLength:
				setSideLength(expr);
				// Null tells the caller the value was accepted. Each case below does the same
				// after calling its setter.
				validation = null;
				break;
			case Height:
				setHeight(expr);
				validation = null;
				break;
			case Area:
				setSecond(expr);
				validation = null;
				break;
			case Volume:
				setVolume(expr);
				validation = null;
				break;
			case SpaceDiagonal:
				setSpaceDiagonal(expr);
				validation = null;
				break;
			case FaceDiagonal:
				setFaceDiagonal(expr);
				validation = null;
				break;
			case FaceArea:
				setFaceArea(expr);
				validation = null;
				break;
			case BaseDiagonal:
				setBaseDiagonal(expr);
				validation = null;
				break;
			case BaseArea:
				setBaseArea(expr);
				validation = null;
				break;
			case SpaceDiagonalAndBaseAngle:
				setSpaceDiagonalAndBaseAngle(expr);
				validation = null;
				break;
			case SpaceDiagonalAndHeightAngle:
				setSpaceDiagonalAndHeightAngle(expr);
				validation = null;
				break;
			case FaceDiagonalAndBaseAngle:
				setFaceDiagonalAndBaseAngle(expr);
				validation = null;
				break;
			case FaceDiagonalAndHeightAngle:
				setFaceDiagonalAndHeightAngle(expr);
				validation = null;
				break;
			default:
				validation = null;
				break;			
			}
		}
		return validation;
	}
	
	/**
	 * Starts from bounds built from the evaluated value. It then narrows the min or max using
	 * whichever related cells are already known, and finally lets checkRange add messages to the
	 * Validation. A NaN or infinite value fails at once with a single error and skips all range
	 * checks.
	 */
	private Validation constrainDimension(int index, Expression expr) {
		PrismProperty property = PrismProperty.values()[index];
		// The Validation is tied to the row index and its current data entry. For a null expr it
		// is returned with no messages.
		Validation validation = new Validation(index, data.getCell(index));
		Bounds bounds;
		if (expr != null) {
			// Bounds are built from the evaluated number, so symbolic values such as roots are
			// compared by their numeric value.
			bounds = new Bounds(expr.evaluate());
			double bound;
			if (Double.isNaN(bounds.getScale()) || Double.isInfinite(bounds.getScale())) {
				validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
			} else {
				// Every property shares this floor: a scale of zero or below sets an inclusive
				// minimum of 0 before any property-specific narrowing.
				if (bounds.getScale() <= 0) {
					bounds.setMin(0);
					bounds.setMinInclusive(true);
				}
				RectangleFigure figure;
				TriangleSolver calc;				
				switch (property) {
				// The base edge is side A of the lateral rectangle. Any known face cell lets the
				// rectangle narrow the bounds. All face cells are passed, nulls included, and
				// applyBounds works on the side-A slot.
				case SideLength:
					if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null ||
						faceDiagonalAndHeightAngle != null) 
					{
						figure = new RectangleFigure();
						figure.setCell(toFaceParam(PrismProperty.Height).ordinal(), height);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonal).ordinal(), faceDiagonal);
						figure.setCell(toFaceParam(PrismProperty.FaceArea).ordinal(), faceArea);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
						figure.applyBounds(toFaceParam(property).ordinal(), expr, bounds);
					}
					// A known total surface P limits the edge because P is at least 3·√3·a² (the
					// floor used in the Area case), so a ≤ √(P·√3/9). Example: P = 12·√3 ≈ 20.78
					// gives a bound of √(20.78·1.732/9) = 2. Entering 3 has scale 3 ≥ 2, so the
					// max becomes 2 inclusive.
					if (second != null) {
						bound = MathUtils.power(second.evaluate() * MathUtils.power(3, 0.5) / 9, 0.5);
						// The max is lowered only when both the scale and the current max reach
						// the bound, so a tighter max already set by the rectangle step is kept.
						if (bounds.getScale() >= bound && bounds.getMax() >= bound) {
							bounds.setMax(bound);
							bounds.setMaxInclusive(true);
						}									
					}
					break;
				case Height:
					// The height is side B of the face rectangle, so known face cells narrow it
					// first.
					if (sideLength != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null ||
						faceDiagonalAndHeightAngle != null) 
					{
						figure = new RectangleFigure();
						figure.setCell(toFaceParam(PrismProperty.SideLength).ordinal(), sideLength);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonal).ordinal(), faceDiagonal);
						figure.setCell(toFaceParam(PrismProperty.FaceArea).ordinal(), faceArea);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
						figure.applyBounds(toFaceParam(property).ordinal(), expr, bounds);
					}
					// The height is also a leg of the right triangle with the long base diagonal
					// and the space diagonal, so known triangle cells narrow it a second time on
					// the same bounds.
					if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null ||
						spaceDiagonalAndHeightAngle != null)
					{
						calc = new TriangleSolver(ShapeType.RightTriangle);
						calc.setCell(toTriangleParam(PrismProperty.BaseDiagonal).ordinal(), baseDiagonal);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
						calc.applyConstraints(toTriangleParam(property).ordinal(), expr, bounds);
					}
					break;
				// Each known part sets a floor on the whole surface: twice the base area, six
				// lateral faces, or 3·√3·a² from the edge. A floor is raised only when the scale
				// is at or below it. Example: baseArea 10, faceArea 5, entered area 15. The first
				// check raises min to 20, the second to 30, and checkRange then sees 15 under 30.
				case Area:
					if (baseArea != null) {
						bound = 2 * baseArea.evaluate();
						if (bounds.getScale() <= bound && bounds.getMin() <= bound) {
							bounds.setMin(bound);
							bounds.setMinInclusive(true);
						}
					}
					if (faceArea != null) {
						bound = 6 * faceArea.evaluate();
						if (bounds.getScale() <= bound && bounds.getMin() <= bound) {
							bounds.setMin(bound);
							bounds.setMinInclusive(true);
						}									
					}
					if (sideLength != null) {
						bound = MathUtils.power(sideLength.evaluate(), 2) * MathUtils.power(3, 0.5) * 3;
						if (bounds.getScale() <= bound && bounds.getMin() <= bound) {
							bounds.setMin(bound);
							bounds.setMinInclusive(true);
						}
					}
					break;
				// Volume gets only the shared non-negative floor.
				case Volume:
					break;
				// The space diagonal is the hypotenuse, side C, of the right triangle, so any
				// known height, base diagonal or space-diagonal angle narrows it.
				case SpaceDiagonal:
					if (baseDiagonal != null || height != null || spaceDiagonalAndBaseAngle != null ||
						spaceDiagonalAndHeightAngle != null)
					{
						calc = new TriangleSolver(ShapeType.RightTriangle);
						calc.setCell(toTriangleParam(PrismProperty.BaseDiagonal).ordinal(), baseDiagonal);
						calc.setCell(toTriangleParam(PrismProperty.Height).ordinal(), height);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
						calc.applyConstraints(toTriangleParam(property).ordinal(), expr, bounds);
					}					
					break;
				// The face diagonal is the rectangle's diagonal. All other face cells are passed
				// to the rectangle.
				case FaceDiagonal:
					if (height != null || sideLength != null || faceArea != null || faceDiagonalAndBaseAngle != null ||
						faceDiagonalAndHeightAngle != null)
					{
						figure = new RectangleFigure();
						figure.setCell(toFaceParam(PrismProperty.SideLength).ordinal(), sideLength);
						figure.setCell(toFaceParam(PrismProperty.Height).ordinal(), height);
						figure.setCell(toFaceParam(PrismProperty.FaceArea).ordinal(), faceArea);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
						figure.applyBounds(toFaceParam(property).ordinal(), expr, bounds);
					}
					break;
				// The face area is narrowed first by the rectangle, then by the total surface.
				case FaceArea:
					if (height != null || faceDiagonal != null || sideLength != null || faceDiagonalAndBaseAngle != null ||
						faceDiagonalAndHeightAngle != null) 
					{
						figure = new RectangleFigure();
						figure.setCell(toFaceParam(PrismProperty.SideLength).ordinal(), sideLength);
						figure.setCell(toFaceParam(PrismProperty.Height).ordinal(), height);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonal).ordinal(), faceDiagonal);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
						figure.applyBounds(toFaceParam(property).ordinal(), expr, bounds);
					}
					// Six faces fit within the total, so faceArea ≤ P/6. With P = 60, an entered
					// 12 has its max lowered to 10 inclusive.
					if (second != null) {
						bound = second.evaluate() / 6;
						if (bounds.getScale() >= bound && bounds.getMax() >= bound) {
							bounds.setMax(bound);
							bounds.setMaxInclusive(true);
						}									
					}
					break;
				// The long base diagonal is leg B of the right triangle.
				case BaseDiagonal:
					if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null ||
						spaceDiagonalAndHeightAngle != null)
					{
						calc = new TriangleSolver(ShapeType.RightTriangle);
						calc.setCell(toTriangleParam(PrismProperty.Height).ordinal(), height);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
						calc.applyConstraints(toTriangleParam(property).ordinal(), expr, bounds);
					}
					break;
				case BaseArea:
					// Two bases fit within the total, so baseArea ≤ P/2. With P = 60, the max is
					// 30 once the entered value reaches it.
					if (second != null) {
						bound = second.evaluate() / 2;
						if (bounds.getScale() >= bound && bounds.getMax() >= bound) {
							bounds.setMax(bound);
							bounds.setMaxInclusive(true);
						}									
					}
					break;
				// An angle in the right triangle is capped at 90 first. The triangle may then
				// tighten it further from the sides and the other angle.
				case SpaceDiagonalAndBaseAngle:
					bound = 90;
					if (bounds.getScale() >= bound && bounds.getMax() >= bound) {
						bounds.setMax(bound);
						bounds.setMaxInclusive(true);
					}
					if (baseDiagonal != null || spaceDiagonal != null || height != null || spaceDiagonalAndHeightAngle != null) {
						calc = new TriangleSolver(ShapeType.RightTriangle);
						calc.setCell(toTriangleParam(PrismProperty.BaseDiagonal).ordinal(), baseDiagonal);
						calc.setCell(toTriangleParam(PrismProperty.Height).ordinal(), height);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
						calc.applyConstraints(toTriangleParam(property).ordinal(), expr, bounds);
						break;
					}
					break;
				case SpaceDiagonalAndHeightAngle:
					bound = 90;
					if (bounds.getScale() >= bound && bounds.getMax() >= bound) {
						bounds.setMax(bound);
						bounds.setMaxInclusive(true);
					}
					if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || height != null) {
						calc = new TriangleSolver(ShapeType.RightTriangle);
						calc.setCell(toTriangleParam(PrismProperty.BaseDiagonal).ordinal(), baseDiagonal);
						calc.setCell(toTriangleParam(PrismProperty.Height).ordinal(), height);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
						calc.setCell(toTriangleParam(PrismProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
						calc.applyConstraints(toTriangleParam(property).ordinal(), expr, bounds);
					}
					break;
				// The face-diagonal angles are capped at 90 in the same way, then narrowed by the
				// face rectangle.
				case FaceDiagonalAndBaseAngle:
					bound = 90;
					if (bounds.getScale() >= bound && bounds.getMax() >= bound) {
						bounds.setMax(bound);
						bounds.setMaxInclusive(true);
					}
					if (height != null || faceDiagonal != null || faceArea != null || sideLength != null ||
						faceDiagonalAndHeightAngle != null) 
					{
						figure = new RectangleFigure();
						figure.setCell(toFaceParam(PrismProperty.SideLength).ordinal(), sideLength);
						figure.setCell(toFaceParam(PrismProperty.Height).ordinal(), height);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonal).ordinal(), faceDiagonal);
						figure.setCell(toFaceParam(PrismProperty.FaceArea).ordinal(), faceArea);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
						figure.applyBounds(toFaceParam(property).ordinal(), expr, bounds);
					}
					break;
				case FaceDiagonalAndHeightAngle:
					bound = 90;
					if (bounds.getScale() >= bound && bounds.getMax() >= bound) {
						bounds.setMax(bound);
						bounds.setMaxInclusive(true);
					}
					if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null ||
						sideLength != null) 
					{
						figure = new RectangleFigure();
						figure.setCell(toFaceParam(PrismProperty.SideLength).ordinal(), sideLength);
						figure.setCell(toFaceParam(PrismProperty.Height).ordinal(), height);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonal).ordinal(), faceDiagonal);
						figure.setCell(toFaceParam(PrismProperty.FaceArea).ordinal(), faceArea);
						figure.setCell(toFaceParam(PrismProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
						figure.applyBounds(toFaceParam(property).ordinal(), expr, bounds);
					}
					break;
				default:
					break;
				}
				// Reached for every numeric value, even when no case narrowed anything. checkRange
				// turns the final limits into messages on the Validation.
				checkRange(validation, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
			}			
		}		
		return validation;
	}

	/**
	 * Empties the cell of every dirty (derived) row before the base class resets its caches, so
	 * the next invalidate starts from those cells unknown.
	 */
	@Override
	public void clearCaches() {
		for (Integer integer : dirtyRows) {
			setCell(integer, (Expression) null);
		}
		super.clearCaches();
	}

	/**
	 * Reads through the getters; the Area row reads getSecond. An index outside the enum throws,
	 * as in setCell.
	 */
	@Override
	public Expression getCell(int index) {
		PrismProperty property = PrismProperty.values()[index];
		Expression expr;
		switch (property) {
		case SideLength:
			expr = getSideLength();
			break;
		case Height:
			expr = getHeight();
			break;
		case Area:
			expr = getSecond();
			break;
		case Volume:
			expr = getVolume();
			break;
		case SpaceDiagonal:
			expr = getSpaceDiagonal();
			break;
		case FaceDiagonal:
			expr = getFaceDiagonal();
			break;
		case FaceArea:
			expr = getFaceArea();
			break;
		case BaseDiagonal:
			expr = getBaseDiagonal();
			break;
		case BaseArea:
			expr = getBaseArea();
			break;
		case SpaceDiagonalAndBaseAngle:
			expr = getSpaceDiagonalAndBaseAngle();
			break;
		case SpaceDiagonalAndHeightAngle:
			expr = getSpaceDiagonalAndHeightAngle();
			break;
		case FaceDiagonalAndBaseAngle:
			expr = getFaceDiagonalAndBaseAngle();
			break;
		case FaceDiagonalAndHeightAngle:
			expr = getFaceDiagonalAndHeightAngle();
			break;
		default:
			expr = null;
			break;
		}
		return expr;
	}

	@Override
	protected void invalidate() {
		recomputeInputs();
		// Cloning keeps the appends below from changing inputRows and dirtyRows themselves.
		ArrayList<Integer> effectiveRows = (ArrayList<Integer>) inputRows.clone();
		effectiveRows.addAll((ArrayList<Integer>) dirtyRows.clone());
		boolean modified;
		// repeat until no further value can be derived from the known ones
		do {
			modified = false;
			if (canDerive(PrismProperty.SideLength, effectiveRows)) {
				markDirty(PrismProperty.SideLength.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.BaseDiagonal, effectiveRows)) {
				markDirty(PrismProperty.BaseDiagonal.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.BaseArea, effectiveRows)) {
				markDirty(PrismProperty.BaseArea.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.Height, effectiveRows)) {
				markDirty(PrismProperty.Height.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.SpaceDiagonal, effectiveRows)) {
				markDirty(PrismProperty.SpaceDiagonal.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.SpaceDiagonalAndBaseAngle, effectiveRows)) {
				markDirty(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.SpaceDiagonalAndHeightAngle, effectiveRows)) {
				markDirty(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.Area, effectiveRows)) {
				markDirty(PrismProperty.Area.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.Volume, effectiveRows)) {
				markDirty(PrismProperty.Volume.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.FaceDiagonal, effectiveRows)) {
				markDirty(PrismProperty.FaceDiagonal.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.FaceDiagonalAndBaseAngle, effectiveRows)) {
				markDirty(PrismProperty.FaceDiagonalAndBaseAngle.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.FaceDiagonalAndHeightAngle, effectiveRows)) {
				markDirty(PrismProperty.FaceDiagonalAndHeightAngle.ordinal());
				modified = true;
			}
			if (canDerive(PrismProperty.FaceArea, effectiveRows)) {
				markDirty(PrismProperty.FaceArea.ordinal());
				modified = true;
			}                                       
			// All of dirtyRows is appended again each pass, so duplicates pile up, but contains()
			// is unaffected. Once a derived row is in effectiveRows, canDerive skips it, so each
			// pass that reports a change has to bring in a row not seen before.
			effectiveRows.addAll((ArrayList<Integer>) dirtyRows.clone()); 
		} while (modified);
	}
	
	/**
	 * Returns false at once if the property is already in rows, so input rows and earlier results
	 * are never recomputed. Otherwise the first branch whose required rows are all present runs
	 * its computation, which writes the field, and the result is true. Branch order therefore
	 * decides which route wins when several apply.
	 */
	private boolean canDerive(PrismProperty property, ArrayList<Integer> rows) {
		boolean result = false;		
		if (!rows.contains(property.ordinal())) {
			switch (property) {
			// A single base diagonal or base area fixes the hexagon on its own, so those routes
			// come first. After them come volume with height, then pairs of lateral-face cells
			// handled by the rectangle helper.
			case SideLength:
				if (rows.contains(PrismProperty.BaseDiagonal.ordinal())) { 
					computeSideFromBaseDiagonal();
					result = true;
				} else if (rows.contains(PrismProperty.BaseArea.ordinal())) {
					computeSideFromBaseArea();
					result = true;
				} else if (rows.contains(PrismProperty.Volume.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					deriveFromVolume(PrismProperty.SideLength, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && rows.contains(PrismProperty.FaceArea.ordinal())) {
					solveFaceFromThree(PrismProperty.SideLength, PrismProperty.Height, PrismProperty.FaceArea);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && rows.contains(PrismProperty.FaceDiagonal.ordinal())) {
					solveFaceFromThree(PrismProperty.SideLength, PrismProperty.Height, PrismProperty.FaceDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.FaceDiagonal.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.SideLength, PrismProperty.FaceDiagonal, PrismProperty.FaceDiagonalAndBaseAngle);
					result = true;
				} else if (rows.contains(PrismProperty.FaceDiagonal.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.SideLength, PrismProperty.FaceDiagonal, PrismProperty.FaceDiagonalAndHeightAngle);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.SideLength, PrismProperty.Height, PrismProperty.FaceDiagonalAndBaseAngle);
					result = true;					
				} else if (rows.contains(PrismProperty.Height.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.SideLength, PrismProperty.Height, PrismProperty.FaceDiagonalAndHeightAngle);  
                    result = true;                        
				}
				break;
			// Height tries the volume routes first, then face rectangle pairs, then right-triangle
			// pairs, then face-angle pairs. With only side and total area known, the last branch
			// inverts the surface formula.
			case Height:
				if (rows.contains(PrismProperty.Volume.ordinal()) && rows.contains(PrismProperty.BaseArea.ordinal())) {
					deriveFromVolume(PrismProperty.Height, PrismProperty.BaseArea);
					result = true;
				} else if (rows.contains(PrismProperty.Volume.ordinal()) && rows.contains(PrismProperty.SideLength.ordinal())) {
					deriveFromVolume(PrismProperty.Height, PrismProperty.SideLength);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.FaceArea.ordinal())) {
					solveFaceFromThree(PrismProperty.Height, PrismProperty.SideLength, PrismProperty.FaceArea);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.FaceDiagonal.ordinal())) {
					solveFaceFromThree(PrismProperty.Height, PrismProperty.SideLength, PrismProperty.FaceDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) && rows.contains(PrismProperty.SpaceDiagonal.ordinal())) {
					solveTriangleFromThree(PrismProperty.Height, PrismProperty.SpaceDiagonal, PrismProperty.BaseDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.SpaceDiagonal.ordinal()) && 
						   rows.contains(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.Height, PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.SpaceDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.SpaceDiagonal.ordinal()) && 
						   rows.contains(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.Height, PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.SpaceDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) &&
						   rows.contains(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.Height, PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.BaseDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) &&
						   rows.contains(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.Height, PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.BaseDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.FaceDiagonal.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.Height, PrismProperty.FaceDiagonal, PrismProperty.FaceDiagonalAndBaseAngle);
					result = true;
				} else if (rows.contains(PrismProperty.FaceDiagonal.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.Height, PrismProperty.FaceDiagonal, PrismProperty.FaceDiagonalAndHeightAngle);					
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.Height, PrismProperty.SideLength, PrismProperty.FaceDiagonalAndBaseAngle);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.Height, PrismProperty.SideLength, PrismProperty.FaceDiagonalAndHeightAngle);					
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && 
						   rows.contains(PrismProperty.Area.ordinal())) 
				{
					computeHeightFromAreaAndSide();
					result = true;
				}
				break;
			// The total surface comes either from side and height, or from base and face areas.
			case Area:
				if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					computeAreaFromSideAndHeight();
					result = true;
				} else if (rows.contains(PrismProperty.FaceArea.ordinal()) && rows.contains(PrismProperty.BaseArea.ordinal())) {
					computeAreaFromBaseAndFaceArea();
					result = true;
				}
				break;
			// Base area with height is preferred over side with height when both are present.
			case Volume:
				if (rows.contains(PrismProperty.BaseArea.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					computeVolume(PrismProperty.BaseArea);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					computeVolume(PrismProperty.SideLength);
					result = true;
				}
				break;			
			// Every route goes through the right triangle, using two of height, base diagonal and
			// a space-diagonal angle.
			case SpaceDiagonal:
				if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					solveTriangleFromThree(PrismProperty.SpaceDiagonal, PrismProperty.Height, PrismProperty.BaseDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && 
						   rows.contains(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.SpaceDiagonal, PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && 
						   rows.contains(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.SpaceDiagonal, PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) &&
						   rows.contains(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.SpaceDiagonal, PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.BaseDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) &&
						   rows.contains(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.SpaceDiagonal, PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.BaseDiagonal);
					result = true;
				}				
				break;
			// Every route goes through the face rectangle, using two of side, height, face area
			// and a face angle.
			case FaceDiagonal:
				if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceDiagonal, PrismProperty.SideLength, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.FaceArea.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceDiagonal, PrismProperty.SideLength, PrismProperty.FaceArea);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && rows.contains(PrismProperty.FaceArea.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceDiagonal, PrismProperty.Height, PrismProperty.FaceArea);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.FaceDiagonal, PrismProperty.Height, PrismProperty.FaceDiagonalAndBaseAngle);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndHeightAngle.ordinal()))
				{
					solveFaceFromThree(PrismProperty.FaceDiagonal, PrismProperty.Height, PrismProperty.FaceDiagonalAndHeightAngle);
					result = true;					
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveFaceFromThree(PrismProperty.FaceDiagonal, PrismProperty.SideLength, PrismProperty.FaceDiagonalAndBaseAngle);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && 
						   rows.contains(PrismProperty.FaceDiagonalAndHeightAngle.ordinal()))
				{
					solveFaceFromThree(PrismProperty.FaceDiagonal, PrismProperty.SideLength, PrismProperty.FaceDiagonalAndHeightAngle);
					result = true;
				}
				break;
			// Either the face rectangle from side and height, or the surface split using total and
			// base areas.
			case FaceArea:
				if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceArea, PrismProperty.SideLength, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.Area.ordinal()) && rows.contains(PrismProperty.BaseArea.ordinal())) {
					computeFaceAreaFromAreaAndBaseArea();
					result = true;
				}
				break;
			// The side alone fixes the long base diagonal through the hexagon helper. Otherwise
			// two triangle cells are needed.
			case BaseDiagonal:
				if (rows.contains(PrismProperty.SideLength.ordinal())) {
					computeBaseDiagonalFromSide();
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && rows.contains(PrismProperty.SpaceDiagonal.ordinal())) {
					solveTriangleFromThree(PrismProperty.BaseDiagonal, PrismProperty.SpaceDiagonal, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && 
						   rows.contains(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.BaseDiagonal, PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && 
						   rows.contains(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.BaseDiagonal, PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.SpaceDiagonal.ordinal()) &&
						   rows.contains(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.BaseDiagonal, PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.SpaceDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.SpaceDiagonal.ordinal()) &&
						   rows.contains(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.BaseDiagonal, PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.SpaceDiagonal);
					result = true;
				}
				break;
			// The side alone gives the base area. Otherwise volume with height, or total area with
			// face area.
			case BaseArea:
				if (rows.contains(PrismProperty.SideLength.ordinal())) {
					computeBaseAreaFromSide();
					result = true;
				} else if (rows.contains(PrismProperty.Volume.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					deriveFromVolume(PrismProperty.BaseArea, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.Area.ordinal()) && rows.contains(PrismProperty.FaceArea.ordinal())) {
					computeBaseAreaFromAreaAndFaceArea();
					result = true;
				}
				break;
			// The two acute angles of the right triangle determine each other, so one known angle
			// is enough.
			case SpaceDiagonalAndBaseAngle:
				if (rows.contains(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
					solveTriangleFromTwo(PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.SpaceDiagonalAndHeightAngle);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && rows.contains(PrismProperty.SpaceDiagonal.ordinal())) {
					solveTriangleFromThree(PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.SpaceDiagonal, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					solveTriangleFromThree(PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.Height, PrismProperty.BaseDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) && 
						   rows.contains(PrismProperty.SpaceDiagonal.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.SpaceDiagonalAndBaseAngle, PrismProperty.SpaceDiagonal, PrismProperty.BaseDiagonal);
					result = true;
				}
				break;
			case SpaceDiagonalAndHeightAngle:
				if (rows.contains(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
					solveTriangleFromTwo(PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.SpaceDiagonalAndBaseAngle);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && rows.contains(PrismProperty.SpaceDiagonal.ordinal())) {
					solveTriangleFromThree(PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.SpaceDiagonal, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					solveTriangleFromThree(PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.Height, PrismProperty.BaseDiagonal);
					result = true;
				} else if (rows.contains(PrismProperty.BaseDiagonal.ordinal()) && 
						   rows.contains(PrismProperty.SpaceDiagonal.ordinal())) 
				{
					solveTriangleFromThree(PrismProperty.SpaceDiagonalAndHeightAngle, PrismProperty.SpaceDiagonal, PrismProperty.BaseDiagonal);
					result = true;
				}
				break;
			// The same holds for the two face-diagonal angles of the rectangle.
			case FaceDiagonalAndBaseAngle:
				if (rows.contains(PrismProperty.FaceDiagonalAndHeightAngle.ordinal())) {
					solveFaceFromTwo(PrismProperty.FaceDiagonalAndBaseAngle, PrismProperty.FaceDiagonalAndHeightAngle);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && rows.contains(PrismProperty.FaceDiagonal.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceDiagonalAndBaseAngle, PrismProperty.FaceDiagonal, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceDiagonalAndBaseAngle, PrismProperty.Height, PrismProperty.SideLength);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.FaceDiagonal.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceDiagonalAndBaseAngle, PrismProperty.FaceDiagonal, PrismProperty.SideLength);
					result = true;
				}
				break;
			case FaceDiagonalAndHeightAngle:
				if (rows.contains(PrismProperty.FaceDiagonalAndBaseAngle.ordinal())) {
					solveFaceFromTwo(PrismProperty.FaceDiagonalAndHeightAngle, PrismProperty.FaceDiagonalAndBaseAngle);
					result = true;
				} else if (rows.contains(PrismProperty.Height.ordinal()) && rows.contains(PrismProperty.FaceDiagonal.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceDiagonalAndHeightAngle, PrismProperty.FaceDiagonal, PrismProperty.Height);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.Height.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceDiagonalAndHeightAngle, PrismProperty.Height, PrismProperty.SideLength);
					result = true;
				} else if (rows.contains(PrismProperty.SideLength.ordinal()) && rows.contains(PrismProperty.FaceDiagonal.ordinal())) {
					solveFaceFromThree(PrismProperty.FaceDiagonalAndHeightAngle, PrismProperty.FaceDiagonal, PrismProperty.SideLength);
					result = true;
				}	
				break;
			default:
				break;
			}
		}
		return result;		
	}
	
	/**
	 * Total surface = 2·baseArea + 6·faceArea for two hexagons and six rectangles. For example, 10
	 * and 5 give 50. The Area row receives, in order: the general formula, resetFormulas with the
	 * two source rows, the substituted formula, and the formatted value, all between beginEdit and
	 * endEdit.
	 */
	public void computeAreaFromBaseAndFaceArea() {
		if (baseArea != null && faceArea != null) {
			int row = PrismProperty.Area.ordinal();
			beginEdit(row);			
			getResult(row).addNode(new TokenNode(formulas.getAreaFromBaseAndFaceFormula()));
			resetFormulas(row, new int[] {PrismProperty.BaseArea.ordinal(), PrismProperty.FaceArea.ordinal()});
			getResult(row).addNode(new TokenNode(formulas.buildAreaFromBaseAndFaceFormula(baseArea, faceArea)));
			second = Sum.sum(Sum.product(baseArea, new Fraction2(2)), Sum.product(faceArea, new Fraction2(6)));
			getResult(row).addNode(new TokenNode(formulas.format(row, second)));
			this.endEdit(row);
		}
	}
	
	/**
	 * Base area = (P − 6·faceArea)·1/2. With P = 50 and faceArea = 5 this is (50 − 30)/2 = 10.
	 * Nothing happens while either source is null.
	 */
	public void computeBaseAreaFromAreaAndFaceArea() {
		if (second != null && faceArea != null) {
			int row = PrismProperty.BaseArea.ordinal();
			beginEdit(row);			
			getResult(row).addNode(new TokenNode(formulas.getBaseAreaFormula()));
			resetFormulas(row, new int[] {PrismProperty.Area.ordinal(), PrismProperty.FaceArea.ordinal()});
			getResult(row).addNode(new TokenNode(formulas.buildBaseAreaFormula(second, faceArea)));
			baseArea = Sum.sum(second, Sum.product(faceArea, new Fraction2(-6)));
			baseArea = Sum.product(baseArea, new Fraction2(1, 2));
			getResult(row).addNode(new TokenNode(formulas.format(row, baseArea)));
			this.endEdit(row);
		}
	}	
	
	/**
	 * Face area = (P − 2·baseArea)·1/6. With P = 50 and baseArea = 10 this is (50 − 20)/6 = 5.
	 */
	public void computeFaceAreaFromAreaAndBaseArea() {
		if (second != null && baseArea != null) {
			int row = PrismProperty.FaceArea.ordinal();
			beginEdit(row);			
			getResult(row).addNode(new TokenNode(formulas.getFaceAreaFormula()));
			resetFormulas(row, new int[] {PrismProperty.Area.ordinal(), PrismProperty.BaseArea.ordinal()});
			getResult(row).addNode(new TokenNode(formulas.buildFaceAreaFormula(second, baseArea)));
			faceArea = Sum.sum(second, Sum.product(baseArea, new Fraction2(-2)));
			faceArea = Sum.product(faceArea, new Fraction2(1, 6));
			getResult(row).addNode(new TokenNode(formulas.format(row, faceArea)));
			this.endEdit(row);
		}
	}
	
	/**
	 * Total surface from side a and height h. The second summand is a·h·6 for the six lateral
	 * rectangles. The first is built from sideLength scaled by Fraction(2) with the constants 3
	 * and makeFraction(3, 1) for the two bases. The Area case of constrainDimension uses a²·√3·3
	 * as its numeric floor for that part.
	 */
	public void computeAreaFromSideAndHeight() {
		if (sideLength != null && height != null) {
			int row = PrismProperty.Area.ordinal();
			beginEdit(row);			
			getResult(row).addNode(new TokenNode(formulas.getAreaFormula()));
			resetFormulas(row, new int[] {PrismProperty.SideLength.ordinal(), PrismProperty.Height.ordinal()});
			getResult(row).addNode(new TokenNode(formulas.buildAreaFormula(sideLength, height)));
			second = Sum.sum(Sum.product(Sum.scale(sideLength, new Fraction(2)), 
										 new Fraction2(3), MathUtils.makeFraction(3, 1)), 
							 Sum.product(sideLength, height, new Fraction2(6)));
			getResult(row).addNode(new TokenNode(formulas.format(row, second)));
			this.endEdit(row);
		}
	}
	
	/**
	 * Solves the surface for height. P is divided by 6·a, the coefficient of h in
	 * computeAreaFromSideAndHeight. Then a summand in a, with coefficient −1/2 and makeFraction(3,
	 * 1), is added. The division Sum is simplified before that summand joins it.
	 */
	public void computeHeightFromAreaAndSide() {
		Expression result;
		if (sideLength != null && second != null) {
			int row = PrismProperty.Height.ordinal();
			this.beginEdit(row);			
			getResult(row).addNode(new TokenNode(formulas.getHeightFromAreaFormula()));
			resetFormulas(row, new int[] {PrismProperty.Area.ordinal(), PrismProperty.SideLength.ordinal()});
			getResult(row).addNode(new TokenNode(formulas.buildHeightFromAreaFormula(second, sideLength)));
			Expression res1 = new Sum(second.copy(), Sum.Operator.Division);
			((Sum) res1).addOperand(Sum.product(sideLength, new Fraction2(6)));
			res1.simplify();
			result = res1;
			res1 = Sum.product(sideLength, new Fraction2(-1, 2), MathUtils.makeFraction(3, 1));
			res1 = Sum.sum(result, res1);
			height = res1;
			getResult(row).addNode(new TokenNode(formulas.format(row, height)));
			this.endEdit(row);
		}
	}
	
	/**
	 * The property picks the route. SideLength builds the base term from the side and multiplies
	 * it by height. Anything else treats the value as base area and uses V = baseArea·h, so 12 and
	 * 5 give 60. Nothing happens while the chosen source or the height is null. The volume field
	 * is assigned directly rather than through setCell.
	 */
	public void computeVolume(PrismProperty property) {
		Expression result;
		Expression baseSide = (property == PrismProperty.SideLength ? sideLength : baseArea);
		if (baseSide != null && height != null) {
			int row = PrismProperty.Volume.ordinal();
			this.beginEdit(row);
			if (property == PrismProperty.SideLength) {
				getResult(row).addNode(new TokenNode(formulas.getVolumeFormula()));
				resetFormulas(row, new int[] {property.ordinal(), PrismProperty.Height.ordinal()});
				getResult(row).addNode(new TokenNode(formulas.buildVolumeFormula(baseSide, height)));
				// Side route: sideLength scaled by Fraction(2), times 3/2 and makeFraction(3, 1),
				// gives the base term, which is then multiplied by height.
				result = Sum.scale(baseSide, new Fraction(2));
				result = Sum.product(result, new Fraction2(3, 2), MathUtils.makeFraction(3, 1));
				volume = Sum.product(result, height);				
			} else {
				getResult(row).addNode(new TokenNode(formulas.getVolumeFromBaseAreaFormula()));
				resetFormulas(row, new int[] {property.ordinal(), PrismProperty.Height.ordinal()});
				getResult(row).addNode(new TokenNode(formulas.buildVolumeFromBaseAreaFormula(baseSide, height)));
				volume = Sum.product(baseSide, height);
			}
			getResult(row).addNode(new TokenNode(formulas.format(row, volume)));
			this.endEdit(row);
		}		
	}
	
	/**
	 * property1 is the row to fill and property2 the known partner, whose value becomes baseSide.
	 * There are three cases: side from volume and height, height from volume and side, and
	 * otherwise plain division V / baseSide. The last covers height from base area and base area
	 * from height; for example 60 / 5 = 12.
	 */
	public void deriveFromVolume(PrismProperty property1, PrismProperty property2) {
		Expression baseSide, result;
		if (property2 == PrismProperty.SideLength) {
			baseSide = sideLength;
		} else if (property2 == PrismProperty.Height) {
			baseSide = height;
		} else {
			baseSide = baseArea;
		}
		if (baseSide != null && volume != null) {
			int row = property1.ordinal();
			beginEdit(row);
			if (property1 == PrismProperty.SideLength) {
				getResult(row).addNode(new TokenNode(formulas.getSideLengthFormula()));
				resetFormulas(row, new int[] {property2.ordinal(), PrismProperty.Volume.ordinal()});
				getResult(row).addNode(new TokenNode(formulas.buildSideLengthFormula(volume, baseSide)));
				// Side from volume: 2·V times makeFraction(3, 1) goes over 9·h, inside a Division
				// Sum created with Fraction(1, 2).
				Expression quotient = Sum.product(volume, new Fraction2(2), MathUtils.makeFraction(3, 1));
				result = new Sum(quotient, Sum.Operator.Division, new Fraction(1, 2));
				((Sum) result).addOperand(Sum.product(height, new Fraction2(9)));
				result.simplify();
			} else if (property2 == PrismProperty.SideLength && property1 == PrismProperty.Height) {
				getResult(row).addNode(new TokenNode(formulas.getHeightFormula()));
				resetFormulas(row, new int[] {property2.ordinal(), PrismProperty.Volume.ordinal()});
				getResult(row).addNode(new TokenNode(formulas.buildHeightFormula(volume, baseSide)));
				// Height from volume and side: 2·V times makeFraction(3, 1) is divided by 9 times
				// sideLength scaled by Fraction(2).
				Expression res = Sum.product(volume, new Fraction2(2), MathUtils.makeFraction(3, 1));
				result = new Sum(res, Sum.Operator.Division);
				((Sum) result).addOperand(Sum.product(Sum.scale(sideLength, new Fraction(2)), new Fraction2(9)));
				result.simplify();
			} else {
				getResult(row).addNode(new TokenNode(formulas.getFormula(row)));
				resetFormulas(row, new int[] {property2.ordinal(), PrismProperty.Volume.ordinal()});
				getResult(row).addNode(new TokenNode(formulas.buildFormula(row, volume, baseSide)));
				result = new Sum(volume.copy(), Sum.Operator.Division);
				((Sum) result).addOperand(baseSide.copy());
				result.simplify();
			}
			// Stored through setCell, so the derived value is not reported as an input change.
			this.setCell(row, result);			
			getResult(row).addNode(new TokenNode(formulas.format(row, result)));
			this.endEdit(row);
		}		
	}
	
	/**
	 * Derives one face cell from a single known one through the rectangle helper. canDerive uses
	 * this only for the pair of face-diagonal angles. The helper is cleared first, so only this
	 * one value is set in it.
	 */
	public void solveFaceFromTwo(PrismProperty result, PrismProperty param1) {
		Expression sub1 = getCell(param1.ordinal());		
		if (sub1 != null) {
			ensureFaceSolver();
			if (faceSolver != null) {
				int row = result.ordinal();					
				RectangleValue subParam1 = toFaceParam(param1);
				RectangleValue subParam2 = toFaceParam(result);				
				// Only a derived source gets its result steps copied into the helper's matching
				// row before its value is set. Input rows skip this.
				if (!inputRows.contains(param1.ordinal())) {
					faceSolver.beginEdit(subParam1.ordinal());
					faceSolver.copyResultsWithDefault(subParam1.ordinal(), getResult(param1.ordinal()), 0);
					faceSolver.endEdit(subParam1.ordinal());
				}	
				faceSolver.createResult(subParam1.ordinal(), sub1);
				// If the helper leaves the target empty, this row is not touched at all.
				if (faceSolver.getCell(subParam2.ordinal()) != null) {
					beginEdit(row);
					// The helper's first step goes in before resetFormulas. The value and the
					// remaining steps follow through setCell and copyResultsWithDefault, the same
					// order every helper-based derivation uses.
					getResult(row).addNode(faceSolver.getResult(subParam2.ordinal()).getNode(0));
					resetFormulas(row, new int[] {param1.ordinal()});
					setCell(row, faceSolver.getCell(subParam2.ordinal()));
		            copyResultsWithDefault(row, faceSolver.getResult(subParam2.ordinal()), 0);
					endEdit(row);
				}
			}
		}
	}
	
	/**
	 * Feeds two known face cells into the freshly cleared rectangle and copies the third out if
	 * the rectangle filled it. Both sources must be non-null. The rows of param1 and param2 are
	 * recorded as the sources of the result row.
	 */
	public void solveFaceFromThree(PrismProperty result, PrismProperty param1, PrismProperty param2) {
		Expression sub1 = getCell(param1.ordinal());
		Expression sub2 = getCell(param2.ordinal());
		if (sub1 != null && sub2 != null) {
			ensureFaceSolver();
			if (faceSolver != null) {
				int row = result.ordinal();				
				RectangleValue subParam1 = toFaceParam(param1);
				RectangleValue subParam2 = toFaceParam(param2);
				RectangleValue subParam3 = toFaceParam(result);
				faceSolver.createResult(subParam1.ordinal(), sub1);
				faceSolver.createResult(subParam2.ordinal(), sub2);
				if (faceSolver.getCell(subParam3.ordinal()) != null) {
					beginEdit(row);
					getResult(row).addNode(faceSolver.getResult(subParam3.ordinal()).getNode(0));
					resetFormulas(row, new int[] {param1.ordinal(), param2.ordinal()});
					setCell(row, faceSolver.getCell(subParam3.ordinal()));
		            copyResultsWithDefault(row, faceSolver.getResult(subParam3.ordinal()), 0);
					endEdit(row);
				}
			}
		}
	}
	
	/**
	 * Same pattern for the right triangle. Two of height, base diagonal, space diagonal and the
	 * two space-diagonal angles go in, and the target cell is read back through toTriangleParam.
	 */
	public void solveTriangleFromThree(PrismProperty result, PrismProperty param1, PrismProperty param2) {
		Expression sub1 = getCell(param1.ordinal());
		Expression sub2 = getCell(param2.ordinal());
		if (sub1 != null && sub2 != null) {
			ensureTriangleSolver();
			if (triangleSolver != null) {
				int row = result.ordinal();				
				TriangleQuantity subParam1 = toTriangleParam(param1);
				TriangleQuantity subParam2 = toTriangleParam(param2);
				TriangleQuantity subParam3 = toTriangleParam(result);
				triangleSolver.createResult(subParam1.ordinal(), sub1);
				triangleSolver.createResult(subParam2.ordinal(), sub2);
				if (triangleSolver.getCell(subParam3.ordinal()) != null) {
					beginEdit(row);
					getResult(row).addNode(triangleSolver.getResult(subParam3.ordinal()).getNode(0));
					resetFormulas(row, new int[] {param1.ordinal(), param2.ordinal()});
					setCell(row, triangleSolver.getCell(subParam3.ordinal()));
		            copyResultsWithDefault(row, triangleSolver.getResult(subParam3.ordinal()), 0);
					endEdit(row);
				}
			}
		}
	}
	
	/**
	 * One known triangle cell, used only for the two space-diagonal angles, which fix each other
	 * in a right triangle.
	 */
	public void solveTriangleFromTwo(PrismProperty result, PrismProperty param1) {
		Expression sub1 = getCell(param1.ordinal());
		if (sub1 != null) {
			ensureTriangleSolver();
			if (triangleSolver != null) {
				int row = result.ordinal();				
				TriangleQuantity subParam1 = toTriangleParam(param1);
				TriangleQuantity subParam2 = toTriangleParam(result);
				triangleSolver.createResult(subParam1.ordinal(), sub1);
				if (triangleSolver.getCell(subParam2.ordinal()) != null) {
					beginEdit(row);
					getResult(row).addNode(triangleSolver.getResult(subParam2.ordinal()).getNode(0));
					resetFormulas(row, new int[] {param1.ordinal()});
					setCell(row, triangleSolver.getCell(subParam2.ordinal()));
		            copyResultsWithDefault(row, triangleSolver.getResult(subParam2.ordinal()), 0);
					endEdit(row);
				}
			}
		}
	}
	
	/**
	 * The base area goes into the hexagon helper's Area slot and the edge is read back from its
	 * Side slot. Nothing is written if the helper cannot solve it.
	 */
	public void computeSideFromBaseArea() {	
		if (baseArea != null) {
			ensureBaseSolver();
			if (baseSolver != null) {
				int row = PrismProperty.SideLength.ordinal();				
				baseSolver.createResult(RegularPolygonParameter.Area.ordinal(), baseArea);
				if (baseSolver.getCell(RegularPolygonParameter.Side.ordinal()) != null) {
					beginEdit(row);
					getResult(row).addNode(baseSolver.getResult(RegularPolygonParameter.Side.ordinal()).getNode(0));
					resetFormulas(row, new int[] {PrismProperty.BaseArea.ordinal()});
					setCell(row, baseSolver.getCell(RegularPolygonParameter.Side.ordinal()));
		            copyResultsWithDefault(row, baseSolver.getResult(RegularPolygonParameter.Side.ordinal()), 0);
					endEdit(row);
				}
			}
		}
	}
	
	/**
	 * The long base diagonal goes into the hexagon's DiagonalLong slot, and the edge comes back
	 * from Side.
	 */
	public void computeSideFromBaseDiagonal() {
		if (baseDiagonal != null) {
			ensureBaseSolver();
			if (baseSolver != null) {
				int row = PrismProperty.SideLength.ordinal();				
				baseSolver.createResult(RegularPolygonParameter.DiagonalLong.ordinal(), baseDiagonal);
				if (baseSolver.getCell(RegularPolygonParameter.Side.ordinal()) != null) {
					beginEdit(row);
					getResult(row).addNode(baseSolver.getResult(RegularPolygonParameter.Side.ordinal()).getNode(0));
					resetFormulas(row, new int[] {PrismProperty.BaseDiagonal.ordinal()});
					setCell(row, baseSolver.getCell(RegularPolygonParameter.Side.ordinal()));
		            copyResultsWithDefault(row, baseSolver.getResult(RegularPolygonParameter.Side.ordinal()), 0);
					endEdit(row);
				}
			}
		}
	}	
	
	/**
	 * The reverse of computeSideFromBaseDiagonal: the edge goes into Side and the long diagonal is
	 * read back.
	 */
	public void computeBaseDiagonalFromSide() {
		if (sideLength != null) {
			ensureBaseSolver();
			if (baseSolver != null) {
				int row = PrismProperty.BaseDiagonal.ordinal();				
				baseSolver.createResult(RegularPolygonParameter.Side.ordinal(), sideLength);
				if (baseSolver.getCell(RegularPolygonParameter.DiagonalLong.ordinal()) != null) {
					beginEdit(row);
					getResult(row).addNode(baseSolver.getResult(RegularPolygonParameter.DiagonalLong.ordinal()).getNode(0));
					resetFormulas(row, new int[] {PrismProperty.SideLength.ordinal()});
					setCell(row, baseSolver.getCell(RegularPolygonParameter.DiagonalLong.ordinal()));
		            copyResultsWithDefault(row, baseSolver.getResult(RegularPolygonParameter.DiagonalLong.ordinal()), 0);
					endEdit(row);
				}
			}
		}
	}
	
	/**
	 * The edge goes into Side and the base area is read from the hexagon's Area slot.
	 */
	public void computeBaseAreaFromSide() {
		if (sideLength != null) {
			ensureBaseSolver();
			if (baseSolver != null) {
				int row = PrismProperty.BaseArea.ordinal();				
				baseSolver.createResult(RegularPolygonParameter.Side.ordinal(), sideLength);
				if (baseSolver.getCell(RegularPolygonParameter.Area.ordinal()) != null) {
					beginEdit(row);
					getResult(row).addNode(baseSolver.getResult(RegularPolygonParameter.Area.ordinal()).getNode(0));
					resetFormulas(row, new int[] {PrismProperty.SideLength.ordinal()});
					setCell(row, baseSolver.getCell(RegularPolygonParameter.Area.ordinal()));
		            copyResultsWithDefault(row, baseSolver.getResult(RegularPolygonParameter.Area.ordinal()), 0);
					endEdit(row);
				}
			}
		}		
	}
	
	/**
	 * Builds the formula reference shown as groups: volume, surface, base area, lateral face, and
	 * supplementary formulas. Two groups take their text from the helper solvers. Calling
	 * ensureBaseSolver and ensureFaceSolver here builds them if missing, or clears them otherwise,
	 * so any values left from a derivation are dropped.
	 */
	@Override
	public ArrayList<NodeGroup> getSummaryCells() {
		ArrayList<NodeGroup> list = new ArrayList<>();
		NodeGroup group;
		group = new NodeGroup();
		group.setName(Translator.translate("Objętość"));
		group.addNode(new TokenNode(formulas.getVolumeFromBaseAreaFormula()));
		group.addNode(new TokenNode(formulas.getVolumeFormula()));		
		list.add(group);
		group = new NodeGroup();
		group.setName(Translator.translate("Pole powierzchni"));
		group.addNode(new TokenNode(formulas.getAreaFromBaseAndFaceFormula()));
		group.addNode(new TokenNode(formulas.getAreaFormula()));
		list.add(group);
		group = new NodeGroup();
		group.setName(Translator.translate("Pole podstawy"));
		ensureBaseSolver();
		group.addNode(new TokenNode(baseSolver.getFormulas().areaFormulaText()));
		list.add(group);
		group = new NodeGroup();
		group.setName(Translator.translate("Pole powierzchni bocznej"));
		ensureFaceSolver();
		group.addNode(new TokenNode(faceSolver.getFormulas().areaSteps(), 1));
		group.addNode(new TokenNode(faceSolver.getFormulas().sideFromDiagonalSteps(RectangleValue.SideA.ordinal())));
		group.addNode(new TokenNode(faceSolver.getFormulas().sideFromDiagonalSteps(RectangleValue.SideB.ordinal())));
		list.add(group);
		group = new NodeGroup();
		group.setName(Translator.translate("Wzory uzupełniające"));
		group.addNode(new TokenNode(formulas.getSideLengthFormula()));
		group.addNode(new TokenNode(formulas.getHeightFormula()));
		group.addNode(new TokenNode(formulas.getHeightFromAreaFormula()));
		list.add(group);
		return list;
	}
	
	/**
	 * The first call builds the hexagon helper and places the prism's data entries for side, base
	 * area and long base diagonal into the helper's own slots, so the helper shares those entries.
	 * Later calls only clear it, so each derivation starts with no leftover values.
	 */
	private void ensureBaseSolver() {
		if (baseSolver == null) {
			CellStore settings = HexagonFormulas.createFormulas();
			settings.putEntry(RegularPolygonParameter.Side.ordinal(), data.getEntry(PrismProperty.SideLength.ordinal()));
			settings.putEntry(RegularPolygonParameter.Area.ordinal(), data.getEntry(PrismProperty.BaseArea.ordinal()));
			settings.putEntry(RegularPolygonParameter.DiagonalLong.ordinal(), data.getEntry(PrismProperty.BaseDiagonal.ordinal()));
			baseSolver = new HexagonCalculator(settings);
		} else {
			baseSolver.clearAll();			
		}
	}
	
	/**
	 * Builds the face rectangle on first use, placing the prism entries for base edge, height,
	 * face area, face diagonal and both face angles in the matching slots. Later calls clear it.
	 */
	private void ensureFaceSolver() {
		if (faceSolver == null) {
			CellStore settings = RectangleTask.createSettings();
			settings.putEntry(RectangleValue.SideA.ordinal(), data.getEntry(PrismProperty.SideLength.ordinal()));
			settings.putEntry(RectangleValue.SideB.ordinal(), data.getEntry(PrismProperty.Height.ordinal()));
			settings.putEntry(RectangleValue.Area.ordinal(), data.getEntry(PrismProperty.FaceArea.ordinal()));
			settings.putEntry(RectangleValue.Diagonal.ordinal(), data.getEntry(PrismProperty.FaceDiagonal.ordinal()));
			settings.putEntry(RectangleValue.Alpha.ordinal(), data.getEntry(PrismProperty.FaceDiagonalAndBaseAngle.ordinal()));
			settings.putEntry(RectangleValue.Beta.ordinal(), data.getEntry(PrismProperty.FaceDiagonalAndHeightAngle.ordinal()));
			faceSolver = new RectangleFigure(settings);
		} else {
			faceSolver.clearAll();
		}
	}
	
	/**
	 * Maps prism cells onto the lateral-face rectangle: base edge and height are its sides, plus
	 * its diagonal and area, and the angles the face diagonal makes with the base edge (Alpha) and
	 * with the height (Beta). Any other property maps to null, and calling ordinal() on that
	 * throws NullPointerException, so callers pass only face cells.
	 */
	private RectangleValue toFaceParam(PrismProperty parameter) {
		RectangleValue value;
		switch (parameter) {
		case SideLength:
			value = RectangleValue.SideA;
			break;
		case Height:
			value = RectangleValue.SideB;
			break;
		case FaceDiagonal:
			value = RectangleValue.Diagonal;
			break;
		case FaceArea:
			value = RectangleValue.Area;
			break;			
		case FaceDiagonalAndBaseAngle:
			value = RectangleValue.Alpha;
			break;
		case FaceDiagonalAndHeightAngle:
			value = RectangleValue.Beta;
			break;
		default:
			value = null;
		}
		return value;
	}
	
	/**
	 * Right-triangle template built with Gamma and true. Height is leg A, the long base diagonal
	 * leg B, the space diagonal side C, and the two space-diagonal angles are Alpha and Beta.
	 * Later calls clear the existing solver instead of rebuilding it.
	 */
	private void ensureTriangleSolver() {
	    if (triangleSolver == null) {
            CellStore settings = RightTriangleFormulas.createTemplate(TriangleQuantity.Gamma, true);
	    	settings.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(PrismProperty.Height.ordinal()));
        	settings.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(PrismProperty.BaseDiagonal.ordinal()));
        	settings.putEntry(TriangleQuantity.SideC.ordinal(), data.getEntry(PrismProperty.SpaceDiagonal.ordinal()));
        	settings.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal()));
        	settings.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal()));
        	triangleSolver = new TriangleSolver(ShapeType.RightTriangle, settings);
	    } else {
	        triangleSolver.clearAll();
	    }
	}
	
	/**
	 * Maps prism cells onto the right triangle. As in toFaceParam, cells outside the triangle map
	 * to null and must not reach an ordinal() call.
	 */
	private TriangleQuantity toTriangleParam(PrismProperty parameter) {
	    TriangleQuantity value;
	    switch (parameter) {
	    case Height:
	        value = TriangleQuantity.SideA;
	        break;
	    case SpaceDiagonal:
	        value = TriangleQuantity.SideC;
	        break;
	    case BaseDiagonal:
	        value = TriangleQuantity.SideB;
	        break;
	    case SpaceDiagonalAndBaseAngle:
	        value = TriangleQuantity.Alpha;
	        break;
	    case SpaceDiagonalAndHeightAngle:
	        value = TriangleQuantity.Beta;
	        break;
	    default:
	        value = null;
	    }
	    return value;
	}

}

/*
 * Solves a regular square prism: each quantity is a row, the user enters some rows, and the others
 * are derived and shown with their formula steps. A candidate value arrives through createResult,
 * is range-checked by computeCandidate against the rows already held, and, if no error results, is
 * stored through its setter, which reports the change with setInputWithChange. invalidate then
 * repeats passes over tryDerive until a pass derives nothing. Each derivation either builds a Sum
 * expression directly or feeds known values into one of three lazily built helper figures (base
 * square, side-face rectangle, right triangle) and copies the helper's value and steps back.
 * Derived values are written through setCell, which never marks a row as input, and clearCaches
 * nulls them again by that same route.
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
 * Solver for a regular square prism. Each quantity is one row indexed by its SquarePrismQuantity
 * ordinal. The shared Area and BasePerimeter rows are kept in the base class fields second and
 * first. Unknown rows are derived from known rows by delegating to three helper figures. The
 * square base is one; the side face is a rectangle with sides a and h. The right triangle has legs
 * h and the base diagonal, with the space diagonal as its hypotenuse.
 */
public class SquarePrism extends ShapeTaskBase {

	/**
	 * Helper rectangle for a side face, with SideA as the prism side and SideB as the height.
	 * ensureFaceSolver builds it on first use and clears it on every later call, so each
	 * derivation starts from an empty rectangle.
	 */
	private RectangleFigure faceSolver;
	/**
	 * Helper right triangle used by deriveFromTripleWithBase and deriveFromPairWithTriangle.
	 * ensureSideTriangle builds it once and clears it before each later use, so values from one
	 * derivation never leak into the next.
	 */
	private TriangleSolver sideTriangle;

	/**
	 * Row values for the prism's own quantities, with null meaning unknown. Area and BasePerimeter
	 * have no field here and live in the inherited second and first, which is why every switch
	 * below maps those two rows to second and first.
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
	 * computeCandidate caps this field and the three angle fields below it at 90, inclusive. Their
	 * setters make a non-null value visible before reporting it.
	 */
	private Expression spaceDiagonalAndBaseAngle;
	private Expression spaceDiagonalAndHeightAngle;
	private Expression faceDiagonalAndBaseAngle;
	private Expression faceDiagonalAndHeightAngle;
	/**
	 * Holds the SquareFigure helper for the base, built or cleared by ensureBaseSolver. The side,
	 * base area, base diagonal and base perimeter derivations feed it one value and read another
	 * back.
	 */
	private SquareFigure baseTriangle;

	/**
	 * Builds the text nodes for each derived row: the general formula, the formula with values
	 * substituted, and the formatted result. It is constructed from the same store and labels as
	 * this figure, so symbols in the steps match the row labels.
	 */
	private SquarePrismFormulas formulas;

	/**
	 * Construct with the default quantity set.
	 */
	public SquarePrism() {
		// Uses the default symbol store and label map from SquarePrismFormulas, so the formula
		// builder and the rows share one set of symbols.
		this( SquarePrismFormulas.createSymbols(), SquarePrismFormulas.createLabels());
	}

	/**
	 * None of the three helper figures is built here. Each is created the first time a derivation
	 * or getSummaryCells needs it.
	 */
	public SquarePrism( CellStore symbols, LinkedHashMap<Integer, String> names) {

		this.data = symbols;
		labels = names;

		// This must run after data and labels are assigned, because the formula builder is created
		// from them.
		formulas = new SquarePrismFormulas( this.data, labels);
	}

	/**
	 * Static, so a caller can show the short name without creating a solver. The text is passed
	 * through Translator before it is returned.
	 */
	public static String getPolishName() {
		return Translator.translate( "Gran. praw. czworokątny");
	}

	@Override
	public String getTitle() {
		return Translator.translate( "Graniastosłup prawidłowy czworokątny");	
	}

	@Override
	public ShapeType getKeys() {
		return ShapeType.SquarePrism;
	}

	public Expression getSideLength() {
		return sideLength;
	}

	/**
	 * Keeps the old value so setInputWithChange receives both the new and the previous value for
	 * this row. The other setters follow the same order: save, assign, report.
	 */
	public void setSideLength( Expression value) {
		Expression tmp = sideLength;
		sideLength = value;
		setInputWithChange( SquarePrismQuantity.SideLength.ordinal(), sideLength, tmp);
	}

	public Expression getHeight() {
		return height;
	}

	/**
	 * Same pattern as setSideLength. Height is also SideB of the face rectangle and SideA of the
	 * right triangle, so changing it affects derivations through both helpers.
	 */
	public void setHeight( Expression value) {
		Expression tmp = height;
		height = value;
		setInputWithChange( SquarePrismQuantity.Height.ordinal(), height, tmp);
	}

	public Expression getSpaceDiagonal() {
		return spaceDiagonal;
	}

	/**
	 * The space diagonal is the hypotenuse slot, SideC, of the helper right triangle.
	 */
	public void setSpaceDiagonal( Expression value) {
		Expression tmp = spaceDiagonal;
		spaceDiagonal = value;
		setInputWithChange( SquarePrismQuantity.SpaceDiagonal.ordinal(), spaceDiagonal, tmp);
	}

	public Expression getVolume() {
		return volume;
	}

	public void setVolume( Expression value) {
		Expression tmp = volume;
		volume = value;
		setInputWithChange( SquarePrismQuantity.Volume.ordinal(), volume, tmp);
	}

	public Expression getFaceDiagonal() {
		return faceDiagonal;
	}

	public void setFaceDiagonal( Expression value) {
		Expression tmp = faceDiagonal;
		faceDiagonal = value;
		setInputWithChange( SquarePrismQuantity.FaceDiagonal.ordinal(), faceDiagonal, tmp);
	}

	public Expression getFaceArea() {
		return faceArea;
	}

	public void setFaceArea( Expression value) {
		Expression tmp = faceArea;
		faceArea = value;
		setInputWithChange( SquarePrismQuantity.FaceArea.ordinal(), faceArea, tmp);
	}

	public Expression getBaseDiagonal() {
		return baseDiagonal;
	}

	public void setBaseDiagonal( Expression value) {
		Expression tmp = baseDiagonal;
		baseDiagonal = value;
		setInputWithChange( SquarePrismQuantity.BaseDiagonal.ordinal(), baseDiagonal, tmp);
	}

	public Expression getBaseArea() {
		return baseArea;
	}

	/**
	 * BaseArea feeds both the base square helper and the direct Sum formulas for total area, face
	 * area and volume.
	 */
	public void setBaseArea( Expression value) {
		Expression tmp = baseArea;
		baseArea = value;
		setInputWithChange( SquarePrismQuantity.BaseArea.ordinal(), baseArea, tmp);
	}

	public Expression getSpaceDiagonalAndBaseAngle() {
		return spaceDiagonalAndBaseAngle;
	}

	public void setSpaceDiagonalAndBaseAngle( Expression value) {
		Expression tmp = spaceDiagonalAndBaseAngle;
		spaceDiagonalAndBaseAngle = value;
		// A non-null angle is made visible before the change is reported. A null value clears the
		// row without touching visibility, because there is no object to call setVisible on.
		if ( spaceDiagonalAndBaseAngle != null)
			spaceDiagonalAndBaseAngle.setVisible( true);
		setInputWithChange( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(), spaceDiagonalAndBaseAngle, tmp);
	}

	public Expression getSpaceDiagonalAndHeightAngle() {
		return spaceDiagonalAndHeightAngle;
	}

	public void setSpaceDiagonalAndHeightAngle( Expression value) {
		Expression tmp = spaceDiagonalAndHeightAngle;
		spaceDiagonalAndHeightAngle = value;
		// Same visibility rule as the base-angle setter, for the space diagonal's angle to the
		// height.
		if ( spaceDiagonalAndHeightAngle != null)
			spaceDiagonalAndHeightAngle.setVisible( true);
		setInputWithChange( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal(), spaceDiagonalAndHeightAngle, tmp);
	}

	public Expression getFaceDiagonalAndBaseAngle() {
		return faceDiagonalAndBaseAngle;
	}

	public void setFaceDiagonalAndBaseAngle( Expression value) {
		Expression tmp = faceDiagonalAndBaseAngle;
		faceDiagonalAndBaseAngle = value;
		// Same visibility rule, for the angle between the face diagonal and the base edge. This
		// row is Alpha in the face rectangle.
		if ( faceDiagonalAndBaseAngle != null)
			faceDiagonalAndBaseAngle.setVisible( true);
		setInputWithChange( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal(), faceDiagonalAndBaseAngle, tmp);
	}

	public Expression getFaceDiagonalAndHeightAngle() {
		return faceDiagonalAndHeightAngle;
	}

	public void setFaceDiagonalAndHeightAngle( Expression value) {
		Expression tmp = faceDiagonalAndHeightAngle;
		faceDiagonalAndHeightAngle = value;
		// Same visibility rule, for the angle between the face diagonal and the height. This row
		// is Beta in the face rectangle.
		if ( faceDiagonalAndHeightAngle != null)
			faceDiagonalAndHeightAngle.setVisible( true);
		setInputWithChange( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal(), faceDiagonalAndHeightAngle, tmp);
	}

	@Override
	public void setSecond( Expression value) {
		// The old Area value must be read before super.setSecond replaces the field. Area is
		// stored in the inherited second, so the change is reported under the Area ordinal.
		Expression tmp = second;
		super.setSecond( value);
		setInputWithChange( SquarePrismQuantity.Area.ordinal(), second, tmp);
	}

	@Override
	public void setFirst( Expression value) {
		// Same order as setSecond: the old BasePerimeter value is read from first before
		// super.setFirst changes it.
		Expression tmp = first;
		super.setFirst( value);
		setInputWithChange( SquarePrismQuantity.BasePerimeter.ordinal(), first, tmp);
	}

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

	/**
	 * Writes the field directly, without setInputWithChange. It is used by derivations and by
	 * clearCaches, so it never marks a row as user input. The index must be a valid SquarePrismQuantity
	 * ordinal, or values()[index] throws.
	 */
	@Override
	public void setCell( int index, Expression value) {
		SquarePrismQuantity type = SquarePrismQuantity.values()[ index];

		switch ( type) {
			case SideLength:
				sideLength = value;
				break;

			case Height:
				height = value;
				break;

			case SpaceDiagonal:
				spaceDiagonal = value;
				break;

			// Area and BasePerimeter write straight into the inherited second and first, which
			// matches getCell, so reading back the same index returns this value.
			case Area:
				second = value;
				break;

			case Volume:
				volume = value;
				break;

			case BasePerimeter:
				first = value;
				break;

			case SpaceDiagonalAndBaseAngle:
				spaceDiagonalAndBaseAngle = value;
				break;

			case SpaceDiagonalAndHeightAngle:
				spaceDiagonalAndHeightAngle = value;
				break;

			case BaseArea:
				baseArea = value;
				break;

			case BaseDiagonal:
				baseDiagonal = value;
				break;

			case FaceArea:
				faceArea = value;
				break;

			case FaceDiagonal:
				faceDiagonal = value;
				break;

			case FaceDiagonalAndBaseAngle:
				faceDiagonalAndBaseAngle = value;
				break;

			case FaceDiagonalAndHeightAngle:
				faceDiagonalAndHeightAngle = value;
				break;
		}
	}

	@Override
	public Validation createResult( int index, Expression value) {

		// Accepts or rejects a candidate for one row. It returns null when the value was stored,
		// and the Validation holding its messages when computeCandidate found an error, so callers
		// test the result for null. An index outside the enum throws
		// ArrayIndexOutOfBoundsException at values()[index].
		SquarePrismQuantity type = SquarePrismQuantity.values()[ index];
		Validation check = null;

		// recalculateRow for this index runs before the candidate is checked, so computeCandidate
		// compares the value with the fields as they stand after that call.
		recalculateRow( index);
		// computeCandidate never returns null, so the hasErrors call below cannot fail. A null
		// value comes back with no messages.
		check = computeCandidate( index, value);
		// A null value passes this test and reaches the setter, which clears the row and reports
		// the change. Warnings without errors also pass.
		if ( ! check.hasErrors()) {
			switch ( type) {
				case SideLength:
					// Going through the setter, not setCell, is what records the value as input
					// through setInputWithChange.
					setSideLength( value);
					check = null;
					break;

				case Height:
					setHeight( value);
					check = null;
					break;

				case SpaceDiagonalAndBaseAngle:
					setSpaceDiagonalAndBaseAngle( value);
					check = null;
					break;

				case SpaceDiagonalAndHeightAngle:
					setSpaceDiagonalAndHeightAngle( value);
					check = null;
					break;

				case SpaceDiagonal:
					setSpaceDiagonal( value);
					check = null;
					break;

				case Volume:
					setVolume( value);
					check = null;
					break;

				case BasePerimeter:
					// BasePerimeter and Area are stored through the overridden setFirst and
					// setSecond, which report under their own ordinals.
					setFirst( value);
					check = null;
					break;

				case Area:
					setSecond( value);
					check = null;
					break;

				case BaseDiagonal:
					setBaseDiagonal( value);
					check = null;
					break;

				case BaseArea:
					setBaseArea( value);
					check = null;
					break;

				case FaceDiagonal:
					setFaceDiagonal( value);
					check = null;
					break;

				case FaceDiagonalAndBaseAngle:
					setFaceDiagonalAndBaseAngle( value);
					check = null;
					break;

				case FaceDiagonalAndHeightAngle:
					setFaceDiagonalAndHeightAngle( value);
					check = null;
					break;

				case FaceArea:
					setFaceArea( value);
					check = null;
					break;

				// Ordinals not listed above are accepted, but nothing is stored and null is
				// returned.
				default:
					check = null;
					break;
			}
		}

		return check;
	}

	/**
	 * Builds a Validation for the row and a Bounds around the candidate. It then narrows the
	 * Bounds using the values already held in related rows, either by simple inequalities or by
	 * handing it to a temporary helper figure, and finally lets checkRange add a message if the
	 * candidate falls outside the gathered limits.
	 */
	private Validation computeCandidate( int index, Expression value) {

		SquarePrismQuantity quantity = SquarePrismQuantity.values()[ index];
		// The Validation starts from the row's entry in data, so its messages belong to that row.
		Validation check = new Validation( index, data.getCell( index));

		if ( value != null) {
			// The Bounds scale is the candidate's numeric value. Each case compares the scale with
			// a limit to decide whether to tighten it.
			Bounds limits = new Bounds( value.evaluate());

			// A candidate that evaluates to NaN or infinity is rejected with an error at once, and
			// no range check runs for it.
			if ( Double.isNaN( limits.getScale()) || Double.isInfinite( limits.getScale())) {
				check.addMessage( new Message( Message.Severity.Error, Translator.translate( "Niepoprawna wartość")));

			} else {
				// A zero or negative candidate gets an inclusive minimum of 0 before any other
				// limit is set, and checkRange then tests it against that floor.
				if ( limits.getScale() <= 0) {
					limits.setMin( 0);
					limits.setMinInclusive( true);
				}

				switch ( quantity) {
					case SideLength:
						// The side is SideA of the face rectangle. If any other face row is known,
						// a temporary RectangleFigure is loaded with the current face values. It
						// then receives the shared limits through applyBounds for the row the
						// candidate maps to, before checkRange reads them.
						if ( height != null ||
							faceDiagonal != null ||
							faceArea != null ||
							faceDiagonalAndBaseAngle != null ||
							faceDiagonalAndHeightAngle != null) {

							// A fresh figure is made for each check, so validation never touches
							// faceSolver or its cleared state. The same holds for every temporary
							// helper in this method.
							RectangleFigure useUp = new RectangleFigure();

							// SideLength itself is not loaded, because it is the row being
							// checked. Null fields are passed through as they are.
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceArea).ordinal(), faceArea);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
							useUp.applyBounds( mapToFaceSide( quantity).ordinal(), value, limits);
						}

						// Total area S = 2a² + 4ah is above 2a², so the side is capped at √(S/2).
						// For S = 50 that cap is 5. The max is set only when the candidate reaches
						// the cap and no lower max is already in place.
						if ( second != null) {
							double temp = MathUtils.power( second.evaluate()/2, 0.5);
							if ( limits.getScale() >= temp && limits.getMax() >= temp) {
								limits.setMax( temp);
								limits.setMaxInclusive( true);
							}
						}
						break;

					// Height is a leg of both helpers, SideB of the face rectangle and SideA of
					// the right triangle. Both may act on the same Bounds, first the rectangle and
					// then the triangle, whenever either has a known value.
					case Height:
						if ( sideLength != null ||
							faceDiagonal != null ||
							faceArea != null ||
							faceDiagonalAndBaseAngle != null ||
							faceDiagonalAndHeightAngle != null) {

							RectangleFigure useUp = new RectangleFigure();

							useUp.setCell( mapToFaceSide( SquarePrismQuantity.SideLength).ordinal(), sideLength);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceArea).ordinal(), faceArea);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
							useUp.applyBounds( mapToFaceSide( quantity).ordinal(), value, limits);
						}

						if ( baseDiagonal != null ||
							spaceDiagonal != null ||
							spaceDiagonalAndBaseAngle != null ||
							spaceDiagonalAndHeightAngle != null) {

							// A temporary right triangle loaded with the base diagonal, the space
							// diagonal and both of its angles. applyConstraints receives the
							// limits for the triangle's SideA row.
							TriangleSolver useUp = new TriangleSolver( ShapeType.RightTriangle);

							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.BaseDiagonal).ordinal(), baseDiagonal);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
							useUp.applyConstraints( mapToTriangleSide( quantity).ordinal(), value, limits);
						}
						break;

					// Lower bounds come from parts of the surface: S ≥ 2B, S ≥ 4F and S ≥ 2a².
					// With B = 9 the floor is 18, so a candidate of 10 gets min 18 and checkRange
					// flags it. A floor is set only when the candidate is at or below it and the
					// current min is not already higher.
					case Area:
						if ( baseArea != null) {
							double temp = 2 * baseArea.evaluate();
							if ( limits.getScale() <= temp && limits.getMin() <= temp) {
								limits.setMin( temp);
								limits.setMinInclusive( true);
							}
						}

						if ( faceArea != null) {
							double temp = 4 * faceArea.evaluate();
							if ( limits.getScale() <= temp && limits.getMin() <= temp) {
								limits.setMin( temp);
								limits.setMinInclusive( true);
							}
						}

						// For a = 3 the floor is 2·9 = 18, the area of the two bases alone.
						if ( sideLength != null) {
							double temp = 2 * MathUtils.power( sideLength.evaluate(), 2);
							if ( limits.getScale() <= temp && limits.getMin() <= temp) {
								limits.setMin( temp);
								limits.setMinInclusive( true);
							}
						}
						break;

					// The space diagonal is the hypotenuse, SideC, of the right triangle, which is
					// loaded with the two legs and both angles when any of them is known.
					case SpaceDiagonal:
						if ( baseDiagonal != null ||
							height != null ||
							spaceDiagonalAndBaseAngle != null ||
							spaceDiagonalAndHeightAngle != null) {

							TriangleSolver useUp = new TriangleSolver( ShapeType.RightTriangle);

							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.BaseDiagonal).ordinal(), baseDiagonal);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
							useUp.applyConstraints( mapToTriangleSide( quantity).ordinal(), value, limits);
						}
						break;

					// The face diagonal is checked only through the face rectangle, loaded with
					// the side, height, face area and both face angles.
					case FaceDiagonal:
						if ( height != null ||
							sideLength != null ||
							faceArea != null ||
							faceDiagonalAndBaseAngle != null ||
							faceDiagonalAndHeightAngle != null) {

							RectangleFigure useUp = new RectangleFigure();

							useUp.setCell( mapToFaceSide( SquarePrismQuantity.SideLength).ordinal(), sideLength);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceArea).ordinal(), faceArea);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
							useUp.applyBounds( mapToFaceSide( quantity).ordinal(), value, limits);
						}
						break;

					// Four faces are part of S, so F ≤ S/4. For S = 48 the face area is capped at
					// 12. This cap is applied after the rectangle's own limits.
					case FaceArea:
						if ( height != null ||
							faceDiagonal != null ||
							sideLength != null ||
							faceDiagonalAndBaseAngle != null ||
							faceDiagonalAndHeightAngle != null) {

							RectangleFigure useUp = new RectangleFigure();

							useUp.setCell( mapToFaceSide( SquarePrismQuantity.SideLength).ordinal(), sideLength);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
							useUp.applyBounds( mapToFaceSide( quantity).ordinal(), value, limits);
						}

						if ( second != null) {
							double temp = second.evaluate()/4;
							if ( limits.getScale() >= temp && limits.getMax() >= temp) {
								limits.setMax( temp);
								limits.setMaxInclusive( true);
							}
						}
						break;

					// The base diagonal is leg SideB of the right triangle. It is checked against
					// the height, the space diagonal and its angles, but not against the side
					// length.
					case BaseDiagonal:
						if ( height != null ||
							spaceDiagonal != null ||
							spaceDiagonalAndBaseAngle != null ||
							spaceDiagonalAndHeightAngle != null) {

							TriangleSolver useUp = new TriangleSolver( ShapeType.RightTriangle);

							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
							useUp.applyConstraints( mapToTriangleSide( quantity).ordinal(), value, limits);
						}
						break;

					// Two bases are part of S, so B ≤ S/2. For S = 50 the base area is capped at
					// 25. No other row bounds the base area here.
					case BaseArea:
						if ( second != null) {
							double temp = second.evaluate()/2;
							if ( limits.getScale() >= temp && limits.getMax() >= temp) {
								limits.setMax( temp);
								limits.setMaxInclusive( true);
							}
						}
						break;

					// The perimeter is checked through the side it implies, P/4, because the face
					// rectangle knows only the side, SideA.
					case BasePerimeter:
						if ( height != null ||
							faceDiagonal != null ||
							faceArea != null ||
							faceDiagonalAndBaseAngle != null ||
							faceDiagonalAndHeightAngle != null) {

							RectangleFigure useUp = new RectangleFigure();

							useUp.setCell( mapToFaceSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceArea).ordinal(), faceArea);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);

							// The scale is set to P/4 while the rectangle works on SideA. For P =
							// 12 the scale is 3.
							limits.setScale( Sum.product( value, new Fraction2( 1, 4)).evaluate());
							useUp.applyBounds( mapToFaceSide( SquarePrismQuantity.SideLength).ordinal(), value, limits);

							// The scale goes back to the perimeter, and the side limits become
							// perimeter limits by multiplying by four, so a side max of 5 becomes
							// a perimeter max of 20. The max is multiplied only when it is below
							// Double.MAX_VALUE, so an open upper bound is not overflowed to
							// infinity.
							limits.setScale( value.evaluate());
							if ( limits.getMax() < Double.MAX_VALUE) {
								limits.setMax( limits.getMax() * 4);
							}

							if ( limits.getMin() > 0) {
								limits.setMin( limits.getMin() * 4);
							}
						}

						if ( second != null) {
							// Since P = 4a and a ≤ √(S/2), P ≤ 4√(S/2). For S = 50 the perimeter
							// is capped at 20.
							double temp = (4 * MathUtils.power( second.evaluate()/2, 0.5));
							if ( limits.getScale() >= temp && limits.getMax() >= temp) {
								limits.setMax( temp);
								limits.setMaxInclusive( true);
							}
						}
						break;

					// Angles in these right-angled figures are at most 90, so the cap is set once
					// the candidate reaches 90. The triangle may narrow it further.
					case SpaceDiagonalAndBaseAngle:
						if ( limits.getScale() >= 90 && limits.getMax() >= 90) {
							limits.setMax( 90);
							limits.setMaxInclusive( true);
						}

						if ( baseDiagonal != null ||
							spaceDiagonal != null ||
							height != null ||
							spaceDiagonalAndHeightAngle != null) {

							// The triangle is loaded with both legs, the hypotenuse and the other
							// acute angle, so it can relate the candidate angle to whichever of
							// them is known.
							TriangleSolver useUp = new TriangleSolver( ShapeType.RightTriangle);

							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.BaseDiagonal).ordinal(), baseDiagonal);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
							useUp.applyConstraints( mapToTriangleSide( quantity).ordinal(), value, limits);
						}
						break;

					case SpaceDiagonalAndHeightAngle:
						if ( limits.getScale() >= 90 && limits.getMax() >= 90) {
							limits.setMax( 90);
							limits.setMaxInclusive( true);
						}

						if ( baseDiagonal != null ||
							spaceDiagonal != null ||
							spaceDiagonalAndBaseAngle != null ||
							height != null) {

							TriangleSolver useUp = new TriangleSolver( ShapeType.RightTriangle);

							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.BaseDiagonal).ordinal(), baseDiagonal);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
							useUp.setCell( mapToTriangleSide( SquarePrismQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
							useUp.applyConstraints( mapToTriangleSide( quantity).ordinal(), value, limits);
						}
						break;

					// Same 90 cap, after which the rectangle, loaded with the side, height,
					// diagonal, area and the other face angle, may narrow the limits for its Alpha
					// row.
					case FaceDiagonalAndBaseAngle:
						if ( limits.getScale() >= 90 && limits.getMax() >= 90) {
							limits.setMax( 90);
							limits.setMaxInclusive( true);
						}

						if ( height != null ||
							faceDiagonal != null ||
							faceArea != null ||
							sideLength != null ||
							faceDiagonalAndHeightAngle != null) {

							RectangleFigure useUp = new RectangleFigure();

							useUp.setCell( mapToFaceSide( SquarePrismQuantity.SideLength).ordinal(), sideLength);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceArea).ordinal(), faceArea);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
							useUp.applyBounds( mapToFaceSide( quantity).ordinal(), value, limits);
						}
						break;

					// Mirror of the previous case for the Beta row of the face rectangle.
					case FaceDiagonalAndHeightAngle:
						if ( limits.getScale() >= 90 && limits.getMax() >= 90) {
							limits.setMax( 90);
							limits.setMaxInclusive( true);
						}

						if ( height != null ||
							faceDiagonal != null ||
							faceArea != null ||
							faceDiagonalAndBaseAngle != null ||
							sideLength != null) {

							RectangleFigure useUp = new RectangleFigure();

							useUp.setCell( mapToFaceSide( SquarePrismQuantity.SideLength).ordinal(), sideLength);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.Height).ordinal(), height);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceArea).ordinal(), faceArea);
							useUp.setCell( mapToFaceSide( SquarePrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
							useUp.applyBounds( mapToFaceSide( quantity).ordinal(), value, limits);
						}
						break;

					default:
						break;
				}

				// Reached only for finite candidates. It adds a message to check when the value
				// lies outside min or max, honouring each inclusive flag.
				checkRange( check, limits.getMin(), limits.isMinInclusive(), limits.getMax(), limits.isMaxInclusive());
			}
		}
		
		// A null value skips every step above and returns a Validation with no messages.
		return check;
	}

	@Override
	public void clearCaches() {
		// Each derived row is nulled through setCell, not through a setter, so clearing it does
		// not report an input change.
		for ( Integer i : dirtyRows) {
			setCell( i, (Expression)null);
		}
		
		// dirtyRows is read by the loop before super.clearCaches runs.
		super.clearCaches();
	}
	
	@Override
	public Expression getCell( int index) {
		// Reads each row through its getter, with Area and BasePerimeter coming from the inherited
		// second and first. An invalid index throws at values()[index], as in setCell.
		SquarePrismQuantity type = SquarePrismQuantity.values()[ index];
		Expression temp = null;

		switch ( type) {
			case Height:
				temp = getHeight();
				break;

			case SideLength:
				temp = getSideLength();
				break;

			case SpaceDiagonal:
				temp = getSpaceDiagonal();
				break;

			case Area:
				temp = getSecond();
				break;

			case Volume:
				temp = getVolume();
				break;

			case BaseDiagonal:
				temp = getBaseDiagonal();
				break;

			case BaseArea:
				temp = getBaseArea();
				break;

			case BasePerimeter:
				temp = getFirst();
				break;

			case SpaceDiagonalAndBaseAngle:
				temp = getSpaceDiagonalAndBaseAngle();
				break;

			case SpaceDiagonalAndHeightAngle:
				temp = getSpaceDiagonalAndHeightAngle();
				break;

			case FaceDiagonal:
				temp = getFaceDiagonal();
				break;

			case FaceArea:
				temp = getFaceArea();
				break;

			case FaceDiagonalAndBaseAngle:
				temp = getFaceDiagonalAndBaseAngle();
				break;

			case FaceDiagonalAndHeightAngle:
				temp = getFaceDiagonalAndHeightAngle();
				break;
		}

		return temp;
	}

	@Override
	protected void invalidate() {
		// Recomputes every derivable row by repeated passes over tryDerive, stopping after a pass
		// in which no row reports a change.
		recomputeInputs();
		
		// known starts as a copy of the input rows plus the rows already marked dirty. Being a
		// copy, it can grow during the loop without altering inputRows or dirtyRows.
		ArrayList<Integer> known = (ArrayList<Integer>)inputRows.clone();	
		known.addAll( (ArrayList<Integer>)dirtyRows.clone());
		
		boolean change = true;
		
		// A pass tests each row against the rows known at the start of that pass. Example: with
		// BasePerimeter 12 and Height 2 entered, pass one derives SideLength 3. Volume needs
		// SideLength in known, so it waits for pass two, which gives 18.
		while ( change) {
			change = false;
			
			// The order of the calls below sets which row is tried first within a pass. Base
			// quantities come before the height and the triangle, and the face quantities come
			// last.
			if ( tryDerive( SquarePrismQuantity.SideLength, known)) {
				change = true;
				// markDirty records the derived row so that it joins known at the end of the pass
				// and so that clearCaches will null it later.
				markDirty( SquarePrismQuantity.SideLength.ordinal()); 	
			}
	
			if ( tryDerive( SquarePrismQuantity.BaseDiagonal, known)) {
				change = true;
				markDirty( SquarePrismQuantity.BaseDiagonal.ordinal()); 	
			}
	
			if ( tryDerive( SquarePrismQuantity.BaseArea, known)) {
				change = true;
				markDirty( SquarePrismQuantity.BaseArea.ordinal()); 		
			}
	
			if ( tryDerive( SquarePrismQuantity.BasePerimeter, known)) {
				change = true;
				markDirty( SquarePrismQuantity.BasePerimeter.ordinal()); 	
			}
	
			if ( tryDerive( SquarePrismQuantity.Height, known)) {
				change = true;
				markDirty( SquarePrismQuantity.Height.ordinal()); 	
			}	
	
			if ( tryDerive( SquarePrismQuantity.SpaceDiagonal, known)) {
				change = true;
				markDirty( SquarePrismQuantity.SpaceDiagonal.ordinal());		
			}	
	
			if ( tryDerive( SquarePrismQuantity.SpaceDiagonalAndBaseAngle, known)) {
				change = true;
				markDirty( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal());		
			}	
	
			if ( tryDerive( SquarePrismQuantity.SpaceDiagonalAndHeightAngle, known)) {
				change = true;
				markDirty( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal());	
			}		
	
			if ( tryDerive( SquarePrismQuantity.Area, known)) {
				change = true;
				markDirty( SquarePrismQuantity.Area.ordinal()); 
			}	
	
			if ( tryDerive( SquarePrismQuantity.Volume, known)) {
				change = true;
				markDirty( SquarePrismQuantity.Volume.ordinal());	
			}	
	
			if ( tryDerive( SquarePrismQuantity.FaceDiagonal, known)) {
				change = true;
				markDirty( SquarePrismQuantity.FaceDiagonal.ordinal());	
			}	
	
			if ( tryDerive( SquarePrismQuantity.FaceDiagonalAndBaseAngle, known)) {
				change = true;
				markDirty( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal());	
			}		
	
			if ( tryDerive( SquarePrismQuantity.FaceDiagonalAndHeightAngle, known)) {
				change = true;
				markDirty( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal());	
			}	
	
			if ( tryDerive( SquarePrismQuantity.FaceArea, known)) {
				change = true;
				markDirty( SquarePrismQuantity.FaceArea.ordinal());
			}

			// Newly dirty rows join known only here, after the whole pass. Duplicates do no harm,
			// because known is only tested with contains.
			known.addAll( (ArrayList<Integer>)dirtyRows.clone());
		}	
	}

	/**
	 * Returns false at once for a row already in known. Otherwise it walks the source combinations
	 * for that row in a fixed priority and calls the first one whose sources are all known. The
	 * result is true whenever a combination matched, even if the called method produced no value.
	 */
	private boolean tryDerive( SquarePrismQuantity value, ArrayList<Integer> known) {
		boolean change = false;
		if ( ! known.contains( value.ordinal())) {
			switch ( value) {
				case SideLength:
					// Side priority: the base-square routes come first (perimeter, diagonal, base
					// area), then volume with height, then pairs in the face rectangle.
					if ( known.contains( SquarePrismQuantity.BasePerimeter.ordinal())) {
						deriveSideFromBasePerimeter();
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal())) {
						deriveSideFromBaseDiagonal();
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseArea.ordinal())) {
						deriveSideFromBaseArea();
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Volume.ordinal()) &&
								known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveHeightFromPair( SquarePrismQuantity.SideLength, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceArea.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.SideLength, SquarePrismQuantity.Height, SquarePrismQuantity.FaceArea);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonal.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.SideLength, SquarePrismQuantity.Height, SquarePrismQuantity.FaceDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.FaceDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.SideLength, SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.FaceDiagonalAndBaseAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.FaceDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.SideLength, SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.FaceDiagonalAndHeightAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.SideLength, SquarePrismQuantity.Height, SquarePrismQuantity.FaceDiagonalAndBaseAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.SideLength, SquarePrismQuantity.Height, SquarePrismQuantity.FaceDiagonalAndHeightAngle);
						change = true;
					}
					break;

				case Height:
					// Height priority: volume routes first, then face pairs, then right-triangle
					// pairs, then face angles. Total area with the side is the last resort.
					if ( known.contains( SquarePrismQuantity.Volume.ordinal()) &&
						known.contains( SquarePrismQuantity.BaseArea.ordinal())) {
						deriveHeightFromPair( SquarePrismQuantity.Height, SquarePrismQuantity.BaseArea);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Volume.ordinal()) &&
								known.contains( SquarePrismQuantity.SideLength.ordinal())) {
						deriveHeightFromPair( SquarePrismQuantity.Height, SquarePrismQuantity.SideLength);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceArea.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.Height, SquarePrismQuantity.SideLength, SquarePrismQuantity.FaceArea);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonal.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.Height, SquarePrismQuantity.SideLength, SquarePrismQuantity.FaceDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.Height, SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.BaseDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.Height, SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.SpaceDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.Height, SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.SpaceDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.Height, SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.BaseDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.Height, SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.BaseDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.FaceDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.Height, SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.FaceDiagonalAndBaseAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.FaceDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.Height, SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.FaceDiagonalAndHeightAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.Height, SquarePrismQuantity.SideLength, SquarePrismQuantity.FaceDiagonalAndBaseAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.Height, SquarePrismQuantity.SideLength, SquarePrismQuantity.FaceDiagonalAndHeightAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
							known.contains( SquarePrismQuantity.Area.ordinal())) {
						deriveHeightFromAreaAndSide();
						change = true;
					}
					break;

				case Area:
					// Side with height is tried before base area with face area. Both routes give
					// S = 2a² + 4ah.
					if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
						known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveAreaFromSideAndHeight();
						change = true;
					} else if ( known.contains( SquarePrismQuantity.FaceArea.ordinal()) &&
								known.contains( SquarePrismQuantity.BaseArea.ordinal())) {
						deriveAreaFromBaseAndFaceArea();
						change = true;
					}
					break;

				case Volume:
					// Base area with height is preferred over side with height. The two give the
					// same V for a square base.
					if ( known.contains( SquarePrismQuantity.BaseArea.ordinal()) &&
						known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveVolume( SquarePrismQuantity.BaseArea);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
								known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveVolume( SquarePrismQuantity.SideLength);
						change = true;
					}
					break;

				case SpaceDiagonal:
					// The space diagonal is found only through the right triangle: two legs, or
					// one leg with one acute angle.
					if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
						known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.Height, SquarePrismQuantity.BaseDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
							known.contains( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
							known.contains( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.BaseDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
							known.contains( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.BaseDiagonal);
						change = true;
					}
					break;

				case FaceDiagonal:
					// The face diagonal comes from any two face rectangle values that fix the
					// rectangle, with the side and height pair tried first.
					if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
						known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.SideLength, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceArea.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.SideLength, SquarePrismQuantity.FaceArea);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceArea.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.Height, SquarePrismQuantity.FaceArea);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.Height, SquarePrismQuantity.FaceDiagonalAndBaseAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.Height, SquarePrismQuantity.FaceDiagonalAndHeightAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.SideLength, SquarePrismQuantity.FaceDiagonalAndBaseAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
							known.contains( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.SideLength, SquarePrismQuantity.FaceDiagonalAndHeightAngle);
						change = true;
					}
					break;

				case FaceArea:
					// The face area comes from the rectangle's sides, or from S = 2B + 4F solved
					// for F.
					if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
						known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceArea, SquarePrismQuantity.SideLength, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Area.ordinal()) &&
							known.contains( SquarePrismQuantity.BaseArea.ordinal())) {
						deriveFaceAreaFromAreaAndBaseArea();
						change = true;
					}
					break;

				case BaseDiagonal:
					// The side alone fixes the base diagonal through the base square. Otherwise
					// the right triangle needs two of its values.
					if ( known.contains( SquarePrismQuantity.SideLength.ordinal())) {
						deriveBaseDiagonalFromSide();
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
						known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.BaseDiagonal, SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
						known.contains( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.BaseDiagonal, SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
						known.contains( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.BaseDiagonal, SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal()) &&
						known.contains( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.BaseDiagonal, SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.SpaceDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal()) &&
						known.contains( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.BaseDiagonal, SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.SpaceDiagonal);
						change = true;
					}
					break;

				case BaseArea:
					// The side alone fixes the base area. Otherwise it comes from V = B·h, or from
					// S = 2B + 4F solved for B.
					if ( known.contains( SquarePrismQuantity.SideLength.ordinal())) {
						deriveBaseAreaFromSide();
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Volume.ordinal()) &&
								known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveHeightFromPair( SquarePrismQuantity.BaseArea, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Area.ordinal()) &&
								known.contains( SquarePrismQuantity.FaceArea.ordinal())) {
						deriveBaseAreaFromAreaAndFaceArea();
						change = true;
					}
					break;

				case BasePerimeter:
					// The perimeter has only one route: from the side, through the base square.
					if ( known.contains( SquarePrismQuantity.SideLength.ordinal())) {
						deriveBasePerimeterFromSide();
						change = true;
					}
					break;

				case SpaceDiagonalAndBaseAngle:
					// One acute angle alone gives the other in the right triangle, so this route
					// is tried first.
					if ( known.contains( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) { 
						deriveFromPairWithTriangle( SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.SpaceDiagonalAndHeightAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
						known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
						known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.Height, SquarePrismQuantity.BaseDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
						known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonalAndBaseAngle, SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.BaseDiagonal);
						change = true;
					}
					break;

				case SpaceDiagonalAndHeightAngle:
					if ( known.contains( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromPairWithTriangle( SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.SpaceDiagonalAndBaseAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
						known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
						known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.Height, SquarePrismQuantity.BaseDiagonal);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.BaseDiagonal.ordinal()) &&
						known.contains( SquarePrismQuantity.SpaceDiagonal.ordinal())) {
						deriveFromTripleWithBase( SquarePrismQuantity.SpaceDiagonalAndHeightAngle, SquarePrismQuantity.SpaceDiagonal, SquarePrismQuantity.BaseDiagonal);
						change = true;
					}
					break;

				case FaceDiagonalAndBaseAngle:
					// The two face angles pair the same way inside the rectangle, through the
					// diagonal and adjacent sides, so one fixes the other.
					if ( known.contains( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
						deriveFromPairWithBase( SquarePrismQuantity.FaceDiagonalAndBaseAngle, SquarePrismQuantity.FaceDiagonalAndHeightAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
						known.contains( SquarePrismQuantity.FaceDiagonal.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonalAndBaseAngle, SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
						known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonalAndBaseAngle, SquarePrismQuantity.Height, SquarePrismQuantity.SideLength);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
						known.contains( SquarePrismQuantity.FaceDiagonal.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonalAndBaseAngle, SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.SideLength);
						change = true;
					}
					break;

				case FaceDiagonalAndHeightAngle:
					if ( known.contains( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
						deriveFromPairWithBase( SquarePrismQuantity.FaceDiagonalAndHeightAngle, SquarePrismQuantity.FaceDiagonalAndBaseAngle);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.Height.ordinal()) &&
						known.contains( SquarePrismQuantity.FaceDiagonal.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonalAndHeightAngle, SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.Height);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
						known.contains( SquarePrismQuantity.Height.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonalAndHeightAngle, SquarePrismQuantity.Height, SquarePrismQuantity.SideLength);
						change = true;
					} else if ( known.contains( SquarePrismQuantity.SideLength.ordinal()) &&
						known.contains( SquarePrismQuantity.FaceDiagonal.ordinal())) {
						deriveFromTriple( SquarePrismQuantity.FaceDiagonalAndHeightAngle, SquarePrismQuantity.FaceDiagonal, SquarePrismQuantity.SideLength);
						change = true;
					}
					break;

				default:
					break;
			}
		}
		
		return change;
	}

	/**
	 * Computes total area S = 2B + 4F directly with Sum expressions, without a helper, and writes
	 * it into the inherited second. Nothing happens if either source is null.
	 */
	public void deriveAreaFromBaseAndFaceArea() {
		if ( baseArea != null && faceArea != null) {
			int target = SquarePrismQuantity.Area.ordinal();

			// beginEdit and endEdit bracket every change to the row's result. The nodes added
			// between them are the displayed steps: general formula, substituted formula, value.
			beginEdit( target);

			getResult( target).addNode( new TokenNode( formulas.areaFromBaseAndFaceFormula()));

			// resetFormulas is given the two source rows of this derivation.
			resetFormulas( target, new int[] { SquarePrismQuantity.BaseArea.ordinal(), SquarePrismQuantity.FaceArea.ordinal()});
			getResult( target).addNode( new TokenNode( formulas.buildAreaFromBaseAndFace( baseArea, faceArea)));

			// For B = 9 and F = 6 the total area is 18 + 24 = 42.
			second = Sum.sum( Sum.product( baseArea, new Fraction2( 2)), Sum.product( faceArea, new Fraction2( 4)));
			getResult( target).addNode( new TokenNode( formulas.format( target, second)));

			endEdit( target);
		}
	}

	/**
	 * Solves S = 2B + 4F for the base area and stores it directly in baseArea.
	 */
	public void deriveBaseAreaFromAreaAndFaceArea() {
		if ( second != null && faceArea != null) {
			int target = SquarePrismQuantity.BaseArea.ordinal();

			beginEdit( target);

			getResult( target).addNode( new TokenNode( formulas.baseAreaFormula()));

			resetFormulas( target, new int[] { SquarePrismQuantity.Area.ordinal(), SquarePrismQuantity.FaceArea.ordinal()});
			getResult( target).addNode( new TokenNode( formulas.buildBaseAreaFormula( second, faceArea)));

			// B = (S − 4F)/2, built as S plus −4F and then halved. For S = 42 and F = 6 it gives
			// (42 − 24)/2 = 9.
			baseArea = Sum.sum( second, Sum.product( faceArea, new Fraction2( -4)));
			baseArea = Sum.product( baseArea, new Fraction2( 1, 2));
			getResult( target).addNode( new TokenNode( formulas.format( target, baseArea)));

			endEdit( target);
		}
	}

	/**
	 * Solves S = 2B + 4F for the face area and stores it directly in faceArea.
	 */
	public void deriveFaceAreaFromAreaAndBaseArea() {
		if ( second != null && baseArea != null) {
			int target = SquarePrismQuantity.FaceArea.ordinal();

			beginEdit( target);

			getResult( target).addNode( new TokenNode( formulas.faceAreaFormula()));

			resetFormulas( target, new int[] { SquarePrismQuantity.Area.ordinal(), SquarePrismQuantity.BaseArea.ordinal()});
			getResult( target).addNode( new TokenNode( formulas.buildFaceAreaFormula( second, baseArea)));

			// F = (S − 2B)/4. For S = 42 and B = 9 it gives (42 − 18)/4 = 6.
			faceArea = Sum.sum( second, Sum.product( baseArea, new Fraction2( -2)));
			faceArea = Sum.product( faceArea, new Fraction2( 1, 4));
			getResult( target).addNode( new TokenNode( formulas.format( target, faceArea)));

			endEdit( target);
		}
	}

	/**
	 * Computes total area from side and height with Sum expressions and writes it into the
	 * inherited second.
	 */
	public void deriveAreaFromSideAndHeight() {
		if ( sideLength != null && height != null) {
			int target = SquarePrismQuantity.Area.ordinal();

			beginEdit( target);
			getResult( target).addNode( new TokenNode( formulas.areaFormula()));

			resetFormulas( target, new int[] { SquarePrismQuantity.SideLength.ordinal(), SquarePrismQuantity.Height.ordinal()});
			getResult( target).addNode( new TokenNode( formulas.buildAreaFormula( sideLength, height)));

			// 2a^2 + 4ah
			second = Sum.sum( Sum.product( Sum.scale( sideLength, new Fraction( 2)), new Fraction2( 2)),
				Sum.product( Sum.product( sideLength, height), new Fraction2( 4)));

			// For a = 3 and h = 2 the formatted value is 18 + 24 = 42.
			getResult( target).addNode( new TokenNode( formulas.format( target, second)));

			endEdit( target);
		}
	}
	
	/**
	 * Solves S = 2a² + 4ah for the height: h = S/(4a) − a/2.
	 */
	public void deriveHeightFromAreaAndSide() {
		if ( sideLength != null && second != null) {
			int target = SquarePrismQuantity.Height.ordinal();

			beginEdit( target);

			getResult( target).addNode( new TokenNode( formulas.heightFormula()));

			resetFormulas( target, new int[] { SquarePrismQuantity.Area.ordinal(), SquarePrismQuantity.SideLength.ordinal()});
			getResult( target).addNode( new TokenNode( formulas.buildHeightFormula( second, sideLength)));

			// The quotient S/(4a) is built on a copy of second and simplified before −a/2 is
			// added. For S = 42 and a = 3 this gives 3.5 − 1.5 = 2.
			Sum tmp = new Sum( second.copy(), Sum.Operator.Division);
			tmp.addOperand( Sum.product( sideLength, new Fraction2( 4)));
			tmp.simplify();

			height = Sum.sum( tmp, Sum.product( sideLength, new Fraction2( -1, 2)));
			getResult( target).addNode( new TokenNode( formulas.format( target, height)));

			endEdit( target);
		}
	}

	/**
	 * The argument picks the source: SideLength uses V = a²h, and any other value uses baseArea
	 * with V = B·h. Nothing is computed unless that source and the height are both known.
	 */
	public void deriveVolume( SquarePrismQuantity in) {
		Expression use = (in == SquarePrismQuantity.SideLength) ? sideLength : baseArea;

		if ( use != null && height != null) {
			int target = SquarePrismQuantity.Volume.ordinal();

			beginEdit( target);

			if ( in == SquarePrismQuantity.SideLength) {
				getResult( target).addNode( new TokenNode( formulas.volumeFormula()));
				resetFormulas( target, new int[] { in.ordinal(), SquarePrismQuantity.Height.ordinal()});
				getResult( target).addNode( new TokenNode( formulas.buildVolumeFormula( use, height)));
				// For a = 3 and h = 2, V = 9·2 = 18.
				volume = Sum.product( Sum.scale( use, new Fraction( 2)), height);

			} else {
				getResult( target).addNode( new TokenNode( formulas.volumeFromBaseAndHeightFormula()));
				resetFormulas( target, new int[] { in.ordinal(), SquarePrismQuantity.Height.ordinal()});
				getResult( target).addNode( new TokenNode( formulas.buildVolumeFromBaseAndHeight( use, height)));
				// For B = 9 and h = 2, V = 18.
				volume = Sum.product( use, height);
			}

			getResult( target).addNode( new TokenNode( formulas.format( target, volume)));

			endEdit( target);
		}
	}

	/**
	 * Solves V = a²h or V = B·h for the row in. Which field serves as from is chosen by other, and
	 * the result is stored through setCell so it is never marked as input. Nothing is written when
	 * from or volume is null.
	 */
	public void deriveHeightFromPair( SquarePrismQuantity in, SquarePrismQuantity other) {
		Expression use, from;

		if ( other == SquarePrismQuantity.SideLength)
			from = sideLength;

		else if ( other == SquarePrismQuantity.Height)
			from = height;

		else
			from = baseArea;

		if ( from != null && volume != null) {
			int target = in.ordinal();

			beginEdit( target);
			if ( in == SquarePrismQuantity.SideLength) {
				getResult( target).addNode( new TokenNode( formulas.sideLengthFormula()));
				resetFormulas( target, new int[] { other.ordinal(), SquarePrismQuantity.Volume.ordinal()});
				getResult( target).addNode( new TokenNode( formulas.buildSideLengthFormula( volume, from)));

				// The side branch divides a copy of the volume by the height, with Fraction(1, 2)
				// passed to the Sum. For V = a²h the side is √(V/h), so V = 18 and h = 2 give 3.
				// In tryDerive this branch is only called with other = Height, so height and from
				// are the same value.
				use = new Sum( volume.copy(), Sum.Operator.Division, new Fraction( 1, 2));
				((Sum)use).addOperand( height.copy());
				use.simplify();

			} else if ( other == SquarePrismQuantity.SideLength && in == SquarePrismQuantity.Height) {
				getResult( target).addNode( new TokenNode( formulas.heightFromVolumeFormula()));
				resetFormulas( target, new int[] { other.ordinal(), SquarePrismQuantity.Volume.ordinal()});
				getResult( target).addNode( new TokenNode( formulas.buildHeightFromVolume( volume, from)));

				// h = V/a², with the side scaled by Fraction(2) as the divisor. V = 18 and a = 3
				// give 2.
				use = new Sum( volume.copy(), Sum.Operator.Division);
				((Sum)use).addOperand( Sum.scale( sideLength, new Fraction( 2)));
				use.simplify();

			} else {
				getResult( target).addNode( new TokenNode( formulas.formulaFor( target)));
				resetFormulas( target, new int[] { other.ordinal(), SquarePrismQuantity.Volume.ordinal()});
				getResult( target).addNode( new TokenNode( formulas.buildFormulaFor( target, volume, from)));

				// The remaining pairs divide V by from: h = V/B or B = V/h. With V = 18 this gives
				// 18/9 = 2 or 18/2 = 9.
				use = new Sum( volume.copy(), Sum.Operator.Division);
				((Sum)use).addOperand( from.copy());
				use.simplify();
			}

			setCell( target, use);
			getResult( target).addNode( new TokenNode( formulas.format( target, use)));

			endEdit( target);
		}
	}

	/**
	 * Feeds the side to the base square helper and, if the helper derives its Area row, copies
	 * that value and its steps to BaseArea. When the helper leaves Area null, no edit is opened
	 * and the row stays unchanged.
	 */
	public void deriveBaseAreaFromSide() {
		if ( sideLength != null) {
			ensureBaseSolver();
			if ( baseTriangle != null) {
				int target = SquarePrismQuantity.BaseArea.ordinal();

				baseTriangle.createResult( RegularPolygonQuantity.Side.ordinal(), sideLength);
				if ( baseTriangle.getCell( RegularPolygonQuantity.Area.ordinal()) != null) {
					beginEdit( target);

					// The helper's first result node becomes this row's heading, before
					// resetFormulas and before copyResultsWithDefault is given the helper's
					// result.
					getResult( target).addNode( baseTriangle.getResult( RegularPolygonQuantity.Area.ordinal()).getNode(0));
					resetFormulas( target, new int[] { SquarePrismQuantity.SideLength.ordinal()});
					// setCell stores the value without marking the row as input, as every
					// helper-based derivation here does.
					setCell( target, baseTriangle.getCell( RegularPolygonQuantity.Area.ordinal()));

					copyResultsWithDefault( target, baseTriangle.getResult( RegularPolygonQuantity.Area.ordinal()), 0);
					endEdit( target);
				}
			}
		}
	}

	/**
	 * Same pattern for the base diagonal. In a square d = a√2, so a side of 3 gives 3√2.
	 */
	public void deriveBaseDiagonalFromSide() {
		if ( sideLength != null) {
			ensureBaseSolver();
			if ( baseTriangle != null) {
				int target = SquarePrismQuantity.BaseDiagonal.ordinal();

				baseTriangle.createResult( RegularPolygonQuantity.Side.ordinal(), sideLength);
				if ( baseTriangle.getCell( RegularPolygonQuantity.Diagonal.ordinal()) != null) {
					beginEdit( target);

					getResult( target).addNode( baseTriangle.getResult( RegularPolygonQuantity.Diagonal.ordinal()).getNode(0));
					resetFormulas( target, new int[] { SquarePrismQuantity.SideLength.ordinal()});
					setCell( target, baseTriangle.getCell( RegularPolygonQuantity.Diagonal.ordinal()));

					copyResultsWithDefault( target, baseTriangle.getResult( RegularPolygonQuantity.Diagonal.ordinal()), 0);
					endEdit( target);
				}
			}
		}
	}

	/**
	 * Same pattern for the perimeter, stored in the inherited first. A side of 3 gives P = 12.
	 */
	public void deriveBasePerimeterFromSide() {
		if ( sideLength != null) {
			ensureBaseSolver();
			if ( baseTriangle != null) {
				int target = SquarePrismQuantity.BasePerimeter.ordinal();
	
				baseTriangle.createResult( RegularPolygonQuantity.Side.ordinal(), sideLength);
				if ( baseTriangle.getCell( RegularPolygonQuantity.Perimeter.ordinal()) != null) {
					beginEdit( target);
	
					getResult( target).addNode( baseTriangle.getResult( RegularPolygonQuantity.Perimeter.ordinal()).getNode(0));
					resetFormulas( target, new int[] { SquarePrismQuantity.SideLength.ordinal()});
					setCell( target, baseTriangle.getCell( RegularPolygonQuantity.Perimeter.ordinal()));
	
					copyResultsWithDefault( target, baseTriangle.getResult( RegularPolygonQuantity.Perimeter.ordinal()), 0);
					endEdit( target);
				}
			}
		}
	}

	/**
	 * The parameters first and second hide the inherited fields of the same names inside this
	 * method. Two known rows and the wanted row are mapped to face rectangle rows, and both known
	 * values are fed to faceSolver. The result is copied back if the rectangle produced it; for
	 * example a = 3 and h = 4 give a face diagonal of 5 and a face area of 12.
	 */
	public void deriveFromTriple( SquarePrismQuantity desired, SquarePrismQuantity first, SquarePrismQuantity second) {
		Expression a = getCell( first.ordinal());
		Expression b = getCell( second.ordinal());

		if ( a != null && b != null) {
			// ensureFaceSolver clears an existing rectangle, so only the two values fed below are
			// present.
			ensureFaceSolver();
			if ( faceSolver != null) {
				int source = desired.ordinal();

				RectangleValue from = mapToFaceSide( first);
				RectangleValue other = mapToFaceSide( second);
				RectangleValue in = mapToFaceSide( desired);

				faceSolver.createResult( from.ordinal(), a);
				faceSolver.createResult( other.ordinal(), b);

				// A null here, because the rectangle could not or would not derive the row, leaves
				// this row unchanged and opens no edit.
				if ( faceSolver.getCell( in.ordinal()) != null) {
					beginEdit( source);

					getResult( source).addNode( faceSolver.getResult( in.ordinal()).getNode(0));
					resetFormulas( source, new int[] { first.ordinal(), second.ordinal()});
					setCell( source, faceSolver.getCell( in.ordinal()));

					copyResultsWithDefault( source, faceSolver.getResult( in.ordinal()), 0);
					endEdit( source);
				}
			}
		}
	}

	/**
	 * Derives one face angle from the other through the rectangle, feeding it a single known
	 * value.
	 */
	public void deriveFromPairWithBase( SquarePrismQuantity desired, SquarePrismQuantity first) {
		Expression a = getCell( first.ordinal());

		if ( a != null) {
			ensureFaceSolver();
			if ( faceSolver != null) {
				int source = desired.ordinal();

				RectangleValue from = mapToFaceSide( first);
				RectangleValue in = mapToFaceSide( desired);

				// When the source angle was derived rather than entered, this row's result nodes
				// are first copied into the helper's matching row inside the helper's own edit
				// bracket.
				if ( ! inputRows.contains( first.ordinal())) {
					faceSolver.beginEdit( from.ordinal());
					faceSolver.copyResultsWithDefault( from.ordinal(), getResult( first.ordinal()), 0);
					faceSolver.endEdit( from.ordinal());
				}

				// In a rectangle the angles a diagonal makes with the two adjacent sides add up to
				// 90°, so 30° gives 60°.
				faceSolver.createResult( from.ordinal(), a);
				if ( faceSolver.getCell( in.ordinal()) != null) {
					beginEdit( source);

					getResult( source).addNode( faceSolver.getResult( in.ordinal()).getNode(0));
					resetFormulas( source, new int[] { first.ordinal()});
					setCell( source, faceSolver.getCell( in.ordinal()));

					copyResultsWithDefault( source, faceSolver.getResult( in.ordinal()), 0);
					endEdit( source);
				}
			}
		}
	}

	/**
	 * first and second are parameters here as well and hide the inherited fields. This is the same
	 * pattern on the right triangle, with legs height and base diagonal and the space diagonal as
	 * hypotenuse: h = 4 and d = 3 give 5.
	 */
	public void deriveFromTripleWithBase( SquarePrismQuantity desired, SquarePrismQuantity first, SquarePrismQuantity second) {
		Expression a = getCell( first.ordinal());
		Expression b = getCell( second.ordinal());

		if ( a != null && b != null) {
			ensureSideTriangle();
			if ( sideTriangle != null) {
				int source = desired.ordinal();

				TriangleQuantity from = mapToTriangleSide( first);
				TriangleQuantity other = mapToTriangleSide( second);
				TriangleQuantity in = mapToTriangleSide( desired);

				sideTriangle.createResult( from.ordinal(), a);
				sideTriangle.createResult( other.ordinal(), b);

				if ( sideTriangle.getCell( in.ordinal()) != null) {
					beginEdit( source);

					getResult( source).addNode( sideTriangle.getResult( in.ordinal()).getNode(0));
					resetFormulas( source, new int[] { first.ordinal(), second.ordinal()});
					setCell( source, sideTriangle.getCell( in.ordinal()));

					copyResultsWithDefault( source, sideTriangle.getResult( in.ordinal()), 0);
					endEdit( source);
				}
			}
		}
	}

	/**
	 * Derives one acute angle of the right triangle from the other, feeding a single value. The
	 * two add up to 90°, so 35° gives 55°.
	 */
	public void deriveFromPairWithTriangle( SquarePrismQuantity desired, SquarePrismQuantity input) {
		Expression a = getCell( input.ordinal());

		if ( a != null) {
			ensureSideTriangle();
			if ( sideTriangle != null) {
				int source = desired.ordinal();

				TriangleQuantity from = mapToTriangleSide( input);
				TriangleQuantity in = mapToTriangleSide( desired);

				sideTriangle.createResult( from.ordinal(), a);

				if ( sideTriangle.getCell( in.ordinal()) != null) {
					beginEdit( source);

					getResult( source).addNode( sideTriangle.getResult( in.ordinal()).getNode(0));
					resetFormulas( source, new int[] { input.ordinal()});
					setCell( source, sideTriangle.getCell( in.ordinal()));

					copyResultsWithDefault( source, sideTriangle.getResult( in.ordinal()), 0);
					endEdit( source);
				}
			}
		}
	}

	/**
	 * Feeds the base diagonal to the square helper to get the side. From d = a√2, a diagonal of
	 * 3√2 gives a side of 3.
	 */
	public void deriveSideFromBaseDiagonal() {
		if ( baseDiagonal != null) {
			ensureBaseSolver();
			if ( baseTriangle != null) {
				int target = SquarePrismQuantity.SideLength.ordinal();

				baseTriangle.createResult( RegularPolygonQuantity.Diagonal.ordinal(), baseDiagonal);
				if ( baseTriangle.getCell( RegularPolygonQuantity.Side.ordinal()) != null) {
					beginEdit( target);

					getResult( target).addNode( baseTriangle.getResult( RegularPolygonQuantity.Side.ordinal()).getNode(0));
					resetFormulas( target, new int[] { SquarePrismQuantity.BaseDiagonal.ordinal()});
					setCell( target, baseTriangle.getCell( RegularPolygonQuantity.Side.ordinal()));

					copyResultsWithDefault( target, baseTriangle.getResult( RegularPolygonQuantity.Side.ordinal()), 0);
					endEdit( target);
				}
			}
		}
	}

	/**
	 * Feeds the base area to the square helper to get the side, √B, so a base area of 9 gives 3.
	 */
	public void deriveSideFromBaseArea() {
		if ( baseArea != null) {
			ensureBaseSolver();
			if ( baseTriangle != null) {
				int target = SquarePrismQuantity.SideLength.ordinal();

				baseTriangle.createResult( RegularPolygonQuantity.Area.ordinal(), baseArea);
				if ( baseTriangle.getCell( RegularPolygonQuantity.Side.ordinal()) != null) {
					beginEdit( target);

					getResult( target).addNode( baseTriangle.getResult( RegularPolygonQuantity.Side.ordinal()).getNode(0));
					resetFormulas( target, new int[] { SquarePrismQuantity.BaseArea.ordinal()});
					setCell( target, baseTriangle.getCell( RegularPolygonQuantity.Side.ordinal()));

					copyResultsWithDefault( target, baseTriangle.getResult( RegularPolygonQuantity.Side.ordinal()), 0);
					endEdit( target);
				}
			}
		}
	}

	/**
	 * Feeds the perimeter, held in the inherited first, to the square helper to get the side P/4,
	 * so 12 gives 3.
	 */
	public void deriveSideFromBasePerimeter() {
		if ( first != null) {
			ensureBaseSolver();
			if ( baseTriangle != null) {
				int target = SquarePrismQuantity.SideLength.ordinal();

				baseTriangle.createResult( RegularPolygonQuantity.Perimeter.ordinal(), first);
				if ( baseTriangle.getCell( RegularPolygonQuantity.Side.ordinal()) != null) {
					beginEdit( target);

					getResult( target).addNode( baseTriangle.getResult( RegularPolygonQuantity.Side.ordinal()).getNode(0));
					resetFormulas( target, new int[] { SquarePrismQuantity.BasePerimeter.ordinal()});
					setCell( target, baseTriangle.getCell( RegularPolygonQuantity.Side.ordinal()));

					copyResultsWithDefault( target, baseTriangle.getResult( RegularPolygonQuantity.Side.ordinal()), 0);
					endEdit( target);
				}
			}
		}
	}

	/**
	 * Builds the reference list of formulas shown as a summary, grouped under five translated
	 * headings. It reads no row values, only formula text from formulas and from the helpers.
	 */
	@Override
	public ArrayList<NodeGroup> getSummaryCells() {
		ArrayList<NodeGroup> temp = new ArrayList<NodeGroup>();
		NodeGroup tmp = null;

		tmp = new NodeGroup();
		tmp.setName( Translator.translate( "Objętość"));

		tmp.addNode( new TokenNode( formulas.volumeFromBaseAndHeightFormula()));
		tmp.addNode( new TokenNode( formulas.volumeFormula()));

		temp.add( tmp);

		tmp = new NodeGroup();
		tmp.setName( Translator.translate( "Pole powierzchni"));

		tmp.addNode( new TokenNode( formulas.areaFromBaseAndFaceFormula()));
		tmp.addNode( new TokenNode( formulas.areaFormula()));

		temp.add( tmp);

		tmp = new NodeGroup();
		tmp.setName( Translator.translate( "Pole podstawy"));

		// ensureBaseSolver guarantees baseTriangle is set before getFormulas is called on it. If
		// the helper already exists, it is also cleared as a side effect.
		ensureBaseSolver();
		tmp.addNode( new TokenNode( baseTriangle.getFormulas().areaFromSide()));

		temp.add( tmp);

		tmp = new NodeGroup();
		tmp.setName( Translator.translate( "Pole powierzchni bocznej"));

		// The same for faceSolver, which is cleared if it already exists.
		ensureFaceSolver();
		tmp.addNode( new TokenNode( faceSolver.getFormulas().areaSteps(), 1));
		tmp.addNode( new TokenNode( faceSolver.getFormulas().sideFromDiagonalSteps( RectangleValue.SideA.ordinal())));
		tmp.addNode( new TokenNode( faceSolver.getFormulas().sideFromDiagonalSteps( RectangleValue.SideB.ordinal())));

		temp.add( tmp);

		tmp = new NodeGroup();
		tmp.setName( Translator.translate( "Wzory uzupełniające"));

		tmp.addNode( new TokenNode( formulas.sideLengthFormula()));
		tmp.addNode( new TokenNode( formulas.heightFromVolumeFormula()));
		tmp.addNode( new TokenNode( formulas.heightFormula()));

		temp.add( tmp);
		return temp;
	}

	/**
	 * On first use, builds the base square helper from fresh polygon symbols. Later calls reuse it
	 * but run clearAll, so nothing from a previous derivation remains.
	 */
	private void ensureBaseSolver() {
		if ( baseTriangle == null) {
			CellStore d = PolygonFormulas.createSymbols();

			// The helper's Side, Area and Diagonal entries are taken from this prism's entries for
			// side, base area and base diagonal, so symbols in its steps match this figure's rows.
			d.putEntry( RegularPolygonQuantity.Side.ordinal(), data.getEntry( SquarePrismQuantity.SideLength.ordinal()));
			d.putEntry( RegularPolygonQuantity.Area.ordinal(), data.getEntry( SquarePrismQuantity.BaseArea.ordinal()));
			d.putEntry( RegularPolygonQuantity.Diagonal.ordinal(), data.getEntry( SquarePrismQuantity.BaseDiagonal.ordinal()));
		
			baseTriangle = new SquareFigure( d);

		} else
			baseTriangle.clearAll();
	}

	/**
	 * On first use, builds the face rectangle helper. Later calls reuse it and clear it with
	 * clearAll.
	 */
	private void ensureFaceSolver() {
		if ( faceSolver == null) {
			CellStore d = RectangleTask.createSettings();

			// The six rectangle entries come from this prism's side, height, face area, face
			// diagonal and both face angles, in the same pairing that mapToFaceSide uses.
			d.putEntry( RectangleValue.SideA.ordinal(), data.getEntry( SquarePrismQuantity.SideLength.ordinal()));
			d.putEntry( RectangleValue.SideB.ordinal(), data.getEntry( SquarePrismQuantity.Height.ordinal()));
			d.putEntry( RectangleValue.Area.ordinal(), data.getEntry( SquarePrismQuantity.FaceArea.ordinal()));
			d.putEntry( RectangleValue.Diagonal.ordinal(), data.getEntry( SquarePrismQuantity.FaceDiagonal.ordinal()));
			d.putEntry( RectangleValue.Alpha.ordinal(), data.getEntry( SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal()));
			d.putEntry( RectangleValue.Beta.ordinal(), data.getEntry( SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal()));
		
			faceSolver = new RectangleFigure( d);

		} else
			faceSolver.clearAll();
	}

	/**
	 * Maps a prism row to its face rectangle row. Any other quantity maps to null, and calling
	 * ordinal() on that null throws NullPointerException, so callers pass only the six face
	 * quantities.
	 */
	private RectangleValue mapToFaceSide( SquarePrismQuantity in) {
		RectangleValue result = null;
		switch ( in) {
			case SideLength:
				result = RectangleValue.SideA;
				break;

			case Height:
				result = RectangleValue.SideB;
				break;

			case FaceDiagonal:
				result = RectangleValue.Diagonal;
				break;

			case FaceArea:
				result = RectangleValue.Area;
				break;

			case FaceDiagonalAndBaseAngle:
				result = RectangleValue.Alpha;
				break;

			case FaceDiagonalAndHeightAngle:
				result = RectangleValue.Beta;
				break;
		}

		return result;
	}

	/**
	 * Prepare the containing triangle.
	 */
	private void ensureSideTriangle() {
		// Gamma is passed to the template, and SideC, the side opposite it, takes the space
		// diagonal as the hypotenuse. Legs SideA and SideB take the height and base diagonal, and
		// Alpha and Beta take the space diagonal's angles to the base and to the height. Later
		// calls reuse the triangle and clear it.
		if ( sideTriangle == null) {
			CellStore d = RightTriangleFormulas.createTemplate( TriangleQuantity.Gamma, true);

			d.putEntry( TriangleQuantity.SideA.ordinal(), data.getEntry( SquarePrismQuantity.Height.ordinal()));
			d.putEntry( TriangleQuantity.SideB.ordinal(), data.getEntry( SquarePrismQuantity.BaseDiagonal.ordinal()));
			d.putEntry( TriangleQuantity.SideC.ordinal(), data.getEntry( SquarePrismQuantity.SpaceDiagonal.ordinal()));
			
			d.putEntry( TriangleQuantity.Alpha.ordinal(), data.getEntry( SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal()));
			d.putEntry( TriangleQuantity.Beta.ordinal(), data.getEntry( SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal()));
			
			sideTriangle = new TriangleSolver( ShapeType.RightTriangle, d);

		} else
			sideTriangle.clearAll();
	}

	/**
	 * Maps a prism row to its right-triangle row, in the same pairing ensureSideTriangle uses for
	 * the entries. Quantities outside the triangle map to null, so callers pass only the five
	 * triangle quantities.
	 */
	private TriangleQuantity mapToTriangleSide( SquarePrismQuantity in) {
		TriangleQuantity result = null;
		switch ( in) {
			case Height:
				result = TriangleQuantity.SideA;
				break;

			case SpaceDiagonal:
				result = TriangleQuantity.SideC;
				break;

			case BaseDiagonal:
				result = TriangleQuantity.SideB;
				break;

			case SpaceDiagonalAndBaseAngle:
				result = TriangleQuantity.Alpha;
				break;

			case SpaceDiagonalAndHeightAngle:
				result = TriangleQuantity.Beta;
				break;
		}

		return result;
	}
}

/*
 * Models a regular triangular pyramid as a table of quantities: side, heights, areas, angles and
 * volume. Each quantity is a field indexed by a SolidQuantity ordinal. A value the user enters
 * goes through createResult, which bounds-checks it against the quantities already known and then
 * stores it through a setter that reports the change. invalidate then fills in missing quantities,
 * repeating passes over tryDerive until a pass derives nothing. Each derivation either solves one
 * of five auxiliary triangles with TriangleSolver or applies a closed formula for volume or areas,
 * and records its formula steps for display. The auxiliary solvers are cached only for one
 * invalidate run and are built over this solid's CellStore entries.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.calc.CellStore;
import app.calc.Message;
import app.calc.StandardFormulas;
import app.calc.Validation;
import app.text.Translator;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TrigFunction;

/**
 * Quantity rows of a regular pyramid with an equilateral base. Area and BasePerimeter live in the
 * base class's second and first fields; every other row has its own field below. The solid is
 * worked on through five plane triangles: the base, one lateral face, the cross-section through
 * the apex and a base height, and two right triangles that share the pyramid height. These are the
 * height/inradius triangle and the edge/circumradius triangle.
 */
public class RegularTriangularPyramid extends ShapeTaskBase {

	/**
	 * Uses the default formula store, which then gets the Polish labels through the two-argument
	 * constructor.
	 */
	public RegularTriangularPyramid() {
		this(TriangularPyramidFormulas.defaultFormulas());
	}
	
	/**
	 * Uses the given store with the Polish label set, so translation happens later through
	 * Translator rather than through these labels.
	 */
	public RegularTriangularPyramid(CellStore data) {
		this(data, TriangularPyramidFormulas.polishLabels());
	}
	
	/**
	 * The calculator is built over the same data and labels objects that this instance keeps, so
	 * formula text and the row entries stay in step.
	 */
	public RegularTriangularPyramid(CellStore data, LinkedHashMap<Integer, String> labels) {
		this.data = data;
		this.labels = labels;
		calculator = new TriangularPyramidFormulas(this.data, this.labels);
	}
	
	@Override
	public String getTitle() {
		return localizedName();
	}
	
	/**
	 * Static so the title is available without an instance, for example when listing shape kinds;
	 * getTitle delegates here.
	 */
	public static String localizedName() {
		return Translator.translate("Ostrosłup prawidłowy trójkątny");
	}

	/**
	 * Identifies the shape kind, which is what keys the SolidQuantity rows used throughout.
	 */
	@Override
	public ShapeType getKeys() {
		return ShapeType.TriangularPyramid;
	}
	
	
	public Expression getSideLength() {
		return sideLength;
	}

	
	/**
	 * Every setter follows the same order: keep the previous value, assign the field, then hand
	 * the row index with the new and previous values to setInputWithChange. That call must come
	 * after the assignment so the base class sees the new value.
	 */
	public void setSideLength(Expression sideLength) {
		Expression old = this.sideLength;
		this.sideLength = sideLength;
		setInputWithChange(SolidQuantity.SideLength.ordinal(), this.sideLength, old);
	}

	
	public Expression getHeight() {
		return height;
	}

	
	public void setHeight(Expression height) {
		Expression old = this.height;
		this.height = height;
		setInputWithChange(SolidQuantity.Height.ordinal(), this.height, old);
	}

	
	public Expression getVolume() {
		return volume;
	}

	
	public void setVolume(Expression volume) {
		Expression old = this.volume;
		this.volume = volume;
		setInputWithChange(SolidQuantity.Volume.ordinal(), this.volume, old);
	}

	
	public Expression getFaceArea() {
		return faceArea;
	}

	
	public void setFaceArea(Expression faceArea) {
		Expression old = this.faceArea;
		this.faceArea = faceArea;
		setInputWithChange(SolidQuantity.FaceArea.ordinal(), this.faceArea, old);
	}

	
	public Expression getBaseArea() {
		return baseArea;
	}

	
	public void setBaseArea(Expression baseArea) {
		Expression old = this.baseArea;
		this.baseArea = baseArea;
		setInputWithChange(SolidQuantity.BaseArea.ordinal(), this.baseArea, old);
	}

	
	public Expression getBaseHeight() {
		return baseHeight;
	}

	
	public void setBaseHeight(Expression baseHeight) {
		Expression old = this.baseHeight;
		this.baseHeight = baseHeight;
		setInputWithChange(SolidQuantity.BaseHeight.ordinal(), this.baseHeight, old);
	}

	
	public Expression getBaseHeightOneThird() {
		return baseHeightOneThird;
	}

	
	public void setBaseHeightOneThird(Expression baseHeightOneThird) {
		Expression old = this.baseHeightOneThird;
		this.baseHeightOneThird = baseHeightOneThird;
		setInputWithChange(SolidQuantity.BaseHeightOneThird.ordinal(), this.baseHeightOneThird, old);
	}

	
	public Expression getBaseHeightTwoThirds() {
		return baseHeightTwoThirds;
	}

	
	public void setBaseHeightTwoThirds(Expression baseHeightTwoThirds) {
		Expression old = this.baseHeightTwoThirds;
		this.baseHeightTwoThirds = baseHeightTwoThirds;
		setInputWithChange(SolidQuantity.BaseHeightTwoThirds.ordinal(), this.baseHeightTwoThirds, old);
	}

	
	public Expression getLateralHeight() {
		return lateralHeight;
	}

	
	public void setLateralHeight(Expression lateralHeight) {
		Expression old = this.lateralHeight;
		this.lateralHeight = lateralHeight;
		setInputWithChange(SolidQuantity.LateralHeight.ordinal(), this.lateralHeight, old);
	}

	
	public Expression getLateralEdge() {
		return lateralEdge;
	}

	
	public void setLateralEdge(Expression lateralEdge) {
		Expression old = this.lateralEdge;
		this.lateralEdge = lateralEdge;
		setInputWithChange(SolidQuantity.LateralEdge.ordinal(), this.lateralEdge, old);
	}

	
	public Expression getAngleLateralEdgeAndBase() {
		return angleLateralEdgeAndBase;
	}

	
	/**
	 * Angle setters also mark a non-null expression visible before reporting the change, so
	 * entered angles are shown. A null angle skips that step and just clears the row.
	 */
	public void setAngleLateralEdgeAndBase(Expression angleLateralEdgeAndBase) {
		Expression old = this.angleLateralEdgeAndBase;
		this.angleLateralEdgeAndBase = angleLateralEdgeAndBase;
		if (this.angleLateralEdgeAndBase != null) {
			this.angleLateralEdgeAndBase.setVisible(true);
		}
		setInputWithChange(SolidQuantity.AngleLateralEdgeAndBase.ordinal(), this.angleLateralEdgeAndBase, old);
	}

	
	public Expression getAngleLateralEdges() {
		return angleLateralEdges;
	}

	
	public void setAngleLateralEdges(Expression angleLateralEdges) {
		Expression old = this.angleLateralEdges;
		this.angleLateralEdges = angleLateralEdges;
		if (this.angleLateralEdges != null) {
			this.angleLateralEdges.setVisible(true);
		}
		setInputWithChange(SolidQuantity.AngleLateralEdges.ordinal(), this.angleLateralEdges, old);
	}

	
	public Expression getAngleBaseAndLateralEdges() {
		return angleBaseAndLateralEdges;
	}

	
	public void setAngleBaseAndLateralEdges(Expression angleBaseAndLateralEdges) {
		Expression old = this.angleBaseAndLateralEdges;
		this.angleBaseAndLateralEdges = angleBaseAndLateralEdges;
		if (this.angleBaseAndLateralEdges != null) {
			this.angleBaseAndLateralEdges.setVisible(true);
		}
		setInputWithChange(SolidQuantity.AngleBaseAndLateralEdges.ordinal(), this.angleBaseAndLateralEdges, old);
	}

	
	public Expression getAngleLateralHeightAndBase() {
		return angleLateralHeightAndBase;
	}

	
	public void setAngleLateralHeightAndBase(Expression angleLateralHeightAndBase) {
		Expression old = this.angleLateralHeightAndBase;
		this.angleLateralHeightAndBase = angleLateralHeightAndBase;
		if (this.angleLateralHeightAndBase != null) {
			this.angleLateralHeightAndBase.setVisible(true);
		}
		setInputWithChange(SolidQuantity.AngleLateralHeightAndBase.ordinal(), this.angleLateralHeightAndBase, old);
	}

	
	public Expression getAreaCrossSection() {
		return areaCrossSection;
	}

	
	public void setAreaCrossSection(Expression areaCrossSection) {
		Expression old = this.areaCrossSection;
		this.areaCrossSection = areaCrossSection;
		setInputWithChange(SolidQuantity.AreaCrossSection.ordinal(), this.areaCrossSection, old);
	}
	
	
	/**
	 * Area is stored in the base class's second field. The previous value is read before
	 * super.setSecond replaces it, so the change report carries both values.
	 */
	@Override
	public void setSecond(Expression second) {
		Expression old = this.second;
		super.setSecond(second);
		setInputWithChange(SolidQuantity.Area.ordinal(), this.second, old);
	}

	/**
	 * BasePerimeter is stored in the base class's first field and follows the same order as
	 * setSecond.
	 */
	@Override
	public void setFirst(Expression first) {
		Expression old = this.first;
		super.setFirst(first);
		setInputWithChange(SolidQuantity.BasePerimeter.ordinal(), this.first, old);
	}
	
	

	/**
	 * Clears every field owned here before delegating, so that first and second are reset by the
	 * base class. The cached auxiliary triangles are not touched here; invalidate resets them.
	 */
	@Override
	public void clearAll() {
		sideLength = null;
		height = null;
		volume = null;
		faceArea = null;
		baseArea = null;
		baseHeight = null;
		baseHeightOneThird = null;
		baseHeightTwoThirds = null;
		lateralHeight = null;
		lateralEdge = null;
		angleLateralEdgeAndBase = null;
		angleBaseAndLateralEdges = null;
		angleLateralEdges = null;
		angleLateralHeightAndBase = null;
		areaCrossSection = null;
		super.clearAll();
	}
	
	/**
	 * Raw store by row index that sets the field without calling setInputWithChange, so nothing is
	 * recorded as a user change. Derivations and clearCaches use it for computed values. idx must
	 * be a valid SolidQuantity ordinal, otherwise values() indexing throws.
	 */
	@Override
	public void setCell(int idx, Expression result) {
		SolidQuantity which = SolidQuantity.values()[idx];
		switch (which) {
			case SideLength:
				sideLength = result;
				break;
			case Height:
				height = result;
				break;
			case LateralEdge:
				lateralEdge = result;
				break;
			case LateralHeight:
				lateralHeight = result;
				break;
			case Area:
				second = result;
				break;
			case FaceArea:
				faceArea = result;
				break;
			case BaseArea:
				baseArea = result;
				break;
			case Volume:
				volume = result;
				break;
			case BaseHeight:
				baseHeight = result;
				break;
			case BaseHeightTwoThirds:
				baseHeightTwoThirds = result;
				break;
			case BaseHeightOneThird:
				baseHeightOneThird = result;
				break;
			case BasePerimeter:
				first = result;
				break;
			case AreaCrossSection:
				areaCrossSection = result;
				break;
			case AngleLateralEdgeAndBase:
				angleLateralEdgeAndBase = result;
				break;
			case AngleLateralHeightAndBase:
				angleLateralHeightAndBase = result;
				break;
			case AngleBaseAndLateralEdges:
				angleBaseAndLateralEdges = result;
				break;
			case AngleLateralEdges:
				angleLateralEdges = result;
				break;
		}
	}
	
	/**
	 * Entry point for a user value. It returns the Validation only when it carries errors, and
	 * null on success. A null result passes validation with no messages, so the matching setter is
	 * then called with null and the row is cleared.
	 */
	@Override
	public Validation createResult(int idx, Expression result) {
		SolidQuantity which = SolidQuantity.values()[idx];
		// recalculateRow runs before validation because calculateResult reads the current fields
		// of the other rows to build its limits.
		recalculateRow(idx);
		Validation ret = calculateResult(idx, result);
		// Only an error-free value reaches the setter. A rejected value leaves the field
		// unchanged, and the messages go back to the caller.
		if (!ret.hasErrors()) {
			switch (which) {
				case SideLength:
					setSideLength(result);
					ret = null;
					break;
				case Height:
					setHeight(result);
					ret = null;
					break;
				case LateralEdge:
					setLateralEdge(result);
					ret = null;
					break;
				case LateralHeight:
					setLateralHeight(result);
					ret = null;
					break;
				case Area:
					setSecond(result);
					ret = null;
					break;
				case FaceArea:
					setFaceArea(result);
					ret = null;
					break;
				case BaseArea:
					setBaseArea(result);
					ret = null;
					break;
				case Volume:
					setVolume(result);
					ret = null;
					break;
				case BaseHeight:
					setBaseHeight(result);
					ret = null;
					break;
				case BaseHeightTwoThirds:
					setBaseHeightTwoThirds(result);
					ret = null;
					break;
				case BaseHeightOneThird:
					setBaseHeightOneThird(result);
					ret = null;
					break;
				case BasePerimeter:
					setFirst(result);
					ret = null;
					break;
				case AreaCrossSection:
					setAreaCrossSection(result);
					ret = null;
					break;
				case AngleLateralEdgeAndBase:
					setAngleLateralEdgeAndBase(result);
					ret = null;
					break;
				case AngleLateralHeightAndBase:
					setAngleLateralHeightAndBase(result);
					ret = null;
					break;
				case AngleBaseAndLateralEdges:
					setAngleBaseAndLateralEdges(result);
					ret = null;
					break;
				case AngleLateralEdges:
					setAngleLateralEdges(result);
					ret = null;
					break;
				// Every case, this one included, sets ret to null, so success always returns null
				// no matter which row was edited.
				default:
					ret = null;
					break;
			}
		}
		return ret;
	}

	/**
	 * Builds the allowed range for the candidate value from the other quantities that are
	 * currently set, then asks checkRange to add messages if the value falls outside it. Limits
	 * are either closed-form bounds in the known values or constraints from a TriangleSolver
	 * loaded with the known cells. Unknown (null) fields simply add no limit.
	 */
	private Validation calculateResult(int idx, Expression result) {
		SolidQuantity which = SolidQuantity.values()[idx];
		// The Validation is keyed by the row index and the row's current cell, so messages attach
		// to that row even when the candidate is null.
		Validation ret = new Validation(idx, data.getCell(idx));
		if (result != null) {
			// getScale is the evaluated candidate; the checks below compare it with each limit.
			Bounds range = new Bounds(result.evaluate());
			// A candidate that evaluates to NaN or infinity gets a single error, and all range
			// work and the final checkRange call are skipped.
			if (Double.isNaN(range.getScale()) || Double.isInfinite(range.getScale())) {
				ret.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
			} else {
				// A zero or negative candidate fixes the lower limit at 0 inclusive before any
				// other limit is applied. For example, -2 gives a range starting at 0, against
				// which checkRange then tests -2.
				if (range.getScale() <= 0.0) {
					range.setMin(0.0);
					range.setMinInclusive(true);
				}
				switch (which) {
					// The side is the base of an isosceles lateral face. The face's known cells
					// are loaded into a fresh solver, and the side is constrained in its SideA
					// slot. Both equal sides get the lateral edge.
					case SideLength:
						if ((lateralEdge != null) || (faceArea != null) || (angleBaseAndLateralEdges != null)
								|| (angleLateralEdges != null) || (lateralHeight != null)) {
							TriangleSolver isoslat = new TriangleSolver(ShapeType.IsoscelesTriangle);
							isoslat.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
							isoslat.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
							isoslat.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
							isoslat.setCell(TriangleQuantity.Area.ordinal(), faceArea);
							isoslat.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
							isoslat.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
							isoslat.applyConstraints(TriangleQuantity.SideA.ordinal(), result, range);
						}
						// Every closed-form limit in this method uses the same guard. The limit
						// becomes the inclusive max only if the candidate is at least the limit
						// and the current max is no tighter, so a value inside the limit leaves
						// range untouched. Here the apothem must exceed the base inradius a√3/6,
						// which gives a below 2√3·lateralHeight.
						if (lateralHeight != null) {
							// Example: lateralHeight 1 gives 2·√3 ≈ 3.46. A side of 4 meets both
							// tests, so max becomes 3.46 and checkRange then reports 4. A side of
							// 3 changes nothing.
							double factor3 = 2.0 * lateralHeight.evaluate() * MathUtils.power(3.0, 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor3) &&
									MathUtils.greaterOrEqual(range.getMax(), factor3)) {
								range.setMax(factor3);
								range.setMaxInclusive(true);
							}
						}
						// The lateral edge must exceed the base circumradius a√3/3, so a stays at
						// or below √3 times the edge. An edge of 2 caps the side near 3.46.
						if (lateralEdge != null) {
							double factor2 = lateralEdge.evaluate() * MathUtils.power(3.0, 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor2) &&
									MathUtils.greaterOrEqual(range.getMax(), factor2)) {
								range.setMax(factor2);
								range.setMaxInclusive(true);
							}
						}
						// Face area a·h/2 with the apothem above a√3/6 gives a² below 4√3 times
						// the face area. The square root of that is the cap.
						if (faceArea != null) {
							double factor1 = MathUtils.power(faceArea.evaluate() * 4.0 * MathUtils.power(3.0, 0.5), 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor1) &&
									MathUtils.greaterOrEqual(range.getMax(), factor1)) {
								range.setMax(factor1);
								range.setMaxInclusive(true);
							}
						}
						// Total area a²√3/4 plus three faces each above a²√3/12 exceeds a²√3/2, so
						// a² is below 2√3·Area/3. The square root of that is the cap.
						if (second != null) {
							double factor0 = MathUtils.power(second.evaluate() * 2.0 * MathUtils.power(3.0, 0.5) / 3.0, 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor0) &&
									MathUtils.greaterOrEqual(range.getMax(), factor0)) {
								range.setMax(factor0);
								range.setMaxInclusive(true);
							}
						}
						break;
					// Height is the HeightA of the cross-section triangle, whose sides are base
					// height, lateral edge and apothem. This general solver is used only when at
					// least one of its other cells is known.
					case Height:
						if ((baseHeight != null) || (areaCrossSection != null)
								|| (angleLateralEdgeAndBase != null) || (angleLateralHeightAndBase != null)
								|| (lateralEdge != null) || (lateralHeight != null)) {
							// A general Triangle solver despite the variable name. Beta and Gamma
							// are the angles of the apothem and of the lateral edge with the base.
							TriangleSolver isos = new TriangleSolver(ShapeType.Triangle);
							isos.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
							isos.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
							isos.setCell(TriangleQuantity.SideA.ordinal(), baseHeight);
							isos.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
							isos.setCell(TriangleQuantity.Beta.ordinal(), angleLateralHeightAndBase);
							isos.setCell(TriangleQuantity.Gamma.ordinal(), angleLateralEdgeAndBase);
							isos.applyConstraints(TriangleQuantity.HeightA.ordinal(), result, range);
						}
						// Height is also a leg of the right triangle formed by the inradius (base
						// height over three) and the apothem. heightParameterOf maps each row to
						// its slot there.
						if ((lateralHeight != null) || (angleLateralHeightAndBase != null)
								|| (baseHeightOneThird != null)) {
							TriangleSolver half = new TriangleSolver(ShapeType.RightTriangle);
							half.setCell(heightParameterOf(SolidQuantity.LateralHeight).ordinal(), lateralHeight);
							half.setCell(heightParameterOf(SolidQuantity.BaseHeightOneThird).ordinal(), baseHeightOneThird);
							half.setCell(heightParameterOf(SolidQuantity.AngleLateralHeightAndBase).ordinal(), angleLateralHeightAndBase);
							half.applyConstraints(heightParameterOf(which).ordinal(), result, range);
						}
						// The same height is a leg of the right triangle with the circumradius
						// (two thirds of the base height) and the lateral edge, mapped by
						// edgeParameterOf.
						if ((lateralEdge != null) || (angleLateralEdgeAndBase != null) || (baseHeightTwoThirds != null)) {
							TriangleSolver full = new TriangleSolver(ShapeType.RightTriangle);
							full.setCell(edgeParameterOf(SolidQuantity.LateralEdge).ordinal(), lateralEdge);
							full.setCell(edgeParameterOf(SolidQuantity.BaseHeightTwoThirds).ordinal(), baseHeightTwoThirds);
							full.setCell(edgeParameterOf(SolidQuantity.AngleLateralEdgeAndBase).ordinal(), angleLateralEdgeAndBase);
							full.applyConstraints(edgeParameterOf(which).ordinal(), result, range);
						}
						break;
					// The lateral edge appears as SideB of the cross-section, as the equal side of
					// the lateral face, and as the hypotenuse of the edge right triangle. Each
					// solver is used only when one of its other cells is known.
					case LateralEdge:
						if ((baseHeight != null) || (areaCrossSection != null)
								|| (angleLateralEdgeAndBase != null) || (angleLateralHeightAndBase != null)
								|| (height != null) || (lateralHeight != null)) {
							TriangleSolver isos = new TriangleSolver(ShapeType.Triangle);
							isos.setCell(TriangleQuantity.HeightA.ordinal(), height);
							isos.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
							isos.setCell(TriangleQuantity.SideA.ordinal(), baseHeight);
							isos.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
							isos.setCell(TriangleQuantity.Beta.ordinal(), angleLateralHeightAndBase);
							isos.setCell(TriangleQuantity.Gamma.ordinal(), angleLateralEdgeAndBase);
							isos.applyConstraints(TriangleQuantity.SideB.ordinal(), result, range);
						}
						// The lateral face solver here gets the side in SideA and the apothem in
						// HeightA. The candidate is then checked in the SideB slot.
						if ((sideLength != null) || (faceArea != null)
								|| (angleBaseAndLateralEdges != null) || (angleLateralEdges != null)
								|| (lateralHeight != null)) {
							TriangleSolver isos = new TriangleSolver(ShapeType.IsoscelesTriangle);
							isos.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
							isos.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
							isos.setCell(TriangleQuantity.Area.ordinal(), faceArea);
							isos.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
							isos.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
							isos.applyConstraints(TriangleQuantity.SideB.ordinal(), result, range);
						}
						// edgeParameterOf(which) resolves to SideC, the hypotenuse, so the edge is
						// checked against height, circumradius and edge angle.
						if ((height != null) || (angleLateralEdgeAndBase != null) || (baseHeightTwoThirds != null)) {
							TriangleSolver half = new TriangleSolver(ShapeType.RightTriangle);
							half.setCell(edgeParameterOf(SolidQuantity.Height).ordinal(), height);
							half.setCell(edgeParameterOf(SolidQuantity.BaseHeightTwoThirds).ordinal(), baseHeightTwoThirds);
							half.setCell(edgeParameterOf(SolidQuantity.AngleLateralEdgeAndBase).ordinal(), angleLateralEdgeAndBase);
							half.applyConstraints(edgeParameterOf(which).ordinal(), result, range);
						}
						break;
					// The apothem is SideC of the cross-section, HeightA of the lateral face, and
					// the hypotenuse of the inradius right triangle. The three solvers are applied
					// in turn to the same range.
					case LateralHeight:
						if ((baseHeight != null) || (areaCrossSection != null)
								|| (angleLateralEdgeAndBase != null) || (angleLateralHeightAndBase != null)
								|| (height != null) || (lateralEdge != null)) {
							TriangleSolver isos = new TriangleSolver(ShapeType.Triangle);
							isos.setCell(TriangleQuantity.HeightA.ordinal(), height);
							isos.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
							isos.setCell(TriangleQuantity.SideA.ordinal(), baseHeight);
							isos.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
							isos.setCell(TriangleQuantity.Beta.ordinal(), angleLateralHeightAndBase);
							isos.setCell(TriangleQuantity.Gamma.ordinal(), angleLateralEdgeAndBase);
							isos.applyConstraints(TriangleQuantity.SideC.ordinal(), result, range);
						}
						// In the lateral face the apothem is the height onto the base side, so it
						// is constrained in the HeightA slot.
						if ((lateralEdge != null) || (faceArea != null)
								|| (angleBaseAndLateralEdges != null) || (angleLateralEdges != null)
								|| (sideLength != null)) {
							TriangleSolver isos = new TriangleSolver(ShapeType.IsoscelesTriangle);
							isos.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
							isos.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
							isos.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
							isos.setCell(TriangleQuantity.Area.ordinal(), faceArea);
							isos.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
							isos.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
							isos.applyConstraints(TriangleQuantity.HeightA.ordinal(), result, range);
						}
						// heightParameterOf(LateralHeight) resolves to SideC, the hypotenuse, over
						// the inradius and height legs.
						if ((height != null) || (angleLateralHeightAndBase != null) || (baseHeightOneThird != null)) {
							TriangleSolver half = new TriangleSolver(ShapeType.RightTriangle);
							half.setCell(heightParameterOf(SolidQuantity.Height).ordinal(), height);
							half.setCell(heightParameterOf(SolidQuantity.BaseHeightOneThird).ordinal(), baseHeightOneThird);
							half.setCell(heightParameterOf(SolidQuantity.AngleLateralHeightAndBase).ordinal(), angleLateralHeightAndBase);
							half.applyConstraints(heightParameterOf(which).ordinal(), result, range);
						}
						break;
					// Total area is B + 3F, so only simple ratios to base area, face area and
					// cross-section are applied. These mostly raise the lower limit, using the
					// mirrored guard: the candidate at or below the limit and the current min no
					// higher.
					case Area:
						// Each face exceeds a third of the base, so Area = B + 3F exceeds 2B.
						// Example: baseArea 5 makes 10 the minimum, and an Area of 8 is then
						// reported.
						if (baseArea != null) {
							double factor1 = baseArea.evaluate() * 2.0;
							if (MathUtils.lessOrEqual(range.getScale(), factor1) &&
									MathUtils.lessOrEqual(range.getMin(), factor1)) {
								range.setMin(factor1);
								range.setMinInclusive(true);
							}
						}
						// A positive base area makes the total exceed 3F. The base being below 3F
						// keeps the total below 6F, which sets the max just after.
						if (faceArea != null) {
							double factor0 = faceArea.evaluate() * 3.0;
							if (MathUtils.lessOrEqual(range.getScale(), factor0) &&
									MathUtils.lessOrEqual(range.getMin(), factor0)) {
								range.setMin(factor0);
								range.setMinInclusive(true);
							}
							// Example: faceArea 2 gives a range from 6 up to 12 for the total
							// area.
							double factor2 = faceArea.evaluate() * 6.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor2) &&
									MathUtils.greaterOrEqual(range.getMax(), factor2)) {
								range.setMax(factor2);
								range.setMaxInclusive(true);
							}
						}
						// The total is held at least three times the cross-section area.
						if (areaCrossSection != null) {
							double factor3 = areaCrossSection.evaluate() * 3.0;
							if (MathUtils.lessOrEqual(range.getScale(), factor3) &&
									MathUtils.lessOrEqual(range.getMin(), factor3)) {
								range.setMin(factor3);
								range.setMinInclusive(true);
							}
						}
						break;
					// These are the inverse of the Area limits: F lies between Area/6 and Area/3.
					// F is also at least the cross-section area and at least a third of the base
					// area.
					case FaceArea:
						// Example: Area 12 raises the minimum to 2 and caps the face area at 4.
						if (second != null) {
							double factor2 = second.evaluate() / 6.0;
							if (MathUtils.lessOrEqual(range.getScale(), factor2) &&
									MathUtils.lessOrEqual(range.getMin(), factor2)) {
								range.setMin(factor2);
								range.setMinInclusive(true);
							}
							double factor3 = second.evaluate() / 3.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor3) &&
									MathUtils.greaterOrEqual(range.getMax(), factor3)) {
								range.setMax(factor3);
								range.setMaxInclusive(true);
							}
						}
						// The cross-section area is used directly as a lower limit for the face
						// area.
						if (areaCrossSection != null) {
							double factor0 = areaCrossSection.evaluate();
							if (MathUtils.lessOrEqual(range.getScale(), factor0) &&
									MathUtils.lessOrEqual(range.getMin(), factor0)) {
								range.setMin(factor0);
								range.setMinInclusive(true);
							}
						}
						// Each face is at least a third of the base, mirroring the 2B bound on the
						// total.
						if (baseArea != null) {
							double factor1 = baseArea.evaluate() / 3.0;
							if (MathUtils.lessOrEqual(range.getScale(), factor1) &&
									MathUtils.lessOrEqual(range.getMin(), factor1)) {
								range.setMin(factor1);
								range.setMinInclusive(true);
							}
						}
						// Face area is the Area slot of the isosceles lateral face, constrained
						// from side, edge, apothem and both face angles.
						if ((lateralEdge != null) || (sideLength != null)
								|| (angleBaseAndLateralEdges != null) || (angleLateralEdges != null)
								|| (lateralHeight != null)) {
							TriangleSolver isoslat = new TriangleSolver(ShapeType.IsoscelesTriangle);
							isoslat.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
							isoslat.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
							isoslat.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
							isoslat.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
							isoslat.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
							isoslat.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
							isoslat.applyConstraints(TriangleQuantity.Area.ordinal(), result, range);
						}
						break;
					// Only upper limits apply to the base area: 3F, half the total area, and caps
					// derived from the side limits through B = a²√3/4.
					case BaseArea:
						// A base larger than three faces is rejected; for example faceArea 4 caps
						// the base at 12.
						if (faceArea != null) {
							double factor6 = faceArea.evaluate() * 3.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor6) &&
									MathUtils.greaterOrEqual(range.getMax(), factor6)) {
								range.setMax(factor6);
								range.setMaxInclusive(true);
							}
						}
						// A total area of 20 caps the base at 10, the inverse of the Area ≥ 2B
						// limit.
						if (second != null) {
							double factor3 = second.evaluate() / 2.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor3) &&
									MathUtils.greaterOrEqual(range.getMax(), factor3)) {
								range.setMax(factor3);
								range.setMaxInclusive(true);
							}
						}
						// a ≤ √3·edge gives a² ≤ 3·edge², so B ≤ (3/4)·edge²·√3. An edge of 2 caps
						// the base near 5.20.
						if (lateralEdge != null) {
							double factor0 = 0.75 * MathUtils.power(lateralEdge.evaluate(), 2.0)
								* MathUtils.power(3.0, 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor0) &&
									MathUtils.greaterOrEqual(range.getMax(), factor0)) {
								range.setMax(factor0);
								range.setMaxInclusive(true);
							}
						}
						// a ≤ 2√3·apothem gives a² ≤ 12·apothem², so B ≤ 3√3·apothem². An apothem
						// of 1 caps the base near 5.20.
						if (lateralHeight != null) {
							double factor4 = MathUtils.power(lateralHeight.evaluate(), 2.0) * 3.0
								* MathUtils.power(3.0, 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor4) &&
									MathUtils.greaterOrEqual(range.getMax(), factor4)) {
								range.setMax(factor4);
								range.setMaxInclusive(true);
							}
						}
						break;
					// The base height is SideA of the cross-section triangle, so that solver is
					// used first. The closed-form caps follow, each scaled from the side limits
					// through h = a√3/2.
					case BaseHeight:
						if ((height != null) || (areaCrossSection != null)
								|| (angleLateralEdgeAndBase != null) || (angleLateralHeightAndBase != null)
								|| (lateralEdge != null) || (lateralHeight != null)) {
							TriangleSolver isos = new TriangleSolver(ShapeType.Triangle);
							isos.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
							isos.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
							isos.setCell(TriangleQuantity.HeightA.ordinal(), height);
							isos.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
							isos.setCell(TriangleQuantity.Beta.ordinal(), angleLateralHeightAndBase);
							isos.setCell(TriangleQuantity.Gamma.ordinal(), angleLateralEdgeAndBase);
							isos.applyConstraints(TriangleQuantity.SideA.ordinal(), result, range);
						}
						// The inradius is a third of the base height and stays below the apothem,
						// so the base height is capped at three apothems.
						if (lateralHeight != null) {
							double factor3 = lateralHeight.evaluate() * 3.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor3) &&
									MathUtils.greaterOrEqual(range.getMax(), factor3)) {
								range.setMax(factor3);
								range.setMaxInclusive(true);
							}
						}
						// The circumradius is two thirds of the base height and stays below the
						// lateral edge, giving a cap of 1.5 times the edge.
						if (lateralEdge != null) {
							double factor1 = lateralEdge.evaluate() * 1.5;
							if (MathUtils.greaterOrEqual(range.getScale(), factor1) &&
									MathUtils.greaterOrEqual(range.getMax(), factor1)) {
								range.setMax(factor1);
								range.setMaxInclusive(true);
							}
						}
						// h² = 3a²/4 with a² below 4√3·F gives h² below 3√3·F. The cap is its
						// square root.
						if (faceArea != null) {
							double factor0 = MathUtils.power(faceArea.evaluate() * 3.0 * MathUtils.power(3.0, 0.5), 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor0) &&
									MathUtils.greaterOrEqual(range.getMax(), factor0)) {
								range.setMax(factor0);
								range.setMaxInclusive(true);
							}
						}
						// Caps the base height by the square root of √3 times the total area.
						if (second != null) {
							double factor2 = MathUtils.power(second.evaluate() * MathUtils.power(3.0, 0.5), 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor2) &&
									MathUtils.greaterOrEqual(range.getMax(), factor2)) {
								range.setMax(factor2);
								range.setMaxInclusive(true);
							}
						}
						break;
					// The circumradius row is a leg of the edge right triangle; edgeParameterOf
					// maps it to SideA. Closed-form caps follow.
					case BaseHeightTwoThirds:
						if ((lateralEdge != null) || (angleLateralEdgeAndBase != null) || (height != null)) {
							TriangleSolver full = new TriangleSolver(ShapeType.RightTriangle);
							full.setCell(edgeParameterOf(SolidQuantity.LateralEdge).ordinal(), lateralEdge);
							full.setCell(edgeParameterOf(SolidQuantity.Height).ordinal(), height);
							full.setCell(edgeParameterOf(SolidQuantity.AngleLateralEdgeAndBase).ordinal(), angleLateralEdgeAndBase);
							full.applyConstraints(edgeParameterOf(which).ordinal(), result, range);
						}
						// The circumradius is twice the inradius, and the inradius is below the
						// apothem, so the cap is twice the apothem.
						if (lateralHeight != null) {
							double factor2 = lateralHeight.evaluate() * 2.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor2) &&
									MathUtils.greaterOrEqual(range.getMax(), factor2)) {
								range.setMax(factor2);
								range.setMaxInclusive(true);
							}
						}
						// A leg cannot exceed the hypotenuse, so the lateral edge itself is the
						// cap.
						if (lateralEdge != null) {
							double factor0 = lateralEdge.evaluate();
							if (MathUtils.greaterOrEqual(range.getScale(), factor0) &&
									MathUtils.greaterOrEqual(range.getMax(), factor0)) {
								range.setMax(factor0);
								range.setMaxInclusive(true);
							}
						}
						// R² = a²/3 with a² below 4√3·F gives R² below (4/3)√3·F. The cap is its
						// square root.
						if (faceArea != null) {
							double factor4 = MathUtils.power(
									faceArea.evaluate() * (4.0 / 3.0) * MathUtils.power(3.0, 0.5), 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor4) &&
									MathUtils.greaterOrEqual(range.getMax(), factor4)) {
								range.setMax(factor4);
								range.setMaxInclusive(true);
							}
						}
						// Caps the circumradius by the square root of (4/9)·√3 times the total
						// area.
						if (second != null) {
							double factor3 = MathUtils.power(
									second.evaluate() * (4.0 / 9.0) * MathUtils.power(3.0, 0.5), 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor3) &&
									MathUtils.greaterOrEqual(range.getMax(), factor3)) {
								range.setMax(factor3);
								range.setMaxInclusive(true);
							}
						}
						break;
					// The inradius row is SideA of the height right triangle. Closed-form caps
					// follow.
					case BaseHeightOneThird:
						if ((lateralHeight != null) || (angleLateralHeightAndBase != null) || (height != null)) {
							TriangleSolver half = new TriangleSolver(ShapeType.RightTriangle);
							half.setCell(heightParameterOf(SolidQuantity.LateralHeight).ordinal(), lateralHeight);
							half.setCell(heightParameterOf(SolidQuantity.Height).ordinal(), height);
							half.setCell(heightParameterOf(SolidQuantity.AngleLateralHeightAndBase).ordinal(), angleLateralHeightAndBase);
							half.applyConstraints(heightParameterOf(which).ordinal(), result, range);
						}
						// A leg below the hypotenuse: the inradius cannot exceed the apothem.
						if (lateralHeight != null) {
							double factor4 = lateralHeight.evaluate();
							if (MathUtils.greaterOrEqual(range.getScale(), factor4) &&
									MathUtils.greaterOrEqual(range.getMax(), factor4)) {
								range.setMax(factor4);
								range.setMaxInclusive(true);
							}
						}
						// The inradius is half the circumradius, and the circumradius is below the
						// lateral edge, so the cap is half the edge.
						if (lateralEdge != null) {
							double factor2 = lateralEdge.evaluate() * 0.5;
							if (MathUtils.greaterOrEqual(range.getScale(), factor2) &&
									MathUtils.greaterOrEqual(range.getMax(), factor2)) {
								range.setMax(factor2);
								range.setMaxInclusive(true);
							}
						}
						// r² = a²/12 with a² below 4√3·F gives r² below √3·F/3. The cap is its
						// square root.
						if (faceArea != null) {
							double factor0 = MathUtils.power(faceArea.evaluate() * MathUtils.power(3.0, 0.5) / 3.0, 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor0) &&
									MathUtils.greaterOrEqual(range.getMax(), factor0)) {
								range.setMax(factor0);
								range.setMaxInclusive(true);
							}
						}
						// Caps the inradius by the square root of √3 times the total area over 9.
						if (second != null) {
							double factor3 = MathUtils.power(second.evaluate() * MathUtils.power(3.0, 0.5) / 9.0, 0.5);
							if (MathUtils.greaterOrEqual(range.getScale(), factor3) &&
									MathUtils.greaterOrEqual(range.getMax(), factor3)) {
								range.setMax(factor3);
								range.setMaxInclusive(true);
							}
						}
						break;
					// The perimeter is three sides. The lateral face solver is applied twice,
					// first with the perimeter in the SideA slot and then with a third of it. This
					// needs the scale switched to the third for the second call and back to the
					// perimeter after it.
					case BasePerimeter:
						if ((lateralEdge != null) || (faceArea != null) || (angleBaseAndLateralEdges != null)
								|| (angleLateralEdges != null) || (lateralHeight != null)) {
							TriangleSolver isoslat = new TriangleSolver(ShapeType.IsoscelesTriangle);
							isoslat.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
							isoslat.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
							isoslat.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
							isoslat.setCell(TriangleQuantity.Area.ordinal(), faceArea);
							isoslat.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
							isoslat.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
							isoslat.applyConstraints(TriangleQuantity.SideA.ordinal(), result, range);
							// check the side (a third of the perimeter), then scale the bounds back up
							Expression third = Sum.product(result, new Fraction2(1, 3));
							// The scale becomes the side value so the solver's constraints are
							// judged for the side. Example: a perimeter of 9 is checked as a side
							// of 3.
							range.setScale(third.evaluate());
							isoslat.applyConstraints(TriangleQuantity.SideA.ordinal(), third, range);
							// The scale goes back to the perimeter, and finite limits are
							// multiplied by 3. A side cap of 3.46 becomes a perimeter cap of about
							// 10.39.
							range.setScale(result.evaluate());
			        		// An unbounded max (Double.MAX_VALUE or above) is left alone so that
			        		// multiplying by 3 cannot overflow to infinity.
			        		if (range.getMax() < Double.MAX_VALUE) {
			        			range.setMax(range.getMax() * 3.0);
			        		}
			        		// A zero minimum stays zero and is not scaled.
			        		if (range.getMin() > 0.0) {
			        			range.setMin(range.getMin() * 3.0);
			        		}
						}
						// The side caps from the SideLength case, multiplied by 3 because the
						// perimeter is 3a.
						if (lateralHeight != null) {
							double factor3 = 2.0 * lateralHeight.evaluate() * MathUtils.power(3.0, 0.5) * 3.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor3) &&
									MathUtils.greaterOrEqual(range.getMax(), factor3)) {
								range.setMax(factor3);
								range.setMaxInclusive(true);
							}
						}
						if (lateralEdge != null) {
							double factor2 = lateralEdge.evaluate() * MathUtils.power(3.0, 0.5) * 3.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor2) &&
									MathUtils.greaterOrEqual(range.getMax(), factor2)) {
								range.setMax(factor2);
								range.setMaxInclusive(true);
							}
						}
						if (faceArea != null) {
							double factor1 = MathUtils.power(faceArea.evaluate() * 4.0
									* MathUtils.power(3.0, 0.5), 0.5) * 3.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor1) &&
									MathUtils.greaterOrEqual(range.getMax(), factor1)) {
								range.setMax(factor1);
								range.setMaxInclusive(true);
							}
						}
						if (second != null) {
							double factor0 = MathUtils.power(second.evaluate() * 2.0
									* MathUtils.power(3.0, 0.5) / 3.0, 0.5) * 3.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor0) &&
									MathUtils.greaterOrEqual(range.getMax(), factor0)) {
								range.setMax(factor0);
								range.setMaxInclusive(true);
							}
						}
						break;
					// The cross-section area is capped by a third of the total area and by the
					// face area. The cross-section solver then constrains its Area slot.
					case AreaCrossSection:
						if (second != null) {
							double factor1 = second.evaluate() / 3.0;
							if (MathUtils.greaterOrEqual(range.getScale(), factor1) &&
									MathUtils.greaterOrEqual(range.getMax(), factor1)) {
								range.setMax(factor1);
								range.setMaxInclusive(true);
							}
						}
						if (faceArea != null) {
							double factor0 = faceArea.evaluate();
							if (MathUtils.greaterOrEqual(range.getScale(), factor0) &&
									MathUtils.greaterOrEqual(range.getMax(), factor0)) {
								range.setMax(factor0);
								range.setMaxInclusive(true);
							}
						}
						// The cross-section solver here receives every cell but the area,
						// including both base angles.
						if ((baseHeight != null) || (lateralHeight != null)
								|| (angleLateralEdgeAndBase != null) || (angleLateralHeightAndBase != null)
								|| (height != null) || (lateralEdge != null)) {
							TriangleSolver isos = new TriangleSolver(ShapeType.Triangle);
							isos.setCell(TriangleQuantity.HeightA.ordinal(), height);
							isos.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
							isos.setCell(TriangleQuantity.SideA.ordinal(), baseHeight);
							isos.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
							isos.setCell(TriangleQuantity.Beta.ordinal(), angleLateralHeightAndBase);
							isos.setCell(TriangleQuantity.Gamma.ordinal(), angleLateralEdgeAndBase);
							isos.applyConstraints(TriangleQuantity.Area.ordinal(), result, range);
						}
						break;
					// The edge's angle with the base is capped at 90 degrees using the same guard
					// style. The cross-section solver and the edge right triangle then apply their
					// constraints.
					case AngleLateralEdgeAndBase:
						// Example: 95 degrees gets a max of 90, which checkRange reports; 60
						// degrees changes nothing here.
						if (range.getScale() >= 90.0 && range.getMax() >= 90.0) {
							range.setMax(90.0);
							range.setMaxInclusive(true);
						}
						// Unlike most cases, this solver is built and applied unconditionally;
						// with no known cells it just receives nulls.
						TriangleSolver full = new TriangleSolver(ShapeType.Triangle);
						full.setCell(TriangleQuantity.HeightA.ordinal(), height);
						full.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
						full.setCell(TriangleQuantity.SideA.ordinal(), baseHeight);
						full.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
						full.setCell(TriangleQuantity.Beta.ordinal(), angleLateralHeightAndBase);
						full.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
						full.applyConstraints(TriangleQuantity.Gamma.ordinal(), result, range);
						// edgeParameterOf(which) is Beta, the angle between the hypotenuse (the
						// lateral edge) and the circumradius leg.
						TriangleSolver side = new TriangleSolver(ShapeType.RightTriangle);
						side.setCell(edgeParameterOf(SolidQuantity.Height).ordinal(), height);
						side.setCell(edgeParameterOf(SolidQuantity.BaseHeightTwoThirds).ordinal(), baseHeightTwoThirds);
						side.setCell(edgeParameterOf(SolidQuantity.LateralEdge).ordinal(), lateralEdge);
						side.applyConstraints(edgeParameterOf(which).ordinal(), result, range);
						break;
					// The apothem's angle with the base uses the same 90-degree cap, then the
					// cross-section and height right triangle constraints.
					case AngleLateralHeightAndBase:
						if (range.getScale() >= 90.0 && range.getMax() >= 90.0) {
							range.setMax(90.0);
							range.setMaxInclusive(true);
						}
						TriangleSolver isos = new TriangleSolver(ShapeType.Triangle);
						isos.setCell(TriangleQuantity.HeightA.ordinal(), height);
						isos.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
						isos.setCell(TriangleQuantity.SideA.ordinal(), baseHeight);
						isos.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
						isos.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
						isos.setCell(TriangleQuantity.Gamma.ordinal(), angleLateralEdgeAndBase);
						isos.applyConstraints(TriangleQuantity.Beta.ordinal(), result, range);
						// heightParameterOf(which) is Beta, the angle between the apothem and the
						// inradius leg.
						TriangleSolver half = new TriangleSolver(ShapeType.RightTriangle);
						half.setCell(heightParameterOf(SolidQuantity.LateralHeight).ordinal(), lateralHeight);
						half.setCell(heightParameterOf(SolidQuantity.BaseHeightOneThird).ordinal(), baseHeightOneThird);
						half.setCell(heightParameterOf(SolidQuantity.Height).ordinal(), height);
						half.applyConstraints(heightParameterOf(which).ordinal(), result, range);
						break;
					// The base angle of a lateral face must be at least 30 degrees, applied with
					// the mirrored guard on the minimum. Example: 25 degrees sets min 30.
					case AngleBaseAndLateralEdges:
						if (range.getScale() <= 30.0 && range.getMin() <= 30.0) {
							range.setMin(30.0);
							range.setMinInclusive(true);
						}
						// isos is the variable declared in the previous case; switch cases share
						// one scope, so it is reassigned here rather than redeclared.
						isos = new TriangleSolver(ShapeType.IsoscelesTriangle);
						isos.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
						isos.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
						isos.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
						isos.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
						isos.setCell(TriangleQuantity.Area.ordinal(), faceArea);
						isos.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
						isos.applyConstraints(TriangleQuantity.Beta.ordinal(), result, range);
						break;
					// The apex angle of a lateral face is capped at 120 degrees, since three such
					// angles meet at the apex. The lateral face solver then constrains its Alpha
					// slot.
					case AngleLateralEdges:
						if (range.getScale() >= 120.0 && range.getMax() >= 120.0) {
							range.setMax(120.0);
							range.setMaxInclusive(true);
						}
						isos = new TriangleSolver(ShapeType.IsoscelesTriangle);
						isos.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
						isos.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
						isos.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
						isos.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
						isos.setCell(TriangleQuantity.Area.ordinal(), faceArea);
						isos.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
						isos.applyConstraints(TriangleQuantity.Alpha.ordinal(), result, range);
						break;
					default:
						break;
				}
				// All limits gathered above are tested together; checkRange adds any violation
				// message to ret.
				checkRange(ret, range.getMin(), range.isMinInclusive(),
						range.getMax(), range.isMaxInclusive());
			}
		}
		return ret;
	}

	/**
	 * Clears the computed rows before the base class clears its own state. It uses setCell so that
	 * clearing a derived row is not reported as a user change, and entered rows keep their values.
	 */
	@Override
	public void clearCaches() {
		// dirtyRows holds the rows filled by derivation; each is nulled through the raw index
		// dispatch.
		for (Integer i : dirtyRows) {
			setCell(i, (Expression)null);
		}
		super.clearCaches();
	}
	
	/**
	 * Read counterpart of setCell by row index. Area and BasePerimeter come from the base class
	 * getters. An ordinal outside the enum throws in values() before the default branch could
	 * apply.
	 */
	@Override
	public Expression getCell(int idx) {
		SolidQuantity which = SolidQuantity.values()[idx];
		Expression res;
		switch (which) {
			case SideLength:
				res = getSideLength();
				break;
			case Height:
				res = getHeight();
				break;
			case LateralEdge:
				res = getLateralEdge();
				break;
			case LateralHeight:
				res = getLateralHeight();
				break;
			case Area:
				res = getSecond();
				break;
			case FaceArea:
				res = getFaceArea();
				break;
			case BaseArea:
				res = getBaseArea();
				break;
			case Volume:
				res = getVolume();
				break;
			case BaseHeight:
				res = getBaseHeight();
				break;
			case BaseHeightTwoThirds:
				res = getBaseHeightTwoThirds();
				break;
			case BaseHeightOneThird:
				res = getBaseHeightOneThird();
				break;
			case BasePerimeter:
				res = getFirst();
				break;
			case AreaCrossSection:
				res = getAreaCrossSection();
				break;
			case AngleLateralEdgeAndBase:
				res = getAngleLateralEdgeAndBase();
				break;
			case AngleLateralHeightAndBase:
				res = getAngleLateralHeightAndBase();
				break;
			case AngleBaseAndLateralEdges:
				res = getAngleBaseAndLateralEdges();
				break;
			case AngleLateralEdges:
				res = getAngleLateralEdges();
				break;
			default:
				res = null;
		}
		return res;
	}
	
	/**
	 * Recomputes every derivable row from the current inputs. It first settles which angle to
	 * trust, then resets the cached triangles. It then runs passes of tryDerive in a fixed order
	 * until one pass derives nothing. Afterwards it fills the paired base angle from the entered
	 * one if no triangle produced it.
	 */
	@Override
	protected void invalidate() {
		// recomputeInputs refreshes inputRows and dirtyRows, which every later step reads.
		recomputeInputs();
		// The two base angles determine each other through tan(apothem angle) = 2·tan(edge angle).
		// When one is entered and the other is only a derived value, the derived one is removed
		// from dirtyRows so lookup does not treat it as known. It is recomputed after the loop.
		if (inputRows.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())
				&& dirtyRows.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())) {
			dirtyRows.remove(Integer.valueOf(SolidQuantity.AngleLateralEdgeAndBase.ordinal()));
		} else if (inputRows.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())
				&& dirtyRows.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())) {
			dirtyRows.remove(Integer.valueOf(SolidQuantity.AngleLateralHeightAndBase.ordinal()));
		}
		// lookup is the working set of known row indices (inputs plus derived rows). It is a copy,
		// so growing it never alters inputRows or dirtyRows.
		ArrayList<Integer> lookup = (ArrayList<Integer>)inputRows.clone();
		lookup.addAll((ArrayList<Integer>)dirtyRows.clone());
		// The five solvers are dropped so this run initialises them afresh rather than reusing
		// values from an earlier set of inputs.
		baseTriangle = null;
		crossSectionTriangle = null;
		heightTriangle = null;
		edgeTriangle = null;
		lateralFaceTriangle = null;
		boolean done;
		// Each pass tries every target in a fixed order. A value derived during a pass only joins
		// lookup at the end of that pass. Example: with BaseHeight and Height entered, the first
		// pass gives the side, base area and cross-section area. Volume (needing BaseArea) and the
		// lateral edge (needing BaseHeightTwoThirds) can only follow on a later pass.
		do {
			done = false;
			// A true result means a derivation was attempted for a target missing from lookup. The
			// row is marked dirty and another pass is requested.
			if (tryDerive(SolidQuantity.SideLength, lookup)) {
				markDirty(SolidQuantity.SideLength.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.BaseArea, lookup)) {
				markDirty(SolidQuantity.BaseArea.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.BaseHeight, lookup)) {
				markDirty(SolidQuantity.BaseHeight.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.BaseHeightOneThird, lookup)) {
				markDirty(SolidQuantity.BaseHeightOneThird.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.BaseHeightTwoThirds, lookup)) {
				markDirty(SolidQuantity.BaseHeightTwoThirds.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.BasePerimeter, lookup)) {
				markDirty(SolidQuantity.BasePerimeter.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.LateralEdge, lookup)) {
				markDirty(SolidQuantity.LateralEdge.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.LateralHeight, lookup)) {
				markDirty(SolidQuantity.LateralHeight.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.Height, lookup)) {
				markDirty(SolidQuantity.Height.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.Area, lookup)) {
				markDirty(SolidQuantity.Area.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.Volume, lookup)) {
				markDirty(SolidQuantity.Volume.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.FaceArea, lookup)) {
				markDirty(SolidQuantity.FaceArea.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.AreaCrossSection, lookup)) {
				markDirty(SolidQuantity.AreaCrossSection.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.AngleLateralEdgeAndBase, lookup)) {
				markDirty(SolidQuantity.AngleLateralEdgeAndBase.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.AngleBaseAndLateralEdges, lookup)) {
				markDirty(SolidQuantity.AngleBaseAndLateralEdges.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.AngleLateralEdges, lookup)) {
				markDirty(SolidQuantity.AngleLateralEdges.ordinal());
				done = true;
			}
			if (tryDerive(SolidQuantity.AngleLateralHeightAndBase, lookup)) {
				markDirty(SolidQuantity.AngleLateralHeightAndBase.ordinal());
				done = true;
			}
			// Rows marked dirty this pass join lookup. Because tryDerive skips targets already in
			// lookup, a row is not derived twice, and the passes stop once nothing new can be
			// reached.
			lookup.addAll((ArrayList<Integer>)dirtyRows.clone());
		} while (done);
		// Runs only when the paired angle is still missing after the loop, so an angle the
		// triangles already derived is kept. Example: an entered edge angle of 45 degrees gives an
		// apothem angle of atan(2), about 63.43 degrees.
		if (inputRows.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())
				&& !dirtyRows.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())) {
			computeAngle(SolidQuantity.AngleLateralEdgeAndBase);
			markDirty(SolidQuantity.AngleLateralEdgeAndBase.ordinal());
		} else if (inputRows.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())
				&& !dirtyRows.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())) {
			computeAngle(SolidQuantity.AngleLateralHeightAndBase);
			markDirty(SolidQuantity.AngleLateralHeightAndBase.ordinal());
		}
	}
	
	/**
	 * Picks the first rule whose source rows are all in lookup and runs the matching derive
	 * helper. A target already in lookup is skipped, and only one rule runs per call. It returns
	 * true whenever a rule's sources were present, even if the helper could not produce a value.
	 */
	private boolean tryDerive(SolidQuantity target, ArrayList<Integer> lookup) {
		boolean found = false;
		// Known rows are never overwritten by derivation, so entered values always take
		// precedence.
		if (!lookup.contains(target.ordinal())) {
			switch (target) {
				case SideLength:
					// Any single base row fixes the equilateral base, so those rules come first
					// and need one source. The lateral face, volume and face-area pairs follow.
					if (lookup.contains(SolidQuantity.BasePerimeter.ordinal())) {
						deriveFromBase(target, SolidQuantity.BasePerimeter);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeight.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightOneThird);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightTwoThirds);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseArea.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseArea);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.FaceArea.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.FaceArea);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.LateralEdge);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.AngleBaseAndLateralEdges, SolidQuantity.LateralEdge);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.AngleLateralEdges, SolidQuantity.LateralEdge);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.AngleBaseAndLateralEdges, SolidQuantity.LateralHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.AngleLateralEdges, SolidQuantity.LateralHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Volume.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromVolume(target, SolidQuantity.Height);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.FaceArea.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.FaceArea, SolidQuantity.LateralEdge);
						found = true;
					}
					break;
				// Height comes from volume first, then from the cross-section, then from the two
				// right triangles. The right triangles need one leg or angle together with the
				// apothem or the edge.
				case Height:
					if (lookup.contains(SolidQuantity.Volume.ordinal())
						&& lookup.contains(SolidQuantity.SideLength.ordinal())) {
						deriveFromVolume(target, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Volume.ordinal())
						&& lookup.contains(SolidQuantity.BaseArea.ordinal())) {
						deriveFromVolume(target, SolidQuantity.BaseArea);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeight.ordinal())
						&& lookup.contains(SolidQuantity.AreaCrossSection.ordinal())) {
						deriveFromCrossSection(target,
							SolidQuantity.AreaCrossSection, SolidQuantity.BaseHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeight.ordinal())
						&& lookup.contains(SolidQuantity.AreaCrossSection.ordinal())) {
						deriveFromCrossSection(target,
							SolidQuantity.AreaCrossSection, SolidQuantity.BaseHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())) {
						deriveFromHeight(target, SolidQuantity.BaseHeightOneThird, SolidQuantity.LateralHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())) {
						deriveFromEdge(target, SolidQuantity.BaseHeightTwoThirds, SolidQuantity.LateralEdge);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())) {
						deriveFromHeight(target, SolidQuantity.LateralHeight, SolidQuantity.AngleLateralHeightAndBase);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())) {
						deriveFromHeight(target, SolidQuantity.BaseHeightOneThird, SolidQuantity.AngleLateralHeightAndBase);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())) {
						deriveFromEdge(target, SolidQuantity.LateralEdge, SolidQuantity.AngleLateralEdgeAndBase);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())) {
						deriveFromEdge(target, SolidQuantity.BaseHeightTwoThirds, SolidQuantity.AngleLateralEdgeAndBase);
						found = true;
					}
					break;
				// The lateral edge comes from the lateral face (with the side or the apothem) or
				// from the edge right triangle (with circumradius, height or edge angle).
				case LateralEdge:
					if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromEdge(target, SolidQuantity.Height, SolidQuantity.BaseHeightTwoThirds);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())) {
						deriveFromEdge(target, SolidQuantity.BaseHeightTwoThirds, SolidQuantity.AngleLateralEdgeAndBase);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Height.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())) {
						deriveFromEdge(target, SolidQuantity.Height, SolidQuantity.AngleLateralEdgeAndBase);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.SideLength, SolidQuantity.AngleBaseAndLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.SideLength, SolidQuantity.AngleLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.AngleBaseAndLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.AngleLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.FaceArea.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.FaceArea, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.FaceArea.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.FaceArea, SolidQuantity.LateralHeight);
						found = true;
					}
					break;
				// The apothem comes either from the lateral face or from the inradius right
				// triangle.
				case LateralHeight:
					if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.FaceArea.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.FaceArea, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.LateralEdge.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralEdge, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromHeight(target, SolidQuantity.Height, SolidQuantity.BaseHeightOneThird);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())) {
						deriveFromHeight(target, SolidQuantity.BaseHeightOneThird, SolidQuantity.AngleLateralHeightAndBase);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Height.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())) {
						deriveFromHeight(target, SolidQuantity.Height, SolidQuantity.AngleLateralHeightAndBase);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.SideLength, SolidQuantity.AngleBaseAndLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.SideLength, SolidQuantity.AngleLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralEdge, SolidQuantity.AngleBaseAndLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralEdge, SolidQuantity.AngleLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.FaceArea.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.FaceArea, SolidQuantity.LateralEdge);
						found = true;
					}
					break;
				// The total area has one rule, Area = B + 3F, which needs both areas known.
				case Area:
					if (lookup.contains(SolidQuantity.FaceArea.ordinal())
						&& lookup.contains(SolidQuantity.BaseArea.ordinal())) {
						deriveAreaFromBaseAndFace();
						found = true;
					}
					break;
				// The face area comes from total minus base first, then from any two lateral face
				// quantities.
				case FaceArea:
					if (lookup.contains(SolidQuantity.Area.ordinal())
						&& lookup.contains(SolidQuantity.BaseArea.ordinal())) {
						deriveFaceAreaFromAreaAndBase();
						found = true;
					} else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.SideLength, SolidQuantity.LateralHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.LateralEdge.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.SideLength, SolidQuantity.LateralEdge);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.LateralEdge.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.LateralEdge);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.SideLength, SolidQuantity.AngleLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.SideLength, SolidQuantity.AngleBaseAndLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.AngleLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.AngleBaseAndLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralEdge, SolidQuantity.AngleLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralEdge, SolidQuantity.AngleBaseAndLateralEdges);
						found = true;
					}
					break;
				// The base area comes from any base row, then from volume with height, then from
				// total minus three faces.
				case BaseArea:
					if (lookup.contains(SolidQuantity.SideLength.ordinal())) {
						deriveFromBase(target, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeight.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightOneThird);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightTwoThirds);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BasePerimeter.ordinal())) {
						deriveFromBase(target, SolidQuantity.BasePerimeter);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Volume.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromVolume(target, SolidQuantity.Height);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Area.ordinal())
						&& lookup.contains(SolidQuantity.FaceArea.ordinal())) {
						deriveBaseAreaFromAreaAndFace();
						found = true;
					}
					break;
				// Volume needs the height with either the base area or the side. The base area
				// route is tried first.
				case Volume:
					if (lookup.contains(SolidQuantity.BaseArea.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						computeVolume(SolidQuantity.BaseArea);
						found = true;
					} else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						computeVolume(SolidQuantity.SideLength);
						found = true;
					}
					break;
				// The base height comes from any other base row. Failing that, it comes from the
				// cross-section with height and cross-section area.
				case BaseHeight:
					if (lookup.contains(SolidQuantity.SideLength.ordinal())) {
						deriveFromBase(target, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightOneThird);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightTwoThirds);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseArea.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseArea);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BasePerimeter.ordinal())) {
						deriveFromBase(target, SolidQuantity.BasePerimeter);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.AreaCrossSection.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromCrossSection(target, SolidQuantity.Height, SolidQuantity.AreaCrossSection);
						found = true;
					}
					break;
				// The circumradius comes from the base rows, then from the edge right triangle.
				case BaseHeightTwoThirds:
					if (lookup.contains(SolidQuantity.SideLength.ordinal())) {
						deriveFromBase(target, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightOneThird);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeight.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseArea.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseArea);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BasePerimeter.ordinal())) {
						deriveFromBase(target, SolidQuantity.BasePerimeter);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromEdge(target, SolidQuantity.Height, SolidQuantity.LateralEdge);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())) {
						deriveFromEdge(target, SolidQuantity.LateralEdge, SolidQuantity.AngleLateralEdgeAndBase);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Height.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralEdgeAndBase.ordinal())) {
						deriveFromEdge(target, SolidQuantity.Height, SolidQuantity.AngleLateralEdgeAndBase);
						found = true;
					}
					break;
				// The inradius comes from the base rows, then from the height right triangle.
				case BaseHeightOneThird:
					if (lookup.contains(SolidQuantity.SideLength.ordinal())) {
						deriveFromBase(target, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeight.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightTwoThirds);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseArea.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseArea);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BasePerimeter.ordinal())) {
						deriveFromBase(target, SolidQuantity.BasePerimeter);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromHeight(target, SolidQuantity.Height, SolidQuantity.LateralHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralHeight.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())) {
						deriveFromHeight(target, SolidQuantity.LateralHeight, SolidQuantity.AngleLateralHeightAndBase);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Height.ordinal())
						&& lookup.contains(SolidQuantity.AngleLateralHeightAndBase.ordinal())) {
						deriveFromHeight(target, SolidQuantity.Height, SolidQuantity.AngleLateralHeightAndBase);
						found = true;
					}
					break;
				// The perimeter only comes from the base triangle.
				case BasePerimeter:
					if (lookup.contains(SolidQuantity.SideLength.ordinal())) {
						deriveFromBase(target, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeight.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightOneThird);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseHeightTwoThirds);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseArea.ordinal())) {
						deriveFromBase(target, SolidQuantity.BaseArea);
						found = true;
					}
					break;
				// Cross-section area = base height × height / 2, derived by the cross-section
				// solver from those two.
				case AreaCrossSection:
					if (lookup.contains(SolidQuantity.BaseHeight.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromCrossSection(target, SolidQuantity.Height, SolidQuantity.BaseHeight);
						found = true;
					}
					break;
				// The edge angle is the Beta of the edge right triangle; any two of its three
				// sides give it.
				case AngleLateralEdgeAndBase:
					if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())
						&& lookup.contains(SolidQuantity.LateralEdge.ordinal())) {
						deriveFromEdge(target, SolidQuantity.BaseHeightTwoThirds, SolidQuantity.LateralEdge);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightTwoThirds.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromEdge(target, SolidQuantity.BaseHeightTwoThirds, SolidQuantity.Height);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Height.ordinal())
						&& lookup.contains(SolidQuantity.LateralEdge.ordinal())) {
						deriveFromEdge(target, SolidQuantity.Height, SolidQuantity.LateralEdge);
						found = true;
					}
					break;
				// The apothem angle is the Beta of the height right triangle, derived the same way
				// from its sides.
				case AngleLateralHeightAndBase:
					if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromHeight(target, SolidQuantity.BaseHeightOneThird, SolidQuantity.LateralHeight);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.BaseHeightOneThird.ordinal())
						&& lookup.contains(SolidQuantity.Height.ordinal())) {
						deriveFromHeight(target, SolidQuantity.BaseHeightOneThird, SolidQuantity.Height);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.Height.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromHeight(target, SolidQuantity.Height, SolidQuantity.LateralHeight);
						found = true;
					}
					break;
				case AngleBaseAndLateralEdges:
					// In the isosceles face the apex angle alone fixes the base angles: Beta =
					// (180 − Alpha)/2. So one source is enough, handled by the single-source
					// overload.
					if (lookup.contains(SolidQuantity.AngleLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.AngleLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.LateralEdge.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralEdge, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.LateralEdge);
						found = true;
					}
					break;
				// The reverse case: a known base angle alone fixes the apex angle.
				case AngleLateralEdges:
					if (lookup.contains(SolidQuantity.AngleBaseAndLateralEdges.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.AngleBaseAndLateralEdges);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.LateralEdge.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralEdge, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.SideLength.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.SideLength);
						found = true;
					}
					else if (lookup.contains(SolidQuantity.LateralEdge.ordinal())
						&& lookup.contains(SolidQuantity.LateralHeight.ordinal())) {
						deriveFromLateralFace(target, SolidQuantity.LateralHeight, SolidQuantity.LateralEdge);
						found = true;
					}
					break;
				default:
					break;
			}
		}
		return found;
	}
	
	/**
	 * Uses the cached base triangle when it already holds the target.
	 */
	public void deriveFromBase(SolidQuantity target, SolidQuantity source) {
		deriveFromBase(target, source, false);
	}
	
	/**
	 * Solves the equilateral base for target from source and copies the result and its steps into
	 * this solid's row. Both quantities must map to a base slot, since a null mapping makes the
	 * later ordinal() call throw. Nothing happens when the source cell is null.
	 */
	public void deriveFromBase(SolidQuantity target, SolidQuantity source, boolean renew) {
		Expression value = getCell(source.ordinal());
		if (value != null) {
			int idx = target.ordinal();
			TriangleQuantity from = baseParameterOf(source);
			TriangleQuantity edge = baseParameterOf(target);
			// The solver is created or cleared only when renew is set or the target slot is empty.
			// When an earlier call in the same run already filled it, the cached solution is
			// reused untouched.
			if (renew || (baseTriangle == null) || (baseTriangle.getCell(edge.ordinal()) == null)) {
				initBaseTriangle();
			}
			if (baseTriangle != null) {
				// Under the same condition, only this source is fed in. After a clear the solver
				// holds just this source, so one base quantity is enough for the equilateral
				// solve.
				if (renew || (baseTriangle.getCell(edge.ordinal()) == null)) {
					baseTriangle.createResult(from.ordinal(), value);
				}
				// An unsolvable input leaves the target slot empty, and the row is then left
				// unedited.
				if (baseTriangle.getCell(edge.ordinal()) != null) {
					beginEdit(idx);
					// The first step node of the triangle's solution heads this row's displayed
					// working, before resetFormulas and the copied steps.
					getResult(idx).addNode(baseTriangle.getResult(edge.ordinal()).getNode(0));
					// The source rows recorded by resetFormulas are the pyramid rows, not triangle
					// slots, so the displayed working refers to this solid.
					resetFormulas(idx, new int[] { source.ordinal() });
					setCell(idx, baseTriangle.getCell(edge.ordinal()));
					// The remaining solution steps are copied from the triangle, starting at step
					// 0 as the default.
					copyResultsWithDefault(idx, baseTriangle.getResult(edge.ordinal()), 0);
					endEdit(idx);
				}
			}
		}
	}
	
	/**
	 * Non-renewing form; reuses the cached cross-section solution when it already holds the
	 * target.
	 */
	public void deriveFromCrossSection(SolidQuantity target, SolidQuantity source1, SolidQuantity source2) {
		deriveFromCrossSection(target, source1, source2, false);
	}
	
	/**
	 * Same flow as deriveFromBase on the general cross-section triangle, but it needs two non-null
	 * sources. Both are fed after a clear, because a general triangle needs more than one value.
	 */
	public void deriveFromCrossSection(SolidQuantity target, SolidQuantity source1, SolidQuantity source2, boolean renew) {
		Expression value1 = getCell(source1.ordinal());
		Expression value2 = getCell(source2.ordinal());
		if ((value1 != null) && (value2 != null)) {
			int idx = target.ordinal();
			TriangleQuantity from1 = crossSectionParameterOf(source1);
			TriangleQuantity from2 = crossSectionParameterOf(source2);
			TriangleQuantity edge = crossSectionParameterOf(target);
			// Order matters: the solver is initialised (created or cleared) before both sources
			// are fed. Feeding first would lose them to clearAll.
			if (renew || (crossSectionTriangle == null) || (crossSectionTriangle.getCell(edge.ordinal()) == null)) {
				initCrossSectionTriangle();
			}
			if (crossSectionTriangle != null) {
				if (renew || (crossSectionTriangle.getCell(edge.ordinal()) == null)) {
					crossSectionTriangle.createResult(from1.ordinal(), value1);
					crossSectionTriangle.createResult(from2.ordinal(), value2);
				}
				if (crossSectionTriangle.getCell(edge.ordinal()) != null) {
					beginEdit(idx);
					getResult(idx).addNode(crossSectionTriangle.getResult(edge.ordinal()).getNode(0));
					resetFormulas(idx, new int[] { source1.ordinal(), source2.ordinal() });
					setCell(idx, crossSectionTriangle.getCell(edge.ordinal()));
					copyResultsWithDefault(idx, crossSectionTriangle.getResult(edge.ordinal()), 0);
					endEdit(idx);
				}
			}
		}
	}
	
	/**
	 * Non-renewing form over the height right triangle.
	 */
	public void deriveFromHeight(SolidQuantity target, SolidQuantity source1, SolidQuantity source2) {
		deriveFromHeight(target, source1, source2, false);
	}
	
	/**
	 * Same flow on the right triangle of inradius, height and apothem; all three rows and the
	 * apothem angle map to slots through heightParameterOf.
	 */
	public void deriveFromHeight(SolidQuantity target, SolidQuantity source1, SolidQuantity source2, boolean renew) {
		Expression value1 = getCell(source1.ordinal());
		Expression value2 = getCell(source2.ordinal());
		if ((value1 != null) && (value2 != null)) {
			int idx = target.ordinal();
			TriangleQuantity from1 = heightParameterOf(source1);
			TriangleQuantity from2 = heightParameterOf(source2);
			TriangleQuantity edge = heightParameterOf(target);
			if (renew || (heightTriangle == null) || (heightTriangle.getCell(edge.ordinal()) == null)) {
				initHeightTriangle();
			}
			if (heightTriangle != null) {
				if (renew || (heightTriangle.getCell(edge.ordinal()) == null)) {
					heightTriangle.createResult(from1.ordinal(), value1);
					heightTriangle.createResult(from2.ordinal(), value2);
				}
				if (heightTriangle.getCell(edge.ordinal()) != null) {
					beginEdit(idx);
					getResult(idx).addNode(heightTriangle.getResult(edge.ordinal()).getNode(0));
					resetFormulas(idx, new int[] { source1.ordinal(), source2.ordinal() });
					setCell(idx, heightTriangle.getCell(edge.ordinal()));
					copyResultsWithDefault(idx, heightTriangle.getResult(edge.ordinal()), 0);
					endEdit(idx);
				}
			}
		}
	}
	
	/**
	 * Non-renewing form over the edge right triangle.
	 */
	public void deriveFromEdge(SolidQuantity target, SolidQuantity source1, SolidQuantity source2) {
		deriveFromEdge(target, source1, source2, false);
	}
	
	/**
	 * Same flow on the right triangle of circumradius, height and lateral edge, with slots from
	 * edgeParameterOf.
	 */
	public void deriveFromEdge(SolidQuantity target, SolidQuantity source1, SolidQuantity source2, boolean renew) {
		Expression value1 = getCell(source1.ordinal());
		Expression value2 = getCell(source2.ordinal());
		if ((value1 != null) && (value2 != null)) {
			int idx = target.ordinal();
			TriangleQuantity from1 = edgeParameterOf(source1);
			TriangleQuantity from2 = edgeParameterOf(source2);
			TriangleQuantity edge = edgeParameterOf(target);
			if (renew || (edgeTriangle == null) || (edgeTriangle.getCell(edge.ordinal()) == null)) {
				initEdgeTriangle();
			}
			if (edgeTriangle != null) {
				if (renew || (edgeTriangle.getCell(edge.ordinal()) == null)) {
					edgeTriangle.createResult(from1.ordinal(), value1);
					edgeTriangle.createResult(from2.ordinal(), value2);
				}
				if (edgeTriangle.getCell(edge.ordinal()) != null) {
					beginEdit(idx);
					getResult(idx).addNode(edgeTriangle.getResult(edge.ordinal()).getNode(0));
					resetFormulas(idx, new int[] { source1.ordinal(), source2.ordinal() });
					setCell(idx, edgeTriangle.getCell(edge.ordinal()));
					copyResultsWithDefault(idx, edgeTriangle.getResult(edge.ordinal()), 0);
					endEdit(idx);
				}
			}
		}
	}
	
	/**
	 * Non-renewing form over the isosceles lateral face.
	 */
	public void deriveFromLateralFace(SolidQuantity target, SolidQuantity source1, SolidQuantity source2) {
		deriveFromLateralFace(target, source1, source2, false);
	}
	
	/**
	 * Same two-source flow on the isosceles lateral face. Each source and the target must map
	 * through lateralFaceParameterOf to a slot.
	 */
	public void deriveFromLateralFace(SolidQuantity target, SolidQuantity source1, SolidQuantity source2, boolean renew) {
		Expression value1 = getCell(source1.ordinal());
		Expression value2 = getCell(source2.ordinal());
		if ((value1 != null) && (value2 != null)) {
			int idx = target.ordinal();
			TriangleQuantity from1 = lateralFaceParameterOf(source1);
			TriangleQuantity from2 = lateralFaceParameterOf(source2);
			TriangleQuantity edge = lateralFaceParameterOf(target);
			if (renew || (lateralFaceTriangle == null) || (lateralFaceTriangle.getCell(edge.ordinal()) == null)) {
				initLateralFaceTriangle();
			}
			if (lateralFaceTriangle != null) {
				if (renew || (lateralFaceTriangle.getCell(edge.ordinal()) == null)) {
					lateralFaceTriangle.createResult(from1.ordinal(), value1);
					lateralFaceTriangle.createResult(from2.ordinal(), value2);
				}
				if (lateralFaceTriangle.getCell(edge.ordinal()) != null) {
					beginEdit(idx);
					getResult(idx).addNode(lateralFaceTriangle.getResult(edge.ordinal()).getNode(0));
					resetFormulas(idx, new int[] { source1.ordinal(), source2.ordinal() });
					setCell(idx, lateralFaceTriangle.getCell(edge.ordinal()));
					copyResultsWithDefault(idx, lateralFaceTriangle.getResult(edge.ordinal()), 0);
					endEdit(idx);
				}
			}
		}
	}
	
	/**
	 * One-source form, used for a face angle that alone determines the other face angle.
	 */
	public void deriveFromLateralFace(SolidQuantity target, SolidQuantity source) {
		deriveFromLateralFace(target, source, false);
	}
	
	/**
	 * Like the two-source form but feeds a single value. It relies on the isosceles solver
	 * completing the angles from one angle.
	 */
	public void deriveFromLateralFace(SolidQuantity target, SolidQuantity source, boolean renew) {
		Expression value = getCell(source.ordinal());
		if (value != null) {
			int idx = target.ordinal();
			TriangleQuantity from = lateralFaceParameterOf(source);
			TriangleQuantity edge = lateralFaceParameterOf(target);
			if (renew || (lateralFaceTriangle == null) || (lateralFaceTriangle.getCell(edge.ordinal()) == null)) {
				initLateralFaceTriangle();
			}
			if (lateralFaceTriangle != null) {
				if (renew || (lateralFaceTriangle.getCell(edge.ordinal()) == null)) {
					lateralFaceTriangle.createResult(from.ordinal(), value);
				}
				if (lateralFaceTriangle.getCell(edge.ordinal()) != null) {
					beginEdit(idx);
					getResult(idx).addNode(lateralFaceTriangle.getResult(edge.ordinal()).getNode(0));
					resetFormulas(idx, new int[] { source.ordinal() });
					setCell(idx, lateralFaceTriangle.getCell(edge.ordinal()));
					copyResultsWithDefault(idx, lateralFaceTriangle.getResult(edge.ordinal()), 0);
					endEdit(idx);
				}
			}
		}
	}
	
	/**
	 * Writes the volume field directly instead of through setCell or the setter, so no change is
	 * reported. The working is recorded as: general formula, source rows, the formula with values,
	 * then the formatted result. Only SideLength selects the side route; any other source uses the
	 * base area.
	 */
	public void computeVolume(SolidQuantity source) {
		// Both the chosen start and height must be non-null; otherwise the row is left unedited.
		Expression start = source == SolidQuantity.SideLength ? sideLength : baseArea;
		if ((start != null) && (height != null)) {
			int idx = SolidQuantity.Volume.ordinal();
			beginEdit(idx);
			// The side route builds the volume as a product of the side expression scaled by
			// Fraction(2), a constant factor, and height times 1/12.
			if (source == SolidQuantity.SideLength) {
				getResult(idx).addNode(new TokenNode(calculator.volumeFormula()));
				resetFormulas(idx, new int[] { SolidQuantity.Height.ordinal(), source.ordinal() });
				getResult(idx).addNode(new TokenNode(calculator.volumeFormula(start, height)));
				volume = Sum.product(
						Sum.product(
								Sum.scale(start, new Fraction(2)),
								MathUtils.makeFraction(3, 1)),
						Sum.product(height, new Fraction2(1, 12)));
			} else {
				// V = Pp·h/3 from the base area; for example base area 6 and height 4 give volume
				// 8.
				getResult(idx).addNode(new TokenNode(calculator.volumeFromBaseFormula()));
				resetFormulas(idx, new int[] { SolidQuantity.Height.ordinal(), source.ordinal() });
				getResult(idx).addNode(new TokenNode(calculator.volumeFromBaseFormula(start, height)));
				// Pp * h / 3
				volume = Sum.product(
						Sum.product(start, new Fraction2(1, 3)),
						height);
			}
			// The final formatted value is added after the field is set, so it shows the value
			// just computed.
			getResult(idx).addNode(new TokenNode(calculator.format(idx, volume)));
			endEdit(idx);
		}
	}

	/**
	 * Inverts a volume formula for one of side, height or base area. The start operand is the
	 * other known quantity, picked from the source. It needs the volume and start non-null, and it
	 * stores the result through setCell, so the change is not reported as user input.
	 */
	public void deriveFromVolume(SolidQuantity target, SolidQuantity source) {
		Expression start = source == SolidQuantity.SideLength ? sideLength :
			(source == SolidQuantity.Height ? height : baseArea);
		if ((start != null) && (volume != null)) {
			int idx = target.ordinal();
			beginEdit(idx);
			Expression result;
			// The side branch divides the scaled volume by Fraction(1,2) with height as a further
			// operand of the Sum. The height field is the start here, because the only caller
			// passes Height as source, so the null check on start covers height.copy().
			if (target == SolidQuantity.SideLength) {
				getResult(idx).addNode(new TokenNode(calculator.volumeFormula()));
				getResult(idx).addNode(new TokenNode(calculator.sideLengthFormula()));
				resetFormulas(idx, new int[] { SolidQuantity.Volume.ordinal(), source.ordinal() });
				getResult(idx).addNode(new TokenNode(calculator.sideLengthFormula(volume, start)));
				result = new Sum(
					Sum.product(Sum.product(
						volume, MathUtils.makeFraction(3, 1)), new Fraction2(4)),
					Sum.Operator.Division, new Fraction(1, 2));
				((Sum)result).addOperand(height.copy());
				result.simplify();
			} else if ((source == SolidQuantity.SideLength) && (target == SolidQuantity.Height)) {
				getResult(idx).addNode(new TokenNode(calculator.volumeFormula()));
				getResult(idx).addNode(new TokenNode(calculator.heightFormula()));
				resetFormulas(idx, new int[] { SolidQuantity.Volume.ordinal(), source.ordinal() });
				getResult(idx).addNode(new TokenNode(calculator.heightFormula(volume, start)));
				result = new Sum(
					Sum.product(Sum.product(
						volume, MathUtils.makeFraction(3, 1)), new Fraction2(4)),
					Sum.Operator.Division);
				((Sum)result).addOperand(Sum.scale(sideLength, new Fraction(2)));
				result.simplify();
			} else {
				getResult(idx).addNode(new TokenNode(calculator.volumeFromBaseFormula()));
				getResult(idx).addNode(new TokenNode(calculator.formulaFor(idx)));
				resetFormulas(idx, new int[] { SolidQuantity.Volume.ordinal(), source.ordinal() });
				getResult(idx).addNode(new TokenNode(calculator.formulaFor(idx, volume, start)));
				//V*3 / b
				result = new Sum(Sum.product(volume, new Fraction2(3)), Sum.Operator.Division);
				((Sum)result).addOperand(start.copy());
				result.simplify();
			}
			// The value is stored before formatting, so the displayed last step matches the stored
			// row.
			setCell(idx, result);
			getResult(idx).addNode(new TokenNode(calculator.format(idx, result)));
			endEdit(idx);
		}
	}

	/**
	 * Total area P = B + 3F; for example base 4 and face 5 give 23. It writes the base class's
	 * second field directly, without a change report.
	 */
	public void deriveAreaFromBaseAndFace() {
		if ((baseArea != null) && (faceArea != null)) {
			int idx = SolidQuantity.Area.ordinal();
			beginEdit(idx);
			getResult(idx).addNode(new TokenNode(calculator.areaFormula()));
			resetFormulas(idx, new int[] {
				SolidQuantity.BaseArea.ordinal(), SolidQuantity.FaceArea.ordinal() });
			getResult(idx).addNode(new TokenNode(calculator.areaFormula(baseArea, faceArea)));
			second = Sum.sum(baseArea, Sum.product(faceArea, new Fraction2(3)));
			getResult(idx).addNode(new TokenNode(calculator.format(idx, second)));
			endEdit(idx);
		}
	}

	/**
	 * B = P − 3F, built as a sum with −3 times the face area. Example: total 23 and face 5 give
	 * base 8.
	 */
	public void deriveBaseAreaFromAreaAndFace() {
		if ((second != null) && (faceArea != null)) {
			int idx = SolidQuantity.BaseArea.ordinal();
			beginEdit(idx);
			getResult(idx).addNode(new TokenNode(calculator.areaFormula()));
			getResult(idx).addNode(new TokenNode(calculator.baseAreaFormula()));
			resetFormulas(idx, new int[] {
				SolidQuantity.Area.ordinal(), SolidQuantity.FaceArea.ordinal() });
			getResult(idx).addNode(new TokenNode(calculator.baseAreaFormula(second, faceArea)));
			baseArea = Sum.sum(second, Sum.product(faceArea, new Fraction2(-3)));
			getResult(idx).addNode(new TokenNode(calculator.format(idx, baseArea)));
			endEdit(idx);
		}
	}

	/**
	 * F = (P − B)/3, built as a sum with the negated base, then multiplied by 1/3. Example: total
	 * 23 and base 8 give face 5.
	 */
	public void deriveFaceAreaFromAreaAndBase() {
		if ((second != null) && (baseArea != null)) {
			int idx = SolidQuantity.FaceArea.ordinal();
			beginEdit(idx);
			getResult(idx).addNode(new TokenNode(calculator.areaFormula()));
			getResult(idx).addNode(new TokenNode(calculator.faceAreaFormula()));
			resetFormulas(idx, new int[] { SolidQuantity.Area.ordinal(), SolidQuantity.BaseArea.ordinal() });
			getResult(idx).addNode(new TokenNode(calculator.faceAreaFormula(second, baseArea)));
			Expression negated = Sum.product(baseArea, new Fraction2(-1));
			faceArea = Sum.product(Sum.sum(second, negated), new Fraction2(1, 3));
			getResult(idx).addNode(new TokenNode(calculator.format(idx, faceArea)));
			endEdit(idx);
		}
	}

	/**
	 * The two base angles satisfy tan(apothem angle) = 2·tan(edge angle), because the circumradius
	 * is twice the inradius under the same height. The target is computed from the other angle,
	 * read through getCell, and it stays unset when that angle is null.
	 */
	public void computeAngle(SolidQuantity target) {
		// Any target other than the edge angle is treated as the apothem angle, so the source is
		// always the other angle of the pair.
		SolidQuantity from = target == SolidQuantity.AngleLateralEdgeAndBase ?
				SolidQuantity.AngleLateralHeightAndBase : SolidQuantity.AngleLateralEdgeAndBase;
		Expression value = getCell(from.ordinal());
		if (value != null) {
			int idx = target.ordinal();
			beginEdit(idx);
			getResult(idx).addNode(new TokenNode(calculator.tangentFormula(idx)));
			resetFormulas(idx, new int[] { from.ordinal() });
			getResult(idx).addNode(new TokenNode(calculator.tangentFormula(idx, value)));
			// The source is taken to be in degrees and converted before the tangent is formed.
			Sum theta = TrigFunction.degreesToRadians(value);
			TrigFunction tangent = new TrigFunction(TrigFunction.FunctionKind.Tg, theta);
			Expression half;
			// The apothem angle uses twice the tangent and the edge angle half of it. Example: an
			// apothem angle of 63.43 degrees has tangent 2, giving tangent 1 and an edge angle of
			// 45 degrees.
			if (target == SolidQuantity.AngleLateralHeightAndBase) {
				half = Sum.product(tangent, new Fraction2(2));
			} else {
				half = Sum.product(tangent, new Fraction2(1, 2));
			}
			getResult(idx).addNode(new TokenNode(calculator.format(idx, half, "ctg")));
			// The result is evaluated numerically: arctangent, converted to rounded degrees, then
			// back to an exact fraction. It is marked visible like an entered angle.
			Expression result = Fraction2.fromDouble(MathUtils.toDegreesRounded(
					Math.atan(half.evaluate())));
			result.setVisible(true);
			getResult(idx).addNode(new TokenNode(calculator.format(idx, result)));
			setCell(idx, result);
			endEdit(idx);
		}
	}
	
	/**
	 * Builds the reference formula groups. It calls initBaseTriangle and initLateralFaceTriangle,
	 * which clear those cached solvers if they exist, so any solutions held there are discarded.
	 */
	@Override
	public ArrayList<NodeGroup> getSummaryCells() {
		ArrayList<NodeGroup> result = new ArrayList<NodeGroup>();
		NodeGroup group = new NodeGroup();
		group.setName(Translator.translate("Objętość"));
		group.addNode(new TokenNode(calculator.volumeFromBaseFormula()));
		group.addNode(new TokenNode(calculator.volumeFormula()));
		result.add(group);
		group = new NodeGroup();
		group.setName(Translator.translate("Pole powierzchni"));
		group.addNode(new TokenNode(calculator.areaFormula()));
		result.add(group);
		group = new NodeGroup();
		group.setName(Translator.translate("Pole podstawy"));
		// Ensures baseTriangle is non-null before its calculator is cast to TriangleFormulas,
		// which the later groups reuse through baseFormulas.
		initBaseTriangle();
		TriangleFormulas baseFormulas = (TriangleFormulas)baseTriangle.getCalculator();
		group.addNode(new TokenNode(baseFormulas.areaFormula()));
		group.addNode(new TokenNode(calculator.baseAreaFormula()));
		result.add(group);
		group = new NodeGroup();
		group.setName(Translator.translate("Pole ściany bocznej"));
		// The face area formula is the isosceles solver's area formula from the base side, SideA.
		initLateralFaceTriangle();
		group.addNode(new TokenNode(lateralFaceTriangle.getCalculator().areaFromSideSolution(
			TriangleQuantity.SideA.ordinal())));
		group.addNode(new TokenNode(calculator.faceAreaFormula()));
		result.add(group);
		group = new NodeGroup();
		// The supporting formulas add the side and height formulas, then the circumradius and
		// inradius formulas. Those are the two-thirds and one-third base heights in their base
		// triangle slots.
		group.setName(Translator.translate("Wzory uzupełniające"));
		group.addNode(new TokenNode(calculator.sideLengthFormula()));
		group.addNode(new TokenNode(calculator.heightFormula(), 1));
		group.addNode(new TokenNode(baseFormulas.sideFormulaFor(TriangleQuantity.Circumradius.ordinal())));
		group.addNode(new TokenNode(baseFormulas.sideFormulaFor(TriangleQuantity.Inradius.ordinal()), 1));
		group.addNode(new TokenNode(baseFormulas.formulaForWithSteps(TriangleQuantity.Circumradius.ordinal())));
		group.addNode(new TokenNode(baseFormulas.formulaForWithSteps(TriangleQuantity.Inradius.ordinal())));
		result.add(group);
		return result;
	}
	
	/**
	 * Creates the equilateral base solver on first use and clears it afterwards. The slots are
	 * mapped to this solid's entries: side to SideA, base height to HeightA, base area to Area,
	 * two thirds of the base height to Circumradius, one third to Inradius, and the perimeter to
	 * Perimeter.
	 */
	private void initBaseTriangle() {
		if (baseTriangle == null) {
			// A fresh triangle formula table whose entries are then replaced by this pyramid's row
			// entries, so the solver's steps use the pyramid's rows.
			CellStore table = TriangleFormulas.createFormulas();
			table.putEntry(TriangleQuantity.SideA.ordinal(),
					data.getEntry(SolidQuantity.SideLength.ordinal()));
			table.putEntry(TriangleQuantity.HeightA.ordinal(),
					data.getEntry(SolidQuantity.BaseHeight.ordinal()));
			table.putEntry(TriangleQuantity.Area.ordinal(),
					data.getEntry(SolidQuantity.BaseArea.ordinal()));
			table.putEntry(TriangleQuantity.Circumradius.ordinal(),
					data.getEntry(SolidQuantity.BaseHeightTwoThirds.ordinal()));
			table.putEntry(TriangleQuantity.Inradius.ordinal(),
					data.getEntry(SolidQuantity.BaseHeightOneThird.ordinal()));
			table.putEntry(TriangleQuantity.Perimeter.ordinal(),
					data.getEntry(SolidQuantity.BasePerimeter.ordinal()));
			baseTriangle = new TriangleSolver(ShapeType.EquilateralTriangle, table);
		} else {
			// Clearing an existing solver keeps its entry mapping but drops its solved values, so
			// each derive helper starts from its own sources.
			baseTriangle.clearAll();
		}
	}

	/**
	 * Maps a base row to its equilateral triangle slot; any other row maps to null.
	 */
	private TriangleQuantity baseParameterOf(SolidQuantity which) {
		TriangleQuantity ret = null;
		switch (which) {
			case SideLength:
				ret = TriangleQuantity.SideA;
				break;
			case BaseArea:
				ret = TriangleQuantity.Area;
				break;
			case BaseHeight:
				ret = TriangleQuantity.HeightA;
				break;
			case BaseHeightTwoThirds:
				ret = TriangleQuantity.Circumradius;
				break;
			case BaseHeightOneThird:
				ret = TriangleQuantity.Inradius;
				break;
			case BasePerimeter:
				ret = TriangleQuantity.Perimeter;
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * The cross-section runs through the apex, one lateral edge and the base height from that
	 * edge's foot. Its sides are base height, lateral edge and apothem, its height is the pyramid
	 * height, and its Beta and Gamma are the two base angles.
	 */
	private void initCrossSectionTriangle() {
		if (crossSectionTriangle == null) {
			CellStore table = GeneralTriangleFormulas.createTable(true);
			table.putEntry(TriangleQuantity.SideA.ordinal(),
					data.getEntry(SolidQuantity.BaseHeight.ordinal()));
			table.putEntry(TriangleQuantity.SideB.ordinal(),
					data.getEntry(SolidQuantity.LateralEdge.ordinal()));
			table.putEntry(TriangleQuantity.SideC.ordinal(),
					data.getEntry(SolidQuantity.LateralHeight.ordinal()));
			table.putEntry(TriangleQuantity.HeightA.ordinal(),
					data.getEntry(SolidQuantity.Height.ordinal()));
			table.putEntry(TriangleQuantity.Area.ordinal(),
					data.getEntry(SolidQuantity.AreaCrossSection.ordinal()));
			table.putEntry(TriangleQuantity.Beta.ordinal(),
					data.getEntry(SolidQuantity.AngleLateralHeightAndBase.ordinal()));
			table.putEntry(TriangleQuantity.Gamma.ordinal(),
					data.getEntry(SolidQuantity.AngleLateralEdgeAndBase.ordinal()));
			// A general Triangle, since the cross-section has no fixed shape class.
			crossSectionTriangle = new TriangleSolver(ShapeType.Triangle, table);
		} else {
			crossSectionTriangle.clearAll();
		}
	}

	/**
	 * Maps a row to its cross-section slot; rows outside the cross-section map to null.
	 */
	private TriangleQuantity crossSectionParameterOf(SolidQuantity which) {
		TriangleQuantity ret = null;
		switch (which) {
			case Height:
				ret = TriangleQuantity.HeightA;
				break;
			case LateralEdge:
				ret = TriangleQuantity.SideB;
				break;
			case LateralHeight:
				ret = TriangleQuantity.SideC;
				break;
			case BaseHeight:
				ret = TriangleQuantity.SideA;
				break;
			case AreaCrossSection:
				ret = TriangleQuantity.Area;
				break;
			case AngleLateralEdgeAndBase:
				ret = TriangleQuantity.Gamma;
				break;
			case AngleLateralHeightAndBase:
				ret = TriangleQuantity.Beta;
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * The lateral face is isosceles with base side a, equal sides equal to the lateral edge, and
	 * height equal to the apothem. Its Alpha is the apex angle and Beta a base angle.
	 */
	private void initLateralFaceTriangle() {
		if (lateralFaceTriangle == null) {
			// The table is created with Alpha as the distinguished angle, matching the apex angle
			// of the face.
			CellStore table = IsoscelesTriangle.createTable(TriangleQuantity.Alpha, true);
			table.putEntry(TriangleQuantity.SideA.ordinal(),
					data.getEntry(SolidQuantity.SideLength.ordinal()));
			table.putEntry(TriangleQuantity.SideB.ordinal(),
					data.getEntry(SolidQuantity.LateralEdge.ordinal()));
			table.putEntry(TriangleQuantity.HeightA.ordinal(),
					data.getEntry(SolidQuantity.LateralHeight.ordinal()));
			table.putEntry(TriangleQuantity.Area.ordinal(),
					data.getEntry(SolidQuantity.FaceArea.ordinal()));
			table.putEntry(TriangleQuantity.Alpha.ordinal(),
					data.getEntry(SolidQuantity.AngleLateralEdges.ordinal()));
			table.putEntry(TriangleQuantity.Beta.ordinal(),
					data.getEntry(SolidQuantity.AngleBaseAndLateralEdges.ordinal()));
			lateralFaceTriangle = new TriangleSolver(ShapeType.IsoscelesTriangle, table);
		} else {
			lateralFaceTriangle.clearAll();
		}
	}
	
	/**
	 * Maps a row to its lateral face slot. SideC has no row of its own, since it equals SideB.
	 */
	private TriangleQuantity lateralFaceParameterOf(SolidQuantity which) {
		TriangleQuantity ret = null;
		switch (which) {
			case SideLength:
				ret = TriangleQuantity.SideA;
				break;
			case LateralEdge:
				ret = TriangleQuantity.SideB;
				break;
			case LateralHeight:
				ret = TriangleQuantity.HeightA;
				break;
			case FaceArea:
				ret = TriangleQuantity.Area;
				break;
			case AngleLateralEdges:
				ret = TriangleQuantity.Alpha;
				break;
			case AngleBaseAndLateralEdges:
				ret = TriangleQuantity.Beta;
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * Right triangle with legs inradius (SideA) and height (SideB), and the apothem as hypotenuse
	 * (SideC). The table is built with Gamma as the right angle, and Beta is the apothem's angle
	 * with the base.
	 */
	private void initHeightTriangle() {
		if (heightTriangle == null) {
			CellStore table = RightTriangleFormulas.createTemplate(TriangleQuantity.Gamma, true);
			table.putEntry(TriangleQuantity.SideA.ordinal(),
					data.getEntry(SolidQuantity.BaseHeightOneThird.ordinal()));
			table.putEntry(TriangleQuantity.SideB.ordinal(),
					data.getEntry(SolidQuantity.Height.ordinal()));
			table.putEntry(TriangleQuantity.SideC.ordinal(),
					data.getEntry(SolidQuantity.LateralHeight.ordinal()));
			table.putEntry(TriangleQuantity.Beta.ordinal(),
					data.getEntry(SolidQuantity.AngleLateralHeightAndBase.ordinal()));
			// The helper store holds only the apothem angle entry at index 0, which the formula
			// builder refers to.
			CellStore helper = new CellStore();
			helper.putEntry(0, data.getEntry(SolidQuantity.AngleLateralHeightAndBase.ordinal()));
			StandardFormulas builder = new StandardFormulas(helper);
			// Alpha is filled with a difference built from 90 and the helper's angle entry, so the
			// solver has the complementary angle's formula.
			table.setCellValues(TriangleQuantity.Alpha.ordinal(),
					builder.difference(new Fraction2(90), null));
			heightTriangle = new TriangleSolver(ShapeType.RightTriangle, table);
		} else {
			heightTriangle.clearAll();
		}
	}
	
	/**
	 * Maps rows to the height right triangle; rows outside it map to null.
	 */
	private TriangleQuantity heightParameterOf(SolidQuantity which) {
		TriangleQuantity ret = null;
		switch (which) {
			case Height:
				ret = TriangleQuantity.SideB;
				break;
			case LateralHeight:
				ret = TriangleQuantity.SideC;
				break;
			case BaseHeightOneThird:
				ret = TriangleQuantity.SideA;
				break;
			case AngleLateralHeightAndBase:
				ret = TriangleQuantity.Beta;
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * Right triangle with legs circumradius (SideA) and height (SideB), and the lateral edge as
	 * hypotenuse (SideC). Beta is the edge's angle with the base.
	 */
	private void initEdgeTriangle() {
		if (edgeTriangle == null) {
			CellStore table = RightTriangleFormulas.createTemplate(TriangleQuantity.Gamma, true);
			table.putEntry(TriangleQuantity.SideA.ordinal(),
					data.getEntry(SolidQuantity.BaseHeightTwoThirds.ordinal()));
			table.putEntry(TriangleQuantity.SideB.ordinal(),
					data.getEntry(SolidQuantity.Height.ordinal()));
			table.putEntry(TriangleQuantity.SideC.ordinal(),
					data.getEntry(SolidQuantity.LateralEdge.ordinal()));
			table.putEntry(TriangleQuantity.Beta.ordinal(),
					data.getEntry(SolidQuantity.AngleLateralEdgeAndBase.ordinal()));
			// As in the height triangle, Alpha gets a difference built from 90 and the edge angle
			// entry held in the helper.
			CellStore helper = new CellStore();
			helper.putEntry(0, data.getEntry(SolidQuantity.AngleLateralEdgeAndBase.ordinal()));
			StandardFormulas builder = new StandardFormulas(helper);
			table.setCellValues(TriangleQuantity.Alpha.ordinal(),
					builder.difference(new Fraction2(90), null));
			edgeTriangle = new TriangleSolver(ShapeType.RightTriangle, table);
		} else {
			edgeTriangle.clearAll();
		}
	}
	
	/**
	 * Maps rows to the edge right triangle; rows outside it map to null.
	 */
	private TriangleQuantity edgeParameterOf(SolidQuantity which) {
		TriangleQuantity ret = null;
		switch (which) {
			case Height:
				ret = TriangleQuantity.SideB;
				break;
			case LateralEdge:
				ret = TriangleQuantity.SideC;
				break;
			case BaseHeightTwoThirds:
				ret = TriangleQuantity.SideA;
				break;
			case AngleLateralEdgeAndBase:
				ret = TriangleQuantity.Beta;
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * Row values for each SolidQuantity except Area and BasePerimeter. A null value means unknown:
	 * calculateResult then adds no limit from that row, and the derive helpers skip it.
	 */
	private Expression sideLength;
	private Expression height;
	private Expression volume;
	private Expression lateralHeight;
	private Expression lateralEdge;
	private Expression faceArea;
	private Expression baseHeight;
	private Expression baseHeightOneThird;
	private Expression baseHeightTwoThirds;
	private Expression baseArea;
	private Expression angleLateralEdges;
	private Expression angleBaseAndLateralEdges;
	private Expression areaCrossSection;
	private Expression angleLateralEdgeAndBase;
	private Expression angleLateralHeightAndBase;
	/**
	 * Formula text source for volume, area and angle steps, sharing the data and labels given to
	 * the constructor.
	 */
	private TriangularPyramidFormulas calculator;
	/**
	 * Cached solvers are reset to null at the start of each invalidate and reused within it. The
	 * base triangle is also initialised by getSummaryCells.
	 */
	private TriangleSolver baseTriangle;
	/**
	 * The isosceles lateral face solver, cached like baseTriangle.
	 */
	private TriangleSolver lateralFaceTriangle;
	/**
	 * The general cross-section solver, created lazily by initCrossSectionTriangle.
	 */
	private TriangleSolver crossSectionTriangle;
	/**
	 * The right triangle of inradius, height and apothem.
	 */
	private TriangleSolver heightTriangle;
	/**
	 * The right triangle of circumradius, height and lateral edge.
	 */
	private TriangleSolver edgeTriangle;
}

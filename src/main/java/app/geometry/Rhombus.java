/*
 * Models a rhombus calculation task: side, perimeter, area, two diagonals, two angles and height
 * are held as symbolic expressions, with perimeter in the inherited `first` and area in the
 * inherited `second`. The public setters record a value the user entered through
 * setInputWithChange. invalidate then picks a branch from the set of input rows and runs compute
 * methods in a fixed order, each reading fields that earlier steps filled in. Every compute method
 * returns early when an operand is null. Otherwise it wraps its work in beginEdit/endEdit for one
 * target row, appends the general formula, the formula with values substituted and the result to
 * that row as TokenNodes, and stores the value in a field. Formula text comes from a Parallelogram
 * helper and from lazily built RightTriangleFormulas for the right triangles inside the rhombus,
 * while createResult checks a value with checkRange before it is stored.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.StandardFormulas;
import app.calc.Validation;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.Sum.Operator;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TriangleFormulas;
import symbolic.algebra.TrigFunction;
import symbolic.algebra.TrigFunction.FunctionKind;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Each quantity has a row index, Vertex.X.ordinal(), which selects both the field and the result
 * row used by getResult, beginEdit, markDirty and resetFormulas.
 */
public class Rhombus extends ShapeTaskBase {
	
	/**
	 * The six fields below, plus the inherited first (perimeter) and second (area), are the whole
	 * numeric state; a null field means that quantity is not known yet, and every compute method
	 * checks for that before it runs.
	 */
	private Expression side;
	private Expression diagonal1;
	private Expression diagonal2;
	private Expression alpha;
	private Expression beta;
	private Expression height;
	
	/**
	 * Supplies general formulas, substituted formulas and formatted results for the rhombus rows;
	 * it is built over the same CellStore and labels as this task, so row indices match.
	 */
	private Parallelogram formulas;
	
	/**
	 * Uses Parallelogram's symbol table as the cell store, so a rhombus shares the parallelogram's
	 * row layout.
	 */
	public Rhombus() {
		this(Parallelogram.symbolTable());
	}
	
	/**
	 * Falls back to Parallelogram's row descriptions as the labels.
	 */
	public Rhombus(CellStore data) {
		this(data, Parallelogram.descriptions());
	}
	
	public Rhombus(CellStore data, LinkedHashMap<Integer, String> labels) {
		super();
		this.data = data;
		this.labels = labels;
		
		// Created only after data and labels are assigned, because the helper reads both.
		formulas = new Parallelogram(this.data, this.labels);
	}
	
	public Expression getSide() {
		return side;
	}
	
	public void setSide(Expression side) {
		// The previous value is captured before the field changes so that setInputWithChange
		// receives both the new and the old value for the Side row.
		Expression oldValue = this.side;
		this.side = side;
		
		setInputWithChange(Vertex.Side.ordinal(), this.side, oldValue);
	}
	
	@Override
	public void setFirst(Expression first) {
		// oldValue is read before super.setFirst replaces the field; the perimeter is reported
		// under the Perimeter row even though it lives in the shared `first` field.
		Expression oldValue = this.first;
		super.setFirst(first);
		
		setInputWithChange(Vertex.Perimeter.ordinal(), this.first, oldValue);
	}
	
	@Override
	public void setSecond(Expression second) {
		// The area is stored in the inherited `second` field and reported under the Area row.
		Expression oldValue = this.second;
		super.setSecond(second);
		
		setInputWithChange(Vertex.Area.ordinal(), this.second, oldValue);
	}
	
	public Expression getDiagonal1() {
		return diagonal1;
	}
	
	public void setDiagonal1(Expression diagonal1) {
		Expression oldValue = this.diagonal1;
		this.diagonal1 = diagonal1;
		
		setInputWithChange(Vertex.Diagonal1.ordinal(), this.diagonal1, oldValue);
	}
	
	public Expression getDiagonal2() {
		return diagonal2;
	}
	
	public void setDiagonal2(Expression diagonal2) {
		Expression oldValue = this.diagonal2;
		this.diagonal2 = diagonal2;
		
		setInputWithChange(Vertex.Diagonal2.ordinal(), this.diagonal2, oldValue);
	}
	
	public Expression getAlpha() {
		return alpha;
	}
	
	public void setAlpha(Expression alpha) {
		Expression oldValue = this.alpha;
		this.alpha = alpha;
		// Angle values are flagged visible here, matching every angle result the compute methods
		// produce; null is let through so an angle can be cleared.
		if (this.alpha != null) this.alpha.setVisible(true);
		
		setInputWithChange(Vertex.Alpha.ordinal(), this.alpha, oldValue);
	}
	
	public Expression getBeta() {
		return beta;
	}
	
	public void setBeta(Expression beta) {
		Expression oldValue = this.beta;
		this.beta = beta;
		// Same visibility rule as setAlpha, applied to the other angle.
		if (this.beta != null) this.beta.setVisible(true);
		
		setInputWithChange(Vertex.Beta.ordinal(), this.beta, oldValue);
	}	
	
	public Expression getHeight() {
		return height;
	}
	
	public void setHeight(Expression height) {
		Expression oldValue = this.height;
		this.height = height;
		
		setInputWithChange(Vertex.Height.ordinal(), this.height, oldValue);
	}
	
	public void computeSideFromPerimeter() {
		// side = perimeter · 1/4; for example, a perimeter of 20 gives a side of 5.
		if(first == null) return;
		int target = Vertex.Side.ordinal();
		beginEdit(target);
		// The general formula is added before resetFormulas, and the substituted formula and
		// result after it; the other compute methods follow the same sequence.
		getResult(target).addNode(new TokenNode(formulas.getPerimeter()));
		resetFormulas(target, new int[]{Vertex.Perimeter.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getPerimeterWith(first)));
		this.side = Sum.product(first, new Fraction2(new Fraction(1, 4)));
		getResult(target).addNode(new TokenNode(formulas.format(target, side)));
		endEdit(target);
	}
	
	public void computeSideFromHeightArea() {
		// side = area / height; for example, an area of 24 and a height of 4 give 6.
		if(second == null || height == null) return;
		int target = Vertex.Side.ordinal();
		beginEdit(target);
		getResult(target).addNode(new TokenNode(formulas.getSide()));
		resetFormulas(target, new int[]{Vertex.Height.ordinal(), Vertex.Area.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getSideWith(second, height)));
		// The division Sum takes copy() of both stored inputs as operands, and simplify() reduces
		// the quotient before it is formatted.
		Expression reciprocal = height.copy();
		side = new Sum(second.copy(), Operator.Division);
		((Sum) side).addOperand(reciprocal);
		side.simplify();
		getResult(target).addNode(new TokenNode(formulas.format(target, side)));
		endEdit(target);
	}
	
	public void computeSideFromDiagonals() {
		// The halves of the diagonals are the legs of one of the four right triangles, and the
		// side is its hypotenuse.
		if(diagonal1 == null || diagonal2 == null) return;
		int target = Vertex.Side.ordinal();
		beginEdit(target);
		RightTriangleFormulas diagonalFormula = getDiagonalFormulas();
		getResult(target).addNode(new TokenNode(diagonalFormula.getHypotenuseFormula()));
		resetFormulas(target, new int[]{Vertex.Diagonal1.ordinal(), Vertex.Diagonal2.ordinal()});

		// For diagonals 6 and 8 the legs passed on are 3 and 4; the displayed hypotenuse formula
		// and TriangleFormulas.halfSumOfSquares both use these halves.
		Expression side1 = Sum.product(this.diagonal1, new Fraction2(new Fraction(1, 2)));
		Expression side2 = Sum.product(this.diagonal2, new Fraction2(new Fraction(1, 2))); 
		getResult(target).addNode(new TokenNode(diagonalFormula
				.buildHypotenuseFormula(side1, side2)));
		this.side = TriangleFormulas.halfSumOfSquares(side1, side2);
		getResult(target).addNode(new TokenNode(formulas.format(target, side)));
		endEdit(target);
	}

	public void updateFromDiagonal(Vertex vertex) {
		// The vertex selects which diagonal is taken as given; the other one is derived below when
		// it is missing.
		Expression diagonal = vertex == Vertex.Diagonal1 ? this.diagonal1
				: this.diagonal2;
		// Besides the chosen diagonal, this requires the area, so the method does nothing before
		// an area is known.
		if(second == null || diagonal == null) return;
		int target = Vertex.Side.ordinal();
		beginEdit(target);
		// computeDiagonal2 and computeDiagonal1 themselves need side, so when side is still null
		// the missing diagonal stays null and computeSideFromDiagonals returns early; invalidate
		// avoids this by deriving the other diagonal from the area first.
		if (vertex == Vertex.Diagonal1) {
			if (diagonal2 == null)
				computeDiagonal2();
		} else if (diagonal1 == null)
			computeDiagonal1();
		computeSideFromDiagonals();
		endEdit(target);
	}
	
	/**
	 * Derives the side from one diagonal and one angle through half the diagonal and half the
	 * angle. The first parameter names the diagonal and the second the angle.
	 */
	public void computeDiagonalAngle(Vertex side, Vertex angle) {
		Expression side1 = side == Vertex.Diagonal1 ? diagonal1 : diagonal2;
		Expression side2 = angle == Vertex.Alpha ? alpha : beta;
		// Cos is used when the diagonal lies next to the half-angle (Diagonal1 with Alpha,
		// Diagonal2 with Beta); Sin is used for the other two pairs. For example, Diagonal1 = 8
		// with Alpha = 60 gives a = 4, b = 30 and Cos.
		FunctionKind kind = FunctionKind.Sin;
		if(side == Vertex.Diagonal1 && angle == Vertex.Alpha
				|| side == Vertex.Diagonal2 && angle == Vertex.Beta)
			kind = FunctionKind.Cos;
		// The null check follows the selection of operands and function kind, so those locals are
		// computed even when the method then returns.
		if(side1 == null || side2 == null) return;
		int target = Vertex.Side.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getDiagonalFormulas();
		getResult(target).addNode(new TokenNode(formula.getTrigRatioFormula(
				sideLabel(side), sideLabel(angle))));
		resetFormulas(target, new int[]{side.ordinal(), angle.ordinal()});

		Expression a = Sum.product(side1, new Fraction2(new Fraction(1, 2)));
		Expression b = Sum.product(side2, new Fraction2(new Fraction(1, 2)));
		// Only the halved angle is flagged visible, following the rule that angle values are
		// shown.
		b.setVisible(true); 
		getResult(target).addNode(new TokenNode(formula
				.buildTrigRatioFormula(sideLabel(side), sideLabel(angle), a, b)));
		getResult(target).addNode(new TokenNode(formula
				.buildTrigRatioFormulaWithSolution(sideLabel(side), sideLabel(angle), a, b, true)));
		// trigRatio gets the half-diagonal, the half-angle and the chosen function; the two
		// preceding nodes are only the displayed steps.
		this.side = TriangleFormulas.trigRatio(a, b, kind);
		getResult(target).addNode(new TokenNode(formulas.format(target, this.side)));
		endEdit(target);
	}

	/**
	 * Writes the side, not the height: target is the Side row and the result goes to this.side,
	 * using the height and one angle.
	 */
	public void computeHeightFromAngle(Vertex angle) {
		// Alpha is used directly with Sin, while Beta is shifted by −90 and paired with Cos; for
		// example, Beta = 120 gives 30 and cos 30.
		Expression angleValue = angle == Vertex.Alpha ? alpha : Sum.sum(
				this.beta, new Fraction2(-90));
		FunctionKind kind = angle == Vertex.Alpha ? FunctionKind.Sin
				: FunctionKind.Cos;
		// angleValue is built before this check, so the Beta case calls Sum.sum with the stored
		// beta whether or not it is null.
		if(height == null || angleValue == null) return;
		int target = Vertex.Side.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getHeightFormulas();
		getResult(target).addNode(new TokenNode(formula.getTrigRatioFormula(
				angleLabel(Vertex.Height), angleLabel(angle))));
		resetFormulas(target, new int[]{Vertex.Height.ordinal(), angle.ordinal()});
		getResult(target).addNode(new TokenNode(formula
				.buildTrigRatioFormula(angleLabel(Vertex.Height), angleLabel(angle),
						height, angleValue)));
		getResult(target).addNode(new TokenNode(formula.buildTrigRatioFormulaWithSolution(
						angleLabel(Vertex.Height), angleLabel(angle), height, angleValue, true)));
		// trigRatio(height, angle, kind) gives the side from the height, which is a leg of the
		// right triangle whose hypotenuse is the side.
		this.side = TriangleFormulas.trigRatio(height, angleValue, kind);
		getResult(target).addNode(new TokenNode(formulas.format(target, this.side)));
		endEdit(target);
	}

	/**
	 * Computes the side, not an angle, from the area and one angle; the angle parameter only
	 * decides which angle must be present.
	 */
	public void computeAngleFromArea(Vertex angle) {
		Expression angleValue = angle == Vertex.Alpha ? alpha: beta;
		if(second == null || angleValue == null) return;
		int target = Vertex.Side.ordinal();
		beginEdit(target);
		// Whichever angle is supplied, alpha drives the calculation; when only Beta is known,
		// alpha is first set to 180 − beta, so Beta = 150 gives alpha 30.
		if(angle == Vertex.Beta && alpha == null) computeAlphaFromBeta();
		getResult(target).addNode(new TokenNode(formulas.getAreaSine()));
		getResult(target).addNode(new TokenNode(formulas.getSideSine()));
		// The recorded dependency is always Area and Alpha, because alpha is the angle the value
		// comes from, even when Beta was the input.
		resetFormulas(target, new int[]{Vertex.Area.ordinal(), Vertex.Alpha.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getSideSineWith(second, alpha)));
		// The degrees are converted to radians from a copy of alpha before the sine is built, so
		// the stored alpha keeps its degree value.
		Sum a = TrigFunction.degreesToRadians(alpha.copy()); 
		a.setVisible(true);
		TrigFunction trig = new TrigFunction(FunctionKind.Sin, a);
		// area / sin(alpha) is built and simplified first; Sum.scale with 1/2 then produces the
		// stored side.
		Sum input = new Sum(second.copy(), Operator.Division);
		input.addOperand(trig);
		input.simplify();
		side = Sum.scale(input, new Fraction(1, 2));
		getResult(target).addNode(new TokenNode(formulas.format(target, side)));
		endEdit(target);
	}

	public void computeArea() {
		// area = side · height; a side of 5 and a height of 4 give 20.
		if(side == null || height == null) return;
		int target = Vertex.Area.ordinal();
		beginEdit(target);
		getResult(target).addNode(new TokenNode(formulas.getArea()));
		resetFormulas(target, new int[]{Vertex.Side.ordinal(), Vertex.Height.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getAreaWith(side, height)));
		second = Sum.product(side, height);
		getResult(target).addNode(new TokenNode(formulas.format(target, second)));
		endEdit(target);
	}
	
	public void computeAreaFromDiagonals() {
		// area = d1 · d2 · 1/2; diagonals 6 and 8 give 24.
		if(diagonal1 == null || diagonal2 == null) return;
		int target = Vertex.Area.ordinal();
		beginEdit(target);
		getResult(target).addNode(new TokenNode(formulas.getAreaDiagonals()));
		resetFormulas(target, new int[]{Vertex.Diagonal1.ordinal(), Vertex.Diagonal2.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getAreaDiagonalsWith(diagonal1, diagonal2)));
		second = Sum.product(Sum.product(diagonal1, diagonal2), 
				new Fraction2(new Fraction(1, 2)));
		getResult(target).addNode(new TokenNode(formulas.format(Vertex.Area.ordinal(), second)));
		endEdit(target);
	}

	public void computeAreaFromPerimeterHeight() {
		// The side is derived from the perimeter only when it is still missing, because
		// computeArea needs both side and height.
		if(first == null || height == null) return;
		int target = Vertex.Area.ordinal();
		beginEdit(target);
		if (side == null)
			computeSideFromPerimeter();
		computeArea();
		endEdit(target);
	}
	
	public void computeAreaFromDiagonal(Vertex edge) {
		// The local named side holds the chosen diagonal and hides the field, so the side length
		// is read through this.side.
		Expression side = edge == Vertex.Diagonal1 ? diagonal1 : diagonal2;
		// The side is required so that computeDiagonal1/2 can supply the other diagonal when it is
		// missing; the area itself uses only the two diagonals.
		if(this.side == null || side == null) return;
		int target = Vertex.Area.ordinal();
		beginEdit(target);
		if (edge == Vertex.Diagonal1) {
			if (diagonal2 == null)
				this.computeDiagonal2();
		} else if (diagonal1 == null)
			computeDiagonal1();
		getResult(target).addNode(new TokenNode(formulas.getAreaDiagonals()));
		resetFormulas(target, new int[]{Vertex.Diagonal1.ordinal(), Vertex.Diagonal2.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getAreaDiagonalsWith(diagonal1, diagonal2)));
		// The area comes from the same d1 · d2 · 1/2 product as computeAreaFromDiagonals.
		second = Sum.product(Sum.product(diagonal1, diagonal2), 
				new Fraction2(new Fraction(1, 2)));
		getResult(target).addNode(new TokenNode(formulas.format(Vertex.Area.ordinal(), second)));
		endEdit(target);
	}
	
	public void computeDiagonal1FromArea() {
		// d1 = 2 · area / d2; an area of 24 and d2 = 8 give 6.
		if(second == null || diagonal2 == null) return;
		int target = Vertex.Diagonal1.ordinal();
		beginEdit(target);
		getResult(target).addNode(new TokenNode(formulas.getDiagonal1()));
		resetFormulas(target, new int[]{Vertex.Area.ordinal(), Vertex.Diagonal2.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getDiagonal1With(second, diagonal2)));
		Expression reciprocal = diagonal2.copy();
		// The numerator 2 · area is a fresh product, and d2 goes in as a copy.
		diagonal1 = new Sum(Sum.product(second, 
				new Fraction2(2)), Operator.Division);
		((Sum) diagonal1).addOperand(reciprocal);
		diagonal1.simplify();
		getResult(target).addNode(new TokenNode(formulas.format(Vertex.Diagonal1.ordinal(), diagonal1)));
		endEdit(target);
	}
	
	public void computeDiagonal2FromArea() {
		// d2 = 2 · area / d1, the mirror of computeDiagonal1FromArea.
		if(second == null || diagonal1 == null) return;
		int target = Vertex.Diagonal2.ordinal();
		beginEdit(target);
		getResult(target).addNode(new TokenNode(formulas.getDiagonal2()));
		resetFormulas(target, new int[]{Vertex.Area.ordinal(), Vertex.Diagonal1.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getDiagonal2With(second, diagonal1)));
		Expression reciprocal = diagonal1.copy();
		diagonal2 = new Sum(Sum.product(second, 
				new Fraction2(2)), Operator.Division);
		((Sum) diagonal2).addOperand(reciprocal);
		diagonal2.simplify();
		getResult(target).addNode(new TokenNode(formulas.format(Vertex.Diagonal2.ordinal(), diagonal2)));
		endEdit(target);
	}

	public void computeDiagonal1() {
		// Finds d1 from the side (hypotenuse) and half of d2 (one leg). The other leg is half of
		// d1, so it is doubled at the end.
		if(side == null || diagonal2 == null) return;
		int target = Vertex.Diagonal1.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getDiagonalFormulas();
		getResult(target).addNode(new TokenNode(formula.getSideFormula(sideLabel(Vertex.Diagonal1))));
		resetFormulas(target, new int[]{Vertex.Side.ordinal(), Vertex.Diagonal2.ordinal()});

		// The local `side` holds half of d2 and hides the field, so this.side below is the rhombus
		// side; side 5 and d2 = 8 give a leg of 4.
		Expression side = Sum.product(diagonal2, new Fraction2(new Fraction(1, 2)));
		getResult(target).addNode(new TokenNode(formula.buildSideFormula(
				sideLabel(Vertex.Diagonal1), side, this.side)));
		// halfSquareDifference receives the hypotenuse first and the known leg second; its result
		// is displayed as the half-diagonal and then doubled.
		Expression leg = TriangleFormulas.halfSquareDifference(this.side, side);
		getResult(target).addNode(new TokenNode(formula.format(sideLabel(Vertex.Diagonal1), leg)));
		this.diagonal1 = Sum.product(leg, new Fraction2(2));
		getResult(target).addNode(new TokenNode(formulas.format(target, diagonal1)));
		endEdit(target);
	}
	
	public void computeDiagonal2() {
		// Mirror of computeDiagonal1: half of d1 is the known leg, and the derived leg is doubled
		// into d2.
		if(side == null || diagonal1 == null) return;
		int target = Vertex.Diagonal2.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getDiagonalFormulas();
		getResult(target).addNode(new TokenNode(formula.getSideFormula(sideLabel(Vertex.Diagonal2))));
		resetFormulas(target, new int[]{Vertex.Side.ordinal(), Vertex.Diagonal1.ordinal()});
		
		Expression side = Sum.product(diagonal1, new Fraction2(new Fraction(1, 2)));
		getResult(target).addNode(new TokenNode(formula.buildSideFormula(
				sideLabel(Vertex.Diagonal2), side, this.side)));
		Expression leg = TriangleFormulas.halfSquareDifference(this.side, side);
		getResult(target).addNode(new TokenNode(formula.format(sideLabel(Vertex.Diagonal2), leg)));
		diagonal2 = Sum.product(leg, new Fraction2(2));
		getResult(target).addNode(new TokenNode(formulas.format(target, diagonal2)));
		endEdit(target);
	}
	
	public void computeDiagonal1FromPerimeter() {
		// Requires perimeter and d2; the side comes from the perimeter when missing, so P = 20
		// gives side 5, and then d1 comes from side and d2.
		if(first == null || diagonal2 == null) return;
		int target = Vertex.Diagonal1.ordinal();
		beginEdit(target);
		if (side == null)
			this.computeSideFromPerimeter();
		// Unlike computeDiagonal2FromPerimeter, an existing d1 is kept and not recomputed.
		if (diagonal1 == null)
			this.computeDiagonal1();
		endEdit(target);
	}
	
	public void computeDiagonal2FromPerimeter() {
		// Fills side from the perimeter if missing and then always recomputes d2 from side and d1.
		if(first == null || diagonal1 == null) return;
		int target = Vertex.Diagonal2.ordinal();
		beginEdit(target);
		if (side == null)
			computeSideFromPerimeter();
		computeDiagonal2();
		endEdit(target);
	}
	
	/**
	 * The first parameter names the diagonal to compute and hides the side field, and the second
	 * names the given angle; the rhombus side comes from this.side.
	 */
	public void computeDiagonalWithAngle(Vertex side, Vertex angle) {
		Expression angleValue = angle == Vertex.Alpha ? alpha : beta;
		// Cos applies to Diagonal1 with Alpha and Diagonal2 with Beta, and Sin to the crossed
		// pairs, as in computeDiagonalAngle.
		FunctionKind kind = FunctionKind.Sin;
		if(side == Vertex.Diagonal1 && angle == Vertex.Alpha
				|| side == Vertex.Diagonal2 && angle == Vertex.Beta)
			kind = FunctionKind.Cos;
		if(this.side == null || angleValue == null) return;
		int target = side.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getDiagonalFormulas();
		getResult(target).addNode(new TokenNode(formula.getTrigFormula(sideLabel(side), kind)));
		resetFormulas(target, new int[]{Vertex.Side.ordinal(), angle.ordinal()});
		// Half the angle is used because each diagonal bisects the rhombus angles; side 5 with
		// Alpha 60 gives b = 30.
		Expression b = Sum.product(angleValue, new Fraction2(new Fraction(1, 2)));
		b.setVisible(true); 
		getResult(target).addNode(new TokenNode(formula.buildTrigFormula(sideLabel(side), kind, this.side,
				b)));
		getResult(target).addNode(new TokenNode(formula.buildTrigFormulaWithSolution(sideLabel(side), kind, this.side,
				b, true)));
		// scaledTrig(side, half-angle, kind) gives half the diagonal, which is shown on its own
		// before being doubled.
		Expression result = TriangleFormulas.scaledTrig(this.side, b, kind);
		getResult(target).addNode(new TokenNode(formula.format(sideLabel(side), result)));
		result = Sum.product(result, new Fraction2(2));
		getResult(target).addNode(new TokenNode(formulas.format(target, result)));
		// The doubled value goes to whichever diagonal the first parameter named.
		if (side == Vertex.Diagonal1)
			diagonal1 = result;
		else
			diagonal2 = result;
		endEdit(target);
	}
	
	/**
	 * Computes one diagonal from the other diagonal and an angle; side1 is the opposite diagonal,
	 * read through getCell.
	 */
	public void computeDiagonalFromCosine(Vertex side, Vertex angle) {
		Vertex side1 = side == Vertex.Diagonal2 ? Vertex.Diagonal1 : Vertex.Diagonal2;
		Expression diagonal = getCell(side1.ordinal());
		Expression angleValue = angle == Vertex.Alpha ? alpha : beta;
		// Tg is the default, and Ctg applies to Diagonal1 with Alpha or Diagonal2 with Beta; for
		// example, Diagonal2 from Diagonal1 = 8 with Alpha = 60 uses a = 4, b = 30 and Tg.
		FunctionKind kind = FunctionKind.Tg;
		if(side == Vertex.Diagonal1 && angle == Vertex.Alpha
				|| side == Vertex.Diagonal2 && angle == Vertex.Beta)
			kind = FunctionKind.Ctg;
		if(diagonal == null || angleValue == null) return;
		int target = side.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getDiagonalFormulas();
		getResult(target).addNode(new TokenNode(formula.getTrigFormula(sideLabel(side), kind)));
		// The dependencies recorded are the other diagonal and the angle, not the target itself.
		resetFormulas(target, new int[]{side1.ordinal(), angle.ordinal()});

		Expression a = Sum.product(diagonal, new Fraction2(new Fraction(1, 2)));
		Expression b = Sum.product(angleValue, new Fraction2(new Fraction(1, 2)));
		b.setVisible(true);
		getResult(target).addNode(new TokenNode(formula.buildTrigFormula(sideLabel(side), kind, a, b)));
		getResult(target).addNode(new TokenNode(formula.buildTrigFormulaWithSolution(sideLabel(side), kind, a, b, true)));
		// The half-diagonal from scaledTrig is shown and then doubled into the stored diagonal.
		Expression result = TriangleFormulas.scaledTrig(a, b, kind);
		getResult(target).addNode(new TokenNode(formula.format(sideLabel(side), result)));
		result = Sum.product(result, new Fraction2(2));
		getResult(target).addNode(new TokenNode(formulas.format(target, result)));
		if (side == Vertex.Diagonal1)
			diagonal1 = result;
		else
			diagonal2 = result;
		endEdit(target);
	}

	public void computePerimeter() {
		// perimeter = 4 · side; a side of 5 gives 20. The formula texts come from the
		// getAreaBySide pair.
		if(side == null) return;
		int target = Vertex.Perimeter.ordinal();
		beginEdit(target);
		getResult(target).addNode(new TokenNode(formulas.getAreaBySide()));
		resetFormulas(target, new int[]{Vertex.Side.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getAreaBySideWith(side)));
		first = Sum.product(side, new Fraction2(4));
		getResult(target).addNode(new TokenNode(formulas.format(Vertex.Perimeter.ordinal(), first)));
		endEdit(target);
	}

	public void computePerimeterFromDiagonals() {
		// The side comes from the diagonals only if it is missing, and the perimeter is then
		// always recomputed from it.
		if(diagonal1 == null || diagonal2 == null) return;
		int target = Vertex.Perimeter.ordinal();
		beginEdit(target);
		if (side == null)
			computeSideFromDiagonals();
		computePerimeter();
		endEdit(target);
	}
	
	public void computePerimeterFromHeightArea() {
		// Same pattern as computePerimeterFromDiagonals, with the side taken from area / height.
		if(second == null || height == null) return;
		int target = Vertex.Perimeter.ordinal();
		beginEdit(target);
		if (side == null)
			computeSideFromHeightArea();
		computePerimeter();
		endEdit(target);
	}
	
	public void computeHeight() {
		// height = area / side; an area of 24 and a side of 6 give 4.
		if(second == null || side == null) return;
		int target = Vertex.Height.ordinal();
		beginEdit(target);
		getResult(target).addNode(new TokenNode(formulas.getHeight()));
		resetFormulas(target, new int[]{Vertex.Side.ordinal(), Vertex.Area.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getHeightWith(second, side)));
		// The division uses copies of area and side, as computeSideFromHeightArea does for its own
		// operands.
		Expression reciprocal = side.copy();
		height = new Sum(second.copy(), Operator.Division);
		((Sum) height).addOperand(reciprocal);
		height.simplify();
		getResult(target).addNode(new TokenNode(formulas.format(target, height)));
		endEdit(target);
	}
	
	public void computeHeightFromPerimeterArea() {
		// The side is derived from the perimeter when missing, and then height = area / side.
		if(second == null || first == null) return;
		int target = Vertex.Height.ordinal();
		beginEdit(target);
		if (side == null)
			computeSideFromPerimeter();
		computeHeight();
		endEdit(target);
	}
	
	public void computeHeightFromDiagonals() {
		// Both side and area are filled from the diagonals when missing, so d1 = 6 and d2 = 8 give
		// area 24, and the height is 24 / side.
		if(diagonal1 == null || diagonal2 == null) return;
		int target = Vertex.Height.ordinal();
		beginEdit(target);
		if (side == null)
			computeSideFromDiagonals();
		if (second == null)
			computeAreaFromDiagonals();
		computeHeight();
		endEdit(target);
	}
	
	public void computeHeightFromAlpha() {
		// height = side · sin(alpha), with alpha converted to radians from a copy.
		if(side == null || alpha == null) return;
		int target = Vertex.Height.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getHeightFormulas();
		// The displayed formula treats the height as leg SideA of the height triangle, whose
		// hypotenuse is the side.
		getResult(target).addNode(new TokenNode(formula.getTrigFormula(TriangleQuantity.SideA.ordinal(),
				FunctionKind.Sin)));
		resetFormulas(target, new int[]{Vertex.Side.ordinal(), Vertex.Alpha.ordinal()});
		getResult(target).addNode(new TokenNode(formula.buildTrigFormula(TriangleQuantity.SideA.ordinal(),
				FunctionKind.Sin, side, alpha)));
		getResult(target).addNode(new TokenNode(formula.buildTrigFormulaWithSolution(
				TriangleQuantity.SideA.ordinal(), FunctionKind.Sin, side, alpha, true)));
		Sum a = TrigFunction.degreesToRadians(alpha.copy()); 
		a.setVisible(true);
		TrigFunction trig = new TrigFunction(FunctionKind.Sin, a);
		height = Sum.product(side, trig);
		getResult(target).addNode(new TokenNode(formulas.format(target, height)));
		endEdit(target);
	}
	
	public void computeHeightFromBeta() {
		// height = side · cos(beta − 90); for example, beta = 120 gives side · cos 30.
		if(side == null || beta == null) return;
		int target = Vertex.Height.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getHeightFormulas();
		getResult(target).addNode(new TokenNode(formula.getTrigFormula(TriangleQuantity.SideA.ordinal(),
				FunctionKind.Cos)));
		resetFormulas(target, new int[]{Vertex.Side.ordinal(), Vertex.Beta.ordinal()});
		Expression a = Sum.sum(beta, new Fraction2(-90));
		getResult(target).addNode(new TokenNode(formula.buildTrigFormula(TriangleQuantity.SideA.ordinal(),
				FunctionKind.Cos, side, a)));
		getResult(target).addNode(new TokenNode(formula.buildTrigFormulaWithSolution(
				TriangleQuantity.SideA.ordinal(), FunctionKind.Cos, side, a, true)));
		// The shifted angle a, which is in degrees, is converted to radians and wrapped in a
		// cosine.
		Sum b = TrigFunction.degreesToRadians(a); 
		b.setVisible(true);
		TrigFunction trig = new TrigFunction(FunctionKind.Cos, b);
		height = Sum.product(side, trig);
		getResult(target).addNode(new TokenNode(formulas.format(target, height)));
		endEdit(target);
	}
	
	public void computeHeightFromPerimeterAlpha() {
		// The side comes from the perimeter when missing, and the height from alpha; without alpha
		// nothing runs.
		if(first == null || alpha == null) return;
		int target = Vertex.Height.ordinal();
		beginEdit(target);
		if (side == null)
			computeSideFromPerimeter();
		computeHeightFromAlpha();
		endEdit(target);
	}
	
	/**
	 * Computes the height from one diagonal and the angle it bisects: Diagonal1 pairs with alpha
	 * and Diagonal2 with beta. The result is scaledTrig(diagonal, half-angle, Sin).
	 */
	public void computeHeightFromDiagonal1(Vertex edge) {
		Expression diagonal = edge == Vertex.Diagonal1 ? diagonal1 : diagonal2;
		Vertex angle = edge == Vertex.Diagonal1 ? Vertex.Alpha : Vertex.Beta;
		Expression angleValue = angle == Vertex.Alpha ? alpha : beta;
		FunctionKind kind = FunctionKind.Sin;
		if(angleValue == null || diagonal == null) return;
		int target = Vertex.Height.ordinal();
		beginEdit(target);
		// Each diagonal has its own formula helper and label mapping; both heightLabel and
		// altLabel map Height to SideA.
		RightTriangleFormulas formula = edge == Vertex.Diagonal1 ? getAlphaFormulas() : getDiagonal2Formulas();
		int update = edge == Vertex.Diagonal1 ? heightLabel(Vertex.Height)
				: altLabel(Vertex.Height);
		getResult(target).addNode(new TokenNode(formula.getTrigFormula(update, kind)));
		resetFormulas(target, new int[]{edge.ordinal(), angle.ordinal()});
		// Half the angle is used because the diagonal bisects it; for example, beta = 120 gives
		// 60.
		Expression b = Sum.product(angleValue, new Fraction2(new Fraction(1, 2)));
		b.setVisible(true);
		getResult(target).addNode(new TokenNode(formula.buildTrigFormula(
				update, kind, diagonal, b)));
		getResult(target).addNode(new TokenNode(formula.buildTrigFormulaWithSolution(
				update, kind, diagonal, b, true)));
		height = TriangleFormulas.scaledTrig(diagonal, b, kind);
		getResult(target).addNode(new TokenNode(formulas.format(target, height)));
		endEdit(target);
	}
	
	public void computeAlphaFromDiagonals() {
		// The half-angle is atan((d2/2)/(d1/2)), rounded to degrees and then doubled. Equal
		// diagonals give a ratio of 1, a half-angle of 45 and alpha 90.
		if(diagonal1 == null || diagonal2 == null) return;
		int target = Vertex.Alpha.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getDiagonalFormulas();
		getResult(target).addNode(new TokenNode(formula.getInverseTrigFormula(TriangleQuantity.Alpha
				.ordinal(), FunctionKind.Tg)));
		resetFormulas(target, new int[]{Vertex.Diagonal1.ordinal(), Vertex.Diagonal2.ordinal()});

		Expression side1 = Sum.product(this.diagonal1, new Fraction2(new Fraction(1, 2)));
		Expression side2 = Sum.product(this.diagonal2, new Fraction2(new Fraction(1, 2))); 
		getResult(target).addNode(new TokenNode(formula.buildInverseTrigFormula(
				TriangleQuantity.Alpha.ordinal(), FunctionKind.Tg, side2, side1)));
		Expression tg = new Sum(side2, Operator.Division);
		((Sum) tg).addOperand(side1);
		tg.simplify();
		getResult(target).addNode(new TokenNode(formula.format(TriangleQuantity.Alpha.ordinal(), tg, "tg")));
		// The rounded half-angle is shown as its own step before the doubled value replaces it.
		alpha = Fraction2.fromDouble(MathUtils.toDegreesRounded(Math.atan(tg.evaluate())));
		alpha.setVisible(true); 
		getResult(target).addNode(new TokenNode(formula.format(TriangleQuantity.Alpha.ordinal(), alpha)));
		alpha = Sum.product(alpha, new Fraction2(2));  
		alpha.setVisible(true); 
		getResult(target).addNode(new TokenNode(formulas.format(target, alpha)));
		endEdit(target);
	}
	
	public void computeBetaFromDiagonals() {
		// Same as computeAlphaFromDiagonals but with the ratio inverted, (d1/2)/(d2/2), so the two
		// results add up to 180 before rounding.
		if (diagonal1 == null || diagonal2 == null)
			return;
		int target = Vertex.Beta.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getDiagonalFormulas();
		getResult(target).addNode(new TokenNode(formula.getInverseTrigFormula(TriangleQuantity.Beta
				.ordinal(), FunctionKind.Tg)));
		resetFormulas(target, new int[]{Vertex.Diagonal1.ordinal(), Vertex.Diagonal2.ordinal()});

		Expression side1 = Sum.product(this.diagonal1, new Fraction2(new Fraction(1, 2)));
		Expression side2 = Sum.product(this.diagonal2, new Fraction2(new Fraction(1, 2))); 
		getResult(target).addNode(new TokenNode(formula.buildInverseTrigFormula(
				TriangleQuantity.Beta.ordinal(), FunctionKind.Tg, side1, side2)));
		Expression tg = new Sum(side1, Operator.Division);
		((Sum) tg).addOperand(side2);
		tg.simplify();
		getResult(target).addNode(new TokenNode(formula.format(TriangleQuantity.Beta.ordinal(), tg, "tg")));
		this.beta = Fraction2.fromDouble(MathUtils.toDegreesRounded(Math.atan(tg.evaluate())));
		this.beta.setVisible(true); 
		getResult(target).addNode(new TokenNode(formula.format(TriangleQuantity.Beta.ordinal(), beta)));
		this.beta = Sum.product(this.beta, new Fraction2(2));  
		this.beta.setVisible(true); 
		getResult(target).addNode(new TokenNode(formulas.format(target, beta)));
		endEdit(target);
	}
	
	public void computeAlphaFromBeta() {
		// alpha = 180 − beta, built as 180 + beta · (−1); beta = 120 gives 60.
		if(beta == null) return;
		int target = Vertex.Alpha.ordinal();
		beginEdit(target);
		getResult(target).addNode(new TokenNode(formulas.getAngle(target)));
		resetFormulas(target, new int[]{Vertex.Beta.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getAngleWith(target, beta)));
		Expression c = Sum.product(beta, new Fraction2(-1));
		alpha = Sum.sum(new Fraction2(180), c);  
		alpha.setVisible(true); 
		getResult(target).addNode(new TokenNode(formulas.format(target, alpha)));
		endEdit(target);
	}
	
	public void computeBetaFromAlpha() {
		// beta = 180 − alpha, the mirror of computeAlphaFromBeta.
		if(alpha == null) return;
		int target = Vertex.Beta.ordinal();
		beginEdit(target);
		getResult(target).addNode(new TokenNode(formulas.getAngle(target)));
		resetFormulas(target, new int[]{Vertex.Alpha.ordinal()});
		getResult(target).addNode(new TokenNode(formulas.getAngleWith(target, alpha)));
		Expression c = Sum.product(alpha, new Fraction2(-1));
		beta = Sum.sum(new Fraction2(180), c);  
		beta.setVisible(true); 
		getResult(target).addNode(new TokenNode(formulas.format(target, beta)));
		endEdit(target);
	}
	
	public void computeAlphaFromHeightSide() {
		// alpha = asin(height / side) in rounded degrees; height 5 and side 10 give 0.5 and 30.
		// Math.asin returns NaN when the ratio is above 1, which the Height bound in checkRange
		// (below the side) is there to prevent.
		if(side == null || height == null) return;
		int target = Vertex.Alpha.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getHeightFormulas();
		getResult(target).addNode(new TokenNode(formula.getInverseTrigFormula(
				TriangleQuantity.Alpha.ordinal(), FunctionKind.Sin)));
		resetFormulas(target, new int[]{Vertex.Side.ordinal(), Vertex.Height.ordinal()});
		getResult(target).addNode(new TokenNode(formula.buildInverseTrigFormula(
				TriangleQuantity.Alpha.ordinal(), FunctionKind.Sin, height, side)));
		Expression tg = new Sum(height.copy(), Operator.Division);
		((Sum) tg).addOperand(side.copy());
		tg.simplify();
		getResult(target).addNode(new TokenNode(formula.format(TriangleQuantity.Alpha.ordinal(), tg, "sin")));
		alpha = Fraction2.fromDouble(MathUtils.toDegreesRounded(Math.asin(tg.evaluate())));
		alpha.setVisible(true); 
		getResult(target).addNode(new TokenNode(formulas.format(target, alpha)));
		endEdit(target);
	}
	
	public void computeBetaFromHeightSide() {
		// Fills alpha from height and side if it is missing, then takes beta as 180 − alpha.
		if(side == null || height == null) return;
		int target = Vertex.Beta.ordinal();
		beginEdit(target);
		if(alpha == null) computeAlphaFromHeightSide();
		computeBetaFromAlpha();
		endEdit(target);
	}
	
	/**
	 * The first parameter is the angle being computed (Alpha or Beta) and the second the given
	 * diagonal, despite their names; the side length is read from this.side.
	 */
	public void computeSlopeAngle(Vertex side, Vertex angle) {
		Expression diagonal = angle == Vertex.Diagonal1 ? diagonal1 : diagonal2;
		// Cos for Diagonal1 with Alpha or Diagonal2 with Beta, and Sin otherwise; name only labels
		// the displayed ratio.
		FunctionKind kind = FunctionKind.Sin;
		if(angle == Vertex.Diagonal1 && side == Vertex.Alpha
				|| angle == Vertex.Diagonal2 && side == Vertex.Beta)
			kind = FunctionKind.Cos;
		String name = kind == FunctionKind.Sin ? "sin" : "cos";
		if(this.side == null || diagonal == null) return;
		int target = side.ordinal();
		beginEdit(target);
		RightTriangleFormulas formula = getDiagonalFormulas();
		getResult(target).addNode(new TokenNode(formula.getInverseTrigFormula(
				sideLabel(side), kind)));
		resetFormulas(target, new int[]{Vertex.Side.ordinal(), angle.ordinal()});

		Expression a = Sum.product(diagonal, new Fraction2(new Fraction(1, 2)));
		getResult(target).addNode(new TokenNode(formula.buildInverseTrigFormula(
				sideLabel(side), kind, a, this.side)));
		// ratio = (diagonal/2) / side, and its inverse trig is the half-angle. Diagonal1 = 8 with
		// side 5 gives 0.8, inverted with cos for alpha.
		Expression result = new Sum(a, Operator.Division);
		((Sum) result).addOperand(this.side.copy());
		result.simplify();
		getResult(target).addNode(new TokenNode(formula.format(sideLabel(side), result, name)));
		result = Fraction2.fromDouble(MathUtils.inverseTrig(kind, result.evaluate()));
		result.setVisible(true);
		getResult(target).addNode(new TokenNode(formula.format(sideLabel(side), result)));
		// Doubling turns the half-angle into the rhombus angle, which is stored in alpha or beta
		// according to the first parameter.
		result = Sum.product(result, new Fraction2(2));
		result.setVisible(true);
		getResult(target).addNode(new TokenNode(formulas.format(target, result)));
		if(side == Vertex.Alpha) alpha = result;
		else beta = result;
		endEdit(target);
	}
	
	/**
	 * Finds an angle from the height and one diagonal: half the angle is asin(height / diagonal),
	 * then it is doubled. Diagonal1 gives alpha and Diagonal2 gives beta.
	 */
	public void computeAnglesFromDiagonal(Vertex side) {
		Expression diagonal = side == Vertex.Diagonal1 ? diagonal1 : diagonal2;
		Vertex angle = side == Vertex.Diagonal1 ? Vertex.Alpha : Vertex.Beta;
		FunctionKind kind = FunctionKind.Sin;
		if(height == null || diagonal == null) return;
		int target = angle.ordinal();
		beginEdit(target);
		// The triangle helper and label mapping depend on which diagonal is used, as in
		// computeHeightFromDiagonal1.
		RightTriangleFormulas formula = side == Vertex.Diagonal1 ? getAlphaFormulas() : getDiagonal2Formulas();
		int text = side == Vertex.Diagonal1 ? heightLabel(angle) : altLabel(angle);
		getResult(target).addNode(new TokenNode(formula.getInverseTrigFormula(text, kind)));
		resetFormulas(target, new int[]{Vertex.Height.ordinal(), side.ordinal()});
		getResult(target).addNode(new TokenNode(formula.buildInverseTrigFormula(
				text, kind, height, diagonal)));
		Sum a = new Sum(height.copy(), Operator.Division);
		a.addOperand(diagonal.copy());
		a.simplify();
		getResult(target).addNode(new TokenNode(formula.format(text, a, "sin")));
		// A ratio above 1 makes inverseTrig receive a value outside the sine's range; nothing here
		// checks for that.
		Expression result = Fraction2.fromDouble(MathUtils.inverseTrig(kind, a.evaluate()));
		result.setVisible(true);
		getResult(target).addNode(new TokenNode(formula.format(text, result)));
		result = Sum.product(result, new Fraction2(2));
		result.setVisible(true);
		getResult(target).addNode(new TokenNode(formulas.format(target, result)));
		if(angle == Vertex.Alpha) alpha = result;
		else beta = result;
		endEdit(target);
	}

	@Override
	public void clearAll() {
		// Every quantity field is cleared before the base class resets the shared state, including
		// first and second.
		side = null;
		diagonal1 = null;
		diagonal2 = null;
		height = null;
		alpha = null;
		beta = null;
		super.clearAll();
		
	}
	
	// Derives the remaining quantities from whichever pair of values was entered.
	@Override
	protected void invalidate() {
		// inputRows is read only after recomputeInputs, so all branches below see the same input
		// set.
		recomputeInputs();
		// The single-input rules run first: side and perimeter fill each other, and so do alpha
		// and beta. This lets later branches that accept the perimeter, or either angle, rely on
		// side or alpha already being set.
		if (inputRows.contains(Vertex.Side.ordinal())) {
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		}
		if (inputRows.contains(Vertex.Perimeter.ordinal())) {
			markDirty(Vertex.Side.ordinal());
			computeSideFromPerimeter();
		}

		if (inputRows.contains(Vertex.Alpha.ordinal())) {
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromAlpha();
		}
		if (inputRows.contains(Vertex.Beta.ordinal())) {
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromBeta();
		}

		// The pair branches form an else-if chain, so when more than two rows are inputs only the
		// first matching pair runs and its order sets the priority. Each step marks its target row
		// dirty just before computing it.
		if (inputRows.contains(Vertex.Side.ordinal())
				&& inputRows.contains(Vertex.Height.ordinal())) {
			markDirty(Vertex.Area.ordinal());
			computeArea();
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromHeightSide();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromHeightSide();
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, Vertex.Alpha);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, Vertex.Alpha);
		} else if (((inputRows.contains(Vertex.Side.ordinal()))
				|| inputRows.contains(Vertex.Perimeter.ordinal()))
				&& inputRows.contains(Vertex.Alpha.ordinal())) {
			markDirty(Vertex.Height.ordinal());
			computeHeightFromAlpha();
			markDirty(Vertex.Area.ordinal());
			computeArea();
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, Vertex.Alpha);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, Vertex.Alpha);
		} else if (((inputRows.contains(Vertex.Side.ordinal()))
				|| inputRows.contains(Vertex.Perimeter.ordinal()))
				&& inputRows.contains(Vertex.Beta.ordinal())) {
			markDirty(Vertex.Height.ordinal());
			computeHeightFromBeta();
			markDirty(Vertex.Area.ordinal());
			computeArea();
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, Vertex.Beta);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, Vertex.Beta);
		} else if (inputRows.contains(Vertex.Side.ordinal())
				&& inputRows.contains(Vertex.Area.ordinal())) {
			markDirty(Vertex.Height.ordinal());
			computeHeight();
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromHeightSide();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromHeightSide();
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, Vertex.Beta);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, Vertex.Beta);
		} else if (inputRows.contains(Vertex.Side.ordinal())
				&& inputRows.contains(Vertex.Diagonal1.ordinal())) {
			markDirty(Vertex.Alpha.ordinal());
			computeSlopeAngle(Vertex.Alpha, Vertex.Diagonal1);
			markDirty(Vertex.Beta.ordinal());
			computeSlopeAngle(Vertex.Beta, Vertex.Diagonal1);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonal2();
			markDirty(Vertex.Area.ordinal());
			computeAreaFromDiagonal(Vertex.Diagonal1);
			markDirty(Vertex.Height.ordinal());
			computeHeightFromAlpha();
		} else if (inputRows.contains(Vertex.Side.ordinal())
				&& inputRows.contains(Vertex.Diagonal2.ordinal())) {
			markDirty(Vertex.Alpha.ordinal());
			computeSlopeAngle(Vertex.Alpha, Vertex.Diagonal2);
			markDirty(Vertex.Beta.ordinal());
			computeSlopeAngle(Vertex.Beta, Vertex.Diagonal2);
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonal1();
			markDirty(Vertex.Area.ordinal());
			computeAreaFromDiagonal(Vertex.Diagonal2);
			markDirty(Vertex.Height.ordinal());
			computeHeightFromAlpha();
		} else if (inputRows.contains(Vertex.Height.ordinal())
				&& inputRows.contains(Vertex.Alpha.ordinal())) {
			markDirty(Vertex.Side.ordinal());
			computeHeightFromAngle(Vertex.Alpha);
			markDirty(Vertex.Area.ordinal());
			computeArea();
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, Vertex.Alpha);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, Vertex.Alpha);
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		} else if (inputRows.contains(Vertex.Height.ordinal())
				&& inputRows.contains(Vertex.Beta.ordinal())) {
			markDirty(Vertex.Side.ordinal());
			computeHeightFromAngle(Vertex.Beta);
			markDirty(Vertex.Area.ordinal());
			computeArea();
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, Vertex.Beta);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, Vertex.Beta);
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		} else if (inputRows.contains(Vertex.Height.ordinal())
				&& inputRows.contains(Vertex.Area.ordinal())) {
			markDirty(Vertex.Side.ordinal());
			computeSideFromHeightArea();
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromHeightSide();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromHeightSide();
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, Vertex.Beta);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, Vertex.Beta);
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeterFromHeightArea();
		} else if (inputRows.contains(Vertex.Height.ordinal())
				&& inputRows.contains(Vertex.Diagonal1.ordinal())) {
			markDirty(Vertex.Alpha.ordinal());
			computeAnglesFromDiagonal(Vertex.Diagonal1);
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromAlpha();
			markDirty(Vertex.Side.ordinal());
			computeHeightFromAngle(Vertex.Alpha);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonal2();
			markDirty(Vertex.Area.ordinal());
			computeArea();
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		} else if (inputRows.contains(Vertex.Height.ordinal())
				&& inputRows.contains(Vertex.Diagonal2.ordinal())) {
			markDirty(Vertex.Beta.ordinal());
			computeAnglesFromDiagonal(Vertex.Diagonal2);
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromBeta();
			markDirty(Vertex.Side.ordinal());
			computeHeightFromAngle(Vertex.Beta);
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonal1();
			markDirty(Vertex.Area.ordinal());
			computeArea();
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		} else if (inputRows.contains(Vertex.Height.ordinal())
				&& inputRows.contains(Vertex.Perimeter.ordinal())) {
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromHeightSide();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromHeightSide();
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, Vertex.Alpha);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, Vertex.Alpha);
			markDirty(Vertex.Area.ordinal());
			computeAreaFromPerimeterHeight();
		} else if (inputRows.contains(Vertex.Diagonal1.ordinal())
				&& inputRows.contains(Vertex.Diagonal2.ordinal())) {
			markDirty(Vertex.Side.ordinal());
			computeSideFromDiagonals();
			markDirty(Vertex.Area.ordinal());
			computeAreaFromDiagonals();
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromDiagonals();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromDiagonals();
			markDirty(Vertex.Height.ordinal());
			computeHeightFromDiagonals();
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeterFromDiagonals();
		} else if (inputRows.contains(Vertex.Diagonal1.ordinal())
				&& (inputRows.contains(Vertex.Alpha.ordinal()) || inputRows
						.contains(Vertex.Beta.ordinal()))) {
			Vertex angle = inputRows.contains(Vertex.Alpha.ordinal()) ? Vertex.Alpha : Vertex.Beta;
			markDirty(Vertex.Side.ordinal());
			computeDiagonalAngle(Vertex.Diagonal1, angle);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalFromCosine(Vertex.Diagonal2, angle);
			markDirty(Vertex.Area.ordinal());
			computeAreaFromDiagonals();
			markDirty(Vertex.Height.ordinal());
			computeHeightFromDiagonal1(Vertex.Diagonal1);
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		} else if (inputRows.contains(Vertex.Diagonal1.ordinal())
				&& inputRows.contains(Vertex.Area.ordinal())) {
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonal2FromArea();
			markDirty(Vertex.Side.ordinal());
			updateFromDiagonal(Vertex.Diagonal1);
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromDiagonals();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromDiagonals();
			markDirty(Vertex.Height.ordinal());
			computeHeight();
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		} else if (inputRows.contains(Vertex.Diagonal1.ordinal())
				&& inputRows.contains(Vertex.Perimeter.ordinal())) {
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonal2FromPerimeter();
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromDiagonals();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromDiagonals();
			markDirty(Vertex.Height.ordinal());
			computeHeightFromPerimeterAlpha();
			markDirty(Vertex.Area.ordinal());
			computeAreaFromDiagonals();
		} else if (inputRows.contains(Vertex.Diagonal2.ordinal())
				&& (inputRows.contains(Vertex.Alpha.ordinal()) || inputRows
						.contains(Vertex.Beta.ordinal()))) {
			Vertex angle = inputRows.contains(Vertex.Alpha.ordinal()) ? Vertex.Alpha : Vertex.Beta;
			markDirty(Vertex.Side.ordinal());
			computeDiagonalAngle(Vertex.Diagonal2, angle);
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalFromCosine(Vertex.Diagonal1, angle);
			markDirty(Vertex.Area.ordinal());
			computeAreaFromDiagonals();
			markDirty(Vertex.Height.ordinal());
			computeHeightFromDiagonal1(Vertex.Diagonal2);
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		} else if (inputRows.contains(Vertex.Diagonal2.ordinal())
				&& inputRows.contains(Vertex.Area.ordinal())) {
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonal1FromArea();
			markDirty(Vertex.Side.ordinal());
			updateFromDiagonal(Vertex.Diagonal2);
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromDiagonals();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromDiagonals();
			markDirty(Vertex.Height.ordinal());
			computeHeight();
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		} else if (inputRows.contains(Vertex.Diagonal2.ordinal())
				&& inputRows.contains(Vertex.Perimeter.ordinal())) {
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonal1FromPerimeter();
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromDiagonals();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromDiagonals();
			markDirty(Vertex.Height.ordinal());
			computeHeightFromPerimeterAlpha();
			markDirty(Vertex.Area.ordinal());
			computeAreaFromDiagonals();
		} else if (inputRows.contains(Vertex.Area.ordinal())
				&& (inputRows.contains(Vertex.Alpha.ordinal()) 
						|| inputRows.contains(Vertex.Beta.ordinal()))) {
			Vertex angle = inputRows.contains(Vertex.Alpha.ordinal()) ? Vertex.Alpha : Vertex.Beta;
			markDirty(Vertex.Side.ordinal());
			computeAngleFromArea(angle);
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, angle);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, angle);
			markDirty(Vertex.Height.ordinal());
			computeHeight();
			markDirty(Vertex.Perimeter.ordinal());
			computePerimeter();
		} else if (inputRows.contains(Vertex.Area.ordinal())
				&& inputRows.contains(Vertex.Perimeter.ordinal())) {
			markDirty(Vertex.Height.ordinal());
			computeHeightFromPerimeterArea();
			markDirty(Vertex.Alpha.ordinal());
			computeAlphaFromHeightSide();
			markDirty(Vertex.Beta.ordinal());
			computeBetaFromHeightSide();
			markDirty(Vertex.Diagonal1.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal1, Vertex.Beta);
			markDirty(Vertex.Diagonal2.ordinal());
			computeDiagonalWithAngle(Vertex.Diagonal2, Vertex.Beta);
		}
	}

	@Override
	public ShapeType getKeys() {
		// Identifies this task as the rhombus shape type.
		return ShapeType.Rhombus;
	}

	/**
	 * Writes the field for a row directly, without setInputWithChange, so the value is not
	 * recorded as user input the way the public setters record it. An index outside
	 * Vertex.values() throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void setCell(int target, Expression result) {
		Vertex current = Vertex.values()[target];
		switch (current) {
		case Side:
			side = result;
			break;
		case Height:
			this.height = result;
			break;
		case Area:
			second = result;
			break;
		case Perimeter:
			first = result;
			break;
		case Diagonal1:
			diagonal1 = result;
			break;
		case Diagonal2:
			diagonal2 = result;
			break;
		case Alpha:
			alpha = result;
			break;
		case Beta:
			beta = result;
			break;
		}
	}

	@Override
	public Validation createResult(int target, Expression result) {
		Vertex current = Vertex.values()[target];
		Validation validation = null;
		// The row is recalculated before the value is range-checked against the quantities already
		// stored.
		recalculateRow(target);
		validation = checkRange(target, result);
		// A passing value is stored through its setter, which records it as input, and null is
		// returned. A failing value returns the Validation with its messages and leaves the field
		// unchanged.
		if (!validation.hasErrors())
			switch (current) {
			case Side:
				setSide(result);
				validation = null;
				break;
			case Height:
				setHeight(result);
				validation = null;
				break;
			case Area:
				setSecond(result);
				validation = null;
				break;
			case Perimeter:
				setFirst(result);
				validation = null;
				break;
			case Diagonal1:
				setDiagonal1(result);
				validation = null;
				break;
			case Diagonal2:
				setDiagonal2(result);
				validation = null;
				break;
			case Alpha:
				setAlpha(result);
				validation = null;
				break;
			case Beta:
				setBeta(result);
				validation = null;
				break;
			}
		return validation;
	}

	// Narrows the allowed range of a value using the quantities already known.
	private Validation checkRange(int target, Expression value) {
		Vertex current = Vertex.values()[target];
		// The Validation is created for this row with the row's cell from the store; when value is
		// null it is returned with no checks made.
		Validation validation = new Validation(target, this.data.getCell(target));
		if (value != null) {
			Bounds bounds = new Bounds(value.evaluate());
			// A value that evaluates to NaN or infinity skips all bounds and gets a single error
			// message instead.
			if (!Double.isNaN(bounds.getScale()) && !Double.isInfinite(bounds.getScale())) {
				// A zero or negative value gets a lower bound of 0 so that checkRange reports it.
				// Positive values keep whatever bounds Bounds starts with.
				if (bounds.getScale() <= 0.0) {
					bounds.setMin(0.0);
					bounds.setMinInclusive(true);
				}
				switch (current) {
				case Side:
					// Each limit only tightens the bounds when the value already breaks it and the
					// current minimum is below it; with height 4, a side of 3 sets the minimum to
					// 4, exclusive, and is reported.
					if (height != null) {
						double limit = height.evaluate();
						if (bounds.getScale() < limit && bounds.getMin() < limit) {
							bounds.setMin(limit);
							bounds.setMinInclusive(false);
						}
					}
					// The side must also exceed sqrt(area), since area = side · height and height
					// < side give area < side².
					if (second != null) {
						double limit = MathUtils.power(second.evaluate(), 0.5);
						if (bounds.getScale() < limit && bounds.getMin() < limit) {
							bounds.setMin(limit);
							bounds.setMinInclusive(false);
						}
					}
					// A side shorter than half a diagonal is rejected, with the half-diagonal
					// itself allowed; d1 = 10 requires a side of at least 5.
					if (diagonal1 != null) {
						double limit = diagonal1.evaluate() / 2.0;
						if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
							bounds.setMin(limit);
							bounds.setMinInclusive(true);
						}
					}
					if (diagonal2 != null) {
						double limit = diagonal2.evaluate() / 2.0;
						if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
							bounds.setMin(limit);
							bounds.setMinInclusive(true);
						}
					}
					break;
				case Height:
					// The height must be strictly below the side, which also keeps asin(height /
					// side) within its domain.
					if (side != null) {
						double limit = side.evaluate();
						if (bounds.getScale() > limit && bounds.getMax() > limit) {
							bounds.setMax(limit);
							bounds.setMaxInclusive(false);
						}
					}
					if (second != null) {
						// The height is at most sqrt(area), inclusive; an area of 16 allows a
						// height up to 4.
						double limit = MathUtils.power(second.evaluate(), 0.5);
						if (bounds.getScale() >= limit && bounds.getMax() >= limit) {
							bounds.setMax(limit);
							bounds.setMaxInclusive(true);
						}
					}
					break;
				case Area:
					if (side != null) {
						// The area must be strictly below side², and at least height²; side 5 caps
						// it below 25.
						double limit = MathUtils.power(side.evaluate(), 2.0);
						if (bounds.getScale() > limit && bounds.getMax() > limit) {
							bounds.setMax(limit);
							bounds.setMaxInclusive(false);
						}
					}
					if (height != null) {
						double limit = MathUtils.power(height.evaluate(), 2.0);
						if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
							bounds.setMin(limit);
							bounds.setMinInclusive(true);
						}
					}
					break;
				case Perimeter:
					if (height != null) {
						// The perimeter must exceed 4 · height and 4 · sqrt(area), and be at least
						// 2 · d, since each side is at least half a diagonal; d1 = 10 requires at
						// least 20.
						double limit = height.evaluate() * 4.0;
						if (bounds.getScale() < limit && bounds.getMin() < limit) {
							bounds.setMin(limit);
							bounds.setMinInclusive(false);
						}
					}
					if (second != null) {
						double limit = MathUtils.power(second.evaluate(), 0.5) * 4.0;
						if (bounds.getScale() < limit && bounds.getMin() < limit) {
							bounds.setMin(limit);
							bounds.setMinInclusive(false);
						}
					}
					if (diagonal1 != null) {
						double limit = diagonal1.evaluate() * 2.0;
						if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
							bounds.setMin(limit);
							bounds.setMinInclusive(true);
						}
					}
					if (diagonal2 != null) {
						double limit = diagonal2.evaluate() * 2.0;
						if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
							bounds.setMin(limit);
							bounds.setMinInclusive(true);
						}
					}
					break;
				case Diagonal1:
					if (side != null) {
						// A diagonal closes an isosceles triangle whose two equal sides are the
						// rhombus side. A throwaway TriangleSolver applies its own bounds for
						// the third side (SideC). Height may be null here and is passed as is.
						TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
						triangle.setCell(TriangleQuantity.SideA.ordinal(), side);
						triangle.setCell(TriangleQuantity.SideB.ordinal(), side);
						triangle.setCell(TriangleQuantity.HeightA.ordinal(), height);
						triangle.applyConstraints(TriangleQuantity.SideC.ordinal(), value, bounds);
					}
					if (first != null) {
						// A diagonal may not exceed half the perimeter, inclusive; a perimeter of
						// 20 caps each diagonal at 10.
						double limit = first.evaluate() / 2.0;
						if (bounds.getScale() >= limit && bounds.getMax() >= limit) {
							bounds.setMax(limit);
							bounds.setMaxInclusive(true);
						}
					}
					break;
				case Diagonal2:
					// Same isosceles-triangle check as for Diagonal1, with this diagonal as the
					// third side.
					if (side != null) {
						TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
						triangle.setCell(TriangleQuantity.SideA.ordinal(), side);
						triangle.setCell(TriangleQuantity.SideB.ordinal(), side);
						triangle.setCell(TriangleQuantity.HeightA.ordinal(), height);
						triangle.applyConstraints(TriangleQuantity.SideC.ordinal(), value, bounds);
					}
					if (first != null) {
						double limit = first.evaluate() / 2.0;
						if (bounds.getScale() >= limit && bounds.getMax() >= limit) {
							bounds.setMax(limit);
							bounds.setMaxInclusive(true);
						}
					}
					break;
				case Alpha:
					// An angle is capped at 180 degrees, inclusive; the lower bound is the
					// non-negative one set above.
					if (bounds.getScale() >= 180.0 && bounds.getMax() >= 180.0) {
						bounds.setMax(180.0);
						bounds.setMaxInclusive(true);
					}
					break;
				case Beta:
					if (bounds.getScale() >= 180.0 && bounds.getMax() >= 180.0) {
						bounds.setMax(180.0);
						bounds.setMaxInclusive(true);
					}
					break;
				default:
					break;
				}
				// The inherited checkRange compares the value with the final bounds and adds any
				// messages to the validation.
				checkRange(validation, bounds.getMin(), bounds.isMinInclusive(),
						bounds.getMax(), bounds.isMaxInclusive());
			} else {
				// Reported when the value cannot be evaluated to a finite number; the message text
				// goes through Translator.
				validation.addMessage(new Message(Message.Severity.Error,
						Translator.translate("Niepoprawna warto\u015b\u0107")));
			}
		}
		return validation;
	}

	@Override
	public Expression getCell(int target) {		
		// Reads back the field for a row; perimeter and area come from the inherited getters, and
		// unknown quantities return null.
		Vertex current = Vertex.values()[target];
		Expression result = null;
		switch (current) {
		case Side:
			result = getSide();
			break;
		case Height:
			result = getHeight();
			break;
		case Area:
			result = getSecond();
			break;
		case Perimeter:
			result = getFirst();
			break;
		case Diagonal1:
			result = getDiagonal1();
			break;
		case Diagonal2:
			result = getDiagonal2();
			break;
		case Alpha:
			result = getAlpha();
			break;
		case Beta:
			result = getBeta();
			break;
		}
		return result;
	}

	@Override
	public void clearCaches() {
		// Every row listed in dirtyRows has its field nulled before the base class clears its own
		// state.
		for(int entry : dirtyRows) {
			Vertex current = Vertex.values()[entry];
			switch (current) {
			case Side:
				side = null;
				break;
			case Height:
				height = null;
				break;
			case Area:
				second = null;
				break;
			case Perimeter:
				first = null;
				break;
			case Diagonal1:
				diagonal1 = null;
				break;
			case Diagonal2:
				diagonal2 = null;
				break;
			case Alpha:
				alpha = null;
				break;
			case Beta:
				beta = null;
				break;
			}
		}
		super.clearCaches();
	}
	
	/**
	 * Built once on first use and then reused, so its labels are taken from data at that moment.
	 */
	private RightTriangleFormulas diagonalFormulas;
	
	/**
	 * Maps the diagonal triangle onto right-triangle slots: the two half-diagonals are legs SideA
	 * and SideB, the rhombus side is hypotenuse SideC, and the angle labels fill Alpha and Beta.
	 * Each source label is placed in cell 0 of its own CellStore so that
	 * StandardFormulas.negBOver2A can derive the slot label from it.
	 */
	private RightTriangleFormulas getDiagonalFormulas() {
		if(diagonalFormulas == null) {
			CellStore store1 = new CellStore();
			store1.setCellValues(0, data.lookup(Vertex.Diagonal1.ordinal()));
			StandardFormulas formulas1 = new StandardFormulas(store1);
			CellStore store2 = new CellStore();
			store2.setCellValues(0, data.lookup(Vertex.Diagonal2.ordinal()));
			StandardFormulas formulas2 = new StandardFormulas(store2);
			CellStore store3 = new CellStore();
			store3.setCellValues(0, data.lookup(Vertex.Alpha.ordinal()));
			StandardFormulas formulas3 = new StandardFormulas(store3);
			CellStore store4 = new CellStore();
			store4.setCellValues(0, data.lookup(Vertex.Beta.ordinal()));
			StandardFormulas formulas4 = new StandardFormulas(store4);
			CellStore trigStore = new CellStore();
			trigStore.setCellValues(TriangleQuantity.SideA.ordinal(), formulas2.negBOver2A());
			trigStore.setCellValues(TriangleQuantity.SideB.ordinal(), formulas1.negBOver2A());
			trigStore.setCellValues(TriangleQuantity.SideC.ordinal(), data.lookup(Vertex.Side.ordinal()));
			trigStore.setCellValues(TriangleQuantity.Alpha.ordinal(), formulas3.negBOver2A());
			trigStore.setCellValues(TriangleQuantity.Beta.ordinal(), formulas4.negBOver2A());
			diagonalFormulas = new RightTriangleFormulas(trigStore);
		}
		return diagonalFormulas;
	}
	
	/**
	 * Translates a rhombus row to its slot in the diagonal triangle built by getDiagonalFormulas;
	 * rows with no slot there, such as Height, give −1.
	 */
	private int sideLabel(Vertex variant) {
		int result = -1;
		switch (variant) {
		case Diagonal1:result = TriangleQuantity.SideB.ordinal();
			break;
		case Diagonal2:result = TriangleQuantity.SideA.ordinal();
			break;
		case Side:result = TriangleQuantity.SideC.ordinal();
			break;
		case Alpha:result = TriangleQuantity.Alpha.ordinal();
			break;
		case Beta:result = TriangleQuantity.Beta.ordinal();
			break;
		}
		return result;
	}
	
	private RightTriangleFormulas heightFormulas;
	
	/**
	 * The height triangle has the height as leg SideA, an unnamed leg "x", the side as hypotenuse,
	 * alpha as its angle, and the Beta slot labelled as the difference of the beta label (cell 1)
	 * and 90.
	 */
	private RightTriangleFormulas getHeightFormulas() {
		if(heightFormulas == null) {
			CellStore store4 = new CellStore();
			store4.setCellValues(1, data.lookup(Vertex.Beta.ordinal()));
			StandardFormulas formulas4 = new StandardFormulas(store4);
			CellStore trigStore = new CellStore();
			trigStore.setCellValues(TriangleQuantity.SideA.ordinal(), data.lookup(Vertex.Height.ordinal()));
			trigStore.setCellValues(TriangleQuantity.SideB.ordinal(), new String[]{"x"});
			trigStore.setCellValues(TriangleQuantity.SideC.ordinal(), data.lookup(Vertex.Side.ordinal()));
			trigStore.setCellValues(TriangleQuantity.Alpha.ordinal(), data.lookup(Vertex.Alpha.ordinal()));
			trigStore.setCellValues(TriangleQuantity.Beta.ordinal(), formulas4.difference((Expression) null, new Fraction2(90)));
			heightFormulas = new RightTriangleFormulas(trigStore);
		}
		return heightFormulas;
	}
	
	/**
	 * Maps rows to slots of the height triangle; only Height, Side, Alpha and Beta have one, and
	 * any other row gives −1.
	 */
	private int angleLabel(Vertex variant) {
		int result = -1;
		switch (variant) {
		case Height:result = TriangleQuantity.SideA.ordinal();
			break;
		case Side:result = TriangleQuantity.SideC.ordinal();
			break;
		case Alpha:result = TriangleQuantity.Alpha.ordinal();
			break;
		case Beta:result = TriangleQuantity.Beta.ordinal();
			break;
		}
		return result;
	}
	
	private RightTriangleFormulas diagonal2Formulas;

	/**
	 * The triangle for Diagonal2 has the height as leg SideA, d2 as hypotenuse and an angle label
	 * derived from beta; there is no Beta slot.
	 */
	private RightTriangleFormulas getDiagonal2Formulas() {
		if(diagonal2Formulas == null) {
			CellStore store4 = new CellStore();
			store4.setCellValues(0, data.lookup(Vertex.Beta.ordinal()));
			StandardFormulas formulas4 = new StandardFormulas(store4);
			CellStore trigStore = new CellStore();
			trigStore.setCellValues(TriangleQuantity.SideA.ordinal(), data.lookup(Vertex.Height.ordinal()));
			trigStore.setCellValues(TriangleQuantity.SideB.ordinal(), new String[]{"x"});
			trigStore.setCellValues(TriangleQuantity.SideC.ordinal(), data.lookup(Vertex.Diagonal2.ordinal()));
			trigStore.setCellValues(TriangleQuantity.Alpha.ordinal(), formulas4.negBOver2A());
			diagonal2Formulas = new RightTriangleFormulas(trigStore);
		}
		return diagonal2Formulas;
	}
	
	/**
	 * Maps rows to the Diagonal2 triangle slots; beta is placed in the Alpha slot, matching
	 * getDiagonal2Formulas, and any other row gives −1.
	 */
	private int altLabel(Vertex variant) {
		int result = -1;
		switch (variant) {
		case Height:result = TriangleQuantity.SideA.ordinal();
			break;
		case Diagonal2:result = TriangleQuantity.SideC.ordinal();
			break;
		case Beta:result = TriangleQuantity.Alpha.ordinal();
			break;
		}
		return result;
	}
	
	private RightTriangleFormulas alphaFormulas;

	/**
	 * The triangle for Diagonal1 has the height as leg, d1 as hypotenuse, an Alpha slot derived
	 * from alpha, and a Beta slot from the alpha label (cell 1) minus 90.
	 */
	private RightTriangleFormulas getAlphaFormulas() {
		if(alphaFormulas == null) {
			CellStore store1 = new CellStore();
			store1.setCellValues(0, data.lookup(Vertex.Alpha.ordinal()));
			StandardFormulas formulas1 = new StandardFormulas(store1);
			CellStore store3 = new CellStore();
			store3.setCellValues(1, data.lookup(Vertex.Alpha.ordinal()));
			StandardFormulas formulas3 = new StandardFormulas(store3);
			CellStore trigStore = new CellStore();
			trigStore.setCellValues(TriangleQuantity.SideA.ordinal(), data.lookup(Vertex.Height.ordinal()));
			trigStore.setCellValues(TriangleQuantity.SideB.ordinal(), new String[]{"x"});
			trigStore.setCellValues(TriangleQuantity.SideC.ordinal(), data.lookup(Vertex.Diagonal1.ordinal()));
			trigStore.setCellValues(TriangleQuantity.Alpha.ordinal(), formulas1.negBOver2A());
			trigStore.setCellValues(TriangleQuantity.Beta.ordinal(), formulas3.difference((Expression) null, new Fraction2(90)));
			alphaFormulas = new RightTriangleFormulas(trigStore);
		}
		return alphaFormulas;
	}
	
	/**
	 * Label mapping used with getAlphaFormulas; the shown callers pass only Height and Alpha, and
	 * any row not listed gives −1.
	 */
	private int heightLabel(Vertex variant) {
		int result = -1;
		switch (variant) {
		case Height:result = TriangleQuantity.SideA.ordinal();
			break;
		case Diagonal2:result = TriangleQuantity.SideC.ordinal();
			break;
		case Alpha:result = TriangleQuantity.Alpha.ordinal();
			break;
		}
		return result;
	}

	@Override
	public String getTitle() {
		// The displayed title goes through Translator like every other visible string.
		return Translator.translate("Romb");
	}

	@Override
	public ArrayList<NodeGroup> getSummaryCells() {
		// Builds two named groups of formula nodes, basic and supplementary, both taken from the
		// shared Parallelogram helper; names and formulas are added in display order.
		ArrayList<NodeGroup> cells = new ArrayList<NodeGroup>();
		NodeGroup group = new NodeGroup();
		group.setName(Translator.translate("Wzory podstawowe"));
		group.addNode(new TokenNode(formulas.getAreaDiagonals()));
		group.addNode(new TokenNode(formulas.getArea()));
		group.addNode(new TokenNode(formulas.getAreaSine(), 1));
		group.addNode(new TokenNode(formulas.getAreaBySide(), 1));
		group.addNode(new TokenNode(formulas.getAngle(Vertex.Alpha.ordinal())));
		cells.add(group);
		group = new NodeGroup();
		group.setName(Translator.translate("Wzory uzupełniające"));
		group.addNode(new TokenNode(formulas.getSide()));
		group.addNode(new TokenNode(formulas.getSideSine()));
		group.addNode(new TokenNode(formulas.getPerimeter(), 1));
		group.addNode(new TokenNode(formulas.getDiagonal1()));
		group.addNode(new TokenNode(formulas.getDiagonal2()));
		cells.add(group);
		return cells;
	}

}

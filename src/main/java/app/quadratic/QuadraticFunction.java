/*
 * Solves a quadratic function step by step as a sheet whose rows are indexed by QuadraticSymbol
 * ordinals. The user enters a, plus either b and c, p and q, or the two roots, depending on the
 * chosen form, and the sheet derives the rest. Entered values pass through createResult, which
 * validates them and stores them through the setters. invalidate then repeatedly asks canDerive
 * which missing rows the known rows now allow, and most successful checks run a compute or derive
 * method that writes the field and appends rendered steps to that row's result. Once all of the
 * form's entry rows are inputs, buildSteps rebuilds the output groups, and all text is rendered by
 * the QuadraticPage builder, which shares the sheet's CellStore and labels.
 */
package app.quadratic;

import app.calc.AbstractSheet;
import app.calc.CellStore;
import app.calc.ComparisonOperator;
import app.calc.Message;
import app.calc.StandardFormulas;
import app.calc.TextStyle;
import app.calc.Validation;
import app.text.Translator;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Expression2;
import symbolic.algebra.ExpressionPair;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.IntervalSet;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Each Expression field backs one sheet row. getCell, setCell and createResult map a row number to
 * its field through QuadraticSymbol.values()[row], so a row index outside the enum's range throws
 * ArrayIndexOutOfBoundsException.
 */
public class QuadraticFunction extends AbstractSheet {
	/**
	 * Fixed at construction. It decides which rows the constructor flags, which row set
	 * isFormComplete requires, which branch of computePointY and canDerive(PointY) applies, and
	 * which groups buildSteps renders.
	 */
	private FunctionForm form;
	/**
	 * Built over the same data and labels objects as the sheet, so its formatting sees the same
	 * cell names and values that getCell and validateCoefficient read.
	 */
	private QuadraticPage builder;
	private Expression coefficientA;
	private Expression coefficientB;
	private Expression coefficientC;
	private Expression coefficientP;
	private Expression coefficientQ;
	private Expression discriminant;
	private Expression discriminantSquareRoot;
	private Expression root1;
	private Expression root2;
	private Expression pointX;
	private Expression pointY;
	/**
	 * Set only by deriveFromVertex and deriveFromRoots, as a(x − p)² + q or a(x − x1)(x − x2).
	 * When it is set, getExpandedPolynomial returns it instead of building a·x² + b·x + c, so the
	 * general-form group keeps that shape.
	 */
	private Expression expandedPolynomial;
	/**
	 * This field and the five after it are filled only inside buildSteps' Vieta branch. Each
	 * compute method there reads earlier ones, so sumOfRoots and productOfRoots must be computed
	 * first.
	 */
	private Expression sumOfRoots;
	private Expression productOfRoots;
	private Expression sumOfReciprocals;
	private Expression sumOfReciprocalSquares;
	private Expression sumOfSquares;
	private Expression squareOfSum;
	private Expression squareOfDifference;

	/**
	 * Each value picks an entry set. Standard and VietasFormulas take a, b, c; Vertex takes a, p,
	 * q; Factored takes a and both roots.
	 */
	public enum FunctionForm {
		Standard, Vertex, Factored, VietasFormulas
	}
	
	/**
	 * Uses fresh cells from QuadraticPage.createParameters and then default labels through the
	 * next constructor.
	 */
	public QuadraticFunction(FunctionForm form) {
		this(form, QuadraticPage.createParameters());
	}
	public QuadraticFunction(FunctionForm form, CellStore data) {
		this(form, data, QuadraticPage.createLabels());
	}
	
	/**
	 * data and labels are assigned before the builder is created because QuadraticPage receives
	 * these same objects.
	 */
	public QuadraticFunction(FunctionForm form, CellStore data, LinkedHashMap<Integer, String> labels) {
		this.form = form;
		this.data = data;
		this.labels = labels;
		this.builder = new QuadraticPage(this.data, this.labels);
		
		// For each form this flags every row except a, the form's own entry rows and PointX.
		// VietasFormulas is the only form that also flags PointX, so it offers no point-value
		// input. For example, Vertex leaves a, p, q and PointX unflagged.
		switch (form) {
			case Standard:
				setCellFlag(QuadraticSymbol.CoefficientP.ordinal(), true);
				setCellFlag(QuadraticSymbol.CoefficientQ.ordinal(), true);
				setCellFlag(QuadraticSymbol.Discriminant.ordinal(), true);
				setCellFlag(QuadraticSymbol.DiscriminantSquareRoot.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root1.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root2.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root0.ordinal(), true);
				setCellFlag(QuadraticSymbol.PointY.ordinal(), true);
        		break;
			case Vertex:
				setCellFlag(QuadraticSymbol.CoefficientB.ordinal(), true);
				setCellFlag(QuadraticSymbol.CoefficientC.ordinal(), true);
				setCellFlag(QuadraticSymbol.Discriminant.ordinal(), true);
				setCellFlag(QuadraticSymbol.DiscriminantSquareRoot.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root1.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root2.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root0.ordinal(), true);
				setCellFlag(QuadraticSymbol.PointY.ordinal(), true);
				break;
			case Factored:
				setCellFlag(QuadraticSymbol.CoefficientP.ordinal(), true);
				setCellFlag(QuadraticSymbol.CoefficientQ.ordinal(), true);
				setCellFlag(QuadraticSymbol.Discriminant.ordinal(), true);
				setCellFlag(QuadraticSymbol.DiscriminantSquareRoot.ordinal(), true);
				setCellFlag(QuadraticSymbol.CoefficientB.ordinal(), true);
				setCellFlag(QuadraticSymbol.CoefficientC.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root0.ordinal(), true);
				setCellFlag(QuadraticSymbol.PointY.ordinal(), true);
        		break;
			case VietasFormulas:
				setCellFlag(QuadraticSymbol.CoefficientP.ordinal(), true);
				setCellFlag(QuadraticSymbol.CoefficientQ.ordinal(), true);
				setCellFlag(QuadraticSymbol.Discriminant.ordinal(), true);
				setCellFlag(QuadraticSymbol.DiscriminantSquareRoot.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root1.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root2.ordinal(), true);
				setCellFlag(QuadraticSymbol.Root0.ordinal(), true);
				setCellFlag(QuadraticSymbol.PointX.ordinal(), true);
				setCellFlag(QuadraticSymbol.PointY.ordinal(), true);
        		break;
			default:
				break;
		}
	}
	
	public QuadraticPage getBuilder() {
		return this.builder;
	}
	
	/**
	 * Shared title for the whole function page; getTitle also falls back to it for any form not
	 * listed in its switch.
	 */
	public static String getTitle3() {
		return Translator.translate("Funkcja kwadratowa");
	}
	
	@Override
	public String getTitle() {
		String title;
		switch (this.form) {
			case Standard:
				title = Translator.translate("Postać ogólna");
				break;
			case Vertex:
				title = Translator.translate("Postać kanoniczna");
				break;
			case Factored:
				title = Translator.translate("Postać iloczynowa");
				break;
			case VietasFormulas:
				title = Translator.translate("Wzory Viete'a");
				break;
			default:
				title = getTitle3();
				break;
		}
		return title;
	}

	public Expression getCoefficientA() {
		return this.coefficientA;
	}

	/**
	 * Each setter stores the new value first and then passes both the new and the previous value
	 * to setInputWithChange with the row's ordinal. The same pattern repeats for every
	 * coefficient, root and point setter below.
	 */
	public void setCoefficientA(Expression value) {
		Expression originalValue = this.coefficientA;
		this.coefficientA = value;
		
		setInputWithChange(QuadraticSymbol.CoefficientA.ordinal(), this.coefficientA, originalValue);
	}

	public Expression getCoefficientB() {
		return this.coefficientB;
	}

	public void setCoefficientB(Expression value) {
		Expression originalValue = this.coefficientB;
		this.coefficientB = value;
		
		setInputWithChange(QuadraticSymbol.CoefficientB.ordinal(), this.coefficientB, originalValue);
	}

	public Expression getCoefficientC() {
		return this.coefficientC;
	}

	public void setCoefficientC(Expression value) {
		Expression originalValue = this.coefficientC;
		this.coefficientC = value;
		
		setInputWithChange(QuadraticSymbol.CoefficientC.ordinal(), this.coefficientC, originalValue);
	}

	public Expression getCoefficientP() {
		return this.coefficientP;
	}

	public void setCoefficientP(Expression value) {
		Expression originalValue = this.coefficientP;
		this.coefficientP = value;
		
		setInputWithChange(QuadraticSymbol.CoefficientP.ordinal(), this.coefficientP, originalValue);
	}

	public Expression getCoefficientQ() {
		return this.coefficientQ;
	}

	public void setCoefficientQ(Expression value) {
		Expression originalValue = this.coefficientQ;
		this.coefficientQ = value;
		
		setInputWithChange(QuadraticSymbol.CoefficientQ.ordinal(), this.coefficientQ, originalValue);
	}

	public Expression getDiscriminant() {
		return this.discriminant;
	}

	public void setDiscriminant(Expression value) {
		Expression originalValue = this.discriminant;
		this.discriminant = value;
		
		setInputWithChange(QuadraticSymbol.Discriminant.ordinal(), this.discriminant, originalValue);
	}

	public Expression getDiscriminantSquareRoot() {
		return this.discriminantSquareRoot;
	}

	public void setDiscriminantSquareRoot(Expression value) {
		Expression originalValue = this.discriminantSquareRoot;
		this.discriminantSquareRoot = value;
		
		setInputWithChange(QuadraticSymbol.DiscriminantSquareRoot.ordinal(), this.discriminantSquareRoot, originalValue);
	}

	public Expression getRoot1() {
		return this.root1;
	}

	public void setRoot1(Expression value) {
		Expression originalValue = this.root1;
		this.root1 = value;
		
		setInputWithChange(QuadraticSymbol.Root1.ordinal(), this.root1, originalValue);
	}

	public Expression getRoot2() {
		return this.root2;
	}

	public void setRoot2(Expression value) {
		Expression originalValue = this.root2;
		this.root2 = value;
		
		setInputWithChange(QuadraticSymbol.Root2.ordinal(), this.root2, originalValue);
	}

	public Expression getPointX() {
		return this.pointX;
	}

	public void setPointX(Expression value) {
		Expression originalValue = this.pointX;
		this.pointX = value;
		
		setInputWithChange(QuadraticSymbol.PointX.ordinal(), this.pointX, originalValue);
	}

	public Expression getPointY() {
		return this.pointY;
	}

	public void setPointY(Expression value) {
		Expression originalValue = this.pointY;
		this.pointY = value;
		
		setInputWithChange(QuadraticSymbol.PointY.ordinal(), this.pointY, originalValue);
	}
	
	@Override
	public void clearAll() {
		this.coefficientA = null;
		this.coefficientB = null;
		this.coefficientC = null;
		this.coefficientP = null;
		this.coefficientQ = null;
		this.discriminant = null;
		this.discriminantSquareRoot = null;
		this.root1 = null;
		this.root2 = null;
		this.pointX = null;
		this.pointY = null;
		this.expandedPolynomial = null;
		
		super.clearAll();
	}

	@Override
	public void setCell(int row, Expression result) {
		QuadraticSymbol symbol = QuadraticSymbol.values()[row];
		
		switch (symbol) {
		case CoefficientA:
			this.coefficientA = result;
			break;
		case CoefficientB:
			this.coefficientB = result;
			break;
		case CoefficientC:
			this.coefficientC = result;
			break;
		case Discriminant:
			this.discriminant = result;
			break;
		case DiscriminantSquareRoot:
			this.discriminantSquareRoot = result;
			break;
		case Root1:
			this.root1 = result;
			break;
		case Root2:
			this.root2 = result;
			break;
		case Root0:
			// A single-root value from Root0 goes into root1. A null coming from Root0 is ignored
			// when Root1 is an input row, so clearing the derived Root0 cache cannot erase a root
			// the user typed.
			if (result != null || !this.inputRows.contains(QuadraticSymbol.Root1.ordinal())) {
				this.root1 = result;
			}
			break;
		case CoefficientP:
			this.coefficientP = result;
			break;
		case CoefficientQ:
			this.coefficientQ = result;
			break;
		case PointX:
			this.pointX = result;
			break;
		case PointY:
			this.pointY = result;
			break;
		}
	}
	
	@Override
	public Validation createResult(int row, Expression expression) {
		QuadraticSymbol symbol = QuadraticSymbol.values()[row];
		Validation result = null;

		if (hasContent(expression)) {
			// The row is recalculated before validation, and a failing validation returns before
			// the field changes, so an invalid entry leaves the previous value in place.
			recalculateRow(row);

			result = validateCoefficient(row, expression);
			if (result.hasErrors()) {
				return result;
			}
		}

		switch (symbol) {
		case CoefficientA:
			setCoefficientA(expression);
			break;
		case CoefficientB:
			setCoefficientB(expression);
			break;
		case CoefficientC:
			setCoefficientC(expression);
			break;
		case Discriminant:
			setDiscriminant(expression);
			break;
		case DiscriminantSquareRoot:
			setDiscriminantSquareRoot(expression);
			break;
		case Root1:
			setRoot1(expression);
			break;
		case Root2:
			setRoot2(expression);
			break;
		case CoefficientP:
			setCoefficientP(expression);
			break;
		case CoefficientQ:
			setCoefficientQ(expression);
			break;
		case PointX:
			setPointX(expression);
			break;
		case PointY:
			setPointY(expression);
			break;
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Evaluates the expression numerically and wraps the result in Bounds. Every row is checked
	 * for an unrepresentable value. Only CoefficientA also rejects values within epsilon of 0,
	 * which keeps a from being zero.
	 */
	private Validation validateCoefficient(int row, Expression expression) {
		QuadraticSymbol symbol = QuadraticSymbol.values()[row];
		// The validation carries the row's current cell content from data so messages can refer to
		// what the user typed.
		Validation validation = new Validation(row, this.data.getCell(row));
		Bounds bounds = new Bounds(expression.evaluate());

		// The representability check runs first; when it fails, the zero check for a is skipped,
		// so at most one message is added.
		if (MathUtils.isUnrepresentable(bounds.getScale())) {
			validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
		}
		else {
			switch (symbol) {
			case CoefficientA:
				// For example, a = 0.0 or any value that equalsWithinEpsilon treats as 0 adds an
				// error, and createResult then keeps the old coefficient.
				if (MathUtils.equalsWithinEpsilon(bounds.getScale(), 0)) {
					validation.addMessage(new Message(Message.Severity.Error, String.format(Translator.translate("Wartość musi być różna od %s"), 0)));
				}
				break;
			default:
				break;
			}
		}
		return validation;
	}
	
	@Override
	public void clearCaches() {
		for (int row : this.dirtyRows) {
			setCell(row, (Expression)null);
			// Cell values are only reset when present, so rows that never stored text are left
			// untouched.
			if (getCellValues(row) != null) {
				setCellValues(row, (String[])null);
			}
		}
		super.clearCaches();
	}

	@Override
	public Expression getCell(int row) {
		Expression result;
		QuadraticSymbol symbol = QuadraticSymbol.values()[row];
		switch (symbol) {
		case CoefficientA:
			result = getCoefficientA();
			break;
		case CoefficientB:
			result = getCoefficientB();
			break;
		case CoefficientC:
			result = getCoefficientC();
			break;
		case Discriminant:
			result = getDiscriminant();
			break;
		case DiscriminantSquareRoot:
			result = getDiscriminantSquareRoot();
			break;
		case Root1:
			result = getRoot1();
			break;
		case Root2:
			result = getRoot2();
			break;
		case CoefficientP:
			result = getCoefficientP();
			break;
		case CoefficientQ:
			result = getCoefficientQ();
			break;
		case PointX:
			result = getPointX();
			break;
		case PointY:
			result = getPointY();
			break;
		default:
			result = null;
			break;
		}
		return result;
	}

	@Override
	protected void invalidate() {
		boolean recheck;
		recomputeInputs();
		// A clone is taken so that adding dirty and derived rows to knownRows never changes
		// inputRows itself.
		ArrayList<Integer> knownRows = (ArrayList<Integer>)inputRows.clone();
		knownRows.addAll((ArrayList<Integer>)dirtyRows.clone());
		// keep deriving values until a pass adds nothing new
		do {
			// knownRows grows only at the end of a pass, so a value derived in one pass unlocks
			// its dependents only in the next. For Standard with a, b, c: pass 1 gives
			// Discriminant and P; pass 2 gives the square root and Q; pass 3 gives the roots; pass
			// 4 adds nothing and ends the loop.
			recheck = false;
			// canDerive has no case for CoefficientA, so this check always returns false and a is
			// only ever an input.
			if (canDerive(QuadraticSymbol.CoefficientA, knownRows)) {
				dirtyRows.add(QuadraticSymbol.CoefficientA.ordinal());
				recheck = true;
			}
			// B is checked before C on purpose. The B derivation also writes coefficientC, and the
			// C check only marks the row.
			if (canDerive(QuadraticSymbol.CoefficientB, knownRows)) {
				dirtyRows.add(QuadraticSymbol.CoefficientB.ordinal());
				recheck = true;
			}
			if (canDerive(QuadraticSymbol.CoefficientC, knownRows)) {
				dirtyRows.add(QuadraticSymbol.CoefficientC.ordinal());
				recheck = true;
			}
			if (canDerive(QuadraticSymbol.Discriminant, knownRows)) {
				dirtyRows.add(QuadraticSymbol.Discriminant.ordinal());
				recheck = true;
			}
			if (canDerive(QuadraticSymbol.DiscriminantSquareRoot, knownRows)) {
				dirtyRows.add(QuadraticSymbol.DiscriminantSquareRoot.ordinal());
				recheck = true;
			}
			if (canDerive(QuadraticSymbol.Root1, knownRows)) {
				dirtyRows.add(QuadraticSymbol.Root1.ordinal());
				recheck = true;
			}
			if (canDerive(QuadraticSymbol.Root2, knownRows)) {
				dirtyRows.add(QuadraticSymbol.Root2.ordinal());
				recheck = true;
			}
			if (canDerive(QuadraticSymbol.Root0, knownRows)) {
				dirtyRows.add(QuadraticSymbol.Root0.ordinal());
				recheck = true;
			}
			if (canDerive(QuadraticSymbol.CoefficientP, knownRows)) {
				dirtyRows.add(QuadraticSymbol.CoefficientP.ordinal());
				recheck = true;
			}
			if (canDerive(QuadraticSymbol.CoefficientQ, knownRows)) {
				dirtyRows.add(QuadraticSymbol.CoefficientQ.ordinal());
				recheck = true;
			}
			// canDerive has no case for PointX, so this is always false and the x of a point value
			// must be entered.
			if (canDerive(QuadraticSymbol.PointX, knownRows)) {
				dirtyRows.add(QuadraticSymbol.PointX.ordinal());
				recheck = true;
			}
			if (canDerive(QuadraticSymbol.PointY, knownRows)) {
				dirtyRows.add(QuadraticSymbol.PointY.ordinal());
				recheck = true;
			}
			
			// The loop terminates because canDerive returns false for any row already known, and
			// each true result adds a new row here. At most one pass per derivable symbol can
			// report a change.
			knownRows.addAll((ArrayList<Integer>)dirtyRows.clone());
		}
		while (recheck);

		// Steps are only built when the form's entry rows are real inputs; derived values alone
		// never trigger buildSteps.
		if (isFormComplete()) {
			buildSteps();
		}
	}
	
	public boolean isFormComplete() {
		// && binds tighter than ||, so this reads as three alternatives, one per entry set.
		// Standard and VietasFormulas need a, b, c; Vertex needs a, p, q; Factored needs a, Root1,
		// Root2. Derived rows in knownRows do not count.
		return (form == FunctionForm.Standard || form == FunctionForm.VietasFormulas) && inputRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && inputRows.contains(QuadraticSymbol.CoefficientB.ordinal()) && inputRows.contains(QuadraticSymbol.CoefficientC.ordinal())
				|| form == FunctionForm.Vertex && inputRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && inputRows.contains(QuadraticSymbol.CoefficientP.ordinal()) && inputRows.contains(QuadraticSymbol.CoefficientQ.ordinal())
				|| form == FunctionForm.Factored && inputRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && inputRows.contains(QuadraticSymbol.Root1.ordinal()) && inputRows.contains(QuadraticSymbol.Root2.ordinal());
	}
	
	// computes the symbol when the values it depends on are known; returns whether it was derived
	private boolean canDerive(QuadraticSymbol symbol, ArrayList<Integer> knownRows) {
		boolean result = false;
		// A row already known is never recomputed in the same invalidate call, which is also what
		// stops the fixpoint loop.
		if (!knownRows.contains(symbol.ordinal())) {
			switch (symbol) {
			case CoefficientB:
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientP.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientQ.ordinal())) {
					// deriveFromVertex fills both coefficientB and coefficientC and the expanded
					// polynomial. The break skips the roots-based derivation when vertex data is
					// present.
					deriveFromVertex();
					result = true;

					break;
				}
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.Root1.ordinal()) && knownRows.contains(QuadraticSymbol.Root2.ordinal())) {
					deriveFromRoots();
					result = true;
				}
				break;
			// No computation here: the matching B case already set coefficientC from the same
			// three rows, and the two cases use identical conditions so they fire in the same
			// pass.
			case CoefficientC:
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientP.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientQ.ordinal())) {
					result = true;
					break;
				}
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.Root1.ordinal()) && knownRows.contains(QuadraticSymbol.Root2.ordinal())) {
					result = true;
				}
				break;
			case Discriminant:
				// Needs a, b and c all known. In the Vertex form these are derived in pass 1, so
				// the discriminant appears in pass 2.
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientB.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientC.ordinal())) {
					computeDiscriminant();
					result = true;
				}
				break;
			case DiscriminantSquareRoot:
				if (knownRows.contains(QuadraticSymbol.Discriminant.ordinal())) {
					computeDiscriminantSquareRoot();
					result = true;
				}
				break;
			case Root1:
				// Root1, Root2 and Root0 share the same condition, and each still reports true
				// when computeRoot returns early. All three rows therefore become known in the
				// same pass whichever branch applies.
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientB.ordinal()) && knownRows.contains(QuadraticSymbol.DiscriminantSquareRoot.ordinal())) {
					computeRoot(symbol);
					result = true;
				}
				break;
			case Root2:
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientB.ordinal()) && knownRows.contains(QuadraticSymbol.DiscriminantSquareRoot.ordinal())) {
					computeRoot(symbol);
					result = true;
				}
				break;
			case Root0:
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientB.ordinal()) && knownRows.contains(QuadraticSymbol.DiscriminantSquareRoot.ordinal())) {
					computeRoot(symbol);
					result = true;
				}
				break;
			case CoefficientP:
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientB.ordinal())) {
					computeCoefficientP();
					result = true;
				}
				break;
			case CoefficientQ:
				if (knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.Discriminant.ordinal())) {
					computeCoefficientQ();
					result = true;
				}
				break;
			case PointY:
				// Only the branch matching the current form may fire, and each requires PointX
				// plus that form's own entry rows. For VietasFormulas none matches, so PointY is
				// never derived.
				if (this.form == FunctionForm.Vertex && knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientP.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientQ.ordinal()) && knownRows.contains(QuadraticSymbol.PointX.ordinal())) {
					computePointY();
					result = true;
					break;
				}
				if (this.form == FunctionForm.Factored && knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.Root1.ordinal()) && knownRows.contains(QuadraticSymbol.Root2.ordinal()) && knownRows.contains(QuadraticSymbol.PointX.ordinal())) {
					computePointY();
					result = true;
					break;
				}
				if (this.form == FunctionForm.Standard && knownRows.contains(QuadraticSymbol.CoefficientA.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientB.ordinal()) && knownRows.contains(QuadraticSymbol.CoefficientC.ordinal()) && knownRows.contains(QuadraticSymbol.PointX.ordinal())) {
					computePointY();
					result = true;
				}
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	public boolean isDiscriminantZero() {
		// True only when a discriminant is set and its evaluated value is unrepresentable to
		// MathUtils. In buildSteps this flag suppresses the square-root step, the roots and
		// factored sections, and the inequalities.
		return this.discriminant != null ? MathUtils.isUnrepresentable(this.discriminant.evaluate()) : false;
	}

	public boolean hasRationalDiscriminant() {
		// Returns the discriminant's isNegative() result, false when there is none. In buildSteps
		// and computeRoot this selects the single-root (−b/2a) path.
		return this.discriminant != null ? this.discriminant.isNegative() : false;
	}

	public boolean isDiscriminantNegative() {
		// Numeric test on the evaluated discriminant; null gives false.
		return this.discriminant != null ? MathUtils.lessThan(this.discriminant.evaluate(), 0) : false;
	}
	
	private void buildSteps() {
		// The three flags are made exclusive by this order: a zero result forces the other two
		// false, and a true single-root flag forces negativeDiscriminant false. Later branches
		// rely on at most one being set.
		boolean zeroDiscriminant = isDiscriminantZero();
		boolean integralRoots = zeroDiscriminant ? false : hasRationalDiscriminant();
		boolean negativeDiscriminant = integralRoots ? false : isDiscriminantNegative();
		// coefficientA is evaluated without a null check. isFormComplete, checked by invalidate
		// before calling this, guarantees a is an input row.
		boolean positiveCoefficientA = MathUtils.greaterThan(this.coefficientA.evaluate(), 0);
		
		// Replaces the output list on every call, so groups never pile up across recalculations.
		this.outputs = new ArrayList<NodeGroup>();
		NodeGroup group;
		NodeGroup standardFormGroup = new NodeGroup();
		if (this.form == FunctionForm.Standard || this.form == FunctionForm.VietasFormulas) {
			standardFormGroup.setName(Translator.translate("Postać ogólna"));
			standardFormGroup.addNode(new TokenNode(builder.format(builder.getLabel(), getExpandedPolynomial())));
			this.outputs.add(standardFormGroup);
			
			// The point-value group appears only when both point fields are set and the PointY row
			// has rendered steps; computePointY writes those steps only for the Standard, Vertex
			// and Factored forms.
			if (this.pointX != null && this.pointY != null && getResult(QuadraticSymbol.PointY.ordinal()) != null) {
				group = new NodeGroup();
				group.setName(Translator.translate("Wartość funkcji w x"));
				group.addNodesFrom(getResult(QuadraticSymbol.PointY.ordinal()), 0);
				this.outputs.add(group);
			}
		}
		
		// VietasFormulas skips every group from here down to its own branch at the end of the
		// method.
		if (this.form != FunctionForm.VietasFormulas) {
			if (this.form == FunctionForm.Vertex) {
				group = new NodeGroup();
				group.setName(Translator.translate("Postać kanoniczna"));
				group.addNode(new TokenNode(buildFormula(FunctionForm.Vertex)));
				this.outputs.add(group);

				if (this.pointX != null && this.pointY != null && getResult(QuadraticSymbol.PointY.ordinal()) != null) {
					group = new NodeGroup();
					group.setName(Translator.translate("Wartość funkcji w x"));
					group.addNodesFrom(getResult(QuadraticSymbol.PointY.ordinal()), 0);
					this.outputs.add(group);
				}

				group = new NodeGroup();
				group.setName(Translator.translate("Postać ogólna"));
				group.addNode(new TokenNode(buildFormula(FunctionForm.Standard), 1));
				group.addNode(new TokenNode(builder.format(QuadraticSymbol.CoefficientA.ordinal(), this.coefficientA)));
				group.addNode(new TokenNode(builder.format(QuadraticSymbol.CoefficientB.ordinal(), this.coefficientB)));
				group.addNode(new TokenNode(builder.format(QuadraticSymbol.CoefficientC.ordinal(), this.coefficientC)));
				this.outputs.add(group);
			}
			else if (this.form == FunctionForm.Factored) {
				group = new NodeGroup();
				group.setName(Translator.translate("Postać iloczynowa"));
				
				// With a single root x0 the factored form becomes a(x − x0)². setFraction(new
				// Fraction(2)) applies the same exponent 2 that getExpandedPolynomial uses for x².
				if (integralRoots) {
					Sum xMinusRoot1 = new Sum(new Expression2(builder.getVariable(), builder.getModelNames()), Sum.Operator.Addition);
					xMinusRoot1.addOperand(Sum.product(this.root1, new Fraction2(-1)));
					xMinusRoot1.simplify();
					xMinusRoot1.setFraction(new Fraction(2));

					Sum aTimesXMinusRoot1 = new Sum(this.coefficientA.copy(), Sum.Operator.Multiplication);
					aTimesXMinusRoot1.addOperand(xMinusRoot1);
					aTimesXMinusRoot1.simplifyDeep();
					
					group.addNode(new TokenNode(builder.format(builder.getLabel(), aTimesXMinusRoot1)));
				} else if (!negativeDiscriminant) {
					Sum xMinusRoot1 = new Sum(new Expression2(builder.getVariable(), builder.getModelNames()), Sum.Operator.Addition);
					xMinusRoot1.addOperand(Sum.product(this.root1, new Fraction2(-1)));
					xMinusRoot1.simplify();

					Sum xMinusRoot2 = new Sum(new Expression2(builder.getVariable(), builder.getModelNames()), Sum.Operator.Addition);
					xMinusRoot2.addOperand(Sum.product(this.root2, new Fraction2(-1)));
					xMinusRoot2.simplify();

					Sum aTimesXMinusRoot1 = new Sum(this.coefficientA.copy(), Sum.Operator.Multiplication);
					aTimesXMinusRoot1.addOperand(xMinusRoot1);
					aTimesXMinusRoot1.addOperand(xMinusRoot2);
					aTimesXMinusRoot1.simplifyDeep();
					
					group.addNode(new TokenNode(builder.format(builder.getLabel(), aTimesXMinusRoot1)));
				}
				// When neither branch runs, because the discriminant is below zero, the named
				// group is still added with no nodes.
				this.outputs.add(group);

				if (this.pointX != null && this.pointY != null && getResult(QuadraticSymbol.PointY.ordinal()) != null) {
					group = new NodeGroup();
					group.setName(Translator.translate("Wartość funkcji w x"));
					group.addNodesFrom(getResult(QuadraticSymbol.PointY.ordinal()), 0);
					this.outputs.add(group);
				}

				group = new NodeGroup();
				group.setName(Translator.translate("Postać ogólna"));
				group.addNode(new TokenNode(buildFormula(FunctionForm.Standard), 1));
				group.addNode(new TokenNode(builder.format(QuadraticSymbol.CoefficientA.ordinal(), this.coefficientA)));
				group.addNode(new TokenNode(builder.format(QuadraticSymbol.CoefficientB.ordinal(), this.coefficientB)));
				group.addNode(new TokenNode(builder.format(QuadraticSymbol.CoefficientC.ordinal(), this.coefficientC)));
				this.outputs.add(group);
			}
			
			group = new NodeGroup();
			group.setName(Translator.translate("Wyróżnik trójmianu kwadratowego"));
			// The discriminant group copies nodes already rendered by computeDiscriminant, and,
			// unless zeroDiscriminant is set, the square-root row's nodes from
			// computeDiscriminantSquareRoot, separated by an empty spacer node.
			group.addNodesFrom(getResult(QuadraticSymbol.Discriminant.ordinal()), 0);
			if (!zeroDiscriminant) {
				group.addNode(new TokenNode(new String[]{}, 1));
				group.addNodesFrom(getResult(QuadraticSymbol.DiscriminantSquareRoot.ordinal()), 0);
			}
			this.outputs.add(group);
			
			// The Factored form already showed its roots as input, so only the other two forms get
			// the roots and factored-form sections.
			if (this.form != FunctionForm.Factored && !zeroDiscriminant) {
				group = new NodeGroup();
				group.setName(Translator.translate("Pierwiastki"));
				// In the single-root case only the Root0 steps exist; Root1 and Root2 returned
				// early in computeRoot.
				if (integralRoots) {
					group.addNodesFrom(getResult(QuadraticSymbol.Root0.ordinal()), 0);
				} else {
					group.addNodesFrom(getResult(QuadraticSymbol.Root1.ordinal()), 0);
					group.addNode(new TokenNode(new String[]{}, 1));
					group.addNodesFrom(getResult(QuadraticSymbol.Root2.ordinal()), 0);
				}
				this.outputs.add(group);
				
				group = new NodeGroup();
				group.setName(Translator.translate("Postać iloczynowa"));
				if (integralRoots) {
					group.addNode(new TokenNode(builder.getRootFormulaShort()));
					group.addNode(new TokenNode(builder.renderPerfectSquareForm(this.coefficientA, this.root1, null)));
					
					Sum xMinusRoot1 = new Sum(new Expression2(builder.getVariable(), builder.getModelNames()), Sum.Operator.Addition);
					xMinusRoot1.addOperand(Sum.product(this.root1, new Fraction2(-1)));
					xMinusRoot1.simplify();
					xMinusRoot1.setFraction(new Fraction(2));

					Sum aTimesXMinusRoot1 = new Sum(this.coefficientA.copy(), Sum.Operator.Multiplication);
					aTimesXMinusRoot1.addOperand(xMinusRoot1);
					aTimesXMinusRoot1.simplifyDeep();
					
					group.addNode(new TokenNode(builder.format(builder.getLabel(), aTimesXMinusRoot1)));
				} else if (!negativeDiscriminant) {
					group.addNode(new TokenNode(builder.getFactoredFormula()));
					group.addNode(new TokenNode(builder.renderFactoredForm(this.coefficientA, this.root1, this.root2, null)));

					Sum xMinusRoot1 = new Sum(new Expression2(builder.getVariable(), builder.getModelNames()), Sum.Operator.Addition);
					xMinusRoot1.addOperand(Sum.product(this.root1, new Fraction2(-1)));
					xMinusRoot1.simplify();

					Sum xMinusRoot2 = new Sum(new Expression2(builder.getVariable(), builder.getModelNames()), Sum.Operator.Addition);
					xMinusRoot2.addOperand(Sum.product(this.root2, new Fraction2(-1)));
					xMinusRoot2.simplify();

					Sum aTimesXMinusRoot1 = new Sum(this.coefficientA.copy(), Sum.Operator.Multiplication);
					aTimesXMinusRoot1.addOperand(xMinusRoot1);
					aTimesXMinusRoot1.addOperand(xMinusRoot2);
					aTimesXMinusRoot1.simplifyDeep();
					
					group.addNode(new TokenNode(builder.format(builder.getLabel(), aTimesXMinusRoot1)));
				} else {
					String[] field = {Translator.translate("Brak")};
					group.addNode(new TokenNode(field));
				}
				this.outputs.add(group);
			}

			group = new NodeGroup();
			group.setName(Translator.translate("Wierzchołek"));
			// The vertex group joins the p and q rows' rendered steps and ends with the point (p,
			// q) in bold.
			group.addNode(new TokenNode(builder.getVertexPoint()));
			group.addNode(new TokenNode(new String[]{}, 1));
			group.addNodesFrom(getResult(QuadraticSymbol.CoefficientP.ordinal()), 0);
			group.addNode(new TokenNode(new String[]{}, 1));
			group.addNodesFrom(getResult(QuadraticSymbol.CoefficientQ.ordinal()), 0);
			group.addNode(new TokenNode(new String[]{}, 1));
			group.addNode(new TokenNode(builder.renderVertexPoint(this.coefficientP, this.coefficientQ), 0, 0, TextStyle.NormalBold));
			this.outputs.add(group);

			// Vertex input already shows its canonical form at the top, so it is only repeated
			// here for the other forms.
			if (this.form != FunctionForm.Vertex) {
				group = new NodeGroup();
				group.setName(Translator.translate("Postać kanoniczna"));
				group.addNode(new TokenNode(builder.getVertexFormula()));
				group.addNode(new TokenNode(builder.renderVertexForm(this.coefficientA, this.coefficientP, this.coefficientQ, null)));
				group.addNode(new TokenNode(buildFormula(FunctionForm.Vertex)));
				this.outputs.add(group);
			}

			group = new NodeGroup();
			group.setName(Translator.translate("Punkt przecięcia z OY"));
			group.addNode(new TokenNode(builder.getVertexCoordinates()));
			// The y-intercept is rendered from coefficientC alone, since f(0) = c.
			group.addNode(new TokenNode(builder.renderVertexCoordinates(this.coefficientC)));
			this.outputs.add(group);
			
			// Monotonicity and inequalities need a's sign, so both are skipped when a evaluates to
			// something MathUtils cannot represent.
			if (!MathUtils.isUnrepresentable(this.coefficientA.evaluate())) {
				group = new NodeGroup();
				group.setName(Translator.translate("Monotoniczność"));
				// The split point is p, the vertex x. Both intervals share the ExpressionPair
				// objects holding p, and the sign of a decides which one goes to which slope
				// description.
				ExpressionPair rightInterval = new ExpressionPair(), leftInterval = new ExpressionPair();
				IntervalSet growingSet, decreasingSet;
				
				leftInterval.setFirst(new Expression2(IntervalSet.NEG_INFINITY_SYMBOL));
				leftInterval.setSecond(this.coefficientP);
				rightInterval.setFirst(this.coefficientP);
				rightInterval.setSecond(new Expression2(IntervalSet.INFINITY_SYMBOL));

				if (positiveCoefficientA) {
					growingSet = new IntervalSet();
					growingSet.getIntervals().add(leftInterval);
					decreasingSet = new IntervalSet();
					decreasingSet.getIntervals().add(rightInterval);
				} else {
					growingSet = new IntervalSet();
					growingSet.getIntervals().add(rightInterval);
					decreasingSet = new IntervalSet();
					decreasingSet.getIntervals().add(leftInterval);
				}
				
				group.addNode(new TokenNode(builder.getSlopeDescription(false, growingSet)));
				group.addNode(new TokenNode(builder.getSlopeDescription(true, decreasingSet)));
				this.outputs.add(group);

				if (!zeroDiscriminant) {
					group = new NodeGroup();
					group.setName(Translator.translate("Nierówności"));
					IntervalSet lessSet, greaterSet, lessOrEqualSet, greaterOrEqualSet;
					// This branch covers the single-root and the below-zero discriminant cases.
					// The ≤ set holds one ExpressionPair with no bounds set, and the > set is
					// empty.
					if (negativeDiscriminant || integralRoots) {
						leftInterval = new ExpressionPair();
						lessOrEqualSet = new IntervalSet();
						lessOrEqualSet.getIntervals().add(leftInterval);
						greaterSet = new IntervalSet();
						
						lessSet = new IntervalSet();
						// With a single root x0 the strict set is (−∞, x0) ∪ (x0, ∞). Without real
						// roots the strict set is the same unbounded one as the ≤ set.
						if (integralRoots) {
							leftInterval = new ExpressionPair();
							leftInterval.setFirst(new Expression2(IntervalSet.NEG_INFINITY_SYMBOL));
							leftInterval.setSecond(this.root1);
							rightInterval = new ExpressionPair();
							rightInterval.setFirst(this.root1);
							rightInterval.setSecond(new Expression2(IntervalSet.INFINITY_SYMBOL));
							lessSet = new IntervalSet();
							lessSet.getIntervals().add(leftInterval);
							lessSet.getIntervals().add(rightInterval);
						} else {
							lessSet = lessOrEqualSet;
						}
						greaterOrEqualSet = new IntervalSet();
						// With a single root the ≥ set is the one-point pair [x0, x0], built with
						// both endpoint flags cleared through setFirstEnabled and
						// setSecondEnabled. Without real roots it reuses the empty > set.
						if (integralRoots) {
							leftInterval = new ExpressionPair();
							leftInterval.setFirst(this.root1);
							leftInterval.setFirstEnabled(false);
							leftInterval.setSecond(this.root1);
							leftInterval.setSecondEnabled(false);
							greaterOrEqualSet = new IntervalSet();
							greaterOrEqualSet.getIntervals().add(leftInterval);
						} else {
							greaterOrEqualSet = greaterSet;
						}
						
						// A positive a pairs the > and ≥ descriptions with the sets outside the
						// roots and < and ≤ with the sets between them. A negative a swaps each
						// pair.
						if (positiveCoefficientA) {
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.GreaterThan, lessSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.GreaterThanOrEqual, lessOrEqualSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.LessThan, greaterSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.LessThanOrEqual, greaterOrEqualSet)));
						} else {
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.GreaterThan, greaterSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.GreaterThanOrEqual, greaterOrEqualSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.LessThan, lessSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.LessThanOrEqual, lessOrEqualSet)));
						}
					} else if (!negativeDiscriminant) {
						Expression biggerRoot, smallerRoot;
						// Roots are ordered by their evaluated values so the intervals read left
						// to right. For example, roots 3 and −1 give smallerRoot −1 and biggerRoot
						// 3.
						if (MathUtils.greaterOrEqual(this.root1.evaluate(), this.root2.evaluate())) {
							biggerRoot = this.root1;
							smallerRoot = this.root2;
						} else {
							biggerRoot = this.root2;
							smallerRoot = this.root1;
						}

						// With roots −1 and 3 the strict outside set is (−∞, −1) ∪ (3, ∞). For a =
						// 1 that is where f(x) > 0.
						leftInterval = new ExpressionPair();
						leftInterval.setFirst(new Expression2(IntervalSet.NEG_INFINITY_SYMBOL));
						leftInterval.setSecond(smallerRoot);
						rightInterval = new ExpressionPair();
						rightInterval.setFirst(biggerRoot);
						rightInterval.setSecond(new Expression2(IntervalSet.INFINITY_SYMBOL));
						lessSet = new IntervalSet();
						lessSet.getIntervals().add(leftInterval);
						lessSet.getIntervals().add(rightInterval);
						
						// The non-strict versions are the same intervals with the root endpoint's
						// flag cleared, so they differ from the strict sets only at x1 and x2.
						leftInterval = new ExpressionPair();
						leftInterval.setFirst(new Expression2(IntervalSet.NEG_INFINITY_SYMBOL));
						leftInterval.setSecond(smallerRoot);
						leftInterval.setSecondEnabled(false);
						rightInterval = new ExpressionPair();
						rightInterval.setFirst(biggerRoot);
						rightInterval.setFirstEnabled(false);
						rightInterval.setSecond(new Expression2(IntervalSet.INFINITY_SYMBOL));
						lessOrEqualSet = new IntervalSet();
						lessOrEqualSet.getIntervals().add(leftInterval);
						lessOrEqualSet.getIntervals().add(rightInterval);

						// Between the roots: (−1, 3) in the example, and the same pair with both
						// endpoint flags cleared for the non-strict case.
						leftInterval = new ExpressionPair();
						leftInterval.setFirst(smallerRoot);
						leftInterval.setSecond(biggerRoot);
						greaterSet = new IntervalSet();
						greaterSet.getIntervals().add(leftInterval);
						
						leftInterval = new ExpressionPair();
						leftInterval.setFirst(smallerRoot);
						leftInterval.setFirstEnabled(false);
						leftInterval.setSecond(biggerRoot);
						leftInterval.setSecondEnabled(false);
						greaterOrEqualSet = new IntervalSet();
						greaterOrEqualSet.getIntervals().add(leftInterval);
						
						if (positiveCoefficientA) {
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.GreaterThan, lessSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.GreaterThanOrEqual, lessOrEqualSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.LessThan, greaterSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.LessThanOrEqual, greaterOrEqualSet)));
						} else {
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.GreaterThan, greaterSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.GreaterThanOrEqual, greaterOrEqualSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.LessThan, lessSet)));
							group.addNode(new TokenNode(builder.getZeroDescription(ComparisonOperator.LessThanOrEqual, lessOrEqualSet)));
						}
					}
					this.outputs.add(group);
				}
			}
		}
		else if (!zeroDiscriminant) {
			// Below-zero discriminant: only Root1's steps are shown, which hold the "no real
			// roots" text written by computeRoot.
			if (negativeDiscriminant) {
				group = new NodeGroup();
				group.setName(Translator.translate("Rozwiązanie"));
				group.addNodesFrom(getResult(QuadraticSymbol.Root1.ordinal()), 0);
				this.outputs.add(group);
			} else {
				group = new NodeGroup();
				group.setName(Translator.translate("Suma pierwiastków"));
				group.addNode(new TokenNode(builder.getRootSum()));
				group.addNode(new TokenNode(builder.renderRootSumFormula(this.coefficientA, this.coefficientB)));
				// The sum of roots must be computed before the product and every later relation,
				// because each of those methods reads sumOfRoots or productOfRoots and returns
				// early while they are null.
				computeSumOfRoots();
				group.addNode(new TokenNode(builder.format(builder.getRootSum(), this.sumOfRoots), 0, 0, TextStyle.NormalBold));
				this.outputs.add(group);

				group = new NodeGroup();
				group.setName(Translator.translate("Iloczyn pierwiastków"));
				group.addNode(new TokenNode(builder.getRootProduct()));
				group.addNode(new TokenNode(builder.renderRootProductFormula(this.coefficientA, this.coefficientC)));
				computeProductOfRoots();
				group.addNode(new TokenNode(builder.format(builder.getRootProduct(), this.productOfRoots), 0, 0, TextStyle.NormalBold));
				this.outputs.add(group);

				group = new NodeGroup();
				group.setName(Translator.translate("Suma odwrotności"));
				// 1/x1 + 1/x2 is undefined if a root is 0, so the group shows "none". root1 is
				// evaluated without a null check, while root2 is checked first.
				if (MathUtils.equalsWithinEpsilon(this.root1.evaluate(), 0)
						|| this.root2 != null && MathUtils.equalsWithinEpsilon(this.root2.evaluate(), 0)) {
					String[] field = {Translator.translate("Brak")};
					group.addNode(new TokenNode(field));
				} else {
					group.addNode(new TokenNode(builder.getSumSquaresExpansion()));
					group.addNode(new TokenNode(builder.getSumExpansion()));
					group.addNode(new TokenNode(builder.getExpandedForm(true)));
					// c = 0 would make −b/c divide by zero, so the sum of reciprocals is not
					// computed.
					if (MathUtils.equalsWithinEpsilon(this.coefficientC.evaluate(), 0)) {
						String[] field = {Translator.translate("Brak")};
						group.addNode(new TokenNode(field));
					} else {
						group.addNode(new TokenNode(builder.renderExpandedForm(false, this.coefficientA, this.coefficientB, this.coefficientC)));
						computeSumOfReciprocals();
						group.addNode(new TokenNode(builder.format(builder.getRootSquaresSum(), this.sumOfReciprocals), 0, 0, TextStyle.NormalBold));
					}
				}
				this.outputs.add(group);

				group = new NodeGroup();
				group.setName(Translator.translate("Suma kwadratów"));
				group.addNode(new TokenNode(builder.getRootSquaresSumTerm()));
				group.addNode(new TokenNode(builder.getRootSquaresSumEquation()));
				group.addNode(new TokenNode(builder.getRootProductTerm()));
				group.addNode(new TokenNode(builder.renderCoefficientSumExpansion(this.coefficientA, this.coefficientB, this.coefficientC)));
				// For a = 1, b = −5, c = 6: S = 5 and P = 6, so the sum of squares is S² − 2P = 25
				// − 12 = 13, matching 2² + 3² = 13.
				computeSumOfSquares();
				group.addNode(new TokenNode(builder.format(builder.getRootSquaresSumTerm(), this.sumOfSquares), 0, 0, TextStyle.NormalBold));
				this.outputs.add(group);

				group = new NodeGroup();
				group.setName(Translator.translate("Suma odwrotności kwadratów"));
				if (MathUtils.equalsWithinEpsilon(this.root1.evaluate(), 0)
						|| this.root2 != null && MathUtils.equalsWithinEpsilon(this.root2.evaluate(), 0)) {
					String[] field = {Translator.translate("Brak")};
					group.addNode(new TokenNode(field));
				} else {
					group.addNode(new TokenNode(builder.getRootSquaresExpansion()));
					group.addNode(new TokenNode(builder.getRootSquaresDifference()));
					group.addNode(new TokenNode(builder.getRootSquaresSumExpansion()));
					group.addNode(new TokenNode(builder.getRootProductExpansion()));
					// Same division-by-zero guard as for the sum of reciprocals, since the result
					// divides by P².
					if (MathUtils.equalsWithinEpsilon(this.coefficientC.evaluate(), 0)) {
						String[] field = {Translator.translate("Brak")};
						group.addNode(new TokenNode(field));
					} else {
						group.addNode(new TokenNode(builder.renderSquaredRootsExpansion(this.coefficientA, this.coefficientB, this.coefficientC)));
						computeSumOfReciprocalSquares();
						group.addNode(new TokenNode(builder.format(builder.getRootSquaresExpansion(), this.sumOfReciprocalSquares), 0, 0, TextStyle.NormalBold));
					}
				}
				this.outputs.add(group);

				group = new NodeGroup();
				group.setName(Translator.translate("Kwadrat sumy"));
				group.addNode(new TokenNode(builder.getRootSumSquared()));
				group.addNode(new TokenNode(builder.renderRootSumSquared(this.coefficientA, this.coefficientB)));
				// Reuses sumOfRoots: in the example (x1 + x2)² = 25.
				computeSquareOfSum();
				group.addNode(new TokenNode(builder.format(builder.getRootSumSquared(), this.squareOfSum), 0, 0, TextStyle.NormalBold));
				this.outputs.add(group);

				group = new NodeGroup();
				group.setName(Translator.translate("Kwadrat różnicy"));
				group.addNode(new TokenNode(builder.getRootDifferenceSquared()));
				group.addNode(new TokenNode(builder.getRootDifferenceSquaredEquation()));
				group.addNode(new TokenNode(builder.getRootSumMinusProduct()));
				group.addNode(new TokenNode(builder.getRootSumMinusFourProduct()));
				group.addNode(new TokenNode(builder.renderDiscriminantExpansion(this.coefficientA, this.coefficientB, this.coefficientC)));
				// S² − 4P in the example is 25 − 24 = 1, equal to (3 − 2)².
				computeSquareOfDifference();
				group.addNode(new TokenNode(builder.format(builder.getRootDifferenceSquared(), this.squareOfDifference), 0, 0, TextStyle.NormalBold));
				this.outputs.add(group);
			}
		}
	}
	
	/**
	 * Writes the discriminant row's steps between beginEdit and endEdit: the formula, the formula
	 * filled with a, b, c, the b² and 4ac parts, then the bold result. It returns without touching
	 * the row when any coefficient is missing.
	 */
	public void computeDiscriminant() {
		if (this.coefficientA == null || this.coefficientB == null || this.coefficientC == null) {
			return;
		}
		
		// step 1
		int row = QuadraticSymbol.Discriminant.ordinal();
		this.beginEdit(row);
		getResult(row).appendNode(new TokenNode(builder.getDiscriminantFormula()));
		// Ties the row's formulas to the a, b and c rows so the result is recomputed from them.
		resetFormulas(row, new int[]{QuadraticSymbol.CoefficientA.ordinal(), QuadraticSymbol.CoefficientB.ordinal(), QuadraticSymbol.CoefficientC.ordinal()});
		
		// step 2
		getResult(row).appendNode(new TokenNode(builder.renderDiscriminantFormula(this.coefficientA, this.coefficientB, this.coefficientC)));
		// Sum.scale with Fraction(2) forms b², and Fraction(1, 2) is used the same way for the
		// square root later. For a = 1, b = −5, c = 6 the parts are 25 and 24, giving Δ = 25 − 24
		// = 1.
		Expression bSquaredExpression = Sum.scale(this.coefficientB, new Fraction(2));
		Expression fourACExpression = Sum.product(Sum.product(this.coefficientA, this.coefficientC), new Fraction2(4));
		this.discriminant = Sum.sum(bSquaredExpression, Sum.product(fourACExpression, new Fraction2(-1)));

		// step 3
		getResult(row).appendNode(new TokenNode(builder.format(row, 1, bSquaredExpression, 2, fourACExpression)));
		getResult(row).appendNode(new TokenNode(builder.format(row, this.discriminant), 0, 0, TextStyle.NormalBold));
		this.endEdit(row);
	}

	/**
	 * Needs a discriminant. Below zero it stores no root and writes a "Δ < 0" field as both the
	 * step and the row's cell text; otherwise it renders √Δ and then its value.
	 */
	public void computeDiscriminantSquareRoot() {
		if (this.discriminant == null) {
			return;
		}
		
		// step 1
		int row = QuadraticSymbol.DiscriminantSquareRoot.ordinal();
		this.beginEdit(row);
		resetFormulas(row, new int[]{QuadraticSymbol.Discriminant.ordinal()});
		// A separate one-row CellStore carries this row's cell content so StandardFormulas can
		// render the square-root expression without touching the sheet's data.
		CellStore data = new CellStore();
		data.setCellValues(0, this.data.getCell(QuadraticSymbol.DiscriminantSquareRoot.ordinal()));
    	StandardFormulas formulas = new StandardFormulas(data);
		
    	// step 2
		if (MathUtils.lessThan(this.discriminant.evaluate(), 0)) {
			this.discriminantSquareRoot = null;
			String[] field = builder.format(QuadraticSymbol.Discriminant.ordinal(), "0", ComparisonOperator.LessThan);
			getResult(row).appendNode(new TokenNode(field));
			setCellValues(row, field);
		} else {
        	getResult(row).appendNode(new TokenNode(builder.format(row, formulas.squareRoot(this.discriminant))));
        	// For Δ = 1 this gives 1. The value feeds computeRoot through discriminantSquareRoot.
        	this.discriminantSquareRoot = Sum.scale(this.discriminant, new Fraction(1, 2));
        	getResult(row).appendNode(new TokenNode(builder.format(row, this.discriminantSquareRoot)));
		}
		this.endEdit(row);
	}

	/**
	 * Handles Root1, Root2 and Root0. The discriminant's isNegative() result decides which of
	 * these rows may write: only Root0 when true, only Root1 and Root2 when false. The others
	 * return without opening an edit.
	 */
	public void computeRoot(QuadraticSymbol symbol) {
		if (this.coefficientA == null || this.coefficientB == null || this.discriminant == null) {
			return;
		}
		
		double discriminantValue = this.discriminant.evaluate();
		boolean negativeDiscriminant = this.discriminant.isNegative();
		if (negativeDiscriminant && symbol != QuadraticSymbol.Root0 || !negativeDiscriminant && symbol == QuadraticSymbol.Root0) {
			return;
		}
		
		// step 1
		int row = symbol.ordinal();
		this.beginEdit(row);
		// Inside an allowed row, an evaluated discriminant below zero writes the translated
		// no-real-roots text to both the result and the cell values instead of a number.
		if (MathUtils.lessThan(discriminantValue, 0)) {
			String[] field = {Translator.translate("Brak pierwiastków rzeczywistych")};
			getResult(row).appendNode(new TokenNode(field));
			setCellValues(row, field);
		} else if (negativeDiscriminant) {
			// Single-root path: x0 = −b / (2a). For a = 1, b = −4 this gives 2, and setCell(Root0)
			// stores it in root1.
			getResult(row).appendNode(new TokenNode(builder.getRootFormulaSimplified(row)));

			// step 2
			Expression minusBExpression = Sum.product(this.coefficientB, new Fraction2(-1));
			
			// step 3
			getResult(row).appendNode(new TokenNode(builder.renderRootFormulaSimplified(row, this.coefficientA, this.coefficientB)));

			// step 4
			Sum root1Expression = new Sum(minusBExpression, Sum.Operator.Division);
			root1Expression.addOperand(Sum.product(this.coefficientA, new Fraction2(2)));
			root1Expression.simplify();
			setCell(row, root1Expression);
			
			// step 5
			getResult(row).appendNode(new TokenNode(builder.format(row, root1Expression), 0, 0, TextStyle.NormalBold));
		} else {
			getResult(row).appendNode(new TokenNode(builder.getRootFormula(row)));

			// step 2
			Expression minusBExpression = Sum.product(this.coefficientB, new Fraction2(-1));
			
			// step 3
			Expression deltaPlusOrMinus = symbol == QuadraticSymbol.Root1 ? this.discriminantSquareRoot : Sum.product(this.discriminantSquareRoot, new Fraction2(-1));
			getResult(row).appendNode(new TokenNode(builder.renderRootFormula(row, this.coefficientA, this.coefficientB, this.discriminantSquareRoot)));

			// step 4
			Sum root1Expression = new Sum(Sum.sum(minusBExpression, deltaPlusOrMinus), Sum.Operator.Division);
			root1Expression.addOperand(Sum.product(this.coefficientA, new Fraction2(2)));
			// The unsimplified fraction is rendered before simplify() so the worked step shows (−b
			// ± √Δ) / 2a ahead of the reduced value.
			getResult(row).appendNode(new TokenNode(builder.format(row, root1Expression, null, false)));

			// step 5
			root1Expression.simplify();
			setCell(row, root1Expression);

			// step 6
			getResult(row).appendNode(new TokenNode(builder.format(row, root1Expression), 0, 0, TextStyle.NormalBold));
		}
		this.endEdit(row);
	}

	/**
	 * p = −b / (2a), the vertex x. For a = 1, b = −5 it is 5/2. The rendered steps reuse the
	 * simplified-root formula, since p has the same shape as the single root.
	 */
	public void computeCoefficientP() {
		if (this.coefficientA == null || this.coefficientB == null) {
			return;
		}
		
		// step 1
		int row = QuadraticSymbol.CoefficientP.ordinal();
		this.beginEdit(row);
		getResult(row).appendNode(new TokenNode(builder.getRootFormulaSimplified(row)));

		// step 2
		Expression minusBExpression = Sum.product(this.coefficientB, new Fraction2(-1));
		
		// step 3
		getResult(row).appendNode(new TokenNode(builder.renderRootFormulaSimplified(row, this.coefficientA, this.coefficientB)));

		// step 4
		Sum pExpression = new Sum(minusBExpression, Sum.Operator.Division);
		pExpression.addOperand(Sum.product(this.coefficientA, new Fraction2(2)));
		pExpression.simplify();
		setCell(row, pExpression);
		
		// step 5
		getResult(row).appendNode(new TokenNode(builder.format(row, pExpression)));
		this.endEdit(row);
	}

	/**
	 * q = −Δ / (4a), the vertex y. For a = 1, Δ = 1 it is −1/4, matching f(5/2) = 6.25 − 12.5 + 6
	 * = −0.25.
	 */
	public void computeCoefficientQ() {
		if (this.coefficientA == null || this.discriminant == null) {
			return;
		}
		
		// step 1
		int row = QuadraticSymbol.CoefficientQ.ordinal();
		this.beginEdit(row);
		getResult(row).appendNode(new TokenNode(builder.getRootFormulaNoDelta()));

		// step 2
		Expression minusDiscriminantExpression = Sum.product(this.discriminant, new Fraction2(-1));
		
		// step 3
		getResult(row).appendNode(new TokenNode(builder.renderRootFormulaNoDelta(this.coefficientA, this.discriminant)));

		// step 4
		Sum qExpression = new Sum(minusDiscriminantExpression, Sum.Operator.Division);
		qExpression.addOperand(Sum.product(this.coefficientA, new Fraction2(4)));
		qExpression.simplify();
		setCell(row, qExpression);
		
		// step 5
		getResult(row).appendNode(new TokenNode(builder.format(row, qExpression)));
		this.endEdit(row);
	}
	
	/**
	 * Turns vertex input into general coefficients without writing any rendered steps: b = −2ap
	 * and c = ap² + q. For a = 2, p = 1, q = 3: b = −4 and c = 5, since 2(x − 1)² + 3 = 2x² − 4x +
	 * 5.
	 */
	public void deriveFromVertex() {
		if (this.coefficientA == null || this.coefficientP == null || this.coefficientQ == null) {
			return;
		}
		
		Sum xMinusPExpression = new Sum(new Expression2(builder.getVariable(), builder.getModelNames()), Sum.Operator.Addition);
		xMinusPExpression.addOperand(Sum.product(this.coefficientP, new Fraction2(-1)));
		xMinusPExpression.simplify();

		Sum aTimesDoubleXMinusPExpression = new Sum(this.coefficientA.copy(), Sum.Operator.Multiplication);
		aTimesDoubleXMinusPExpression.addOperand(Sum.scale(xMinusPExpression, new Fraction(2)));
		aTimesDoubleXMinusPExpression.simplify();
		
		Sum polynomialExpression = new Sum(aTimesDoubleXMinusPExpression, Sum.Operator.Addition);
		polynomialExpression.addOperand(this.coefficientQ.copy());
		polynomialExpression.simplify();
		// Cached in vertex shape, so the general-form display in buildSteps shows this expression
		// rather than a·x² + b·x + c.
		this.expandedPolynomial = polynomialExpression;
		
		this.coefficientB = Sum.product(Sum.product(this.coefficientP, this.coefficientA), new Fraction2(-2));
		this.coefficientC = Sum.sum(Sum.product(Sum.scale(this.coefficientP, new Fraction(2)), this.coefficientA), this.coefficientQ);
	}
	
	/**
	 * Turns root input into general coefficients without rendered steps: b = −a(x1 + x2) and c =
	 * a·x1·x2. For a = 1, x1 = 2, x2 = 3: b = −5 and c = 6.
	 */
	public void deriveFromRoots() {
		if (this.coefficientA == null || this.root1 == null || this.root2 == null) {
			return;
		}
		
		Sum xMinusRoot1Expression = new Sum(new Expression2(builder.getVariable(), builder.getModelNames()), Sum.Operator.Addition);
		xMinusRoot1Expression.addOperand(Sum.product(this.root1, new Fraction2(-1)));
		xMinusRoot1Expression.simplify();

		Sum xMinusRoot2Expression = new Sum(new Expression2(builder.getVariable(), builder.getModelNames()), Sum.Operator.Addition);
		xMinusRoot2Expression.addOperand(Sum.product(this.root2, new Fraction2(-1)));
		xMinusRoot2Expression.simplify();

		Expression aTimesRootsProductExpression = Sum.product(this.coefficientA, Sum.product(xMinusRoot1Expression, xMinusRoot2Expression));
		this.expandedPolynomial = aTimesRootsProductExpression;
		
		this.coefficientB = Sum.product(Sum.product(new Fraction2(-1), this.coefficientA), Sum.sum(this.root1, this.root2));
		this.coefficientC = Sum.product(this.coefficientA, Sum.product(this.root1, this.root2));
	}
	
	/**
	 * Vieta's sum −b/a. For a = 1, b = −5 it is 5.
	 */
	public void computeSumOfRoots() {
		if (this.coefficientA == null || this.coefficientB == null) {
			return;
		}
		
		Sum sumExpression = new Sum(Sum.product(this.coefficientB, new Fraction2(-1)), Sum.Operator.Division);
		sumExpression.addOperand(this.coefficientA.copy());
		sumExpression.simplify();
		this.sumOfRoots = sumExpression;
	}
	
	/**
	 * Vieta's product c/a. For a = 1, c = 6 it is 6.
	 */
	public void computeProductOfRoots() {
		if (this.coefficientA == null || this.coefficientC == null) {
			return;
		}
		
		Sum productExpression = new Sum(this.coefficientC.copy(), Sum.Operator.Division);
		productExpression.addOperand(this.coefficientA.copy());
		productExpression.simplify();
		this.productOfRoots = productExpression;
	}
	
	/**
	 * 1/x1 + 1/x2 = −b/c. For b = −5, c = 6 it is 5/6, equal to 1/2 + 1/3. buildSteps only calls
	 * it when c is not near 0.
	 */
	public void computeSumOfReciprocals() {
		if (this.coefficientB == null || this.coefficientC == null) {
			return;
		}
		
		Sum sumReciprocalsExpression = new Sum(Sum.product(this.coefficientB, new Fraction2(-1)), Sum.Operator.Division);
		sumReciprocalsExpression.addOperand(this.coefficientC.copy());
		sumReciprocalsExpression.simplify();
		this.sumOfReciprocals = sumReciprocalsExpression;
	}
	
	/**
	 * Computes (S² − 2P) / P² from the stored sum S and product P. twoTimesSumExpression holds S²
	 * and twoTimesProductExpression holds P², both built with Sum.scale and Fraction(2). For S =
	 * 5, P = 6: 13/36, equal to 1/4 + 1/9.
	 */
	public void computeSumOfReciprocalSquares() {
		if (this.sumOfRoots == null || this.productOfRoots == null) {
			return;
		}
		
		Expression twoTimesSumExpression = Sum.scale(this.sumOfRoots, new Fraction(2));
		Expression twoTimesProductExpression = Sum.scale(this.productOfRoots, new Fraction(2));
		
		Sum sumReciprocalSquaresExpression = new Sum(Sum.sum(twoTimesSumExpression, Sum.product(this.productOfRoots, new Fraction2(-2))), Sum.Operator.Division);
		sumReciprocalSquaresExpression.addOperand(twoTimesProductExpression);
		sumReciprocalSquaresExpression.simplify();
		this.sumOfReciprocalSquares = sumReciprocalSquaresExpression;
	}
	
	/**
	 * x1² + x2² = S² − 2P. It returns early unless computeSumOfRoots and computeProductOfRoots
	 * have already run.
	 */
	public void computeSumOfSquares() {
		if (this.sumOfRoots == null || this.productOfRoots == null) {
			return;
		}
		
		Expression sumSquaresExpression = Sum.sum(Sum.scale(this.sumOfRoots, new Fraction(2)), Sum.product(this.productOfRoots, new Fraction2(-2)));
		this.sumOfSquares = sumSquaresExpression;
	}
	
	public void computeSquareOfSum() {
		if (this.sumOfRoots == null) {
			return;
		}
		
		Expression squareSumExpression = Sum.scale(this.sumOfRoots, new Fraction(2));
		this.squareOfSum = squareSumExpression;
	}
	
	/**
	 * (x1 − x2)² = S² − 4P, which matches the discriminant divided by a².
	 */
	public void computeSquareOfDifference() {
		if (this.sumOfRoots == null || this.productOfRoots == null) {
			return;
		}
		
		Expression squareDifferenceExpression = Sum.sum(Sum.scale(this.sumOfRoots, new Fraction(2)), Sum.product(this.productOfRoots, new Fraction2(-4)));
		this.squareOfDifference = squareDifferenceExpression;
	}
	
	/**
	 * Evaluates the function at pointX using the entry rows of the current form, and renders one
	 * step showing f(x) with the value. The VietasFormulas form has no branch, so nothing is
	 * written. Each branch also requires its own coefficients to be non-null.
	 */
	public void computePointY() {
		if (this.pointX == null || this.coefficientA == null) {
			return;
		}
		
		Sum rightSideExpression;
		
		if (this.form == FunctionForm.Vertex && this.coefficientP != null && this.coefficientQ != null) {
			// step 1
			int row = QuadraticSymbol.PointY.ordinal();
			this.beginEdit(row);
			// Vertex form: a(x − p)² + q. For a = 2, p = 1, q = 3, x = 2: 2·1 + 3 = 5.
			Expression xMinusPExpression = Sum.sum(this.pointX, Sum.product(this.coefficientP, new Fraction2(-1)));
			
			// step 2
			rightSideExpression = new Sum(this.coefficientA.copy(), Sum.Operator.Multiplication);
			rightSideExpression.addOperand(Sum.scale(xMinusPExpression, new Fraction(2)));
			rightSideExpression.simplify();

			// step 3
			this.pointY = Sum.sum(rightSideExpression, this.coefficientQ);
			getResult(row).appendNode(new TokenNode(builder.format(builder.renderPointValue(this.pointX), this.pointY)));
			this.endEdit(row);
		} else if (this.form == FunctionForm.Standard && this.coefficientB != null && this.coefficientC != null) {
			// step 1
			int row = QuadraticSymbol.PointY.ordinal();
			this.beginEdit(row);
			// General form a·x² + b·x + c. For a = 1, b = −5, c = 6, x = 4: 16 − 20 + 6 = 2.
			this.pointY = Sum.sum(Sum.sum(Sum.product(this.coefficientA, Sum.scale(this.pointX, new Fraction(2))), Sum.product(this.coefficientB, this.pointX)), this.coefficientC);
			getResult(row).appendNode(new TokenNode(builder.format(builder.renderPointValue(this.pointX), this.pointY)));
			this.endEdit(row);
		} else if (this.form == FunctionForm.Factored && this.root1 != null && this.root2 != null) {
			// step 1
			int row = QuadraticSymbol.PointY.ordinal();
			this.beginEdit(row);
			// Factored form a(x − x1)(x − x2). For a = 1, roots 2 and 3, x = 4: 1·2·1 = 2, the
			// same value as the general form.
			Expression xMinusRoot1Expression = Sum.sum(this.pointX, Sum.product(this.root1, new Fraction2(-1)));
			Expression xMinusRoot2Expression = Sum.sum(this.pointX, Sum.product(this.root2, new Fraction2(-1)));
			
			// step 2
			Expression rootsProductExpression = Sum.product(xMinusRoot1Expression, xMinusRoot2Expression);

			// step 3
			this.pointY = Sum.product(this.coefficientA, rootsProductExpression);
			getResult(row).appendNode(new TokenNode(builder.format(builder.renderPointValue(this.pointX), this.pointY)));
			this.endEdit(row);
		}
	}
	
	@Override
	public ArrayList<NodeGroup> getSummaryCells() {
		ArrayList<NodeGroup> groups = new ArrayList<>();
		NodeGroup currentGroup;

		currentGroup = new NodeGroup();
		currentGroup.setName(Translator.translate("Postać ogólna"));
		currentGroup.addNode(new TokenNode(builder.getFunctionFormula()));
		groups.add(currentGroup);

		currentGroup = new NodeGroup();
		currentGroup.setName(Translator.translate("Postać kanoniczna"));
		currentGroup.addNode(new TokenNode(builder.getVertexFormula()));
		groups.add(currentGroup);

		currentGroup = new NodeGroup();
		currentGroup.setName(Translator.translate("Postać iloczynowa"));
		currentGroup.addNode(new TokenNode(builder.getFactoredFormula()));
		groups.add(currentGroup);

		currentGroup = new NodeGroup();
		currentGroup.setName(Translator.translate("Wyróżnik trójmianu kwadratowego"));
		currentGroup.addNode(new TokenNode(builder.getDiscriminantFormula()));
		groups.add(currentGroup);

		currentGroup = new NodeGroup();
		currentGroup.setName(Translator.translate("Pierwiastki"));
		currentGroup.addNode(new TokenNode(builder.format(QuadraticSymbol.Discriminant.ordinal(), "0", ComparisonOperator.GreaterThan)));
		currentGroup.addNode(new TokenNode(builder.getRootFormula(QuadraticSymbol.Root1.ordinal())));
		currentGroup.addNode(new TokenNode(builder.getRootFormula(QuadraticSymbol.Root2.ordinal()), 1));
		currentGroup.addNode(new TokenNode(builder.format(QuadraticSymbol.Discriminant.ordinal(), new String[]{"0"})));
		currentGroup.addNode(new TokenNode(builder.getRootFormulaSimplified(QuadraticSymbol.Root0.ordinal()), 1));
		currentGroup.addNode(new TokenNode(builder.format(QuadraticSymbol.Discriminant.ordinal(), "0", ComparisonOperator.LessThan)));
		String[] field = {Translator.translate("Brak pierwiastków rzeczywistych")};
		currentGroup.addNode(new TokenNode(field));
		groups.add(currentGroup);

		currentGroup = new NodeGroup();
		currentGroup.setName(Translator.translate("Wierzchołek"));
		currentGroup.addNode(new TokenNode(builder.getVertexPoint(), 1));
		currentGroup.addNode(new TokenNode(builder.getRootFormulaSimplified(QuadraticSymbol.CoefficientP.ordinal())));
		currentGroup.addNode(new TokenNode(builder.getRootFormulaNoDelta()));
		groups.add(currentGroup);

		currentGroup = new NodeGroup();
		currentGroup.setName(Translator.translate("Wzory Viete'a"));
		currentGroup.addNode(new TokenNode(builder.getRootSum()));
		currentGroup.addNode(new TokenNode(builder.getRootProduct()));
		groups.add(currentGroup);
		
		return groups;
	}

	/**
	 * Renders the requested form with the current values. A missing coefficient is replaced by a
	 * named placeholder whose variables come from that row's cell, so the formula can be shown
	 * before values exist. An unmatched form formats a null expression.
	 */
	public String[] buildFormula(FunctionForm form) {
		Expression constantA;
		if (this.coefficientA == null) {
			constantA = new Expression2("A");
			((Expression2)constantA).setVariables(this.data.getCell(QuadraticSymbol.CoefficientA.ordinal()));
		} else {
			constantA = this.coefficientA.copy();
		}
		
		Expression2 xExpression = new Expression2(builder.getVariable());
	    xExpression.setVariables(builder.getModelNames());
	    Sum expression;

	    // General form a·x² + b·x + c. Each term is simplified separately before the sum, so zero
	    // coefficients can drop out.
	    if (form == FunctionForm.Standard || form == FunctionForm.VietasFormulas) {
			Sum aTimesXSquaredExpression = new Sum(constantA, Sum.Operator.Multiplication);
			aTimesXSquaredExpression.addOperand(Sum.scale(xExpression, new Fraction(2)));
			aTimesXSquaredExpression.simplifyDeep();
			
			Expression constantB;
			if (this.coefficientB == null) {
				constantB = new Expression2("B");
				((Expression2)constantB).setVariables(this.data.getCell(QuadraticSymbol.CoefficientB.ordinal()));
			} else {
				constantB = this.coefficientB.copy();
			}

			Sum bTimesXExpression = new Sum(constantB, Sum.Operator.Multiplication);
			bTimesXExpression.addOperand(xExpression.copy());
			bTimesXExpression.simplifyDeep();

			Expression constantC;
			if (this.coefficientC == null) {
				constantC = new Expression2("C");
				((Expression2)constantC).setVariables(this.data.getCell(QuadraticSymbol.CoefficientC.ordinal()));
			} else {
				constantC = this.coefficientC.copy();
			}

			expression = new Sum(aTimesXSquaredExpression, Sum.Operator.Addition);
			expression.addOperand(bTimesXExpression);
			expression.addOperand(constantC);
			expression.simplifyDeep();
	    } else if (form == FunctionForm.Vertex) {
	    	Expression constantP;
			if (this.coefficientP == null) {
				constantP = new Expression2("p");
				((Expression2)constantP).setVariables(this.data.getCell(QuadraticSymbol.CoefficientP.ordinal()));
			} else {
				constantP = this.coefficientP.copy();
			}
			
			Sum aTimesXExpression = new Sum(constantA, Sum.Operator.Multiplication);
			if (constantP.isNegative()) {
				Expression xPlusPExpression = xExpression.copy();
				xPlusPExpression.setFraction(new Fraction(2));
				aTimesXExpression.addOperand(xPlusPExpression);
			} else {
				Sum xPlusPExpression = new Sum(xExpression, Sum.Operator.Addition);
				xPlusPExpression.addOperand(Sum.negate(constantP));
				xPlusPExpression.simplifyDeep();
				xPlusPExpression.setFraction(new Fraction(2));
				
				aTimesXExpression.addOperand(xPlusPExpression);
			}
			aTimesXExpression.simplifyDeep();

	    	Expression constantQ;
			if (this.coefficientQ == null) {
				constantQ = new Expression2("C");
				((Expression2)constantQ).setVariables(this.data.getCell(QuadraticSymbol.CoefficientQ.ordinal()));
			} else {
				constantQ = this.coefficientQ.copy();
			}

			expression = new Sum(aTimesXExpression, Sum.Operator.Addition);
			expression.addOperand(constantQ);
			expression.simplifyDeep();
	    } else if (form == FunctionForm.Factored) {
			Expression constantX1;
	    	if (this.root1 == null) {
	    		constantX1 = new Expression2("x\u2081");
				((Expression2)constantX1).setVariables(this.data.getCell(QuadraticSymbol.Root1.ordinal()));
	    	} else {
	    		constantX1 = this.root1.copy();
	    	}

	    	Sum xMinusYExpression = new Sum(xExpression, Sum.Operator.Addition);
			xMinusYExpression.addOperand(Sum.negate(constantX1));
			xMinusYExpression.simplifyDeep();

			Expression constantX2;
	    	if (this.root2 == null) {
	    		constantX2 = new Expression2("x\u2082");
				((Expression2)constantX2).setVariables(this.data.getCell(QuadraticSymbol.Root2.ordinal()));
	    	} else {
	    		constantX2 = this.root2.copy();
	    	}

	    	Sum xMinusYExpression2 = new Sum(xExpression, Sum.Operator.Addition);
	    	xMinusYExpression2.addOperand(Sum.negate(constantX2));
	    	xMinusYExpression2.simplifyDeep();
			
			expression = new Sum(constantA, Sum.Operator.Multiplication);
			expression.addOperand(xMinusYExpression);
			expression.addOperand(xMinusYExpression2);
			expression.simplifyDeep();
		} else {
			expression = null;
		}
	    return builder.format(builder.getLabel(), expression);
	}
	
	/**
	 * Prefers the cached polynomial from a vertex or root derivation. Otherwise it builds a·x² +
	 * b·x + c from the three coefficients, and it returns null when any coefficient is missing.
	 */
	public Expression getExpandedPolynomial() {
		Expression result;
		
		if (this.expandedPolynomial != null) {
			result = this.expandedPolynomial;
		} else if (this.coefficientA != null && this.coefficientB != null && this.coefficientC != null) {
		    Expression2 xExpression = new Expression2(builder.getVariable());
		    xExpression.setVariables(builder.getModelNames());
		    Expression2 xSquaredExpression = new Expression2(builder.getVariable(), new Fraction(2));
		    xSquaredExpression.setVariables(builder.getModelNames());

		    Sum aTimesXSquaredExpression = new Sum(Sum.product(this.coefficientA, xSquaredExpression), Sum.Operator.Addition);
			aTimesXSquaredExpression.addOperand(Sum.product(this.coefficientB, xExpression));
			aTimesXSquaredExpression.addOperand(this.coefficientC.copy());
			result = aTimesXSquaredExpression;
			// simplifyDeep runs after result is assigned, but both refer to the same Sum, so the
			// returned value is the simplified one.
			aTimesXSquaredExpression.simplifyDeep();
		} else {
			result = null;
		}
		return result;
	}
	
	/**
	 * Renders the expanded polynomial compared to "0" with ComparisonOperator.Equal, passing null
	 * on through to format when no polynomial can be built yet.
	 */
	public TokenNode buildPolynomialNode() {
		return new TokenNode(builder.format(new String[]{"0"}, getExpandedPolynomial(), null, false, ComparisonOperator.Equal, true));
	}

	@Override
	public boolean supportsEdit() {
		return true;
	}
}

/*
 * Extends FormulaFormatter with ready-made formula templates: a fraction over 2, a sum, a product,
 * a parenthesized difference and a square root. Each template is a StepBuilder built on first use
 * against the formatter's CellStore and kept for later calls. Each call renders the template with
 * an optional map from slot id to Expression, and that map is null when no expression is given.
 * The no-argument constructor seeds its own store with translated names for rows 0 and 1.
 */
package app.calc;

import java.util.HashMap;

import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;

public class StandardFormulas extends FormulaFormatter {
	/**
	 * Uses the given store for row lookups; each template binds to it when first built.
	 */
	public StandardFormulas(CellStore source) {
		this.source = source;
	}

	/**
	 * Creates a private store whose rows 0 and 1 hold the translations of "x" and "y", the same
	 * ids that the template slots use.
	 */
	public StandardFormulas() {
		CellStore store = new CellStore();
		store.setCellValues(0, new String[] { Translator.translate("x") });
		store.setCellValues(1, new String[] { Translator.translate("y") });
		source = store;
	}

	/**
	 * Null until the first negBOver2A call, then reused on every later call.
	 */
	StepBuilder negBOver2ABuilder;

	public String[] negBOver2A() {
		return negBOver2A(null);
	}

	/**
	 * Renders a fraction whose numerator is slot 0 and whose denominator is the literal 2; a given
	 * expr fills slot 0.
	 */
	public String[] negBOver2A(Expression expr) {
		if (negBOver2ABuilder == null) {
			negBOver2ABuilder = new StepBuilder(source);
			negBOver2ABuilder.appendToken(FormulaTags.fractionStart);
			negBOver2ABuilder.appendToken(FormulaTags.counterStart, 0, StepEntry.DisplayMode.NotDisplay);
			negBOver2ABuilder.appendToken(FormulaTags.counterEnd);
			negBOver2ABuilder.appendToken(FormulaTags.denominatorStart);
			negBOver2ABuilder.appendToken("2");
			negBOver2ABuilder.appendToken(FormulaTags.denominatorEnd);
			negBOver2ABuilder.appendToken(FormulaTags.fractionEnd);
		}
		HashMap<Integer, Expression> subs = null;
		if (expr != null) {
			subs = new HashMap<Integer, Expression>();
			subs.put(0, expr);
		}

		return negBOver2ABuilder.renderWithSubstitutions(subs);
	}

	StepBuilder sumBuilder;

	public String[] sum(boolean parentheses) {
		return sum(parentheses, null, null);
	}

	/**
	 * b is keyed to slot 0, registered with the opening token, and a to slot 1, registered with
	 * the plus sign. Slot 0 uses NotDisplay and slot 1 uses IfNotSimpleOrRoot.
	 */
	public String[] sum(boolean parentheses, Expression a, Expression b) {
		if (sumBuilder == null) {
			sumBuilder = new StepBuilder(source);
			sumBuilder.appendToken(parentheses ? "(" : "", 0, StepEntry.DisplayMode.NotDisplay);
			sumBuilder.appendToken(" + ", 1, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			if (parentheses)
				sumBuilder.appendToken(")");
		}
		HashMap<Integer, Expression> subs = null;
		if (a != null || b != null) {
			subs = new HashMap<Integer, Expression>();
			if (a != null) {
				subs.put(1, a);
			}

			if (b != null) {
				subs.put(0, b);
			}
		}

		return sumBuilder.renderWithSubstitutions(subs);
	}

	/**
	 * Fills only slot 1, the term registered with the plus sign, inside parentheses.
	 */
	public String[] parenthesizedSum(Expression a) {
		return sum(true, a, null);
	}

	private StepBuilder productBuilder;

	public String[] product(boolean parentheses) {
		return product(parentheses, null, null);
	}

	/**
	 * Same slot mapping as sum, b to 0 and a to 1, but with " * " and IfNotSimpleOrRoot on both
	 * slots.
	 */
	public String[] product(boolean parentheses, Expression a, Expression b) {
		if (productBuilder == null) {
			productBuilder = new StepBuilder(source);
			productBuilder.appendToken(parentheses ? "(" : "", 0, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			productBuilder.appendToken(" * ", 1, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			if (parentheses)
				productBuilder.appendToken(")");
		}
		HashMap<Integer, Expression> subs = null;
		if (a != null || b != null) {
			subs = new HashMap<Integer, Expression>();
			if (a != null) {
				subs.put(1, a);
			}

			if (b != null) {
				subs.put(0, b);
			}
		}

		return productBuilder.renderWithSubstitutions(subs);
	}

	private StepBuilder differenceBuilder;

	public String[] difference() {
		return difference(null);
	}

	public String[] difference(Expression a) {
		return difference(a, null);
	}

	/**
	 * Here slot 1 is registered with the opening parenthesis and slot 0 with the minus sign, so a
	 * goes with the parenthesis and b with the minus; both slots use NotDisplay.
	 */
	public String[] difference(Expression a, Expression b) {
		if (differenceBuilder == null) {
			differenceBuilder = new StepBuilder(source);
			differenceBuilder.appendToken("(", 1, StepEntry.DisplayMode.NotDisplay);
			differenceBuilder.appendToken(" - ", 0, StepEntry.DisplayMode.NotDisplay);
			differenceBuilder.appendToken(")");
		}
		HashMap<Integer, Expression> subs = null;
		if (b != null || a != null) {
			subs = new HashMap<Integer, Expression>();
			if (b != null) {
				subs.put(0, b);
			}

			if (a != null) {
				subs.put(1, a);
			}
		}

		return differenceBuilder.renderWithSubstitutions(subs);
	}

	private StepBuilder squareRootBuilder;

	public String[] squareRoot() {
		return squareRoot(null);
	}

	/**
	 * Renders slot 0 between the square root start and end tags; expr, when given, fills it.
	 */
	public String[] squareRoot(Expression expr) {
		if (squareRootBuilder == null) {
			squareRootBuilder = new StepBuilder(source);
			squareRootBuilder.appendToken(FormulaTags.sqrtStart, 0, StepEntry.DisplayMode.NotDisplay);
			squareRootBuilder.appendToken(FormulaTags.sqrtEnd);
		}
		HashMap<Integer, Expression> subs = null;
		if (expr != null) {
			subs = new HashMap<Integer, Expression>();
			subs.put(0, expr);
		}

		return squareRootBuilder.renderWithSubstitutions(subs);
	}

}

/*
 * Assembles displayable formula steps for a four-sided figure with two sides, two diagonals and
 * three angles: area from the diagonals or from two sides and the included angle, sides and
 * diagonals from the area, perimeter, sin γ and each angle from the other two. Each formula is a
 * StepBuilder token sequence over the CellStore from buildTable, with some tokens tied to quantity
 * rows. Every formula has a form with no values that passes nulls and a form taking Expressions.
 * The given Expressions go into a map handed to renderWithSubstitutions, and that map stays null
 * when none is given.
 */
package app.geometry;

import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import symbolic.algebra.Sum;
import symbolic.algebra.TrigFunction;

/**
 * Builds step-by-step formula text for a parallelogram; every quantity is keyed by its
 * KiteQuantity ordinal, both in the cell table and in the substitution maps.
 */
public class KiteFormulas extends FormulaFormatter {
	
	/**
	 * Uses a fresh table from buildTable as the source.
	 */
	public KiteFormulas() {
		this(buildTable());
	}
	
	public KiteFormulas(CellStore source) {
		this.source = source;
	}
	
	/**
	 * Also sets labels, such as the map from buildLabels.
	 */
	public KiteFormulas(CellStore source, LinkedHashMap<Integer, String> labels) {
		this.source = source;
		this.labels = labels;
	}
		
	/**
	 * Each row key is an enum ordinal, so reordering KiteQuantity changes which row every
	 * formula reads.
	 */
	public static CellStore buildTable() {
		// Each row holds one translated symbol and a display colour: orange for sides, default for
		// diagonals, red for area and violet for angles.
		CellStore cells = new CellStore();
		cells.setValuesWithFormat(KiteQuantity.SideA.ordinal(), new String[] {Translator.translate("a")}, FigureStyles.getOrangeColor());
		cells.setValuesWithFormat(KiteQuantity.SideB.ordinal(), new String[] {Translator.translate("b")}, FigureStyles.getOrangeColor());
		cells.setValuesWithFormat(KiteQuantity.Diagonal1.ordinal(), new String[] {Translator.translate("d₁")}, FigureStyles.getDefaultColor());
		cells.setValuesWithFormat(KiteQuantity.Diagonal2.ordinal(), new String[] {Translator.translate("d₂")}, FigureStyles.getDefaultColor());
		cells.setValuesWithFormat(KiteQuantity.Area.ordinal(), new String[] {Translator.translate("P")}, FigureStyles.getRed2Color());
		cells.setValuesWithFormat(KiteQuantity.Perimeter.ordinal(), new String[] {Translator.translate("Obw")}, FigureStyles.getFallbackColor());
		cells.setValuesWithFormat(KiteQuantity.Alpha.ordinal(), new String[] {Translator.translate("α")}, FigureStyles.getVioletColor());
		cells.setValuesWithFormat(KiteQuantity.Beta.ordinal(), new String[] {Translator.translate("β")}, FigureStyles.getVioletColor());
		cells.setValuesWithFormat(KiteQuantity.Gamma.ordinal(), new String[] {Translator.translate("γ")}, FigureStyles.getVioletColor());
		return cells;
	}
	
	public static LinkedHashMap<Integer, String> buildLabels() {
		LinkedHashMap<Integer,String> labels = new LinkedHashMap<>();
		labels.put(KiteQuantity.SideA.ordinal(), Translator.translate("Bok I"));
		labels.put(KiteQuantity.SideB.ordinal(), Translator.translate("Bok II"));
		labels.put(KiteQuantity.Area.ordinal(), Translator.translate("Pole"));
		labels.put(KiteQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
		labels.put(KiteQuantity.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
		labels.put(KiteQuantity.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
		labels.put(KiteQuantity.Alpha.ordinal(), Translator.translate("Kąt między bokami") + " I");
		labels.put(KiteQuantity.Beta.ordinal(), Translator.translate("Kąt między bokami") + " II");
		labels.put(KiteQuantity.Gamma.ordinal(), Translator.translate("Kąt między bokami I i II"));
		return labels;
	}

	public String[] areaFromDiagonals() {
		return areaFromDiagonals(null, null);
	}

	public String[] areaFromDiagonals(Expression d1, Expression d2) {
		StepBuilder steps = new StepBuilder(source);

		// Builds P = d₁·d₂ / 2 as a fraction whose numerator tokens refer to the two diagonal
		// rows.
		steps.appendTokens(this.getRow(KiteQuantity.Area.ordinal()));
		steps.appendToken(" = ");

		steps.appendToken(FormulaTags.fractionStart);
		steps.appendToken(FormulaTags.counterStart, KiteQuantity.Diagonal1.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		steps.appendToken("*", KiteQuantity.Diagonal2.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		steps.appendToken(FormulaTags.counterEnd);
		steps.appendToken(FormulaTags.denominatorStart);
		steps.appendToken("2");
		steps.appendToken(FormulaTags.denominatorEnd);
		steps.appendToken(FormulaTags.fractionEnd);

		// Only the given values enter the map, so passing just d1 leaves d₂ symbolic; e.g. d1 = 6
		// and d2 = 4 fill both rows for 6·4/2.
		HashMap<Integer, Expression> subs = null;
		if ((d1 != null) || (d2 != null)) {
			subs = new HashMap<>();
			if (d1 != null) {
				subs.put(KiteQuantity.Diagonal1.ordinal(), d1);
			}
			if (d2 != null) {
				subs.put(KiteQuantity.Diagonal2.ordinal(), d2);
			}
		}
		return steps.renderWithSubstitutions(subs);
	}

	public String[] diagonalFromArea(int which) {
		return diagonalFromArea(which, null, null);
	}

	public String[] diagonalFromArea(int which, Expression area, Expression other) {
		// Any which other than Diagonal1, including an ordinal that is not a diagonal, is treated
		// as Diagonal2 and divided by d₁.
		int otherD = (which == KiteQuantity.Diagonal1.ordinal()) ? KiteQuantity.Diagonal2.ordinal() : KiteQuantity.Diagonal1.ordinal();
		new StepBuilder(source);
		StepBuilder steps = new StepBuilder(source);

		steps.appendTokens(this.getRow(which));
		steps.appendToken(" = ");

		// d = 2P / other diagonal; e.g. P = 12 with the other diagonal 4 gives 24 / 4 = 6.
		steps.appendToken(FormulaTags.fractionStart);
		steps.appendToken(FormulaTags.counterStart);
		steps.appendToken("2");
		steps.appendToken("*", KiteQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		steps.appendToken(FormulaTags.counterEnd);
		// The reference to the other diagonal rides on the denominatorStart tag itself.
		steps.appendToken(FormulaTags.denominatorStart, otherD, StepEntry.DisplayMode.NotDisplay);
		steps.appendToken(FormulaTags.denominatorEnd);
		steps.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> subs = null;
		if ((area != null) || (other != null)) {
			subs = new HashMap<>();
			if (area != null) {
				subs.put(KiteQuantity.Area.ordinal(), area);
			}
			if (other != null) {
				subs.put(otherD, other);
			}
		}
		return steps.renderWithSubstitutions(subs);
	}

	public String[] areaFromSides() {
		return areaFromSides(null, null, null, false);
	}

	public String[] areaFromSides(Expression a, Expression b, Expression angle, boolean convertToSin) {
		StepBuilder steps = new StepBuilder(source);

		// P = a·b·sin γ, with the side A reference riding on the " = " token and side B on the "*"
		// token.
		steps.appendTokens(this.getRow(KiteQuantity.Area.ordinal()));
		steps.appendToken(" = ", KiteQuantity.SideA.ordinal(), StepEntry.DisplayMode.NotDisplay);
		steps.appendToken("*", KiteQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

		// When the sine of the angle can be evaluated, substitute its value instead of "sin γ"
		boolean hasSin = false;
		Expression sinValue = angle;
		// When convertToSin is set and an angle is given, the angle goes to radians and into a Sin
		// TrigFunction. If reciprocal() on it returns non-null, that expression is substituted
		// under Gamma and the γ token follows "*" with no "sin" text. Otherwise the code falls
		// through to the "sin" token and substitutes the raw angle.
		if (convertToSin && angle != null) {
			Sum radians = TrigFunction.degreesToRadians(angle);
			TrigFunction sinFn = new TrigFunction(TrigFunction.FunctionKind.Sin, radians);
			Expression inherited = sinFn.reciprocal();
			if (inherited != null) {
				sinValue = inherited;
				hasSin = true;
				steps.appendToken("*", KiteQuantity.Gamma.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
			}
		}
		if (!hasSin) {
			steps.appendToken("*");
			steps.appendToken("sin", KiteQuantity.Gamma.ordinal());
		}

		HashMap<Integer, Expression> subs = null;
		// The map holds sinValue rather than the angle under Gamma, so after a successful
		// conversion it carries the reciprocal() result.
		if ((a != null) || (b != null) || (angle != null)) {
			subs = new HashMap<>();
			if (a != null) {
				subs.put(KiteQuantity.SideA.ordinal(), a);
			}
			if (b != null) {
				subs.put(KiteQuantity.SideB.ordinal(), b);
			}
			if (angle != null) {
				subs.put(KiteQuantity.Gamma.ordinal(), sinValue);
			}
		}
		return steps.renderWithSubstitutions(subs);
	}

	public String[] sideFromArea(int which) {
		return sideFromArea(which, null, null, null, false);
	}

	public String[] sideFromArea(int which, Expression area, Expression other, Expression angle, boolean convertToSin) {
		// Solving P = a·b·sin γ for one side gives side = P / (other · sin γ); any which other
		// than SideA is solved as side B and divided by side A.
		int otherSide = (which == KiteQuantity.SideA.ordinal()) ? KiteQuantity.SideB.ordinal() : KiteQuantity.SideA.ordinal();
		StepBuilder steps = new StepBuilder(source);

		steps.appendTokens(this.getRow(which));
		steps.appendToken(" = ");

		steps.appendToken(FormulaTags.fractionStart);
		steps.appendToken(FormulaTags.counterStart, KiteQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
		steps.appendToken(FormulaTags.counterEnd);
		// The sine factor is appended before denominatorEnd, so it stays inside the denominator
		// next to the other side.
		steps.appendToken(FormulaTags.denominatorStart, otherSide, StepEntry.DisplayMode.IfNotSimpleOrRoot);

		// When the sine of the angle can be evaluated, substitute its value instead of "sin γ"
		boolean hasSin = false;
		Expression sinValue = angle;
		if (convertToSin && angle != null) {
			Sum radians = TrigFunction.degreesToRadians(angle);
			TrigFunction sinFn = new TrigFunction(TrigFunction.FunctionKind.Sin, radians);
			Expression inherited = sinFn.reciprocal();
			if (inherited != null) {
				sinValue = inherited;
				hasSin = true;
				steps.appendToken("*", KiteQuantity.Gamma.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
			}
		}
		if (!hasSin) {
			steps.appendToken("*");
			steps.appendToken("sin", KiteQuantity.Gamma.ordinal());
		}

		steps.appendToken(FormulaTags.denominatorEnd);
		steps.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> subs = null;
		// A map is created if area, the other side or the angle is given.
		if ((area != null) || (other != null) || (angle != null)) {
			subs = new HashMap<>();
			if (area != null) {
				subs.put(KiteQuantity.Area.ordinal(), area);
			}
			if (other != null) {
				subs.put(otherSide, other);
			}
			if (angle != null) {
				subs.put(KiteQuantity.Gamma.ordinal(), sinValue);
			}
		}
		return steps.renderWithSubstitutions(subs);
	}

	public String[] sinGamma() {
		return sinGamma(null, null, null);
	}

	public String[] sinGamma(Expression area, Expression a, Expression b) {
		new StepBuilder(source);
		StepBuilder steps = new StepBuilder(source);

		// sin γ = P / (a·b); the "sin" prefix is emitted before the Gamma row's own tokens so the
		// left side reads as sin γ.
		steps.appendToken("sin");
		steps.appendTokens(this.getRow(KiteQuantity.Gamma.ordinal()));
		steps.appendToken(" = ");

		steps.appendToken(FormulaTags.fractionStart);
		steps.appendToken(FormulaTags.counterStart, KiteQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
		steps.appendToken(FormulaTags.counterEnd);
		steps.appendToken(FormulaTags.denominatorStart, KiteQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		steps.appendToken("*", KiteQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		steps.appendToken(FormulaTags.denominatorEnd);
		steps.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> subs = null;
		if ((area != null) || (a != null) || (b != null)) {
			subs = new HashMap<>();
			if (area != null) {
				subs.put(KiteQuantity.Area.ordinal(), area);
			}
			if (a != null) {
				subs.put(KiteQuantity.SideA.ordinal(), a);
			}
			if (b != null) {
				subs.put(KiteQuantity.SideB.ordinal(), b);
			}
		}
		return steps.renderWithSubstitutions(subs);
	}

	public String[] perimeterFromSides() {
		return perimeterFromSides(null, null);
	}

	public String[] perimeterFromSides(Expression a, Expression b) {
		StepBuilder steps = new StepBuilder(source);

		// Obw = 2a + 2b, each side referenced after a literal 2; e.g. a = 3 and b = 5 give 6 + 10
		// = 16.
		steps.appendTokens(this.getRow(KiteQuantity.Perimeter.ordinal()));
		steps.appendToken(" = ");
		steps.appendToken("2");
		steps.appendToken("*", KiteQuantity.SideA.ordinal(), StepEntry.DisplayMode.NotDisplay);
		steps.appendToken(" + ");
		steps.appendToken("2");
		steps.appendToken("*", KiteQuantity.SideB.ordinal(), StepEntry.DisplayMode.NotDisplay);

		HashMap<Integer, Expression> subs = null;
		if ((a != null) || (b != null)) {
			subs = new HashMap<>();
			if (a != null) {
				subs.put(KiteQuantity.SideA.ordinal(), a);
			}
			if (b != null) {
				subs.put(KiteQuantity.SideB.ordinal(), b);
			}
		}
		return steps.renderWithSubstitutions(subs);
	}

	public String[] sideFromPerimeter(int which) {
		return sideFromPerimeter(which, null, null);
	}

	public String[] sideFromPerimeter(int which, Expression perimeter, Expression other) {
		// Rearranges the perimeter to side = (Obw - 2·other) / 2, with any which other than SideA
		// solved as side B; e.g. Obw = 16 and other = 5 give 6 / 2 = 3.
		int otherSide = (which == KiteQuantity.SideA.ordinal()) ? KiteQuantity.SideB.ordinal() : KiteQuantity.SideA.ordinal();
		StepBuilder steps = new StepBuilder(source);

		steps.appendTokens(this.getRow(which));
		steps.appendToken(" = ");

		steps.appendToken(FormulaTags.fractionStart);
		steps.appendToken(FormulaTags.counterStart, KiteQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
		steps.appendToken(" - ");
		steps.appendToken("2");
		steps.appendToken("*", otherSide, StepEntry.DisplayMode.NotDisplay);
		steps.appendToken(FormulaTags.counterEnd);
		steps.appendToken(FormulaTags.denominatorStart);
		steps.appendToken("2");
		steps.appendToken(FormulaTags.denominatorEnd);
		steps.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> subs = null;
		if ((perimeter != null) || (other != null)) {
			subs = new HashMap<>();
			if (perimeter != null) {
				subs.put(KiteQuantity.Perimeter.ordinal(), perimeter);
			}
			if (other != null) {
				subs.put(otherSide, other);
			}
		}
		return steps.renderWithSubstitutions(subs);
	}

	public String[] angleFromOthers(int calculated) {
		return angleFromOthers(calculated, null, null);
	}

	public String[] angleFromOthers(int calculated, Expression first, Expression second) {
		// These stay -1 when calculated is none of the three angle ordinals, so the tokens and any
		// given values are then keyed by -1.
		int oA = -1;
		int oB = -1;
		if (calculated == KiteQuantity.Alpha.ordinal()) {
			oA = KiteQuantity.Beta.ordinal();
			oB = KiteQuantity.Gamma.ordinal();
		} else if (calculated == KiteQuantity.Beta.ordinal()) {
			oA = KiteQuantity.Alpha.ordinal();
			oB = KiteQuantity.Gamma.ordinal();
		} else if (calculated == KiteQuantity.Gamma.ordinal()) {
			oA = KiteQuantity.Alpha.ordinal();
			oB = KiteQuantity.Beta.ordinal();
		}
		StepBuilder steps = new StepBuilder(source);

		steps.appendTokens(this.getRow(calculated));
		steps.appendToken(" = ");
		// γ = (360 - α - β) / 2, while α or β = 360 - other - 2γ; e.g. α = 100 and γ = 110 give β
		// = 360 - 100 - 220 = 40, and (360 - 100 - 40) / 2 returns 110.
		if (calculated == KiteQuantity.Gamma.ordinal()) {
			steps.appendToken(FormulaTags.fractionStart);
			steps.appendToken(FormulaTags.counterStart);
			steps.appendToken("360");
			steps.appendToken(" - ", oA, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			steps.appendToken(" - ", oB, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			steps.appendToken(FormulaTags.counterEnd);
			steps.appendToken(FormulaTags.denominatorStart);
			steps.appendToken("2");
			steps.appendToken(FormulaTags.denominatorEnd);
			steps.appendToken(FormulaTags.fractionEnd);
		} else {
			steps.appendToken("360");
			steps.appendToken(" - ", oA, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			steps.appendToken(" - ");
			steps.appendToken("2");
			steps.appendToken("*", oB, StepEntry.DisplayMode.IfNotSimpleOrRoot);
		}

		// first always fills oA and second oB, so for Alpha they are β and γ, for Beta α and γ,
		// and for Gamma α and β.
		HashMap<Integer, Expression> subs = null;
		if ((first != null) || (second != null)) {
			subs = new HashMap<>();
			if (first != null) {
				subs.put(oA, first);
			}
			if (second != null) {
				subs.put(oB, second);
			}
		}
		return steps.renderWithSubstitutions(subs);
	}
}

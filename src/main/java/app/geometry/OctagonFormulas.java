/*
 * Builds the display rows for a regular octagon's formulas, each one relating a single measure to
 * another. Every formula method starts a StepBuilder over the template store in source and writes
 * the target measure's row from getRow. It then appends the right-hand side token by token, tying
 * exactly one token to the input measure's ordinal. An optional Expression goes into a
 * substitution map under that same ordinal and is handed to renderWithSubstitutions, and the
 * no-argument variants pass null. The static defaultLabels and defaultTemplates supply the
 * per-measure names, symbols and colours that the constructors install.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class OctagonFormulas extends FormulaFormatter {

	/**
	 * Maps each dimension ordinal to its translated display name. Insertion follows enum order, so
	 * iterating the LinkedHashMap yields Side first and Circumradius last. The keys are ordinals,
	 * so reordering OctagonDimension shifts which label each key names.
	 */
	public static LinkedHashMap<Integer, String> defaultLabels () {
		LinkedHashMap<Integer, String> result = new LinkedHashMap<Integer, String>();
		result.put(OctagonDimension.Side.ordinal(), Translator.translate("Bok"));
		result.put(OctagonDimension.Area.ordinal(), Translator.translate("Pole"));
		result.put(OctagonDimension.Perimeter.ordinal(), Translator.translate("Obwód"));
		result.put(OctagonDimension.Diagonal.ordinal(), Translator.translate("Przekątna"));
		result.put(OctagonDimension.Span.ordinal(), Translator.translate("Rozpiętość"));
		result.put(OctagonDimension.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
		result.put(OctagonDimension.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));
		return result;
	}

	/**
	 * Builds a fresh CellStore holding, for each dimension ordinal, a one-element symbol array and
	 * a colour from FigureStyles. These are the templates that the formula methods hand to
	 * StepBuilder through source.
	 */
	public static CellStore defaultTemplates () {
		CellStore result = new CellStore();
		result.setValuesWithFormat(
				OctagonDimension.Side.ordinal(),
				new String[]{Translator.translate("a")},
				FigureStyles.getOrangeColor());
		result.setValuesWithFormat(
				OctagonDimension.Area.ordinal(),
				new String[]{Translator.translate("P")},
				FigureStyles.getRed2Color());
		result.setValuesWithFormat(
				OctagonDimension.Perimeter.ordinal(),
				new String[]{Translator.translate("Obw")},
				FigureStyles.getFallbackColor());
		result.setValuesWithFormat(
				OctagonDimension.Diagonal.ordinal(),
				new String[]{Translator.translate("d")},
				FigureStyles.getDefaultColor());
		result.setValuesWithFormat(
				OctagonDimension.Span.ordinal(),
				new String[]{Translator.translate("S")},
				FigureStyles.getDefaultColor());
		// Inradius and Circumradius use the literal symbols r and R. The other entries go through
		// Translator, but these two stay the same in every language.
		result.setValuesWithFormat(
				OctagonDimension.Inradius.ordinal(),
				new String[]{"r"},
				FigureStyles.getBaseColor());
		result.setValuesWithFormat(
				OctagonDimension.Circumradius.ordinal(),
				new String[]{"R"},
				FigureStyles.getBaseColor());
		return result;
	}

	/**
	 * Uses a freshly built default template store and leaves labels untouched.
	 */
	public OctagonFormulas () {
		this(defaultTemplates());
	}

	/**
	 * Stores the given store by reference as source, and every formula method passes it to its
	 * StepBuilder. No copy is made, so the caller and this formatter share the same store.
	 */
	public OctagonFormulas (CellStore templates) {
		super();
		this.source = templates;
	}

	/**
	 * Same as the one-argument constructor, then replaces labels with the given map, keyed by
	 * dimension ordinal as defaultLabels builds it.
	 */
	public OctagonFormulas (CellStore templates, LinkedHashMap<Integer, String> labels) {
		this(templates);
		this.labels = labels;
	}

	/**
	 * Returns the symbolic area-from-side row, P = 2(√2 + 1)a², by calling areaFromSide with no
	 * value.
	 */
	public String[] defaultTemplatesRows () {
		return areaFromSide(null);
	}

	/**
	 * Symbolic form of a = √(P(√2 − 1)/2), with no area value substituted.
	 */
	public String[] sideFromArea () {
		return sideFromArea(null);
	}

	/**
	 * Builds P = 2(√2 + 1)·a². Example: a = 1 gives 2 × 2.414 ≈ 4.83, and a = 2 gives four times
	 * that, ≈ 19.31.
	 */
	public String[] areaFromSide (Expression a) {
		int indexA = OctagonDimension.Side.ordinal();
		StepBuilder builder = new StepBuilder(source);
		// The left side is the Area row, not Side, because this formula's target is the area.
		builder.appendTokens(getRow(OctagonDimension.Area.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken("2");
		builder.appendToken("*");

		builder.appendToken("(");
					builder.appendToken(FormulaTags.sqrtStart);
					builder.appendToken("2");
					builder.appendToken(FormulaTags.sqrtEnd);
					builder.appendToken(" + ");
					builder.appendToken("1");
					builder.appendToken(")");
			// The a slot sits on the '*' right before the exponent, so the side is the squared
			// term. Every squared slot in this class uses IfNotNaturalOrPI, while slots not
			// followed by a power use IfNotSimpleOrRoot or NotDisplay.
			builder.appendToken("*", indexA, StepEntry.DisplayMode.IfNotNaturalOrPI);
			builder.appendToken(FormulaTags.powStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.powEnd);

		// The map stays null rather than empty when no value is given. Its key is the same Side
		// ordinal tied to the slot token above.
		HashMap<Integer, Expression> substitutions = null;
		if (a != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexA, a);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Builds a = √(P(√2 − 1)/2), the inverse of areaFromSide since 1/(2(√2 + 1)) = (√2 − 1)/2.
	 * Example: P ≈ 4.83 gives 4.83 × 0.414 / 2 ≈ 1.0, so a ≈ 1.
	 */
	public String[] sideFromArea (Expression p) {
		int indexA = OctagonDimension.Side.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(indexA));

		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken(FormulaTags.fractionStart);
				// The area slot opens the numerator, so the numerator reads P·(√2 − 1).
				builder.appendToken(FormulaTags.counterStart, OctagonDimension.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
					builder.appendToken("*");
					builder.appendToken("(");
						builder.appendToken(FormulaTags.sqrtStart);
						builder.appendToken("2");
						builder.appendToken(FormulaTags.sqrtEnd);
						builder.appendToken(" - ");
						builder.appendToken("1");
					builder.appendToken(")");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
					builder.appendToken("2");
				builder.appendToken(FormulaTags.denominatorEnd);
			builder.appendToken(FormulaTags.fractionEnd);
		builder.appendToken(FormulaTags.sqrtEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (p != null) {
			substitutions = new HashMap<Integer, Expression>();
			// Keyed by Area, matching the slot on the numerator start.
			substitutions.put(OctagonDimension.Area.ordinal(), p);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Returns the row built by sideFromArea2 with no value, a = Obw/8.
	 */
	public String[] sideFromPerimeter () {
		return sideFromArea2(null);
	}

	/**
	 * Builds a = Obw/8, where the argument is the perimeter and is keyed under the Perimeter
	 * ordinal. Example: Obw = 24 gives a = 3.
	 */
	public String[] sideFromArea2 (Expression obw) {
		int indexA = OctagonDimension.Side.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(indexA));

		builder.appendToken(" = ");
			builder.appendToken(FormulaTags.fractionStart);
				// The perimeter slot forms the whole numerator in NotDisplay mode, and no other
				// token sits between counterStart and counterEnd.
				builder.appendToken(FormulaTags.counterStart, OctagonDimension.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
					builder.appendToken("8");
				builder.appendToken(FormulaTags.denominatorEnd);
			builder.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (obw != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(OctagonDimension.Perimeter.ordinal(), obw);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic a = 2r(√2 − 1).
	 */
	public String[] sideFromInradius () {
		return sideFromInradius(null);
	}

	/**
	 * Builds a = 2r(√2 − 1), which is r = a(√2 + 1)/2 solved for a. Example: r ≈ 1.207 gives 2 ×
	 * 1.207 × 0.414 ≈ 1.0.
	 */
	public String[] sideFromInradius (Expression r) {
		int indexA = OctagonDimension.Side.ordinal();
		int indexB = OctagonDimension.Inradius.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(indexA));

		builder.appendToken(" = ");
		builder.appendToken("2");
		// The r slot rides on this first '*', so the row reads 2·r·(√2 − 1), and the second '*'
		// joins r to the bracket.
		builder.appendToken("*", indexB, StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*");
		builder.appendToken("(");
			builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.sqrtEnd);
			builder.appendToken("-");
			builder.appendToken("1");
		builder.appendToken(")");

		HashMap<Integer, Expression> substitutions = null;
		if (r != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexB, r);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic a = R√(2 − √2).
	 */
	public String[] sideFromCircumradius () {
		return sideFromCircumradius(null);
	}

	/**
	 * Builds a = R·√(2 − √2), the side as a chord under a 45° central angle. Example: R = 1 gives
	 * √0.586 ≈ 0.765.
	 */
	public String[] sideFromCircumradius (Expression R) {
		int indexA = OctagonDimension.Side.ordinal();
		int indexB = OctagonDimension.Circumradius.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(indexA));

		// The R slot is tied to the ' = ' token itself, so R is the first factor after the equals
		// sign.
		builder.appendToken(" = ", indexB, StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*");
		builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken("2");
			builder.appendToken("-");
			// Nested root: the inner √2 closes first and the outer root closes after it, giving
			// √(2 − √2).
			builder.appendToken(FormulaTags.sqrtStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.sqrtEnd);
		builder.appendToken(FormulaTags.sqrtEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (R != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexB, R);
		}

		return builder.renderWithSubstitutions(substitutions);		
	}

	/**
	 * Symbolic a = d√(2 − √2)/2.
	 */
	public String[] sideFromDiagonal () {
		return sideFromDiagonal(null);
	}

	/**
	 * Builds a = d·√(2 − √2)/2. Since d = 2R in diagonalFromCircumradius, this is
	 * sideFromCircumradius with R = d/2. Example: d = 2 gives ≈ 0.765.
	 */
	public String[] sideFromDiagonal (Expression d) {
		int indexA = OctagonDimension.Side.ordinal();
		int indexB = OctagonDimension.Diagonal.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(indexA));

		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
			builder.appendToken(FormulaTags.counterStart, indexB, StepEntry.DisplayMode.IfNotSimpleOrRoot);
				builder.appendToken("*");
				builder.appendToken(FormulaTags.sqrtStart);
					builder.appendToken("2");
					builder.appendToken("-");
					builder.appendToken(FormulaTags.sqrtStart);
						builder.appendToken("2");
						builder.appendToken(FormulaTags.sqrtEnd);
				builder.appendToken(FormulaTags.sqrtEnd);
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
			builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (d != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexB, d);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Returns the perimeter row, Obw = 8a, built by sideFromPerimeter with no value.
	 */
	public String[] perimeterFromSide () {
		return sideFromPerimeter(null);
	}

	/**
	 * Builds Obw = 8·a, with the Perimeter row on the left and the argument filling the Side slot,
	 * so obw is substituted as the side length. Example: obw = 3 renders as 8·3, i.e. 24.
	 */
	public String[] sideFromPerimeter (Expression obw) {
		int indexA = OctagonDimension.Side.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Perimeter.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken("8");
		builder.appendToken("*", indexA, StepEntry.DisplayMode.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> substitutions = null;
		if (obw != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexA, obw);
		}

		return builder.renderWithSubstitutions(substitutions);		
	}

	/**
	 * Symbolic d = 2a√((√2 + 2)/2).
	 */
	public String[] diagonalFromSide () {
		return diagonalFromSide(null);
	}

	/**
	 * Builds d = 2a·√((√2 + 2)/2), twice the circumradius from circumradiusFromSide, which matches
	 * d = 2R in diagonalFromCircumradius. Example: a = 1 gives (1.414 + 2)/2 = 1.707, √1.707 ≈
	 * 1.307, so d ≈ 2.613.
	 */
	public String[] diagonalFromSide (Expression a) {
		int indexA = OctagonDimension.Side.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Diagonal.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken("2");
		builder.appendToken("*", indexA, StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*");
		builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken(FormulaTags.fractionStart);
			// This counter start carries no slot, because the a slot is on the '*' after 2,
			// outside the root.
			builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.sqrtStart);
					builder.appendToken("2");
				builder.appendToken(FormulaTags.sqrtEnd);
				builder.appendToken(" + ");
				builder.appendToken("2");
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
			builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		builder.appendToken(FormulaTags.sqrtEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (a != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexA, a);
		}

		return builder.renderWithSubstitutions(substitutions);		
	}

	/**
	 * Symbolic r = a(√2 + 1)/2.
	 */
	public String[] inradiusFromSide () {
		return inradiusFromSide(null);
	}

	/**
	 * Builds r = a(√2 + 1)/2, half the span from spanFromSide. Example: a = 1 gives 2.414/2 ≈
	 * 1.207.
	 */
	public String[] inradiusFromSide (Expression a) {
		int indexA = OctagonDimension.Side.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Inradius.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
			builder.appendToken(FormulaTags.counterStart, indexA, StepEntry.DisplayMode.IfNotSimpleOrRoot);
				builder.appendToken("*");
				builder.appendToken("(");
					builder.appendToken(FormulaTags.sqrtStart);
					builder.appendToken("2");
					builder.appendToken(FormulaTags.sqrtEnd);
					builder.appendToken("+");
					builder.appendToken("1");
				builder.appendToken(")");
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
			builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (a != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexA, a);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic R = a√((√2 + 2)/2).
	 */
	public String[] circumradiusFromSide () {
		return circumradiusFromSide(null);
	}

	/**
	 * Builds R = a·√((√2 + 2)/2), the inverse of sideFromCircumradius since 1/(2 − √2) = (2 +
	 * √2)/2. Example: a = 1 gives √1.707 ≈ 1.307.
	 */
	public String[] circumradiusFromSide (Expression a) {
		int indexA = OctagonDimension.Side.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Circumradius.ordinal()));

		// As in sideFromCircumradius, the slot sits on the ' = ' token, so a leads the right side.
		builder.appendToken(" = ", indexA, StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*");
		builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken(FormulaTags.fractionStart);
			builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.sqrtStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.sqrtEnd);
				builder.appendToken(" + ");
				builder.appendToken("2");
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
			builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		builder.appendToken(FormulaTags.sqrtEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (a != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexA, a);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic P = 8(√2 − 1)r².
	 */
	public String[] areaFromInradius () {
		return areaFromInradius(null);
	}

	/**
	 * Builds P = 8(√2 − 1)·r² from eight triangles of area a·r/2, with a = 2r(√2 − 1). Example: r
	 * = 1 gives 8 × 0.414 ≈ 3.31.
	 */
	public String[] areaFromInradius (Expression r) {
		int indexB = OctagonDimension.Inradius.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Area.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken("8");
		builder.appendToken("*");
		builder.appendToken("(");
			builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.sqrtEnd);
			builder.appendToken(" - ");
			builder.appendToken("1");
		builder.appendToken(")");
		// The r slot is on the '*' that precedes the exponent, so r is the squared term.
		builder.appendToken("*", indexB, StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
			builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (r != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexB, r);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic r = √(P(√2 + 1)/8).
	 */
	public String[] inradiusFromArea () {
		return inradiusFromArea(null);
	}

	/**
	 * Builds r = √(P(√2 + 1)/8), inverting areaFromInradius since 1/(8(√2 − 1)) = (√2 + 1)/8.
	 * Example: P ≈ 3.31 gives 3.31 × 2.414 / 8 ≈ 1.0, so r ≈ 1.
	 */
	public String[] inradiusFromArea (Expression P) {
		int indexB = OctagonDimension.Inradius.ordinal();
		StepBuilder builder = new StepBuilder(source);
		// The left side is the Inradius row, and the Area ordinal serves only as the input slot.
		builder.appendTokens(getRow(indexB));

		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart, OctagonDimension.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
					builder.appendToken("*");
					builder.appendToken("(");
						builder.appendToken(FormulaTags.sqrtStart);
						builder.appendToken("2");
						builder.appendToken(FormulaTags.sqrtEnd);
						builder.appendToken(" + ");
						builder.appendToken("1");
					builder.appendToken(")");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
					builder.appendToken("8");
				builder.appendToken(FormulaTags.denominatorEnd);
			builder.appendToken(FormulaTags.fractionEnd);
		builder.appendToken(FormulaTags.sqrtEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (P != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(OctagonDimension.Area.ordinal(), P);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic P = 2√2·R².
	 */
	public String[] areaFromCircumradius () {
		return areaFromCircumradius(null);
	}

	/**
	 * Builds P = 2√2·R² from eight triangles, each with two sides R and a 45° angle between them.
	 * Example: R = 1 gives 2 × 1.414 ≈ 2.83.
	 */
	public String[] areaFromCircumradius (Expression R) {
		int indexB = OctagonDimension.Circumradius.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Area.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken("2");
		builder.appendToken("*");
		builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken("2");
		builder.appendToken(FormulaTags.sqrtEnd);
		builder.appendToken("*", indexB, StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
			builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (R != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexB, R);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic R = √(P√2)/2.
	 */
	public String[] circumradiusFromArea () {
		return circumradiusFromArea(null);
	}

	/**
	 * Builds R = √(P·√2)/2, inverting areaFromCircumradius since R² = P/(2√2) = P√2/4. Example: P
	 * ≈ 2.83 gives 2.83 × 1.414 ≈ 4, then √4 / 2 = 1.
	 */
	public String[] circumradiusFromArea (Expression P) {
		int indexB = OctagonDimension.Circumradius.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(indexB));

		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
			// Unlike the other fractions, this counter start carries no slot; the Area slot sits
			// on the outer root just inside the numerator.
			builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.sqrtStart, OctagonDimension.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
					builder.appendToken("*");
					builder.appendToken(FormulaTags.sqrtStart);
					builder.appendToken("2");
					builder.appendToken(FormulaTags.sqrtEnd);
			// Closes the outer root before counterEnd, so only the numerator is under it and the 2
			// below stays outside.
			builder.appendToken(FormulaTags.sqrtEnd);
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
			builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (P != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(OctagonDimension.Area.ordinal(), P);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic S = (√2 + 1)a.
	 */
	public String[] spanFromSide () {
		return spanFromSide(null);
	}

	/**
	 * Builds S = (√2 + 1)·a, twice the inradius of inradiusFromSide and consistent with
	 * spanFromInradius. Example: a = 1 gives ≈ 2.414.
	 */
	public String[] spanFromSide (Expression a) {
		int indexA = OctagonDimension.Side.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Span.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken("(");
			builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.sqrtEnd);
			builder.appendToken(" + ");
			builder.appendToken("1");
		builder.appendToken(")");
		// The a slot is on the trailing '*', so a follows the bracket.
		builder.appendToken("*", indexA, StepEntry.DisplayMode.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> substitutions = null;
		if (a != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexA, a);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic a = S(√2 − 1).
	 */
	public String[] sideFromSpan () {
		return sideFromSpan(null);
	}

	/**
	 * Builds a = S·(√2 − 1), inverting spanFromSide since 1/(√2 + 1) = √2 − 1. Example: S ≈ 2.414
	 * gives 2.414 × 0.414 ≈ 1.0.
	 */
	public String[] sideFromSpan (Expression s) {
		int indexA = OctagonDimension.Side.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(indexA));

		builder.appendToken(" = ", OctagonDimension.Span.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*");
		builder.appendToken("(");
			builder.appendToken(FormulaTags.sqrtStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.sqrtEnd);
			builder.appendToken(" - ");
			builder.appendToken("1");
		builder.appendToken(")");

		HashMap<Integer, Expression> substitutions = null;
		if (s != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(OctagonDimension.Span.ordinal(), s);
		}

		return builder.renderWithSubstitutions(substitutions);		
	}

	/**
	 * Symbolic d = 2R.
	 */
	public String[] diagonalFromCircumradius () {
		return diagonalFromCircumradius(null);
	}

	/**
	 * Builds d = 2R, so the diagonal in this class is the one through the centre. Example: R =
	 * 1.307 gives d ≈ 2.613, matching diagonalFromSide for a = 1.
	 */
	public String[] diagonalFromCircumradius (Expression R) {
		int indexB = OctagonDimension.Circumradius.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Diagonal.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken("2");
		builder.appendToken("*", indexB, StepEntry.DisplayMode.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> substitutions = null;
		if (R != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexB, R);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic R = d/2.
	 */
	public String[] circumradiusFromDiagonal () {
		return circumradiusFromDiagonal(null);
	}

	/**
	 * Builds R = d/2, the inverse of diagonalFromCircumradius. As in sideFromArea2, the numerator
	 * holds only the slot, in NotDisplay mode. Example: d = 5 gives R = 2.5.
	 */
	public String[] circumradiusFromDiagonal (Expression d) {
		int indexB = OctagonDimension.Diagonal.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Circumradius.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
			builder.appendToken(FormulaTags.counterStart, indexB, StepEntry.DisplayMode.NotDisplay);
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
			builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (d != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexB, d);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic S = 2r.
	 */
	public String[] spanFromInradius () {
		return spanFromInradius(null);
	}

	/**
	 * Builds S = 2r, the span being the distance between opposite sides. Example: r = 1.207 gives
	 * S ≈ 2.414, matching spanFromSide for a = 1.
	 */
	public String[] spanFromInradius (Expression r) {
		int indexB = OctagonDimension.Inradius.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Span.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken("2");
		builder.appendToken("*", indexB, StepEntry.DisplayMode.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> substitutions = null;
		if (r != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexB, r);
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic r = S/2.
	 */
	public String[] inradiusFromSpan () {
		return inradiusFromSpan(null);
	}

	/**
	 * Builds r = S/2, inverting spanFromInradius. Here indexB is the Span ordinal, which is the
	 * input, while the Inradius row is the left side. Example: S = 6 gives r = 3.
	 */
	public String[] inradiusFromSpan (Expression s) {
		int indexB = OctagonDimension.Span.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(OctagonDimension.Inradius.ordinal()));

		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
			builder.appendToken(FormulaTags.counterStart, indexB, StepEntry.DisplayMode.NotDisplay);
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
			builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> substitutions = null;
		if (s != null) {
			substitutions = new HashMap<Integer, Expression>();
			substitutions.put(indexB, s);
		}

		return builder.renderWithSubstitutions(substitutions);
	}
}

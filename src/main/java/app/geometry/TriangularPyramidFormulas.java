/*
 * Builds display formulas for a regular triangular pyramid, each returned as a String[] rendered
 * by StepBuilder from a token sequence. Quantities are identified by SolidQuantity ordinals, which
 * serve as keys into the CellStore of symbols and colours and into the label map. Every formula
 * method has a no-argument form that forwards nulls, and a form taking up to two Expressions.
 * Those Expressions are substituted, by ordinal, for the quantities on the right-hand side. The
 * inherited source and labels fields must be set by a constructor before any formula method runs,
 * because each method reads source and getRow.
 */
package app.geometry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.calc.CellStore;
import app.text.Translator;
import symbolic.algebra.Expression;
import app.calc.FormulaFormatter;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;

/**
 * Inherits source, labels and getRow from FormulaFormatter; every method below reads that shared
 * state rather than keeping its own.
 */
public class TriangularPyramidFormulas extends FormulaFormatter
{
	/**
	 * Uses the symbol table from defaultFormulas; labels is not assigned here and keeps whatever
	 * FormulaFormatter gives it.
	 */
	public TriangularPyramidFormulas()
	{
		this(defaultFormulas());
	}

	/**
	 * Only the symbol store is replaced; the labels field is left as inherited, so callers needing
	 * names should use the two-argument constructor.
	 */
	public TriangularPyramidFormulas(final CellStore source)
	{
		super.source = source;
	}

	/**
	 * Both maps are stored by reference, so later changes by the caller show up in rendered
	 * formulas.
	 */
	public TriangularPyramidFormulas(final CellStore source, final LinkedHashMap<Integer, String> labels)
	{
		super.source = source;
		super.labels = labels;
	}

	/**
	 * Creates a fresh store on each call, holding one entry per SolidQuantity constant (all 17).
	 * Each entry is a one-element array with the translated symbol plus a colour; a new enum
	 * constant needs its own entry here.
	 */
	public static CellStore defaultFormulas()
	{
		final CellStore result = new CellStore();
		// The key is the ordinal, so SideLength is stored under 0 and Height under 1; reordering
		// the enum moves every key.
		result.setValuesWithFormat(SolidQuantity.SideLength.ordinal(),
			new String[]{Translator.translate("a")},
			FigureStyles.getOrangeColor());
		result.setValuesWithFormat(SolidQuantity.Height.ordinal(),
			new String[]{Translator.translate("H")},
			FigureStyles.getLightBlueColor());
		result.setValuesWithFormat(SolidQuantity.Volume.ordinal(),
			new String[]{Translator.translate("V")},
			FigureStyles.getWarningColor());
		result.setValuesWithFormat(SolidQuantity.Area.ordinal(),
			new String[]{Translator.translate("P")},
			FigureStyles.getRed2Color());
		result.setValuesWithFormat(SolidQuantity.BaseArea.ordinal(),
			new String[]{Translator.translate("P\u2081")},
			FigureStyles.getRed2Color());
		result.setValuesWithFormat(SolidQuantity.FaceArea.ordinal(),
			new String[]{Translator.translate("P\u2082")},
			FigureStyles.getRed2Color());
		result.setValuesWithFormat(SolidQuantity.LateralEdge.ordinal(),
			new String[]{Translator.translate("b")},
			FigureStyles.getOrangeColor());
		result.setValuesWithFormat(SolidQuantity.LateralHeight.ordinal(),
			new String[]{Translator.translate("h\u2081")},
			FigureStyles.getLightBlueColor());
		result.setValuesWithFormat(SolidQuantity.BaseHeight.ordinal(),
			new String[]{Translator.translate("h")},
			FigureStyles.getLightBlueColor());
		result.setValuesWithFormat(SolidQuantity.BasePerimeter.ordinal(),
			new String[]{Translator.translate("Obw")},
			FigureStyles.getFallbackColor());
		result.setValuesWithFormat(SolidQuantity.AreaCrossSection.ordinal(),
			new String[]{Translator.translate("P\u2083")},
			FigureStyles.getRed2Color());
		result.setValuesWithFormat(SolidQuantity.AngleLateralEdgeAndBase.ordinal(),
			new String[]{Translator.translate("\u03B1")},
			FigureStyles.getVioletColor());
		result.setValuesWithFormat(SolidQuantity.AngleLateralHeightAndBase.ordinal(),
			new String[]{Translator.translate("\u03B2")},
			FigureStyles.getVioletColor());
		result.setValuesWithFormat(SolidQuantity.AngleBaseAndLateralEdges.ordinal(),
			new String[]{Translator.translate("\u03B3")},
			FigureStyles.getVioletColor());
		result.setValuesWithFormat(SolidQuantity.AngleLateralEdges.ordinal(),
			new String[]{Translator.translate("\u03B4")},
			FigureStyles.getVioletColor());
		// The two base-height fractions get the plain symbols x and y and share the light blue
		// colour of the other heights.
		result.setValuesWithFormat(SolidQuantity.BaseHeightTwoThirds.ordinal(),
			new String[]{Translator.translate("x")},
			FigureStyles.getLightBlueColor());
		result.setValuesWithFormat(SolidQuantity.BaseHeightOneThird.ordinal(),
			new String[]{Translator.translate("y")},
			FigureStyles.getLightBlueColor());
		return result;
	}

	/**
	 * Covers all 17 constants in insertion order. LinkedHashMap iteration therefore follows this
	 * listing, not ordinal order, and callers walking the map see names in this sequence.
	 */
	public static LinkedHashMap<Integer, String> polishLabels()
	{
		final LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
		result.put(SolidQuantity.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
		result.put(SolidQuantity.Height.ordinal(), Translator.translate("Wysokość"));
		result.put(SolidQuantity.Volume.ordinal(), Translator.translate("Objętość"));
		result.put(SolidQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
		result.put(SolidQuantity.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
		result.put(SolidQuantity.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
		result.put(SolidQuantity.LateralEdge.ordinal(), Translator.translate("Krawędź boczna"));
		result.put(SolidQuantity.LateralHeight.ordinal(), Translator.translate("Wysokość ściany bocznej"));
		result.put(SolidQuantity.BaseHeight.ordinal(), Translator.translate("Wysokość podstawy"));
		result.put(SolidQuantity.BasePerimeter.ordinal(), Translator.translate("Obwód podstawy"));
		result.put(SolidQuantity.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju"));
		result.put(SolidQuantity.AngleLateralEdgeAndBase.ordinal(),
			Translator.translate("Kąt między krawędzią boczną a podstawą"));
		result.put(SolidQuantity.AngleLateralHeightAndBase.ordinal(),
			Translator.translate("Kąt między wysokością ściany bocznej a podstawą"));
		result.put(SolidQuantity.AngleBaseAndLateralEdges.ordinal(),
			Translator.translate("Kąt między krawędzią boczną a krawędzią podstawy"));
		result.put(SolidQuantity.AngleLateralEdges.ordinal(),
			Translator.translate("Kąt między krawędziami bocznymi"));
		// Only the phrase is translated; the fraction prefix is prepended untranslated, giving for
		// example 2/3 followed by the translated phrase.
		result.put(SolidQuantity.BaseHeightTwoThirds.ordinal(), "2/3 " + Translator.translate("wysokości podstawy"));
		result.put(SolidQuantity.BaseHeightOneThird.ordinal(), "1/3 " + Translator.translate("wysokości podstawy"));
		return result;
	}

	public String[] areaFormula()
	{
		return areaFormula((Expression)null, null);
	}

	/**
	 * Renders P = P1 + 3*P2, the base plus three congruent lateral faces. For example, a base of 4
	 * and a face of 5 give 4 + 3*5 = 19.
	 */
	public String[] areaFormula(final Expression baseValue, final Expression faceAreaValue)
	{
		final StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(SolidQuantity.Area.ordinal()));
		// The BaseArea reference is attached to the '=' token and FaceArea to the '*' token. Each
		// reference appears right after its operator, so moving a token moves where the
		// substituted value appears.
		builder.appendToken(" = ", SolidQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("+");
		builder.appendToken("3");
		builder.appendToken("*", SolidQuantity.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		// Left null when neither value is given, so the builder renders with no substitution map
		// at all rather than an empty one.
		Map<Integer, Expression> substitutions = null;
		if(baseValue != null || faceAreaValue != null)
		{
			substitutions = new HashMap<>();
			if(baseValue != null) substitutions.put(SolidQuantity.BaseArea.ordinal(), baseValue);
			// A null argument simply leaves its quantity out of the map, so one value can be
			// substituted while the other stays symbolic.
			if(faceAreaValue != null) substitutions.put(SolidQuantity.FaceArea.ordinal(), faceAreaValue);
		}
		return builder.renderWithSubstitutions(substitutions);
	}

	public String[] baseAreaFormula()
	{
		return baseAreaFormula((Expression)null, null);
	}

	/**
	 * Rearranges the area formula as P1 = P - 3*P2; with P = 19 and P2 = 5 this gives 19 - 15 = 4.
	 */
	public String[] baseAreaFormula(final Expression areaValue, final Expression faceAreaValue)
	{
		final StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(SolidQuantity.BaseArea.ordinal()));
		// Area uses NotDisplay while FaceArea uses IfNotSimpleOrRoot, so the two operands may be
		// shown differently by the builder.
		builder.appendToken(" = ", SolidQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
		builder.appendToken("-");
		builder.appendToken("3");
		builder.appendToken("*", SolidQuantity.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		Map<Integer, Expression> substitutions = null;
		if(areaValue != null || faceAreaValue != null)
		{
			substitutions = new HashMap<>();
			if(areaValue != null) substitutions.put(SolidQuantity.Area.ordinal(), areaValue);
			if(faceAreaValue != null) substitutions.put(SolidQuantity.FaceArea.ordinal(), faceAreaValue);
		}
		return builder.renderWithSubstitutions(substitutions);
	}

	public String[] faceAreaFormula()
	{
		return faceAreaFormula(null, null);
	}

	/**
	 * Renders P2 = (P - P1) / 3, the lateral area shared over three equal faces; P = 19 and P1 = 4
	 * give 15 / 3 = 5.
	 */
	public String[] faceAreaFormula(final Expression areaValue, final Expression baseValue)
	{
		final StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(SolidQuantity.FaceArea.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		// The quantity references sit inside counterStart/counterEnd, so both operands stay in the
		// numerator; only the constant 3 goes in the denominator.
		builder.appendToken(FormulaTags.counterStart, SolidQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
		builder.appendToken("-", SolidQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("3");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		Map<Integer, Expression> substitutions = null;
		if(areaValue != null || baseValue != null)
		{
			substitutions = new HashMap<>();
			if(areaValue != null) substitutions.put(SolidQuantity.Area.ordinal(), areaValue);
			if(baseValue != null) substitutions.put(SolidQuantity.BaseArea.ordinal(), baseValue);
		}
		return builder.renderWithSubstitutions(substitutions);
	}

	public String[] volumeFormula()
	{
		return volumeFormula(null, null);
	}

	/**
	 * Renders V = a²·√3·H / 12, which is the equilateral base a²√3/4 times H/3. For a = 2 and H =
	 * 3 this gives 4·√3·3/12 = √3.
	 */
	public String[] volumeFormula(final Expression sideValue, final Expression heightValue)
	{
		final StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(SolidQuantity.Volume.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		// SideLength uses IfNotNaturalOrPI because it is followed by a power. Height uses
		// IfNotSimpleOrRoot, so the two substituted values may be displayed differently.
		builder.appendToken(FormulaTags.counterStart, SolidQuantity.SideLength.ordinal(), StepEntry.DisplayMode
			.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken("*");
		builder.appendToken(FormulaTags.sqrtStart);
		builder.appendToken("3");
		builder.appendToken(FormulaTags.sqrtEnd);
		builder.appendToken("*", SolidQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("12");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		Map<Integer, Expression> substitutions = null;
		if(sideValue != null || heightValue != null)
		{
			substitutions = new HashMap<>();
			if(sideValue != null) substitutions.put(SolidQuantity.SideLength.ordinal(), sideValue);
			if(heightValue != null) substitutions.put(SolidQuantity.Height.ordinal(), heightValue);
		}
		return builder.renderWithSubstitutions(substitutions);
	}


	public String[] sideLengthFormula()
	{
		return sideLengthFormula(null, null);
	}

	/**
	 * Solving the volume formula for the side gives a² = 12V/(√3·H) = 4·√3·V/H. With V = √3 and H
	 * = 3 this is √(4·√3·√3/3) = √4 = 2.
	 */
	public String[] sideLengthFormula(final Expression volumeValue, final Expression heightValue)
	{
		final StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(SolidQuantity.SideLength.ordinal()));
		builder.appendToken(" = ");
		// The outer sqrtStart must be closed by the final sqrtEnd after fractionEnd, so the whole
		// fraction lies under the root; the inner sqrt pair only wraps the 3.
		builder.appendToken(FormulaTags.sqrtStart);
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken("4");
		builder.appendToken("*", SolidQuantity.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*");
		builder.appendToken(FormulaTags.sqrtStart);
		builder.appendToken("3");
		builder.appendToken(FormulaTags.sqrtEnd);
		builder.appendToken(FormulaTags.counterEnd);
		// Height is attached to denominatorStart, so a substituted height appears as the whole
		// denominator.
		builder.appendToken(FormulaTags.denominatorStart, SolidQuantity.Height.ordinal(), StepEntry.DisplayMode
			.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		builder.appendToken(FormulaTags.sqrtEnd);
		Map<Integer, Expression> substitutions = null;
		if(volumeValue != null || heightValue != null)
		{
			substitutions = new HashMap<>();
			if(volumeValue != null) substitutions.put(SolidQuantity.Volume.ordinal(), volumeValue);
			if(heightValue != null) substitutions.put(SolidQuantity.Height.ordinal(), heightValue);
		}
		return builder.renderWithSubstitutions(substitutions);
	}

	public String[] heightFormula()
	{
		return heightFormula(null, null);
	}

	/**
	 * Solving the volume formula for the height gives H = 4·V·√3 / a²; V = √3 and a = 2 give 4·3/4
	 * = 3.
	 */
	public String[] heightFormula(final Expression volumeValue, final Expression sideValue)
	{
		final StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(SolidQuantity.Height.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken("4");
		builder.appendToken("*", SolidQuantity.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*");
		builder.appendToken(FormulaTags.sqrtStart);
		builder.appendToken("3");
		builder.appendToken(FormulaTags.sqrtEnd);
		builder.appendToken(FormulaTags.counterEnd);
		// The side in the denominator is squared by the pow tokens that follow, which is why it
		// uses IfNotNaturalOrPI like the side in volumeFormula.
		builder.appendToken(FormulaTags.denominatorStart, SolidQuantity.SideLength.ordinal(), StepEntry.DisplayMode
			.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		Map<Integer, Expression> substitutions = null;
		if(volumeValue != null || sideValue != null)
		{
			substitutions = new HashMap<>();
			if(volumeValue != null) substitutions.put(SolidQuantity.Volume.ordinal(), volumeValue);
			if(sideValue != null) substitutions.put(SolidQuantity.SideLength.ordinal(), sideValue);
		}
		return builder.renderWithSubstitutions(substitutions);
	}

	public String[] volumeFromBaseFormula()
	{
		return volumeFromBaseFormula(null, null);
	}

	/**
	 * Renders V = P1·H / 3, the general pyramid volume from base area and height; P1 = √3 and H =
	 * 3 give √3.
	 */
	public String[] volumeFromBaseFormula(final Expression baseValue, final Expression heightValue)
	{
		final StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(SolidQuantity.Volume.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart, SolidQuantity.BaseArea.ordinal(), StepEntry.DisplayMode
			.IfNotSimpleOrRoot);
		builder.appendToken("*", SolidQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("3");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		Map<Integer, Expression> substitutions = null;
		if(baseValue != null || heightValue != null)
		{
			substitutions = new HashMap<>();
			if(baseValue != null) substitutions.put(SolidQuantity.BaseArea.ordinal(), baseValue);
			if(heightValue != null) substitutions.put(SolidQuantity.Height.ordinal(), heightValue);
		}
		return builder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Produces formula for:
	 * BaseArea
	 * Height
	 *
	 * @param explainedSymbol Corresponds to BaseArea/Height values
	 *
	 * @return Formula
	 */
	public String[] formulaFor(final int explainedSymbol)
	{
		// Forwards nulls so the explained quantity is derived purely from symbols.
		return formulaFor(explainedSymbol, (Expression)null, null);
	}

	/**
	 * Produces formula for:
	 * BaseArea
	 * Height
	 *
	 * @param explainedSymbol Corresponds to BaseArea/Height values
	 * @param volumeValue Value of {@link SolidQuantity#Volume}
	 * @param secondValue Value of the divisor: {@link SolidQuantity#Height} for BaseArea,
	 * otherwise {@link SolidQuantity#BaseArea}
	 *
	 * @return Formula
	 */
	public String[] formulaFor(final int explainedSymbol, final Expression volumeValue, final Expression secondValue)
	{
		// Only BaseArea selects Height as the divisor; every other id, not just Height, falls to
		// BaseArea. For example, BaseArea (ordinal 6) gives P1 = 3V / H, and Height (ordinal 1)
		// gives H = 3V / P1.
		final int divisor =
			explainedSymbol == SolidQuantity.BaseArea.ordinal() ? SolidQuantity.Height.ordinal() : SolidQuantity
				.BaseArea.ordinal();
		final StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(explainedSymbol));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken("3");
		builder.appendToken("*", SolidQuantity.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.counterEnd);
		// The divisor reference is attached to denominatorStart, so its symbol or substituted
		// value fills the denominator.
		builder.appendToken(FormulaTags.denominatorStart, divisor, StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		Map<Integer, Expression> substitutions = null;
		if(volumeValue != null || secondValue != null)
		{
			substitutions = new HashMap<>();
			if(volumeValue != null) substitutions.put(SolidQuantity.Volume.ordinal(), volumeValue);
			// secondValue is keyed by the computed divisor, so the same argument substitutes
			// Height or BaseArea depending on explainedSymbol.
			if(secondValue != null) substitutions.put(divisor, secondValue);
		}
		return builder.renderWithSubstitutions(substitutions);
	}

	public String[] tangentFormula(final int angleId)
	{
		return tangentFormula(angleId, null);
	}

	/**
	 * The relation rests on the apex projecting to the base centroid: tg α = H/x and tg β = H/y
	 * with y = x/2, so tg β = 2·tg α. angleValue replaces the other angle on the right, never
	 * angleId itself.
	 */
	public String[] tangentFormula(final int angleId, final Expression angleValue)
	{
		final StepBuilder builder = new StepBuilder(source);
		builder.appendToken("tg");
		builder.appendTokens(getRow(angleId));
		builder.appendToken(" = ");
		// Only AngleLateralEdgeAndBase maps to AngleLateralHeightAndBase; every other id,
		// including AngleLateralHeightAndBase, maps to AngleLateralEdgeAndBase.
		final int otherAngle = angleId == SolidQuantity.AngleLateralEdgeAndBase.ordinal() ? SolidQuantity
			.AngleLateralHeightAndBase
			.ordinal() : SolidQuantity.AngleLateralEdgeAndBase.ordinal();
		// The lateral-height angle takes the product form 2·tg α; for tg α = 1 this renders 2·1.
		if(angleId == SolidQuantity.AngleLateralHeightAndBase.ordinal())
		{
			builder.appendToken("2");
			builder.appendToken("*");
			builder.appendToken("tg", otherAngle, StepEntry.DisplayMode.NotDisplay);
		}
		else
		{
			// Any id other than AngleLateralHeightAndBase reaches this branch and renders the
			// other angle's tangent over 2; for tg β = 2 this gives 1.
			builder.appendToken(FormulaTags.fractionStart);
			builder.appendToken(FormulaTags.counterStart);
			builder.appendToken("tg", otherAngle, StepEntry.DisplayMode.NotDisplay);
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.denominatorEnd);
			builder.appendToken(FormulaTags.fractionEnd);
		}
		Map<Integer, Expression> substitutions = null;
		if(angleValue != null)
		{
			substitutions = new HashMap<>();
			// Keyed by otherAngle because that is the only quantity referenced on the right-hand
			// side.
			substitutions.put(otherAngle, angleValue);
		}
		return builder.renderWithSubstitutions(substitutions);
	}
}

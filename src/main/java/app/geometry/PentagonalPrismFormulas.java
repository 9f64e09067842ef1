/*
 * Builds the display formulas of a regular pentagonal prism, with base edge a and height H, as
 * step strings that show either symbols or substituted values. createFormulas stores one symbol
 * and one color per quantity in a CellStore keyed by PrismQuantity ordinal. Each formula method
 * gives that store to a new StepBuilder and appends the left-hand side from getRow, an equals sign
 * and then fraction, power and root markers. Quantities are tied to tokens by the same ordinals
 * before the formula is rendered. Every formula has a no-argument overload that passes nulls,
 * which yields the purely symbolic form.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import app.text.Translator;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepEntry.DisplayMode;
import symbolic.algebra.StepBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PentagonalPrismFormulas extends FormulaFormatter {
	
	/**
	 * Uses the default symbol store from createFormulas and does not assign labels.
	 */
	public PentagonalPrismFormulas() {
		this(createFormulas());
	}

	public PentagonalPrismFormulas(CellStore formulas) {
		source = formulas;
	}

	/**
	 * Works like the store-only constructor but also sets the label map, such as one from
	 * createLabels, keyed by the same ordinals as the store.
	 */
	public PentagonalPrismFormulas(CellStore formulas, LinkedHashMap<Integer, String> labels) {
		source = formulas;
		this.labels = labels;
	}

	/**
	 * Registers a one-element symbol array and a color for 13 quantities: edge and height in
	 * orange, volume in the warning color, areas in red, diagonals in the default color and angles
	 * in violet. Each symbol goes through Translator before it is stored. The two constants for
	 * angles between diagonals get no entry here.
	 */
	public static CellStore createFormulas() {
		final CellStore formulas = new CellStore();
		formulas.setValuesWithFormat(PrismQuantity.SideLength.ordinal(), new String[] { Translator.translate("a") }, FigureStyles.getOrangeColor());
		formulas.setValuesWithFormat(PrismQuantity.Height.ordinal(), new String[] { Translator.translate("H") }, FigureStyles.getOrangeColor());
		formulas.setValuesWithFormat(PrismQuantity.Volume.ordinal(), new String[] { Translator.translate("V") }, FigureStyles.getWarningColor());
		formulas.setValuesWithFormat(PrismQuantity.Area.ordinal(), new String[] { Translator.translate("P") }, FigureStyles.getRed2Color());
		formulas.setValuesWithFormat(PrismQuantity.SpaceDiagonal.ordinal(), new String[] { Translator.translate("d") }, FigureStyles.getDefaultColor());
		formulas.setValuesWithFormat(PrismQuantity.BaseArea.ordinal(), new String[] { Translator.translate("P₁") }, FigureStyles.getRed2Color());
		formulas.setValuesWithFormat(PrismQuantity.BaseDiagonal.ordinal(), new String[] { Translator.translate("d₁") }, FigureStyles.getDefaultColor());
		formulas.setValuesWithFormat(PrismQuantity.FaceArea.ordinal(), new String[] { Translator.translate("P₂") }, FigureStyles.getRed2Color());
		formulas.setValuesWithFormat(PrismQuantity.FaceDiagonal.ordinal(), new String[] { Translator.translate("d₂") }, FigureStyles.getDefaultColor());
		formulas.setValuesWithFormat(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(), new String[] { Translator.translate("α") }, FigureStyles.getVioletColor());
		formulas.setValuesWithFormat(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal(), new String[] { Translator.translate("β") }, FigureStyles.getVioletColor());
		formulas.setValuesWithFormat(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal(), new String[] { Translator.translate("γ") }, FigureStyles.getVioletColor());
		formulas.setValuesWithFormat(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal(), new String[] { Translator.translate("δ") }, FigureStyles.getVioletColor());
		return formulas;
	}

	/**
	 * Maps the same 13 ordinals to translated descriptive names; LinkedHashMap keeps them in
	 * insertion order, from edge and height through volume, areas, diagonals and angles.
	 */
	public static LinkedHashMap<Integer, String> createLabels() {
		final LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
		labels.put(PrismQuantity.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
		labels.put(PrismQuantity.Height.ordinal(), Translator.translate("Wysokość"));
		labels.put(PrismQuantity.Volume.ordinal(), Translator.translate("Objętość"));
		labels.put(PrismQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
		labels.put(PrismQuantity.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));
		labels.put(PrismQuantity.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
		labels.put(PrismQuantity.BaseDiagonal.ordinal(), Translator.translate("Przekątna podstawy"));
		labels.put(PrismQuantity.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
		labels.put(PrismQuantity.FaceDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej"));
		labels.put(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną a podstawą"));
		labels.put(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną a wysokością"));
		labels.put(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a podstawą"));
		labels.put(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a wysokością"));
		return labels;
	}

	/**
	 * Renders symbols only, because no substitution map is built.
	 */
	public String[] areaFromSideLength() {
		return this.areaFromSideLength((Expression)null ,(Expression)null);
	}

	/**
	 * Total surface area: two pentagonal bases, each a²√(25+10√5)/4, give the a²√(25+10√5)/2
	 * fraction, and five rectangular faces add a·H each. Example: a = 2 and H = 3 give 4·6.882/2 ≈
	 * 13.76 plus 5·2·3 = 30, about 43.76 in total.
	 */
	public String[] areaFromSideLength(Expression sideLength, Expression height) {
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(PrismQuantity.Area.ordinal()));
		stepper.appendToken(" = ");
		stepper.appendToken(FormulaTags.fractionStart);
		// The edge is attached to the numerator opening with IfNotNaturalOrPI, the mode this class
		// uses wherever a quantity is squared; plain factors of a product use IfNotSimpleOrRoot.
		stepper.appendToken(FormulaTags.counterStart, PrismQuantity.SideLength.ordinal(), DisplayMode.IfNotNaturalOrPI);
		stepper.appendToken(FormulaTags.powStart);
		stepper.appendToken("2");
		stepper.appendToken(FormulaTags.powEnd);
		stepper.appendToken("*");

		// The constant √(25+10√5), about 6.882, is written as nested roots, so each sqrtStart is
		// closed by its own sqrtEnd, the inner one first.
		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("25");
		stepper.appendToken("+");
		stepper.appendToken("10");
		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("5");
		stepper.appendToken(FormulaTags.sqrtEnd);
		stepper.appendToken(FormulaTags.sqrtEnd);

		stepper.appendToken(FormulaTags.counterEnd);
		stepper.appendToken(FormulaTags.denominatorStart);
		stepper.appendToken("2");
		stepper.appendToken(FormulaTags.denominatorEnd);
		stepper.appendToken(FormulaTags.fractionEnd);
		
		stepper.appendToken(" + ");
		
		stepper.appendToken("5");
		stepper.appendToken("*", PrismQuantity.SideLength.ordinal(), DisplayMode.IfNotSimpleOrRoot);
		stepper.appendToken("*", PrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);

		// The map stays null when both arguments are null, so the render shows symbols. Otherwise
		// only the non-null arguments are entered, so one value can be substituted while the other
		// stays symbolic.
		HashMap<Integer, Expression> substitutions = null;

		if (sideLength != null || height != null) {
			substitutions = new HashMap<>();
			if (sideLength != null)
				substitutions.put(PrismQuantity.SideLength.ordinal(), sideLength);
			if (height != null)
				substitutions.put(PrismQuantity.Height.ordinal(), height);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}

	public String[] heightFromArea() {
		return this.heightFromArea((Expression)null, (Expression)null);
	}
	
	/**
	 * Solves the area formula for H: 2P = a²√(25+10√5) + 10aH, so H = (2P − a²√(25+10√5))/(10a).
	 * Continuing the example, P ≈ 43.76 and a = 2 give (87.53 − 27.53)/20 = 3.
	 */
	public String[] heightFromArea(Expression area, Expression sideLength) {
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(PrismQuantity.Height.ordinal()));
		stepper.appendToken(" = ");
		stepper.appendToken(FormulaTags.fractionStart);
		stepper.appendToken(FormulaTags.counterStart);
		stepper.appendToken("2");
		stepper.appendToken("*", PrismQuantity.Area.ordinal(), DisplayMode.IfNotSimpleOrRoot);
		// The minus sign carries the edge, so the squared edge follows it directly inside the same
		// numerator.
		stepper.appendToken(" - ", PrismQuantity.SideLength.ordinal(), DisplayMode.IfNotNaturalOrPI);
		stepper.appendToken(FormulaTags.powStart);
		stepper.appendToken("2");
		stepper.appendToken(FormulaTags.powEnd);
		stepper.appendToken("*");

		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("25");
		stepper.appendToken("+");
		stepper.appendToken("10");
		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("5");
		stepper.appendToken(FormulaTags.sqrtEnd);
		stepper.appendToken(FormulaTags.sqrtEnd);

		stepper.appendToken(FormulaTags.counterEnd);
		stepper.appendToken(FormulaTags.denominatorStart);
		
		// The denominator is the product 10·a; the edge is a product factor, so it uses
		// IfNotSimpleOrRoot rather than the power mode.
		stepper.appendToken("10");
		stepper.appendToken("*", PrismQuantity.SideLength.ordinal(), DisplayMode.IfNotSimpleOrRoot);
		
		stepper.appendToken(FormulaTags.denominatorEnd);
		stepper.appendToken(FormulaTags.fractionEnd);
		
		HashMap<Integer, Expression> substitutions = null;

		if (area != null || sideLength != null) {
			substitutions = new HashMap<>();
			if (area != null)
				substitutions.put(PrismQuantity.Area.ordinal(), area);
			if (sideLength != null)
				substitutions.put(PrismQuantity.SideLength.ordinal(), sideLength);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}
	
	public String[] areaFromFaces() {
		return this.areaFromFaces((Expression)null, (Expression)null);
	}
	
	/**
	 * Sums the faces: two bases and five lateral faces, P = 2P₁ + 5P₂. With P₁ ≈ 6.882 and P₂ = 6
	 * this gives 13.76 + 30 = 43.76.
	 */
	public String[] areaFromFaces(Expression baseArea, Expression faceArea) {
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(PrismQuantity.Area.ordinal()));
		stepper.appendToken(" = ");
		stepper.appendToken("2");
		stepper.appendToken("*", PrismQuantity.BaseArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);
		stepper.appendToken(" + ");
		stepper.appendToken("5");
		stepper.appendToken("*", PrismQuantity.FaceArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> substitutions = null;

		if (baseArea != null || faceArea != null) {
			substitutions = new HashMap<>();
			if (baseArea != null)
				substitutions.put(PrismQuantity.BaseArea.ordinal(), baseArea);
			if (faceArea != null)
				substitutions.put(PrismQuantity.FaceArea.ordinal(), faceArea);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}
	
	public String[] baseAreaFromFaces() {
		return this.baseAreaFromFaces((Expression)null, (Expression)null);
	}
	
	/**
	 * Rearranges P = 2P₁ + 5P₂ to P₁ = (P − 5P₂)/2, so 43.76 − 30 = 13.76, which halves to 6.88.
	 */
	public String[] baseAreaFromFaces(Expression area, Expression faceArea) {
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(PrismQuantity.BaseArea.ordinal()));
		stepper.appendToken(" = ");
		stepper.appendToken(FormulaTags.fractionStart);
		// The whole area is the lone leading term of the numerator, so it is attached with
		// NotDisplay, the mode this class uses for a quantity that is not a power or a product
		// factor.
		stepper.appendToken(FormulaTags.counterStart, PrismQuantity.Area.ordinal(), DisplayMode.NotDisplay);
		stepper.appendToken("-");
		stepper.appendToken("5");
		stepper.appendToken("*", PrismQuantity.FaceArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);

		stepper.appendToken(FormulaTags.counterEnd);
		stepper.appendToken(FormulaTags.denominatorStart);
		stepper.appendToken("2");
		stepper.appendToken(FormulaTags.denominatorEnd);
		stepper.appendToken(FormulaTags.fractionEnd);
		
		HashMap<Integer, Expression> substitutions = null;

		if (area != null || faceArea != null) {
			substitutions = new HashMap<>();
			if (area != null)
				substitutions.put(PrismQuantity.Area.ordinal(), area);
			if (faceArea != null)
				substitutions.put(PrismQuantity.FaceArea.ordinal(), faceArea);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}
	
	public String[] faceAreaFromFaces() {
		return this.faceAreaFromFaces((Expression)null, (Expression)null);
	}
	
	/**
	 * Rearranges the same sum to P₂ = (P − 2P₁)/5, so 43.76 − 13.76 = 30, which divided by 5 gives
	 * 6.
	 */
	public String[] faceAreaFromFaces(Expression area, Expression baseArea) {
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(PrismQuantity.FaceArea.ordinal()));
		stepper.appendToken(" = ");
		stepper.appendToken(FormulaTags.fractionStart);
		stepper.appendToken(FormulaTags.counterStart, PrismQuantity.Area.ordinal(), DisplayMode.NotDisplay);
		stepper.appendToken("-");
		stepper.appendToken("2");
		stepper.appendToken("*", PrismQuantity.BaseArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);

		stepper.appendToken(FormulaTags.counterEnd);
		stepper.appendToken(FormulaTags.denominatorStart);
		stepper.appendToken("5");
		stepper.appendToken(FormulaTags.denominatorEnd);
		stepper.appendToken(FormulaTags.fractionEnd);
		
		HashMap<Integer, Expression> substitutions = null;

		if (area != null || baseArea != null) {
			substitutions = new HashMap<>();
			if (area != null)
				substitutions.put(PrismQuantity.Area.ordinal(), area);
			if (baseArea != null)
				substitutions.put(PrismQuantity.BaseArea.ordinal(), baseArea);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}

	public String[] volume() {
		return this.volume((Expression)null, (Expression)null);
	}
	
	/**
	 * Base area times height: V = a²√(25+10√5)/4 · H. With a = 2 and H = 3 this gives 6.882 · 3 ≈
	 * 20.65.
	 */
	public String[] volume(Expression sideLength, Expression height) {
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(PrismQuantity.Volume.ordinal()));
		stepper.appendToken(" = ");
		stepper.appendToken(FormulaTags.fractionStart);
		stepper.appendToken(FormulaTags.counterStart, PrismQuantity.SideLength.ordinal(), DisplayMode.IfNotNaturalOrPI);
		stepper.appendToken(FormulaTags.powStart);
		stepper.appendToken("2");
		stepper.appendToken(FormulaTags.powEnd);
		
		stepper.appendToken("*");

		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("25");
		stepper.appendToken("+");
		stepper.appendToken("10");
		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("5");
		stepper.appendToken(FormulaTags.sqrtEnd);
		stepper.appendToken(FormulaTags.sqrtEnd);

		stepper.appendToken(FormulaTags.counterEnd);
		stepper.appendToken(FormulaTags.denominatorStart);
		stepper.appendToken("4");
		stepper.appendToken(FormulaTags.denominatorEnd);
		stepper.appendToken(FormulaTags.fractionEnd);
		stepper.appendToken("*", PrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> substitutions = null;

		if (sideLength != null || height != null) {
			substitutions = new HashMap<>();
			if (sideLength != null)
				substitutions.put(PrismQuantity.SideLength.ordinal(), sideLength);
			if (height != null)
				substitutions.put(PrismQuantity.Height.ordinal(), height);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}

	public String[] sideLengthFromVolume() {
		return this.sideLengthFromVolume((Expression)null, (Expression)null);
	}

	/**
	 * Inverts the volume formula: a = √(4V / (H·√(25+10√5))). With V ≈ 20.65 and H = 3,
	 * 82.59/20.65 = 4, and the outer root gives 2.
	 */
	public String[] sideLengthFromVolume(Expression volume, Expression height) {
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(PrismQuantity.SideLength.ordinal()));
		stepper.appendToken(" = ");
		// The outer root opened here is closed only after fractionEnd, so it spans the whole
		// quotient.
		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken(FormulaTags.fractionStart);
		stepper.appendToken(FormulaTags.counterStart);

		stepper.appendToken("4");
		stepper.appendToken("*", PrismQuantity.Volume.ordinal(), DisplayMode.IfNotSimpleOrRoot);

		stepper.appendToken(FormulaTags.counterEnd);
		// Height leads the denominator, so the product reads H·√(25+10√5).
		stepper.appendToken(FormulaTags.denominatorStart, PrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
		stepper.appendToken("*");
		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("25");
		stepper.appendToken("+");
		stepper.appendToken("10");
		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("5");
		stepper.appendToken(FormulaTags.sqrtEnd);
		stepper.appendToken(FormulaTags.sqrtEnd);
		stepper.appendToken(FormulaTags.denominatorEnd);
		stepper.appendToken(FormulaTags.fractionEnd);
		stepper.appendToken(FormulaTags.sqrtEnd);

		HashMap<Integer, Expression> substitutions = null;

		if (volume != null || height != null) {
			substitutions = new HashMap<>();
			if (volume != null)
				substitutions.put(PrismQuantity.Volume.ordinal(), volume);
			if (height != null)
				substitutions.put(PrismQuantity.Height.ordinal(), height);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}

	public String[] heightFromVolume() {
		return this.heightFromVolume((Expression)null, (Expression)null);
	}
	
	/**
	 * H = 4V / (a²√(25+10√5)). With V ≈ 20.65 and a = 2, 82.59/27.53 gives 3.
	 */
	public String[] heightFromVolume(Expression volume, Expression sideLength) {
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(PrismQuantity.Height.ordinal()));
		stepper.appendToken(" = ");
		stepper.appendToken(FormulaTags.fractionStart);
		stepper.appendToken(FormulaTags.counterStart);

		stepper.appendToken("4");
		stepper.appendToken("*", PrismQuantity.Volume.ordinal(), DisplayMode.IfNotSimpleOrRoot);

		stepper.appendToken(FormulaTags.counterEnd);
		// Here the squared edge opens the denominator, so it takes the power mode
		// IfNotNaturalOrPI.
		stepper.appendToken(FormulaTags.denominatorStart, PrismQuantity.SideLength.ordinal(), DisplayMode.IfNotNaturalOrPI);
		stepper.appendToken(FormulaTags.powStart);
		stepper.appendToken("2");
		stepper.appendToken(FormulaTags.powEnd);
		stepper.appendToken("*");
		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("25");
		stepper.appendToken("+");
		stepper.appendToken("10");
		stepper.appendToken(FormulaTags.sqrtStart);
		stepper.appendToken("5");
		stepper.appendToken(FormulaTags.sqrtEnd);
		stepper.appendToken(FormulaTags.sqrtEnd);

		stepper.appendToken(FormulaTags.denominatorEnd);
		stepper.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> substitutions = null;

		if (volume != null || sideLength != null) {
			substitutions = new HashMap<>();
			if (volume != null)
				substitutions.put(PrismQuantity.Volume.ordinal(), volume);
			if (sideLength != null)
				substitutions.put(PrismQuantity.SideLength.ordinal(), sideLength);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}

	public String[] volumeFromBaseAndHeight() {
		return this.volumeFromBaseAndHeight((Expression)null, (Expression)null);
	}

	/**
	 * General prism volume V = P₁·H, with the base area attached directly after the equals sign.
	 * For example, 6.882 · 3 ≈ 20.65.
	 */
	public String[] volumeFromBaseAndHeight(Expression baseArea, Expression height) {
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(PrismQuantity.Volume.ordinal()));
		stepper.appendToken(" = ", PrismQuantity.BaseArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);
		stepper.appendToken("*", PrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);

		HashMap<Integer, Expression> substitutions = null;

		if (baseArea != null || height != null) {
			substitutions = new HashMap<>();
			if (baseArea != null)
				substitutions.put(PrismQuantity.BaseArea.ordinal(), baseArea);
			if (height != null)
				substitutions.put(PrismQuantity.Height.ordinal(), height);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}

	/**
	 * Renders symbols only, with no values substituted.
	 */
	public String[] formulaFor(int whatSearchFor) {
		return this.formulaFor(whatSearchFor, null, null);
	}

	/**
	 * Accepts any ordinal as whatSearchFor; its row becomes the left side. knownValue is
	 * substituted into the divisor chosen below, never into whatSearchFor itself. Example: for
	 * Height, V ≈ 20.65 over P₁ ≈ 6.882 evaluates to 3.
	 */
	public String[] formulaFor(int whatSearchFor, Expression knownVolume, Expression knownValue) {
		// The volume is divided by the height when solving for the base area, otherwise by the base area.
		int unknownValue;
		if (whatSearchFor == PrismQuantity.BaseArea.ordinal())
			unknownValue = PrismQuantity.Height.ordinal();
		else
			unknownValue = PrismQuantity.BaseArea.ordinal();	
		
		StepBuilder stepper = new StepBuilder(source);

		stepper.appendTokens(getRow(whatSearchFor));
		stepper.appendToken(" = ");
		stepper.appendToken(FormulaTags.fractionStart);
		// Volume and divisor both use NotDisplay, because each is the only term in its part of the
		// fraction.
		stepper.appendToken(FormulaTags.counterStart, PrismQuantity.Volume.ordinal(), DisplayMode.NotDisplay);
		stepper.appendToken(FormulaTags.counterEnd);
		stepper.appendToken(FormulaTags.denominatorStart, unknownValue, DisplayMode.NotDisplay);
		stepper.appendToken(FormulaTags.denominatorEnd);
		stepper.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> substitutions = null;

		if (knownVolume != null || knownValue != null) {
			substitutions = new HashMap<>();
			if (knownVolume != null)
				substitutions.put(PrismQuantity.Volume.ordinal(), knownVolume);
			if (knownValue != null)
				substitutions.put(unknownValue, knownValue);
		}

		final String[] step = stepper.renderWithSubstitutions(substitutions);

		return step;
	}
}

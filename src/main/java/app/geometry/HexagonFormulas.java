/*
 * Builds display formulas for a regular hexagon and renders them to string arrays. Each formula is
 * a sequence of StepBuilder tokens. Each parameter is identified by its RegularPolygonParameter
 * ordinal, which keys both the symbol-and-color store from createFormulas and the label map from
 * getPolishLabels. Each formula method starts with the target parameter's row from getRow, appends
 * " = " and the right-hand side, and wraps fraction, numerator, denominator, root and power parts
 * between matching FormulaTags start and end tokens. The one input parameter is bound by its index
 * to a token; when a value is supplied it goes into a substitution map under that index, while
 * each *Text method passes null instead.
 */
package app.geometry;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.calc.CellStore;
import app.text.Translator;
import symbolic.algebra.Expression;
import app.calc.FormulaFormatter;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;

public class HexagonFormulas extends FormulaFormatter {

    /**
     * Builds a fresh store from createFormulas, so each instance gets its own symbols and colors;
     * labels are not set here.
     */
    public HexagonFormulas() {
	this(createFormulas());
    }

    /**
     * The given store becomes the source for every StepBuilder the formula methods create; labels
     * are left as FormulaFormatter has them.
     */
    public HexagonFormulas(CellStore f) {
	this.source = f;
    }

    /**
     * This is the only constructor that also sets labels, for example with the map from
     * getPolishLabels.
     */
    public HexagonFormulas(CellStore f, LinkedHashMap<Integer, String> labelsMap) {
	this.source = f;
	this.labels = labelsMap;
    }

    /**
     * Registers one symbol and one color per hexagon parameter under its ordinal. getRow and
     * StepBuilder look parameters up by the same ordinals, so these keys must match the indices
     * the formula methods bind.
     */
    public static CellStore createFormulas() {
	CellStore f = new CellStore();
	f.setValuesWithFormat(RegularPolygonParameter.Side.ordinal(), new String[] { Translator.translate("a") },
		FigureStyles.getOrangeColor());
	f.setValuesWithFormat(RegularPolygonParameter.Area.ordinal(), new String[] { Translator.translate("P") },
		FigureStyles.getRed2Color());
	f.setValuesWithFormat(RegularPolygonParameter.Perimeter.ordinal(), new String[] { Translator.translate("Obw") },
		FigureStyles.getFallbackColor());
	f.setValuesWithFormat(RegularPolygonParameter.DiagonalLong.ordinal(), new String[] { Translator.translate("d\u2081") },
		FigureStyles.getDefaultColor());
	f.setValuesWithFormat(RegularPolygonParameter.DiagonalShort.ordinal(), new String[] { Translator.translate("d\u2082") },
		FigureStyles.getDefaultColor());
	// The radius symbols are stored as given, while the other entries go through Translator.
	f.setValuesWithFormat(RegularPolygonParameter.Inradius.ordinal(), new String[] { "r" },
		FigureStyles.getBaseColor());
	f.setValuesWithFormat(RegularPolygonParameter.Circumradius.ordinal(), new String[] { "R" },
		FigureStyles.getBaseColor());

	return f;
    }

    /**
     * LinkedHashMap keeps insertion order, so iteration yields side, area, perimeter, long
     * diagonal, short diagonal, inradius and circumradius in that sequence, keyed by the same
     * ordinals as createFormulas.
     */
    public static LinkedHashMap<Integer, String> getPolishLabels() {
	LinkedHashMap<Integer, String> res = new LinkedHashMap<Integer, String>();
	res.put(RegularPolygonParameter.Side.ordinal(), Translator.translate("Bok"));
	res.put(RegularPolygonParameter.Area.ordinal(), Translator.translate("Pole"));
	res.put(RegularPolygonParameter.Perimeter.ordinal(), Translator.translate("Obwód"));
	res.put(RegularPolygonParameter.DiagonalLong.ordinal(), Translator.translate("Dłuższa przekątna"));
	res.put(RegularPolygonParameter.DiagonalShort.ordinal(), Translator.translate("Krótsza przekątna"));
	res.put(RegularPolygonParameter.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
	res.put(RegularPolygonParameter.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));

	return res;
    }

    /**
     * Passes null, so no substitution map reaches the renderer.
     */
    public String[] areaFormulaText() {
	return areaFormula(null);
    }

    /**
     * Area of a regular hexagon with side a is P = 3a²√3/2. Example: a = 2 gives 3·4·√3/2 = 6√3 ≈
     * 10.39.
     */
    public String[] areaFormula(Expression side) {
	int s = RegularPolygonParameter.Side.ordinal();
	StepBuilder sb = new StepBuilder(source);

	// The left side is the area's row, not the side's, even though the side is the input.
	sb.appendTokens(getRow(RegularPolygonParameter.Area.ordinal()));
	sb.appendToken(" = ");

	sb.appendToken(FormulaTags.fractionStart);
	{
	    // licznik
	    sb.appendToken(FormulaTags.counterStart);
	    {
		sb.appendToken("3");
		// The side enters only through this multiplication entry bound to index s; no separate
		// symbol token is appended, and the exponent 2 follows it directly.
		sb.appendToken("*", s, StepEntry.DisplayMode.IfNotNaturalOrPI);
		sb.appendToken(FormulaTags.powStart);
		sb.appendToken("2");
		sb.appendToken(FormulaTags.powEnd);
		sb.appendToken("*");
		sb.appendToken(FormulaTags.sqrtStart);
		sb.appendToken("3");
		sb.appendToken(FormulaTags.sqrtEnd);
	    }
	    sb.appendToken(FormulaTags.counterEnd);

	    // mianownik
	    sb.appendToken(FormulaTags.denominatorStart);
	    {
		sb.appendToken("2");
	    }
	    sb.appendToken(FormulaTags.denominatorEnd);
	}
	sb.appendToken(FormulaTags.fractionEnd);

	// The map is keyed by the same index s the entry above is bound to, so a supplied side is
	// substituted there; with a null side the map stays null.
	HashMap<Integer, Expression> substitution = null;
	if (side != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(s, side);
	}
	return sb.renderWithSubstitutions(substitution);
    }

    public String[] sideFormulaText() {
	return sideFormula(null);
    }

    /**
     * This inverts the area formula: a = √(2P√3/9). Example: P = 6√3 gives 2·6√3·√3/9 = 36/9 = 4,
     * and √4 = 2, which matches the area example.
     */
    public String[] sideFormula(Expression area) {
	int s = RegularPolygonParameter.Side.ordinal();
	StepBuilder sb = new StepBuilder(source);

	sb.appendTokens(getRow(s));
	sb.appendToken(" = ");
	// The root wraps the whole fraction, so its end tag is appended only after fractionEnd.
	sb.appendToken(FormulaTags.sqrtStart);
	{
	    sb.appendToken(FormulaTags.fractionStart);
	    {
		// licznik
		sb.appendToken(FormulaTags.counterStart);
		{
		    sb.appendToken("2");
		    // The area is bound here with IfNotSimpleOrRoot, a different mode from the one
		    // areaFormula uses for the side.
		    sb.appendToken("*", RegularPolygonParameter.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		    sb.appendToken("*");
		    sb.appendToken(FormulaTags.sqrtStart);
		    sb.appendToken("3");
		    sb.appendToken(FormulaTags.sqrtEnd);
		}
		sb.appendToken(FormulaTags.counterEnd);

		// mianownik
		sb.appendToken(FormulaTags.denominatorStart);
		{
		    sb.appendToken("9");
		}
		sb.appendToken(FormulaTags.denominatorEnd);
	    }
	    sb.appendToken(FormulaTags.fractionEnd);
	}
	sb.appendToken(FormulaTags.sqrtEnd);

	HashMap<Integer, Expression> substitution = null;
	if (area != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(RegularPolygonParameter.Area.ordinal(), area);
	}

	return sb.renderWithSubstitutions(substitution);
    }

    public String[] sideFromPerimeterText() {
	return sideFromPerimeter(null);
    }

    /**
     * The perimeter is six equal sides, so a = Obw/6. Example: Obw = 12 gives a = 2.
     */
    public String[] sideFromPerimeter(Expression perimeter) {
	int s = RegularPolygonParameter.Side.ordinal();
	StepBuilder sb = new StepBuilder(source);

	sb.appendTokens(getRow(s));
	sb.appendToken(" = ");
	sb.appendToken(FormulaTags.fractionStart);
	{
	    // licznik
	    sb.appendToken(FormulaTags.counterStart, RegularPolygonParameter.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
	    sb.appendToken(FormulaTags.counterEnd);

	    // mianownik
	    sb.appendToken(FormulaTags.denominatorStart);
	    {
		sb.appendToken("6");
	    }
	    sb.appendToken(FormulaTags.denominatorEnd);
	}
	sb.appendToken(FormulaTags.fractionEnd);

	HashMap<Integer, Expression> substitution = null;
	if (perimeter != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(RegularPolygonParameter.Perimeter.ordinal(), perimeter);
	}

	return sb.renderWithSubstitutions(substitution);
    }

    public String[] sideFromInradiusText() {
	return sideFromInradius(null);
    }

    /**
     * From r = a√3/2 it follows that a = 2r√3/3. Example: r = √3 gives 2·√3·√3/3 = 6/3 = 2.
     */
    public String[] sideFromInradius(Expression r1) {
	int s = RegularPolygonParameter.Side.ordinal();
	int ri = RegularPolygonParameter.Inradius.ordinal();

	StepBuilder sb = new StepBuilder(source);

	sb.appendTokens(getRow(s));
	sb.appendToken(" = ");

	sb.appendToken(FormulaTags.fractionStart);
	{
	    // licznik
	    sb.appendToken(FormulaTags.counterStart);
	    {
		sb.appendToken("2");
		sb.appendToken("*", ri, StepEntry.DisplayMode.IfNotSimpleOrRoot);
		sb.appendToken("*");
		sb.appendToken(FormulaTags.sqrtStart);
		sb.appendToken("3");
		sb.appendToken(FormulaTags.sqrtEnd);
	    }
	    sb.appendToken(FormulaTags.counterEnd);

	    // mianownik
	    sb.appendToken(FormulaTags.denominatorStart);
	    {
		sb.appendToken("3");
	    }
	    sb.appendToken(FormulaTags.denominatorEnd);
	}
	sb.appendToken(FormulaTags.fractionEnd);

	HashMap<Integer, Expression> substitution = null;
	if (r1 != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(ri, r1);
	}

	return sb.renderWithSubstitutions(substitution);
    }

    public String[] sideFromShortDiagonalText() {
	return sideFromShortDiagonal(null);
    }

    /**
     * From d₂ = a√3 it follows that a = d₂√3/3. Example: d₂ = 2√3 gives 2√3·√3/3 = 6/3 = 2.
     */
    public String[] sideFromShortDiagonal(Expression r1) {
	int s = RegularPolygonParameter.Side.ordinal();
	int ri = RegularPolygonParameter.DiagonalShort.ordinal();

	StepBuilder sb = new StepBuilder(source);
	sb.appendTokens(getRow(s));
	sb.appendToken(" = ");

	sb.appendToken(FormulaTags.fractionStart);
	// licznik
	sb.appendToken(FormulaTags.counterStart, ri, StepEntry.DisplayMode.IfNotSimpleOrRoot);
	{
	    sb.appendToken("*");
	    sb.appendToken(FormulaTags.sqrtStart);
	    sb.appendToken("3");
	    sb.appendToken(FormulaTags.sqrtEnd);
	}
	sb.appendToken(FormulaTags.counterEnd);

	// mianownik
	sb.appendToken(FormulaTags.denominatorStart);
	{
	    sb.appendToken("3");
	}
	sb.appendToken(FormulaTags.denominatorEnd);
	sb.appendToken(FormulaTags.fractionEnd);

	HashMap<Integer, Expression> substitution = null;
	if (r1 != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(ri, r1);
	}

	return sb.renderWithSubstitutions(substitution);
    }

    public String[] sideFromLongDiagonalText() {
	return sideFromLongDiagonal(null);
    }

    /**
     * The long diagonal spans two sides through the center, so a = d₁/2. Example: d₁ = 4 gives a =
     * 2.
     */
    public String[] sideFromLongDiagonal(Expression r) {
	int s = RegularPolygonParameter.Side.ordinal();
	int rl = RegularPolygonParameter.DiagonalLong.ordinal();

	StepBuilder sb = new StepBuilder(source);
	sb.appendTokens(getRow(s));
	sb.appendToken(" = ");

	sb.appendToken(FormulaTags.fractionStart);
	{
	    // licznik
	    sb.appendToken(FormulaTags.counterStart, rl, StepEntry.DisplayMode.NotDisplay);

	    sb.appendToken(FormulaTags.counterEnd);
	    // mianownik
	    sb.appendToken(FormulaTags.denominatorStart);
	    {
		sb.appendToken("2");
	    }
	    sb.appendToken(FormulaTags.denominatorEnd);
	}
	sb.appendToken(FormulaTags.fractionEnd);

	HashMap<Integer, Expression> substitution = null;
	if (r != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(rl, r);
	}

	return sb.renderWithSubstitutions(substitution);
    }

    public String[] perimeterFormulaText() {
	return perimeterFormula(null);
    }

    /**
     * Obw = 6a. Example: a = 2 gives 12, which sideFromPerimeter turns back into 2.
     */
    public String[] perimeterFormula(Expression side) {
	int s = RegularPolygonParameter.Side.ordinal();
	StepBuilder sb = new StepBuilder(source);

	sb.appendTokens(getRow(RegularPolygonParameter.Perimeter.ordinal()));
	sb.appendToken(" = ");
	sb.appendToken("6");
	sb.appendToken("*", s, StepEntry.DisplayMode.IfNotSimpleOrRoot);

	HashMap<Integer, Expression> substitution = null;
	if (side != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(s, side);
	}
	return sb.renderWithSubstitutions(substitution);
    }

    public String[] longDiagonalFormulaText() {
	return longDiagonalFormula(null);
    }

    /**
     * d₁ = 2a. Example: a = 2 gives 4, which sideFromLongDiagonal halves back to 2.
     */
    public String[] longDiagonalFormula(Expression side) {
	int s = RegularPolygonParameter.Side.ordinal();
	StepBuilder sb = new StepBuilder(source);

	sb.appendTokens(getRow(RegularPolygonParameter.DiagonalLong.ordinal()));
	sb.appendToken(" = ");
	sb.appendToken("2");
	sb.appendToken("*", s, StepEntry.DisplayMode.IfNotSimpleOrRoot);

	HashMap<Integer, Expression> substitution = null;
	if (side != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(s, side);
	}
	return sb.renderWithSubstitutions(substitution);
    }

    public String[] shortDiagonalFormulaText() {
	return shortDiagonalFormula(null);
    }

    /**
     * d₂ = a√3. Example: a = 2 gives 2√3 ≈ 3.46.
     */
    public String[] shortDiagonalFormula(Expression side) {
	int s = RegularPolygonParameter.Side.ordinal();
	StepBuilder sb = new StepBuilder(source);

	sb.appendTokens(getRow(RegularPolygonParameter.DiagonalShort.ordinal()));
	// The side index is bound to the " = " token itself rather than to a token of its own, so the
	// side enters right after the equals sign and before the "*".
	sb.appendToken(" = ", s, StepEntry.DisplayMode.IfNotSimpleOrRoot);
	sb.appendToken("*");
	sb.appendToken(FormulaTags.sqrtStart);
	sb.appendToken("3");
	sb.appendToken(FormulaTags.sqrtEnd);

	HashMap<Integer, Expression> substitution = null;
	if (side != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(s, side);
	}
	return sb.renderWithSubstitutions(substitution);
    }

    public String[] inradiusFormulaText() {
	return inradiusFormula(null);
    }

    /**
     * r = a√3/2. Example: a = 2 gives √3 ≈ 1.73, which sideFromInradius maps back to 2.
     */
    public String[] inradiusFormula(Expression side) {
	int s = RegularPolygonParameter.Side.ordinal();
	StepBuilder sb = new StepBuilder(source);

	sb.appendTokens(getRow(RegularPolygonParameter.Inradius.ordinal()));
	sb.appendToken(" = ");

	sb.appendToken(FormulaTags.fractionStart);
	{
	    // licznik
	    sb.appendToken(FormulaTags.counterStart, s, StepEntry.DisplayMode.IfNotSimpleOrRoot);

	    sb.appendToken("*");
	    sb.appendToken(FormulaTags.sqrtStart);
	    sb.appendToken("3");
	    sb.appendToken(FormulaTags.sqrtEnd);

	    sb.appendToken(FormulaTags.counterEnd);
	    // mianownik
	    sb.appendToken(FormulaTags.denominatorStart);
	    {
		sb.appendToken("2");
	    }
	    sb.appendToken(FormulaTags.denominatorEnd);
	}
	sb.appendToken(FormulaTags.fractionEnd);

	HashMap<Integer, Expression> substitution = null;
	if (side != null) {
	    substitution = new HashMap<Integer, Expression>();
	    substitution.put(s, side);
	}
	return sb.renderWithSubstitutions(substitution);
    }

}

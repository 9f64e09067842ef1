/*
 * Builds the display formulas for a regular dodecagon: its side, area, perimeter, longest
 * diagonal, span between opposite sides, inradius and circumradius. Each formula is a token
 * sequence rendered by a StepBuilder. buildFormulas fills a CellStore with one symbol row per
 * Measure ordinal, and buildLabels maps the same ordinals to translated names. The constructors
 * keep that store as source for every formula method. Each formula method writes the target's row
 * via getRow, then " = ", then a right-hand side that binds one input measure to a token by its
 * ordinal. An optional Expression goes into a map under that same ordinal and is handed to
 * renderWithSubstitutions.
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

/**
 * Relies on the source and labels fields inherited from FormulaFormatter; each formula method
 * builds a fresh StepBuilder over source, so all of them use whichever store the constructor
 * received.
 */
public class DodecagonFormulas extends FormulaFormatter {
    /**
     * Builds its own store with buildFormulas and does not assign labels; only the three-argument
     * constructor sets them.
     */
    public DodecagonFormulas() {
        this(buildFormulas());
    }

    /**
     * The store should hold rows keyed by Measure ordinals, as buildFormulas writes them, because
     * every formula method calls getRow and binds tokens with those ordinals.
     */
    public DodecagonFormulas(CellStore formulas) {
        this.source = formulas;
    }

    /**
     * Keeps both references as given, with no copy, so later changes to the store or map are seen
     * by this formatter.
     */
    public DodecagonFormulas(CellStore formulas, LinkedHashMap<Integer, String> labels) {
        this.source = formulas;
        this.labels = labels;
    }

    /**
     * Writes one single-symbol row for each of the seven measures, keyed by ordinal, each with a
     * colour from FigureStyles. Side, Area and Perimeter each get their own colour getter,
     * Diagonal and Span share getDefaultColor, and the two radii share getBaseColor.
     */
    public static CellStore buildFormulas() {
        CellStore formulas = new CellStore();

        // Keys are enum ordinals, so the order of the Measure constants fixes every integer stored
        // here; inserting or reordering constants shifts the keys of all constants after that
        // point.
        formulas.setValuesWithFormat(Measure.Side.ordinal(), new String[]{
                Translator.translate("a")
        }, FigureStyles.getOrangeColor());

        formulas.setValuesWithFormat(Measure.Area.ordinal(), new String[]{
                Translator.translate("P")
        }, FigureStyles.getRed2Color());

        formulas.setValuesWithFormat(Measure.Perimeter.ordinal(), new String[]{
                Translator.translate("Obw")
        }, FigureStyles.getFallbackColor());

        formulas.setValuesWithFormat(Measure.Diagonal.ordinal(), new String[]{
                Translator.translate("d")
        }, FigureStyles.getDefaultColor());

        formulas.setValuesWithFormat(Measure.Span.ordinal(), new String[]{
                Translator.translate("S")
        }, FigureStyles.getDefaultColor());

        // The two radius symbols are literal strings and skip Translator.translate, unlike the
        // five rows above.
        formulas.setValuesWithFormat(Measure.Inradius.ordinal(), new String[]{
                "r"
        }, FigureStyles.getBaseColor());

        formulas.setValuesWithFormat(Measure.Circumradius.ordinal(), new String[]{
                "R"
        }, FigureStyles.getBaseColor());

        return formulas;
    }

    /**
     * Maps the same ordinals to translated full names. Entries are put in Measure declaration
     * order, and a LinkedHashMap keeps insertion order, so iterating it yields Side first and
     * Circumradius last.
     */
    public static LinkedHashMap<Integer, String> buildLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();

        labels.put(Measure.Side.ordinal(), Translator.translate("Bok"));
        labels.put(Measure.Area.ordinal(), Translator.translate("Pole"));
        labels.put(Measure.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(Measure.Diagonal.ordinal(), Translator.translate("Przekątna"));
        labels.put(Measure.Span.ordinal(), Translator.translate("Rozpiętość"));
        labels.put(Measure.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
        labels.put(Measure.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));

        return labels;
    }

    /**
     * Passes null, so renderWithSubstitutions receives null instead of a map.
     */
    public String[] areaSteps() {
        return areaSteps(null);
    }

    /**
     * Area A = 3(2+√3)a². For a = 2: 3(2+√3)·4 = 12(2+√3) ≈ 44.78.
     */
    public String[] areaSteps(Expression solutionSide) {
        int side = Measure.Side.ordinal();

        // A new builder per call keeps the token sequences of separate calls apart.
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Area.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken("3");
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken("2");
        sb.appendToken(" + ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        // The side is bound to this multiplication token with IfNotNaturalOrPI, so its slot sits
        // just before the exponent. The same mode is used for the squared term in each of the
        // three area formulas.
        sb.appendToken("*", side, StepEntry.DisplayMode.IfNotNaturalOrPI);
        sb.appendToken(FormulaTags.powStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.powEnd);

        // Stays null when no side is given; otherwise it holds one entry keyed by the side's
        // ordinal, the same key bound to the token above.
        HashMap<Integer, Expression> substitutions = null;

        if(solutionSide != null) {
            substitutions = new HashMap<>();
            substitutions.put(side, solutionSide);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] sideFromArea(){
        return sideFromArea(null);
    }

    /**
     * a = √(A(2−√3)/3), the area formula inverted using 1/(2+√3) = 2−√3. For A = 12(2+√3):
     * A(2−√3)/3 = 12/3 = 4, so a = 2.
     */
    public String[] sideFromArea(Expression solutionArea) {
        int side = Measure.Side.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(side));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken(FormulaTags.fractionStart);
        // The area is bound to the numerator's opening tag, so its slot leads the numerator, ahead
        // of the (2 − √3) factor.
        sb.appendToken(FormulaTags.counterStart, Measure.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken("2");
        sb.appendToken(" - ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        sb.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionArea != null) {
            substitutions = new HashMap<>();
            substitutions.put(Measure.Area.ordinal(), solutionArea);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    /**
     * Passes null, leaving the perimeter unsubstituted.
     */
    public String[] sideFromPerimeter(){
        return sideFromPerimeter(null);
    }

    /**
     * a = P/12. For P = 24, a = 2.
     */
    public String[] sideFromPerimeter(Expression solutionPerimeter) {
        int side = Measure.Side.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(side));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        // The perimeter alone fills the numerator: it is bound to the opening tag with NotDisplay,
        // and nothing else is appended before counterEnd.
        sb.appendToken(FormulaTags.counterStart, Measure.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("12");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionPerimeter != null) {
            substitutions = new HashMap<>();
            substitutions.put(Measure.Perimeter.ordinal(), solutionPerimeter);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] sideFromInradius(){
        return sideFromInradius(null);
    }

    /**
     * a = 2r(2−√3), the inverse of r = a(2+√3)/2. For r = 2+√3: 2(2+√3)(2−√3) = 2·1 = 2.
     */
    public String[] sideFromInradius(Expression solutionInradius) {
        int side = Measure.Side.ordinal();

        int inradius = Measure.Inradius.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(side));
        sb.appendToken(" = ");
        sb.appendToken("2");
        // The inradius is bound to the multiplication after the leading 2, so its slot falls
        // between 2 and the bracketed factor.
        sb.appendToken("*", inradius, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken("2");
        sb.appendToken("-");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");

        HashMap<Integer, Expression> substitutions = null;

        if(solutionInradius != null) {
            substitutions = new HashMap<>();
            substitutions.put(inradius, solutionInradius);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] sideFromCircumradius(){
        return sideFromCircumradius(null);
    }

    /**
     * a = R(√6−√2)/2, the inverse of R = a(√6+√2)/2, because (√6+√2)(√6−√2) = 4. For R = √6+√2:
     * (6−2)/2 = 2.
     */
    public String[] sideFromCircumradius(Expression solutionCircumradius) {
        int side = Measure.Side.ordinal();

        int circumradius = Measure.Circumradius.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(side));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        // The circumradius is bound to the numerator's opening tag, so it precedes the (√6 − √2)
        // factor.
        sb.appendToken(FormulaTags.counterStart, circumradius, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("6");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(" - ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionCircumradius != null) {
            substitutions = new HashMap<>();
            substitutions.put(circumradius, solutionCircumradius);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] sideFromDiagonal(){
        return sideFromDiagonal(null);
    }

    /**
     * a = d(√6−√2)/4, where d is the longest diagonal, d = 2R = a(√6+√2). For d = 2(√6+√2):
     * 2·(6−2)/4 = 2.
     */
    public String[] sideFromDiagonal(Expression solutionDiagonal) {
        int side = Measure.Side.ordinal();

        int diagonal = Measure.Diagonal.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(side));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, diagonal, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("6");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(" - ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        // The 4 is twice the denominator of sideFromCircumradius because d = 2R.
        sb.appendToken("4");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionDiagonal != null) {
            substitutions = new HashMap<>();
            substitutions.put(diagonal, solutionDiagonal);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] perimeterFromSide(){
        return perimeterFromSide(null);
    }

    /**
     * P = 12a. For a = 2, P = 24.
     */
    public String[] perimeterFromSide(Expression solutionSide) {
        int side = Measure.Side.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Perimeter.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken("12");
        // The side is bound to the multiplication after 12, so its slot follows the constant.
        sb.appendToken("*", side, StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionSide != null) {
            substitutions = new HashMap<>();
            substitutions.put(side, solutionSide);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] diagonalFromSide(){
        return diagonalFromSide(null);
    }

    /**
     * d = a(√6+√2), which equals 2R. For a = 1, d ≈ 2.449 + 1.414 ≈ 3.864.
     */
    public String[] diagonalFromSide(Expression solutionSide) {
        int side = Measure.Side.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Diagonal.ordinal()));
        // The side is bound to the equals token itself, so its slot sits between " = " and the
        // following multiplication.
        sb.appendToken(" = ", side, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("6");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(" + ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");

        HashMap<Integer, Expression> substitutions = null;

        if(solutionSide != null) {
            substitutions = new HashMap<>();
            substitutions.put(side, solutionSide);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] inradiusFromSide(){
        return inradiusFromSide(null);
    }

    /**
     * r = a(2+√3)/2, the distance from the centre to a side. For a = 2, r = 2+√3 ≈ 3.732.
     */
    public String[] inradiusFromSide(Expression solutionSide) {
        int side = Measure.Side.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Inradius.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, side, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken("2");
        sb.appendToken("+");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionSide != null) {
            substitutions = new HashMap<>();
            substitutions.put(side, solutionSide);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] circumradiusFromSide(){
        return circumradiusFromSide(null);
    }

    /**
     * R = a(√6+√2)/2, half the longest diagonal. For a = 2, R = √6+√2 ≈ 3.864.
     */
    public String[] circumradiusFromSide(Expression solutionSide) {
        int side = Measure.Side.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Circumradius.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, side, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("6");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(" + ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionSide != null) {
            substitutions = new HashMap<>();
            substitutions.put(side, solutionSide);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] areaFromInradius(){
        return areaFromInradius(null);
    }

    /**
     * A = 12(2−√3)r², from twelve triangles with base a = 2r(2−√3) and height r, each of area
     * r²(2−√3). For r = 1, A ≈ 12·0.268 ≈ 3.215.
     */
    public String[] areaFromInradius(Expression solutionInradius) {
        int inradius = Measure.Inradius.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Area.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken("12");
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken("2");
        sb.appendToken(" - ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        // The same IfNotNaturalOrPI binding as in areaSteps, so the inradius sits just before the
        // exponent.
        sb.appendToken("*", inradius, StepEntry.DisplayMode.IfNotNaturalOrPI);
        sb.appendToken(FormulaTags.powStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.powEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionInradius != null) {
            substitutions = new HashMap<>();
            substitutions.put(inradius, solutionInradius);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] inradiusFromArea(){
        return inradiusFromArea(null);
    }

    /**
     * r = √(A(2+√3)/12), the inverse of areaFromInradius, using 1/(2−√3) = 2+√3. For A = 12(2+√3):
     * A(2+√3)/12 = (2+√3)², so r = 2+√3.
     */
    public String[] inradiusFromArea(Expression solutionArea) {
        int inradius = Measure.Inradius.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(inradius));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, Measure.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken("2");
        sb.appendToken(" + ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("12");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        sb.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionArea != null) {
            substitutions = new HashMap<>();
            substitutions.put(Measure.Area.ordinal(), solutionArea);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] areaFromCircumradius(){
        return areaFromCircumradius(null);
    }

    /**
     * A = 3R², from twelve triangles with two sides R and a 30° apex angle, each of area
     * R²·sin30°/2 = R²/4. For R = 2, A = 12.
     */
    public String[] areaFromCircumradius(Expression solutionCircumradius) {
        int circumradius = Measure.Circumradius.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Area.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken("3");
        // The circumradius is bound to the multiplication after 3, ahead of the exponent.
        sb.appendToken("*", circumradius, StepEntry.DisplayMode.IfNotNaturalOrPI);
        sb.appendToken(FormulaTags.powStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.powEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionCircumradius != null) {
            substitutions = new HashMap<>();
            substitutions.put(circumradius, solutionCircumradius);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] circumradiusFromArea(){
        return circumradiusFromArea(null);
    }

    /**
     * R = √(3A)/3, rendered as a fraction with the root in the numerator. For A = 12, R =
     * √36/3 = 2.
     */
    public String[] circumradiusFromArea(Expression solutionArea) {
        int circumradius = Measure.Circumradius.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(circumradius));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart);
        // The area is bound to the multiplication token inside the root, so the substituted value
        // is placed inside that root.
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken("*", Measure.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;

        // Keyed by the area's ordinal, matching the multiplication token inside the root.
        if(solutionArea != null) {
            substitutions = new HashMap<>();
            substitutions.put(Measure.Area.ordinal(), solutionArea);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] spanFromSide(){
        return spanFromSide(null);
    }

    /**
     * Span S = a(2+√3), the distance between opposite parallel sides, which equals 2r. For a = 2,
     * S = 4+2√3 ≈ 7.464.
     */
    public String[] spanFromSide(Expression solutionSide) {
        int side = Measure.Side.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Span.ordinal()));
        // As in diagonalFromSide, the side is bound to the equals token, since the right-hand side
        // opens with it.
        sb.appendToken(" = ", side, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken("2");
        sb.appendToken("+");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");

        HashMap<Integer, Expression> substitutions = null;

        if(solutionSide != null) {
            substitutions = new HashMap<>();
            substitutions.put(side, solutionSide);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] sideFromSpan(){
        return sideFromSpan(null);
    }

    /**
     * a = S(2−√3), because (2+√3)(2−√3) = 1. For S = 2+√3, a = 1.
     */
    public String[] sideFromSpan(Expression solutionSpan) {
        int side = Measure.Side.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(side));
        // Here the span, not the side, is bound to the equals token, and the substitution key
        // below is the span's ordinal to match.
        sb.appendToken(" = ", Measure.Span.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken("2");
        sb.appendToken(" - ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");

        HashMap<Integer, Expression> substitutions = null;

        if(solutionSpan != null) {
            substitutions = new HashMap<>();
            substitutions.put(Measure.Span.ordinal(), solutionSpan);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] diagonalFromCircumradius(){
        return diagonalFromCircumradius(null);
    }

    /**
     * d = 2R, because the longest diagonal joins opposite vertices through the centre. For R = 3,
     * d = 6.
     */
    public String[] diagonalFromCircumradius(Expression solutionCircumradius) {
        int circumradius = Measure.Circumradius.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Diagonal.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken("2");
        // The circumradius is bound to the multiplication after 2.
        sb.appendToken("*", circumradius, StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionCircumradius != null) {
            substitutions = new HashMap<>();
            substitutions.put(circumradius, solutionCircumradius);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] circumradiusFromDiagonal(){
        return circumradiusFromDiagonal(null);
    }

    /**
     * R = d/2, the inverse of diagonalFromCircumradius. For d = 6, R = 3.
     */
    public String[] circumradiusFromDiagonal(Expression solutionDiagonal) {
        int diagonal = Measure.Diagonal.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Circumradius.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        // Same bare-numerator layout as sideFromPerimeter: the diagonal is bound to the opening
        // tag with NotDisplay.
        sb.appendToken(FormulaTags.counterStart, diagonal, StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionDiagonal != null) {
            substitutions = new HashMap<>();
            substitutions.put(diagonal, solutionDiagonal);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] spanFromInradius(){
        return spanFromInradius(null);
    }

    /**
     * S = 2r, because the span runs between opposite sides through the centre. For r = 3, S = 6.
     */
    public String[] spanFromInradius(Expression solutionInradius) {
        int inradius = Measure.Inradius.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Span.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken("2");
        // The inradius is bound to the multiplication after 2, as in diagonalFromCircumradius.
        sb.appendToken("*", inradius, StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionInradius != null) {
            substitutions = new HashMap<>();
            substitutions.put(inradius, solutionInradius);
        }

        return sb.renderWithSubstitutions(substitutions);
    }

    public String[] inradiusFromSpan(){
        return inradiusFromSpan(null);
    }

    /**
     * r = S/2, the inverse of spanFromInradius. For S = 6, r = 3.
     */
    public String[] inradiusFromSpan(Expression solutionSpan) {
        int span = Measure.Span.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(Measure.Inradius.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, span, StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;

        if(solutionSpan != null) {
            substitutions = new HashMap<>();
            // Keyed by the local span ordinal, the same value bound to the numerator's opening tag
            // above.
            substitutions.put(span, solutionSpan);
        }

        return sb.renderWithSubstitutions(substitutions);
    }
}

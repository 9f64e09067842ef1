/*
 * Assembles display formulas for a regular pentagon that link its side a, area P, perimeter Obw,
 * diagonal d, inradius r and circumradius R. Each formula method creates a fresh StepBuilder over
 * the shared CellStore and starts with the tokens getRow returns for the result, followed by ' =
 * '. It appends constants and layout tags as plain tokens and binds each input quantity to a token
 * by its PentagonProperty ordinal and a display mode. An optional Expression argument becomes a
 * one-entry override map for renderWithSubstitutions, and each no-argument overload passes null.
 * createSymbolMap and createLabelMap key their rows by the same ordinals, so the symbols and
 * labels line up row by row.
 */
package app.geometry;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;

/**
 * No builder is cached, so every formula call rebuilds its token sequence and the instance holds
 * no state beyond source and labels.
 */
public class PentagonFormulas extends FormulaFormatter {
    public PentagonFormulas() {
        // Gives the instance its own freshly built symbol store; labels is not assigned.
        this(createSymbolMap());
    }

    public PentagonFormulas(CellStore cellStore) {
        super.source = cellStore;
    }

    /**
     * Passing createLabelMap output here supplies long names keyed by the same ordinals as the
     * symbols.
     */
    public PentagonFormulas(CellStore cellStore, LinkedHashMap<Integer, String> labels) {
        super.source = cellStore;
        super.labels = labels;
    }

    /**
     * Creates six rows: a, P, Obw and d go through Translator, r and R are fixed letters, and the
     * two radii share the base colour.
     */
    public static CellStore createSymbolMap() {
        CellStore cellStore = new CellStore();
        cellStore.setValuesWithFormat(PentagonProperty.Side.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
        cellStore.setValuesWithFormat(PentagonProperty.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        cellStore.setValuesWithFormat(PentagonProperty.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
        cellStore.setValuesWithFormat(PentagonProperty.Diagonal.ordinal(), new String[]{Translator.translate("d")}, FigureStyles.getDefaultColor());
        cellStore.setValuesWithFormat(PentagonProperty.Inradius.ordinal(), new String[]{"r"}, FigureStyles.getBaseColor());
        cellStore.setValuesWithFormat(PentagonProperty.Circumradius.ordinal(), new String[]{"R"}, FigureStyles.getBaseColor());
        return cellStore;
    }

    public static LinkedHashMap<Integer, String> createLabelMap() {
        // Insertion order follows PentagonProperty's declaration order, so iterating yields the
        // side first and the circumradius last.
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(PentagonProperty.Side.ordinal(), Translator.translate("Bok"));
        labels.put(PentagonProperty.Area.ordinal(), Translator.translate("Pole"));
        labels.put(PentagonProperty.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(PentagonProperty.Diagonal.ordinal(), Translator.translate("Przekątna"));
        labels.put(PentagonProperty.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
        labels.put(PentagonProperty.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));
        return labels;
    }

    public String[] areaFromSide() {
        return areaFromSide(null);
    }

    /**
     * Builds P = a²·√(25 + 10√5)/4, with the side row bound to the numerator start and squared by
     * the power tags after it. Example: a = 2 gives 4·√(25 + 10√5)/4 = √(25 + 10√5), about 6.88.
     */
    public String[] areaFromSide(Expression side) {
        int sideRow = PentagonProperty.Side.ordinal();
        StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(getRow(PentagonProperty.Area.ordinal())).appendToken(" = ");
        entries.appendToken(FormulaTags.fractionStart);
        entries.appendToken(FormulaTags.counterStart, sideRow, StepEntry.DisplayMode.IfNotNaturalOrPI).appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd);
        entries.appendToken("*");
        // The inner sqrt pair wraps only 5 and closes before the outer one, so the outer radical
        // holds 25 + 10√5.
        entries.appendToken(FormulaTags.sqrtStart).appendToken("25").appendToken("+").appendToken("10").appendToken(FormulaTags.sqrtStart).appendToken("5")
                .appendToken(FormulaTags.sqrtEnd).appendToken(FormulaTags.sqrtEnd);
        entries.appendToken(FormulaTags.counterEnd);
        entries.appendToken(FormulaTags.denominatorStart).appendToken("4").appendToken(FormulaTags.denominatorEnd);
        entries.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> override = null;

        // Only the side can be substituted; with side null the map stays null.
        if (side != null) {
            override = new HashMap<>();
            override.put(sideRow, side);
        }

        return entries.renderWithSubstitutions(override);
    }

    public String[] sideFromArea() {
        return sideFromArea(null);
    }

    /**
     * Inverts the area formula as a = √(4P/√(25 + 10√5)); with P = √(25 + 10√5) the quotient is 4
     * and the side is 2.
     */
    public String[] sideFromArea(Expression area) {
        final int sideRow = PentagonProperty.Side.ordinal();
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(sideRow)).appendToken(" = ");
        entries.appendToken(FormulaTags.sqrtStart);
        entries.appendToken(FormulaTags.fractionStart);
        entries.appendToken(FormulaTags.counterStart);
        // The 4 is a plain token and the area row rides on the '*' after it, so the numerator
        // reads 4*P.
        entries.appendToken("4").appendToken("*", PentagonProperty.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        entries.appendToken(FormulaTags.counterEnd);
        entries.appendToken(FormulaTags.denominatorStart);
        entries.appendToken(FormulaTags.sqrtStart).appendToken("25").appendToken("+").appendToken("10").appendToken(FormulaTags.sqrtStart)
                .appendToken("5").appendToken(FormulaTags.sqrtEnd).appendToken(FormulaTags.sqrtEnd);
        entries.appendToken(FormulaTags.denominatorEnd);
        entries.appendToken(FormulaTags.fractionEnd);
        // Closes the outer root opened before the fraction, so the whole quotient sits under it.
        entries.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substituteSource = null;

        if (area != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(PentagonProperty.Area.ordinal(), area);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] sideFromPerimeter() {
        return sideFromPerimeter(null);
    }

    /**
     * Builds a = Obw/5, so Obw = 10 gives 2; the perimeter row is bound to the numerator start
     * with NotDisplay.
     */
    public String[] sideFromPerimeter(Expression perimeter) {
        final int sideRow = PentagonProperty.Side.ordinal();
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(sideRow)).appendToken(" = ");
        entries.appendToken(FormulaTags.fractionStart);
        entries.appendToken(FormulaTags.counterStart, PentagonProperty.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        entries.appendToken(FormulaTags.counterEnd);
        entries.appendToken(FormulaTags.denominatorStart).appendToken("5").appendToken(FormulaTags.denominatorEnd);
        entries.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substituteSource = null;

        if (perimeter != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(PentagonProperty.Perimeter.ordinal(), perimeter);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] sideFromInradius() {
        return sideFromInradius(null);
    }

    /**
     * Builds a = 2r·√(5 − 2√5), which equals 2r·tan 36°; with r = 1 the side is about 1.45.
     */
    public String[] sideFromInradius(Expression inradius) {
        final int sideRow = PentagonProperty.Side.ordinal();
        final int inradiusRow = PentagonProperty.Inradius.ordinal();
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(sideRow)).appendToken(" = ");
        // The inradius row is bound to the first '*', so the tokens read 2*r*√(5 − 2√5).
        entries.appendToken("2").appendToken("*", inradiusRow, StepEntry.DisplayMode.IfNotSimpleOrRoot).appendToken("*");
        entries.appendToken(FormulaTags.sqrtStart).appendToken("5").appendToken("-");
        entries.appendToken("2").appendToken(FormulaTags.sqrtStart).appendToken("5").appendToken(FormulaTags.sqrtEnd);
        entries.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substituteSource = null;

        if (inradius != null)  {
            substituteSource = new HashMap<>();
            substituteSource.put(inradiusRow, inradius);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] sideFromCircumradius() {
        return sideFromCircumradius(null);
    }

    /**
     * Builds a = R·√(2(5 − √5))/2, which equals 2R·sin 36°; with R = 1 the side is about 1.18.
     */
    public String[] sideFromCircumradius(Expression circumradius) {
        final int sideRow = PentagonProperty.Side.ordinal();
        final int circumradiusRow = PentagonProperty.Circumradius.ordinal();
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(sideRow)).appendToken(" = ");
        entries.appendToken(FormulaTags.fractionStart);
        // The radicand has its own parenthesis tokens around 5 − √5, so the factor 2 multiplies
        // the whole difference.
        entries.appendToken(FormulaTags.counterStart, circumradiusRow, StepEntry.DisplayMode.NotDisplay).appendToken(FormulaTags.sqrtStart)
                .appendToken("2").appendToken("(").appendToken("5").appendToken("-")
                .appendToken(FormulaTags.sqrtStart).appendToken("5").appendToken(FormulaTags.sqrtEnd)
                .appendToken(")").appendToken(FormulaTags.sqrtEnd);
        entries.appendToken(FormulaTags.counterEnd);
        entries.appendToken(FormulaTags.denominatorStart).appendToken("2").appendToken(FormulaTags.denominatorEnd);
        entries.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substituteSource = null;

        if (circumradius != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(circumradiusRow, circumradius);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] sideFromDiagonal() {
        return sideFromDiagonal(null);
    }

    /**
     * Builds a = d(√5 − 1)/2, the inverse of diagonalFromSide. Example: d = √5 + 1 gives (√5 +
     * 1)(√5 − 1)/2 = 4/2 = 2.
     */
    public String[] sideFromDiagonal(Expression diagonal) {
        final int sideRow = PentagonProperty.Side.ordinal();
        final int diagonalRow = PentagonProperty.Diagonal.ordinal();
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(sideRow)).appendToken(" = ");
        entries.appendToken(FormulaTags.fractionStart);
        // The diagonal row sits on the numerator start with IfNotSimpleOrRoot, and the '*' after
        // it joins d to the bracketed factor.
        entries.appendToken(FormulaTags.counterStart, diagonalRow, StepEntry.DisplayMode.IfNotSimpleOrRoot).appendToken("*");
        entries.appendToken("(").appendToken(FormulaTags.sqrtStart).appendToken("5").appendToken(FormulaTags.sqrtEnd)
                .appendToken("-").appendToken("1").appendToken(")");
        entries.appendToken(FormulaTags.counterEnd);
        entries.appendToken(FormulaTags.denominatorStart).appendToken("2").appendToken(FormulaTags.denominatorEnd);
        entries.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substituteSource = null;

        if (diagonal != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(diagonalRow, diagonal);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] perimeterFromSide() {
        return perimeterFromSide(null);
    }

    /**
     * Builds Obw = 5*a with the side row bound to the '*' token; a = 2 gives 10, the inverse of
     * sideFromPerimeter.
     */
    public String[] perimeterFromSide(Expression side) {
        final int sideRow = PentagonProperty.Side.ordinal();
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(PentagonProperty.Perimeter.ordinal())).appendToken(" = ");
        entries.appendToken("5").appendToken("*", sideRow, StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> substituteSource = null;

        if (side != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(sideRow, side);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] diagonalFromSide() {
        return diagonalFromSide(null);
    }

    /**
     * Builds d = a(√5 + 1)/2, the golden ratio times the side; a = 2 gives √5 + 1, about 3.24.
     */
    public String[] diagonalFromSide(Expression side) {
        final int sideRow = PentagonProperty.Side.ordinal();
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(PentagonProperty.Diagonal.ordinal())).appendToken(" = ");
        entries.appendToken(FormulaTags.fractionStart);
        entries.appendToken(FormulaTags.counterStart, sideRow, StepEntry.DisplayMode.IfNotSimpleOrRoot).appendToken("*");
        entries.appendToken("(").appendToken(FormulaTags.sqrtStart).appendToken("5").appendToken(FormulaTags.sqrtEnd)
                .appendToken("+").appendToken("1").appendToken(")");
        entries.appendToken(FormulaTags.counterEnd);
        entries.appendToken(FormulaTags.denominatorStart).appendToken("2").appendToken(FormulaTags.denominatorEnd);
        entries.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substituteSource = null;

        if (side != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(sideRow, side);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] inradiusFromSide() {
        return inradiusFromSide(null);
    }

    /**
     * Builds r = a·√(25 + 10√5)/10 using the same nested radical as the area formula; a = 2 gives
     * about 1.38.
     */
    public String[] inradiusFromSide(Expression side) {
        final int sideRow = PentagonProperty.Side.ordinal();
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(PentagonProperty.Inradius.ordinal())).appendToken(" = ");
        entries.appendToken(FormulaTags.fractionStart);
        entries.appendToken(FormulaTags.counterStart, sideRow, StepEntry.DisplayMode.IfNotSimpleOrRoot).appendToken("*");
        entries.appendToken(FormulaTags.sqrtStart).appendToken("25").appendToken("+").appendToken("10").appendToken(FormulaTags.sqrtStart)
                .appendToken("5").appendToken(FormulaTags.sqrtEnd).appendToken(FormulaTags.sqrtEnd);
        entries.appendToken(FormulaTags.counterEnd);
        entries.appendToken(FormulaTags.denominatorStart).appendToken("10").appendToken(FormulaTags.denominatorEnd);
        entries.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substituteSource = null;

        if (side != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(sideRow, side);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] circumradiusFromSide() {
        return circumradiusFromSide(null);
    }

    /**
     * Builds R = a·√(50 + 10√5)/10, which differs from inradiusFromSide only in the constant 50; a
     * = 2 gives about 1.70.
     */
    public String[] circumradiusFromSide(Expression side) {
        final int sideRow = PentagonProperty.Side.ordinal();
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(PentagonProperty.Circumradius.ordinal())).appendToken(" = ");
        entries.appendToken(FormulaTags.fractionStart);
        entries.appendToken(FormulaTags.counterStart, sideRow, StepEntry.DisplayMode.IfNotSimpleOrRoot).appendToken("*");
        entries.appendToken(FormulaTags.sqrtStart).appendToken("50").appendToken("+").appendToken("10").appendToken(FormulaTags.sqrtStart)
                .appendToken("5").appendToken(FormulaTags.sqrtEnd).appendToken(FormulaTags.sqrtEnd);
        entries.appendToken(FormulaTags.counterEnd);
        entries.appendToken(FormulaTags.denominatorStart).appendToken("10").appendToken(FormulaTags.denominatorEnd);
        entries.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substituteSource = null;

        if (side != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(sideRow, side);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] circumradiusFromInradius() {
        return circumradiusFromInradius(null);
    }

    /**
     * Builds R = r(√5 − 1) without a fraction, because 4/(1 + √5) reduces to √5 − 1; r = 1 gives
     * about 1.24.
     */
    public String[] circumradiusFromInradius(Expression inradius) {
        final StepBuilder entries = new StepBuilder(source);

        // The left-hand side is appended with no ' = ' of its own, since the next token supplies
        // it.
        entries.appendTokens(this.getRow(PentagonProperty.Circumradius.ordinal()));
        // The equals sign carries the inradius value
        entries.appendToken(" = ", PentagonProperty.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot).appendToken("*");
        entries.appendToken("(").appendToken(FormulaTags.sqrtStart).appendToken("5").appendToken(FormulaTags.sqrtEnd)
                .appendToken("-").appendToken("1").appendToken(")");

        HashMap<Integer, Expression> substituteSource = null;

        if (inradius != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(PentagonProperty.Inradius.ordinal(), inradius);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }

    public String[] inradiusFromCircumradius() {
        return inradiusFromCircumradius(null);
    }

    /**
     * Builds r = R(√5 + 1)/4, the inverse of circumradiusFromInradius, because (√5 − 1)(√5 + 1)/4
     * = 1; R = 1 gives about 0.81.
     */
    public String[] inradiusFromCircumradius(Expression circumradius) {
        final StepBuilder entries = new StepBuilder(source);

        entries.appendTokens(this.getRow(PentagonProperty.Inradius.ordinal())).appendToken(" = ");
        entries.appendToken(FormulaTags.fractionStart);
        // The circumradius row is bound to the numerator start with IfNotSimpleOrRoot, and the '*'
        // joins it to (√5 + 1).
        entries.appendToken(FormulaTags.counterStart, PentagonProperty.Circumradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot)
                .appendToken("*");
        entries.appendToken("(").appendToken(FormulaTags.sqrtStart).appendToken("5").appendToken(FormulaTags.sqrtEnd)
                .appendToken("+").appendToken("1").appendToken(")");
        entries.appendToken(FormulaTags.counterEnd);
        entries.appendToken(FormulaTags.denominatorStart).appendToken("4").appendToken(FormulaTags.denominatorEnd);
        entries.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substituteSource = null;

        if (circumradius != null) {
            substituteSource = new HashMap<>();
            substituteSource.put(PentagonProperty.Circumradius.ordinal(), circumradius);
        }

        return entries.renderWithSubstitutions(substituteSource);
    }
}

/*
 * Builds the display formulas for the ellipse cells as string tokens through StepBuilder over the
 * shared CellStore, and supplies the default store and labels that Ellipse starts from. Each
 * formula comes in a symbolic form, produced by passing nulls, and a form in which given
 * expressions replace the cells they belong to. Tokens carrying a row index are tied to that row,
 * and the same index keys the replacements map passed to renderWithSubstitutions; with no values
 * the map stays null.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.ComparisonOperator;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Klasa udostępnia metody generujące formuły obliczeniowe dla elipsy.
 */
public class EllipseFormulaBuilder extends FormulaFormatter {

    /**
     * Uses a fresh default store; no labels are assigned.
     */
    public EllipseFormulaBuilder() {
        this(createDefaultSettings());
    }

    /**
     * Sets only the store; labels are not assigned.
     */
    public EllipseFormulaBuilder(CellStore data) {
        this.source = data;
    }

    public EllipseFormulaBuilder(CellStore data, LinkedHashMap<Integer, String> labels) {
        this.source = data;
        this.labels = labels;
    }

    /**
     * One symbol string and colour per EllipseAxis row, keyed by ordinal; the perimeter uses the
     * fallback colour.
     */
    public static CellStore createDefaultSettings() {
        CellStore data = new CellStore();

        data.setValuesWithFormat(EllipseAxis.SemiMajorAxis.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
        data.setValuesWithFormat(EllipseAxis.SemiMinorAxis.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());
        data.setValuesWithFormat(EllipseAxis.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        data.setValuesWithFormat(EllipseAxis.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());

        return data;
    }

    /**
     * LinkedHashMap keeps insertion order: semi-major, semi-minor, area, perimeter.
     */
    public static LinkedHashMap<Integer, String> createDefaultLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();

        labels.put(EllipseAxis.SemiMajorAxis.ordinal(), Translator.translate("Półoś wielka"));
        labels.put(EllipseAxis.SemiMinorAxis.ordinal(), Translator.translate("Półoś mała"));
        labels.put(EllipseAxis.Area.ordinal(), Translator.translate("Pole"));
        labels.put(EllipseAxis.Perimeter.ordinal(), Translator.translate("Obwód"));

        return labels;
    }

    /**
     * Zwraca wzór badania pola powierzchni elipsy
     * P = Pi * semiMajorAxis * semiMinorAxis
     */
    public String[] getAreaFormula() {
        return buildAreaFormula(null, null);
    }

    /**
     * Tworzy wzór wyliczenia pola powierzchni elipsy.
     * zastępuje symbole wartościami liczbowymi.
     */
    public String[] buildAreaFormula(Expression semiMajorAxis, Expression semiMinorAxis) {
        // Starts with the area row's own tokens, then π and the two semi-axes; a null axis is not
        // put in the map and stays symbolic.
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(EllipseAxis.Area.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*", EllipseAxis.SemiMajorAxis.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*", EllipseAxis.SemiMinorAxis.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> replacements = null;

        // The map stays null when both values are null, which gives the plain symbolic formula.
        if (semiMajorAxis != null || semiMinorAxis != null) {
            replacements = new HashMap<>();

            if (semiMajorAxis != null) {
                replacements.put(EllipseAxis.SemiMajorAxis.ordinal(), semiMajorAxis);
            }
            if (semiMinorAxis != null) {
                replacements.put(EllipseAxis.SemiMinorAxis.ordinal(), semiMinorAxis);
            }
        }

        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Zwraca wzór na półoś elipsy
     * semiMinorAxis = area / (pi * semiMajorAxis)
     * dla przypadku gdy znane sa: pole, półoś wielka
     * semiMajorAxis = area / (pi * semiMinorAxis)
     * dla przypadku gdy znane sa: pole, półoś mała
     */
    public String[] getFormula(int row) {
        return buildFormula(row, null, null);
    }

    /**
     * Tworzy wzór wyliczenia półosi elipsy.
     * zastępuje symbole wartościami liczbowymi.
     */
    public String[] buildFormula(int row, Expression parameterValue1, Expression parameterValue2) {
        // The divisor uses the other semi-axis; any row other than SemiMajorAxis picks
        // SemiMajorAxis, so row is expected to be one of the two axis rows.
        int otherRow = (row == EllipseAxis.SemiMajorAxis.ordinal()) ? EllipseAxis.SemiMinorAxis.ordinal() : EllipseAxis.SemiMajorAxis.ordinal();

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(row));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // The numerator carries the area slot: parameterValue1 replaces the area and
        // parameterValue2 the other axis.
        builder.appendToken(FormulaTags.counterStart, EllipseAxis.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*", otherRow, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> replacements = null;

        if (parameterValue1 != null || parameterValue2 != null) {
            replacements = new HashMap<>();

            if (parameterValue1 != null) {
                replacements.put(EllipseAxis.Area.ordinal(), parameterValue1);
            }
            if (parameterValue2 != null) {
                replacements.put(otherRow, parameterValue2);
            }
        }

        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Zwraca wzór obwodu elipsy.
     */
    public String[] getPerimeterFormula() {
        return buildPerimeterFormula(null, null);
    }

    /**
     * Tworzy wzór wyliczenia obwodu elipsy.
     * zastępuje symbole wartościami liczbowymi.
     */
    public String[] buildPerimeterFormula(Expression semiMajorAxis, Expression semiMinorAxis) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(EllipseAxis.Perimeter.ordinal()));
        // The approximately-equal symbol marks π(3(a+b)/2 − √(ab)) as an approximation.
        builder.appendToken(" " + FormulaFormatter.operatorSymbol(ComparisonOperator.ApproximatelyEqual) + " ");
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("(");

        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("3");
        // The semi-major slot rides on the opening bracket and the semi-minor slot on the plus,
        // giving 3(a + b) over 2.
        builder.appendToken("(", EllipseAxis.SemiMajorAxis.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("+", EllipseAxis.SemiMinorAxis.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(")");
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" - ");
        // The square root encloses a·b, with a tied to the root start and b to the multiplication
        // sign.
        builder.appendToken(FormulaTags.sqrtStart, EllipseAxis.SemiMajorAxis.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*", EllipseAxis.SemiMinorAxis.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.sqrtEnd);
        builder.appendToken(")");

        HashMap<Integer, Expression> replacements = null;

        if (semiMajorAxis != null || semiMinorAxis != null) {
            replacements = new HashMap<>();

            if (semiMajorAxis != null) {
                replacements.put(EllipseAxis.SemiMajorAxis.ordinal(), semiMajorAxis);
            }
            if (semiMinorAxis != null) {
                replacements.put(EllipseAxis.SemiMinorAxis.ordinal(), semiMinorAxis);
            }
        }

        return builder.renderWithSubstitutions(replacements);
    }
}

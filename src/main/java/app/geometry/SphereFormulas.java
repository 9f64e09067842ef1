/*
 * Builds the token rows that display sphere formulas step by step. Each formula method starts a
 * StepBuilder over the symbol store, writes the left-hand symbol row and a fixed token sequence,
 * and renders it with at most one value substituted. Each Generic variant passes null, which
 * leaves the substitution map null. Two static helpers supply the default symbol store and the
 * default row names used by the SphereFigure constructors.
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

public class SphereFormulas extends FormulaFormatter {

    public SphereFormulas() {
        this(defaultSymbols());
    }

    /**
     * Sets only source, so labels keeps its inherited value; only the three-argument constructor
     * assigns labels.
     */
    public SphereFormulas(CellStore store) {
        source = store;
    }

    public SphereFormulas(CellStore store, LinkedHashMap<Integer, String> labels) {
        source = store;
        this.labels = labels;
    }

    /**
     * Fills one cell per SphereParam ordinal with its symbol and a display colour. The radius
     * symbol R is used as is, while each of the others passes through Translator.
     */
    public static CellStore defaultSymbols() {
        CellStore result = new CellStore();
        result.setValuesWithFormat(SphereParam.Radius.ordinal(), new String[]{"R"}, FigureStyles.getBaseColor());
        result.setValuesWithFormat(SphereParam.Diameter.ordinal(), new String[]{Translator.translate("D")}, FigureStyles.getBaseColor());
        result.setValuesWithFormat(SphereParam.Volume.ordinal(), new String[]{Translator.translate("V")}, FigureStyles.getWarningColor());
        result.setValuesWithFormat(SphereParam.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        result.setValuesWithFormat(SphereParam.AreaGreatCircle.ordinal(), new String[]{Translator.translate("P₁")}, FigureStyles.getRed2Color());
        result.setValuesWithFormat(SphereParam.PerimeterGreatCircle.ordinal(), new String[]{Translator.translate("O₁")}, FigureStyles.getFallbackColor());
        return result;
    }

    /**
     * Entries are inserted as Radius, Diameter, Volume, Area and then the two great-circle names.
     * A LinkedHashMap keeps that order on iteration, so Volume comes before Area even though Area
     * has the lower ordinal.
     */
    public static LinkedHashMap<Integer, String> defaultNames() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();

        labels.put(SphereParam.Radius.ordinal(), Translator.translate("Promień"));
        labels.put(SphereParam.Diameter.ordinal(), Translator.translate("Średnica"));
        labels.put(SphereParam.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(SphereParam.Area.ordinal(), Translator.translate("Pole"));
        labels.put(SphereParam.AreaGreatCircle.ordinal(), Translator.translate("Pole koła wielkiego"));
        labels.put(SphereParam.PerimeterGreatCircle.ordinal(), Translator.translate("Obwód koła wielkiego"));

        return labels;
    }

    public String[] areaFormulaGeneric() {
        return areaFormula(null);
    }

    public String[] areaFormula(Expression radius) {

        // getRow supplies the left-hand Area symbol. The '*' token tied to the Radius ordinal is
        // the slot that the substitution map fills, giving 4·π·R².
        StepBuilder steps = new StepBuilder(source);

        steps.appendTokens(getRow(SphereParam.Area.ordinal()));
        steps.appendToken(" = ");
        steps.appendToken("4");
        steps.appendToken("*");
        steps.appendToken(FormulaTags.piSymbol);
        steps.appendToken("*", SphereParam.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        steps.appendToken(FormulaTags.powStart);
        steps.appendToken("2");
        steps.appendToken(FormulaTags.powEnd);

        // renderWithSubstitutions gets null for the generic form. Otherwise the map holds a single
        // entry keyed by the Radius ordinal, the same key as the slot above.
        HashMap<Integer, Expression> substitutions = null;
        if (radius != null) {
            substitutions = new HashMap<>();
            substitutions.put(SphereParam.Radius.ordinal(), radius);
        }

        return steps.renderWithSubstitutions(substitutions);
    }

    public String[] diameterFormulaGeneric() {
        return diameterFormula(null);
    }

    /**
     * Renders D = 2·R, with the Radius slot on the '*' token.
     */
    public String[] diameterFormula(Expression radius) {
        StepBuilder steps = new StepBuilder(source);

        steps.appendTokens(getRow(SphereParam.Diameter.ordinal()));
        steps.appendToken(" = ");
        steps.appendToken("2");
        steps.appendToken("*", SphereParam.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> substitutions = null;
        if (radius != null) {
            substitutions = new HashMap<>();
            substitutions.put(SphereParam.Radius.ordinal(), radius);
        }

        return steps.renderWithSubstitutions(substitutions);
    }

    public String[] radiusFromDiameterFormulaGeneric() {
        return radiusFromDiameterFormula(null);
    }

    /**
     * Renders R = D/2 as a fraction. The Diameter slot sits on the counterStart token with
     * DisplayMode.NotDisplay, and the map key must be the Diameter ordinal to fill it.
     */
    public String[] radiusFromDiameterFormula(Expression diameter) {
        StepBuilder steps = new StepBuilder(source);

        steps.appendTokens(getRow(SphereParam.Radius.ordinal()));
        steps.appendToken(" = ");
        steps.appendToken(FormulaTags.fractionStart);
        steps.appendToken(FormulaTags.counterStart, SphereParam.Diameter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        steps.appendToken(FormulaTags.counterEnd);
        steps.appendToken(FormulaTags.denominatorStart);
        steps.appendToken("2");
        steps.appendToken(FormulaTags.denominatorEnd);
        steps.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (diameter != null) {
            substitutions = new HashMap<>();
            substitutions.put(SphereParam.Diameter.ordinal(), diameter);
        }

        return steps.renderWithSubstitutions(substitutions);
    }

    public String[] radiusFromAreaFormulaGeneric() {
        return radiusFromAreaFormula(null);
    }

    /**
     * Renders R = √(P/(4π)), with the Area slot on counterStart inside the fraction under the
     * root.
     */
    public String[] radiusFromAreaFormula(Expression area) {
        StepBuilder steps = new StepBuilder(source);

        steps.appendTokens(getRow(SphereParam.Radius.ordinal()));
        steps.appendToken(" = ");
        steps.appendToken(FormulaTags.sqrtStart);
        steps.appendToken(FormulaTags.fractionStart);
        steps.appendToken(FormulaTags.counterStart, SphereParam.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        steps.appendToken(FormulaTags.counterEnd);
        steps.appendToken(FormulaTags.denominatorStart);
        steps.appendToken("4");
        steps.appendToken("*");
        steps.appendToken(FormulaTags.piSymbol);
        steps.appendToken(FormulaTags.denominatorEnd);
        steps.appendToken(FormulaTags.fractionEnd);
        steps.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (area != null) {
            substitutions = new HashMap<>();
            substitutions.put(SphereParam.Area.ordinal(), area);
        }

        return steps.renderWithSubstitutions(substitutions);
    }

    public String[] volumeFormulaGeneric() {
        return volumeFormula(null);
    }

    /**
     * Renders R = ∛(3V/(4π)), with the index 3 written between sqrtPowStart and sqrtPowEnd and the
     * Volume slot after the 3 in the numerator. deriveRadiusFromVolume and the summary use this
     * row.
     */
    public String[] volumeFormula(Expression volume) {
        StepBuilder steps = new StepBuilder(source);

        steps.appendTokens(getRow(SphereParam.Radius.ordinal()));
        steps.appendToken(" = ");
        steps.appendToken(FormulaTags.sqrtStart);
        steps.appendToken(FormulaTags.sqrtPowStart);
        steps.appendToken("3");
        steps.appendToken(FormulaTags.sqrtPowEnd);
        steps.appendToken(FormulaTags.fractionStart);
        steps.appendToken(FormulaTags.counterStart);
        steps.appendToken("3");
        steps.appendToken("*", SphereParam.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimple);
        steps.appendToken(FormulaTags.counterEnd);
        steps.appendToken(FormulaTags.denominatorStart);
        steps.appendToken("4");
        steps.appendToken("*");
        steps.appendToken(FormulaTags.piSymbol);
        steps.appendToken(FormulaTags.denominatorEnd);
        steps.appendToken(FormulaTags.fractionEnd);
        steps.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (volume != null) {
            substitutions = new HashMap<>();
            substitutions.put(SphereParam.Volume.ordinal(), volume);
        }

        return steps.renderWithSubstitutions(substitutions);
    }

    public String[] radiusFromVolumeFormulaGeneric() {
        return radiusFromVolumeFormula(null);
    }

    /**
     * Renders V = 4πR³/3 with V on the left and a Radius slot, so its argument is a radius value.
     * deriveVolume and the first summary group use this row.
     */
    public String[] radiusFromVolumeFormula(Expression radius) {
        StepBuilder steps = new StepBuilder(source);

        steps.appendTokens(getRow(SphereParam.Volume.ordinal()));
        steps.appendToken(" = ");
        steps.appendToken(FormulaTags.fractionStart);
        steps.appendToken(FormulaTags.counterStart);
        steps.appendToken("4");
        steps.appendToken("*");
        steps.appendToken(FormulaTags.piSymbol);
        steps.appendToken("*", SphereParam.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        steps.appendToken(FormulaTags.powStart);
        steps.appendToken("3");
        steps.appendToken(FormulaTags.powEnd);
        steps.appendToken(FormulaTags.counterEnd);
        steps.appendToken(FormulaTags.denominatorStart);
        steps.appendToken("3");
        steps.appendToken(FormulaTags.denominatorEnd);
        steps.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (radius != null) {
            substitutions = new HashMap<>();
            substitutions.put(SphereParam.Radius.ordinal(), radius);
        }

        return steps.renderWithSubstitutions(substitutions);
    }

}

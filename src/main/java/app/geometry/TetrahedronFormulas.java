/*
 * Builds and renders the step-by-step formulas for a regular tetrahedron. buildFormulas fills a
 * CellStore with a translated symbol and a color for each quantity, keyed by enum ordinal.
 * buildLabels makes a matching ordinal-keyed map of translated names, but the no-argument
 * constructor installs only the symbol store. Each solution method starts a StepBuilder on that
 * store and opens with the target quantity's row from getRow. It then appends the right-hand side
 * as tag-delimited tokens and renders it, optionally substituting one Expression for the formula's
 * single input quantity; the no-argument overloads pass null for it.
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
 * Renders step-by-step formula lines for one solid, with quantities keyed by TetrahedronQuantity
 * ordinals in the CellStore and label map.
 */
public class TetrahedronFormulas extends FormulaFormatter {

    /**
     * Leaves labels unset, so only the symbol store from buildFormulas is installed.
     */
    public TetrahedronFormulas() {
        this(buildFormulas());
    }

    public TetrahedronFormulas(CellStore source) {
        this.source = source;
    }

    /**
     * Lets a caller supply both the symbol store and the ordinal-keyed label map, for example the
     * results of buildFormulas() and buildLabels().
     */
    public TetrahedronFormulas(CellStore source, LinkedHashMap<Integer, String> labels) {
        this.source = source;
        this.labels = labels;
    }

    /**
     * Stores one entry for each of the seven enum constants, each a one-element array holding the
     * translated symbol plus a color. Area and FaceArea share a color, as do Height and
     * FaceHeight.
     */
    public static CellStore buildFormulas() {
        CellStore source = new CellStore();
        source.setValuesWithFormat(TetrahedronQuantity.SideLength.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
        source.setValuesWithFormat(TetrahedronQuantity.Height.ordinal(), new String[]{Translator.translate("H")}, FigureStyles.getLightBlueColor());
        source.setValuesWithFormat(TetrahedronQuantity.Volume.ordinal(), new String[]{Translator.translate("V")}, FigureStyles.getWarningColor());
        source.setValuesWithFormat(TetrahedronQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        source.setValuesWithFormat(TetrahedronQuantity.FaceArea.ordinal(), new String[]{Translator.translate("P₁")}, FigureStyles.getRed2Color());
        source.setValuesWithFormat(TetrahedronQuantity.FaceHeight.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
        source.setValuesWithFormat(TetrahedronQuantity.BasePerimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
        return source;
    }

    /**
     * LinkedHashMap keeps insertion order, so labels iterate in the order written here rather than
     * in ordinal order; Height is second here but has ordinal 3.
     */
    public static LinkedHashMap<Integer, String> buildLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(TetrahedronQuantity.SideLength.ordinal(), Translator.translate("Krawędź"));
        labels.put(TetrahedronQuantity.Height.ordinal(), Translator.translate("Wysokość"));
        labels.put(TetrahedronQuantity.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(TetrahedronQuantity.Area.ordinal(), Translator.translate("Pole"));
        labels.put(TetrahedronQuantity.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
        labels.put(TetrahedronQuantity.FaceHeight.ordinal(), Translator.translate("Wysokość ściany bocznej"));
        labels.put(TetrahedronQuantity.BasePerimeter.ordinal(), Translator.translate("Obwód podstawy"));
        return labels;
    }

    public String[] areaSolution() {
        return areaSolution((Expression) null);
    }

    /**
     * Renders P = a²·√3, the total of four equilateral faces of a²√3/4 each. The side-length slot
     * is bound to the " = " token, directly before the power tag. For a = 3 the expression gives
     * 9√3.
     */
    public String[] areaSolution(Expression substituteA) {
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(TetrahedronQuantity.Area.ordinal()));

        formula.appendToken(" = ", TetrahedronQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        formula.appendToken(FormulaTags.powStart);
        formula.appendToken("2");
        formula.appendToken(FormulaTags.powEnd);
        formula.appendToken("*");
        formula.appendToken(FormulaTags.sqrtStart);
        formula.appendToken("3");
        formula.appendToken(FormulaTags.sqrtEnd);

        // With no value the map stays null and is passed that way; otherwise it holds only the
        // side-length entry, so no other quantity can be substituted.
        HashMap<Integer, Expression> substitutions = null;
        if (substituteA != null) {
            substitutions = new HashMap<>();
            substitutions.put(TetrahedronQuantity.SideLength.ordinal(), substituteA);
        }
        return formula.renderWithSubstitutions(substitutions);
    }

    public String[] heightSolution() {
        return heightSolution(null);
    }

    /**
     * Renders H = a√6/3, the apex height above the base, with the side slot opening the numerator.
     * For a = 3 this is 3√6/3 = √6.
     */
    public String[] heightSolution(Expression substituteA) {
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(TetrahedronQuantity.Height.ordinal()));
        formula.appendToken(" = ");

        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart, TetrahedronQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken("*");
        formula.appendToken(FormulaTags.sqrtStart);
        formula.appendToken("6");
        formula.appendToken(FormulaTags.sqrtEnd);
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart);
        formula.appendToken("3");
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (substituteA != null) {
            substitutions = new HashMap<>();
            substitutions.put(TetrahedronQuantity.SideLength.ordinal(), substituteA);
        }
        return formula.renderWithSubstitutions(substitutions);
    }

    public String[] sideSolution() {
        return sideSolution(null);
    }

    /**
     * Inverse of heightSolution: solving H = a√6/3 for a gives a = 3H/√6 = H√6/2. With H = √6 the
     * result is 6/2 = 3, which matches the heightSolution example.
     */
    public String[] sideSolution(Expression substituteH) {
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(TetrahedronQuantity.SideLength.ordinal()));
        formula.appendToken(" = ");

        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart, TetrahedronQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken("*");
        formula.appendToken(FormulaTags.sqrtStart);
        formula.appendToken("6");
        formula.appendToken(FormulaTags.sqrtEnd);
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart);
        formula.appendToken("2");
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (substituteH != null) {
            substitutions = new HashMap<>();
            substitutions.put(TetrahedronQuantity.Height.ordinal(), substituteH);
        }
        return formula.renderWithSubstitutions(substitutions);
    }

    public String[] sideFromAreaSolution() {
        return sideFromAreaSolution(null);
    }

    /**
     * From P = a²√3 it follows that a² = P/√3 = P√3/3, hence the outer root around the fraction.
     * For P = 9√3, P√3/3 = 27/3 = 9, and the root is 3. The area slot is the only one given
     * NotDisplay.
     */
    public String[] sideFromAreaSolution(Expression substituteP) {
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(TetrahedronQuantity.SideLength.ordinal()));
        formula.appendToken(" = ");

        formula.appendToken(FormulaTags.sqrtStart);
        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart, TetrahedronQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken("*");
        formula.appendToken(FormulaTags.sqrtStart);
        formula.appendToken("3");
        formula.appendToken(FormulaTags.sqrtEnd);
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart);
        formula.appendToken("3");
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);
        formula.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (substituteP != null) {
            substitutions = new HashMap<>();
            substitutions.put(TetrahedronQuantity.Area.ordinal(), substituteP);
        }
        return formula.renderWithSubstitutions(substitutions);
    }

    public String[] sideFromVolumeSolution() {
        return sideFromVolumeSolution(null);
    }

    /**
     * Takes a cube root, since V = a³√2/12 gives a³ = 12V/√2 = 6√2·V. The sqrtPow tags carry the
     * index 3 ahead of the radicand 6·V·√2. The volume slot is bound to the first "*" after the 6,
     * and a second "*" precedes √2. For V = 9√2/4 the radicand is 6·9·2/4 = 27, and the root is 3.
     */
    public String[] sideFromVolumeSolution(Expression substituteV) {
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(TetrahedronQuantity.SideLength.ordinal()));
        formula.appendToken(" = ");

        formula.appendToken(FormulaTags.sqrtStart);
        formula.appendToken(FormulaTags.sqrtPowStart);
        formula.appendToken("3");
        formula.appendToken(FormulaTags.sqrtPowEnd);
        formula.appendToken("6");
        formula.appendToken("*", TetrahedronQuantity.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken("*");
        formula.appendToken(FormulaTags.sqrtStart);
        formula.appendToken("2");
        formula.appendToken(FormulaTags.sqrtEnd);
        formula.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (substituteV != null) {
            substitutions = new HashMap<>();
            substitutions.put(TetrahedronQuantity.Volume.ordinal(), substituteV);
        }
        return formula.renderWithSubstitutions(substitutions);
    }

    public String[] volumeSolution() {
        return volumeSolution(null);
    }

    /**
     * Renders V = a³√2/12; for a = 3 this is 27√2/12 = 9√2/4. The side slot uses IfNotNaturalOrPI,
     * as in areaSolution where a is also raised to a power. heightSolution uses IfNotSimpleOrRoot
     * for its unpowered a.
     */
    public String[] volumeSolution(Expression substituteA) {
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(TetrahedronQuantity.Volume.ordinal()));

        formula.appendToken(" = ");
        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart, TetrahedronQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        formula.appendToken(FormulaTags.powStart);
        formula.appendToken("3");
        formula.appendToken(FormulaTags.powEnd);
        formula.appendToken("*");
        formula.appendToken(FormulaTags.sqrtStart);
        formula.appendToken("2");
        formula.appendToken(FormulaTags.sqrtEnd);
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart);
        formula.appendToken("12");
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (substituteA != null) {
            substitutions = new HashMap<>();
            substitutions.put(TetrahedronQuantity.SideLength.ordinal(), substituteA);
        }
        return formula.renderWithSubstitutions(substitutions);
    }
}

package app.geometry;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.calc.CellStore;
import symbolic.algebra.Expression;
import app.calc.FormulaFormatter;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;

/**
 * Formula generator for the {@link PyramidQuantity} geometry module.
 *
 * <p>Provides step-by-step formulas for total area, base area, face area,
 * volume, side length and height of a pyramid with four lateral faces.</p>
 */
public class PyramidFormulas extends FormulaFormatter {

    /**
     * Creates an instance with a default registry.
     */
    public PyramidFormulas() {
        // This uses the default registry but leaves labels unset; createLabels has to be passed to
        // the two-argument constructor to get display names.
        this(createRegistry());
    }

    /**
     * Creates an instance with a pre-built {@link CellStore}.
     *
     * @param registry the {@link CellStore} holding pyramid quantity symbols
     */
    public PyramidFormulas(CellStore registry) {
        source = registry;
    }

    /**
     * Creates an instance with a pre-built registry and custom display names.
     *
     * @param registry the {@link CellStore} holding pyramid quantity symbols
     * @param names    custom display names keyed by quantity ordinal
     */
    public PyramidFormulas(CellStore registry, LinkedHashMap<Integer, String> names) {
        source = registry;
        // The map is stored as given, so later changes by the caller can show up in the labels.
        labels = names;
    }

    /**
     * Builds a default {@link CellStore} with translated symbols and styles
     * for all {@link PyramidQuantity} entries.
     *
     * @return a fully initialised registry
     */
    public static CellStore createRegistry() {
        // Every entry is keyed by the enum ordinal, so reordering PyramidQuantity changes which
        // key each symbol is stored under, and any stored keys must follow.
        CellStore registry = new CellStore();
        registry.setValuesWithFormat(PyramidQuantity.SideLength.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
        registry.setValuesWithFormat(PyramidQuantity.Height.ordinal(), new String[]{Translator.translate("H")}, FigureStyles.getLightBlueColor());
        registry.setValuesWithFormat(PyramidQuantity.Volume.ordinal(), new String[]{Translator.translate("V")}, FigureStyles.getWarningColor());
        registry.setValuesWithFormat(PyramidQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        // The subscript digits tell apart the area symbols that share one style: one for base
        // area, two for a face, and three and four for the two cross-sections.
        registry.setValuesWithFormat(PyramidQuantity.BaseArea.ordinal(), new String[]{Translator.translate("P\u2081")}, FigureStyles.getRed2Color());
        registry.setValuesWithFormat(PyramidQuantity.FaceArea.ordinal(), new String[]{Translator.translate("P\u2082")}, FigureStyles.getRed2Color());
        registry.setValuesWithFormat(PyramidQuantity.LateralEdge.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());
        registry.setValuesWithFormat(PyramidQuantity.LateralHeight.ordinal(), new String[]{Translator.translate("h\u2081")}, FigureStyles.getLightBlueColor());
        registry.setValuesWithFormat(PyramidQuantity.BaseDiagonal.ordinal(), new String[]{Translator.translate("d")}, FigureStyles.getDefaultColor());
        registry.setValuesWithFormat(PyramidQuantity.BasePerimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
        registry.setValuesWithFormat(PyramidQuantity.AreaCrossSection.ordinal(), new String[]{Translator.translate("P\u2083")}, FigureStyles.getRed2Color());
        registry.setValuesWithFormat(PyramidQuantity.AreaCrossSectionByEdges.ordinal(), new String[]{Translator.translate("P\u2084")}, FigureStyles.getRed2Color());
        registry.setValuesWithFormat(PyramidQuantity.AngleApex.ordinal(), new String[]{Translator.translate("\u03b1")}, FigureStyles.getVioletColor());
        registry.setValuesWithFormat(PyramidQuantity.AngleCrossSection.ordinal(), new String[]{Translator.translate("\u03b2")}, FigureStyles.getVioletColor());
        registry.setValuesWithFormat(PyramidQuantity.AngleBaseAndLateralEdges.ordinal(), new String[]{Translator.translate("\u03b3")}, FigureStyles.getVioletColor());
        registry.setValuesWithFormat(PyramidQuantity.AngleLateralEdges.ordinal(), new String[]{Translator.translate("\u03b4")}, FigureStyles.getVioletColor());
        registry.setValuesWithFormat(PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), new String[]{Translator.translate("\u03b5")}, FigureStyles.getVioletColor());
        registry.setValuesWithFormat(PyramidQuantity.AngleOppositeLateralEdges.ordinal(), new String[]{Translator.translate("\u03b6")}, FigureStyles.getVioletColor());
        return registry;
    }

    /**
     * Creates a default label map for the pyramid quantities.
     *
     * @return a {@link LinkedHashMap} of quantity ordinal to display name
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(PyramidQuantity.SideLength.ordinal(), Translator.translate("Kraw\u0119d\u017a podstawy"));
        map.put(PyramidQuantity.Height.ordinal(), Translator.translate("Wysoko\u015b\u0107"));
        map.put(PyramidQuantity.Volume.ordinal(), Translator.translate("Obj\u0119to\u015b\u0107"));
        map.put(PyramidQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
        map.put(PyramidQuantity.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        map.put(PyramidQuantity.FaceArea.ordinal(), Translator.translate("Pole \u015bciany bocznej"));
        map.put(PyramidQuantity.LateralEdge.ordinal(), Translator.translate("Kraw\u0119d\u017a boczna"));
        map.put(PyramidQuantity.LateralHeight.ordinal(), Translator.translate("Wysoko\u015b\u0107 \u015bciany bocznej"));
        map.put(PyramidQuantity.BaseDiagonal.ordinal(), Translator.translate("Przek\u0105tna podstawy"));
        map.put(PyramidQuantity.BasePerimeter.ordinal(), Translator.translate("Obw\u00f3d podstawy"));
        // Both cross-section labels share one translated text, and the untranslated roman numeral
        // suffix is what tells them apart.
        map.put(PyramidQuantity.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju") + " I");
        map.put(PyramidQuantity.AreaCrossSectionByEdges.ordinal(), Translator.translate("Pole przekroju") + " II");
        map.put(PyramidQuantity.AngleApex.ordinal(), Translator.translate("K\u0105t mi\u0119dzy wysoko\u015bciami przeciwleg\u0142ych \u015bcian bocznych"));
        map.put(PyramidQuantity.AngleCrossSection.ordinal(), Translator.translate("K\u0105t mi\u0119dzy wysoko\u015bci\u0105 \u015bciany bocznej a podstaw\u0105"));
        map.put(PyramidQuantity.AngleBaseAndLateralEdges.ordinal(), Translator.translate("K\u0105t mi\u0119dzy kraw\u0119dzi\u0105 boczn\u0105 a kraw\u0119dzi\u0105 podstawy"));
        map.put(PyramidQuantity.AngleLateralEdges.ordinal(), Translator.translate("K\u0105t mi\u0119dzy kraw\u0119dziami bocznymi"));
        map.put(PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), Translator.translate("K\u0105t mi\u0119dzy kraw\u0119dzi\u0105 boczn\u0105 a podstaw\u0105"));
        map.put(PyramidQuantity.AngleOppositeLateralEdges.ordinal(), Translator.translate("K\u0105t mi\u0119dzy przeciwleg\u0142ymi kraw\u0119dziami bocznymi"));
        return map;
    }

    /**
     * Returns the formula for total surface area: P = P1 + 4 * P2.
     *
     * @return formatted formula steps
     */

    public String[] areaFormula() {
        return areaFormula(null, null);
    }

    /**
     * Returns the formula for total surface area: P = P1 + 4 * P2.
     *
     * @return formatted formula steps
     */

    public String[] areaFormula(Expression baseArea, Expression faceArea) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(PyramidQuantity.Area.ordinal()));
        // The base area symbol is attached to the equals sign, so it is printed straight after " =
        // " and before the plus.
        builder.appendToken(" = ", PyramidQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("+");
        builder.appendToken("4");
        // The face area follows the multiplication by 4, matching the four lateral faces, so with
        // P1 = 36 and P2 = 15 this gives 36 + 4 * 15 = 96.
        builder.appendToken("*", PyramidQuantity.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        // The map stays null unless at least one value is given; a single non-null argument
        // substitutes only that quantity and leaves the other as its symbol.
        HashMap<Integer, Expression> replacements = null;
        if (baseArea != null || faceArea != null) {
            replacements = new HashMap<>();
            if (baseArea != null) replacements.put(PyramidQuantity.BaseArea.ordinal(), baseArea);
            if (faceArea != null) replacements.put(PyramidQuantity.FaceArea.ordinal(), faceArea);
        }
        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Returns the formula for base area: P1 = P - 4 * P2.
     *
     * @return formatted formula steps
     */

    public String[] baseAreaFormula() {
        return baseAreaFormula(null, null);
    }

    /**
     * Returns the formula for base area: P1 = P - 4 * P2.
     *
     * @return formatted formula steps
     */

    public String[] baseAreaFormula(Expression area, Expression faceArea) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(PyramidQuantity.BaseArea.ordinal()));
        // The total area uses NotDisplay while the face area uses IfNotSimpleOrRoot, so the two
        // operands of this subtraction are shown under different rules.
        builder.appendToken(" = ", PyramidQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("-");
        builder.appendToken("4");
        builder.appendToken("*", PyramidQuantity.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> replacements = null;
        if (area != null || faceArea != null) {
            replacements = new HashMap<>();
            if (area != null) replacements.put(PyramidQuantity.Area.ordinal(), area);
            if (faceArea != null) replacements.put(PyramidQuantity.FaceArea.ordinal(), faceArea);
        }
        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Returns the formula for lateral face area: P2 = (P - P1) / 4.
     *
     * @return formatted formula steps
     */

    public String[] faceAreaFormula() {
        return faceAreaFormula(null, null);
    }

    /**
     * Returns the formula for lateral face area: P2 = (P - P1) / 4.
     *
     * @return formatted formula steps
     */

    public String[] faceAreaFormula(Expression area, Expression baseArea) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(PyramidQuantity.FaceArea.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // The counter tag also carries the Area slot, so the numerator is P - P1 and the whole
        // difference sits over 4; for P = 96 and P1 = 36 this gives 60 / 4 = 15.
        builder.appendToken(FormulaTags.counterStart, PyramidQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("-", PyramidQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("4");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer, Expression> replacements = null;
        if (area != null || baseArea != null) {
            replacements = new HashMap<>();
            if (area != null) replacements.put(PyramidQuantity.Area.ordinal(), area);
            if (baseArea != null) replacements.put(PyramidQuantity.BaseArea.ordinal(), baseArea);
        }
        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Returns the formula for volume: V = a² * H / 3.
     *
     * @return formatted formula steps
     */

    public String[] volumeFormula() {
        return volumeFormula(null, null);
    }

    /**
     * Returns the formula for volume: V = a² * H / 3.
     *
     * @return formatted formula steps
     */

    public String[] volumeFormula(Expression sideLength, Expression height) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(PyramidQuantity.Volume.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // SideLength is attached to the counter start and then squared by the pow tags, so with a
        // = 6 and H = 4 the formula reads 6² * 4 / 3 = 48.
        builder.appendToken(FormulaTags.counterStart, PyramidQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        // Height follows the multiplication sign inside the numerator, so the division by 3
        // applies to the whole product a² * H.
        builder.appendToken("*", PyramidQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer, Expression> replacements = null;
        if (sideLength != null || height != null) {
            replacements = new HashMap<>();
            if (sideLength != null) replacements.put(PyramidQuantity.SideLength.ordinal(), sideLength);
            if (height != null) replacements.put(PyramidQuantity.Height.ordinal(), height);
        }
        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Returns the formula for side length: a = sqrt(3 * V / H).
     *
     * @return formatted formula steps
     */

    public String[] sideLengthFormula() {
        return sideLengthFormula(null, null);
    }

    /**
     * Returns the formula for side length: a = sqrt(3 * V / H).
     *
     * @return formatted formula steps
     */

    public String[] sideLengthFormula(Expression volume, Expression height) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(PyramidQuantity.SideLength.ordinal()));
        builder.appendToken(" = ");
        // The square root wraps the entire fraction; with V = 48 and H = 4 the steps give sqrt(3 *
        // 48 / 4) = sqrt(36) = 6.
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("3");
        builder.appendToken("*", PyramidQuantity.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        // Height is attached to the denominator start, so it alone forms the divisor of 3 * V.
        builder.appendToken(FormulaTags.denominatorStart, PyramidQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(FormulaTags.sqrtEnd);
        HashMap<Integer, Expression> replacements = null;
        if (volume != null || height != null) {
            replacements = new HashMap<>();
            if (volume != null) replacements.put(PyramidQuantity.Volume.ordinal(), volume);
            if (height != null) replacements.put(PyramidQuantity.Height.ordinal(), height);
        }
        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Returns the formula for height: H = 3 * V / a².
     *
     * @return formatted formula steps
     */

    public String[] heightFormula() {
        return heightFormula(null, null);
    }

    /**
     * Returns the formula for height: H = 3 * V / a².
     *
     * @return formatted formula steps
     */

    public String[] heightFormula(Expression volume, Expression sideLength) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(PyramidQuantity.Height.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("3");
        builder.appendToken("*", PyramidQuantity.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        // SideLength opens the denominator and is squared there, so with V = 48 and a = 6 this
        // gives 3 * 48 / 6² = 4.
        builder.appendToken(FormulaTags.denominatorStart, PyramidQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer, Expression> replacements = null;
        if (volume != null || sideLength != null) {
            replacements = new HashMap<>();
            if (volume != null) replacements.put(PyramidQuantity.Volume.ordinal(), volume);
            if (sideLength != null) replacements.put(PyramidQuantity.SideLength.ordinal(), sideLength);
        }
        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Returns the formula for volume from base area: V = P1 * H / 3.
     *
     * @return formatted formula steps
     */

    public String[] volumeFromBaseFormula() {
        return volumeFromBaseFormula(null, null);
    }

    /**
     * Returns the formula for volume from base area: V = P1 * H / 3.
     *
     * @return formatted formula steps
     */

    public String[] volumeFromBaseFormula(Expression baseArea, Expression height) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(PyramidQuantity.Volume.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // BaseArea opens the numerator and Height is multiplied after it; with P1 = 36 and H = 4
        // this gives 36 * 4 / 3 = 48.
        builder.appendToken(FormulaTags.counterStart, PyramidQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*", PyramidQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer, Expression> replacements = null;
        if (baseArea != null || height != null) {
            replacements = new HashMap<>();
            if (baseArea != null) replacements.put(PyramidQuantity.BaseArea.ordinal(), baseArea);
            if (height != null) replacements.put(PyramidQuantity.Height.ordinal(), height);
        }
        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Returns the formula solving the volume for the given quantity:
     * X = 3 * V / Y, where Y is the height when solving for the base area
     * and the base area otherwise.
     *
     * @param quantity the quantity to solve for
     * @return formatted solve steps
     */

    public String[] solveFor(int quantity) {
        return solveFor(quantity, null, null);
    }

    /**
     * Returns the formula solving the volume for the given quantity:
     * X = 3 * V / Y, where Y is the height when solving for the base area
     * and the base area otherwise.
     *
     * @param quantity the quantity to solve for
     * @return formatted solve steps
     */

    public String[] solveFor(int quantity, Expression volume, Expression otherValue) {
        // Only BaseArea pairs with Height; every other quantity, Height included, is solved
        // against BaseArea, so passing SideLength yields 3 * V / P1 rather than a formula in a².
        final int other = quantity == PyramidQuantity.BaseArea.ordinal() ? PyramidQuantity.Height.ordinal() : PyramidQuantity.BaseArea.ordinal();

        StepBuilder b = new StepBuilder(source);
        // getRow is handed the caller's ordinal, which is expected to be a PyramidQuantity
        // ordinal.
        b.appendTokens(getRow(quantity));
        b.appendToken(" = ");
        b.appendToken(FormulaTags.fractionStart);
        b.appendToken(FormulaTags.counterStart);
        b.appendToken("3");
        b.appendToken("*", PyramidQuantity.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        b.appendToken(FormulaTags.counterEnd);
        // The denominator symbol uses NotDisplay, so only the substituted value, if any, shows
        // there; other solve formulas here use IfNotSimpleOrRoot instead.
        b.appendToken(FormulaTags.denominatorStart, other, StepEntry.DisplayMode.NotDisplay);
        b.appendToken(FormulaTags.denominatorEnd);
        b.appendToken(FormulaTags.fractionEnd);

        // A null map is passed when neither value is given, which asks for the symbolic formula
        // with no substitution.
        HashMap<Integer, Expression> sub = null;
        if (volume != null || otherValue != null) {
            sub = new HashMap<>();
            if (volume != null) sub.put(PyramidQuantity.Volume.ordinal(), volume);
            // otherValue is stored under whichever ordinal was picked above, so callers must pass
            // the height when solving for the base area and the base area in every other case.
            if (otherValue != null) sub.put(other, otherValue);
        }
        return b.renderWithSubstitutions(sub);
    }
}

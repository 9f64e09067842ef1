/*
 * Builds step-by-step renderings of formulas for a solid with six equal lateral faces; its volume
 * formula √3·a²·H/2 equals one third of a regular hexagon's base area 3√3·a²/2 times H.
 * buildDefaults supplies a CellStore of symbols and colours, and getLocalizedLabels supplies
 * display names, both keyed by SolidParameter ordinals. Each solve method writes one formula as
 * tokens into a StepBuilder over the shared source store. It then collects any Expressions it was
 * given into a map keyed by the same ordinals and passes that map to renderWithSubstitutions. The
 * no-argument overloads pass null for every value.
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
 * Formulas for solids
 */
public class SolidFormulas extends FormulaFormatter {

    /**
     * Starts from the default symbol and colour store built by buildDefaults; source is a field
     * inherited from FormulaFormatter.
     */
    public SolidFormulas() {
        this(buildDefaults());
    }

    /**
     * Uses the caller's store as-is, so its rows must be keyed by SolidParameter ordinals for
     * getRow and the formula slots to line up.
     */
    public SolidFormulas(CellStore source) {
        this.source = source;
    }

    /**
     * Also replaces the inherited labels map; getLocalizedLabels produces a map of the shape
     * expected here.
     */
    public SolidFormulas(CellStore source, LinkedHashMap<Integer, String> customKeys) {
        this.source = source;
        this.labels = customKeys;
    }

    /**
     * Creates a fresh CellStore on each call and fills one row for every SolidParameter constant
     * (eighteen in all). Each row holds a one-element array with the translated symbol and a
     * colour from FigureStyles. Related quantities share colours, for example the three area-like
     * values P, P₁ and P₂ all use the red style.
     */
    public static CellStore buildDefaults() {
        CellStore result = new CellStore();

        // cls is reused for every row; each row key is the constant's ordinal, not a separate
        // index.
        int cls = SolidParameter.SideLength.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());

        cls = SolidParameter.Height.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("H")}, FigureStyles.getLightBlueColor());

        cls = SolidParameter.Volume.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("V")}, FigureStyles.getWarningColor());

        cls = SolidParameter.Area.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());

        cls = SolidParameter.BaseArea.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("P₁")}, FigureStyles.getRed2Color());

        cls = SolidParameter.FaceArea.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("P₂")}, FigureStyles.getRed2Color());

        cls = SolidParameter.LateralEdge.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());

        cls = SolidParameter.LateralHeight.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("h₁")}, FigureStyles.getLightBlueColor());

        cls = SolidParameter.BaseDiagonal.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("d")}, FigureStyles.getDefaultColor());

        cls = SolidParameter.BaseSpan.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("S")}, FigureStyles.getDefaultColor());

        cls = SolidParameter.AreaCrossSection.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("P₃")}, FigureStyles.getRed2Color());

        cls = SolidParameter.AreaCrossSectionByEdges.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("P₄")}, FigureStyles.getRed2Color());

        cls = SolidParameter.AngleApex.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());

        cls = SolidParameter.AngleCrossSection.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("β")}, FigureStyles.getVioletColor());

        cls = SolidParameter.AngleBaseAndLateralEdges.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("γ")}, FigureStyles.getVioletColor());

        cls = SolidParameter.AngleLateralEdges.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("δ")}, FigureStyles.getVioletColor());

        cls = SolidParameter.AngleLateralEdgeAndBase.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("ε")}, FigureStyles.getVioletColor());

        cls = SolidParameter.AngleOppositeLateralEdges.ordinal();
        result.setValuesWithFormat(cls, new String[]{Translator.translate("ζ")}, FigureStyles.getVioletColor());

        return result;
    }

    /**
     * Returns a new map from ordinal to translated long name for all eighteen constants.
     * LinkedHashMap keeps insertion order, so iterating it yields this listing order (SideLength,
     * Height, Volume, ...) rather than ordinal order.
     */
    public static LinkedHashMap<Integer, String> getLocalizedLabels() {
        LinkedHashMap<Integer, String> localizedKeys = new LinkedHashMap<>();
        localizedKeys.put(SolidParameter.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
        localizedKeys.put(SolidParameter.Height.ordinal(), Translator.translate("Wysokość"));
        localizedKeys.put(SolidParameter.Volume.ordinal(), Translator.translate("Objętość"));
        localizedKeys.put(SolidParameter.Area.ordinal(), Translator.translate("Pole powierzchni"));
        localizedKeys.put(SolidParameter.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        localizedKeys.put(SolidParameter.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
        localizedKeys.put(SolidParameter.LateralEdge.ordinal(), Translator.translate("Krawędź boczna"));
        localizedKeys.put(SolidParameter.LateralHeight.ordinal(), Translator.translate("Wysokość ściany bocznej"));
        localizedKeys.put(SolidParameter.BaseDiagonal.ordinal(), Translator.translate("Przekątna podstawy"));
        localizedKeys.put(SolidParameter.BaseSpan.ordinal(), Translator.translate("Rozpiętość podstawy"));
        // The " I" and " II" suffixes are appended after translation, so they stay the same in
        // every language and keep the two cross-section labels distinct.
        localizedKeys.put(SolidParameter.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju") + " I");
        localizedKeys.put(SolidParameter.AreaCrossSectionByEdges.ordinal(), Translator.translate("Pole przekroju") + " II");
        localizedKeys.put(SolidParameter.AngleApex.ordinal(), Translator.translate("Kąt między wysokościami przeciwległych ścian bocznych"));
        localizedKeys.put(SolidParameter.AngleCrossSection.ordinal(), Translator.translate("Kąt między wysokością ściany bocznej a podstawą"));
        localizedKeys.put(SolidParameter.AngleBaseAndLateralEdges.ordinal(), Translator.translate("Kąt między krawędzią boczną a krawędzią podstawy"));
        localizedKeys.put(SolidParameter.AngleLateralEdges.ordinal(), Translator.translate("Kąt między krawędziami bocznymi"));
        localizedKeys.put(SolidParameter.AngleLateralEdgeAndBase.ordinal(), Translator.translate("Kąt między krawędzią boczną a podstawą"));
        localizedKeys.put(SolidParameter.AngleOppositeLateralEdges.ordinal(), Translator.translate("Kąt między przeciwległymi krawędziami bocznymi"));

        return localizedKeys;
    }

    /**
     * Fully symbolic form: with no substitutions every slot renders from the store's symbols.
     */
    public String[] solveForArea() {
        return solveForArea(null, null);
    }

    /**
     * Writes P = P₁ + 6·P₂, the total area as the base plus six equal lateral faces. With P₁ = 6
     * and P₂ = 4 the result is 6 + 24 = 30.
     */
    public String[] solveForArea(Expression baseArea,
                                 Expression faceArea) {
        int placeholderClass;

        StepBuilder sb = new StepBuilder(this.source);
        sb.appendTokens(getRow(SolidParameter.Area.ordinal()));
        // The BaseArea slot is attached to the " = " token, so P₁ follows the equals sign directly
        // with no separate token.
        sb.appendToken(" = ", SolidParameter.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("+");
        sb.appendToken("6");
        sb.appendToken("*", SolidParameter.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        // Stays null when neither value is given, so renderWithSubstitutions receives null rather
        // than an empty map.
        HashMap<Integer, Expression> placeholders = null;

        // Only non-null arguments go into the map, so one quantity can be substituted while the
        // other stays symbolic.
        if (baseArea != null || faceArea != null) {
            placeholders = new HashMap<>();
            if (baseArea != null) {
                placeholderClass = SolidParameter.BaseArea.ordinal();
                placeholders.put(placeholderClass, baseArea);
            }

            if (faceArea != null) {
                placeholderClass = SolidParameter.FaceArea.ordinal();
                placeholders.put(placeholderClass, faceArea);
            }
        }

        return sb.renderWithSubstitutions(placeholders);
    }


    public String[] solveForBaseArea() {
        return solveForBaseArea(null, null);
    }

    /**
     * Writes P₁ = P − 6·P₂, the area formula solved for the base. With P = 30 and P₂ = 4 the
     * result is 30 − 24 = 6. Area uses DisplayMode.NotDisplay here, unlike the P₂ slot.
     */
    public String[] solveForBaseArea(Expression area,
                                     Expression faceArea) {
        int placeholderClass;

        StepBuilder sb = new StepBuilder(this.source);
        sb.appendTokens(getRow(SolidParameter.BaseArea.ordinal()));
        sb.appendToken(" = ", SolidParameter.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken("-");
        sb.appendToken("6");
        sb.appendToken("*", SolidParameter.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> placeholders = null;

        if (area != null || faceArea != null) {
            placeholders = new HashMap<>();
            if (area != null) {
                placeholderClass = SolidParameter.Area.ordinal();
                placeholders.put(placeholderClass, area);
            }

            if (faceArea != null) {
                placeholderClass = SolidParameter.FaceArea.ordinal();
                placeholders.put(placeholderClass, faceArea);
            }
        }

        return sb.renderWithSubstitutions(placeholders);
    }

    public String[] solveForFaceArea() {
        return solveForFaceArea(null, null);
    }

    /**
     * Writes P₂ = (P − P₁) / 6 as a fraction. With P = 30 and P₁ = 6 the result is 24 / 6 = 4.
     */
    public String[] solveForFaceArea(Expression area,
                                     Expression baseArea) {
        int placeholderClass;

        StepBuilder sb = new StepBuilder(this.source);
        sb.appendTokens(getRow(SolidParameter.FaceArea.ordinal()));
        sb.appendToken(" = ");
        // The fraction tags must stay nested in this order: fraction, counter part, denominator
        // part, then the closing fraction tag. Reordering or dropping one breaks the fraction
        // structure the renderer receives.
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, SolidParameter.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken("-", SolidParameter.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("6");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> placeholders = null;

        if (area != null || baseArea != null) {
            placeholders = new HashMap<>();
            if (area != null) {
                placeholderClass = SolidParameter.Area.ordinal();
                placeholders.put(placeholderClass, area);
            }

            if (baseArea != null) {
                placeholderClass = SolidParameter.BaseArea.ordinal();
                placeholders.put(placeholderClass, baseArea);
            }
        }

        return sb.renderWithSubstitutions(placeholders);
    }

    public String[] solveForVolumeFromSide() {
        return solveForVolumeFromSide(null, null);
    }

    /**
     * Writes V = a²·√3·H / 2. With a = 2 and H = 3 the result is 4·√3·3 / 2 = 6√3.
     */
    public String[] solveForVolumeFromSide(Expression sideLength,
                                           Expression height) {
        int placeholderClass;

        StepBuilder sb = new StepBuilder(this.source);
        sb.appendTokens(getRow(SolidParameter.Volume.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        // The side-length slot sits on the numerator's opening tag, and the pow tags after it
        // square that slot.
        sb.appendToken(FormulaTags.counterStart, SolidParameter.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        sb.appendToken(FormulaTags.powStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.powEnd);
        sb.appendToken("*");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        // Height is attached to the second "*", so the numerator reads a²·√3·H.
        sb.appendToken("*", SolidParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> placeholders = null;

        if (sideLength != null || height != null) {
            placeholders = new HashMap<>();
            if (sideLength != null) {
                placeholderClass = SolidParameter.SideLength.ordinal();
                placeholders.put(placeholderClass, sideLength);
            }

            if (height != null) {
                placeholderClass = SolidParameter.Height.ordinal();
                placeholders.put(placeholderClass, height);
            }
        }

        return sb.renderWithSubstitutions(placeholders);
    }

    public String[] solveForSideLength() {
        return solveForSideLength(null, null);
    }

    /**
     * Writes a = √(2·V·√3 / (3·H)), which is V = √3·a²·H/2 solved for a with the √3 moved from the
     * denominator to the numerator. Tracing a = 2, H = 3, V = 6√3: 2·6√3·√3 / 9 = 36 / 9 = 4, and
     * √4 = 2.
     */
    public String[] solveForSideLength(Expression volume,
                                       Expression height) {
        int placeholderClass;

        StepBuilder sb = new StepBuilder(this.source);
        sb.appendTokens(getRow(SolidParameter.SideLength.ordinal()));
        sb.appendToken(" = ");
        // The square root opens before the fraction and closes only after fractionEnd, so it
        // covers the whole quotient.
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart);
        sb.appendToken("2");
        sb.appendToken("*", SolidParameter.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("3");
        // Height is multiplied onto the literal 3 inside the denominator, giving 3·H.
        sb.appendToken("*", SolidParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        sb.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> placeholders = null;

        if (volume != null || height != null) {
            placeholders = new HashMap<>();
            if (volume != null) {
                placeholderClass = SolidParameter.Volume.ordinal();
                placeholders.put(placeholderClass, volume);
            }

            if (height != null) {
                placeholderClass = SolidParameter.Height.ordinal();
                placeholders.put(placeholderClass, height);
            }
        }

        return sb.renderWithSubstitutions(placeholders);
    }

    public String[] solveForHeight() {
        return solveForHeight(null, null);
    }

    /**
     * Writes H = 2·V·√3 / (3·a²), the same volume formula solved for H. With V = 6√3 and a = 2 the
     * result is 36 / 12 = 3.
     */
    public String[] solveForHeight(Expression volume,
                                   Expression sideLength) {
        int placeholderClass;

        StepBuilder sb = new StepBuilder(this.source);
        sb.appendTokens(getRow(SolidParameter.Height.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart);
        sb.appendToken("2");
        sb.appendToken("*", SolidParameter.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("3");
        // The side-length slot is followed by the pow tags inside the denominator, so only a is
        // squared, not the factor 3.
        sb.appendToken("*", SolidParameter.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        sb.appendToken(FormulaTags.powStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.powEnd);
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> placeholders = null;

        if (volume != null || sideLength != null) {
            placeholders = new HashMap<>();
            if (volume != null) {
                placeholderClass = SolidParameter.Volume.ordinal();
                placeholders.put(placeholderClass, volume);
            }

            if (sideLength != null) {
                placeholderClass = SolidParameter.SideLength.ordinal();
                placeholders.put(placeholderClass, sideLength);
            }
        }

        return sb.renderWithSubstitutions(placeholders);
    }

    public String[] solveForVolumeFromBase() {
        return solveForVolumeFromBase(null, null);
    }

    /**
     * Writes V = P₁·H / 3, the volume from base area and height. With P₁ = 6√3 and H = 3 this
     * gives 6√3, matching solveForVolumeFromSide for a = 2.
     */
    public String[] solveForVolumeFromBase(Expression baseArea,
                                           Expression height) {
        int placeholderClass;

        StepBuilder sb = new StepBuilder(this.source);
        sb.appendTokens(getRow(SolidParameter.Volume.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        // The base-area slot sits on the numerator's opening tag, and height is attached to the
        // "*" that follows.
        sb.appendToken(FormulaTags.counterStart, SolidParameter.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*", SolidParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> placeholders = null;

        if (baseArea != null || height != null) {
            placeholders = new HashMap<>();
            if (baseArea != null) {
                placeholderClass = SolidParameter.BaseArea.ordinal();
                placeholders.put(placeholderClass, baseArea);
            }

            if (height != null) {
                placeholderClass = SolidParameter.Height.ordinal();
                placeholders.put(placeholderClass, height);
            }
        }

        return sb.renderWithSubstitutions(placeholders);
    }

    /**
     * Symbolic form of the general rearrangement; formulaPart is a SolidParameter ordinal.
     */
    public String[] solveFor(int formulaPart) {
        return solveFor(formulaPart, null, null);
    }

    /**
     * Writes formulaPart = 3·V / X, the relation V = P₁·H / 3 solved for one factor.
     * getRow(formulaPart) supplies the left side. volume fills the V slot, and baseOrHeight fills
     * whichever slot X stands for. With V = 10 and P₁ = 5, asking for Height gives 30 / 5 = 6.
     */
    public String[] solveFor(int formulaPart, Expression volume,
                             Expression baseOrHeight) {

        // the other factor of the volume formula goes into the denominator
        int placeholderClass2;

        // Only BaseArea selects Height for the denominator. Every other ordinal, not just Height,
        // gets BaseArea there.
        if (formulaPart == SolidParameter.BaseArea.ordinal()) {
            placeholderClass2 = SolidParameter.Height.ordinal();
        } else {
            placeholderClass2 = SolidParameter.BaseArea.ordinal();
        }

        StepBuilder sb = new StepBuilder(this.source);
        sb.appendTokens(getRow(formulaPart));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart);
        sb.appendToken("3");
        sb.appendToken("*", SolidParameter.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken(FormulaTags.counterEnd);
        // The denominator holds nothing but the chosen slot, attached to its opening tag with
        // DisplayMode.NotDisplay.
        sb.appendToken(FormulaTags.denominatorStart, placeholderClass2, StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> placeholders = null;

        if (volume != null || baseOrHeight != null) {
            placeholders = new HashMap<>();
            if (volume != null) {
                int placeholderClass = SolidParameter.Volume.ordinal();
                placeholders.put(placeholderClass, volume);
            }

            if (baseOrHeight != null) {

                // baseOrHeight is keyed by placeholderClass2, so it always fills the denominator
                // slot picked above, whichever quantity that is.
                placeholders.put(placeholderClass2, baseOrHeight);
            }
        }

        return sb.renderWithSubstitutions(placeholders);
    }
}

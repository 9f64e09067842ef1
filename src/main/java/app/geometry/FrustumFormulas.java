/*
 * Builds display formulas for a truncated cone. Each build method appends tokens to a fresh
 * StepBuilder over the shared CellStore source, tagging operators with FrustumQuantity ordinals
 * and display modes. It then renders them once with an optional map of Expression substitutions
 * keyed by those same ordinals. buildDefinitions fills a CellStore with each quantity's symbol and
 * color, and buildLabels supplies readable names. Both key entries by enum ordinal, so they, the
 * builders and the enum order must agree. Each no-argument companion passes all nulls, which
 * leaves the substitution map null and yields the purely symbolic form.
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
 * Holds all formulas for the frustum (stożek ścięty).
 */
public class FrustumFormulas extends FormulaFormatter {

    /**
     * Builds a new definitions store and delegates to the single-store constructor, so this path
     * never assigns labels.
     */
    public FrustumFormulas() {
        this(buildDefinitions());
    }

    /**
     * The given store becomes source for every StepBuilder the build methods create; labels is not
     * assigned here.
     */
    public FrustumFormulas(CellStore model) {
        super();
        this.source = model;
    }

    /**
     * Same as the single-store constructor, but it also keeps the given label map, keyed by
     * FrustumQuantity ordinal like the store.
     */
    public FrustumFormulas(CellStore model, LinkedHashMap<Integer, String> labels) {
        super();
        this.source = model;
        this.labels = labels;
    }

    public static CellStore buildDefinitions() {
        // Writes one entry per quantity, 15 in all, matching the 15 enum constants: the ordinal as
        // row index, a one-element symbol array and a FigureStyles color. R and r are stored as
        // literal symbols, while every other symbol passes through Translator first.
        CellStore definitons = new CellStore();
        definitons.setValuesWithFormat(FrustumQuantity.RadiusLarge.ordinal(),
                new String[]{"R"}, FigureStyles.getBaseColor());
        definitons.setValuesWithFormat(FrustumQuantity.RadiusSmall.ordinal(),
                new String[]{"r"}, FigureStyles.getBaseColor());
        definitons.setValuesWithFormat(FrustumQuantity.Height.ordinal(),
                new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
        definitons.setValuesWithFormat(FrustumQuantity.LateralHeight.ordinal(),
                new String[]{Translator.translate("l")}, FigureStyles.getLightBlueColor());
        // Colors follow groups: radii and diameters use the base color, h and l light blue, V the
        // warning color, all five areas red2, α violet and both perimeters the fallback color.
        definitons.setValuesWithFormat(FrustumQuantity.Volume.ordinal(),
                new String[]{Translator.translate("V")}, FigureStyles.getWarningColor());
        definitons.setValuesWithFormat(FrustumQuantity.Area.ordinal(),
                new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        definitons.setValuesWithFormat(FrustumQuantity.AreaBaseLarge.ordinal(),
                new String[]{Translator.translate("P₁")}, FigureStyles.getRed2Color());
        definitons.setValuesWithFormat(FrustumQuantity.AreaBaseSmall.ordinal(),
                new String[]{Translator.translate("P₂")}, FigureStyles.getRed2Color());
        definitons.setValuesWithFormat(FrustumQuantity.AreaLateral.ordinal(),
                new String[]{Translator.translate("P₃")}, FigureStyles.getRed2Color());
        definitons.setValuesWithFormat(FrustumQuantity.AreaCrossSection.ordinal(),
                new String[]{Translator.translate("P₄")}, FigureStyles.getRed2Color());
        definitons.setValuesWithFormat(FrustumQuantity.AngleCrossSection.ordinal(),
                new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());
        definitons.setValuesWithFormat(FrustumQuantity.DiameterLarge.ordinal(),
                new String[]{Translator.translate("D")}, FigureStyles.getBaseColor());
        definitons.setValuesWithFormat(FrustumQuantity.DiameterSmall.ordinal(),
                new String[]{Translator.translate("d")}, FigureStyles.getBaseColor());
        definitons.setValuesWithFormat(FrustumQuantity.PerimeterBaseLarge.ordinal(),
                new String[]{Translator.translate("O₁")}, FigureStyles.getFallbackColor());
        definitons.setValuesWithFormat(FrustumQuantity.PerimeterBaseSmall.ordinal(),
                new String[]{Translator.translate("O₂")}, FigureStyles.getFallbackColor());
        return definitons;
    }

    public static LinkedHashMap<Integer, String> buildLabels() {
        // Iteration follows insertion order, not enum order. DiameterLarge has ordinal 1 but is
        // put after AngleCrossSection, so it comes twelfth when the map is walked.
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(FrustumQuantity.RadiusLarge.ordinal(), Translator.translate("Promień dolnej podstawy"));
        labels.put(FrustumQuantity.RadiusSmall.ordinal(), Translator.translate("Promień górnej podstawy"));
        labels.put(FrustumQuantity.Height.ordinal(), Translator.translate("Wysokość"));
        labels.put(FrustumQuantity.LateralHeight.ordinal(), Translator.translate("Tworząca"));
        labels.put(FrustumQuantity.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(FrustumQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
        labels.put(FrustumQuantity.AreaBaseLarge.ordinal(), Translator.translate("Pole dolnej podstawy"));
        labels.put(FrustumQuantity.AreaBaseSmall.ordinal(), Translator.translate("Pole górnej podstawy"));
        labels.put(FrustumQuantity.AreaLateral.ordinal(), Translator.translate("Pole powierzchni bocznej"));
        labels.put(FrustumQuantity.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju"));
        labels.put(FrustumQuantity.AngleCrossSection.ordinal(), Translator.translate("Kąt między tworzącą a podstawą"));
        labels.put(FrustumQuantity.DiameterLarge.ordinal(), Translator.translate("Średnica dolnej podstawy"));
        labels.put(FrustumQuantity.DiameterSmall.ordinal(), Translator.translate("Średnica górnej podstawy"));
        labels.put(FrustumQuantity.PerimeterBaseLarge.ordinal(), Translator.translate("Obwód dolnej podstawy"));
        labels.put(FrustumQuantity.PerimeterBaseSmall.ordinal(), Translator.translate("Obwód górnej podstawy"));
        return labels;
    }

    /**
     * Produces the formula for the lateral surface area.
     * P₃ = π * l * (R + r)
     */
    public String[] lateralAreaFormula() {
        // With every argument null the substitution map stays null, so only symbols appear.
        return buildLateralAreaFormula(null, null, null);
    }

    public String[] buildLateralAreaFormula(Expression rLarge, Expression rSmall, Expression l) {
        // A new builder per call means no token state carries over between formulas.
        StepBuilder builder = new StepBuilder(source);
        // append left part
        builder.appendTokens(this.getRow(FrustumQuantity.AreaLateral.ordinal()));
        builder.appendToken(" = ");
        // append right part
        //π * l * (R + r)
        builder.appendToken(FormulaTags.piSymbol);
        // Each three-argument appendToken pairs a literal token with the quantity written after
        // it. Here pi, then "*" with l, then "*" gives π * l * , matching the comment above.
        builder.appendToken("*", FrustumQuantity.LateralHeight.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*");
        // R is tied to the opening parenthesis with NotDisplay, while r after the plus sign uses
        // IfNotSimpleOrRoot.
        builder.appendToken("(", FrustumQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("+", FrustumQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(")");
        // apply substitutions
        HashMap<Integer, Expression> subs = null;
        // Only non-null arguments enter the map, and a quantity left out keeps its symbol.
        // Example: R = 3, r = 1, l = 5 fills π * l * (R + r), whose value is π·5·4 = 20π.
        if (rLarge != null || rSmall != null || l != null) {
            subs = new HashMap<Integer, Expression>();
            if (rLarge != null) subs.put(FrustumQuantity.RadiusLarge.ordinal(), rLarge);
            if (rSmall != null) subs.put(FrustumQuantity.RadiusSmall.ordinal(), rSmall);
            if (l != null) subs.put(FrustumQuantity.LateralHeight.ordinal(), l);
        }
        // Rendering happens only after all tokens are appended; subs may be null here.
        return builder.renderWithSubstitutions(subs);
    }

    /**
     - Produces the formula for the lateral height (tworząca).
     - l = P₃ / (π * (R + r))
        */
    public String[] lateralHeightFormula() {
        return buildLateralHeightFormula(null, null, null);
    }

    /**
     * Inverts the lateral area formula. With P₃ = 20π, R = 3 and r = 1, the value is 20π / (π·4) =
     * 5, recovering the slant height above.
     */
    public String[] buildLateralHeightFormula(Expression lateral, Expression rLarge, Expression rSmall) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(this.getRow(FrustumQuantity.LateralHeight.ordinal()));
        // left part
        builder.appendToken(" = ");
        // right part
        builder.appendToken(FormulaTags.fractionStart);
        // The numerator holds only P₃, tied to counterStart itself, so no separate operator token
        // is needed before it.
        builder.appendToken(FormulaTags.counterStart, FrustumQuantity.AreaLateral.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*");
        builder.appendToken("(", FrustumQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("+", FrustumQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(")");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        // apply substitutions
        HashMap<Integer, Expression> subs = null;
        // Same null-driven map rule: an all-null call renders l = P₃ / (π * (R + r)) with symbols
        // only.
        if (lateral!= null || rLarge != null || rSmall != null) {
            subs = new HashMap<Integer, Expression>();
            if (lateral != null) subs.put(FrustumQuantity.AreaLateral.ordinal(), lateral);
            if (rLarge != null) subs.put(FrustumQuantity.RadiusLarge.ordinal(), rLarge);
            if (rSmall != null) subs.put(FrustumQuantity.RadiusSmall.ordinal(), rSmall);
        }
        return builder.renderWithSubstitutions(subs);
    }

    /**
     * Solves for a base radius given the other radius (rLarge/rSmall) (based on P₃).
     * For the large radius (R):
     * R = P₃ / (π * l) - r
     * For the small radius (r):
     * r = P₃ / (π * l) - R
     *
     * @param wantedIndex the index of the radius to solve for (FrustumQuantity.RadiusLarge or FrustumQuantity.RadiusSmall)
     * @return the rendered formula
     */
    public String[] solveForRadius(int wantedIndex) {
        return buildSolveForRadius(wantedIndex, null, null, null);
    }

    /**
     * Any index other than RadiusLarge, not just RadiusSmall, makes RadiusLarge the subtracted
     * term.
     */
    public String[] buildSolveForRadius(int wantedIndex, Expression lateral, Expression l, Expression rLarge) {
        int otherIndex;
        if(wantedIndex == FrustumQuantity.RadiusLarge.ordinal()) {
            otherIndex = FrustumQuantity.RadiusSmall.ordinal();
        } else {
            otherIndex = FrustumQuantity.RadiusLarge.ordinal();
        }
        StepBuilder builder = new StepBuilder(source);
        // left part
        //rSmall = P₃ / (π * l) - rLarge
        builder.appendTokens(this.getRow(wantedIndex));
        builder.appendToken(" = ");
        // right part
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, FrustumQuantity.AreaLateral.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken(FormulaTags.piSymbol);
        // Unlike the lateral area formula, the denominator has only π * l with no radius term.
        builder.appendToken("*", FrustumQuantity.LateralHeight.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        // The subtracted radius is the one not wanted. Example: P₃ = 20π, l = 5, r = 1 gives R =
        // 20π / (5π) − 1 = 3.
        builder.appendToken(" - ", otherIndex, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        // apply substitutions
        HashMap<Integer, Expression> subs = null;
        if (lateral != null || rLarge != null || l != null) {
            subs = new HashMap<Integer, Expression>();
            if (lateral != null) subs.put(FrustumQuantity.AreaLateral.ordinal(), lateral);
            // The argument named rLarge is stored under otherIndex, so when solving for
            // RadiusLarge it fills r, and when solving for RadiusSmall it fills R.
            if (rLarge != null) subs.put(otherIndex, rLarge);
            if (l != null) subs.put(FrustumQuantity.LateralHeight.ordinal(), l);
        }
        return builder.renderWithSubstitutions(subs);
    }

    /**
     * Formula for total surface area.
     * P₁ = π * R²
     * P₂ = π * r²
     * P₃ = π * l * (R + r)
     * P₁ + P₂ + P₃ = π * R² + π * r² + π * l * (R + r)
     */
    public String[] surfaceAreaFormula() {
        return buildSurfaceAreaFormula(null, null, null);
    }

    /**
     * Writes the total from radii and slant height rather than from P₁, P₂ and P₃, although the
     * left side is the Area row. With R = 3, r = 1, l = 5 the terms are 9π + π + 20π = 30π.
     */
    public String[] buildSurfaceAreaFormula(Expression rLarge, Expression rSmall, Expression l) {
        StepBuilder builder = new StepBuilder(source);
        // append left part
        builder.appendTokens(this.getRow(FrustumQuantity.Area.ordinal()));
        builder.appendToken(" = ");
        // append right part
        builder.appendToken(FormulaTags.piSymbol);
        // Squared radii use IfNotNaturalOrPI rather than IfNotSimpleOrRoot, and are followed by a
        // powStart/powEnd pair holding the exponent 2.
        builder.appendToken("*", FrustumQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken(" + ");

        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*", FrustumQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken(" + ");

        // The third term repeats the lateral area token pattern exactly.
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*", FrustumQuantity.LateralHeight.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*");
        // Both radii are tagged twice in this formula, yet each has only one map entry, keyed by
        // its ordinal.
        builder.appendToken("(", FrustumQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("+", FrustumQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(")");
        // apply substitutions
        HashMap<Integer, Expression> subs = null;
        if (rLarge != null || rSmall != null || l != null) {
            subs = new HashMap<Integer, Expression>();
            if (rLarge != null) subs.put(FrustumQuantity.RadiusLarge.ordinal(), rLarge);
            if (rSmall != null) subs.put(FrustumQuantity.RadiusSmall.ordinal(), rSmall);
            if (l != null) subs.put(FrustumQuantity.LateralHeight.ordinal(), l);
        }
        return builder.renderWithSubstitutions(subs);
    }

    /**
     * Formula for the total area
     * P = P₁ + P₂ + P₃
     */
    public String[] totalAreaFormula() {
        return buildTotalAreaFormula(null, null, null);
    }

    /**
     * Sums the three part areas. Example: P₁ = 9π, P₂ = π, P₃ = 20π gives P = 30π.
     */
    public String[] buildTotalAreaFormula(Expression areaBaseLarge, Expression areaBaseSmall, Expression areaLateral) {
        StepBuilder builder = new StepBuilder(source);
        // append left side
        builder.appendTokens(this.getRow(FrustumQuantity.Area.ordinal()));
        // append right side
        builder.appendToken(" = ", FrustumQuantity.AreaBaseLarge.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("+", FrustumQuantity.AreaBaseSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("+", FrustumQuantity.AreaLateral.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        // apply substitutions
        HashMap<Integer, Expression> subs = null;
        // Each part area gets its own ordinal key, so any subset of the three may be substituted.
        if (areaBaseLarge != null || areaBaseSmall != null || areaLateral != null) {
            subs = new HashMap<Integer, Expression>();
            if (areaBaseLarge != null) subs.put(FrustumQuantity.AreaBaseLarge.ordinal(), areaBaseLarge);
            if (areaBaseSmall != null) subs.put(FrustumQuantity.AreaBaseSmall.ordinal(), areaBaseSmall);
            if (areaLateral != null) subs.put(FrustumQuantity.AreaLateral.ordinal(), areaLateral);
        }
        return builder.renderWithSubstitutions(subs);
    }

    /**
     * Solves for one part of the total area (P₁, P₂ or P₃) given the total area (P) and the other two parts.
     * For the large base (P₁):
     * P₁ = P - P₂ - P₃
     * For the small base (P₂):
     * P₂ = P - P₁ - P₃
     * For the lateral area (P₃):
     * P₃ = P - P₁ - P₂
     *
     * @param wantedIndex  the index of the area to solve for (FrustumQuantity.AreaBaseLarge, FrustumQuantity.AreaBaseSmall or FrustumQuantity.AreaLateral)
     * @return the rendered formula
     */
    public String[] solveForBaseArea(int wantedIndex) {
        return buildSolveForBaseArea(wantedIndex, null, null, null);
    }

    /**
     * Chooses the two subtracted parts from wantedIndex. AreaBaseLarge gives P₂ and P₃,
     * AreaBaseSmall gives P₁ and P₃, and AreaLateral gives P₁ and P₂. Any other index falls
     * through to P₁ and P₃.
     */
    public String[] buildSolveForBaseArea(int wantedIndex, Expression area, Expression areaBase, Expression areaLateral) {
        //Index of first base
        int firstBaseIndex;
        // Only a request for P₁ makes P₂ the first subtracted term; every other index subtracts P₁
        // first.
        if(wantedIndex == FrustumQuantity.AreaBaseLarge.ordinal()){
            firstBaseIndex = FrustumQuantity.AreaBaseSmall.ordinal();
        } else {
            firstBaseIndex = FrustumQuantity.AreaBaseLarge.ordinal();
        }
        //Index of second term to subtract
        int secondTermIndex;
        // Only a request for P₃ makes P₂ the second subtracted term; otherwise P₃ is second.
        if(wantedIndex == FrustumQuantity.AreaLateral.ordinal()){
            secondTermIndex = FrustumQuantity.AreaBaseSmall.ordinal();
        } else {
            secondTermIndex = FrustumQuantity.AreaLateral.ordinal();
        }
        StepBuilder builder = new StepBuilder(source);
        // left part
        //P₁ = P - P₂ - P₃
        builder.appendTokens(this.getRow(wantedIndex));
        // P is tied to " = " with NotDisplay, then each "-" token carries one subtracted part.
        // Example: P = 30π, P₂ = π, P₃ = 20π gives P₁ = 9π.
        builder.appendToken(" = ", FrustumQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("-", firstBaseIndex, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("-", secondTermIndex, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        // apply substitutions
        HashMap<Integer, Expression> subs = null;
        if (area != null || areaBase != null || areaLateral != null) {
            subs = new HashMap<Integer, Expression>();
            if (area != null) subs.put(FrustumQuantity.Area.ordinal(), area);
            // areaBase always fills firstBaseIndex and areaLateral always fills secondTermIndex.
            // When solving for P₃, the argument named areaLateral therefore fills P₂.
            if (areaBase != null) subs.put(firstBaseIndex, areaBase);
            if (areaLateral != null) subs.put(secondTermIndex, areaLateral);
        }
        return builder.renderWithSubstitutions(subs);
    }

    /**
     * V = π * h / 3 * (R² + R * r + r²)
     */
    public String[] volumeFormula() {
        return buildVolumeFormula(null, null, null);
    }

    /**
     * Example: R = 2, r = 1, h = 3 gives π·3·(4 + 2 + 1) / 3 = 7π.
     */
    public String[] buildVolumeFormula(Expression rLarge, Expression rSmall, Expression h) {
        StepBuilder builder = new StepBuilder(source);
        // append left side
        builder.appendTokens(this.getRow(FrustumQuantity.Volume.ordinal()));
        // append right side
        builder.appendToken(" = ");
        // π * h * (R^2 + R*r + r^2) / 3
        builder.appendToken(FormulaTags.fractionStart);
        // The whole product π * h * (R² + R*r + r²) sits in the numerator, over the literal 3 in
        // the denominator.
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*", FrustumQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*");
        builder.appendToken("(", FrustumQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        // R is tagged again here for the R * r product, and r on the next line, so each radius
        // appears twice in the bracket.
        builder.appendToken(" + ", FrustumQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*", FrustumQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        // r² uses the same display mode as R², keeping both squared terms alike.
        builder.appendToken(" + ", FrustumQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken(")");
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        // apply substitutions
        HashMap<Integer, Expression> subs = null;
        // Height is keyed by its own ordinal; none of the radius keys are reused for it.
        if (rLarge != null || rSmall != null || h != null) {
            subs = new HashMap<Integer, Expression>();
            if (rLarge != null) subs.put(FrustumQuantity.RadiusLarge.ordinal(), rLarge);
            if (rSmall != null) subs.put(FrustumQuantity.RadiusSmall.ordinal(), rSmall);
            if (h != null) subs.put(FrustumQuantity.Height.ordinal(), h);
        }
        return builder.renderWithSubstitutions(subs);
    }

    /**
     h = V / ( (π * (R² + R*r + r²)) / 3 ) = 3 * V / (π * (R² + R*r + r²))
     */
    public String[] heightFormula() {
        return buildHeightFormula(null, null, null);
    }

    /**
     * Inverts the volume formula. With V = 7π, R = 2 and r = 1, the value is 3·7π / (π·7) = 3,
     * recovering h above.
     */
    public String[] buildHeightFormula(Expression V, Expression rLarge, Expression rSmall) {
        StepBuilder builder = new StepBuilder(source);
        // append left side
        builder.appendTokens(this.getRow(FrustumQuantity.Height.ordinal()));
        // append right side
        //h = 3 * V / (π * (R² + R*r + r²))
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        // The factor 3 moves into the numerator, before V, rather than keeping a nested fraction.
        builder.appendToken("3");
        builder.appendToken("*", FrustumQuantity.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*");
        // The denominator repeats the volume formula's bracket token for token, with the same
        // display modes.
        builder.appendToken("(", FrustumQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken(" + ", FrustumQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*", FrustumQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(" + ", FrustumQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken(")");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        // apply substitutions
        HashMap<Integer, Expression> subs = null;
        // V is checked last but uses its own ordinal key, so argument order does not affect the
        // map.
        if (rLarge != null || rSmall != null || V != null) {
            subs = new HashMap<Integer, Expression>();
            if (rLarge != null) subs.put(FrustumQuantity.RadiusLarge.ordinal(), rLarge);
            if (rSmall != null) subs.put(FrustumQuantity.RadiusSmall.ordinal(), rSmall);
            if (V != null) subs.put(FrustumQuantity.Volume.ordinal(), V);
        }
        return builder.renderWithSubstitutions(subs);
    }
}

/*
 * Assembles display formulas for a ring bounded by two concentric circles: its area π(R² − r²),
 * its perimeter 2π(R + r), and each radius solved from the area or from the perimeter, given the
 * other radius. Every formula method fills a StepBuilder over the shared CellStore with plain
 * tokens and tokens tied to a quantity row. It then hands an optional override map to
 * renderWithSubstitutions. The store from createSymbolMap gives each row its symbol and colour,
 * and createLabelMap gives the long names under the same row keys. The area and perimeter builders
 * are cached per instance, while the four radius formulas are rebuilt on every call.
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
 * Builds formulas for a ring between two concentric circles. Rows are keyed by AnnulusQuantity
 * ordinals, so those constants must not be reordered while stores built from them exist.
 */
public class AnnulusFormulas extends FormulaFormatter {
    /**
     * Uses the given store as the symbol source and does not assign labels.
     */
    public AnnulusFormulas(CellStore cellStore) {
        super.source = cellStore;
    }

    /**
     * Sets both the symbol source and the label map; pairing createSymbolMap with createLabelMap
     * keeps their keys aligned, since both use the same ordinals.
     */
    public AnnulusFormulas(CellStore cellStore, LinkedHashMap<Integer, String> labels) {
        super.source = cellStore;
        super.labels = labels;
    }

    public AnnulusFormulas() {
        // Each no-argument instance gets its own freshly built CellStore, because createSymbolMap
        // creates a new one on every call.
        this(createSymbolMap());
    }

    /**
     * Fills a new store with four rows: the two radii use fixed Latin symbols and the base colour,
     * while the area and perimeter symbols go through Translator and get their own colours.
     */
    public static CellStore createSymbolMap() {
        CellStore cellStore = new CellStore();
        cellStore.setValuesWithFormat(AnnulusQuantity.RadiusLarge.ordinal(), new String[]{"R"}, FigureStyles.getBaseColor());
        cellStore.setValuesWithFormat(AnnulusQuantity.RadiusSmall.ordinal(), new String[]{"r"}, FigureStyles.getBaseColor());
        cellStore.setValuesWithFormat(AnnulusQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        cellStore.setValuesWithFormat(AnnulusQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
        return cellStore;
    }

    public static LinkedHashMap<Integer, String> createLabelMap() {
        // A LinkedHashMap keeps insertion order, so iterating lists outer radius, inner radius,
        // area, perimeter in that order; every label text passes through Translator.
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(AnnulusQuantity.RadiusLarge.ordinal(), Translator.translate("Promień koła zewnętrznego"));
        labels.put(AnnulusQuantity.RadiusSmall.ordinal(), Translator.translate("Promień koła wewnętrznego"));
        labels.put(AnnulusQuantity.Area.ordinal(), Translator.translate("Pole"));
        labels.put(AnnulusQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
        return labels;
    }

    /**
     * The pi symbol is appended into every formula that contains π; the cached builders read it
     * only when they are first assembled.
     */
    private String piText = FormulaTags.piSymbol;

    // Built once on first use and reused for later substitutions
    private StepBuilder areaBuilder;
    public String[] areaFromRadii() {
        // Renders the area formula with symbols only, passing no radius values.
        return areaFromRadii(null, null);
    }

    /**
     * Appends the tokens for P = π*(R² − r²) on the first call, then renders them with whichever
     * radii are supplied; a null argument is simply left out of the override map. Example: R = 3
     * and r = 2 make the expression π*(9 − 4) = 5π.
     */
    public String[] areaFromRadii(Expression radiusLarge, Expression radiusSmall) {
        // Because of this null check the tokens are appended only once, and later calls reuse the
        // same sequence with different overrides.
        if (areaBuilder == null) {
            areaBuilder = new StepBuilder(source);

            areaBuilder.appendTokens(getRow(AnnulusQuantity.Area.ordinal())).appendToken(" = ");
            areaBuilder.appendToken(this.piText);

            areaBuilder.appendToken("*");
            // The opening parenthesis token carries the RadiusLarge row with IfNotNaturalOrPI, and
            // the power tags right after it square that radius.
            areaBuilder.appendToken("(", AnnulusQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI)
                    .appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd);

            // The minus token carries the RadiusSmall row in the same way, keeping the operator
            // next to the squared inner radius.
            areaBuilder.appendToken(" - ", AnnulusQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI)
                    .appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd);
            areaBuilder.appendToken(")");
        }
        // Stays null unless a radius was passed, so a call with no arguments gives
        // renderWithSubstitutions null rather than an empty map.
        HashMap<Integer, Expression> override = null;

        if (radiusLarge != null || radiusSmall != null) {
            override = new HashMap<>();

            // Each radius goes in under its own ordinal, so passing only r puts one entry in the
            // map and R stays out of it.
            if (radiusLarge != null) override.put(AnnulusQuantity.RadiusLarge.ordinal(), radiusLarge);
            if (radiusSmall != null) override.put(AnnulusQuantity.RadiusSmall.ordinal(), radiusSmall);
        }

        return areaBuilder.renderWithSubstitutions(override);
    }

    // Built once on first use and reused for later substitutions
    private StepBuilder perimeterBuilder;
    public String[] perimeterFromRadii() {
        // Renders the perimeter formula with symbols only.
        return perimeterFromRadii(null, null);
    }

    /**
     * Appends Obw = 2π*(R + r) once and renders it with optional radii; with R = 3 and r = 2 the
     * expression is 2π*5 = 10π. The radius tokens use IfNotSimpleOrRoot here, where the area
     * formula uses IfNotNaturalOrPI.
     */
    public String[] perimeterFromRadii(Expression radiusLarge, Expression radiusSmall) {
        if (perimeterBuilder == null) {
            perimeterBuilder = new StepBuilder(source);

            perimeterBuilder.appendTokens(getRow(AnnulusQuantity.Perimeter.ordinal())).appendToken(" = ");
            perimeterBuilder.appendToken("2").appendToken(this.piText);

            perimeterBuilder.appendToken("*");
            // The '(' and ' + ' tokens carry the two radius rows, so the sum sits inside the
            // parentheses that 2π multiplies.
            perimeterBuilder.appendToken("(", AnnulusQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

            perimeterBuilder.appendToken(" + ", AnnulusQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            perimeterBuilder.appendToken(")");
        }
        HashMap<Integer, Expression> override = null;

        if (radiusLarge != null || radiusSmall != null) {
            override = new HashMap<>();

            if (radiusLarge != null) override.put(AnnulusQuantity.RadiusLarge.ordinal(), radiusLarge);
            if (radiusSmall != null) override.put(AnnulusQuantity.RadiusSmall.ordinal(), radiusSmall);
        }

        return perimeterBuilder.renderWithSubstitutions(override);
    }

    public String[] radiusLargeFromPerimeter(){
        // Renders R from the perimeter with symbols only.
        return radiusLargeFromPerimeter(null, null);
    }

    /**
     * Builds R = Obw/(2π) − r on every call, which follows from Obw = 2π(R + r). Example: Obw =
     * 10π and r = 2 give 10π/(2π) − 2 = 5 − 2 = 3.
     */
    public String[] radiusLargeFromPerimeter(Expression perimeter, Expression radiusSmall) {
        StepBuilder builder = new StepBuilder(source);

        builder.appendTokens(getRow(AnnulusQuantity.RadiusLarge.ordinal())).appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // The perimeter row is bound to the numerator start with NotDisplay, while the subtracted
        // radius below uses IfNotSimpleOrRoot.
        builder.appendToken(FormulaTags.counterStart, AnnulusQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay)
                .appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart).appendToken("2").appendToken(this.piText).appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" - ", AnnulusQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> override = null;

        // Only the perimeter and r can be overridden; R is the result and never enters the map.
        if (perimeter != null || radiusSmall != null) {
            override = new HashMap<>();

            if (perimeter != null) override.put(AnnulusQuantity.Perimeter.ordinal(), perimeter);
            if (radiusSmall != null) override.put(AnnulusQuantity.RadiusSmall.ordinal(), radiusSmall);
        }

        return builder.renderWithSubstitutions(override);
    }

    public String[] radiusSmallFromPerimeter(){
        return radiusSmallFromPerimeter(null, null);
    }

    /**
     * Mirrors radiusLargeFromPerimeter with the radii swapped: r = Obw/(2π) − R, so Obw = 10π and
     * R = 3 give 5 − 3 = 2.
     */
    public String[] radiusSmallFromPerimeter(Expression perimeter, Expression radiusLarge) {
        StepBuilder builder = new StepBuilder(source);

        builder.appendTokens(getRow(AnnulusQuantity.RadiusSmall.ordinal())).appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, AnnulusQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay)
                .appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart).appendToken("2").appendToken(this.piText).appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" - ", AnnulusQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> override = null;

        if (perimeter != null || radiusLarge != null) {
            override = new HashMap<>();

            if (perimeter != null) override.put(AnnulusQuantity.Perimeter.ordinal(), perimeter);
            if (radiusLarge != null) override.put(AnnulusQuantity.RadiusLarge.ordinal(), radiusLarge);
        }

        return builder.renderWithSubstitutions(override);
    }

    public String[] radiusLargeFromArea(){
        return radiusLargeFromArea(null, null);
    }

    /**
     * Builds R = √(P/π + r²), derived from P = π(R² − r²), with one square root spanning both the
     * fraction and the squared r. Example: P = 5π and r = 2 give √(5 + 4) = 3.
     */
    public String[] radiusLargeFromArea(Expression area, Expression radiusSmall) {
        StepBuilder builder = new StepBuilder(source);

        builder.appendTokens(getRow(AnnulusQuantity.RadiusLarge.ordinal())).appendToken(" = ");
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, AnnulusQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay)
                .appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart).appendToken(this.piText).appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" + ", AnnulusQuantity.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd);
        // The root closes only after the r² term, so the whole sum stays under the radical;
        // closing it earlier would leave r² outside.
        builder.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> override = null;

        if (area != null || radiusSmall != null) {
            override = new HashMap<>();

            if (area != null) override.put(AnnulusQuantity.Area.ordinal(), area);
            if (radiusSmall != null) override.put(AnnulusQuantity.RadiusSmall.ordinal(), radiusSmall);
        }

        return builder.renderWithSubstitutions(override);
    }

    public String[] radiusSmallFromArea(){
        return radiusSmallFromArea(null, null);
    }

    /**
     * Builds r = √(R² − P/π), with the RadiusLarge row carried by the sqrtStart token itself.
     * Example: R = 3 and P = 5π give √(9 − 5) = 2. Nothing here compares P with πR², so the
     * radicand is not checked for sign.
     */
    public String[] radiusSmallFromArea(Expression area, Expression radiusLarge) {
        StepBuilder builder = new StepBuilder(source);

        builder.appendTokens(getRow(AnnulusQuantity.RadiusSmall.ordinal())).appendToken(" = ");
        builder.appendToken(FormulaTags.sqrtStart, AnnulusQuantity.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd);
        builder.appendToken(" - ").appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, AnnulusQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay)
                .appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart).appendToken(this.piText).appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> override = null;

        if (area != null || radiusLarge != null) {
            override = new HashMap<>();

            if (area != null) override.put(AnnulusQuantity.Area.ordinal(), area);
            if (radiusLarge != null) override.put(AnnulusQuantity.RadiusLarge.ordinal(), radiusLarge);
        }

        return builder.renderWithSubstitutions(override);
    }
}

/*
 * Builds display rows for formulas of a prism with a square base: total area, volume and their
 * rearranged forms for height, side length, base area and face area. Each build method opens a
 * StepBuilder on the shared source CellStore and writes the target quantity's row from getRow. It
 * then appends " = " and a token sequence in which operators and fraction, root or power tags are
 * paired with SquarePrismQuantity ordinals and a display mode. The optional Expression arguments
 * go into a map keyed by those same ordinals, which is passed to renderWithSubstitutions. The
 * shorter wrapper methods pass nulls, which yields the purely symbolic form. createSymbols and
 * createLabels supply the default symbol store and the label map, both keyed by ordinal.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;

import java.util.HashMap;
import java.util.LinkedHashMap;

import static app.text.Translator.translate;

/**
 * Renders prism formulas as token rows for a square-based prism. Symbols are keyed by
 * SquarePrismQuantity ordinals, so the keys used here must match those in the CellStore passed in.
 */
public class SquarePrismFormulas extends FormulaFormatter {
    /**
     * Takes its symbols from a fresh createSymbols store, so the rows show the default translated
     * and coloured symbols.
     */
    public SquarePrismFormulas() {
        this(createSymbols());
    }

    /**
     * The given store replaces the default symbols. It needs entries under the SquarePrismQuantity
     * ordinals that the build methods use, because every row and every paired token below is
     * addressed by ordinal.
     */
    public SquarePrismFormulas(CellStore cellStore) {
        this.source = cellStore;
    }

    /**
     * Works like the store-only constructor but also sets labels. createLabels returns a map keyed
     * the same way.
     */
    public SquarePrismFormulas(CellStore cellStore, LinkedHashMap<Integer, String> labels) {
        this.source = cellStore;
        this.labels = labels;
    }

    /**
     * Builds a new CellStore on every call. For each listed quantity it stores a one-element array
     * holding the translated symbol, together with a FigureStyles colour.
     * SpaceDiagonalAndFaceDiagonalAngle, FaceDiagonalAndBaseDiagonalAngle and FaceDiagonalsAngle
     * get no entry here.
     */
    public static CellStore createSymbols() {
        CellStore cs = new CellStore();

        cs.setValuesWithFormat(SquarePrismQuantity.SideLength.ordinal(), new String[]{translate("a")}, FigureStyles.getOrangeColor());
        cs.setValuesWithFormat(SquarePrismQuantity.Height.ordinal(), new String[]{translate("H")}, FigureStyles.getOrangeColor());
        cs.setValuesWithFormat(SquarePrismQuantity.Volume.ordinal(), new String[]{translate("V")}, FigureStyles.getWarningColor());
        cs.setValuesWithFormat(SquarePrismQuantity.Area.ordinal(), new String[]{translate("P")}, FigureStyles.getRed2Color());
        cs.setValuesWithFormat(SquarePrismQuantity.SpaceDiagonal.ordinal(), new String[]{translate("d")}, FigureStyles.getDefaultColor());

        // Base quantities carry subscript 1 and lateral-face quantities carry subscript 2. The
        // three area symbols all share the Red2 colour.
        cs.setValuesWithFormat(SquarePrismQuantity.BaseArea.ordinal(), new String[]{translate("P₁")}, FigureStyles.getRed2Color());
        cs.setValuesWithFormat(SquarePrismQuantity.BaseDiagonal.ordinal(), new String[]{translate("d₁")}, FigureStyles.getDefaultColor());
        cs.setValuesWithFormat(SquarePrismQuantity.BasePerimeter.ordinal(), new String[]{translate("O₁")}, FigureStyles.getFallbackColor());

        cs.setValuesWithFormat(SquarePrismQuantity.FaceArea.ordinal(), new String[]{translate("P₂")}, FigureStyles.getRed2Color());
        cs.setValuesWithFormat(SquarePrismQuantity.FaceDiagonal.ordinal(), new String[]{translate("d₂")}, FigureStyles.getDefaultColor());

        // All four angle symbols share the violet colour.
        cs.setValuesWithFormat(SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(), new String[]{translate("α")}, FigureStyles.getVioletColor());
        cs.setValuesWithFormat(SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal(), new String[]{translate("β")}, FigureStyles.getVioletColor());
        cs.setValuesWithFormat(SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal(), new String[]{translate("γ")}, FigureStyles.getVioletColor());
        cs.setValuesWithFormat(SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal(), new String[]{translate("δ")}, FigureStyles.getVioletColor());

        return cs;
    }

    /**
     * LinkedHashMap keeps insertion order, so anything iterating these labels sees them in the
     * order they are put below. Each text passes through translate when this method runs.
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();

        map.put(SquarePrismQuantity.SideLength.ordinal(), translate("Krawędź podstawy"));
        map.put(SquarePrismQuantity.Height.ordinal(), translate("Wysokość"));
        map.put(SquarePrismQuantity.Volume.ordinal(), translate("Objętość"));
        map.put(SquarePrismQuantity.Area.ordinal(), translate("Pole powierzchni"));
        map.put(SquarePrismQuantity.SpaceDiagonal.ordinal(), translate("Przekątna bryły"));

        map.put(SquarePrismQuantity.BaseArea.ordinal(), translate("Pole podstawy"));
        map.put(SquarePrismQuantity.BaseDiagonal.ordinal(), translate("Przekątna podstawy"));
        map.put(SquarePrismQuantity.BasePerimeter.ordinal(), translate("Obwód podstawy"));

        map.put(SquarePrismQuantity.FaceArea.ordinal(), translate("Pole ściany bocznej"));
        map.put(SquarePrismQuantity.FaceDiagonal.ordinal(), translate("Przekątna ściany bocznej"));

        map.put(SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(), translate("Kąt między przekątną a podstawą"));
        map.put(SquarePrismQuantity.SpaceDiagonalAndHeightAngle.ordinal(), translate("Kąt między przekątną a wysokością"));

        map.put(SquarePrismQuantity.FaceDiagonalAndBaseAngle.ordinal(), translate("Kąt między przekątną ściany bocznej a podstawą"));
        map.put(SquarePrismQuantity.FaceDiagonalAndHeightAngle.ordinal(), translate("Kąt między przekątną ściany bocznej a wysokością"));

        return map;
    }

    /**
     * Passes nulls, so renderWithSubstitutions receives a null map.
     */
    public String[] areaFormula() {
        return buildAreaFormula(null, null);
    }

    /**
     * Builds P = 2a² + 4aH: two square bases plus four side faces of size a by H. Either argument
     * may be null. Example: a = 3, H = 5 gives 2·9 + 4·15 = 18 + 60 = 78.
     */
    public String[] buildAreaFormula(Expression nSideLength, Expression nHeight) {
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(SquarePrismQuantity.Area.ordinal()));
        sb.appendToken(" = ");

        sb.appendToken("2");
        // This '*' token is paired with SideLength under IfNotNaturalOrPI, and the power tags that
        // follow square it. The side-face terms below use IfNotSimpleOrRoot instead.
        sb.appendToken("*", SquarePrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        sb.appendToken(FormulaTags.powStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.powEnd);
        sb.appendToken("+");
        sb.appendToken("4");
        sb.appendToken("*", SquarePrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*", SquarePrismQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        // The map stays null unless at least one value is supplied, and only non-null arguments
        // become entries. A caller can therefore replace one quantity and leave the other out of
        // the map.
        HashMap<Integer, Expression> replacements = null;
        if (nSideLength != null || nHeight != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nSideLength != null) {
                replacements.put(SquarePrismQuantity.SideLength.ordinal(), nSideLength);
            }
            if (nHeight != null) {
                replacements.put(SquarePrismQuantity.Height.ordinal(), nHeight);
            }
        }
        return sb.renderWithSubstitutions(replacements);
    }

    public String[] heightFormula() {
        return buildHeightFormula(null, null);
    }

    /**
     * Solves the area formula for H. From 2a² + 4aH = P it follows that H = (P − 2a²)/(4a), which
     * is written here as P/(4a) − a/2. Example: P = 78, a = 3 gives 78/12 − 3/2 = 6.5 − 1.5 = 5.
     */
    public String[] buildHeightFormula(Expression nArea, Expression nSideLength) {
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(SquarePrismQuantity.Height.ordinal()));
        sb.appendToken(" = ");

        sb.appendToken(FormulaTags.fractionStart);
        // The counter tag carries Area with NotDisplay. The same pairing marks SideLength in the
        // numerator of the second fraction.
        sb.appendToken(FormulaTags.counterStart, SquarePrismQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("4");
        sb.appendToken("*", SquarePrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        sb.appendToken("-");
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, SquarePrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        // Area and SideLength are the only ordinals that the tokens reference after the leading
        // Height row, so these are the only keys worth replacing.
        HashMap<Integer, Expression> replacements = null;
        if (nArea != null || nSideLength != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nArea != null) {
                replacements.put(SquarePrismQuantity.Area.ordinal(), nArea);
            }
            if (nSideLength != null) {
                replacements.put(SquarePrismQuantity.SideLength.ordinal(), nSideLength);
            }
        }

        return sb.renderWithSubstitutions(replacements);
    }

    public String[] areaFromBaseAndFaceFormula() {
        return buildAreaFromBaseAndFace(null, null);
    }

    /**
     * Writes the same total area from its parts: P = 2P₁ + 4P₂. Example: P₁ = 9, P₂ = 15 gives 18
     * + 60 = 78, which matches buildAreaFormula for a = 3, H = 5.
     */
    public String[] buildAreaFromBaseAndFace(Expression nBaseArea, Expression nFaceArea) {
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(SquarePrismQuantity.Area.ordinal()));
        sb.appendToken(" = ");

        sb.appendToken("2");
        sb.appendToken("*", SquarePrismQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("+");
        sb.appendToken("4");
        sb.appendToken("*", SquarePrismQuantity.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        // The arguments are keyed to BaseArea and FaceArea, not to SideLength or Height, so they
        // must be area values.
        HashMap<Integer, Expression> replacements = null;
        if (nBaseArea != null || nFaceArea != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nBaseArea != null) {
                replacements.put(SquarePrismQuantity.BaseArea.ordinal(), nBaseArea);
            }
            if (nFaceArea != null) {
                replacements.put(SquarePrismQuantity.FaceArea.ordinal(), nFaceArea);
            }
        }

        return sb.renderWithSubstitutions(replacements);
    }

    public String[] baseAreaFormula() {
        return buildBaseAreaFormula(null, null);
    }

    /**
     * Rearranges P = 2P₁ + 4P₂ to P₁ = (P − 4P₂)/2, with the whole subtraction inside the
     * numerator tags. Example: P = 78, P₂ = 15 gives (78 − 60)/2 = 9.
     */
    public String[] buildBaseAreaFormula(Expression nArea, Expression nFaceArea) {
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(SquarePrismQuantity.BaseArea.ordinal()));
        sb.appendToken(" = ");

        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, SquarePrismQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken("-");
        sb.appendToken("4");
        sb.appendToken("*", SquarePrismQuantity.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> replacements = null;
        if (nArea != null || nFaceArea != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nArea != null) {
                replacements.put(SquarePrismQuantity.Area.ordinal(), nArea);
            }
            if (nFaceArea != null) {
                replacements.put(SquarePrismQuantity.FaceArea.ordinal(), nFaceArea);
            }
        }

        return sb.renderWithSubstitutions(replacements);
    }

    public String[] faceAreaFormula() {
        return buildFaceAreaFormula(null, null);
    }

    /**
     * Rearranges the same relation to P₂ = (P − 2P₁)/4. Example: P = 78, P₁ = 9 gives (78 − 18)/4
     * = 15.
     */
    public String[] buildFaceAreaFormula(Expression nArea, Expression nBaseArea) {
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(SquarePrismQuantity.FaceArea.ordinal()));
        sb.appendToken(" = ");

        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, SquarePrismQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken("-");
        sb.appendToken("2");
        sb.appendToken("*", SquarePrismQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("4");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> replacements = null;
        if (nArea != null || nBaseArea != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nArea != null) {
                replacements.put(SquarePrismQuantity.Area.ordinal(), nArea);
            }
            if (nBaseArea != null) {
                replacements.put(SquarePrismQuantity.BaseArea.ordinal(), nBaseArea);
            }
        }

        return sb.renderWithSubstitutions(replacements);
    }

    public String[] volumeFormula() {
        return buildVolumeFormula(null, null);
    }

    /**
     * Builds V = a²H. Example: a = 3, H = 5 gives 9·5 = 45.
     */
    public String[] buildVolumeFormula(Expression nSideLength, Expression nHeight) {
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(SquarePrismQuantity.Volume.ordinal()));
        // Here the " = " token itself carries SideLength with IfNotNaturalOrPI, so no '*' token
        // comes before the squared side.
        sb.appendToken(" = ", SquarePrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        sb.appendToken(FormulaTags.powStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.powEnd);
        sb.appendToken("*", SquarePrismQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> replacements = null;
        if (nSideLength != null || nHeight != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nSideLength != null) {
                replacements.put(SquarePrismQuantity.SideLength.ordinal(), nSideLength);
            }
            if (nHeight != null) {
                replacements.put(SquarePrismQuantity.Height.ordinal(), nHeight);
            }
        }

        return sb.renderWithSubstitutions(replacements);
    }

    public String[] sideLengthFormula() {
        return buildSideLengthFormula(null, null);
    }

    /**
     * Inverts V = a²H as a = √(V/H), with the whole fraction inside the root tags. Example: V =
     * 45, H = 5 gives √9 = 3.
     */
    public String[] buildSideLengthFormula(Expression nVolume, Expression nHeight) {
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(SquarePrismQuantity.SideLength.ordinal()));
        sb.appendToken(" = ");

        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, SquarePrismQuantity.Volume.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.counterEnd);
        // The denominator-start tag carries Height directly, so the denominator holds no literal
        // tokens.
        sb.appendToken(FormulaTags.denominatorStart, SquarePrismQuantity.Height.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        sb.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> replacements = null;
        if (nVolume != null || nHeight != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nVolume != null) {
                replacements.put(SquarePrismQuantity.Volume.ordinal(), nVolume);
            }
            if (nHeight != null) {
                replacements.put(SquarePrismQuantity.Height.ordinal(), nHeight);
            }
        }

        return sb.renderWithSubstitutions(replacements);
    }

    public String[] heightFromVolumeFormula() {
        return buildHeightFromVolume(null, null);
    }

    /**
     * Inverts V = a²H as H = V/a². Example: V = 45, a = 3 gives 45/9 = 5.
     */
    public String[] buildHeightFromVolume(Expression nVolume, Expression nSideLength) {
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(SquarePrismQuantity.Height.ordinal()));
        sb.appendToken(" = ");

        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, SquarePrismQuantity.Volume.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.counterEnd);
        // SideLength is paired with the denominator-start tag and squared by the power tags, all
        // inside the denominator.
        sb.appendToken(FormulaTags.denominatorStart, SquarePrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        sb.appendToken(FormulaTags.powStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.powEnd);
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> replacements = null;
        if (nVolume != null || nSideLength != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nVolume != null) {
                replacements.put(SquarePrismQuantity.Volume.ordinal(), nVolume);
            }
            if (nSideLength != null) {
                replacements.put(SquarePrismQuantity.SideLength.ordinal(), nSideLength);
            }
        }

        return sb.renderWithSubstitutions(replacements);
    }

    public String[] volumeFromBaseAndHeightFormula() {
        return buildVolumeFromBaseAndHeight(null, null);
    }

    /**
     * Builds V = P₁·H from base area and height. nArea is stored under BaseArea, not Area.
     * Example: P₁ = 9, H = 5 gives 45.
     */
    public String[] buildVolumeFromBaseAndHeight(Expression nArea, Expression nHeight) {
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(SquarePrismQuantity.Volume.ordinal()));
        sb.appendToken(" = ", SquarePrismQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*", SquarePrismQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> replacements = null;
        if (nArea != null || nHeight != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nArea != null) {
                replacements.put(SquarePrismQuantity.BaseArea.ordinal(), nArea);
            }
            if (nHeight != null) {
                replacements.put(SquarePrismQuantity.Height.ordinal(), nHeight);
            }
        }

        return sb.renderWithSubstitutions(replacements);
    }

    /**
     * quantity is a SquarePrismQuantity ordinal, and its row heads the result.
     */
    public String[] formulaFor(int quantity) {
        return buildFormulaFor(quantity, null, null);
    }

    /**
     * Writes quantity = V / divisor. Example: for BaseArea with V = 45, H = 5 it builds P₁ = 45/5,
     * which is 9; for Height with V = 45, P₁ = 9 it builds H = 45/9, which is 5.
     */
    public String[] buildFormulaFor(int quantity, Expression nVolume, Expression nBaseAreaOrHeight) {
        // Volume divided by the other factor: height when solving for base area, base area otherwise
        int last = quantity == SquarePrismQuantity.BaseArea.ordinal() ? SquarePrismQuantity.Height.ordinal() : SquarePrismQuantity.BaseArea.ordinal();

        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(getRow(quantity));
        sb.appendToken(" = ");

        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart, SquarePrismQuantity.Volume.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart, last, StepEntry.DisplayMode.NotDisplay);
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> replacements = null;
        if (nVolume != null || nBaseAreaOrHeight != null) {
            replacements = new HashMap<Integer, Expression>();
            if (nVolume != null) {
                replacements.put(SquarePrismQuantity.Volume.ordinal(), nVolume);
            }
            if (nBaseAreaOrHeight != null) {
                // The key is last rather than a fixed ordinal, so the value replaces exactly the
                // divisor chosen above.
                replacements.put(last, nBaseAreaOrHeight);
            }
        }

        return sb.renderWithSubstitutions(replacements);
    }
}

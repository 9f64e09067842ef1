/*
 * Builds display formulas for a prism with an equilateral-triangle base as StepBuilder token
 * sequences, each rendered to a String array. A shared CellStore maps every
 * TriangularPrismQuantity ordinal to a symbol and colour, and every builder reads from it;
 * createSymbols builds it unless one is passed in. Each formula comes as a pair: the no-argument
 * method passes nulls to its With variant. The With variant appends the solved quantity's row from
 * getRow, an equals sign and the right-hand side. It then substitutes any given Expressions, keyed
 * by quantity ordinal, while rendering.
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

public class TriangularPrismFormulas extends FormulaFormatter {
    /**
     * Chains to the one-argument constructor with a fresh store from createSymbols, so each
     * instance made this way owns its own store.
     */
    public TriangularPrismFormulas() {
        this(createSymbols());
    }

    /**
     * Every StepBuilder created later reads rows and symbols from this store by quantity ordinal,
     * so it needs entries keyed the same way createSymbols keys them.
     */
    public TriangularPrismFormulas(CellStore source) {
        this.source = source;
    }

    /**
     * Also sets labels, for example the ordinal-to-name map returned by polishLabels.
     */
    public TriangularPrismFormulas(CellStore source, LinkedHashMap<Integer, String> labels) {
        this.source = source;
        this.labels = labels;
    }

    /**
     * Creates one entry for each of the fourteen enum constants, keyed by ordinal: a single
     * translated symbol plus a display colour. Several quantities share a colour: all four angles
     * are violet and the three areas use the same red, so colour alone does not tell quantities
     * apart.
     */
    public static CellStore createSymbols() {
        CellStore source = new CellStore();
        source.setValuesWithFormat(TriangularPrismQuantity.SideLength.ordinal(), new String[] { Translator.translate("a") }, FigureStyles.getOrangeColor());
        source.setValuesWithFormat(TriangularPrismQuantity.Height.ordinal(), new String[] { Translator.translate("H") }, FigureStyles.getLightBlueColor());
        source.setValuesWithFormat(TriangularPrismQuantity.Volume.ordinal(), new String[] { Translator.translate("V") }, FigureStyles.getWarningColor());
        source.setValuesWithFormat(TriangularPrismQuantity.Area.ordinal(), new String[] { Translator.translate("P") }, FigureStyles.getRed2Color());
        source.setValuesWithFormat(TriangularPrismQuantity.SpaceDiagonal.ordinal(), new String[] { Translator.translate("d") }, FigureStyles.getDefaultColor());
        source.setValuesWithFormat(TriangularPrismQuantity.BaseArea.ordinal(), new String[] { Translator.translate("P₁") }, FigureStyles.getRed2Color());
        source.setValuesWithFormat(TriangularPrismQuantity.BaseHeight.ordinal(), new String[] { Translator.translate("h₁") }, FigureStyles.getLightBlueColor());
        source.setValuesWithFormat(TriangularPrismQuantity.BasePerimeter.ordinal(), new String[] { Translator.translate("O₁") }, FigureStyles.getFallbackColor());
        source.setValuesWithFormat(TriangularPrismQuantity.FaceArea.ordinal(), new String[] { Translator.translate("P₂") }, FigureStyles.getRed2Color());
        source.setValuesWithFormat(TriangularPrismQuantity.FaceDiagonal.ordinal(), new String[] { Translator.translate("d₂") }, FigureStyles.getDefaultColor());
        source.setValuesWithFormat(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(), new String[] { Translator.translate("α") }, FigureStyles.getVioletColor());
        source.setValuesWithFormat(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.ordinal(), new String[] { Translator.translate("β") }, FigureStyles.getVioletColor());
        source.setValuesWithFormat(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.ordinal(), new String[] { Translator.translate("γ") }, FigureStyles.getVioletColor());
        source.setValuesWithFormat(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.ordinal(), new String[] { Translator.translate("δ") }, FigureStyles.getVioletColor());
        return source;
    }

    /**
     * Maps each ordinal to a Polish name passed through Translator. LinkedHashMap keeps this
     * insertion order, which differs from enum order: Area comes before Volume in the enum but
     * after it here.
     */
    public static LinkedHashMap<Integer, String> polishLabels() {
        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        result.put(TriangularPrismQuantity.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
        result.put(TriangularPrismQuantity.Height.ordinal(), Translator.translate("Wysokość"));
        result.put(TriangularPrismQuantity.Volume.ordinal(), Translator.translate("Objętość"));
        result.put(TriangularPrismQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
        result.put(TriangularPrismQuantity.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));
        result.put(TriangularPrismQuantity.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        result.put(TriangularPrismQuantity.BaseHeight.ordinal(), Translator.translate("Wysokość podstawy"));
        result.put(TriangularPrismQuantity.BasePerimeter.ordinal(), Translator.translate("Obwód podstawy"));
        result.put(TriangularPrismQuantity.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
        result.put(TriangularPrismQuantity.FaceDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej"));
        result.put(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną a podstawą"));
        result.put(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną a wysokością"));
        result.put(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a podstawą"));
        result.put(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a wysokością"));
        return result;
    }

    /**
     * Both arguments are null, so the formula renders with symbols only.
     */
    public String[] areaFormula() {
        return areaFormulaWith((Expression)null, (Expression)null);
    }

    /**
     * Total surface area as two equilateral bases plus three rectangular faces: a²√3/2 + 3·a·H.
     * Example a = 2, H = 5: 4√3/2 + 30 = 2√3 + 30.
     */
    public String[] areaFormulaWith(Expression sideLength, Expression height) {
        StepBuilder builder = new StepBuilder(this.source);
        builder.appendTokens(this.getRow(TriangularPrismQuantity.Area.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // The counter-start token carries the SideLength ordinal, which ties the a in the
        // numerator to the same key the replacement map uses below.
        builder.appendToken(FormulaTags.counterStart, TriangularPrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken("*");
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.sqrtEnd);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" + ");
        builder.appendToken("3");
        // The lateral term reads 3 * a * H. The ordinals paired with these '*' tokens must match
        // the keys put into replacements, or substitution will not reach them.
        builder.appendToken("*", TriangularPrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*", TriangularPrismQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        // The map stays null when both arguments are null, which is how the no-argument variant
        // gets the plain symbolic formula. Otherwise only non-null arguments are added, so a
        // caller can substitute a alone and leave H as a symbol.
        HashMap<Integer, Expression> replacements = null;
        if (sideLength != null || height != null) {
            replacements = new HashMap<>();
            if (sideLength != null) {
                replacements.put(TriangularPrismQuantity.SideLength.ordinal(), sideLength);
            }
            if (height != null) {
                replacements.put(TriangularPrismQuantity.Height.ordinal(), height);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }

    public String[] heightFromAreaFormula() {
        return heightFromAreaFormulaWith((Expression)null, (Expression)null);
    }

    /**
     * Solves the area formula for H: P/(3a) − a√3/6. Example P = 30 + 2√3, a = 2: (30 + 2√3)/6 −
     * 2√3/6 = 5, which agrees with areaFormulaWith.
     */
    public String[] heightFromAreaFormulaWith(Expression area, Expression sideLength) {
        StepBuilder builder = new StepBuilder(this.source);
        builder.appendTokens(this.getRow(TriangularPrismQuantity.Height.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // Area is paired with NotDisplay mode while side lengths use IfNotSimpleOrRoot; the
        // ordinal still keys the area substitution.
        builder.appendToken(FormulaTags.counterStart, TriangularPrismQuantity.Area.ordinal(),StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("3");
        // The first denominator reads 3·a. The second fraction repeats a, so both terms take the
        // same substituted side length.
        builder.appendToken("*", TriangularPrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" - ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, TriangularPrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*");
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.sqrtEnd);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("6");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        // Same null-map rule as in areaFormulaWith: area and sideLength are added only when
        // non-null.
        HashMap<Integer, Expression> replacements = null;
        if (area != null || sideLength != null) {
            replacements = new HashMap<>();
            if (area != null) {
                replacements.put(TriangularPrismQuantity.Area.ordinal(), area);
            }
            if (sideLength != null) {
                replacements.put(TriangularPrismQuantity.SideLength.ordinal(), sideLength);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }

    public String[] surfaceAreaFormula() {
        return surfaceAreaFormulaWith(null, null);
    }

    /**
     * Surface area from its parts, two bases and three equal side faces: P = 2·P₁ + 3·P₂. Example
     * P₁ = √3, P₂ = 10: 2√3 + 30.
     */
    public String[] surfaceAreaFormulaWith(Expression baseArea, Expression faceArea) {
        StepBuilder builder = new StepBuilder(this.source);
        builder.appendTokens(this.getRow(TriangularPrismQuantity.Area.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken("2");
        builder.appendToken("*", TriangularPrismQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("+");
        builder.appendToken("3");
        builder.appendToken("*", TriangularPrismQuantity.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> replacements = null;
        if (baseArea != null || faceArea != null) {
            replacements = new HashMap<>();
            if (baseArea != null) {
                replacements.put(TriangularPrismQuantity.BaseArea.ordinal(), baseArea);
            }
            if (faceArea != null) {
                replacements.put(TriangularPrismQuantity.FaceArea.ordinal(), faceArea);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }

    public String[] baseAreaFormula() {
        return baseAreaFormulaWith(null, null);
    }

    /**
     * Rearranges P = 2·P₁ + 3·P₂ for the base: P₁ = (P − 3·P₂)/2. Example P = 2√3 + 30, P₂ = 10:
     * 2√3/2 = √3.
     */
    public String[] baseAreaFormulaWith(Expression area, Expression faceArea) {
        StepBuilder builder = new StepBuilder(this.source);
        builder.appendTokens(this.getRow(TriangularPrismQuantity.BaseArea.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, TriangularPrismQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("-");
        builder.appendToken("3");
        builder.appendToken("*", TriangularPrismQuantity.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer, Expression> replacements = null;
        if (area != null || faceArea != null) {
            replacements = new HashMap<>();
            if (area != null) {
                replacements.put(TriangularPrismQuantity.Area.ordinal(), area);
            }
            if (faceArea != null) {
                replacements.put(TriangularPrismQuantity.FaceArea.ordinal(), faceArea);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }

    public String[] faceAreaFormula() {
        return faceAreaFormulaWith(null, null);
    }

    /**
     * Rearranges the same relation for one side face: P₂ = (P − 2·P₁)/3. Example P = 2√3 + 30, P₁
     * = √3: 30/3 = 10.
     */
    public String[] faceAreaFormulaWith(Expression area, Expression baseArea) {
        StepBuilder builder = new StepBuilder(this.source);
        builder.appendTokens(this.getRow(TriangularPrismQuantity.FaceArea.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, TriangularPrismQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("-");
        builder.appendToken("2");
        builder.appendToken("*", TriangularPrismQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer, Expression> replacements = null;
        if (area != null || baseArea != null) {
            replacements = new HashMap<>();
            if (area != null) {
                replacements.put(TriangularPrismQuantity.Area.ordinal(), area);
            }
            if (baseArea != null) {
                replacements.put(TriangularPrismQuantity.BaseArea.ordinal(), baseArea);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }

    public String[] volumeFormula() {
        return volumeFormulaWith(null, null);
    }

    /**
     * Volume as base area times height, with the base written out: V = a²√3/4 · H. Example a = 2,
     * H = 5: 4√3/4 · 5 = 5√3.
     */
    public String[] volumeFormulaWith(Expression sideLength, Expression height) {
        StepBuilder builder = new StepBuilder(this.source);
        builder.appendTokens(this.getRow(TriangularPrismQuantity.Volume.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, TriangularPrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken("*");
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.sqrtEnd);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("4");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        // The height factor comes after the fraction is closed, so H multiplies the whole base
        // area instead of sitting in the numerator.
        builder.appendToken("*", TriangularPrismQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> replacements = null;
        if (sideLength != null || height != null) {
            replacements = new HashMap<>();
            if (sideLength != null) {
                replacements.put(TriangularPrismQuantity.SideLength.ordinal(), sideLength);
            }
            if (height != null) {
                replacements.put(TriangularPrismQuantity.Height.ordinal(), height);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }

    public String[] sideLengthFormula() {
        return sideLengthFormulaWith(null, null);
    }

    /**
     * Inverts the volume formula for a: a = √(4·V·√3 / (3·H)). This is a² = 4V/(√3·H) with the
     * denominator rationalised. Example V = 5√3, H = 5: √(4·5√3·√3/15) = √(60/15) = 2.
     */
    public String[] sideLengthFormulaWith(Expression volume, Expression height) {
        StepBuilder builder = new StepBuilder(this.source);
        builder.appendTokens(this.getRow(TriangularPrismQuantity.SideLength.ordinal()));
        builder.appendToken(" = ");
        // The square root opens before the fraction and closes after it, so the whole quotient
        // sits under the radical; moving either tag changes the formula.
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken(FormulaTags.fractionStart);
        // No quantity is attached to counterStart here; Volume is attached to the '*' that follows
        // the 4 instead.
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("4");
        builder.appendToken("*", TriangularPrismQuantity.Volume.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("*");
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.sqrtEnd);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("3");
        // Height sits in the denominator next to 3, giving 3·H under the fraction bar.
        builder.appendToken("*", TriangularPrismQuantity.Height.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(FormulaTags.sqrtEnd);
        HashMap<Integer, Expression> replacements = null;
        if (volume != null || height != null) {
            replacements = new HashMap<>();
            if (volume != null) {
                replacements.put(TriangularPrismQuantity.Volume.ordinal(), volume);
            }
            if (height != null) {
                replacements.put(TriangularPrismQuantity.Height.ordinal(), height);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }

    public String[] heightFromVolumeFormula() {
        return heightFromVolumeFormulaWith(null, null);
    }

    /**
     * Inverts the volume formula for H: H = 4·V/(a²·√3). Example V = 5√3, a = 2: 20√3/(4√3) = 5.
     */
    public String[] heightFromVolumeFormulaWith(Expression volume, Expression sideLength) {
        StepBuilder builder = new StepBuilder(this.source);
        builder.appendTokens(this.getRow(TriangularPrismQuantity.Height.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("4");
        builder.appendToken("*", TriangularPrismQuantity.Volume.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        // The SideLength ordinal is attached to the denominator-start token. This mirrors
        // volumeFormulaWith, where a² likewise opens its part of the fraction.
        builder.appendToken(FormulaTags.denominatorStart, TriangularPrismQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken("*");
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.sqrtEnd);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer, Expression> replacements = null;
        if (volume != null || sideLength != null) {
            replacements = new HashMap<>();
            if (volume != null) {
                replacements.put(TriangularPrismQuantity.Volume.ordinal(), volume);
            }
            if (sideLength != null) {
                replacements.put(TriangularPrismQuantity.SideLength.ordinal(), sideLength);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }

    public String[] volumeFromBaseFormula() {
        return volumeFromBaseFormulaWith(null, null);
    }

    /**
     * Volume from base area: V = P₁·H. Example P₁ = √3, H = 5: 5√3.
     */
    public String[] volumeFromBaseFormulaWith(Expression baseArea, Expression height) {
        StepBuilder builder = new StepBuilder(this.source);
        builder.appendTokens(this.getRow(TriangularPrismQuantity.Volume.ordinal()));
        // BaseArea is attached to the ' = ' token itself, because no other token comes before P₁
        // on the right-hand side.
        builder.appendToken(" = ", TriangularPrismQuantity.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*", TriangularPrismQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> replacements = null;
        if (baseArea != null || height != null) {
            replacements = new HashMap<>();
            if (baseArea != null) {
                replacements.put(TriangularPrismQuantity.BaseArea.ordinal(), baseArea);
            }
            if (height != null) {
                replacements.put(TriangularPrismQuantity.Height.ordinal(), height);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }

    /**
     * Symbolic form of solveForWith for the given row.
     */
    public String[] solveFor(int row) {
        return solveForWith(row, (Expression)null, (Expression)null);
    }

    // Row equals the volume divided by whichever of base area and height is not the requested row.
    public String[] solveForWith(int row, Expression value, Expression value2) {
        // Volume is the numerator whatever row is asked for, and value substitutes it.
        int numerator = TriangularPrismQuantity.Volume.ordinal();
        // Example row = Height: the divisor is BaseArea, so the result is H = V / P₁ and value2
        // replaces P₁. Only BaseArea selects Height as the divisor.
        int denominator = row == TriangularPrismQuantity.BaseArea.ordinal() ? TriangularPrismQuantity.Height.ordinal() : TriangularPrismQuantity.BaseArea.ordinal();
        StepBuilder builder = new StepBuilder(this.source);
        // The left side is whatever row the caller passes, so the caller decides which quantity is
        // being solved for.
        builder.appendTokens(this.getRow(row));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, numerator, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart, denominator, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        // value is keyed to Volume and value2 to the divisor chosen above, not to row; a null
        // argument leaves that symbol in place.
        HashMap<Integer, Expression> replacements = null;
        if (value != null || value2 != null) {
            replacements = new HashMap<>();
            if (value != null) {
                replacements.put(numerator, value);
            }
            if (value2 != null) {
                replacements.put(denominator, value2);
            }
        }
        return builder.renderWithSubstitutions(replacements);
    }
}

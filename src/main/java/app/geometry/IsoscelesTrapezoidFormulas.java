/*
 * Builds display-ready formula rows for an isosceles trapezoid, where the legs are equal and so a
 * single leg quantity stands for both. Each formula method fills a StepBuilder with tokens that
 * pair operator text with GeometryQuantity ordinals, then renders it, passing a map of
 * caller-supplied Expressions keyed by ordinal, or null when no hint is given. The symbol table
 * from buildTable, or the one passed to the constructor, is stored in the inherited source field
 * and handed to every StepBuilder, so each ordinal a formula uses needs an entry there. Each
 * method without hints delegates to its ...WithHints counterpart with nulls, and labels() supplies
 * a separate ordered map of descriptive names keyed by the same ordinals.
 */
package app.geometry;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.calc.CellStore;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;

/**
 * Relies on the superclass for the source table, the cached perimeterFormula builder and getRow,
 * whose tokens open every formula built here. A running example used below: a = 14, b = 2, x = 6,
 * h = 8, c = 10, giving area 64, perimeter 36 and diagonal squared 128.
 */
public class IsoscelesTrapezoidFormulas extends TrapeziumFormulas {

    /**
     * Uses the full table with includesC set to true, so the second leg, angle, diagonal and
     * segment quantities also resolve to symbols.
     */
    public IsoscelesTrapezoidFormulas() {
        this(buildTable(true));
    }

    /**
     * Takes an externally built table as is; formulas that reference an ordinal missing from it
     * depend on how StepBuilder handles an absent key.
     */
    public IsoscelesTrapezoidFormulas(CellStore cells) {
        this.source = cells;
    }

    /**
     * Passes false, so the table holds only the nine base quantities and leaves out SideD, Beta,
     * Diagonal2 and SegmentY.
     */
    public static CellStore defaultTable() {
        return buildTable(false);
    }

    /**
     * Every entry is keyed by the GeometryQuantity ordinal, so GeometryQuantity's order must stay aligned with
     * every lookup made through label() and StepBuilder.
     */
    public static CellStore buildTable(boolean includesC) {
        CellStore table = new CellStore();

        // Each entry stores a one-element array holding the translated symbol, together with a
        // display colour from FigureStyles; all three sides share the same colour.
        table.setValuesWithFormat(GeometryQuantity.SideA.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(GeometryQuantity.SideB.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(GeometryQuantity.SideC.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getOrangeColor());

        table.setValuesWithFormat(GeometryQuantity.Height.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());

        table.setValuesWithFormat(GeometryQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());

        table.setValuesWithFormat(GeometryQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());

        table.setValuesWithFormat(GeometryQuantity.Alpha.ordinal(), new String[]{Translator.translate("\u03b1")}, FigureStyles.getVioletColor());

        table.setValuesWithFormat(GeometryQuantity.Diagonal1.ordinal(), new String[]{Translator.translate("d\u2081")}, FigureStyles.getDefaultColor());

        table.setValuesWithFormat(GeometryQuantity.SegmentX.ordinal(), new String[]{Translator.translate("x")}, FigureStyles.getOrangeColor());

        // With includesC false this block is skipped, so the returned table has nine entries
        // instead of thirteen.
        if (includesC) {
            // The second leg, angle, diagonal and segment share the labels of their counterparts.
            table.setValuesWithFormat(GeometryQuantity.SideD.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getOrangeColor());

            table.setValuesWithFormat(GeometryQuantity.Beta.ordinal(), new String[]{Translator.translate("\u03b1")}, FigureStyles.getVioletColor());

            table.setValuesWithFormat(GeometryQuantity.Diagonal2.ordinal(), new String[]{Translator.translate("d\u2081")}, FigureStyles.getDefaultColor());

            table.setValuesWithFormat(GeometryQuantity.SegmentY.ordinal(), new String[]{Translator.translate("x")}, FigureStyles.getOrangeColor());
        }

        return table;
    }

    /**
     * LinkedHashMap keeps insertion order, so callers iterating it see the quantities in the order
     * they are put here. No entries are added for SideD, Beta, Diagonal2 or SegmentY, so those
     * ordinals have no descriptive label.
     */
    public static LinkedHashMap<Integer, String> labels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();

        labels.put(GeometryQuantity.SideA.ordinal(), Translator.translate("Dłuższa podstawa"));
        labels.put(GeometryQuantity.SideB.ordinal(), Translator.translate("Krótsza podstawa"));
        labels.put(GeometryQuantity.SideC.ordinal(), Translator.translate("Ramię"));

        labels.put(GeometryQuantity.Height.ordinal(), Translator.translate("Wysokość"));

        labels.put(GeometryQuantity.Area.ordinal(), Translator.translate("Pole"));

        labels.put(GeometryQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(GeometryQuantity.Diagonal1.ordinal(), Translator.translate("Przekątna"));

        labels.put(GeometryQuantity.Alpha.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem"));

        labels.put(GeometryQuantity.SegmentX.ordinal(), Translator.translate("Odcinek"));

        return labels;
    }

    /**
     * Delegates with both hints null, so the override map passed to the renderer is null.
     */
    public String[] formulaFor(int parameter) {
        return formulaForWithHints(parameter, null, null);
    }

    /**
     * Covers the base/segment relations a = b + 2x, b = a - 2x and x = (a - b) / 2. The local
     * named diagonal holds the first term on the right and reference holds the term that is
     * doubled or subtracted. For the example, a = 2 + 2*6 = 14 and x = (14 - 2) / 2 = 6. lenHint
     * replaces the diagonal term and diagHint the reference term.
     */
    public String[] formulaForWithHints(int parameter, Expression lenHint, Expression diagHint) {
        // An ordinal outside the enum range makes the array lookup throw
        // ArrayIndexOutOfBoundsException.
        GeometryQuantity param = GeometryQuantity.values()[parameter];
        GeometryQuantity diagonal = null;
        GeometryQuantity reference = null;

        // Subtraction is the default; only SideA switches to addition because the longer base is
        // the shorter one plus both projections.
        String operation = " - ";
        // Only SideA, SideB, SegmentX and SegmentY are handled; any other quantity leaves diagonal
        // and reference null, and the ordinal() calls below would then throw NullPointerException.
        switch (param) {
            case SideA:
                diagonal = GeometryQuantity.SideB;
                reference = GeometryQuantity.SegmentX;
                operation = " + ";
                break;
            case SideB:
                diagonal = GeometryQuantity.SideA;
                reference = GeometryQuantity.SegmentX;
                break;
            case SegmentX:
                diagonal = GeometryQuantity.SideA;
                reference = GeometryQuantity.SideB;
                break;
            case SegmentY:
                diagonal = GeometryQuantity.SideA;
                reference = GeometryQuantity.SideB;
                break;
        }
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(parameter));

        // The bases use the linear form; the segment cases need a halved difference and so take
        // the fraction branch.
        if (parameter != GeometryQuantity.SegmentX.ordinal() && parameter != GeometryQuantity.SegmentY.ordinal()) {
            builder.appendToken(" = ", diagonal.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(operation);
            builder.appendToken("2");
            builder.appendToken("*", reference.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        } else {
            // The fraction is built from paired start and end tags in this order: numerator inside
            // counter tags, then the denominator, all wrapped by the fraction tags.
            builder.appendToken(" = ");
            builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart, diagonal.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(operation, reference.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);
        }

        // The map stays null when both hints are null, so the renderer receives null rather than
        // an empty map.
        HashMap<Integer, Expression> overrides = null;
        if (lenHint != null || diagHint != null) {
            overrides = new HashMap<Integer, Expression>();
            if (lenHint != null) {
                overrides.put(diagonal.ordinal(), lenHint);
            }
            if (diagHint != null) {
                overrides.put(reference.ordinal(), diagHint);
            }
        }

        return builder.renderWithSubstitutions(overrides);
    }

    @Override
    public String[] getPerimeterFormula() {
        return perimeterWithHints(null, null, null);
    }

    /**
     * Builds P = a + b + 2c; for the example, 14 + 2 + 2*10 = 36. The builder is created once on
     * the first call and kept in the inherited perimeterFormula field, so later calls reuse it and
     * differ only in the hint map.
     */
    public String[] perimeterWithHints(Expression lenHint, Expression diagHint, Expression lenCHint) {
        // Because of this cache, the tokens are fixed by the state of source at the first call.
        if (perimeterFormula == null) {
            perimeterFormula = new StepBuilder(source);
            perimeterFormula.appendTokens(getRow(GeometryQuantity.Perimeter.ordinal()));
            perimeterFormula.appendToken(" = ", GeometryQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            perimeterFormula.appendToken(" + ", GeometryQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            perimeterFormula.appendToken(" + ");
            perimeterFormula.appendToken("2");
            perimeterFormula.appendToken("*", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }

        // lenHint maps to SideA, diagHint to SideB and lenCHint to SideC; only non-null hints are
        // put in the map.
        HashMap<Integer, Expression> overrides = null;
        if (lenHint != null || diagHint != null || lenCHint != null) {
            overrides = new HashMap<Integer, Expression>();
            if (lenHint != null) {
                overrides.put(GeometryQuantity.SideA.ordinal(), lenHint);
            }
            if (diagHint != null) {
                overrides.put(GeometryQuantity.SideB.ordinal(), diagHint);
            }
            if (lenCHint != null) {
                overrides.put(GeometryQuantity.SideC.ordinal(), lenCHint);
            }
        }

        return perimeterFormula.renderWithSubstitutions(overrides);
    }

    /**
     * Delegates with all three hints null, solving the perimeter relation for the quantity given
     * by parameter.
     */
    @Override
    public String[] getSideFromPerimeter(int parameter) {
        return formulaForWithTriHints(parameter, null, null, null);
    }

    /**
     * Solves P = a + b + 2c for one side: a base is P minus the other base minus 2c, and the leg
     * is (P - a - b) / 2. For the example, a = 36 - 2 - 20 = 14 and c = (36 - 14 - 2) / 2 = 10.
     * hintA and hintB override firstRef and secondRef, which change meaning with parameter.
     */
    public String[] formulaForWithTriHints(int parameter, Expression perimHint, Expression hintA, Expression hintB) {
        GeometryQuantity param = GeometryQuantity.values()[parameter];
        GeometryQuantity firstRef = null;
        GeometryQuantity secondRef = null;

        // Quantities other than SideA, SideB, SideC and SideD leave both references null, so the
        // ordinal() calls below would throw NullPointerException.
        switch (param) {
            case SideA:
                firstRef = GeometryQuantity.SideB;
                secondRef = GeometryQuantity.SideC;
                break;
            case SideB:
                firstRef = GeometryQuantity.SideA;
                secondRef = GeometryQuantity.SideC;
                break;
            case SideC:
                firstRef = GeometryQuantity.SideA;
                secondRef = GeometryQuantity.SideB;
                break;
            case SideD:
                firstRef = GeometryQuantity.SideA;
                secondRef = GeometryQuantity.SideB;
                break;
        }
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(parameter));

        // The bases appear once in the perimeter and are isolated by subtraction; a leg appears
        // twice, so its case divides by 2.
        if (parameter != GeometryQuantity.SideC.ordinal() && parameter != GeometryQuantity.SideD.ordinal()) {
            builder.appendToken(" = ", GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ", firstRef.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ");
            builder.appendToken("2");
            builder.appendToken("*", secondRef.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        } else {
            builder.appendToken(" = ");
            builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart, GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ", firstRef.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ", secondRef.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);
        }

        HashMap<Integer, Expression> overrides = null;
        if (perimHint != null || hintA != null || hintB != null) {
            overrides = new HashMap<Integer, Expression>();
            if (perimHint != null) {
                overrides.put(GeometryQuantity.Perimeter.ordinal(), perimHint);
            }
            if (hintA != null) {
                overrides.put(firstRef.ordinal(), hintA);
            }
            if (hintB != null) {
                overrides.put(secondRef.ordinal(), hintB);
            }
        }

        return builder.renderWithSubstitutions(overrides);
    }

    public String[] sideBFormula() {
        return sideBFormulaWithHints(null, null, null);
    }

    /**
     * Uses b = (P - 2c - 2x) / 2, which follows from P = a + b + 2c with a = b + 2x. For the
     * example, (36 - 20 - 12) / 2 = 2.
     */
    public String[] sideBFormulaWithHints(Expression perimHint, Expression legHint, Expression segHint) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(GeometryQuantity.SideB.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(" - ");
        builder.appendToken("2");
        builder.appendToken("*", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(" - ");
        builder.appendToken("2");
        builder.appendToken("*", GeometryQuantity.SegmentX.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        // perimHint, legHint and segHint map to Perimeter, SideC and SegmentX respectively.
        HashMap<Integer, Expression> overrides = null;
        if (perimHint != null || legHint != null || segHint != null) {
            overrides = new HashMap<Integer, Expression>();
            if (perimHint != null) {
                overrides.put(GeometryQuantity.Perimeter.ordinal(), perimHint);
            }
            if (legHint != null) {
                overrides.put(GeometryQuantity.SideC.ordinal(), legHint);
            }
            if (segHint != null) {
                overrides.put(GeometryQuantity.SegmentX.ordinal(), segHint);
            }
        }

        return builder.renderWithSubstitutions(overrides);
    }

    public String[] segmentFormula(int parameter) {
        return segmentFormulaWithHints(parameter, null, null, null);
    }

    /**
     * Derives the projection x from the leg and diagonal with the law of cosines. With SideA it
     * renders x = (a^2 + c^2 - d^2) / (2a): for the example (196 + 100 - 128) / 28 = 6. Otherwise
     * it renders x = (d^2 - c^2 - b^2) / (2*parameter): (128 - 100 - 4) / 4 = 6. Squared terms use
     * the IfNotNaturalOrPI display mode rather than IfNotSimpleOrRoot.
     */
    public String[] segmentFormulaWithHints(int parameter, Expression sideHint, Expression legHint, Expression diagHint) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(GeometryQuantity.SegmentX.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // The two branches differ in which quantity leads the numerator and which is subtracted
        // last; the shared closing squares that last term.
        if (parameter == GeometryQuantity.SideA.ordinal()) {
            builder.appendToken(FormulaTags.counterStart, GeometryQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            builder.appendToken(FormulaTags.powStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.powEnd);
            builder.appendToken(" + ", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            builder.appendToken(FormulaTags.powStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.powEnd);
            builder.appendToken(" - ", GeometryQuantity.Diagonal1.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        } else {
            builder.appendToken(FormulaTags.counterStart, GeometryQuantity.Diagonal1.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            builder.appendToken(FormulaTags.powStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.powEnd);
            builder.appendToken(" - ", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            builder.appendToken(FormulaTags.powStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.powEnd);
            builder.appendToken(" - ", GeometryQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        }
        // These pow tags square whichever term was appended last: Diagonal1 in the SideA branch
        // and SideB otherwise.
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("2");
        // The denominator uses the ordinal passed as parameter, not a fixed base, so it must match
        // the base used in the numerator.
        builder.appendToken("*", parameter, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        // sideHint is keyed by parameter, so it replaces the same base that appears in the
        // denominator.
        HashMap<Integer, Expression> overrides = null;
        if (sideHint != null || diagHint != null || legHint != null) {
            overrides = new HashMap<Integer, Expression>();
            if (sideHint != null) {
                overrides.put(parameter, sideHint);
            }
            if (diagHint != null) {
                overrides.put(GeometryQuantity.Diagonal1.ordinal(), diagHint);
            }
            if (legHint != null) {
                overrides.put(GeometryQuantity.SideC.ordinal(), legHint);
            }
        }

        return builder.renderWithSubstitutions(overrides);
    }

    public String[] perimeterFromArea() {
        return perimeterFromAreaWithHints(null, null, null);
    }

    /**
     * Uses P = 2A/h + 2c, since the area formula gives a + b = 2A/h. For the example, 2*64/8 +
     * 2*10 = 16 + 20 = 36.
     */
    public String[] perimeterFromAreaWithHints(Expression areaHint, Expression heightHint, Expression sideHint) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(GeometryQuantity.Perimeter.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("2");
        builder.appendToken("*", GeometryQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        // Height is attached to the denominator start tag with NotDisplay mode, unlike the
        // IfNotSimpleOrRoot mode on the multiplied terms.
        builder.appendToken(FormulaTags.denominatorStart, GeometryQuantity.Height.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" + ");
        builder.appendToken("2");
        builder.appendToken("*", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        // areaHint, heightHint and sideHint map to Area, Height and SideC respectively.
        HashMap<Integer, Expression> overrides = null;
        if (areaHint != null || heightHint != null || sideHint != null) {
            overrides = new HashMap<Integer, Expression>();
            if (areaHint != null) {
                overrides.put(GeometryQuantity.Area.ordinal(), areaHint);
            }
            if (heightHint != null) {
                overrides.put(GeometryQuantity.Height.ordinal(), heightHint);
            }
            if (sideHint != null) {
                overrides.put(GeometryQuantity.SideC.ordinal(), sideHint);
            }
        }

        return builder.renderWithSubstitutions(overrides);
    }

    /**
     * Delegates with all hints null; the parameter argument is not passed on.
     */
    public String[] sideCFormula(int parameter) {
        return sideCFormulaWithHints(null, null, null);
    }

    /**
     * Uses c = P/2 - A/h, which is the half-perimeter minus the half-sum of the bases. For the
     * example, 36/2 - 64/8 = 18 - 8 = 10.
     */
    public String[] sideCFormulaWithHints(Expression perimHint, Expression areaHint, Expression heightHint) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(GeometryQuantity.SideC.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // Perimeter, Area and Height are all attached to opening tags with NotDisplay mode here,
        // in two separate fractions joined by a minus sign.
        builder.appendToken(FormulaTags.counterStart, GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" - ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, GeometryQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart, GeometryQuantity.Height.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        // perimHint, areaHint and heightHint map to Perimeter, Area and Height; the order of the
        // checks does not matter since each key is distinct.
        HashMap<Integer, Expression> overrides = null;
        if (areaHint != null || heightHint != null || perimHint != null) {
            overrides = new HashMap<Integer, Expression>();
            if (areaHint != null) {
                overrides.put(GeometryQuantity.Area.ordinal(), areaHint);
            }
            if (heightHint != null) {
                overrides.put(GeometryQuantity.Height.ordinal(), heightHint);
            }
            if (perimHint != null) {
                overrides.put(GeometryQuantity.Perimeter.ordinal(), perimHint);
            }
        }

        return builder.renderWithSubstitutions(overrides);
    }

    public String[] areaFormula() {
        return areaFormulaWithHints(null, null, null);
    }

    /**
     * Uses A = h(P - 2c) / 2, since P - 2c equals a + b. For the example, 8*(36 - 20)/2 = 64.
     */
    public String[] areaFormulaWithHints(Expression perimHint, Expression heightHint, Expression sideHint) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(GeometryQuantity.Area.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, GeometryQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*");
        // The opening parenthesis carries Perimeter with NotDisplay mode, and the matching ")" is
        // appended after the 2c term so the whole difference is multiplied by h.
        builder.appendToken("(", GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(" - ");
        builder.appendToken("2");
        builder.appendToken("*", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(")");
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> overrides = null;
        if (perimHint != null || heightHint != null || sideHint != null) {
            overrides = new HashMap<Integer, Expression>();
            if (perimHint != null) {
                overrides.put(GeometryQuantity.Perimeter.ordinal(), perimHint);
            }
            if (heightHint != null) {
                overrides.put(GeometryQuantity.Height.ordinal(), heightHint);
            }
            if (sideHint != null) {
                overrides.put(GeometryQuantity.SideC.ordinal(), sideHint);
            }
        }

        return builder.renderWithSubstitutions(overrides);
    }

    public String[] heightFormula() {
        return heightFormulaWithHints(null, null, null);
    }

    /**
     * Uses h = 2A / (P - 2c), the area formula solved for height. For the example, 2*64 / (36 -
     * 20) = 128/16 = 8.
     */
    public String[] heightFormulaWithHints(Expression perimHint, Expression areaHint, Expression sideHint) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(GeometryQuantity.Height.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("2");
        builder.appendToken("*", GeometryQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        // The whole difference P - 2c sits between the denominator tags, with Perimeter carried on
        // the start tag with NotDisplay mode.
        builder.appendToken(FormulaTags.denominatorStart, GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(" - ");
        builder.appendToken("2");
        builder.appendToken("*", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        // perimHint, areaHint and sideHint map to Perimeter, Area and SideC; when all are null the
        // renderer receives null.
        HashMap<Integer, Expression> overrides = null;
        if (perimHint != null || areaHint != null || sideHint != null) {
            overrides = new HashMap<Integer, Expression>();
            if (perimHint != null) {
                overrides.put(GeometryQuantity.Perimeter.ordinal(), perimHint);
            }
            if (areaHint != null) {
                overrides.put(GeometryQuantity.Area.ordinal(), areaHint);
            }
            if (sideHint != null) {
                overrides.put(GeometryQuantity.SideC.ordinal(), sideHint);
            }
        }

        return builder.renderWithSubstitutions(overrides);
    }
}

/*
 * Builds the display token arrays for each step of solving a linear system of two or three
 * unknowns by Cramer's rule. The steps are the equations, the determinants as matrices and as
 * expanded products, the fraction for each unknown, the conditions on the determinants, and the
 * stacked block of equations. createCoefficients fills a CellStore whose cells, keyed by
 * SystemSymbol ordinals, hold the colored coefficient names; an instance reads such a store as its
 * inherited source. Each builder method lays out tokens tied to those symbol ordinals with a
 * StepBuilder, then renders. Any Expression argument that is not null goes into a substitution map
 * under the ordinal of the cell it replaces. The determinant names are built lazily and cached in
 * a second CellStore keyed by Part ordinal.
 */
package app.quadratic;

import app.calc.CellStore;
import app.calc.ComparisonOperator;
import app.calc.FormulaFormatter;
import app.text.Translator;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.IntervalSet;
import symbolic.algebra.MathUtils;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import symbolic.algebra.Sum;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LinearSystem extends FormulaFormatter {

    /**
     * Slots of the cached determinant-name store: Main holds the main determinant name, and X, Y
     * and Z hold the names subscripted with each unknown. The matrix builders also take these
     * ordinals as their varIndex to choose which column the constants replace.
     */
    public enum Part {
        Main,
        X,
        Y,
        Z
    }

    /**
     * Colored token arrays for the three unknowns. They are spliced into equations and, on the
     * first getSolution call, into the determinant subscripts.
     */
    private String[] xLabel;
    private String[] yLabel;
    private String[] zLabel;
    /**
     * Lazy cache filled by buildSolution. It stays null until the first getSolution call.
     */
    private CellStore solution;
    /**
     * Decides whether buildSolution also stores the Z determinant name.
     */
    private boolean threeVariables;

    /**
     * Sets only the flag and the labels, so source and labels keep whatever the superclass gives
     * them.
     */
    public LinearSystem() {
        threeVariables = false;

        initLabels();
    }

    /**
     * The source store is expected to hold cells keyed by SystemSymbol ordinals, such as the store
     * createCoefficients returns for the same threeVariables value.
     */
    public LinearSystem(CellStore source, LinkedHashMap<Integer, String> labels, boolean threeVariables) {
        this.source = source;
        this.labels = labels;
        this.threeVariables = threeVariables;

        initLabels();
    }

    /**
     * Each coefficient cell holds a translated letter followed by a subscripted row number,
     * colored by kind: orange a for x, light blue b for y, light green c for z, and violet d for
     * the constants. With threeVariables false only a1, a2, b1, b2, d1 and d2 are stored (6
     * cells); with true all 12 cells are stored.
     */
    public static CellStore createCoefficients(boolean threeVariables) {
        CellStore store = new CellStore();
        store.setValuesWithFormat(SystemSymbol.CoefficientX1.ordinal(), new String[] {
                Translator.translate("a"),
                FormulaTags.subStart, "1", FormulaTags.subEnd
            }, ColorPalette.getOrange());

        store.setValuesWithFormat(SystemSymbol.CoefficientX2.ordinal(), new String[] {
                Translator.translate("a"),
                FormulaTags.subStart, "2", FormulaTags.subEnd
            }, ColorPalette.getOrange());

        // The third row exists only in the three-unknown system, so a3 is skipped otherwise; the
        // same holds for b3, the c column and d3 below.
        if (threeVariables) {
            store.setValuesWithFormat(SystemSymbol.CoefficientX3.ordinal(), new String[] {
                    Translator.translate("a"),
                    FormulaTags.subStart, "3", FormulaTags.subEnd
            }, ColorPalette.getOrange());
        }

        store.setValuesWithFormat(SystemSymbol.CoefficientY1.ordinal(), new String[] {
                Translator.translate("b"),
                FormulaTags.subStart, "1", FormulaTags.subEnd
            }, ColorPalette.getLightBlue());

        store.setValuesWithFormat(SystemSymbol.CoefficientY2.ordinal(), new String[] {
                Translator.translate("b"),
                FormulaTags.subStart, "2", FormulaTags.subEnd
            }, ColorPalette.getLightBlue());

        if (threeVariables) {
            store.setValuesWithFormat(SystemSymbol.CoefficientY3.ordinal(), new String[] {
                    Translator.translate("b"),
                    FormulaTags.subStart, "3", FormulaTags.subEnd
            }, ColorPalette.getLightBlue());
        }

        if (threeVariables) {
            store.setValuesWithFormat(SystemSymbol.CoefficientZ1.ordinal(), new String[] {
                    Translator.translate("c"),
                    FormulaTags.subStart, "1", FormulaTags.subEnd
            }, ColorPalette.getLightGreen());

            store.setValuesWithFormat(SystemSymbol.CoefficientZ2.ordinal(), new String[] {
                    Translator.translate("c"),
                    FormulaTags.subStart, "2", FormulaTags.subEnd
            }, ColorPalette.getLightGreen());

            store.setValuesWithFormat(SystemSymbol.CoefficientZ3.ordinal(), new String[] {
                    Translator.translate("c"),
                    FormulaTags.subStart, "3", FormulaTags.subEnd
            }, ColorPalette.getLightGreen());
        }

        store.setValuesWithFormat(SystemSymbol.Constant1.ordinal(), new String[] {
                Translator.translate("d"),
                FormulaTags.subStart, "1", FormulaTags.subEnd
            }, ColorPalette.getViolet());

        store.setValuesWithFormat(SystemSymbol.Constant2.ordinal(), new String[] {
                Translator.translate("d"),
                FormulaTags.subStart, "2", FormulaTags.subEnd
            }, ColorPalette.getViolet());

        if (threeVariables) {
            store.setValuesWithFormat(SystemSymbol.Constant3.ordinal(), new String[] {
                    Translator.translate("d"),
                    FormulaTags.subStart, "3", FormulaTags.subEnd
            }, ColorPalette.getViolet());
        }

        return store;
    }

    /**
     * All three labels share one color. The z label is built even for two unknowns, so the setters
     * and getters always have a value.
     */
    private void initLabels() {
        xLabel = FormulaTags.wrapWithColor(ColorPalette.getRed2(), new String[] { "x" });
        yLabel = FormulaTags.wrapWithColor(ColorPalette.getRed2(), new String[] { "y" });
        zLabel = FormulaTags.wrapWithColor(ColorPalette.getRed2(), new String[] { "z" });
    }

    public String[] getXLabel() {
        return xLabel;
    }

    /**
     * The cached determinant names copy the label tokens when first built, so changing a label
     * after the first getSolution call leaves those subscripts as they were.
     */
    public void setXLabel(String[] xLabel) {
        this.xLabel = xLabel;
    }

    public String[] getYLabel() {
        return yLabel;
    }

    public void setYLabel(String[] yLabel) {
        this.yLabel = yLabel;
    }

    public String[] getZLabel() {
        return zLabel;
    }

    public void setZLabel(String[] zLabel) {
        this.zLabel = zLabel;
    }

    /**
     * Maps a SystemSymbol result ordinal (ResultX, ResultY, ResultZ) to the matching label. Any
     * other index returns null. This index space differs from the Part ordinals used by
     * getSolution.
     */
    private String[] getResultLabel(int varIndex) {
        if (varIndex == SystemSymbol.ResultX.ordinal()) {
            return getXLabel();
        } else if (varIndex == SystemSymbol.ResultY.ordinal()) {
            return getYLabel();
        } else if (varIndex == SystemSymbol.ResultZ.ordinal()) {
            return getZLabel();
        }

        return null;
    }

    /**
     * Stores the plain main determinant name under Main, and under X, Y and Z the same name with
     * the unknown's label as a subscript, colored blue. Each name needs a fresh StepBuilder so
     * that tokens from the previous name are not carried over.
     */
    private void buildSolution() {
        solution = new CellStore();
        solution.setCellValues(Part.Main.ordinal(), new String[] { Translator.translate("W") });

        StepBuilder builder = new StepBuilder(source);
        builder.appendToken(Translator.translate("W"));
        builder.appendToken(FormulaTags.subStart);
        builder.appendTokens(getXLabel());
        builder.appendToken(FormulaTags.subEnd);

        solution.setValuesWithFormat(Part.X.ordinal(), builder.render(), ColorPalette.getBlue());

        builder = new StepBuilder(source);
        builder.appendToken(Translator.translate("W"));
        builder.appendToken(FormulaTags.subStart);
        builder.appendTokens(getYLabel());
        builder.appendToken(FormulaTags.subEnd);

        solution.setValuesWithFormat(Part.Y.ordinal(), builder.render(), ColorPalette.getBlue());

        // The Z name exists only for three unknowns. For two unknowns the Z slot is never written.
        if (threeVariables) {
            builder = new StepBuilder(source);
            builder.appendToken(Translator.translate("W"));
            builder.appendToken(FormulaTags.subStart);
            builder.appendTokens(getZLabel());
            builder.appendToken(FormulaTags.subEnd);

            solution.setValuesWithFormat(Part.Z.ordinal(), builder.render(), ColorPalette.getBlue());
        }
    }

    /**
     * Takes a Part ordinal. The first call triggers buildSolution, and later calls reuse the
     * cache, so label changes made after that point do not show up in these names.
     */
    public String[] getSolution(int varIndex) {
        if (solution == null) {
            buildSolution();
        }

        return solution.lookup(varIndex);
    }

    /**
     * Converts a SystemSymbol result ordinal into the Part slot of the same unknown, so
     * getCramerStep can fetch that unknown's determinant name as the numerator.
     */
    private String[] getResultSolution(int varIndex) {
        if (varIndex == SystemSymbol.ResultX.ordinal()) {
            return getSolution(Part.X.ordinal());
        } else if (varIndex == SystemSymbol.ResultY.ordinal()) {
            return getSolution(Part.Y.ordinal());
        } else if (varIndex == SystemSymbol.ResultZ.ordinal()) {
            return getSolution(Part.Z.ordinal());
        }

        return null;
    }

    /**
     * Renders the purely symbolic row, because all four values are null, so no substitution map is
     * built.
     */
    public String[] getEquation(int varIndex, boolean hasZ) {
        return getEquationWithValues(varIndex, hasZ, null, null, null, null);
    }

    /*
        A*x + B*y = C
    */
    public String[] getEquationWithValues(int varIndex, boolean hasZ, Expression x, Expression y, Expression z, Expression w) {
        // varIndex selects the row of the system: 1 is the first row, 2 the second, and any other
        // value falls through to the third row's cells.
        StepBuilder builder = new StepBuilder(source);

        SystemSymbol coeffXSymbol;
        SystemSymbol coeffYSymbol;
        SystemSymbol coeffZSymbol;
        SystemSymbol constantSymbol;

        if (varIndex == 1) {
            coeffXSymbol = SystemSymbol.CoefficientX1;
            coeffYSymbol = SystemSymbol.CoefficientY1;
            coeffZSymbol = SystemSymbol.CoefficientZ1;
            constantSymbol = SystemSymbol.Constant1;
        } else if (varIndex == 2) {
            coeffXSymbol = SystemSymbol.CoefficientX2;
            coeffYSymbol = SystemSymbol.CoefficientY2;
            coeffZSymbol = SystemSymbol.CoefficientZ2;
            constantSymbol = SystemSymbol.Constant2;
        } else {
            coeffXSymbol = SystemSymbol.CoefficientX3;
            coeffYSymbol = SystemSymbol.CoefficientY3;
            coeffZSymbol = SystemSymbol.CoefficientZ3;
            constantSymbol = SystemSymbol.Constant3;
        }

        // The coefficient tokens carry no visible text of their own and are tied to the
        // coefficient cell in NotDisplay mode. The label follows directly, so a row reads like a1x
        // + b1y = d1 built from cell references.
        builder.appendToken("", coeffXSymbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
        // xLabel
        builder.appendTokens(getXLabel());
        builder.appendToken(" + ", coeffYSymbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
        // yLabel
        builder.appendTokens(getYLabel());

        // hasZ is independent of the threeVariables field. A caller asking for the z term must use
        // a source that holds that row's c cell.
        if (hasZ) {
            builder.appendToken(" + ", coeffZSymbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            // zLabel
            builder.appendTokens(getZLabel());
        }

        builder.appendToken(" = ", constantSymbol.ordinal(), StepEntry.DisplayMode.NotDisplay);

        HashMap<Integer, Expression> substitutions = null;

        // z only counts when hasZ is true, because otherwise its cell is not in the token list.
        // Example: row 2, hasZ false, x and w given produces a map of CoefficientX2 to x and
        // Constant2 to w, and b2 stays symbolic.
        if (x != null || y != null || (z != null && hasZ) || w != null) {
            substitutions = new HashMap<>();
            if (x != null) {
                substitutions.put(coeffXSymbol.ordinal(), x);
            }

            if (y != null) {
                substitutions.put(coeffYSymbol.ordinal(), y);
            }

            if (z != null && hasZ) {
                substitutions.put(coeffZSymbol.ordinal(), z);
            }

            if (w != null) {
                substitutions.put(constantSymbol.ordinal(), w);
            }
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    /**
     * Builds "left = right" from the row-1 coefficient cells used as placeholder slots:
     * CoefficientX1 carries mainVarX and CoefficientY1 carries mainVarY. An optional trailing
     * operation is tied to CoefficientZ1.
     */
    public String[] getOperationEquation(Expression mainVarX, Expression mainVarY, Expression mainVarZ, Sum.Operator operator) {
        StepBuilder builder = new StepBuilder(source);
        SystemSymbol coeffXSymbol = SystemSymbol.CoefficientX1;
        SystemSymbol coeffYSymbol = SystemSymbol.CoefficientY1;
        SystemSymbol coeffZSymbol = SystemSymbol.CoefficientZ1;

        builder.appendToken("", coeffXSymbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(" = ", coeffYSymbol.ordinal(), StepEntry.DisplayMode.NotDisplay);

        // The trailing marker is shown only for a factor that is not 1 within epsilon, since
        // multiplying or dividing by 1 is a no-op. Example: mainVarZ = 2 with Division appends ":"
        // tied to the value 2; with any other operator it appends "*". mainVarZ is still put in
        // the map when it equals 1, but its slot is not in the tokens.
        if (mainVarZ != null && !MathUtils.equalsWithinEpsilon(mainVarZ.evaluate(), 1.0)) {
            builder.appendToken(" ");
            builder.appendToken("//");

            String symbol = operator == Sum.Operator.Division ? ":" : "*";
            builder.appendToken(symbol, coeffZSymbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }

        HashMap<Integer, Expression> substitutions = null;

        if (mainVarX != null || mainVarY != null || mainVarZ != null) {
            substitutions = new HashMap<>();
            if (mainVarX != null) {
                substitutions.put(coeffXSymbol.ordinal(), mainVarX);
            }

            if (mainVarY != null) {
                substitutions.put(coeffYSymbol.ordinal(), mainVarY);
            }

            if (mainVarZ != null) {
                substitutions.put(coeffZSymbol.ordinal(), mainVarZ);
            }
        }

        return builder.renderWithSubstitutions(substitutions);
    }


    /**
     * Symbolic 2x2 determinant: no values are given, so the map stays null.
     */
    public String[] getMatrixEquation(int varIndex) {
        return getMatrixEquationWithValues(varIndex, null, null, null, null);
    }

    public String[] getMatrixEquationWithValues(int varIndex, Expression a, Expression b, Expression c, Expression d) {
        return buildMatrixEquation(varIndex, a, b, c, d, false);
    }

    // 2x2 determinant, either as a matrix or expanded as x1*y2 - x2*y1
    private String[] buildMatrixEquation(int varIndex, Expression a, Expression b, Expression c, Expression d,
                                         boolean linesMode) {
        HashMap<Integer, Expression> substitutions = null;
        StepBuilder builder = new StepBuilder(source);

        SystemSymbol x1Symbol;
        SystemSymbol x2Symbol;
        SystemSymbol y1Symbol;
        SystemSymbol y2Symbol;

        if (varIndex == Part.Main.ordinal()) {
            x1Symbol = SystemSymbol.CoefficientX1;
            x2Symbol = SystemSymbol.CoefficientX2;
            y1Symbol = SystemSymbol.CoefficientY1;
            y2Symbol = SystemSymbol.CoefficientY2;
        } else if (varIndex == Part.X.ordinal()) {
            x1Symbol = SystemSymbol.Constant1;
            x2Symbol = SystemSymbol.Constant2;
            y1Symbol = SystemSymbol.CoefficientY1;
            y2Symbol = SystemSymbol.CoefficientY2;
        } else if (varIndex == Part.Y.ordinal()) {
            x1Symbol = SystemSymbol.CoefficientX1;
            x2Symbol = SystemSymbol.CoefficientX2;
            y1Symbol = SystemSymbol.Constant1;
            y2Symbol = SystemSymbol.Constant2;
        } else {
            y2Symbol = null;
            x2Symbol = null;
            y1Symbol = null;
            x1Symbol = null;
        }

        // Every form starts with the determinant's name, so the step reads W... = matrix or W... =
        // expansion.
        builder.appendTokens(getSolution(varIndex));

        // Matrix layout is row 1 [x1 y1] and row 2 [x2 y2]. Each cell's column token is tied to
        // its symbol in NotDisplay mode, just like the equation coefficients.
        if (!linesMode) {
            builder.appendToken(" = ");
            builder.appendToken("<matrix>");
            builder.appendToken("<row>");
            builder.appendToken("<col>", x1Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<col>", y1Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<\\row>");
            builder.appendToken("<row>");
            builder.appendToken("<col>", x2Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<col>", y2Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<\\row>");
            builder.appendToken("<\\matrix>");
        } else {
            // Expanded form x1*y2 - x2*y1. The factors after the first use IfNotSimpleOrRoot, so
            // the rendering of each operator sign depends on the value substituted next to it.
            builder.appendToken(" = ", x1Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("*", y2Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ", x2Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", y1Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }

        // a, b, c and d fill the top-left, top-right, bottom-left and bottom-right positions,
        // whichever column the constants replaced. Example in lines mode: a=1, b=2, c=3, d=4
        // renders 1*4 - 3*2, whose value is -2.
        if (a != null || b != null || c != null || d != null) {
            substitutions = new HashMap<>();
            if (a != null) {
                substitutions.put(x1Symbol.ordinal(), a);
            }

            if (b != null) {
                substitutions.put(y1Symbol.ordinal(), b);
            }

            if (c != null) {
                substitutions.put(x2Symbol.ordinal(), c);
            }

            if (d != null) {
                substitutions.put(y2Symbol.ordinal(), d);
            }
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    /**
     * Same symbols and substitution positions as getMatrixEquationWithValues, but rendered as the
     * expanded difference of products.
     */
    public String[] getLinesEquationWithValues(int varIndex, Expression a, Expression b, Expression c, Expression d) {
        return buildMatrixEquation(varIndex, a, b, c, d, true);
    }

    public String[] getLinesEquation(int varIndex) {
        return getLinesEquationWithValues(varIndex, null, null, null, null);
    }

    /**
     * varIndex here is a SystemSymbol result ordinal, not a Part ordinal. The step reads label =
     * (that unknown's determinant) / (main determinant). Any other index makes both the label
     * lookup and the numerator lookup return null.
     */
    public String[] getCramerStep(int varIndex) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getResultLabel(varIndex));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendTokens(getResultSolution(varIndex));
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendTokens(getSolution(Part.Main.ordinal()));
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        return builder.renderWithSubstitutions(null);
    }

    /**
     * Same fraction layout as getCramerStep, but numerator and denominator come from the evaluated
     * expressions' toStrings(), so both must be non-null. For example, a counter of -2 and a
     * denominator of 4 give the unknown as -2 over 4.
     */
    public String[] getCramerStepWithValues(int varIndex, Expression counter, Expression denominator) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getResultLabel(varIndex));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendTokens(counter.toStrings());
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendTokens(denominator.toStrings());
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        return builder.renderWithSubstitutions(null);
    }

    /**
     * Symbolic 3x3 determinant with all nine entries left as their cells.
     */
    public String[] getMatrix3Equation(int varIndex) {
        return getMatrix3EquationWithValues(varIndex,
                null ,null, null,
                null ,null, null,
                null ,null, null);
    }

    /**
     * Arguments go in row order: w, x, y fill row 1, s, t, u row 2, and a, b, c row 3. Here x and
     * y are entry values, not the unknowns.
     */
    public String[] getMatrix3EquationWithValues(int varIndex, Expression w, Expression x, Expression y, Expression s,
                                                 Expression t, Expression u, Expression a, Expression b, Expression c) {
        return buildMatrix3Equation(varIndex, w, x, y, s, t, u, a, b, c, false);
    }

    public String[] getLinesMatrix3Equation(int varIndex) {
        return getLinesMatrix3EquationWithValues(varIndex,
                null ,null, null,
                null ,null, null,
                null ,null, null);
    }

    public String[] getLinesMatrix3EquationWithValues(int varIndex, Expression w, Expression x, Expression y, Expression s,
                                                   Expression t, Expression u, Expression a, Expression b, Expression c) {

        return buildMatrix3Equation(varIndex, w, x, y, s, t, u, a, b, c, true);
    }

    /**
     * Same column-replacement scheme as the 2x2 builder, extended with Part.Z, which swaps the z
     * column for d1 to d3. It relies on the third-row and c cells that createCoefficients stores
     * only for three unknowns.
     */
    private String[] buildMatrix3Equation(int varIndex, Expression w, Expression x, Expression y,
                                           Expression s, Expression t, Expression u,
                                           Expression a, Expression b, Expression c, boolean linesMode) {

        StepBuilder builder = new StepBuilder(source);
        SystemSymbol x1Symbol;
        SystemSymbol y1Symbol;
        SystemSymbol z1Symbol;

        SystemSymbol x2Symbol;
        SystemSymbol y2Symbol;
        SystemSymbol z2Symbol;

        SystemSymbol x3Symbol;
        SystemSymbol y3Symbol;
        SystemSymbol z3Symbol;

        if (varIndex == Part.Main.ordinal()) {
            x1Symbol = SystemSymbol.CoefficientX1;
            x2Symbol = SystemSymbol.CoefficientX2;
            x3Symbol = SystemSymbol.CoefficientX3;

            y1Symbol = SystemSymbol.CoefficientY1;
            y2Symbol = SystemSymbol.CoefficientY2;
            y3Symbol = SystemSymbol.CoefficientY3;

            z1Symbol = SystemSymbol.CoefficientZ1;
            z2Symbol = SystemSymbol.CoefficientZ2;
            z3Symbol = SystemSymbol.CoefficientZ3;
        } else if (varIndex == Part.X.ordinal()) {
            x1Symbol = SystemSymbol.Constant1;
            x2Symbol = SystemSymbol.Constant2;
            x3Symbol = SystemSymbol.Constant3;

            y1Symbol = SystemSymbol.CoefficientY1;
            y2Symbol = SystemSymbol.CoefficientY2;
            y3Symbol = SystemSymbol.CoefficientY3;

            z1Symbol = SystemSymbol.CoefficientZ1;
            z2Symbol = SystemSymbol.CoefficientZ2;
            z3Symbol = SystemSymbol.CoefficientZ3;
        } else if (varIndex == Part.Y.ordinal()) {
            x1Symbol = SystemSymbol.CoefficientX1;
            x2Symbol = SystemSymbol.CoefficientX2;
            x3Symbol = SystemSymbol.CoefficientX3;

            y1Symbol = SystemSymbol.Constant1;
            y2Symbol = SystemSymbol.Constant2;
            y3Symbol = SystemSymbol.Constant3;

            z1Symbol = SystemSymbol.CoefficientZ1;
            z2Symbol = SystemSymbol.CoefficientZ2;
            z3Symbol = SystemSymbol.CoefficientZ3;
        } else if (varIndex == Part.Z.ordinal()) {
            x1Symbol = SystemSymbol.CoefficientX1;
            x2Symbol = SystemSymbol.CoefficientX2;
            x3Symbol = SystemSymbol.CoefficientX3;

            y1Symbol = SystemSymbol.CoefficientY1;
            y2Symbol = SystemSymbol.CoefficientY2;
            y3Symbol = SystemSymbol.CoefficientY3;

            z1Symbol = SystemSymbol.Constant1;
            z2Symbol = SystemSymbol.Constant2;
            z3Symbol = SystemSymbol.Constant3;
        } else {
            x1Symbol = null;
            x2Symbol = null;
            x3Symbol = null;

            y1Symbol = null;
            y2Symbol = null;
            y3Symbol = null;

            z1Symbol = null;
            z2Symbol = null;
            z3Symbol = null;
        }

        // Grid layout: each of the three rows lists its x, y and z cells in order, mirroring the
        // 2x2 matrix markup.
        if (!linesMode) {
            builder.appendTokens(getSolution(varIndex));
            builder.appendToken(" = ");
            builder.appendToken("<matrix>");
            builder.appendToken("<row>");
            builder.appendToken("<col>", x1Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<col>", y1Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<col>", z1Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<\\row>");
            builder.appendToken("<row>");
            builder.appendToken("<col>", x2Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<col>", y2Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<col>", z2Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<\\row>");
            builder.appendToken("<row>");
            builder.appendToken("<col>", x3Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<col>", y3Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<col>", z3Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("<\\col>");
            builder.appendToken("<\\row>");
            builder.appendToken("<\\matrix>");
        } else {
            // Expansion by the rule of Sarrus inside a lines block. The first row holds the three
            // positive diagonal products and the second row the three subtracted anti-diagonal
            // products.
            builder.appendTokens(getSolution(varIndex));
            builder.appendToken(" = ");
            builder.appendToken("<lines>");
            builder.appendToken("<row>");
            // Positive terms: x1*y2*z3 + y1*z2*x3 + z1*x2*y3. The first token carries x1 in
            // NotDisplay mode, like the first factor of the 2x2 expansion.
            builder.appendToken("<col>", x1Symbol.ordinal(), StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("*", y2Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", z3Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" + ", y1Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", z2Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", x3Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" + ", z1Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", x2Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", y3Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("<\\col>");
            builder.appendToken("<\\row>");
            builder.appendToken("<row>");
            // This column token is plain, since the line opens with a minus sign tied to x3. The
            // subtracted terms are x3*y2*z1, y3*z2*x1 and z3*x2*y1. Example: with w=t=c=1 and all
            // other entries 0, the lines give 1*1*1 + 0 + 0 - 0 - 0 - 0 = 1.
            builder.appendToken("<col>");
            builder.appendToken(" - ", x3Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", y2Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", z1Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ", y3Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", z2Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", x1Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ", z3Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", x2Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("*", y1Symbol.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken("<\\col>");
            builder.appendToken("<\\row>");
            builder.appendToken("<\\lines>");
        }

        // Each entry value is keyed by the symbol chosen for its grid position, so for Part.X the
        // w value replaces d1 rather than a1.
        HashMap<Integer, Expression> substitutions = null;

        if (w != null || x != null || y != null || s != null || t != null || u != null
                || a != null || b != null || c != null) {
            substitutions = new HashMap<>();
            if (w != null) {
                substitutions.put(x1Symbol.ordinal(), w);
            }

            if (x != null) {
                substitutions.put(y1Symbol.ordinal(), x);
            }

            if (y != null) {
                substitutions.put(z1Symbol.ordinal(), y);
            }

            if (s != null) {
                substitutions.put(x2Symbol.ordinal(), s);
            }

            if (t != null) {
                substitutions.put(y2Symbol.ordinal(), t);
            }

            if (u != null) {
                substitutions.put(z2Symbol.ordinal(), u);
            }

            if (a != null) {
                substitutions.put(x3Symbol.ordinal(), a);
            }

            if (b != null) {
                substitutions.put(y3Symbol.ordinal(), b);
            }

            if (c != null) {
                substitutions.put(z3Symbol.ordinal(), c);
            }
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    /**
     * States the case in which the main determinant is zero but at least one unknown's determinant
     * is not, which by Cramer's rule means the system has no solution. The intersection symbol
     * serves as "and" and the union symbol as "or".
     */
    public String[] getNonzeroCondition(boolean threeVariables) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendToken(Translator.translate("Dla "));
        builder.appendTokens(getSolution(Part.Main.ordinal()));
        builder.appendToken("=");
        builder.appendToken("0 ");
        builder.appendToken(IntervalSet.INTERSECTION_SYMBOL);
        builder.appendToken("(");
        builder.appendTokens(getSolution(Part.X.ordinal()));
        builder.appendToken(operatorSymbol(ComparisonOperator.NotEqual));
        builder.appendToken("0 ");
        builder.appendToken(IntervalSet.UNION_SYMBOL);
        builder.appendToken(" ");
        builder.appendTokens(getSolution(Part.Y.ordinal()));
        builder.appendToken(operatorSymbol(ComparisonOperator.NotEqual));
        builder.appendToken("0 ");

        // The parameter, not the field, decides whether W_z is listed. The Z name is cached only
        // when the field was true at construction.
        if (threeVariables) {
            builder.appendToken(IntervalSet.UNION_SYMBOL);
            builder.appendToken(" ");
            builder.appendTokens(getSolution(Part.Z.ordinal()));
            builder.appendToken(operatorSymbol(ComparisonOperator.NotEqual));
            builder.appendToken("0 ");
        }

        builder.appendToken(")");

        return builder.renderWithSubstitutions(null);
    }

    /**
     * Companion to getNonzeroCondition: the main determinant and every unknown's determinant equal
     * zero, all joined by the intersection symbol without grouping brackets.
     */
    public String[] getZeroCondition(boolean threeVariables) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendToken(Translator.translate("Dla "));
        builder.appendTokens(getSolution(Part.Main.ordinal()));
        builder.appendToken("=");
        builder.appendToken("0 ");
        builder.appendToken(IntervalSet.INTERSECTION_SYMBOL);
        builder.appendToken(" ");
        builder.appendTokens(getSolution(Part.X.ordinal()));
        builder.appendToken("=");
        builder.appendToken("0 ");
        builder.appendToken(IntervalSet.INTERSECTION_SYMBOL);
        builder.appendToken(" ");
        builder.appendTokens(getSolution(Part.Y.ordinal()));
        builder.appendToken("=");
        builder.appendToken("0 ");

        if (threeVariables) {
            builder.appendToken(IntervalSet.INTERSECTION_SYMBOL);
            builder.appendToken(" ");
            builder.appendTokens(getSolution(Part.Z.ordinal()));
            builder.appendToken("=");
            builder.appendToken("0 ");
        }

        return builder.renderWithSubstitutions(null);
    }

    /**
     * Two stacked equations with no hline wrapper.
     */
    public String[] getEquations(String[] eq1, String[] eq2) {
        return getEquationsWithHline(eq1, eq2, false);
    }

    public String[] getEquationsWithHline(String[] eq1, String[] eq2, boolean rHlineMode) {
        return buildEquations(eq1, eq2, null, rHlineMode);
    }

    /**
     * Three stacked equations. This path never adds the hline wrapper.
     */
    public String[] getEquationsWithThird(String[] eq1, String[] eq2, String[] eq3) {
        return buildEquations(eq1, eq2, eq3, false);
    }

    /**
     * Each non-null equation array becomes one row of an equations block, and eq3 adds a third row
     * only when given. The eq1 and eq2 arrays are appended as-is, so they should already be
     * rendered equation tokens, for example from getEquation.
     */
    public String[] buildEquations(String[] eq1, String[] eq2, String[] eq3,
                                             boolean rHlineMode) {

        StepBuilder builder = new StepBuilder(source);

        // The hline wrapper, with its "+" phrase, is opened before the block and closed after it,
        // so it encloses the whole system. Both checks read the same flag, which keeps the tags
        // paired.
        if (rHlineMode) {
            builder.appendToken("<hline>");
            builder.appendToken("<hlinephrase>");
            builder.appendToken("+");
            builder.appendToken("<\\hlinephrase>");
        }

        builder.appendToken("<equations>");
        builder.appendToken("<row>");
        builder.appendToken("<col>");
        builder.appendTokens(eq1);
        builder.appendToken("<\\col>");
        builder.appendToken("<\\row>");
        builder.appendToken("<row>");
        builder.appendToken("<col>");
        builder.appendTokens(eq2);
        builder.appendToken("<\\col>");
        builder.appendToken("<\\row>");

        if (eq3 != null) {
            builder.appendToken("<row>");
            builder.appendToken("<col>");
            builder.appendTokens(eq3);
            builder.appendToken("<\\col>");
            builder.appendToken("<\\row>");
        }

        builder.appendToken("<\\equations>");

        if (rHlineMode) {
            builder.appendToken("<\\hline>");
        }

        return builder.renderWithSubstitutions(null);
    }

}

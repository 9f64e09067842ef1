/*
 * Solves a Thales-theorem figure of six segment lengths A to F by deriving missing lengths from
 * two proportions the code applies: A·D = B·C, and first·fourth = second·(first + third) over the
 * groups (A, E, B, F) and (C, E, D, F). A typed value goes through createResult, which validates
 * it and stores it through a setter that reports the change to the base class. invalidate then
 * scans the rows again and again. canApplyRule picks a rule whose three operands are known, and
 * applyRuleOne or applyRuleTwo computes the value, stores it with setCell and records the formula
 * steps through the EquationFormatter. Rows derived this way are tracked in dirtyRows and nulled
 * again by clearCaches.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

/**
 * The data, labels, inputRows and dirtyRows fields, and the edit and result helpers used below,
 * come from ShapeTaskBase. This class only keeps the six segment values and maps row numbers to
 * them.
 */
public class ThalesConstruction extends ShapeTaskBase {

    /**
     * One field per segment, addressed by SegmentLabel ordinal through getCell and setCell. A null
     * value means the segment is not known yet, and the rule methods skip any rule with a null
     * operand.
     */
    private Expression valueA;
    private Expression valueB;
    private Expression valueC;
    private Expression valueD;
    private Expression valueE;
    private Expression valueF;

    /**
     * Builds every displayed formula from the same CellStore and label map as the task, so formula
     * text and cell values use the same row numbering.
     */
    private EquationFormatter formulas;

    public ThalesConstruction() {
        this(EquationFormatter.buildDefaultContext(), EquationFormatter.segmentLabels());
    }

    /**
     * formulas is created last because it reads this.data and this.labels, which must already be
     * assigned.
     */
    public ThalesConstruction(CellStore d, LinkedHashMap<Integer, String> e) {
        this.data = d;
        this.labels = e;
        formulas = new EquationFormatter(this.data, this.labels);
    }

    /**
     * Static twin of getTitle, for callers that need the title without an instance; both return
     * the same translated text.
     */
    public static String getTitle4() {
        return Translator.translate("Twierdzenie Talesa"); //$NON-NLS-1$
    }

    @Override
    public String getTitle() {
        return Translator.translate("Twierdzenie Talesa"); //$NON-NLS-1$
    }

    @Override
    public ShapeType getKeys() {
        return ShapeType.ThalesTheorem;
    }

    public Expression getValueA() {
        return valueA;
    }

    /**
     * The previous value is captured before overwriting so the base class gets both old and new
     * values. Every setValue method below follows the same pattern for its own segment.
     */
    public void setValueA(Expression expression) {
        final Expression f = valueA;
        valueA = expression;
        super.setInputWithChange(SegmentLabel.A.ordinal(), valueA, f);
    }

    public Expression getValueB() {
        return valueB;
    }

    public void setValueB(Expression expression) {
        final Expression f = valueB;
        valueB = expression;
        super.setInputWithChange(SegmentLabel.B.ordinal(), valueB, f);
    }

    public Expression getValueC() {
        return valueC;
    }

    public void setValueC(Expression expression) {
        final Expression f = valueC;
        valueC = expression;
        super.setInputWithChange(SegmentLabel.C.ordinal(), valueC, f);
    }

    public Expression getValueD() {
        return valueD;
    }

    public void setValueD(Expression expression) {
        final Expression f = valueD;
        valueD = expression;
        super.setInputWithChange(SegmentLabel.D.ordinal(), valueD, f);
    }

    public Expression getValueE() {
        return valueE;
    }

    public void setValueE(Expression expression) {
        final Expression f = valueE;
        valueE = expression;
        super.setInputWithChange(SegmentLabel.E.ordinal(), valueE, f);
    }

    public Expression getValueF() {
        return valueF;
    }

    public void setValueF(Expression expression) {
        final Expression f = valueF;
        valueF = expression;
        super.setInputWithChange(SegmentLabel.F.ordinal(), valueF, f);
    }

    /**
     * Nulls the six local values before the base clears its own state, so getCell reports every
     * segment as unknown afterwards.
     */
    @Override
    public void clearAll() {
        valueA = null;
        valueB = null;
        valueC = null;
        valueD = null;
        valueE = null;
        valueF = null;
        super.clearAll();
    }

    /**
     * Writes the field directly. Unlike the setValue methods, it does not call setInputWithChange.
     * The rule methods and clearCaches use it, so derived or cleared values are not reported as
     * user inputs.
     */
    @Override
    public void setCell(int row, Expression value) {
        // Any row outside 0 to 5 throws ArrayIndexOutOfBoundsException here. The same lookup in
        // getCell, createResult and buildResult behaves the same way.
        SegmentLabel variable = SegmentLabel.values()[row];
        switch (variable) {
            case A:
                valueA = value;
                break;
            case B:
                valueB = value;
                break;
            case C:
                valueC = value;
                break;
            case D:
                valueD = value;
                break;
            case E:
                valueE = value;
                break;
            case F:
                valueF = value;
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the value is accepted and stored. Otherwise it returns the Validation
     * holding the errors and leaves the stored value unchanged.
     */
    @Override
    public Validation createResult(int row, Expression expression) {
        SegmentLabel label = SegmentLabel.values()[row];
        Validation result = null;
        // The row is recalculated before validation, so the E and F limits in buildResult see the
        // current value of the other segment.
        recalculateRow(row);
        Validation validation = buildResult(row, expression);
        // Only an error-free value goes through a setter, so only accepted values are reported to
        // the base class as inputs.
        if (!validation.hasErrors()) {
            switch (label) {
                case A:
                    setValueA(expression);
                    break;
                case B:
                    setValueB(expression);
                    break;
                case C:
                    setValueC(expression);
                    break;
                case D:
                    setValueD(expression);
                    break;
                case E:
                    setValueE(expression);
                    break;
                case F:
                    setValueF(expression);
                    break;
                default:
                    break;
            }
        } else {
            result = validation;
        }
        return result;
    }

    /**
     * Builds the range check for one candidate value. A non-positive number is clamped to a lower
     * bound of 0, E is capped at F, and F is floored at E. A null value returns a Validation with
     * no messages, so clearing a cell is always accepted.
     */
    private Validation buildResult(int row, Expression value) {
        SegmentLabel label = SegmentLabel.values()[row];
        Validation validation = new Validation(row, data.getCell(row));
        if (value != null) {
            double doubleValue = value.evaluate();
            Bounds bounds = new Bounds(doubleValue);
            // A value that evaluates to NaN or infinity gets an error message and no range check
            // at all.
            if (!Double.isNaN(bounds.getScale()) && !Double.isInfinite(bounds.getScale())) {
                // When the evaluated value is zero or negative, the lower bound becomes 0
                // inclusive. checkRange then judges the value against a minimum of 0.
                if (bounds.getScale() <= 0.0d) {
                    bounds.setMin(0.0d);
                    bounds.setMinInclusive(true);
                }

                switch (label) {
                    // E may not exceed F. When F is known and both the value and the current
                    // maximum are at least F, the maximum is lowered to F inclusive. For example,
                    // with F = 10 a typed E of 12 is checked against a maximum of 10.
                    case E:
                        if (valueF != null) {
                            double yValue = valueF.evaluate();
                            if (MathUtils.greaterOrEqual(bounds.getScale(), yValue)
                                    && MathUtils.greaterOrEqual(bounds.getMax(), yValue)) {
                                bounds.setMax(yValue);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    // F may not be below E, which mirrors the E case. When E is known and both the
                    // value and the current minimum are at most E, the minimum is raised to E
                    // inclusive.
                    case F:
                        if (valueE != null) {
                            double zValue = valueE.evaluate();
                            if (MathUtils.lessOrEqual(bounds.getScale(), zValue)
                                    && MathUtils.lessOrEqual(bounds.getMin(), zValue)) {
                                bounds.setMin(zValue);
                                bounds.setMinInclusive(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The bounds collected above are passed to the base check, which adds its messages
                // to the same Validation that createResult inspects.
                super.checkRange(validation, bounds.getMin(), bounds.isMinInclusive(),
                        bounds.getMax(), bounds.isMaxInclusive());
            } else {
                validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość"))); //$NON-NLS-1$
            }
        }
        return validation;
    }

    /**
     * Each row marked dirty (derived by a rule) is nulled locally before the base clears its
     * caches, so derived values do not outlive the inputs they came from.
     */
    @Override
    public void clearCaches() {
        for (Integer variable : dirtyRows) {
            setCell(variable, (Expression) null);
        }
        super.clearCaches();
    }

    /**
     * Reads through the getters. Rows with no value yet return null, which is how the rule methods
     * detect missing operands.
     */
    @Override
    public Expression getCell(int row) {
        Expression value;
        SegmentLabel variable = SegmentLabel.values()[row];
        switch (variable) {
            case A:
                value = getValueA();
                break;
            case B:
                value = getValueB();
                break;
            case C:
                value = getValueC();
                break;
            case D:
                value = getValueD();
                break;
            case E:
                value = getValueE();
                break;
            case F:
                value = getValueF();
                break;
            default:
                value = null;
        }
        return value;
    }

    /**
     * Propagates known values until nothing new can be derived. Each pass tries the targets in the
     * fixed order A to F, and the loop ends after a pass in which no rule fired. For example, with
     * inputs A = 2, B = 3 and E = 4, the first pass fills F = 4·(2+3)/2 = 10. The second pass
     * finds no rule for C or D and stops.
     */
    @Override
    protected void invalidate() {
        boolean found;
        recomputeInputs();
        // processed is a separate list, so adding to it leaves inputRows and dirtyRows unchanged.
        // It may hold duplicates, which is harmless because it is only queried with contains.
        ArrayList<Integer> processed = ((ArrayList<Integer>) inputRows.clone());
        processed.addAll(((ArrayList<Integer>) dirtyRows.clone()));

        do {
            found = false;
            SegmentLabel row = SegmentLabel.A;

            // Within one pass processed is not updated, so a value derived here only unlocks other
            // rules in the next pass.
            if (canApplyRule(row, processed)) {
                markDirty(row.ordinal());
                found = true;
            }
            row = SegmentLabel.B;
            if (canApplyRule(row, processed)) {
                markDirty(row.ordinal());
                found = true;
            }
            row = SegmentLabel.C;
            if (canApplyRule(row, processed)) {
                markDirty(row.ordinal());
                found = true;
            }
            row = SegmentLabel.D;
            if (canApplyRule(row, processed)) {
                markDirty(row.ordinal());
                found = true;
            }
            row = SegmentLabel.E;
            if (canApplyRule(row, processed)) {
                markDirty(row.ordinal());
                found = true;
            }
            row = SegmentLabel.F;
            if (canApplyRule(row, processed)) {
                markDirty(row.ordinal());
                found = true;
            }

            // Rows marked dirty in this pass become known operands for the next pass.
            processed.addAll(((ArrayList<Integer>) dirtyRows.clone()));

        } while (found);
    }

    /**
     * Returns true only if it actually ran a rule for the target. A target already in processed,
     * whether entered or already derived, is never recomputed. Rule one (the A, B, C, D
     * proportion) is tried before rule two.
     */
    private boolean canApplyRule(SegmentLabel action, ArrayList<Integer> processed) {
        boolean result = false;
        if (!processed.contains(action.ordinal())) {
            switch (action) {
                // For A and B, rule two can only use the group (A, E, B, F), since both belong to
                // it.
                case A:
                    if (processed.contains(SegmentLabel.B.ordinal()) && processed.contains(SegmentLabel.C.ordinal()) && processed.contains(SegmentLabel.D.ordinal())) {
                        applyRuleOne(action, SegmentLabel.A, SegmentLabel.B, SegmentLabel.C, SegmentLabel.D);
                        result = true;
                    } else if (processed.contains(SegmentLabel.B.ordinal()) && processed.contains(SegmentLabel.E.ordinal()) && processed.contains(SegmentLabel.F.ordinal())) {
                        applyRuleTwo(action, SegmentLabel.A, SegmentLabel.E, SegmentLabel.B, SegmentLabel.F);
                        result = true;
                    }
                    break;
                case B:
                    if (processed.contains(SegmentLabel.A.ordinal()) && processed.contains(SegmentLabel.C.ordinal()) && processed.contains(SegmentLabel.D.ordinal())) {
                        applyRuleOne(action, SegmentLabel.A, SegmentLabel.B, SegmentLabel.C, SegmentLabel.D);
                        result = true;
                    } else if (processed.contains(SegmentLabel.A.ordinal()) && processed.contains(SegmentLabel.E.ordinal()) && processed.contains(SegmentLabel.F.ordinal())) {
                        applyRuleTwo(action, SegmentLabel.A, SegmentLabel.E, SegmentLabel.B, SegmentLabel.F);
                        result = true;
                    }
                    break;
                // For C and D, rule two can only use the group (C, E, D, F).
                case C:
                    if (processed.contains(SegmentLabel.B.ordinal()) && processed.contains(SegmentLabel.A.ordinal()) && processed.contains(SegmentLabel.D.ordinal())) {
                        applyRuleOne(action, SegmentLabel.A, SegmentLabel.B, SegmentLabel.C, SegmentLabel.D);
                        result = true;
                    } else if (processed.contains(SegmentLabel.D.ordinal()) && processed.contains(SegmentLabel.E.ordinal()) && processed.contains(SegmentLabel.F.ordinal())) {
                        applyRuleTwo(action, SegmentLabel.C, SegmentLabel.E, SegmentLabel.D, SegmentLabel.F);
                        result = true;
                    }
                    break;
                case D:
                    if (processed.contains(SegmentLabel.B.ordinal()) && processed.contains(SegmentLabel.C.ordinal()) && processed.contains(SegmentLabel.A.ordinal())) {
                        applyRuleOne(action, SegmentLabel.A, SegmentLabel.B, SegmentLabel.C, SegmentLabel.D);
                        result = true;
                    } else if (processed.contains(SegmentLabel.C.ordinal()) && processed.contains(SegmentLabel.E.ordinal()) && processed.contains(SegmentLabel.F.ordinal())) {
                        applyRuleTwo(action, SegmentLabel.C, SegmentLabel.E, SegmentLabel.D, SegmentLabel.F);
                        result = true;
                    }
                    break;
                // E and F belong to both rule-two groups, so each tries (A, E, B, F) first and
                // then falls back to (C, E, D, F).
                case E:
                    if (processed.contains(SegmentLabel.B.ordinal()) && processed.contains(SegmentLabel.A.ordinal()) && processed.contains(SegmentLabel.F.ordinal())) {
                        applyRuleTwo(action, SegmentLabel.A, SegmentLabel.E, SegmentLabel.B, SegmentLabel.F);
                        result = true;
                    } else if (processed.contains(SegmentLabel.C.ordinal()) && processed.contains(SegmentLabel.D.ordinal()) && processed.contains(SegmentLabel.F.ordinal())) {
                        applyRuleTwo(action, SegmentLabel.C, SegmentLabel.E, SegmentLabel.D, SegmentLabel.F);
                        result = true;
                    }
                    break;
                case F:
                    if (processed.contains(SegmentLabel.B.ordinal()) && processed.contains(SegmentLabel.A.ordinal()) && processed.contains(SegmentLabel.E.ordinal())) {
                        applyRuleTwo(action, SegmentLabel.A, SegmentLabel.E, SegmentLabel.B, SegmentLabel.F);
                        result = true;
                    } else if (processed.contains(SegmentLabel.C.ordinal()) && processed.contains(SegmentLabel.D.ordinal()) && processed.contains(SegmentLabel.E.ordinal())) {
                        applyRuleTwo(action, SegmentLabel.C, SegmentLabel.E, SegmentLabel.D, SegmentLabel.F);
                        result = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Solves first·fourth = second·third for whichever of the four is output. A, B and C are local
     * labels chosen so that output = A·B / C. For example, output = fourth gives second·third /
     * first, so with A = 2, B = 3 and C = 4, D = 3·4/2 = 6.
     */
    public void applyRuleOne(SegmentLabel output, SegmentLabel first, SegmentLabel second, SegmentLabel third, SegmentLabel fourth) {
        SegmentLabel A = null;
        SegmentLabel B = null;
        SegmentLabel C;

        // The label order matters. Each branch must put the two factors on the same side as the
        // output's partner into A and B, and the divisor into C.
        if (output == first) {
            A = second;
            B = third;
            C = fourth;
        } else if (output == third) {
            A = first;
            B = fourth;
            C = second;
        } else if (output == second) {
            A = first;
            B = fourth;
            C = third;
        } else if (output == fourth) {
            A = second;
            B = third;
            C = first;
        } else {
            C = null;
        }
        // The operands are read after the labels are chosen. If any is still unknown, nothing is
        // written and no edit is begun.
        Expression a = getCell(A.ordinal());
        Expression b = getCell(B.ordinal());
        Expression c = getCell(C.ordinal());

        if (a != null && b != null && c != null) {
            int row = output.ordinal();
            beginEdit(row);

            // The first three nodes show the general proportion, its cross-multiplied form and the
            // solved form in symbols, before any numbers are substituted.
            getResult(row).addNode(new TokenNode(formulas.formatSumEquation(first.ordinal(), second.ordinal(), third.ordinal(), fourth.ordinal())));
            getResult(row).addNode(new TokenNode(formulas.formatProductEquation(first.ordinal(), second.ordinal(), third.ordinal(), fourth.ordinal())));
            getResult(row).addNode(new TokenNode(formulas.formatScaledEquation(output.ordinal(), A.ordinal(), B.ordinal(), C.ordinal())));

            // resetFormulas receives the three operand rows before the substituted formula is
            // added, so that line is built against exactly the values used in the computation.
            resetFormulas(row, new int[]{A.ordinal(), B.ordinal(), C.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.formatScaledEquation(output.ordinal(), A.ordinal(), B.ordinal(), C.ordinal(), a, b, c)));

            // Builds a·b divided by c with Sum.Operator.Division. The divisor is a copy of c, and
            // the result is simplified before setCell stores it without registering it as an
            // input.
            Sum result = new Sum(Sum.product(a, b), Sum.Operator.Division);
            result.addOperand(c.copy());
            result.simplify();
            setCell(row, result);

            getResult(row).addNode(new TokenNode(formulas.format(row, result)));
            endEdit(row);
        }
    }

    /**
     * Solves first·fourth = second·(first + third) for the output. P, M and N are the three other
     * labels, arranged per branch so the matching formula below applies. For example, with first =
     * A = 2, second = E = 4, third = B = 3 and an unknown F, the fourth branch gives 4·(2+3)/2 =
     * 10.
     */
    public void applyRuleTwo(SegmentLabel output, SegmentLabel first, SegmentLabel second, SegmentLabel third, SegmentLabel fourth) {
        SegmentLabel N = null;
        SegmentLabel M = null;
        SegmentLabel P;
        // Each branch assigns P, M and N differently, and the result formula in the same branch
        // depends on that exact assignment.
        if (output == first) {
            N = fourth;
            M = second;
            P = third;
        } else if (output == third) {
            N = second;
            M = fourth;
            P = first;
        } else if (output == second) {
            N = third;
            M = fourth;
            P = first;
        } else if (output == fourth) {
            N = third;
            M = first;
            P = second;
        } else {
            P = null;
        }

        Expression p = getCell(P.ordinal());
        Expression m = getCell(M.ordinal());
        Expression n = getCell(N.ordinal());

        // The rule only runs when all three operands are known, so a partially filled group leaves
        // the output untouched.
        if (p != null && m != null && n != null) {
            int row = output.ordinal();
            beginEdit(row);

            // The symbolic form is shown before the numbers. The repeated first ordinal reflects
            // the first + third sum in the proportion.
            getResult(row).addNode(new TokenNode(formulas.formatSumEquation(first.ordinal(), second.ordinal(), first.ordinal(), third.ordinal(), fourth.ordinal())));
            getResult(row).addNode(new TokenNode(formulas.formatProductWithTerms(first.ordinal(), second.ordinal(), first.ordinal(), third.ordinal(), fourth.ordinal())));
            getResult(row).addNode(new TokenNode(formulas.formatSumEquationWithCoefficient(output.ordinal(), first.ordinal(), second.ordinal(), first.ordinal(), third.ordinal(), fourth.ordinal())));

            // The operand rows are registered with the formatter before the substituted formula
            // that shows their values.
            resetFormulas(row, new int[]{P.ordinal(), M.ordinal(), N.ordinal()});

            Sum result;
            // first = third·second / (fourth − second), with the difference built as n + (−1)·m.
            // For example, E = 4, B = 3 and F = 10 give A = 3·4/(10−4) = 2.
            if (output == first) {
                getResult(row).addNode(new TokenNode(formulas.formatSumEquationWithCoefficient(output.ordinal(), first.ordinal(), second.ordinal(), first.ordinal(), third.ordinal(), fourth.ordinal(), null, m, p, n)));
                result = new Sum(Sum.product(p, m), Sum.Operator.Division);
                result.addOperand(Sum.sum(n, Sum.product(new Fraction2(-1L), m)));
                result.simplify();
            } else if (output == third) {
                getResult(row).addNode(new TokenNode(formulas.formatSumEquationWithCoefficient(output.ordinal(), first.ordinal(), second.ordinal(), first.ordinal(), third.ordinal(), fourth.ordinal(), p, n, null, m)));
                result = new Sum(Sum.product(p, Sum.sum(m, Sum.product(new Fraction2(-1L), n))), Sum.Operator.Division);
                result.addOperand(n.copy());
                result.simplify();
            } else if (output == second) {
                getResult(row).addNode(new TokenNode(formulas.formatSumEquationWithCoefficient(output.ordinal(), first.ordinal(), second.ordinal(), first.ordinal(), third.ordinal(), fourth.ordinal(), p, null, n, m)));
                result = new Sum(Sum.product(p, m), Sum.Operator.Division);
                result.addOperand(Sum.sum(p, n));
                result.simplify();
            } else if (output == fourth) {
                getResult(row).addNode(new TokenNode(formulas.formatSumEquationWithCoefficient(output.ordinal(), first.ordinal(), second.ordinal(), first.ordinal(), third.ordinal(), fourth.ordinal(), m, p, n, null)));
                result = new Sum(Sum.product(p, Sum.sum(m, n)), Sum.Operator.Division);
                result.addOperand(m.copy());
                result.simplify();
            } else {
                result = null;
            }

            // Stored with setCell, so the derived value does not count as a user input. The final
            // node shows the row with its computed expression.
            setCell(row, result);
            getResult(row).addNode(new TokenNode(formulas.format(row, result)));
            endEdit(row);
        }
    }

    /**
     * Returns one translated group of four reference formulas: the A, B, C, D proportion in two
     * arrangements and the rule-two form for each of the groups (A, E, B, F) and (C, E, D, F).
     * None of them depends on the current cell values.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> groups = new ArrayList<>();
        NodeGroup group1 = new NodeGroup();
        group1.setName(Translator.translate("Wzory"));

        group1.addNode(new TokenNode(formulas.formatSumEquation(SegmentLabel.A.ordinal(), SegmentLabel.B.ordinal(), SegmentLabel.C.ordinal(), SegmentLabel.D.ordinal())));
        group1.addNode(new TokenNode(formulas.formatSumEquation(SegmentLabel.A.ordinal(), SegmentLabel.C.ordinal(), SegmentLabel.B.ordinal(), SegmentLabel.D.ordinal())));
        group1.addNode(new TokenNode(formulas.formatSumEquation(SegmentLabel.A.ordinal(), SegmentLabel.E.ordinal(), SegmentLabel.A.ordinal(), SegmentLabel.B.ordinal(), SegmentLabel.F.ordinal())));
        group1.addNode(new TokenNode(formulas.formatSumEquation(SegmentLabel.C.ordinal(), SegmentLabel.E.ordinal(), SegmentLabel.C.ordinal(), SegmentLabel.D.ordinal(), SegmentLabel.F.ordinal())));
        groups.add(group1);
        return groups;
    }
}

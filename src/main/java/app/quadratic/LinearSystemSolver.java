package app.quadratic;

import app.calc.TextStyle;
import symbolic.algebra.Expression;
import symbolic.algebra.Expression2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

/**
 * Solves a system of two linear equations in x and y, a1*x + b1*y = d1 and a2*x + b2*y = d2, and
 * renders the steps through LinearSystem.
 */
public class LinearSystemSolver {

    /**
     * solve compares its argument with getValue(). Only BySubstitution (0) adds steps beyond the
     * two equations.
     */
    public enum SolvingMethod {
        BySubstitution(0);

        private final int value;

        SolvingMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private LinearSystem formatter;
    private CoefficientSet coefficientX1;
    private CoefficientSet coefficientY1;
    private CoefficientSet coefficientX2;
    private CoefficientSet coefficientY2;
    private Expression constant1;
    private Expression constant2;

    /**
     * Only x and y are solved. getEquation always passes null for the z term.
     */
    public LinearSystemSolver(boolean threeVariables) {
        formatter = new LinearSystem(LinearSystem.createCoefficients(threeVariables), null, threeVariables);
    }

    public LinearSystem getFormatter() {
        return formatter;
    }

    /**
     * The labels stand for x, y and z in the rendered equations; coefficients set afterwards are
     * bound to them.
     */
    public void setLabels(String[] x, String[] y, String[] z) {
        formatter.setXLabel(x);
        formatter.setYLabel(y);
        formatter.setZLabel(z);
    }

    /**
     * The x label is read when this is called, so setLabels has to come first.
     */
    public void setCoefficientX1(Expression value) {
        coefficientX1 = new CoefficientSet(SystemSymbol.CoefficientX1, value, formatter.getXLabel());
    }

    public void setCoefficientY1(Expression value) {
        coefficientY1 = new CoefficientSet(SystemSymbol.CoefficientY1, value, formatter.getYLabel());
    }

    public void setCoefficientX2(Expression value) {
        coefficientX2 = new CoefficientSet(SystemSymbol.CoefficientX2, value, formatter.getXLabel());
    }

    public void setCoefficientY2(Expression value) {
        coefficientY2 = new CoefficientSet(SystemSymbol.CoefficientY2, value, formatter.getYLabel());
    }

    public void setConstant1(Expression value) {
        constant1 = value;
    }

    public void setConstant2(Expression value) {
        constant2 = value;
    }

    /**
     * Equation 1 or 2 with the values set so far; a value not set shows its symbol.
     */
    public String[] getEquation(int row) {
        // Any row other than 1 reads equation 2.
        CoefficientSet x = row == 1 ? coefficientX1 : coefficientX2;
        CoefficientSet y = row == 1 ? coefficientY1 : coefficientY2;
        return formatter.getEquationWithValues(row, false, x != null ? x.getExpression() : null,
                y != null ? y.getExpression() : null, null, row == 1 ? constant1 : constant2);
    }

    /**
     * This is false when a value is missing, when both y coefficients are zero, or when the
     * reduced x coefficient is zero or NaN.
     */
    public boolean hasResults() {
        return getResultX() != null;
    }

    public Expression getResultX() {
        int row = substitutedRow();
        Expression result = null;
        if (row != 0) {
            Expression factor = reducedCoefficient(row);
            // A zero factor means a'b - ab' = 0. The system then has no single solution, so no
            // result is given.
            if (isNonZero(factor)) {
                result = quotient(reducedConstant(row), factor);
            }
        }
        return result;
    }

    public Expression getResultY() {
        Expression x = getResultX();
        // y comes from the same row that y was taken from, with x put back in.
        return x != null ? yFrom(substitutedRow(), x) : null;
    }

    /**
     * By substitution: y is taken from the first equation whose y coefficient is not zero and put
     * into the other one, which leaves an equation in x alone.
     */
    public NodeGroup solve(int method) {
        NodeGroup steps = new NodeGroup();
        steps.addNode(new TokenNode(formatter.getEquations(getEquation(1), getEquation(2))));

        int row = substitutedRow();
        // With no usable row, only the two equations are shown.
        if (method == SolvingMethod.BySubstitution.getValue() && row != 0) {
            CoefficientSet y = row == 1 ? coefficientY1 : coefficientY2;
            // rest is d - a*x. The step shows b*y = d - a*x, divided by b.
            Expression rest = Sum.sum(constant(row), Sum.negate(coefficientX(row).getSolvedExpression()));
            steps.addNode(new TokenNode(formatter.getOperationEquation(y.getSolvedExpression(), rest,
                    y.getExpression(), Sum.Operator.Division)));

            Expression2 yLabel = new Expression2("y", formatter.getYLabel());
            Expression2 xLabel = new Expression2("x", formatter.getXLabel());
            steps.addNode(new TokenNode(formatter.getOperationEquation(yLabel, quotient(rest, y.getExpression()), null, null)));

            Expression factor = reducedCoefficient(row);
            // This step is shown even when factor is zero. In that case getResultX is null and the
            // result lines are left out.
            steps.addNode(new TokenNode(formatter.getOperationEquation(Sum.product(factor, xLabel), reducedConstant(row),
                    factor, Sum.Operator.Division)));

            Expression x = getResultX();
            if (x != null) {
                steps.addNode(new TokenNode(formatter.format(formatter.getXLabel(), x), 0, 0, TextStyle.NormalBold));
                steps.addNode(new TokenNode(formatter.format(formatter.getYLabel(), yFrom(row, x)), 0, 0, TextStyle.NormalBold));
            }
        }

        return steps;
    }

    /**
     * The equation that y is taken from: 1 or 2, or 0 when neither has a y coefficient other than
     * zero (or a coefficient is missing).
     */
    private int substitutedRow() {
        // All six values must be set, otherwise the result is 0.
        if (coefficientX1 == null || coefficientY1 == null || coefficientX2 == null || coefficientY2 == null
                || constant1 == null || constant2 == null) {
            return 0;
        }
        // Row 1 wins when both y coefficients are non-zero.
        return isNonZero(coefficientY1.getExpression()) ? 1 : isNonZero(coefficientY2.getExpression()) ? 2 : 0;
    }

    private CoefficientSet coefficientX(int row) {
        return row == 1 ? coefficientX1 : coefficientX2;
    }

    private Expression coefficientY(int row) {
        return (row == 1 ? coefficientY1 : coefficientY2).getExpression();
    }

    private Expression constant(int row) {
        return row == 1 ? constant1 : constant2;
    }

    /**
     * The x coefficient of the other equation once y = (d - a*x) / b of this row is put in:
     * a' - b' * a / b.
     */
    private Expression reducedCoefficient(int row) {
        // 3 - row maps 1 to 2 and 2 to 1. Example: x + y = 3 and x - y = 1 give row 1 and factor 1
        // - (-1)*1/1 = 2.
        int other = 3 - row;
        return Sum.sum(coefficientX(other).getExpression(), Sum.negate(quotient(
                Sum.product(coefficientY(other), coefficientX(row).getExpression()), coefficientY(row))));
    }

    /**
     * The right side of that equation: d' - b' * d / b.
     */
    private Expression reducedConstant(int row) {
        int other = 3 - row;
        // In the same example, 1 - (-1)*3/1 = 4, so x = 4/2 = 2, and yFrom gives y = (3 - 1*2)/1 =
        // 1.
        return Sum.sum(constant(other), Sum.negate(quotient(Sum.product(coefficientY(other), constant(row)),
                coefficientY(row))));
    }

    private Expression yFrom(int row, Expression x) {
        return quotient(Sum.sum(constant(row), Sum.negate(Sum.product(coefficientX(row).getExpression(), x))),
                coefficientY(row));
    }

    /**
     * simplify works on result in place. The operands are copied so that the stored coefficients
     * and constants stay as entered.
     */
    private static Expression quotient(Expression numerator, Expression denominator) {
        Expression result = Sum.quotient(numerator.copy(), denominator.copy());
        result.simplify();
        return result;
    }

    /**
     * A value that evaluates to NaN counts as zero, as does anything within epsilon of 0.
     */
    private static boolean isNonZero(Expression value) {
        double number = value.evaluate();
        return !Double.isNaN(number) && !MathUtils.equalsWithinEpsilon(number, 0);
    }
}

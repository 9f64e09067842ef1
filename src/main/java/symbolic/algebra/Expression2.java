/*
 * Holds a named symbol with a Fraction value and combines it with other Expression nodes, mostly
 * by building Sum nodes. Same-symbol factors in multiply() are merged by adding their Fractions.
 * reciprocal() then splits any whole part off into a separate node. Because getFraction() hands
 * out the live Fraction and multiply() edits Sum operands in place, an operand passed in may come
 * back changed. For display, getLines() emits the variables or the symbol, then power and color
 * encodings from FormulaTags, and toStrings() turns that list into an array.
 */
package symbolic.algebra;

import app.calc.PaletteColor;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A named symbol with a Fraction value and optional display lines. Most operations mutate the
 * value in place, so a caller that needs the original must call copy() first.
 */
public class Expression2 implements Expression, Cloneable {

    /**
     * Compared with equals() in addTerms, multiply and substitute, and returned alone by
     * toString().
     */
    private String symbol;
    private Fraction value;
    /**
     * Stored by setVisible() and returned by isZero(); when false, getLines() also appends the
     * power encoding.
     */
    private boolean skipChildren;
    /**
     * When non-null, getLines() appends a color encoding for it.
     */
    private PaletteColor tag;
    /**
     * When non-null, these lines replace the symbol in getLines().
     */
    private String[] variables;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning is routed through copy(), which also copies the Fraction, so a clone never
        // shares its value with this.
        return copy();
    }

    /**
     * Defaults the value to 1.
     */
    public Expression2(String symbol) {
        this(symbol, new Fraction(1L));
    }

    public Expression2(String symbol, Fraction value) {
        this.symbol = symbol;
        this.value = value;
    }

    /**
     * The given lines are shown instead of the symbol; the value defaults to 1.
     */
    public Expression2(String symbol, String[] variables) {
        this(symbol, variables, new Fraction(1L));
    }

    public Expression2(String symbol, String[] variables, Fraction value) {
        this.symbol = symbol;
        this.variables = variables;
        this.value = value;
    }

    /** {@inheritDoc} */
    @Override
    public double evaluate() {
        // Gives 1 only when the value is zero, so each equalsWithinEpsilon(evaluate(), 1) test in
        // multiply() holds for an Expression2 exactly when its value is zero.
        return value.isZero() ? 1 : Double.NaN;
    }

    /** {@inheritDoc} */
    @Override
    public Fraction getFraction() {
        // Returns the live Fraction, so a caller that changes it changes this term.
        return value;
    }

    @Override
    public void setFraction(Fraction fraction) {
        value = fraction;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isZero() {
        // Reports the flag stored by setVisible(), not anything derived from value.
        return skipChildren;
    }

    @Override
    public void setVisible(boolean visible) {
        skipChildren = visible;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setVariables(String[] variables) {
        this.variables = variables;
    }

    /** {@inheritDoc} */
    @Override
    public Expression divide(Fraction operand) {
        // The product lands in value and null is returned, so the caller must keep reading this
        // term.
        value.multiply(operand);
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void simplify() {
        // Reduces value where it is stored, before reciprocal() compares numerator and
        // denominator.
        value.reduce();
    }

    /** {@inheritDoc} */
    @Override
    public Expression reciprocal() {
        // Splits value into a whole part, returned as a new node, and a remainder in the range 0
        // to 1 kept here. With 7/3, the result is the symbol with value 2 and this keeps 1/3. With
        // -7/3, this first keeps -1/3 and the whole part is -2. That part is then negated and
        // raised to 3, giving the Division Sum 1 over the symbol with value 3, while this becomes
        // 2/3. The check holds: -3 + 2/3 = -7/3. Null means nothing was split off.
        Expression temp1, reciprocal = null;
        simplify();
        // Only fractions with a larger numerator than denominator and a denominator above 1 have a
        // whole part; whole numbers (denominator 1) are left alone.
        if (MathUtils.abs(value.getNumerator()) > MathUtils.abs(value.getDenominator()) &&
            value.getDenominator() > 1) {
            reciprocal = new Expression2(symbol);
            long sign = value.getNumerator() < 0 ? -1 : 1;
            // Integer division truncates the magnitude, and the sign is put back afterwards, so
            // -7/3 gives -2 rather than -3.
            reciprocal.setFraction(new Fraction((MathUtils.abs(value.getNumerator()) /
                                                 value.getDenominator() * sign)));
            // Keeps the signed remainder over the same denominator: -7/3 becomes -1/3.
            value.setNumerator(sign * (MathUtils.abs(value.getNumerator()) %
                           value.getDenominator()));
        }
        // A negative remainder is moved up by 1 into the range 0 to 1. The matching -1 is carried
        // as a division by the symbol, so the total stays the same.
        if (value.value() < 0 && value.getDenominator() > 1) {
            if (reciprocal != null) {
                if (reciprocal.getFraction().value() < 0) {
                    temp1 = new Sum(new Fraction2(1L), Sum.Operator.Division);
                    reciprocal.invert();
                    reciprocal.getFraction().add(new Fraction(1L));
                    ((Sum)temp1).addOperand(reciprocal);
                    reciprocal = temp1;
                } else {
                    reciprocal = null;
                }
            } else {
                // With no whole part, such as -1/3, the -1 becomes 1 over the bare symbol (value
                // 1), and this becomes 2/3.
                temp1 = new Sum(new Fraction2(1L), Sum.Operator.Division);
                ((Sum)temp1).addOperand(new Expression2(symbol));
                reciprocal = temp1;
            }
            value.add(new Fraction(1L));
        }
        return reciprocal;
    }

    /** {@inheritDoc} */
    @Override
    public Expression add(Expression operand) {
        return addTerms(operand, false);
    }

    /**
     * reversed only changes which operand comes first in a new Addition Sum; the sum itself is the
     * same.
     */
    public Expression addTerms(Expression operand, boolean reversed) {
        // Holds this so the reversed ternaries can put it second.
        Expression temp1 = this;
        Sum temp2;
        if (operand instanceof Expression2) {
            // Equal symbols with values equal within epsilon fold into 2 times this term, rather
            // than an Addition of two equal terms.
            if (((Expression2)operand).getSymbol().equals(symbol) &&
                MathUtils.equalsWithinEpsilon(value.value(), ((Expression2)operand).getFraction().value())) {
                temp2 = new Sum(new Fraction2(2L), Sum.Operator.Multiplication);
                temp2.addOperand(this);
            } else {
                temp2 = new Sum(reversed ? operand : this, Sum.Operator.Addition);
                temp2.addOperand(reversed ? temp1 : operand);
            }
        } else if (operand instanceof Sum &&
                   ((Sum)operand).getOperator() == Sum.Operator.Multiplication &&
                   ((Sum)operand).sharesVariable(this) &&
                   MathUtils.equalsWithinEpsilon(((Sum)operand).productValue(false), 1)) {
            temp2 = (Sum)operand;
            Fraction2 number = temp2.findUnitConstant();
            if (number != null) {
                number.add(new Fraction2(new Fraction(1L)));
            } else {
                // Without a unit constant to raise, this falls back to a plain Addition Sum.
                temp2 = new Sum(reversed ? operand : this, Sum.Operator.Addition);
                temp2.addOperand(reversed ? temp1 : operand);
            }
        } else {
            temp2 = new Sum(reversed ? operand : this, Sum.Operator.Addition);
            temp2.addOperand(reversed ? temp1 : operand);
        }
        return temp2;
    }

    /** {@inheritDoc} */
    @Override
    public Expression multiply(Expression operand) {
        // out starts as the operand, so any branch that does not set it returns the operand
        // unchanged. A null result means this term already holds the product; callers such as the
        // division branch below replace null with this.
        Expression temp1 = this, out = operand;
        int i;
        Sum sum;
        // An operand that evaluates to 1 (for an Expression2, one whose value is zero) adds
        // nothing, so null is returned.
        if (MathUtils.equalsWithinEpsilon(operand.evaluate(), 1)) {
            out = null;
        } else if (MathUtils.equalsWithinEpsilon(evaluate(), 1) || operand.isNegative()) {
            if (operand instanceof TrigFunction) {
                temp1 = operand.reciprocal();
                if (temp1 != null) {
                    out = temp1;
                }
            }
        } else if (operand instanceof Expression2) {
            if (((Expression2)operand).getSymbol().equals(symbol)) {
                // Same symbol, so the Fractions add: 2/3 and 2/3 give 4/3. reciprocal() then
                // leaves 1/3 here and returns the whole part 1.
                value.add(operand.getFraction());
                out = reciprocal();
                if (out != null) {
                    // If this still has a nonzero value, it is joined to the split-off part. It
                    // takes the unit numerator of a returned Division Sum, or else becomes the
                    // second factor of a new Multiplication Sum.
                    if (!MathUtils.equalsWithinEpsilon(evaluate(), 1)) {
                        if (out instanceof Sum &&
                            ((Sum)out).getOperator() == Sum.Operator.Division &&
                            ((Sum)out).size() > 0 &&
                            MathUtils.equalsWithinEpsilon(((Sum)out).getOperand(0).evaluate(), 1)) {
                            ((Sum)out).getOperands().set(0, this);
                        } else {
                            out = temp1 = new Sum(out, Sum.Operator.Multiplication);
                            ((Sum)temp1).addOperand(this);
                        }
                    }
                } else {
                    out = null;
                }
            } else {
                out = multiplyWith(operand);
            }
        } else if (operand instanceof Sum) {
            sum = (Sum)operand;
            // A one-operand Sum that wraps an Expression2 is treated like that Expression2, using
            // the inner operand's Fraction.
            if (sum.size() == 1 && sum.getOperand(0) instanceof Expression2) {
                if (((Expression2)sum.getOperand(0)).getSymbol().equals(symbol)) {
                    value.add(sum.getOperand(0).getFraction());
                    out = reciprocal();
                    if (out != null) {
                        if (!MathUtils.equalsWithinEpsilon(evaluate(), 1)) {
                            if (out instanceof Sum &&
                                ((Sum)out).getOperator() == Sum.Operator.Division &&
                                ((Sum)out).size() > 0 &&
                                MathUtils.equalsWithinEpsilon(((Sum)out).getOperand(0).evaluate(), 1)) {
                                ((Sum)out).getOperands().set(0, this);
                            } else {
                                out = new Sum(out, Sum.Operator.Multiplication);
                                ((Sum)out).addOperand(this);
                            }
                        }
                    } else {
                        out = null;
                    }
                } else {
                    out = multiplyWith(operand);
                }
            } else if (((Sum)operand).getOperator() == Sum.Operator.Division && sum.size() > 0 &&
                       sum.getOperand(0) != null && sum.size() == 2 && sum.getOperand(1) != null &&
                       (sum.getFraction().equals(value) ||
                        (sum.getOperand(1) instanceof Expression2 &&
                                ((Expression2) sum.getOperand(1)).getSymbol().equals(symbol)))) {
                if (sum.getOperand(1) instanceof Expression2 &&
                    ((Expression2)sum.getOperand(1)).getSymbol().equals(symbol)) {
                    Expression2 temp2 = (Expression2)sum.getOperand(1);
                    // A numerator with the same symbol is folded into value and replaced by the
                    // constant 1, so the symbol is counted only once before the divisor's value is
                    // subtracted.
                    if (sum.getOperand(0) instanceof Expression2 &&
                        ((Expression2)sum.getOperand(0)).getSymbol().equals(temp2.getSymbol())) {
                        value.add(sum.getOperand(0).getFraction());
                        sum.getOperands().set(0, new Fraction2(new Fraction(1L)));
                    }
                    // Negating the divisor's Fraction, which is shared and so changed in the Sum
                    // too, turns the add on the next line into a subtraction.
                    temp2.invert();
                    value.add(temp2.getFraction());
                    out = reciprocal();
                    if (out != null) {
                        if (!MathUtils.equalsWithinEpsilon(evaluate(), 1)) {
                            if (out instanceof Sum && ((Sum)out).getOperator() ==
                                                      Sum.Operator.Division && ((Sum)out).size() > 0 &&
                                MathUtils.equalsWithinEpsilon(((Sum)out).getOperand(0).evaluate(), 1)) {
                                ((Sum)out).getOperands().set(0, this);
                            } else {
                                out = temp1 = new Sum(out, Sum.Operator.Multiplication);
                                ((Sum)temp1).addOperand(this);
                            }
                        }
                    } else {
                        out = null;
                    }
                    if (out == null) {
                        out = this;
                    }
                    // A zero result cancels the divisor. A negative result is negated and put back
                    // as the divisor. A positive result is merged into the numerator.
                    if (out.getFraction().getNumerator() == 0) {
                        sum.removeOperand(1);
                    } else if (out.getFraction().value() < 0) {
                        out.invert();
                        sum.getOperands().set(1, out);
                    } else {
                        sum.removeOperand(1);
                        // If the numerator does not share this value, the result is returned at
                        // once. It is multiplied by the remaining Sum unless that Sum evaluates to
                        // 1.
                        if (!sum.getOperand(0).getFraction().equals(value)) {
                            if (!MathUtils.equalsWithinEpsilon(operand.evaluate(), 1)) {
                                temp1 = new Sum(operand, Sum.Operator.Multiplication);
                                ((Sum)temp1).addOperand(out);
                                out = temp1;
                            }
                            return out;
                        }
                        // The identity checks tell whether multiply() returned a new node, the
                        // numerator itself, or the receiver. A null result empties the Sum's
                        // operands.
                        temp1 = out.multiply(sum.getOperand(0));
                        if (temp1 != sum.getOperand(0) && temp1 != out) {
                            out = temp1;
                        } else if (temp1 == sum.getOperand(0)) {
                            out = sum.getOperand(0);
                        }
                        if (out != null) {
                            sum.getOperands().set(0, out);
                        } else {
                            sum.getOperands().clear();
                        }
                    }
                    sum.simplify();
                    out = sum;
                } else {
                    // Here only the Sum's Fraction matched, so this term is multiplied into the
                    // numerator. A null product means this already holds it.
                    temp1 = multiply(sum.getOperand(0));
                    if (temp1 == null) {
                        temp1 = this;
                    }
                    if (temp1 != sum.getOperand(0)) {
                        sum.getOperands().set(0, temp1);
                    }
                    sum.simplify();
                    out = sum;
                }
            } else {
                // A Multiplication Sum with the same Fraction merges this into the first operand
                // that shares the value. If that product evaluates to 1, the operand is removed;
                // the Sum is then changed and returned.
                if (sum.getFraction().equals(value) &&
                    sum.getOperator() == Sum.Operator.Multiplication) {
                    for (i = 0; i < sum.size(); i++) {
                        if (sum.getOperand(i).getFraction().equals(value)) {
                            temp1 = multiply(sum.getOperand(i));
                            if (temp1 == sum.getOperand(i) || temp1 == this) {
                                if (temp1 == sum.getOperand(i)) {
                                    temp1 = sum.getOperand(i);
                                } else {
                                    temp1 = this;
                                }
                            }
                            if (temp1 == null) {
                                temp1 = this;
                            }
                            if (MathUtils.equalsWithinEpsilon(temp1.evaluate(), 1)) {
                                sum.removeOperand(i);
                            } else {
                                sum.getOperands().set(i, temp1);
                            }
                            sum.simplify();
                            out = sum;
                            return out;
                        }
                    }
                    out = multiplyWith(operand);
                } else if (sum.getFraction().equals(value) &&
                           sum.getOperator() == Sum.Operator.Addition) {
                    // An Addition Sum with the same Fraction is distributed over. Both Fractions
                    // are set to 1 first, so each operand is multiplied by a bare copy of this.
                    // backup puts the Sum's own Fraction back afterwards.
                    Fraction backup = sum.getFraction().copy();
                    setFraction(new Fraction(1L));
                    sum.setFraction(new Fraction(1L));
                    for (i = 0; i < sum.size(); i++) {
                        temp1 = sum.getOperand(i);
                        // A fresh copy for each operand keeps the operands from sharing one
                        // mutable Fraction with this term.
                        Expression product = temp1.multiply(copy());
                        if (product != null) {
                            // A product replaces its operand only when it does not evaluate to 1;
                            // a non-unit operand is also replaced only when multiply() returned a
                            // new node.
                            if (MathUtils.equalsWithinEpsilon(temp1.evaluate(), 1)) {
                                if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1)) {
                                    sum.getOperands().set(i, product);
                                }
                            } else if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1) &&
                                       product != temp1) {
                                sum.getOperands().set(i, product);
                            }
                        }
                    }
                    sum.setFraction(backup);
                    sum.simplify();
                    out = sum;
                } else {
                    out = multiplyWith(operand);
                }
            }
        } else {
            out = multiplyWith(operand);
        }
        return out;
    }

    /**
     * A zero numerator returns this unchanged. Otherwise a Multiplication Sum is built: this comes
     * first when the operand is an Expression2, and the operand comes first for any other type.
     */
    private Expression multiplyWith(Expression operand) {
        Expression result = this;
        if (value.getNumerator() != 0) {
            if (operand instanceof Expression2) {
                Sum temp2 = new Sum(this, Sum.Operator.Multiplication);
                temp2.addOperand(operand);
                result = temp2;
            } else if (value.value() > 0) {
                Sum temp2 = new Sum(operand, Sum.Operator.Multiplication);
                temp2.addOperand(this);
                result = temp2;

            } else {
                Sum temp2 = new Sum(operand, Sum.Operator.Multiplication);
                temp2.addOperand(this);
                result = temp2;

            }
        }
        return result;
    }

    @Override
    public void invert() {
        // Negates value by multiplying by -1; reciprocal() and multiply() use this to subtract and
        // to flip signs.
        value.multiply(new Fraction(-1L));
    }

    /** {@inheritDoc} */
    @Override
    public Expression copy() {
        // super.clone() is shallow, so the variables array and the tag stay shared; only value
        // gets its own copy.
        Expression2 copy;
        try {
            copy = (Expression2)super.clone();
            copy.setFraction(value.copy());
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            copy = null;
        }
        return copy;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isNegative() {
        return false;
    }

    @Override
    public ArrayList<String> getLines() {
        // The variables, when set, take the place of the symbol; the power and color entries
        // follow in that order.
        ArrayList<String> temp = new ArrayList<>();
        if (variables == null) {
            temp.add(toString());
        } else {
            temp.addAll(Arrays.asList(variables));
        }
        if (!skipChildren) FormulaTags.encodePower(this, temp);
        if (tag != null) FormulaTags.encodeColor(tag, temp);
        return temp;
    }

    @Override
    public String[] toStrings() {
        ArrayList<String> temp = getLines();
        String[] lines;
        lines = new String[temp.size()];
        temp.toArray(lines);
        return lines;
    }

    @Override
    public String toString() {
        return symbol;
    }

    /** {@inheritDoc} */
    @Override
    public Expression substitute(String symbol, Expression knownValue) {
        // A matching term becomes a copy of knownValue scaled by this value. For example,
        // knownValue 3 and value 2 give 6. The copy keeps knownValue itself unchanged, and a term
        // that does not match comes back as this.
        Expression result = this;
        if (this.getSymbol().equals(symbol)) {
            result = knownValue.copy();
            result.getFraction().multiply(value);
        }
        return result;
    }

    /**
     * Matches only an Expression2 whose symbol is exactly "NaN", not a numeric NaN.
     */
    public static boolean isNaN(Expression expression) {
        return expression instanceof Expression2 &&
                ((Expression2)expression).getSymbol().equals("NaN");
    }

}

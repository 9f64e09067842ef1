package symbolic.algebra;

import app.calc.PaletteColor;
import java.util.ArrayList;

/**
 * The class used to represent all terms, expressions and formulas that
 * must be evaluated as the result of an algebraic operation: addition,
 * multiplication or division.
 */
public class Sum implements Expression, Cloneable {
    
    /**
     * The operator that determines the algebraic operation performed on the
     * operands of the formula represented by a sum.
     */
    public enum Operator {
        
        /** Multiplication. */
        Multiplication,
        
        /** Addition. */
        Addition,
        
        /**
         * Division of the first operand by each of the following operands.
         * Division is never commutative.
         */
        Division;
        
    }
    
    /**
     * When set, the sum is displayed by its formatted numeric value instead
     * of as a formula.
     */
    private boolean undefined;
      
    /**
     * Color assigned to a sum to emphasize a specific section of a solution.
     */
    private PaletteColor annotation;
    
    /**
     * List of all the operands of the algebraic formula represented by a sum.
     */
    private ArrayList<Expression> operands;
    
    /** The algebraic operator used to combine the operands of a sum. */
    private Operator operator;
    
    /**
     * Exponent applied to the result of performing the algebraic operation on
     * the operands of the sum.
     */
    private Fraction coefficient;
    
    /**
     * Clones the sum together with all of its operands.
     * 
     * @return The copy of the sum.
     * @throws CloneNotSupportedException Part of the parent class.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // copy() builds a deep copy with its own operand list and exponent, so changing the
        // clone never reaches this sum's operands.
        return this.copy();
    }
    
    /**
     * Constructs a sum as multiplication of no operands and an exponent of
     * one.
     */
    public Sum() {
        super();
        // Every constructor chains to this one, so the operand list is never null after
        // construction and a new sum starts as an empty product with the value one.
        this.operands = new ArrayList<>();
        this.operator = Operator.Multiplication;
        // An exponent of one leaves the result of the operation unchanged; evaluate() raises the
        // result to this value.
        this.coefficient = new Fraction(1);
    }
    
    /**
     * Constructs a multiplication sum with a single operand.
     * 
     * @param expr The operand to assign to the sum.
     */
    public Sum(Expression expr) {
        this();
        // The single operand is added after the list has been created by the chained constructor.
        this.addOperand(expr);
    }
    
    /**
     * Constructs a sum with a single operand and an assigned operator.
     * 
     * @param expr The operand to assign to the sum.
     * @param op The operator to assign to the sum. 
     */
    public Sum(Expression expr, Operator op) {
        this(expr);
        // The operator is set after the operand is added; the operand itself does not depend on
        // it.
        this.operator = op;
    }
    
    /**
     * Constructs a multiplication sum with a single operand and an assigned
     * exponent. 
     * 
     * @param expr The operand to assign to the sum.
     * @param fraction The exponent to assign to the sum.
     */
    public Sum(Expression expr, Fraction fraction) {
        this(expr);
        // The given fraction is stored as is, so later in-place changes to the exponent also
        // change the caller's fraction object.
        this.coefficient = fraction;
    }
    
    /**
     * Constructs a sum with a single operand, an assigned operator and an
     * assigned exponent.
     * 
     * @param expr The operand to assign to the sum.
     * @param op The operator to assign to the sum. 
     * @param fraction  The exponent to assign to the sum.
     */
    public Sum(Expression expr, Operator op, Fraction fraction) {
        this(expr, op);
        this.coefficient = fraction;
    }
    
    /**
     * Constructs a sum whose single operand is a constant with the value of
     * an assigned fraction.
     * 
     * @param fraction The value of the constant assigned as the operand of
     * the sum.
     * @param op The operator to assign to the sum.
     */
    public Sum(Fraction fraction, Operator op) {
        // The fraction becomes the value of a new constant, not the exponent of the sum, whose
        // exponent stays one.
        this(new Fraction2(fraction), op);
    }
    
    /**
     * Returns the algebraic operator assigned to the sum, which is the
     * operator applied to all the operands of the sum.
     * 
     * @return The algebraic operator of the operands of the sum.
     */
    public Operator getOperator() {
        return this.operator;
    }
    
    /**
     * Assigns an algebraic operator to be used on the operands of the sum.
     * 
     * @param op The algebraic operator to be assigned to the sum. 
     */
    public void setOperator(Operator op) {
        this.operator = op;
    }

    /**
     * Returns the list of operands in the sum.
     * 
     * @return The operands of the sum.
     */
    public ArrayList<Expression> getOperands() {
        // The returned list is the live operand list, so adding to or removing from it changes
        // this sum directly.
        return this.operands;
    }
    
    /**
     * Assigns a list of expression operands to the sum.
     * 
     * @param operands The expressions to assign to the sum. 
     */
    public void setOperands(ArrayList<Expression> operands) {
        // The list is stored as is; whoever passed it still shares it with this sum.
        this.operands = operands;
    }
    
    /**
     * Returns the fraction used as the exponent of the sum, which is applied
     * to the result of evaluating the algebraic operation on all operands of
     * the sum.
     * 
     * @return The exponent of the sum.
     */
    @Override
    public Fraction getFraction() {
        // The returned fraction is the live exponent, and in-place changes to it change this sum.
        return this.coefficient;
    }
    
    /**
     * Assigns the fraction used as the exponent of the sum, which is applied
     * to the result of evaluating the algebraic operation on all operands of
     * the sum.
     * 
     * @param fraction Fraction representing the exponent of the sum.
     */
    @Override
    public void setFraction(Fraction fraction) {
        this.coefficient = fraction;
    }
    
    /**
     * Returns the flag that makes the sum display its numeric value instead
     * of its formula.
     * 
     * @return true if the sum is displayed by its value, false otherwise.
     */
    @Override
    public boolean isZero() {
        // Despite its name, this returns the display-by-value flag and says nothing about the
        // value of the sum.
        return this.undefined;
    }
    
    /**
     * Sets the flag that makes the sum display its numeric value instead of
     * its formula.
     * 
     * @param visible true to display the sum by its value.
     */
    @Override
    public void setVisible(boolean visible) {
        // Setting this to true makes getLines() output only the formatted value.
        this.undefined = visible;
    }
    
    /**
     * Returns the number of operands in the sum.
     * 
     * @return The number of operands in the sum.
     */
    public int size() {
        return this.operands.size();
    }

    /**
     * Retrieves the operand from a given position in the sum.
     * 
     * @param index Position of the desired operand.
     * @return The operand with the given index.
     */
    public Expression getOperand(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return this.operands.get(index);
    }
    
    /**
     * Discards any operand at the given position.
     * 
     * @param index The position of the operand that should be removed.
     */
    public void removeOperand(int index) {
        // Later operands shift down by one, so a loop that removes while moving forward must step
        // its index back.
        this.operands.remove(index);
    }

    /**
     * Removes all operands and resets the exponent to one.
     */
    public void reset() {
        this.operands.clear();
        // The exponent is changed in place rather than replaced, so any other holder of this
        // fraction object also sees it reset to one.
        this.coefficient.setNumerator(1);
        this.coefficient.setDenominator(1);
    }

    /**
     * Tests whether the sum represents zero. An addition without operands
     * uses the test of its exponent, a sum with a single operand tests that
     * operand together with its exponent, and any other sum is compared with
     * zero by its value.
     * 
     * @return True if the sum represents zero, false otherwise.
     */
    public boolean isNegative() {
        // For an empty addition, the value zero is decided by the exponent test alone; here a
        // positive exponent makes the result true.
        boolean negative = this.coefficient.isPositive();

        // Any sum other than an empty addition is decided by its operands below.
        if (this.operator != Operator.Addition || this.size() != 0) {
            if (this.size() == 1) {
                // A single operand counts as zero only when it tests as zero and the exponent test
                // also holds; for example zero squared is still zero.
                if (this.getOperand(0).isNegative() && negative) {
                    negative = true;
                } else {
                    negative = false;
                }
            } else {
                // With zero or several operands the value is computed and compared with zero
                // within the epsilon of MathUtils; an empty product evaluates to one and so is not
                // zero.
                negative = MathUtils.equalsWithinEpsilon(this.evaluate(), 0);
            }
        }

        return negative;
    }
    
    /**
     * Returns the result of the algebraic operation performed on the operands
     * of the sum, raised to its exponent.
     * 
     * @return result The value of the expression represented by the sum.
     */
    @Override
    public double evaluate() {
        // One is the identity for multiplication and the starting dividend of an empty division.
        double value = 1;
        int index = 0;
        int count = this.size();

        switch (this.operator) {
            case Multiplication:
                // The loop stops as soon as the product reaches zero, so later operands are not
                // evaluated; for example 0 * x stops after the first factor.
                for (; index < count && value != 0; index++) {
                    value = value * this.getOperand(index).evaluate();
                }
                break;
            case Addition:
                // An addition starts from zero; an empty addition evaluates to zero before the
                // exponent is applied.
                value = 0;
                for (; index < count; index++) {
                    // Adding in list order keeps the rounding the same each time the sum is
                    // evaluated.
                    value = this.getOperand(index).evaluate() + value;
                }
                break;
            case Division:
                // An empty division keeps the starting value of one.
                if (count > 0) {
                    value = this.getOperand(0).evaluate();

                    // When the dividend tests as zero, the divisors are skipped and the value
                    // stays at the dividend, so 0 / 0 does not produce NaN here.
                    if (!this.getOperand(0).isNegative()) {
                        for (int operandIndex = 1; operandIndex < count; operandIndex++) {
                            // Each further operand divides the running result: with operands 12, 2
                            // and 3 the value is 12 / 2 / 3 = 2.
                            value = value / this.getOperand(operandIndex).evaluate();
                        }
                    }
                }
                break;
            default:
                // NaN marks an operator that this switch does not handle.
                value = Double.NaN;
                break;
        }

        // The exponent is applied once to the result of the whole operation, for example (2 + 3)
        // with an exponent of 2 gives 25.
        return MathUtils.power(value, this.coefficient.value());
    }
    
    /**
     * Returns the product or quotient of all the operands of the sum, as
     * computed by {@link #productValue(boolean)} with variables included.
     * 
     * @return The product or quotient of the operands.
     */
    public double numericValue() {
        // Variables are included, so the result is the full product or quotient without the
        // integer constants.
        return this.productValue(true);
    }
    
    /**
     * For a multiplication or division with operands, returns the product or
     * quotient of the operands, skipping constants whose exponent has a
     * denominator of one and, optionally, the variable operands. For any
     * other sum, returns its value when its exponent has a denominator
     * greater than one, or 1 otherwise.
     * 
     * @param includeVariables true when variable operands are included in the
     * product or quotient.
     * @return The product or quotient of the selected operands, or the value
     * of the sum, or 1.
     */
    public double productValue(boolean includeVariables) {
        double value = 1;

        // Only a product or quotient with operands multiplies out its operands; other sums take
        // the branch below.
        if ((this.operator == Operator.Multiplication || this.operator == Operator.Division) && !this.operands.isEmpty()) {
            int count = this.size();
            // The loop stops once the running value reaches zero, so the remaining operands are
            // not evaluated.
            for (int index = 0; index < count && value != 0; index++) {
                Expression expr = this.getOperand(index);

                // With includeVariables false, symbol operands are skipped, which leaves only the
                // numeric part of the coefficient.
                if (includeVariables || !(expr instanceof Expression2)) {
                    if (expr instanceof Fraction2) {
                        // Only constants with a fractional exponent, such as roots, are part of
                        // the product; constants with an integer exponent are the factors that
                        // add() combines.
                        if (expr.getFraction().getDenominator() > 1) {
                            if (this.operator == Operator.Multiplication) {
                                value = value * expr.evaluate();
                            } else {
                                // In a division every selected operand divides the running value,
                                // including the first one, so this is not the same as the quotient
                                // computed by evaluate().
                                value = value / expr.evaluate();
                            }       
                        }
                    } else {
                        if (this.operator == Operator.Multiplication) {
                            value = value * expr.evaluate();
                        } else {
                            value = value / expr.evaluate();
                        }
                    }
                }
            }
        } else if (!MathUtils.equalsWithinEpsilon(this.coefficient.value(),1)
                && this.coefficient.getDenominator() > 1) {
            value = this.evaluate();
        }

        return value;
    }
    
    /**
     * Collects all the variable expressions that are operands of a
     * multiplication or division.
     * 
     * @return  The list of variables in the operands of the sum, or null if
     * no variables are found.
     */
    public ArrayList<Expression2> getVariableOperands() {
        // The list is created only when the first variable is found, so callers must test for null
        // before reading it.
        ArrayList<Expression2> list = null;

        // Variables are gathered only from the direct operands of a product or quotient; additions
        // and nested sums are not searched.
        if ((this.operator == Operator.Multiplication || this.operator == Operator.Division)
                && !this.operands.isEmpty()) {
            int count = this.size();
            for (int index = 0; index < count; index++) {
                Expression expr = this.getOperand(index);

                if (expr instanceof Expression2) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add((Expression2) expr);
                }
            }
        }

        return list;
    }
    
    /**
     * Tests if both sums have exactly one variable operand, with the same
     * symbol and exponent.
     * 
     * @param other The sum to be tested.
     * @return  True if the two sums share their single variable operand, false
     * otherwise. 
     */
    public boolean sharesVariable(Sum other) {
        ArrayList<Expression2> variables = this.getVariableOperands();
        ArrayList<Expression2> otherVariables = other.getVariableOperands();
        // Both sums must hold exactly one variable; two sums with no variables or with two
        // variables each never share one.
        return variables != null && otherVariables != null
                && variables.size() == 1 && otherVariables.size() == 1
                && variables.get(0).getSymbol().equals(otherVariables.get(0).getSymbol())
                && MathUtils.equalsWithinEpsilon(variables.get(0).getFraction().value(),
                otherVariables.get(0).getFraction().value());
    }
    
    /**
     * Tests if the single variable operand of the sum has the same symbol and
     * exponent as a separate variable expression.
     * 
     * @param variable The variable expression to be compared.
     * @return  True if the sum has exactly one variable operand equal with
     * the given variable, false otherwise. 
     */
    public boolean sharesVariable(Expression2 variable) {
        ArrayList<Expression2> variables = this.getVariableOperands();
        // A sum with no variable operands never matches, since the list is null.
        return variables != null && variables.size() == 1
                && variables.get(0).getSymbol().equals(variable.getSymbol())
                && MathUtils.equalsWithinEpsilon(variables.get(0).getFraction().value(),
                variable.getFraction().value());
    }

    /**
     * Searches the operands of a multiplication or division for a constant
     * whose exponent has a denominator of one.
     * 
     * @return The constant found in the sum, or null if none was found.
     */
    public Fraction2 findUnitConstant() {
        Fraction2 constant = null
                ;
        if ((this.operator == Operator.Multiplication || this.operator == Operator.Division)
                && !this.operands.isEmpty()) {
            int count = this.size();
            for (int index = 0; index < count; index++) {
                Expression expr = this.getOperand(index);

                // The first constant with an integer exponent in list order is returned, and it is
                // the live operand, so changing it changes this sum.
                if (expr instanceof Fraction2 && expr.getFraction().getDenominator() == 1) {
                    constant = (Fraction2) expr;
                    break;
                }
            }
        }

        return constant;
    }
    
    /**
     * Adds a new expression operand to the current sum.
     * 
     * @param expr The operand to be added to the existing operands in the sum.
     */
    public void addOperand(Expression expr) {
        // The operand is stored as is, not copied, so the caller shares it with this sum.
        this.operands.add(expr);
    }
    
    /**
     * Simplifies the sum in place.
     * 
     * A sum with a single operand that is itself a sum takes over the
     * properties of that operand.
     * 
     * If the sum is a multiplication or division, or an addition with a
     * single operand or an exponent numerator greater than one, and its
     * exponent is not one, the exponent is reset to one and applied again
     * through {@link #divide(Fraction)}.
     * 
     * Otherwise the operands are simplified, the like terms of an addition
     * or the like factors of a multiplication are collected, a division is
     * simplified as a quotient, and the operands are sorted.
     */
    @Override
    public void simplify() {
        // A wrapper around a single sum takes over that inner sum's operator, operands and
        // exponent, with the exponents multiplied; the inner list object becomes this sum's list.
        if (this.size() == 1 && this.getOperand(0) instanceof Sum) {
            this.assignFrom((Sum) this.getOperand(0),true);
        }

        // A sum whose exponent is not one is expanded first by applying the exponent, and the
        // operands are then simplified by the call to simplify() at the end of divide().
        if ((this.operator == Operator.Multiplication
                || this.operator == Operator.Division
                || (this.operator == Operator.Addition
                && (this.size() == 1
                || this.coefficient.getNumerator() > 1)))
                && !MathUtils.equalsWithinEpsilon(this.coefficient.value(), 1)) {
            // The exponent is copied before it is reset, because divide() multiplies it into the
            // current exponent and so must start from one.
            Fraction fraction = this.coefficient.copy();
            this.coefficient.setNumerator(1);
            this.coefficient.setDenominator(1);
            // divide() raises the sum to the saved exponent and simplifies it again, so this
            // branch does not run the collecting steps itself.
            this.divide(fraction);
        } else {
            // Zero and unit operands are handled first, so the collecting steps below see fewer
            // operands.
            this.simplifyShallow();

            // A single operand has nothing to combine with.
            if (this.size() > 1) {
                if (this.operator == Operator.Addition) {
                    this.collectTerms();
                } else if (this.operator == Operator.Multiplication) {
                    this.collectFactors();
                } else if (this.operator == Operator.Division) {
                    this.simplifyQuotient();
                }
            }

            // Sorting runs after collecting, because collecting replaces and removes operands and
            // would change their order.
            this.sortOperands();

            // After the simplification, if the sum has a single operand,
            // just assign the operand's properties to the sum.
            if (this.size() == 1 && this.getOperand(0) instanceof Sum) {
                this.assignFrom((Sum) this.getOperand(0), true);
            }
        }
    }
    
    /**
     * Handles only the zero operands, and the operands equal with one in a
     * multiplication, leaving the remaining operands unchanged.
     */
    public void simplifyDeep() {
        // Passing true means only zero and unit operands are handled; the operands are not
        // simplified further.
        this.simplifyOperands(true);
    }
    
    /**
     * Handles the zero operands, the operands equal with one in a
     * multiplication, and also simplifies the operands and merges nested sums
     * into the current sum.
     */
    private void simplifyShallow() {
        // Passing false also simplifies the operands and merges nested sums.
        this.simplifyOperands(false);
    }
    
    /**
     * Walks through the operands of the sum. A zero operand turns a
     * multiplication, or a division with a single operand, into an empty
     * addition equal with zero, and is removed from an addition. An operand
     * equal with one is removed from a multiplication.
     * 
     * Unless only these checks are requested, operands that provide an
     * extra factor through {@link Expression#reciprocal()} get that factor
     * attached, and operands that are sums are simplified and, where their
     * operator matches (or they have fewer than two operands), merged into
     * the current sum, multiplying the exponent of the current sum by theirs.
     * A division whose dividend is a two-operand division moves the inner
     * divisor into its own divisor.
     * 
     * In a division, every operand after the second one is multiplied into
     * the second one.
     * 
     * @param simplifyTerms When true, only the zero and unit operands are
     * handled; when false, the operands are also simplified and nested sums
     * are merged.
     */
    private void simplifyOperands(boolean simplifyTerms) {
        Expression expr;
        Expression other;
        Expression temp;
        // count is kept in step with every insertion and removal below, since the loop bound is
        // not read again from the list.
        int count = this.size();

        for (int i = 0; i < count; i++) {
            // The value is computed before any changes so the tests on this operand use its value
            // as it was given.
            double value = this.getOperand(i).evaluate();

            // A zero operand turns a multiplication (or a single-operand
            // division) into zero, and is dropped from an addition.
            if (this.getOperand(i).isNegative()) {
                if (this.operator == Operator.Multiplication
                        || (this.operator == Operator.Division
                        && count == 1)) {
                    // After clearing, the sum is an empty addition, which evaluates to zero; count
                    // becomes zero so the loop ends.
                    this.operands.clear();
                    this.operator = Operator.Addition;
                    count = 0;
                    // The index is stepped back in each removing branch so that the operand moved
                    // into this position is not skipped.
                    i--;
                } else if (this.operator == Operator.Addition) {
                    // In a division with several operands, a zero operand is left as it is.
                    this.operands.remove(i);
                    count--;
                    i--;
                }
            } else if (MathUtils.equalsWithinEpsilon(value, 1)
                    && this.operator == Operator.Multiplication) {
                // A factor of one does not change a product; in an addition or a division it is
                // kept.
                this.operands.remove(i);
                count--;
                i--;
            } else if (!simplifyTerms) {
                expr = this.getOperand(i);
                // Only simple terms can return an extra factor from reciprocal(); sums always
                // return null.
                if (expr instanceof Fraction2
                        || expr instanceof TrigFunction
                        || expr instanceof Variable
                        || expr instanceof Expression2) {
                    // An extra factor provided by the operand replaces an
                    // operand equal with one, is appended to a
                    // multiplication, or is multiplied with the operand.
                    temp = expr.reciprocal();
                    if (temp != null) {
                        // An operand equal with one is replaced by its factor instead of being
                        // kept next to it.
                        if (MathUtils.equalsWithinEpsilon(expr.evaluate(), 1)) {
                            this.operands.set(i, temp);
                        } else if (this.operator == Operator.Multiplication) {
                            // In a product the factor is appended to the end of the list, where
                            // the loop reaches it later; count is not raised, so the loop stops
                            // before it.
                            this.operands.add(temp);
                        } else {
                            // Outside a product the operand and its factor are kept together in a
                            // new product, so the operator of this sum does not apply between
                            // them.
                            Sum sumA = new Sum(temp, Operator.Multiplication);
                            sumA.addOperand(expr);
                            this.operands.set(i, sumA);
                        }
                    }
                }

                // Resolve the sums by replacing their operand with operands of
                // its child sums when the operator is the same.
                if (this.getOperand(i) instanceof Sum) {
                    // The inner sum is simplified first, so its own merges are done before its
                    // operands are lifted into this sum.
                    this.getOperand(i).simplify();
                    Sum sumA = (Sum) this.getOperand(i);
                    int innerCount = sumA.size();

                    // Inner sums are merged when their operator matches or
                    // they have fewer than two operands, and when their
                    // exponent is one or the current sum has fewer than two
                    // operands.
                    if ((sumA.getOperator() == this.operator
                            || innerCount < 2)
                            && (MathUtils.equalsWithinEpsilon(sumA.getFraction().value(), 1)
                            || this.size() < 2)) {
                        // A division takes over an inner sum only when that inner sum has at most
                        // one operand, since the operands of a nested division cannot simply be
                        // spliced in.
                        if (this.operator == Operator.Addition
                                || this.operator == Operator.Multiplication
                                || (this.operator == Operator.Division
                                && innerCount < 2)) {
                            if (innerCount > 0) {
                                // The first inner operand takes the place of the inner sum and the
                                // rest are inserted right after it, keeping their order.
                                this.operands.set(i, sumA.getOperand(0));

                                for (int operandIndex = 1; operandIndex < innerCount; operandIndex++) {
                                    this.operands.add(i + operandIndex, sumA.getOperand(operandIndex));
                                }

                                // The index moves past the inserted operands, which were
                                // simplified as part of the inner sum, and count grows by the same
                                // amount.
                                i = i + (innerCount - 1);
                                count = count + (innerCount - 1);

                                // The exponent of the inner sum is multiplied
                                // into the exponent of the current sum.
                                if (!sumA.getFraction().equals(this.coefficient)) {
                                    this.coefficient.multiply(
                                            sumA.getFraction());
                                }
                            }
                        } else if (this.operator == Operator.Division
                                && innerCount == 2
                                && i == 0) {
                            this.operands.set(i, sumA.getOperand(0));

                            // When the divisor is already a product, the inner divisor joins it as
                            // one more factor.
                            if (this.getOperand(i + 1) instanceof Sum
                                    && ((Sum) this.getOperand(i + 1)).getOperator()
                                    == Operator.Multiplication) {
                                ((Sum) this.getOperand(i + 1)).addOperand(sumA.getOperand(1));
                            } else {
                                // If the divisor is an operand that is not a multiplication sum,
                                // then it is transformed into a product of the original operand
                                // with the divisor of the inner sum.
                                Sum sumB = new Sum(sumA.getOperand(1), Operator.Multiplication);
                                sumB.addOperand(this.getOperand(i + 1));
                                sumB.simplify();
                                this.operands.set(i + 1, sumB);
                            }
                        }
                    }                    
                }
            }

            // Any operand from the third one on in a division is folded into the second operand,
            // so each pass leaves the division with at most two operands.
            if (this.operator == Operator.Division && i > 1) {
                expr = this.getOperand(i);
                other = this.getOperand(1);

                // Fold every further divisor into the second operand, so that
                // the division keeps a single divisor.
                if (other instanceof Sum && ((Sum) other).getOperator() == Operator.Multiplication) {
                    ((Sum) other).addOperand(expr);
                    // The folded operand is removed and the index steps back, so the operand now
                    // at this position is still checked.
                    this.removeOperand(i);
                    i--;
                    count--;
                    other.simplify();
                } else if (expr instanceof Sum && ((Sum) expr).getOperator() == Operator.Multiplication) {
                    ((Sum) expr).addOperand(other);
                    // Here the second operand is folded into the later product and removed
                    // instead, so the later product moves up into the divisor position.
                    this.removeOperand(1);
                    i--;
                    count--;
                    expr.simplify();
                } else {
                    // With no product on either side, a new product of both divisors replaces the
                    // second operand: a / b / c becomes a / (b * c).
                    Sum sumA = new Sum(other, Operator.Multiplication);
                    sumA.addOperand(expr);
                    this.operands.set(1, sumA);
                    this.removeOperand(i);
                    i--;
                    count--;
                    sumA.simplify();
                }
            }
        }
    }
    
    /**
     * When the sum is a multiplication, it moves the integer constants (see
     * {@link #isOne(Expression)}) to the front of the list of operands.
     * When the sum is an addition, it moves the first operand with a positive
     * value right after the leading operands whose value is not a number.
     */
    private void sortOperands() {
        // Multiplication starts at the second operand, since an operand already at the front needs
        // no move.
        int i = 1;

        int zeroIndex = 0;
        int count = this.size();
        if (count > 1 && this.operator == Operator.Multiplication) {
            for (; i < count; i++) {
                Expression expr = this.getOperand(i);
                // Moving an operand to the front shifts the operands between the front and this
                // position by one, and the loop goes on with the next position.
                if (Sum.isOne(expr)) {
                    this.operands.remove(i);
                    this.operands.add(0, expr);
                }
            }
        } else if (count > 1 && this.operator == Operator.Addition) {
            // Put the first positive operand in front, after any operands
            // whose value is not a number.
            boolean end = false;
            // Only the first operand with a positive value is moved; the scan ends as soon as it
            // is found.
            for (int index = 0; index < count && !end; index++) {
                Expression expr = this.getOperand(index);
                double value = expr.evaluate();

                // Operands whose value is NaN stay at the front and push the insert position one
                // further each.
                if (Double.isNaN(value)) {
                    zeroIndex++;
                } else if (value > 0) {
                    // An operand already at the insert position is not moved.
                    if (index > zeroIndex) {
                        this.operands.remove(index);
                        this.operands.add(zeroIndex, expr);
                    }
                    end = true;
                }
            }
        }
    }
    
    /**
     * Adds the operands of an addition pairwise to merge like terms, removing
     * the merged terms and the terms that become zero.
     */
    private void collectTerms() {
        // The bound size() - 1 is read again on each pass, since terms are removed inside the
        // loop.
        for (int i = 0; i < this.size() - 1; i++) {
            // The test i >= 0 stops the inner loop after the first term has been removed and i
            // stepped back below zero.
            for (int j = i + 1; j < this.size() && i >= 0; j++) {
                Expression a = this.getOperand(i);
                Expression b = this.getOperand(j);

                Expression c = a.add(b);
                // A null result or the first term itself means the second term was added into the
                // first one in place.
                if (c == null || c == a) {
                    // The second term was merged into the first one; drop it,
                    // and drop the first one too if it became zero.
                    this.operands.remove(j);
                    j--;
                    if (a.isNegative()) {
                        this.operands.remove(i);
                        i--;
                    }
                } else if (c == b) {
                    if (b.isNegative()) {
                        this.operands.remove(j);
                        j--;
                    }
                    this.operands.remove(i);
                    i--;
                } else if (c instanceof Sum) {
                    Sum sum = (Sum) c;
                    // A new product result replaces the first term; a new addition result is
                    // ignored, so both terms stay.
                    if (sum.getOperator() == Operator.Multiplication) {
                        this.operands.set(i, sum);
                        this.operands.remove(j);
                        j--;
                    }
                }
            }
        }
    }
    
    /**
     * Multiplies the operands of a multiplication pairwise to merge like
     * factors, removing the merged factors and the factors equal with one,
     * and restarting the scan whenever the list of operands changed.
     */
    private void collectFactors() {
        Expression a;
        Expression b;
        Expression c;
        Sum sum;

        // The bound is read again on each pass, since factors are removed inside the loop.
        for (int i = 0; i < this.size() - 1; i++) {
            for (int j = i + 1; j < this.size() && i >= 0; j++) {
                a = this.getOperand(i);
                b = this.getOperand(j);

                c = a.multiply(b);
                if (c == null) {
                    // The second factor was merged into the first one;
                    // drop it, and drop the first one too if it became one.
                    this.operands.remove(j);
                    j--;
                    if (MathUtils.equalsWithinEpsilon(a.evaluate(), 1)) {
                        this.operands.remove(i);
                        i--;
                    }
                    // Setting i to -1 ends the inner loop and restarts the outer scan from the
                    // first factor, because the merge may allow new pairs.
                    i = -1;
                } else if (c == a) {
                    // If the two factors have been merged all factors of 1
                    // must be removed.
                    this.operands.remove(j);
                    j--;
                    if (MathUtils.equalsWithinEpsilon(c.evaluate(), 1)) {
                        this.operands.remove(i);
                        i--;
                    }
                    i = -1;
                } else if (c == b) {
                    if (MathUtils.equalsWithinEpsilon(c.evaluate(), 1)) {
                        this.operands.remove(j);
                        j--;
                    }
                    this.operands.remove(i);
                    // The index is stepped back and then set to -1, so the outer scan restarts
                    // from the first factor.
                    i--;
                    i = -1;
                } else if (c instanceof Sum
                        && ((Sum) c).size() == 1) {
                    // Eliminate the one sum that combines the terms.
                    Sum sumA = (Sum) c;
                    // The exponent of the single-operand result is moved onto its operand, so the
                    // wrapper can be dropped.
                    sumA.getOperand(0).getFraction().multiply(sumA.getFraction());
                    sumA.getOperand(0).simplify();
                    this.operands.set(i, sumA.getOperand(0));
                    this.operands.remove(j);
                    j--;
                    i = -1;
                } else if (c instanceof Sum) {
                    sum = (Sum) c;
                    if (sum.getOperator() == Operator.Multiplication) {
                        // A two-factor product is written back into the two positions in the order
                        // that keeps the first factor first.
                        if (sum.getOperand(1) == a) {
                            this.operands.set(i, sum.getOperand(1));
                            this.operands.set(j, sum.getOperand(0));
                            if (sum.getOperand(0) != b
                                    && !MathUtils.equalsWithinEpsilon(sum.getOperand(0).evaluate(),
                                            b.evaluate())) {
                                // The scan restarts only when the second position now holds a new
                                // value, which may combine with other factors.
                                i = -1;
                            }
                        } else {
                            this.operands.set(i, sum.getOperand(0));
                            this.operands.set(j, sum.getOperand(1));
                            if (sum.getOperand(1) == b
                                    && sum.getOperand(0) != a
                                    && !MathUtils.equalsWithinEpsilon(sum.getOperand(0).evaluate(),
                                            a.evaluate())) {
                                i = -1;
                            }
                        }
                    } else {
                        // Any other result replaces the first factor and the second is dropped; a
                        // result equal with one removes both factors.
                        this.operands.remove(j);
                        j--;
                        if (MathUtils.equalsWithinEpsilon(sum.evaluate(), 1)) {
                            this.operands.remove(i);
                            i--;
                        } else {
                            this.operands.set(i, sum);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Simplifies a division with at most two operands. A divisor equal with
     * one is dropped, equal operands cancel out and integer quotients are
     * replaced by constants. Otherwise common constants, powers and
     * variables of the dividend and the divisor are cancelled, a two-term
     * divisor containing a square root is multiplied by its conjugate, and
     * numeric quotients are resolved by multiplying with the inverted
     * divisor.
     */
    private void simplifyQuotient () {
        Expression expr;
        Expression other;
        Expression temp;

        // Divisions with more than two operands are not changed here; simplifyOperands() folds
        // them to two operands first.
        if (this.size()<=2) {
            // A divisor equal with one is dropped first, so the tests below see a single operand.
            if (this.size() == 2
                    && MathUtils.equalsWithinEpsilon(this.getOperand(1).evaluate(), 1)) {
                this.removeOperand(1);
            }

            if (this.size() == 2) {
                expr = this.getOperand(0);
                other = this.getOperand(1);
                double lentg = expr.evaluate();
                double deintg = other.evaluate();

                // Equal operands cancel and the cleared division evaluates to one.
                if (MathUtils.equalsWithinEpsilon(lentg, deintg)) {
                    this.operands.clear();
                } else if (MathUtils.equalsWithinEpsilon(lentg/deintg, Math.round(lentg/deintg))) {
                    this.removeOperand(1);
                    this.operands.set(0, new Fraction2(Math.round(lentg/deintg)));
                } else if (MathUtils.equalsWithinEpsilon(deintg/lentg, Math.round(deintg/lentg))
                        && !MathUtils.equalsWithinEpsilon(deintg/lentg, 0)) {
                    this.removeOperand(1);
                    this.operands.set(0, new Fraction2(1, Math.round(deintg/lentg)));
                } else if (!(expr instanceof Fraction2
                        || (expr instanceof Sum
                        && ((Sum) expr).size() == 1
                        && ((Sum) expr).getOperand(0) instanceof Fraction2))
                        || !(other instanceof Fraction2
                        || (other instanceof Sum
                        && (((Sum) other).size() == 1
                        && ((Sum) other).getOperand(0) instanceof Fraction2
                        || ((Sum) other).getOperator() == Operator.Division)))) {
                    // This test is true unless both operands are simple terms; the branch at the
                    // end of this block handles that case.
                    if (!(expr instanceof Variable
                            || expr instanceof Expression2
                            || expr instanceof Fraction2
                            || (expr instanceof Sum
                            && ((Sum) expr).size() == 1
                            && (((Sum) expr).getOperand(0) instanceof Variable
                            || ((Sum) expr).getOperand(0) instanceof Expression2
                            || ((Sum) expr).getOperand(0) instanceof Fraction2)))
                            || !(other instanceof Variable
                            || other instanceof Expression2
                            || (other instanceof Sum
                            && (((Sum) other).size() == 1
                            && (((Sum) other).getOperand(0) instanceof Variable
                            || ((Sum) other).getOperand(0) instanceof Expression2)
                            || ((Sum) other).getOperator() == Operator.Division)))) {
                        // A two-term addition in the divisor with a root, or a square sum term, is
                        // handled by multiplying with its conjugate.
                        if (other instanceof Sum
                                && ((Sum) other).size() == 2
                                && ((Sum) other).getOperator() == Operator.Addition
                                && (((Sum) other).getOperand(0).getFraction().getDenominator() == 2
                                || ((Sum) other).getOperand(1).getFraction().getDenominator() == 2
                                || ((Sum) other).getOperand(0).getFraction().getDenominator() == 1
                                && ((Sum) other).getOperand(0) instanceof Sum
                                && ((Sum) ((Sum) other).getOperand(0)).isSquare()
                                || ((Sum) other).getOperand(1).getFraction().getDenominator() == 1
                                && ((Sum) other).getOperand(1) instanceof Sum
                                && ((Sum) ((Sum) other).getOperand(1)).isSquare())) {
                            // Multiply the dividend and the divisor by the
                            // conjugate of a two-term divisor with a square root.
                            Sum conjugate = (Sum) ((Sum) other).copy();
                            if (conjugate.getOperand(0).evaluate() > conjugate.getOperand(1).evaluate()) {
                                conjugate.getOperands().set(1,
                                        Sum.product(conjugate.getOperand(1), new Fraction2(-1)));
                            } else {
                                conjugate.getOperands().set(0,
                                        Sum.product(conjugate.getOperand(0), new Fraction2(-1)));
                            }
                            // A second copy is taken because multiply() may change its argument in
                            // place.
                            Sum conjugateCopy = (Sum) conjugate.copy();

                            // A null result or the dividend itself means the dividend was changed
                            // in place and is already in position.
                            temp = expr.multiply(conjugate);
                            if (temp != null && temp != expr) {
                                this.operands.set(0, temp);
                            }

                            Expression divisorProduct = other.multiply(conjugateCopy);
                            if (divisorProduct != null && divisorProduct != other) {
                                this.operands.set(1, divisorProduct);
                            }

                            // The division is simplified again, since the new divisor is usually
                            // free of the root and can cancel with the dividend.
                            this.simplify();
                        } else {
                            if (expr instanceof Sum
                                    && (((Sum) expr).getOperator() == Operator.Multiplication
                                    || ((Sum) expr).size() == 1)) {
                                // Cancel the factors of the dividend against
                                // the divisor.
                                Sum dividend = (Sum) expr;
                                boolean done = false;

                                // done stops the scan once the divisor has been fully consumed and
                                // removed.
                                for (int i = 0; i < dividend.size() && !done; i++) {
                                    if (other instanceof Sum
                                            && (((Sum) other).getOperator() == Operator.Multiplication
                                            || ((Sum) other).size() == 1)) {
                                        Sum divisor = (Sum) other;
                                        boolean matched = false;

                                        // matched stops the inner scan after one divisor factor
                                        // has cancelled with this dividend factor.
                                        for (int j = 0; j < divisor.size() && !matched; j++) {
                                            // This test is true unless both factors are constants
                                            // with the same exponent; the last branch handles that
                                            // case.
                                            if (!(dividend.getOperand(i) instanceof Fraction2
                                                    || dividend.getOperand(i) instanceof Sum
                                                    && ((Sum) dividend.getOperand(i)).size() == 1
                                                    && ((Sum) dividend.getOperand(i)).getOperand(0) instanceof Fraction2)
                                                    || !(divisor.getOperand(j) instanceof Fraction2
                                                    || divisor.getOperand(j) instanceof Sum
                                                    && ((Sum) divisor.getOperand(j)).size() == 1
                                                    && ((Sum) divisor.getOperand(j)).getOperand(0) instanceof Fraction2)
                                                    || !MathUtils.equalsWithinEpsilon(
                                                            dividend.getOperand(i).getFraction().value(),
                                                            divisor.getOperand(j).getFraction().value())) {
                                                if (!(dividend.getOperand(i) instanceof Variable
                                                        || dividend.getOperand(i) instanceof Sum
                                                        && ((Sum) dividend.getOperand(i)).size() == 1
                                                        && ((Sum) dividend.getOperand(i)).getOperand(0) instanceof Variable)
                                                        || !(divisor.getOperand(j) instanceof Variable
                                                        || divisor.getOperand(j) instanceof Sum
                                                        && ((Sum) divisor.getOperand(j)).size() == 1
                                                        && ((Sum) divisor.getOperand(j)).getOperand(0) instanceof Variable)) {
                                                    if (!(dividend.getOperand(i) instanceof Expression2
                                                            || dividend.getOperand(i) instanceof Sum
                                                            && ((Sum) dividend.getOperand(i)).size() == 1
                                                            && ((Sum) dividend.getOperand(i)).getOperand(0) instanceof Expression2)
                                                            || !(divisor.getOperand(j) instanceof Expression2
                                                            || divisor.getOperand(j) instanceof Sum
                                                            && ((Sum) divisor.getOperand(j)).size() == 1
                                                            && ((Sum) divisor.getOperand(j)).getOperand(0) instanceof Expression2)) {
                                                        // Other factors cancel only when their values are
                                                        // equal within epsilon.
                                                        if (MathUtils.equalsWithinEpsilon(
                                                                dividend.getOperand(i).evaluate(),
                                                                divisor.getOperand(j).evaluate())) {
                                                            dividend.removeOperand(i);
                                                            i--;
                                                            divisor.removeOperand(j);
                                                            matched = true;
                                                        }
                                                    } else {
                                                        // Divide two variables with each other.
                                                        Expression dividendVariable =
                                                                dividend.getOperand(i) instanceof Expression2
                                                                ? dividend.getOperand(i)
                                                                : ((Sum) dividend.getOperand(i)).getOperand(0);
                                                        Expression divisorVariable =
                                                                divisor.getOperand(j) instanceof Expression2
                                                                ? divisor.getOperand(j)
                                                                : ((Sum) divisor.getOperand(j)).getOperand(0);
                                                        // The two variables are divided as copies, so a
                                                        // ratio that does not cancel does not change the
                                                        // originals.
                                                        Sum ratio = new Sum(dividendVariable.copy(), Operator.Division);
                                                        ratio.addOperand(divisorVariable.copy());
                                                        ratio.simplify();

                                                        // A ratio of one means the two variables cancel out
                                                        // completely.
                                                        if (MathUtils.equalsWithinEpsilon(ratio.evaluate(), 1)) {
                                                            dividend.removeOperand(i);
                                                            i--;
                                                            divisor.removeOperand(j);
                                                            j--;
                                                            matched = true;
                                                        } else if (ratio.getOperator() != Operator.Division) {
                                                            dividend.getOperands().set(i, ratio);
                                                            divisor.removeOperand(j);
                                                            j--;
                                                            matched = true;
                                                        } else {
                                                            if (MathUtils.equalsWithinEpsilon(
                                                                    ratio.getOperand(0).evaluate(), 1)) {
                                                                dividend.removeOperand(i);
                                                                i--;
                                                                matched = true;
                                                            } else {
                                                                dividend.getOperands().set(i, ratio.getOperand(0));
                                                            }

                                                            if (ratio.size() == 1) {
                                                                divisor.removeOperand(j);
                                                                j--;
                                                                matched = true;
                                                            } else if (ratio.size() == 2) {
                                                                if (MathUtils.equalsWithinEpsilon(
                                                                        ratio.getOperand(1).evaluate(), 1)) {
                                                                    divisor.removeOperand(j);
                                                                    j--;
                                                                    matched = true;
                                                                } else {
                                                                    divisor.getOperands().set(j, ratio.getOperand(1));
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Divide two variables with each other.
                                                    Expression dividendVariable =
                                                            dividend.getOperand(i) instanceof Variable
                                                            ? dividend.getOperand(i)
                                                            : ((Sum) dividend.getOperand(i)).getOperand(0);
                                                    Expression divisorVariable =
                                                            divisor.getOperand(j) instanceof Variable
                                                            ? divisor.getOperand(j)
                                                            : ((Sum) divisor.getOperand(j)).getOperand(0);
                                                    Sum ratio = new Sum(dividendVariable.copy(), Operator.Division);
                                                    ratio.addOperand(divisorVariable.copy());
                                                    ratio.simplify();

                                                    if (MathUtils.equalsWithinEpsilon(ratio.evaluate(), 1)) {
                                                        dividend.removeOperand(i);
                                                        i--;
                                                        divisor.removeOperand(j);
                                                        j--;
                                                        matched = true;
                                                    } else if (ratio.getOperator() != Operator.Division) {
                                                        dividend.getOperands().set(i, ratio);
                                                        divisor.removeOperand(j);
                                                        j--;
                                                        matched = true;
                                                    } else {
                                                        if (MathUtils.equalsWithinEpsilon(
                                                                ratio.getOperand(0).evaluate(), 1)) {
                                                            dividend.removeOperand(i);
                                                            i--;
                                                            matched = true;
                                                        } else {
                                                            dividend.getOperands().set(i, ratio.getOperand(0));
                                                        }

                                                        if (ratio.size() == 1) {
                                                            divisor.removeOperand(j);
                                                            j--;
                                                            matched = true;
                                                        } else if (ratio.size() == 2) {
                                                            if (MathUtils.equalsWithinEpsilon(
                                                                    ratio.getOperand(1).evaluate(), 1)) {
                                                                divisor.removeOperand(j);
                                                                j--;
                                                                matched = true;
                                                            } else {
                                                                divisor.getOperands().set(j, ratio.getOperand(1));
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Constants with the same exponent: multiply the
                                                // dividend factor by the inverted divisor factor.
                                                divisor.getOperand(j).invert();
                                                temp = dividend.getOperand(i).multiply(divisor.getOperand(j));

                                                if (temp != null && temp != dividend.getOperand(i)
                                                        && !MathUtils.equalsWithinEpsilon(temp.evaluate(), 1)) {
                                                    // When the result is the inverted divisor factor, it
                                                    // is added as a new factor and the dividend becomes
                                                    // a product.
                                                    if (temp == divisor.getOperand(j)) {
                                                        dividend.setOperator(Operator.Multiplication);
                                                        dividend.addOperand(temp);
                                                    } else {
                                                        dividend.getOperands().set(i, temp);
                                                    }
                                                } else if (dividend.getOperator() == Operator.Multiplication
                                                        && MathUtils.equalsWithinEpsilon(
                                                                dividend.getOperand(i).evaluate(), 1)) {
                                                    dividend.removeOperand(i);
                                                    i--;
                                                    matched = true;
                                                }
                                                // The divisor factor is removed whether or not the
                                                // product merged.
                                                divisor.removeOperand(j);
                                            }
                                        }
                                    } else if (other instanceof Fraction2
                                            && MathUtils.equalsWithinEpsilon(other.getFraction().value(),
                                                    dividend.getOperand(i).getFraction().value())
                                            && (dividend.getOperand(i) instanceof Fraction2
                                            || dividend.getOperand(i) instanceof Sum
                                            && ((Sum) dividend.getOperand(i)).size() == 1
                                            && ((Sum) dividend.getOperand(i)).getOperand(0) instanceof Fraction2)) {
                                        // A single constant divisor is inverted in place and
                                        // multiplied into the matching dividend factor.
                                        other.invert();
                                        temp = dividend.getOperand(i).multiply(other);

                                        if (temp != null && temp != dividend.getOperand(i)
                                                && !MathUtils.equalsWithinEpsilon(temp.evaluate(), 1)) {
                                            if (temp == other) {
                                                dividend.setOperator(Operator.Multiplication);
                                                dividend.addOperand(temp);
                                            } else {
                                                dividend.getOperands().set(i, temp);
                                            }
                                        } else if (dividend.getOperator() == Operator.Multiplication
                                                && MathUtils.equalsWithinEpsilon(dividend.getOperand(i).evaluate(), 1)) {
                                            dividend.removeOperand(i);
                                            i--;
                                        }
                                        // The divisor has been used up, so it is removed and the
                                        // scan ends.
                                        this.removeOperand(1);
                                        done = true;
                                    } else if (other instanceof Variable
                                            && (dividend.getOperand(i) instanceof Variable
                                            || dividend.getOperand(i) instanceof Sum
                                            && ((Sum) dividend.getOperand(i)).size() == 1
                                            && ((Sum) dividend.getOperand(i)).getOperand(0) instanceof Variable)) {
                                        other.invert();
                                        Expression reciprocal;
                                        if (other instanceof Variable) {
                                            // A variable may provide an extra factor, which is
                                            // kept with the inverted divisor.
                                            reciprocal = other.reciprocal();
                                        } else {
                                            reciprocal = ((Sum) other).getOperand(0).reciprocal();
                                        }

                                        if (reciprocal != null) {
                                            if (reciprocal instanceof Sum
                                                    && ((Sum) reciprocal).getOperator() == Operator.Division
                                                    && MathUtils.equalsWithinEpsilon(
                                                            ((Sum) reciprocal).getOperand(0).evaluate(), 1)) {
                                                ((Sum) reciprocal).getOperands().set(0, other);
                                                other = reciprocal;
                                            } else {
                                                Sum multiplied = new Sum(other, Operator.Multiplication);
                                                multiplied.addOperand(reciprocal);
                                                other = multiplied;
                                            }
                                        }

                                        // The dividend factor and the divisor are copied first, so
                                        // a product that does not merge can be dropped without any
                                        // change.
                                        Expression factorCopy = dividend.getOperand(i).copy();
                                        Expression divisorCopy = other.copy();
                                        Expression result = factorCopy.multiply(divisorCopy);

                                        // A product that did not merge, with no extra factor,
                                        // undoes the inversion of the divisor.
                                        if (reciprocal == null && result != null && result instanceof Sum
                                                && (((Sum) result).getOperator() == Operator.Multiplication
                                                || ((Sum) result).getOperator() == Operator.Division
                                                && ((Sum) result).size() == 2
                                                && MathUtils.equalsWithinEpsilon(
                                                        ((Sum) result).getOperand(0).evaluate(), factorCopy.evaluate())
                                                && MathUtils.equalsWithinEpsilon(
                                                        ((Sum) result).getOperand(1).evaluate(),
                                                        1.0 / divisorCopy.evaluate()))) {
                                            other.invert();
                                        } else {
                                            dividend.getOperands().set(i, factorCopy);

                                            if (result == null) {
                                                result = factorCopy;
                                            }

                                            // A result with a negative exponent goes to the
                                            // divisor with its exponent inverted, and the dividend
                                            // factor is dropped.
                                            if (result instanceof Sum && ((Sum) result).size() == 1
                                                    && (((Sum) result).getOperator() == Operator.Division
                                                    || ((Sum) result).getOperator() == Operator.Multiplication)
                                                    && ((Sum) result).getOperand(0).getFraction().value() < 0
                                                    || result.getFraction().value() < 0) {
                                                dividend.removeOperand(i);
                                                i--;
                                                if (result instanceof Sum) {
                                                    result = ((Sum) result).getOperand(0);
                                                }
                                                result.invert();
                                                this.operands.set(1, result);
                                                other = result;
                                            } else {
                                                if (result != dividend.getOperand(i)
                                                        && !MathUtils.equalsWithinEpsilon(result.evaluate(), 1)) {
                                                    if (result == divisorCopy) {
                                                        dividend.setOperator(Operator.Multiplication);
                                                        dividend.addOperand(result);
                                                    } else {
                                                        dividend.getOperands().set(i, result);
                                                    }
                                                } else if (dividend.getOperator() == Operator.Multiplication
                                                        && MathUtils.equalsWithinEpsilon(
                                                                dividend.getOperand(i).evaluate(), 1)) {
                                                    dividend.removeOperand(i);
                                                    i--;
                                                }
                                                // The divisor has been used up, so it is removed and
                                                // the scan ends.
                                                this.removeOperand(1);
                                                other = divisorCopy;
                                                done = true;
                                            }
                                        }
                                    } else if (other instanceof Expression2
                                            && (dividend.getOperand(i) instanceof Expression2
                                            || dividend.getOperand(i) instanceof Sum
                                            && ((Sum) dividend.getOperand(i)).size() == 1
                                            && ((Sum) dividend.getOperand(i)).getOperand(0) instanceof Expression2)) {
                                        other.invert();
                                        Expression reciprocal;
                                        if (other instanceof Expression2) {
                                            reciprocal = other.reciprocal();
                                        } else {
                                            reciprocal = ((Sum) other).getOperand(0).reciprocal();
                                        }

                                        if (reciprocal != null) {
                                            if (reciprocal instanceof Sum
                                                    && ((Sum) reciprocal).getOperator() == Operator.Division
                                                    && MathUtils.equalsWithinEpsilon(
                                                            ((Sum) reciprocal).getOperand(0).evaluate(), 1)) {
                                                ((Sum) reciprocal).getOperands().set(0, other);
                                                other = reciprocal;
                                            } else {
                                                Sum multiplied = new Sum(other, Operator.Multiplication);
                                                multiplied.addOperand(reciprocal);
                                                other = multiplied;
                                            }
                                        }

                                        Expression factorCopy = dividend.getOperand(i).copy();
                                        Expression divisorCopy = other.copy();
                                        Expression result = factorCopy.multiply(divisorCopy);

                                        if (reciprocal == null && result != null && result instanceof Sum
                                                && (((Sum) result).getOperator() == Operator.Multiplication
                                                || ((Sum) result).getOperator() == Operator.Division
                                                && ((Sum) result).size() == 2
                                                && MathUtils.equalsWithinEpsilon(
                                                        ((Sum) result).getOperand(0).evaluate(), factorCopy.evaluate())
                                                && MathUtils.equalsWithinEpsilon(
                                                        ((Sum) result).getOperand(1).evaluate(),
                                                        1.0 / divisorCopy.evaluate()))) {
                                            other.invert();
                                        } else {
                                            dividend.getOperands().set(i, factorCopy);

                                            if (result == null) {
                                                result = factorCopy;
                                            }

                                            if (result instanceof Sum && ((Sum) result).size() == 1
                                                    && (((Sum) result).getOperator() == Operator.Division
                                                    || ((Sum) result).getOperator() == Operator.Multiplication)
                                                    && ((Sum) result).getOperand(0).getFraction().value() < 0
                                                    || result.getFraction().value() < 0) {
                                                dividend.removeOperand(i);
                                                i--;
                                                if (result instanceof Sum) {
                                                    result = ((Sum) result).getOperand(0);
                                                }
                                                result.invert();
                                                this.operands.set(1, result);
                                                other = result;
                                            } else {
                                                if (result != dividend.getOperand(i)
                                                        && !MathUtils.equalsWithinEpsilon(result.evaluate(), 1)) {
                                                    if (result == divisorCopy) {
                                                        dividend.setOperator(Operator.Multiplication);
                                                        dividend.addOperand(result);
                                                    } else {
                                                        dividend.getOperands().set(i, result);
                                                    }
                                                } else if (dividend.getOperator() == Operator.Multiplication
                                                        && MathUtils.equalsWithinEpsilon(
                                                                dividend.getOperand(i).evaluate(), 1)) {
                                                    dividend.removeOperand(i);
                                                    i--;
                                                }
                                                this.removeOperand(1);
                                                done = true;
                                                other = divisorCopy;
                                            }
                                        }
                                    } else if (MathUtils.equalsWithinEpsilon(dividend.getOperand(i).evaluate(),
                                            other.evaluate())) {
                                        dividend.removeOperand(i);
                                        this.removeOperand(1);
                                        done = true;
                                    } else if (other instanceof Variable && i == dividend.size() - 1) {
                                        // Move the numerator of an inverted divisor into the dividend.
                                        other.invert();
                                        if (other instanceof Variable) {
                                            temp = other.reciprocal();
                                        } else {
                                            temp = ((Sum) other).getOperand(0).reciprocal();
                                        }

                                        if (temp == null) {
                                            other.invert();
                                        } else if (temp instanceof Sum
                                                && ((Sum) temp).getOperator() == Operator.Division
                                                && MathUtils.equalsWithinEpsilon(((Sum) temp).getOperand(0).evaluate(), 1)) {
                                            ((Sum) temp).getOperands().set(0, other);
                                            // The divisor is replaced by the denominator of the
                                            // extra factor, and its numerator is multiplied into
                                            // the dividend.
                                            this.operands.set(1, ((Sum) temp).getOperand(1));
                                            Expression product = expr.multiply(((Sum) temp).getOperand(0));
                                            if (product != null && product != expr) {
                                                this.operands.set(0, product);
                                            }
                                            other = temp;
                                        }
                                    } else if (other instanceof Expression2 && i == dividend.size() - 1) {
                                        // Move the numerator of an inverted divisor into the dividend.
                                        other.invert();
                                        if (other instanceof Expression2) {
                                            temp = other.reciprocal();
                                        } else {
                                            temp = ((Sum) other).getOperand(0).reciprocal();
                                        }

                                        if (temp == null) {
                                            other.invert();
                                        } else if (temp instanceof Sum
                                                && ((Sum) temp).getOperator() == Operator.Division
                                                && MathUtils.equalsWithinEpsilon(((Sum) temp).getOperand(0).evaluate(), 1)) {
                                            ((Sum) temp).getOperands().set(0, other);
                                            this.operands.set(1, ((Sum) temp).getOperand(1));
                                            Expression product = expr.multiply(((Sum) temp).getOperand(0));
                                            if (product != null && product != expr) {
                                                this.operands.set(0, product);
                                            }
                                            other = temp;
                                        }
                                    }
                                }
                            } else if (other instanceof Sum
                                    && (((Sum) other).getOperator() == Operator.Multiplication
                                    || ((Sum) other).size() == 1)) {
                                // Cancel the factors of the divisor against
                                // the dividend.
                                Sum divisor = (Sum) other;
                                // The bound is read again on each pass, since divisor factors are
                                // removed inside the loop.
                                for (int i = 0; i < divisor.size(); i++) {
                                    // A divisor factor is cancelled against the whole dividend
                                    // only when both share the same exponent.
                                    if (MathUtils.equalsWithinEpsilon(expr.getFraction().value(),
                                            divisor.getFraction().value())
                                            && (divisor.getOperand(i) instanceof Fraction2
                                            || divisor.getOperand(i) instanceof Variable
                                            || divisor.getOperand(i) instanceof Expression2
                                            || divisor.getOperand(i) instanceof Sum
                                            && ((Sum) divisor.getOperand(i)).size() == 1
                                            && (((Sum) divisor.getOperand(i)).getOperand(0) instanceof Fraction2
                                            || ((Sum) divisor.getOperand(i)).getOperand(0) instanceof Variable
                                            || ((Sum) divisor.getOperand(i)).getOperand(0) instanceof Expression2))) {
                                        if (!(divisor.getOperand(i) instanceof Fraction2)
                                                && !(divisor.getOperand(i) instanceof Variable)
                                                && !(divisor.getOperand(i) instanceof Expression2)) {
                                            temp = ((Sum) divisor.getOperand(i)).getOperand(0);
                                        } else {
                                            temp = divisor.getOperand(i);
                                        }
                                        // The factor is inverted in place, so it can be multiplied
                                        // into the dividend.
                                        temp.invert();

                                        Expression reciprocal = temp.reciprocal();

                                        if (reciprocal != null) {
                                            if (!MathUtils.equalsWithinEpsilon(temp.evaluate(), 1)) {
                                                Sum reciprocalSum = new Sum(reciprocal, Operator.Multiplication);
                                                reciprocalSum.addOperand(temp);
                                                reciprocal = reciprocalSum;
                                            }
                                        } else if (temp instanceof Variable && temp.getFraction().value() < 0) {
                                            reciprocal = new Sum(new Fraction2(1), Operator.Division);
                                            temp.invert();
                                            ((Sum) reciprocal).addOperand(temp);
                                        } else if (temp instanceof Expression2 && temp.getFraction().value() < 0) {
                                            reciprocal = new Sum(new Fraction2(1), Operator.Division);
                                            temp.invert();
                                            ((Sum) reciprocal).addOperand(temp);
                                        } else {
                                            reciprocal = temp;
                                        }

                                        Expression reciprocalTimeLeft = expr.multiply(reciprocal);

                                        // A product equal with one means the dividend and the
                                        // divisor factor cancelled out.
                                        if (reciprocalTimeLeft != null
                                                && MathUtils.equalsWithinEpsilon(reciprocalTimeLeft.evaluate(), 1)) {
                                            divisor.removeOperand(i);
                                            i--;
                                        } else {
                                            if (reciprocalTimeLeft == null) {
                                                reciprocalTimeLeft = expr;
                                            }

                                            if (reciprocalTimeLeft instanceof Fraction2
                                                    && ((Fraction2) reciprocalTimeLeft).getNumerator().getDenominator() > 1) {
                                                // Move the denominator of the constant into the divisor.
                                                Fraction2 constant = (Fraction2) reciprocalTimeLeft;
                                                // The denominator of a fractional constant moves to
                                                // the divisor with the same exponent, so 3/2 divided
                                                // by x becomes 3 over 2 * x.
                                                Fraction2 denominator = new Fraction2(
                                                        new Fraction(constant.getNumerator().getDenominator()),
                                                        constant.getFraction().copy());
                                                divisor.getOperands().set(i, denominator);
                                                constant.getNumerator().setDenominator(1);
                                                this.operands.set(0, reciprocalTimeLeft);
                                                expr = this.getOperand(0);
                                            } else if (reciprocalTimeLeft instanceof Sum
                                                    && ((Sum) reciprocalTimeLeft).getOperator() == Operator.Division
                                                    && ((Sum) reciprocalTimeLeft).size() == 2) {
                                                // If the product is a division, its dividend becomes the
                                                // dividend and its divisor replaces the divisor factor.
                                                this.operands.set(0, ((Sum) reciprocalTimeLeft).getOperand(0));
                                                expr = this.getOperand(0);
                                                divisor.getOperands().set(i, ((Sum) reciprocalTimeLeft).getOperand(1));
                                            } else if (reciprocalTimeLeft instanceof Sum
                                                    && ((Sum) reciprocalTimeLeft).getOperator() == Operator.Multiplication
                                                    && ((Sum) reciprocalTimeLeft).size() > 0
                                                    && divisor.size() > 1) {
                                                // Move the denominator of the first fractional constant
                                                // of the product into the divisor.
                                                boolean fractionSubtracted = false;
                                                Sum product = (Sum) reciprocalTimeLeft;
                                                for (int j = 0; j < product.size() && !fractionSubtracted; j++) {
                                                    if (product.getOperand(j) instanceof Fraction2
                                                            && ((Fraction2) product.getOperand(j)).getNumerator()
                                                            .getDenominator() > 1) {
                                                        Fraction2 constant = (Fraction2) product.getOperand(j);
                                                        Fraction2 denominator = new Fraction2(
                                                                new Fraction(constant.getNumerator().getDenominator()),
                                                                constant.getFraction().copy());
                                                        divisor.getOperands().set(i, denominator);
                                                        constant.getNumerator().setDenominator(1);

                                                        // A constant with a numerator of one is dropped
                                                        // after its denominator moves, and a one-factor
                                                        // product is unwrapped.
                                                        if (constant.getNumerator().getNumerator() == 1) {
                                                            product.removeOperand(j);
                                                            j--;
                                                            if (product.size() == 1) {
                                                                reciprocalTimeLeft = product.getOperand(0);
                                                            }
                                                        }

                                                        this.operands.set(0, reciprocalTimeLeft);
                                                        expr = this.getOperand(0);
                                                        fractionSubtracted = true;
                                                    }
                                                }

                                                if (!fractionSubtracted) {
                                                    this.operands.set(0, reciprocalTimeLeft);
                                                    expr = this.getOperand(0);
                                                    divisor.removeOperand(i);
                                                    i--;
                                                }
                                            } else {
                                                // The product replaces the dividend and the divisor
                                                // factor is dropped.
                                                this.operands.set(0, reciprocalTimeLeft);
                                                expr = this.getOperand(0);
                                                divisor.removeOperand(i);
                                                i--;
                                            }
                                        }
                                    } else if (MathUtils.equalsWithinEpsilon(divisor.getOperand(i).evaluate(),
                                            expr.evaluate())) {
                                        // A divisor factor equal with the dividend is removed, and
                                        // the dividend is raised to the power zero.
                                        divisor.removeOperand(i);
                                        i--;
                                        expr.divide(new Fraction(0));
                                    } else if (MathUtils.equalsWithinEpsilon(divisor.getOperand(i).evaluate(),
                                            expr.evaluate())) {
                                        divisor.removeOperand(i);
                                        i--;
                                        expr.divide(new Fraction(0));
                                    }
                                }
                            } else if (other instanceof Fraction2 && expr instanceof Sum
                                    && ((Sum) expr).getOperator() == Operator.Addition
                                    && (expr.getFraction().equals(other.getFraction())
                                    || MathUtils.equalsWithinEpsilon(expr.getFraction().value(), 1))) {
                                // Multiply every term of the addition by the
                                // inverted constant divisor.
                                if (expr.getFraction().equals(other.getFraction())) {
                                    // An addition with the same exponent as the constant divisor
                                    // leaves the divisor at an exponent of one.
                                    other.setFraction(new Fraction(1));
                                }
                                ((Fraction2) other).invert();
                                Sum addition = (Sum) expr;

                                // Each term gets its own copy of the inverted constant, since
                                // multiply() may keep or change its argument.
                                for (int i = 0; i < addition.size(); i++) {
                                    Fraction2 constant = (Fraction2) other.copy();
                                    temp = addition.getOperand(i).multiply(constant);
                                    if (temp != null) {
                                        addition.getOperands().set(i, temp);
                                    }
                                }
                                this.removeOperand(1);
                            }

                            // A divisor that now evaluates to one is removed.
                            if (other != null && MathUtils.equalsWithinEpsilon(other.evaluate(), 1)
                                    && this.size() > 1) {
                                this.removeOperand(1);
                            }
                        }
                    } else {
                        // Both operands are single constants or variables:
                        // multiply the dividend by the inverted divisor.
                        temp = expr instanceof Sum ? ((Sum) expr).getOperand(0) : expr;
                        // The divisor is inverted in place before the product below.
                        other.invert();

                        Expression reciprocal;
                        if (!(other instanceof Variable)
                                && !(other instanceof Sum
                                && ((Sum) other).size() == 1
                                && ((Sum) other).getOperand(0) instanceof Variable)
                                && !(other instanceof Expression2)
                                && !(other instanceof Sum
                                && ((Sum) other).size() == 1
                                && ((Sum) other).getOperand(0) instanceof Expression2)) {
                            reciprocal = null;
                        } else {
                            if (!(other instanceof Variable) && !(other instanceof Expression2)) {
                                reciprocal = ((Sum) other).getOperand(0).reciprocal();
                            } else {
                                reciprocal = other.reciprocal();
                            }

                            if (reciprocal != null) {
                                if (reciprocal instanceof Sum
                                        && ((Sum) reciprocal).getOperator() == Operator.Division
                                        && MathUtils.equalsWithinEpsilon(((Sum) reciprocal).getOperand(0).evaluate(), 1)) {
                                    ((Sum) reciprocal).getOperands().set(0, other);
                                    other = reciprocal;
                                } else {
                                    Sum multiplied = new Sum(other, Operator.Multiplication);
                                    multiplied.addOperand(reciprocal);
                                    other = multiplied;
                                }
                            }
                        }

                        Expression dividendCopy = temp.copy();
                        Expression result = dividendCopy.multiply(other.copy());

                        // A product that did not merge, with no extra factor, undoes the inversion
                        // and leaves the division as it was.
                        if (reciprocal == null && result != null && result instanceof Sum
                                && ((Sum) result).getOperator() == Operator.Multiplication) {
                            other.invert();
                        } else {
                            this.removeOperand(1);
                            this.operands.set(0, dividendCopy);

                            if (result != null && result != dividendCopy) {
                                if (result instanceof Sum) {
                                    // A sum result takes over this division's operator, operands
                                    // and exponent.
                                    this.assignFrom((Sum) result, false);
                                } else {
                                    this.operands.set(0, result);
                                }
                            }

                            // A result equal with one becomes an empty product, which evaluates to
                            // one.
                            if (MathUtils.equalsWithinEpsilon(this.evaluate(), 1)) {
                                this.operands.clear();
                                this.setOperator(Operator.Multiplication);
                            } else if (this.size() == 1
                                    && (this.getOperator() == Operator.Division
                                    || this.getOperator() == Operator.Multiplication)
                                    && this.getOperand(0).getFraction().value() < 0) {
                                // A single operand with a negative exponent
                                // becomes the divisor of one.
                                Expression operand = this.getOperand(0);
                                // The operand is inverted in place, so it can stand as a
                                // positive-exponent divisor of one.
                                operand.invert();
                                this.setOperator(Operator.Division);
                                this.operands.set(0, new Fraction2(1));
                                this.addOperand(operand);
                            }
                        }
                    }
                } else {
                    // In a numeric division, multiply the dividend by the
                    // inverted divisor.
                    other.invert();
                    this.removeOperand(1);

                    temp = expr.multiply(other);

                    if (temp != null && temp != expr) {
                        if (temp instanceof Sum) {
                            temp.simplify();
                            this.assignFrom((Sum) temp, false);
                        } else {
                            this.operands.set(0, temp);
                        }
                    }
                }

                // Each remaining operand is simplified after the quotient has been rearranged.
                if (this.size() > 0) {
                    this.getOperand(0).simplify();
                    if (this.size() > 1) {
                        this.getOperand(1).simplify();
                    }
                }
            }
        }
    }
    
    /**
     * Raises the sum to the power given by a fraction. A power of zero
     * resets the sum, adding a constant one to an addition. Otherwise the
     * fraction is multiplied into the exponent of the sum. For a
     * multiplication, a division or a single-operand addition, the exponent
     * is then applied to every operand and reset to one. For any other sum,
     * the sum is multiplied by itself as many times as the numerator of the
     * exponent says, keeping the denominator as the exponent. The sum is
     * simplified afterwards.
     * 
     * @param fraction The exponent to apply to the sum.
     * @return null, the sum is modified in place.
     */
    @Override
    public Expression divide(Fraction fraction) {
        Expression expr;
        
        // A power of zero resets the sum.
        fraction.reduce();
        if (fraction.getNumerator() == 0) {
            // A power of zero leaves an empty sum with an exponent of one; an empty product
            // already evaluates to one, an empty addition gets a constant one.
            this.reset();
            if (this.operator == Operator.Addition) {
                this.operands.add(new Fraction2(new Fraction(1)));
            }
        } else if (fraction.value() != 1 && this.size()!=0) {

            // The new exponent is the product of the fraction with the
            // existing exponent, reduced.
            this.coefficient.multiply(fraction);
            // For example an exponent of 2/3 raised by 3/2 becomes 6/6, which reduces to 1.
            this.coefficient.reduce();
            
            if (this.operator == Operator.Multiplication
                    || this.operator == Operator.Division
                    || (this.operator == Operator.Addition && this.size() == 1)) {
                
                // Apply the exponent to every operand, and keep the extra
                // factor returned by an operand next to it.
                for (int id = 0; id < this.size(); id++) {
                    // The full combined exponent is applied to each operand, which holds since (a
                    // * b)^n = a^n * b^n.
                    expr = this.getOperand(id).divide(this.coefficient);
                    // An extra factor from an operand is kept with it in a new product, unless it
                    // equals one.
                    if (expr != null && !MathUtils.equalsWithinEpsilon(expr.evaluate(), 1)) {
                        Sum sub = new Sum(this.getOperand(id), Operator.Multiplication);
                        sub.addOperand(expr);
                        this.operands.set(id, sub);
                    }
                }
                
                // The exponent has been applied to all operands.
                this.coefficient.setNumerator(1);
                this.coefficient.setDenominator(1);

            } else {
                // The numerator of the exponent is applied by repeated
                // multiplication with a copy of the sum; the denominator
                // stays as the exponent.
                boolean inverse = this.coefficient.getNumerator() < 0;
                long numerator = Math.abs(this.coefficient.getNumerator());
                long denominator = this.coefficient.getDenominator();
                this.coefficient.setNumerator(1);
                this.coefficient.setDenominator(1);

                expr = this.copy();

                // The sum is multiplied by a fresh copy numerator - 1 times, so a numerator of 3
                // gives three factors.
                for (int index = 1; index < numerator; index++) {
                    Expression exp = this.multiply(expr.copy());
                    if (exp != null) {
                        this.reset();
                        this.addOperand(exp);
                    }
                }

                // Only the denominator stays as the exponent, so (a + b)^(3/2) becomes ((a +
                // b)^3)^(1/2).
                this.coefficient.setDenominator(denominator);
                if (inverse) {
                    this.invert();
                }
            }

            // The sum is simplified once all changes have been made.
            this.simplify();
        }

        return null;
    }
    
    /**
     * Sums provide no extra factor.
     * 
     * @return null.
     */
    @Override
    public Expression reciprocal() {
        return null;
    }
    
    /**
     * Adds an expression to the sum. Two multiplications with the same
     * numeric part, or with the same single variable and the same remaining
     * product, are combined by adding their constant factors. An addition
     * with an exponent of one takes the expression as a new operand. Two
     * divisions with at most two operands and compatible divisors are added
     * through their dividends. Constants and variables perform the addition
     * themselves. Otherwise a new addition of both expressions is created.
     * 
     * @param expr Expression to be added to the current one.
     * @return The resulting expression, or {@code null} if the current sum
     * was modified in place.
     */
    @Override
    public Expression add(Expression expr) {
        Expression sum = null;

        // Constants and variables are handled by their own add() in the last branch.
        if (!(expr instanceof Fraction2)
                && !(expr instanceof Variable)
                && !(expr instanceof Expression2)) {
            if (expr instanceof Sum) {
                Sum expr2 = (Sum) expr;
                
                if (expr2.getOperator()==Operator.Multiplication
                        && this.operator==Operator.Multiplication) {
                    // Products with the same numeric value are combined by adding their integer
                    // constants, for example 2x + 3x gives 5x.
                    if (MathUtils.equalsWithinEpsilon(this.numericValue(),
                            expr2.numericValue())) { 
                        // Combine polynomials with numerical coefficients.
                        Fraction2 constant1 = this.findUnitConstant();
                        Fraction2 constant2 = expr2.findUnitConstant();

                        // A product without an integer constant counts as having a factor of one.
                        if (constant2 == null) {
                            constant2 = new Fraction2(new Fraction(1));
                        } 

                        if (constant1 != null) {
                            constant1.add(constant2);
                        } else {
                            // This sum has no integer constant, so it counts as one: the other
                            // constant plus one becomes this sum's factor.
                            constant2.add(new Fraction2(1));

                            this.addOperand(constant2);
                        }

                        this.simplify();
                    } else if (this.sharesVariable(expr2)
                            && MathUtils.equalsWithinEpsilon(this.productValue(false),expr2.productValue(false))) {
                        // Combine polynomials with symbolic coefficients.
                        // The polynomials must contain only one variable, the
                        // same variable, to qualify for the sum operation.
                        Fraction2 constant1 = this.findUnitConstant();
                        Fraction2 constant2 = expr2.findUnitConstant();

                        if (constant2 == null) {
                            constant2 = new Fraction2(new Fraction(1));
                        } 

                        if (constant1 != null) {
                            constant1.add(constant2);
                        } else {
                            constant2.add(new Fraction2(1));

                            this.addOperand(constant2);
                        }

                        this.simplify();
                    } else {
                        // Create a new sum to add two polynomials with
                        // incompatible variable options.
                        Sum addition = new Sum(this, Operator.Addition);
                        sum = addition;
                        addition.addOperand(expr);
                    }
                } else if (MathUtils.equalsWithinEpsilon(this.coefficient.value(), 1)
                        && this.operator==Operator.Addition) {
                    // The other sum is added as a new term, and simplify() merges it with the
                    // matching terms.
                    this.operands.add(expr2);
                    this.simplify();
                } else if (expr2.getFraction().equals(this.coefficient)
                        && MathUtils.equalsWithinEpsilon(this.coefficient.value(), 1)
                        && expr2.getOperator()==Operator.Division
                        && this.operator==Operator.Division
                        && expr2.size()<=2 && this.size()<=2) {

                    // A division with no divisor counts as having a divisor of one.
                    double thisDeintg = this.size()==2?this.getOperand(1).evaluate():1;
                    double sumDeintg = expr2.size()==2?expr2.getOperand(1).evaluate():1;

                    // Equal divisors let the dividends be added directly, for example 1/4 + 3/4
                    // gives 4/4.
                    if (MathUtils.equalsWithinEpsilon(thisDeintg, sumDeintg)) {
                        // With equal divisors, the dividends are added; a
                        // missing dividend counts as one.
                        if (this.size() > 0 && expr2.size() > 0){
                            Expression constant1 = this.getOperand(0).add(expr2.getOperand(0));

                            if(constant1!=null){
                                this.operands.set(0,constant1);
                            }

                            this.simplify();
                        }
                        else if(this.size()>0){
                            Expression constant1 = this.getOperand(0).add(new Fraction2(1));

                            if(constant1!=null){
                                this.operands.set(0,constant1);
                            }

                            this.simplify();
                        }
                        else if(expr2.size()>0){
                            Expression constant2 = expr2.getOperand(0).add(new Fraction2(1));

                            if(constant2!=null){
                                expr2.getOperands().set(0,constant2);
                            }

                            expr2.simplify();
                            sum = expr2;
                        }
                        else{
                            // Two empty divisions, each equal with one, add up to a division
                            // holding the constant two.
                            this.addOperand(new Fraction2(2));
                        }
                    } else if (MathUtils.equalsWithinEpsilon(thisDeintg/sumDeintg,Math.round(thisDeintg/sumDeintg))) {
                        Fraction2 constant = new Fraction2(Math.round(thisDeintg/sumDeintg));

                        Expression constant2;

                        if(expr2.size()>0){
                            constant2 = expr2.getOperand(0);
                        }
                        else{
                            constant2 = new Fraction2(1);
                        }

                        Expression temp = constant2.multiply(constant);

                        if(temp != null) constant2 = temp;

                        if(this.size()==0){
                            this.addOperand(new Fraction2(1));
                        }

                        Expression sumResult = this.getOperand(0).add(constant2);

                        if(sumResult!=null){
                            this.operands.set(0,sumResult);
                        }

                        this.simplify();
                    } else if (MathUtils.equalsWithinEpsilon(sumDeintg/thisDeintg,Math.round(sumDeintg/thisDeintg))) {
                        Fraction2 constant = new Fraction2(Math.round(sumDeintg/thisDeintg));

                        Expression constant1;

                        if(this.size()>0){
                            constant1 = this.getOperand(0);
                        }
                        else{
                            constant1 = new Fraction2(1);
                        }

                        Expression temp = constant1.multiply(constant);

                        if(temp != null) constant1 = temp;

                        if(expr2.size()==0){
                            expr2.addOperand(new Fraction2(1));
                        }

                        Expression sumResult = expr2.getOperand(0).add(constant1);

                        if(sumResult!=null){
                            expr2.getOperands().set(0,sumResult);
                        }

                        expr2.simplify();
                        sum = expr2;
                    } else {
                        // Create a new sum to add two polynomials with
                        // incompatible variable options.
                        Sum addition = new Sum(expr, Operator.Addition);
                        sum = addition;
                        addition.addOperand(this);
                    }
                } else if (!MathUtils.equalsWithinEpsilon(this.numericValue(), 1)
                        && MathUtils.equalsWithinEpsilon(this.numericValue(),
                        expr2.numericValue())) {
                    // Sums with the same numeric value, other than one, are
                    // combined by adding their constant factors.
                    Fraction2 constant1 = this.findUnitConstant();
                    Fraction2 constant2 = expr2.findUnitConstant();

                    if (constant2 == null) {
                        constant2 = new Fraction2(new Fraction(1));
                    } 

                    if (constant1 != null) {
                        constant1.add(constant2);
                        this.simplify();
                    } else {
                        constant2.add(new Fraction2(1));

                        // Without an integer constant here, the result is a new product holding a
                        // copy of this sum and the doubled factor.
                        Sum product = new Sum(this, Operator.Multiplication);
                        sum = product;
                        product.addOperand(constant2);
                        product.simplify();
                    }
                } else {
                    // Create a new sum to add two polynomials with
                    // incompatible variable options.
                    Sum addition = new Sum(expr, Operator.Addition);
                    sum = addition;
                    addition.addOperand(this);
                }
            } else {
                // Create a new sum to add two polynomials with
                // incompatible variable options.
                Sum addition = new Sum(expr, Operator.Addition);
                sum = addition;
                addition.addOperand(this);
            }
        } else {
            // Let the constant or variable perform the addition.
            if (expr instanceof Expression2) {
                // A symbol adds this sum through its own addTerms().
                sum = ((Expression2) expr).addTerms(this, true);
            } else {
                sum = expr.add(this);
            }

            // A result equal with the current sum means the addition was
            // done in place.
            if (sum == null
                    || (sum == expr
                    && sum != this)) {
                sum = expr;
            } else {
                if (sum != this) {
                    expr = sum;
                } else {
                    expr = null;
                }
            }

            // When the result is this sum, null is returned to show the change was made in place.
            sum = expr;
        }

        return sum;
    }
    
        
    /**
     * Multiplies the sum with an expression. If the expression equals one or
     * the sum is zero, the sum is only simplified. If the sum equals one or
     * the expression is zero, the expression is returned (or the factor
     * provided by a trigonometric function). Equal square roots are merged
     * by doubling the exponent; sums with equal exponents are combined by
     * merging multiplications, distributing over additions or multiplying
     * into the dividend of a division. Constants, functions and variables
     * perform the multiplication themselves. Otherwise a new multiplication
     * of both expressions is created.
     * 
     * @param expr Expression to be multiplied with the current one.
     * @return The resulting expression, or {@code null} if the current sum
     * was modified in place.
     */
    @Override
    public Expression multiply(Expression expr) {
        Expression sum = null;
        
        // A factor equal with one, or this sum being zero, only simplifies this sum.
        if (!MathUtils.equalsWithinEpsilon(expr.evaluate(), 1) && !this.isNegative()) {
            // This sum equal with one, or a zero factor, returns the factor as the result.
            if (!MathUtils.equalsWithinEpsilon(this.evaluate(), 1) && !expr.isNegative()) {
                if (!(expr instanceof Fraction2)
                        && !(expr instanceof TrigFunction)
                        && !(expr instanceof Variable)
                        && !(expr instanceof Expression2)) {
                    if (expr instanceof Sum) {
                        Sum expr2 = (Sum) expr;

                        // Two equal square roots give their value without a root, so the exponent
                        // goes from 1/2 to 1.
                        if( MathUtils.equalsWithinEpsilon(this.evaluate(), expr.evaluate())
                                && MathUtils.equalsWithinEpsilon(this.coefficient.value(), 0.5)){
                            // The product of two equal square roots.
                            this.coefficient.multiply(new Fraction(2));
                        }
                        else if (this.getFraction().equals(expr.getFraction())) {
                            if(this.operator==Operator.Multiplication &&
                                    expr2.getOperator()==Operator.Multiplication){
                                // The other product becomes one of this sum's factors and
                                // simplify() merges its factors into this list.
                                this.addOperand(expr2);

                                this.simplify();
                            } else if ((this.operator==Operator.Multiplication &&
                                    expr2.getOperator()==Operator.Addition) ||
                                    (this.operator==Operator.Addition &&
                                            expr2.getOperator()==Operator.Multiplication)){

                                // Distribute the multiplication over the
                                // terms of the addition.
                                Sum sum1, sum2;
                                if(this.operator==Operator.Multiplication){
                                    sum1 = this;
                                    sum2 = expr2;
                                }
                                else{
                                    sum1 = expr2;
                                    sum2 = this;
                                }

                                for(int i = 0; i< sum2.size(); i++){
                                    // Each term is multiplied by a fresh copy of the product,
                                    // since multiply() may change its argument.
                                    Expression temp = sum1.copy();
                                    Expression exp = sum2.getOperand(i).multiply(temp);

                                    if(exp!=null) {
                                        sum2.getOperands().set(i, exp);
                                    }
                                }

                                sum2.simplify();

                                // The changed addition is returned when this sum is the product;
                                // otherwise this sum is the changed addition and null is returned.
                                if(this.operator==Operator.Multiplication) {
                                    sum = sum2;
                                } else{
                                    this.simplify();
                                }
                            } else if (expr2.getOperator()==Operator.Addition &&
                                    this.operator==Operator.Addition){

                                // Multiply every term with every term.
                                Sum sum1 = new Sum();
                                sum1.setOperator(Operator.Addition);
                                // The new addition takes a copy of this exponent, which both
                                // additions share.
                                sum1.setFraction(this.coefficient.copy());

                                for(int i = 0; i< this.size(); i++){
                                    for(int j = 0; j< expr2.size(); j++){
                                        Expression factor1 = this.getOperand(i).copy();
                                        Expression newTerm = factor1.multiply(
                                                expr2.getOperand(j).copy());

                                        // A null result or the first factor itself means the
                                        // product was made in place in the copy.
                                        if(newTerm==null || newTerm==factor1){
                                            sum1.addOperand(factor1);
                                        } else {
                                            sum1.addOperand(newTerm);
                                        }
                                    }
                                }

                                sum1.simplify();
                                sum = sum1;
                            } else {
                                if (this.operator == Operator.Division) {
                                    if (this.size() == 0) {
                                        this.addOperand(expr2);
                                        this.simplify();
                                    } else {
                                        // The factor is multiplied into the dividend, which holds
                                        // since (a / b) * c = (a * c) / b.
                                        Expression sumN = this.getOperand(0).multiply(expr2);
                                        if (sumN != null) {
                                            this.operands.set(0, sumN);
                                        }
                                        this.simplify();
                                    }
                                } else {
                                    if (expr2.getOperator() == Operator.Division) {
                                        if (expr2.size() == 0) {
                                            expr2.addOperand(this.copy());
                                            expr2.simplify();
                                            sum = expr2;
                                        } else {
                                            Expression sumN = expr2.getOperand(0).multiply(this.copy());
                                            if (sumN != null) {
                                                expr2.getOperands().set(0, sumN);
                                            }
                                            expr2.simplify();
                                            sum = expr2;
                                        }
                                    }
                                }
                            }
                        }
                        else if(this.operator==Operator.Division && this.size()>0 &&
                                MathUtils.equalsWithinEpsilon(this.coefficient.value(),1)){
                            Expression sumN = this.getOperand(0).multiply(expr2);
                            if(sumN!=null){
                                this.operands.set(0,sumN);
                            }
                            this.simplify();
                        } else if (expr2.getOperator()==Operator.Division &&
                                expr2.size()>0 && MathUtils.equalsWithinEpsilon(expr2.getFraction().value(),1)){
                            Expression sumN = expr2.getOperand(0).multiply(this.copy());
                            if(sumN!=null){
                                expr2.getOperands().set(0,sumN);
                            }
                            expr2.simplify();
                            sum = expr2;
                        }
                        else {
                            // Create a new sum object with a multiplication
                            // between the two expressions.
                            Sum product = new Sum(this, Operator.Multiplication);
                            sum = product;
                            product.addOperand(expr);
                        }
                    }
                } else {
                    // Let the constant, function or variable perform the
                    // multiplication.
                    sum = expr.multiply(this);
                    if (sum == null) {
                        sum = expr;
                    }

                    // A result equal with the current sum means the
                    // multiplication was done in place.
                    if (sum == expr || sum == this) {
                        // When the result is this sum, null is returned to show the change was
                        // made in place.
                        if (sum != expr) {
                            sum = null;
                        }
                    }
                }
            } else {
                if (expr instanceof TrigFunction) {
                    // A zero or unit trigonometric factor returns its extra factor when it has
                    // one.
                    sum = expr.reciprocal();
                    if (sum != null) {
                        return sum;
                    }
                }
                sum = expr;
            }
        } else {
            this.simplify();
        }

        return sum;
    }
    
    /**
     * Inverts the sum in place. A single operand is inverted directly, the
     * operands of a two-operand division are swapped (dropping a new divisor
     * equal with one), and any other sum becomes one divided by a copy of
     * itself.
     */
    @Override
    public void invert() {
        // A single operand is inverted in place; the sum's own exponent is not changed.
        if (this.size() == 1) {
            this.getOperand(0).invert();
        } else if(this.operator==Operator.Division && this.size()==2) {
            Expression temp = this.getOperand(0);
            this.operands.set(0, this.getOperand(1));
            // When the old dividend equals one, it would become a divisor of one, so it is
            // dropped, for example 1/x becomes x.
            if(MathUtils.equalsWithinEpsilon(temp.evaluate(), 1)){
                this.removeOperand(1);
            }
            else {
                this.operands.set(1, temp);
            }
        }
        else {
            // The copy is taken before reset() clears the operands, so it still holds the old
            // value.
            Expression sum = this.copy();
            
            this.reset();
            this.operator = Operator.Division;
            this.addOperand(new Fraction2(new Fraction(1)));
            this.addOperand(sum);
            this.simplify();
        }
    }
    
    /**
     * Assigns the properties of a sum to the current sum. The operator and
     * the list of operands are taken over; the exponent of the current sum
     * is either multiplied by the exponent of the other sum or replaced by it.
     * 
     * @param other Source sum with attributes to be copied or merged with
     * those of the current sum.
     * @param multiplyFraction true to multiply the exponent of the current
     * sum by the exponent of the other sum, false to take over the exponent
     * of the other sum.
     */
    private void assignFrom(Sum other, boolean multiplyFraction) {
        this.operator = other.getOperator();
        if (multiplyFraction) {
            this.coefficient.multiply(other.getFraction());
        } else {
            // The exponent object of the other sum is shared, not copied, so later changes to
            // either change both.
            this.coefficient = other.getFraction(); 
        }
        // The operand list object is shared with the other sum.
        this.operands = other.getOperands();
    }
    
    /**
     * Makes a deep copy of the sum, copying its exponent and all of its
     * operands.
     *
     * @return The copy of the sum, or null if cloning failed.
     */
    @Override
    public Expression copy() {
        ArrayList<Expression> list;
        Sum clone;
        
        try {
            // super.clone() gives a shallow copy that shares the list and exponent, which are
            // replaced below with deep copies.
            clone = (Sum) super.clone();
            
            list = new ArrayList<>(this.size());
            for (int opId = 0; opId < this.size(); opId++) {
                list.add(this.getOperand(opId).copy());
            }
            
            clone.setOperands(list);
            clone.setFraction(this.coefficient.copy());
        } catch (CloneNotSupportedException ex) {
            // Cloning cannot fail here because the class implements Cloneable; this branch returns
            // null.
            System.out.println("Cloning not allowed.");
            clone = null;
        }
        
        return clone;
    }
    
    /**
     * Returns a list of strings with all lines of text that are needed to
     * represent the sum in a formula, with all the associated annotations.
     * If the sum is displayed by value, the list holds the formatted value.
     * 
     * @return List of lines of text representing a formula or a two-component
     * expression in algebraic notation.
     */
    @Override
    public ArrayList<String> getLines() {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> lineList;
        boolean skipNegative = false;

        // A sum flagged for display by value skips the formula and shows only its formatted value.
        if (!undefined) {
            if (this.operator == Operator.Addition) {
                if (this.size() == 0) {
                    list.add("0");
                } else {
                    lineList = this.getOperand(0).getLines();
                    list.ensureCapacity(lineList.size()); 
                    list.addAll(lineList);

                    for (int opId = 1; opId < this.size(); opId++) {
                        lineList = this.getOperand(opId).getLines();

                        // An operand that starts with a minus sign has it replaced with a spaced
                        // minus, instead of showing a plus followed by a minus.
                        if (!lineList.get(0).trim().equals("-")) {
                            lineList.add(0, " + ");
                        } else {
                            lineList.set(0, " - ");
                        }

                        list.ensureCapacity(list.size() + lineList.size());
                        list.addAll(lineList);
                    }
                }
            } else if (this.operator == Operator.Multiplication) {
                if (this.size() == 0) {
                    list.add("1");
                } else {
                    for (int opId = 0; opId < this.size(); opId++) {
                        lineList = this.getOperand(opId).getLines();

                        // A leading factor of -1 is shown as a minus sign only.
                        if (this.size() > 1
                                && opId == 0
                                && lineList.size() == 2
                                && lineList.get(0).trim().equals("-")
                                && lineList.get(1).trim().equals("1")) {
                            
                            // The leading "-" line is kept and the "1" line dropped, so -1 * x is
                            // shown as -x, and the next factor gets no multiplication sign.
                            lineList.remove(1);
                            
                            skipNegative = true;
                        } else if (this.size() > 1
                                && (lineList.get(0).equals("-")
                                    && (opId > 0 || !Sum.isUnit(this.getOperand(opId)))
                                    || (!lineList.get(lineList.size() - 1).equals(FormulaTags.sqrtEnd)
                                        || !lineList.get(0).equals(FormulaTags.sqrtStart))
                                        && !lineList.get(lineList.size() - 1).equals(FormulaTags.powEnd)
                                        && this.getOperand(opId) instanceof Sum
                                        && ((Sum) this.getOperand(opId)).getOperator() == Operator.Addition
                                        && ((Sum) this.getOperand(opId)).size() > 1)) {
                            
                            lineList.add(0, "(");
                            lineList.add(")");
                        }

                        // A multiplication sign is left out between a unit number and a variable
                        // or root, so 2x is shown without a sign.
                        if (opId > 0 && (!skipNegative || opId != 1)
                                && (!lineList.get(0).equals(FormulaTags.sqrtStart)
                                && !(this.getOperand(opId) instanceof Variable)
                                && !(this.getOperand(opId) instanceof Expression2)
                                || !Sum.isUnit(this.getOperand(opId - 1))
                                && (!(this.getOperand(opId) instanceof Expression2)
                                || !(this.getOperand(opId - 1) instanceof Expression2))
                                || list.get(list.size() - 1).equals(")"))) {
                            lineList.add(0, "*");
                        }

                        list.ensureCapacity(list.size() + lineList.size());
                        list.addAll(lineList);
                    }
                }
            } else if (this.operator == Operator.Division) {
                if (this.size() == 0) {
                    list.add("1");
                } else {
                    int minusIndex = 0;
                    
                    lineList = this.getOperand(0).getLines();
                    
                    list.ensureCapacity(lineList.size());
                    list.addAll(lineList);

                    // A leading minus on a simple dividend is kept outside the fraction tags, so
                    // the fraction is shown with its sign in front.
                    if (list.get(0).equals("-") && (Sum.isUnit(this.getOperand(0))
                            || Sum.isSimpleFraction(this.getOperand(0)))) {

                        minusIndex = 1;
                    }

                    for (int opId = 1; opId < this.size(); opId++) {
                        lineList = this.getOperand(opId).getLines();
                        
                        // Each divisor wraps the whole expression so far as the numerator, so a /
                        // b / c is shown as a nested fraction.
                        list.add(minusIndex, FormulaTags.counterStart);
                        list.add(FormulaTags.counterEnd);
                        list.add(FormulaTags.denominatorStart);

                        list.ensureCapacity(list.size() + lineList.size());
                        list.addAll(lineList);

                        list.add(FormulaTags.denominatorEnd);
                        list.add(minusIndex, FormulaTags.fractionStart);
                        list.add(FormulaTags.fractionEnd);
                    }
                }
            }

            // A compound sum with an exponent numerator other than one is put in parentheses
            // before the power is encoded.
            if (this.size() > 1
                    || this.size() == 1
                    && !Sum.isUnit(this.getOperand(0))
                    || list.get(0).equals("-")) {
                
                if (this.coefficient.getNumerator() != 1) {
                    list.add(0, "(");
                    list.add(")");
                }
            }
            
            // Encode a power into the existing list of lines.
            FormulaTags.encodePower(this, list);
        } else {
            list.add(this.toString());
        }

        // The color is applied last, so it covers the power and parentheses too.
        if (this.annotation != null) {
            FormulaTags.encodeColor(this.annotation, list);
        }

        return list;
    }
    
    /**
     * Returns an array of strings representing the lines of text needed to
     * display the formula represented by this sum.
     * 
     * @return Array of text with the lines of the formula.
     */
    @Override
    public String[] toStrings() {
        ArrayList<String> list = this.getLines();
        String[] strings = new String[list.size()];
        
        list.toArray(strings);
        
        return strings;
    }
    
    /**
     * Compares two expressions and identifies whether or not they represent
     * equivalent values.
     * 
     * @param other The object to be compared with this one.
     * @return true when the current expression is equal with the
     * one provided for comparison, or false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        
        if (other instanceof Expression) {
            Expression expr = (Expression) other;

            // Equality is by value within epsilon, so two different formulas with the same value,
            // such as 2 + 2 and 4, are equal.
            result = MathUtils.equalsWithinEpsilon(this.evaluate(), expr.evaluate());
        }
        
        return result;
    }
    
    /**
     * Returns the default string representation of the value of a sum.
     * 
     * @return The string with the value of the sum. 
     */
    @Override
    public String toString() {
        // The text is the formatted value, not the formula; getLines() gives the formula.
        return MathUtils.format(this.evaluate());
    }

    /**
     * Identifies if this sum is a square root: its exponent, the exponent of
     * its single operand, or the exponent of one of its factors has a
     * denominator of two.
     * 
     * @return True if the sum is a square root, false otherwise.
     */
    private boolean isSquare() {
        boolean square = false;

        // Only a denominator of exactly two counts; a cube root is not a square here.
        if (this.coefficient.getDenominator() == 2) {
            square = true;
        } else if (this.size() == 1
                && this.getOperand(0).getFraction().getDenominator() == 2) {

            square = true;
        } else if (this.getOperator() == Operator.Multiplication) {
            for (int index = 0; index < this.size(); index++) {
                if (this.getOperand(index).getFraction().getDenominator() == 2) {
                    return true;
                }
            }
        }

        return square;
    }

    /**
     * Substitutes an expression for the variable with the given name in every
     * operand of the sum.
     *
     * @param name The name of the variable to be replaced.
     * @param expr The expression that replaces the variable.
     * @return The current sum.
     */
    @Override
    public Expression substitute(String name, Expression expr) {

        for (int index = 0; index < this.size(); index++) {
            Expression op = this.getOperand(index);

            // The result of each substitution replaces the operand, since substitute() may return
            // a new expression.
            this.getOperands().set(index, op.substitute(name,expr));
        }

        return this;
    }
    
    /**
     * Adds copies of two expressions and simplifies the result. The
     * arguments are not modified.
     * @param a The first expression added to the sum.
     * @param b The second expression in the sum to be added.
     * @return The simplified addition of the two expressions.
     */
    public static Expression sum(Expression a, Expression b) {
        // Both arguments are copied first, since add() may change its receiver and argument in
        // place.
        Expression expr = a.copy();
        Expression ad = expr.add(b.copy());
        // A null result means the copy was changed in place and holds the sum.
        ad = (ad != null ? ad : expr);
        ad.simplify();
        return ad;
    }
    
    /**
     * Adds copies of three expressions and simplifies the result. The
     * arguments are not modified.
     * @param a The first expression added to the sum.
     * @param b The second expression in the sum to be added.
     * @param c The third expression in the sum to be added.
     * @return The simplified addition of the three expressions.
     */
    public static Expression sum(Expression a, Expression b, Expression c) {
        // The first sum is added to the third, each step on fresh copies.
        Expression ad = Sum.sum(Sum.sum(a, b), c);
        return ad;
    }

    /**
     * Raises a copy of a formula to the power given by a fraction and
     * simplifies the result. An extra factor returned by the operation is
     * multiplied with the copy.
     * @param formula The formula to be raised to the power.
     * @param fraction The exponent.
     * @return The formula raised to the power of the fraction.
     */
    public static Expression scale(Expression formula, Fraction fraction) {
        // The formula is copied, so raising it in place does not change the caller's formula.
        Expression formulaNeg = formula.copy();
        Expression ad = formulaNeg.divide(fraction);

        // An extra factor other than one is kept next to the raised copy in a new product.
        if(ad!=null && ad!=formulaNeg && !MathUtils.equalsWithinEpsilon(ad.evaluate(),1)) {
            Sum nd = new Sum(formulaNeg, Operator.Multiplication);
            formulaNeg = nd;
            nd.addOperand(ad);
        }

        formulaNeg.simplify();

        return formulaNeg;
    }
    /**
     * Multiplies copies of two expressions and simplifies the result. The
     * arguments are not modified.
     * @param a The first factor.
     * @param b The second factor.
     * @return The simplified product of the two expressions.
     */
    public static Expression product(Expression a, Expression b) {
        Expression expr = a.copy();
        // Both arguments are copied first, since multiply() may change either one in place.
        Expression ad = expr.multiply(b.copy());
        // A null result means the copy was changed in place and holds the product.
        ad = (ad != null ? ad : expr);
        ad.simplify();
        return ad;
    }
    
    /**
     * Multiplies copies of three expressions and simplifies the result. The
     * arguments are not modified.
     * @param a The first factor.
     * @param b The second factor.
     * @param c The third factor.
     * @return The simplified product of the three expressions.
     */
    public static Expression product(Expression a, Expression b, Expression c) {
        Expression ad = Sum.product(Sum.product(a, b), c);
        return ad;
    }

    /**
     * Returns a new expression that represents the negative value of the one
     * provided.
     * @param a The expression to be negated in the new formula.
     * @return The product of a copy of the expression with -1.
     */
    public static Expression negate(Expression a) {
        // For example the negative of x becomes x * -1, simplified.
        return Sum.product(a, new Fraction2(-1));
    }

    /**
     * Returns a quotient of two expressions.
     * @param a The expression divided by another expression, as an operand.
     * @param b The expression that divides the former one.
     * @return The expression representing the quotient of the two expressions.
     */
    public static Sum quotient(Expression a, Expression b) {
        // The two expressions are stored as is, not copied, and the quotient is not simplified.
        Sum ad = new Sum(a, Operator.Division);
        ad.addOperand(b);
        return ad;
    }

    /**
     * Tests if an expression is a constant whose exponent has a denominator
     * of one, or a sum with such an exponent that is empty or holds only
     * such a constant.
     * 
     * @param expr The expression tested.
     * @return  True if the expression is such a constant, false otherwise.
     */
    public static boolean isOne(Expression expr) {
        boolean result = false;
        
        // Only the denominator of the exponent is checked, so any constant with an integer
        // exponent counts, whatever its value.
        if ((expr instanceof Fraction2)
                        && expr.getFraction().getDenominator() == 1) {
            result = true;
        } else if (expr instanceof Sum
                && expr.getFraction().getDenominator() == 1
                && ((Sum) expr).size()<=1) {

            if (((Sum) expr).size() == 1) {
                Expression term = ((Sum) expr).getOperand(0);
                if(term instanceof Fraction2
                        && term.getFraction().getDenominator() == 1) {
                    result = true;
                }
            }
            else{
                // An empty sum with an integer exponent counts too, even though an empty addition
                // evaluates to zero.
                result = true;
            }
        }
        
        return result;
    }

    /**
     * Determines if an expression is a single constant or variable whose
     * exponent has a denominator of one, or a sum with such an exponent that
     * is empty or holds only such an operand.
     *
     * @param expr The expression tested.
     * @return True if the expression is such a single term, false otherwise.
     */
    public static boolean isUnit(Expression expr) {
        boolean result = false;

        if ((expr instanceof Fraction2
                || expr instanceof Variable
                || expr instanceof Expression2)
                && expr.getFraction().getDenominator() == 1) {
            result = true;
        } else if (expr instanceof Sum
                && expr.getFraction().getDenominator() == 1
                && ((Sum) expr).size() <= 1) {

            if (((Sum) expr).size() == 1) {
                Expression term = ((Sum) expr).getOperand(0);
                if ((term instanceof Fraction2
                || term instanceof Variable
                || term instanceof Expression2)
                        && term.getFraction().getDenominator() == 1) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines if an expression satisfies {@link #isUnit(Expression)} and,
     * unless it is a variable, is not negative.
     *
     * @param expr The expression tested.
     * @return True for a non-negative single term or a single variable, false
     * otherwise.
     */
    public static boolean isPositiveUnit(Expression expr) {
        // A symbol skips the sign test, since its value may be negative.
        if(!(expr instanceof Expression2) && expr.evaluate()<0){
            return false;
        }
        else {
            return Sum.isUnit(expr);
        }
    }

    /**
     * Determines if a non-negative expression is a single constant with an
     * integer numerator, or a variable, with an exponent of one, or a sum with
     * an exponent of one that is empty or holds only such an operand.
     *
     * @param expr The expression tested.
     * @return True if the expression is such a term, false otherwise.
     */
    public static boolean isUnitPositive(Expression expr) {
        boolean result = false;

        // A negative value rules the expression out before its form is checked.
        if (expr.evaluate() < 0) {
            result = false;
        } else if ((expr instanceof Fraction2
                && ((Fraction2) expr).getNumerator().getDenominator() == 1
                || expr instanceof Variable
                || expr instanceof Expression2)
                && MathUtils.equalsWithinEpsilon(expr.getFraction().value(), 1)) {
            result = true;
        } else if (expr instanceof Sum
                && MathUtils.equalsWithinEpsilon(expr.getFraction().value(), 1)
                && ((Sum) expr).size() <= 1) {

            if (((Sum) expr).size() == 1) {
                Expression term = ((Sum) expr).getOperand(0);
                if ((term instanceof Fraction2
                && ((Fraction2) term).getNumerator().getDenominator() == 1
                || term instanceof Variable
                || term instanceof Expression2)
                        && MathUtils.equalsWithinEpsilon(term.getFraction().value(),
                                1)) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines if an expression is a constant with an exponent of one and
     * a numerator whose denominator is greater than one, or a sum with an
     * exponent of one holding only such a constant.
     *
     * @param expr The expression tested.
     * @return True if the expression is such a fractional constant, false
     * otherwise.
     */
    public static boolean isReciprocalConstant(Expression expr) {
        boolean result = false;

        if (expr instanceof Fraction2
                && MathUtils.equalsWithinEpsilon(expr.getFraction().value(), 1)
                && ((Fraction2) expr).getNumerator().getDenominator() > 1) {
            result = true;
        } else if (expr instanceof Sum
                && MathUtils.equalsWithinEpsilon(expr.getFraction().value(), 1)
                && ((Sum) expr).size() == 1) {

            Expression term = ((Sum) expr).getOperand(0);
            if (term instanceof Fraction2
                    && MathUtils.equalsWithinEpsilon(term.getFraction().value(), 1)
                    && ((Fraction2) term).getNumerator().getDenominator() > 1) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns the constant with an exponent of one represented by an
     * expression: the expression itself, or the single operand of a sum with
     * an exponent of one.
     *
     * @param expr The expression tested.
     * @return The constant, or null if the expression does not represent one.
     */
    public static Expression unwrapConstant(Expression expr) {
        // The expression is returned as it is when it is already a constant with an exponent of
        // one.
        if (!(expr instanceof Fraction2)
                || !MathUtils.equalsWithinEpsilon(expr.getFraction().value(), 1)) {

            if (expr instanceof Sum
                    && MathUtils.equalsWithinEpsilon(expr.getFraction().value(), 1)
                    && ((Sum) expr).size() == 1) {

                expr = ((Sum) expr).getOperand(0);
                if (!(expr instanceof Fraction2)
                        || !MathUtils.equalsWithinEpsilon(expr.getFraction().value(), 1)) {
                    expr = null;
                }
            } else {
                expr = null;
            }
        }

        return expr;
    }

    /**
     * Determines if an expression has an exponent of one over an integer
     * greater than one: a constant, a variable or a sum with such an
     * exponent, or a sum holding only such a constant or variable.
     *
     * @param expr The expression tested.
     * @return true if the expression has such an exponent, false otherwise.
     */
    public static boolean isSimpleFraction(Expression expr) {
        boolean result = false;

        // An exponent with a numerator of one and a denominator above one, such as 1/2 or 1/3,
        // counts; 2/3 does not.
        if ((expr instanceof Fraction2
                || expr instanceof Variable
                || expr instanceof Expression2)
                && expr.getFraction().getDenominator() > 1
                && expr.getFraction().getNumerator() == 1) {
            result = true;
        } else if (expr instanceof Sum
                && expr.getFraction().getDenominator() > 1
                && expr.getFraction().getNumerator() == 1) {
            result = true;
        } else if (expr instanceof Sum && ((Sum) expr).size() == 1) {
            Expression term = ((Sum) expr).getOperand(0);
            if ((term instanceof Fraction2
                    || term instanceof Variable
                    || term instanceof Expression2)
                    && term.getFraction().getDenominator() > 1
                    && term.getFraction().getNumerator() == 1) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Identifies if an expression contains a variable.
     *
     * @param expr The expression tested as a variable or not.
     * @return true, if the expression is a variable, or if a variable is
     * found at any level of its operands, false otherwise.
     */
    public static boolean containsVariable(Expression expr) {
        // A symbol alone counts as containing a variable; other non-sum expressions never do.
        boolean result = true;
        boolean end = false;

        if (!(expr instanceof Expression2)) {
            if (expr instanceof Sum) {
                Sum sum = (Sum) expr;

                int count = sum.size();
                // The search goes into nested sums and stops at the first operand holding a
                // variable.
                for (int index = 0; index < count && !end; index++) {
                    if (Sum.containsVariable(sum.getOperand(index))) {
                        end = true;
                    }
                }
                result = end;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Finds the minimum between two numbers represented as expressions.
     * @param a The first expression for comparison.
     * @param b The second expression for comparison.
     * @return b if it is less than a, otherwise a.
     */
    public static Expression min(Expression a, Expression b) {
        // A null argument counts as the largest value, so the other one is returned; both null
        // gives null.
        double va = a != null ? a.evaluate() : Double.MAX_VALUE;
        double vb = b != null ? b.evaluate() : Double.MAX_VALUE;

        // Equal values return a, the first argument.
        return (a == null && b == null) ? null : (va > vb ? b : a);
    }

    /**
     * Finds the maximum between two numbers represented as expressions.
     * @param a The first expression for comparison.
     * @param b The second expression for comparison.
     * @return b if it is greater than a, otherwise a.
     */
    public static Expression max(Expression a, Expression b) {
        // A null argument counts as the smallest value, so the other one is returned; both null
        // gives null.
        double va = a != null ? a.evaluate() : Double.MAX_VALUE * -1;
        double vb = b != null ? b.evaluate() : Double.MAX_VALUE * -1;

        // Equal values return a, the first argument.
        return (a == null && b == null) ? null : (va < vb ? b : a);
    }
}

package symbolic.algebra;

import app.calc.PaletteColor;
import java.util.ArrayList;

/**
 * Fraction term (implementation of Expression).  A numerator fraction raised to the power of a
 * second fraction.
 * @see Expression
 * @see Fraction
 */
public class Fraction2 implements Expression, Cloneable
{
    private boolean undefined;
    private PaletteColor note;
    private Fraction numerator;
    private Fraction denominator;

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Returns a copy whose two fractions are copies too, so changing the clone never changes
        // this object.
        return copy();
    }

    public Fraction2(Fraction numerator, Fraction denominator)
    {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * @param numerator  Numerator
     */
    public Fraction2(Fraction numerator)
    {
        this(numerator, new Fraction(1L));
    }

    /**
     * @param number  Whole number
     */
    public Fraction2(long number)
    {
        this(new Fraction(number));
    }

    /**
     * @param numerator  Numerator
     * @param divisor  Denominator
     */
    public Fraction2(long numerator, long divisor)
    {
        this(new Fraction(numerator, divisor));
    }

    /**
     * Gets the numerator.
     * @return Fraction
     */
    public Fraction getNumerator()
    {
        return numerator;
    }

    /**
     * Sets the numerator.
     * @param numerator  Fraction object
     */
    public void setNumerator(Fraction numerator)
    {
        this.numerator = numerator;
    }

    /**
     * Gets the denominator.
     * @return Fraction
     */
    @Override
    public Fraction getFraction()
    {
        return denominator;
    }

    /**
     * Sets the denominator.
     * @param denominator  Fraction object
     */
    @Override
    public void setFraction(Fraction denominator)
    {
        this.denominator = denominator;
    }

    /**
     * Checks if the fraction is undefined.
     * @return True or false
     */
    @Override
    public boolean isZero()
    {
        return undefined;
    }

    /**
     * Sets whether the fraction is undefined.
     * @param state  True or false
     */
    @Override
    public void setVisible(boolean state)
    {
        this.undefined = state;
    }

    /**
     * Evaluates the fraction.
     * @return Real number
     */
    @Override
    public double evaluate()
    {
        // Example: base 8 and exponent 1/3 evaluate to 2.0.
        return MathUtils.power(numerator.value(), denominator.value());
    }

    @Override
    public boolean isNegative()
    {
        // True only when the base reports zero and the exponent is positive, so multiply() treats
        // such a term as contributing nothing.
        return numerator.isZero() && denominator.isPositive();
    }

    @Override
    public void simplify()
    {
        numerator.reduce();
        denominator.reduce();

        // With a whole-number exponent other than 1, the base is divided by that exponent and the
        // exponent becomes 1. The base is changed in place.
        if (denominator.getNumerator() != 1 && denominator.getDenominator() == 1)
        {
            numerator.divide(denominator.getNumerator());
            denominator.setNumerator(1);
        }

        else if (denominator.getDenominator() > 1)
        {
            // simplify a perfect nth root fraction
            Fraction2 temp = (Fraction2)copy();  // work on a copy

            // force an integer root
            if (temp.getFraction().getNumerator() != 1)
                temp.getNumerator().divide(temp.getFraction().getNumerator());

            // Takes the exponent's denominator as a root of the base numerator on a copy, so this
            // object stays unchanged unless both roots come out whole.
            double root = MathUtils.power(temp.getNumerator().getNumerator(),
                    1/(double)temp.getFraction().getDenominator());

            if (MathUtils.isInteger(root))
            {
                // found an integer power, now check for denominator
                double testValue = MathUtils.power(temp.getNumerator().getDenominator(),
                        1/(double)temp.getFraction().getDenominator());

                // Rewrites this term only when the base numerator and the base denominator both
                // have whole roots. Example: 4/9 with exponent 1/2 becomes 2/3 with exponent 1.
                if (MathUtils.isInteger(testValue))
                {
                    numerator.setDenominator(Math.round(testValue));
                    numerator.setNumerator(Math.round(root));
                    denominator.setNumerator(1);
                    denominator.setDenominator(1);
                }
            }
        }
    }

    /**
     * Splits off the part that can leave the root and returns it as a new term, leaving the
     * remaining radicand in this object. Returns null when nothing leaves the root or an
     * intermediate power would not fit in a double.
     */
    @Override
    public Expression reciprocal()
    {
        Fraction topPart = new Fraction(1L);

        // Simplifying first means the checks below see a reduced base and exponent.
        simplify();

        // fold an integer exponent numerator into the base
        if (denominator.getNumerator() != 1)
        {
            // check to see if the power is representable
            if (MathUtils.isUnrepresentable(MathUtils.power((double)numerator.getNumerator(),
                    (double)denominator.getNumerator())))
                return null;

            numerator.divide(denominator.getNumerator());
            denominator.setNumerator(1);
        }

        // Only a fractional exponent, meaning a root, needs extraction.
        if (denominator.getDenominator() > 1)
        {
            // move the base's denominator into the radicand
            if (numerator.getDenominator() > 1)
            {
                // check to see if power is representable
                if (MathUtils.isUnrepresentable((double)numerator.getNumerator() *
                        MathUtils.power((double)numerator.getDenominator(),
                        (double)denominator.getDenominator() - 1D)))
                    return null;

                // Makes the radicand whole: a/b under an nth root becomes a*b^(n-1) over b.
                // Example: the square root of 1/2 becomes the square root of 2 over 2.
                topPart.setDenominator(numerator.getDenominator());
                numerator.setNumerator(numerator.getNumerator()*
                        Math.round(MathUtils.powerLong(numerator.getDenominator(),
                        denominator.getDenominator() - 1)));
                numerator.setDenominator(1);
            }

            // now find a perfect nth root
            double root = MathUtils.power(numerator.getNumerator(), 1/(double)denominator.getDenominator());

            // Whole roots come out completely. Example: the cube root of 27 gives 3 outside and
            // leaves 1 inside.
            if (MathUtils.isInteger(root))
            {
                // found an integer power, use it directly
                topPart.setNumerator(Math.round(root));  // round to remove rounding error
                numerator.setNumerator(1);
            }
            // otherwise, try to divide the radicand into factors which are
            // a power multiple of the radical index nth root
            else if (denominator.getDenominator() <= 128)  // only calculate for reasonable radical indexes
            {
                // Searches divisors from the small end. The first divisor whose cofactor is an
                // exact nth power stays inside the root, and the root of the cofactor goes
                // outside.
                boolean found = true;
                int index = 2;
                int increment = 1;
                long radicand;
                double factor;
                double root2;
                double quotient;
                // 2^n is the smallest cofactor above 1 that can be a perfect nth power, so the
                // search stops once the quotient drops below it.
                double powerLimit = MathUtils.powerLong(2, denominator.getDenominator());

                // check to see if the value is representable as a double type
                if (MathUtils.isUnrepresentable(powerLimit))
                    found = false;

                else
                {
                    // odd radicands have no even factors, so skip them
                    radicand = (long)numerator.getNumerator();
                    // An odd radicand cannot have an even divisor, so only odd divisors from 3
                    // upward are tried.
                    if ((radicand % 2) == 0)
                    {
                        increment = 1;
                        index = 2;
                    }
                    else
                    {
                        increment = 2;
                        index = 3;
                    }

                    factor = denominator.getDenominator();

                    // choose some limit on when to stop searching for factors
                    while (found && index <= 10000)
                    {
                        // Example: radicand 12 with a square root gives 12/2 = 6, which is not a
                        // square, then 12/3 = 4, which is. The result is 2 outside with 3 left
                        // inside.
                        quotient = (double)radicand / (double)index;
                        if (quotient >= powerLimit)
                        {
                            if ((radicand % index) == 0)
                            {
                                // calculate root of new factor
                                root2 = MathUtils.power(quotient, 1D / factor);
                                if (MathUtils.equalsWithinEpsilon(Math.rint(root2), root2))
                                {
                                    topPart.setNumerator(Math.round(root2));  // round to remove rounding error
                                    numerator.setNumerator(index);
                                    found = false;  // already found, so stop
                                }
                            }
                        }
                        else
                        {
                            found = false;  // no larger factor possible, so stop
                        }
                        index += increment;
                    }
                }
            }

            // prevent unnecessary and nonstandard radical insignificant coefficients
            topPart.reduce();
            // Once the radicand has become 1, the exponent is reset to 1 so that no empty radical
            // remains.
            if ((numerator.getNumerator() == 1) && (numerator.getDenominator() == 1))
            {
                denominator.setNumerator(1);
                denominator.setDenominator(1);
            }

            // move the sign of a negative radicand outside of the root
            if (numerator.getNumerator() < 0)
            {
                // Only an odd root lets the minus sign move outside. For an even root the sign
                // stays inside the radicand.
                if ((denominator.getDenominator() % 2) == 1)  // even root not allowed for negative numerator
                {
                    topPart.multiply(new Fraction(-1L));
                    numerator.multiply(new Fraction(-1L));
                }
            }
        }

        // A coefficient of 1 counts as nothing extracted, and callers get null.
        return MathUtils.equalsWithinEpsilon(topPart.value(), 1D) ? null : new Fraction2(topPart);
    }

    @Override
    public Expression divide(Fraction multiplicand)
    {
        // Scales the exponent in place before extracting roots, so this object is changed as well
        // as the value returned.
        denominator.multiply(multiplicand);
        return reciprocal();
    }

    @Override
    public Expression multiply(Expression multiplicand)
    {
        Expression expression = null;
        boolean proceed = true;
        boolean applied = false;
        Sum sum;

        // Returns null when the multiplicand evaluates to 1 or this term is negative. Callers
        // treat null as no combined result.
        if (MathUtils.equalsWithinEpsilon(multiplicand.evaluate(), 1D) || isNegative())
        {
            // nothing to combine, the result stays empty
        }
        else if (MathUtils.equalsWithinEpsilon(evaluate(), 1D) || multiplicand.isNegative())
        {
            // This term equals 1 here, so the result is the other factor, after extracting its
            // roots where possible.
            if (multiplicand instanceof TrigFunction)
            {
                expression = multiplicand.reciprocal();
                if (expression != null)
                    return expression;
            }
            else if (multiplicand instanceof Fraction2)
            {
                expression = multiplicand.reciprocal();
                if (expression != null)
                {
                    if (MathUtils.equalsWithinEpsilon(multiplicand.evaluate(), 1D))
                        return expression;

                    expression = new Sum(expression, Sum.Operator.Multiplication);
                    ((Sum)expression).addOperand(multiplicand);
                    return expression;
                }
                return multiplicand;
            }
            expression = multiplicand;
        }

        // check for implicit multiplication of non-numeric expressions...
        // (1) look for like terms in numerator or denominator fractions and multiply like terms
        else if (multiplicand instanceof Fraction2)
        {
            Fraction2 fraction = (Fraction2)multiplicand;
            // Like bases or like exponents are combined. Identical terms add their exponents, so
            // x^a times x^a gives x^(2a).
            if (denominator.equals(fraction.getFraction()) &&
                    numerator.equals(fraction.getNumerator()))
            {
                denominator.add(fraction.getFraction());
            }
            else if (denominator.equals(fraction.getFraction()))
            {
                // multiply numerators...
                numerator.multiply(fraction.getNumerator());
            }
            else if (numerator.equals(fraction.getNumerator()))
            {
                // multiply denominators...
                denominator.add(fraction.getFraction());
            }
            else
                proceed = false;

            if (proceed)
            {
                // clean up any redundancy
                Expression inverse = reciprocal();
                if (inverse != null)
                {
                    // check to see if reciprocal of fraction can be simplified...
                    if (MathUtils.equalsWithinEpsilon(evaluate(), 1D))
                    {
                        expression = inverse;
                    }
                    else
                    {
                        expression = new Sum(inverse, Sum.Operator.Multiplication);
                        ((Sum)expression).addOperand(this);
                    }
                }
            }
            else
            {
                // (2) use logic for a single multiplication sum
                expression = new Sum(this, Sum.Operator.Multiplication);
                ((Sum)expression).addOperand(multiplicand);
            }
        }
        else if (multiplicand instanceof TrigFunction || multiplicand instanceof Variable || multiplicand instanceof Expression2)
        {
            expression = multiplicand.multiply(this);
            // When the delegated multiply returns this term unchanged, the result becomes null.
            // When it returns the multiplicand unchanged, the result is the multiplicand.
            expression = expression == multiplicand || expression == this ? expression == multiplicand ? multiplicand : null : expression;
        }

        else if (multiplicand instanceof Sum)
        {
            // if the coefficients are the same then combine
            if (denominator.equals(multiplicand.getFraction()) ||
                    MathUtils.equalsWithinEpsilon(multiplicand.getFraction().value(), 1.0))
            {
                Sum other = (Sum)multiplicand;

                // if other sum is not a plain multiplication...
                if (other.getOperator() != Sum.Operator.Multiplication &&
                        other.size() >= 2)
                {
                    if (other.getOperator() == Sum.Operator.Division)
                    {
                        // This branch is reached only when size is at least 2, so a size of 0
                        // never occurs here.
                        if (other.size() == 0)
                        {
                            other.addOperand(copy());
                            other.simplify();
                            // A copy of this term was added to the sum, so this term is reset to 1
                            // and the value is not counted twice.
                            numerator.setNumerator(1L);  // reset because was moved into parent
                            numerator.setDenominator(1L);  //    object as reference
                            expression = other;
                        }
                        else
                        {
                            Expression term = other.getOperand(0);
                            Expression term2 = copy();
                            Expression product = term.multiply(term2);
                            if (product != null)
                            {
                                // don't put back a simplified constant expression
                                if (MathUtils.equalsWithinEpsilon(term.evaluate(), 1D))
                                {
                                    // only correct if not just reciprocating itself
                                    if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1D))
                                    {
                                        // A product that evaluates to 1 is not stored over the
                                        // operand, so a term that only reciprocated itself is left
                                        // as it was.
                                        other.getOperands().set(0, product);
                                    }
                                }
                                else if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1D) && product != term)
                                {
                                    other.getOperands().set(0, product);
                                }

                                // check to see if same object was reversed
                                if ((product instanceof Sum) && ((Sum)product).getOperator() == Sum.Operator.Multiplication &&
                                        (((Sum)product).size() == 2) && ((((Sum)product).getOperand(0) == term && ((Sum)product).getOperand(1) == term2) ||
                                        (((Sum)product).getOperand(0) == term2 && ((Sum)product).getOperand(1) == term)))
                                {
                                    // ignore (no change)
                                }
                                else
                                {
                                    applied = true;
                                }
                            }
                            else
                                applied = true;

                            if (applied)
                            {
                                other.simplify();
                            }
                            expression = other;
                        }
                    }
                    else
                    {
                        double otherEvaluation = other.getFraction().value();
                        boolean commonFactor = MathUtils.equalsWithinEpsilon(denominator.value(), otherEvaluation);
                        Fraction coefficient;

                        // apply coefficient factor to all individual terms
                        if (MathUtils.equalsWithinEpsilon(otherEvaluation, 1D) || commonFactor)
                        {
                            // save off terms
                            coefficient = other.getFraction().copy();

                            // convert to 1 coefficient so that term operator vector can be used
                            if (commonFactor)
                            {
                                // When the coefficients match, both are set to 1 while each
                                // operand is multiplied, and the sum's saved coefficient is put
                                // back afterwards.
                                setFraction(new Fraction(1L));
                                other.setFraction(new Fraction(1L));
                            }

                            for (int i = 0; i < other.size(); i++)
                            {
                                Expression term = other.getOperand(i);
                                Expression product = term.multiply(copy());
                                if (product != null)
                                {
                                    // don't put back a simplified constant expression
                                    if (MathUtils.equalsWithinEpsilon(term.evaluate(), 1D))
                                    {
                                        // only correct if not just reciprocating itself
                                        if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1D))
                                        {
                                            other.getOperands().set(i, product);
                                        }
                                    }
                                    else if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1D) && product != term)
                                    {
                                        other.getOperands().set(i, product);
                                    }
                                }
                            }

                            other.setFraction(coefficient);  // restore original terms
                            other.simplify();
                            expression = other;
                        }
                        else if (other.size() == 1)
                        {
                            // apply coefficient factor
                            if (!MathUtils.equalsWithinEpsilon(otherEvaluation, 1D))
                            {
                                // Moves the sum's coefficient onto its single operand before
                                // multiplying, so the coefficient is not lost.
                                other.getOperand(0).getFraction().multiply(other.getFraction());
                                other.setFraction(new Fraction(1L));
                            }
                            Expression term = other.getOperand(0);
                            Expression product = term.multiply(copy());
                            if (product != null)
                            {
                                // don't put back a simplified constant expression
                                if (MathUtils.equalsWithinEpsilon(term.evaluate(), 1D))
                                {
                                    // only correct if not just reciprocating itself
                                    if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1D))
                                    {
                                        other.getOperands().set(0, product);
                                    }
                                }
                                else if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1D) &&
                                        product != term)
                                {
                                    other.getOperands().set(0, product);
                                }
                            }
                        }
                        else
                        {
                            // handle in default logic for adding
                            sum = new Sum(this, Sum.Operator.Multiplication);
                            expression = sum;
                            sum.addOperand(multiplicand);
                        }
                    }
                }
                else
                {
                    if (other.size() < 2)
                    {
                        // A sum with fewer than two operands is switched to multiplication so that
                        // this term can be appended as a factor.
                        other.setOperator(Sum.Operator.Multiplication);
                    }

                    Expression term = copy();
                    if (denominator.equals(multiplicand.getFraction()))
                    {
                        // A coefficient shared with the sum is cleared on the appended copy so
                        // that it is not applied twice.
                        term.setFraction(new Fraction(1L));
                    }
                    other.addOperand(term);
                    other.simplify();
                    numerator.setNumerator(1L);  // reset because was moved into parent
                    numerator.setDenominator(1L);  //    object as reference
                    expression = other;
                }
            }
            else
            {
                // handle in default logic for adding
                sum = new Sum(this, Sum.Operator.Multiplication);
                expression = sum;
                sum.addOperand(multiplicand);
            }
        }

        return expression;
    }

    /**
     * Non-symbolic addition.  Combines the numerators when both powers are 1.
     * @param addend  Expression object
     * @return Expression
     */
    @Override
    public Expression add(Expression addend)
    {
        Sum result;
        double evaluation;
        double evaluation2;

        // check for simple summation of numerators...
        if (addend instanceof Fraction2)
        {
            Fraction2 fraction2 = (Fraction2)addend;
            // Base numerators are added only when both exponents are 1. This term is changed in
            // place and null is returned.
            if (MathUtils.equalsWithinEpsilon(denominator.value(), 1D) &&
                    MathUtils.equalsWithinEpsilon(fraction2.getFraction().value(), 1D))
            {
                numerator.add(fraction2.getNumerator());
                result = null;
            }
            else if (MathUtils.equalsWithinEpsilon(evaluate(), addend.evaluate()))
            {
                // promote to multiplication...
                result = new Sum(new Fraction(2L), Sum.Operator.Multiplication);
                result.addOperand(this);
            }
            else
            {
                result = new Sum(addend, Sum.Operator.Addition);
                result.addOperand(this);
            }
        }
        else if (addend instanceof Sum)
        {
            Sum other = (Sum)addend;
            result = other;
            if (other.getOperator() == Sum.Operator.Addition)
            {
                if (MathUtils.equalsWithinEpsilon(other.getFraction().value(), 1D))
                {
                    other.addOperand(this);
                    other.simplify();
                }
                else
                {
                    // handle in default logic for adding
                    result = new Sum(other, Sum.Operator.Addition);
                    result.addOperand(this);
                }
            }
            else
            {
                // could be simplifying to constant number...
                evaluation = other.numericValue();
                // When the other sum evaluates to 1 and this term has no root, a 1 is added to
                // this term in place and null is returned.
                if (denominator.getDenominator() == 1 && 
                        MathUtils.equalsWithinEpsilon(evaluation, 1D))
                {
                    Fraction2 match = other.findUnitConstant();
                    if (match != null)
                    {
                        // next do addition...
                        add(match);
                    }
                    else if (other.getOperator() == Sum.Operator.Multiplication ||
                            other.getOperator() == Sum.Operator.Division)
                    {
                        add(new Fraction2(new Fraction(1L)));  // create a new constant
                    }

                    result = null;
                }
                else
                {
                    evaluation2 = evaluate();
                    // When the values are equal, a unit constant in the other sum is incremented,
                    // or a 2 is added if there is none. The result remains the other sum.
                    if (MathUtils.equalsWithinEpsilon(evaluation2, evaluation))
                    {
                        // if equal, then add as coefficient to one in list...
                        Fraction2 match2 = other.findUnitConstant();
                        if (match2 != null)
                        {
                            match2.add(new Fraction2(new Fraction(1L)));
                        }
                        else
                        {
                            // convert this term to a constant...
                            other.addOperand(new Fraction2(new Fraction(2L)));
                        }
                    }
                    else
                    {
                        result = new Sum(addend, Sum.Operator.Addition);
                        result.addOperand(this);
                    }
                }
            }
        }
        else
        {
            result = new Sum(addend, Sum.Operator.Addition);
            result.addOperand(this);
        }

        return result;
    }

    /**
     * Expands the expression.
     */
    @Override
    public void invert()
    {
        // Only the base fraction is inverted. The exponent is not changed.
        numerator.invert();
    }

    /**
     * Creates a copy with copies of both fractions.
     * @return Expression
     */
    @Override
    public Expression copy()
    {
        Fraction2 result;

        try
        {
            result = (Fraction2)super.clone();
            result.setNumerator(numerator.copy());
            result.setFraction(denominator.copy());
        }
        catch (CloneNotSupportedException error)
        {
            System.out.println("Cloning not allowed.");
            result = null;
        }

        return result;
    }

    /**
     * Gets the lines array.
     * @return Array list
     */
    @Override
    public ArrayList<String> getLines()
    {
        ArrayList<String> chars = new ArrayList<String>();
        if (!undefined)
        {
            // The parts are written as absolute values, and the sign is added once in front.
            chars.add(Long.toString(MathUtils.abs(numerator.getNumerator())));
            if (numerator.getDenominator() != 1)
            {
                chars.add(0, FormulaTags.counterStart);
                chars.add(FormulaTags.counterEnd);
                chars.add(FormulaTags.denominatorStart);
                chars.add(Long.toString(MathUtils.abs(numerator.getDenominator())));
                chars.add(FormulaTags.denominatorEnd);
                chars.add(0, FormulaTags.fractionStart);
                chars.add(FormulaTags.fractionEnd);
            }

            // check to see if the fraction is a negative number...
            if (numerator.value() < 0)
                chars.add(0, "-");

            // Parentheses are added only when a negative or fractional base carries an exponent
            // other than 1.
            if (numerator.value() < 0 || numerator.getDenominator() != 1)
            {
                if (denominator.getNumerator() != 1)
                {
                    chars.add(0, "(");
                    chars.add(")");
                }
            }
            FormulaTags.encodePower(this, chars);
        }
        else
        {
            // When undefined is true, the decimal value is shown instead of the fraction markup.
            chars.add(this.toString());
        }

        if (note != null)
        {
            // encode color
            FormulaTags.encodeColor(note, chars);
        }
        return chars;
    }

    /**
     * Gets the string array.
     * @return String array
     */
    @Override
    public String[] toStrings()
    {
        ArrayList<String> chars = getLines();
        String[] chars2 = new String[chars.size()];
        chars.toArray(chars2);
        return chars2;
    }

    /**
     * Compares the values of two objects.
     * @param obj  Object
     * @return True or false
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean match = false;
        Fraction2 fraction;

        if (obj instanceof Fraction2)
        {
            fraction = (Fraction2)obj;
            // Compares evaluated doubles with ==, so different forms with the same value count as
            // equal, for example 4 and 2^2.
            if (this.evaluate() == fraction.evaluate())
            {
                match = true;
            }
        }

        return match;
    }

    /**
     * Gets the string value.
     * @return String representation
     */
    @Override
    public String toString()
    {
        return MathUtils.format(evaluate());
    }

    /**
     * Non-symbolic substitution of the given expression for the identified variable.
     * @param name  Variable identifier
     * @param value  Expression object
     * @return Expression
     */
    @Override
    public Expression substitute(String name, Expression value)
    {
        return this;
    }

    /**
     * Helper method to quickly parse a number from a string and return a fraction
     * @param number  String representation of a number
     * @return Fraction2
     */
    public static Fraction2 parse(String number)
    {
        return fromDouble(MathUtils.parseNumber(number));
    }

    /**
     * Convert a decimal number to a fraction.
     * @param value  Number
     * @return Fraction2
     */
    public static Fraction2 fromDouble(double value)
    {
        Fraction2 result = null;
        long power = 1;
        boolean found = false;
        double value2;

        while (!found)
        {
            // Multiplies by 10 until the product is within epsilon of a whole number. Example:
            // 0.25 becomes 25/100, which the Fraction constructor may reduce.
            value2 = (double)power*value;

            if (MathUtils.equalsWithinEpsilon(value2, Math.round(value2)))
            {
                found = true;
                result = new Fraction2(Math.round(value2), power);
            }

            else
            {
                // A value with no short decimal form keeps increasing power until the long
                // overflows.
                power *= 10;
            }
        }

        return result;
    }

    /**
     * Convert a float number to a fraction.
     * @param value  Float number
     * @return Fraction2
     */
    public static Fraction2 fromFloat(float value)
    {
        // Going through the float's decimal string avoids float-to-double noise. For example 0.1f
        // becomes 0.1 instead of 0.100000001490116.
        return fromDouble(Double.valueOf(Float.toString(value)));
    }
}

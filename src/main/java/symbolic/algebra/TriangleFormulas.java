package symbolic.algebra;

public class TriangleFormulas
{

    /**
     * @param a  Side A
     * @param b  Side B
     * @param c  Side C
     * @return True or false
     */
    public static boolean isTriangle(double a, double b, double c)
    {
        boolean geometricSequence = true;

        // find the longest side...
        double temp = Math.max(Math.max(a, b), c);

        // Only the longest side is checked against the sum of the other two, and equality fails,
        // so degenerate triangles are rejected. Zero or negative sides are not rejected.
        if (a == temp)
        {
            // test if triangle inequality holds for a...
            geometricSequence = a < b+c;
        }
        else if (b == temp)
        {
            geometricSequence = b < a+c;
        }
        else
            geometricSequence = c < a+b;

        return geometricSequence;
    }

    /**
     * Given three sides of a triangle, classify it's type based on side lengths.
     * @param a  Side A
     * @param b  Side B
     * @param c  Side C
     * @return Triangle type
     */
    public static TriangleType classifyTriangle(double a, double b, double c)
    {
        TriangleType type = null;
        
        if (!isTriangle(a, b, c))
        {
            // don't fail...
            type = null;
        }
        else
        {
            // find the longest side and keep the two legs in 'a' and 'c'...
            double temp = Math.max(Math.max(a, b), c);

            // Moves the two shorter sides into a and c. Example: (5,3,4) leaves a=3 and c=4
            // against the longest side 5.
            if (a == temp)
            {
                a = b;
            }
            else if (b != temp)
            {
                c = b;
            }

            // compare the longest side squared with the leg sum a^2 + c^2...
            double value = temp*temp;
            double value2 = a*a;
            double value3 = c*c;

            // Compares the longest side squared with the sum of the legs squared. Example: 25
            // equals 9+16, so the triangle is Right; a smaller square gives Acute and a larger one
            // gives Obtuse.
            type = MathUtils.equalsWithinEpsilon(value, value2 + value3) ?
                    TriangleType.Right : (value < value2 + value3) ?
                    TriangleType.Acute : TriangleType.Obtuse;
        }

        return type;
    }

    /**
     * @param expr1  Expression
     * @param expr2  Expression
     * @return Expression object
     */
    public static Expression halfSumOfSquares(Expression expr1, Expression expr2)
    {
        // create a square for each side, then add the two squares together...
        Sum left = new Sum(Sum.scale(expr1, new Fraction(2L)), Sum.Operator.Addition);
        left.addOperand(Sum.scale(expr2, new Fraction(2L)));
        left.simplify();

        // Divides in place by the fraction 1/2. What that does to the value depends on Sum.divide.
        left.divide(new Fraction(1L, 2L));

        return left;
    }

    /**
     * @param expr1  Expression
     * @param expr2  Expression
     * @param type  Function type
     * @return Expression object
     */
    public static Expression trigRatio(Expression expr1, Expression expr2, TrigFunction.FunctionKind type)
    {
        Sum left;

        // convert the angle to radians...
        left = TrigFunction.degreesToRadians(expr2);
        TrigFunction trigFunction = new TrigFunction(type, left);

        // build expression...
        left = new Sum(expr1.copy(), Sum.Operator.Division);
        left.addOperand(trigFunction);
        left.simplify();

        return left;
    }

    /**
     * @param expr1  Expression
     * @param expr2  Expression
     * @return Expression object
     */
    public static Expression halfSquareDifference(Expression expr1, Expression expr2)
    {
        // create a square for each side, then subtract accordingly...
        Sum left = new Sum(Sum.scale(expr1, new Fraction(2L)), Sum.Operator.Addition);

        Expression expression = expr2.copy();
        expression.divide(new Fraction(2L));
        // Half of expr2 is multiplied by -1 and added, so the result is the square of expr1 minus
        // expr2/2 before the final division.
        left.addOperand(Sum.product(expression, new Fraction2(new Fraction(-1L))));
        left.simplify();

        left.divide(new Fraction(1L, 2L));

        return left;
    }

    /**
     * @param expr1  Expression
     * @param expr2  Expression
     * @param trigFunction  Function type
     * @return Expression object
     */
    public static Expression scaledTrig(Expression expr1, Expression expr2, TrigFunction.FunctionKind trigFunction)
    {
        Sum left;

        // convert the angle to radians...
        left = TrigFunction.degreesToRadians(expr2);

        TrigFunction trigFunction2 = new TrigFunction(trigFunction, left);

        // build expression...
        return Sum.product(expr1, trigFunction2);
    }

    /**
     * @param expr1  Expression
     * @param expr2  Expression
     * @param trigFunction  Function type
     * @return Expression object
     */
    public static Expression scaledTrigSecond(Expression expr1, Expression expr2, TrigFunction.FunctionKind trigFunction)
    {
        Sum left;

        // convert the angle to radians...
        left = TrigFunction.degreesToRadians(expr2);

        TrigFunction trigFunction2 = new TrigFunction(trigFunction, left);

        // build expression...
        return Sum.product(expr1, trigFunction2);
    }

    /**
     * @param expr1  Expression
     * @param expr2  Expression
     * @param expr3  Expression
     * @return Expression object
     */
    public static Expression halfSumWithCosine(Expression expr1, Expression expr2, Expression expr3)
    {
        // get angle for cosine operand
        Sum left = TrigFunction.degreesToRadians(expr3);

        // build the first function
        TrigFunction trigFunction = new TrigFunction(TrigFunction.FunctionKind.Cos, left);

        // the left and right operands
        left = new Sum(Sum.scale(expr1, new Fraction(2L)), Sum.Operator.Addition);
        left.addOperand(Sum.scale(expr2, new Fraction(2L)));

        // create a right arm for the summation...
        Sum right = new Sum(new Fraction2(-2L), Sum.Operator.Multiplication);
        right.addOperand(expr1.copy());
        right.addOperand(expr2.copy());
        right.addOperand(trigFunction);

        right.simplify();
        left.addOperand(right);
        left.simplify();

        left.divide(new Fraction(1L, 2L));

        return left;
    }

    /**
     * @param expr1  Expression
     * @param expr2  Expression
     * @param expr3  Expression
     * @return Expression object
     */
    public static Expression cosineRatio(Expression expr1, Expression expr2, Expression expr3)
    {
        Sum left = new Sum(Sum.scale(expr1, new Fraction(2L)), Sum.Operator.Addition);
        left.addOperand(Sum.scale(expr2, new Fraction(2L)));
        // Numerator a^2 + b^2 - c^2 over denominator 2ab, which is the form used for the cosine of
        // the angle opposite c.
        left.addOperand(Sum.product(new Fraction2(-1L), Sum.scale(expr3, new Fraction(2L))));

        Sum right = new Sum(new Fraction2(2L), Sum.Operator.Multiplication);
        right.addOperand(expr1.copy());
        right.addOperand(expr2.copy());
        right.simplify();

        // divide...
        left = new Sum(left, Sum.Operator.Division);
        left.addOperand(right);
        left.simplify();

        return left;
    }
}

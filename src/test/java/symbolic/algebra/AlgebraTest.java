/*
 * Plain JUnit checks of the symbolic algebra, run without Robolectric. typed feeds key names to a
 * fresh FormulaEditor and parses the resulting token array into an Expression. assertTokens
 * simplifies an expression in place and then compares its token output. In that output a fraction
 * is a <fraction> block holding <counter> and <denominator> parts, and a root is wrapped in
 * <sqrt>. The other tests build expressions directly from Sum's static operations, Fraction2,
 * Variable (which prints as π) and TrigFunction. They compare either tokens or evaluate() within
 * 1e-12.
 */
package symbolic.algebra;

import static org.junit.Assert.*;

import org.junit.Test;

import formula.editor.FormulaEditor;

public class AlgebraTest
{
    /**
     * 3/4 as tokens. It is expected both from typing 3 over 4 and from 1/2 + 1/4.
     */
    private static final String[] THREE_QUARTERS = {"<fraction>", "<counter>", "3", "<\\counter>", "<denominator>", "4", "<\\denominator>", "<\\fraction>"};

    private static Expression typed(String... keys)
    {
        FormulaEditor editor = new FormulaEditor();
        for (String key : keys)
            editor.input(key);
        // The editor is discarded after its token array is parsed, so every call starts from an
        // empty formula.
        return new ExpressionParser(editor.toStringArray()).parse();
    }

    private static void assertTokens(Expression e, String... tokens)
    {
        // simplify() changes e itself, so the expected tokens are always the simplified form.
        e.simplify();
        assertArrayEquals(tokens, e.toStrings());
    }

    @Test
    public void typedInputParsesToExactValues()
    {
        // "counter" starts the numerator and each "end" leaves the current part, so this sequence
        // types 3 over 4.
        assertTokens(typed("counter", "3", "end", "4", "end"), THREE_QUARTERS);
        assertTokens(typed("2", "sqrt", "3"), "2", "<sqrt>", "3", "<\\sqrt>");
        // √8 simplifies to 2√2, and 3 squared to 9.
        assertTokens(typed("sqrt", "8"), "2", "<sqrt>", "2", "<\\sqrt>");
        assertTokens(typed("3", "pow2"), "9");
        // The keys 1, 2, "." and 5 type 12.5.
        assertEquals(12.5, typed("1", "2", ".", "5").evaluate(), 1e-12);
    }

    @Test
    public void arithmeticKeepsFractionsRootsAndPiExact()
    {
        assertTokens(Sum.sum(new Fraction2(1, 2), new Fraction2(1, 4)), THREE_QUARTERS);
        // 2/4 × 6 = 3.
        assertTokens(Sum.product(new Fraction2(2, 4), new Fraction2(6)), "3");
        // scale raises to a power: 12^(1/2) = √12 = 2√3. Dividing 6 by √3 also gives 2√3.
        assertTokens(Sum.scale(new Fraction2(12), new Fraction(1, 2)), "2", "<sqrt>", "3", "<\\sqrt>");
        assertTokens(Sum.quotient(new Fraction2(6), Sum.scale(new Fraction2(3), new Fraction(1, 2))), "2", "<sqrt>", "3", "<\\sqrt>");
        // Two π terms add to 2π, and negating 5 gives the tokens "-" and "5".
        assertTokens(Sum.sum(new Variable(new Fraction(1)), new Variable(new Fraction(1))), "2", "\u03c0");
        assertTokens(Sum.negate(new Fraction2(5)), "-", "5");
    }

    @Test
    public void trigOfExactAnglesGivesTableValues()
    {
        TrigFunction sin30 = new TrigFunction(TrigFunction.FunctionKind.Sin, TrigFunction.degreesToRadians(new Fraction2(30)));
        assertEquals(0.5, sin30.evaluate(), 1e-12);
        assertTokens(new TrigFunction(TrigFunction.FunctionKind.Cos, TrigFunction.degreesToRadians(new Fraction2(30))).reciprocal(),
                "<fraction>", "<counter>", "1", "<\\counter>", "<denominator>", "2", "<\\denominator>", "<\\fraction>", "<sqrt>", "3", "<\\sqrt>");
        // exactDegrees recovers the angle from a cosine of 0.5, giving 60.
        assertTokens(TrigFunction.exactDegrees(TrigFunction.FunctionKind.Cos, 0.5), "60");
    }

    @Test
    public void sameTrigFunctionsMultiplyByAddingExponents()
    {
        Expression x = new Fraction2(1);
        TrigFunction sin = new TrigFunction(TrigFunction.FunctionKind.Sin, x);
        // The product is folded into sin itself, and null is returned. Its exponent's numerator
        // becomes 2, giving sin²(1).
        assertNull(sin.multiply(new TrigFunction(TrigFunction.FunctionKind.Sin, x)));
        assertEquals(2, sin.getFraction().getNumerator());
    }

    @Test
    public void negativePowerOfASumInvertsIt()
    {
        Expression onePlusRoot2 = Sum.sum(new Fraction2(1), Sum.scale(new Fraction2(2), new Fraction(1, 2)));
        // (1 + √2)^-1 = √2 − 1, because (1 + √2)(√2 − 1) = 1.
        assertEquals(Math.sqrt(2) - 1, Sum.scale(onePlusRoot2, new Fraction(-1)).evaluate(), 1e-12);
    }

    @Test
    public void piTimesAProductOfPiIsPiSquared()
    {
        Expression pi = new Variable(new Fraction(1));
        // A Sum holding π, multiplied by π, must evaluate to π².
        assertEquals(Math.PI * Math.PI, Sum.product(new Sum(pi), pi).evaluate(), 1e-12);
    }

    @Test
    public void powerOfAFractionUsesTheWholeExponent()
    {
        // (1/4)^(3/2) = (1/2)^3 = 0.125, so both the 3 and the 2 of the exponent are applied.
        assertEquals(0.125, Sum.scale(new Fraction2(1, 4), new Fraction(3, 2)).evaluate(), 1e-12);
    }

    @Test
    public void largeValuesKeepTheirDigitsWhenFormatted()
    {
        // 36e9·π = 4/3·π·3000³. Formatting it with 8 digits and parsing it back must stay within
        // 1e-3.
        double volume = 36e9 * Math.PI; // sphere of radius 3000
        assertEquals(volume, MathUtils.parseNumber(MathUtils.formatWithPrecision(volume, 8)), 1e-3);
    }
}

/*
 * Exercises the kite, Thales and trigonometry sheets by entering whole numbers through the enter
 * helper from RoundAndPolygonTest and reading rows back with derived or value. Each test builds a
 * fresh sheet, and later entries in a test build on values stored earlier in the same sheet. A
 * null Validation means the entry was accepted, and one with errors means it was refused.
 */
package app.geometry;

import static app.geometry.RoundAndPolygonTest.derived;
import static app.geometry.RoundAndPolygonTest.enter;
import static app.geometry.RoundAndPolygonTest.value;
import static org.junit.Assert.*;

import org.junit.Test;

import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;

public class KiteThalesTrigonometryTest
{
    private static final double EPS = 1e-4;

    /**
     * Some angle rows hold a periodic expression in k. Substituting k = 0 picks one member so it
     * can be compared as a number, e.g. sine 1/2 gives 30 degrees.
     */
    private static double atK0(Expression periodic)
    {
        return periodic.substitute("k", new Fraction2(0)).evaluate();
    }

    @Test
    public void kiteFromItsDiagonals()
    {
        Deltoid k = new Deltoid();
        enter(k, KiteQuantity.Diagonal1, 6);
        enter(k, KiteQuantity.Diagonal2, 8);

        // Diagonals 6 and 8 give area 6·8/2 = 24.
        assertEquals(24, derived(k, KiteQuantity.Area), EPS);
    }

    @Test
    public void kiteFromTwoSidesAndADiagonalThroughItsHalfTriangle()
    {
        Deltoid k = new Deltoid();
        enter(k, KiteQuantity.SideA, 5);
        // Side B goes through createResult because enter truncates to a whole number. The
        // perimeter check below, 10 + 2√45, shows this value stands for √45.
        assertNull(k.createResult(KiteQuantity.SideB.ordinal(), new Fraction2(new Fraction(45), new Fraction(1, 2))));
        enter(k, KiteQuantity.Diagonal1, 6);

        // Half of diagonal 1 is 3, so the axis splits into √(25 − 9) = 4 and √(45 − 9) = 6.
        // Diagonal 2 is then 10 and the area is 6·10/2 = 30.
        assertEquals(10, derived(k, KiteQuantity.Diagonal2), EPS);
        assertEquals(30, derived(k, KiteQuantity.Area), EPS);
        assertEquals(10 + 2 * Math.sqrt(45), derived(k, KiteQuantity.Perimeter), EPS);
    }

    @Test
    public void kiteDiagonalAcrossTheAxisIsLimitedByTheSide()
    {
        Deltoid k = new Deltoid();
        enter(k, KiteQuantity.SideA, 5);

        // A diagonal of 12 would need a half of 6, longer than side 5, so it is refused. A
        // diagonal of 6, with half 3, fits.
        assertTrue(enter(k, KiteQuantity.Diagonal1, 12).hasErrors());
        assertNull(enter(k, KiteQuantity.Diagonal1, 6));
    }

    @Test
    public void thalesSegmentFromThreeOthers()
    {
        // a/e = (a+b)/f: a = 2, b = 4, e = 3 give f = 9
        ThalesConstruction t = new ThalesConstruction();
        enter(t, SegmentLabel.A, 2);
        enter(t, SegmentLabel.B, 4);
        enter(t, SegmentLabel.E, 3);

        assertEquals(9, derived(t, SegmentLabel.F), EPS);
        // Once a, b and e are stored, entering f = 2 is refused with errors.
        assertTrue(enter(t, SegmentLabel.F, 2).hasErrors());
    }

    @Test
    public void trigonometryFromAnAngleInDegrees()
    {
        TrigonometryExercise t = new TrigonometryExercise();
        enter(t, TrigQuantity.AngleInDegrees, 30);

        // Only the angle row is checked for derivation steps; the function rows are compared by
        // value alone.
        assertEquals(Math.PI / 6, derived(t, TrigQuantity.AngleInRadians), EPS);
        assertEquals(0.5, value(t, TrigQuantity.Sine), EPS);
        assertEquals(Math.sqrt(3) / 2, value(t, TrigQuantity.Cosine), EPS);
        assertEquals(1 / Math.sqrt(3), value(t, TrigQuantity.Tangent), EPS);
        assertEquals(Math.sqrt(3), value(t, TrigQuantity.Cotangent), EPS);
    }

    @Test
    public void trigonometryFromASineGivesBothAnglesAndBothCosines()
    {
        TrigonometryExercise t = new TrigonometryExercise();
        // A sine of 2 lies outside [−1, 1] and is refused, while 1/2 is accepted.
        assertTrue(enter(t, TrigQuantity.Sine, 2).hasErrors());
        assertNull(t.createResult(TrigQuantity.Sine.ordinal(), new Fraction2(1, 2)));

        int degrees = TrigQuantity.AngleInDegrees.ordinal(), cosine = TrigQuantity.Cosine.ordinal();
        assertEquals(30, atK0(t.getCell(degrees)), EPS);
        // addInputRow yields the second solution: 180 − 30 = 150 degrees. On the cosine row it
        // yields the cosine of that angle, −√3/2.
        assertEquals(150, atK0(t.addInputRow(degrees)), EPS);
        assertEquals(Math.PI / 6, atK0(t.getCell(TrigQuantity.AngleInRadians.ordinal())), EPS);
        assertEquals(Math.sqrt(3) / 2, t.getCell(cosine).evaluate(), EPS);
        assertEquals(-Math.sqrt(3) / 2, t.addInputRow(cosine).evaluate(), EPS);
        assertTrue(t.getResult(cosine).size() >= 3);
    }
}

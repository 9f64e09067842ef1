/*
 * Drives the general, right and isosceles trapezoid solvers by entering values and reading the
 * derived cells, which build up as more values go in. Every entry through enter must be accepted.
 * A cell is read by evaluating it, which assumes it has been derived. The last tests check that
 * refused values leave their cell empty and that an equation with no fitting root leaves the
 * unknown unset.
 */
package app.geometry;

import static app.geometry.GeometryQuantity.*;
import static org.junit.Assert.*;

import org.junit.Test;

import app.calc.Validation;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.NodeGroup;

public class TrapezoidTest
{
    private static final double EPS = 1e-4;

    private static double value(TrapezoidSolver t, GeometryQuantity q)
    {
        // Throws if the cell is still empty, so call it only for values the entries determine.
        return t.getCell(q.ordinal()).evaluate();
    }

    private static void enter(TrapezoidSolver t, GeometryQuantity q, Expression v)
    {
        assertNull(t.createResult(q.ordinal(), v));
    }

    private static void enter(TrapezoidSolver t, GeometryQuantity q, long v)
    {
        enter(t, q, new Fraction2(v));
    }

    @Test
    public void trapezoidFromBasesAndHeightThenLegs()
    {
        TrapezoidSolver t = new TrapezoidSolver();
        // a = 20, b = 6 and h = 12 give the area (20 + 6)/2·12 = 156 but not the perimeter, which
        // needs both legs.
        enter(t, SideA, 20);
        enter(t, SideB, 6);
        enter(t, Height, 12);
        assertEquals(156, value(t, Area), EPS);
        assertNull(t.getCell(Perimeter.ordinal()));

        // With the legs, the offsets are √(169 − 144) = 5 and √(225 − 144) = 9, which together
        // with b fill a = 20. α = atan(12/5) and β = atan(12/9).
        enter(t, SideC, 13);
        enter(t, SideD, 15);
        assertEquals(54, value(t, Perimeter), EPS);
        assertEquals(67.3801, value(t, Alpha), EPS);
        assertEquals(53.1301, value(t, Beta), EPS);
        assertEquals(5, value(t, SegmentX), EPS);
        assertEquals(9, value(t, SegmentY), EPS);
    }

    @Test
    public void angleFromShorterBaseLegAndDiagonalIsTheTrapezoidAngle()
    {
        // b, c and d₁ form a triangle whose angle between b and c is 180° − α
        TrapezoidSolver t = new TrapezoidSolver();
        enter(t, SideB, 6);
        enter(t, SideC, 13);
        // d₁ = √265, since 36 + 169 + 2·6·13·(5/13) = 265 with cos α = 5/13 from the trapezoid
        // above.
        enter(t, Diagonal1, new Fraction2(new Fraction(265), new Fraction(1, 2)));
        assertEquals(67.3801, value(t, Alpha), EPS);
    }

    @Test
    public void rightTrapezoidFromBasesAndPerpendicularLeg()
    {
        TrapezoidSolver t = new TrapezoidSolver(ShapeType.RightTrapezoid);
        assertEquals(90, value(t, Alpha), EPS);
        // With c as the perpendicular leg, h = 4, y = 8 − 5 = 3 and d = √(16 + 9) = 5.
        enter(t, SideA, 8);
        enter(t, SideB, 5);
        enter(t, SideC, 4);
        assertEquals(4, value(t, Height), EPS);
        assertEquals(3, value(t, SegmentY), EPS);
        assertEquals(5, value(t, SideD), EPS);
        assertEquals(26, value(t, Area), EPS);
        assertEquals(22, value(t, Perimeter), EPS);
        assertEquals(53.1301, value(t, Beta), EPS);
    }

    @Test
    public void rightTrapezoidHeightFromPerimeterAreaAndSlantedLegByQuadratic()
    {
        TrapezoidSolver t = new TrapezoidSolver(ShapeType.RightTrapezoid);
        // With a + b = 2S/h, the perimeter gives h² − 17h + 52 = 0, with roots 4 and 13. Only 4 is
        // shorter than the slanted leg 5.
        enter(t, Perimeter, 22);
        enter(t, Area, 26);
        enter(t, SideD, 5);
        assertEquals(4, value(t, SideC), EPS);
        assertEquals(53.1301, value(t, Beta), EPS);
    }

    @Test
    public void isoscelesTrapezoidFromBasesAndLegWithSteps()
    {
        TrapezoidSolver t = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
        // x = (10 − 4)/2 = 3, h = √(25 − 9) = 4 and d₁ = √(49 + 16) = √65.
        enter(t, SideA, 10);
        enter(t, SideB, 4);
        enter(t, SideC, 5);
        assertEquals(3, value(t, SegmentX), EPS);
        assertEquals(4, value(t, Height), EPS);
        assertEquals(Math.sqrt(65), value(t, Diagonal1), EPS);
        assertEquals(53.1301, value(t, Alpha), EPS);
        assertEquals(28, value(t, Area), EPS);
        assertEquals(24, value(t, Perimeter), EPS);

        // The steps must open with the page's general formula and close with that page's
        // formatting of the value, here x = 3. The height, solved through an intermediate, has
        // more than two steps.
        IsoscelesTrapezoidFormulas page = new IsoscelesTrapezoidFormulas(IsoscelesTrapezoidFormulas.buildTable(true));
        NodeGroup steps = t.getResult(SegmentX.ordinal());
        assertArrayEquals(page.formulaFor(SegmentX.ordinal()), steps.getNode(0).getTokens());
        assertArrayEquals(page.format(SegmentX.ordinal(), new Fraction2(3)), steps.getNode(steps.size() - 1).getTokens());
        assertTrue(t.getResult(Height.ordinal()).size() > 2);
    }

    @Test
    public void rangeRules()
    {
        TrapezoidSolver t = new TrapezoidSolver();
        enter(t, Height, 4);
        // A leg of 3 is shorter than the height 4, so it is refused and left unset.
        Validation leg = t.createResult(SideC.ordinal(), new Fraction2(3));
        assertTrue(leg.hasErrors());
        assertNull(t.getCell(SideC.ordinal()));

        enter(t, SideA, 10);
        enter(t, SideB, 6);
        // With a − b = 4, the offsets x and y share those 4, so x = 5 is refused while x = 3
        // leaves y = 1.
        assertTrue(t.createResult(SegmentX.ordinal(), new Fraction2(5)).hasErrors());
        enter(t, SegmentX, 3);
        assertEquals(1, value(t, SegmentY), EPS);
    }

    @Test
    public void rightTrapezoidAtBetaWithNoFittingLegIsLeftUnsolved()
    {
        // h² − (P − c)h + 2S = 0 has no root below c = 2, so d stays empty instead of crashing
        TrapezoidSolver t = new TrapezoidSolver();
        enter(t, Beta, 90);
        enter(t, Perimeter, 30);
        enter(t, Area, 30);
        enter(t, SideC, 2);
        assertNull(t.getCell(SideD.ordinal()));
    }
}

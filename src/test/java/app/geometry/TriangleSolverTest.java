/*
 * Drives TriangleSolver in each ShapeType mode by entering or setting values and reading the
 * derived cells and their steps. The steps are compared token by token with the formulas of the
 * calculator the solver exposes. Range tests check the refusal messages and that a refused value
 * leaves its cell empty. applyConstraints is checked on its own, with cells set but nothing
 * derived, and a later entry is shown to replace earlier derived values.
 */
package app.geometry;

import static app.geometry.TriangleQuantity.*;
import static org.junit.Assert.*;

import org.junit.Test;

import app.calc.Validation;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.NodeGroup;

public class TriangleSolverTest
{
    private static final double EPS = 1e-4;

    private static Expression root3()
    {
        // Stands for √3: an equilateral face of side 2 has that area and that height, as the tests
        // below require.
        return new Fraction2(new Fraction(3), new Fraction(1, 2));
    }

    private static double value(TriangleSolver t, TriangleQuantity q)
    {
        return t.getCell(q.ordinal()).evaluate();
    }

    private static void enter(TriangleSolver t, TriangleQuantity q, Expression v)
    {
        assertNull(t.createResult(q.ordinal(), v));
    }

    private static String[] lastStep(TriangleSolver t, TriangleQuantity q)
    {
        // The last step is the substituted result line; the first is the general formula.
        NodeGroup steps = t.getResult(q.ordinal());
        return steps.getNode(steps.size() - 1).getTokens();
    }

    @Test
    public void triangleFromThreeSidesGivesAnglesAndHeronArea()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.Triangle);
        enter(t, SideA, new Fraction2(3));
        enter(t, SideB, new Fraction2(4));
        enter(t, SideC, new Fraction2(5));

        // 3² + 4² = 5² makes γ = 90°. α = asin(3/5), h_c = 2·6/5 = 2.4, and Heron's rule gives
        // √(6·3·2·1) = 6.
        assertEquals(90, value(t, Gamma), EPS);
        assertEquals(36.8699, value(t, Alpha), EPS);
        assertEquals(53.1301, value(t, Beta), EPS);
        assertEquals(12, value(t, Perimeter), EPS);
        assertEquals(2.4, value(t, HeightC), EPS);
        assertArrayEquals(t.getCalculator().areaHeronSolution(), t.getResult(Area.ordinal()).getNode(0).getTokens());
        assertArrayEquals(t.getCalculator().format(Area.ordinal(), new Fraction2(6)), lastStep(t, Area));
    }

    @Test
    public void triangleFromSideAngleAndHeightAsTheDiagramsSetIt()
    {
        // a, γ and the height onto a: b = h₁ / sin γ, then c and α by the law of cosines
        TriangleSolver t = new TriangleSolver(ShapeType.Triangle);
        // b = 4/sin 30° = 8, and c² = 100 + 64 − 160·cos 30° = 164 − 80√3. α then follows from the
        // law of cosines on a, b and c.
        t.setSideA(new Fraction2(10));
        t.setAngleGamma(new Fraction2(30));
        t.setHeightA(new Fraction2(4));

        assertEquals(8, value(t, SideB), EPS);
        assertEquals(Math.toDegrees(Math.acos((64 + 164 - 80 * Math.sqrt(3) - 100) / (2 * 8 * Math.sqrt(164 - 80 * Math.sqrt(3))))),
                t.getAngleAlpha().evaluate(), EPS);
    }

    @Test
    public void rightTriangleFromTwoLegs()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.RightTriangle);
        enter(t, SideA, new Fraction2(3));
        enter(t, SideB, new Fraction2(4));

        // Legs 3 and 4 give hypotenuse 5, area 6, inradius (3 + 4 − 5)/2 = 1 and circumradius 5/2.
        RightTriangleFormulas page = (RightTriangleFormulas) t.getCalculator();
        assertArrayEquals(page.getHypotenuseFormula(), t.getResult(SideC.ordinal()).getNode(0).getTokens());
        assertArrayEquals(page.format(SideC.ordinal(), new Fraction2(5)), lastStep(t, SideC));
        assertEquals(6, value(t, Area), EPS);
        assertEquals(36.8699, value(t, Alpha), EPS);
        assertEquals(1, value(t, Inradius), EPS);
        assertEquals(2.5, value(t, Circumradius), EPS);
    }

    @Test
    public void equilateralTriangleFromItsSide()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.EquilateralTriangle);
        enter(t, SideA, new Fraction2(2));

        // Side 2 gives height √3, area √3·4/4 = √3 and an inradius of a third of the height.
        assertEquals(Math.sqrt(3), value(t, HeightA), EPS);
        assertEquals(Math.sqrt(3), value(t, Area), EPS);
        assertEquals(6, value(t, Perimeter), EPS);
        assertEquals(Math.sqrt(3) / 3, value(t, Inradius), EPS);
        assertArrayEquals(((TriangleFormulas) t.getCalculator()).areaFormula(), t.getResult(Area.ordinal()).getNode(0).getTokens());
    }

    @Test
    public void tetrahedronStepsSolveTheFaceFromItsArea()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.EquilateralTriangle, TriangleFormulas.createFormulas());
        // The area goes straight into the cell, and solveEquilateralFromArea works back to the
        // side: a²√3/4 = √3 gives a = 2. The side's first step is the perimeter formula.
        t.setCell(Area.ordinal(), root3());
        t.solveEquilateralFromArea();

        assertEquals(2, value(t, SideA), EPS);
        assertArrayEquals(((TriangleFormulas) t.getCalculator()).perimeterFormula(), t.getResult(SideA.ordinal()).getNode(0).getTokens());
    }

    @Test
    public void isoscelesTriangleFromBaseAndLegThroughItsHalf()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.IsoscelesTriangle);
        // From base 6 and leg 5, the half-base 3 and the leg give h = 4, area 12 and h_b = 2·12/5
        // = 4.8. Alpha is the apex angle 2·asin(3/5) and Beta the base angle atan(4/3).
        enter(t, SideA, new Fraction2(6));
        enter(t, SideB, new Fraction2(5));

        assertEquals(4, value(t, HeightA), EPS);
        assertEquals(12, value(t, Area), EPS);
        assertEquals(16, value(t, Perimeter), EPS);
        assertEquals(4.8, value(t, HeightB), EPS);
        assertEquals(2 * 36.8699, value(t, Alpha), EPS);
        assertEquals(53.1301, value(t, Beta), EPS);
        // The height's first step is the parent's side formula for c, so the height is solved as a
        // side of the half triangle.
        assertArrayEquals(t.getParent().getSideFormula(SideC.ordinal()), t.getResult(HeightA.ordinal()).getNode(0).getTokens());
    }

    @Test
    public void isoscelesPrefersTheActiveProperty()
    {
        // chord and central angle of a circle: the apothem straight from them, h = (a/2)·ctg(α/2)
        TriangleSolver t = new TriangleSolver(ShapeType.IsoscelesTriangle);
        // With the height active, a = 6 and α = 60° give 3·ctg 30° = 3√3 in three steps.
        t.setActiveProperty(HeightA);
        enter(t, SideA, new Fraction2(6));
        enter(t, Alpha, new Fraction2(60));

        assertEquals(3 * Math.sqrt(3), value(t, HeightA), EPS);
        assertEquals(3, t.getResult(HeightA.ordinal()).size());
    }

    @Test
    public void halfEquilateralTriangleFromHypotenuse()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.HalfEquilateralTriangle);
        // α is fixed at 30°, so c = 4 gives a = 2, b = 2√3, area 2√3 and inradius (2 + 2√3 − 4)/2
        // = √3 − 1.
        assertEquals(30, value(t, Alpha), EPS);
        enter(t, SideC, new Fraction2(4));

        assertEquals(2, value(t, SideA), EPS);
        assertEquals(2 * Math.sqrt(3), value(t, SideB), EPS);
        assertEquals(2 * Math.sqrt(3), value(t, Area), EPS);
        assertEquals(Math.sqrt(3) - 1, value(t, Inradius), EPS);
        assertEquals(2, value(t, Circumradius), EPS);
    }

    @Test
    public void pythagoreanTheoremGivesTheMissingLeg()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.PythagoreanTheorem);
        enter(t, SideC, new Fraction2(13));
        enter(t, SideA, new Fraction2(5));

        assertEquals(12, value(t, SideB), EPS);
        // The area is not derived in this mode.
        assertNull(t.getCell(Area.ordinal()));
    }

    @Test
    public void rangeRulesGiveTheSheetMessage()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.Triangle);
        enter(t, SideA, new Fraction2(3));
        enter(t, SideB, new Fraction2(4));

        // a + b = 7 caps c, so 8 is refused with 7 in the message and the cell stays empty. An
        // angle of 180 and an angle of −5 are refused with their own limits.
        Validation side = t.createResult(SideC.ordinal(), new Fraction2(8));
        assertEquals("Wartość musi być mniejsza niż 7", side.getText());
        assertNull(t.getCell(SideC.ordinal()));
        assertEquals("Wartość musi być mniejsza niż 180", t.createResult(Alpha.ordinal(), new Fraction2(180)).getText());
        assertEquals("Wartość musi być większa niż 0", t.createResult(Beta.ordinal(), new Fraction2(-5)).getText());

        TriangleSolver right = new TriangleSolver(ShapeType.RightTriangle);
        enter(right, SideC, new Fraction2(5));
        // A leg equal to the hypotenuse 5 is refused as well.
        assertEquals("Wartość musi być mniejsza niż 5", right.createResult(SideA.ordinal(), new Fraction2(5)).getText());
    }

    @Test
    public void oneSizeTrianglesAcceptOnlyTheValueTheirSizeFixes()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.EquilateralTriangle);
        enter(t, SideA, new Fraction2(2));
        t.clearCaches();

        // Side 2 fixes the height at √3 ≈ 1.7321, so 2 is refused and √3 itself is accepted.
        assertEquals("Wartość nie może być większa niż 1.7321", t.createResult(HeightA.ordinal(), new Fraction2(2)).getText());
        assertNull(t.createResult(HeightA.ordinal(), root3()));
    }

    @Test
    public void applyConstraintsNarrowsTheBoundsOfAHelper()
    {
        // as the trapezoid and rhombus use it: cells set, nothing derived
        TriangleSolver t = new TriangleSolver(ShapeType.Triangle);
        t.setCell(SideA.ordinal(), new Fraction2(3));
        t.setCell(SideB.ordinal(), new Fraction2(4));
        Bounds bounds = new Bounds(1);
        // Only cells are set and nothing is derived. With a = 3 and b = 4, the lower bound stays 1
        // and the upper bound is Double.MAX_VALUE.
        t.applyConstraints(SideC.ordinal(), new Fraction2(1), bounds);

        assertEquals(1, bounds.getMin(), 0);
        assertEquals(Double.MAX_VALUE, bounds.getMax(), 0);
    }

    @Test
    public void anEnteredValueReplacesWhatWasDerived()
    {
        TriangleSolver t = new TriangleSolver(ShapeType.Triangle);
        enter(t, SideA, new Fraction2(3));
        enter(t, SideB, new Fraction2(4));
        enter(t, SideC, new Fraction2(5));
        t.clearCaches();
        // The new c = 6 replaces 5. Entering a = 5 then gives the perimeter 5 + 4 + 6 = 15, with c
        // kept as entered.
        enter(t, SideC, new Fraction2(6));
        t.clearCaches();
        enter(t, SideA, new Fraction2(5));

        assertEquals(15, value(t, Perimeter), EPS);
        assertEquals(6, value(t, SideC), EPS);
    }
}

/*
 * Enters known values into the square, rectangle, rhombus and parallelogram sheets through enter,
 * then reads the other rows back as doubles and compares them with closed-form results. Derived
 * rows must also carry at least three solution steps. Some routes must show an "<equations>" step.
 * Inconsistent or zero inputs must come back as a Validation with errors, and the rejected cell
 * must stay empty.
 */
package app.geometry;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import app.calc.AbstractSheet;
import app.calc.Validation;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction2;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.TokenNode;

public class QuadrilateralTest
{
    /**
     * Tolerance for comparing evaluated doubles with irrational expected values such as 4√2.
     */
    private static final double EPS = 1e-4;

    /** As the solution panel does: caches cleared, then the value validated and stored. */
    private static Validation enter(AbstractSheet calc, Enum<?> row, long value)
    {
        calc.clearCaches();
        return calc.createResult(row.ordinal(), new Fraction2(value));
    }

    private static double value(AbstractSheet calc, Enum<?> row)
    {
        Expression e = calc.getCell(row.ordinal());
        assertNotNull(row.name(), e);
        return e.evaluate();
    }

    /** The row's value, checking it was derived in steps: formula, substitution, result. */
    private static double derived(AbstractSheet calc, Enum<?> row)
    {
        // The three steps are the formula, the substitution and the result, so a value copied in
        // without working fails here.
        assertTrue(row.name(), calc.getResult(row.ordinal()).size() >= 3);
        return value(calc, row);
    }

    private static boolean hasStep(NodeGroup steps, String token)
    {
        // Matches a whole token, not a substring, so "<equations>" must appear as its own token in
        // some step.
        for (TokenNode node : steps.getNodes())
        {
            if (Arrays.asList(node.getTokens()).contains(token))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void squareFromItsSide()
    {
        SquareFigure s = new SquareFigure();
        // For side 4: area 16, perimeter 16, diagonal 4√2 ≈ 5.657, inradius 2, circumradius 2√2 ≈
        // 2.828.
        assertNull(enter(s, RegularPolygonQuantity.Side, 4));

        assertEquals(16, derived(s, RegularPolygonQuantity.Area), EPS);
        assertEquals(16, derived(s, RegularPolygonQuantity.Perimeter), EPS);
        assertEquals(4 * Math.sqrt(2), derived(s, RegularPolygonQuantity.Diagonal), EPS);
        assertEquals(2, derived(s, RegularPolygonQuantity.Inradius), EPS);
        assertEquals(2 * Math.sqrt(2), derived(s, RegularPolygonQuantity.Circumradius), EPS);
        // The first step of the Area result must be the area-from-side formula, which shows that
        // Area was derived directly from Side.
        assertArrayEquals(s.getFormulas().areaFromSide(), s.getResult(RegularPolygonQuantity.Area.ordinal()).getNode(0).getTokens());
    }

    @Test
    public void rectangleSidesFromPerimeterAndAreaThroughTheSystemAndTheQuadratic()
    {
        RectangleFigure r = new RectangleFigure();
        // Perimeter 14 and area 12 give a + b = 7 and ab = 12, so a² − 7a + 12 = 0 and a is 3 or
        // 4. The test does not fix which root SideA gets, so it checks b = 7 − a and a(7 − a) =
        // 12. The diagonal is 5 either way.
        assertNull(enter(r, RectangleValue.Perimeter, 14));
        assertNull(enter(r, RectangleValue.Area, 12));

        double a = derived(r, RectangleValue.SideA);
        assertEquals(7 - a, value(r, RectangleValue.SideB), EPS);
        assertEquals(12, a * (7 - a), EPS);
        assertTrue(hasStep(r.getResult(RectangleValue.SideA.ordinal()), "<equations>"));
        assertTrue(r.getResult(RectangleValue.SideB.ordinal()).size() >= 3);
        assertEquals(5, derived(r, RectangleValue.Diagonal), EPS);
    }

    @Test
    public void rectangleSidesFromPerimeterAndAngle()
    {
        RectangleFigure r = new RectangleFigure();
        assertNull(enter(r, RectangleValue.Perimeter, 14));
        // With perimeter 14 and Beta 60°, SideA is expected to be 7 / (1 + tan 30°) ≈ 4.4378, so
        // SideB ≈ 2.5622.
        assertNull(enter(r, RectangleValue.Beta, 60));

        double a = derived(r, RectangleValue.SideA);
        assertEquals(7 / (1 + Math.tan(Math.PI / 6)), a, EPS);
        assertEquals(7 - a, derived(r, RectangleValue.SideB), EPS);
        assertEquals(a * (7 - a), derived(r, RectangleValue.Area), EPS);
        assertEquals(Math.hypot(a, 7 - a), derived(r, RectangleValue.Diagonal), EPS);
    }

    @Test
    public void rectangleAreaMayNotExceedTheSquareOfAQuarterOfThePerimeter()
    {
        RectangleFigure r = new RectangleFigure();
        // Perimeter 8 gives a + b = 4, so the largest possible area is 2·2 = 4 (the square); area
        // 5 must be rejected. After the rejection, SideA must still be unknown.
        enter(r, RectangleValue.Perimeter, 8);

        assertTrue(enter(r, RectangleValue.Area, 5).hasErrors());
        assertNull(r.getCell(RectangleValue.Area.ordinal()));
        assertNull(r.getCell(RectangleValue.SideA.ordinal()));
    }

    @Test
    public void rhombusFromSideAndAngle()
    {
        Rhombus r = new Rhombus();
        // Side 5 and Alpha 60° give Beta 120°, area 25·sin 60° ≈ 21.65, height ≈ 4.33, perimeter
        // 20, and diagonals 5√3 ≈ 8.66 and 5.
        assertNull(enter(r, Vertex.Side, 5));
        assertNull(enter(r, Vertex.Alpha, 60));

        double sin60 = Math.sqrt(3) / 2;
        assertEquals(120, derived(r, Vertex.Beta), EPS);
        assertEquals(25 * sin60, derived(r, Vertex.Area), EPS);
        assertEquals(5 * sin60, derived(r, Vertex.Height), EPS);
        assertEquals(20, derived(r, Vertex.Perimeter), EPS);
        assertEquals(5 * Math.sqrt(3), derived(r, Vertex.Diagonal1), EPS);
        assertEquals(5, derived(r, Vertex.Diagonal2), EPS);
    }

    @Test
    public void parallelogramFromTwoSidesAndAnAngle()
    {
        ParallelogramSolver p = new ParallelogramSolver();
        assertNull(enter(p, ParallelogramQuantity.SideA, 6));
        assertNull(enter(p, ParallelogramQuantity.SideB, 4));
        // Area is 6·4·sin 30° = 12, so the heights are 12/6 = 2 and 12/4 = 3. Squared diagonals
        // are 36 + 16 ∓ 48·cos 30°, about 10.43 and 93.57. Min and max are used so the test does
        // not depend on which diagonal is labelled first.
        assertNull(enter(p, ParallelogramQuantity.Alpha, 30));

        assertEquals(150, derived(p, ParallelogramQuantity.Beta), EPS);
        assertEquals(12, derived(p, ParallelogramQuantity.Area), EPS);
        assertEquals(20, derived(p, ParallelogramQuantity.Perimeter), EPS);
        assertEquals(2, derived(p, ParallelogramQuantity.HeightA), EPS);
        assertEquals(3, derived(p, ParallelogramQuantity.HeightB), EPS);
        double cos30 = Math.sqrt(3) / 2;
        double d1 = derived(p, ParallelogramQuantity.Diagonal1), d2 = derived(p, ParallelogramQuantity.Diagonal2);
        assertEquals(52 - 48 * cos30, Math.min(d1, d2) * Math.min(d1, d2), EPS);
        assertEquals(52 + 48 * cos30, Math.max(d1, d2) * Math.max(d1, d2), EPS);
    }

    @Test
    public void parallelogramSidesFromHeightsAndPerimeterBySubstitution()
    {
        ParallelogramSolver p = new ParallelogramSolver();
        enter(p, ParallelogramQuantity.HeightA, 2);
        enter(p, ParallelogramQuantity.HeightB, 3);
        // Equal area on both bases gives 2a = 3b, and perimeter 20 gives a + b = 10. Solving these
        // yields a = 6, b = 4 and area 12.
        enter(p, ParallelogramQuantity.Perimeter, 20);

        assertEquals(6, derived(p, ParallelogramQuantity.SideA), EPS);
        assertEquals(4, value(p, ParallelogramQuantity.SideB), EPS);
        assertTrue(hasStep(p.getResult(ParallelogramQuantity.SideA.ordinal()), "<equations>"));
        assertEquals(12, derived(p, ParallelogramQuantity.Area), EPS);
    }

    @Test
    public void aLengthMustBePositive()
    {
        assertRejectsZero(new SquareFigure(), RegularPolygonQuantity.Side);
        assertRejectsZero(new RectangleFigure(), RectangleValue.SideB);
        assertRejectsZero(new Rhombus(), Vertex.Height);
        assertRejectsZero(new ParallelogramSolver(), ParallelogramQuantity.Diagonal1);
    }

    private static void assertRejectsZero(AbstractSheet calc, Enum<?> row)
    {
        assertTrue(row.name(), enter(calc, row, 0).hasErrors());
        assertNull(row.name(), calc.getCell(row.ordinal()));
    }

    @Test
    public void rectanglePerimeterAndDiagonalMustFitARectangle()
    {
        RectangleFigure r = new RectangleFigure();
        // Diagonal 5 gives a² + b² = 25, so a + b ≤ √50 ≈ 7.07 and the perimeter can be at most ≈
        // 14.14; 15 must fail. Perimeter 20 gives a + b = 10, so the diagonal is at least 10/√2 ≈
        // 7.07; 6 must fail.
        enter(r, RectangleValue.Diagonal, 5);
        assertTrue(enter(r, RectangleValue.Perimeter, 15).hasErrors());
        RectangleFigure s = new RectangleFigure();
        enter(s, RectangleValue.Perimeter, 20);
        assertTrue(enter(s, RectangleValue.Diagonal, 6).hasErrors());
    }

    @Test
    public void parallelogramSideMustCloseTheTriangleWithTheSecondDiagonal()
    {
        ParallelogramSolver p = new ParallelogramSolver();
        enter(p, ParallelogramQuantity.SideB, 3);
        enter(p, ParallelogramQuantity.Diagonal2, 7);
        // SideB 3, Diagonal2 7 and SideA 11 break the triangle inequality, since 11 > 3 + 7.
        assertTrue(enter(p, ParallelogramQuantity.SideA, 11).hasErrors());
    }

    @Test
    public void parallelogramAreaMayNotExceedHalfTheProductOfTheDiagonals()
    {
        ParallelogramSolver p = new ParallelogramSolver();
        enter(p, ParallelogramQuantity.Diagonal1, 6);
        enter(p, ParallelogramQuantity.Diagonal2, 8);
        // Area is ½·d1·d2·sin θ, which is at most ½·6·8 = 24. So 30 is rejected, and 24
        // (perpendicular diagonals) is the accepted boundary case.
        assertTrue(enter(p, ParallelogramQuantity.Area, 30).hasErrors());
        assertNull(enter(p, ParallelogramQuantity.Area, 24));
    }
}

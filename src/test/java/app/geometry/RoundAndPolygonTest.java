/*
 * Provides the entry and read-back helpers that the other geometry tests import. It also tests
 * circle, annulus, ellipse and regular-polygon sheets. Every test enters whole numbers through
 * enter, then checks values and step counts. Refused entries must leave the row empty or keep its
 * earlier value, and some first steps are compared with the formula templates.
 */
package app.geometry;

import static org.junit.Assert.*;

import org.junit.Test;

import app.calc.AbstractSheet;
import app.calc.Validation;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.Variable;

public class RoundAndPolygonTest
{
    private static final double EPS = 1e-4;

    /** As the solution panel does: caches cleared, then the value validated and stored. */
    static Validation enter(AbstractSheet calc, Enum<?> row, double value)
    {
        calc.clearCaches();
        // The value is cast to long, so a fractional argument is truncated; 2.5 would enter 2.
        return calc.createResult(row.ordinal(), new Fraction2((long) value));
    }

    static double value(AbstractSheet calc, Enum<?> row)
    {
        Expression e = calc.getCell(row.ordinal());
        assertNotNull(row.name(), e);
        return e.evaluate();
    }

    /** The row's value, checking it was derived in steps: formula, substitution, result. */
    static double derived(AbstractSheet calc, Enum<?> row)
    {
        // If getResult returns null, this throws a NullPointerException instead of failing the
        // assertion with the row name.
        assertTrue(row.name(), calc.getResult(row.ordinal()).size() >= 3);
        return value(calc, row);
    }

    static String[] firstStep(AbstractSheet calc, Enum<?> row)
    {
        return calc.getResult(row.ordinal()).getNode(0).getTokens();
    }

    @Test
    public void circleFromItsRadius()
    {
        CircleSolver c = new CircleSolver();
        // A radius of 5 gives diameter 10, area 25π and perimeter 10π.
        assertNull(enter(c, GeometryMeasure.Radius, 5));

        assertEquals(10, derived(c, GeometryMeasure.Diameter), EPS);
        assertEquals(25 * Math.PI, derived(c, GeometryMeasure.Area), EPS);
        assertEquals(10 * Math.PI, derived(c, GeometryMeasure.Perimeter), EPS);
        assertArrayEquals(c.getFormulas().area(), firstStep(c, GeometryMeasure.Area));
        // The chord is not derived from the radius alone; it waits for the central angle.
        assertNull(c.getCell(GeometryMeasure.Chord.ordinal()));

        assertNull(enter(c, GeometryMeasure.Alpha, 60));
        // α = 60° = π/3 gives arc 5π/3 and sector 25π/6. The segment is (r²/2)(α − sin α), the
        // chord 2r·sin 30° = 5, and the apothem r·cos 30° = 2.5√3.
        assertEquals(5 * Math.PI / 3, derived(c, GeometryMeasure.Arc), EPS);
        assertEquals(25 * Math.PI / 6, derived(c, GeometryMeasure.Sector), EPS);
        assertEquals(12.5 * (Math.PI / 3 - Math.sin(Math.PI / 3)), derived(c, GeometryMeasure.Segment), EPS);
        assertEquals(5, derived(c, GeometryMeasure.Chord), EPS);
        assertEquals(2.5 * Math.sqrt(3), derived(c, GeometryMeasure.Apothem), EPS);
    }

    @Test
    public void circleChordGoesThroughTheIsoscelesTriangleAndMayNotExceedTheDiameter()
    {
        CircleSolver c = new CircleSolver();
        enter(c, GeometryMeasure.Radius, 5);

        // A chord of 12 exceeds the diameter 10, so it is refused and the cell stays empty.
        Validation tooLong = enter(c, GeometryMeasure.Chord, 12);
        assertTrue(tooLong.hasErrors());
        assertNull(c.getCell(GeometryMeasure.Chord.ordinal()));

        assertNull(enter(c, GeometryMeasure.Chord, 6));
        // Half chord 3 gives apothem √(25 − 9) = 4 and α = 2·asin(3/5).
        assertEquals(4, derived(c, GeometryMeasure.Apothem), EPS);
        assertEquals(Math.toDegrees(2 * Math.asin(0.6)), value(c, GeometryMeasure.Alpha), EPS);
        assertTrue(c.getResult(GeometryMeasure.Alpha.ordinal()).size() >= 3);
    }

    @Test
    public void annulusFromBothRadiiAndTheInnerRadiusBelowTheOuter()
    {
        AnnulusModel a = new AnnulusModel();
        enter(a, AnnulusQuantity.RadiusLarge, 5);
        assertNull(enter(a, AnnulusQuantity.RadiusSmall, 3));

        // Radii 5 and 3 give area π(25 − 9) = 16π and perimeter 2π(5 + 3) = 16π.
        assertEquals(16 * Math.PI, derived(a, AnnulusQuantity.Area), EPS);
        assertEquals(16 * Math.PI, derived(a, AnnulusQuantity.Perimeter), EPS);

        assertTrue(enter(a, AnnulusQuantity.RadiusSmall, 7).hasErrors());
        // An inner radius of 7 is not below the outer 5 and is refused, so the earlier 3 remains.
        assertEquals(3, value(a, AnnulusQuantity.RadiusSmall), EPS);
    }

    @Test
    public void ellipseFromItsSemiAxes()
    {
        Ellipse e = new Ellipse();
        enter(e, EllipseAxis.SemiMajorAxis, 5);
        enter(e, EllipseAxis.SemiMinorAxis, 3);

        assertEquals(15 * Math.PI, derived(e, EllipseAxis.Area), EPS);
        // The perimeter follows the approximation π(1.5(a + b) − √(ab)) = π(12 − √15).
        assertEquals(Math.PI * (1.5 * 8 - Math.sqrt(15)), derived(e, EllipseAxis.Perimeter), EPS);
    }

    @Test
    public void regularPentagonFromASide()
    {
        PentagonSolver p = new PentagonSolver();
        enter(p, PentagonProperty.Side, 2);

        // Side 2 gives inradius 1/tan 36° and circumradius 1/sin 36°. The area is
        // perimeter·inradius/2 = 5r, and the diagonal is 1 + √5.
        double r = 1 / Math.tan(Math.PI / 5), big = 1 / Math.sin(Math.PI / 5);
        assertEquals(10, derived(p, PentagonProperty.Perimeter), EPS);
        assertEquals(5 * r, derived(p, PentagonProperty.Area), EPS);
        assertEquals(1 + Math.sqrt(5), derived(p, PentagonProperty.Diagonal), EPS);
        assertEquals(r, derived(p, PentagonProperty.Inradius), EPS);
        assertEquals(big, derived(p, PentagonProperty.Circumradius), EPS);
    }

    @Test
    public void regularHexagonFromASide()
    {
        HexagonCalculator h = new HexagonCalculator();
        enter(h, RegularPolygonParameter.Side, 2);

        assertEquals(6 * Math.sqrt(3), derived(h, RegularPolygonParameter.Area), EPS);
        assertEquals(12, derived(h, RegularPolygonParameter.Perimeter), EPS);
        assertEquals(4, derived(h, RegularPolygonParameter.DiagonalLong), EPS);
        assertEquals(2 * Math.sqrt(3), derived(h, RegularPolygonParameter.DiagonalShort), EPS);
        assertEquals(Math.sqrt(3), derived(h, RegularPolygonParameter.Inradius), EPS);
        // R = a, shown as the relation and its value
        NodeGroup circumradius = h.getResult(RegularPolygonParameter.Circumradius.ordinal());
        // Only two step nodes exist here, so derived's three-step check would fail on this row.
        assertEquals(2, circumradius.size());
        assertEquals(2, value(h, RegularPolygonParameter.Circumradius), EPS);
    }

    @Test
    public void regularOctagonFromASide()
    {
        RegularOctagon o = new RegularOctagon();
        enter(o, OctagonDimension.Side, 2);

        double circumradius = 1 / Math.sin(Math.PI / 8);
        // Side 2 gives area 2(1 + √2)·4 = 8(1 + √2). The span is twice the inradius and the
        // diagonal twice the circumradius.
        assertEquals(8 * (1 + Math.sqrt(2)), derived(o, OctagonDimension.Area), EPS);
        assertArrayEquals(new OctagonFormulas().defaultTemplatesRows(), firstStep(o, OctagonDimension.Area));
        assertEquals(16, derived(o, OctagonDimension.Perimeter), EPS);
        assertEquals(2 * circumradius, derived(o, OctagonDimension.Diagonal), EPS);
        assertEquals(2 * (1 + Math.sqrt(2)), derived(o, OctagonDimension.Span), EPS);
        assertEquals(1 + Math.sqrt(2), derived(o, OctagonDimension.Inradius), EPS);
        assertEquals(circumradius, derived(o, OctagonDimension.Circumradius), EPS);
    }

    @Test
    public void regularDodecagonFromASide()
    {
        DodecagonCalculator d = new DodecagonCalculator();
        enter(d, Measure.Side, 2);

        double inradius = 2 + Math.sqrt(3), circumradius = 1 / Math.sin(Math.PI / 12);
        // Side 2 gives inradius (a/2)(2 + √3) = 2 + √3 and area 3(2 + √3)·a² = 12(2 + √3).
        assertEquals(12 * (2 + Math.sqrt(3)), derived(d, Measure.Area), EPS);
        assertEquals(24, derived(d, Measure.Perimeter), EPS);
        assertEquals(2 * circumradius, derived(d, Measure.Diagonal), EPS);
        assertEquals(2 * inradius, derived(d, Measure.Span), EPS);
        assertEquals(inradius, derived(d, Measure.Inradius), EPS);
        assertEquals(circumradius, derived(d, Measure.Circumradius), EPS);
    }

    @Test
    public void annulusInnerRadiusFromAreaLeavesTheAreaAsEntered()
    {
        AnnulusModel a = new AnnulusModel();
        enter(a, AnnulusQuantity.RadiusLarge, 2);
        a.clearCaches();
        // The area is passed as an exact product that the assertions below evaluate to √3·π. The
        // inner radius follows from r² = R² − A/π = 4 − √3.
        assertNull(a.createResult(AnnulusQuantity.Area.ordinal(), Sum.product(MathUtils.makeFraction(3, 1), new Variable())));

        // The area must keep the value as entered rather than a recomputed form.
        assertEquals(Math.sqrt(3) * Math.PI, value(a, AnnulusQuantity.Area), EPS);
        assertEquals(Math.sqrt(4 - Math.sqrt(3)), derived(a, AnnulusQuantity.RadiusSmall), EPS);
    }

    @Test
    public void regularDodecagonCircumradiusFromArea()
    {
        DodecagonCalculator d = new DodecagonCalculator();
        enter(d, Measure.Area, 12);

        // A dodecagon's area is 3R², so 12 gives R = 2.
        assertEquals(2, derived(d, Measure.Circumradius), EPS);
    }
}

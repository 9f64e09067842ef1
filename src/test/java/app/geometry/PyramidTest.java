/*
 * Runs each pyramid sheet through createResult and PrismTest.assertDerived, checking derived rows
 * against closed forms in base edge a and height h. Other tests solve a tetrahedron edge back from
 * its volume and compare the tetrahedron height's first step with TetrahedronFormulas. Some tests
 * refuse an impossible lateral edge or apex angle and leave that cell empty. Two
 * triangular-pyramid entries consistent with earlier ones must be accepted.
 */
package app.geometry;

import static app.geometry.PrismTest.assertDerived;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import app.calc.AbstractSheet;
import app.calc.Validation;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.Sum;

/** Each pyramid through its calculator as ShapeFactory.createShape builds it. */
public class PyramidTest
{
    private static final double SQ3 = Math.sqrt(3);

    @Test
    public void tetrahedronFromEdge()
    {
        AbstractSheet t = new TetrahedronCalculator();
        // Edge 6 gives height a√(2/3) = 2√6, area √3·36, and volume a³/(6√2) = 216/(6√2) = 18√2.
        // The face height is 3√3 and the face area 9√3.
        assertNull(t.createResult(TetrahedronQuantity.SideLength.ordinal(), new Fraction2(6)));
        assertDerived(t, TetrahedronQuantity.Height.ordinal(), 2 * Math.sqrt(6));
        assertDerived(t, TetrahedronQuantity.Area.ordinal(), 36 * SQ3);
        assertDerived(t, TetrahedronQuantity.Volume.ordinal(), 18 * Math.sqrt(2));
        assertDerived(t, TetrahedronQuantity.FaceHeight.ordinal(), 3 * SQ3);
        assertDerived(t, TetrahedronQuantity.FaceArea.ordinal(), 9 * SQ3);
        assertDerived(t, TetrahedronQuantity.BasePerimeter.ordinal(), 18);
        assertEquals(Arrays.asList(new TetrahedronFormulas().heightSolution()),
                Arrays.asList(t.getResult(TetrahedronQuantity.Height.ordinal()).getNode(0).getTokens()));
    }

    @Test
    public void tetrahedronEdgeBackFromVolume()
    {
        AbstractSheet t = new TetrahedronCalculator();
        t.createResult(TetrahedronQuantity.Volume.ordinal(), new Fraction2(18));
        // V = a³√2/12, so a = ∛(12V/√2).
        assertDerived(t, TetrahedronQuantity.SideLength.ordinal(), Math.cbrt(18 * 12 / Math.sqrt(2)));
    }

    @Test
    public void squarePyramidFromBaseEdgeAndHeight()
    {
        AbstractSheet p = new SquarePyramidSolver();
        p.createResult(PyramidQuantity.SideLength.ordinal(), new Fraction2(6));
        p.createResult(PyramidQuantity.Height.ordinal(), new Fraction2(4));
        // With a = 6 and h = 4, the lateral height is √(9 + 16) = 5 and the lateral edge √(18 +
        // 16) = √34. A face is 6·5/2 = 15, the area 36 + 4·15 = 96, and the volume 36·4/3 = 48.
        assertDerived(p, PyramidQuantity.LateralHeight.ordinal(), 5);
        assertDerived(p, PyramidQuantity.LateralEdge.ordinal(), Math.sqrt(34));
        assertDerived(p, PyramidQuantity.BaseDiagonal.ordinal(), 6 * Math.sqrt(2));
        // The cross-section angle uses the half edge 3; the lateral-edge angle uses the half
        // diagonal 3√2.
        assertDerived(p, PyramidQuantity.AngleCrossSection.ordinal(), Math.toDegrees(Math.atan(4.0 / 3)));
        assertDerived(p, PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), Math.toDegrees(Math.atan(4 / (3 * Math.sqrt(2)))));
        assertDerived(p, PyramidQuantity.BaseArea.ordinal(), 36);
        assertDerived(p, PyramidQuantity.FaceArea.ordinal(), 15);
        assertDerived(p, PyramidQuantity.Area.ordinal(), 96);
        assertDerived(p, PyramidQuantity.Volume.ordinal(), 48);
    }

    @Test
    public void triangularPyramidFromBaseEdgeAndHeight()
    {
        AbstractSheet p = new RegularTriangularPyramid();
        p.createResult(SolidQuantity.SideLength.ordinal(), new Fraction2(6));
        p.createResult(SolidQuantity.Height.ordinal(), new Fraction2(4));
        // A triangle with side 6 has height 3√3, and two thirds of it, 2√3, reach the centroid.
        // The lateral height is √(3 + 16) = √19 and the lateral edge √(12 + 16) = √28. A face is
        // 3√19 and the volume 9√3·4/3 = 12√3.
        assertDerived(p, SolidQuantity.BaseHeight.ordinal(), 3 * SQ3);
        assertDerived(p, SolidQuantity.BaseHeightTwoThirds.ordinal(), 2 * SQ3);
        assertDerived(p, SolidQuantity.LateralHeight.ordinal(), Math.sqrt(19));
        assertDerived(p, SolidQuantity.LateralEdge.ordinal(), Math.sqrt(28));
        assertDerived(p, SolidQuantity.AngleLateralHeightAndBase.ordinal(), Math.toDegrees(Math.atan(4 / SQ3)));
        assertDerived(p, SolidQuantity.BaseArea.ordinal(), 9 * SQ3);
        assertDerived(p, SolidQuantity.FaceArea.ordinal(), 3 * Math.sqrt(19));
        assertDerived(p, SolidQuantity.Area.ordinal(), 9 * SQ3 + 9 * Math.sqrt(19));
        assertDerived(p, SolidQuantity.Volume.ordinal(), 12 * SQ3);
    }

    @Test
    public void hexagonalPyramidFromBaseEdgeAndHeight()
    {
        AbstractSheet p = new HexagonalPyramid();
        p.createResult(SolidParameter.SideLength.ordinal(), new Fraction2(4));
        p.createResult(SolidParameter.Height.ordinal(), new Fraction2(3));
        // Side 4 gives long diagonal 8, span 4√3 and lateral edge √(16 + 9) = 5. The lateral
        // height is √(12 + 9) = √21, a face is 4·√21/2 = 2√21, and the volume is 24√3·3/3.
        assertDerived(p, SolidParameter.BaseDiagonal.ordinal(), 8);
        assertDerived(p, SolidParameter.BaseSpan.ordinal(), 4 * SQ3);
        assertDerived(p, SolidParameter.LateralEdge.ordinal(), 5);
        assertDerived(p, SolidParameter.LateralHeight.ordinal(), Math.sqrt(21));
        assertDerived(p, SolidParameter.BaseArea.ordinal(), 24 * SQ3);
        assertDerived(p, SolidParameter.FaceArea.ordinal(), 2 * Math.sqrt(21));
        assertDerived(p, SolidParameter.Area.ordinal(), 24 * SQ3 + 12 * Math.sqrt(21));
        assertDerived(p, SolidParameter.Volume.ordinal(), 24 * SQ3);
    }

    @Test
    public void lateralEdgeMustExceedTheBaseCircumradius()
    {
        AbstractSheet p = new SquarePyramidSolver();
        p.createResult(PyramidQuantity.SideLength.ordinal(), new Fraction2(4));
        // For side 4, a lateral edge of 2 is shorter than the half diagonal 2√2. The entry is
        // refused and the message must quote 2√2.
        Validation v = p.createResult(PyramidQuantity.LateralEdge.ordinal(), new Fraction2(2));
        assertTrue(v.hasErrors());
        assertTrue(v.getText(), v.getText().contains(MathUtils.format(2 * Math.sqrt(2))));
        assertNull(p.getCell(PyramidQuantity.LateralEdge.ordinal()));
    }

    @Test
    public void hexagonalPyramidFaceApexAngleStaysBelowSixtyDegrees()
    {
        AbstractSheet p = new HexagonalPyramid();
        // Six face apex angles meet at the apex and must total under 360 degrees, so 70 is
        // refused.
        assertTrue(p.createResult(SolidParameter.AngleLateralEdges.ordinal(), new Fraction2(70)).hasErrors());
        assertNull(p.getCell(SolidParameter.AngleLateralEdges.ordinal()));
    }

    @Test
    public void triangularPyramidCrossSectionStandsOnTheBaseHeight()
    {
        AbstractSheet p = new RegularTriangularPyramid();
        p.createResult(SolidQuantity.SideLength.ordinal(), new Fraction2(6));
        p.createResult(SolidQuantity.LateralEdge.ordinal(), new Fraction2(5));
        // With side 6 and lateral edge 5, the height √(25 − 12) = √13 matches the stored values,
        // so the entry is accepted.
        assertNull(p.createResult(SolidQuantity.Height.ordinal(), MathUtils.makeFraction(13, 1)));
        AbstractSheet q = new RegularTriangularPyramid();
        q.createResult(SolidQuantity.SideLength.ordinal(), new Fraction2(6));
        q.createResult(SolidQuantity.Height.ordinal(), new Fraction2(4));
        // Base height 3√3 times height 4, halved, gives 6√3, the value entered as 6 times
        // makeFraction(3, 1).
        assertNull(q.createResult(SolidQuantity.AreaCrossSection.ordinal(), Sum.product(new Fraction2(6), MathUtils.makeFraction(3, 1))));
    }
}

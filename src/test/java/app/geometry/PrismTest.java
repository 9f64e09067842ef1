/*
 * Checks each prism sheet by storing exact inputs with createResult and comparing the derived rows
 * to closed forms within EPS. assertDerived, which PyramidTest also uses, requires a stored cell
 * and at least two step nodes. Besides the forward cases, the tests solve an edge or base area
 * backwards and compare the first step's tokens with the PrismFormulas builders. They also check
 * that a space diagonal shorter than an edge is refused, with the bound quoted and the cell left
 * empty.
 */
package app.geometry;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import app.calc.AbstractSheet;
import app.calc.Validation;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;

/** Each prism through its calculator as ShapeFactory.createShape builds it. */
public class PrismTest
{
    private static final double EPS = 1e-4;
    private static final double SQ3 = Math.sqrt(3);

    /** The derived value, and its steps: the general formula first, the result line last. */
    static void assertDerived(AbstractSheet calc, int row, double expected)
    {
        // A missing cell fails here with the row number, before evaluate would throw a
        // NullPointerException on null.
        assertNotNull("row " + row, calc.getCell(row));
        assertEquals("row " + row, expected, calc.getCell(row).evaluate(), EPS);
        NodeGroup steps = calc.getResult(row);
        // Two nodes, the general formula and the result line, are the minimum here;
        // RoundAndPolygonTest.derived asks for three.
        assertTrue("row " + row, steps != null && steps.size() >= 2);
    }

    @Test
    public void cubeFromEdge()
    {
        AbstractSheet c = new CubeSolver();
        // Edge 2 gives area 6·4 = 24 and volume 8. The space diagonal is 2√3, the face diagonal
        // 2√2, the inradius 1, and the circumradius √3, half the space diagonal.
        assertNull(c.createResult(CubeQuantity.SideLength.ordinal(), new Fraction2(2)));
        assertDerived(c, CubeQuantity.Area.ordinal(), 24);
        assertDerived(c, CubeQuantity.Volume.ordinal(), 8);
        assertDerived(c, CubeQuantity.SpaceDiagonal.ordinal(), 2 * SQ3);
        assertDerived(c, CubeQuantity.FaceDiagonal.ordinal(), 2 * Math.sqrt(2));
        assertDerived(c, CubeQuantity.FaceArea.ordinal(), 4);
        assertDerived(c, CubeQuantity.PerimeterBase.ordinal(), 8);
        assertDerived(c, CubeQuantity.Inradius.ordinal(), 1);
        assertDerived(c, CubeQuantity.Circumradius.ordinal(), SQ3);
    }

    @Test
    public void cubeEdgeBackFromArea()
    {
        AbstractSheet c = new CubeSolver();
        c.createResult(CubeQuantity.Area.ordinal(), new Fraction2(54));
        // 54 = 6a² gives a² = 9, so a = 3.
        assertDerived(c, CubeQuantity.SideLength.ordinal(), 3);
    }

    @Test
    public void squarePrismFromBaseEdgeAndHeight()
    {
        AbstractSheet p = new SquarePrism();
        p.createResult(SquarePrismQuantity.SideLength.ordinal(), new Fraction2(3));
        p.createResult(SquarePrismQuantity.Height.ordinal(), new Fraction2(4));
        // With a = 3 and h = 4, the face diagonal is √(9 + 16) = 5 and the space diagonal √(9 + 9
        // + 16) = √34. The area is 2·9 + 4·12 = 66 and the volume is 9·4 = 36.
        assertDerived(p, SquarePrismQuantity.BaseArea.ordinal(), 9);
        assertDerived(p, SquarePrismQuantity.BasePerimeter.ordinal(), 12);
        assertDerived(p, SquarePrismQuantity.BaseDiagonal.ordinal(), 3 * Math.sqrt(2));
        assertDerived(p, SquarePrismQuantity.FaceArea.ordinal(), 12);
        assertDerived(p, SquarePrismQuantity.FaceDiagonal.ordinal(), 5);
        assertDerived(p, SquarePrismQuantity.SpaceDiagonal.ordinal(), Math.sqrt(34));
        assertDerived(p, SquarePrismQuantity.Area.ordinal(), 66);
        assertDerived(p, SquarePrismQuantity.Volume.ordinal(), 36);
        // The angle is arctan(height / base diagonal) = arctan(4 / 3√2), in degrees.
        assertDerived(p, SquarePrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(), Math.toDegrees(Math.atan(4 / (3 * Math.sqrt(2)))));
    }

    @Test
    public void cuboidFromThreeEdges()
    {
        AbstractSheet c = new Cuboid();
        c.createResult(CuboidVariable.SideA.ordinal(), new Fraction2(2));
        c.createResult(CuboidVariable.SideB.ordinal(), new Fraction2(3));
        c.createResult(CuboidVariable.Height.ordinal(), new Fraction2(6));
        // Edges 2, 3, 6 give space diagonal √(4 + 9 + 36) = 7 and area 2(6 + 12 + 18) = 72.
        assertDerived(c, CuboidVariable.SpaceDiagonal.ordinal(), 7);
        assertDerived(c, CuboidVariable.BaseArea.ordinal(), 6);
        assertDerived(c, CuboidVariable.BaseDiagonal.ordinal(), Math.sqrt(13));
        assertDerived(c, CuboidVariable.FaceAArea.ordinal(), 12);
        assertDerived(c, CuboidVariable.FaceBArea.ordinal(), 18);
        assertDerived(c, CuboidVariable.Area.ordinal(), 72);
        assertDerived(c, CuboidVariable.Volume.ordinal(), 36);
    }

    @Test
    public void cuboidSpaceAngleStepsShowTheBaseDiagonalItUses()
    {
        AbstractSheet c = new Cuboid();
        c.createResult(CuboidVariable.SideA.ordinal(), new Fraction2(3));
        c.createResult(CuboidVariable.SideB.ordinal(), new Fraction2(4));
        c.createResult(CuboidVariable.Height.ordinal(), new Fraction2(12));
        NodeGroup angle = c.getResult(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal());
        // The angle's steps must include the first node of the base diagonal's steps. This shows
        // how the base diagonal it relies on was derived.
        assertTrue(angle.getNodes().contains(c.getResult(CuboidVariable.BaseDiagonal.ordinal()).getNode(0)));
    }

    @Test
    public void cuboidEdgeBackFromSpaceDiagonal()
    {
        AbstractSheet c = new Cuboid();
        c.createResult(CuboidVariable.SideA.ordinal(), new Fraction2(2));
        c.createResult(CuboidVariable.SideB.ordinal(), new Fraction2(3));
        c.createResult(CuboidVariable.SpaceDiagonal.ordinal(), new Fraction2(7));
        // The height is √(49 − 4 − 9) = 6.
        assertDerived(c, CuboidVariable.Height.ordinal(), 6);
    }

    @Test
    public void regularTriangularPrismFromBaseEdgeAndHeight()
    {
        AbstractSheet p = new TriangularPrismSolver();
        p.createResult(TriangularPrismQuantity.SideLength.ordinal(), new Fraction2(2));
        p.createResult(TriangularPrismQuantity.Height.ordinal(), new Fraction2(5));
        // For an equilateral base with a = 2, the base height is √3 and the base area 2·√3/2 = √3.
        // One face is 2·5 = 10 with diagonal √(4 + 25) = √29, and the area is 2√3 + 3·10.
        assertDerived(p, TriangularPrismQuantity.BaseHeight.ordinal(), SQ3);
        assertDerived(p, TriangularPrismQuantity.BaseArea.ordinal(), SQ3);
        assertDerived(p, TriangularPrismQuantity.BasePerimeter.ordinal(), 6);
        assertDerived(p, TriangularPrismQuantity.FaceArea.ordinal(), 10);
        assertDerived(p, TriangularPrismQuantity.FaceDiagonal.ordinal(), Math.sqrt(29));
        assertDerived(p, TriangularPrismQuantity.Area.ordinal(), 2 * SQ3 + 30);
        assertDerived(p, TriangularPrismQuantity.Volume.ordinal(), 5 * SQ3);
    }

    @Test
    public void irregularTriangularPrismFromBaseSidesAndHeight()
    {
        AbstractSheet p = new UnregularTriangularPrism();
        p.createResult(UnregularTriangularPrismQuantity.SideLengthA.ordinal(), new Fraction2(3));
        p.createResult(UnregularTriangularPrismQuantity.SideLengthB.ordinal(), new Fraction2(4));
        p.createResult(UnregularTriangularPrismQuantity.SideLengthC.ordinal(), new Fraction2(5));
        p.createResult(UnregularTriangularPrismQuantity.Height.ordinal(), new Fraction2(10));
        // A 3-4-5 base is right-angled, so gamma is 90, the base area 6, and the height on a is
        // 2·6/3 = 4. FaceArea is the whole lateral area, (3 + 4 + 5)·10 = 120, so the total area
        // is 2·6 + 120 = 132.
        assertDerived(p, UnregularTriangularPrismQuantity.BaseArea.ordinal(), 6);
        assertDerived(p, UnregularTriangularPrismQuantity.BaseGamma.ordinal(), 90);
        assertDerived(p, UnregularTriangularPrismQuantity.BaseHeightA.ordinal(), 4);
        assertDerived(p, UnregularTriangularPrismQuantity.FaceArea.ordinal(), 120);
        assertDerived(p, UnregularTriangularPrismQuantity.Area.ordinal(), 132);
        assertDerived(p, UnregularTriangularPrismQuantity.Volume.ordinal(), 60);
    }

    @Test
    public void pentagonalPrismFromBaseEdgeAndHeight()
    {
        AbstractSheet p = new PentagonalPrism();
        p.createResult(PrismQuantity.SideLength.ordinal(), new Fraction2(2));
        p.createResult(PrismQuantity.Height.ordinal(), new Fraction2(5));
        // For side 2, the regular pentagon's area (1/4)√(5(5 + 2√5))·a² reduces to √(25 + 10√5).
        // Its diagonal is the golden ratio times 2, which is 1 + √5.
        double base = Math.sqrt(25 + 10 * Math.sqrt(5));
        double diagonal = 1 + Math.sqrt(5);
        assertDerived(p, PrismQuantity.BaseArea.ordinal(), base);
        assertDerived(p, PrismQuantity.BaseDiagonal.ordinal(), diagonal);
        assertDerived(p, PrismQuantity.FaceArea.ordinal(), 10);
        assertDerived(p, PrismQuantity.SpaceDiagonal.ordinal(), Math.hypot(diagonal, 5));
        assertDerived(p, PrismQuantity.Area.ordinal(), 2 * base + 50);
        assertDerived(p, PrismQuantity.Volume.ordinal(), 5 * base);
    }

    @Test
    public void hexagonalPrismFromBaseEdgeAndHeight()
    {
        AbstractSheet p = new HexagonalPrism();
        p.createResult(PrismProperty.SideLength.ordinal(), new Fraction2(2));
        p.createResult(PrismProperty.Height.ordinal(), new Fraction2(5));
        // Side 2 gives base area (3√3/2)·4 = 6√3 and long diagonal 4. The space diagonal is √(16 +
        // 25) = √41, and the area is 2·6√3 + 6·10.
        assertDerived(p, PrismProperty.BaseArea.ordinal(), 6 * SQ3);
        assertDerived(p, PrismProperty.BaseDiagonal.ordinal(), 4);
        assertDerived(p, PrismProperty.FaceArea.ordinal(), 10);
        assertDerived(p, PrismProperty.SpaceDiagonal.ordinal(), Math.sqrt(41));
        assertDerived(p, PrismProperty.Area.ordinal(), 12 * SQ3 + 60);
        assertDerived(p, PrismProperty.Volume.ordinal(), 30 * SQ3);
    }

    @Test
    public void hexagonalPrismSideBackFromVolume()
    {
        AbstractSheet p = new HexagonalPrism();
        p.createResult(PrismProperty.Height.ordinal(), new Fraction2(5));
        // The volume is built exactly from 30 and a MathUtils.makeFraction(3, 1) factor. The side
        // must come back as 2, the edge whose forward volume above is 30√3.
        p.createResult(PrismProperty.Volume.ordinal(), Sum.product(new Fraction2(30), MathUtils.makeFraction(3, 1)));
        assertDerived(p, PrismProperty.SideLength.ordinal(), 2);
        // The first step's tokens must equal the general side formula that PrismFormulas builds
        // from null arguments.
        assertEquals(Arrays.asList(new PrismFormulas().buildSideLengthFormula(null, null)),
                Arrays.asList(p.getResult(PrismProperty.SideLength.ordinal()).getNode(0).getTokens()));
    }

    @Test
    public void hexagonalPrismBaseAreaFromAreaAndFace()
    {
        AbstractSheet p = new HexagonalPrism();
        p.createResult(PrismProperty.Area.ordinal(), new Fraction2(100));
        p.createResult(PrismProperty.FaceArea.ordinal(), new Fraction2(10));
        // The base area is (100 − 6·10)/2 = 20.
        assertDerived(p, PrismProperty.BaseArea.ordinal(), 20);
        assertEquals(Arrays.asList(new PrismFormulas().buildBaseAreaFormula(null, null)),
                Arrays.asList(p.getResult(PrismProperty.BaseArea.ordinal()).getNode(0).getTokens()));
    }

    @Test
    public void spaceDiagonalMustExceedAnEdge()
    {
        AbstractSheet c = new Cuboid();
        c.createResult(CuboidVariable.Height.ordinal(), new Fraction2(5));
        // A space diagonal of 3 is shorter than the stored height 5, so it is refused. The message
        // must quote 5 as MathUtils.format writes it, and the row stays unset.
        Validation v = c.createResult(CuboidVariable.SpaceDiagonal.ordinal(), new Fraction2(3));
        assertNotNull(v);
        assertTrue(v.getText(), v.getText().contains(MathUtils.format(5)));
        assertNull(c.getCell(CuboidVariable.SpaceDiagonal.ordinal()));
    }

    @Test
    public void pentagonalPrismAreaBoundUsesThePentagonBase()
    {
        AbstractSheet p = new PentagonalPrism();
        p.createResult(PrismQuantity.SideLength.ordinal(), new Fraction2(2));
        // The base area √(25 + 10√5) ≈ 6.88 takes about 13.76 of the area 20, leaving a positive
        // lateral area, so 20 is accepted. The height is then that remainder over the perimeter
        // 10.
        assertNull(p.createResult(PrismQuantity.Area.ordinal(), new Fraction2(20)));
        assertDerived(p, PrismQuantity.Height.ordinal(), (20 - 2 * Math.sqrt(25 + 10 * Math.sqrt(5))) / 10);
    }

    @Test
    public void triangularPrismHeightFromTotalAreaAndSide()
    {
        // the two bases take 2·(√3/4)·36 < 50, so a = 6 fits
        AbstractSheet p = new TriangularPrismSolver();
        // The area is stored before the side, so the side is checked against it. The lateral
        // perimeter 3·6 = 18 gives a height of (50 − 18√3)/18.
        assertNull(p.createResult(TriangularPrismQuantity.Area.ordinal(), new Fraction2(50)));
        assertNull(p.createResult(TriangularPrismQuantity.SideLength.ordinal(), new Fraction2(6)));
        assertDerived(p, TriangularPrismQuantity.Height.ordinal(), (50 - 18 * SQ3) / 18);
        // The area keeps the value 50 as entered.
        assertEquals(50, p.getCell(TriangularPrismQuantity.Area.ordinal()).evaluate(), EPS);
    }
}

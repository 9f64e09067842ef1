/*
 * Feeds whole-number inputs to the sphere, cylinder, cone, frustum and barrel sheets through
 * createResult and checks each derived cell against the closed formula, within EPS. A null from
 * createResult means the value was accepted, and a Validation means it was refused and the cell
 * stays empty; the helpers below assert both cases. Each sheet keeps its cells between calls, so
 * the order of entries inside a test matters. Range limits and the lateral-area bounds are checked
 * against what is already on the sheet.
 */
package app.geometry;

import static org.junit.Assert.*;

import org.junit.Test;

import app.calc.AbstractSheet;
import app.calc.Validation;
import symbolic.algebra.Fraction2;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.Variable;

/** Sphere, cylinder, cone, truncated cone and barrel through their calculators as ShapeFactory makes them. */
public class RoundSolidTest
{
    private static final double EPS = 1e-4; // angles come rounded to four places
    private static final double PI = Math.PI;

    /** The derived value, and its steps: the general formula first, the result line last. */
    private static void assertDerived(AbstractSheet calc, Enum<?> row, double expected)
    {
        // Checked first so that an empty cell fails with the row's name instead of a
        // NullPointerException from evaluate on the next line.
        assertNotNull(row.name(), calc.getCell(row.ordinal()));
        assertEquals(row.name(), expected, calc.getCell(row.ordinal()).evaluate(), EPS);
        NodeGroup steps = calc.getResult(row.ordinal());
        // A sheet that stored only the value would leave a single step and fail here.
        assertTrue(row.name(), steps != null && steps.size() >= 2);
    }

    private static void give(AbstractSheet calc, Enum<?> row, long value)
    {
        // createResult returns null on acceptance, so a refused input fails the test at the entry
        // rather than at some later derived check.
        assertNull(row.name(), calc.createResult(row.ordinal(), new Fraction2(value)));
    }

    /** The value is refused with the sheet's message naming the limit. */
    private static void assertRefused(AbstractSheet calc, Enum<?> row, long value, String message)
    {
        Validation v = calc.createResult(row.ordinal(), new Fraction2(value));
        assertTrue(row.name(), v != null && v.hasErrors());
        assertEquals(message, v.getText());
        assertNull(calc.getCell(row.ordinal()));
    }

    @Test
    public void sphereFromRadius()
    {
        AbstractSheet s = new SphereFigure();
        // r = 3 gives d = 6, V = 4/3·π·27 = 36π, surface 4π·9 = 36π, great-circle area 9π and
        // circumference 6π.
        give(s, SphereParam.Radius, 3);
        assertDerived(s, SphereParam.Diameter, 6);
        assertDerived(s, SphereParam.Volume, 36 * PI);
        assertDerived(s, SphereParam.Area, 36 * PI);
        assertDerived(s, SphereParam.AreaGreatCircle, 9 * PI);
        assertDerived(s, SphereParam.PerimeterGreatCircle, 6 * PI);
    }

    @Test
    public void cylinderFromRadiusAndHeight()
    {
        AbstractSheet c = new CylinderSolid();
        // r = 3 and h = 5 give V = 9π·5 = 45π, lateral 2π·3·5 = 30π and total 30π + 2·9π = 48π.
        // The axial section is the 6 × 5 rectangle, with diagonal √(36 + 25) = √61 and angle
        // atan(5/6) to the base.
        give(c, CylinderDimension.Radius, 3);
        give(c, CylinderDimension.Height, 5);
        assertDerived(c, CylinderDimension.Volume, 45 * PI);
        assertDerived(c, CylinderDimension.AreaBase, 9 * PI);
        assertDerived(c, CylinderDimension.AreaLateral, 30 * PI);
        assertDerived(c, CylinderDimension.Area, 48 * PI);
        assertDerived(c, CylinderDimension.AreaCrossSection, 30);
        assertDerived(c, CylinderDimension.DiagonalCrossSection, Math.sqrt(61));
        assertDerived(c, CylinderDimension.AngleCrossSection, Math.toDegrees(Math.atan(5.0 / 6)));
    }

    @Test
    public void coneFromRadiusAndSlantHeight()
    {
        AbstractSheet k = new ConeCalculator();
        // Slant 5 over r = 3 gives h = √(25 − 9) = 4. From that, lateral πrl = 15π, total 15π + 9π
        // = 24π, V = ⅓·9π·4 = 12π, axial section ½·6·4 = 12, and the apex angle is twice
        // asin(r/l).
        give(k, ConeParameter.Radius, 3);
        give(k, ConeParameter.LateralHeight, 5);
        assertDerived(k, ConeParameter.Height, 4);
        assertDerived(k, ConeParameter.AngleCrossSection, Math.toDegrees(Math.atan(4.0 / 3)));
        assertDerived(k, ConeParameter.AngleApex, 2 * Math.toDegrees(Math.asin(3.0 / 5)));
        assertDerived(k, ConeParameter.AreaCrossSection, 12);
        assertDerived(k, ConeParameter.AreaLateral, 15 * PI);
        assertDerived(k, ConeParameter.Area, 24 * PI);
        assertDerived(k, ConeParameter.Volume, 12 * PI);
    }

    @Test
    public void truncatedConeFromRadiiAndHeight()
    {
        AbstractSheet t = new TruncatedCone();
        // R = 4, r = 1 and h = 4 give slant √(16 + 9) = 5, section (8 + 2)/2·4 = 20, lateral π·5·5
        // = 25π, total 25π + 16π + π = 42π and V = π·4/3·(16 + 4 + 1) = 28π.
        give(t, FrustumQuantity.RadiusLarge, 4);
        give(t, FrustumQuantity.RadiusSmall, 1);
        give(t, FrustumQuantity.Height, 4);
        assertDerived(t, FrustumQuantity.LateralHeight, 5);
        assertDerived(t, FrustumQuantity.AngleCrossSection, Math.toDegrees(Math.atan(4.0 / 3)));
        assertDerived(t, FrustumQuantity.AreaCrossSection, 20);
        assertDerived(t, FrustumQuantity.AreaLateral, 25 * PI);
        assertDerived(t, FrustumQuantity.Area, 42 * PI);
        assertDerived(t, FrustumQuantity.Volume, 28 * PI);
    }

    @Test
    public void barrelFromDiametersAndHeight()
    {
        AbstractSheet b = new BarrelFigure();
        // Diameters 6 and 4 are radii 3 and 2. The two volume rules are πh/3·(2R² + r²) and
        // πh/15·(8R² + 3r² + 4Rr), where 4Rr = 4·6 = 24.
        give(b, VaultParameter.DiameterLarge, 6);
        give(b, VaultParameter.DiameterSmall, 4);
        give(b, VaultParameter.Height, 10);
        assertDerived(b, VaultParameter.VolumeFromEllipse, PI * 10 / 3 * (2 * 9 + 4));
        assertDerived(b, VaultParameter.VolumeFromParabola, PI * 10 / 15 * (8 * 9 + 3 * 4 + 4 * 6));
    }

    @Test
    public void rangeRules()
    {
        // Each limit comes from an earlier entry on the same sheet, and the message names it. A
        // radius must be above 0, the section diagonal longer than h = 5, the cone height below
        // the slant 5, and the smaller radius of frustum and barrel below the larger.
        assertRefused(new SphereFigure(), SphereParam.Radius, 0, "Wartość musi być większa niż 0");

        AbstractSheet c = new CylinderSolid();
        give(c, CylinderDimension.Height, 5);
        assertRefused(c, CylinderDimension.DiagonalCrossSection, 4, "Wartość musi być większa niż 5");

        AbstractSheet k = new ConeCalculator();
        give(k, ConeParameter.LateralHeight, 5);
        assertRefused(k, ConeParameter.Height, 5, "Wartość musi być mniejsza niż 5");

        AbstractSheet t = new TruncatedCone();
        give(t, FrustumQuantity.RadiusLarge, 2);
        assertRefused(t, FrustumQuantity.RadiusSmall, 3, "Wartość musi być mniejsza niż 2");

        AbstractSheet b = new BarrelFigure();
        give(b, VaultParameter.RadiusLarge, 3);
        assertRefused(b, VaultParameter.RadiusSmall, 4, "Wartość musi być mniejsza niż 3");
    }

    @Test
    public void truncatedConeSlantHeightBetweenTheLateralAreaBounds()
    {
        // A = π(R+r)l with r < R puts l between A/(2πR) and A/(2πr): 4/3 < 2 < 4 for A = 8π
        AbstractSheet t = new TruncatedCone();
        give(t, FrustumQuantity.RadiusLarge, 3);
        // The lateral area goes in before the slant so that the slant is range-checked against it.
        // With R = 3 and l = 2, r = 8/2 − 3 = 1.
        assertNull(t.createResult(FrustumQuantity.AreaLateral.ordinal(), Sum.product(new Fraction2(8), new Variable())));
        give(t, FrustumQuantity.LateralHeight, 2);
        assertDerived(t, FrustumQuantity.RadiusSmall, 1);

        AbstractSheet s = new TruncatedCone();
        // The same numbers from the other side: with r = 1 fixed, R = 8/2 − 1 = 3.
        give(s, FrustumQuantity.RadiusSmall, 1);
        assertNull(s.createResult(FrustumQuantity.AreaLateral.ordinal(), Sum.product(new Fraction2(8), new Variable())));
        give(s, FrustumQuantity.LateralHeight, 2);
        assertDerived(s, FrustumQuantity.RadiusLarge, 3);
    }
}

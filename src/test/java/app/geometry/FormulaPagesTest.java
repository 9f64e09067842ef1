/*
 * Checks the token arrays built by the formula pages. Each symbol is wrapped in its palette
 * colour, and a given value replaces its symbol as a plain token. Powers and fractions are
 * enclosed in FormulaTags start and end tokens. Format writes a result after a wider "  =  ",
 * where 9 has no approximation while 9π and the pentagonal prism volume get one.
 */
package app.geometry;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.calc.PaletteColor;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.Sum;
import symbolic.algebra.Variable;

public class FormulaPagesTest
{
    private static final String POW = FormulaTags.powStart, END_POW = FormulaTags.powEnd;

    private static List<String> c(PaletteColor color, String symbol)
    {
        // The wrapped array becomes a list so that line can splice its tokens in place.
        return Arrays.asList(FormulaTags.wrapWithColor(color, new String[] {symbol}));
    }

    private static List<String> line(Object... parts)
    {
        // Lists are flattened token by token and anything else is added as a single string; a part
        // of another type would fail the cast.
        List<String> out = new ArrayList<>();
        for (Object p : parts) {
            if (p instanceof List)
                for (Object s : (List<?>) p) out.add((String) s);
            else
                out.add((String) p);
        }
        return out;
    }

    @Test
    public void squareAreaFromSide()
    {
        PolygonFormulas page = new PolygonFormulas();
        List<String> area = c(FigureStyles.getRed2Color(), "P");
        assertEquals(line(area, " = ", c(FigureStyles.getOrangeColor(), "a"), POW, "2", END_POW), Arrays.asList(page.areaFromSide()));
        // Substituting 3 for a keeps the power tags and the single-spaced " = " of the general
        // formula.
        assertEquals(line(area, " = ", "3", POW, "2", END_POW), Arrays.asList(page.areaFromSide(new Fraction2(3))));
        // a whole result has no approximation
        assertEquals(line(area, "  =  ", "9"), Arrays.asList(page.format(RegularPolygonQuantity.Area.ordinal(), new Fraction2(9))));
    }

    @Test
    public void circleAreaFromRadiusEndsWithApproximation()
    {
        CircleFormulas page = new CircleFormulas();
        List<String> area = c(FigureStyles.getRed2Color(), "P");
        assertEquals(line(area, " = ", FormulaTags.piSymbol, "*", c(FigureStyles.getBaseColor(), "r"), POW, "2", END_POW), Arrays.asList(page.area()));
        assertEquals(line(area, " = ", FormulaTags.piSymbol, "*", "3", POW, "2", END_POW), Arrays.asList(page.area(new Fraction2(3))));
        // The product simplifies to what format renders as 9 followed by the pi symbol; 9π ≈
        // 28.2743 to four places.
        Expression ninePi = Sum.product(new Variable(new Fraction(1)), new Fraction2(9));
        ninePi.simplify();
        assertEquals(line(area, "  =  ", "9", FormulaTags.piSymbol, " \u2248 ", "28.2743"), Arrays.asList(page.format(GeometryMeasure.Area.ordinal(), ninePi)));
    }

    @Test
    public void trapeziumAreaSubstitutesOnlyGivenValues()
    {
        TrapeziumFormulas page = new TrapeziumFormulas();
        List<String> a = c(FigureStyles.getOrangeColor(), "a"), b = c(FigureStyles.getOrangeColor(), "b");
        List<String> h = c(FigureStyles.getLightBlueColor(), "h");
        List<String> head = line(c(FigureStyles.getRed2Color(), "P"), " = ", FormulaTags.fractionStart, FormulaTags.counterStart);
        List<String> half = line(FormulaTags.counterEnd, FormulaTags.denominatorStart, "2", FormulaTags.denominatorEnd, FormulaTags.fractionEnd, "*");
        assertEquals(line(head, a, " + ", b, half, h), Arrays.asList(page.getAreaFormula()));
        // Only given values are substituted: a = 6 and h = 3 appear as numbers, while b, passed as
        // null, stays as its coloured symbol.
        assertEquals(line(head, "6", " + ", b, half, "3"), Arrays.asList(page.buildAreaFormula(new Fraction2(6), null, new Fraction2(3))));
    }

    @Test
    public void pentagonalPrismVolume()
    {
        PentagonalPrismFormulas page = new PentagonalPrismFormulas();
        String[] general = page.volume();
        List<String> volume = c(FigureStyles.getWarningColor(), "V");
        // The general formula starts with V in the warning colour, and the orange H appears
        // somewhere in it.
        assertEquals(volume, Arrays.asList(general).subList(0, volume.size()));
        assertTrue(Arrays.asList(general).containsAll(c(FigureStyles.getOrangeColor(), "H")));
        String[] given = page.volume(new Fraction2(2), new Fraction2(3));
        // Past V and three unchecked tokens come "2", the power tags and "*", i.e. side 2 squared
        // then a product; the last token is the height 3.
        assertEquals(Arrays.asList("2", POW, "2", END_POW, "*"), Arrays.asList(given).subList(volume.size() + 3, volume.size() + 8));
        assertEquals("3", given[given.length - 1]);
        // V = 3·√(25 + 10√5) ≈ 20.6457
        Expression v = Sum.product(new Fraction2(3), Sum.scale(Sum.sum(new Fraction2(25), Sum.product(new Fraction2(10), Sum.scale(new Fraction2(5), new Fraction(1, 2)))), new Fraction(1, 2)));
        v.simplify();
        String[] result = page.format(PrismQuantity.Volume.ordinal(), v);
        assertEquals(Arrays.asList(" \u2248 ", "20.6457"), Arrays.asList(result).subList(result.length - 2, result.length));
    }

    @Test
    public void isoscelesBaseHalfAndRhombusPerimeter()
    {
        IsoscelesTriangle triangle = new IsoscelesTriangle(TriangleQuantity.Alpha, IsoscelesTriangle.create(TriangleQuantity.Alpha));
        List<String> half = line(FormulaTags.fractionStart, FormulaTags.counterStart, c(FigureStyles.getOrangeColor(), "a"), FormulaTags.counterEnd,
                FormulaTags.denominatorStart, "2", FormulaTags.denominatorEnd, FormulaTags.fractionEnd);
        // The half base is a fraction with the orange a over 2.
        assertEquals(half, Arrays.asList(triangle.getPrimarySideLines()));
        // the rhombus page renders its perimeter through the regular polygon page: Obw = 4a
        String[] perimeter = new Parallelogram().getAreaBySideWith(new Fraction2(3));
        // For side 3 the tokens read Obw = 4 * 3, with Obw in the fallback colour.
        assertEquals(line(c(FigureStyles.getFallbackColor(), "Obw"), " = ", "4", "*", "3"), Arrays.asList(perimeter));
    }

    @Test
    public void sideFromPerimeterClosesOnlyWhatItOpens()
    {
        List<String> pentagon = Arrays.asList(new PentagonFormulas().sideFromPerimeter(new Fraction2(10)));
        List<String> hexagon = Arrays.asList(new HexagonFormulas().sideFromPerimeter(new Fraction2(12)));
        assertEquals(FormulaTags.fractionEnd, pentagon.get(pentagon.size() - 1));
        assertEquals(FormulaTags.fractionEnd, hexagon.get(hexagon.size() - 1));
        // Perimeters 10 and 12 give sides that each end with the fraction's closing token and
        // contain no square-root closing token.
        assertFalse(pentagon.contains(FormulaTags.sqrtEnd) || hexagon.contains(FormulaTags.sqrtEnd));
    }
}

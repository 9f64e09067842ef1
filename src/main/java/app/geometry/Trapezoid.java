/*
 * Builds formula renderings for a trapezoid with two bases and two legs, where one leg acts as the
 * height. The variable chosen at construction, Alpha or Beta, decides which of SideC and SideD is
 * the height and which is the slanted leg. It also decides which angle and base segment get
 * symbols and labels. The static methods produce the matching symbol table and descriptions. The
 * instance methods assemble a fresh StepBuilder on each call and render it, substituting only the
 * Expressions the caller passes.
 */
package app.geometry;

import app.calc.CellStore;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Trapezoid extends TrapeziumFormulas
{

    /**
     * Set only by the constructor, so the leg and segment choices stay fixed for the object's
     * lifetime.
     */
    private GeometryQuantity variable;

    public Trapezoid(GeometryQuantity variable, CellStore source)
    {
        setVariable(variable);
        this.source = source;
    }

    public static CellStore getSymbols(GeometryQuantity variable)
    {
        return getSymbolsWithHidden(variable, false);
    }

    /**
     * The four sides, area, perimeter and both diagonals are always set. The remaining rows depend
     * on variable, and for any variable other than Alpha or Beta only those eight rows exist.
     */
    public static CellStore getSymbolsWithHidden(GeometryQuantity variable, boolean loadHidden)
    {
        CellStore table = new CellStore();
        table.setValuesWithFormat(GeometryQuantity.SideA.ordinal(), new String[] {Translator.translate("a")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(GeometryQuantity.SideB.ordinal(), new String[] {Translator.translate("b")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(GeometryQuantity.SideC.ordinal(), new String[] {Translator.translate("c")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(GeometryQuantity.SideD.ordinal(), new String[] {Translator.translate("d")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(GeometryQuantity.Area.ordinal(), new String[] {Translator.translate("P")}, FigureStyles.getRed2Color());
        table.setValuesWithFormat(GeometryQuantity.Perimeter.ordinal(), new String[] {Translator.translate("Obw")}, FigureStyles.getFallbackColor());
        table.setValuesWithFormat(GeometryQuantity.Diagonal1.ordinal(), new String[] {Translator.translate("d₁")}, FigureStyles.getDefaultColor());
        table.setValuesWithFormat(GeometryQuantity.Diagonal2.ordinal(), new String[] {Translator.translate("d₂")}, FigureStyles.getDefaultColor());

        // With Alpha, β and y are always present; loadHidden additionally adds h, x and α itself.
        if(variable == GeometryQuantity.Alpha)
        {
            table.setValuesWithFormat(GeometryQuantity.Beta.ordinal(), new String[] {Translator.translate("β")}, FigureStyles.getVioletColor());
            table.setValuesWithFormat(GeometryQuantity.SegmentY.ordinal(), new String[] {Translator.translate("y")}, FigureStyles.getOrangeColor());
            if(loadHidden)
            {
                table.setValuesWithFormat(GeometryQuantity.Height.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
                table.setValuesWithFormat(GeometryQuantity.SegmentX.ordinal(), new String[]{Translator.translate("x")}, FigureStyles.getOrangeColor());
                table.setValuesWithFormat(GeometryQuantity.Alpha.ordinal(), new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());
            }
        }
        else if(variable == GeometryQuantity.Beta)
        {
            table.setValuesWithFormat(GeometryQuantity.Alpha.ordinal(), new String[] {Translator.translate("α")}, FigureStyles.getVioletColor());
            table.setValuesWithFormat(GeometryQuantity.SegmentX.ordinal(), new String[] {Translator.translate("x")}, FigureStyles.getOrangeColor());
            if(loadHidden)
            {
                table.setValuesWithFormat(GeometryQuantity.Height.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
                table.setValuesWithFormat(GeometryQuantity.SegmentY.ordinal(), new String[]{Translator.translate("y")}, FigureStyles.getOrangeColor());
                table.setValuesWithFormat(GeometryQuantity.Beta.ordinal(), new String[]{Translator.translate("β")}, FigureStyles.getVioletColor());
            }
        }
        return table;
    }

    /**
     * No Height entry is added. SideC and SideD swap between the height and leg labels depending
     * on variable, and for any other variable only the two bases are labelled.
     */
    public static LinkedHashMap<Integer, String> getDescriptions(GeometryQuantity variable)
    {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(GeometryQuantity.SideA.ordinal(), Translator.translate("Dłuższa podstawa"));
        map.put(GeometryQuantity.SideB.ordinal(), Translator.translate("Krótsza podstawa"));
        if(variable == GeometryQuantity.Alpha)
        {
            map.put(GeometryQuantity.SideC.ordinal(), Translator.translate("Wysokość"));
            map.put(GeometryQuantity.SideD.ordinal(), Translator.translate("Ramię"));
            map.put(GeometryQuantity.Area.ordinal(), Translator.translate("Pole"));
            map.put(GeometryQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
            map.put(GeometryQuantity.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
            map.put(GeometryQuantity.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
            map.put(GeometryQuantity.Beta.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem"));
            map.put(GeometryQuantity.SegmentY.ordinal(), Translator.translate("Odcinek"));
        }
        else if(variable == GeometryQuantity.Beta)
        {
            map.put(GeometryQuantity.SideC.ordinal(), Translator.translate("Ramię"));
            map.put(GeometryQuantity.SideD.ordinal(), Translator.translate("Wysokość"));
            map.put(GeometryQuantity.Area.ordinal(), Translator.translate("Pole"));
            map.put(GeometryQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
            map.put(GeometryQuantity.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
            map.put(GeometryQuantity.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
            map.put(GeometryQuantity.Alpha.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem"));
            map.put(GeometryQuantity.SegmentX.ordinal(), Translator.translate("Odcinek"));
        }

        return map;
    }

    public GeometryQuantity getVariable()
    {
        return variable;
    }

    private void setVariable(GeometryQuantity variable)
    {
        this.variable = variable;
    }

    /**
     * Returns the side labelled as the leg in getDescriptions (SideD for Alpha, SideC otherwise);
     * getRightLeg returns the side labelled as the height.
     */
    public GeometryQuantity getLeftLeg()
    {
        return variable == GeometryQuantity.Alpha ? GeometryQuantity.SideD : GeometryQuantity.SideC;
    }

    public GeometryQuantity getRightLeg()
    {
        return variable == GeometryQuantity.Alpha ? GeometryQuantity.SideC : GeometryQuantity.SideD;
    }


    public String[] getFormula(int index)
    {
        return getFormulaWith(index, (Expression)null, null);
    }

    /**
     * Handles only SideA, SideB and the one segment that belongs to the current variable. Every
     * other index returns null. The index must be a valid GeometryQuantity ordinal.
     */
    public String[] getFormulaWith(int index, Expression a1, Expression a2)
    {
        // An index outside the enum range makes values()[index] throw.
        GeometryQuantity field = GeometryQuantity.values()[index];

        GeometryQuantity pivot;
        GeometryQuantity pivot2;
        String sign;

        switch (field)
        {
            // Renders a = b + segment, using y for Alpha and x otherwise; for example b = 6 and x
            // = 4 give a = 10.
            case SideA:
                pivot = GeometryQuantity.SideB;
                pivot2 = variable == GeometryQuantity.Alpha ? GeometryQuantity.SegmentY : GeometryQuantity.SegmentX;
                sign = " + ";
                break;

            // Renders b = a − segment, the same relation solved for the shorter base.
            case SideB:
                pivot = GeometryQuantity.SideA;
                pivot2 =  variable == GeometryQuantity.Alpha ? GeometryQuantity.SegmentY : GeometryQuantity.SegmentX;;
                sign = " - ";
                break;

            // Renders x = a − b only when variable is not Alpha; for example a = 10 and b = 6 give
            // x = 4.
            case SegmentX:
                if(variable == GeometryQuantity.Alpha)
                    return null;
                else
                {
                    pivot = GeometryQuantity.SideA;
                    pivot2 = GeometryQuantity.SideB;
                    sign = " - ";
                    break;
                }

            case SegmentY:
                if(variable == GeometryQuantity.Beta)
                    return null;
                else
                {
                    pivot = GeometryQuantity.SideA;
                    pivot2 = GeometryQuantity.SideB;
                    sign = " - ";
                    break;
                }

            default:
                return null;
        }

        // A new builder is made on every call; nothing is cached here.
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(index));
        // pivot's value follows " = " and pivot2's follows the sign, so a1 substitutes pivot and
        // a2 substitutes pivot2.
        formula.appendToken(" = ", pivot.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(sign, pivot2.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);


        HashMap<Integer, Expression> map = null;
        if(a1 != null || a2 != null)
        {
            map = new HashMap<>();
            if(a1 != null)
                map.put(pivot.ordinal(), a1);
            if(a2 != null)
                map.put(pivot2.ordinal(), a2);
        }

        return formula.renderWithSubstitutions(map);
    }

    // Obw = (2*P)/h + h + other leg, where h is the leg perpendicular to the bases
    public String[] getPerimeter()
    {
        return getPerimeterWith(null, null, null);
    }

    /**
     * p substitutes the area, a1 the right leg and a2 the left leg. For example P = 20 and right
     * leg 4 give 2P/4 = 10 (the sum of the bases); adding 4 and a left leg of 5 gives 19.
     */
    public String[] getPerimeterWith(Expression p, Expression a1, Expression a2)
    {
        StepBuilder formula = new StepBuilder(source);

        formula.appendTokens(getRow(GeometryQuantity.Perimeter.ordinal()));
        formula.appendToken(" = ");
            formula.appendToken(FormulaTags.fractionStart);
                formula.appendToken(FormulaTags.counterStart);
                    formula.appendToken("2");
                    formula.appendToken("*", GeometryQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
                formula.appendToken(FormulaTags.counterEnd);
                // The right leg appears twice: as the divisor with NotDisplay, and again as an
                // added term with IfNotSimpleOrRoot.
                formula.appendToken(FormulaTags.denominatorStart, getRightLeg().ordinal(), StepEntry.DisplayMode.NotDisplay);
                formula.appendToken(FormulaTags.denominatorEnd);
            formula.appendToken(FormulaTags.fractionEnd);

        formula.appendToken(" + ",getRightLeg().ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        formula.appendToken(" + ", getLeftLeg().ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;
        if(p != null || a1 != null || a2 != null)
        {
            map = new HashMap<>();
            if(p != null)
                map.put(GeometryQuantity.Area.ordinal(), p);
            if(a1 != null)
                map.put(getRightLeg().ordinal(), a1);
            if(a2 != null)
                map.put(getLeftLeg().ordinal(), a2);
        }

        return formula.renderWithSubstitutions(map);
    }
}

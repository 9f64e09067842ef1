package app.geometry;

import app.calc.CellStore;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Trapezoid formulas whose layout depends on which angle is the variable. Alpha and Beta swap the
 * roles of legs C and D and of segments X and Y.
 */
public class Trapezoid extends Figure
{

    private Parameter variable;

    public Trapezoid(Parameter variable, CellStore source)
    {
        setVariable(variable);
        this.source = source;
    }

    public static CellStore getSymbols(Parameter variable)
    {
        return getSymbolsWithHidden(variable, false);
    }

    /**
     * Height, the remaining segment and the variable angle are loaded only when loadHidden is set.
     * Any other variable loads only the shared rows.
     */
    public static CellStore getSymbolsWithHidden(Parameter variable, boolean loadHidden)
    {
        CellStore table = new CellStore();
        table.setValuesWithFormat(Parameter.SideA.ordinal(), new String[] {Translator.translate("a")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(Parameter.SideB.ordinal(), new String[] {Translator.translate("b")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(Parameter.SideC.ordinal(), new String[] {Translator.translate("c")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(Parameter.SideD.ordinal(), new String[] {Translator.translate("d")}, FigureStyles.getOrangeColor());
        table.setValuesWithFormat(Parameter.Area.ordinal(), new String[] {Translator.translate("P")}, FigureStyles.getRed2Color());
        table.setValuesWithFormat(Parameter.Perimeter.ordinal(), new String[] {Translator.translate("Obw")}, FigureStyles.getFallbackColor());
        table.setValuesWithFormat(Parameter.Diagonal1.ordinal(), new String[] {Translator.translate("d₁")}, FigureStyles.getDefaultColor());
        table.setValuesWithFormat(Parameter.Diagonal2.ordinal(), new String[] {Translator.translate("d₂")}, FigureStyles.getDefaultColor());

        if(variable == Parameter.Alpha)
        {
            table.setValuesWithFormat(Parameter.Beta.ordinal(), new String[] {Translator.translate("β")}, FigureStyles.getVioletColor());
            table.setValuesWithFormat(Parameter.SegmentY.ordinal(), new String[] {Translator.translate("y")}, FigureStyles.getOrangeColor());
            if(loadHidden)
            {
                table.setValuesWithFormat(Parameter.Height.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
                table.setValuesWithFormat(Parameter.SegmentX.ordinal(), new String[]{Translator.translate("x")}, FigureStyles.getOrangeColor());
                table.setValuesWithFormat(Parameter.Alpha.ordinal(), new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());
            }
        }
        else if(variable == Parameter.Beta)
        {
            table.setValuesWithFormat(Parameter.Alpha.ordinal(), new String[] {Translator.translate("α")}, FigureStyles.getVioletColor());
            table.setValuesWithFormat(Parameter.SegmentX.ordinal(), new String[] {Translator.translate("x")}, FigureStyles.getOrangeColor());
            if(loadHidden)
            {
                table.setValuesWithFormat(Parameter.Height.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
                table.setValuesWithFormat(Parameter.SegmentY.ordinal(), new String[]{Translator.translate("y")}, FigureStyles.getOrangeColor());
                table.setValuesWithFormat(Parameter.Beta.ordinal(), new String[]{Translator.translate("β")}, FigureStyles.getVioletColor());
            }
        }
        return table;
    }

    /**
     * Under Alpha, C is described as the height and D as the leg. Under Beta the two are reversed.
     * Any other variable gets descriptions only for the bases.
     */
    public static LinkedHashMap<Integer, String> getDescriptions(Parameter variable)
    {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(Parameter.SideA.ordinal(), Translator.translate("Dłuższa podstawa"));
        map.put(Parameter.SideB.ordinal(), Translator.translate("Krótsza podstawa"));
        if(variable == Parameter.Alpha)
        {
            map.put(Parameter.SideC.ordinal(), Translator.translate("Wysokość"));
            map.put(Parameter.SideD.ordinal(), Translator.translate("Ramię"));
            map.put(Parameter.Area.ordinal(), Translator.translate("Pole"));
            map.put(Parameter.Perimeter.ordinal(), Translator.translate("Obwód"));
            map.put(Parameter.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
            map.put(Parameter.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
            map.put(Parameter.Beta.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem"));
            map.put(Parameter.SegmentY.ordinal(), Translator.translate("Odcinek"));
        }
        else if(variable == Parameter.Beta)
        {
            map.put(Parameter.SideC.ordinal(), Translator.translate("Ramię"));
            map.put(Parameter.SideD.ordinal(), Translator.translate("Wysokość"));
            map.put(Parameter.Area.ordinal(), Translator.translate("Pole"));
            map.put(Parameter.Perimeter.ordinal(), Translator.translate("Obwód"));
            map.put(Parameter.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
            map.put(Parameter.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
            map.put(Parameter.Alpha.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem"));
            map.put(Parameter.SegmentX.ordinal(), Translator.translate("Odcinek"));
        }

        return map;
    }

    public Parameter getVariable()
    {
        return variable;
    }

    private void setVariable(Parameter variable)
    {
        this.variable = variable;
    }

    /**
     * Under Alpha, C is the height leg, so the left leg is D. Under Beta it is the other way
     * round.
     */
    public Parameter getLeftLeg()
    {
        return variable == Parameter.Alpha ? Parameter.SideD : Parameter.SideC;
    }

    public Parameter getRightLeg()
    {
        return variable == Parameter.Alpha ? Parameter.SideC : Parameter.SideD;
    }


    public String[] getFormula(int index)
    {
        return getFormulaWith(index, (Expression)null, null);
    }

    /**
     * Handles only SideA, SideB and the one segment that belongs to the current variable. Every
     * other index returns null. The index must be a valid Parameter ordinal.
     */
    public String[] getFormulaWith(int index, Expression a1, Expression a2)
    {
        Parameter field = Parameter.values()[index];

        Parameter pivot;
        Parameter pivot2;
        String sign;

        switch (field)
        {
            case SideA:
                pivot = Parameter.SideB;
                // The longer base equals the shorter base plus the segment cut off next to the
                // slanted leg. With b = 5 and y = 3, a = 8.
                pivot2 = variable == Parameter.Alpha ? Parameter.SegmentY : Parameter.SegmentX;
                sign = " + ";
                break;

            case SideB:
                pivot = Parameter.SideA;
                pivot2 =  variable == Parameter.Alpha ? Parameter.SegmentY : Parameter.SegmentX;;
                sign = " - ";
                break;

            case SegmentX:
                // The segment that does not belong to the current variable has no formula here.
                if(variable == Parameter.Alpha)
                    return null;
                else
                {
                    pivot = Parameter.SideA;
                    pivot2 = Parameter.SideB;
                    sign = " - ";
                    break;
                }

            case SegmentY:
                if(variable == Parameter.Beta)
                    return null;
                else
                {
                    pivot = Parameter.SideA;
                    pivot2 = Parameter.SideB;
                    sign = " - ";
                    break;
                }

            default:
                return null;
        }

        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(index));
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
     * The right leg is the perpendicular one and serves as h. With P = 20, h = 4 and a slanted leg
     * of 5, Obw = 10 + 4 + 5 = 19, which is a + b + both legs because a + b = 2P/h.
     */
    public String[] getPerimeterWith(Expression p, Expression a1, Expression a2)
    {
        StepBuilder formula = new StepBuilder(source);

        formula.appendTokens(getRow(Parameter.Perimeter.ordinal()));
        formula.appendToken(" = ");
            formula.appendToken(FormulaTags.fractionStart);
                formula.appendToken(FormulaTags.counterStart);
                    formula.appendToken("2");
                    formula.appendToken("*", Parameter.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
                formula.appendToken(FormulaTags.counterEnd);
                // The leg in the denominator is not displayed, while the same leg added after the
                // fraction uses IfNotSimpleOrRoot.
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
                map.put(Parameter.Area.ordinal(), p);
            // a1 fills the right, perpendicular leg and a2 fills the left leg, so their order
            // depends on the variable.
            if(a1 != null)
                map.put(getRightLeg().ordinal(), a1);
            if(a2 != null)
                map.put(getLeftLeg().ordinal(), a2);
        }

        return formula.renderWithSubstitutions(map);
    }
}

/*
 * Builds step-by-step formula renderings for parallelogram quantities (area, diagonals, side,
 * height, angles, sine-based side and area) from the symbol rows in source. Most formulas follow
 * the same pattern. A StepBuilder is assembled once from getRow text and tokens tied to Vertex
 * ordinals. Then a getXxxWith method renders it, optionally replacing some of those ordinals with
 * caller-supplied Expressions. Each no-argument getter passes nulls, which means nothing is
 * substituted. The area-by-side and perimeter results are not built here: they are delegated to a
 * lazily created PolygonFormulas helper that copies three of this figure's rows.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Parallelogram extends FormulaFormatter
{

    /**
     * Null until getHelper first runs, then shared by getAreaBySideWith and getPerimeterWith.
     */
    PolygonFormulas areaHelper;

    /**
     * Each builder below stays null until its getter first runs and is then reused, so its token
     * sequence is appended only once; angleFormula is the exception and is rebuilt on every call.
     */
    StepBuilder areaFormula;
    StepBuilder areaDiagonalsFormula;
    StepBuilder diagonal1Formula;
    StepBuilder diagonal2Formula;
    StepBuilder sideFormula;
    StepBuilder heightFormula;
    StepBuilder angleFormula;
    StepBuilder sideSineFormula;
    StepBuilder areaSineFormula;

    /**
     * Uses the default symbol table from symbolTable(); labels are left as inherited.
     */
    public Parallelogram()
    {
        this(symbolTable());
    }

    public Parallelogram(CellStore source)
    {
        this.source = source;
    }

    /**
     * labels is keyed by Vertex ordinal, in the shape descriptions() produces.
     */
    public Parallelogram(CellStore source, LinkedHashMap<Integer, String> labels)
    {
        this.source = source;
        this.labels = labels;
    }


    /**
     * Creates one row for each of the eight Vertex constants, holding a translated symbol and a
     * display colour. The formulas read rows by these ordinals through getRow, so a store passed
     * to a constructor needs the same rows.
     */
    public static CellStore symbolTable()
    {
        CellStore parallelogram = new CellStore();
        parallelogram.setValuesWithFormat(Vertex.Side.ordinal(), new String[] {Translator.translate("a")}, FigureStyles.getOrangeColor());
        parallelogram.setValuesWithFormat(Vertex.Height.ordinal(), new String[] {Translator.translate("h")}, FigureStyles.getLightBlueColor());
        parallelogram.setValuesWithFormat(Vertex.Area.ordinal(), new String[] {Translator.translate("P")}, FigureStyles.getRed2Color());
        parallelogram.setValuesWithFormat(Vertex.Perimeter.ordinal(), new String[] {Translator.translate("Obw")}, FigureStyles.getFallbackColor());
        parallelogram.setValuesWithFormat(Vertex.Diagonal1.ordinal(), new String[] {Translator.translate("d₁")}, FigureStyles.getDefaultColor());
        parallelogram.setValuesWithFormat(Vertex.Diagonal2.ordinal(), new String[] {Translator.translate("d₂")}, FigureStyles.getDefaultColor());
        parallelogram.setValuesWithFormat(Vertex.Alpha.ordinal(), new String[] {Translator.translate("α")}, FigureStyles.getVioletColor());
        parallelogram.setValuesWithFormat(Vertex.Beta.ordinal(), new String[] {Translator.translate("β")}, FigureStyles.getVioletColor());
        return parallelogram;
    }

    /**
     * Entries are inserted in Vertex order, so iteration follows the enum order.
     */
    public static LinkedHashMap<Integer, String> descriptions()
    {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(Vertex.Side.ordinal(), Translator.translate("Bok"));
        labels.put(Vertex.Height.ordinal(), Translator.translate("Wysokość"));
        labels.put(Vertex.Area.ordinal(), Translator.translate("Pole"));
        labels.put(Vertex.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(Vertex.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
        labels.put(Vertex.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
        labels.put(Vertex.Alpha.ordinal(), Translator.translate("Kąt I"));
        labels.put(Vertex.Beta.ordinal(), Translator.translate("Kąt II"));
        return labels;
    }

    /**
     * Maps this figure's Area, Side and Perimeter rows onto the RegularPolygonQuantity slots the shared
     * polygon formulas expect. The helper keeps the rows it read the first time.
     */
    private PolygonFormulas getHelper()
    {
        if(areaHelper == null)
        {
            // Only the Area, Side and Perimeter rows are overwritten; the other slots keep what
            // createSymbols put there.
            CellStore source = PolygonFormulas.createSymbols();
            source.setCellValues(RegularPolygonQuantity.Area.ordinal(), getRow(Vertex.Area.ordinal()));
            source.setCellValues(RegularPolygonQuantity.Side.ordinal(), getRow(Vertex.Side.ordinal()));
            source.setCellValues(RegularPolygonQuantity.Perimeter.ordinal(), getRow(Vertex.Perimeter.ordinal()));
            areaHelper = new PolygonFormulas(source);
        }
        return areaHelper;
    }


    public String[] getArea()
    {
        return getAreaWith(null, null);
    }

    /**
     * Renders P = a*h, for example a = 5 and h = 3 give P = 15. A null argument leaves that symbol
     * unsubstituted.
     */
    public String[] getAreaWith(Expression a, Expression h)
    {

        if(areaFormula == null)
        {
            areaFormula = new StepBuilder(source);
            areaFormula.appendTokens(getRow(Vertex.Area.ordinal()));
            // The " = " token carries the Side ordinal and "*" carries Height, so each quantity's
            // value sits right after its operator.
            areaFormula.appendToken(" = ", Vertex.Side.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            areaFormula.appendToken("*", Vertex.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }

        // The map stays null when both arguments are null rather than being empty. Only non-null
        // arguments are entered, so a single quantity can be substituted on its own.
        HashMap<Integer, Expression> map = null;
        if(a != null || h != null)
        {
            map = new HashMap<>();
            if(a != null)
                map.put(Vertex.Side.ordinal(), a);
            if(h != null)
                map.put(Vertex.Height.ordinal(), h);

        }

        return areaFormula.renderWithSubstitutions(map);
    }


    public String[] getAreaDiagonals()
    {
        return getAreaDiagonalsWith(null, null);
    }

    /**
     * Renders P = (d₁*d₂)/2, for example d₁ = 6 and d₂ = 4 give P = 12.
     */
    public String[] getAreaDiagonalsWith(Expression d1, Expression d2)
    {
        if(areaDiagonalsFormula == null)
        {
            areaDiagonalsFormula = new StepBuilder(source);
            areaDiagonalsFormula.appendTokens(getRow(Vertex.Area.ordinal()));
            areaDiagonalsFormula.appendToken(" = ");
            // The tags must nest in the order fractionStart, counter, denominator, fractionEnd;
            // the counter holds the d₁*d₂ product and the denominator holds the constant 2.
            areaDiagonalsFormula.appendToken(FormulaTags.fractionStart);
                areaDiagonalsFormula.appendToken(FormulaTags.counterStart, Vertex.Diagonal1.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
                areaDiagonalsFormula.appendToken("*", Vertex.Diagonal2.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
                areaDiagonalsFormula.appendToken(FormulaTags.counterEnd);
                areaDiagonalsFormula.appendToken(FormulaTags.denominatorStart);
                    areaDiagonalsFormula.appendToken("2");
                areaDiagonalsFormula.appendToken(FormulaTags.denominatorEnd);
            areaDiagonalsFormula.appendToken(FormulaTags.fractionEnd);
        }

        HashMap<Integer, Expression> map = null;
        if(d1 != null || d2 != null)
        {
            map = new HashMap<>();
            if(d1 != null)
                map.put(Vertex.Diagonal1.ordinal(), d1);
            if(d2 != null)
                map.put(Vertex.Diagonal2.ordinal(), d2);
        }

        return areaDiagonalsFormula.renderWithSubstitutions(map);
    }


    public String[] getAreaBySide()
    {
        return getAreaBySideWith(null);
    }

    /**
     * Delegates to the helper's perimeter method with h as its argument, so the output follows
     * PolygonFormulas' layout rather than the builders in this class.
     */
    public String[] getAreaBySideWith(Expression h)
    {
        return getHelper().perimeter(h);
    }

    public String[] getDiagonal1()
    {
        return getDiagonal1With(null, null);
    }
    /**
     * Renders d₁ = 2P/d₂, the area-by-diagonals formula solved for d₁; p is the area, so P = 12
     * and d₂ = 4 give d₁ = 6.
     */
    public String[] getDiagonal1With(Expression p, Expression d2)
    {
        if(diagonal1Formula == null)
        {
            diagonal1Formula = new StepBuilder(source);
            diagonal1Formula.appendTokens(getRow(Vertex.Diagonal1.ordinal()));
            diagonal1Formula.appendToken(" = ");
            diagonal1Formula.appendToken(FormulaTags.fractionStart);
                diagonal1Formula.appendToken(FormulaTags.counterStart);
                    diagonal1Formula.appendToken("2");
                    diagonal1Formula.appendToken("*", Vertex.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);;
                diagonal1Formula.appendToken(FormulaTags.counterEnd);
                // The divisor d₂ is attached with NotDisplay, unlike the area in the counter,
                // which uses IfNotSimpleOrRoot.
                diagonal1Formula.appendToken(FormulaTags.denominatorStart, Vertex.Diagonal2.ordinal(), StepEntry.DisplayMode.NotDisplay);
                diagonal1Formula.appendToken(FormulaTags.denominatorEnd);
            diagonal1Formula.appendToken(FormulaTags.fractionEnd);
        }

        HashMap<Integer, Expression> map = null;
        if(p != null || d2 != null)
        {
            map = new HashMap<>();
            if(p != null)
                map.put(Vertex.Area.ordinal(), p);
            if(d2 != null)
                map.put(Vertex.Diagonal2.ordinal(), d2);
        }

        return diagonal1Formula.renderWithSubstitutions(map);
    }


    public String[] getDiagonal2()
    {
        return getDiagonal2With(null, null);
    }

    /**
     * Mirror of getDiagonal1With: d₂ = 2P/d₁, with p substituting the area and d1 the first
     * diagonal.
     */
    public String[] getDiagonal2With(Expression p, Expression d1)
    {
        if(diagonal2Formula == null)
        {
            diagonal2Formula = new StepBuilder(source);
            diagonal2Formula.appendTokens(getRow(Vertex.Diagonal2.ordinal()));
            diagonal2Formula.appendToken(" = ");
            diagonal2Formula.appendToken(FormulaTags.fractionStart);
                diagonal2Formula.appendToken(FormulaTags.counterStart);
                    diagonal2Formula.appendToken("2");
                    diagonal2Formula.appendToken("*", Vertex.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
                diagonal2Formula.appendToken(FormulaTags.counterEnd);
                diagonal2Formula.appendToken(FormulaTags.denominatorStart, Vertex.Diagonal1.ordinal(), StepEntry.DisplayMode.NotDisplay);
                diagonal2Formula.appendToken(FormulaTags.denominatorEnd);
            diagonal2Formula.appendToken(FormulaTags.fractionEnd);
        }

        HashMap<Integer, Expression> map = null;
        if(p != null || d1 != null)
        {
            map = new HashMap<>();
            if(p != null)
                map.put(Vertex.Area.ordinal(), p);
            if(d1 != null)
                map.put(Vertex.Diagonal1.ordinal(), d1);
        }

        return diagonal2Formula.renderWithSubstitutions(map);
    }

    
    public String[] getSide()
    {
        return getSideWith(null, null);
    }
    
    /**
     * Renders a = P/h, from P = a*h; for example P = 15 and h = 3 give a = 5.
     */
    public String[] getSideWith(Expression p, Expression h)
    {
        if(sideFormula == null)
        {
            sideFormula = new StepBuilder(source);
            sideFormula.appendTokens(getRow(Vertex.Side.ordinal()));
            sideFormula.appendToken(" = ");
            sideFormula.appendToken(FormulaTags.fractionStart);
                sideFormula.appendToken(FormulaTags.counterStart, Vertex.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
                sideFormula.appendToken(FormulaTags.counterEnd);
                sideFormula.appendToken(FormulaTags.denominatorStart, Vertex.Height.ordinal(), StepEntry.DisplayMode.NotDisplay);
                sideFormula.appendToken(FormulaTags.denominatorEnd);
            sideFormula.appendToken(FormulaTags.fractionEnd);
        }

        HashMap<Integer, Expression> map = null;
        if(p != null || h != null)
        {
            map = new HashMap<>();
            if(p != null)
                map.put(Vertex.Area.ordinal(), p);
            if(h != null)
                map.put(Vertex.Height.ordinal(), h);
        }

        return sideFormula.renderWithSubstitutions(map);
    }

    public String[] getPerimeter()
    {
        return getPerimeterWith(null);
    }

    /**
     * Delegates to the helper's sideFromPerimeter with o as its argument.
     */
    public String[] getPerimeterWith(Expression o)
    {
        return getHelper().sideFromPerimeter(o);
    }

    public String[] getHeight()
    {
        return getHeightWith(null, null);
    }

    /**
     * Renders h = P/a, from P = a*h; for example P = 15 and a = 5 give h = 3.
     */
    public String[] getHeightWith(Expression p, Expression a)
    {
        if(heightFormula == null)
        {
            heightFormula = new StepBuilder(source);
            heightFormula.appendTokens(getRow(Vertex.Height.ordinal()));
            heightFormula.appendToken(" = ");
            heightFormula.appendToken(FormulaTags.fractionStart);
                heightFormula.appendToken(FormulaTags.counterStart, Vertex.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
                heightFormula.appendToken(FormulaTags.counterEnd);
                heightFormula.appendToken(FormulaTags.denominatorStart, Vertex.Side.ordinal(), StepEntry.DisplayMode.NotDisplay);
                heightFormula.appendToken(FormulaTags.denominatorEnd);
            heightFormula.appendToken(FormulaTags.fractionEnd);
        }

        HashMap<Integer, Expression> map = null;
        if(p != null || a != null)
        {
            map = new HashMap<>();
            if(p != null)
                map.put(Vertex.Area.ordinal(), p);
            if(a != null)
                map.put(Vertex.Side.ordinal(), a);
        }

        return heightFormula.renderWithSubstitutions(map);
    }
    
    public String[] getAngle(int angle)
    {
        return getAngleWith(angle, null);
    }
    
    /**
     * Renders one angle as 180 minus its neighbour, for example β = 110 gives α = 70. Any angle
     * value other than the Alpha ordinal is paired with Alpha, and getRow(angle) supplies the
     * left-hand symbol.
     */
    public String[] getAngleWith(int angle, Expression o)
    {
        int adjacentAngle;
        if(angle == Vertex.Alpha.ordinal())
            adjacentAngle = Vertex.Beta.ordinal();
        else 
            adjacentAngle = Vertex.Alpha.ordinal();
        
        // Rebuilt on every call because the target angle can change between calls; the field only
        // holds the last builder.
        angleFormula = new StepBuilder(source);
        angleFormula.appendTokens(getRow(angle));
        angleFormula.appendToken(" = ");
        angleFormula.appendToken("180 - ", adjacentAngle, StepEntry.DisplayMode.NotDisplay);

        HashMap<Integer, Expression> map = null;
        if(o != null)
        {
            map = new HashMap<>();
            map.put(adjacentAngle, o);
        }

        return angleFormula.renderWithSubstitutions(map);
    }



    public String[] getSideSine()
    {
        return getSideSineWith(null, null);
    }

    /**
     * Renders a = √(P / sin α), which is P = a²·sin α solved for a. The parameter a substitutes
     * the Area symbol, not Side. For example P = 8 and α = 30° give √16 = 4.
     */
    public String[] getSideSineWith(Expression a, Expression alpha)
    {
        if(sideSineFormula == null)
        {
            sideSineFormula = new StepBuilder(source);
            sideSineFormula.appendTokens(getRow(Vertex.Side.ordinal()));
            sideSineFormula.appendToken(" = ");
            sideSineFormula.appendToken(FormulaTags.sqrtStart);
                sideSineFormula.appendToken(FormulaTags.fractionStart);
                    sideSineFormula.appendToken(FormulaTags.counterStart, Vertex.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
                    sideSineFormula.appendToken(FormulaTags.counterEnd);
                    sideSineFormula.appendToken(FormulaTags.denominatorStart);
                        sideSineFormula.appendToken("sin", Vertex.Alpha.ordinal());
                    sideSineFormula.appendToken(FormulaTags.denominatorEnd);
                sideSineFormula.appendToken(FormulaTags.fractionEnd);
            sideSineFormula.appendToken(FormulaTags.sqrtEnd);
        }

        HashMap<Integer, Expression> map = null;
        if(a != null || alpha != null)
        {
            map = new HashMap<>();
            if(a != null)
                map.put(Vertex.Area.ordinal(), a);
            if(alpha != null)
                map.put(Vertex.Alpha.ordinal(), alpha);
        }

        return sideSineFormula.renderWithSubstitutions(map);
    }



    public String[] getAreaSine()
    {
        return getAreaSineWith(null, null);
    }

    /**
     * Renders P = a²·sin α, for example a = 4 and α = 30° give 16·0.5 = 8. Unlike the other area
     * formulas, the side token uses the IfNotNaturalOrPI display mode.
     */
    public String[] getAreaSineWith(Expression a, Expression alpha)
    {
        if(areaSineFormula == null)
        {
            areaSineFormula = new StepBuilder(source);
            areaSineFormula.appendTokens(getRow(Vertex.Area.ordinal()));
            areaSineFormula.appendToken(" = ", Vertex.Side.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            areaSineFormula.appendToken(FormulaTags.powStart);
                areaSineFormula.appendToken("2");
            areaSineFormula.appendToken(FormulaTags.powEnd);
            areaSineFormula.appendToken("*");
            areaSineFormula.appendToken("sin", Vertex.Alpha.ordinal());
        }

        HashMap<Integer, Expression> map = null;
        if(a != null || alpha != null)
        {
            map = new HashMap<>();
            if(a != null)
                map.put(Vertex.Side.ordinal(), a);
            if(alpha != null)
                map.put(Vertex.Alpha.ordinal(), alpha);
        }

        return areaSineFormula.renderWithSubstitutions(map);
    }



}

/*
 * Builds display formulas for a right circular cylinder as rows of tokens, each solved for one
 * dimension and optionally filled with known values. Each dimension is identified by the ordinal
 * of a CylinderDimension constant. That integer is the key shared by the CellStore of symbols, the
 * label map, the indices tied to tokens and the substitution maps. Every formula method creates a
 * fresh StepBuilder over the inherited source store and appends the target's symbol row, an equals
 * sign and the right-hand side. It then collects any non-null Expression arguments under their
 * dimension keys and returns what renderWithSubstitutions produces, while the no-argument
 * overloads pass nulls so nothing is substituted.
 */
package app.geometry;

import app.calc.CellStore;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import symbolic.algebra.Expression;
import app.calc.FormulaFormatter;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;

public class CylinderFormulas extends FormulaFormatter
{
    /**
     * Delegates with a newly built default store, so each instance made this way has its own
     * CellStore rather than one shared between instances.
     */
    public CylinderFormulas()
    {
        this(defaultParameters());
    }
    /**
     * Stores the caller's CellStore reference itself as source, so this instance and the caller
     * share the same store.
     */
    public CylinderFormulas(CellStore parameters)
    {
        this.source = parameters;
    }

     /**
      * Same as the store-only constructor, but also replaces the inherited labels field with the
      * given map; the map reference itself is stored, not a copy of it.
      */
     public CylinderFormulas(CellStore parameters,LinkedHashMap<Integer,String> labelsCopy)
    {
        this.source = parameters;
        labels = labelsCopy;
    }
    /**
     * Builds a new store holding one symbol per dimension, keyed by ordinal, each given as a
     * one-element array together with a colour from FigureStyles. Each of the eleven
     * CylinderDimension constants gets exactly one entry.
     */
    public static CellStore defaultParameters()
    {
        CellStore parameters = new CellStore();
        // The radius symbol is the only one set directly instead of being passed through
        // Translator.translate.
        String radius = "r";
        String height = Translator.translate("h");
        String volume = Translator.translate("V");
        String area = Translator.translate("P");
        String diameter= Translator.translate("d");
        String areaBase= Translator.translate("P₁");
        String perimeterBase= Translator.translate("O₁");
        String areaLateral= Translator.translate("P₂");
        String areaCrossSection= Translator.translate("P₃");
        String diagonal= Translator.translate("b");
        String angle= Translator.translate("α");
        // Keys are ordinals, so reordering or inserting constants in CylinderDimension changes
        // which key each symbol lands on, and any store or map built under the old order would no
        // longer line up with these keys.
        parameters.setValuesWithFormat(CylinderDimension.Radius.ordinal(), new String[]{radius},
                FigureStyles.getBaseColor());
        parameters.setValuesWithFormat(CylinderDimension.Height.ordinal(), new String[]{height},
                FigureStyles.getLightBlueColor());
        parameters.setValuesWithFormat(CylinderDimension.Volume.ordinal(),new String[]{volume},
                FigureStyles.getWarningColor());
        parameters.setValuesWithFormat(CylinderDimension.Area.ordinal(),new String[]{area},
                FigureStyles.getRed2Color());
        parameters.setValuesWithFormat(CylinderDimension.Diameter.ordinal(),new String[]{diameter},
                FigureStyles.getBaseColor());
        parameters.setValuesWithFormat(CylinderDimension.PerimeterBase.ordinal(),new String[]{perimeterBase},
                FigureStyles.getFallbackColor());
        parameters.setValuesWithFormat(CylinderDimension.AreaBase.ordinal(),new String[]{areaBase},
                FigureStyles.getRed2Color());
        parameters.setValuesWithFormat(CylinderDimension.AreaLateral.ordinal(),new String[]{areaLateral},
                FigureStyles.getRed2Color());
        parameters.setValuesWithFormat(CylinderDimension.AreaCrossSection.ordinal(),new String[]{areaCrossSection},
                FigureStyles.getRed2Color());
        parameters.setValuesWithFormat(CylinderDimension.DiagonalCrossSection.ordinal(),new String[]{diagonal},
                FigureStyles.getDefaultColor());             
        parameters.setValuesWithFormat(CylinderDimension.AngleCrossSection.ordinal(),new String[]{angle},
                FigureStyles.getVioletColor());
        return parameters;
    }

    /**
     * Returns a new map of readable names keyed by dimension ordinal, each passed through
     * Translator.translate. As a LinkedHashMap it iterates in the insertion order used here
     * (Radius, Height, Volume, Area, Diameter, ...) rather than enum order. It does not set the
     * labels field; to use it, pass the result to the three-argument constructor.
     */
    public static LinkedHashMap<Integer,String> labels()
    {
        LinkedHashMap<Integer,String> labels = new LinkedHashMap<>();
        labels.put(CylinderDimension.Radius.ordinal(), Translator.translate("Promień podstawy"));
        labels.put(CylinderDimension.Height.ordinal(), Translator.translate("Wysokość"));
        labels.put(CylinderDimension.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(CylinderDimension.Area.ordinal(), Translator.translate("Pole"));
        labels.put(CylinderDimension.Diameter.ordinal(), Translator.translate("Średnica podstawy"));
        labels.put(CylinderDimension.PerimeterBase.ordinal(), Translator.translate("Obwód podstawy"));
        labels.put(CylinderDimension.AreaBase.ordinal(), Translator.translate("Pole podstawy"));
        labels.put(CylinderDimension.AreaLateral.ordinal(), Translator.translate("Pole powierzchni bocznej"));
        labels.put(CylinderDimension.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju"));
        labels.put(CylinderDimension.DiagonalCrossSection.ordinal(), Translator.translate("Przekątna przekroju"));
        labels.put(CylinderDimension.AngleCrossSection.ordinal(), Translator.translate("Kąt między przekątną a podstawą"));
        return labels;
    }
    /**
     * Symbolic form of the lateral area formula, with no values substituted.
     */
    public String[] lateralAreaFormula()
    {
         return lateralAreaFormula((Expression)null,(Expression)null);
    }

    /**
     * Renders P₂ = 2·π·r·h. Radius and Height are each tied to the '*' token before them, so a
     * supplied value can stand in that position; either argument may be null, leaving its symbol
     * in place. Example: radius 3 and height 5 describe 2·π·3·5 = 30π.
     */
    public String[] lateralAreaFormula(Expression radiusCopy,Expression heightCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.AreaLateral.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken("2");
        stepBuilder.appendToken("*");
        stepBuilder.appendToken(FormulaTags.piSymbol);
        stepBuilder.appendToken("*",CylinderDimension.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepBuilder.appendToken("*",CylinderDimension.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        // values stays null, not an empty map, when neither argument is given, and that null is
        // what renderWithSubstitutions receives; every formula method below follows the same
        // pattern.
        HashMap<Integer,Expression> values = null;
        if(radiusCopy!=null || heightCopy!=null)
        {
            values = new HashMap<>();
            if(radiusCopy!=null)
                values.put(CylinderDimension.Radius.ordinal(), radiusCopy);
            if(heightCopy!=null)
                values.put(CylinderDimension.Height.ordinal(), heightCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);   
    }
    public String[] solveLateralFor(int index)
    {
       return solveLateralFor(index, null,null);
    }
    /**
     * Solves P₂ = 2πrh for radius or height as P₂ divided by 2π times the other factor. Only
     * Radius is tested, so any index other than Radius, Height included, takes Radius as the
     * factor in the denominator. Example: index Height gives h = P₂ / (2π·r), so P₂ = 30π and r =
     * 3 yield 5. nextCopy is stored under nextIndex, so it must hold the denominator factor's
     * value, not the unknown's.
     */
    public String[] solveLateralFor(int index, Expression areaCopy, Expression nextCopy)
    {
        // the other factor of the lateral area product
        int nextIndex;
        if(index==CylinderDimension.Radius.ordinal())
            nextIndex = CylinderDimension.Height.ordinal();
        else
            nextIndex = CylinderDimension.Radius.ordinal();
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(index));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken(FormulaTags.fractionStart);
            // Ties the numerator to the AreaLateral index in NotDisplay mode, the same way every
            // fraction numerator in this class is tied to its dimension.
            stepBuilder.appendToken(FormulaTags.counterStart,CylinderDimension.AreaLateral.ordinal(), StepEntry.DisplayMode.NotDisplay);
            stepBuilder.appendToken(FormulaTags.counterEnd);
            stepBuilder.appendToken(FormulaTags.denominatorStart);
            stepBuilder.appendToken("2");
            stepBuilder.appendToken("*");
            stepBuilder.appendToken(FormulaTags.piSymbol);
            stepBuilder.appendToken("*", nextIndex, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            stepBuilder.appendToken(FormulaTags.denominatorEnd);
        stepBuilder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer,Expression> values = null;
        if(areaCopy!=null || nextCopy!=null)
        {
            values = new HashMap<>();
            if(areaCopy!=null)
                values.put(CylinderDimension.AreaLateral.ordinal(), areaCopy);
            if(nextCopy!=null)
                values.put(nextIndex, nextCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);   
    }
    public String[] totalAreaFormula()
    {
        return totalAreaFormula((Expression)null,(Expression)null);
    }
    /**
     * Renders P = 2·π·r·(r + h): two bases plus the lateral side, factored by 2πr. Radius appears
     * twice, after '*' and after '(', and both tokens carry the Radius index, so both take their
     * value from the single Radius entry. Example: r = 1, h = 2 gives 2·π·1·(1 + 2) = 6π.
     */
    public String[] totalAreaFormula(Expression radiusCopy,Expression heightCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.Area.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken("2");
        stepBuilder.appendToken("*");
        stepBuilder.appendToken(FormulaTags.piSymbol);
        stepBuilder.appendToken("*",CylinderDimension.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepBuilder.appendToken("*");
        stepBuilder.appendToken("(",CylinderDimension.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepBuilder.appendToken("+",CylinderDimension.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepBuilder.appendToken(")");
        HashMap<Integer,Expression> values = null;
        if(radiusCopy!=null || heightCopy!=null)
        {
            values = new HashMap<>();
            if(radiusCopy!=null)
                values.put(CylinderDimension.Radius.ordinal(), radiusCopy);
            if(heightCopy!=null)
                values.put(CylinderDimension.Height.ordinal(), heightCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);   
    }
     public String[] heightFormula()
    {
        return heightFormula(null,null);
    }
    /**
     * Renders h = P / (2π·r) − r, obtained by dividing P = 2πr(r + h) by 2πr and moving r across.
     * Example: P = 6π, r = 1 gives 6π / 2π − 1 = 3 − 1 = 2, matching the totalAreaFormula example.
     * The trailing '-' carries the Radius index, so the subtracted r uses the same Radius entry as
     * the denominator.
     */
    public String[] heightFormula(Expression areaCopy,Expression radiusCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.Height.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken(FormulaTags.fractionStart);
            stepBuilder.appendToken(FormulaTags.counterStart, CylinderDimension.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
            stepBuilder.appendToken(FormulaTags.counterEnd);
            stepBuilder.appendToken(FormulaTags.denominatorStart);
            stepBuilder.appendToken("2");
            stepBuilder.appendToken("*");
            stepBuilder.appendToken(FormulaTags.piSymbol);
            stepBuilder.appendToken("*", CylinderDimension.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            stepBuilder.appendToken(FormulaTags.denominatorEnd);
        stepBuilder.appendToken(FormulaTags.fractionEnd);
        stepBuilder.appendToken("-",CylinderDimension.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        HashMap<Integer,Expression> values = null;
        if(areaCopy!=null || radiusCopy!=null)
        {
            values = new HashMap<>();
            if(areaCopy!=null)
                values.put(CylinderDimension.Area.ordinal(), areaCopy);
            if(radiusCopy!=null)
                values.put(CylinderDimension.Radius.ordinal(), radiusCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);      
    }
    public String[] totalAreaFromBaseFormula()
    {
        return totalAreaFromBaseFormula(null,null);
    }
    /**
     * Renders P = 2·P₁ + P₂: two equal bases plus the lateral surface. Example: P₁ = π and P₂ = 4π
     * give 2π + 4π = 6π.
     */
    public String[] totalAreaFromBaseFormula(Expression areaBaseCopy,Expression areaLateralCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.Area.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken("2");
        stepBuilder.appendToken("*",CylinderDimension.AreaBase.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepBuilder.appendToken("+",CylinderDimension.AreaLateral.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        HashMap<Integer,Expression> values = null;
        if(areaBaseCopy!=null || areaLateralCopy!=null)
        {
            values = new HashMap<>();
            if(areaBaseCopy!=null)
                values.put(CylinderDimension.AreaBase.ordinal(), areaBaseCopy);
            if(areaLateralCopy!=null)
                values.put(CylinderDimension.AreaLateral.ordinal(), areaLateralCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);   
    }
        public String[] baseAreaFormula()
    {
        return baseAreaFormula(null,null);
    }
    /**
     * Renders P₁ = (P − P₂) / 2, the inverse of totalAreaFromBaseFormula solved for one base. The
     * whole difference sits in the numerator, so both Area and AreaLateral are tied to tokens
     * inside it. Example: P = 6π, P₂ = 4π gives 2π / 2 = π.
     */
    public String[] baseAreaFormula(Expression areaCopy,Expression areaLateralCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.AreaBase.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken(FormulaTags.fractionStart);
            stepBuilder.appendToken(FormulaTags.counterStart,CylinderDimension.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
            stepBuilder.appendToken("-",CylinderDimension.AreaLateral.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            stepBuilder.appendToken(FormulaTags.counterEnd);
            stepBuilder.appendToken(FormulaTags.denominatorStart);
            stepBuilder.appendToken("2");
            stepBuilder.appendToken(FormulaTags.denominatorEnd);
        stepBuilder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer,Expression> values = null;
        if(areaCopy!=null || areaLateralCopy!=null)
        {
            values = new HashMap<>();
            if(areaCopy!=null)
                values.put(CylinderDimension.Area.ordinal(), areaCopy);
            if(areaLateralCopy!=null)
                values.put(CylinderDimension.AreaLateral.ordinal(), areaLateralCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);   
    }
    public String[] lateralAreaFromTotalFormula()
    {
        return lateralAreaFromTotalFormula(null,null);
    }
    /**
     * Renders P₂ = P − 2·P₁. Here the Area index rides on the ' = ' token in NotDisplay mode
     * instead of on a numerator token, as this formula has no fraction. Example: P = 6π, P₁ = π
     * gives 6π − 2π = 4π.
     */
    public String[] lateralAreaFromTotalFormula(Expression areaCopy,Expression areaBaseCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.AreaLateral.ordinal()));
        stepBuilder.appendToken(" = ",CylinderDimension.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepBuilder.appendToken("-");
        stepBuilder.appendToken("2");
        stepBuilder.appendToken("*",CylinderDimension.AreaBase.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        HashMap<Integer,Expression> values = null;
        if(areaCopy!=null || areaBaseCopy!=null)
        {
            values = new HashMap<>();
            if(areaCopy!=null)
                values.put(CylinderDimension.Area.ordinal(), areaCopy);
            if(areaBaseCopy!=null)
                values.put(CylinderDimension.AreaBase.ordinal(), areaBaseCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);   
    }
    public String[] volumeFormula()
    {
       return volumeFormula(null,null);
    }
    /**
     * Renders V = π·r²·h. The radius token uses IfNotNaturalOrPI rather than the IfNotSimpleOrRoot
     * mode used for most factors, and is followed by the power tags holding 2, making it the base
     * of the square. Example: r = 2, h = 3 gives π·4·3 = 12π.
     */
    public String[] volumeFormula(Expression radiusCopy,Expression heightCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.Volume.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken(FormulaTags.piSymbol);
        stepBuilder.appendToken("*", CylinderDimension.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        stepBuilder.appendToken(FormulaTags.powStart);
         stepBuilder.appendToken("2");
        stepBuilder.appendToken(FormulaTags.powEnd);
         stepBuilder.appendToken("*",CylinderDimension.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        HashMap<Integer,Expression> values = null;
        if(radiusCopy!=null || heightCopy!=null)
        {
            values = new HashMap<>();
            if(radiusCopy!=null)
                values.put(CylinderDimension.Radius.ordinal(), radiusCopy);
            if(heightCopy!=null)
                values.put(CylinderDimension.Height.ordinal(), heightCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);    
    }
    public String[] radiusFormula()
    {
        return radiusFormula(null,null);
    }
    /**
     * Renders r = √(V / (π·h)), which is V = πr²h solved for r. The fraction sits between
     * sqrtStart and sqrtEnd, so the whole quotient is under the root. Example: V = 12π, h = 3
     * gives √(12π / 3π) = √4 = 2.
     */
    public String[] radiusFormula(Expression volumeCopy,Expression heightCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.Radius.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken(FormulaTags.sqrtStart);
            stepBuilder.appendToken(FormulaTags.fractionStart);
            stepBuilder.appendToken(FormulaTags.counterStart,CylinderDimension.Volume.ordinal(), StepEntry.DisplayMode.NotDisplay);
            stepBuilder.appendToken(FormulaTags.counterEnd);
            stepBuilder.appendToken(FormulaTags.denominatorStart);
            stepBuilder.appendToken(FormulaTags.piSymbol);
            stepBuilder.appendToken("*", CylinderDimension.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            stepBuilder.appendToken(FormulaTags.denominatorEnd);
            stepBuilder.appendToken(FormulaTags.fractionEnd);
        stepBuilder.appendToken(FormulaTags.sqrtEnd);
        HashMap<Integer,Expression> values = null;
        if(volumeCopy!=null || heightCopy!=null)
        {
            values = new HashMap<>();
            if(volumeCopy!=null)
                values.put(CylinderDimension.Volume.ordinal(), volumeCopy);
            if(heightCopy!=null)
                values.put(CylinderDimension.Height.ordinal(), heightCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);    
    }
    public String[] heightFromVolumeFormula()
    {
        return heightFromVolumeFormula(null,null);
    }
    /**
     * Renders h = V / (π·r²), repeating volumeFormula's squared-radius pattern and display mode
     * inside the denominator. Example: V = 12π, r = 2 gives 12π / 4π = 3.
     */
    public String[] heightFromVolumeFormula(Expression volumeCopy,Expression radiusCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.Height.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken(FormulaTags.fractionStart);
            stepBuilder.appendToken(FormulaTags.counterStart,CylinderDimension.Volume.ordinal(), StepEntry.DisplayMode.NotDisplay);
            stepBuilder.appendToken(FormulaTags.counterEnd);
            stepBuilder.appendToken(FormulaTags.denominatorStart);
            stepBuilder.appendToken(FormulaTags.piSymbol);
            stepBuilder.appendToken("*", CylinderDimension.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            stepBuilder.appendToken(FormulaTags.powStart);
            stepBuilder.appendToken("2");
            stepBuilder.appendToken(FormulaTags.powEnd);
            stepBuilder.appendToken(FormulaTags.denominatorEnd);
        stepBuilder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer,Expression> values = null;
        if(volumeCopy!=null || radiusCopy!=null)
        {
            values = new HashMap<>();
            if(volumeCopy!=null)
                values.put(CylinderDimension.Volume.ordinal(), volumeCopy);
            if(radiusCopy!=null)
                values.put(CylinderDimension.Radius.ordinal(), radiusCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);    
    }
    public String[] volumeFromBaseFormula()
    {
       return volumeFromBaseFormula(null,null);
    }
    /**
     * Renders V = P₁·h, with AreaBase tied to the ' = ' token and Height tied to '*'. Example: P₁
     * = 4π, h = 3 gives 12π.
     */
    public String[] volumeFromBaseFormula(Expression areaBaseCopy,Expression heightCopy)
    {
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CylinderDimension.Volume.ordinal()));
        stepBuilder.appendToken(" = ",CylinderDimension.AreaBase.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepBuilder.appendToken("*",CylinderDimension.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        HashMap<Integer,Expression> values = null;
        if(areaBaseCopy!=null || heightCopy!=null)
        {
            values = new HashMap<>();
            if(areaBaseCopy!=null)
                values.put(CylinderDimension.AreaBase.ordinal(), areaBaseCopy);
            if(heightCopy!=null)
                values.put(CylinderDimension.Height.ordinal(), heightCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);    
    }
    public String[] solveBaseFor(int index)
    {
        return solveBaseFor(index, null,null);
    }
    /**
     * Solves V = P₁·h for one factor as V divided by the other. Only AreaBase is tested: index
     * AreaBase divides by Height, any other index divides by AreaBase. heightCopy is stored under
     * nextIndex, so when solving for Height it must carry the base area. Example: index Height
     * with V = 12π and heightCopy = 4π renders h = 12π / 4π = 3.
     */
    public String[] solveBaseFor(int index, Expression volumeCopy, Expression heightCopy)
    {
        // the other factor of the volume product
        int nextIndex;
        if(index==CylinderDimension.AreaBase.ordinal())
            nextIndex = CylinderDimension.Height.ordinal();
        else
            nextIndex = CylinderDimension.AreaBase.ordinal();
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(index));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken(FormulaTags.fractionStart);
            stepBuilder.appendToken(FormulaTags.counterStart,CylinderDimension.Volume.ordinal(), StepEntry.DisplayMode.NotDisplay);
            stepBuilder.appendToken(FormulaTags.counterEnd);
            // The denominator is a single factor, so its index rides on denominatorStart itself in
            // NotDisplay mode, unlike solveLateralFor where the factor follows 2π.
            stepBuilder.appendToken(FormulaTags.denominatorStart, nextIndex, StepEntry.DisplayMode.NotDisplay);
            stepBuilder.appendToken(FormulaTags.denominatorEnd);
        stepBuilder.appendToken(FormulaTags.fractionEnd);
        HashMap<Integer,Expression> values = null;
        if(volumeCopy!=null || heightCopy!=null)
        {
            values = new HashMap<>();
            if(volumeCopy!=null)
                values.put(CylinderDimension.Volume.ordinal(), volumeCopy);
            if(heightCopy!=null)
                values.put(nextIndex, heightCopy);
        }
        return stepBuilder.renderWithSubstitutions(values);  
    }
}

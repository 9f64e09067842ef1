/*
 * Builds the display formulas for a cone's measures (lateral, base and total area, volume, radius,
 * height, slant) as rendered string arrays, either symbolically or with given values put in. Each
 * build method appends tokens to a fresh StepBuilder over the inherited source store: first the
 * target's own row from getRow, then an equals sign, operators, π, and fraction, root or power
 * markers. An operator token can carry a ConeParameter ordinal, which ties that position to that
 * quantity. When either Expression argument is non-null, the arguments go into a map keyed by the
 * ordinals of the formula's operands and passed to renderWithSubstitutions; otherwise null is
 * passed. The static createDefinitions and createLabels build the symbol/colour store and the
 * readable names, keyed by the same ordinals the build methods use.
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

/**
 * Holds no fields of its own: every build method reads the inherited source store, and only the
 * three-argument constructor sets labels.
 */
public class ConeFormulas extends FormulaFormatter {
    
    /**
     * Uses a default store from createDefinitions, and leaves labels at whatever the superclass
     * gives it.
     */
    public ConeFormulas(){
        this(createDefinitions());
    }
    
    /**
     * Keeps the given store, and every getRow call and StepBuilder in the build methods reads from
     * it by ConeParameter ordinal.
     */
    public ConeFormulas(CellStore settings){
        this.source = settings;
    }
    
    /**
     * Same as the one-argument form, but also sets labels, for example to the map from
     * createLabels.
     */
    public ConeFormulas(CellStore settings, LinkedHashMap<Integer,String> labels){
        this.source = settings;
        this.labels = labels;
    }
    
    /**
     * Gives each of the twelve ConeParameter constants one row keyed by its ordinal, holding a
     * single symbol string and a display colour.
     */
    public static CellStore createDefinitions() {
        CellStore cellStore = new CellStore();
        
        // The radius symbol is stored as given, while every other symbol below goes through
        // Translator.translate first.
        cellStore.setValuesWithFormat(ConeParameter.Radius.ordinal(), new String[]{"r"}, FigureStyles.getBaseColor());
        cellStore.setValuesWithFormat(ConeParameter.Height.ordinal(), new String[]{ Translator.translate("h")}, FigureStyles.getLightBlueColor());
        cellStore.setValuesWithFormat(ConeParameter.LateralHeight.ordinal(), new String[]{ Translator.translate("l")}, FigureStyles.getLightBlueColor());
        cellStore.setValuesWithFormat(ConeParameter.Volume.ordinal(), new String[]{Translator.translate("V")}, FigureStyles.getWarningColor());
        cellStore.setValuesWithFormat(ConeParameter.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        cellStore.setValuesWithFormat(ConeParameter.Diameter.ordinal(), new String[]{Translator.translate("d")}, FigureStyles.getBaseColor());
        // The subscripted symbols O₁, P₁, P₂ and P₃ keep the partial measures apart from the
        // whole-surface area P.
        cellStore.setValuesWithFormat(ConeParameter.PerimeterBase.ordinal(), new String[]{Translator.translate("O₁")}, FigureStyles.getFallbackColor());  
        cellStore.setValuesWithFormat(ConeParameter.AreaBase.ordinal(), new String[]{Translator.translate("P₁")}, FigureStyles.getRed2Color());  
        cellStore.setValuesWithFormat(ConeParameter.AreaLateral.ordinal(), new String[]{Translator.translate("P₂")}, FigureStyles.getRed2Color());    
        cellStore.setValuesWithFormat(ConeParameter.AreaCrossSection.ordinal(), new String[]{Translator.translate("P₃")}, FigureStyles.getRed2Color());    
        cellStore.setValuesWithFormat(ConeParameter.AngleApex.ordinal(), new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());    
        cellStore.setValuesWithFormat(ConeParameter.AngleCrossSection.ordinal(), new String[]{Translator.translate("β")}, FigureStyles.getVioletColor());       
        
        // The store is new on each call, so callers that change it do not affect one another.
        return cellStore;
    }

    /**
     * The iteration order of the returned map follows insertion order, not enum order: Diameter
     * comes sixth here but third in ConeParameter.
     */
    public static LinkedHashMap<Integer,String> createLabels() {
        LinkedHashMap labels = new LinkedHashMap<>();
        
        labels.put(ConeParameter.Radius.ordinal(), Translator.translate("Promień podstawy") );
        labels.put(ConeParameter.Height.ordinal(), Translator.translate("Wysokość") );
        labels.put(ConeParameter.LateralHeight.ordinal(), Translator.translate("Tworząca") );
        labels.put(ConeParameter.Volume.ordinal(), Translator.translate("Objętość") );
        labels.put(ConeParameter.Area.ordinal(), Translator.translate("Pole powierzchni") );   
        labels.put(ConeParameter.Diameter.ordinal(), Translator.translate("Średnica podstawy") );
        labels.put(ConeParameter.PerimeterBase.ordinal(), Translator.translate("Obwód podstawy") );
        labels.put(ConeParameter.AreaBase.ordinal(), Translator.translate("Pole podstawy") );
        labels.put(ConeParameter.AreaLateral.ordinal(), Translator.translate("Pole powierzchni bocznej") );
        labels.put(ConeParameter.AreaCrossSection.ordinal(), Translator.translate("Pole przekroju") );
        labels.put(ConeParameter.AngleApex.ordinal(), Translator.translate("Kąt rozwarcia") );
        labels.put(ConeParameter.AngleCrossSection.ordinal(), Translator.translate("Kąt między tworzącą a podstawą") );
        
        return labels;
        
    }            

    /**
     * Renders P₂ = π*r*l from the stored cells alone, with no substitutions.
     */
    public String [] getLateralAreaSolution() {
        return buildLateralAreaSolution(null, null);
    }
    
    /**
     * Lateral area P₂ = π*r*l, e.g. r=3 and l=5 give 15π. parameter1 replaces the radius and
     * parameter2 the lateral height, and either may be null while the other is still used.
     */
    public String [] buildLateralAreaSolution(Expression parameter1, Expression parameter2) {
        StepBuilder builder = new StepBuilder(source);
        // The target's own row goes first, so it appears to the left of the equals sign.
        builder.appendTokens(getRow(ConeParameter.AreaLateral.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.piSymbol);
        // Each operand token pairs the operator shown before it with the ordinal of the quantity
        // that follows it.
        builder.appendToken("*", ConeParameter.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken("*", ConeParameter.LateralHeight.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        
        // Stays null when both arguments are null, so renderWithSubstitutions gets null rather
        // than an empty map; every build method below follows this pattern.
        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.Radius.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.LateralHeight.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }   
    
    /**
     * Renders the rearranged lateral-area formula for the given ordinal, with no substitutions.
     */
    public String [] solveFor(int parameter) {
        return buildSolutionFor(parameter, null, null);
    }
    
    /**
     * Rearranges P₂ = π*r*l for one factor. Radius gives r = P₂/(π*l), and any other ordinal, such
     * as LateralHeight, gives l = P₂/(π*r). For example, P₂=15π and r=3 give l = 5.
     * optionalSolution replaces the lateral area and optionalResult the factor in the denominator.
     */
    public String [] buildSolutionFor(int parameter, Expression optionalSolution, Expression optionalResult) {
        // the other factor of the lateral area product (radius or lateral height)
        int parameter2 = parameter == ConeParameter.Radius.ordinal() ? ConeParameter.LateralHeight.ordinal() : ConeParameter.Radius.ordinal(); 
        StepBuilder builder = new StepBuilder(source);
        // The requested parameter's row is the left-hand side, whichever ordinal was passed.
        builder.appendTokens(getRow(parameter));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // The lateral area in the numerator is tied to its ordinal with NotDisplay, while the
        // denominator factor below uses IfNotSimpleOrRoot.
        builder.appendToken(FormulaTags.counterStart, ConeParameter.AreaLateral.ordinal(), StepEntry.DisplayMode.NotDisplay  );
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken(FormulaTags.piSymbol);
        // parameter2 decides which quantity fills the denominator, so substitution with
        // optionalResult follows the same choice.
        builder.appendToken("*", parameter2, StepEntry.DisplayMode.IfNotSimpleOrRoot  );
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer,Expression> substitutes = null;
        if (optionalSolution != null || optionalResult != null){
            substitutes = new HashMap<> ();
            if (optionalSolution != null){
                substitutes.put(ConeParameter.AreaLateral.ordinal(), optionalSolution);
            }
            if (optionalResult != null){
                substitutes.put(parameter2, optionalResult);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }
    
    /**
     * Renders the total-area formula with no substitutions.
     */
    public String [] getAreaSolution() {
        return buildAreaSolution(null, null);
    }
    
    /**
     * Total area P = π*r*(r+l), e.g. r=3 and l=5 give π*3*8 = 24π. The radius appears twice under
     * one ordinal, so the single map entry from parameter1 serves both places, and parameter2
     * replaces the lateral height.
     */
    public String [] buildAreaSolution(Expression parameter1, Expression parameter2) {

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(ConeParameter.Area.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*", ConeParameter.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        // This bare multiplication sign has no parameter. It joins π*r to the bracket, whose
        // opening token carries the first summand.
        builder.appendToken("*");
        builder.appendToken("(", ConeParameter.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        // The plus sign carries the lateral height inside the bracket, and the closing bracket
        // below ends the sum.
        builder.appendToken("+",  ConeParameter.LateralHeight.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot  );
        builder.appendToken(")");
        
        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.Radius.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.LateralHeight.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }
    
    /**
     * Renders the lateral-height formula with no substitutions.
     */
    public String [] getLateralHeightSolution() {
        return buildLateralHeightSolution(null, null);
    }
    
    /**
     * Solves the total-area formula for l: l = P/(π*r) − r, e.g. P=24π and r=3 give 8 − 3 = 5.
     * parameter1 replaces the total area, and parameter2 replaces the radius at both of its
     * places.
     */
    public String [] buildLateralHeightSolution(Expression parameter1, Expression parameter2) {

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(ConeParameter.LateralHeight.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // As in the other quotients here, the quantity in the numerator is tied to the counter
        // start with NotDisplay.
        builder.appendToken(FormulaTags.counterStart, ConeParameter.Area.ordinal(), StepEntry.DisplayMode.NotDisplay );
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*", ConeParameter.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        // Appended after fractionEnd, so the radius is subtracted outside the fraction rather than
        // within the denominator.
        builder.appendToken("-", ConeParameter.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.Area.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.Radius.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }
    
    /**
     * Renders the sum of base and lateral area with no substitutions.
     */
    public String [] getTotalAreaSolution() {
        return buildTotalAreaSolution(null, null);
    }
    
    /**
     * Total area as a sum, P = P₁ + P₂, e.g. 9π + 15π = 24π. parameter1 replaces the base area and
     * parameter2 the lateral area.
     */
    public String [] buildTotalAreaSolution(Expression parameter1, Expression parameter2) {

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(ConeParameter.Area.ordinal()));
        // The equals token itself carries the first operand, so no separate token is needed for
        // the base area.
        builder.appendToken(" = ", ConeParameter.AreaBase.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken("+", ConeParameter.AreaLateral.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        
        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.AreaBase.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.AreaLateral.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }
    
    /**
     * Renders the base area from the total area with no substitutions.
     */
    public String [] getBaseAreaSolution() {
        return buildBaseAreaSolution(null, null);
    }
    
    /**
     * Base area as a difference, P₁ = P − P₂, e.g. 24π − 15π = 9π. parameter1 replaces the total
     * area and parameter2 the lateral area.
     */
    public String [] buildBaseAreaSolution(Expression parameter1, Expression parameter2) {

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(ConeParameter.AreaBase.ordinal()));
        // The total area is attached to the equals token with NotDisplay, while the subtracted
        // term uses IfNotSimpleOrRoot.
        builder.appendToken(" = ", ConeParameter.Area.ordinal(), StepEntry.DisplayMode.NotDisplay );
        builder.appendToken("-",  ConeParameter.AreaLateral.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        
        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.Area.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.AreaLateral.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }
    
    /**
     * Renders the lateral area from the total area with no substitutions.
     */
    public String [] getLateralAreaFromTotalSolution() {
        return buildLateralAreaFromTotalSolution(null, null);
    }
    
    /**
     * Lateral area as a difference, P₂ = P − P₁, e.g. 24π − 9π = 15π. parameter1 replaces the
     * total area and parameter2 the base area.
     */
    public String [] buildLateralAreaFromTotalSolution(Expression parameter1, Expression parameter2) {

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(ConeParameter.AreaLateral.ordinal()));
        builder.appendToken(" = ", ConeParameter.Area.ordinal(), StepEntry.DisplayMode.NotDisplay );
        builder.appendToken("-", ConeParameter.AreaBase.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        
        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.Area.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.AreaBase.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }    

    /**
     * Renders the volume from radius and height with no substitutions.
     */
    public String [] getVolumeSolution() {
        return buildVolumeSolution(null, null);
    }
    
    /**
     * Volume V = π*r²*h/3, e.g. r=3 and h=4 give π*9*4/3 = 12π. parameter1 replaces the radius and
     * parameter2 the height.
     */
    public String [] buildVolumeSolution(Expression parameter1, Expression parameter2) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(ConeParameter.Volume.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken(FormulaTags.piSymbol);
        // Unlike the other operands, the squared radius is tied with IfNotNaturalOrPI, and the
        // same mode is used in buildHeightSolution.
        builder.appendToken("*", ConeParameter.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI );
        // The exponent markers come straight after the radius token and before the height, so the
        // 2 belongs to the radius.
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken("*", ConeParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.Radius.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.Height.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }    
    
    /**
     * Renders the radius from volume and height with no substitutions.
     */
    public String [] getRadiusSolution() {
        return buildRadiusSolution(null, null);
    }    
    
    /**
     * Radius r = √(3V/(π*h)), e.g. V=12π and h=4 give √(36π/4π) = √9 = 3. parameter1 replaces the
     * volume and parameter2 the height.
     */
    public String [] buildRadiusSolution(Expression parameter1, Expression parameter2) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(ConeParameter.Radius.ordinal()));
        builder.appendToken(" = ");
        // The root markers enclose the whole fraction, so they open before fractionStart and close
        // after fractionEnd.
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken(FormulaTags.fractionStart );
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("3");
        builder.appendToken("*", ConeParameter.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*", ConeParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(FormulaTags.sqrtEnd);
        
        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.Volume.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.Height.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }    

    /**
     * Renders the height from volume and radius with no substitutions.
     */
    public String [] getHeightSolution() {
        return buildHeightSolution(null, null);
    }    
    
    /**
     * Height h = 3V/(π*r²), e.g. V=12π and r=3 give 36π/9π = 4. parameter1 replaces the volume and
     * parameter2 the radius.
     */
    public String [] buildHeightSolution(Expression parameter1, Expression parameter2) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(ConeParameter.Height.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("3");
        builder.appendToken("*", ConeParameter.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken(FormulaTags.piSymbol);
        builder.appendToken("*", ConeParameter.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI  );
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.Volume.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.Radius.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }      
    
    /**
     * Renders the volume from base area and height with no substitutions.
     */
    public String [] getVolumeFromBaseSolution() {
        return buildVolumeFromBaseSolution(null, null);
    }

    /**
     * Volume from the base area, V = P₁*h/3, e.g. P₁=9π and h=4 give 12π. parameter1 replaces the
     * base area and parameter2 the height.
     */
    public String [] buildVolumeFromBaseSolution(Expression parameter1, Expression parameter2) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(ConeParameter.Volume.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        // The counter start carries the base area here, so the numerator has no leading constant
        // as in the other volume forms.
        builder.appendToken(FormulaTags.counterStart, ConeParameter.AreaBase.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken("*", ConeParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("3");
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer,Expression> substitutes = null;
        if (parameter1 != null || parameter2 != null){
            substitutes = new HashMap<> ();
            if (parameter1 != null){
                substitutes.put(ConeParameter.AreaBase.ordinal(), parameter1);
            }
            if (parameter2 != null){
                substitutes.put(ConeParameter.Height.ordinal(), parameter2);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }    
    
    /**
     * Renders the rearranged base-area/height formula for the given ordinal, with no
     * substitutions.
     */
    public String [] solveBaseFor(int parameter) {
        return buildBaseSolutionFor(parameter, null, null);
    }
    
    /**
     * Rearranges V = P₁*h/3 for one factor. AreaBase gives P₁ = 3V/h, and any other ordinal, such
     * as Height, gives h = 3V/P₁. For example, V=12π and h=4 give P₁ = 9π. optionalSolution
     * replaces the volume and optionalResult the chosen denominator factor.
     */
    public String [] buildBaseSolutionFor(int parameter, Expression optionalSolution, Expression optionalResult) {
        // the other factor of the base area times height product
        int parameter2 = parameter == ConeParameter.AreaBase.ordinal() ? ConeParameter.Height.ordinal() : ConeParameter.AreaBase.ordinal(); 
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(parameter));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("3");
        builder.appendToken("*", ConeParameter.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot );
        builder.appendToken(FormulaTags.counterEnd);
        // The denominator holds only the other factor, carried by the start marker with
        // NotDisplay, and has no π here, unlike buildSolutionFor.
        builder.appendToken(FormulaTags.denominatorStart, parameter2, StepEntry.DisplayMode.NotDisplay );
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer,Expression> substitutes = null;
        if (optionalSolution != null || optionalResult != null){
            substitutes = new HashMap<> ();
            if (optionalSolution != null){
                substitutes.put(ConeParameter.Volume.ordinal(), optionalSolution);
            }
            if (optionalResult != null){
                substitutes.put(parameter2, optionalResult);
            }
        }
        return builder.renderWithSubstitutions(substitutes);
    }
}

/*
 * Builds renderable equation token arrays for an equilateral triangle, relating side, height,
 * area, perimeter, inradius and circumradius. createFormulas fills a CellStore with a symbol and
 * colour for each quantity cell, and the constructor stores it as source. Every formula method
 * builds a StepBuilder on source, appends the getRow tokens for the left-hand quantity plus " = ",
 * then appends literal tokens and FormulaTags markers, tying quantity cells to chosen tokens
 * through the three-argument appendToken. Each formula has an overload without an argument that
 * passes a null substitute. Given a substitute Expression, a method maps it under exactly one cell
 * index and passes that map to renderWithSubstitutions; otherwise it passes null.
 */
package app.geometry;

import app.calc.CellStore;
import app.text.Translator;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Builds display formulas for an equilateral triangle, where one side a fixes every other value.
 * Cells are keyed by TriangleQuantity ordinals, so reordering TriangleQuantity changes every key used here.
 */
public class TriangleFormulas extends GeneralTriangleFormulas {
    
    /**
     * Uses the extended store, so the SideB, SideC, height and angle ordinals also have cells with
     * symbols and colours.
     */
    public TriangleFormulas() {
        this(createFormulas(true));
    }
    
    /**
     * Stores cb as the source that every formula method hands to its StepBuilder; the store should
     * hold a cell for each ordinal the called method references.
     */
    public TriangleFormulas(CellStore cb) {
        super.source = cb;
    }
    
    /**
     * Base store only: the six cells for side, height, area, perimeter, inradius and circumradius,
     * without the extra sides, heights or angles.
     */
    public static CellStore createFormulas() {
        return createFormulas(false);
    }
    
    
    /**
     * Always sets the same six base cells, so both variants share their keys; extended only adds
     * cells on top.
     */
    public static CellStore createFormulas(boolean extended) {
        CellStore cb = new CellStore();
        
        // Each cell gets a one-element symbol array and a colour. Symbols go through Translator,
        // but r and R are passed as literals.
        cb.setValuesWithFormat(TriangleQuantity.SideA.ordinal(),         new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
        cb.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(),       new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
        cb.setValuesWithFormat(TriangleQuantity.Area.ordinal(),          new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        cb.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(),     new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
        cb.setValuesWithFormat(TriangleQuantity.Inradius.ordinal(),      new String[]{"r"}, FigureStyles.getBaseColor());
        cb.setValuesWithFormat(TriangleQuantity.Circumradius.ordinal(),  new String[]{"R"}, FigureStyles.getBaseColor());
        
        // The extra sides reuse the "a" symbol, the extra heights reuse "h", and all three angles
        // share "α". In an equilateral triangle these values are equal, so one symbol per kind is
        // enough.
        if (extended) {
            cb.setValuesWithFormat(TriangleQuantity.SideB.ordinal(),         new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
            cb.setValuesWithFormat(TriangleQuantity.SideC.ordinal(),         new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
            cb.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(),       new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
            cb.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(),       new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
            cb.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(),         new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());
            cb.setValuesWithFormat(TriangleQuantity.Beta.ordinal(),          new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());
            cb.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(),         new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());
        }
        
        return cb;
    }
    
    /**
     * LinkedHashMap keeps insertion order, so callers iterate the labels as side, height, area,
     * perimeter, inradius, circumradius. These keys match the six base cells of
     * createFormulas(false).
     */
    public static LinkedHashMap<Integer, String> getLabels2() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
        
        map.put(TriangleQuantity.SideA.ordinal(),  Translator.translate("Bok"));
        map.put(TriangleQuantity.HeightA.ordinal(),  Translator.translate("Wysokość"));
        map.put(TriangleQuantity.Area.ordinal(),  Translator.translate("Pole"));
        map.put(TriangleQuantity.Perimeter.ordinal(),  Translator.translate("Obwód"));
        map.put(TriangleQuantity.Inradius.ordinal(),  Translator.translate("Promień okręgu wpisanego"));
        map.put(TriangleQuantity.Circumradius.ordinal(),  Translator.translate("Promień okręgu opisanego"));
        
        return map;
    }
    
    /**
     * Same pattern as every other overload without an argument: it forwards a null substitute, so
     * the substitution map stays null and no cell value is replaced.
     */
    public String[] areaFormula() {
        return this.areaFormula((Expression)null);
    }
    
    /**
     * Area = a²·√3 / 4. Example: a = 2 gives 4·1.732/4 ≈ 1.732.
     */
    public String[] areaFormula(Expression substitute) {
        final int sideA = TriangleQuantity.SideA.ordinal();
        final int res = TriangleQuantity.Area.ordinal();
        
        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(res));
        formb.appendToken(" = ");
        // The fraction wraps a counter section (a²·√3) and a denominator section (4). Each Start
        // tag needs its matching End, in nested order.
        formb.appendToken(FormulaTags.fractionStart);
        
        // Ties the side cell to the counter start using IfNotNaturalOrPI, the display mode the two
        // area formulas use. The height and radius formulas use IfNotSimpleOrRoot instead.
        formb.appendToken(FormulaTags.counterStart, sideA, StepEntry.DisplayMode.IfNotNaturalOrPI);
        formb.appendToken(FormulaTags.powStart);
        formb.appendToken("2");
        formb.appendToken(FormulaTags.powEnd);
        formb.appendToken("*");
        formb.appendToken(FormulaTags.sqrtStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.sqrtEnd);
        formb.appendToken(FormulaTags.counterEnd);
        
        formb.appendToken(FormulaTags.denominatorStart);
        formb.appendToken("4");
        formb.appendToken(FormulaTags.denominatorEnd);
        formb.appendToken(FormulaTags.fractionEnd);
        
        // The substitute is keyed by the side cell, the only input of this formula.
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(sideA, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    

    public String[] areaFromHeightFormula() {
        return this.areaFromHeightFormula((Expression)null);
    }
    
    /**
     * Area from height, P = h²·√3 / 3, because a = 2h/√3. Example: h = 3 gives 9·1.732/3 ≈ 5.196,
     * the same as a = 2√3 put into the side formula.
     */
    public String[] areaFromHeightFormula(Expression substitute) {
        final int heightA = TriangleQuantity.HeightA.ordinal();
        final int res = TriangleQuantity.Area.ordinal();
        
        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(res));
        formb.appendToken(" = ");
        formb.appendToken(FormulaTags.fractionStart);
        
        // Here the height cell, not the side, is tied to the counter, and the substitute at the
        // end is keyed to it as well.
        formb.appendToken(FormulaTags.counterStart, heightA, StepEntry.DisplayMode.IfNotNaturalOrPI);
        formb.appendToken(FormulaTags.powStart);
        formb.appendToken("2");
        formb.appendToken(FormulaTags.powEnd);
        formb.appendToken("*");
        formb.appendToken(FormulaTags.sqrtStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.sqrtEnd);
        formb.appendToken(FormulaTags.counterEnd);
        
        formb.appendToken(FormulaTags.denominatorStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.denominatorEnd);
        formb.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(heightA, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    public String[] heightFromSideFormula() {
        return this.heightFromSideFormula((Expression)null);
    }
    
    /**
     * Height from side, h = a·√3 / 2. Example: a = 2 gives 2·1.732/2 ≈ 1.732.
     */
    public String[] heightFromSideFormula(Expression substitute) {
        final int sideA = TriangleQuantity.SideA.ordinal();
        final int heightA = TriangleQuantity.HeightA.ordinal();
        
        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(heightA));
        formb.appendToken(" = ");
        formb.appendToken(FormulaTags.fractionStart);
        
        formb.appendToken(FormulaTags.counterStart, sideA, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formb.appendToken("*");
        formb.appendToken(FormulaTags.sqrtStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.sqrtEnd);
        formb.appendToken(FormulaTags.counterEnd);
        
        formb.appendToken(FormulaTags.denominatorStart);
        formb.appendToken("2");
        formb.appendToken(FormulaTags.denominatorEnd);
        formb.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(sideA, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    public String[] heightFromAreaFormula() {
        return this.heightFromAreaFormula((Expression)null);
    }
    
    /**
     * Height from area, h = √(P·√3), from P = h²·√3/3. Example: P ≈ 5.196 gives P·√3 = 9, so h =
     * 3.
     */
    public String[] heightFromAreaFormula(Expression substitute) {
        final int heightA = TriangleQuantity.HeightA.ordinal();
        final int area = TriangleQuantity.Area.ordinal();
        
        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(heightA));
        formb.appendToken(" = ");
        // The outer root's start token carries the area cell, and the inner root holds the literal
        // 3. The two sqrtEnd tokens close the inner root first, then the outer one.
        formb.appendToken(FormulaTags.sqrtStart, area, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formb.appendToken("*");
        formb.appendToken(FormulaTags.sqrtStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.sqrtEnd);
        formb.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(area, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    public String[] heightFormula() {
        return this.heightFormula((Expression)null);
    }
    
    /**
     * The left side is the side cell, not the height, so this shows a = 2·h·√3 / 3. Example: h = 3
     * gives 2·3·1.732/3 ≈ 3.464, matching 2h/√3.
     */
    public String[] heightFormula(Expression substitute) {
        final int side = TriangleQuantity.SideA.ordinal();
        final int height = TriangleQuantity.HeightA.ordinal();
        
        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(side));
        formb.appendToken(" = ");
        formb.appendToken(FormulaTags.fractionStart);
        formb.appendToken(FormulaTags.counterStart);
        formb.appendToken("2");
        // The height cell is tied to the "*" after the literal 2, not to counterStart, which opens
        // here without a cell.
        formb.appendToken("*", height, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formb.appendToken("*");
        formb.appendToken(FormulaTags.sqrtStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.sqrtEnd);
        formb.appendToken(FormulaTags.counterEnd);
        
        formb.appendToken(FormulaTags.denominatorStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.denominatorEnd);
        
        formb.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(height, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    
    public String[] perimeterFormula() {
        return this.perimeterFormula((Expression)null);
    }
    
    // side from area: a = sqrt(4 * P * sqrt(3) / 3)
    public String[] perimeterFormula(Expression substitute) {
        // Left side is the side cell and the area is the input. Example: P = √3 gives 4·√3·√3/3 =
        // 4 under the outer root, so a = 2.
        final int side = TriangleQuantity.SideA.ordinal();
        final int area = TriangleQuantity.Area.ordinal();
        
        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(side));

        formb.appendToken(" = ");
        // The outer root encloses the whole fraction, so its sqrtEnd must come after fractionEnd.
        formb.appendToken(FormulaTags.sqrtStart);
        formb.appendToken(FormulaTags.fractionStart);
        formb.appendToken(FormulaTags.counterStart);
        formb.appendToken("4");
        formb.appendToken("*", area, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formb.appendToken("*");
        formb.appendToken(FormulaTags.sqrtStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.sqrtEnd);
        formb.appendToken(FormulaTags.counterEnd);
        
        formb.appendToken(FormulaTags.denominatorStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.denominatorEnd);
        formb.appendToken(FormulaTags.fractionEnd);
        formb.appendToken(FormulaTags.sqrtEnd);
        
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(area, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    
    public String[] inradiusFormula() {
        return this.inradiusFormula((Expression)null);
    }
    
    // side from perimeter: a = Obw / 3
    public String[] inradiusFormula(Expression substitute) {
        // Left side is the side cell and the perimeter is the input. Example: Obw = 6 gives a = 2.
        // The substitute is keyed by the perimeter cell.
        final int side = TriangleQuantity.SideA.ordinal();
        final int perimeter = TriangleQuantity.Perimeter.ordinal();
        
        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(side));
        formb.appendToken(" = ");
        formb.appendToken(FormulaTags.fractionStart);
        // The perimeter is tied to counterStart with NotDisplay mode, unlike the IfNotSimpleOrRoot
        // used by the other side formulas. counterEnd follows at once, so the counter section
        // holds no literal tokens.
        formb.appendToken(FormulaTags.counterStart, perimeter, StepEntry.DisplayMode.NotDisplay);
        formb.appendToken(FormulaTags.counterEnd);

        formb.appendToken(FormulaTags.denominatorStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.denominatorEnd);
        formb.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(perimeter, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    
    public String[] circumradiusFormula() {
        return this.circumradiusFormula((Expression)null);
    }

    // perimeter from side: Obw = 3 * a
    public String[] circumradiusFormula(Expression substitute) {
        // The left side is the perimeter row, with no fraction or root tags. Example: a = 2 gives
        // 3·2 = 6. The substitute is keyed by the side cell.
        final int side = TriangleQuantity.SideA.ordinal();
        final int perimeter = TriangleQuantity.Perimeter.ordinal();
        
        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(perimeter));
        formb.appendToken(" = ");
        formb.appendToken("3");
        formb.appendToken("*", side, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(side, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    
    public String[] formulaFor(int searchItem) {
        return formulaFor(searchItem, null);
    }
    
    /**
     * Side from a radius: a = 2·r·√3 for the inradius, otherwise a = X·√3 with X the searchItem
     * cell. Examples: r ≈ 0.577 gives 2·0.577·1.732 ≈ 2, and R ≈ 1.155 gives 1.155·1.732 ≈ 2.
     */
    public String[] formulaFor(int searchItem, Expression substitute) {
        final int side = TriangleQuantity.SideA.ordinal();

        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(side));
        // Only the Inradius ordinal takes the doubled branch; any other searchItem, Circumradius
        // included, goes to the else branch.
        if (searchItem == TriangleQuantity.Inradius.ordinal()) {
            formb.appendToken(" = ");
            formb.appendToken("2");
            formb.appendToken("*", searchItem, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        } else {
            // With no literal factor, the searchItem cell is tied to the " = " token itself.
            formb.appendToken(" = ", searchItem, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }
        
        // Both branches end with the same trailing factor, √3.
        formb.appendToken("*");
        formb.appendToken(FormulaTags.sqrtStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.sqrtEnd);
        
        // Unlike formulaForWithSteps, the substitute here is keyed by searchItem, the radius cell,
        // because the radius is the input.
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(searchItem, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    
    public String[] formulaForWithSteps(int searchItem) {
        return formulaForWithSteps(searchItem, null);
    }
    
    /**
     * Radius from side: searchItem = a·√3/6 for the inradius, otherwise a·√3/3. Example: a = 2
     * gives 3.464/6 ≈ 0.577 for r and 3.464/3 ≈ 1.155 for R.
     */
    public String[] formulaForWithSteps(int searchItem, Expression substitute) {
        final int side = TriangleQuantity.SideA.ordinal();

        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(searchItem));
        formb.appendToken(" = ");
        formb.appendToken(FormulaTags.fractionStart);
        formb.appendToken(FormulaTags.counterStart, side, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formb.appendToken("*");
        formb.appendToken(FormulaTags.sqrtStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.sqrtEnd);
        formb.appendToken(FormulaTags.counterEnd);
        formb.appendToken(FormulaTags.denominatorStart);
        
        // Only the denominator depends on searchItem. Any ordinal other than Inradius gets 3, the
        // circumradius divisor.
        if (searchItem == TriangleQuantity.Inradius.ordinal()) {
            formb.appendToken("6");
        } else {
            formb.appendToken("3");
        }
        
        formb.appendToken(FormulaTags.denominatorEnd);
        formb.appendToken(FormulaTags.fractionEnd);
        
        // The substitute is keyed by the side cell, since searchItem is the result here.
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(side, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    
    public String[] sideFormulaFor(int searchItem) {
        return sideFormulaFor(searchItem, null);
    }
    
    /**
     * Radius from height: searchItem = h/3 for the inradius, otherwise 2·h/3. Example: h ≈ 1.732
     * gives r ≈ 0.577 and R ≈ 1.155. The substitute is keyed by the height cell.
     */
    public String[] sideFormulaFor(int searchItem, Expression substitute) {
        final int height = TriangleQuantity.HeightA.ordinal();

        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(searchItem));
        formb.appendToken(" = ");
        formb.appendToken(FormulaTags.fractionStart);
        
        // For the inradius, the height cell is tied straight to counterStart. The else branch
        // opens counterStart without a cell and ties the height to the "*" after the literal 2.
        if (searchItem == TriangleQuantity.Inradius.ordinal()) {
            formb.appendToken(FormulaTags.counterStart, height, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        } else {
            formb.appendToken(FormulaTags.counterStart);
            formb.appendToken("2");
            formb.appendToken("*", height, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }
        
        formb.appendToken(FormulaTags.counterEnd);
        formb.appendToken(FormulaTags.denominatorStart);
        formb.appendToken("3");
        formb.appendToken(FormulaTags.denominatorEnd);
        formb.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(height, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
    
    
    public String[] heightFormulaFor(int searchItem) {
        return heightFormulaFor(searchItem, (Expression) null);
    }
    
    /**
     * Height from radius: h = 3·r for the inradius, otherwise h = 3·X/2. Example: r ≈ 0.577 gives
     * ≈ 1.732, and R ≈ 1.155 gives 3·1.155/2 ≈ 1.732.
     */
    public String[] heightFormulaFor(int searchItem, Expression substitute) {
        final int height = TriangleQuantity.HeightA.ordinal();

        StepBuilder formb = new StepBuilder(source);
        formb.appendTokens(getRow(height));
        formb.appendToken(" = ");
        
        // The inradius case needs no fraction tags. Every other searchItem builds a full fraction
        // whose fractionStart and fractionEnd stay inside the else branch.
        if (searchItem == TriangleQuantity.Inradius.ordinal()) {
            formb.appendToken("3");
            formb.appendToken("*", searchItem, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            
        } else {
            formb.appendToken(FormulaTags.fractionStart);
            formb.appendToken(FormulaTags.counterStart);
            formb.appendToken("3");
            formb.appendToken("*", searchItem, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            formb.appendToken(FormulaTags.counterEnd);
            formb.appendToken(FormulaTags.denominatorStart);
            formb.appendToken("2");
            formb.appendToken(FormulaTags.denominatorEnd);
            formb.appendToken(FormulaTags.fractionEnd);
        }
        
        // The substitute is keyed by searchItem, the radius cell, since the height is the result.
        HashMap<Integer, Expression> substitutions = null; if (substitute != null) { substitutions = new HashMap<Integer, Expression>(); substitutions.put(searchItem, substitute); }
        return formb.renderWithSubstitutions(substitutions);
    }
}

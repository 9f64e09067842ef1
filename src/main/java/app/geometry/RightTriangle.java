/*
 * Builds the display tables, labels and step-by-step formula text for a right triangle whose
 * formulas use the fixed side ratio 1 : √3 : 2 (short leg, long leg, hypotenuse), so the acute
 * angles are 30° and 60°. The constructor maps the known right angle and a reference angle onto
 * the inherited legA, legB, alpha and beta roles. Every formula method reads those roles back
 * through getLegA, and some also through getLegB or getAltitude, so the roles must be set before
 * any formula is asked for. Each formula method pushes a flat token sequence into a StepBuilder
 * over the inherited source and renders it, optionally substituting an Expression for its one
 * input quantity. The static table and label methods need no instance and key entries by
 * TriangleQuantity ordinal, the same integers the formula methods take as what and howToFind.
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

/**
 * Row and quantity identifiers throughout are TriangleQuantity ordinals, so a cell index from the
 * static tables can be passed straight to getRow or used as a substitution key.
 */
public class RightTriangle extends RightTriangleFormulas {
    
    /**
     * Beta is the default reference, so a caller that passes only the known angle gets the same
     * leg and angle mapping as passing TriangleQuantity.Beta explicitly.
     */
    public RightTriangle(TriangleQuantity known, CellStore cells) { this(known, TriangleQuantity.Beta, cells); }  // zakładamy Beta jako punkt odniesienia
    /**
     * The side opposite the reference angle always becomes legB and the reference angle becomes
     * beta. Because the formulas below treat legB as legA·√3, the reference angle is the 60° one,
     * and the other acute angle and its opposite side become alpha and legA.
     */
    public RightTriangle(TriangleQuantity known, TriangleQuantity reference, CellStore cells) {
        // The base class must be set up first, since the setters below write roles that it holds.
        super(known, cells);

        // A reference angle outside Alpha, Beta and Gamma matches no branch, so no roles are set
        // and any later getLegA call returns whatever the base class starts with.
        if (reference == TriangleQuantity.Beta) {
            // With the right angle at Gamma and reference Beta, the legs are a and b, so side a
            // with angle Alpha is the short leg. Any known angle other than Gamma takes the else
            // branch, which assumes the right angle is at Alpha and so leaves c and Gamma as the
            // short leg and its angle.
            if (known == TriangleQuantity.Gamma) { setLegA(TriangleQuantity.SideA); setAlpha(TriangleQuantity.Alpha); }
            else { setLegA(TriangleQuantity.SideC); setAlpha(TriangleQuantity.Gamma); }
            // Set in every Beta-reference case, independent of which angle is known.
            setLegB(TriangleQuantity.SideB); setBeta(TriangleQuantity.Beta);
        }
        else if (reference == TriangleQuantity.Alpha) {
            // Right angle at Gamma with reference Alpha leaves side b and angle Beta as the
            // short-leg pair. Otherwise the else branch assumes the right angle is at Beta.
            if (known == TriangleQuantity.Gamma) { setLegA(TriangleQuantity.SideB); setAlpha(TriangleQuantity.Beta); }
            else { setLegA(TriangleQuantity.SideC); setAlpha(TriangleQuantity.Gamma); }
            // Side a is opposite the reference Alpha, so it is the long leg.
            setLegB(TriangleQuantity.SideA); setBeta(TriangleQuantity.Alpha);
        }
        else if (reference == TriangleQuantity.Gamma) {
            // Reference Gamma with the right angle at Beta leaves side a and angle Alpha.
            // Otherwise the else branch assumes the right angle is at Alpha, so side b and angle
            // Beta form the short-leg pair.
            if (known == TriangleQuantity.Beta) { setLegA(TriangleQuantity.SideA); setAlpha(TriangleQuantity.Alpha); }
            else { setLegA(TriangleQuantity.SideB); setAlpha(TriangleQuantity.Beta); }
            // Side c is opposite the reference Gamma, so it is the long leg in every
            // Gamma-reference case.
            setLegB(TriangleQuantity.SideC); setBeta(TriangleQuantity.Gamma);
        }
    }
    
    /**
     * Shorthand for the non-detailed table. HeightA, HeightB, HeightC (except the hypotenuse's),
     * the angles and HalfPerimeter are left out.
     */
    public static CellStore createTable(TriangleQuantity known) { return createTableDetailed(known, false); }
    /**
     * Delegates to the inherited copyTemplate with all three arguments unchanged. Nothing in this
     * class reads previousTable.
     */
    public static CellStore createTableWith(TriangleQuantity known, boolean detail, CellStore previousTable) {
        return copyTemplate(known, detail, previousTable);
    }
    /**
     * Fills a cell store keyed by TriangleQuantity ordinals. The known angle decides which side is the
     * hypotenuse and which height cell gets the "h" label. An unrecognised angle yields only the
     * three sides and the radii, plus "s" in detail mode.
     */
    public static CellStore createTableDetailed(TriangleQuantity known, boolean detail) {
        // A fresh store per call, so callers can change the returned cells without affecting later
        // tables.
        CellStore tableCells = new CellStore();
        // The three sides are labelled first and for every known angle, including an unrecognised
        // one.
        tableCells.setValuesWithFormat(TriangleQuantity.SideA.ordinal(), new String[] {Translator.translate("a")}, FigureStyles.getOrangeColor());
        tableCells.setValuesWithFormat(TriangleQuantity.SideB.ordinal(), new String[] {Translator.translate("b")}, FigureStyles.getOrangeColor());
        tableCells.setValuesWithFormat(TriangleQuantity.SideC.ordinal(), new String[] {Translator.translate("c")}, FigureStyles.getOrangeColor());
        
        // The known right angle fixes the hypotenuse: Gamma means hypotenuse c, so only HeightC,
        // the height onto c, gets the "h" label.
        if (known == TriangleQuantity.Gamma) {
            tableCells.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[] {Translator.translate("h")}, FigureStyles.getLightBlueColor());
            tableCells.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[] {Translator.translate("P")}, FigureStyles.getRed2Color());
            tableCells.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[] {Translator.translate("Obw")}, FigureStyles.getFallbackColor());
            // In detail mode the heights onto the legs are labelled with the other leg's letter,
            // since in a right triangle each leg is the altitude to the other: with the right
            // angle at Gamma, the height onto a is b.
            if (detail) {
                // Same orange as the sides, because this height cell shows a side.
                tableCells.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[] {Translator.translate("b")}, FigureStyles.getOrangeColor());
                tableCells.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[] {Translator.translate("a")}, FigureStyles.getOrangeColor());
                tableCells.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[] {Translator.translate("α")}, FigureStyles.getVioletColor());
                tableCells.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[] {Translator.translate("β")}, FigureStyles.getVioletColor());
                tableCells.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[] {Translator.translate("γ")}, FigureStyles.getVioletColor());
            }
        }
        else if (known == TriangleQuantity.Beta) {
            // Right angle at Beta makes b the hypotenuse, so HeightB is the one true height.
            tableCells.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[] {Translator.translate("h")}, FigureStyles.getLightBlueColor());
            tableCells.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[] {Translator.translate("P")}, FigureStyles.getRed2Color());
            tableCells.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[] {Translator.translate("Obw")}, FigureStyles.getFallbackColor());
            if (detail) {
                // Legs are a and c here, so the height onto a is c and the height onto c is a.
                tableCells.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[] {Translator.translate("c")}, FigureStyles.getOrangeColor());
                tableCells.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[] {Translator.translate("a")}, FigureStyles.getOrangeColor());
                tableCells.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[] {Translator.translate("α")}, FigureStyles.getVioletColor());
                tableCells.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[] {Translator.translate("β")}, FigureStyles.getVioletColor());
                tableCells.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[] {Translator.translate("γ")}, FigureStyles.getVioletColor());
            }
        }
        else if (known == TriangleQuantity.Alpha) {
            // Right angle at Alpha makes a the hypotenuse, so HeightA carries "h".
            tableCells.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[] {Translator.translate("h")}, FigureStyles.getLightBlueColor());
            tableCells.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[] {Translator.translate("P")}, FigureStyles.getRed2Color());
            tableCells.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[] {Translator.translate("Obw")}, FigureStyles.getFallbackColor());
            if (detail) {
                // Legs are b and c here, so the height onto b is c and the height onto c is b.
                tableCells.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[] {Translator.translate("c")}, FigureStyles.getOrangeColor());
                tableCells.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[] {Translator.translate("b")}, FigureStyles.getOrangeColor());
                tableCells.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[] {Translator.translate("α")}, FigureStyles.getVioletColor());
                tableCells.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[] {Translator.translate("β")}, FigureStyles.getVioletColor());
                tableCells.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[] {Translator.translate("γ")}, FigureStyles.getVioletColor());
            }
        }
        
        // The radius labels are written as they are, without passing through Translator, unlike
        // every other label here.
        tableCells.setValuesWithFormat(TriangleQuantity.Inradius.ordinal(), new String[] {"r"}, FigureStyles.getBaseColor());
        tableCells.setValuesWithFormat(TriangleQuantity.Circumradius.ordinal(), new String[] {"R"}, FigureStyles.getBaseColor());
        // HalfPerimeter is added only in detail mode, for any known angle.
        if (detail) tableCells.setValuesWithFormat(TriangleQuantity.HalfPerimeter.ordinal(), new String[] {Translator.translate("s")}, FigureStyles.getFallbackColor());
        
        return tableCells;
    }
    /**
     * Returns display names keyed by TriangleQuantity ordinal, in insertion order, which is the order
     * they are listed. Only the hypotenuse's height is described, and HalfPerimeter is never
     * described. An unrecognised angle leaves only the two radius entries.
     */
    public static LinkedHashMap<Integer, String> describeLabels(TriangleQuantity known) {
        // A LinkedHashMap keeps insertion order, so the order of the put calls below is the order
        // in which the labels are listed, not ordinal order.
        LinkedHashMap<Integer, String> desc = new LinkedHashMap<Integer, String>();
        // Legs get the shared leg label with " I" or " II" appended after translation, so only the
        // word is translated, not the numeral.
        if (known == TriangleQuantity.Gamma) {
            // For Gamma, a and b are the legs, c is the hypotenuse and HeightC is the described
            // height. The known angle itself gets no label, only the two acute angles.
            desc.put(TriangleQuantity.SideA.ordinal(), new StringBuilder().append(Translator.translate("Przyprostokątna")).append(" I").toString());
            desc.put(TriangleQuantity.SideB.ordinal(), new StringBuilder().append(Translator.translate("Przyprostokątna")).append(" II").toString());
            desc.put(TriangleQuantity.SideC.ordinal(), Translator.translate("Przeciwprostokątna")); desc.put(TriangleQuantity.HeightC.ordinal(), Translator.translate("Wysokość")); desc.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole")); desc.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
            desc.put(TriangleQuantity.Alpha.ordinal(), Translator.translate("Kąt I")); desc.put(TriangleQuantity.Beta.ordinal(), Translator.translate("Kąt II"));
        }
        else if (known == TriangleQuantity.Beta) {
            desc.put(TriangleQuantity.SideA.ordinal(), new StringBuilder().append(Translator.translate("Przyprostokątna")).append(" I").toString());
                // Side c is put before side b here, so with the right angle at Beta the legs a and
                // c are listed before the hypotenuse b.
                desc.put(TriangleQuantity.SideC.ordinal(), new StringBuilder().append(Translator.translate("Przyprostokątna")).append(" II").toString());
            // HeightB is the height onto hypotenuse b, and Alpha and Gamma are the two acute
            // angles.
            desc.put(TriangleQuantity.SideB.ordinal(), Translator.translate("Przeciwprostokątna")); desc.put(TriangleQuantity.HeightB.ordinal(), Translator.translate("Wysokość")); desc.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole")); desc.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
            desc.put(TriangleQuantity.Alpha.ordinal(), Translator.translate("Kąt I")); desc.put(TriangleQuantity.Gamma.ordinal(), Translator.translate("Kąt II"));
        }
        else if (known == TriangleQuantity.Alpha) {
            desc.put(TriangleQuantity.SideB.ordinal(), new StringBuilder().append(Translator.translate("Przyprostokątna")).append(" I").toString());
            desc.put(TriangleQuantity.SideC.ordinal(), new StringBuilder().append(Translator.translate("Przyprostokątna")).append(" II").toString());
            desc.put(TriangleQuantity.SideA.ordinal(), Translator.translate("Przeciwprostokątna")); desc.put(TriangleQuantity.HeightA.ordinal(), Translator.translate("Wysokość")); desc.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole")); desc.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
            desc.put(TriangleQuantity.Beta.ordinal(), Translator.translate("Kąt I")); desc.put(TriangleQuantity.Gamma.ordinal(), Translator.translate("Kąt II"));
        }
        
        // Both radii are described for every known angle, so an unrecognised angle yields a
        // two-entry map.
        desc.put(TriangleQuantity.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
        desc.put(TriangleQuantity.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));
        
        return desc;
    }
    
    // -------------------- rearrangeFormula --------------------
    public String[] rearrangeFormula(int what, int howToFind) { return rearrangeFormulaHighlighted(what, howToFind, (Expression) null); }
    /**
     * Writes one row of the legA/legB/hypotenuse relations for target what from source howToFind.
     * A what that is neither legA nor legB falls to the hypotenuse branch, and within each branch
     * any source other than the named leg is treated as the hypotenuse. Example with legA = 2:
     * legB = 2·√3 ≈ 3.464, hypotenuse = 4.
     */
    public String[] rearrangeFormulaHighlighted(int what, int howToFind, Expression highlight) {
        // A new builder per call, so each rendering starts from an empty token list.
        StepBuilder sb = new StepBuilder(source);
        // The target's row label opens the line, before the " = " token.
        sb.appendTokens(this.getRow(what));
        // Target is the short leg.
        if (what == getLegA().ordinal()) {
            // legA = legB·√3/3, because legB = legA·√3 means legA = legB/√3 = legB·√3/3. Example:
            // legB = 3.464 gives 3.464·1.732/3 ≈ 2.
            if (howToFind == getLegB().ordinal()) {
                sb.appendToken(" = ");
                sb.appendToken(FormulaTags.fractionStart);
                // The source quantity is attached to the numerator-start token with its display
                // mode, so it renders inside the fraction.
                sb.appendToken(FormulaTags.counterStart, howToFind, StepEntry.DisplayMode.IfNotSimpleOrRoot);
                sb.appendToken("*");
                sb.appendToken(FormulaTags.sqrtStart);
                sb.appendToken("3");
                sb.appendToken(FormulaTags.sqrtEnd);
                sb.appendToken(FormulaTags.counterEnd);
                sb.appendToken(FormulaTags.denominatorStart);
                sb.appendToken("3");
                sb.appendToken(FormulaTags.denominatorEnd);
                sb.appendToken(FormulaTags.fractionEnd);
            }
            else {
                // legA = hypotenuse/2, e.g. 4/2 = 2. This numerator carries the source index with
                // NotDisplay, where the other fractions use IfNotSimpleOrRoot.
                sb.appendToken(" = ");
                sb.appendToken(FormulaTags.fractionStart);
                // The numerator has nothing after its quantity, so the fraction reads as the
                // source over 2.
                sb.appendToken(FormulaTags.counterStart, howToFind, StepEntry.DisplayMode.NotDisplay);
                sb.appendToken(FormulaTags.counterEnd);
                sb.appendToken(FormulaTags.denominatorStart);
                sb.appendToken("2");
                sb.appendToken(FormulaTags.denominatorEnd);
                sb.appendToken(FormulaTags.fractionEnd);
            }
        }
        else if (what == getLegB().ordinal()) {
            // Target is the long leg.
            if (howToFind == getLegA().ordinal()) {
                // legB = legA·√3. The source index rides on the " = " token, so the line reads as
                // that quantity times √3; legA = 2 gives ≈ 3.464.
                sb.appendToken(" = ", howToFind, StepEntry.DisplayMode.IfNotSimpleOrRoot);
                sb.appendToken("*");
                sb.appendToken(FormulaTags.sqrtStart);
                sb.appendToken("3");
                sb.appendToken(FormulaTags.sqrtEnd);
            }
            else {
                // legB = hypotenuse·√3/2, e.g. 4·1.732/2 ≈ 3.464.
                sb.appendToken(" = ");
                sb.appendToken(FormulaTags.fractionStart);
                sb.appendToken(FormulaTags.counterStart, howToFind, StepEntry.DisplayMode.IfNotSimpleOrRoot);
                sb.appendToken("*");
                sb.appendToken(FormulaTags.sqrtStart);
                sb.appendToken("3");
                sb.appendToken(FormulaTags.sqrtEnd);
                sb.appendToken(FormulaTags.counterEnd);
                sb.appendToken(FormulaTags.denominatorStart);
                sb.appendToken("2");
                sb.appendToken(FormulaTags.denominatorEnd);
                sb.appendToken(FormulaTags.fractionEnd);
            }
        }
        else {
            // Hypotenuse target from the short leg: 2·legA, e.g. 2·2 = 4.
            if (howToFind == getLegA().ordinal()) {
                sb.appendToken(" = ");
                sb.appendToken("2");
                // The source index is attached to the "*" token, so it follows the literal 2.
                sb.appendToken("*", howToFind, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            }
            else {
                // Hypotenuse from the long leg: 2·legB·√3/3, since 2·legB/√3 is rationalised.
                // Example: 2·3.464·1.732/3 ≈ 4.
                sb.appendToken(" = ");
                sb.appendToken(FormulaTags.fractionStart);
                // This numerator start carries no quantity, because the quantity comes after the
                // leading 2.
                sb.appendToken(FormulaTags.counterStart);
                sb.appendToken("2");
                sb.appendToken("*", howToFind, StepEntry.DisplayMode.IfNotSimpleOrRoot);
                sb.appendToken("*");
                sb.appendToken(FormulaTags.sqrtStart);
                sb.appendToken("3");
                sb.appendToken(FormulaTags.sqrtEnd);
                sb.appendToken(FormulaTags.counterEnd);
                sb.appendToken(FormulaTags.denominatorStart);
                sb.appendToken("3");
                sb.appendToken(FormulaTags.denominatorEnd);
                sb.appendToken(FormulaTags.fractionEnd);
            }
        }
        
        // Overrides stay null unless a highlight is given, so the no-argument form renders with no
        // substitution.
        HashMap<Integer, Expression> overrides = null;
        if (highlight != null) {
            overrides = new HashMap<>();
            // The key is the same source index attached above, so the highlight replaces exactly
            // that operand.
            overrides.put(howToFind, highlight);
        }
        
        // Rendering happens only once every token is in place, so any token appended after this
        // line would not appear.
        String[] calculations = sb.renderWithSubstitutions(overrides);
        return calculations;
    }
    
    
    
    // height from the shorter leg
    public String[] circumradiusFormula() { return circumradiusFormulaHighlighted((Expression) null); }
    /**
     * Writes the altitude onto the hypotenuse as legA·√3/2. Example: legA = 2 gives √3 ≈ 1.732,
     * which equals legA·legB/hypotenuse = 2·3.464/4.
     */
    public String[] circumradiusFormulaHighlighted(Expression substitution) {
        // The short leg is the only input of this formula.
        int leg = getLegA().ordinal();
        // The row written is getAltitude, whatever the local name says.
        int circumradius = this.getAltitude().ordinal();
        
        // Same pattern as every formula here: row label, " = ", the expression tokens, then
        // render.
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(this.getRow(circumradius));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        // The numerator carries the leg index, so a substitution for that index replaces the
        // displayed leg.
        sb.appendToken(FormulaTags.counterStart, leg, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        
        // Null overrides mean the leg renders from its own cell.
        HashMap<Integer, Expression> overrides = null;
        if (substitution != null) {
            overrides = new HashMap<>();
            // Keyed by the leg, the only input quantity.
            overrides.put(leg, substitution);
        }
        // Renders the token list into the returned string array.
        String[] calculations = sb.renderWithSubstitutions(overrides);
        
        return calculations;
    }
    // side a
    public String[] sideFormula() { return sideFormulaHighlighted((Expression) null); }
    /**
     * Inverse of the altitude formula: legA = 2·h·√3/3, from h = legA·√3/2. Example: h = 1.732
     * gives 2·1.732·1.732/3 = 2.
     */
    public String[] sideFormulaHighlighted(Expression substitution) {
        // The leg is the row being written here, not an input.
        int leg = getLegA().ordinal();
        // The altitude is the input, despite the local name.
        int circumradius = this.getAltitude().ordinal();

        StepBuilder sb = new StepBuilder(source);
        // The leg's row label opens the line.
        sb.appendTokens(this.getRow(leg));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart);
        sb.appendToken("2");
        // The altitude index is attached to the "*" after the literal 2, giving 2·h.
        sb.appendToken("*", circumradius, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        
        // Null overrides when no substitution is given, same as the other formulas.
        HashMap<Integer, Expression> overrides = null;
        if (substitution != null) {
            overrides = new HashMap<>();
            // The substitution targets the altitude, the only input here.
            overrides.put(circumradius, substitution);
        }
        String[] calculations = sb.renderWithSubstitutions(overrides);
        
        return calculations;
    }
    // area
    public String[] areaFormula() { return areaFormula((Expression) null); }
    /**
     * Area = legA²·√3/2, i.e. legA·legB/2 with legB = legA·√3. Example: legA = 2 gives 4·1.732/2 ≈
     * 3.464. This overload is named areaFormula itself, unlike the other "Highlighted" variants.
     */
    public String[] areaFormula(Expression substitution) {
        // The short leg is the only input.
        int leg = getLegA().ordinal();
        
        StepBuilder sb = new StepBuilder(source);
        // The row is the fixed Area cell, independent of the constructor roles.
        sb.appendTokens(this.getRow(TriangleQuantity.Area.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        // This operand uses IfNotNaturalOrPI instead of IfNotSimpleOrRoot, as it is immediately
        // squared by the power tags that follow.
        sb.appendToken(FormulaTags.counterStart, leg, StepEntry.DisplayMode.IfNotNaturalOrPI);
        sb.appendToken(FormulaTags.powStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.powEnd);
        sb.appendToken("*");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        
        // The substitution, when given, replaces the leg.
        HashMap<Integer, Expression> overrides = null;
        if (substitution != null) {
            overrides = new HashMap<>();
            overrides.put(leg, substitution);
        }
        String[] calculations = sb.renderWithSubstitutions(overrides);
        
        return calculations;
    }
    // side a from the area
    public String[] sideFromArea() { return sideFromAreaHighlighted((Expression) null); }
    /**
     * Solves the area formula for the leg: legA = √(2·P·√3/3), from legA² = 2P/√3. Example: P =
     * 3.464 gives √(2·3.464·1.732/3) = √4 = 2.
     */
    public String[] sideFromAreaHighlighted(Expression substitution) {
        // The leg is the row being written; the area is the input.
        int leg = getLegA().ordinal();
        
        StepBuilder sb = new StepBuilder(source);
        // The leg's row label opens the line.
        sb.appendTokens(this.getRow(leg));
        sb.appendToken(" = ");
        // The outer root wraps the whole fraction, so its end tag must come after fractionEnd.
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken(FormulaTags.fractionStart);
        sb.appendToken(FormulaTags.counterStart);
        sb.appendToken("2");
        // The area index rides on the "*" after the literal 2, giving 2·P.
        sb.appendToken("*", TriangleQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        sb.appendToken(FormulaTags.sqrtEnd);
        
        HashMap<Integer, Expression> overrides = null;
        if (substitution != null) {
            overrides = new HashMap<>();
            // The area is the substituted input here.
            overrides.put(TriangleQuantity.Area.ordinal(), substitution);
        }
        String[] calculations = sb.renderWithSubstitutions(overrides);
        
        return calculations;
    }
    // side a from the perimeter
    public String[] sideFromPerimeter() { return sideFromPerimeterHighlighted((Expression) null); }
    /**
     * legA = perimeter·(3 − √3)/6, from perimeter = legA·(3 + √3) with the denominator
     * rationalised. Example: perimeter ≈ 9.464 gives 9.464·1.268/6 ≈ 2.
     */
    public String[] sideFromPerimeterHighlighted(Expression substitution) {
        // The leg is the row being written; the perimeter is the input.
        int leg = getLegA().ordinal();
        
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(this.getRow(leg));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        // The perimeter index sits on the numerator start, so it is the first factor of the
        // numerator.
        sb.appendToken(FormulaTags.counterStart, TriangleQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        // The parentheses are plain tokens, so they render as written.
        sb.appendToken("(");
        sb.appendToken("3");
        sb.appendToken(" - ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        // 6 comes from (3 + √3)(3 − √3) = 9 − 3.
        sb.appendToken("6");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer, Expression> overrides = null;
        if (substitution != null) {
            overrides = new HashMap<>();
            overrides.put(TriangleQuantity.Perimeter.ordinal(), substitution);
        }
        String[] calculations = sb.renderWithSubstitutions(overrides);
        
        return calculations;
    }
    // perimeter
    public String[] perimeterFormula() { return perimeterFormulaHighlighted((Expression) null); }
    /**
     * Perimeter = legA + legA·√3 + 2·legA = legA·(3 + √3). Example: legA = 2 gives 2·4.732 ≈
     * 9.464.
     */
    public String[] perimeterFormulaHighlighted(Expression substitution) {
        // The short leg is the only input.
        int leg = getLegA().ordinal();
        
        StepBuilder sb = new StepBuilder(source);
        // The row is the fixed Perimeter cell.
        sb.appendTokens(this.getRow(TriangleQuantity.Perimeter.ordinal()));
        // The leg index rides on the " = " token, so the line reads as legA times the bracket that
        // follows.
        sb.appendToken(" = ", leg, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken("3");
        sb.appendToken(" + ");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(")");
        
        HashMap<Integer, Expression> overrides = null;
        if (substitution != null) {
            overrides = new HashMap<>();
            overrides.put(leg, substitution);
        }
        String[] calculations = sb.renderWithSubstitutions(overrides);
        
        return calculations;
    }
    // side a from the inradius
    public String[] sideFromInradius() { return sideFromInradiusHighlighted((Expression) null); }
    /**
     * legA = r·(√3 + 1), the inverse of r = legA·(√3 − 1)/2, since (√3 − 1)(√3 + 1) = 2. Example:
     * r ≈ 0.732 gives 0.732·2.732 ≈ 2.
     */
    public String[] sideFromInradiusHighlighted(Expression substitution) {
        // The leg is the row being written; the inradius is the input.
        int leg = getLegA().ordinal();
        
        StepBuilder sb = new StepBuilder(source);
        sb.appendTokens(this.getRow(leg));
        // The inradius index rides on the " = " token, making it the first factor.
        sb.appendToken(" = ", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        sb.appendToken(" + ");
        sb.appendToken("1");
        sb.appendToken(")");
        
        HashMap<Integer, Expression> overrides = null;
        if (substitution != null) {
            overrides = new HashMap<>();
            overrides.put(TriangleQuantity.Inradius.ordinal(), substitution);
        }
        String[] calculations = sb.renderWithSubstitutions(overrides);
        
        return calculations;
    }
    // inradius
    public String[] inradiusFormula() { return inradiusFormulaHighlighted((Expression) null); }
    /**
     * r = (legA + legB − hypotenuse)/2 = (legA + legA·√3 − 2·legA)/2 = legA·(√3 − 1)/2. Example:
     * legA = 2 gives 2·0.732/2 ≈ 0.732.
     */
    public String[] inradiusFormulaHighlighted(Expression substitution) {
        // The short leg is the only input.
        int leg = getLegA().ordinal();
        
        StepBuilder sb = new StepBuilder(source);
        // The row is the fixed Inradius cell.
        sb.appendTokens(this.getRow(TriangleQuantity.Inradius.ordinal()));
        sb.appendToken(" = ");
        sb.appendToken(FormulaTags.fractionStart);
        // The leg index sits on the numerator start, so the substitution replaces the leg inside
        // the fraction.
        sb.appendToken(FormulaTags.counterStart, leg, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        sb.appendToken("*");
        sb.appendToken("(");
        sb.appendToken(FormulaTags.sqrtStart);
        sb.appendToken("3");
        sb.appendToken(FormulaTags.sqrtEnd);
        // The minus sign carries spaces, so it renders spaced the same as " + " in the inverse
        // formula.
        sb.appendToken(" - ");
        sb.appendToken("1");
        sb.appendToken(")");
        sb.appendToken(FormulaTags.counterEnd);
        sb.appendToken(FormulaTags.denominatorStart);
        sb.appendToken("2");
        sb.appendToken(FormulaTags.denominatorEnd);
        sb.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer, Expression> overrides = null;
        if (substitution != null) {
            overrides = new HashMap<>();
            overrides.put(leg, substitution);
        }
        String[] calculations = sb.renderWithSubstitutions(overrides);
        
        return calculations;
    }
    
}

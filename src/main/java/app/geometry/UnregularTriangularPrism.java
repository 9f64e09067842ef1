/*
 * Models a prism over a general triangle as a set of cells addressed by
 * UnregularTriangularPrismQuantity ordinals, each held in its own Expression field, with the total
 * area kept in the inherited second field. An entered value goes through createResult, which
 * checks it against bounds implied by the other known cells and then stores it through a setter
 * that reports the change. invalidate then asks canDerive for every quantity, pass after pass,
 * until a whole pass derives nothing. Prism formulas are computed here, while base-triangle
 * quantities are handed to a shared TriangleSolver whose steps are copied into this shape's
 * results.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

/**
 * Prism with a triangular base whose sides need not be equal. The base is solved by a
 * TriangleSolver, and the prism adds height, volume, lateral (face) area and total area (held in
 * `second`). Cells are addressed by UnregularTriangularPrismQuantity ordinals throughout.
 */
public class UnregularTriangularPrism extends ShapeTaskBase {
    /**
     * Shared base-triangle solver, null until ensureSolver first builds it. Every later
     * ensureSolver call clears it, so each solve in solveFourInputs starts from empty cells.
     * getSummaryCells also goes through ensureSolver before touching it.
     */
    private TriangleSolver solver;
    
    /**
     * Each field holds the current value of one cell, or null when that quantity is unknown. The
     * derivation guards and validation checks below test these nulls directly, so a quantity
     * counts as missing only once its field has been nulled, for example through setCell or
     * clearAll.
     */
    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    /**
     * Heights of the base triangle dropped onto sides A, B and C. In canDerive each is paired with
     * its own side for the base-area rules, and with another side and an angle for the side and
     * angle rules.
     */
    private Expression baseHeightA;
    private Expression baseHeightB;
    private Expression baseHeightC;
    /**
     * Prism height, which multiplies the base area for the volume and each side length for the
     * lateral area.
     */
    private Expression height;
    private Expression volume;
    /**
     * Lateral area: the sum of side times height over the three sides, as deriveFaceAreaFromSides
     * computes it. Together with twice baseArea it makes up the total area held in second.
     */
    private Expression faceArea;
    private Expression baseArea;
    /**
     * Angles of the base triangle. The angle setters mark a non-null expression visible before
     * they report the change.
     */
    private Expression baseAlpha;
    private Expression baseBeta;
    private Expression baseGamma;
    /**
     * Formula builder created over this shape's cell store and labels. Every derivation writes its
     * general formula, its substituted formula and its formatted result through it.
     */
    private UnregularTriangularPrismFormulas formulas;

    /**
     * Starts from the default cell settings and labels supplied by
     * UnregularTriangularPrismFormulas.
     */
    public UnregularTriangularPrism() {
        this(UnregularTriangularPrismFormulas.defaultSettings(), UnregularTriangularPrismFormulas.defaultLabels());
    }

    public UnregularTriangularPrism(CellStore cells, LinkedHashMap<Integer, String> labels) {
        // data and labels are assigned before formulas is built, because the formulas object is
        // constructed from this.data and this.labels and needs both in place.
        this.data = cells;
        this.labels = labels;
        formulas = new UnregularTriangularPrismFormulas(this.data, this.labels);
    }
    
    /**
     * Static form of the translated shape name, so the type can be named without an instance. It
     * returns the same translated text as getTitle.
     */
    public static String getTypeName() {
        return Translator.translate("Graniastosłup trójkątny");
    }

    @Override
    public String getTitle() {
        return Translator.translate("Graniastosłup trójkątny");
    }
    
    @Override
    public ShapeType getKeys() {
        // Reports this shape as the UnregularTriangularPrism kind.
        return ShapeType.UnregularTriangularPrism;
    }
    
    
    public Expression getSideA() {
        return sideA;
    }

    /**
     * Every value setter follows the same pattern. It keeps the old value, stores the new one, and
     * then passes the quantity's ordinal with both values to setInputWithChange. Keeping the old
     * value is what lets the change be reported. Assigning the field directly, as setCell and the
     * derivations do, skips that report.
     */
    public void setSideA(Expression value) {
        Expression oldValue = sideA;
        sideA = value;
        setInputWithChange(UnregularTriangularPrismQuantity.SideLengthA.ordinal(), sideA, oldValue);
    }

    public Expression getSideB() {
        return sideB;
    }

    public void setSideB(Expression value) {
        Expression oldValue = sideB;
        sideB = value;
        setInputWithChange(UnregularTriangularPrismQuantity.SideLengthB.ordinal(), sideB, oldValue);
    }

    public Expression getSideC() {
        return sideC;
    }

    public void setSideC(Expression value) {
        Expression oldValue = sideC;
        sideC = value;
        setInputWithChange(UnregularTriangularPrismQuantity.SideLengthC.ordinal(), sideC, oldValue);
    }    

    public Expression getHeight() {
        return height;
    }

    /**
     * Reports the change under the Height ordinal. this.height and height name the same field, so
     * this matches the other setters.
     */
    public void setHeight(Expression value) {
        Expression oldValue = height;
        height = value;
        setInputWithChange(UnregularTriangularPrismQuantity.Height.ordinal(), this.height, oldValue);
    }

    public Expression getVolume() {
        return volume;
    }

    public void setVolume(Expression value) {
        Expression oldValue = volume;
        volume = value;
        setInputWithChange(UnregularTriangularPrismQuantity.Volume.ordinal(), volume, oldValue);
    }

    public Expression getFaceArea() {
        return faceArea;
    }

    public void setFaceArea(Expression value) {
        Expression oldValue = faceArea;
        faceArea = value;
        setInputWithChange(UnregularTriangularPrismQuantity.FaceArea.ordinal(), this.faceArea, oldValue);
    }
    
    public Expression getBaseHeightA() {
        return baseHeightA;
    }

    /**
     * Base-height setters report under their own BaseHeight ordinals, which toSolverParameter maps
     * to the triangle's HeightA, HeightB and HeightC.
     */
    public void setBaseHeightA(Expression value) {
        Expression oldValue = baseHeightA;
        baseHeightA = value;
        setInputWithChange(UnregularTriangularPrismQuantity.BaseHeightA.ordinal(), baseHeightA, oldValue);
    }
    
    
    public Expression getBaseHeightB() {
        return baseHeightB;
    }

    public void setBaseHeightB(Expression value) {
        Expression oldValue = baseHeightB;
        baseHeightB = value;
        setInputWithChange(UnregularTriangularPrismQuantity.BaseHeightB.ordinal(), baseHeightB, oldValue);
    }
    
    
    public Expression getBaseHeightC() {
        return baseHeightC;
    }

    public void setBaseHeightC(Expression value) {
        Expression oldValue = baseHeightC;
        baseHeightC = value;
        setInputWithChange(UnregularTriangularPrismQuantity.BaseHeightC.ordinal(), baseHeightC, oldValue);
    }

    public Expression getBaseArea() {
        return baseArea;
    }

    /**
     * Base area is reported under its own ordinal, separate from the total area held in second.
     */
    public void setBaseArea(Expression value) {
        Expression oldValue = baseArea;
        baseArea = value;
        setInputWithChange(UnregularTriangularPrismQuantity.BaseArea.ordinal(), baseArea, oldValue);
    }
    
    
    public Expression getBaseAlpha() {
        return baseAlpha;
    }

    /**
     * Angle setters also call setVisible(true) on a non-null value before the change is reported.
     * A null value skips that call, so clearing an angle can't throw here.
     */
    public void setBaseAlpha(Expression value) {
        Expression oldValue = baseAlpha;
        baseAlpha = value;
        if(baseAlpha != null) {
            baseAlpha.setVisible(true);
        }
        
        setInputWithChange(UnregularTriangularPrismQuantity.BaseAlpha.ordinal(), baseAlpha, oldValue);
    }

  
    public Expression getBaseBeta() {
        return baseBeta;
    }

    public void setBaseBeta(Expression value) {
        Expression oldValue = baseBeta;
        baseBeta = value;
        if(baseBeta != null) {
            baseBeta.setVisible(true);
        }
        
        setInputWithChange(UnregularTriangularPrismQuantity.BaseBeta.ordinal(), baseBeta, oldValue);
    }

    
    public Expression getBaseGamma() {
        return baseGamma;
    }

    public void setBaseGamma(Expression value) {
        Expression oldValue = baseGamma;
        baseGamma = value;
        if(baseGamma != null) {
            baseGamma.setVisible(true);
        }
        
        setInputWithChange(UnregularTriangularPrismQuantity.BaseGamma.ordinal(), baseGamma, oldValue);
    }
    
    /**
     * The total area lives in the inherited second field, so this override reports its changes
     * under the Area ordinal.
     */
    @Override
    public void setSecond(Expression value) {
        // second is read before super.setSecond runs, because the call after it passes the current
        // second as the new value.
        Expression oldSecond = second;
        super.setSecond(value);
        setInputWithChange(UnregularTriangularPrismQuantity.Area.ordinal(), second, oldSecond);
    }

    /**
     * Forgets every prism-specific quantity by nulling its field directly, without any change
     * reports, and then hands over to super.clearAll. second is not touched here.
     */
    @Override
    public void clearAll() {
        sideA = null;
        sideB = null;
        sideC = null;
        height = null;
        volume = null;
        faceArea = null;
        baseHeightA = null;
        baseHeightB = null;
        baseHeightC = null;
        baseArea = null;
        baseAlpha = null;
        baseBeta = null;
        baseGamma = null;
        
        super.clearAll();
    }
       
    @Override
    public void setCell(int index, Expression value) {
        UnregularTriangularPrismQuantity quantity = UnregularTriangularPrismQuantity.values()[index];
        switch(quantity) {
            case SideLengthA:
                sideA = value;
                break;
            case SideLengthB:
                sideB = value;
                break;
            case SideLengthC:
                sideC = value;
                break;
            case Height:
                height = value;
                break;
            // The Area cell is backed by the inherited second field, just as getCell reads it
            // through getSecond.
            case Area:
                second = value;
                break;
            case Volume:
                volume = value;
                break;          
            case FaceArea:
                faceArea = value;
                break;
            case BaseArea:
                baseArea = value;
                break;
            case BaseHeightA:
                baseHeightA = value;
                break;
            case BaseHeightB:
                baseHeightB = value;
                break;
            case BaseHeightC:
                baseHeightC = value;
                break;
            case BaseAlpha:
                baseAlpha = value;
                break;
            case BaseBeta:
                baseBeta = value;
                break;
            case BaseGamma:
                baseGamma = value;
                break;
        }
    }
    
    @Override
    public Validation createResult(int index, Expression value) {
        UnregularTriangularPrismQuantity quantity = UnregularTriangularPrismQuantity.values()[index];
        // Runs before validateValue, so the validation sees whatever state recalculateRow leaves
        // behind.
        recalculateRow(index);
        Validation result = validateValue(index, value);
        if(!result.hasErrors()) {
            switch(quantity) {
                case SideLengthA:
                    setSideA(value);        
                    // Null signals success to the caller. The Validation is dropped once the value
                    // has been stored.
                    result = null;        
                    break;
                case SideLengthB:
                    setSideB(value);   
                    result = null;        
                    break;
                case SideLengthC:
                    setSideC(value);
                    result = null;        
                    break;
                case Height:
                    setHeight(value);
                    result = null;        
                    break;
                case Area:
                    setSecond(value);  
                    result = null;        
                    break;
                case Volume:
                    setVolume(value);   
                    result = null;        
                    break;
                case FaceArea:
                    setFaceArea(value);  
                    result = null;
                    break;
                case BaseArea:
                    setBaseArea(value);
                    result = null;        
                    break;
                case BaseHeightA:
                    setBaseHeightA(value);
                    result = null;
                    break;
                case BaseHeightB:
                    setBaseHeightB(value);
                    result = null;
                    break;
                case BaseHeightC:
                    setBaseHeightC(value);
                    result = null;
                    break;
                case BaseAlpha:
                    setBaseAlpha(value);
                    result = null;
                    break;
                case BaseBeta:
                    setBaseBeta(value);
                    result = null;
                    break;
                case BaseGamma:
                    setBaseGamma(value);
                    result = null;
                    break;
                // Any quantity without a setter case is also reported as success, without anything
                // being stored.
                default:
                    result = null;
                    break;
            }
        }
        
        // Either null after a stored value, or the Validation whose errors blocked the store.
        return result;
    }    
    
    // Checks the value against the range implied by the other known quantities.
    private Validation validateValue(int index, Expression value) {
        UnregularTriangularPrismQuantity quantity = UnregularTriangularPrismQuantity.values()[index];
        // The Validation is seeded with the index and the cell definition from data, and
        // checkRange later adds its messages to it. A null value returns it empty, so clearing a
        // cell always passes.
        Validation result = new Validation(index, this.data.getCell(index));

        if(value != null) {
            // Bounds is built from the numeric value of the entry. A NaN or infinite scale skips
            // every range check and goes to the error branch at the end.
            Bounds bounds = new Bounds(value.evaluate());
            if(!Double.isNaN(bounds.getScale()) && !Double.isInfinite(bounds.getScale())) {
                // A scale of zero or below forces an inclusive lower bound of 0 before the
                // quantity-specific checks run.
                if(bounds.getScale() <= 0) {
                    bounds.setMin(0);
                    bounds.setMinInclusive(true);
                }
                
                // Each case narrows bounds from the other known cells. A limit is applied only
                // when the value reaches it. A maximum is lowered to a limit when both the scale
                // and the current maximum are at least that limit. A minimum is raised when both
                // are at most it. A value already on the right side leaves the bounds unchanged.
                switch(quantity) {
                    case SideLengthA:
                        // The base triangle is consulted only when at least one other base
                        // quantity is known. With none of them set there is nothing to constrain
                        // the side against.
                        if(baseArea != null || sideB != null || sideC != null || baseHeightA != null || baseHeightB != null || baseHeightC != null || baseAlpha != null || baseBeta != null || baseGamma != null) {
                            // A throwaway TriangleSolver is used rather than the shared solver
                            // field, so validation never disturbs the cells the derivations rely
                            // on. The quantity being validated is left out of the cells and is
                            // handed to applyConstraints separately, together with the candidate
                            // value and the bounds to narrow.
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthB).ordinal(), sideB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthC).ordinal(), sideC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightA).ordinal(), baseHeightA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightB).ordinal(), baseHeightB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightC).ordinal(), baseHeightC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseArea).ordinal(), baseArea);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseAlpha).ordinal(), baseAlpha);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseBeta).ordinal(), baseBeta);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseGamma).ordinal(), baseGamma);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        
                        // With the lateral area and the height both known, a side is capped at
                        // faceArea divided by twice the height. For example, faceArea 120 and
                        // height 4 give a maximum of 120 / 8 = 15.
                        if(faceArea != null && height != null) {
                            double limit = faceArea.evaluate() / (height.evaluate() * 2);
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    // Same checks as for side A, except that side B is left out of the triangle
                    // and sides A and C are supplied.
                    case SideLengthB:
                        if(baseArea != null || sideA != null || sideC != null || baseHeightA != null || baseHeightB != null || baseHeightC != null || baseAlpha != null || baseBeta != null || baseGamma != null) {
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthA).ordinal(), sideA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthC).ordinal(), sideC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightA).ordinal(), baseHeightA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightB).ordinal(), baseHeightB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightC).ordinal(), baseHeightC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseArea).ordinal(), baseArea);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseAlpha).ordinal(), baseAlpha);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseBeta).ordinal(), baseBeta);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseGamma).ordinal(), baseGamma);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        
                        if(faceArea != null && height != null) {
                            double limit = faceArea.evaluate() / (height.evaluate() * 2);
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    // The same checks again for side C, supplying sides A and B to the triangle.
                    case SideLengthC:
                        if(baseArea != null || sideA != null || sideB != null || baseHeightA != null || baseHeightB != null || baseHeightC != null || baseAlpha != null || baseBeta != null || baseGamma != null) {
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthA).ordinal(), sideA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthB).ordinal(), sideB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightA).ordinal(), baseHeightA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightB).ordinal(), baseHeightB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightC).ordinal(), baseHeightC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseArea).ordinal(), baseArea);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseAlpha).ordinal(), baseAlpha);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseBeta).ordinal(), baseBeta);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseGamma).ordinal(), baseGamma);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        
                        if(faceArea != null && height != null) {
                            double limit = faceArea.evaluate() / (height.evaluate() * 2);
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    case Height:
                        // Height is capped at faceArea over twice the largest known side. With
                        // faceArea 60 and sides 3, null and 5, getSideMax returns 5 and the cap is
                        // 60 / 10 = 6. The base heights are used the same way only when no side is
                        // known.
                        if(faceArea != null && (sideA != null || sideB != null || sideC != null)) {
                            double limit = faceArea.evaluate() / (getSideMax() * 2);
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        else if(faceArea != null && (baseHeightA != null || baseHeightB != null || baseHeightC != null)) {
                            double limit = faceArea.evaluate() / (getBaseHeightMax() * 2);
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }                        
                        break;
                    // The total area gets lower limits only. Twice the base area is tried first.
                    // The lateral-area checks that follow compare against the current minimum, so
                    // they can raise it further but never lower it.
                    case Area:
                        if(baseArea != null) {
                            // With baseArea 6 the minimum becomes 12 whenever the entered total is
                            // 12 or less.
                            double limit =  baseArea.evaluate() * 2;
                            if(MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                        // A known lateral area is itself a lower bound on the total. Only without
                        // it is the bound estimated from the height and the largest side, or
                        // failing that the largest base height. With height 4 and a largest side
                        // of 5, the estimate is 4 * 2 * 5 = 40.
                        if(faceArea != null) {
                            double limit = faceArea.evaluate();
                            if(MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                        else if(height != null && (sideA != null || sideB != null || sideC != null)) {
                            double limit = (height.evaluate() * 2) * getSideMax();
                            if(MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                        else if(height != null && (baseHeightA != null || baseHeightB != null || baseHeightC != null)) {
                            double limit = (height.evaluate() * 2) * getBaseHeightMax();
                            if(MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                        
                        break;
                    // The lateral area is capped by the total area first. A lower bound then comes
                    // from twice the height times the largest known side, or the largest base
                    // height when no side is known. With second 100, height 4 and a largest side
                    // of 5, the range applied is 40 to 100.
                    case FaceArea:
                        if(second != null) {
                            double limit = second.evaluate();
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if(height != null && (sideA != null || sideB != null || sideC != null)) {
                            double limit = (height.evaluate() * 2) * getSideMax();
                            if(MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                        else if(height != null && (baseHeightA != null || baseHeightB != null || baseHeightC != null)) {
                            double limit = (height.evaluate() * 2) * getBaseHeightMax();
                            if(MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                        
                        break;
                    // The base area is checked against a triangle built from every other base
                    // quantity. It is then capped at half the total area, so second 50 gives a
                    // maximum of 25.
                    case BaseArea:
                        if(sideA != null || sideB != null || sideC != null || baseHeightA != null || baseHeightB != null || baseHeightC != null || baseAlpha != null || baseBeta != null || baseGamma != null) {
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthA).ordinal(), sideA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthB).ordinal(), sideB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthC).ordinal(), sideC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightA).ordinal(), baseHeightA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightB).ordinal(), baseHeightB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightC).ordinal(), baseHeightC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseAlpha).ordinal(), baseAlpha);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseBeta).ordinal(), baseBeta);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseGamma).ordinal(), baseGamma);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        if(second != null) {
                            double limit = second.evaluate() / 2;
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    // A base height is checked against the other base quantities, leaving itself
                    // out. It is then capped at faceArea over twice the prism height, the same
                    // limit the sides use.
                    case BaseHeightA:
                        if(baseArea != null || sideA != null || sideB != null || sideC != null || baseHeightB != null || baseHeightC != null || baseAlpha != null || baseBeta != null || baseGamma != null) {
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthA).ordinal(), sideA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthB).ordinal(), sideB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthC).ordinal(), sideC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightB).ordinal(), baseHeightB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightC).ordinal(), baseHeightC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseArea).ordinal(), baseArea);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseAlpha).ordinal(), baseAlpha);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseBeta).ordinal(), baseBeta);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseGamma).ordinal(), baseGamma);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        if(height != null && faceArea != null) {
                            double limit = faceArea.evaluate() / (height.evaluate() * 2);
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    // Same as base height A, leaving out height B and supplying A and C.
                    case BaseHeightB:
                        if(baseArea != null || sideA != null || sideB != null || sideC != null || baseHeightA != null || baseHeightC != null || baseAlpha != null || baseBeta != null || baseGamma != null) {
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthA).ordinal(), sideA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthB).ordinal(), sideB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthC).ordinal(), sideC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightA).ordinal(), baseHeightA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightC).ordinal(), baseHeightC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseArea).ordinal(), baseArea);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseAlpha).ordinal(), baseAlpha);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseBeta).ordinal(), baseBeta);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseGamma).ordinal(), baseGamma);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        if(faceArea != null && height != null) {
                            double limit = faceArea.evaluate() / (height.evaluate() * 2);
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    // Same again for base height C, leaving it out and supplying heights A and B.
                    case BaseHeightC:
                        if(baseArea != null || sideA != null || sideB != null || sideC != null || baseHeightA != null || baseHeightB != null || baseAlpha != null || baseBeta != null || baseGamma != null) {
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthA).ordinal(), sideA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthB).ordinal(), sideB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthC).ordinal(), sideC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightA).ordinal(), baseHeightA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightB).ordinal(), baseHeightB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseArea).ordinal(), baseArea);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseAlpha).ordinal(), baseAlpha);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseBeta).ordinal(), baseBeta);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseGamma).ordinal(), baseGamma);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        if(faceArea != null && height != null) {
                            double limit = faceArea.evaluate() / (height.evaluate() * 2);
                            if(MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    // Angles have no prism-level limits. Their triangle is built even when every
                    // other base cell is null, and the braces give each angle case its own
                    // triangle variable.
                    case BaseAlpha: {
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthA).ordinal(), sideA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthB).ordinal(), sideB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthC).ordinal(), sideC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightA).ordinal(), baseHeightA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightB).ordinal(), baseHeightB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightC).ordinal(), baseHeightC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseArea).ordinal(), baseArea);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseBeta).ordinal(), baseBeta);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseGamma).ordinal(), baseGamma);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        break;
                    // Beta is validated the same way, with beta left out of the triangle.
                    case BaseBeta: {
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthA).ordinal(), sideA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthB).ordinal(), sideB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthC).ordinal(), sideC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightA).ordinal(), baseHeightA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightB).ordinal(), baseHeightB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightC).ordinal(), baseHeightC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseArea).ordinal(), baseArea);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseAlpha).ordinal(), baseAlpha);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseGamma).ordinal(), baseGamma);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        break;
                    // Gamma likewise, with gamma left out of the triangle.
                    case BaseGamma: {
                            TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthA).ordinal(), sideA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthB).ordinal(), sideB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.SideLengthC).ordinal(), sideC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightA).ordinal(), baseHeightA);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightB).ordinal(), baseHeightB);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseHeightC).ordinal(), baseHeightC);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseArea).ordinal(), baseArea);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseAlpha).ordinal(), baseAlpha);
                            triangle.setCell(toSolverParameter(UnregularTriangularPrismQuantity.BaseBeta).ordinal(), baseBeta);
                            triangle.applyConstraints(toSolverParameter(quantity).ordinal(), value, bounds);
                        }
                        break;
                }
                // Every case ends at this shared check, which adds range messages to result using
                // whatever bounds the case left behind.
                checkRange(result, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
            }
            else {
                // Reached when the value evaluates to NaN or infinity. Only an error is recorded,
                // and no range check runs.
                result.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            }
        }
        
        // An empty Validation here means the value passed, and createResult stores a value only in
        // that case.
        return result;
    }  
    
    /**
     * Largest known side length, or 0 when all three sides are null; the callers check that at
     * least one side is set first. For example, sides 3, null and 7 give 7.
     */
    private double getSideMax() {
        double max = 0;
        if(sideA != null) {
            max = sideA.evaluate();
        }
        if(sideB != null) {
            max = Math.max(max, sideB.evaluate());
        }
        if(sideC != null) {
            max = Math.max(max, sideC.evaluate());
        }
        return max;
    }
    
    /**
     * Same as getSideMax, but over the three base heights: 2, 5 and null give 5.
     */
    private double getBaseHeightMax() {
        double max = 0;
        if(baseHeightA != null) {
            max = baseHeightA.evaluate();
        }
        if(baseHeightB != null) {
            max = Math.max(max, baseHeightB.evaluate());
        }
        if(baseHeightC != null) {
            max = Math.max(max, baseHeightC.evaluate());
        }
        return max;
    }
    
    @Override
    public void clearCaches() {
        // Resets every dirty row's cell to null through setCell, so no change reports are raised,
        // and only then lets super.clearCaches run. The cast fixes which setCell overload receives
        // the null.
        for(Integer row : dirtyRows) {
            setCell(row, (Expression) null);
        }
        super.clearCaches();
    }
    
    @Override
    public Expression getCell(int index) {
        Expression value;
        // Reads a cell by ordinal through its getter. Derivations use it to fetch inputs whose
        // quantity is only chosen at run time.
        UnregularTriangularPrismQuantity quantity = UnregularTriangularPrismQuantity.values()[index];
        switch(quantity) {
            case SideLengthA:
                value = getSideA();
                break;
            case SideLengthB:
                value = getSideB();
                break;
            case SideLengthC:
                value = getSideC();
                break;
            case Height:
                value = getHeight();
                break;
            // Total area is read from the inherited second field.
            case Area:
                value = getSecond();
                break;
            case Volume:
                value = getVolume();
                break;
            case FaceArea:
                value = getFaceArea();
                break;
            case BaseArea:
                value = getBaseArea();
                break;
            case BaseHeightA:
                value = getBaseHeightA();
                break;
            case BaseHeightB:
                value = getBaseHeightB();
                break;
            case BaseHeightC:
                value = getBaseHeightC();
                break;
            case BaseAlpha:
                value = getBaseAlpha();
                break;
            case BaseBeta:
                value = getBaseBeta();
                break;
            case BaseGamma:
                value = getBaseGamma();
                break;
                // Any ordinal without a case reads as null, the same as an unknown value.
                default:
                value = null;
                break;
        }
        return value;
    }    
    
    // Keeps deriving quantities until no further one can be computed from the known ones.
    @Override
    protected void invalidate() {
        // recomputeInputs runs first so that inputRows is current before it is copied.
        recomputeInputs();
        
        boolean result;
        // The working list starts as copies of the input and dirty rows, so adding to it never
        // changes either source list. Duplicates can build up in it, but it is only ever searched
        // with contains.
        ArrayList<Integer> list = (ArrayList<Integer>) inputRows.clone();
        list.addAll((ArrayList<Integer>) dirtyRows.clone());
        // Each pass tries every quantity in a fixed order: base sides, base heights, base area,
        // height, angles, and then total area, volume and lateral area. A value derived during a
        // pass becomes usable only in the next pass, once dirtyRows has been appended again.
        do {
            result = false;
            if(canDerive(UnregularTriangularPrismQuantity.SideLengthA, list)) {
                // markDirty is called whenever a rule matched, even if the derivation it triggered
                // stored nothing.
                markDirty(UnregularTriangularPrismQuantity.SideLengthA.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.SideLengthB, list)) {
                markDirty(UnregularTriangularPrismQuantity.SideLengthB.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.SideLengthC, list)) {
                markDirty(UnregularTriangularPrismQuantity.SideLengthC.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.BaseHeightA, list)) {
                markDirty(UnregularTriangularPrismQuantity.BaseHeightA.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.BaseHeightB, list)) {
                markDirty(UnregularTriangularPrismQuantity.BaseHeightB.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.BaseHeightC, list)) {
                markDirty(UnregularTriangularPrismQuantity.BaseHeightC.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.BaseArea, list)) {
                markDirty(UnregularTriangularPrismQuantity.BaseArea.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.Height, list)) {
                markDirty(UnregularTriangularPrismQuantity.Height.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.BaseAlpha, list)) {
                markDirty(UnregularTriangularPrismQuantity.BaseAlpha.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.BaseBeta, list)) {
                markDirty(UnregularTriangularPrismQuantity.BaseBeta.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.BaseGamma, list)) {
                markDirty(UnregularTriangularPrismQuantity.BaseGamma.ordinal());
                result = true;
            }
            // Total area is tried after height and base area, so in a single pass it can only use
            // values that were already in the list when the pass began.
            if(canDerive(UnregularTriangularPrismQuantity.Area, list)) {
                markDirty(UnregularTriangularPrismQuantity.Area.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.Volume, list)) {
                markDirty(UnregularTriangularPrismQuantity.Volume.ordinal());
                result = true;
            }
            if(canDerive(UnregularTriangularPrismQuantity.FaceArea, list)) {
                markDirty(UnregularTriangularPrismQuantity.FaceArea.ordinal());
                result = true;
            }

            // Appending the dirty rows is what lets the next pass build on this pass's results.
            // The loop stops after a pass in which no rule matched.
            list.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while(result);
    }    
    
    // Computes the target from the known quantities when possible and reports whether it did.
    private boolean canDerive(UnregularTriangularPrismQuantity target, ArrayList<Integer> list) {
        boolean result = false;
        
        // A target already in the list is never derived again, so entered and previously derived
        // values are not overwritten. For each target the rules are tried top to bottom, and the
        // first one whose inputs are all in the list wins.
        if(!list.contains(target.ordinal())) {
            switch(target) {
                case SideLengthA:
                    // Base height A together with the base area is tried first. When the base
                    // area, sides B and C and base height A are all known, only this rule runs.
                    if(list.contains(UnregularTriangularPrismQuantity.BaseHeightA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseArea, UnregularTriangularPrismQuantity.BaseHeightA);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.BaseArea, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.SideLengthC);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.FaceArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.Height.ordinal())) {
                        deriveSide(target);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseAlpha.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.BaseAlpha, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.SideLengthC);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseHeightB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseGamma.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseHeightB, UnregularTriangularPrismQuantity.BaseGamma);
                        result = true;
                    }   
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseHeightC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseBeta.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseHeightC, UnregularTriangularPrismQuantity.BaseBeta);
                        result = true;
                    }  
                    break;
                // Side B uses the same kinds of rules as side A, with B's own base height and beta
                // in the places of A's.
                case SideLengthB:
                    if(list.contains(UnregularTriangularPrismQuantity.BaseHeightB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseArea, UnregularTriangularPrismQuantity.BaseHeightB);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.BaseArea, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.SideLengthC);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.FaceArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.Height.ordinal())) {
                        deriveSide(target);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseBeta.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.BaseBeta, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.SideLengthC);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseHeightA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseGamma.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseHeightA, UnregularTriangularPrismQuantity.BaseGamma);
                        result = true;
                    }                
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseHeightC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseAlpha.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseHeightC, UnregularTriangularPrismQuantity.BaseAlpha);
                        result = true;
                    }    
                    break;
                // Side C repeats the pattern with base height C and gamma.
                case SideLengthC:
                    if(list.contains(UnregularTriangularPrismQuantity.BaseHeightC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseArea, UnregularTriangularPrismQuantity.BaseHeightC);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.BaseArea, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.SideLengthB);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.FaceArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.Height.ordinal())) {
                        deriveSide(target);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseGamma.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.BaseGamma, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.SideLengthB);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseHeightA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseBeta.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseHeightA, UnregularTriangularPrismQuantity.BaseBeta);
                        result = true;
                    }                
                    else if(list.contains(UnregularTriangularPrismQuantity.BaseHeightB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseAlpha.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseHeightB, UnregularTriangularPrismQuantity.BaseAlpha);
                        result = true;
                    }    
                    break;
                case Height:
                    // Height comes first from volume over base area, then from the lateral area
                    // over the perimeter, and last from the total area once twice the base area
                    // has been removed.
                    if(list.contains(UnregularTriangularPrismQuantity.Volume.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal())) {
                        deriveFromVolume(target);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.FaceArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal())) {
                        deriveHeightFromFaceArea();
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.Area.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal())) {
                        deriveHeight();
                        result = true;
                    }
                    break;
                case Area:
                    // The total area needs either all three sides with the height and base area,
                    // or just the lateral and base areas. The first of these is preferred.
                    if(list.contains(UnregularTriangularPrismQuantity.Height.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal())) {
                        deriveAreaFromBase();
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.FaceArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal())) {
                        deriveArea();
                        result = true;
                    }
                    break;
                case Volume:
                    // Volume has a single rule: base area times height.
                    if(list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal()) && list.contains(UnregularTriangularPrismQuantity.Height.ordinal())) {
                        deriveVolume();
                        result = true;
                    }
                    break;
                case FaceArea:
                    // The lateral area from the three sides and the height is preferred over the
                    // total area minus twice the base area.
                    if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.Height.ordinal())) {
                        deriveFaceAreaFromSides();
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.Area.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal())) {
                        deriveFaceArea();
                        result = true;
                    }
                    break;
                case BaseArea:
                    // Base-area rules are tried in this order: a side with its own base height,
                    // then volume with height, then total with lateral area, then all three sides,
                    // then two sides with an angle. All of these except the volume and total-area
                    // rules are solved by the triangle solver.
                    if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseHeightA.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.BaseHeightA);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseHeightB.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.BaseHeightB);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseHeightC.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthC, UnregularTriangularPrismQuantity.BaseHeightC);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.Volume.ordinal()) && list.contains(UnregularTriangularPrismQuantity.Height.ordinal())) {
                        deriveFromVolume(target);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.Area.ordinal()) && list.contains(UnregularTriangularPrismQuantity.FaceArea.ordinal())) {
                        deriveBaseArea();
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.SideLengthC);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseGamma.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.BaseGamma);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseBeta.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.SideLengthC, UnregularTriangularPrismQuantity.BaseBeta);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseAlpha.ordinal())) {
                        solveFourInputs(target, UnregularTriangularPrismQuantity.SideLengthC, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.BaseAlpha);
                        result = true;
                    }
                    break;
                case BaseHeightA:
                    // A base height comes from its own side with the base area, or from another
                    // side together with an angle.
                    if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.BaseArea);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseGamma.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.BaseGamma);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseBeta.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthC, UnregularTriangularPrismQuantity.BaseBeta);
                        result = true;
                    }
                    break;
                case BaseHeightB:
                    if(list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.BaseArea);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseGamma.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.BaseGamma);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseAlpha.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthC, UnregularTriangularPrismQuantity.BaseAlpha);
                        result = true;
                    }
                    break;
                case BaseHeightC:
                    if(list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseArea.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthC, UnregularTriangularPrismQuantity.BaseArea);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseAlpha.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.BaseAlpha);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseBeta.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.BaseBeta);
                        result = true;
                    }
                    break;
                case BaseAlpha:
                    // An angle comes from the other two angles, or from a side together with a
                    // base height.
                    if(list.contains(UnregularTriangularPrismQuantity.BaseBeta.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseGamma.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseBeta, UnregularTriangularPrismQuantity.BaseGamma);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseHeightC.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.BaseHeightC);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseHeightB.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthC, UnregularTriangularPrismQuantity.BaseHeightB);
                        result = true;
                    }
                    break;
                case BaseBeta:
                    if(list.contains(UnregularTriangularPrismQuantity.BaseAlpha.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseGamma.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseAlpha, UnregularTriangularPrismQuantity.BaseGamma);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseHeightC.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.BaseHeightC);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthC.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseHeightA.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthC, UnregularTriangularPrismQuantity.BaseHeightA);
                        result = true;
                    }
                    break;
                case BaseGamma:
                    if(list.contains(UnregularTriangularPrismQuantity.BaseBeta.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseAlpha.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.BaseAlpha, UnregularTriangularPrismQuantity.BaseBeta);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthA.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseHeightB.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthA, UnregularTriangularPrismQuantity.BaseHeightB);
                        result = true;
                    }
                    else if(list.contains(UnregularTriangularPrismQuantity.SideLengthB.ordinal()) && list.contains(UnregularTriangularPrismQuantity.BaseHeightA.ordinal())) {
                        solveThreeInputs(target, UnregularTriangularPrismQuantity.SideLengthB, UnregularTriangularPrismQuantity.BaseHeightA);
                        result = true;
                    }
                    break;
            } 
        }
        // true means a rule matched and its derivation ran. It does not mean the derivation stored
        // a value, because each derive method rechecks its fields.
        return result;
    }
    
    /**
     * Total area is 2 * baseArea + faceArea, so a base area of 6 and a lateral area of 72 give 84.
     * Each derivation brackets its edits with beginEdit and endEdit on the target index and
     * records, in order: the general formula, the input ordinals through resetFormulas, the
     * substituted formula and the formatted result.
     */
    public void deriveArea() {
        if(baseArea != null && faceArea != null) {
            int index = UnregularTriangularPrismQuantity.Area.ordinal();
            beginEdit(index);
            getResult(index).addNode(new TokenNode(formulas.totalAreaFromFaceFormula()));
            resetFormulas(index, new int[]{UnregularTriangularPrismQuantity.BaseArea.ordinal(), UnregularTriangularPrismQuantity.FaceArea.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.totalAreaFromFaceFormula(baseArea, faceArea)));                       
            // Written straight to second rather than through setSecond, so a derived value raises
            // no change report.
            second = Sum.sum(Sum.product(baseArea, new Fraction2(2)), faceArea);
            getResult(index).addNode(new TokenNode(formulas.format(index, second)));
            endEdit(index);
        }
    }
    
    /**
     * Base area is (second - faceArea) / 2, so a total of 84 and a lateral area of 72 give 6.
     */
    public void deriveBaseArea() {
        if(second != null && faceArea != null) {
            int index = UnregularTriangularPrismQuantity.BaseArea.ordinal();
            beginEdit(index);
            getResult(index).addNode(new TokenNode(formulas.baseAreaFormula()));
            resetFormulas(index, new int[]{UnregularTriangularPrismQuantity.Area.ordinal(), UnregularTriangularPrismQuantity.FaceArea.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.baseAreaFormula(second, faceArea)));                       
            // The difference is formed first and then multiplied by one half.
            baseArea = Sum.sum(second, Sum.negate(faceArea));
            baseArea = Sum.product(baseArea, new Fraction2(1,2));                      
            getResult(index).addNode(new TokenNode(formulas.format(index, baseArea)));
            endEdit(index);
        }
    }
    
    /**
     * Lateral area is second - 2 * baseArea, so 84 - 12 = 72.
     */
    public void deriveFaceArea() {
        if(second != null && baseArea != null) {
            int index = UnregularTriangularPrismQuantity.FaceArea.ordinal();
            beginEdit(index);
            getResult(index).addNode(new TokenNode(formulas.faceAreaFormula()));
            resetFormulas(index, new int[]{UnregularTriangularPrismQuantity.Area.ordinal(), UnregularTriangularPrismQuantity.BaseArea.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.faceAreaFormula(second, baseArea))); 
            faceArea = Sum.sum(second, Sum.product(baseArea, new Fraction2(-2)));                       
            getResult(index).addNode(new TokenNode(formulas.format(index, faceArea)));
            endEdit(index);
        }
    }
    
    /**
     * Total area from the base and the sides: 2 * baseArea + a*h + b*h + c*h. Sides 3, 4 and 5
     * with height 6 and base area 6 give 12 + 18 + 24 + 30 = 84. All five inputs must be set, or
     * nothing happens.
     */
    public void deriveAreaFromBase() {
        int index;
        if(baseArea != null && sideA != null && sideB != null && sideC != null && height != null) {
            index = UnregularTriangularPrismQuantity.Area.ordinal();
            beginEdit(index);
            getResult(index).addNode(new TokenNode(formulas.surfaceAreaFormula()));
            // Five input ordinals are recorded, matching the five values substituted into the
            // formula on the next step.
            resetFormulas(index, new int[]{UnregularTriangularPrismQuantity.BaseArea.ordinal(), UnregularTriangularPrismQuantity.SideLengthA.ordinal(), UnregularTriangularPrismQuantity.SideLengthB.ordinal(), UnregularTriangularPrismQuantity.SideLengthC.ordinal(), UnregularTriangularPrismQuantity.Height.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.surfaceAreaFormula(baseArea, sideA, sideB, sideC, height)));                     
            second = Sum.sum(Sum.product(baseArea, new Fraction2(2)), Sum.sum(Sum.product(sideA, height), Sum.product(sideB, height), Sum.product(sideC, height)));
            getResult(index).addNode(new TokenNode(formulas.format(index, second)));
            endEdit(index);
        }
    }
    
    /**
     * Height is (second - 2 * baseArea) / (a + b + c), so (84 - 12) / 12 = 6. Unlike the area
     * derivations, it stores its quotient through setCell.
     */
    public void deriveHeight() {
        int index;
        if(baseArea != null && sideA != null && sideB != null && sideC != null && second != null) {
            index = UnregularTriangularPrismQuantity.Height.ordinal();    
            beginEdit(index);
            getResult(index).addNode(new TokenNode(formulas.heightFromAreaFormula()));
            resetFormulas(index, new int[]{UnregularTriangularPrismQuantity.Area.ordinal(), UnregularTriangularPrismQuantity.BaseArea.ordinal(), UnregularTriangularPrismQuantity.SideLengthA.ordinal(), UnregularTriangularPrismQuantity.SideLengthB.ordinal(), UnregularTriangularPrismQuantity.SideLengthC.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.heightFromAreaFormula(second, baseArea, sideA, sideB, sideC)));
            // A Division Sum takes the numerator in its constructor and the divisor through
            // addOperand. simplify runs before the result is stored.
            Sum quotient = new Sum(Sum.sum(second, Sum.product(baseArea, new Fraction2(-2))), Sum.Operator.Division);
            quotient.addOperand(Sum.sum(sideA, sideB, sideC));
            quotient.simplify();
            setCell(index, quotient);
            getResult(index).addNode(new TokenNode(formulas.format(index, quotient)));
            endEdit(index);
        }  
    }
    
    /**
     * Lateral area is each side times the height, summed: sides 3, 4 and 5 with height 6 give 18 +
     * 24 + 30 = 72.
     */
    public void deriveFaceAreaFromSides() {
        int index;
        if(sideA != null && sideB != null && sideC != null && height != null) {
            index = UnregularTriangularPrismQuantity.FaceArea.ordinal();    
            beginEdit(index);
            getResult(index).addNode(new TokenNode(formulas.faceAreaFromSidesFormula()));
            resetFormulas(index, new int[]{UnregularTriangularPrismQuantity.SideLengthA.ordinal(), UnregularTriangularPrismQuantity.SideLengthB.ordinal(), UnregularTriangularPrismQuantity.SideLengthC.ordinal(), UnregularTriangularPrismQuantity.Height.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.faceAreaFromSidesFormula(sideA, sideB, sideC, height)));
            faceArea = Sum.sum(Sum.product(sideA, height), Sum.product(sideB, height), Sum.product(sideC, height));
            getResult(index).addNode(new TokenNode(formulas.format(index, faceArea)));
            endEdit(index);
        }
    }
    
    /**
     * Height is faceArea / (a + b + c), so 72 / 12 = 6.
     */
    public void deriveHeightFromFaceArea() {
        int index;
        if(sideA != null && sideB != null && sideC != null && faceArea != null) {
            index = UnregularTriangularPrismQuantity.Height.ordinal();    
            beginEdit(index);
            getResult(index).addNode(new TokenNode(formulas.heightFromFaceAreaFormula()));
            resetFormulas(index, new int[]{UnregularTriangularPrismQuantity.SideLengthA.ordinal(), UnregularTriangularPrismQuantity.SideLengthB.ordinal(), UnregularTriangularPrismQuantity.SideLengthC.ordinal(), UnregularTriangularPrismQuantity.FaceArea.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.heightFromFaceAreaFormula(faceArea, sideA, sideB, sideC)));
            // The numerator is built from a copy of faceArea rather than the stored expression
            // itself.
            Sum quotient = new Sum(faceArea.copy(), Sum.Operator.Division);
            quotient.addOperand(Sum.sum(sideA, sideB, sideC));
            quotient.simplify();
            setCell(index, quotient);
            getResult(index).addNode(new TokenNode(formulas.format(index, quotient)));
            endEdit(index);
        }
    }
    
    /**
     * Solves one side from the lateral area as (faceArea - other1*h - other2*h) / h. For side A
     * with faceArea 72, b = 4, c = 5 and h = 6, that gives (72 - 24 - 30) / 6 = 3.
     */
    public void deriveSide(UnregularTriangularPrismQuantity target) {
        UnregularTriangularPrismQuantity other1;
        UnregularTriangularPrismQuantity other2;
        // The two other sides are chosen from the target. Any target that is neither A nor B is
        // treated as side C.
        if(target == UnregularTriangularPrismQuantity.SideLengthA) {
            other1 = UnregularTriangularPrismQuantity.SideLengthB;
            other2 = UnregularTriangularPrismQuantity.SideLengthC;
        }
        else if(target == UnregularTriangularPrismQuantity.SideLengthB) {
            other1 = UnregularTriangularPrismQuantity.SideLengthA;
            other2 = UnregularTriangularPrismQuantity.SideLengthC;
        }
        else {
            other1 = UnregularTriangularPrismQuantity.SideLengthA;
            other2 = UnregularTriangularPrismQuantity.SideLengthB;
        }
        
        // Both other sides are read by ordinal through getCell. The derivation is skipped unless
        // they, the height and faceArea are all set.
        Expression value1 = getCell(other1.ordinal());
        Expression value2 = getCell(other2.ordinal());
        if(value1 != null && value2 != null && height != null && faceArea != null) {
            int index = target.ordinal();
            beginEdit(index);
            getResult(index).addNode(new TokenNode(formulas.sideLengthFormula(index)));
            resetFormulas(index, new int[]{other1.ordinal(), other2.ordinal(), UnregularTriangularPrismQuantity.Height.ordinal(), UnregularTriangularPrismQuantity.FaceArea.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.sideLengthFormula(index, faceArea, value1, value2, height)));   
            Sum quotient = new Sum(Sum.sum(faceArea, Sum.negate(Sum.product(value1, height)), Sum.negate(Sum.product(value2, height))), Sum.Operator.Division);
            quotient.addOperand(height.copy());
            quotient.simplify();
            setCell(index, quotient);
            getResult(index).addNode(new TokenNode(formulas.format(index, quotient)));
            endEdit(index);
        } 
    }
    
    /**
     * Volume is baseArea * height, so 6 * 6 = 36.
     */
    public void deriveVolume() {
        int index;
        if(baseArea != null && height != null) {
            index = UnregularTriangularPrismQuantity.Volume.ordinal();
            beginEdit(index);
            getResult(index).addNode(new TokenNode(formulas.volumeFormula()));
            resetFormulas(index, new int[]{UnregularTriangularPrismQuantity.BaseArea.ordinal(), UnregularTriangularPrismQuantity.Height.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.volumeFormula(baseArea, height)));  
            volume = Sum.product(baseArea, height);            
            getResult(index).addNode(new TokenNode(formulas.format(index, volume)));
            endEdit(index);
        }
    }
    
    /**
     * Divides the volume by whichever of base area and height is not the target. Target BaseArea
     * divides by the height, and any other target divides by the base area. For example, volume 36
     * with height 6 gives a base area of 6.
     */
    public void deriveFromVolume(UnregularTriangularPrismQuantity target) {
        Expression value;
        
        UnregularTriangularPrismQuantity other;
        if(target == UnregularTriangularPrismQuantity.BaseArea) {
            other = UnregularTriangularPrismQuantity.Height;
        }
        else {
            other = UnregularTriangularPrismQuantity.BaseArea;
        }

        value = getCell(other.ordinal());
        
        
        if(value != null && volume != null) {
            int index = target.ordinal();
            beginEdit(index);
            
            getResult(index).addNode(new TokenNode(formulas.solveFromVolumeFormula(index)));
            resetFormulas(index, new int[]{other.ordinal(), UnregularTriangularPrismQuantity.Volume.ordinal()});
            getResult(index).addNode(new TokenNode(formulas.solveFromVolumeFormula(index, volume, value)));            
            // The volume and the divisor are both copied into the quotient, then simplified and
            // stored through setCell.
            Expression result = new Sum(volume.copy(), Sum.Operator.Division);
            ((Sum)result).addOperand(value.copy());
            result.simplify();
            setCell(index, result);
            getResult(index).addNode(new TokenNode(formulas.format(index, result)));
            
            endEdit(index);
        }   
    }
    
    /**
     * Two-input form of the base solve. A null fourth input tells solveFourInputs to skip it.
     */
    public void solveThreeInputs(UnregularTriangularPrismQuantity target, UnregularTriangularPrismQuantity input2, UnregularTriangularPrismQuantity input3) {
        solveFourInputs(target, input2, input3, null);
    }
    
    // Solves the base triangle for the target from the given base quantities and copies its steps.
    public void solveFourInputs(UnregularTriangularPrismQuantity target, UnregularTriangularPrismQuantity input2, UnregularTriangularPrismQuantity input3, UnregularTriangularPrismQuantity input4) {
        // Every named input must be set, and a null fourth value is accepted only when no fourth
        // quantity was named. The target and all inputs must be base quantities, because
        // toSolverParameter returns null for the others and ordinal() would then throw.
        Expression value2 = getCell(input2.ordinal());
        Expression value3 = getCell(input3.ordinal());
        Expression value4 = input4 == null ? null : getCell(input4.ordinal());

        if(value2 != null && value3 != null && (input4 == null || value4 != null)) {
            // ensureSolver either creates the solver or clears it, so values from an earlier solve
            // don't carry into this one.
            ensureSolver();
            if(solver != null) {
                int index = target.ordinal();
                TriangleQuantity quantity2 = toSolverParameter(input2);
                TriangleQuantity quantity3 = toSolverParameter(input3);
                TriangleQuantity quantity4 = input4 == null ? null : toSolverParameter(input4);
                TriangleQuantity quantity1 = toSolverParameter(target);
                
                // Each input is entered into the solver through createResult in the order given,
                // which leaves the solver to derive the remaining base quantities itself.
                solver.createResult(quantity2.ordinal(), value2);
                solver.createResult(quantity3.ordinal(), value3);
                if(quantity4 != null) {
                    solver.createResult(quantity4.ordinal(), value4);
                }

                // If the solver could not produce the target, nothing is edited and this cell
                // stays as it was.
                if(solver.getCell(quantity1.ordinal()) != null) {
	                beginEdit(index);

	                // The first node of the solver's result for the target is added before
	                // resetFormulas records this shape's input ordinals.
	                getResult(index).addNode(solver.getResult(quantity1.ordinal()).getNode(0));
	                
	                if(quantity4 != null) {
	                    resetFormulas(index, new int[] { input2.ordinal(), input3.ordinal(), input4.ordinal()});
	                }
	                else {
	                    resetFormulas(index, new int[] { input2.ordinal(), input3.ordinal()});
	                }
	                // The solved value is stored through setCell. copyResultsWithDefault then
	                // brings over the solver's result for the target, with 0 as its last argument.
	                setCell(index, solver.getCell(quantity1.ordinal()));
	                
	                copyResultsWithDefault(index, solver.getResult(quantity1.ordinal()), 0);
	
	                endEdit(index);
                }
            }
        }
    }
    
    /**
     * Builds the reference formula groups for a summary: volume, total area, base area and lateral
     * area, each named through Translator.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> groups = new ArrayList<>();

        NodeGroup group = new NodeGroup();
        group.setName(Translator.translate("Objętość"));
        group.addNode(new TokenNode(formulas.volumeFormula()));
        groups.add(group);

        group = new NodeGroup();
        group.setName(Translator.translate("Pole powierzchni"));
        group.addNode(new TokenNode(formulas.totalAreaFromFaceFormula()));
        groups.add(group);
        
        group = new NodeGroup();
        group.setName(Translator.translate("Pole podstawy"));
        // ensureSolver has to run first, because solver stays null until a solve has happened. As
        // a side effect it clears any solver state left from earlier.
        ensureSolver();
        // The three base-area forms come from the solver's calculator: the one from side A, the
        // Heron solution, and the one from angle alpha.
        group.addNode(new TokenNode(solver.getCalculator().areaFromSideSolution(TriangleQuantity.SideA.ordinal())));
        group.addNode(new TokenNode(solver.getCalculator().areaHeronSolution()));
        group.addNode(new TokenNode(solver.getCalculator().areaByAngleSolution(TriangleQuantity.Alpha.ordinal())));
        groups.add(group);        

        group = new NodeGroup();
        group.setName(Translator.translate("Pole powierzchni bocznej"));
        // The lateral area is listed both from the sides and from the total area.
        group.addNode(new TokenNode(formulas.faceAreaFromSidesFormula()));
        group.addNode(new TokenNode(formulas.faceAreaFormula()));
        groups.add(group);          
        
        return groups;
    }      
    
    // Creates the base triangle solver on first use, otherwise clears it.
    private void ensureSolver() {
        if(solver == null) {
            // Each triangle entry in the table is taken from this shape's own cell definition for
            // the matching base quantity. The true argument to createTable is passed through
            // unchanged.
            CellStore table = GeneralTriangleFormulas.createTable(true);
            table.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.SideLengthA.ordinal()));
            table.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.SideLengthB.ordinal()));
            table.putEntry(TriangleQuantity.SideC.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.SideLengthC.ordinal()));

            table.putEntry(TriangleQuantity.Area.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.BaseArea.ordinal()));
            table.putEntry(TriangleQuantity.HeightA.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.BaseHeightA.ordinal()));
            table.putEntry(TriangleQuantity.HeightB.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.BaseHeightB.ordinal()));
            table.putEntry(TriangleQuantity.HeightC.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.BaseHeightC.ordinal()));
            table.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.BaseAlpha.ordinal()));
            table.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.BaseBeta.ordinal()));
            table.putEntry(TriangleQuantity.Gamma.ordinal(), data.getEntry(UnregularTriangularPrismQuantity.BaseGamma.ordinal()));
            // The solver is built over the filled table, so its cells follow the prism's base
            // entries.
            solver = new TriangleSolver(ShapeType.Triangle, table);
        }
        else {
            // Later calls reuse the same solver and only clear it.
            solver.clearAll();
        }
    }
    
    /**
     * Maps each of the ten base quantities to its triangle counterpart. The prism-only quantities
     * (height, total area, volume and lateral area) map to null.
     */
    private TriangleQuantity toSolverParameter(UnregularTriangularPrismQuantity quantity) {
        TriangleQuantity result;
        switch(quantity) {
            case SideLengthA:
                result = TriangleQuantity.SideA;
                break;
            case SideLengthB:
                result = TriangleQuantity.SideB;
                break;
            case SideLengthC:
                result = TriangleQuantity.SideC;
                break;
            case BaseArea:
                result = TriangleQuantity.Area;
                break;
            case BaseHeightA:
                result = TriangleQuantity.HeightA;
                break;
            case BaseHeightB:
                result = TriangleQuantity.HeightB;
                break;
            case BaseHeightC:
                result = TriangleQuantity.HeightC;
                break;
            case BaseAlpha:
                result = TriangleQuantity.Alpha;
                break;
            case BaseBeta:
                result = TriangleQuantity.Beta;
                break;
            case BaseGamma:
                result = TriangleQuantity.Gamma;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }    
}

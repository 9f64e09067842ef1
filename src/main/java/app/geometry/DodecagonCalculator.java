/*
 * Computes the measures of a dodecagon symbolically (side, perimeter, area, diagonal, span,
 * inradius and circumradius) from whichever values are entered, and records the formula steps
 * behind each derived value. An entered value goes through createResult, which validates it and
 * stores it through a setter that reports the change under the Measure ordinal. invalidate then
 * makes repeated passes over canDerive, which runs the matching derive method for each unknown
 * measure that has a known source. Each derive method writes a general formula, the substituted
 * formula and the formatted result into that row's result group. Perimeter and area live in the
 * inherited first and second fields, and setCell and getCell map every Measure ordinal onto the
 * right field.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Perimeter is kept in the inherited field first and area in second, and the other five measures
 * have their own fields. All seven are addressed by Measure ordinal in the setters, setCell,
 * getCell and canDerive.
 */
public class DodecagonCalculator extends ShapeTaskBase {

    /**
     * Each measure field holds either an entered value or one assigned by a derive method, and
     * null means unknown. Every derive method checks its source field for null before using it.
     */
    private Expression side;
    private Expression diagonal;
    private Expression inradius;
    private Expression circumradius;
    private Expression span;
    /**
     * Built from data and labels in the three-argument constructor. It supplies the general,
     * substituted and formatted formula nodes for the result rows and for getSummaryCells.
     */
    private DodecagonFormulas formulas;

    /**
     * DodecagonFormulas.buildFormulas() is passed to the one-argument constructor, so by overload
     * resolution it must yield a CellStore; default labels are then added by that constructor.
     */
    public DodecagonCalculator() {
        this(DodecagonFormulas.buildFormulas());
    }

    /**
     * Uses the default labels from DodecagonFormulas.buildLabels().
     */
    public DodecagonCalculator(CellStore store) {
        this(store, DodecagonFormulas.buildLabels());
    }

    /**
     * data and labels must be assigned before formulas is created, because the DodecagonFormulas
     * instance is constructed from them.
     */
    public DodecagonCalculator(CellStore data, LinkedHashMap<Integer, String> labels) {
        this.data = data;
        this.labels = labels;
        formulas = new DodecagonFormulas(this.data, this.labels);
    }

    @Override
    public String getTitle() {
        return shapeTitle();
    }
    /**
     * Static, so the translated title is available without an instance; getTitle returns the same
     * text.
     */
    public static String shapeTitle(){
        return Translator.translate("Dwunastokąt foremny");
    }
    @Override
    public ShapeType getKeys() {
        return ShapeType.Dodecagon;
    }

    public Expression getSide() {
        return side;
    }

    /**
     * The old value is captured before the field is overwritten so that setInputWithChange
     * receives both the old and the new value. The other setters follow the same pattern, each
     * under its own Measure ordinal.
     */
    public void setSide(Expression side) {
        Expression old = this.side;
        this.side = side;
        setInputWithChange(Measure.Side.ordinal(), this.side, old);
    }

    public Expression getDiagonal() {
        return diagonal;
    }

    public void setDiagonal(Expression diagonal) {
        Expression old = this.diagonal;
        this.diagonal = diagonal;
        setInputWithChange(Measure.Diagonal.ordinal(), this.diagonal, old);
    }

    public Expression getSpan() {
        return span;
    }

    public void setSpan(Expression span) {
        Expression old = this.span;
        this.span = span;
        setInputWithChange(Measure.Span.ordinal(), this.span, old);
    }

    public Expression getInradius() {
        return inradius;
    }

    public void setInradius(Expression inradius) {
        Expression old = this.inradius;
        this.inradius = inradius;
        setInputWithChange(Measure.Inradius.ordinal(), this.inradius, old);
    }

    public Expression getCircumradius() {
        return circumradius;
    }

    public void setCircumradius(Expression circumradius) {
        Expression old = this.circumradius;
        this.circumradius = circumradius;
        setInputWithChange(Measure.Circumradius.ordinal(), this.circumradius, old);
    }

    /**
     * The old perimeter is read before super.setFirst replaces it, and the change is then reported
     * under the Perimeter ordinal; this ties first to perimeter.
     */
    @Override
    public void setFirst(Expression first) {
        Expression old = this.first;
        super.setFirst(first);
        setInputWithChange(Measure.Perimeter.ordinal(), this.first, old);
    }

    /**
     * Same as setFirst, but second is reported under the Area ordinal.
     */
    @Override
    public void setSecond(Expression second) {
        Expression old = this.second;
        super.setSecond(second);
        setInputWithChange(Measure.Area.ordinal(), this.second, old);
    }

    /**
     * Nulls the five dodecagon-specific fields, then defers to the base class for the rest.
     */
    @Override
    public void clearAll() {
        side = null;
        diagonal = null;
        span = null;
        inradius = null;
        circumradius = null;
        super.clearAll();
    }

    /**
     * Assigns the field directly without setInputWithChange, so the value is not reported as an
     * input; clearCaches relies on this to drop derived values. A key outside the Measure ordinals
     * makes values()[key] throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setCell(int key, Expression expression) {
        Measure measure = Measure.values()[key];
        switch (measure) {
            case Side:
                side = expression;
                break;
            case Area:
                second = expression;
                break;
            case Perimeter:
                first = expression;
                break;
            case Diagonal:
                diagonal = expression;
                break;
            case Span:
                span = expression;
                break;
            case Inradius:
                inradius = expression;
                break;
            case Circumradius:
                circumradius = expression;
                break;
        }
    }

    /**
     * Returns a Validation only when the entered value has errors; in that case the field keeps
     * its previous value. Otherwise the value is stored through the matching setter and null is
     * returned.
     */
    @Override
    public Validation createResult(int key, Expression expression) {
        Validation validation = null;
        Measure measure = Measure.values()[key];
        // Input without content skips recalculation and validation and goes straight to the
        // setter, so clearing a cell is always accepted.
        if (hasContent(expression)) {
            // recalculateRow runs before validation, so it runs even when validation then rejects
            // the value.
            recalculateRow(key);
            validation = validateInput(key, expression);
            // Returning here skips the setter below, so a rejected value never reaches the measure
            // field.
            if (validation.hasErrors()) {
                return validation;
            }
        }

        // Routing through the setters, not setCell, makes setInputWithChange record the entered
        // value as an input.
        switch (measure) {
            case Side:
                setSide(expression);
                break;
            case Area:
                setSecond(expression);
                break;
            case Perimeter:
                setFirst(expression);
                break;
            case Diagonal:
                setDiagonal(expression);
                break;
            case Span:
                setSpan(expression);
                break;
            case Inradius:
                setInradius(expression);
                break;
            case Circumradius:
                setCircumradius(expression);
                break;
        }
        // Messages from a validation without errors are not passed back to the caller.
        return null;
    }

    /**
     *
     * @param key    line to validate
     * @param result result to validate
     * @return validation holding any messages for the entered value
     */
    private Validation validateInput(int key, Expression result) {
        // The validation is tied to the cell that data holds for this key.
        Validation validation = new Validation(key, data.getCell(key));
        // Bounds are computed from the evaluated expression, not from its symbolic form.
        Bounds bounds = new Bounds(result.evaluate());
        // An unrepresentable scale produces only the error message, and the range check is
        // skipped.
        if (MathUtils.isUnrepresentable(bounds.getScale())) {
            validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
        } else {
            // When the scale is zero or below, the lower limit is forced to an inclusive 0 before
            // checkRange, whatever minimum the Bounds computed.
            if (bounds.getScale() <= 0.0) {
                bounds.setMin(0.0);
                bounds.setMinInclusive(true);
            }
            checkRange(validation, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
        }
        return validation;
    }

    @Override
    public void clearCaches() {
        // Dirty rows hold derived values. setCell clears them without reporting them as inputs,
        // and this runs before the base class does its own clearing.
        for (Integer cell : dirtyRows) {
            setCell(cell, (Expression) null);
        }
        super.clearCaches();
    }

    @Override
    public Expression getCell(int key) {
        // The inverse of setCell: Area reads second and Perimeter reads first.
        Measure measure = Measure.values()[key];
        Expression expression = null;
        switch (measure) {
            case Side:
                expression = getSide();
                break;
            case Area:
                expression = getSecond();
                break;
            case Perimeter:
                expression = getFirst();
                break;
            case Diagonal:
                expression = getDiagonal();
                break;
            case Span:
                expression = getSpan();
                break;
            case Inradius:
                expression = getInradius();
                break;
            case Circumradius:
                expression = getCircumradius();
                break;
        }
        return expression;
    }

    @Override
    protected void invalidate() {
        // recomputeInputs runs before inputRows is copied below.
        recomputeInputs();

        // Copies are used so that adding derived rows to knownInputs changes neither inputRows nor
        // dirtyRows. The casts are needed because clone returns Object.
        ArrayList<Integer> knownInputs = (ArrayList<Integer>) inputRows.clone();
        knownInputs.addAll((ArrayList<Integer>) dirtyRows.clone());
        boolean pass;
        // Example with only Area entered. Pass 1 derives Side, Inradius and Circumradius from
        // Area. Pass 2 derives Perimeter from Side, Diagonal from Circumradius and Span from
        // Inradius. Pass 3 finds every measure known, so pass stays false and the loop ends.
        do {
            pass = false;
            // knownInputs grows only at the end of a pass, so every check within one pass sees the
            // same set. A value derived earlier in the pass cannot serve as a source until the
            // next pass.
            if (canDerive(Measure.Side, knownInputs)) {
                markDirty(Measure.Side.ordinal());
                pass = true;
            }
            if (canDerive(Measure.Area, knownInputs)) {
                markDirty(Measure.Area.ordinal());
                pass = true;
            }
            if (canDerive(Measure.Perimeter, knownInputs)) {
                markDirty(Measure.Perimeter.ordinal());
                pass = true;
            }
            if (canDerive(Measure.Diagonal, knownInputs)) {
                markDirty(Measure.Diagonal.ordinal());
                pass = true;
            }
            if (canDerive(Measure.Span, knownInputs)) {
                markDirty(Measure.Span.ordinal());
                pass = true;
            }
            if (canDerive(Measure.Inradius, knownInputs)) {
                markDirty(Measure.Inradius.ordinal());
                pass = true;
            }
            if (canDerive(Measure.Circumradius, knownInputs)) {
                markDirty(Measure.Circumradius.ordinal());
                pass = true;
            }
            // Rows may be added more than once; this is harmless because knownInputs is only
            // queried with contains.
            knownInputs.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (pass);
    }

    /**
     * Returns false for a measure that is already known. Otherwise it runs the derive method for
     * the first available source in its list, so a call has side effects. The result is true even
     * if that method's null check on the source field skips the work.
     */
    private boolean canDerive(Measure measure, ArrayList<Integer> knownInputs) {
        boolean result = false;
        if (!knownInputs.contains(measure.ordinal())) {
            switch (measure) {
                // Sources are tried in the order listed. For example, with both Span and Area
                // known, the side comes from Span.
                case Side:
                    if (knownInputs.contains(Measure.Perimeter.ordinal())) {
                        deriveSideFromPerimeter();
                        result = true;
                    } else if (knownInputs.contains(Measure.Span.ordinal())) {
                        deriveSideFromSpan();
                        result = true;
                    } else if (knownInputs.contains(Measure.Diagonal.ordinal())) {
                        deriveSideFromDiagonal();
                        result = true;
                    } else if (knownInputs.contains(Measure.Inradius.ordinal())) {
                        deriveSideFromInradius();
                        result = true;
                    } else if (knownInputs.contains(Measure.Circumradius.ordinal())) {
                        deriveSideFromCircumradius();
                        result = true;
                    } else if (knownInputs.contains(Measure.Area.ordinal())) {
                        deriveSideFromArea();
                        result = true;
                    }
                    break;
                // Perimeter has only Side as a source, so from any other input it appears one pass
                // after Side.
                case Perimeter:
                    if (knownInputs.contains(Measure.Side.ordinal())) {
                        derivePerimeterFromSide();
                        result = true;
                    }
                    break;
                // Inradius and Circumradius take precedence over Side as sources for the area.
                case Area:
                    if (knownInputs.contains(Measure.Inradius.ordinal())) {
                        deriveAreaFromInradius();
                        result = true;
                    } else if (knownInputs.contains(Measure.Circumradius.ordinal())) {
                        deriveAreaFromCircumradius();
                        result = true;
                    } else if (knownInputs.contains(Measure.Side.ordinal())) {
                        deriveAreaFromSide();
                        result = true;
                    }
                    break;
                // Circumradius takes precedence over Side as a source for the diagonal.
                case Diagonal:
                    if (knownInputs.contains(Measure.Circumradius.ordinal())) {
                        deriveDiagonalFromCircumradius();
                        result = true;
                    } else if (knownInputs.contains(Measure.Side.ordinal())) {
                        deriveDiagonalFromSide();
                        result = true;
                    }
                    break;
                // Inradius takes precedence over Side as a source for the span.
                case Span:
                    if (knownInputs.contains(Measure.Inradius.ordinal())) {
                        deriveSpanFromInradius();
                        result = true;
                    } else if (knownInputs.contains(Measure.Side.ordinal())) {
                        deriveSpanFromSide();
                        result = true;
                    }
                    break;
                // Sources are tried in the order Span, Side, Area.
                case Inradius:
                    if (knownInputs.contains(Measure.Span.ordinal())) {
                        deriveInradiusFromSpan();
                        result = true;
                    } else if (knownInputs.contains(Measure.Side.ordinal())) {
                        deriveInradiusFromSide();
                        result = true;
                    } else if (knownInputs.contains(Measure.Area.ordinal())) {
                        deriveInradiusFromArea();
                        result = true;
                    }
                    break;
                // Sources are tried in the order Diagonal, Side, Area.
                case Circumradius:
                    if (knownInputs.contains(Measure.Diagonal.ordinal())) {
                        deriveCircumradiusFromDiagonal();
                        result = true;
                    } else if (knownInputs.contains(Measure.Side.ordinal())) {
                        deriveCircumradiusFromSide();
                        result = true;
                    } else if (knownInputs.contains(Measure.Area.ordinal())) {
                        deriveCircumradiusFromArea();
                        result = true;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Every derive method follows this sequence. beginEdit opens the target row, the general
     * formula is added, resetFormulas is told the source ordinal, the substituted formula is
     * added, the value is computed and assigned to the field directly, the formatted result is
     * added, and endEdit closes the row. With a null source nothing is recorded and beginEdit is
     * never called.
     */
    public void deriveSideFromPerimeter() {
        if (first != null) {
            Measure measure = Measure.Side;
            int key = measure.ordinal();
            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.sideFromPerimeter()));
            resetFormulas(key, new int[]{Measure.Perimeter.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.sideFromPerimeter(first)));
            // The perimeter times Fraction2(1, 12); for example, a perimeter of 24 gives a side of
            // 2, the inverse of derivePerimeterFromSide.
            Expression r = Sum.product(first, new Fraction2(1L, 12L));
            // A direct assignment rather than setSide, so the derived value is not reported as an
            // input.
            side = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, side)));
            endEdit(key);
        }
    }
    
    /**
     * The source is the area held in second.
     */
    public void deriveSideFromArea() {
        if (second != null) {
            Measure measure = Measure.Side;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.sideFromArea()));
            resetFormulas(key, new int[]{Measure.Area.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.sideFromArea(second)));

            Expression r = Sum.product(second,
                            Sum.sum(new Fraction2(2),
                            Sum.negate(MathUtils.makeFraction(3, 1))), 
                            new Fraction2(1,3));
            // The scale with Fraction(1, 2) applies to the whole product built above, not just to
            // second.
            r = Sum.scale(r, new Fraction(1, 2));

            side = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, side)));
            endEdit(key);
        }
    }

    /**
     * The source is inradius, multiplied by Fraction2(2) and by the sum of Fraction2(2) and the
     * negated makeFraction(3, 1).
     */
    public void deriveSideFromInradius() {
        if (inradius != null) {
            Measure measure = Measure.Side;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.sideFromInradius()));
            resetFormulas(key, new int[]{Measure.Inradius.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.sideFromInradius(inradius)));

            Expression r = Sum.product(
                    inradius,
                    new Fraction2(2),
                    Sum.sum(new Fraction2(2), Sum.negate(MathUtils.makeFraction(3, 1)))
            );
            
            side = r;

            getResult(key).addNode(new TokenNode(formulas.format(key, side)));
            endEdit(key);
        }
    }

    /**
     * The source is circumradius, with the constant factor ending in Fraction2(1, 2).
     */
    public void deriveSideFromCircumradius() {
        if (circumradius != null) {
            Measure measure = Measure.Side;
            int key = measure.ordinal();
            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.sideFromCircumradius()));
            resetFormulas(key, new int[]{Measure.Circumradius.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.sideFromCircumradius(circumradius)));
            Expression r = Sum.product(circumradius, 
                    Sum.sum(MathUtils.makeFraction(6,1),
                    Sum.negate(MathUtils.makeFraction(2,1))), 
                    new Fraction2(1,2));
            side = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, side)));
            endEdit(key);
        }
    }
    
    /**
     * The source is span. Its factor sums Fraction2(2) with the negated makeFraction(3, 1),
     * whereas deriveSpanFromSide adds the two terms without negation.
     */
    public void deriveSideFromSpan() {
        if (span != null) {
            Measure measure = Measure.Side;
            int key = measure.ordinal();
            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.sideFromSpan()));
            resetFormulas(key, new int[]{Measure.Span.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.sideFromSpan(span)));
            Expression r = Sum.product(span, 
                    Sum.sum(new Fraction2(2),
                    Sum.negate(MathUtils.makeFraction(3,1))));
            side = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, side)));
            endEdit(key);
        }
    }
    
    /**
     * Uses the same sum of makeFraction terms as deriveSideFromCircumradius, but with Fraction2(1,
     * 4) in place of Fraction2(1, 2).
     */
    public void deriveSideFromDiagonal() {
        if (diagonal != null) {
            Measure measure = Measure.Side;
            int key = measure.ordinal();
            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.sideFromDiagonal()));
            resetFormulas(key, new int[]{Measure.Diagonal.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.sideFromDiagonal(diagonal)));
            Expression r = Sum.product(diagonal, 
                    Sum.sum(MathUtils.makeFraction(6,1),
                    Sum.negate(MathUtils.makeFraction(2,1))), 
                    new Fraction2(1,4));
            side = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, side)));
            endEdit(key);
        }
    }

    /**
     * Side times Fraction2(12); for example, a side of 2 gives a perimeter of 24.
     */
    public void derivePerimeterFromSide() {
        if (side != null) {
            Measure measure = Measure.Perimeter;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.perimeterFromSide()));
            
            resetFormulas(key, new int[]{Measure.Side.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.perimeterFromSide(side)));
            Expression r = Sum.product(side,new Fraction2(12));
            // Stored in first, which getCell and setCell map to Perimeter.
            first = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, first)));
            endEdit(key);
        }
    }

    /**
     * Recorded with the areaSteps formulas, the same ones listed first in the summary.
     */
    public void deriveAreaFromSide() {
        if (side != null) {
            Measure measure = Measure.Area;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.areaSteps()));
            resetFormulas(key, new int[]{Measure.Side.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.areaSteps(side)));

            Expression r = Sum.product(Sum.scale(side,new Fraction(2)), new Fraction2(3), 
                    Sum.sum(new Fraction2(2), 
                    MathUtils.makeFraction(3,1)));
            // Stored in second, which getCell and setCell map to Area.
            second = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, second)));
            endEdit(key);
        }
    }

    /**
     * Preferred by canDerive over the other area sources whenever inradius is known.
     */
    public void deriveAreaFromInradius() {
        if (inradius != null) {
            Measure measure = Measure.Area;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.areaFromInradius()));
            resetFormulas(key, new int[]{Measure.Inradius.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.areaFromInradius(inradius)));

            Expression r = Sum.product(
                    Sum.scale(inradius, new Fraction(2)),
                    new Fraction2(12),
                    Sum.sum(new Fraction2(2),Sum.negate(MathUtils.makeFraction(3, 1)))
                    );

            second = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, second)));
            endEdit(key);
        }
    }

    /**
     * Used when circumradius is known but inradius is not.
     */
    public void deriveAreaFromCircumradius() {
        if (circumradius != null) {
            Measure measure = Measure.Area;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.areaFromCircumradius()));
            resetFormulas(key, new int[]{Measure.Circumradius.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.areaFromCircumradius(circumradius)));

            Expression r = Sum.product(
                    Sum.scale(circumradius, new Fraction(2)),
                    new Fraction2(3)
                    );
            second = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, second)));
            endEdit(key);
        }
    }

    /**
     * Used for the inradius only when span is unknown.
     */
    public void deriveInradiusFromSide() {
        if (side != null) {
            Measure measure = Measure.Inradius;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.inradiusFromSide()));
            resetFormulas(key, new int[]{Measure.Side.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.inradiusFromSide(side)));
            Expression r = Sum.product(side, new Fraction2(1, 2),
                    Sum.sum(MathUtils.makeFraction(3,1), new Fraction2(2))
            );

            inradius = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, inradius)));
            endEdit(key);
        }
    }

    /**
     * Span times Fraction2(1, 2); for example, a span of 10 gives an inradius of 5, the inverse of
     * deriveSpanFromInradius.
     */
    public void deriveInradiusFromSpan() {
        if (span != null) {
            Measure measure = Measure.Inradius;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.inradiusFromSpan()));
            resetFormulas(key, new int[]{Measure.Span.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.inradiusFromSpan(span)));
            Expression r = Sum.product(span, new Fraction2(1, 2));
            inradius = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, inradius)));
            endEdit(key);
        }
    }
    
    /**
     * Used for the inradius only when neither span nor side is known.
     */
    public void deriveInradiusFromArea() {
        if (second != null) {
            Measure measure = Measure.Inradius;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.inradiusFromArea()));
            resetFormulas(key, new int[]{Measure.Area.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.inradiusFromArea(second)));

            Expression r = Sum.product(Sum.scale(second, new Fraction(1, 2)),
                    Sum.scale(Sum.product(
                    Sum.sum(MathUtils.makeFraction(3,1), new Fraction2(2)), new Fraction2(1, 12)),
                    new Fraction(1, 2)));

            inradius = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, inradius)));
            endEdit(key);
        }
    }

    /**
     * Used for the circumradius only when diagonal is unknown.
     */
    public void deriveCircumradiusFromSide() {
        if (side != null) {
            Measure measure = Measure.Circumradius;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.circumradiusFromSide()));
            resetFormulas(key, new int[]{Measure.Side.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.circumradiusFromSide(side)));
            Expression r = Sum.product(
                    side,
                    new Fraction2(1,2),
                    Sum.sum(MathUtils.makeFraction(6,1),
                            MathUtils.makeFraction(2,1))
                    );

            circumradius = r;

            getResult(key).addNode(new TokenNode(formulas.format(key, circumradius)));
            endEdit(key);

        }
    }

    /**
     * Diagonal times Fraction2(1, 2); for example, a diagonal of 6 gives a circumradius of 3, the
     * inverse of deriveDiagonalFromCircumradius.
     */
    public void deriveCircumradiusFromDiagonal() {
        if (diagonal != null) {
            Measure measure = Measure.Circumradius;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.circumradiusFromDiagonal()));
            resetFormulas(key, new int[]{Measure.Diagonal.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.circumradiusFromDiagonal(diagonal)));
            Expression r = Sum.product(
                    diagonal,
                    new Fraction2(1, 2));
            
            circumradius = r;

            getResult(key).addNode(new TokenNode(formulas.format(key, circumradius)));
            endEdit(key);
        }
    }
    
    /**
     * Used for the circumradius only when neither diagonal nor side is known.
     */
    public void deriveCircumradiusFromArea() {
        if (second != null) {
            Measure measure = Measure.Circumradius;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.circumradiusFromArea()));
            resetFormulas(key, new int[]{Measure.Area.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.circumradiusFromArea(second)));
            Expression r = Sum.scale(
                    Sum.product(
                    second,
                    new Fraction2(1, 3)),
                    new Fraction(1, 2));
            
            circumradius = r;

            getResult(key).addNode(new TokenNode(formulas.format(key, circumradius)));
            endEdit(key);
        }
    }

    /**
     * Used for the diagonal only when circumradius is unknown.
     */
    public void deriveDiagonalFromSide() {
        if (side != null) {
            Measure measure = Measure.Diagonal;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.diagonalFromSide()));
            resetFormulas(key, new int[]{Measure.Side.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.diagonalFromSide(side)));
            Expression r = Sum.product(
                    side, 
                    Sum.sum(MathUtils.makeFraction(6, 1), MathUtils.makeFraction(2, 1))
            );
            diagonal = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, diagonal)));
            endEdit(key);
        }
    }
    
    /**
     * Circumradius times Fraction2(2); for example, a circumradius of 3 gives a diagonal of 6.
     */
    public void deriveDiagonalFromCircumradius() {
        if (circumradius != null) {
            Measure measure = Measure.Diagonal;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.diagonalFromCircumradius()));
            resetFormulas(key, new int[]{Measure.Circumradius.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.diagonalFromCircumradius(circumradius)));
            Expression r = Sum.product(
                    circumradius, 
                    new Fraction2(2)
            );
            diagonal = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, diagonal)));
            endEdit(key);
        }
    }

    /**
     * Used for the span only when inradius is unknown.
     */
    public void deriveSpanFromSide() {
        if (side != null) {
            Measure measure = Measure.Span;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.spanFromSide()));
            resetFormulas(key, new int[]{Measure.Side.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.spanFromSide(side)));
            Expression r = Sum.product(side, Sum.sum(
                            MathUtils.makeFraction(3,1), 
                            new Fraction2(2)
                    )
            );
            span = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, span)));
            endEdit(key);
        }
    }

    /**
     * Inradius times Fraction2(2); for example, an inradius of 5 gives a span of 10.
     */
    public void deriveSpanFromInradius() {
        if (inradius != null) {
            Measure measure = Measure.Span;
            int key = measure.ordinal();

            beginEdit(key);
            getResult(key).addNode(new TokenNode(formulas.spanFromInradius()));
            resetFormulas(key, new int[]{Measure.Inradius.ordinal()});
            getResult(key).addNode(new TokenNode(formulas.spanFromInradius(inradius)));
            Expression r = Sum.product(inradius, new Fraction2(2));
            span = r;
            getResult(key).addNode(new TokenNode(formulas.format(key, span)));
            endEdit(key);
        }
    }

    /**
     * Builds two named groups for display, using formula nodes called without arguments so they
     * show the general forms. The order in which nodes are added is the display order.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> cells = new ArrayList<>();

        // The first group holds the side-based formulas for every other measure.
        NodeGroup cell_1 = new NodeGroup();
        cell_1.setName(Translator.translate("Wzory podstawowe"));
        cell_1.addNode(new TokenNode(formulas.areaSteps()));
        cell_1.addNode(new TokenNode(formulas.perimeterFromSide()));
        cell_1.addNode(new TokenNode(formulas.inradiusFromSide()));
        cell_1.addNode(new TokenNode(formulas.circumradiusFromSide()));
        cell_1.addNode(new TokenNode(formulas.spanFromSide()));
        cell_1.addNode(new TokenNode(formulas.diagonalFromSide()));
        cells.add(cell_1);
        
        // The second group holds the alternative routes that canDerive can take when the side is
        // not the source.
        NodeGroup cell_2 = new NodeGroup();
        cell_2.setName(Translator.translate("Wzory uzupełniające"));
        cell_2.addNode(new TokenNode(formulas.areaFromCircumradius()));
        cell_2.addNode(new TokenNode(formulas.areaFromInradius(), 1));
        
        cell_2.addNode(new TokenNode(formulas.sideFromArea()));
        cell_2.addNode(new TokenNode(formulas.sideFromPerimeter()));
        cell_2.addNode(new TokenNode(formulas.sideFromDiagonal()));
        cell_2.addNode(new TokenNode(formulas.sideFromInradius()));
        cell_2.addNode(new TokenNode(formulas.sideFromCircumradius()));
        cell_2.addNode(new TokenNode(formulas.sideFromSpan(), 1));
        
        cell_2.addNode(new TokenNode(formulas.circumradiusFromArea()));
        cell_2.addNode(new TokenNode(formulas.circumradiusFromDiagonal(), 1));
                
        cell_2.addNode(new TokenNode(formulas.inradiusFromArea()));
        cell_2.addNode(new TokenNode(formulas.inradiusFromSpan()));
        cells.add(cell_2);

        return cells;
    }

    /**
     * Always true for this shape.
     */
    @Override
    public boolean supportsEdit() {
        return true;
    }
}

/*
 * Holds seven measurements of a regular octagon: side, diagonal, span, inradius and circumradius
 * in its own fields, and perimeter and area in the inherited first and second slots. It fills in
 * the rows the user leaves unset from the rows the user enters. A value arrives through
 * createResult, which validates it with buildResult and then stores it through a setter that
 * reports old and new values to setInputWithChange. invalidate then repeatedly asks canDerive
 * which rows can be computed from rows already known. Each chosen derive method writes its field
 * and records the general formula, the substituted formula and the result for that row between
 * beginEdit and endEdit. Row numbers throughout are OctagonDimension ordinals, and getCell,
 * setCell and createResult all map them to the same fields.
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
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

// Regular octagon: relations between side, diagonal, span, radii, perimeter and area.
public class RegularOctagon extends ShapeTaskBase {

    /**
     * A null field means the row has no value, and each derive method returns without doing
     * anything when its source field is null.
     */
    private Expression side;
    private Expression diagonal;
    private Expression span;
    private Expression inradius;
    private Expression circumradius;

    /**
     * Builds the formula tokens shown for each row from the task's own data and labels.
     */
    private OctagonFormulas formulas;

    /**
     * Takes the CellStore returned by OctagonFormulas.defaultTemplates and continues through the
     * constructor that adds default labels.
     */
    public RegularOctagon() {
        this(OctagonFormulas.defaultTemplates());
    }

    /**
     * Pairs the given cells with OctagonFormulas.defaultLabels.
     */
    public RegularOctagon(CellStore cells) {
        this(cells, OctagonFormulas.defaultLabels());
    }

    public RegularOctagon(CellStore cells, LinkedHashMap<Integer, String> labels) {
        this.data = cells;
        this.labels = labels;
        // Assigned last because OctagonFormulas is given this.data and this.labels, which must
        // already hold the values passed in.
        this.formulas = new OctagonFormulas(this.data, this.labels);
    }

    @Override
    public String getTitle() {
        return getLabel();
    }

    /**
     * Static, so the translated name is available without an instance; getTitle returns the same
     * text.
     */
    public static String getLabel() {
        return Translator.translate("Ośmiokąt foremny");
    }

    @Override
    public ShapeType getKeys() {
        return ShapeType.Octagon;
    }

    public Expression getSide() {
        return side;
    }

    public void setSide(Expression value) {
        // The old value is captured before the field is overwritten, so setInputWithChange
        // receives both old and new values for the Side row. The other four setters follow the
        // same order for their own rows.
        Expression previous = side;
        side = value;
        setInputWithChange(OctagonDimension.Side.ordinal(), side, previous);
    }

    public Expression getDiagonal() {
        return diagonal;
    }

    public void setDiagonal(Expression value) {
        Expression previous = diagonal;
        diagonal = value;
        setInputWithChange(OctagonDimension.Diagonal.ordinal(), diagonal, previous);
    }

    public Expression getSpan() {
        return span;
    }

    public void setSpan(Expression value) {
        Expression previous = span;
        span = value;
        setInputWithChange(OctagonDimension.Span.ordinal(), span, previous);
    }

    public Expression getInradius() {
        return inradius;
    }

    public void setInradius(Expression value) {
        Expression previous = inradius;
        inradius = value;
        setInputWithChange(OctagonDimension.Inradius.ordinal(), inradius, previous);
    }

    public Expression getCircumradius() {
        return circumradius;
    }

    public void setCircumradius(Expression value) {
        Expression previous = circumradius;
        circumradius = value;
        setInputWithChange(OctagonDimension.Circumradius.ordinal(), circumradius, previous);
    }

    // Keeps perimeter in the shared slot.
    @Override
    public void setFirst(Expression value) {
        // Read before super.setFirst replaces it; afterwards first holds the new perimeter, which
        // is reported under the Perimeter row.
        Expression previous = first;
        super.setFirst(value);
        setInputWithChange(OctagonDimension.Perimeter.ordinal(), first, previous);
    }

    // Keeps area in the shared slot.
    @Override
    public void setSecond(Expression value) {
        // Same order as setFirst, but the change is reported under the Area row.
        Expression previous = second;
        super.setSecond(value);
        setInputWithChange(OctagonDimension.Area.ordinal(), second, previous);
    }

    // Clears cached cells for the base shape and this task.
    @Override
    public void clearAll() {
        // Only the five fields of this class are nulled here; first and second are not reset in
        // this method.
        side = null;
        diagonal = null;
        span = null;
        inradius = null;
        circumradius = null;
        super.clearAll();
    }

    // Stores the value directly in the field of the given row.
    @Override
    public void setCell(int cellIndex, Expression expression) {
        // cellIndex must be an OctagonDimension ordinal; any value outside 0 to values().length -
        // 1 throws ArrayIndexOutOfBoundsException.
        OctagonDimension field = OctagonDimension.values()[cellIndex];

        // Writes the field directly, unlike the setters, so setInputWithChange is not called;
        // clearCaches uses this path to null derived rows.
        switch (field) {
            case Side -> side = expression;
            case Area -> second = expression;
            case Perimeter -> first = expression;
            case Diagonal -> diagonal = expression;
            case Span -> span = expression;
            case Inradius -> inradius = expression;
            case Circumradius -> circumradius = expression;
        }
    }

    // Validates a new value for the row and stores it; returns the validation only when it has errors.
    @Override
    public Validation createResult(int row, Expression expression) {
        OctagonDimension field = OctagonDimension.values()[row];

        Validation validation = null;
        // Only a value with content is validated. recalculateRow(row) runs first, then
        // buildResult, and any error returns before the field changes.
        if (hasContent(expression)) {
            this.recalculateRow(row);
            validation = buildResult(row, expression);
            if (validation.hasErrors()) {
                return validation;
            }
        }

        // Reached when there is no content or the validation has no errors. Storing goes through
        // the setters so the change is reported. Null is returned on success, even when the
        // validation carried non-error messages.
        switch (field) {
            case Side -> setSide(expression);
            case Area -> setSecond(expression);
            case Perimeter -> setFirst(expression);
            case Diagonal -> setDiagonal(expression);
            case Span -> setSpan(expression);
            case Inradius -> setInradius(expression);
            case Circumradius -> setCircumradius(expression);
        }
        return null;
    }

    private Validation buildResult(int row, Expression expression) {
        // The validation is tied to the row and to the store's current cell for that row.
        Validation validation = new Validation(row, data.getCell(row));
        Bounds bounds = new Bounds(expression.evaluate());
        // An unrepresentable scale yields one error message and skips the range check entirely.
        if (MathUtils.isUnrepresentable(bounds.getScale())) {
            validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
        } else {
            // For a zero or negative scale the minimum is set to 0 inclusive while the maximum is
            // kept. For example, a scale of -3 with a max of 10 is checked against the range from
            // 0 inclusive to 10.
            if (bounds.getScale() <= 0) {
                bounds.setMin(0);
                bounds.setMinInclusive(true);
            }
            checkRange(validation, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
        }
        return validation;
    }

    // Clears the values of the derived rows.
    @Override
    public void clearCaches() {
        // Each row in dirtyRows is nulled through setCell before super.clearCaches runs, so
        // dirtyRows is read in its current state.
        for (Integer row : dirtyRows) {
            setCell(row, null);
        }
        super.clearCaches();
    }

    // Returns the stored value for the requested row.
    @Override
    public Expression getCell(int row) {
        OctagonDimension field = OctagonDimension.values()[row];

        // Reads through the getters, so perimeter and area come from getFirst and getSecond.
        Expression expression = null;
        switch (field) {
            case Side -> expression = getSide();
            case Area -> expression = getSecond();
            case Perimeter -> expression = getFirst();
            case Diagonal -> expression = getDiagonal();
            case Span -> expression = getSpan();
            case Inradius -> expression = getInradius();
            case Circumradius -> expression = getCircumradius();
        }
        return expression;
    }

    // Copies rows containing fixed inputs to determine which cells can be derived.
    @Override
    protected void invalidate() {
        // recomputeInputs runs first so inputRows is current. The clones let available grow
        // without changing inputRows or dirtyRows.
        recomputeInputs();
        ArrayList<Integer> available = (ArrayList<Integer>) inputRows.clone();
        available.addAll((ArrayList<Integer>) dirtyRows.clone());

        boolean derived;
        // Example, assuming markDirty records rows in dirtyRows, with only Perimeter entered. Pass
        // one derives Side from Perimeter. Pass two finds Side available and derives Area,
        // Diagonal, Span, Inradius and Circumradius from it; Circumradius uses Side because
        // Diagonal is not yet in available. Pass three derives nothing and stops.
        do {
            derived = false;

            // The seven checks run in a fixed order on each pass. A row derived earlier in the
            // same pass is not yet in available, so it cannot serve as a source until the next
            // pass.
            if (canDerive(OctagonDimension.Side, available)) {
                this.markDirty(OctagonDimension.Side.ordinal());
                derived = true;
            }
            if (canDerive(OctagonDimension.Area, available)) {
                this.markDirty(OctagonDimension.Area.ordinal());
                derived = true;
            }
            if (canDerive(OctagonDimension.Perimeter, available)) {
                this.markDirty(OctagonDimension.Perimeter.ordinal());
                derived = true;
            }
            if (canDerive(OctagonDimension.Diagonal, available)) {
                this.markDirty(OctagonDimension.Diagonal.ordinal());
                derived = true;
            }
            if (canDerive(OctagonDimension.Span, available)) {
                this.markDirty(OctagonDimension.Span.ordinal());
                derived = true;
            }
            if (canDerive(OctagonDimension.Inradius, available)) {
                this.markDirty(OctagonDimension.Inradius.ordinal());
                derived = true;
            }
            if (canDerive(OctagonDimension.Circumradius, available)) {
                this.markDirty(OctagonDimension.Circumradius.ordinal());
                derived = true;
            }
            // Rows in dirtyRows join available only here, after all seven checks. Duplicates do no
            // harm, since available is only queried with contains. The loop ends on a pass where
            // no check returns true.
            available.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (derived);
    }

    /**
     * Returns true only when the field is not yet available and one of its sources is. The first
     * available source in the if-else chain wins, so the chain order decides which formula is
     * used. The flag is set even when the derive method returns early because its source field is
     * null.
     */
    private boolean canDerive(OctagonDimension field, ArrayList<Integer> available) {
        boolean changed = false;

        if (!available.contains(field.ordinal())) {
            switch (field) {
                // Side accepts every other row as a source, tried in the order Perimeter, Span,
                // Diagonal, Inradius, Circumradius, Area.
                case Side -> {
                    if (available.contains(OctagonDimension.Perimeter.ordinal())) {
                        deriveSideFromPerimeter();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Span.ordinal())) {
                        deriveSideFromSpan();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Diagonal.ordinal())) {
                        deriveSideFromDiagonal();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Inradius.ordinal())) {
                        deriveSideFromInradius();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Circumradius.ordinal())) {
                        deriveSideFromCircumradius();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Area.ordinal())) {
                        deriveSideFromArea();
                        changed = true;
                    }
                }
                // Area prefers either radius over Side.
                case Area -> {
                    if (available.contains(OctagonDimension.Inradius.ordinal())) {
                        deriveAreaFromInradius();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Circumradius.ordinal())) {
                        deriveAreaFromCircumradius();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Side.ordinal())) {
                        deriveAreaFromSide();
                        changed = true;
                    }
                }
                // Perimeter has Side as its only source.
                case Perimeter -> {
                    if (available.contains(OctagonDimension.Side.ordinal())) {
                        derivePerimeterFromSide();
                        changed = true;
                    }
                }
                case Span -> {
                    if (available.contains(OctagonDimension.Inradius.ordinal())) {
                        deriveSpanFromInradius();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Side.ordinal())) {
                        deriveSpanFromSide();
                        changed = true;
                    }
                }
                // Diagonal prefers Circumradius over Side; Circumradius in turn prefers Diagonal,
                // and the available check keeps these two from overwriting each other.
                case Diagonal -> {
                    if (available.contains(OctagonDimension.Circumradius.ordinal())) {
                        deriveDiagonalFromCircumradius();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Side.ordinal())) {
                        deriveDiagonalFromSide();
                        changed = true;
                    }
                }
                case Inradius -> {
                    if (available.contains(OctagonDimension.Span.ordinal())) {
                        deriveInradiusFromSpan();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Side.ordinal())) {
                        deriveInradiusFromSide();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Area.ordinal())) {
                        deriveInradiusFromArea();
                        changed = true;
                    }
                }
                case Circumradius -> {
                    if (available.contains(OctagonDimension.Diagonal.ordinal())) {
                        deriveCircumradiusFromDiagonal();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Side.ordinal())) {
                        deriveCircumradiusFromSide();
                        changed = true;
                    } else if (available.contains(OctagonDimension.Area.ordinal())) {
                        deriveCircumradiusFromArea();
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    // Fills rows with formulas for deriving side from perimeter.
    public void deriveSideFromPerimeter() {
        // Between beginEdit and endEdit the row gets three tokens: the general formula, the
        // formula with the source value substituted, and the formatted result. resetFormulas
        // receives the source rows in between. side is assigned before the third token because
        // formulas.format is handed the new value. Every derive method below follows this same
        // sequence.
        if (first != null) {
            int row = OctagonDimension.Side.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.sideFromPerimeter()));
            resetFormulas(row, new int[]{OctagonDimension.Perimeter.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.sideFromArea2(first)));
            // Perimeter times Fraction2(1, 8); derivePerimeterFromSide uses Fraction2(8) in the
            // other direction.
            side = Sum.product(first, new Fraction2(1, 8));
            getResult(row).addNode(new TokenNode(formulas.format(row, side)));
            endEdit(row);
        }
    }

    // Derives side from area.
    public void deriveSideFromArea() {
        // Area is the last source canDerive tries for Side.
        if (second != null) {
            int row = OctagonDimension.Side.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.sideFromArea()));
            resetFormulas(row, new int[]{OctagonDimension.Area.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.sideFromArea(second)));
            // Built inside out: makeFraction(2, 1) summed with Fraction2(-1), multiplied with the
            // area and Fraction2(1, 2), and the whole product scaled by Fraction(1, 2).
            side = Sum.scale(Sum.product(second, Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(-1)), new Fraction2(1, 2)), new Fraction(1, 2));
            getResult(row).addNode(new TokenNode(formulas.format(row, side)));
            endEdit(row);
        }
    }

    public void deriveSideFromInradius() {
        // Tried for Side only when Perimeter, Span and Diagonal are unavailable.
        if (inradius != null) {
            int row = OctagonDimension.Side.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.sideFromInradius()));
            resetFormulas(row, new int[]{OctagonDimension.Inradius.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.sideFromInradius(inradius)));
            // A three-factor product: the inradius, Fraction2(2), and the same sum of
            // makeFraction(2, 1) and Fraction2(-1) used by deriveSideFromSpan and
            // deriveSideFromArea.
            side = Sum.product(inradius, new Fraction2(2), Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(-1)));
            getResult(row).addNode(new TokenNode(formulas.format(row, side)));
            endEdit(row);
        }
    }

    public void deriveSideFromCircumradius() {
        if (circumradius != null) {
            int row = OctagonDimension.Side.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.sideFromCircumradius()));
            resetFormulas(row, new int[]{OctagonDimension.Circumradius.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.sideFromCircumradius(circumradius)));
            // sidePerCircumradius builds a new expression on each call, so this result shares no
            // node with other rows.
            side = Sum.product(circumradius, sidePerCircumradius());
            getResult(row).addNode(new TokenNode(formulas.format(row, side)));
            endEdit(row);
        }
    }

    public void deriveSideFromSpan() {
        // Second choice for Side, after Perimeter.
        if (span != null) {
            int row = OctagonDimension.Side.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.sideFromSpan()));
            resetFormulas(row, new int[]{OctagonDimension.Span.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.sideFromSpan(span)));
            // Same sum factor as in deriveSideFromInradius, but without Fraction2(2).
            side = Sum.product(span, Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(-1)));
            getResult(row).addNode(new TokenNode(formulas.format(row, side)));
            endEdit(row);
        }
    }

    public void deriveSideFromDiagonal() {
        if (diagonal != null) {
            int row = OctagonDimension.Side.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.sideFromDiagonal()));
            resetFormulas(row, new int[]{OctagonDimension.Diagonal.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.sideFromDiagonal(diagonal)));
            // Reuses sidePerCircumradius with the diagonal and Fraction2(1, 2) as the other two
            // factors.
            side = Sum.product(new Fraction2(1, 2), diagonal, sidePerCircumradius());
            getResult(row).addNode(new TokenNode(formulas.format(row, side)));
            endEdit(row);
        }
    }

    public void derivePerimeterFromSide() {
        // Only path to Perimeter; the result goes into the inherited first slot, which setFirst
        // also writes.
        if (side != null) {
            int row = OctagonDimension.Perimeter.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.perimeterFromSide()));
            resetFormulas(row, new int[]{OctagonDimension.Side.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.sideFromPerimeter(side)));
            // side times Fraction2(8).
            first = Sum.product(side, new Fraction2(8));
            getResult(row).addNode(new TokenNode(formulas.format(row, first)));
            endEdit(row);
        }
    }

    public void deriveAreaFromSide() {
        // Last choice for Area, used only when neither radius is available.
        if (side != null) {
            int row = OctagonDimension.Area.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.defaultTemplatesRows()));
            resetFormulas(row, new int[]{OctagonDimension.Side.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.areaFromSide(side)));
            // Product of the side scaled by Fraction(2), Fraction2(2), and the sum of
            // makeFraction(2, 1) with Fraction2(1); stored in second, the Area slot.
            second = Sum.product(
                    Sum.scale(side, new Fraction(2)),
                    new Fraction2(2),
                    Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(1))
            );
            getResult(row).addNode(new TokenNode(formulas.format(row, second)));
            endEdit(row);
        }
    }

    public void deriveAreaFromInradius() {
        // First choice for Area.
        if (inradius != null) {
            int row = OctagonDimension.Area.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.areaFromInradius()));
            resetFormulas(row, new int[]{OctagonDimension.Inradius.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.areaFromInradius(inradius)));
            // Same shape as deriveAreaFromSide, but with the inradius, Fraction2(8) and
            // Fraction2(-1).
            second = Sum.product(Sum.scale(inradius, new Fraction(2)), new Fraction2(8), Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(-1)));
            getResult(row).addNode(new TokenNode(formulas.format(row, second)));
            endEdit(row);
        }
    }

    public void deriveAreaFromCircumradius() {
        if (circumradius != null) {
            int row = OctagonDimension.Area.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.areaFromCircumradius()));
            resetFormulas(row, new int[]{OctagonDimension.Circumradius.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.areaFromCircumradius(circumradius)));
            // Product of the circumradius scaled by Fraction(2), Fraction2(2) and makeFraction(2,
            // 1), with no sum factor.
            second = Sum.product(Sum.scale(circumradius, new Fraction(2)), new Fraction2(2), MathUtils.makeFraction(2, 1));
            getResult(row).addNode(new TokenNode(formulas.format(row, second)));
            endEdit(row);
        }
    }

    public void deriveInradiusFromSide() {
        // Second choice for Inradius, after Span.
        if (side != null) {
            int row = OctagonDimension.Inradius.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.inradiusFromSide()));
            resetFormulas(row, new int[]{OctagonDimension.Side.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.inradiusFromSide(side)));
            // Shares the sum of makeFraction(2, 1) and Fraction2(1) with deriveSpanFromSide; here
            // it is multiplied with the side and Fraction2(1, 2).
            inradius = Sum.product(side, new Fraction2(1, 2), Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(1)));
            getResult(row).addNode(new TokenNode(formulas.format(row, inradius)));
            endEdit(row);
        }
    }

    public void deriveInradiusFromSpan() {
        if (span != null) {
            int row = OctagonDimension.Inradius.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.inradiusFromSpan()));
            resetFormulas(row, new int[]{OctagonDimension.Span.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.inradiusFromSpan(span)));
            // span times Fraction2(1, 2); deriveSpanFromInradius uses Fraction2(2) in the other
            // direction.
            inradius = Sum.product(span, new Fraction2(1, 2));
            getResult(row).addNode(new TokenNode(formulas.format(row, inradius)));
            endEdit(row);
        }
    }

    public void deriveInradiusFromArea() {
        // Last choice for Inradius; reads the area from the inherited second field.
        if (second != null) {
            int row = OctagonDimension.Inradius.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.inradiusFromArea()));
            resetFormulas(row, new int[]{OctagonDimension.Area.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.inradiusFromArea(second)));
            // The area scaled by Fraction(1, 2) is multiplied by a second factor. That factor is
            // the sum of makeFraction(2, 1) and Fraction2(1), times Fraction2(1, 8), scaled by
            // Fraction(1, 2).
            inradius = Sum.product(Sum.scale(second, new Fraction(1, 2)), Sum.scale(Sum.product(Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(1)), new Fraction2(1, 8)), new Fraction(1, 2)));
            getResult(row).addNode(new TokenNode(formulas.format(row, inradius)));
            endEdit(row);
        }
    }

    public void deriveCircumradiusFromSide() {
        if (side != null) {
            int row = OctagonDimension.Circumradius.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.circumradiusFromSide()));
            resetFormulas(row, new int[]{OctagonDimension.Side.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.circumradiusFromSide(side)));
            // circumradiusPerSide is also used by deriveDiagonalFromSide, which adds a
            // Fraction2(2) factor.
            circumradius = Sum.product(side, circumradiusPerSide());
            getResult(row).addNode(new TokenNode(formulas.format(row, circumradius)));
            endEdit(row);
        }
    }

    // Computes circumradius using geometric relations.
    public void deriveCircumradiusFromDiagonal() {
        if (diagonal != null) {
            int row = OctagonDimension.Circumradius.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.circumradiusFromDiagonal()));
            resetFormulas(row, new int[]{OctagonDimension.Diagonal.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.circumradiusFromDiagonal(diagonal)));
            // First choice for Circumradius. The Fraction2(1, 2) factor pairs with the
            // Fraction2(2) in deriveDiagonalFromCircumradius.
            circumradius = Sum.product(diagonal, new Fraction2(1, 2));
            getResult(row).addNode(new TokenNode(formulas.format(row, circumradius)));
            endEdit(row);
        }
    }

    // Derives the circumradius from area.
    public void deriveCircumradiusFromArea() {
        if (second != null) {
            int row = OctagonDimension.Circumradius.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.circumradiusFromArea()));
            resetFormulas(row, new int[]{OctagonDimension.Area.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.circumradiusFromArea(second)));
            // The area times makeFraction(2, 1), scaled by Fraction(1, 2), then multiplied by
            // Fraction2(1, 2). Tried only when Diagonal and Side are unavailable.
            circumradius = Sum.product(Sum.scale(Sum.product(second, MathUtils.makeFraction(2, 1)), new Fraction(1, 2)), new Fraction2(1, 2));
            getResult(row).addNode(new TokenNode(formulas.format(row, circumradius)));
            endEdit(row);
        }
    }

    public void deriveDiagonalFromSide() {
        if (side != null) {
            int row = OctagonDimension.Diagonal.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.diagonalFromSide()));
            resetFormulas(row, new int[]{OctagonDimension.Side.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.diagonalFromSide(side)));
            // Second choice for Diagonal; the same factor as deriveCircumradiusFromSide, times
            // Fraction2(2).
            diagonal = Sum.product(side, new Fraction2(2), circumradiusPerSide());
            getResult(row).addNode(new TokenNode(formulas.format(row, diagonal)));
            endEdit(row);
        }
    }

    public void deriveDiagonalFromCircumradius() {
        if (circumradius != null) {
            int row = OctagonDimension.Diagonal.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.diagonalFromCircumradius()));
            resetFormulas(row, new int[]{OctagonDimension.Circumradius.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.diagonalFromCircumradius(circumradius)));
            // First choice for Diagonal.
            diagonal = Sum.product(circumradius, new Fraction2(2));
            getResult(row).addNode(new TokenNode(formulas.format(row, diagonal)));
            endEdit(row);
        }
    }

    public void deriveSpanFromSide() {
        if (side != null) {
            int row = OctagonDimension.Span.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.spanFromSide()));
            resetFormulas(row, new int[]{OctagonDimension.Side.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.spanFromSide(side)));
            // Second choice for Span, after Inradius.
            span = Sum.product(side, Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(1)));
            getResult(row).addNode(new TokenNode(formulas.format(row, span)));
            endEdit(row);
        }
    }

    public void deriveSpanFromInradius() {
        if (inradius != null) {
            int row = OctagonDimension.Span.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(formulas.spanFromInradius()));
            resetFormulas(row, new int[]{OctagonDimension.Inradius.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.spanFromInradius(inradius)));
            // First choice for Span.
            span = Sum.product(inradius, new Fraction2(2));
            getResult(row).addNode(new TokenNode(formulas.format(row, span)));
            endEdit(row);
        }
    }

    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        // This local list shadows the inherited data field inside this method; the result lists
        // formula templates only, in two named groups.
        ArrayList<NodeGroup> data = new ArrayList<>();

        NodeGroup formulasGroup = new NodeGroup();
        formulasGroup.setName(Translator.translate("Wzory podstawowe"));
        formulasGroup.addNode(new TokenNode(formulas.defaultTemplatesRows()));
        formulasGroup.addNode(new TokenNode(formulas.perimeterFromSide()));
        formulasGroup.addNode(new TokenNode(formulas.inradiusFromSide()));
        formulasGroup.addNode(new TokenNode(formulas.circumradiusFromSide()));
        formulasGroup.addNode(new TokenNode(formulas.spanFromSide()));
        formulasGroup.addNode(new TokenNode(formulas.diagonalFromSide()));
        data.add(formulasGroup);

        NodeGroup formulasGroup2 =new NodeGroup();
        formulasGroup2.setName(Translator.translate("Wzory uzupełniające"));
        formulasGroup2.addNode(new TokenNode(formulas.areaFromCircumradius()));
        formulasGroup2.addNode(new TokenNode(formulas.areaFromInradius(), 1));
        formulasGroup2.addNode(new TokenNode(formulas.sideFromArea()));
        formulasGroup2.addNode(new TokenNode(formulas.sideFromPerimeter()));
        formulasGroup2.addNode(new TokenNode(formulas.sideFromDiagonal()));
        formulasGroup2.addNode(new TokenNode(formulas.sideFromInradius()));
        formulasGroup2.addNode(new TokenNode(formulas.sideFromCircumradius()));
        formulasGroup2.addNode(new TokenNode(formulas.sideFromSpan(), 1));
        formulasGroup2.addNode(new TokenNode(formulas.circumradiusFromArea()));
        formulasGroup2.addNode(new TokenNode(formulas.circumradiusFromDiagonal(), 1));
        formulasGroup2.addNode(new TokenNode(formulas.inradiusFromArea()));
        formulasGroup2.addNode(new TokenNode(formulas.inradiusFromSpan()));
        data.add(formulasGroup2);
        return data;
    }

    // Factor by which the side is multiplied to get the circumradius.
    private Expression circumradiusPerSide() {
        // Builds a Sum of Fraction2(2) with makeFraction(2, 1) added, then a division Sum by
        // Fraction(1, 2), to which Fraction2(2) is appended as a further operand. A new tree is
        // built on each call, so callers can embed it without sharing nodes.
        Sum difference = new Sum(new Fraction2(2), Sum.Operator.Addition);
        difference.addOperand(MathUtils.makeFraction(2, 1));
        Sum result = new Sum(difference, Sum.Operator.Division, new Fraction(1, 2));
        result.addOperand(new Fraction2(2));
        return result;
    }

    // Factor by which the circumradius is multiplied to get the side.
    private Expression sidePerCircumradius() {
        // Starts an addition Sum of Fraction2(2) and Fraction(1, 2), then appends the negated
        // makeFraction(2, 1) as a third operand. Like circumradiusPerSide, it builds a new tree on
        // each call.
        Sum result = new Sum(
                new Fraction2(2),
                Sum.Operator.Addition,
                new Fraction(1, 2)
        );

        result.addOperand(
                Sum.negate(MathUtils.makeFraction(2, 1))
        );

        return result;
    }

    @Override
    public boolean supportsEdit() {
        // Returns true whatever rows are set.
        return true;
    }
}

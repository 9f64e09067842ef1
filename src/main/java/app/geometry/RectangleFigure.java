/*
 * Models a rectangle as seven linked rows (side a, side b, diagonal, area, perimeter and the two
 * angles) and derives every row the user did not type from the ones they did, recording each
 * derivation as formula text. Typed values enter through createResult, which range-checks them
 * against the rows already known before storing them. invalidate then picks one pair of input
 * rows, in a fixed priority order, and calls the matching compute methods. Those methods write the
 * shared fields directly and build their steps in the result group opened by beginEdit and closed
 * by endEdit. Area and perimeter live in the inherited fields second and first.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.TextStyle;
import app.calc.Validation;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Expression2;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TriangleFormulas;
import symbolic.algebra.TrigFunction;
import app.quadratic.LinearSystemSolver;
import app.quadratic.QuadraticFunction;
import app.quadratic.QuadraticSymbol;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RectangleFigure extends ShapeTaskBase {

    /**
     * Current value of each row; null means the row is neither typed in nor derived yet. The
     * perimeter and area are kept in the inherited first and second fields instead.
     */
    private Expression sideA;
    private Expression sideB;
    private Expression diagonal;
    private Expression alpha;
    private Expression beta;
    /**
     * Right-triangle formula builder whose symbols are mapped onto the rectangle's rows by
     * symbolIndexOf; created lazily by getOrCreateRenderer and reused afterwards.
     */
    private RightTriangleFormulas renderer;
    /**
     * Builds the rectangle-specific formula text (area, perimeter and side steps) from the same
     * settings and labels this figure holds.
     */
    RectangleTask formulas;

    /**
     * Uses default settings from RectangleTask and then chains to the two-argument constructor,
     * which in turn supplies default labels.
     */
    public RectangleFigure() {
        this(RectangleTask.createSettings());
    }

    public RectangleFigure(CellStore settings) {
        this(settings, RectangleTask.createLabels());
    }

    /**
     * The settings and labels go into the inherited data and labels fields before formulas is
     * created, because RectangleTask is built from these same two objects.
     */
    public RectangleFigure(CellStore settings, LinkedHashMap<Integer, String> labels) {
        this.data = settings;
        this.labels = labels;
        formulas = new RectangleTask(data, labels);
    }

    public RectangleTask getFormulas() {
        return formulas;
    }

    @Override
    public String getTitle() {
        return Translator.translate("Prostokąt");
    }

    public Expression getSideA() {
        return sideA;
    }

    /**
     * The previous value is kept so that setInputWithChange receives both the old and the new
     * expression for the SideA row.
     */
    public void setSideA(Expression sideA) {
        Expression old = this.sideA;
        this.sideA = sideA;
        setInputWithChange(RectangleValue.SideA.ordinal(), this.sideA, old);
    }

    public Expression getSideB() {
        return sideB;
    }

    public void setSideB(Expression sideB) {
        Expression old = this.sideB;
        this.sideB = sideB;
        setInputWithChange(RectangleValue.SideB.ordinal(), this.sideB, old);
    }

    public Expression getDiagonal() {
        return diagonal;
    }

    public void setDiagonal(Expression diagonal) {
        Expression old = this.diagonal;
        this.diagonal = diagonal;
        setInputWithChange(RectangleValue.Diagonal.ordinal(), this.diagonal, old);
    }

    public Expression getAlpha() {
        return alpha;
    }

    /**
     * Non-null angles are made visible before they are registered; the same happens in setBeta and
     * in computeComplementaryAngle.
     */
    public void setAlpha(Expression alpha) {
        Expression old = this.alpha;
        this.alpha = alpha;
        if (this.alpha != null)
            this.alpha.setVisible(true);
        setInputWithChange(RectangleValue.Alpha.ordinal(), this.alpha, old);
    }

    public Expression getBeta() {
        return beta;
    }

    public void setBeta(Expression beta) {
        Expression old = this.beta;
        this.beta = beta;
        if (this.beta != null)
            this.beta.setVisible(true);
        setInputWithChange(RectangleValue.Beta.ordinal(), this.beta, old);
    }

    /**
     * Perimeter setter: the old value must be read before super.setFirst replaces it, so that
     * setInputWithChange gets the pair for the Perimeter row.
     */
    @Override
    public void setFirst(Expression first) {
        Expression old = this.first;
        super.setFirst(first);
        setInputWithChange(RectangleValue.Perimeter.ordinal(), this.first, old);
    }

    /**
     * Area setter, built the same way as setFirst but for the Area row and the inherited second
     * field.
     */
    @Override
    public void setSecond(Expression second) {
        Expression old = this.second;
        super.setSecond(second);
        setInputWithChange(RectangleValue.Area.ordinal(), this.second, old);
    }

    @Override
    public ShapeType getKeys() {
        return ShapeType.Rectangle;
    }

    /**
     * Stores a value without calling setInputWithChange, unlike the setters. The compute methods
     * use it to place derived results, so derived rows are not reported as inputs. index must be a
     * valid RectangleValue ordinal, otherwise values() throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setCell(int index, Expression values) {
        RectangleValue v = RectangleValue.values()[index];
        switch (v) {
            case SideA:
                sideA = values;
                break;
            case SideB:
                sideB = values;
                break;
            case Diagonal:
                diagonal = values;
                break;
            case Area:
                second = values;
                break;
            case Perimeter:
                first = values;
                break;
            case Alpha:
                alpha = values;
                break;
            case Beta:
                beta = values;
                break;
        }
    }

    /**
     * Entry point for a typed value. A non-null value is recalculated and bounds-checked first,
     * and the first Validation that has errors is returned without storing anything. Otherwise the
     * value is stored through its setter and null is returned, so null means the value was
     * accepted. A null expr skips the checks and goes straight to the setter, which clears that
     * row.
     */
    @Override
    public Validation createResult(int index, Expression expr) {
        RectangleValue v = RectangleValue.values()[index];
        if (hasContent(expr)) {
            recalculateRow(index);
            Validation r = evaluate(index, expr);
            if (r.hasErrors()) //If evaluation failed then stop
                return r;
        }
        // Uses the setters rather than setCell so that the change is recorded as user input
        // through setInputWithChange.
        switch (v) {
            case SideA:
                setSideA(expr);
                break;
            case SideB:
                setSideB(expr);
                break;
            case Diagonal:
                setDiagonal(expr);
                break;
            case Area:
                setSecond(expr);
                break;
            case Perimeter:
                setFirst(expr);
                break;
            case Alpha:
                setAlpha(expr);
                break;
            case Beta:
                setBeta(expr);
                break;
        }
        return null;
    }
    
    /**
     * Any non-null expression counts as content, so createResult checks every non-null value
     * against the bounds.
     */
    @Override
    protected boolean hasContent(Expression expr) {
       return expr != null;
    }

    /**
     * Evaluates the expression once to a double and wraps it in Bounds, which applyBounds then
     * narrows. Returns null for a null expression.
     */
    private Validation evaluate(int index, Expression expr) {
        return expr != null ? applyBounds(index, expr, new Bounds(expr.evaluate())) : null;
    }

    /**
     * Checks one typed value against limits derived from the other known rows. bounds carries the
     * value (getScale) plus a min and max that each case tightens. A limit is applied only when
     * the value already reaches it and the current limit is looser. With d = 5 and a typed a of 6,
     * the max becomes 5 inclusive. With a = 4 no max is set. The narrowed limits are then passed
     * to checkRange.
     */
    protected Validation applyBounds(int index, Expression expr, Bounds bounds) {
        RectangleValue value = RectangleValue.values()[index];
        Validation r = new Validation(index, data.getCell(index));
        // A value that cannot be represented, as judged by MathUtils.isUnrepresentable, is
        // rejected at once with a single error and no range check.
        if (MathUtils.isUnrepresentable(bounds.getScale())) {
            r.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            return r;
        }
        // A zero or negative value sets the lower limit to 0 inclusive before the case-specific
        // checks run.
        if (bounds.getScale() <= 0) {
            bounds.setMin(0);
            bounds.setMinInclusive(true);
        }
        switch (value) {
            // A side is capped by the diagonal, since a leg cannot exceed the hypotenuse, and by
            // half the perimeter, since a + b = P / 2. For example, P = 14 caps a side at 7.
            case SideA: {
                //must not be greater than diagonal
                if (isRowAvailable(diagonal)) {
                    double d = diagonal.evaluate();
                    if (bounds.getScale() >= d && bounds.getMax() >= d) {
                        bounds.setMax(d);
                        bounds.setMaxInclusive(true);
                    }
                }
                //must not be greater than half of perimeter
                if (isRowAvailable(first)) {
                    double p = first.evaluate() / 2;
                    if (bounds.getScale() >= p && bounds.getMax() >= p) {
                        bounds.setMax(p);
                        bounds.setMaxInclusive(true);
                    }
                }

                break;
            }
            // Same caps as for side a: the diagonal and half of the perimeter.
            case SideB: {
                //must not be greater than diagonal
                if (isRowAvailable(diagonal)) {
                    double d = diagonal.evaluate();
                    if (bounds.getScale() >= d && bounds.getMax() >= d) {
                        bounds.setMax(d);
                        bounds.setMaxInclusive(true);
                    }
                }
                //must not be greater than half of perimeter
                if (isRowAvailable(first)) {
                    double p = first.evaluate() / 2;
                    if (bounds.getScale() >= p && bounds.getMax() >= p) {
                        bounds.setMax(p);
                        bounds.setMaxInclusive(true);
                    }

                }
                break;

            }
            // The diagonal gets lower limits from each side, from sqrt(2S) and from P / (2√2), and
            // an upper limit from P / 2. With S = 12 the lower limit is sqrt(24) ≈ 4.90. With P =
            // 14 the lower limit is ≈ 4.95 and the upper limit is 7.
            case Diagonal: {

                if (isRowAvailable(sideA)) {
                    //must be greater than or equals to side a
                    double a = sideA.evaluate();
                    // Both the value and the current min must be at or below a for the min to be
                    // raised to a.
                    if (bounds.getScale() <= a && bounds.getMin() <= a) {
                        bounds.setMin(a);
                        bounds.setMinInclusive(true);
                    }
                }
                if (isRowAvailable(sideB)) {
                    //must be greater than or equals to side b
                    double b = sideB.evaluate();
                    if (bounds.getScale() <= b && bounds.getMin() <= b) {
                        bounds.setMin(b);
                        bounds.setMinInclusive(true);
                    }
                }
                if (isRowAvailable(second)) {
                    //must be greater than square root of double area
                    double s = MathUtils.power(second.evaluate() * 2, 0.5);
                    // The area-based lower limit is strict (minInclusive false), unlike the
                    // side-based limits above.
                    if (bounds.getScale() < s && bounds.getMin() < s) {
                        bounds.setMin(s);
                        bounds.setMinInclusive(false);
                    }
                }
                if (isRowAvailable(first)) {
                    //must be greater than or equals to p / (2 * sqrt(2))
                    double p = first.evaluate() / (2 * MathUtils.power(2.0, 0.5));
                    // Lower limit from the perimeter. For P = 14 it is 14 / 2.828 ≈ 4.95, and it
                    // is exclusive.
                    if (bounds.getScale() < p && bounds.getMin() < p) {
                        bounds.setMin(p);
                        bounds.setMinInclusive(false);
                    }
                    //must not be greater than p / 2
                    p = first.evaluate() / 2;
                    // Upper limit P / 2, reached as one side tends to zero. For P = 14 it is 7,
                    // and it is inclusive.
                    if (bounds.getScale() >= p && bounds.getMax() >= p) {
                        bounds.setMax(p);
                        bounds.setMaxInclusive(true);
                    }
                }
                break;
            }
            case Area: {
                // Area upper limits, both exclusive: d² / 2 from the diagonal (d = 5 gives 12.5)
                // and (P / 4)² from the perimeter (P = 14 gives 12.25).
                if (isRowAvailable(diagonal)) {
                    //must be less than half of the diagonal square
                    double s = MathUtils.power(diagonal.evaluate(), 2.0) / 2;
                    if (bounds.getScale() > s && bounds.getMax() > s) {
                        bounds.setMax(s);
                        bounds.setMaxInclusive(false);
                    }
                }
                if (isRowAvailable(first)) {
                    //must be less than square of quarter of perimeter
                    double s = MathUtils.power(first.evaluate() / 4, 2.0);
                    if (bounds.getScale() > s && bounds.getMax() > s) {
                        bounds.setMax(s);
                        bounds.setMaxInclusive(false);
                    }
                }
                break;
            }


            case Perimeter: {
                // Perimeter limits from the other rows. From the area there is an exclusive
                // minimum of 4√S (S = 12 gives ≈ 13.86). From the diagonal there is an exclusive
                // maximum of 2√2·d and an inclusive minimum of 2d (d = 5 gives ≈ 14.14 and 10).
                // From the sides there are inclusive minimums of 2a and 2b.
                if (isRowAvailable(second)) {
                    //must be greater than four times root of area
                    double c = 4 * MathUtils.power(second.evaluate(), 0.5);
                    if (bounds.getScale() < c && bounds.getMin() < c) {
                        bounds.setMin(c);
                        bounds.setMinInclusive(false);
                    }
                }
                if (isRowAvailable(diagonal)) {
                    //must be less than or equals to 2 * sqrt(2) * diagonal
                    double c = 2 * MathUtils.power(2.0, 0.5) * diagonal.evaluate();
                    if (bounds.getScale() > c && bounds.getMax() > c) {
                        bounds.setMax(c);
                        bounds.setMaxInclusive(false);
                    }
                    //must be greater than or equals to 2 * diagonal
                    c = 2 * diagonal.evaluate();
                    // This minimum of 2d is inclusive, while the 2√2·d maximum above is exclusive.
                    if (bounds.getScale() <= c && bounds.getMin() <= c) {
                        bounds.setMin(c);
                        bounds.setMinInclusive(true);
                    }
                }
                if (isRowAvailable(sideA)) {
                    //must be greater than or equals to 2 * sideA
                    double c = 2 * sideA.evaluate();
                    if (bounds.getScale() <= c && bounds.getMin() <= c) {
                        bounds.setMin(c);
                        bounds.setMinInclusive(true);
                    }
                }
                if (isRowAvailable(sideB)) {
                    //must be greater than or equals to 2 * sideB
                    double c = 2 * sideB.evaluate();
                    if (bounds.getScale() <= c && bounds.getMin() <= c) {
                        bounds.setMin(c);
                        bounds.setMinInclusive(true);
                    }
                }
                break;
            }

            case Alpha: {
                //angle must not be greater than 90 degrees
                if (bounds.getScale() >= 90 && bounds.getMax() >= 90) {
                    // Both angle rows share the same single inclusive cap of 90; any other limit
                    // for an angle comes only from the zero check above.
                    bounds.setMax(90);
                    bounds.setMaxInclusive(true);
                }
                break;
            }
            case Beta: {
                //angle must not be greater than 90 degrees
                if (bounds.getScale() >= 90 && bounds.getMax() >= 90) {
                    bounds.setMax(90);
                    bounds.setMaxInclusive(true);
                }
                break;
            }
        }
        // Reports the final, possibly narrowed range through checkRange, which writes into r. r is
        // returned even if no message was added.
        checkRange(r, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
        return r;
    }

    /**
     * Nulls every field whose row index is in dirtyRows before the base class clears its own
     * state. This is how values derived in invalidate are dropped before the next recomputation.
     */
    @Override
    public void clearCaches() {
        for (int dirty : dirtyRows) {
            RectangleValue cell = RectangleValue.values()[dirty];
            switch (cell) {
                case SideA:
                    sideA = null;
                    break;
                case SideB:
                    sideB = null;
                    break;
                case Diagonal:
                    diagonal = null;
                    break;
                case Area:
                    second = null;
                    break;
                case Perimeter:
                    first = null;
                    break;
                case Alpha:
                    alpha = null;
                    break;
                case Beta:
                    beta = null;
                    break;
            }
        }
        super.clearCaches();
    }

    /**
     * Reads a row back through its getter. Area and perimeter come from the inherited getSecond
     * and getFirst. The index must be a valid RectangleValue ordinal.
     */
    @Override
    public Expression getCell(int index) {
        Expression expr = null;
        RectangleValue c = RectangleValue.values()[index];

        switch (c) {
            case SideA:
                expr = getSideA();
                break;
            case SideB:
                expr = getSideB();
                break;
            case Diagonal:
                expr = getDiagonal();
                break;
            case Area:
                expr = getSecond();
                break;
            case Perimeter:
                expr = getFirst();
                break;
            case Alpha:
                expr = getAlpha();
                break;
            case Beta:
                expr = getBeta();
                break;
        }
        return expr;
    }

    @Override
    protected void invalidate() {
        // Derives every missing row from the typed-in ones. The complementary angle is filled
        // first, so alpha and beta are both available to the branches below when either was typed.
        // After that, only the first matching pair of input rows in the else-if chain is used, so
        // the order of the branches sets which pair takes precedence. Each derived row is marked
        // dirty before it is filled, and clearCaches nulls the fields of rows listed in dirtyRows.
        recomputeInputs();
        //Compute alpha and beta
        if (inputRows.contains(RectangleValue.Alpha.ordinal())
                && !inputRows.contains(RectangleValue.Beta.ordinal())) {
            markDirty(RectangleValue.Beta.ordinal());
            computeComplementaryAngle(RectangleValue.Beta);
        }
        if (inputRows.contains(RectangleValue.Beta.ordinal())
                && !inputRows.contains(RectangleValue.Alpha.ordinal())) {
            markDirty(RectangleValue.Alpha.ordinal());
            computeComplementaryAngle(RectangleValue.Alpha);
        }
        // Both sides known: every other row follows directly. Area and perimeter do not depend on
        // each other, and the diagonal and angles need only the two sides.
        if (inputRows.contains(RectangleValue.SideA.ordinal())
                && inputRows.contains(RectangleValue.SideB.ordinal())) {
            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeArea();
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeter();
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromSides();
            }
            if (!inputRows.contains(RectangleValue.Alpha.ordinal())) {
                markDirty(RectangleValue.Alpha.ordinal());
                computeAngleFromSides(RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Beta.ordinal())) {
                markDirty(RectangleValue.Beta.ordinal());
                computeAngleFromSides(RectangleValue.Beta);
            }
        } else if (inputRows.contains(RectangleValue.SideA.ordinal())
                && inputRows.contains(RectangleValue.Area.ordinal())) {
            // Side a and area: side b = S / a comes first, so the perimeter, diagonal and angle
            // helpers find it already set and skip recomputing it.
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                computeSideFromArea(RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeterFromArea(RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromArea(RectangleValue.SideA);
            }

            if (!inputRows.contains(RectangleValue.Alpha.ordinal())) {
                markDirty(RectangleValue.Alpha.ordinal());
                computeAngleFromArea(RectangleValue.Alpha, RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.Beta.ordinal())) {
                markDirty(RectangleValue.Beta.ordinal());
                computeAngleFromArea(RectangleValue.Beta, RectangleValue.SideA);
            }
        } else if (inputRows.contains(RectangleValue.SideA.ordinal())
                && inputRows.contains(RectangleValue.Perimeter.ordinal())) {
            // Side a and perimeter: b = (P − 2a) / 2 is derived first, and the later helpers reuse
            // it.
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                computeSideFromPerimeter(RectangleValue.SideB);

            }

            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeAreaFromPerimeter(RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromPerimeter(RectangleValue.SideA);
            }

            if (!inputRows.contains(RectangleValue.Alpha.ordinal())) {
                markDirty(RectangleValue.Alpha.ordinal());
                computeAngleFromPerimeter(RectangleValue.Alpha, RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.Beta.ordinal())) {
                markDirty(RectangleValue.Beta.ordinal());
                computeAngleFromPerimeter(RectangleValue.Beta, RectangleValue.SideA);
            }
        } else if (inputRows.contains(RectangleValue.SideA.ordinal())
                && inputRows.contains(RectangleValue.Diagonal.ordinal())) {
            // Side a and diagonal: side b comes from the diagonal, the angles from the
            // side-to-diagonal ratio, and area and perimeter from the two sides.
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                computeSideFromDiagonal(RectangleValue.SideB);

            }
            if (!inputRows.contains(RectangleValue.Alpha.ordinal())) {
                markDirty(RectangleValue.Alpha.ordinal());
                computeAngleFromSideAndDiagonal(RectangleValue.Alpha, RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.Beta.ordinal())) {
                markDirty(RectangleValue.Beta.ordinal());
                computeAngleFromSideAndDiagonal(RectangleValue.Beta, RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeAreaFromDiagonal(RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeterFromDiagonal(RectangleValue.SideA);
            }
        } else if (inputRows.contains(RectangleValue.SideA.ordinal())
                && inputRows.contains(RectangleValue.Alpha.ordinal())) {
            // Side a and alpha: side b comes from the tangent relation. The diagonal is built from
            // side a and the angle, not from side b.
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                computeSideByTangent(RectangleValue.SideB, RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromSideAndAngle(RectangleValue.SideA, RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeAreaFromAngle(RectangleValue.SideA, RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeterFromAngle(RectangleValue.SideA, RectangleValue.Alpha);
            }
        } else if (inputRows.contains(RectangleValue.SideA.ordinal())
                && inputRows.contains(RectangleValue.Beta.ordinal())) {
            // Side a and beta, reached only when alpha is not an input; the calls mirror the alpha
            // branch with Beta as the angle.
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                computeSideByTangent(RectangleValue.SideB, RectangleValue.Beta);
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromSideAndAngle(RectangleValue.SideA, RectangleValue.Beta);
            }
            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeAreaFromAngle(RectangleValue.SideA, RectangleValue.Beta);
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeterFromAngle(RectangleValue.SideA, RectangleValue.Beta);
            }
        } else if (inputRows.contains(RectangleValue.SideB.ordinal())
                && inputRows.contains(RectangleValue.Area.ordinal())) {
            // The branches for side b mirror those for side a, with the typed side passed to the
            // helpers instead of SideA.
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                computeSideFromArea(RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeterFromArea(RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromArea(RectangleValue.SideB);
            }

            if (!inputRows.contains(RectangleValue.Alpha.ordinal())) {
                markDirty(RectangleValue.Alpha.ordinal());
                computeAngleFromArea(RectangleValue.Alpha, RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Beta.ordinal())) {
                markDirty(RectangleValue.Beta.ordinal());
                computeAngleFromArea(RectangleValue.Beta, RectangleValue.SideB);
            }
        } else if (inputRows.contains(RectangleValue.SideB.ordinal())
                && inputRows.contains(RectangleValue.Perimeter.ordinal())) {
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                computeSideFromPerimeter(RectangleValue.SideA);

            }
            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeAreaFromPerimeter(RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromPerimeter(RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Alpha.ordinal())) {
                markDirty(RectangleValue.Alpha.ordinal());
                computeAngleFromPerimeter(RectangleValue.Alpha, RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Beta.ordinal())) {
                markDirty(RectangleValue.Beta.ordinal());
                computeAngleFromPerimeter(RectangleValue.Beta, RectangleValue.SideB);
            }
        } else if (inputRows.contains(RectangleValue.SideB.ordinal())
                && inputRows.contains(RectangleValue.Diagonal.ordinal())) {
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                computeSideFromDiagonal(RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.Alpha.ordinal())) {
                markDirty(RectangleValue.Alpha.ordinal());
                computeAngleFromSideAndDiagonal(RectangleValue.Alpha, RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Beta.ordinal())) {
                markDirty(RectangleValue.Beta.ordinal());
                computeAngleFromSideAndDiagonal(RectangleValue.Beta, RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeAreaFromDiagonal(RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeterFromDiagonal(RectangleValue.SideB);
            }
        } else if (inputRows.contains(RectangleValue.SideB.ordinal())
                && inputRows.contains(RectangleValue.Alpha.ordinal())) {
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                computeSideByTangent(RectangleValue.SideA, RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromSideAndAngle(RectangleValue.SideB, RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeAreaFromAngle(RectangleValue.SideB, RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeterFromAngle(RectangleValue.SideB, RectangleValue.Alpha);
            }
        } else if (inputRows.contains(RectangleValue.SideB.ordinal())
                && inputRows.contains(RectangleValue.Beta.ordinal())) {
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                computeSideByTangent(RectangleValue.SideA, RectangleValue.Beta);
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromSideAndAngle(RectangleValue.SideB, RectangleValue.Beta);
            }
            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeAreaFromAngle(RectangleValue.SideB, RectangleValue.Beta);
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeterFromAngle(RectangleValue.SideB, RectangleValue.Beta);
            }
            //Calculate sides a and b from diagonal and angle
        } else if (inputRows.contains(RectangleValue.Diagonal.ordinal())
                && inputRows.contains(RectangleValue.Alpha.ordinal())) {

            // Diagonal and an angle: both sides come from the sine or cosine relation, and then
            // area and perimeter come from the sides. So the sides must be derived before
            // computeArea and computePerimeter, which do nothing while a side is null.
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                computeSideBySine(RectangleValue.SideA, RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                computeSideBySine(RectangleValue.SideB, RectangleValue.Alpha);
            }

            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeArea();
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeter();
            }

        } else if (inputRows.contains(RectangleValue.Diagonal.ordinal())
                && inputRows.contains(RectangleValue.Beta.ordinal())) {

            // Same as the alpha branch but using beta; alpha was already filled by the
            // complementary-angle step and is not recomputed here.
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                computeSideBySine(RectangleValue.SideA, RectangleValue.Beta);
            }
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                computeSideBySine(RectangleValue.SideB, RectangleValue.Beta);
            }

            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeArea();
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeter();
            }
            //Calculating side from area and perimeter by solving 
            //square equation
        } else if (inputRows.contains(RectangleValue.Area.ordinal())
                && inputRows.contains(RectangleValue.Perimeter.ordinal())) {
            // Area and perimeter: solveSidesQuadratic fills both sides at once. It must run before
            // the angles, which need both sides. If the quadratic has no positive root the sides
            // stay null, and the angle calls then do nothing.
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                solveSidesQuadratic();
            }
            // SideB is only marked dirty here because solveSidesQuadratic already stored it.
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                //Side b is computed together with side a
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromPerimeterArea();
            }
            if (!inputRows.contains(RectangleValue.Alpha.ordinal())) {
                markDirty(RectangleValue.Alpha.ordinal());
                computeAngleFromSides(RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Beta.ordinal())) {
                markDirty(RectangleValue.Beta.ordinal());
                computeAngleFromSides(RectangleValue.Beta);
            }

            //Calculate perimeter if given diagonal and area
        } else if (inputRows.contains(RectangleValue.Area.ordinal())
                && inputRows.contains(RectangleValue.Diagonal.ordinal())
                //Calculate area from diagonal and perimeter
                || inputRows.contains(RectangleValue.Perimeter.ordinal())
                && inputRows.contains(RectangleValue.Diagonal.ordinal())) {
            // The outer condition reads as (area and diagonal) or (perimeter and diagonal),
            // because && binds tighter than ||. The missing one of area and perimeter is derived
            // first, since solveSidesQuadratic needs both first and second. For d = 5 and S = 12,
            // P = 2·sqrt(25 + 24) = 14, and the sides then come out as 3 and 4.
            if (inputRows.contains(RectangleValue.Area.ordinal())
                    && inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                    markDirty(RectangleValue.Perimeter.ordinal());
                    computePerimeterFromDiagonalArea();
                }
                //Calculate area from diagonal and perimeter
            } else if (inputRows.contains(RectangleValue.Diagonal.ordinal())
                    && inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                    markDirty(RectangleValue.Area.ordinal());
                    computeAreaFromDiagonalPerimeter();
                }

            }

            // With both perimeter and area now set, the sides are solved together, and the angles
            // follow from them.
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                solveSidesQuadratic();
            }
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                //Side b is computed together with side a
            }

            if (!inputRows.contains(RectangleValue.Alpha.ordinal())) {
                markDirty(RectangleValue.Alpha.ordinal());
                computeAngleFromSides(RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Beta.ordinal())) {
                markDirty(RectangleValue.Beta.ordinal());
                computeAngleFromSides(RectangleValue.Beta);
            }


            //Calculate sides based on area and angle
        } else if (inputRows.contains(RectangleValue.Area.ordinal())
                && (inputRows.contains(RectangleValue.Alpha.ordinal())
                || inputRows.contains(RectangleValue.Beta.ordinal()))) {
            // Area and an angle: each side comes from sqrt(S / tg) of its own angle. Both angles
            // are available here through the complementary step, and the perimeter and diagonal
            // follow from the two sides.
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                computeSideFromAreaAndAngle(RectangleValue.SideA);
            }
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                computeSideFromAreaAndAngle(RectangleValue.SideB);
            }
            if (!inputRows.contains(RectangleValue.Perimeter.ordinal())) {
                markDirty(RectangleValue.Perimeter.ordinal());
                computePerimeter();
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromSides();
            }

            //Calculate sides from perimeter and angle
        } else if (inputRows.contains(RectangleValue.Perimeter.ordinal())
                && (inputRows.contains(RectangleValue.Alpha.ordinal())
                || inputRows.contains(RectangleValue.Beta.ordinal()))) {
            // Perimeter and an angle: side a uses alpha even when only beta was typed, because the
            // complementary step has already filled alpha. Side b is then derived from side a and
            // alpha.
            if (!inputRows.contains(RectangleValue.SideA.ordinal())) {
                markDirty(RectangleValue.SideA.ordinal());
                computeSideFromPerimeterAndAngle();
            }
            if (!inputRows.contains(RectangleValue.SideB.ordinal())) {
                markDirty(RectangleValue.SideB.ordinal());
                computeSideByTangent(RectangleValue.SideB, RectangleValue.Alpha);
            }
            if (!inputRows.contains(RectangleValue.Area.ordinal())) {
                markDirty(RectangleValue.Area.ordinal());
                computeArea();
            }
            if (!inputRows.contains(RectangleValue.Diagonal.ordinal())) {
                markDirty(RectangleValue.Diagonal.ordinal());
                computeDiagonalFromSides();
            }
        }
    }

    //a = S / b
    public void computeSideFromArea(RectangleValue side) {
        // Derives one side as S / other side. Nothing happens unless both the area and the other
        // side are known. For S = 12 and b = 4 it gives a = 3.
        RectangleValue other = side == RectangleValue.SideA ? RectangleValue.SideB : RectangleValue.SideA;
        Expression aSide, bSide;
        bSide = side == RectangleValue.SideA ? sideB : sideA;
        if (second != null && bSide != null) {
            int op = side.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.sideFromDiagonalSteps(op)));
            resetFormulas(op, new int[]{RectangleValue.Area.ordinal(), other.ordinal()});
            getResult(op).addNode(new TokenNode(formulas.sideFromDiagonalSteps(op, second, bSide)));
            // Both operands are copied so that the new quotient does not share nodes with the
            // stored area or with the other side.
            Expression divisor = bSide.copy();
            //Copy the original area expression to prevent cycles
            aSide = new Sum(second.copy(), Sum.Operator.Division);
            ((Sum) aSide).addOperand(divisor);
            // simplify runs before formatting, so the displayed result and the stored side are the
            // reduced form.
            aSide.simplify();
            getResult(op).addNode(new TokenNode(formulas.format(op, aSide)));
            if (side == RectangleValue.SideA) {
                sideA = aSide;
            } else {
                sideB = aSide;
            }
            endEdit(op);
        }
    }

    //a = (P - 2b) / 2
    public void computeSideFromPerimeter(RectangleValue side) {
        // Derives one side as (P − 2·other) / 2. For P = 14 and b = 4 it gives (14 − 8) / 2 = 3.
        // Needs both the perimeter and the other side.
        RectangleValue other = side == RectangleValue.SideA ? RectangleValue.SideB : RectangleValue.SideA;
        Expression aSide, bSide;
        bSide = side == RectangleValue.SideA ? sideB : sideA;
        if (first != null && bSide != null) {
            int op = side.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.sideFromPerimeterSteps(op)));
            resetFormulas(op, new int[]{RectangleValue.Perimeter.ordinal(), other.ordinal()});
            getResult(op).addNode(new TokenNode(formulas.sideFromPerimeterSteps(op, first, bSide)));
            // Multiplying by −2 and adding gives P − 2b as one sum, which is simplified before
            // being halved by the product with 1/2.
            Expression doubled = Sum.product(bSide, new Fraction2(-2));
            //Copy the original perimeter expression to prevent cycles
            Expression rsum = new Sum(first.copy(), Sum.Operator.Addition);
            ((Sum) rsum).addOperand(doubled);
            rsum.simplify();
            aSide = Sum.product(rsum, new Fraction2(1, 2));
            getResult(op).addNode(new TokenNode(formulas.format(op, aSide)));
            if (side == RectangleValue.SideA) {
                sideA = aSide;
            } else {
                sideB = aSide;
            }
            endEdit(op);
        }
    }

    /**
     * Derives the missing side from the diagonal and the other side as a leg of the right
     * triangle, whose hypotenuse is the diagonal. The formula text comes from the shared triangle
     * renderer, using the triangle symbol that symbolIndexOf maps this side to.
     */
    public void computeSideFromDiagonal(RectangleValue side) {
        RectangleValue other = side == RectangleValue.SideA ? RectangleValue.SideB : RectangleValue.SideA;
        Expression aSide, bSide;
        bSide = side == RectangleValue.SideA ? sideB : sideA;
        if (bSide != null && diagonal != null) {
            int op = side.ordinal();
            beginEdit(op);
            RightTriangleFormulas r = getOrCreateRenderer();
            getResult(op).addNode(new TokenNode(r.getSideFormula(symbolIndexOf(side))));
            resetFormulas(op, new int[]{RectangleValue.Diagonal.ordinal(), other.ordinal()});
            getResult(op).addNode(new TokenNode(r.buildSideFormula(symbolIndexOf(side), bSide, diagonal)));
            // For d = 5 and b = 4 the missing leg is 3.
            aSide = TriangleFormulas.halfSquareDifference(diagonal, bSide);
            getResult(op).addNode(new TokenNode(formulas.format(op, aSide)));
            if (side == RectangleValue.SideA) {
                sideA = aSide;
            } else {
                sideB = aSide;
            }
            endEdit(op);
        }
    }

    /**
     * Derives one side from the other side and a given angle. The function kind is chosen from
     * which side is sought and which angle is given. computeAngleFromSides defines tg(alpha) as b
     * / a, so side a from alpha uses Ctg, as does side b from beta. The other combinations use Tg.
     */
    public void computeSideByTangent(RectangleValue side, RectangleValue angle) {
        RectangleValue other = side == RectangleValue.SideA ? RectangleValue.SideB : RectangleValue.SideA;
        Expression bSide, alphaValue;
        bSide = side == RectangleValue.SideA ? sideB : sideA;
        alphaValue = angle == RectangleValue.Alpha ? alpha : beta;
        if (bSide != null && alphaValue != null) {
            int op = side.ordinal();
            beginEdit(op);
            TrigFunction.FunctionKind k = TrigFunction.FunctionKind.Tg;
            if (side == RectangleValue.SideA && angle == RectangleValue.Alpha
                    || side == RectangleValue.SideB && angle == RectangleValue.Beta) {
                k = TrigFunction.FunctionKind.Ctg;
            }
            RightTriangleFormulas r = getOrCreateRenderer();
            getResult(op).addNode(new TokenNode(r.getTrigFormula(symbolIndexOf(side), k)));
            resetFormulas(op, new int[]{angle.ordinal(), other.ordinal()});

            getResult(op).addNode(new TokenNode(r.buildTrigFormula(symbolIndexOf(side), k, bSide, alphaValue)));

            getResult(op).addNode(new TokenNode(r.buildTrigFormulaWithSolution(symbolIndexOf(side), k, bSide, alphaValue, true)));
            // The value itself comes from TriangleFormulas.scaledTrig with the known side, the
            // angle and the chosen kind; the three nodes above are only the written steps.
            Expression x = TriangleFormulas.scaledTrig(bSide, alphaValue, k);
            getResult(op).addNode(new TokenNode(formulas.format(op, x)));
            if (side == RectangleValue.SideA) {
                sideA = x;
            } else {
                sideB = x;
            }
            endEdit(op);
        }
    }

    /**
     * Derives a side from the diagonal and an angle. Cos is used for side a with alpha and side b
     * with beta, matching computeAngleFromSideAndDiagonal. Sin is used for the crossed pairs. For
     * a = 3 and d = 5, cos(alpha) = 0.6.
     */
    public void computeSideBySine(RectangleValue side, RectangleValue angle) {
        Expression alphaValue;
        alphaValue = angle == RectangleValue.Alpha ? alpha : beta;
        if (diagonal != null && alphaValue != null) {
            int op = side.ordinal();
            beginEdit(op);
            TrigFunction.FunctionKind k = TrigFunction.FunctionKind.Sin;
            if (side == RectangleValue.SideA && angle == RectangleValue.Alpha
                    || side == RectangleValue.SideB && angle == RectangleValue.Beta) {
                k = TrigFunction.FunctionKind.Cos;
            }
            RightTriangleFormulas r = getOrCreateRenderer();
            getResult(op).addNode(new TokenNode(r.getTrigFormula(symbolIndexOf(side), k)));
            resetFormulas(op, new int[]{angle.ordinal(), RectangleValue.Diagonal.ordinal()});

            getResult(op).addNode(new TokenNode(r.buildTrigFormula(symbolIndexOf(side), k, diagonal, alphaValue)));

            getResult(op).addNode(new TokenNode(r.buildTrigFormulaWithSolution(symbolIndexOf(side), k, diagonal, alphaValue, true)));
            Expression x = TriangleFormulas.scaledTrig(diagonal, alphaValue, k);
            getResult(op).addNode(new TokenNode(formulas.format(op, x)));
            if (side == RectangleValue.SideA) {
                sideA = x;
            } else {
                sideB = x;
            }
            endEdit(op);
        }
    }

    //a = (S / tg(alpha)) ^ (1/2)
    public void computeSideFromAreaAndAngle(RectangleValue side) {
        // Each side uses its own angle, side a with alpha and side b with beta, so S / tg(angle)
        // gives the square of that side. For S = 12 and tg(alpha) = 4/3, S / tg = 9 and a = 3. The
        // angle is read through getCell, so a null angle skips the method.
        RectangleValue angle = side == RectangleValue.SideA ? RectangleValue.Alpha : RectangleValue.Beta;
        Expression angleValue = getCell(angle.ordinal());
        if (second != null && angleValue != null) {
            int op = side.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.angleSteps(op)));
            resetFormulas(op, new int[]{RectangleValue.Area.ordinal(), angle.ordinal()});
            getResult(op).addNode(new TokenNode(formulas.angleSteps(op, second, angleValue)));
            getResult(op).addNode(new TokenNode(formulas.angleSteps(op, second, angleValue, true)));
            // The angle is stored in degrees, so it is converted to radians before the tangent is
            // built.
            Sum argument = TrigFunction.degreesToRadians(angleValue);
            TrigFunction tangent = new TrigFunction(TrigFunction.FunctionKind.Tg, argument);
            // Built as S^(1/2) divided by tg, with the Fraction argument as the exponent as in the
            // formula comment above. setCell then stores it without marking it as input.
            Expression x = new Sum(second.copy(), Sum.Operator.Division, new Fraction(1, 2));
            ((Sum) x).addOperand(tangent);
            x.simplify();
            setCell(op, x);
            getResult(op).addNode(new TokenNode(formulas.format(op, x)));
            endEdit(op);
        }
    }

    //a = P / (2 + 2 * tg(alpha))
    public void computeSideFromPerimeterAndAngle() {
        // Computes only side a, and only from alpha, via P / (2 + 2·tg(alpha)). For P = 14 and
        // tg(alpha) = 4/3 this is 14 / (14/3) = 3. Both the perimeter and alpha must be set.
        if (first != null && alpha != null) {
            int op = RectangleValue.SideA.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.sideFromPerimeterAndAngleSteps(null, null)));
            resetFormulas(op, new int[]{RectangleValue.Perimeter.ordinal(), RectangleValue.Alpha.ordinal()});
            getResult(op).addNode(new TokenNode(formulas.sideFromPerimeterAndAngleSteps(first, alpha)));
            // As in computeSideFromAreaAndAngle, alpha is converted from degrees to radians before
            // the tangent is taken.
            TrigFunction tangent = new TrigFunction(TrigFunction.FunctionKind.Tg, TrigFunction.degreesToRadians(alpha));
            //Copy the original perimeter expression to prevent cycles
            Expression x = new Sum(first.copy(), Sum.Operator.Division);
            ((Sum) x).addOperand(Sum.sum(new Fraction2(2), Sum.product(new Fraction2(2), tangent)));
            x.simplify();
            sideA = x;
            getResult(op).addNode(new TokenNode(formulas.format(op, x)));
            endEdit(op);
        }
    }

    //Solves 2a + 2b = P and a * b = S as a square equation
    public void solveSidesQuadratic() {
        // Recovers both sides from the perimeter and area by reducing the pair 2a + 2b = P and a·b
        // = S to one quadratic in a. The whole derivation goes into the SideA result group, which
        // is then appended to SideB's group. Both sides are set only when a positive root is
        // found; otherwise they stay as they were.
        if (first != null && second != null) {
            int op = RectangleValue.SideA.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.areaSteps()));
            getResult(op).addNode(new TokenNode(formulas.perimeterSteps()));
            resetFormulas(op, new int[]{RectangleValue.Perimeter.ordinal(), RectangleValue.Area.ordinal()});
            // The system is displayed only. The two equations are written with a and b labelled
            // from the data store, and its solution is not used.
            LinearSystemSolver system = new LinearSystemSolver(false);
            system.setLabels(data.lookup(RectangleValue.SideA.ordinal()),
                    data.lookup(RectangleValue.SideB.ordinal()), null);
            // Equation one: 2·a + 2·b = P.
            system.setCoefficientX1(new Fraction2(2));
            system.setCoefficientY1(new Fraction2(2));
            system.setConstant1(first);
            new Expression2("y").setVariables(data.lookup(RectangleValue.SideB.ordinal()));
            Expression2 x = new Expression2("x");
            x.setVariables(data.lookup(RectangleValue.SideA.ordinal()));
            // Equation two has a zero a-coefficient and the symbol a as the b-coefficient, so it
            // reads a·b = S.
            system.setCoefficientX2(new Fraction2(0));
            system.setCoefficientY2(x);
            system.setConstant2(second);
            getResult(op).addNode(new TokenNode(system.getFormatter().getEquations(system.getEquation(1), system.getEquation(2))));
            //b = P / 2 - a
            Expression other = Sum.sum(Sum.product(first, new Fraction2(1, 2)), Sum.negate(x));
            getResult(op).addNode(new TokenNode(formulas.format(RectangleValue.SideB.ordinal(), other)));
            getResult(op).addNode(new TokenNode(formulas.areaSteps(x, other)));
            //-a^2 + (P / 2) * a - S = 0
            QuadraticFunction quadratic = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
            // Substituting b = P / 2 − a into a·b = S gives −a² + (P/2)·a − S = 0. For P = 14 and
            // S = 12 this is −a² + 7a − 12 = 0, with roots 3 and 4.
            quadratic.getBuilder().setModel(data.getEntry(op));
            quadratic.setCoefficientA(new Fraction2(-1));
            quadratic.setCoefficientB(Sum.product(first, new Fraction2(1, 2)));
            quadratic.setCoefficientC(Sum.negate(second));
            getResult(op).addNode(quadratic.buildPolynomialNode());
            // The discriminant and its square root are copied into the SideA result group before
            // the roots; for the example above they are 49 − 48 = 1 and 1.
            copyResultsWithDefault(op, quadratic.getResult(QuadraticSymbol.Discriminant.ordinal()), 0);
            copyResultsWithDefault(op, quadratic.getResult(QuadraticSymbol.DiscriminantSquareRoot.ordinal()), 0);
            Expression root = null;
            // When the discriminant is zero, only the single root's text is copied and root stays
            // null, so no side is stored in that case.
            if (!quadratic.isDiscriminantZero()) {
                // A root is kept only if it evaluates above zero, since a side cannot be zero or
                // negative. In the branch where both roots are listed, root 1 is preferred and
                // root 2 is the fallback.
                if (quadratic.hasRationalDiscriminant()) {
                    copyResultsWithDefault(op, quadratic.getResult(QuadraticSymbol.Root0.ordinal()), 0);
                    if (quadratic.getRoot1().evaluate() > 0) {
                        root = quadratic.getRoot1();
                    }
                } else {
                    copyResultsWithDefault(op, quadratic.getResult(QuadraticSymbol.Root1.ordinal()), 0);
                    copyResultsWithDefault(op, quadratic.getResult(QuadraticSymbol.Root2.ordinal()), 0);
                    //Only a positive root is a valid side
                    if (quadratic.getRoot1().evaluate() > 0) {
                        root = quadratic.getRoot1();
                    } else if (quadratic.getRoot2().evaluate() > 0) {
                        root = quadratic.getRoot2();
                    }
                }
            } else {
                copyResultsWithDefault(op, quadratic.getResult(QuadraticSymbol.Root1.ordinal()), 0);
            }
            // The other side follows from the perimeter as P / 2 − a, so for a = 3 and P = 14 it
            // is 4. Both results are shown in bold.
            if (root != null) {
                setCell(op, root);
                getResult(op).addNode(new TokenNode(formulas.format(op, root), 0, 0, TextStyle.NormalBold));
                Expression otherSide = Sum.sum(Sum.product(first, new Fraction2(1, 2)), Sum.negate(root));
                setCell(RectangleValue.SideB.ordinal(), otherSide);
                getResult(op).addNode(new TokenNode(formulas.format(RectangleValue.SideB.ordinal(), otherSide),
                        0, 0, TextStyle.NormalBold));
            }
            endEdit(op);
            // The SideB row gets the same derivation by appending the SideA group, since both
            // sides come from the one quadratic.
            int opB = RectangleValue.SideB.ordinal();
            beginEdit(opB);
            getResult(opB).appendGroup(getResult(RectangleValue.SideA.ordinal()));
            endEdit(opB);
        }
    }

    /**
     * S = a·b. The method does nothing unless both sides are set; the caller's markDirty still
     * applies.
     */
    public void computeArea() {
        if (sideA != null && sideB != null) {
            int op = RectangleValue.Area.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.areaSteps()));
            resetFormulas(op, new int[]{RectangleValue.SideA.ordinal(), RectangleValue.SideB.ordinal()});
            getResult(op).addNode(new TokenNode(formulas.areaSteps(sideA, sideB)));
            // The product is stored straight into second, so the area is not registered as input.
            second = Sum.product(sideA, sideB);
            getResult(op).addNode(new TokenNode(formulas.format(op, second)));
            endEdit(op);
        }
    }

    /**
     * Area from the perimeter and one side: fills the other side from the perimeter only if it is
     * still null, then reuses computeArea. The nested calls open their own edits for the side and
     * area rows inside this one.
     */
    public void computeAreaFromPerimeter(RectangleValue side) {
        Expression ss = side == RectangleValue.SideA ? sideA : sideB;
        if (first != null && ss != null) {
            int op = RectangleValue.Area.ordinal();
            beginEdit(op);
            // In invalidate the other side has usually been derived already in the same branch, so
            // this call normally does nothing.
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideFromPerimeter(RectangleValue.SideB);
                }
            } else {
                if (sideA == null) {
                    computeSideFromPerimeter(RectangleValue.SideA);
                }
            }
            // computeArea writes its steps into the Area group that this method opened.
            computeArea();
            endEdit(op);
        }
    }

    /**
     * Same pattern as computeAreaFromPerimeter, with the missing side taken from the diagonal
     * instead.
     */
    public void computeAreaFromDiagonal(RectangleValue side) {
        Expression t = side == RectangleValue.SideA ? sideA : sideB;
        if (diagonal != null && t != null) {
            int op = RectangleValue.Area.ordinal();
            beginEdit(op);
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideFromDiagonal(RectangleValue.SideB);
                }
            } else {
                if (sideA == null) {
                    computeSideFromDiagonal(RectangleValue.SideA);
                }
            }
            computeArea();
            endEdit(op);
        }
    }

    /**
     * Same pattern, with the missing side taken from the angle through the tangent relation.
     */
    public void computeAreaFromAngle(RectangleValue side, RectangleValue angle) {
        Expression t = side == RectangleValue.SideA ? sideA : sideB;
        Expression angleValue = angle == RectangleValue.Alpha ? alpha : beta;
        if (angleValue != null && t != null) {
            int op = RectangleValue.Area.ordinal();
            beginEdit(op);
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideByTangent(RectangleValue.SideB, angle);
                }
            } else {
                if (sideA == null) {
                    computeSideByTangent(RectangleValue.SideA, angle);
                }
            }
            computeArea();
            endEdit(op);
        }
    }

    /**
     * P = 2a + 2b, written as a sum of two doubled sides. It requires both sides and stores the
     * result in first.
     */
    public void computePerimeter() {
        if (sideA != null && sideB != null) {
            int op = RectangleValue.Perimeter.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.perimeterSteps()));
            resetFormulas(op, new int[]{RectangleValue.SideA.ordinal(), RectangleValue.SideB.ordinal()});
            getResult(op).addNode(new TokenNode(formulas.perimeterSteps(sideA, sideB)));
            // For a = 3 and b = 4 this gives 6 + 8 = 14.
            first = Sum.sum(Sum.product(sideA, new Fraction2(2)), Sum.product(sideB, new Fraction2(2)));
            getResult(op).addNode(new TokenNode(formulas.format(op, first)));
            endEdit(op);
        }
    }

    /**
     * The perimeter wrappers follow the same shape as the area ones: fill the other side if it is
     * null, then call computePerimeter.
     */
    public void computePerimeterFromArea(RectangleValue side) {
        Expression t = side == RectangleValue.SideA ? sideA : sideB;
        if (second != null && t != null) {
            int op = RectangleValue.Perimeter.ordinal();
            beginEdit(op);
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideFromArea(RectangleValue.SideB);
                }
            } else {
                if (sideA == null) {
                    computeSideFromArea(RectangleValue.SideA);
                }
            }
            computePerimeter();
            endEdit(op);
        }
    }

    /**
     * Fills the other side from the diagonal if needed, then computes the perimeter from both
     * sides.
     */
    public void computePerimeterFromDiagonal(RectangleValue side) {
        Expression t = side == RectangleValue.SideA ? sideA : sideB;
        if (diagonal != null && t != null) {
            int op = RectangleValue.Perimeter.ordinal();
            beginEdit(op);
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideFromDiagonal(RectangleValue.SideB);
                }
            } else {
                if (sideA == null) {
                    computeSideFromDiagonal(RectangleValue.SideA);
                }
            }
            computePerimeter();
            endEdit(op);
        }
    }

    /**
     * Fills the other side from the side and the angle if needed, then computes the perimeter.
     */
    public void computePerimeterFromAngle(RectangleValue side, RectangleValue angle) {
        Expression t = side == RectangleValue.SideA ? sideA : sideB;
        Expression angleValue = angle == RectangleValue.Alpha ? alpha : beta;
        if (angleValue != null && t != null) {
            int op = RectangleValue.Perimeter.ordinal();
            beginEdit(op);
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideByTangent(RectangleValue.SideB, angle);
                }
            } else {
                if (sideA == null) {
                    computeSideByTangent(RectangleValue.SideA, angle);
                }
            }
            computePerimeter();
            endEdit(op);
        }
    }

    //P = 2 * (d^2 + 2S) ^ (1/2)
    public void computePerimeterFromDiagonalArea() {
        // Uses (a + b)² = a² + b² + 2ab, that is (P/2)² = d² + 2S. The steps written by
        // appendPerimeterSteps show that identity before the numbers are substituted.
        if (diagonal != null && second != null) {
            int op = RectangleValue.Perimeter.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.perimeterFromDiagonalSteps()));
            resetFormulas(op, new int[]{RectangleValue.Area.ordinal(), RectangleValue.Diagonal.ordinal()});
            appendPerimeterSteps(getResult(op));
            getResult(op).addNode(new TokenNode(formulas.perimeterFromDiagonalSteps(diagonal, second)));
            // Following the formula comment above, Sum.scale with Fraction(2) squares d and
            // Fraction(1, 2) takes the root. For d = 5 and S = 12 the sum is 25 + 24 = 49, the
            // root is 7 and P = 14.
            Expression sq = Sum.sum(Sum.scale(diagonal, new Fraction(2)), Sum.product(new Fraction2(2), second));
            Expression result = Sum.product(new Fraction2(2), Sum.scale(sq, new Fraction(1, 2)));
            setCell(op, result);
            getResult(op).addNode(new TokenNode(formulas.format(op, result)));
            endEdit(op);
        }
    }

    //d = 1/2 * (P^2 - 8S) ^ (1/2)
    public void computeDiagonalFromPerimeterArea() {
        // Rearranges the same identity to d = sqrt(P² − 8S) / 2. For P = 14 and S = 12: 196 − 96 =
        // 100, the root is 10, and d = 5.
        if (first != null && second != null) {
            int op = RectangleValue.Diagonal.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.diagonalSteps()));
            resetFormulas(op, new int[]{RectangleValue.Area.ordinal(),
                        RectangleValue.Perimeter.ordinal()});
            appendPerimeterSteps(getResult(op));
            getResult(op).addNode(new TokenNode(formulas.diagonalSteps()));
            getResult(op).addNode(new TokenNode(formulas.diagonalSteps(first, second)));
            Expression sq = Sum.sum(Sum.scale(first, new Fraction(2)), Sum.product(new Fraction2(-8), second));
            Expression sq2 = Sum.product(new Fraction2(1, 2), Sum.scale(sq, new Fraction(1, 2)));
            setCell(op, sq2);
            getResult(op).addNode(new TokenNode(formulas.format(op, sq2)));
            endEdit(op);
        }
    }

    //S = 1/8 * (P^2 - 4d^2)
    public void computeAreaFromDiagonalPerimeter() {
        // Rearranges the identity to S = (P² − 4d²) / 8. For P = 14 and d = 5: (196 − 100) / 8 =
        // 12.
        if (first != null && diagonal != null) {
            int op = RectangleValue.Area.ordinal();
            beginEdit(op);
            getResult(op).addNode(new TokenNode(formulas.areaFromDiagonalSteps()));
            resetFormulas(op, new int[]{RectangleValue.Diagonal.ordinal(),
                        RectangleValue.Perimeter.ordinal()});
            appendPerimeterSteps(getResult(op));
            getResult(op).addNode(new TokenNode(formulas.areaFromDiagonalSteps()));
            getResult(op).addNode(new TokenNode(formulas.areaFromDiagonalSteps(first, diagonal)));
            Expression sq = Sum.sum(Sum.scale(first, new Fraction(2)),
                    Sum.product(new Fraction2(-4), Sum.scale(diagonal, new Fraction(2))));
            Expression sq2 = Sum.product(new Fraction2(1, 8), sq);
            setCell(op, sq2);
            getResult(op).addNode(new TokenNode(formulas.format(op, sq2)));
            endEdit(op);
        }
    }

    /**
     * Writes the derivation shared by the three diagonal, area and perimeter formulas as
     * successive forms. It starts from P = 2(a + b), then rewrites the sum as the root of its
     * square, then expands that square. It uses the symbols a and b labelled from the data store,
     * not the current values.
     */
    private void appendPerimeterSteps(NodeGroup to) {
        int op = RectangleValue.Perimeter.ordinal();
        Expression2 x = new Expression2("a");
        x.setVariables(data.lookup(RectangleValue.SideA.ordinal()));
        Expression2 y = new Expression2("b");
        y.setVariables(data.lookup(RectangleValue.SideB.ordinal()));
        // temp and doubled are changed in place between the format calls, so each formatted line
        // reflects the state at that point in the sequence.
        Expression temp = Sum.sum(x, y);
        Sum doubled = new Sum(new Fraction2(2), Sum.Operator.Multiplication);
        doubled.addOperand(temp);
        to.addNode(new TokenNode(formulas.format(op, doubled)));
        //Write the sum as the square root of its square
        temp.setFraction(new Fraction(2));
        // Index 1 is the second operand of doubled, the bracketed term. It is replaced so that the
        // leading factor 2 stays.
        doubled.removeOperand(1);
        doubled.addOperand(new Sum(temp, new Fraction(1, 2)));
        to.addNode(new TokenNode(formulas.format(op, doubled)));
        //Expand the square of the sum
        Expression sq = Sum.sum(Sum.scale(x, new Fraction(2)), Sum.scale(y, new Fraction(2)),
                Sum.product(new Fraction2(2), y, x));
        // The rooted square is replaced again, this time by its expanded form a² + b² + 2ab under
        // the same square root.
        doubled.removeOperand(1);
        doubled.addOperand(new Sum(sq, new Fraction(1, 2)));
        to.addNode(new TokenNode(formulas.format(op, doubled)));
        to.addNode(new TokenNode(formulas.perimeterFromDiagonalSteps()));
    }

    /**
     * Fills one angle as 90 − the other. For beta = 30 it gives alpha = 60. It needs only the
     * other angle, so it runs before any side-based branch in invalidate.
     */
    public void computeComplementaryAngle(RectangleValue angle) {
        Expression k = angle == RectangleValue.Alpha ? beta : alpha;
        RectangleValue other = angle == RectangleValue.Alpha ? RectangleValue.Beta
                : RectangleValue.Alpha;
        if (k != null) {
            int op = angle.ordinal();
            beginEdit(op);
            RightTriangleFormulas r = getOrCreateRenderer();
            getResult(op).addNode(new TokenNode(r.getAngleComplementFormula(symbolIndexOf(angle))));
            resetFormulas(op, new int[]{other.ordinal()});
            getResult(op).addNode(new TokenNode(r.buildAngleComplementFormula(symbolIndexOf(angle), k)));
            // The result is made visible only when it evaluates to a representable number.
            Expression sub = Sum.product(k, new Fraction2(-1));
            k = Sum.sum(new Fraction2(90), sub);
            if (!MathUtils.isUnrepresentable(k.evaluate())) {
                k.setVisible(true);
            }
            getResult(op).addNode(new TokenNode(formulas.format(op, k)));
            if (angle == RectangleValue.Alpha) {
                alpha = k;
            } else {
                beta = k;
            }
            endEdit(op);
        }
    }

    /**
     * Finds an angle from both sides through the arctangent. Alpha uses b / a and beta uses a / b.
     * Both operands are copied before dividing. For a = 3 and b = 4, alpha = atan(4/3) ≈ 53.13°
     * and beta ≈ 36.87°.
     */
    public void computeAngleFromSides(RectangleValue angle) {
        if (sideA != null && sideB != null) {
            int op = angle.ordinal();
            beginEdit(op);
            RightTriangleFormulas r = getOrCreateRenderer();
            Expression c1 = angle == RectangleValue.Alpha ? sideB : sideA;
            Expression c2 = angle == RectangleValue.Alpha ? sideA : sideB;
            getResult(op).addNode(new TokenNode(r.getInverseTrigFormula(symbolIndexOf(angle), TrigFunction.FunctionKind.Tg)));
            resetFormulas(op, new int[]{RectangleValue.SideA.ordinal(), RectangleValue.SideB.ordinal()});
            getResult(op).addNode(new TokenNode(r.buildInverseTrigFormula(symbolIndexOf(angle), TrigFunction.FunctionKind.Tg, c1, c2)));
            Expression sub = new Sum(c1.copy(), Sum.Operator.Division);
            ((Sum) sub).addOperand(c2.copy());
            sub.simplify();
            getResult(op).addNode(new TokenNode(r.format(symbolIndexOf(angle), sub, "tg")));
            // The angle is converted to rounded degrees by MathUtils and stored as a numeric
            // Fraction2, not as a symbolic expression.
            Expression result = Fraction2.fromDouble(MathUtils.toDegreesRounded(Math.atan(sub.evaluate())));
            result.setVisible(true);
            getResult(op).addNode(new TokenNode(formulas.format(op, result)));
            if (angle == RectangleValue.Alpha) {
                alpha = result;
            } else {
                beta = result;
            }
            endEdit(op);
        }
    }

    /**
     * Finds an angle from one side and the diagonal. Cos is used for side a with alpha and side b
     * with beta; Sin is used otherwise. For a = 3 and d = 5 with alpha, the ratio 3/5 is passed to
     * MathUtils.inverseTrig with Cos.
     */
    public void computeAngleFromSideAndDiagonal(RectangleValue angle, RectangleValue side) {
        Expression sine;
        sine = side == RectangleValue.SideA ? sideA : sideB;
        if (diagonal != null && sine != null) {
            int op = angle.ordinal();
            beginEdit(op);
            TrigFunction.FunctionKind k = TrigFunction.FunctionKind.Sin;
            if (side == RectangleValue.SideA && angle == RectangleValue.Alpha
                    || side == RectangleValue.SideB && angle == RectangleValue.Beta) {
                k = TrigFunction.FunctionKind.Cos;
            }
            String name = k == TrigFunction.FunctionKind.Sin ? "sin" : "cos";
            RightTriangleFormulas r = getOrCreateRenderer();
            getResult(op).addNode(new TokenNode(r.getInverseTrigFormula(symbolIndexOf(angle), k)));
            resetFormulas(op, new int[]{RectangleValue.Diagonal.ordinal(), side.ordinal()});
            getResult(op).addNode(new TokenNode(r.buildInverseTrigFormula(symbolIndexOf(angle), k, sine, diagonal)));

            // The side over the diagonal is built from copies and simplified, then shown in the
            // written steps as sin or cos of the angle.
            Expression sub = new Sum(sine.copy(), Sum.Operator.Division);
            ((Sum) sub).addOperand(diagonal.copy());
            sub.simplify();

            getResult(op).addNode(new TokenNode(r.format(symbolIndexOf(angle), sub, name)));
            Expression result = Fraction2.fromDouble(MathUtils.inverseTrig(k, sub.evaluate()));
            result.setVisible(true);
            getResult(op).addNode(new TokenNode(formulas.format(op, result)));
            if (angle == RectangleValue.Alpha) {
                alpha = result;
            } else {
                beta = result;
            }
            endEdit(op);
        }
    }

    /**
     * Fills the other side from the perimeter if needed, then delegates the angle to
     * computeAngleFromSides.
     */
    public void computeAngleFromPerimeter(RectangleValue angle, RectangleValue side) {
        Expression sine = side == RectangleValue.SideA ? sideA : sideB;
        if (first != null && sine != null) {
            int op = angle.ordinal();
            beginEdit(op);
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideFromPerimeter(RectangleValue.SideB);
                }
            } else {
                if (sideA == null) {
                    computeSideFromPerimeter(RectangleValue.SideA);
                }
            }
            computeAngleFromSides(angle);
            endEdit(op);
        }
    }

    /**
     * Fills the other side from the area if needed, then delegates to computeAngleFromSides.
     */
    public void computeAngleFromArea(RectangleValue angle, RectangleValue side) {
        Expression sine = side == RectangleValue.SideA ? sideA : sideB;
        if (second != null && sine != null) {
            int op = angle.ordinal();
            beginEdit(op);
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideFromArea(RectangleValue.SideB);
                }
            } else {
                if (sideA == null) {
                    computeSideFromArea(RectangleValue.SideA);
                }
            }
            computeAngleFromSides(angle);
            endEdit(op);
        }
    }

    /**
     * The diagonal is the hypotenuse over legs a and b, built by
     * TriangleFormulas.halfSumOfSquares. Legs 3 and 4 give 5.
     */
    public void computeDiagonalFromSides() {
        if (sideA != null && sideB != null) {
            int op = RectangleValue.Diagonal.ordinal();
            beginEdit(op);
            RightTriangleFormulas r = getOrCreateRenderer();
            getResult(op).addNode(new TokenNode(r.getHypotenuseFormula()));
            resetFormulas(op, new int[]{RectangleValue.SideA.ordinal(), RectangleValue.SideB.ordinal()});

            getResult(op).addNode(new TokenNode(r.buildHypotenuseFormula(sideA, sideB)));
            diagonal = TriangleFormulas.halfSumOfSquares(sideA, sideB);
            getResult(op).addNode(new TokenNode(formulas.format(op, diagonal)));
            endEdit(op);
        }
    }

    /**
     * Derives the diagonal from one side and one angle. The side argument names the known side,
     * and the angle is read from alpha or beta. The kind choice matches computeSideBySine, so side
     * a with alpha uses Cos.
     */
    public void computeDiagonalFromSideAndAngle(RectangleValue side, RectangleValue angle) {

        Expression sine;
        //side is the provided side, angle the provided angle
        sine = side == RectangleValue.SideA ? sideA : sideB;
        Expression angleValue = angle == RectangleValue.Alpha ? alpha : beta;
        if (sine != null && angleValue != null) {
            int op = RectangleValue.Diagonal.ordinal();
            beginEdit(op);

            TrigFunction.FunctionKind k = TrigFunction.FunctionKind.Sin;
            if (side == RectangleValue.SideA && angle == RectangleValue.Alpha
                    || side == RectangleValue.SideB && angle == RectangleValue.Beta) {
                k = TrigFunction.FunctionKind.Cos;
            }
            RightTriangleFormulas r = getOrCreateRenderer();
            getResult(op).addNode(new TokenNode(r.getTrigRatioFormula(symbolIndexOf(side), symbolIndexOf(angle))));
            resetFormulas(op, new int[]{side.ordinal(), angle.ordinal()});

            getResult(op).addNode(new TokenNode(r.buildTrigRatioFormula(symbolIndexOf(side), symbolIndexOf(angle),
                    sine, angleValue)));

            getResult(op).addNode(new TokenNode(r.buildTrigRatioFormulaWithSolution(symbolIndexOf(side), symbolIndexOf(angle),
                    sine, angleValue, true)));
            // The stored diagonal comes from TriangleFormulas.trigRatio; the three nodes above are
            // only the written steps.
            diagonal = TriangleFormulas.trigRatio(sine, angleValue, k);
            getResult(op).addNode(new TokenNode(formulas.format(op, diagonal)));
            endEdit(op);
        }
    }

    /**
     * Fills the other side from the perimeter if needed, then builds the diagonal from both sides.
     */
    public void computeDiagonalFromPerimeter(RectangleValue side) {
        Expression t = side == RectangleValue.SideA ? sideA : sideB;
        if (first != null && t != null) {
            int op = RectangleValue.Diagonal.ordinal();
            beginEdit(op);
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideFromPerimeter(RectangleValue.SideB);
                }
            } else {
                if (sideA == null) {
                    computeSideFromPerimeter(RectangleValue.SideA);
                }
            }
            computeDiagonalFromSides();
            endEdit(op);
        }
    }

    /**
     * Fills the other side from the area if needed, then builds the diagonal from both sides.
     */
    public void computeDiagonalFromArea(RectangleValue side) {
        Expression t = side == RectangleValue.SideA ? sideA : sideB;
        if (second != null && t != null) {
            int op = RectangleValue.Diagonal.ordinal();
            beginEdit(op);
            if (side == RectangleValue.SideA) {
                if (sideB == null) {
                    computeSideFromArea(RectangleValue.SideB);
                }
            } else {
                if (sideA == null) {
                    computeSideFromArea(RectangleValue.SideA);
                }
            }
            computeDiagonalFromSides();
            endEdit(op);
        }
    }

    /**
     * Clears the five fields held here before the base class clears the rest of its state.
     */
    @Override
    public void clearAll() {
        sideA = sideB = diagonal = alpha = beta = null;
        super.clearAll();
    }

    /**
     * Builds the triangle renderer once, on first use, and returns the same one on later calls.
     * Its store reuses the rectangle's entries for the two sides, the diagonal and the two angles,
     * keyed by the triangle indices from symbolIndexOf, so triangle formulas show the rectangle's
     * labels.
     */
    private RightTriangleFormulas getOrCreateRenderer(){
        if (renderer == null) {
            CellStore store = new CellStore();
            store.putEntry(symbolIndexOf(RectangleValue.SideA),
                    data.getEntry(RectangleValue.SideA.ordinal()));
            store.putEntry(symbolIndexOf(RectangleValue.SideB),
                    data.getEntry(RectangleValue.SideB.ordinal()));
            store.putEntry(symbolIndexOf(RectangleValue.Diagonal),
                    data.getEntry(RectangleValue.Diagonal.ordinal()));
            store.putEntry(symbolIndexOf(RectangleValue.Alpha),
                    data.getEntry(RectangleValue.Alpha.ordinal()));
            store.putEntry(symbolIndexOf(RectangleValue.Beta),
                    data.getEntry(RectangleValue.Beta.ordinal()));
            renderer = new RightTriangleFormulas(store);
        }
        return renderer;
    }
    
    /**
     * Maps rectangle rows to right-triangle symbols. The sides map to the legs and the diagonal
     * maps to SideC. The angles are crossed, so rectangle alpha is the triangle's Beta and
     * rectangle beta is its Alpha. Area and Perimeter have no counterpart and return −1.
     */
    private int symbolIndexOf(RectangleValue value){
        switch(value){
            case SideA : return TriangleQuantity.SideA.ordinal();
            case SideB : return TriangleQuantity.SideB.ordinal();
            case Diagonal : return TriangleQuantity.SideC.ordinal();
            case Alpha : return TriangleQuantity.Beta.ordinal();
            case Beta : return TriangleQuantity.Alpha.ordinal();
        } 
        return -1;
    }

    /**
     * Returns two named groups of reference formulas. The first holds the basic area and perimeter
     * formulas. The second holds the side, perimeter, area and diagonal formulas, with the side b
     * variants added with an extra argument of 1.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> ids = new ArrayList<NodeGroup>();
        NodeGroup gp = new NodeGroup();
        gp.setName(Translator.translate("Wzory podstawowe"));
        gp.addNode(new TokenNode(formulas.areaSteps()));
        gp.addNode(new TokenNode(formulas.perimeterSteps()));
        ids.add(gp);
        gp = new NodeGroup();
        gp.setName(Translator.translate("Wzory uzupełniające"));
        gp.addNode(new TokenNode(formulas.sideFromDiagonalSteps(RectangleValue.SideA.ordinal())));
        gp.addNode(new TokenNode(formulas.sideFromDiagonalSteps(RectangleValue.SideB.ordinal()), 1));
        gp.addNode(new TokenNode(formulas.sideFromPerimeterSteps(RectangleValue.SideA.ordinal())));
        gp.addNode(new TokenNode(formulas.sideFromPerimeterSteps(RectangleValue.SideB.ordinal()), 1));
        gp.addNode(new TokenNode(formulas.perimeterFromDiagonalSteps()));
        gp.addNode(new TokenNode(formulas.areaFromDiagonalSteps()));
        gp.addNode(new TokenNode(formulas.diagonalSteps()));
        ids.add(gp);
        return ids;
    }
}

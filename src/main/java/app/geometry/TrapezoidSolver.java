/*
 * Solves a general, right or isosceles trapezoid from whichever of its quantities the user enters:
 * bases a and b, legs c and d, two diagonals, angles alpha and beta, height, segments x and y,
 * area and perimeter. Each derivation is also shown as formula steps. An entered value goes
 * through createResult, where solveElement narrows a Bounds range for it from every other known
 * quantity before a setter stores it. invalidate then runs passes over deduceFrom, one quantity at
 * a time, until a pass deduces nothing; between calls, deriveIfNeeded uses classifyShape to
 * recognise a right or isosceles shape and deriveMissing to copy the values that shape implies.
 * Each derivation writes steps into the target row between beginEdit and endEdit and stores the
 * value, several of them through cached TriangleSolver helpers for the triangles cut off by a
 * diagonal or the height.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.StandardFormulas;
import app.calc.TextStyle;
import app.calc.Validation;
import app.quadratic.QuadraticFunction;
import app.quadratic.QuadraticSymbol;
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
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import static symbolic.algebra.MathUtils.equalsWithinEpsilon;
import static symbolic.algebra.MathUtils.greaterOrEqual;
import static symbolic.algebra.MathUtils.greaterThan;
import static symbolic.algebra.MathUtils.inverseTrig;
import static symbolic.algebra.MathUtils.lessOrEqual;
import static symbolic.algebra.MathUtils.lessThan;
import static symbolic.algebra.MathUtils.power;

/**
 * Keeps every trapezoid quantity in its own Expression field. Area and perimeter live in the
 * base-class fields second and first. Each GeometryQuantity ordinal is routed by hand through
 * setCell, getCell, clearCaches, createResult and solveElement, so those switches have to stay in
 * step: a quantity missing from one of them is silently ignored there.
 */
public class TrapezoidSolver extends ShapeTaskBase {

    /**
     * Refines the trapezoid. kind stays null for a general one. Right and Isosceles switch on the
     * extra rules in solveElement, deduceFrom and deriveMissing that depend on a perpendicular leg
     * or on equal legs.
     */
    private enum ShapeKind { Right, Isosceles }

    // right triangle built from the segment between the bases
    private RightTriangleFormulas angleCalculator;
    /**
     * initialize sets this from shapeType. For ShapeType.Trapezoid, classifyShape recomputes it
     * from the current values on each call, so it can change while invalidate is running. A null
     * value means no special shape has been detected.
     */
    private ShapeKind kind;
    // triangle: side a, diagonal 1, side d, beta, height
    private TriangleSolver betaSolver;
    // triangle: side a, diagonal 2, side c, alpha, height
    private TriangleSolver alphaSolver;
    /**
     * Right triangle with the height as one leg, the horizontal run a − y as the other and
     * diagonal 1 as hypotenuse. initRightTriangleA creates it on first use and clears it on later
     * uses; solveFromDiagonal feeds it.
     */
    private TriangleSolver diag1SideASolver;
    /**
     * The right triangle under diagonal 1 seen from base b, whose horizontal run is b + x. Managed
     * by initRightTriangleB.
     */
    private TriangleSolver diag1SideBSolver;
    /**
     * Diagonal 2 against base a, with horizontal run a − x. Managed by initRightTriangleX.
     */
    private TriangleSolver diag2SideASolver;
    /**
     * Diagonal 2 against base b, with horizontal run b + y. Managed by initRightTriangleY.
     */
    private TriangleSolver diag2SideBSolver;
    /**
     * initTriangleAlpha creates it. solveAngles uses it and feeds it the supplements of the
     * trapezium angles.
     */
    private TriangleSolver alphaTripleSolver; // diagonal 1, side b, side c, 180 - alpha
    /**
     * Beta counterpart of the triangle above. initTriangleBeta creates it and solveAngles uses it.
     */
    private TriangleSolver betaTripleSolver;  // diagonal 2, side b, side d, 180 - beta

    /**
     * deriveSegment treats a as b + x + y, so a is the longer base, c is the leg over segment x
     * and d is the leg over segment y. solveElement and deduceFrom rely on this layout throughout.
     */
    private Expression sideA, sideB, sideC, sideD;
    /**
     * Diagonal 1 shares a triangle with base a, leg d and angle beta (betaSolver). Diagonal 2
     * shares one with base a, leg c and angle alpha (alphaSolver).
     */
    private Expression diagonal1, diagonal2;
    /**
     * Angles at base a, in degrees: solveElement compares them with 90, solveAngles takes 180
     * minus them, and solveTrig converts them with degreesToRadians before using a trig function.
     */
    private Expression alpha, beta;
    /**
     * Height, plus the horizontal projections of the two legs on base a. x belongs to leg c and
     * alpha, y to leg d and beta. A perpendicular leg has a zero projection, which many branches
     * test with equalsWithinEpsilon.
     */
    private Expression height, segmentX, segmentY;

    // figure providing the formulas shown in the steps
    private TrapeziumFormulas builder;
    // right triangle at angle alpha
    private RightTriangleFormulas areaCalculator;
    // right triangle at angle beta
    private RightTriangleFormulas cachedBetaTriangle;
    /**
     * Fixed at construction. It decides the cell table, the labels, the title and the summary
     * groups, and unlike kind it never changes afterwards.
     */
    private ShapeType shapeType;

    /**
     * Defaults to a general trapezoid.
     */
    public TrapezoidSolver() {
        this(ShapeType.Trapezoid);
    }

    /**
     * Builds the default cell table for the given shape, then the formula builder via initialize,
     * then the default labels.
     */
    public TrapezoidSolver(ShapeType shape) {
        this.shapeType = shape;
        // Stays null for any ShapeType other than the three trapezoid kinds, and initialize then
        // receives null.
        CellStore data = null;
        switch (shape) {
            case Trapezoid:
                data = TrapeziumFormulas.createSettings();
                break;
            case RightTrapezoid:
                // The Alpha argument matches the Trapezoid builder that initialize creates around
                // alpha for this shape, so table and builder describe the same perpendicular leg.
                data = Trapezoid.getSymbolsWithHidden(GeometryQuantity.Alpha, true);
                break;
            case IsoscelesTrapezoid:
                data = IsoscelesTrapezoidFormulas.buildTable(true);
                break;
            default:
                break;
        }
        this.initialize(data);
        this.labels = defaultLabels(shape);
    }

    /**
     * Uses the caller's cell table with the default labels for the shape.
     */
    public TrapezoidSolver( ShapeType shape, CellStore data) {
        this(shape, data, defaultLabels(shape));
    }

    /**
     * Takes the cell table and labels as given. initialize runs before the labels are assigned.
     */
    public TrapezoidSolver(ShapeType shape, CellStore data, LinkedHashMap<Integer, String> labelMap) {
        this.shapeType = shape;
        this.initialize(data);
        this.labels = labelMap;
    }

    /**
     * Stores the cell table and picks the formula builder for shapeType. A RightTrapezoid also
     * gets its fixed alpha and x here, before any input, so the range checks and deductions see
     * them from the start.
     */
    private void initialize(CellStore data) {
        this.data = data;
        switch (this.shapeType) {
            case Trapezoid:
                // kind starts null. classifyShape may later switch this shape to Right or
                // Isosceles and replace the builder.
                this.builder = new TrapeziumFormulas(this.data);
                this.kind = null;
                break;
            case RightTrapezoid:
                // Trapezoid is built around alpha, matching the alpha fixed below.
                this.builder = new Trapezoid(GeometryQuantity.Alpha, this.data);
                // a right trapezoid has a fixed right angle and no offset on that side
                this.alpha = new Fraction2(90L);
                // A zero offset means leg c stands on base a without a horizontal projection, so c
                // and the height coincide.
                this.segmentX = new Fraction2(0L);
                this.kind = ShapeKind.Right;
                break;
            case IsoscelesTrapezoid:
                // Equal legs and angles are assumed from here on. With kind Isosceles and this
                // builder, deriveMissing copies c to d, alpha to beta, x to y and one diagonal to
                // the other.
                this.builder = new IsoscelesTrapezoidFormulas(this.data);
                this.kind = ShapeKind.Isosceles;
                break;
            default:
                break;
        }
    }

    /**
     * Labels for each row, keyed by GeometryQuantity ordinal, taken from the same formula family
     * as the cell table the constructor builds for that shape.
     */
    private static LinkedHashMap<Integer, String> defaultLabels(ShapeType shape) {
        // Returns null for any ShapeType other than the three trapezoid kinds.
        LinkedHashMap<Integer, String> map = null;
        switch (shape) {
            case Trapezoid:
                map = TrapeziumFormulas.getLabels();
                break;
            case RightTrapezoid:
                map = Trapezoid.getDescriptions(GeometryQuantity.Alpha);
                break;
            case IsoscelesTrapezoid:
                map = IsoscelesTrapezoidFormulas.labels();
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * Picks the translated title by shapeType. The general trapezoid and any other type share the
     * last one.
     */
    @Override
    public String getTitle() {
        return shapeType == ShapeType.RightTrapezoid ? Translator.translate("Trapez prostokątny")
                : shapeType == ShapeType.IsoscelesTrapezoid ? Translator.translate("Trapez równoramienny") : Translator.translate("Trapez");
    }

    public Expression getSideA() {
        return sideA;
    }

    /**
     * Each setter keeps the previous value and passes both values to setInputWithChange under the
     * row of its GeometryQuantity ordinal. The other setters follow the same three steps.
     */
    public void setSideA(Expression sideA) {
        Expression oldSideA = this.sideA;
        this.sideA = sideA;
        setInputWithChange(GeometryQuantity.SideA.ordinal(), this.sideA, oldSideA);
    }

    public Expression getSideB() {
        return sideB;
    }

    public void setSideB(Expression sideB) {
        Expression oldSideB = this.sideB;
        this.sideB = sideB;
        setInputWithChange(GeometryQuantity.SideB.ordinal(), this.sideB, oldSideB);
    }

    public Expression getSideC() {
        return sideC;
    }

    public void setSideC(Expression sideC) {
        Expression oldSideC = this.sideC;
        this.sideC = sideC;
        setInputWithChange(GeometryQuantity.SideC.ordinal(), this.sideC, oldSideC);
    }

    public Expression getSideD() {
        return sideD;
    }

    public void setSideD(Expression sideD) {
        Expression oldSideD = this.sideD;
        this.sideD = sideD;
        setInputWithChange(GeometryQuantity.SideD.ordinal(), this.sideD, oldSideD);
    }

    /**
     * Perimeter is kept in the base-class field first, so the old value is read before
     * super.setFirst replaces it.
     */
    @Override
    public void setFirst(Expression perimeter) {
        Expression oldFirst = this.first;
        super.setFirst(perimeter);
        setInputWithChange(GeometryQuantity.Perimeter.ordinal(), this.first, oldFirst);
    }

    /**
     * Area is kept in the base-class field second and reported under the Area row.
     */
    @Override
    public void setSecond(Expression area) {
        Expression oldSecond = this.second;
        super.setSecond(area);
        setInputWithChange(GeometryQuantity.Area.ordinal(), this.second, oldSecond);
    }

    public Expression getDiagonal1() {
        return diagonal1;
    }

    public void setDiagonal1(Expression diagonal1) {
        Expression oldDiagonal1 = this.diagonal1;
        this.diagonal1 = diagonal1;
        setInputWithChange(GeometryQuantity.Diagonal1.ordinal(), this.diagonal1, oldDiagonal1);
    }

    public Expression getDiagonal2() {
        return diagonal2;
    }

    public void setDiagonal2(Expression diagonal2) {
        Expression oldDiagonal2 = this.diagonal2;
        this.diagonal2 = diagonal2;
        setInputWithChange(GeometryQuantity.Diagonal2.ordinal(), this.diagonal2, oldDiagonal2);
    }

    public Expression getAlpha() {
        return alpha;
    }

    /**
     * A non-null angle is flagged visible with setVisible before it is reported; a null angle just
     * clears the row without that call.
     */
    public void setAlpha(Expression alpha) {
        Expression oldAlpha = this.alpha;
        this.alpha = alpha;
        if (this.alpha != null) {
            this.alpha.setVisible(true);
        }
        setInputWithChange(GeometryQuantity.Alpha.ordinal(), this.alpha, oldAlpha);
    }

    public Expression getBeta() {
        return beta;
    }

    /**
     * Same as setAlpha, for beta.
     */
    public void setBeta(Expression beta) {
        Expression oldBeta = this.beta;
        this.beta = beta;
        if (this.beta != null) {
            this.beta.setVisible(true);
        }
        setInputWithChange(GeometryQuantity.Beta.ordinal(), this.beta, oldBeta);
    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression height) {
        Expression oldHeight = this.height;
        this.height = height;
        setInputWithChange(GeometryQuantity.Height.ordinal(), this.height, oldHeight);
    }

    public Expression getSegmentX() {
        return segmentX;
    }

    public void setSegmentX(Expression segmentX) {
        Expression oldSegmentX = this.segmentX;
        this.segmentX = segmentX;
        setInputWithChange(GeometryQuantity.SegmentX.ordinal(), this.segmentX, oldSegmentX);
    }

    public Expression getSegmentY() {
        return segmentY;
    }

    public void setSegmentY(Expression segmentY) {
        Expression oldSegmentY = this.segmentY;
        this.segmentY = segmentY;
        setInputWithChange(GeometryQuantity.SegmentY.ordinal(), this.segmentY, oldSegmentY);
    }

    /**
     * Returns the shape the solver was built for, not the kind that classifyShape detected.
     */
    @Override
    public ShapeType getKeys() {
        return shapeType;
    }

    @Override
    public void clearAll() {
        // Every field of this class is cleared before the base-class reset, including the base
        // fields first and second that hold perimeter and area.
        sideA = null;
        sideB = null;
        sideC = null;
        sideD = null;
        diagonal1 = null;
        diagonal2 = null;
        first = null;
        second = null;
        // the fixed angle and offset of a right trapezoid survive a reset
        if (shapeType != ShapeType.RightTrapezoid) {
            alpha = null;
        }
        beta = null;
        height = null;
        if (shapeType != ShapeType.RightTrapezoid) {
            segmentX = null;
        }
        segmentY = null;
        super.clearAll();
    }

    /**
     * Validates a value entered for row i. When evaluateProperty finds no error, the matching
     * setter stores the value and null is returned. On errors nothing is stored and the Validation
     * with its messages is returned to the caller.
     */
    @Override
    public Validation createResult(int i, Expression c_) {
        GeometryQuantity parameter = GeometryQuantity.values()[i];
        // The row is recalculated before the check. This is why evaluateProperty tells
        // solveElement not to recalculate it again.
        recalculateRow(i);
        Validation result = evaluateProperty(i, c_);
        // A null c_ yields an empty Validation with no errors, so it reaches the setter and clears
        // the row.
        if (!result.hasErrors()) {
            switch (parameter) {
                case SideA:
                    setSideA(c_);
                    result = null;
                    break;
                case SideB:
                    setSideB(c_);
                    result = null;
                    break;
                case SideC:
                    setSideC(c_);
                    result = null;
                    break;
                case SideD:
                    setSideD(c_);
                    result = null;
                    break;
                case Height:
                    setHeight(c_);
                    result = null;
                    break;
                case Area:
                    setSecond(c_);
                    result = null;
                    break;
                case Perimeter:
                    setFirst(c_);
                    result = null;
                    break;
                case Diagonal1:
                    setDiagonal1(c_);
                    result = null;
                    break;
                case Diagonal2:
                    setDiagonal2(c_);
                    result = null;
                    break;
                case Alpha:
                    setAlpha(c_);
                    result = null;
                    break;
                case Beta:
                    setBeta(c_);
                    result = null;
                    break;
                case SegmentX:
                    setSegmentX(c_);
                    result = null;
                    break;
                case SegmentY:
                    setSegmentY(c_);
                    result = null;
                    break;
                // Any other quantity has no field here, so it is accepted without being stored.
                default:
                    result = null;
                    break;
            }
        }
        return result;
    }

    /**
     * Stores the value only: no visibility flag and no setInputWithChange call. The derivations
     * use it because they record their own steps around the store.
     */
    @Override
    public void setCell(int i, Expression value) {
        // i must be a valid GeometryQuantity ordinal, or values()[i] throws
        // ArrayIndexOutOfBoundsException.
        GeometryQuantity parameter = GeometryQuantity.values()[i];
        switch (parameter) {
            case SideA:
                sideA = value;
                break;
            case SideB:
                sideB = value;
                break;
            case SideC:
                sideC = value;
                break;
            case SideD:
                sideD = value;
                break;
            case Height:
                height = value;
                break;
            case Area:
                second = value;
                break;
            case Perimeter:
                first = value;
                break;
            case Diagonal1:
                diagonal1 = value;
                break;
            case Diagonal2:
                diagonal2 = value;
                break;
            case Alpha:
                alpha = value;
                break;
            case Beta:
                beta = value;
                break;
            case SegmentX:
                segmentX = value;
                break;
            case SegmentY:
                segmentY = value;
                break;
            default:
                break;
        }
    }

    /**
     * Stores a value and records row i in inputRows once, so invalidate treats it as given. A null
     * value is stored but not recorded, and a row already listed is not added again.
     */
    public void setPropertyGiven(int i, Expression c_) {
        setCell(i, c_);
        if (c_ != null && !this.inputRows.contains(i)) {
            this.inputRows.add(i);
        }
    }

    /**
     * Range-checks the value of c_ itself, because the Bounds is built from its evaluated value. A
     * null c_ passes null bounds, which solveElement never reads because it returns first on a
     * null value.
     */
    private Validation evaluateProperty(int i, Expression c_) {
        return solveElement(i, c_, c_ != null ? new Bounds(c_.evaluate()) : null, false);
    }

    /**
     * Range-checks against bounds supplied by the caller, and has solveElement recalculate the row
     * first.
     */
    protected Validation validateProperty(int i, Expression c_, Bounds r1) {
        return solveElement(i, c_, r1, true);
    }

    // Narrows the allowed range of the value at the given index using the other known quantities.
    private Validation solveElement(int index, Expression c, Bounds bounds, boolean recalc)
    {
        GeometryQuantity type = GeometryQuantity.values()[index];
        // The Validation is tied to this row's cell from the cell table. Direct errors and the
        // final range check both end up in it.
        Validation n = new Validation(index, data.getCell(index));

        // An empty value has nothing to check.
        if(c==null)
        {
            return n;
        }
        // A NaN or infinite value fails at once, before any range work, since every comparison
        // below would be meaningless with it.
        if(Double.isNaN(bounds.getScale()) || Double.isInfinite(bounds.getScale()))
        {
            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            return n;
        }

        // Only validateProperty passes true. createResult has already recalculated the row before
        // calling evaluateProperty.
        if(recalc)
            recalculateRow(index);

        // Sets the zero floor. A value of zero or below that is not a segment gets an inclusive
        // lower limit of 0. A segment may be exactly zero, and only a negative segment gets an
        // exclusive limit of 0. Example: a side of −2 gets min 0 inclusive, a segment of −2 gets
        // min 0 exclusive, and a segment of 0 gets no limit here.
        if((bounds.getScale() > 0 ||
                type == GeometryQuantity.SegmentX ||
                type == GeometryQuantity.SegmentY) == false)
        {
            bounds.setMin(0.0);
            bounds.setMinInclusive(true);
        }
            else if(bounds.getScale() < 0)
            {
                bounds.setMin(0.0);
                bounds.setMinInclusive(false);
            }

        // Every case follows one pattern. A limit derived from the other known values is written
        // into bounds only when the candidate value (getScale) and the current limit both lie on
        // or beyond it. So bounds ends up holding the limit the candidate breaks, and one the
        // candidate respects leaves it untouched. A few branches add error messages to n directly
        // instead.
        switch(type)
        {
            case SideA:
            {
                // Base a must cover b, x and y together, since a = b + x + y, and any of them
                // still unknown counts as 0. Example: b = 4, x = 1 and y unknown give 5, so a
                // candidate of 5 or less gets min 5 inclusive.
                if((sideB != null || segmentX != null) || segmentY != null)
                {
                    double a1 = (sideB != null ? sideB.evaluate() : 0.0) +
                            (segmentX != null ? segmentX.evaluate() : 0.0) +
                            (segmentY != null ? segmentY.evaluate() : 0.0);
                    if (bounds.getScale() <= a1 && bounds.getMin() <= a1) {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // A side is shorter than half the perimeter, because the other three sides
                // together are longer than it. Example: P = 20 caps a at 10 when the candidate is
                // 10 or more.
                if(first!=null)
                {
                    double a1 = first.evaluate()/2.0;
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                // With all three other sides known, a cannot exceed b + c + d. The next check adds
                // a lower bound from the leg lengths.
                if(sideB!=null && sideC!=null && sideD!=null)
                {
                    double a1 = sideB.evaluate()+ sideC.evaluate() + sideD.evaluate();
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }

                    // Since c² − x² = d² − y² = h², a − b = x + y is at least √|d² − c²|, and here
                    // that bound is exclusive. Example: b = 2, c = 3, d = 5 give √16 = 4, so the
                    // exclusive minimum is 6.
                    a1 = power(sideD.evaluate(), 2.0) - power(sideC.evaluate(), 2.0);
                    a1 = Math.abs(a1);
                    double a2 = power(a1, 0.5);
                    double a3 = sideB.evaluate();
                    double a4 = a3 + a2;
                    if(bounds.getScale() < a4 && bounds.getMin() < a4)
                    {
                        bounds.setMin(a4);
                        bounds.setMinInclusive(false);
                    }
                }

                // From S = (a + b)h/2 with 0 ≤ b ≤ a, a is at most 2S/h and at least S/h. Example:
                // S = 12 and h = 3 allow a from 4 to 8.
                if(second!=null && height!=null)
                {
                    double a1 = 2.0 * second.evaluate()/ height.evaluate();
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }

                    a1 = second.evaluate()/ height.evaluate();
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }
                // A fresh triangle of a, diagonal 2 and c, with alpha between a and c and the
                // trapezium height as its height, gets whatever of these is known. It then applies
                // its own side-a constraints to bounds. A height or alpha alone is enough to enter
                // this branch.
                if((sideC != null && diagonal2 != null) || height != null || alpha != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal2);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), alpha);

                    tmp.applyConstraints(TriangleQuantity.SideA.ordinal(), c, bounds);

                    // With leg c and diagonal 2 known, a must exceed √(d2² − c²) when that is
                    // positive, and must reach at least √(c² − d2²) in the opposite case. Example:
                    // d2 = 5 and c = 3 give an exclusive minimum of 4.
                    if(sideC != null && diagonal2 != null)
                    {
                        double a1 = power(diagonal2.evaluate(), 2.0);
                        a1 -= power(sideC.evaluate(), 2.0);
                        if(a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(false);
                            }
                        }

                        a1 = power(sideC.evaluate(), 2.0);
                        a1 -= power(diagonal2.evaluate(), 2.0);
                        if(a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(true);
                            }
                        }

                    }
                }

                // The same checks in the triangle of a, diagonal 1 and d, with beta and the
                // height.
                if((sideD != null && diagonal1 != null) || height != null || beta != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal1);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), beta);

                    tmp.applyConstraints(TriangleQuantity.SideA.ordinal(), c, bounds);

                    if(sideD != null && diagonal1 != null)
                    {
                        double a1 = power(diagonal1.evaluate(), 2.0);
                        a1 -= power(sideD.evaluate(), 2.0);
                        if(a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(false);
                            }
                        }

                        a1 = power(sideD.evaluate(), 2.0);
                        a1 -= power(diagonal1.evaluate(), 2.0);
                        if(a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(true);
                            }
                        }

                    }
                }

                // An isosceles trapezoid has a = b + 2x, so a is at least 2x. Example: x = 3 gives
                // min 6.
                if(segmentX != null && kind == ShapeKind.Isosceles)
                {
                    double a1 = segmentX.evaluate()*2.0;
                    if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }
                break;
            }
            case SideB:
            {
                // b is the shorter base, so a caps it.
                if(sideA != null)
                {
                    double a1 = sideA.evaluate();
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                // Half the perimeter caps b, as it caps a.
                if(first!=null)
                {
                    double a1 = first.evaluate()/2.0;
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                // b is at least a − c − d, and stays below a − √|d² − c²|, which is the bound a −
                // b ≥ √|d² − c²| read the other way. Example: a = 10, c = 3, d = 5 give an
                // exclusive maximum of 6.
                if((sideA != null && sideC != null) && sideD != null)
                {
                    double a1 = sideA.evaluate()-(sideC.evaluate() + sideD.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }

                    a1 = power(sideD.evaluate(), 2.0);
                    a1 -= power(sideC.evaluate(), 2.0);
                    double a2 = sideA.evaluate() - power(Math.abs(a1), 0.5);
                    if(bounds.getScale() > a2 && bounds.getMax() > a2)
                    {
                        bounds.setMax(a2);
                        bounds.setMaxInclusive(false);
                    }
                }


                // S = (a + b)h/2 ≥ bh, so b is at most S/h. Example: S = 12 and h = 3 cap b at 4.
                if(second!=null && height!=null)
                {
                    double a1 = second.evaluate()/ height.evaluate();
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                // Triangle of b, c and diagonal 1. b is at least d1 − c. Because d1² − c² = (b +
                // x)² − x² = b² + 2bx, b stays below √(d1² − c²) while x > 0. Example: d1 = 10 and
                // c = 6 give a range from 4 up to 8.
                if(sideC != null || diagonal1 != null)
                {
                    if ((sideC != null && diagonal1 != null)) {
                        //lower bound
                        double a1 = diagonal1.evaluate()- sideC.evaluate();
                        if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }

                        //upper bound
                        a1 = power(diagonal1.evaluate(), 2.0) - power(sideC.evaluate(), 2.0);
                        a1 = power(a1, 0.5);

                        if(greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }
                    }
                    else
                        if (diagonal1 != null)
                        {
                            // With only diagonal 1 known, b stays at or below it; the cap is set
                            // only when the candidate is strictly above it.
                            double a1 = diagonal1.evaluate();
                            if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                            {
                                bounds.setMax(a1);
                                bounds.setMaxInclusive(true);
                            }
                        }
                }

                // The same checks with leg d and diagonal 2.
                if(sideD != null || diagonal2 != null)
                {
                    if ((sideD != null && diagonal2 != null)) {
                        //lower bound
                        double a1 = diagonal2.evaluate()- sideD.evaluate();
                        if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }

                        //upper bound
                        a1 = power(diagonal2.evaluate(), 2.0) - power(sideD.evaluate(), 2.0);
                        a1 = power(a1, 0.5);

                        if(greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }
                    }
                    else
                    if (diagonal2 != null)
                    {
                        double a1 = diagonal2.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                }

                break;

            }


            case SideC:
            {
                // With a, b and d known, c is at least a − b − d, and lies strictly between √(d² −
                // (a − b)²) and √(d² + (a − b)²). Example: a = 10, b = 4, d = 10 give the open
                // range from 8 to about 11.66.
                if(sideA!=null && sideB!=null && sideD!=null)
                {
                    double a1 = sideA.evaluate()-(sideB.evaluate() + sideD.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }

                    a1 = power(power(sideD.evaluate(), 2.0) - power(sideA.evaluate() - sideB.evaluate(), 2.0), 0.5);
                    if(bounds.getScale() < a1 && bounds.getMin() < a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(false);
                    }

                    a1 = power(power(sideD.evaluate(), 2.0) + power(sideA.evaluate() - sideB.evaluate(), 2.0), 0.5);
                    if(bounds.getScale() > a1 && bounds.getMax() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }

                // When leg d is perpendicular (y = 0, d = h or beta = 90), leg c is at least the
                // height, or at least d when the height is unknown.
                if( ( (height != null && segmentY != null) && (equalsWithinEpsilon(segmentY.evaluate(), 0.0)))||
                        ((sideD != null && height != null) && (equalsWithinEpsilon(sideD.evaluate(), height.evaluate()))) ||
                        ((sideD != null && segmentY != null) && (equalsWithinEpsilon(segmentY.evaluate(), 0.0))) ||
                        ((height != null && beta != null) && (equalsWithinEpsilon(beta.evaluate(), 90.0))) ||
                        ((sideD != null && beta != null) && (equalsWithinEpsilon(beta.evaluate(), 90.0))))
                {
                    double a1 = (height != null ? height.evaluate() : sideD.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // With x = 0, a candidate below h gets an exclusive lower limit of h.
                if( ((height != null && segmentX != null) && (equalsWithinEpsilon(segmentX.evaluate(), 0.0))))
                {
                    double a1 = height.evaluate();
                    if(bounds.getScale() < a1 && bounds.getMin() < a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(false);
                    }
                }
                else if(height != null || segmentX != null)
                {
                    // Otherwise, for a nonzero or unknown x, a fresh right triangle with legs h
                    // and x applies its hypotenuse constraints to c.
                    if (segmentX == null || (segmentX != null && !(equalsWithinEpsilon(segmentX.evaluate(), 0.0))))
                    {
                        TriangleSolver tmp = new TriangleSolver(ShapeType.RightTriangle);
                        tmp.setCell(TriangleQuantity.SideA.ordinal(), height);
                        tmp.setCell(TriangleQuantity.SideB.ordinal(), segmentX);

                        tmp.applyConstraints(TriangleQuantity.SideC.ordinal(), c, bounds);
                    }
                }

                // The triangle of a, diagonal 2 and c, with the height and alpha, constrains c as
                // its side c.
                if((sideA != null || diagonal2 != null) || height != null || alpha != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal2);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), alpha);

                    tmp.applyConstraints(TriangleQuantity.SideC.ordinal(), c, bounds);

                    // c is at most √(a² + d2²), and exceeds √(d2² − a²) when that is positive.
                    // Example: a = 3 and d2 = 5 give c in (4, √34].
                    if(sideA != null && diagonal2 != null)
                    {
                        double a1 = power(sideA.evaluate(), 2.0) + power(diagonal2.evaluate(), 2.0);
                        double a2 = power(a1, 0.5);
                        if (greaterThan(bounds.getScale(), a2) && greaterThan(bounds.getMax(), a2)) {
                            bounds.setMax(a2);
                            bounds.setMaxInclusive(true);
                        }

                        a1 = power(diagonal2.evaluate(), 2.0) - power(sideA.evaluate(), 2.0) ;
                        if (a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(false);
                            }
                        }
                    }
                }

                // Triangle of b, c and diagonal 1: c is at least d1 − b and stays below √(d1² −
                // b²).
                if(sideB != null || diagonal1 != null)
                {
                    if ((sideB != null && diagonal1 != null)) {
                        //lower bound
                        double a1 = diagonal1.evaluate()- sideB.evaluate();
                        if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }

                        //upper bound
                        a1 = power(diagonal1.evaluate(), 2.0) - power(sideB.evaluate(), 2.0);
                        a1 = power(a1, 0.5);

                        if(greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }
                    }
                    else
                    if (diagonal1 != null)
                    {
                        double a1 = diagonal1.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                }

                // For a right kind with alpha as the right angle, c is the perpendicular leg and
                // cannot exceed the slanted d. Otherwise d is perpendicular and c is at least d.
                // Example: d = 4 caps c at 4 in the first case and sets min 4 in the second.
                if (kind == ShapeKind.Right && sideD != null)
                {
                    Trapezoid cast = (Trapezoid)builder;
                    double a1 = sideD.evaluate();
                    if(cast.getVariable() == GeometryQuantity.Alpha)
                    {
                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    {
                        if (lessOrEqual(bounds.getScale(), a1) &&
                                lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }
                    }
                }

                // Half the perimeter caps a leg too.
                if(first!=null)
                {
                    double a1 = first.evaluate()/2.0;
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                if(first!=null && second!=null)
                {
                    // With P, S and h known, a + b = 2S/h and d ≥ h, so c is at most P − 2S/h − h.
                    // Example: P = 20, S = 24, h = 3 cap c at 1.
                    if(height!=null)
                    {
                        double a1 = first.evaluate()- 2.0 * second.evaluate() /(height.evaluate()) - height.evaluate();

                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    if(sideD!=null)
                    {
                        // Without h but with d, 2S/(P − d − c) is the height implied by the
                        // candidate c. It must be positive, and neither leg may be shorter than
                        // it. Example: P = 20, S = 24, c = d = 5 give 4.8, which both legs exceed.
                        double a1 = 2.0*second.evaluate()/(first.evaluate()-sideD.evaluate()-bounds.getScale());
                        if(lessOrEqual(a1, 0.0) || lessThan(bounds.getScale(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                        else if(lessThan(sideD.evaluate(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }
                    else
                        if (kind == ShapeKind.Right && index == tertiaryKind().ordinal())
                        {
                            // For a right kind with c as the unknown right leg, the candidate is
                            // the height, so a + b = 2S/c. The leg left over, P − 2S/c − c, must
                            // be positive and longer than c. Example: P = 16, S = 12, c = 3 leave
                            // 5, which passes.
                            double a1 = first.evaluate()- 2.0 * second.evaluate() /(bounds.getScale()) - bounds.getScale();
                            if(lessOrEqual(a1, 0.0) || greaterOrEqual(bounds.getScale(), a1)) {
                                n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                    else{
                        // For a right kind with c as the known left leg, the candidate goes into
                        // createStep with P and S. A negative discriminant means the height
                        // equation has no real root, so the value is rejected.
                        if( kind==ShapeKind.Right && index == secondaryKind().ordinal()){
                            if(createStep(index, first, second, c).isDiscriminantNegative()){
                                n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                    }
                }

                break;
            }

            case SideD:
            {
                // Mirror of the side-c checks with c and d exchanged, starting with the bounds
                // from a, b and c.
                if((sideA != null && sideB != null) && sideC != null)
                {
                    double a1 = sideA.evaluate()-(sideB.evaluate() + sideC.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }

                    // d lies strictly between √(c² − (a − b)²) and √(c² + (a − b)²). Example: a =
                    // 10, b = 4, c = 10 give the open range from 8 to about 11.66.
                    a1 = power(sideC.evaluate(), 2.0) - power(sideA.evaluate() - sideB.evaluate(), 2.0);
                    a1 = power(a1, 0.5);
                    if(bounds.getScale() < a1 && bounds.getMin() < a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(false);
                    }

                    a1 = power(sideC.evaluate(), 2.0) + power(sideA.evaluate() - sideB.evaluate(), 2.0);
                    a1 = power(a1, 0.5);
                    if(bounds.getScale() > a1 && bounds.getMax() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }

                // When leg c is perpendicular (x = 0, c = h or alpha = 90), d is at least h, or at
                // least c when h is unknown.
                if( ( (height != null && segmentX != null) && (equalsWithinEpsilon(segmentX.evaluate(), 0.0)))||
                        ((sideC != null && height != null) && (equalsWithinEpsilon(sideC.evaluate(), height.evaluate()))) ||
                        ((sideC != null && segmentX != null) && (equalsWithinEpsilon(segmentX.evaluate(), 0.0))) ||
                        ((height != null && alpha != null) && (equalsWithinEpsilon(alpha.evaluate(), 90.0))) ||
                        ((sideC != null && alpha != null) && (equalsWithinEpsilon(alpha.evaluate(), 90.0))))
                {
                    double a1 = (height != null ? height.evaluate() : sideC.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // y = 0 sets an exclusive lower limit of h for d, as x = 0 does for c.
                if( ((height != null && segmentY != null) && (equalsWithinEpsilon(segmentY.evaluate(), 0.0))))
                {
                    double a1 = height.evaluate();
                    if(bounds.getScale() < a1 && bounds.getMin() < a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(false);
                    }
                }
                else if(height != null || segmentY != null)
                {
                    // Otherwise a right triangle with legs h and y constrains d as its hypotenuse.
                    if (segmentY == null || (segmentY != null && !(equalsWithinEpsilon(segmentY.evaluate(), 0.0))))
                    {
                        TriangleSolver tmp = new TriangleSolver(ShapeType.RightTriangle);
                        tmp.setCell(TriangleQuantity.SideA.ordinal(), height);
                        tmp.setCell(TriangleQuantity.SideB.ordinal(), segmentY);

                        tmp.applyConstraints(TriangleQuantity.SideC.ordinal(), c, bounds);
                    }
                }

                // The triangle of a, diagonal 1 and d, with the height and beta, constrains d as
                // its side c.
                if((sideA != null || diagonal1 != null) || height != null || beta != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal1);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), beta);

                    tmp.applyConstraints(TriangleQuantity.SideC.ordinal(), c, bounds);

                    // d is at most √(a² + d1²), and above √(d1² − a²) when that is positive.
                    if(sideA != null && diagonal1 != null)
                    {
                        double a0 = power(sideA.evaluate(), 2.0) + power(diagonal1.evaluate(), 2.0);
                        double a1 = power(a0, 0.5);
                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1)) {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }

                        a0 = power(diagonal1.evaluate(), 2.0) - power(sideA.evaluate(), 2.0) ;
                        if (a0 > 0) {
                            double a2 = power(a0, 0.5);
                            if (lessThan(bounds.getScale(), a2) && lessThan(bounds.getMin(), a2)) {
                                bounds.setMin(a2);
                                bounds.setMinInclusive(false);
                            }
                        }
                    }
                }

                // Triangle of b, d and diagonal 2: d is at least d2 − b and stays below √(d2² −
                // b²).
                if(sideB != null || diagonal2 != null)
                {
                    if ((sideB != null && diagonal2 != null)) {
                        //lower bound
                        double a1 = diagonal2.evaluate()- sideB.evaluate();
                        if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }

                        //upper bound
                        a1 = power(diagonal2.evaluate(), 2.0) - power(sideB.evaluate(), 2.0);
                        a1 = power(a1, 0.5);

                        if(greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }
                    }
                    else
                    if (diagonal2 != null)
                    {
                        double a1 = diagonal2.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                }

                // For a right kind with beta as the right angle, d is the perpendicular leg and c
                // caps it. With alpha as the right angle, d is slanted and at least c.
                if (kind == ShapeKind.Right && sideC != null)
                {
                    Trapezoid cast = (Trapezoid)builder;
                    double a1 = sideC.evaluate();
                    if(cast.getVariable() == GeometryQuantity.Beta)
                    {
                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    {
                        if (lessOrEqual(bounds.getScale(), a1) &&
                                lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }
                    }
                }

                // Half the perimeter caps d.
                if(first!=null)
                {
                    double a1 = first.evaluate()/2.0;
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                // The same perimeter-and-area checks as for c, with c and d exchanged.
                if(first!=null && second!=null)
                {
                    if(height!=null)
                    {
                        double a1 = first.evaluate()- 2.0 * second.evaluate() /(height.evaluate()) - height.evaluate();

                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    if(sideC!=null)
                    {
                        // The height implied by candidate d and known c must be positive, and no
                        // larger than either leg.
                        double a1 = 2.0*second.evaluate()/(first.evaluate()-sideC.evaluate()-bounds.getScale());
                        if(lessOrEqual(a1, 0.0) || lessThan(bounds.getScale(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                        else if(lessThan(sideC.evaluate(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }
                    else
                        if (kind == ShapeKind.Right && index == tertiaryKind().ordinal())
                        {
                            // Right kind with d as the unknown right leg: the leg left over must
                            // be positive and longer than d.
                            double a1 = first.evaluate()- 2.0 * second.evaluate() /(bounds.getScale()) - bounds.getScale();
                            if(lessOrEqual(a1, 0.0) || greaterOrEqual(bounds.getScale(), a1)) {
                                n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                    else{
                        if( kind==ShapeKind.Right && index == secondaryKind().ordinal()){
                            if(createStep(index, first, second, c).isDiscriminantNegative()){
                                n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                    }
                }

                break;
            }

            case Height:
            {
                // With equal legs, when both the candidate and the current lower limit are at or
                // above c, the upper limit drops to c inclusive.
                if(sideC != null && sideD != null)
                {
                    if(equalsWithinEpsilon(sideC.evaluate(), sideD.evaluate()))
                    {
                        double a1 = sideC.evaluate();
                        if (bounds.getScale() >= a1 && bounds.getMin() >= a1) {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                }

                // x = 0 makes leg c the height itself. A candidate and lower limit above c get an
                // exclusive upper limit of c.
                if((sideC != null && segmentX != null) && (equalsWithinEpsilon(segmentX.evaluate(), 0.0)))
                {
                    double a1 = sideC.evaluate();
                    if(bounds.getScale() > a1 && bounds.getMin() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }
                else if (sideC != null || segmentX != null)
                {
                    // Otherwise a right triangle with hypotenuse c and leg x constrains h as its
                    // other leg.
                    if (segmentX == null || (segmentX != null && !(equalsWithinEpsilon(segmentX.evaluate(), 0.0))))
                    {
                        TriangleSolver tmp = new TriangleSolver(ShapeType.RightTriangle);
                        tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                        tmp.setCell(TriangleQuantity.SideB.ordinal(), segmentX);

                        tmp.applyConstraints(TriangleQuantity.SideA.ordinal(), c, bounds);
                    }
                }

                // The same two checks on the d side, with segment y.
                if((sideD != null && segmentY != null) && (equalsWithinEpsilon(segmentY.evaluate(), 0.0)))
                {
                    double a1 = sideD.evaluate();
                    if(bounds.getScale() > a1 && bounds.getMin() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }
                else if (sideD != null || segmentY != null)
                {
                    if (segmentY == null || (segmentY != null && !(equalsWithinEpsilon(segmentY.evaluate(), 0.0))))
                    {
                        TriangleSolver tmp = new TriangleSolver(ShapeType.RightTriangle);
                        tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                        tmp.setCell(TriangleQuantity.SideB.ordinal(), segmentY);

                        tmp.applyConstraints(TriangleQuantity.SideA.ordinal(), c, bounds);
                    }
                }

                // The triangle of a, diagonal 1, d and beta constrains h as its height on side a.
                if(sideA != null || diagonal1 != null || sideD != null || beta != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal1);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), beta);

                    tmp.applyConstraints(TriangleQuantity.HeightA.ordinal(), c, bounds);
                }

                // The triangle of a, diagonal 2, c and alpha constrains h as its height as well.
                if(sideA != null || diagonal2 != null || sideC != null || alpha != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal2);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), alpha);

                    tmp.applyConstraints(TriangleQuantity.HeightA.ordinal(), c, bounds);
                }

                // S ≥ bh caps h at S/b. Example: S = 24 and b = 4 give 6.
                if(sideB != null && second != null)
                {
                    double a1 = second.evaluate()/ sideB.evaluate();
                    if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                // S ≥ ah/2 caps h at 2S/a. Example: S = 24 and a = 8 give 6.
                if(sideA != null && second != null)
                {
                    double a1 = second.evaluate()/(sideA.evaluate()/2.0);
                    if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }


                // Exclusive lower limit: S, or the longer leg when S is unknown, divided by (a +
                // b)/2, or by a when b is unknown. Example: S = 24, a = 8, b = 4 give 4.
                if(sideA != null && (second != null || sideC != null || sideD != null))
                {
                    double a2 = (second != null ? second.evaluate() : Sum.max(sideC, sideD).evaluate());
                    double a3 = (sideB != null ? (a2 / ((sideA.evaluate() + sideB.evaluate())/2.0)) : (a2/sideA.evaluate()));
                    if(bounds.getScale() < a3 && bounds.getMin() < a3)
                    {
                        bounds.setMin(a3);
                        bounds.setMinInclusive(false);
                    }
                }


                // With P and S known, the lower limit is 2S/P for an isosceles shape, and 2S/(P −
                // c − d) otherwise, with an unknown leg counted as 0. Example: P = 20, S = 24, c =
                // d = 5 give 4.8.
                if(first!=null && second!=null)
                {
                    double a1 = 0;
                    if(kind == ShapeKind.Isosceles)
                    {
                        a1 = 2*second.evaluate()/first.evaluate();
                    }
                    else
                    {
                        double a2 = first.evaluate() - (sideC != null ? sideC.evaluate() : 0.0)
                                - (sideD != null ? sideD.evaluate() : 0.0);
                        double a3 = second.evaluate() * 2;

                        a1 = a3/a2;
                    }


                    if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                    // The leg left over, P − 2S/h − c, must be positive and longer than h.
                    // Example: P = 20, S = 24, h = 4, c = 5 leave 3, which is reported as an
                    // error.
                    if (sideC != null)
                    {
                        a1 = first.evaluate()- 2.0 * second.evaluate() / (bounds.getScale()) - sideC.evaluate();
                        if(lessOrEqual(a1, 0.0) || greaterOrEqual(bounds.getScale(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }
                    else
                    if(sideD!=null)
                    {
                        // The same check with d when c is unknown.
                        double a = first.evaluate()- 2.0 * second.evaluate() /(bounds.getScale()) - sideD.evaluate();
                        if(lessOrEqual(a, 0.0) || greaterOrEqual(bounds.getScale(), a)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }
                }

                break;
            }

            case Area:
            {
                // S ≥ bh, since b is the shorter base. Example: b = 4 and h = 3 give min 12.
                if(sideB != null && height  != null)
                {
                    double a1 = height .evaluate() * sideB.evaluate();
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // S ≥ ah/2. Example: a = 8 and h = 3 give min 12.
                if(sideA != null && height  != null)
                {
                    double a1 = height .evaluate() * (sideA.evaluate()/2.0);
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // Exclusive upper limit: h(a + b)/2, or h·a without b. When h is unknown the
                // shorter leg stands in for it, since no leg is shorter than the height.
                if(sideA != null && (height  != null || sideC != null || sideD != null))
                {
                    double a2 = (height  != null ? height .evaluate() : Sum.min(sideC, sideD).evaluate());
                    double a3 = (sideB != null ? (a2 * ((sideA.evaluate() + sideB.evaluate())/2.0)) : (a2*sideA.evaluate()));
                    if(bounds.getScale() > a3 && bounds.getMax() > a3)
                    {
                        bounds.setMax(a3);
                        bounds.setMaxInclusive(false);
                    }
                }

                // The bases add up to P minus the legs, and each leg is at least h. So S is at
                // most h(P − 2h)/2 for an isosceles shape, and h(P − c − d)/2 otherwise, with an
                // unknown leg counted as h. Example: P = 20, h = 4, c = d = 5 give 20.
                if(first!=null && height !=null )
                {
                    double a1 = 0;
                    if(kind == ShapeKind.Isosceles)
                    {
                        a1 = 0.5 * height .evaluate() * (first.evaluate() - 2.0*height .evaluate());
                    }
                    else
                    {
                        double a2 = height .evaluate() * 0.5;
                        double a3 = first.evaluate() - (sideC != null ? sideC.evaluate() : height .evaluate())
                                - (sideD != null ? sideD.evaluate() : height .evaluate());

                        a1 = a3*a2;
                    }
                    if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }

                    if( kind==ShapeKind.Right && index == secondaryKind().ordinal()){
                        if(createStep(index, first, second, c).isDiscriminantNegative()){
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }

                }

                // For a right kind with P and the left leg known, the candidate area goes into
                // createStep. A negative discriminant is reported as an error.
                if(kind==ShapeKind.Right && first!=null && getCell(secondaryKind().ordinal()) != null){
                    if(createStep(index, first, c, getCell(secondaryKind().ordinal())).isDiscriminantNegative()){
                        n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                    }
                }

                break;
            }

            case Perimeter:
            {
                // Lower limit: the sum of the known sides. b counts twice when a is unknown, since
                // a ≥ b, and the height stands in for an unknown leg. Example: b = 4 and h = 3
                // with nothing else known give 14.
                double a2 = 0.0;
                if(sideB != null)
                {
                    a2 += (sideA != null ? sideB.evaluate() : 2.0 * sideB.evaluate());
                }

                if(sideA != null)
                {
                    a2 += sideA.evaluate();
                }

                if(sideC != null || height  != null)
                {
                    a2 += (sideC != null ? sideC.evaluate() : height .evaluate());
                }
                if(sideD != null || height  != null)
                {
                    a2 += (sideD != null ? sideD.evaluate() : height .evaluate());
                }

                // Only a positive sum applies, so having no side data leaves the limit untouched.
                if(a2 > 0 && bounds.getScale() <= a2 && bounds.getMin() <= a2)
                {
                    bounds.setMin(a2);
                    bounds.setMinInclusive(true);
                }

                // Upper limit from a, b and h: x + y = a − b, so each leg is at most √((a − b)² +
                // h²). Example: a = 10, b = 4, h = 8 give 10 + 4 + 2·10 = 34.
                if(sideA != null && sideB != null && height  != null)
                {
                    a2 = sideA.evaluate() + sideB.evaluate() + 2.0 * power(power(sideA.evaluate() - sideB.evaluate(), 2.0) +
                            power(height .evaluate(), 2.0), 0.5);
                    // With unequal bases the limit is inclusive; with equal bases it is exclusive.
                    if (!equalsWithinEpsilon(sideA.evaluate(), sideB.evaluate())) {
                        if (bounds.getScale() >= a2 && bounds.getMax() >= a2) {
                            bounds.setMax(a2);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    {
                        if (bounds.getScale() > a2 && bounds.getMax() > a2) {
                            bounds.setMax(a2);
                            bounds.setMaxInclusive(false);
                        }
                    }
                }

                // Each diagonal is shorter than half the perimeter, so P is at least twice
                // diagonal 1.
                if(diagonal1 != null)
                {
                    a2 = diagonal1.evaluate()*2.0;
                    if (lessOrEqual(bounds.getScale(), a2) && lessOrEqual(bounds.getMin(), a2))
                    {
                        bounds.setMin(a2);
                        bounds.setMinInclusive(true);
                    }
                }

                if(diagonal2 != null)
                {
                    a2 = diagonal2.evaluate()*2.0;
                    if (lessOrEqual(bounds.getScale(), a2) && lessOrEqual(bounds.getMin(), a2))
                    {
                        bounds.setMin(a2);
                        bounds.setMinInclusive(true);
                    }
                }

                // With S and h known, a + b = 2S/h, plus the legs, each at least h (2h together
                // for an isosceles shape). Example: S = 24 and h = 4 give a lower limit of 20 for
                // an isosceles shape.
                if(second != null && height  != null)
                {
                    if (kind == ShapeKind.Isosceles) {
                        a2 = (2.0* second.evaluate()/ height .evaluate()) + (2.0*height .evaluate());
                    }
                    else
                    {
                        a2 = (2.0*second.evaluate()/ height .evaluate()) + (sideC == null ? height .evaluate() : sideC.evaluate())
                                + (sideD == null ? height .evaluate() : sideD.evaluate());
                    }
                    if (lessOrEqual(bounds.getScale(), a2) && lessOrEqual(bounds.getMin(), a2))
                    {
                        bounds.setMin(a2);
                        bounds.setMinInclusive(true);
                    }
                }

                // For a right kind with S and the left leg known, the candidate perimeter goes
                // through createStep and a negative discriminant is an error.
                if(kind == ShapeKind.Right && second!=null && getCell(secondaryKind().ordinal()) != null){
                    if(createStep(index, c, second, getCell(secondaryKind().ordinal())).isDiscriminantNegative()){
                        n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                    }
                }
                break;
            }

            case Diagonal1:
            {

                // The triangle of a, diagonal 1 and d, with the height and beta, constrains
                // diagonal 1 as its side b.
                if((sideA != null || sideD != null) || height != null || beta != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), beta);

                    tmp.applyConstraints(TriangleQuantity.SideB.ordinal(), c, bounds);

                    // Diagonal 1 stays below √(a² + d²), exclusive.
                    if(sideA != null && sideD != null)
                    {
                        double a1 = power(power(sideA.evaluate(), 2.0) + power(sideD.evaluate(), 2.0), 0.5);
                        if (greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1)) {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }

                        // Diagonal 1 reaches at least √(d² − a²) when that is positive.
                        a1 = power(sideD.evaluate(), 2.0) - power(sideA.evaluate(), 2.0);
                        if (a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                }

                // Triangle of b, c and diagonal 1: d1 ≤ b + c, and d1 > √(b² + c²). Example: b = 3
                // and c = 4 give the range (5, 7].
                if((sideB != null || sideC != null))
                {
                    if(sideB != null && sideC != null)
                    {
                        double a1 = sideB.evaluate() + sideC.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }

                        a1 = power(power(sideB.evaluate(), 2.0) + power(sideC.evaluate(), 2.0), 0.5);
                        if(lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(false);
                        }
                    }
                    else {
                        // With only one of b and c known, d1 is at least that side.
                        double a1 = Math.max(sideB != null ? sideB.evaluate() : 0.0, sideC != null ? sideC.evaluate() : 0.0);
                        if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }
                    }
                }

                // Half the perimeter caps a diagonal.
                if(first != null)
                {
                    double a2 = first.evaluate() * 0.5;
                    if(greaterThan(bounds.getScale(), a2) && greaterThan(bounds.getMax(), a2))
                    {
                        bounds.setMax(a2);
                        bounds.setMaxInclusive(true);
                    }
                }

                break;
            }

            case Diagonal2:
            {
                // Mirror for diagonal 2, using c, alpha and the triangle of a, c and diagonal 2.
                if((sideA != null || sideC != null) || height != null || alpha != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), alpha);

                    tmp.applyConstraints(TriangleQuantity.SideB.ordinal(), c, bounds);

                    // Diagonal 2 stays below √(a² + c²) and reaches at least √(c² − a²) when that
                    // is positive.
                    if(sideA != null && sideC != null)
                    {
                        double a1 = power(power(sideA.evaluate(), 2.0) + power(sideC.evaluate(), 2.0), 0.5);
                        if (greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1)) {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }

                        a1 = power(sideC.evaluate(), 2.0) - power(sideA.evaluate(), 2.0);
                        if (a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                }

                // Triangle of b, d and diagonal 2: d2 ≤ b + d, and d2 > √(b² + d²) when both are
                // known.
                if((sideB != null || sideD != null))
                {
                    if(sideB != null && sideD != null)
                    {
                        double a1 = sideB.evaluate() + sideD.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }

                        a1 = power(power(sideB.evaluate(), 2.0) + power(sideD.evaluate(), 2.0), 0.5);
                        if(lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(false);
                        }
                    }
                    else {
                        // With only one of b and d known, d2 is at least that side.
                        double a1 = Math.max(sideB != null ? sideB.evaluate() : 0.0, sideD != null ? sideD.evaluate() : 0.0);
                        if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }
                    }
                }

                if(first != null)
                {
                    double a2 = first.evaluate() * 0.5;
                    if(greaterThan(bounds.getScale(), a2) && greaterThan(bounds.getMax(), a2))
                    {
                        bounds.setMax(a2);
                        bounds.setMaxInclusive(true);
                    }
                }

                break;
            }

            case Alpha:
            {
                // An angle at base a stays below 90.
                if(bounds.getScale() > 90.0 && bounds.getMax() > 90.0)
                {
                    bounds.setMax(90.0);
                    bounds.setMaxInclusive(false);
                }

                // For an isosceles shape, a candidate of 90 gets an inclusive upper limit of 90
                // instead.
                if(shapeType == ShapeType.IsoscelesTrapezoid && equalsWithinEpsilon(bounds.getScale(), 90.0))
                {
                    if (bounds.getMax() >= 90.0) {
                        bounds.setMax(90.0);
                        bounds.setMaxInclusive(true);
                    }
                }

                // When the beta side is perpendicular (beta = 90, y = 0 or d = h), alpha may also
                // reach 90 inclusive.
                if((beta != null && equalsWithinEpsilon(beta.evaluate(), 90.0)) || (segmentY != null && equalsWithinEpsilon(segmentY.evaluate(), 0.0)) ||
                        ((sideD != null && height  != null) && equalsWithinEpsilon(sideD.evaluate(), height .evaluate())))
                {
                    if(bounds.getScale()>=90.0 && bounds.getMax()>=90.0) {
                        bounds.setMax(90.0);
                        bounds.setMaxInclusive(true);
                    }
                }

                // With a, b and h known, alpha is at least the angle whose tangent is h/x, using a
                // − b when x is unknown, and 90 when that run is zero. Example: h = 3 and a − b =
                // 3 give a ratio of 1.
                if(sideA != null && sideB != null && height  != null)
                {
                    double a1 = (segmentX != null ? segmentX.evaluate() : sideA.evaluate() - sideB.evaluate());
                    a1 = (!equalsWithinEpsilon(a1, 0.0) ?
                            (inverseTrig(TrigFunction.FunctionKind.Tg, height .evaluate() / a1)) : 90.0);
                    if(bounds.getScale()<=a1 && bounds.getMin()<=a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // The triangle of a, c and diagonal 2, with the height, constrains alpha in its
                // Beta cell, the cell that alpha maps to in mapToSecondCell.
                if(sideA != null || sideC != null || height  != null || diagonal2 != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal2);

                    tmp.applyConstraints(TriangleQuantity.Beta.ordinal(), c, bounds);
                }
                break;
            }

            case Beta:
            {
                // Beta gets the same checks, with y, d and diagonal 1 in place of x, c and
                // diagonal 2.
                if(bounds.getScale() > 90.0 && bounds.getMax() > 90.0)
                {
                    bounds.setMax(90.0);
                    bounds.setMaxInclusive(false);
                }

                // For an isosceles shape, a candidate of exactly 90 is allowed inclusively.
                if(shapeType == ShapeType.IsoscelesTrapezoid && equalsWithinEpsilon(bounds.getScale(), 90.0))
                {
                    if (bounds.getMax() >= 90.0) {
                        bounds.setMax(90.0);
                        bounds.setMaxInclusive(true);
                    }
                }

                // A perpendicular c side (alpha = 90, x = 0 or c = h) lets beta reach 90
                // inclusive.
                if((alpha != null && equalsWithinEpsilon(alpha.evaluate(), 90.0)) || (segmentX != null && equalsWithinEpsilon(segmentX.evaluate(), 0.0)) ||
                        ((sideC != null && height  != null) && equalsWithinEpsilon(sideC.evaluate(), height .evaluate())))
                {
                    if(bounds.getScale()>=90.0 && bounds.getMax()>=90.0) {
                        bounds.setMax(90.0);
                        bounds.setMaxInclusive(true);
                    }
                }

                // Lower limit: the angle whose tangent is h/y, using a − b when y is unknown.
                if(sideA != null && sideB != null && height  != null)
                {
                    double a1 = (segmentY != null ? segmentY.evaluate() : sideA.evaluate() - sideB.evaluate());
                    a1 = (!equalsWithinEpsilon(a1, 0.0) ?
                            (inverseTrig(TrigFunction.FunctionKind.Tg, height .evaluate() / a1)) : 90.0);
                    if(bounds.getScale()<=a1 && bounds.getMin()<=a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // The triangle of a, d and diagonal 1 constrains beta in its Beta cell.
                if(sideA != null || sideD != null || height  != null || diagonal1 != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal1);

                    tmp.applyConstraints(TriangleQuantity.Beta.ordinal(), c, bounds);
                }
                break;
            }

            case SegmentX:
            {
                // Right triangle of h, x and c: x is constrained as the leg next to the height.
                if(height != null || sideC != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.RightTriangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);

                    tmp.applyConstraints(TriangleQuantity.SideB.ordinal(), c, bounds);
                }

                // A zero x together with a zero y gets an inclusive lower limit of 0, which the
                // zero floor left unset for segments.
                if(equalsWithinEpsilon(bounds.getScale(), 0.0) && bounds.getMin() <= 0.0 && segmentY != null &&
                        equalsWithinEpsilon(segmentY.evaluate(), 0.0))
                {
                    bounds.setMin(0.0);
                    bounds.setMinInclusive(true);
                }

                // x < a − b − y, with an unknown y counted as 0. Example: a = 10, b = 4, y = 2
                // give an exclusive maximum of 4.
                if(sideA != null && sideB != null)
                {
                    double a1 = (segmentY != null ? segmentY.evaluate() : 0)+ sideB.evaluate();
                    a1 = sideA.evaluate() - a1;
                    if(bounds.getScale() > a1 && bounds.getMax() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }

                // c² − x² = d² − y², so x > √(c² − d²) when c is the longer leg. Example: c = 5
                // and d = 3 give an exclusive minimum of 4.
                if(sideC != null && sideD != null)
                {
                    double a1 = power(sideC.evaluate(), 2.0) - power(sideD.evaluate(), 2.0);
                    if(a1 > 0) {
                        a1 = power(a1, 0.5);
                        if(bounds.getScale() < a1 && bounds.getMin() < a1)
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(false);
                        }
                    }
                }

                break;
            }
            case SegmentY:
            {
                // Mirror for y, using h, d and the right triangle on the d side.
                if(height != null || sideD != null)
                {
                    TriangleSolver tmp = new TriangleSolver(ShapeType.RightTriangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);

                    tmp.applyConstraints(TriangleQuantity.SideB.ordinal(), c, bounds);
                }

                // A zero y together with a zero x gets an inclusive lower limit of 0.
                if(equalsWithinEpsilon(bounds.getScale(), 0.0) && bounds.getMin() <= 0.0 && segmentX != null &&
                        equalsWithinEpsilon(segmentX.evaluate(), 0.0))
                {
                    bounds.setMin(0.0);
                    bounds.setMinInclusive(true);
                }

                // y < a − b − x, with an unknown x counted as 0.
                if(sideA != null && sideB != null)
                {
                    double a1 = (segmentX != null ? segmentX.evaluate() : 0)+ sideB.evaluate();
                    a1 = sideA.evaluate() - a1;
                    if(bounds.getScale() > a1 && bounds.getMax() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }

                // y > √(d² − c²) when d is the longer leg.
                if(sideC != null && sideD != null)
                {
                    double a1 = power(sideD.evaluate(), 2.0) - power(sideC.evaluate(), 2.0);
                    if(a1 > 0) {
                        a1 = power(a1, 0.5);
                        if(bounds.getScale() < a1 && bounds.getMin() < a1)
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(false);
                        }
                    }
                }

                break;
            }
            default:
                break;
        }

        // The final limits are handed to checkRange together with n, which already holds any
        // errors added directly above.
        checkRange(n, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(),bounds.isMaxInclusive());

        return n;
    }

    /**
     * Resets the cached expressions of the changed rows, then the cached state of the base class.
     */
    @Override
    public void clearCaches()
    {
        // Reset the cached result of each changed row
        for (int position : dirtyRows)
        {
            // Each dirty row's field is nulled; area and perimeter map to the base fields second
            // and first. A quantity with no case is left alone, since the switch has no default.
            GeometryQuantity field = GeometryQuantity.values()[position];

            // Depending on the row number
            switch (field)
            {
                case SideA:
                    sideA = null;
                    break;
                case SideB:
                    sideB = null;
                    break;
                case SideC:
                    sideC = null;
                    break;
                case SideD:
                    sideD = null;
                    break;
                case Diagonal1:
                    diagonal1 = null;
                    break;
                case Diagonal2:
                    diagonal2 = null;
                    break;
                case Alpha:
                    alpha = null;
                    break;
                case Beta:
                    beta = null;
                    break;
                case Height:
                    height = null;
                    break;
                case SegmentX:
                    segmentX = null;
                    break;
                case SegmentY:
                    segmentY = null;
                    break;
                case Area:
                    second = null;
                    break;
                case Perimeter:
                    first = null;
                    break;
            }
        }
        super.clearCaches();
    }

    /**
     * Reads through the getters, with area and perimeter coming from the base class. A quantity
     * with no case returns null.
     */
    @Override
    public Expression getCell(int row)
    {
        // Get the quantity from the row
        GeometryQuantity field = GeometryQuantity.values()[row];

        // Depending on the quantity
        Expression result = null;
        switch (field)
        {
            case SideA:
                result = getSideA();
                break;
            case SideB:
                result = getSideB();
                break;
            case SideC:
                result = getSideC();
                break;
            case SideD:
                result = getSideD();
                break;
            case Height:
                result = getHeight();
                break;
            case Area:
                result = getSecond();
                break;
            case Perimeter:
                result = getFirst();
                break;
            case Diagonal1:
                result = getDiagonal1();
                break;
            case Diagonal2:
                result = getDiagonal2();
                break;
            case Alpha:
                result = getAlpha();
                break;
            case Beta:
                result = getBeta();
                break;
            case SegmentX:
                result = getSegmentX();
                break;
            case SegmentY:
                result = getSegmentY();
                break;

        }

        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void invalidate() {
        // Parse all of the inputs
        recomputeInputs();

        // Create a list of inputs and cloned dirty rows to mutate while deriving
        // any unambiguously implied values.
        ArrayList<Integer> derived = (ArrayList<Integer>) inputRows.clone();
        // A row can appear twice in derived. The rules only use contains, so duplicates change no
        // outcome.
        derived.addAll((ArrayList<Integer>) dirtyRows.clone());

        // State handed from one shared deduction step to the next, also across passes
        boolean pending = false;
        // Whether any quantity was deduced during the current pass
        boolean changed;

        // Each pass uses a fixed order: angles, bases, legs, segments, area, perimeter, height,
        // diagonals. derived is extended with dirtyRows only at the end of a pass. A contains
        // check that needs a value deduced earlier in the same pass therefore waits for the next
        // pass, unless deriveMissing added that row. Checks that read the fields directly see the
        // value at once.
        do
        {
            // Deduce alpha
            pending = deriveIfNeeded(pending, derived);
            // Assigning rather than or-ing resets changed at the start of each pass, so the loop
            // ends after the first pass that deduces nothing.
            changed = deduceFrom(GeometryQuantity.Alpha, derived);
            if (changed)
                markDirty(GeometryQuantity.Alpha.ordinal());

            // Deduce beta
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.Beta, derived))
            {
                markDirty(GeometryQuantity.Beta.ordinal());
                changed = true;
            }

            // Deduce a
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.SideA, derived))
            {
                markDirty(GeometryQuantity.SideA.ordinal());
                changed = true;
            }

            // Deduce b
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.SideB, derived))
            {
                markDirty(GeometryQuantity.SideB.ordinal());
                changed = true;
            }

            // Deduce c
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.SideC, derived))
            {
                markDirty(GeometryQuantity.SideC.ordinal());
                changed = true;
            }

            // Deduce d
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.SideD, derived))
            {
                markDirty(GeometryQuantity.SideD.ordinal());
                changed = true;
            }

            // Deduce x
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.SegmentX, derived))
            {
                markDirty(GeometryQuantity.SegmentX.ordinal());
                changed = true;
            }

            // Deduce y
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.SegmentY, derived))
            {
                markDirty(GeometryQuantity.SegmentY.ordinal());
                changed = true;
            }

            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.Area, derived))
            {
                markDirty(GeometryQuantity.Area.ordinal());
                changed = true;
            }

            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.Perimeter, derived))
            {
                markDirty(GeometryQuantity.Perimeter.ordinal());
                changed = true;
            }

            // Deduce h
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.Height, derived))
            {
                markDirty(GeometryQuantity.Height.ordinal());
                changed = true;
            }

            // Deduce d1
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.Diagonal1, derived))
            {
                markDirty(GeometryQuantity.Diagonal1.ordinal());
                changed = true;
            }

            // Deduce d2
            pending = deriveIfNeeded(pending, derived);
            if (deduceFrom(GeometryQuantity.Diagonal2, derived))
            {
                markDirty(GeometryQuantity.Diagonal2.ordinal());
                changed = true;
            }

            // A final call after the diagonals copies anything they imply for the shape before the
            // next pass begins.
            pending = deriveIfNeeded(pending, derived);

            // Add the rows changed so far so that later passes can use them
            derived.addAll((ArrayList<Integer>) dirtyRows.clone());
        }
        // Repeat while the pass deduced any quantity
        while (changed);
    }

    /**
      * Tries to derive the quantity {@code g} from the quantities whose ordinals are in {@code defaults}.
      * Returns true when a derivation was applied.
      */
    private boolean deduceFrom(GeometryQuantity g, ArrayList<Integer> defaults) {
        // normalClick reports whether a rule was chosen for g. A quantity already in defaults is
        // never derived again, which is what lets the passes in invalidate come to an end.
        boolean normalClick = false;
        if (!defaults.contains(g.ordinal())) {
            switch (g) {
                // For alpha, the first matching combination wins. The right-triangle rules
                // (height, c, x) come before the diagonal-triangle rules.
                case Alpha:
                    if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
                        // Height over leg c is the sine of alpha. Example: h = 3 and c = 6 give a
                        // ratio of 0.5.
                        solveTrig(GeometryQuantity.Alpha, GeometryQuantity.Height, GeometryQuantity.SideC);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
                        // x over c is the cosine of alpha.
                        solveTrig(GeometryQuantity.Alpha, GeometryQuantity.SegmentX, GeometryQuantity.SideC);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
                        // Height over x is the tangent of alpha.
                        solveTrig(GeometryQuantity.Alpha, GeometryQuantity.Height, GeometryQuantity.SegmentX);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
                        // The three sides of the triangle a, c, diagonal 2 determine alpha through
                        // alphaSolver.
                        solveAngle(GeometryQuantity.Alpha);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // With b, c and diagonal 1, the triangle beside the short base has an
                        // angle of 180 − alpha between b and c. solveAngles converts that angle
                        // back.
                        solveAngles(g, GeometryQuantity.Alpha, GeometryQuantity.SideB, GeometryQuantity.SideC, GeometryQuantity.Diagonal1);
                        normalClick = true;
                    }
                    break;
                // Beta mirrors alpha, using d, y and the other diagonal.
                case Beta:
                    if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
                        solveTrig(GeometryQuantity.Beta, GeometryQuantity.Height, GeometryQuantity.SideD);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
                        solveTrig(GeometryQuantity.Beta, GeometryQuantity.SegmentY, GeometryQuantity.SideD);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
                        solveTrig(GeometryQuantity.Beta, GeometryQuantity.Height, GeometryQuantity.SegmentY);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        solveAngle(GeometryQuantity.Beta);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
                        solveAngles(g, GeometryQuantity.Beta, GeometryQuantity.SideB, GeometryQuantity.SideD, GeometryQuantity.Diagonal2);
                        normalClick = true;
                    }
                    break;
                case Perimeter:
                    if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
                            && defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
                        // Isosceles first, so a, b and c are enough: P = a + b + 2c.
                        computeIsoPerimeter();
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
                        // The general rule needs all four sides.
                        computePerimeter();
                        normalClick = true;
                    } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Area.ordinal())
                            && defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
                        // Isosceles from area: a + b = 2S/h, plus twice c.
                        computeIsoPerimeterFromArea();
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
                        // General from area: a + b = 2S/h, plus c and d.
                        computePerimeterFromArea();
                        normalClick = true;
                    }
                    break;
                case Area:
                    if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // S = (a + b)h/2 is tried before any rule that starts from the perimeter.
                        computeArea();
                        normalClick = true;
                    } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
                            && defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
                        // Isosceles: a + b = P − 2c, then multiplied by h/2.
                        computeIsoAreaFromPerimeter();
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Perimeter.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
                        // General: a + b = P − c − d, then multiplied by h/2.
                        computeAreaFromPerimeter();
                        normalClick = true;
                    }
                    break;
                // Diagonal 1 lies in three kinds of triangle: with a, d and beta; with the height
                // and the run a − y or b + x; and with b, c and 180 − alpha.
                case Diagonal1:
                    if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
                            && defaults.contains(GeometryQuantity.Beta.ordinal())) {
                        // a, d and beta determine diagonal 1 in the triangle betaSolver models.
                        solveDiagonal(GeometryQuantity.Diagonal1, GeometryQuantity.Beta);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
                            && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // Run a − y and height h are the legs of the right triangle under diagonal
                        // 1. Example: a = 10, y = 2, h = 6 give a run of 8 and diagonal 1 = 10.
                        solveFromDiagonal(GeometryQuantity.Diagonal1, GeometryQuantity.Diagonal1, GeometryQuantity.SideA);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
                            && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // Run b + x and height h are the legs. Example: b = 4, x = 4, h = 6 give
                        // 10.
                        solveFromDiagonal(GeometryQuantity.Diagonal1, GeometryQuantity.Diagonal1, GeometryQuantity.SideB);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
                            && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // a, d and the height determine diagonal 1 through betaSolver.
                        solveBySides(GeometryQuantity.Diagonal1, GeometryQuantity.Diagonal1);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
                            && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
                        // b, c and alpha, with alpha passed to solveAngles as the supplement 180 −
                        // alpha.
                        solveAngles(g, GeometryQuantity.Alpha, GeometryQuantity.SideB, GeometryQuantity.SideC, GeometryQuantity.Alpha);
                        normalClick = true;
                    }
                    break;
                case Diagonal2:
                    if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
                            && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
                        // a, c and alpha determine diagonal 2 through alphaSolver.
                        solveDiagonal(GeometryQuantity.Diagonal2, GeometryQuantity.Alpha);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
                            && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // Run a − x and height h are the legs under diagonal 2.
                        solveFromDiagonal(GeometryQuantity.Diagonal2, GeometryQuantity.Diagonal2, GeometryQuantity.SideA);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
                            && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // Run b + y and height h are the legs under diagonal 2.
                        solveFromDiagonal(GeometryQuantity.Diagonal2, GeometryQuantity.Diagonal2, GeometryQuantity.SideB);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
                            && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // a, c and the height determine diagonal 2.
                        solveBySides(GeometryQuantity.Diagonal2, GeometryQuantity.Diagonal2);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
                            && defaults.contains(GeometryQuantity.SideD.ordinal())) {
                        // b, d and beta, with beta passed to solveAngles as 180 − beta.
                        solveAngles(g, GeometryQuantity.Beta, GeometryQuantity.SideB, GeometryQuantity.Beta, GeometryQuantity.SideD);
                        normalClick = true;
                    }
                    break;
                case SegmentX:
                    if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())) {
                        // Isosceles: x = (a − b)/2. Example: a = 10 and b = 4 give 3.
                        solveIsoscelesSide(GeometryQuantity.SegmentX);
                        normalClick = true;
                    } else if (kind == ShapeKind.Right && defaults.contains(GeometryQuantity.SideA.ordinal())
                            && defaults.contains(GeometryQuantity.SideB.ordinal())) {
                        // For a right kind, x is a − b only when the perpendicular leg is d,
                        // meaning beta is the right angle. With alpha as the right angle,
                        // deriveMissing fixes x at 0 instead.
                        if (primaryKind() == GeometryQuantity.Beta) {
                            solveRightSide(GeometryQuantity.SegmentX);
                            normalClick = true;
                        }
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
                        // x = a − b − y.
                        deriveSegment(GeometryQuantity.SegmentX);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // Pythagoras in the triangle h, x, c gives x from c and h.
                        solveRelation(GeometryQuantity.SegmentX, GeometryQuantity.SideC);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
                        // x = c·cos alpha.
                        solveTrig(GeometryQuantity.SegmentX, GeometryQuantity.SideC);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
                        // x = h·ctg alpha.
                        solveTrig(GeometryQuantity.SegmentX, GeometryQuantity.Height);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
                        // All four sides give x through solveSegments.
                        solveSegments();
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.Alpha.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
                        // Both angles with both bases give x through the tangent split in
                        // addSegmentXFormulas.
                        addSegmentXFormulas();
                        normalClick = true;
                    } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // Isosceles with base a, leg c and diagonal 1.
                        addIsoscelesSideFormulas(GeometryQuantity.SideA);
                        normalClick = true;
                    } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // Isosceles with base b, leg c and diagonal 1.
                        addIsoscelesSideFormulas(GeometryQuantity.SideB);
                        normalClick = true;
                    }
                    break;
                case SegmentY:
                    // Because this branch matches first, no other SegmentY rule is tried for an
                    // isosceles shape with both bases known.
                    if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())) {
                        // nothing is derived for this combination
                    } else if (kind == ShapeKind.Right && defaults.contains(GeometryQuantity.SideA.ordinal())
                            && defaults.contains(GeometryQuantity.SideB.ordinal())) {
                        if (primaryKind() == GeometryQuantity.Alpha) {
                            // For a right kind, y is a − b only when c is the perpendicular leg,
                            // meaning alpha is the right angle.
                            solveRightSide(GeometryQuantity.SegmentY);
                            normalClick = true;
                        }
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
                        // y = a − b − x.
                        deriveSegment(GeometryQuantity.SegmentY);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // Pythagoras in the triangle h, y, d.
                        solveRelation(GeometryQuantity.SegmentY, GeometryQuantity.SideD);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
                        // y = d·cos beta.
                        solveTrig(GeometryQuantity.SegmentY, GeometryQuantity.SideD);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
                        // y = h·ctg beta.
                        solveTrig(GeometryQuantity.SegmentY, GeometryQuantity.Height);
                        normalClick = true;
                    }
                    break;
                case SideA:
                    if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
                        // Isosceles: a = P − b − 2c.
                        deriveSideLength(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
                            && defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
                        // General: a = P − b − c − d.
                        derivePerimeter(g);
                        normalClick = true;
                    } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
                        // Isosceles: a = b + 2x.
                        solveIsoscelesSide(g);
                        normalClick = true;
                    } else if (kind == ShapeKind.Right && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && (primaryKind() == GeometryQuantity.Alpha && defaults.contains(GeometryQuantity.SegmentY.ordinal())
                            || primaryKind() == GeometryQuantity.Beta && defaults.contains(GeometryQuantity.SegmentX.ordinal()))) {
                        // A right kind needs b plus the segment on the slanted leg's side: y when
                        // alpha is the right angle, x when beta is.
                        solveRightSide(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
                            && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
                        // a = b + x + y.
                        deriveSegment(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Area.ordinal())
                            && defaults.contains(GeometryQuantity.SideB.ordinal())) {
                        // a = 2S/h − b.
                        deriveArea(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Diagonal1.ordinal())
                            && defaults.contains(GeometryQuantity.Beta.ordinal())) {
                        // Diagonal 1, d and beta determine a in the beta triangle.
                        solveDiagonal(GeometryQuantity.SideA, GeometryQuantity.Beta);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Diagonal2.ordinal())
                            && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
                        // Diagonal 2, c and alpha determine a in the alpha triangle.
                        solveDiagonal(GeometryQuantity.SideA, GeometryQuantity.Alpha);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
                        // c, diagonal 2 and the height determine a through alphaSolver.
                        solveBySides(GeometryQuantity.SideA, GeometryQuantity.Diagonal2);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // d, diagonal 1 and the height determine a through betaSolver.
                        solveBySides(GeometryQuantity.SideA, GeometryQuantity.Diagonal1);
                        normalClick = true;
                    }
                    break;
                case SideB:
                    if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
                        // Isosceles: b = P − a − 2c.
                        deriveSideLength(g);
                        normalClick = true;
                    } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
                        // Isosceles with P, c and x: b = (P − 2c − 2x)/2.
                        deriveSideBFromSegment();
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
                            && defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
                        // General: b = P − a − c − d.
                        derivePerimeter(g);
                        normalClick = true;
                    } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
                            && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
                        // Isosceles: b = a − 2x.
                        solveIsoscelesSide(g);
                        normalClick = true;
                    } else if (kind == ShapeKind.Right && defaults.contains(GeometryQuantity.SideA.ordinal())
                            && (primaryKind() == GeometryQuantity.Alpha && defaults.contains(GeometryQuantity.SegmentY.ordinal())
                            || primaryKind() == GeometryQuantity.Beta && defaults.contains(GeometryQuantity.SegmentX.ordinal()))) {
                        // Right kind: b = a minus the segment on the slanted side.
                        solveRightSide(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
                            && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
                        // b = a − x − y.
                        deriveSegment(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Area.ordinal())
                            && defaults.contains(GeometryQuantity.SideA.ordinal())) {
                        // b = 2S/h − a.
                        deriveArea(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
                        // d, 180 − beta and diagonal 2 in the triangle beside the short base.
                        solveAngles(g, GeometryQuantity.Beta, GeometryQuantity.SideD, GeometryQuantity.Beta, GeometryQuantity.Diagonal2);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // c, 180 − alpha and diagonal 1 in the triangle beside the short base.
                        solveAngles(g, GeometryQuantity.Alpha, GeometryQuantity.SideC, GeometryQuantity.Alpha, GeometryQuantity.Diagonal1);
                        normalClick = true;
                    }
                    break;
                case SideC:
                    if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
                            && defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
                        // Isosceles: c = (P − a − b)/2.
                        deriveSideLength(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
                        // General: c = P − a − b − d.
                        derivePerimeter(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
                            && segmentX != null && !MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0)) {
                        // With x = 0 the triangle h, x, c degenerates and c equals h, so this rule
                        // requires a nonzero x.
                        solveRelation(GeometryQuantity.SideC, GeometryQuantity.SideC);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
                        // c = h / sin alpha.
                        solveTrig(GeometryQuantity.SideC, GeometryQuantity.Height);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SegmentX.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())
                            && segmentX != null && !MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0)) {
                        // c = x / cos alpha, again only for a nonzero x.
                        solveTrig(GeometryQuantity.SideC, GeometryQuantity.SegmentX);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.Diagonal2.ordinal())
                            && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
                        // a, diagonal 2 and alpha determine c.
                        solveDiagonal(GeometryQuantity.SideC, GeometryQuantity.Alpha);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
                        // a, the height and diagonal 2 determine c.
                        solveBySides(GeometryQuantity.SideC, GeometryQuantity.Diagonal2);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // b, 180 − alpha and diagonal 1 determine c.
                        solveAngles(g, GeometryQuantity.Alpha, GeometryQuantity.SideB, GeometryQuantity.Alpha, GeometryQuantity.Diagonal1);
                        normalClick = true;
                    } else if (this.kind == ShapeKind.Right && g == this.tertiaryKind() && defaults.contains(GeometryQuantity.Perimeter.ordinal())
                            && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(this.secondaryKind().ordinal())) {
                        // For a right kind with c as the unknown right leg, solveRightTriangle may
                        // find no root in range. Success is therefore judged by whether the cell
                        // is now set.
                        this.solveRightTriangle();
                        Expression r = getCell(g.ordinal());
                        if (r != null)
                            normalClick = true;
                    } else if (this.kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
                            && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // Isosceles: c = (P − 2S/h)/2.
                        this.computeIsoLegFromPerimeter();
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())
                            && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // General: c = P − 2S/h − d.
                        computeLegFromPerimeter(g);
                        normalClick = true;
                    }
                    break;
                case SideD:
                    if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
                            && defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
                        // nothing is derived for this combination
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
                        // General: d = P − a − b − c.
                        derivePerimeter(g);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
                            && segmentY != null && !MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0)) {
                        // A nonzero y is required, as for c with x.
                        solveRelation(GeometryQuantity.SideD, GeometryQuantity.SideD);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
                        // d = h / sin beta.
                        solveTrig(GeometryQuantity.SideD, GeometryQuantity.Height);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SegmentY.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
                            && segmentY != null && !MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0)) {
                        // d = y / cos beta.
                        solveTrig(GeometryQuantity.SideD, GeometryQuantity.SegmentY);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.Diagonal1.ordinal())
                            && defaults.contains(GeometryQuantity.Beta.ordinal())) {
                        // a, diagonal 1 and beta determine d.
                        solveDiagonal(GeometryQuantity.SideD, GeometryQuantity.Beta);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // a, the height and diagonal 1 determine d.
                        solveBySides(GeometryQuantity.SideD, GeometryQuantity.Diagonal1);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
                        // b, 180 − beta and diagonal 2 determine d.
                        solveAngles(g, GeometryQuantity.Beta, GeometryQuantity.SideB, GeometryQuantity.Beta, GeometryQuantity.Diagonal2);
                        normalClick = true;
                    } else if (this.kind == ShapeKind.Right && g == this.tertiaryKind() && defaults.contains(GeometryQuantity.Perimeter.ordinal())
                            && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(this.secondaryKind().ordinal())) {
                        // Right kind with d as the unknown leg: counted as success only when a
                        // root was stored.
                        this.solveRightTriangle();
                        if (getCell(g.ordinal()) != null)
                            normalClick = true;
                    } else if (this.kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
                            && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // nothing is derived for this combination
                    } else if (!defaults.contains(GeometryQuantity.SideC.ordinal()) || !defaults.contains(GeometryQuantity.Perimeter.ordinal())
                            || !defaults.contains(GeometryQuantity.Area.ordinal()) || !defaults.contains(GeometryQuantity.Height.ordinal())) {
                        // not enough known quantities
                    } else {
                        // Reached only when c, P, S and the height are all known, because the
                        // branch before catches every other case.
                        computeLegFromPerimeter(g);
                        normalClick = true;
                    }
                    break;
                case Height:
                    if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
                            && defaults.contains(GeometryQuantity.Area.ordinal())) {
                        // h = 2S/(a + b) is tried first, before any rule that uses a segment.
                        computeHeight2();
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
                            && segmentX != null && !MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0)) {
                        // Rules through x or y need a nonzero segment, since a zero segment makes
                        // the leg itself the height.
                        solveRelation(GeometryQuantity.Height, GeometryQuantity.SideC);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
                            && segmentY != null && !MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0)) {
                        solveRelation(GeometryQuantity.Height, GeometryQuantity.SideD);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
                        // h = c·sin alpha.
                        solveTrig(GeometryQuantity.Height, GeometryQuantity.SideC);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SegmentX.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())
                            && segmentX != null && !MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0)) {
                        // h = x·tg alpha.
                        solveTrig(GeometryQuantity.Height, GeometryQuantity.SegmentX);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
                        // h = d·sin beta.
                        solveTrig(GeometryQuantity.Height, GeometryQuantity.SideD);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SegmentY.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
                            && segmentY != null && !MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0)) {
                        // h = y·tg beta.
                        solveTrig(GeometryQuantity.Height, GeometryQuantity.SegmentY);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // Diagonal 1 is the hypotenuse over the run a − y.
                        solveFromDiagonal(GeometryQuantity.Height, GeometryQuantity.Diagonal1, GeometryQuantity.SideA);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // Diagonal 1 is the hypotenuse over the run b + x.
                        solveFromDiagonal(GeometryQuantity.Height, GeometryQuantity.Diagonal1, GeometryQuantity.SideB);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
                        // Diagonal 2 is the hypotenuse over the run a − x.
                        solveFromDiagonal(GeometryQuantity.Height, GeometryQuantity.Diagonal2, GeometryQuantity.SideA);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
                        // Diagonal 2 is the hypotenuse over the run b + y.
                        solveFromDiagonal(GeometryQuantity.Height, GeometryQuantity.Diagonal2, GeometryQuantity.SideB);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
                        // a, c and diagonal 2 determine h in the alpha triangle.
                        solveBySides(GeometryQuantity.Height, GeometryQuantity.Diagonal2);
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
                            && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
                        // a, d and diagonal 1 determine h in the beta triangle.
                        solveBySides(GeometryQuantity.Height, GeometryQuantity.Diagonal1);
                        normalClick = true;
                    } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
                            && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
                        // Isosceles: h = 2S/(P − 2c).
                        computeIsoHeightFromPerimeter();
                        normalClick = true;
                    } else if (defaults.contains(GeometryQuantity.Perimeter.ordinal()) && defaults.contains(GeometryQuantity.Area.ordinal())
                            && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
                        // General: h = 2S/(P − c − d).
                        computeHeightFromPerimeter();
                        normalClick = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return normalClick;
    }

    /**
     * Once classifyShape reports a special shape, z stays true and is handed back by invalidate,
     * so classification is not repeated. deriveMissing then runs on every later call. Example:
     * after c = h is entered in a general trapezoid, the first call classifies and returns true,
     * and every later call only copies values.
     */
    private boolean deriveIfNeeded(boolean z, ArrayList<Integer> list) {
        if (!z) {
            z = classifyShape();
        }
        if (z) {
            deriveMissing(list);
        }
        return z;
    }

    /**
     * Returns true when deriveMissing has work to do. For a general trapezoid that means its
     * values show equal legs, angles, segments or diagonals, or a perpendicular leg. A
     * RightTrapezoid always returns true. An IsoscelesTrapezoid and any other type return false.
     */
    public boolean classifyShape() {
        boolean z = true;

        if (shapeType == ShapeType.Trapezoid) {
            // kind is recomputed from scratch on every call, so a value changed since the last
            // call can move the shape to another kind.
            kind = null;

            // Isosceles: beta equals alpha (neither zero), side D equals side C,
            // segment y equals segment x, diagonal 2 equals diagonal 1
            if ((alpha != null && beta != null && MathUtils.equalsWithinEpsilon(alpha.evaluate(), beta.evaluate())
                    && !MathUtils.equalsWithinEpsilon(alpha.evaluate(), 0.0)
                    && !MathUtils.equalsWithinEpsilon(beta.evaluate(), 0.0))
                    || (sideC != null && sideD != null && MathUtils.equalsWithinEpsilon(sideC.evaluate(), sideD.evaluate()))
                    || (segmentX != null && segmentY != null && MathUtils.equalsWithinEpsilon(segmentX.evaluate(), segmentY.evaluate()))
                    || (diagonal1 != null && diagonal2 != null && MathUtils.equalsWithinEpsilon(diagonal1.evaluate(), diagonal2.evaluate()))) {
                // One equal pair is enough, and the builder gets its own fresh table rather than
                // data. Example: alpha = beta = 90 lands here, before the right-angle tests are
                // reached.
                kind = ShapeKind.Isosceles;
                builder = new IsoscelesTrapezoidFormulas(IsoscelesTrapezoidFormulas.buildTable(true));
            } else if ((beta != null && MathUtils.equalsWithinEpsilon(beta.evaluate(), 90.0))
                    || (sideD != null && height != null && MathUtils.equalsWithinEpsilon(sideD.evaluate(), height.evaluate()))
                    || (segmentY != null && MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0))) {
                // Right trapezium at beta
                kind = ShapeKind.Right;
                // The beta side is checked before the alpha side, so a perpendicular d wins when
                // both legs look perpendicular. Example: d = 4 and h = 4 make a right trapezoid at
                // beta.
                builder = new Trapezoid(GeometryQuantity.Beta,
                        Trapezoid.getSymbolsWithHidden(GeometryQuantity.Beta, true));
            } else if ((alpha != null && MathUtils.equalsWithinEpsilon(alpha.evaluate(), 90.0))
                    || (sideC != null && height != null && MathUtils.equalsWithinEpsilon(sideC.evaluate(), height.evaluate()))
                    || (segmentX != null && MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0))) {
                // Right trapezium at alpha
                kind = ShapeKind.Right;
                // Perpendicular leg c: alpha = 90, c = h or x = 0.
                builder = new Trapezoid(GeometryQuantity.Alpha,
                        Trapezoid.getSymbolsWithHidden(GeometryQuantity.Alpha, true));
            } else {
                // The general builder is restored only when a special one was set earlier, so an
                // unchanged general builder keeps its data table.
                if (builder instanceof Trapezoid || builder instanceof IsoscelesTrapezoidFormulas) {
                    // Generic trapezium; restore the default formula set
                    builder = new TrapeziumFormulas(data);
                }
                z = false;
            }
        } else if (shapeType != ShapeType.RightTrapezoid) {
            z = false;
        }
        return z;
    }

    private GeometryQuantity primaryKind() {
        // Returns null unless the current builder is a Trapezoid; the two accessors below follow
        // the same rule.
        return builder instanceof Trapezoid ? ((Trapezoid) builder).getVariable() : null;
    }

    private GeometryQuantity secondaryKind() {
        return builder instanceof Trapezoid ? ((Trapezoid) builder).getLeftLeg() : null;
    }

    private GeometryQuantity tertiaryKind() {
        return builder instanceof Trapezoid ? ((Trapezoid) builder).getRightLeg() : null;
    }


    //*******************************************************************************************************************//
    //****** Missing quantity derivation ********************************************************************************//
    //*******************************************************************************************************************//

    private void deriveMissing(ArrayList<Integer> list) {
        // Copies the values the detected shape implies. Each copied row is added to the list and
        // marked dirty, and gets two steps: one quoting the source row, then the value itself.
        if (kind == ShapeKind.Right && builder instanceof Trapezoid) {
            Trapezoid right = (Trapezoid) builder;
            // Perpendicular leg c: c and h have the same length, x is 0 and alpha is 90.
            if (right.getVariable() == GeometryQuantity.Alpha) {
                // Side c gives the height
                if (list.contains(GeometryQuantity.SideC.ordinal())
                        && !list.contains(GeometryQuantity.Height.ordinal())) {
                    // The height takes the value of c.
                    int index = GeometryQuantity.Height.ordinal();
                    setCell(index, getCell(GeometryQuantity.SideC.ordinal()));
                    list.add(index);
                    markDirty(index);
                    beginEdit(index);
                    // The first step formats the row against the source ordinal; the second shows
                    // the copied value.
                    getResult(index).addNode(new TokenNode(builder.format(
                            data.lookup(index), GeometryQuantity.SideC.ordinal()), 0, 1));
                    getResult(index).addNode(new TokenNode(
                            builder.format(data.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Height gives side c
                else if (list.contains(GeometryQuantity.Height.ordinal())
                        && !list.contains(GeometryQuantity.SideC.ordinal())) {
                    int index = GeometryQuantity.SideC.ordinal();
                    setCell(index, getCell(GeometryQuantity.Height.ordinal()));
                    list.add(index);
                    markDirty(index);
                    beginEdit(index);
                    getResult(index).addNode(new TokenNode(
                            builder.format(data.lookup(index), GeometryQuantity.Height.ordinal()), 0, 1));
                    getResult(index).addNode(new TokenNode(
                            builder.format(data.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Segment x = 0
                if (!list.contains(GeometryQuantity.SegmentX.ordinal())) {
                    // The field is assigned directly, which is what setCell would do for this row.
                    // getCell reads it back for the step.
                    segmentX = new Fraction2(0L);
                    list.add(GeometryQuantity.SegmentX.ordinal());
                    markDirty(GeometryQuantity.SegmentX.ordinal());
                    int index = GeometryQuantity.SegmentX.ordinal();
                    beginEdit(index);
                    getResult(index).addNode(new TokenNode(builder.format(
                            data.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Alpha = 90
                if (!list.contains(GeometryQuantity.Alpha.ordinal())) {
                    alpha = new Fraction2(90L);
                    list.add(GeometryQuantity.Alpha.ordinal());
                    markDirty(GeometryQuantity.Alpha.ordinal());
                    int index = GeometryQuantity.Alpha.ordinal();
                    beginEdit(index);
                    getResult(index).addNode(new TokenNode(
                            builder.format(data.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
            } else if (right.getVariable() == GeometryQuantity.Beta) {
                // Side D and height initialization
                if (list.contains(GeometryQuantity.SideD.ordinal())
                        && !list.contains(GeometryQuantity.Height.ordinal())) {
                    // Perpendicular leg d: d equals h, y is 0 and beta is 90.
                    int index = GeometryQuantity.Height.ordinal();
                    setCell(index, getCell(GeometryQuantity.SideD.ordinal()));
                    list.add(index);
                    markDirty(index);
                    beginEdit(index);
                    getResult(index).addNode(new TokenNode(builder.format(
                            data.lookup(index), GeometryQuantity.SideD.ordinal()), 0, 1));
                    getResult(index).addNode(new TokenNode(
                            builder.format(data.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                } else if (list.contains(GeometryQuantity.Height.ordinal())
                        && !list.contains(GeometryQuantity.SideD.ordinal())) {
                    int index = GeometryQuantity.SideD.ordinal();
                    setCell(index, getCell(GeometryQuantity.Height.ordinal()));
                    list.add(index);
                    markDirty(index);
                    beginEdit(index);
                    getResult(index).addNode(new TokenNode(
                            builder.format(data.lookup(index), GeometryQuantity.Height.ordinal()), 0, 1));
                    getResult(index).addNode(new TokenNode(
                            builder.format(data.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Segment y = 0
                if (!list.contains(GeometryQuantity.SegmentY.ordinal())) {
                    segmentY = new Fraction2(0L);
                    list.add(GeometryQuantity.SegmentY.ordinal());
                    markDirty(GeometryQuantity.SegmentY.ordinal());
                    int index = GeometryQuantity.SegmentY.ordinal();
                    beginEdit(index);
                    getResult(index).addNode(new TokenNode(builder.format(
                            data.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Beta = 90
                if (!list.contains(GeometryQuantity.Beta.ordinal())) {
                    beta = new Fraction2(90L);
                    list.add(GeometryQuantity.Beta.ordinal());
                    markDirty(GeometryQuantity.Beta.ordinal());
                    int index = GeometryQuantity.Beta.ordinal();
                    beginEdit(index);
                    getResult(index).addNode(new TokenNode(
                            builder.format(data.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
            }
        } else if (kind == ShapeKind.Isosceles && builder instanceof IsoscelesTrapezoidFormulas) {
            //diagonal1 and diagonal2
            if (list.contains(GeometryQuantity.Diagonal1.ordinal())
                    && !list.contains(GeometryQuantity.Diagonal2.ordinal())) {
                // Isosceles: each pair is copied in whichever direction is missing. When both
                // values or neither are known, nothing changes.
                int index = GeometryQuantity.Diagonal2.ordinal();
                setCell(GeometryQuantity.Diagonal2.ordinal(), getCell(GeometryQuantity.Diagonal1.ordinal()));
                list.add(GeometryQuantity.Diagonal2.ordinal());
                markDirty(GeometryQuantity.Diagonal2.ordinal());
                beginEdit(index);
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), GeometryQuantity.Diagonal1.ordinal()), 0, 1));
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            } else if (list.contains(GeometryQuantity.Diagonal2.ordinal())
                    && !list.contains(GeometryQuantity.Diagonal1.ordinal())) {
                int index = GeometryQuantity.Diagonal1.ordinal();
                setCell(GeometryQuantity.Diagonal1.ordinal(), getCell(GeometryQuantity.Diagonal2.ordinal()));
                list.add(GeometryQuantity.Diagonal1.ordinal());
                markDirty(GeometryQuantity.Diagonal1.ordinal());
                beginEdit(index);
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), GeometryQuantity.Diagonal2.ordinal()), 0, 1));
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            }
            // sideC and sideD
            if (list.contains(GeometryQuantity.SideC.ordinal()) && !list.contains(GeometryQuantity.SideD.ordinal())) {
                // Equal legs: d copies c, or c copies d.
                int index = GeometryQuantity.SideD.ordinal();
                setCell(GeometryQuantity.SideD.ordinal(), getCell(GeometryQuantity.SideC.ordinal()));
                list.add(GeometryQuantity.SideD.ordinal());
                markDirty(GeometryQuantity.SideD.ordinal());
                beginEdit(index);
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), GeometryQuantity.SideC.ordinal()), 0, 1));
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            } else if (list.contains(GeometryQuantity.SideD.ordinal())
                    && !list.contains(GeometryQuantity.SideC.ordinal())) {
                int index = GeometryQuantity.SideC.ordinal();
                setCell(GeometryQuantity.SideC.ordinal(), getCell(GeometryQuantity.SideD.ordinal()));
                list.add(GeometryQuantity.SideC.ordinal());
                markDirty(GeometryQuantity.SideC.ordinal());
                beginEdit(index);
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), GeometryQuantity.SideD.ordinal()), 0, 1));
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            }
            // alpha and beta
            if (list.contains(GeometryQuantity.Alpha.ordinal())
                    && !list.contains(GeometryQuantity.Beta.ordinal())) {
                // Equal base angles: beta copies alpha, or alpha copies beta.
                int index = GeometryQuantity.Beta.ordinal();
                setCell(GeometryQuantity.Beta.ordinal(), getCell(GeometryQuantity.Alpha.ordinal()));
                list.add(GeometryQuantity.Beta.ordinal());
                markDirty(GeometryQuantity.Beta.ordinal());
                beginEdit(index);
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), GeometryQuantity.Alpha.ordinal()), 0, 1));
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            } else if (list.contains(GeometryQuantity.Beta.ordinal())
                    && !list.contains(GeometryQuantity.Alpha.ordinal())) {
                int index = GeometryQuantity.Alpha.ordinal();
                setCell(GeometryQuantity.Alpha.ordinal(), getCell(GeometryQuantity.Beta.ordinal()));
                list.add(GeometryQuantity.Alpha.ordinal());
                markDirty(GeometryQuantity.Alpha.ordinal());
                beginEdit(index);
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), GeometryQuantity.Beta.ordinal()), 0, 1));
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            }
            // segmentX and segmentY
            if (list.contains(GeometryQuantity.SegmentX.ordinal()) && !list.contains(GeometryQuantity.SegmentY.ordinal())) {
                // Equal segments: y copies x, or x copies y.
                int index = GeometryQuantity.SegmentY.ordinal();
                setCell(GeometryQuantity.SegmentY.ordinal(), getCell(GeometryQuantity.SegmentX.ordinal()));
                list.add(GeometryQuantity.SegmentY.ordinal());
                markDirty(GeometryQuantity.SegmentY.ordinal());
                beginEdit(index);
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), GeometryQuantity.SegmentX.ordinal()), 0, 1));
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            } else if (list.contains(GeometryQuantity.SegmentY.ordinal())
                    && !list.contains(GeometryQuantity.SegmentX.ordinal())) {
                int index = GeometryQuantity.SegmentX.ordinal();
                setCell(GeometryQuantity.SegmentX.ordinal(), getCell(GeometryQuantity.SegmentY.ordinal()));
                list.add(GeometryQuantity.SegmentX.ordinal());
                markDirty(GeometryQuantity.SegmentX.ordinal());
                beginEdit(index);
                getResult(index).addNode(new TokenNode(builder.format(
                        data.lookup(index), GeometryQuantity.SegmentY.ordinal()), 0, 1));
                getResult(index).addNode(new TokenNode(
                        builder.format(data.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            }
        }
    }

    //*******************************************************************************************************************//
    //****** Formula derivation *****************************************************************************************//
    //*******************************************************************************************************************//

    public void deriveArea(GeometryQuantity flag) {
        // The other base is 2S/h minus the known base. Example: S = 24, h = 4, b = 5 give a = 7.
        GeometryQuantity known = (flag == GeometryQuantity.SideA) ? GeometryQuantity.SideB : GeometryQuantity.SideA;
        Expression knownValue = getCell(known.ordinal());

        // All three inputs must be set; otherwise nothing is written and the row keeps its state.
        if (second != null && knownValue != null && height != null) {
            int index = flag.ordinal();
            beginEdit(index);
            getResult(index).addNode(new TokenNode(builder.getSideFormula(index)));

            // resetFormulas receives the source rows of this step before the substituted formula
            // is added.
            resetFormulas(index, new int[]{known.ordinal(), GeometryQuantity.Height.ordinal(),
                    GeometryQuantity.Area.ordinal()});
            getResult(index).addNode(new TokenNode(builder.buildSideFormula(index, second, height, knownValue)));

            // 2 * area / height - other base
            Expression second_product = height.copy();
            // 2S/h is built as a division and simplified before the known base is subtracted.
            Expression result = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
            ((Sum) result).addOperand(second_product);
            result.simplify();

            result = Sum.sum(result, Sum.product(knownValue, new Fraction2(-1L)));

            getResult(index).addNode(new TokenNode(builder.format(index, result)));
            setCell(index, result);
            endEdit(index);
        }
    }

    public void derivePerimeter(GeometryQuantity flag) {
        // A side is the perimeter minus the other three. Example: P = 20, b = 4, c = 5, d = 3 give
        // a = 8.
        GeometryQuantity other1 = null;
        GeometryQuantity other2 = null;
        GeometryQuantity other3 = null;
        // Each side's case lists the other three sides. A flag with no matching case leaves the
        // others null and fails at getCell below.
        switch (flag) {
            case SideA:
                other3 = GeometryQuantity.SideB;
                other1 = GeometryQuantity.SideC;
                other2 = GeometryQuantity.SideD;
                break;
            case SideB:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideC;
                other2 = GeometryQuantity.SideD;
                break;
            case SideC:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideB;
                other2 = GeometryQuantity.SideD;
                break;
            case SideD:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideB;
                other2 = GeometryQuantity.SideC;
                break;
        }

        Expression n3 = getCell(other3.ordinal());
        Expression n1 = getCell(other1.ordinal());
        Expression n2 = getCell(other2.ordinal());

        if (first != null && n3 != null && n1 != null && n2 != null) {
            int index = flag.ordinal();
            beginEdit(index);
            getResult(index).addNode(new TokenNode(builder.getSideFromPerimeter(index)));

            resetFormulas(index, new int[]{other3.ordinal(), other1.ordinal(), other2.ordinal(),
                    GeometryQuantity.Perimeter.ordinal()});
            getResult(index).addNode(new TokenNode(builder.buildSideFromPerimeter(index, first, n3, n1, n2)));

            // Perimeter minus the other three sides
            Sum result = new Sum(first.copy(), Sum.Operator.Addition);
            result.addOperand(Sum.product(n3, new Fraction2(-1L)));
            result.addOperand(Sum.product(n1, new Fraction2(-1L)));
            result.addOperand(Sum.product(n2, new Fraction2(-1L)));
            result.simplify();

            getResult(index).addNode(new TokenNode(builder.format(index, result)));
            setCell(index, result);
            endEdit(index);
        }
    }

    public void deriveSideLength(GeometryQuantity flag) {
        // sideA+sideB+SideC+SideD
        GeometryQuantity prior1 = null;
        GeometryQuantity prior2 = null;

        // Isosceles only; a base is P minus the other base minus 2c, and a leg is (P − a − b)/2.
        // Example: P = 20, a = 8, b = 4 give c = 4, and P = 20, b = 4, c = 4 give a = 8. Other
        // shapes are left alone.
        if (kind == ShapeKind.Isosceles && builder instanceof IsoscelesTrapezoidFormulas) {
            IsoscelesTrapezoidFormulas solver = (IsoscelesTrapezoidFormulas) builder;
            switch (flag) {
                case SideA:
                    prior1 = GeometryQuantity.SideB;
                    prior2 = GeometryQuantity.SideC;
                    break;
                case SideB:
                    prior1 = GeometryQuantity.SideA;
                    prior2 = GeometryQuantity.SideC;
                    break;
                case SideC:
                case SideD:
                    prior1 = GeometryQuantity.SideA;
                    prior2 = GeometryQuantity.SideB;
                    break;
            }

            Expression n1 = getCell(prior1.ordinal());
            Expression n2 = getCell(prior2.ordinal());

            if (first != null && n1 != null && n2 != null) {
                int index = flag.ordinal();
                beginEdit(index);
                getResult(index).addNode(new TokenNode(solver.getSideFromPerimeter(index)));

                resetFormulas(index, new int[]{prior1.ordinal(), prior2.ordinal(),
                        GeometryQuantity.Perimeter.ordinal()});
                getResult(index).addNode(new TokenNode(solver.formulaForWithTriHints(index, first, n1, n2)));

                Expression result = new Sum(first.copy(), Sum.Operator.Addition);
                ((Sum) result).addOperand(Sum.product(n1, new Fraction2(-1L)));
                // A leg halves the remainder, while a base subtracts the leg twice.
                if (flag == GeometryQuantity.SideC || flag == GeometryQuantity.SideD) {
                    ((Sum) result).addOperand(Sum.product(n2, new Fraction2(-1L)));
                    result = Sum.product(result, new Fraction2(1L, 2L));
                } else {
                    ((Sum) result).addOperand(Sum.product(n2, new Fraction2(-2L)));
                    result.simplify();
                }

                getResult(index).addNode(new TokenNode(builder.format(index, result)));
                setCell(index, result);
                endEdit(index);
            }
        }
    }

    /**
     * Isosceles: b = (P − 2c − 2x)/2, from P = a + b + 2c and a = b + 2x. Example: P = 20, c = 4,
     * x = 2 give b = 4.
     */
    public void deriveSideBFromSegment() {
        if (kind == ShapeKind.Isosceles && builder instanceof IsoscelesTrapezoidFormulas) {
            IsoscelesTrapezoidFormulas solver = (IsoscelesTrapezoidFormulas) builder;
            if (first != null && segmentX != null && sideC != null) {
                int index = GeometryQuantity.SideB.ordinal();
                beginEdit(index);
                getResult(index).addNode(new TokenNode(solver.sideBFormula()));

                resetFormulas(index, new int[]{GeometryQuantity.SideC.ordinal(),
                        GeometryQuantity.SegmentX.ordinal(), GeometryQuantity.Perimeter.ordinal()});
                getResult(index).addNode(new TokenNode(solver.sideBFormulaWithHints(first, sideC, segmentX)));

                Sum n1 = new Sum(first.copy(), Sum.Operator.Addition);
                n1.addOperand(Sum.product(sideC, new Fraction2(-2L)));
                n1.addOperand(Sum.product(segmentX, new Fraction2(-2L)));
                Expression result = Sum.product(n1, new Fraction2(1L, 2L));

                getResult(index).addNode(new TokenNode(builder.format(index, result)));
                setCell(index, result);
                endEdit(index);
            }
        }
    }

    /**
     * Uses a = b + x + y. Example: a = 10, b = 4, x = 2 give y = 4, and b = 4, x = 2, y = 4 give a
     * = 10.
     */
    public void deriveSegment(GeometryQuantity flag) {
        // flag=segmentX -- other1 and other2: sideB segmentY
        GeometryQuantity other1 = null;
        GeometryQuantity other2 = null;
        GeometryQuantity other3 = null;

        // SideA and SideB are solved from the other base and both segments, SegmentX and SegmentY
        // from both bases and the other segment. A flag outside these cases leaves the
        // others null and fails at getCell.
        switch (flag) {
            case SideA:
                other3 = GeometryQuantity.SideB;
                other1 = GeometryQuantity.SegmentX;
                other2 = GeometryQuantity.SegmentY;
                break;
            case SideB:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SegmentX;
                other2 = GeometryQuantity.SegmentY;
                break;
            case SegmentX:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideB;
                other2 = GeometryQuantity.SegmentY;
                break;
            case SegmentY:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideB;
                other2 = GeometryQuantity.SegmentX;
                break;
        }

        Expression n3 = getCell(other3.ordinal());
        Expression n1 = getCell(other1.ordinal());
        Expression n2 = getCell(other2.ordinal());

        if (n3 != null && n1 != null && n2 != null) {
            int index = flag.ordinal();
            beginEdit(index);
            getResult(index).addNode(new TokenNode(builder.getSegmentFormula(index)));

            resetFormulas(index, new int[]{other3.ordinal(), other1.ordinal(), other2.ordinal()});
            getResult(index).addNode(new TokenNode(builder.buildSegmentFormula(index, n3, n1, n2)));

            Expression other_product = new Sum(n3.copy(), Sum.Operator.Addition);
            // Only a adds the other two values; every other target subtracts them from a.
            if (flag == GeometryQuantity.SideA) {
                ((Sum) other_product).addOperand(n1.copy());
                ((Sum) other_product).addOperand(n2.copy());
            } else {
                ((Sum) other_product).addOperand(Sum.product(n1, new Fraction2(-1L)));
                ((Sum) other_product).addOperand(Sum.product(n2, new Fraction2(-1L)));
            }
            other_product.simplify();

            getResult(index).addNode(new TokenNode(builder.format(index, other_product)));
            setCell(index, other_product);
            endEdit(index);
        }
    }

    // ── Right trapezoid: a base or a segment from the other base and a segment ──
    //
    //   SideA = other + segment, every other target = other − segment.
    public void solveRightSide(GeometryQuantity target) {
        // Only for a right kind with a Trapezoid builder; otherwise nothing is written.
        if (kind != ShapeKind.Right) return;
        if (!(builder instanceof Trapezoid)) return;

        Trapezoid colored = (Trapezoid) builder;

        // Determine the "other base" and the segment kind matching the target
        GeometryQuantity other = null;
        GeometryQuantity segKind = null;

        switch (target) {
            case SideA:
                other = GeometryQuantity.SideB;
                // The nonzero segment is on the slanted leg: y when alpha is the right angle, x
                // otherwise. Example: alpha as the right angle, b = 4, y = 3 give a = 7.
                segKind = (colored.getVariable() == GeometryQuantity.Alpha)
                    ? GeometryQuantity.SegmentY
                    : GeometryQuantity.SegmentX;
                break;
            case SideB:
                other = GeometryQuantity.SideA;
                segKind = (colored.getVariable() == GeometryQuantity.Alpha)
                    ? GeometryQuantity.SegmentY
                    : GeometryQuantity.SegmentX;
                break;
            case SegmentX:
                other = GeometryQuantity.SideA;
                // A segment target comes from a − b, since the other segment is zero. Example: a =
                // 10 and b = 4 give 6.
                segKind = GeometryQuantity.SideB;
                break;
            case SegmentY:
                other = GeometryQuantity.SideA;
                segKind = GeometryQuantity.SideB;
                break;
        }

        Expression knownOther = getCell(other.ordinal());
        Expression knownSeg = getCell(segKind.ordinal());

        if (knownOther != null && knownSeg != null) {
            int PHASE_SLOT = target.ordinal();
            beginEdit(PHASE_SLOT);

            // Step 1: show formula
            getResult(PHASE_SLOT).addNode(new TokenNode(colored.getFormula(PHASE_SLOT)));

            // Step 2: show substituted formula with actual values
            resetFormulas(PHASE_SLOT, new int[]{other.ordinal(), segKind.ordinal()});
            getResult(PHASE_SLOT).addNode(new TokenNode(colored.getFormulaWith(PHASE_SLOT, knownOther, knownSeg)));

            // Step 3: compute result
            Expression result = new Sum(knownOther.copy(), Sum.Operator.Addition);
            if (target == GeometryQuantity.SideA) {
                ((Sum) result).addOperand(knownSeg.copy());
            } else {
                ((Sum) result).addOperand(
                    Sum.product(knownSeg, new Fraction2(-1L))
                );
            }
            result.simplify();

            getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
            setCell(PHASE_SLOT, result);
            endEdit(PHASE_SLOT);
        }
    }

    // ── Isosceles trapezoid: a base or the segment ──
    //
    //   a = b + 2x,  b = a − 2x,  x = (a − b)/2
    public void solveIsoscelesSide(GeometryQuantity target) {
        // Example: a = 10 and b = 4 give x = 3; b = 4 and x = 3 give a = 10.
        if (kind != ShapeKind.Isosceles) return;
        if (!(builder instanceof IsoscelesTrapezoidFormulas)) return;

        IsoscelesTrapezoidFormulas isoBuilder = (IsoscelesTrapezoidFormulas) builder;

        GeometryQuantity other = null;
        GeometryQuantity segKind = null;

        switch (target) {
            case SideA:
                other = GeometryQuantity.SideB;
                segKind = GeometryQuantity.SegmentX;
                break;
            case SideB:
                other = GeometryQuantity.SideA;
                segKind = GeometryQuantity.SegmentX;
                break;
            case SegmentX:
                other = GeometryQuantity.SideA;
                segKind = GeometryQuantity.SideB;
                break;
        }

        Expression knownOther = getCell(other.ordinal());
        Expression knownSeg = getCell(segKind.ordinal());

        if (knownOther != null && knownSeg != null) {
            int PHASE_SLOT = target.ordinal();
            beginEdit(PHASE_SLOT);

            // Step 1: show formula with variables
            getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.formulaFor(PHASE_SLOT)));

            // Step 2: show with substituted values
            resetFormulas(PHASE_SLOT, new int[]{other.ordinal(), segKind.ordinal()});
            getResult(PHASE_SLOT).addNode(new TokenNode(
                isoBuilder.formulaForWithHints(PHASE_SLOT, knownOther, knownSeg)));

            // Step 3: compute result
            Expression result = new Sum(knownOther.copy(), Sum.Operator.Addition);
            if (target == GeometryQuantity.SideA) {
                // SideA = SideB + 2*segment
                ((Sum) result).addOperand(Sum.product(knownSeg, new Fraction2(2L)));
            } else if (target == GeometryQuantity.SideB) {
                // SideB = SideA - 2*segment
                ((Sum) result).addOperand(Sum.product(knownSeg, new Fraction2(-2L)));
            } else {
                // SegmentX = (SideA - SideB)/2
                ((Sum) result).addOperand(
                    Sum.product(knownSeg, new Fraction2(-1L))
                );
                result = Sum.product(result, new Fraction2(1L, 2L));
            }
            result.simplify();

            getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
            setCell(PHASE_SLOT, result);
            endEdit(PHASE_SLOT);
        }
    }

    // ── Pythagoras in the right triangle formed by a leg, the height and a segment ──
    //
    //   target == legKind: leg = √(h² + segment²)
    //   otherwise:         side = √(leg² − other²)
    public void solveRelation(GeometryQuantity target, GeometryQuantity legKind) {
        // Example: target x from leg c = 5 and h = 3 gives 4; target c from h = 3 and x = 4 gives
        // 5.
        GeometryQuantity knownKind;
        GeometryQuantity segKind = null;

        // When the target is not the leg, the leg is the known hypotenuse, and the other known
        // value is whichever of the height or the segment is not the target. A leg other than
        // SideC or SideD leaves segKind null, so the getCell below throws.
        if (target != legKind) {
            if (legKind == GeometryQuantity.SideC) {
                if (target == GeometryQuantity.Height) {
                    segKind = GeometryQuantity.SegmentX;
                } else {
                    segKind = GeometryQuantity.Height;
                }
                knownKind = legKind;
            } else if (legKind == GeometryQuantity.SideD) {
                if (target == GeometryQuantity.Height) {
                    segKind = GeometryQuantity.SegmentY;
                } else {
                    segKind = GeometryQuantity.Height;
                }
                knownKind = legKind;
            } else {
                knownKind = legKind;
            }
        } else {
            // Solving for the leg needs the height and the segment on that leg's side.
            knownKind = GeometryQuantity.Height;
            if (legKind == GeometryQuantity.SideC) {
                segKind = GeometryQuantity.SegmentX;
            } else {
                segKind = GeometryQuantity.SegmentY;
            }
        }

        Expression knownValue = getCell(knownKind.ordinal());
        Expression knownOther = getCell(segKind.ordinal());

        if (knownValue != null && knownOther != null) {
            int PHASE_SLOT = target.ordinal();
            beginEdit(PHASE_SLOT);

            GeometryQuantity angleKind;
            // Leg c belongs to alpha's right triangle and leg d to beta's. The triangle only
            // supplies the step formulas.
            if (legKind == GeometryQuantity.SideC) {
                angleKind = GeometryQuantity.Alpha;
            } else {
                angleKind = GeometryQuantity.Beta;
            }

            RightTriangleFormulas rightTriangle = createAngleTriangle(angleKind);

            Expression result;
            if (legKind != target) {
                // Solving for height or segment from the leg and the other side
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.getSideFormula(findCellIndex(angleKind, target))));
                resetFormulas(PHASE_SLOT, new int[]{knownKind.ordinal(), segKind.ordinal()});
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.buildSideFormula(findCellIndex(angleKind, target), knownOther, knownValue)));
                // The leg is the known hypotenuse and knownOther is the other known side.
                result = TriangleFormulas.halfSquareDifference(knownValue, knownOther);
            } else {
                // Solving for the leg from height + segment
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.getPythagorasFormula()));
                resetFormulas(PHASE_SLOT, new int[]{knownKind.ordinal(), segKind.ordinal()});
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.buildHypotenuseFormula(knownValue, knownOther)));
                result = TriangleFormulas.halfSumOfSquares(knownValue, knownOther);
            }

            getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
            setCell(PHASE_SLOT, result);
            endEdit(PHASE_SLOT);
        }
    }

    // ── Solve via trigonometry with angle α (leg c side) or β (leg d side) ──
    //
    //   leg = known / sin or cos of the angle
    //   height or segment = known × sin, cos, tg or ctg of the angle
    //
    // target — the element being solved (SideC, SideD, Height, SegmentX, SegmentY)
    // source — the known element
    public void solveTrig(GeometryQuantity target, GeometryQuantity source) {
        // Determine the angle being used
        GeometryQuantity myAngle;
        // c or x on either side selects alpha; everything else uses beta.
        if (target == GeometryQuantity.SideC || target == GeometryQuantity.SegmentX ||
             source == GeometryQuantity.SideC || source == GeometryQuantity.SegmentX) {
            myAngle = GeometryQuantity.Alpha;
        } else {
            myAngle = GeometryQuantity.Beta;
        }

        // The angle is flagged visible for the steps. A null angle makes the check below skip all
        // writing.
        Expression resolvedAngle = (myAngle == GeometryQuantity.Alpha) ? alpha : beta;
        if (resolvedAngle != null) {
            resolvedAngle.setVisible(true);
        }

        // Determine trig function from the target/source pair
        TrigFunction.FunctionKind trigKind = null;

        // Sin pairs the height with a leg, cos a segment with its leg, tg gives the height from a
        // segment, and ctg a segment from the height.
        if ((target == GeometryQuantity.SideC && source == GeometryQuantity.Height) ||
             (target == GeometryQuantity.SideD && source == GeometryQuantity.Height) ||
             (target == GeometryQuantity.Height && source == GeometryQuantity.SideC) ||
             (target == GeometryQuantity.Height && source == GeometryQuantity.SideD)) {
            trigKind = TrigFunction.FunctionKind.Sin;
        } else if ((target == GeometryQuantity.SideC && source == GeometryQuantity.SegmentX) ||
                     (target == GeometryQuantity.SideD && source == GeometryQuantity.SegmentY) ||
                     (target == GeometryQuantity.SegmentX && source == GeometryQuantity.SideC) ||
                     (target == GeometryQuantity.SegmentY && source == GeometryQuantity.SideD)) {
            trigKind = TrigFunction.FunctionKind.Cos;
        } else if ((target == GeometryQuantity.Height && source == GeometryQuantity.SegmentX) ||
                     (target == GeometryQuantity.Height && source == GeometryQuantity.SegmentY)) {
            trigKind = TrigFunction.FunctionKind.Tg;
        } else if ((target == GeometryQuantity.SegmentX && source == GeometryQuantity.Height) ||
                     (target == GeometryQuantity.SegmentY && source == GeometryQuantity.Height)) {
            trigKind = TrigFunction.FunctionKind.Ctg;
        }

        Expression knownVal = null;
        switch (source) {
            case SideC: knownVal = sideC; break;
            case SideD: knownVal = sideD; break;
            case Height: knownVal = height; break;
            case SegmentX: knownVal = segmentX; break;
            case SegmentY: knownVal = segmentY; break;
        }

        // Both the source value and the angle must be known.
        if (knownVal != null && resolvedAngle != null) {
            int PHASE_SLOT = target.ordinal();
            beginEdit(PHASE_SLOT);

            RightTriangleFormulas rightTriangle = createAngleTriangle(myAngle);

            Expression result;
            // Height or segment: the known value times trig(angle), with the angle converted from
            // degrees to radians for TrigFunction. Example: c = 10 and alpha = 30 give h = 10·sin
            // 30° = 5.
            if (target != GeometryQuantity.SideC && target != GeometryQuantity.SideD) {
                // Solving for height or segment: known × trig(angle)
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.getTrigFormula(findCellIndex(myAngle, target), trigKind)));
                resetFormulas(PHASE_SLOT, new int[]{source.ordinal(), myAngle.ordinal()});
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.buildTrigFormula(findCellIndex(myAngle, target), trigKind, knownVal, resolvedAngle)));
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.buildTrigFormulaWithSolution(findCellIndex(myAngle, target), trigKind, knownVal, resolvedAngle, true)));

                Sum radExpr = TrigFunction.degreesToRadians(resolvedAngle.copy());
                radExpr.setVisible(true);
                TrigFunction dispTrig = new TrigFunction(trigKind, radExpr);
                result = Sum.product(knownVal, dispTrig);
                getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
            } else {
                // Solving for a leg: known / trig(angle)
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.getTrigRatioFormula(findCellIndex(myAngle, source), findCellIndex(myAngle, myAngle))));
                resetFormulas(PHASE_SLOT, new int[]{source.ordinal(), myAngle.ordinal()});
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.buildTrigRatioFormula(findCellIndex(myAngle, source), findCellIndex(myAngle, myAngle), knownVal, resolvedAngle)));
                getResult(PHASE_SLOT).addNode(new TokenNode(rightTriangle.buildTrigRatioFormulaWithSolution(findCellIndex(myAngle, source), findCellIndex(myAngle, myAngle), knownVal, resolvedAngle, true)));
                // A leg comes from trigRatio of the known value and the angle. Example: h = 5 and
                // alpha = 30 give c = 10.
                result = TriangleFormulas.trigRatio(knownVal, resolvedAngle, trigKind);
                getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
            }

            setCell(PHASE_SLOT, result);
            endEdit(PHASE_SLOT);
        }
    }

    // ── Area = (a+b)/2 × h ──
    public void computeArea() {
        // Example: a = 8, b = 4, h = 3 give 18. The area goes straight into the field second.
        if (sideA == null || sideB == null || height == null) return;
        int PHASE_SLOT = GeometryQuantity.Area.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.getAreaFormula()));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.SideA.ordinal(), GeometryQuantity.SideB.ordinal(), GeometryQuantity.Height.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.buildAreaFormula(sideA, sideB, height)));

        // Step 3: compute and show result
        second = Sum.product(Sum.sum(sideA, sideB), Sum.product(height, new Fraction2(1L, 2L)));
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, second)));

        endEdit(PHASE_SLOT);
    }

    // ── P = a + b + c + d ──
    public void computePerimeter() {
        // Example: 8 + 4 + 5 + 5 = 22, written straight into first.
        if (sideA == null || sideB == null || sideC == null || sideD == null) return;
        int PHASE_SLOT = GeometryQuantity.Perimeter.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.getPerimeterFormula()));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.SideA.ordinal(), GeometryQuantity.SideB.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.buildPerimeterFormula(sideA, sideB, sideC, sideD)));

        // Step 3: compute and show result
        first = Sum.sum(Sum.sum(sideA, sideB), Sum.sum(sideC, sideD));
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, first)));

        endEdit(PHASE_SLOT);
    }

    // ── Isosceles perimeter: P = a + b + 2c ──
    public void computeIsoPerimeter() {
        // Isosceles only. Example: a = 8, b = 4, c = 5 give 22.
        if (kind != ShapeKind.Isosceles || !(builder instanceof IsoscelesTrapezoidFormulas)) return;
        IsoscelesTrapezoidFormulas isoBuilder = (IsoscelesTrapezoidFormulas) builder;
        if (sideA == null || sideB == null || sideC == null) return;
        int PHASE_SLOT = GeometryQuantity.Perimeter.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.getPerimeterFormula()));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.SideA.ordinal(), GeometryQuantity.SideB.ordinal(), GeometryQuantity.SideC.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.perimeterWithHints(sideA, sideB, sideC)));

        // Step 3: compute and show result
        first = Sum.sum(Sum.sum(sideA, sideB), Sum.product(sideC, new Fraction2(2L)));
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, first)));

        endEdit(PHASE_SLOT);
    }

    // ── Perimeter from area: a + b = 2S/h, so P = 2S/h + c + d ──
    public void computePerimeterFromArea() {
        // Example: S = 18, h = 3, c = 5, d = 4 give 12 + 9 = 21.
        if (second == null || height == null || sideC == null || sideD == null) return;
        int PHASE_SLOT = GeometryQuantity.Perimeter.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.getPerimeterFromAreaFormula()));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.buildPerimeterFromAreaFormula(second, height, sideC, sideD)));

        // Step 3: compute and show result
        Sum baseSum = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
        baseSum.addOperand(height.copy());
        baseSum.simplify();
        first = Sum.sum(baseSum, sideC, sideD);
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, first)));

        endEdit(PHASE_SLOT);
    }

    // ── Isosceles perimeter from area: P = 2S/h + 2c ──
    public void computeIsoPerimeterFromArea() {
        // Example: S = 18, h = 3, c = 5 give 12 + 10 = 22.
        if (kind != ShapeKind.Isosceles || !(builder instanceof IsoscelesTrapezoidFormulas)) return;
        IsoscelesTrapezoidFormulas isoBuilder = (IsoscelesTrapezoidFormulas) builder;
        if (second == null || height == null || sideC == null) return;
        int PHASE_SLOT = GeometryQuantity.Perimeter.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.perimeterFromArea()));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.perimeterFromAreaWithHints(second, height, sideC)));

        // Step 3: compute and show result
        Sum baseSum = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
        baseSum.addOperand(height.copy());
        baseSum.simplify();
        first = Sum.sum(baseSum, Sum.product(new Fraction2(2L), sideC));
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, first)));

        endEdit(PHASE_SLOT);
    }

    // ── Leg from perimeter: c = P − 2S/h − d (and d likewise) ──
    public void computeLegFromPerimeter(GeometryQuantity target) {
        // Example: P = 21, S = 18, h = 3, d = 4 give c = 21 − 12 − 4 = 5.
        GeometryQuantity otherLeg;
        if (target == GeometryQuantity.SideC) {
            otherLeg = GeometryQuantity.SideD;
        } else {
            otherLeg = GeometryQuantity.SideC;
        }
        Expression knownLeg = getCell(otherLeg.ordinal());
        if (second == null || height == null || first == null || knownLeg == null) return;
        int PHASE_SLOT = target.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.getSideCDFormula(PHASE_SLOT)));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.Perimeter.ordinal(), otherLeg.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.buildSideCDFormula(PHASE_SLOT, first, second, height, knownLeg)));

        // Step 3: compute and show result
        Sum baseSum = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
        baseSum.addOperand(height.copy());
        baseSum.simplify();
        Expression result = Sum.sum(first, Sum.negate(baseSum), Sum.negate(knownLeg));
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endEdit(PHASE_SLOT);
    }

    // ── Isosceles leg from perimeter: c = (P − 2S/h)/2 ──
    public void computeIsoLegFromPerimeter() {
        // Example: P = 22, S = 18, h = 3 give c = (22 − 12)/2 = 5.
        if (kind != ShapeKind.Isosceles || !(builder instanceof IsoscelesTrapezoidFormulas)) return;
        IsoscelesTrapezoidFormulas isoBuilder = (IsoscelesTrapezoidFormulas) builder;
        if (second == null || height == null || first == null) return;
        int PHASE_SLOT = GeometryQuantity.SideC.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.sideCFormula(PHASE_SLOT)));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.Perimeter.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.sideCFormulaWithHints(first, second, height)));

        // Step 3: compute and show result
        Sum baseSum = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
        baseSum.addOperand(height.copy());
        baseSum.simplify();
        Expression result = Sum.product(Sum.sum(first, Sum.negate(baseSum)), new Fraction2(1L, 2L));
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endEdit(PHASE_SLOT);
    }

    // ── Area from perimeter: S = h(P − c − d)/2 ──
    public void computeAreaFromPerimeter() {
        // Example: P = 21, h = 3, c = 5, d = 4 give 3·12/2 = 18.
        if (first == null || height == null || sideC == null || sideD == null) return;
        int PHASE_SLOT = GeometryQuantity.Area.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.getAreaFromHeightFormula()));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.buildAreaFromHeightFormula(first, height, sideC, sideD)));

        // Step 3: compute and show result
        Expression result = Sum.product(height, Sum.sum(first, Sum.negate(sideC), Sum.negate(sideD)), new Fraction2(1L, 2L));
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endEdit(PHASE_SLOT);
    }

    // ── Isosceles area from perimeter: S = h(P − 2c)/2 ──
    public void computeIsoAreaFromPerimeter() {
        // Example: P = 22, h = 3, c = 5 give 3·12/2 = 18.
        if (kind != ShapeKind.Isosceles || !(builder instanceof IsoscelesTrapezoidFormulas)) return;
        IsoscelesTrapezoidFormulas isoBuilder = (IsoscelesTrapezoidFormulas) builder;
        if (first == null || height == null || sideC == null) return;
        int PHASE_SLOT = GeometryQuantity.Area.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.areaFormula()));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.SideC.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.areaFormulaWithHints(first, height, sideC)));

        // Step 3: compute and show result
        Expression result = Sum.product(height, Sum.sum(first, Sum.product(new Fraction2(-2L), sideC)), new Fraction2(1L, 2L));
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endEdit(PHASE_SLOT);
    }

    // ── Height from perimeter: h = 2S/(P − c − d) ──
    public void computeHeightFromPerimeter() {
        // Example: S = 18, P = 21, c = 5, d = 4 give 36/12 = 3.
        if (first == null || second == null || sideC == null || sideD == null) return;
        int PHASE_SLOT = GeometryQuantity.Height.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.getHeightFromAreaFormula()));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Area.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.buildHeightFromAreaFormula(first, second, sideC, sideD)));

        // Step 3: compute and show result
        Sum result = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
        result.addOperand(Sum.sum(first, Sum.negate(sideC), Sum.negate(sideD)));
        result.simplify();
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endEdit(PHASE_SLOT);
    }

    // ── Isosceles height from perimeter: h = 2S/(P − 2c) ──
    public void computeIsoHeightFromPerimeter() {
        // Example: S = 18, P = 22, c = 5 give 36/12 = 3.
        if (kind != ShapeKind.Isosceles || !(builder instanceof IsoscelesTrapezoidFormulas)) return;
        IsoscelesTrapezoidFormulas isoBuilder = (IsoscelesTrapezoidFormulas) builder;
        if (first == null || second == null || sideC == null) return;
        int PHASE_SLOT = GeometryQuantity.Height.ordinal();

        beginEdit(PHASE_SLOT);

        // Step 1: show formula
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.heightFormula()));

        // Step 2: show with substituted values
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Area.ordinal(), GeometryQuantity.SideC.ordinal()});
        getResult(PHASE_SLOT).addNode(new TokenNode(isoBuilder.heightFormulaWithHints(first, second, sideC)));

        // Step 3: compute and show result
        Sum result = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
        result.addOperand(Sum.sum(first, Sum.product(new Fraction2(-2L), sideC)));
        result.simplify();
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endEdit(PHASE_SLOT);
    }

    // ── Right trapezoid: the unknown leg h from P, S and the other leg ──
    //
    //   P = 2S/h + h + c is solved for h as a quadratic equation.
    public void solveRightTriangle() {
        // Multiplying P = 2S/h + h + c by h gives h² + (c − P)h + 2S = 0, the form createStep
        // builds. Example: P = 16, S = 12, c = 5 give h² − 11h + 24, with roots 3 and 8; the root
        // below c, 3, is kept.
        if (kind != ShapeKind.Right || !(builder instanceof Trapezoid)) return;
        Trapezoid colored = (Trapezoid) builder;
        GeometryQuantity legKind = colored.getLeftLeg();
        Expression knownLeft = getCell(legKind.ordinal());
        if (first == null || second == null || knownLeft == null) return;

        // The steps go into the slot of the unknown leg, not the slot of the known left leg. The
        // equation is built in a symbol "h" shown as that leg's symbol.
        int PHASE_SLOT = tertiaryKind().ordinal();
        beginEdit(PHASE_SLOT);

        // Step 1: show combined property formula
        getResult(PHASE_SLOT).addNode(new TokenNode(colored.getPerimeter()));

        // Step 2: show the equation in the unknown h
        resetFormulas(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Area.ordinal(), legKind.ordinal()});
        // A symbol used only for display, labelled as the unknown leg.
        Expression2 h2 = new Expression2("h");
        h2.setVariables(TrapeziumFormulas.createSettings().lookup(colored.getRightLeg().ordinal()));
        Sum opposite = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
        opposite.addOperand(h2.copy());
        Sum equation = new Sum(opposite, Sum.Operator.Addition);
        equation.addOperand(h2.copy());
        equation.addOperand(knownLeft.copy());
        equation.simplifyDeep();
        getResult(PHASE_SLOT).addNode(new TokenNode(builder.format(first.toStrings(), equation)));

        // Step 3: expand polynomial via quadratic equation
        QuadraticFunction quad = createStep(PHASE_SLOT, first, second, knownLeft);
        getResult(PHASE_SLOT).addNode(quad.buildPolynomialNode());

        // Step 4: show discriminant
        copyResultsWithDefault(PHASE_SLOT, quad.getResult(QuadraticSymbol.Discriminant.ordinal()), 0);
        // Step 5: show discriminant sqrt
        copyResultsWithDefault(PHASE_SLOT, quad.getResult(QuadraticSymbol.DiscriminantSquareRoot.ordinal()), 0);
        Expression root = null;

        // With a negative discriminant only the Root1 step is shown and no value is stored.
        if (quad.isDiscriminantNegative()) {
            copyResultsWithDefault(PHASE_SLOT, quad.getResult(QuadraticSymbol.Root1.ordinal()), 0);
        } else if (quad.hasRationalDiscriminant()) {
            copyResultsWithDefault(PHASE_SLOT, quad.getResult(QuadraticSymbol.Root0.ordinal()), 0);
            root = quad.getRoot1().evaluate() > 0 ? quad.getRoot1() : null;
        } else {
            copyResultsWithDefault(PHASE_SLOT, quad.getResult(QuadraticSymbol.Root1.ordinal()), 0);
            copyResultsWithDefault(PHASE_SLOT, quad.getResult(QuadraticSymbol.Root2.ordinal()), 0);
            final double r1 = quad.getRoot1().evaluate();
            // Check which root is the positive solution within constraints
            if (r1 > 0 && MathUtils.lessThan(r1, knownLeft.evaluate())) {
                root = quad.getRoot1();
            } else {
                final double r2 = quad.getRoot2().evaluate();
                if (r2 > 0 && MathUtils.lessThan(r2, knownLeft.evaluate()))
                    root = quad.getRoot2();
            }
        }
        // Without a usable root the row keeps its steps but gets no value, which deduceFrom
        // detects through getCell.
        if (root != null) {
            setCell(PHASE_SLOT, root);
            getResult(PHASE_SLOT).addNode(new TokenNode(
                builder.format(PHASE_SLOT, root),
                0, 0, TextStyle.NormalBold));
        }

        endEdit(PHASE_SLOT);
    }

    /**
     * Despite the parameter names, every caller passes perimeter, area and a leg, in that order.
     * The result is h² + (leg − P)h + 2S. The step index picks the display model from a fresh
     * TrapeziumFormulas table.
     */
    private QuadraticFunction createStep(int step, Expression alphaRatio, Expression cMinusB, Expression cVal)
    {
        QuadraticFunction rightTri = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        rightTri.getBuilder().setModel(TrapeziumFormulas.createSettings().getEntry(step));

        rightTri.setCoefficientA(new Fraction2(1L));
        rightTri.setCoefficientB(Sum.sum(cVal, Sum.negate(alphaRatio)));
        rightTri.setCoefficientC(Sum.product(cMinusB, new Fraction2(2L)));

        return rightTri;
    }

    /**
     * h = 2S/(a + b), written straight into the field. Example: S = 18, a = 8, b = 4 give 3.
     */
    private void computeHeight2()
    {
        if (second != null &&
            sideA != null &&
            sideB != null)
        {
            int step = GeometryQuantity.Height.ordinal();

            beginEdit(step);
            getResult(step).addNode(new TokenNode(builder.getHeightFormula()));

            resetFormulas(step,
                new int[] {
                    GeometryQuantity.SideA.ordinal(),
                    GeometryQuantity.SideB.ordinal(),
                    GeometryQuantity.Area.ordinal() });

            getResult(step).addNode(new TokenNode(builder.buildHeightFormula(second, sideA, sideB)));
            Expression ba = Sum.sum(sideA, sideB);
            height = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
            ((Sum)height).addOperand(ba);
            height.simplify();

            getResult(step).addNode(new TokenNode(builder.format(step, height)));
            endEdit(step);
        }
    }


    /**
     * Finds angle gqx from two sides of its right triangle: _a over _b gives the sine (height over
     * leg), the cosine (segment over leg) or the tangent (height over segment). Any other pair
     * returns without writing.
     */
    public void solveTrig(GeometryQuantity gqx, GeometryQuantity _a, GeometryQuantity _b)
    {
        Expression a = null;
        Expression b = null;

        TrigFunction.FunctionKind funKind = null;
        String fun = null;

        if (_b == GeometryQuantity.SideC && _a == GeometryQuantity.Height ||
             _b == GeometryQuantity.SideD && _a == GeometryQuantity.Height)
        {
            funKind = TrigFunction.FunctionKind.Sin;
            a = height;
            b = (_b == GeometryQuantity.SideC) ? sideC : sideD;     // a/c
            fun = "sin";
        }
        else if (_b == GeometryQuantity.SideC && _a == GeometryQuantity.SegmentX ||
                    _b == GeometryQuantity.SideD && _a == GeometryQuantity.SegmentY)
        {
            funKind = TrigFunction.FunctionKind.Cos;
            fun = "cos";
            a = (_a == GeometryQuantity.SegmentX) ? segmentX : segmentY;
            b = (_b == GeometryQuantity.SideC) ? sideC : sideD;     // a/c
        }
        else if (_b == GeometryQuantity.SegmentX && _a == GeometryQuantity.Height ||
                    _b == GeometryQuantity.SegmentY && _a == GeometryQuantity.Height)
        {
            funKind = TrigFunction.FunctionKind.Tg;
            a = height;
            b = (_b == GeometryQuantity.SegmentX) ? segmentX : segmentY;     // a/c
            fun = "tg";
        }

        // Also returns when either value is missing.
        if (a == null || b == null) return;

        int step = gqx.ordinal();
        beginEdit(step);
        RightTriangleFormulas rightTri = createAngleTriangle(gqx);

        // step: inverse trig formula for the angle
        getResult(step).addNode(new TokenNode(rightTri.getInverseTrigFormula(findCellIndex(gqx, gqx), funKind)));

        resetFormulas(step, new int[] { _a.ordinal(), _b.ordinal() } );

        getResult(step).addNode(new TokenNode(rightTri.buildInverseTrigFormula(findCellIndex(gqx, gqx), funKind, a, b)));

        // Both operands are copied before dividing. For example, a height of 3 over side c of 6
        // gives a ratio of 0.5.
        Expression ratio = new Sum(a.copy(), Sum.Operator.Division);
        ((Sum)ratio).addOperand(b.copy());
        ratio.simplify();

        getResult(step).addNode(new TokenNode(rightTri.format(findCellIndex(gqx, gqx), ratio, fun)));

        // inverseTrig of the evaluated ratio becomes a Fraction2 through fromDouble. The local
        // variable hides the alpha field, which changes only through setCell.
        Expression alpha = Fraction2.fromDouble(MathUtils.inverseTrig(funKind, ratio.evaluate()));
        alpha.setVisible(true);
        getResult(step).addNode(new TokenNode(builder.format(step, alpha)));

        setCell(step, alpha);
        endEdit(step);
    }

    /**
     * Angle from the three sides of its diagonal triangle: alpha from a, c and diagonal 2 via
     * alphaSolver, beta from a, d and diagonal 1 via betaSolver. The helper is cleared, fed
     * through createResult, and its first step is copied; the remaining steps follow after
     * resetFormulas. Nothing is written when the helper yields no angle.
     */
    public void solveAngle(GeometryQuantity gqx)
    {
        int step = gqx.ordinal();
        if (gqx == GeometryQuantity.Alpha)
        {
            if (sideA == null || sideC == null || diagonal2 == null) return;

            initSecondTriangle();

            TriangleQuantity tqx = mapToSecondCell(gqx);
            alphaSolver.createResult(
                mapToSecondCell(GeometryQuantity.SideC).ordinal(),
                sideC);

            alphaSolver.createResult(
                mapToSecondCell(GeometryQuantity.SideA).ordinal(),
                sideA);

            alphaSolver.createResult(
                mapToSecondCell(GeometryQuantity.Diagonal2).ordinal(),
                diagonal2);

            if (alphaSolver.getCell(tqx.ordinal()) != null)
            {
                beginEdit(step);
                getResult(step).addNode(alphaSolver.getResult(tqx.ordinal()).getNode(0));

                if (alphaSolver.getResult(tqx.ordinal()).size() > 1)
                {
                    resetFormulas(step,
                        new int[]
                        {
                            GeometryQuantity.SideA.ordinal(),
                            GeometryQuantity.SideC.ordinal(),
                            GeometryQuantity.Diagonal2.ordinal()
                        });

                    copyResultsWithDefault(step, alphaSolver.getResult(tqx.ordinal()), 0);
                }

                setCell(step, alphaSolver.getCell(tqx.ordinal()));

                endEdit(step);
            }
        }
        else if (gqx == GeometryQuantity.Beta)
        {
            if (sideA == null || sideD == null || diagonal1 == null) return;

            initFirstTriangle();

            TriangleQuantity tqx = mapToFirstCell(gqx);
            betaSolver.createResult(
                mapToFirstCell(GeometryQuantity.SideD).ordinal(),
                sideD);

            betaSolver.createResult(
                mapToFirstCell(GeometryQuantity.SideA).ordinal(),
                sideA);

            betaSolver.createResult(
                mapToFirstCell(GeometryQuantity.Diagonal1).ordinal(),
                diagonal1);

            if (betaSolver.getCell(tqx.ordinal()) != null)
            {
                beginEdit(step);
                getResult(step).addNode(betaSolver.getResult(tqx.ordinal()).getNode(0));

                if (betaSolver.getResult(tqx.ordinal()).size() > 1)
                {
                    resetFormulas(step,
                        new int[]
                        {
                            GeometryQuantity.SideA.ordinal(),
                            GeometryQuantity.SideD.ordinal(),
                            GeometryQuantity.Diagonal1.ordinal()
                        });

                    copyResultsWithDefault(step, betaSolver.getResult(tqx.ordinal()), 0);
                }

                setCell(step, betaSolver.getCell(tqx.ordinal()));

                endEdit(step);
            }
        }
    }

    /**
     * Works in the triangle of b, a leg and a diagonal beside the short base, whose angle between
     * b and the leg is 180 minus the trapezium angle. Any angle argument is converted to that
     * supplement before it is fed in, and an angle result is converted back. Example: alpha = 60
     * is fed as 120, and a result of 120 for alpha is stored as 60.
     */
    public void solveAngles(GeometryQuantity gq0,
                                    GeometryQuantity g0, GeometryQuantity _a, GeometryQuantity _b, GeometryQuantity _c)
    {
        int step = gq0.ordinal();

        Expression a = getCell(_a.ordinal());
        if (_a == GeometryQuantity.Alpha || _a == GeometryQuantity.Beta)
        {
            a = Sum.sum(new Fraction2(180L), Sum.negate(a));
            a.setVisible(true);
        }

        Expression b = getCell(_b.ordinal());
        if (_b == GeometryQuantity.Alpha || _b == GeometryQuantity.Beta)
        {
            b = Sum.sum(new Fraction2(180L), Sum.negate(b));
            b.setVisible(true);
        }

        Expression c = getCell(_c.ordinal());
        if (_c == GeometryQuantity.Alpha || _c == GeometryQuantity.Beta)
        {
            c = Sum.sum(new Fraction2(180L), Sum.negate(c));
            c.setVisible(true);
        }

        if (g0 == GeometryQuantity.Alpha)
        {
            if (a == null || b == null || c == null) return;

            initTriangleAlpha();

            TriangleQuantity tqx = mapToThirdCell(gq0);
            alphaTripleSolver.createResult(mapToThirdCell(_a).ordinal(), a);
            alphaTripleSolver.createResult(mapToThirdCell(_b).ordinal(), b);
            alphaTripleSolver.createResult(mapToThirdCell(_c).ordinal(), c);

            if (alphaTripleSolver.getCell(tqx.ordinal()) != null)
            {
                beginEdit(step);
                getResult(step).addNode(alphaTripleSolver.getResult(tqx.ordinal()).getNode(0));

                if (alphaTripleSolver.getResult(tqx.ordinal()).size() > 1)
                {
                    resetFormulas(step,
                        new int[]
                        { _a.ordinal(), _b.ordinal(), _c.ordinal() });

                    copyResultsWithDefault(step, alphaTripleSolver.getResult(tqx.ordinal()), 0);
                }

                Expression alpha = alphaTripleSolver.getCell(tqx.ordinal());

                // Converts the triangle's angle back into the trapezium angle. The supplement is taken
                // only when the step is alpha itself.
                if (step == GeometryQuantity.Alpha.ordinal())
                {
                    alpha = Sum.sum(new Fraction2(180L), Sum.negate(alpha));
                    alpha.setVisible(true);
                }

                setCell(step, alpha);
                getResult(step).addNode(new TokenNode(builder.format(step, alpha)));

                endEdit(step);
            }
        }
        else if (g0 == GeometryQuantity.Beta)
        {
            if (a == null || b == null || c == null) return;

            initTriangleBeta();
            TriangleQuantity tqx = mapToFourthCell(gq0);
            betaTripleSolver.createResult(mapToFourthCell(_a).ordinal(), a);
            betaTripleSolver.createResult(mapToFourthCell(_b).ordinal(), b);
            betaTripleSolver.createResult(mapToFourthCell(_c).ordinal(), c);

            if (betaTripleSolver.getCell(tqx.ordinal()) != null)
            {
                beginEdit(step);
                getResult(step).addNode(betaTripleSolver.getResult(tqx.ordinal()).getNode(0));

                if (betaTripleSolver.getResult(tqx.ordinal()).size() > 1)
                {
                    resetFormulas(step,
                        new int[]
                        { _a.ordinal(), _b.ordinal(), _c.ordinal() });

                    copyResultsWithDefault(step, betaTripleSolver.getResult(tqx.ordinal()), 0);
                }

                Expression beta = betaTripleSolver.getCell(tqx.ordinal());

                // Same conversion back for the beta triangle, when the step is beta.
                if (step == GeometryQuantity.Beta.ordinal())
                {
                    beta = Sum.sum(new Fraction2(180L), Sum.negate(beta));
                    beta.setVisible(true);
                }

                setCell(step, beta);
                getResult(step).addNode(new TokenNode(builder.format(step, beta)));

                endEdit(step);
            }
        }
    }

    /**
     * Solves one member of a diagonal triangle from the other two sides and the angle. With alpha
     * the triangle is a, c and diagonal 2; with beta it is a, d and diagonal 1. _diag names the
     * target, which may be a side rather than a diagonal.
     */
    public void solveDiagonal(GeometryQuantity _diag, GeometryQuantity _angle)
    {
        GeometryQuantity gqx = null;
        GeometryQuantity gqy = null;
        GeometryQuantity gk0 = _diag;

        Expression a = null;
        Expression b = null;
        Expression angle = null;

        int step = gk0.ordinal();

        if (_angle == GeometryQuantity.Alpha)
        {
            if (_diag == GeometryQuantity.Diagonal2)
            {
                gqx = GeometryQuantity.SideA;
                a = sideA;
                gqy = GeometryQuantity.SideC;
                b = sideC;
            }
            else if (_diag == GeometryQuantity.SideA)
            {
                gqx = GeometryQuantity.Diagonal2;
                a = diagonal2;
                gqy = GeometryQuantity.SideC;
                b = sideC;
            }
            else if (_diag == GeometryQuantity.SideC)
            {
                gqx = GeometryQuantity.SideA;
                a = sideA;
                gqy = GeometryQuantity.Diagonal2;
                b = diagonal2;
            }

            angle = alpha;

            // A _diag outside the three listed leaves a and b null and returns here, as does a
            // missing value.
            if (a == null || b == null || angle == null) return;

            TriangleQuantity tqx = mapToSecondCell(gqx);
            TriangleQuantity tqy = mapToSecondCell(gqy);
            TriangleQuantity tkz = mapToSecondCell(gk0);

            initSecondTriangle();

            alphaSolver.createResult(tqx.ordinal(), a);
            alphaSolver.createResult(tqy.ordinal(), b);
            alphaSolver.createResult(mapToSecondCell(GeometryQuantity.Alpha).ordinal(), angle);

            if (alphaSolver.getCell(tkz.ordinal()) != null)
            {
                beginEdit(step);
                getResult(step).addNode(alphaSolver.getResult(tkz.ordinal()).getNode(0));

                if (alphaSolver.getResult(tkz.ordinal()).size() > 1)
                {
                    resetFormulas(step,
                        new int[]
                        { gqx.ordinal(), gqy.ordinal(), GeometryQuantity.Alpha.ordinal() });

                    copyResultsWithDefault(step, alphaSolver.getResult(tkz.ordinal()), 0);
                }

                setCell(step, alphaSolver.getCell(tkz.ordinal()));

                endEdit(step);
            }
        }
        else if (_angle == GeometryQuantity.Beta)
        {
            if (_diag == GeometryQuantity.Diagonal1)
            {
                gqx = GeometryQuantity.SideA;
                a = sideA;
                gqy = GeometryQuantity.SideD;
                b = sideD;
            }
            else if (_diag == GeometryQuantity.SideA)
            {
                gqx = GeometryQuantity.Diagonal1;
                a = diagonal1;
                gqy = GeometryQuantity.SideD;
                b = sideD;
            }
            else if (_diag == GeometryQuantity.SideD)
            {
                gqx = GeometryQuantity.SideA;
                a = sideA;
                gqy = GeometryQuantity.Diagonal1;
                b = diagonal1;
            }

            angle = beta;

            if (a == null || b == null || angle == null) return;

            TriangleQuantity tqx = mapToFirstCell(gqx);
            TriangleQuantity tqy = mapToFirstCell(gqy);
            TriangleQuantity tkz = mapToFirstCell(gk0);

            initFirstTriangle();
            betaSolver.createResult(tqx.ordinal(), a);
            betaSolver.createResult(tqy.ordinal(), b);
            betaSolver.createResult(mapToFirstCell(GeometryQuantity.Beta).ordinal(), angle);

            if (betaSolver.getCell(tkz.ordinal()) != null)
            {
                beginEdit(step);
                getResult(step).addNode(betaSolver.getResult(tkz.ordinal()).getNode(0));

                if (betaSolver.getResult(tkz.ordinal()).size() > 1)
                {
                    resetFormulas(step,
                        new int[]
                        { gqx.ordinal(), gqy.ordinal(), GeometryQuantity.Beta.ordinal() });

                    copyResultsWithDefault(step, betaSolver.getResult(tkz.ordinal()), 0);
                }

                setCell(step, betaSolver.getCell(tkz.ordinal()));

                endEdit(step);
            }
        }
    }

    // solve a diagonal or the height by a right triangle
    public void solveFromDiagonal(GeometryQuantity _diag, GeometryQuantity gqx, GeometryQuantity gqy)
    {
        Expression a = null;
        Expression b = null;

        TriangleSolver solver = null;

        TriangleQuantity tq0 = null;
        TriangleQuantity tq1 = null;
        TriangleQuantity tkr = null;

        GeometryQuantity gq0 = null;
        GeometryQuantity gq1 = null;
        GeometryQuantity gqk = null;

        int step = _diag.ordinal();

        // Each branch picks the right triangle under one diagonal: height as one leg, the
        // horizontal run (a − y, b + x, a − x or b + y) as the other, and the diagonal as
        // hypotenuse. _diag picks whether the diagonal or the height is solved. Example: a = 10, y
        // = 2, h = 6 give a run of 8 and diagonal 1 of 10.
        if (gqx == GeometryQuantity.Diagonal1 && gqy == GeometryQuantity.SideA)
        {
            if (_diag == GeometryQuantity.Diagonal1)
            {
                gq0 = GeometryQuantity.Height;
                a = height;
                tq0 = TriangleQuantity.SideA;
                gq1 = GeometryQuantity.SideA;
                b = Sum.sum(sideA, Sum.product(segmentY, new Fraction2(-1L)));

                gqk = GeometryQuantity.SegmentY;
                tq1 = TriangleQuantity.SideB;
                tkr = TriangleQuantity.SideC;
            }
            else if (_diag == GeometryQuantity.Height)
            {
                gq0 = GeometryQuantity.Diagonal1;
                a = diagonal1;
                tq0 = TriangleQuantity.SideC;
                gq1 = GeometryQuantity.SideA;
                b = Sum.sum(sideA, Sum.product(segmentY, new Fraction2(-1L)));

                gqk = GeometryQuantity.SegmentY;
                tq1 = TriangleQuantity.SideB;
                tkr = TriangleQuantity.SideA;
            }

            if (a == null || b == null) return;

            initRightTriangleA();
            solver = diag1SideASolver;
        }
        else if (gqx == GeometryQuantity.Diagonal1 && gqy == GeometryQuantity.SideB)
        {
            if (_diag == GeometryQuantity.Diagonal1)
            {
                gq0 = GeometryQuantity.Height;
                a = height;
                tq0 = TriangleQuantity.SideA;
                gq1 = GeometryQuantity.SideB;
                b = Sum.sum(sideB, segmentX);

                gqk = GeometryQuantity.SegmentX;
                tq1 = TriangleQuantity.SideB;
                tkr = TriangleQuantity.SideC;
            }
            else if (_diag == GeometryQuantity.Height)
            {
                gq0 = GeometryQuantity.Diagonal1;
                a = diagonal1;
                tq0 = TriangleQuantity.SideC;
                gq1 = GeometryQuantity.SideB;
                b = Sum.sum(sideB, segmentX);

                gqk = GeometryQuantity.SegmentX;
                tq1 = TriangleQuantity.SideB;
                tkr = TriangleQuantity.SideA;
            }

            if (a == null || b == null) return;

            initRightTriangleB();
            solver = diag1SideBSolver;
        }
        else if (gqx == GeometryQuantity.Diagonal2 && gqy == GeometryQuantity.SideA)
        {
            if (_diag == GeometryQuantity.Diagonal2)
            {
                gq0 = GeometryQuantity.Height;
                a = height;
                tq0 = TriangleQuantity.SideA;
                gq1 = GeometryQuantity.SideA;
                b = Sum.sum(sideA, Sum.product(segmentX, new Fraction2(-1L)));

                gqk = GeometryQuantity.SegmentX;
                tq1 = TriangleQuantity.SideB;
                tkr = TriangleQuantity.SideC;
            }
            else if (_diag == GeometryQuantity.Height)
            {
                gq0 = GeometryQuantity.Diagonal2;
                a = diagonal2;
                tq0 = TriangleQuantity.SideC;
                gq1 = GeometryQuantity.SideA;
                b = Sum.sum(sideA, Sum.product(segmentX, new Fraction2(-1L)));

                gqk = GeometryQuantity.SegmentX;
                tq1 = TriangleQuantity.SideB;
                tkr = TriangleQuantity.SideA;
            }

            if (a == null || b == null) return;

            initRightTriangleX();
            solver = diag2SideASolver;
        }
        else if (gqx == GeometryQuantity.Diagonal2 && gqy == GeometryQuantity.SideB)
        {
            if (_diag == GeometryQuantity.Diagonal2)
            {
                gq0 = GeometryQuantity.Height;
                a = height;
                tq0 = TriangleQuantity.SideA;
                gq1 = GeometryQuantity.SideB;
                b = Sum.sum(sideB, segmentY);

                gqk = GeometryQuantity.SegmentY;
                tq1 = TriangleQuantity.SideB;
                tkr = TriangleQuantity.SideC;
            }
            else if (_diag == GeometryQuantity.Height)
            {
                gq0 = GeometryQuantity.Diagonal2;
                a = diagonal2;
                tq0 = TriangleQuantity.SideC;
                gq1 = GeometryQuantity.SideB;
                b = Sum.sum(sideB, segmentY);

                gqk = GeometryQuantity.SegmentY;
                tq1 = TriangleQuantity.SideB;
                tkr = TriangleQuantity.SideA;
            }

            if (a == null || b == null) return;

            initRightTriangleY();
            solver = diag2SideBSolver;
        }

        if (solver != null)
        {
            // The helper gets the two known values in the cells mapped above and is then read at
            // tkr.
            solver.createResult(tq0.ordinal(), a);
            solver.createResult(tq1.ordinal(), b);

            if (solver.getCell(tkr.ordinal()) != null)
            {
                beginEdit(step);
                getResult(step).addNode(solver.getResult(tkr.ordinal()).getNode(0));

                if (solver.getResult(tkr.ordinal()).size() > 1)
                {
                    resetFormulas(step,
                        new int[] {gq0.ordinal(), gq1.ordinal(), gqk.ordinal() });

                    copyResultsWithDefault(step, solver.getResult(tkr.ordinal()), 0);
                }

                setCell(step, solver.getCell(tkr.ordinal()));

                endEdit(step);
            }
        }
    }

    // solve one quantity of a diagonal's triangle from its other three
    private void solveBySides(GeometryQuantity _diag, GeometryQuantity gqx)
    {
        Expression a = null;
        Expression b = null;
        Expression c = null;

        TriangleQuantity tq0 = null;
        TriangleQuantity tq1 = null;
        TriangleQuantity tq2 = null;
        TriangleQuantity tq3 = null;

        GeometryQuantity gq0 = null;
        GeometryQuantity gq1 = null;
        GeometryQuantity gq2 = null;
        GeometryQuantity gqR = _diag;

        int step = gqR.ordinal();

        TriangleSolver solver = null;

        // Diagonal 1 uses the triangle of a, d and diagonal 1 with its height; diagonal 2 uses the
        // triangle of a, c and diagonal 2. The target's three companions are read from the cells.
        if (gqx == GeometryQuantity.Diagonal1)
        {
            if (_diag == GeometryQuantity.Diagonal1)
            {
                gq0 = GeometryQuantity.Height;
                gq1 = GeometryQuantity.SideA;
                gq2 = GeometryQuantity.SideD;
            }
            else if (_diag == GeometryQuantity.Height)
            {
                gq0 = GeometryQuantity.Diagonal1;
                gq1 = GeometryQuantity.SideA;
                gq2 = GeometryQuantity.SideD;
            }
            else if (_diag == GeometryQuantity.SideA)
            {
                gq0 = GeometryQuantity.Diagonal1;
                gq1 = GeometryQuantity.Height;
                gq2 = GeometryQuantity.SideD;
            }
            else if (_diag == GeometryQuantity.SideD)
            {
                gq0 = GeometryQuantity.Diagonal1;
                gq1 = GeometryQuantity.SideA;
                gq2 = GeometryQuantity.Height;
            }

            tq0 = mapToFirstCell(gq0);
            tq1 = mapToFirstCell(gq1);
            tq2 = mapToFirstCell(gq2);
            tq3 = mapToFirstCell(gqR);

            a = getCell(gq0.ordinal());
            b = getCell(gq1.ordinal());
            c = getCell(gq2.ordinal());

            if (a == null || b == null || c == null) return;

            initFirstTriangle();

            solver = betaSolver;
        }
        else if (gqx == GeometryQuantity.Diagonal2)
        {
            if (_diag == GeometryQuantity.Diagonal2)
            {
                gq0 = GeometryQuantity.Height;
                gq1 = GeometryQuantity.SideA;
                gq2 = GeometryQuantity.SideC;
            }
            else if (_diag == GeometryQuantity.Height)
            {
                gq0 = GeometryQuantity.Diagonal2;
                gq1 = GeometryQuantity.SideA;
                gq2 = GeometryQuantity.SideC;
            }
            else if (_diag == GeometryQuantity.SideA)
            {
                gq0 = GeometryQuantity.Diagonal2;
                gq1 = GeometryQuantity.Height;
                gq2 = GeometryQuantity.SideC;
            }
            else if (_diag == GeometryQuantity.SideC)
            {
                gq0 = GeometryQuantity.Diagonal2;
                gq1 = GeometryQuantity.SideA;
                gq2 = GeometryQuantity.Height;
            }

            tq0 = mapToSecondCell(gq0);
            tq1 = mapToSecondCell(gq1);
            tq2 = mapToSecondCell(gq2);
            tq3 = mapToSecondCell(gqR);

            a = getCell(gq0.ordinal());
            b = getCell(gq1.ordinal());
            c = getCell(gq2.ordinal());

            if (a == null || b == null || c == null) return;

            initSecondTriangle();

            solver = alphaSolver;
        }

        if (solver != null)
        {
            solver.createResult(tq0.ordinal(), a);
            solver.createResult(tq1.ordinal(), b);
            solver.createResult(tq2.ordinal(), c);

            if (solver.getCell(tq3.ordinal()) != null)
            {
                beginEdit(step);
                getResult(step).addNode(solver.getResult(tq3.ordinal()).getNode(0));

                if (solver.getResult(tq3.ordinal()).size() > 1)
                {
                    resetFormulas(step,
                        new int[] { gq0.ordinal(), gq1.ordinal(), gq2.ordinal() });

                    copyResultsWithDefault(step, solver.getResult(tq3.ordinal()), 0);
                }

                setCell(step, solver.getCell(tq3.ordinal()));

                endEdit(step);
            }
        }
    }

    /**
     * x = ((a − b)² + c² − d²)/(2(a − b)), from c² − x² = d² − (a − b − x)². Example: a = 10, b =
     * 4, c = 5, d = 5 give (36 + 25 − 25)/12 = 3. Only x is set; y can come later from the a, b, x
     * rule in deduceFrom.
     */
    public void solveSegments()
    {
        if (sideA == null ||
             sideB == null ||
             sideC == null ||
             sideD == null) return;

        int step = GeometryQuantity.SegmentX.ordinal();

        beginEdit(step);

        // cos alpha = ..., beta = ...
        RightTriangleFormulas triange20 = createAngleTriangle(GeometryQuantity.Alpha);

        getResult(step).addNode(new TokenNode(triange20.getSideFormulaAlt(findCellIndex(GeometryQuantity.Alpha, GeometryQuantity.Height))));

        RightTriangleFormulas triangXY = createSegmentTriangle();

        getResult(step).addNode(new TokenNode(triangXY.getSideFormulaAlt(findHeightCellIndex(GeometryQuantity.Height))));

        getResult(step).addNode(new TokenNode(builder.getSegmentXFormula()));

        resetFormulas(step,
            new int[] {
                GeometryQuantity.SideA.ordinal(),
                GeometryQuantity.SideB.ordinal(),
                GeometryQuantity.SideC.ordinal(),
                GeometryQuantity.SideD.ordinal() });

        getResult(step).addNode(new TokenNode(builder.buildSegmentXFormula(sideA, sideB, sideC, sideD)));

        Expression aMinusB = Sum.sum(sideA, Sum.product(sideB, new Fraction2(-1L)));
        // The numerator adds the squares of (a − b) and c and subtracts the square of d. It is
        // simplified before it is wrapped in the division.
        Sum numerator = new Sum(Sum.scale(aMinusB, new Fraction(2L)), Sum.Operator.Addition);
        numerator.addOperand(Sum.scale(sideC, new Fraction(2L)));
        numerator.addOperand(Sum.product(Sum.scale(sideD, new Fraction(2L)), new Fraction2(-1L)));
        numerator.simplify();

        segmentX = new Sum(numerator, Sum.Operator.Division);
        ((Sum)segmentX).addOperand(Sum.product(aMinusB, new Fraction2(2L)));
        segmentX.simplify();

        getResult(step).addNode(new TokenNode(builder.format(step, segmentX)));

        endEdit(step);
    }

    /**
     * Uses h = x·tg alpha = y·tg beta with x + y = a − b. Example: alpha = beta = 45 give x = (a −
     * b)/2, so a = 10 and b = 4 give 3.
     */
    public void addSegmentXFormulas() {
        if (sideA != null && sideB != null && alpha != null && beta != null) {
            int segX = GeometryQuantity.SegmentX.ordinal();
            beginEdit(segX);

            RightTriangleFormulas betaTriangle = createAngleTriangle(GeometryQuantity.Alpha);
            getResult(segX).addNode(new TokenNode(betaTriangle.getTrigFormula(findCellIndex(GeometryQuantity.Alpha, GeometryQuantity.Height),
                    TrigFunction.FunctionKind.Tg)));

            RightTriangleFormulas uvTriangle = createSegmentTriangle();
            getResult(segX).addNode(new TokenNode(uvTriangle.getTrigFormula(findHeightCellIndex(GeometryQuantity.Height),
                    TrigFunction.FunctionKind.Tg)));

            getResult(segX).addNode(new TokenNode(this.builder.getSegmentXTangentFormula()));
            resetFormulas(segX, new int[] {
                    GeometryQuantity.SideA.ordinal(), GeometryQuantity.SideB.ordinal(),
                    GeometryQuantity.Alpha.ordinal(), GeometryQuantity.Beta.ordinal()
            });

            getResult(segX).addNode(
                    new TokenNode(this.builder.buildSegmentXTangentFormula(sideA, sideB, alpha, beta)));

            // x = (a - b) * tg(beta) / (tg(alpha) + tg(beta))
            Expression numerator = Sum.sum(sideA, Sum.product(sideB, new Fraction2(-1L)));

            TrigFunction tanAlpha = new TrigFunction(TrigFunction.FunctionKind.Tg,
                    TrigFunction.degreesToRadians(alpha));
            TrigFunction tanBeta = new TrigFunction(TrigFunction.FunctionKind.Tg,
                    TrigFunction.degreesToRadians(beta));

            segmentX = new Sum(Sum.product(numerator, tanBeta), Sum.Operator.Division);
            ((Sum) segmentX).addOperand(Sum.sum(tanAlpha, tanBeta));
            segmentX.simplify();

            getResult(segX).addNode(new TokenNode(this.builder.format(segX, segmentX)));
            endEdit(segX);
        }
    }

    /**
     * Derives segment x for an isosceles trapezoid from one base (a or b), the leg c and the
     * diagonal. It returns silently when the shape is not isosceles, the figure is not an
     * IsoscelesTrapezoidFormulas, or any of the three inputs is missing.
     */
    public void addIsoscelesSideFormulas(GeometryQuantity sideParam) {
        if (kind != ShapeKind.Isosceles || !(this.builder instanceof IsoscelesTrapezoidFormulas)) {
            return;
        }
        IsoscelesTrapezoidFormulas figure = (IsoscelesTrapezoidFormulas) this.builder;
        Expression value = sideParam == GeometryQuantity.SideA ? sideA : sideB;
        if (value == null || sideC == null || diagonal1 == null) {
            return;
        }

        int segX = GeometryQuantity.SegmentX.ordinal();
        beginEdit(segX);

        RightTriangleFormulas trig = createAngleTriangle(GeometryQuantity.Beta);
        getResult(segX).addNode(new TokenNode(trig.getSideFormulaAlt(findCellIndex(GeometryQuantity.Beta, GeometryQuantity.Height))));

        RightTriangleFormulas rightTriangle = null;
        // The right triangle chosen here only supplies a step formula; its solver is cleared but
        // not fed.
        if (sideParam == GeometryQuantity.SideA) {
            initRightTriangleX();
            rightTriangle = (RightTriangleFormulas) diag2SideASolver.getCalculator();
        } else if (sideParam == GeometryQuantity.SideB) {
            initRightTriangleB();
            rightTriangle = (RightTriangleFormulas) diag1SideBSolver.getCalculator();
        }

        getResult(segX).addNode(
                new TokenNode(rightTriangle.getSideFormulaAlt(TriangleQuantity.SideA.ordinal())));

        getResult(segX).addNode(new TokenNode(figure.segmentFormula(sideParam.ordinal())));

        resetFormulas(segX, new int[] {
                sideParam.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.Diagonal1.ordinal()
        });

        getResult(segX).addNode(
                new TokenNode(figure.segmentFormulaWithHints(sideParam.ordinal(), value, sideC, diagonal1)));

        // side a: x = (a^2 + c^2 - d1^2) / 2a, side b: x = (d1^2 - c^2 - b^2) / 2b
        Sum numerator;
        // Example: a = 10, b = 4, x = 3, h = 4, so c = 5 and d1² = 49 + 16 = 65. From a: (100 + 25
        // − 65)/20 = 3. From b: (65 − 25 − 16)/8 = 3.
        if (sideParam == GeometryQuantity.SideA) {
            numerator = new Sum(Sum.scale(sideA, new Fraction(2L)), Sum.Operator.Addition);
            numerator.addOperand(Sum.scale(sideC, new Fraction(2L)));
            numerator.addOperand(
                    Sum.product(Sum.scale(diagonal1, new Fraction(2L)), new Fraction2(-1L)));
            numerator.simplify();
        } else {
            numerator = new Sum(Sum.scale(diagonal1, new Fraction(2L)), Sum.Operator.Addition);
            numerator.addOperand(
                    Sum.product(Sum.scale(sideC, new Fraction(2L)), new Fraction2(-1L)));
            numerator.addOperand(
                    Sum.product(Sum.scale(sideB, new Fraction(2L)), new Fraction2(-1L)));
            numerator.simplify();
        }

        segmentX = new Sum(numerator, Sum.Operator.Division);
        ((Sum) segmentX).addOperand(Sum.product(value, new Fraction2(2L)));
        segmentX.simplify();

        getResult(segX).addNode(new TokenNode(this.builder.format(segX, segmentX)));
        endEdit(segX);
    }

    /**
     * Builds betaSolver once, with trapezium labels on the triangle cells (a, diagonal 1, d, beta,
     * height) and a translated area label. Later calls clear it so values from the previous solve
     * do not feed the next one.
     */
    private void initFirstTriangle() {
        if (betaSolver == null) {
            CellStore cells = GeneralTriangleFormulas.createTable(true);
            cells.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideA.ordinal()));
            cells.setCellValues(TriangleQuantity.SideB.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Diagonal1.ordinal()));
            cells.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideD.ordinal()));
            cells.setCellValues(TriangleQuantity.Beta.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Beta.ordinal()));
            cells.setCellValues(TriangleQuantity.HeightA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Height.ordinal()));
            cells.setCellValues(TriangleQuantity.Area.ordinal(),
                    new String[] {
                            Translator.translate("P\u2081")
                    });
            betaSolver = new TriangleSolver(ShapeType.Triangle, cells);
        } else {
            betaSolver.clearAll();
        }
    }

    /**
     * Cell mapping for betaSolver, matching the labels set above; any other quantity gives null.
     */
    private TriangleQuantity mapToFirstCell(GeometryQuantity param) {
        switch (param) {
            case SideA:
                return TriangleQuantity.SideA;
            case SideD:
                return TriangleQuantity.SideC;
            case Height:
                return TriangleQuantity.HeightA;
            case Diagonal1:
                return TriangleQuantity.SideB;
            case Beta:
                return TriangleQuantity.Beta;
            default:
                return null;
        }
    }

    /**
     * Same as initFirstTriangle for alphaSolver, with c, diagonal 2 and alpha.
     */
    private void initSecondTriangle() {
        if (alphaSolver == null) {
            CellStore cells = GeneralTriangleFormulas.createTable(true);
            cells.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideA.ordinal()));
            cells.setCellValues(TriangleQuantity.SideB.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Diagonal2.ordinal()));
            cells.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideC.ordinal()));
            cells.setCellValues(TriangleQuantity.Beta.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Alpha.ordinal()));
            cells.setCellValues(TriangleQuantity.HeightA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Height.ordinal()));
            cells.setCellValues(TriangleQuantity.Area.ordinal(),
                    new String[] {
                            Translator.translate("P\u2081")
                    });
            alphaSolver = new TriangleSolver(ShapeType.Triangle, cells);
        } else {
            alphaSolver.clearAll();
        }
    }

    /**
     * Alpha goes into the Beta cell, the cell initSecondTriangle labels with alpha; any other
     * quantity gives null.
     */
    private TriangleQuantity mapToSecondCell(GeometryQuantity param) {
        switch (param) {
            case SideA:
                return TriangleQuantity.SideA;
            case SideC:
                return TriangleQuantity.SideC;
            case Height:
                return TriangleQuantity.HeightA;
            case Diagonal2:
                return TriangleQuantity.SideB;
            case Alpha:
                return TriangleQuantity.Beta;
            default:
                return null;
        }
    }

    /**
     * The SideB label comes from StandardFormulas.difference over the y and a labels, matching the
     * a − y run that solveFromDiagonal feeds. The labels come from the builder in place at first
     * use, since the solver is kept afterwards.
     */
    private void initRightTriangleA() {
        if (diag1SideASolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, builder.getRow(GeometryQuantity.SegmentY.ordinal()));
            cells.setCellValues(1, builder.getRow(GeometryQuantity.SideA.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = GeneralTriangleFormulas.createTable(true);
            cells2.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Height.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideB.ordinal(),
                    helper.difference());
            cells2.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Diagonal1.ordinal()));
            diag1SideASolver = new TriangleSolver(ShapeType.RightTriangle, cells2);
        } else {
            diag1SideASolver.clearAll();
        }
    }

    /**
     * The run b + x is labelled with parenthesizedSum over the b and x rows.
     */
    private void initRightTriangleB() {
        if (diag1SideBSolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, builder.getRow(GeometryQuantity.SideB.ordinal()));
            cells.setCellValues(1, builder.getRow(GeometryQuantity.SegmentX.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = GeneralTriangleFormulas.createTable(true);
            cells2.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Height.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideB.ordinal(),
                    helper.parenthesizedSum(null));
            cells2.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Diagonal1.ordinal()));
            diag1SideBSolver = new TriangleSolver(ShapeType.RightTriangle, cells2);
        } else {
            diag1SideBSolver.clearAll();
        }
    }

    /**
     * The run a − x, labelled from the x and a rows, under diagonal 2.
     */
    private void initRightTriangleX() {
        if (diag2SideASolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, builder.getRow(GeometryQuantity.SegmentX.ordinal()));
            cells.setCellValues(1, builder.getRow(GeometryQuantity.SideA.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = GeneralTriangleFormulas.createTable(true);
            cells2.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Height.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideB.ordinal(),
                    helper.difference());
            cells2.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Diagonal2.ordinal()));
            diag2SideASolver = new TriangleSolver(ShapeType.RightTriangle, cells2);
        } else {
            diag2SideASolver.clearAll();
        }
    }

    /**
     * The run b + y, labelled from the b and y rows, under diagonal 2.
     */
    private void initRightTriangleY() {
        if (diag2SideBSolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, builder.getRow(GeometryQuantity.SideB.ordinal()));
            cells.setCellValues(1, builder.getRow(GeometryQuantity.SegmentY.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = GeneralTriangleFormulas.createTable(true);
            cells2.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Height.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideB.ordinal(),
                    helper.parenthesizedSum(null));
            cells2.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Diagonal2.ordinal()));
            diag2SideBSolver = new TriangleSolver(ShapeType.RightTriangle, cells2);
        } else {
            diag2SideBSolver.clearAll();
        }
    }

    /**
     * Builds a fresh right-triangle formula set on each call: height, x, c and alpha, or height,
     * y, d and beta, with the other acute angle labelled from the angle and 90. The set is stored
     * in areaCalculator or cachedBetaTriangle and returned.
     */
    private RightTriangleFormulas createAngleTriangle(GeometryQuantity param) {
        if (param == GeometryQuantity.Alpha) {
            CellStore alphaCells = new CellStore();
            alphaCells.setCellValues(1, TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Alpha.ordinal()));
            StandardFormulas trigHelper = new StandardFormulas(alphaCells);

            CellStore cells2 = GeneralTriangleFormulas.createTable(true);
            cells2.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Height.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideB.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SegmentX.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideC.ordinal()));
            cells2.setCellValues(TriangleQuantity.Alpha.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Alpha.ordinal()));
            cells2.setCellValues(TriangleQuantity.Beta.ordinal(),
                    trigHelper.difference((Expression) null, (Expression) new Fraction2(90L)));
            areaCalculator = new RightTriangleFormulas(cells2);
            return areaCalculator;
        } else {
            CellStore betaCells = new CellStore();
            betaCells.setCellValues(1, TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Beta.ordinal()));
            StandardFormulas trigHelper = new StandardFormulas(betaCells);

            CellStore cells2 = GeneralTriangleFormulas.createTable(true);
            cells2.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Height.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideB.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SegmentY.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideD.ordinal()));
            cells2.setCellValues(TriangleQuantity.Alpha.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Beta.ordinal()));
            cells2.setCellValues(TriangleQuantity.Beta.ordinal(),
                    trigHelper.difference((Expression) null, (Expression) new Fraction2(90L)));
            cachedBetaTriangle = new RightTriangleFormulas(cells2);
            return cachedBetaTriangle;
        }
    }

    /**
     * Maps a quantity to its cell in the triangle from createAngleTriangle for the given angle;
     * anything else gives -1.
     */
    private int findCellIndex(GeometryQuantity param, GeometryQuantity targetParam) {
        int index = -1;
        if (param == GeometryQuantity.Alpha) {
            switch (targetParam) {
                case SideC:
                    index = TriangleQuantity.SideC.ordinal();
                    break;
                case Height:
                    index = TriangleQuantity.SideA.ordinal();
                    break;
                case Alpha:
                    index = TriangleQuantity.Alpha.ordinal();
                    break;
                case SegmentX:
                    index = TriangleQuantity.SideB.ordinal();
                    break;
                default:
                    break;
            }
        } else {
            switch (targetParam) {
                case SideD:
                    index = TriangleQuantity.SideC.ordinal();
                    break;
                case Height:
                    index = TriangleQuantity.SideA.ordinal();
                    break;
                case Beta:
                    index = TriangleQuantity.Alpha.ordinal();
                    break;
                case SegmentY:
                    index = TriangleQuantity.SideB.ordinal();
                    break;
                default:
                    break;
            }
        }
        return index;
    }

    // right triangle whose leg is a - (b + x)
    private RightTriangleFormulas createSegmentTriangle() {
        // Two helper tables build the nested label, first (b + x) and then a minus it.
        CellStore inner = new CellStore();
        inner.setCellValues(0, builder.getRow(GeometryQuantity.SideB.ordinal()));
        inner.setCellValues(1, builder.getRow(GeometryQuantity.SegmentX.ordinal()));
        StandardFormulas innerHelper = new StandardFormulas(inner);

        CellStore outer = new CellStore();
        outer.setCellValues(0, innerHelper.parenthesizedSum(null));
        outer.setCellValues(1, builder.getRow(GeometryQuantity.SideA.ordinal()));
        StandardFormulas outerHelper = new StandardFormulas(outer);

        CellStore cells2 = GeneralTriangleFormulas.createTable(true);
        cells2.setCellValues(TriangleQuantity.SideA.ordinal(),
                TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Height.ordinal()));
        cells2.setCellValues(TriangleQuantity.SideB.ordinal(),
                outerHelper.difference());
        cells2.setCellValues(TriangleQuantity.SideC.ordinal(),
                TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideD.ordinal()));
        cells2.setCellValues(TriangleQuantity.Alpha.ordinal(),
                TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Beta.ordinal()));
        angleCalculator = new RightTriangleFormulas(cells2);
        return angleCalculator;
    }

    /**
     * Cell indexes in the triangle from createSegmentTriangle; anything else gives -1.
     */
    private int findHeightCellIndex(GeometryQuantity param) {
        switch (param) {
            case SideD:
                return TriangleQuantity.SideC.ordinal();
            case Height:
                return TriangleQuantity.SideA.ordinal();
            case Beta:
                return TriangleQuantity.Alpha.ordinal();
            default:
                return -1;
        }
    }

    // angle-based triangle calculators
    private void initTriangleAlpha() {
        // Triangle of d1, b and c, whose angle label is 180 minus alpha; solveAngles feeds it
        // supplements.
        if (alphaTripleSolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Alpha.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = GeneralTriangleFormulas.createTable(true);
            cells2.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Diagonal1.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideB.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideB.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideC.ordinal()));
            cells2.setCellValues(TriangleQuantity.Alpha.ordinal(),
                    helper.difference(new Fraction2(180L), null));
            alphaTripleSolver = new TriangleSolver(ShapeType.Triangle, cells2);
        } else {
            alphaTripleSolver.clearAll();
        }
    }

    /**
     * Any other quantity maps to null.
     */
    private TriangleQuantity mapToThirdCell(GeometryQuantity param) {
        switch (param) {
            case SideB:
                return TriangleQuantity.SideB;
            case SideC:
                return TriangleQuantity.SideC;
            case Diagonal1:
                return TriangleQuantity.SideA;
            case Alpha:
                return TriangleQuantity.Alpha;
            default:
                return null;
        }
    }

    private void initTriangleBeta() {
        // Triangle of d2, b and d, whose angle label is 180 minus beta.
        if (betaTripleSolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Beta.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = GeneralTriangleFormulas.createTable(true);
            cells2.setCellValues(TriangleQuantity.SideA.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.Diagonal2.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideB.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideB.ordinal()));
            cells2.setCellValues(TriangleQuantity.SideC.ordinal(),
                    TrapeziumFormulas.createSettings().lookup(GeometryQuantity.SideD.ordinal()));
            cells2.setCellValues(TriangleQuantity.Alpha.ordinal(),
                    helper.difference(new Fraction2(180L), null));
            betaTripleSolver = new TriangleSolver(ShapeType.Triangle, cells2);
        } else {
            betaTripleSolver.clearAll();
        }
    }

    /**
     * Any other quantity maps to null.
     */
    private TriangleQuantity mapToFourthCell(GeometryQuantity param) {
        switch (param) {
            case SideB:
                return TriangleQuantity.SideB;
            case SideD:
                return TriangleQuantity.SideC;
            case Diagonal2:
                return TriangleQuantity.SideA;
            case Beta:
                return TriangleQuantity.Alpha;
            default:
                return null;
        }
    }

    /**
     * Returns two groups, basic and supplementary formulas. Right and isosceles shapes add base
     * and segment formulas, the right one listing the segment of the slanted leg (y when alpha is
     * the right angle). The choice depends on shapeType and the builder class, so a general
     * trapezoid that classifyShape made special still gets the general summary.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> result = new ArrayList<>();

        if (shapeType == ShapeType.RightTrapezoid && this.builder instanceof Trapezoid) {
            Trapezoid fig = (Trapezoid) this.builder;
            NodeGroup base = new NodeGroup();
            base.setName(Translator.translate("Wzory podstawowe"));
            base.addNode(new TokenNode(this.builder.getAreaFormula()));
            base.addNode(new TokenNode(this.builder.getPerimeterFormula()));
            result.add(base);

            NodeGroup extra = new NodeGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.addNode(new TokenNode(fig.getFormula(GeometryQuantity.SideA.ordinal())));
            extra.addNode(new TokenNode(fig.getFormula(GeometryQuantity.SideB.ordinal())));
            if (fig.getVariable() == GeometryQuantity.Alpha) {
                extra.addNode(new TokenNode(fig.getFormula(GeometryQuantity.SegmentY.ordinal()), 1));
            } else {
                extra.addNode(new TokenNode(fig.getFormula(GeometryQuantity.SegmentX.ordinal()), 1));
            }
            extra.addNode(new TokenNode(this.builder.getHeightFormula()));
            result.add(extra);
        } else if (shapeType == ShapeType.IsoscelesTrapezoid
                && this.builder instanceof IsoscelesTrapezoidFormulas) {
            IsoscelesTrapezoidFormulas fig = (IsoscelesTrapezoidFormulas) this.builder;
            NodeGroup base = new NodeGroup();
            base.setName(Translator.translate("Wzory podstawowe"));
            base.addNode(new TokenNode(fig.getAreaFormula()));
            base.addNode(new TokenNode(fig.getPerimeterFormula()));
            result.add(base);

            NodeGroup extra = new NodeGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.addNode(new TokenNode(fig.formulaFor(GeometryQuantity.SideA.ordinal())));
            extra.addNode(new TokenNode(fig.formulaFor(GeometryQuantity.SideB.ordinal())));
            extra.addNode(new TokenNode(fig.formulaFor(GeometryQuantity.SegmentX.ordinal()), 1));
            extra.addNode(new TokenNode(fig.heightFormula()));
            result.add(extra);
        } else {
            NodeGroup base = new NodeGroup();
            base.setName(Translator.translate("Wzory podstawowe"));
            base.addNode(new TokenNode(this.builder.getAreaFormula()));
            base.addNode(new TokenNode(this.builder.getPerimeterFormula()));
            result.add(base);

            NodeGroup extra = new NodeGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.addNode(new TokenNode(this.builder.getHeightFormula()));
            result.add(extra);
        }

        return result;
    }
}

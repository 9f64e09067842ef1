/*
 * Solves triangles of six kinds. Fourteen quantities (sides, heights, angles, perimeter, half
 * perimeter, area and the two radii) are held in fields, with the perimeter and area in the
 * inherited first and second, and are reached by row ordinal through getCell and setCell.
 * createResult checks an entered value against the range the other rows imply (validate,
 * applyConstraints, checkRange) before storing it as an input. invalidate repeats passes over
 * ORDER, sending each unknown row to the deduction of the type, until a pass derives nothing. Each
 * result is written with its steps by record or recordHalf through the formula page held in
 * calculator. The type, assigned once in the constructor, selects the table, labels, page,
 * deductions and constraints.
 */
package app.geometry;

import static app.geometry.TriangleQuantity.*;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TriangleFormulas;
import symbolic.algebra.TrigFunction.FunctionKind;

/**
 * The triangle calculator of the six triangle types. Rows are TriangleQuantity ordinals; the
 * perimeter is held in first and the area in second. Each derived value is written with its
 * steps through the formula page of the type.
 */
public class TriangleSolver extends ShapeTaskBase {

    /**
     * Order in which one pass of invalidate tries to derive the rows: sides before the values
     * built from them, the half perimeter before the area (Heron), angles after the sides.
     */
    private static final TriangleQuantity[] ORDER = { SideA, SideB, SideC, Perimeter, HalfPerimeter, Area,
            HeightA, HeightB, HeightC, Alpha, Beta, Gamma, Inradius, Circumradius };

    /**
     * Assigned only in the constructor. Every switch in the class (page, table, labels, title,
     * deductions, constraints, summary) branches on it.
     */
    private ShapeType shapeType;
    /**
     * Holds the formula page of any of the six types through the common GeneralTriangleFormulas
     * type. equilateral(), isosceles() and right() cast it back to the concrete page, so each of
     * them is only called on the types whose initialize branch creates that page.
     */
    private GeneralTriangleFormulas calculator;
    /**
     * The right half of an isosceles triangle (hypotenuse the leg, legs half the base and the
     * apex height, acute angle half the vertex angle); built on first use.
     */
    private RightTriangleFormulas halfTriangle;
    /**
     * When null, invalidate tries nothing out of ORDER. It is never reset by this class, so the
     * last value set stays in force for every later invalidate.
     */
    private TriangleQuantity activeProperty;

    /**
     * A null field means the row is unknown. The step methods read these fields directly instead
     * of going through getCell.
     */
    private Expression sideA, sideB, sideC;
    private Expression heightA, heightB, heightC;
    private Expression alpha, beta, gamma;
    /**
     * Only the general triangle derives halfPerimeter, and it is then read only by areaFromHeron.
     */
    private Expression halfPerimeter, inradius, circumradius;

    public TriangleSolver(ShapeType shape) {
        // The table is built by the same type switch that initialize and defaultLabels use, so
        // table, page and labels always belong to the same type.
        this(shape, defaultTable(shape));
    }

    public TriangleSolver(ShapeType shape, CellStore table) {
        // shapeType must be set before initialize, which switches on it to choose the page.
        this.shapeType = shape;
        // initialize stores the table in data before creating the page, because each page
        // constructor receives data.
        this.initialize(table);
        // Labels are set after initialize. For a type outside the six, both the table and the
        // labels are null and no page is created.
        this.labels = defaultLabels(shape);
    }

    private void initialize(CellStore table) {
        this.data = table;
        // A type outside the six takes the empty default branch, which leaves calculator null.
        switch (shapeType) {
            case Triangle:
                calculator = new GeneralTriangleFormulas(data);
                break;
            case EquilateralTriangle:
                // The page in this package is named in full because the simple name
                // TriangleFormulas refers to the imported symbolic.algebra class, which supplies
                // the expression builders used in the steps below.
                calculator = new app.geometry.TriangleFormulas(data);
                break;
            case IsoscelesTriangle:
                // Passes Alpha, the same quantity that defaultTable and defaultLabels pass for
                // this type, so the page and its table agree.
                calculator = new IsoscelesTriangle(Alpha, data);
                break;
            case RightTriangle:
                // Passes Gamma, matching defaultTable and defaultLabels for the right triangle.
                // Gamma is also the angle that setFixedAngles sets to 90.
                calculator = new RightTriangleFormulas(Gamma, data);
                break;
            case HalfEquilateralTriangle:
                calculator = new RightTriangle(Gamma, data);
                break;
            case PythagoreanTheorem:
                calculator = new RightTriangleFormulas(data);
                break;
            default:
                break;
        }
        // Runs last because it depends only on shapeType. This lets the fixed angles be present
        // before any input arrives.
        setFixedAngles();
    }

    /**
     * The right angle (and the 30 and 60 degrees of the half of an equilateral triangle) are
     * given by the type and survive a reset.
     */
    private void setFixedAngles() {
        // All three right types (RightTriangle, HalfEquilateralTriangle, PythagoreanTheorem) get
        // gamma = 90. isFixed marks that same row, so deduce never derives it and createResult
        // never stores over it.
        if (isRight()) {
            gamma = new Fraction2(90L);
        }
        if (shapeType == ShapeType.HalfEquilateralTriangle) {
            // The 30 and 60 degree values match halfEquilateralFactor, which treats a as the short
            // leg opposite α and b as the longer leg.
            alpha = new Fraction2(30L);
            beta = new Fraction2(60L);
        }
    }

    private static CellStore defaultTable(ShapeType shape) {
        // Stays null for any type outside the six listed cases.
        CellStore table = null;
        switch (shape) {
            case Triangle:
                table = GeneralTriangleFormulas.createTable(true);
                break;
            case EquilateralTriangle:
                table = app.geometry.TriangleFormulas.createFormulas(true);
                break;
            case IsoscelesTriangle:
                table = IsoscelesTriangle.createTable(Alpha, true);
                break;
            case RightTriangle:
                table = RightTriangleFormulas.createTemplate(Gamma, true);
                break;
            case HalfEquilateralTriangle:
                table = RightTriangle.createTableDetailed(Gamma, true);
                break;
            case PythagoreanTheorem:
                table = RightTriangleFormulas.createSideTemplate();
                break;
            default:
                break;
        }
        return table;
    }

    private static LinkedHashMap<Integer, String> defaultLabels(ShapeType shape) {
        // Stays null for any type outside the six listed cases, mirroring defaultTable.
        LinkedHashMap<Integer, String> map = null;
        switch (shape) {
            case Triangle:
                map = GeneralTriangleFormulas.getLabels();
                break;
            case EquilateralTriangle:
                map = app.geometry.TriangleFormulas.getLabels2();
                break;
            case IsoscelesTriangle:
                map = IsoscelesTriangle.createLabels(Alpha);
                break;
            case RightTriangle:
                map = RightTriangleFormulas.getLabels(Gamma);
                break;
            case HalfEquilateralTriangle:
                map = RightTriangle.describeLabels(Gamma);
                break;
            case PythagoreanTheorem:
                map = RightTriangleFormulas.getSideLabels();
                break;
            default:
                break;
        }
        return map;
    }

    @Override
    public String getTitle() {
        // The key for the general triangle doubles as the fallback for any type not listed.
        switch (shapeType) {
            case EquilateralTriangle:
                return Translator.translate("Trójkąt równoboczny");
            case IsoscelesTriangle:
                return Translator.translate("Trójkąt równoramienny");
            case RightTriangle:
                return Translator.translate("Trójkąt prostokątny");
            case HalfEquilateralTriangle:
                // Only the word is translated. The 30-60-90 suffix is appended as it stands.
                return Translator.translate("Trójkąt") + " 30-60-90";
            case PythagoreanTheorem:
                return Translator.translate("Twierdzenie Pitagorasa");
            default:
                return Translator.translate("Trójkąt");
        }
    }

    @Override
    public ShapeType getKeys() {
        return shapeType;
    }

    public GeneralTriangleFormulas getCalculator() {
        return calculator;
    }

    /**
     * The right triangle page: the page itself for the right types, the half triangle for the
     * isosceles type, null for the others.
     */
    public RightTriangleFormulas getParent() {
        // For the isosceles type the right triangle is the half triangle. It is built by half() on
        // the first call and reused after that.
        if (shapeType == ShapeType.IsoscelesTriangle) {
            return half();
        }
        // The cast is reached only for the three right types. The others get null.
        return isRight() ? (RightTriangleFormulas) calculator : null;
    }

    /**
     * The row a caller is after; invalidate tries it first in every pass, so it is derived
     * straight from the given rows where a formula allows it.
     */
    public void setActiveProperty(TriangleQuantity property) {
        // Takes effect at the next invalidate. Passing null removes the priority.
        this.activeProperty = property;
    }

    public Expression getSideA() {
        return sideA;
    }

    public void setSideA(Expression value) {
        // Every public setter goes through setInput. This means the value is stored as an input
        // row, unlike createResult, which validates first and skips fixed rows.
        setInput(SideA.ordinal(), value);
    }

    public Expression getSideB() {
        return sideB;
    }

    public void setSideB(Expression value) {
        setInput(SideB.ordinal(), value);
    }

    public void setSideC(Expression value) {
        setInput(SideC.ordinal(), value);
    }

    public void setHeightA(Expression value) {
        setInput(HeightA.ordinal(), value);
    }

    /**
     * Angles are in degrees.
     */
    public Expression getAngleAlpha() {
        return alpha;
    }

    public void setAngleAlpha(Expression value) {
        setInput(Alpha.ordinal(), value);
    }

    public Expression getAngleBeta() {
        return beta;
    }

    public Expression getAngleGamma() {
        return gamma;
    }

    public void setAngleGamma(Expression value) {
        setInput(Gamma.ordinal(), value);
    }

    /**
     * Stores the value as an input row and derives the rest; angles are shown as decimals.
     */
    private void setInput(int row, Expression value) {
        // The old value is read before it is overwritten, so setInputWithChange receives both the
        // new and the previous value of the row.
        Expression old = getCell(row);
        // The range test works only because Alpha, Beta and Gamma are consecutive ordinals.
        // Derived angles get the same setVisible(true) in angleFromSum, complementAngle,
        // isoscelesAngle, recordHalf and angleFrom.
        if (value != null && row >= Alpha.ordinal() && row <= Gamma.ordinal()) {
            value.setVisible(true);
        }
        // The field is written before setInputWithChange is called, so the new value is already in
        // place at that point.
        setCell(row, value);
        setInputWithChange(row, value, old);
    }

    @Override
    public void setCell(int row, Expression value) {
        // values()[row] throws for a row outside the enum's ordinal range. A TriangleQuantity
        // constant not listed in the switch is silently ignored, because the switch has no
        // default.
        switch (TriangleQuantity.values()[row]) {
            case SideA:
                sideA = value;
                break;
            case SideB:
                sideB = value;
                break;
            case SideC:
                sideC = value;
                break;
            case Perimeter:
                // Perimeter and area are not held in fields of this class. They go to the
                // inherited first and second, which the step methods read under those names.
                first = value;
                break;
            case Area:
                second = value;
                break;
            case HeightA:
                heightA = value;
                break;
            case HeightB:
                heightB = value;
                break;
            case HeightC:
                heightC = value;
                break;
            case Alpha:
                alpha = value;
                break;
            case Beta:
                beta = value;
                break;
            case Gamma:
                gamma = value;
                break;
            case HalfPerimeter:
                halfPerimeter = value;
                break;
            case Inradius:
                inradius = value;
                break;
            case Circumradius:
                circumradius = value;
                break;
        }
    }

    @Override
    public Expression getCell(int row) {
        Expression result = null;
        // A null result is how deduce and the constraint helpers tell that a row has no value yet.
        switch (TriangleQuantity.values()[row]) {
            case SideA:
                result = sideA;
                break;
            case SideB:
                result = sideB;
                break;
            case SideC:
                result = sideC;
                break;
            case Perimeter:
                result = first;
                break;
            case Area:
                result = second;
                break;
            case HeightA:
                result = heightA;
                break;
            case HeightB:
                result = heightB;
                break;
            case HeightC:
                result = heightC;
                break;
            case Alpha:
                result = alpha;
                break;
            case Beta:
                result = beta;
                break;
            case Gamma:
                result = gamma;
                break;
            case HalfPerimeter:
                result = halfPerimeter;
                break;
            case Inradius:
                result = inradius;
                break;
            case Circumradius:
                result = circumradius;
                break;
        }
        return result;
    }

    @Override
    public void clearAll() {
        // All rows held in fields of this class are cleared. setFixedAngles then restores the
        // type's fixed angles before the base class resets its own state.
        sideA = null;
        sideB = null;
        sideC = null;
        heightA = null;
        heightB = null;
        heightC = null;
        alpha = null;
        beta = null;
        gamma = null;
        halfPerimeter = null;
        inradius = null;
        circumradius = null;
        setFixedAngles();
        super.clearAll();
    }

    /**
     * Resets the derived rows, then the cached state of the base class.
     */
    @Override
    public void clearCaches() {
        // dirtyRows holds the rows markDirty flagged during deduction.
        for (int row : dirtyRows) {
            // A row derived while another was being checked may have been entered since.
            if (!inputRows.contains(row)) {
                // Clearing goes through setCell, so the perimeter and area rows clear first and
                // second as well.
                setCell(row, null);
            }
        }
        super.clearCaches();
    }

    /**
     * Returns null when the value is accepted (stored as an input and the rest derived), else the
     * Validation with the range messages.
     */
    @Override
    public Validation createResult(int row, Expression value) {
        // Recalculates the other rows without this one, so the check sees what they imply.
        recalculateRow(row);
        // recalculateRow has already run above, so the checks in validate see the other rows as
        // they stand without this one.
        Validation result = validate(row, value);
        if (!result.hasErrors()) {
            // A row fixed by the type is only checked, never stored.
            if (!isFixed(TriangleQuantity.values()[row])) {
                // setInput stores the value as an input and passes the old value on to
                // setInputWithChange.
                setInput(row, value);
            }
            // Returning null is the acceptance signal. Callers get a Validation back only when it
            // carries errors.
            result = null;
        }
        return result;
    }

    private Validation validate(int row, Expression value) {
        // The Validation is tied to the row and its table cell, so the messages added by
        // checkRange belong to that row.
        Validation result = new Validation(row, data.getCell(row));
        // A null value leaves the Validation without messages. createResult then accepts it and
        // passes null on to setInput like any other value.
        if (value == null) {
            return result;
        }
        // The scale of the Bounds is the evaluated value. The constraint helpers compare against
        // it.
        Bounds bounds = new Bounds(value.evaluate());
        // An expression that evaluates to NaN or infinity gets a single error message. The range
        // checks are skipped, since no comparison with it would be meaningful.
        if (Double.isNaN(bounds.getScale()) || Double.isInfinite(bounds.getScale())) {
            result.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            return result;
        }
        // Every length, area and angle of a triangle is positive.
        if (bounds.getScale() <= 0) {
            // Under the convention that the inclusive flag marks a strict limit, this makes 0
            // itself out of range, so both 0 and −2 are rejected. A positive value gets no lower
            // limit here.
            bounds.setMin(0.0);
            bounds.setMinInclusive(true);
        }
        // Adds only the limits that this particular value breaks. A value inside every limit
        // leaves the bounds as they were.
        applyConstraints(row, value, bounds);
        // The messages come from checkRange in the base class, which reads the strictness from the
        // two inclusive flags.
        checkRange(result, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
        return result;
    }

    /**
     * Derives every row the known rows allow. The rows entered and the rows already derived are
     * known; each pass runs the deductions in ORDER (the active property first) and the loop ends
     * after a pass that derives nothing.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invalidate() {
        // Brings the base class's input list up to date before it is cloned below.
        recomputeInputs();

        // ArrayList.clone gives a new list, so adding derived rows to known leaves inputRows and
        // dirtyRows as they were.
        ArrayList<Integer> known = (ArrayList<Integer>) inputRows.clone();
        // Rows derived earlier and still flagged dirty count as known, so they are not derived
        // again.
        known.addAll((ArrayList<Integer>) dirtyRows.clone());

        boolean changed;
        // The loop ends because every successful deduce adds its row to known, and a known row is
        // never tried again. With finitely many rows, a pass that derives nothing must eventually
        // come.
        do {
            changed = false;
            // The active property is tried at the start of every pass. If it succeeds, the ORDER
            // loop finds it known and skips it.
            if (activeProperty != null && deduce(activeProperty, known)) {
                changed = true;
            }
            // Order matters within a pass: a row derived early (for example the half perimeter) is
            // already known to the rows after it (the area through Heron).
            for (TriangleQuantity quantity : ORDER) {
                if (deduce(quantity, known)) {
                    changed = true;
                }
            }
        } while (changed);
    }

    private boolean deduce(TriangleQuantity quantity, ArrayList<Integer> known) {
        // Rows are identified by ordinal throughout, in cells, tables and the known list.
        int row = quantity.ordinal();
        // Known rows, rows fixed by the type, and rows for which the table's getLabel returns
        // false are never derived.
        if (known.contains(row) || isFixed(quantity) || !data.getLabel(row)) {
            return false;
        }
        // A value left from an earlier state must not pass for a derived one.
        setCell(row, null);
        // RightTriangle and PythagoreanTheorem share one set of deductions. They differ only in
        // their page, table and labels.
        switch (shapeType) {
            case Triangle:
                deduceTriangle(quantity, known);
                break;
            case EquilateralTriangle:
                deduceEquilateral(quantity, known);
                break;
            case IsoscelesTriangle:
                deduceIsosceles(quantity, known);
                break;
            case RightTriangle:
            case PythagoreanTheorem:
                deduceRight(quantity, known);
                break;
            case HalfEquilateralTriangle:
                deduceHalfEquilateral(quantity, known);
                break;
            default:
                break;
        }
        // Step methods that cannot produce a value (angle out of range, negative discriminant)
        // return without storing, so a null cell here means the deduction failed.
        boolean derived = getCell(row) != null;
        if (derived) {
            // markDirty lets clearCaches remove the value later. Adding the row to known lets
            // every row after it in the same pass build on it.
            markDirty(row);
            known.add(row);
        }
        return derived;
    }

    private boolean isRight() {
        // These three types have their right angle at γ, opposite the hypotenuse c.
        return shapeType == ShapeType.RightTriangle || shapeType == ShapeType.HalfEquilateralTriangle
                || shapeType == ShapeType.PythagoreanTheorem;
    }

    private boolean isFixed(TriangleQuantity quantity) {
        // These are exactly the rows setFixedAngles assigns: γ for the three right types, plus α
        // and β for the 30-60-90 triangle.
        return (isRight() && quantity == Gamma)
                || (shapeType == ShapeType.HalfEquilateralTriangle && (quantity == Alpha || quantity == Beta));
    }

    /**
     * Returns true only if every listed row is in known. With no rows listed it returns true.
     */
    private static boolean has(ArrayList<Integer> known, TriangleQuantity... quantities) {
        for (TriangleQuantity quantity : quantities) {
            if (!known.contains(quantity.ordinal())) {
                return false;
            }
        }
        return true;
    }

    private Expression get(TriangleQuantity quantity) {
        return getCell(quantity.ordinal());
    }

    private static TriangleQuantity side(int index) {
        // Assumes SideA, SideB and SideC are consecutive ordinals. index must be 0, 1 or 2.
        return TriangleQuantity.values()[SideA.ordinal() + index];
    }

    private static TriangleQuantity heightOf(TriangleQuantity side) {
        // Assumes the heights run in the same order as the sides. For example, SideB maps to
        // HeightB, the height onto side b.
        return TriangleQuantity.values()[HeightA.ordinal() + side.ordinal() - SideA.ordinal()];
    }

    private static TriangleQuantity angleOf(TriangleQuantity side) {
        // Maps a side to the angle opposite it (SideA to Alpha), assuming the angles run in the
        // same order as the sides.
        return TriangleQuantity.values()[Alpha.ordinal() + side.ordinal() - SideA.ordinal()];
    }

    private static TriangleQuantity sideOf(TriangleQuantity heightOrAngle) {
        // Takes a height or an angle only. The choice of base relies on all heights having
        // ordinals below Alpha. HeightC gives side(2), the side c it stands on; Beta gives
        // side(1), the side b opposite it.
        int base = heightOrAngle.ordinal() >= Alpha.ordinal() ? Alpha.ordinal() : HeightA.ordinal();
        return side(heightOrAngle.ordinal() - base);
    }

    /**
     * The two sides other than the given one, in row order.
     */
    private static TriangleQuantity[] otherSides(TriangleQuantity side) {
        // Index 0 gives {b, c}, index 1 gives {a, c}, index 2 gives {a, b}, always in row order.
        int index = side.ordinal() - SideA.ordinal();
        return new TriangleQuantity[] { side(index == 0 ? 1 : 0), side(index == 2 ? 1 : 2) };
    }

    private static TriangleQuantity thirdSide(TriangleQuantity first, TriangleQuantity second) {
        // The side indices 0 + 1 + 2 sum to 3, so subtracting two distinct indices leaves the
        // third. For example, a and c give 3 − 0 − 2 = 1, which is b. Equal arguments give no
        // valid result.
        return side(3 - (first.ordinal() - SideA.ordinal()) - (second.ordinal() - SideA.ordinal()));
    }

    ///////////////////////////////////////////////
    // deductions per type
    ///////////////////////////////////////////////

    private void deduceTriangle(TriangleQuantity q, ArrayList<Integer> k) {
        // Each case tries its formulas in a fixed priority and stops at the first whose inputs are
        // all known. When none applies, the row stays null and deduce reports no change.
        switch (q) {
            case SideA:
            case SideB:
            case SideC: {
                TriangleQuantity[] others = otherSides(q);
                // The law of cosines needs the other two sides and the angle opposite q, which is
                // the angle between those two sides.
                if (has(k, others[0], others[1], angleOf(q))) {
                    sideFromCosines(q);
                } else if (has(k, Perimeter, others[0], others[1])) {
                    sideFromPerimeter(q);
                } else if (has(k, Area, heightOf(q))) {
                    sideFromArea(q, heightOf(q));
                } else {
                    // q is the hypotenuse of the right triangles cut off by the heights onto the
                    // other two sides: h_Y = q * sin(angle between q and Y).
                    for (TriangleQuantity other : others) {
                        // The angle opposite the third side lies between q and other. For example,
                        // for q = a and other = b, the third side is c and the angle is γ, so a =
                        // h_b / sin γ.
                        TriangleQuantity angle = angleOf(thirdSide(q, other));
                        if (has(k, heightOf(other), angle)) {
                            sideFromHeight(q, heightOf(other), angle);
                            break;
                        }
                    }
                }
                break;
            }
            case Perimeter:
                // Needs all three sides. No other route to the perimeter exists for the general
                // triangle.
                if (has(k, SideA, SideB, SideC)) {
                    perimeterFromSides();
                }
                break;
            case HalfPerimeter:
                // Derived from the sides alone so that Heron's formula can use it. It comes before
                // Area in ORDER.
                if (has(k, SideA, SideB, SideC)) {
                    halfPerimeterFromSides();
                }
                break;
            case Area:
                // Side times height onto that side comes first. The loop stops as soon as the area
                // cell is filled.
                for (int i = 0; i < 3 && get(Area) == null; i++) {
                    if (has(k, side(i), heightOf(side(i)))) {
                        areaFromSideAndHeight(side(i), heightOf(side(i)));
                    }
                }
                // Runs from c down to a, so the area is tried with γ and sides a, b first, then β,
                // then α.
                for (int i = 2; i >= 0 && get(Area) == null; i--) {
                    TriangleQuantity[] others = otherSides(side(i));
                    if (has(k, others[0], others[1], angleOf(side(i)))) {
                        areaFromAngle(angleOf(side(i)), others[0], others[1]);
                    }
                }
                // Heron's formula is the last resort. It needs the half perimeter, which an
                // earlier step of the same pass may already have derived from the three sides.
                if (get(Area) == null && has(k, SideA, SideB, SideC, HalfPerimeter)) {
                    areaFromHeron();
                }
                break;
            case HeightA:
            case HeightB:
            case HeightC: {
                // sideOf maps the height to the side it stands on. For example, HeightA gives side
                // a.
                TriangleQuantity base = sideOf(q);
                if (has(k, Area, base)) {
                    heightFromArea(q, base);
                } else {
                    // Otherwise the height is an adjacent side times the sine of the angle between
                    // them. For example, h_a = b·sin γ, with γ found as the angle opposite the
                    // third side c.
                    for (TriangleQuantity other : otherSides(base)) {
                        TriangleQuantity angle = angleOf(thirdSide(base, other));
                        if (has(k, other, angle)) {
                            heightFromSide(q, other, angle);
                            break;
                        }
                    }
                }
                break;
            }
            case Alpha:
            case Beta:
            case Gamma: {
                TriangleQuantity opposite = sideOf(q);
                TriangleQuantity[] others = otherSides(opposite);
                // Priority for angles: all three sides through the cosine, then the other two
                // angles, then a height onto one neighbouring side together with the remaining
                // side.
                if (has(k, SideA, SideB, SideC)) {
                    angleFromCosines(q);
                } else if (has(k, angleOf(others[0]), angleOf(others[1]))) {
                    angleFromSum(q);
                } else if (has(k, heightOf(others[0]), others[1])) {
                    angleFromHeight(q, heightOf(others[0]), others[1]);
                } else if (has(k, heightOf(others[1]), others[0])) {
                    angleFromHeight(q, heightOf(others[1]), others[0]);
                }
                break;
            }
            default:
                break;
        }
    }

    private void deduceEquilateral(TriangleQuantity q, ArrayList<Integer> k) {
        // One side a stands for all three sides. Only the side, the height, the area, the
        // perimeter and the two radii are derived; the angles and the sides b and c are never
        // derived here.
        switch (q) {
            case SideA:
                // Each row can come from any single other row. The first one known in this list is
                // used.
                if (has(k, HeightA)) {
                    solveEquilateralFromSide();
                } else if (has(k, Area)) {
                    solveEquilateralFromArea();
                } else if (has(k, Perimeter)) {
                    solveEquilateralFromPerimeter();
                } else if (has(k, Inradius)) {
                    equilateralSideFromRadius(Inradius);
                } else if (has(k, Circumradius)) {
                    equilateralSideFromRadius(Circumradius);
                }
                break;
            case HeightA:
                // The side gives the height directly. The area and the radii are used only when
                // the side is not known.
                if (has(k, SideA)) {
                    computeHeightFromSideA();
                } else if (has(k, Area)) {
                    equilateralHeightFromArea();
                } else if (has(k, Inradius)) {
                    equilateralHeightFromRadius(Inradius);
                } else if (has(k, Circumradius)) {
                    equilateralHeightFromRadius(Circumradius);
                }
                break;
            case Area:
                // Only the side or the height can give the area. The radii reach it through the
                // side in a later step.
                if (has(k, SideA)) {
                    computeAreaFromSideA();
                } else if (has(k, HeightA)) {
                    equilateralAreaFromHeight();
                }
                break;
            case Perimeter:
                if (has(k, SideA)) {
                    solveEquilateralPerimeter();
                }
                break;
            case Inradius:
            case Circumradius:
                // q tells equilateralRadiusFromSide and equilateralRadiusFromHeight which factor
                // to apply.
                if (has(k, SideA)) {
                    equilateralRadiusFromSide(q);
                } else if (has(k, HeightA)) {
                    equilateralRadiusFromHeight(q);
                }
                break;
            default:
                break;
        }
    }

    private void deduceIsosceles(TriangleQuantity q, ArrayList<Integer> k) {
        // In the isosceles triangle, a is the base, b the leg, α the vertex angle and β the base
        // angle. HeightA is the apex height onto a.
        switch (q) {
            case SideA:
                // For example, b = 5 and α = 60 give a/2 = 5·sin 30 = 2.5, so a = 5.
                if (has(k, SideB, Alpha)) {
                    halfBaseFromTrig(FunctionKind.Sin, SideB);
                } else if (has(k, HeightA, Alpha)) {
                    halfBaseFromTrig(FunctionKind.Tg, HeightA);
                } else if (has(k, SideB, HeightA)) {
                    halfBaseFromPythagoras();
                } else if (has(k, Perimeter, SideB)) {
                    isoscelesSideFromPerimeter(SideA, SideB);
                } else if (has(k, Area, HeightA)) {
                    sideFromArea(SideA, HeightA);
                }
                break;
            case SideB:
                // Trigonometric routes come first. The Pythagorean route (half base and height)
                // follows, then the perimeter and the area.
                if (has(k, SideA, Alpha)) {
                    legFromHalfTriangle(SideA);
                } else if (has(k, HeightA, Alpha)) {
                    legFromHalfTriangle(HeightA);
                } else if (has(k, SideA, HeightA)) {
                    legFromHalfBaseAndHeight();
                } else if (has(k, Perimeter, SideA)) {
                    isoscelesSideFromPerimeter(SideB, SideA);
                } else if (has(k, Area, Alpha)) {
                    legFromIsoscelesArea();
                } else if (has(k, Area, HeightB)) {
                    sideFromArea(SideB, HeightB);
                }
                break;
            case HeightA:
                // The leg with the vertex angle uses cos(α/2). The base with the vertex angle uses
                // ctg(α/2). Both sides without an angle use Pythagoras in the half triangle.
                if (has(k, SideB, Alpha)) {
                    apexHeightFromTrig(FunctionKind.Cos, SideB);
                } else if (has(k, SideA, Alpha)) {
                    apexHeightFromTrig(FunctionKind.Ctg, SideA);
                } else if (has(k, SideA, SideB)) {
                    apexHeightFromPythagoras();
                } else if (has(k, Area, SideA)) {
                    heightFromArea(HeightA, SideA);
                }
                break;
            case HeightB:
                // The height onto a leg comes only from the area and that leg.
                if (has(k, Area, SideB)) {
                    heightFromArea(HeightB, SideB);
                }
                break;
            case Perimeter:
                // a + 2b, because both legs are b.
                if (has(k, SideA, SideB)) {
                    isoscelesPerimeter();
                }
                break;
            case Area:
                // The apex height is tried first. Then the two legs with the angle between them,
                // then a leg with the height onto it.
                if (has(k, SideA, HeightA)) {
                    areaFromSideAndHeight(SideA, HeightA);
                } else if (has(k, SideB, Alpha)) {
                    isoscelesAreaFromAngle();
                } else if (has(k, SideB, HeightB)) {
                    areaFromSideAndHeight(SideB, HeightB);
                }
                break;
            case Alpha:
                // The other angle is tried first. Otherwise the angle comes from two of a, b and h
                // in the half triangle.
                if (has(k, Beta)) {
                    isoscelesAngle(Alpha, Beta);
                } else if (has(k, SideA, SideB)) {
                    vertexAngleFromHalfTriangle(FunctionKind.Sin, SideA, SideB);
                } else if (has(k, HeightA, SideB)) {
                    vertexAngleFromHalfTriangle(FunctionKind.Cos, HeightA, SideB);
                } else if (has(k, SideA, HeightA)) {
                    vertexAngleFromHalfTriangle(FunctionKind.Tg, SideA, HeightA);
                }
                break;
            case Beta:
                // The base angle comes only from the vertex angle.
                if (has(k, Alpha)) {
                    isoscelesAngle(Beta, Alpha);
                }
                break;
            default:
                break;
        }
    }

    private void deduceRight(TriangleQuantity q, ArrayList<Integer> k) {
        // In the right types, c is the hypotenuse opposite γ = 90, and a and b are the legs
        // opposite α and β.
        switch (q) {
            case SideC:
                // Priority: both legs, a leg with an acute angle, the circumradius, the inradius
                // with a leg, the area with the height onto c, then the perimeter.
                if (has(k, SideA, SideB)) {
                    hypotenuseFromLegs();
                } else if (has(k, SideA, Alpha)) {
                    hypotenuseFromLeg(SideA, Alpha, FunctionKind.Sin);
                } else if (has(k, SideA, Beta)) {
                    hypotenuseFromLeg(SideA, Beta, FunctionKind.Cos);
                } else if (has(k, SideB, Beta)) {
                    hypotenuseFromLeg(SideB, Beta, FunctionKind.Sin);
                } else if (has(k, SideB, Alpha)) {
                    hypotenuseFromLeg(SideB, Alpha, FunctionKind.Cos);
                } else if (has(k, Circumradius)) {
                    hypotenuseFromCircumradius();
                } else if (has(k, Inradius, SideA)) {
                    rightSideFromInradius(SideC, SideA);
                } else if (has(k, Inradius, SideB)) {
                    rightSideFromInradius(SideC, SideB);
                } else if (has(k, Area, HeightC)) {
                    sideFromArea(SideC, HeightC);
                } else if (has(k, Perimeter, SideA, SideB)) {
                    sideFromPerimeter(SideC);
                }
                break;
            case SideA:
            case SideB: {
                // own is the angle opposite the leg q. adjacent is the angle opposite the other
                // leg, which is the acute angle lying next to q.
                TriangleQuantity other = q == SideA ? SideB : SideA;
                TriangleQuantity own = angleOf(q);
                TriangleQuantity adjacent = angleOf(other);
                if (has(k, SideC, other)) {
                    legFromPythagoras(q, other);
                } else if (has(k, SideC, own)) {
                    legFromTrig(q, FunctionKind.Sin, SideC, own);
                } else if (has(k, SideC, adjacent)) {
                    legFromTrig(q, FunctionKind.Cos, SideC, adjacent);
                } else if (has(k, other, own)) {
                    legFromTrig(q, FunctionKind.Tg, other, own);
                } else if (has(k, other, adjacent)) {
                    legFromTrig(q, FunctionKind.Ctg, other, adjacent);
                } else if (has(k, Area, other) && data.getLabel(heightOf(q).ordinal())) {
                    legFromArea(q, other);
                } else if (has(k, Area, adjacent)) {
                    legFromAreaAndAngle(q, adjacent);
                } else if (has(k, Inradius, SideC)) {
                    rightSideFromInradius(q, SideC);
                } else if (has(k, Inradius, other)) {
                    rightSideFromInradius(q, other);
                } else if (has(k, Perimeter, other, SideC)) {
                    sideFromPerimeter(q);
                }
                break;
            }
            case Perimeter:
                // The three sides come first. Then the two radii, the hypotenuse with the area,
                // and the area with the inradius.
                if (has(k, SideA, SideB, SideC)) {
                    perimeterFromSides();
                } else if (has(k, Inradius, Circumradius)) {
                    rightPerimeterFromRadii();
                } else if (has(k, SideC, Area)) {
                    rightPerimeterFromHypotenuse();
                } else if (has(k, Area, Inradius)) {
                    rightPerimeterFromInradius();
                }
                break;
            case Area:
                // The legs route runs only when the table's getLabel is true for HeightA, because
                // it is written with the formula for the height onto a.
                if (has(k, SideA, SideB) && data.getLabel(HeightA.ordinal())) {
                    rightAreaFromLegs();
                } else if (has(k, SideC, HeightC)) {
                    areaFromSideAndHeight(SideC, HeightC);
                } else if (has(k, SideA, Beta)) {
                    rightAreaFromLeg(SideA, Beta);
                } else if (has(k, SideB, Alpha)) {
                    rightAreaFromLeg(SideB, Alpha);
                } else if (has(k, Inradius, Perimeter)) {
                    rightAreaFromInradius();
                } else if (has(k, Inradius, Circumradius)) {
                    rightAreaFromRadii();
                }
                break;
            // The height onto the hypotenuse comes only from the area and c.
            case HeightC:
                if (has(k, Area, SideC)) {
                    heightFromArea(HeightC, SideC);
                }
                break;
            case Alpha:
            // opposite is the leg facing q, and adjacent is the leg facing the other acute angle.
            case Beta: {
                TriangleQuantity other = q == Alpha ? Beta : Alpha;
                TriangleQuantity opposite = sideOf(q);
                TriangleQuantity adjacent = sideOf(other);
                // The complement of the other acute angle comes before any ratio of sides.
                if (has(k, other)) {
                    complementAngle(q, other);
                } else if (has(k, SideA, SideB)) {
                    rightAngleFromSides(q, FunctionKind.Tg, opposite, adjacent);
                } else if (has(k, opposite, SideC)) {
                    rightAngleFromSides(q, FunctionKind.Sin, opposite, SideC);
                } else if (has(k, adjacent, SideC)) {
                    rightAngleFromSides(q, FunctionKind.Cos, adjacent, SideC);
                }
                break;
            }
            case Inradius:
                // Inradius sources in order: the three sides, then the area and perimeter, then
                // the perimeter and circumradius.
                if (has(k, SideA, SideB, SideC)) {
                    rightInradiusFromSides();
                } else if (has(k, Area, Perimeter)) {
                    rightInradiusFromArea();
                } else if (has(k, Perimeter, Circumradius)) {
                    rightRadiusFromPerimeter(Inradius, Circumradius);
                }
                break;
            case Circumradius:
                // The hypotenuse alone gives the circumradius. The other sources are used only
                // when c is unknown.
                if (has(k, SideC)) {
                    circumradiusFromHypotenuse();
                } else if (has(k, Area, Inradius)) {
                    rightCircumradiusFromArea();
                } else if (has(k, Perimeter, Inradius)) {
                    rightRadiusFromPerimeter(Circumradius, Inradius);
                }
                break;
            default:
                break;
        }
    }

    private void deduceHalfEquilateral(TriangleQuantity q, ArrayList<Integer> k) {
        // The 30-60-90 page is created in initialize for this type, so the cast is valid here.
        RightTriangle page = (RightTriangle) calculator;
        switch (q) {
            // The short leg a can come from any single known row, since the triangle has a fixed
            // shape.
            case SideA:
                if (has(k, SideB)) {
                    halfEquilateralSide(SideA, SideB);
                } else if (has(k, SideC)) {
                    halfEquilateralSide(SideA, SideC);
                } else if (has(k, HeightC)) {
                    // a = 2h√3/3, which is h divided by √3/2, the factor halfEquilateralFactor
                    // gives HeightC.
                    record(SideA.ordinal(), page.sideFormula(), page.sideFormulaHighlighted(heightC),
                            Sum.product(heightC, sqrt3(), new Fraction2(2L, 3L)), HeightC.ordinal());
                } else if (has(k, Area)) {
                    // a = √(2P√3/3), the inverse of P = a²√3/2.
                    record(SideA.ordinal(), page.sideFromArea(), page.sideFromAreaHighlighted(second),
                            root(Sum.product(second, sqrt3(), new Fraction2(2L, 3L))), Area.ordinal());
                } else if (has(k, Perimeter)) {
                    // a = P(3 − √3)/6, the inverse of P = a(3 + √3). For example, P = 3 + √3 gives
                    // a = 1.
                    record(SideA.ordinal(), page.sideFromPerimeter(), page.sideFromPerimeterHighlighted(first),
                            Sum.product(first, minus(new Fraction2(3L), sqrt3()), new Fraction2(1L, 6L)),
                            Perimeter.ordinal());
                } else if (has(k, Inradius)) {
                    // a = r(√3 + 1), the inverse of r = a(√3 − 1)/2.
                    record(SideA.ordinal(), page.sideFromInradius(), page.sideFromInradiusHighlighted(inradius),
                            Sum.product(inradius, Sum.sum(sqrt3(), new Fraction2(1L))), Inradius.ordinal());
                }
                break;
            case SideB:
                // The long leg comes from the short leg or the hypotenuse only. Other rows reach
                // it through a in a later step.
                if (has(k, SideA)) {
                    halfEquilateralSide(SideB, SideA);
                } else if (has(k, SideC)) {
                    halfEquilateralSide(SideB, SideC);
                }
                break;
            case SideC:
                // The hypotenuse comes from either leg, or from the circumradius as its double.
                if (has(k, SideA)) {
                    halfEquilateralSide(SideC, SideA);
                } else if (has(k, SideB)) {
                    halfEquilateralSide(SideC, SideB);
                } else if (has(k, Circumradius)) {
                    hypotenuseFromCircumradius();
                }
                break;
            case HeightC:
                // The height onto the hypotenuse is a√3/2.
                if (has(k, SideA)) {
                    record(HeightC.ordinal(), page.circumradiusFormula(), page.circumradiusFormulaHighlighted(sideA),
                            Sum.product(sideA, sqrt3(), new Fraction2(1L, 2L)), SideA.ordinal());
                }
                break;
            case Area:
                // Area = a²√3/2. For example, a = 2 gives 2√3.
                if (has(k, SideA)) {
                    record(Area.ordinal(), page.areaFormula(), page.areaFormula(sideA),
                            Sum.product(square(sideA), sqrt3(), new Fraction2(1L, 2L)), SideA.ordinal());
                }
                break;
            case Perimeter:
                // Perimeter = a + a√3 + 2a = a(3 + √3).
                if (has(k, SideA)) {
                    record(Perimeter.ordinal(), page.perimeterFormula(), page.perimeterFormulaHighlighted(sideA),
                            Sum.product(sideA, Sum.sum(new Fraction2(3L), sqrt3())), SideA.ordinal());
                }
                break;
            case Inradius:
                // r = (a + b − c)/2 with b = a√3 and c = 2a, which gives a(√3 − 1)/2.
                if (has(k, SideA)) {
                    record(Inradius.ordinal(), page.inradiusFormula(), page.inradiusFormulaHighlighted(sideA),
                            Sum.product(sideA, minus(sqrt3(), new Fraction2(1L)), new Fraction2(1L, 2L)),
                            SideA.ordinal());
                }
                break;
            case Circumradius:
                // R = c/2, the same formula as in the right triangle.
                if (has(k, SideC)) {
                    circumradiusFromHypotenuse();
                }
                break;
            default:
                break;
        }
    }

    ///////////////////////////////////////////////
    // steps
    ///////////////////////////////////////////////

    /**
     * Writes one derivation: the general formula (node 0), the given rows, the formula with the
     * values substituted and the result; then stores the result.
     */
    private void record(int row, String[] general, String[] substituted, Expression result, int... inputs) {
        // The node writes between beginEdit and endEdit all belong to this one row's derivation.
        beginEdit(row);
        getResult(row).addNode(new TokenNode(general));
        // The given rows are passed to resetFormulas after the general formula and before the
        // substituted line. This matches the order of lines the derivation is read in.
        resetFormulas(row, inputs);
        getResult(row).addNode(new TokenNode(substituted));
        // The result line is formatted by the type's page for this row.
        getResult(row).addNode(new TokenNode(calculator.format(row, result)));
        // The value is stored before endEdit closes the row, so the cell holds the result when the
        // edit ends.
        setCell(row, result);
        endEdit(row);
    }

    // --- general triangle (GeneralTriangleFormulas) ---

    private void sideFromCosines(TriangleQuantity target) {
        // The target side comes from the two other sides and the angle opposite the target, which
        // lies between them.
        TriangleQuantity[] others = otherSides(target);
        Expression x = get(others[0]);
        Expression y = get(others[1]);
        Expression angle = get(angleOf(target));
        record(target.ordinal(), calculator.sideSolution(target.ordinal()),
                calculator.sideSteps(target.ordinal(), x, y, angle, true),
                TriangleFormulas.halfSumWithCosine(x, y, angle),
                others[0].ordinal(), others[1].ordinal(), angleOf(target).ordinal());
    }

    private void sideFromPerimeter(TriangleQuantity target) {
        TriangleQuantity[] others = otherSides(target);
        Expression x = get(others[0]);
        Expression y = get(others[1]);
        // For example, perimeter 12 with the other sides 4 and 5 gives 3.
        record(target.ordinal(), calculator.sideFromPerimeterSolution(target.ordinal()),
                calculator.sideFromPerimeterSteps(target.ordinal(), first, x, y),
                Sum.sum(first, Sum.negate(x), Sum.negate(y)),
                Perimeter.ordinal(), others[0].ordinal(), others[1].ordinal());
    }

    private void sideFromArea(TriangleQuantity target, TriangleQuantity height) {
        Expression h = get(height);
        // side = 2·area / h. For example, area 6 with h = 4 gives 3.
        record(target.ordinal(), calculator.heightOfSideSolution(target.ordinal()),
                calculator.heightOfSideSteps(target.ordinal(), second, h),
                ratio(Sum.product(second, new Fraction2(2L)), h), Area.ordinal(), height.ordinal());
    }

    private void perimeterFromSides() {
        record(Perimeter.ordinal(), calculator.perimeterSolution(), calculator.perimeterSteps(sideA, sideB, sideC),
                Sum.sum(sideA, sideB, sideC), SideA.ordinal(), SideB.ordinal(), SideC.ordinal());
    }

    private void halfPerimeterFromSides() {
        // For example, sides 3, 4 and 5 give s = 6.
        record(HalfPerimeter.ordinal(), calculator.halfPerimeterSolution(),
                calculator.halfPerimeterSteps(sideA, sideB, sideC),
                Sum.product(Sum.sum(sideA, sideB, sideC), new Fraction2(1L, 2L)),
                SideA.ordinal(), SideB.ordinal(), SideC.ordinal());
    }

    private void areaFromSideAndHeight(TriangleQuantity side, TriangleQuantity height) {
        Expression s = get(side);
        Expression h = get(height);
        // Area = side·height/2. For example, 3 and 4 give 6.
        record(Area.ordinal(), calculator.areaFromSideSolution(side.ordinal()),
                calculator.areaFromSideSteps(side.ordinal(), s, h),
                Sum.product(s, h, new Fraction2(1L, 2L)), side.ordinal(), height.ordinal());
    }

    private void areaFromAngle(TriangleQuantity angle, TriangleQuantity first, TriangleQuantity second) {
        Expression x = get(first);
        Expression y = get(second);
        Expression a = get(angle);
        // Area = x·y·sin(angle)/2, where the angle is the one between x and y.
        record(Area.ordinal(), calculator.areaByAngleSolution(angle.ordinal()),
                calculator.areaByAngleSteps(angle.ordinal(), x, y, a),
                TriangleFormulas.scaledTrig(Sum.product(x, y, new Fraction2(1L, 2L)), a, FunctionKind.Sin),
                first.ordinal(), second.ordinal(), angle.ordinal());
    }

    private void areaFromHeron() {
        Expression s = halfPerimeter;
        // s(s − a)·(s − b)(s − c) is built in two halves. For sides 3, 4, 5 with s = 6, this is
        // 6·3·2·1 = 36, whose root gives area 6.
        Expression product = Sum.product(Sum.product(s, minus(s, sideA)),
                Sum.product(minus(s, sideB), minus(s, sideC)));
        record(Area.ordinal(), calculator.areaHeronSolution(), calculator.areaHeronSteps(sideA, sideB, sideC, s),
                root(product), SideA.ordinal(), SideB.ordinal(), SideC.ordinal(), HalfPerimeter.ordinal());
    }

    private void heightFromArea(TriangleQuantity height, TriangleQuantity side) {
        Expression s = get(side);
        // h = 2·area / side. For example, area 6 on side 3 gives 4.
        record(height.ordinal(), calculator.heightFromAreaSolution(height.ordinal()),
                calculator.heightFromAreaSteps(height.ordinal(), second, s),
                ratio(Sum.product(second, new Fraction2(2L)), s), Area.ordinal(), side.ordinal());
    }

    private void angleFromSum(TriangleQuantity target) {
        TriangleQuantity[] others = otherSides(sideOf(target));
        Expression x = get(angleOf(others[0]));
        Expression y = get(angleOf(others[1]));
        // For example, angles 50 and 60 give 70.
        Expression result = Sum.sum(new Fraction2(180L), Sum.negate(x), Sum.negate(y));
        // Marks the derived angle for decimal display, like an entered angle.
        result.setVisible(true);
        record(target.ordinal(), calculator.angleSolution(target.ordinal()),
                calculator.angleSolutionGiven(target.ordinal(), x, y), result,
                angleOf(others[0]).ordinal(), angleOf(others[1]).ordinal());
    }

    private void angleFromCosines(TriangleQuantity target) {
        TriangleQuantity opposite = sideOf(target);
        TriangleQuantity[] others = otherSides(opposite);
        Expression x = get(others[0]);
        Expression y = get(others[1]);
        // The cosine of the target comes from the two adjacent sides and the opposite side.
        Expression cosine = TriangleFormulas.cosineRatio(x, y, get(opposite));
        Expression angle = angleFrom(FunctionKind.Cos, cosine);
        // A cosine outside [−1, 1] gives null here. The method returns before beginEdit, so the
        // row stays null and deduce reports no change.
        if (angle == null) {
            return;
        }
        int row = target.ordinal();
        beginEdit(row);
        getResult(row).addNode(new TokenNode(calculator.cosineSolution(row)));
        resetFormulas(row, SideA.ordinal(), SideB.ordinal(), SideC.ordinal());
        getResult(row).addNode(new TokenNode(calculator.cosineSteps(row, x, y, get(opposite))));
        // The line shows cos of the angle, with the row's own tokens after the function name,
        // equal to the computed cosine.
        getResult(row).addNode(new TokenNode(calculator.format(prefixed(FormulaTags.cosName, calculator.getRow(row)), cosine)));
        getResult(row).addNode(new TokenNode(calculator.format(row, angle)));
        setCell(row, angle);
        endEdit(row);
    }

    /**
     * The height onto one side cuts off a right triangle whose hypotenuse is an adjacent side and
     * whose acute angle is the angle between the two sides; this page writes that triangle with
     * the height as leg a, the side as hypotenuse b and the angle as α.
     */
    private RightTriangleFormulas heightTriangle(TriangleQuantity height, TriangleQuantity side, TriangleQuantity angle) {
        // A fresh table maps the height to leg a, the side to hypotenuse b and the angle to α, so
        // the right triangle page can write the step in those terms.
        CellStore table = new CellStore();
        table.putEntry(SideA.ordinal(), data.getEntry(height.ordinal()));
        table.putEntry(SideB.ordinal(), data.getEntry(side.ordinal()));
        table.putEntry(Alpha.ordinal(), data.getEntry(angle.ordinal()));
        // Each call builds a new page, with nothing cached between calls.
        return new RightTriangleFormulas(Beta, table);
    }

    private void sideFromHeight(TriangleQuantity target, TriangleQuantity height, TriangleQuantity angle) {
        // The target side is the hypotenuse of the cut-off triangle: side = h / sin(angle),
        // written with the same trigRatio used by hypotenuseFromLeg.
        RightTriangleFormulas page = heightTriangle(height, target, angle);
        Expression h = get(height);
        Expression a = get(angle);
        record(target.ordinal(), page.getTrigRatioFormula(SideA.ordinal(), Alpha.ordinal()),
                page.buildTrigRatioFormula(SideA.ordinal(), Alpha.ordinal(), h, a),
                TriangleFormulas.trigRatio(h, a, FunctionKind.Sin), height.ordinal(), angle.ordinal());
    }

    private void heightFromSide(TriangleQuantity target, TriangleQuantity side, TriangleQuantity angle) {
        // h = side·sin(angle), with the side as hypotenuse b of the page.
        RightTriangleFormulas page = heightTriangle(target, side, angle);
        Expression s = get(side);
        Expression a = get(angle);
        record(target.ordinal(), page.getTrigFormula(SideA.ordinal(), FunctionKind.Sin),
                page.buildTrigFormula(SideA.ordinal(), FunctionKind.Sin, s, a),
                TriangleFormulas.scaledTrig(s, a, FunctionKind.Sin), side.ordinal(), angle.ordinal());
    }

    private void angleFromHeight(TriangleQuantity target, TriangleQuantity height, TriangleQuantity side) {
        RightTriangleFormulas page = heightTriangle(height, side, target);
        Expression h = get(height);
        Expression s = get(side);
        // sin(angle) = h / side. A height longer than the side gives a sine above 1, and angleFrom
        // then returns null.
        Expression sine = ratio(h, s);
        Expression angle = angleFrom(FunctionKind.Sin, sine);
        if (angle == null) {
            return;
        }
        int row = target.ordinal();
        beginEdit(row);
        getResult(row).addNode(new TokenNode(page.getInverseTrigFormula(Alpha.ordinal(), FunctionKind.Sin)));
        // Registers the height and the side as the given rows of this derivation.
        resetFormulas(row, height.ordinal(), side.ordinal());
        getResult(row).addNode(new TokenNode(page.buildInverseTrigFormula(Alpha.ordinal(), FunctionKind.Sin, h, s)));
        getResult(row).addNode(new TokenNode(calculator.format(prefixed(FormulaTags.sinName, calculator.getRow(row)), sine)));
        getResult(row).addNode(new TokenNode(calculator.format(row, angle)));
        setCell(row, angle);
        endEdit(row);
    }

    // --- equilateral triangle (TriangleFormulas) ---

    private app.geometry.TriangleFormulas equilateral() {
        return (app.geometry.TriangleFormulas) calculator;
    }

    public void computeAreaFromSideA() {
        // Public entry point, so it guards against a missing side itself instead of relying on
        // deduce's checks.
        if (sideA == null) {
            return;
        }
        // Area = a²√3/4. For example, a = 2 gives √3.
        record(Area.ordinal(), equilateral().areaFormula(), equilateral().areaFormula(sideA),
                Sum.product(square(sideA), sqrt3(), new Fraction2(1L, 4L)), SideA.ordinal());
    }

    public void computeHeightFromSideA() {
        if (sideA == null) {
            return;
        }
        // h = a√3/2. For example, a = 2 gives √3.
        record(HeightA.ordinal(), equilateral().heightFromSideFormula(), equilateral().heightFromSideFormula(sideA),
                Sum.product(sideA, sqrt3(), new Fraction2(1L, 2L)), SideA.ordinal());
    }

    public void solveEquilateralPerimeter() {
        if (sideA == null) {
            return;
        }
        // The result is 3a.
        record(Perimeter.ordinal(), equilateral().circumradiusFormula(), equilateral().circumradiusFormula(sideA),
                Sum.product(sideA, new Fraction2(3L)), SideA.ordinal());
    }

    /**
     * The side from the height: a = 2h√3/3.
     */
    public void solveEquilateralFromSide() {
        if (heightA == null) {
            return;
        }
        // For example, h = 3 gives a = 2√3 ≈ 3.46.
        record(SideA.ordinal(), equilateral().heightFormula(), equilateral().heightFormula(heightA),
                Sum.product(heightA, sqrt3(), new Fraction2(2L, 3L)), HeightA.ordinal());
    }

    public void solveEquilateralFromArea() {
        if (second == null) {
            return;
        }
        // a = √(4P√3/3), the inverse of P = a²√3/4. For example, P = √3 gives a = 2.
        record(SideA.ordinal(), equilateral().perimeterFormula(), equilateral().perimeterFormula(second),
                root(Sum.product(second, sqrt3(), new Fraction2(4L, 3L))), Area.ordinal());
    }

    public void solveEquilateralFromPerimeter() {
        if (first == null) {
            return;
        }
        // a = perimeter / 3.
        record(SideA.ordinal(), equilateral().inradiusFormula(), equilateral().inradiusFormula(first),
                Sum.product(first, new Fraction2(1L, 3L)), Perimeter.ordinal());
    }

    private void equilateralSideFromRadius(TriangleQuantity radius) {
        Expression r = get(radius);
        // The inradius is a√3/6, so a = 2√3·r. The circumradius is a√3/3, so a = √3·R. For
        // example, r = 1 gives a = 2√3.
        Expression factor = radius == Inradius ? Sum.product(sqrt3(), new Fraction2(2L)) : sqrt3();
        record(SideA.ordinal(), equilateral().formulaFor(radius.ordinal()),
                equilateral().formulaFor(radius.ordinal(), r), Sum.product(r, factor), radius.ordinal());
    }

    private void equilateralHeightFromArea() {
        // h = √(P√3), the inverse of P = h²√3/3.
        record(HeightA.ordinal(), equilateral().heightFromAreaFormula(), equilateral().heightFromAreaFormula(second),
                root(Sum.product(second, sqrt3())), Area.ordinal());
    }

    private void equilateralHeightFromRadius(TriangleQuantity radius) {
        Expression r = get(radius);
        // h = 3r or h = 3R/2. For example, R = 2 gives h = 3.
        Fraction2 factor = radius == Inradius ? new Fraction2(3L) : new Fraction2(3L, 2L);
        record(HeightA.ordinal(), equilateral().heightFormulaFor(radius.ordinal()),
                equilateral().heightFormulaFor(radius.ordinal(), r), Sum.product(r, factor), radius.ordinal());
    }

    private void equilateralAreaFromHeight() {
        // Area = h²√3/3. For example, h = 3 gives 3√3.
        record(Area.ordinal(), equilateral().areaFromHeightFormula(), equilateral().areaFromHeightFormula(heightA),
                Sum.product(square(heightA), sqrt3(), new Fraction2(1L, 3L)), HeightA.ordinal());
    }

    private void equilateralRadiusFromSide(TriangleQuantity radius) {
        // r = a√3/6 and R = a√3/3. For example, a = 6 gives r = √3 and R = 2√3.
        Fraction2 factor = radius == Inradius ? new Fraction2(1L, 6L) : new Fraction2(1L, 3L);
        record(radius.ordinal(), equilateral().formulaForWithSteps(radius.ordinal()),
                equilateral().formulaForWithSteps(radius.ordinal(), sideA), Sum.product(sideA, sqrt3(), factor),
                SideA.ordinal());
    }

    private void equilateralRadiusFromHeight(TriangleQuantity radius) {
        // r = h/3 and R = 2h/3, since the centre divides the height 1:2.
        Fraction2 factor = radius == Inradius ? new Fraction2(1L, 3L) : new Fraction2(2L, 3L);
        record(radius.ordinal(), equilateral().sideFormulaFor(radius.ordinal()),
                equilateral().sideFormulaFor(radius.ordinal(), heightA), Sum.product(heightA, factor),
                HeightA.ordinal());
    }

    // --- isosceles triangle (IsoscelesTriangle and its half triangle) ---

    private IsoscelesTriangle isosceles() {
        return (IsoscelesTriangle) calculator;
    }

    /**
     * The half triangle: leg a is half the base, leg c the apex height, hypotenuse b the leg, α
     * half the vertex angle and γ the base angle.
     */
    private RightTriangleFormulas half() {
        // Built on the first call only. The same page is then used for every later half-triangle
        // step and by getParent.
        if (halfTriangle == null) {
            CellStore table = new CellStore();
            // Leg a and angle α of the half triangle get their own lines from the isosceles page.
            // b, c and γ reuse the isosceles entries of the leg, the apex height and the base
            // angle.
            table.setCellValues(SideA.ordinal(), isosceles().getPrimarySideLines());
            table.putEntry(SideB.ordinal(), data.getEntry(SideB.ordinal()));
            table.putEntry(SideC.ordinal(), data.getEntry(HeightA.ordinal()));
            table.setCellValues(Alpha.ordinal(), isosceles().getVertexLines());
            table.putEntry(Gamma.ordinal(), data.getEntry(Beta.ordinal()));
            halfTriangle = new RightTriangleFormulas(Beta, table);
        }
        return halfTriangle;
    }

    /**
     * Row of the half triangle that stands for a row of the isosceles triangle.
     */
    private static int halfRow(TriangleQuantity quantity) {
        // The apex height is leg c of the half triangle. Every other row keeps its own ordinal.
        return quantity == HeightA ? SideC.ordinal() : quantity.ordinal();
    }

    private Expression halfValue(TriangleQuantity quantity) {
        Expression value = get(quantity);
        // The base and the vertex angle are halved in the half triangle, so they are halved here
        // before substitution. The leg and the apex height pass through unchanged.
        return quantity == SideA || quantity == Alpha ? Sum.product(value, new Fraction2(1L, 2L)) : value;
    }

    /**
     * Writes a derivation made in the half triangle: its formula, the substituted line, the half
     * value when the target is halved there, then the result for the whole triangle.
     */
    private void recordHalf(TriangleQuantity target, String[] general, String[] substituted, Expression halfResult,
            TriangleQuantity... inputs) {
        // Targets that are halved in the half triangle (the base and the vertex angle) are doubled
        // back for the whole triangle.
        boolean halved = target == SideA || target == Alpha;
        Expression result = halved ? Sum.product(halfResult, new Fraction2(2L)) : halfResult;
        // Only the vertex angle is marked for decimal display. The lengths keep their default.
        if (target == Alpha) {
            result.setVisible(true);
        }
        int row = target.ordinal();
        // Converts the given quantities to row ordinals for resetFormulas.
        int[] rows = new int[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            rows[i] = inputs[i].ordinal();
        }
        beginEdit(row);
        getResult(row).addNode(new TokenNode(general));
        resetFormulas(row, rows);
        getResult(row).addNode(new TokenNode(substituted));
        // For a halved target, an extra line shows the half value on the half triangle's page
        // before the full result.
        if (halved) {
            getResult(row).addNode(new TokenNode(half().format(halfRow(target), halfResult)));
        }
        // The final line is formatted by the isosceles page, so it shows the whole-triangle row.
        getResult(row).addNode(new TokenNode(calculator.format(row, result)));
        setCell(row, result);
        endEdit(row);
    }

    /**
     * a/2 = b·sin(α/2) or a/2 = h·tg(α/2).
     */
    private void halfBaseFromTrig(FunctionKind kind, TriangleQuantity known) {
        Expression value = get(known);
        Expression angle = halfValue(Alpha);
        // The value times the trig function of α/2 gives a/2, which recordHalf then doubles.
        recordHalf(SideA, half().getTrigFormula(SideA.ordinal(), kind),
                half().buildTrigFormula(SideA.ordinal(), kind, value, angle),
                TriangleFormulas.scaledTrig(value, angle, kind), known, Alpha);
    }

    private void halfBaseFromPythagoras() {
        // a/2 comes from b and h through the half triangle's leg formula. For example, b = 5 and h
        // = 4 give 3, so a = 6.
        recordHalf(SideA, half().getSideFormula(SideA.ordinal()),
                half().buildSideFormula(SideA.ordinal(), heightA, sideB),
                TriangleFormulas.halfSquareDifference(sideB, heightA), SideB, HeightA);
    }

    /**
     * b = (a/2)/sin(α/2) or b = h/cos(α/2).
     */
    private void legFromHalfTriangle(TriangleQuantity known) {
        Expression value = halfValue(known);
        Expression angle = halfValue(Alpha);
        // The base half lies opposite α/2, so it pairs with the sine. The apex height lies next to
        // α/2, so it pairs with the cosine.
        FunctionKind kind = known == SideA ? FunctionKind.Sin : FunctionKind.Cos;
        recordHalf(SideB, half().getTrigRatioFormula(halfRow(known), Alpha.ordinal()),
                half().buildTrigRatioFormula(halfRow(known), Alpha.ordinal(), value, angle),
                TriangleFormulas.trigRatio(value, angle, kind), known, Alpha);
    }

    private void legFromHalfBaseAndHeight() {
        // b is the hypotenuse of the half triangle, with legs a/2 and h. For example, a = 6 and h
        // = 4 give b = 5.
        Expression halfBase = halfValue(SideA);
        recordHalf(SideB, half().getHypotenuseFormula(), half().buildHypotenuseFormula(halfBase, heightA),
                TriangleFormulas.halfSumOfSquares(halfBase, heightA), SideA, HeightA);
    }

    /**
     * h = b·cos(α/2) or h = (a/2)·ctg(α/2).
     */
    private void apexHeightFromTrig(FunctionKind kind, TriangleQuantity known) {
        Expression value = halfValue(known);
        Expression angle = halfValue(Alpha);
        // The apex height is leg c of the half triangle, hence SideC in the page calls.
        recordHalf(HeightA, half().getTrigFormula(SideC.ordinal(), kind),
                half().buildTrigFormula(SideC.ordinal(), kind, value, angle),
                TriangleFormulas.scaledTrig(value, angle, kind), known, Alpha);
    }

    private void apexHeightFromPythagoras() {
        Expression halfBase = halfValue(SideA);
        // For example, a = 6 and b = 5 give a half base of 3 and h = 4.
        recordHalf(HeightA, half().getSideFormula(SideC.ordinal()),
                half().buildSideFormula(SideC.ordinal(), halfBase, sideB),
                TriangleFormulas.halfSquareDifference(sideB, halfBase), SideA, SideB);
    }

    /**
     * sin(α/2) = (a/2)/b, cos(α/2) = h/b or tg(α/2) = (a/2)/h.
     */
    private void vertexAngleFromHalfTriangle(FunctionKind kind, TriangleQuantity numerator,
            TriangleQuantity denominator) {
        Expression top = halfValue(numerator);
        Expression bottom = halfValue(denominator);
        // For example, a = 6 and b = 5 give sin(α/2) = 3/5, so α/2 ≈ 36.87 and α ≈ 73.74 after
        // recordHalf doubles it. A ratio out of range stores nothing.
        Expression halfAngle = angleFrom(kind, ratio(top, bottom));
        if (halfAngle == null) {
            return;
        }
        recordHalf(Alpha, half().getInverseTrigFormula(Alpha.ordinal(), kind),
                half().buildInverseTrigFormula(Alpha.ordinal(), kind, top, bottom), halfAngle, numerator,
                denominator);
    }

    private void isoscelesSideFromPerimeter(TriangleQuantity target, TriangleQuantity other) {
        Expression value = get(other);
        // a = P − 2b and b = (P − a)/2. For example, P = 16 with b = 5 gives a = 6, and with a = 6
        // gives b = 5.
        Expression result = target == SideA ? minus(first, Sum.product(value, new Fraction2(2L)))
                : Sum.product(minus(first, value), new Fraction2(1L, 2L));
        record(target.ordinal(), isosceles().sideFromPerimeterSolution(target.ordinal()),
                isosceles().buildFormula(target.ordinal(), first, value), result, Perimeter.ordinal(),
                other.ordinal());
    }

    private void legFromIsoscelesArea() {
        // sin α on its own, built as 1·sin α.
        Expression sine = TriangleFormulas.scaledTrig(new Fraction2(1L), alpha, FunctionKind.Sin);
        // b = √(2P / sin α). For example, α = 90 and area 12.5 give b = 5.
        record(SideB.ordinal(), isosceles().secondarySideFormula(), isosceles().buildSecondarySideFormula(second, alpha),
                root(ratio(Sum.product(second, new Fraction2(2L)), sine)), Area.ordinal(), Alpha.ordinal());
    }

    private void isoscelesPerimeter() {
        // For example, a = 6 and b = 5 give 16.
        record(Perimeter.ordinal(), isosceles().perimeterSolution(), isosceles().buildPerimeterFormula(sideA, sideB),
                Sum.sum(sideA, Sum.product(sideB, new Fraction2(2L))), SideA.ordinal(), SideB.ordinal());
    }

    private void isoscelesAreaFromAngle() {
        // Both sides enclosing α are b, so no second side is passed to the steps. The result is
        // b²·sin α / 2.
        record(Area.ordinal(), isosceles().areaByAngleSolution(Alpha.ordinal()),
                isosceles().areaByAngleSteps(Alpha.ordinal(), sideB, null, alpha),
                TriangleFormulas.scaledTrig(Sum.product(square(sideB), new Fraction2(1L, 2L)), alpha, FunctionKind.Sin),
                SideB.ordinal(), Alpha.ordinal());
    }

    /**
     * α = 180 − 2β, β = (180 − α)/2.
     */
    private void isoscelesAngle(TriangleQuantity target, TriangleQuantity other) {
        Expression value = get(other);
        // For example, β = 50 gives α = 80, and α = 80 gives β = 50.
        Expression result = target == Alpha ? minus(new Fraction2(180L), Sum.product(value, new Fraction2(2L)))
                : Sum.product(minus(new Fraction2(180L), value), new Fraction2(1L, 2L));
        result.setVisible(true);
        record(target.ordinal(), isosceles().angleFormula(target.ordinal()),
                isosceles().buildAngleFormula(target.ordinal(), value), result, other.ordinal());
    }

    // --- right triangle (RightTriangleFormulas) ---

    private RightTriangleFormulas right() {
        return (RightTriangleFormulas) calculator;
    }

    private void hypotenuseFromLegs() {
        // c from the two legs, the Pythagorean relation. For example, 3 and 4 give 5.
        record(SideC.ordinal(), right().getHypotenuseFormula(), right().buildHypotenuseFormula(sideA, sideB),
                TriangleFormulas.halfSumOfSquares(sideA, sideB), SideA.ordinal(), SideB.ordinal());
    }

    /**
     * c = leg / sin(opposite angle) or leg / cos(adjacent angle).
     */
    private void hypotenuseFromLeg(TriangleQuantity leg, TriangleQuantity angle, FunctionKind kind) {
        Expression l = get(leg);
        Expression a = get(angle);
        record(SideC.ordinal(), right().getTrigRatioFormula(leg.ordinal(), angle.ordinal()),
                right().buildTrigRatioFormula(leg.ordinal(), angle.ordinal(), l, a),
                TriangleFormulas.trigRatio(l, a, kind), leg.ordinal(), angle.ordinal());
    }

    private void hypotenuseFromCircumradius() {
        // c = 2R. For example, R = 2.5 gives 5.
        record(SideC.ordinal(), right().getHypotenuseFromCircumradius(),
                right().buildHypotenuseFromCircumradius(circumradius),
                Sum.product(circumradius, new Fraction2(2L)), Circumradius.ordinal());
    }

    private void legFromPythagoras(TriangleQuantity leg, TriangleQuantity other) {
        Expression o = get(other);
        // The leg from c and the other leg. For example, c = 5 and b = 4 give 3.
        record(leg.ordinal(), right().getSideFormula(leg.ordinal()), right().buildSideFormula(leg.ordinal(), o, sideC),
                TriangleFormulas.halfSquareDifference(sideC, o), SideC.ordinal(), other.ordinal());
    }

    /**
     * leg = c·sin, c·cos, other·tg or other·ctg of the angle.
     */
    private void legFromTrig(TriangleQuantity leg, FunctionKind kind, TriangleQuantity side, TriangleQuantity angle) {
        Expression s = get(side);
        Expression a = get(angle);
        record(leg.ordinal(), right().getTrigFormula(leg.ordinal(), kind),
                right().buildTrigFormulaWithSolution(leg.ordinal(), kind, s, a, true),
                TriangleFormulas.scaledTrig(s, a, kind), side.ordinal(), angle.ordinal());
    }

    /**
     * Each leg is the height onto the other one: leg = 2P / other leg.
     */
    private void legFromArea(TriangleQuantity leg, TriangleQuantity other) {
        Expression o = get(other);
        // For example, area 6 with b = 4 gives a = 3.
        record(leg.ordinal(), calculator.heightOfSideSolution(leg.ordinal()),
                calculator.heightOfSideSteps(leg.ordinal(), second, o),
                ratio(Sum.product(second, new Fraction2(2L)), o), Area.ordinal(), other.ordinal());
    }

    /**
     * leg = √(2P / tg(adjacent angle)).
     */
    private void legFromAreaAndAngle(TriangleQuantity leg, TriangleQuantity angle) {
        Expression a = get(angle);
        // tg of the angle on its own, built as 1·tg.
        Expression tangent = TriangleFormulas.scaledTrig(new Fraction2(1L), a, FunctionKind.Tg);
        // For example, leg a with β: tg β = 4/3 and area 6 give 12/(4/3) = 9, whose root is a = 3.
        record(leg.ordinal(), right().getTangentAreaFormula(leg.ordinal()),
                right().buildTangentAreaFormulaWithSolution(leg.ordinal(), second, a, true),
                root(ratio(Sum.product(second, new Fraction2(2L)), tangent)), Area.ordinal(), angle.ordinal());
    }

    /**
     * From the inradius and one side: c = (x² − 2xr + 2r²)/(x − 2r) from a leg x, a leg
     * (c + 2r ± √(c² − 4cr − 4r²))/2 from c, a leg (2xr − 2r²)/(x − 2r) from the other leg x.
     */
    private void rightSideFromInradius(TriangleQuantity target, TriangleQuantity known) {
        Expression x = get(known);
        Expression r = inradius;
        // Uses a + b = c + 2r in all three cases.
        Expression twoR = Sum.product(r, new Fraction2(2L));
        Expression result;
        // For example, in the 3-4-5 triangle with r = 1 and x = 3, c = (9 − 6 + 2)/(3 − 2) = 5.
        if (target == SideC) {
            Expression top = Sum.sum(minus(square(x), Sum.product(x, twoR)), Sum.product(square(r), new Fraction2(2L)));
            result = ratio(top, minus(x, twoR));
        } else if (known == SideC) {
            Expression discriminant = minus(minus(square(x), Sum.product(x, r, new Fraction2(4L))),
                    Sum.product(square(r), new Fraction2(4L)));
            if (discriminant.evaluate() < 0) {
                return;
            }
            Expression root = root(discriminant);
            // a takes the larger root and b the smaller. With c = 5 and r = 1, the discriminant is
            // 25 − 20 − 4 = 1, giving a = (7 + 1)/2 = 4 and b = (7 − 1)/2 = 3.
            Expression top = target == SideA ? Sum.sum(x, twoR, root) : minus(Sum.sum(x, twoR), root);
            result = Sum.product(top, new Fraction2(1L, 2L));
        } else {
            // For example, x = 3 and r = 1 give (6 − 2)/(3 − 2) = 4.
            result = ratio(minus(Sum.product(x, twoR), Sum.product(square(r), new Fraction2(2L))), minus(x, twoR));
        }
        record(target.ordinal(), right().getSideFromInradius(target.ordinal(), known.ordinal()),
                right().buildSideFromInradius(target.ordinal(), known.ordinal(), r, x), result,
                Inradius.ordinal(), known.ordinal());
    }

    private void rightPerimeterFromRadii() {
        // Perimeter = 2c + 2r = 4R + 2r. For the 3-4-5 triangle, 4·2.5 + 2·1 = 12.
        record(Perimeter.ordinal(), right().getPerimeterFromRadiiFormula(),
                right().buildPerimeterFromRadiiFormula(inradius, circumradius),
                Sum.sum(Sum.product(circumradius, new Fraction2(4L)), Sum.product(inradius, new Fraction2(2L))),
                Inradius.ordinal(), Circumradius.ordinal());
    }

    private void rightPerimeterFromHypotenuse() {
        // (a + b)² = c² + 4·area, so perimeter = √(c² + 4P) + c. For example, c = 5 and area 6
        // give 7 + 5 = 12.
        record(Perimeter.ordinal(), right().getPerimeterFromHypotenuseFormula(),
                right().buildPerimeterFromHypotenuseFormula(sideC, second),
                Sum.sum(root(Sum.sum(square(sideC), Sum.product(second, new Fraction2(4L)))), sideC),
                SideC.ordinal(), Area.ordinal());
    }

    private void rightPerimeterFromInradius() {
        // Area = r·perimeter/2, so perimeter = 2P/r. For example, area 6 with r = 1 gives 12.
        record(Perimeter.ordinal(), right().getPerimeterFromInradiusFormula(),
                right().buildPerimeterFromInradiusFormula(inradius, second),
                ratio(Sum.product(second, new Fraction2(2L)), inradius), Inradius.ordinal(), Area.ordinal());
    }

    /**
     * P = a·b/2, written with the height onto a, which is leg b.
     */
    private void rightAreaFromLegs() {
        // The page's area-from-side lines are reused with b standing as the height onto a.
        record(Area.ordinal(), calculator.areaFromSideSolution(SideA.ordinal()),
                calculator.areaFromSideSteps(SideA.ordinal(), sideA, sideB),
                Sum.product(sideA, sideB, new Fraction2(1L, 2L)), SideA.ordinal(), SideB.ordinal());
    }

    /**
     * P = leg²·tg(adjacent angle)/2.
     */
    private void rightAreaFromLeg(TriangleQuantity leg, TriangleQuantity angle) {
        Expression l = get(leg);
        Expression a = get(angle);
        // For example, a = 3 with tg β = 4/3 gives 9·(4/3)/2 = 6.
        record(Area.ordinal(), right().getAreaFormula(leg.ordinal()), right().buildAreaFormula(leg.ordinal(), l, a),
                TriangleFormulas.scaledTrig(Sum.product(square(l), new Fraction2(1L, 2L)), a, FunctionKind.Tg),
                leg.ordinal(), angle.ordinal());
    }

    private void rightAreaFromInradius() {
        // For example, r = 1 and perimeter 12 give 6.
        record(Area.ordinal(), right().getAreaFromInradiusFormula(),
                right().buildAreaFromInradiusFormula(inradius, first),
                Sum.product(inradius, first, new Fraction2(1L, 2L)), Inradius.ordinal(), Perimeter.ordinal());
    }

    private void rightAreaFromRadii() {
        // Area = r·s, and the half perimeter s equals c + r = 2R + r. For the 3-4-5 triangle, 1·(5
        // + 1) = 6.
        record(Area.ordinal(), right().getAreaFromRadiiFormula(), right().buildAreaFromRadiiFormula(inradius, circumradius),
                Sum.product(inradius, Sum.sum(Sum.product(circumradius, new Fraction2(2L)), inradius)),
                Inradius.ordinal(), Circumradius.ordinal());
    }

    private void complementAngle(TriangleQuantity target, TriangleQuantity other) {
        Expression value = get(other);
        // For example, β = 53.13 gives α = 36.87.
        Expression result = minus(new Fraction2(90L), value);
        result.setVisible(true);
        record(target.ordinal(), right().getAngleComplementFormula(target.ordinal()),
                right().buildAngleComplementFormula(target.ordinal(), value), result, other.ordinal());
    }

    /**
     * tg, sin or cos of an acute angle as a ratio of two sides, then the angle.
     */
    private void rightAngleFromSides(TriangleQuantity target, FunctionKind kind, TriangleQuantity numerator,
            TriangleQuantity denominator) {
        Expression top = get(numerator);
        Expression bottom = get(denominator);
        Expression value = ratio(top, bottom);
        // A ratio out of range for sin or cos yields null, and nothing is written for the row.
        Expression angle = angleFrom(kind, value);
        if (angle == null) {
            return;
        }
        int row = target.ordinal();
        beginEdit(row);
        getResult(row).addNode(new TokenNode(right().getInverseTrigFormula(row, kind)));
        resetFormulas(row, numerator.ordinal(), denominator.ordinal());
        getResult(row).addNode(new TokenNode(right().buildInverseTrigFormula(row, kind, top, bottom)));
        // The line shows the function name followed by the row's tokens, equal to the ratio.
        getResult(row).addNode(new TokenNode(calculator.format(prefixed(trigName(kind), calculator.getRow(row)), value)));
        getResult(row).addNode(new TokenNode(calculator.format(row, angle)));
        setCell(row, angle);
        endEdit(row);
    }

    private void rightInradiusFromSides() {
        // r = (a + b − c)/2. For example, 3, 4, 5 give 1.
        record(Inradius.ordinal(), right().getInradiusFromSidesFormula(),
                right().buildInradiusFromSidesFormula(sideC, sideA, sideB),
                Sum.product(minus(Sum.sum(sideA, sideB), sideC), new Fraction2(1L, 2L)),
                SideA.ordinal(), SideB.ordinal(), SideC.ordinal());
    }

    private void rightInradiusFromArea() {
        // r = 2·area / perimeter. For example, 12/12 gives 1.
        record(Inradius.ordinal(), right().getInradiusFromAreaFormula(), right().buildInradiusFromAreaFormula(second, first),
                ratio(Sum.product(second, new Fraction2(2L)), first), Area.ordinal(), Perimeter.ordinal());
    }

    /**
     * From Obw = 4R + 2r: r = (Obw − 4R)/2, R = (Obw − 2r)/4.
     */
    private void rightRadiusFromPerimeter(TriangleQuantity target, TriangleQuantity other) {
        Expression value = get(other);
        // For the 3-4-5 triangle, r = (12 − 10)/2 = 1 and R = (12 − 2)/4 = 2.5.
        Expression result = target == Inradius
                ? Sum.product(minus(first, Sum.product(value, new Fraction2(4L))), new Fraction2(1L, 2L))
                : Sum.product(minus(first, Sum.product(value, new Fraction2(2L))), new Fraction2(1L, 4L));
        record(target.ordinal(), right().getRadiusFormula(target.ordinal()),
                right().buildRadiusFormula(target.ordinal(), value, first), result, Perimeter.ordinal(),
                other.ordinal());
    }

    private void circumradiusFromHypotenuse() {
        // R = c/2, since the hypotenuse is a diameter of the circumcircle.
        record(Circumradius.ordinal(), right().getCircumradiusFormula(), right().buildCircumradiusFormula(sideC),
                Sum.product(sideC, new Fraction2(1L, 2L)), SideC.ordinal());
    }

    private void rightCircumradiusFromArea() {
        // From area = r(2R + r): R = (P − r²)/(2r). For example, (6 − 1)/2 = 2.5.
        record(Circumradius.ordinal(), right().getCircumradiusFromAreaFormula(),
                right().buildCircumradiusFromAreaFormula(inradius, second),
                ratio(minus(second, square(inradius)), Sum.product(inradius, new Fraction2(2L))),
                Area.ordinal(), Inradius.ordinal());
    }

    // --- half of an equilateral triangle (RightTriangle) ---

    /**
     * a = b√3/3 or c/2, b = a√3 or c√3/2, c = 2a or 2b√3/3.
     */
    private void halfEquilateralSide(TriangleQuantity target, TriangleQuantity known) {
        Expression value = get(known);
        Expression result;
        if (target == SideB) {
            // b = a√3, or b = c√3/2. With a = 1, the sides are b = √3 and c = 2.
            result = Sum.product(value, sqrt3(), new Fraction2(1L, known == SideA ? 1L : 2L));
        } else if (known == SideB) {
            // From the long leg: a = b√3/3 and c = 2b√3/3.
            result = Sum.product(value, sqrt3(), new Fraction2(target == SideA ? 1L : 2L, 3L));
        } else {
            // Between a and c: a = c/2 and c = 2a.
            result = Sum.product(value, target == SideA ? new Fraction2(1L, 2L) : new Fraction2(2L));
        }
        RightTriangle page = (RightTriangle) calculator;
        record(target.ordinal(), page.rearrangeFormula(target.ordinal(), known.ordinal()),
                page.rearrangeFormulaHighlighted(target.ordinal(), known.ordinal(), value), result, known.ordinal());
    }

    ///////////////////////////////////////////////
    // range of a row given the other known cells
    ///////////////////////////////////////////////

    /**
     * Narrows bounds (whose scale is the value) for a row from the cells that are set: triangle
     * inequality, angle sum, heights not above the adjacent sides, the relations of the right,
     * isosceles, equilateral and 30-60-90 triangles. A limit is written only when the value breaks
     * it and it is tighter than the one already there; as elsewhere in the sheets, the inclusive
     * flag of Bounds marks a strict limit, the one the value may not reach (checkRange's strong).
     */
    public void applyConstraints(int row, Expression value, Bounds bounds) {
        // The row must be a valid ordinal, or values()[row] throws.
        TriangleQuantity quantity = TriangleQuantity.values()[row];
        switch (shapeType) {
            case EquilateralTriangle:
            case HalfEquilateralTriangle:
                // Both types have a fixed shape, so one known row pins every other row to an exact
                // value.
                constrainSimilar(quantity, bounds);
                break;
            case IsoscelesTriangle:
                constrainIsosceles(quantity, bounds);
                break;
            default:
                // The right types get the general limits first, then the right-triangle ones on
                // top.
                constrainTriangle(quantity, bounds);
                if (isRight()) {
                    constrainRight(quantity, bounds);
                }
                break;
        }
    }

    private static void atLeast(Bounds bounds, double limit, boolean reachable) {
        // The tolerance grows with the limit but never falls below MathUtils' epsilon. This way a
        // value that only rounds off from the limit is judged as equal to it.
        double tolerance = MathUtils.getEpsilon() * Math.max(1.0, Math.abs(limit));
        // A reachable limit is broken only clearly below it. An unreachable limit is broken at or
        // near it as well. For example, limit 1 rejects 1 only when not reachable.
        boolean broken = reachable ? bounds.getScale() < limit - tolerance : bounds.getScale() < limit + tolerance;
        // Writes the limit only when the value breaks it and the current minimum is not above it,
        // so an earlier, tighter limit survives.
        if (broken && bounds.getMin() <= limit) {
            bounds.setMin(limit);
            // Under the strict-flag convention, an unreachable limit is marked strict and a
            // reachable one is not.
            bounds.setMinInclusive(!reachable);
        }
    }

    private static void atMost(Bounds bounds, double limit, boolean reachable) {
        double tolerance = MathUtils.getEpsilon() * Math.max(1.0, Math.abs(limit));
        // Mirrors atLeast: a reachable maximum is broken clearly above it, an unreachable one at
        // or near it.
        boolean broken = reachable ? bounds.getScale() > limit + tolerance : bounds.getScale() > limit - tolerance;
        if (broken && bounds.getMax() >= limit) {
            bounds.setMax(limit);
            // A reachable maximum is written non-strict, an unreachable one strict.
            bounds.setMaxInclusive(!reachable);
        }
    }

    private static void exactly(Bounds bounds, double value) {
        // Both sides are reachable, so only values equal to it within the tolerance pass. If a
        // value lies off it, just the broken side is written.
        atLeast(bounds, value, true);
        atMost(bounds, value, true);
    }

    private double value(TriangleQuantity quantity) {
        Expression cell = get(quantity);
        // Unset rows give NaN, but every caller first checks set().
        return cell != null ? cell.evaluate() : Double.NaN;
    }

    /**
     * Unlike has, which looks at the known list of a pass, this checks the cells as they are at
     * validation time.
     */
    private boolean set(TriangleQuantity... quantities) {
        for (TriangleQuantity quantity : quantities) {
            if (get(quantity) == null) {
                return false;
            }
        }
        return true;
    }

    private void constrainTriangle(TriangleQuantity quantity, Bounds bounds) {
        switch (quantity) {
            case SideA:
            case SideB:
            case SideC: {
                TriangleQuantity[] others = otherSides(quantity);
                // Triangle inequality: for b = 3 and c = 4, side a must lie strictly between 1 and
                // 7. Both ends are unreachable, since a side equal to either gives a degenerate
                // triangle.
                if (set(others[0], others[1])) {
                    atLeast(bounds, Math.abs(value(others[0]) - value(others[1])), false);
                    atMost(bounds, value(others[0]) + value(others[1]), false);
                    if (set(Perimeter)) {
                        // With the perimeter also set, the side is pinned to P − b − c.
                        exactly(bounds, value(Perimeter) - value(others[0]) - value(others[1]));
                    }
                }
                if (set(Perimeter)) {
                    // Each side is less than half the perimeter, since it is shorter than the
                    // other two together.
                    atMost(bounds, value(Perimeter) / 2.0, false);
                }
                // The heights onto the two other sides are legs of right triangles with this side
                // as hypotenuse.
                for (TriangleQuantity other : others) {
                    if (set(heightOf(other))) {
                        atLeast(bounds, value(heightOf(other)), true);
                    }
                }
                break;
            }
            case HeightA:
            case HeightB:
            case HeightC:
                // Each height is a leg of a right triangle whose hypotenuse is a neighbouring
                // side. The height may equal that side, when the angle between is 90.
                for (TriangleQuantity other : otherSides(sideOf(quantity))) {
                    if (set(other)) {
                        atMost(bounds, value(other), true);
                    }
                }
                if (set(Area, sideOf(quantity))) {
                    // The height is pinned to 2·area / side.
                    exactly(bounds, 2.0 * value(Area) / value(sideOf(quantity)));
                }
                break;
            case Alpha:
            case Beta:
            case Gamma: {
                TriangleQuantity[] others = otherSides(sideOf(quantity));
                TriangleQuantity first = angleOf(others[0]);
                TriangleQuantity second = angleOf(others[1]);
                // With both other angles set, the angle is pinned to 180 minus their sum. With
                // only one set, it must stay below 180 minus that one.
                if (set(first, second)) {
                    exactly(bounds, 180.0 - value(first) - value(second));
                } else if (set(first)) {
                    atMost(bounds, 180.0 - value(first), false);
                } else if (set(second)) {
                    atMost(bounds, 180.0 - value(second), false);
                }
                // Every angle stays strictly below 180, whatever else is set.
                atMost(bounds, 180.0, false);
                break;
            }
            case Perimeter:
                if (set(SideA, SideB, SideC)) {
                    exactly(bounds, value(SideA) + value(SideB) + value(SideC));
                }
                // For example, with b = 3 and c = 4, the third side lies in (1, 7), so the
                // perimeter must lie in (8, 14).
                for (int i = 0; i < 3; i++) {
                    TriangleQuantity[] others = otherSides(side(i));
                    if (set(others[0], others[1])) {
                        // The third side lies between the difference and the sum of the other two.
                        atLeast(bounds, 2.0 * Math.max(value(others[0]), value(others[1])), false);
                        atMost(bounds, 2.0 * (value(others[0]) + value(others[1])), false);
                    } else if (set(side(i))) {
                        atLeast(bounds, 2.0 * value(side(i)), false);
                    }
                }
                break;
            case Area:
                for (int i = 0; i < 3; i++) {
                    TriangleQuantity[] others = otherSides(side(i));
                    if (set(others[0], others[1])) {
                        // Area = x·y·sin/2 is at most x·y/2, which is reached at a right angle.
                        atMost(bounds, value(others[0]) * value(others[1]) / 2.0, true);
                    }
                    if (set(side(i), heightOf(side(i)))) {
                        // Side and height onto it pin the area exactly.
                        exactly(bounds, value(side(i)) * value(heightOf(side(i))) / 2.0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The right angle is γ: the hypotenuse c is longer than each leg and the acute angles add up
     * to 90 (the angle sum with γ = 90 in constrainTriangle).
     */
    private void constrainRight(TriangleQuantity quantity, Bounds bounds) {
        switch (quantity) {
            case SideA:
            case SideB:
                // A leg is strictly shorter than the hypotenuse.
                if (set(SideC)) {
                    atMost(bounds, value(SideC), false);
                }
                if (set(HeightC)) {
                    // A leg is strictly longer than the height onto the hypotenuse.
                    atLeast(bounds, value(HeightC), false);
                }
                break;
            case SideC:
                if (set(SideA)) {
                    atLeast(bounds, value(SideA), false);
                }
                if (set(SideB)) {
                    atLeast(bounds, value(SideB), false);
                }
                if (set(SideA, SideB)) {
                    // With both legs set, c is pinned to √(a² + b²).
                    exactly(bounds, Math.hypot(value(SideA), value(SideB)));
                }
                if (set(Circumradius)) {
                    // With the circumradius set, c is pinned to 2R.
                    exactly(bounds, 2.0 * value(Circumradius));
                }
                break;
            case HeightC:
                if (set(SideC)) {
                    // The height onto c is ab/c, and ab is at most c²/2, so h ≤ c/2. The bound is
                    // reached when the legs are equal.
                    atMost(bounds, value(SideC) / 2.0, true);
                }
                break;
            case Circumradius:
                if (set(SideC)) {
                    // With c set, the circumradius is pinned to c/2.
                    exactly(bounds, value(SideC) / 2.0);
                }
                break;
            case Inradius:
                if (set(Circumradius)) {
                    // r ≤ R(√2 − 1), reached when the legs are equal. For legs 1, R = √2/2 and r =
                    // 1 − √2/2.
                    atMost(bounds, value(Circumradius) * (Math.sqrt(2.0) - 1.0), true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Vertex α, base a, legs b: the base is shorter than two legs, the apex height shorter than a
     * leg, the base angle acute and α + 2β = 180.
     */
    private void constrainIsosceles(TriangleQuantity quantity, Bounds bounds) {
        switch (quantity) {
            case SideA:
                if (set(SideB)) {
                    // The base is strictly shorter than the two legs together.
                    atMost(bounds, 2.0 * value(SideB), false);
                    if (set(Perimeter)) {
                        // With the perimeter set, the base is pinned to P − 2b.
                        exactly(bounds, value(Perimeter) - 2.0 * value(SideB));
                    }
                }
                if (set(Perimeter)) {
                    // The base is below half the perimeter, since the two legs are longer than it.
                    atMost(bounds, value(Perimeter) / 2.0, false);
                }
                if (set(HeightB)) {
                    // The height onto a leg can reach but not exceed the base, the side it is
                    // measured from.
                    atLeast(bounds, value(HeightB), true);
                }
                break;
            case SideB:
                if (set(SideA)) {
                    // Each leg is longer than half the base.
                    atLeast(bounds, value(SideA) / 2.0, false);
                }
                if (set(HeightA)) {
                    // Each leg is longer than the apex height, which is a leg of the half
                    // triangle.
                    atLeast(bounds, value(HeightA), false);
                }
                if (set(HeightB)) {
                    atLeast(bounds, value(HeightB), true);
                }
                if (set(Perimeter)) {
                    // Since 0 < a < 2b and P = a + 2b, the leg lies strictly between P/4 and P/2.
                    // For example, P = 16 gives (4, 8).
                    atLeast(bounds, value(Perimeter) / 4.0, false);
                    atMost(bounds, value(Perimeter) / 2.0, false);
                }
                break;
            case HeightA:
                if (set(SideB)) {
                    // The apex height is strictly below the leg.
                    atMost(bounds, value(SideB), false);
                }
                break;
            case HeightB:
                if (set(SideA)) {
                    // The height onto a leg can reach, but not exceed, the base and the leg.
                    atMost(bounds, value(SideA), true);
                }
                if (set(SideB)) {
                    atMost(bounds, value(SideB), true);
                }
                break;
            case Alpha:
                if (set(Beta)) {
                    // With β set, α is pinned to 180 − 2β.
                    exactly(bounds, 180.0 - 2.0 * value(Beta));
                }
                atMost(bounds, 180.0, false);
                break;
            case Beta:
                if (set(Alpha)) {
                    // With α set, β is pinned to (180 − α)/2, and the base angle stays strictly
                    // below 90.
                    exactly(bounds, (180.0 - value(Alpha)) / 2.0);
                }
                atMost(bounds, 90.0, false);
                break;
            case Perimeter:
                if (set(SideA)) {
                    // Each of the three sides is below half the perimeter. With b set, P = a + 2b
                    // also lies below 4b.
                    atLeast(bounds, 2.0 * value(SideA), false);
                }
                if (set(SideB)) {
                    atLeast(bounds, 2.0 * value(SideB), false);
                    atMost(bounds, 4.0 * value(SideB), false);
                }
                if (set(SideA, SideB)) {
                    // With both a and b set, the perimeter is pinned to a + 2b.
                    exactly(bounds, value(SideA) + 2.0 * value(SideB));
                }
                break;
            case Area:
                if (set(SideB)) {
                    // b²·sin α / 2 is at most b²/2, reached at α = 90.
                    atMost(bounds, value(SideB) * value(SideB) / 2.0, true);
                }
                if (set(SideA, HeightA)) {
                    // The base with the apex height pins the area exactly.
                    exactly(bounds, value(SideA) * value(HeightA) / 2.0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The equilateral triangle and the half of it have one size: any set row fixes the side a,
     * which fixes every other row (and the angles of the half triangle are 30, 60 and 90).
     */
    private void constrainSimilar(TriangleQuantity quantity, Bounds bounds) {
        // A fixed angle accepts only its own value, for example 90 for γ.
        if (isFixed(quantity)) {
            exactly(bounds, value(quantity));
            return;
        }
        double factor = similarFactor(quantity);
        // Rows not tied to a have no factor and get no limit, for example the angles of the
        // equilateral triangle.
        if (Double.isNaN(factor)) {
            return;
        }
        // Uses the first other set row with a factor, in the declaration order of
        // TriangleQuantity.
        for (TriangleQuantity known : TriangleQuantity.values()) {
            double knownFactor = similarFactor(known);
            if (known != quantity && !Double.isNaN(knownFactor) && set(known)) {
                // Recovers a from that row. The area scales with a², so it is divided and then
                // square-rooted. For example, an equilateral perimeter of 12 gives a = 4.
                double side = known == Area ? Math.sqrt(value(known) / knownFactor) : value(known) / knownFactor;
                // With a = 4, the equilateral height is pinned to 4·√3/2 ≈ 3.46, and the area to
                // 4²·√3/4 ≈ 6.93.
                exactly(bounds, quantity == Area ? factor * side * side : factor * side);
                break;
            }
        }
    }

    /**
     * Row value over side a (over a² for the area); NaN for a row not tied to a.
     */
    private double similarFactor(TriangleQuantity quantity) {
        double root3 = Math.sqrt(3.0);
        // The 30-60-90 triangle has its own table, with a as the short leg.
        if (shapeType == ShapeType.HalfEquilateralTriangle) {
            return halfEquilateralFactor(quantity);
        }
        switch (quantity) {
            // Equilateral ratios to a: h = a√3/2, area = a²√3/4, perimeter = 3a, r = a√3/6 and R =
            // a√3/3.
            case SideA:
                return 1.0;
            case HeightA:
                return root3 / 2.0;
            case Area:
                return root3 / 4.0;
            case Perimeter:
                return 3.0;
            case Inradius:
                return root3 / 6.0;
            case Circumradius:
                return root3 / 3.0;
            default:
                return Double.NaN;
        }
    }

    private static double halfEquilateralFactor(TriangleQuantity quantity) {
        double root3 = Math.sqrt(3.0);
        switch (quantity) {
            // R = c/2 = a, so the circumradius shares a's factor of 1.
            case SideA:
            case Circumradius:
                return 1.0;
            case SideB:
                return root3;
            case SideC:
                return 2.0;
            case HeightC:
                return root3 / 2.0;
            case Area:
                return root3 / 2.0;
            case Perimeter:
                return 3.0 + root3;
            case Inradius:
                return (root3 - 1.0) / 2.0;
            default:
                return Double.NaN;
        }
    }

    ///////////////////////////////////////////////
    // formulas of the type
    ///////////////////////////////////////////////

    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        // Four groups, filled per type. Only the groups that receive formulas are returned.
        ArrayList<NodeGroup> result = new ArrayList<>();
        NodeGroup basic = new NodeGroup();
        basic.setName(Translator.translate("Wzory podstawowe"));
        NodeGroup extra = new NodeGroup();
        extra.setName(Translator.translate("Wzory uzupełniające"));
        NodeGroup incircle = new NodeGroup();
        incircle.setName(Translator.translate("Okrąg wpisany"));
        NodeGroup circumcircle = new NodeGroup();
        circumcircle.setName(Translator.translate("Okrąg opisany"));
        switch (shapeType) {
            case Triangle:
                // The general triangle fills only the basic and extra groups, so its circle groups
                // are dropped.
                basic.addNode(new TokenNode(calculator.areaFromSideSolution(SideA.ordinal())));
                basic.addNode(new TokenNode(calculator.areaByAngleSolution(Gamma.ordinal())));
                basic.addNode(new TokenNode(calculator.areaHeronSolution()));
                basic.addNode(new TokenNode(calculator.halfPerimeterSolution(), 1));
                basic.addNode(new TokenNode(calculator.perimeterSolution()));
                extra.addNode(new TokenNode(calculator.angleSumSteps()));
                extra.addNode(new TokenNode(calculator.cosineLawSideSteps()));
                extra.addNode(new TokenNode(calculator.cosineSolution(Gamma.ordinal())));
                extra.addNode(new TokenNode(calculator.heightFromAreaSolution(HeightA.ordinal())));
                break;
            case EquilateralTriangle:
                basic.addNode(new TokenNode(equilateral().areaFormula()));
                basic.addNode(new TokenNode(equilateral().circumradiusFormula()));
                basic.addNode(new TokenNode(equilateral().heightFromSideFormula()));
                extra.addNode(new TokenNode(equilateral().areaFromHeightFormula()));
                extra.addNode(new TokenNode(equilateral().heightFormula()));
                extra.addNode(new TokenNode(equilateral().perimeterFormula()));
                extra.addNode(new TokenNode(equilateral().inradiusFormula()));
                extra.addNode(new TokenNode(equilateral().heightFromAreaFormula()));
                // Both circle groups get the same four formulas, each for its own radius.
                for (TriangleQuantity radius : new TriangleQuantity[] { Inradius, Circumradius }) {
                    NodeGroup group = radius == Inradius ? incircle : circumcircle;
                    group.addNode(new TokenNode(equilateral().formulaForWithSteps(radius.ordinal())));
                    group.addNode(new TokenNode(equilateral().sideFormulaFor(radius.ordinal())));
                    group.addNode(new TokenNode(equilateral().formulaFor(radius.ordinal())));
                    group.addNode(new TokenNode(equilateral().heightFormulaFor(radius.ordinal())));
                }
                break;
            case IsoscelesTriangle:
                basic.addNode(new TokenNode(isosceles().areaFromSideSolution(SideA.ordinal())));
                basic.addNode(new TokenNode(isosceles().areaByAngleSolution(Alpha.ordinal())));
                basic.addNode(new TokenNode(isosceles().perimeterSolution()));
                extra.addNode(new TokenNode(isosceles().angleSumSteps()));
                extra.addNode(new TokenNode(isosceles().angleFormula(Alpha.ordinal())));
                extra.addNode(new TokenNode(isosceles().angleFormula(Beta.ordinal())));
                extra.addNode(new TokenNode(isosceles().sideFromPerimeterSolution(SideA.ordinal())));
                extra.addNode(new TokenNode(isosceles().sideFromPerimeterSolution(SideB.ordinal())));
                extra.addNode(new TokenNode(isosceles().secondarySideFormula()));
                // The last two lines come from the half triangle page, which half() builds here if
                // no step has built it yet.
                extra.addNode(new TokenNode(half().getSideFormula(SideC.ordinal())));
                extra.addNode(new TokenNode(half().getTrigFormula(SideA.ordinal(), FunctionKind.Sin)));
                break;
            case RightTriangle:
                basic.addNode(new TokenNode(right().getPythagorasFormula()));
                basic.addNode(new TokenNode(right().areaFromSideSolution(SideA.ordinal())));
                basic.addNode(new TokenNode(right().perimeterSolution()));
                extra.addNode(new TokenNode(right().getHypotenuseFormula()));
                extra.addNode(new TokenNode(right().getSideFormula(SideA.ordinal())));
                extra.addNode(new TokenNode(right().getTrigFormula(SideA.ordinal(), FunctionKind.Sin)));
                extra.addNode(new TokenNode(right().getTrigFormula(SideA.ordinal(), FunctionKind.Tg)));
                extra.addNode(new TokenNode(right().getAngleComplementFormula(Alpha.ordinal())));
                extra.addNode(new TokenNode(right().heightFromAreaSolution(HeightC.ordinal())));
                incircle.addNode(new TokenNode(right().getInradiusFromSidesFormula()));
                incircle.addNode(new TokenNode(right().getInradiusFromAreaFormula()));
                circumcircle.addNode(new TokenNode(right().getCircumradiusFormula()));
                circumcircle.addNode(new TokenNode(right().getHypotenuseFromCircumradius()));
                break;
            case HalfEquilateralTriangle: {
                RightTriangle page = (RightTriangle) calculator;
                basic.addNode(new TokenNode(page.areaFormula()));
                basic.addNode(new TokenNode(page.perimeterFormula()));
                extra.addNode(new TokenNode(page.rearrangeFormula(SideB.ordinal(), SideA.ordinal())));
                extra.addNode(new TokenNode(page.rearrangeFormula(SideC.ordinal(), SideA.ordinal())));
                extra.addNode(new TokenNode(page.circumradiusFormula()));
                incircle.addNode(new TokenNode(page.inradiusFormula()));
                circumcircle.addNode(new TokenNode(page.getCircumradiusFormula()));
                break;
            }
            case PythagoreanTheorem:
                basic.addNode(new TokenNode(right().getPythagorasFormula()));
                extra.addNode(new TokenNode(right().getHypotenuseFormula()));
                extra.addNode(new TokenNode(right().getSideFormula(SideA.ordinal())));
                extra.addNode(new TokenNode(right().getSideFormula(SideB.ordinal())));
                break;
            default:
                break;
        }
        // Groups are returned in a fixed order, and empty ones are left out.
        for (NodeGroup group : new NodeGroup[] { basic, extra, incircle, circumcircle }) {
            if (group.size() > 0) {
                result.add(group);
            }
        }
        return result;
    }

    ///////////////////////////////////////////////
    // expression helpers
    ///////////////////////////////////////////////

    private static Expression sqrt3() {
        // Builds the √3 factor from 3 and 1/2. Each call builds a new expression.
        return new Fraction2(new Fraction(3L), new Fraction(1L, 2L));
    }

    private static Expression square(Expression value) {
        // square and root differ only in the Fraction passed to Sum.scale: 2 for square, 1/2 for
        // root.
        return Sum.scale(value, new Fraction(2L));
    }

    private static Expression root(Expression value) {
        return Sum.scale(value, new Fraction(1L, 2L));
    }

    private static Expression minus(Expression value, Expression subtrahend) {
        // A difference is built as a sum with the negated subtrahend.
        return Sum.sum(value, Sum.negate(subtrahend));
    }

    private static Expression ratio(Expression numerator, Expression denominator) {
        // The quotient is built from copy() of both operands and simplified before it is returned.
        Sum quotient = Sum.quotient(numerator.copy(), denominator.copy());
        quotient.simplify();
        return quotient;
    }

    /**
     * The angle in degrees (rounded like the other inverse trig results) whose function value is
     * given; null when there is none.
     */
    private static Expression angleFrom(FunctionKind kind, Expression value) {
        // Evaluates to a number because the inverse function is applied numerically. The result is
        // then turned back into an expression.
        double number = value.evaluate();
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return null;
        }
        if (kind == FunctionKind.Sin || kind == FunctionKind.Cos) {
            // A sin or cos value beyond 1 by more than epsilon has no angle. A value just past 1
            // is clamped instead, so rounding error does not lose an angle.
            if (Math.abs(number) > 1.0 + MathUtils.getEpsilon()) {
                return null;
            }
            number = Math.max(-1.0, Math.min(1.0, number));
        }
        // MathUtils.inverseTrig gives the angle, which becomes a Fraction2 marked for decimal
        // display like the other angles.
        Expression angle = Fraction2.fromDouble(MathUtils.inverseTrig(kind, number));
        angle.setVisible(true);
        return angle;
    }

    private static String trigName(FunctionKind kind) {
        // The default covers Ctg and any other kind.
        switch (kind) {
            case Sin:
                return FormulaTags.sinName;
            case Cos:
                return FormulaTags.cosName;
            case Tg:
                return FormulaTags.tgName;
            default:
                return FormulaTags.ctgName;
        }
    }

    private static String[] prefixed(String token, String[] tokens) {
        // Puts the token in front of the row's tokens. For example, token t with {x, y} gives {t,
        // x, y}, so a line reads as the function of the angle.
        String[] result = new String[tokens.length + 1];
        result[0] = token;
        System.arraycopy(tokens, 0, result, 1, tokens.length);
        return result;
    }
}

/*
 * Models a trigonometry exercise of six linked rows indexed by TrigQuantity ordinal: angle in
 * degrees, angle in radians, sine, cosine, tangent and cotangent. Typed values pass through
 * createResult, which validates them and stores them with the setters. invalidate then loops over
 * canSolve, which picks a source row for each unknown row and runs the matching solve method,
 * until a pass derives nothing new. Solve methods bracket their writes with beginEdit and endEdit
 * and append formula steps to getResult(row) through the shared TrigFormulas. They store the main
 * value with setCell and any second root with setAnswer. getSummaryCells builds a fixed reference
 * sheet of identities.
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
import symbolic.algebra.TrigFunction;
import symbolic.algebra.Variable;
import app.text.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Inherits data, labels, inputRows, dirtyRows and the edit helpers (beginEdit, endEdit, getResult,
 * resetFormulas, markDirty) from ShapeTaskBase. Every row index this class receives must be a
 * valid TrigQuantity ordinal, because each lookup goes through TrigQuantity.values()[row]; an
 * out-of-range index throws ArrayIndexOutOfBoundsException.
 */
public class TrigonometryExercise extends ShapeTaskBase {
    
    /**
     * Current value of each row; null means the row is unknown. User input arrives through the
     * setters, while solver output arrives through setCell or direct assignment.
     */
    private Expression angleInRadians, angleInDegrees;
    /**
     * Second solutions, kept apart from the main values: they hold the other root or the other
     * base angle when a row has two answers. setAnswer writes them and addInputRow reads them
     * back.
     */
    private Expression radiansAnswer, degreesAnswer;
    private Expression sine, cosine;
    private Expression sineAnswer, cosineAnswer;
    private Expression tangent, cotangent;
    private Expression tangentAnswer, cotangentAnswer;
    /**
     * Formula builder that turns rows and expressions into token arrays for TokenNode. It shares
     * this exercise's data and labels, so it must be created after both are assigned.
     */
    private TrigFormulas solver;
    
    /**
     * Chains through the CellStore constructor with the default table, which in turn supplies the
     * default labels.
     */
    public TrigonometryExercise() {
        this(TrigFormulas.defaultTable());
    }
    
    public TrigonometryExercise(CellStore data) {
        this(data, TrigFormulas.defaultLabels());
    }
    
    /**
     * Assigns the inherited data and labels first because the solver is built from those same
     * fields; reversing the order would hand it nulls.
     */
    public TrigonometryExercise(CellStore data, LinkedHashMap<Integer, String> labels) {
        this.data = data;
        this.labels = labels;
        solver = new TrigFormulas(this.data, this.labels);
    }
    
    @Override
    public String getTitle() {
        return getDefaultTitle();
    }
    
    /**
     * Static so the title can be read without an instance; getTitle delegates here.
     */
    public static String getDefaultTitle() {
        return Translator.translate("Trygonometria");
    }
    
    @Override
    public ShapeType getKeys() {
        return ShapeType.Trigonometry;
    }
    
    public Expression getAngleInRadians() {
        return angleInRadians;
    }
    
    /**
     * Each setter captures the old value before overwriting the field, then passes the row, the
     * new value and the old value to setInputWithChange, so the base class sees the change as
     * input. Solve methods bypass this by calling setCell or assigning fields directly.
     */
    public void setAngleInRadians(Expression input) {
        Expression prev = angleInRadians;
        angleInRadians = input;
        setInputWithChange(TrigQuantity.AngleInRadians.ordinal(), angleInRadians, prev);
    }
    
    public Expression getAngleInDegrees() {
        return angleInDegrees;
    }
    
    public void setAngleInDegrees(Expression input) {
        Expression prev = angleInDegrees;
        angleInDegrees = input;
        // Degree values are forced visible; the null guard lets a null input clear the row without
        // a NullPointerException.
        if (angleInDegrees != null) {
            angleInDegrees.setVisible(true);
        }
        setInputWithChange(TrigQuantity.AngleInDegrees.ordinal(), angleInDegrees, prev);
    }
    
    public Expression getSine() {
        return sine;
    }
    
    public void setSine(Expression input) {
        Expression prev = sine;
        sine = input;
        setInputWithChange(TrigQuantity.Sine.ordinal(), sine, prev);
    }
    
    public Expression getCosine() {
        return cosine;
    }
    
    public void setCosine(Expression input) {
        Expression prev = cosine;
        cosine = input;
        setInputWithChange(TrigQuantity.Cosine.ordinal(), cosine, prev);
    }
    
    public Expression getTangent() {
        return tangent;
    }
    
    public void setTangent(Expression input) {
        Expression prev = tangent;
        tangent = input;
        setInputWithChange(TrigQuantity.Tangent.ordinal(), tangent, prev);
    }
    
    public Expression getCotangent() {
        return cotangent;
    }
    
    public void setCotangent(Expression input) {
        Expression prev = cotangent;
        cotangent = input;
        setInputWithChange(TrigQuantity.Cotangent.ordinal(), cotangent, prev);
    }
    
    /**
     * Clears the six main values, then the second answers, then hands over to the base class for
     * its own state.
     */
    @Override
    public void clearAll() {
        angleInRadians = null;
        angleInDegrees = null;
        sine = null;
        cosine = null;
        tangent = null;
        cotangent = null;
        clearAnswers();
        super.clearAll();
    }
    
    /**
     * Shared by clearAll and clearCaches; the main values are left untouched.
     */
    private void clearAnswers() {
        radiansAnswer = null;
        degreesAnswer = null;
        sineAnswer = null;
        cosineAnswer = null;
        tangentAnswer = null;
        cotangentAnswer = null;
    }
    
    /**
     * Writes a row's field directly, without setInputWithChange, so derived values do not register
     * as input. Passing null clears the row, which clearCaches relies on.
     */
    @Override
    public void setCell(int row, Expression value) {
        TrigQuantity quantity = TrigQuantity.values()[row];
        
        switch (quantity) {
            case AngleInDegrees:
                angleInDegrees = value;
                break;
            case AngleInRadians:
                angleInRadians = value;
                break;
            case Sine:
                sine = value;
                break;
            case Cosine:
                cosine = value;
                break;
            case Tangent:
                tangent = value;
                break;
            case Cotangent:
                cotangent = value;
                break;
        }
    }
    
    /**
     * Stores the alternative answer for a row. It uses the same switch layout as setCell but
     * writes the answer fields.
     */
    public void setAnswer(int row, Expression input) {
        TrigQuantity quantity = TrigQuantity.values()[row];
        
        switch (quantity) {
            case AngleInDegrees:
                degreesAnswer = input;
                break;
            case AngleInRadians:
                radiansAnswer = input;
                break;
            case Sine:
                sineAnswer = input;
                break;
            case Cosine:
                cosineAnswer = input;
                break;
            case Tangent:
                tangentAnswer = input;
                break;
            case Cotangent:
                cotangentAnswer = input;
                break;
        }
    }
    
    /**
     * Returns null when the input is accepted and stored. When it is rejected, it returns the
     * Validation with its messages and stores nothing. Sine, cosine, tangent and cotangent inputs
     * go through applyFunction, so a typed number may be replaced by the expression
     * TrigFunction.inverseExpression gives for its value. Angles are stored exactly as typed.
     */
    @Override
    public Validation createResult(int row, Expression input) {
        TrigQuantity quantity = TrigQuantity.values()[row];
        recalculateRow(row);
        Validation result = validateInput(row, input);
        if (!result.hasErrors()) {
            switch (quantity) {
                case AngleInDegrees:
                    setAngleInDegrees(input);
                    break;
                case AngleInRadians:
                    setAngleInRadians(input);
                    break;
                case Sine:
                    setSine(applyFunction(quantity, input));
                    break;
                case Cosine:
                    setCosine(applyFunction(quantity, input));
                    break;
                case Tangent:
                    setTangent(applyFunction(quantity, input));
                    break;
                case Cotangent:
                    setCotangent(applyFunction(quantity, input));
                    break;
            }
            // Null is the success signal to the caller, so a Validation that holds only non-error
            // messages is dropped as well.
            result = null;
        }
        return result;
    }
    
    /**
     * Builds a Validation tied to the row and its data cell. A null input adds no messages, so
     * createResult then passes null to the setter and the row is cleared.
     */
    private Validation validateInput(int row, Expression input) {
        TrigQuantity quantity = TrigQuantity.values()[row];
        Validation result = new Validation(row, data.getCell(row));
        if (input != null) {
            // The range checks work on Bounds built from the numeric value of the expression, not
            // on its symbolic form.
            Bounds bounds = new Bounds(input.evaluate());
            // When the scale cannot be represented, an error message is added and the range check
            // below is skipped entirely.
            if (MathUtils.isUnrepresentable(bounds.getScale())) {
                result.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna warto\u015b\u0107")));
            } else {
                // For sine and cosine only, a bound lying beyond ±1 is pulled to ±1 and made
                // exclusive before checkRange runs. Example: scale 1.5 with max 1.5 passes the
                // second test, so max becomes 1.0 exclusive, while scale 0.5 leaves the bounds as
                // they were. Other rows reach checkRange with their bounds unchanged.
                switch (quantity) {
                    case Sine:
                    case Cosine:
                        if (bounds.getScale() < -1.0 && bounds.getMin() < -1.0) {
                            bounds.setMin(-1.0);
                            bounds.setMinInclusive(false);
                        }
                        if (bounds.getScale() > 1.0 && bounds.getMax() > 1.0) {
                            bounds.setMax(1.0);
                            bounds.setMaxInclusive(false);
                        }
                        break;
                }
                
                // checkRange adds any range messages to result and receives the possibly adjusted
                // bounds.
                checkRange(result, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
            }
        }
        return result;
    }
    
    /**
     * Sets every row listed in dirtyRows back to null through setCell, then drops all second
     * answers. dirtyRows is read before super.clearCaches is called.
     */
    @Override
    public void clearCaches() {
        for (int row : dirtyRows) {
            setCell(row, null);
        }
        clearAnswers();
        super.clearCaches();
    }
    
    /**
     * Mirror of setCell: maps a row ordinal to its main value through the getters and returns null
     * for an unknown row.
     */
    @Override
    public Expression getCell(int row) {
        TrigQuantity quantity = TrigQuantity.values()[row];
        Expression result = null;
        switch (quantity) {
            case AngleInDegrees:
                result = getAngleInDegrees();
                break;
            case AngleInRadians:
                result = getAngleInRadians();
                break;
            case Sine:
                result = getSine();
                break;
            case Cosine:
                result = getCosine();
                break;
            case Tangent:
                result = getTangent();
                break;
            case Cotangent:
                result = getCotangent();
                break;
        }
        return result;
    }
    
    /**
     * Returns the stored second answer for the row, or null when the row has only one.
     * solveQuotient uses it to spot a sine or cosine that has two roots.
     */
    public Expression addInputRow(int row) {
        TrigQuantity quantity = TrigQuantity.values()[row];
        Expression result = null;
        switch (quantity) {
            case AngleInDegrees:
                result = degreesAnswer;
                break;
            case AngleInRadians:
                result = radiansAnswer;
                break;
            case Sine:
                result = sineAnswer;
                break;
            case Cosine:
                result = cosineAnswer;
                break;
            case Tangent:
                result = tangentAnswer;
                break;
            case Cotangent:
                result = cotangentAnswer;
                break;
        }
        return result;
    }
    
    /**
     * Derives rows until nothing changes. The available list starts as copies of inputRows and
     * dirtyRows, and each pass calls canSolve for all six rows in a fixed order; canSolve runs the
     * solver at the moment it returns true. Rows derived in a pass join the list only when
     * dirtyRows is appended at the end of the pass, so later rows in the same pass cannot use
     * them. Example: with only degrees typed, pass one derives radians, then sine, cosine, tangent
     * and cotangent, all from degrees. Pass two finds every row available and stops.
     */
    @Override
    protected void invalidate() {
        recomputeInputs();
        // clone copies the list, so appending to availableRows leaves inputRows and dirtyRows
        // untouched.
        ArrayList<Integer> availableRows = (ArrayList<Integer>) inputRows.clone();
        availableRows.addAll((ArrayList<Integer>) dirtyRows.clone());
        boolean progress;
        do {
            progress = false;
            if (canSolve(TrigQuantity.AngleInRadians, availableRows)) {
                markDirty(TrigQuantity.AngleInRadians.ordinal());
                progress = true;
            }
            if (canSolve(TrigQuantity.AngleInDegrees, availableRows)) {
                markDirty(TrigQuantity.AngleInDegrees.ordinal());
                progress = true;
            }
            if (canSolve(TrigQuantity.Sine, availableRows)) {
                markDirty(TrigQuantity.Sine.ordinal());
                progress = true;
            }
            if (canSolve(TrigQuantity.Cosine, availableRows)) {
                markDirty(TrigQuantity.Cosine.ordinal());
                progress = true;
            }
            if (canSolve(TrigQuantity.Tangent, availableRows)) {
                markDirty(TrigQuantity.Tangent.ordinal());
                progress = true;
            }
            if (canSolve(TrigQuantity.Cotangent, availableRows)) {
                markDirty(TrigQuantity.Cotangent.ordinal());
                progress = true;
            }
            // Appends the rows marked so far. Duplicates do no harm, because canSolve only ever
            // asks contains.
            availableRows.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (progress);
    }
    
    /**
     * Returns false at once when the target is already available. Otherwise it checks sources in a
     * fixed priority and, on the first match, performs the derivation right away, so the call has
     * side effects and is not a pure test. Sine and cosine prefer radians, then degrees, then the
     * other of the pair, then tangent, then cotangent. Tangent and cotangent need sine and cosine
     * together before trying the reciprocal and then the angles. If no source is present, nothing
     * runs and false is returned.
     */
    private boolean canSolve(TrigQuantity target, ArrayList<Integer> available) {
        boolean result = false;
        if (!available.contains(target.ordinal())) {
            switch (target) {
                // An angle row prefers the other angle unit and only then inverts a known trig
                // value, trying sine, cosine, tangent and cotangent in that order.
                case AngleInDegrees:
                    if (available.contains(TrigQuantity.AngleInRadians.ordinal())) {
                        radiansToDegrees();
                        result = true;
                    } else if (available.contains(TrigQuantity.Sine.ordinal())) {
                        solveInDegrees(TrigQuantity.Sine);
                        result = true;
                    } else if (available.contains(TrigQuantity.Cosine.ordinal())) {
                        solveInDegrees(TrigQuantity.Cosine);
                        result = true;
                    } else if (available.contains(TrigQuantity.Tangent.ordinal())) {
                        solveInDegrees(TrigQuantity.Tangent);
                        result = true;
                    } else if (available.contains(TrigQuantity.Cotangent.ordinal())) {
                        solveInDegrees(TrigQuantity.Cotangent);
                        result = true;
                    }
                    break;
                case AngleInRadians:
                    if (available.contains(TrigQuantity.AngleInDegrees.ordinal())) {
                        degreesToRadians();
                        result = true;
                    } else if (available.contains(TrigQuantity.Sine.ordinal())) {
                        solveInRadians(TrigQuantity.Sine);
                        result = true;
                    } else if (available.contains(TrigQuantity.Cosine.ordinal())) {
                        solveInRadians(TrigQuantity.Cosine);
                        result = true;
                    } else if (available.contains(TrigQuantity.Tangent.ordinal())) {
                        solveInRadians(TrigQuantity.Tangent);
                        result = true;
                    } else if (available.contains(TrigQuantity.Cotangent.ordinal())) {
                        solveInRadians(TrigQuantity.Cotangent);
                        result = true;
                    }
                    break;
                case Sine:
                    if (available.contains(TrigQuantity.AngleInRadians.ordinal())) {
                        solveAngle(target, TrigQuantity.AngleInRadians);
                        result = true;
                    } else if (available.contains(TrigQuantity.AngleInDegrees.ordinal())) {
                        solveAngle(target, TrigQuantity.AngleInDegrees);
                        result = true;
                    } else if (available.contains(TrigQuantity.Cosine.ordinal())) {
                        solvePythagorean(target);
                        result = true;
                    } else if (available.contains(TrigQuantity.Tangent.ordinal())) {
                        solveRelated(target, TrigQuantity.Tangent);
                        result = true;
                    } else if (available.contains(TrigQuantity.Cotangent.ordinal())) {
                        solveRelated(target, TrigQuantity.Cotangent);
                        result = true;
                    }
                    break;
                case Cosine:
                    if (available.contains(TrigQuantity.AngleInRadians.ordinal())) {
                        solveAngle(target, TrigQuantity.AngleInRadians);
                        result = true;
                    } else if (available.contains(TrigQuantity.AngleInDegrees.ordinal())) {
                        solveAngle(target, TrigQuantity.AngleInDegrees);
                        result = true;
                    } else if (available.contains(TrigQuantity.Sine.ordinal())) {
                        solvePythagorean(target);
                        result = true;
                    } else if (available.contains(TrigQuantity.Tangent.ordinal())) {
                        solveRelated(target, TrigQuantity.Tangent);
                        result = true;
                    } else if (available.contains(TrigQuantity.Cotangent.ordinal())) {
                        solveRelated(target, TrigQuantity.Cotangent);
                        result = true;
                    }
                    break;
                case Tangent:
                    // Sine and cosine must both be present for the quotient. Either one alone
                    // falls through to the reciprocal or to the angles.
                    if (available.contains(TrigQuantity.Sine.ordinal()) && available.contains(TrigQuantity.Cosine.ordinal())) {
                        solveQuotient(target);
                        result = true;
                    } else if (available.contains(TrigQuantity.Cotangent.ordinal())) {
                        solveReciprocal(target);
                        result = true;
                    } else if (available.contains(TrigQuantity.AngleInRadians.ordinal())) {
                        solveAngle(target, TrigQuantity.AngleInRadians);
                        result = true;
                    } else if (available.contains(TrigQuantity.AngleInDegrees.ordinal())) {
                        solveAngle(target, TrigQuantity.AngleInDegrees);
                        result = true;
                    }
                    break;
                case Cotangent:
                    if (available.contains(TrigQuantity.Sine.ordinal()) && available.contains(TrigQuantity.Cosine.ordinal())) {
                        solveQuotient(target);
                        result = true;
                    } else if (available.contains(TrigQuantity.Tangent.ordinal())) {
                        solveReciprocal(target);
                        result = true;
                    } else if (available.contains(TrigQuantity.AngleInRadians.ordinal())) {
                        solveAngle(target, TrigQuantity.AngleInRadians);
                        result = true;
                    } else if (available.contains(TrigQuantity.AngleInDegrees.ordinal())) {
                        solveAngle(target, TrigQuantity.AngleInDegrees);
                        result = true;
                    }
                    break;
            }
        }
        
        return result;
    }
    
    /**
     * Fills the radians row from degrees. The row's steps are the general formula, the source
     * reset by resetFormulas, the formula with the degrees value substituted, and the formatted
     * result. The value is built as degrees times new Variable() over 180 and then simplified; for
     * example, 90 gives 90 · Variable / 180 before simplify.
     */
    public void degreesToRadians() {
        //  x = alpha * PI / 180 deg
        if (angleInDegrees != null) {
            int resultRow = TrigQuantity.AngleInRadians.ordinal();
            // beginEdit opens the row for new steps. Nothing between it and endEdit returns early,
            // so every path that opens the row also closes it.
            beginEdit(resultRow);
            getResult(resultRow).addNode(new TokenNode(solver.radiansToDegrees()));
            resetFormulas(resultRow, new int[]{TrigQuantity.AngleInDegrees.ordinal()});
            getResult(resultRow).addNode(new TokenNode(solver.radiansToDegrees(angleInDegrees)));
            // Works on a copy, so hiding it leaves the stored degrees expression visible.
            Expression input = angleInDegrees.copy();
            input.setVisible(false);
            // Assigned to the field directly, not through setAngleInRadians, so the derived value
            // is not recorded as input.
            angleInRadians = Sum.quotient(Sum.product(input, new Variable()), new Fraction2(180));
            angleInRadians.simplify();
            getResult(resultRow).addNode(new TokenNode(solver.format(resultRow, angleInRadians)));
            endEdit(resultRow);
        }
    }
    
    /**
     * Fills the degrees row from radians with the same step layout as degreesToRadians: general
     * formula, source reset, substitution, result. The value is radians times 180 over new
     * Variable(), simplified and made visible.
     */
    public void radiansToDegrees() {
        // alpha = 180 deg * x / PI
        if (angleInRadians != null) {
            int resultRow = TrigQuantity.AngleInDegrees.ordinal();
            beginEdit(resultRow);
            getResult(resultRow).addNode(new TokenNode(solver.degreesToRadians()));
            resetFormulas(resultRow, new int[]{TrigQuantity.AngleInRadians.ordinal()});
            getResult(resultRow).addNode(new TokenNode(solver.degreesToRadians(angleInRadians)));
            angleInDegrees = Sum.quotient(Sum.product(angleInRadians, new Fraction2(180)), new Variable());
            angleInDegrees.simplify();
            angleInDegrees.setVisible(true);
            getResult(resultRow).addNode(new TokenNode(solver.format(resultRow, angleInDegrees)));
            endEdit(resultRow);
        }
    }
    
    /**
     * Computes a trig function of a known angle. Radians go straight into a TrigFunction, while
     * degrees are first wrapped by TrigFunction.degreesToRadians. If the function evaluates to
     * NaN, the row holds the text NaN. Otherwise, when trig.reciprocal() returns an expression,
     * that expression replaces the function; when it returns null, the function itself is stored,
     * marked visible. A null angle does nothing.
     */
    public void solveAngle(TrigQuantity target, TrigQuantity angleIn) {
        // x = f(alpha)
        Expression input = getCell(angleIn.ordinal());
        TrigFunction.FunctionKind functionKind = toFunction(target);
        if (input != null) {
            int row = target.ordinal();
            beginEdit(row);
            resetFormulas(row, new int[]{angleIn.ordinal()});
            Expression result = null;
            TrigFunction trig = null;
            if (angleIn == TrigQuantity.AngleInRadians) {
                trig = new TrigFunction(functionKind, input.copy());
                result = trig;
            } else {
                //converting angle from degrees to radians
                Sum angle = TrigFunction.degreesToRadians(input.copy());
                angle.setVisible(true);
                trig = new TrigFunction(functionKind, angle);
                result = trig;
            }
            // The NaN test is numeric, so it catches any angle whose evaluation yields NaN,
            // whatever its symbolic form.
            if (Double.isNaN(trig.evaluate())) {
                result = new Expression2("NaN");
            } else {
                Expression inverse = trig.reciprocal();
                if (inverse == null) {
                    result.setVisible(true);
                } else {
                    result = inverse;
                }
            }
            // setCell rather than a setter keeps the derived value out of the input bookkeeping.
            setCell(row, result);
            getResult(row).addNode(new TokenNode(solver.format(row, result)));
            endEdit(row);
        }
    }
    
    /**
     * Finds sine from cosine, or cosine from sine, using sin² + cos² = 1. The square is built as 1
     * minus the known value scaled by Fraction(2), and its root by scaling with Fraction(1, 2).
     * Example: cosine 0.6 gives 1 − 0.36 = 0.64 and root 0.8. Since 0.8 is not zero, −0.8 is
     * stored as the second answer and both are listed under the two-solutions heading. Cosine 1
     * gives 0, a single solution.
     */
    public void solvePythagorean(TrigQuantity target) {
        // sin(alfa)^2 + cos(alfa)^2 = 1
        TrigQuantity knownTrig;
        // Any target other than Sine is treated as Cosine; canSolve only calls this for those two
        // rows.
        if (target == TrigQuantity.Sine) {
            knownTrig = TrigQuantity.Cosine;
        } else {
            knownTrig = TrigQuantity.Sine;
        }
        Expression input = getCell(knownTrig.ordinal());
        if (input != null) {
            int row = target.ordinal();
            beginEdit(row);
            //pythagorean identity
            getResult(row).addNode(new TokenNode(solver.sineCosineIdentity()));
            //solved value
            getResult(row).addNode(new TokenNode(solver.pythagoreanOther(row)));
            resetFormulas(row, new int[]{knownTrig.ordinal()});
            //value substituted
            getResult(row).addNode(new TokenNode(solver.pythagoreanOther(row, input)));
            //squared value syntesized
            Expression square = Sum.sum(new Fraction2(1), Sum.negate(Sum.scale(input, new Fraction(2))));
            getResult(row).addNode(new TokenNode(solver.complementRelation(row, square)));
            // applyFunction may swap the numeric root for the form TrigFunction.inverseExpression
            // gives for its value. When that returns null, the root expression is kept.
            Expression result = applyFunction(target, Sum.scale(square, new Fraction(1, 2)));//square root of the complement
            setCell(row, result);
            // A zero root has no distinct negative twin, so only one line is written and no second
            // answer is set.
            if (!MathUtils.equalsWithinEpsilon(result.evaluate(), 0)) {
                Expression answer = applyFunction(target, Sum.negate(result));//negated root
                setAnswer(row, answer);
                //two result
                String expr[] = {Translator.translate("Dwa rozwi\u0105zania:")};
                // The heading is a translated text token with the extra arguments 0 and 1, the
                // same pair that every two-solutions heading in this class uses.
                getResult(row).addNode(new TokenNode(expr, 0, 1));
                //first result
                getResult(row).addNode(new TokenNode(solver.format(row, result)));
                //second result
                getResult(row).addNode(new TokenNode(solver.format(row, answer)));
            } else {
                //one result
                getResult(row).addNode(new TokenNode(solver.format(row, result)));
            }
            endEdit(row);
        }
    }
    
    /**
     * Tangent is sine over cosine and cotangent is cosine over sine; the two ifs pick the
     * numerator and denominator from the target. A denominator near zero gives NaN. Otherwise the
     * main result uses the stored main values. When the numerator row, or failing that the
     * denominator row, has a second answer, a second quotient is built from it and both cases are
     * shown, each with a "For …" label. At most one second answer is used, and the numerator is
     * checked first.
     */
    public void solveQuotient(TrigQuantity target) {
        // sin(alpha) / cos(alpha) = tan(alpha)
        TrigQuantity numerator, denominator;
        if (target == TrigQuantity.Tangent) {
            numerator = TrigQuantity.Sine;
        } else {
            numerator = TrigQuantity.Cosine;
        }
        if (target == TrigQuantity.Tangent) {
            denominator = TrigQuantity.Cosine;
        } else {
            denominator = TrigQuantity.Sine;
        }
        Expression num = getCell(numerator.ordinal());
        Expression den = getCell(denominator.ordinal());
        if (num != null && den != null) {
            int row = target.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(solver.quotientIdentity(row)));
            resetFormulas(row, new int[]{numerator.ordinal(), denominator.ordinal()});
            Expression result, result2 = null;
            
            // Checked with the epsilon test, so a denominator that evaluates very close to zero
            // also counts as zero.
            if (MathUtils.equalsWithinEpsilon(den.evaluate(), 0)) {
                result = new Expression2("NaN");
            } else {
                //value substituted
                Expression quotient = Sum.quotient(num.copy(), den.copy());
                quotient.simplify();
                result = applyFunction(target, quotient);
                // The numerator's second answer is a second root, such as the negative sine from
                // solvePythagorean. The denominator's main value is reused with it.
                if (addInputRow(numerator.ordinal()) != null) {
                    quotient = Sum.quotient(addInputRow(numerator.ordinal()).copy(), den.copy());
                    quotient.simplify();
                    result2 = applyFunction(target, quotient);
                    
                    // Builds the label token array: the translated prefix followed by every token
                    // solver.format returns for the numerator row and its value.
                    ArrayList<String> exprb = new ArrayList<>();
                    exprb.add(Translator.translate("Dla "));
                    String[] substitution = solver.format(numerator.ordinal(), num, null, false);
                    // The bound i <= length − 1 covers every index, and an empty array adds
                    // nothing.
                    for (int i = 0; i <= substitution.length - 1; i++) {
                        exprb.add(substitution[i]);
                    }
                    String expr[] = new String[exprb.size()];
                    exprb.toArray(expr);
                    getResult(row).addNode(new TokenNode(expr));
                    
                    getResult(row).addNode(new TokenNode(solver.quotientIdentity(row, num, den)));
                    //value substituted
                    getResult(row).addNode(new TokenNode(solver.format(row, result), 0, 0, TextStyle.NormalBold));
                    exprb = new ArrayList<>();
                    exprb.add(Translator.translate("Dla "));
                    substitution = solver.format(numerator.ordinal(), addInputRow(numerator.ordinal()), null, false);
                    for (int i = 0; i <= substitution.length - 1; i++) {
                        exprb.add(substitution[i]);
                    }
                    expr = new String[exprb.size()];
                    exprb.toArray(expr);
                    getResult(row).addNode(new TokenNode(expr));
                    getResult(row).addNode(new TokenNode(solver.quotientIdentity(row, addInputRow(numerator.ordinal()), den)));
                    //value substituted
                    getResult(row).addNode(new TokenNode(solver.format(row, result2), 0, 0, TextStyle.NormalBold));
                } else if (addInputRow(denominator.ordinal()) != null) {
                    // Used when only the denominator row carries a second answer; the labels then
                    // name the two denominator values instead.
                    result2 = Sum.quotient(num.copy(), addInputRow(denominator.ordinal()).copy());
                    result2.simplify();
                    ArrayList<String> exprb = new ArrayList<>();
                    exprb.add(Translator.translate("Dla "));
                    String[] substitution = solver.format(denominator.ordinal(), den, null, false);
                    for (int i = 0; i <= substitution.length - 1; i++) {
                        exprb.add(substitution[i]);
                    }
                    String expr[] = new String[exprb.size()];
                    exprb.toArray(expr);
                    getResult(row).addNode(new TokenNode(expr));
                    getResult(row).addNode(new TokenNode(solver.quotientIdentity(row, num, den)));
                    //value substituted
                    getResult(row).addNode(new TokenNode(solver.format(row, result), 0, 0, TextStyle.NormalBold));
                    exprb = new ArrayList<>();
                    exprb.add(Translator.translate("Dla "));
                    substitution = solver.format(denominator.ordinal(), addInputRow(denominator.ordinal()), null, false);
                    for (int i = 0; i <= substitution.length - 1; i++) {
                        exprb.add(substitution[i]);
                    }
                    expr = new String[exprb.size()];
                    exprb.toArray(expr);
                    getResult(row).addNode(new TokenNode(expr));
                    getResult(row).addNode(new TokenNode(solver.quotientIdentity(row, num, addInputRow(denominator.ordinal()))));
                    //value substituted
                    getResult(row).addNode(new TokenNode(solver.format(row, result2), 0, 0, TextStyle.NormalBold));
                } else {
                    //value substituted
                    getResult(row).addNode(new TokenNode(solver.quotientIdentity(row, num, den)));
                    getResult(row).addNode(new TokenNode(solver.format(row, result), 0, 0, TextStyle.NormalBold));
                }
            }
            
            // The main value is stored even when it is NaN.
            setCell(row, result);
            // A second answer is kept only if it differs numerically from the first. Example: sine
            // 0.8 with second answer −0.8 and cosine 0.6 give tangents 4/3 and −4/3, so both stay.
            // Equal values would leave only the main result.
            if (result2 != null && !MathUtils.equalsWithinEpsilon(result.evaluate(), result2.evaluate())) {
                setAnswer(row, result2);
            }
            endEdit(row);
        }
    }
    
    /**
     * Tangent and cotangent are each other's reciprocal. The other row is read; a zero value
     * yields NaN, otherwise 1 over it is simplified and passed through applyFunction. Example:
     * cotangent 0.5 gives tangent 2. There is a single result, so no second answer is set.
     */
    public void solveReciprocal(TrigQuantity target) {
        // tn(x) = 1 / ctn(x) || ctn(x) = 1 / tn(x)
        TrigQuantity reciprocal;
        if (target == TrigQuantity.Tangent) {
            reciprocal = TrigQuantity.Cotangent;
        } else {
            reciprocal = TrigQuantity.Tangent;
        }
        Expression input = getCell(reciprocal.ordinal());
        if (input != null) {
            int row = target.ordinal();
            beginEdit(row);
            getResult(row).addNode(new TokenNode(solver.reciprocalRelation(row)));
            resetFormulas(row, new int[]{reciprocal.ordinal()});
            //value substituted
            getResult(row).addNode(new TokenNode(solver.reciprocalRelation(row, input)));
            Expression result = null;
            if (MathUtils.equalsWithinEpsilon(input.evaluate(), 0)) {
                result = new Expression2("NaN");
            } else {
                Expression quotient = Sum.quotient(new Fraction2(1), input.copy());
                quotient.simplify();
                result = applyFunction(target, quotient);
            }
            setCell(row, result);
            getResult(row).addNode(new TokenNode(solver.format(row, result)));
            endEdit(row);
        }
    }
    
    /**
     * Finds sine or cosine from tangent or cotangent. For a known tangent, sine is written as tan
     * · cos; for cotangent, cosine is written as ctg · sin. answer is the quantity so expressed
     * and result is the other one. When the target is the answer quantity, the known value is
     * inverted and the relation is rewritten in terms of the target. Then sin² + cos² = 1 becomes
     * (1 + value²) times the target squared equal to 1; that factor is inverted and its root
     * taken. A nonzero root also gives its negation as a second answer.
     */
    public void solveRelated(TrigQuantity target, TrigQuantity known) {
        Expression input = getCell(known.ordinal());
        if (input != null) {
            int row = target.ordinal();
            beginEdit(row);
            resetFormulas(row, new int[]{known.ordinal()});
            getResult(row).addNode(new TokenNode(solver.quotientIdentity(known.ordinal(), true)));
            //value substituted
            getResult(row).addNode(new TokenNode(solver.quotientIdentity(known.ordinal(), true, null, null, input)));
            TrigQuantity answer;
            if (known == TrigQuantity.Tangent) {
                answer = TrigQuantity.Sine;
            } else {
                answer = TrigQuantity.Cosine;
            }
            TrigQuantity result;
            if (known == TrigQuantity.Tangent) {
                result = TrigQuantity.Cosine;
            } else {
                result = TrigQuantity.Sine;
            }
            Expression res = null;
            Expression result2 = null;
            // Shortcut for zero input when the target is not the result quantity. Example: tangent
            // 0 with target Sine gives sine = 0 · cos = 0 directly. Tangent 0 with target Cosine
            // takes the full path, where inner is 1 and the root is ±1.
            if (MathUtils.equalsWithinEpsilon(input.evaluate(), 0) && target != result) {
                res = new Fraction2(0);
            } else {
                // x stands for the result quantity; its variables come from data.lookup for that
                // row.
                Expression2 expr = new Expression2("x");
                expr.setVariables(data.lookup(result.ordinal()));
                res = Sum.product(input, expr);
                getResult(row).addNode(new TokenNode(solver.format(data.getCell(answer.ordinal()), res)));
                Expression value = input.copy();
                // Runs only when solving for the answer quantity itself. The value is inverted, so
                // for tangent 2 and target Sine it becomes 1/2, and cosine is written as sine
                // times 1/2.
                if (target == answer) {
                    expr = new Expression2("x");
                    expr.setVariables(data.lookup(answer.ordinal()));
                    value.invert();
                    res = Sum.product(expr, value);
                    res.simplify();
                    getResult(row).addNode(new TokenNode(solver.format(data.getCell(result.ordinal()), res)));
                }
                //sin(x)^2 + cos(x)^2 = 1
                getResult(row).addNode(new TokenNode(solver.sineCosineIdentity()));
                new Expression2("x").setVariables(data.lookup(row));
                // expr2 is the target row squared, taking its variables from solver.squaredHints.
                Expression2 expr2 = new Expression2("x");
                expr2.setVariables(solver.squaredHints(row));
                //left side
                res.setFraction(new Fraction(2));
                Expression expr3;
                // Sine is kept first in the sum whichever row is the target, so the line always
                // reads sine term plus cosine term.
                if (target == TrigQuantity.Sine) {
                    expr3 = new Sum(expr2, Sum.Operator.Addition);
                    ((Sum) expr3).addOperand(res);
                } else {
                    expr3 = new Sum(res, Sum.Operator.Addition);
                    ((Sum) expr3).addOperand(expr2);
                }
                //substitution
                getResult(row).addNode(new TokenNode(solver.join(expr3.toStrings(), new Fraction2(1).toStrings())));
                // inner is 1 plus the value scaled by Fraction(2). Example: tangent 2 with target
                // Cosine keeps value 2, so inner is 5; the step shows 5 times cos² equal to 1,
                // inner becomes 1/5, and the root is about 0.447 with second answer about −0.447.
                // For target Sine, value is 1/2, inner is 5/4, then 4/5, and the root is about
                // 0.894.
                Expression inner = Sum.sum(new Fraction2(1), Sum.scale(value, new Fraction(2)));
                Expression product = Sum.product(inner, expr2);
                // When inner equals 1, as with zero input, the division step is skipped and inner
                // is not inverted.
                if (!MathUtils.equalsWithinEpsilon(inner.evaluate(), 1)) {
                    //lewa strona równania
                    getResult(row).addNode(new TokenNode(solver.join(product.toStrings(), new Fraction2(1).toStrings(), inner.toStrings())));
                    inner.invert();
                }
                //pierwiastek
                getResult(row).addNode(new TokenNode(solver.complementRelation(row, inner)));
                // Scaling by Fraction(1, 2) takes the square root, as in solvePythagorean.
                res = applyFunction(target, Sum.scale(inner, new Fraction(1, 2)));
            }
            
            setCell(row, res);
            // The zero shortcut leaves res at 0, which takes the single-solution branch.
            if (!MathUtils.equalsWithinEpsilon(res.evaluate(), 0)) {
                //pierwiastek ujemny
                result2 = applyFunction(target, Sum.negate(res));
                setAnswer(row, result2);
                //dwa rozwiązania
                String expr[] = {Translator.translate("Dwa rozwi\u0105zania:")};
                getResult(row).addNode(new TokenNode(expr, 0, 1));
                //pierwsze rozwiązanie
                getResult(row).addNode(new TokenNode(solver.format(row, res)));
                //drugie rozwiązanie
                getResult(row).addNode(new TokenNode(solver.format(row, result2)));
            } else {
                //jedno rozwiązanie
                getResult(row).addNode(new TokenNode(solver.format(row, res)));
            }
            endEdit(row);
        }
    }
    
    /**
     * Inverts a known trig value into a general radian solution. TrigFunction.exactPiMultiple
     * supplies a base angle, or null, in which case the row stores NaN. For sine and cosine, 0
     * gives base + kπ and ±1 gives base + 2kπ. Any other value gives two families with step 2kπ:
     * the base and its companion, which is 2π − base for cosine, 3π − base for negative sine and π
     * − base for positive sine. Tangent and cotangent give base + kπ.
     */
    public void solveInRadians(TrigQuantity trigIn) {
        Expression input = getCell(trigIn.ordinal());
        if (input != null) {
            int row = TrigQuantity.AngleInRadians.ordinal();
            beginEdit(row);
            resetFormulas(row, new int[]{trigIn.ordinal()});
            // Only the numeric value of the input is passed, so the symbolic form of the typed
            // value plays no part here.
            Expression result1 = TrigFunction.exactPiMultiple(toFunction(trigIn), input.evaluate());
            Expression result1b = null;
            Expression result;
            Expression result2 = null;
            if (result1 == null) {
                result = new Expression2("NaN");
            } else {
                if (trigIn == TrigQuantity.Sine || trigIn == TrigQuantity.Cosine) {
                    double value = input.evaluate();
                    if (MathUtils.equalsWithinEpsilon(value, 0)) {
                        result = buildTerm(result1, null);
                    } else if (MathUtils.equalsWithinEpsilon(value, 1) || MathUtils.equalsWithinEpsilon(value, -1)) {
                        result = buildTerm(result1, new Fraction2(2));
                    } else {
                        if (trigIn == TrigQuantity.Cosine) {
                            //2 pi - x + 2 k pi
                            result1b = Sum.sum(Sum.product(new Fraction2(2), new Variable()), Sum.negate(result1));
                        } else if (value < 0) {
                            //3 pi - x + 2 k pi
                            result1b = Sum.sum(Sum.product(new Fraction2(3), new Variable()), Sum.negate(result1));
                        } else {
                            //pi - x + 2 k pi
                            result1b = Sum.sum(new Variable(), Sum.negate(result1));
                        }
                        if (result1b != null) {
                            // After this step result1 holds the larger of the two angles and
                            // result1b the smaller, whichever way they came in. The larger becomes
                            // the second answer and the smaller the main result. Example: if the
                            // base for sine 0.5 were π/6, the companion π − π/6 = 5π/6 would be
                            // the second answer and π/6 + 2kπ the main one.
                            if (MathUtils.lessOrEqual(result1.evaluate(), result1b.evaluate())) {
                                Expression swap = result1b;
                                result1b = result1;
                                result1 = swap;
                            }
                            result2 = buildTerm(result1, new Fraction2(2));
                            result1 = result1b;
                        }
                        result = buildTerm(result1, new Fraction2(2));
                    }
                } else {
                    // Tangent and cotangent repeat every π, so a single family with a bare k
                    // multiplier is enough.
                    result = buildTerm(result1, null);
                }
            }
            
            // The row always gets a value here, NaN included, before the step lines are written.
            setCell(row, result);
            // A second answer exists only for a sine or cosine other than 0 and ±1 that has a
            // known base.
            if (result2 != null) {
                setAnswer(row, result2);
                //two result
                String expr[] = {Translator.translate("Dwa rozwi\u0105zania:")};
                getResult(row).addNode(new TokenNode(expr, 0, 1));
                //first result
                getResult(row).addNode(new TokenNode(solver.periodicSolution(row, result)));
                //second result
                getResult(row).addNode(new TokenNode(solver.periodicSolution(row, result2)));
            } else {
                //jedno rozwiązanie
                getResult(row).addNode(new TokenNode(solver.periodicSolution(row, result)));
            }
            endEdit(row);
        }
    }
    
    /**
     * Degree version of solveInRadians, with the same case split and ordering.
     * TrigFunction.exactDegrees gives the base, or null for NaN. For sine or cosine, 0 adds 180k
     * and ±1 adds 360k. Other sine or cosine values produce the base and a companion of 360 −
     * base, 540 − base or 180 − base, each plus 360k. Tangent and cotangent add 180k.
     */
    public void solveInDegrees(TrigQuantity trigIn) {
        Expression input = getCell(trigIn.ordinal());
        if (input != null) {
            int row = TrigQuantity.AngleInDegrees.ordinal();
            beginEdit(row);
            resetFormulas(row, new int[]{trigIn.ordinal()});
            Expression result1 = TrigFunction.exactDegrees(toFunction(trigIn), input.evaluate());
            Expression result1b = null;
            Expression result;
            Expression result2 = null;
            if (result1 == null) {
                result = new Expression2("NaN");
            } else {
                if (trigIn == TrigQuantity.Sine || trigIn == TrigQuantity.Cosine) {
                    double value = input.evaluate();
                    // Example: sine 0 with base 0 makes addConstant drop the zero and store just
                    // 180 · k.
                    if (MathUtils.equalsWithinEpsilon(value, 0)) {
                        result = addConstant(result1, Sum.product(new Fraction2(180), new Expression2("k")));
                    } else if (MathUtils.equalsWithinEpsilon(value, 1) || MathUtils.equalsWithinEpsilon(value, -1)) {
                        result = addConstant(result1, Sum.product(new Fraction2(360), new Expression2("k")));
                    } else {
                        if (trigIn == TrigQuantity.Cosine) {
                            //360 - x + 360 k
                            result1b = Sum.sum(new Fraction2(360), Sum.negate(result1));
                        } else if (value < 0) {
                            //540 - x + 360 k
                            result1b = Sum.sum(new Fraction2(180 + 360), Sum.negate(result1));
                        } else {
                            //180 - x + 360 k
                            result1b = Sum.sum(new Fraction2(180), Sum.negate(result1));
                        }
                        if (result1b != null) {
                            result1b.setVisible(true);
                            // Same ordering as in radians: the smaller angle ends as the main
                            // result and the larger as the second answer. With a base of 30 for
                            // sine 0.5, the companion is 180 − 30 = 150, giving 30 + 360k and 150
                            // + 360k.
                            if (MathUtils.lessOrEqual(result1.evaluate(), result1b.evaluate())) {
                                Expression swap = result1b;
                                result1b = result1;
                                result1 = swap;
                            }
                            result2 = addConstant(result1, Sum.product(new Fraction2(360), new Expression2("k")));
                            result1 = result1b;
                        }
                        result = addConstant(result1, Sum.product(new Fraction2(360), new Expression2("k")));
                    }
                } else {
                    result = addConstant(result1, Sum.product(new Fraction2(180), new Expression2("k")));
                }
            }
            
            setCell(row, result);
            if (result2 != null) {
                setAnswer(row, result2);
                //two result
                String expr[] = {Translator.translate("Dwa rozwi\u0105zania:")};
                getResult(row).addNode(new TokenNode(expr, 0, 1));
                //first result
                getResult(row).addNode(new TokenNode(solver.periodicSolution(row, result)));
                //second result
                getResult(row).addNode(new TokenNode(solver.periodicSolution(row, result2)));
            } else {
                //jedno rozwiązanie
                getResult(row).addNode(new TokenNode(solver.periodicSolution(row, result)));
            }
            endEdit(row);
        }
    }
    
    /**
     * Builds a term of form x + k * k * pi, where the multiplier k is omitted when null.
     */
    private Expression buildTerm(Expression x, Expression k) {
        // With k null the product is the k symbol times Variable; otherwise k, the k symbol and
        // Variable are multiplied in that order. x is placed in front only when it evaluates to
        // something not near zero. Example: x = 0 and k = 2 give just 2 · k · Variable, while x
        // evaluating to 0.5 gives x + 2 · k · Variable.
        Sum result;
        if (k == null) {
            result = new Sum(new Expression2("k"), Sum.Operator.Multiplication);
        } else {
            result = new Sum(k, Sum.Operator.Multiplication);
            result.addOperand(new Expression2("k"));
        }
        result.addOperand(new Variable());
        if (!MathUtils.equalsWithinEpsilon(x.evaluate(), 0)) {
            Sum sum = new Sum(x, Sum.Operator.Addition);
            sum.addOperand(result);
            result = sum;
        }
        return result;
    }
    
    /**
     * Adds the periodic term k to x, or returns k alone when x evaluates to about zero. Example: x
     * = 30 with the term 360 · k gives 30 + 360 · k, while x = 0 gives 360 · k.
     */
    private Expression addConstant(Expression x, Expression k) {
        Expression result = k;
        if (!MathUtils.equalsWithinEpsilon(x.evaluate(), 0)) {
            Sum sum = new Sum(x, Sum.Operator.Addition);
            sum.addOperand(k);
            result = sum;
        }
        return result;
    }
    
    /**
     * Maps the four trig rows to their function kind. Angle rows fall through and give null;
     * within this class, every caller passes a trig row.
     */
    private TrigFunction.FunctionKind toFunction(TrigQuantity trig) {
        TrigFunction.FunctionKind functionKind = null;
        switch (trig) {
            case Sine:
                functionKind = TrigFunction.FunctionKind.Sin;
                break;
            case Cosine:
                functionKind = TrigFunction.FunctionKind.Cos;
                break;
            case Tangent:
                functionKind = TrigFunction.FunctionKind.Tg;
                break;
            case Cotangent:
                functionKind = TrigFunction.FunctionKind.Ctg;
                break;
        }
        return functionKind;
    }
    
    /**
     * Returns the input unchanged when it is null. Otherwise it evaluates the input numerically
     * and asks TrigFunction.inverseExpression for an expression for that value under the row's
     * function kind. A null reply keeps the original input.
     */
    private Expression applyFunction(TrigQuantity target, Expression input) {
        Expression result = input;
        if (input != null) {
            result = TrigFunction.inverseExpression(toFunction(target), result.evaluate());
            if (result == null) {
                result = input;
            }
        }
        return result;
    }
    
    /**
     * Builds a fixed reference sheet that does not depend on any row value: ten named groups, each
     * a NodeGroup with a translated title and one TokenNode per formula. Some nodes take an extra
     * argument of 1, mostly on the second member of a pair. The list keeps the insertion order of
     * the groups.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> result = new ArrayList<>();
        
        // Conversion formulas between degrees and radians.
        NodeGroup entry = new NodeGroup();
        entry.setName(Translator.translate("Wzory podstawowe"));
        entry.addNode(new TokenNode(solver.degreesToRadians()));
        entry.addNode(new TokenNode(solver.radiansToDegrees()));
        result.add(entry);
        
        // Pythagorean, quotient and reciprocal identities.
        entry = new NodeGroup();
        entry.setName(Translator.translate("To\u017csamo\u015bci trygonometryczne"));
        entry.addNode(new TokenNode(solver.sineCosineIdentity(), 1));
        entry.addNode(new TokenNode(solver.quotientIdentity(TrigQuantity.Tangent.ordinal())));
        entry.addNode(new TokenNode(solver.quotientIdentity(TrigQuantity.Cotangent.ordinal()), 1));
        entry.addNode(new TokenNode(solver.reciprocalIdentity()));
        entry.addNode(new TokenNode(solver.reciprocalRelation(TrigQuantity.Tangent.ordinal())));
        entry.addNode(new TokenNode(solver.reciprocalRelation(TrigQuantity.Cotangent.ordinal()), 1));
        result.add(entry);
        
        entry = new NodeGroup();
        entry.setName(Translator.translate("Funkcje sumy i r\u00f3\u017cnicy k\u0105t\u00f3w"));
        // Each function gets two entries, sumOrDifference with true and then with false; the
        // second carries the extra 1.
        entry.addNode(new TokenNode(solver.sumOrDifference(TrigQuantity.Sine.ordinal(), true)));
        entry.addNode(new TokenNode(solver.sumOrDifference(TrigQuantity.Sine.ordinal(), false), 1));
        entry.addNode(new TokenNode(solver.sumOrDifference(TrigQuantity.Cosine.ordinal(), true)));
        entry.addNode(new TokenNode(solver.sumOrDifference(TrigQuantity.Cosine.ordinal(), false), 1));
        entry.addNode(new TokenNode(solver.sumOrDifference(TrigQuantity.Tangent.ordinal(), true)));
        entry.addNode(new TokenNode(solver.sumOrDifference(TrigQuantity.Tangent.ordinal(), false), 1));
        entry.addNode(new TokenNode(solver.sumOrDifference(TrigQuantity.Cotangent.ordinal(), true)));
        entry.addNode(new TokenNode(solver.sumOrDifference(TrigQuantity.Cotangent.ordinal(), false), 1));
        result.add(entry);
        
        entry = new NodeGroup();
        entry.setName(Translator.translate("Suma i r\u00f3\u017cnica funkcji"));
        // Same pairing as above, using sumToProduct for each of the four functions.
        entry.addNode(new TokenNode(solver.sumToProduct(TrigQuantity.Sine.ordinal(), true)));
        entry.addNode(new TokenNode(solver.sumToProduct(TrigQuantity.Sine.ordinal(), false), 1));
        entry.addNode(new TokenNode(solver.sumToProduct(TrigQuantity.Cosine.ordinal(), true)));
        entry.addNode(new TokenNode(solver.sumToProduct(TrigQuantity.Cosine.ordinal(), false), 1));
        entry.addNode(new TokenNode(solver.sumToProduct(TrigQuantity.Tangent.ordinal(), true)));
        entry.addNode(new TokenNode(solver.sumToProduct(TrigQuantity.Tangent.ordinal(), false), 1));
        entry.addNode(new TokenNode(solver.sumToProduct(TrigQuantity.Cotangent.ordinal(), true)));
        entry.addNode(new TokenNode(solver.sumToProduct(TrigQuantity.Cotangent.ordinal(), false), 1));
        result.add(entry);
        
        entry = new NodeGroup();
        entry.setName(Translator.translate("Iloczyn w postaci sumy"));
        // One productToSum entry per function, with productToSumSines placed between the cosine
        // and tangent entries.
        entry.addNode(new TokenNode(solver.productToSum(TrigQuantity.Sine.ordinal())));
        entry.addNode(new TokenNode(solver.productToSum(TrigQuantity.Cosine.ordinal())));
        entry.addNode(new TokenNode(solver.productToSumSines()));
        entry.addNode(new TokenNode(solver.productToSum(TrigQuantity.Tangent.ordinal())));
        result.add(entry);
        
        entry = new NodeGroup();
        entry.setName(Translator.translate("Parzysto\u015b\u0107 i nieparzysto\u015b\u0107 funkcji"));
        // One negativeAngle entry per function, in sine, cosine, tangent, cotangent order.
        entry.addNode(new TokenNode(solver.negativeAngle(TrigQuantity.Sine.ordinal())));
        entry.addNode(new TokenNode(solver.negativeAngle(TrigQuantity.Cosine.ordinal())));
        entry.addNode(new TokenNode(solver.negativeAngle(TrigQuantity.Tangent.ordinal())));
        entry.addNode(new TokenNode(solver.negativeAngle(TrigQuantity.Cotangent.ordinal())));
        result.add(entry);
        
        entry = new NodeGroup();
        entry.setName(Translator.translate("Zale\u017cno\u015bci pomi\u0119dzy funkcjami a kofunkcjami"));
        // One complementaryAngle entry per function, in the same order.
        entry.addNode(new TokenNode(solver.complementaryAngle(TrigQuantity.Sine.ordinal())));
        entry.addNode(new TokenNode(solver.complementaryAngle(TrigQuantity.Cosine.ordinal())));
        entry.addNode(new TokenNode(solver.complementaryAngle(TrigQuantity.Tangent.ordinal())));
        entry.addNode(new TokenNode(solver.complementaryAngle(TrigQuantity.Cotangent.ordinal())));
        result.add(entry);
        
        entry = new NodeGroup();
        entry.setName(Translator.translate("Wzory na k\u0105t podwojony"));
        // Sine gets two entries, cosine four, and tangent and cotangent one each.
        entry.addNode(new TokenNode(solver.doubleAngle(TrigQuantity.Sine.ordinal())));
        entry.addNode(new TokenNode(solver.doubleAngleTangent(TrigQuantity.Sine.ordinal()), 1));
        entry.addNode(new TokenNode(solver.doubleAngle(TrigQuantity.Cosine.ordinal())));
        entry.addNode(new TokenNode(solver.doubleAngle(TrigQuantity.Cosine.ordinal(), true)));
        entry.addNode(new TokenNode(solver.cosineDoubleAngle()));
        entry.addNode(new TokenNode(solver.doubleAngleTangent(TrigQuantity.Cosine.ordinal()), 1));
        entry.addNode(new TokenNode(solver.doubleAngle(TrigQuantity.Tangent.ordinal())));
        entry.addNode(new TokenNode(solver.doubleAngle(TrigQuantity.Cotangent.ordinal())));
        result.add(entry);
        
        entry = new NodeGroup();
        entry.setName(Translator.translate("Wzory na k\u0105t potrojony"));
        // One tripleAngle entry per function.
        entry.addNode(new TokenNode(solver.tripleAngle(TrigQuantity.Sine.ordinal())));
        entry.addNode(new TokenNode(solver.tripleAngle(TrigQuantity.Cosine.ordinal())));
        entry.addNode(new TokenNode(solver.tripleAngle(TrigQuantity.Tangent.ordinal())));
        entry.addNode(new TokenNode(solver.tripleAngle(TrigQuantity.Cotangent.ordinal())));
        result.add(entry);
        
        entry = new NodeGroup();
        entry.setName(Translator.translate("Wzory na k\u0105t po\u0142\u00f3wkowy"));
        // Half-angle group: tangentHalfAngle for each function, plus the false and true
        // halfAngleSquare forms after tangent and cotangent.
        entry.addNode(new TokenNode(solver.tangentHalfAngle(TrigQuantity.Sine.ordinal())));
        entry.addNode(new TokenNode(solver.tangentHalfAngle(TrigQuantity.Cosine.ordinal())));
        entry.addNode(new TokenNode(solver.tangentHalfAngle(TrigQuantity.Tangent.ordinal())));
        entry.addNode(new TokenNode(solver.halfAngleSquare(TrigQuantity.Tangent.ordinal(), false)));
        entry.addNode(new TokenNode(solver.halfAngleSquare(TrigQuantity.Tangent.ordinal(), true)));
        entry.addNode(new TokenNode(solver.tangentHalfAngle(TrigQuantity.Cotangent.ordinal())));
        entry.addNode(new TokenNode(solver.halfAngleSquare(TrigQuantity.Cotangent.ordinal(), false)));
        entry.addNode(new TokenNode(solver.halfAngleSquare(TrigQuantity.Cotangent.ordinal(), true)));
        result.add(entry);
        
        return result;
    }
}

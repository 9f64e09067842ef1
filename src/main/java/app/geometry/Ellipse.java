/*
 * Models an ellipse task with four cells (semi-major axis, semi-minor axis, area and perimeter),
 * indexed by EllipseAxis ordinals, with the area kept in the inherited second field and the
 * perimeter in first. Entered values go through createResult, which checks them against limits
 * implied by the other known cells and stores accepted ones through setters that pass old and new
 * values to setInputWithChange. invalidate then repeatedly derives any cell whose two inputs are
 * known, writing each step into the row's result through EllipseFormulaBuilder between beginEdit
 * and endEdit. The perimeter is only an output: no derivation reads it, and it stays in dirtyRows
 * as a marker between recalculations.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.ComparisonOperator;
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
import symbolic.algebra.Variable;
import app.text.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import static app.geometry.EllipseAxis.Area;
import static app.geometry.EllipseAxis.Perimeter;
import static app.geometry.EllipseAxis.SemiMajorAxis;
import static app.geometry.EllipseAxis.SemiMinorAxis;

/**
 * Elipsa.
 */
public class Ellipse extends ShapeTaskBase {

    /**
     * Semi-axis values; null means unknown, and every bound check and derivation skips a null
     * axis.
     */
    Expression semiMinorAxis;
    Expression semiMajorAxis;
    // formuły zadania
    private EllipseFormulaBuilder formulas;

    public Ellipse() {
        this(EllipseFormulaBuilder.createDefaultSettings());
    }

    /**
     * Pairs the given store with the default row labels.
     */
    public Ellipse(CellStore cellStorage) {
        this(cellStorage, EllipseFormulaBuilder.createDefaultLabels());
    }

    public Ellipse(CellStore cellStorage, LinkedHashMap<Integer, String> labels) {
        this.data = cellStorage;
        this.labels = labels;
        formulas = new EllipseFormulaBuilder(data, this.labels);
        // Perimeter starts in dirtyRows as derived output; invalidate takes it out before deriving
        // and puts it back afterwards.
        dirtyRows.add(Perimeter.ordinal());
    }

    @Override
    public String getTitle() {
        return localizedName();
    }

    public static String localizedName() {
        return Translator.translate("Elipsa");
    }

    @Override
    public ShapeType getKeys() {
        return ShapeType.Ellipse;
    }

    public Expression getSemiMinorAxis() {
        return semiMinorAxis;
    }

    public void setSemiMinorAxis(Expression semiMinorAxis) {
        // The previous value is kept so setInputWithChange can compare old and new for this row;
        // setSemiMajorAxis and the first/second overrides follow the same pattern.
        Expression old = this.semiMinorAxis;
        this.semiMinorAxis = semiMinorAxis;

        setInputWithChange(SemiMinorAxis.ordinal(), this.semiMinorAxis, old);
    }

    public Expression getSemiMajorAxis() {
        return semiMajorAxis;
    }

    public void setSemiMajorAxis(Expression semiMajorAxis) {
        Expression old = this.semiMajorAxis;
        this.semiMajorAxis = semiMajorAxis;

        setInputWithChange(SemiMajorAxis.ordinal(), this.semiMajorAxis, old);
    }

    @Override
    public void setFirst(Expression value) {
        Expression old = this.first;
        super.setFirst(value);

        // first holds the perimeter, so a change to it is reported under the Perimeter row.
        setInputWithChange(Perimeter.ordinal(), first, old);
    }

    @Override
    public void setSecond(Expression value) {
        Expression old = this.second;
        super.setSecond(value);

        // second holds the area, so a change to it is reported under the Area row.
        setInputWithChange(Area.ordinal(), second, old);
    }

    @Override
    public void clearAll() {
        // Clears the two axes this class adds before super.clearAll() runs.
        semiMinorAxis = null;
        semiMajorAxis = null;

        super.clearAll();
    }

    /**
     * Writes the raw field for a column with no change reporting, unlike the setters;
     * deriveParameter and clearCaches rely on this to store or drop derived values. A column
     * outside EllipseAxis throws ArrayIndexOutOfBoundsException from values()[column].
     */
    @Override
    public void setCell(int column, Expression value) {
        EllipseAxis cnst = EllipseAxis.values()[column];

        switch (cnst) {
            case SemiMajorAxis:
                semiMajorAxis = value;
                break;
            case SemiMinorAxis:
                semiMinorAxis = value;
                break;
            case Area:
                second = value;
                break;
            case Perimeter:
                first = value;
                break;
        }
    }

    @Override
    public Validation createResult(int row, Expression value) {
        // który przypadek walidacji
        EllipseAxis cnst = EllipseAxis.values()[row];
        // najpierw odświeżamy obliczenia
        Validation valInfo = null;

        recalculateRow(row);

        valInfo = evaluateParameter(row, value);

        // Acceptance goes through the setters so the change is reported, and the result is then
        // set to null, so callers get null for success and the Validation only when it holds
        // errors.
        if (!valInfo.hasErrors()) {
            switch (cnst) {
                case SemiMajorAxis:
                    setSemiMajorAxis(value);

                    break;
                case SemiMinorAxis:
                    setSemiMinorAxis(value);
                    break;
                case Area:
                    setSecond(value);
                    break;
                case Perimeter:
                    setFirst(value);
                    break;
            }
            valInfo = null;
        }
        return valInfo;
    }

    /**
     * Sprawdza poprawność wartości danej komórki.
     */
    private Validation evaluateParameter(int row, Expression value) {
        EllipseAxis cnst = EllipseAxis.values()[row];
        // A null value adds no messages, so clearing a cell passes the check.
        Validation vi = new Validation(row, data.getCell(row));

        if(value != null){
            // The Bounds scale comes from the evaluated input; a NaN or infinite result is
            // rejected at once and no range is checked.
            Bounds bounds = new Bounds(value.evaluate());

            if(Double.isNaN(bounds.getScale()) ||  Double.isInfinite(bounds.getScale())){
                vi.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            }
            else {

                // A non-positive value gets an inclusive lower bound of zero, so the range check
                // compares it against zero.
                if (bounds.getScale() <= 0) {
                    bounds.setMin(0);
                    bounds.setMinInclusive(true);
                }
                switch (cnst) {
                    case SemiMajorAxis:
                    // półoś wielka nie jest mniejsza od półosi małej
                    if (semiMinorAxis != null) {
                        double result = semiMinorAxis.evaluate();

                        // Each bound is tightened only when the entered value is not beyond it and
                        // the current bound is no stricter. For example, with b = 3, an entered a
                        // = 2 and a lower bound at or below 3, the minimum becomes 3.
                        if (MathUtils.lessOrEqual(bounds.getScale(), result) && MathUtils.lessOrEqual(bounds.getMin(), result)) {
                            bounds.setMin(result);
                            bounds.setMinInclusive(true);
                        }
                    }

                    // (P / pi) ^ (1/2)
                    if (second != null) {
                        // sqrt(P/π) is the radius of a circle with area P, and since πab = P with
                        // a ≥ b, a cannot be smaller; P = 4π gives 2.
                        double result = MathUtils.power(second.evaluate() / Math.PI, 0.5);

                        if (MathUtils.lessOrEqual(bounds.getScale(), result) && MathUtils.lessOrEqual(bounds.getMin(), result)) {
                            bounds.setMin(result);
                            bounds.setMinInclusive(true);
                        }
                    }
                    break;

                    case SemiMinorAxis:
                        if (semiMajorAxis != null) {
                            double result = semiMajorAxis.evaluate();

                            // The semi-minor axis gets upper limits instead: it may exceed neither
                            // a nor sqrt(P/π).
                            if (MathUtils.greaterOrEqual(bounds.getScale(), result) && MathUtils.greaterOrEqual(bounds.getMax(), result)) {
                                bounds.setMax(result);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        if (second != null) {
                            double result = MathUtils.power(second.evaluate() / Math.PI, 0.5);

                            if (MathUtils.greaterOrEqual(bounds.getScale(), result) && MathUtils.greaterOrEqual(bounds.getMax(), result)) {
                                bounds.setMax(result);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        break;

                    case Area:
                        if (semiMajorAxis != null) {
                            // a ^ 2 * pi
                            double result = MathUtils.power(semiMajorAxis.evaluate(), 2.0) * Math.PI;

                            // Area is capped by πa² and floored by πb², the areas of circles on
                            // each semi-axis; a = 2 caps it at 4π.
                            if (MathUtils.greaterOrEqual(bounds.getScale(), result) && MathUtils.greaterOrEqual(bounds.getMax(), result)) {
                                bounds.setMax(result);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        if (semiMinorAxis != null) {
                            // b ^ 2 * pi
                            double result = MathUtils.power(semiMinorAxis.evaluate(), 2.0) * Math.PI;

                            if (MathUtils.lessOrEqual(bounds.getScale(), result) && MathUtils.lessOrEqual(bounds.getMin(), result)) {
                                bounds.setMin(result);
                                bounds.setMinInclusive(true);
                            }
                        }
                        break;
                }

                // All tightened limits meet in this one check; because bounds only ever move
                // inward, the stricter of two limits wins.
                checkRange(vi, bounds.getMin(), bounds.isMinInclusive(),
                        bounds.getMax(), bounds.isMaxInclusive());
            }
        }

        return vi;
    }

    @Override
    public void clearCaches() {
        // Derived values are nulled while dirtyRows still lists them, before the base call;
        // Perimeter is then put back, as in the constructor.
        for (int row : dirtyRows) {
            setCell(row, null);
        }

        super.clearCaches();
        dirtyRows.add(Perimeter.ordinal());
    }

    /**
     * Reads the same fields setCell writes: area from second, perimeter from first.
     */
    @Override
    public Expression getCell(int column) {
        EllipseAxis cnst = EllipseAxis.values()[column];
        Expression result = null;
        switch (cnst) {
            case SemiMajorAxis:
                result = getSemiMajorAxis();
                break;
            case SemiMinorAxis:
                result = getSemiMinorAxis();
                break;
            case Area:
                result = getSecond();
                break;
            case Perimeter:
                result = getFirst();
                break;
        }

        return result;
    }

    @Override
    protected void invalidate() {
        recomputeInputs();

        // knownRows starts as the entered rows plus rows already derived. Perimeter is dropped
        // from dirtyRows first so its marker does not count as known and the perimeter is derived
        // again once both axes are.
        ArrayList<Integer> knownRows = (ArrayList<Integer>) inputRows.clone();
        dirtyRows.remove(Integer.valueOf(Perimeter.ordinal()));
        knownRows.addAll((ArrayList<Integer>) dirtyRows.clone());

        // Rows derived in a pass join knownRows only at its end, so chains take several passes:
        // with a and P entered, pass one derives b, pass two derives the perimeter, and pass three
        // changes nothing and exits. The loop ends only if each marked row reaches dirtyRows,
        // since knownRows grows from nothing else.
        while (true) {
            boolean anyChanges = false;

            // Wyliczaj kolejne wartości, dopóki coś się zmienia.
            if (canDerive(SemiMinorAxis, knownRows)) {
                markDirty(SemiMinorAxis.ordinal());
                anyChanges = true;
            }
            if (canDerive(SemiMajorAxis, knownRows)) {
                markDirty(SemiMajorAxis.ordinal());
                anyChanges = true;
            }
            if (canDerive(Area, knownRows)) {
                markDirty(Area.ordinal());
                anyChanges = true;
            }
            if (canDerive(Perimeter, knownRows)) {
                markDirty(Perimeter.ordinal());
                anyChanges = true;
            }

            knownRows.addAll((ArrayList<Integer>) dirtyRows.clone());

            if (!anyChanges) {
                break;
            }
        }

        // Restores the Perimeter marker removed above without duplicating it.
        if (!dirtyRows.contains(Perimeter.ordinal())) {
            dirtyRows.add(Perimeter.ordinal());
        }
    }

    /**
     * Derives cnst and returns true only when it is not yet known and both of its inputs are: an
     * axis needs the other axis and the area, while area and perimeter each need both axes.
     */
    private boolean canDerive(EllipseAxis cnst, ArrayList<Integer> knownRows) {
        boolean result = false;

        if (!knownRows.contains(cnst.ordinal())) {
            switch (cnst) {
                case SemiMajorAxis:
                    if (knownRows.contains(SemiMinorAxis.ordinal()) && knownRows.contains(Area.ordinal())) {
                        deriveParameter(cnst);
                        result = true;
                    }

                    break;
                case SemiMinorAxis:
                    if (knownRows.contains(SemiMajorAxis.ordinal()) && knownRows.contains(Area.ordinal())) {
                        deriveParameter(cnst);
                        result = true;
                    }
                    break;
                case Area:
                    if (knownRows.contains(SemiMinorAxis.ordinal()) && knownRows.contains(SemiMajorAxis.ordinal())) {
                        deriveArea();
                        result = true;
                    }
                    break;
                case Perimeter:
                    if (knownRows.contains(SemiMinorAxis.ordinal()) && knownRows.contains(SemiMajorAxis.ordinal())) {
                        derivePerimeter();
                        result = true;
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Returns without touching the row if either axis is unknown. The row gets the symbolic
     * formula, the formula with values, and the formatted result; second is assigned directly, so
     * no input change is reported.
     */
    public void deriveArea() {
        if (semiMinorAxis == null || semiMajorAxis == null) {
            return;
        }

        int row = Area.ordinal();
        beginEdit(row);

        // Wyświetl wzór na pole elipsy.
        getResult(row).addNode(new TokenNode(formulas.getAreaFormula()));
        // Zastąp symbole odpowiednimi liczbami.
        resetFormulas(row, new int[]{SemiMajorAxis.ordinal(), SemiMinorAxis.ordinal()});
        getResult(row).addNode(new TokenNode(formulas.buildAreaFormula(semiMajorAxis, semiMinorAxis)));
        
        // Oblicz powierzchnię elipsy.
        second = Sum.product(Sum.product(semiMajorAxis, semiMinorAxis), new Variable());
        // Wyświetl powierzchnię elipsy.
        getResult(row).addNode(new TokenNode(formulas.format(row, second)));

        endEdit(row);
    }

    public void derivePerimeter() {
        if (semiMinorAxis == null || semiMajorAxis == null) {
            return;
        }

        int row = Perimeter.ordinal();
        beginEdit(row);

        // Wyświetl wzór na obwód elipsy.
        getResult(row).addNode(new TokenNode(formulas.getPerimeterFormula()));
        // Zastąp symbole odpowiednimi liczbami.
        resetFormulas(row, new int[]{SemiMajorAxis.ordinal(), SemiMinorAxis.ordinal()});
        // The value follows the displayed approximation π(3(a+b)/2 − √(ab)), hence
        // ApproximatelyEqual; with a = b = 1 the bracket is 3 − 1 = 2, giving 2π, the circle's
        // circumference.
        getResult(row).addNode(new TokenNode(formulas.buildPerimeterFormula(semiMajorAxis, semiMinorAxis)));

        // Oblicz obwód elipsy (wartość przybliżona).
        Expression temp = Sum.sum(Sum.product(Sum.sum(semiMajorAxis, semiMinorAxis), new Fraction2(3l, 2l))
                , Sum.product(Sum.scale(Sum.product(semiMajorAxis, semiMinorAxis), new Fraction(1l, 2l)), new Fraction2(-1l)));

        // first is assigned directly rather than through setFirst, so no input change is reported.
        first = Sum.product(temp, new Variable());

        // Wyświetl obwód elipsy.
        getResult(row).addNode(new TokenNode(formulas.format(row, first, null, ComparisonOperator.ApproximatelyEqual)));

        endEdit(row);
    }

    /**
     * Intended for the two axes only: any other cnst makes cnstResult the semi-major axis. The
     * axis is computed as the area divided by the other axis times a Variable, matching the
     * displayed P/(π·other); in that formula P = 6π with a = 3 gives b = 2.
     */
    public void deriveParameter(EllipseAxis cnst) {
        EllipseAxis cnstResult = (cnst == SemiMajorAxis) ? SemiMinorAxis : SemiMajorAxis;

        // Returns early, leaving the row untouched, if the area or the other axis is unknown.
        Expression parameterValue = getCell(cnstResult.ordinal());
        if (second == null || parameterValue == null) {
            return;
        }

        int row = cnst.ordinal();
        beginEdit(row);

        // Wyświetl wzór na półoś elipsy.
        getResult(row).addNode(new TokenNode(formulas.getFormula(row)));
        // Zastąp symbole odpowiednimi liczbami.
        resetFormulas(row, new int[]{Area.ordinal(), cnstResult.ordinal()});
        getResult(row).addNode(new TokenNode(formulas.buildFormula(row, second, parameterValue)));
        
        // The Division Sum starts with the area and takes the product as its divisor; simplify
        // runs before setCell stores the value without reporting a change.
        Expression temp = new Sum(second.copy(), Sum.Operator.Division);
        ((Sum) temp).addOperand(Sum.product(parameterValue, new Variable()));
        temp.simplify();
        // Ustal wartość danego parametru
        setCell(row, temp);
        // Wyświetl wartość półosi elipsy.
        getResult(row).addNode(new TokenNode(formulas.format(row, temp)));

        endEdit(row);
    }

    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        // Two groups of symbolic formulas with no values: area and perimeter under the basic
        // heading, the two semi-axis formulas under the supplementary one.
        ArrayList<NodeGroup> trees = new ArrayList<>();

        NodeGroup basicGroup = new NodeGroup();
        basicGroup.setName(Translator.translate("Wzory podstawowe"));

        basicGroup.addNode(new TokenNode(formulas.getAreaFormula()));
        basicGroup.addNode(new TokenNode(formulas.getPerimeterFormula()));

        trees.add(basicGroup);

        NodeGroup advancedGroup = new NodeGroup();
        advancedGroup.setName(Translator.translate("Wzory uzupełniające"));

        advancedGroup.addNode(new TokenNode(formulas.getFormula(SemiMajorAxis.ordinal())));
        advancedGroup.addNode(new TokenNode(formulas.getFormula(SemiMinorAxis.ordinal())));

        trees.add(advancedGroup);

        return trees;
    }
}

/*
 * Solves a sphere from any one of six measures: radius, diameter, surface area, volume,
 * great-circle area and great-circle perimeter. Each measure is addressed by its SphereParam
 * ordinal as a cell key. Input arrives through createResult, which validates values that have
 * content and stores them. invalidate then repeatedly derives the missing values, and every
 * measure other than the radius is derived only from the radius. Each derive method records worked
 * steps into its cell's result, using SphereFormulas for rendered formulas and a lazily built
 * CircleSolver for the two great-circle measures; the surface area is kept in the inherited second
 * field.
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
import symbolic.algebra.Variable;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SphereFigure extends ShapeTaskBase {

    /**
     * Null means the measure is unknown. Every derive method returns early when its source field
     * is null, and clearAll and clearCaches set these fields back to null.
     */
    private Expression radius;
    private Expression diameter;
    private Expression volume;
    private Expression areaGreatCircle;
    private Expression perimeterGreatCircle;
    /**
     * Built on first use by ensureGreatCircle and reused afterwards, with clearAll called on it
     * before each use. It handles the great-circle conversions and the summary formulas.
     */
    private CircleSolver greatCircle;
    /**
     * Renders the formula token rows recorded as steps. It is created once in the constructor from
     * the same data and labels as the figure.
     */
    private SphereFormulas formulas;

    /**
     * Chains to the data constructor with the default symbol store; that constructor in turn adds
     * the default name labels.
     */
    public SphereFigure() {
        this(SphereFormulas.defaultSymbols());
    }

    public SphereFigure(CellStore data) {
        this(data, SphereFormulas.defaultNames());
    }

    /**
     * data and labels are inherited fields. formulas is built from them here, so both are in place
     * before any derivation runs.
     */
    public SphereFigure(CellStore data, LinkedHashMap<Integer, String> labels) {
        this.data = data;
        this.labels = labels;
        formulas = new SphereFormulas(data, labels);
    }

    @Override
    public String getTitle() {
        return Translator.translate("Kula");
    }

    @Override
    public ShapeType getKeys() {
        return ShapeType.Sphere;
    }

    public Expression getRadius() {
        return radius;
    }

    /**
     * The old value is read before assigning so that setInputWithChange receives both the previous
     * and the new radius for the Radius row. setDiameter, setVolume and the two great-circle
     * setters follow the same pattern for their own rows.
     */
    public void setRadius(Expression value) {
        Expression oldValue = radius;
        radius = value;
        setInputWithChange(SphereParam.Radius.ordinal(), radius, oldValue);
    }

    public Expression getDiameter() {
        return diameter;
    }

    public void setDiameter(Expression value) {
        Expression oldValue = diameter;
        diameter = value;
        setInputWithChange(SphereParam.Diameter.ordinal(), diameter, oldValue);
    }

    public Expression getVolume() {
        return volume;
    }

    public void setVolume(Expression value) {
        Expression oldValue = volume;
        volume = value;
        setInputWithChange(SphereParam.Volume.ordinal(), volume, oldValue);
    }

    public Expression getAreaGreatCircle() {
        return areaGreatCircle;
    }

    public void setAreaGreatCircle(Expression value) {
        Expression oldValue = areaGreatCircle;
        areaGreatCircle = value;
        setInputWithChange(SphereParam.AreaGreatCircle.ordinal(), areaGreatCircle, oldValue);
    }

    public Expression getPerimeterGreatCircle() {
        return perimeterGreatCircle;
    }

    public void setPerimeterGreatCircle(Expression value) {
        Expression oldValue = perimeterGreatCircle;
        perimeterGreatCircle = value;
        setInputWithChange(SphereParam.PerimeterGreatCircle.ordinal(), perimeterGreatCircle, oldValue);
    }

    @Override
    public void setSecond(Expression value) {
        // Area has no field of its own and is stored in the inherited second. The old value must
        // be taken before super.setSecond replaces it; otherwise the change report would get the
        // new value as both old and new.
        Expression oldValue = second;
        super.setSecond(value);
        setInputWithChange(SphereParam.Area.ordinal(), second, oldValue);
    }

    @Override
    public void clearAll() {
        // Only the sphere-specific fields are reset here. second, which holds the area, is not
        // touched; super.clearAll runs afterwards.
        radius = null;
        diameter = null;
        volume = null;
        areaGreatCircle = null;
        perimeterGreatCircle = null;
        super.clearAll();
    }

    @Override
    public void setCell(int key, Expression expr) {
        // Writes the field directly without calling setInputWithChange, unlike the public setters;
        // the great-circle derivations store their results this way. A key outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException from the values() lookup.
        SphereParam sparam = SphereParam.values()[key];
        switch (sparam) {
            case Radius: {
                radius = expr;
                break;
            }
            case Diameter: {
                diameter = expr;
                break;
            }
            case Area: {
                second = expr;
                break;
            }
            case Volume: {
                volume = expr;
                break;
            }
            case AreaGreatCircle: {
                areaGreatCircle = expr;
                break;
            }
            case PerimeterGreatCircle: {
                perimeterGreatCircle = expr;
                break;
            }
        }
    }

    @Override
    public Validation createResult(int cell, Expression expr) {
        // A value with content is validated first, and the method returns early on errors, leaving
        // the stored value unchanged. A value without content skips validation and goes straight
        // to the setter, so clearing a cell is still passed through setInputWithChange.
        SphereParam cellKey = SphereParam.values()[cell];

        if (hasContent(expr)) {
            recalculateRow(cell);
            Validation res = solveFromInput(cell, expr);
            if (res.hasErrors()) {
                return res;
            }
        }

        Validation res = null;
        switch (cellKey) {
            case Radius: {
                setRadius(expr);
                break;
            }
            case Diameter: {
                setDiameter(expr);
                break;
            }
            case Area: {
                setSecond(expr);
                break;
            }
            case Volume: {
                setVolume(expr);
                break;
            }
            case AreaGreatCircle: {
                setAreaGreatCircle(expr);
                break;
            }
            case PerimeterGreatCircle: {
                setPerimeterGreatCircle(expr);
                break;
            }
        }
        return res;
    }

    /**
     * Evaluates the expression into Bounds. An unrepresentable scale adds an error and stops;
     * otherwise checkRange adds any range messages to the returned Validation for this cell.
     */
    private Validation solveFromInput(int cell, Expression expr) {
        Validation res = new Validation(cell, data.getCell(cell));
        Bounds value = new Bounds(expr.evaluate());

        if (MathUtils.isUnrepresentable(value.getScale())) {
            res.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            return res;
        }

        // A scale of zero or below pulls the lower bound to an inclusive 0. For example, a scale
        // of -2 makes checkRange test from 0 inclusive instead of the minimum that evaluate
        // produced.
        if (value.getScale() <= 0.0) {
            value.setMin(0.0);
            value.setMinInclusive(true);
        }

        checkRange(res, value.getMin(), value.isMinInclusive(), value.getMax(), value.isMaxInclusive());

        return res;
    }

    @Override
    public void clearCaches() {
        // Only rows listed in dirtyRows are nulled, so the rows the user entered keep their
        // values. super.clearCaches runs only after this loop has read dirtyRows.
        for (int cell : dirtyRows) {
            SphereParam param = SphereParam.values()[cell];
            switch (param) {
                case Radius:
                    radius = null;
                    break;
                case Diameter:
                    diameter = null;
                    break;
                case Area:
                    second = null;
                    break;
                case Volume:
                    volume = null;
                    break;
                case AreaGreatCircle:
                    areaGreatCircle = null;
                    break;
                case PerimeterGreatCircle:
                    perimeterGreatCircle = null;
                    break;
            }
        }
        super.clearCaches();
    }

    @Override
    public Expression getCell(int key) {
        // Maps the cell key to its field, with Area read through getSecond. An unknown measure
        // comes back as null.
        SphereParam sparam = SphereParam.values()[key];
        Expression result = null;

        switch (sparam) {
            case Radius:
                result = getRadius();
                break;
            case Diameter:
                result = getDiameter();
                break;
            case Area:
                result = getSecond();
                break;
            case Volume:
                result = getVolume();
                break;
            case AreaGreatCircle:
                result = getAreaGreatCircle();
                break;
            case PerimeterGreatCircle:
                result = getPerimeterGreatCircle();
                break;
        }

        return result;
    }

    @Override
    protected void invalidate() {
        // available starts as the entered rows plus rows already marked dirty. Because it is built
        // from clones, adding to it does not change inputRows or dirtyRows.
        recomputeInputs();

        ArrayList<Integer> available = (ArrayList<Integer>) inputRows.clone();
        available.addAll((ArrayList<Integer>) dirtyRows.clone());

        boolean updated;
        // Runs passes until a pass marks nothing, and canDerive returns false for any row already
        // in available. With only Diameter entered, pass 1 derives Radius. Pass 2 sees Radius and
        // derives Area, Volume and both great-circle measures. Pass 3 finds all six in available
        // and ends the loop, once markDirty has listed them in dirtyRows.
        do {
            updated = false;
            if (canDerive(SphereParam.Radius, available)) {
                markDirty(SphereParam.Radius.ordinal());
                updated = true;
            }
            if (canDerive(SphereParam.Diameter, available)) {
                markDirty(SphereParam.Diameter.ordinal());
                updated = true;
            }
            if (canDerive(SphereParam.Area, available)) {
                markDirty(SphereParam.Area.ordinal());
                updated = true;
            }
            if (canDerive(SphereParam.Volume, available)) {
                markDirty(SphereParam.Volume.ordinal());
                updated = true;
            }
            if (canDerive(SphereParam.AreaGreatCircle, available)) {
                markDirty(SphereParam.AreaGreatCircle.ordinal());
                updated = true;
            }
            if (canDerive(SphereParam.PerimeterGreatCircle, available)) {
                markDirty(SphereParam.PerimeterGreatCircle.ordinal());
                updated = true;
            }

            // available is extended after the pass rather than inside it. A row marked dirty in
            // this pass therefore becomes a source only on the next pass, which is why
            // Diameter-only input needs two passes to reach Area.
            available.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (updated);
    }

    /**
     * Tests and computes in one step: when param is missing from input but a source is present,
     * the matching derive method runs immediately and true is returned. Radius takes its source in
     * a fixed priority: Diameter, Area, Volume, great-circle area, then great-circle perimeter.
     * With both Diameter and Volume entered, the radius therefore comes from Diameter; every other
     * measure derives only from Radius.
     */
    private boolean canDerive(SphereParam param, ArrayList<Integer> input) {
        boolean res = false;
        if (input.contains(param.ordinal())) {
            return res;
        }

        switch (param) {
            case Radius:
                if (input.contains(SphereParam.Diameter.ordinal())) {
                    deriveRadiusFromDiameter();
                    res = true;
                } else if (input.contains(SphereParam.Area.ordinal())) {
                    deriveRadiusFromArea();
                    res = true;
                } else if (input.contains(SphereParam.Volume.ordinal())) {
                    deriveRadiusFromVolume();
                    res = true;
                } else if (input.contains(SphereParam.AreaGreatCircle.ordinal())) {
                    deriveRadiusFromAreaGreatCircle();
                    res = true;
                } else if (input.contains(SphereParam.PerimeterGreatCircle.ordinal())) {
                    deriveRadiusFromPerimeterGreatCircle();
                    res = true;
                }
                break;
            case Diameter:
                if (input.contains(SphereParam.Radius.ordinal())) {
                    deriveDiameter();
                    res = true;
                }
                break;
            case Area:
                if (input.contains(SphereParam.Radius.ordinal())) {
                    deriveArea();
                    res = true;
                }
                break;
            case Volume:
                if (input.contains(SphereParam.Radius.ordinal())) {
                    deriveVolume();
                    res = true;
                }
                break;
            case AreaGreatCircle:
                if (input.contains(SphereParam.Radius.ordinal())) {
                    deriveAreaGreatCircle();
                    res = true;
                }
                break;
            case PerimeterGreatCircle:
                if (input.contains(SphereParam.Radius.ordinal())) {
                    derivePerimeterGreatCircle();
                    res = true;
                }
                break;
        }
        return res;
    }

    /**
     * Records three steps into the Area cell: the symbolic formula, the formula with the radius
     * substituted, and the computed value, which is stored in second. For R = 3 the result is
     * 4·π·3² = 36π.
     */
    public void deriveArea() {
        if (radius == null) {
            return;
        }
        int cell = SphereParam.Area.ordinal();
        // beginEdit and endEdit bracket every step added to a cell's result. In each derive method
        // the early returns come before beginEdit, so no edit is left open.
        beginEdit(cell);

        // step 1 - General formula
        getResult(cell).addNode(new TokenNode(formulas.areaFormulaGeneric()));

        // substitute radius
        resetFormulas(cell, new int[]{SphereParam.Radius.ordinal()});
        getResult(cell).addNode(new TokenNode(formulas.areaFormula(radius)));

        // step 2 - 4 * pi * R^2
        Expression coef = Sum.scale(radius, new Fraction(2L));
        // Sum.scale receives the exponent 2 of R². The result is then multiplied by the
        // coefficient 4 and by a new Variable, the factors that areaFormula renders as 4·π·R².
        coef = Sum.product(coef, new Fraction2(4L));
        coef = Sum.product(coef, new Variable());

        second = coef;
        getResult(cell).addNode(new TokenNode(formulas.format(cell, second)));

        endEdit(cell);
    }

    /**
     * Same three-step pattern as deriveArea. For R = 3 the stored diameter is 3·2 = 6.
     */
    public void deriveDiameter() {
        if (radius == null) {
            return;
        }
        int cell = SphereParam.Diameter.ordinal();
        beginEdit(cell);

        // step 1 - General Formula
        getResult(cell).addNode(new TokenNode(formulas.diameterFormulaGeneric()));

        // substitute radius
        resetFormulas(cell, new int[]{SphereParam.Radius.ordinal()});
        getResult(cell).addNode(new TokenNode(formulas.diameterFormula(radius)));

        // step 2 - 2 * R
        diameter = Sum.product(radius, new Fraction2(2L));
        getResult(cell).addNode(new TokenNode(formulas.format(cell, diameter)));

        endEdit(cell);
    }

    /**
     * The step rows come from radiusFromVolumeFormula, which renders V = 4πR³/3 with V on the
     * left. R = 3 gives 4/3·π·27 = 36π.
     */
    public void deriveVolume() {
        if (radius == null) {
            return;
        }

        int cell = SphereParam.Volume.ordinal();
        beginEdit(cell);

        // step 1 - General formula
        getResult(cell).addNode(new TokenNode(formulas.radiusFromVolumeFormulaGeneric()));

        // step 2 - substitute radius
        resetFormulas(cell, new int[]{SphereParam.Radius.ordinal()});
        getResult(cell).addNode(new TokenNode(formulas.radiusFromVolumeFormula(radius)));

        // step 3 - 4/3 * pi * R^3
        Expression coef = Sum.scale(radius, new Fraction(3L));
        // After the exponent 3 is applied, the coefficient 4/3 is supplied as Fraction2(4, 3), and
        // the Variable factor is added last.
        coef = Sum.product(coef, new Fraction2(4L, 3L));
        coef = Sum.product(coef, new Variable());

        volume = coef;

        getResult(cell).addNode(new TokenNode(formulas.format(cell, volume)));

        endEdit(cell);
    }

    /**
     * Delegates to the circle solver by passing radius in as the circle's radius. When the
     * solver's Area cell is filled, its first step node, its value and its results are copied into
     * the AreaGreatCircle cell. When that cell is still null, no edit is opened and nothing is
     * recorded.
     */
    public void deriveAreaGreatCircle() {
        if (radius == null) {
            return;
        }

        // ensureGreatCircle calls clearAll on an existing solver, so values from an earlier
        // derivation are not left in it before the radius goes in.
        ensureGreatCircle();

        if (greatCircle == null) {
            return;
        }

        int cell = SphereParam.AreaGreatCircle.ordinal();
        greatCircle.createResult(GeometryMeasure.Radius.ordinal(), radius);
        if (greatCircle.getCell(GeometryMeasure.Area.ordinal()) != null) {
            beginEdit(cell);
            //basic step
            getResult(cell).addNode(greatCircle.getResult(GeometryMeasure.Area.ordinal()).getNode(0));

            // The value is then stored with setCell, which does not go through setInputWithChange
            // as the public setters do.
            resetFormulas(cell, new int[]{SphereParam.Radius.ordinal()});
            // op with subst
            setCell(cell, greatCircle.getCell(GeometryMeasure.Area.ordinal()));

            copyResultsWithDefault(cell, greatCircle.getResult(GeometryMeasure.Area.ordinal()), 0);

            endEdit(cell);
        }
    }

    /**
     * Mirrors deriveAreaGreatCircle, using the circle's Perimeter cell instead of its Area cell.
     */
    public void derivePerimeterGreatCircle() {
        if (radius == null) {
            return;
        }

        ensureGreatCircle();

        if (greatCircle == null) {
            return;
        }

        int cell = SphereParam.PerimeterGreatCircle.ordinal();
        greatCircle.createResult(GeometryMeasure.Radius.ordinal(), radius);
        if (greatCircle.getCell(GeometryMeasure.Perimeter.ordinal()) != null) {
            beginEdit(cell);
            //basic step
            getResult(cell).addNode(greatCircle.getResult(GeometryMeasure.Perimeter.ordinal()).getNode(0));

            resetFormulas(cell, new int[]{SphereParam.Radius.ordinal()});
            // op with subst
            setCell(cell, greatCircle.getCell(GeometryMeasure.Perimeter.ordinal()));

            copyResultsWithDefault(cell, greatCircle.getResult(GeometryMeasure.Perimeter.ordinal()), 0);

            endEdit(cell);
        }
    }

    /**
     * Halves the diameter by multiplying it by Fraction2(1, 2). D = 10 gives R = 5.
     */
    public void deriveRadiusFromDiameter() {
        if (diameter == null) {
            return;
        }

        int cell = SphereParam.Radius.ordinal();
        beginEdit(cell);

        // step 1 - General Formula
        getResult(cell).addNode(new TokenNode(formulas.radiusFromDiameterFormulaGeneric()));

        // step 2 - Substitute
        resetFormulas(cell, new int[]{SphereParam.Diameter.ordinal()});
        getResult(cell).addNode(new TokenNode(formulas.radiusFromDiameterFormula(diameter)));

        // step 3 - Simplify
        radius = Sum.product(diameter, new Fraction2(1L, 2L));

        getResult(cell).addNode(new TokenNode(formulas.format(cell, radius)));
        endEdit(cell);
    }

    /**
     * Builds R from the surface area held in second. A quarter of the area is combined with a
     * Fraction 1/2 operand in a division Sum, a Variable operand is added, and the whole is
     * simplified; the 1/2 corresponds to the square root in radiusFromAreaFormula. Worked through
     * that formula, an area of 36π gives √(36π/(4π)) = 3.
     */
    public void deriveRadiusFromArea() {
        if (second == null) {
            return;
        }

        int cell = SphereParam.Radius.ordinal();
        beginEdit(cell);

        // step 1 - General Formula
        getResult(cell).addNode(new TokenNode(formulas.radiusFromAreaFormulaGeneric()));

        // step 2 - Substitute
        resetFormulas(cell, new int[]{SphereParam.Area.ordinal()});
        getResult(cell).addNode(new TokenNode(formulas.radiusFromAreaFormula(second)));

        // step 3 - Simplify
        Expression coef = Sum.product(new Fraction2(1L, 4L), second.copy());
        radius = new Sum(coef, Sum.Operator.Division, new Fraction(1L, 2L));
        ((Sum) radius).addOperand(new Variable());

        radius.simplify();

        getResult(cell).addNode(new TokenNode(formulas.format(cell, radius)));
        endEdit(cell);
    }

    /**
     * The steps come from volumeFormula, which renders R = ∛(3V/(4π)). The value is three quarters
     * of the volume, combined with 1/3 and a Variable in the same Sum shape as
     * deriveRadiusFromArea. V = 36π gives ∛(3·36π/(4π)) = ∛27 = 3.
     */
    public void deriveRadiusFromVolume() {
        if (volume == null) {
            return;
        }

        int cell = SphereParam.Radius.ordinal();
        beginEdit(cell);

        // step 1 - General Formula
        getResult(cell).addNode(new TokenNode(formulas.volumeFormulaGeneric()));

        // step 2 - Substitute
        resetFormulas(cell, new int[]{SphereParam.Volume.ordinal()});
        getResult(cell).addNode(new TokenNode(formulas.volumeFormula(volume)));

        // step 3 - Simplify
        Expression coef = Sum.product(volume, new Fraction2(3L, 4L));
        radius = new Sum(coef, Sum.Operator.Division, new Fraction(1L, 3L));
        ((Sum) radius).addOperand(new Variable());

        radius.simplify();

        getResult(cell).addNode(new TokenNode(formulas.format(cell, radius)));
        endEdit(cell);
    }

    /**
     * Inverse of deriveAreaGreatCircle: the great-circle area goes in as the circle's area. If the
     * circle's Radius cell comes back filled, it becomes the sphere radius together with the
     * circle's steps.
     */
    public void deriveRadiusFromAreaGreatCircle() {
        if (areaGreatCircle == null) {
            return;
        }

        ensureGreatCircle();

        if (greatCircle == null) {
            return;
        }

        int cell = SphereParam.Radius.ordinal();
        greatCircle.createResult(GeometryMeasure.Area.ordinal(), areaGreatCircle);
        if (greatCircle.getCell(GeometryMeasure.Radius.ordinal()) != null) {
            beginEdit(cell);
            //basic step
            getResult(cell).addNode(greatCircle.getResult(GeometryMeasure.Radius.ordinal()).getNode(0));

            resetFormulas(cell, new int[]{SphereParam.AreaGreatCircle.ordinal()});
            // op with subst
            setCell(cell, greatCircle.getCell(GeometryMeasure.Radius.ordinal()));

            copyResultsWithDefault(cell, greatCircle.getResult(GeometryMeasure.Radius.ordinal()), 0);

            endEdit(cell);
        }
    }

    /**
     * Same as deriveRadiusFromAreaGreatCircle, but feeds the great-circle perimeter into the
     * circle's Perimeter cell.
     */
    public void deriveRadiusFromPerimeterGreatCircle() {
        if (perimeterGreatCircle == null) {
            return;
        }

        ensureGreatCircle();

        if (greatCircle == null) {
            return;
        }

        int cell = SphereParam.Radius.ordinal();

        greatCircle.createResult(GeometryMeasure.Perimeter.ordinal(), perimeterGreatCircle);
        if (greatCircle.getCell(GeometryMeasure.Radius.ordinal()) != null) {
            beginEdit(cell);
            //basic step
            getResult(cell).addNode(greatCircle.getResult(GeometryMeasure.Radius.ordinal()).getNode(0));

            resetFormulas(cell, new int[]{SphereParam.PerimeterGreatCircle.ordinal()});
            // op with subst
            setCell(cell, greatCircle.getCell(GeometryMeasure.Radius.ordinal()));

            copyResultsWithDefault(cell, greatCircle.getResult(GeometryMeasure.Radius.ordinal()), 0);

            endEdit(cell);
        }
    }

    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        // Returns three named groups of formulas rendered without substitutions. The middle group
        // is taken from the circle solver's own formulas.
        ArrayList<NodeGroup> res = new ArrayList<>();

        NodeGroup group = new NodeGroup();
        group.setName(Translator.translate("Wzory podstawowe"));
        group.addNode(new TokenNode(formulas.radiusFromVolumeFormulaGeneric()));
        group.addNode(new TokenNode(formulas.areaFormulaGeneric()));
        group.addNode(new TokenNode(formulas.diameterFormulaGeneric()));
        res.add(group);

        // Required before greatCircle.getFormulas(), because on the first call greatCircle is
        // still null; on later calls this also clears the solver.
        ensureGreatCircle();

        group = new NodeGroup();
        group.setName(Translator.translate("Koło wielkie"));
        group.addNode(new TokenNode(greatCircle.getFormulas().area()));
        group.addNode(new TokenNode(greatCircle.getFormulas().radiusFromArea()));
        res.add(group);

        group = new NodeGroup();
        group.setName(Translator.translate("Wzory uzupełniające"));
        group.addNode(new TokenNode(formulas.volumeFormulaGeneric()));
        group.addNode(new TokenNode(formulas.radiusFromAreaFormulaGeneric()));
        group.addNode(new TokenNode(formulas.radiusFromDiameterFormulaGeneric()));
        res.add(group);

        return res;
    }

    /**
     * On first use, builds circle labels whose Radius, Area and Perimeter cells take the sphere's
     * radius, great-circle area and great-circle perimeter entries from data, so the circle's
     * steps use the sphere's symbols. setManual(true) is applied only at creation, and later calls
     * just run clearAll on the existing solver.
     */
    private void ensureGreatCircle() {
        if (greatCircle == null) {
            CellStore labels = CircleFormulas.createLabels();
            labels.setCellValues(GeometryMeasure.Radius.ordinal(), data.lookup(SphereParam.Radius.ordinal()));
            labels.setCellValues(GeometryMeasure.Area.ordinal(), data.lookup(SphereParam.AreaGreatCircle.ordinal()));
            labels.setCellValues(GeometryMeasure.Perimeter.ordinal(), data.lookup(SphereParam.PerimeterGreatCircle.ordinal()));
            greatCircle = new CircleSolver(labels);
            greatCircle.setManual(true);
        } else {
            greatCircle.clearAll();
        }
    }

    @Override
    public boolean supportsEdit() {
        return true;
    }
}

/*
 * Validates and derives the quantities of a right circular cone: radius, diameter, height, slant
 * height, volume, total, lateral and base area, base perimeter, and the area and angles of the
 * isosceles axial cross-section. An entered value goes through createResult, where createResult3
 * narrows Bounds from the cells already known, often via a throwaway TriangleSolver, and only an
 * error-free value is stored through its setter. invalidate then calls canDerive repeatedly until
 * no row can be filled. Each filled row comes from a shared CircleSolver, a shared TriangleSolver
 * or a direct Sum expression, and ConeFormulas records the solution steps.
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

/**
 * The inherited first and second fields hold the base perimeter and the total surface area.
 * setCell, getCell, clearCaches, createResult and the two overridden setters all use this same
 * mapping, so it must stay consistent across them.
 */
public class ConeCalculator extends ShapeTaskBase {

    /**
     * Each Expression field holds one ConeParameter row; null means the row is neither entered nor
     * derived yet, and every derivation checks for null before using a field.
     */
    private Expression radius;
    private Expression diameter;
    private Expression height;
    /**
     * In the axial cross-section the slant height is each equal side of the isosceles triangle
     * (SideB and SideC), while the diameter is its base SideA.
     */
    private Expression lateralHeight;
    private Expression volume;
    private Expression areaLateral;
    private Expression areaBase;
    /**
     * Area of the axial cross-section triangle (TriangleQuantity.Area); for a cone this equals
     * radius times height.
     */
    private Expression areaCrossSection;
    /**
     * Base angle of the cross-section triangle (Beta); angleApex is the angle at the tip (Alpha),
     * and toTriangleProperty keeps this pairing.
     */
    private Expression angleCrossSection;
    private Expression angleApex;

    /**
     * Built on first use by ensureBaseSolver and then reused; each ensureBaseSolver call on an
     * existing instance clears it, so a derivation never sees inputs left from an earlier one.
     */
    private CircleSolver baseSolver;
    /**
     * Shared by deriveViaCrossSection and deriveViaCrossSectionPair; ensureCrossSectionSolver
     * clears it before each use. The validation code in createResult3 builds its own short-lived
     * TriangleSolver objects instead.
     */
    private TriangleSolver crossSectionSolver;
    /**
     * Supplies the textual formulas and worked solutions added to each derived row's result; it
     * shares data and labels with this instance.
     */
    private ConeFormulas formulas;

    /**
     * Uses the cell store from ConeFormulas.createDefinitions with the default cone labels.
     */
    public ConeCalculator() {
        this(ConeFormulas.createDefinitions());
    }

    /**
     * Pairs a caller-supplied cell store with the default labels from ConeFormulas.createLabels.
     */
    public ConeCalculator(CellStore cells) {
        this(cells, ConeFormulas.createLabels());
    }

    /**
     * data and labels must be assigned before ConeFormulas is created, because the formulas object
     * is built from them.
     */
    public ConeCalculator(CellStore data, LinkedHashMap<Integer, String> labels) {
        super();
        this.data = data;
        this.labels = labels;

        formulas = new ConeFormulas(this.data, this.labels);
    }

    @Override
    public String getTitle() {
        // The title goes through Translator, so the shown text depends on the active language.
        return Translator.translate("Stożek");
    }

    @Override
    public ShapeType getKeys() {
        // Identifies this task as the cone shape to the rest of the application.
        return ShapeType.Cone;
    }

    public Expression getRadius() {
        return radius;
    }

    /**
     * The previous value is captured first because setInputWithChange receives both old and new
     * values; every setter in this class follows the same pattern keyed by the ConeParameter
     * ordinal.
     */
    public void setRadius(Expression value) {
        Expression oldValue = radius;

        radius = value;
        setInputWithChange(ConeParameter.Radius.ordinal(), radius, oldValue);
    }

    public Expression getDiameter() {
        return diameter;
    }

    public void setDiameter(Expression value) {
        Expression oldValue = diameter;

        diameter = value;
        setInputWithChange(ConeParameter.Diameter.ordinal(), diameter, oldValue);
    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression value) {
        Expression oldValue = height;

        height = value;
        setInputWithChange(ConeParameter.Height.ordinal(), height, oldValue);
    }

    public Expression getVolume() {
        return volume;
    }

    public void setVolume(Expression value) {
        Expression oldValue = volume;

        volume = value;
        setInputWithChange(ConeParameter.Volume.ordinal(), volume, oldValue);
    }

    public Expression getAreaLateral() {
        return areaLateral;
    }

    public void setAreaLateral(Expression value) {
        Expression oldValue = areaLateral;

        areaLateral = value;
        setInputWithChange(ConeParameter.AreaLateral.ordinal(), areaLateral, oldValue);
    }

    public Expression getAreaBase() {
        return areaBase;
    }

    public void setAreaBase(Expression value) {
        Expression oldValue = areaBase;

        areaBase = value;
        setInputWithChange(ConeParameter.AreaBase.ordinal(), areaBase, oldValue);
    }

    public Expression getAreaCrossSection() {
        return areaCrossSection;
    }

    public void setAreaCrossSection(Expression value) {
        Expression oldValue = areaCrossSection;

        areaCrossSection = value;
        setInputWithChange(ConeParameter.AreaCrossSection.ordinal(), areaCrossSection, oldValue);
    }

    public Expression getLateralHeight() {
        return lateralHeight;
    }

    public void setLateralHeight(Expression value) {
        Expression oldValue = lateralHeight;

        lateralHeight = value;
        setInputWithChange(ConeParameter.LateralHeight.ordinal(), lateralHeight, oldValue);
    }

    public Expression getAngleCrossSection() {
        return angleCrossSection;
    }

    public void setAngleCrossSection(Expression value) {
        Expression oldValue = angleCrossSection;

        angleCrossSection = value;
        // Angle values are made visible before they are stored; the null check keeps clearing an
        // angle from failing.
        if (angleCrossSection != null) {
            angleCrossSection.setVisible(true);
        }
        setInputWithChange(ConeParameter.AngleCrossSection.ordinal(), angleCrossSection, oldValue);
    }

    public Expression getAngleApex() {
        return angleApex;
    }

    public void setAngleApex(Expression value) {
        Expression oldValue = angleApex;

        angleApex = value;
        if (angleApex != null) {
            angleApex.setVisible(true);
        }
        setInputWithChange(ConeParameter.AngleApex.ordinal(), angleApex, oldValue);
    }

    @Override
    public void setSecond(Expression value) {
        // The old value must be read before super.setSecond replaces second. The total-area row is
        // reported under ConeParameter.Area, not any base-class index.
        Expression oldValue = second;

        super.setSecond(value);
        setInputWithChange(ConeParameter.Area.ordinal(), second, oldValue);
    }

    @Override
    public void setFirst(Expression value) {
        // Same pattern as setSecond: first is captured, then the change is reported as the base
        // perimeter row.
        Expression oldValue = first;

        super.setFirst(value);
        setInputWithChange(ConeParameter.PerimeterBase.ordinal(), first, oldValue);
    }

    @Override
    public void clearAll() {
        // Every cone-specific field is reset here; the base class call handles whatever it owns,
        // including first and second.
        radius = null;
        diameter = null;
        height = null;
        volume = null;
        areaLateral = null;
        areaBase = null;
        areaCrossSection = null;
        lateralHeight = null;
        angleApex = null;
        angleCrossSection = null;
        super.clearAll();
    }

    @Override
    public void setCell(int id, Expression value) {
        // Stores a value without calling setInputWithChange, which is why the derivation methods
        // use it for computed rows. An id outside ConeParameter's range throws
        // ArrayIndexOutOfBoundsException from values()[id].
        var parameter = ConeParameter.values()[id];

        switch (parameter) {
            case Radius -> radius = value;
            case Height -> height = value;
            case Diameter -> diameter = value;
            case LateralHeight -> lateralHeight = value;
            case Area -> second = value;
            case AreaLateral -> areaLateral = value;
            case AreaBase -> areaBase = value;
            case Volume -> volume = value;
            case PerimeterBase -> first = value;
            case AreaCrossSection -> areaCrossSection = value;
            case AngleCrossSection -> angleCrossSection = value;
            case AngleApex -> angleApex = value;
        }
    }

    @Override
    public Validation createResult(int id, Expression value) {
        // Entry point for a user-entered value: the row is recalculated, then validated, and on
        // success stored through its setter. A Validation is returned only when it holds errors.
        var parameter = ConeParameter.values()[id];
        var result = (Validation) null;

        // recalculateRow runs before validation, so createResult3 sees the fields as they stand
        // after that row is reset.
        recalculateRow(id);

        result = createResult3(id, value);

        // Only a value without errors reaches the setters. A rejected value leaves every field
        // unchanged, and the Validation is returned for display.
        if (result.hasErrors() == false) {
            switch (parameter) {
                case Radius -> setRadius(value);
                case Height -> setHeight(value);
                case Diameter -> setDiameter(value);
                case LateralHeight -> setLateralHeight(value);
                case Area -> setSecond(value);
                case AreaLateral -> setAreaLateral(value);
                case AreaBase -> setAreaBase(value);
                case Volume -> setVolume(value);
                case PerimeterBase -> setFirst(value);
                case AreaCrossSection -> setAreaCrossSection(value);
                case AngleCrossSection -> setAngleCrossSection(value);
                case AngleApex -> setAngleApex(value);
            }
            // An accepted value yields no validation result
            result = null;
        }

        return result;
    }

    /**
     * Builds the allowed range for one entered value from the other known fields and checks it.
     * Each limit follows from cone geometry, for example slant height ≥ radius and lateral area =
     * π·r·l. A limit is written only when the entered value reaches or passes it, so checkRange
     * sees just the limits that matter.
     */
    private Validation createResult3(int id, Expression value) {
        var parameter = ConeParameter.values()[id];
        // The Validation is tied to the row id and its cell definition from data, so messages
        // attach to the right cell.
        var result = new Validation(id, data.getCell(id));

        // A null value skips all range checks and returns the Validation unchanged.
        if (value != null) {
            // Bounds is seeded from the numeric value of the expression; getScale returns that
            // value and is what every limit below is compared with.
            var bounds = new Bounds(value.evaluate());

            // NaN and infinite values skip the range logic entirely and get the error message in
            // the else branch.
            if (Double.isNaN(bounds.getScale()) == false
                    && Double.isInfinite(bounds.getScale()) == false) {
                // For a zero or negative entry an inclusive lower limit of 0 is set, so the later
                // checkRange compares the value against zero.
                if (bounds.getScale() <= 0) {
                    bounds.setMin(0);
                    bounds.setMinInclusive(true);
                }

                // Each case adds limits from the quantities already known for the cone; rows with
                // no case (such as Volume) get only the sign check above.
                switch (parameter) {
                    case Radius -> {
                        // The triangle solver is only worth building when at least one
                        // cross-section quantity is known; with none of them, the radius is
                        // limited only by the area checks below.
                        if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                            var solver = new TriangleSolver(ShapeType.IsoscelesTriangle);

                            // Both equal sides get the slant height, and the other known
                            // cross-section values go into their triangle cells; unknown fields
                            // pass as null.
                            solver.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), height);
                            solver.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);

                            {
                                // The triangle works on the diameter, so the radius is doubled
                                // first. Example: radius 3 becomes SideA 6, and the scale is set
                                // to 6 so the solver compares like with like.
                                var temp = Sum.product(value, new Fraction2(2));

                                bounds.setScale(temp.evaluate());
                                solver.applyConstraints(TriangleQuantity.SideA.ordinal(), temp, bounds);
                            }

                            // The triangle's base is the diameter, so its limits are halved for the radius
                            bounds.setScale(value.evaluate());
                            // The halving skips an unbounded maximum (Double.MAX_VALUE) and a zero
                            // minimum. Example: a side limit of 10 becomes a radius limit of 5.
                            if (bounds.getMax() < Double.MAX_VALUE) {
                                bounds.setMax(bounds.getMax() / 2);
                            }
                            if (bounds.getMin() > 0) {
                                bounds.setMin(bounds.getMin() / 2);
                            }
                        }

                        // Lateral area is π·r·l and the slant height is at least r, so r ≤
                        // √(A_L/π). Example: A_L = 100π gives q = 10, and a radius of 12 is capped
                        // at 10.
                        if (areaLateral != null) {
                            var q = MathUtils.power(areaLateral.evaluate() / Math.PI, 0.5d);

                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        // Total area is π·r·(r+l) ≥ 2π·r², so r ≤ √(S/(2π)). Example: S = 200π
                        // gives q = 10.
                        if (second != null) {
                            var q = MathUtils.power(second.evaluate() / (2 * Math.PI), 0.5d);

                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    }
                    case Height -> {
                        // The height is checked as the triangle's height to the base, with the
                        // diameter as SideA and the slant height only on SideB.
                        if (diameter != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                            var solver = new TriangleSolver(ShapeType.IsoscelesTriangle);

                            solver.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), diameter);
                            solver.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);

                            solver.applyConstraints(TriangleQuantity.HeightA.ordinal(), value, bounds);
                        }
                    }
                    case Diameter -> {
                        // The diameter is exactly the triangle base SideA, so the entered value
                        // and bounds go to the solver without scaling.
                        if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                            var solver = new TriangleSolver(ShapeType.IsoscelesTriangle);

                            solver.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), height);
                            solver.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);

                            solver.applyConstraints(TriangleQuantity.SideA.ordinal(), value, bounds);
                        }
                    }
                    case LateralHeight -> {
                        // The slant height is checked as the equal side SideB against the base,
                        // height, area and angles already known.
                        if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || diameter != null) {
                            var solver = new TriangleSolver(ShapeType.IsoscelesTriangle);

                            solver.setCell(TriangleQuantity.SideA.ordinal(), diameter);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), height);
                            solver.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);

                            solver.applyConstraints(TriangleQuantity.SideB.ordinal(), value, bounds);
                        }

                        // A_L = π·r·l with l ≥ r gives l ≥ √(A_L/π), so here the limit is a
                        // minimum. Example: A_L = 100π requires l ≥ 10.
                        if (areaLateral != null) {
                            var q = MathUtils.power(areaLateral.evaluate() / Math.PI, 0.5d);

                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }
                        }

                        // S = π·r·(r+l) ≤ 2π·l², so l ≥ √(S/(2π)). Example: S = 200π requires l ≥
                        // 10.
                        if (second != null) {
                            var q = MathUtils.power(second.evaluate() / (2 * Math.PI), 0.5d);

                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                    // Limits for the total area from each known part.
                    case Area -> {
                        if (areaBase != null) {
                            // Lateral area is never below base area, so S = A_B + A_L ≥ 2·A_B.
                            // Example: A_B = 30 gives a minimum of 60.
                            var q = areaBase.evaluate() * 2;

                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }
                        }

                        // S includes the lateral area, so S ≥ A_L.
                        if (areaLateral != null) {
                            var q = areaLateral.evaluate();

                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }

                            // S = A_B + A_L ≤ 2·A_L. Example: A_L = 50 allows S between 50 and
                            // 100.
                            q = areaLateral.evaluate() * 2;
                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        // The cross-section area is r·h, and r + l > h, so S = π·r·(r+l) ≥ π·r·h.
                        if (areaCrossSection != null) {
                            var q = areaCrossSection.evaluate() * Math.PI;

                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }
                        }

                        // With r ≤ l, S = π·r·(r+l) ≤ 2π·l².
                        if (lateralHeight != null) {
                            var q = MathUtils.power(lateralHeight.evaluate(), 2) * 2 * Math.PI;

                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        // With l ≥ r, S ≥ 2π·r². Example: r = 1 requires S ≥ 2π ≈ 6.28.
                        if (radius != null) {
                            var q = MathUtils.power(radius.evaluate(), 2) * 2 * Math.PI;

                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                    // Limits for the lateral area, mirroring the total-area case.
                    case AreaLateral -> {
                        if (second != null) {
                            var q = second.evaluate();

                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }

                            // A_L ≥ A_B means A_L is at least half the total. Example: S = 90
                            // allows A_L between 45 and 90.
                            q = second.evaluate() / 2;
                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }
                        }

                        // A_L = π·r·l ≥ π·r·h, which is π times the cross-section area.
                        if (areaCrossSection != null) {
                            var q = areaCrossSection.evaluate() * Math.PI;

                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }
                        }

                        // The lateral area cannot be smaller than the base area, because l ≥ r.
                        if (areaBase != null) {
                            var q = areaBase.evaluate();

                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }
                        }

                        // A_L = π·r·l ≤ π·l² since r ≤ l.
                        if (lateralHeight != null) {
                            var q = MathUtils.power(lateralHeight.evaluate(), 2) * Math.PI;

                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        // A_L ≥ π·r². Example: r = 2 requires A_L ≥ 4π ≈ 12.57.
                        if (radius != null) {
                            var q = MathUtils.power(radius.evaluate(), 2) * Math.PI;

                            if (bounds.getScale() <= q && bounds.getMin() <= q) {
                                bounds.setMin(q);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                    // The base area can be at most half the total and at most the lateral area; no
                    // lower limits are added here.
                    case AreaBase -> {
                        if (second != null) {
                            var q = second.evaluate() / 2;

                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        if (areaLateral != null) {
                            var q = areaLateral.evaluate();

                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    }
                    // The perimeter is validated through the triangle base SideA, so it is first
                    // turned into a side candidate.
                    case PerimeterBase -> {
                        if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                            var solver = new TriangleSolver(ShapeType.IsoscelesTriangle);

                            solver.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), height);
                            solver.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);

                            // The value is copied before it goes into the quotient, so simplify
                            // works on a new tree and leaves the caller's expression untouched.
                            Expression temp = new Sum(value.copy(), Sum.Operator.Division);
                            ((Sum) temp).addOperand(new Variable());
                            temp.simplify();

                            bounds.setScale(temp.evaluate());
                            solver.applyConstraints(TriangleQuantity.SideA.ordinal(), temp, bounds);

                            // Limits found for SideA are multiplied by Math.PI before checking
                            // against the perimeter; unbounded and zero limits are left as they
                            // are. Example: a side maximum of 4 becomes a perimeter maximum of
                            // about 12.57.
                            bounds.setScale(value.evaluate());
                            if (bounds.getMax() < Double.MAX_VALUE) {
                                bounds.setMax(bounds.getMax() * Math.PI);
                            }
                            if (bounds.getMin() > 0) {
                                bounds.setMin(bounds.getMin() * Math.PI);
                            }
                        }
                    }
                    // The cross-section area r·h is at most r·l, which is A_L/π, and A_L ≤ S, so
                    // both areas give a maximum.
                    case AreaCrossSection -> {
                        if (second != null) {
                            var q = second.evaluate() / Math.PI;

                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        if (areaLateral != null) {
                            var q = areaLateral.evaluate() / Math.PI;

                            if (bounds.getScale() >= q && bounds.getMax() >= q) {
                                bounds.setMax(q);
                                bounds.setMaxInclusive(true);
                            }
                        }

                        // The remaining cross-section quantities go to the solver with Area as the
                        // checked cell, so it can use whichever combination is complete.
                        if (height != null || diameter != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                            var solver = new TriangleSolver(ShapeType.IsoscelesTriangle);

                            solver.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), height);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), diameter);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);

                            solver.applyConstraints(TriangleQuantity.Area.ordinal(), value, bounds);
                        }
                    }
                    case AngleCrossSection -> {
                        // Angle rows always build a solver, even when every other field is null,
                        // and leave it to the solver to decide what limits follow.
                        var solver = new TriangleSolver(ShapeType.IsoscelesTriangle);

                        solver.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                        solver.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                        solver.setCell(TriangleQuantity.HeightA.ordinal(), height);
                        solver.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                        solver.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                        solver.setCell(TriangleQuantity.SideA.ordinal(), diameter);

                        solver.applyConstraints(TriangleQuantity.Beta.ordinal(), value, bounds);
                    }
                    case AngleApex -> {
                        var solver = new TriangleSolver(ShapeType.IsoscelesTriangle);

                        solver.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                        solver.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                        solver.setCell(TriangleQuantity.HeightA.ordinal(), height);
                        solver.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                        solver.setCell(TriangleQuantity.SideA.ordinal(), diameter);
                        solver.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);

                        solver.applyConstraints(TriangleQuantity.Alpha.ordinal(), value, bounds);
                    }
                }

                // Runs once for every numeric value, using whatever min, max and inclusiveness the
                // case above left in bounds.
                checkRange(result, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
            }
            else {
                // Non-numeric results such as NaN or infinity are rejected outright with a
                // translated error.
                result.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            }
        }

        return result;
    }

    @Override
    public void clearCaches() {
        // Only rows listed in dirtyRows are reset, so fields not listed there keep their values.
        for (var key : dirtyRows) {
            var parameter = ConeParameter.values()[key];

            switch (parameter) {
                case Radius -> radius = null;
                case Height -> height = null;
                case Diameter -> diameter = null;
                case LateralHeight -> lateralHeight = null;
                case Area -> second = null;
                case AreaLateral -> areaLateral = null;
                case AreaBase -> areaBase = null;
                case Volume -> volume = null;
                case PerimeterBase -> first = null;
                case AreaCrossSection -> areaCrossSection = null;
                case AngleCrossSection -> angleCrossSection = null;
                case AngleApex -> angleApex = null;
            }
        }

        super.clearCaches();
    }

    @Override
    public Expression getCell(int id) {
        // Returns null for rows that are neither entered nor derived; the derivation methods rely
        // on this to skip incomplete inputs.
        var parameter = ConeParameter.values()[id];
        var result = (Expression) null;

        switch (parameter) {
            case Radius -> result = getRadius();
            case Height -> result = getHeight();
            case Diameter -> result = getDiameter();
            case LateralHeight -> result = getLateralHeight();
            case Area -> result = getSecond();
            case AreaLateral -> result = getAreaLateral();
            case AreaBase -> result = getAreaBase();
            case Volume -> result = getVolume();
            case PerimeterBase -> result = getFirst();
            case AreaCrossSection -> result = getAreaCrossSection();
            case AngleCrossSection -> result = getAngleCrossSection();
            case AngleApex -> result = getAngleApex();
        }

        return result;
    }

    @Override
    protected void invalidate() {
        // Fixed-point loop that marks every row that can be derived from the entered rows and from
        // rows already derived.
        var both = (ArrayList<Integer>) null;
        var loop = true;

        // recomputeInputs runs first so that inputRows is current before it is copied.
        recomputeInputs();

        // Copies are used so that adding to both never changes inputRows or dirtyRows themselves.
        both = (ArrayList<Integer>) inputRows.clone();
        both.addAll((ArrayList<Integer>) dirtyRows.clone());
        // The order of the checks sets priority within a pass; for example Radius is tried before
        // Diameter, and Area before Volume.
        do {
            loop = false;

            if (canDerive(ConeParameter.Radius, both)) {
                markDirty(ConeParameter.Radius.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.Diameter, both)) {
                markDirty(ConeParameter.Diameter.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.LateralHeight, both)) {
                markDirty(ConeParameter.LateralHeight.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.Height, both)) {
                markDirty(ConeParameter.Height.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.Area, both)) {
                markDirty(ConeParameter.Area.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.Volume, both)) {
                markDirty(ConeParameter.Volume.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.AreaLateral, both)) {
                markDirty(ConeParameter.AreaLateral.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.AreaBase, both)) {
                markDirty(ConeParameter.AreaBase.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.PerimeterBase, both)) {
                markDirty(ConeParameter.PerimeterBase.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.AreaCrossSection, both)) {
                markDirty(ConeParameter.AreaCrossSection.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.AngleApex, both)) {
                markDirty(ConeParameter.AngleApex.ordinal());
                loop = true;
            }
            if (canDerive(ConeParameter.AngleCrossSection, both)) {
                markDirty(ConeParameter.AngleCrossSection.ordinal());
                loop = true;
            }

            // Whatever dirtyRows holds after the pass is appended to both. Rows marked during this
            // pass therefore count as known in the next one, and the loop stops after a pass in
            // which no rule fired.
            both.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (loop == true);
    }

    /**
     * For one target row, tries its derivation rules in a fixed order and runs the first one whose
     * source rows are all in cache. It returns true if a rule ran, and false if the row was
     * already known or nothing matched.
     */
    private boolean canDerive(ConeParameter row, ArrayList<Integer> cache) {
        var result = false;

        // A row already in cache is never derived again, which stops each row from being
        // recomputed in the same invalidate call.
        if (cache.contains(row.ordinal()) == false) {
            switch (row) {
                case Radius -> {
                    // Only this rule and Diameter-from-Radius add their target to cache at once.
                    // Other rows that come later in the same pass can then use the radius; every
                    // other rule's result becomes visible only in the next pass.
                    if (cache.contains(ConeParameter.Diameter.ordinal())) {
                        deriveViaBase(ConeParameter.Radius, ConeParameter.Diameter);
                        cache.add(ConeParameter.Radius.ordinal());
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.AreaBase.ordinal())) {
                        deriveViaBase(ConeParameter.Radius, ConeParameter.AreaBase);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.PerimeterBase.ordinal())) {
                        deriveViaBase(ConeParameter.Radius, ConeParameter.PerimeterBase);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.LateralHeight.ordinal()) && cache.contains(ConeParameter.AreaLateral.ordinal())) {
                        deriveLateralArea(ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.AreaCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Radius, ConeParameter.AreaCrossSection, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Radius, ConeParameter.LateralHeight, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Radius, ConeParameter.AngleCrossSection, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Radius, ConeParameter.AngleApex, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.LateralHeight.ordinal()) && cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Radius, ConeParameter.AngleCrossSection, ConeParameter.LateralHeight);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.LateralHeight.ordinal()) && cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Radius, ConeParameter.AngleApex, ConeParameter.LateralHeight);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Volume.ordinal()) && cache.contains(ConeParameter.Height.ordinal())) {
                        deriveVolumeFrom(ConeParameter.Radius, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.LateralHeight.ordinal()) && cache.contains(ConeParameter.AreaCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Radius, ConeParameter.AreaCrossSection, ConeParameter.LateralHeight);
                        result = true;
                    }
                }
                case Height -> {
                    // Volume with radius or with base area is tried first; after that comes every
                    // triangle pairing that includes a side, the height partner or an angle.
                    if (cache.contains(ConeParameter.Volume.ordinal()) && cache.contains(ConeParameter.Radius.ordinal())) {
                        deriveVolumeFrom(ConeParameter.Height, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Volume.ordinal()) && cache.contains(ConeParameter.AreaBase.ordinal())) {
                        deriveVolumeFrom(ConeParameter.Height, ConeParameter.AreaBase);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.AreaCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Height, ConeParameter.AreaCrossSection, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Height, ConeParameter.LateralHeight, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Height, ConeParameter.AngleCrossSection, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Height, ConeParameter.AngleApex, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.LateralHeight.ordinal()) && cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Height, ConeParameter.AngleCrossSection, ConeParameter.LateralHeight);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.LateralHeight.ordinal()) && cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Height, ConeParameter.AngleApex, ConeParameter.LateralHeight);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.LateralHeight.ordinal()) && cache.contains(ConeParameter.AreaCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.Height, ConeParameter.AreaCrossSection, ConeParameter.LateralHeight);
                        result = true;
                    }
                }
                case Diameter -> {
                    // The diameter is added to cache at once, mirroring the Radius rule above.
                    if (cache.contains(ConeParameter.Radius.ordinal())) {
                        deriveViaBase(ConeParameter.Diameter, ConeParameter.Radius);
                        cache.add(ConeParameter.Diameter.ordinal());
                        result = true;
                    }
                }
                case LateralHeight -> {
                    // The first rule inverts lateral area = π·r·l for l, and the second inverts
                    // total area S = π·r·(r+l).
                    if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.AreaLateral.ordinal())) {
                        deriveLateralArea(row);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.Area.ordinal())) {
                        computeLateralHeight();
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.Height.ordinal())) {
                        deriveViaCrossSection(ConeParameter.LateralHeight, ConeParameter.Height, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.LateralHeight, ConeParameter.AngleCrossSection, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSection(ConeParameter.LateralHeight, ConeParameter.AngleApex, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.LateralHeight, ConeParameter.AngleCrossSection, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSection(ConeParameter.LateralHeight, ConeParameter.AngleApex, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.AreaCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.LateralHeight, ConeParameter.AreaCrossSection, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.AreaCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.LateralHeight, ConeParameter.AreaCrossSection, ConeParameter.Height);
                        result = true;
                    }
                }
                case Area -> {
                    // Radius with slant height is preferred over adding the lateral and base
                    // areas.
                    if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        computeTotalAreaFromLateral();
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.AreaLateral.ordinal()) && cache.contains(ConeParameter.AreaBase.ordinal())) {
                        computeTotalArea();
                        result = true;
                    }
                }
                case AreaLateral -> {
                    // Radius with slant height gives π·r·l directly; otherwise the lateral area is
                    // the total minus the base.
                    if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        computeLateralAreaFromRadius();
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Area.ordinal()) && cache.contains(ConeParameter.AreaBase.ordinal())) {
                        computeLateralArea();
                        result = true;
                    }
                }
                case AreaBase -> {
                    // The base circle alone fixes the base area from the radius; volume with
                    // height and the area difference are fallbacks.
                    if (cache.contains(ConeParameter.Radius.ordinal())) {
                        deriveViaBase(ConeParameter.AreaBase, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Volume.ordinal()) && cache.contains(ConeParameter.Height.ordinal())) {
                        deriveVolumeFrom(ConeParameter.AreaBase, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Area.ordinal()) && cache.contains(ConeParameter.AreaLateral.ordinal())) {
                        computeBaseArea();
                        result = true;
                    }
                }
                case Volume -> {
                    // Either the base area or the radius can supply the base term, and each needs
                    // the height.
                    if (cache.contains(ConeParameter.AreaBase.ordinal()) && cache.contains(ConeParameter.Height.ordinal())) {
                        deriveVolume(ConeParameter.AreaBase);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.Height.ordinal())) {
                        deriveVolume(ConeParameter.Radius);
                        result = true;
                    }
                }
                case PerimeterBase -> {
                    // Any known radius gives the base perimeter through the circle solver.
                    if (cache.contains(ConeParameter.Radius.ordinal())) {
                        deriveViaBase(ConeParameter.PerimeterBase, ConeParameter.Radius);
                        result = true;
                    }
                }
                case AreaCrossSection -> {
                    // Any two of radius, height and slant height, or one of them with an angle,
                    // fix the cross-section triangle and so its area.
                    if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.Height.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AreaCrossSection, ConeParameter.Height, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AreaCrossSection, ConeParameter.LateralHeight, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AreaCrossSection, ConeParameter.AngleCrossSection, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AreaCrossSection, ConeParameter.AngleApex, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AreaCrossSection, ConeParameter.LateralHeight, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AreaCrossSection, ConeParameter.AngleCrossSection, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AreaCrossSection, ConeParameter.AngleApex, ConeParameter.Height);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.LateralHeight.ordinal()) && cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AreaCrossSection, ConeParameter.AngleCrossSection, ConeParameter.LateralHeight);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.LateralHeight.ordinal()) && cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AreaCrossSection, ConeParameter.AngleApex, ConeParameter.LateralHeight);
                        result = true;
                    }
                }
                case AngleCrossSection -> {
                    // In an isosceles triangle the apex angle and base angle determine each other,
                    // so one angle alone is enough.
                    if (cache.contains(ConeParameter.AngleApex.ordinal())) {
                        deriveViaCrossSectionPair(ConeParameter.AngleCrossSection, ConeParameter.AngleApex);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.Height.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AngleCrossSection, ConeParameter.Height, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AngleCrossSection, ConeParameter.LateralHeight, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AngleCrossSection, ConeParameter.LateralHeight, ConeParameter.Height);
                        result = true;
                    }
                }
                case AngleApex -> {
                    if (cache.contains(ConeParameter.AngleCrossSection.ordinal())) {
                        deriveViaCrossSectionPair(ConeParameter.AngleApex, ConeParameter.AngleCrossSection);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.Height.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AngleApex, ConeParameter.Height, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Radius.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AngleApex, ConeParameter.LateralHeight, ConeParameter.Radius);
                        result = true;
                    }
                    else if (cache.contains(ConeParameter.Height.ordinal()) && cache.contains(ConeParameter.LateralHeight.ordinal())) {
                        deriveViaCrossSection(ConeParameter.AngleApex, ConeParameter.LateralHeight, ConeParameter.Height);
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Fills a base-circle row (radius, diameter, base area or perimeter) from one other
     * base-circle row. It maps both to the circle's measures and copies the circle solver's value
     * and solution into the cone row.
     */
    public void deriveViaBase(ConeParameter row, ConeParameter id) {
        var input = getCell(id.ordinal());

        if (input != null) {
            ensureBaseSolver();
            if (baseSolver != null) {
                var output = row.ordinal();
                // Any ConeParameter other than AreaBase, PerimeterBase or Diameter maps to Radius,
                // for the input and output alike.
                var inputGeneric = (id == ConeParameter.AreaBase) ? GeometryMeasure.Area
                        : (id == ConeParameter.PerimeterBase) ? GeometryMeasure.Perimeter
                        : (id == ConeParameter.Diameter) ? GeometryMeasure.Diameter : GeometryMeasure.Radius;
                var outputGeneric = (row == ConeParameter.AreaBase) ? GeometryMeasure.Area
                        : (row == ConeParameter.PerimeterBase) ? GeometryMeasure.Perimeter
                        : (row == ConeParameter.Diameter) ? GeometryMeasure.Diameter : GeometryMeasure.Radius;

                // createResult on the circle solver is expected to fill the other circle cells; if
                // the wanted output stays null, the cone row is left untouched.
                baseSolver.createResult(inputGeneric.ordinal(), input);
                if (baseSolver.getCell(outputGeneric.ordinal()) != null) {
                    // The output row is changed only between beginEdit and endEdit: the first node
                    // of the circle's solution is added, the cone's source row goes to
                    // resetFormulas, and then the value and remaining results are copied.
                    beginEdit(output);
                    getResult(output).addNode(baseSolver.getResult(outputGeneric.ordinal()).getNode(0));
                    resetFormulas(output, new int[]{id.ordinal()});
                    setCell(output, baseSolver.getCell(outputGeneric.ordinal()));
                    copyResultsWithDefault(output, baseSolver.getResult(outputGeneric.ordinal()), 0);
                    endEdit(output);
                }
            }
        }
    }

    /**
     * Fills a row from two others through the shared isosceles triangle of the axial
     * cross-section. It feeds both sources into the triangle solver and copies out the matching
     * triangle cell, halving it when the radius is wanted.
     */
    public void deriveViaCrossSection(ConeParameter row, ConeParameter id1, ConeParameter id2) {
        // The cross-section triangle works with the diameter in place of the radius
        var input1 = (id1 == ConeParameter.Radius) ? ConeParameter.Diameter : id1;
        var input2 = (id2 == ConeParameter.Radius) ? ConeParameter.Diameter : id2;
        var value1 = getCell(input1.ordinal());
        var value2 = getCell(input2.ordinal());

        // Because a radius source is read from the diameter cell, this does nothing unless the
        // diameter row is already filled.
        if (value1 != null && value2 != null) {
            ensureCrossSectionSolver();
            if (crossSectionSolver != null) {
                var output = row.ordinal();
                // output2 is the triangle-facing row used to pick the solver cell, while output is
                // still the cone row being written.
                var output2 = (row == ConeParameter.Radius) ? ConeParameter.Diameter : row;
                var inputGeneric1 = toTriangleProperty(input1);
                var inputGeneric2 = toTriangleProperty(input2);
                var outputGeneric = toTriangleProperty(output2);

                // Both inputs are entered into a freshly cleared solver; the order does not change
                // which cells it can fill, only which inputs it has.
                crossSectionSolver.createResult(inputGeneric1.ordinal(), value1);
                crossSectionSolver.createResult(inputGeneric2.ordinal(), value2);
                if (crossSectionSolver.getCell(outputGeneric.ordinal()) != null) {
                    beginEdit(output);
                    getResult(output).addNode(crossSectionSolver.getResult(outputGeneric.ordinal()).getNode(0));
                    // The original ids are passed, so a radius source is recorded as Radius even
                    // though the diameter was fed to the solver.
                    resetFormulas(output, new int[]{id1.ordinal(), id2.ordinal()});
                    if (row == ConeParameter.Radius) {
                        // The solver gives the diameter, so the radius is half of it. Example:
                        // SideA 6 stores radius 3, and a final formatted line shows that halved
                        // value.
                        var temp = Sum.product(crossSectionSolver.getCell(outputGeneric.ordinal()), new Fraction2(1, 2));

                        setCell(output, temp);
                        copyResultsWithDefault(output, crossSectionSolver.getResult(outputGeneric.ordinal()), 0);
                        getResult(output).addNode(new TokenNode(formulas.format(output, getCell(output))));
                    } else {
                        setCell(output, crossSectionSolver.getCell(outputGeneric.ordinal()));
                        copyResultsWithDefault(output, crossSectionSolver.getResult(outputGeneric.ordinal()), 0);
                    }
                    endEdit(output);
                }
            }
        }
    }

    /**
     * Derives one cross-section angle from the other using only the triangle solver and a single
     * input.
     */
    public void deriveViaCrossSectionPair(ConeParameter row, ConeParameter id) {
        var input = getCell(id.ordinal());

        if (input != null) {
            ensureCrossSectionSolver();
            if (crossSectionSolver != null) {
                var output = row.ordinal();
                var inputGeneric = toTriangleProperty(id);
                var outputGeneric = toTriangleProperty(row);

                crossSectionSolver.createResult(inputGeneric.ordinal(), input);
                if (crossSectionSolver.getCell(outputGeneric.ordinal()) != null) {
                    beginEdit(output);
                    getResult(output).addNode(crossSectionSolver.getResult(outputGeneric.ordinal()).getNode(0));
                    resetFormulas(output, new int[]{id.ordinal()});
                    setCell(output, crossSectionSolver.getCell(outputGeneric.ordinal()));
                    copyResultsWithDefault(output, crossSectionSolver.getResult(outputGeneric.ordinal()), 0);
                    endEdit(output);
                }
            }
        }
    }

    /**
     * Computes the volume from the height and either the radius (when row is Radius) or the base
     * area (any other row). It writes the volume field directly, along with a general formula, a
     * worked substitution and the formatted result.
     */
    public void deriveVolume(ConeParameter row) {
        var v1 = (row == ConeParameter.Radius) ? radius : areaBase;
        var v2 = height;

        if (v1 != null && v2 != null) {
            var output = ConeParameter.Volume.ordinal();

            beginEdit(output);
            if (row == ConeParameter.Radius) {
                getResult(output).addNode(new TokenNode(formulas.getVolumeSolution()));
                resetFormulas(output, new int[]{ConeParameter.Height.ordinal(), row.ordinal()});
                getResult(output).addNode(new TokenNode(formulas.buildVolumeSolution(v1, v2)));
                // The radius term is scaled by Fraction(2) and multiplied by a Variable node, and
                // the height is multiplied by one third.
                volume = Sum.product(Sum.product(Sum.scale(v1, new Fraction(2)), new Variable()),
                        Sum.product(v2, new Fraction2(1, 3)));
            } else {
                getResult(output).addNode(new TokenNode(formulas.getVolumeFromBaseSolution()));
                resetFormulas(output, new int[]{ConeParameter.Height.ordinal(), row.ordinal()});
                getResult(output).addNode(new TokenNode(formulas.buildVolumeFromBaseSolution(v1, v2)));
                // V = A_B·h/3. Example: base area 12 and height 5 give 20.
                volume = Sum.product(v1, Sum.product(v2, new Fraction2(1, 3)));
            }
            getResult(output).addNode(new TokenNode(formulas.format(output, volume)));
            endEdit(output);
        }
    }

    /**
     * Solves the volume formula for radius, height or base area, whichever row is named. id names
     * the other known row; the volume must be set.
     */
    public void deriveVolumeFrom(ConeParameter row, ConeParameter id) {
        var v1 = (id == ConeParameter.Radius) ? radius : ((id == ConeParameter.Height) ? height : areaBase);
        var v2 = volume;

        if (v1 != null && v2 != null) {
            var output = row.ordinal();
            var result = (Expression) null;

            beginEdit(output);
            if (row == ConeParameter.Radius) {
                getResult(output).addNode(new TokenNode(formulas.getVolumeSolution()));
                getResult(output).addNode(new TokenNode(formulas.getRadiusSolution()));
                resetFormulas(output, new int[]{ConeParameter.Volume.ordinal(), id.ordinal()});
                getResult(output).addNode(new TokenNode(formulas.buildRadiusSolution(v2, v1)));
                // Builds three times the volume as a quotient whose divisors include the height
                // times a Variable node, then simplifies. This branch reads the height field
                // directly rather than v1.
                result = new Sum(Sum.product(v2, new Fraction2(3)), Sum.Operator.Division, new Fraction(1, 2));
                ((Sum) result).addOperand(Sum.product(height, new Variable()));
                result.simplify();
            } else if (id == ConeParameter.Radius && row == ConeParameter.Height) {
                getResult(output).addNode(new TokenNode(formulas.getVolumeSolution()));
                getResult(output).addNode(new TokenNode(formulas.getHeightSolution()));
                resetFormulas(output, new int[]{ConeParameter.Volume.ordinal(), id.ordinal()});
                getResult(output).addNode(new TokenNode(formulas.buildHeightSolution(v2, v1)));
                // Height from radius: 3V divided by the scaled radius times a Variable node.
                result = new Sum(Sum.product(v2, new Fraction2(3)), Sum.Operator.Division);
                ((Sum) result).addOperand(Sum.product(Sum.scale(radius, new Fraction(2)), new Variable()));
                result.simplify();
            } else {
                getResult(output).addNode(new TokenNode(formulas.getVolumeFromBaseSolution()));
                getResult(output).addNode(new TokenNode(formulas.solveBaseFor(output)));
                resetFormulas(output, new int[]{ConeParameter.Volume.ordinal(), id.ordinal()});
                getResult(output).addNode(new TokenNode(formulas.buildBaseSolutionFor(output, v2, v1)));
                // 3V divided by the other known factor; v1 is copied so the divisor tree is not
                // shared with its field. Example: V = 20 with base area 12 gives height 5.
                result = new Sum(Sum.product(v2, new Fraction2(3)), Sum.Operator.Division);
                ((Sum) result).addOperand(v1.copy());
                result.simplify();
            }
            // Unlike deriveVolume, the result is stored through setCell because the output row
            // varies.
            setCell(output, result);
            getResult(output).addNode(new TokenNode(formulas.format(output, result)));
            endEdit(output);
        }
    }

    /**
     * Total area as the sum of base and lateral areas; both must be set.
     */
    public void computeTotalArea() {
        if (areaBase != null && areaLateral != null) {
            var output = ConeParameter.Area.ordinal();

            beginEdit(output);
            getResult(output).addNode(new TokenNode(formulas.getTotalAreaSolution()));
            resetFormulas(output, new int[]{ConeParameter.AreaBase.ordinal(), ConeParameter.AreaLateral.ordinal()});
            getResult(output).addNode(new TokenNode(formulas.buildTotalAreaSolution(areaBase, areaLateral)));
            // S = A_B + A_L. Example: 30 and 60 give 90.
            second = Sum.sum(areaBase, areaLateral);
            getResult(output).addNode(new TokenNode(formulas.format(output, second)));
            endEdit(output);
        }
    }

    /**
     * Base area from total and lateral areas; the steps show the total-area formula before its
     * rearrangement.
     */
    public void computeBaseArea() {
        if (second != null && areaLateral != null) {
            var output = ConeParameter.AreaBase.ordinal();

            beginEdit(output);
            getResult(output).addNode(new TokenNode(formulas.getTotalAreaSolution()));
            getResult(output).addNode(new TokenNode(formulas.getBaseAreaSolution()));
            resetFormulas(output, new int[]{ConeParameter.Area.ordinal(), ConeParameter.AreaLateral.ordinal()});
            getResult(output).addNode(new TokenNode(formulas.buildBaseAreaSolution(second, areaLateral)));
            // Subtraction is built as adding the lateral area times −1. Example: S = 90, A_L = 60
            // gives 30.
            areaBase = Sum.sum(second, Sum.product(areaLateral, new Fraction2(-1)));
            getResult(output).addNode(new TokenNode(formulas.format(output, areaBase)));
            endEdit(output);
        }
    }

    /**
     * Lateral area as total minus base, built the same way as computeBaseArea.
     */
    public void computeLateralArea() {
        if (second != null && areaBase != null) {
            var output = ConeParameter.AreaLateral.ordinal();

            beginEdit(output);
            getResult(output).addNode(new TokenNode(formulas.getTotalAreaSolution()));
            getResult(output).addNode(new TokenNode(formulas.getLateralAreaFromTotalSolution()));
            resetFormulas(output, new int[]{ConeParameter.Area.ordinal(), ConeParameter.AreaBase.ordinal()});
            getResult(output).addNode(new TokenNode(formulas.buildLateralAreaFromTotalSolution(second, areaBase)));
            // The base area is negated first and then added to the total. Example: S = 90, A_B =
            // 30 gives 60.
            var temp = Sum.product(areaBase, new Fraction2(-1));
            areaLateral = Sum.sum(second, temp);
            getResult(output).addNode(new TokenNode(formulas.format(output, areaLateral)));
            endEdit(output);
        }
    }

    /**
     * Total area from radius and slant height, built as (r · Variable) · (r + l).
     */
    public void computeTotalAreaFromLateral() {
        if (radius != null && lateralHeight != null) {
            var output = ConeParameter.Area.ordinal();

            beginEdit(output);
            getResult(output).addNode(new TokenNode(formulas.getAreaSolution()));
            resetFormulas(output, new int[]{ConeParameter.Radius.ordinal(), ConeParameter.LateralHeight.ordinal()});
            getResult(output).addNode(new TokenNode(formulas.buildAreaSolution(radius, lateralHeight)));
            second = Sum.product(Sum.product(radius, new Variable()), Sum.sum(radius, lateralHeight));
            getResult(output).addNode(new TokenNode(formulas.format(output, second)));
            endEdit(output);
        }
    }

    /**
     * Inverts the total-area formula: l = S/(r · Variable) − r.
     */
    public void computeLateralHeight() {
        if (radius != null && second != null) {
            var output = ConeParameter.LateralHeight.ordinal();

            beginEdit(output);
            getResult(output).addNode(new TokenNode(formulas.getAreaSolution()));
            getResult(output).addNode(new TokenNode(formulas.getLateralHeightSolution()));
            resetFormulas(output, new int[]{ConeParameter.Area.ordinal(), ConeParameter.Radius.ordinal()});
            getResult(output).addNode(new TokenNode(formulas.buildLateralHeightSolution(second, radius)));
            // The total area is copied before dividing, so simplify does not alter the stored
            // second field.
            var temp1 = new Sum(second.copy(), Sum.Operator.Division);
            ((Sum) temp1).addOperand(Sum.product(radius, new Variable()));
            temp1.simplify();
            var temp2 = Sum.product(radius, new Fraction2(-1));
            // The negated radius is added to the quotient to finish the subtraction.
            lateralHeight = Sum.sum(temp1, temp2);
            getResult(output).addNode(new TokenNode(formulas.format(output, lateralHeight)));
            endEdit(output);
        }
    }

    /**
     * Lateral area from radius and slant height, built as r · Variable · l.
     */
    public void computeLateralAreaFromRadius() {
        if (radius != null && lateralHeight != null) {
            var output = ConeParameter.AreaLateral.ordinal();

            beginEdit(output);
            getResult(output).addNode(new TokenNode(formulas.getLateralAreaSolution()));
            resetFormulas(output, new int[]{ConeParameter.Radius.ordinal(), ConeParameter.LateralHeight.ordinal()});
            getResult(output).addNode(new TokenNode(formulas.buildLateralAreaSolution(radius, lateralHeight)));
            areaLateral = Sum.product(Sum.product(radius, new Variable()), lateralHeight);
            getResult(output).addNode(new TokenNode(formulas.format(output, areaLateral)));
            endEdit(output);
        }
    }

    /**
     * Inverts the lateral-area formula for the radius or the slant height: the result is A_L
     * divided by the other one times a Variable node.
     */
    public void deriveLateralArea(ConeParameter row) {
        // If row is Radius the known factor is the slant height; for any other row the radius is
        // used.
        var id = (row == ConeParameter.Radius) ? ConeParameter.LateralHeight : ConeParameter.Radius;
        var value = getCell(id.ordinal());

        if (value != null && areaLateral != null) {
            var output = row.ordinal();

            beginEdit(output);
            getResult(output).addNode(new TokenNode(formulas.getLateralAreaSolution()));
            getResult(output).addNode(new TokenNode(formulas.solveFor(output)));
            resetFormulas(output, new int[]{ConeParameter.AreaLateral.ordinal(), id.ordinal()});
            getResult(output).addNode(new TokenNode(formulas.buildSolutionFor(output, areaLateral, value)));
            // The lateral area is copied into the quotient, so simplify leaves the areaLateral
            // field intact.
            Expression temp = new Sum(areaLateral.copy(), Sum.Operator.Division);
            ((Sum) temp).addOperand(Sum.product(value, new Variable()));
            temp.simplify();

            setCell(output, temp);
            getResult(output).addNode(new TokenNode(formulas.format(output, temp)));
            endEdit(output);
        }
    }

    /**
     * Builds the formula reference shown for the cone in five named groups: volume, total area,
     * base area, lateral area and supplementary formulas.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        var result = new ArrayList<NodeGroup>();

        {
            var temp = new NodeGroup();

            temp.setName(Translator.translate("Objętość"));
            temp.addNode(new TokenNode(formulas.getVolumeFromBaseSolution()));
            temp.addNode(new TokenNode(formulas.getVolumeSolution()));
            result.add(temp);
        }

        {
            var temp = new NodeGroup();

            temp.setName(Translator.translate("Pole powierzchni"));
            temp.addNode(new TokenNode(formulas.getTotalAreaSolution()));
            temp.addNode(new TokenNode(formulas.getAreaSolution()));
            result.add(temp);
        }

        {
            var temp = new NodeGroup();

            temp.setName(Translator.translate("Pole podstawy"));
            // The base-area formula comes from the circle solver, so the solver is created here if
            // needed; on later calls this also clears it.
            ensureBaseSolver();
            temp.addNode(new TokenNode(baseSolver.getFormulas().area()));
            result.add(temp);
        }

        {
            var temp = new NodeGroup();

            temp.setName(Translator.translate("Pole powierzchni bocznej"));
            temp.addNode(new TokenNode(formulas.getLateralAreaSolution(), 1));
            temp.addNode(new TokenNode(formulas.solveFor(ConeParameter.Radius.ordinal())));
            temp.addNode(new TokenNode(formulas.solveFor(ConeParameter.LateralHeight.ordinal())));
            result.add(temp);
        }

        {
            var temp = new NodeGroup();

            temp.setName(Translator.translate("Wzory uzupełniające"));
            temp.addNode(new TokenNode(formulas.getRadiusSolution()));
            temp.addNode(new TokenNode(formulas.getHeightSolution()));
            temp.addNode(new TokenNode(formulas.getLateralHeightSolution()));
            result.add(temp);
        }

        return result;
    }

    /**
     * Creates the circle solver on first use, linking its radius, diameter, area and perimeter
     * labels to the cone's rows; later calls just clear it.
     */
    private void ensureBaseSolver() {
        if (baseSolver == null) {
            var temp = CircleFormulas.createLabels();

            // Each circle measure takes the cone row's entry from data.lookup, so circle steps
            // appear under the cone's own labels.
            temp.setCellValues(GeometryMeasure.Radius.ordinal(), data.lookup(ConeParameter.Radius.ordinal()));
            temp.setCellValues(GeometryMeasure.Diameter.ordinal(), data.lookup(ConeParameter.Diameter.ordinal()));
            temp.setCellValues(GeometryMeasure.Area.ordinal(), data.lookup(ConeParameter.AreaBase.ordinal()));
            temp.setCellValues(GeometryMeasure.Perimeter.ordinal(), data.lookup(ConeParameter.PerimeterBase.ordinal()));
            baseSolver = new CircleSolver(temp);
        }
        else {
            // Clearing drops the inputs from the previous derivation, which createResult would
            // otherwise combine with the new one.
            baseSolver.clearAll();
        }
    }

    /**
     * Creates the cross-section triangle solver on first use, linking each triangle cell to the
     * matching cone row; later calls clear it instead.
     */
    private void ensureCrossSectionSolver() {
        if (crossSectionSolver == null) {
            // The label table is built around the apex angle Alpha, which this class maps to
            // angleApex.
            var temp = IsoscelesTriangle.createTable(TriangleQuantity.Alpha, true);

            // Base, equal side, height, area and both angles are tied to diameter, slant height,
            // height, cross-section area, apex angle and base angle.
            temp.setCellValues(TriangleQuantity.SideA.ordinal(), data.lookup(ConeParameter.Diameter.ordinal()));
            temp.setCellValues(TriangleQuantity.SideB.ordinal(), data.lookup(ConeParameter.LateralHeight.ordinal()));
            temp.setCellValues(TriangleQuantity.HeightA.ordinal(), data.lookup(ConeParameter.Height.ordinal()));
            temp.setCellValues(TriangleQuantity.Area.ordinal(), data.lookup(ConeParameter.AreaCrossSection.ordinal()));
            temp.setCellValues(TriangleQuantity.Alpha.ordinal(), data.lookup(ConeParameter.AngleApex.ordinal()));
            temp.setCellValues(TriangleQuantity.Beta.ordinal(), data.lookup(ConeParameter.AngleCrossSection.ordinal()));

            crossSectionSolver = new TriangleSolver(ShapeType.IsoscelesTriangle, temp);
            ((IsoscelesTriangle) crossSectionSolver.getCalculator()).setPrimarySideLines(
                    data.lookup(ConeParameter.Radius.ordinal()));
        }
        else {
            // Clearing ensures only the inputs given by the next deriveViaCrossSection or
            // deriveViaCrossSectionPair call are present.
            crossSectionSolver.clearAll();
        }
    }

    /**
     * Maps cone rows to triangle cells; Radius, Volume and the areas other than the cross-section
     * return null, so callers map Radius to Diameter before calling.
     */
    private TriangleQuantity toTriangleProperty(ConeParameter cell) {
        var result = (TriangleQuantity) null;

        switch (cell) {
            case Height -> result = TriangleQuantity.HeightA;
            case Diameter -> result = TriangleQuantity.SideA;
            case LateralHeight -> result = TriangleQuantity.SideB;
            case AreaCrossSection -> result = TriangleQuantity.Area;
            case AngleCrossSection -> result = TriangleQuantity.Beta;
            case AngleApex -> result = TriangleQuantity.Alpha;
        }

        return result;
    }
}

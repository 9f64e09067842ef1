/*
 * Holds the quantities of a truncated cone as rows keyed by FrustumQuantity ordinals, checks each
 * entered value against limits implied by the rows already known, and fills in missing rows from
 * known ones. An entry goes through createResult, which calls calculateValue to build a Bounds
 * range and then stores the value through a setter that reports the change. invalidate then loops
 * over canDerive, which picks the first matching formula and calls a helper that writes the result
 * row between beginEdit and endEdit. Circle rows of each base go through a CircleSolver, and rows
 * of the axial section through a TrapezoidSolver whose two bases are the diameters.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.Variable;

/**
 * The inherited first and second fields carry the large-base perimeter and the total surface area;
 * every switch that stores or reads rows maps PerimeterBaseLarge to first and Area to second, so
 * those two quantities have no field of their own.
 */
public class TruncatedCone extends ShapeTaskBase {

    /**
     * Circle solvers for the lower and upper base, created on first use by ensureLargeBaseSolver
     * and ensureSmallBaseSolver and cleared before each later use, so values given for one
     * derivation are not left in the solver for the next.
     */
    private CircleSolver largeBaseSolver;
    private CircleSolver smallBaseSolver;
    /**
     * Isosceles-trapezoid solver for the axial section, built and cleared by
     * ensureCrossSectionSolver; its sides A and B are the two diameters and side C is the slant
     * height.
     */
    private TrapezoidSolver crossSectionSolver;

    /**
     * Each quantity is null while unknown; calculateValue reads these fields to decide which
     * limits apply, and clearCaches resets to null those listed as dirty. Expressions are
     * evaluated to doubles only for range checks, while derivations combine them symbolically.
     */
    private Expression radiusLarge;
    private Expression radiusSmall;
    private Expression diameterLarge;
    private Expression diameterSmall;
    private Expression height;
    private Expression lateralHeight;
    private Expression volume;
    private Expression areaLateral;
    private Expression areaBaseLarge;
    private Expression areaBaseSmall;
    private Expression perimeterBaseSmall;
    private Expression areaCrossSection;
    private Expression angleCrossSection;

    /**
     * Formula text source for the result rows; it is built from the same data and labels as this
     * shape, so it has to be created after those fields are assigned.
     */
    private FrustumFormulas formulas;

    /**
     * Takes the default definitions from FrustumFormulas and passes them on as the cell store.
     */
    public TruncatedCone() {
        this(FrustumFormulas.buildDefinitions());
    }

    /**
     * Pairs the given cell store with the default labels from FrustumFormulas.buildLabels.
     */
    public TruncatedCone(CellStore o1) {
        this(o1, FrustumFormulas.buildLabels());
    }

    /**
     * data and labels are assigned before FrustumFormulas is built, because its constructor
     * receives these fields.
     */
    public TruncatedCone(CellStore data, LinkedHashMap<Integer, String> labels) {
        this.data = data;
        this.labels = labels;
        formulas = new FrustumFormulas(this.data, this.labels);
    }

    @Override
    public String getTitle() {
        return getLocalizedName();
    }

    /**
     * Static so the name is available without an instance; getTitle returns the same text.
     */
    public static String getLocalizedName() {
        return Translator.translate("Stożek ścięty");
    }

    @Override
    public ShapeType getKeys() {
        return ShapeType.TruncatedCone;
    }

    public Expression getRadiusLarge() {
        return radiusLarge;
    }

    /**
     * Each setter passes the old value to setInputWithChange along with the new one. The old value must be
     * read before the field is replaced.
     */
    public void setRadiusLarge(Expression value) {
        Expression previous = radiusLarge;
        radiusLarge = value;
        // The row index passed on is the FrustumQuantity ordinal, the same index used by setCell,
        // getCell and the validation switch.
        setInputWithChange(FrustumQuantity.RadiusLarge.ordinal(), radiusLarge, previous);
    }

    public Expression getRadiusSmall() {
        return radiusSmall;
    }

    public void setRadiusSmall(Expression value) {
        Expression previous = radiusSmall;
        radiusSmall = value;
        setInputWithChange(FrustumQuantity.RadiusSmall.ordinal(), radiusSmall, previous);
    }

    public Expression getDiameterLarge() {
        return diameterLarge;
    }

    public void setDiameterLarge(Expression value) {
        Expression previous = diameterLarge;
        diameterLarge = value;
        setInputWithChange(FrustumQuantity.DiameterLarge.ordinal(), diameterLarge, previous);
    }

    public Expression getDiameterSmall() {
        return diameterSmall;
    }

    public void setDiameterSmall(Expression value) {
        Expression previous = diameterSmall;
        diameterSmall = value;
        setInputWithChange(FrustumQuantity.DiameterSmall.ordinal(), diameterSmall, previous);

    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression value) {
        Expression previous = height;
        height = value;
        setInputWithChange(FrustumQuantity.Height.ordinal(), height, previous);

    }

    public Expression getVolume() {
        return volume;
    }

    public void setVolume(Expression value) {
        Expression previous = volume;
        volume = value;
        setInputWithChange(FrustumQuantity.Volume.ordinal(), volume, previous);

    }

    public Expression getAreaLateral() {
        return areaLateral;
    }

    public void setAreaLateral(Expression value) {
        Expression previous = areaLateral;
        areaLateral = value;
        setInputWithChange(FrustumQuantity.AreaLateral.ordinal(), areaLateral, previous);

    }

    public Expression getAreaBaseLarge() {
        return areaBaseLarge;
    }

    public void setAreaBaseLarge(Expression value) {
        Expression previous = areaBaseLarge;
        areaBaseLarge = value;
        setInputWithChange(FrustumQuantity.AreaBaseLarge.ordinal(), areaBaseLarge, previous);
    }

    public Expression getAreaBaseSmall() {
        return areaBaseSmall;
    }

    public void setAreaBaseSmall(Expression value) {
        Expression previous = areaBaseSmall;
        areaBaseSmall = value;
        setInputWithChange(FrustumQuantity.AreaBaseSmall.ordinal(), areaBaseSmall, previous);
    }

    public Expression getAreaCrossSection() {
        return areaCrossSection;
    }

    public void setAreaCrossSection(Expression value) {
        Expression previous = areaCrossSection;
        areaCrossSection = value;
        setInputWithChange(FrustumQuantity.AreaCrossSection.ordinal(), areaCrossSection, previous);
    }

    public Expression getLateralHeight() {
        return lateralHeight;
    }

    public void setLateralHeight(Expression value) {
        Expression previous = lateralHeight;
        lateralHeight = value;
        setInputWithChange(FrustumQuantity.LateralHeight.ordinal(), lateralHeight, previous);
    }

    public Expression getAngleCrossSection() {
        return angleCrossSection;
    }

    public void setAngleCrossSection(Expression value) {
        Expression previous = angleCrossSection;
        angleCrossSection = value;
        // The angle is made visible before setInputWithChange, so a stored angle is always shown. A null
        // angle is stored as is.
        if (angleCrossSection != null) {
            angleCrossSection.setVisible(true);
        }
        setInputWithChange(FrustumQuantity.AngleCrossSection.ordinal(), angleCrossSection, previous);
    }

    public Expression getPerimeterBaseSmall() {
        return perimeterBaseSmall;
    }

    /**
     * Like the angle, a non-null small-base perimeter is made visible before the change is
     * reported; a null value is stored unchanged.
     */
    public void setPerimeterBaseSmall(Expression value) {
        Expression previous = perimeterBaseSmall;
        perimeterBaseSmall = value;
        if (perimeterBaseSmall != null) {
            perimeterBaseSmall.setVisible(true);
        }
        setInputWithChange(FrustumQuantity.PerimeterBaseSmall.ordinal(), perimeterBaseSmall, previous);
    }

    /**
     * second holds the total area, so the change is reported under the Area row; the old value is
     * read before super.setSecond replaces it.
     */
    @Override
    public void setSecond(Expression value) {
        Expression oldSecond = second;
        super.setSecond(value);
        setInputWithChange(FrustumQuantity.Area.ordinal(), second, oldSecond);
    }

    /**
     * first holds the large-base perimeter, reported under PerimeterBaseLarge; the old value is
     * captured before super.setFirst overwrites it.
     */
    @Override
    public void setFirst(Expression value) {
        Expression oldFirst = first;
        super.setFirst(value);
        setInputWithChange(FrustumQuantity.PerimeterBaseLarge.ordinal(), first, oldFirst);
    }

    /**
     * Resets only the fields declared here and leaves first and second to super.clearAll; no
     * change is reported for the cleared rows.
     */
    @Override
    public void clearAll() {
        radiusLarge = null;
        radiusSmall = null;
        diameterLarge = null;
        diameterSmall = null;
        height = null;
        volume = null;
        areaLateral = null;
        areaBaseLarge = null;
        areaBaseSmall = null;
        areaCrossSection = null;
        lateralHeight = null;
        perimeterBaseSmall = null;
        angleCrossSection = null;
        super.clearAll();
    }

    /**
     * Stores a value into the field for a row without calling setInputWithChange, unlike the
     * public setters; the derivation helpers use it to write computed values. Area and
     * PerimeterBaseLarge go into second and first.
     */
    @Override
    public void setCell(int index, Expression value) {
        // An index outside the FrustumQuantity range throws ArrayIndexOutOfBoundsException here
        // before any field is touched; the same lookup opens createResult, calculateValue,
        // clearCaches and getCell.
        FrustumQuantity position = FrustumQuantity.values()[index];
        switch (position) {
            case RadiusLarge:
                radiusLarge = value;
                break;
            case DiameterLarge:
                diameterLarge = value;
                break;
            case RadiusSmall:
                radiusSmall = value;
                break;
            case DiameterSmall:
                diameterSmall = value;
                break;
            case Height:
                height = value;
                break;
            case LateralHeight:
                lateralHeight = value;
                break;
            case Area:
                second = value;
                break;
            case AreaLateral:
                areaLateral = value;
                break;
            case AreaBaseLarge:
                areaBaseLarge = value;
                break;
            case AreaBaseSmall:
                areaBaseSmall = value;
                break;
            case Volume:
                volume = value;
                break;
            case PerimeterBaseLarge:
                first = value;
                break;
            case PerimeterBaseSmall:
                perimeterBaseSmall = value;
                break;
            case AreaCrossSection:
                areaCrossSection = value;
                break;
            case AngleCrossSection:
                angleCrossSection = value;
                break;
        }
    }

    /**
     * Validates an entered value for one row and stores it when calculateValue reported no errors.
     * Returns null when the value was stored and the Validation holding the errors otherwise, so
     * callers read a non-null result as a rejection.
     */
    @Override
    public Validation createResult(int index, Expression value) {
        FrustumQuantity position = FrustumQuantity.values()[index];
        // The row is recalculated before validation, so calculateValue sees the other fields as
        // they stand after that step.
        recalculateRow(index);
        Validation validation = calculateValue(index, value);
        // Each case stores through the public setter rather than setCell so the change is reported
        // with the old value; validation is then set to null to signal that the value was taken.
        if (!validation.hasErrors()) {
            switch (position) {
                case RadiusLarge:
                    setRadiusLarge(value);
                    validation = null;
                    break;
                case DiameterLarge:
                    setDiameterLarge(value);
                    validation = null;
                    break;
                case RadiusSmall:
                    setRadiusSmall(value);
                    validation = null;
                    break;
                case DiameterSmall:
                    setDiameterSmall(value);
                    validation = null;
                    break;
                case Height:
                    setHeight(value);
                    validation = null;
                    break;
                case LateralHeight:
                    setLateralHeight(value);
                    validation = null;
                    break;
                case Area:
                    setSecond(value);
                    validation = null;
                    break;
                case AreaLateral:
                    setAreaLateral(value);
                    validation = null;
                    break;
                case AreaBaseLarge:
                    setAreaBaseLarge(value);
                    validation = null;
                    break;
                case AreaBaseSmall:
                    setAreaBaseSmall(value);
                    validation = null;
                    break;
                case Volume:
                    setVolume(value);
                    validation = null;
                    break;
                case PerimeterBaseLarge:
                    setFirst(value);
                    validation = null;
                    break;
                case PerimeterBaseSmall:
                    setPerimeterBaseSmall(value);
                    validation = null;
                    break;
                case AreaCrossSection:
                    setAreaCrossSection(value);
                    validation = null;
                    break;
                case AngleCrossSection:
                    setAngleCrossSection(value);
                    validation = null;
                    break;
            }
        }
        return validation;
    }

    /**
     * Builds a Bounds around the evaluated value, narrows its min and max using whichever other
     * rows are known, and lets checkRange add messages to the Validation if the value falls
     * outside. A null value returns the Validation with no checks done.
     */
    private Validation calculateValue(int index, Expression value) {
        FrustumQuantity position = FrustumQuantity.values()[index];
        Validation validation = new Validation(index, data.getCell(index));
        if (value != null) {
            // The scale of the range starts as the numeric value of the entry; every limit below
            // is compared against it.
            Bounds bounds = new Bounds(value.evaluate());
            // A value that evaluates to NaN or infinity gets an error message instead of a range
            // check.
            if (!Double.isNaN(bounds.getScale()) && !Double.isInfinite(bounds.getScale())) {
                // A zero or negative entry gets an inclusive lower limit of 0, so checkRange has a
                // floor to compare against even when no other row is known.
                if (bounds.getScale() <= 0) {
                    bounds.setMin(0);
                    bounds.setMinInclusive(true);
                }
                switch (position) {
                    // A radius is checked through the trapezoid solver by doubling the entry into
                    // a diameter and mapping the solver's limits back by halving them. The solver
                    // is only built when at least one other section row is known.
                    case RadiusLarge: {
                        if (height != null || areaCrossSection != null || diameterSmall != null || angleCrossSection != null || lateralHeight != null) {
                            TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                            solver.setPropertyGiven(GeometryQuantity.SideB.ordinal(), diameterSmall);
                            solver.setPropertyGiven(GeometryQuantity.SideC.ordinal(), lateralHeight);
                            solver.setPropertyGiven(GeometryQuantity.Height.ordinal(), height);
                            solver.setPropertyGiven(GeometryQuantity.Area.ordinal(), areaCrossSection);
                            solver.setPropertyGiven(GeometryQuantity.Alpha.ordinal(), angleCrossSection);
                            // For a radius of 2.5 the doubled expression evaluates to 5, and the
                            // scale is set to 5 so the solver compares like with like.
                            Expression expression = Sum.product(value, new Fraction2(2));
                            bounds.setScale(expression.evaluate());
                            solver.validateProperty(GeometryQuantity.SideA.ordinal(), expression, bounds);
                            // Restores the scale to the radius. A max still at Double.MAX_VALUE
                            // means no upper limit and is left alone, and a min of 0 or less needs
                            // no scaling; solver limits of 4 to 10 on the diameter become 2 to 5
                            // on the radius.
                            bounds.setScale(value.evaluate());
                            if (bounds.getMax() < Double.MAX_VALUE) {
                                bounds.setMax(bounds.getMax() / 2);
                            }
                            if (bounds.getMin() > 0) {
                                bounds.setMin(bounds.getMin() / 2);
                            }
                        }
                        // From L = π(R+r)l and r ≤ R, L ≤ 2πRl, so R ≥ L/(2πl); for L = 8π and l =
                        // 2 the floor is 2.
                        if (areaLateral != null && lateralHeight != null) {
                            double minimum = areaLateral.evaluate() / (lateralHeight.evaluate() * 2 * Math.PI);
                            // A limit is imposed only when the entry lies on or beyond it and the
                            // current min is not already above it, so an entry inside the limit
                            // leaves the range as it was.
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                        }
                        // The total area is at least 2πR² when the slant height is at least R − r,
                        // so R is at most √(S/(2π)); for S = 18π the ceiling is 3.
                        if (second != null) {
                            double maximum = MathUtils.power((second.evaluate()) / (2 * Math.PI), 0.5);
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    }
                    // The large diameter is side A of the section trapezoid, so the solver checks
                    // the entry directly without any scaling.
                    case DiameterLarge: {
                        if (height != null || areaCrossSection != null || diameterSmall != null || angleCrossSection != null || lateralHeight != null) {
                            TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                            solver.setPropertyGiven(GeometryQuantity.SideB.ordinal(), diameterSmall);
                            solver.setPropertyGiven(GeometryQuantity.SideC.ordinal(), lateralHeight);
                            solver.setPropertyGiven(GeometryQuantity.Height.ordinal(), height);
                            solver.setPropertyGiven(GeometryQuantity.Area.ordinal(), areaCrossSection);
                            solver.setPropertyGiven(GeometryQuantity.Alpha.ordinal(), angleCrossSection);
                            solver.validateProperty(GeometryQuantity.SideA.ordinal(), value, bounds);
                        }
                        break;
                    }
                    // Mirrors the large-radius check with the entry doubled into side B and side A
                    // filled from the large diameter.
                    case RadiusSmall: {
                        if (height != null || areaCrossSection != null || diameterLarge != null || angleCrossSection != null || lateralHeight != null) {
                            TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                            solver.setPropertyGiven(GeometryQuantity.SideA.ordinal(), diameterLarge);
                            solver.setPropertyGiven(GeometryQuantity.SideC.ordinal(), lateralHeight);
                            solver.setPropertyGiven(GeometryQuantity.Height.ordinal(), height);
                            solver.setPropertyGiven(GeometryQuantity.Area.ordinal(), areaCrossSection);
                            solver.setPropertyGiven(GeometryQuantity.Alpha.ordinal(), angleCrossSection);
                            Expression expression = Sum.product(value, new Fraction2(2));
                            bounds.setScale(expression.evaluate());
                            solver.validateProperty(GeometryQuantity.SideB.ordinal(), expression, bounds);
                            bounds.setScale(value.evaluate());
                            if (bounds.getMax() < Double.MAX_VALUE) {
                                bounds.setMax(bounds.getMax() / 2);
                            }
                            if (bounds.getMin() > 0) {
                                bounds.setMin(bounds.getMin() / 2);
                            }
                        }
                        // With the slant height known, L ≥ 2πrl gives r ≤ L/(2πl); for L = 8π and
                        // l = 2 the ceiling is 2.
                        if (lateralHeight != null) {
                            if (areaLateral != null) {
                                double maximum = areaLateral.evaluate() / (lateralHeight.evaluate() * 2 * Math.PI);
                                if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                    bounds.setMax(maximum);
                                    bounds.setMaxInclusive(true);
                                }
                            }
                            // The floor is √(S/(2π)) minus the slant height; for S = 18π and l = 2
                            // it is 3 − 2 = 1.
                            if (second != null) {
                                double minimum = MathUtils.power((second.evaluate()) / (2 * Math.PI), 0.5) - lateralHeight.evaluate();
                                if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                    bounds.setMin(minimum);
                                    bounds.setMinInclusive(true);
                                }
                            }
                            // Breaking here skips the total-area ceiling below whenever the slant
                            // height is known, even if neither area check above applied.
                            break;
                        }
                        // Without a slant height the small radius gets the same ceiling √(S/(2π))
                        // as the large one; for S = 18π it is 3.
                        if (second != null) {
                            double maximum = MathUtils.power((second.evaluate()) / (2 * Math.PI), 0.5);
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    }
                    // Same as the large diameter, but the entry is side B and side A is filled
                    // from the large diameter.
                    case DiameterSmall: {
                        if (height != null || areaCrossSection != null || diameterLarge != null || angleCrossSection != null || lateralHeight != null) {
                            TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                            solver.setPropertyGiven(GeometryQuantity.SideA.ordinal(), diameterLarge);
                            solver.setPropertyGiven(GeometryQuantity.SideC.ordinal(), lateralHeight);
                            solver.setPropertyGiven(GeometryQuantity.Height.ordinal(), height);
                            solver.setPropertyGiven(GeometryQuantity.Area.ordinal(), areaCrossSection);
                            solver.setPropertyGiven(GeometryQuantity.Alpha.ordinal(), angleCrossSection);
                            solver.validateProperty(GeometryQuantity.SideB.ordinal(), value, bounds);
                        }
                        break;
                    }
                    // Passes every known section row, slant height, both diameters, area and
                    // angle, and lets the solver limit the height.
                    case Height: {
                        if (diameterLarge != null || areaCrossSection != null || diameterSmall != null || angleCrossSection != null || lateralHeight != null) {
                            TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                            solver.setPropertyGiven(GeometryQuantity.SideC.ordinal(), lateralHeight);
                            solver.setPropertyGiven(GeometryQuantity.SideB.ordinal(), diameterSmall);
                            solver.setPropertyGiven(GeometryQuantity.SideA.ordinal(), diameterLarge);
                            solver.setPropertyGiven(GeometryQuantity.Area.ordinal(), areaCrossSection);
                            solver.setPropertyGiven(GeometryQuantity.Alpha.ordinal(), angleCrossSection);
                            solver.validateProperty(GeometryQuantity.Height.ordinal(), value, bounds);
                        }
                        break;
                    }
                    // The slant height is side C; the solver limits it from the other section
                    // rows, and the lateral and total areas add bounds below.
                    case LateralHeight: {
                        if (height != null || areaCrossSection != null || diameterSmall != null || angleCrossSection != null || diameterLarge != null) {
                            TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                            solver.setPropertyGiven(GeometryQuantity.SideA.ordinal(), diameterLarge);
                            solver.setPropertyGiven(GeometryQuantity.SideB.ordinal(), diameterSmall);
                            solver.setPropertyGiven(GeometryQuantity.Height.ordinal(), height);
                            solver.setPropertyGiven(GeometryQuantity.Area.ordinal(), areaCrossSection);
                            solver.setPropertyGiven(GeometryQuantity.Alpha.ordinal(), angleCrossSection);
                            solver.validateProperty(GeometryQuantity.SideC.ordinal(), value, bounds);
                        }
                        if (areaLateral != null && radiusLarge != null) {
                            // From A=π(R+r)l, A/(2πR) is a floor for the slant height. For example, A=8π and
                            // R=3 give 4/3.
                            double minimum = areaLateral.evaluate() / (radiusLarge.evaluate() * 2 * Math.PI);
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                        }
                        // These checks apply only with the small radius known; a lateral area
                        // takes precedence over the total area.
                        if (radiusSmall != null) {
                            double minimum;
                            if (areaLateral != null) {
                                // A/(2πr) is used as the slant-height maximum when the small
                                // radius is known. For example, A=8π and r=1 give 4.
                                double maximum = areaLateral.evaluate() / (radiusSmall.evaluate() * 2 * Math.PI);
                                if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                    bounds.setMax(maximum);
                                    bounds.setMaxInclusive(true);
                                }
                            } else if (second != null) {
                                // The floor is √(S/(2π)) − r; for S = 18π and r = 1 the slant
                                // height must be at least 2.
                                minimum = MathUtils.power((second.evaluate()) / (2 * Math.PI), 0.5);
                                minimum = minimum - radiusSmall.evaluate();
                                if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                    bounds.setMin(minimum);
                                    bounds.setMinInclusive(true);
                                }
                            }
                        }
                        break;
                    }
                    // Total area is S = B1 + B2 + L. A known large-base area is used before the
                    // small-base area, then the lateral area, then the section area for the lower
                    // limit; the ceiling from small radius and slant height below applies in any
                    // case.
                    case Area: {
                        if (areaBaseLarge != null) {
                            double minimum = 2 * areaBaseLarge.evaluate();
                            double maximum = Double.MAX_VALUE;
                            // With B2 ≤ B1, S lies between B1 + L and 2·B1 + L; for B1 = 9π and L
                            // = 15π that is 24π to 33π. This branch is taken only when L exceeds
                            // B1.
                            if (areaLateral != null && areaLateral.evaluate() > areaBaseLarge.evaluate()) {
                                minimum = areaBaseLarge.evaluate() + areaLateral.evaluate();
                                maximum = 2 * areaBaseLarge.evaluate() + areaLateral.evaluate();
                            } else if (areaCrossSection != null && areaCrossSection.evaluate() * Math.PI > areaBaseLarge.evaluate()) {
                                // When π times the section area exceeds the base area, the floor
                                // becomes the base area plus that product; for B1 = 9π and a
                                // section area of 12 the floor is 21π.
                                minimum = areaBaseLarge.evaluate() + areaCrossSection.evaluate() * Math.PI;
                            }
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                        } else if (areaBaseSmall != null) {
                            // The same bounds are built from the small base area when the large
                            // one is unknown; in the lateral branch the ceiling is twice the
                            // floor, so B2 = π and L = 8π give 9π to 18π.
                            double minimum = 2 * areaBaseSmall.evaluate();
                            double maximum = Double.MAX_VALUE;
                            if (areaLateral != null && areaLateral.evaluate() > areaBaseSmall.evaluate()) {
                                minimum = areaBaseSmall.evaluate() + areaLateral.evaluate();
                                maximum = 2 * minimum;
                            } else if (areaCrossSection != null && areaCrossSection.evaluate() * Math.PI > areaBaseSmall.evaluate()) {
                                minimum = areaBaseSmall.evaluate() + areaCrossSection.evaluate() * Math.PI;
                            }
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                        } else if (areaLateral != null) {
                            // With only the lateral area known, S must be at least L.
                            double minimum = areaLateral.evaluate();
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                        } else if (areaCrossSection != null) {
                            // With only the section area known, the floor is π times that area; a
                            // section of 8 gives 8π.
                            double minimum = Math.PI * areaCrossSection.evaluate();
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                        }
                        // Since R ≤ r + l, the largest total area comes from R = r + l: π(r+l)² +
                        // πl(2r+l) + πr². For r = 1 and l = 2 that is 9π + 8π + π = 18π. The local
                        // h holds the slant height here.
                        if (radiusSmall != null && lateralHeight != null) {
                            double h = lateralHeight.evaluate();
                            double r = radiusSmall.evaluate();
                            double maximum = Math.PI * MathUtils.power(h + r, 2) + Math.PI * h * (2 * r + h) + Math.PI * MathUtils.power(r, 2);
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    }
                    // Lateral area is L = S − B1 − B2. With a total area the ceiling is S minus
                    // B1, or S minus twice B2 since B1 ≥ B2, or S itself; for S = 33π and B1 = 9π
                    // the ceiling is 24π.
                    case AreaLateral: {
                        if (second != null) {
                            double maximum;
                            if (areaBaseLarge != null) {
                                maximum = areaBaseLarge.evaluate();
                            } else if (areaBaseSmall != null) {
                                maximum = 2 * areaBaseSmall.evaluate();
                            } else {
                                maximum = 0;
                            }
                            maximum = second.evaluate() - maximum;
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                        } else if (areaBaseLarge != null && areaBaseSmall != null) {
                            // Without a total area, L ≥ π(R² − r²) = B1 − B2 because the slant
                            // height is at least R − r; B1 = 9π and B2 = π give a floor of 8π.
                            double minimum = areaBaseLarge.evaluate() - areaBaseSmall.evaluate();
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                        }
                        // The section area (R+r)h is at most (R+r)l, so the lateral area is at
                        // least π times it; a section of 8 gives 8π.
                        if (areaCrossSection != null) {
                            double minimum = Math.PI * areaCrossSection.evaluate();
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                        }
                        // From L = π(R+r)l and r ≤ R, L lies between 2πrl and 2πRl; r = 1, R = 3
                        // and l = 2 give 4π to 12π.
                        if (lateralHeight != null) {
                            if (radiusLarge != null) {
                                double maximum = lateralHeight.evaluate() * radiusLarge.evaluate() * 2 * Math.PI;
                                if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                    bounds.setMax(maximum);
                                    bounds.setMaxInclusive(true);
                                }
                            }
                            if (radiusSmall != null) {
                                double minimum = lateralHeight.evaluate() * radiusSmall.evaluate() * 2 * Math.PI;
                                if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                    bounds.setMin(minimum);
                                    bounds.setMinInclusive(true);
                                }
                            }
                        }
                        break;
                    }
                    // Bounds on B1 come from the total area when it is known, otherwise from B2.
                    case AreaBaseLarge: {
                        if (second != null) {
                            // With S and L, B1 + B2 = S − L and B2 ≤ B1, so B1 runs from (S − L)/2
                            // to S − L; S = 33π and L = 15π give 9π to 18π. With S and B2 instead,
                            // B1 runs from B2 to S − B2.
                            if (areaLateral != null || areaBaseSmall != null) {
                                double maximum = 0;
                                if (areaLateral != null) {
                                    maximum = areaLateral.evaluate();
                                } else {
                                    maximum = areaBaseSmall.evaluate();
                                }
                                maximum = second.evaluate() - maximum;
                                if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                    bounds.setMax(maximum);
                                    bounds.setMaxInclusive(true);
                                }
                                if (areaLateral != null) {
                                    double minimum = (second.evaluate() - areaLateral.evaluate()) / 2;
                                    if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                        bounds.setMin(minimum);
                                        bounds.setMinInclusive(true);
                                    }
                                } else {
                                    double minimum = areaBaseSmall.evaluate();
                                    if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                        bounds.setMin(minimum);
                                        bounds.setMinInclusive(true);
                                    }
                                }
                            } else {
                                // With only S, B1 is at most S/2, since S ≥ 2πR² as in the radius
                                // ceiling; S = 18π gives 9π.
                                double maximum = second.evaluate() / 2;
                                if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                    bounds.setMax(maximum);
                                    bounds.setMaxInclusive(true);
                                }
                            }
                        } else if (areaBaseSmall != null) {
                            // Without S, B1 ≥ B2, and with L known B1 ≤ B2 + L because B1 − B2 ≤
                            // L.
                            double minimum = areaBaseSmall.evaluate();
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                            if (areaLateral != null) {
                                double maximum = areaBaseSmall.evaluate() + areaLateral.evaluate();
                                if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                    bounds.setMax(maximum);
                                    bounds.setMaxInclusive(true);
                                }
                            }
                        }
                        break;
                    }
                    // B2 never exceeds B1, and with L known it is at least B1 − L; B1 = 9π and L =
                    // 8π give a range of π to 9π.
                    case AreaBaseSmall: {
                        if (areaBaseLarge != null) {
                            double maximum = areaBaseLarge.evaluate();
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                            if (areaLateral != null) {
                                double minimum = areaBaseLarge.evaluate() - areaLateral.evaluate();
                                if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                    bounds.setMin(minimum);
                                    bounds.setMinInclusive(true);
                                }
                            }
                        } else if (second != null) {
                            // Without B1, B2 ≤ B1 together with B1 + B2 = S − L gives a ceiling of
                            // (S − L)/2, or S/2 when L is unknown.
                            if (areaLateral != null) {
                                double maximum = (second.evaluate() - areaLateral.evaluate()) / 2;
                                if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                    bounds.setMax(maximum);
                                    bounds.setMaxInclusive(true);
                                }
                            } else {
                                double maximum = second.evaluate() / 2;
                                if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                    bounds.setMax(maximum);
                                    bounds.setMaxInclusive(true);
                                }
                            }
                        }
                        break;
                    }
                    // A perimeter is checked as a diameter: dividing by the Variable node, the π
                    // factor of these formulas, turns 6π into 6, and the solver's diameter limits
                    // are multiplied by Math.PI afterwards.
                    case PerimeterBaseSmall: {
                        if (height != null || areaCrossSection != null || diameterLarge != null || angleCrossSection != null || lateralHeight != null) {
                            TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                            solver.setPropertyGiven(GeometryQuantity.SideA.ordinal(), diameterLarge);
                            solver.setPropertyGiven(GeometryQuantity.SideC.ordinal(), lateralHeight);
                            solver.setPropertyGiven(GeometryQuantity.Height.ordinal(), height);
                            solver.setPropertyGiven(GeometryQuantity.Area.ordinal(), areaCrossSection);
                            solver.setPropertyGiven(GeometryQuantity.Alpha.ordinal(), angleCrossSection);
                            // The division is built on a copy of the entry and simplified before
                            // its scale is taken.
                            Expression expression = new Sum(value.copy(), Sum.Operator.Division);
                            ((Sum) expression).addOperand(new Variable());
                            expression.simplify();
                            bounds.setScale(expression.evaluate());
                            solver.validateProperty(GeometryQuantity.SideB.ordinal(), expression, bounds);
                            // The scale returns to the perimeter; a finite max and a positive min
                            // are multiplied by π, so diameter limits of 2 to 10 become 2π to 10π.
                            bounds.setScale(value.evaluate());
                            if (bounds.getMax() < Double.MAX_VALUE) {
                                bounds.setMax(bounds.getMax() * Math.PI);
                            }
                            if (bounds.getMin() > 0) {
                                bounds.setMin(bounds.getMin() * Math.PI);
                            }
                        }
                        // The small-base perimeter cannot exceed the large-base perimeter held in
                        // first.
                        if (first != null) {
                            double maximum = first.evaluate();
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    }
                    // Like the small perimeter, but the diameter is side A and side B is filled
                    // from the small diameter; a known small perimeter is a floor.
                    case PerimeterBaseLarge:
                        if (height != null || areaCrossSection != null || diameterSmall != null || angleCrossSection != null || lateralHeight != null) {
                            TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                            solver.setPropertyGiven(GeometryQuantity.SideB.ordinal(), diameterSmall);
                            solver.setPropertyGiven(GeometryQuantity.SideC.ordinal(), lateralHeight);
                            solver.setPropertyGiven(GeometryQuantity.Height.ordinal(), height);
                            solver.setPropertyGiven(GeometryQuantity.Area.ordinal(), areaCrossSection);
                            solver.setPropertyGiven(GeometryQuantity.Alpha.ordinal(), angleCrossSection);
                            Expression expression = new Sum(value.copy(), Sum.Operator.Division);
                            ((Sum) expression).addOperand(new Variable());
                            expression.simplify();
                            bounds.setScale(expression.evaluate());
                            solver.validateProperty(GeometryQuantity.SideA.ordinal(), expression, bounds);
                            bounds.setScale(value.evaluate());
                            if (bounds.getMax() < Double.MAX_VALUE) {
                                bounds.setMax(bounds.getMax() * Math.PI);
                            }
                            if (bounds.getMin() > 0) {
                                bounds.setMin(bounds.getMin() * Math.PI);
                            }
                        }
                        if (perimeterBaseSmall != null) {
                            double minimum = perimeterBaseSmall.evaluate();
                            if (bounds.getScale() <= minimum && bounds.getMin() <= minimum) {
                                bounds.setMin(minimum);
                                bounds.setMinInclusive(true);
                            }
                        }
                        break;
                    // Since π times the section area is at most L, the ceiling is L/π, or S/π when
                    // L is unknown; L = 8π gives 8.
                    case AreaCrossSection: {
                        if (areaLateral != null) {
                            double maximum = areaLateral.evaluate() / Math.PI;
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                        } else if (second != null) {
                            double maximum = second.evaluate() / Math.PI;
                            if (bounds.getScale() >= maximum && bounds.getMax() >= maximum) {
                                bounds.setMax(maximum);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        // The section area is the trapezoid's area, limited by the solver from any
                        // other known section row.
                        if (height != null || diameterLarge != null || diameterSmall != null || angleCrossSection != null || lateralHeight != null) {
                            TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                            solver.setPropertyGiven(GeometryQuantity.SideB.ordinal(), diameterSmall);
                            solver.setPropertyGiven(GeometryQuantity.SideC.ordinal(), lateralHeight);
                            solver.setPropertyGiven(GeometryQuantity.Height.ordinal(), height);
                            solver.setPropertyGiven(GeometryQuantity.SideA.ordinal(), diameterLarge);
                            solver.setPropertyGiven(GeometryQuantity.Alpha.ordinal(), angleCrossSection);
                            solver.validateProperty(GeometryQuantity.Area.ordinal(), value, bounds);
                        }
                        break;
                    }
                    // Unlike the other section checks, the solver is built even when none of its
                    // rows is known.
                    case AngleCrossSection: {
                        TrapezoidSolver solver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                        solver.setPropertyGiven(GeometryQuantity.SideB.ordinal(), diameterSmall);
                        solver.setPropertyGiven(GeometryQuantity.SideC.ordinal(), lateralHeight);
                        solver.setPropertyGiven(GeometryQuantity.Height.ordinal(), height);
                        solver.setPropertyGiven(GeometryQuantity.Area.ordinal(), areaCrossSection);
                        solver.setPropertyGiven(GeometryQuantity.SideA.ordinal(), diameterLarge);
                        solver.validateProperty(GeometryQuantity.Alpha.ordinal(), value, bounds);
                        break;
                    }
                }
                // Passes the final range and its inclusive flags; any message goes into the
                // Validation returned to createResult.
                checkRange(validation, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
            } else {
                // An unusable number is reported as an error and no range check runs.
                validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            }
        }
        return validation;
    }

    /**
     * Nulls the field of every row listed in dirtyRows before the base class clears its own state,
     * so those values are derived again rather than reused.
     */
    @Override
    public void clearCaches() {
        for (int index : dirtyRows) {
            FrustumQuantity position = FrustumQuantity.values()[index];
            switch (position) {
                case RadiusLarge:
                    radiusLarge = null;
                    break;
                case DiameterLarge:
                    diameterLarge = null;
                    break;
                case RadiusSmall:
                    radiusSmall = null;
                    break;
                case DiameterSmall:
                    diameterSmall = null;
                    break;
                case Height:
                    height = null;
                    break;
                case LateralHeight:
                    lateralHeight = null;
                    break;
                case Area:
                    second = null;
                    break;
                case AreaLateral:
                    areaLateral = null;
                    break;
                case AreaBaseLarge:
                    areaBaseLarge = null;
                    break;
                case AreaBaseSmall:
                    areaBaseSmall = null;
                    break;
                case Volume:
                    volume = null;
                    break;
                case PerimeterBaseLarge:
                    first = null;
                    break;
                case PerimeterBaseSmall:
                    perimeterBaseSmall = null;
                    break;
                case AreaCrossSection:
                    areaCrossSection = null;
                    break;
                case AngleCrossSection:
                    angleCrossSection = null;
                    break;
            }
        }
        // dirtyRows is read by the loop above before super.clearCaches runs.
        super.clearCaches();
    }

    /**
     * Read side of setCell: Area returns getSecond and PerimeterBaseLarge returns getFirst. The
     * default branch yields null for any other FrustumQuantity.
     */
    @Override
    public Expression getCell(int index) {
        FrustumQuantity position = FrustumQuantity.values()[index];
        Expression result;
        switch (position) {
            case RadiusLarge:
                result = getRadiusLarge();
                break;
            case DiameterLarge:
                result = getDiameterLarge();
                break;
            case RadiusSmall:
                result = getRadiusSmall();
                break;
            case DiameterSmall:
                result = getDiameterSmall();
                break;
            case Height:
                result = getHeight();
                break;
            case LateralHeight:
                result = getLateralHeight();
                break;
            case Area:
                result = getSecond();
                break;
            case AreaLateral:
                result = getAreaLateral();
                break;
            case AreaBaseLarge:
                result = getAreaBaseLarge();
                break;
            case AreaBaseSmall:
                result = getAreaBaseSmall();
                break;
            case Volume:
                result = getVolume();
                break;
            case PerimeterBaseLarge:
                result = getFirst();
                break;
            case PerimeterBaseSmall:
                result = getPerimeterBaseSmall();
                break;
            case AreaCrossSection:
                result = getAreaCrossSection();
                break;
            case AngleCrossSection:
                result = getAngleCrossSection();
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Marks as dirty every row that can be derived from the inputs and the rows already derived.
     * Rows become known pass by pass, so a row derived in one pass can feed another later in the
     * same pass or in the next.
     */
    @Override
    protected void invalidate() {
        // Inputs are recomputed first so inputRows reflects the current entries.
        recomputeInputs();
        // Cloning gives a working list that canDerive can append to while inputRows and dirtyRows
        // stay as they were.
        ArrayList<Integer> dependencies = (ArrayList<Integer>) inputRows.clone();
        dependencies.addAll((ArrayList<Integer>) dirtyRows.clone());
        boolean repeat;
        // The order inside a pass decides what each row can see: radii and diameters come first,
        // then slant height and height, then areas, volume, perimeters and the section rows.
        do {
            repeat = false;
            if (canDerive(FrustumQuantity.RadiusLarge, dependencies)) {
                markDirty(FrustumQuantity.RadiusLarge.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.RadiusSmall, dependencies)) {
                markDirty(FrustumQuantity.RadiusSmall.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.DiameterLarge, dependencies)) {
                markDirty(FrustumQuantity.DiameterLarge.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.DiameterSmall, dependencies)) {
                markDirty(FrustumQuantity.DiameterSmall.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.LateralHeight, dependencies)) {
                markDirty(FrustumQuantity.LateralHeight.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.Height, dependencies)) {
                markDirty(FrustumQuantity.Height.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.Area, dependencies)) {
                markDirty(FrustumQuantity.Area.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.Volume, dependencies)) {
                markDirty(FrustumQuantity.Volume.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.AreaLateral, dependencies)) {
                markDirty(FrustumQuantity.AreaLateral.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.AreaBaseLarge, dependencies)) {
                markDirty(FrustumQuantity.AreaBaseLarge.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.AreaBaseSmall, dependencies)) {
                markDirty(FrustumQuantity.AreaBaseSmall.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.PerimeterBaseLarge, dependencies)) {
                markDirty(FrustumQuantity.PerimeterBaseLarge.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.PerimeterBaseSmall, dependencies)) {
                markDirty(FrustumQuantity.PerimeterBaseSmall.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.AreaCrossSection, dependencies)) {
                markDirty(FrustumQuantity.AreaCrossSection.ordinal());
                repeat = true;
            }
            if (canDerive(FrustumQuantity.AngleCrossSection, dependencies)) {
                markDirty(FrustumQuantity.AngleCrossSection.ordinal());
                repeat = true;
            }
            // Rows marked dirty in this pass join the known list for the next one; the loop ends
            // after a pass in which no canDerive call returned true.
            dependencies.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (repeat);
    }

    /**
     * Returns false at once when the target is already in the list. Otherwise the branches of its
     * case are tried in order, and the first whose rows are all present runs its helper and
     * returns true; later branches are not tried.
     */
    private boolean canDerive(FrustumQuantity target, ArrayList<Integer> dependencies) {
        boolean result = false;
        if (!dependencies.contains(target.ordinal())) {
            switch (target) {
                case RadiusLarge: {
                    // A diameter is used before the base area and the perimeter; slant height with
                    // lateral area and the other radius comes next, then the section solver with
                    // the height.
                    if (dependencies.contains(FrustumQuantity.DiameterLarge.ordinal())) {
                        copyLargeBaseValue(target, FrustumQuantity.DiameterLarge);
                        dependencies.add(target.ordinal());
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.AreaBaseLarge.ordinal())) {
                        copyLargeBaseValue(target, FrustumQuantity.AreaBaseLarge);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.PerimeterBaseLarge.ordinal())) {
                        copyLargeBaseValue(target, FrustumQuantity.PerimeterBaseLarge);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.LateralHeight.ordinal()) && dependencies.contains(FrustumQuantity.AreaLateral.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        computeRadius(target);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.Height.ordinal()) && dependencies.contains(FrustumQuantity.AreaCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.AreaCrossSection, FrustumQuantity.RadiusSmall, FrustumQuantity.Height);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.Height.ordinal()) && dependencies.contains(FrustumQuantity.LateralHeight.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusSmall, FrustumQuantity.Height);
                        result = true;
                    }
                    break;
                }
                // The diameter only follows from the radius, through the large-base circle solver.
                case DiameterLarge: {
                    if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                        copyLargeBaseValue(target, FrustumQuantity.RadiusLarge);
                        dependencies.add(target.ordinal());
                        result = true;
                    }
                    break;
                }
                case RadiusSmall: {
                    if (dependencies.contains(FrustumQuantity.DiameterSmall.ordinal())) {
                        copySmallBaseValue(target, FrustumQuantity.DiameterSmall);
                        dependencies.add(target.ordinal());
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.AreaBaseSmall.ordinal())) {
                        copySmallBaseValue(target, FrustumQuantity.AreaBaseSmall);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.PerimeterBaseSmall.ordinal())) {
                        copySmallBaseValue(target, FrustumQuantity.PerimeterBaseSmall);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.LateralHeight.ordinal()) && dependencies.contains(FrustumQuantity.AreaLateral.ordinal()) && dependencies.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                        computeRadius(target);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.Height.ordinal()) && dependencies.contains(FrustumQuantity.AreaCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.AreaCrossSection, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.Height.ordinal()) && dependencies.contains(FrustumQuantity.LateralHeight.ordinal()) && dependencies.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                        result = true;
                    }
                    break;
                }
                case DiameterSmall: {
                    if (dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        copySmallBaseValue(target, FrustumQuantity.RadiusSmall);
                        dependencies.add(target.ordinal());
                        result = true;
                    }
                    break;
                }
                // Height comes from the volume and both radii first, otherwise from section rows,
                // where the slant height and angle alone suffice.
                case Height: {
                    if (dependencies.contains(FrustumQuantity.Volume.ordinal()) && dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        computeHeight();
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.AreaCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.AreaCrossSection, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.LateralHeight.ordinal()) && dependencies.contains(FrustumQuantity.AngleCrossSection.ordinal())) {
                        // Two section rows, slant height and angle, fix the height, so no third
                        // source is passed.
                        solveFromThree(target, FrustumQuantity.LateralHeight, FrustumQuantity.AngleCrossSection);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.LateralHeight.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.AngleCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                        result = true;
                    }
                    break;
                }
                // Slant height comes from the lateral area and both radii first, then from the
                // section solver.
                case LateralHeight: {
                    if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal()) && dependencies.contains(FrustumQuantity.AreaLateral.ordinal())) {
                        computeLateralHeight();
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.Height.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.Height.ordinal()) && dependencies.contains(FrustumQuantity.AngleCrossSection.ordinal())) {
                        solveFromThree(target, FrustumQuantity.Height, FrustumQuantity.AngleCrossSection);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.AngleCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.AreaCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AreaCrossSection);
                        result = true;
                    }
                    break;
                }
                // The radii with the slant height are used before the sum of the three area rows.
                case Area: {
                    if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal()) && dependencies.contains(FrustumQuantity.LateralHeight.ordinal())) {
                        computeTotalArea();
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.AreaLateral.ordinal()) && dependencies.contains(FrustumQuantity.AreaBaseSmall.ordinal()) && dependencies.contains(FrustumQuantity.AreaBaseLarge.ordinal())) {
                        computeBaseArea();
                        result = true;
                    }
                    break;
                }
                // Lateral area comes from the radii and slant height, or as total area minus both
                // base areas.
                case AreaLateral: {
                    if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal()) && dependencies.contains(FrustumQuantity.LateralHeight.ordinal())) {
                        computeLateralArea();
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.Area.ordinal()) && dependencies.contains(FrustumQuantity.AreaBaseLarge.ordinal()) && dependencies.contains(FrustumQuantity.AreaBaseSmall.ordinal())) {
                        computeBaseAreaFromOther(target);
                        result = true;
                    }
                    break;
                }
                // The base area follows the radius through the circle solver, or the total area
                // minus the lateral and the other base area.
                case AreaBaseLarge: {
                    if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                        copyLargeBaseValue(target, FrustumQuantity.RadiusLarge);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.Area.ordinal()) && dependencies.contains(FrustumQuantity.AreaLateral.ordinal()) && dependencies.contains(FrustumQuantity.AreaBaseSmall.ordinal())) {
                        computeBaseAreaFromOther(target);
                        result = true;
                    }
                    break;
                }
                case AreaBaseSmall: {
                    if (dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        copySmallBaseValue(target, FrustumQuantity.RadiusSmall);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.Area.ordinal()) && dependencies.contains(FrustumQuantity.AreaBaseLarge.ordinal()) && dependencies.contains(FrustumQuantity.AreaLateral.ordinal())) {
                        computeBaseAreaFromOther(target);
                        result = true;
                    }
                    break;
                }
                // Volume needs both radii and the height; no other route is tried.
                case Volume: {
                    if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal()) && dependencies.contains(FrustumQuantity.Height.ordinal())) {
                        computeVolume();
                        result = true;
                    }
                    break;
                }
                // Perimeters follow only from their own radius.
                case PerimeterBaseLarge: {
                    if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                        copyLargeBaseValue(target, FrustumQuantity.RadiusLarge);
                        result = true;
                    }
                    break;
                }
                case PerimeterBaseSmall: {
                    if (dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        copySmallBaseValue(target, FrustumQuantity.RadiusSmall);
                        result = true;
                    }
                    break;
                }
                // The section area needs three rows that fix the trapezoid; both radii with a
                // height, slant height or angle come first, then one radius with the angle and a
                // height or slant height.
                case AreaCrossSection: {
                    if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.Height.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.LateralHeight.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.LateralHeight);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.AngleCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.AngleCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.Height.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.Height, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusSmall.ordinal()) && dependencies.contains(FrustumQuantity.AngleCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.Height.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.Height, FrustumQuantity.RadiusSmall, FrustumQuantity.AngleCrossSection);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.AngleCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.LateralHeight.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusSmall.ordinal()) && dependencies.contains(FrustumQuantity.AngleCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.LateralHeight.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusSmall, FrustumQuantity.AngleCrossSection);
                        result = true;
                    }
                    break;
                }
                // The slant height and height alone fix the angle; the remaining routes pass three
                // section rows.
                case AngleCrossSection: {
                    if (dependencies.contains(FrustumQuantity.LateralHeight.ordinal()) && dependencies.contains(FrustumQuantity.Height.ordinal())) {
                        solveFromThree(target, FrustumQuantity.LateralHeight, FrustumQuantity.Height);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.Height.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.LateralHeight.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.LateralHeight);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.AreaCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AreaCrossSection);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusLarge.ordinal()) && dependencies.contains(FrustumQuantity.AreaCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.Height.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.Height, FrustumQuantity.RadiusLarge, FrustumQuantity.AreaCrossSection);
                        result = true;
                    } else if (dependencies.contains(FrustumQuantity.RadiusSmall.ordinal()) && dependencies.contains(FrustumQuantity.AreaCrossSection.ordinal()) && dependencies.contains(FrustumQuantity.Height.ordinal())) {
                        solveCrossSectionValue(target, FrustumQuantity.Height, FrustumQuantity.RadiusSmall, FrustumQuantity.AreaCrossSection);
                        result = true;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Fills a large-base row from another large-base row. The source value goes into the cleared
     * circle solver, and if the solver yields the target, its first result node, the formula reset
     * for the source row, the value and the solver's result nodes are written into the target row.
     * Both quantities must be among the four large-base rows, or the mapping returns null and
     * ordinal() throws NullPointerException.
     */
    public void copyLargeBaseValue(FrustumQuantity target, FrustumQuantity source) {
        Expression value = getCell(source.ordinal());
        if (value != null) {
            ensureLargeBaseSolver();
            if (largeBaseSolver != null) {
                int position = target.ordinal();
                GeometryMeasure sourceMeasure = mapLargeBaseProperty(source);
                GeometryMeasure targetMeasure = mapLargeBaseProperty(target);
                largeBaseSolver.createResult(sourceMeasure.ordinal(), value);
                // If the circle solver produces no target value, the row is left untouched.
                if (largeBaseSolver.getCell(targetMeasure.ordinal()) != null) {
                    // All writes to the row happen between beginEdit and endEdit, with the
                    // solver's first node placed before the formulas are reset for the source row.
                    beginEdit(position);
                    getResult(position).addNode(largeBaseSolver.getResult(targetMeasure.ordinal()).getNode(0));
                    resetFormulas(position, new int[]{source.ordinal()});
                    setCell(position, largeBaseSolver.getCell(targetMeasure.ordinal()));
                    copyResultsWithDefault(position, largeBaseSolver.getResult(targetMeasure.ordinal()), 0);
                    endEdit(position);
                }
            }
        }
    }

    /**
     * Same as copyLargeBaseValue for the upper base through smallBaseSolver; only the four
     * small-base rows map.
     */
    public void copySmallBaseValue(FrustumQuantity target, FrustumQuantity source) {
        Expression value = getCell(source.ordinal());
        if (value != null) {
            ensureSmallBaseSolver();
            if (smallBaseSolver != null) {
                int position = target.ordinal();
                GeometryMeasure sourceMeasure = mapSmallBaseProperty(source);
                GeometryMeasure targetMeasure = mapSmallBaseProperty(target);
                smallBaseSolver.createResult(sourceMeasure.ordinal(), value);
                if (smallBaseSolver.getCell(targetMeasure.ordinal()) != null) {
                    beginEdit(position);
                    getResult(position).addNode(smallBaseSolver.getResult(targetMeasure.ordinal()).getNode(0));
                    resetFormulas(position, new int[]{source.ordinal()});
                    setCell(position, smallBaseSolver.getCell(targetMeasure.ordinal()));
                    copyResultsWithDefault(position, smallBaseSolver.getResult(targetMeasure.ordinal()), 0);
                    endEdit(position);
                }
            }
        }
    }

    /**
     * Two section rows determine the target, such as slant height and angle giving the height.
     */
    public void solveFromThree(FrustumQuantity target, FrustumQuantity source1, FrustumQuantity source2) {
        solveCrossSectionValue(target, source1, source2, null);
    }

    /**
     * Solves a section row from two or three others through the trapezoid solver. Radii are
     * switched to diameters on the way in, and a radius target is solved as a diameter and halved
     * on the way out. Nothing is written unless every source has a value and the solver yields the
     * target.
     */
    public void solveCrossSectionValue(FrustumQuantity target, FrustumQuantity source1, FrustumQuantity source2, FrustumQuantity source3) {
        // The axial cross-section is a trapezoid whose bases are the diameters, so radii are passed as diameters
        if (source1 == FrustumQuantity.RadiusLarge) {
            source1 = FrustumQuantity.DiameterLarge;
        } else if (source1 == FrustumQuantity.RadiusSmall) {
            source1 = FrustumQuantity.DiameterSmall;
        }
        if (source2 == FrustumQuantity.RadiusLarge) {
            source2 = FrustumQuantity.DiameterLarge;
        } else if (source2 == FrustumQuantity.RadiusSmall) {
            source2 = FrustumQuantity.DiameterSmall;
        }
        if (source3 != null) {
            if (source3 == FrustumQuantity.RadiusLarge) {
                source3 = FrustumQuantity.DiameterLarge;
            } else if (source3 == FrustumQuantity.RadiusSmall) {
                source3 = FrustumQuantity.DiameterSmall;
            }
        }
        // Values are read after the radius swap, so these are diameters where a radius was named.
        Expression value1 = getCell(source1.ordinal());
        Expression value2 = getCell(source2.ordinal());
        Expression value3 = null;
        if (source3 != null) {
            value3 = getCell(source3.ordinal());
        }
        if (value1 != null && value2 != null && (source3 == null || value3 != null)) {
            ensureCrossSectionSolver();
            if (crossSectionSolver != null) {
                int position = target.ordinal();
                // A radius target maps to its diameter, since mapCrossSectionProperty has no case
                // for radii.
                FrustumQuantity targetMeasure = target == FrustumQuantity.RadiusLarge ? FrustumQuantity.DiameterLarge : target == FrustumQuantity.RadiusSmall ? FrustumQuantity.DiameterSmall : target;
                GeometryQuantity sourceMeasure1 = mapCrossSectionProperty(source1);
                GeometryQuantity sourceMeasure2 = mapCrossSectionProperty(source2);
                GeometryQuantity targetMeasureQuantity = mapCrossSectionProperty(targetMeasure);
                // The solver was cleared by ensureCrossSectionSolver, so only these two or three
                // values are given to it.
                crossSectionSolver.createResult(sourceMeasure1.ordinal(), value1);
                crossSectionSolver.createResult(sourceMeasure2.ordinal(), value2);
                if (source3 != null) {
                    GeometryQuantity sourceMeasure3 = mapCrossSectionProperty(source3);
                    crossSectionSolver.createResult(sourceMeasure3.ordinal(), value3);
                }
                if (crossSectionSolver.getCell(targetMeasureQuantity.ordinal()) != null) {
                    beginEdit(position);
                    getResult(position).addNode(crossSectionSolver.getResult(targetMeasureQuantity.ordinal()).getNode(0));
                    if (source3 == null) {
                        resetFormulas(position, new int[]{source1.ordinal(), source2.ordinal()});
                    } else {
                        resetFormulas(position, new int[]{source1.ordinal(), source2.ordinal(), source3.ordinal()});
                    }
                    // A solved diameter of 6 stores a radius of 3; the last node copied from the
                    // solver is removed and a node with the halved value, formatted for this row,
                    // takes its place.
                    if (target == FrustumQuantity.RadiusLarge || target == FrustumQuantity.RadiusSmall) {
                        setCell(position, Sum.product(crossSectionSolver.getCell(targetMeasureQuantity.ordinal()), new Fraction2(1, 2)));
                        copyResultsWithDefault(position, crossSectionSolver.getResult(targetMeasureQuantity.ordinal()), 0);
                        getResult(position).removeNode(getResult(position).size() - 1);
                        getResult(position).addNode(new TokenNode(formulas.format(position, getCell(position))));
                    } else {
                        setCell(position, crossSectionSolver.getCell(targetMeasureQuantity.ordinal()));
                        copyResultsWithDefault(position, crossSectionSolver.getResult(targetMeasureQuantity.ordinal()), 0);
                    }
                    endEdit(position);
                }
            }
        }
    }

    /**
     * V = π(R² + r² + Rr)h/3; R = 3, r = 1 and h = 3 give π·13·1 = 13π. The row gets the general
     * formula, the substituted formula and the formatted value in that order.
     */
    public void computeVolume() {
        if (radiusLarge != null && radiusSmall != null && height != null) {
            int position = FrustumQuantity.Volume.ordinal();
            beginEdit(position);
            getResult(position).addNode(new TokenNode(formulas.volumeFormula()));
            resetFormulas(position, new int[]{FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal(), FrustumQuantity.Height.ordinal()});
            getResult(position).addNode(new TokenNode(formulas.buildVolumeFormula(radiusLarge, radiusSmall, height)));
            // RL and RS are the squared radii.
            Expression RL = Sum.scale(radiusLarge, new Fraction(2));
            Expression RS = Sum.scale(radiusSmall, new Fraction(2));
            // Assigned to the field directly, which is what setCell does for the Volume row.
            volume = Sum.product(new Variable(), Sum.sum(RL, RS, Sum.product(radiusLarge, radiusSmall)), Sum.product(height, new Fraction2(1, 3)));
            getResult(position).addNode(new TokenNode(formulas.format(position, volume)));
            endEdit(position);
        }
    }

    /**
     * h = 3V/(π(R² + r² + Rr)), the volume formula solved for height; V = 13π, R = 3 and r = 1
     * give 39π/13π = 3.
     */
    public void computeHeight() {
        if (radiusLarge != null && radiusSmall != null && volume != null) {
            int position = FrustumQuantity.Height.ordinal();
            beginEdit(position);
            getResult(position).addNode(new TokenNode(formulas.volumeFormula()));
            getResult(position).addNode(new TokenNode(formulas.heightFormula()));
            resetFormulas(position, new int[]{FrustumQuantity.Volume.ordinal(), FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal()});
            getResult(position).addNode(new TokenNode(formulas.buildHeightFormula(volume, radiusLarge, radiusSmall)));
            // The quotient takes 3V as first operand and the π-weighted sum as divisor, and is
            // simplified before it is stored.
            Expression expression = new Sum(Sum.product(volume, new Fraction2(3)), Sum.Operator.Division);
            Expression RL = Sum.scale(radiusLarge, new Fraction(2));
            Expression RS = Sum.scale(radiusSmall, new Fraction(2));
            ((Sum) expression).addOperand(Sum.product(new Variable(), Sum.sum(RL, RS, Sum.product(radiusLarge, radiusSmall))));
            expression.simplify();
            setCell(position, expression);
            getResult(position).addNode(new TokenNode(formulas.format(position, expression)));
            endEdit(position);
        }
    }

    /**
     * Total area as the sum B1 + B2 + L, stored in second; B1 = 9π, B2 = π and L = 8π give 18π.
     */
    public void computeBaseArea() {
        if (areaBaseLarge != null && areaBaseSmall != null && areaLateral != null) {
            int position = FrustumQuantity.Area.ordinal();
            beginEdit(position);
            getResult(position).addNode(new TokenNode(formulas.totalAreaFormula()));
            resetFormulas(position, new int[]{FrustumQuantity.AreaBaseLarge.ordinal(), FrustumQuantity.AreaBaseSmall.ordinal(), FrustumQuantity.AreaLateral.ordinal()});
            getResult(position).addNode(new TokenNode(formulas.buildTotalAreaFormula(areaBaseLarge, areaBaseSmall, areaLateral)));
            second = Sum.sum(areaBaseLarge, areaBaseSmall, areaLateral);
            getResult(position).addNode(new TokenNode(formulas.format(position, second)));
            endEdit(position);
        }
    }

    // Derives the lateral area or one base area as the total area minus the other two parts.
    public void computeBaseAreaFromOther(FrustumQuantity target) {
        // For the large base the other base is the small one; for the lateral area and the small
        // base it is the large one. The other part is the small base for the lateral target and
        // the lateral area otherwise, so each target subtracts the two remaining parts.
        int otherBase;
        if (target == FrustumQuantity.AreaBaseLarge) {
            otherBase = FrustumQuantity.AreaBaseSmall.ordinal();
        } else {
            otherBase = FrustumQuantity.AreaBaseLarge.ordinal();
        }
        int otherPart;
        if (target == FrustumQuantity.AreaLateral) {
            otherPart = FrustumQuantity.AreaBaseSmall.ordinal();
        } else {
            otherPart = FrustumQuantity.AreaLateral.ordinal();
        }
        Expression otherBaseValue = getCell(otherBase);
        Expression otherPartValue = getCell(otherPart);
        // The total area and both other parts need values; otherwise the row stays unchanged.
        if (second != null && otherBaseValue != null && otherPartValue != null) {
            int position = target.ordinal();
            beginEdit(position);
            getResult(position).addNode(new TokenNode(formulas.totalAreaFormula()));
            getResult(position).addNode(new TokenNode(formulas.solveForBaseArea(position)));
            resetFormulas(position, new int[]{FrustumQuantity.Area.ordinal(), otherBase, otherPart});
            getResult(position).addNode(new TokenNode(formulas.buildSolveForBaseArea(position, second, otherBaseValue, otherPartValue)));
            // S = 18π, B1 = 9π and L = 8π give B2 = π.
            Expression expression = Sum.sum(second, Sum.negate(otherBaseValue), Sum.negate(otherPartValue));
            getResult(position).addNode(new TokenNode(formulas.format(position, expression)));
            setCell(position, expression);
            endEdit(position);
        }
    }

    /**
     * S = πR² + πr² + πl(R + r); R = 3, r = 1 and l = 2 give 9π + π + 8π = 18π.
     */
    public void computeTotalArea() {
        if (radiusLarge != null && radiusSmall != null && lateralHeight != null) {
            int position = FrustumQuantity.Area.ordinal();
            beginEdit(position);
            getResult(position).addNode(new TokenNode(formulas.surfaceAreaFormula()));
            resetFormulas(position, new int[]{FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal(), FrustumQuantity.LateralHeight.ordinal()});
            getResult(position).addNode(new TokenNode(formulas.buildSurfaceAreaFormula(radiusLarge, radiusSmall, lateralHeight)));
            Expression RL = Sum.scale(radiusLarge, new Fraction(2));
            Expression RS = Sum.scale(radiusSmall, new Fraction(2));
            RL = Sum.product(RL, new Variable());
            RS = Sum.product(RS, new Variable());
            Expression RL_RS = Sum.sum(radiusLarge, radiusSmall);
            RL_RS = Sum.product(new Variable(), lateralHeight, RL_RS);
            // Stored in second, the field of the Area row.
            second = Sum.sum(RL, RS, RL_RS);
            getResult(position).addNode(new TokenNode(formulas.format(position, second)));
            endEdit(position);
        }
    }

    /**
     * L = π(R + r)l; R = 3, r = 1 and l = 2 give 8π.
     */
    public void computeLateralArea() {
        if (radiusLarge != null && radiusSmall != null && lateralHeight != null) {
            int position = FrustumQuantity.AreaLateral.ordinal();
            beginEdit(position);
            getResult(position).addNode(new TokenNode(formulas.lateralAreaFormula()));
            resetFormulas(position, new int[]{FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal(), FrustumQuantity.LateralHeight.ordinal()});
            getResult(position).addNode(new TokenNode(formulas.buildLateralAreaFormula(radiusLarge, radiusSmall, lateralHeight)));
            Expression RL_RS = Sum.sum(radiusLarge, radiusSmall);
            areaLateral = Sum.product(RL_RS, new Variable(), lateralHeight);
            getResult(position).addNode(new TokenNode(formulas.format(position, areaLateral)));
            endEdit(position);
        }
    }

    /**
     * Solves the lateral area formula for one radius, R = L/(πl) − r, or the same with the radii
     * swapped; L = 8π, l = 2 and r = 1 give 4 − 1 = 3.
     */
    public void computeRadius(FrustumQuantity target) {
        FrustumQuantity other;
        if (target == FrustumQuantity.RadiusLarge) {
            other = FrustumQuantity.RadiusSmall;
        } else {
            other = FrustumQuantity.RadiusLarge;
        }
        Expression otherRadius = getCell(other.ordinal());
        if (otherRadius != null && areaLateral != null && lateralHeight != null) {
            int position = target.ordinal();
            beginEdit(position);
            getResult(position).addNode(new TokenNode(formulas.lateralAreaFormula()));
            getResult(position).addNode(new TokenNode(formulas.solveForRadius(position)));
            resetFormulas(position, new int[]{FrustumQuantity.AreaLateral.ordinal(), other.ordinal(), FrustumQuantity.LateralHeight.ordinal()});
            getResult(position).addNode(new TokenNode(formulas.buildSolveForRadius(position, areaLateral, lateralHeight, otherRadius)));
            // The division is built from a copy of the area and then simplified, the same
            // construction used in computeHeight and computeLateralHeight.
            Expression quotient = new Sum(areaLateral.copy(), Sum.Operator.Division);
            ((Sum) quotient).addOperand(Sum.product(lateralHeight, new Variable()));
            quotient.simplify();
            Expression expression = Sum.sum(quotient, Sum.negate(otherRadius));
            setCell(position, expression);
            getResult(position).addNode(new TokenNode(formulas.format(position, expression)));
            endEdit(position);
        }
    }

    /**
     * l = L/(π(R + r)); L = 8π, R = 3 and r = 1 give 2.
     */
    public void computeLateralHeight() {
        if (radiusLarge != null && radiusSmall != null && areaLateral != null) {
            int position = FrustumQuantity.LateralHeight.ordinal();
            beginEdit(position);
            getResult(position).addNode(new TokenNode(formulas.lateralAreaFormula()));
            getResult(position).addNode(new TokenNode(formulas.lateralHeightFormula()));
            resetFormulas(position, new int[]{FrustumQuantity.AreaLateral.ordinal(), FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal()});
            getResult(position).addNode(new TokenNode(formulas.buildLateralHeightFormula(areaLateral, radiusLarge, radiusSmall)));
            Expression expression = new Sum(areaLateral.copy(), Sum.Operator.Division);
            Expression RL_RS = Sum.sum(radiusLarge, radiusSmall);
            RL_RS = Sum.product(RL_RS, new Variable());
            ((Sum) expression).addOperand(RL_RS);
            expression.simplify();
            setCell(position, expression);
            getResult(position).addNode(new TokenNode(formulas.format(position, expression)));
            endEdit(position);
        }
    }

    /**
     * Groups of general formulas: volume, total surface area, each base area, the lateral area
     * with its forms solved for both radii and the slant height, and the height formula. Group
     * names go through Translator.translate.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> result = new ArrayList<>();
        NodeGroup textNode = new NodeGroup();
        textNode.setName(Translator.translate("Objętość"));
        textNode.addNode(new TokenNode(formulas.volumeFormula()));
        result.add(textNode);
        textNode = new NodeGroup();
        textNode.setName(Translator.translate("Pole powierzchni"));
        textNode.addNode(new TokenNode(formulas.totalAreaFormula()));
        textNode.addNode(new TokenNode(formulas.surfaceAreaFormula()));
        result.add(textNode);
        textNode = new NodeGroup();
        textNode.setName(Translator.translate("Pole dolnej podstawy"));
        // Needed because largeBaseSolver stays null until first use; on later calls it clears the
        // solver instead.
        ensureLargeBaseSolver();
        textNode.addNode(new TokenNode(largeBaseSolver.getFormulas().area()));
        result.add(textNode);
        textNode = new NodeGroup();
        textNode.setName(Translator.translate("Pole górnej podstawy"));
        ensureSmallBaseSolver();
        textNode.addNode(new TokenNode(smallBaseSolver.getFormulas().area()));
        result.add(textNode);
        textNode = new NodeGroup();
        textNode.setName(Translator.translate("Pole powierzchni bocznej"));
        textNode.addNode(new TokenNode(formulas.lateralAreaFormula(),1));
        textNode.addNode(new TokenNode(formulas.solveForRadius(FrustumQuantity.RadiusLarge.ordinal())));
        textNode.addNode(new TokenNode(formulas.solveForRadius(FrustumQuantity.RadiusSmall.ordinal())));
        textNode.addNode(new TokenNode(formulas.lateralHeightFormula()));
        result.add(textNode);
        textNode = new NodeGroup();
        textNode.setName(Translator.translate("Wzory uzupełniające"));
        textNode.addNode(new TokenNode(formulas.heightFormula()));
        result.add(textNode);
        return result;
    }

    /**
     * Creates the solver on first call with circle labels whose radius, diameter, area and
     * perimeter entries are replaced by this shape's large-base entries, so its formulas name the
     * frustum's rows. Later calls only clear it.
     */
    private void ensureLargeBaseSolver() {
        if (largeBaseSolver == null) {
            CellStore labels = CircleFormulas.createLabels();
            labels.putEntry(GeometryMeasure.Radius.ordinal(), data.getEntry(FrustumQuantity.RadiusLarge.ordinal()));
            labels.putEntry(GeometryMeasure.Diameter.ordinal(), data.getEntry(FrustumQuantity.DiameterLarge.ordinal()));
            labels.putEntry(GeometryMeasure.Area.ordinal(), data.getEntry(FrustumQuantity.AreaBaseLarge.ordinal()));
            labels.putEntry(GeometryMeasure.Perimeter.ordinal(), data.getEntry(FrustumQuantity.PerimeterBaseLarge.ordinal()));
            largeBaseSolver = new CircleSolver(labels);
        } else {
            largeBaseSolver.clearAll();
        }
    }

    /**
     * Translates a large-base row to the circle solver's measure; any other row returns null.
     */
    private GeometryMeasure mapLargeBaseProperty(FrustumQuantity property) {
        GeometryMeasure target;
        switch (property) {
            case RadiusLarge:
                target = GeometryMeasure.Radius;
                break;
            case DiameterLarge:
                target = GeometryMeasure.Diameter;
                break;
            case AreaBaseLarge:
                target = GeometryMeasure.Area;
                break;
            case PerimeterBaseLarge:
                target = GeometryMeasure.Perimeter;
                break;
            default:
                target = null;
                break;
        }
        return target;
    }

    /**
     * Same as ensureLargeBaseSolver, using the upper-base rows.
     */
    private void ensureSmallBaseSolver() {
        if (smallBaseSolver == null) {
            CellStore labels = CircleFormulas.createLabels();
            labels.putEntry(GeometryMeasure.Radius.ordinal(), data.getEntry(FrustumQuantity.RadiusSmall.ordinal()));
            labels.putEntry(GeometryMeasure.Diameter.ordinal(), data.getEntry(FrustumQuantity.DiameterSmall.ordinal()));
            labels.putEntry(GeometryMeasure.Area.ordinal(), data.getEntry(FrustumQuantity.AreaBaseSmall.ordinal()));
            labels.putEntry(GeometryMeasure.Perimeter.ordinal(), data.getEntry(FrustumQuantity.PerimeterBaseSmall.ordinal()));
            smallBaseSolver = new CircleSolver(labels);
        } else {
            smallBaseSolver.clearAll();
        }
    }

    /**
     * Small-base counterpart; rows outside the four small-base ones return null.
     */
    private GeometryMeasure mapSmallBaseProperty(FrustumQuantity property) {
        GeometryMeasure target;
        switch (property) {
            case RadiusSmall:
                target = GeometryMeasure.Radius;
                break;
            case DiameterSmall:
                target = GeometryMeasure.Diameter;
                break;
            case AreaBaseSmall:
                target = GeometryMeasure.Area;
                break;
            case PerimeterBaseSmall:
                target = GeometryMeasure.Perimeter;
                break;
            default:
                target = null;
                break;
        }
        return target;
    }

    /**
     * Builds the trapezoid solver with its side, height, area and angle labels replaced by the
     * matching frustum entries; later calls only clear it.
     */
    private void ensureCrossSectionSolver() {
        if (crossSectionSolver == null) {
            CellStore labels = IsoscelesTrapezoidFormulas.buildTable(true);
            labels.putEntry(GeometryQuantity.SideA.ordinal(), data.getEntry(FrustumQuantity.DiameterLarge.ordinal()));
            labels.putEntry(GeometryQuantity.SideB.ordinal(), data.getEntry(FrustumQuantity.DiameterSmall.ordinal()));
            labels.putEntry(GeometryQuantity.SideC.ordinal(), data.getEntry(FrustumQuantity.LateralHeight.ordinal()));
            labels.putEntry(GeometryQuantity.Height.ordinal(), data.getEntry(FrustumQuantity.Height.ordinal()));
            labels.putEntry(GeometryQuantity.Area.ordinal(), data.getEntry(FrustumQuantity.AreaCrossSection.ordinal()));
            labels.putEntry(GeometryQuantity.Alpha.ordinal(), data.getEntry(FrustumQuantity.AngleCrossSection.ordinal()));
            crossSectionSolver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid, labels);
        } else {
            crossSectionSolver.clearAll();
        }
    }

    /**
     * Radii have no case and return null, so callers convert them to diameters first; volume and
     * the base area and perimeter rows also return null.
     */
    private GeometryQuantity mapCrossSectionProperty(FrustumQuantity property) {
        GeometryQuantity target;
        switch (property) {
            case DiameterLarge:
                target = GeometryQuantity.SideA;
                break;
            case DiameterSmall:
                target = GeometryQuantity.SideB;
                break;
            case Height:
                target = GeometryQuantity.Height;
                break;
            case LateralHeight:
                target = GeometryQuantity.SideC;
                break;
            case AreaCrossSection:
                target = GeometryQuantity.Area;
                break;
            case AngleCrossSection:
                target = GeometryQuantity.Alpha;
                break;
            default:
                target = null;
                break;
        }
        return target;
    }
}

/*
 * Solves a cylinder as a table of rows named by CylinderDimension, each held as a symbolic
 * Expression. Total area lives in the inherited `second` field and base perimeter in `first`; the
 * other dimensions have fields here. A value entered through createResult is first checked against
 * limits worked out from the other known rows, and is stored only if it passes. invalidate then
 * calls canDerive over and over, and each derivation writes a formula trail between beginEdit and
 * endEdit. Base-circle relations are handed to a CircleSolver, the diameter-by-height
 * cross-section to one RectangleFigure, and the unrolled lateral surface (perimeter by height) to
 * another.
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
import symbolic.algebra.Variable;

/**
 * getCell, setCell, clearCaches and createResult all map the Area row to `second` and the
 * PerimeterBase row to `first`. A new row must be added to every one of those switches and to
 * canDerive, or it will be silently ignored.
 */
public class CylinderSolid extends ShapeTaskBase {

    /**
     * Radius row. Every derivation that needs the radius reads this field directly, so it must be
     * non-null before computeTotalArea, computeLateralArea or computeHeight can produce anything.
     */
    private Expression radius;
    /**
     * Diameter row. It is also side A of the cross-section rectangle in initSideSolver and
     * computeResult.
     */
    private Expression d;
    /**
     * Height row. It is side B of both the cross-section rectangle and the unrolled lateral
     * rectangle.
     */
    private Expression h;

    /**
     * Volume row. deriveVolume writes it directly, and deriveDimension reads it as the dividend
     * when it solves for radius, height or base area.
     */
    private Expression volume;
    /**
     * Lateral area row. It is the Area cell of the unrolled lateral rectangle in initBaseSolver.
     */
    private Expression areaLateral;
    /**
     * Base area row. It is the Area measure of the base circle.
     */
    private Expression areaBase;

    /**
     * Cross-section area row. It is the Area cell of the diameter-by-height rectangle.
     */
    private Expression areaCrossSection;
    /**
     * Cross-section diagonal row. It is the Diagonal cell of the diameter-by-height rectangle.
     */
    private Expression diagonalCrossSection;
    /**
     * Cross-section angle row. It is the Alpha cell of that rectangle; computeResult caps it at
     * 90.
     */
    private Expression alfa;

    /**
     * Built lazily by initRadiusSolver and reused afterwards. Each later init call clears it so
     * values from the previous derivation do not leak in.
     */
    private CircleSolver circleSolver;
    /**
     * Built lazily by initSideSolver. Side A is the diameter and side B is the height, so the
     * rectangle holds the area, diagonal and angle of the cross-section.
     */
    private RectangleFigure rectangleFigureSide;
    /**
     * Built lazily by initBaseSolver. Side A is the base perimeter, side B is the height, and its
     * area is the lateral area, as when the side surface is unrolled.
     */
    private RectangleFigure rectangleFigureBase;
    /**
     * Produces the formula text tokens used in result trails and summaries. It is built with the
     * same data and labels as this solver, so formulas show the row labels.
     */
    private CylinderFormulas formulas;

    /**
     * Uses the default parameter store from CylinderFormulas. It chains through the one-argument
     * constructor, so the default labels are used too.
     */
    public CylinderSolid() {
        this(CylinderFormulas.defaultParameters());
    }

    /**
     * Keeps the caller's cell data and takes the default labels from CylinderFormulas.
     */
    public CylinderSolid(CellStore data) {
        this(data, CylinderFormulas.labels());
    }

    /**
     * All constructors end here. data and labels must be assigned before formulas is built,
     * because CylinderFormulas receives these fields.
     */
    public CylinderSolid(CellStore data, LinkedHashMap<Integer, String> labels) {
        this.data = data;
        this.labels = labels;

        formulas = new CylinderFormulas(this.data, this.labels);
    }

    @Override
    public String getTitle() {
        return Translator.translate("Walec");
    }

    @Override
    public ShapeType getKeys() {
        return ShapeType.Cylinder;
    }

    public Expression getRadius() {
        return radius;
    }

    /**
     * The old value is captured before the field is overwritten, so setInputWithChange can compare
     * the old and new values for the Radius row. The other setters follow the same pattern.
     */
    public void setRadius(Expression radius) {
        Expression input = this.radius;
        this.radius = radius;

        setInputWithChange(CylinderDimension.Radius.ordinal(), this.radius, input);
    }

    public Expression getDiameter() {
        return d;
    }

    /**
     * Stores the diameter and reports the change for the Diameter row. Nothing else is updated
     * directly; radius and base values are re-derived later through invalidate.
     */
    public void setDiameter(Expression diameter) {
        Expression input = this.d;
        this.d = diameter;

        setInputWithChange(CylinderDimension.Diameter.ordinal(), this.d, input);
    }

    public Expression getHeight() {
        return h;
    }

    public void setHeight(Expression height) {
        Expression input = this.h;
        this.h = height;

        setInputWithChange(CylinderDimension.Height.ordinal(), this.h, input);
    }

    public Expression getVolume() {
        return volume;
    }

    /**
     * Stores a volume that was entered or accepted. deriveVolume assigns the field directly
     * instead, so that derived value does not go through setInputWithChange.
     */
    public void setVolume(Expression volume) {
        Expression input = this.volume;
        this.volume = volume;

        setInputWithChange(CylinderDimension.Volume.ordinal(), this.volume, input);
    }

    public Expression getAreaLateral() {
        return areaLateral;
    }

    public void setAreaLateral(Expression areaLateral) {
        Expression input = this.areaLateral;
        this.areaLateral = areaLateral;

        setInputWithChange(CylinderDimension.AreaLateral.ordinal(), this.areaLateral, input);
    }

    public Expression getAreaBase() {
        return areaBase;
    }

    public void setAreaBase(Expression areaBase) {
        Expression input = this.areaBase;
        this.areaBase = areaBase;

        setInputWithChange(CylinderDimension.AreaBase.ordinal(), this.areaBase, input);
    }

    public Expression getAreaCrossSection() {
        return areaCrossSection;
    }

    public void setAreaCrossSection(Expression areaCrossSection) {
        Expression input = this.areaCrossSection;
        this.areaCrossSection = areaCrossSection;

        setInputWithChange(CylinderDimension.AreaCrossSection.ordinal(), this.areaCrossSection, input);
    }

    public Expression getDiagonalCrossSection() {
        return diagonalCrossSection;
    }

    public void setDiagonalCrossSection(Expression diagonalCrossSection) {
        Expression input = this.diagonalCrossSection;
        this.diagonalCrossSection = diagonalCrossSection;

        setInputWithChange(CylinderDimension.DiagonalCrossSection.ordinal(), this.diagonalCrossSection, input);
    }

    public Expression getAngleCrossSection() {
        return alfa;
    }

    /**
     * Unlike the other setters, a non-null angle is also made visible before the change is
     * reported.
     */
    public void setAngleCrossSection(Expression angleCrossSection) {
        Expression input = this.alfa;
        this.alfa = angleCrossSection;
        // A null angle skips setVisible, so clearing the row through this setter is allowed.
        if(this.alfa != null)
            alfa.setVisible(true);
        setInputWithChange(CylinderDimension.AngleCrossSection.ordinal(), this.alfa, input);
    }

    /**
     * Total area is stored in the inherited `second` field. The old value must be read before
     * super.setSecond replaces it, or the change check would compare the new value with itself.
     */
    @Override
    public void setSecond(Expression second) {
        Expression input = this.second;
        super.setSecond(second);

        setInputWithChange(CylinderDimension.Area.ordinal(), this.second, input);
    }

    /**
     * Base perimeter is stored in the inherited `first` field. As in setSecond, the old value is
     * captured before the super call overwrites it.
     */
    @Override
    public void setFirst(Expression value) {
        Expression input = this.first;
        super.setFirst(value);

        setInputWithChange(CylinderDimension.PerimeterBase.ordinal(), this.first, input);
    }

    /**
     * Nulls every cylinder-specific field and then defers to the base class. `first` and `second`
     * are not touched here.
     */
    @Override
    public void clearAll() {
        radius = null;
        d = null;
        h = null;
        volume = null;
        areaLateral = null;
        areaBase = null;
        areaCrossSection = null;
        diagonalCrossSection = null;
        alfa = null;

        super.clearAll();
    }

    /**
     * Writes a field without calling setInputWithChange. The derive and compute methods use it, so
     * values they produce are not recorded as user changes. row must be a valid CylinderDimension
     * ordinal, or values()[row] throws.
     */
    @Override
    public void setCell(int row, Expression expression) {
        CylinderDimension dimension = CylinderDimension.values()[row];
        switch (dimension) {
            case Diameter:
                d = expression;
                break;
            case Radius:
                radius = expression;
                break;
            case Height:
                h = expression;
                break;
            case Area:
                second = expression;
                break;
            case AreaLateral:
                areaLateral = expression;
                break;
            case AreaBase:
                areaBase = expression;
                break;
            case PerimeterBase:
                first = expression;
                break;
            case Volume:
                volume = expression;
                break;
            case AreaCrossSection:
                areaCrossSection = expression;
                break;
            case DiagonalCrossSection:
                diagonalCrossSection = expression;
                break;
            case AngleCrossSection:
                alfa = expression;
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the value is accepted and stored through the matching setter. It returns
     * the Validation holding the errors when it is rejected, in which case no field changes.
     */
    @Override
    public Validation createResult(int row, Expression expression) {
        Validation validation;

        CylinderDimension dimension = CylinderDimension.values()[row];
        // recalculateRow runs before validation, so computeResult sees the row's state as
        // recalculated by the base class.
        recalculateRow(row);

        validation = computeResult(row, expression);

        // Accepting goes through the public setters, not setCell, so the change is reported for
        // the row through setInputWithChange.
        if (!validation.hasErrors()) {
            switch (dimension) {
                case Diameter:
                    setDiameter(expression);
                    break;
                case Radius:
                    setRadius(expression);
                    break;
                case Height:
                    setHeight(expression);
                    break;
                case AreaLateral:
                    setAreaLateral(expression);
                    break;
                case AreaBase:
                    setAreaBase(expression);
                    break;
                case PerimeterBase:
                    setFirst(expression);
                    break;
                case Area:
                    setSecond(expression);
                    break;
                case Volume:
                    setVolume(expression);
                    break;
                case AreaCrossSection:
                    setAreaCrossSection(expression);
                    break;
                case DiagonalCrossSection:
                    setDiagonalCrossSection(expression);
                    break;
                case AngleCrossSection:
                    setAngleCrossSection(expression);
                    break;
            }

            // A successful entry yields null rather than an empty Validation. Callers must check
            // for null, not for hasErrors.
            validation = null;
        }

        return validation;
    }

    /**
     * Builds a Bounds around the evaluated expression and narrows it from every other known row
     * that constrains this one. checkRange then records a message if the value falls outside. A
     * null expression yields an empty Validation, which clears the row without any checks.
     */
    private Validation computeResult(int row, Expression expression) {
        CylinderDimension dimension = CylinderDimension.values()[row];
        Validation validation = new Validation(row, data.getCell(row));

        if (expression != null) {
            Bounds bounds = new Bounds(expression.evaluate());
            // A NaN or infinite evaluation is reported as an invalid value, and no range checks
            // are done.
            if (Double.isNaN(bounds.getScale()) || Double.isInfinite(bounds.getScale())) {
                validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            } else {
                // A value of zero or less gets an inclusive minimum of 0, so checkRange compares
                // it against a floor instead of an open lower side.
                if (bounds.getScale() <= 0) {
                    bounds.setMin(0);
                    bounds.setMinInclusive(true);
                }

                switch (dimension) {
                    case Diameter: {
                        // The diameter is side A of the cross-section rectangle. The rectangle is
                        // built only if at least one other cross-section quantity is known, and it
                        // sets the limits for side A.
                        if (h != null || areaCrossSection != null || diagonalCrossSection != null || alfa != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(RectangleValue.SideB.ordinal(), h);
                            rectangleFigure.setCell(RectangleValue.Diagonal.ordinal(), diagonalCrossSection);
                            rectangleFigure.setCell(RectangleValue.Area.ordinal(), areaCrossSection);
                            rectangleFigure.setCell(RectangleValue.Alpha.ordinal(), alfa);

                            rectangleFigure.applyBounds(RectangleValue.SideA.ordinal(), expression, bounds);
                        }
                    }
                    break;
                    // The rectangle limits the diameter, so the radius is doubled first. Example:
                    // radius 2 becomes side A 4. If the rectangle then caps side A at 10, the cap
                    // is halved back to 5 for the radius.
                    case Radius: {
                        if (h != null || areaCrossSection != null || diagonalCrossSection != null || alfa != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(RectangleValue.SideB.ordinal(), h);
                            rectangleFigure.setCell(RectangleValue.Diagonal.ordinal(), diagonalCrossSection);
                            rectangleFigure.setCell(RectangleValue.Area.ordinal(), areaCrossSection);
                            rectangleFigure.setCell(RectangleValue.Alpha.ordinal(), alfa);

                            Expression localA = Sum.product(expression, new Fraction2(2));
                            // The scale is switched to the doubled value so that applyBounds works
                            // in diameter units; it is switched back to the radius two lines
                            // later.
                            bounds.setScale(localA.evaluate());

                            rectangleFigure.applyBounds(RectangleValue.SideA.ordinal(), localA, bounds);

                            bounds.setScale(expression.evaluate());
                            // Double.MAX_VALUE marks an unbounded maximum. Halving it would turn
                            // "no limit" into a finite limit, so it is left alone.
                            if (bounds.getMax() < Double.MAX_VALUE) {
                                bounds.setMax(bounds.getMax() / 2.0);
                            }
                            // A minimum of 0 stays 0, so only a positive minimum is halved.
                            if (bounds.getMin() > 0.0) {
                                bounds.setMin(bounds.getMin() / 2.0);
                            }
                        }

                        // Total area is 2·π·r·(r+h), which is more than 2·π·r² for any positive
                        // height, so r must stay below sqrt(total/(2π)). Example: total 18π gives
                        // maxA = 3.
                        if (second != null) {
                            double maxA = MathUtils.power((second.evaluate() / (2 * Math.PI)), 0.5);

                            // The maximum is tightened only if it would actually shrink and the
                            // value reaches it. A value below maxA leaves the bounds as they are.
                            if (bounds.getScale() >= maxA && bounds.getMax() >= maxA) {
                                bounds.setMax(maxA);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    }
                    break;
                    case Height: {
                        // The height is side B of the cross-section rectangle, and the diameter
                        // fills side A directly, with no conversion needed.
                        if (d != null || areaCrossSection != null || diagonalCrossSection != null || alfa != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(RectangleValue.SideA.ordinal(), d);
                            rectangleFigure.setCell(RectangleValue.Diagonal.ordinal(), diagonalCrossSection);
                            rectangleFigure.setCell(RectangleValue.Area.ordinal(), areaCrossSection);
                            rectangleFigure.setCell(RectangleValue.Alpha.ordinal(), alfa);

                            rectangleFigure.applyBounds(RectangleValue.SideB.ordinal(), expression, bounds);
                        }
                    }
                    break;
                    // Total area is at least twice the base area and at least the lateral area.
                    // Since lateral area equals π times the diameter-by-height cross-section, it
                    // is also at least π times that cross-section. Example: cross-section 4 gives
                    // a minimum of 4π, about 12.57.
                    case Area: {
                        if (areaBase != null) {
                            // Each of the three known parts raises the minimum in turn, but only
                            // when the value is at or below it.
                            double minA = areaBase.evaluate() * 2.0;
                            if (bounds.getScale() <= minA && bounds.getMin() <= minA) {
                                bounds.setMin(minA);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (areaLateral != null) {
                            double minA = areaLateral.evaluate();
                            if (bounds.getScale() <= minA && bounds.getMin() <= minA) {
                                bounds.setMin(minA);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (areaCrossSection != null) {
                            double minA = areaCrossSection.evaluate() * Math.PI;
                            if (bounds.getScale() <= minA && bounds.getMin() <= minA) {
                                bounds.setMin(minA);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                    break;
                    case AreaLateral: {
                        // The lateral area is part of the total area, so the total is an inclusive
                        // upper limit.
                        if (second != null) {
                            double maxA = second.evaluate();
                            if (bounds.getScale() >= maxA && bounds.getMax() >= maxA) {
                                bounds.setMax(maxA);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    }
                    break;
                    case AreaBase: {
                        // The base area is turned into a diameter through a fresh CircleSolver so
                        // the rectangle can limit side A. The rectangle's limits are then turned
                        // back into area units.
                        if (h != null || areaCrossSection != null || diagonalCrossSection != null || alfa != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(RectangleValue.SideB.ordinal(), h);
                            rectangleFigure.setCell(RectangleValue.Diagonal.ordinal(), diagonalCrossSection);
                            rectangleFigure.setCell(RectangleValue.Area.ordinal(), areaCrossSection);
                            rectangleFigure.setCell(RectangleValue.Alpha.ordinal(), alfa);


                            // This local CircleSolver hides the field of the same name. It is
                            // built without labels and is used only for this bound check.
                            CircleSolver circleSolver = new CircleSolver();
                            circleSolver.setCell(GeometryMeasure.Area.ordinal(), expression);
                            circleSolver.deriveRadiusFromArea();
                            circleSolver.deriveDiameter();

                            Expression localA = circleSolver.getCell(GeometryMeasure.Diameter.ordinal());
                            bounds.setScale(localA.evaluate());

                            rectangleFigure.applyBounds(RectangleValue.SideA.ordinal(), localA, bounds);

                            // The diameter limits are mapped back to area as π·(d/2)². Example: a
                            // maximum diameter of 4 becomes a maximum base area of 4π. A positive
                            // minimum is mapped the same way.
                            bounds.setScale(expression.evaluate());
                            if (bounds.getMax() < Double.MAX_VALUE) {
                                bounds.setMax(MathUtils.power(bounds.getMax() / 2.0, 2.0) * Math.PI);
                            }
                            if (bounds.getMin() > 0.0) {
                                bounds.setMin(MathUtils.power(bounds.getMin() / 2.0, 2.0) * Math.PI);
                            }
                        }

                        if (second != null) {
                            // Two bases fit inside the total area, so one base is at most half of
                            // it. Example: total 20 gives a maximum base area of 10.
                            double maxA = second.evaluate() / 2.0;
                            if (bounds.getScale() >= maxA && bounds.getMax() >= maxA) {
                                bounds.setMax(maxA);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    }
                    break;
                    case PerimeterBase: {
                        // The perimeter goes to a diameter through a CircleSolver for the
                        // rectangle check. The diameter limits are then multiplied by π to get
                        // perimeter limits. Example: a maximum diameter of 3 gives a maximum
                        // perimeter of 3π.
                        if (h != null || areaCrossSection != null || diagonalCrossSection != null || alfa != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(RectangleValue.SideB.ordinal(), h);
                            rectangleFigure.setCell(RectangleValue.Diagonal.ordinal(), diagonalCrossSection);
                            rectangleFigure.setCell(RectangleValue.Area.ordinal(), areaCrossSection);
                            rectangleFigure.setCell(RectangleValue.Alpha.ordinal(), alfa);


                            CircleSolver circleSolver = new CircleSolver();
                            circleSolver.setCell(GeometryMeasure.Perimeter.ordinal(), expression);
                            circleSolver.deriveRadiusFromPerimeter();
                            circleSolver.deriveDiameter();

                            Expression localA = circleSolver.getCell(GeometryMeasure.Diameter.ordinal());
                            bounds.setScale(localA.evaluate());

                            rectangleFigure.applyBounds(RectangleValue.SideA.ordinal(), localA, bounds);

                            bounds.setScale(expression.evaluate());
                            if (bounds.getMax() < Double.MAX_VALUE) {
                                bounds.setMax(bounds.getMax() * Math.PI);
                            }
                            if (bounds.getMin() > 0.0) {
                                bounds.setMin(bounds.getMin() * Math.PI);
                            }
                        }
                    }
                    break;
                    case AreaCrossSection: {
                        // Lateral area is π times the cross-section and can be no more than the
                        // total area, so the cross-section is at most total/π. Example: total 12π
                        // allows a cross-section of up to 12.
                        if (second != null) {
                            double maxA = second.evaluate() / Math.PI;
                            if (bounds.getScale() >= maxA && bounds.getMax() >= maxA) {
                                bounds.setMax(maxA);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        // The other known cross-section quantities bound the rectangle's Area cell
                        // directly.
                        if (h != null || d != null || diagonalCrossSection != null || alfa != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(RectangleValue.SideA.ordinal(), d);
                            rectangleFigure.setCell(RectangleValue.SideB.ordinal(), h);
                            rectangleFigure.setCell(RectangleValue.Diagonal.ordinal(), diagonalCrossSection);
                            rectangleFigure.setCell(RectangleValue.Alpha.ordinal(), alfa);
                            rectangleFigure.applyBounds(RectangleValue.Area.ordinal(), expression, bounds);
                        }
                    }
                    break;
                    case DiagonalCrossSection: {
                        // The diameter, height, area and angle of the cross-section each constrain
                        // its diagonal through the rectangle.
                        if (h != null || areaCrossSection != null || d != null || alfa != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(RectangleValue.SideA.ordinal(), d);
                            rectangleFigure.setCell(RectangleValue.SideB.ordinal(), h);
                            rectangleFigure.setCell(RectangleValue.Area.ordinal(), areaCrossSection);
                            rectangleFigure.setCell(RectangleValue.Alpha.ordinal(), alfa);
                            rectangleFigure.applyBounds(RectangleValue.Diagonal.ordinal(), expression, bounds);
                        }
                    }
                    break;
                    case AngleCrossSection: {
                        // The angle may not be above 90, inclusive, whatever else is known. The
                        // rectangle check below can narrow it further.
                        if (bounds.getScale() >= 90.0 && bounds.getMax() >= 90.0) {
                            bounds.setMax(90.0);
                            bounds.setMaxInclusive(true);
                        }
                        if (h != null || areaCrossSection != null || diagonalCrossSection != null || d != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(RectangleValue.SideA.ordinal(), d);
                            rectangleFigure.setCell(RectangleValue.SideB.ordinal(), h);
                            rectangleFigure.setCell(RectangleValue.Diagonal.ordinal(), diagonalCrossSection);
                            rectangleFigure.setCell(RectangleValue.Area.ordinal(), areaCrossSection);
                            rectangleFigure.applyBounds(RectangleValue.Alpha.ordinal(), expression, bounds);
                        }
                    }
                    break;
                }

                // Only the final, fully narrowed bounds are checked here. Any message from
                // checkRange lands in this Validation and decides createResult's outcome.
                checkRange(validation, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(),
                        bounds.isMaxInclusive());
            }
        }

        return validation;
    }

    /**
     * Nulls the field of every row in dirtyRows, so values derived earlier are dropped before they
     * are derived again. The loop reads dirtyRows before the inherited clearCaches runs.
     */
    @Override
    public void clearCaches() {
        for (Integer localRow : dirtyRows) {
            CylinderDimension dimension = CylinderDimension.values()[localRow];
            switch (dimension) {
                case Radius:
                    radius = null;
                    break;
                case Height:
                    h = null;
                    break;
                case Diameter:
                    d = null;
                    break;
                case Area:
                    second = null;
                    break;
                case AreaLateral:
                    areaLateral = null;
                    break;
                case AreaBase:
                    areaBase = null;
                    break;
                case PerimeterBase:
                    first = null;
                    break;
                case Volume:
                    volume = null;
                    break;
                case AreaCrossSection:
                    areaCrossSection = null;
                    break;
                case DiagonalCrossSection:
                    diagonalCrossSection = null;
                    break;
                case AngleCrossSection:
                    alfa = null;
                    break;
            }
        }
        super.clearCaches();
    }

    /**
     * Rows of unknown dimension return null. Area and PerimeterBase read the inherited `second`
     * and `first` through their getters.
     */
    @Override
    public Expression getCell(int row) {
        CylinderDimension dimension = CylinderDimension.values()[row];
        Expression resultExpression;

        switch (dimension) {
            case Diameter:
                resultExpression = getDiameter();
                break;
            case Radius:
                resultExpression = getRadius();
                break;
            case Height:
                resultExpression = getHeight();
                break;
            case Area:
                resultExpression = getSecond();
                break;
            case Volume:
                resultExpression = getVolume();
                break;
            case AreaLateral:
                resultExpression = getAreaLateral();
                break;
            case AreaBase:
                resultExpression = getAreaBase();
                break;
            case PerimeterBase:
                resultExpression = getFirst();
                break;
            case AreaCrossSection:
                resultExpression = getAreaCrossSection();
                break;
            case DiagonalCrossSection:
                resultExpression = getDiagonalCrossSection();
                break;
            case AngleCrossSection:
                resultExpression = getAngleCrossSection();
                break;
            default:
                resultExpression = null;
        }

        return resultExpression;
    }

    /**
     * Finds every row that can be derived from the inputs, pass by pass. Example with radius and
     * height entered: pass one derives diameter, total area, volume, lateral area, base area and
     * perimeter. The cross-section rows need the diameter, so they come in pass two, and pass
     * three finds nothing.
     */
    @Override
    protected void invalidate() {
        recomputeInputs();
        boolean changed;

        // rows is a working copy of the known rows. Adding to it does not change inputRows or
        // dirtyRows themselves.
        ArrayList<Integer> rows = (ArrayList<Integer>) inputRows.clone();
        rows.addAll((ArrayList<Integer>) dirtyRows.clone());
        // Each dimension is tried once per pass, in this order. A row derived in one pass is
        // usable only from the next pass on, because rows is only extended after the pass ends.
        do {
            changed = false;

            if (canDerive(CylinderDimension.Radius, rows)) {
                markDirty(CylinderDimension.Radius.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.Diameter, rows)) {
                markDirty(CylinderDimension.Diameter.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.Height, rows)) {
                markDirty(CylinderDimension.Height.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.Area, rows)) {
                markDirty(CylinderDimension.Area.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.Volume, rows)) {
                markDirty(CylinderDimension.Volume.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.AreaLateral, rows)) {
                markDirty(CylinderDimension.AreaLateral.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.AreaBase, rows)) {
                markDirty(CylinderDimension.AreaBase.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.PerimeterBase, rows)) {
                markDirty(CylinderDimension.PerimeterBase.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.AreaCrossSection, rows)) {
                markDirty(CylinderDimension.AreaCrossSection.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.DiagonalCrossSection, rows)) {
                markDirty(CylinderDimension.DiagonalCrossSection.ordinal());
                changed = true;
            }

            if (canDerive(CylinderDimension.AngleCrossSection, rows)) {
                markDirty(CylinderDimension.AngleCrossSection.ordinal());
                changed = true;
            }

            // Adding dirtyRows again may repeat ordinals; contains still works on duplicates. Rows
            // already known are skipped by canDerive, so the loop ends after a pass that derives
            // nothing.
            rows.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (changed);
    }

    /**
     * Returns false at once for a row that is already known. Otherwise the first matching branch
     * wins, so the order of the else-if branches sets which source is preferred. It returns true
     * once a branch is chosen and its derive method has been called.
     */
    private boolean canDerive(CylinderDimension row, ArrayList<Integer> rows) {
        boolean result = false;

        if (!rows.contains(row.ordinal())) {
            switch (row) {
                case Diameter:
                    // A radius alone is enough. The rectangle routes below are tried only when the
                    // radius is not known.
                    if (rows.contains(CylinderDimension.Radius.ordinal())) {
                        deriveBySolver(CylinderDimension.Diameter, CylinderDimension.Radius);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Height.ordinal()) &&
                            rows.contains(CylinderDimension.AngleCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.Diameter, CylinderDimension.Height,
                                CylinderDimension.AngleCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Height.ordinal()) &&
                            rows.contains(CylinderDimension.DiagonalCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.Diameter, CylinderDimension.Height,
                                CylinderDimension.DiagonalCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Height.ordinal()) &&
                            rows.contains(CylinderDimension.AreaCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.Diameter, CylinderDimension.Height,
                                CylinderDimension.AreaCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.DiagonalCrossSection.ordinal()) &&
                            rows.contains(CylinderDimension.AngleCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.Diameter, CylinderDimension.DiagonalCrossSection,
                                CylinderDimension.AngleCrossSection);
                        result = true;
                    }
                    break;
                case Radius:
                    // The single-row circle relations (from diameter, base area or perimeter) come
                    // before the two-row routes through lateral area or volume.
                    if (rows.contains(CylinderDimension.Diameter.ordinal())) {
                        deriveBySolver(CylinderDimension.Radius, CylinderDimension.Diameter);
                        result = true;
                    } else if (rows.contains(CylinderDimension.AreaBase.ordinal())) {
                        deriveBySolver(CylinderDimension.Radius, CylinderDimension.AreaBase);
                        result = true;
                    } else if (rows.contains(CylinderDimension.PerimeterBase.ordinal())) {
                        deriveBySolver(CylinderDimension.Radius, CylinderDimension.PerimeterBase);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Height.ordinal()) &&
                            rows.contains(CylinderDimension.AreaLateral.ordinal())) {
                        deriveRadiusOrHeight(CylinderDimension.Radius);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Volume.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        deriveDimension(CylinderDimension.Radius, CylinderDimension.Height);
                        result = true;
                    }
                    break;
                case Height:
                    // The height has the most routes: the cross-section rectangle first, then
                    // lateral area, the unrolled lateral rectangle, the volume, and last total
                    // area with radius.
                    if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.AngleCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.Height, CylinderDimension.Diameter,
                                CylinderDimension.AngleCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.DiagonalCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.Height, CylinderDimension.Diameter,
                                CylinderDimension.DiagonalCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.AreaCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.Height, CylinderDimension.Diameter,
                                CylinderDimension.AreaCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.DiagonalCrossSection.ordinal()) &&
                            rows.contains(CylinderDimension.AngleCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.Height, CylinderDimension.DiagonalCrossSection,
                                CylinderDimension.AngleCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Radius.ordinal()) &&
                            rows.contains(CylinderDimension.AreaLateral.ordinal())) {
                        deriveRadiusOrHeight(CylinderDimension.Height);
                        result = true;
                    } else if (rows.contains(CylinderDimension.PerimeterBase.ordinal()) &&
                            rows.contains(CylinderDimension.AreaLateral.ordinal())) {
                        deriveByBaseSolver(CylinderDimension.Height, CylinderDimension.PerimeterBase,
                                CylinderDimension.AreaLateral);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Volume.ordinal()) &&
                            rows.contains(CylinderDimension.Radius.ordinal())) {
                        deriveDimension(CylinderDimension.Height, CylinderDimension.Radius);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Volume.ordinal()) &&
                            rows.contains(CylinderDimension.AreaBase.ordinal())) {
                        deriveDimension(CylinderDimension.Height, CylinderDimension.AreaBase);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Radius.ordinal()) &&
                            rows.contains(CylinderDimension.Area.ordinal())) {
                        computeHeight();
                        result = true;
                    }
                    break;
                case Volume:
                    // If both base area and radius are known, base area times height is preferred
                    // over the radius formula.
                    if (rows.contains(CylinderDimension.AreaBase.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        deriveVolume(CylinderDimension.AreaBase);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Radius.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        deriveVolume(CylinderDimension.Radius);
                        result = true;
                    }
                    break;
                case Area:
                    // Radius with height comes before the lateral-plus-base route.
                    if (rows.contains(CylinderDimension.Radius.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        computeTotalArea();
                        result = true;
                    } else if (rows.contains(CylinderDimension.AreaLateral.ordinal()) &&
                            rows.contains(CylinderDimension.AreaBase.ordinal())) {
                        computeArea();
                        result = true;
                    }
                    break;
                case AreaLateral:
                    if (rows.contains(CylinderDimension.Radius.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        computeLateralArea();
                        result = true;
                    } else if (rows.contains(CylinderDimension.PerimeterBase.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        deriveByBaseSolver(CylinderDimension.AreaLateral, CylinderDimension.PerimeterBase,
                                CylinderDimension.Height);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Area.ordinal()) &&
                            rows.contains(CylinderDimension.AreaBase.ordinal())) {
                        computeAreaLateral();
                        result = true;
                    }
                    break;
                case AreaBase:
                    if (rows.contains(CylinderDimension.Radius.ordinal())) {
                        deriveBySolver(CylinderDimension.AreaBase, CylinderDimension.Radius);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Volume.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        deriveDimension(CylinderDimension.AreaBase, CylinderDimension.Height);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Area.ordinal()) &&
                            rows.contains(CylinderDimension.AreaLateral.ordinal())) {
                        computeAreaBase();
                        result = true;
                    }
                    break;
                case PerimeterBase:
                    if (rows.contains(CylinderDimension.Radius.ordinal())) {
                        deriveBySolver(CylinderDimension.PerimeterBase, CylinderDimension.Radius);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Height.ordinal()) &&
                            rows.contains(CylinderDimension.AreaLateral.ordinal())) {
                        deriveByBaseSolver(CylinderDimension.PerimeterBase, CylinderDimension.Height,
                                CylinderDimension.AreaLateral);
                        result = true;
                    }
                    break;
                case AreaCrossSection:
                    // The cross-section area is only derived from both sides, diameter and height.
                    // It is not derived from the diagonal or the angle.
                    if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        deriveBySideSolver(CylinderDimension.AreaCrossSection, CylinderDimension.Diameter,
                                CylinderDimension.Height);
                        result = true;
                    }
                    break;
                case DiagonalCrossSection:
                    if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        deriveBySideSolver(CylinderDimension.DiagonalCrossSection, CylinderDimension.Diameter,
                                CylinderDimension.Height);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.AngleCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.DiagonalCrossSection, CylinderDimension.Diameter,
                                CylinderDimension.AngleCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Height.ordinal()) &&
                            rows.contains(CylinderDimension.AngleCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.DiagonalCrossSection, CylinderDimension.Height,
                                CylinderDimension.AngleCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Height.ordinal()) &&
                            rows.contains(CylinderDimension.AreaCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.DiagonalCrossSection, CylinderDimension.Height,
                                CylinderDimension.AreaCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.AreaCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.DiagonalCrossSection, CylinderDimension.Diameter,
                                CylinderDimension.AreaCrossSection);
                        result = true;
                    }
                    break;
                case AngleCrossSection:
                    if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.Height.ordinal())) {
                        deriveBySideSolver(CylinderDimension.AngleCrossSection, CylinderDimension.Diameter,
                                CylinderDimension.Height);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.DiagonalCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.AngleCrossSection, CylinderDimension.Diameter,
                                CylinderDimension.DiagonalCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Height.ordinal()) &&
                            rows.contains(CylinderDimension.DiagonalCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.AngleCrossSection, CylinderDimension.Height,
                                CylinderDimension.DiagonalCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Height.ordinal()) &&
                            rows.contains(CylinderDimension.AreaCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.AngleCrossSection, CylinderDimension.Height,
                                CylinderDimension.AreaCrossSection);
                        result = true;
                    } else if (rows.contains(CylinderDimension.Diameter.ordinal()) &&
                            rows.contains(CylinderDimension.AreaCrossSection.ordinal())) {
                        deriveBySideSolver(CylinderDimension.AngleCrossSection, CylinderDimension.Diameter,
                                CylinderDimension.AreaCrossSection);
                        result = true;
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Solves one base-circle measure from another. Each cylinder row maps to a circle measure, and
     * any row not named maps to Radius. Callers pass the target row first and the source row
     * second, as canDerive does.
     */
    public void deriveBySolver(CylinderDimension dimension, CylinderDimension values) {
        Expression value = getCell(values.ordinal());
        if (value != null) {

            // The solver is reset before use, so only this one value is known to it when it
            // computes the result.
            initRadiusSolver();
            if (circleSolver != null) {
                int row = dimension.ordinal();
                GeometryMeasure valueKey = values == CylinderDimension.AreaBase
                        ? GeometryMeasure.Area
                        : values == CylinderDimension.PerimeterBase ?
                        GeometryMeasure.Perimeter
                        : values == CylinderDimension.Diameter ? GeometryMeasure.Diameter : GeometryMeasure.Radius;

                GeometryMeasure resultKey = dimension == CylinderDimension.AreaBase
                        ? GeometryMeasure.Area
                        : dimension == CylinderDimension.PerimeterBase ?
                        GeometryMeasure.Perimeter
                        : dimension == CylinderDimension.Diameter ? GeometryMeasure.Diameter : GeometryMeasure.Radius;

                // The source value is entered through the solver's own createResult, so its
                // validation and derivation produce the result cell read on the next line.
                circleSolver.createResult(valueKey.ordinal(), value);
                Expression result = circleSolver.getCell(resultKey.ordinal());

                // A null result leaves the row untouched and starts no edit, so nothing has to be
                // undone.
                if (result != null) {
                    // The edit order is: open the row, copy the solver's first trail node, record
                    // the source rows, store the value with setCell (no change event), copy the
                    // remaining results, and close the row.
                    beginEdit(row);
                    getResult(row).appendNode(circleSolver.getResult(resultKey.ordinal()).getNode(0));
                    resetFormulas(row, new int[]{values.ordinal()});
                    setCell(row, circleSolver.getCell(resultKey.ordinal()));
                    copyResultsWithDefault(row, circleSolver.getResult(resultKey.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Solves one cross-section quantity from two others through the diameter-by-height rectangle.
     * All three dimensions must be ones toSideKey maps; any other gives a null key.
     */
    public void deriveBySideSolver(CylinderDimension dimension, CylinderDimension valueA, CylinderDimension valueB) {
        Expression v1 = getCell(valueA.ordinal());
        Expression v2 = getCell(valueB.ordinal());
        if (v1 != null && v2 != null) {

            initSideSolver();

            if (rectangleFigureSide != null) {
                int row = dimension.ordinal();
                RectangleValue key1 = toSideKey(valueA);
                RectangleValue key2 = toSideKey(valueB);
                RectangleValue key = toSideKey(dimension);

                // Both known values are entered before the target cell is read, so the rectangle
                // can solve with both of them.
                rectangleFigureSide.createResult(key1.ordinal(), v1);
                rectangleFigureSide.createResult(key2.ordinal(), v2);
                Expression newValue = rectangleFigureSide.getCell(key.ordinal());
                if (newValue != null) {
                    beginEdit(row);
                    getResult(row).appendNode(rectangleFigureSide.getResult(key.ordinal()).getNode(0));
                    resetFormulas(row, new int[]{valueA.ordinal(), valueB.ordinal()});
                    setCell(row, rectangleFigureSide.getCell(key.ordinal()));
                    copyResultsWithDefault(row, rectangleFigureSide.getResult(key.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Works like deriveBySideSolver, but on the unrolled lateral rectangle. Example: perimeter 6
     * and height 2 give a lateral area of 12 as the rectangle's area. Only Height, PerimeterBase
     * and AreaLateral map to keys.
     */
    public void deriveByBaseSolver(CylinderDimension dimension, CylinderDimension valueA, CylinderDimension valueB) {
        Expression v1 = getCell(valueA.ordinal());
        Expression v2 = getCell(valueB.ordinal());
        if (v1 != null && v2 != null) {

            initBaseSolver();
            if (rectangleFigureBase != null) {
                int row = dimension.ordinal();

                RectangleValue key1 = toBaseSideKey(valueA);
                RectangleValue key2 = toBaseSideKey(valueB);
                RectangleValue key = toBaseSideKey(dimension);

                rectangleFigureBase.createResult(key1.ordinal(), v1);
                rectangleFigureBase.createResult(key2.ordinal(), v2);
                Expression newValue = rectangleFigureBase.getCell(key.ordinal());
                if (newValue != null) {
                    beginEdit(row);
                    getResult(row).appendNode(rectangleFigureBase.getResult(key.ordinal()).getNode(0));
                    resetFormulas(row, new int[]{valueA.ordinal(), valueB.ordinal()});
                    setCell(row, rectangleFigureBase.getCell(key.ordinal()));
                    copyResultsWithDefault(row, rectangleFigureBase.getResult(key.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Radius selects the radius formula; any other argument selects base area times height. Both
     * need the height, and nothing is written unless both values are known.
     */
    public void deriveVolume(CylinderDimension value) {
        Expression v1 = value == CylinderDimension.Radius ? radius : areaBase;
        Expression v2 = h;

        if (v1 != null && v2 != null) {
            int row = CylinderDimension.Volume.ordinal();
            beginEdit(row);
            // The trail is built as: the general formula, then resetFormulas naming the two source
            // rows, then the formula with values filled in, and finally the formatted value.
            if (value == CylinderDimension.Radius) {
                getResult(row).appendNode(new TokenNode(formulas.volumeFormula()));
                resetFormulas(row, new int[]{value.ordinal(), CylinderDimension.Height.ordinal()});
                getResult(row).appendNode(new TokenNode(formulas.volumeFormula(v1, v2)));

                // The result is the product of Sum.scale(radius, 2), a new Variable and the
                // height. The field is set directly, so no change event is raised.
                volume = Sum.product(Sum.product(Sum.scale(v1, new Fraction(2)), new Variable()), v2);
            } else {
                getResult(row).appendNode(new TokenNode(formulas.volumeFromBaseFormula()));
                resetFormulas(row, new int[]{value.ordinal(), CylinderDimension.Height.ordinal()});
                getResult(row).appendNode(new TokenNode(formulas.volumeFromBaseFormula(v1, v2)));

                // Example: base area 5 and height 4 give a volume of 20.
                volume = Sum.product(v1, v2);
            }

            getResult(row).appendNode(new TokenNode(formulas.format(row, volume)));

            endEdit(row);
        }
    }

    /**
     * Solves the volume relation for radius, height or base area. value names the known factor,
     * and the volume is always the dividend. The three branches are chosen by dimension first, so
     * radius from height must come in as (Radius, Height).
     */
    public void deriveDimension(CylinderDimension dimension, CylinderDimension value) {
        Expression v1 = value == CylinderDimension.Radius ?
                radius : value == CylinderDimension.Height ? h : areaBase;
        Expression v2 = volume;

        if (v1 != null && v2 != null) {
            int row = dimension.ordinal();

            beginEdit(row);

            Expression result;
            if (dimension == CylinderDimension.Radius) {
                getResult(row).appendNode(new TokenNode(formulas.radiusFormula()));
                resetFormulas(row, new int[]{value.ordinal(), CylinderDimension.Volume.ordinal()});
                getResult(row).appendNode(new TokenNode(formulas.radiusFormula(v2, v1)));

                // The quotient is built as a division Sum, with Fraction(1, 2) passed to its
                // constructor, and the height-times-Variable product as the divisor. It is
                // simplified before it is stored.
                result = new Sum(v2.copy(), Sum.Operator.Division, new Fraction(1, 2));
                ((Sum) result).addOperand(Sum.product(h, new Variable()));
                result.simplify();

            } else if (value == CylinderDimension.Radius && dimension == CylinderDimension.Height) {
                getResult(row).appendNode(new TokenNode(formulas.heightFromVolumeFormula()));
                resetFormulas(row, new int[]{value.ordinal(), CylinderDimension.Volume.ordinal()});
                getResult(row).appendNode(new TokenNode(formulas.heightFromVolumeFormula(v2, v1)));

                // The height is the volume divided by Sum.scale(radius, 2) times a Variable, which
                // is the same radius factor deriveVolume multiplies by.
                result = new Sum(v2.copy(), Sum.Operator.Division);
                ((Sum) result).addOperand(Sum.product(Sum.scale(radius, new Fraction(2)), new Variable()));
                result.simplify();

            } else {
                getResult(row).appendNode(new TokenNode(formulas.solveBaseFor(row)));
                resetFormulas(row, new int[]{value.ordinal(), CylinderDimension.Volume.ordinal()});
                getResult(row).appendNode(new TokenNode(formulas.solveBaseFor(row, v2, v1)));

                // The remaining pairs are plain division: height from volume and base area, or
                // base area from volume and height. Example: volume 20 and base area 5 give a
                // height of 4.
                result = new Sum(v2.copy(), Sum.Operator.Division);
                ((Sum) result).addOperand(v1.copy());
                result.simplify();
            }

            // setCell picks the field from row, so all three branches share this one store with no
            // change event.
            setCell(row, result);

            getResult(row).appendNode(new TokenNode(formulas.format(row, result)));

            endEdit(row);
        }
    }

    /**
     * Total area is twice the base area plus the lateral area. Example: base 3 and lateral 10 give
     * a total of 16.
     */
    public void computeArea() {
        Expression v1 = areaBase;
        Expression v2 = areaLateral;

        if (v1 != null && v2 != null) {
            int row = CylinderDimension.Area.ordinal();

            beginEdit(row);

            getResult(row).appendNode(new TokenNode(formulas.totalAreaFromBaseFormula()));
            resetFormulas(row, new int[]{CylinderDimension.AreaBase.ordinal(), CylinderDimension.AreaLateral.ordinal()});
            getResult(row).appendNode(new TokenNode(formulas.totalAreaFromBaseFormula(v1, v2)));

            second = Sum.sum(Sum.product(v1, new Fraction2(2)), v2);

            getResult(row).appendNode(new TokenNode(formulas.format(row, second)));

            endEdit(row);
        }
    }

    /**
     * Inverts computeArea: base area is (total − lateral) / 2. Example: total 16 and lateral 10
     * give a base of 3.
     */
    public void computeAreaBase() {
        Expression v1 = second;
        Expression v2 = areaLateral;

        if (v1 != null && v2 != null) {
            int row = CylinderDimension.AreaBase.ordinal();

            beginEdit(row);

            getResult(row).appendNode(new TokenNode(formulas.baseAreaFormula()));
            resetFormulas(row, new int[]{CylinderDimension.Area.ordinal(), CylinderDimension.AreaLateral.ordinal()});
            getResult(row).appendNode(new TokenNode(formulas.baseAreaFormula(v1, v2)));

            // The lateral area is subtracted by adding it times −1, and the difference is then
            // halved.
            areaBase = Sum.sum(v1, Sum.product(v2, new Fraction2(-1)));
            areaBase = Sum.product(areaBase, new Fraction2(1, 2));

            getResult(row).appendNode(new TokenNode(formulas.format(row, areaBase)));

            endEdit(row);
        }
    }

    /**
     * Inverts computeArea for the side: lateral area is total − 2·base. Example: total 16 and base
     * 3 give a lateral area of 10.
     */
    public void computeAreaLateral() {
        Expression v1 = second;
        Expression v2 = areaBase;
        if (v1 != null && v2 != null) {
            int row = CylinderDimension.AreaLateral.ordinal();

            beginEdit(row);

            getResult(row).appendNode(new TokenNode(formulas.lateralAreaFromTotalFormula()));
            resetFormulas(row, new int[]{CylinderDimension.Area.ordinal(), CylinderDimension.AreaBase.ordinal()});
            getResult(row).appendNode(new TokenNode(formulas.lateralAreaFromTotalFormula(v1, v2)));

            Expression result = Sum.product(v2, new Fraction2(-2));
            areaLateral = Sum.sum(v1, result);

            getResult(row).appendNode(new TokenNode(formulas.format(row, areaLateral)));

            endEdit(row);
        }
    }

    /**
     * Total area is radius · 2 · Variable · (radius + height), built from the fields rather than
     * from v1 and v2, which hold the same values.
     */
    public void computeTotalArea() {
        Expression v1 = radius;
        Expression v2 = h;

        if (v1 != null && v2 != null) {
            int row = CylinderDimension.Area.ordinal();

            beginEdit(row);

            getResult(row).appendNode(new TokenNode(formulas.totalAreaFormula()));
            resetFormulas(row, new int[]{CylinderDimension.Radius.ordinal(), CylinderDimension.Height.ordinal()});
            getResult(row).appendNode(new TokenNode(formulas.totalAreaFormula(v1, v2)));

            second = Sum.product(Sum.product(Sum.product(radius, new Fraction2(2)), new Variable()), Sum.sum(radius, h));

            getResult(row).appendNode(new TokenNode(formulas.format(row, second)));

            endEdit(row);
        }
    }

    /**
     * Inverts computeTotalArea: height is total / (2 · radius · Variable) − radius. The division
     * is simplified before the radius is subtracted.
     */
    public void computeHeight() {
        Expression v1 = radius;
        Expression v2 = second;
        if (v1 != null && v2 != null) {
            int row = CylinderDimension.Height.ordinal();

            beginEdit(row);

            getResult(row).appendNode(new TokenNode(formulas.heightFormula()));
            resetFormulas(row, new int[]{CylinderDimension.Area.ordinal(), CylinderDimension.Radius.ordinal()});
            getResult(row).appendNode(new TokenNode(formulas.heightFormula(v2, v1)));

            // copy() keeps the stored total area and radius from becoming operands inside the new
            // division trees.
            Sum e1 = new Sum(v2.copy(), Sum.Operator.Division);
            Sum e2 = new Sum(radius.copy(), Sum.Operator.Multiplication);
            e2.addOperand(new Fraction2(2));
            e2.addOperand(new Variable());
            e1.addOperand(e2);
            e1.simplify();

            h = Sum.sum(e1, Sum.product(radius, new Fraction2(-1)));

            getResult(row).appendNode(new TokenNode(formulas.format(row, h)));

            endEdit(row);
        }
    }

    /**
     * Lateral area is radius · 2 · Variable · height, built the same way as the first factor of
     * computeTotalArea.
     */
    public void computeLateralArea() {
        Expression v1 = radius;
        Expression v2 = h;

        if (v1 != null && v2 != null) {
            int row = CylinderDimension.AreaLateral.ordinal();

            beginEdit(row);

            getResult(row).appendNode(new TokenNode(formulas.lateralAreaFormula()));
            resetFormulas(row, new int[]{CylinderDimension.Radius.ordinal(), CylinderDimension.Height.ordinal()});
            getResult(row).appendNode(new TokenNode(formulas.lateralAreaFormula(v1, v2)));

            areaLateral = Sum.product(Sum.product(Sum.product(radius, new Fraction2(2)), new Variable()), h);

            getResult(row).appendNode(new TokenNode(formulas.format(row, areaLateral)));

            endEdit(row);
        }
    }

    /**
     * The lateral formula is symmetric in radius and height, so one method solves for either one.
     * The other of the two is read as the divisor. Nothing happens unless that value and the
     * lateral area are both known.
     */
    public void deriveRadiusOrHeight(CylinderDimension dimension) {
        CylinderDimension valueDim = dimension == CylinderDimension.Radius ?
                CylinderDimension.Height : CylinderDimension.Radius;

        Expression value = getCell(valueDim.ordinal());
        if (value != null && areaLateral != null) {

            int row = dimension.ordinal();

            beginEdit(row);

            getResult(row).appendNode(new TokenNode(formulas.solveLateralFor(row)));
            resetFormulas(row, new int[]{CylinderDimension.AreaLateral.ordinal(), valueDim.ordinal()});
            getResult(row).appendNode(new TokenNode(formulas.solveLateralFor(row, areaLateral, value)));

            // The result is lateral / (other · Variable · 2). Example: if the other value is 3,
            // the lateral area is divided by 6 times the Variable.
            Expression result = new Sum(areaLateral.copy(), Sum.Operator.Division);
            ((Sum) result).addOperand(Sum.product(Sum.product(value, new Variable()), new Fraction2(2)));
            result.simplify();

            setCell(row, result);

            getResult(row).appendNode(new TokenNode(formulas.format(row, result)));

            endEdit(row);
        }
    }

    /**
     * Builds the fixed formula groups shown as the solver's summary. It does not depend on which
     * rows are known.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> result = new ArrayList<>();
        NodeGroup nodes;

        nodes = new NodeGroup();
        nodes.setName(Translator.translate("Objętość"));
        nodes.addNode(new TokenNode(formulas.volumeFromBaseFormula()));
        nodes.addNode(new TokenNode(formulas.volumeFormula()));
        result.add(nodes);

        nodes = new NodeGroup();
        nodes.setName(Translator.translate("Pole powierzchni"));
        nodes.addNode(new TokenNode(formulas.totalAreaFromBaseFormula()));
        nodes.addNode(new TokenNode(formulas.totalAreaFormula()));
        result.add(nodes);

        nodes = new NodeGroup();
        nodes.setName(Translator.translate("Pole podstawy"));
        // initRadiusSolver runs so that circleSolver exists before its formulas are read. If it
        // already exists, this call also clears it.
        initRadiusSolver();
        nodes.addNode(new TokenNode(circleSolver.getFormulas().area()));
        result.add(nodes);

        nodes = new NodeGroup();
        nodes.setName(Translator.translate("Pole powierzchni bocznej"));
        nodes.addNode(new TokenNode(formulas.lateralAreaFormula(), 1));
        nodes.addNode(new TokenNode(formulas.solveLateralFor(CylinderDimension.Radius.ordinal())));
        nodes.addNode(new TokenNode(formulas.solveLateralFor(CylinderDimension.Height.ordinal())));
        result.add(nodes);

        nodes = new NodeGroup();
        nodes.setName(Translator.translate("Wzory uzupełniające"));
        nodes.addNode(new TokenNode(formulas.radiusFormula()));
        nodes.addNode(new TokenNode(formulas.heightFromVolumeFormula()));
        nodes.addNode(new TokenNode(formulas.heightFormula()));
        result.add(nodes);

        return result;
    }

    /**
     * The circle solver is given this cylinder's data for radius, diameter, base area and
     * perimeter, so its results show the cylinder's labels. Later calls only clear it, so those
     * settings are kept from the first call.
     */
    private void initRadiusSolver() {

        if (circleSolver == null) {
            CellStore settings = CircleFormulas.createLabels();

            settings.setCellValues(GeometryMeasure.Radius.ordinal(), data.getCell(CylinderDimension.Radius.ordinal()));
            settings.setCellValues(GeometryMeasure.Diameter.ordinal(), data.getCell(CylinderDimension.Diameter.ordinal()));
            settings.setCellValues(GeometryMeasure.Area.ordinal(), data.getCell(CylinderDimension.AreaBase.ordinal()));
            settings.setCellValues(GeometryMeasure.Perimeter.ordinal(), data.getCell(CylinderDimension.PerimeterBase.ordinal()));

            circleSolver = new CircleSolver(settings);
        } else {
            circleSolver.clearAll();
        }
    }

    /**
     * The first call builds the cross-section rectangle with the cylinder's data for diameter,
     * height, diagonal, area and angle. Later calls only clear its values.
     */
    private void initSideSolver() {
        if (rectangleFigureSide == null) {
            CellStore settings = RectangleTask.createSettings();

            settings.setCellValues(RectangleValue.SideA.ordinal(), data.getCell(CylinderDimension.Diameter.ordinal()));
            settings.setCellValues(RectangleValue.SideB.ordinal(), data.getCell(CylinderDimension.Height.ordinal()));
            settings.setCellValues(RectangleValue.Diagonal.ordinal(), data.getCell(CylinderDimension.DiagonalCrossSection.ordinal()));
            settings.setCellValues(RectangleValue.Area.ordinal(), data.getCell(CylinderDimension.AreaCrossSection.ordinal()));
            settings.setCellValues(RectangleValue.Alpha.ordinal(), data.getCell(CylinderDimension.AngleCrossSection.ordinal()));

            rectangleFigureSide = new RectangleFigure(settings);
        } else {
            rectangleFigureSide.clearAll();
        }
    }

    /**
     * Maps a cylinder row to its cell in the cross-section rectangle. Rows outside the
     * cross-section map to null.
     */
    private RectangleValue toSideKey(CylinderDimension dimension) {
        RectangleValue result;

        switch (dimension) {
            case Height:
                result = RectangleValue.SideB;
                break;
            case Diameter:
                result = RectangleValue.SideA;
                break;
            case AngleCrossSection:
                result = RectangleValue.Alpha;
                break;
            case AreaCrossSection:
                result = RectangleValue.Area;
                break;
            case DiagonalCrossSection:
                result = RectangleValue.Diagonal;
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * The unrolled lateral rectangle gets the perimeter data as side A, the height as side B, and
     * the lateral area as its area. Only those three cells are given cylinder data.
     */
    private void initBaseSolver() {
        if (rectangleFigureBase == null) {
            CellStore settings = RectangleTask.createSettings();

            settings.setCellValues(RectangleValue.SideA.ordinal(), data.getCell(CylinderDimension.PerimeterBase.ordinal()));
            settings.setCellValues(RectangleValue.SideB.ordinal(), data.getCell(CylinderDimension.Height.ordinal()));
            settings.setCellValues(RectangleValue.Area.ordinal(), data.getCell(CylinderDimension.AreaLateral.ordinal()));

            rectangleFigureBase = new RectangleFigure(settings);
        } else {
            rectangleFigureBase.clearAll();
        }
    }

    /**
     * Maps cylinder rows to the unrolled lateral rectangle. Only Height, PerimeterBase and
     * AreaLateral have a cell; every other row maps to null.
     */
    private RectangleValue toBaseSideKey(CylinderDimension dimension) {
        RectangleValue result;

        switch (dimension) {
            case Height:
                result = RectangleValue.SideB;
                break;
            case PerimeterBase:
                result = RectangleValue.SideA;
                break;
            case AreaLateral:
                result = RectangleValue.Area;
                break;
            default:
                result = null;
        }
        return result;
    }
}

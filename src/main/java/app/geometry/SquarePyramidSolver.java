/*
 * Solves a regular square pyramid by keeping its lengths, areas and angles as Expression rows,
 * validating each entry against the rows already set, and deriving unknown rows from known ones.
 * createResult runs evaluateQuantity, which narrows a Bounds range with closed-form inequalities
 * and throw-away isosceles TriangleSolver checks, and stores the value through a setter only when
 * no error is recorded. invalidate then repeats tryDerive over the quantities until a pass adds
 * nothing. Each derivation goes to a square base solver, to one of three cached isosceles
 * triangles (vertical cross-section, diagonal section, lateral face), or to direct volume and area
 * formulas.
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
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Ostrosłup prawidłowy czworokątny
 */
public class SquarePyramidSolver extends ShapeTaskBase {

    /**
     * Side of the square base: SideA of both the cross-section and lateral-face triangles, and the
     * Side of the base solver.
     */
    private Expression sideLength;
    /**
     * Pyramid height: HeightA of both the cross-section triangle and the diagonal-section
     * triangle, and the factor combined with the base in the volume formulas.
     */
    private Expression height;
    /**
     * Written by setVolume, setCell or deriveVolume; deriveFromVolume reads it together with the
     * height, the side or the base area.
     */
    private Expression volume;
    /**
     * Height of a lateral face: the equal legs SideB and SideC of the cross-section triangle, and
     * HeightA of the lateral-face triangle.
     */
    private Expression lateralHeight;
    /**
     * Lateral edge: the equal legs of both the diagonal-section triangle and the lateral-face
     * triangle.
     */
    private Expression lateralEdge;
    /**
     * Area of one lateral face; the total area held in second is the base area plus four of these.
     */
    private Expression faceArea;
    /**
     * Diagonal of the base square: SideA of the diagonal-section triangle and the Diagonal of the
     * base solver.
     */
    private Expression baseDiagonal;
    private Expression baseArea;
    /**
     * Area of the triangle whose base is the base side, whose legs are the lateral heights and
     * whose height is the pyramid height.
     */
    private Expression areaCrossSection;
    /**
     * Beta, the base angle, of the vertical cross-section triangle.
     */
    private Expression angleCrossSection;
    /**
     * Alpha, the top angle, of the vertical cross-section triangle.
     */
    private Expression angleApex;
    /**
     * Alpha of the lateral-face triangle, the angle between the two lateral edges that bound one
     * face.
     */
    private Expression angleLateralEdges;
    /**
     * Beta of the lateral-face triangle, the angle between a base side and a lateral edge.
     */
    private Expression angleBaseAndLateralEdges;
    /**
     * Area of the diagonal-section triangle, whose base is the base diagonal and whose legs are
     * two opposite lateral edges.
     */
    private Expression areaCrossSectionByEdges;
    /**
     * Alpha of the diagonal-section triangle, the angle between two opposite lateral edges.
     */
    private Expression angleOppositeLateralEdges;
    /**
     * Beta of the diagonal-section triangle, the angle between a lateral edge and the base
     * diagonal.
     */
    private Expression angleLateralEdgeAndBase;

    /**
     * Created on first use by ensureBaseSolver and cleared on each later call; invalidate does not
     * reset it, unlike the three triangle solvers below.
     */
    private SquareFigure baseSolver;
    /**
     * The triangle solvers are set to null at the start of each invalidate and rebuilt by their
     * ensure methods. Within one run, a solver that already holds a target value is read again
     * instead of being refilled.
     */
    private TriangleSolver lateralFaceSolver;
    private TriangleSolver crossSectionSolver;
    private TriangleSolver diagonalSolver;

    /**
     * Builds formula text for the steps and the summary from the same data and labels as this
     * solver.
     */
    private PyramidFormulas formulas;

    /**
     * Uses the CellStore from PyramidFormulas.createRegistry as the row data, with the labels from
     * createLabels supplied by the next constructor.
     */
    public SquarePyramidSolver() {
        this(PyramidFormulas.createRegistry());
    }

    public SquarePyramidSolver(CellStore values) {
        this(values, PyramidFormulas.createLabels());
    }

    /**
     * data and labels are assigned before PyramidFormulas is built, because the formulas object
     * receives both. The sub-solvers later read entries of data by PyramidQuantity ordinal.
     */
    public SquarePyramidSolver(CellStore values, LinkedHashMap<Integer, String> variableNames) {
        data = values;
        labels = variableNames;
        formulas = new PyramidFormulas(data, labels);
    }

    @Override
    public String getTitle() {
        return getLocalizedName();
    }

    public static String getLocalizedName() {
        return Translator.translate("Ostrosłup prawidłowy czworokątny");
    }

    @Override
    public ShapeType getKeys() {
        return ShapeType.SquarePyramid;
    }

    public Expression getSideLength() {
        return sideLength;
    }

    /**
     * Keeps the previous value so setInputWithChange can compare old and new for the SideLength
     * row; the other plain setters follow the same three steps with their own row.
     */
    public void setSideLength(Expression sideLength) {
        Expression oldValue = this.sideLength;
        this.sideLength = sideLength;
        setInputWithChange(PyramidQuantity.SideLength.ordinal(), this.sideLength, oldValue);
    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression height) {
        Expression oldValue = this.height;
        this.height = height;
        setInputWithChange(PyramidQuantity.Height.ordinal(), this.height, oldValue);
    }

    public Expression getVolume() {
        return volume;
    }

    public void setVolume(Expression volume) {
        Expression oldValue = this.volume;
        this.volume = volume;
        setInputWithChange(PyramidQuantity.Volume.ordinal(), this.volume, oldValue);
    }

    public Expression getFaceArea() {
        return faceArea;
    }

    public void setFaceArea(Expression faceArea) {
        Expression oldValue = this.faceArea;
        this.faceArea = faceArea;
        setInputWithChange(PyramidQuantity.FaceArea.ordinal(), this.faceArea, oldValue);
    }

    public Expression getBaseArea() {
        return baseArea;
    }

    public void setBaseArea(Expression baseArea) {
        Expression oldValue = this.baseArea;
        this.baseArea = baseArea;
        setInputWithChange(PyramidQuantity.BaseArea.ordinal(), this.baseArea, oldValue);
    }

    public Expression getBaseDiagonal() {
        return baseDiagonal;
    }

    public void setBaseDiagonal(Expression baseDiagonal) {
        Expression oldValue = this.baseDiagonal;
        this.baseDiagonal = baseDiagonal;
        setInputWithChange(PyramidQuantity.BaseDiagonal.ordinal(), this.baseDiagonal, oldValue);
    }

    public Expression getAreaCrossSection() {
        return areaCrossSection;
    }

    public void setAreaCrossSection(Expression areaCrossSection) {
        Expression oldValue = this.areaCrossSection;
        this.areaCrossSection = areaCrossSection;
        setInputWithChange(PyramidQuantity.AreaCrossSection.ordinal(), this.areaCrossSection, oldValue);
    }

    public Expression getLateralHeight() {
        return lateralHeight;
    }

    public void setLateralHeight(Expression lateralHeight) {
        Expression oldValue = this.lateralHeight;
        this.lateralHeight = lateralHeight;
        setInputWithChange(PyramidQuantity.LateralHeight.ordinal(), this.lateralHeight, oldValue);
    }

    public Expression getLateralEdge() {
        return lateralEdge;
    }

    public void setLateralEdge(Expression lateralEdge) {
        Expression oldValue = this.lateralEdge;
        this.lateralEdge = lateralEdge;
        setInputWithChange(PyramidQuantity.LateralEdge.ordinal(), this.lateralEdge, oldValue);
    }

    public Expression getAngleCrossSection() {
        return angleCrossSection;
    }

    /**
     * The angle setters also mark a non-null expression visible before they report the change; a
     * null value is passed through as it is.
     */
    public void setAngleCrossSection(Expression angleCrossSection) {
        Expression oldValue = this.angleCrossSection;
        this.angleCrossSection = angleCrossSection;
        if (this.angleCrossSection != null) {
            this.angleCrossSection.setVisible(true);
        }
        setInputWithChange(PyramidQuantity.AngleCrossSection.ordinal(), this.angleCrossSection, oldValue);
    }

    public Expression getAngleApex() {
        return angleApex;
    }

    public void setAngleApex(Expression angleApex) {
        Expression oldValue = this.angleApex;
        this.angleApex = angleApex;
        if (this.angleApex != null) {
            this.angleApex.setVisible(true);
        }
        setInputWithChange(PyramidQuantity.AngleApex.ordinal(), this.angleApex, oldValue);
    }

    public Expression getAngleLateralEdgeAndBase() {
        return angleLateralEdgeAndBase;
    }

    public void setAngleLateralEdgeAndBase(Expression angleLateralEdgeAndBase) {
        Expression oldValue = this.angleLateralEdgeAndBase;
        this.angleLateralEdgeAndBase = angleLateralEdgeAndBase;
        if (this.angleLateralEdgeAndBase != null) {
            this.angleLateralEdgeAndBase.setVisible(true);
        }
        setInputWithChange(PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), this.angleLateralEdgeAndBase, oldValue);
    }

    public Expression getAngleLateralEdges() {
        return angleLateralEdges;
    }

    public void setAngleLateralEdges(Expression angleLateralEdges) {
        Expression oldValue = this.angleLateralEdges;
        this.angleLateralEdges = angleLateralEdges;
        if (this.angleLateralEdges != null) {
            this.angleLateralEdges.setVisible(true);
        }
        setInputWithChange(PyramidQuantity.AngleLateralEdges.ordinal(), this.angleLateralEdges, oldValue);
    }

    public Expression getAngleBaseAndLateralEdges() {
        return angleBaseAndLateralEdges;
    }

    public void setAngleBaseAndLateralEdges(Expression angleBaseAndLateralEdges) {
        Expression oldValue = this.angleBaseAndLateralEdges;
        this.angleBaseAndLateralEdges = angleBaseAndLateralEdges;
        if (this.angleBaseAndLateralEdges != null) {
            this.angleBaseAndLateralEdges.setVisible(true);
        }
        setInputWithChange(PyramidQuantity.AngleBaseAndLateralEdges.ordinal(), this.angleBaseAndLateralEdges, oldValue);
    }

    public Expression getAngleOppositeLateralEdges() {
        return angleOppositeLateralEdges;
    }

    public void setAngleOppositeLateralEdges(Expression angleOppositeLateralEdges) {
        Expression oldValue = this.angleOppositeLateralEdges;
        this.angleOppositeLateralEdges = angleOppositeLateralEdges;
        if (this.angleOppositeLateralEdges != null) {
            this.angleOppositeLateralEdges.setVisible(true);
        }
        setInputWithChange(PyramidQuantity.AngleOppositeLateralEdges.ordinal(), this.angleOppositeLateralEdges, oldValue);
    }

    public Expression getAreaCrossSectionByEdges() {
        return areaCrossSectionByEdges;
    }

    public void setAreaCrossSectionByEdges(Expression areaCrossSectionByEdges) {
        Expression oldValue = this.areaCrossSectionByEdges;
        this.areaCrossSectionByEdges = areaCrossSectionByEdges;
        setInputWithChange(PyramidQuantity.AreaCrossSectionByEdges.ordinal(), this.areaCrossSectionByEdges, oldValue);
    }

    /**
     * The inherited second slot holds the total surface area, so the change is reported under the
     * Area row; the old value is captured before super.setSecond replaces it.
     */
    @Override
    public void setSecond(Expression value) {
        Expression oldValue = second;
        super.setSecond(value);
        setInputWithChange(PyramidQuantity.Area.ordinal(), second, oldValue);
    }

    /**
     * The inherited first slot holds the base perimeter, reported under the BasePerimeter row.
     */
    @Override
    public void setFirst(Expression value) {
        Expression oldValue = first;
        super.setFirst(value);
        setInputWithChange(PyramidQuantity.BasePerimeter.ordinal(), first, oldValue);
    }

    /**
     * Nulls each pyramid row kept in this class, then delegates to the base class for the rest of
     * the state.
     */
    @Override
    public void clearAll() {
        sideLength = null;
        height = null;
        volume = null;
        faceArea = null;
        baseArea = null;
        baseDiagonal = null;
        areaCrossSectionByEdges = null;
        lateralHeight = null;
        lateralEdge = null;
        angleApex = null;
        angleCrossSection = null;
        angleLateralEdgeAndBase = null;
        angleBaseAndLateralEdges = null;
        angleLateralEdges = null;
        angleOppositeLateralEdges = null;
        areaCrossSection = null;
        super.clearAll();
    }

    /**
     * Stores a row value directly, without setInputWithChange. Derivations and clearCaches use
     * this path, while the public setters are the path that reports a change.
     */
    @Override
    public void setCell(int index, Expression value) {
        // values()[index] throws ArrayIndexOutOfBoundsException for an index outside the enum, so
        // callers must pass a PyramidQuantity ordinal.
        PyramidQuantity quantity = PyramidQuantity.values()[index];
        switch (quantity) {
            case SideLength:
                sideLength = value;
                break;
            case Height:
                height = value;
                break;
            case LateralEdge:
                lateralEdge = value;
                break;
            case LateralHeight:
                lateralHeight = value;
                break;
            case Area:
                second = value;
                break;
            case FaceArea:
                faceArea = value;
                break;
            case BaseArea:
                baseArea = value;
                break;
            case Volume:
                volume = value;
                break;
            case BaseDiagonal:
                baseDiagonal = value;
                break;
            case BasePerimeter:
                first = value;
                break;
            case AreaCrossSection:
                areaCrossSection = value;
                break;
            case AngleCrossSection:
                angleCrossSection = value;
                break;
            case AngleApex:
                angleApex = value;
                break;
            case AngleLateralEdgeAndBase:
                angleLateralEdgeAndBase = value;
                break;
            case AngleLateralEdges:
                angleLateralEdges = value;
                break;
            case AreaCrossSectionByEdges:
                areaCrossSectionByEdges = value; 
            break;
            case AngleOppositeLateralEdges:
                angleOppositeLateralEdges = value;
                break;
            case AngleBaseAndLateralEdges:
                angleBaseAndLateralEdges = value;
                break;            
        }
    }

    /**
     * Validates one entry and, when evaluateQuantity records no error, stores it through the
     * matching setter and returns null. Otherwise the Validation with its messages is returned and
     * the row keeps its old value.
     */
    @Override
    public Validation createResult(int index, Expression value) {
        PyramidQuantity quantity = PyramidQuantity.values()[index];
        // recalculateRow runs before validation, so the bounds below are built from the row state
        // it leaves.
        recalculateRow(index);
        Validation v = evaluateQuantity(index, value);

        if (!v.hasErrors()) {
            switch (quantity) {
                case SideLength:
                    setSideLength(value);
                    v = null;
                    break;
                case Height:
                    setHeight(value);
                    v = null;
                    break;
                case LateralEdge:
                    setLateralEdge(value);
                    v = null;
                    break;
                case LateralHeight:
                    setLateralHeight(value);
                    v = null;
                    break;
                case Area:
                    setSecond(value);
                    v = null;
                    break;
                case FaceArea:
                    setFaceArea(value);
                    v = null;
                    break;
                case BaseArea:
                    setBaseArea(value);
                    v = null;
                    break;
                case Volume:
                    setVolume(value);
                    v = null;
                    break;
                case BaseDiagonal:
                    setBaseDiagonal(value);
                    v = null;
                    break;
                case BasePerimeter:
                    setFirst(value);
                    v = null;
                    break;
                case AreaCrossSection:
                    setAreaCrossSection(value);
                    v = null;
                    break;
                case AngleCrossSection:
                    setAngleCrossSection(value);
                    v = null;
                    break;
                case AngleApex:
                    setAngleApex(value);
                    v = null;
                    break;
                case AngleLateralEdgeAndBase:
                    setAngleLateralEdgeAndBase(value);
                    v = null;
                    break;
                case AngleLateralEdges:
                    setAngleLateralEdges(value);
                    v = null;
                    break;
                case AreaCrossSectionByEdges:
                    setAreaCrossSectionByEdges(value);
                    v = null;
               break;
                case AngleOppositeLateralEdges:
                    setAngleOppositeLateralEdges(value);
                    v = null;
                   break;
                case AngleBaseAndLateralEdges:
                    setAngleBaseAndLateralEdges(value);
                    v = null;
                   break;          
                // A quantity without a case of its own is reported as accepted, but nothing is
                // stored for it.
                default:
                    v = null;
                    break;
            }
        }

        return v;
    }

    /**
     * Builds the Validation for one entry. A null entry gets no message here, and a NaN or
     * infinite value is an error. Otherwise a Bounds range around the entered value is narrowed by
     * the case for that quantity and handed to checkRange.
     */
    private Validation evaluateQuantity(int index, Expression qValue) {
        PyramidQuantity q = PyramidQuantity.values()[index];
        Validation v = new Validation(index, data.getCell(index));
            if (qValue != null) {
                // Bounds holds the numeric value of the entry as its scale; every closed-form
                // limit below compares that scale with a threshold before it moves min or max.
                Bounds bounds = new Bounds(qValue.evaluate());
                // Such a value cannot be range-checked, so it gets the error message and skips
                // checkRange.
                if (Double.isNaN(bounds.getScale()) ||Double.isInfinite(bounds.getScale())) {
                    v.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                }
                else {
                    // A zero or negative entry gets a minimum of 0, inclusive, so the final
                    // checkRange call judges it against that floor.
                    if (bounds.getScale() <= 0) {
                        bounds.setMin(0);
                        bounds.setMinInclusive(true);
                    }

                    // Each case uses the other rows as they stand now. It applies one or both of
                    // two checks: a fresh isosceles TriangleSolver filled with the rows of one of
                    // the pyramid's triangles, whose applyConstraints narrows the bounds for the
                    // entered quantity; and direct inequalities between this row and one other
                    // row.
                    switch (q) {
                        case SideLength:
                            // Built only when at least one other member of the vertical
                            // cross-section triangle is known; unset rows go in as null cells.
                            if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                                TriangleSolver trianlge3 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                // The lateral heights are the equal legs, the pyramid height is
                                // the height onto the side, and the top and base angles are Alpha
                                // and Beta.
                                trianlge3.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                                trianlge3.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                                trianlge3.setCell(TriangleQuantity.HeightA.ordinal(), height);
                                trianlge3.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                                trianlge3.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                                trianlge3.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);
                                trianlge3.applyConstraints(TriangleQuantity.SideA.ordinal(), qValue, bounds);
                            }

                            // Same check against the lateral-face triangle: the side is its base,
                            // the lateral edges are its legs and the lateral height is its height
                            // onto the side.
                            if (lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null) {
                                TriangleSolver triangle2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                triangle2.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
                                triangle2.setCell(TriangleQuantity.Area.ordinal(), faceArea);
                                triangle2.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
                                triangle2.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
                                triangle2.applyConstraints(TriangleQuantity.SideA.ordinal(), qValue, bounds);
                            }

                            // Every closed-form maximum follows this pattern: the maximum drops to
                            // the limit only when the entry is at or above it and the current
                            // maximum has not already been pulled lower. Half the diagonal is
                            // shorter than a lateral edge, so the side stays below the edge times
                            // root 2. An edge of 5 gives about 7.07, and an entry of 8 gets max
                            // 7.07.
                            if (lateralEdge != null) {
                                double limit = lateralEdge.evaluate() * MathUtils.power(2, 0.5);
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // The height of a lateral face exceeds half the side, so the side
                            // stays below twice that height; a lateral height of 3 caps the side
                            // at 6.
                            if (lateralHeight != null) {
                                double limit = lateralHeight.evaluate() * 2;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // Face area is side times lateral height over 2, and the lateral
                            // height exceeds half the side, so four face areas exceed the side
                            // squared. A face area of 9 gives a limit of 6.
                            if (faceArea != null) {
                                double limit = MathUtils.power(faceArea.evaluate() * 4, 0.5);
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // second is the total area: the side squared plus four faces, which is
                            // more than twice the side squared. A total of 50 caps the side at 5.
                            if (second != null) {
                                double limit = MathUtils.power(second.evaluate()/2, 0.5);
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            break;
                        // The height is checked as HeightA in both the cross-section triangle and
                        // the diagonal-section triangle; no closed-form limit applies to it.
                        case Height:
                            if (sideLength != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                                TriangleSolver trianlge3 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                trianlge3.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                                trianlge3.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                                trianlge3.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                                trianlge3.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                                trianlge3.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                                trianlge3.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);
                                trianlge3.applyConstraints(TriangleQuantity.HeightA.ordinal(), qValue, bounds);
                            }

                            // Diagonal-section triangle: the base diagonal is its base, the
                            // lateral edges are its legs, the section area is its area, the angle
                            // between opposite edges is Alpha and the edge-to-base angle is Beta.
                            if (baseDiagonal != null || areaCrossSectionByEdges != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || lateralEdge != null) {
                                TriangleSolver triangle2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                triangle2.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.SideA.ordinal(), baseDiagonal);
                                triangle2.setCell(TriangleQuantity.Area.ordinal(), areaCrossSectionByEdges);
                                triangle2.setCell(TriangleQuantity.Alpha.ordinal(), angleOppositeLateralEdges);
                                triangle2.setCell(TriangleQuantity.Beta.ordinal(), angleLateralEdgeAndBase);
                                triangle2.applyConstraints(TriangleQuantity.HeightA.ordinal(), qValue, bounds);
                            }
                            break;
                        // The lateral edge is SideB in both the lateral-face and the
                        // diagonal-section triangle; only SideB receives the entry.
                        case LateralEdge:
                            if (sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null) {
                                TriangleSolver trianlge2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                trianlge2.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                                trianlge2.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
                                trianlge2.setCell(TriangleQuantity.Area.ordinal(), faceArea);
                                trianlge2.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
                                trianlge2.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
                                trianlge2.applyConstraints(TriangleQuantity.SideB.ordinal(), qValue, bounds);
                            }

                            if (baseDiagonal != null || areaCrossSectionByEdges != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || height != null) {
                                TriangleSolver trianlge2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                trianlge2.setCell(TriangleQuantity.SideA.ordinal(), baseDiagonal);
                                trianlge2.setCell(TriangleQuantity.HeightA.ordinal(), height);
                                trianlge2.setCell(TriangleQuantity.Area.ordinal(), areaCrossSectionByEdges);
                                trianlge2.setCell(TriangleQuantity.Alpha.ordinal(), angleOppositeLateralEdges);
                                trianlge2.setCell(TriangleQuantity.Beta.ordinal(), angleLateralEdgeAndBase);
                                trianlge2.applyConstraints(TriangleQuantity.SideB.ordinal(), qValue, bounds);
                            }

                            // Closed-form minimums mirror the maximums: the minimum rises to the
                            // limit only when the entry is at or below it. A lateral edge is
                            // longer than half the diagonal, which is the side times root 2 over
                            // 2. A side of 4 gives 2.83, so an entry of 2 gets min 2.83.
                            if (sideLength != null) {
                                double limit = 0.5 * sideLength.evaluate() * MathUtils.power(2, 0.5);
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            // Half the diagonal directly: a diagonal of 8 gives a minimum of 4.
                            if (baseDiagonal != null) {
                                double limit = 0.5 * baseDiagonal.evaluate();
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            // The square root of half the base area equals half the diagonal; a
                            // base area of 16 gives about 2.83.
                            if (baseArea != null) {
                                double limit = MathUtils.power(0.5 * baseArea.evaluate(), 0.5);
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }
                            break;
                        // The lateral height is the leg SideB of the cross-section triangle and
                        // HeightA of the lateral-face triangle, so it is checked in both roles.
                        case LateralHeight:
                            if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || sideLength != null) {
                                TriangleSolver trianlge3 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                trianlge3.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                                trianlge3.setCell(TriangleQuantity.HeightA.ordinal(), height);
                                trianlge3.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                                trianlge3.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                                trianlge3.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);
                                trianlge3.applyConstraints(TriangleQuantity.SideB.ordinal(), qValue, bounds);
                            }

                            if (sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralEdge != null) {
                                TriangleSolver triangle2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                triangle2.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                                triangle2.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.Area.ordinal(), faceArea);
                                triangle2.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
                                triangle2.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
                                triangle2.applyConstraints(TriangleQuantity.HeightA.ordinal(), qValue, bounds);
                            }

                            // The height of a face exceeds half the side; a side of 6 gives a
                            // minimum of 3.
                            if (sideLength != null) {
                                double limit = 0.5 * sideLength.evaluate();
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            // A quarter of the diagonal times root 2 equals half the side; a
                            // diagonal of 8 gives about 2.83.
                            if (baseDiagonal != null) {
                                double limit = 0.25 * baseDiagonal.evaluate() * MathUtils.power(2, 0.5);
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            // With a base area of 36 the side is 6, so the minimum is 3.
                            if (baseArea != null) {
                                //każda ściana boczna >= połowa boku podstawy
                                double limit = 0.5 * MathUtils.power(baseArea.evaluate(), 0.5);
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            break;
                        // The total area gets only closed-form limits. A base area of 16 needs a
                        // total of at least 32, because the four faces together exceed the base.
                        case Area:
                            if (baseArea != null) {
                                //każdapowierzchnia boczna >= powierzchni podstawy
                                double limit = baseArea.evaluate() * 2;
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            // The total is the base area plus four faces, and the base area is
                            // below four faces, so the total lies between 4 and 8 face areas. A
                            // face area of 10 puts it between 40 and 80.
                            if (faceArea != null) {
                                double limit = faceArea.evaluate() * 4;
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }

                                limit = faceArea.evaluate() * 8;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }


                            // The vertical section shares its base with a face but has the shorter
                            // pyramid height, so its area is below one face. A section of 5 needs
                            // a total of at least 20.
                            if (areaCrossSection != null) {
                                double limit = areaCrossSection.evaluate() * 4;
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            // A diagonal section of 12 needs a total of at least 24.
                            if (areaCrossSectionByEdges != null) {
                                //każdapowierzchnia boczna > połowa powierzchni przekroju przekątnego
                                double limit = areaCrossSectionByEdges.evaluate() * 2;
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }
                            break;
                        // Face area: limits against the total, both section areas and the base
                        // area, then the lateral-face triangle check with Area as the entered
                        // property.
                        case FaceArea:
                            // Inverse of the total-area range: a total of 80 puts one face between
                            // 10 and 20.
                            if (second != null) {
                                double limit = second.evaluate() / 8;
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }

                                limit = second.evaluate() / 4;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // A face is at least as large as the vertical cross-section, which has
                            // the same base and a lower height.
                            if (areaCrossSection != null) {
                                double limit = areaCrossSection.evaluate();
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            // The diagonal section has area d·h/2, which is below two faces, so
                            // one face is at least half of it.
                            if (areaCrossSectionByEdges != null) {
                                double limit = areaCrossSectionByEdges.evaluate() / 2;
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            // Four faces exceed the base, so one face exceeds a quarter of it; a
                            // base of 16 needs at least 4.
                            if (baseArea != null) {
                                double limit = baseArea.evaluate() / 4;
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            // Lateral-face triangle check with the entry as Area; the lateral
                            // edges fill both legs.
                            if (lateralEdge != null || sideLength != null || angleLateralEdges != null || angleBaseAndLateralEdges != null || lateralHeight != null) {
                                TriangleSolver triangle2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                triangle2.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                                triangle2.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
                                triangle2.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
                                triangle2.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
                                triangle2.applyConstraints(TriangleQuantity.Area.ordinal(), qValue, bounds);
                            }


                            break;
                        // Base area gets only upper limits. Four faces exceed the base, so a face
                        // area of 10 caps it at 40, and a total of 80 also caps it at 40.
                        case BaseArea:
                            if (faceArea != null) {
                                double limit = faceArea.evaluate() * 4;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            if (second != null) {
                                double limit = second.evaluate()/2;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // Half the diagonal is below the edge, so the side squared stays below
                            // twice the edge squared; an edge of 3 caps the base area at 18.
                            if (lateralEdge != null) {
                                double limit = 2 * MathUtils.power(lateralEdge.evaluate(), 2);
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // The side is below twice the lateral height, so the base area stays
                            // below four times its square; a lateral height of 3 caps it at 36.
                            if (lateralHeight != null) {
                                double limit = MathUtils.power(lateralHeight.evaluate(), 2) * 4;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }
                            break;
                        // Base diagonal: checked as SideA of the diagonal-section triangle, then
                        // capped by four closed-form limits.
                        case BaseDiagonal:
                            if (height != null || areaCrossSectionByEdges != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || lateralEdge != null) {
                                TriangleSolver trianlge2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                trianlge2.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                                trianlge2.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                                trianlge2.setCell(TriangleQuantity.HeightA.ordinal(), height);
                                trianlge2.setCell(TriangleQuantity.Area.ordinal(), areaCrossSectionByEdges);
                                trianlge2.setCell(TriangleQuantity.Alpha.ordinal(), angleOppositeLateralEdges);
                                trianlge2.setCell(TriangleQuantity.Beta.ordinal(), angleLateralEdgeAndBase);
                                trianlge2.applyConstraints(TriangleQuantity.SideA.ordinal(), qValue, bounds);
                            }

                            // The diagonal is shorter than two lateral edges; an edge of 5 caps it
                            // at 10.
                            if (lateralEdge != null) {
                                double limit = lateralEdge.evaluate() * 2;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // The side is below twice the lateral height and the diagonal is the
                            // side times root 2; a lateral height of 3 caps the diagonal near
                            // 8.49.
                            if (lateralHeight != null) {
                                double limit = lateralHeight.evaluate() * 2 * MathUtils.power(2, 0.5);
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // The diagonal squared is twice the side squared, which is below eight
                            // face areas; a face area of 8 caps the diagonal at 8.
                            if (faceArea != null) {
                                double limit = MathUtils.power(faceArea.evaluate() * 8, 0.5);
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // The total exceeds twice the side squared, which is the diagonal
                            // squared; a total of 49 caps the diagonal at 7.
                            if (second != null) {
                                double limit = MathUtils.power(second.evaluate(), 0.5);
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            break;
                        // Base perimeter: the triangle checks are made on the side value, and the
                        // resulting limits are multiplied back by 4 to perimeter units.
                        case BasePerimeter:
                            if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                                // the triangle checks a quarter of the perimeter (the side), the bounds are scaled back by 4
                                TriangleSolver triangle = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                triangle.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                                triangle.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                                triangle.setCell(TriangleQuantity.HeightA.ordinal(), height);
                                triangle.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                                triangle.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                                triangle.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);
                                // The bounds scale is switched to the side value for the triangle
                                // call and then restored; a perimeter of 20 is checked as a side
                                // of 5.
                                Expression sideValue = Sum.product(qValue, new Fraction2(1, 4));
                                bounds.setScale(sideValue.evaluate());
                                triangle.applyConstraints(TriangleQuantity.SideA.ordinal(), sideValue, bounds);
                                bounds.setScale(qValue.evaluate());
                                // Finite limits go back to perimeter units. The Double.MAX_VALUE
                                // test keeps an open maximum open and the min > 0 test leaves a
                                // zero floor alone, so a side cap of 6 becomes a perimeter cap of
                                // 24.
                                if (bounds.getMax() < Double.MAX_VALUE) {
                                    bounds.setMax(bounds.getMax() * 4);
                                }
                                if (bounds.getMin() > 0) {
                                    bounds.setMin(bounds.getMin() * 4);
                                }
                            }

                            if (lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null) {
                                TriangleSolver triangle2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                triangle2.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
                                triangle2.setCell(TriangleQuantity.Area.ordinal(), faceArea);
                                triangle2.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
                                triangle2.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
                                // Before the second triangle check, any limit already in perimeter
                                // units is turned into side units, so the entry and the bounds
                                // share one scale inside applyConstraints.
                                if (bounds.getMax() < Double.MAX_VALUE) {
                                    bounds.setMax(bounds.getMax() / 4);
                                }
                                if (bounds.getMin() > 0.0) {
                                    bounds.setMin(bounds.getMin() / 4);
                                }
                                Expression sideValue = Sum.product(qValue, new Fraction2(1, 4));
                                bounds.setScale(sideValue.evaluate());
                                triangle2.applyConstraints(TriangleQuantity.SideA.ordinal(), sideValue, bounds);
                                bounds.setScale(qValue.evaluate());
                                if (bounds.getMax() < Double.MAX_VALUE) {
                                    bounds.setMax(bounds.getMax() * 4);
                                }
                                if (bounds.getMin() > 0.0) {
                                    bounds.setMin(bounds.getMin() * 4);
                                }
                            }

                            // Each side limit from the SideLength case, multiplied by 4: an edge
                            // of 5 caps the perimeter near 28.28.
                            if (lateralEdge != null) {
                                double limit = lateralEdge.evaluate() * MathUtils.power(2, 0.5) * 4;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // A lateral height of 3 caps the side at 6 and so the perimeter at 24.
                            if (lateralHeight != null) {
                                double limit = lateralHeight.evaluate() * 2 * 4;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // A face area of 9 caps the side at 6 and the perimeter at 24.
                            if (faceArea != null) {
                                double limit = MathUtils.power(faceArea.evaluate() * 4, 0.5) * 4;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // A total area of 50 caps the side at 5 and the perimeter at 20.
                            if (second != null) {
                                double limit = MathUtils.power(second.evaluate()/2, 0.5) * 4;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            break;
                        // Vertical cross-section area: capped by a quarter of the total, by one
                        // face and by the diagonal section, then checked as Area of the
                        // cross-section triangle.
                        case AreaCrossSection:
                            if (second != null) {
                                double limit = second.evaluate() / 4;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            if (faceArea != null) {
                                double limit = faceArea.evaluate();
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            // The diagonal section has the same height on the longer diagonal
                            // base, so the vertical section stays at or below it.
                            if (areaCrossSectionByEdges != null) {
                                double limit = areaCrossSectionByEdges.evaluate();
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            if (height != null || sideLength != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                                TriangleSolver triangle = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                triangle.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                                triangle.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                                triangle.setCell(TriangleQuantity.HeightA.ordinal(), height);
                                triangle.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                                triangle.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                                triangle.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);
                                triangle.applyConstraints(TriangleQuantity.Area.ordinal(), qValue, bounds);
                            }
                            break;
                        // Each angle of the vertical section is checked only by its own triangle,
                        // and the solver is built even when every other cell is null.
                        case AngleCrossSection:
                            TriangleSolver triangle = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            triangle.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                            triangle.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                            triangle.setCell(TriangleQuantity.HeightA.ordinal(), height);
                            triangle.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                            triangle.setCell(TriangleQuantity.Alpha.ordinal(), angleApex);
                            triangle.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                            triangle.applyConstraints(TriangleQuantity.Beta.ordinal(), qValue, bounds);
                            break;
                        // The top angle of the vertical section is checked as Alpha with the base
                        // angle passed as Beta.
                        case AngleApex:
                            TriangleSolver triangle3 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            triangle3.setCell(TriangleQuantity.SideB.ordinal(), lateralHeight);
                            triangle3.setCell(TriangleQuantity.SideC.ordinal(), lateralHeight);
                            triangle3.setCell(TriangleQuantity.HeightA.ordinal(), height);
                            triangle3.setCell(TriangleQuantity.Area.ordinal(), areaCrossSection);
                            triangle3.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                            triangle3.setCell(TriangleQuantity.Beta.ordinal(), angleCrossSection);
                            triangle3.applyConstraints(TriangleQuantity.Alpha.ordinal(), qValue, bounds);
                            break;
                        // The edge-to-base angle is Beta of the diagonal-section triangle.
                        case AngleLateralEdgeAndBase:
                            TriangleSolver triangle4 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            triangle4.setCell(TriangleQuantity.SideA.ordinal(), baseDiagonal);
                            triangle4.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                            triangle4.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                            triangle4.setCell(TriangleQuantity.HeightA.ordinal(), height);
                            triangle4.setCell(TriangleQuantity.Area.ordinal(), areaCrossSectionByEdges);
                            triangle4.setCell(TriangleQuantity.Alpha.ordinal(), angleOppositeLateralEdges);
                            triangle4.applyConstraints(TriangleQuantity.Beta.ordinal(), qValue, bounds);
                            break;
                        case AngleLateralEdges:
                            // The angle between two edges of one face is capped at 90 degrees once
                            // the entry reaches 90; an entry of 100 gets max 90.
                            if (bounds.getScale() >= 90.0 && bounds.getMax() >= 90.0) {
                                bounds.setMax(90.0);
                                bounds.setMaxInclusive(true);
                            }

                            // Lateral-face triangle check with the entry as Alpha and the face's
                            // base angle as Beta.
                            if (lateralEdge != null || sideLength != null || faceArea != null || angleLateralEdges != null || lateralHeight != null) {
                                TriangleSolver triangle2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                triangle2.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                                triangle2.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                                triangle2.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
                                triangle2.setCell(TriangleQuantity.Area.ordinal(), faceArea);
                                triangle2.setCell(TriangleQuantity.Beta.ordinal(), angleBaseAndLateralEdges);
                                triangle2.applyConstraints(TriangleQuantity.Alpha.ordinal(), qValue, bounds);
                            }

                            break;
                        // Diagonal-section area: at least the vertical section, at most two faces
                        // and at most half the total, then checked as Area of the diagonal-section
                        // triangle.
                        case AreaCrossSectionByEdges:
                            if (areaCrossSection != null) {
                                double limit = areaCrossSection.evaluate();
                                if (MathUtils.lessOrEqual(bounds.getScale(), limit) && MathUtils.lessOrEqual(bounds.getMin(), limit)) {
                                    bounds.setMin(limit);
                                    bounds.setMinInclusive(true);
                                }
                            }

                            if (faceArea != null) {
                                double limit = faceArea.evaluate() * 2;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            if (second != null) {
                                double limit = second.evaluate() / 2;
                                if (MathUtils.greaterOrEqual(bounds.getScale(), limit) && MathUtils.greaterOrEqual(bounds.getMax(), limit)) {
                                    bounds.setMax(limit);
                                    bounds.setMaxInclusive(true);
                                }
                            }

                            if (baseDiagonal != null || lateralEdge != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || height != null) {
                                TriangleSolver trianlge2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                                trianlge2.setCell(TriangleQuantity.SideA.ordinal(), baseDiagonal);
                                trianlge2.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                                trianlge2.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                                trianlge2.setCell(TriangleQuantity.HeightA.ordinal(), height);
                                trianlge2.setCell(TriangleQuantity.Alpha.ordinal(), angleOppositeLateralEdges);
                                trianlge2.setCell(TriangleQuantity.Beta.ordinal(), angleLateralEdgeAndBase);
                                trianlge2.applyConstraints(TriangleQuantity.Area.ordinal(), qValue, bounds);
                            }
                            break;
                        // The angle between opposite lateral edges is Alpha of the
                        // diagonal-section triangle.
                        case AngleOppositeLateralEdges:
                            TriangleSolver triangle5 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            triangle5.setCell(TriangleQuantity.SideA.ordinal(), baseDiagonal);
                            triangle5.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                            triangle5.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                            triangle5.setCell(TriangleQuantity.HeightA.ordinal(), height);
                            triangle5.setCell(TriangleQuantity.Area.ordinal(), areaCrossSectionByEdges);
                            triangle5.setCell(TriangleQuantity.Beta.ordinal(), angleLateralEdgeAndBase);
                            triangle5.applyConstraints(TriangleQuantity.Alpha.ordinal(), qValue, bounds);
                            break;
                        case AngleBaseAndLateralEdges:
                            // The base angle of a lateral face must reach 45 degrees. An entry of
                            // 40 gets min 45, while 50 leaves the bound unchanged.
                            if (bounds.getScale() <= 45 && bounds.getMin() <= 45.0) {
                                bounds.setMin(45.0);
                                bounds.setMinInclusive(true);
                            }

                            TriangleSolver triangle6 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            triangle6.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                            triangle6.setCell(TriangleQuantity.SideB.ordinal(), lateralEdge);
                            triangle6.setCell(TriangleQuantity.SideC.ordinal(), lateralEdge);
                            triangle6.setCell(TriangleQuantity.HeightA.ordinal(), lateralHeight);
                            triangle6.setCell(TriangleQuantity.Area.ordinal(), faceArea);
                            triangle6.setCell(TriangleQuantity.Alpha.ordinal(), angleLateralEdges);
                            triangle6.applyConstraints(TriangleQuantity.Beta.ordinal(), qValue, bounds);
                            break;
                    }

                    // Runs for every non-null finite entry, including those whose case adds no
                    // limit.
                    checkRange(v, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
                }
            }


        // Returned even with no message; createResult decides with hasErrors.
        return v;
    }

    /**
     * Nulls each row in dirtyRows through the quiet setCell, so no change is reported, before the
     * base class clears its caches; rows outside dirtyRows are not touched here.
     */
    @Override
    public void clearCaches() {
        for (Integer dirtyRow : dirtyRows) {
            setCell(dirtyRow, (Expression)null);
        }

        super.clearCaches();
    }

    /**
     * Reads a row through its getter; BasePerimeter and Area come from the inherited first and
     * second slots. A quantity with no case reads as null.
     */
    @Override
    public Expression getCell(int index) {
        PyramidQuantity quantity = PyramidQuantity.values()[index];
        Expression value;
        switch (quantity) {
            case SideLength:
                value = getSideLength();
                break;
            case Height:
                value = getHeight();
                break;
            case LateralEdge:
                value = getLateralEdge();
                break;
            case LateralHeight:
                value = getLateralHeight();
                break;
            case Area:
                value = getSecond();
                break;
            case FaceArea:
                value = getFaceArea();
                break;
            case BaseArea:
                value = getBaseArea();
                break;
            case Volume:
                value = getVolume();
                break;
            case BaseDiagonal:
                value = getBaseDiagonal();
                break;
            case BasePerimeter:
                value = getFirst();
                break;
            case AreaCrossSection:
                value = getAreaCrossSection();
                break;
            case AngleCrossSection:
                value = getAngleCrossSection();
                break;
            case AngleApex:
                value = getAngleApex();
                break;
            case AngleLateralEdgeAndBase:
                value = getAngleLateralEdgeAndBase();
                break;
            case AngleLateralEdges:
                value = getAngleLateralEdges();
                break;
            case AreaCrossSectionByEdges:
                value = getAreaCrossSectionByEdges();
                break;
            case AngleOppositeLateralEdges:
                value = getAngleOppositeLateralEdges();
                break;
            case AngleBaseAndLateralEdges:
                value = getAngleBaseAndLateralEdges();
                break;
            default:
                value = null;
                break;
        }

        return value;
    }

    /**
     * Recomputes the derivable rows. It gathers the rows already known, drops the three triangle
     * solvers so nothing from an earlier run is reused, and repeats passes of tryDerive over the
     * quantities until a pass derives nothing.
     */
    @Override
    protected void invalidate() {
        // recomputeInputs runs first so the inputRows copied below reflect the current entries.
        recomputeInputs();
        // known starts as the inputs plus the rows already marked dirty; clones are used so adding
        // to known does not alter inputRows or dirtyRows.
        ArrayList<Integer> known = (ArrayList<Integer>) inputRows.clone();
        known.addAll((ArrayList<Integer>) dirtyRows.clone());

        // With the solvers cleared, the first derive call of this run builds each triangle fresh
        // from data.
        diagonalSolver = null;
        crossSectionSolver = null;
        lateralFaceSolver = null;

        boolean derived;
        // known is not refreshed during a pass, so a row derived in a pass only serves as a source
        // in the next pass. With perimeter 20 and height 4, pass one gives side, base area and
        // diagonal from the perimeter; the volume follows in pass two from base area and height.
        do {
            derived = false;
            if (tryDerive(PyramidQuantity.SideLength, known)) {
                markDirty(PyramidQuantity.SideLength.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.LateralEdge, known)) {
                markDirty(PyramidQuantity.LateralEdge.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.LateralHeight, known)) {
                markDirty(PyramidQuantity.LateralHeight.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.Height, known)) {
                markDirty(PyramidQuantity.Height.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.Area, known)) {
                markDirty(PyramidQuantity.Area.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.Volume, known)) {
                markDirty(PyramidQuantity.Volume.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.FaceArea, known)) {
                markDirty(PyramidQuantity.FaceArea.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.BaseArea, known)) {
                markDirty(PyramidQuantity.BaseArea.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.BaseDiagonal, known)) {
                markDirty(PyramidQuantity.BaseDiagonal.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.BasePerimeter, known)) {
                markDirty(PyramidQuantity.BasePerimeter.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.AreaCrossSection, known)) {
                markDirty(PyramidQuantity.AreaCrossSection.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.AngleApex, known)) {
                markDirty(PyramidQuantity.AngleApex.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.AngleCrossSection, known)) {
                markDirty(PyramidQuantity.AngleCrossSection.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.AngleLateralEdgeAndBase, known)) {
                markDirty(PyramidQuantity.AngleLateralEdgeAndBase.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.AreaCrossSectionByEdges, known)) {
                markDirty(PyramidQuantity.AreaCrossSectionByEdges.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.AngleBaseAndLateralEdges, known)) {
                markDirty(PyramidQuantity.AngleBaseAndLateralEdges.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.AngleLateralEdges, known)) {
                markDirty(PyramidQuantity.AngleLateralEdges.ordinal());
                derived = true;
            }
            if (tryDerive(PyramidQuantity.AngleOppositeLateralEdges, known)) {
                markDirty(PyramidQuantity.AngleOppositeLateralEdges.ordinal());
                derived = true;
            }
            // Rows marked dirty in this pass join known here; the loop ends after a pass in which
            // every tryDerive returned false.
            known.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (derived);
    }

    /**
     * Returns true when the target is not yet known and one of its rules has all its source rows
     * known. The first matching rule wins, so the order of the else-if chain sets the route. The
     * result says a rule was chosen, not that the solver produced a value.
     */
    private boolean tryDerive(PyramidQuantity target, ArrayList<Integer> known) {
        boolean derived = false;
        // A row already known, whether entered or derived earlier, is not derived again in this
        // run.
        if (!known.contains(target.ordinal())) {
            switch(target) {
                case SideLength:
                    // The base rows come first, and each one alone fixes the square: perimeter,
                    // then diagonal, then base area. With perimeter 20 and a diagonal both known,
                    // the side comes from the perimeter as 5.
                    if (known.contains(PyramidQuantity.BasePerimeter.ordinal())) {
                        deriveBaseQuantity(PyramidQuantity.SideLength, PyramidQuantity.BasePerimeter);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal())) {
                        deriveBaseQuantity(PyramidQuantity.SideLength, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseArea.ordinal())) {
                        deriveBaseQuantity(PyramidQuantity.SideLength, PyramidQuantity.BaseArea);
                        derived = true;
                    }
                   else if (known.contains(PyramidQuantity.FaceArea.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralHeight, PyramidQuantity.FaceArea);
                        derived = true;
                   }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AreaCrossSection, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralHeight, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.LateralHeight, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Volume.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromVolume(target, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.FaceArea, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AreaCrossSection, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    break;
                case Height:
                    // Height prefers volume with side or base area, then pairs from the
                    // cross-section and diagonal-section triangles.
                    if (known.contains(PyramidQuantity.Volume.ordinal()) && known.contains(PyramidQuantity.SideLength.ordinal())) {
                        deriveFromVolume(target, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Volume.ordinal()) && known.contains(PyramidQuantity.BaseArea.ordinal())) {
                        deriveFromVolume(target, PyramidQuantity.BaseArea);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AreaCrossSection, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.LateralEdge, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection, PyramidQuantity.LateralHeight);
                    derived = true;
                }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AreaCrossSection, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    break;
                case LateralEdge:
                    // Lateral edge from the lateral-face triangle or the diagonal-section
                    // triangle, depending on which pair is known first in this order.
                    if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.Height, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.FaceArea, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.FaceArea, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.Height);
                        derived = true;
                    }
                    break;
                case LateralHeight:
                    // Lateral height: the face triangle is tried with the side first, then the
                    // cross-section triangle.
                    if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.FaceArea, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralEdge, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.Height, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.FaceArea, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AreaCrossSection, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AreaCrossSection, PyramidQuantity.Height);
                        derived = true;
                    }
                    break;
                case Area:
                    // The total area only has the direct sum rule; no triangle route leads to it.
                    if (known.contains(PyramidQuantity.FaceArea.ordinal()) && known.contains(PyramidQuantity.BaseArea.ordinal())) {
                        deriveArea();
                        derived = true;
                    }
                    break;
                case FaceArea:
                    // With total and base area known, the face comes from the subtraction in
                    // deriveFaceArea before any triangle route.
                    if (known.contains(PyramidQuantity.Area.ordinal()) && known.contains(PyramidQuantity.BaseArea.ordinal())) {
                        deriveFaceArea();
                        derived = true;
                    }
                   else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.SideLength, PyramidQuantity.LateralHeight);
                        derived = true;
                   }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.SideLength, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralHeight, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    break;
                case BaseArea:
                    // Base area comes from the base solver with any single base row, then from
                    // volume with height, then from the total minus four faces.
                    if (known.contains(PyramidQuantity.SideLength.ordinal())) {
                        deriveBaseQuantity(PyramidQuantity.BaseArea, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal())) {
                        deriveBaseQuantity(PyramidQuantity.BaseArea, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BasePerimeter.ordinal())) {
                        deriveBaseQuantity(target, PyramidQuantity.BasePerimeter);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Volume.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromVolume(PyramidQuantity.BaseArea, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Area.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
                        deriveBaseArea();
                        derived = true;
                    }
                    break;
                case Volume:
                    // Volume prefers the base area over the side when both are known with the
                    // height.
                    if (known.contains(PyramidQuantity.BaseArea.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveVolume(PyramidQuantity.BaseArea);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveVolume(PyramidQuantity.SideLength);
                        derived = true;
                    }
                    break;
                case BaseDiagonal:
                    if (known.contains(PyramidQuantity.SideLength.ordinal())) {
                        deriveBaseQuantity(PyramidQuantity.BaseDiagonal, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseArea.ordinal())) {
                        deriveBaseQuantity(PyramidQuantity.BaseDiagonal, PyramidQuantity.BaseArea);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BasePerimeter.ordinal())) {
                        deriveBaseQuantity(target, PyramidQuantity.BasePerimeter);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        // Diagonal from the diagonal section's area and height, solved in the
                        // diagonal-section triangle.
                        deriveFromDiagonal(target, PyramidQuantity.Height, PyramidQuantity.AreaCrossSectionByEdges);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.Height, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    break;
                case BasePerimeter:
                    // The perimeter only comes from the other base rows through the base solver.
                    if (known.contains(PyramidQuantity.SideLength.ordinal())) {
                        deriveBaseQuantity(target, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal())) {
                        deriveBaseQuantity(target, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseArea.ordinal())) {
                        deriveBaseQuantity(target, PyramidQuantity.BaseArea);
                        derived = true;
                    }
                    break;
                case AreaCrossSection:
                    // The vertical section area always needs two rows of its own triangle.
                    if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.Height, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.LateralHeight, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex, PyramidQuantity.LateralHeight);
                        derived = true;
                    }
                    break;
                case AngleCrossSection:
                    // One angle of an isosceles triangle fixes the other, so the top angle alone
                    // gives the base angle through the single-source overload; a top angle of 40
                    // degrees gives 70.
                    if (known.contains(PyramidQuantity.AngleApex.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleApex);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.Height, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                    deriveFromCrossSection(target, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
                    derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.LateralHeight, PyramidQuantity.Height);
                        derived = true;
                    }
                    break;
                case AngleApex:
                    if (known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.AngleCrossSection);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.Height, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromCrossSection(target, PyramidQuantity.LateralHeight, PyramidQuantity.Height);
                        derived = true;
                    }
                    break;
                case AngleLateralEdgeAndBase:
                    if (known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges);
                        derived = true;
                    }
                   else if(known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal()) ) {
                        deriveFromDiagonal(target,PyramidQuantity.LateralEdge, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if(known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.Height.ordinal()) ) {
                        deriveFromDiagonal(target,PyramidQuantity.Height, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }

                    else if(known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.Height.ordinal()) ) {
                        deriveFromDiagonal(target, PyramidQuantity.Height, PyramidQuantity.LateralEdge);
                        derived = true;
                    }

                    break;
                case AngleLateralEdges:
                    // The same one-angle rule for the lateral face: its base angle alone gives the
                    // angle between its edges.
                    if (known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleBaseAndLateralEdges);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralEdge, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralHeight, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    break;
                case AreaCrossSectionByEdges:
                    // Diagonal-section area from any pair of that triangle's rows, in this fixed
                    // order.
                    if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.Height, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.LateralEdge, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.Height);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.LateralEdge);
                        derived = true;
                    } 
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.LateralEdge, PyramidQuantity.Height);
                        derived = true;
                    }
                    break;
                case AngleOppositeLateralEdges:
                    // Diagonal-section form of the one-angle rule.
                    if (known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.AngleLateralEdgeAndBase);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.LateralEdge, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.Height, PyramidQuantity.BaseDiagonal);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
                        deriveFromDiagonal(target, PyramidQuantity.Height, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    break;
                case AngleBaseAndLateralEdges:
                    // Lateral-face form of the one-angle rule, from the angle between edges to the
                    // base angle.
                    if (known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.AngleLateralEdges);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralEdge, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
                        derived = true;
                    }
                    else if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
                        deriveFromLateralFace(target, PyramidQuantity.LateralHeight, PyramidQuantity.LateralEdge);
                        derived = true;
                    }
                    break;
            }
        }

        return derived;
    }

    /**
     * Derives one base row from another through the square base solver. The source is entered into
     * a cleared solver and, if the solver fills the target, its value and result steps are copied
     * into this row between beginEdit and endEdit. Both arguments must be side, area, diagonal or
     * perimeter, since toBaseProperty maps anything else to null.
     */
    public void deriveBaseQuantity(PyramidQuantity target, PyramidQuantity const1) {
        Expression value = getCell(const1.ordinal());
        if (value != null) {
            // The base solver is created on first use and cleared on each later call, so no value
            // from an earlier derivation carries over.
            ensureBaseSolver();
            if (baseSolver != null) {
                int targetIndex = target.ordinal();
                RegularPolygonQuantity property = toBaseProperty(const1);
                RegularPolygonQuantity targetProperty = toBaseProperty(target);
                baseSolver.createResult(property.ordinal(), value);
                // If the base solver cannot produce the target, this row is left as it is and no
                // edit is opened.
                if (baseSolver.getCell(targetProperty.ordinal()) != null) {
                    beginEdit(targetIndex);
                    // The solver's first result node opens this row's steps; resetFormulas then
                    // gets the source row, the value is stored through setCell and
                    // copyResultsWithDefault takes the solver's result for that row.
                    getResult(targetIndex).addNode(baseSolver.getResult(targetProperty.ordinal()).getNode(0));
                    resetFormulas(targetIndex, const1.ordinal());
                    setCell(targetIndex, baseSolver.getCell(targetProperty.ordinal()));
                    copyResultsWithDefault(targetIndex, baseSolver.getResult(targetProperty.ordinal()), 0);
                    endEdit(targetIndex);
                }
            }
        }
    }

    private RegularPolygonQuantity toBaseProperty(PyramidQuantity target) {
        RegularPolygonQuantity result;
        switch (target) {
            case SideLength:
                result = RegularPolygonQuantity.Side;
                break;
            case BaseArea:
                result = RegularPolygonQuantity.Area;
                break;
            case BaseDiagonal:
                result = RegularPolygonQuantity.Diagonal;
                break;
            case BasePerimeter:
                result = RegularPolygonQuantity.Perimeter;
                break;
            default:
                result = null;
        }

        return result;
    }

    /**
     * Two-source cross-section derivation without override.
     */
    public void deriveFromCrossSection(PyramidQuantity target, PyramidQuantity const1, PyramidQuantity const2) {
        deriveFromCrossSection(target, const1, const2, false);
    }

    /**
     * Derives a row through the vertical cross-section triangle from two known rows. The solver is
     * rebuilt and given both sources only when override is set or it lacks the target; otherwise
     * the value from an earlier call in this run is used. Sources and target must map through
     * toCrossSectionProperty, or the ordinal calls fail on null.
     */
    public void deriveFromCrossSection(PyramidQuantity target, PyramidQuantity const1, PyramidQuantity const2, boolean override) {
        Expression value1 = getCell(const1.ordinal());
        Expression value2 = getCell(const2.ordinal());
        if (value1 != null && value2 != null) {
            int targetIndex = target.ordinal();
            TriangleQuantity property1 = toCrossSectionProperty(const1);
            TriangleQuantity property2 = toCrossSectionProperty(const2);
            TriangleQuantity targetProperty = toCrossSectionProperty(target);
            // When an earlier call already filled the target, the solver is kept rather than
            // cleared, so several rows of one triangle can be read from a single solve.
            if (override || crossSectionSolver == null || crossSectionSolver.getCell(targetProperty.ordinal()) == null) {
                ensureCrossSectionSolver();
            }
            if (crossSectionSolver != null) {
                // Tested again because ensureCrossSectionSolver may have just cleared the solver;
                // both createResult calls then fill that cleared solver.
                if (override || crossSectionSolver.getCell(targetProperty.ordinal()) == null) {
                    crossSectionSolver.createResult(property1.ordinal(), value1);
                    crossSectionSolver.createResult(property2.ordinal(), value2);
                }
                // If the two sources do not determine the target, it stays null and this row is
                // not edited.
                if (crossSectionSolver.getCell(targetProperty.ordinal()) != null) {
                    beginEdit(targetIndex);
                    getResult(targetIndex).addNode(crossSectionSolver.getResult(targetProperty.ordinal()).getNode(0));
                    resetFormulas(targetIndex, const1.ordinal(), const2.ordinal());
                    setCell(targetIndex, crossSectionSolver.getCell(targetProperty.ordinal()));
                    copyResultsWithDefault(targetIndex, crossSectionSolver.getResult(targetProperty.ordinal()), 0);
                    endEdit(targetIndex);
                }
            }
        }
    }

    /**
     * Single-source cross-section derivation without override.
     */
    public void deriveFromCrossSection(PyramidQuantity target, PyramidQuantity const1) {
        deriveFromCrossSection(target, const1, false);
    }

    /**
     * Single-source form used for the angle-to-angle rule; only one value goes into the solver.
     */
    public void deriveFromCrossSection(PyramidQuantity target, PyramidQuantity const1, boolean override) {
        Expression value1 = getCell(const1.ordinal());
        if (value1 != null) {
            int targetIndex = target.ordinal();
            TriangleQuantity property1 = toCrossSectionProperty(const1);
            TriangleQuantity targetProperty = toCrossSectionProperty(target);
            if (override || crossSectionSolver == null || crossSectionSolver.getCell(targetProperty.ordinal()) == null) {
                ensureCrossSectionSolver();
            }
            if (crossSectionSolver != null) {
                if (override || crossSectionSolver.getCell(targetProperty.ordinal()) == null) {
                    crossSectionSolver.createResult(property1.ordinal(), value1);
                }
                if (crossSectionSolver.getCell(targetProperty.ordinal()) != null) {
                    beginEdit(targetIndex);
                    getResult(targetIndex).addNode(crossSectionSolver.getResult(targetProperty.ordinal()).getNode(0));
                    resetFormulas(targetIndex, const1.ordinal());
                    setCell(targetIndex, crossSectionSolver.getCell(targetProperty.ordinal()));
                    copyResultsWithDefault(targetIndex, crossSectionSolver.getResult(targetProperty.ordinal()), 0);
                    endEdit(targetIndex);
                }
            }
        }
    }

    /**
     * Single-source diagonal derivation without override.
     */
    public void deriveFromDiagonal(PyramidQuantity target, PyramidQuantity const2) {
        deriveFromDiagonal(target, const2, false);
    }

    /**
     * Two-source diagonal derivation without override.
     */
    public void deriveFromDiagonal(PyramidQuantity target, PyramidQuantity const1, PyramidQuantity const2) {
        deriveFromDiagonal(target, const1, const2, false);
    }

    /**
     * Diagonal-section form of the two-source derivation: same reuse rule, with rows mapped
     * through toDiagonalProperty and the triangle kept in diagonalSolver.
     */
    public void deriveFromDiagonal(PyramidQuantity target, PyramidQuantity const1, PyramidQuantity const2, boolean override) {
        Expression value1 = getCell(const1.ordinal());
        Expression value2 = getCell(const2.ordinal());
        if (value1 != null && value2 != null) {
            int targetIndex = target.ordinal();
            TriangleQuantity property1 = toDiagonalProperty(const1);
            TriangleQuantity property2 = toDiagonalProperty(const2);
            TriangleQuantity targetProperty = toDiagonalProperty(target);
            if (override || diagonalSolver == null || diagonalSolver.getCell(targetProperty.ordinal()) == null) {
                ensureDiagonalSolver();
            }
            if (diagonalSolver != null) {
                if (override || diagonalSolver.getCell(targetProperty.ordinal()) == null) {
                    diagonalSolver.createResult(property1.ordinal(), value1);
                    diagonalSolver.createResult(property2.ordinal(), value2);
                }
                if (diagonalSolver.getCell(targetProperty.ordinal()) != null) {
                    beginEdit(targetIndex);
                    getResult(targetIndex).addNode(diagonalSolver.getResult(targetProperty.ordinal()).getNode(0));
                    resetFormulas(targetIndex, const1.ordinal(), const2.ordinal());
                    setCell(targetIndex, diagonalSolver.getCell(targetProperty.ordinal()));
                    copyResultsWithDefault(targetIndex, diagonalSolver.getResult(targetProperty.ordinal()), 0);
                    endEdit(targetIndex);
                }
            }
        }
    }

    /**
     * Single-source diagonal derivation, used to turn one angle of the diagonal section into the
     * other.
     */
    public void deriveFromDiagonal(PyramidQuantity target, PyramidQuantity const1, boolean override) {
        Expression value1 = getCell(const1.ordinal());
        if (value1 != null) {
            int targetIndex = target.ordinal();
            TriangleQuantity property1 = toDiagonalProperty(const1);
            TriangleQuantity targetProperty = toDiagonalProperty(target);
            if (override || diagonalSolver == null || diagonalSolver.getCell(targetProperty.ordinal()) == null) {
                ensureDiagonalSolver();
            }
            if (diagonalSolver != null) {
                if (override || diagonalSolver.getCell(targetProperty.ordinal()) == null) {
                    diagonalSolver.createResult(property1.ordinal(), value1);
                }
                if (diagonalSolver.getCell(targetProperty.ordinal()) != null) {
                    beginEdit(targetIndex);
                    getResult(targetIndex).addNode(diagonalSolver.getResult(targetProperty.ordinal()).getNode(0));
                    resetFormulas(targetIndex, const1.ordinal());
                    setCell(targetIndex, diagonalSolver.getCell(targetProperty.ordinal()));
                    copyResultsWithDefault(targetIndex, diagonalSolver.getResult(targetProperty.ordinal()), 0);
                    endEdit(targetIndex);
                }
            }
        }
    }

    /**
     * Single-source lateral-face derivation without override.
     */
    public void deriveFromLateralFace(PyramidQuantity target, PyramidQuantity const1) {
        deriveFromLateralFace(target, const1, false);
    }

    /**
     * Single-source lateral-face derivation, used to turn one face angle into the other.
     */
    public void deriveFromLateralFace(PyramidQuantity target, PyramidQuantity const1, boolean override) {
        Expression value1 = getCell(const1.ordinal());
        if (value1 != null) {
            int targetIndex = target.ordinal();
            TriangleQuantity property1 = toLateralFaceProperty(const1);
            TriangleQuantity targetProperty = toLateralFaceProperty(target);
            if (override || lateralFaceSolver == null || lateralFaceSolver.getCell(targetProperty.ordinal()) == null) {
                ensureLateralFaceSolver();
            }
            if (lateralFaceSolver != null) {
                if (override || lateralFaceSolver.getCell(targetProperty.ordinal()) == null) {
                    lateralFaceSolver.createResult(property1.ordinal(), value1);
                }
                if (lateralFaceSolver.getCell(targetProperty.ordinal()) != null) {
                    beginEdit(targetIndex);
                    getResult(targetIndex).addNode(lateralFaceSolver.getResult(targetProperty.ordinal()).getNode(0));
                    resetFormulas(targetIndex, const1.ordinal());
                    setCell(targetIndex, lateralFaceSolver.getCell(targetProperty.ordinal()));
                    copyResultsWithDefault(targetIndex, lateralFaceSolver.getResult(targetProperty.ordinal()), 0);
                    endEdit(targetIndex);
                }
            }
        }
    }

    /**
     * Two-source lateral-face derivation without override.
     */
    public void deriveFromLateralFace(PyramidQuantity target, PyramidQuantity const1, PyramidQuantity const2) {
        deriveFromLateralFace(target, const1, const2, false);
    }

    /**
     * Lateral-face form of the two-source derivation, with rows mapped through
     * toLateralFaceProperty onto the triangle in lateralFaceSolver.
     */
    public void deriveFromLateralFace(PyramidQuantity target, PyramidQuantity const1, PyramidQuantity const2, boolean override) {
        Expression value1 = getCell(const1.ordinal());
        Expression value2 = getCell(const2.ordinal());
        if (value1 != null && value2 != null) {
            int targetIndex = target.ordinal();
            TriangleQuantity property1 = toLateralFaceProperty(const1);
            TriangleQuantity property2 = toLateralFaceProperty(const2);
            TriangleQuantity targetProperty = toLateralFaceProperty(target);
            if (override || lateralFaceSolver == null || lateralFaceSolver.getCell(targetProperty.ordinal()) == null) {
                ensureLateralFaceSolver();
            }
            if (lateralFaceSolver != null) {
                if (override || lateralFaceSolver.getCell(targetProperty.ordinal()) == null) {
                    lateralFaceSolver.createResult(property1.ordinal(), value1);
                    lateralFaceSolver.createResult(property2.ordinal(), value2);
                }
                if (lateralFaceSolver.getCell(targetProperty.ordinal()) != null) {
                    beginEdit(targetIndex);
                    getResult(targetIndex).addNode(lateralFaceSolver.getResult(targetProperty.ordinal()).getNode(0));
                    resetFormulas(targetIndex, const1.ordinal(), const2.ordinal());
                    setCell(targetIndex, lateralFaceSolver.getCell(targetProperty.ordinal()));
                    copyResultsWithDefault(targetIndex, lateralFaceSolver.getResult(targetProperty.ordinal()), 0);
                    endEdit(targetIndex);
                }
            }
        }
    }

    /**
     * Computes the volume from the height and either the side or the base area, and records the
     * general formula, the filled-in formula and the formatted value as steps. It returns before
     * beginEdit when an input is null. The field is assigned directly, not through setCell.
     */
    public void deriveVolume(PyramidQuantity baseProperty) {
        // Any base property other than SideLength is read as the base area.
        Expression baseValue = baseProperty == PyramidQuantity.SideLength ? sideLength : baseArea;
        if (baseValue == null || height == null) {
            return;
        }

        int targetIndex = PyramidQuantity.Volume.ordinal();
        beginEdit(targetIndex);

        if (baseProperty == PyramidQuantity.SideLength) {
            getResult(targetIndex).addNode(new TokenNode(formulas.volumeFormula()));
            resetFormulas(targetIndex, PyramidQuantity.Height.ordinal(), baseProperty.ordinal());
            getResult(targetIndex).addNode(new TokenNode(formulas.volumeFormula(baseValue, height)));

            // The side goes through Sum.scale with Fraction(2), and that result is multiplied by
            // one third of the height.
            volume = Sum.product(Sum.scale(baseValue, new Fraction(2)), Sum.product(height, new Fraction2(1, 3)));
        }
        else {
            getResult(targetIndex).addNode(new TokenNode(formulas.volumeFromBaseFormula()));
            resetFormulas(targetIndex, PyramidQuantity.Height.ordinal(), baseProperty.ordinal());
            getResult(targetIndex).addNode(new TokenNode(formulas.volumeFromBaseFormula(baseValue, height)));
            // Base area times one third of the height: a base of 9 and a height of 4 give 12.
            volume = Sum.product(baseValue, Sum.product(height, new Fraction2(1, 3)));
        }

        // The formatted value is the last step, after both formulas.
        getResult(targetIndex).addNode(new TokenNode(formulas.format(targetIndex, volume)));
        endEdit(targetIndex);
    }

    /**
     * Solves the volume relation for the side, the height or the base area, from the stored volume
     * and the row named by baseProperty. tryDerive passes Height for the side and base-area
     * targets, and SideLength or BaseArea for the height target.
     */
    public void deriveFromVolume(PyramidQuantity target, PyramidQuantity baseProperty) {
        Expression baseValue;
        if (baseProperty == PyramidQuantity.SideLength) {
            baseValue = sideLength;
        }
        else if (baseProperty == PyramidQuantity.Height) {
            baseValue = height;
        }
        else {
            baseValue = baseArea;
        }

        // Returns without opening an edit when the chosen source or the volume is null.
        if (baseValue == null || volume == null) {
            return;
        }

        int targetIndex = target.ordinal();
        beginEdit(targetIndex);

        Expression resultValue;
        // For the side, the steps show the volume formula and the side formula before filling in
        // values. The value is a division Sum of three times the volume and Fraction(1, 2), with a
        // copy of height added as another operand, then simplified.
        if (target == PyramidQuantity.SideLength) {
            getResult(targetIndex).addNode(new TokenNode(formulas.volumeFormula()));
            getResult(targetIndex).addNode(new TokenNode(formulas.sideLengthFormula()));
            resetFormulas(targetIndex, PyramidQuantity.Volume.ordinal(), baseProperty.ordinal());
            getResult(targetIndex).addNode(new TokenNode(formulas.sideLengthFormula(volume, baseValue)));

            resultValue = new Sum(Sum.product(volume, new Fraction2(3)), Sum.Operator.Division, new Fraction(1, 2));
            ((Sum)resultValue).addOperand(height.copy());
            resultValue.simplify();
        }
        else if (baseProperty == PyramidQuantity.SideLength && target == PyramidQuantity.Height) {
            getResult(targetIndex).addNode(new TokenNode(formulas.volumeFormula()));
            getResult(targetIndex).addNode(new TokenNode(formulas.heightFormula()));
            resetFormulas(targetIndex, PyramidQuantity.Volume.ordinal(), baseProperty.ordinal());
            getResult(targetIndex).addNode(new TokenNode(formulas.heightFormula(volume, baseValue)));

            resultValue = new Sum(Sum.product(volume, new Fraction2(3)), Sum.Operator.Division);
            ((Sum)resultValue).addOperand(Sum.scale(sideLength, new Fraction(2)));
            resultValue.simplify();
        }
        else {
            getResult(targetIndex).addNode(new TokenNode(formulas.volumeFromBaseFormula()));
            getResult(targetIndex).addNode(new TokenNode(formulas.solveFor(targetIndex)));
            resetFormulas(targetIndex, PyramidQuantity.Volume.ordinal(), baseProperty.ordinal());
            getResult(targetIndex).addNode(new TokenNode(formulas.solveFor(targetIndex, volume, baseValue)));

            resultValue = new Sum(Sum.product(volume, new Fraction2(3)), Sum.Operator.Division);
            ((Sum)resultValue).addOperand(baseValue.copy());
            resultValue.simplify();
        }

        // Unlike deriveVolume, the result is stored through setCell, which routes it to the field
        // of the target row.
        setCell(targetIndex, resultValue);
        getResult(targetIndex).addNode(new TokenNode(formulas.format(targetIndex, resultValue)));
        endEdit(targetIndex);
    }

    /**
     * Total area as the base area plus four face areas: a base of 16 and a face of 10 give 56. The
     * value goes straight into the inherited second slot.
     */
    public void deriveArea() {
        if (baseArea == null || faceArea == null) {
            return;
        }

        int targetIndex = PyramidQuantity.Area.ordinal();
        beginEdit(targetIndex);
        getResult(targetIndex).addNode(new TokenNode(formulas.areaFormula()));
        resetFormulas(targetIndex, PyramidQuantity.BaseArea.ordinal(), PyramidQuantity.FaceArea.ordinal());
        getResult(targetIndex).addNode(new TokenNode(formulas.areaFormula(baseArea, faceArea)));

        second = Sum.sum(baseArea, Sum.product(faceArea, new Fraction2(4)));

        getResult(targetIndex).addNode(new TokenNode(formulas.format(targetIndex, second)));
        endEdit(targetIndex);
    }

    /**
     * Base area as the total minus four faces, the inverse of deriveArea: a total of 56 and a face
     * of 10 give 16.
     */
    public void deriveBaseArea() {
        if (second == null || faceArea == null) {
            return;
        }

        int targetIndex = PyramidQuantity.BaseArea.ordinal();
        beginEdit(targetIndex);
        getResult(targetIndex).addNode(new TokenNode(formulas.areaFormula()));
        getResult(targetIndex).addNode(new TokenNode(formulas.baseAreaFormula()));
        resetFormulas(targetIndex, PyramidQuantity.Area.ordinal(), PyramidQuantity.FaceArea.ordinal());
        getResult(targetIndex).addNode(new TokenNode(formulas.baseAreaFormula(second, faceArea)));

        baseArea = Sum.sum(second, Sum.product(faceArea, new Fraction2(-4)));

        getResult(targetIndex).addNode(new TokenNode(formulas.format(targetIndex, baseArea)));
        endEdit(targetIndex);
    }

    /**
     * One face as a quarter of the total minus the base: a total of 56 and a base of 16 give 10.
     */
    public void deriveFaceArea() {
        if (second == null || baseArea == null) {
            return;
        }

        int targetIndex = PyramidQuantity.FaceArea.ordinal();
        beginEdit(targetIndex);
        getResult(targetIndex).addNode(new TokenNode(formulas.areaFormula()));
        getResult(targetIndex).addNode(new TokenNode(formulas.faceAreaFormula()));
        resetFormulas(targetIndex, PyramidQuantity.Area.ordinal(), PyramidQuantity.BaseArea.ordinal());
        getResult(targetIndex).addNode(new TokenNode(formulas.faceAreaFormula(second, baseArea)));

        // The base area is negated first so that the difference can be formed with Sum.sum.
        Expression restValue = Sum.product(baseArea, new Fraction2(-1));
        faceArea = Sum.product(Sum.sum(second, restValue), new Fraction2(1, 4));

        getResult(targetIndex).addNode(new TokenNode(formulas.format(targetIndex, faceArea)));
        endEdit(targetIndex);
    }

    /**
     * Collects reference formulas in named groups for display: volume, total area, base area, face
     * area, and the extra side and height formulas.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> cells = new ArrayList<NodeGroup>();

        NodeGroup cell = new NodeGroup();
        cell.setName(Translator.translate("Objętość"));
        cell.addNode(new TokenNode(formulas.volumeFromBaseFormula()));
        cell.addNode(new TokenNode(formulas.volumeFormula()));
        cells.add(cell);

        cell = new NodeGroup();
        cell.setName(Translator.translate("Pole powierzchni"));
        cell.addNode(new TokenNode(formulas.areaFormula()));
        cells.add(cell);

        cell = new NodeGroup();
        cell.setName(Translator.translate("Pole podstawy"));
        // ensureBaseSolver clears an existing base solver, so building the summary discards what
        // deriveBaseQuantity left there.
        ensureBaseSolver();
        cell.addNode(new TokenNode(baseSolver.getFormulas().areaFromSide()));
        cell.addNode(new TokenNode(formulas.baseAreaFormula()));
        cells.add(cell);

        cell = new NodeGroup();
        cell.setName(Translator.translate("Pole ściany bocznej"));
        // ensureLateralFaceSolver also clears an existing face triangle, so the next lateral-face
        // derivation refills it instead of reusing earlier values.
        ensureLateralFaceSolver();
        cell.addNode(new TokenNode(lateralFaceSolver.getCalculator().areaFromSideSolution(TriangleQuantity.SideA.ordinal())));
        cell.addNode(new TokenNode(formulas.faceAreaFormula()));
        cells.add(cell);

        cell = new NodeGroup();
        cell.setName(Translator.translate("Wzory uzupełniające"));
        cell.addNode(new TokenNode(formulas.sideLengthFormula()));
        cell.addNode(new TokenNode(formulas.heightFormula()));
        cells.add(cell);

        return cells;
    }

    /**
     * Creates the square base solver with a symbol table whose side, diagonal, area and perimeter
     * entries come from this pyramid's rows, so both solvers work with the same entries; an
     * existing solver is only cleared.
     */
    private void ensureBaseSolver() {
        if (baseSolver == null) {
            CellStore baseCells = PolygonFormulas.createSymbols();
            baseCells.putEntry(RegularPolygonQuantity.Side.ordinal(), data.getEntry(PyramidQuantity.SideLength.ordinal()));
            baseCells.putEntry(RegularPolygonQuantity.Diagonal.ordinal(), data.getEntry(PyramidQuantity.BaseDiagonal.ordinal()));
            baseCells.putEntry(RegularPolygonQuantity.Area.ordinal(), data.getEntry(PyramidQuantity.BaseArea.ordinal()));
            baseCells.putEntry(RegularPolygonQuantity.Perimeter.ordinal(), data.getEntry(PyramidQuantity.BasePerimeter.ordinal()));
            baseSolver = new SquareFigure(baseCells);
        }
        else {
            baseSolver.clearAll();
        }
    }

    /**
     * Builds the vertical cross-section triangle from an isosceles table keyed on Alpha; the side,
     * lateral height, height, section area, top angle and base angle take the pyramid's entries.
     */
    private void ensureCrossSectionSolver() {
        if (crossSectionSolver == null) {
            CellStore crossSectionCells = IsoscelesTriangle.createTable(TriangleQuantity.Alpha, true);
            crossSectionCells.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(PyramidQuantity.SideLength.ordinal()));
            crossSectionCells.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(PyramidQuantity.LateralHeight.ordinal()));
            crossSectionCells.putEntry(TriangleQuantity.HeightA.ordinal(), data.getEntry(PyramidQuantity.Height.ordinal()));
            crossSectionCells.putEntry(TriangleQuantity.Area.ordinal(), data.getEntry(PyramidQuantity.AreaCrossSection.ordinal()));
            crossSectionCells.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(PyramidQuantity.AngleApex.ordinal()));
            crossSectionCells.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(PyramidQuantity.AngleCrossSection.ordinal()));
            crossSectionSolver = new TriangleSolver(ShapeType.IsoscelesTriangle, crossSectionCells);
        }
        else {
            crossSectionSolver.clearAll();
        }
    }

    /**
     * Maps the six cross-section rows onto triangle properties, with the lateral height as SideB;
     * every other quantity maps to null.
     */
    private TriangleQuantity toCrossSectionProperty(PyramidQuantity const1) {
        TriangleQuantity property;
        switch (const1) {
            case SideLength:
                property = TriangleQuantity.SideA;
                break;
            case Height:
                property = TriangleQuantity.HeightA;
                break;
            case LateralHeight:
                property = TriangleQuantity.SideB;
                break;
            case AreaCrossSection:
                property = TriangleQuantity.Area;
                break;
            case AngleCrossSection:
                property = TriangleQuantity.Beta;
                break;
            case AngleApex:
                property = TriangleQuantity.Alpha;
                break;
            default:
                property = null;
        }

        return property;
    }

    /**
     * Diagonal-section triangle: the base diagonal, lateral edge, height, section area and both
     * section angles take the pyramid's entries.
     */
    private void ensureDiagonalSolver() {
        if (diagonalSolver == null) {
            CellStore diagonalCells = IsoscelesTriangle.createTable(TriangleQuantity.Alpha, true);
            diagonalCells.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(PyramidQuantity.BaseDiagonal.ordinal()));
            diagonalCells.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(PyramidQuantity.LateralEdge.ordinal()));
            diagonalCells.putEntry(TriangleQuantity.HeightA.ordinal(), data.getEntry(PyramidQuantity.Height.ordinal()));
            diagonalCells.putEntry(TriangleQuantity.Area.ordinal(), data.getEntry(PyramidQuantity.AreaCrossSectionByEdges.ordinal()));
            diagonalCells.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(PyramidQuantity.AngleOppositeLateralEdges.ordinal()));
            diagonalCells.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(PyramidQuantity.AngleLateralEdgeAndBase.ordinal()));
            diagonalSolver = new TriangleSolver(ShapeType.IsoscelesTriangle, diagonalCells);
        }
        else {
            diagonalSolver.clearAll();
        }
    }

    /**
     * Maps the six diagonal-section rows onto triangle properties; every other quantity maps to
     * null.
     */
    private TriangleQuantity toDiagonalProperty(PyramidQuantity const1) {
        TriangleQuantity property;
        switch (const1) {
            case Height:
                property = TriangleQuantity.HeightA;
                break;
            case LateralEdge:
                property = TriangleQuantity.SideB;
                break;
            case BaseDiagonal:
                property = TriangleQuantity.SideA;
                break;
            case AngleLateralEdgeAndBase:
                property = TriangleQuantity.Beta;
                break;
            case AreaCrossSectionByEdges:
                property = TriangleQuantity.Area;
                break;
            case AngleOppositeLateralEdges:
                property = TriangleQuantity.Alpha;
                break;
            default:
                property = null;
        }

        return property;
    }

    /**
     * Lateral-face triangle: the side, lateral edge, lateral height, face area and both face
     * angles take the pyramid's entries.
     */
    private void ensureLateralFaceSolver() {
        if (lateralFaceSolver == null) {
            CellStore lateralFaceCells = IsoscelesTriangle.createTable(TriangleQuantity.Alpha, true);
            lateralFaceCells.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(PyramidQuantity.SideLength.ordinal()));
            lateralFaceCells.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(PyramidQuantity.LateralEdge.ordinal()));
            lateralFaceCells.putEntry(TriangleQuantity.HeightA.ordinal(), data.getEntry(PyramidQuantity.LateralHeight.ordinal()));
            lateralFaceCells.putEntry(TriangleQuantity.Area.ordinal(), data.getEntry(PyramidQuantity.FaceArea.ordinal()));
            lateralFaceCells.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(PyramidQuantity.AngleLateralEdges.ordinal()));
            lateralFaceCells.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(PyramidQuantity.AngleBaseAndLateralEdges.ordinal()));
            lateralFaceSolver = new TriangleSolver(ShapeType.IsoscelesTriangle, lateralFaceCells);
        }
        else {
            lateralFaceSolver.clearAll();
        }
    }

    /**
     * Maps the six lateral-face rows onto triangle properties, with the lateral height as HeightA;
     * every other quantity maps to null.
     */
    private TriangleQuantity toLateralFaceProperty(PyramidQuantity const1) {
        TriangleQuantity property;
        switch (const1) {
            case SideLength:
                property = TriangleQuantity.SideA;
                break;
            case LateralEdge:
                property = TriangleQuantity.SideB;
                break;
            case LateralHeight:
                property = TriangleQuantity.HeightA;
                break;
            case FaceArea:
                property = TriangleQuantity.Area;
                break;
            case AngleLateralEdges:
                property = TriangleQuantity.Alpha;
                break;
            case AngleBaseAndLateralEdges:
                property = TriangleQuantity.Beta;
                break;
            default:
                property = null;
        }

        return property;
    }
}

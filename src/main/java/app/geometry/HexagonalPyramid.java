/*
 * Models a regular hexagonal pyramid as a table of eighteen quantities, each in its own Expression
 * field, except total area, which lives in the inherited second. All are keyed by SolidParameter
 * ordinals. A candidate value enters through createResult: evaluateParameter checks it against
 * limits drawn from the other known quantities, and a setter then stores it and records the
 * change. invalidate then runs tryDeduce over every quantity until a pass adds nothing. Unknowns
 * are filled through a hexagon solver for the base, three isosceles-triangle solvers and direct
 * volume and area formulas. Each derivation writes its worked steps next to the value between
 * beginEdit and endEdit.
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

// Regular hexagonal pyramid.
public class HexagonalPyramid extends ShapeTaskBase {

    /**
     * Base edge length. It is SideA of the lateral-face triangle and Side of the hexagon solver,
     * so it is the quantity linking the base polygon to the lateral faces.
     */
    private Expression sideLength;
    /**
     * Pyramid height. It is HeightA in both cross-section triangles: the one through opposite face
     * apothems and the one through opposite lateral edges. That shared slot is how those two
     * triangles pass values to each other during invalidate.
     */
    private Expression height;
    /**
     * Volume. It is only derived from height together with side length or base area, and it only
     * feeds back into side length, height or base area through deriveFromVolume.
     */
    private Expression volume;
    /**
     * Apothem of a lateral face. It is HeightA inside the lateral-face triangle but SideB and
     * SideC of the apothem cross-section, so deductions can cross between those two triangles
     * through it.
     */
    private Expression lateralHeight;
    /**
     * Lateral edge length. It fills SideB and SideC of both the lateral-face triangle and the edge
     * cross-section triangle, making it the link between those two.
     */
    private Expression lateralEdge;
    /**
     * Area of a single lateral face, held in the Area slot of the lateral-face triangle. The area
     * formulas here take total area as base area plus six of these.
     */
    private Expression faceArea;
    /**
     * Long diagonal of the hexagonal base: DiagonalLong for the hexagon solver and SideA of the
     * edge cross-section triangle. The bounds code uses half of it as the base edge.
     */
    private Expression baseDiagonal;
    /**
     * Short diagonal of the hexagonal base: DiagonalShort for the hexagon solver and SideA of the
     * apothem cross-section triangle. The bounds code uses it times the square root of three over
     * three as the base edge.
     */
    private Expression baseSpan;
    /**
     * Area of the hexagonal base, the Area slot of the hexagon solver. It takes part in the volume
     * formula and in the total-area identity.
     */
    private Expression baseArea;
    /**
     * Area of the cross-section through two opposite face apothems, the Area slot of that
     * isosceles triangle.
     */
    private Expression areaCrossSection;
    /**
     * Base angle (Beta) of the apothem cross-section triangle.
     */
    private Expression angleCrossSection;
    /**
     * Apex angle (Alpha) of the apothem cross-section triangle. It is derived from
     * angleCrossSection alone, because the two share one isosceles triangle.
     */
    private Expression angleApex;
    /**
     * Apex angle (Alpha) of the lateral-face triangle. evaluateParameter caps it at 60 degrees.
     */
    private Expression angleLateralEdges;
    /**
     * Base angle (Beta) of the lateral-face triangle. It is kept at 60 degrees or more, the
     * counterpart of the 60-degree cap on angleLateralEdges.
     */
    private Expression angleBaseAndLateralEdges;
    /**
     * Base angle (Beta) of the edge cross-section triangle, between a lateral edge and the long
     * base diagonal.
     */
    private Expression angleLateralEdgeAndBase;
    /**
     * Apex angle (Alpha) of the edge cross-section triangle, between two opposite lateral edges.
     */
    private Expression angleOppositeLateralEdges;
    /**
     * Area of the cross-section through two opposite lateral edges, the Area slot of the edge
     * triangle.
     */
    private Expression areaCrossSectionByEdges;

    /**
     * Hexagon solver for base-only quantities. prepareBaseSolver creates it on first use and
     * clears it on every later call. invalidate does not reset it, unlike the triangle solvers.
     */
    private HexagonCalculator baseSolver;
    /**
     * Lateral-face triangle solver. invalidate sets it to null at the start of each round, so it
     * is rebuilt lazily and then reused within that round while its target cells stay filled.
     */
    private TriangleSolver lateralFaceSolver;
    /**
     * Solver for the apothem cross-section triangle. It follows the same lazy rebuild and reuse
     * rules as lateralFaceSolver.
     */
    private TriangleSolver crossSectionSolver;
    /**
     * Solver for the edge cross-section triangle. It follows the same lazy rebuild and reuse rules
     * as lateralFaceSolver.
     */
    private TriangleSolver edgeSolver;

    /**
     * Source of the formula text and result formatting used in the worked steps. It is built once
     * in the constructor from data and labels.
     */
    private SolidFormulas formulas;

    /**
     * Chains to the two-argument form with the default cell table from
     * SolidFormulas.buildDefaults(), so every constructor ends in the three-argument one.
     */
    public HexagonalPyramid() {
        this(SolidFormulas.buildDefaults());
    }

    /**
     * Uses the given cell table with the localized labels from SolidFormulas.
     */
    public HexagonalPyramid(CellStore defaults) {
        this(defaults, SolidFormulas.getLocalizedLabels());
    }

    /**
     * data and labels are assigned first because the SolidFormulas built on the next line is
     * constructed from them. Moving that construction above the assignments would hand it unset
     * values.
     */
    public HexagonalPyramid(CellStore defaults, LinkedHashMap<Integer, String> names) {
        this.data = defaults;
        this.labels = names;
        formulas = new SolidFormulas(this.data, this.labels);
    }

    @Override
    public String getTitle() {
        // The title is the same translated name that defaultDisplayName gives without an instance.
        return defaultDisplayName();
    }

    /**
     * Static, so callers can show the shape's name before any pyramid is built.
     */
    public static String defaultDisplayName() {
        return Translator.translate("Ostrosłup prawidłowy sześciokątny");
    }

    @Override
    public ShapeType getKeys() {
        // Identifies this shape type to code that works on ShapeTaskBase.
        return ShapeType.HexagonPyramid;
    }

    public Expression getSideLength() {
        return sideLength;
    }

    /**
     * Every setter in this class follows this pattern. It captures the previous value before
     * overwriting the field, so setInputWithChange receives both the new and the old Expression
     * under the matching SolidParameter ordinal. Derivations use setCell or plain field assignment
     * instead, so only values entered through the setters pass through setInputWithChange.
     */
    public void setSideLength(Expression length) {
        Expression old = this.sideLength;
        this.sideLength = length;
        setInputWithChange(SolidParameter.SideLength.ordinal(), this.sideLength, old);
    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression heightValue) {
        Expression old = this.height;
        this.height = heightValue;
        setInputWithChange(SolidParameter.Height.ordinal(), this.height, old);
    }

    public Expression getVolume() {
        return volume;
    }

    public void setVolume(Expression volumeValue) {
        Expression old = this.volume;
        this.volume = volumeValue;
        setInputWithChange(SolidParameter.Volume.ordinal(), this.volume, old);
    }

    public Expression getFaceArea() {
        return faceArea;
    }

    public void setFaceArea(Expression faceValue) {
        Expression old = this.faceArea;
        this.faceArea = faceValue;
        setInputWithChange(SolidParameter.FaceArea.ordinal(), this.faceArea, old);
    }

    public Expression getBaseArea() {
        return baseArea;
    }

    public void setBaseArea(Expression baseValue) {
        Expression old = this.baseArea;
        this.baseArea = baseValue;
        setInputWithChange(SolidParameter.BaseArea.ordinal(), this.baseArea, old);
    }

    public Expression getBaseDiagonal() {
        return baseDiagonal;
    }

    public void setBaseDiagonal(Expression diagonal) {
        Expression old = this.baseDiagonal;
        this.baseDiagonal = diagonal;
        setInputWithChange(SolidParameter.BaseDiagonal.ordinal(), this.baseDiagonal, old);
    }

    public Expression getBaseSpan() {
        return baseSpan;
    }

    public void setBaseSpan(Expression span) {
        Expression old = this.baseSpan;
        this.baseSpan = span;
        setInputWithChange(SolidParameter.BaseSpan.ordinal(), this.baseSpan, old);
    }

    public Expression getAreaCrossSection() {
        return areaCrossSection;
    }

    public void setAreaCrossSection(Expression crossSectionValue) {
        Expression old = this.areaCrossSection;
        this.areaCrossSection = crossSectionValue;
        setInputWithChange(SolidParameter.AreaCrossSection.ordinal(), this.areaCrossSection, old);
    }

    public Expression getLateralHeight() {
        return lateralHeight;
    }

    public void setLateralHeight(Expression lateralHeightValue) {
        Expression old = this.lateralHeight;
        this.lateralHeight = lateralHeightValue;
        setInputWithChange(SolidParameter.LateralHeight.ordinal(), this.lateralHeight, old);
    }

    public Expression getLateralEdge() {
        return lateralEdge;
    }

    public void setLateralEdge(Expression edgeLength) {
        Expression old = this.lateralEdge;
        this.lateralEdge = edgeLength;
        setInputWithChange(SolidParameter.LateralEdge.ordinal(), this.lateralEdge, old);
    }

    public Expression getAngleCrossSection() {
        return angleCrossSection;
    }

    public void setAngleCrossSection(Expression crossAngle) {
        Expression old = this.angleCrossSection;
        this.angleCrossSection = crossAngle;
        if (this.angleCrossSection != null) {
            // Angles entered through a setter are flagged visible before being recorded. setCell
            // and the derive methods assign angle fields without this step. A null angle skips the
            // call and is still recorded.
            this.angleCrossSection.setVisible(true);
        }
        setInputWithChange(SolidParameter.AngleCrossSection.ordinal(), this.angleCrossSection, old);
    }

    public Expression getAngleApex() {
        return angleApex;
    }

    public void setAngleApex(Expression apexAngle) {
        Expression old = this.angleApex;
        this.angleApex = apexAngle;
        if (this.angleApex != null) {
            this.angleApex.setVisible(true);
        }
        setInputWithChange(SolidParameter.AngleApex.ordinal(), this.angleApex, old);
    }

    public Expression getAngleLateralEdgeAndBase() {
        return angleLateralEdgeAndBase;
    }

    public void setAngleLateralEdgeAndBase(Expression edgeBaseAngle) {
        Expression old = this.angleLateralEdgeAndBase;
        this.angleLateralEdgeAndBase = edgeBaseAngle;
        if (this.angleLateralEdgeAndBase != null) {
            this.angleLateralEdgeAndBase.setVisible(true);
        }
        setInputWithChange(SolidParameter.AngleLateralEdgeAndBase.ordinal(), this.angleLateralEdgeAndBase, old);
    }

    public Expression getAngleLateralEdges() {
        return angleLateralEdges;
    }

    public void setAngleLateralEdges(Expression angle) {
        Expression old = this.angleLateralEdges;
        this.angleLateralEdges = angle;
        if (this.angleLateralEdges != null) {
            this.angleLateralEdges.setVisible(true);
        }
        setInputWithChange(SolidParameter.AngleLateralEdges.ordinal(), this.angleLateralEdges, old);
    }

    public Expression getAngleBaseAndLateralEdges() {
        return angleBaseAndLateralEdges;
    }

    public void setAngleBaseAndLateralEdges(Expression angle) {
        Expression old = this.angleBaseAndLateralEdges;
        this.angleBaseAndLateralEdges = angle;
        if (this.angleBaseAndLateralEdges != null) {
            this.angleBaseAndLateralEdges.setVisible(true);
        }
        setInputWithChange(SolidParameter.AngleBaseAndLateralEdges.ordinal(), this.angleBaseAndLateralEdges, old);
    }

    public Expression getAngleOppositeLateralEdges() {
        return angleOppositeLateralEdges;
    }

    public void setAngleOppositeLateralEdges(Expression angle) {
        Expression old = this.angleOppositeLateralEdges;
        this.angleOppositeLateralEdges = angle;
        if (this.angleOppositeLateralEdges != null) {
            this.angleOppositeLateralEdges.setVisible(true);
        }
        setInputWithChange(SolidParameter.AngleOppositeLateralEdges.ordinal(), this.angleOppositeLateralEdges, old);
    }

    public Expression getAreaCrossSectionByEdges() {
        return areaCrossSectionByEdges;
    }

    public void setAreaCrossSectionByEdges(Expression area) {
        Expression old = this.areaCrossSectionByEdges;
        this.areaCrossSectionByEdges = area;
        setInputWithChange(SolidParameter.AreaCrossSectionByEdges.ordinal(), this.areaCrossSectionByEdges, old);
    }

    @Override
    public void setSecond(Expression value) {
        // The old total area is read from the inherited second before super.setSecond replaces it.
        // The change is recorded under the Area ordinal, because total area has no field of its
        // own here.
        Expression old = this.second;
        super.setSecond(value);
        setInputWithChange(SolidParameter.Area.ordinal(), this.second, old);
    }

    @Override
    public void clearAll() {
        // Nulls each of the seventeen quantity fields owned by this class, then leaves inherited
        // state, second included, to super.clearAll().
        sideLength = null;
        height = null;
        volume = null;
        faceArea = null;
        baseArea = null;
        baseDiagonal = null;
        baseSpan = null;
        areaCrossSection = null;
        lateralHeight = null;
        lateralEdge = null;
        angleBaseAndLateralEdges = null;
        angleCrossSection = null;
        angleLateralEdgeAndBase = null;
        angleLateralEdges = null;
        angleApex = null;
        angleOppositeLateralEdges = null;
        areaCrossSectionByEdges = null;

        super.clearAll();
    }

    @Override
    public void setCell(int key, Expression expression) {
        // Raw store by ordinal with no validation and no change recording. The derive methods and
        // clearCaches use it. Area goes to the inherited second. A key outside the enum range
        // throws ArrayIndexOutOfBoundsException from values()[key], and a parameter with no case
        // here is silently ignored.
        SolidParameter parameter = SolidParameter.values()[key];
        switch (parameter) {
            case SideLength:
                sideLength = expression;
                break;
            case Height:
                height = expression;
                break;
            case LateralEdge:
                lateralEdge = expression;
                break;
            case LateralHeight:
                lateralHeight = expression;
                break;
            case Area:
                this.second = expression;
                break;
            case FaceArea:
                faceArea = expression;
                break;
            case BaseArea:
                baseArea = expression;
                break;
            case Volume:
                volume = expression;
                break;
            case BaseDiagonal:
                baseDiagonal = expression;
                break;
            case BaseSpan:
                baseSpan = expression;
                break;
            case AreaCrossSection:
                areaCrossSection = expression;
                break;
            case AngleCrossSection:
                angleCrossSection = expression;
                break;
            case AngleApex:
                angleApex = expression;
                break;
            case AngleLateralEdgeAndBase:
                angleLateralEdgeAndBase = expression;
                break;
            case AngleLateralEdges:
                angleLateralEdges = expression;
                break;
            case AreaCrossSectionByEdges:
                areaCrossSectionByEdges = expression;
                break;
            case AngleOppositeLateralEdges:
                angleOppositeLateralEdges = expression;
                break;
            case AngleBaseAndLateralEdges:
                angleBaseAndLateralEdges = expression;
                break;
        }
    }

    @Override
    public Validation createResult(int key, Expression expression) {
        // Entry point for a user-supplied value. recalculateRow runs for the row first, then the
        // candidate is judged, and only when no errors result is it stored through its setter.
        SolidParameter parameter = SolidParameter.values()[key];
        recalculateRow(key);
        Validation outcome = evaluateParameter(key, expression);
        // Returning null signals acceptance. On errors the Validation with its messages is
        // returned and the field keeps its previous value, because no setter runs.
        if (!outcome.hasErrors()) {
            switch (parameter) {
                case SideLength:
                    setSideLength(expression);
                    outcome = null;
                    break;
                case Height:
                    setHeight(expression);
                    outcome = null;
                    break;
                case LateralEdge:
                    setLateralEdge(expression);
                    outcome = null;
                    break;
                case LateralHeight:
                    setLateralHeight(expression);
                    outcome = null;
                    break;
                case Area:
                    setSecond(expression);
                    outcome = null;
                    break;
                case FaceArea:
                    setFaceArea(expression);
                    outcome = null;
                    break;
                case BaseArea:
                    setBaseArea(expression);
                    outcome = null;
                    break;
                case Volume:
                    setVolume(expression);
                    outcome = null;
                    break;
                case BaseDiagonal:
                    setBaseDiagonal(expression);
                    outcome = null;
                    break;
                case BaseSpan:
                    setBaseSpan(expression);
                    outcome = null;
                    break;
                case AreaCrossSection:
                    setAreaCrossSection(expression);
                    outcome = null;
                    break;
                case AngleCrossSection:
                    setAngleCrossSection(expression);
                    outcome = null;
                    break;
                case AngleApex:
                    setAngleApex(expression);
                    outcome = null;
                    break;
                case AngleLateralEdgeAndBase:
                    setAngleLateralEdgeAndBase(expression);
                    outcome = null;
                    break;
                case AngleLateralEdges:
                    setAngleLateralEdges(expression);
                    outcome = null;
                    break;
                case AreaCrossSectionByEdges:
                    setAreaCrossSectionByEdges(expression);
                    outcome = null;
                    break;
                case AngleOppositeLateralEdges:
                    setAngleOppositeLateralEdges(expression);
                    outcome = null;
                    break;
                case AngleBaseAndLateralEdges:
                    setAngleBaseAndLateralEdges(expression);
                    outcome = null;
                    break;
                // Parameters without a case here are reported as accepted even though nothing is
                // stored for them.
                default:
                    outcome = null;
                    break;
            }
        }
        return outcome;
    }

    /**
     * Builds a Validation for candidate by gathering limits from every other known quantity into a
     * Bounds, then calling checkRange once at the end. Two kinds of limit feed it: closed-form
     * inequalities between pyramid measures, and a throwaway TriangleSolver filled with the known
     * members of the triangle that holds the quantity, whose applyConstraints gets the candidate
     * and the bounds. The triangle checks only add limits and never store anything on this
     * pyramid.
     */
    private Validation evaluateParameter(int index, Expression candidate) {
        SolidParameter field = SolidParameter.values()[index];
        // The Validation starts from the cell stored in data for this index, so any messages it
        // carries are tied to that row.
        Validation outcome = new Validation(index, this.data.getCell(index));
        // A null candidate skips every check and returns the Validation as built, so clearing a
        // value is not range-checked.
        if (candidate != null) {
            Bounds bounds = new Bounds(candidate.evaluate());
            // A candidate that evaluates to NaN or infinity gets no range check at all. It
            // receives the invalid-value error message in the else branch instead.
            if (!Double.isNaN(bounds.getScale()) && !Double.isInfinite(bounds.getScale())) {
                // A candidate at or below zero gets an inclusive lower bound of 0 here, so
                // checkRange judges it against that bound together with any limits added below.
                if (bounds.getScale() <= 0) {
                    bounds.setMin(0);
                    bounds.setMinInclusive(true);
                }
                // Every closed-form limit in this switch has one shape. An upper limit replaces
                // max only when the candidate is at or above it and it is no looser than the
                // current max. A lower limit replaces min only when the candidate is at or below
                // it and no looser than the current min. Limits the candidate already clears leave
                // bounds untouched.
                switch (field) {
                    case SideLength:
                        // The candidate side is checked as SideA of the lateral-face triangle.
                        // SideB and SideC both get lateralEdge because the face is isosceles. The
                        // solver is built only when at least one other face quantity is known, so
                        // with none known it is skipped.
                        if (this.lateralEdge != null || this.faceArea != null || this.angleBaseAndLateralEdges != null || this.angleLateralEdges != null || this.lateralHeight != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.faceArea);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleLateralEdges);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleBaseAndLateralEdges);
                            solver.applyConstraints(TriangleQuantity.SideA.ordinal(), candidate, bounds);
                        }
                        // A base edge cannot exceed the lateral edge. With lateralEdge 5, a
                        // candidate of 6 sets max to 5 inclusive and fails in checkRange. A
                        // candidate of 4 leaves bounds as they were.
                        if (this.lateralEdge != null) {
                            double value = this.lateralEdge.evaluate();
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.lateralHeight != null) {
                            // The face apothem caps the side at lateralHeight times two times the
                            // square root of three, over three. With lateralHeight 3 the cap is
                            // about 3.464.
                            double value = this.lateralHeight.evaluate() * 2 * MathUtils.power(3, 0.5) / 3;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.faceArea != null) {
                            // The face area caps the side at the square root of faceArea times
                            // four times the square root of three, over three. With faceArea about
                            // 1.732 the product under the root is about 4, so the side may be at
                            // most 2.
                            double value = MathUtils.power(this.faceArea.evaluate() * 4 * MathUtils.power(3, 0.5) / 3, 0.5);
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.second != null) {
                            // Total area caps the side at the square root of second times the
                            // square root of three, over nine. A pyramid whose total area is about
                            // 20.78 allows a side of at most 2.
                            double value = MathUtils.power(this.second.evaluate() * MathUtils.power(3, 0.5) / 9, 0.5);
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    case Height:
                        // Height sits in two triangles and is checked as HeightA in each. The
                        // first solver is the apothem cross-section (lateralHeight as the legs,
                        // baseSpan as the base). The second is the edge cross-section (lateralEdge
                        // as the legs, baseDiagonal as the base). Each runs only if one of its
                        // members is known.
                        if (this.baseSpan != null || this.areaCrossSection != null || this.angleCrossSection != null || this.angleApex != null || this.lateralHeight != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), this.baseSpan);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSection);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleCrossSection);
                            solver.applyConstraints(TriangleQuantity.HeightA.ordinal(), candidate, bounds);
                        }
                        if (this.baseDiagonal != null || this.areaCrossSectionByEdges != null || this.angleOppositeLateralEdges != null || this.angleLateralEdgeAndBase != null || this.lateralEdge != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), this.baseDiagonal);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSectionByEdges);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleOppositeLateralEdges);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleLateralEdgeAndBase);
                            solver.applyConstraints(TriangleQuantity.HeightA.ordinal(), candidate, bounds);
                        }
                        break;
                    case LateralEdge:
                        // The lateral edge is checked as SideB of the lateral-face triangle and
                        // then, with height known or any edge-triangle member known, as SideB of
                        // the edge cross-section. The limits of both triangles accumulate in the
                        // same bounds.
                        if (this.sideLength != null || this.faceArea != null || this.angleBaseAndLateralEdges != null || this.angleLateralEdges != null || this.lateralHeight != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), this.sideLength);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.faceArea);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleLateralEdges);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleBaseAndLateralEdges);
                            solver.applyConstraints(TriangleQuantity.SideB.ordinal(), candidate, bounds);
                        }
                        if (this.baseDiagonal != null || this.areaCrossSectionByEdges != null || this.angleOppositeLateralEdges != null || this.angleLateralEdgeAndBase != null || this.height != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), this.baseDiagonal);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSectionByEdges);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleOppositeLateralEdges);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleLateralEdgeAndBase);
                            solver.applyConstraints(TriangleQuantity.SideB.ordinal(), candidate, bounds);
                        }
                        // A lateral edge can be no shorter than the base side. With sideLength 4,
                        // a candidate of 3 sets min to 4 inclusive and is rejected.
                        if (this.sideLength != null) {
                            double value = this.sideLength.evaluate();
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.baseDiagonal != null) {
                            // Half the long diagonal equals the base side, so it is a lower limit
                            // for the edge. A diagonal of 10 requires an edge of at least 5.
                            double value = 0.5 * this.baseDiagonal.evaluate();
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.baseSpan != null) {
                            // The short diagonal times the square root of three over three gives
                            // the base side. A span of 6 gives a lower limit of about 3.464.
                            double value = this.baseSpan.evaluate() * MathUtils.power(3, 0.5) / 3;
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.baseArea != null) {
                            double value = MathUtils.power(this.baseArea.evaluate() * MathUtils.power(3, 0.5) / 9, 0.5);
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        break;
                    case LateralHeight:
                        // The face apothem is SideB of the apothem cross-section and HeightA of
                        // the lateral-face triangle, so both are checked. The second solver feeds
                        // lateralEdge into SideB and SideC because the face is isosceles.
                        if (this.height != null || this.areaCrossSection != null || this.angleCrossSection != null || this.angleApex != null || this.baseSpan != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), this.baseSpan);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSection);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleCrossSection);
                            solver.applyConstraints(TriangleQuantity.SideB.ordinal(), candidate, bounds);
                        }
                        if (this.sideLength != null || this.faceArea != null || this.angleBaseAndLateralEdges != null || this.angleLateralEdges != null || this.lateralEdge != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), this.sideLength);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.faceArea);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleLateralEdges);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleBaseAndLateralEdges);
                            solver.applyConstraints(TriangleQuantity.HeightA.ordinal(), candidate, bounds);
                        }
                        if (this.sideLength != null) {
                            // The face apothem must reach the base apothem, half the side times
                            // the square root of three. With sideLength 2 the minimum is about
                            // 1.732.
                            double value = 0.5 * this.sideLength.evaluate() * MathUtils.power(3, 0.5);
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.baseDiagonal != null) {
                            // The same base apothem written from the long diagonal: a quarter of
                            // it times the square root of three. A diagonal of 4 gives the same
                            // minimum of about 1.732 as a side of 2.
                            double value = 0.25 * this.baseDiagonal.evaluate() * MathUtils.power(3, 0.5);
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.baseSpan != null) {
                            // Half the short diagonal is the base apothem. A span of about 3.464
                            // gives a minimum of about 1.732.
                            double value = 0.5 * this.baseSpan.evaluate();
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.baseArea != null) {
                            // The base apothem from the base area. With baseArea about 10.392
                            // (side 2), baseArea times the square root of three over six is 3, and
                            // its root is about 1.732.
                            double value = MathUtils.power(this.baseArea.evaluate() * MathUtils.power(3, 0.5) / 6, 0.5);
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        break;
                    case Area:
                        // Total area is at least twice the base area. A base of 6 needs a total of
                        // at least 12.
                        if (this.baseArea != null) {
                            double value = this.baseArea.evaluate() * 2;
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.faceArea != null) {
                            // Six faces bound the total from below, and twelve faces from above.
                            // With faceArea 5 the total must lie between 30 and 60 inclusive,
                            // whichever end the candidate crosses.
                            double value = this.faceArea.evaluate() * 6;
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                            double upper = this.faceArea.evaluate() * 12;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), upper) && MathUtils.greaterOrEqual(bounds.getMax(), upper)) {
                                bounds.setMax(upper);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.areaCrossSection != null) {
                            // A total at least three times the apothem cross-section area, so
                            // areaCrossSection 4 demands a total of at least 12.
                            double value = this.areaCrossSection.evaluate() * 3;
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.areaCrossSectionByEdges != null) {
                            // A total at least twice the edge cross-section area, so
                            // areaCrossSectionByEdges 4 demands a total of at least 8.
                            double value = this.areaCrossSectionByEdges.evaluate() * 2;
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        break;
                    case FaceArea:
                        // The mirror image of the face-area limits in the Area case: a face lies
                        // between one twelfth and one sixth of the total. A total of 60 allows
                        // faces from 5 to 10.
                        if (this.second != null) {
                            double value = this.second.evaluate() / 12;
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                            double upper = this.second.evaluate() / 6;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), upper) && MathUtils.greaterOrEqual(bounds.getMax(), upper)) {
                                bounds.setMax(upper);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        // A face at least half the apothem cross-section, matching the Area-case
                        // limit that bounds the cross-section by twice a face.
                        if (this.areaCrossSection != null) {
                            double value = this.areaCrossSection.evaluate() * 0.5;
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.areaCrossSectionByEdges != null) {
                            // A face at least a third of the edge cross-section, and at least a
                            // sixth of the base area on the next check.
                            double value = this.areaCrossSectionByEdges.evaluate() / 3;
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.baseArea != null) {
                            double value = this.baseArea.evaluate() / 6;
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        // Finally the candidate is checked as the Area of the lateral-face
                        // triangle, with whatever side, edge, apothem and angles are known.
                        if (this.lateralEdge != null || this.sideLength != null || this.angleBaseAndLateralEdges != null || this.angleLateralEdges != null || this.lateralHeight != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), this.sideLength);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleLateralEdges);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleBaseAndLateralEdges);
                            solver.applyConstraints(TriangleQuantity.Area.ordinal(), candidate, bounds);
                        }
                        break;
                    case BaseArea:
                        // Base area limits all run from above. A base cannot exceed six faces or
                        // half the total, and the next two checks cap it by a hexagon built on the
                        // lateral edge or on the face apothem.
                        if (this.faceArea != null) {
                            double value = this.faceArea.evaluate() * 6;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.second != null) {
                            double value = this.second.evaluate() / 2;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.lateralEdge != null) {
                            // A hexagon whose side is the lateral edge: three times the edge
                            // squared times the square root of three, over two. lateralEdge 2 caps
                            // the base at about 10.392.
                            double value = 3 * MathUtils.power(this.lateralEdge.evaluate(), 2) * MathUtils.power(3, 0.5) / 2;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.lateralHeight != null) {
                            // A hexagon whose apothem is the face apothem: two times the square
                            // root of three times lateralHeight squared. lateralHeight about 1.732
                            // caps the base at about 10.392.
                            double value = MathUtils.power(this.lateralHeight.evaluate(), 2) * 2 * MathUtils.power(3, 0.5);
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    case BaseDiagonal:
                        // The long diagonal is SideA of the edge cross-section triangle. Its legs
                        // are both lateralEdge, and height, area and the two edge angles fill the
                        // remaining slots.
                        if (this.height != null || this.areaCrossSectionByEdges != null || this.angleLateralEdgeAndBase != null || this.angleOppositeLateralEdges != null || this.lateralEdge != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSectionByEdges);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleOppositeLateralEdges);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleLateralEdgeAndBase);
                            solver.applyConstraints(TriangleQuantity.SideA.ordinal(), candidate, bounds);
                        }
                        if (this.lateralEdge != null) {
                            // The long diagonal may be at most twice the lateral edge. lateralEdge
                            // 5 caps it at 10.
                            double value = this.lateralEdge.evaluate() * 2;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.lateralHeight != null) {
                            // Each of these three caps is twice the matching side cap in the
                            // SideLength case, since the long diagonal is two sides. lateralHeight
                            // 3 gives about 6.928.
                            double value = this.lateralHeight.evaluate() * 4 * MathUtils.power(3, 0.5) / 3;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.faceArea != null) {
                            double value = MathUtils.power(this.faceArea.evaluate() * 16 * MathUtils.power(3, 0.5) / 3, 0.5);
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.second != null) {
                            double value = MathUtils.power(4 * this.second.evaluate() * MathUtils.power(3, 0.5) / 9, 0.5);
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    case BaseSpan:
                        // The short diagonal is SideA of the apothem cross-section triangle, whose
                        // legs are lateralHeight.
                        if (this.height != null || this.areaCrossSection != null || this.angleCrossSection != null || this.angleApex != null || this.lateralHeight != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSection);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleCrossSection);
                            solver.applyConstraints(TriangleQuantity.SideA.ordinal(), candidate, bounds);
                        }
                        if (this.lateralEdge != null) {
                            // Each of these caps is the square root of three times the matching
                            // side cap in the SideLength case. lateralEdge 2 gives about 3.464,
                            // and lateralHeight 2 gives 4 on the next check.
                            double value = this.lateralEdge.evaluate() * MathUtils.power(3, 0.5);
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.lateralHeight != null) {
                            double value = this.lateralHeight.evaluate() * 2;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.faceArea != null) {
                            double value = MathUtils.power(this.faceArea.evaluate() * 4 * MathUtils.power(3, 0.5), 0.5);
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.second != null) {
                            double value = MathUtils.power(this.second.evaluate() * MathUtils.power(3, 0.5) / 3, 0.5);
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    case AreaCrossSection:
                        // The apothem cross-section may be at most a third of the total, at most
                        // two faces, and no larger than the edge cross-section. These are the
                        // reverse of the lower limits set in the Area and AreaCrossSectionByEdges
                        // cases.
                        if (this.second != null) {
                            double value = this.second.evaluate() / 3;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.faceArea != null) {
                            double value = this.faceArea.evaluate() * 2;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.areaCrossSectionByEdges != null) {
                            double value = this.areaCrossSectionByEdges.evaluate();
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        // The candidate is then checked as the Area of the apothem cross-section
                        // triangle.
                        if (this.height != null || this.baseSpan != null || this.angleApex != null || this.angleCrossSection != null || this.lateralHeight != null) {
                            TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), this.baseSpan);
                            solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleApex);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleCrossSection);
                            solver.applyConstraints(TriangleQuantity.Area.ordinal(), candidate, bounds);
                        }
                        break;
                    case AngleCrossSection:
                        // No guard here: the solver runs even with every slot null. The solver
                        // variable declared in this case belongs to the whole switch block, so the
                        // following cases reuse it by assignment. Removing or moving this
                        // declaration would stop those cases from compiling.
                        TriangleSolver solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralHeight);
                        solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralHeight);
                        solver.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                        solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSection);
                        solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleApex);
                        solver.setCell(TriangleQuantity.SideA.ordinal(), this.baseSpan);
                        solver.applyConstraints(TriangleQuantity.Beta.ordinal(), candidate, bounds);
                        break;
                    case AngleApex:
                        // Checked as Alpha of the apothem triangle, with its base angle in Beta.
                        solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralHeight);
                        solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralHeight);
                        solver.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                        solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSection);
                        solver.setCell(TriangleQuantity.SideA.ordinal(), this.baseSpan);
                        solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleCrossSection);
                        solver.applyConstraints(TriangleQuantity.Alpha.ordinal(), candidate, bounds);
                        break;
                    case AngleLateralEdgeAndBase:
                        // Checked as Beta of the edge cross-section triangle, with its apex angle
                        // in Alpha.
                        solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleQuantity.SideA.ordinal(), this.baseDiagonal);
                        solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                        solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                        solver.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                        solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSectionByEdges);
                        solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleOppositeLateralEdges);
                        solver.applyConstraints(TriangleQuantity.Beta.ordinal(), candidate, bounds);
                        break;
                    case AngleLateralEdges:
                        // The apex angle of a lateral face is capped at 60 degrees before the
                        // triangle constraints are applied.
                        if (bounds.getScale() >= 60 && bounds.getMax() >= 60) {
                            bounds.setMax(60);
                            bounds.setMaxInclusive(true);
                        }
                        // After the cap, the candidate is checked as Alpha of the lateral-face
                        // triangle, with the face's base angle in Beta.
                        if (this.lateralEdge != null || this.sideLength != null || this.faceArea != null || this.angleLateralEdges != null || this.lateralHeight != null) {
                            solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), this.sideLength);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), this.lateralHeight);
                            solver.setCell(TriangleQuantity.Area.ordinal(), this.faceArea);
                            solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleBaseAndLateralEdges);
                            solver.applyConstraints(TriangleQuantity.Alpha.ordinal(), candidate, bounds);
                        }
                        break;
                    case AreaCrossSectionByEdges:
                        // The edge cross-section is at least the apothem cross-section, at most
                        // three faces and at most half the total. These are the reverse of limits
                        // set in the AreaCrossSection, FaceArea and Area cases.
                        if (this.areaCrossSection != null) {
                            double value = this.areaCrossSection.evaluate();
                            if (MathUtils.lessOrEqual(bounds.getScale(), value) && MathUtils.lessOrEqual(bounds.getMin(), value)) {
                                bounds.setMin(value);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (this.faceArea != null) {
                            double value = this.faceArea.evaluate() * 3;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.second != null) {
                            double value = this.second.evaluate() / 2;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), value) && MathUtils.greaterOrEqual(bounds.getMax(), value)) {
                                bounds.setMax(value);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        if (this.baseDiagonal != null || this.lateralEdge != null || this.angleOppositeLateralEdges != null || this.angleLateralEdgeAndBase != null || this.height != null) {
                            // Named solver2 because the solver declared in the AngleCrossSection
                            // case is still in scope, and Java does not let a nested block
                            // redeclare a local.
                            TriangleSolver solver2 = new TriangleSolver(ShapeType.IsoscelesTriangle);
                            solver2.setCell(TriangleQuantity.SideA.ordinal(), this.baseDiagonal);
                            solver2.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                            solver2.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                            solver2.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                            solver2.setCell(TriangleQuantity.Alpha.ordinal(), this.angleOppositeLateralEdges);
                            solver2.setCell(TriangleQuantity.Beta.ordinal(), this.angleLateralEdgeAndBase);
                            solver2.applyConstraints(TriangleQuantity.Area.ordinal(), candidate, bounds);
                        }
                        break;
                    case AngleOppositeLateralEdges:
                        // Checked as Alpha of the edge cross-section triangle, with its base angle
                        // in Beta.
                        solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleQuantity.SideA.ordinal(), this.baseDiagonal);
                        solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                        solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                        solver.setCell(TriangleQuantity.HeightA.ordinal(), this.height);
                        solver.setCell(TriangleQuantity.Area.ordinal(), this.areaCrossSectionByEdges);
                        solver.setCell(TriangleQuantity.Beta.ordinal(), this.angleLateralEdgeAndBase);
                        solver.applyConstraints(TriangleQuantity.Alpha.ordinal(), candidate, bounds);
                        break;
                    case AngleBaseAndLateralEdges:
                        // The base angle of a lateral face is at least 60 degrees, the counterpart
                        // of the 60-degree cap on its apex angle, since the three angles sum to
                        // 180. An apex of 40 pairs with base angles of 70.
                        if (bounds.getScale() <= 60 && bounds.getMin() <= 60) {
                            bounds.setMin(60);
                            bounds.setMinInclusive(true);
                        }
                        solver = new TriangleSolver(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleQuantity.SideA.ordinal(), this.sideLength);
                        solver.setCell(TriangleQuantity.SideB.ordinal(), this.lateralEdge);
                        solver.setCell(TriangleQuantity.SideC.ordinal(), this.lateralEdge);
                        solver.setCell(TriangleQuantity.HeightA.ordinal(), this.lateralHeight);
                        solver.setCell(TriangleQuantity.Area.ordinal(), this.faceArea);
                        solver.setCell(TriangleQuantity.Alpha.ordinal(), this.angleLateralEdges);
                        solver.applyConstraints(TriangleQuantity.Beta.ordinal(), candidate, bounds);
                        break;
                }
                // All limits gathered above are judged here at once, with their inclusive flags,
                // and the result goes into outcome.
                checkRange(outcome, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
            } else {
                // Reached for a NaN or infinite candidate. No range check follows.
                outcome.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            }
        }
        return outcome;
    }

    @Override
    public void clearCaches() {
        // Each row listed in dirtyRows is nulled through setCell before super.clearCaches() runs,
        // so dirtyRows is read while it still holds its entries.
        for (int identifier : dirtyRows) {
            setCell(identifier, null);
        }
        super.clearCaches();
    }

    @Override
    public Expression getCell(int key) {
        // The reverse of setCell. Area reads the inherited second, and an unhandled parameter
        // yields null rather than an exception.
        Expression output;
        SolidParameter parameter = SolidParameter.values()[key];
        switch (parameter) {
            case SideLength:
                output = this.getSideLength();
                break;
            case Height:
                output = this.getHeight();
                break;
            case LateralEdge:
                output = this.getLateralEdge();
                break;
            case LateralHeight:
                output = this.getLateralHeight();
                break;
            case Area:
                output = this.getSecond();
                break;
            case FaceArea:
                output = this.getFaceArea();
                break;
            case BaseArea:
                output = this.getBaseArea();
                break;
            case Volume:
                output = this.getVolume();
                break;
            case BaseDiagonal:
                output = this.getBaseDiagonal();
                break;
            case BaseSpan:
                output = this.getBaseSpan();
                break;
            case AreaCrossSection:
                output = this.getAreaCrossSection();
                break;
            case AngleCrossSection:
                output = this.getAngleCrossSection();
                break;
            case AngleApex:
                output = this.getAngleApex();
                break;
            case AngleLateralEdgeAndBase:
                output = this.getAngleLateralEdgeAndBase();
                break;
            case AngleLateralEdges:
                output = this.getAngleLateralEdges();
                break;
            case AreaCrossSectionByEdges:
                output = this.getAreaCrossSectionByEdges();
                break;
            case AngleOppositeLateralEdges:
                output = this.getAngleOppositeLateralEdges();
                break;
            case AngleBaseAndLateralEdges:
                output = this.getAngleBaseAndLateralEdges();
                break;
            default:
                output = null;
                break;
        }
        return output;
    }

    @Override
    protected void invalidate() {
        // Recomputes the inputs, then fills every reachable unknown. knowledge starts as the input
        // rows plus the dirty rows, and each pass asks tryDeduce for all eighteen quantities in a
        // fixed order.
        this.recomputeInputs();
        // Working on clones means adding to knowledge never alters inputRows or dirtyRows
        // themselves.
        ArrayList<Integer> knowledge = (ArrayList<Integer>) inputRows.clone();
        knowledge.addAll((ArrayList<Integer>) dirtyRows.clone());
        // The triangle solvers are dropped so this round rebuilds them from current values instead
        // of reusing results cached in a previous round. baseSolver is not dropped because
        // prepareBaseSolver clears it on each use anyway.
        edgeSolver = null;
        crossSectionSolver = null;
        lateralFaceSolver = null;
        boolean updated;
        // Rows derived in a pass join knowledge only at the end of it. With Volume, Height and
        // BaseDiagonal given, pass one fills SideLength, BaseArea and BaseSpan from the diagonal,
        // and LateralEdge and the edge-triangle values from diagonal plus height. LateralHeight
        // waits for pass two, when SideLength and LateralEdge are known.
        do {
            updated = false;
            if (tryDeduce(SolidParameter.SideLength, knowledge)) {
                markDirty(SolidParameter.SideLength.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.LateralEdge, knowledge)) {
                markDirty(SolidParameter.LateralEdge.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.LateralHeight, knowledge)) {
                markDirty(SolidParameter.LateralHeight.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.Height, knowledge)) {
                markDirty(SolidParameter.Height.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.Area, knowledge)) {
                markDirty(SolidParameter.Area.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.Volume, knowledge)) {
                markDirty(SolidParameter.Volume.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.FaceArea, knowledge)) {
                markDirty(SolidParameter.FaceArea.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.BaseArea, knowledge)) {
                markDirty(SolidParameter.BaseArea.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.BaseDiagonal, knowledge)) {
                markDirty(SolidParameter.BaseDiagonal.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.BaseSpan, knowledge)) {
                markDirty(SolidParameter.BaseSpan.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.AreaCrossSection, knowledge)) {
                markDirty(SolidParameter.AreaCrossSection.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.AngleApex, knowledge)) {
                markDirty(SolidParameter.AngleApex.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.AngleCrossSection, knowledge)) {
                markDirty(SolidParameter.AngleCrossSection.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.AngleLateralEdgeAndBase, knowledge)) {
                markDirty(SolidParameter.AngleLateralEdgeAndBase.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.AreaCrossSectionByEdges, knowledge)) {
                markDirty(SolidParameter.AreaCrossSectionByEdges.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.AngleBaseAndLateralEdges, knowledge)) {
                markDirty(SolidParameter.AngleBaseAndLateralEdges.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.AngleLateralEdges, knowledge)) {
                markDirty(SolidParameter.AngleLateralEdges.ordinal());
                updated = true;
            }
            if (tryDeduce(SolidParameter.AngleOppositeLateralEdges, knowledge)) {
                markDirty(SolidParameter.AngleOppositeLateralEdges.ordinal());
                updated = true;
            }
            // The loop ends once a pass deduces nothing. Because tryDeduce skips targets already
            // in knowledge, ending depends on rows marked dirty appearing in dirtyRows here.
            // Adding the whole list each pass leaves duplicates, which contains() tolerates.
            knowledge.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (updated);
    }

    /**
     * Picks the first route whose inputs are all in known, in the listed priority, and runs it. It
     * returns true whenever a route's inputs are present, even if the derive call ends up setting
     * nothing, so the target is still marked dirty and is not retried this round. A target already
     * known is never overwritten.
     */
    private boolean tryDeduce(SolidParameter target, ArrayList<Integer> known) {
        boolean changed = false;
        if (!known.contains(target.ordinal())) {
            switch (target) {
                case SideLength:
                    // The base side comes first from any single base measure, then from pairs in
                    // the lateral-face triangle, and only then from volume with height. A
                    // diagonal, area or span is therefore preferred over face data when both are
                    // present.
                    if (known.contains(SolidParameter.BaseDiagonal.ordinal())) {
                        this.deriveBase(SolidParameter.SideLength, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseArea.ordinal())) {
                        this.deriveBase(SolidParameter.SideLength, SolidParameter.BaseArea);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal())) {
                        this.deriveBase(SolidParameter.SideLength, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.FaceArea.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralHeight, SolidParameter.FaceArea);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralHeight, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleBaseAndLateralEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleLateralEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleBaseAndLateralEdges, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleLateralEdges, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Volume.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        // With volume and height known, the side is solved from the volume
                        // formula. This is the only call of deriveFromVolume with SideLength as
                        // its target.
                        this.deriveFromVolume(target, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.FaceArea.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.FaceArea, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    break;
                case Height:
                    // The height prefers the volume routes, then alternates between the apothem
                    // cross-section (deriveCrossSectionPair) and the edge cross-section
                    // (deriveEdgePair), depending on which pair of that triangle is known.
                    if (known.contains(SolidParameter.Volume.ordinal()) && known.contains(SolidParameter.SideLength.ordinal())) {
                        this.deriveFromVolume(target, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Volume.ordinal()) && known.contains(SolidParameter.BaseArea.ordinal())) {
                        this.deriveFromVolume(target, SolidParameter.BaseArea);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.AreaCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AreaCrossSection, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.AreaCrossSectionByEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AreaCrossSectionByEdges, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.LateralHeight, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.LateralEdge, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleCrossSection, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleApex, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleCrossSection, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleApex, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleLateralEdgeAndBase, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleOppositeLateralEdges, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleLateralEdgeAndBase, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleOppositeLateralEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AreaCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AreaCrossSection, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AreaCrossSectionByEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AreaCrossSectionByEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    break;
                case LateralEdge:
                    // The lateral edge is found in the lateral-face triangle (with side or face
                    // apothem) or the edge triangle (with long diagonal or height). Each route
                    // names the triangle by its derive method.
                    if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralHeight, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.Height, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleBaseAndLateralEdges, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleLateralEdges, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleBaseAndLateralEdges, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleLateralEdges, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleLateralEdgeAndBase, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleOppositeLateralEdges, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleLateralEdgeAndBase, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleOppositeLateralEdges, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.FaceArea.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.FaceArea, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.FaceArea.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.FaceArea, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.AreaCrossSectionByEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AreaCrossSectionByEdges, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AreaCrossSectionByEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AreaCrossSectionByEdges, SolidParameter.Height);
                        changed = true;
                    }
                    break;
                case LateralHeight:
                    // The face apothem is found from the lateral-face triangle, where it is
                    // HeightA, or from the apothem cross-section, where it is a leg.
                    if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.FaceArea.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.FaceArea, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralEdge, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.Height, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleBaseAndLateralEdges, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleLateralEdges, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleBaseAndLateralEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleLateralEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleCrossSection, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleApex, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleCrossSection, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleApex, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.FaceArea.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.FaceArea, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.AreaCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AreaCrossSection, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AreaCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AreaCrossSection, SolidParameter.Height);
                        changed = true;
                    }
                    break;
                case Area:
                    // Total area has a single route: base area plus six face areas, needing both.
                    if (known.contains(SolidParameter.FaceArea.ordinal()) && known.contains(SolidParameter.BaseArea.ordinal())) {
                        deriveArea();
                        changed = true;
                    }
                    break;
                case FaceArea:
                    // The total-minus-base route comes first. The remaining eight pair every two
                    // lateral-face quantities that do not include the face area itself.
                    if (known.contains(SolidParameter.Area.ordinal()) && known.contains(SolidParameter.BaseArea.ordinal())) {
                        deriveFaceArea();
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.SideLength, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.SideLength, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralHeight, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleLateralEdges, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleBaseAndLateralEdges, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleLateralEdges, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleBaseAndLateralEdges, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleLateralEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.AngleBaseAndLateralEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    break;
                case BaseArea:
                    // A single base measure is enough through the hexagon solver. Otherwise volume
                    // with height, and finally total minus six faces.
                    if (known.contains(SolidParameter.SideLength.ordinal())) {
                        this.deriveBase(SolidParameter.BaseArea, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal())) {
                        this.deriveBase(SolidParameter.BaseArea, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal())) {
                        this.deriveBase(SolidParameter.BaseArea, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Volume.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveFromVolume(target, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Area.ordinal()) && known.contains(SolidParameter.FaceArea.ordinal())) {
                        deriveBaseArea();
                        changed = true;
                    }
                    break;
                case Volume:
                    // Volume needs height with either base area or side, and base area is
                    // preferred when both are known.
                    if (known.contains(SolidParameter.BaseArea.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveVolume(SolidParameter.BaseArea);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveVolume(SolidParameter.SideLength);
                        changed = true;
                    }
                    break;
                case BaseDiagonal:
                    // Single base measures go through the hexagon solver first, then pairs from
                    // the edge cross-section triangle, where the long diagonal is the base.
                    if (known.contains(SolidParameter.SideLength.ordinal())) {
                        this.deriveBase(SolidParameter.BaseDiagonal, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseArea.ordinal())) {
                        this.deriveBase(SolidParameter.BaseDiagonal, SolidParameter.BaseArea);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal())) {
                        this.deriveBase(SolidParameter.BaseDiagonal, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.AreaCrossSectionByEdges.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.Height, SolidParameter.AreaCrossSectionByEdges);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.Height, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleLateralEdgeAndBase, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleOppositeLateralEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleLateralEdgeAndBase, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleOppositeLateralEdges, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AreaCrossSectionByEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AreaCrossSectionByEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    break;
                case BaseSpan:
                    // Single base measures first, then pairs from the apothem cross-section
                    // triangle, where the short diagonal is the base.
                    if (known.contains(SolidParameter.SideLength.ordinal())) {
                        this.deriveBase(target, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseArea.ordinal())) {
                        this.deriveBase(target, SolidParameter.BaseArea);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal())) {
                        this.deriveBase(target, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AreaCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AreaCrossSection, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.LateralHeight, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleCrossSection, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleApex, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleCrossSection, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleApex, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AreaCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AreaCrossSection, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    break;
                case AreaCrossSection:
                    // Any two of short diagonal, height, face apothem and the two cross-section
                    // angles determine this triangle area.
                    if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.Height, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.LateralHeight, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleCrossSection, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleApex, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.LateralHeight, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleCrossSection, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleApex, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleCrossSection, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralHeight.ordinal()) && known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.AngleApex, SolidParameter.LateralHeight);
                        changed = true;
                    }
                    break;
                case AngleCrossSection:
                    // A single angle is enough inside the isosceles triangle. An apex of 40 gives
                    // base angles of 70, so AngleApex alone yields this angle before any length
                    // pair is tried.
                    if (known.contains(SolidParameter.AngleApex.ordinal())) {
                        this.deriveCrossSectionSingle(target, SolidParameter.AngleApex);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.Height, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.LateralHeight, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.LateralHeight, SolidParameter.Height);
                        changed = true;
                    }
                    break;
                case AngleApex:
                    // The mirror of the previous case: base angles of 70 give an apex of 40.
                    if (known.contains(SolidParameter.AngleCrossSection.ordinal())) {
                        this.deriveCrossSectionSingle(target, SolidParameter.AngleCrossSection);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.Height, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseSpan.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.LateralHeight, SolidParameter.BaseSpan);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveCrossSectionPair(target, SolidParameter.LateralHeight, SolidParameter.Height);
                        changed = true;
                    }
                    break;
                case AngleLateralEdgeAndBase:
                    // Same single-angle shortcut, inside the edge cross-section triangle.
                    if (known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgeSingle(target, SolidParameter.AngleOppositeLateralEdges);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.LateralEdge, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.Height, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.Height, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    break;
                case AngleLateralEdges:
                    // Same single-angle shortcut, inside the lateral-face triangle.
                    if (known.contains(SolidParameter.AngleBaseAndLateralEdges.ordinal())) {
                        this.deriveLateralFaceSingle(target, SolidParameter.AngleBaseAndLateralEdges);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralEdge, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralHeight, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralHeight, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    break;
                case AreaCrossSectionByEdges:
                    // Any two of long diagonal, height, lateral edge and the two edge angles
                    // determine the edge cross-section area.
                    if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.Height, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.LateralEdge, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleOppositeLateralEdges, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleLateralEdgeAndBase, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleOppositeLateralEdges, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleLateralEdgeAndBase, SolidParameter.Height);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleOppositeLateralEdges.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleOppositeLateralEdges, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.AngleLateralEdgeAndBase, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.Height.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.LateralEdge, SolidParameter.Height);
                        changed = true;
                    }
                    break;
                case AngleOppositeLateralEdges:
                    // Single-angle shortcut first, then the same length pairs as
                    // AngleLateralEdgeAndBase.
                    if (known.contains(SolidParameter.AngleLateralEdgeAndBase.ordinal())) {
                        this.deriveEdgeSingle(target, SolidParameter.AngleLateralEdgeAndBase);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.LateralEdge, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.BaseDiagonal.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.Height, SolidParameter.BaseDiagonal);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.Height.ordinal())) {
                        this.deriveEdgePair(target, SolidParameter.Height, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    break;
                case AngleBaseAndLateralEdges:
                    // Single-angle shortcut first, then the same length pairs as
                    // AngleLateralEdges.
                    if (known.contains(SolidParameter.AngleLateralEdges.ordinal())) {
                        this.deriveLateralFaceSingle(target, SolidParameter.AngleLateralEdges);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.LateralEdge.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralEdge, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.SideLength.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralHeight, SolidParameter.SideLength);
                        changed = true;
                    }
                    else if (known.contains(SolidParameter.LateralEdge.ordinal()) && known.contains(SolidParameter.LateralHeight.ordinal())) {
                        this.deriveLateralFacePair(target, SolidParameter.LateralHeight, SolidParameter.LateralEdge);
                        changed = true;
                    }
                    break;
            }
        }
        return changed;
    }

    /**
     * base is the quantity written and derived is the one read, despite the names. The known value
     * is fed into a cleared hexagon solver, and the target cell is copied back only if the solver
     * filled it. Nothing happens if the source cell is null.
     */
    public void deriveBase(SolidParameter base, SolidParameter derived) {
        Expression scale = this.getCell(derived.ordinal());
        if (scale != null) {
            prepareBaseSolver();
            if (baseSolver != null) {
                int destination = base.ordinal();
                RegularPolygonParameter source;
                RegularPolygonParameter target;
                // Both ends map through the same table, with Side as the fallback. Deriving
                // SideLength from BaseDiagonal feeds DiagonalLong and reads Side. Deriving
                // BaseSpan from BaseArea feeds Area and reads DiagonalShort.
                source = (derived == SolidParameter.BaseArea) ? RegularPolygonParameter.Area
                        : (derived == SolidParameter.BaseDiagonal) ? RegularPolygonParameter.DiagonalLong
                        : (derived == SolidParameter.BaseSpan) ? RegularPolygonParameter.DiagonalShort : RegularPolygonParameter.Side;
                target = (base == SolidParameter.BaseArea) ? RegularPolygonParameter.Area
                        : (base == SolidParameter.BaseDiagonal) ? RegularPolygonParameter.DiagonalLong
                        : (base == SolidParameter.BaseSpan) ? RegularPolygonParameter.DiagonalShort : RegularPolygonParameter.Side;
                baseSolver.createResult(source.ordinal(), scale);
                if (baseSolver.getCell(target.ordinal()) != null) {
                    this.beginEdit(destination);
                    // The first node of the solver's result starts the worked steps. resetFormulas
                    // names the source row as the input, setCell stores the value, and
                    // copyResultsWithDefault appends the solver's remaining steps, all inside one
                    // beginEdit/endEdit pair.
                    this.getResult(destination).addNode(baseSolver.getResult(target.ordinal()).getNode(0));
                    this.resetFormulas(destination, new int[]{derived.ordinal()});
                    this.setCell(destination, baseSolver.getCell(target.ordinal()));
                    this.copyResultsWithDefault(destination, baseSolver.getResult(target.ordinal()), 0);
                    this.endEdit(destination);
                }
            }
        }
    }

    /**
     * Non-forcing form, which reuses the cross-section solver when it already holds the target.
     */
    public void deriveCrossSectionPair(SolidParameter target, SolidParameter left, SolidParameter right) {
        this.deriveCrossSectionPairForced(target, left, right, false);
    }

    /**
     * Solves one apothem cross-section quantity from two others. The solver is rebuilt and fed
     * only when forceReset is set, it is missing, or its target cell is empty. So after one
     * derivation solves the whole triangle within an invalidate round, later targets are copied
     * straight from it without feeding new values.
     */
    public void deriveCrossSectionPairForced(SolidParameter target, SolidParameter left, SolidParameter right, boolean forceReset) {
        Expression a = this.getCell(left.ordinal());
        Expression b = this.getCell(right.ordinal());
        if (a != null && b != null) {
            int output = target.ordinal();
            TriangleQuantity first = crossSectionKey(left);
            TriangleQuantity second = crossSectionKey(right);
            TriangleQuantity height = crossSectionKey(target);
            // If the target is already present, the solver is neither cleared nor refed. That
            // saves recomputation but means the copied value comes from whatever was fed earlier
            // in the round, not from left and right.
            if (forceReset || crossSectionSolver == null || crossSectionSolver.getCell(height.ordinal()) == null) {
                prepareCrossSectionSolver();
            }
            if (crossSectionSolver != null) {
                if (forceReset || crossSectionSolver.getCell(height.ordinal()) == null) {
                    crossSectionSolver.createResult(first.ordinal(), a);
                    crossSectionSolver.createResult(second.ordinal(), b);
                }
                // The worked steps are copied as in deriveBase, except that resetFormulas names
                // both input rows.
                if (crossSectionSolver.getCell(height.ordinal()) != null) {
                    this.beginEdit(output);
                    this.getResult(output).addNode(crossSectionSolver.getResult(height.ordinal()).getNode(0));
                    this.resetFormulas(output, new int[]{left.ordinal(), right.ordinal()});
                    this.setCell(output, crossSectionSolver.getCell(height.ordinal()));
                    this.copyResultsWithDefault(output, crossSectionSolver.getResult(height.ordinal()), 0);
                    this.endEdit(output);
                }
            }
        }
    }

    /**
     * Non-forcing form of the single-input cross-section derivation.
     */
    public void deriveCrossSectionSingle(SolidParameter target, SolidParameter source) {
        this.deriveCrossSectionSingleForced(target, source, false);
    }

    /**
     * Used for the angle-only route, where one angle of the isosceles triangle fixes the other. It
     * follows the same reuse rules as the pair form but feeds a single value.
     */
    public void deriveCrossSectionSingleForced(SolidParameter target, SolidParameter source, boolean forceReset) {
        Expression a = this.getCell(source.ordinal());
        if (a != null) {
            int output = target.ordinal();
            TriangleQuantity first = crossSectionKey(source);
            TriangleQuantity height = crossSectionKey(target);
            if (forceReset || crossSectionSolver == null || crossSectionSolver.getCell(height.ordinal()) == null) {
                prepareCrossSectionSolver();
            }
            if (crossSectionSolver != null) {
                if (forceReset || crossSectionSolver.getCell(height.ordinal()) == null) {
                    crossSectionSolver.createResult(first.ordinal(), a);
                }
                if (crossSectionSolver.getCell(height.ordinal()) != null) {
                    this.beginEdit(output);
                    this.getResult(output).addNode(crossSectionSolver.getResult(height.ordinal()).getNode(0));
                    this.resetFormulas(output, new int[]{source.ordinal()});
                    this.setCell(output, crossSectionSolver.getCell(height.ordinal()));
                    this.copyResultsWithDefault(output, crossSectionSolver.getResult(height.ordinal()), 0);
                    this.endEdit(output);
                }
            }
        }
    }

    /**
     * Non-forcing form for the edge cross-section triangle.
     */
    public void deriveEdgePair(SolidParameter target, SolidParameter left, SolidParameter right) {
        this.deriveEdgePairForced(target, left, right, false);
    }

    /**
     * The same solve, reuse and copy sequence as the cross-section pair, but on the triangle of
     * long diagonal, lateral edges and height. Its keys come from edgeKey.
     */
    public void deriveEdgePairForced(SolidParameter target, SolidParameter left, SolidParameter right, boolean forceReset) {
        Expression a = this.getCell(left.ordinal());
        Expression b = this.getCell(right.ordinal());
        if (a != null && b != null) {
            int output = target.ordinal();
            TriangleQuantity first = edgeKey(left);
            TriangleQuantity second = edgeKey(right);
            TriangleQuantity height = edgeKey(target);
            if (forceReset || edgeSolver == null || edgeSolver.getCell(height.ordinal()) == null) {
                prepareEdgeSolver();
            }
            if (edgeSolver != null) {
                if (forceReset || edgeSolver.getCell(height.ordinal()) == null) {
                    edgeSolver.createResult(first.ordinal(), a);
                    edgeSolver.createResult(second.ordinal(), b);
                }
                if (edgeSolver.getCell(height.ordinal()) != null) {
                    this.beginEdit(output);
                    this.getResult(output).addNode(edgeSolver.getResult(height.ordinal()).getNode(0));
                    this.resetFormulas(output, new int[]{left.ordinal(), right.ordinal()});
                    this.setCell(output, edgeSolver.getCell(height.ordinal()));
                    this.copyResultsWithDefault(output, edgeSolver.getResult(height.ordinal()), 0);
                    this.endEdit(output);
                }
            }
        }
    }

    /**
     * Single-input version on the edge triangle, used for the angle-to-angle shortcut between its
     * apex and base angles.
     */
    public void deriveEdgeSingleForced(SolidParameter target, SolidParameter source, boolean forceReset) {
        Expression a = this.getCell(source.ordinal());
        if (a != null) {
            int output = target.ordinal();
            TriangleQuantity first = edgeKey(source);
            TriangleQuantity height = edgeKey(target);
            if (forceReset || edgeSolver == null || edgeSolver.getCell(height.ordinal()) == null) {
                prepareEdgeSolver();
            }
            if (edgeSolver != null) {
                if (forceReset || edgeSolver.getCell(height.ordinal()) == null) {
                    edgeSolver.createResult(first.ordinal(), a);
                }
                if (edgeSolver.getCell(height.ordinal()) != null) {
                    this.beginEdit(output);
                    this.getResult(output).addNode(edgeSolver.getResult(height.ordinal()).getNode(0));
                    this.resetFormulas(output, new int[]{source.ordinal()});
                    this.setCell(output, edgeSolver.getCell(height.ordinal()));
                    this.copyResultsWithDefault(output, edgeSolver.getResult(height.ordinal()), 0);
                    this.endEdit(output);
                }
            }
        }
    }

    /**
     * Non-forcing form of the single-input edge derivation.
     */
    public void deriveEdgeSingle(SolidParameter target, SolidParameter source) {
        this.deriveEdgeSingleForced(target, source, false);
    }

    /**
     * Non-forcing form for the lateral-face triangle.
     */
    public void deriveLateralFacePair(SolidParameter target, SolidParameter left, SolidParameter right) {
        this.deriveLateralFacePairForced(target, left, right, false);
    }

    /**
     * The same solve, reuse and copy sequence on the lateral-face triangle: base side, two lateral
     * edges, face apothem, face area and the face angles. Its keys come from lateralFaceKey.
     */
    public void deriveLateralFacePairForced(SolidParameter target, SolidParameter left, SolidParameter right, boolean forceReset) {
        Expression a = this.getCell(left.ordinal());
        Expression b = this.getCell(right.ordinal());
        if (a != null && b != null) {
            int output = target.ordinal();
            TriangleQuantity first = lateralFaceKey(left);
            TriangleQuantity second = lateralFaceKey(right);
            TriangleQuantity height = lateralFaceKey(target);
            if (forceReset || lateralFaceSolver == null || lateralFaceSolver.getCell(height.ordinal()) == null) {
                prepareLateralFaceSolver();
            }
            if (lateralFaceSolver != null) {
                if (forceReset || lateralFaceSolver.getCell(height.ordinal()) == null) {
                    lateralFaceSolver.createResult(first.ordinal(), a);
                    lateralFaceSolver.createResult(second.ordinal(), b);
                }
                if (lateralFaceSolver.getCell(height.ordinal()) != null) {
                    this.beginEdit(output);
                    this.getResult(output).addNode(lateralFaceSolver.getResult(height.ordinal()).getNode(0));
                    this.resetFormulas(output, new int[]{left.ordinal(), right.ordinal()});
                    this.setCell(output, lateralFaceSolver.getCell(height.ordinal()));
                    this.copyResultsWithDefault(output, lateralFaceSolver.getResult(height.ordinal()), 0);
                    this.endEdit(output);
                }
            }
        }
    }

    /**
     * Non-forcing form of the single-input lateral-face derivation.
     */
    public void deriveLateralFaceSingle(SolidParameter target, SolidParameter source) {
        this.deriveLateralFaceSingleForced(target, source, false);
    }

    /**
     * Single-input version on the lateral-face triangle, for the apex-to-base angle shortcut.
     */
    public void deriveLateralFaceSingleForced(SolidParameter target, SolidParameter source, boolean forceReset) {
        Expression a = this.getCell(source.ordinal());
        if (a != null) {
            int output = target.ordinal();
            TriangleQuantity first = lateralFaceKey(source);
            TriangleQuantity height = lateralFaceKey(target);
            if (forceReset || lateralFaceSolver == null || lateralFaceSolver.getCell(height.ordinal()) == null) {
                prepareLateralFaceSolver();
            }
            if (lateralFaceSolver != null) {
                if (forceReset || lateralFaceSolver.getCell(height.ordinal()) == null) {
                    lateralFaceSolver.createResult(first.ordinal(), a);
                }
                if (lateralFaceSolver.getCell(height.ordinal()) != null) {
                    this.beginEdit(output);
                    this.getResult(output).addNode(lateralFaceSolver.getResult(height.ordinal()).getNode(0));
                    this.resetFormulas(output, new int[]{source.ordinal()});
                    this.setCell(output, lateralFaceSolver.getCell(height.ordinal()));
                    this.copyResultsWithDefault(output, lateralFaceSolver.getResult(height.ordinal()), 0);
                    this.endEdit(output);
                }
            }
        }
    }

    /**
     * Computes volume from height plus side length or base area, writing the general formula, the
     * substituted formula and the formatted result as steps. Volume is assigned directly rather
     * than through setVolume, so setInputWithChange does not run for it. Nothing happens if either
     * input is null.
     */
    public void deriveVolume(SolidParameter base) {
        Expression area = base == SolidParameter.SideLength ? this.sideLength : this.baseArea;
        if (area != null && this.height != null) {
            int key = SolidParameter.Volume.ordinal();
            this.beginEdit(key);
            // The side branch builds the result from sideLength and height with Sum helpers. The
            // formula text shown in the steps comes from solveForVolumeFromSide.
            if (base == SolidParameter.SideLength) {
                this.getResult(key).addNode(new TokenNode(this.formulas.solveForVolumeFromSide()));
                this.resetFormulas(key, new int[]{SolidParameter.Height.ordinal(), base.ordinal()});
                this.getResult(key).addNode(new TokenNode(this.formulas.solveForVolumeFromSide(area, this.height)));
                this.volume = Sum.product(Sum.scale(area, new Fraction(2)), MathUtils.makeFraction(3, 1), Sum.product(this.height, new Fraction2(1, 2)));
            }
            else {
                this.getResult(key).addNode(new TokenNode(this.formulas.solveForVolumeFromBase()));
                this.resetFormulas(key, new int[]{SolidParameter.Height.ordinal(), base.ordinal()});
                this.getResult(key).addNode(new TokenNode(this.formulas.solveForVolumeFromBase(area, this.height)));
                // One third of base times height. A base of 6 and a height of 5 give a volume of
                // 10.
                this.volume = Sum.product(area, this.height, new Fraction2(1, 3));
            }
            // The formatted final value closes the steps for the volume row.
            this.getResult(key).addNode(new TokenNode(formulas.format(key, volume)));
            this.endEdit(key);
        }
    }

    /**
     * Solves one of side length, height or base area from volume and one other known value. known
     * selects which field value is read, and a null value or volume leaves everything untouched.
     */
    public void deriveFromVolume(SolidParameter target, SolidParameter known) {
        Expression value = (known == SolidParameter.SideLength ? sideLength : (known == SolidParameter.Height ? height : baseArea));
        if (value != null && volume != null) {
            int key = target.ordinal();
            this.beginEdit(key);
            Expression result = null;
            // tryDeduce reaches this branch only with Height as known, so the height field read
            // while building the result is the same Expression as value.
            if (target == SolidParameter.SideLength) {
                this.getResult(key).addNode(new TokenNode(formulas.solveForVolumeFromSide()));
                this.getResult(key).addNode(new TokenNode(formulas.solveForSideLength()));
                this.resetFormulas(key, new int[]{SolidParameter.Volume.ordinal(), known.ordinal()});
                this.getResult(key).addNode(new TokenNode(formulas.solveForSideLength(volume, value)));
                result = new Sum(Sum.product(volume, new Fraction2(2), MathUtils.makeFraction(3, 1)), Sum.Operator.Division, new Fraction(1, 2));
                ((Sum) result).addOperand(Sum.product(height, new Fraction2(3)));
                result.simplify();
            }
            else if (known == SolidParameter.SideLength && target == SolidParameter.Height) {
                this.getResult(key).addNode(new TokenNode(formulas.solveForVolumeFromSide()));
                this.getResult(key).addNode(new TokenNode(formulas.solveForHeight()));
                this.resetFormulas(key, new int[]{SolidParameter.Volume.ordinal(), known.ordinal()});
                this.getResult(key).addNode(new TokenNode(formulas.solveForHeight(volume, value)));
                result = new Sum(Sum.product(volume, new Fraction2(2), MathUtils.makeFraction(3, 1)), Sum.Operator.Division);
                ((Sum) result).addOperand(Sum.product(Sum.scale(sideLength, new Fraction(2)), new Fraction2(3)));
                result.simplify();
            }
            else {
                this.getResult(key).addNode(new TokenNode(formulas.solveForVolumeFromBase()));
                this.getResult(key).addNode(new TokenNode(formulas.solveFor(key)));
                this.resetFormulas(key, new int[]{SolidParameter.Volume.ordinal(), known.ordinal()});
                this.getResult(key).addNode(new TokenNode(formulas.solveFor(key, volume, value)));
                result = new Sum(Sum.product(volume, new Fraction2(3)), Sum.Operator.Division);
                ((Sum) result).addOperand(value.copy());
                result.simplify();
            }
            // Stored through setCell, so the derived value skips the setter's change recording.
            setCell(key, result);
            this.getResult(key).addNode(new TokenNode(formulas.format(key, result)));
            this.endEdit(key);
        }
    }

    /**
     * Total area is base area plus six lateral faces. A base of 6 and faces of 4 give 30. The
     * result goes straight into second.
     */
    public void deriveArea() {
        if (baseArea != null && faceArea != null) {
            int key = SolidParameter.Area.ordinal();
            this.beginEdit(key);
            this.getResult(key).addNode(new TokenNode(formulas.solveForArea()));
            this.resetFormulas(key, new int[]{SolidParameter.BaseArea.ordinal(), SolidParameter.FaceArea.ordinal()});
            this.getResult(key).addNode(new TokenNode(formulas.solveForArea(baseArea, faceArea)));
            second = Sum.sum(baseArea, Sum.product(faceArea, new Fraction2(6)));
            this.getResult(key).addNode(new TokenNode(formulas.format(key, second)));

            this.endEdit(key);
        }
    }

    /**
     * The total-area identity solved for the base: total minus six faces. A total of 30 with faces
     * of 4 gives 6.
     */
    public void deriveBaseArea() {
        if (second != null && faceArea != null) {
            int key = SolidParameter.BaseArea.ordinal();
            this.beginEdit(key);
            this.getResult(key).addNode(new TokenNode(formulas.solveForArea()));
            this.getResult(key).addNode(new TokenNode(formulas.solveForBaseArea()));
            this.resetFormulas(key, new int[]{SolidParameter.Area.ordinal(), SolidParameter.FaceArea.ordinal()});
            this.getResult(key).addNode(new TokenNode(formulas.solveForBaseArea(second, faceArea)));
            baseArea = Sum.sum(second, Sum.product(faceArea, new Fraction2(-6)));
            this.getResult(key).addNode(new TokenNode(formulas.format(key, baseArea)));
            this.endEdit(key);
        }
    }

    /**
     * The identity solved for one face: the total minus the base, divided by six. A total of 30
     * and a base of 6 give 4.
     */
    public void deriveFaceArea() {
        if (second != null && baseArea != null) {
            int key = SolidParameter.FaceArea.ordinal();
            this.beginEdit(key);
            this.getResult(key).addNode(new TokenNode(formulas.solveForArea()));
            this.getResult(key).addNode(new TokenNode(formulas.solveForFaceArea()));
            this.resetFormulas(key, new int[]{SolidParameter.Area.ordinal(), SolidParameter.BaseArea.ordinal()});
            this.getResult(key).addNode(new TokenNode(formulas.solveForFaceArea(second, baseArea)));
            // The base is negated first so that the subtraction can be written with Sum.sum.
            Expression temp = Sum.product(baseArea, new Fraction2(-1));
            faceArea = Sum.product(Sum.sum(second, temp), new Fraction2(1, 6));
            this.getResult(key).addNode(new TokenNode(formulas.format(key, faceArea)));
            this.endEdit(key);
        }
    }

    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> output = new ArrayList<>();
        NodeGroup nodes = new NodeGroup();
        nodes.setName(Translator.translate("Objętość"));
        nodes.addNode(new TokenNode(formulas.solveForVolumeFromBase()));
        nodes.addNode(new TokenNode(formulas.solveForVolumeFromSide()));
        output.add(nodes);
        nodes = new NodeGroup();
        nodes.setName(Translator.translate("Pole powierzchni"));
        nodes.addNode(new TokenNode(formulas.solveForArea()));
        output.add(nodes);
        nodes = new NodeGroup();
        nodes.setName(Translator.translate("Pole podstawy"));
        prepareBaseSolver();
        nodes.addNode(new TokenNode(baseSolver.getFormulas().areaFormulaText()));
        nodes.addNode(new TokenNode(formulas.solveForBaseArea()));
        output.add(nodes);
        nodes = new NodeGroup();
        nodes.setName(Translator.translate("Pole ściany bocznej"));
        prepareLateralFaceSolver();
        nodes.addNode(new TokenNode(lateralFaceSolver.getCalculator().areaFromSideSolution(TriangleQuantity.SideA.ordinal())));
        nodes.addNode(new TokenNode(formulas.solveForFaceArea()));
        output.add(nodes);
        nodes = new NodeGroup();
        nodes.setName(Translator.translate("Wzory uzupełniające"));
        nodes.addNode(new TokenNode(formulas.solveForSideLength()));
        nodes.addNode(new TokenNode(formulas.solveForHeight()));
        output.add(nodes);
        return output;
    }

    /**
     * On first use this builds the hexagon table, putting this pyramid's entries for side, long
     * diagonal, short diagonal and base area under the matching RegularPolygonParameter keys.
     * Later calls only clear the existing solver and leave its table as first built.
     */
    private void prepareBaseSolver() {
        if (baseSolver == null) {
            // This local formulas hides the SolidFormulas field of the same name for the rest of
            // the block.
            CellStore formulas = HexagonFormulas.createFormulas();
            formulas.putEntry(RegularPolygonParameter.Side.ordinal(), data.getEntry(SolidParameter.SideLength.ordinal()));
            formulas.putEntry(RegularPolygonParameter.DiagonalLong.ordinal(), data.getEntry(SolidParameter.BaseDiagonal.ordinal()));
            formulas.putEntry(RegularPolygonParameter.DiagonalShort.ordinal(), data.getEntry(SolidParameter.BaseSpan.ordinal()));
            formulas.putEntry(RegularPolygonParameter.Area.ordinal(), data.getEntry(SolidParameter.BaseArea.ordinal()));
            baseSolver = new HexagonCalculator(formulas);
        }
        else {
            baseSolver.clearAll();
        }
    }

    /**
     * Builds the apothem cross-section solver on first use. It puts short diagonal, face apothem,
     * height, cross-section area and both cross-section angles into the triangle slots that
     * crossSectionKey maps them to. Later calls only clear it.
     */
    private void prepareCrossSectionSolver() {
        if (crossSectionSolver == null) {
            CellStore table = IsoscelesTriangle.createTable(TriangleQuantity.Alpha, true);
            table.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(SolidParameter.BaseSpan.ordinal()));
            table.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(SolidParameter.LateralHeight.ordinal()));
            table.putEntry(TriangleQuantity.HeightA.ordinal(), data.getEntry(SolidParameter.Height.ordinal()));
            table.putEntry(TriangleQuantity.Area.ordinal(), data.getEntry(SolidParameter.AreaCrossSection.ordinal()));
            table.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(SolidParameter.AngleApex.ordinal()));
            table.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(SolidParameter.AngleCrossSection.ordinal()));
            crossSectionSolver = new TriangleSolver(ShapeType.IsoscelesTriangle, table);
        }
        else {
            crossSectionSolver.clearAll();
        }
    }

    /**
     * Maps the six quantities of the apothem cross-section to their triangle slots, mirroring
     * prepareCrossSectionSolver. Any other parameter yields null, and the ordinal() call that
     * follows in the callers would then throw NullPointerException.
     */
    private TriangleQuantity crossSectionKey(SolidParameter parameter) {
        TriangleQuantity returnValue = null;
        switch (parameter) {
            case Height:
                returnValue = TriangleQuantity.HeightA;
                break;
            case LateralHeight:
                returnValue = TriangleQuantity.SideB;
                break;
            case BaseSpan:
                returnValue = TriangleQuantity.SideA;
                break;
            case AreaCrossSection:
                returnValue = TriangleQuantity.Area;
                break;
            case AngleCrossSection:
                returnValue = TriangleQuantity.Beta;
                break;
            case AngleApex:
                returnValue = TriangleQuantity.Alpha;
                break;
        }
        return returnValue;
    }

    /**
     * Builds the edge cross-section solver on first use: long diagonal, lateral edge, height,
     * cross-section area and the two edge angles in their triangle slots. Later calls only clear
     * it.
     */
    private void prepareEdgeSolver() {
        if (edgeSolver == null) {
            CellStore table;
            table = IsoscelesTriangle.createTable(TriangleQuantity.Alpha, true);
            table.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(SolidParameter.BaseDiagonal.ordinal()));
            table.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(SolidParameter.LateralEdge.ordinal()));
            table.putEntry(TriangleQuantity.HeightA.ordinal(), data.getEntry(SolidParameter.Height.ordinal()));
            table.putEntry(TriangleQuantity.Area.ordinal(), data.getEntry(SolidParameter.AreaCrossSectionByEdges.ordinal()));
            table.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(SolidParameter.AngleOppositeLateralEdges.ordinal()));
            table.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(SolidParameter.AngleLateralEdgeAndBase.ordinal()));
            edgeSolver = new TriangleSolver(ShapeType.IsoscelesTriangle, table);
        }
        else {
            edgeSolver.clearAll();
        }
    }

    /**
     * Maps the six quantities of the edge cross-section to the slots used in prepareEdgeSolver.
     * Any other parameter yields null.
     */
    private TriangleQuantity edgeKey(SolidParameter parameter) {
        TriangleQuantity returnValue = null;
        switch (parameter) {
            case Height:
                returnValue = TriangleQuantity.HeightA;
                break;
            case LateralEdge:
                returnValue = TriangleQuantity.SideB;
                break;
            case BaseDiagonal:
                returnValue = TriangleQuantity.SideA;
                break;
            case AngleLateralEdgeAndBase:
                returnValue = TriangleQuantity.Beta;
                break;
            case AreaCrossSectionByEdges:
                returnValue = TriangleQuantity.Area;
                break;
            case AngleOppositeLateralEdges:
                returnValue = TriangleQuantity.Alpha;
                break;
        }
        return returnValue;
    }

    /**
     * Builds the lateral-face solver on first use: side, lateral edge, face apothem, face area and
     * the two face angles in their triangle slots. Later calls only clear it.
     */
    private void prepareLateralFaceSolver() {
        if (lateralFaceSolver == null) {
            CellStore table = IsoscelesTriangle.createTable(TriangleQuantity.Alpha, true);
            table.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(SolidParameter.SideLength.ordinal()));
            table.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(SolidParameter.LateralEdge.ordinal()));
            table.putEntry(TriangleQuantity.HeightA.ordinal(), data.getEntry(SolidParameter.LateralHeight.ordinal()));
            table.putEntry(TriangleQuantity.Area.ordinal(), data.getEntry(SolidParameter.FaceArea.ordinal()));
            table.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(SolidParameter.AngleLateralEdges.ordinal()));
            table.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(SolidParameter.AngleBaseAndLateralEdges.ordinal()));
            lateralFaceSolver = new TriangleSolver(ShapeType.IsoscelesTriangle, table);
        }
        else {
            lateralFaceSolver.clearAll();
        }
    }

    /**
     * Maps the six lateral-face quantities to the slots used in prepareLateralFaceSolver. Any
     * other parameter yields null.
     */
    private TriangleQuantity lateralFaceKey(SolidParameter parameter) {
        TriangleQuantity returnValue = null;
        switch (parameter) {
            case SideLength:
                returnValue = TriangleQuantity.SideA;
                break;
            case LateralEdge:
                returnValue = TriangleQuantity.SideB;
                break;
            case LateralHeight:
                returnValue = TriangleQuantity.HeightA;
                break;
            case FaceArea:
                returnValue = TriangleQuantity.Area;
                break;
            case AngleLateralEdges:
                returnValue = TriangleQuantity.Alpha;
                break;
            case AngleBaseAndLateralEdges:
                returnValue = TriangleQuantity.Beta;
                break;
        }
        return returnValue;
    }
}

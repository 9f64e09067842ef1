/*
 * Solves a regular pentagonal prism from any sufficient set of known quantities and records worked
 * solution steps for each quantity it derives. An entered value goes through createResult, which
 * checks it against limits implied by the quantities already known and then stores it with a
 * public setter. invalidate then applies the rules in canDerive over and over to fill unknown
 * rows. Those rules use closed formulas for total area and volume, or delegate to one of three
 * sub-solvers: a pentagon for the base, a rectangle for one lateral face, and a right triangle
 * formed by the height, the base diagonal and the space diagonal. Each quantity is addressed by
 * its PrismQuantity ordinal, which toFaceParameter and toTriangleParameter translate into the
 * sub-solvers' indices; derived values are written with setCell, and clearCaches nulls the dirty
 * rows again.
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

/**
 * Each PrismQuantity row maps to one field below, except Area, which is kept in the inherited
 * second field; a null field means the quantity is not known yet, and every bound check and solver
 * tests for null before reading a field.
 */
public class PentagonalPrism extends ShapeTaskBase {
    // solves a lateral face (rectangle: side length x height)
    private RectangleFigure faceSolver;
    // solves the right triangle of height, base diagonal and space diagonal
    private TriangleSolver triangleSolver;

    /**
     * The prism's quantities as symbolic expressions; the public setters store entered values and
     * report them, while setCell stores derived values without reporting them.
     */
    private Expression sideLength;
    private Expression height;
    private Expression volume;
    private Expression spaceDiagonal;
    private Expression faceDiagonal;
    private Expression faceArea;
    private Expression baseDiagonal;
    private Expression baseArea;
    /**
     * Angles of the space diagonal (triangle) and of the face diagonal (rectangle) with the base
     * and with the height; buildResult caps each at 90.
     */
    private Expression spaceDiagonalAndBaseAngle;
    private Expression spaceDiagonalAndHeightAngle;
    private Expression faceDiagonalAndBaseAngle;
    private Expression faceDiagonalAndHeightAngle;

    /**
     * Pentagon sub-solver for the base; initPolygonSolver creates it on first use and clears it
     * before every later use, so each derivation starts from an empty pentagon.
     */
    private PentagonSolver polygonSolver;

    /**
     * Formula builder bound to this prism's cell store and labels; it supplies the three nodes
     * that each closed-form solver appends: the formula, the formula with values, and the
     * formatted result.
     */
    private PentagonalPrismFormulas formulas;

    /**
     * Builds a prism over a new cell store and label map taken from PentagonalPrismFormulas.
     */
    public PentagonalPrism() {
        this(PentagonalPrismFormulas.createFormulas(), PentagonalPrismFormulas.createLabels());
    }

    /**
     * The given store and labels become this task's data and labels, and the formula builder is
     * bound to the same objects, so formulas and cells read one store.
     */
    public PentagonalPrism(CellStore cellStore, LinkedHashMap<Integer, String> labels) {
        this.data = cellStore;
        this.labels = labels;
        formulas = new PentagonalPrismFormulas(this.data, this.labels);
    }

    /**
     * Short translated name, static so it can be read without an instance; getTitle returns the
     * longer translated form.
     */
    public static String getName() {
        return Translator.translate("Gran. praw. pięciokątny");
    }

    @Override
    public String getTitle() {
        return Translator.translate("Graniastosłup prawidłowy pięciokątny");
    }

    /**
     * Identifies this task as ShapeType.PentagonalPrism.
     */
    @Override
    public ShapeType getKeys() {
        return ShapeType.PentagonalPrism;
    }

    public Expression getSideLength() {
        return sideLength;
    }

    /**
     * Keeps the previous value so setInputWithChange receives both the new and the old expression
     * under this row's ordinal; every setter below follows this pattern. Derivations write through
     * setCell instead and never reach setInputWithChange.
     */
    public void setSideLength(Expression sideLength) {
        Expression reference = this.sideLength;
        this.sideLength = sideLength;
        setInputWithChange(PrismQuantity.SideLength.ordinal(), this.sideLength, reference);
    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression height) {
        Expression reference = this.height;
        this.height = height;
        setInputWithChange(PrismQuantity.Height.ordinal(), this.height, reference);
    }

    public Expression getSpaceDiagonal() {
        return spaceDiagonal;
    }

    public void setSpaceDiagonal(Expression spaceDiagonal) {
        Expression reference = this.spaceDiagonal;
        this.spaceDiagonal = spaceDiagonal;
        setInputWithChange(PrismQuantity.SpaceDiagonal.ordinal(), this.spaceDiagonal, reference);
    }

    public Expression getVolume() {
        return volume;
    }

    public void setVolume(Expression volume) {
        Expression reference = this.volume;
        this.volume = volume;
        setInputWithChange(PrismQuantity.Volume.ordinal(), this.volume, reference);
    }

    public Expression getFaceDiagonal() {
        return faceDiagonal;
    }

    public void setFaceDiagonal(Expression faceDiagonal) {
        Expression reference = this.faceDiagonal;
        this.faceDiagonal = faceDiagonal;
        setInputWithChange(PrismQuantity.FaceDiagonal.ordinal(), this.faceDiagonal, reference);
    }

    public Expression getFaceArea() {
        return faceArea;
    }

    public void setFaceArea(Expression faceArea) {
        Expression reference = this.faceArea;
        this.faceArea = faceArea;
        setInputWithChange(PrismQuantity.FaceArea.ordinal(), this.faceArea, reference);
    }

    public Expression getBaseDiagonal() {
        return baseDiagonal;
    }

    public void setBaseDiagonal(Expression baseDiagonal) {
        Expression reference = this.baseDiagonal;
        this.baseDiagonal = baseDiagonal;
        setInputWithChange(PrismQuantity.BaseDiagonal.ordinal(), this.baseDiagonal, reference);
    }

    public Expression getBaseArea() {
        return baseArea;
    }

    public void setBaseArea(Expression baseArea) {
        Expression reference = this.baseArea;
        this.baseArea = baseArea;
        setInputWithChange(PrismQuantity.BaseArea.ordinal(), this.baseArea, reference);
    }

    public Expression getSpaceDiagonalAndBaseAngle() {
        return spaceDiagonalAndBaseAngle;
    }

    /**
     * Angle setters also mark a non-null expression visible before the change is reported; for
     * null the visibility call is skipped but the change is still reported.
     */
    public void setSpaceDiagonalAndBaseAngle(Expression spaceDiagonalAndBaseAngle) {
        Expression reference = this.spaceDiagonalAndBaseAngle;
        this.spaceDiagonalAndBaseAngle = spaceDiagonalAndBaseAngle;
        if (this.spaceDiagonalAndBaseAngle != null) {
            this.spaceDiagonalAndBaseAngle.setVisible(true);
        }
        setInputWithChange(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(), this.spaceDiagonalAndBaseAngle, reference);
    }

    public Expression getSpaceDiagonalAndHeightAngle() {
        return spaceDiagonalAndHeightAngle;
    }

    public void setSpaceDiagonalAndHeightAngle(Expression spaceDiagonalAndHeightAngle) {
        Expression reference = this.spaceDiagonalAndHeightAngle;
        this.spaceDiagonalAndHeightAngle = spaceDiagonalAndHeightAngle;
        if (this.spaceDiagonalAndHeightAngle != null) {
            this.spaceDiagonalAndHeightAngle.setVisible(true);
        }
        setInputWithChange(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal(), this.spaceDiagonalAndHeightAngle, reference);
    }

    public Expression getFaceDiagonalAndBaseAngle() {
        return faceDiagonalAndBaseAngle;
    }

    public void setFaceDiagonalAndBaseAngle(Expression faceDiagonalAndBaseAngle) {
        Expression reference = this.faceDiagonalAndBaseAngle;
        this.faceDiagonalAndBaseAngle = faceDiagonalAndBaseAngle;
        if (this.faceDiagonalAndBaseAngle != null) {
            this.faceDiagonalAndBaseAngle.setVisible(true);
        }
        setInputWithChange(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal(), this.faceDiagonalAndBaseAngle, reference);
    }

    public Expression getFaceDiagonalAndHeightAngle() {
        return faceDiagonalAndHeightAngle;
    }

    public void setFaceDiagonalAndHeightAngle(Expression faceDiagonalAndHeightAngle) {
        Expression reference = this.faceDiagonalAndHeightAngle;
        this.faceDiagonalAndHeightAngle = faceDiagonalAndHeightAngle;
        if (this.faceDiagonalAndHeightAngle != null) {
            this.faceDiagonalAndHeightAngle.setVisible(true);
        }
        setInputWithChange(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal(), this.faceDiagonalAndHeightAngle, reference);
    }

    @Override
    public void setSecond(Expression surfaceArea) {
        Expression reference = this.second;
        super.setSecond(surfaceArea);
        setInputWithChange(PrismQuantity.Area.ordinal(), this.second, reference);
    }

    @Override
    public void clearAll() {
        // Clears the prism-specific fields; the surface area in second is left to super.clearAll.
        // The sub-solvers are kept here and are cleared by their init methods on next use.
        sideLength = null;
        height = null;
        spaceDiagonal = null;
        volume = null;
        faceDiagonal = null;
        faceArea = null;
        baseDiagonal = null;
        baseArea = null;

        spaceDiagonalAndBaseAngle = null;
        spaceDiagonalAndHeightAngle = null;
        faceDiagonalAndBaseAngle = null;
        faceDiagonalAndHeightAngle = null;
        super.clearAll();
    }

    @Override
    public void setCell(int row, Expression expression) {
        // Stores a value with no validation and no change report; derivations and clearCaches use
        // this path. The row must be a valid PrismQuantity ordinal, otherwise values()[row] throws
        // ArrayIndexOutOfBoundsException.
        PrismQuantity prismQuantity = PrismQuantity.values()[row];
        switch (prismQuantity) {
            case SideLength: this.sideLength = expression; break;
            case Height: this.height = expression; break;
            case Area: this.second = expression; break;
            case Volume: this.volume = expression; break;
            case SpaceDiagonal: this.spaceDiagonal = expression; break;
            case FaceDiagonal: this.faceDiagonal = expression; break;
            case FaceArea: this.faceArea = expression; break;
            case BaseDiagonal: this.baseDiagonal = expression; break;
            case BaseArea: this.baseArea = expression; break;
            case SpaceDiagonalAndBaseAngle: this.spaceDiagonalAndBaseAngle = expression; break;
            case SpaceDiagonalAndHeightAngle: this.spaceDiagonalAndHeightAngle = expression; break;
            case FaceDiagonalAndBaseAngle: this.faceDiagonalAndBaseAngle = expression; break;
            case FaceDiagonalAndHeightAngle: this.faceDiagonalAndHeightAngle = expression; break;
            default: break;
        }
    }

    @Override
    public Validation createResult(int row, Expression expression) {
        // Validates an entered value for a row. recalculateRow runs before buildResult, so the
        // limits are built from the fields as they stand after that call. On success the value
        // goes through the matching setter and null is returned; on failure the Validation
        // carrying the errors is returned and no field is changed.
        PrismQuantity prismQuantity = PrismQuantity.values()[row];
        Validation validation;
        recalculateRow(row);
        validation = buildResult(row, expression);
        // An accepted value's Validation is dropped, so callers receive null for success,
        // including for a row without a case.
        if (!validation.hasErrors()) {
            switch (prismQuantity) {
                case SideLength: setSideLength(expression); validation = null; break;
                case Height: setHeight(expression); validation = null; break;
                case Area: setSecond(expression); validation = null; break;
                case Volume: setVolume(expression); validation = null; break;
                case SpaceDiagonal: setSpaceDiagonal(expression); validation = null; break;
                case FaceDiagonal: setFaceDiagonal(expression); validation = null; break;
                case FaceArea: setFaceArea(expression); validation = null; break;
                case BaseDiagonal: setBaseDiagonal(expression); validation = null; break;
                case BaseArea: setBaseArea(expression); validation = null; break;
                case SpaceDiagonalAndBaseAngle: setSpaceDiagonalAndBaseAngle(expression); validation = null; break;
                case SpaceDiagonalAndHeightAngle: setSpaceDiagonalAndHeightAngle(expression); validation = null; break;
                case FaceDiagonalAndBaseAngle: setFaceDiagonalAndBaseAngle(expression); validation = null; break;
                case FaceDiagonalAndHeightAngle: setFaceDiagonalAndHeightAngle(expression); validation = null; break;
                default: validation = null; break;
            }
        }
        return validation;
    }

    /**
     * Gathers the allowed range for the row from the quantities already known, then lets
     * checkRange add messages to a Validation created for the row's cell. A null expression
     * returns that Validation with no checks at all. A value whose Bounds scale is NaN or infinite
     * gets a single translated error message and skips the range check.
     */
    private Validation buildResult(int row, Expression expression) {
        Validation validation;
        PrismQuantity prismQuantity = PrismQuantity.values()[row];
        validation = new Validation(row, data.getCell(row));
        if (expression != null) {
            // Bounds is seeded from the numeric value of the expression; the cases below adjust
            // its min and max before the single range check at the end.
            Bounds bounds = new Bounds(expression.evaluate());
            if (!Double.isNaN(bounds.getScale()) && !Double.isInfinite(bounds.getScale())) {
                // A non-positive scale pins the lower limit to 0, inclusive, before any geometric
                // limit is applied.
                if (bounds.getScale() <= 0) {
                    bounds.setMin(0);
                    bounds.setMinInclusive(true);
                }
                switch (prismQuantity) {
                    case SideLength:
                        // The other face quantities go into a new local RectangleFigure, which
                        // applies its own limits to the side under the rectangle's index for it;
                        // the member faceSolver is not used, so derivation state in it is left as
                        // it is.
                        if (height != null || faceDiagonal != null || faceArea != null ||
                                faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.Height).ordinal(), height);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceArea).ordinal(), faceArea);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            rectangleFigure.applyBounds(toFaceParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                        // With the total area known, the side is capped at sqrt(2·Area /
                        // baseTerm), the inverse of the side²·baseTerm/2 floor used in the Area
                        // case. Example: if baseTerm evaluated to 4 and Area were 50, the cap
                        // would be sqrt(100 / 4) = 5.
                        if (second != null) {
                            double limit = MathUtils.power(second.evaluate() * 2 / PentagonSolver.baseTerm().evaluate(), 0.5);
                            // The cap is inclusive and is set only when both the Bounds scale and
                            // the current max are at or above the limit.
                            if (bounds.getScale() >= limit && bounds.getMax() >= limit) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    break;
                    // The height belongs to both the lateral rectangle and the diagonal triangle,
                    // so each sub-figure may adjust its range, each only when one of its other
                    // quantities is known.
                    case Height: {
                        if (sideLength != null || faceDiagonal != null || faceArea != null ||
                                faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.SideLength).ordinal(), sideLength);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceArea).ordinal(), faceArea);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            rectangleFigure.applyBounds(toFaceParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                        // A local right-triangle solver takes the base diagonal, the space
                        // diagonal and both space angles; the height is checked under the
                        // triangle's SideA index.
                        if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver triangleSolver = new TriangleSolver(ShapeType.RightTriangle);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            triangleSolver.applyConstraints(toTriangleParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                    }
                    break;
                    // Three separate floors for the total area: 2·baseArea, 5·faceArea and
                    // side²·baseTerm/2. Each raises min only when its limit is at least the
                    // current min and at least the scale, so among the floors that apply the
                    // largest one wins. Example: baseArea 10 and faceArea 6 give floors 20 and 30,
                    // and min ends at 30 when the scale is at most 30.
                    case Area:
                        if (baseArea != null) {
                            // Two bases are part of the total, so the total is at least twice the
                            // base area.
                            double limit = baseArea.evaluate() * 2;
                            if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (faceArea != null) {
                            // Five lateral faces are part of the total, so the total is at least
                            // five times one face.
                            double limit = faceArea.evaluate() * 5;
                            if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (sideLength != null) {
                            // The side-based floor uses MathUtils.power for the square and the
                            // evaluated baseTerm from PentagonSolver.
                            double limit = MathUtils.power(sideLength.evaluate(), 2) * PentagonSolver.baseTerm().evaluate() / 2;
                            if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                    break;
                    // Only the triangle limits the space diagonal; no face or base limit is
                    // applied here.
                    case SpaceDiagonal: {
                        if (baseDiagonal != null || height != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver triangleSolver = new TriangleSolver(ShapeType.RightTriangle);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.Height).ordinal(), height);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            triangleSolver.applyConstraints(toTriangleParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                    }
                    break;
                    case FaceDiagonal: {
                        // The face diagonal is checked only against the rectangle, under its
                        // Diagonal index.
                        if (height != null || sideLength != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.SideLength).ordinal(), sideLength);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.Height).ordinal(), height);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceArea).ordinal(), faceArea);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            rectangleFigure.applyBounds(toFaceParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                    }
                    break;
                    case FaceArea: {
                        // The face area is first checked against the rectangle, under its Area
                        // index.
                        if (height != null || faceDiagonal != null || sideLength != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.SideLength).ordinal(), sideLength);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.Height).ordinal(), height);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            rectangleFigure.applyBounds(toFaceParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                        if (second != null) {
                            // One face is at most one fifth of the total area; for example, Area
                            // 50 caps the face at 10, inclusive.
                            double limit = second.evaluate() / 5;
                            if (bounds.getScale() >= limit && bounds.getMax() >= limit) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    }
                    break;
                    case BaseDiagonal: {
                        // The base diagonal is checked only against the triangle, as its SideB;
                        // the pentagon side is not used to limit it here.
                        if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver triangleSolver = new TriangleSolver(ShapeType.RightTriangle);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.Height).ordinal(), height);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            triangleSolver.applyConstraints(toTriangleParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                    }
                    break;
                    case BaseArea: {
                        if (second != null) {
                            // Two bases fit in the total, so baseArea is capped at Area/2; Area 50
                            // caps it at 25.
                            double limit = second.evaluate() / 2;
                            if (bounds.getScale() >= limit && bounds.getMax() >= limit) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    }
                    break;
                    case SpaceDiagonalAndBaseAngle: {
                        // an angle of the right triangle is at most 90 degrees
                        if (bounds.getScale() >= 90 && bounds.getMax() >= 90) {
                            bounds.setMax(90);
                            bounds.setMaxInclusive(true);
                        }
                        // After the 90 cap, the known triangle values, including the other space
                        // angle, go to a local triangle solver that applies its limits under the
                        // Alpha index.
                        if (baseDiagonal != null || spaceDiagonal != null || height != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver triangleSolver = new TriangleSolver(ShapeType.RightTriangle);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.Height).ordinal(), height);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            triangleSolver.applyConstraints(toTriangleParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                    }
                    break;
                    case SpaceDiagonalAndHeightAngle: {
                        // an angle of the right triangle is at most 90 degrees
                        if (bounds.getScale() >= 90 && bounds.getMax() >= 90) {
                            bounds.setMax(90);
                            bounds.setMaxInclusive(true);
                        }
                        // Same as the case above, with this angle checked under the triangle's
                        // Beta index and the other space angle passed in.
                        if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || height != null) {
                            TriangleSolver triangleSolver = new TriangleSolver(ShapeType.RightTriangle);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.Height).ordinal(), height);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                            triangleSolver.setCell(toTriangleParameter(PrismQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            triangleSolver.applyConstraints(toTriangleParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                    }
                    break;
                    case FaceDiagonalAndBaseAngle: {
                        // Same 90 cap as for the space-diagonal angles, followed by the face
                        // rectangle's limits under its Alpha index.
                        if (bounds.getScale() >= 90 && bounds.getMax() >= 90) {
                            bounds.setMax(90);
                            bounds.setMaxInclusive(true);
                        }
                        if (height != null || faceDiagonal != null || faceArea != null || sideLength != null || faceDiagonalAndHeightAngle != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.SideLength).ordinal(), sideLength);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.Height).ordinal(), height);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceArea).ordinal(), faceArea);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            rectangleFigure.applyBounds(toFaceParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                    }
                    break;
                    case FaceDiagonalAndHeightAngle: {
                        // Beta counterpart of the case above, with the other face angle passed in.
                        if (bounds.getScale() >= 90 && bounds.getMax() >= 90) {
                            bounds.setMax(90);
                            bounds.setMaxInclusive(true);
                        }
                        if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || sideLength != null) {
                            RectangleFigure rectangleFigure = new RectangleFigure();
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.SideLength).ordinal(), sideLength);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.Height).ordinal(), height);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceArea).ordinal(), faceArea);
                            rectangleFigure.setCell(toFaceParameter(PrismQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            rectangleFigure.applyBounds(toFaceParameter(prismQuantity).ordinal(), expression, bounds);
                        }
                    }
                    break;
                    // Volume has no case, so it gets no geometric limit; only the zero floor for a
                    // non-positive scale can apply.
                    default:
                    break;
                }
                // The final limits and their inclusive flags go to checkRange, which adds any
                // messages to validation.
                checkRange(validation, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
            } else {
                validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            }
        }
        return validation;
    }

    @Override
    public void clearCaches() {
        for (Integer row : dirtyRows) {
            setCell(row, null);
        }
        super.clearCaches();
    }

    @Override
    public Expression getCell(int row) {
        // Reads through the getters, with Area answered from the inherited second; a row without a
        // case returns null. As with setCell, the row must be a valid PrismQuantity ordinal.
        PrismQuantity prismQuantity = PrismQuantity.values()[row];
        Expression expression;
        switch (prismQuantity) {
            case SideLength: expression = getSideLength(); break;
            case Height: expression = getHeight(); break;
            case SpaceDiagonal: expression = getSpaceDiagonal(); break;
            case Volume: expression = getVolume(); break;
            case BaseArea: expression = getBaseArea(); break;
            case BaseDiagonal: expression = getBaseDiagonal(); break;
            case FaceArea: expression = getFaceArea(); break;
            case FaceDiagonal: expression = getFaceDiagonal(); break;
            case Area: expression = getSecond(); break;
            case SpaceDiagonalAndBaseAngle: expression = getSpaceDiagonalAndBaseAngle(); break;
            case SpaceDiagonalAndHeightAngle: expression = getSpaceDiagonalAndHeightAngle(); break;
            case FaceDiagonalAndBaseAngle: expression = getFaceDiagonalAndBaseAngle(); break;
            case FaceDiagonalAndHeightAngle: expression = getFaceDiagonalAndHeightAngle(); break;
            default: expression = null;
        }
        return expression;
    }

    @Override
    protected void invalidate() {
        recomputeInputs();
        // Copies are taken so that adding rows to resolved leaves inputRows and dirtyRows
        // unchanged.
        ArrayList<Integer> resolved = (ArrayList)inputRows.clone();
        resolved.addAll((ArrayList)dirtyRows.clone());
        boolean updated;
        do {
            updated = false;
            // Example with side length and height entered: pass 1 derives base diagonal, base
            // area, Area, Volume from side and height, face diagonal, both face angles and face
            // area. Pass 2, now seeing the base diagonal, derives the space diagonal and both
            // space angles from base diagonal and height. Pass 3 matches nothing and the loop
            // ends.
            if (canDerive(PrismQuantity.SideLength, resolved)) { markDirty(PrismQuantity.SideLength.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.BaseDiagonal, resolved)) { markDirty(PrismQuantity.BaseDiagonal.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.BaseArea, resolved)) { markDirty(PrismQuantity.BaseArea.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.Height, resolved)) { markDirty(PrismQuantity.Height.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.SpaceDiagonal, resolved)) { markDirty(PrismQuantity.SpaceDiagonal.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.SpaceDiagonalAndBaseAngle, resolved)) { markDirty(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.SpaceDiagonalAndHeightAngle, resolved)) { markDirty(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.Area, resolved)) { markDirty(PrismQuantity.Area.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.Volume, resolved)) { markDirty(PrismQuantity.Volume.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.FaceDiagonal, resolved)) { markDirty(PrismQuantity.FaceDiagonal.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.FaceDiagonalAndBaseAngle, resolved)) { markDirty(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.FaceDiagonalAndHeightAngle, resolved)) { markDirty(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal()); updated = true; }
            if (canDerive(PrismQuantity.FaceArea, resolved)) { markDirty(PrismQuantity.FaceArea.ordinal()); updated = true; }
            // Only at this point do rows marked during the pass become visible to canDerive.
            resolved.addAll((ArrayList)dirtyRows.clone());
        } while (updated);
    }

    /**
     * Returns false at once for a row already in resolved. Otherwise each case is an else-if chain
     * in priority order, and only the first rule whose operands are all in resolved runs. The
     * return value records that a rule matched, not that a value was stored: when a solver's
     * sub-solver yields nothing, the row's field is left as it was, yet invalidate still marks the
     * row.
     */
    private boolean canDerive(PrismQuantity prismQuantity, ArrayList<Integer> resolved) {
        boolean updated = false;
        if (!resolved.contains(prismQuantity.ordinal())) {
            switch (prismQuantity) {
                case SideLength:
                    // The side comes from the base first (diagonal, then area, through the
                    // pentagon), then from volume with height, and then from the lateral
                    // rectangle, pairing the height or the face diagonal with a second face
                    // quantity.
                    if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal())) { solveSideFromDiagonal(); updated = true;}
                    else if (resolved.contains(PrismQuantity.BaseArea.ordinal())) { solveSideFromBaseArea(); updated = true; }
                    else if (resolved.contains(PrismQuantity.Volume.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveFromVolume(prismQuantity, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.FaceArea.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.FaceArea); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonal.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.FaceDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.FaceDiagonal.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.FaceDiagonal, PrismQuantity.FaceDiagonalAndBaseAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.FaceDiagonal.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.FaceDiagonal, PrismQuantity.FaceDiagonalAndHeightAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.FaceDiagonalAndBaseAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.FaceDiagonalAndHeightAngle); updated = true; }
                break;
                case BaseDiagonal:
                    // A known side gives the base diagonal through the pentagon; otherwise two of
                    // height, space diagonal and the space angles give it through the triangle.
                    if (resolved.contains(PrismQuantity.SideLength.ordinal())) { solveBaseDiagonalFromSide(); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonal.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonal, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndBaseAngle, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndHeightAngle, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.SpaceDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndBaseAngle, PrismQuantity.SpaceDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.SpaceDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndHeightAngle, PrismQuantity.SpaceDiagonal); updated = true; }
                break;
                case BaseArea:
                    // Base area from the side through the pentagon, from volume and height as V /
                    // h, or from total and face area as (Area − 5·face) / 2.
                    if (resolved.contains(PrismQuantity.SideLength.ordinal())) { solveBaseAreaFromSide(); updated = true; }
                    else if (resolved.contains(PrismQuantity.Volume.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveFromVolume(prismQuantity, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.Area.ordinal()) && resolved.contains(PrismQuantity.FaceArea.ordinal())) { solveBaseAreaFromAreaAndFace(); updated = true; }
                break;
                case Height:
                    // The height has the most routes: volume over base area or side, the rectangle
                    // with the side, the diagonal triangle, the face diagonal with a face angle,
                    // the side with a face angle, and last the total area with the side.
                    if (resolved.contains(PrismQuantity.Volume.ordinal()) && resolved.contains(PrismQuantity.BaseArea.ordinal())) { solveFromVolume(prismQuantity, PrismQuantity.BaseArea); updated = true; }
                    else if (resolved.contains(PrismQuantity.Volume.ordinal()) && resolved.contains(PrismQuantity.SideLength.ordinal())) { solveFromVolume(prismQuantity, PrismQuantity.SideLength); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.FaceArea.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.SideLength, PrismQuantity.FaceArea); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonal.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.SideLength, PrismQuantity.FaceDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonal.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonal, PrismQuantity.BaseDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.SpaceDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndBaseAngle, PrismQuantity.SpaceDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.SpaceDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndHeightAngle, PrismQuantity.SpaceDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndBaseAngle, PrismQuantity.BaseDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndHeightAngle, PrismQuantity.BaseDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.FaceDiagonal.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.FaceDiagonal, PrismQuantity.FaceDiagonalAndBaseAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.FaceDiagonal.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.FaceDiagonal, PrismQuantity.FaceDiagonalAndHeightAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.SideLength, PrismQuantity.FaceDiagonalAndBaseAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.SideLength, PrismQuantity.FaceDiagonalAndHeightAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.Area.ordinal())) { solveHeightFromAreaAndSide(); updated = true; }
                break;
                case SpaceDiagonal:
                    // The space diagonal is the triangle's third side; it needs the height or the
                    // base diagonal, together with the other side or a space angle.
                    if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.BaseDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndBaseAngle, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndHeightAngle, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndBaseAngle, PrismQuantity.BaseDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonalAndHeightAngle, PrismQuantity.BaseDiagonal); updated = true; }
                break;
                case SpaceDiagonalAndBaseAngle:
                    // The complementary angle alone is enough and is tried first; the pairs of
                    // triangle sides follow.
                    if (resolved.contains(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal())) { solveTriangleParameterFromOne(prismQuantity, PrismQuantity.SpaceDiagonalAndHeightAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonal.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonal, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.BaseDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonal.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonal, PrismQuantity.BaseDiagonal); updated = true; }
                break;
                case SpaceDiagonalAndHeightAngle:
                    if (resolved.contains(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())) { solveTriangleParameterFromOne(prismQuantity, PrismQuantity.SpaceDiagonalAndBaseAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonal.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonal, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.BaseDiagonal); updated = true; }
                    else if (resolved.contains(PrismQuantity.BaseDiagonal.ordinal()) && resolved.contains(PrismQuantity.SpaceDiagonal.ordinal())) { solveFromTwoTriangleParameters(prismQuantity, PrismQuantity.SpaceDiagonal, PrismQuantity.BaseDiagonal); updated = true; }
                break;
                case FaceDiagonal:
                    // The face diagonal needs any two of side, height and face area, or the height
                    // or side with a face angle.
                    if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.SideLength, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.FaceArea.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.SideLength, PrismQuantity.FaceArea); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.FaceArea.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.FaceArea); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.FaceDiagonalAndBaseAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.FaceDiagonalAndHeightAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.SideLength, PrismQuantity.FaceDiagonalAndBaseAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.SideLength, PrismQuantity.FaceDiagonalAndHeightAngle); updated = true; }
                break;
                case FaceDiagonalAndBaseAngle:
                    // As with the space angles, the other face angle alone is tried first, then
                    // pairs of rectangle quantities; the searched angle is passed first, ahead of
                    // its two sources.
                    if (resolved.contains(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal())) { solveFaceParameterFromOne(prismQuantity, PrismQuantity.FaceDiagonalAndHeightAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonal.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.FaceDiagonal, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.SideLength); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonal.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.FaceDiagonal, PrismQuantity.SideLength); updated = true; }
                break;
                case FaceDiagonalAndHeightAngle:
                    if (resolved.contains(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal())) { solveFaceParameterFromOne(prismQuantity, PrismQuantity.FaceDiagonalAndBaseAngle); updated = true; }
                    else if (resolved.contains(PrismQuantity.Height.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonal.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.FaceDiagonal, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.Height, PrismQuantity.SideLength); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.FaceDiagonal.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.FaceDiagonal, PrismQuantity.SideLength); updated = true; }
                break;
                case FaceArea:
                    // Face area from side and height through the rectangle, or as (Area − 2·base)
                    // / 5 from the totals.
                    if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveFromTwoParameters(prismQuantity, PrismQuantity.SideLength, PrismQuantity.Height); updated = true; }
                    else if (resolved.contains(PrismQuantity.Area.ordinal()) && resolved.contains(PrismQuantity.BaseArea.ordinal())) { solveFaceAreaFromAreaAndBase(); updated = true; }
                break;
                case Volume:
                    // The base-area form of the volume is preferred over the side form when both
                    // are available.
                    if (resolved.contains(PrismQuantity.BaseArea.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveVolume(PrismQuantity.BaseArea); updated = true; }
                    else if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveVolume(PrismQuantity.SideLength); updated = true; }
                break;
                case Area:
                    // The side-and-height form of the total area is preferred over bases plus
                    // faces.
                    if (resolved.contains(PrismQuantity.SideLength.ordinal()) && resolved.contains(PrismQuantity.Height.ordinal())) { solveAreaFromSideAndHeight(); updated = true; }
                    else if (resolved.contains(PrismQuantity.FaceArea.ordinal()) && resolved.contains(PrismQuantity.BaseArea.ordinal())) { solveAreaFromBaseAndFace(); updated = true; }
                break;
                default:
                break;
            }
        }
        return updated;
    }

    /**
     * Each closed-form solver appends three nodes to the row's result between beginEdit and
     * endEdit: the formula, the formula with values, and the formatted value; resetFormulas names
     * the rows the result was built from. Here Area = 2·baseArea + 5·faceArea, so base 10 and face
     * 6 give 50. The value is written straight to second, which bypasses setSecond and its change
     * report.
     */
    public void solveAreaFromBaseAndFace() {
        if (baseArea != null && faceArea != null) {
            int row = PrismQuantity.Area.ordinal();
            beginEdit(row);
            // step 1
            getResult(row).addNode(new TokenNode(formulas.areaFromFaces()));
            resetFormulas(row, new int[] { PrismQuantity.BaseArea.ordinal(), PrismQuantity.FaceArea.ordinal() });
            // step 2
            getResult(row).addNode(new TokenNode(formulas.areaFromFaces(baseArea, faceArea)));
            // step 3
            second = Sum.sum(Sum.product(baseArea, new Fraction2(2)), Sum.product(faceArea, new Fraction2(5)));
            getResult(row).addNode(new TokenNode(formulas.format(row, second)));
            endEdit(row);
        }
    }

    /**
     * Rearranges the total-area formula: baseArea = (Area − 5·faceArea) · 1/2. Area 50 and face 6
     * give (50 − 30) / 2 = 10.
     */
    public void solveBaseAreaFromAreaAndFace() {
        if (second != null && faceArea != null) {
            int row = PrismQuantity.BaseArea.ordinal();
            beginEdit(row);
            // step 1
            getResult(row).addNode(new TokenNode(formulas.baseAreaFromFaces()));
            resetFormulas(row, new int[] { PrismQuantity.Area.ordinal(), PrismQuantity.FaceArea.ordinal() });
            // step 2
            getResult(row).addNode(new TokenNode(formulas.baseAreaFromFaces(second, faceArea)));
            // step 3
            baseArea = Sum.sum(second, Sum.product(faceArea, new Fraction2(-5)));
            baseArea = Sum.product(baseArea, new Fraction2(1, 2));
            getResult(row).addNode(new TokenNode(formulas.format(row, baseArea)));
            endEdit(row);
        }
    }

    /**
     * faceArea = (Area − 2·baseArea) · 1/5; Area 50 and base 10 give (50 − 20) / 5 = 6.
     */
    public void solveFaceAreaFromAreaAndBase() {
        if (second != null && baseArea != null) {
            int row = PrismQuantity.FaceArea.ordinal();
            beginEdit(row);
            // step 1
            getResult(row).addNode(new TokenNode(formulas.faceAreaFromFaces()));
            resetFormulas(row, new int[] { PrismQuantity.Area.ordinal(), PrismQuantity.BaseArea.ordinal() });
            // step 2
            getResult(row).addNode(new TokenNode(formulas.faceAreaFromFaces(second, baseArea)));
            // step 3
            faceArea = Sum.sum(second, Sum.product(baseArea, new Fraction2(-2)));
            faceArea = Sum.product(faceArea, new Fraction2(1, 5));
            getResult(row).addNode(new TokenNode(formulas.format(row, faceArea)));
            endEdit(row);
        }
    }

    /**
     * Area = Sum.scale(side, Fraction(2)) · 1/2 · baseTerm + 5·side·height. The first term is
     * twice the base that solveVolume builds from the side, and the second term is the five
     * side-by-height faces.
     */
    public void solveAreaFromSideAndHeight() {
        if (sideLength != null && height != null) {
            int row = PrismQuantity.Area.ordinal();
            beginEdit(row);
            // step 1
            getResult(row).addNode(new TokenNode(formulas.areaFromSideLength()));
            resetFormulas(row, new int[] { PrismQuantity.SideLength.ordinal(), PrismQuantity.Height.ordinal() });
            // step 2
            getResult(row).addNode(new TokenNode(formulas.areaFromSideLength(sideLength, height)));
            // step 3
            second = Sum.sum(Sum.product(
                Sum.product(Sum.scale(sideLength, new Fraction(2)), new Fraction2(1, 2)), PentagonSolver.baseTerm()),
                Sum.product(sideLength, height, new Fraction2(5))
            );
            getResult(row).addNode(new TokenNode(formulas.format(row, second)));
            endEdit(row);
        }
    }

    /**
     * Solves the expression built in solveAreaFromSideAndHeight for the height: h = (2·Area −
     * Sum.scale(side, Fraction(2))·baseTerm) / (10·side). The quotient is simplified before it is
     * stored in height.
     */
    public void solveHeightFromAreaAndSide() {
        if (sideLength != null && second != null) {
            int row = PrismQuantity.Height.ordinal();
            beginEdit(row);
            // step 1
            getResult(row).addNode(new TokenNode(formulas.heightFromArea()));
            resetFormulas(row, new int[] { PrismQuantity.Area.ordinal(), PrismQuantity.SideLength.ordinal() });
            // step 2
            getResult(row).addNode(new TokenNode(formulas.heightFromArea(second, sideLength)));
            // step 3
            Expression base = Sum.product(Sum.scale(sideLength, new Fraction(2)), PentagonSolver.baseTerm());
            Expression operand = Sum.sum(Sum.product(second, new Fraction2(2)), Sum.negate(base));
            Sum quotient = new Sum(operand, Sum.Operator.Division);
            quotient.addOperand(Sum.product(sideLength, new Fraction2(10)));
            quotient.simplify();
            height = quotient;
            getResult(row).addNode(new TokenNode(formulas.format(row, height)));
            endEdit(row);
        }
    }

    /**
     * Volume is base area times height, or from the side: Sum.scale(side, Fraction(2)) · 1/4 ·
     * baseTerm · height. Any basis other than SideLength reads baseArea. Nothing is written when
     * the chosen operand or the height is null. Example: base 10 and height 3 give 30.
     */
    public void solveVolume(PrismQuantity basis) {
        Expression operand = basis == PrismQuantity.SideLength ? sideLength : baseArea;
        if (operand != null && height != null) {
            int row = PrismQuantity.Volume.ordinal();
            beginEdit(row);
            // step 1
            if (basis == PrismQuantity.SideLength) {
                getResult(row).addNode(new TokenNode(formulas.volume()));
                resetFormulas(row, new int[] { basis.ordinal(), PrismQuantity.Height.ordinal() });
                // step 2
                getResult(row).addNode(new TokenNode(formulas.volume(operand, height)));
                // step 3
                volume = Sum.product(Sum.product(
                    Sum.product(Sum.scale(operand, new Fraction(2)), new Fraction2(1, 4)), PentagonSolver.baseTerm()), height);
            } else {
                getResult(row).addNode(new TokenNode(formulas.volumeFromBaseAndHeight()));
                resetFormulas(row, new int[] { basis.ordinal(), PrismQuantity.Height.ordinal() });
                // step 2
                getResult(row).addNode(new TokenNode(formulas.volumeFromBaseAndHeight(operand, height)));
                // step 3
                volume = Sum.product(operand, height);
            }
            getResult(row).addNode(new TokenNode(formulas.format(row, volume)));
            endEdit(row);
        }
    }

    /**
     * Divides the volume by a known factor. The side case uses 4·V over height·baseTerm with a
     * Fraction(1, 2) passed to the quotient, and it reads height directly, which matches its only
     * pairing in canDerive, volume with height. Height from the side uses 4·V / (Sum.scale(side,
     * Fraction(2))·baseTerm). Every other pairing is a plain V / basis on copies: V 30 and base 10
     * give height 3, and V 30 and height 3 give base area 10.
     */
    public void solveFromVolume(PrismQuantity searchedPrismQuantity, PrismQuantity basisPrismQuantity) {
        Expression basis;
        if (basisPrismQuantity == PrismQuantity.SideLength) basis = sideLength;
        else if (basisPrismQuantity == PrismQuantity.Height) basis = height;
        else basis = baseArea;
        if (basis != null && volume != null) {
            int row = searchedPrismQuantity.ordinal();
            beginEdit(row);
            // step 1
            Expression solution;
            if (searchedPrismQuantity == PrismQuantity.SideLength) {
                getResult(row).addNode(new TokenNode(formulas.sideLengthFromVolume()));
                resetFormulas(row, new int[] { basisPrismQuantity.ordinal(), PrismQuantity.Volume.ordinal() });
                // step 2
                getResult(row).addNode(new TokenNode(formulas.sideLengthFromVolume(volume, basis)));
                // step 3
                Sum quotient = new Sum(Sum.product(volume, new Fraction2(4)), Sum.Operator.Division, new Fraction(1, 2));
                quotient.addOperand(Sum.product(height, PentagonSolver.baseTerm()));
                quotient.simplify();
                solution = quotient;
            } else if (basisPrismQuantity == PrismQuantity.SideLength && searchedPrismQuantity == PrismQuantity.Height) {
                getResult(row).addNode(new TokenNode(formulas.heightFromVolume()));
                resetFormulas(row, new int[] { basisPrismQuantity.ordinal(), PrismQuantity.Volume.ordinal() });
                // step 2
                getResult(row).addNode(new TokenNode(formulas.heightFromVolume(volume, basis)));
                // step 3
                Sum quotient = new Sum(Sum.product(volume, new Fraction2(4)), Sum.Operator.Division);
                quotient.addOperand(Sum.product(Sum.scale(sideLength, new Fraction(2)), PentagonSolver.baseTerm()));
                quotient.simplify();
                solution = quotient;
            } else {
                getResult(row).addNode(new TokenNode(formulas.formulaFor(row)));
                resetFormulas(row, new int[] { basisPrismQuantity.ordinal(), PrismQuantity.Volume.ordinal() });
                // step 2
                getResult(row).addNode(new TokenNode(formulas.formulaFor(row, volume, basis)));
                // step 3
                Sum quotient = new Sum(volume.copy(), Sum.Operator.Division);
                quotient.addOperand(basis.copy());
                quotient.simplify();
                solution = quotient;
            }
            // solution found
            setCell(row, solution);
            getResult(row).addNode(new TokenNode(formulas.format(row, solution)));
            endEdit(row);
        }
    }

    /**
     * Base area from the side through the pentagon: the side is entered as the pentagon's Side. If
     * the pentagon fills its Area cell, that result's first node opens this row's steps and the
     * whole result is copied after the value is stored; if it does not, the row is left untouched.
     * The three other pentagon solvers below follow the same pattern.
     */
    public void solveBaseAreaFromSide() {
        if (sideLength != null) {
            initPolygonSolver();
            if (polygonSolver != null) {
                int row = PrismQuantity.BaseArea.ordinal();
                polygonSolver.createResult(PentagonProperty.Side.ordinal(), sideLength);
                if (polygonSolver.getCell(PentagonProperty.Area.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(polygonSolver.getResult(PentagonProperty.Area.ordinal()).getNode(0));
                    resetFormulas(row, new int[] { PrismQuantity.SideLength.ordinal() });
                    setCell(row, polygonSolver.getCell(PentagonProperty.Area.ordinal()));
                    copyResultsWithDefault(row, polygonSolver.getResult(PentagonProperty.Area.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Same pattern as solveBaseAreaFromSide, reading the pentagon's Diagonal.
     */
    public void solveBaseDiagonalFromSide() {
        if (sideLength != null) {
            initPolygonSolver();
            if (polygonSolver != null) {
                int row = PrismQuantity.BaseDiagonal.ordinal();
                polygonSolver.createResult(PentagonProperty.Side.ordinal(), sideLength);
                if (polygonSolver.getCell(PentagonProperty.Diagonal.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(polygonSolver.getResult(PentagonProperty.Diagonal.ordinal()).getNode(0));
                    resetFormulas(row, new int[] { PrismQuantity.SideLength.ordinal() });
                    setCell(row, polygonSolver.getCell(PentagonProperty.Diagonal.ordinal()));
                    copyResultsWithDefault(row, polygonSolver.getResult(PentagonProperty.Diagonal.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Runs the shared lateral-face rectangle with two known prism quantities and copies the
     * searched one back. All three quantities must be face quantities, because toFaceParameter
     * returns null for any other and ordinal() on null throws. initFaceSolver clears the rectangle
     * first, so only these two values are present in it.
     */
    public void solveFromTwoParameters(PrismQuantity searchedPrismQuantity, PrismQuantity firstPrismQuantity, PrismQuantity secondPrismQuantity) {
        Expression firstExpression = getCell(firstPrismQuantity.ordinal());
        Expression secondExpression = getCell(secondPrismQuantity.ordinal());
        if (firstExpression != null && secondExpression != null) {
            initFaceSolver();
            if (faceSolver != null) {
                int targetRow = searchedPrismQuantity.ordinal();

                RectangleValue firstParameter = toFaceParameter(firstPrismQuantity);
                RectangleValue secondParameter = toFaceParameter(secondPrismQuantity);
                RectangleValue target = toFaceParameter(searchedPrismQuantity);

                // The first quantity is entered before the second; the target cell is read only
                // after both are in.
                faceSolver.createResult(firstParameter.ordinal(), firstExpression);
                faceSolver.createResult(secondParameter.ordinal(), secondExpression);
                if (faceSolver.getCell(target.ordinal()) != null) {
                    beginEdit(targetRow);
                    getResult(targetRow).addNode(faceSolver.getResult(target.ordinal()).getNode(0));
                    resetFormulas(targetRow, new int[] { firstPrismQuantity.ordinal(), secondPrismQuantity.ordinal() });
                    setCell(targetRow, faceSolver.getCell(target.ordinal()));
                    copyResultsWithDefault(targetRow, faceSolver.getResult(target.ordinal()), 0);
                    endEdit(targetRow);
                }
            }
        }
    }

    /**
     * Derives one face quantity from a single other one; canDerive uses it only for the
     * complementary face angle. The rectangle is cleared by initFaceSolver before the source is
     * entered.
     */
    public void solveFaceParameterFromOne(PrismQuantity searchedPrismQuantity, PrismQuantity sourcePrismQuantity) {
        Expression source = getCell(sourcePrismQuantity.ordinal());
        if (source != null) {
            initFaceSolver();
            if (faceSolver != null) {
                int row = searchedPrismQuantity.ordinal();
                RectangleValue sourceParameter = toFaceParameter(sourcePrismQuantity);
                RectangleValue searchedParameter = toFaceParameter(searchedPrismQuantity);
                // a derived source brings its own solution steps into the face solver
                if (!inputRows.contains(sourcePrismQuantity.ordinal())) {
                    faceSolver.beginEdit(sourceParameter.ordinal());
                    faceSolver.copyResultsWithDefault(sourceParameter.ordinal(), getResult(sourcePrismQuantity.ordinal()), 0);
                    faceSolver.endEdit(sourceParameter.ordinal());
                }

                // The source value is entered after its steps, if any, have been copied into the
                // same rectangle cell.
                faceSolver.createResult(sourceParameter.ordinal(), source);
                if (faceSolver.getCell(searchedParameter.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(faceSolver.getResult(searchedParameter.ordinal()).getNode(0));
                    resetFormulas(row, new int[] { sourcePrismQuantity.ordinal() });
                    setCell(row, faceSolver.getCell(searchedParameter.ordinal()));
                    copyResultsWithDefault(row, faceSolver.getResult(searchedParameter.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Triangle counterpart of solveFromTwoParameters: each quantity must be the height, the base
     * diagonal, the space diagonal or a space angle, the only ones toTriangleParameter maps.
     * initTriangleSolver clears the triangle before the two values are entered.
     */
    public void solveFromTwoTriangleParameters(PrismQuantity searchedPrismQuantity, PrismQuantity firstPrismQuantity, PrismQuantity secondPrismQuantity) {
        Expression firstExpression = getCell(firstPrismQuantity.ordinal());
        Expression secondExpression = getCell(secondPrismQuantity.ordinal());
        if (firstExpression != null && secondExpression != null) {
            initTriangleSolver();
            if (triangleSolver != null) {
                int targetRow = searchedPrismQuantity.ordinal();

                TriangleQuantity firstParameter = toTriangleParameter(firstPrismQuantity);
                TriangleQuantity secondParameter = toTriangleParameter(secondPrismQuantity);
                TriangleQuantity target = toTriangleParameter(searchedPrismQuantity);

                triangleSolver.createResult(firstParameter.ordinal(), firstExpression);
                triangleSolver.createResult(secondParameter.ordinal(), secondExpression);
                if (triangleSolver.getCell(target.ordinal()) != null) {
                    beginEdit(targetRow);
                    getResult(targetRow).addNode(triangleSolver.getResult(target.ordinal()).getNode(0));
                    resetFormulas(targetRow, new int[] { firstPrismQuantity.ordinal(), secondPrismQuantity.ordinal() });
                    setCell(targetRow, triangleSolver.getCell(target.ordinal()));
                    copyResultsWithDefault(targetRow, triangleSolver.getResult(target.ordinal()), 0);
                    endEdit(targetRow);
                }
            }
        }
    }

    /**
     * Single-source triangle derivation, which canDerive uses only for the complementary space
     * angle; only the source value is entered, and the source row's own steps are not copied into
     * the triangle.
     */
    public void solveTriangleParameterFromOne(PrismQuantity searchedPrismQuantity, PrismQuantity sourcePrismQuantity) {
        Expression source = getCell(sourcePrismQuantity.ordinal());
        if (source != null) {
            initTriangleSolver();
            if (triangleSolver != null) {
                int row = searchedPrismQuantity.ordinal();
                TriangleQuantity sourceParameter = toTriangleParameter(sourcePrismQuantity);
                TriangleQuantity searchedParameter = toTriangleParameter(searchedPrismQuantity);

                triangleSolver.createResult(sourceParameter.ordinal(), source);
                if (triangleSolver.getCell(searchedParameter.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(triangleSolver.getResult(searchedParameter.ordinal()).getNode(0));
                    resetFormulas(row, new int[] { sourcePrismQuantity.ordinal() });
                    setCell(row, triangleSolver.getCell(searchedParameter.ordinal()));
                    copyResultsWithDefault(row, triangleSolver.getResult(searchedParameter.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Side from the base diagonal through the pentagon, the first rule canDerive tries for the
     * side.
     */
    public void solveSideFromDiagonal() {
        if (baseDiagonal != null) {
            initPolygonSolver();
            if (polygonSolver != null) {
                int row = PrismQuantity.SideLength.ordinal();
                polygonSolver.createResult(PentagonProperty.Diagonal.ordinal(), baseDiagonal);
                if (polygonSolver.getCell(PentagonProperty.Side.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(polygonSolver.getResult(PentagonProperty.Side.ordinal()).getNode(0));
                    resetFormulas(row, new int[] { PrismQuantity.BaseDiagonal.ordinal() });
                    setCell(row, polygonSolver.getCell(PentagonProperty.Side.ordinal()));
                    copyResultsWithDefault(row, polygonSolver.getResult(PentagonProperty.Side.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Side from the base area through the pentagon, tried after the diagonal.
     */
    public void solveSideFromBaseArea() {
        if (baseArea != null) {
            initPolygonSolver();
            if (polygonSolver != null) {
                int row = PrismQuantity.SideLength.ordinal();
                polygonSolver.createResult(PentagonProperty.Area.ordinal(), baseArea);
                if (polygonSolver.getCell(PentagonProperty.Side.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(polygonSolver.getResult(PentagonProperty.Side.ordinal()).getNode(0));
                    resetFormulas(row, new int[] { PrismQuantity.BaseArea.ordinal() });
                    setCell(row, polygonSolver.getCell(PentagonProperty.Side.ordinal()));
                    copyResultsWithDefault(row, polygonSolver.getResult(PentagonProperty.Side.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Builds the formula reference: named groups for volume, total area, the pentagon base, the
     * face rectangle and the remaining rearranged formulas, each holding formula tokens without
     * values. It calls initPolygonSolver and initFaceSolver, which clear those sub-solvers if they
     * already exist, so it must not run between a sub-solver's createResult and the read of its
     * result.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> merged = new ArrayList<>();
        NodeGroup priCondition = new NodeGroup();
        priCondition.setName(Translator.translate("Objętość"));
        priCondition.addNode(new TokenNode(formulas.volumeFromBaseAndHeight()));
        priCondition.addNode(new TokenNode(formulas.volume()));
        merged.add(priCondition);
        NodeGroup secCondition = new NodeGroup();
        secCondition.setName(Translator.translate("Pole powierzchni"));
        secCondition.addNode(new TokenNode(formulas.areaFromFaces()));
        secCondition.addNode(new TokenNode(formulas.areaFromSideLength()));
        merged.add(secCondition);
        NodeGroup faceGroup = new NodeGroup();
        faceGroup.setName(Translator.translate("Pole podstawy"));
        initPolygonSolver();
        faceGroup.addNode(new TokenNode(polygonSolver.getFormulas().areaFromSide()));
        merged.add(faceGroup);
        NodeGroup areaGroup = new NodeGroup();
        areaGroup.setName(Translator.translate("Pole powierzchni bocznej"));
        initFaceSolver();
        // The rectangle's area steps come first, then its side-from-diagonal steps for SideA (the
        // prism side) and SideB (the height).
        areaGroup.addNode(new TokenNode(faceSolver.getFormulas().areaSteps(), 1));
        areaGroup.addNode(new TokenNode(faceSolver.getFormulas().sideFromDiagonalSteps(RectangleValue.SideA.ordinal())));
        areaGroup.addNode(new TokenNode(faceSolver.getFormulas().sideFromDiagonalSteps(RectangleValue.SideB.ordinal())));
        merged.add(areaGroup);
        NodeGroup extraGroup = new NodeGroup();
        extraGroup.setName(Translator.translate("Wzory uzupełniające"));
        extraGroup.addNode(new TokenNode(formulas.sideLengthFromVolume()));
        extraGroup.addNode(new TokenNode(formulas.heightFromVolume()));
        extraGroup.addNode(new TokenNode(formulas.heightFromArea()));
        merged.add(extraGroup);
        return merged;
    }

    /**
     * On first call, creates the pentagon from its symbol map and fills its Side, Area and
     * Diagonal entries with the prism's side length, base area and base diagonal entries; later
     * calls only clear it, so this mapping is fixed when the solver is created.
     */
    private void initPolygonSolver() {
        if (polygonSolver == null) {
            CellStore template = PentagonFormulas.createSymbolMap();
            template.putEntry(PentagonProperty.Side.ordinal(), data.getEntry(PrismQuantity.SideLength.ordinal()));
            template.putEntry(PentagonProperty.Area.ordinal(), data.getEntry(PrismQuantity.BaseArea.ordinal()));
            template.putEntry(PentagonProperty.Diagonal.ordinal(), data.getEntry(PrismQuantity.BaseDiagonal.ordinal()));
            polygonSolver = new PentagonSolver(template);
        } else {
            polygonSolver.clearAll();
        }
    }

    /**
     * Same lazy create-or-clear as initPolygonSolver; the rectangle's SideA, SideB, Area,
     * Diagonal, Alpha and Beta take the entries for side length, height, face area, face diagonal
     * and the two face angles.
     */
    private void initFaceSolver() {
        if (faceSolver == null) {
            CellStore template = RectangleTask.createSettings();
            template.putEntry(RectangleValue.SideA.ordinal(), data.getEntry(PrismQuantity.SideLength.ordinal()));
            template.putEntry(RectangleValue.SideB.ordinal(), data.getEntry(PrismQuantity.Height.ordinal()));
            template.putEntry(RectangleValue.Area.ordinal(), data.getEntry(PrismQuantity.FaceArea.ordinal()));
            template.putEntry(RectangleValue.Diagonal.ordinal(), data.getEntry(PrismQuantity.FaceDiagonal.ordinal()));
            template.putEntry(RectangleValue.Alpha.ordinal(), data.getEntry(PrismQuantity.FaceDiagonalAndBaseAngle.ordinal()));
            template.putEntry(RectangleValue.Beta.ordinal(), data.getEntry(PrismQuantity.FaceDiagonalAndHeightAngle.ordinal()));
            faceSolver = new RectangleFigure(template);
        } else {
            faceSolver.clearAll();
        }
    }

    /**
     * Maps the six face quantities onto the rectangle; every other quantity yields null.
     */
    private RectangleValue toFaceParameter(PrismQuantity quantity) {
        RectangleValue parameter;
        switch (quantity) {
            case SideLength: parameter = RectangleValue.SideA; break;
            case Height: parameter = RectangleValue.SideB; break;
            case FaceDiagonal: parameter = RectangleValue.Diagonal; break;
            case FaceArea: parameter = RectangleValue.Area; break;
            case FaceDiagonalAndBaseAngle: parameter = RectangleValue.Alpha; break;
            case FaceDiagonalAndHeightAngle: parameter = RectangleValue.Beta; break;
            default: parameter = null;
        }
        return parameter;
    }

    /**
     * Right-triangle template created with Gamma; the height is SideA, the base diagonal SideB,
     * and the space diagonal, the hypotenuse of this triangle, is SideC, while the two space
     * angles are Alpha and Beta. Later calls only clear the existing solver.
     */
    private void initTriangleSolver() {
        if (triangleSolver == null) {
            CellStore template = RightTriangleFormulas.createTemplate(TriangleQuantity.Gamma, true);
            template.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(PrismQuantity.Height.ordinal()));
            template.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(PrismQuantity.BaseDiagonal.ordinal()));
            template.putEntry(TriangleQuantity.SideC.ordinal(), data.getEntry(PrismQuantity.SpaceDiagonal.ordinal()));
            template.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(PrismQuantity.SpaceDiagonalAndBaseAngle.ordinal()));
            template.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(PrismQuantity.SpaceDiagonalAndHeightAngle.ordinal()));
            triangleSolver = new TriangleSolver(ShapeType.RightTriangle, template);
        } else {
            triangleSolver.clearAll();
        }
    }

    /**
     * Maps the five triangle quantities; side length, the face quantities, the areas and the
     * volume yield null.
     */
    private TriangleQuantity toTriangleParameter(PrismQuantity quantity) {
        TriangleQuantity parameter;
        switch (quantity) {
            case Height: parameter = TriangleQuantity.SideA; break;
            case SpaceDiagonal: parameter = TriangleQuantity.SideC; break;
            case BaseDiagonal: parameter = TriangleQuantity.SideB; break;
            case SpaceDiagonalAndBaseAngle: parameter = TriangleQuantity.Alpha; break;
            case SpaceDiagonalAndHeightAngle: parameter = TriangleQuantity.Beta; break;
            default: parameter = null;
        }
        return parameter;
    }
}

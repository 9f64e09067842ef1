package app.geometry;

import app.calc.CellStore;
import app.calc.Validation;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction2;
import app.text.Translator;
import java.util.LinkedHashMap;

public class TriangleSolver extends BaseShapeCalculator {

    private enum ShapeKind { Right, Isosceles }

    private PartSolver thirdPart;
    private ShapeKind kind;
    private ElementRelation firstRelation;
    private ElementRelation secondRelation;
    private ElementRelation thirdRelation;
    private ElementRelation fourthRelation;
    private ElementRelation fifthRelation;
    private ElementRelation sixthRelation;
    private ElementRelation seventhRelation;
    private ElementRelation eighthRelation;

    private Expression sideA, sideB, sideC, sideD;
    private Expression diagonal1, diagonal2;
    private Expression alpha, beta;
    private Expression height, segmentX, segmentY;

    private Figure builder;
    private PartSolver firstPart;
    private PartSolver secondPart;
    private Shape shapeType;

    public TriangleSolver() {
        // The no-argument form builds a general trapezoid.
        this(Shape.Trapezoid);
    }

    public TriangleSolver(Shape shape) {
        this.shapeType = shape;
        // For a Shape outside the three trapezoid kinds, data stays null and initialize assigns no
        // builder.
        CellStore data = null;
        switch (shape) {
            case Trapezoid:
                data = Figure.createData();
                break;
            case RightTrapezoid:
                data = RightSolver.createData(Parameter.Alpha, true);
                break;
            case IsoscelesTrapezoid:
                data = IsoscelesSolver.createData(true);
                break;
            default:
                break;
        }
        // initialize reads shapeType, so it must be assigned before this call.
        this.initialize(data);
        this.labels = defaultLabels(shape);
    }

    public TriangleSolver( Shape shape, CellStore data) {
        this(shape, data, defaultLabels(shape));
    }

    public TriangleSolver(Shape shape, CellStore data, LinkedHashMap<Integer, String> labelMap) {
        // shapeType must be set before initialize, which switches on it to choose the builder.
        this.shapeType = shape;
        this.initialize(data);
        this.labels = labelMap;
    }

    private void initialize(CellStore data) {
        this.data = data;
        switch (this.shapeType) {
            case Trapezoid:
                this.builder = new Figure(this.data);
                this.kind = null;
                break;
            case RightTrapezoid:
                // RightSolver is built around alpha, matching the alpha fixed below.
                this.builder = new RightSolver(Parameter.Alpha, this.data);
                // a right trapezoid has a fixed right angle and no offset on that side
                this.alpha = new Fraction2(90L);
                this.segmentX = new Fraction2(0L);
                this.kind = ShapeKind.Right;
                break;
            case IsoscelesTrapezoid:
                this.builder = new IsoscelesSolver(this.data);
                this.kind = ShapeKind.Isosceles;
                break;
            default:
                break;
        }
    }

    private static LinkedHashMap<Integer, String> defaultLabels(Shape shape) {
        // Returns null for any Shape other than the three trapezoid kinds.
        LinkedHashMap<Integer, String> map = null;
        switch (shape) {
            case Trapezoid:
                map = Figure.createLabels();
                break;
            case RightTrapezoid:
                map = RightSolver.createLabels(Parameter.Alpha);
                break;
            case IsoscelesTrapezoid:
                map = IsoscelesSolver.createLabels();
                break;
            default:
                break;
        }
        return map;
    }

    @Override
    public String getTitle() {
        return shapeType == Shape.RightTrapezoid ? Translator.translate("Trapez prostokątny")
                : shapeType == Shape.IsoscelesTrapezoid ? Translator.translate("Trapez równoramienny") : Translator.translate("Trapez");
    }

    public Expression getSideA() {
        return sideA;
    }

    public void setSideA(Expression sideA) {
        Expression oldSideA = this.sideA;
        this.sideA = sideA;
        setInputWithChange(Parameter.SideA.ordinal(), this.sideA, oldSideA);
    }

    public Expression getSideB() {
        return sideB;
    }

    public void setSideB(Expression sideB) {
        Expression oldSideB = this.sideB;
        this.sideB = sideB;
        setInputWithChange(Parameter.SideB.ordinal(), this.sideB, oldSideB);
    }

    public Expression getSideC() {
        return sideC;
    }

    public void setSideC(Expression sideC) {
        Expression oldSideC = this.sideC;
        this.sideC = sideC;
        setInputWithChange(Parameter.SideC.ordinal(), this.sideC, oldSideC);
    }

    public Expression getSideD() {
        return sideD;
    }

    public void setSideD(Expression sideD) {
        Expression oldSideD = this.sideD;
        this.sideD = sideD;
        setInputWithChange(Parameter.SideD.ordinal(), this.sideD, oldSideD);
    }

    @Override
    public void setFirst(Expression perimeter) {
        // The old perimeter is read before super.setFirst replaces it; reordering these lines
        // would pass the new value as the old one.
        Expression oldFirst = this.first;
        super.setFirst(perimeter);
        setInputWithChange(Parameter.Perimeter.ordinal(), this.first, oldFirst);
    }

    @Override
    public void setSecond(Expression area) {
        // The same ordering applies here: the old area has to be read before super.setSecond runs.
        Expression oldSecond = this.second;
        super.setSecond(area);
        setInputWithChange(Parameter.Area.ordinal(), this.second, oldSecond);
    }

    public Expression getDiagonal1() {
        return diagonal1;
    }

    public void setDiagonal1(Expression diagonal1) {
        Expression oldDiagonal1 = this.diagonal1;
        this.diagonal1 = diagonal1;
        setInputWithChange(Parameter.Diagonal1.ordinal(), this.diagonal1, oldDiagonal1);
    }

    public Expression getDiagonal2() {
        return diagonal2;
    }

    public void setDiagonal2(Expression diagonal2) {
        Expression oldDiagonal2 = this.diagonal2;
        this.diagonal2 = diagonal2;
        setInputWithChange(Parameter.Diagonal2.ordinal(), this.diagonal2, oldDiagonal2);
    }

    public Expression getAlpha() {
        return alpha;
    }

    public void setAlpha(Expression alpha) {
        Expression oldAlpha = this.alpha;
        this.alpha = alpha;
        // Setting the angle makes it visible; a null angle is stored as-is without touching
        // visibility.
        if (this.alpha != null) {
            this.alpha.setVisible(true);
        }
        setInputWithChange(Parameter.Alpha.ordinal(), this.alpha, oldAlpha);
    }

    public Expression getBeta() {
        return beta;
    }

    public void setBeta(Expression beta) {
        // The previous value is captured before assignment so setInputWithChange can compare old
        // and new.
        Expression oldBeta = this.beta;
        this.beta = beta;
        if (this.beta != null) {
            this.beta.setVisible(true);
        }
        setInputWithChange(Parameter.Beta.ordinal(), this.beta, oldBeta);
    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression height) {
        Expression oldHeight = this.height;
        this.height = height;
        setInputWithChange(Parameter.Height.ordinal(), this.height, oldHeight);
    }

    public Expression getSegmentX() {
        return segmentX;
    }

    public void setSegmentX(Expression segmentX) {
        Expression oldSegmentX = this.segmentX;
        this.segmentX = segmentX;
        setInputWithChange(Parameter.SegmentX.ordinal(), this.segmentX, oldSegmentX);
    }

    public Expression getSegmentY() {
        return segmentY;
    }

    public void setSegmentY(Expression segmentY) {
        Expression oldSegmentY = this.segmentY;
        this.segmentY = segmentY;
        setInputWithChange(Parameter.SegmentY.ordinal(), this.segmentY, oldSegmentY);
    }

    @Override
    public Shape getKeys() {
        return shapeType;
    }

    @Override
    public void clearAll() {
        sideA = null;
        sideB = null;
        sideC = null;
        sideD = null;
        diagonal1 = null;
        diagonal2 = null;
        first = null;
        second = null;
        // the fixed angle and offset of a right trapezoid survive a reset
        if (shapeType != Shape.RightTrapezoid) {
            alpha = null;
        }
        beta = null;
        height = null;
        if (shapeType != Shape.RightTrapezoid) {
            segmentX = null;
        }
        segmentY = null;
        super.clearAll();
    }

    @Override
    public Validation createResult(int i, Expression c_) {
        Parameter parameter = Parameter.values()[i];
        // Recalculates the row before the value is checked, so the check sees the current state of
        // the other rows.
        recalculateRow(i);
        Validation result = evaluateProperty(i, c_);
        if (!result.hasErrors()) {
            switch (parameter) {
                case SideA:
                    setSideA(c_);
                    // A null result tells the caller that the value was accepted; each case sets
                    // it to null only after the setter has recorded the change.
                    result = null;
                    break;
                case SideB:
                    setSideB(c_);
                    result = null;
                    break;
                case SideC:
                    setSideC(c_);
                    result = null;
                    break;
                case SideD:
                    setSideD(c_);
                    result = null;
                    break;
                case Height:
                    setHeight(c_);
                    result = null;
                    break;
                case Area:
                    setSecond(c_);
                    result = null;
                    break;
                case Perimeter:
                    setFirst(c_);
                    result = null;
                    break;
                case Diagonal1:
                    setDiagonal1(c_);
                    result = null;
                    break;
                case Diagonal2:
                    setDiagonal2(c_);
                    result = null;
                    break;
                case Alpha:
                    setAlpha(c_);
                    result = null;
                    break;
                case Beta:
                    setBeta(c_);
                    result = null;
                    break;
                case SegmentX:
                    setSegmentX(c_);
                    result = null;
                    break;
                case SegmentY:
                    setSegmentY(c_);
                    result = null;
                    break;
                default:
                    // Parameters without a field here are accepted without being stored, so they
                    // never surface as errors.
                    result = null;
                    break;
            }
        }
        return result;
    }

    @Override
    public void setCell(int i, Expression value) {
        // i must be a valid Parameter ordinal, or values()[i] throws
        // ArrayIndexOutOfBoundsException.
        Parameter parameter = Parameter.values()[i];
        switch (parameter) {
            case SideA:
                sideA = value;
                break;
            case SideB:
                sideB = value;
                break;
            case SideC:
                sideC = value;
                break;
            case SideD:
                sideD = value;
                break;
            case Height:
                height = value;
                break;
            case Area:
                second = value;
                break;
            case Perimeter:
                first = value;
                break;
            case Diagonal1:
                diagonal1 = value;
                break;
            case Diagonal2:
                diagonal2 = value;
                break;
            case Alpha:
                alpha = value;
                break;
            case Beta:
                beta = value;
                break;
            case SegmentX:
                segmentX = value;
                break;
            case SegmentY:
                segmentY = value;
                break;
            default:
                break;
        }
    }

    /**
     * Stores the value silently and marks row i as an input; a null value is stored but never
     * added to inputRows, and a row is added at most once.
     */
    public void setPropertyGiven(int i, Expression c_) {
        setCell(i, c_);
        if (c_ != null && !this.inputRows.contains(i)) {
            this.inputRows.add(i);
        }
    }

    private Validation evaluateProperty(int i, Expression c_) {
        // The bounds are built from c_'s evaluated value, and are null when c_ is null; the final
        // false separates this path from validateProperty, which passes caller-supplied bounds and
        // true.
        return solveElement(i, c_, c_ != null ? new Bounds(c_.evaluate()) : null, false);
    }

    /**
     * Checks c_ against bounds given by the caller instead of ones derived from c_ itself.
     */
    protected Validation validateProperty(int i, Expression c_, Bounds r1) {
        return solveElement(i, c_, r1, true);
    }
}

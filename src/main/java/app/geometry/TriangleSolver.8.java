package app.geometry;

import app.calc.CellStore;
import app.calc.StandardFormulas;
import app.calc.algebra.Constant;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TrigFunction;
import app.text.Translator;
import java.util.ArrayList;

/** Trapezoid solver that derives its formulas from helper triangles. */
public class TriangleSolver extends BaseShapeCalculator {
    // right triangle built from the segment between the bases
    private Formula angleCalculator;
    private ShapeKind kind;
    // triangle: side a, diagonal 1, side d, beta, height
    private TriangleCalculator betaSolver;
    // triangle: side a, diagonal 2, side c, alpha, height
    private TriangleCalculator alphaSolver;

    private TriangleCalculator diag1SideASolver;
    private TriangleCalculator diag1SideBSolver;
    private TriangleCalculator diag2SideASolver;
    private TriangleCalculator diag2SideBSolver;

    private TriangleCalculator alphaTripleSolver; // diagonal 1, side b, side c, 180 - alpha
    private TriangleCalculator betaTripleSolver;  // diagonal 2, side b, side d, 180 - beta

    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    private Expression sideD;
    private Expression diagonal1;
    private Expression alpha;
    private Expression beta;
    private Expression segmentX; // segment x

    // figure providing the formulas shown in the steps
    private Figure builder;
    // right triangle at angle alpha
    private Formula areaCalculator;
    // right triangle at angle beta
    private Formula cachedBetaTriangle;
    private Shape shapeType;

    /**
     * Builds the step-by-step derivation of segment x from a, b, alpha and beta. It does nothing
     * unless all four are known, so no solution for x is started otherwise.
     */
    public void addSegmentXFormulas() {
        if (sideA != null && sideB != null && alpha != null && beta != null) {
            int segX = Parameter.SegmentX.ordinal();
            startSolution(segX);

            // The helper triangle at alpha yields tg(alpha) = h / x, the first relation combined
            // into the formula for x.
            Formula betaTriangle = createAngleTriangle(Parameter.Alpha);
            getSolution(segX).addStep(new TokenNode(betaTriangle.getTrigFormula(findCellIndex(Parameter.Alpha, Parameter.Height),
                    TrigFunction.FunctionKind.Tg)));

            // The second relation comes from the triangle whose leg is a - (b + x), taken at beta.
            // Together with the first, h cancels out and leaves x in terms of a, b and the two
            // angles.
            Formula uvTriangle = createSegmentTriangle();
            getSolution(segX).addStep(new TokenNode(uvTriangle.getTrigFormula(findHeightCellIndex(Parameter.Height),
                    TrigFunction.FunctionKind.Tg)));

            getSolution(segX).addStep(new TokenNode(this.builder.getSegmentXFormula()));
            // Dependencies are registered before the substitution step, so the solution records
            // which given values x was computed from.
            setDependencies(segX, new int[] {
                    Parameter.SideA.ordinal(), Parameter.SideB.ordinal(),
                    Parameter.Alpha.ordinal(), Parameter.Beta.ordinal()
            });

            getSolution(segX).addStep(
                    new TokenNode(this.builder.getSegmentXSubstitution(sideA, sideB, alpha, beta)));

            // x = (a - b) * tg(beta) / (tg(alpha) + tg(beta))
            Expression numerator = Sum.sum(sideA, Sum.product(sideB, new Constant(-1L)));

            // The angles are held in degrees, so each is converted to radians before the tangent
            // is taken.
            TrigFunction tanAlpha = new TrigFunction(TrigFunction.FunctionKind.Tg,
                    TrigFunction.degreesToRadians(alpha));
            TrigFunction tanBeta = new TrigFunction(TrigFunction.FunctionKind.Tg,
                    TrigFunction.degreesToRadians(beta));

            // Worked example: a = 10, b = 4, alpha = beta = 45 gives x = 6 * 1 / (1 + 1) = 3.
            segmentX = new Sum(Sum.product(numerator, tanBeta), Sum.Operator.Division);
            ((Sum) segmentX).addOperand(Sum.sum(tanAlpha, tanBeta));
            // Simplification happens only after the divisor is attached. Simplifying the bare
            // numerator product first would give a different tree for the result step.
            segmentX.simplify();

            getSolution(segX).addStep(new TokenNode(this.builder.getResultFormula(segX, segmentX)));
            finishSolution(segX);
        }
    }

    /**
     * Derives segment x for an isosceles trapezoid from one base (a or b), the leg c and the
     * diagonal. It returns silently when the shape is not isosceles, the figure is not an
     * IsoscelesSolver, or any of the three inputs is missing.
     */
    public void addIsoscelesSideFormulas(Parameter sideParam) {
        if (kind != ShapeKind.Isosceles || !(this.builder instanceof IsoscelesSolver)) {
            return;
        }
        IsoscelesSolver figure = (IsoscelesSolver) this.builder;
        // Any sideParam other than SideA falls back to side b here. The branches below, however,
        // only fill rightTriangle for SideA and SideB.
        Expression value = sideParam == Parameter.SideA ? sideA : sideB;
        if (value == null || sideC == null || diagonal1 == null) {
            return;
        }

        int segX = Parameter.SegmentX.ordinal();
        startSolution(segX);

        // The beta triangle supplies the leg formula shown as the first step.
        Formula trig = createAngleTriangle(Parameter.Beta);
        getSolution(segX).addStep(new TokenNode(trig.getSideFormulaAlt(findCellIndex(Parameter.Beta, Parameter.Height))));

        Formula rightTriangle = null;
        // Side a uses the right triangle with leg a - x and hypotenuse diagonal 2. Side b uses the
        // one with leg b + x and hypotenuse diagonal 1.
        if (sideParam == Parameter.SideA) {
            initRightTriangleX();
            rightTriangle = (Formula) diag2SideASolver.getFormula();
        } else if (sideParam == Parameter.SideB) {
            initRightTriangleB();
            rightTriangle = (Formula) diag1SideBSolver.getFormula();
        }

        getSolution(segX).addStep(
                new TokenNode(rightTriangle.getSideFormulaAlt(Constraint.SideA.ordinal())));

        getSolution(segX).addStep(new TokenNode(figure.getSegmentFormula(sideParam.ordinal())));

        setDependencies(segX, new int[] {
                sideParam.ordinal(), Parameter.SideC.ordinal(), Parameter.Diagonal1.ordinal()
        });

        getSolution(segX).addStep(
                new TokenNode(figure.getSegmentSubstitution(sideParam.ordinal(), value, sideC, diagonal1)));

        // side a: x = (a^2 + c^2 - d1^2) / 2a, side b: x = (d1^2 - c^2 - b^2) / 2b
        Sum numerator;
        if (sideParam == Parameter.SideA) {
            numerator = new Sum(Sum.power(sideA, new Fraction(2L)), Sum.Operator.Addition);
            numerator.addOperand(Sum.power(sideC, new Fraction(2L)));
            numerator.addOperand(
                    Sum.product(Sum.power(diagonal1, new Fraction(2L)), new Constant(-1L)));
            numerator.simplify();
        } else {
            numerator = new Sum(Sum.power(diagonal1, new Fraction(2L)), Sum.Operator.Addition);
            numerator.addOperand(
                    Sum.product(Sum.power(sideC, new Fraction(2L)), new Constant(-1L)));
            numerator.addOperand(
                    Sum.product(Sum.power(sideB, new Fraction(2L)), new Constant(-1L)));
            numerator.simplify();
        }

        // The divisor is 2 times the chosen base, so a zero base gives a division by zero inside
        // the expression.
        segmentX = new Sum(numerator, Sum.Operator.Division);
        ((Sum) segmentX).addOperand(Sum.product(value, new Constant(2L)));
        segmentX.simplify();

        getSolution(segX).addStep(new TokenNode(this.builder.getResultFormula(segX, segmentX)));
        finishSolution(segX);
    }

    /**
     * Creates the triangle a, diagonal 1, d, beta, h the first time only. Later calls just clear
     * its values, so the labels are set once and the instance is reused.
     */
    private void initFirstTriangle() {
        if (betaSolver == null) {
            CellStore cells = TriangleCells.create(true);
            cells.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.SideA.ordinal()));
            cells.setCellValues(Constraint.SideB.ordinal(),
                    DefaultValues.getLabels(Parameter.Diagonal1.ordinal()));
            cells.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.SideD.ordinal()));
            cells.setCellValues(Constraint.Beta.ordinal(),
                    DefaultValues.getLabels(Parameter.Beta.ordinal()));
            cells.setCellValues(Constraint.HeightA.ordinal(),
                    DefaultValues.getLabels(Parameter.Height.ordinal()));
            cells.setCellValues(Constraint.Area.ordinal(),
                    new String[] {
                            Translator.translate("P\u2081")
                    });
            betaSolver = new TriangleCalculator(Shape.Triangle, cells);
        } else {
            betaSolver.clearAll();
        }
    }

    /**
     * Translates a trapezoid parameter into the matching cell of the first triangle. Parameters
     * outside that triangle map to null, so callers must check the result.
     */
    private Constraint mapToFirstCell(Parameter param) {
        switch (param) {
            case SideA:
                return Constraint.SideA;
            case SideD:
                return Constraint.SideC;
            case Height:
                return Constraint.HeightA;
            case Diagonal1:
                return Constraint.SideB;
            case Beta:
                return Constraint.Beta;
            default:
                return null;
        }
    }

    /**
     * Same lazy create-or-clear pattern for the triangle a, diagonal 2, c, alpha, h. Alpha sits in
     * the Beta cell here, matching mapToSecondCell.
     */
    private void initSecondTriangle() {
        if (alphaSolver == null) {
            CellStore cells = TriangleCells.create(true);
            cells.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.SideA.ordinal()));
            cells.setCellValues(Constraint.SideB.ordinal(),
                    DefaultValues.getLabels(Parameter.Diagonal2.ordinal()));
            cells.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.SideC.ordinal()));
            cells.setCellValues(Constraint.Beta.ordinal(),
                    DefaultValues.getLabels(Parameter.Alpha.ordinal()));
            cells.setCellValues(Constraint.HeightA.ordinal(),
                    DefaultValues.getLabels(Parameter.Height.ordinal()));
            cells.setCellValues(Constraint.Area.ordinal(),
                    new String[] {
                            Translator.translate("P\u2081")
                    });
            alphaSolver = new TriangleCalculator(Shape.Triangle, cells);
        } else {
            alphaSolver.clearAll();
        }
    }

    private Constraint mapToSecondCell(Parameter param) {
        switch (param) {
            case SideA:
                return Constraint.SideA;
            case SideC:
                return Constraint.SideC;
            case Height:
                return Constraint.HeightA;
            case Diagonal2:
                return Constraint.SideB;
            case Alpha:
                return Constraint.Beta;
            default:
                return null;
        }
    }

    /**
     * The right triangle with legs h and a - y and hypotenuse diagonal 1. The difference label is
     * built from cell 0 and cell 1 of the helper store, so the order of y and a in that store
     * matters.
     */
    private void initRightTriangleA() {
        if (diag1SideASolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, builder.getSymbol(Parameter.SegmentY.ordinal()));
            cells.setCellValues(1, builder.getSymbol(Parameter.SideA.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = TriangleCells.create(true);
            cells2.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.Height.ordinal()));
            cells2.setCellValues(Constraint.SideB.ordinal(),
                    helper.difference());
            cells2.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.Diagonal1.ordinal()));
            diag1SideASolver = new TriangleCalculator(Shape.RightTriangle, cells2);
        } else {
            diag1SideASolver.clearAll();
        }
    }

    /**
     * The right triangle with legs h and b + x and hypotenuse diagonal 1.
     */
    private void initRightTriangleB() {
        if (diag1SideBSolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, builder.getSymbol(Parameter.SideB.ordinal()));
            cells.setCellValues(1, builder.getSymbol(Parameter.SegmentX.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = TriangleCells.create(true);
            cells2.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.Height.ordinal()));
            cells2.setCellValues(Constraint.SideB.ordinal(),
                    helper.sum(null));
            cells2.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.Diagonal1.ordinal()));
            diag1SideBSolver = new TriangleCalculator(Shape.RightTriangle, cells2);
        } else {
            diag1SideBSolver.clearAll();
        }
    }

    /**
     * The right triangle with legs h and a - x and hypotenuse diagonal 2. This is what
     * addIsoscelesSideFormulas uses for side a.
     */
    private void initRightTriangleX() {
        if (diag2SideASolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, builder.getSymbol(Parameter.SegmentX.ordinal()));
            cells.setCellValues(1, builder.getSymbol(Parameter.SideA.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = TriangleCells.create(true);
            cells2.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.Height.ordinal()));
            cells2.setCellValues(Constraint.SideB.ordinal(),
                    helper.difference());
            cells2.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.Diagonal2.ordinal()));
            diag2SideASolver = new TriangleCalculator(Shape.RightTriangle, cells2);
        } else {
            diag2SideASolver.clearAll();
        }
    }

    /**
     * The right triangle with legs h and b + y and hypotenuse diagonal 2.
     */
    private void initRightTriangleY() {
        if (diag2SideBSolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, builder.getSymbol(Parameter.SideB.ordinal()));
            cells.setCellValues(1, builder.getSymbol(Parameter.SegmentY.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = TriangleCells.create(true);
            cells2.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.Height.ordinal()));
            cells2.setCellValues(Constraint.SideB.ordinal(),
                    helper.sum(null));
            cells2.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.Diagonal2.ordinal()));
            diag2SideBSolver = new TriangleCalculator(Shape.RightTriangle, cells2);
        } else {
            diag2SideBSolver.clearAll();
        }
    }

    /**
     * Each call builds a new formula triangle and overwrites the cached field, rather than reusing
     * the earlier one. The third angle cell is labelled 90 minus the angle, since the triangle is
     * right-angled at the foot of the height.
     */
    private Formula createAngleTriangle(Parameter param) {
        if (param == Parameter.Alpha) {
            CellStore alphaCells = new CellStore();
            alphaCells.setCellValues(1, DefaultValues.getLabels(Parameter.Alpha.ordinal()));
            StandardFormulas trigHelper = new StandardFormulas(alphaCells);

            CellStore cells2 = TriangleCells.create(true);
            cells2.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.Height.ordinal()));
            cells2.setCellValues(Constraint.SideB.ordinal(),
                    DefaultValues.getLabels(Parameter.SegmentX.ordinal()));
            cells2.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.SideC.ordinal()));
            cells2.setCellValues(Constraint.Alpha.ordinal(),
                    DefaultValues.getLabels(Parameter.Alpha.ordinal()));
            cells2.setCellValues(Constraint.Beta.ordinal(),
                    trigHelper.subtract((Expression) null, (Expression) new Constant(90L)));
            areaCalculator = new Formula(cells2);
            return areaCalculator;
        } else {
            CellStore betaCells = new CellStore();
            betaCells.setCellValues(1, DefaultValues.getLabels(Parameter.Beta.ordinal()));
            StandardFormulas trigHelper = new StandardFormulas(betaCells);

            CellStore cells2 = TriangleCells.create(true);
            cells2.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.Height.ordinal()));
            cells2.setCellValues(Constraint.SideB.ordinal(),
                    DefaultValues.getLabels(Parameter.SegmentY.ordinal()));
            cells2.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.SideD.ordinal()));
            cells2.setCellValues(Constraint.Alpha.ordinal(),
                    DefaultValues.getLabels(Parameter.Beta.ordinal()));
            cells2.setCellValues(Constraint.Beta.ordinal(),
                    trigHelper.subtract((Expression) null, (Expression) new Constant(90L)));
            cachedBetaTriangle = new Formula(cells2);
            return cachedBetaTriangle;
        }
    }

    /**
     * Maps a trapezoid parameter to the cell index of the triangle made by createAngleTriangle for
     * the same angle. It returns -1 for any parameter not in that triangle.
     */
    private int findCellIndex(Parameter param, Parameter targetParam) {
        int index = -1;
        if (param == Parameter.Alpha) {
            switch (targetParam) {
                case SideC:
                    index = Constraint.SideC.ordinal();
                    break;
                case Height:
                    index = Constraint.SideA.ordinal();
                    break;
                case Alpha:
                    index = Constraint.Alpha.ordinal();
                    break;
                case SegmentX:
                    index = Constraint.SideB.ordinal();
                    break;
                default:
                    break;
            }
        } else {
            switch (targetParam) {
                case SideD:
                    index = Constraint.SideC.ordinal();
                    break;
                case Height:
                    index = Constraint.SideA.ordinal();
                    break;
                case Beta:
                    index = Constraint.Alpha.ordinal();
                    break;
                case SegmentY:
                    index = Constraint.SideB.ordinal();
                    break;
                default:
                    break;
            }
        }
        return index;
    }

    // right triangle whose leg is a - (b + x)
    private Formula createSegmentTriangle() {
        CellStore inner = new CellStore();
        inner.setCellValues(0, builder.getSymbol(Parameter.SideB.ordinal()));
        inner.setCellValues(1, builder.getSymbol(Parameter.SegmentX.ordinal()));
        StandardFormulas innerHelper = new StandardFormulas(inner);

        CellStore outer = new CellStore();
        outer.setCellValues(0, innerHelper.sum(null));
        outer.setCellValues(1, builder.getSymbol(Parameter.SideA.ordinal()));
        StandardFormulas outerHelper = new StandardFormulas(outer);

        CellStore cells2 = TriangleCells.create(true);
        cells2.setCellValues(Constraint.SideA.ordinal(),
                DefaultValues.getLabels(Parameter.Height.ordinal()));
        cells2.setCellValues(Constraint.SideB.ordinal(),
                outerHelper.difference());
        cells2.setCellValues(Constraint.SideC.ordinal(),
                DefaultValues.getLabels(Parameter.SideD.ordinal()));
        cells2.setCellValues(Constraint.Alpha.ordinal(),
                DefaultValues.getLabels(Parameter.Beta.ordinal()));
        angleCalculator = new Formula(cells2);
        return angleCalculator;
    }

    /**
     * Indexes cells of the triangle from createSegmentTriangle. It returns -1 when the parameter
     * is not there.
     */
    private int findHeightCellIndex(Parameter param) {
        switch (param) {
            case SideD:
                return Constraint.SideC.ordinal();
            case Height:
                return Constraint.SideA.ordinal();
            case Beta:
                return Constraint.Alpha.ordinal();
            default:
                return -1;
        }
    }

    // angle-based triangle calculators
    private void initTriangleAlpha() {
        if (alphaTripleSolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, DefaultValues.getLabels(Parameter.Alpha.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = TriangleCells.create(true);
            cells2.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.Diagonal1.ordinal()));
            cells2.setCellValues(Constraint.SideB.ordinal(),
                    DefaultValues.getLabels(Parameter.SideB.ordinal()));
            cells2.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.SideC.ordinal()));
            cells2.setCellValues(Constraint.Alpha.ordinal(),
                    helper.subtract(new Constant(180L), null));
            alphaTripleSolver = new TriangleCalculator(Shape.Triangle, cells2);
        } else {
            alphaTripleSolver.clearAll();
        }
    }

    private Constraint mapToThirdCell(Parameter param) {
        switch (param) {
            case SideB:
                return Constraint.SideB;
            case SideC:
                return Constraint.SideC;
            case Diagonal1:
                return Constraint.SideA;
            case Alpha:
                return Constraint.Alpha;
            default:
                return null;
        }
    }

    /**
     * Same as above for diagonal 2, b and d, with the angle 180 - beta.
     */
    private void initTriangleBeta() {
        if (betaTripleSolver == null) {
            CellStore cells = new CellStore();
            cells.setCellValues(0, DefaultValues.getLabels(Parameter.Beta.ordinal()));
            StandardFormulas helper = new StandardFormulas(cells);

            CellStore cells2 = TriangleCells.create(true);
            cells2.setCellValues(Constraint.SideA.ordinal(),
                    DefaultValues.getLabels(Parameter.Diagonal2.ordinal()));
            cells2.setCellValues(Constraint.SideB.ordinal(),
                    DefaultValues.getLabels(Parameter.SideB.ordinal()));
            cells2.setCellValues(Constraint.SideC.ordinal(),
                    DefaultValues.getLabels(Parameter.SideD.ordinal()));
            cells2.setCellValues(Constraint.Alpha.ordinal(),
                    helper.subtract(new Constant(180L), null));
            betaTripleSolver = new TriangleCalculator(Shape.Triangle, cells2);
        } else {
            betaTripleSolver.clearAll();
        }
    }

    private Constraint mapToFourthCell(Parameter param) {
        switch (param) {
            case SideB:
                return Constraint.SideB;
            case SideD:
                return Constraint.SideC;
            case Diagonal2:
                return Constraint.SideA;
            case Beta:
                return Constraint.Alpha;
            default:
                return null;
        }
    }

    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> result = new ArrayList<>();

        if (shapeType == Shape.RightTrapezoid && this.builder instanceof RightSolver) {
            RightSolver fig = (RightSolver) this.builder;
            NodeGroup base = new NodeGroup();
            base.setName(Translator.translate("Wzory podstawowe"));
            base.add(new TokenNode(this.builder.getAreaFormula()));
            base.add(new TokenNode(this.builder.getPerimeterFormula()));
            result.add(base);

            NodeGroup extra = new NodeGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.add(new TokenNode(fig.getSideFormula(Parameter.SideA.ordinal())));
            extra.add(new TokenNode(fig.getSideFormula(Parameter.SideB.ordinal())));
            // For a right trapezoid, the segment on the side of the given angle is the one listed.
            // Alpha given lists y, otherwise x.
            if (fig.getGivenAngle() == Parameter.Alpha) {
                extra.add(new TokenNode(fig.getSideFormula(Parameter.SegmentY.ordinal()), 1));
            } else {
                extra.add(new TokenNode(fig.getSideFormula(Parameter.SegmentX.ordinal()), 1));
            }
            extra.add(new TokenNode(this.builder.getHeightFormula()));
            result.add(extra);
        } else if (shapeType == Shape.IsoscelesTrapezoid
                && this.builder instanceof IsoscelesSolver) {
            IsoscelesSolver fig = (IsoscelesSolver) this.builder;
            NodeGroup base = new NodeGroup();
            base.setName(Translator.translate("Wzory podstawowe"));
            base.add(new TokenNode(fig.getAreaFormula()));
            base.add(new TokenNode(fig.getPerimeterFormula()));
            result.add(base);

            NodeGroup extra = new NodeGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.add(new TokenNode(fig.getSideFormula(Parameter.SideA.ordinal())));
            extra.add(new TokenNode(fig.getSideFormula(Parameter.SideB.ordinal())));
            extra.add(new TokenNode(fig.getSideFormula(Parameter.SegmentX.ordinal()), 1));
            extra.add(new TokenNode(fig.getIsoscelesHeightFormula()));
            result.add(extra);
        } else {
            NodeGroup base = new NodeGroup();
            base.setName(Translator.translate("Wzory podstawowe"));
            base.add(new TokenNode(this.builder.getAreaFormula()));
            base.add(new TokenNode(this.builder.getPerimeterFormula()));
            result.add(base);

            NodeGroup extra = new NodeGroup();
            extra.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));
            extra.add(new TokenNode(this.builder.getHeightFormula()));
            result.add(extra);
        }

        return result;
    }

    private enum ShapeKind {
        Right,
        Isosceles
    }
}

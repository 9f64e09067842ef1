package app.geometry;

import java.util.ArrayList;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

// Classifies trapezoids as right or isosceles and derives their missing sides,
// angles and segments, recording each derivation step.
public class TriangleSolver extends PrismTaskBase {
    private static int[] dispatchTable;

    // Kind of trapezium and the quantities used to recognise it
    private ShapeKind kind;
    private TrapezoidState state;
    private Expression sideC;
    private Expression sideD;
    private Expression diagonal1;
    private Expression diagonal2;
    private Expression alpha;
    private Expression beta;
    private Expression height;
    private Expression segmentX;
    private Expression segmentY;

    private TrapeziumFormulas builder;
    private ShapeType shapeType;

    /**
     * Runs classification only when the caller has not already confirmed a special kind, and
     * derives missing quantities only when a kind was found. The returned flag tells the caller
     * whether that happened.
     */
    private boolean deriveIfNeeded(boolean z, ArrayList<Integer> list) {
        if (!z) {
            z = classifyShape();
        }
        if (z) {
            deriveMissing(list);
        }
        return z;
    }

    /**
     * Returns true when the shape is a recognised special trapezium, or when shapeType is already
     * RightTrapezoid. In that case kind and builder are left as they are. Any other shape type
     * returns false.
     */
    public boolean classifyShape() {
        boolean z = true;

        // Every test below needs both operands non-null, so a quantity that has not been entered
        // never triggers a kind.
        if (shapeType == ShapeType.Trapezoid) {
            kind = null;

            // Isosceles: beta equals alpha (neither zero), side D equals side C,
            // segment y equals segment x, diagonal 2 equals diagonal 1
            if ((alpha != null && beta != null && MathUtils.equalsWithinEpsilon(alpha.evaluate(), beta.evaluate())
                    && !MathUtils.equalsWithinEpsilon(alpha.evaluate(), 0.0)
                    && !MathUtils.equalsWithinEpsilon(beta.evaluate(), 0.0))
                    || (sideC != null && sideD != null && MathUtils.equalsWithinEpsilon(sideC.evaluate(), sideD.evaluate()))
                    || (segmentX != null && segmentY != null && MathUtils.equalsWithinEpsilon(segmentX.evaluate(), segmentY.evaluate()))
                    || (diagonal1 != null && diagonal2 != null && MathUtils.equalsWithinEpsilon(diagonal1.evaluate(), diagonal2.evaluate()))) {
                // The builder is replaced with each classification, so the formulas used in later
                // steps always follow the kind found here.
                kind = ShapeKind.Isosceles;
                builder = new IsoscelesSolver(IsoscelesSolver.buildTable(true));
            } else if ((beta != null && MathUtils.equalsWithinEpsilon(beta.evaluate(), 90.0))
                    || (sideD != null && height != null && MathUtils.equalsWithinEpsilon(sideD.evaluate(), height.evaluate()))
                    || (segmentY != null && MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0))) {
                // Right trapezium at beta
                kind = ShapeKind.Right;
                // The right angle at beta is tested before alpha. If both angles are 90 the
                // isosceles branch has already matched, so this order only decides mixed inputs,
                // such as side D equal to the height together with segment x equal to 0.
                builder = new RightSolver(GeometryQuantity.Beta,
                        RightSolver.getSymbolsWithHidden(GeometryQuantity.Beta, true));
            } else if ((alpha != null && MathUtils.equalsWithinEpsilon(alpha.evaluate(), 90.0))
                    || (sideC != null && height != null && MathUtils.equalsWithinEpsilon(sideC.evaluate(), height.evaluate()))
                    || (segmentX != null && MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0))) {
                // Right trapezium at alpha
                kind = ShapeKind.Right;
                builder = new RightSolver(GeometryQuantity.Alpha,
                        RightSolver.getSymbolsWithHidden(GeometryQuantity.Alpha, true));
            } else {
                // Only a special builder is swapped back, so a plain TrapeziumFormulas builder is
                // kept rather than rebuilt.
                if (builder instanceof RightSolver || builder instanceof IsoscelesSolver) {
                    // Generic trapezium; restore the default formula set
                    builder = new TrapeziumFormulas(symbolTable);
                }
                // Kind stays null here, which makes deriveMissing and the isosceles-only
                // derivations do nothing.
                z = false;
            }
        } else if (shapeType != ShapeType.RightTrapezoid) {
            z = false;
        }
        return z;
    }

    private GeometryQuantity primaryKind() {
        // Returns null unless the current builder is a RightSolver; the two accessors below follow
        // the same rule.
        return builder instanceof RightSolver ? ((RightSolver) builder).getVariable() : null;
    }

    private GeometryQuantity secondaryKind() {
        return builder instanceof RightSolver ? ((RightSolver) builder).getLeftLeg() : null;
    }

    private GeometryQuantity tertiaryKind() {
        return builder instanceof RightSolver ? ((RightSolver) builder).getRightLeg() : null;
    }

    private enum ShapeKind {Right, Isosceles}

    //*******************************************************************************************************************//
    //****** Missing quantity derivation ********************************************************************************//
    //*******************************************************************************************************************//

    private void deriveMissing(ArrayList<Integer> list) {
        // Kind and builder type are both checked, because builder can keep a right or isosceles
        // solver from an earlier run while kind was reset.
        if (kind == ShapeKind.Right && builder instanceof RightSolver) {
            RightSolver right = (RightSolver) builder;
            // With the right angle at alpha, side C is perpendicular to the bases, so it equals
            // the height, segment x is 0 and alpha is 90.
            if (right.getVariable() == GeometryQuantity.Alpha) {
                // Side c gives the height
                if (list.contains(GeometryQuantity.SideC.ordinal())
                        && !list.contains(GeometryQuantity.Height.ordinal())) {
                    // Only one direction runs. If both side C and height are already known,
                    // neither is overwritten.
                    int index = GeometryQuantity.Height.ordinal();
                    setCell(index, getCell(GeometryQuantity.SideC.ordinal()));
                    // The index is added to the list before the step text is written, so later
                    // checks in this same pass treat it as known.
                    list.add(index);
                    markDirty(index);
                    beginEdit(index);
                    // The first message names the source quantity, and the second shows the value
                    // that was copied.
                    getResult(index).containsMessage(new TokenNode(builder.formulaFor(
                            symbolTable.lookup(index), GeometryQuantity.SideC.ordinal()), 0, 1));
                    getResult(index).containsMessage(new TokenNode(
                            builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Height gives side c
                else if (list.contains(GeometryQuantity.Height.ordinal())
                        && !list.contains(GeometryQuantity.SideC.ordinal())) {
                    int index = GeometryQuantity.SideC.ordinal();
                    setCell(index, getCell(GeometryQuantity.Height.ordinal()));
                    list.add(index);
                    markDirty(index);
                    beginEdit(index);
                    getResult(index).containsMessage(new TokenNode(
                            builder.formulaFor(symbolTable.lookup(index), GeometryQuantity.Height.ordinal()), 0, 1));
                    getResult(index).containsMessage(new TokenNode(
                            builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Segment x = 0
                if (!list.contains(GeometryQuantity.SegmentX.ordinal())) {
                    // The field is assigned directly and before getCell is read for the step text.
                    segmentX = new Fraction2(0L);
                    list.add(GeometryQuantity.SegmentX.ordinal());
                    markDirty(GeometryQuantity.SegmentX.ordinal());
                    int index = GeometryQuantity.SegmentX.ordinal();
                    beginEdit(index);
                    getResult(index).containsMessage(new TokenNode(builder.formulaFor(
                            symbolTable.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Alpha = 90
                if (!list.contains(GeometryQuantity.Alpha.ordinal())) {
                    alpha = new Fraction2(90L);
                    list.add(GeometryQuantity.Alpha.ordinal());
                    markDirty(GeometryQuantity.Alpha.ordinal());
                    int index = GeometryQuantity.Alpha.ordinal();
                    beginEdit(index);
                    getResult(index).containsMessage(new TokenNode(
                            builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
            } else if (right.getVariable() == GeometryQuantity.Beta) {
                // Side D and height initialization
                if (list.contains(GeometryQuantity.SideD.ordinal())
                        && !list.contains(GeometryQuantity.Height.ordinal())) {
                    int index = GeometryQuantity.Height.ordinal();
                    setCell(index, getCell(GeometryQuantity.SideD.ordinal()));
                    list.add(index);
                    markDirty(index);
                    beginEdit(index);
                    getResult(index).containsMessage(new TokenNode(builder.formulaFor(
                            symbolTable.lookup(index), GeometryQuantity.SideD.ordinal()), 0, 1));
                    getResult(index).containsMessage(new TokenNode(
                            builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                } else if (list.contains(GeometryQuantity.Height.ordinal())
                        && !list.contains(GeometryQuantity.SideD.ordinal())) {
                    int index = GeometryQuantity.SideD.ordinal();
                    setCell(index, getCell(GeometryQuantity.Height.ordinal()));
                    list.add(index);
                    markDirty(index);
                    beginEdit(index);
                    getResult(index).containsMessage(new TokenNode(
                            builder.formulaFor(symbolTable.lookup(index), GeometryQuantity.Height.ordinal()), 0, 1));
                    getResult(index).containsMessage(new TokenNode(
                            builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Segment y = 0
                if (!list.contains(GeometryQuantity.SegmentY.ordinal())) {
                    segmentY = new Fraction2(0L);
                    list.add(GeometryQuantity.SegmentY.ordinal());
                    markDirty(GeometryQuantity.SegmentY.ordinal());
                    int index = GeometryQuantity.SegmentY.ordinal();
                    beginEdit(index);
                    getResult(index).containsMessage(new TokenNode(builder.formulaFor(
                            symbolTable.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
                // Beta = 90
                if (!list.contains(GeometryQuantity.Beta.ordinal())) {
                    beta = new Fraction2(90L);
                    list.add(GeometryQuantity.Beta.ordinal());
                    markDirty(GeometryQuantity.Beta.ordinal());
                    int index = GeometryQuantity.Beta.ordinal();
                    beginEdit(index);
                    getResult(index).containsMessage(new TokenNode(
                            builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                    endEdit(index);
                }
            }
        } else if (kind == ShapeKind.Isosceles && builder instanceof IsoscelesSolver) {
            //diagonal1 and diagonal2
            if (list.contains(GeometryQuantity.Diagonal1.ordinal())
                    && !list.contains(GeometryQuantity.Diagonal2.ordinal())) {
                int index = GeometryQuantity.Diagonal2.ordinal();
                setCell(GeometryQuantity.Diagonal2.ordinal(), getCell(GeometryQuantity.Diagonal1.ordinal()));
                list.add(GeometryQuantity.Diagonal2.ordinal());
                markDirty(GeometryQuantity.Diagonal2.ordinal());
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), GeometryQuantity.Diagonal1.ordinal()), 0, 1));
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            } else if (list.contains(GeometryQuantity.Diagonal2.ordinal())
                    && !list.contains(GeometryQuantity.Diagonal1.ordinal())) {
                int index = GeometryQuantity.Diagonal1.ordinal();
                setCell(GeometryQuantity.Diagonal1.ordinal(), getCell(GeometryQuantity.Diagonal2.ordinal()));
                list.add(GeometryQuantity.Diagonal1.ordinal());
                markDirty(GeometryQuantity.Diagonal1.ordinal());
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), GeometryQuantity.Diagonal2.ordinal()), 0, 1));
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            }
            // sideC and sideD
            if (list.contains(GeometryQuantity.SideC.ordinal()) && !list.contains(GeometryQuantity.SideD.ordinal())) {
                int index = GeometryQuantity.SideD.ordinal();
                setCell(GeometryQuantity.SideD.ordinal(), getCell(GeometryQuantity.SideC.ordinal()));
                list.add(GeometryQuantity.SideD.ordinal());
                markDirty(GeometryQuantity.SideD.ordinal());
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), GeometryQuantity.SideC.ordinal()), 0, 1));
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            } else if (list.contains(GeometryQuantity.SideD.ordinal())
                    && !list.contains(GeometryQuantity.SideC.ordinal())) {
                int index = GeometryQuantity.SideC.ordinal();
                setCell(GeometryQuantity.SideC.ordinal(), getCell(GeometryQuantity.SideD.ordinal()));
                list.add(GeometryQuantity.SideC.ordinal());
                markDirty(GeometryQuantity.SideC.ordinal());
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), GeometryQuantity.SideD.ordinal()), 0, 1));
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            }
            // alpha and beta
            if (list.contains(GeometryQuantity.Alpha.ordinal())
                    && !list.contains(GeometryQuantity.Beta.ordinal())) {
                int index = GeometryQuantity.Beta.ordinal();
                setCell(GeometryQuantity.Beta.ordinal(), getCell(GeometryQuantity.Alpha.ordinal()));
                list.add(GeometryQuantity.Beta.ordinal());
                markDirty(GeometryQuantity.Beta.ordinal());
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), GeometryQuantity.Alpha.ordinal()), 0, 1));
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            } else if (list.contains(GeometryQuantity.Beta.ordinal())
                    && !list.contains(GeometryQuantity.Alpha.ordinal())) {
                int index = GeometryQuantity.Alpha.ordinal();
                setCell(GeometryQuantity.Alpha.ordinal(), getCell(GeometryQuantity.Beta.ordinal()));
                list.add(GeometryQuantity.Alpha.ordinal());
                markDirty(GeometryQuantity.Alpha.ordinal());
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), GeometryQuantity.Beta.ordinal()), 0, 1));
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            }
            // segmentX and segmentY
            if (list.contains(GeometryQuantity.SegmentX.ordinal()) && !list.contains(GeometryQuantity.SegmentY.ordinal())) {
                int index = GeometryQuantity.SegmentY.ordinal();
                setCell(GeometryQuantity.SegmentY.ordinal(), getCell(GeometryQuantity.SegmentX.ordinal()));
                list.add(GeometryQuantity.SegmentY.ordinal());
                markDirty(GeometryQuantity.SegmentY.ordinal());
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), GeometryQuantity.SegmentX.ordinal()), 0, 1));
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            } else if (list.contains(GeometryQuantity.SegmentY.ordinal())
                    && !list.contains(GeometryQuantity.SegmentX.ordinal())) {
                int index = GeometryQuantity.SegmentX.ordinal();
                setCell(GeometryQuantity.SegmentX.ordinal(), getCell(GeometryQuantity.SegmentY.ordinal()));
                list.add(GeometryQuantity.SegmentX.ordinal());
                markDirty(GeometryQuantity.SegmentX.ordinal());
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(builder.formulaFor(
                        symbolTable.lookup(index), GeometryQuantity.SegmentY.ordinal()), 0, 1));
                getResult(index).containsMessage(new TokenNode(
                        builder.formulaFor(symbolTable.lookup(index), getCell(index)), 0, 1));
                endEdit(index);
            }
        }
    }

    //*******************************************************************************************************************//
    //****** Formula derivation *****************************************************************************************//
    //*******************************************************************************************************************//

    public void deriveArea(GeometryQuantity flag) {
        // The known base is the one not being solved for; any flag other than SideA is treated as
        // solving for side B's partner, side A.
        GeometryQuantity known = (flag == GeometryQuantity.SideA) ? GeometryQuantity.SideB : GeometryQuantity.SideA;
        Expression knownValue = getCell(known.ordinal());

        // The formula treats second as the area; nothing is written unless the area, the other
        // base and the height are all present.
        if (second != null && knownValue != null && height != null) {
            int index = flag.ordinal();
            beginEdit(index);
            getResult(index).containsMessage(new TokenNode(builder.getSideFormula(index)));

            // Earlier formulas for this index are cleared in favour of the ones that depend on
            // these inputs.
            resetFormulas(index, new int[]{known.ordinal(), GeometryQuantity.Height.ordinal(),
                    GeometryQuantity.Area.ordinal()});
            getResult(index).containsMessage(new TokenNode(builder.buildSideFormula(index, second, height, knownValue)));

            // 2 * area / height - other base
            Expression second_product = height.copy();
            Expression result = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
            ((Sum) result).addOperand(second_product);
            // The quotient is simplified before the other base is subtracted. The final sum is
            // left as Sum.sum returns it.
            result.simplify();

            result = Sum.sum(result, Sum.product(knownValue, new Fraction2(-1L)));

            getResult(index).containsMessage(new TokenNode(builder.formulaFor(index, result)));
            setCell(index, result);
            endEdit(index);
        }
    }

    public void derivePerimeter(GeometryQuantity flag) {
        GeometryQuantity other1 = null;
        GeometryQuantity other2 = null;
        GeometryQuantity other3 = null;
        // The table maps each side to a case that lists the other three sides. Case 1 solves side
        // A, and cases 2 to 4 solve B, C and D. A flag with no matching case leaves the others
        // null and fails at getCell below.
        switch (getDispatchTable()[flag.ordinal()]) {
            case 1:
                other3 = GeometryQuantity.SideB;
                other1 = GeometryQuantity.SideC;
                other2 = GeometryQuantity.SideD;
                break;
            case 2:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideC;
                other2 = GeometryQuantity.SideD;
                break;
            case 3:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideB;
                other2 = GeometryQuantity.SideD;
                break;
            case 4:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideB;
                other2 = GeometryQuantity.SideC;
                break;
        }

        Expression n3 = getCell(other3.ordinal());
        Expression n1 = getCell(other1.ordinal());
        Expression n2 = getCell(other2.ordinal());

        // The formula treats first as the perimeter, and all four inputs must be present before
        // any step is recorded.
        if (first != null && n3 != null && n1 != null && n2 != null) {
            int index = flag.ordinal();
            beginEdit(index);
            getResult(index).containsMessage(new TokenNode(builder.getSideFromPerimeter(index)));

            resetFormulas(index, new int[]{other3.ordinal(), other1.ordinal(), other2.ordinal(),
                    GeometryQuantity.Perimeter.ordinal()});
            getResult(index).containsMessage(new TokenNode(builder.buildSideFromPerimeter(index, first, n3, n1, n2)));

            // Perimeter minus the other three sides
            Sum result = new Sum(first.copy(), Sum.Operator.Addition);
            result.addOperand(Sum.product(n3, new Fraction2(-1L)));
            result.addOperand(Sum.product(n1, new Fraction2(-1L)));
            result.addOperand(Sum.product(n2, new Fraction2(-1L)));
            result.simplify();

            getResult(index).containsMessage(new TokenNode(builder.formulaFor(index, result)));
            setCell(index, result);
            endEdit(index);
        }
    }

    public void deriveSideLength(GeometryQuantity flag) {
        // sideA+sideB+SideC+SideD
        GeometryQuantity prior1 = null;
        GeometryQuantity prior2 = null;

        // Only isosceles trapeziums are handled, because the formula relies on side C equal to
        // side D. For any other kind the method does nothing.
        if (kind == ShapeKind.Isosceles && builder instanceof IsoscelesSolver) {
            IsoscelesSolver solver = (IsoscelesSolver) builder;
            switch (getDispatchTable()[flag.ordinal()]) {
                case 1:
                    prior1 = GeometryQuantity.SideB;
                    prior2 = GeometryQuantity.SideC;
                    break;
                case 2:
                    prior1 = GeometryQuantity.SideA;
                    prior2 = GeometryQuantity.SideC;
                    break;
                // Both legs use the two bases as inputs, since the unknown leg appears twice in
                // the perimeter.
                case 3:
                case 4:
                    prior1 = GeometryQuantity.SideA;
                    prior2 = GeometryQuantity.SideB;
                    break;
            }

            Expression n1 = getCell(prior1.ordinal());
            Expression n2 = getCell(prior2.ordinal());

            if (first != null && n1 != null && n2 != null) {
                int index = flag.ordinal();
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(solver.getSideFromPerimeter(index)));

                resetFormulas(index, new int[]{prior1.ordinal(), prior2.ordinal(),
                        GeometryQuantity.Perimeter.ordinal()});
                getResult(index).containsMessage(new TokenNode(solver.formulaForWithTriHints(index, first, n1, n2)));

                Expression result = new Sum(first.copy(), Sum.Operator.Addition);
                ((Sum) result).addOperand(Sum.product(n1, new Fraction2(-1L)));
                // For a leg, c = (P - a - b) / 2; for example, P = 24, a = 10 and b = 6 give c =
                // 4.
                if (flag == GeometryQuantity.SideC || flag == GeometryQuantity.SideD) {
                    ((Sum) result).addOperand(Sum.product(n2, new Fraction2(-1L)));
                    result = Sum.product(result, new Fraction2(1L, 2L));
                } else {
                    ((Sum) result).addOperand(Sum.product(n2, new Fraction2(-2L)));
                    result.simplify();
                }

                getResult(index).containsMessage(new TokenNode(builder.formulaFor(index, result)));
                setCell(index, result);
                endEdit(index);
            }
        }
    }

    /**
     * This is isosceles only. From a = b + 2x and P = a + b + 2c it follows that b = (P - 2c - 2x)
     * / 2.
     */
    public void deriveSideBFromSegment() {
        if (kind == ShapeKind.Isosceles && builder instanceof IsoscelesSolver) {
            IsoscelesSolver solver = (IsoscelesSolver) builder;
            if (first != null && segmentX != null && sideC != null) {
                int index = GeometryQuantity.SideB.ordinal();
                beginEdit(index);
                getResult(index).containsMessage(new TokenNode(solver.sideBFormula()));

                resetFormulas(index, new int[]{GeometryQuantity.SideC.ordinal(),
                        GeometryQuantity.SegmentX.ordinal(), GeometryQuantity.Perimeter.ordinal()});
                getResult(index).containsMessage(new TokenNode(solver.sideBFormulaWithHints(first, sideC, segmentX)));

                // For example, P = 30, c = 5 and x = 3 give b = (30 - 10 - 6) / 2 = 7, so a = 13
                // and the sum checks: 13 + 7 + 5 + 5 = 30.
                Sum n1 = new Sum(first.copy(), Sum.Operator.Addition);
                n1.addOperand(Sum.product(sideC, new Fraction2(-2L)));
                n1.addOperand(Sum.product(segmentX, new Fraction2(-2L)));
                Expression result = Sum.product(n1, new Fraction2(1L, 2L));

                getResult(index).containsMessage(new TokenNode(builder.formulaFor(index, result)));
                setCell(index, result);
                endEdit(index);
            }
        }
    }

    public void deriveSegment(GeometryQuantity flag) {
        // flag=segmentX -- other1 and other2: sideB segmentY
        GeometryQuantity other1 = null;
        GeometryQuantity other2 = null;
        GeometryQuantity other3 = null;

        // Cases 1 and 2 solve a base from the other base and both segments. Cases 12 and 13 solve
        // a segment from both bases and the other segment. A flag outside these cases leaves the
        // others null and fails at getCell.
        switch (getDispatchTable()[flag.ordinal()]) {
            case 1:
                other3 = GeometryQuantity.SideB;
                other1 = GeometryQuantity.SegmentX;
                other2 = GeometryQuantity.SegmentY;
                break;
            case 2:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SegmentX;
                other2 = GeometryQuantity.SegmentY;
                break;
            case 12:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideB;
                other2 = GeometryQuantity.SegmentY;
                break;
            case 13:
                other3 = GeometryQuantity.SideA;
                other1 = GeometryQuantity.SideB;
                other2 = GeometryQuantity.SegmentX;
                break;
        }

        Expression n3 = getCell(other3.ordinal());
        Expression n1 = getCell(other1.ordinal());
        Expression n2 = getCell(other2.ordinal());

        // Unlike the other derivations, no perimeter or area is needed; only the three related
        // lengths.
        if (n3 != null && n1 != null && n2 != null) {
            int index = flag.ordinal();
            beginEdit(index);
            getResult(index).containsMessage(new TokenNode(builder.getSegmentFormula(index)));

            resetFormulas(index, new int[]{other3.ordinal(), other1.ordinal(), other2.ordinal()});
            getResult(index).containsMessage(new TokenNode(builder.buildSegmentFormula(index, n3, n1, n2)));

            Expression other_product = new Sum(n3.copy(), Sum.Operator.Addition);
            // The long base is the sum, a = b + x + y. Every other flag subtracts, for example x =
            // a - b - y, so a = 10, b = 4 and y = 3 give x = 3.
            if (flag == GeometryQuantity.SideA) {
                ((Sum) other_product).addOperand(n1.copy());
                ((Sum) other_product).addOperand(n2.copy());
            } else {
                ((Sum) other_product).addOperand(Sum.product(n1, new Fraction2(-1L)));
                ((Sum) other_product).addOperand(Sum.product(n2, new Fraction2(-1L)));
            }
            other_product.simplify();

            getResult(index).containsMessage(new TokenNode(builder.formulaFor(index, other_product)));
            setCell(index, other_product);
            endEdit(index);
        }
    }

}

package app.geometry;

import app.calc.TextStyle;
import symbolic.algebra.Expression;
import symbolic.algebra.Expression2;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TriangleFormulas;
import symbolic.algebra.TrigFunction;
import app.quadratic.QuadraticFunction;
import app.quadratic.QuadraticSymbol;

/**
 * Step solver for right and isosceles trapezoids: each method shows a formula, the substituted
 * values and the result, then stores the result in the cell of the solved quantity. The cell index
 * and the step slot are both the ordinal of a GeometryQuantity.
 */
public class TriangleSolver extends PrismTaskBase {

    private RightTriangle2 angleCalculator;
    private ShapeKind kind;

    private Expression sideA, sideB, sideC, sideD;
    private Expression alpha, beta;
    private Expression height, segmentX, segmentY;

    private TrapeziumFormulas builder;
    private RightTriangle2 cachedBetaTriangle;
    private RightTriangle2 areaCalculator;
    private ShapeParameters parameters;

    private enum ShapeKind { Right, Isosceles }

    // ── Right trapezoid: a base or a segment from the other base and a segment ──
    //
    //   SideA = other + segment, every other target = other − segment.
    public void solveRightSide(GeometryQuantity target) {
        if (kind != ShapeKind.Right) return;
        if (!(builder instanceof Trapezoid)) return;

        Trapezoid colored = (Trapezoid) builder;

        // Determine the "other base" and the segment kind matching the target
        GeometryQuantity other = null;
        GeometryQuantity segKind = null;

        switch (target) {
            case SideA:
                other = GeometryQuantity.SideB;
                // For SideA and SideB, the segment used depends on the builder's variable. Alpha
                // selects SegmentY and any other value selects SegmentX.
                segKind = (colored.getVariable() == GeometryQuantity.Alpha)
                    ? GeometryQuantity.SegmentY
                    : GeometryQuantity.SegmentX;
                break;
            case SideB:
                other = GeometryQuantity.SideA;
                segKind = (colored.getVariable() == GeometryQuantity.Alpha)
                    ? GeometryQuantity.SegmentY
                    : GeometryQuantity.SegmentX;
                break;
            // For a segment target, the inputs are SideA and SideB, so SideB takes the segment
            // role in the subtraction: SegmentX = SideA − SideB.
            case SegmentX:
                other = GeometryQuantity.SideA;
                segKind = GeometryQuantity.SideB;
                break;
            case SegmentY:
                other = GeometryQuantity.SideA;
                segKind = GeometryQuantity.SideB;
                break;
        }

        // If target is not one of the cases in the switch, other stays null and this line throws.
        // Callers must pass only SideA, SideB, SegmentX or SegmentY.
        Expression knownOther = getCell(other.ordinal());
        Expression knownSeg = getCell(segKind.ordinal());

        if (knownOther != null && knownSeg != null) {
            int PHASE_SLOT = target.ordinal();
            beginSteps(PHASE_SLOT);

            // Step 1: show formula
            getSteps(PHASE_SLOT).add(new TokenNode(colored.getFormula(PHASE_SLOT)));

            // Step 2: show substituted formula with actual values
            showGivenValues(PHASE_SLOT, new int[]{other.ordinal(), segKind.ordinal()});
            getSteps(PHASE_SLOT).add(new TokenNode(colored.getFormulaWith(PHASE_SLOT, knownOther, knownSeg)));

            // Step 3: compute result
            Expression result = new Sum(knownOther.copy(), Sum.Operator.Addition);
            // Only SideA adds the segment. Every other target subtracts it, for example b = 10 − 3
            // = 7.
            if (target == GeometryQuantity.SideA) {
                ((Sum) result).addOperand(knownSeg.copy());
            } else {
                ((Sum) result).addOperand(
                    Sum.product(knownSeg, new Fraction2(-1L))
                );
            }
            result.simplify();

            getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
            setCell(PHASE_SLOT, result);
            endSteps(PHASE_SLOT);
        }
    }

    // ── Isosceles trapezoid: a base or the segment ──
    //
    //   a = b + 2x,  b = a − 2x,  x = (a − b)/2
    public void solveIsoscelesSide(GeometryQuantity target) {
        if (kind != ShapeKind.Isosceles) return;
        if (!(builder instanceof TrapezoidFormulas)) return;

        TrapezoidFormulas isoBuilder = (TrapezoidFormulas) builder;

        GeometryQuantity other = null;
        GeometryQuantity segKind = null;

        switch (target) {
            case SideA:
                other = GeometryQuantity.SideB;
                segKind = GeometryQuantity.SegmentX;
                break;
            case SideB:
                other = GeometryQuantity.SideA;
                segKind = GeometryQuantity.SegmentX;
                break;
            case SegmentX:
                other = GeometryQuantity.SideA;
                segKind = GeometryQuantity.SideB;
                break;
        }

        // The switch covers SideA, SideB and SegmentX only. Any other target leaves other null and
        // fails here.
        Expression knownOther = getCell(other.ordinal());
        Expression knownSeg = getCell(segKind.ordinal());

        if (knownOther != null && knownSeg != null) {
            int PHASE_SLOT = target.ordinal();
            beginSteps(PHASE_SLOT);

            // Step 1: show formula with variables
            getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getFormula(PHASE_SLOT)));

            // Step 2: show with substituted values
            showGivenValues(PHASE_SLOT, new int[]{other.ordinal(), segKind.ordinal()});
            getSteps(PHASE_SLOT).add(new TokenNode(
                isoBuilder.getFormulaWith(PHASE_SLOT, knownOther, knownSeg)));

            // Step 3: compute result
            Expression result = new Sum(knownOther.copy(), Sum.Operator.Addition);
            if (target == GeometryQuantity.SideA) {
                // SideA = SideB + 2*segment
                ((Sum) result).addOperand(Sum.product(knownSeg, new Fraction2(2L)));
            } else if (target == GeometryQuantity.SideB) {
                // SideB = SideA - 2*segment
                ((Sum) result).addOperand(Sum.product(knownSeg, new Fraction2(-2L)));
            } else {
                // SegmentX = (SideA - SideB)/2
                ((Sum) result).addOperand(
                    Sum.product(knownSeg, new Fraction2(-1L))
                );
                // The halving wraps the whole difference after it is built, so x = (a − b)/2. For
                // example, a = 10 and b = 4 give x = 3.
                result = Sum.product(result, new Fraction2(1L, 2L));
            }
            result.simplify();

            getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
            setCell(PHASE_SLOT, result);
            endSteps(PHASE_SLOT);
        }
    }

    // ── Pythagoras in the right triangle formed by a leg, the height and a segment ──
    //
    //   target == legKind: leg = √(h² + segment²)
    //   otherwise:         side = √(leg² − other²)
    public void solveRelation(GeometryQuantity target, GeometryQuantity legKind) {
        GeometryQuantity knownKind;
        GeometryQuantity segKind = null;

        // When the target is not the leg, the leg is the known hypotenuse, and the other known
        // value is whichever of the height or the segment is not the target. A leg other than
        // SideC or SideD leaves segKind null, so line 200 throws.
        if (target != legKind) {
            if (legKind == GeometryQuantity.SideC) {
                if (target == GeometryQuantity.Height) {
                    segKind = GeometryQuantity.SegmentX;
                } else {
                    segKind = GeometryQuantity.Height;
                }
                knownKind = legKind;
            } else if (legKind == GeometryQuantity.SideD) {
                if (target == GeometryQuantity.Height) {
                    segKind = GeometryQuantity.SegmentY;
                } else {
                    segKind = GeometryQuantity.Height;
                }
                knownKind = legKind;
            } else {
                knownKind = legKind;
            }
        } else {
            // When solving for the leg itself, the two catheti are the height and the segment on
            // that leg's side: SegmentX for SideC and SegmentY otherwise.
            knownKind = GeometryQuantity.Height;
            if (legKind == GeometryQuantity.SideC) {
                segKind = GeometryQuantity.SegmentX;
            } else {
                segKind = GeometryQuantity.SegmentY;
            }
        }

        Expression knownValue = getCell(knownKind.ordinal());
        Expression knownOther = getCell(segKind.ordinal());

        if (knownValue != null && knownOther != null) {
            int PHASE_SLOT = target.ordinal();
            beginSteps(PHASE_SLOT);

            GeometryQuantity angleKind;
            // SideC pairs with angle α, and any other leg pairs with β. This choice decides which
            // right triangle supplies the displayed formulas.
            if (legKind == GeometryQuantity.SideC) {
                angleKind = GeometryQuantity.Alpha;
            } else {
                angleKind = GeometryQuantity.Beta;
            }

            RightTriangle2 rightTriangle = createAngleTriangle(angleKind);

            Expression result;
            if (legKind != target) {
                // Solving for height or segment from the leg and the other side
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getLegFormula(findCellIndex(angleKind, target))));
                showGivenValues(PHASE_SLOT, new int[]{knownKind.ordinal(), segKind.ordinal()});
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getLegSubstitution(findCellIndex(angleKind, target), knownOther, knownValue)));
                // Here cathetus is computed as √(leg² − other²). For example, leg 5 and height 4
                // give a segment of 3.
                result = TriangleFormulas.cathetus(knownValue, knownOther);
            } else {
                // Solving for the leg from height + segment
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getPythagorasFormula()));
                showGivenValues(PHASE_SLOT, new int[]{knownKind.ordinal(), segKind.ordinal()});
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getPythagorasSubstitution(knownValue, knownOther)));
                // For example, height 3 and segment 4 give a leg of 5.
                result = TriangleFormulas.hypotenuse(knownValue, knownOther);
            }

            getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
            setCell(PHASE_SLOT, result);
            endSteps(PHASE_SLOT);
        }
    }

    // ── Solve via trigonometry with angle α (leg c side) or β (leg d side) ──
    //
    //   leg = known / sin or cos of the angle
    //   height or segment = known × sin, cos, tg or ctg of the angle
    //
    // target — the element being solved (SideC, SideD, Height, SegmentX, SegmentY)
    // source — the known element
    public void solveTrig(GeometryQuantity target, GeometryQuantity source) {
        // Determine the angle being used
        GeometryQuantity myAngle;
        // Any use of SideC or SegmentX, as target or as source, selects α. Every other combination
        // selects β.
        if (target == GeometryQuantity.SideC || target == GeometryQuantity.SegmentX ||
             source == GeometryQuantity.SideC || source == GeometryQuantity.SegmentX) {
            myAngle = GeometryQuantity.Alpha;
        } else {
            myAngle = GeometryQuantity.Beta;
        }

        Expression resolvedAngle = (myAngle == GeometryQuantity.Alpha) ? alpha : beta;
        if (resolvedAngle != null) {
            // The angle is marked visible before it is used in the displayed substitutions.
            resolvedAngle.setVisible(true);
        }

        // Determine trig function from the target/source pair
        TrigFunction.FunctionKind trigKind = null;

        if ((target == GeometryQuantity.SideC && source == GeometryQuantity.Height) ||
             (target == GeometryQuantity.SideD && source == GeometryQuantity.Height) ||
             (target == GeometryQuantity.Height && source == GeometryQuantity.SideC) ||
             (target == GeometryQuantity.Height && source == GeometryQuantity.SideD)) {
            trigKind = TrigFunction.FunctionKind.Sin;
        } else if ((target == GeometryQuantity.SideC && source == GeometryQuantity.SegmentX) ||
                     (target == GeometryQuantity.SideD && source == GeometryQuantity.SegmentY) ||
                     (target == GeometryQuantity.SegmentX && source == GeometryQuantity.SideC) ||
                     (target == GeometryQuantity.SegmentY && source == GeometryQuantity.SideD)) {
            trigKind = TrigFunction.FunctionKind.Cos;
        } else if ((target == GeometryQuantity.Height && source == GeometryQuantity.SegmentX) ||
                     (target == GeometryQuantity.Height && source == GeometryQuantity.SegmentY)) {
            trigKind = TrigFunction.FunctionKind.Tg;
        } else if ((target == GeometryQuantity.SegmentX && source == GeometryQuantity.Height) ||
                     (target == GeometryQuantity.SegmentY && source == GeometryQuantity.Height)) {
            trigKind = TrigFunction.FunctionKind.Ctg;
        }

        // The known value is read from the fields, not through getCell. A source outside these
        // five leaves it null, and no steps are produced.
        Expression knownVal = null;
        switch (source) {
            case SideC: knownVal = sideC; break;
            case SideD: knownVal = sideD; break;
            case Height: knownVal = height; break;
            case SegmentX: knownVal = segmentX; break;
            case SegmentY: knownVal = segmentY; break;
        }

        if (knownVal != null && resolvedAngle != null) {
            int PHASE_SLOT = target.ordinal();
            beginSteps(PHASE_SLOT);

            RightTriangle2 rightTriangle = createAngleTriangle(myAngle);

            Expression result;
            if (target != GeometryQuantity.SideC && target != GeometryQuantity.SideD) {
                // Solving for height or segment: known × trig(angle)
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getTrigFormula(findCellIndex(myAngle, target), trigKind)));
                showGivenValues(PHASE_SLOT, new int[]{source.ordinal(), myAngle.ordinal()});
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getTrigSubstitution(findCellIndex(myAngle, target), trigKind, knownVal, resolvedAngle)));
                // The second substitution is shown with the extra flag true, so two substitution
                // lines appear before the result.
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getTrigSubstitution(findCellIndex(myAngle, target), trigKind, knownVal, resolvedAngle, true)));

                // The angle is stored in degrees and is converted to radians before the trig
                // function is built.
                Sum radExpr = TrigFunction.degreesToRadians(resolvedAngle.copy());
                radExpr.setVisible(true);
                TrigFunction dispTrig = new TrigFunction(trigKind, radExpr);
                // The product is kept unsimplified so the result line still shows the trig term.
                result = Sum.product(knownVal, dispTrig);
                getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
            } else {
                // Solving for a leg: known / trig(angle)
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getTrigRatioFormula(findCellIndex(myAngle, source), findCellIndex(myAngle, myAngle))));
                showGivenValues(PHASE_SLOT, new int[]{source.ordinal(), myAngle.ordinal()});
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getTrigRatioSubstitution(findCellIndex(myAngle, source), findCellIndex(myAngle, myAngle), knownVal, resolvedAngle)));
                getSteps(PHASE_SLOT).add(new TokenNode(rightTriangle.getTrigRatioSubstitution(findCellIndex(myAngle, source), findCellIndex(myAngle, myAngle), knownVal, resolvedAngle, true)));
                // A leg is found by dividing the known value by the trig value of the angle, for
                // example h / sin α.
                result = TriangleFormulas.hypotenuseFromAngle(knownVal, resolvedAngle, trigKind);
                getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
            }

            setCell(PHASE_SLOT, result);
            endSteps(PHASE_SLOT);
        }
    }

    // ── Area = (a+b)/2 × h ──
    public void computeArea() {
        // All three inputs must already be set, or the method does nothing and no step slot is
        // opened.
        if (sideA == null || sideB == null || height == null) return;
        int PHASE_SLOT = GeometryQuantity.Area.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getAreaFormula()));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.SideA.ordinal(), GeometryQuantity.SideB.ordinal(), GeometryQuantity.Height.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getAreaSubstitution(sideA, sideB, height)));

        // Step 3: compute and show result
        area = Sum.product(Sum.sum(sideA, sideB), Sum.product(height, new Fraction2(1L, 2L)));
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, area)));

        endSteps(PHASE_SLOT);
    }

    // ── P = a + b + c + d ──
    public void computePerimeter() {
        if (sideA == null || sideB == null || sideC == null || sideD == null) return;
        int PHASE_SLOT = GeometryQuantity.Perimeter.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getPerimeterFormula()));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.SideA.ordinal(), GeometryQuantity.SideB.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getPerimeterSubstitution(sideA, sideB, sideC, sideD)));

        // Step 3: compute and show result
        perimeter = Sum.sum(Sum.sum(sideA, sideB), Sum.sum(sideC, sideD));
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, perimeter)));

        endSteps(PHASE_SLOT);
    }

    // ── Isosceles perimeter: P = a + b + 2c ──
    public void computeIsoPerimeter() {
        // This method applies only to isosceles trapezoids. Only sideC is read, because both legs
        // are equal: P = a + b + 2c.
        if (kind != ShapeKind.Isosceles || !(builder instanceof TrapezoidFormulas)) return;
        TrapezoidFormulas isoBuilder = (TrapezoidFormulas) builder;
        if (sideA == null || sideB == null || sideC == null) return;
        int PHASE_SLOT = GeometryQuantity.Perimeter.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getPerimeterFormula()));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.SideA.ordinal(), GeometryQuantity.SideB.ordinal(), GeometryQuantity.SideC.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getIsoscelesPerimeterSubstitution(sideA, sideB, sideC)));

        // Step 3: compute and show result
        perimeter = Sum.sum(Sum.sum(sideA, sideB), Sum.product(sideC, new Fraction2(2L)));
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, perimeter)));

        endSteps(PHASE_SLOT);
    }

    // ── Perimeter from area: a + b = 2S/h, so P = 2S/h + c + d ──
    public void computePerimeterFromArea() {
        if (area == null || height == null || sideC == null || sideD == null) return;
        int PHASE_SLOT = GeometryQuantity.Perimeter.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getPerimeterFromAreaFormula()));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getPerimeterFromAreaSubstitution(area, height, sideC, sideD)));

        // Step 3: compute and show result
        Sum baseSum = new Sum(Sum.product(area, new Fraction2(2L)), Sum.Operator.Division);
        baseSum.addOperand(height.copy());
        baseSum.simplify();
        perimeter = Sum.sum(baseSum, sideC, sideD);
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, perimeter)));

        endSteps(PHASE_SLOT);
    }

    // ── Isosceles perimeter from area: P = 2S/h + 2c ──
    public void computeIsoPerimeterFromArea() {
        if (kind != ShapeKind.Isosceles || !(builder instanceof TrapezoidFormulas)) return;
        TrapezoidFormulas isoBuilder = (TrapezoidFormulas) builder;
        if (area == null || height == null || sideC == null) return;
        int PHASE_SLOT = GeometryQuantity.Perimeter.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getPerimeter()));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getIsoscelesPerimeterFromAreaSubstitution(area, height, sideC)));

        // Step 3: compute and show result
        Sum baseSum = new Sum(Sum.product(area, new Fraction2(2L)), Sum.Operator.Division);
        baseSum.addOperand(height.copy());
        baseSum.simplify();
        perimeter = Sum.sum(baseSum, Sum.product(new Fraction2(2L), sideC));
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, perimeter)));

        endSteps(PHASE_SLOT);
    }

    // ── Leg from perimeter: c = P − 2S/h − d (and d likewise) ──
    public void computeLegFromPerimeter(GeometryQuantity target) {
        GeometryQuantity otherLeg;
        // Any target other than SideC is treated as SideD, so the other known leg becomes SideC.
        if (target == GeometryQuantity.SideC) {
            otherLeg = GeometryQuantity.SideD;
        } else {
            otherLeg = GeometryQuantity.SideC;
        }
        Expression knownLeg = getCell(otherLeg.ordinal());
        if (area == null || height == null || perimeter == null || knownLeg == null) return;
        int PHASE_SLOT = target.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getLegFromPerimeterFormula(PHASE_SLOT)));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.Perimeter.ordinal(), otherLeg.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getLegFromPerimeterSubstitution(PHASE_SLOT, perimeter, area, height, knownLeg)));

        // Step 3: compute and show result
        Sum baseSum = new Sum(Sum.product(area, new Fraction2(2L)), Sum.Operator.Division);
        baseSum.addOperand(height.copy());
        baseSum.simplify();
        // c = P − 2S/h − d. For example, P = 24, S = 18, h = 3 and d = 5 give c = 7.
        Expression result = Sum.sum(perimeter, Sum.negate(baseSum), Sum.negate(knownLeg));
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endSteps(PHASE_SLOT);
    }

    // ── Isosceles leg from perimeter: c = (P − 2S/h)/2 ──
    public void computeIsoLegFromPerimeter() {
        if (kind != ShapeKind.Isosceles || !(builder instanceof TrapezoidFormulas)) return;
        TrapezoidFormulas isoBuilder = (TrapezoidFormulas) builder;
        if (area == null || height == null || perimeter == null) return;
        // The result always goes into the SideC slot. The isosceles path does not write SideD.
        int PHASE_SLOT = GeometryQuantity.SideC.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getIsoscelesLegFormula(PHASE_SLOT)));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.Perimeter.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getIsoscelesLegSubstitution(perimeter, area, height)));

        // Step 3: compute and show result
        Sum baseSum = new Sum(Sum.product(area, new Fraction2(2L)), Sum.Operator.Division);
        baseSum.addOperand(height.copy());
        baseSum.simplify();
        // For example, P = 22, S = 18 and h = 3 give c = (22 − 12)/2 = 5.
        Expression result = Sum.product(Sum.sum(perimeter, Sum.negate(baseSum)), new Fraction2(1L, 2L));
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endSteps(PHASE_SLOT);
    }

    // ── Area from perimeter: S = h(P − c − d)/2 ──
    public void computeAreaFromPerimeter() {
        if (perimeter == null || height == null || sideC == null || sideD == null) return;
        int PHASE_SLOT = GeometryQuantity.Area.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getAreaFromPerimeterFormula()));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getAreaFromPerimeterSubstitution(perimeter, height, sideC, sideD)));

        // Step 3: compute and show result
        Expression result = Sum.product(height, Sum.sum(perimeter, Sum.negate(sideC), Sum.negate(sideD)), new Fraction2(1L, 2L));
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endSteps(PHASE_SLOT);
    }

    // ── Isosceles area from perimeter: S = h(P − 2c)/2 ──
    public void computeIsoAreaFromPerimeter() {
        if (kind != ShapeKind.Isosceles || !(builder instanceof TrapezoidFormulas)) return;
        TrapezoidFormulas isoBuilder = (TrapezoidFormulas) builder;
        if (perimeter == null || height == null || sideC == null) return;
        int PHASE_SLOT = GeometryQuantity.Area.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getIsoscelesAreaFormula()));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.SideC.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getIsoscelesAreaSubstitution(perimeter, height, sideC)));

        // Step 3: compute and show result
        Expression result = Sum.product(height, Sum.sum(perimeter, Sum.product(new Fraction2(-2L), sideC)), new Fraction2(1L, 2L));
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endSteps(PHASE_SLOT);
    }

    // ── Height from perimeter: h = 2S/(P − c − d) ──
    public void computeHeightFromPerimeter() {
        if (perimeter == null || area == null || sideC == null || sideD == null) return;
        int PHASE_SLOT = GeometryQuantity.Height.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getHeightFromPerimeterFormula()));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Area.ordinal(), GeometryQuantity.SideC.ordinal(), GeometryQuantity.SideD.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getHeightFromPerimeterSubstitution(perimeter, area, sideC, sideD)));

        // Step 3: compute and show result
        Sum result = new Sum(Sum.product(area, new Fraction2(2L)), Sum.Operator.Division);
        result.addOperand(Sum.sum(perimeter, Sum.negate(sideC), Sum.negate(sideD)));
        result.simplify();
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endSteps(PHASE_SLOT);
    }

    // ── Isosceles height from perimeter: h = 2S/(P − 2c) ──
    public void computeIsoHeightFromPerimeter() {
        if (kind != ShapeKind.Isosceles || !(builder instanceof TrapezoidFormulas)) return;
        TrapezoidFormulas isoBuilder = (TrapezoidFormulas) builder;
        if (perimeter == null || area == null || sideC == null) return;
        int PHASE_SLOT = GeometryQuantity.Height.ordinal();

        beginSteps(PHASE_SLOT);

        // Step 1: show formula
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getIsoscelesHeightFormula()));

        // Step 2: show with substituted values
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Area.ordinal(), GeometryQuantity.SideC.ordinal()});
        getSteps(PHASE_SLOT).add(new TokenNode(isoBuilder.getIsoscelesHeightSubstitution(perimeter, area, sideC)));

        // Step 3: compute and show result
        Sum result = new Sum(Sum.product(area, new Fraction2(2L)), Sum.Operator.Division);
        // The denominator is P − 2c, which equals a + b for equal legs.
        result.addOperand(Sum.sum(perimeter, Sum.product(new Fraction2(-2L), sideC)));
        result.simplify();
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(PHASE_SLOT, result)));
        setCell(PHASE_SLOT, result);

        endSteps(PHASE_SLOT);
    }

    // ── Right trapezoid: the unknown leg h from P, S and the other leg ──
    //
    //   P = 2S/h + h + c is solved for h as a quadratic equation.
    public void solveRightTriangle() {
        // Only a right trapezoid with a Trapezoid builder is handled. Other shapes return without
        // opening a step slot.
        if (kind != ShapeKind.Right || !(builder instanceof Trapezoid)) return;
        Trapezoid colored = (Trapezoid) builder;
        GeometryQuantity legKind = colored.getLeftLeg();
        Expression knownLeft = getCell(legKind.ordinal());
        if (perimeter == null || area == null || knownLeft == null) return;

        // The steps go into the slot of the unknown leg, not the slot of the known left leg. The
        // equation is built in a symbol named "h" with that leg's subscript.
        int PHASE_SLOT = getUnknownLeg().ordinal();
        beginSteps(PHASE_SLOT);

        // Step 1: show combined property formula
        getSteps(PHASE_SLOT).add(new TokenNode(colored.getPerimeter()));

        // Step 2: show the equation in the unknown h
        showGivenValues(PHASE_SLOT, new int[]{GeometryQuantity.Perimeter.ordinal(), GeometryQuantity.Area.ordinal(), legKind.ordinal()});
        Expression2 h2 = new Expression2("h");
        h2.add(DefaultValues.getSubscript(colored.getRightLeg().ordinal()));
        // This builds the right-hand side 2S/h + h + c in the unknown h. For example, S = 12 and c
        // = 5 give 24/h + h + 5.
        Sum opposite = new Sum(Sum.product(area, new Fraction2(2L)), Sum.Operator.Division);
        opposite.addOperand(h2.copy());
        Sum equation = new Sum(opposite, Sum.Operator.Addition);
        equation.addOperand(h2.copy());
        equation.addOperand(knownLeft.copy());
        // simplifyDeep runs before display so the equation shown beside P is in simplified form.
        equation.simplifyDeep();
        getSteps(PHASE_SLOT).add(new TokenNode(builder.getResultFormula(perimeter.toStrings(), equation)));

        // Step 3: expand polynomial via quadratic equation
        QuadraticFunction quad = createStep(PHASE_SLOT, perimeter, area, knownLeft);
        getSteps(PHASE_SLOT).add(quad.buildPolynomialNode());

        // Step 4: show discriminant
        addStep(PHASE_SLOT, quad.getCoefficientP(QuadraticSymbol.Discriminant.ordinal()), 0);
        // Step 5: show discriminant sqrt
        addStep(PHASE_SLOT, quad.getCoefficientP(QuadraticSymbol.DiscriminantSquareRoot.ordinal()), 0);
        Expression root = null;

        // A negative discriminant shows only the Root1 step and leaves root null, so the unknown
        // leg is never set on this path.
        if (quad.isDiscriminantNegative()) {
            addStep(PHASE_SLOT, quad.getCoefficientP(QuadraticSymbol.Root1.ordinal()), 0);
        } else if (quad.hasRationalDiscriminant()) {
            addStep(PHASE_SLOT, quad.getCoefficientP(QuadraticSymbol.Root0.ordinal()), 0);
            // With a rational discriminant only Root0 is shown, and the value kept is getRoot1
            // when it evaluates above zero. A zero or negative value leaves the cell unset.
            root = quad.getRoot1().evaluate() > 0 ? quad.getRoot1() : null;
        } else {
            addStep(PHASE_SLOT, quad.getCoefficientP(QuadraticSymbol.Root1.ordinal()), 0);
            addStep(PHASE_SLOT, quad.getCoefficientP(QuadraticSymbol.Root2.ordinal()), 0);
            final double r1 = quad.getRoot1().evaluate();
            // Check which root is the positive solution within constraints
            if (r1 > 0 && MathUtils.lessThan(r1, knownLeft.evaluate())) {
                root = quad.getRoot1();
            } else {
                final double r2 = quad.getRoot2().evaluate();
                if (r2 > 0 && MathUtils.lessThan(r2, knownLeft.evaluate()))
                    root = quad.getRoot2();
            }
        }
        // The result line is added and the cell is set only when a root was accepted. endSteps
        // still runs, so the steps shown so far are closed either way.
        if (root != null) {
            setCell(PHASE_SLOT, root);
            getSteps(PHASE_SLOT).add(new TokenNode(
                builder.getResultFormula(PHASE_SLOT, root),
                0, 0, TextStyle.NormalBold));
        }

        endSteps(PHASE_SLOT);
    }

}

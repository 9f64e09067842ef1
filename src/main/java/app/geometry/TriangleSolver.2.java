package app.geometry;

import app.calc.Message;
import app.calc.Validation;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Sum;
import symbolic.algebra.TrigFunction;
import app.text.Translator;

import static symbolic.algebra.MathUtils.equalsWithinEpsilon;
import static symbolic.algebra.MathUtils.greaterOrEqual;
import static symbolic.algebra.MathUtils.greaterThan;
import static symbolic.algebra.MathUtils.inverseTrig;
import static symbolic.algebra.MathUtils.lessOrEqual;
import static symbolic.algebra.MathUtils.lessThan;
import static symbolic.algebra.MathUtils.power;

public class TriangleSolver extends PrismTaskBase {

    private Figure builder;
    private ShapeType shapeType;
    private ShapeKind kind;

    private Expression sideA,sideB,sideC, sideD, diagonal1, diagonal2, alpha, beta, height, segmentX, segmentY;

    private enum ShapeKind
    {
        Right,
        Isosceles
    }


    private static int[] dispatchTable;

    // Narrows the allowed range of the value at the given index using the other known quantities.
    private Validation solveElement(int index, Expression c, Bounds bounds, boolean recalc)
    {
        // The index is read as an ordinal of GeometryQuantity, so it must be within the range of
        // that enum's values.
        GeometryQuantity type = GeometryQuantity.values()[index];
        Validation n = new Validation(index, d.getLabel(index));

        // With no value to check there is nothing to constrain, so the result is returned without
        // messages.
        if(c==null)
        {
            return n;
        }
        // A NaN or infinite scale cannot be compared against any bound, so an error is reported
        // and no constraints are applied.
        if(Double.isNaN(bounds.getScale()) || Double.isInfinite(bounds.getScale()))
        {
            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            return n;
        }

        // The row is recalculated before any bound is derived, so the checks below see values that
        // depend on this row.
        if(recalc)
            recalculateRow(index);

        // Any scale that is not positive gets an inclusive lower bound of zero, except SegmentX
        // and SegmentY. Those two skip this branch and, when negative, get an exclusive lower
        // bound of zero. A zero segment leaves the minimum untouched here.
        if((bounds.getScale() > 0 ||
                type == GeometryQuantity.SegmentX ||
                type == GeometryQuantity.SegmentY) == false)
        {
            bounds.setMin(0.0);
            bounds.setMinInclusive(true);
        }
            else if(bounds.getScale() < 0)
            {
                bounds.setMin(0.0);
                bounds.setMinInclusive(false);
            }

        // The case labels are values from switchTable() looked up by ordinal, not ordinals
        // themselves. Reordering GeometryQuantity without updating that table sends quantities to
        // the wrong case.
        switch(switchTable()[type.ordinal()])
        {
            case 1:
            {
                // The lower bound is the sum of whichever of sideB, segmentX and segmentY are set.
                // Missing terms count as zero, so with only sideB = 4 the minimum becomes 4.
                if((sideB != null || segmentX != null) || segmentY != null)
                {
                    double a1 = (sideB != null ? sideB.evaluate() : 0.0) +
                            (segmentX != null ? segmentX.evaluate() : 0.0) +
                            (segmentY != null ? segmentY.evaluate() : 0.0);
                    // This check pattern repeats throughout. A bound is written only when the
                    // scale is on the permitted side and the new limit is tighter than the current
                    // one, so earlier, stricter limits are kept.
                    if (bounds.getScale() <= a1 && bounds.getMin() <= a1) {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                if(first!=null)
                {
                    // Half of first is an inclusive upper bound. With first = 20 the maximum is
                    // 10.
                    double a1 = first.evaluate()/2.0;
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                if(sideB!=null && sideC!=null && sideD!=null)
                {
                    // The sum of the other three sides caps this side inclusively. With 3, 4 and 5
                    // the maximum is 12.
                    double a1 = sideB.evaluate()+ sideC.evaluate() + sideD.evaluate();
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }

                    // The absolute value keeps the root real when sideC is longer than sideD. With
                    // sideD = 5, sideC = 3 and sideB = 2, the exclusive minimum is 2 + 4 = 6.
                    a1 = power(sideD.evaluate(), 2.0) - power(sideC.evaluate(), 2.0);
                    a1 = Math.abs(a1);
                    double a2 = power(a1, 0.5);
                    double a3 = sideB.evaluate();
                    double a4 = a3 + a2;
                    if(bounds.getScale() < a4 && bounds.getMin() < a4)
                    {
                        bounds.setMin(a4);
                        bounds.setMinInclusive(false);
                    }
                }

                if(second!=null && height!=null)
                {
                    // 2·second/height is an inclusive maximum, and second/height just below is an
                    // inclusive minimum. With second = 24 and height = 4 the range is [6, 12]. A
                    // zero height gives an infinite or NaN result here.
                    double a1 = 2.0 * second.evaluate()/ height.evaluate();
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }

                    a1 = second.evaluate()/ height.evaluate();
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }
                // The side is treated as SideA of a helper triangle whose SideC, SideB, height and
                // angle come from sideC, diagonal2, height and alpha. The helper then narrows
                // bounds with its own rules.
                if((sideC != null && diagonal2 != null) || height != null || alpha != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal2);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), alpha);

                    tmp.applySideConstraints(TriangleQuantity.SideA, c, bounds);

                    if(sideC != null && diagonal2 != null)
                    {
                        // When diagonal2 is longer than sideC, the root of the difference of
                        // squares is an exclusive minimum. With diagonal2 = 5 and sideC = 3 the
                        // minimum is 4. A non-positive difference adds nothing.
                        double a1 = power(diagonal2.evaluate(), 2.0);
                        a1 -= power(sideC.evaluate(), 2.0);
                        if(a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(false);
                            }
                        }

                        // The reverse difference applies only when sideC is the longer one, and
                        // that bound is inclusive.
                        a1 = power(sideC.evaluate(), 2.0);
                        a1 -= power(diagonal2.evaluate(), 2.0);
                        if(a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(true);
                            }
                        }

                    }
                }

                // Same helper-triangle step as above, on the other side, using sideD, diagonal1
                // and beta.
                if((sideD != null && diagonal1 != null) || height != null || beta != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal1);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), beta);

                    tmp.applySideConstraints(TriangleQuantity.SideA, c, bounds);

                    if(sideD != null && diagonal1 != null)
                    {
                        double a1 = power(diagonal1.evaluate(), 2.0);
                        a1 -= power(sideD.evaluate(), 2.0);
                        if(a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(false);
                            }
                        }

                        a1 = power(sideD.evaluate(), 2.0);
                        a1 -= power(diagonal1.evaluate(), 2.0);
                        if(a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(true);
                            }
                        }

                    }
                }

                // Only for the Isosceles kind, twice segmentX is an inclusive minimum. With
                // segmentX = 3 the minimum is 6.
                if(segmentX != null && kind == ShapeKind.Isosceles)
                {
                    double a1 = segmentX.evaluate()*2.0;
                    if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }
                break;
            }
            case 2:
            {
                if(sideA != null)
                {
                    // sideA is an inclusive maximum for this side.
                    double a1 = sideA.evaluate();
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                if(first!=null)
                {
                    double a1 = first.evaluate()/2.0;
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                if((sideA != null && sideC != null) && sideD != null)
                {
                    // sideA minus the two legs is an inclusive minimum. With sideA = 10, sideC = 3
                    // and sideD = 4 the minimum is 3.
                    double a1 = sideA.evaluate()-(sideC.evaluate() + sideD.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }

                    a1 = power(sideD.evaluate(), 2.0);
                    a1 -= power(sideC.evaluate(), 2.0);
                    // sideA minus the root of the absolute difference of the squared legs is an
                    // exclusive maximum. With sideA = 10, sideD = 5 and sideC = 3 the maximum is
                    // 6.
                    double a2 = sideA.evaluate() - power(Math.abs(a1), 0.5);
                    if(bounds.getScale() > a2 && bounds.getMax() > a2)
                    {
                        bounds.setMax(a2);
                        bounds.setMaxInclusive(false);
                    }
                }


                if(second!=null && height!=null)
                {
                    // second/height is an inclusive maximum here, not a minimum as in the first
                    // case.
                    double a1 = second.evaluate()/ height.evaluate();
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                // The diagonal and sideC bracket this side. diagonal1 − sideC is the inclusive
                // minimum, and √(diagonal1² − sideC²) is the exclusive maximum. With 5 and 3 that
                // gives [2, 4). When only diagonal1 is set, it alone caps the side inclusively.
                if(sideC != null || diagonal1 != null)
                {
                    if ((sideC != null && diagonal1 != null)) {
                        //lower bound
                        double a1 = diagonal1.evaluate()- sideC.evaluate();
                        if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }

                        //upper bound
                        a1 = power(diagonal1.evaluate(), 2.0) - power(sideC.evaluate(), 2.0);
                        // There is no positivity guard before this root. If sideC exceeds
                        // diagonal1, power receives a negative base.
                        a1 = power(a1, 0.5);

                        if(greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }
                    }
                    else
                        if (diagonal1 != null)
                        {
                            double a1 = diagonal1.evaluate();
                            if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                            {
                                bounds.setMax(a1);
                                bounds.setMaxInclusive(true);
                            }
                        }
                }

                // Mirror of the previous block, using sideD and diagonal2.
                if(sideD != null || diagonal2 != null)
                {
                    if ((sideD != null && diagonal2 != null)) {
                        //lower bound
                        double a1 = diagonal2.evaluate()- sideD.evaluate();
                        if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }

                        //upper bound
                        a1 = power(diagonal2.evaluate(), 2.0) - power(sideD.evaluate(), 2.0);
                        a1 = power(a1, 0.5);

                        if(greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }
                    }
                    else
                    if (diagonal2 != null)
                    {
                        double a1 = diagonal2.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                }

                break;

            }


            case 3:
            {
                // With both bases and sideD set, three limits apply. The first is an inclusive
                // minimum of sideA − sideB − sideD. The second is an exclusive minimum of √(sideD²
                // − (sideA−sideB)²). The third is an exclusive maximum of √(sideD² +
                // (sideA−sideB)²). With sideD = 5, sideA = 10 and sideB = 7 the limits are 0, 4
                // and about 5.83.
                if(sideA!=null && sideB!=null && sideD!=null)
                {
                    double a1 = sideA.evaluate()-(sideB.evaluate() + sideD.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }

                    a1 = power(power(sideD.evaluate(), 2.0) - power(sideA.evaluate() - sideB.evaluate(), 2.0), 0.5);
                    if(bounds.getScale() < a1 && bounds.getMin() < a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(false);
                    }

                    a1 = power(power(sideD.evaluate(), 2.0) + power(sideA.evaluate() - sideB.evaluate(), 2.0), 0.5);
                    if(bounds.getScale() > a1 && bounds.getMax() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }

                // Any of these conditions means sideD stands at right angles: segmentY ≈ 0, sideD
                // ≈ height, or beta ≈ 90. In that case height, or sideD when height is missing,
                // becomes an inclusive minimum.
                if( ( (height != null && segmentY != null) && (equalsWithinEpsilon(segmentY.evaluate(), 0.0)))||
                        ((sideD != null && height != null) && (equalsWithinEpsilon(sideD.evaluate(), height.evaluate()))) ||
                        ((sideD != null && segmentY != null) && (equalsWithinEpsilon(segmentY.evaluate(), 0.0))) ||
                        ((height != null && beta != null) && (equalsWithinEpsilon(beta.evaluate(), 90.0))) ||
                        ((sideD != null && beta != null) && (equalsWithinEpsilon(beta.evaluate(), 90.0))))
                {
                    // This falls back to sideD only if height is null. The conditions above
                    // guarantee that one of the two is set.
                    double a1 = (height != null ? height.evaluate() : sideD.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // When segmentX is zero, height is an exclusive minimum. Otherwise height and
                // segmentX are passed as the legs of a right-triangle helper, with this side as
                // its SideC.
                if( ((height != null && segmentX != null) && (equalsWithinEpsilon(segmentX.evaluate(), 0.0))))
                {
                    double a1 = height.evaluate();
                    if(bounds.getScale() < a1 && bounds.getMin() < a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(false);
                    }
                }
                else if(height != null || segmentX != null)
                {
                    if (segmentX == null || (segmentX != null && !(equalsWithinEpsilon(segmentX.evaluate(), 0.0))))
                    {
                        TriangleCalculator tmp = new TriangleCalculator(ShapeType.RightTriangle);
                        tmp.setCell(TriangleQuantity.SideA.ordinal(), height);
                        tmp.setCell(TriangleQuantity.SideB.ordinal(), segmentX);

                        tmp.applySideConstraints(TriangleQuantity.SideC, c, bounds);
                    }
                }

                // This side is SideC of a helper triangle built from sideA, diagonal2, height and
                // alpha.
                if((sideA != null || diagonal2 != null) || height != null || alpha != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal2);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), alpha);

                    tmp.applySideConstraints(TriangleQuantity.SideC, c, bounds);

                    if(sideA != null && diagonal2 != null)
                    {
                        // √(sideA² + diagonal2²) is an inclusive maximum. With 3 and 4 the maximum
                        // is 5.
                        double a1 = power(sideA.evaluate(), 2.0) + power(diagonal2.evaluate(), 2.0);
                        double a2 = power(a1, 0.5);
                        if (greaterThan(bounds.getScale(), a2) && greaterThan(bounds.getMax(), a2)) {
                            bounds.setMax(a2);
                            bounds.setMaxInclusive(true);
                        }

                        // The root is taken only when diagonal2 is longer than sideA. It then
                        // gives an exclusive minimum, for example 4 with 5 and 3.
                        a1 = power(diagonal2.evaluate(), 2.0) - power(sideA.evaluate(), 2.0) ;
                        if (a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(false);
                            }
                        }
                    }
                }

                if(sideB != null || diagonal1 != null)
                {
                    if ((sideB != null && diagonal1 != null)) {
                        //lower bound
                        double a1 = diagonal1.evaluate()- sideB.evaluate();
                        if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }

                        //upper bound
                        a1 = power(diagonal1.evaluate(), 2.0) - power(sideB.evaluate(), 2.0);
                        a1 = power(a1, 0.5);

                        if(greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }
                    }
                    else
                    if (diagonal1 != null)
                    {
                        double a1 = diagonal1.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                }

                // Only the Right kind applies this. sideD is an inclusive maximum when the
                // builder's variable is Alpha, and an inclusive minimum otherwise. The builder
                // must be a Trapezoid, or the cast throws.
                if (kind == ShapeKind.Right && sideD != null)
                {
                    Trapezoid cast = (Trapezoid)builder;
                    double a1 = sideD.evaluate();
                    if(cast.getVariable() == GeometryQuantity.Alpha)
                    {
                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    {
                        if (lessOrEqual(bounds.getScale(), a1) &&
                                lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }
                    }
                }

                if(first!=null)
                {
                    double a1 = first.evaluate()/2.0;
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                // When height is known, the cap is first − 2·second/height − height. With first =
                // 30, second = 40 and height = 4 that gives 30 − 20 − 4 = 6.
                if(first!=null && second!=null)
                {
                    if(height!=null)
                    {
                        double a1 = first.evaluate()- 2.0 * second.evaluate() /(height.evaluate()) - height.evaluate();

                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    if(sideD!=null)
                    {
                        // Without height, the value in the divisor is the checked scale, so the
                        // computed height is tested directly. An error is added if it is
                        // non-positive, larger than the scale, or larger than sideD.
                        double a1 = 2.0*second.evaluate()/(first.evaluate()-sideD.evaluate()-bounds.getScale());
                        if(lessOrEqual(a1, 0.0) || lessThan(bounds.getScale(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                        else if(lessThan(sideD.evaluate(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }
                    else
                        if (kind == ShapeKind.Right && index == tertiaryKind().ordinal())
                        {
                            // For the Right kind, when this index is tertiaryKind's ordinal, the
                            // scale serves as the height in the same formula. An error is added if
                            // the result is non-positive or not greater than the scale.
                            double a1 = first.evaluate()- 2.0 * second.evaluate() /(bounds.getScale()) - bounds.getScale();
                            if(lessOrEqual(a1, 0.0) || greaterOrEqual(bounds.getScale(), a1)) {
                                n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                    else{
                        // For the Right kind, when this index is secondaryKind's ordinal, a step
                        // is built from first, second and c, and any error in it marks this value
                        // invalid.
                        if( kind==ShapeKind.Right && index == secondaryKind().ordinal()){
                            if(createStep(index, first, second, c).hasError()){
                                n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                    }
                }

                break;
            }

            case 4:
            {
                // Mirror of the previous case, with sideC taking the role of sideD and the
                // segments and angles swapped.
                if((sideA != null && sideB != null) && sideC != null)
                {
                    double a1 = sideA.evaluate()-(sideB.evaluate() + sideC.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }

                    a1 = power(sideC.evaluate(), 2.0) - power(sideA.evaluate() - sideB.evaluate(), 2.0);
                    a1 = power(a1, 0.5);
                    if(bounds.getScale() < a1 && bounds.getMin() < a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(false);
                    }

                    a1 = power(sideC.evaluate(), 2.0) + power(sideA.evaluate() - sideB.evaluate(), 2.0);
                    a1 = power(a1, 0.5);
                    if(bounds.getScale() > a1 && bounds.getMax() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }

                if( ( (height != null && segmentX != null) && (equalsWithinEpsilon(segmentX.evaluate(), 0.0)))||
                        ((sideC != null && height != null) && (equalsWithinEpsilon(sideC.evaluate(), height.evaluate()))) ||
                        ((sideC != null && segmentX != null) && (equalsWithinEpsilon(segmentX.evaluate(), 0.0))) ||
                        ((height != null && alpha != null) && (equalsWithinEpsilon(alpha.evaluate(), 90.0))) ||
                        ((sideC != null && alpha != null) && (equalsWithinEpsilon(alpha.evaluate(), 90.0))))
                {
                    double a1 = (height != null ? height.evaluate() : sideC.evaluate());
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // When segmentY is zero, height is an exclusive minimum. Otherwise height and
                // segmentY are passed as legs to a right-triangle helper.
                if( ((height != null && segmentY != null) && (equalsWithinEpsilon(segmentY.evaluate(), 0.0))))
                {
                    double a1 = height.evaluate();
                    if(bounds.getScale() < a1 && bounds.getMin() < a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(false);
                    }
                }
                else if(height != null || segmentY != null)
                {
                    if (segmentY == null || (segmentY != null && !(equalsWithinEpsilon(segmentY.evaluate(), 0.0))))
                    {
                        TriangleCalculator tmp = new TriangleCalculator(ShapeType.RightTriangle);
                        tmp.setCell(TriangleQuantity.SideA.ordinal(), height);
                        tmp.setCell(TriangleQuantity.SideB.ordinal(), segmentY);

                        tmp.applySideConstraints(TriangleQuantity.SideC, c, bounds);
                    }
                }

                if((sideA != null || diagonal1 != null) || height != null || beta != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal1);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), beta);

                    tmp.applySideConstraints(TriangleQuantity.SideC, c, bounds);

                    if(sideA != null && diagonal1 != null)
                    {
                        double a0 = power(sideA.evaluate(), 2.0) + power(diagonal1.evaluate(), 2.0);
                        double a1 = power(a0, 0.5);
                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1)) {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }

                        a0 = power(diagonal1.evaluate(), 2.0) - power(sideA.evaluate(), 2.0) ;
                        if (a0 > 0) {
                            double a2 = power(a0, 0.5);
                            if (lessThan(bounds.getScale(), a2) && lessThan(bounds.getMin(), a2)) {
                                bounds.setMin(a2);
                                bounds.setMinInclusive(false);
                            }
                        }
                    }
                }

                if(sideB != null || diagonal2 != null)
                {
                    if ((sideB != null && diagonal2 != null)) {
                        //lower bound
                        double a1 = diagonal2.evaluate()- sideB.evaluate();
                        if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }

                        //upper bound
                        a1 = power(diagonal2.evaluate(), 2.0) - power(sideB.evaluate(), 2.0);
                        a1 = power(a1, 0.5);

                        if(greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }
                    }
                    else
                    if (diagonal2 != null)
                    {
                        double a1 = diagonal2.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                }

                // For the Right kind, sideC caps this side when the builder's variable is Beta,
                // and sets its minimum otherwise.
                if (kind == ShapeKind.Right && sideC != null)
                {
                    Trapezoid cast = (Trapezoid)builder;
                    double a1 = sideC.evaluate();
                    if(cast.getVariable() == GeometryQuantity.Beta)
                    {
                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    {
                        if (lessOrEqual(bounds.getScale(), a1) &&
                                lessOrEqual(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }
                    }
                }

                if(first!=null)
                {
                    double a1 = first.evaluate()/2.0;
                    if(bounds.getScale() >= a1 && bounds.getMax() >= a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                if(first!=null && second!=null)
                {
                    if(height!=null)
                    {
                        double a1 = first.evaluate()- 2.0 * second.evaluate() /(height.evaluate()) - height.evaluate();

                        if (greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    if(sideC!=null)
                    {
                        double a1 = 2.0*second.evaluate()/(first.evaluate()-sideC.evaluate()-bounds.getScale());
                        if(lessOrEqual(a1, 0.0) || lessThan(bounds.getScale(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                        else if(lessThan(sideC.evaluate(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }
                    else
                        if (kind == ShapeKind.Right && index == tertiaryKind().ordinal())
                        {
                            double a1 = first.evaluate()- 2.0 * second.evaluate() /(bounds.getScale()) - bounds.getScale();
                            if(lessOrEqual(a1, 0.0) || greaterOrEqual(bounds.getScale(), a1)) {
                                n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                    else{
                        if( kind==ShapeKind.Right && index == secondaryKind().ordinal()){
                            if(createStep(index, first, second, c).hasError()){
                                n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                            }
                        }
                    }
                }

                break;
            }

            case 5:
            {
                if(sideC != null && sideD != null)
                {
                    // Equal legs make this value's maximum equal to their length. Note that the
                    // guard compares against getMin and sets the max.
                    if(equalsWithinEpsilon(sideC.evaluate(), sideD.evaluate()))
                    {
                        double a1 = sideC.evaluate();
                        if (bounds.getScale() >= a1 && bounds.getMin() >= a1) {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }
                    }
                }

                // When segmentX is zero, sideC gives an exclusive maximum. Otherwise sideC and
                // segmentX are the hypotenuse and a leg of a right-triangle helper, and this value
                // is its SideA.
                if((sideC != null && segmentX != null) && (equalsWithinEpsilon(segmentX.evaluate(), 0.0)))
                {
                    double a1 = sideC.evaluate();
                    if(bounds.getScale() > a1 && bounds.getMin() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }
                else if (sideC != null || segmentX != null)
                {
                    if (segmentX == null || (segmentX != null && !(equalsWithinEpsilon(segmentX.evaluate(), 0.0))))
                    {
                        TriangleCalculator tmp = new TriangleCalculator(ShapeType.RightTriangle);
                        tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                        tmp.setCell(TriangleQuantity.SideB.ordinal(), segmentX);

                        tmp.applySideConstraints(TriangleQuantity.SideA, c, bounds);
                    }
                }

                if((sideD != null && segmentY != null) && (equalsWithinEpsilon(segmentY.evaluate(), 0.0)))
                {
                    double a1 = sideD.evaluate();
                    if(bounds.getScale() > a1 && bounds.getMin() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }
                else if (sideD != null || segmentY != null)
                {
                    if (segmentY == null || (segmentY != null && !(equalsWithinEpsilon(segmentY.evaluate(), 0.0))))
                    {
                        TriangleCalculator tmp = new TriangleCalculator(ShapeType.RightTriangle);
                        tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                        tmp.setCell(TriangleQuantity.SideB.ordinal(), segmentY);

                        tmp.applySideConstraints(TriangleQuantity.SideA, c, bounds);
                    }
                }

                // Each diagonal, with its adjacent leg and angle, forms a triangle in which this
                // value is the height on SideA.
                if(sideA != null || diagonal1 != null || sideD != null || beta != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal1);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), beta);

                    tmp.applyHeightConstraints(TriangleQuantity.HeightA, c, bounds);
                }

                if(sideA != null || diagonal2 != null || sideC != null || alpha != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal2);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), alpha);

                    tmp.applyHeightConstraints(TriangleQuantity.HeightA, c, bounds);
                }

                if(sideB != null && second != null)
                {
                    // second/sideB and second/(sideA/2) are inclusive maximums. With second = 24
                    // and sideA = 8 the cap is 6.
                    double a1 = second.evaluate()/ sideB.evaluate();
                    if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }

                if(sideA != null && second != null)
                {
                    double a1 = second.evaluate()/(sideA.evaluate()/2.0);
                    if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }
                }


                if(sideA != null && (second != null || sideC != null || sideD != null))
                {
                    // The minimum is second divided by the mean of the bases. When sideB is
                    // missing, it is divided by sideA alone. When second is missing, the longer
                    // leg is used in its place. With second = 30, sideA = 8 and sideB = 4 the
                    // exclusive minimum is 5.
                    double a2 = (second != null ? second.evaluate() : Sum.max(sideC, sideD).evaluate());
                    double a3 = (sideB != null ? (a2 / ((sideA.evaluate() + sideB.evaluate())/2.0)) : (a2/sideA.evaluate()));
                    if(bounds.getScale() < a3 && bounds.getMin() < a3)
                    {
                        bounds.setMin(a3);
                        bounds.setMinInclusive(false);
                    }
                }


                if(first!=null && second!=null)
                {
                    double a1 = 0;
                    if(kind == ShapeKind.Isosceles)
                    {
                        // The Isosceles kind uses 2·second/first. Otherwise the set legs are
                        // subtracted from first first. With first = 30, legs 5 and 5, and second =
                        // 40 the minimum is 80/20 = 4.
                        a1 = 2*second.evaluate()/first.evaluate();
                    }
                    else
                    {
                        double a2 = first.evaluate() - (sideC != null ? sideC.evaluate() : 0.0)
                                - (sideD != null ? sideD.evaluate() : 0.0);
                        double a3 = second.evaluate() * 2;

                        a1 = a3/a2;
                    }


                    if(lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1))
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                    if (sideC != null)
                    {
                        // Only one leg is checked, sideC before sideD. The scale stands in as the
                        // height, and the remaining length must be positive and greater than the
                        // scale.
                        a1 = first.evaluate()- 2.0 * second.evaluate() / (bounds.getScale()) - sideC.evaluate();
                        if(lessOrEqual(a1, 0.0) || greaterOrEqual(bounds.getScale(), a1)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }
                    else
                    if(sideD!=null)
                    {
                        double a = first.evaluate()- 2.0 * second.evaluate() /(bounds.getScale()) - sideD.evaluate();
                        if(lessOrEqual(a, 0.0) || greaterOrEqual(bounds.getScale(), a)) {
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }
                }

                break;
            }

            case 6:
            {
                if(sideB != null && height  != null)
                {
                    // height·sideB and height·sideA/2 are inclusive minimums. With height = 4 and
                    // sideA = 10 the minimum is 20.
                    double a1 = height .evaluate() * sideB.evaluate();
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                if(sideA != null && height  != null)
                {
                    double a1 = height .evaluate() * (sideA.evaluate()/2.0);
                    if(bounds.getScale() <= a1 && bounds.getMin() <= a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                if(sideA != null && (height  != null || sideC != null || sideD != null))
                {
                    // This is the maximum counterpart of the earlier block. It uses height times
                    // the mean of the bases, falling back to the shorter leg when height is
                    // missing. With height = 4 and bases 10 and 6 the exclusive cap is 32.
                    double a2 = (height  != null ? height .evaluate() : Sum.min(sideC, sideD).evaluate());
                    double a3 = (sideB != null ? (a2 * ((sideA.evaluate() + sideB.evaluate())/2.0)) : (a2*sideA.evaluate()));
                    if(bounds.getScale() > a3 && bounds.getMax() > a3)
                    {
                        bounds.setMax(a3);
                        bounds.setMaxInclusive(false);
                    }
                }

                if(first!=null && height !=null )
                {
                    double a1 = 0;
                    if(kind == ShapeKind.Isosceles)
                    {
                        // With first = 20 and height = 2, the Isosceles cap is 0.5·2·(20 − 4) =
                        // 16. The other kind subtracts the known legs instead, counting a missing
                        // leg as height.
                        a1 = 0.5 * height .evaluate() * (first.evaluate() - 2.0*height .evaluate());
                    }
                    else
                    {
                        double a2 = height .evaluate() * 0.5;
                        double a3 = first.evaluate() - (sideC != null ? sideC.evaluate() : height .evaluate())
                                - (sideD != null ? sideD.evaluate() : height .evaluate());

                        a1 = a3*a2;
                    }
                    if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(true);
                    }

                    if( kind==ShapeKind.Right && index == secondaryKind().ordinal()){
                        if(createStep(index, first, second, c).hasError()){
                            n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                        }
                    }

                }

                // For the Right kind, a step is built with c in the second slot whenever first and
                // the secondaryKind cell are set.
                if(kind==ShapeKind.Right && first!=null && getCell(secondaryKind().ordinal()) != null){
                    if(createStep(index, first, c, getCell(secondaryKind().ordinal())).hasError()){
                        n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                    }
                }

                break;
            }

            case 7:
            {
                // The sum of known sides is a lower bound. A missing sideA counts sideB twice, and
                // a missing leg counts as height. Nothing is set if the total is zero.
                double a2 = 0.0;
                if(sideB != null)
                {
                    a2 += (sideA != null ? sideB.evaluate() : 2.0 * sideB.evaluate());
                }

                if(sideA != null)
                {
                    a2 += sideA.evaluate();
                }

                if(sideC != null || height  != null)
                {
                    a2 += (sideC != null ? sideC.evaluate() : height .evaluate());
                }
                if(sideD != null || height  != null)
                {
                    a2 += (sideD != null ? sideD.evaluate() : height .evaluate());
                }

                if(a2 > 0 && bounds.getScale() <= a2 && bounds.getMin() <= a2)
                {
                    bounds.setMin(a2);
                    bounds.setMinInclusive(true);
                }

                if(sideA != null && sideB != null && height  != null)
                {
                    // With sideA = 8, sideB = 2 and height = 4, the cap is 10 + 2·√52 ≈ 24.42. It
                    // is inclusive when the bases differ and exclusive when they are equal.
                    a2 = sideA.evaluate() + sideB.evaluate() + 2.0 * power(power(sideA.evaluate() - sideB.evaluate(), 2.0) +
                            power(height .evaluate(), 2.0), 0.5);
                    if (!equalsWithinEpsilon(sideA.evaluate(), sideB.evaluate())) {
                        if (bounds.getScale() >= a2 && bounds.getMax() >= a2) {
                            bounds.setMax(a2);
                            bounds.setMaxInclusive(true);
                        }
                    }
                    else
                    {
                        if (bounds.getScale() > a2 && bounds.getMax() > a2) {
                            bounds.setMax(a2);
                            bounds.setMaxInclusive(false);
                        }
                    }
                }

                if(diagonal1 != null)
                {
                    // Twice either diagonal is an inclusive minimum. With a diagonal of 6 the
                    // minimum is 12.
                    a2 = diagonal1.evaluate()*2.0;
                    if (lessOrEqual(bounds.getScale(), a2) && lessOrEqual(bounds.getMin(), a2))
                    {
                        bounds.setMin(a2);
                        bounds.setMinInclusive(true);
                    }
                }

                if(diagonal2 != null)
                {
                    a2 = diagonal2.evaluate()*2.0;
                    if (lessOrEqual(bounds.getScale(), a2) && lessOrEqual(bounds.getMin(), a2))
                    {
                        bounds.setMin(a2);
                        bounds.setMinInclusive(true);
                    }
                }

                if(second != null && height  != null)
                {
                    if (kind == ShapeKind.Isosceles) {
                        // Isosceles uses 2·second/height + 2·height. The other kind adds the known
                        // legs, counting a missing leg as height.
                        a2 = (2.0* second.evaluate()/ height .evaluate()) + (2.0*height .evaluate());
                    }
                    else
                    {
                        a2 = (2.0*second.evaluate()/ height .evaluate()) + (sideC == null ? height .evaluate() : sideC.evaluate())
                                + (sideD == null ? height .evaluate() : sideD.evaluate());
                    }
                    if (lessOrEqual(bounds.getScale(), a2) && lessOrEqual(bounds.getMin(), a2))
                    {
                        bounds.setMin(a2);
                        bounds.setMinInclusive(true);
                    }
                }

                // For the Right kind, a step is built with c first whenever second and the
                // secondaryKind cell are set.
                if(kind == ShapeKind.Right && second!=null && getCell(secondaryKind().ordinal()) != null){
                    if(createStep(index, c, second, getCell(secondaryKind().ordinal())).hasError()){
                        n.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
                    }
                }
                break;
            }

            case 8:
            {

                // This value is SideB of a helper triangle built from sideA, sideD, height and
                // beta. With sideA = 3 and sideD = 4 the exclusive cap is 5.
                if((sideA != null || sideD != null) || height != null || beta != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), beta);

                    tmp.applySideConstraints(TriangleQuantity.SideB, c, bounds);

                    if(sideA != null && sideD != null)
                    {
                        double a1 = power(power(sideA.evaluate(), 2.0) + power(sideD.evaluate(), 2.0), 0.5);
                        if (greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1)) {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }

                        // The root is taken only when sideD is longer than sideA. It is then an
                        // inclusive minimum.
                        a1 = power(sideD.evaluate(), 2.0) - power(sideA.evaluate(), 2.0);
                        if (a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                }

                if((sideB != null || sideC != null))
                {
                    if(sideB != null && sideC != null)
                    {
                        // sideB + sideC is an inclusive cap and √(sideB² + sideC²) an exclusive
                        // minimum. With 3 and 4 that gives (5, 7]. When only one is set, the
                        // longer known value is the minimum.
                        double a1 = sideB.evaluate() + sideC.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }

                        a1 = power(power(sideB.evaluate(), 2.0) + power(sideC.evaluate(), 2.0), 0.5);
                        if(lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(false);
                        }
                    }
                    else {
                        double a1 = Math.max(sideB != null ? sideB.evaluate() : 0.0, sideC != null ? sideC.evaluate() : 0.0);
                        if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }
                    }
                }

                if(first != null)
                {
                    // Half of first is an inclusive cap, as in the side cases.
                    double a2 = first.evaluate() * 0.5;
                    if(greaterThan(bounds.getScale(), a2) && greaterThan(bounds.getMax(), a2))
                    {
                        bounds.setMax(a2);
                        bounds.setMaxInclusive(true);
                    }
                }

                break;
            }

            case 9:
            {
                // Mirror of the previous case, using sideC and alpha with sideD on the sum side.
                if((sideA != null || sideC != null) || height != null || alpha != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.Beta.ordinal(), alpha);

                    tmp.applySideConstraints(TriangleQuantity.SideB, c, bounds);

                    if(sideA != null && sideC != null)
                    {
                        double a1 = power(power(sideA.evaluate(), 2.0) + power(sideC.evaluate(), 2.0), 0.5);
                        if (greaterOrEqual(bounds.getScale(), a1) && greaterOrEqual(bounds.getMax(), a1)) {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(false);
                        }

                        a1 = power(sideC.evaluate(), 2.0) - power(sideA.evaluate(), 2.0);
                        if (a1 > 0) {
                            a1 = power(a1, 0.5);
                            if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                                bounds.setMin(a1);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                }

                if((sideB != null || sideD != null))
                {
                    if(sideB != null && sideD != null)
                    {
                        double a1 = sideB.evaluate() + sideD.evaluate();
                        if(greaterThan(bounds.getScale(), a1) && greaterThan(bounds.getMax(), a1))
                        {
                            bounds.setMax(a1);
                            bounds.setMaxInclusive(true);
                        }

                        a1 = power(power(sideB.evaluate(), 2.0) + power(sideD.evaluate(), 2.0), 0.5);
                        if(lessThan(bounds.getScale(), a1) && lessThan(bounds.getMin(), a1))
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(false);
                        }
                    }
                    else {
                        double a1 = Math.max(sideB != null ? sideB.evaluate() : 0.0, sideD != null ? sideD.evaluate() : 0.0);
                        if (lessOrEqual(bounds.getScale(), a1) && lessOrEqual(bounds.getMin(), a1)) {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(true);
                        }
                    }
                }

                if(first != null)
                {
                    double a2 = first.evaluate() * 0.5;
                    if(greaterThan(bounds.getScale(), a2) && greaterThan(bounds.getMax(), a2))
                    {
                        bounds.setMax(a2);
                        bounds.setMaxInclusive(true);
                    }
                }

                break;
            }

            case 10:
            {
                // The angle stays below 90 by default. For an IsoscelesTrapezoid, an entered 90 is
                // allowed inclusively.
                if(bounds.getScale() > 90.0 && bounds.getMax() > 90.0)
                {
                    bounds.setMax(90.0);
                    bounds.setMaxInclusive(false);
                }

                if(shapeType == ShapeType.IsoscelesTrapezoid && equalsWithinEpsilon(bounds.getScale(), 90.0))
                {
                    if (bounds.getMax() >= 90.0) {
                        bounds.setMax(90.0);
                        bounds.setMaxInclusive(true);
                    }
                }

                // A right angle at beta, a zero segmentY, or sideD equal to height each permit
                // exactly 90.
                if((beta != null && equalsWithinEpsilon(beta.evaluate(), 90.0)) || (segmentY != null && equalsWithinEpsilon(segmentY.evaluate(), 0.0)) ||
                        ((sideD != null && height  != null) && equalsWithinEpsilon(sideD.evaluate(), height .evaluate())))
                {
                    if(bounds.getScale()>=90.0 && bounds.getMax()>=90.0) {
                        bounds.setMax(90.0);
                        bounds.setMaxInclusive(true);
                    }
                }

                if(sideA != null && sideB != null && height  != null)
                {
                    // segmentX is used when set, otherwise the difference of the bases. The
                    // arctangent of height over it is an inclusive minimum. With height = 3 and a
                    // segment of 3 the minimum is 45. A zero segment gives 90.
                    double a1 = (segmentX != null ? segmentX.evaluate() : sideA.evaluate() - sideB.evaluate());
                    a1 = (!equalsWithinEpsilon(a1, 0.0) ?
                            (inverseTrig(TrigFunction.FunctionKind.Tg, height .evaluate() / a1)) : 90.0);
                    if(bounds.getScale()<=a1 && bounds.getMin()<=a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                // The angle is narrowed as Beta of a helper triangle built from sideA, sideC,
                // height and diagonal2.
                if(sideA != null || sideC != null || height  != null || diagonal2 != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal2);

                    tmp.applyConstraints(TriangleQuantity.Beta.ordinal(), c, bounds);
                }
                break;
            }

            case 11:
            {
                // Mirror of the previous case, with the segments swapped and alpha, sideC and
                // diagonal1 used instead.
                if(bounds.getScale() > 90.0 && bounds.getMax() > 90.0)
                {
                    bounds.setMax(90.0);
                    bounds.setMaxInclusive(false);
                }

                if(shapeType == ShapeType.IsoscelesTrapezoid && equalsWithinEpsilon(bounds.getScale(), 90.0))
                {
                    if (bounds.getMax() >= 90.0) {
                        bounds.setMax(90.0);
                        bounds.setMaxInclusive(true);
                    }
                }

                if((alpha != null && equalsWithinEpsilon(alpha.evaluate(), 90.0)) || (segmentX != null && equalsWithinEpsilon(segmentX.evaluate(), 0.0)) ||
                        ((sideC != null && height  != null) && equalsWithinEpsilon(sideC.evaluate(), height .evaluate())))
                {
                    if(bounds.getScale()>=90.0 && bounds.getMax()>=90.0) {
                        bounds.setMax(90.0);
                        bounds.setMaxInclusive(true);
                    }
                }

                if(sideA != null && sideB != null && height  != null)
                {
                    double a1 = (segmentY != null ? segmentY.evaluate() : sideA.evaluate() - sideB.evaluate());
                    a1 = (!equalsWithinEpsilon(a1, 0.0) ?
                            (inverseTrig(TrigFunction.FunctionKind.Tg, height .evaluate() / a1)) : 90.0);
                    if(bounds.getScale()<=a1 && bounds.getMin()<=a1)
                    {
                        bounds.setMin(a1);
                        bounds.setMinInclusive(true);
                    }
                }

                if(sideA != null || sideD != null || height  != null || diagonal1 != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.Triangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);
                    tmp.setCell(TriangleQuantity.HeightA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.SideB.ordinal(), diagonal1);

                    tmp.applyConstraints(TriangleQuantity.Beta.ordinal(), c, bounds);
                }
                break;
            }

            case 12:
            {
                // height and sideC are the leg and hypotenuse of a right-triangle helper, and this
                // segment is its SideB.
                if(height != null || sideC != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.RightTriangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideC);

                    tmp.applySideConstraints(TriangleQuantity.SideB, c, bounds);
                }

                // A zero segment may accompany a zero segmentY, so zero is allowed inclusively.
                if(equalsWithinEpsilon(bounds.getScale(), 0.0) && bounds.getMin() <= 0.0 && segmentY != null &&
                        equalsWithinEpsilon(segmentY.evaluate(), 0.0))
                {
                    bounds.setMin(0.0);
                    bounds.setMinInclusive(true);
                }

                if(sideA != null && sideB != null)
                {
                    // sideA − sideB − segmentY is an exclusive maximum. With 10, 6 and 1 the cap
                    // is 3.
                    double a1 = (segmentY != null ? segmentY.evaluate() : 0)+ sideB.evaluate();
                    a1 = sideA.evaluate() - a1;
                    if(bounds.getScale() > a1 && bounds.getMax() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }

                if(sideC != null && sideD != null)
                {
                    // When sideC is longer than sideD, √(sideC² − sideD²) is an exclusive minimum.
                    // With 5 and 4 the minimum is 3.
                    double a1 = power(sideC.evaluate(), 2.0) - power(sideD.evaluate(), 2.0);
                    if(a1 > 0) {
                        a1 = power(a1, 0.5);
                        if(bounds.getScale() < a1 && bounds.getMin() < a1)
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(false);
                        }
                    }
                }

                break;
            }
            case 13:
            {
                // Mirror of the previous case, using sideD, segmentX and the reversed difference
                // of squares.
                if(height != null || sideD != null)
                {
                    TriangleCalculator tmp = new TriangleCalculator(ShapeType.RightTriangle);
                    tmp.setCell(TriangleQuantity.SideA.ordinal(), height);
                    tmp.setCell(TriangleQuantity.SideC.ordinal(), sideD);

                    tmp.applySideConstraints(TriangleQuantity.SideB, c, bounds);
                }

                if(equalsWithinEpsilon(bounds.getScale(), 0.0) && bounds.getMin() <= 0.0 && segmentX != null &&
                        equalsWithinEpsilon(segmentX.evaluate(), 0.0))
                {
                    bounds.setMin(0.0);
                    bounds.setMinInclusive(true);
                }

                if(sideA != null && sideB != null)
                {
                    double a1 = (segmentX != null ? segmentX.evaluate() : 0)+ sideB.evaluate();
                    a1 = sideA.evaluate() - a1;
                    if(bounds.getScale() > a1 && bounds.getMax() > a1)
                    {
                        bounds.setMax(a1);
                        bounds.setMaxInclusive(false);
                    }
                }

                if(sideC != null && sideD != null)
                {
                    double a1 = power(sideD.evaluate(), 2.0) - power(sideC.evaluate(), 2.0);
                    if(a1 > 0) {
                        a1 = power(a1, 0.5);
                        if(bounds.getScale() < a1 && bounds.getMin() < a1)
                        {
                            bounds.setMin(a1);
                            bounds.setMinInclusive(false);
                        }
                    }
                }

                break;
            }
            default:
                break;
        }

        // The range built above is finally checked against the value, and any violation is added
        // to n.
        checkRange(n, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(),bounds.isMaxInclusive());

        return n;
    }
}

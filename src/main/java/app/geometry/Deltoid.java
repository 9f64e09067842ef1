/*
 * Solves a kite task in which the user enters any of nine quantities: two sides, area, perimeter,
 * two diagonals and three angles. Each entry is checked against the rows already known, and the
 * remaining rows are then derived where possible. Perimeter and area live in the inherited fields
 * first and second, and the other seven live in local fields; getCell and setCell map KiteQuantity
 * ordinals onto these fields. createResult runs checkValue before routing an accepted input to its
 * setter, and invalidate repeats canDerive passes whose derive methods write formula tokens
 * between beginEdit and endEdit. Several checks and derivations use a TriangleSolver that treats
 * the kite as two copies of a triangle with sides SideA, SideB and Diagonal2, so Area, Diagonal1,
 * Alpha and Beta are halved on the way in and doubled on the way out.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.StandardFormulas;
import app.calc.Validation;
import app.text.Translator;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TrigFunction;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Relies on inherited state (data, labels, first, second, inputRows, dirtyRows) and on the
 * inherited edit and result bookkeeping used throughout the derive methods.
 */
public class Deltoid extends ShapeTaskBase {

    /**
     * Entered or derived values for the kite rows other than perimeter and area; null means the
     * row is unknown. setCell and clearAll assign them silently, while the public setters also
     * report the change.
     */
    private Expression sideA, sideB, diagonal1, diagonal2, alpha, beta, gamma;
    /**
     * Helper solver created lazily by ensureTriangle and cleared before each derivation that uses
     * it; checkValue builds its own separate solvers instead.
     */
    private TriangleSolver triangle;
    /**
     * Produces the display tokens for every formula step, bound to the store and labels passed to
     * the constructor.
     */
    private KiteFormulas formulas;

    public Deltoid() {
        // Builds the default kite table and hands it to the store constructor.
        this(KiteFormulas.buildTable());
    }

    public Deltoid(CellStore store) {
        // Default labels come from KiteFormulas; the three-argument constructor does the wiring.
        this(store, KiteFormulas.buildLabels());
    }

    public Deltoid(CellStore store, LinkedHashMap<Integer, String> labels) {
        super();
        // Store and labels are inherited fields that the base class's bookkeeping reads too.
        this.data = store;
        this.labels = labels;
        // Created last because it takes data and labels, which must already be assigned.
        this.formulas = new KiteFormulas(data, labels);
    }

    @Override
    public String getTitle() {
        return displayName();
    }

    public static String displayName() {
        // Static so the name can be shown without an instance.
        return Translator.translate("Deltoid");
    }

    @Override
    public ShapeType getKeys() {
        // Identifies the task as a kite to code that switches on ShapeType.
        return ShapeType.Kite;
    }

    // #region Input

    public Expression getSideA() {
        return sideA;
    }

    public void setSideA(Expression value) {
        // The previous value is captured before assignment so setInputWithChange gets both old and
        // new; every setter below follows this pattern.
        Expression oldValue = sideA;
        sideA = value;
        setInputWithChange(KiteQuantity.SideA.ordinal(), sideA, oldValue);
    }

    public Expression getSideB() {
        return sideB;
    }

    public void setSideB(Expression value) {
        Expression oldValue = sideB;
        sideB = value;
        setInputWithChange(KiteQuantity.SideB.ordinal(), sideB, oldValue);
    }

    public Expression getDiagonal1() {
        return diagonal1;
    }

    public void setDiagonal1(Expression value) {
        Expression oldValue = diagonal1;
        diagonal1 = value;
        setInputWithChange(KiteQuantity.Diagonal1.ordinal(), diagonal1, oldValue);
    }

    public Expression getDiagonal2() {
        return diagonal2;
    }

    public void setDiagonal2(Expression value) {
        Expression oldValue = diagonal2;
        diagonal2 = value;
        setInputWithChange(KiteQuantity.Diagonal2.ordinal(), diagonal2, oldValue);
    }

    public Expression getAlpha() {
        return alpha;
    }

    public void setAlpha(Expression value) {
        Expression oldValue = alpha;
        alpha = value;
        if (alpha != null) {
            // Angle values are marked visible before they are reported; the null check lets the
            // setter clear the row.
            alpha.setVisible(true);
        }

        setInputWithChange(KiteQuantity.Alpha.ordinal(), alpha, oldValue);

    }

    public Expression getBeta() {
        return beta;
    }

    public void setBeta(Expression value) {
        Expression oldValue = beta;
        beta = value;
        if (beta != null) {
            beta.setVisible(true);
        }

        setInputWithChange(KiteQuantity.Beta.ordinal(), beta, oldValue);
    }

    public Expression getGamma() {
        return gamma;
    }

    public void setGamma(Expression value) {
        Expression oldValue = gamma;
        gamma = value;
        if (gamma != null) {
            gamma.setVisible(true);
        }
        setInputWithChange(KiteQuantity.Gamma.ordinal(), gamma, oldValue);
    }

    @Override
    public void setFirst(Expression value) {
        // Perimeter is kept in the inherited first field, so the old value is read before
        // super.setFirst replaces it.
        Expression oldValue = first;
        super.setFirst(value);
        setInputWithChange(KiteQuantity.Perimeter.ordinal(), first, oldValue);
    }

    @Override
    public void setSecond(Expression value) {
        // Area is kept in the inherited second field and reported under the Area row.
        Expression oldValue = second;
        super.setSecond(value);
        setInputWithChange(KiteQuantity.Area.ordinal(), second, oldValue);
    }

    @Override
    public void clearAll() {
        // Local quantities are dropped before the base class clears its own state, including first
        // and second.
        this.sideA = null;
        this.sideB = null;
        this.diagonal1 = null;
        this.diagonal2 = null;
        this.alpha = null;
        this.beta = null;
        this.gamma = null;
        super.clearAll();
    }

    @Override
    public void setCell(int line, Expression value) {
        // The row number indexes KiteQuantity.values() directly, so an out-of-range line throws
        // ArrayIndexOutOfBoundsException. The field is written with no setInputWithChange call,
        // unlike in the public setters.
        KiteQuantity cell = KiteQuantity.values()[line];
        switch (cell) {
            case SideA:
                sideA = value;
                break;
            case SideB:
                sideB = value;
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
            case Gamma:
                gamma = value;
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for one edited row. It returns null when the input is accepted and stored, or
     * the Validation holding error messages when it is not.
     */
    @Override
    public Validation createResult(int line, Expression input) {
        KiteQuantity cell = KiteQuantity.values()[line];

        Validation result = null;
        // The row is recalculated first, then checkValue builds the allowed range from the other
        // rows currently known.
        recalculateRow(line);
        result = checkValue(line, input);

        // An accepted input goes through its setter so the change is recorded. A rejected one is
        // not stored, and its Validation is returned. A null input passes without messages and
        // therefore clears the row.
        if (!result.hasErrors()) {
            switch (cell) {
                case SideA:
                    setSideA(input);
                    result = null;
                    break;
                case SideB:
                    setSideB(input);
                    result = null;
                    break;
                case Area:
                    setSecond(input);
                    result = null;
                    break;
                case Perimeter:
                    setFirst(input);
                    result = null;
                    break;
                case Diagonal1:
                    setDiagonal1(input);
                    result = null;
                    break;
                case Diagonal2:
                    setDiagonal2(input);
                    result = null;
                    break;
                case Alpha:
                    setAlpha(input);
                    result = null;
                    break;
                case Beta:
                    setBeta(input);
                    result = null;
                    break;
                case Gamma:
                    setGamma(input);
                    result = null;
                    break;
                default:
                    result = null;
                    break;
            }
        }
        return result;
    }

    /**
     * Builds a Bounds around the evaluated input and narrows its min and max with every limit the
     * other known rows impose. checkRange then turns a value outside those bounds into messages.
     * Each limit applies only when the input reaches it and the current bound is looser, so a
     * tighter limit found earlier is kept.
     */
    private Validation checkValue(int line, Expression value) {
        KiteQuantity cell = KiteQuantity.values()[line];
        // The Validation carries the row and its stored entry; a null value returns it with no
        // messages.
        Validation result = new Validation(line, data.getCell(line));
        if (value != null) {
            Bounds range = new Bounds(value.evaluate());
            // NaN or infinite evaluations are rejected at once and no range check runs.
            if (Double.isNaN(range.getScale()) || Double.isInfinite(range.getScale())) {
                result.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            } else {
                // For zero or negative input the lower bound becomes 0 inclusive, so a negative
                // value falls below it.
                if (range.getScale() <= 0.0) {
                    range.setMin(0.0);
                    range.setMinInclusive(true);
                }

                switch (cell) {
                    case SideA:
                        // If any other row is known, a fresh scratch triangle contributes limits
                        // for the side, and the task's own helper solver is not involved.
                        if (this.sideB != null || this.second != null || this.diagonal1 != null || this.diagonal2 != null
                                || this.alpha != null || this.beta != null || this.gamma != null) {
                            // Each triangle input comes from getValueFor, so Area, Diagonal1 and
                            // the two base angles arrive halved; unknown rows pass null.
                            TriangleSolver ts = new TriangleSolver(ShapeType.Triangle);
                            ts.setCell(toTriangleKey(KiteQuantity.SideB).ordinal(), getValueFor(KiteQuantity.SideB));
                            ts.setCell(toTriangleKey(KiteQuantity.Area).ordinal(), getValueFor(KiteQuantity.Area));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal1).ordinal(), getValueFor(KiteQuantity.Diagonal1));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal2).ordinal(), getValueFor(KiteQuantity.Diagonal2));
                            ts.setCell(toTriangleKey(KiteQuantity.Alpha).ordinal(), getValueFor(KiteQuantity.Alpha));
                            ts.setCell(toTriangleKey(KiteQuantity.Beta).ordinal(), getValueFor(KiteQuantity.Beta));
                            ts.setCell(toTriangleKey(KiteQuantity.Gamma).ordinal(), getValueFor(KiteQuantity.Gamma));

                            // applyTriangle converts the input to triangle scale, lets the solver
                            // narrow the range, and maps the range back to kite scale.
                            applyTriangle(cell, ts, range, value, true);
                        }

                        // The perimeter contains each side twice, so a side is at most P/2: P = 20
                        // allows up to 10, inclusive.
                        if (first != null) {
                            double max = first.evaluate() / 2;
                            if (MathUtils.greaterOrEqual(range.getScale(), max) && MathUtils.greaterOrEqual(range.getMax(), max)) {
                                range.setMax(max);
                                range.setMaxInclusive(true);
                            }
                        }

                        break;
                    case SideB:
                        // Mirrors the SideA case, with SideA among the solver inputs instead of
                        // SideB.
                        if (this.sideA != null || this.second != null || this.diagonal1 != null || this.diagonal2 != null
                                || this.alpha != null || this.beta != null || this.gamma != null) {
                            TriangleSolver ts = new TriangleSolver(ShapeType.Triangle);
                            ts.setCell(toTriangleKey(KiteQuantity.SideA).ordinal(), getValueFor(KiteQuantity.SideA));
                            ts.setCell(toTriangleKey(KiteQuantity.Area).ordinal(), getValueFor(KiteQuantity.Area));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal1).ordinal(), getValueFor(KiteQuantity.Diagonal1));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal2).ordinal(), getValueFor(KiteQuantity.Diagonal2));
                            ts.setCell(toTriangleKey(KiteQuantity.Alpha).ordinal(), getValueFor(KiteQuantity.Alpha));
                            ts.setCell(toTriangleKey(KiteQuantity.Beta).ordinal(), getValueFor(KiteQuantity.Beta));
                            ts.setCell(toTriangleKey(KiteQuantity.Gamma).ordinal(), getValueFor(KiteQuantity.Gamma));

                            applyTriangle(cell, ts, range, value, true);
                        }

                        // Same P/2 ceiling as for SideA.
                        if (first != null) {
                            double max = first.evaluate() / 2;
                            if (MathUtils.greaterOrEqual(range.getScale(), max) && MathUtils.greaterOrEqual(range.getMax(), max)) {
                                range.setMax(max);
                                range.setMaxInclusive(true);
                            }
                        }

                        break;
                    case Area:
                        // The area enters the solver halved, and the resulting limits are doubled
                        // back by applyTriangle.
                        if (this.sideA != null || this.sideB != null || this.diagonal1 != null || this.diagonal2 != null
                                || this.alpha != null || this.beta != null || this.gamma != null) {
                            TriangleSolver ts = new TriangleSolver(ShapeType.Triangle);
                            ts.setCell(toTriangleKey(KiteQuantity.SideA).ordinal(), getValueFor(KiteQuantity.SideA));
                            ts.setCell(toTriangleKey(KiteQuantity.SideB).ordinal(), getValueFor(KiteQuantity.SideB));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal1).ordinal(), getValueFor(KiteQuantity.Diagonal1));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal2).ordinal(), getValueFor(KiteQuantity.Diagonal2));
                            ts.setCell(toTriangleKey(KiteQuantity.Alpha).ordinal(), getValueFor(KiteQuantity.Alpha));
                            ts.setCell(toTriangleKey(KiteQuantity.Beta).ordinal(), getValueFor(KiteQuantity.Beta));
                            ts.setCell(toTriangleKey(KiteQuantity.Gamma).ordinal(), getValueFor(KiteQuantity.Gamma));

                            applyTriangle(cell, ts, range, value, false);
                        }

                        // For a fixed perimeter the area stays below the square of a quarter of
                        // it: P = 20 gives a strict ceiling of 25.
                        if (first != null) {
                            double max = MathUtils.power(first.evaluate() / 4, 2);
                            if (range.getScale() > max && range.getMax() > max) {
                                range.setMax(max);
                                range.setMaxInclusive(false);
                            }
                        }
                        break;
                    case Perimeter:
                        // Inverse of the area ceiling, where the perimeter must exceed 4·√S: S =
                        // 25 forces P > 20.
                        if (second != null) {
                            double min = MathUtils.power(second.evaluate(), 0.5) * 4;
                            if (range.getScale() < min && range.getMin() < min) {
                                range.setMin(min);
                                range.setMinInclusive(false);
                            }
                        }

                        // P ≥ 2a because each side occurs twice: a = 7 gives a minimum of 14,
                        // inclusive.
                        if (sideA != null) {
                            double min = sideA.evaluate() * 2;
                            if (MathUtils.lessOrEqual(range.getScale(), min) && MathUtils.lessOrEqual(range.getMin(), min)) {
                                range.setMin(min);
                                range.setMinInclusive(true);
                            }
                        }

                        if (sideB != null) {
                            double min = sideB.evaluate() * 2;
                            if (MathUtils.lessOrEqual(range.getScale(), min) && MathUtils.lessOrEqual(range.getMin(), min)) {
                                range.setMin(min);
                                range.setMinInclusive(true);
                            }
                        }

                        // With both diagonals known, the lower limit is four times the hypotenuse
                        // of the half-diagonals: d1 = 6, d2 = 8 give 4·√(9 + 16) = 20, exclusive.
                        if (diagonal1 != null && diagonal2 != null) {
                            double min = 4 * MathUtils.power(MathUtils.power(diagonal1.evaluate() / 2, 2) + MathUtils.power(diagonal2.evaluate() / 2, 2), 0.5);
                            if (range.getScale() < min && range.getMin() < min) {
                                range.setMin(min);
                                range.setMinInclusive(false);
                            }

                            // The upper limit is built from the shorter diagonal: for d1 = 6 < d2
                            // = 8 it is 6 + 2·√(9 + 64) ≈ 23.09, exclusive.
                            double max;
                            if (diagonal1.evaluate() < diagonal2.evaluate()) {
                                max = diagonal1.evaluate() + 2 * MathUtils.power(MathUtils.power(diagonal1.evaluate() / 2, 2)
                                        + MathUtils.power(diagonal2.evaluate(), 2), 0.5);
                            } else {
                                max = diagonal2.evaluate() + 2 * MathUtils.power(MathUtils.power(diagonal1.evaluate(), 2)
                                        + MathUtils.power(diagonal2.evaluate() / 2, 2), 0.5);
                            }

                            if (range.getScale() > max && range.getMax() > max) {
                                range.setMax(max);
                                range.setMaxInclusive(false);
                            }

                        } else if (diagonal1 != null) {
                            // With only one diagonal known, the perimeter must be at least twice
                            // that diagonal, inclusive.
                            double min = diagonal1.evaluate() * 2;
                            if (MathUtils.lessOrEqual(range.getScale(), min) && MathUtils.lessOrEqual(range.getMin(), min)) {
                                range.setMin(min);
                                range.setMinInclusive(true);
                            }
                        } else if (diagonal2 != null) {
                            double min = diagonal2.evaluate() * 2;
                            if (MathUtils.lessOrEqual(range.getScale(), min) && MathUtils.lessOrEqual(range.getMin(), min)) {
                                range.setMin(min);
                                range.setMinInclusive(true);
                            }
                        }
                        break;
                    case Diagonal1:
                        // In the scratch triangle Diagonal1 maps to the height on side c, so it is
                        // halved on the way in and its limits are doubled back.
                        if (this.sideA != null || this.sideB != null || this.second != null || this.diagonal2 != null
                                || this.alpha != null || this.beta != null || this.gamma != null) {
                            TriangleSolver ts = new TriangleSolver(ShapeType.Triangle);
                            ts.setCell(toTriangleKey(KiteQuantity.SideA).ordinal(), getValueFor(KiteQuantity.SideA));
                            ts.setCell(toTriangleKey(KiteQuantity.SideB).ordinal(), getValueFor(KiteQuantity.SideB));
                            ts.setCell(toTriangleKey(KiteQuantity.Area).ordinal(), getValueFor(KiteQuantity.Area));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal2).ordinal(), getValueFor(KiteQuantity.Diagonal2));
                            ts.setCell(toTriangleKey(KiteQuantity.Alpha).ordinal(), getValueFor(KiteQuantity.Alpha));
                            ts.setCell(toTriangleKey(KiteQuantity.Beta).ordinal(), getValueFor(KiteQuantity.Beta));
                            ts.setCell(toTriangleKey(KiteQuantity.Gamma).ordinal(), getValueFor(KiteQuantity.Gamma));

                            applyTriangle(cell, ts, range, value, true);
                        }

                        // With Diagonal2 and the perimeter known, Diagonal1 gets a strict band:
                        // for P = 20 and d2 = 8, max = √(100 − 64) = 6 and min = 0.5·√(400 − 320)
                        // ≈ 4.47.
                        if (diagonal2 != null && first != null) {
                            double max = MathUtils.power(0.25 * MathUtils.power(first.evaluate(), 2) - MathUtils.power(diagonal2.evaluate(), 2), 0.5);
                            if (range.getScale() > max && range.getMax() > max) {
                                range.setMax(max);
                                range.setMaxInclusive(false);
                            }

                            double min = 0.5 * MathUtils.power(MathUtils.power(first.evaluate(), 2) - 2 * first.evaluate() * diagonal2.evaluate(), 0.5);
                            if (range.getScale() < min && range.getMin() < min) {
                                range.setMin(min);
                                range.setMinInclusive(false);
                            }

                        } else if (first != null) {
                            // The perimeter alone caps the diagonal at P/2, inclusive.
                            double max = first.evaluate() / 2;
                            if (MathUtils.greaterOrEqual(range.getScale(), max) && MathUtils.greaterOrEqual(range.getMax(), max)) {
                                range.setMax(max);
                                range.setMaxInclusive(true);
                            }
                        }

                        break;
                    case Diagonal2:
                        // Same scheme for Diagonal2, which maps to the triangle's side c at full
                        // size.
                        if (this.sideA != null || this.sideB != null || this.second != null || this.diagonal1 != null
                                || this.alpha != null || this.beta != null || this.gamma != null) {
                            TriangleSolver ts = new TriangleSolver(ShapeType.Triangle);
                            ts.setCell(toTriangleKey(KiteQuantity.SideA).ordinal(), getValueFor(KiteQuantity.SideA));
                            ts.setCell(toTriangleKey(KiteQuantity.SideB).ordinal(), getValueFor(KiteQuantity.SideB));
                            ts.setCell(toTriangleKey(KiteQuantity.Area).ordinal(), getValueFor(KiteQuantity.Area));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal1).ordinal(), getValueFor(KiteQuantity.Diagonal1));
                            ts.setCell(toTriangleKey(KiteQuantity.Alpha).ordinal(), getValueFor(KiteQuantity.Alpha));
                            ts.setCell(toTriangleKey(KiteQuantity.Beta).ordinal(), getValueFor(KiteQuantity.Beta));
                            ts.setCell(toTriangleKey(KiteQuantity.Gamma).ordinal(), getValueFor(KiteQuantity.Gamma));

                            applyTriangle(cell, ts, range, value, false);
                        }

                        // Same band as for Diagonal1, with the two diagonals swapping roles.
                        if (diagonal1 != null && first != null) {
                            double max = MathUtils.power(0.25 * MathUtils.power(first.evaluate(), 2) - MathUtils.power(diagonal1.evaluate(), 2), 0.5);
                            if (range.getScale() > max && range.getMax() > max) {
                                range.setMax(max);
                                range.setMaxInclusive(false);
                            }

                            double min = 0.5 * MathUtils.power(MathUtils.power(first.evaluate(), 2) - 2 * first.evaluate() * diagonal1.evaluate(), 0.5);
                            if (range.getScale() < min && range.getMin() < min) {
                                range.setMin(min);
                                range.setMinInclusive(false);
                            }
                        } else if (first != null) {
                            double max = first.evaluate() / 2;
                            if (MathUtils.greaterOrEqual(range.getScale(), max) && MathUtils.greaterOrEqual(range.getMax(), max)) {
                                range.setMax(max);
                                range.setMaxInclusive(true);
                            }
                        }

                        break;
                    case Alpha:
                        // Angle inputs also receive triangle limits; Alpha reaches the solver
                        // halved, as the triangle's Beta.
                        if (this.sideA != null || this.sideB != null || this.second != null || this.diagonal1 != null || this.diagonal2 != null
                                || this.beta != null || this.gamma != null) {
                            TriangleSolver ts = new TriangleSolver(ShapeType.Triangle);
                            ts.setCell(toTriangleKey(KiteQuantity.SideA).ordinal(), getValueFor(KiteQuantity.SideA));
                            ts.setCell(toTriangleKey(KiteQuantity.SideB).ordinal(), getValueFor(KiteQuantity.SideB));
                            ts.setCell(toTriangleKey(KiteQuantity.Area).ordinal(), getValueFor(KiteQuantity.Area));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal1).ordinal(), getValueFor(KiteQuantity.Diagonal1));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal2).ordinal(), getValueFor(KiteQuantity.Diagonal2));
                            ts.setCell(toTriangleKey(KiteQuantity.Beta).ordinal(), getValueFor(KiteQuantity.Beta));
                            ts.setCell(toTriangleKey(KiteQuantity.Gamma).ordinal(), getValueFor(KiteQuantity.Gamma));

                            applyTriangle(cell, ts, range, value, false);
                        }

                        // No kite angle may exceed 180 degrees; the ceiling is inclusive.
                        if (range.getScale() >= 180 && range.getMax() >= 180) {
                            range.setMax(180);
                            range.setMaxInclusive(true);
                        }

                        // The angles satisfy α + β + 2γ = 360, so α ≤ 360 − β − 2γ, with an
                        // unknown angle counted as 0: β = 60 and γ = 100 give a ceiling of 100.
                        if (this.beta != null || this.gamma != null) {
                            double max = 360 - (this.beta != null ? this.beta.evaluate() : 0) - (this.gamma != null ? 2 * this.gamma.evaluate() : 0);
                            if (MathUtils.greaterOrEqual(range.getScale(), max) && MathUtils.greaterOrEqual(range.getMax(), max)) {
                                range.setMax(max);
                                range.setMaxInclusive(true);
                            }
                        }
                        break;
                    case Beta:
                        if (this.sideA != null || this.sideB != null || this.second != null || this.diagonal1 != null || this.diagonal2 != null
                                || this.alpha != null || this.gamma != null) {
                            TriangleSolver ts = new TriangleSolver(ShapeType.Triangle);
                            ts.setCell(toTriangleKey(KiteQuantity.SideA).ordinal(), getValueFor(KiteQuantity.SideA));
                            ts.setCell(toTriangleKey(KiteQuantity.SideB).ordinal(), getValueFor(KiteQuantity.SideB));
                            ts.setCell(toTriangleKey(KiteQuantity.Area).ordinal(), getValueFor(KiteQuantity.Area));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal1).ordinal(), getValueFor(KiteQuantity.Diagonal1));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal2).ordinal(), getValueFor(KiteQuantity.Diagonal2));
                            ts.setCell(toTriangleKey(KiteQuantity.Alpha).ordinal(), getValueFor(KiteQuantity.Alpha));
                            ts.setCell(toTriangleKey(KiteQuantity.Gamma).ordinal(), getValueFor(KiteQuantity.Gamma));

                            applyTriangle(cell, ts, range, value, false);
                        }

                        if (range.getScale() >= 180 && range.getMax() >= 180) {
                            range.setMax(180);
                            range.setMaxInclusive(true);
                        }

                        // Same angle-sum ceiling for Beta, with α in place of β.
                        if (this.alpha != null || this.gamma != null) {
                            double max = 360 - (this.alpha != null ? this.alpha.evaluate() : 0) - (this.gamma != null ? 2 * this.gamma.evaluate() : 0);
                            if (MathUtils.greaterOrEqual(range.getScale(), max) && MathUtils.greaterOrEqual(range.getMax(), max)) {
                                range.setMax(max);
                                range.setMaxInclusive(true);
                            }
                        }
                        break;
                    case Gamma:
                        if (this.sideA != null || this.sideB != null || this.second != null || this.diagonal1 != null || this.diagonal2 != null
                                || this.alpha != null || this.beta != null) {
                            TriangleSolver ts = new TriangleSolver(ShapeType.Triangle);
                            ts.setCell(toTriangleKey(KiteQuantity.SideA).ordinal(), getValueFor(KiteQuantity.SideA));
                            ts.setCell(toTriangleKey(KiteQuantity.SideB).ordinal(), getValueFor(KiteQuantity.SideB));
                            ts.setCell(toTriangleKey(KiteQuantity.Area).ordinal(), getValueFor(KiteQuantity.Area));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal1).ordinal(), getValueFor(KiteQuantity.Diagonal1));
                            ts.setCell(toTriangleKey(KiteQuantity.Diagonal2).ordinal(), getValueFor(KiteQuantity.Diagonal2));
                            ts.setCell(toTriangleKey(KiteQuantity.Alpha).ordinal(), getValueFor(KiteQuantity.Alpha));
                            ts.setCell(toTriangleKey(KiteQuantity.Beta).ordinal(), getValueFor(KiteQuantity.Beta));

                            applyTriangle(cell, ts, range, value, false);
                        }

                        if (range.getScale() >= 180 && range.getMax() >= 180) {
                            range.setMax(180);
                            range.setMaxInclusive(true);
                        }

                        // γ takes half of what α and β leave of 360: α = 60 and β = 100 give (360
                        // − 160) / 2 = 100.
                        if (this.alpha != null || this.beta != null) {
                            double max = (360 - (this.alpha != null ? this.alpha.evaluate() : 0) - (this.beta != null ? this.beta.evaluate() : 0)) / 2;
                            if (MathUtils.greaterOrEqual(range.getScale(), max) && MathUtils.greaterOrEqual(range.getMax(), max)) {
                                range.setMax(max);
                                range.setMaxInclusive(true);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // The final bounds and their inclusivity flags decide which messages checkRange
                // adds to result.
                checkRange(result, range.getMin(), range.isMinInclusive(), range.getMax(), range.isMaxInclusive());
            }
        }
        return result;
    }

    @Override
    public void clearCaches() {
        // Dirty rows hold derived values. They are nulled through setCell, which reports no
        // change, before the base class clears its caches; rows not in dirtyRows keep their
        // values.
        for (Integer item : dirtyRows) {
            setCell(item, (Expression) null);
        }
        super.clearCaches();
    }

    @Override
    public Expression getCell(int line) {
        // Reads through the getters, taking Perimeter from first and Area from second.
        KiteQuantity cell = KiteQuantity.values()[line];
        Expression value;

        switch (cell) {
            case SideA:
                value = getSideA();
                break;
            case SideB:
                value = getSideB();
                break;
            case Area:
                value = getSecond();
                break;
            case Perimeter:
                value = getFirst();
                break;
            case Diagonal1:
                value = getDiagonal1();
                break;
            case Diagonal2:
                value = getDiagonal2();
                break;
            case Alpha:
                value = getAlpha();
                break;
            case Beta:
                value = getBeta();
                break;
            case Gamma:
                value = getGamma();
                break;
            default:
                value = null;
                break;
        }

        return value;
    }

    /**
     * Propagates known values to every derivable row. Starting from the input and dirty rows, it
     * retries each quantity in a fixed order until a whole pass derives nothing.
     */
    @Override
    protected void invalidate() {
        // recomputeInputs runs first so that inputRows is current before it is copied.
        recomputeInputs();
        boolean loop;
        // Works on a copy, so adding rows does not alter inputRows or dirtyRows themselves;
        // duplicates can appear, but items is only queried with contains.
        ArrayList<Integer> items = (ArrayList<Integer>) this.inputRows.clone();
        items.addAll((ArrayList<Integer>) dirtyRows.clone());

        do {
            loop = false;

            // A row derived in this pass counts as known only in the next pass, after dirtyRows is
            // appended below. For example, Area derived from the sides and γ can feed Diagonal1 on
            // the following pass.
            if (canDerive(KiteQuantity.SideA, items)) {
                markDirty(KiteQuantity.SideA.ordinal());
                loop = true;
            }
            if (canDerive(KiteQuantity.SideB, items)) {
                markDirty(KiteQuantity.SideB.ordinal());
                loop = true;
            }
            if (canDerive(KiteQuantity.Diagonal1, items)) {
                markDirty(KiteQuantity.Diagonal1.ordinal());
                loop = true;
            }
            if (canDerive(KiteQuantity.Diagonal2, items)) {
                markDirty(KiteQuantity.Diagonal2.ordinal());
                loop = true;
            }
            if (canDerive(KiteQuantity.Area, items)) {
                markDirty(KiteQuantity.Area.ordinal());
                loop = true;
            }
            if (canDerive(KiteQuantity.Perimeter, items)) {
                markDirty(KiteQuantity.Perimeter.ordinal());
                loop = true;
            }
            if (canDerive(KiteQuantity.Gamma, items)) {
                markDirty(KiteQuantity.Gamma.ordinal());
                loop = true;
            }
            if (canDerive(KiteQuantity.Alpha, items)) {
                markDirty(KiteQuantity.Alpha.ordinal());
                loop = true;
            }
            if (canDerive(KiteQuantity.Beta, items)) {
                markDirty(KiteQuantity.Beta.ordinal());
                loop = true;
            }

            // Re-adding dirtyRows makes this pass's results visible to the next one. canDerive
            // skips rows already in items, which is what lets the loop stop once no new row
            // appears.
            items.addAll((ArrayList<Integer>) dirtyRows.clone());
        } while (loop);
    }

    /**
     * Picks the first rule whose inputs are all present in items, runs its derive method and
     * returns true. A row already in items is never recomputed.
     */
    private boolean canDerive(KiteQuantity cell, ArrayList<Integer> items) {
        boolean result = false;
        if (!items.contains(cell.ordinal())) {
            switch (cell) {
                case SideA:
                    /* Side A */
                    if (items.contains(KiteQuantity.Area.ordinal()) && items.contains(KiteQuantity.Gamma.ordinal()) && items.contains(KiteQuantity.SideB.ordinal())) {
                        // Area, the other side and γ give the side through S = a·b·sin γ;
                        // otherwise the triangle route takes Diagonal1 with the adjacent base
                        // angle.
                        deriveSide(cell);
                        result = true;
                    } else if (items.contains(KiteQuantity.Alpha.ordinal()) && items.contains(KiteQuantity.Diagonal1.ordinal())) {
                        deriveWithTwoInputs(cell, KiteQuantity.Diagonal1, KiteQuantity.Alpha);
                        result = true;
                    }
                    break;
                case SideB:
                    /* Side B */
                    if (items.contains(KiteQuantity.Area.ordinal()) && items.contains(KiteQuantity.Gamma.ordinal()) && items.contains(KiteQuantity.SideA.ordinal())) {
                        deriveSide(cell);
                        result = true;
                    } else if (items.contains(KiteQuantity.Beta.ordinal()) && items.contains(KiteQuantity.Diagonal1.ordinal())) {
                        deriveWithTwoInputs(cell, KiteQuantity.Diagonal1, KiteQuantity.Beta);
                        result = true;
                    }
                    break;
                case Area:
                    /* Area */
                    if (items.contains(KiteQuantity.Diagonal1.ordinal()) && items.contains(KiteQuantity.Diagonal2.ordinal())) {
                        // The diagonal formula takes precedence over the sides-and-γ formula when
                        // both apply.
                        deriveAreaFromDiagonals();
                        result = true;
                    } else if (items.contains(KiteQuantity.SideA.ordinal()) && items.contains(KiteQuantity.SideB.ordinal())
                            && items.contains(KiteQuantity.Gamma.ordinal())) {
                        deriveAreaFromSidesAndGamma();
                        result = true;
                    }
                    break;
                case Perimeter:
                    /* Perimeter */
                    if (items.contains(KiteQuantity.SideA.ordinal()) && items.contains(KiteQuantity.SideB.ordinal())) {
                        // The only rule for the perimeter needs both sides.
                        derivePerimeter();
                        result = true;
                    }
                    break;
                case Diagonal1:
                    /* Diagonal 1 */
                    if (items.contains(KiteQuantity.Diagonal2.ordinal()) && items.contains(KiteQuantity.Area.ordinal())) {
                        // Routes in priority order: area with the other diagonal, then the
                        // triangle with both sides and Diagonal2, then the triangle with one side
                        // and its adjacent base angle.
                        deriveDiagonal(cell);
                        result = true;
                    } else if (items.contains(KiteQuantity.Diagonal2.ordinal()) && items.contains(KiteQuantity.SideA.ordinal())
                            && items.contains(KiteQuantity.SideB.ordinal())) {
                        deriveWithThreeInputs(cell, KiteQuantity.SideA, KiteQuantity.SideB, KiteQuantity.Diagonal2);
                        result = true;
                    } else if (items.contains(KiteQuantity.Alpha.ordinal()) && items.contains(KiteQuantity.SideA.ordinal())) {
                        deriveWithTwoInputs(cell, KiteQuantity.SideA, KiteQuantity.Alpha);
                        result = true;
                    } else if (items.contains(KiteQuantity.Beta.ordinal()) && items.contains(KiteQuantity.SideB.ordinal())) {
                        deriveWithTwoInputs(cell, KiteQuantity.SideB, KiteQuantity.Beta);
                        result = true;
                    }
                    break;
                case Diagonal2:
                    /* Diagonal 2 */
                    if (items.contains(KiteQuantity.Diagonal1.ordinal()) && items.contains(KiteQuantity.Area.ordinal())) {
                        // Diagonal2 can also come from both sides and γ through the triangle,
                        // which solves for its side c.
                        deriveDiagonal(cell);
                        result = true;
                    } else if (items.contains(KiteQuantity.Diagonal1.ordinal()) && items.contains(KiteQuantity.SideA.ordinal())
                            && items.contains(KiteQuantity.SideB.ordinal())) {
                        deriveWithThreeInputs(cell, KiteQuantity.SideA, KiteQuantity.SideB, KiteQuantity.Diagonal1);
                        result = true;
                    } else if (items.contains(KiteQuantity.Gamma.ordinal()) && items.contains(KiteQuantity.SideA.ordinal())
                            && items.contains(KiteQuantity.SideB.ordinal())) {
                        deriveWithThreeInputs(cell, KiteQuantity.SideA, KiteQuantity.SideB, KiteQuantity.Gamma);
                        result = true;
                    }
                    break;
                case Alpha:
                    /* Angle Alpha */
                    if (items.contains(KiteQuantity.Beta.ordinal()) && items.contains(KiteQuantity.Gamma.ordinal())) {
                        // The angle sum is tried first, then the triangle with SideA and
                        // Diagonal1, then the triangle with both sides and γ.
                        deriveAngle(cell);
                        result = true;
                    } else if (items.contains(KiteQuantity.SideA.ordinal()) && items.contains(KiteQuantity.Diagonal1.ordinal())) {
                        deriveWithTwoInputs(cell, KiteQuantity.Diagonal1, KiteQuantity.SideA);
                        result = true;
                    } else if (items.contains(KiteQuantity.Gamma.ordinal()) && items.contains(KiteQuantity.SideA.ordinal())
                            && items.contains(KiteQuantity.SideB.ordinal())) {
                        deriveWithThreeInputs(cell, KiteQuantity.SideA, KiteQuantity.SideB, KiteQuantity.Gamma);
                        result = true;
                    }
                    break;
                case Beta:
                    /* Angle Beta */
                    if (items.contains(KiteQuantity.Alpha.ordinal()) && items.contains(KiteQuantity.Gamma.ordinal())) {
                        deriveAngle(cell);
                        result = true;
                    } else if (items.contains(KiteQuantity.SideB.ordinal()) && items.contains(KiteQuantity.Diagonal1.ordinal())) {
                        deriveWithTwoInputs(cell, KiteQuantity.Diagonal1, KiteQuantity.SideB);
                        result = true;
                    } else if (items.contains(KiteQuantity.Gamma.ordinal()) && items.contains(KiteQuantity.SideA.ordinal())
                            && items.contains(KiteQuantity.SideB.ordinal())) {
                        deriveWithThreeInputs(cell, KiteQuantity.SideA, KiteQuantity.SideB, KiteQuantity.Gamma);
                        result = true;
                    }
                    break;
                case Gamma:
                    /* Angle Gamma */
                    if (items.contains(KiteQuantity.Beta.ordinal()) && items.contains(KiteQuantity.Alpha.ordinal())) {
                        // γ comes from α and β by the angle sum, or from the area and both sides
                        // through sin γ.
                        deriveAngle(cell);
                        result = true;
                    } else if (items.contains(KiteQuantity.Area.ordinal()) && items.contains(KiteQuantity.SideA.ordinal())
                            && items.contains(KiteQuantity.SideB.ordinal())) {
                        deriveGammaFromSidesAndArea();
                        result = true;
                    }
                    break;
                default:
                    break;

            }
        }
        return result;
    }

    // #region Formula types

    public void deriveAreaFromSidesAndGamma() {
        // The guard repeats canDerive's condition on the fields themselves, so a direct call with
        // a missing input does nothing.
        if (this.sideA != null && this.sideB != null && this.gamma != null) {
            int row = KiteQuantity.Area.ordinal();
            // Tokens are appended in order: the general formula, the formula with values
            // substituted in two forms, and the final value.
            beginEdit(row);

            /* S = a * b * |sin γ| */
            getResult(row).addNode(new TokenNode(formulas.areaFromSides()));

            // Records the rows this result was computed from.
            resetFormulas(row, new int[]{
                KiteQuantity.SideA.ordinal(),
                KiteQuantity.SideB.ordinal(),
                KiteQuantity.Gamma.ordinal()
            });

            getResult(row).addNode(new TokenNode(formulas.areaFromSides(this.sideA, this.sideB, this.gamma, false)));
            getResult(row).addNode(new TokenNode(formulas.areaFromSides(this.sideA, this.sideB, this.gamma, true)));

            // γ is held in degrees and converted to radians before the sine: a = 3, b = 4 and γ =
            // 30 give S = 3·4·0.5 = 6.
            Expression negGamma = TrigFunction.degreesToRadians(this.gamma.copy());
            negGamma.setVisible(true);
            TrigFunction sinGamma = new TrigFunction(TrigFunction.FunctionKind.Sin, negGamma);

            // Assigns second directly rather than through setCell; the field ends up the same
            // either way.
            this.second = Sum.product(Sum.product(this.sideA, this.sideB), sinGamma);

            getResult(row).addNode(new TokenNode(formulas.format(row, this.second)));

            endEdit(row);
        }
    }

    /**
     * Solves S = a·b·sin γ for the requested side, using the other side's value: S = 24, b = 8 and
     * γ = 90 give a = 24 / (8·1) = 3.
     */
    public void deriveSide(KiteQuantity cell) {
        KiteQuantity other;

        if (cell == KiteQuantity.SideA) {
            other = KiteQuantity.SideB;
        } else {
            other = KiteQuantity.SideA;
        }

        // getCell returns the other side whether it was entered or derived.
        Expression otherValue = getCell(other.ordinal());
        if (this.second != null && otherValue != null && this.gamma != null) {
            int row = cell.ordinal();
            beginEdit(row);

            /* S = a * b * |sin γ| */
            getResult(row).addNode(new TokenNode(formulas.sideFromArea(row)));

            resetFormulas(row, new int[]{
                KiteQuantity.Area.ordinal(),
                other.ordinal(),
                KiteQuantity.Gamma.ordinal()
            });

            getResult(row).addNode(new TokenNode(formulas.sideFromArea(row, this.second, otherValue, this.gamma, false)));
            getResult(row).addNode(new TokenNode(formulas.sideFromArea(row, this.second, otherValue, this.gamma, true)));

            // The sine is taken of γ converted to radians, as in the area formula.
            Expression negGamma = TrigFunction.degreesToRadians(this.gamma.copy());
            negGamma.setVisible(true);
            TrigFunction sinGamma = new TrigFunction(TrigFunction.FunctionKind.Sin, negGamma);

            // Built as a division node S / (other·sin γ) and simplified before setCell stores it.
            Sum sum = new Sum(this.second.copy(), Sum.Operator.Division);
            sum.addOperand(Sum.product(otherValue, sinGamma));
            sum.simplify();

            setCell(row, sum);

            getResult(row).addNode(new TokenNode(formulas.format(row, sum)));

            endEdit(row);
        }
    }

    /**
     * Inverts the same formula: sin γ = S / (a·b), then asin gives the angle. S = 6, a = 3 and b =
     * 4 give sin γ = 0.5, so γ = 30.
     */
    public void deriveGammaFromSidesAndArea() {
        if (this.sideA != null && this.sideB != null && this.second != null) {
            int row = KiteQuantity.Gamma.ordinal();
            beginEdit(row);

            /* S = a * b * |sin γ| */
            getResult(row).addNode(new TokenNode(formulas.sinGamma()));

            resetFormulas(row, new int[]{
                KiteQuantity.Area.ordinal(),
                KiteQuantity.SideA.ordinal(),
                KiteQuantity.SideB.ordinal()
            });

            getResult(row).addNode(new TokenNode(formulas.sinGamma(this.second, this.sideA, this.sideB)));

            Sum sum = new Sum(this.second.copy(), Sum.Operator.Division);
            sum.addOperand(Sum.product(this.sideA, this.sideB));
            sum.simplify();

            getResult(row).addNode(new TokenNode(formulas.format(row, sum, "sin")));

            // Math.asin returns radians in [−π/2, π/2], and a ratio above 1 yields NaN. The angle
            // is converted to degrees, rounded by MathUtils.toDegreesRounded and stored as a
            // fraction.
            Expression degrees = Fraction2.fromDouble(MathUtils.toDegreesRounded(Math.asin(sum.evaluate())));
            degrees.setVisible(true);
            setCell(row, degrees);

            getResult(row).addNode(new TokenNode(formulas.format(row, degrees)));

            endEdit(row);
        }
    }

    /**
     * S = d1·d2 / 2, so diagonals 6 and 8 give 24.
     */
    public void deriveAreaFromDiagonals() {
        if (this.diagonal1 != null && this.diagonal2 != null) {
            int row = KiteQuantity.Area.ordinal();
            beginEdit(row);

            /* S = (e*f)/2 */
            getResult(row).addNode(new TokenNode(formulas.areaFromDiagonals()));

            resetFormulas(row, new int[]{
                KiteQuantity.Diagonal1.ordinal(),
                KiteQuantity.Diagonal2.ordinal()
            });

            getResult(row).addNode(new TokenNode(formulas.areaFromDiagonals(this.diagonal1, this.diagonal2)));

            this.second = Sum.product(
                    Sum.product(this.diagonal1, this.diagonal2),
                    new Fraction2(1, 2));

            getResult(row).addNode(new TokenNode(formulas.format(row, this.second)));

            endEdit(row);
        }
    }

    /**
     * Solves the same formula for one diagonal, d = 2S / other: S = 24 with the other diagonal 8
     * gives 6.
     */
    public void deriveDiagonal(KiteQuantity cell) {
        KiteQuantity other;
        if (cell == KiteQuantity.Diagonal1) {
            other = KiteQuantity.Diagonal2;
        } else {
            other = KiteQuantity.Diagonal1;
        }

        Expression otherValue = getCell(other.ordinal());
        if (this.second != null && otherValue != null) {
            int row = cell.ordinal();
            beginEdit(row);

            getResult(row).addNode(new TokenNode(formulas.diagonalFromArea(row)));

            resetFormulas(row, new int[]{
                KiteQuantity.Area.ordinal(),
                other.ordinal()
            });

            getResult(row).addNode(new TokenNode(formulas.diagonalFromArea(row, this.second, otherValue)));

            // The numerator is 2S and the divisor a copy of the other diagonal; simplify reduces
            // the quotient before it is stored.
            Sum sum = new Sum(Sum.product(this.second, new Fraction2(2)), Sum.Operator.Division);
            sum.addOperand(otherValue.copy());
            sum.simplify();

            setCell(row, sum);

            getResult(row).addNode(new TokenNode(formulas.format(row, sum)));

            endEdit(row);
        }
    }

    /**
     * P = 2(a + b), so a = 3 and b = 5 give 16.
     */
    public void derivePerimeter() {
        if (sideA != null && sideB != null) {
            // O = 2(a+b)
            int row = KiteQuantity.Perimeter.ordinal();
            beginEdit(row);

            getResult(row).addNode(new TokenNode(formulas.perimeterFromSides()));

            resetFormulas(row, new int[]{
                KiteQuantity.SideA.ordinal(),
                KiteQuantity.SideB.ordinal()
            });

            getResult(row).addNode(new TokenNode(formulas.perimeterFromSides(this.sideA, this.sideB)));

            this.first = Sum.product(
                    Sum.sum(this.sideA, this.sideB),
                    new Fraction2(2));

            getResult(row).addNode(new TokenNode(formulas.format(row, this.first)));

            endEdit(row);
        }
    }

    /**
     * Runs the helper triangle with three kite rows converted to triangle scale. If the triangle
     * produces the target cell, its result is brought back and doubled where the kite row is twice
     * the triangle row. For example, SideA = 5, SideB = 5 and Diagonal2 = 8 form a 5-5-8 triangle
     * whose height on side c is 3, so Diagonal1 becomes 6.
     */
    public void deriveWithThreeInputs(KiteQuantity source, KiteQuantity input1,
            KiteQuantity input2, KiteQuantity input3) {
        Expression a = getValueFor(input1);
        Expression b = getValueFor(input2);
        Expression c = getValueFor(input3);

        if (a != null && b != null && c != null) {
            // Creates or clears the shared solver, so values from an earlier derivation are not
            // carried over.
            ensureTriangle();

            if (triangle != null) {
                int row = source.ordinal();

                TriangleQuantity tiAngle1 = toTriangleKey(input1);
                TriangleQuantity tiAngle2 = toTriangleKey(input2);
                TriangleQuantity tiSide = toTriangleKey(input3);
                TriangleQuantity tiOut = toTriangleKey(source);

                // The three values enter the solver through its createResult; whether the output
                // row got filled is checked next.
                triangle.createResult(tiAngle1.ordinal(), a);
                triangle.createResult(tiAngle2.ordinal(), b);
                triangle.createResult(tiSide.ordinal(), c);

                // When the triangle cannot produce the output, the kite row is left untouched and
                // no edit is opened.
                if (triangle.getCell(tiOut.ordinal()) != null) {
                    beginEdit(row);

                    // The first node of the triangle's result serves as the general formula, and
                    // copyResultsWithDefault later copies the triangle result into this row's
                    // result.
                    getResult(row).addNode(triangle.getResult(tiOut.ordinal()).getNode(0));
                    resetFormulas(row, new int[]{tiAngle1.ordinal(), tiAngle2.ordinal(), tiSide.ordinal()});

                    // doubleForArea scales Area, Diagonal1, Alpha and Beta back to kite size; the
                    // other rows pass through unchanged.
                    setCell(row, doubleForArea(source, triangle.getCell(tiOut.ordinal())));
                    copyResultsWithDefault(row, triangle.getResult(tiOut.ordinal()), 0);

                    getResult(row).addNode(new TokenNode(formulas.format(row, getCell(row))));

                    endEdit(row);
                }
            }
        }
    }

    /**
     * Two-input form of the same triangle route, used for example for SideA from Diagonal1 and
     * Alpha, or for Alpha from Diagonal1 and SideA.
     */
    public void deriveWithTwoInputs(KiteQuantity source, KiteQuantity input1, KiteQuantity input2) {
        Expression a = getValueFor(input1);
        Expression b = getValueFor(input2);

        if (a != null && b != null) {
            ensureTriangle();

            if (triangle != null) {
                int row = source.ordinal();

                TriangleQuantity tiAngle1 = toTriangleKey(input1);
                TriangleQuantity tiAngle2 = toTriangleKey(input2);
                TriangleQuantity tiOut = toTriangleKey(source);

                // Only two triangle cells are set, so the solver must find the output from these
                // alone, since ensureTriangle cleared it.
                triangle.createResult(tiAngle1.ordinal(), a);
                triangle.createResult(tiAngle2.ordinal(), b);

                if (triangle.getCell(tiOut.ordinal()) != null) {
                    beginEdit(row);

                    getResult(row).addNode(triangle.getResult(tiOut.ordinal()).getNode(0));
                    resetFormulas(row, new int[]{tiAngle1.ordinal(), tiAngle2.ordinal()});

                    setCell(row, doubleForArea(source, triangle.getCell(tiOut.ordinal())));
                    copyResultsWithDefault(row, triangle.getResult(tiOut.ordinal()), 0);

                    getResult(row).addNode(new TokenNode(formulas.format(row, getCell(row))));

                    endEdit(row);
                }
            }
        }
    }

    /**
     * Derives one angle from the other two using α + β + 2γ = 360.
     */
    public void deriveAngle(KiteQuantity cell) {
        KiteQuantity other1, other2;

        if (cell == KiteQuantity.Alpha) {
            other1 = KiteQuantity.Beta;
            other2 = KiteQuantity.Gamma;
        } else if (cell == KiteQuantity.Beta) {
            other1 = KiteQuantity.Alpha;
            other2 = KiteQuantity.Gamma;
        } else if (cell == KiteQuantity.Gamma) {
            other1 = KiteQuantity.Alpha;
            other2 = KiteQuantity.Beta;
        } else {
            other1 = null;
            other2 = null;
        }

        // other1 and other2 are the two remaining angles, taken in Alpha, Beta, Gamma order.
        Expression value1 = getCell(other1.ordinal());
        Expression value2 = getCell(other2.ordinal());
        if (value1 != null && value2 != null) {
            int row = cell.ordinal();
            beginEdit(cell.ordinal());

            /* α = 360 - β - 2γ; β = 360 - α - 2γ; γ = 180 - α/2 - β/2 */
            getResult(row).addNode(new TokenNode(formulas.angleFromOthers(row)));

            resetFormulas(row, new int[]{other1.ordinal(), other2.ordinal()});
            getResult(row).addNode(new TokenNode(formulas.angleFromOthers(row, value1, value2)));

            Expression sum;
            // γ = 180 − α/2 − β/2, so α = 60 and β = 100 give 100.
            if (cell == KiteQuantity.Gamma) {
                sum = Sum.sum(Sum.product(value1, new Fraction2(-1, 2)),
                        Sum.product(value2, new Fraction2(-1, 2)));
                sum = Sum.sum(new Fraction2(180), sum);
                sum.setVisible(true);
            } else {
                // α or β = 360 − the other base angle − 2γ, so β = 60 and γ = 100 give α = 100.
                sum = Sum.sum(Sum.product(value1, new Fraction2(-1)),
                        Sum.product(value2, new Fraction2(-2)));
                sum = Sum.sum(new Fraction2(360), sum);
                sum.setVisible(true);
            }

            // The formatted token and the stored cell both use the same sum expression.
            getResult(row).addNode(new TokenNode(formulas.format(row, sum)));
            setCell(row, sum);

            endEdit(cell.ordinal());
        }
    }

    // #endregion
    // #region Summary

    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        // Builds two named groups: the basic formulas (area from diagonals, area from sides,
        // perimeter) and the supplementary ones that solve for a diagonal or a side.
        ArrayList<NodeGroup> result = new ArrayList<NodeGroup>();
        NodeGroup group;

        group = new NodeGroup();
        // Group titles go through Translator, like the task name.
        group.setName(Translator.translate("Wzory podstawowe"));
        group.addNode(new TokenNode(formulas.areaFromDiagonals()));
        group.addNode(new TokenNode(formulas.areaFromSides(), 1));
        group.addNode(new TokenNode(formulas.perimeterFromSides()));
        result.add(group);

        group = new NodeGroup();
        group.setName(Translator.translate("Wzory uzupełniające"));
        group.addNode(new TokenNode(formulas.diagonalFromArea(KiteQuantity.Diagonal1.ordinal())));
        group.addNode(new TokenNode(formulas.diagonalFromArea(KiteQuantity.Diagonal2.ordinal()), 1));
        group.addNode(new TokenNode(formulas.sideFromPerimeter(KiteQuantity.SideA.ordinal())));
        group.addNode(new TokenNode(formulas.sideFromPerimeter(KiteQuantity.SideB.ordinal()), 1));
        group.addNode(new TokenNode(formulas.sideFromArea(KiteQuantity.SideA.ordinal())));
        group.addNode(new TokenNode(formulas.sideFromArea(KiteQuantity.SideB.ordinal())));
        result.add(group);

        return result;
    }

    // #endregion
    private void ensureTriangle() {
        // The solver is built once per task and reused afterwards.
        if (triangle == null) {
            // Triangle rows that match a kite row one to one reuse the kite's entry: SideA, SideB,
            // Diagonal2 as side c, and γ.
            CellStore internal = GeneralTriangleFormulas.createTable(true);
            internal.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(KiteQuantity.SideA.ordinal()));
            internal.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(KiteQuantity.SideB.ordinal()));
            internal.putEntry(TriangleQuantity.SideC.ordinal(), data.getEntry(KiteQuantity.Diagonal2.ordinal()));

            // Rows that are half of a kite row (height on c, area and the two base angles) take
            // their values from StandardFormulas.negBOver2A over a one-entry store holding the
            // kite entry.
            CellStore temporary = new CellStore();
            temporary.putEntry(0, data.getEntry(KiteQuantity.Diagonal1.ordinal()));
            StandardFormulas tempFormulas = new StandardFormulas(temporary);
            internal.setCellValues(TriangleQuantity.HeightC.ordinal(), tempFormulas.negBOver2A());

            temporary = new CellStore();
            temporary.putEntry(0, data.getEntry(KiteQuantity.Area.ordinal()));
            tempFormulas = new StandardFormulas(temporary);
            internal.setCellValues(TriangleQuantity.Area.ordinal(), tempFormulas.negBOver2A());

            temporary = new CellStore();
            // Kite Beta feeds triangle Alpha and kite Alpha feeds triangle Beta, matching
            // toTriangleKey.
            temporary.putEntry(0, data.getEntry(KiteQuantity.Beta.ordinal()));
            tempFormulas = new StandardFormulas(temporary);
            internal.setCellValues(TriangleQuantity.Alpha.ordinal(), tempFormulas.negBOver2A());

            temporary = new CellStore();
            temporary.putEntry(0, data.getEntry(KiteQuantity.Alpha.ordinal()));
            tempFormulas = new StandardFormulas(temporary);
            internal.setCellValues(TriangleQuantity.Beta.ordinal(), tempFormulas.negBOver2A());

            internal.putEntry(TriangleQuantity.Gamma.ordinal(), data.getEntry(KiteQuantity.Gamma.ordinal()));
            triangle = new TriangleSolver(ShapeType.Triangle, internal);
        } else {
            // Clears the reused solver so values from a previous derivation do not mix with the
            // new inputs.
            triangle.clearAll();
        }
    }

    /**
     * Maps kite rows onto the triangle with sides SideA, SideB and Diagonal2. Diagonal1 becomes
     * the height on side c, Area becomes the triangle area, and the kite's α and β move to the
     * triangle's β and α. Perimeter has no counterpart and yields null; no caller in this class
     * passes it.
     */
    private TriangleQuantity toTriangleKey(KiteQuantity value) {
        TriangleQuantity key = null;
        switch (value) {
            case SideA:
                key = TriangleQuantity.SideA;
                break;
            case SideB:
                key = TriangleQuantity.SideB;
                break;
            case Area:
                key = TriangleQuantity.Area;
                break;
            case Diagonal1:
                key = TriangleQuantity.HeightC;
                break;
            case Diagonal2:
                key = TriangleQuantity.SideC;
                break;
            case Alpha:
                key = TriangleQuantity.Beta;
                break;
            case Beta:
                key = TriangleQuantity.Alpha;
                break;
            case Gamma:
                key = TriangleQuantity.Gamma;
                break;
            default:
                break;
        }
        return key;
    }

    public Expression getValueFor(KiteQuantity row) {
        // Returns the current kite value converted to triangle scale; a null cell stays null.
        return halveForArea(row, getCell(row.ordinal()));
    }

    /**
     * Multiplies by 2 for the four rows the triangle holds at half size; other rows and null come
     * back as given. A triangle area of 12 becomes a kite area of 24.
     */
    public Expression doubleForArea(KiteQuantity row, Expression value) {
        // Doubles the value of the row in applicable tasks
        Expression result = value;
        if (value != null) {
            switch (row) {
                case Area:
                case Diagonal1:
                case Alpha:
                case Beta:
                    result = Sum.product(value, new Fraction2(2));
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Inverse of doubleForArea: it multiplies by 1/2 for Area, Diagonal1, Alpha and Beta, so a
     * kite angle α = 80 enters the triangle as 40.
     */
    public Expression halveForArea(KiteQuantity row, Expression value) {
        // Half the value of the row in applicable tasks
        Expression result = value;
        if (value != null) {
            switch (row) {
                case Area:
                case Diagonal1:
                case Alpha:
                case Beta:
                    result = Sum.product(value, new Fraction2(1, 2));
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Evaluates triangle constraints at triangle scale and maps them back to the kite row. For
     * Diagonal1 = 6 the solver sees 3, and a height limit of 4 becomes a kite limit of 8.
     */
    public void applyTriangle(KiteQuantity source, TriangleSolver ts, Bounds range, Expression value,
            boolean sideConstraints) {
        // value is non-null here because checkValue calls this only inside its null check.
        Expression half = halveForArea(source, value);
        // The scale is set to the halved input so the solver compares its limits with the
        // triangle-sized value.
        range.setScale(half.evaluate());

        if (sideConstraints) {
            ts.applyConstraints(toTriangleKey(source).ordinal(), half, range);
        } else {
            ts.applyConstraints(toTriangleKey(source).ordinal(), half, range);
        }

        // The scale returns to the full input before the bounds are doubled, so the kite-level
        // checks that follow in checkValue see the real value.
        range.setScale(value.evaluate());
        doubleRange(source, range);
    }

    /**
     * Doubles min and max for the halved rows only. A max of Double.MAX_VALUE or above is left
     * alone, since doubling it would overflow to infinity. Only a positive min is doubled, so a 0
     * floor stays at 0.
     */
    public void doubleRange(KiteQuantity source, Bounds range) {
        switch (source) {
            case Area:
            case Diagonal1:
            case Alpha:
            case Beta:
                if (range.getMax() < Double.MAX_VALUE) {
                    range.setMax(range.getMax() * 2);
                }

                if (range.getMin() > 0) {
                    range.setMin(range.getMin() * 2);
                }
                break;
            default:
                break;
        }

    }

}

/*
 * Checks and solves a parallelogram described by ten quantities: sides a and b, the heights onto
 * them, perimeter, area, two diagonals and the angles alpha and beta. A value typed into a row
 * goes through createResult. There, evaluatePart builds an allowed range from the quantities
 * already known, partly through short-lived TriangleSolver instances for the triangles cut off by
 * each diagonal. Only a value that passes is stored through a setter. invalidate then loops,
 * deriving every missing quantity it can and writing each derivation as formula steps into that
 * row's result. Perimeter and area live in the inherited fields first and second.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.StandardFormulas;
import app.calc.Validation;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TriangleFormulas;
import symbolic.algebra.TrigFunction;
import app.quadratic.LinearSystemSolver;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Kalkulator równoległoboku.
 */
public class ParallelogramSolver extends ShapeTaskBase
{
    /**
     * Each field holds the current expression for its row, or null when that row is unknown. The
     * derive methods read these fields directly, and evaluatePart treats any non-null field as a
     * known value to check the entry against. Perimeter and area are not among them; they sit in
     * the inherited first and second.
     */
    private Expression sideA;
    private Expression sideB;
    private Expression diagonal1;
    private Expression diagonal2;
    private Expression alpha;
    private Expression beta;
    /**
     * heightA stands on side a and heightB on side b. The area rules pair sideA with heightA,
     * while the angle formulas pair sideA with heightB as hypotenuse and leg of one right
     * triangle.
     */
    private Expression heightA;
    private Expression heightB;
    /**
     * One right-triangle formula set per side, built by formulaFor on first use and kept
     * afterwards. Cache A serves side a with height h_b, and cache B serves side b with height
     * h_a.
     */
    private RightTriangleFormulas formulaCacheA;
    private RightTriangleFormulas formulaCacheB;
    /**
     * Reusable solvers for deriveWithTriangle. solverA models the triangle with sides a, b and
     * diagonal 1 around angle beta, and solverB the one with sides a, b and diagonal 2 around
     * angle alpha. Each is created once by its ensure method and cleared before every later use.
     */
    private TriangleSolver solverA;
    private TriangleSolver solverB;
    /**
     * Produces the formula text for the step lists: general formulas, formulas with values filled
     * in, and formatted results. It is built from the same symbol table and labels as this solver.
     */
    private ParallelogramFormulas partBuilder;
    
    /**
     * Uses the default symbol table and hands on to the one-argument constructor, which adds the
     * default row names. The chain ends in the three-argument constructor, the only one that
     * assigns data, labels and partBuilder.
     */
    public ParallelogramSolver()
    {
        this(ParallelogramFormulas.defaultSymbols());
    }
    
    /**
     * Keeps the given symbol table but takes the default row descriptions from
     * ParallelogramFormulas.
     */
    public ParallelogramSolver(CellStore abbreviations)
    {
        this(abbreviations, ParallelogramFormulas.defaultNames());
    }
    
    /**
     * data and labels are assigned before partBuilder is created, because partBuilder receives
     * them. The formula caches and both triangle solvers stay null until their first use.
     */
    public ParallelogramSolver(CellStore abbreviations, LinkedHashMap<Integer, String> columnDesc)
    {
        this.data = abbreviations;
        this.labels = columnDesc;
        partBuilder = new ParallelogramFormulas(this.data, this.labels);
    }

    @Override
    public String getTitle()
    {
        // The title goes through Translator, so it follows the active language rather than being
        // fixed text.
        return Translator.translate("Równoległobok");
    }
    
    public Expression getSideA()
    {
        return sideA;
    }
    /**
     * Stores the new side before reporting old and new through setInputWithChange under the SideA
     * row index. Any code reached from that call that reads the field therefore sees the new
     * value. Passing null makes side a unknown again.
     */
    public void setSideA(Expression sideA)
    {
        Expression oldValue = this.sideA;
        this.sideA = sideA;
        this.setInputWithChange(ParallelogramQuantity.SideA.ordinal(), this.sideA, oldValue);
    }
    
    public Expression getSideB()
    {
        return sideB;
    }
    /**
     * Same pattern as setSideA, for the SideB row.
     */
    public void setSideB(Expression sideB)
    {
        Expression oldValue = this.sideB;
        this.sideB = sideB;
        this.setInputWithChange(ParallelogramQuantity.SideB.ordinal(), this.sideB, oldValue);
    }
    
    /**
     * Perimeter lives in the inherited first field, so its old value must be read before
     * super.setFirst replaces it. The change is then reported under the Perimeter row index.
     */
    @Override
    public void setFirst(Expression value)
    {
        Expression oldValue = first;
        super.setFirst(value);
        this.setInputWithChange(ParallelogramQuantity.Perimeter.ordinal(), this.first, oldValue);
    }

    /**
     * Area lives in the inherited second field; as in setFirst, the old value is captured before
     * the base setter overwrites it and is reported under the Area row index.
     */
    @Override
    public void setSecond(Expression value)
    {
        Expression oldValue = second;
        super.setSecond(value);
        this.setInputWithChange(ParallelogramQuantity.Area.ordinal(), this.second, oldValue);
    }
    
    public Expression getDiagonal1()
    {
        return diagonal1;
    }
    /**
     * Diagonal 1 is the diagonal opposite beta in the triangle with sides a and b; it is reported
     * under its own row.
     */
    public void setDiagonal1(Expression diagonal1)
    {
        Expression oldValue = this.diagonal1;
        this.diagonal1 = diagonal1;
        this.setInputWithChange(ParallelogramQuantity.Diagonal1.ordinal(), this.diagonal1, oldValue);
    }
    
    public Expression getDiagonal2()
    {
        return diagonal2;
    }
    /**
     * Diagonal 2 is the one opposite alpha; the setter follows the same store-then-report order as
     * the others.
     */
    public void setDiagonal2(Expression diagonal2)
    {
        Expression oldValue = this.diagonal2;
        this.diagonal2 = diagonal2;
        this.setInputWithChange(ParallelogramQuantity.Diagonal2.ordinal(), this.diagonal2, oldValue);
    }
    
    public Expression getAlpha()
    {
        return alpha;
    }
    /**
     * Unlike the length setters, the angle setters mark a non-null expression visible before it is
     * reported. A null alpha clears the angle without that step.
     */
    public void setAlpha(Expression alpha)
    {
        Expression oldValue = this.alpha;
        this.alpha = alpha;
        // setVisible acts on the expression object that was passed in, so the caller's expression
        // carries the flag too.
        if (this.alpha != null) this.alpha.setVisible(true);
        this.setInputWithChange(ParallelogramQuantity.Alpha.ordinal(), this.alpha, oldValue);
    }
    
    public Expression getBeta()
    {
        return beta;
    }
    /**
     * Same as setAlpha, for beta.
     */
    public void setBeta(Expression beta)
    {
        Expression oldValue = this.beta;
        this.beta = beta;
        if (this.beta != null) this.beta.setVisible(true);
        this.setInputWithChange(ParallelogramQuantity.Beta.ordinal(), this.beta, oldValue);
    }

    public Expression getHeightA()
    {
        return heightA;
    }
    /**
     * Stores the height onto side a and reports it under the HeightA row.
     */
    public void setHeightA(Expression height)
    {
        Expression oldValue = this.heightA;
        this.heightA = height;
        this.setInputWithChange(ParallelogramQuantity.HeightA.ordinal(), this.heightA, oldValue);
    }
    
    public Expression getHeightB()
    {
        return heightB;
    }
    /**
     * Stores the height onto side b and reports it under the HeightB row.
     */
    public void setHeightB(Expression height)
    {
        Expression oldValue = this.heightB;
        this.heightB = height;
        this.setInputWithChange(ParallelogramQuantity.HeightB.ordinal(), heightB, oldValue);
    }
    
    @Override
    public ShapeType getKeys()
    {
        // Identifies this task as the parallelogram kind of ShapeType.
        return ShapeType.Parallelogram;
    }
    
    @Override
    public void clearAll()
    {
        // All ten quantities, including the inherited perimeter and area, are nulled directly
        // rather than through the setters. After that the base class resets its own state.
        sideA = sideB = diagonal1 = diagonal2 = second = first = alpha = beta = heightA = heightB = null;
        super.clearAll();
    }

    /**
     * Writes a row's field directly, with no setInputWithChange call. This is why the derive
     * methods use it for computed values. The index is a ParallelogramQuantity ordinal; an index
     * outside that enum's range throws in values()[index].
     */
    @Override
    public void setCell(int index, Expression value)
    {
        ParallelogramQuantity key = ParallelogramQuantity.values()[index];
        switch (key)
        {
            case SideA:
                sideA = value;
                break;
            case SideB:
                sideB = value;
                break;
            case HeightA:
                heightA = value;
                break;
            case HeightB:
                heightB = value;
                break;
            case Perimeter:
                first = value;
                break;
            case Area:
                second = value;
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
        }
    }

    /**
     * Entry point for a value typed into a row. recalculateRow runs first, then evaluatePart
     * checks the value against what is known. On success the matching setter stores and reports
     * the value, and null is returned, meaning there is nothing to show. On failure the Validation
     * with its messages is returned and no setter is called. A null value skips every check in
     * evaluatePart.
     */
    @Override
    public Validation createResult(int columnIndex, Expression value)
    {
        // An ordinal past the enum's size throws here, before any check or recalculation runs.
        ParallelogramQuantity key = ParallelogramQuantity.values()[columnIndex];
        Validation result = null;
        recalculateRow(columnIndex);
        result = evaluatePart(columnIndex, value);
        // Only a value without error messages reaches a setter, so a rejected entry never lands in
        // a field or triggers setInputWithChange.
        if (!result.hasErrors())
        {
            switch (key)
            {
                case SideA:
                    setSideA(value);
                    break;
                case SideB:
                    setSideB(value);
                    break;
                case Perimeter:
                    setFirst(value);
                    break;
                case Area:
                    setSecond(value);
                    break;
                case HeightA:
                    setHeightA(value);
                    break;
                case HeightB:
                    setHeightB(value);
                    break;
                case Diagonal1:
                    setDiagonal1(value);
                    break;
                case Diagonal2:
                    setDiagonal2(value);
                    break;
                case Alpha:
                    setAlpha(value);
                    break;
                case Beta:
                    setBeta(value);
                    break;
            }
            //poprawna wartość - brak wyniku walidacji
            result = null;
        }

        return result;
    }

    /**
     * Builds an allowed range for the entered value from every other known quantity and hands it
     * to checkRange. bounds starts from the evaluated value, read back with getScale. Each rule
     * narrows the minimum or maximum only when the value breaks that rule, so a value that
     * satisfies everything leaves the range open. Example: side a with h_b = 4 and entry 3 makes
     * the minimum 4, exclusive, which excludes the entry.
     */
    private Validation evaluatePart(int tag, Expression value)
    {
        ParallelogramQuantity key = ParallelogramQuantity.values()[tag];
        // The Validation is created for this row and its symbol from data, so any message is tied
        // to the row being edited.
        Validation result = new Validation(tag, data.getCell(tag));
        if (value != null)
        {
            // A NaN or infinite evaluation skips every shape rule and gets a single invalid-value
            // error in the else branch instead.
            Bounds bounds = new Bounds(value.evaluate());
            if (!Double.isNaN(bounds.getScale()) && !Double.isInfinite(bounds.getScale()))
            {
                // For an entry of zero or less the lower limit is set to 0, inclusive, before any
                // shape rule runs, so the range always has a lower limit in that case.
                if (bounds.getScale() <= 0)
                {
                    bounds.setMin(0);
                    bounds.setMinInclusive(true);
                }
                // Reassigned for each triangle check; each instance is configured, used for one
                // applyConstraints call and then dropped.
                TriangleSolver solver = null;
                
                switch (key)
                {
                    // Side a must exceed h_b, because h_b is a leg of the right triangle whose
                    // hypotenuse is a. It is also at most half the perimeter, since 2a + 2b = P.
                    // Both triangles formed by a diagonal then narrow the range further.
                    case SideA:
                        //pole równoległoboku
                        if (heightB != null)
                        {
                            double h = heightB.evaluate();
                            if (bounds.getScale() < h && 
                                bounds.getMin() < h)
                            {
                                //bok nie może być mniejszy niż wysokość
                                bounds.setMin(h);
                                bounds.setMinInclusive(false);
                            }
                        }
                        //obwód równoległoboku
                        if (first != null)
                        {
                            // Example: perimeter 20 gives p2 = 10, so an entry of 12 sets the
                            // maximum to 10, inclusive, while an entry of 8 leaves the maximum
                            // alone.
                            double p2 = first.evaluate() / 2;
                            if (bounds.getScale() >= p2 && 
                                bounds.getMax() >= p2)
                            {
                                //bok nie może być większy niż połowa obwodu
                                bounds.setMax(p2);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        //trójkąt z pierwszą przekątną
                        if (sideB != null ||
                            diagonal1 != null ||
                            heightA != null ||
                            heightB != null ||
                            beta != null ||
                            second != null)
                        {
                            // The triangle cut off by diagonal 1 has sides a, b and d1. Beta, the
                            // angle between a and b in it, goes into Gamma alongside d1 in SideC.
                            // The parallelogram heights carry over because they are also heights
                            // onto a and b in this triangle. The entry itself is placed in the
                            // SideA slot by applyConstraints.
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal1);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), beta);
                            if (second != null)
                            {
                                // A diagonal splits the parallelogram into two congruent
                                // triangles, so each triangle gets half the area, for example 12
                                // for an area of 24.
                                solver.setCell(TriangleQuantity.Area.ordinal(), 
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            // Each triangle solver can only tighten the same bounds.
                            solver.applyConstraints(TriangleQuantity.SideA.ordinal(), value, bounds);
                        }
                        //trójkąt z drugą przekątną
                        if (sideB != null ||
                            diagonal2 != null ||
                            heightA != null ||
                            heightB != null ||
                            alpha != null|| 
                            second != null)
                        {
                            // The other triangle uses diagonal 2, with alpha as the angle between
                            // a and b. Apart from that, its setup matches the diagonal 1 triangle.
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal2);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), alpha);
                            if (second != null)
                            {
                                solver.setCell(TriangleQuantity.Area.ordinal(), 
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            solver.applyConstraints(TriangleQuantity.SideA.ordinal(), value, bounds);
                        }
                        break;
                    // Mirror of the side a rules. h_a is the lower limit, half the perimeter the
                    // upper one, and side a fills the triangles' SideA slot while the entry is
                    // constrained in SideB.
                    case SideB:
                        //pole równoległoboku
                        if (heightA != null)
                        {
                            double h = heightA.evaluate();
                            if (bounds.getScale() < h && 
                                bounds.getMin() < h)
                            {
                                //bok nie może być mniejszy niż wysokość
                                bounds.setMin(h);
                                bounds.setMinInclusive(false);
                            }
                        }
                        //obwód równoległoboku
                        if (first != null)
                        {
                            // Same half-perimeter cap as for side a; perimeter 20 limits b to 10,
                            // inclusive.
                            double p2 = first.evaluate() / 2;
                            if (bounds.getScale() >= p2 && 
                                bounds.getMax() >= p2)
                            {
                                //bok nie może być większy niż połowa obwodu
                                bounds.setMax(p2);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        //trójkąt z pierwszą przekątną
                        if (sideA != null ||
                            diagonal1 != null ||
                            heightA != null ||
                            heightB != null ||
                            beta != null ||
                            second != null)
                        {
                            // Diagonal 1 triangle again, now with a known and b as the entry.
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal1);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), beta);
                            if (second != null)
                            {
                                solver.setCell(TriangleQuantity.Area.ordinal(),
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            solver.applyConstraints(TriangleQuantity.SideB.ordinal(), value, bounds);
                        }
                        //trójkąt z drugą przekątną
                        if (sideA != null ||
                            diagonal2 != null ||
                            heightA != null ||
                            heightB != null ||
                            alpha != null|| second != null)
                        {
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal2);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), alpha);
                            if (second != null)
                            {
                                solver.setCell(TriangleQuantity.Area.ordinal(), 
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            solver.applyConstraints(TriangleQuantity.SideB.ordinal(), value, bounds);
                        }
                        break;
                    // h_a cannot exceed side b, because in the right triangle made of b, h_a and
                    // alpha the height is a leg and b the hypotenuse. The limit is exclusive.
                    // Example: b = 5 with entry 6 sets the maximum to 5.
                    case HeightA:
                        //pole równoległoboku
                        if (sideB != null)
                        {
                            double p2 = sideB.evaluate();
                            if (bounds.getScale() > p2 && 
                                bounds.getMax() > p2)
                            {
                                //wysokośc nie może być większa niż bok
                                bounds.setMax(p2);
                                bounds.setMaxInclusive(false);
                            }
                        }
                        //trójkąty
                        if (sideA != null || 
                            sideB != null ||
                            diagonal2 != null ||
                            heightB != null ||
                            alpha != null|| 
                            second != null)
                        {
                            // Both diagonal triangles are checked. The entry goes into the
                            // triangle's HeightA slot, the height onto side a, and both sides are
                            // filled in whenever they are known.
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal2);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), alpha);
                            if (second != null)
                            {
                                solver.setCell(TriangleQuantity.Area.ordinal(),
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            solver.applyConstraints(TriangleQuantity.HeightA.ordinal(), value, bounds);
                        }
                        if (sideA != null || 
                            sideB != null ||
                            diagonal1 != null ||
                            heightB != null ||
                            beta != null || 
                            second != null)
                        {
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal1);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), beta);
                            if (second != null)
                            {
                                solver.setCell(TriangleQuantity.Area.ordinal(),
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            solver.applyConstraints(TriangleQuantity.HeightA.ordinal(), value, bounds);
                        }
                        //obwód równoległoboku
                        if (first != null)
                        {
                            // Since b = P/2 − a and a is at least h_b, h_a ≤ b ≤ P/2 − h_b.
                            // Without h_b the limit falls back to P/2. Example: P = 20 and h_b = 3
                            // give 7, exclusive; with h_b unknown the limit is 10, inclusive.
                            // These comparisons go through MathUtils rather than raw operators.
                            double p2 = first.evaluate() / 2 - (heightB != null ? heightB.evaluate() : 0);
                            if (heightB != null)
                            {
                                if (MathUtils.greaterThan(bounds.getScale(), p2) &&
                                    MathUtils.greaterThan(bounds.getMax(), p2))
                                {
                                    bounds.setMax(p2);
                                    bounds.setMaxInclusive(false);
                                }
                            }
                            else
                            {
                                if (MathUtils.greaterOrEqual(bounds.getScale(), p2) &&
                                    MathUtils.greaterOrEqual(bounds.getMax(), p2))
                                {
                                    bounds.setMax(p2);
                                    bounds.setMaxInclusive(true);
                                }
                            }
                        }
                        break;
                    // Mirror of HeightA. h_b cannot exceed side a, the triangles take the entry in
                    // their HeightB slot, and the perimeter limit becomes P/2 − h_a.
                    case HeightB:
                        if (sideA != null)
                        {
                            // Example: a = 4 with entry 5 caps h_b at 4, exclusive.
                            double s1 = sideA.evaluate();
                            if (bounds.getScale() > s1 && 
                                bounds.getMax() > s1)
                            {
                                bounds.setMax(s1);
                                bounds.setMaxInclusive(false);
                            }
                        }
                        if (sideA != null || 
                            sideB != null || 
                            diagonal2 != null ||
                            heightA != null||
                            alpha != null || 
                            second != null)
                        {
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal2);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), alpha);
                            if (second != null)
                                solver.setCell(TriangleQuantity.Area.ordinal(), 
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            solver.applyConstraints(TriangleQuantity.HeightB.ordinal(), value, bounds);
                        }
                        if (sideA != null || 
                            sideB != null ||
                            diagonal1 != null ||
                            heightA != null ||
                            beta != null || 
                            second != null)
                        {
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal1);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), beta);
                            if (second != null)
                            {
                                solver.setCell(TriangleQuantity.Area.ordinal(),
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            solver.applyConstraints(TriangleQuantity.HeightB.ordinal(), value, bounds);
                        }
                        //obwód równoległoboku
                        if (first != null)
                        {
                            // Example: P = 20 and h_a = 2 cap h_b below 8.
                            double p2 = first.evaluate() / 2 - (heightA != null ? heightA.evaluate() : 0);
                            if (heightA != null)
                            {
                                if (MathUtils.greaterThan(bounds.getScale(), p2) &&
                                    MathUtils.greaterThan(bounds.getMax(), p2))
                                {
                                    bounds.setMax(p2);
                                    bounds.setMaxInclusive(false);
                                }
                            }
                            else
                            {
                                if (MathUtils.greaterOrEqual(bounds.getScale(), p2) &&
                                    MathUtils.greaterOrEqual(bounds.getMax(), p2))
                                {
                                    bounds.setMax(p2);
                                    bounds.setMaxInclusive(true);
                                }
                            }
                        }
                        break;
                    // Three upper limits and one lower limit. The lower limit follows from area =
                    // a·h_a with a ≥ h_b, and each limit is applied only when the entry breaks it.
                    case Area:
                        //pole nie większe niż iloczyn boków
                        if (sideA != null && sideB != null)
                        {
                            // The sine of any angle is at most 1, so a·b bounds the area. With a =
                            // 4 and b = 5, any entry above 20 is rejected.
                            double sides = sideA.evaluate() * sideB.evaluate();
                            if (bounds.getScale() > sides && 
                                bounds.getMax() > sides)
                            {
                                bounds.setMax(sides);
                                bounds.setMaxInclusive(false);
                            }
                        }
                        //pole nie większe niż pole kwadratu o tym samym obwodzie
                        if (first != null)
                        {
                            // a·b ≤ ((a + b)/2)² and a + b = P/2, so the area is at most (P/4)². P
                            // = 20 gives 25.
                            double square = MathUtils.power(first.evaluate() / 4, 2);
                            if (bounds.getScale() > square && 
                                bounds.getMax() > square)
                            {
                                bounds.setMax(square);
                                bounds.setMaxInclusive(false);
                            }
                        }
                        if (diagonal1 != null && diagonal2 != null)
                        {
                            // The area equals d1·d2·sin(θ)/2, so d1·d2/2 is an upper bound.
                            double diagonals = diagonal1.evaluate() * diagonal2.evaluate() / 2;
                            if (bounds.getScale() > diagonals && 
                                bounds.getMax() > diagonals)
                            {
                                bounds.setMax(diagonals);
                                bounds.setMaxInclusive(false);
                            }
                        }
                        //pole nie mniejsze niż iloczyn wysokości
                        if (heightA != null && heightB != null)
                        {
                            // Example: h_a = 2 and h_b = 3 require an area above 6, because a ≥
                            // h_b makes a·h_a ≥ h_b·h_a.
                            double heights = heightA.evaluate() * heightB.evaluate();
                            if (bounds.getScale() < heights && 
                                bounds.getMin() < heights)
                            {
                                bounds.setMin(heights);
                                bounds.setMinInclusive(false);
                            }
                        }
                        break;
                    // Lower limits come from the sides, the heights, the longer diagonal and the
                    // area. The only upper limit comes from having both diagonals.
                    case Perimeter:
                        if (sideA != null)
                        {
                            // Each side appears twice in the perimeter, so P is at least 2a; a = 4
                            // sets the minimum to 8, inclusive.
                            double s2 = sideA.evaluate() * 2;
                            if (bounds.getScale() <= s2 &&
                                bounds.getMin() <= s2)
                            {
                                bounds.setMin(s2);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (sideB != null)
                        {
                            double s2 = sideB.evaluate() * 2;
                            if (bounds.getScale() <= s2 && 
                                bounds.getMin() <= s2)
                            {
                                bounds.setMin(s2);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (heightA != null || heightB != null)
                        {
                            // Each height is at most the other side, so P = 2a + 2b ≥ 2h_b + 2h_a.
                            // With both heights known the limit is exclusive; with one, only that
                            // height counts and the limit is inclusive. Example: h_a = 2 and h_b =
                            // 3 give a minimum of 10.
                            double hSum = (heightA != null ? heightA.evaluate() * 2 : 0) +
                                        (heightB != null ? heightB.evaluate() * 2 : 0);
                            if (heightA != null && heightB != null)
                            {
                                if (MathUtils.lessThan(bounds.getScale(), hSum) &&
                                    MathUtils.lessThan(bounds.getMin(), hSum))
                                {
                                    bounds.setMin(hSum);
                                    bounds.setMinInclusive(false);
                                }
                            }
                            else
                            {
                                if (MathUtils.lessOrEqual(bounds.getScale(), hSum) && 
                                    MathUtils.lessOrEqual(bounds.getMin(), hSum))
                                {
                                    bounds.setMin(hSum);
                                    bounds.setMinInclusive(true);
                                }
                            }
                        }
                        if (diagonal1 != null || diagonal2 != null)
                        {
                            if (diagonal1 != null && diagonal2 != null)
                            {
                                // In a parallelogram a² + b² = (d1² + d2²)/2, and a + b ≤ √(2(a² +
                                // b²)). So P ≤ 2√(d1² + d2²), written here as 4√((d1/2)² +
                                // (d2/2)²). Example: d1 = 6 and d2 = 8 give 20.
                                double d1 = 2 * 2 * MathUtils.power(MathUtils.power(diagonal1.evaluate() / 2, 2) + 
                                    MathUtils.power(diagonal2.evaluate() / 2, 2), 0.5);
                                if (MathUtils.greaterThan(bounds.getScale(), d1) && 
                                    MathUtils.greaterThan(bounds.getMax(), d1))
                                {
                                    bounds.setMax(d1);
                                    bounds.setMaxInclusive(false);
                                }
                            }
                            // By the triangle inequality a + b exceeds each diagonal, so P is at
                            // least twice the longer known diagonal. An unknown diagonal counts as
                            // 0. Example: d1 = 6 and d2 = 8 give a minimum of 16.
                            double d2 = Math.max(diagonal1 != null ? diagonal1.evaluate() * 2 : 0, 
                                diagonal2 != null ? diagonal2.evaluate() * 2 : 0);
                            if (MathUtils.lessOrEqual(bounds.getScale(), d2) && 
                                MathUtils.lessOrEqual(bounds.getMin(), d2))
                            {
                                bounds.setMin(d2);
                                bounds.setMinInclusive(true);
                            }
                        }
                        if (second != null)
                        {
                            // Because the area is at most (P/4)², P must be at least 4√area; an
                            // area of 25 requires a perimeter above 20.
                            double s = MathUtils.power(second.evaluate(), 0.5) * 4;
                            if (bounds.getScale() < s && 
                                bounds.getMin() < s)
                            {
                                bounds.setMin(s);
                                bounds.setMinInclusive(false);
                            }
                        }
                        break;
                    // The diagonal 1 triangle, with sides a and b around beta, limits the entry
                    // placed in its SideC slot. The perimeter rules below follow.
                    case Diagonal1:
                        if (sideA != null ||
                            sideB != null ||
                            heightA != null ||
                            heightB != null ||
                            beta != null ||
                            second != null)
                        {
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), beta);
                            if (second != null)
                            {
                                solver.setCell(TriangleQuantity.Area.ordinal(),
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            solver.applyConstraints(TriangleQuantity.SideC.ordinal(), value, bounds);
                        }
                        if (first != null)
                        {
                            if (diagonal2 != null)
                            {
                                // d1² + d2² = 2(a² + b²) ≥ (a + b)² = P²/4, so d1 ≥ √(P²/4 − d2²),
                                // written as 2√((P/4)² − (d2/2)²). Example: P = 20 and d2 = 6 give
                                // 8.
                                double f1 = first.evaluate();
                                double a1 = diagonal2.evaluate();
                                double minD = 2 * MathUtils.power(MathUtils.power(f1 / 4, 2) - 
                                    MathUtils.power(a1 / 2, 2), 0.5);
                                if (MathUtils.lessThan(bounds.getScale(), minD) && 
                                    MathUtils.lessThan(bounds.getMin(), minD))
                                {
                                    bounds.setMin(minD);
                                    bounds.setMinInclusive(false);
                                }
                            }
                            // A diagonal is shorter than a + b = P/2; P = 20 caps it at 10,
                            // inclusive.
                            double maxD = first.evaluate() / 2;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), maxD) && 
                                MathUtils.greaterOrEqual(bounds.getMax(), maxD))
                            {
                                bounds.setMax(maxD);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    // Same rules as diagonal 1, using the alpha triangle and d1 as the other
                    // diagonal in the lower perimeter limit.
                    case Diagonal2:
                        if (sideA != null ||
                            sideB != null ||
                            heightA != null ||
                            heightB != null ||
                            alpha != null ||
                            second != null)
                        {
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            solver.setCell(TriangleQuantity.Gamma.ordinal(), alpha);
                            if (second != null)
                            {
                                solver.setCell(TriangleQuantity.Area.ordinal(),
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            solver.applyConstraints(TriangleQuantity.SideC.ordinal(), value, bounds);
                        }
                        if (first != null)
                        {
                            if (diagonal1 != null)
                            {
                                double f1 = first.evaluate();
                                double d1 = diagonal1.evaluate();
                                double minD = 2 * MathUtils.power(MathUtils.power(f1 / 4, 2) - 
                                    MathUtils.power(d1 / 2, 2), 0.5);
                                if (MathUtils.lessThan(bounds.getScale(), minD) && 
                                    MathUtils.lessThan(bounds.getMin(), minD))
                                {
                                    bounds.setMin(minD);
                                    bounds.setMinInclusive(false);
                                }
                            }
                            double maxD = first.evaluate() / 2;
                            if (MathUtils.greaterOrEqual(bounds.getScale(), maxD) && 
                                MathUtils.greaterOrEqual(bounds.getMax(), maxD))
                            {
                                bounds.setMax(maxD);
                                bounds.setMaxInclusive(true);
                            }
                        }
                        break;
                    // Angles are capped at 180, inclusive, once the entry reaches that value.
                    case Alpha:
                        if (bounds.getScale() >= 180 && 
                            bounds.getMax() >= 180)
                        {
                            bounds.setMax(180);
                            bounds.setMaxInclusive(true);
                        }
                        // When the diagonals differ, 90 is rejected. The break leaves the switch
                        // early and skips the triangle check, but checkRange after the switch
                        // still runs with the range built so far.
                        if (diagonal1 != null && diagonal2 != null && 
                            !MathUtils.equalsWithinEpsilon(diagonal1.evaluate(), diagonal2.evaluate()))
                        {
                            //jeśli przekątne mają różne długości, to kąt nie może wynosić 90 stopni
                            if (MathUtils.equalsWithinEpsilon(bounds.getScale(), 90))
                            {
                                result.addMessage(new Message(Message.Severity.Error, 
                                    String.format(Translator.translate("Wartość musi być różna od %s"), bounds.getScale())));
                                break;
                            }
                        }
                        if (sideA != null ||
                            sideB != null ||
                            diagonal2 != null ||
                            heightA != null ||
                            heightB != null ||                             
                            second != null)
                        {
                            // The alpha triangle, with diagonal 2 in SideC, limits the entry
                            // placed in its Alpha slot.
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal2);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            if (second != null)
                            {
                                solver.setCell(TriangleQuantity.Area.ordinal(),
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            }
                            solver.applyConstraints(TriangleQuantity.Alpha.ordinal(), value, bounds);
                        }
                        break;
                    // Mirror of the alpha rules, using diagonal 1 and the triangle's Beta slot.
                    case Beta:
                        if (bounds.getScale() >= 180 && 
                            bounds.getMax() >= 180)
                        {
                            bounds.setMax(180);
                            bounds.setMaxInclusive(true);
                        }
                        if (diagonal1 != null && diagonal2 != null && 
                            !MathUtils.equalsWithinEpsilon(diagonal1.evaluate(), diagonal2.evaluate()))
                        {
                            //jeśli przekątne mają różne długości, to kąt nie może wynosić 90 stopni
                            if (MathUtils.equalsWithinEpsilon(bounds.getScale(), 90))
                            {
                                result.addMessage(new Message(Message.Severity.Error, 
                                    String.format(Translator.translate("Wartość musi być różna od %s"), bounds.getScale())));
                                break;
                            }
                        }
                        if (sideA != null ||
                            sideB != null ||
                            diagonal1 != null ||
                            heightA != null ||
                            heightB != null ||                             
                            second != null)
                        {
                            solver = new TriangleSolver(ShapeType.Triangle);
                            solver.setCell(TriangleQuantity.SideA.ordinal(), sideA);
                            solver.setCell(TriangleQuantity.SideB.ordinal(), sideB);
                            solver.setCell(TriangleQuantity.SideC.ordinal(), diagonal1);
                            solver.setCell(TriangleQuantity.HeightA.ordinal(), heightA);
                            solver.setCell(TriangleQuantity.HeightB.ordinal(), heightB);
                            if (second != null)
                                solver.setCell(TriangleQuantity.Area.ordinal(),
                                    Sum.product(second, new Fraction2(1L, 2L)));
                            solver.applyConstraints(TriangleQuantity.Beta.ordinal(), value, bounds);
                        }        
                        break;
                }
                // Every finite entry ends here, so the final range, narrowed or not, always
                // reaches checkRange.
                checkRange(result, bounds.getMin(), bounds.isMinInclusive(), 
                    bounds.getMax(), bounds.isMaxInclusive());
            }
            else
            {
                result.addMessage(new Message(Message.Severity.Error, 
                        Translator.translate("Niepoprawna wartość")));
            }
        }
        return result;
    }

    /**
     * Forgets derived values. Each row listed in dirtyRows has its field nulled, while rows
     * outside that list keep their values. super.clearCaches runs only after the fields are
     * cleared.
     */
    @Override
    public void clearCaches()
    {
        for (int i : dirtyRows)
        {
            ParallelogramQuantity key = ParallelogramQuantity.values()[i];
            switch (key)
            {
                case SideA:
                    sideA = null;
                    break;
                case SideB:
                    sideB = null;
                    break;
                case Perimeter:
                    first = null;
                    break;
                case Area:
                    second = null;
                    break;
                case HeightA:
                    heightA = null;
                    break;
                case HeightB:
                    heightB = null;
                    break;
                case Diagonal1:
                    diagonal1 = null;
                    break;
                case Diagonal2:
                    diagonal2 = null;
                    break;
                case Alpha:
                    alpha = null;
                    break;
                case Beta:
                    beta = null;
                    break;
            }
        }
        super.clearCaches();
    }

    /**
     * Reads a row through its getter, mapping Perimeter and Area to the inherited first and
     * second. It returns null for an unknown row. The derive methods use it to fetch a quantity by
     * key without a switch of their own.
     */
    @Override
    public Expression getCell(int column)
    {
        ParallelogramQuantity key = ParallelogramQuantity.values()[column];
        Expression value = null;
        switch (key)
        {
            case SideA:
                value = getSideA();
                break;
            case SideB:
                value = getSideB();
                break;
            case Perimeter:
                value = getFirst();
                break;
            case Area:
                value = getSecond();
                break;
            case HeightA:
                value = getHeightA();
                break;
            case HeightB:
                value = getHeightB();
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
        }
        return value;
    }

    /**
     * Repeats until nothing new is derived. Each pass runs deriveDiagonals and then tryDerive for
     * every quantity in a fixed order. Example: with a, b and alpha entered, the first pass
     * derives beta, area, perimeter, both heights and diagonal 2. Diagonal 1 waits for a later
     * pass, because its rule needs beta in available.
     */
    @Override
    protected void invalidate()
    {
        //aktualizuj komórki które są zależne od innych komórek
        recomputeInputs();
        // Cloned, so the working list can grow without altering inputRows or dirtyRows themselves.
        ArrayList<Integer> available = (ArrayList)inputRows.clone();
        available.addAll((ArrayList)dirtyRows.clone());
        boolean updated = false;
        do
        {
            //powtarzaj dopóki udaje się wyliczyć nowe komórki
            updated = false;
            // Runs first in each pass. Its additions go straight into available, so the angles or
            // diagonal it fills are usable by the tryDerive calls of the same pass.
            deriveDiagonals(available);
            
            // tryDerive does not add to available, so a quantity derived here is visible to other
            // rules only after the dirtyRows copy at the end of the pass.
            if (tryDerive(ParallelogramQuantity.Alpha, available))
            {
                markDirty(ParallelogramQuantity.Alpha.ordinal());
                updated = true;
            }
            if (tryDerive(ParallelogramQuantity.Beta, available))
            {
                markDirty(ParallelogramQuantity.Beta.ordinal());
                updated = true;
            }
            
            // The SideA attempt must come before SideB. The SideB rule for perimeter plus both
            // heights only reports the value that deriveSidesFromHeights set during this step.
            if (tryDerive(ParallelogramQuantity.SideA, available))
            {
                markDirty(ParallelogramQuantity.SideA.ordinal());
                updated = true;
            }
            if (tryDerive(ParallelogramQuantity.SideB, available))
            {
                markDirty(ParallelogramQuantity.SideB.ordinal());
                updated = true;
            }
                
            if (tryDerive(ParallelogramQuantity.Area, available))
            {
                markDirty(ParallelogramQuantity.Area.ordinal());
                updated = true;
            }
            if (tryDerive(ParallelogramQuantity.Perimeter, available))
            {
                markDirty(ParallelogramQuantity.Perimeter.ordinal());
                updated = true;
            }

            if (tryDerive(ParallelogramQuantity.HeightA, available))
            {
                markDirty(ParallelogramQuantity.HeightA.ordinal());
                updated = true;
            }
            if (tryDerive(ParallelogramQuantity.HeightB, available))
            {
                markDirty(ParallelogramQuantity.HeightB.ordinal());
                updated = true;
            }

            if (tryDerive(ParallelogramQuantity.Diagonal1, available))
            {
                markDirty(ParallelogramQuantity.Diagonal1.ordinal());
                updated = true;
            }
            if (tryDerive(ParallelogramQuantity.Diagonal2, available))
            {
                markDirty(ParallelogramQuantity.Diagonal2.ordinal());
                updated = true;
            }
                
            // Rows marked dirty in this pass join available here. Rows already present may be
            // added again, which contains() tolerates.
            available.addAll((ArrayList)dirtyRows.clone());
        } 
        while (updated);
    }
    
    /**
     * Tries the rules for one missing quantity in priority order and runs the first whose inputs
     * are all in available. It returns true when a rule ran, and invalidate then marks that row
     * dirty.
     */
    private boolean tryDerive(ParallelogramQuantity key, ArrayList<Integer> available)
    {
        boolean updated = false;
        // A quantity already in available, entered or derived, is never recomputed. This guard is
        // what lets the loop in invalidate come to a stop.
        if (!available.contains(key.ordinal()))
        {
            // Shared by the branches that accept either angle; alpha is chosen whenever both
            // angles are available.
            ParallelogramQuantity alphaKey;
            switch (key) 
            {
                // Only a and b give the perimeter directly. Other combinations reach it once the
                // sides have been derived in an earlier pass.
                case Perimeter:
                    if (available.contains(ParallelogramQuantity.SideA.ordinal()) &&
                        available.contains(ParallelogramQuantity.SideB.ordinal()))
                    {
                        derivePerimeter();
                        updated = true;
                    }
                    break;
                // Rules in order: a with h_a, then b with h_b, then a and b with either angle.
                case Area:
                    if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        available.contains(ParallelogramQuantity.HeightA.ordinal()))
                    {
                        //wylicz pole równoległoboku
                        deriveAreaFromSides(ParallelogramQuantity.SideA);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideB.ordinal()) && 
                        available.contains(ParallelogramQuantity.HeightB.ordinal()))
                    {
                        //wylicz pole równoległoboku
                        deriveAreaFromSides(ParallelogramQuantity.SideB);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideA.ordinal()) &&
                        available.contains(ParallelogramQuantity.SideB.ordinal()) &&
                        (available.contains(ParallelogramQuantity.Alpha.ordinal()) ||
                        available.contains(ParallelogramQuantity.Beta.ordinal())))
                    {
                        //wylicz pole równoległoboku
                        alphaKey = available.contains(ParallelogramQuantity.Alpha.ordinal()) ? 
                            ParallelogramQuantity.Alpha : ParallelogramQuantity.Beta;
                        deriveAreaFromAngle(alphaKey);
                        updated = true;
                    }
                    break;    
                // Rules, first match wins: perimeter with b; area with h_a; h_b with an angle; b,
                // d2 and alpha through the alpha triangle; b, d1 and beta through the beta
                // triangle; and finally perimeter with both heights as a linear system that also
                // yields b.
                case SideA:
                    //wylicz bok A z obwodu
                    if (available.contains(ParallelogramQuantity.SideB.ordinal()) && 
                        available.contains(ParallelogramQuantity.Perimeter.ordinal()))
                    {
                        deriveSideFromPerimeter(ParallelogramQuantity.SideA);
                        updated = true;
                    }
                    //wylicz bok A z pola i wysokości
                    else if (available.contains(ParallelogramQuantity.HeightA.ordinal()) && 
                        available.contains(ParallelogramQuantity.Area.ordinal()))
                    {
                        deriveSideFromArea(ParallelogramQuantity.SideA);
                        updated = true;
                    }
                    //wylicz bok A z wysokości i kata
                    else if (available.contains(ParallelogramQuantity.HeightB.ordinal()) && 
                        (available.contains(ParallelogramQuantity.Alpha.ordinal()) ||
                         available.contains(ParallelogramQuantity.Beta.ordinal())))
                    {
                        alphaKey = available.contains(ParallelogramQuantity.Alpha.ordinal()) ? 
                            ParallelogramQuantity.Alpha : ParallelogramQuantity.Beta;
                        deriveSideFromAngle(ParallelogramQuantity.SideA, alphaKey);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideB.ordinal()) && 
                        available.contains(ParallelogramQuantity.Diagonal2.ordinal()) &&
                        available.contains(ParallelogramQuantity.Alpha.ordinal()))
                    {
                        // keyTarget Alpha selects solverB, whose triangle holds a, b, d2 and
                        // alpha.
                        deriveWithTriangle(key, ParallelogramQuantity.Alpha, 
                            ParallelogramQuantity.SideB, ParallelogramQuantity.Diagonal2, ParallelogramQuantity.Alpha);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideB.ordinal()) && 
                        available.contains(ParallelogramQuantity.Diagonal1.ordinal()) &&
                        available.contains(ParallelogramQuantity.Beta.ordinal()))
                    {
                        // keyTarget Beta selects solverA, whose triangle holds a, b, d1 and beta.
                        deriveWithTriangle(key, ParallelogramQuantity.Beta, 
                            ParallelogramQuantity.SideB, ParallelogramQuantity.Diagonal1, ParallelogramQuantity.Beta);
                        updated = true;
                    }
                    //wylicz bok A z obwodu i obu wysokości
                    else if (available.contains(ParallelogramQuantity.Perimeter.ordinal()) && 
                        available.contains(ParallelogramQuantity.HeightA.ordinal()) &&
                        available.contains(ParallelogramQuantity.HeightB.ordinal()))
                    {
                        // Sets both sides at once; the SideB rule then only has to report b.
                        deriveSidesFromHeights();
                        updated = true;
                    }
                    break;
                case SideB:
                    //bok B wyliczany razem z bokiem A z obwodu i obu wysokości
                    if (!available.contains(ParallelogramQuantity.SideA.ordinal()) &&
                        available.contains(ParallelogramQuantity.Perimeter.ordinal()) && 
                        available.contains(ParallelogramQuantity.HeightA.ordinal()) && 
                        available.contains(ParallelogramQuantity.HeightB.ordinal()))
                    {
                        // No derivation happens here. When deriveSidesFromHeights ran in the SideA
                        // step of this pass, it already set sideB, so returning true only gets
                        // SideB marked dirty by invalidate.
                        updated = true;
                    }
                    //wylicz bok B z obwodu
                    else if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        available.contains(ParallelogramQuantity.Perimeter.ordinal()))
                    {
                        // From here on the rules mirror side a: perimeter with a, area with h_b,
                        // h_a with an angle, and the two diagonal triangles.
                        deriveSideFromPerimeter(ParallelogramQuantity.SideB);
                        updated = true;
                    }
                    //wylicz bok B z pola i wysokości
                    else if (available.contains(ParallelogramQuantity.HeightB.ordinal()) && 
                        available.contains(ParallelogramQuantity.Area.ordinal()))
                    {
                        deriveSideFromArea(ParallelogramQuantity.SideB);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.HeightA.ordinal()) && 
                        (available.contains(ParallelogramQuantity.Alpha.ordinal()) ||
                         available.contains(ParallelogramQuantity.Beta.ordinal())))
                    {
                        alphaKey = available.contains(ParallelogramQuantity.Alpha.ordinal()) ? 
                            ParallelogramQuantity.Alpha : ParallelogramQuantity.Beta;
                        deriveSideFromAngle(ParallelogramQuantity.SideB, alphaKey);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        available.contains(ParallelogramQuantity.Diagonal2.ordinal()) &&
                        available.contains(ParallelogramQuantity.Alpha.ordinal()))
                    {
                        deriveWithTriangle(key, ParallelogramQuantity.Alpha, 
                            ParallelogramQuantity.SideA, ParallelogramQuantity.Diagonal2, ParallelogramQuantity.Alpha);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        available.contains(ParallelogramQuantity.Diagonal1.ordinal()) &&
                        available.contains(ParallelogramQuantity.Beta.ordinal()))
                    {
                        deriveWithTriangle(key, ParallelogramQuantity.Beta, 
                            ParallelogramQuantity.SideA, ParallelogramQuantity.Diagonal1, ParallelogramQuantity.Beta);
                        updated = true;
                    }
                    break;
                // h_a comes from area divided by a, or from b and an angle through the right
                // triangle whose hypotenuse is b.
                case HeightA:
                    if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        available.contains(ParallelogramQuantity.Area.ordinal()))
                    {
                        //wylicz wysokość A
                        deriveHeight(ParallelogramQuantity.HeightA);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideB.ordinal()) && 
                        (available.contains(ParallelogramQuantity.Alpha.ordinal()) ||
                        available.contains(ParallelogramQuantity.Beta.ordinal())))
                    {
                        //wylicz wysokość A
                        alphaKey = available.contains(ParallelogramQuantity.Alpha.ordinal()) ? 
                            ParallelogramQuantity.Alpha : ParallelogramQuantity.Beta;
                        deriveHeightFromAngle(ParallelogramQuantity.HeightA, alphaKey);
                        updated = true;
                    }
                    break;
                // h_b comes from area divided by b, or from a and an angle through the right
                // triangle whose hypotenuse is a.
                case HeightB:
                    if (available.contains(ParallelogramQuantity.SideB.ordinal()) && 
                        available.contains(ParallelogramQuantity.Area.ordinal()))
                    {
                        //wylicz wysokość B
                        deriveHeight(ParallelogramQuantity.HeightB);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        (available.contains(ParallelogramQuantity.Alpha.ordinal()) ||
                        available.contains(ParallelogramQuantity.Beta.ordinal())))
                    {
                        //wylicz wysokość B
                        alphaKey = available.contains(ParallelogramQuantity.Alpha.ordinal()) ? 
                            ParallelogramQuantity.Alpha : ParallelogramQuantity.Beta;
                        deriveHeightFromAngle(ParallelogramQuantity.HeightB, alphaKey);
                        updated = true;
                    }
                    break;
                // Only a, b and beta give diagonal 1 here, through solverA. Copying from diagonal
                // 2 at a right angle is handled in deriveDiagonals.
                case Diagonal1:
                    if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        available.contains(ParallelogramQuantity.SideB.ordinal()) &&
                        available.contains(ParallelogramQuantity.Beta.ordinal()))
                    {
                        deriveWithTriangle(key, ParallelogramQuantity.Beta, 
                            ParallelogramQuantity.SideA, ParallelogramQuantity.SideB, ParallelogramQuantity.Beta);
                        updated = true;
                    }
                    break;
                // Only a, b and alpha give diagonal 2, through solverB.
                case Diagonal2:
                    if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        available.contains(ParallelogramQuantity.SideB.ordinal()) &&
                        available.contains(ParallelogramQuantity.Alpha.ordinal()))
                    {
                        deriveWithTriangle(key, ParallelogramQuantity.Alpha, 
                            ParallelogramQuantity.SideA, ParallelogramQuantity.SideB, ParallelogramQuantity.Alpha);
                        updated = true;
                    }
                    break;
                // Rules: supplement of beta; a with h_b, since sin(alpha) = h_b / a; b with h_a;
                // then a, b and d2 through the alpha triangle.
                case Alpha:
                    if (available.contains(ParallelogramQuantity.Beta.ordinal()))
                    {
                        //licz przez dopełnienie
                        deriveAngleSupplement(ParallelogramQuantity.Alpha);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideA.ordinal()) &&
                        available.contains(ParallelogramQuantity.HeightB.ordinal()))
                    {
                        deriveAngleFromSides(ParallelogramQuantity.Alpha, ParallelogramQuantity.SideA);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideB.ordinal()) &&
                        available.contains(ParallelogramQuantity.HeightA.ordinal()))
                    {
                        deriveAngleFromSides(ParallelogramQuantity.Alpha, ParallelogramQuantity.SideB);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        available.contains(ParallelogramQuantity.SideB.ordinal()) &&
                        available.contains(ParallelogramQuantity.Diagonal2.ordinal()))
                    {
                        // key is passed both as target and as keyTarget. The three known values
                        // are a, b and d2, from which solverB finds alpha.
                        deriveWithTriangle(key, key, 
                            ParallelogramQuantity.SideA, ParallelogramQuantity.SideB, ParallelogramQuantity.Diagonal2);
                        updated = true;
                    }
                    break;
                // Mirror of the alpha rules, ending with a, b and d1 through solverA.
                case Beta:
                    if (available.contains(ParallelogramQuantity.Alpha.ordinal()))
                    {
                        //licz przez dopełnienie
                        deriveAngleSupplement(ParallelogramQuantity.Beta);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideA.ordinal()) &&
                        available.contains(ParallelogramQuantity.HeightB.ordinal()))
                    {
                        deriveAngleFromSides(ParallelogramQuantity.Beta, ParallelogramQuantity.SideA);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideB.ordinal()) &&
                        available.contains(ParallelogramQuantity.HeightA.ordinal()))
                    {
                        deriveAngleFromSides(ParallelogramQuantity.Beta, ParallelogramQuantity.SideB);
                        updated = true;
                    }
                    else if (available.contains(ParallelogramQuantity.SideA.ordinal()) && 
                        available.contains(ParallelogramQuantity.SideB.ordinal()) &&
                        available.contains(ParallelogramQuantity.Diagonal1.ordinal()))
                    {
                        deriveWithTriangle(key, key, 
                            ParallelogramQuantity.SideA, ParallelogramQuantity.SideB, ParallelogramQuantity.Diagonal1);
                        updated = true;
                    }    
                    break;  
            }
        }
        return updated;
    }
    
    /**
     * Applies the rectangle rules: a right angle makes the diagonals equal, and equal diagonals
     * make both angles right. Each value it fills is added to available at once and marked dirty.
     * Its result gets the source expression followed by the value.
     */
    private void deriveDiagonals(ArrayList<Integer> available)
    {
        //przy kącie prostym przekątne są równe
        if (available.contains(ParallelogramQuantity.Alpha.ordinal()) || 
            available.contains(ParallelogramQuantity.Beta.ordinal()))
        {
            // && binds tighter than ||, so this reads as (alpha available and about 90) or (beta
            // available and about 90). The null checks keep evaluate from being called on an unset
            // field.
            boolean angle = available.contains(ParallelogramQuantity.Alpha.ordinal()) && 
                (alpha != null && MathUtils.equalsWithinEpsilon(alpha.evaluate(), 90)) || 
            available.contains(ParallelogramQuantity.Beta.ordinal()) && 
                (beta != null && MathUtils.equalsWithinEpsilon(beta.evaluate(), 90));
            if (angle)
            {
                if (available.contains(ParallelogramQuantity.Diagonal1.ordinal()) && 
                    !available.contains(ParallelogramQuantity.Diagonal2.ordinal()))
                {
                    int column = ParallelogramQuantity.Diagonal2.ordinal();
                    // The known diagonal's copy() becomes the other diagonal's value through
                    // setCell, without a setter notification.
                    setCell(column, getCell(ParallelogramQuantity.Diagonal1.ordinal()).copy());
                    available.add(column);
                    markDirty(column);
                    beginEdit(column);
                    // Two step nodes: the equality with the other diagonal's symbol, then the
                    // resulting value.
                    getResult(column).addNode(new TokenNode(
                        partBuilder.format(data.lookup(column), ParallelogramQuantity.Diagonal1.ordinal()), 0, 1));
                    getResult(column).addNode(new TokenNode(
                        partBuilder.format(data.lookup(column), getCell(column) ), 0, 1));
                    endEdit(column);
                }
                else if (!available.contains(ParallelogramQuantity.Diagonal1.ordinal()) && 
                    available.contains(ParallelogramQuantity.Diagonal2.ordinal()))
                {
                    int column = ParallelogramQuantity.Diagonal1.ordinal();
                    setCell(column, getCell(ParallelogramQuantity.Diagonal2.ordinal()).copy());
                    available.add(column);
                    markDirty(column);
                    beginEdit(column);
                    getResult(column).addNode(new TokenNode(
                        partBuilder.format(data.lookup(column), ParallelogramQuantity.Diagonal2.ordinal()), 0, 1));
                    getResult(column).addNode(new TokenNode(
                        partBuilder.format(data.lookup(column), getCell(column) ), 0, 1));
                    endEdit(column);
                }
            }
        }
        //równe przekątne oznaczają kąty proste
        if (available.contains(ParallelogramQuantity.Diagonal1.ordinal()) && 
            available.contains(ParallelogramQuantity.Diagonal2.ordinal()) && 
            MathUtils.equalsWithinEpsilon(diagonal1.evaluate(), diagonal2.evaluate()))
        {
            // This block reads the diagonal1 and diagonal2 fields directly, so it relies on every
            // diagonal index in available having a non-null field. Each missing angle is set to
            // exactly 90 as a Fraction2.
            if (!available.contains(ParallelogramQuantity.Alpha.ordinal()))
            {
                int column = ParallelogramQuantity.Alpha.ordinal();
                setCell(column, new Fraction2(90L));
                available.add(column);
                markDirty(column);
                beginEdit(column);
                getResult(column).addNode(new TokenNode( 
                    partBuilder.format(data.lookup(column), getCell(column) ), 0, 1));
                endEdit(column);
            }
            if (!available.contains(ParallelogramQuantity.Beta.ordinal()))
            {
                int column = ParallelogramQuantity.Beta.ordinal();
                setCell(column, new Fraction2(90L));
                available.add(column);
                markDirty(column);
                beginEdit(column);
                getResult(column).addNode(new TokenNode(
                    partBuilder.format(data.lookup(column), getCell(column) ), 0, 1));
                endEdit(column);
            }
        }
        
    }

    /**
     * Side = area / height onto that side, so a = P / h_a or b = P / h_b. Example: area 24 and h_a
     * = 4 give a = 6. Nothing is written if area or the height is null. The steps are the general
     * formula, the formula with values, then the simplified quotient.
     */
    public void deriveSideFromArea(ParallelogramQuantity sideKey)
    {
        ParallelogramQuantity heightKey;
        if (sideKey == ParallelogramQuantity.SideA)
            heightKey = ParallelogramQuantity.HeightA;
        else
            heightKey = ParallelogramQuantity.HeightB;
        Expression h1 = getCell(heightKey.ordinal());
        if (second != null && h1 != null)
        {
            int column = sideKey.ordinal();
            beginEdit(column);
            getResult(column).addNode(new TokenNode(partBuilder.heightFromAreaFormulaFor(column)));
            resetFormulas(column, new int[]{ParallelogramQuantity.Area.ordinal(), heightKey.ordinal()});
            //a = P / h
            getResult(column).addNode(new TokenNode(partBuilder.heightFromAreaFormulaWithHints(column, second, h1)));
            // The division Sum is built from copies and simplified before it becomes the field
            // value.
            Expression paSubstituted = h1.copy();
            Expression sideResult = new Sum(second.copy(), Sum.Operator.Division);
            ((Sum)sideResult).addOperand(paSubstituted);
            sideResult.simplify();
            getResult(column).addNode(new TokenNode(partBuilder.format(column, sideResult)));
            if (sideKey == ParallelogramQuantity.SideA)
                sideA = sideResult;
            else
                sideB = sideResult;
            endEdit(column);
        }
    }

    /**
     * Finds a side from the height onto the other side, using the right triangle whose hypotenuse
     * is that side: h_b = a·sin(alpha) and h_a = b·sin(alpha). For beta the angle used is beta −
     * 90 with cosine, since cos(beta − 90) = sin(beta) = sin(alpha). Example: h_b = 3 and alpha =
     * 30 give a = 6.
     */
    public void deriveSideFromAngle(ParallelogramQuantity sideKey, 
        ParallelogramQuantity angleKey)
    {
        Expression angleValue;
        if (angleKey == ParallelogramQuantity.Alpha)
            angleValue = alpha;
        else
            angleValue = Sum.sum(beta, new Fraction2(-90L));
        // Marks the angle expression visible; for alpha this is the stored field object itself.
        angleValue.setVisible(true);
        TrigFunction.FunctionKind angleFnKind = angleKey == 
            ParallelogramQuantity.Alpha ? TrigFunction.FunctionKind.Sin : 
            TrigFunction.FunctionKind.Cos;
        ParallelogramQuantity hKey;
        if (sideKey == ParallelogramQuantity.SideA)
            hKey = ParallelogramQuantity.HeightB;
        else
            hKey = ParallelogramQuantity.HeightA;
        // Side a pairs with h_b and side b with h_a, matching the cached right-triangle table from
        // formulaFor.
        Expression h = getCell(hKey.ordinal());
        
        if (h != null && angleValue != null)
        {
            int column = sideKey.ordinal();
            beginEdit(column);
            //oblicz bok w oparciu o trójkąt prostokątny z wysokością
            RightTriangleFormulas f1 = formulaFor(sideKey);
            // Three step lines come from the cached right-triangle formulas: the general ratio,
            // the ratio with height and angle filled in, and the solved form.
            getResult(column).addNode(new TokenNode(f1.getTrigRatioFormula(sideIndexFor(sideKey, hKey),
                    sideIndexFor(sideKey, angleKey))));
            resetFormulas(column, new int[]{
                angleKey.ordinal(), hKey.ordinal()});
            getResult(column).addNode(new TokenNode(f1.buildTrigRatioFormula(sideIndexFor(sideKey, hKey), 
                    sideIndexFor(sideKey, angleKey), h, angleValue)));
            getResult(column).addNode(new TokenNode(
                    f1.buildTrigRatioFormulaWithSolution(sideIndexFor(sideKey, hKey), 
                    sideIndexFor(sideKey, angleKey), h, angleValue, true)));
            // TriangleFormulas.trigRatio builds the side from the height, the angle and the chosen
            // function, and that expression becomes the field value.
            Expression result = TriangleFormulas.trigRatio(h, angleValue, angleFnKind);
            getResult(column).addNode(new TokenNode(partBuilder.format(column, result)));
            
            if (sideKey == ParallelogramQuantity.SideA)
                sideA = result;
            else
                sideB = result;
            endEdit(column);
        }
    }

    /**
     * Solves 2a + 2b = P for the missing side. Example: P = 20 and b = 4 give (20 − 8)/2 = 6.
     * Nothing is written if the perimeter or the other side is null.
     */
    public void deriveSideFromPerimeter(ParallelogramQuantity sideKey)
    {
        ParallelogramQuantity otherKey;
        if (sideKey == ParallelogramQuantity.SideA)
            otherKey = ParallelogramQuantity.SideB;
        else
            otherKey = ParallelogramQuantity.SideA;
        Expression other = getCell(otherKey.ordinal());
        if (first != null && other != null)
        {
            int column = sideKey.ordinal();
            beginEdit(column);
            getResult(column).addNode(new TokenNode(partBuilder.baseFormula(column)));
            resetFormulas(column, new int[]{otherKey.ordinal(), ParallelogramQuantity.Perimeter.ordinal()});
            getResult(column).addNode(new TokenNode(partBuilder.baseFormulaWithHints(column, first, other)));
            
            //Obwód równoległoboku o bokach a i b = 2*a + 2*b
            //b = (obwód - 2*a) / 2
            Expression minusADouble = Sum.product(other, new Fraction2(-2L));
            Expression valueResult = new Sum(first.copy(), Sum.Operator.Addition);
            ((Sum)valueResult).addOperand(minusADouble);
            valueResult.simplify();
            Expression fraction = Sum.product(valueResult, new Fraction2(1L, 2L));
            getResult(column).addNode(new TokenNode(partBuilder.format(column, fraction)));

            if (sideKey == ParallelogramQuantity.SideA)
                sideA = fraction;
            else
                sideB = fraction;
            endEdit(column);
        }
    }

    /**
     * Area = side × height onto that side; a = 6 with h_a = 4 gives 24. Unlike the other
     * derivations, this one lists its inputs with buildFormulaRows instead of resetFormulas.
     */
    public void deriveAreaFromSides(ParallelogramQuantity side1Key)
    {
        Expression side1 = getCell(side1Key.ordinal());
        ParallelogramQuantity side1HeightKey;
        if (side1Key == ParallelogramQuantity.SideA)
            side1HeightKey = ParallelogramQuantity.HeightA;
        else
            side1HeightKey = ParallelogramQuantity.HeightB;
        Expression h1 = getCell(side1HeightKey.ordinal());
        if (side1 != null && h1 != null)
        {
            int column =  ParallelogramQuantity.Area.ordinal();
            beginEdit(column);
            getResult(column).addNode(new TokenNode(partBuilder.areaFormulaFromSide(side1Key.ordinal())));
            //P = a•h
            buildFormulaRows(column, new int[]{side1Key.ordinal(), side1HeightKey.ordinal()}, true);
            getResult(column).addNode(new TokenNode(partBuilder.areaFormula(side1Key.ordinal(),
                side1, h1)));
            // Stored in the inherited second field, which is how the Area value reaches getCell
            // and the later rules.
            second = Sum.product(side1, h1);
            getResult(column).addNode(new TokenNode(
                    partBuilder.format(column, second)));
            endEdit(column);
        }
    }

    /**
     * Area = a·b·sin(angle), with the angle converted from degrees to radians inside the sine.
     * Alpha and beta give the same area, since sin(beta) = sin(180 − alpha). Example: a = 4, b = 5
     * and alpha = 30 give 10.
     */
    public void deriveAreaFromAngle(ParallelogramQuantity angleKey)
    {
        Expression angleValue;
        if (angleKey == ParallelogramQuantity.Beta)
            angleValue = beta;
        else
            angleValue = alpha;
        if (sideA != null && sideB != null && angleValue != null)
        {
            int column = ParallelogramQuantity.Area.ordinal();
            beginEdit(column);
            getResult(column).addNode(new TokenNode(partBuilder.sinAreaFormula(angleKey.ordinal())));
            //P = a•b•sin(alfa)
            resetFormulas(column, new int[]{ParallelogramQuantity.SideA.ordinal(),
                ParallelogramQuantity.SideB.ordinal(), angleKey.ordinal()});
            getResult(column).addNode(new TokenNode(partBuilder.sinAreaFormulaWithHints(angleKey.ordinal(),
                sideA, sideB, angleValue)));
            Expression angleRadsExpr = new TrigFunction(TrigFunction.FunctionKind.Sin, 
                TrigFunction.degreesToRadians(angleValue));
            Expression result = new Sum(sideA.copy(), Sum.Operator.Multiplication);
            ((Sum)result).addOperand(sideB.copy());
            ((Sum)result).addOperand(angleRadsExpr);
            result.simplify();
            second = result;
            getResult(column).addNode(new TokenNode(
                    partBuilder.format(column, second)));
            endEdit(column);
        }
    }

    /**
     * Perimeter = 2a + 2b; a = 3 and b = 5 give 16. Both sides must be non-null, or nothing is
     * written.
     */
    public void derivePerimeter()
    {
        if (sideA != null && sideB != null)
        {
            int column = ParallelogramQuantity.Perimeter.ordinal();
            beginEdit(column);
            getResult(column).addNode(new TokenNode(partBuilder.allBaseFormulas()));
            resetFormulas(column, new int[]{ParallelogramQuantity.SideA.ordinal(), ParallelogramQuantity.SideB.ordinal()});
            getResult(column).addNode(new TokenNode(partBuilder.allBaseFormulasWithHints(sideA, sideB)));
            Expression aProd = Sum.product(sideA, new Fraction2(2L));
            Expression bProd = Sum.product(sideB, new Fraction2(2L));
            // Stored in the inherited first field and read back through getFirst for the Perimeter
            // row.
            first = Sum.sum(aProd, bProd);
            getResult(column).addNode(new TokenNode(partBuilder.format(column, first)));
            endEdit(column);
        }
    }

    /**
     * Height = area / the side it stands on; area 24 with a = 6 gives h_a = 4. Nothing is written
     * if area or that side is null.
     */
    public void deriveHeight(ParallelogramQuantity heightKey)
    {
        ParallelogramQuantity side1Key;
        if (heightKey == ParallelogramQuantity.HeightA)
            side1Key = ParallelogramQuantity.SideA;
        else
            side1Key = ParallelogramQuantity.SideB;
        Expression side1 = getCell(side1Key.ordinal());
        if (second != null && side1 != null)
        {
            int column = heightKey.ordinal();
            beginEdit(column);
            getResult(column).addNode(new TokenNode(partBuilder.sideFromAreaFormulaFor(column)));
            resetFormulas(column, new int[]{ParallelogramQuantity.Area.ordinal(), side1Key.ordinal()});
            getResult(column).addNode(new TokenNode(partBuilder.sideFromAreaFormulaWithHints(column, second, side1)));
            Expression aSubstituted = side1.copy();
            Expression result = new Sum(second.copy(), Sum.Operator.Division);
            ((Sum)result).addOperand(aSubstituted);
            result.simplify();
            getResult(column).addNode(new TokenNode(partBuilder.format(column, result)));
            
            if (heightKey == ParallelogramQuantity.HeightA)
                heightA = result;
            else
                heightB = result;
            endEdit(column);
        }
    }

    /**
     * h_a = b·sin(alpha) and h_b = a·sin(alpha), from the right triangle whose hypotenuse is the
     * other side. Beta again enters as cos(beta − 90). Example: b = 6 and alpha = 30 give h_a = 3.
     */
    public void deriveHeightFromAngle(ParallelogramQuantity hKey, 
        ParallelogramQuantity angleKey)
    {
        Expression angleValue;
        if (angleKey == ParallelogramQuantity.Alpha)
            angleValue = alpha;
        else
            angleValue = Sum.sum(beta, new Fraction2(-90L));
        angleValue.setVisible(true);
        TrigFunction.FunctionKind angleFnKind = angleKey == ParallelogramQuantity.Alpha ? 
            TrigFunction.FunctionKind.Sin : TrigFunction.FunctionKind.Cos;
        // The side used is not the height's own base: h_a takes b and h_b takes a.
        Expression side = hKey == ParallelogramQuantity.HeightA ? sideB : sideA;
        ParallelogramQuantity sideKey = hKey == ParallelogramQuantity.HeightA ? 
            ParallelogramQuantity.SideB : ParallelogramQuantity.SideA;
        if (side != null && angleValue != null)
        {
            int column = hKey.ordinal();
            beginEdit(column);
            //oblicz wysokość w oparciu o trójkąt prostokątny i kąt
            RightTriangleFormulas f1 = formulaFor(sideKey);
            getResult(column).addNode(new TokenNode(f1.getTrigFormula(sideIndexFor(sideKey, hKey),
                angleFnKind)));
            resetFormulas(column, new int[]{sideKey.ordinal(), angleKey.ordinal()});
            getResult(column).addNode(new TokenNode(f1.buildTrigFormula(
                    sideIndexFor(sideKey, hKey), angleFnKind,
                    side, angleValue)));
            getResult(column).addNode(new TokenNode(f1.buildTrigFormulaWithSolution(
                    sideIndexFor(sideKey, hKey), angleFnKind,
                    side, angleValue, true)));
            // The angle is converted from degrees to radians and wrapped in the sine or cosine.
            // The product with the side is not simplified here.
            Expression angleRadsExpr = TrigFunction.degreesToRadians(angleValue.copy());
            angleRadsExpr.setVisible(true);
            Expression valueResult = Sum.product(side, new TrigFunction(angleFnKind, angleRadsExpr));
            getResult(column).addNode(new TokenNode(partBuilder.format(column, valueResult)));
            if (hKey == ParallelogramQuantity.HeightA)
                heightA = valueResult;
            else
                heightB = valueResult;
            endEdit(column);
        }
    }

    /**
     * Solves 2a + 2b = P together with a·h_a − b·h_b = 0, since both products are the area.
     * Example: P = 20, h_a = 3 and h_b = 2 give 3a = 2b, so a = 4 and b = 6, each with area 12.
     * The sides are stored only when hasResults is true, but both rows receive the solver's steps.
     */
    public void deriveSidesFromHeights()
    {
        if (heightA != null && heightB != null && first != null)
        {
            //układ równań: 2a + 2b = obwód, a•ha - b•hb = 0
            
            //wylicz bok A z obwodu i wysokości
            int sideAIndex = ParallelogramQuantity.SideA.ordinal();
            beginEdit(sideAIndex);
            getResult(sideAIndex).addNode(new TokenNode(
                partBuilder.areaFormulaFromSide(ParallelogramQuantity.SideA.ordinal())));
            getResult(sideAIndex).addNode(new TokenNode(
                partBuilder.areaFormulaFromSide(ParallelogramQuantity.SideB.ordinal())));
            getResult(sideAIndex).addNode(new TokenNode(partBuilder.allBaseFormulas()));
            resetFormulas(sideAIndex, new int[]{
                ParallelogramQuantity.HeightA.ordinal(), 
                ParallelogramQuantity.HeightB.ordinal(),
                ParallelogramQuantity.Perimeter.ordinal()});
            // The first equation is 2x + 2y = P and the second h_a·x − h_b·y = 0, with x labelled
            // a and y labelled b.
            LinearSystemSolver solver = new LinearSystemSolver(false);
            solver.setLabels(data.lookup(ParallelogramQuantity.SideA.ordinal()), 
                data.lookup(ParallelogramQuantity.SideB.ordinal()), null);
            solver.setCoefficientX1(new Fraction2(2L));
            solver.setCoefficientY1(new Fraction2(2L));
            solver.setConstant1(first);
            solver.setCoefficientX2(heightA);
            solver.setCoefficientY2(Sum.negate(heightB));
            solver.setConstant2(new Fraction2(0L));
            if (solver.hasResults())
            {
                sideA = solver.getResultX();
                sideB = solver.getResultY();
            }
            // Solving by substitution appends the solver's step group to a's row.
            getResult(sideAIndex).appendGroup(solver.solve(LinearSystemSolver.SolvingMethod.BySubstitution.getValue())); 
            endEdit(sideAIndex);
            
            //wylicz bok B z obwodu i wysokości
            int sideBIndex = ParallelogramQuantity.SideB.ordinal();
            beginEdit(sideBIndex);
            getResult(sideBIndex).addNode(new TokenNode(
                partBuilder.areaFormulaFromSide(ParallelogramQuantity.SideA.ordinal())));
            getResult(sideBIndex).addNode(new TokenNode(
                partBuilder.areaFormulaFromSide(ParallelogramQuantity.SideB.ordinal())));
            getResult(sideBIndex).addNode(new TokenNode(partBuilder.allBaseFormulas()));
            resetFormulas(sideBIndex, new int[]{
                ParallelogramQuantity.HeightA.ordinal(), ParallelogramQuantity.HeightB.ordinal(), ParallelogramQuantity.Perimeter.ordinal()});
            // The same system is solved again, so b's row gets its own step group.
            getResult(sideBIndex).appendGroup(solver.solve(
                    LinearSystemSolver.SolvingMethod.BySubstitution.getValue()));
            endEdit(sideBIndex);
        }
    }

    /**
     * Adjacent angles of a parallelogram add up to 180, so the missing one is 180 minus the known
     * one; beta = 120 gives alpha = 60.
     */
    public void deriveAngleSupplement(ParallelogramQuantity keyToCalc)
    {
        ParallelogramQuantity supplKey;
        if (keyToCalc == ParallelogramQuantity.Alpha)
            supplKey = ParallelogramQuantity.Beta;
        else
            supplKey = ParallelogramQuantity.Alpha;
        Expression supplValue = getCell(supplKey.ordinal());
        if (supplValue != null)
        {
            int column = keyToCalc.ordinal();
            beginEdit(column);
            getResult(column).addNode(new TokenNode(partBuilder.angleFormula(column)));
            resetFormulas(column, new int[]{supplKey.ordinal()});
            getResult(column).addNode(new TokenNode(partBuilder.angleFormulaWithHints(column, supplValue)));
            // Written as 180 + (−1)·other and marked visible, so the sum appears in the result.
            Expression supplRev = Sum.product(supplValue, new Fraction2(-1L));
            Expression result = Sum.sum(new Fraction2(180L), supplRev);
            result.setVisible(true);
            getResult(column).addNode(new TokenNode(partBuilder.format(column, result)));
            if (keyToCalc == ParallelogramQuantity.Alpha)
                alpha = result;
            else
                beta = result;
            endEdit(column);
        }
    }

    /**
     * Alpha comes from arcsin(h / side), using a with h_b or b with h_a. Beta uses arccos of the
     * same ratio, which gives 90 − alpha, then adds 90 to reach 180 − alpha. Example: a = 6 and
     * h_b = 3 give alpha = 30, or beta = 60 + 90 = 150.
     */
    public void deriveAngleFromSides(ParallelogramQuantity keyToCalc, 
        ParallelogramQuantity sideKey)
    {
        TrigFunction.FunctionKind fnKind = keyToCalc == ParallelogramQuantity.Alpha ? 
            TrigFunction.FunctionKind.Sin : TrigFunction.FunctionKind.Cos;
        // Name of the function whose inverse appears in the step text.
        String inverseTrigFn = fnKind == TrigFunction.FunctionKind.Sin ? "sin" : "cos";
        Expression side1 = sideKey == ParallelogramQuantity.SideA ? sideA : sideB;
        Expression h1 = sideKey == ParallelogramQuantity.SideA ? heightB: heightA;
        ParallelogramQuantity hKey = sideKey == ParallelogramQuantity.SideA ? 
            ParallelogramQuantity.HeightB : ParallelogramQuantity.HeightA;
        if (side1 != null && h1 != null)
        {
            int column = keyToCalc.ordinal();
            beginEdit(column);
            //oblicz kąt w oparciu o trójkąt prostokątny z wysokością
            RightTriangleFormulas f1 = formulaFor(sideKey);
            getResult(column).addNode(new TokenNode(f1.getInverseTrigFormula(
                sideIndexFor(sideKey, keyToCalc), fnKind)));
            resetFormulas(column, new int[]{sideKey.ordinal(), hKey.ordinal()});
            getResult(column).addNode(new TokenNode(f1.buildInverseTrigFormula(
                    sideIndexFor(sideKey, keyToCalc), fnKind, h1, side1)));
            Expression ratio = new Sum(h1.copy(), Sum.Operator.Division);
            ((Sum)ratio).addOperand(side1.copy());
            ratio.simplify();

            getResult(column).addNode(new TokenNode(f1.format(
                    sideIndexFor(sideKey, keyToCalc), ratio, inverseTrigFn)));
            Expression resultValue; 
            // The ratio is evaluated to a double here, so the angle is stored as a Fraction2 built
            // from a number rather than as a symbolic expression. The result is used as degrees,
            // as the added 90 for beta shows.
            double inverseTrigVal = MathUtils.inverseTrig(fnKind, ratio.evaluate());
            resultValue = Fraction2.fromDouble(inverseTrigVal);
            resultValue.setVisible(true);
            if (keyToCalc == ParallelogramQuantity.Alpha)
            {
                getResult(column).addNode(new TokenNode(partBuilder.format(column, resultValue)));
                alpha = resultValue;
            }
            else
            {
                // For beta the intermediate angle is shown first, then the final value with 90
                // added.
                getResult(column).addNode(new TokenNode(f1.format(
                    sideIndexFor(sideKey, keyToCalc), resultValue)));
                Expression resultValueCalc = Sum.sum(resultValue, new Fraction2(90L));
                resultValueCalc.setVisible(true);
                getResult(column).addNode(new TokenNode(partBuilder.format(column, resultValueCalc)));
                beta = resultValueCalc;
            }
            endEdit(column);
        }
    }

    /**
     * Wylicz wartość z innych komórek za pomocą solvera trójkąta
     * @param keyToCalc klucz do uzupełnienia
     * @param keyTarget kąt wyznaczający trójkąt (Alpha lub Beta)
     * @param sideKey1 pierwsza znana wartość
     * @param sideKey2 druga znana wartość
     * @param angleKey trzecia znana wartość
     */
    public void deriveWithTriangle(ParallelogramQuantity keyToCalc, 
        ParallelogramQuantity keyTarget,
        ParallelogramQuantity sideKey1, ParallelogramQuantity sideKey2, ParallelogramQuantity angleKey)
    {
        // keyTarget Beta uses solverA (a, d1, b, beta) and Alpha uses solverB (d2, a, b, alpha).
        // The three known values go in through the solver's createResult. If the solver then holds
        // the target slot, its first step, any further steps and the value are copied into this
        // row. Every caller passes only keys the chosen slot mapping covers.
        int column = keyToCalc.ordinal();
        Expression sideValue = getCell(sideKey1.ordinal());
        Expression sideValue2 = getCell(sideKey2.ordinal());
        Expression angleValue = getCell(angleKey.ordinal());
        if (keyTarget == ParallelogramQuantity.Beta)
        {
            if (sideValue != null && sideValue2 != null && angleValue != null)
            {
                ensureSolverA();
                TriangleQuantity triangleKeyToCalc = triangleSlotA(keyToCalc);
                solverA.createResult(triangleSlotA(sideKey1).ordinal(), sideValue);
                solverA.createResult(triangleSlotA(sideKey2).ordinal(), sideValue2);
                solverA.createResult(triangleSlotA(angleKey).ordinal(), angleValue);
                // If the triangle solver produced no value for the target slot, no edit is opened
                // and the row is left untouched.
                if (solverA.getCell(triangleKeyToCalc.ordinal()) != null)
                {
                    beginEdit(column);
                    // The row opens with the first step of the triangle solver's result for that
                    // slot.
                    getResult(column).addNode(solverA.getResult(triangleKeyToCalc.ordinal()).getNode(0));
                    if (solverA.getResult(triangleKeyToCalc.ordinal()).size() > 1)
                    {
                        resetFormulas(column, new int[]{
                            sideKey1.ordinal(), sideKey2.ordinal(), angleKey.ordinal()});
                        copyResultsWithDefault(column, solverA.getResult(triangleKeyToCalc.ordinal()), 0);
                    }
                    Expression result = solverA.getCell(triangleKeyToCalc.ordinal());
                    // The value goes through setCell, not a setter, so no setInputWithChange
                    // notification is sent from here.
                    setCell(column, result);
                    getResult(column).addNode(new TokenNode(partBuilder.format(column, result)));
                    endEdit(column);
                }
            }
        }
        else if (keyTarget == ParallelogramQuantity.Alpha)
        {
            if (sideValue != null && sideValue2 != null && 
                angleValue != null)
            {
                // Same flow as the beta branch, with solverB and its slot mapping.
                ensureSolverB();
                TriangleQuantity triangleKeyToCalc = triangleSlotB(keyToCalc);
                solverB.createResult(triangleSlotB(sideKey1).ordinal(), sideValue);
                solverB.createResult(triangleSlotB(sideKey2).ordinal(), sideValue2);
                solverB.createResult(triangleSlotB(angleKey).ordinal(), angleValue);
                if (solverB.getCell(triangleKeyToCalc.ordinal()) != null)
                {
                    beginEdit(column);
                    getResult(column).addNode(solverB.getResult(triangleKeyToCalc.ordinal()).getNode(0));
                    if (solverB.getResult(triangleKeyToCalc.ordinal()).size() > 1)
                    {
                        resetFormulas(column, new int[]{
                            sideKey1.ordinal(), sideKey2.ordinal(), angleKey.ordinal()});
                        copyResultsWithDefault(column, solverB.getResult(triangleKeyToCalc.ordinal()), 0);
                    }
                    Expression result = solverB.getCell(triangleKeyToCalc.ordinal());
                    setCell(column, result);
                    getResult(column).addNode(new TokenNode(partBuilder.format(column, result)));
                    endEdit(column);
                }
            }
        }
    }
    
    /**
     * Built lazily once per side and then reused. The symbols are read from data at first
     * use, so later changes to that table are not reflected.
     */
    private RightTriangleFormulas formulaFor(ParallelogramQuantity side)
    {
        RightTriangleFormulas f;
        if (side == ParallelogramQuantity.SideB)
        {
            if (formulaCacheB == null)
            {
                // The right-triangle table maps SideA to the height on the other side, SideB to
                // the symbol x, SideC to side b as hypotenuse, and Alpha to alpha. The Beta slot
                // gets a label built by g1.difference from the beta entry and 90.
                CellStore betaKey = new CellStore();
                betaKey.putEntry(1, data.getEntry(ParallelogramQuantity.Beta.ordinal()));
                StandardFormulas g1 = new StandardFormulas(betaKey);
                CellStore t2 = new CellStore();
                t2.putEntry(TriangleQuantity.SideA.ordinal(), 
                    data.getEntry(ParallelogramQuantity.HeightA.ordinal()));
                t2.setCellValues(TriangleQuantity.SideB.ordinal(), new String[]{"x"});
                t2.putEntry(TriangleQuantity.SideC.ordinal(), 
                    data.getEntry(ParallelogramQuantity.SideB.ordinal()));
                t2.putEntry(TriangleQuantity.Alpha.ordinal(), 
                    data.getEntry(ParallelogramQuantity.Alpha.ordinal()));
                t2.setCellValues(TriangleQuantity.Beta.ordinal(), g1.difference((Expression) null, (Expression) new Fraction2(90L)));
                formulaCacheB = new RightTriangleFormulas(t2);
            }
            f = formulaCacheB;
        }
        else
        {
            if (formulaCacheA == null)
            {
                // Same table for side a, with h_b as the leg in SideA and side a in SideC.
                CellStore betaKey = new CellStore();
                betaKey.putEntry(1, data.getEntry(ParallelogramQuantity.Beta.ordinal()));
                StandardFormulas g1 = new StandardFormulas(betaKey);
                CellStore t2 = new CellStore();
                t2.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(ParallelogramQuantity.HeightB.ordinal()));
                t2.setCellValues(TriangleQuantity.SideB.ordinal(), new String[]{"x"});
                t2.putEntry(TriangleQuantity.SideC.ordinal(), data.getEntry(ParallelogramQuantity.SideA.ordinal()));
                t2.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(ParallelogramQuantity.Alpha.ordinal()));
                t2.setCellValues(TriangleQuantity.Beta.ordinal(), g1.difference((Expression) null, (Expression) new Fraction2(90L)));
                formulaCacheA = new RightTriangleFormulas(t2);
            }
            f = formulaCacheA;
        }
        return f;
    }
    
    /**
     * Maps a parallelogram key to its slot in the formulaFor table for the given side. The side
     * itself is SideC, the height on the other side is SideA, and the angles keep their names. Any
     * other key returns -1.
     */
    private int sideIndexFor(ParallelogramQuantity baseSideKey, ParallelogramQuantity otherKey)
    {
        int sideIndex = -1;
        if (baseSideKey == ParallelogramQuantity.SideB)
        {
            switch (otherKey)
            {
                case SideB:
                    sideIndex = TriangleQuantity.SideC.ordinal();
                    break;
                case HeightA:
                    sideIndex = TriangleQuantity.SideA.ordinal();
                    break;
                case Alpha:
                    sideIndex = TriangleQuantity.Alpha.ordinal();
                    break;
                case Beta:
                    sideIndex = TriangleQuantity.Beta.ordinal();
                    break;
            }
        }
        else
        {
            switch (otherKey)
            {
                case SideA:
                    sideIndex = TriangleQuantity.SideC.ordinal();
                    break;
                case HeightB:
                    sideIndex = TriangleQuantity.SideA.ordinal();
                    break;
                case Alpha:
                    sideIndex = TriangleQuantity.Alpha.ordinal();
                    break;
                case Beta:
                    sideIndex = TriangleQuantity.Beta.ordinal();
                    break;
            }
        }
        return sideIndex;
    }
    
    /**
     * Creates solverA on first use with a symbol table that labels its sides a, d1 and b and its
     * Beta slot beta, so its steps read in parallelogram symbols. Later calls clear it, so values
     * from an earlier derivation do not carry over.
     */
    private void ensureSolverA()
    {
        if (solverA == null)
        {
            CellStore symbolsA = GeneralTriangleFormulas.createTable(true);
            symbolsA.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(ParallelogramQuantity.SideA.ordinal()));
            symbolsA.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(ParallelogramQuantity.Diagonal1.ordinal()));
            symbolsA.putEntry(TriangleQuantity.SideC.ordinal(), data.getEntry(ParallelogramQuantity.SideB.ordinal()));
            symbolsA.putEntry(TriangleQuantity.Beta.ordinal(), data.getEntry(ParallelogramQuantity.Beta.ordinal()));
            solverA = new TriangleSolver(ShapeType.Triangle, symbolsA);
        }
        else
        {
            solverA.clearAll();
        }
    }
    
    /**
     * Slot mapping that matches ensureSolverA's table. Any key other than SideA, Diagonal1, SideB
     * and Beta maps to null.
     */
    private TriangleQuantity triangleSlotA(ParallelogramQuantity key)
    {
        TriangleQuantity mapped = null;
         switch (key)
         {
             case SideA:
                 mapped = TriangleQuantity.SideA;
                 break;
             case Diagonal1:
                 mapped = TriangleQuantity.SideB;
                 break;
             case SideB:
                 mapped = TriangleQuantity.SideC;
                 break;
             case Beta:
                 mapped = TriangleQuantity.Beta;
                 break;
         }
         return mapped;
    }
    
    /**
     * Like ensureSolverA, but the table labels d2, a and b with alpha, matching the triangle where
     * alpha lies between a and b.
     */
    private void ensureSolverB()
    {
        if (solverB == null)
        {
            CellStore symbolsA = GeneralTriangleFormulas.createTable(true);
            symbolsA.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(ParallelogramQuantity.Diagonal2.ordinal()));
            symbolsA.putEntry(TriangleQuantity.SideB.ordinal(), data.getEntry(ParallelogramQuantity.SideA.ordinal()));
            symbolsA.putEntry(TriangleQuantity.SideC.ordinal(), data.getEntry(ParallelogramQuantity.SideB.ordinal()));
            symbolsA.putEntry(TriangleQuantity.Alpha.ordinal(), data.getEntry(ParallelogramQuantity.Alpha.ordinal()));
            solverB = new TriangleSolver(ShapeType.Triangle, symbolsA);
        }
        else
        {
            solverB.clearAll();
        }
    }
    
    /**
     * Slot mapping that matches ensureSolverB's table; unmapped keys give null.
     */
    private TriangleQuantity triangleSlotB(ParallelogramQuantity key)
    {
        TriangleQuantity mapped = null;
         switch (key)
         {
             case SideA:
                 mapped = TriangleQuantity.SideB;
                 break;
             case Diagonal2:
                 mapped = TriangleQuantity.SideA;
                 break;
             case SideB:
                 mapped = TriangleQuantity.SideC;
                 break;
             case Alpha:
                 mapped = TriangleQuantity.Alpha;
                 break;
         }
         return mapped;
    }

    /**
     * Builds a new list of two formula groups, basic and supplementary, from partBuilder on every
     * call. It does not read any current quantity values.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells()
    {
        ArrayList<NodeGroup> summary = new ArrayList<>();
        
        NodeGroup node1 = new NodeGroup();
        node1.setName(Translator.translate("Wzory podstawowe"));
        // Area formulas for both sides and both angles, then the perimeter and the angle
        // supplement.
        node1.addNode(new TokenNode(partBuilder.areaFormulaFromSide(ParallelogramQuantity.SideA.ordinal())));
        node1.addNode(new TokenNode(partBuilder.areaFormulaFromSide(ParallelogramQuantity.SideB.ordinal()), 1));
        node1.addNode(new TokenNode(partBuilder.sinAreaFormula(ParallelogramQuantity.Alpha.ordinal())));
        node1.addNode(new TokenNode(partBuilder.sinAreaFormula(ParallelogramQuantity.Beta.ordinal()), 1));
        node1.addNode(new TokenNode(partBuilder.allBaseFormulas(), 1));
        node1.addNode(new TokenNode(partBuilder.angleFormula(ParallelogramQuantity.Alpha.ordinal())));
        summary.add(node1);   
        
        NodeGroup node2 = new NodeGroup();
        node2.setName(Translator.translate("Wzory uzupełniające"));
        // Rearranged forms: each side from area and height, each side from the perimeter, and each
        // height from area.
        node2.addNode(new TokenNode(partBuilder.heightFromAreaFormulaFor(ParallelogramQuantity.SideA.ordinal())));
        node2.addNode(new TokenNode(partBuilder.heightFromAreaFormulaFor(ParallelogramQuantity.SideB.ordinal()), 1));
        node2.addNode(new TokenNode(partBuilder.baseFormula(ParallelogramQuantity.SideA.ordinal())));
        node2.addNode(new TokenNode(partBuilder.baseFormula(ParallelogramQuantity.SideB.ordinal()), 1));
        node2.addNode(new TokenNode(partBuilder.sideFromAreaFormulaFor(ParallelogramQuantity.HeightA.ordinal())));
        node2.addNode(new TokenNode(partBuilder.sideFromAreaFormulaFor(ParallelogramQuantity.HeightB.ordinal())));
        summary.add(node2); 
        
        return summary;
    }
}

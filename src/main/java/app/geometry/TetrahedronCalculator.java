/*
 * Keeps the seven quantities of a regular tetrahedron and fills in the missing ones from whichever
 * the user enters, recording a step-by-step symbolic solution for each derived row. Input enters
 * through createResult, which range-checks it and passes it to a setter that reports the change.
 * invalidate then runs repeated passes: side length is derived from any known quantity, and every
 * other row is derived from side length. Volume, height and the Area row are computed directly
 * with symbolic expressions. Face area, face height, base perimeter and the side derived from them
 * go through a lazily built equilateral TriangleSolver. Values live in the five fields below plus
 * the base class's first and second, and getCell and setCell map row ordinals onto them.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

/**
 * Calculator for a regular tetrahedron with seven rows indexed by TetrahedronQuantity ordinals. Side
 * length is the hub: every other quantity is derived from it, and it can be derived back from any
 * one of them. The base class's first and second fields hold BasePerimeter and Area.
 */
public class TetrahedronCalculator extends ShapeTaskBase{

    /**
     * Hub value for the whole calculator: every derive method except the deriveSideFrom family
     * reads it, and none of those runs while it is null.
     */
    private Expression sideLength;
    private Expression volume;
    private Expression height;
    private Expression faceHeight;
    private Expression faceArea;

    /**
     * Builds the general, substituted and formatted formula tokens that each directly computed row
     * writes into its solution.
     */
    private TetrahedronFormulas formulas;
    /**
     * Solver for one equilateral face, created on first use by initCalculator and reused
     * afterwards. It is cleared before each delegated derivation so its cells hold only the one
     * value fed in.
     */
    private TriangleSolver calculator;

    //region Constructors
    public TetrahedronCalculator() {
        // Uses the default formula store and the default labels, through the two-argument path
        // below.
        this(TetrahedronFormulas.buildFormulas());
    }

    public TetrahedronCalculator(CellStore formulas) {
        this(formulas, TetrahedronFormulas.buildLabels());
    }

    public TetrahedronCalculator(CellStore formulas, LinkedHashMap<Integer, String> labels) {
        // data and labels are base-class fields; they must be set before TetrahedronFormulas is
        // built, because that constructor receives them.
        data = formulas;
        this.labels = labels;
        this.formulas = new TetrahedronFormulas(data, this.labels);
    }

    //endregion
    //region Getters and Setters
    @Override
    public String getTitle() {
        return Translator.translate("Czworościan foremny");
    }

    @Override
    public ShapeType getKeys()
    {
        return ShapeType.Tetrahedron;
    }

    public Expression getSideLength() {
        return sideLength;
    }

    public void setSideLength(Expression sideLength) {
        // Each setter keeps the previous value so setInputWithChange can compare old and new for
        // the row; setCell, by contrast, stores without reporting anything.
        final Expression item = this.sideLength;
        this.sideLength = sideLength;

        setInputWithChange(TetrahedronQuantity.SideLength.ordinal(), this.sideLength, item);
    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression height) {
        final Expression item = this.height;
        this.height = height;

        setInputWithChange(TetrahedronQuantity.Height.ordinal(), this.height, item);
    }

    public Expression getVolume() {
        return volume;
    }

    public void setVolume(Expression volume) {
        final Expression item = this.volume;
        this.volume = volume;

        setInputWithChange(TetrahedronQuantity.Volume.ordinal(), this.volume, item);
    }

    public Expression getFaceHeight() {
        return faceHeight;
    }

    public void setFaceHeight(Expression faceHeight) {
        final Expression item = this.faceHeight;
        this.faceHeight = faceHeight;

        setInputWithChange(TetrahedronQuantity.FaceHeight.ordinal(), this.faceHeight, item);
    }

    public Expression getFaceArea() {
        return faceArea;
    }

    public void setFaceArea(Expression faceArea) {
        final Expression item = this.faceArea;
        this.faceArea = faceArea;

        setInputWithChange(TetrahedronQuantity.FaceArea.ordinal(), this.faceArea, item);
    }

    @Override
    public void setSecond(Expression second) {
        // The old value is read from the base field before super.setSecond replaces it. The change
        // is reported under the Area row, because second holds the Area quantity.
        final Expression item = this.second;
        super.setSecond(second);

        setInputWithChange(TetrahedronQuantity.Area.ordinal(), this.second, item);
    }

    @Override
    public void setFirst(Expression first) {
        // Same pattern as setSecond, but first holds the base perimeter, so the change is reported
        // under the BasePerimeter row.
        final Expression item = this.first;
        super.setFirst(first);

        setInputWithChange(TetrahedronQuantity.BasePerimeter.ordinal(), this.first, item);
    }

    @Override
    public void clearAll() {
        // Only the five fields declared here are nulled locally; first and second are left to
        // super.clearAll.
        sideLength = null;
        height = null;
        volume = null;
        faceHeight = null;
        faceArea = null;
        super.clearAll();
    }

    @Override
    public void setCell(int row, Expression value) {
        // Raw store with no change reporting, used by clearCaches to blank derived rows and by the
        // solver-based derive methods to write their results. row must be a valid
        // TetrahedronQuantity ordinal, or values() indexing throws.
        final TetrahedronQuantity prop = TetrahedronQuantity.values()[row];
        switch (prop) {
            case SideLength:
                sideLength = value;
                break;
            case Area:
                second = value;
                break;
            case Volume:
                volume = value;
                break;
            case Height:
                height = value;
                break;
            case FaceHeight:
                faceHeight = value;
                break;
            case FaceArea:
                faceArea = value;
                break;
            case BasePerimeter:
                first = value;
        }
    }

    @Override
    public Validation createResult(int row, Expression input) {
        // Returns the Validation when the input fails its range check, leaving the stored value
        // unchanged, and returns null once the input has been accepted and stored.
        final TetrahedronQuantity prop = TetrahedronQuantity.values()[row];
        // numeric input is range-checked first; an error stops the update
        if (hasContent(input)) {
            // The row is recalculated before parsing, so the Validation built next reads the
            // cell's current entry from data.
            recalculateRow(row);
            Validation result = parseInput(row, input);
            if (result.hasErrors()) {
                return result;
            }
        }
        switch (prop) {
            case SideLength:
                setSideLength(input);
                break;
            case Area:
                setSecond(input);
                break;
            case Volume:
                setVolume(input);
                break;
            case Height:
                setHeight(input);
                break;
            case FaceHeight:
                setFaceHeight(input);
                break;
            case FaceArea:
                setFaceArea(input);
                break;
            case BasePerimeter:
                setFirst(input);
                break;
        }
        return null;
    }

    private Validation parseInput(int row, Expression input) {
        // Evaluates the input numerically and wraps it in Bounds, then either reports the value as
        // unrepresentable or checks it against the row's allowed range.
        Validation result = new Validation(row, data.getCell(row));
        Bounds b = new Bounds(input.evaluate());
        if(MathUtils.isUnrepresentable(b.getScale()))
        {
            result.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
        }
        else {
            // When the bounds' scale is zero or negative, the lower limit is forced to an
            // inclusive 0 before checkRange runs.
            if(b.getScale() <= 0) {
                b.setMin(0);
                b.setMinInclusive(true);
            }
            checkRange(result, b.getMin(), b.isMinInclusive(), b.getMax(), b.isMaxInclusive());
        }
        return result;
    }
    //endregion
    //region Compute [conversions and derived quantites]
    @Override
    public void clearCaches() {
        // Every row marked dirty by a derivation is blanked before the base class clears its own
        // cache state. Rows the user typed are not in dirtyRows, so they survive.
        for(int row : dirtyRows) {
            setCell(row, null);
        }
        super.clearCaches();
    }

    @Override
    public Expression getCell(int row) {
        // Mirror of setCell: each ordinal maps to the same field that setCell writes.
        final TetrahedronQuantity prop = TetrahedronQuantity.values()[row];
        switch (prop) {
            case SideLength:
                return getSideLength();
            case Area:
                return getSecond();
            case Volume:
                return getVolume();
            case Height:
                return getHeight();
            case FaceHeight:
                return getFaceHeight();
            case FaceArea:
                return getFaceArea();
            case BasePerimeter:
                return getFirst();
        }
        return null;
    }

    @Override
    protected void invalidate() {
        // items starts as the rows the user supplied plus any already marked dirty, cloned so the
        // loop can grow it without touching the base-class lists.
        recomputeInputs();
        ArrayList<Integer> items = (ArrayList<Integer>)inputRows.clone();
        items.addAll((ArrayList<Integer>)dirtyRows.clone());

        boolean hit;
        // Passes repeat while any derivation fires. items picks up newly dirty rows only at the
        // end of each pass, through dirtyRows, so a row derived in one pass can feed other rows in
        // the next. Example: with only Volume entered, the first pass derives SideLength from
        // Volume. Once SideLength appears in dirtyRows, the second pass derives Height, Area,
        // FaceHeight, FaceArea and BasePerimeter from it. A third pass finds nothing new and the
        // loop stops.
        do {
            hit = false;

            // SideLength is tried first in each pass because every other quantity here can only be
            // derived from it.
            if(tryDerive(TetrahedronQuantity.SideLength, items)) {
                markDirty(TetrahedronQuantity.SideLength.ordinal());
                hit = true;
            }

            if(tryDerive(TetrahedronQuantity.Height, items)) {
                markDirty(TetrahedronQuantity.Height.ordinal());
                hit = true;
            }

            if(tryDerive(TetrahedronQuantity.Area, items)) {
                markDirty(TetrahedronQuantity.Area.ordinal());
                hit = true;
            }

            if(tryDerive(TetrahedronQuantity.Volume, items)) {
                markDirty(TetrahedronQuantity.Volume.ordinal());
                hit = true;
            }

            if(tryDerive(TetrahedronQuantity.FaceHeight, items)) {
                markDirty(TetrahedronQuantity.FaceHeight.ordinal());
                hit = true;
            }

            if(tryDerive(TetrahedronQuantity.FaceArea, items)) {
                markDirty(TetrahedronQuantity.FaceArea.ordinal());
                hit = true;
            }

            if(tryDerive(TetrahedronQuantity.BasePerimeter, items)) {
                markDirty(TetrahedronQuantity.BasePerimeter.ordinal());
                hit = true;
            }

            // Rows can be added more than once, which is harmless because items is only queried
            // with contains.
            items.addAll((ArrayList<Integer>)dirtyRows.clone());

        } while(hit);
    }

    /**
     * Does nothing for a row already present in items, so user input and earlier results are never
     * overwritten. It returns true whenever a source row is present, even if the called derive
     * method then finds its source value null or the solver returns nothing.
     */
    private boolean tryDerive(TetrahedronQuantity prop, ArrayList<Integer> items) {
        boolean hit = false;
        final int row = prop.ordinal();
        if(!items.contains(row)) {
            switch (prop) {
                // Sources are tried in a fixed priority: BasePerimeter, Height, Area, Volume,
                // FaceHeight, FaceArea. Only the first one found is used. Example: if both Height
                // and Volume were entered, side length comes from Height, and Volume stays as
                // entered.
                case SideLength:
                    if(items.contains(TetrahedronQuantity.BasePerimeter.ordinal())) {
                        deriveSideFromBasePerimeter();
                        hit = true;
                    }
                    else if(items.contains(TetrahedronQuantity.Height.ordinal())) {
                        deriveSideFromHeight();
                        hit = true;
                    }
                    else if(items.contains(TetrahedronQuantity.Area.ordinal())) {
                        deriveSideFromArea();
                        hit = true;
                    }
                    else if(items.contains(TetrahedronQuantity.Volume.ordinal())) {
                        deriveSideFromVolume();
                        hit = true;
                    }
                    else if(items.contains(TetrahedronQuantity.FaceHeight.ordinal())) {
                        deriveSideFromFaceHeight();
                        hit = true;
                    }
                    else if(items.contains(TetrahedronQuantity.FaceArea.ordinal())) {
                        deriveSideFromFaceArea();
                        hit = true;
                    }
                    break;
                // Every non-side row has side length as its single possible source.
                case Area:
                    if(items.contains(TetrahedronQuantity.SideLength.ordinal())) {
                        deriveArea();
                        hit = true;
                    }
                    break;
                case Volume:
                    if(items.contains(TetrahedronQuantity.SideLength.ordinal())) {
                        deriveVolume();
                        hit = true;
                    }
                    break;
                case Height:
                    if(items.contains(TetrahedronQuantity.SideLength.ordinal())) {
                        deriveHeight();
                        hit = true;
                    }
                    break;
                case FaceHeight:
                    if(items.contains(TetrahedronQuantity.SideLength.ordinal())) {
                        deriveFaceHeight();
                        hit = true;
                    }
                    break;
                case FaceArea:
                    if(items.contains(TetrahedronQuantity.SideLength.ordinal())) {
                        deriveFaceArea();
                        hit = true;
                    }
                    break;
                case BasePerimeter:
                    if(items.contains(TetrahedronQuantity.SideLength.ordinal())) {
                        deriveBasePerimeter();
                        hit = true;
                    }
                    break;
            }
        }
        return hit;
    }

    /**
     * Shared pattern for the directly computed rows: open an edit on the target row, add the
     * general formula, let resetFormulas link the row to its source rows, add the formula with the
     * value substituted, compute the result, add its formatted value, then close the edit. Skipped
     * entirely while sideLength is null.
     */
    public void deriveArea() {
        if (sideLength != null) {
            int row = TetrahedronQuantity.Area.ordinal();
            beginEdit(row);

            getResult(row).addNode(new TokenNode(formulas.areaSolution()));

            {
                int[] rows = {
                        TetrahedronQuantity.SideLength.ordinal()
                };
                resetFormulas(row, rows);
            }
            getResult(row).addNode(new TokenNode(formulas.areaSolution(sideLength)));

            // Writes the base field second directly rather than calling setSecond, so no input
            // change is reported for a derived value.
            second = Sum.product(Sum.scale(sideLength, new Fraction(2)), MathUtils.makeFraction(3, 1));

            getResult(row).addNode(new TokenNode(formulas.format(row,  second)));

            endEdit(row);
        }
    }

    public void deriveHeight(){
        if(sideLength != null) {
            int row = TetrahedronQuantity.Height.ordinal();
            beginEdit(row);

            getResult(row).addNode(new TokenNode(formulas.heightSolution()));

            {
                int[] rows = {
                        TetrahedronQuantity.SideLength.ordinal(),
                };
                resetFormulas(row, rows);
            }
            getResult(row).addNode(new TokenNode(formulas.heightSolution(sideLength)));
            // The result is built in two steps, a product with Fraction2(1,3) and then a product
            // with makeFraction(6, 1). The intermediate expression is never shown in the solution
            // steps.
            Expression result = Sum.product(sideLength, new Fraction2(1,3));
            this.height = Sum.product(result, MathUtils.makeFraction(6, 1));

            getResult(row).addNode(new TokenNode(formulas.format(row, height)));

            endEdit(row);

        }
    }

    public void deriveVolume() {
        if(sideLength != null) {
            int row = TetrahedronQuantity.Volume.ordinal();
            beginEdit(row);

            getResult(row).addNode(new TokenNode(formulas.volumeSolution()));

            {
                int[] rows = {
                        TetrahedronQuantity.SideLength.ordinal()
                };
                resetFormulas(row, rows);
            }
            getResult(row).addNode(new TokenNode(formulas.volumeSolution(sideLength)));
            // Side length is scaled by Fraction(3), multiplied by Fraction2(1, 12), and the
            // product is then multiplied again by makeFraction(2, 1) before being formatted.
            volume = Sum.product(Sum.scale(sideLength, new Fraction(3)), new Fraction2(1, 12));
            volume = Sum.product(volume, MathUtils.makeFraction(2, 1));
            getResult(row).addNode(new TokenNode(formulas.format(row, volume)));

            endEdit(row);

        }
    }

    /**
     * Face quantities are delegated to a TriangleSolver treating the face as an equilateral
     * triangle. Its first step node and its result are copied into this row.
     */
    public void deriveFaceArea() {
        // initCalculator either builds the solver or clears it. The null check after it only
        // guards the call sequence, since initCalculator always leaves a solver in place.
        if(sideLength != null) {
            initCalculator();
            if(calculator != null) {
                int row = TetrahedronQuantity.FaceArea.ordinal();

                // The face is solved as an equilateral triangle whose side A is the tetrahedron's
                // side length.
                calculator.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                calculator.computeAreaFromSideA();
                // If the solver yields no area, the row is left alone: no edit is opened and
                // nothing is stored.
                if(calculator.getCell(TriangleQuantity.Area.ordinal()) != null) {
                    beginEdit(row);
                    // Only the solver's first step node, its general formula, is added before
                    // resetFormulas; copyResultsWithDefault then brings over the solver's
                    // remaining steps for this row.
                    getResult(row).addNode(calculator.getResult(TriangleQuantity.Area.ordinal()).getNode(0));
                    int[] rows = {
                            TetrahedronQuantity.SideLength.ordinal()
                    };
                    resetFormulas(row, rows);
                    // setCell is used here instead of setFaceArea, so the derived value is stored
                    // without a change report, matching the directly computed rows.
                    setCell(row, calculator.getCell(TriangleQuantity.Area.ordinal()));

                    copyResultsWithDefault(row, calculator.getResult(TriangleQuantity.Area.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Same flow as deriveFaceArea, reading the solver's HeightA cell as the face height.
     */
    public void deriveFaceHeight() {
        if(sideLength != null) {
            initCalculator();
            if(calculator != null) {
                int row = TetrahedronQuantity.FaceHeight.ordinal();
                calculator.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                calculator.computeHeightFromSideA();
                if(calculator.getCell(TriangleQuantity.HeightA.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(calculator.getResult(TriangleQuantity.HeightA.ordinal()).getNode(0));
                    int[] rows = {
                            TetrahedronQuantity.SideLength.ordinal()
                    };
                    resetFormulas(row, rows);

                    setCell(row, calculator.getCell(TriangleQuantity.HeightA.ordinal()));

                    copyResultsWithDefault(row, calculator.getResult(TriangleQuantity.HeightA.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Same flow as deriveFaceArea. The base is one equilateral face, so the solver's perimeter of
     * a triangle with side A equal to side length gives the base perimeter.
     */
    public void deriveBasePerimeter() {
        if(sideLength != null) {
            initCalculator();
            if(calculator != null) {
                int row = TetrahedronQuantity.BasePerimeter.ordinal();
                calculator.setCell(TriangleQuantity.SideA.ordinal(), sideLength);
                calculator.solveEquilateralPerimeter();
                if(calculator.getCell(TriangleQuantity.Perimeter.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(calculator.getResult(TriangleQuantity.Perimeter.ordinal()).getNode(0));
                    int[] rows = {
                            TetrahedronQuantity.SideLength.ordinal()
                    };
                    resetFormulas(row, rows);

                    setCell(row, calculator.getCell(TriangleQuantity.Perimeter.ordinal()));

                    copyResultsWithDefault(row, calculator.getResult(TriangleQuantity.Perimeter.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Inverse of deriveHeight, with the source row Height passed to resetFormulas. Side length is
     * built from height as a product with makeFraction(6, 1) followed by a product with
     * Fraction2(1,2).
     */
    public void deriveSideFromHeight(){
        if(height != null) {
            int row = TetrahedronQuantity.SideLength.ordinal();
            beginEdit(row);

            getResult(row).addNode(new TokenNode(formulas.sideSolution()));

            {
                int[] rows = {
                        TetrahedronQuantity.Height.ordinal(),
                };
                resetFormulas(row, rows);
            }
            getResult(row).addNode(new TokenNode(formulas.sideSolution(height)));
            Expression result = Sum.product(height, MathUtils.makeFraction(6, 1));
            sideLength = Sum.product(result, new Fraction2(1,2));

            getResult(row).addNode(new TokenNode(formulas.format(row, sideLength)));

            endEdit(row);

        }
    }

    /**
     * Inverse of deriveArea, reading the base field second as the Area quantity.
     */
    public void deriveSideFromArea(){
        if(second != null) {
            int row = TetrahedronQuantity.SideLength.ordinal();
            beginEdit(row);

            getResult(row).addNode(new TokenNode(formulas.sideFromAreaSolution()));

            {
                int[] rows = {
                        TetrahedronQuantity.Area.ordinal(),
                };
                resetFormulas(row, rows);
            }
            getResult(row).addNode(new TokenNode(formulas.sideFromAreaSolution(second)));
            Expression result = Sum.product(second, MathUtils.makeFraction(3, 1));
            // A division Sum is built and given a further operand, then simplified in place. This
            // is the only derivation here that calls simplify itself.
            sideLength = new Sum(result, Sum.Operator.Division, new Fraction(1,2));
            ((Sum)sideLength).addOperand(new Fraction2(3));
            sideLength.simplify();

            getResult(row).addNode(new TokenNode(formulas.format(row, sideLength)));

            endEdit(row);

        }
    }

    /**
     * Inverse of deriveVolume: volume times Fraction2(6), times makeFraction(2, 1), then scaled by
     * Fraction(1,3) to produce side length.
     */
    public void deriveSideFromVolume(){
        if(volume != null) {
            int row = TetrahedronQuantity.SideLength.ordinal();
            beginEdit(row);

            getResult(row).addNode(new TokenNode(formulas.sideFromVolumeSolution()));

            {
                int[] rows = {
                        TetrahedronQuantity.Volume.ordinal(),
                };
                resetFormulas(row, rows);
            }
            getResult(row).addNode(new TokenNode(formulas.sideFromVolumeSolution(volume)));
            Expression result = Sum.product(volume, new Fraction2(6));
            result = Sum.product(result, MathUtils.makeFraction(2, 1));

            sideLength = Sum.scale(result, new Fraction(1,3));

            getResult(row).addNode(new TokenNode(formulas.format(row, sideLength)));

            endEdit(row);

        }
    }

    /**
     * Feeds the face height into the solver's HeightA cell and reads side A back. The source row
     * passed to resetFormulas is FaceHeight.
     */
    public void deriveSideFromFaceHeight() {
        if(faceHeight != null) {
            initCalculator();
            if(calculator != null) {
                int row = TetrahedronQuantity.SideLength.ordinal();
                calculator.setCell(TriangleQuantity.HeightA.ordinal(), faceHeight);
                calculator.solveEquilateralFromSide();
                if(calculator.getCell(TriangleQuantity.SideA.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(calculator.getResult(TriangleQuantity.SideA.ordinal()).getNode(0));
                    int[] rows = {
                            TetrahedronQuantity.FaceHeight.ordinal()
                    };
                    resetFormulas(row, rows);

                    setCell(row, calculator.getCell(TriangleQuantity.SideA.ordinal()));

                    copyResultsWithDefault(row, calculator.getResult(TriangleQuantity.SideA.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Same flow as deriveSideFromFaceHeight, starting from the solver's Area cell with the face
     * area.
     */
    public void deriveSideFromFaceArea() {
        if(faceArea != null) {
            initCalculator();
            if(calculator != null) {
                int row = TetrahedronQuantity.SideLength.ordinal();
                calculator.setCell(TriangleQuantity.Area.ordinal(), faceArea);
                calculator.solveEquilateralFromArea();
                if(calculator.getCell(TriangleQuantity.SideA.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(calculator.getResult(TriangleQuantity.SideA.ordinal()).getNode(0));
                    int[] rows = {
                            TetrahedronQuantity.FaceArea.ordinal()
                    };
                    resetFormulas(row, rows);

                    setCell(row, calculator.getCell(TriangleQuantity.SideA.ordinal()));

                    copyResultsWithDefault(row, calculator.getResult(TriangleQuantity.SideA.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    /**
     * Same flow, starting from the solver's Perimeter cell with the base perimeter held in first.
     */
    public void deriveSideFromBasePerimeter() {
        if(first != null) {
            initCalculator();
            if(calculator != null) {
                int row = TetrahedronQuantity.SideLength.ordinal();
                calculator.setCell(TriangleQuantity.Perimeter.ordinal(), first);
                calculator.solveEquilateralFromPerimeter();
                if(calculator.getCell(TriangleQuantity.SideA.ordinal()) != null) {
                    beginEdit(row);
                    getResult(row).addNode(calculator.getResult(TriangleQuantity.SideA.ordinal()).getNode(0));
                    int[] rows = {
                            TetrahedronQuantity.BasePerimeter.ordinal()
                    };
                    resetFormulas(row, rows);

                    setCell(row, calculator.getCell(TriangleQuantity.SideA.ordinal()));

                    copyResultsWithDefault(row, calculator.getResult(TriangleQuantity.SideA.ordinal()), 0);
                    endEdit(row);
                }
            }
        }
    }

    //endregion
    //region Summary
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        // Builds three named groups: the tetrahedron's basic formulas, the face triangle's
        // formulas taken from the solver, and the supplementary formulas that give side length
        // from other quantities.
        ArrayList<NodeGroup> lawns = new ArrayList<NodeGroup>();

        NodeGroup g = new NodeGroup();
        g.setName(Translator.translate("Wzory podstawowe"));
        g.addNode(new TokenNode(formulas.volumeSolution()));
        g.addNode(new TokenNode(formulas.areaSolution()));
        g.addNode(new TokenNode(formulas.heightSolution()));

        lawns.add(g);

        // Needed before calculator.getCalculator() below, because the solver may not exist yet. As
        // a side effect it also clears an existing solver's cells.
        initCalculator();

        g = new NodeGroup();
        g.setName(Translator.translate("Ściana"));
        // This local formulas shadows the field, which is why the third group reaches the
        // tetrahedron formulas through this.formulas.
        final TriangleFormulas formulas = (TriangleFormulas)calculator.getCalculator();
        g.addNode(new TokenNode(formulas.areaFormula()));
        g.addNode(new TokenNode(formulas.heightFromSideFormula()));
        g.addNode(new TokenNode(formulas.circumradiusFormula(), 1));
        g.addNode(new TokenNode(formulas.perimeterFormula()));
        g.addNode(new TokenNode(formulas.heightFormula()));
        g.addNode(new TokenNode(formulas.inradiusFormula()));

        lawns.add(g);

        g = new NodeGroup();
        g.setName(Translator.translate("Wzory uzupełniające"));
        g.addNode(new TokenNode(this.formulas.sideFromVolumeSolution()));
        g.addNode(new TokenNode(this.formulas.sideFromAreaSolution()));
        g.addNode(new TokenNode(this.formulas.sideSolution()));

        lawns.add(g);

        return lawns;
    }

    //endregion
    //region aux
    private void initCalculator() {
        // On first use, the solver's store gets this calculator's entries for the four shared
        // quantities, so face side, area, height and perimeter use the same entries as the
        // matching tetrahedron rows.
        if(calculator == null) {
            final CellStore store = TriangleFormulas.createFormulas();
            store.putEntry(TriangleQuantity.SideA.ordinal(), data.getEntry(TetrahedronQuantity.SideLength.ordinal()));
            store.putEntry(TriangleQuantity.Area.ordinal(), data.getEntry(TetrahedronQuantity.FaceArea.ordinal()));
            store.putEntry(TriangleQuantity.HeightA.ordinal(), data.getEntry(TetrahedronQuantity.FaceHeight.ordinal()));
            store.putEntry(TriangleQuantity.Perimeter.ordinal(), data.getEntry(TetrahedronQuantity.BasePerimeter.ordinal()));
            calculator = new TriangleSolver(ShapeType.EquilateralTriangle, store);
        } else {
            // Clearing on reuse ensures a derivation sees only the one cell it sets, not values
            // left by an earlier derivation in the same invalidate run.
            calculator.clearAll();
        }
    }

    //endregion

    @Override
    public boolean supportsEdit() {
        return true;
    }
}

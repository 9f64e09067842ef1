/*
 * Solves a cube from the quantities a user enters: side, total area, volume, base perimeter, space
 * and face diagonal, face area, and the inscribed and circumscribed sphere radii, each a row keyed
 * by a CubeQuantity ordinal. Entered values go through createResult, which validates them and
 * stores them through setters that report the change to the base class. invalidate then repeatedly
 * derives missing rows from present ones, mostly by way of the side length. Each derive method
 * records the general formula, the substituted formula and the result for its row between
 * beginEdit and endEdit. Face quantities are delegated to a SquareFigure sub-solver that
 * ensureSheet builds on first use.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import symbolic.algebra.Bounds;
import symbolic.algebra.Fraction2;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Extends ShapeTaskBase and reads and writes its data, labels, first, second, inputRows and
 * dirtyRows state directly.
 */
public class CubeSolver extends ShapeTaskBase
{
    // input data
    private Expression sideLength;
    /**
     * Like sideLength above, each of these holds the value of one CubeQuantity row, and null means
     * empty; the Area and PerimeterBase rows have no field here and live in the inherited second
     * and first.
     */
    private Expression volume;
    private Expression spaceDiagonal;
    private Expression faceDiagonal;
    private Expression faceArea;
    private Expression inradius;
    private Expression circumradius;

    // helpers
    private SquareFigure sheet;
    /**
     * Supplies the general and substituted formula text for each row and formats results; built
     * once from data and labels.
     */
    private CubeFormulas builder;

    /**
     * The cell store comes from CubeFormulas.createFormulas and is passed to the single-store
     * constructor, which adds the default labels.
     */
    public CubeSolver()
    {
        this(CubeFormulas.createFormulas());
    }

    public CubeSolver(CellStore data)
    {
        this(data, CubeFormulas.createLabels());
    }

    public CubeSolver(CellStore data, LinkedHashMap<Integer, String> labels)
    {
        this.data = data;
        this.labels = labels;
        // Created only after data and labels are assigned, since CubeFormulas receives both.
        builder = new CubeFormulas(this.data, this.labels);
    }

    @Override
    public String getTitle()
    {
        return Translator.translate("Sześcian");
    }

    @Override
    public ShapeType getKeys()
    {
        return ShapeType.Cube;
    }

    public Expression getSideLength()
    {
        return sideLength;
    }

    /**
     * Each setter captures the previous value before assigning, so setInputWithChange receives
     * both the old and the new value for the row with the matching CubeQuantity ordinal.
     */
    public void setSideLength(Expression sideLength)
    {
        Expression old = this.sideLength;
        this.sideLength = sideLength;
        setInputWithChange(CubeQuantity.SideLength.ordinal(), this.sideLength, old);
    }

    public Expression getSpaceDiagonal()
    {
        return spaceDiagonal;
    }

    public void setSpaceDiagonal(Expression spaceDiagonal)
    {
        Expression old = this.spaceDiagonal;
        this.spaceDiagonal = spaceDiagonal;
        setInputWithChange(CubeQuantity.SpaceDiagonal.ordinal(), this.spaceDiagonal, old);
    }

    public Expression getVolume()
    {
        return volume;
    }

    public void setVolume(Expression volume)
    {
        Expression old = this.volume;
        this.volume = volume;
        setInputWithChange(CubeQuantity.Volume.ordinal(), this.volume, old);
    }

    public Expression getFaceDiagonal()
    {
        return faceDiagonal;
    }

    public void setFaceDiagonal(Expression faceDiagonal)
    {
        Expression old = this.faceDiagonal;
        this.faceDiagonal = faceDiagonal;
        setInputWithChange(CubeQuantity.FaceDiagonal.ordinal(), this.faceDiagonal, old);
    }

    public Expression getFaceArea()
    {
        return faceArea;
    }

    public void setFaceArea(Expression faceArea)
    {
        Expression old = this.faceArea;
        this.faceArea = faceArea;
        setInputWithChange(CubeQuantity.FaceArea.ordinal(), this.faceArea, old);
    }

    public Expression getInradius()
    {
        return inradius;
    }

    public void setInradius(Expression inradius)
    {
        Expression old = this.inradius;
        this.inradius = inradius;
        setInputWithChange(CubeQuantity.Inradius.ordinal(), this.inradius, old);
    }

    public Expression getCircumradius()
    {
        return circumradius;
    }

    public void setCircumradius(Expression circumradius)
    {
        Expression old = this.circumradius;
        this.circumradius = circumradius;
        setInputWithChange(CubeQuantity.Circumradius.ordinal(), this.circumradius, old);
    }

    @Override
    public void setSecond(Expression s)
    {
        // The inherited second slot is the cube's Area row; old is read before super.setSecond
        // replaces it.
        Expression old = this.second;
        super.setSecond(s);
        setInputWithChange(CubeQuantity.Area.ordinal(), this.second, old);
    }

    @Override
    public void setFirst(Expression f)
    {
        // The inherited first slot holds the PerimeterBase row, so its change is reported under
        // that ordinal.
        Expression old = this.first;
        super.setFirst(f);
        setInputWithChange(CubeQuantity.PerimeterBase.ordinal(), this.first, old);
    }

    @Override
    public void clearAll()
    {
        // Only the cube-specific fields are nulled here; super.clearAll runs afterwards for the
        // state kept by the base class.
        sideLength = null;
        spaceDiagonal = null;
        volume = null;
        faceDiagonal = null;
        faceArea = null;
        inradius = null;
        circumradius = null;

        super.clearAll();
    }

    @Override
    public void setCell(int key, Expression value)
    {
        // Stores a value directly, without setInputWithChange, which is why derive methods and
        // clearCaches use it instead of the setters; a key outside the range of
        // CubeQuantity.values() throws ArrayIndexOutOfBoundsException.
        CubeQuantity quantity = CubeQuantity.values()[key];

        switch (quantity)
        {
            case SideLength: sideLength = value; break;
            case Area: second = value; break;
            case Volume: volume = value; break;
            case PerimeterBase: first = value; break;
            case SpaceDiagonal: spaceDiagonal = value; break;
            case FaceDiagonal: faceDiagonal = value; break;
            case FaceArea: faceArea = value; break;
            case Inradius: inradius = value; break;
            case Circumradius: circumradius = value; break;
        }
    }

    @Override
    public Validation createResult(int id, Expression value)
    {
        CubeQuantity quantity = CubeQuantity.values()[id];
        Validation validation = null;

        // A value for which hasContent is false skips recalculation and validation and falls
        // through to the setter, so clearing a row stores the empty value and reports success.
        if (hasContent(value))
        {
            // The row is recalculated before validation; when validation reports errors the method
            // returns it and the setter below is not reached, so the field is not assigned.
            recalculateRow(id);

            validation = validateValue(id, value);

            if (validation.hasErrors())
                return validation;
        }

        // Goes through the setters rather than setCell so the change is reported; returning null
        // signals that the value was accepted.
        switch (quantity)
        {
            case SideLength: setSideLength(value); break;
            case Area: setSecond(value); break;
            case Volume: setVolume(value); break;
            case PerimeterBase: setFirst(value); break;
            case SpaceDiagonal: setSpaceDiagonal(value); break;
            case FaceDiagonal: setFaceDiagonal(value); break;
            case FaceArea: setFaceArea(value); break;
            case Inradius: setInradius(value); break;
            case Circumradius: setCircumradius(value); break;
        }

        return null;
    }

    private Validation validateValue(int id, Expression value)
    {
        // Messages are attached to this row's cell from data, and Bounds is built from the numeric
        // evaluation of the expression.
        Validation validation = new Validation(id, data.getCell(id));
        Bounds bounds = new Bounds(value.evaluate());

        // An unrepresentable scale yields a single error message and skips range checking
        // altogether.
        if (MathUtils.isUnrepresentable(bounds.getScale()))
        {
            validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
        }
        else
        {
            // When the scale is zero or negative, the minimum is forced to an inclusive 0, so
            // checkRange uses 0 as the lower limit in that case.
            if (bounds.getScale() <= 0)
            {
                bounds.setMin(0.0);
                bounds.setMinInclusive(true);
            }

            checkRange(validation, bounds.getMin(), bounds.isMinInclusive(), bounds.getMax(), bounds.isMaxInclusive());
        }

        return validation;
    }

    @Override
    public void clearCaches()
    {
        // Rows listed in dirtyRows are emptied through setCell, so no change is reported for them,
        // and this runs before super.clearCaches is called.
        for (Integer rowIndex : dirtyRows)
            setCell(rowIndex, (Expression) null);

        super.clearCaches();
    }

    @Override
    public Expression getCell(int id)
    {
        // Mirrors setCell with the same ordinal mapping, reading Area from getSecond and
        // PerimeterBase from getFirst.
        CubeQuantity quantity = CubeQuantity.values()[id];
        Expression result = null;

        switch (quantity)
        {
            case SideLength: result = getSideLength(); break;
            case Area: result = getSecond(); break;
            case Volume: result = getVolume(); break;
            case PerimeterBase: result = getFirst(); break;
            case SpaceDiagonal: result = getSpaceDiagonal(); break;
            case FaceDiagonal: result = getFaceDiagonal(); break;
            case FaceArea: result = getFaceArea(); break;
            case Inradius: result = getInradius(); break;
            case Circumradius: result = getCircumradius(); break;
        }

        return result;
    }

    @Override
    protected void invalidate()
    {
        boolean recompute;

        // recomputeInputs runs before inputRows is copied; the working set is a clone, so adding
        // to it leaves inputRows and dirtyRows unchanged.
        recomputeInputs();
        ArrayList<Integer> rows = (ArrayList<Integer>) inputRows.clone();
        rows.addAll((ArrayList<Integer>) dirtyRows.clone());

        // Each pass tries every row, and rows gains the dirty rows only at the end of a pass, so a
        // row derived now serves as a source only in the next pass. Example with only Volume
        // entered: pass 1 derives SideLength; pass 2 derives SpaceDiagonal, Area, PerimeterBase,
        // FaceDiagonal, FaceArea and Inradius; pass 3 derives Circumradius from SpaceDiagonal;
        // pass 4 derives nothing and the loop stops.
        do
        {
            recompute = false;

            if (canDerive(CubeQuantity.SideLength, rows))
            {
                markDirty(CubeQuantity.SideLength.ordinal());
                recompute = true;
            }

            if (canDerive(CubeQuantity.SpaceDiagonal, rows))
            {
                markDirty(CubeQuantity.SpaceDiagonal.ordinal());
                recompute = true;
            }

            if (canDerive(CubeQuantity.Area, rows))
            {
                markDirty(CubeQuantity.Area.ordinal());
                recompute = true;
            }

            if (canDerive(CubeQuantity.PerimeterBase, rows))
            {
                markDirty(CubeQuantity.PerimeterBase.ordinal());
                recompute = true;
            }

            if (canDerive(CubeQuantity.Volume, rows))
            {
                markDirty(CubeQuantity.Volume.ordinal());
                recompute = true;
            }

            if (canDerive(CubeQuantity.FaceDiagonal, rows))
            {
                markDirty(CubeQuantity.FaceDiagonal.ordinal());
                recompute = true;
            }

            if (canDerive(CubeQuantity.FaceArea, rows))
            {
                markDirty(CubeQuantity.FaceArea.ordinal());
                recompute = true;
            }

            if (canDerive(CubeQuantity.Inradius, rows))
            {
                markDirty(CubeQuantity.Inradius.ordinal());
                recompute = true;
            }

            if (canDerive(CubeQuantity.Circumradius, rows))
            {
                markDirty(CubeQuantity.Circumradius.ordinal());
                recompute = true;
            }

            // Rows marked dirty during the pass join rows here, so canDerive skips them later; the
            // loop ends after a pass in which no canDerive call returned true.
            rows.addAll((ArrayList<Integer>) dirtyRows.clone());
        }
        while (recompute);
    }

    /**
     * Returns true whenever a derivation is attempted for a row not yet in rows whose source row
     * is present; the derive methods return nothing, so the result does not show whether a value
     * was actually stored. A row already in rows is never touched here.
     */
    private boolean canDerive(CubeQuantity cubeQuantity, ArrayList<Integer> rows)
    {
        boolean changed = false;

        if (!rows.contains(cubeQuantity.ordinal()))
        {
            switch (cubeQuantity)
            {
                // Side sources are tried in this fixed order, so with both PerimeterBase and
                // Volume present the side comes from the perimeter. Circumradius is no direct
                // source: it first yields SpaceDiagonal, which yields the side in a later pass.
                case SideLength:
                    if (rows.contains(CubeQuantity.PerimeterBase.ordinal()))
                    {
                        deriveSideFromPerimeter();
                        changed = true;
                    }
                    else if (rows.contains(CubeQuantity.SpaceDiagonal.ordinal()))
                    {
                        deriveSideFromSpaceDiagonal();
                        changed = true;
                    }
                    else if (rows.contains(CubeQuantity.Area.ordinal()))
                    {
                        deriveSideFromArea();
                        changed = true;
                    }
                    else if (rows.contains(CubeQuantity.Volume.ordinal()))
                    {
                        deriveSideFromVolume();
                        changed = true;
                    }
                    else if (rows.contains(CubeQuantity.FaceDiagonal.ordinal()))
                    {
                        deriveSideFromFaceDiagonal();
                        changed = true;
                    }
                    else if (rows.contains(CubeQuantity.FaceArea.ordinal()))
                    {
                        deriveSideFromFaceArea();
                        changed = true;
                    }
                    else if (rows.contains(CubeQuantity.Inradius.ordinal()))
                    {
                        // With SideLength as root, deriveSideFromRadius reads Inradius and doubles
                        // it.
                        deriveSideFromRadius(cubeQuantity);
                        changed = true;
                    }

                    break;

                // Area, Volume, PerimeterBase, FaceDiagonal, FaceArea and Inradius are each
                // derived only from the side.
                case Area:
                    if (rows.contains(CubeQuantity.SideLength.ordinal()))
                    {
                        deriveAreaFromSide();
                        changed = true;
                    }
                    break;

                case Volume:
                    if (rows.contains(CubeQuantity.SideLength.ordinal()))
                    {
                        deriveVolume();
                        changed = true;
                    }
                    break;

                case PerimeterBase:
                    if (rows.contains(CubeQuantity.SideLength.ordinal()))
                    {
                        derivePerimeter();
                        changed = true;
                    }
                    break;

                // SideLength takes precedence; the Circumradius branch calls deriveSideFromRadius
                // with SpaceDiagonal as root, which stores twice the radius as the diagonal.
                case SpaceDiagonal:
                    if (rows.contains(CubeQuantity.SideLength.ordinal()))
                    {
                        deriveSpaceDiagonal();
                        changed = true;
                    }
                    else if (rows.contains(CubeQuantity.Circumradius.ordinal()))
                    {
                        deriveSideFromRadius(cubeQuantity);
                        changed = true;
                    }
                    break;

                case FaceDiagonal:
                    if (rows.contains(CubeQuantity.SideLength.ordinal()))
                    {
                        deriveFaceDiagonal();
                        changed = true;
                    }
                    break;

                case FaceArea:
                    if (rows.contains(CubeQuantity.SideLength.ordinal()))
                    {
                        deriveFaceArea();
                        changed = true;
                    }
                    break;

                case Inradius:
                    if (rows.contains(CubeQuantity.SideLength.ordinal()))
                    {
                        deriveRadius(cubeQuantity);
                        changed = true;
                    }
                    break;

                // Circumradius comes only from SpaceDiagonal, as half of it.
                case Circumradius:
                    if (rows.contains(CubeQuantity.SpaceDiagonal.ordinal()))
                    {
                        deriveRadius(cubeQuantity);
                        changed = true;
                    }
                    break;
            }
        }

        return changed;
    }

    public void deriveAreaFromSide()
    {
        // Does nothing when sideLength is null. The result is built as the general formula, then
        // resetFormulas links the row to SideLength, then the substituted formula and the
        // formatted value follow.
        if (sideLength != null)
        {
            int row = CubeQuantity.Area.ordinal();

            beginEdit(row);

            getResult(row).addNode(new TokenNode(builder.areaFormula()));

            resetFormulas(row, new int[]{CubeQuantity.SideLength.ordinal()});

            // A = a^2 * 6
            getResult(row).addNode(new TokenNode(builder.areaFormula(sideLength)));
            // Sum.scale takes the exponent, matching the comment above: with a = 2 the value is
            // 2^2 * 6 = 24.
            second = Sum.product(Sum.scale(sideLength, new Fraction(2)), new Fraction2(6));
            getResult(row).addNode(new TokenNode(builder.format(row, second)));

            endEdit(row);
        }
    }

    public void deriveSpaceDiagonal()
    {
        if (sideLength != null)
        {
            int row = CubeQuantity.SpaceDiagonal.ordinal();

            beginEdit(row);

            // The general formula goes in before resetFormulas and the substituted one after, the
            // same order used by every derive method that works through the builder.
            getResult(row).addNode(new TokenNode(builder.spaceDiagonalFormula()));

            resetFormulas(row, new int[]{CubeQuantity.SideLength.ordinal()});

            getResult(row).addNode(new TokenNode(builder.spaceDiagonalFormula(sideLength)));
            // The side times the fraction built from 3 and 1. This row's result line is built by
            // builder.spaceDiagonalFormula.
            spaceDiagonal = Sum.product(sideLength, MathUtils.makeFraction(3, 1));
            getResult(row).addNode(new TokenNode(builder.format(row, spaceDiagonal)));

            endEdit(row);
        }
    }

    public void deriveVolume()
    {
        if (sideLength != null)
        {
            int row = CubeQuantity.Volume.ordinal();

            beginEdit(row);

            getResult(row).addNode(new TokenNode(builder.volumeFormula()));

            resetFormulas(row, new int[]{CubeQuantity.SideLength.ordinal()});

            // V = a^3
            getResult(row).addNode(new TokenNode(builder.volumeFormula(sideLength)));
            // With a = 2 this gives 2^3 = 8, the exponent again passed to Sum.scale.
            volume = Sum.scale(sideLength, new Fraction(3));
            getResult(row).addNode(new TokenNode(builder.format(row, volume)));

            endEdit(row);
        }
    }

    public void deriveFaceArea()
    {
        if (sideLength != null)
        {
            // A face is a square whose side is the cube edge, so face quantities come from feeding
            // sideLength to the sheet; ensureSheet clears any earlier sheet state first.
            ensureSheet();

            if (sheet != null)
            {
                int row = CubeQuantity.FaceArea.ordinal();

                // The Validation returned by the sheet is not inspected; success is judged only by
                // whether its Area cell came out non-null, and otherwise this row is left
                // untouched.
                sheet.createResult(RegularPolygonQuantity.Side.ordinal(), sideLength);

                if (sheet.getCell(RegularPolygonQuantity.Area.ordinal()) != null)
                {
                    beginEdit(row);

                    // Node 0 of the sheet's Area result becomes this row's general formula, and
                    // copyResultsWithDefault then brings over the sheet's result for this row with
                    // a default of 0.
                    getResult(row).addNode(sheet.getResult(RegularPolygonQuantity.Area.ordinal()).getNode(0));

                    resetFormulas(row, new int[]{CubeQuantity.SideLength.ordinal()});

                    // setCell stores the value without a change report, as for every derived row.
                    setCell(row, sheet.getCell(RegularPolygonQuantity.Area.ordinal()));

                    copyResultsWithDefault(row, sheet.getResult(RegularPolygonQuantity.Area.ordinal()), 0);

                    endEdit(row);
                }
            }
        }
    }

    public void deriveFaceDiagonal()
    {
        if (sideLength != null)
        {
            ensureSheet();

            if (sheet != null)
            {
                int row = CubeQuantity.FaceDiagonal.ordinal();

                // Same delegation as deriveFaceArea, reading the sheet's Diagonal cell instead.
                sheet.createResult(RegularPolygonQuantity.Side.ordinal(), sideLength);

                if (sheet.getCell(RegularPolygonQuantity.Diagonal.ordinal()) != null)
                {
                    beginEdit(row);

                    getResult(row).addNode(sheet.getResult(RegularPolygonQuantity.Diagonal.ordinal()).getNode(0));

                    resetFormulas(row, new int[]{CubeQuantity.SideLength.ordinal()});

                    setCell(row, sheet.getCell(RegularPolygonQuantity.Diagonal.ordinal()));

                    copyResultsWithDefault(row, sheet.getResult(RegularPolygonQuantity.Diagonal.ordinal()), 0);

                    endEdit(row);
                }
            }
        }
    }

    public void derivePerimeter()
    {
        if (sideLength != null)
        {
            ensureSheet();

            if (sheet != null)
            {
                int row = CubeQuantity.PerimeterBase.ordinal();

                // The base perimeter of the cube is the perimeter of the square face and ends up
                // in the inherited first slot through setCell.
                sheet.createResult(RegularPolygonQuantity.Side.ordinal(), sideLength);

                if (sheet.getCell(RegularPolygonQuantity.Perimeter.ordinal()) != null)
                {
                    beginEdit(row);

                    getResult(row).addNode(sheet.getResult(RegularPolygonQuantity.Perimeter.ordinal()).getNode(0));

                    resetFormulas(row, new int[]{CubeQuantity.SideLength.ordinal()});

                    setCell(row, sheet.getCell(RegularPolygonQuantity.Perimeter.ordinal()));

                    copyResultsWithDefault(row, sheet.getResult(RegularPolygonQuantity.Perimeter.ordinal()), 0);

                    endEdit(row);
                }
            }
        }
    }

    public void deriveSideFromSpaceDiagonal()
    {
        if (spaceDiagonal != null)
        {
            int row = CubeQuantity.SideLength.ordinal();

            beginEdit(row);

            getResult(row).addNode(new TokenNode(builder.sideLengthFromSpaceDiagonal()));

            resetFormulas(row, new int[]{CubeQuantity.SpaceDiagonal.ordinal()});

            getResult(row).addNode(new TokenNode(builder.sideLengthFromSpaceDiagonal(spaceDiagonal)));
            // Multiplies the diagonal by the same MathUtils.makeFraction(3, 1) factor used in
            // deriveSpaceDiagonal and then by 1/3.
            sideLength = Sum.product(Sum.product(spaceDiagonal, MathUtils.makeFraction(3, 1)), new Fraction2(1, 3));
            getResult(row).addNode(new TokenNode(builder.format(row, sideLength)));

            endEdit(row);
        }
    }

    public void deriveSideFromArea()
    {
        // The total area is kept in the inherited second slot, so that is the value tested and
        // read here.
        if (second != null)
        {
            int row = CubeQuantity.SideLength.ordinal();

            beginEdit(row);

            getResult(row).addNode(new TokenNode(builder.sideLengthFromArea()));

            resetFormulas(row, new int[]{CubeQuantity.Area.ordinal()});

            // a = (S / 6)^(1/2)
            getResult(row).addNode(new TokenNode(builder.sideLengthFromArea(second)));
            // Sum is built from a copy of the area with the division operator and a fraction of 1/2.
            // The coefficient 6 is then appended as a further operand, and simplify normalises the
            // result. The line shown to the user is the one from builder.sideLengthFromArea, not this
            // tree.
            sideLength = new Sum(second.copy(), Sum.Operator.Division, new Fraction(1, 2));
            ((Sum) sideLength).addOperand(new Fraction2(6));
            sideLength.simplify();

            getResult(row).addNode(new TokenNode(builder.format(row, sideLength)));
            endEdit(row);
        }
    }

    public void deriveSideFromVolume()
    {
        if (volume != null)
        {
            int row = CubeQuantity.SideLength.ordinal();

            beginEdit(row);

            getResult(row).addNode(new TokenNode(builder.sideLengthFromVolume()));

            resetFormulas(row, new int[]{CubeQuantity.Volume.ordinal()});

            // a = V^(1/3)
            getResult(row).addNode(new TokenNode(builder.sideLengthFromVolume(volume)));
            // Raises the volume to the power 1/3: with V = 8 the side is 2.
            sideLength = Sum.scale(volume, new Fraction(1, 3));

            getResult(row).addNode(new TokenNode(builder.format(row, sideLength)));
            endEdit(row);
        }
    }

    public void deriveSideFromFaceDiagonal()
    {
        if (faceDiagonal != null)
        {
            ensureSheet();

            if (sheet != null)
            {
                int row = CubeQuantity.SideLength.ordinal();

                // Runs the square solver the other way: the diagonal is entered and the side is
                // read back; if the sheet yields no side, SideLength stays unset.
                sheet.createResult(RegularPolygonQuantity.Diagonal.ordinal(), faceDiagonal);

                if (sheet.getCell(RegularPolygonQuantity.Side.ordinal()) != null)
                {
                    beginEdit(row);

                    getResult(row).addNode(sheet.getResult(RegularPolygonQuantity.Side.ordinal()).getNode(0));

                    resetFormulas(row, new int[]{CubeQuantity.FaceDiagonal.ordinal()});

                    setCell(row, sheet.getCell(RegularPolygonQuantity.Side.ordinal()));

                    copyResultsWithDefault(row, sheet.getResult(RegularPolygonQuantity.Side.ordinal()), 0);

                    endEdit(row);
                }
            }
        }
    }

    public void deriveSideFromFaceArea()
    {
        if (faceArea != null)
        {
            ensureSheet();

            if (sheet != null)
            {
                int row = CubeQuantity.SideLength.ordinal();

                // Entering the face area makes the sheet solve for its side, which is the cube
                // edge.
                sheet.createResult(RegularPolygonQuantity.Area.ordinal(), faceArea);

                if (sheet.getCell(RegularPolygonQuantity.Side.ordinal()) != null)
                {
                    beginEdit(row);

                    getResult(row).addNode(sheet.getResult(RegularPolygonQuantity.Side.ordinal()).getNode(0));

                    resetFormulas(row, new int[]{CubeQuantity.FaceArea.ordinal()});

                    setCell(row, sheet.getCell(RegularPolygonQuantity.Side.ordinal()));

                    copyResultsWithDefault(row, sheet.getResult(RegularPolygonQuantity.Side.ordinal()), 0);

                    endEdit(row);
                }
            }
        }
    }

    public void deriveSideFromPerimeter()
    {
        // first holds the PerimeterBase row; its value is handed to the sheet as the square's
        // perimeter.
        if (first != null)
        {
            ensureSheet();

            if (sheet != null)
            {
                int row = CubeQuantity.SideLength.ordinal();

                sheet.createResult(RegularPolygonQuantity.Perimeter.ordinal(), first);

                if (sheet.getCell(RegularPolygonQuantity.Side.ordinal()) != null)
                {
                    beginEdit(row);

                    getResult(row).addNode(sheet.getResult(RegularPolygonQuantity.Side.ordinal()).getNode(0));

                    resetFormulas(row, new int[]{CubeQuantity.PerimeterBase.ordinal()});

                    setCell(row, sheet.getCell(RegularPolygonQuantity.Side.ordinal()));

                    copyResultsWithDefault(row, sheet.getResult(RegularPolygonQuantity.Side.ordinal()), 0);

                    endEdit(row);
                }
            }
        }
    }

    public void deriveRadius(CubeQuantity rootQuantity)
    {
        CubeQuantity sourceQuantity;
        Expression source;

        // Inradius is half the side and Circumradius half the space diagonal; any root other than
        // Inradius takes SpaceDiagonal as its source.
        sourceQuantity = rootQuantity == CubeQuantity.Inradius
                ? CubeQuantity.SideLength
                : CubeQuantity.SpaceDiagonal;

        // Read through getCell so the source can be an own field or an inherited slot alike; a
        // null source leaves the row untouched.
        source = getCell(sourceQuantity.ordinal());

        if (source != null)
        {
            int row = rootQuantity.ordinal();

            beginEdit(row);

            getResult(row).addNode(new TokenNode(builder.radiusFormula(row)));

            resetFormulas(row, new int[]{sourceQuantity.ordinal()});

            // r = a/2
            // R = d/2
            getResult(row).addNode(new TokenNode(builder.radiusFormula(row, source)));
            // With a = 4 the inradius is 4 * 1/2 = 2.
            Expression radius = Sum.product(source, new Fraction2(1, 2));

            getResult(row).addNode(new TokenNode(builder.format(row, radius)));
            // Stored through setCell because the target row depends on rootQuantity.
            setCell(row, radius);

            endEdit(row);
        }
    }

    public void deriveSideFromRadius(CubeQuantity rootQuantity)
    {
        CubeQuantity sourceQuantity;
        Expression source;

        // Inverse of deriveRadius: SideLength is rebuilt from Inradius, and any other root from
        // Circumradius.
        sourceQuantity = rootQuantity == CubeQuantity.SideLength
            ? CubeQuantity.Inradius
            : CubeQuantity.Circumradius;

        source = getCell(sourceQuantity.ordinal());

        if (source != null)
        {
            int row = rootQuantity.ordinal();

            beginEdit(row);

            getResult(row).addNode(new TokenNode(builder.diameterFormula(row)));

            resetFormulas(row, new int[]{sourceQuantity.ordinal()});

            // a = 2r
            // d = 2R
            getResult(row).addNode(new TokenNode(builder.diameterFormula(row, source)));
            // With r = 1.5 the side is 1.5 * 2 = 3; in the SpaceDiagonal case the diameter of the
            // circumscribed sphere is stored as the diagonal.
            Expression radius = Sum.product(source, new Fraction2(2));

            getResult(row).addNode(new TokenNode(builder.format(row, radius)));
            setCell(row, radius);

            endEdit(row);
        }
    }

    @Override
    public ArrayList<NodeGroup> getSummaryCells()
    {
        // Builds five named groups of formula templates without substituted values, so the summary
        // does not depend on the current inputs.
        ArrayList<NodeGroup> nodes = new ArrayList<>();
        NodeGroup group;

        group = new NodeGroup();
        group.setName(Translator.translate("Wzory podstawowe"));
        group.addNode(new TokenNode(builder.volumeFormula()));
        group.addNode(new TokenNode(builder.areaFormula()));
        group.addNode(new TokenNode(builder.spaceDiagonalFormula()));
        nodes.add(group);

        // Makes sure the sheet exists for its formula set; when one already exists this call also
        // clears it.
        ensureSheet();

        group = new NodeGroup();
        group.setName(Translator.translate("Ściana"));
        group.addNode(new TokenNode(sheet.getFormulas().areaFromSide()));
        group.addNode(new TokenNode(sheet.getFormulas().perimeter()));
        group.addNode(new TokenNode(sheet.getFormulas().diagonal(), 1));
        group.addNode(new TokenNode(sheet.getFormulas().sideFromDiagonal()));
        group.addNode(new TokenNode(sheet.getFormulas().sideFromPerimeter()));
        group.addNode(new TokenNode(sheet.getFormulas().sideFromArea()));
        nodes.add(group);

        group = new NodeGroup();
        group.setName(Translator.translate("Kula wpisana"));
        group.addNode(new TokenNode(builder.radiusFormula(CubeQuantity.Inradius.ordinal())));
        group.addNode(new TokenNode(builder.diameterFormula(CubeQuantity.SideLength.ordinal())));
        nodes.add(group);

        group = new NodeGroup();
        group.setName(Translator.translate("Kula opisana"));
        group.addNode(new TokenNode(builder.radiusFormula(CubeQuantity.Circumradius.ordinal())));
        group.addNode(new TokenNode(builder.diameterFormula(CubeQuantity.SpaceDiagonal.ordinal())));
        nodes.add(group);

        group = new NodeGroup();
        group.setName(Translator.translate("Wzory uzupełniające"));
        group.addNode(new TokenNode(builder.sideLengthFromVolume()));
        group.addNode(new TokenNode(builder.sideLengthFromArea()));
        group.addNode(new TokenNode(builder.sideLengthFromSpaceDiagonal()));
        nodes.add(group);

        return nodes;
    }

    /**
     * Creates the face solver if needed, otherwise clears it
     */
    private void ensureSheet()
    {
        // On first use the square solver's store copies its Side, Area and Diagonal entries from
        // the cube's SideLength, FaceArea and FaceDiagonal entries, while Perimeter is left as
        // PolygonFormulas.createSymbols provides it.
        if (sheet == null)
        {
            CellStore sheetData;

            sheetData = PolygonFormulas.createSymbols();
            sheetData.putEntry(RegularPolygonQuantity.Side.ordinal(), data.getEntry(CubeQuantity.SideLength.ordinal()));
            sheetData.putEntry(RegularPolygonQuantity.Area.ordinal(), data.getEntry(CubeQuantity.FaceArea.ordinal()));
            sheetData.putEntry(RegularPolygonQuantity.Diagonal.ordinal(), data.getEntry(CubeQuantity.FaceDiagonal.ordinal()));
            sheet = new SquareFigure(sheetData);
        }
        else
        {
            // Clearing an existing sheet means each delegated derivation starts from the single
            // value it enters, not from values left by an earlier call.
            sheet.clearAll();
        }
    }

    @Override
    public boolean supportsEdit()
    {
        return true;
    }
}

/*
 * Computes the dimensions of a regular hexagon from whichever of them the user enters: side,
 * perimeter, area, both diagonals, inradius and circumradius. It keeps one Expression per row and
 * records, for each derived row, the formula text, the substituted formula and the result. Rows
 * are addressed by RegularPolygonParameter ordinals; perimeter is kept in the inherited first
 * field and area in second. createResult validates an entry and stores it through a setter that
 * reports the change to the base class. invalidate then repeatedly fills missing rows with the
 * side as the hub: a known row yields the side, and the side yields the other rows.
 * HexagonFormulas supplies all displayed formula text from the same cell store and labels.
 */
package app.geometry;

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

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Kalkulator dla sześciokąta foremnego.
 */
public class HexagonCalculator extends ShapeTaskBase {
    
    /**
     * Wzory.
     */
    private HexagonFormulas formulas;
    
    /**
     * Bok.
     */
    private Expression side;
    
    /**
     * Dłuższa przekątna.
     */
    private Expression diagonalLong;
    
    /**
     * Krótsza przekątna.
     */
    private Expression diagonalShort;
    
    /**
     * Promień okręgu wpisanego.
     */
    private Expression inradius;
    
    /**
     * Promień okręgu opisanego.
     */
    private Expression circumradius;
    
    /**
     * Tworzy nowy kalkulator.
     */
    public HexagonCalculator() {
        // Delegates to the single-argument constructor with the store built by
        // HexagonFormulas.createFormulas(), so a calculator made without arguments still ends up
        // with the Polish label map.
        this(HexagonFormulas.createFormulas());
    }
    
    /**
     * Tworzy nowy kalkulator.
     * @param data magazyn komórek.
     */
    public HexagonCalculator(CellStore data) {
        // When no label map is given, the Polish labels from HexagonFormulas are used.
        this(data, HexagonFormulas.getPolishLabels());
    }
    
    
    /**
     * Tworzy nowy kalkulator.
     * @param labels mapa z etykietami.
     * @param data magazyn komórek.
     */
    public HexagonCalculator(CellStore data, LinkedHashMap<Integer,String> labels) {
        // data and labels must be assigned before HexagonFormulas is constructed, because it is
        // built from these two fields and would otherwise receive whatever they held before.
        this.data = data;
        this.labels = labels;
        this.formulas = new HexagonFormulas(this.data, this.labels);
    }

    @Override
    public String getTitle() {
        // The Polish title is the lookup key passed to Translator, not a displayed literal.
        return Translator.translate("Sześciokąt foremny");
    }

    @Override
    public ShapeType getKeys() {
        return ShapeType.Hexagon;
    }
    
    /**
     * Zwraca wzory do kalkulatora.
     * @return wzory do kalkulatora.
     */
    public HexagonFormulas getFormulas() {
        return formulas;
    }
    
    /**
     * Zwraca wartość boku.
     * @return wartość boku.
     */
    public Expression getSide() {
        return side;
    }

    /**
     * Ustawia wartość boku.
     * @param value wartość boku.
     */
    public void setSide(Expression value) {
        // The previous value is read before it is overwritten, so setInputWithChange gets both the
        // new and the old value for the Side row; setCell, by contrast, assigns with no such call.
        Expression oldSide = this.side;
        this.side = value;
        setInputWithChange(RegularPolygonParameter.Side.ordinal(), this.side, oldSide);
    }
    
    /**
     * Zwraca wartość dłuższej przekątnej.
     * @return wartość dłuższej przekątnej.
     */
    public Expression getDiagonalLong() {
        return diagonalLong;
    }

    /**
     * Ustawia wartość dłuższej przekątnej.
     * @param value wartość dłuższej przekątnej.
     */
    public void setDiagonalLong(Expression value) {
        // Same old-then-new order as setSide, reported under the DiagonalLong row.
        Expression oldDiagonalLong = this.diagonalLong;
        this.diagonalLong = value;
        setInputWithChange(RegularPolygonParameter.DiagonalLong.ordinal(), this.diagonalLong, oldDiagonalLong);
    }
    
    /**
     * Zwraca wartość krótszej przekątnej.
     * @return wartość krótszej przekątnej.
     */
    public Expression getDiagonalShort() {
        return diagonalShort;
    }

    /**
     * Ustawia wartość krótszej przekątnej.
     * @param value wartość krótszej przekątnej.
     */
    public void setDiagonalShort(Expression value) {
        Expression oldDiagonalShort = this.diagonalShort;
        this.diagonalShort = value;
        setInputWithChange(RegularPolygonParameter.DiagonalShort.ordinal(), this.diagonalShort, oldDiagonalShort);
    }
    
    /**
     * Zwraca wartość promienia okręgu wpisanego.
     * @return wartość promienia okręgu wpisanego.
     */
    public Expression getInradius() {
        return inradius;
    }

    /**
     * Ustawia wartość promienia okręgu wpisanego.
     * @param value wartość promienia okręgu wpisanego.
     */
    public void setInradius(Expression value) {
        Expression oldInradius = this.inradius;
        this.inradius = value;
        setInputWithChange(RegularPolygonParameter.Inradius.ordinal(), this.inradius, oldInradius);
    }
    
    /**
     * Zwraca wartość promienia okręgu opisanego.
     * @return wartość promienia okręgu opisanego.
     */
    public Expression getCircumradius() {
        return circumradius;
    }

    /**
     * Ustawia wartość promienia okręgu opisanego.
     * @param value wartość promienia okręgu opisanego.
     */
    public void setCircumradius(Expression value) {
        // Same pattern for the circumradius, which deriveRadii otherwise keeps equal to the side.
        Expression oldCircumradius = this.circumradius;
        this.circumradius = value;
        setInputWithChange(RegularPolygonParameter.Circumradius.ordinal(), this.circumradius, oldCircumradius);
    }
    
    @Override
    public void setFirst(Expression value) {
        // Perimeter lives in the inherited first field, so its old value must be captured before
        // super.setFirst replaces it; the change is then reported under the Perimeter row.
        Expression oldFirst = this.first;
        super.setFirst(value);
        setInputWithChange(RegularPolygonParameter.Perimeter.ordinal(), this.first, oldFirst);
    }

    @Override
    public void setSecond(Expression value) {
        // Area lives in the inherited second field; the old value is taken before super.setSecond
        // for the same reason.
        Expression oldSecond = this.second;
        super.setSecond(value);
        setInputWithChange(RegularPolygonParameter.Area.ordinal(), this.second, oldSecond);
    }
    
    @Override
    public void clearAll() {
        // Only the hexagon-specific fields are nulled here; perimeter and area sit in first and
        // second, and super.clearAll() runs afterwards for the inherited state.
        this.side = null;
        this.diagonalLong = null;
        this.diagonalShort = null;
        this.inradius = null;
        this.circumradius = null;
        super.clearAll();
    }

    @Override
    public void setCell(int index, Expression value) {
        // index is a RegularPolygonParameter ordinal; one outside values() throws
        // ArrayIndexOutOfBoundsException. The field is written directly, without
        // setInputWithChange, and deriveRadii relies on this to store derived values silently.
        RegularPolygonParameter inputCell = RegularPolygonParameter.values()[index];
        switch (inputCell) {
            case Side: 
                this.side = value;
                break;
            case Area: 
                this.second = value;
                break;
            case Perimeter: 
                this.first = value;
                break;
            case DiagonalLong: 
                this.diagonalLong = value;
                break;
            case DiagonalShort: 
                this.diagonalShort = value;
                break;
            case Inradius: 
                this.inradius = value;
                break;
            case Circumradius: 
                this.circumradius = value;
                break;
        }
    }

    @Override
    public Validation createResult(int index, Expression value) {
        // An invalid index fails on this lookup before anything is validated or stored.
        RegularPolygonParameter inputCell = RegularPolygonParameter.values()[index];
        Validation valid = null;
        
        // Values for which hasContent is false skip recalculation and validation and go straight
        // to the setter, so clearing a row is accepted; valid then stays null.
        if(hasContent(value)) {
            recalculateRow(index);
            valid = validateValue(index, value);
            // On any error the Validation is returned and the field keeps its old value; the
            // method returns null only after the value has been stored.
            if(valid.hasErrors()) {
                return valid;
            }
        }
        
        // Stored through the reporting setters rather than setCell, so the base class receives the
        // old and new value of the edited row.
        switch (inputCell) {
            case Side: 
                setSide(value);
                break;
            case Area:
                setSecond(value);
                break;
            case Perimeter:
                setFirst(value);
                break;
            case DiagonalLong:
                setDiagonalLong(value);
                break;
            case DiagonalShort: 
                setDiagonalShort(value);
                break;
            case Inradius: 
                setInradius(value);
                break;
            case Circumradius: 
                setCircumradius(value);
                break;
        }
        return null;
    }
    
    private Validation validateValue(int index, Expression value) {
        // The Validation is bound to the edited row index and its cell from the store, so any
        // message refers to that row.
        Validation validation = new Validation(index, data.getCell(index));
        Bounds bounds = new Bounds(value.evaluate());
        // When the evaluated bounds carry an unrepresentable scale, a translated "invalid value"
        // error is added and no range check is made.
        if(MathUtils.isUnrepresentable(bounds.getScale())) {
            validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
        } else {
            // A scale of zero or less forces the lower bound to an inclusive 0 before checkRange;
            // any other scale leaves the bounds from evaluate() as they are.
            if(bounds.getScale() <= 0) {
                bounds.setMin(0);
                bounds.setMinInclusive(true);
            }
            checkRange(validation, bounds.getMin(), bounds.isMinInclusive(), 
                                   bounds.getMax(), bounds.isMaxInclusive());
        }
        
        return validation;
    }

    @Override
    public void clearCaches() {
        // Each row listed in dirtyRows has its field dropped, so derived values are rebuilt on the
        // next invalidate, while rows not marked dirty keep their values.
        for(Integer row : dirtyRows) {
            RegularPolygonParameter inputCell = RegularPolygonParameter.values()[row];
            switch(inputCell) {
                case Side: 
                    this.side = null; 
                    break;
                case Area: 
                    this.second = null; 
                    break;
                case Perimeter: 
                    this.first = null; 
                    break;
                case DiagonalLong: 
                    this.diagonalLong = null; 
                    break;
                case DiagonalShort: 
                    this.diagonalShort = null; 
                    break;
                case Inradius: 
                    this.inradius = null; 
                    break;
                case Circumradius: 
                    this.circumradius = null; 
                    break;
            }
        }
        super.clearCaches();
    }
    
    @Override
    public Expression getCell(int index) {
        // Returns null for any row whose field has neither been set nor derived.
        Expression value = null;
        RegularPolygonParameter inputCell = RegularPolygonParameter.values()[index];
        switch(inputCell) {
            case Side: 
                value = this.getSide();
                break;
            case Area:
                value = this.getSecond();
                break;
            case Perimeter:
                value = this.getFirst();
                break;
            case DiagonalLong:
                value = this.getDiagonalLong();
                break;
            case DiagonalShort: 
                value = this.getDiagonalShort();
                break;
            case Inradius: 
                value = this.getInradius();
                break;
            case Circumradius: 
                value = this.getCircumradius();
                break;
        }
        return value;
    }

    @Override
    protected void invalidate() {
        // recomputeInputs runs before inputRows is read to seed the working list.
        recomputeInputs();
        
        // Both lists are cloned so that rows added to availableCells during derivation never alter
        // inputRows or dirtyRows; duplicates in the working list are harmless because it is only
        // queried with contains.
        ArrayList<Integer> availableCells = (ArrayList<Integer>)inputRows.clone();
        availableCells.addAll((ArrayList<Integer>)dirtyRows.clone());
        boolean changed;
        // tryDerive does not add the row it derives to availableCells; only the merge of dirtyRows
        // at the end of a pass can. Rows that depend on a newly derived side are therefore filled
        // in a later pass, and the loop stops after a pass in which no tryDerive succeeds.
        do {
            changed = false;
            // deriveRadii runs both before and after the side step. A known circumradius can thus
            // give the side before tryDerive checks for it, and a side that has become available
            // is copied to the circumradius.
            deriveRadii(availableCells);
            // Example: only perimeter 12 entered. Pass one derives side 2 and marks it dirty. Once
            // the merge makes the side available, pass two copies it to the circumradius and
            // derives area, perimeter-independent diagonals (long 4) and inradius. A pass deriving
            // nothing then ends the loop.
            if(tryDerive(RegularPolygonParameter.Side, availableCells)) { changed = true; markDirty(RegularPolygonParameter.Side.ordinal()); }
            deriveRadii(availableCells);
            if(tryDerive(RegularPolygonParameter.Area, availableCells)) { changed = true; markDirty(RegularPolygonParameter.Area.ordinal()); }
            if(tryDerive(RegularPolygonParameter.Perimeter, availableCells)) { changed = true; markDirty(RegularPolygonParameter.Perimeter.ordinal()); }
            if(tryDerive(RegularPolygonParameter.DiagonalLong, availableCells)) { changed = true; markDirty(RegularPolygonParameter.DiagonalLong.ordinal()); }
            if(tryDerive(RegularPolygonParameter.DiagonalShort, availableCells)) { changed = true; markDirty(RegularPolygonParameter.DiagonalShort.ordinal()); }
            // The circumradius has no tryDerive step; deriveRadii alone links it to the side.
            if(tryDerive(RegularPolygonParameter.Inradius, availableCells)) { changed = true; markDirty(RegularPolygonParameter.Inradius.ordinal()); }
            // Rows marked dirty in this pass become available to the next one.
            availableCells.addAll((ArrayList<Integer>)dirtyRows.clone());
        } while(changed);
    }
    
    private boolean tryDerive(RegularPolygonParameter cell, ArrayList<Integer> availableCells) {
        boolean result = false;
        // A row already available is never rederived, so entered values take precedence over
        // derived ones.
        if(availableCells.contains(cell.ordinal())) {
            return result;
        }
        // Side sources are tried in a fixed order: perimeter, long diagonal, short diagonal,
        // inradius, area. The first available one wins, so with both perimeter and area entered
        // the side comes from the perimeter. result is true whenever the source row is listed,
        // even if the derive method then returns early on a null field.
        switch (cell) {
            case Side: 
                if(availableCells.contains(RegularPolygonParameter.Perimeter.ordinal())) {
                    deriveSideFromPerimeter();
                    result = true;
                }
                else if(availableCells.contains(RegularPolygonParameter.DiagonalLong.ordinal())) {
                    deriveSideFromLongDiagonal();
                    result = true;
                }
                else if(availableCells.contains(RegularPolygonParameter.DiagonalShort.ordinal())){
                    deriveSideFromShortDiagonal();
                    result = true;
                }
                else if(availableCells.contains(RegularPolygonParameter.Inradius.ordinal())) {
                    deriveSideFromInradius();
                    result = true;
                }
                else if(availableCells.contains(RegularPolygonParameter.Area.ordinal())) {
                    deriveSideFromArea();
                    result = true;
                }
                break;
            // Every other row in this switch is derived from the side alone.
            case Area: 
                if(availableCells.contains(RegularPolygonParameter.Side.ordinal())) {
                    deriveAreaFromSide();
                    result = true;
                }
                break;
            case Perimeter:
                 if(availableCells.contains(RegularPolygonParameter.Side.ordinal())){
                    derivePerimeterFromSide();
                    result = true;
                }
                 break;
            case DiagonalLong: 
                if(availableCells.contains(RegularPolygonParameter.Side.ordinal())){
                    deriveLongDiagonalFromSide();
                    result = true;
                }
                break;
            case DiagonalShort: 
                if(availableCells.contains(RegularPolygonParameter.Side.ordinal())) {
                    deriveShortDiagonalFromSide();
                    result = true;
                }
                break;
            case Inradius: 
                if(availableCells.contains(RegularPolygonParameter.Side.ordinal())) {
                    deriveInradiusFromSide();
                    result = true;
                }
                break;
        }
        
        return result;
    }
    
    /**
     * Wylicza promień okręgu opisanego na podstawie boku lub odwrotnie.
     * @param availableCells dostępne komórki.
     */
    private void deriveRadii(ArrayList<Integer> availableCells) {
        // For a regular hexagon the circumradius equals the side, so the value is copied in
        // whichever direction is missing. Nothing happens when both rows or neither are available.
        if(availableCells.contains(RegularPolygonParameter.Side.ordinal()) 
            && !availableCells.contains(RegularPolygonParameter.Circumradius.ordinal())) {    
            int resultCell = RegularPolygonParameter.Circumradius.ordinal();
        
            // setCell stores the same Expression object in both fields and does not call
            // setInputWithChange.
            setCell(resultCell, this.getCell(RegularPolygonParameter.Side.ordinal()));
            // Added to availableCells at once, unlike tryDerive results, so later steps of the
            // same pass can use it.
            availableCells.add(resultCell);
            markDirty(resultCell);

            beginEdit(resultCell);
            // The displayed derivation is two tokens: the Circumradius entry formatted against the
            // Side row, then the copied value formatted for the target entry.
            this.getResult(resultCell).addNode(new TokenNode(formulas.format(data.getEntry(RegularPolygonParameter.Circumradius.ordinal()), RegularPolygonParameter.Side.ordinal())));
            this.getResult(resultCell).addNode(new TokenNode(formulas.format(data.getEntry(resultCell), this.getCell(resultCell))));
            endEdit(resultCell);
        } else if(availableCells.contains(RegularPolygonParameter.Circumradius.ordinal()) 
            && !availableCells.contains(RegularPolygonParameter.Side.ordinal())) {
            int resultCell = RegularPolygonParameter.Side.ordinal();
            
            // Mirror case: a known circumradius gives the side directly, so the Side step of
            // tryDerive in the same pass finds the side available and is skipped.
            setCell(resultCell, this.getCell(RegularPolygonParameter.Circumradius.ordinal()));
            availableCells.add(resultCell);
            markDirty(resultCell);

            beginEdit(resultCell);
            this.getResult(resultCell).addNode(new TokenNode(formulas.format(data.getEntry(RegularPolygonParameter.Side.ordinal()), RegularPolygonParameter.Circumradius.ordinal())));
            this.getResult(resultCell).addNode(new TokenNode(formulas.format(data.getEntry(resultCell), this.getCell(resultCell))));
            endEdit(resultCell);
        }
    }
    
    /**
     * Oblicza bok na podstawie obwodu.
     */
    public void deriveSideFromPerimeter()
    {
        // Without a perimeter nothing is written, not even the formula text for the Side row.
        if(first == null) {
            return;
        }
        
        int resultCell = RegularPolygonParameter.Side.ordinal();
        // Every derive method fills its row in the same order between beginEdit and endEdit:
        // general formula text, resetFormulas with the source row, the formula with the source
        // value substituted, then the formatted result. The result token comes last because it
        // needs the field computed first.
        beginEdit(resultCell);
        this.getResult(resultCell).addNode(new TokenNode(formulas.sideFromPerimeterText()));
        resetFormulas(resultCell, RegularPolygonParameter.Perimeter.ordinal());
        this.getResult(resultCell).addNode(new TokenNode(formulas.sideFromPerimeter(this.first)));
        
        // a = P / 6; a perimeter of 12 gives side 2.
        this.side = Sum.product(this.first, new Fraction2(1, 6));
        
        this.getResult(resultCell).addNode(new TokenNode(formulas.format(resultCell, this.side)));
        endEdit(resultCell);
    }
    
    /**
     * Oblicza bok na podstawie pola powierzchni.
     */
    public void deriveSideFromArea() {
        if(second == null) {        
            return;
        }
        
        int resultCell = RegularPolygonParameter.Side.ordinal();
        beginEdit(resultCell);
        this.getResult(resultCell).addNode(new TokenNode(formulas.sideFormulaText()));
        resetFormulas(resultCell, RegularPolygonParameter.Area.ordinal());
        
        this.getResult(resultCell).addNode(new TokenNode(formulas.sideFormula(this.second)));
        
        // a = (2 * sqrt(3) * S / 9)^(1/2)
        this.side = Sum.product(this.second, Sum.product(new Fraction2(new Fraction(3), new Fraction(1, 2)), new Fraction2(2, 9)));
        // Sum.scale with 1/2 takes the square root of the product above. For example, area 6√3
        // gives 2√3·6√3/9 = 4, so the side is 2.
        this.side = Sum.scale(this.side, new Fraction(1, 2));
        
        this.getResult(resultCell).addNode(new TokenNode(formulas.format(resultCell, this.side)));
        endEdit(resultCell);
    }
    
    /**
     * Oblicza bok na podstawie promienia koła wpisanego.
     */
    public void deriveSideFromInradius() {
        if(inradius == null) {
            return;
        }
        
        int sideCell = RegularPolygonParameter.Side.ordinal();
        beginEdit(sideCell);
        this.getResult(sideCell).addNode(new TokenNode(formulas.sideFromInradiusText()));
        resetFormulas(sideCell, RegularPolygonParameter.Inradius.ordinal());
        
        // Following the formula below, an inradius of √3 gives 2√3·√3/3 = 2 as the side.
        this.getResult(sideCell).addNode(new TokenNode(formulas.sideFromInradius(this.inradius)));

        //a = 2 * sqrt(3) * r / 3;
        this.side = Sum.product(this.inradius, Sum.product(new Fraction2(new Fraction(3), new Fraction(1, 2)), new Fraction2(2, 3)));
        
        this.getResult(sideCell).addNode(new TokenNode(formulas.format(sideCell, this.side)));
        endEdit(sideCell);
    }
    
    /**
     * Oblicza bok na podstawie krótszej przekątnej.
     */
    public void deriveSideFromShortDiagonal() {
        if(this.diagonalShort == null) {
            return;  
        }
        
        int sideCell = RegularPolygonParameter.Side.ordinal();
        beginEdit(sideCell);
        this.getResult(sideCell).addNode(new TokenNode(formulas.sideFromShortDiagonalText()));
        resetFormulas(sideCell, RegularPolygonParameter.DiagonalShort.ordinal());
        
        // Following a = √3·d/3, a short diagonal of 3 gives side √3.
        this.getResult(sideCell).addNode(new TokenNode(formulas.sideFromShortDiagonal(this.diagonalShort)));
        
        //a = sqrt(3) * diagonalShort / 3
        this.side = Sum.product(this.diagonalShort, Sum.product(new Fraction2(new Fraction(3), new Fraction(1, 2)), new Fraction2(1, 3)));
        
        this.getResult(sideCell).addNode(new TokenNode(formulas.format(sideCell, this.side)));
        endEdit(sideCell);
    }
     
    /**
     * Oblicza bok na podstawie dłuższej przekątnej.
     */
    public void deriveSideFromLongDiagonal() {
        if(this.diagonalLong == null) {
            return;
        }
        
        int sideCell = RegularPolygonParameter.Side.ordinal();
        beginEdit(sideCell);
        this.getResult(sideCell).addNode(new TokenNode(formulas.sideFromLongDiagonalText()));
        resetFormulas(sideCell, RegularPolygonParameter.DiagonalLong.ordinal());
        
        this.getResult(sideCell).addNode(new TokenNode(formulas.sideFromLongDiagonal(this.diagonalLong)));
        
        // a = D / 2; a long diagonal of 10 gives side 5.
        this.side = Sum.product(this.diagonalLong, new Fraction2(1, 2));
        
        this.getResult(sideCell).addNode(new TokenNode(formulas.format(sideCell, this.side)));
        endEdit(sideCell);
    }
    
    /**
     * Oblicza obwód na podstawie boku.
     */
    public void derivePerimeterFromSide() {
        // Called from tryDerive only when the Side row is available; the null check still covers a
        // side that is listed but unset.
        if(this.side == null) {
            return;
        }
        
        int resultCell = RegularPolygonParameter.Perimeter.ordinal();
        
        beginEdit(resultCell);
        this.getResult(resultCell).addNode(new TokenNode(formulas.perimeterFormulaText()));
        resetFormulas(resultCell, RegularPolygonParameter.Side.ordinal());
        this.getResult(resultCell).addNode(new TokenNode(formulas.perimeterFormula(this.side)));
        
        // P = 6a; side 5 gives perimeter 30, the reverse of deriveSideFromPerimeter.
        this.first = Sum.product(this.side, new Fraction2(6));
        
        this.getResult(resultCell).addNode(new TokenNode(formulas.format(resultCell, this.first)));
        endEdit(resultCell);
    }
    
    /**
     * Oblicza pole na podstawie boku.
     */
    public void deriveAreaFromSide() {
        if(side == null) {
            return;
        }
        
        int areaCell = RegularPolygonParameter.Area.ordinal(); 
        
        beginEdit(areaCell);
        getResult(areaCell).addNode(new TokenNode(formulas.areaFormulaText()));
        resetFormulas(areaCell, RegularPolygonParameter.Side.ordinal());
        // Sum.scale with 2 squares the side before the constant factor is applied: side 2 gives
        // 3√3·4/2 = 6√3, which deriveSideFromArea turns back into 2.
        getResult(areaCell).addNode(new TokenNode(formulas.areaFormula(this.side)));
        
        //S = 3 * sqrt(3) * a^2 / 2
        this.second = Sum.product(Sum.scale(this.side, new Fraction(2)), Sum.product(new Fraction2(new Fraction(3), new Fraction(1, 2)), new Fraction2(3, 2)));
        
        getResult(areaCell).addNode(new TokenNode(formulas.format(areaCell, this.second)));
        endEdit(areaCell);
    }
    
    /**
     * Oblicza promień okręgu wpisanego na podstawie boku.
     */
    public void deriveInradiusFromSide() {
        // Like the other side-based methods, this leaves the Inradius row untouched while no side
        // exists.
        if(side == null) {
            return;
        }
        
        int inradiusCell = RegularPolygonParameter.Inradius.ordinal(); 
        
        beginEdit(inradiusCell);
        getResult(inradiusCell).addNode(new TokenNode(formulas.inradiusFormulaText()));
        resetFormulas(inradiusCell, RegularPolygonParameter.Side.ordinal());
        
        getResult(inradiusCell).addNode(new TokenNode(formulas.inradiusFormula(this.side)));
        
        this.inradius = Sum.product(this.side, Sum.product(MathUtils.makeFraction(3, 1), new Fraction2(1, 2) ));

        getResult(inradiusCell).addNode(new TokenNode(formulas.format(inradiusCell, this.inradius)));
        endEdit(inradiusCell);
    }
       
    /**
     * Oblicza krótszą przekątną na podstawie boku.
     */
    public void deriveShortDiagonalFromSide() {
        if(this.side == null) {
            return;
        }
        
        int shortDiagonalCell = RegularPolygonParameter.DiagonalShort.ordinal();
        
        beginEdit(shortDiagonalCell);
        this.getResult(shortDiagonalCell).addNode(new TokenNode(formulas.shortDiagonalFormulaText()));
        resetFormulas(shortDiagonalCell, RegularPolygonParameter.Side.ordinal());
        this.getResult(shortDiagonalCell).addNode(new TokenNode(formulas.shortDiagonalFormula(this.side)));
        
        this.diagonalShort = Sum.product(this.side, MathUtils.makeFraction(3, 1));
        
        this.getResult(shortDiagonalCell).addNode(new TokenNode(formulas.format(shortDiagonalCell, this.diagonalShort)));
        endEdit(shortDiagonalCell);
    }
    
    /**
     * Oblicza dłuższą przekątną.
     */
    public void deriveLongDiagonalFromSide() {
        if(this.side == null) {
            return;
        }
        
        int longDiagonalCell = RegularPolygonParameter.DiagonalLong.ordinal();
        
        beginEdit(longDiagonalCell);
        this.getResult(longDiagonalCell).addNode(new TokenNode(formulas.longDiagonalFormulaText()));
        resetFormulas(longDiagonalCell, RegularPolygonParameter.Side.ordinal());
        this.getResult(longDiagonalCell).addNode(new TokenNode(formulas.longDiagonalFormula(this.side))); 
        
        // D = 2a; side 5 gives long diagonal 10, the reverse of deriveSideFromLongDiagonal.
        this.diagonalLong = Sum.product(this.side, new Fraction2(2)); 
        
        this.getResult(longDiagonalCell).addNode(new TokenNode(formulas.format(longDiagonalCell, this.diagonalLong)));
        endEdit(longDiagonalCell);
    }

    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        // The first group holds the formulas that derive each row from the side. The second holds
        // those that derive the side from another row, matching the side's hub role in invalidate.
        ArrayList<NodeGroup> result = new ArrayList<>();
        
        NodeGroup group = new NodeGroup();
        group.setName(Translator.translate("Wzory podstawowe"));

        group.addNode(new TokenNode(formulas.areaFormulaText()));
        
        group.addNode(new TokenNode(formulas.perimeterFormulaText()));
        group.addNode(new TokenNode(formulas.longDiagonalFormulaText()));
        group.addNode(new TokenNode(formulas.shortDiagonalFormulaText()));
        group.addNode(new TokenNode(formulas.inradiusFormulaText()));
        // The circumradius has no dedicated formula method; its line is the Circumradius entry
        // formatted against the Side row, as in deriveRadii.
        group.addNode(new TokenNode(formulas.format(data.getEntry(RegularPolygonParameter.Circumradius.ordinal()), RegularPolygonParameter.Side.ordinal())));
        
        result.add(group);

        group = new NodeGroup();
        group.setName(Translator.translate("Wzory uzupełniające"));

        // Same order as the Side sources in tryDerive, except that the area-based formula is
        // listed first here.
        group.addNode(new TokenNode(formulas.sideFormulaText()));
        group.addNode(new TokenNode(formulas.sideFromPerimeterText()));
        group.addNode(new TokenNode(formulas.sideFromLongDiagonalText()));
        group.addNode(new TokenNode(formulas.sideFromShortDiagonalText()));
        group.addNode(new TokenNode(formulas.sideFromInradiusText()));

        result.add(group);

        return result;
    }
    
    @Override
    public boolean supportsEdit() {
        // Returns true unconditionally, so this calculator's rows are always offered for editing.
        return true;
    }
}

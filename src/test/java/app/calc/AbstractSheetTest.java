/*
 * Tests AbstractSheet through a two-row stub. Entering a positive side in row 0 must make it an
 * input, mark row 1 dirty and derive the area with its step, its formula section and its
 * given-data section. A value that is not positive must produce the range message. Recalculating
 * row 1 must derive it again without turning it into an input.
 */
package app.calc;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

public class AbstractSheetTest
{
    /** Two rows, as the shape calculators keep them: side (0) given, area (1) = side² derived with its steps. */
    static class SquareSheet extends AbstractSheet
    {
        Expression side, area;
        final FormulaFormatter formatter = new FormulaFormatter();

        SquareSheet()
        {
            data = new CellStore();
            data.setCellValues(0, new String[] {"a"});
            data.setCellValues(1, new String[] {"P"});
            formatter.source = data;
        }

        @Override
        public void setCell(int row, Expression value)
        {
            if (row == 0) side = value; else area = value;
        }

        @Override
        public Expression getCell(int row)
        {
            return row == 0 ? side : area;
        }

        @Override
        public Validation createResult(int row, Expression value)
        {
            // The validation is built up front with the row's labels but is returned only when the
            // value fails.
            Validation result = new Validation(row, data.getCell(row));
            // Zero or a negative value is rejected through checkRange with 0 as the lower bound
            // and Double.MAX_VALUE as the upper, which yields the "greater than 0" message the
            // second test expects.
            if (value.evaluate() <= 0)
            {
                checkRange(result, 0, true, Double.MAX_VALUE, false);
                return result;
            }
            // On success the value is stored and registered as input; the first test shows that
            // row 1 is then derived, so a null return means accepted.
            setCell(row, value);
            setInputWithChange(row, value, null);
            return null;
        }

        @Override
        protected void invalidate()
        {
            // A previously derived area is discarded unless row 1 was itself entered, so it is
            // always worked out again from the current side.
            if (!inputRows.contains(1)) area = null;
            if (side != null && area == null)
            {
                markDirty(1);
                // Scaling by Fraction(2) squares the side, so a side of 3 gives 9; the copy leaves
                // the stored side expression untouched.
                area = Sum.scale(side.copy(), new Fraction(2));
                beginEdit(1);
                getResult(1).addNode(new TokenNode(formatter.format(1, area)));
                // As the first test checks, this puts the steps in the formula section of row 1
                // and row 0's given value, a = 3, in its data section.
                resetFormulas(1, 0);
                endEdit(1);
            }
        }
    }

    @Test
    public void givenValueDerivesDirtyRowWithSteps()
    {
        SquareSheet sheet = new SquareSheet();
        assertNull(sheet.createResult(0, new Fraction2(3)));
        assertEquals(Arrays.asList(0), sheet.getInputRows());
        assertEquals(Arrays.asList(1), sheet.getDirtyRows());
        assertEquals(9, sheet.getCell(1).evaluate(), 1e-12);
        assertArrayEquals(new String[] {"P", "  =  ", "9"}, sheet.getResult(1).getNode(0).getTokens());
        // resetFormulas: the formula section holds the steps, the data section the given value.
        NodeGroup given = sheet.getRowCells(1).get(AbstractSheet.Section.InputData.ordinal());
        assertArrayEquals(new String[] {"a", "  =  ", "3"}, given.getNode(0).getTokens());
        assertEquals(1, sheet.getRowCells(1).get(AbstractSheet.Section.Formula.ordinal()).size());
    }

    @Test
    public void checkRangeGivesTheMessageTheSheetShows()
    {
        Validation result = new SquareSheet().createResult(0, new Fraction2(0));
        assertTrue(result.hasErrors());
        assertEquals("Wartość musi być większa niż 0", result.getText());
        Validation weak = new Validation(0, null);
        // checkRange also works on a validation built without labels; an upper bound of 5 produces
        // the "cannot be greater than 5" message.
        new SquareSheet().checkRange(weak, -Double.MAX_VALUE, false, 5, false);
        assertEquals("Wartość nie może być większa niż 5", weak.getText());
    }

    @Test
    public void recalculateRowDerivesAgainWithoutTheRowsOwnValue()
    {
        SquareSheet sheet = new SquareSheet();
        sheet.createResult(0, new Fraction2(2));
        sheet.clearCaches();
        // With side 2 the area comes back as 4, and row 1 stays dirty while row 0 stays the only
        // input.
        sheet.recalculateRow(1);
        assertEquals(4, sheet.getCell(1).evaluate(), 1e-12);
        assertEquals(Arrays.asList(1), sheet.getDirtyRows());
        assertEquals(Arrays.asList(0), sheet.getInputRows());
    }
}

/*
 * Maps row numbers to CellData in insertion order. It creates an entry on the first write and, on
 * read, returns a row's raw values or its format-wrapped values.
 */
package app.calc;

import java.util.LinkedHashMap;
import java.util.Set;

public class CellStore
{
    private LinkedHashMap<Integer, CellData> entries;
    
    public CellStore()
    {
        entries = new LinkedHashMap<Integer, CellData>();
    }

    public CellData getEntry(int row)
    {
        return entries.get(row);
    }

    /**
     * Fails with NullPointerException for a row that has no entry; lookup does the same.
     */
    public String[] getCell(int row)
    {
        return entries.get(row).getValues();
    }

    public String[] lookup(int row)
    {
        return entries.get(row).resolveValues();
    }

    /**
     * True whenever the row has an entry, regardless of its contents.
     */
    public boolean getLabel(int row)
    {
        return entries.containsKey(row);
    }

    public void setCellValues(int row, String val[])
    {
        setValuesWithFormat(row, val, null);
    }

    /**
     * Creates the entry if it is missing, then sets the values before the format so that the
     * format wraps the new values. A null format clears the cached wrapped values.
     */
    public void setValuesWithFormat(int row, String val[], PaletteColor format)
    {
        CellData cell = entries.get(row);
        if (cell == null)
        {
            cell = new CellData();
            entries.put(row, cell);
        }

        if (cell != null)
        {
            cell.setValues(val);
            cell.setFormat(format);
        }
    }

    /**
     * Replaces any existing entry for the row.
     */
    public void putEntry(int row, CellData cell)
    {
        entries.put(row, cell);
    }

    public Set<Integer> getKeys()
    {
        return entries.keySet();
    }
}

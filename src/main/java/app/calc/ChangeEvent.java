package app.calc;

/**
 * Stores information on what has been changed in the sheet.
 */
public class ChangeEvent
{
    /**
     * Cell row
     */
    int row;

    /**
     * New cell content.
     */
    Object newValue;

    /**
     * Old cell content.
     */
    Object oldValue;

    /**
     * Creates a change event
     * 
     * @param row
     *            Cell row.
     * @param newValue
     *            New cell content.
     * @param oldValue
     *            Old cell content.
     */
    public ChangeEvent(int row, Object newValue, Object oldValue)
    {
        this.row = row;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }
}

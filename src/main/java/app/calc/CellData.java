/*
 * Holds one row's raw values, display values, locked flag and colour format. It produces the
 * values to show by wrapping the raw values with the format. setFormat fills the wrapped cache at
 * once, while resolveValues builds it on demand or returns the raw values when there is no format.
 */
package app.calc;

import symbolic.algebra.FormulaTags;

public class CellData
{
    /**
     * User values.
     */
    String values[];

    /**
     * Values wrapped with the current format.
     */
    String cachedValues[];

    private String[] displayValues;
    private boolean locked;
    private PaletteColor format;

    public String[] getValues()
    {
        return values;
    }

    public void setValues(String[] values)
    {
        this.values = values;
    }

    public String[] getDisplayValues()
    {
        return displayValues;
    }

    public void setDisplayValues(String[] displayValues)
    {
        this.displayValues = displayValues;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public PaletteColor getFormat()
    {
        return format;
    }

    public void setFormat(PaletteColor format)
    {
        // The cache is built from the values present at this moment, and setValues does not reset
        // it. Values should therefore be set before the format is applied.
        this.format = format;
        
        // Cached format values.
        if (values != null && format != null)
        {
            cachedValues = FormulaTags.wrapWithColor(format, values);
        }
        else
        {
            cachedValues = null;
        }
    }

    public String[] resolveValues()
    {
        String[] result;
        if (cachedValues != null)
        {
            // Without a format, the raw values are returned unchanged; without values, the result
            // is null.
            result = cachedValues;
        }
        else
        {
            // Lazy evaluation.
            if (format != null && values != null)
            {
                cachedValues = FormulaTags.wrapWithColor(format, values);
                result = cachedValues;
            }
            else
            {
                result = values;
            }
        }

        return result;
    }
}

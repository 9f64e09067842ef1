/*
 * Holds the mutable limits of a range: lower and upper endpoints, each with a flag saying whether
 * that endpoint belongs to the range, plus a scale set at construction. Setters replace each field
 * independently and never check that min stays below max.
 */
package symbolic.algebra;

/**
 * An object that represents range limits on a set, including two min and max endpoint values.
 */
public class Bounds
{
    /**
     * Starts at the most negative finite double and is exclusive, so a lower limit that is never
     * set leaves the range effectively open below.
     */
    private double min = -Double.MAX_VALUE;
    private boolean minInclusive = false;

    private double max = Double.MAX_VALUE;
    private boolean maxInclusive = false;

    private double scale = -1D;

    public Bounds(double scale)
    {
        this.scale = scale;
    }

    public double getMin()
    {
        return min;
    }

    public void setMin(double min)
    {
        this.min = min;
    }

    public boolean isMinInclusive()
    {
        return minInclusive;
    }

    public void setMinInclusive(boolean minInclusive)
    {
        this.minInclusive = minInclusive;
    }

    public double getMax()
    {
        return max;
    }

    public void setMax(double max)
    {
        this.max = max;
    }

    public boolean isMaxInclusive()
    {
        return maxInclusive;
    }

    public void setMaxInclusive(boolean maxInclusive)
    {
        this.maxInclusive = maxInclusive;
    }

    public double getScale()
    {
        return scale;
    }

    public void setScale(double scale)
    {
        this.scale = scale;
    }
}

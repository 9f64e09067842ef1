/*
 * Holds a list of intervals, each an ExpressionPair of endpoint expressions with two flags, and
 * renders the list as display tokens. toTokens walks the list once and joins the intervals with
 * the union symbol, and toStringArray copies those tokens into an array. getIntervals returns the
 * live field, so callers fill the set by adding pairs to that list directly.
 */
package symbolic.algebra;

import java.util.ArrayList;

/**
 * A set of intervals.
 */
public class IntervalSet
{
    public static String EMPTY_SYMBOL = "\u2205";
    public static String ELEMENT_SYMBOL = "\u2208";
    public static String NOT_ELEMENT_SYMBOL = "\u2209";
    public static String INFINITY_SYMBOL = "\u221E";
    public static String NEG_INFINITY_SYMBOL = "-\u221E";
    public static String UNION_SYMBOL = "\u222A";
    public static String INTERSECTION_SYMBOL = "\u2229";
    public static String REALS_SYMBOL = "R";

    private ArrayList<ExpressionPair> intervals = new ArrayList<ExpressionPair>();

    /**
     * @return Array list
     */
    public ArrayList<ExpressionPair> getIntervals()
    {
        return intervals;
    }

    /**
     * Generates an array list of interval token strings.
     * @return Array list
     */
    public ArrayList<String> toTokens()
    {
        ArrayList<String> result = new ArrayList<String>();
        ExpressionPair interval;
        int i;

        // A null or empty list renders as the empty-set symbol alone.
        if (intervals == null || intervals.size() == 0)
        {
            result.add(EMPTY_SYMBOL);
        }
        // real number line
        else if (intervals.size() == 1 && intervals.get(0).getFirst() == null && intervals.get(0).getSecond() == null)
        {
            // Only a single pair with both endpoints null stands for the whole real line. Every
            // other interval needs both endpoints to be non-null, since both are evaluated below.
            result.add(REALS_SYMBOL);
        }

        else
        {
            for (i = 0; i < intervals.size(); i++)
            {
                if (i > 0)
                {
                    result.add(UNION_SYMBOL);
                }

                interval = intervals.get(i);
                // When the endpoints are equal within epsilon, for example both evaluate to 3, the
                // interval prints as the singleton {3} instead of as a range.
                if (MathUtils.equalsWithinEpsilon(interval.getFirst().evaluate(), interval.getSecond().evaluate()))
                {
                    result.add("{");
                    ArrayList<String> lines = interval.getFirst().getLines();
                    result.ensureCapacity(result.size()+lines.size());
                    result.addAll(lines);
                    result.add("}");
                }

                else
                {
                    // An enabled first endpoint opens with "(" and otherwise with "<"; the closing
                    // side likewise uses ")" or ">".
                    result.add(interval.isFirstEnabled() ? "(" : "<");

                    ArrayList<String> lines = interval.getFirst().getLines();
                    result.ensureCapacity(result.size()+lines.size());
                    result.addAll(lines);

                    result.add(", ");

                    ArrayList<String> lines2 = interval.getSecond().getLines();
                    result.ensureCapacity(result.size()+lines2.size());
                    result.addAll(lines2);

                    result.add(interval.isSecondEnabled() ? ")" : ">");
                }
            }
        }

        return result;
    }

    /**
     * Converts the list to a string array.
     * @return String array
     */
    public String[] toStringArray()
    {
        // This local name shadows the intervals field and holds the token list, not the pairs.
        ArrayList<String> intervals = toTokens();
        String[] stringArray = new String[intervals.size()];
        intervals.toArray(stringArray);
        return stringArray;
    }
}

package symbolic.algebra;

/**
 * Classification of a triangle by its largest angle.
 */
public enum TriangleType
{
    /**
     * Set by comparing the square of the longest side with the sum of the other two squares.
     */
    Right,
    Obtuse,
    Acute
}

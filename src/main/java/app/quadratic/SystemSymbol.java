package app.quadratic;

/**
 * Symbols for a system of three linear equations in x, y and z.
 */
public enum SystemSymbol {
    CoefficientX1, CoefficientX2, CoefficientX3,		// Coefficient of x in the first, second and third equations.
    CoefficientY1, CoefficientY2, CoefficientY3,		// Coefficient of y in the first, second and third equations.
    CoefficientZ1, CoefficientZ2, CoefficientZ3,		// Coefficient of z in the first, second and third equations.
    Constant1, Constant2, Constant3,					// Constant in the first, second and third equations.
    ResultX, ResultY, ResultZ							// Value of x, y and z for solution.
}

package app.quadratic;

/**
 * Symbols for solving a quadratic by formula and by completing the square.
 */
public enum QuadraticSymbol {
    CoefficientA,			// Coefficient of x squared in ax + bx + c = 0;
    CoefficientB,			// Coefficient of x      in ax + bx + c = 0;
    CoefficientC,			// Constant in ax + bx + c = 0;
    Discriminant,			// b squared minus 4ac;
    DiscriminantSquareRoot,	// The square root of the above;
    Root1,					// The first root in the two root case.
    Root2,					// The second root in the two root case.
    Root0, 					// The only root in the one root case.

    CoefficientP,			// Letter constant used in complete the square method, x squared coefficient.
    CoefficientQ,			// Letter constant used in complete the square method, x coefficient.
    /**
     * Coordinates of the vertex point of the parabola.
     */
    PointX, PointY,			// The point (p, q) that is  the vertex of the parabola.
}

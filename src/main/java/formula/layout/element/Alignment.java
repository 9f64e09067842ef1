/*
 * Layout mode stored by MatrixBox; BoxFactory picks one per node type.
 */
package formula.layout.element;

public enum Alignment {
    Matrix,
    Equation,
    None,
    Middle
}

/*
 * Names four kinds of operand: default, operator, bracket and power.
 */
package formula.editor;

public enum OperandKind {
	Default, Operator, Bracket, Pow;
}

/*
 * Kinds of box in the formula layout tree; layout building and placement branch on these.
 */
package formula.editor;

public enum NodeType {
	Fraction,
	Counter,
	Denominator,
	Pow,
	Sqrt,
	SqrtPow,
	Default,
	Start,
	Operator,
	Bracket,
	DecimalSeparator,
	End,
	DeleteAll,
	Delete,
	SubScript,
	Row,
	Col,
	Matrix,
	HLine,
	HLinePhrase,
	Equations,
	Lines,
	Color,
	ColorNumber,
	CurrentPos,
	Table,
	Reciprocal;
}

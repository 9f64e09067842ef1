/*
 * Enumerates eight comparison operators, including approximate and plus-minus forms.
 */
package app.calc;

public enum ComparisonOperator
{
	Equal,
	LessThan,
	LessThanOrEqual,
	GreaterThan,
	GreaterThanOrEqual,
	NotEqual,
	ApproximatelyEqual,
	PlusMinus	
}

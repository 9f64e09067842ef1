/*
 * Lists angle units and trigonometric functions as enum constants.
 */
package app.geometry;

public enum TrigQuantity
{
	AngleInDegrees,
	AngleInRadians,
	Sine,
	Cosine,
	Tangent,
	Cotangent
}

/*
 * Seven octagon measures whose ordinals key labels, templates and substitutions.
 */
package app.geometry;

public enum OctagonDimension {
	Side,
	Area,
	Perimeter,
	Diagonal,
	Span,
	Inradius,
	Circumradius
}

/*
 * Lists the prism quantities; their ordinals serve as store and label keys, so reordering the
 * constants shifts every key.
 */
package app.geometry;

public enum PrismQuantity {
	SideLength,
	Height,
	Area,
	Volume,
	SpaceDiagonal,
	FaceDiagonal,
	FaceArea,
	BaseDiagonal,
	BaseArea,
	SpaceDiagonalAndBaseAngle,
	SpaceDiagonalAndHeightAngle,
	SpaceDiagonalAndFaceDiagonalAngle,
	FaceDiagonalAndBaseDiagonalAngle,
	FaceDiagonalAndBaseAngle,
	FaceDiagonalAndHeightAngle,
}

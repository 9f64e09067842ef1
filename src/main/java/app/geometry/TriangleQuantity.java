package app.geometry;

/**
 * Enum describes values of geometric parameters that can be computed for
 * triangle.
 */
public enum TriangleQuantity {
	/**
	 * Ordinals serve as table row keys, so adding or reordering constants moves rows.
	 */
	SideA, SideB, SideC, Perimeter, Area, HeightA, HeightB, HeightC, Alpha, Beta, Gamma, HalfPerimeter, Inradius, Circumradius
}

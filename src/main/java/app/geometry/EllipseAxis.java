package app.geometry;

/**
 * AnnulusModel indexes its cells by AnnulusQuantity, not by this enum.
 */
public enum EllipseAxis {
	SemiMajorAxis,
	SemiMinorAxis,
	Area,
	Perimeter;
}

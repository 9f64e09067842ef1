package app.geometry;

/** Types of dimensions. */
public enum GeometryMeasure
{
	/**
	 * Order of constants may matter where ordinals are used.
	 */
	Radius, Diameter, Area, Perimeter, Alpha, Arc, Sector, Segment, Chord, Apothem
}

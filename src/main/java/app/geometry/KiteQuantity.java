/*
 * Lists nine kite quantities: two sides, area, perimeter, two diagonals, three angles.
 */
package app.geometry;

public enum KiteQuantity {
	SideA, SideB, Area, Perimeter, Diagonal1, Diagonal2, Alpha, Beta, Gamma
}

package app.geometry;

/** Quantities of a figure described by a larger and a smaller radius. */
public enum AnnulusQuantity {
    /** Larger radius. */
    RadiusLarge,
    /** Smaller radius. */
    RadiusSmall,
    /** Figure area. */
    Area,
    /** Perimeter. */
    Perimeter
}

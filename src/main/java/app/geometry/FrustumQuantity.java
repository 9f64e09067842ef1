/*
 * Lists frustum quantities; FrustumFormulas keys symbols, labels and substitutions by ordinal,
 * from RadiusLarge (0) to AngleCrossSection (14).
 */
package app.geometry;

public enum FrustumQuantity {

    RadiusLarge,
    DiameterLarge,
    RadiusSmall,
    DiameterSmall,
    Height,
    LateralHeight,

    Area,
    AreaLateral,
    AreaBaseLarge,
    AreaBaseSmall,

    Volume,
    PerimeterBaseLarge,
    PerimeterBaseSmall,
    AreaCrossSection,           //pole przekroju
    AngleCrossSection
}

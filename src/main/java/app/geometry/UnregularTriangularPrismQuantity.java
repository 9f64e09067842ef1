/*
 * Fourteen prism quantities whose ordinals key cells, labels and substitutions.
 */
package app.geometry;

public enum UnregularTriangularPrismQuantity 
{
SideLengthA, SideLengthB, SideLengthC, Height, Area, Volume, FaceArea, BaseArea,
BaseHeightA, BaseHeightB, BaseHeightC, BaseAlpha, BaseBeta, BaseGamma

}

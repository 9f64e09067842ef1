/*
 * Parameters whose ordinals key cells, descriptions and substitutions in the volume formulas.
 */
package app.geometry;

public enum VaultParameter
{
	RadiusSmall, RadiusLarge, DiameterSmall, DiameterLarge, Height, VolumeFromEllipse, VolumeFromParabola
}

/*
 * Names a fixed set of palette colors, each holding an opaque ARGB int that Color.rgb builds from
 * its red, green and blue components, readable through getArgb.
 */
package app.calc;

import android.graphics.Color;

public enum PaletteColor
{
	Blue(Color.rgb(39, 52, 139)),
	Gray(Color.rgb(132, 141, 145)),
	Green(Color.rgb(0, 111, 87)),
	LightBlue(Color.rgb(0, 160, 219)),
	LightGreen(Color.rgb(55, 214, 179)),
	LightGreen2(Color.rgb(0, 154, 154)),
	Orange(Color.rgb(232, 78, 15)),
	Pink(Color.rgb(255, 105, 109)),
	Red(Color.rgb(195, 128, 119)),
	Red2(Color.rgb(181, 30, 30)),
	Violet(Color.rgb(137, 42, 129)),
	Yellow(Color.rgb(239, 181, 22));
	
	private int argb;

	private PaletteColor(int argb)
	{
		this.argb = argb;
	}

	public int getArgb()
	{
		return argb;
	}
}

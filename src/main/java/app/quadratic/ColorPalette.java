/*
 * Static accessors that each return one fixed PaletteColor constant, with no state of their own.
 */
package app.quadratic;

import app.calc.PaletteColor;

public class ColorPalette {

    public static PaletteColor getOrange(){
        return PaletteColor.Orange;
    }

    public static PaletteColor getLightBlue(){
        return PaletteColor.LightBlue;
    }

    public static PaletteColor getRed2(){
        return PaletteColor.Red2;
    }

    public static PaletteColor getLightGreen(){
        return PaletteColor.LightGreen;
    }

    public static PaletteColor getViolet(){
        return PaletteColor.Violet;
    }

    public static PaletteColor getBlue(){
        return PaletteColor.Blue;
    }
}

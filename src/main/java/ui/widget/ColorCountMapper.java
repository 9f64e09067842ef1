/*
 * Maps a PaletteColor to the matching AltDrawables constant through one switch. Any color without
 * its own case gets the gray constant.
 */
package ui.widget;

import app.calc.PaletteColor;
import app.res.AltResources.AltDrawables;

public class ColorCountMapper {

    /**
     * A null color throws NullPointerException at the switch.
     */
    public static int getColorCount(PaletteColor color) {
        int temp;
        switch(color) {
            case Blue:
                temp = AltDrawables.nblue;
                break;
            case Red2:
                temp = AltDrawables.nred2;
                break;
            case Red:
                temp = AltDrawables.nred;
                break;
            case Pink:
                temp = AltDrawables.npink;
                break;
            case LightGreen2:
                temp = AltDrawables.nlightgreen2;
                break;
            case LightGreen:
                temp = AltDrawables.nlightgreen;
                break;
            case Orange:
                temp = AltDrawables.norange;
                break;
            case Violet:
                temp = AltDrawables.nviolet;
                break;
            // Java uses default only when no case label matches, wherever it sits, so unlisted
            // colors share Gray's constant.
            default:
                temp = AltDrawables.ngray;
                break;
            case Green:
                temp = AltDrawables.ngreen;
                break;
            case Yellow:
                temp = AltDrawables.nyellow;
                break;
            case Gray:
                    temp = AltDrawables.ngray;
                    break;
            case LightBlue:
                temp = AltDrawables.nlightblue;
                break;
        }
        return temp;
    }
    
}

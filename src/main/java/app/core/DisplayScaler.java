package app.core;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.calc.PaintFactory;
import screen.ScreenSize;

/**
 * Wylicza skalę na podstawie przekątnej ekranu; ekrany od 7 cali są dodatkowo skalowane
 */
public class DisplayScaler
{
    private static float scale;

    public static void applyDisplayScale(Resources resources)
    {
        DisplayMetrics systemDisplayMetrics = resources.getDisplayMetrics();

        // This is the shorter screen side in pixels, not a dpi value.
        double widthDpi = Math.min(systemDisplayMetrics.widthPixels, systemDisplayMetrics.heightPixels);

        double diagonalInches = Math.sqrt(Math.pow(systemDisplayMetrics.widthPixels/systemDisplayMetrics.xdpi,2) +
                Math.pow(systemDisplayMetrics.heightPixels/systemDisplayMetrics.ydpi,2));

        // A quarter of the shorter side sets both dimensions.
        ScreenSize.setSize((int)(widthDpi / 4), (int)(widthDpi / 4));

        // Screens of 7 inches or more are scaled in proportion; for example, a 10-inch screen
        // gives a scale of about 1.43.
        boolean shouldScaleCharts = (diagonalInches >= 7);

        if(shouldScaleCharts)
        {
            scale = (float)diagonalInches/7;

            // These metrics are never applied to the system; only their density is used, and scale
            // is applied once in total.
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.scaledDensity = systemDisplayMetrics.scaledDensity * scale;
            metrics.density = systemDisplayMetrics.density * scale;
            metrics.densityDpi = (int)(systemDisplayMetrics.densityDpi * scale);
            metrics.xdpi = systemDisplayMetrics.xdpi * scale;
            metrics.ydpi = systemDisplayMetrics.ydpi * scale;

            PaintFactory.scaleFactor = metrics.density;
            PaintFactory.floatScale = 1.5f;
        }
        else
        {
            // Below 7 inches, scaleFactor is left unchanged.
            scale = 1;
            PaintFactory.floatScale = 1;
        }
    }
}

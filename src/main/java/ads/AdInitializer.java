/*
 * Sets up app-wide state at startup in one pass. It registers AdConfig with AppSettings and
 * installs two callbacks: one opens chosen URIs in an external viewer, and one launches the
 * what's-new screen once an activity is ready. It then loads the interface language, applies the
 * saved decimal precision, and hands the display density and metrics to the drawing and scaling
 * helpers.
 */
package ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import app.calc.PaintFactory;
import app.core.ActivityCallback;
import app.core.AppSettings;
import app.core.DisplayScaler;
import app.core.UriCallback;
import app.language.LanguageLoader;
import main.common.mathlab.GeometryWhatNewActivity;
import main.common.mathlab.R;
import symbolic.algebra.MathUtils;

public class AdInitializer
{
    public static void init(Context ctx, AssetManager assets, Resources resources)
    {
        // The flavor is registered first; the language and precision reads further down go through
        // this same AppSettings.
        AppSettings.initialize(new AdConfig(), ctx);
        AppSettings.setUriCallback(new UriCallback()
        {

            @Override
            public void onUriSelected(Activity context, Uri uri)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    // If no installed activity handles the view intent, ActivityNotFoundException
                    // is caught and the selection simply does nothing.
                    context.startActivity(browserIntent);
                }
                catch (ActivityNotFoundException ex)
                {

                }

            }
        });

        AppSettings.setActivityCallback(new ActivityCallback()
        {

            @Override
            public void onActivityReady(Activity context)
            {

                // Launch the what's-new screen with its backgrounds and logo
                Intent topIntent = new Intent(context, GeometryWhatNewActivity.class);
                // The extras are drawable resource ids, not images, stored under these three keys.
                topIntent.putExtra("topBackground", R.drawable.paneltop);
                topIntent.putExtra("background", R.drawable.bacgroundmain);
                topIntent.putExtra("logo", R.drawable.logo);
                context.startActivity(topIntent);

            }
        });


        LanguageLoader conv = new LanguageLoader(null);

        String settings = AppSettings.getLanguage(ctx);
        // An empty saved setting or "-1" falls back to the display language of the device locale;
        // any other saved value is used unchanged as the language to load.
        String language = (settings.length() == 0 || settings.equals("-1")) ? resources.getConfiguration().locale.getDisplayLanguage() : settings;
        conv.loadLanguage(assets, language);
        MathUtils.setDecimalPlaces(AppSettings.getDecimalPrecision(ctx));

        PaintFactory.scaleFactor = ctx.getResources().getDisplayMetrics().density;
        PaintFactory.setDisplayMetrics(ctx.getResources().getDisplayMetrics());
        DisplayScaler.applyDisplayScale(ctx.getResources());
    }
}

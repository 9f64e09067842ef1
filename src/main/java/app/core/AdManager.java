/*
 * Shows banner and interstitial ads only when the configured flavor enables them, reading unit ids
 * from AppSettings.getConfig(), so AppSettings.initialize must run first or that getter ends the
 * process. createBanner adds a hidden banner to a vertical layout, and its listener reveals it
 * later. loadInterstitial creates and loads one interstitial shared by the whole process.
 * showInterstitialIfDue counts calls: once five calls mark the ad as due, it is shown on the first
 * call at which it is loaded, and a new ad is requested on the call after that. All state is
 * static and shared across activities.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Wyświetlajto reklamy
 */
public class AdManager
{
    /**
     * Counts calls toward the next due interstitial and is reset to 0 when it reaches 5.
     */
    private static int showCount = 0;
    /**
     * Set right after a show, so the next showInterstitialIfDue call requests a fresh ad before it
     * counts.
     */
    private static boolean interstitialPending = false;
    /**
     * Stays true from the fifth counted call until the ad is actually shown, so an ad that was not
     * yet loaded is tried again on later calls.
     */
    private static boolean interstitialReady = false;
    private static InterstitialAd interstitial;

    public static boolean isAdsEnabled()
    {
        return AppSettings.getConfig().isAdsEnabled();
    }

    public static AdRequest buildAdRequest()
    {
        return new AdRequest.Builder().build();
    }

    /**
     * Dodaje baner z reklamą
     * @param activity Aktywność
     * @param layoutContent
     * @param context
     */
    public static AdView createBanner(Activity activity, LinearLayout layoutContent, Context context)
    {
        // Null is returned when ads are disabled, so callers must cope with having no banner.
        AdView ad = null;

        if(isAdsEnabled())
        {
            ad = new AdView(context);
            ad.setAdUnitId(AppSettings.getConfig().getBannerUnitId());
            ad.setAdSize(AdSize.g);
            ad.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            final AdView adView = ad;
            // The banner starts GONE so it takes no space until the listener below sets it
            // VISIBLE.
            ad.setVisibility(LinearLayout.GONE);
            ad.setAdListener(new AdListener()
            {
                @Override
                public void a()
                {
                    adView.setVisibility(LinearLayout.VISIBLE);

                    super.a();
                }
            });
            ad.setBackgroundColor(Color.WHITE);
            layoutContent.addView(ad);
            layoutContent.setOrientation(LinearLayout.VERTICAL);
            ad.loadAd(buildAdRequest());
        }

        return ad;
    }

    public static void loadInterstitial(Activity activity)
    {
        // The interstitial is created only when an interstitial unit id is configured, and it is
        // loaded with that interstitial unit id.
        if (AppSettings.getConfig().isAdsEnabled() && AppSettings.getConfig().getInterstitialUnitId() != null) {
            interstitial = new InterstitialAd(activity.getApplicationContext());
            interstitial.setAdUnitId(AppSettings.getConfig().getInterstitialUnitId());
            final AdRequest request = buildAdRequest();
            interstitial.loadAd(request);
        }
    }

    public static void showInterstitialIfDue()
    {
        if (AppSettings.getConfig().isAdsEnabled())
        {
            // Pending is set only right after a show, which needs a non-null interstitial, so the
            // reload here happens on the call after showing.
            if(interstitialPending)
            {
                final AdRequest request = buildAdRequest();
                interstitial.loadAd(request);
                interstitialPending = false;
            }

            showCount++;
            if(!interstitialReady)
            {
                // With showCount starting at 0, the fifth call makes it 5, marks the ad as due and
                // resets the count; later calls while the ad is due still increment showCount but
                // do not check it.
                interstitialReady = showCount == 5;
                if(interstitialReady)
                    showCount = 0;
            }

            // If the ad is not loaded yet it stays due and is checked again on the next call.
            if(interstitialReady && interstitial != null && interstitial.isLoaded())
            {
                interstitial.show();
                interstitialPending = true;
                interstitialReady = false;
            }
        }
    }
}

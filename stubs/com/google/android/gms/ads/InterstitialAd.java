/* Stand-in for a type of Google's ad SDK, which cannot be had here: the project's code compiles and runs against it; it loads and shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that is never loaded here. */
public class InterstitialAd
{
    private String adUnitId;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request)
    {
    }

    public boolean isLoaded()
    {
        // Always false, unlike the SDK once loaded.
        return false;
    }

    public void show()
    {
    }
}

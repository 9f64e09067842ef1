/* Stand-in for a type of Google's ad SDK, which cannot be had here: the project's code compiles and runs against it; it loads and shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner that never loads here, so its listener is never called. */
public class AdView extends d_2
{
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    /**
     * Does nothing, unlike the SDK, which requests an ad.
     */
    public void loadAd(AdRequest request)
    {
    }
}

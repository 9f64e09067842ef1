/* Stand-in for a type of Google's ad SDK, which cannot be had here: the project's code compiles and runs against it; it loads and shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial: a(String) sets the unit id, a() tells whether it is loaded (never here), b() shows it. */
public class e_2
{
    private String adUnitId;

    public e_2(Context context)
    {
    }

    public void a(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public boolean a()
    {
        return false;
    }

    public void b()
    {
    }
}

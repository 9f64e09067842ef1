/* Stand-in for a type of Google's ad SDK, which cannot be had here: the project's code compiles and runs against it; it loads and shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The banner base view; a() destroys it. */
public class d_2 extends View
{
    public d_2(Context context)
    {
        super(context);
    }

    public void a()
    {
    }
}

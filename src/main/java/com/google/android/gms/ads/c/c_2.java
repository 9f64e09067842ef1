/*
 * Extends b_2 with a method taking a Context, two Bundles, two listeners and an extra value, plus
 * a View-returning d().
 */
package com.google.android.gms.ads.c;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface c_2 extends b_2 {
    public void a(Context context, d_2 customEventListener, Bundle serverParameter, com.google.android.gms.ads.c_2 extra_parameters, a_2 mediationListener, Bundle context2);

    public View d();
}

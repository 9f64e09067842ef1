/*
 * Extends b_2 with a method taking a Context, two Bundles and two listeners, plus a no-argument
 * e().
 */
package com.google.android.gms.ads.c;

import android.content.Context;
import android.os.Bundle;

public interface e_2 extends b_2 {
    public void a(Context context, f customEventListener, Bundle serverParameter, a_2 mediationListener, Bundle context2);

    public void e();
}

/*
 * Deprecated generic interface over h- and g-bounded types: one method takes an Activity,
 * parameters and two listeners; d() takes nothing.
 */
package com.google.a.a;

import android.app.Activity;

@Deprecated
public interface e_2<ADDITIONAL_PARAMETERS extends h, SERVER_PARAMETERS extends g> extends b_2<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS>
{
   void a(f customEventListener, Activity activity, SERVER_PARAMETERS serverParameter, a_2 mediationListener, ADDITIONAL_PARAMETERS extra_parameters);

   void d();
}

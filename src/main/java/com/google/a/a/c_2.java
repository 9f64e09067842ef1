/*
 * Deprecated interface, generic over h- and g-bounded parameter types, adding a View getter and a
 * method taking an Activity, parameters and listeners.
 */
package com.google.a.a;

import android.app.Activity;
import android.view.View;

@Deprecated
public interface c_2<ADDITIONAL_PARAMETERS extends h, SERVER_PARAMETERS extends g> extends b_2<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS>
{
   View d();

   void a(d_2 slot, Activity activity, SERVER_PARAMETERS serverParameters, com.google.a.b_2 adRequest, a_2 mediationListener, ADDITIONAL_PARAMETERS additionalParameters);
}

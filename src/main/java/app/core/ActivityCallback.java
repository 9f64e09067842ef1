/*
 * Callback that hands a ready Activity to whoever registered it.
 */
package app.core;

import android.app.Activity;

public interface ActivityCallback
{
    void onActivityReady(Activity activity);
}

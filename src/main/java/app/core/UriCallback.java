/*
 * Callback that receives a chosen Uri together with its Activity.
 */
package app.core;

import android.app.Activity;
import android.net.Uri;

public interface UriCallback
{
    void onUriSelected(Activity context, Uri uri);
}

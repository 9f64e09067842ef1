/* Stand-in for a type of Google's ad SDK, which cannot be had here: the project's code compiles and runs against it; it loads and shows no ads. */
package com.google.android.gms.ads.c;

public interface a_2
{
}

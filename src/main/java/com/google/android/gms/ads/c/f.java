/*
 * Callback set in which every method receives the e_2 instance; one overload of a also carries an
 * int error code.
 */
package com.google.android.gms.ads.c;

public interface f {

    public void a(e_2 customEventInterstitial);

    public void a(e_2 customEventInterstitial, int errorCode);

    public void b(e_2 customEventInterstitial);

    public void c(e_2 customEventInterstitial);

    public void d(e_2 customEventInterstitial);

}

/*
 * Stand-in for the ad service's AdListener (not served here; see README, "Stand-ins").
 * No ad is ever shown, so no event is ever reported.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

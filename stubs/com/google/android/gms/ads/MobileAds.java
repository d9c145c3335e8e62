/*
 * Stand-in for the ad service's MobileAds (not served here; see README, "Stand-ins").
 * It keeps the app id that the game starts it with; no ad service is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}

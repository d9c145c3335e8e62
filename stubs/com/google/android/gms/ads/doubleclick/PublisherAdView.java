/*
 * Stand-in for the ad service's banner view (not served here; see README, "Stand-ins").
 * No ad is ever served: the banner keeps its place in the layout and stays empty.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PublisherAdView extends View {

    private PublisherAdRequest request;

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(PublisherAdRequest adRequest) {
        request = adRequest;
    }

    public void destroy() {
        request = null;
    }
}

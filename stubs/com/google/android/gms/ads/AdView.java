// Stand-in for the ad service's banner view (Google's ads SDK is not served here and an ad service is
// not rebuilt): a plain grey strip that takes the ad request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
    }

    public void loadAd(AdRequest adRequest) {
        // Only stored; the real SDK fetches an ad.
        request = adRequest;
    }

    /** The request last handed to loadAd, or null. */
    public AdRequest getRequest() {
        return request;
    }
}

/* Stand-in for the ad service (not the real library): it shows no ad. */
package com.tappx.ads.exchange;

import android.app.Activity;

public class Utils {
    /** Keeps the banner slot empty and hands back a banner that shows nothing. */
    public static TAPPXAdView BannerConfigureAndShowInRelativeLayoutAtBottom(Activity activity, int viewId, TAPPXAdView adView, String key) {
        return adView != null ? adView : new TAPPXAdView();
    }

    /** Shows no interstitial. */
    public static TAPPXInterstitialAd InterstitialConfigureAndShow(Activity activity, String key) {
        return new TAPPXInterstitialAd();
    }
}

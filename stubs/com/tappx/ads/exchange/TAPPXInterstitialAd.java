/* Stand-in for the ad service (not the real library): it shows no ad. */
package com.tappx.ads.exchange;

public class TAPPXInterstitialAd {
}

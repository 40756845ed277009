/* Stand-in for the ad service (not the real library): it shows no ad. */
package com.tappx.ads;

public interface AdListener {
    void onDismissScreen(Ad ad);
    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
    void onLeaveApplication(Ad ad);
    void onPresentScreen(Ad ad);
    void onReceiveAd(Ad ad);
}

// Stand-in for the ad network's SDK: no ad network is reached here.
package com.google.ads;

/**
 * Receives what happens to an ad request.
 */
public interface AdListener
{
    void onDismissScreen(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onLeaveApplication(Ad ad);

    void onPresentScreen(Ad ad);

    void onReceiveAd(Ad ad);
}

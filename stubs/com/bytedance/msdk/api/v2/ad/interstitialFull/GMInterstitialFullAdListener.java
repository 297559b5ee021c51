// Stand-in for the ad mediation SDK: events of a shown full-screen interstitial.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

public interface GMInterstitialFullAdListener {
    void onInterstitialFullShowFail(AdError adError);

    void onInterstitialFullShow();

    void onSkippedVideo();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(RewardItem rewardItem);

    void onInterstitialFullClosed();

    void onInterstitialFullClick();

    void onAdOpened();

    void onAdLeftApplication();
}

/*
 * Handles the splash ad load result for OpenAdActivity. On failure it sets the pass flag and moves
 * on to login. On success it shows the ad in the splash container, attaches a min-window listener
 * built around the container's first child, and records whether the ad's network platform id
 * equals 6.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;

import app.wechat.Logger;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.beldafen.activity.OpenAdActivity;

import java.util.UUID;

public class SplashAdLoadCallback implements GMSplashAdLoadCallback {
    public final OpenAdActivity activity;

    public SplashAdLoadCallback(OpenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSplashAdLoadFail(AdError adError) {
        // passFlag is set before showLoginAndFinish runs, and the load infos are still logged
        // afterwards if splashAd was assigned.
        OpenAdActivity.passFlag(this.activity, true);
        Logger.log("load splash ad error : " + adError.code + ", " + adError.message);
        activity.showLoginAndFinish();
        if (activity.splashAd != null) {
            Logger.log("ad load infos: " + activity.splashAd.getAdLoadInfoList().toString());
        }
    }

    @Override
    public void onSplashAdLoadSuccess() {
        if (activity.splashAd != null) {
            activity.splashAd.getAdNetworkPlatformId();
            // A fresh random id is stored as posId on every successful load.
            activity.posId = UUID.randomUUID().toString();
            activity.splashAd.showAd(activity.splashContainer);
            GMSplashAd ad = activity.splashAd;
            ViewGroup viewGroup = activity.splashContainer;
            if (ad != null && viewGroup != null) {
                // The listener is built from the container's first child as it stands after
                // showAd; an empty container gets no listener.
                if (viewGroup.getChildCount() > 0) {
                    View renderView = viewGroup.getChildAt(0);
                    activity.minWindowListener = activity.new SplashMinWindowListener(activity, ad, renderView, false);
                    ad.setMinWindowListener(activity.minWindowListener);
                }
            }
            OpenAdActivity.setAdShown(activity, activity.splashAd.getAdNetworkPlatformId() == 6);
            Logger.log("adNetworkPlatformId: " + activity.splashAd.getAdNetworkPlatformId()
                    + "   adNetworkRitId：" + activity.splashAd.getAdNetworkRitId() + "   preEcpm: " + activity.splashAd.getPreEcpm());
            Logger.log("ad load infos: " + activity.splashAd.getAdLoadInfoList());
        }
        Logger.log( "load splash ad success ");
    }

    @Override
    public void onAdLoadTimeout() {
    }
}

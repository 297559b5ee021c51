/*
 * Loading is gated: nothing is requested unless the user data has feedIsShow set and
 * AdEventReporter still allows the Feed type. If the mediation SDK's config has not loaded, loadAd
 * registers itself as the config callback and runs again, gates included, once it arrives. Each
 * load gets a fresh requestId. The first returned ad is wired to express, video and dislike
 * listeners, each given this manager, and then rendered.
 */
package app.ads.manager;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.List;
import java.util.UUID;

import app.game.config.AppConfig;
import app.game.report.AdEventReporter;
import app.wechat.Logger;

/**
 * Loads one express feed ad for one slot and renders it into container.
 */
public class FeedManager {
    public Activity activity;
    public String adSlotId;
    public String requestId;
    /**
     * Read inside onAdLoaded, not when loadAd is called, so it must be set before the load result
     * comes back.
     */
    public FrameLayout container;

    public FeedManager(Activity activity, String adSlotId) {
        this.activity = activity;
        this.adSlotId = adSlotId;
    }

    public class ExpressContainer {
        public FrameLayout containerLayout;
    }

    public void loadAd() {
        // Both conditions must hold. A false feedIsShow, its default before user data arrives, or
        // a reached Feed click cap stops the load before any request.
        if (!AppConfig.getInstance().userInfo.feedIsShow || !AdEventReporter.getInstance().isEnabled("Feed")) {
            Logger.log("AdFeedManager点击率过高，不能load");
            return;
        }
        if (!GMMediationAdSdk.configLoadSuccess()) {
            // Nothing else is queued; the retry repeats the gate checks with whatever state holds
            // at that time.
            GMMediationAdSdk.registerConfigCallback(this::loadAd);
            return;
        }
        requestId = UUID.randomUUID().toString();
        GMUnifiedNativeAd unifiedNativeAd = new GMUnifiedNativeAd(activity, adSlotId);
        // Requests exactly one ad at 640x340, and only ads.get(0) is used below.
        GMAdSlotNative adSlot = new GMAdSlotNative.Builder().setImageAdSize(640, 340).setAdCount(1).build();
        unifiedNativeAd.loadAd(adSlot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> ads) {
                // A null or empty list ends the load with no log, unlike onAdLoadedFail.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                GMNativeAd nativeAd = ads.get(0);
                ExpressContainer expressContainer = new ExpressContainer();
                expressContainer.containerLayout = container;
                nativeAd.setNativeAdListener(new NativeExpressListener(FeedManager.this, nativeAd, expressContainer));
                nativeAd.setVideoListener(new NativeVideoListener(FeedManager.this));
                nativeAd.setDislikeCallback(activity, new DislikeListener(FeedManager.this));
                nativeAd.render();
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                Logger.log("AdFeedManager load feed ad error : " + adError.code + ", " + adError.message);
            }
        });
    }
}

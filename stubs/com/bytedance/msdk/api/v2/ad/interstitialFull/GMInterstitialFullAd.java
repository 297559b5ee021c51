// Stand-in for the ad mediation SDK's full-screen interstitial. A load reports the ad loaded, then,
// in a later main-looper turn, its media cached: from then it is ready until shown. Showing it plays,
// on the main looper: show, then close.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class GMInterstitialFullAd extends GMBaseAd {
    private GMInterstitialFullAdListener listener;
    private boolean ready;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadAd(GMAdSlotInterstitialFull adSlot, GMInterstitialFullAdLoadCallback callback) {
        AdError error = startLoad();
        handler.post(() -> {
            if (error != null) {
                callback.onInterstitialFullLoadFail(error);
                return;
            }
            callback.onInterstitialFullAdLoad();
            handler.post(() -> {
                ready = true;
                callback.onInterstitialFullCached();
            });
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        GMInterstitialFullAdListener l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            handler.post(() -> l.onInterstitialFullShowFail(new AdError(40002, "ad not ready")));
            return;
        }
        ready = false;
        handler.post(l::onInterstitialFullShow);
        handler.post(l::onInterstitialFullClosed);
    }
}

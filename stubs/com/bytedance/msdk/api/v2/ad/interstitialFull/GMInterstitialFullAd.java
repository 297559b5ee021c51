// Stand-in for the ad mediation SDK's full-screen interstitial. A loaded ad is ready until shown;
// showing it plays, on the main looper: show, then close.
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
            ready = true;
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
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

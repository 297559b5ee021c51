// Stand-in for the ad mediation SDK's rewarded video. A loaded ad is ready until shown; showing it
// plays, on the main looper: show, video complete, reward verify, close.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.List;

public class GMRewardAd extends GMBaseAd {
    private GMRewardedAdListener listener;
    private boolean ready;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * adSlot is ignored here; the real SDK applies the slot's options to the request.
     */
    public void loadAd(GMAdSlotRewardVideo adSlot, GMRewardedAdLoadCallback callback) {
        AdError error = startLoad();
        handler.post(() -> {
            if (error != null) {
                callback.onRewardVideoLoadFail(error);
                return;
            }
            ready = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        GMRewardedAdListener l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            handler.post(() -> l.onRewardedAdShowFail(new AdError(40002, "ad not ready")));
            return;
        }
        ready = false;
        handler.post(l::onRewardedAdShow);
        handler.post(l::onVideoComplete);
        // A fixed reward, always verified with amount 1; the real SDK reports the configured
        // reward.
        handler.post(() -> l.onRewardVerify(new RewardItem(true, 1, "reward")));
        handler.post(l::onRewardedAdClosed);
    }

    public List<String> getAdLoadInfoList() {
        return loadInfos;
    }
}

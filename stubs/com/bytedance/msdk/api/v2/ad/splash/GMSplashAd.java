// Stand-in for the ad mediation SDK's splash ad. showAd() fills the container with a coloured "AD"
// view and reports the show (posted); a click on the view is an ad click. There is no countdown:
// skip and dismiss come from whoever drives the listener. The small window is a third of the
// slot's image size and cannot be shown directly.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import java.util.List;

public class GMSplashAd extends GMBaseAd {
    // The id of the one network this stand-in serves ads from.
    private static final int NETWORK_PLATFORM_ID = 6;

    private GMSplashAdListener listener;
    private GMSplashMinWindowListener minWindowListener;
    private GMAdSlotSplash adSlot;
    private boolean loaded;

    public GMSplashAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash adSlot, GMNetworkRequestInfo requestInfo, GMSplashAdLoadCallback callback) {
        this.adSlot = adSlot;
        AdError error = startLoad();
        handler.post(() -> {
            if (error != null) {
                callback.onSplashAdLoadFail(error);
                return;
            }
            loaded = true;
            callback.onSplashAdLoadSuccess();
        });
    }

    public void showAd(ViewGroup container) {
        View view = placeholderView(Color.rgb(40, 120, 220));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
    }

    public int getAdNetworkPlatformId() {
        return loaded ? NETWORK_PLATFORM_ID : 0;
    }

    public String getAdNetworkRitId() {
        return ecpmInfo != null ? ecpmInfo.getAdNetworkRitId() : null;
    }

    public String getPreEcpm() {
        return ecpmInfo != null ? ecpmInfo.getPreEcpm() : null;
    }

    public List<String> getAdLoadInfoList() {
        return loadInfos;
    }

    public void setMinWindowListener(GMSplashMinWindowListener listener) {
        this.minWindowListener = listener;
    }

    public boolean showWindowDirect(Rect rect, GMSplashMinWindowListener listener) {
        return false;
    }

    /** The small window's width and height in dp, or null before a load. */
    public int[] getMinWindowSize() {
        if (adSlot == null) {
            return null;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        return new int[]{Math.round(adSlot.width / density / 3), Math.round(adSlot.height / density / 3)};
    }

    /** The app has moved the view into the small window; the ad there plays to its end. */
    public void splashMinWindowAnimationFinish() {
        handler.post(() -> {
            if (minWindowListener != null) {
                minWindowListener.onMinWindowPlayFinish();
            }
        });
    }
}

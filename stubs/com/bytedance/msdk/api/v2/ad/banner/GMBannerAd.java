// Stand-in for the ad mediation SDK's banner: a loaded banner is a coloured "AD" view of the slot's
// size (dp). It is shown (onAdShow, posted) the first time it is attached to a window; a click on it
// is an ad click.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

public class GMBannerAd extends GMBaseAd {
    private GMBannerAdListener listener;
    private View bannerView;

    public GMBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotBanner adSlot, GMBannerAdLoadCallback callback) {
        AdError error = startLoad();
        handler.post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
                return;
            }
            bannerView = makeView(adSlot);
            callback.onAdLoaded();
        });
    }

    private View makeView(GMAdSlotBanner adSlot) {
        View view = placeholderView(Color.rgb(230, 120, 30));
        view.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(adSlot.width), dpToPx(adSlot.height)));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                handler.post(() -> {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public boolean isReady() {
        return bannerView != null;
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        bannerView = null;
        listener = null;
    }
}

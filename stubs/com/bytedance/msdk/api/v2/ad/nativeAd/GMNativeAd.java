// Stand-in for the ad mediation SDK's express feed ad: render() makes a coloured "AD" view and
// reports, on the main looper, render success at the slot's image size and then the show. A click
// on the view is an ad click. The placeholder has no video and no dislike menu.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

public class GMNativeAd extends GMBaseAd {
    private final GMAdSlotNative adSlot;
    private GMNativeExpressAdListener listener;
    private View expressView;

    GMNativeAd(Activity activity, String adUnitId, GMAdSlotNative adSlot, GMAdEcpmInfo ecpmInfo) {
        super(activity, adUnitId);
        this.adSlot = adSlot;
        this.ecpmInfo = ecpmInfo;
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void setVideoListener(GMVideoListener videoListener) {
        // The placeholder plays no video, so there are no video events.
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback dislikeCallback) {
        // The placeholder has no dislike menu, so nothing is ever selected.
    }

    public void render() {
        expressView = placeholderView(Color.rgb(60, 170, 90));
        expressView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick();
            }
        });
        handler.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(adSlot.width, adSlot.height);
                listener.onAdShow();
            }
        });
    }

    public View getExpressView() {
        return expressView;
    }

    public void destroy() {
        expressView = null;
        listener = null;
    }
}

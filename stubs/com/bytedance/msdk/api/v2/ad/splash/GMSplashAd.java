// Stand-in for the ad mediation SDK's splash ad. showAd() fills the container with a coloured "AD"
// view and reports the show (posted); a click on the view is an ad click, and its "跳过" control skips.
// Like a splash ad it ends by itself: onAdDismiss is posted DISPLAY_MILLIS after the show, unless the
// ad is skipped, clicked or taken off the screen first. The small window is a third of the slot's
// image size and cannot be shown directly.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import java.util.List;

public class GMSplashAd extends GMBaseAd {
    // The id of the one network this stand-in serves ads from.
    private static final int NETWORK_PLATFORM_ID = 6;
    private static final long DISPLAY_MILLIS = 5000;

    private GMSplashAdListener listener;
    private GMSplashMinWindowListener minWindowListener;
    private GMAdSlotSplash adSlot;
    private boolean loaded;
    private final Runnable dismiss = () -> {
        if (listener != null) {
            listener.onAdDismiss();
        }
    };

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
        FrameLayout view = new FrameLayout(activity);
        view.addView(placeholderView(Color.rgb(40, 120, 220)));
        view.setOnClickListener(v -> {
            handler.removeCallbacks(dismiss);
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        TextView skip = new TextView(activity);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.rgb(60, 60, 60));
        skip.setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));
        skip.setOnClickListener(v -> {
            handler.removeCallbacks(dismiss);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(dismiss);
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        handler.postDelayed(dismiss, DISPLAY_MILLIS);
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

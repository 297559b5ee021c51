// Stand-in for the ad mediation SDK: what every ad kind shares. The ad unit id names the slot. A load
// for a non-empty id succeeds (callers post its callbacks on the main looper) with eCPM info made from
// the id; an empty or null id fails with an AdError. Ads show as plain coloured placeholder views.
package com.bytedance.msdk.api.v2.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class GMBaseAd {
    protected final Activity activity;
    protected final String adUnitId;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final List<String> loadInfos = new ArrayList<>();
    protected GMAdEcpmInfo ecpmInfo;

    protected GMBaseAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * Starts a load: returns the error to report for an empty id, otherwise null, with fresh eCPM
     * info (a new request id, and a price of 100..999 fixed per ad unit).
     */
    protected AdError startLoad() {
        if (TextUtils.isEmpty(adUnitId)) {
            ecpmInfo = null;
            loadInfos.add("adUnitId=" + adUnitId + " failed: empty ad unit id");
            return new AdError(40001, "empty ad unit id");
        }
        String preEcpm = String.valueOf(100 + Math.floorMod(adUnitId.hashCode(), 900));
        ecpmInfo = new GMAdEcpmInfo(adUnitId, UUID.randomUUID().toString(), preEcpm);
        loadInfos.add("adUnitId=" + adUnitId + " requestId=" + ecpmInfo.getRequestId() + " preEcpm=" + preEcpm);
        return null;
    }

    protected TextView placeholderView(int color) {
        TextView view = new TextView(activity);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    protected int dpToPx(int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    public GMAdEcpmInfo getShowEcpm() {
        return ecpmInfo;
    }
}

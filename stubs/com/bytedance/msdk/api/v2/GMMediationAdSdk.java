// Stand-in for the ad mediation SDK's entry point. initialize() loads the config: from then on
// configLoadSuccess() is true, and each config callback registered before it (or after it) is
// called once on the main looper and then dropped.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GMMediationAdSdk {
    private static final List<GMSettingConfigCallback> callbacks = new ArrayList<>();
    private static GMAdConfig config;

    public static synchronized void initialize(Context context, GMAdConfig adConfig) {
        Log.i("GMMediationAdSdk", "initialize appId=" + adConfig.appId + ", appName=" + adConfig.appName);
        config = adConfig;
        for (GMSettingConfigCallback callback : callbacks) {
            notifyLoaded(callback);
        }
        callbacks.clear();
    }

    public static synchronized boolean configLoadSuccess() {
        return config != null;
    }

    public static synchronized void registerConfigCallback(GMSettingConfigCallback callback) {
        if (config != null) {
            notifyLoaded(callback);
        } else if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    private static void notifyLoaded(GMSettingConfigCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::configLoad);
    }
}

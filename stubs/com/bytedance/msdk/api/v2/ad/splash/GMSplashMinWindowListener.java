// Stand-in for the ad mediation SDK: the splash ad's small window after the splash closes.
package com.bytedance.msdk.api.v2.ad.splash;

public interface GMSplashMinWindowListener {
    void onMinWindowStart();

    void onMinWindowPlayFinish();
}

/*
 * Builds a SplashAdHolder from whatever the listener's activityRef currently yields, cast to
 * OpenAdActivity.
 */
package app.sdk.splash;

import app.ads.SplashAdHolder;

import com.beldafen.activity.OpenAdActivity;

public class MinWindowAnimCallback extends SplashAdHolder {
    public MinWindowAnimCallback(OpenAdActivity.SplashMinWindowListener listener) {
        super((OpenAdActivity) listener.activityRef.get());
    }
}

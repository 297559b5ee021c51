package app.ads;

import app.ads.splash.SplashMinWindowConfig;

import com.beldafen.activity.OpenAdActivity;

/**
 * The splash screen whose ad the min window animation finishes.
 */
public class SplashAdHolder implements SplashMinWindowConfig.SplashHolder {
    public final OpenAdActivity activity;

    public SplashAdHolder(OpenAdActivity activity) {
        this.activity = activity;
    }
}

/*
 * Process-wide holder for the splash ad's minimised-window geometry and state. getInstance creates
 * it once, keeping only the application context of the first caller. The size and margin fields
 * stay 0 until initMinWindowData is called. side defaults to 1 (right edge) and the animation to
 * 300 ms.
 */
package app.ads.splash;

import android.content.Context;
import android.graphics.Rect;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashMinWindowListener;

import java.lang.ref.SoftReference;

import app.wechat.AdViewLoader;

/**
 * Where and how large the splash ad's min window is, and the splash it continues from.
 */
public class SplashMinWindowConfig {
    private static SplashMinWindowConfig instance;

    public Context context;
    /**
     * Soft reference, so this long-lived singleton does not by itself keep the splash ad from
     * being collected.
     */
    public SoftReference<GMSplashAd> splashAdRef;
    public boolean minWindowShowing;
    public Rect directShowRect;
    public GMSplashMinWindowListener directShowListener;
    public int[] splashViewLocation = new int[2];
    public int decorViewWidth;
    public int decorViewHeight;
    public int minWindowWidth;
    public int minWindowHeight;
    /**
     * 0 puts the window at the left edge, anything else at the right.
     */
    public int side = 1;
    public int marginSide;
    public int marginBottom;
    public long animDuration = 300;

    public interface SplashHolder {
    }

    /**
     * Later callers' contexts are ignored; only the first one is used, and only for its
     * application context.
     */
    public static synchronized SplashMinWindowConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SplashMinWindowConfig();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void initMinWindowData(Context context) {
        // Values are dp converted to pixels. At density 2.0 the window is 90*2+0.5 = 180.5,
        // truncated to 180, by 160*2+0.5 = 320 px. The side margin is 32 px and the bottom margin
        // 200 px.
        minWindowWidth = AdViewLoader.dip2px(context, 90);
        minWindowHeight = AdViewLoader.dip2px(context, 160);
        marginSide = AdViewLoader.dip2px(context, 16);
        marginBottom = AdViewLoader.dip2px(context, 100);
    }
}

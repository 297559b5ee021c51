/*
 * Completes the splash shrink-to-small-window animation. On end it detaches the ad view from its
 * parent, resets its scale and position, wraps it in the given FrameLayout sized to the config's
 * min window, and places that layout in the container at the computed offset. It then tells the
 * splash ad the min-window animation finished; start, cancel and repeat do nothing.
 */
package app.ads.splash;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.ads.SplashAdHolder;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;

public class SplashMinWindowAnimListener implements Animator.AnimatorListener {
    
    public final SplashMinWindowConfig minWindowConfig;
    public final SplashMinWindowConfig.SplashHolder splashHolder;
    public final View view;
    public final ViewGroup container;
    public final float startX;
    public final int[] location;
    public final float startY;

    public final FrameLayout layout;

    public SplashMinWindowAnimListener(SplashMinWindowConfig minWindowConfig, SplashMinWindowConfig.SplashHolder splashHolder, View view, ViewGroup container, float startX, int[] location, float startY, FrameLayout layout) {
        this.minWindowConfig = minWindowConfig;
        this.splashHolder = splashHolder;
        this.view = view;
        this.container = container;
        this.startX = startX;
        this.location = location;
        this.startY = startY;
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
        }
        // Scale and position are reset because the small size now comes from the wrapping layout's
        // size and translation, not from the view's own transforms.
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setX(0);
        view.setY(0);
        int[] containerLoc = new int[2];
        container.getLocationOnScreen(containerLoc);

        // 小窗相对容器的位置
        float dstX = startX - containerLoc[0] + location[0];
        // Example: startX 100, a container at screen x 20 and location[0] 30 give dstX 110; dstY
        // is built the same way from the y values.
        float dstY = startY - containerLoc[1] + location[1];


        layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(layout, new FrameLayout.LayoutParams(minWindowConfig.minWindowWidth, minWindowConfig.minWindowHeight));
        layout.setTranslationX(dstX);
        layout.setTranslationY(dstY);
        // splashHolder is cast to SplashAdHolder to reach the activity's splashAd; a null holder
        // or ad skips the notification.
        if (splashHolder != null) {
            GMSplashAd gmSplashAd = ((SplashAdHolder) splashHolder).activity.splashAd;
            if (gmSplashAd != null) {
                gmSplashAd.splashMinWindowAnimationFinish();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}

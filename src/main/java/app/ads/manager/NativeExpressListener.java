/*
 * Handles render, show and click events for one template feed ad, reporting each with the owning
 * FeedManager's slot and request ids and the ad's eCPM. On successful render it sizes the ad's
 * express view and puts it, alone, into the container's layout.
 */
package app.ads.manager;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;

import app.wechat.Logger;
import app.game.report.AdEventReporter;

public class NativeExpressListener implements GMNativeExpressAdListener {

    public final FeedManager manager;
    public final GMNativeAd nativeAd;
    public final FeedManager.ExpressContainer container;

    public NativeExpressListener(FeedManager feedManager, GMNativeAd nativeAd, FeedManager.ExpressContainer container) {
        this.manager = feedManager;
        this.nativeAd = nativeAd;
        this.container = container;
    }

    @Override
    public void onAdShow() {
        //广告在view树中曝光后回调
        Logger.log("AdFeedManager onAdShow");
        AdEventReporter.getInstance().reportFeed("onAdShow", manager.adSlotId, manager.requestId, nativeAd.getShowEcpm());
    }

    /**
     * 信息流模板广告渲染成功回调，此回调后添加view进行广告展示
     * @param width  最终渲染view的宽度
     * @param height 同上，高度
     */
    @Override
    public void onRenderSuccess(float width, float height) {
        AdEventReporter.getInstance().reportFeed("Native1_onRenderSuccess", manager.adSlotId, manager.requestId, nativeAd.getShowEcpm());
        Logger.log("AdFeedManager 模板广告渲染成功:width=" + width + ",height=" + height);
        if (container.containerLayout != null) {
            View expressView = nativeAd.getExpressView();

            int adWidth;
            int adHeight;
            // The SDK may report the size as the layout constants; MATCH_PARENT width with
            // WRAP_CONTENT height is passed through unchanged. Any other size is scaled to the
            // screen width keeping its aspect ratio: a 600 by 300 render on a 1080-pixel-wide
            // screen gives 1080 by 1080*300/600 = 540.
            if (width == ViewGroup.LayoutParams.MATCH_PARENT && height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                //宽度铺满，高度自适应
                adWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                //按屏幕宽度等比缩放
                adWidth = manager.activity.getResources().getDisplayMetrics().widthPixels;
                // The product is float, so the division is floating point; a width of 0 makes the
                // result infinite, which the int cast turns into Integer.MAX_VALUE.
                adHeight = (int) (adWidth * height / width);
            }

            if (expressView != null) {
                // A view can have only one parent, so it is detached from any earlier one before
                // addView, which would otherwise throw IllegalStateException.
                ViewParent parent = expressView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(expressView);
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
                container.containerLayout.removeAllViews();
                container.containerLayout.addView(expressView, layoutParams);
            }
        }
    }

    /**
     * 信息流模板广告渲染失败回调
     * @param view 广告view
     * @param code 渲染失败的code
     * @param msg  渲染失败的信息
     */
    @Override
    public void onRenderFail(View view, String msg, int code) {
        Logger.log("AdFeedManager onRenderFail   code=" + code + ",msg=" + msg);
        AdEventReporter.getInstance().reportFeed("Native1_onRenderFail", manager.adSlotId, manager.requestId, nativeAd.getShowEcpm());
    }

    @Override
    public void onAdClick() {
        //广告被点击后回调
        Logger.log("AdFeedManager onAdClick");
        AdEventReporter.getInstance().reportFeed("onAdClicked", manager.adSlotId, manager.requestId, nativeAd.getShowEcpm());
    }
}

/*
 * Keeps one mediated banner ad per slot loaded and places its view into a caller-supplied
 * container. loadAd requests an ad only after the SDK's config is available, registering
 * configCallback otherwise so the load resumes when config arrives. loadCallback then marks the ad
 * loaded and, if a show was asked for, runs showAd. showAd puts the banner view into container, or
 * falls back to loadAd when nothing usable is loaded. The loading and loaded flags, a main-thread
 * handler holding a five-second retry task, and a per-show requestId passed to every reported
 * event are shared across these paths.
 */
package app.ads.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

import java.util.UUID;

import app.wechat.Logger;
import app.game.config.AppConfig;
import app.game.report.AdEventReporter;

public class BannerManager {
    public GMBannerAd bannerAd;
    /**
     * Target view for the banner; showAd dereferences it whenever loaded is true, so it must be
     * set before the first show.
     */
    public ViewGroup container;

    public Activity activity;
    public final String adSlotId;
    public String requestId; // 当前展示的唯一ID（用于上报）

    public BannerManager(Activity activity, String adSlotId) {
        this.activity = activity;
        this.adSlotId = adSlotId;
    }

    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * loading guards against overlapping requests; loaded means a fetched ad has not yet been
     * shown. onAdShow and onAdShowFail clear loaded, so every impression is followed by a fresh
     * load on the next show.
     */
    public boolean loading = false;
    public boolean loaded = false;

    /**
     * 广告失败后启动的重新加载任务
     */
    public Runnable loadRetryTask = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    /**
     * 加载广告（广告预加载逻辑）
     */
    public void loadAd() {
        // Both the user-level banner switch and the reporter's per-type enable check must pass,
        // for loading and for showing alike; either one false turns the call into a log line.
        if (!AppConfig.getInstance().userInfo.bannerIsShow || !AdEventReporter.getInstance().isEnabled("Banner")) {
            Logger.log("AdBannerManager1点击率过高，不能load");
            return;
        }
        if (GMMediationAdSdk.configLoadSuccess()) {
            // An ad already loaded is kept as is; a second loadAd call does not replace it.
            if (loaded) {
                Logger.log("AdBannerManager1 load Success");
            } else {
                if (!loading) {
                    // Cancels any queued retry so a manual load and the timer cannot both start a
                    // request.
                    handler.removeCallbacks(loadRetryTask);
                    Logger.log("AdBannerManager1 load Banner ad 当前config配置存在，直接加载广告");
                    loading = true;

                    // 先销毁旧实例
                    if (bannerAd != null) {
                        bannerAd.destroy();
                    }

                    bannerAd = new GMBannerAd(activity, adSlotId);
                    // 设置广告监听器
                    bannerAd.setAdBannerListener(adListener);
                    GMAdSlotBanner adSlotBanner = new GMAdSlotBanner.Builder()
                            .setBannerSize(6)
                            .setImageAdSize(300, 75)
                            .setAllowShowCloseBtn(true)
                            .setBidNotify(true)
                            .build();
                    bannerAd.loadAd(adSlotBanner, loadCallback);
                } else {
                    Logger.log("AdBannerManager1 Banner 正在加载");
                }
            }
        } else {
            Logger.log("AdBannerManager1 load Banner ad 当前config配置不存在，正在请求config配置....");
            // When config is not ready this returns at once; configCallback later reaches
            // onConfigLoaded, which calls loadAd again and takes the branch above.
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }


    /**
     * 广告加载的回调接口
     */
    public GMBannerAdLoadCallback loadCallback = new GMBannerAdLoadCallback() {
        @Override
        public void onAdLoaded() {
            Logger.log("AdBannerManager1 banner load success ");
            loaded = true;
            loading = false;
            handler.removeCallbacks(loadRetryTask);
            // showRequested is set by showAd and not reset anywhere in this class, so once any
            // show has been asked for, every later successful load displays the banner straight
            // away. Example: showAd before loading finishes calls loadAd, then this callback calls
            // showAd, which now finds loaded true and adds the view.
            if (showRequested) {
                showAd();
            }
        }

        @Override
        public void onAdFailedToLoad(AdError adError) {
            loaded = false;
            loading = false;
            Logger.log("AdBannerManager1 load banner ad error : " + adError.code + ", " + adError.message);
            // Empties the container so no stale banner stays visible, then keeps at most one retry
            // queued: removeCallbacks before postDelayed means repeated failures never stack
            // timers, and a new attempt runs 5000 ms after the latest failure.
            if (container != null) container.removeAllViews();
            handler.removeCallbacks(loadRetryTask);
            handler.postDelayed(loadRetryTask, 5000);
        }
    };

    /**
     * banner广告可以设置广告交互时的监听
     */
    public GMBannerAdListener adListener = new GMBannerAdListener() {
        @Override
        public void onAdClicked() {
            Logger.log("AdBannerManager1 onAdClicked");
            GMAdEcpmInfo showEcpm = bannerAd != null ? bannerAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportBanner("onAdClicked", requestId, adSlotId, showEcpm);

        }

        @Override
        public void onAdShow() {
            Logger.log("AdBannerManager1 onAdShow");
            GMAdEcpmInfo showEcpm = bannerAd != null ? bannerAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportBanner("onAdShow", requestId, adSlotId, showEcpm);
            loaded = false;
        }

        @Override
        public void onAdShowFail(AdError adError) {
            Logger.log("AdBannerManager1 onAdShowFail");
            GMAdEcpmInfo showEcpm = bannerAd != null ? bannerAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportBanner("onAdShowFail", requestId, adSlotId, showEcpm);
            loaded = false;
            loadAd();
        }

        @Override
        public void onAdClosed() {
            Logger.log("AdBannerManager1 onAdClosed");
            GMAdEcpmInfo showEcpm = bannerAd != null ? bannerAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportBanner("onAdClosed", requestId, adSlotId, showEcpm);

        }

        @Override
        public void onAdOpened() {
            Logger.log("AdBannerManager1 onAdOpened");
            GMAdEcpmInfo showEcpm = bannerAd != null ? bannerAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportBanner("onAdOpened", requestId, adSlotId, showEcpm);

        }

        @Override
        public void onAdLeftApplication() {
            Logger.log("AdBannerManager1 onAdLeftApplication");
            GMAdEcpmInfo showEcpm = bannerAd != null ? bannerAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportBanner("onAdLeftApplication", requestId, adSlotId, showEcpm);
        }
    };

    /**
     * 代码位1广告config回调
     */
    public GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            onConfigLoaded();
        }
    };

    public boolean showRequested = false;

    /**
     * 获取广告展示；广告未加载或已失效时重新加载。
     */
    public void showAd() {
        if (!AppConfig.getInstance().userInfo.bannerIsShow || !AdEventReporter.getInstance().isEnabled("Banner")) {
            Logger.log("AdBannerManager1点击率过高，不能show");
            return;
        }
        // A fresh id per show call; all events reported after this, including clicks, carry it
        // until the next call.
        requestId = UUID.randomUUID().toString();
        showRequested = true;
        if (loaded) {
            // Views are cleared before the readiness check, so an expired ad leaves the container
            // empty while the replacement loads; loadAd then destroys the old instance and
            // onAdLoaded calls showAd again.
            container.removeAllViews();
            if (bannerAd == null) return;
            if (!bannerAd.isReady()) {
                Logger.log("AdBannerManager1 广告已经无效，重新加载展示");
                loaded = false;
                loadAd();
                return;
            }
            View adView = bannerAd.getBannerView();
            if (adView != null) container.addView(adView);
            else {
                Logger.log("AdBannerManager1 重新加载展示");
                loaded = false;
                loadAd();
            }
        } else {
            Logger.log("AdBannerManager1 请先加载广告");
            loadAd();
        }
    }


    /**
     * 监听并处理广告的Config加载事件。
     */
    private void onConfigLoaded() {
        //config配置更新可用，加载广告
        loadAd();
    }

}

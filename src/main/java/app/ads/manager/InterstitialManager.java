/*
 * Loads and shows full-screen interstitial ads for one slot through the mediation SDK. loadAd
 * waits for SDK config via configCallback, then builds a new ad and request; loadCallback tracks
 * the two-stage result, first loaded and then cached, and retries failures every five seconds
 * through the main-thread handler. showAd records a pending show and either displays a ready ad on
 * showActivity or starts a load, after which the cached callback resumes the show. adListener,
 * attached only at show time, reports each playback event with the current requestId and preloads
 * the next ad when the ad closes or fails to show.
 */
package app.ads.manager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

import java.util.UUID;

import app.wechat.Logger;
import app.game.session.UserSession;
import app.game.config.AppConfig;
import app.game.report.AdEventReporter;

public class InterstitialManager {
    public GMInterstitialFullAd interstitialAd;

    public Activity activity;
    public String slotId;

    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * loading spans from request until cached or failed; loaded is set by either load callback and
     * cleared by a successful show or a failure.
     */
    public boolean loading = false;
    public boolean loaded = false;

    public InterstitialManager(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public String requestId; // 当前展示的唯一ID（用于上报）

    /**
     * 加载插全屏广告
     *
     */
    public void loadAd() {
        // Either the user's interstitial switch or the reporter's enable check being false stops
        // both load and show at this point, before any state changes.
        if (!AppConfig.getInstance().userInfo.fullScreenInterstitialIsShow || !AdEventReporter.getInstance().isEnabled("Interstitial")) {
            Logger.log("AdInterstitialFullManager点击率过高，不能load");
            return;
        }
        // config配置可用，直接加载广告
        if (GMMediationAdSdk.configLoadSuccess()) {
            // Unlike the banner manager, there is no check on loaded here: any call while not
            // loading builds a new interstitialAd, replacing one that may already be loaded.
            if (!loading) {
                handler.removeCallbacks(loadRetryTask);
                Logger.log("AdInterstitialFullManager load InterstitialFull ad 当前config配置存在，直接加载广告");
                loading = true;
                interstitialAd = new GMInterstitialFullAd(activity, slotId);
                GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                        .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                        .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                        .setImageAdSize(600, 600)
                        .setVolume(0.5f)
                        .setUserID(UserSession.getInstance().userId)
                        .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .build();
                // The listener for show events is not attached here; showAd attaches it just
                // before displaying.
                interstitialAd.loadAd(adSlot, loadCallback);
            } else {
                Logger.log("AdInterstitialFullManager InterstitialFull 正在加载 不加载");
            }
        } else {
            Logger.log("AdInterstitialFullManager load InterstitialFull ad 当前config配置不存在，正在请求config配置....");
            // Without config nothing is requested; configCallback calls loadAd again when config
            // arrives.
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * 加载失败后的重新加载任务
     */
    public Runnable loadRetryTask = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    /**
     * 广告加载监听 load时的回调方法
     */
    public GMInterstitialFullAdLoadCallback loadCallback = new GMInterstitialFullAdLoadCallback() {
        @Override
        public void onInterstitialFullAdLoad() {
            // Both load callbacks set loaded. Only the cached callback clears loading and finishes a
            // pending show, so a show made before the media is cached waits for it, with no new request.
            loaded = true;
            Logger.log("AdInterstitialFullManager 插全屏加载成功！");
            handler.removeCallbacks(loadRetryTask);
        }

        @Override
        public void onInterstitialFullCached() {
            loaded = true;
            Logger.log("AdInterstitialFullManager onFullVideoCached....缓存成功！");
            loading = false;
            handler.removeCallbacks(loadRetryTask);
            // showPending is true when showAd found no ready ad earlier; showAd then runs again
            // and, with the ad now cached and ready, displays it.
            if (showPending) {
                // 立即触发展示
                showAd();
            }
        }

        @Override
        public void onInterstitialFullLoadFail(AdError adError) {
            loaded = false;
            loading = false;
            Logger.log("AdInterstitialFullManager load interaction ad error : " + adError.code + ", " + adError.message);
            handler.removeCallbacks(loadRetryTask);
            // removeCallbacks first keeps a single queued retry, which runs loadAd 5000 ms after
            // the most recent failure; loadAd's own switch checks still apply then.
            handler.postDelayed(loadRetryTask, 5000);
        }
    };

    /**
     * Attached only in showAd, so these callbacks concern the ad being displayed; each reads the
     * shown ad's eCPM, or passes null when there is no ad instance.
     */
    public GMInterstitialFullAdListener adListener = new GMInterstitialFullAdListener() {


        /**
         * 广告展示失败时的回调。返回值：AdError
         */
        @Override
        public void onInterstitialFullShowFail(AdError adError) {
            Logger.log("AdInterstitialFullManager onInterstitialFullShowFail");
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            // Argument order is slot then request id, the reverse of the banner report call.
            AdEventReporter.getInstance().reportInterstitial("onInterstitialFullShowFail", slotId, requestId, showEcpm);
            // showPending stays true here, so the reload started now ends in another show attempt
            // once the new ad is cached.
            loadAd();
        }

        /**
         * 广告展示的回调
         */
        @Override
        public void onInterstitialFullShow() {
            Logger.log("AdInterstitialFullManager onInterstitialFullShow");
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportInterstitial("onAdShow", slotId, requestId, showEcpm);
        }

        /**
         * 广告主动跳过时的回调
         */
        @Override
        public void onSkippedVideo() {
            Logger.log("AdInterstitialFullManager onSkippedVideo");
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportInterstitial("onSkippedVideo", slotId, requestId, showEcpm);
        }

        /**
         * 广告视频播放完成的回调
         */
        @Override
        public void onVideoComplete() {
            Logger.log("AdInterstitialFullManager onVideoComplete");
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportInterstitial("onVideoComplete", slotId, requestId, showEcpm);
        }

        @Override
        public void onVideoError() {
            Logger.log("AdInterstitialFullManager onVideoError");
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportInterstitial("onVideoError", slotId, requestId, showEcpm);
        }

        /**
         * 广告视频播放完成后的奖励校验回调。
         * @param rewardItem 奖励的实体类
         */
        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportInterstitial("onRewardVerify", slotId, requestId, showEcpm);
            Logger.log("AdInterstitialFullManager onRewardVerify");
        }

        /**
         * 广告关闭时的回调
         */
        @Override
        public void onInterstitialFullClosed() {
            Logger.log("AdInterstitialFullManager onInterstitialFullClosed");
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportInterstitial("onInterstitialFullClosed", slotId, requestId, showEcpm);
            // Clearing showPending first means the next ad preloaded by loadAd waits for an
            // explicit showAd instead of appearing immediately after this one closes.
            showPending = false;
            loadAd();

        }

        /**
         * 广告点击时的回调
         */
        @Override
        public void onInterstitialFullClick() {
            Logger.log("AdInterstitialFullManager onInterstitialFullClick");
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportInterstitial("onAdClicked", slotId, requestId, showEcpm);
        }

        /**
         * 广告打开时的回调
         */
        @Override
        public void onAdOpened() {
            Logger.log("onAdOpened");
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportInterstitial("onAdOpened", slotId, requestId, showEcpm);
        }

        /**
         * 广告离开应用时的回调
         */
        @Override
        public void onAdLeftApplication() {
            Logger.log("AdInterstitialFullManager onAdLeftApplication");
            GMAdEcpmInfo showEcpm = interstitialAd != null ? interstitialAd.getShowEcpm() : null;
            AdEventReporter.getInstance().reportInterstitial("onAdLeftApplication", slotId, requestId, showEcpm);
        }
    };

    public GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Logger.log("AdInterstitialFullManager load InterstitialFull ad 在config 回调中加载广告");
            //config配置加载完成，在config回调中加载广告
            loadAd();
        }
    };

    /**
     * Set by every showAd that passes the switch checks and cleared only when an ad closes.
     */
    public boolean showPending = false;

    public void showAd() {
        if (!AppConfig.getInstance().userInfo.fullScreenInterstitialIsShow || !AdEventReporter.getInstance().isEnabled("Interstitial")) {
            Logger.log("AdInterstitialFullManager点击率过高，不能show");
            return;
        }
        // Each call gets a new id, and every event from the ad shown afterwards is reported under
        // it.
        requestId = UUID.randomUUID().toString();
        Logger.log("AdInterstitialFullManager InterstitialFull showInterFullAd");
        showPending = true;
        if (loaded) {
            // loaded alone is not enough. The ad must also report isReady, or a new one is
            // requested unless this one's media is still being cached.
            if (interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.setAdInterstitialFullListener(adListener);
                // showActivity, not the activity passed to the constructor, hosts the ad, so
                // callers must set it before showing.
                interstitialAd.showAd(showActivity);
                // Clearing loaded makes a following showAd trigger a fresh load rather than reuse
                // this ad.
                loaded = false;
            } else {
                Logger.log("AdInterstitialFullManager InterstitialFull 当前广告不满足show的条件");
                loadAd();
            }
        } else {
            Logger.log("AdInterstitialFullManager InterstitialFull 请先加载广告");
            // Example: showAd right after construction finds loaded false, starts a load and
            // returns; when onInterstitialFullCached fires, showPending is still true, so showAd
            // runs again and shows the ad.
            loadAd();
        }
    }

    public Activity showActivity;// 展示广告时使用的Activity

}

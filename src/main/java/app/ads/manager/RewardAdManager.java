/*
 * Wraps one reward-video ad slot of the mediation SDK. It loads an ad for adId, shows it, and
 * turns the SDK's playback callbacks into a JSON result for the AdEventListener stored in
 * callbacks under callType. loadAd waits for the SDK config through configCallback when the config
 * is absent, and the loading flag keeps only one load in flight. RewardLoadCallback sets adLoaded
 * and loading and retries failed loads. Each load makes a fresh resultJson holding a generated
 * order id; the show listener adds reward, error and eCPM fields and copies them into callbackJson
 * for delivery.
 */
package app.ads.manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.game.config.AppConfig;
import app.game.report.AdEventReporter;
import app.game.session.UserSession;
import app.game.net.PostRequest;
import app.game.net.PostResponseHandler;
import app.game.net.ServerApi;
import app.wechat.AdViewLoader;
import app.wechat.ConfigReader;
import app.wechat.Logger;

public class RewardAdManager implements AdAdapter {

    public String adId;
    public Activity activity;
    public boolean adLoaded;
    public JSONObject resultJson;
    public JSONObject callbackJson;
    public String adName;
    /**
     * Stays true unless the constructor finds landscape, so an undefined orientation is treated as
     * portrait.
     */
    public boolean portrait = true;
    /**
     * Set by onRewardVerify and cleared by each showAd, so a result only reflects the current
     * show.
     */
    public boolean rewardVerified = false;
    public GMRewardAd rewardAd;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When 1, playback events also go to ServerApi.reportStep and the analytics agent. Read once
     * in the constructor, with a default of 1.
     */
    public int statistics;
    /**
     * Key used to pick the listener in callbacks that receives the result. onRewardVerify also
     * writes it into the result as "type".
     */
    public String callType = "-1";
    public HashMap<String, AdEventListener> callbacks = new HashMap<String, AdEventListener>();

    /**
     * Registered by loadAd when the SDK config is not loaded yet, so the same load runs again once
     * the config arrives.
     */
    public GMSettingConfigCallback configCallback = () -> {
        Logger.debug("ADManager 在config 回调中加载广告");
        loadAd();
    };
    public boolean videoError = false;
    /**
     * Set when a load starts and cleared by RewardLoadCallback on success or just before a retry.
     * While it is true, loadAd only logs.
     */
    public boolean loading = false;

    public RewardAdManager(Activity activity, String adId) {
        this.adId = adId;
        this.activity = activity;
        ConfigReader configReader = ConfigReader.getInstance(activity);
        statistics = configReader.getInt("statistics", 1);
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
    }

    public void loadAd() {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        // Nothing loads unless user info allows reward video and the reporter enables
        // "RewardVideo". In that case no retry is scheduled either.
        if (AppConfig.getInstance().userInfo.rewardVideoIsShow && AdEventReporter.getInstance().isEnabled("RewardVideo")) {
            // Slot orientation code: 1 for portrait, 2 for landscape.
            int orientation = 1;
            if (portrait) {
                orientation = 1;
            } else {
                orientation = 2;
            }
            boolean configAvailable = GMMediationAdSdk.configLoadSuccess();
            if (configAvailable) {
                Logger.debug("ADManager 当前config配置存在，直接加载广告");

            } else {
                Logger.debug("ADManager 当前config配置不存在，正在请求config配置....");
                GMMediationAdSdk.registerConfigCallback(configCallback);
                // Returns before loading is set, so the load started by configCallback is not
                // blocked.
                return;
            }

            if (!loading) {
                loading = true;
                videoError = false;
                Logger.debug("ADManager adId:" + adId);
                // Each load replaces rewardAd and resultJson. Fields written during a show, such
                // as preEcpm, therefore belong to the ad of the latest load.
                rewardAd = new GMRewardAd(activity, adId);
                resultJson = new JSONObject();

                GMAdSlotRewardVideo.Builder builder = new GMAdSlotRewardVideo.Builder()
                        .setMuted(true)
                        .setVolume(0.0f)
                        .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                        .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                        .setUserID(UserSession.getInstance().userId)
                        .setUseSurfaceView(true)
                        .setOrientation(orientation);


                JSONObject mParams = new JSONObject();
                HashMap<String, String> mCustomData = new HashMap<>();
                // Order id made of a random 36-character UUID followed by the 13-digit millisecond
                // time. It is kept in resultJson so onRewardedAdShow sends the same id to the
                // server.
                String dindan = UUID.randomUUID().toString() + System.currentTimeMillis();
                mParams.put("openid", UserSession.getInstance().openId);
                mParams.put("user_id", UserSession.getInstance().userId);
                mParams.put("dindan", dindan);
                mParams.put("adid", adId);
                mParams.put("sdkVersion", "22");
                // Called before the static preferences field is read on the next line, the same
                // way as in RewardLoadCallback.
                ConfigReader.getInstance(activity);
                mParams.put("first_channelid", ConfigReader.preferences.getString("first_channelid", "-1"));
                mParams.put("game_id", AdViewLoader.getMetaData(activity, "GAME_ID"));
                mParams.put("channel_id", AdViewLoader.getMetaData(activity, "CHANNEL_ID"));
                // The same JSON string is attached under each listed ad network key.
                String custom = mParams.toJSONString();
                mCustomData.put("pangle", custom);
                mCustomData.put("gdt", custom);
                mCustomData.put("ks", custom);
                mCustomData.put("baidu", custom);
                mCustomData.put("sigmob", custom);
                mCustomData.put("mintegral", custom);
                resultJson.put("dindan", dindan);
                Logger.debug("ADManager set customData:" + custom);
                builder.setCustomData(mCustomData);

                GMAdSlotRewardVideo adSlot = builder.build();

                // The result arrives later in RewardLoadCallback, which sets adLoaded and clears
                // loading.
                rewardAd.loadAd(adSlot, new RewardLoadCallback(this));
            } else {
                Logger.debug("正在加载");
            }
        } else {
            Logger.debug("ADManager点击率过高，不能load");
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two managers are equal when their adId matches; no other field is compared.
        return adId.equals(((RewardAdManager) o).adId);
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void setVideoError(boolean videoError) {
        this.videoError = videoError;
    }

    private void setRewardVerified(boolean rewardVerified) {
        this.rewardVerified = rewardVerified;
    }


    /**
     * Shows only when a load succeeded and the SDK reports ready. It clears rewardVerified and
     * the last show's callbackJson, and gives each show a fresh adName, which tags all event
     * reports for that show. On failure it starts a load and returns false.
     */
    public boolean showAd() {
        if (adLoaded && rewardAd != null && rewardAd.isReady()) {
            rewardVerified = false;
            callbackJson = null;
            adName = UUID.randomUUID().toString();
            Logger.debug("ADManager adName:" + adName);
            //设置广告的交互监听回调
            rewardAd.setRewardAdListener(rewardListener);

            rewardAd.showRewardAd(activity);
            rewardAd.getShowEcpm();
            return true;
        } else {
            Logger.debug("ADManager showFailed loadSuccess=" + adLoaded + ",mttRewardAd=" + rewardAd +
                    ", mttRewardAd.isReady():" + (rewardAd != null && rewardAd.isReady()));
        }
        loadAd();
        return false;
    }

    public GMRewardedAdListener rewardListener = new GMRewardedAdListener() {

        @Override
        public void onRewardClick() {
            // Each callback reads the show eCPM only when rewardAd is non-null and reports its
            // event name with this show's adName.
            GMAdEcpmInfo showEcpm = rewardAd != null ? rewardAd.getShowEcpm() : null;
            AdEventReporter.getInstance().report("onAdClicked", adId, adName, showEcpm);
            Logger.info("ADManager onRewardClick");
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            GMAdEcpmInfo showEcpm = rewardAd != null ? rewardAd.getShowEcpm() : null;
            AdEventReporter.getInstance().report("onRewardVerify", adId, adName, showEcpm);
            Logger.debug(rewardItem.getRewardName() + "," + rewardItem.getAmount() + "," +
                    rewardItem.rewardVerify());
            // Results for a rewarded show carry onRewardVerify and rewardVerify as true, plus
            // callType, adId and the current videoError.
            setRewardVerified(true);
            resultJson.put("onRewardVerify", true);
            resultJson.put("rewardVerify", rewardVerified);
            resultJson.put("type", callType);
            resultJson.put("adid", adId);
            resultJson.put("onVideoError", videoError);
            Logger.debug("newResultJson:" + resultJson.toJSONString());
            // The fields are copied into a separate object because loadAd below replaces
            // resultJson while the ad is still on screen. onRewardedAdClosed later forwards this
            // copy.
            callbackJson = new JSONObject();
            for (Map.Entry<String, Object> entry : resultJson.entrySet()) {
                callbackJson.put(entry.getKey(), entry.getValue());
            }
            // Starts the next load right after the reward, before the ad closes. The loading guard
            // drops it if a load is already running.
            loadAd();
            if (statistics == 1) {
                ServerApi.reportStep(activity, "onRewardVerify");
                MobclickAgent.onEvent(activity, "onRewardVerify");
            }
        }

        @Override
        public void onRewardedAdShow() {
            Logger.info("ADManager onRewardedAdShow 提交看广告时间");
            // Reads the order id that the current load stored in resultJson.
            String dindan = resultJson.getString("dindan");
            String ritId = "";
            String requestId = "";
            GMAdEcpmInfo showEcpm = rewardAd != null ? rewardAd.getShowEcpm() : null;
            if (showEcpm != null) {
                ritId = showEcpm.getAdNetworkRitId();
                requestId = showEcpm.getRequestId();
                String ecpm = showEcpm.getPreEcpm();
                // An empty eCPM is stored as "-1", the same value used when no eCPM info exists.
                ecpm = TextUtils.isEmpty(ecpm) ? "-1" : ecpm;
                resultJson.put("preEcpm", ecpm);
                Logger.debug("ADManager 代码位：" + ritId + ",requestId:" + requestId + ",ecpm:" + ecpm);
            } else {
                resultJson.put("preEcpm", "-1");
            }
            AdEventReporter.getInstance().report("onAdShow", adId, adName, showEcpm);
            // 上报看广告时间
            Logger.debug("上报看广告时间");
            // The request carries the order id and the network's slot and request ids, so the
            // server can match this viewing to the load. Both ids stay empty strings when no eCPM
            // info exists.
            JSONObject params = AdViewLoader.buildParams(activity);
            params.put("openid", UserSession.getInstance().openId);
            params.put("dindan", dindan);
            params.put("adId", adId);
            params.put("ritId", ritId);
            params.put("requestId", requestId);
            params.put("log", AdEventReporter.getInstance().buildLog());
            PostRequest request = new PostRequest("https://api.adserver.example/game/callbackadvtime",
                    params.toJSONString(), new PostResponseHandler());
            // The post runs on the shared executor instead of the callback thread.
            ServerApi.executor.execute(request);
            if (statistics == 1) {
                MobclickAgent.onEvent(activity, "onRewardedAdShow");
            }
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            GMAdEcpmInfo showEcpm = rewardAd != null ? rewardAd.getShowEcpm() : null;
            AdEventReporter.getInstance().report("onRewardedAdShowFail", adId, adName, showEcpm);
            // Stays at 0 and "" when adError is null.
            int errCode = 0;
            String errMsg = "";
            if (adError != null) {
                errCode = adError.thirdSdkErrorCode;
                errMsg = adError.thirdSdkErrorMessage;
            }
            Logger.info("ADManager 激励onRewardedAdShowFail, errCode: " + errCode + ", errMsg: " + errMsg);
            // If no listener is registered for callType, the result is built but not delivered; a
            // new load still follows.
            AdEventListener adEventListener = callbacks.get(callType);
            resultJson.put("rewardVerify", rewardVerified);
            resultJson.put("adid", adId);
            resultJson.put("onVideoError", videoError);
            callbackJson = new JSONObject();
            for (Map.Entry<String, Object> entry : resultJson.entrySet()) {
                callbackJson.put(entry.getKey(), entry.getValue());
            }
            if (adEventListener != null) {
                // callMethod tells the listener which callback produced the result.
                callbackJson.put("callMethod", "onRewardedAdShowFail");
                adEventListener.onAdEvent(callbackJson);
            }
            loadAd();
        }

        @Override
        public void onRewardedAdClosed() {
            GMAdEcpmInfo showEcpm = rewardAd != null ? rewardAd.getShowEcpm() : null;
            AdEventReporter.getInstance().report("onRewardedAdClosed", adId, adName, showEcpm);
            Logger.info("ADManager onRewardedAdClosed");
            AdEventListener adEventListener = callbacks.get(callType);
            if (adEventListener != null) {
                // Forwards this show's snapshot from onRewardVerify or a show failure. A close
                // without one sends only whether the video failed to play.
                if (callbackJson == null) {
                    callbackJson = new JSONObject();
                    callbackJson.put("onVideoError", videoError);
                }
                callbackJson.put("callMethod", "onRewardedAdClosed");
                adEventListener.onAdEvent(callbackJson);
            }
            // Close events are reported even when no listener exists for callType.
            if (statistics == 1) {
                ServerApi.reportStep(activity, "onRewardedAdClosed");
                MobclickAgent.onEvent(activity, "onRewardedAdClosed");
            }
        }

        @Override
        public void onVideoComplete() {
            Logger.info("ADManager onVideoComplete");
            GMAdEcpmInfo showEcpm = rewardAd != null ? rewardAd.getShowEcpm() : null;
            AdEventReporter.getInstance().report("onVideoComplete", adId, adName, showEcpm);
            if (statistics == 1) {
                ServerApi.reportStep(activity, "onVideoComplete");
                MobclickAgent.onEvent(activity, "onVideoComplete");
            }
        }

        @Override
        public void onVideoError() {
            Logger.info("ADManager onVideoError");
            GMAdEcpmInfo showEcpm = rewardAd != null ? rewardAd.getShowEcpm() : null;
            AdEventReporter.getInstance().report("onVideoError", adId, adName, showEcpm);
            // The flag is copied into the result on reward verify, show failure or a close without
            // either. It is cleared only when a new load starts.
            setVideoError(true);
            if (statistics == 1) {
                ServerApi.reportStep(activity, "onVideoError");
                MobclickAgent.onEvent(activity, "onVideoError");
            }
        }

        @Override
        public void onSkippedVideo() {
            Logger.info("ADManager onSkippedVideo");
            GMAdEcpmInfo showEcpm = rewardAd != null ? rewardAd.getShowEcpm() : null;
            AdEventReporter.getInstance().report("onSkippedVideo", adId, adName, showEcpm);
            if (statistics == 1) {
                ServerApi.reportStep(activity, "onSkippedVideo");
                MobclickAgent.onEvent(activity, "onSkippedVideo");
            }
        }
    };

    @Override
    public String toString() {
        return "ADManager{" +
                "adId='" + adId + '\'' +
                '}';
    }
}

/*
 * A static entry point the host game calls for rewarded, interstitial and banner ads, for login,
 * and for the cash and red-packet screens. setMainActivity must run first, because it stores the
 * context that almost every method checks. init then registers the device identifier, initialises
 * a banner helper loaded by reflection and posts an activation request; login and loadRewardAd
 * depend on that. Rewarded-ad managers are cached per ad id, and showRewardAd picks a ready one at
 * random, passes its events to the caller and reports ECPM to the server. The shared isShow flag,
 * cleared by reset, stops the screen launchers while something is open, and reset's timestamp
 * paces the automatic red-packet timer.
 */
package com.beldafen.sdk;

import app.core.callback.LoginCallback;
import app.core.callback.SdkInitCallback;
import app.wechat.AdViewLoader;
import app.wechat.ConfigReader;
import app.wechat.Logger;
import app.core.util.RandomUtil;
import app.wechat.WxAuthManager;
import app.ads.manager.AdAdapter;
import app.ads.manager.AdEventListener;
import app.ads.manager.BannerManager;
import app.ads.manager.FeedManager;
import app.ads.manager.InterstitialManager;
import app.ads.manager.RewardAdManager;
import app.game.config.AppConfig;
import app.game.client.net.ActivationCallback;
import app.game.net.PostRequest;
import app.game.net.ServerApi;
import app.game.report.AdEventReporter;
import app.game.session.UserSession;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.util.TTToast;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.tencent.mm.opensdk.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BeldaFenSDK {

    /**
     * Used only by the deprecated loadRewardAd(Activity, String). Once it is assigned it is never
     * replaced, so later calls with any gamePropType return early. It is also never put into
     * adManagerMap, so getAdManager never considers it.
     */
    private static RewardAdManager adManager;

    /**
     * Set to the last activity passed to either loadRewardAd. Both showRewardAd overloads proceed
     * only when given this same instance, compared by identity, and otherwise fail with code 12.
     */
    private static Activity mActivity;
    /**
     * Assigned only by setMainActivity. While it is null, nearly every public method logs and
     * returns early, or returns -3 or "-3" from the getters.
     */
    private static Context mContext;

    /**
     * Maps each ad id to its rewarded-ad manager. preLoadAd fills it, init clears it, and
     * getAdManager chooses among its values.
     */
    private static HashMap<String, RewardAdManager> adManagerMap = new HashMap<>();
    public static HashMap<String, AdAdapter> adManagerMapTemp = new HashMap<>();
    /**
     * Extra ad ids that loadRewardAd preloads after the fixed config ids. init clears this list,
     * so ids added before init are lost.
     */
    public static List<String> gamePropList = new ArrayList<>();

    /**
     * True while a rewarded ad or an SDK screen is showing. The screen launchers return early
     * while it is set, and reset clears it.
     */
    public static boolean isShow = false;

    /**
     * Read only when startTimer runs, as one of the three conditions for scheduling the auto-popup
     * task.
     */
    private static boolean autoShowLevelRedPack = true;

    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Wall-clock milliseconds of the last reset. The timer task waits until the configured
     * interval has passed since this moment.
     */
    private static long closeTime;

    public static FeedManager adFeedManager;

    public static InterstitialManager interstitialIdAdManager;

    public static BannerManager bannerAdManager;

    /**
     * Returns a loaded and ready rewarded-ad manager, or null. On the way it reloads every manager
     * it finds not ready and reports fill results to the server. The type argument is not read,
     * and activity is used only when no manager exists yet.
     */
    public static AdAdapter getAdManager(Activity activity, String type) {

        int dayCount = AppConfig.getInstance().userInfo.dayUserCatvCount;
        int maxCount = AppConfig.getInstance().userInfo.maxAdcount;
        // A maxAdcount of 0 or less means there is no daily cap. For example, dayCount 20 with
        // maxAdcount 20 returns null, while maxAdcount 0 always passes this check.
        if (dayCount >= maxCount && AppConfig.getInstance().userInfo.maxAdcount > 0){
            Logger.warn("当前可看次数超过上限，day_user_catv_count:"+dayCount+",max_adcount:"+maxCount);
            return null;
        }

        // Both the server's rewardVideoIsShow flag and the reporter's RewardVideo switch must be
        // on. If either is off, null is returned without loading anything.
        if (AppConfig.getInstance().userInfo.rewardVideoIsShow && AdEventReporter.getInstance().isEnabled("RewardVideo")) {

            if (adManagerMap.size() > 0) {
                //外面不变，内部打乱
                RewardAdManager[] adLoadedRecords = adManagerMap.values().toArray(new RewardAdManager[0]);
                Logger.warn("admanager顺序：" + Arrays.toString(adLoadedRecords));

                Random random = RandomUtil.random;
                // Shuffles the copied array with a Fisher–Yates pass, so every manager is equally
                // likely to be tried first and the map itself is untouched. With three entries,
                // i=2 swaps with a random j in 0..2, i=1 swaps with j in 0..1, and i=0 swaps with
                // itself.
                for (int i = adLoadedRecords.length - 1; i >= 0; i--) {
                    // 从 0 到 i 的范围内随机选择一个下标 j
                    int j = random.nextInt(i + 1);

                    // 将 arr[i] 和 arr[j] 的值交换
                    RewardAdManager temp = adLoadedRecords[j];
                    adLoadedRecords[j] = adLoadedRecords[i];
                    adLoadedRecords[i] = temp;
                }

                Logger.warn("admanager打乱后顺序：" + Arrays.toString(adLoadedRecords));

                // The first ready manager is reported as filled under its ad id and returned at
                // once. Managers tried before it are not ready and have already had loadAd called,
                // so they may be ready on a later call.
                for (RewardAdManager record : adLoadedRecords) {
                    boolean isReady = false;

                    if (record.adLoaded) {
                        if (record.rewardAd != null) {
                            isReady = record.rewardAd.isReady();
                        }
                    }
                    if (isReady) {
                        String adId = record.adId;
                        Logger.warn("可用AdId:" + record.adId);

                        ServerApi.reportFill(mContext, adId);

                        return record;

                    } else {
                        // A manager that finished loading but reports isReady false is counted as
                        // fill "-1" before it is reloaded below.
                        if (record.adLoaded) {
                            if (record.rewardAd != null) {
                                if (!record.rewardAd.isReady()) {
                                    Logger.warn("load 成功，但是 isReady=false");
                                    ServerApi.reportFill(mContext, "-1");
                                }
                            }
                        }
                    }
                    Logger.warn("AdId:" + record.adId + ",该广告位没有加载到广告 加载一次广告");
                    record.loadAd();
                }

            } else {
                //从未加载过广告
                loadRewardAd(activity);
            }

            // Reached when no manager was ready, and also right after the first-time preload.
            // Because of that, the first call in a session always reports empty fill and returns
            // null.
            ServerApi.reportFill(mContext, "");
            return null;
        }else {
            Logger.warn("RewardVideo点击率过高，不能show");
            return null;
        }
    }

    /**
     * Returns the login state string held by UserSession unchanged.
     */
    public static String getLoginStatus() {
        return UserSession.getInstance().loginState;
    }

    /**
     * Server-side switch stored under preferences key showAd. A missing key defaults to "1", which
     * allows ads. Any other value makes most public methods return early. ConfigReader.getInstance
     * is called first, with its result unused, before the static preferences field is read.
     */
    public static boolean hasAd(){

        ConfigReader.getInstance(mContext);
        String showAd = ConfigReader.preferences.getString("showAd", "1");

        return "1".equals(showAd);
    }
    /**
     * Checks run in a fixed order. A null mContext or a null callback returns silently, and only a
     * null application context reports failure code 100002. On success it returns before
     * activation finishes, and the outcome arrives later through ActivationCallback.
     */
    public static void init(Application context, final SdkInitCallback callback) {
        // Clearing the caches here means any managers preloaded before init are dropped, and the
        // next loadRewardAd creates them again.
        reset();
        adManagerMap.clear();
        gamePropList.clear();
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (callback == null){
            Logger.warn("回调为空");
            return;
        }

        if (context == null){
            Logger.warn("初始化context为空");
            callback.onFailed(100002);
            return;
        }

        DeviceIdentifier.register(context);

        // If the banner helper class cannot be found, or its init throws, the error is only logged
        // and activation still goes ahead.
        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.util.BannerUtil");
        if (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod("init", Context.class);
                method.setAccessible(true);
                method.invoke(null, context.getApplicationContext());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }else {
            Logger.warn( "BeldaFenSDK没有找到 com.beldafen.util.BannerUtil");
        }

        // The activation request carries the params built by AdViewLoader plus the stored openId.
        // It runs on ServerApi's executor, off the calling thread.
        ActivationCallback activationCallback = new ActivationCallback(mContext, callback);
        JSONObject params = AdViewLoader.buildParams(mContext);
        params.put("openid", ConfigReader.getInstance(mContext).getString("openId"));
        PostRequest request = new PostRequest("https://api.host.example/game/activation", params.toJSONString(), activationCallback);
        ServerApi.executor.execute(request);
    }

    /**
     * Preloads the rewarded ads for every configured id, then creates the interstitial and banner
     * managers. Any Throwable is caught and printed, so a failure part-way leaves the remaining
     * ads unloaded without telling the caller.
     */
    public static void loadRewardAd(Activity context){
        try {
            if (mContext == null){
                Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
                return;
            }

            if (!hasAd()){
                Logger.warn("服务器控制 不允许调用");
                return;
            }

            // Remembers this activity so that showRewardAd can require the same instance later.
            if (mActivity != context){
                mActivity = context;
            }

            ConfigReader.getInstance(context);
            int redArch = ConfigReader.preferences.getInt("redarch", 0);
            ConfigReader.getInstance(context);
            int walletCount = ConfigReader.preferences.getInt("walletCount", 0);

            // When the stored redarch value is positive, the first-login dialog is shown through
            // reflection first. If the helper class is missing, the method returns here and
            // preloads no ads at all.
            if (redArch > 0){

                try {
                    Class<?> clazz = AdViewLoader.loadClass("com.beldafen.util.BannerUtil");
                    if (clazz != null) {
                        Method method = clazz.getDeclaredMethod("createFirstLoginDialog", int.class, int.class, Activity.class);
                        method.setAccessible(true);

                        method.invoke(null, redArch,walletCount,context);
                    }else {
                        Logger.warn( "BeldaFenSDK没有找到 com.beldafen.util.BannerUtil");
                        return;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // Each of the four fixed config ids is preloaded only when it is non-empty. Ids
            // already in adManagerMap are skipped by preLoadAd.
            String daily_cash_ad_id = ConfigReader.getInstance(context).getString("daily_cash_ad_id");
            if (!TextUtils.isEmpty(daily_cash_ad_id)) {
                preLoadAd(context, daily_cash_ad_id);
            }

            String daily_draw_ad_id = ConfigReader.getInstance(context).getString("daily_draw_ad_id");
            if (!TextUtils.isEmpty(daily_draw_ad_id)) {
                preLoadAd(context, daily_draw_ad_id);
            }

            String level_ad_id = ConfigReader.getInstance(context).getString("level_ad_id");
            if (!TextUtils.isEmpty(level_ad_id)) {
                preLoadAd(context, level_ad_id);
            }

            String cash_out_ad_id = ConfigReader.getInstance(context).getString("cash_out_ad_id");
            if (!TextUtils.isEmpty(cash_out_ad_id)) {
                preLoadAd(context, cash_out_ad_id);
            }

            // Caller-supplied game prop ids are preloaded in list order, and empty entries are
            // skipped.
            if (gamePropList.size() > 0) {
                for (int i = 0; i < gamePropList.size(); i++) {
                    String gamePro = gamePropList.get(i);
                    if (!TextUtils.isEmpty(gamePro)) {
                        preLoadAd(context, gamePro);
                    }
                }
            }

            // Unlike the rewarded managers, the interstitial and banner managers are rebuilt and
            // reloaded on every call, replacing the previous instances.
            String interstitial_ad_id = ConfigReader.getInstance(context).getString("interstitial_ad_id");
            Logger.warn( "准备加载interstitialAdId广告位："+interstitial_ad_id);
            if (!TextUtils.isEmpty(interstitial_ad_id)) {
                interstitialIdAdManager = new InterstitialManager(context,interstitial_ad_id);
                interstitialIdAdManager.loadAd();
            }

            String banner_ad_id = ConfigReader.getInstance(context).getString("banner_ad_id");
            Logger.warn( "准备加载banner广告位："+banner_ad_id);
            if (!TextUtils.isEmpty(banner_ad_id)) {
                bannerAdManager = new BannerManager(context,banner_ad_id);
                bannerAdManager.loadAd();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Deduplicates by ad id. A new manager starts loading and is then cached, while an id already
     * in the map is left as it is, whether or not it is ready. Duplicate ids therefore share one
     * manager.
     */
    private static void preLoadAd(Activity context, String adId) {
        RewardAdManager gameAdManager = adManagerMap.get(adId);

        Logger.warn( "AdId:" + adId);

        if (gameAdManager == null) {
            Logger.warn( "没有预加载该广告位，预加载");
            RewardAdManager adManager = new RewardAdManager(context, adId);
            adManager.loadAd();
            adManagerMap.put(adId, adManager);
        } else {
            Logger.warn( "已预加载该广告位，不用加载");
        }
    }

    /**
     * Requires a completed activation, otherwise it reports 100001. It reports success at once if
     * the user is already logged in. A loginType of "0" logs in directly through the server, "1"
     * opens the login activity, and any other value fails with 100101. The listener is used
     * without a null check.
     */
    public static void login(final LoginCallback listener) {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "激活异常 不允许登录");
            listener.onFailed(100001);
            return;
        }

        if (AdViewLoader.isLoggedIn()) {
            Logger.info( "已经登录，不需要重新登录");
            listener.onSuccess();
            return;
        }
        Logger.info( "激活成功,开始登录");
        if (UserSession.getInstance().loginType.equals("0")) {
            Logger.warn("直接登录");
            ServerApi.login(mContext, listener);
        } else if (UserSession.getInstance().loginType.equals("1")) {
            Logger.info( "微信登录");
            // The listener is stored on WxAuthManager so that the login activity's result can
            // reach the caller after this method has returned.
            WxAuthManager.getInstance(mContext.getApplicationContext()).listener = listener;

            Class<?> clazz = AdViewLoader.loadClass("com.beldafen.activity.LoginActivity");
            if (clazz == null){
                return;
            }
            Intent intent = new Intent(mContext, clazz);
            // NEW_TASK is needed because mContext may not be an Activity, and Android refuses to
            // start an activity from a non-Activity context without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }else {
            Logger.warn( "未知登录方式");
            listener.onFailed(100101);
        }
    }

    /**
     * Sets isShow first and calls reset on every early exit. Failure codes passed to the callback
     * are 12 for a different activity than mActivity, 13 for no ready ad and 14 when showAd
     * returns false. The event listener later reports 10, 11 or 15. The gameProType argument is
     * not read.
     */
    public static void showRewardAd(final Activity activity, int gameProType,final RewardAdCallback callback) {
        isShow = true;
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            reset();
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            reset();
            return;
        }

        if (mActivity == activity) {

            AdAdapter adapter = getAdManager(activity,"0");
            if (adapter != null){
                // The reward flag is taken from rewardVerify only when the event also contains the
                // key onRewardVerify; otherwise it stays false. Both branches submit ECPM: the
                // preEcpm value when rewarded, and "0" when not.
                AdEventListener eventListener = new AdEventListener() {
                    @Override
                    public void onAdEvent(JSONObject args) {
                        boolean onReward = false;
                        if (args.containsKey("onRewardVerify")) {
                            onReward = args.getBooleanValue("rewardVerify");
                        }
                        String type = args.getString("type");
                        String callMethod = args.getString("callMethod");
                        if (callback != null) {
                            //领取
                            JSONObject params = AdViewLoader.buildParams(activity);
                            params.put("type",type);
                            params.put("ECPM",args.getString("preEcpm"));
                            params.put("dindan",args.getString("dindan"));
                            params.put("adid",args.getString("adid"));
                            if (onReward) {
                                //发送ECPM 奖励
                                Logger.warn("观看完激励视频 得奖励");
                                ServerApi.submitEcpm(activity,null,params);
                                callback.onSuccess();
                            } else {
                                //发送ECPM 不奖励
                                params.remove("ECPM");
                                params.put("ECPM","0");
                                ServerApi.submitEcpm(activity,null,params);
                                // An event that is neither a close nor a show failure still
                                // submits ECPM "0", but it calls neither onSuccess nor onFailed.
                                // Only reset runs for it.
                                if ("onRewardedAdClosed".equals(callMethod)) {
                                    if (args.getBooleanValue("onVideoError")){
                                        Logger.warn("视频播放失败");
                                        callback.onFailed(15);
                                    }else {
                                        Logger.warn("提前关闭广告 不得奖励");
                                        callback.onFailed(10);
                                    }
                                }
                                if ("onRewardedAdShowFail".equals(callMethod)) {
                                    Logger.warn("广告未展示 不得奖励");
                                    callback.onFailed(11);
                                }
                            }
                        }
                        // Runs after every event, which clears isShow and stamps closeTime, so the
                        // auto-popup timer waits a full interval after the ad.
                        reset();
                    }
                };

                RewardAdManager rewardAdManager = (RewardAdManager) adapter;
                // Registers the listener under key "20" and sets callType to the same value. A
                // later show replaces the earlier listener in that slot.
                rewardAdManager.callbacks.put("20",eventListener);
                rewardAdManager.callType = "20";

                if (rewardAdManager.showAd()) {
                    Logger.warn( "展示成功");
                    isShow = true;
                }else {
                    callback.onFailed(14);
                    reset();
                }
            }else {
                Logger.warn( "后台没有配置该广告位");
                callback.onFailed(13);
                reset();
            }
        } else {
            callback.onFailed(12);
            reset();
        }
    }

    /**
     * Reads the autoShowLuckRedPack switch (default true) and the interval in seconds (default
     * 15). When the switch, a positive interval and autoShowLevelRedPack all hold, it schedules a
     * task on a new Timer that fires every second after a one-second delay. The task runs on the
     * timer's thread, not the main thread.
     */
    public static void startTimer() {

        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        ConfigReader.getInstance(mContext);
        boolean autoShowLuckRedPack = ConfigReader.preferences.getBoolean("autoShowLuckRedPack", true);
        ConfigReader.getInstance(mContext);
        int time = ConfigReader.preferences.getInt("autoShowLuckRedPackInterval", 15);

        if (autoShowLuckRedPack && time > 0 && autoShowLevelRedPack) {
            Logger.warn( "startTimer 开启自动弹窗");
            Timer timer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // With an interval of 15 and a reset at time T, levelRedPack is tried every
                    // second from just after T+15000 ms. Once it opens a screen, isShow blocks
                    // further tries until the next reset.
                    if (System.currentTimeMillis() - closeTime > time * 1000) {
                        levelRedPack();
                    }
                }
            };
            timer.schedule(task, 1000, 1000);
        }
    }

    /**
     * Older variant that has no video-error code and does not check the result of showAd. On the
     * path where the ad is shown it returns without reset, so isShow stays true until an ad event
     * arrives. When no ad is ready it logs but does not call the callback, then falls through to
     * reset.
     */
    @Deprecated
    public static void showRewardAd(final Activity activity, final RewardAdCallback callback) {
        isShow = true;
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            reset();
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            reset();
            return;
        }

        if (mActivity == activity) {
            RewardAdManager adManager = (RewardAdManager) getAdManager(activity,"");
            if (adManager != null) {
                AdEventListener eventListener = new AdEventListener() {
                    @Override
                    public void onAdEvent(JSONObject args) {
                        boolean onReward = false;
                        if (args.containsKey("onRewardVerify")) {
                            onReward = args.getBooleanValue("rewardVerify");
                        }
                        String type = args.getString("type");
                        String callMethod = args.getString("callMethod");
                        if (callback != null) {
                            //领取
                            JSONObject params = AdViewLoader.buildParams(activity);
                            params.put("type",type);
                            params.put("ECPM",args.getString("preEcpm"));
                            params.put("dindan",args.getString("dindan"));
                            params.put("adid",args.getString("adid"));
                            if (onReward) {
                                //发送ECPM 奖励
                                Logger.warn("观看完激励视频 得奖励");
                                ServerApi.submitEcpm(activity,null,params);
                                callback.onSuccess();
                            } else {
                                //发送ECPM 不奖励
                                params.remove("ECPM");
                                params.put("ECPM","0");
                                ServerApi.submitEcpm(activity,null,params);
                                if ("onRewardedAdClosed".equals(callMethod)) {
                                    Logger.warn("提前关闭广告 不得奖励");
                                    callback.onFailed(10);
                                }
                                if ("onRewardedAdShowFail".equals(callMethod)) {
                                    Logger.warn("广告未展示 不得奖励");
                                    callback.onFailed(11);
                                }
                            }
                        }
                        reset();
                    }
                };
                adManager.callbacks.put("20",eventListener);
                adManager.callType = "20";
                adManager.showAd();
                return;
            }
            else {
                Logger.warn( "暂无广告");
            }
        } else {
            callback.onFailed(12);
        }
        reset();
    }

    /**
     * Looks up the config key game_props_ad_id_ followed by gamePropType and loads it into the
     * single static adManager. An unknown type shows a toast instead.
     */
    @Deprecated
    public static void loadRewardAd(Activity activity, String gamePropType) {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (mActivity != activity) {
            mActivity = activity;
        }

        String preLoadAdId = ConfigReader.getInstance(activity).getString("game_props_ad_id_" + gamePropType);
        if (!TextUtils.isEmpty(preLoadAdId)) {
            if (adManager != null){
                Logger.warn( "已预加载该广告位，不用加载");
                return;
            }

            adManager = new RewardAdManager(activity, preLoadAdId);
            adManager.callType = "20";
            adManager.loadAd();
        }else {
            TTToast.show(activity, "gamePropType:"+gamePropType+" 不合法，请检查gamePropType");
        }
    }

    /**
     * Returns -3 when there is no context, -4 when the server switch is off, -1 when activation
     * has not completed and -2 when not logged in. It returns 0 while user data is being fetched,
     * which looks the same as a real zero. Otherwise it returns the savingPot value.
     */
    public static int getBankPoint() {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return -3;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return -4;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许获取存钱罐点数");
            return -1;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许获取存钱罐点数");
            return -2;
        }

        // This only starts the fetch and returns. The caller must call again to get the value once
        // the data has arrived.
        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据，正在获取用户数据");
            ServerApi.fetchUserData(mContext, null);
            return 0;
        }

        return AppConfig.getInstance().userInfo.savingPot;
    }

    /**
     * Uses the same gating and codes as getBankPoint, but returns them as strings and finishes
     * with the walletCount from user info.
     */
    public static String getWalletCount() {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return "-3";
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return "-4";
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许获取存钱罐点数");
            return "-1";
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许获取存钱罐点数");
            return "-2";
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据，正在获取用户数据");
            ServerApi.fetchUserData(mContext, null);
            return "0";
        }

        return ""+AppConfig.getInstance().userInfo.walletCount;
    }

    /**
     * Uses the same gating and codes as getBankPoint, and finishes with the redArch value from
     * user info.
     */
    public static int getCurrentCashPoint() {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return -3;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return -4;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许查询当前红包积分");
            return -1;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许查询当前红包积分");
            return -2;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据，正在获取用户数据");
            ServerApi.fetchUserData(mContext, null);
            return 0;
        }

        return AppConfig.getInstance().userInfo.redArch;
    }

    /**
     * Clears the showing flag and records the time, which restarts the auto-popup interval in
     * startTimer.
     */
    public static void reset() {
        isShow = false;
        closeTime = System.currentTimeMillis();
    }

    /**
     * Gated in this order: context, server switch, activation, login, user data (starting a fetch
     * and returning), isShow, and finally the activity class lookup. isShow is set only after the
     * class is found, so a missing class does not block later screens.
     */
    public static void cashOut() {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许提现");
            return;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许提现");
            return;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据，正在获取用户数据");
            ServerApi.fetchUserData(mContext, null);
            return;
        }

        if (isShow){
            Logger.warn( "当前有其他界面没有退出");
            return;
        }

        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.activity.WithdrawRedPacketActivity");
        if (clazz == null){
            Logger.warn( "没有找到 com.beldafen.activity.WithdrawRedPacketActivity");
            return;
        }
        isShow = true;
        Intent intent = new Intent(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Called both by the host and by the startTimer task on a background thread. It runs the
     * activation check before the server switch, but the same checks still gate the launch.
     */
    public static void levelRedPack() {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许展示视频广告");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许展示视频广告");
            return;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据");
            ServerApi.fetchUserData(mContext, null);
            return;
        }

        if (isShow){
            Logger.warn( "当前有界面没有退出");
            return;
        }

        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.activity.LuckyRedPacketActivity");
        if (clazz == null){
            Logger.warn( "没有找到 com.beldafen.activity.LuckyRedPacketActivity");
            return;
        }

        isShow = true;
        Intent intent = new Intent(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Must be called before init and every other entry point. It also hands the target class to
     * WxAuthManager.
     */
    public static void setMainActivity(Context context, Class<?> targetClass) {
        mContext = context;
        WxAuthManager.getInstance(context).targetClass = targetClass;
    }

    /**
     * Not gated by the context or server checks. Reflection failures are printed and otherwise
     * ignored.
     */
    public static void dismissBanner() {
        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.util.BannerUtil");
        if (clazz!=null){
            try{
                Method method = clazz.getDeclaredMethod("dismissBanner");
                method.setAccessible(true);
                method.invoke(null);
            }catch (Throwable t){
                t.printStackTrace();
            }
        }else {
            Logger.warn( "dismissBanner没有找到 com.beldafen.util.BannerUtil");
        }
    }

    /**
     * Not gated by the context or server checks. The activity is passed straight to the helper's
     * showBanner.
     */
    public static void showBanner(Activity context) {
        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.util.BannerUtil");
        if (clazz!=null){
            try{
                Method method = clazz.getDeclaredMethod("showBanner", Activity.class);
                method.setAccessible(true);
                method.invoke(null, context);
            }catch (Throwable t){
                t.printStackTrace();
            }
        }else {
            Logger.warn( "BeldaFenSDK没有找到 com.beldafen.util.BannerUtil");
        }
    }

    /**
     * Launches the deposit screen through the same gating sequence used by cashOut.
     */
    public static void piggyBank() {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许点击红包存钱罐");
            return;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许点击红包存钱罐");
            return;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据，正在获取用户数据");
            ServerApi.fetchUserData(mContext, null);
            return;
        }

        if (isShow){
            Logger.warn( "当前有界面没有退出");
            return;
        }

        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.activity.RedPacketDepositActivity");
        if (clazz == null){
            Logger.warn( "没有找到 com.beldafen.activity.RedPacketDepositActivity");
            return;
        }

        isShow = true;
        Intent intent = new Intent(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Launches the wallet screen through the same gating sequence, except that the activation
     * check comes before the server switch.
     */
    public static void wallet() {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许展示视频广告");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许展示视频广告");
            return;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据");
            ServerApi.fetchUserData(mContext, null);
            return;
        }

        if (isShow){
            Logger.warn( "当前有其他界面没有退出");
            return;
        }

        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.activity.MyWalletActivity");
        if (clazz == null){
            Logger.warn( "没有找到 com.beldafen.activity.MyWalletActivity");
            return;
        }

        isShow = true;
        Intent intent = new Intent(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Same gating as cashOut, except that a missing activity class returns silently, with no log
     * line.
     */
    public static void luckyDraw() {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许抽奖");
            return;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许抽奖");
            return;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据，正在获取用户数据");
            ServerApi.fetchUserData(mContext, null);
            return;
        }

        if (isShow){
            Logger.warn( "当前有其他界面没有退出");
            return;
        }

        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.activity.EveryDayLotteryActivity");
        if (clazz == null){
            return;
        }

        isShow = true;
        Intent intent = new Intent(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //每日打卡任务
    public static void dailyTask() {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!AdViewLoader.isInitialized()){
            Logger.warn("初始化失败，不允许展示视频广告");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (!AdViewLoader.isLoggedIn()){
            Logger.warn("还没有登录，不允许展示视频广告");
            return;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn("还没有用户数据");
            ServerApi.fetchUserData(mContext, null);
            return;
        }

        if (isShow){
            Logger.warn("当前有其他界面没有退出");
            return;
        }

        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.activity.EveryDayTaskActivity");
        if (clazz == null){
            Logger.warn("没有找到 com.beldafen.activity.EveryDayTaskActivity");
            return;
        }

        isShow = true;
        Intent intent = new Intent(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Takes effect only at the next startTimer call. Setting it to false after the task is
     * scheduled does not stop that task.
     */
    @Deprecated
    public static void setAutoShowLevelRedPack(boolean autoShowLuckRedPack) {
        BeldaFenSDK.autoShowLevelRedPack = autoShowLuckRedPack;
    }



    // 邀请好友
    public static void invite() {
        // Launches the invite screen through the same gating sequence as cashOut.
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许邀请好友");
            return;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许邀请好友");
            return;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据，正在获取用户数据");
            ServerApi.fetchUserData(mContext, null);
            return;
        }

        if (isShow){
            Logger.warn( "当前有其他界面没有退出");
            return;
        }

        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.activity.InviteFriendActivity");
        if (clazz == null){
            Logger.warn( "没有找到 com.beldafen.activity.InviteFriendActivity");
            return;
        }

        isShow = true;
        Intent intent = new Intent(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //每日领钱
    public static void dailyCash() {
        // Launches the daily cash screen through the same gating sequence as cashOut.
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许点击每日领钱");
            return;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许点击每日领钱");
            return;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据，正在获取用户数据");
            ServerApi.fetchUserData(mContext, null);
            return;
        }

        if (isShow){
            Logger.warn( "当前有界面没有退出");
            return;
        }

        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.activity.EveryDayGetMoneyActivity");
        if (clazz == null){
            Logger.warn( "没有找到 com.beldafen.activity.EveryDayGetMoneyActivity");
            return;
        }

        isShow = true;
        Intent intent = new Intent(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Uses the same gating as the screen launchers but neither checks nor sets isShow. It opens
     * the dialog through the reflectively loaded DialogManager, and a missing class returns
     * silently.
     */
    public static void cashVideo(Activity activity) {
        if (mContext == null){
            Log.e("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }

        if (!hasAd()){
            Logger.warn("服务器控制 不允许调用");
            return;
        }

        if (!AdViewLoader.isInitialized()) {
            Logger.warn( "初始化失败，不允许看视频");
            return;
        }

        if (!AdViewLoader.isLoggedIn()) {
            Logger.warn( "还没有登录，不允许看视频");
            return;
        }

        if (!AdViewLoader.hasUserData()) {
            Logger.warn( "还没有用户数据，正在获取用户数据");
            ServerApi.fetchUserData(mContext, null);
            return;
        }

        Class<?> clazz = AdViewLoader.loadClass("com.beldafen.dialog.DialogManager");
        if (clazz != null) {
            try{
                Method method = clazz.getDeclaredMethod("createCashVideoDialog", Activity.class);
                method.setAccessible(true);

                // Exceptions thrown during the call are caught, printed and logged, and nothing is
                // reported to the caller.
                method.invoke(null,activity);
            }catch (Throwable t){
                t.printStackTrace();
                Logger.warn( "启动待领取失败");
            }
        }
    }


}

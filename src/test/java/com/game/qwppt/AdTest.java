/*
 * Drives the ad SDK end to end against the local game server. Each test starts the app through
 * AppTest, then calls BeldaFenSDK, the ad managers, AdViewLoader and ServerApi, and checks both
 * SDK state and what the server received. Every callback outcome lands in the shared results list
 * as a string, so a whole sequence of outcomes is compared in one assertion. Private statics are
 * reached by reflection, while sent and events read back the server's request log and the ad event
 * log. waitIdle follows each step so that server replies and main-looper posts have run before
 * anything is checked.
 */
package com.game.qwppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.manager.DislikeListener;
import app.ads.manager.InterstitialManager;
import app.ads.manager.RewardAdManager;
import app.game.config.AppConfig;
import app.game.net.ServerApi;
import app.game.report.AdEventReporter;
import app.game.session.UserSession;
import app.wechat.AdViewLoader;
import app.wechat.ConfigReader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.dialog.DialogManager;
import com.beldafen.sdk.BeldaFenSDK;
import com.beldafen.sdk.RewardAdCallback;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Rewarded video, the SDK's figures, interstitial, banner and feed, the ad event log, the server calls. */
public class AdTest extends AppTest {
    /**
     * Written by callbacks that can run off the test thread; the copy-on-write list lets the test
     * thread read it while they add.
     */
    final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Records "ok" for a success and the error code as text for a failure, so code 12 becomes
     * "12".
     */
    final RewardAdCallback callback = new RewardAdCallback() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onFailed(int errCode) {
            results.add(String.valueOf(errCode));
        }
    };
    /**
     * Joins the five reply figures with commas: a reply of 2.5, 2.5, 50, 50 and 1250 is stored as
     * "2.5,2.5,50,50,1250".
     */
    final ServerApi.RewardCallback figures = (wallet, cash, redArch, coupon, all) ->
            results.add(wallet + "," + cash + "," + redArch + "," + coupon + "," + all);

    @SuppressWarnings("unchecked")
    static Map<String, RewardAdManager> rewardManagers() throws Exception {
        // Returns the SDK's live private map, so later loads show up in it without reading the
        // field again; the first test relies on this when it sees four managers after a reload.
        Field field = BeldaFenSDK.class.getDeclaredField("adManagerMap");
        field.setAccessible(true);
        return (Map<String, RewardAdManager>) field.get(null);
    }

    /** The value of key in each request the server got on path, in order. */
    List<String> sent(String path, String key) {
        List<String> values = new ArrayList<>();
        // Iterates under the list's own lock, so a request recorded meanwhile cannot disturb the
        // loop.
        synchronized (server.requests) {
            for (String request : server.requests) {
                // Each entry is the path, one space, then the JSON body. The space keeps a path
                // from matching a longer one with the same prefix, and a body without the key adds
                // null.
                if (request.startsWith(path + " ")) {
                    values.add(JSON.parseObject(request.substring(path.length() + 1)).getString(key));
                }
            }
        }
        return values;
    }

    /** The events of one ad type recorded since the last log was handed over. */
    static String events(String type) {
        // The log starts over each time it is handed over, so the repeated interstitial checks
        // each see only their own show and close.
        List<String> events = new ArrayList<>();
        for (Object item : AdEventReporter.getInstance().buildLog()) {
            if (type.equals(((JSONObject) item).getString("type"))) {
                events.add(((JSONObject) item).getString("event"));
            }
        }
        return String.join(",", events);
    }

    /**
     * Bank point, wallet count and current cash point, in that order; before real data exists each
     * one is the same negative status code.
     */
    static String sdkFigures() {
        return BeldaFenSDK.getBankPoint() + "," + BeldaFenSDK.getWalletCount() + "," + BeldaFenSDK.getCurrentCashPoint();
    }

    @Test
    public void rewardVideo_preloadsEachSlotAndPaysAVerifiedView() throws Exception {
        JSONObject config = server.state.getJSONObject("config");
        // Giving level_ad_id the daily cash slot leaves three distinct reward slots, because equal
        // ids share one manager, as the next test shows with one.
        config.put("level_ad_id", config.getString("daily_cash_ad_id"));
        Activity game = startGame();
        Map<String, RewardAdManager> managers = rewardManagers();
        assertEquals(new HashSet<>(Arrays.asList("102001001", "102001002", "102001004")), managers.keySet());
        for (RewardAdManager manager : managers.values()) {
            // Every reward slot is preloaded by the time the game screen is up.
            assertTrue(manager.adLoaded && manager.rewardAd.isReady());
        }
        InterstitialManager interstitial = BeldaFenSDK.interstitialIdAdManager;
        assertEquals("102001005", interstitial.slotId);
        assertTrue(interstitial.loaded);
        assertEquals("102001006", BeldaFenSDK.bannerAdManager.adSlotId);
        assertTrue(BeldaFenSDK.bannerAdManager.loaded);
        // The login stored the user's red_arch (1200): the first-login dialog shows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("+ 1200红包券", ((TextView) dialog.findViewById(R.id.getMoneyText)).getText().toString());

        // The shown manager is the one whose callType is "20", picked out below.
        BeldaFenSDK.showRewardAd(game, 0, callback);
        waitIdle();
        assertEquals(Collections.singletonList("ok"), results);
        // isShow is back to false once the show has ended, so a new show may start.
        assertFalse(BeldaFenSDK.isShow);
        RewardAdManager shown = managers.values().stream().filter(m -> "20".equals(m.callType)).findFirst().get();
        JSONObject task = server.lastBody("/brickgame/game_task");
        String ecpm = shown.rewardAd.getShowEcpm().getPreEcpm();
        assertEquals(ecpm, task.getString("ECPM"));
        assertEquals(shown.adId, task.getString("adid"));
        // The reward adds a tenth of the ECPM, rounded, to the stored 1200: an ECPM of 505 gives
        // 1200 + Math.round(50.5) = 1251.
        assertEquals(1200 + Math.round(Integer.parseInt(ecpm) / 10.0), AppConfig.getInstance().userInfo.redArch);
        JSONObject adTime = server.lastBody("/game/callbackadvtime");
        assertEquals(shown.adId, adTime.getString("adId"));
        // The ad-time report and the task report carry the same order id.
        assertEquals(task.getString("dindan"), adTime.getString("dindan"));
        assertEquals(Collections.singletonList(shown.adId), sent("/brickgame/fill", "adId"));
        // containsAll, so other steps may be sent alongside these three.
        assertTrue(sent("/brickgame/step", "step").containsAll(Arrays.asList("onVideoComplete", "onRewardVerify", "onRewardedAdClosed")));

        // The back button closes the first-login dialog as its close buttons do.
        dialog.onBackPressed();
        waitIdle();
        assertFalse(dialog.isShowing());
        // Closing also clears DialogManager's showing flag, not just the dialog itself.
        assertFalse(DialogManager.isDialogShowing);

        // Again with no red_arch stored and a game prop slot added: no dialog, the new slot, fresh managers.
        ConfigReader.getInstance(game).putInt("redarch", 0);
        BeldaFenSDK.gamePropList.add("102009001");
        BeldaFenSDK.loadRewardAd(game);
        waitIdle();
        // The latest dialog is still the old one, so the reload showed no new first-login dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
        // The three earlier slots plus the added game prop slot.
        assertEquals(4, managers.size());
        assertTrue(managers.get("102009001").adLoaded);
        // loadRewardAd also replaces the interstitial manager with a new one.
        assertNotSame(interstitial, BeldaFenSDK.interstitialIdAdManager);
    }

    @Test
    public void rewardVideo_failureCodesFillReportsAndRefusals() throws Exception {
        JSONObject config = server.state.getJSONObject("config");
        // All three reward keys name one slot, so a single manager serves every show below and
        // each failure case lands on it.
        for (String key : new String[]{"daily_draw_ad_id", "level_ad_id", "cash_out_ad_id"}) {
            config.put(key, "102001001");
        }
        Activity game = startGame();
        assertEquals(1, rewardManagers().size());
        RewardAdManager manager = rewardManagers().get("102001001");

        // An activity other than the game is refused at once: isShow never turns on.
        BeldaFenSDK.showRewardAd(Robolectric.buildActivity(Activity.class).setup().get(), 0, callback);
        assertFalse(BeldaFenSDK.isShow);
        BeldaFenSDK.showRewardAd(game, 0, callback);
        waitIdle();
        // From here the stand-in's events go nowhere; the test plays them through the manager's listener.
        GMRewardedAdListener events = manager.rewardListener;
        // Every method of the proxy does nothing and returns null, so the saved listener is the
        // only way the manager hears an event, fired by hand in a chosen order.
        manager.rewardListener = (GMRewardedAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GMRewardedAdListener.class}, (proxy, method, args) -> null);
        // A second show on the same manager, closed early, pays nothing.
        BeldaFenSDK.showRewardAd(game, 0, callback);
        assertTrue(BeldaFenSDK.isShow);
        events.onRewardedAdShow();
        events.onRewardedAdClosed();
        waitIdle();
        assertFalse(BeldaFenSDK.isShow);
        // The early close is reported with ECPM "0".
        assertEquals("0", server.lastBody("/brickgame/game_task").getString("ECPM"));
        // The shown ad is spent and the next one not loaded yet.
        BeldaFenSDK.showRewardAd(game, 0, callback);
        // Refused right away, before any wait lets the next ad load.
        assertFalse(BeldaFenSDK.isShow);
        waitIdle();
        BeldaFenSDK.showRewardAd(game, 0, callback);
        events.onRewardedAdShowFail(new AdError(40002, "not shown"));
        waitIdle();
        BeldaFenSDK.showRewardAd(game, 0, callback);
        events.onVideoError();
        events.onRewardedAdClosed();
        waitIdle();
        // One entry per show call, in call order: other activity 12, paid view ok, early close 10,
        // spent ad 13, show failure 11, video error 15.
        assertEquals(Arrays.asList("12", "ok", "10", "13", "11", "15"), results);
        assertFalse(BeldaFenSDK.isShow);

        manager.loadAd(); // the next ad for the checks below
        waitIdle();
        AppConfig.UserInfo user = AppConfig.getInstance().userInfo;
        // With the day's count equal to its maximum, getAdManager returns null.
        user.dayUserCatvCount = user.maxAdcount;
        assertNull(BeldaFenSDK.getAdManager(game, "0"));
        // A maximum of 0 lifts the cap, even though the count still equals the old maximum.
        user.maxAdcount = 0;
        assertSame(manager, BeldaFenSDK.getAdManager(game, "0"));
        // With rewardVideoIsShow false the manager is refused whatever the cap.
        user.rewardVideoIsShow = false;
        assertNull(BeldaFenSDK.getAdManager(game, "0"));
        waitIdle();
        List<String> fills = sent("/brickgame/fill", "adId");
        // Sorted so the check does not depend on the order the reports were sent in.
        Collections.sort(fills);
        // Seven fill reports: one with an empty adId, one with "-1" and five with the slot id.
        assertEquals(Arrays.asList("", "-1", "102001001", "102001001", "102001001", "102001001", "102001001"), fills);
    }

    @Test
    public void figures_statusCodesInTheirOrderThenTheUserData() throws Exception {
        // The SDK's private static context is cleared and restored by reflection to reach the -3
        // case.
        Field context = BeldaFenSDK.class.getDeclaredField("mContext");
        context.setAccessible(true);
        Object appContext = context.get(null);
        assertTrue(BeldaFenSDK.hasAd());
        ConfigReader.getInstance(app).putString("showAd", "0");
        context.set(null, null);
        // With no context every figure is -3, even though hasAd was true just before.
        assertEquals("-3,-3,-3", sdkFigures());
        context.set(null, appContext);
        assertFalse(BeldaFenSDK.hasAd());
        // With the context back and showAd "0", the figures are -4, so a missing context is
        // checked before the ad switch.
        assertEquals("-4,-4,-4", sdkFigures());
        ConfigReader.getInstance(app).putString("showAd", "1");
        assertTrue(BeldaFenSDK.hasAd());
        // -1 while the app has not been started.
        assertEquals("-1,-1,-1", sdkFigures());
        Activity login = start();
        // -2 once the login screen is up but no one has logged in.
        assertEquals("-2,-2,-2", sdkFigures());
        login.findViewById(R.id.login).performClick();
        follow(login);
        assertEquals("success", BeldaFenSDK.getLoginStatus());
        // Fetches so far, as a baseline for the three the reads below cause.
        int fetches = sent("/brickgame/userdata", "openid").size();
        // Holding the server's state keeps the user data from arriving until the figures are read.
        synchronized (server.state) {
            AppConfig.getInstance().userInfo.loginType = null;
            // With loginType null, each of the three reads starts a user data fetch and returns 0
            // while the server is held.
            assertEquals("0,0,0", sdkFigures());
        }
        waitIdle();
        // Three more fetches: one per figure read.
        assertEquals(fetches + 3, sent("/brickgame/userdata", "openid").size());
        // The fetched user data: bank point 600, wallet 2.5, cash point 1200.
        assertEquals("600,2.5,1200", sdkFigures());
    }

    @Test
    public void interstitial_showsCachedOrOnceLoadedAndReloadsOnClose() throws Exception {
        Activity game = startGame();
        InterstitialManager manager = BeldaFenSDK.interstitialIdAdManager;
        GMInterstitialFullAd cached = manager.interstitialAd;
        manager.showActivity = game;
        // With a loaded ad the show plays it at once: the cached ad is no longer ready right after
        // the call.
        manager.showAd();
        assertFalse(cached.isReady());
        waitIdle();
        assertEquals("onAdShow,onInterstitialFullClosed", events("Interstitial"));
        // Closing loads a new ad object in place of the shown one.
        assertNotSame(cached, manager.interstitialAd);
        assertTrue(manager.loaded && manager.interstitialAd.isReady());
        // No show is left waiting.
        assertFalse(manager.showPending);

        BeldaFenSDK.loadRewardAd(game);
        manager = BeldaFenSDK.interstitialIdAdManager;
        // The fresh manager has not loaded yet when showAd is called, and the ad still shows once
        // loading ends.
        assertFalse(manager.loaded);
        manager.showActivity = game;
        manager.showAd();
        waitIdle();
        assertEquals("onAdShow,onInterstitialFullClosed", events("Interstitial"));
        assertTrue(manager.loaded);

        // Shown once loaded but before its media is cached: the same ad shows once it is cached.
        BeldaFenSDK.loadRewardAd(game);
        manager = BeldaFenSDK.interstitialIdAdManager;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stepping one task at a time stops right after the task that sets loaded, leaving the
        // later tasks queued.
        while (!manager.loaded) {
            looper.runOneTask();
        }
        GMInterstitialFullAd loaded = manager.interstitialAd;
        manager.showActivity = game;
        manager.showAd();
        // At most 50 tasks, so a show request that keeps posting itself leaves the looper busy and
        // fails the check instead of hanging.
        for (int task = 0; task < 50 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        // Read before showPending is cleared and asserted after, so a failed check still leaves no
        // request chain running into teardown.
        boolean settled = looper.isIdle();
        manager.showPending = false; // ends a chain of requests, were there one
        assertTrue(settled);
        assertEquals("onAdShow,onInterstitialFullClosed", events("Interstitial"));
        // The ad object that was loaded is the one that was shown and spent.
        assertFalse(loaded.isReady());
    }

    @Test
    public void bannerAndFeed_fillTheirContainersPerFlag() throws Exception {
        Activity game = startGame();
        // The first-login dialog holds the one-screen guard until it is closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.getMoneyClose).performClick();
        // wallet() starts the wallet screen, which follow launches.
        BeldaFenSDK.wallet();
        Activity wallet = follow(game);
        FrameLayout banner = wallet.findViewById(R.id.myWalletBannerContainer);
        FrameLayout feed = wallet.findViewById(R.id.myWalletFeedContainer);
        assertEquals(1, banner.getChildCount());
        // The container holds the banner manager's own view.
        assertSame(BeldaFenSDK.bannerAdManager.bannerAd.getBannerView(), banner.getChildAt(0));
        assertEquals("102001007", BeldaFenSDK.adFeedManager.adSlotId);
        assertEquals(1, feed.getChildCount());
        // Choosing a dislike reason removes the feed view from its container.
        new DislikeListener(BeldaFenSDK.adFeedManager).onSelected(0, "不感兴趣");
        assertEquals(0, feed.getChildCount());

        FrameLayout bannerOnly = new FrameLayout(game);
        FrameLayout noFeed = new FrameLayout(game);
        // Banner only here, feed only below; waitIdle lets both loads finish before the checks.
        AdViewLoader.loadBannerAndFeed(bannerOnly, noFeed, game, true, false);
        FrameLayout noBanner = new FrameLayout(game);
        FrameLayout feedOnly = new FrameLayout(game);
        AdViewLoader.loadBannerAndFeed(noBanner, feedOnly, game, false, true);
        waitIdle();
        assertEquals(1, bannerOnly.getChildCount());
        assertEquals(0, noFeed.getChildCount());
        assertEquals(0, noBanner.getChildCount());
        assertEquals(1, feedOnly.getChildCount());
    }

    @Test
    public void eventLog_travelsWithTheNextRequestAndClickCapsRefuseAds() throws Exception {
        Activity game = startGame();
        AdEventReporter reporter = AdEventReporter.getInstance();
        FrameLayout banner = new FrameLayout(game);
        game.addContentView(banner, new ViewGroup.LayoutParams(-1, -2));
        AdViewLoader.loadBannerAndFeed(banner, null, game, true, false);
        View ad = banner.getChildAt(0);
        // Five clicks, yet Banner stays enabled until the log is sent with a request and the reply
        // brings the counts back.
        for (int i = 0; i < 5; i++) {
            ad.performClick();
        }
        waitIdle();
        assertTrue(reporter.isEnabled("Banner"));
        ServerApi.fetchUserData(game, null);
        waitIdle();
        // The event log rides with the next userdata request.
        JSONArray log = server.lastBody("/brickgame/userdata").getJSONArray("log");
        assertEquals("Banner onAdClicked,Banner onAdClicked,Banner onAdClicked,Banner onAdClicked,Banner onAdClicked,Banner onAdShow",
                log.stream().map(e -> ((JSONObject) e).getString("type") + " " + ((JSONObject) e).getString("event"))
                        .collect(Collectors.joining(",")));
        // Sending took the log, leaving the reporter empty.
        assertEquals(0, reporter.buildLog().size());
        assertEquals(5, AppConfig.getInstance().adSlotBanner.clickCount);
        assertEquals(5, AppConfig.getInstance().userInfo.bannerOnAdClicked);
        // The returned click count of 5 reaches the banner cap: Banner is off while Feed stays on.
        assertFalse(reporter.isEnabled("Banner"));
        assertTrue(reporter.isEnabled("Feed"));
        FrameLayout refused = new FrameLayout(game);
        game.addContentView(refused, new ViewGroup.LayoutParams(-1, -2));
        AdViewLoader.loadBannerAndFeed(refused, null, game, true, false);
        waitIdle();
        // A refused banner leaves its container empty.
        assertEquals(0, refused.getChildCount());

        // Setting click_count 5 on every slot in the server data caps all ad types at the next
        // fetch.
        for (Object slot : server.state.getJSONObject("userdata").getJSONArray("config")) {
            ((JSONObject) slot).put("click_count", 5);
        }
        ServerApi.fetchUserData(game, null);
        waitIdle();
        assertNull(BeldaFenSDK.getAdManager(game, "0"));
        RewardAdManager reward = new RewardAdManager(game, "102001001");
        reward.loadAd();
        // A capped reward slot does not load an ad.
        assertNull(reward.rewardAd);
        InterstitialManager interstitial = BeldaFenSDK.interstitialIdAdManager;
        interstitial.showActivity = game;
        interstitial.showAd();
        // The capped interstitial does not show, so its ad is still ready.
        assertTrue(interstitial.interstitialAd.isReady());
        FrameLayout feed = new FrameLayout(game);
        AdViewLoader.loadBannerAndFeed(null, feed, game, false, true);
        waitIdle();
        assertEquals(0, feed.getChildCount());

        // A cap of 0 is no cap.
        AppConfig.getInstance().adSlotBanner.clickMax = 0;
        assertTrue(reporter.isEnabled("Banner"));
        AdViewLoader.loadBannerAndFeed(refused, null, game, true, false);
        waitIdle();
        // The same container that was refused now gets the banner.
        assertEquals(1, refused.getChildCount());
    }

    @Test
    public void serverApi_parsesUserDataAndHandsBackEachReply() throws Exception {
        Activity game = startGame();
        AppConfig c = AppConfig.getInstance();
        // These values come from the user data parsed at login.
        assertEquals("reward_video", c.adSlotRewardVideo.name);
        assertEquals(5, c.adSlotRewardVideo.clickMax);
        assertEquals(3, c.lottery.drawCount);
        assertEquals(50, c.lottery.randomRate);
        assertEquals(2, c.catvdCishuDay);
        assertEquals(1, c.kelingquPotDay);
        assertEquals(0.5, c.catvAmount, 0);
        // Ratios are kept as text, such as "45.5%".
        assertEquals("45.5%", c.amountRecords.get(1).bili);
        assertEquals(2, c.dayTask.watchVideoAlready);
        assertEquals(10, c.dayTask.playgameCustomspassTotal);
        assertTrue(c.dayTask.dayLogin && c.dayTask.drawWatchVideo);
        assertEquals(10000, c.cashOutItems.get(1).redArch);
        assertEquals(3, c.redArchRecords.size());
        assertTrue(c.redArchRecords.get(0).first && !c.redArchRecords.get(1).first);
        assertEquals(5, c.cashCoupons.get(1).lv);
        assertEquals("0.30", c.withdrawItems.get(0).amount);
        assertEquals("玩家10001", c.userInfo.nickName);
        assertEquals(2.5f, c.userInfo.walletCount, 0);
        assertEquals(2, c.userInfo.inviterChilds.size());
        assertTrue(c.userInfo.feedIsShow && c.userInfo.rewardVideoIsShow);
        // A malformed section is skipped; the others still load.
        JSONObject data = server.state.getJSONObject("userdata");
        // A non-object lottery section fails only that section: drawCount keeps 3 while day_pot
        // and the nick name update.
        data.put("choujiang_cishu", "broken");
        data.put("day_pot", 1);
        data.getJSONObject("user_data").put("nick_name", "新名字");
        data.getJSONObject("user_data").put("splashIsShow", false);
        ServerApi.fetchUserData(game, figures);
        waitIdle();
        assertEquals(3, c.lottery.drawCount);
        assertEquals(1, c.dayPot);
        assertEquals("新名字", c.userInfo.nickName);
        // The splash follows its own setting, not the banner's.
        assertFalse(ConfigReader.preferences.getBoolean("splashIsShow", true));
        // The banner setting is untouched by the splash flag.
        assertTrue(c.userInfo.bannerIsShow);

        ServerApi.withdraw(game, "3", "", figures);
        waitIdle();
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // The successful withdrawal leaves 0.00 to cash out and one fewer withdraw item, two.
        assertEquals("0.00", c.userInfo.canCashOutTotal);
        assertEquals(2, c.withdrawItems.size());
        ServerApi.withdraw(game, "1", "1", figures);
        waitIdle();
        assertEquals("红包券不足", ShadowToast.getTextOfLatestToast());

        // A type 20 view with ECPM 500 yields 50 red arch, a tenth, making a total of 1250 over
        // the stored 1200.
        JSONObject view = AdViewLoader.buildParams(game).fluentPut("type", "20").fluentPut("ECPM", "500");
        ServerApi.submitEcpm(game, figures, view);
        waitIdle();
        ServerApi.fetchRedPacket(game, "2", figures);
        waitIdle();
        ServerApi.fetchRedPacket(game, "2", figures);
        waitIdle();
        // A different openId makes the server refuse with a not-logged-in toast.
        UserSession.getInstance().openId = "someone else";
        ServerApi.submitEcpm(game, figures, AdViewLoader.buildParams(game).fluentPut("ECPM", "500"));
        waitIdle();
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the last three calls fail on the network.
        server.stop();
        ServerApi.submitEcpm(game, figures, AdViewLoader.buildParams(game).fluentPut("ECPM", "500"));
        waitIdle();
        ServerApi.fetchRedPacket(game, "3", figures);
        waitIdle();
        ServerApi.withdraw(game, "1", "1", figures);
        waitIdle();
        assertEquals("提现失败 网络请求失败", ShadowToast.getTextOfLatestToast());
        String zeros = "0.0,0.0,0,0,0";
        // One entry per figures call, in call order: fetch and two withdrawals, the paid view, two
        // red packets, two refused ECPM submits, the failed red packet and the failed withdrawal.
        assertEquals(Arrays.asList(zeros, zeros, zeros, "2.5,2.5,50,50,1250", "-1.0,-1.0,50,-1,-1", "-1.0,-1.0,-1,-1,-1",
                "0.0,0.0,-1,0,0", "0.0,0.0,-1,0,0", "-1.0,-1.0,-2,-1,-1", zeros), results);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedOverloads_asCoded() throws Exception {
        Activity game = startGame();
        // The first-login dialog is dismissed before the deprecated two-argument show.
        ShadowDialog.getLatestDialog().dismiss();
        BeldaFenSDK.showRewardAd(game, callback);
        waitIdle();
        BeldaFenSDK.showRewardAd(Robolectric.buildActivity(Activity.class).get(), callback);
        // The game activity is paid ("ok"); the activity that was built but never set up gets 12.
        assertEquals(Arrays.asList("ok", "12"), results);
        assertFalse(BeldaFenSDK.isShow);

        BeldaFenSDK.loadRewardAd(game, "3");
        waitIdle();
        // Prop type 3 is rejected with a toast naming it.
        assertEquals("gamePropType:3 不合法，请检查gamePropType", ShadowToast.getTextOfLatestToast());
        ConfigReader.getInstance(game).putString("game_props_ad_id_1", "102009001");
        BeldaFenSDK.loadRewardAd(game, "1");
        waitIdle();
        Field field = BeldaFenSDK.class.getDeclaredField("adManager");
        field.setAccessible(true);
        RewardAdManager loaded = (RewardAdManager) field.get(null);
        // With game_props_ad_id_1 stored, type 1 loads that slot into the private adManager field.
        assertEquals("102009001", loaded.adId);
        assertTrue(loaded.adLoaded && loaded.rewardAd.isReady());
    }
}

/*
 * Sends the game's requests to its backend (login, user-data refresh, step and fill reports, ad
 * eCPM submission, withdrawals and daily-task rewards) and turns the replies into app state. Each
 * method builds a JSON body from session fields in UserSession, values stored in ConfigReader and
 * usually the base fields from AdViewLoader.buildParams. It then queues a PostRequest on the
 * shared executor; the code treats a null reply in its JsonCallback as a network failure.
 * fetchUserData is the hub: it copies a successful reply into the AppConfig singleton, and login,
 * withdraw and submitEcpm call it after their own reply so their callers are notified only once
 * AppConfig has been refreshed. The openid that most requests send is stored by login, so login
 * has to succeed before those requests carry a user id.
 */
package app.game.net;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldafen.util.TTToast;

import app.wechat.AdViewLoader;
import app.wechat.ConfigReader;
import app.wechat.Logger;
import app.core.callback.LoginCallback;
import app.game.session.UserSession;
import app.game.config.AppConfig;
import app.game.report.AdEventReporter;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Only static members: the shared executor, one method per endpoint and the callback type used to
 * report results.
 */
public class ServerApi {


    /**
     * With 10 core and 10 maximum threads the pool never grows or shrinks, so the 5000 ms
     * keep-alive has no effect unless core-thread timeout is switched on elsewhere. The
     * LinkedBlockingQueue is unbounded, so AbortPolicy only rejects work after shutdown; extra
     * requests wait in FIFO order. Up to 10 requests run at once, so two separate calls may
     * complete in either order.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 5000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

    //获取用户信息
    public static void fetchUserData(final Context context, final RewardCallback callback) {
        // Refreshes AppConfig from the userdata endpoint and then calls callback.onReward(0, 0, 0,
        // 0, 0) in every outcome, so callers learn only that the refresh finished and must read
        // the new values from AppConfig.
        Logger.debug("获取用户数据");
        // buildParams supplies the common fields; openid and token identify the logged-in user,
        // and log attaches the event log that AdEventReporter has collected.
        JSONObject rps = AdViewLoader.buildParams(context);
        rps.put("openid", UserSession.getInstance().openId);
        rps.put("token", UserSession.getInstance().token);
        rps.put("log", AdEventReporter.getInstance().buildLog());
        Runnable run = new PostRequest("https://api.server.example/brickgame/userdata", rps.toJSONString(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject object) {
                Logger.debug("获取userDataJson成功" + object);
                if (object != null) {
                    // getString also turns a numeric 1 into "1", so the server may send status as
                    // a number or a string; any other value, including a missing one, takes the
                    // failure branch.
                    if ("1".equals(object.getString("status"))) {
                        Logger.info("获取userData成功");
                        AppConfig config = AppConfig.getInstance();
                        // Each section of the reply is parsed in its own try block, so a malformed
                        // section only skips that section. Sections already written stay written,
                        // which can leave AppConfig partly updated.
                        try {
                            // getIntValue yields 0 when the key is missing, so an absent day_pot
                            // resets dayPot to 0 instead of keeping the old value.
                            config.dayPot = object.getIntValue("day_pot");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (object.containsKey("config")) {
                                // Each entry updates the slot for its ad type. Later entries with
                                // the same adv_type overwrite earlier ones.
                                JSONArray jsonArray = object.getJSONArray("config");
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject object1 = jsonArray.getJSONObject(i);
                                    String adv_type = object1.getString("adv_type");
                                    String adv_name = object1.getString("adv_name");
                                    int click_max = object1.getIntValue("click_max");
                                    int click_count = object1.getIntValue("click_count");

                                    AppConfig.AdSlot adSlot = null;
                                    // A null adv_type makes the string switch throw, which the
                                    // surrounding catch handles, so the rest of the array is
                                    // skipped. Unknown types leave adSlot null and are ignored.
                                    switch (adv_type) {
                                        case "Banner":
                                            adSlot = config.adSlotBanner;
                                            break;
                                        case "Feed":
                                            adSlot = config.adSlotFeed;
                                            break;
                                        case "Interstitial":
                                            adSlot = config.adSlotInterstitial;
                                            break;
                                        case "RewardVideo":
                                            adSlot = config.adSlotRewardVideo;
                                            break;
                                        case "Splash":
                                            adSlot = config.adSlotSplash;
                                            break;
                                    }
                                    // The slot objects held by AppConfig are updated in place, so
                                    // code that holds a reference to a slot sees the new counts
                                    // without looking it up again.
                                    if (adSlot != null) {
                                        adSlot.clickCount = click_count;
                                        adSlot.clickMax = click_max;
                                        adSlot.name = adv_name;
                                        adSlot.type = adv_type;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        //抽奖次数获取
                        try {
                            // getJSONObject returns null when the key is absent; the next line
                            // then throws, the catch absorbs it, and the lottery values stay as
                            // they were.
                            JSONObject object1 = object.getJSONObject("choujiang_cishu");
                            config.lottery.drawCount = object1.getIntValue("cishu");
                            config.lottery.randomRate = object1.getIntValue("rand");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Missing keys give 0 or 0.0 here, so these three fields are reset
                            // rather than kept when the server leaves them out.
                            config.catvdCishuDay = object.getIntValue("catvd_cishu_day");
                            config.kelingquPotDay = object.getIntValue("kelingqu_pot_day");
                            config.catvAmount = object.getDoubleValue("catv_amount");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The list is cleared only when the array is present, so a reply
                            // without day_get_amount keeps the previous records. A failure partway
                            // through the loop leaves only the entries added before it.
                            JSONArray jsonArray = object.getJSONArray("day_get_amount");
                            if (jsonArray != null) {
                                config.amountRecords.clear();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // AmountRecord is an inner class of AppConfig, so each record
                                    // is created through the config instance it belongs to.
                                    AppConfig.AmountRecord amountRecord = config.new AmountRecord();
                                    amountRecord.amount = obj.getString("amount");
                                    amountRecord.bili = obj.getString("bili");
                                    amountRecord.id = obj.getString("id");
                                    config.amountRecords.add(amountRecord);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        //每日任务的状态
                        try {
                            // The daily-task block is applied only when present; the booleans
                            // default to false and the counters to 0 for missing keys inside it.
                            JSONObject object1 = object.getJSONObject("day_task_data");
                            if (object1 != null) {
                                config.dayTask.watchVideoAlready = object1.getIntValue("watch_video_already");
                                config.dayTask.watchVideoTotal = object1.getIntValue("watch_video_total");
                                config.dayTask.dayLogin = object1.getBooleanValue("day_login");
                                // 读取但不保存
                                object1.getBooleanValue("draw_download_app");
                                config.dayTask.drawPlaygameCustomspass = object1.getBooleanValue("draw_playgame_customspass");
                                config.dayTask.drawWatchVideo = object1.getBooleanValue("draw_watch_video");
                                config.dayTask.downloadAppAlready = object1.getIntValue("download_app_already");
                                config.dayTask.downloadAppTotal = object1.getIntValue("download_app_total");
                                config.dayTask.playgameCustomspassAlready = object1.getIntValue("playgame_customspass_already");
                                config.dayTask.playgameCustomspassTotal = object1.getIntValue("playgame_customspass_total");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The dw_data array fills cashOutItems here and is read again below
                            // for redArchRecords, so both lists come from the same entries.
                            JSONArray jsonArray = object.getJSONArray("dw_data");
                            if (jsonArray != null) {
                                config.cashOutItems.clear();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    AppConfig.CashOutItem cashOutItem = config.new CashOutItem();
                                    cashOutItem.amount = obj.getString("amount");
                                    cashOutItem.redArch = obj.getIntValue("red_arch");
                                    cashOutItem.status = obj.getString("status");
                                    cashOutItem.id = obj.getString("id");
                                    config.cashOutItems.add(cashOutItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //提现档位的配置
                        try {
                            // Integer.parseInt throws on a missing or non-numeric count, and the
                            // catch then ends the loop, leaving redArchRecords with only the
                            // entries parsed before that one.
                            JSONArray jsonArray = object.getJSONArray("dw_data");
                            if (jsonArray != null) {
                                config.redArchRecords.clear();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    AppConfig.RedArchRecord redArchRecord = config.new RedArchRecord();
                                    redArchRecord.amount = obj.getString("amount");
                                    redArchRecord.count = Integer.parseInt(obj.getString("count"));
                                    redArchRecord.dangwei = obj.getString("dangwei");
                                    redArchRecord.redArch = obj.getIntValue("red_arch");
                                    // Only the entry at index 0 is flagged as first; for example,
                                    // a three-entry array gives first = true, false, false.
                                    if (i == 0) {
                                        redArchRecord.first = true;
                                    } else {
                                        redArchRecord.first = false;
                                    }
                                    config.redArchRecords.add(redArchRecord);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Both count and lv go through Integer.parseInt, so a missing or
                            // non-numeric value in either stops the loop at that coupon.
                            JSONArray jsonArray = object.getJSONArray("temp_cash_coupon");
                            if (jsonArray != null) {
                                config.cashCoupons.clear();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    AppConfig.CashCoupon cashCoupon = config.new CashCoupon();
                                    cashCoupon.amount = item.getString("amount");
                                    cashCoupon.count = Integer.parseInt(item.getString("count"));
                                    cashCoupon.redArch = item.getIntValue("red_arch");
                                    cashCoupon.lv = Integer.parseInt(item.getString("lv"));
                                    cashCoupon.id = item.getString("id");
                                    config.cashCoupons.add(cashCoupon);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //提现的列表

                        try {
                            // Withdrawal history is replaced only when withdraw_list is present;
                            // the values are kept as strings, exactly as the server sent them.
                            JSONArray jsonArray = object.getJSONArray("withdraw_list");
                            if (jsonArray != null) {
                                config.withdrawItems.clear();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    AppConfig.WithdrawItem withdrawItem = config.new WithdrawItem();
                                    withdrawItem.remark = item.getString("remark");
                                    withdrawItem.addtime = item.getString("addtime");
                                    withdrawItem.amount = item.getString("amount");
                                    config.withdrawItems.add(withdrawItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //用户基本信息
                        try {
                            // All user_data fields sit in one try block, so an exception on any
                            // field leaves every later field, including the ad counters, with its
                            // previous value.
                            JSONObject obj1 = object.getJSONObject("user_data");
                            if (obj1 != null) {
                                config.userInfo.invitationCode = obj1.getString("Invitation_code");
                                config.userInfo.amount = obj1.getString("amount");
                                config.userInfo.dayRedArch = obj1.getIntValue("day_red_arch");
                                config.userInfo.inviter = obj1.getString("inviter");
                                config.userInfo.inviterAmount = obj1.getString("inviter_amount");
                                config.userInfo.redArch = obj1.getIntValue("red_arch");
                                config.userInfo.savingPot = obj1.getIntValue("saving_pot");
                                config.userInfo.loginType = obj1.getString("login_type");
                                // Rounds to two decimals: 3.456 becomes 345.6 after multiplying by
                                // 100, Math.round gives 346, and dividing by 100. gives 3.46,
                                // which is then narrowed back to float.
                                config.userInfo.walletCount = (float) (Math.round(obj1.getFloatValue("walletCount") * 100) / 100.);
                                config.userInfo.signIn = obj1.getIntValue("sign_in");
                                config.userInfo.maxSignIn = obj1.getIntValue("max_sign_in");
                                config.userInfo.maxInviter = obj1.getIntValue("max_inviter");
                                config.userInfo.dayUserCatvCount = obj1.getIntValue("day_user_catv_count");
                                config.userInfo.maxAdcount = obj1.getIntValue("max_adcount");
                                config.userInfo.minimumWithdrawSum = obj1.getIntValue("minimumWithdrawSum");
                                config.userInfo.nickName = obj1.getString("nick_name");
                                config.userInfo.header = obj1.getString("header");
                                config.userInfo.inviterUrl = obj1.getString("inviter_url");
                                config.userInfo.cashOutTotal = obj1.getString("cash_out_total");//邀请提现总额
                                config.userInfo.canCashOutTotal = obj1.getString("can_cash_out_total");//邀请可提现总额
                                config.userInfo.alreadyCashOutTotal = obj1.getString("already_cash_out_total");//邀请已提现总额
                                // The invitee list is cleared and rebuilt only when inviter_childs
                                // is present in the reply.
                                JSONArray arr = obj1.getJSONArray("inviter_childs");
                                if (arr != null) {
                                    config.userInfo.inviterChilds.clear();
                                    for (int i = 0; i < arr.size(); i++) {
                                        JSONObject o = arr.getJSONObject(i);
                                        AppConfig.InviterChild child = config.new InviterChild();
                                        child.name = o.getString("name");
                                        child.header = o.getString("header");
                                        // getLongValue gives 0 when invite_time is missing; the
                                        // code does not convert or check the value in any other
                                        // way.
                                        child.inviteTime = o.getLongValue("invite_time");
                                        child.cashOutTotal = o.getString("cash_out_total");
                                        config.userInfo.inviterChilds.add(child);
                                    }
                                }
                                // Per-format show flags from the server; a missing key reads as
                                // false.
                                config.userInfo.rewardVideoIsShow = obj1.getBooleanValue("rewardVideoIsShow");
                                config.userInfo.fullScreenInterstitialIsShow = obj1.getBooleanValue("fullScreenInterstitialIsShow");
                                config.userInfo.feedIsShow = obj1.getBooleanValue("feedIsShow");
                                config.userInfo.bannerIsShow = obj1.getBooleanValue("bannerIsShow");

                                config.userInfo.splashIsShow = obj1.getBooleanValue("splashIsShow");
                                // The JSON keys for these counters are mixed case, such as
                                // SplashonAdShow, and must match the server exactly; a missing key
                                // reads as 0.
                                config.userInfo.splashOnAdShow = obj1.getIntValue("SplashonAdShow");
                                config.userInfo.splashOnAdClicked = obj1.getIntValue("SplashonAdClicked");
                                config.userInfo.bannerOnAdShow = obj1.getIntValue("BanneronAdShow");
                                config.userInfo.bannerOnAdClicked = obj1.getIntValue("BanneronAdClicked");

                                config.userInfo.feedOnAdShow = obj1.getIntValue("FeedonAdShow");
                                config.userInfo.feedOnAdClicked = obj1.getIntValue("FeedonAdClicked");

                                config.userInfo.interstitialOnAdShow = obj1.getIntValue("InterstitialonAdShow");
                                config.userInfo.interstitialOnAdClicked = obj1.getIntValue("InterstitialonAdClicked");

                                config.userInfo.rewardVideoOnAdShow = obj1.getIntValue("RewardVideoonAdShow");
                                config.userInfo.rewardVideoOnAdClicked = obj1.getIntValue("RewardVideoonAdClicked");


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the user_data block whether or not that block succeeded, so
                        // it stores whatever splashIsShow value AppConfig holds at this point.
                        ConfigReader.getInstance(context).putBoolean("splashIsShow", AppConfig.getInstance().userInfo.splashIsShow);
                        if (callback != null) {
                            // All zeros even on success: the arguments carry no data here, and
                            // login, withdraw and submitEcpm depend on that by ignoring them.
                            callback.onReward(0, 0, 0, 0, 0);
                        }
                    } else {
                        Logger.debug("获取userData失败");
                        if (callback != null) {
                            callback.onReward(0, 0, 0, 0, 0);
                        }
                    }
                } else {
                    // A null reply is treated as a network failure, but the callback still
                    // receives the same zeros as on success.
                    Logger.debug("获取userData网络请求失败");
                    if (callback != null) {
                        callback.onReward(0, 0, 0, 0, 0);
                    }
                }
            }
        });
        // Returns at once; the callback fires later, once PostRequest has delivered a reply or a
        // failure.
        executor.execute(run);
    }

    //上报操作步骤
    public static void reportStep(final Context context, String  step) {
        // Fire-and-forget report of a user step; the reply is only logged, and no token is sent,
        // only openid and step.
        Logger.debug("上报操作 step:" + step);
        JSONObject rps = AdViewLoader.buildParams(context);
        rps.put("openid", UserSession.getInstance().openId);
        rps.put("step", step);
        Runnable run = new PostRequest("https://api.server.example/brickgame/step", rps.toJSONString(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject object) {
                if (object != null) {
                    Logger.debug("STEP:" + object.toJSONString());
                }
            }
        });
        executor.execute(run);
    }

    //登录
    public static void login(final Context context, final LoginCallback callback) {
        // Login sends the token, user id and login type from UserSession, and the inviter and code
        // stored in ConfigReader; no openid is sent because the reply supplies it.
        JSONObject rps = AdViewLoader.buildParams(context);
        rps.put("token", UserSession.getInstance().token);
        rps.put("user_id", UserSession.getInstance().userId);
        rps.put("inviter", ConfigReader.getInstance(context).getString("inviter"));
        rps.put("login_type", UserSession.getInstance().loginType);
        rps.put("code", ConfigReader.getInstance(context).getString("code"));
        Runnable run = new PostRequest("https://api.server.example/brickgame/login", rps.toJSONString(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject object) {
                if (object != null) {
                    if ("1".equals(object.getString("status"))) {
                        Logger.info("登录成功");
                        // The returned openid is saved both to ConfigReader and to UserSession,
                        // and it is the value that the later requests send as openid.
                        String openId = object.getString("openid");
                        String firstChannelId = object.getString("first_channelid");
                        ConfigReader.getInstance(context).putString("openId", openId);
                        UserSession.getInstance().loginState = "success";
                        UserSession.getInstance().openId = openId;
                        ConfigReader.getInstance(context).putString("first_channelid", firstChannelId);
                        // red_arch is stored under the key "redarch" and defaults to 0 when
                        // absent, so a previously stored value is overwritten on every successful
                        // login.
                        if (object.containsKey("red_arch")) {
                            int redArch = object.getIntValue("red_arch");
                            ConfigReader.getInstance(context).putInt("redarch", redArch);
                        } else {
                            ConfigReader.getInstance(context).putInt("redarch", 0);
                        }
                        // The stored walletCount is an int here, unlike the float that
                        // fetchUserData keeps in AppConfig.
                        if (object.containsKey("walletCount")) {
                            int walletCount = object.getIntValue("walletCount");
                            ConfigReader.getInstance(context).putInt("walletCount", walletCount);
                        } else {
                            ConfigReader.getInstance(context).putInt("walletCount", 0);
                        }
                        // onSuccess is delayed until fetchUserData finishes, so AppConfig is
                        // filled before the caller hears of the login. Because fetchUserData
                        // invokes its callback on every outcome, onSuccess also fires when the
                        // user-data request itself fails.
                        fetchUserData(context, callback != null ? (walletCount, allWalletCount, redArch, cashCoupon, cashCouponAll) -> {
                            callback.onSuccess();
                        } : null);
                    } else {
                        Logger.debug("登录失败");
                        // loginState tells the two failures apart: "failed" with code 100102 when
                        // the server rejects the login, and "failed_net" with code 100103 when no
                        // reply arrives.
                        UserSession.getInstance().loginState = "failed";
                        if (callback != null) {
                            callback.onFailed(100102);
                        }
                    }

                } else {
                    Logger.debug("登录网络请求失败");
                    UserSession.getInstance().loginState = "failed_net";
                    if (callback != null) {
                        callback.onFailed(100103);
                    }
                }
            }
        });
        executor.execute(run);
    }


    //提现
    public static void withdraw(final Context context, final String type, final String dangwei, final RewardCallback callback) {
        // Requests a withdrawal. For type "6" the value in dangwei is sent as amount; for other
        // types it is sent as dangwei; a null or empty value sends neither field.
        Logger.debug("提现");
        JSONObject rps = AdViewLoader.buildParams(context);
        rps.put("openid", UserSession.getInstance().openId);
        if (!TextUtils.isEmpty(dangwei)) {
            if ("6".equals(type)) {
                rps.put("amount", dangwei);
            } else {
                rps.put("dangwei", dangwei);
            }

        }
        rps.put("type", type);
        rps.put("log", AdEventReporter.getInstance().buildLog());
        Runnable run = new PostRequest("https://api.server.example/brickgame/redget", rps.toJSONString(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject object) {
                String msg;
                if (object != null) {
                    // The server's msg is shown whether the withdrawal succeeded or not; status is
                    // not checked, and msg may be null if the reply lacks it.
                    msg = object.getString("msg");
                } else {
                    msg = "提现失败 网络请求失败";
                    Logger.debug("提现失败 网络请求失败");
                }
                TTToast.show(context, msg);
                // Always refreshes user data after the reply, then forwards fetchUserData's
                // arguments, which are always zeros, so callback only signals completion. It is
                // invoked without a null check, so callers must pass one.
                fetchUserData(context, (walletCount, allWalletCount, redArch, cashCoupon, cashCouponAll) -> {
                    callback.onReward(walletCount, allWalletCount, redArch, cashCoupon, cashCouponAll);
                });
            }
        });
        executor.execute(run);
    }


    //上报广告ecpm
    public static void submitEcpm(final Context context, final RewardCallback callback, JSONObject rps) {
        // Adds session fields to the caller's rps object in place; unlike the other methods it
        // does not call buildParams, so the caller's object supplies everything else.
        rps.put("token", UserSession.getInstance().token);
        rps.put("user_id", UserSession.getInstance().userId);
        rps.put("inviter", ConfigReader.getInstance(context).getString("inviter"));
        rps.put("login_type", UserSession.getInstance().loginType);
        rps.put("openid", UserSession.getInstance().openId);
        rps.put("log", AdEventReporter.getInstance().buildLog());
        Runnable run = new PostRequest("https://api.server.example/brickgame/game_task", rps.toJSONString(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject object) {
                Logger.debug("广告结束返回数据：" + object);
                if (object != null) {
                    String status = object.getString("status");
                    String msg = object.getString("msg");
                    if ("1".equals(status)) {
                        Logger.info("提交ecpm成功");
                        // The values passed to callback are read from the game_task reply captured
                        // above, not from the refresh arguments, which are zeros. The refresh runs
                        // first so AppConfig is current when the caller is notified.
                        fetchUserData(context, (latestWalletCount, latestAllWalletCount, latestRedArch, latestCashCoupon, latestCashCouponAll) -> {
                            if (callback != null) {

                                float walletCount;
                                // Each field defaults to 0 when the key is absent. The keys differ
                                // in case and form from those in fetchUserData, such as
                                // allwalletCount and redarch, and must match this endpoint's
                                // reply.
                                if (object.containsKey("walletCount")) {
                                    walletCount = object.getFloat("walletCount");
                                } else {
                                    walletCount = 0;
                                }

                                float allwalletCount;
                                if (object.containsKey("allwalletCount")) {
                                    allwalletCount = object.getFloat("allwalletCount");
                                } else {
                                    allwalletCount = 0;
                                }

                                int cashCoupon;
                                if (object.containsKey("cash_coupon")) {
                                    cashCoupon = object.getIntValue("cash_coupon");
                                } else {
                                    cashCoupon = 0;
                                }

                                int cashCouponAll;
                                if (object.containsKey("cash_coupon_all")) {
                                    cashCouponAll = object.getIntValue("cash_coupon_all");
                                } else {
                                    cashCouponAll = 0;
                                }

                                int redArchCount;
                                if (object.containsKey("redarch")) {
                                    redArchCount = object.getIntValue("redarch");
                                } else {
                                    redArchCount = 0;
                                }
                                // The argument order is wallet, all-wallet, red-arch count, coupon
                                // and coupon total, which matches RewardCallback.onReward.
                                callback.onReward(walletCount, allwalletCount, redArchCount, cashCoupon, cashCouponAll);
                            }
                        });
                    } else {
                        // Server rejection shows the server's message, and both this branch and
                        // the network-failure branch report redArch as -1, so callers see no
                        // difference between the two.
                        TTToast.show(context, msg);
                        Logger.debug("提交ecpm 服务器返回失败");
                        if (callback != null) {
                            callback.onReward(0, 0, -1, 0, 0);
                        }
                    }
                } else {
                    Logger.debug("提交ecpm 网络请求失败");
                    if (callback != null) {
                        callback.onReward(0, 0, -1, 0, 0);
                    }
                }
            }
        });
        executor.execute(run);
    }

    //上报填充率
    public static void reportFill(final Context context, final String adId) {
        // Fire-and-forget report of an ad id for fill tracking; the reply is only logged.
        Logger.debug("上报填充率 adId:" + adId);
        JSONObject rps = AdViewLoader.buildParams(context);
        rps.put("openid", UserSession.getInstance().openId);
        rps.put("adId", adId);
        Runnable run = new PostRequest("https://api.server.example/brickgame/fill", rps.toJSONString(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject object) {
                if (object != null) {
                    Logger.debug("FILL:" + object.toJSONString());
                }
            }
        });
        executor.execute(run);
    }

    //领取每日任务的奖励
    public static void fetchRedPacket(final Context context, final String type, final RewardCallback callback) {
        // Claims a daily-task reward of the given type. Unlike withdraw and submitEcpm, it does
        // not refresh user data afterwards, so AppConfig keeps its old values until the next
        // fetchUserData call.
        Logger.debug("提交红包券来源");
        JSONObject rps = AdViewLoader.buildParams(context);
        rps.put("openid", UserSession.getInstance().openId);
        rps.put("token", UserSession.getInstance().token);
        rps.put("type", type);
        rps.put("log", AdEventReporter.getInstance().buildLog());
        Runnable run = new PostRequest("https://api.server.example/brickgame/getday_task_red", rps.toJSONString(), new JsonCallback() {

            @Override
            public void onResponse(JSONObject object) {

                if (object != null) {
                    String status = object.getString("status");
                    if ("1".equals(status)) {
                        Logger.info("红包券来源 返回成功");
                        // A missing redarch key reads as 0, so a success reply without it still
                        // reports 0 rather than a failure code.
                        int redArch = object.getIntValue("redarch");
                        if (callback != null) {
                            // -1 marks the fields this endpoint does not supply; only redArch
                            // carries the result.
                            callback.onReward(-1, -1, redArch, -1, -1);
                        }
                    } else {
                        Logger.debug("红包券来源 返回失败");
                        if (callback != null) {
                            // In the redArch slot, -1 marks a server rejection and -2 a network
                            // failure, so callers can tell them apart only through that argument.
                            callback.onReward(-1, -1, -1, -1, -1);
                        }
                    }
                } else {
                    Logger.debug("红包券来源网络请求失败");
                    if (callback != null) {
                        callback.onReward(-1, -1, -2, -1, -1);
                    }
                }
            }
        });
        executor.execute(run);
    }

    /**
     * One callback shape shared by all reward-related calls; what each argument means depends on
     * the method that invokes it. fetchUserData always passes zeros, submitEcpm passes -1 as
     * redArch on failure, and fetchRedPacket uses -1 and -2 as codes.
     */
    public interface RewardCallback {
        void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll);
    }
}

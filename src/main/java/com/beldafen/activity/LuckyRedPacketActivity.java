/*
 * Shows a transparent-window screen where tapping the open button plays a rewarded ad under call
 * type "7", and the ad listener reports each result to the server. When the reward is verified,
 * adListener submits the ad's ECPM, then fetches user data again, then on the UI thread shows a
 * red-packet result dialog and refreshes AlroFenManager. Otherwise it submits an ECPM of "0"
 * without a callback and logs why no reward was given. The activity field is set in onCreate
 * before any tap can reach the listener.
 */
package com.beldafen.activity;

import app.ads.manager.AdEventListener;
import app.ads.manager.RewardAdManager;
import app.game.net.ServerApi;
import app.alrofen.AlroFenManager;
import app.wechat.AdViewLoader;
import app.wechat.ConfigReader;
import app.wechat.Logger;

import app.game.config.AppConfig;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.dialog.DialogManager;
import com.beldafen.sdk.BeldaFenSDK;

/**
 * 幸运红包
 */
public class LuckyRedPacketActivity extends BaseActivity {

    /**
     * Replaced on every tap of the open button; null until the first tap.
     */
    public RewardAdManager adManager;
    public Activity activity;
    /**
     * Each event arrives as a fastjson object of named parameters.
     */
    public AdEventListener adListener = new AdEventListener() {
        @Override
        public void onAdEvent(JSONObject params) {
            Logger.log(params.toJSONString());

            //是否完整看完了
            boolean rewardVerify = false;
            // The flag is read from key "rewardVerify" only when key "onRewardVerify" is present;
            // otherwise it stays false and the unrewarded branch runs.
            if (params.containsKey("onRewardVerify")) {
                rewardVerify = params.getBooleanValue("rewardVerify");
            }

            String adtype = params.getString("type");

            //上报ecpm
            JSONObject ecpmParam = AdViewLoader.buildParams(activity);

            ecpmParam.put("type", adtype);
            ecpmParam.put("ECPM", params.getString("preEcpm"));
            ecpmParam.put("dindan", params.getString("dindan"));
            ecpmParam.put("adid", params.getString("adid"));
            if (rewardVerify) {
                Logger.log("观看完激励视频 得奖励");

                ServerApi.submitEcpm(activity, new ServerApi.RewardCallback() {
                    @Override
                    public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                        ServerApi.fetchUserData(activity, new ServerApi.RewardCallback() {
                            @Override
                            public void onReward(float latestWalletCount, float latestAllWalletCount, int latestRedArch, int latestCashCoupon, int latestCashCouponAll) { //再次拉取
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog uses walletCount, allWalletCount and redArch
                                        // from the submitEcpm callback. For example, adtype "7"
                                        // with redArch 0 shows no dialog, but the refresh below
                                        // still runs.
                                        if ("8".equals(adtype) || "7".equals(adtype) || "9".equals(adtype)) { //红包
                                            if (redArch > 0) { // 本次上报有奖励
                                                DialogManager.showRedPacketResultDialog(activity, walletCount, allWalletCount, redArch);
                                            }
                                        }
                                        if ("7".equals(adtype)) {
                                            AlroFenManager.getInstance().refresh();
                                        }
                                    }
                                });

                            }
                        });
                    }
                }, ecpmParam);
            } else {
                // An unverified view is still reported, but with ECPM "0" and no callback.
                ecpmParam.remove("ECPM");
                ecpmParam.put("ECPM", "0");
                ServerApi.submitEcpm(activity, null, ecpmParam);
                String method = params.getString("callMethod");

                // On close, a present and true "onRewardVerify" logs an invalid view, a present
                // and false one logs nothing, and an absent key logs an early close.
                if ("onRewardedAdClosed".equals(method)) {
                    if (params.containsKey("onRewardVerify")) {
                        if (params.getBooleanValue("onRewardVerify")) {
                            Logger.log("无效观看 不得奖励");
                        }
                    } else {
                        Logger.log("提前关闭广告 不得奖励");
                    }
                }
                if ("onRewardedAdShowFail".equals(method)) {
                    Logger.log("广告未展示 不得奖励");
                }
            }

        }
    };

    private void onOpenRedPacket(View v) {

        String adId = ConfigReader.getInstance(this).getString("level_ad_id");
        Logger.log("adid:" + adId);

        // The ad id comes from the "level_ad_id" config value. A null manager only logs, so the
        // tap gives the user no feedback.
        adManager = (RewardAdManager) BeldaFenSDK.getAdManager(this, adId);
        if (adManager != null) {
            // The listener and call type are set before showAd so that events for this show reach
            // adListener under "7".
            adManager.callbacks.put("7", adListener);
            adManager.callType = "7";
            adManager.showAd();
        } else { // 表明所有广告位都没有加载到广告
            Logger.log("LuckyRedPacketActivity 所有广告位都没有加载到广告");
        }

    }
    private void onCloseClicked(View v) {
        finish();
    }


    private void onCloseSecondClicked(View v) {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("LuckyRedPacketActivity onCreate");
        // The transparent window background lets the layout appear over the screen behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_lucky_red_packet);
        activity = this;
        ImageButton luckyClose = findViewById(R.id.luckyRedPacketClose);
        ImageButton openRedIcon = findViewById(R.id.openRedPacket);
        ImageButton luckySecondClose = findViewById(R.id.luckyRedPacketClose2);

        openRedIcon.setOnClickListener((v)-> onOpenRedPacket(v));
        luckyClose.setOnClickListener((v) -> onCloseClicked(v));
        luckySecondClose.setOnClickListener((v)-> onCloseSecondClicked(v));

        FrameLayout bannerContainer = findViewById(R.id.luckyBannerContainer);
        FrameLayout feedContainer = findViewById(R.id.luckyFeedContainer);
        AdViewLoader.loadBannerAndFeed(bannerContainer, feedContainer, this, false, true);


    }

}

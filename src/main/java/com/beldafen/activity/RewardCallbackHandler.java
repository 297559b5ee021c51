/*
 * Turns one ad event JSON into an ECPM report for the server. Report parameters come from
 * AdViewLoader.buildParams plus the event's type, preEcpm, order number and ad id. A verified
 * reward is submitted with an AdShowListener, which starts the two-stage balance refresh. Any
 * other outcome is submitted with ECPM forced to "0" and no callback. For those, the reason is
 * logged from callMethod.
 */
package com.beldafen.activity;

import app.wechat.AdViewLoader;
import app.wechat.Logger;
import app.ads.manager.AdEventListener;
import app.game.net.ServerApi;

import com.alibaba.fastjson.JSONObject;

/**
 * 广告回调的处理
 */
public class RewardCallbackHandler implements AdEventListener {
    public final WithdrawRedPacketActivity activity;

    public RewardCallbackHandler(WithdrawRedPacketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdEvent(JSONObject event) {
        Logger.log(event.toJSONString());
        //视频 广告播放关键词true 播放完成 false 提前关闭
        boolean rewardVerify = false;
        // The flag is read from "rewardVerify" only when the "onRewardVerify" key is present. An
        // event without that key stays unrewarded.
        if (event.containsKey("onRewardVerify")) {
            rewardVerify = event.getBooleanValue("rewardVerify");
        }

        //广告类型
        String type = event.getString("type");
        //组织上报参数
        JSONObject params = AdViewLoader.buildParams(this.activity.hostActivity);
        params.put("type", type);
        //广告ECPM
        params.put("ECPM", event.getString("preEcpm"));
        //广告订单号
        params.put("dindan", event.getString("dindan"));
        params.put("adid", event.getString("adid"));

        if (rewardVerify) {
            //激励视频播放完成发放激励
            Logger.log("观看完激励视频 得奖励");
            ServerApi.submitEcpm(this.activity.hostActivity, new AdShowListener(this, type), params);
        } else {
            //没播完 不用激励发放
            params.remove("ECPM");
            params.put("ECPM", "0");
            ServerApi.submitEcpm(this.activity.hostActivity, null, params);
            //根据回调方法记录不得奖励的原因
            String callMethod = event.getString("callMethod");
            if ("onRewardedAdClosed".equals(callMethod)) {
                // Here rewardVerify is false. If "onRewardVerify" is present and true, the ad
                // showed but earned nothing. If it is present and false, nothing is logged. If it
                // is absent, the ad was closed early.
                if (event.containsKey("onRewardVerify")) {
                    if (event.getBooleanValue("onRewardVerify")) {
                        //广告展示成功，但不得奖励
                        Logger.log("无效观看 不得奖励");
                    }
                } else {
                    //没播完，提前关闭 不发放激励
                    Logger.log("提前关闭广告 不得奖励");
                }
            }
            if ("onRewardedAdShowFail".equals(callMethod)) {
                Logger.log("广告未展示 不得奖励");
            }
        }
    }
}

/*
 * First-stage reward callback. When the ECPM submission reports a reward, it fetches fresh user
 * data and passes the first-stage redArch and wallet values, plus itself for the type and handler,
 * to an AdRewardListener.
 */
package com.beldafen.activity;

import app.game.net.ServerApi;

public class AdShowListener implements ServerApi.RewardCallback {
    public final RewardCallbackHandler handler;
    public final String type;

    public AdShowListener(RewardCallbackHandler handler, String type) {
        this.handler = handler;
        this.type = type;
    }

    @Override
    public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
        //再次请求服务器，结果交给 AdRewardListener 处理
        ServerApi.fetchUserData(AdShowListener.this.handler.activity.hostActivity, new AdRewardListener(AdShowListener.this, redArch, walletCount, allWalletCount));
    }
}

/*
 * First step of the claim chain: it takes the red packet response, then requests fresh user data,
 * passing this response's redArch and wallet totals on to RedPacketCallback.
 */
package com.beldafen.activity;

import app.wechat.Logger;
import app.game.net.ServerApi;

public class DepositResultListener implements ServerApi.RewardCallback {
    final DepositClickListener clickListener;

    public DepositResultListener(DepositClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
        Logger.log("redArch:" + redArch);
        ServerApi.fetchUserData(clickListener.owner.activity, new RedPacketCallback(this, redArch, walletCount, allWalletCount));
    }
}

/*
 * Second step of the claim chain: it runs when fresh user data arrives and posts the page update
 * to the UI thread, unless the deposit activity is no longer alive. The latest values passed to
 * onReward are ignored; the dialog uses the first response's redArch and wallet totals kept in the
 * fields.
 */
package com.beldafen.activity;

import app.wechat.AdViewLoader;
import app.game.net.ServerApi;

public class RedPacketCallback implements ServerApi.RewardCallback {
    final DepositResultListener resultListener;
    final int redArch;
    final float walletCount;
    final float allWalletCount;

    public RedPacketCallback(DepositResultListener resultListener, int redArch, float walletCount, float allWalletCount) {
        this.resultListener = resultListener;
        this.redArch = redArch;
        this.walletCount = walletCount;
        this.allWalletCount = allWalletCount;
    }

    @Override
    public void onReward(float latestWalletCount, float latestAllWalletCount, int latestRedArch, int latestCashCoupon, int latestCashCouponAll) {
        if (!AdViewLoader.isActivityAlive(this.resultListener.clickListener.owner)) {
            return;
        }
        resultListener.clickListener.owner.runOnUiThread(new UiUpdateRunnable(this));
    }
}

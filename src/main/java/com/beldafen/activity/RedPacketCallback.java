package com.beldafen.activity;

import app.wechat.AdViewLoader;
import app.game.net.ServerApi;

/**
 * Second step of a claim. It ignores its own arguments and uses redArch saved from the first
 * response.
 */
public class RedPacketCallback implements ServerApi.RewardCallback {
    final DepositResultListener resultListener;
    final int archCount;
    final float posX;
    final float posY;

    public RedPacketCallback(DepositResultListener resultListener, int redArch, float x, float y) {
        this.resultListener = resultListener;
        this.archCount = redArch;
        this.posX = x;
        this.posY = y;
    }

    @Override
    public void onReward(float clientGold, float fAnimTime, int redArch, int exchangeGold, int iRankingGold) {
        // A closed page is not touched, and the receive button stays disabled.
        if (!AdViewLoader.isActivityAlive(this.resultListener.clickListener.owner)) {
            return;
        }
        // View changes are posted to the main thread whatever thread delivers this.
        resultListener.clickListener.owner.runOnUiThread(new UiUpdateRunnable(this));
    }
}

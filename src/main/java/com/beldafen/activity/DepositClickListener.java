/*
 * Handles a tap on the deposit page's receive button. It refuses with a toast when the saving pot
 * is empty or today's claim is already taken; otherwise it starts a red packet request.
 */
package com.beldafen.activity;

import app.game.config.AppConfig;
import app.game.net.ServerApi;

import android.view.View;

import com.beldafen.util.TTToast;

public class DepositClickListener implements View.OnClickListener {
    final RedPacketDepositActivity owner;
    public DepositClickListener(RedPacketDepositActivity owner){
        this.owner=owner;
    }
    @Override
    public void onClick(View v) {
        //判断存钱罐是否为空
        if (AppConfig.getInstance().userInfo.savingPot == 0) {
            TTToast.show(owner.activity, "存钱罐暂时还没有");
            return;
        }
        //判断是不是已经领取过了
        if (AppConfig.getInstance().dayPot != 0) {
            TTToast.show(owner.activity, "今日已领，请明日再领");
            return;
        }
        // The button is disabled here and re-enabled in UiUpdateRunnable, so repeat taps cannot
        // send a second request meanwhile.
        owner.receiveButton.setEnabled(false);
        ServerApi.fetchRedPacket(owner.activity, "1", new DepositResultListener(this));
    }
}

/*
 * Final step of the claim, run on the UI thread: it re-enables the receive button and shows the
 * current pot. When redArch is above zero it opens the result dialog and swaps in the tomorrow
 * button; otherwise it shows a failure toast.
 */
package com.beldafen.activity;

import app.alrofen.AlroFenManager;
import app.game.config.AppConfig;

import android.view.View;

import com.beldafen.dialog.DialogManager;
import com.beldafen.util.TTToast;

public class UiUpdateRunnable implements Runnable {
    private final RedPacketCallback callback;

    public UiUpdateRunnable(RedPacketCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.resultListener.clickListener.owner.receiveButton.setEnabled(true);
        callback.resultListener.clickListener.owner.depositText.setText("" + AppConfig.getInstance().userInfo.savingPot);
        if (callback.redArch > 0) {
            // All three values come from the first reward response.
            DialogManager.showRedPacketResultDialog(callback.resultListener.clickListener.owner, callback.walletCount, callback.allWalletCount, callback.redArch);
            callback.resultListener.clickListener.owner.receiveButton.setVisibility(View.GONE);
            //取代提示按钮的位置
            callback.resultListener.clickListener.owner.tomorrowReceiveButton.setVisibility(View.VISIBLE);
        } else {
            TTToast.show(callback.resultListener.clickListener.owner.activity, "领取失败");
        }
        // Runs in both outcomes, after the dialog or the toast.
        AlroFenManager.getInstance().refresh();
    }
}

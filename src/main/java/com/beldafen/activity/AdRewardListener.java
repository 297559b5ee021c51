/*
 * Second stage of the ad-reward flow: it is handed to the user-data refetch, and when that refetch
 * reports back it posts to the activity's main-thread handler. There it uses the redArch and
 * wallet figures captured when it was built, not the fresh arguments. For reward types "7", "8"
 * and "9" with a positive redArch it shows the result dialog. For type "8" it also redraws the
 * red-packet list and balance labels from AppConfig. It asks AlroFenManager to refresh in every
 * case.
 */
package com.beldafen.activity;

import app.alrofen.AlroFenManager;
import app.game.net.ServerApi;
import com.beldafen.dialog.DialogManager;
import app.game.config.AppConfig;

import android.os.Handler;

public class AdRewardListener implements ServerApi.RewardCallback {
    /**
     * redArch, walletCount and allWalletCount come from the first-stage callback. The values passed to onReward
     * here are not used for display.
     */
    public final int redArch;
    public final float walletCount;
    public final float allWalletCount;

    /**
     * First-stage listener, kept so the ad type and the activity (through handler.activity) can be
     * reached after the refetch.
     */
    public final AdShowListener listener;

    public AdRewardListener(AdShowListener listener, int redArch, float walletCount, float allWalletCount) {
        this.listener = listener;
        this.redArch = redArch;
        this.walletCount = walletCount;
        this.allWalletCount = allWalletCount;
    }

    @Override
    public void onReward(float latestWalletCount, float latestAllWalletCount, int latestRedArch, int latestCashCoupon, int latestCashCouponAll) {
        // 切回主线程处理结果
        AdShowListener adShowListener = this.listener;
        Handler uiHandler = adShowListener.handler.activity.uiHandler;
        String type = adShowListener.type;
        // The handler belongs to the main looper, so the dialog and views are touched on the UI
        // thread. The five latest* arguments are dropped here.
        uiHandler.post(() -> this.handleAdResult(type, this.redArch, this.walletCount, this.allWalletCount));
    }

    private void handleAdResult(String type, int redArch, float walletCount, float allWalletCount) {
        // The result dialog appears only for types 7, 8 and 9 with a positive redArch.
        if (("8".equals(type) ||
                "7".equals(type) ||
                "9".equals(type)) && redArch > 0) {
            DialogManager.showRedPacketResultDialog(this.listener.handler.activity.hostActivity, walletCount, allWalletCount, redArch);
        }

        if ("8".equals(type)) {
            // All three views must already exist. If any is null, the labels are left as they are,
            // but the refresh below still runs.
            if (this.listener.handler.activity.redPacketAdapter != null && this.listener.handler.activity.redEnvelopeView != null && this.listener.handler.activity.cashOutCashView != null) {
                try {
                    this.listener.handler.activity.redPacketAdapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                this.listener.handler.activity.redEnvelopeView.setText("账户余额:" + AppConfig.getInstance().userInfo.redArch);
                // Balance in yuan is redArch / 10000 to two decimals; for example, 12345 becomes
                // 1.2345 and shows as "约1.23元".
                this.listener.handler.activity.cashOutCashView.setText("约" + String.format("%.2f", AppConfig.getInstance().userInfo.redArch / 10000d) + "元");
            }
        }
        // Runs for every type, whether or not a dialog or label update happened.
        AlroFenManager.getInstance().refresh();
    }
}

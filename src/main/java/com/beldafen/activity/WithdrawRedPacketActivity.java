/*
 * Withdrawal screen. It lists red packets through a CashOutAdapter and shows the redArch balance
 * with its yuan equivalent, plus banner and feed ads. The activity owns a RewardCallbackHandler
 * for ad events and a main-looper handler, and passes both to the adapter. The reward classes
 * reach back into its public fields (hostActivity, uiHandler, redPacketAdapter and the two
 * labels), so those must be set in onCreate before any ad event arrives. A message with what == 1
 * re-enables the Button it carries and redraws the list and balance.
 */
package com.beldafen.activity;

import app.alrofen.AlroFenManager;
import app.withdraw.CashOutAdapter;
import app.ads.manager.AdEventListener;
import app.wechat.AdViewLoader;
import app.wechat.Logger;
import app.game.config.AppConfig;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldafen.R;

public class WithdrawRedPacketActivity extends BaseActivity {
    // 红包列表
    public CashOutAdapter redPacketAdapter;
    //余额折合金额
    public TextView cashOutCashView;
    //账户余额
    public TextView redEnvelopeView;
    //关闭按钮
    public ImageView closeButton;
    //activity 上下文
    public Activity hostActivity;

    /**
     * Built during field initialisation with this activity. At that point no views or hostActivity
     * exist yet; they are assigned in onCreate.
     */
    public final AdEventListener rewardCallback = new RewardCallbackHandler(this);

    /**
     * Bound to the main looper, so messages sent from any thread update views on the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Other what values are ignored. If obj is not a Button, the cast throws inside the
            // try, and the list refresh is skipped. The labels are still updated.
            if (message.what == 1) {
                try {
                    ((Button) message.obj).setEnabled(true);
                    redPacketAdapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                //对红包实际金额和红包文字更改
                redEnvelopeView.setText("账户余额:" + AppConfig.getInstance().userInfo.redArch);
                // Same conversion as at start-up: 2500 redArch gives 0.25, shown as "约0.25元".
                cashOutCashView.setText("约" + String.format("%.2f", AppConfig.getInstance().userInfo.redArch / 10000d) + "元");
                AlroFenManager.getInstance().refresh();
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("WithdrawRedPacketActivity onCreate");
        // Transparent window background.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.activity_cash_out);
        // Other classes reach this screen's context through this field.
        this.hostActivity = this;
        this.cashOutCashView = this.findViewById(R.id.cashOutCash);
        this.redEnvelopeView = this.findViewById(R.id.cashOutRedArch);
        /*主提现页 关闭按钮*/
        this.closeButton = this.findViewById(R.id.imageViewClose);
        redEnvelopeView.setText("账户余额:" + AppConfig.getInstance().userInfo.redArch);
        cashOutCashView.setText("约" + String.format("%.2f", AppConfig.getInstance().userInfo.redArch / 10000d) + "元");
        LinearLayout llChild = this.findViewById(R.id.cashout_child);
        llChild.getViewTreeObserver();
        closeButton.setOnClickListener((v) -> {
            this.onCloseClicked(v);
        });

        // Created after the labels are filled. It receives the ad callback and the handler, so
        // list actions can trigger ads and send what == 1 messages back.
        this.redPacketAdapter = new CashOutAdapter(this.hostActivity, this.rewardCallback, this.uiHandler);
        ListView listView = this.findViewById(R.id.cashOutListView);
        listView.setAdapter(this.redPacketAdapter);
        AdViewLoader.loadBannerAndFeed(
                this.findViewById(R.id.cashOutBannerContainer),
                this.findViewById(R.id.cashOutFeedContainer),
                this,
                true,
                true
        );
    }

    private void onCloseClicked(View view) {
        finish();
    }
}

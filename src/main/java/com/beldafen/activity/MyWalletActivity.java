/*
 * Shows the user's balance from AppConfig.userInfo. When the balance reaches the minimum
 * withdrawal, the panel grows to 300x380 dp and shows sign-in progress, then invite progress once
 * enough sign-ins are done. The withdraw button runs the checks and calls ServerApi.withdraw. Its
 * callback posts message 1 to a main-looper handler, which re-enables the button, reads userInfo
 * again, updates the balance text and refreshes AlroFenManager.
 */
package com.beldafen.activity;

import app.game.net.ServerApi;
import app.alrofen.AlroFenManager;
import app.wechat.AdViewLoader;
import app.wechat.Logger;

import app.game.config.AppConfig;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldafen.R;
import com.beldafen.util.TTToast;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    public LinearLayout walletLayout; //钱包层
    public ImageButton closeButton; //关闭
    public TextView balanceText;  //余额控件
    public TextView minimumWithdrawText;  //最低提现控件
    public LinearLayout withdrawRequireLayout; //提现层
    public TextView withdrawDayText;
    public TextView withdrawPersonText;
    public ImageButton withdrawButton;  //提现
    public EditText withdrawMoneyInput; //提现金额
    /**
     * Holds the last parsed entry, which is sent as the withdrawal amount.
     */
    public float withdrawAmount;  //提现金额
    /**
     * Read once in onCreate and again in handler message 1; every check in onWithdrawClicked uses
     * the copy held here.
     */
    public AppConfig.UserInfo userData;

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * The checks run in a fixed order and the first failure decides the toast: non-empty input,
     * amount at least minimumWithdrawSum, balance at least minimumWithdrawSum, sign-in count, then invited
     * friends.
     */
    private void onWithdrawClicked(View v) {
        String msgStr = "";
        if (! TextUtils.isEmpty(withdrawMoneyInput.getText().toString())) {
            //提现金额
            try {
                // parseFloat also accepts entries such as "-3", which then fail the minimum check
                // below.
                withdrawAmount = Float.parseFloat(withdrawMoneyInput.getText().toString());
            } catch (NumberFormatException e) {
                // Text that is no number, such as a lone ".", counts as an amount of 0.
                withdrawAmount = 0;
            }

            // For example, with minimumWithdrawSum 10, an entry of 5 shows the minimum message even when
            // the balance is 50.
            if (withdrawAmount >= userData.minimumWithdrawSum) { //  提现金额大于最低提现
                if (userData.walletCount >= userData.minimumWithdrawSum) { //  余额大于最低提现
                    if ((userData.signIn >= userData.maxSignIn)) { //打卡次数大于连续签到
                        if (userData.inviterChilds.size() >= userData.maxInviter)        //好友人数大于邀请人数
                        {
                            // The button stays disabled until handler message 1 runs, so repeated
                            // taps cannot send a second request in the meantime.
                            withdrawButton.setEnabled(false);
                            // The entered amount goes with type "5".
                            ServerApi.withdraw(this, "5", String.valueOf(withdrawAmount), new ServerApi.RewardCallback() {
                                @Override
                                public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                                    // The UI update goes through the handler so that it runs on
                                    // the main thread.
                                    handler.sendEmptyMessage(1); //提现成功
                                }
                            });
                            // Returning here skips the toast, which only shows a failed check.
                            return;
                        }
                        else {
                            msgStr = "邀请" + userData.maxInviter + "个好友即可提现";
                        }
                    } else {
                        msgStr = "连续签到" + userData.maxSignIn + "天即可提现";
                    }
                } else {
                    msgStr = "满" + userData.minimumWithdrawSum + "元即可提现";
                }
            } else {
                msgStr = "最低提现" + userData.minimumWithdrawSum + "元";
            }
        } else {
            msgStr = "请输入提现金额";
        }
        TTToast.show(this, msgStr);
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 提现成功
                    withdrawButton.setEnabled(true);

                    // The balance text is rebuilt from the userInfo that AppConfig holds now, not
                    // from the snapshot taken in onCreate.
                    userData = AppConfig.getInstance().userInfo;
                    balanceText.setText("余额:￥" + userData.walletCount + "元");

                    AlroFenManager.getInstance().refresh();

                    break;

            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_my_wallet);

        //按钮绑定
        balanceText = findViewById(R.id.myWalletBalance);
        minimumWithdrawText = findViewById(R.id.minimumWithdrawSum);
        walletLayout = findViewById(R.id.myWalletSize);
        closeButton = findViewById(R.id.myWalletClose);
        withdrawRequireLayout = findViewById(R.id.withdrawRequire);
        withdrawDayText = findViewById(R.id.withdrawDayText);
        withdrawPersonText = findViewById(R.id.withdrawPersonText);
        withdrawButton = findViewById(R.id.myWalletWithdraw);
        withdrawMoneyInput = findViewById(R.id.edit_withdraw_money);

        //创建参数
        ViewGroup.LayoutParams layoutParams = walletLayout.getLayoutParams();
        userData = AppConfig.getInstance().userInfo;
        Logger.log("userData：" + userData);
        balanceText.setText("余额:￥" + userData.walletCount + "元");
        minimumWithdrawText.setText("最低提现" + userData.minimumWithdrawSum + "元");

        //余额大于最低提现才显示
        if (userData.walletCount >= userData.minimumWithdrawSum) {
            layoutParams.width = AdViewLoader.dip2px(this, 300.0F);
            layoutParams.height = AdViewLoader.dip2px(this, 380.0F);
            walletLayout.setLayoutParams(layoutParams);
            withdrawRequireLayout.setVisibility(View.VISIBLE);
            // For example, with maxSignIn 7 and signIn 3, the text ends in "3/7次".
            withdrawDayText.setText("连续签到" + userData.maxSignIn + "天即可提现，已经打卡" + userData.signIn + "/" + userData.maxSignIn + "次");

            // The invite line appears only after the sign-in count is met; for example, maxInviter
            // 3 with one invited friend ends in "1/3人".
            if (userData.signIn >= userData.maxSignIn){
                layoutParams.width = AdViewLoader.dip2px(this, 300.0F);
                layoutParams.height = AdViewLoader.dip2px(this, 380.0F);
                walletLayout.setLayoutParams(layoutParams);
                withdrawPersonText.setVisibility(View.VISIBLE);
                withdrawPersonText.setText("邀请" + userData.maxInviter + "个好友即可提现，已经邀请" + userData.inviterChilds.size() + "/" + userData.maxInviter + "人");
            }
        }

        //绑定事件
        closeButton.setOnClickListener((v) -> onCloseClicked(v));
        withdrawButton.setOnClickListener((v) -> onWithdrawClicked(v));


        FrameLayout bannerContainer = findViewById(R.id.myWalletBannerContainer);
        FrameLayout feedContainer = findViewById(R.id.myWalletFeedContainer);
        AdViewLoader.loadBannerAndFeed(bannerContainer, feedContainer, this, true, true);

    }
}

/*
 * Shows the saving pot page: the pot amount, a close button, banner and feed ads, and a receive
 * button that starts the claim chain through DepositClickListener, DepositResultListener,
 * RedPacketCallback and UiUpdateRunnable. Which of the two claim buttons is visible is decided
 * here from AppConfig and changed later by UiUpdateRunnable after a successful claim.
 */
package com.beldafen.activity;

import app.wechat.AdViewLoader;
import app.wechat.Logger;
import app.game.config.AppConfig;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beldafen.R;

public class RedPacketDepositActivity extends BaseActivity {
    /**
     * Set to this in onCreate; the click listener and its callbacks use it for toasts and server
     * calls.
     */
    public Activity activity;
    public TextView depositText;
    public ImageButton closeButton, receiveButton, tomorrowReceiveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("RedPacketDepositActivity onCreate");
        // 将窗口背景设置为透明
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));



        // 设置布局文件
        setContentView(R.layout.activity_red_packet_deposit);

        // 找到关闭按钮
        closeButton = findViewById(R.id.redPacketDepositClose);

        // 找到领取按钮
        receiveButton = findViewById(R.id.receiveButton);
        // 找到明日领取的按钮
        tomorrowReceiveButton = findViewById(R.id.tomorrow_receive_button);
        // 找到显示存钱罐的文本框
        depositText = findViewById(R.id.redPacketDepositText);

        activity = this;


        // 根据存钱罐状态，动态设置receiveButton和tomorrowReceiveButton的显示和隐藏
        if (AppConfig.getInstance().dayPot != 0 || AppConfig.getInstance().userInfo.savingPot == 0 || AppConfig.getInstance().kelingquPotDay == 0) {
            receiveButton.setVisibility(View.GONE);
            tomorrowReceiveButton.setVisibility(View.VISIBLE);
        }

        // Concatenating with an empty string makes sure setText gets text and never a bare number.
        depositText.setText("" + AppConfig.getInstance().userInfo.savingPot);

        //设置关闭按钮的点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("点击关闭");
                finish();
            }
        });
        //设置领取按钮的点击事件
        receiveButton.setOnClickListener(new DepositClickListener(this));

        FrameLayout bannerContainer = findViewById(R.id.depositBannerContainer);
        FrameLayout depositFeedContainer = findViewById(R.id.depositFeedContainer);

        //加载banner和信息流广告
        AdViewLoader.loadBannerAndFeed(bannerContainer, depositFeedContainer, this, true, false);
    }

}

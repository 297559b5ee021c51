/*
 * Static helpers that run the reward-ad and result-dialog flow for whichever activity calls them.
 * createCashVideoDialog shows a rewarded ad whose listener reports every ad event through
 * ServerApi.submitEcpm; on a verified reward the server callback opens showRedPacketResultDialog
 * on the UI thread. The draw-end and reward-result dialogs inflate the same activity_draw_the_end
 * layout and fill either its cash block or its red packet block. Shared state lives in static
 * fields here and on BeldaFenSDK: isDialogShowing keeps the draw-end dialog single, and
 * BeldaFenSDK.isShow is set while an ad or that dialog is up. Closing a result dialog goes through
 * closeAwardDialog or closeAwardDialogAndReset, which re-arm the banner and interstitial managers
 * and choose by activity class whether to reset the SDK.
 */
package com.beldafen.dialog;

import app.wechat.ConfigReader;
import app.wechat.Logger;
import app.wechat.WxAuthManager;
import app.wechat.AdViewLoader;
import app.withdraw.InviterListAdapter;
import app.alrofen.AlroFenManager;
import app.ads.manager.AdEventListener;
import app.ads.manager.RewardAdManager;
import app.ads.manager.BannerManager;
import app.ads.manager.InterstitialManager;
import app.ads.manager.AdAdapter;
import app.game.net.ServerApi;
import app.game.config.AppConfig;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.sdk.BeldaFenSDK;

/**
 * 弹框工具类
 */
public class DialogManager {

    /**
     * Set by createCashVideoDialog only while it is still null, so the first activity stays;
     * showBindingWxDialog replaces it on every call.
     */
    public static Activity currentActivity;

    /**
     * Guard used only by showDrawEndDialog; while it is true, further calls return at once, so
     * that method puts up at most one draw-end dialog at a time.
     */
    public static boolean isDialogShowing = false;

    /**
     * Looks up the ad id under the daily_draw_ad_id config key, asks BeldaFenSDK for its ad
     * manager and shows it as a rewarded ad. The manager is cast to RewardAdManager without a
     * check, so that id has to map to a rewarded slot.
     */
    public static void createCashVideoDialog(final Activity activity) {

        if (currentActivity == null) {
            currentActivity = activity;
        }

        String id = ConfigReader.getInstance(activity).getString("daily_draw_ad_id");

        Logger.log("adid:" + id);
        // A null manager sends control to the else branch, which logs and calls BeldaFenSDK.reset
        // without setting isShow.
        AdAdapter adManager = BeldaFenSDK.getAdManager(activity,id);
        if (adManager != null) {
            //通用广告
            BeldaFenSDK.isShow = true;

            // One listener handles each event the manager delivers for this request. It builds a
            // report from AdViewLoader.buildParams plus type, ECPM, adid and dindan copied from
            // the event, and submits it in both branches; only a verified reward gets a callback.
            AdEventListener rewardAdEventListener = new AdEventListener() {//回调
                @Override
                public void onAdEvent(JSONObject eventInfo) {
                    Logger.log(eventInfo.toJSONString());

                    // rewardVerify stays false unless the event carries an onRewardVerify key, so
                    // an event holding rewardVerify true without that key still takes the
                    // not-rewarded branch.
                    boolean rewardVerify = false;
                    if (eventInfo.containsKey("onRewardVerify")) {
                        rewardVerify = eventInfo.getBooleanValue("rewardVerify");
                    }
                    String type = eventInfo.getString("type");
                    JSONObject params = AdViewLoader.buildParams(activity);
                    params.put("type", type);

                    //记得上报预期收益
                    params.put("ECPM", eventInfo.getString("preEcpm"));

                    params.put("adid", eventInfo.getString("adid"));
                    params.put("dindan", eventInfo.getString("dindan"));

                    if (rewardVerify) {
                        Logger.log("观看完激励视频 得奖励");
                        //激励视频的奖励
                        ServerApi.submitEcpm(activity, new ServerApi.RewardCallback() {
                            @Override
                            public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                                // The result dialog opens only when redArch is above zero, but
                                // the head effect is refreshed either way. The dialog is posted
                                // with runOnUiThread because this callback is not assumed to run
                                // on the UI thread.
                                if (redArch > 0) {//有余额的情况，显示
                                    activity.runOnUiThread(() -> showRedPacketResultDialog(activity, walletCount, allWalletCount, redArch));
                                }
                                AlroFenManager.getInstance().refresh();
                            }
                        }, params);

                    } else {//播放未完成
                        // remove then put swaps the event's preEcpm for the string 0, so an
                        // unfinished view is still reported, but with zero ECPM; the null callback
                        // means no dialog follows.
                        params.remove("ECPM");
                        params.put("ECPM", "0");
                        ServerApi.submitEcpm(activity, null, params);
                        // callMethod only chooses a log line; the early-close and show-fail cases
                        // were both already reported above with ECPM 0.
                        String callMethod = eventInfo.getString("callMethod");
                        if ("onRewardedAdClosed".equals(callMethod)) {
                            Logger.log("提前关闭广告 不得奖励");
                        }
                        if ("onRewardedAdShowFail".equals(callMethod)) {
                            Logger.log("广告未展示 不得奖励");
                        }
                    }
                }
            };

            // The listener is stored under key 8, the same key written to callType just before
            // showAd; a later call stores its listener under that key again.
            RewardAdManager rewardAdManager = (RewardAdManager) adManager;
            rewardAdManager.callbacks.put("8", rewardAdEventListener);
            rewardAdManager.callType = "8";
            rewardAdManager.showAd();
        } else {
            Logger.log("DialogManager 所有广告位都没有加载到广告");
            BeldaFenSDK.reset();
        }
    }

    /**
     * 红包
     */
    public static void showDrawEndDialog(int redCaseNum, int cash, Activity activity) {

        // Shows the draw result full-screen. With cash above 0 both the cash and red coupon lines
        // are filled; with cash at 0 or below, the balance block is hidden and only the red packet
        // count shows on the get_red_package_bg2 background. For example cash 2 and redCaseNum 50
        // give "+ 2元" and "+ 50红包券".
        try {
            // This guard is cleared when the dialog goes away, by its close buttons or the back
            // button, and by the catch when anything throws.
            if (isDialogShowing) {
                return;
            }
            isDialogShowing = true;

            //弹框 显示抽奖结果
            Dialog masterdialog = new Dialog(activity);
            // requestWindowFeature has to run before setContentView, which is why it precedes
            // inflating and setting the layout.
            masterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window dialogWindow = masterdialog.getWindow();
            // A transparent window, so only the layout's own background shows.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // MATCH_PARENT on both sides makes the window cover the screen, so the layout itself
            // decides what area looks filled.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
            dialogWindow.setAttributes(lp);


            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.activity_draw_the_end, null);// 获得自定义的dialog
            masterdialog.setContentView(view);   // 设置布局
            // Cancelling does not go through the close buttons, so this listener has to clear both
            // flags itself or later calls would stay blocked.
            masterdialog.setOnCancelListener(dialog -> {
                isDialogShowing = false;
                BeldaFenSDK.isShow = false;
            });
            masterdialog.show();

            // isShow is set only after show returns; if show throws, the catch clears
            // isDialogShowing while isShow keeps its earlier value.
            BeldaFenSDK.isShow = true;

            // Gravity is applied after show, re-reading the attributes so the MATCH_PARENT width
            // and height set earlier carry over.
            lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);//弹出之后 将位置居中
            dialogWindow.setAttributes(lp);

            LinearLayout remainingBalanceLl = view.findViewById(R.id.remainingBalanceLl);
            LinearLayout redPacketLl = view.findViewById(R.id.redPacketLl);
            TextView redPacketNum = view.findViewById(R.id.redPacketNum);
            TextView getCashText = view.findViewById(R.id.getCashText);
            TextView remainingBalanceText = view.findViewById(R.id.remainingBalanceText);


            TextView getMoneyText = view.findViewById(R.id.getMoneyText);
            TextView red_packet_remaining_text = view.findViewById(R.id.red_packet_remaining_text);

            LinearLayout returnAwardBg = view.findViewById(R.id.return_award_bg);

            // In the cash branch the balance line reads minimumWithdrawSum from the shared user
            // info, while the red coupon line has its 0.3元 threshold fixed in the text.
            if (cash > 0) {
                getCashText.setText("+ " + cash + "元");
                remainingBalanceText.setText("余额:" + cash + "，满" + AppConfig.getInstance().userInfo.minimumWithdrawSum + "元可以提现");
                getMoneyText.setText("+ " + redCaseNum + "红包券");
                red_packet_remaining_text.setText("余额:" + redCaseNum + "，满0.3元即可提现");
            } else {
                remainingBalanceLl.setVisibility(View.GONE);
                redPacketLl.setVisibility(View.VISIBLE);
                // Appending "" turns the int into text; passing the int itself would make setText
                // look it up as a string resource id.
                redPacketNum.setText(redCaseNum + "");
                returnAwardBg.setBackgroundResource(R.drawable.get_red_package_bg2);

            }

            // Both close buttons undo the same state: the dialog, isDialogShowing and
            // BeldaFenSDK.isShow.
            ImageView btnClose = view.findViewById(R.id.getMoneyClose);
            btnClose.setOnClickListener(v -> {
                masterdialog.dismiss();
                isDialogShowing = false;
                BeldaFenSDK.isShow = false;
            });

            ImageView lotteryClose = view.findViewById(R.id.lotteryClose);
            lotteryClose.setOnClickListener((view1) -> {
                masterdialog.dismiss();
                isDialogShowing = false;
                BeldaFenSDK.isShow = false;
            });
        } catch (Throwable t) {
            // Clearing the flag on any failure lets the next call try again instead of returning
            // early forever.
            isDialogShowing = false;
            t.printStackTrace();
        }
    }

    /**
     * Shows the bind dialog at the layout's own size, since no window width or height is set here.
     * The bind button starts WxAuthManager login with the application context and does not dismiss
     * the dialog; only the close button does.
     */
    public static void showBindingWxDialog(Activity activity) {

        // Unlike createCashVideoDialog, this method replaces currentActivity whenever a different
        // activity calls it.
        if (currentActivity != activity) {
            currentActivity = activity;
        }
        Dialog masterdialog = new Dialog(activity);
        masterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
        Window dialogWindow = masterdialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //背景透明

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.activity_binding_wxactivity, null);// 获得自定义的dialog
        masterdialog.setContentView(view);   // 设置布局
        masterdialog.show();

        ImageButton bindingWXClose = view.findViewById(R.id.bindingWXClose);
        ImageButton bindingWXButton = view.findViewById(R.id.bindingWXButton);

        bindingWXClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                masterdialog.dismiss();
            }
        });

        bindingWXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /**
                 * 拉起微信授权登录
                 */
                Logger.log("拉起绑定微信");
                WxAuthManager.getInstance(activity.getApplicationContext()).login();
            }
        });
    }

    /**
     * 激励视频奖励结果弹框
     */
    public static void showRedPacketResultDialog(Activity activity, float cash, float totalCash, int redCaseNum) {
        // This dialog neither checks nor sets isDialogShowing or BeldaFenSDK.isShow, so it can open
        // alongside the draw-end dialog.
        try {
            //弹框 显示抽奖结果
            Dialog masterdialog = new Dialog(activity);
            // Fills the shared result layout from a reward callback. Cash at or below 0 shows only
            // the red packet count; otherwise cash, totalCash and redCaseNum fill the cash and
            // coupon lines. Banner and feed ads are loaded into the dialog's own containers once
            // the close handlers are set.
            masterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window dialogWindow = masterdialog.getWindow();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
            dialogWindow.setAttributes(lp);


            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.activity_draw_the_end, null);// 获得自定义的dialog
            masterdialog.setContentView(view);   // 设置布局
            masterdialog.show();

            lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);//弹出之后 将位置居中
            dialogWindow.setAttributes(lp);


            // These are the same view ids showDrawEndDialog uses under other local names:
            // redPacketLl is the red packet block and remainingBalanceLl is the cash block.
            TextView getCashText = view.findViewById(R.id.getCashText);
            LinearLayout returnWithdrawBg = view.findViewById(R.id.return_award_bg);
            LinearLayout remainingDrawRedPackets = view.findViewById(R.id.redPacketLl);
            LinearLayout returnWithdrawSuccess = view.findViewById(R.id.remainingBalanceLl);
            TextView remainingBalanceText = view.findViewById(R.id.remainingBalanceText);

            TextView redPacketNum = view.findViewById(R.id.redPacketNum);
            TextView getMoneyText = view.findViewById(R.id.getMoneyText);
            TextView red_packet_remaining_text = view.findViewById(R.id.red_packet_remaining_text);

            ImageView btnClose = view.findViewById(R.id.getMoneyClose);
            ImageView lotteryClose = view.findViewById(R.id.lotteryClose);

            // Floats are concatenated as-is, so a cash of 0.5 reads "+0.5元" and 1 reads "+1.0元".
            // The balance line uses totalCash, and the red packet balance comes from
            // userInfo.amount, not from redCaseNum.
            if (cash <= 0) {//不得金额了 显示红包 和关闭
                returnWithdrawSuccess.setVisibility(View.GONE);
                remainingDrawRedPackets.setVisibility(View.VISIBLE);
                redPacketNum.setText(redCaseNum + "");
                returnWithdrawBg.setBackgroundResource(R.drawable.get_red_package_bg2);
            } else {
                getCashText.setText("+" + cash + "元");
                remainingBalanceText.setText("余额:" + totalCash + "，满" + AppConfig.getInstance().userInfo.minimumWithdrawSum + "元可以提现");
                getMoneyText.setText("+" + redCaseNum + "红包券");
                red_packet_remaining_text.setText("余额:" + AppConfig.getInstance().userInfo.amount + "，满0.3元即可提现");
            }

            // The two buttons call different close helpers, whose shown bodies carry out the same
            // steps in the same order.
            btnClose.setOnClickListener(v -> {
                closeAwardDialog(masterdialog, activity, v);
            });

            lotteryClose.setOnClickListener(v -> {
                closeAwardDialogAndReset(masterdialog, activity, v);
            });

            // Banner and feed are requested last, after the text and close handlers are ready, so
            // a throw while loading lands in the catch with the dialog already shown and closable.
            FrameLayout awardBannerContainer = view.findViewById(R.id.awardBannerContainer);
            FrameLayout awardFeedContainer = view.findViewById(R.id.awardFeedContainer);

            //展示轮询banner
            AdViewLoader.loadBannerAndFeed(awardBannerContainer, awardFeedContainer, activity, true, true);

        } catch (Throwable t) {
            // Failures are only printed; no flag needs clearing because this dialog sets none.
            t.printStackTrace();
        }
    }

    /**
     * Re-arms ads before closing: a non-null banner manager gets showRequested false and a fresh
     * loadAd, a non-null interstitial manager gets showPending cleared, and then the dialog is
     * dismissed.
     */
    public static void closeAwardDialog(Dialog dialog, Activity activity, View view) {//关闭弹框方法

        BannerManager bannerAdManager = BeldaFenSDK.bannerAdManager;
        if (bannerAdManager != null) {
            bannerAdManager.showRequested = false;
            bannerAdManager.loadAd();
        }

        InterstitialManager interstitialIdAdManager = BeldaFenSDK.interstitialIdAdManager;
        if (interstitialIdAdManager != null) {
            interstitialIdAdManager.showPending = false;
        }

        dialog.dismiss();

        /**
         * 红包提现 链传送过来的 不替换原来的数据
         */
        String name = activity.getClass().getName();
        // The calling activity's class name decides the follow-up. Reset runs for any activity
        // outside the five listed; LuckyRedPacketActivity, which is listed, is finished instead.
        // Closing from EveryDayTaskActivity neither resets nor finishes.
        if (!name.equals("com.beldafen.activity.WithdrawRedPacketActivity") &&
                !name.equals("com.beldafen.activity.RedPacketDepositActivity") &&
                !name.equals("com.beldafen.activity.EveryDayLotteryActivity") &&
                !name.equals("com.beldafen.activity.EveryDayTaskActivity") &&
                !name.equals("com.beldafen.activity.LuckyRedPacketActivity")
        ) {
            BeldaFenSDK.reset();
        }

        if (name.equals("com.beldafen.activity.LuckyRedPacketActivity")) {
            activity.finish();
        }

    }

    /**
     * Same ad re-arming, dismissal and class-name checks as closeAwardDialog; this one is bound to
     * the lotteryClose button of the reward-result dialog.
     */
    public static void closeAwardDialogAndReset(Dialog dialog, Activity activity, View view) {//关闭弹框方法并且重置

        BannerManager bannerAdManager = BeldaFenSDK.bannerAdManager;
        if (bannerAdManager != null) {
            bannerAdManager.showRequested = false;
            bannerAdManager.loadAd();
        }

        InterstitialManager interstitialIdAdManager = BeldaFenSDK.interstitialIdAdManager;
        if (interstitialIdAdManager != null) {
            interstitialIdAdManager.showPending = false;
        }

        dialog.dismiss();

        /**
         * 红包提现 链传送过来的 不替换原来的数据
         */
        String name = activity.getClass().getName();
        // The same five class names skip the reset here, and only LuckyRedPacketActivity is
        // finished afterwards.
        if (!name.equals("com.beldafen.activity.WithdrawRedPacketActivity") &&
                !name.equals("com.beldafen.activity.RedPacketDepositActivity") &&
                !name.equals("com.beldafen.activity.EveryDayLotteryActivity") &&
                !name.equals("com.beldafen.activity.EveryDayTaskActivity") &&
                !name.equals("com.beldafen.activity.LuckyRedPacketActivity")
        ) {
            BeldaFenSDK.reset();
        }

        if (name.equals("com.beldafen.activity.LuckyRedPacketActivity")) {
            activity.finish();
        }

    }

    /**
     * 展示邀请记录
     */
    public static void showInvitationRecordDialog(Activity activity) {
        // Shows the invitation record list at layout size with a close button. The list is filled
        // straight from userInfo.inviterChilds, and nothing here reloads that data before showing
        // it.
        Dialog masterdialog = new Dialog(activity);
        masterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = masterdialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.activity_invitation_record, null);// 获得自定义的dialog
        masterdialog.setContentView(view);   // 设置布局
        masterdialog.show();

        ImageButton invitationRecordClose = view.findViewById(R.id.invitationRecordClose);
        invitationRecordClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                masterdialog.dismiss();
            }
        });

        ListView listView = view.findViewById(R.id.inviter_listview);
        // The adapter gets userInfo.inviterChilds directly from the shared config.
        InviterListAdapter inviterListAdapter = new InviterListAdapter(activity, AppConfig.getInstance().userInfo.inviterChilds);
        // Disabling the ListView makes it ignore item clicks, so the list only displays the
        // records.
        listView.setEnabled(false);
        listView.setAdapter(inviterListAdapter);

    }

}

/*
 * Shows the invite-friend panel: five texts are filled from AppConfig.userInfo and UserSession,
 * and close, record, invite and withdraw buttons are wired. Invite opens SharePosterActivity when
 * AdViewLoader reports WeChat as bound and the session has an openId. When WeChat is not bound, it
 * shows a dialog offering to bind it. Withdraw disables its button and calls ServerApi.withdraw.
 * The reply posts to mainHandler, which re-enables the button, rewrites the texts from
 * AppConfig.userInfo, and calls a static no-argument bannerSetText method that it finds by
 * reflection on a class loaded by name.
 */
package com.beldafen.activity;

import app.game.config.AppConfig;
import app.game.net.ServerApi;
import app.game.session.UserSession;
import app.game.listener.BindingWxClickListener;
import app.game.listener.CloseDialogClickListener;
import app.wechat.AdViewLoader;
import app.wechat.Logger;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beldafen.R;
import com.beldafen.dialog.DialogManager;
import com.beldafen.util.TTToast;

import java.lang.reflect.Method;

/** 邀请好友页。 */
public class InviteFriendActivity extends BaseActivity {

    /** 总收益文案。 */
    public TextView totalRevenueText;
    /** 累计提现文案。 */
    public TextView allWithdrawText;
    /** 玩家ID与好友数量。 */
    public TextView playerIdText;
    /** 可提现金额文案。 */
    public TextView canWithdrawText;
    /** 已提现金额文案。 */
    public TextView alreadyWithdrawText;
    /** 关闭按钮。 */
    public ImageButton closeButton;
    /** 邀请好友按钮。 */
    public ImageButton inviteButton;
    /** 立即提现按钮。 */
    public ImageButton withdrawButton;
    /** 查看邀请记录按钮。 */
    public ImageButton recordButton;
    /** 主线程Handler。 */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Fills the texts once from AppConfig.userInfo. refreshInviteInfo repeats the same formats
     * after a withdrawal, so the two must be changed together.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		Logger.log("InviteFriendActivity onCreate");
        // Clears the window background so only what the layout draws is shown.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_invite_friend);
        
        closeButton = this.findViewById(R.id.inviteFriendClose);
        inviteButton = this.findViewById(R.id.inviteFriendButton);
        withdrawButton = this.findViewById(R.id.immediatelyWithdrawButton);
        recordButton = this.findViewById(R.id.lookInviteRecord);
        playerIdText = this.findViewById(R.id.playerID);
        allWithdrawText = this.findViewById(R.id.allWithdraw);
        totalRevenueText = this.findViewById(R.id.totalRevenue);
        canWithdrawText = this.findViewById(R.id.canWithdraw);
        alreadyWithdrawText = this.findViewById(R.id.alreadyWithdraw);
        
        AppConfig.UserInfo inviteInfo = AppConfig.getInstance().userInfo;
        // inviteInfo.inviterChilds must be non-null; its size is the friend count shown.
        playerIdText.setText("玩家ID：" + UserSession.getInstance().userId + "   好友人数：" + inviteInfo.inviterChilds.size());
        // The cumulative value is placed between the label and the "元" unit; the next three fields
        // are set as the whole text with no label.
        allWithdrawText.setText("好友累计提现：" + inviteInfo.cashOutTotal + "元");
        totalRevenueText.setText(inviteInfo.inviterAmount);
        canWithdrawText.setText(inviteInfo.canCashOutTotal);
        alreadyWithdrawText.setText(inviteInfo.alreadyCashOutTotal);
        
        closeButton.setOnClickListener(view -> closeActivity(view));
        recordButton.setOnClickListener(view -> openInviteRecord(view));
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When bound but openId is empty, a toast is shown and no page is opened.
                if (AdViewLoader.isWechatBound()) {
                    // The poster page is refused when the session has no openid.
                    if (TextUtils.isEmpty(UserSession.getInstance().openId)) {
                        TTToast.show(InviteFriendActivity.this, "微信用户数据为空");
                    } else {
                        Logger.log("已绑定微信邀请");
                        startActivity(new Intent(InviteFriendActivity.this, SharePosterActivity.class));
                    }
                } else {
                    Logger.log("还没有绑定微信");
                    InviteFriendActivity activity = InviteFriendActivity.this;
                    // A new dialog is built on each tap while unbound, from a layout inflated with
                    // no parent.
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.activity_binding_wxactivity, null);
                    dialog.setContentView(dialogView);
                    dialog.show();
                    ImageButton closeDialogButton = dialogView.findViewById(R.id.bindingWXClose);
                    ImageButton bindingWxButton = dialogView.findViewById(R.id.bindingWXButton);
                    // The close listener gets the dialog to dismiss, while the bind listener gets
                    // the activity.
                    closeDialogButton.setOnClickListener(new CloseDialogClickListener(dialog));
                    bindingWxButton.setOnClickListener(new BindingWxClickListener(activity));
                }
            }
        });
        withdrawButton.setOnClickListener(view -> withdrawNow(view));
        
        // The first flag is false here, unlike the true passed by EveryDayTaskActivity.
        AdViewLoader.loadBannerAndFeed(this.findViewById(R.id.friendBannerContainer),
        		this.findViewById(R.id.friendFeedContainer), this, false, true);
    }
    
    /** 关闭当前页。 */
    private void closeActivity(View source) {
        this.finish();
    }
    /** 打开邀请记录。 */
    private void openInviteRecord(View source) {
        DialogManager.showInvitationRecordDialog(this);
    }

    /** 立即提现并刷新当前信息。 */
    private void withdrawNow(View source) {
        // Stays disabled until the withdraw reply is posted back; if no reply arrives the button
        // is not re-enabled.
        withdrawButton.setEnabled(false);
        // Passes the string code "3" and an empty second argument; the reward values in the reply
        // are ignored.
        ServerApi.withdraw(this, "3", "", new ServerApi.RewardCallback() {
            @Override
            public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                // The view updates are posted so they run on the main looper.
                mainHandler.post(() -> refreshInviteInfo());
            }

            // Rereads AppConfig.userInfo rather than using the reply's arguments, so the texts
            // show whatever that object holds when this runs.
            private void refreshInviteInfo() {
                withdrawButton.setEnabled(true);
                AppConfig.UserInfo inviteInfo = AppConfig.getInstance().userInfo;
                playerIdText.setText("玩家ID：" + UserSession.getInstance().userId + "   好友人数：" + inviteInfo.inviterChilds.size());
                allWithdrawText.setText("好友累计提现：" + inviteInfo.cashOutTotal + "元");
                totalRevenueText.setText(inviteInfo.inviterAmount);
                canWithdrawText.setText(inviteInfo.canCashOutTotal);
                alreadyWithdrawText.setText(inviteInfo.alreadyCashOutTotal);
                // A null result means the class could not be loaded; only a log line follows, and
                // the texts are already updated.
                Class bannerUtilClass = AdViewLoader.loadClass("com.beldafen.util.BannerUtil");
                if (bannerUtilClass == null) {
                    Logger.log("ControlBannerUtil没有找到 com.beldafen.util.BannerUtil");
                } else {
                    try {
                        // getDeclaredMethod with no parameter types finds only a zero-argument
                        // method declared in that class, and setAccessible allows a non-public one
                        // to be called.
                        Method bannerSetTextMethod = bannerUtilClass.getDeclaredMethod("bannerSetText");
                        bannerSetTextMethod.setAccessible(true);
                        // The null receiver means a static call; an instance method would throw
                        // here and end up in the catch below.
                        bannerSetTextMethod.invoke(null);
                    } catch (Exception e) {
                        // Any reflective failure is only printed, and the refreshed texts and
                        // enabled button stay as they are.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}

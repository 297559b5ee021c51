/*
 * Shows the daily-task panel from AppConfig's dayTask state, read once in onCreate into progress
 * bars, count texts and button backgrounds, and wires a claim handler to each of the three task
 * buttons. A claim disables its button and calls ServerApi.fetchRedPacket with a string code: "2"
 * for login, "4" for levels, "3" for video. That reply starts ServerApi.fetchUserData, and the
 * second reply posts to mainHandler. The posted step re-enables the button, shows a dialog or a
 * failure toast, re-reads the task flag to pick the background, and refreshes AlroFenManager. The
 * percentages are taken once at creation and not recomputed while the page stays open.
 */
package com.beldafen.activity;

import app.game.config.AppConfig;
import app.game.net.ServerApi;
import app.alrofen.AlroFenManager;
import app.wechat.AdViewLoader;
import app.wechat.Logger;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beldafen.R;
import com.beldafen.dialog.DialogManager;
import com.beldafen.util.TTToast;
import com.mars.base.view.ZzHorizontalProgressBar;

/** 每日任务页。 */
public class EveryDayTaskActivity extends BaseActivity {

    /** 主线程Handler。 */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 宿主Activity。 */
    public Activity hostActivity;
    
    /**
     * Every view reference and both percentages are locals captured by the listeners, so the click
     * handlers see the values computed here rather than later AppConfig state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Logger.log("EveryDayTaskActivity onCreate");
        // Clears the window background so only what the layout draws is shown.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_every_day_task);
        // The claim callbacks use hostActivity as their context, so it must be set before any
        // listener can fire.
        hostActivity = this;
        
        ImageButton closeButton = this.findViewById(R.id.everyDayTaskClose);
        ImageButton loginButton = this.findViewById(R.id.daily_task_login);
        ImageButton levelButton = this.findViewById(R.id.daily_task_level);
        ImageButton videoButton = this.findViewById(R.id.daily_task_video);
        TextView levelProgressText = this.findViewById(R.id.everyDayTaskTv2);
        TextView videoProgressText = this.findViewById(R.id.everyDayTaskTv3);
        ZzHorizontalProgressBar levelProgressBar = this.findViewById(R.id.everyDayTaskPb2);
        ZzHorizontalProgressBar videoProgressBar = this.findViewById(R.id.everyDayTaskPb3);

        // The login task has no progress gate: dayLogin true shows the claimable image and false
        // shows the claimed one.
        loginButton.setBackgroundResource(AppConfig.getInstance().dayTask.dayLogin ? R.drawable.receive_button : R.drawable.already_receive_button);

        int levelProgressValue = AppConfig.getInstance().dayTask.playgameCustomspassAlready;
        // Integer percentage, truncated toward zero: 3 of 5 gives 60, 2 of 3 gives 66, 7 of 5
        // gives 140, so it can pass 100. playgameCustomspassTotal must be non-zero, or this throws
        // ArithmeticException.
        int levelPercent = (levelProgressValue * 100) / AppConfig.getInstance().dayTask.playgameCustomspassTotal;
        // Below 100 the level button keeps the background from the layout; only a finished task
        // gets the claimable or claimed image from its flag.
        if (levelPercent >= 100) {
            levelButton.setBackgroundResource(AppConfig.getInstance().dayTask.drawPlaygameCustomspass ? R.drawable.receive_button : R.drawable.already_receive_button);
        }
        levelProgressBar.setProgress(levelPercent);
        // Shows raw counts, not the percentage, for example "3/5".
        levelProgressText.setText(levelProgressValue + "/" + AppConfig.getInstance().dayTask.playgameCustomspassTotal);

        int videoProgressValue = AppConfig.getInstance().dayTask.watchVideoAlready;
        // Same rule as levels: 4 of 10 gives 40, and watchVideoTotal must be non-zero.
        int videoPercent = (videoProgressValue * 100) / AppConfig.getInstance().dayTask.watchVideoTotal;
        if (videoPercent >= 100) {
            videoButton.setBackgroundResource(AppConfig.getInstance().dayTask.drawWatchVideo ? R.drawable.receive_button : R.drawable.already_receive_button);
        }
        videoProgressBar.setProgress(videoPercent);
        videoProgressText.setText(videoProgressValue + "/" + AppConfig.getInstance().dayTask.watchVideoTotal);
        
        
        closeButton.setOnClickListener(view -> closeActivity(view));
        loginButton.setOnClickListener(view -> claimLoginReward(loginButton, view));
        // videoPercent is passed by value, so the listener's gate uses the onCreate snapshot.
        videoButton.setOnClickListener(new VideoRewardClickListener(this, videoPercent, videoButton));
        levelButton.setOnClickListener(view -> {
            claimLevelReward(levelPercent, levelButton, view);
        });
        
        // The two flags here are true, true; InviteFriendActivity passes false, true.
        AdViewLoader.loadBannerAndFeed(this.findViewById(R.id.taskBannerContainer),
                this.findViewById(R.id.taskFeedContainer), this, true, true);
    }

    /** 关闭当前页。 */
    private void closeActivity(View source) {
        this.finish();
    }
    /** 领取登录奖励。 */
    private void claimLoginReward(ImageButton loginButton, View source) {
        // dayLogin also means "not yet claimed", so false makes the click only log and send
        // nothing.
        if (!AppConfig.getInstance().dayTask.dayLogin) {
            Logger.log("已领取");
            return;
        }
        // Disabled before the request so repeated taps cannot start a second claim; only
        // updateClaimButton turns it back on, after both replies.
        loginButton.setEnabled(false);
        ServerApi.fetchRedPacket(hostActivity, "2", new ClaimLoginCallback(this, loginButton));
    }
    /**
     * First stage of the login claim chain; it keeps the activity and button so the second stage
     * can reach them.
     */
    class ClaimLoginCallback implements ServerApi.RewardCallback {
        final EveryDayTaskActivity activity;
        final ImageButton button;

        ClaimLoginCallback(EveryDayTaskActivity taskActivity, ImageButton claimButton) {
            this.activity = taskActivity;
            this.button = claimButton;
        }

        @Override
        public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
            // Carries the claim's values forward; the second reply's own arguments are ignored.
            ServerApi.fetchUserData(activity.hostActivity, new ClaimLoginResultCallback(this, redArch, walletCount, allWalletCount));
        }

        /**
         * Second stage; it holds the first reply's redArch and wallet values for the result
         * dialog.
         */
        class ClaimLoginResultCallback implements ServerApi.RewardCallback {
            final int redArch;
            final float walletCount;
            final float allWalletCount;
            final ClaimLoginCallback callback;

            ClaimLoginResultCallback(ClaimLoginCallback root, int redArch, float walletCount, float allWalletCount) {
                this.callback = root;
                this.redArch = redArch;
                this.walletCount = walletCount;
                this.allWalletCount = allWalletCount;
            }

            @Override
            public void onReward(float latestWalletCount, float latestAllWalletCount, int latestRedArch, int latestCashCoupon, int latestCashCouponAll) {
                // Posting to the main looper keeps the view changes on the UI thread, whatever
                // thread delivers the reply.
                activity.mainHandler.post(() -> updateClaimButton(button, redArch, walletCount, allWalletCount));
            }

            private void updateClaimButton(ImageButton claimButton, int redArch, float walletCount, float allWalletCount) {
                claimButton.setEnabled(true);
                // Zero or negative redArch counts as a failure and shows a toast instead of the
                // dialog.
                if (redArch > 0) {
                    DialogManager.showRedPacketResultDialog(activity.hostActivity, walletCount, allWalletCount, redArch);
                } else {
                    TTToast.show(activity, "领取失败");
                }
                // The flag is read again after fetchUserData; only a false value switches to the
                // claimed image, otherwise the button keeps its current background.
                if (!AppConfig.getInstance().dayTask.dayLogin) {
                    claimButton.setBackgroundResource(R.drawable.already_receive_button);
                }
                // Runs after success and failure alike.
                AlroFenManager.getInstance().refresh();
            }
        }
    }

    /** 领取等级奖励。 */
    private void claimLevelReward(int levelPercent, ImageButton levelButton, View source) {
        // The progress gate comes before the claimed check, so an unfinished task logs "未达成"
        // whatever drawPlaygameCustomspass holds.
        if (levelPercent < 100) {
            Logger.log("未达成");
            return;
        }
        if (!AppConfig.getInstance().dayTask.drawPlaygameCustomspass) {
            Logger.log("已领取");
            return;
        }
        levelButton.setEnabled(false);
        ServerApi.fetchRedPacket(hostActivity, "4", new ClaimLevelCallback(this, levelButton));
    }
    /**
     * Level counterpart of ClaimLoginCallback, with the same two-stage flow.
     */
    class ClaimLevelCallback implements ServerApi.RewardCallback {
        final EveryDayTaskActivity activity;
        final ImageButton button;

        ClaimLevelCallback(EveryDayTaskActivity taskActivity, ImageButton claimButton) {
            this.activity = taskActivity;
            this.button = claimButton;
        }

        @Override
        public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
            ServerApi.fetchUserData(activity.hostActivity, new ClaimLevelResultCallback(this, redArch, walletCount, allWalletCount));
        }

        /**
         * Keeps the first reply's values; the fetchUserData reply's own arguments are not used.
         */
        class ClaimLevelResultCallback implements ServerApi.RewardCallback {
            final int redArch;
            final float walletCount;
            final float allWalletCount;
            final ClaimLevelCallback callback;

            ClaimLevelResultCallback(ClaimLevelCallback root, int redArch, float walletCount, float allWalletCount) {
                this.callback = root;
                this.redArch = redArch;
                this.walletCount = walletCount;
                this.allWalletCount = allWalletCount;
            }

            @Override
            public void onReward(float latestWalletCount, float latestAllWalletCount, int latestRedArch, int latestCashCoupon, int latestCashCouponAll) {
                activity.mainHandler.post(() -> updateClaimButton(button, redArch, walletCount, allWalletCount));
            }

            private void updateClaimButton(ImageButton claimButton, int redArch, float walletCount, float allWalletCount) {
                claimButton.setEnabled(true);
                if (redArch > 0) {
                    DialogManager.showRedPacketResultDialog(activity.hostActivity, walletCount, allWalletCount, redArch);
                } else {
                    TTToast.show(activity.hostActivity, "领取失败");
                }
                // Uses drawPlaygameCustomspass as the claimed flag, re-read after the second
                // reply.
                if (!AppConfig.getInstance().dayTask.drawPlaygameCustomspass) {
                    claimButton.setBackgroundResource(R.drawable.already_receive_button);
                }
                AlroFenManager.getInstance().refresh();
            }
        }
    }

    /**
     * Holds the video percentage snapshot and button for the video claim; the nested callbacks
     * reach both through this listener.
     */
    class VideoRewardClickListener implements View.OnClickListener {
        final EveryDayTaskActivity activity;
        final int videoPercent;
        final ImageButton button;

        VideoRewardClickListener(EveryDayTaskActivity taskActivity, int percent, ImageButton claimButton) {
            this.activity = taskActivity;
            this.videoPercent = percent;
            this.button = claimButton;
        }

        @Override
        public void onClick(View source) {
            // Same gate order as levels: progress first, then the drawWatchVideo flag.
            if (videoPercent < 100) {
                Logger.log("未达成");
                return;
            }
            if (!AppConfig.getInstance().dayTask.drawWatchVideo) {
                Logger.log("已领取");
                return;
            }
            button.setEnabled(false);
            // The button is not handed to the callback; the result stage reaches it back through
            // this listener.
            ServerApi.fetchRedPacket(activity.hostActivity, "3", new ClaimVideoCallback(this));
        }

        class ClaimVideoCallback implements ServerApi.RewardCallback {
            final VideoRewardClickListener listener;

            ClaimVideoCallback(VideoRewardClickListener clickListener) {
                this.listener = clickListener;
            }

            @Override
            public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                ServerApi.fetchUserData(listener.activity.hostActivity, new ClaimVideoResultCallback(this, redArch, walletCount, allWalletCount));
            }

            class ClaimVideoResultCallback implements ServerApi.RewardCallback {
                final int redArch;
                final float walletCount;
                final float allWalletCount;
                final ClaimVideoCallback callback;

                ClaimVideoResultCallback(ClaimVideoCallback root, int redArch, float walletCount, float allWalletCount) {
                    this.callback = root;
                    this.redArch = redArch;
                    this.walletCount = walletCount;
                    this.allWalletCount = allWalletCount;
                }

                @Override
                public void onReward(float latestWalletCount, float latestAllWalletCount, int latestRedArch, int latestCashCoupon, int latestCashCouponAll) {
                    // Walks from the result callback to its first stage and then to the listener
                    // to reach the activity's handler and the button.
                    VideoRewardClickListener clickListener = callback.listener;
                    clickListener.activity.mainHandler.post(() -> updateClaimButton(clickListener.button, redArch, walletCount, allWalletCount));
                }

                private void updateClaimButton(ImageButton claimButton, int redArch, float walletCount, float allWalletCount) {
                    claimButton.setEnabled(true);
                    if (redArch > 0) {
                        DialogManager.showRedPacketResultDialog(callback.listener.activity.hostActivity, walletCount, allWalletCount, redArch);
                    } else {
                        TTToast.show(callback.listener.activity.hostActivity, "领取失败");
                    }
                    // drawWatchVideo is re-read here to decide whether to show the claimed image.
                    if (!AppConfig.getInstance().dayTask.drawWatchVideo) {
                        claimButton.setBackgroundResource(R.drawable.already_receive_button);
                    }
                    AlroFenManager.getInstance().refresh();
                }
            }
        }
    }
}

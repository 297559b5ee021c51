/*
 * When the draw animation ends, reads the ad slot id from config, asks the SDK for a reward ad
 * manager, registers the activity's ad event listener under key "9" and tries to show the ad. The
 * activity's adLoading flag is cleared whenever no manager is found or showAd returns false.
 */
package app.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.ads.manager.RewardAdManager;
import app.wechat.ConfigReader;
import app.wechat.Logger;

import com.beldafen.activity.EveryDayLotteryActivity;
import com.beldafen.sdk.BeldaFenSDK;

/**
 * 抽奖动画结束之后加载并展示广告
 */
public class DailyDrawAdListener extends AnimatorListenerAdapter {
    public final EveryDayLotteryActivity activity;

    public DailyDrawAdListener(EveryDayLotteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        String adid = ConfigReader.getInstance(activity).getString("daily_draw_ad_id");
        Logger.log("adid:" + adid);
        activity.rewardAdManager = (RewardAdManager) BeldaFenSDK.getAdManager(activity, adid);
        if (null != activity.rewardAdManager) {
            activity.rewardAdManager.callbacks.put("9", activity.adEventListener);
            activity.rewardAdManager.callType = "9";
            // Returning here keeps adLoading set while the ad is on screen; only the two failure
            // paths fall through to clear it.
            if (activity.rewardAdManager.showAd()) return;
        } else {
            Logger.log("EveryDayLotteryActivity 所有广告位都没有加载到广告");
        }
        // 广告展示不成功 释放锁
        activity.adLoading = false;
    }
}

/*
 * Receives the outcome of one RewardAdManager load. Either success callback marks the owner as
 * loaded and no longer loading. A failure clears adLoaded and schedules a reload on the main
 * handler after the configured interval.
 */
package app.ads.manager;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;

import app.wechat.ConfigReader;
import app.wechat.Logger;

public class RewardLoadCallback implements GMRewardedAdLoadCallback {
    public final RewardAdManager owner;

    public RewardLoadCallback(RewardAdManager rewardAdManager) {
        this.owner = rewardAdManager;
    }

    @Override
    public void onRewardVideoAdLoad() {
        Logger.debug("ADManager load onRewardVideoAdLoad,加载成功");
        owner.adLoaded = true;
        owner.setLoading(false);
    }

    @Override
    public void onRewardVideoCached() {
        Logger.debug("ADManager load onRewardVideoCached 缓存成功，可以展示广告了");
        owner.adLoaded = true;
        owner.setLoading(false);
    }

    @Override
    public void onRewardVideoLoadFail(AdError adError) {
        owner.adLoaded = false;
        ConfigReader.getInstance(owner.activity);
        // Interval in seconds, with a default of 10; 10 gives a delay of 10000 ms.
        int loadInterval = ConfigReader.preferences.getInt("adLoadInterval", 10);
        Logger.debug("ADManager加载 RewardVideo ad error : " + adError.code + ", " + adError.message+","+loadInterval+"s后继续加载该广告位");
        if (owner.rewardAd != null) {
            Logger.debug("ADManager reward ad loadinfos: "+owner.rewardAd.getAdLoadInfoList());
        }
        owner.mainHandler.postDelayed(this::retryLoad, loadInterval *1000);
    }


    private void retryLoad() {
        // loading stays true from the failed load until here, so loadAd calls during the wait only
        // log. Clearing it first lets this retry start.
        owner.setLoading(false);
        owner.loadAd();
    }
}

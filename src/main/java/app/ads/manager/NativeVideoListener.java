/*
 * Logs the playback stages of a feed template ad's video; no callback changes state or reports an
 * event.
 */
package app.ads.manager;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener;

import app.wechat.Logger;

public class NativeVideoListener implements GMVideoListener {

    /**
     * The FeedManager argument is accepted but not stored, so this listener has no link to the ad
     * or its container.
     */
    public NativeVideoListener(FeedManager feedManager) {
    }

    /**
     * 开始播放时的回调接口
     */
    @Override
    public void onVideoStart() {
        Logger.log("AdFeedManager 模板广告视频开始播放");
    }

    /**
     * 暂停播放时的回调接口
     */
    @Override
    public void onVideoPause() {
        Logger.log("AdFeedManager 模板广告视频暂停");
    }

    /**
     * 继续播放时的回调接口
     */
    @Override
    public void onVideoResume() {
        Logger.log("AdFeedManager 模板广告视频继续播放");
    }

    /**
     * 播放完成时的回调接口
     */
    @Override
    public void onVideoCompleted() {
        Logger.log("AdFeedManager 模板播放完成");
    }

    /**
     * 视频播放失败的回调接口
     */
    @Override
    public void onVideoError(AdError adError) {
        Logger.log("AdFeedManager 模板广告视频播放出错");
    }
}

/*
 * Reacts to a feed ad's dislike dialog: picking a reason empties the FeedManager's container, a
 * cancel is only logged, and the show and refuse events do nothing.
 */
package app.ads.manager;

import com.bytedance.msdk.api.v2.GMDislikeCallback;

import app.wechat.Logger;

public class DislikeListener implements GMDislikeCallback {

    public final FeedManager feedManager;

    public DislikeListener(FeedManager feedManager) {
        this.feedManager = feedManager;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onSelected(int position, String value) {
        //用户选择不喜欢原因后，移除广告展示
        Logger.log("AdFeedManager 点击 " + value);
        // Skipped when no container is attached yet.
        if (feedManager.container != null) {
            feedManager.container.removeAllViews();
        }
    }

    @Override
    public void onCancel() {
        Logger.log("AdFeedManager dislike 点击了取消");
    }

    @Override
    public void onRefuse() {

    }
}

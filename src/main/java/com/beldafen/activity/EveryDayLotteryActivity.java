/*
 * Runs the daily lucky wheel. A draw tap is refused while adLoading is set, or when the shared
 * lottery drawCount is zero or below. Otherwise the tap sets adLoading and spins the wheel for two
 * seconds with a DailyDrawAdListener attached. adEventListener handles the ad's event: it submits
 * the view's ECPM to the server, and only a verified reward gets a reply callback that shows the
 * red-packet dialog, redraws the remaining count and refreshes AlroFenManager. Both paths clear
 * adLoading, and the next draw can start only after that.
 */
package com.beldafen.activity;

import app.ads.DailyDrawAdListener;
import app.ads.manager.AdEventListener;
import app.ads.manager.RewardAdManager;
import app.alrofen.AlroFenManager;
import app.core.util.RandomUtil;
import app.game.config.AppConfig;
import app.game.net.ServerApi;
import app.wechat.AdViewLoader;
import app.wechat.Logger;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.dialog.DialogManager;
import com.beldafen.util.TTToast;

/** 每日抽奖页：转盘停下后播放激励视频（类型9），看完发放奖励。 */
public class EveryDayLotteryActivity extends BaseActivity {
    public RewardAdManager rewardAdManager;
    /**
     * True from the draw until the ad's result is handled, so a second draw waits.
     */
    public boolean adLoading = false;
    public TextView countText;

    public AdEventListener adEventListener = new AdEventListener() {
        @Override
        public void onAdEvent(JSONObject event) {
            Logger.log(event.toJSONString());
            // A reward counts only when the event holds the onRewardVerify key and its
            // rewardVerify flag is true; a missing key, or a present key with a false flag, takes
            // the unrewarded path.
            boolean rewardVerify = event.containsKey("onRewardVerify") && event.getBooleanValue("rewardVerify");
            String type = event.getString("type");
            JSONObject params = AdViewLoader.buildParams(EveryDayLotteryActivity.this);
            params.put("type", type);
            // An unverified view is still reported, with ECPM "0", along with its order and ad id.
            params.put("ECPM", rewardVerify ? event.getString("preEcpm") : "0");
            params.put("dindan", event.getString("dindan"));
            params.put("adid", event.getString("adid"));
            if (!rewardVerify) {
                // The null callback means nothing runs on the reply, so adLoading is cleared here
                // at once rather than after the server answers.
                ServerApi.submitEcpm(EveryDayLotteryActivity.this, null, params);
                adLoading = false;
                return;
            }
            // The reply is handed to runOnUiThread, so the views are touched only on the main
            // thread; adLoading stays true until then, which blocks draws while the request is
            // open.
            ServerApi.submitEcpm(EveryDayLotteryActivity.this, (cash, totalCash, redArch, coupon, allCoupon) ->
                    runOnUiThread(() -> {
                        // The dialog shows only when the reply's redArch is above zero; the count
                        // line is redrawn either way, read again from AppConfig.
                        if (redArch > 0) {
                            DialogManager.showRedPacketResultDialog(EveryDayLotteryActivity.this, cash, totalCash, redArch);
                        }
                        countText.setText("今日剩余抽奖次数：" + AppConfig.getInstance().lottery.drawCount);
                        AlroFenManager.getInstance().refresh();
                        adLoading = false;
                    }), params);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("EveryDayLotteryActivity onCreate");
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_every_day_lottery);
        countText = findViewById(R.id.everyDayLotteryCount);
        countText.setText("今日剩余抽奖次数：" + AppConfig.getInstance().lottery.drawCount);
        findViewById(R.id.everyDayLotteryClose).setOnClickListener(v -> finish());
        findViewById(R.id.everyDayLotteryDraw).setOnClickListener(v -> {
            if (adLoading) {
                Logger.log("正在抽奖");
                return;
            }
            // A count of zero or below refuses the draw with a toast and leaves adLoading false.
            if (AppConfig.getInstance().lottery.drawCount <= 0) {
                TTToast.show(this, "今日抽奖次数已用完");
                return;
            }
            // Set before the spin starts, so taps during the two seconds of animation stop at the
            // adLoading check.
            adLoading = true;
            // A few whole turns and a random stop; the ad follows when the wheel stops.
            ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.everyDayLotteryWheel), "rotation",
                    0, 360 * 4 + RandomUtil.random.nextInt(360));
            // The end angle ranges from 1440 to 1799 degrees. For example, a random 125 ends at
            // 1565, which is four turns plus 125, reached in 2000 ms.
            animator.setDuration(2000);
            animator.addListener(new DailyDrawAdListener(this));
            animator.start();
        });
        AdViewLoader.loadBannerAndFeed(findViewById(R.id.lotteryBannerContainer),
                findViewById(R.id.lotteryFeedContainer), this, true, true);
    }
}

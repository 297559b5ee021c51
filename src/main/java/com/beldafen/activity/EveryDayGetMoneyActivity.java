/*
 * Shows the daily cash-out list over a transparent window, with a banner and a feed ad below it.
 * The adapter is built on the shared AppConfig amount records and given uiHandler, so it can post
 * message 1 with a row's Button. On that message the handler enables the button again, redraws the
 * list and refreshes AlroFenManager.
 */
package com.beldafen.activity;

import app.alrofen.AlroFenManager;
import app.game.config.AppConfig;
import app.wechat.AdViewLoader;
import app.wechat.Logger;
import app.withdraw.EveryDayGetMoneyAdapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;

import com.beldafen.R;

/** 每日领钱页。 */
public class EveryDayGetMoneyActivity extends BaseActivity {
    public EveryDayGetMoneyAdapter adapter;

    /**
     * Message 1 carries the row's Button to enable again once a withdrawal has been answered.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                // AlroFenManager is refreshed even when enabling or redrawing throws, because the
                // catch only prints the error.
                try {
                    ((Button) message.obj).setEnabled(true);
                    adapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                AlroFenManager.getInstance().refresh();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("EveryDayGetMoneyActivity onCreate");
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_every_day_get_money);
        findViewById(R.id.everyDayGetMoneyClose).setOnClickListener(v -> finish());
        // handleMessage reads this field, so a message 1 handled before this line would hit a null
        // adapter and fall into the catch.
        adapter = new EveryDayGetMoneyAdapter(this, AppConfig.getInstance().amountRecords, uiHandler);
        ((ListView) findViewById(R.id.everyDayGetMoneyList)).setAdapter(adapter);
        // Both trailing flags are true, so both containers get an ad; a false flag leaves its
        // container empty.
        AdViewLoader.loadBannerAndFeed(findViewById(R.id.getMoneyBannerContainer),
                findViewById(R.id.getMoneyFeedContainer), this, true, true);
    }
}

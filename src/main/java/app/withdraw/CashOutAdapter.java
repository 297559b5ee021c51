/*
 * Lists the cash-out tiers from AppConfig in a ListView. Only the first row is active: with enough
 * redArch its button sends a withdraw request, otherwise a tap shows a reward ad under key "8";
 * other rows are grey with no listener. A withdraw reply is passed to the caller's Handler as
 * message 1 holding the tapped button.
 */
package app.withdraw;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.ads.manager.AdEventListener;
import app.ads.manager.RewardAdManager;
import app.game.config.AppConfig;
import app.game.net.ServerApi;
import app.wechat.AdViewLoader;
import app.wechat.Logger;

import com.beldafen.R;
import com.beldafen.dialog.DialogManager;
import com.beldafen.sdk.BeldaFenSDK;

/**
 * Count and items are read from the AppConfig singleton on every call, so changes to cashOutItems
 * need notifyDataSetChanged before the list is drawn again.
 */
public class CashOutAdapter extends BaseAdapter {


    /**
     * Registered under key "8" on the ad manager each time loadCashOutAd runs.
     */
    public AdEventListener adEventListener;
    public Context context;
    /**
     * Receives a message with what 1 and the row's Button as obj after each withdraw reply while
     * the activity is alive.
     */
    public Handler handler;

    public CashOutAdapter(Context context, AdEventListener listener, Handler handler) {
        this.adEventListener = listener;
        this.context = context;
        this.handler = handler;
    }


    @Override
    public int getCount() {
        return AppConfig.getInstance().cashOutItems.size();
    }

    @Override
    public Object getItem(int i) {
        return AppConfig.getInstance().cashOutItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift if cashOutItems is reordered.
        return i;
    }

    /**
     * 加载广告并展示
     */
    private void loadCashOutAd(View v) {

        // The context is cast to Activity here, so the adapter must be built with an Activity
        // context for the ad path.
        RewardAdManager adManager =
                (RewardAdManager) BeldaFenSDK.getAdManager((Activity) context, "8");
        // With no manager only a log is written; the button stays as it is.
        if (null != adManager) {
            adManager.callbacks.put("8", adEventListener);
            adManager.callType = "8";
            adManager.showAd();
        } else {
            Logger.log("暂无广告");
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The item is fetched again from the singleton, so cashOutItems must still hold at least
        // i+1 entries here.
        final AppConfig.CashOutItem item = AppConfig.getInstance().cashOutItems.get(i);
        CashOutViewHolder viewHolder;
        // Rows are inflated once; later binds reuse the holder stored in the view tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cash_out_listview_item, viewGroup, false);
            viewHolder = new CashOutViewHolder();
            viewHolder.moneyText = view.findViewById(R.id.watchVideoMoney);
            viewHolder.expendText = view.findViewById(R.id.watchVideoExpendMoney);
            viewHolder.button = view.findViewById(R.id.watchVideoGetMoney);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CashOutViewHolder) view.getTag();
        }

        // 第一个红包券足够时为绿色可提现，不足时点击看广告；其他为灰色
        if (i == 0) {
            // For example, redArch 50 with a tier of 30 shows the green withdraw button. An
            // amount of 20 makes the click load an ad instead.
            if (AppConfig.getInstance().userInfo.redArch >= item.redArch) {
                viewHolder.button.setBackgroundResource(R.drawable.cash_out_green);
                viewHolder.button.setOnClickListener(new CashOutClickListener(this, viewHolder, item));
            } else {
                viewHolder.button.setBackgroundResource(R.drawable.withdraw_btn_4);
                viewHolder.button.setOnClickListener(v -> loadCashOutAd(v));
            }
        } else {
            viewHolder.button.setBackgroundResource(R.drawable.cash_out_grey);
            // A recycled row from position 0 must not keep its withdraw or ad listener.
            viewHolder.button.setOnClickListener(null);
        }

        viewHolder.moneyText.setText(item.amount);
        // Example: a tier of 30 reads as 消耗30红包券.
        viewHolder.expendText.setText("消耗" + item.redArch + "红包券");

        return view;
    }

    /**
     * Handles a withdraw tap for one item. The button is disabled while the request runs so
     * repeated taps cannot start a second one.
     */
    public class CashOutClickListener implements View.OnClickListener {

        public final CashOutAdapter adapter;
        public final CashOutViewHolder holder;
        public final AppConfig.CashOutItem item;

        public CashOutClickListener(CashOutAdapter adapter, CashOutViewHolder viewHolder, AppConfig.CashOutItem item) {
            this.adapter = adapter;
            this.holder = viewHolder;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            Logger.log("点击领取按钮");
            // Bound users withdraw at once with type "1" and the tier id; others get the bind
            // dialog instead, skipped if the activity is no longer alive.
            if (AdViewLoader.isWechatBound()) {
                Logger.log("已绑定微信 直接提现");
                // Nothing in this class re-enables the button; the callback forwards it to the
                // handler in message 1.
                holder.button.setEnabled(false);
                ServerApi.withdraw(adapter.context, "1", item.id, new CashOutAdCallback(this));
            } else {
                Logger.log("还没有绑定微信");
                // The liveness check only applies to Activity contexts; the cast on the next line
                // still requires one.
                if (adapter.context instanceof Activity && !AdViewLoader.isActivityAlive((Activity) adapter.context)) {
                    return;
                }
                DialogManager.showBindingWxDialog((Activity) adapter.context);
            }
        }

        public class CashOutAdCallback implements ServerApi.RewardCallback {
            public final CashOutClickListener clickListener;

            public CashOutAdCallback(CashOutClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                // Returning early after the activity is gone keeps the handler from getting a
                // message for a finished screen.
                if (adapter.context instanceof Activity && !AdViewLoader.isActivityAlive((Activity) adapter.context)) {
                    return;
                }
                // Only the button travels in the message; the reward amounts passed in are not
                // used here.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = holder.button;
                adapter.handler.sendMessage(message);
            }
        }
    }


    public class CashOutViewHolder {
        public TextView moneyText;
        public TextView expendText;
        public Button button;
    }
}

/*
 * Shows one row per AmountRecord with a progress bar taken from the record's percentage text. A
 * tap withdraws only when that text is exactly "100%" and WeChat is bound, sending a type "2"
 * request; otherwise it toasts or shows the bind dialog. A reply is forwarded to the caller's
 * Handler as message 1 carrying the tapped button.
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

import app.game.config.AppConfig;
import app.game.net.ServerApi;
import app.wechat.AdViewLoader;
import app.wechat.Logger;

import com.beldafen.R;
import com.beldafen.dialog.DialogManager;
import com.beldafen.util.TTToast;
import com.mars.base.view.ZzHorizontalProgressBar;

import java.util.ArrayList;
import java.util.Objects;

public class EveryDayGetMoneyAdapter extends BaseAdapter {


    /**
     * The list is held by reference, so changes made by the caller show after
     * notifyDataSetChanged.
     */
    public ArrayList<AppConfig.AmountRecord> items;
    public Context context;
    public Handler handler;

    public EveryDayGetMoneyAdapter(Context context, ArrayList<AppConfig.AmountRecord> items, Handler handler) {
        this.items = items;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // items.get(i) relies on the list not shrinking between getCount and binding.
        final AppConfig.AmountRecord record = items.get(i);
        RewardItemViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.every_day_get_money_listview_item, viewGroup, false);
            viewHolder = new RewardItemViewHolder();
            viewHolder.button = view.findViewById(R.id.list_item_get);
            viewHolder.titleText = view.findViewById(R.id.list_item_title);
            viewHolder.contentText = view.findViewById(R.id.list_item_content);
            viewHolder.rateText = view.findViewById(R.id.list_item_bili);
            viewHolder.progressBar = view.findViewById(R.id.list_item_pro);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RewardItemViewHolder) view.getTag();
        }
        // A new listener and the enabled state are set on every bind, so a recycled row never keeps
        // the record or the pending tap of its earlier position.
        viewHolder.button.setOnClickListener(new ProgressRewardClickListener(this, viewHolder, record));
        viewHolder.button.setEnabled(true);
        viewHolder.titleText.setText(record.amount + "元");
        viewHolder.contentText.setText(record.amount + "元奖励进度");
        viewHolder.rateText.setText(record.bili);
        try {
            // Example: "45%" becomes 45, then 4500 here, and 4500 / 100 gives progress 45; the two
            // factors cancel and the int cast drops decimals, so "45.6%" gives 45.
            float f = Float.parseFloat(record.bili.replace("%", "")) * 100;
            viewHolder.progressBar.setProgress((int) (f / 100));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return view;
    }

    public class ProgressRewardClickListener implements View.OnClickListener {

        public final EveryDayGetMoneyAdapter adapter;
        public final RewardItemViewHolder holder;
        public final AppConfig.AmountRecord record;

        public ProgressRewardClickListener(EveryDayGetMoneyAdapter adapter, RewardItemViewHolder viewHolder, AppConfig.AmountRecord record) {
            this.adapter = adapter;
            this.holder = viewHolder;
            this.record = record;
        }

        @Override
        public void onClick(View view) {
            Logger.log("点击领取按钮");
            // 如果进度满了  点击可以提现 否则不能领取
            if (Objects.equals("100%", record.bili)) {
                if (AdViewLoader.isWechatBound()) {
                    Logger.log("已绑定微信 直接提现");
                    // Disabled while the request runs so repeated taps cannot send another one.
                    holder.button.setEnabled(false);
                    // Type "2" with the record id, where the cash-out list sends "1" with the tier
                    // id.
                    ServerApi.withdraw(adapter.context, "2", record.id, new ProgressRewardAdCallback(this));
                } else {
                    Logger.log("还没有绑定微信");
                    // The dialog needs a live Activity; a dead one returns quietly and a
                    // non-Activity context would fail at the cast below.
                    if (adapter.context instanceof Activity && !AdViewLoader.isActivityAlive((Activity) adapter.context)) {
                        return;
                    }
                    DialogManager.showBindingWxDialog((Activity) adapter.context);
                }
            } else {
                Logger.log("不可提现");
                // The toast is the only feedback for a row not yet full; no request is sent.
                TTToast.show(adapter.context, "不可提现");
            }
        }

        public class ProgressRewardAdCallback implements ServerApi.RewardCallback {
            public final ProgressRewardClickListener clickListener;

            public ProgressRewardAdCallback(ProgressRewardClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onReward(float walletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                // Skips the handler once the screen is gone, so no message targets a finished
                // activity.
                if (adapter.context instanceof Activity && !AdViewLoader.isActivityAlive((Activity) adapter.context)) {
                    return;
                }
                Message message = Message.obtain();
                message.what = 1;
                // The reward amounts are ignored; only the row's button goes to the handler under
                // what 1.
                message.obj = holder.button;
                adapter.handler.sendMessage(message);
            }
        }
    }

    /**
     * Looked up once per inflated row and kept in the view tag.
     */
    public class RewardItemViewHolder {
        public Button button;
        public TextView titleText;
        public TextView contentText;
        public TextView rateText;
        public ZzHorizontalProgressBar progressBar;
    }
}

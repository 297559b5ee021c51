/*
 * Builds and manages one overlay banner, inflated into the activity's content frame, that shows
 * reward counts from AppConfig's userInfo, a scrolling congratulation ticker and buttons that each
 * call a BeldaFenSDK entry point. Callers use the shared instance from getInstance and set the
 * screen size and ratio fields before show, because showHeadView reads them once when it positions
 * the title, deposit, effect, invite and lottery views. show, dismiss and refresh only post work
 * to a main-looper Handler, so the view code runs on the UI thread whichever thread calls them.
 * refresh rewrites the three count views kept from the last show.
 */
package app.alrofen;

import app.game.config.AppConfig;
import app.wechat.AdViewLoader;
import app.wechat.Logger;
import app.wechat.VideoCountdownTimer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldafen.R;
import com.beldafen.sdk.BeldaFenSDK;

/**
 * Holds the inflated view, its container and the three count TextViews between calls, so
 * refreshCounts and removeHeadView act on whatever the latest showHeadView built.
 */
public class AlroFenManager {

    public View headView = null;
    public FrameLayout container = null;
    /**
     * Bound to the main looper, so every posted show, dismiss and refresh task runs on the UI
     * thread in the order it was posted.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public static AlroFenManager instance;
    /**
     * True while bannerLayout is hidden; starts false and is flipped only by toggleBanner.
     */
    public boolean folded;
    /**
     * Kept as fields so refreshCounts can update them later; they stay null until the first
     * showHeadView runs.
     */
    public TextView redArchCountView;
    public TextView depositCountView;
    public TextView cashArchCountView;

    /**
     * 宽度
     */
    public int widthPixels;
    /**
     * 高度
     */
    public int heightPixels;
    //头部Y轴的比例
    public float titleYRatio;
    //邀请x,y 轴比例
    public float inviteXRatio;
    /**
     * Each ratio is multiplied by the matching screen dimension, e.g. inviteXRatio 0.1 with
     * widthPixels 1080 gives a left margin of 108 px; a ratio of 0 leaves that axis at its
     * default.
     */
    public float inviteYRatio;
    //每日抽奖x,y轴比例
    public float lotteryXRatio;
    public float lotteryYRatio;
    //效果，任务
    public float effectXRatio;
    public float effectYRatio;
    //存钱
    public float depositXRatio;
    public float depositYRatio;


    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static AlroFenManager getInstance() {
        if (null == instance)
            instance = new AlroFenManager();

        return instance;
    }


    /**
     * Does nothing before the first show; the fields keep their references afterwards, so
     * refreshCounts still writes to the removed views.
     */
    private void removeHeadView() {
        if (headView != null && container != null) {
            container.removeView(headView);
        }
    }

    /**
     * The button is disabled and the countdown started only when BeldaFenSDK.isShow is true after
     * cashVideo. Otherwise nothing on screen changes.
     */
    public static void playVideoCountdown(Activity mActivity, ImageButton playVideoButton,
                                          View effectRedDot, TextView awaitReceiveTime, View clickedView) {
        // 开启展示视频
        BeldaFenSDK.cashVideo(mActivity);

        // isShow is read right after cashVideo returns, so its value at that moment alone decides
        // whether the countdown starts.
        if (BeldaFenSDK.isShow) {
            // Disabling the button blocks another video request until the timer, which receives
            // the button, red dot and time label, changes them again.
            playVideoButton.setEnabled(false);
            effectRedDot.setVisibility(View.GONE);
            awaitReceiveTime.setVisibility(View.VISIBLE);

            //启动70秒倒计时，每秒更新一次
            VideoCountdownTimer timerListener = new VideoCountdownTimer(70000, 1000L, awaitReceiveTime,
                    playVideoButton, effectRedDot);

            // A 70000 ms total with a 1000 ms interval gives about 70 one-second ticks.
            timerListener.start();
        }
    }

    private void showHeadView(Activity mActivity) {

        // isShown is false once the view has been removed from the container, so after dismiss a
        // fresh view is inflated and the count fields are rebound to it.
        if (headView != null && headView.isShown()) {
            Logger.log("已弹出无需再弹");
            return;
        }

        // android.R.id.content is the frame holding the activity's layout, so the banner is drawn
        // on top of it.
        container = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        headView = inflater.inflate(R.layout.activity_head_effect, null);


        //滚动条
        TextView effectScrollText = headView.findViewById(R.id.tv_head_effect);

        //领取
        ImageButton getEffectButton = headView.findViewById(R.id.effect_get_button);
        ImageButton unfoldButton = headView.findViewById(R.id.unfold);
        View effectRedDot = headView.findViewById(R.id.effect_red_dot);
        TextView awaitReceiveTime = headView.findViewById(R.id.await_receive_time);

        //存钱罐
        depositCountView = headView.findViewById(R.id.red_packet_deposit_count);

        //红箭
        redArchCountView = headView.findViewById(R.id.red_arch_count);
        //现金
        cashArchCountView = headView.findViewById(R.id.cash_arch_count);

        RelativeLayout bannerLayout = headView.findViewById(R.id.head_banner_ll);
        Logger.log("heightPixels:" + heightPixels);
        //设置标题位置
        if (titleYRatio > 0 && heightPixels > 0) {
            LinearLayout titleLayout = headView.findViewById(R.id.head_title_ll);

            // The title and ticker share one Y, e.g. titleYRatio 0.05 on a 2000 px tall screen
            // puts both at 100 px.
            final float Y = heightPixels * titleYRatio;
            Logger.log("Y:" + Y);

            titleLayout.setY(Y);

            // 设置滚动条位置
            effectScrollText.setY(Y);
        }


        //设置存钱罐位置
        if ((depositXRatio > 0 || depositYRatio > 0) && heightPixels > 0 && widthPixels > 0) {

            FrameLayout fl_deposit = headView.findViewById(R.id.fl_deposit);
            // The int cast truncates: 1080 × 0.333 = 359.64 gives a 359 px margin.
            int depositX = (int) (widthPixels * depositXRatio);
            int depositY = (int) (heightPixels * depositYRatio);

            // Padding is cleared whenever a custom position is applied, so margins count from the
            // banner's own edge.
            bannerLayout.setPadding(0, 0, 0, 0);

            Logger.log("depositX:" + depositX);
            Logger.log("depositY:" + depositY);

            // New params replace those from the XML, so only the top and left margins place the
            // view.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(depositX, depositY, 0, 0);

            // Fixed at 85 by 65 dp, converted to pixels by dip2px.
            layoutParams.width = AdViewLoader.dip2px(mActivity, 85);
            layoutParams.height = AdViewLoader.dip2px(mActivity, 65);
            fl_deposit.setLayoutParams(layoutParams);
        }


        //设置 效果任务
        if ((effectXRatio > 0 || effectYRatio > 0) && heightPixels > 0 && widthPixels > 0) {

            RelativeLayout flEffect = headView.findViewById(R.id.fl_effect);
            int effectX = (int) (widthPixels * effectXRatio);
            int effectY = (int) (heightPixels * effectYRatio);

            Logger.log("depositX:" + (widthPixels * effectXRatio));
            Logger.log("depositY:" + (heightPixels * effectYRatio));

            bannerLayout.setPadding(0, 0, 0, 0);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(effectX, effectY, 0, 0);

            // Here height is 85 dp and width 65 dp, the reverse of the deposit frame.
            layoutParams.height = AdViewLoader.dip2px(mActivity, 85);
            layoutParams.width = AdViewLoader.dip2px(mActivity, 65);
            flEffect.setLayoutParams(layoutParams);
        }


        //设置跑马灯
        String name[] = {"依依", "丫丫", "张三", "尼古拉斯赵四", "虎虎生威", "六六大顺", "琪琪", "八八大发", "九九归一", "十全十美"};
        String money[] = {"100", "200", "300", "400", "500", "600", "700", "800", "900", "1000"};

        // Builds one long string of ten entries; each name and amount is wrapped in a
        // ClickableSpan whose only visible effect is the magenta colour from updateDrawState,
        // since onClick does nothing.
        SpannableStringBuilder all = new SpannableStringBuilder();
        // The bound of 10 matches both array lengths; a shorter array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 10; i++) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder("恭喜玩家");

            //昵称
            String nickName = name[i];
            //可提现的金额
            String moneys = money[i];

            SpannableString nick_name = new SpannableString(nickName);
            SpannableString moneySpannableString = new SpannableString(moneys);
            ClickableSpan click_name = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    //设置文字颜色
                    ds.setColor(Color.parseColor("#FF00FF"));
                }

                @Override
                public void onClick(View widget) {

                }
            };
            ClickableSpan click_money = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    //设置文字颜色
                    ds.setColor(Color.parseColor("#FF00FF"));
                }

                @Override
                public void onClick(View widget) {

                }
            };

            //设置Touch事件
            nick_name.setSpan(click_name, 0, nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            moneySpannableString.setSpan(click_money, 0, moneys.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.append(nick_name);

            spannableString.append("成功提现");
            spannableString.append(moneySpannableString);
            spannableString.append("元");

            // The long run of spaces separates consecutive entries as the text scrolls.
            spannableString.append("                                                                  ");

            all.append(spannableString);
        }


        // A marquee TextView scrolls only while selected, so selecting it keeps the ticker moving
        // without focus.
        effectScrollText.setSelected(true);

        effectScrollText.setText(all);
        effectScrollText.invalidate();

        //获取红包等信息
        depositCountView.setText(AppConfig.getInstance().userInfo.savingPot + "");
        // Numbers are concatenated with an empty string to become text; values are read from the
        // AppConfig singleton at show time, and refresh reads them again later.
        redArchCountView.setText(AppConfig.getInstance().userInfo.redArch + "");
        // walletCount is shown as is, prefixed with the yuan sign.
        cashArchCountView.setText("￥" + AppConfig.getInstance().userInfo.walletCount );

        //收起/展开横幅
        unfoldButton.setOnClickListener(v -> {
            // bannerLayout and unfoldButton are captured, so the listener always toggles the views
            // of this inflation.
            this.toggleBanner(bannerLayout, unfoldButton, v);
        });

        //红箭提现
        View redArchWithdrawal = headView.findViewById(R.id.red_arch_withdraw);
        // The withdrawal, wallet, task, invite, lottery and piggy bank buttons each forward the
        // click straight to their BeldaFenSDK call without checking any state.
        redArchWithdrawal.setOnClickListener(v -> {
            BeldaFenSDK.cashOut();
        });

        //现金提现
        View cashArchWithdrawal = headView.findViewById(R.id.cash_arch_withdraw);
        cashArchWithdrawal.setOnClickListener(v -> {
            BeldaFenSDK.wallet();
        });

        //日常任务
        View everyDayTask = headView.findViewById(R.id.effect_every_day_task);
        everyDayTask.setOnClickListener(v -> {
            BeldaFenSDK.dailyTask();
        });

        //邀请好友
        ImageButton inviteFriend = headView.findViewById(R.id.invite_friend_icon);
        inviteFriend.setOnClickListener(v -> {
            BeldaFenSDK.invite();
        });

        //设置 inviteFriend x, y 坐标
        if ((inviteXRatio > 0 && widthPixels > 0) || (inviteYRatio > 0 && heightPixels > 0)) {

            float X = widthPixels * inviteXRatio;

            Logger.log("inviteX:" + X);

            float Y = heightPixels * inviteYRatio;

            Logger.log("inviteY:" + Y);

            bannerLayout.setPadding(0, 0, 0, 0);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) X, (int) Y, 0, 0);

            layoutParams.height = AdViewLoader.dip2px(mActivity, 65);
            layoutParams.width = AdViewLoader.dip2px(mActivity, 65);

            inviteFriend.setLayoutParams(layoutParams);

        }


        //每日抽奖
        ImageButton everyDayLottery = headView.findViewById(R.id.every_day_lottery_icon);
        everyDayLottery.setOnClickListener(v -> {
            BeldaFenSDK.luckyDraw();
        });

        //设置 投弹抽奖位置
        if ((lotteryXRatio > 0 && widthPixels > 0) || (lotteryYRatio > 0 && heightPixels > 0)) {
            // Same rule as the invite icon; with widthPixels 0 the X margin stays 0 even if
            // lotteryXRatio is set.
            float X = widthPixels * lotteryXRatio;

            float Y = heightPixels * lotteryYRatio;

            bannerLayout.setPadding(0, 0, 0, 0);

            Logger.log("lotteryY:" + Y);
            Logger.log("lotteryX:" + X);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) X, (int) Y, 0, 0);

            layoutParams.height = AdViewLoader.dip2px(mActivity, 65);
            layoutParams.width = AdViewLoader.dip2px(mActivity, 65);

            everyDayLottery.setLayoutParams(layoutParams);
        }

        //存钱罐
        View redPacketDeposit = headView.findViewById(R.id.red_packet_deposit_icon);
        redPacketDeposit.setOnClickListener(v -> {
            BeldaFenSDK.piggyBank();
        });

        // The clicked button is passed both as playVideoButton and as clickedView.
        getEffectButton.setOnClickListener(v -> {
            playVideoCountdown(mActivity, getEffectButton, effectRedDot, awaitReceiveTime, v);
        });
        // Added last, after every listener and position is set, as a direct child of the content
        // frame.
        container.addView(headView);
    }

    /**
     * Switches bannerLayout between VISIBLE and GONE and swaps the button background; folded
     * records the state so the next click reverses it.
     */
    private void toggleBanner(RelativeLayout bannerLayout, ImageButton unfoldButton, View v) {

        if (folded) {
            bannerLayout.setVisibility(View.VISIBLE);
            unfoldButton.setBackgroundResource(R.drawable.put_away);
            folded = false;
        } else {

            bannerLayout.setVisibility(View.GONE);
            unfoldButton.setBackgroundResource(R.drawable.unfold);
            folded = true;
        }
    }

    public void dismiss() {
        // Queued behind any pending show, so a show followed by dismiss from another thread ends
        // with the view removed.
        mainHandler.post(this::removeHeadView);
    }

    public void show(Activity activity) {
        // The Activity is captured by the lambda and only used when the posted task runs.
        mainHandler.post(() -> showHeadView(activity));
    }

    public void refresh() {
        mainHandler.post(this::refreshCounts);
    }

    /**
     * Each view is null-checked because refresh may run before any show has bound them.
     */
    private void refreshCounts() {

        //红箭
        if (redArchCountView != null)
            redArchCountView.setText(AppConfig.getInstance().userInfo.redArch + "");

        //存钱
        if (depositCountView != null)
            depositCountView.setText(AppConfig.getInstance().userInfo.savingPot + "");

        //金钱
        if (cashArchCountView != null)
            cashArchCountView.setText("￥" + AppConfig.getInstance().userInfo.walletCount );
    }
}

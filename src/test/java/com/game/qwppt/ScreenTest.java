/*
 * Opens each SDK screen the way the user reaches it, from an overlay button or a BeldaFenSDK call,
 * and checks its figures, its list rows, its rules and the requests it sends. Each test first
 * edits the server's user data, then calls game() to reach the game with the first dialog closed.
 * It then uses open() for each screen and close() after it, because the one-screen guard refuses a
 * second one. Request bodies are read through lastBody and counts through requests, so a refusal
 * shows as a toast with an unchanged count. List rows are read through row(), which draws a frame
 * first, since rows are bound on layout.
 */
package com.game.qwppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.wechat.ConfigReader;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.activity.EveryDayGetMoneyActivity;
import com.beldafen.activity.EveryDayLotteryActivity;
import com.beldafen.activity.LuckyRedPacketActivity;
import com.beldafen.activity.SharePosterActivity;
import com.beldafen.sdk.BeldaFenSDK;
import com.game.qwppt.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mars.base.view.ZzHorizontalProgressBar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Set;

/** The SDK screens, each opened as the user opens it, doing its job against the stand-in server. */
public class ScreenTest extends GameScreens {

    @Test
    public void dailyCashAndWithdraw_askToBindWeChat_thenWithdraw() throws Exception {
        // 5000 coupons cover the first withdraw tier of 3000 and leave 2000 after it.
        user().put("red_arch", 5000);
        game();

        // Daily cash, not bound yet: a record short of 100% is refused; the full one asks to bind WeChat.
        ActivityController<Activity> cash = open(BeldaFenSDK::dailyCash);
        Activity screen = cash.get();
        assertEquals(EveryDayGetMoneyActivity.class, screen.getClass());
        // Row 0 is a finished 0.3 record at 100; row 1 shows 45.5% while its bar reads 45, so the
        // bar drops the fraction.
        assertEquals("0.3元", text(row(screen, R.id.everyDayGetMoneyList, 0, R.id.list_item_title)));
        assertEquals(100, ((ZzHorizontalProgressBar) row(screen, R.id.everyDayGetMoneyList, 0, R.id.list_item_pro)).getProgress());
        assertEquals("45.5%", text(row(screen, R.id.everyDayGetMoneyList, 1, R.id.list_item_bili)));
        assertEquals(45, ((ZzHorizontalProgressBar) row(screen, R.id.everyDayGetMoneyList, 1, R.id.list_item_pro)).getProgress());
        // Tapping the unfinished record only toasts, and its button stays enabled.
        row(screen, R.id.everyDayGetMoneyList, 1, R.id.list_item_get).performClick();
        waitIdle();
        assertEquals("不可提现", toast());
        assertTrue(row(screen, R.id.everyDayGetMoneyList, 1, R.id.list_item_get).isEnabled());
        // With WeChat unbound, the full record opens the bind dialog instead of withdrawing;
        // closing that dialog leaves the button enabled for another try.
        row(screen, R.id.everyDayGetMoneyList, 0, R.id.list_item_get).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialogView(R.id.bindingWXClose).performClick();
        assertTrue(row(screen, R.id.everyDayGetMoneyList, 0, R.id.list_item_get).isEnabled());
        close(cash, R.id.everyDayGetMoneyClose);

        // Withdraw: the first tier is green when the coupons cover it; not bound, it asks to bind WeChat.
        ActivityController<Activity> withdraw = open(overlay(R.id.red_arch_withdraw)::performClick);
        screen = withdraw.get();
        // 5000 coupons show as about 0.50 yuan, so 10000 coupons make one yuan; after 3000 are
        // spent the 2000 left show as 0.20.
        assertEquals("账户余额:5000", text(screen.findViewById(R.id.cashOutRedArch)));
        assertEquals("约0.50元", text(screen.findViewById(R.id.cashOutCash)));
        assertEquals(3, ((ListView) screen.findViewById(R.id.cashOutListView)).getCount());
        assertEquals("消耗3000红包券", text(row(screen, R.id.cashOutListView, 0, R.id.watchVideoExpendMoney)));
        // Tier 1 is grey, while tier 0, costing 3000, is green because the balance covers it.
        assertEquals(R.drawable.cash_out_grey, drawable(row(screen, R.id.cashOutListView, 1, R.id.watchVideoGetMoney)));
        View tier = row(screen, R.id.cashOutListView, 0, R.id.watchVideoGetMoney);
        assertEquals(R.drawable.cash_out_green, drawable(tier));
        tier.performClick();
        // Unbound, the green tier opens the bind dialog; bindWeChat completes the binding, and no
        // redget request has been sent.
        bindWeChat(screen);
        assertEquals(0, requests("/brickgame/redget"));
        assertTrue(tier.isEnabled());
        close(withdraw, R.id.imageViewClose);

        // Bound: the green tier withdraws (type 1, its id); short of coupons it then plays an ad (type 8).
        withdraw = open(overlay(R.id.red_arch_withdraw)::performClick);
        screen = withdraw.get();
        // Now bound, tier 0 sends type 1 with dangwei 1, its id, and the balance drops by 3000.
        row(screen, R.id.cashOutListView, 0, R.id.watchVideoGetMoney).performClick();
        waitIdle();
        JSONObject body = server.lastBody("/brickgame/redget");
        assertEquals("1", body.getString("type"));
        assertEquals("1", body.getString("dangwei"));
        assertEquals("提现成功", toast());
        assertEquals("账户余额:2000", text(screen.findViewById(R.id.cashOutRedArch)));
        assertEquals("约0.20元", text(screen.findViewById(R.id.cashOutCash)));
        tier = row(screen, R.id.cashOutListView, 0, R.id.watchVideoGetMoney);
        assertTrue(tier.isEnabled());
        // The withdrawn tier keeps its place with the withdraw_btn_4 background, and a tap on it
        // now plays an ad, reported as type 8, instead of withdrawing.
        assertEquals(R.drawable.withdraw_btn_4, drawable(tier));
        tier.performClick();
        waitIdle();
        int granted = adReward("8", 2000);
        assertEquals("+" + granted + "红包券", text(dialogView(R.id.getMoneyText)));
        assertEquals("账户余额:" + (2000 + granted), text(screen.findViewById(R.id.cashOutRedArch)));
        ListView tiers = screen.findViewById(R.id.cashOutListView);
        // Position 2 is bound into row 0's view, the way ListView recycles rows; a tap on the
        // rebound view must add no game_task request and leave redget at one.
        View recycled = tiers.getAdapter().getView(2, tiers.getChildAt(0), tiers);
        long ads = requests("/brickgame/game_task");
        recycled.findViewById(R.id.watchVideoGetMoney).performClick();
        waitIdle();
        assertEquals(ads, requests("/brickgame/game_task"));
        assertEquals(1, requests("/brickgame/redget"));
        close(withdraw, R.id.imageViewClose);

        // Bound: the full daily-cash record withdraws (type 2, its id) and leaves the list.
        cash = open(BeldaFenSDK::dailyCash);
        View full = row(cash.get(), R.id.everyDayGetMoneyList, 0, R.id.list_item_get);
        full.performClick();
        // The button disables at the tap, before the reply; binding row 1 into row 0's recycled
        // view shows that the disabled state does not carry over to another position.
        assertFalse(full.isEnabled());
        ListView records = cash.get().findViewById(R.id.everyDayGetMoneyList);
        assertTrue(records.getAdapter().getView(1, records.getChildAt(0), records).findViewById(R.id.list_item_get).isEnabled());
        waitIdle();
        body = server.lastBody("/brickgame/redget");
        // Daily cash withdraws as type 2; afterwards the record leaves the list, leaving one row,
        // with the 0.5 record first.
        assertEquals("2", body.getString("type"));
        assertEquals("1", body.getString("dangwei"));
        assertEquals("提现成功", toast());
        assertEquals("0.5元", text(row(cash.get(), R.id.everyDayGetMoneyList, 0, R.id.list_item_title)));
        assertEquals(1, ((ListView) cash.get().findViewById(R.id.everyDayGetMoneyList)).getCount());
        close(cash, R.id.everyDayGetMoneyClose);
    }

    @Test
    public void invite_withdrawsShowsRecords_andInvitesThroughTheSharePoster() throws Exception {
        game();
        ActivityController<Activity> invite = open(overlay(R.id.invite_friend_icon)::performClick);
        Activity screen = invite.get();
        // The screen's figures come from the server's invite data: 3.50 earned, 2.00 withdrawable
        // and 1.50 already withdrawn.
        assertEquals("玩家ID：10001   好友人数：2", text(screen.findViewById(R.id.playerID)));
        assertEquals("好友累计提现：3.50元", text(screen.findViewById(R.id.allWithdraw)));
        assertEquals("3.50", text(screen.findViewById(R.id.totalRevenue)));
        assertEquals("2.00", text(screen.findViewById(R.id.canWithdraw)));
        assertEquals("1.50", text(screen.findViewById(R.id.alreadyWithdraw)));

        // Withdrawing sends type 3 and moves the 2.00 across, giving 0.00 withdrawable and 3.50
        // withdrawn; the button stays enabled.
        screen.findViewById(R.id.immediatelyWithdrawButton).performClick();
        waitIdle();
        assertEquals("3", server.lastBody("/brickgame/redget").getString("type"));
        assertEquals("提现成功", toast());
        assertEquals("0.00", text(screen.findViewById(R.id.canWithdraw)));
        assertEquals("3.50", text(screen.findViewById(R.id.alreadyWithdraw)));
        assertTrue(screen.findViewById(R.id.immediatelyWithdrawButton).isEnabled());

        screen.findViewById(R.id.lookInviteRecord).performClick();
        // The record dialog's list rows exist only after frame() lets it lay out; row 0 is the
        // first friend, with 2.00 withdrawn.
        ListView records = (ListView) dialogView(R.id.inviter_listview);
        frame();
        assertEquals(2, records.getCount());
        assertEquals("好友A", text(records.getChildAt(0).findViewById(R.id.inviterName)));
        assertEquals("已提现2.00元", text(records.getChildAt(0).findViewById(R.id.inviterCashOut)));
        assertTrue(text(records.getChildAt(0).findViewById(R.id.inviterTime)).matches("2024-0[45]-\\d\\d"));
        dialogView(R.id.invitationRecordClose).performClick();

        // Not bound, invite asks to bind WeChat; bound, it opens the share poster.
        screen.findViewById(R.id.inviteFriendButton).performClick();
        // Unbound, the invite button starts nothing and leaves the bind dialog for bindWeChat;
        // once bound, it starts the share poster.
        waitIdle();
        assertNull(shadowOf(app).getNextStartedActivity());
        bindWeChat(screen);
        ActivityController<Activity> poster = open(screen.findViewById(R.id.inviteFriendButton)::performClick);
        assertEquals(SharePosterActivity.class, poster.get().getClass());
        sharePoster(poster.get());
        // The poster's result button finishes it, yet the guard stays raised because the invite
        // screen is still open beneath it; close() then clears it.
        poster.get().findViewById(R.id.sharePosterResult).performClick();
        assertTrue(poster.get().isFinishing());
        poster.pause().stop().destroy();
        assertTrue(BeldaFenSDK.isShow);
        close(invite, R.id.inviteFriendClose);
    }

    /** The poster's texts and QR code; sharing to WeChat friend and timeline; saving to the album. */
    private void sharePoster(Activity poster) throws Exception {
        // The invitation code is QW followed by the player id 10001, and the nickname greets the
        // same id.
        assertEquals("QW10001", text(poster.findViewById(R.id.invitationCode)));
        assertEquals("Hi,我是玩家10001", text(poster.findViewById(R.id.nickname)));
        assertEquals(app.getString(R.string.app_name), text(poster.findViewById(R.id.gameName)));
        // The QR image is read back pixel by pixel and decoded with ZXing; its text must equal
        // inviter_url in the user data.
        Bitmap qr = ((BitmapDrawable) ((ImageView) poster.findViewById(R.id.qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(user().getString("inviter_url"), decoded);

        // shareWX must send scene 0 and sharePYQ scene 1; each starts WXEntryActivity with type 2
        // and transaction img, and that screen finishes on launch.
        int[][] shares = {{R.id.shareWX, 0}, {R.id.sharePYQ, 1}};
        for (int[] share : shares) {
            poster.findViewById(share[0]).performClick();
            Intent answer = shadowOf(app).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            assertEquals(2, answer.getIntExtra("type", 0));
            assertEquals(share[1], answer.getIntExtra("scene", -1));
            assertEquals("img", answer.getStringExtra("transaction"));
            assertTrue(launch(answer).isFinishing());
        }

        // The album (MediaStore has no provider here): the picture's row gets id 1, its bytes go to a buffer.
        ShadowContentResolver album = shadowOf(app.getContentResolver());
        album.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        album.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), picture);
        poster.findViewById(R.id.downloadPhoto).performClick();
        // Saving inserts exactly one row into external images, typed image/jpeg, writes some bytes
        // into the registered stream and toasts success.
        List<ShadowContentResolver.InsertStatement> saved = album.getInsertStatements();
        assertEquals(1, saved.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(0).getUri());
        assertEquals("image/jpeg", saved.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(picture.size() > 0);
        assertEquals("保存图片成功", toast());
    }

    @Test
    public void walletTasksAndPiggyBank_checkTheirRules_andClaim() throws Exception {
        // Five videos watched today meet the video task's goal of 5, so its claim is ready when
        // the task screen opens.
        JSONObject tasks = data().getJSONObject("day_task_data");
        tasks.put("watch_video_already", 5);
        game();

        // Wallet: each unmet condition toasts, in order; all met, the wallet withdraws (type 5).
        ActivityController<Activity> wallet = open(overlay(R.id.cash_arch_withdraw)::performClick);
        Activity screen = wallet.get();
        assertEquals("余额:￥2.5元", text(screen.findViewById(R.id.myWalletBalance)));
        assertEquals("最低提现10元", text(screen.findViewById(R.id.minimumWithdrawSum)));
        EditText amount = screen.findViewById(R.id.edit_withdraw_money);
        View withdraw = screen.findViewById(R.id.myWalletWithdraw);
        // The taps follow the wallet's rules in order: an amount is entered, it is at least 10,
        // the balance reaches 10, seven sign-ins, three friends; a lone dot gets the same minimum
        // message as 5.
        assertWalletSays(withdraw, "请输入提现金额");
        amount.setText(".");
        assertWalletSays(withdraw, "最低提现10元");
        amount.setText("5");
        assertWalletSays(withdraw, "最低提现10元");
        amount.setText("10");
        assertWalletSays(withdraw, "满10元即可提现");
        // Each change goes to the server's user data and is refetched before the next tap, so the
        // wallet moves on to its next rule.
        user().put("walletCount", 12.5);
        refetch();
        assertWalletSays(withdraw, "连续签到7天即可提现");
        user().put("sign_in", 7);
        refetch();
        assertWalletSays(withdraw, "邀请3个好友即可提现");
        // A third friend in inviter_childs meets the last condition; no redget request has been
        // sent up to now.
        user().getJSONArray("inviter_childs").add(new JSONObject().fluentPut("name", "好友C"));
        refetch();
        assertEquals(0, requests("/brickgame/redget"));
        withdraw.performClick();
        waitIdle();
        // The wallet sends type 5 with the entered 10 as dangwei; the balance text and the overlay
        // still read 2.5, and the button stays enabled.
        assertEquals("5", server.lastBody("/brickgame/redget").getString("type"));
        assertEquals(10, server.lastBody("/brickgame/redget").getDoubleValue("dangwei"), 0);
        assertEquals("提现成功", toast());
        assertEquals("余额:￥2.5元", text(screen.findViewById(R.id.myWalletBalance)));
        assertEquals("￥2.5", text(overlay(R.id.cash_arch_count)));
        assertTrue(withdraw.isEnabled());
        close(wallet, R.id.myWalletClose);

        // Daily tasks: progress, then the claims (login 2, video 3); unmet or claimed only log.
        ActivityController<Activity> task = open(overlay(R.id.effect_every_day_task)::performClick);
        screen = task.get();
        // 3 of 10 levels give a bar of 30; 5 of 5 videos give 100.
        assertEquals("3/10", text(screen.findViewById(R.id.everyDayTaskTv2)));
        assertEquals(30, ((ZzHorizontalProgressBar) screen.findViewById(R.id.everyDayTaskPb2)).getProgress());
        assertEquals("5/5", text(screen.findViewById(R.id.everyDayTaskTv3)));
        assertEquals(100, ((ZzHorizontalProgressBar) screen.findViewById(R.id.everyDayTaskPb3)).getProgress());
        View login = screen.findViewById(R.id.daily_task_login);
        // A tap on the unmet level task sends no claim request.
        screen.findViewById(R.id.daily_task_level).performClick();
        waitIdle();
        assertEquals(0, requests("/brickgame/getday_task_red"));
        // The login claim sends type 2 and grants 50; a second tap on the claimed button sends
        // nothing more, so the count stays at one.
        assertClaims(login, "2", 50);
        login.performClick();
        waitIdle();
        assertEquals(1, requests("/brickgame/getday_task_red"));
        assertClaims(screen.findViewById(R.id.daily_task_video), "3", 100);
        close(task, R.id.everyDayTaskClose);
        // The level reward, once its levels are played (level 4).
        tasks.put("playgame_customspass_already", 10);
        refetch();
        task = open(overlay(R.id.effect_every_day_task)::performClick);
        assertClaims(task.get().findViewById(R.id.daily_task_level), "4", 80);
        close(task, R.id.everyDayTaskClose);

        // Piggy bank: claimed today or empty, the pot toasts; else it is received (claim type 1).
        ActivityController<Activity> pot = open(overlay(R.id.red_packet_deposit_icon)::performClick);
        screen = pot.get();
        assertEquals("600", text(screen.findViewById(R.id.redPacketDepositText)));
        View receive = screen.findViewById(R.id.receiveButton);
        assertTrue(receive.isShown());
        long claims = requests("/brickgame/getday_task_red");
        // day_pot 1 marks today's pot as taken, and a saving_pot of 0 is empty; each only toasts,
        // and the unchanged count shows no claim was sent.
        data().put("day_pot", 1);
        refetch();
        receive.performClick();
        waitIdle();
        assertEquals("今日已领，请明日再领", toast());
        user().put("saving_pot", 0);
        refetch();
        receive.performClick();
        waitIdle();
        assertEquals("存钱罐暂时还没有", toast());
        assertEquals(claims, requests("/brickgame/getday_task_red"));
        data().put("day_pot", 0);
        user().put("saving_pot", 600);
        refetch();
        // With both cleared, receive sends type 1, shows 600 in the dialog, swaps to the tomorrow
        // button, and zeroes the pot on the screen and the overlay.
        receive.performClick();
        waitIdle();
        assertEquals("1", server.lastBody("/brickgame/getday_task_red").getString("type"));
        assertEquals("600", text(dialogView(R.id.redPacketNum)));
        assertEquals(View.GONE, receive.getVisibility());
        assertTrue(screen.findViewById(R.id.tomorrow_receive_button).isShown());
        assertEquals("0", text(screen.findViewById(R.id.redPacketDepositText)));
        assertEquals("0", text(overlay(R.id.red_packet_deposit_count)));
        close(pot, R.id.redPacketDepositClose);
        // Reopened, the screen still hides the receive button, so the claimed state outlives the
        // screen that made it.
        pot = open(overlay(R.id.red_packet_deposit_icon)::performClick);
        assertEquals(View.GONE, pot.get().findViewById(R.id.receiveButton).getVisibility());
        close(pot, R.id.redPacketDepositClose);
    }

    /**
     * Taps and waits before comparing, so the toast from this tap's reply is the latest one.
     */
    private void assertWalletSays(View withdraw, String message) {
        withdraw.performClick();
        waitIdle();
        assertEquals(message, toast());
    }

    /**
     * Checks that a ready button (receive_button) sends the given type when tapped, that the
     * dialog shows the coupons, and that the button turns already_receive_button yet stays
     * enabled, so repeat taps reach the code that refuses them.
     */
    private void assertClaims(View button, String type, int coupons) {
        assertEquals(R.drawable.receive_button, drawable(button));
        button.performClick();
        waitIdle();
        assertEquals(type, server.lastBody("/brickgame/getday_task_red").getString("type"));
        assertEquals(String.valueOf(coupons), text(dialogView(R.id.redPacketNum)));
        assertEquals(R.drawable.already_receive_button, drawable(button));
        assertTrue(button.isEnabled());
    }

    @Test
    public void luckyRedPacketPopsUpAfterItsInterval_andLotteryDrawsOnceAtATime() throws Exception {
        // An interval of 1 makes the popup timer fire soon; cishu 1 gives the lottery one draw
        // today.
        server.state.getJSONObject("config").put("autoShowLuckRedPackInterval", 1);
        server.state.getJSONObject("userdata").getJSONObject("choujiang_cishu").put("cishu", 1);
        // The thread set taken before game() lets stopTimer pick out the Timer thread started
        // after it.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        game();

        // Lucky red packet: with no screen open for the interval, the timer opens the lucky red packet.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        stopTimer(threads);
        ActivityController<Activity> lucky = open(() -> { }); // the screen the timer started
        assertEquals(LuckyRedPacketActivity.class, lucky.get().getClass());
        assertTrue(BeldaFenSDK.isShow);
        int coupons = user().getIntValue("red_arch");
        lucky.get().findViewById(R.id.openRedPacket).performClick();
        waitIdle();
        // The lucky packet's ad is reported as type 7; closing its reward dialog finishes the
        // screen and clears the guard.
        int granted = adReward("7", coupons);
        assertEquals("+" + granted + "红包券", text(dialogView(R.id.getMoneyText)));
        dialogView(R.id.getMoneyClose).performClick();
        assertTrue(lucky.get().isFinishing());
        lucky.pause().stop().destroy();
        assertFalse(BeldaFenSDK.isShow);

        // Lottery: the draw turns the wheel, then plays an ad (type 9); a second draw waits for it.
        ActivityController<Activity> lottery = open(overlay(R.id.every_day_lottery_icon)::performClick);
        EveryDayLotteryActivity screen = (EveryDayLotteryActivity) lottery.get();
        assertEquals("今日剩余抽奖次数：1", text(screen.findViewById(R.id.everyDayLotteryCount)));
        View draw = screen.findViewById(R.id.everyDayLotteryDraw);
        coupons = user().getIntValue("red_arch");
        long ads = requests("/brickgame/game_task");
        View wheel = screen.findViewById(R.id.everyDayLotteryWheel);
        synchronized (server.state) { // the server holds its answers, so the first draw's ad stays unsettled
            draw.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Three seconds of looper time turn the wheel at least four full turns, and adLoading
            // stays true while the server holds its answer.
            assertTrue(wheel.getRotation() >= 4 * 360);
            assertTrue(screen.adLoading);
            // The wheel is reset to 0 so a second turn would show; still 0 after the second draw
            // means adLoading blocked it.
            wheel.setRotation(0);
            draw.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(0, wheel.getRotation(), 0);
        }
        // Leaving the lock lets the held answer through: exactly one game_task request, reported
        // as type 9.
        waitIdle();
        assertEquals(ads + 1, requests("/brickgame/game_task"));
        granted = adReward("9", coupons);
        assertEquals("+" + granted + "红包券", text(dialogView(R.id.getMoneyText)));
        assertFalse(screen.adLoading);
        // The paid draw used up the last one: a draw now only says so.
        assertEquals("今日剩余抽奖次数：0", text(screen.findViewById(R.id.everyDayLotteryCount)));
        // With cishu now 0, a draw toasts and neither turns the wheel nor sends an ad request.
        draw.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitIdle();
        assertEquals("今日抽奖次数已用完", ShadowToast.getTextOfLatestToast());
        assertEquals(0, wheel.getRotation(), 0);
        assertEquals(ads + 1, requests("/brickgame/game_task"));
        close(lottery, R.id.everyDayLotteryClose);
    }

    /**
     * The SDK's auto-popup timer is never cancelled, so with its short interval it would open screens
     * in later tests: its next check finds no settings, which ends its thread.
     */
    private void stopTimer(Set<Thread> before) throws InterruptedException {
        // The settings are kept aside so the same object can be put back once the timer has seen
        // null.
        SharedPreferences settings = ConfigReader.preferences;
        ConfigReader.preferences = null;
        // Only Timer threads that did not exist before game() are joined, up to 10 seconds each;
        // one still alive after that fails the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                thread.join(10000);
                assertFalse(thread.isAlive());
            }
        }
        // Restored after the joins, so the timer's check found null while the rest of the test
        // sees the usual preferences.
        ConfigReader.preferences = settings;
    }
}

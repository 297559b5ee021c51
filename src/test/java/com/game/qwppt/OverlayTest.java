/*
 * Checks the head overlay laid over the game: its figures, where BannerUtil places its parts,
 * folding, the screens its buttons open and the guard that lets only one be open, refreshing its
 * figures, and showing and dismissing it again. The second test taps the effect button, follows
 * the cash video to its reward dialog, and times the 70-second countdown that keeps the button
 * disabled. Both reach the game through startGame() or game() and read views through overlay(id).
 * Changes to the server's user data reach the app only after refetch and, for the overlay, after
 * bannerSetText.
 */
package com.game.qwppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.alrofen.AlroFenManager;
import app.wechat.AdViewLoader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.activity.EveryDayLotteryActivity;
import com.beldafen.activity.EveryDayTaskActivity;
import com.beldafen.activity.InviteFriendActivity;
import com.beldafen.activity.MyWalletActivity;
import com.beldafen.activity.RedPacketDepositActivity;
import com.beldafen.activity.WithdrawRedPacketActivity;
import com.beldafen.sdk.BeldaFenSDK;
import com.beldafen.util.BannerUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The head overlay over the game, and the cash video its effect button plays. */
public class OverlayTest extends GameScreens {

    @Test
    public void overlay_showsFiguresAtConfiguredPlaces_foldsAndOpensOneScreenAtATime() throws Exception {
        // While the first-login dialog is up, the one-screen guard refuses the overlay's screens.
        Activity game = startGame();
        // While the first-login dialog is up, a tap on the withdraw button starts nothing; the
        // dialog already holds the one-screen guard.
        overlay(R.id.red_arch_withdraw).performClick();
        waitIdle();
        assertNull(shadowOf(app).getNextStartedActivity());
        dialogView(R.id.getMoneyClose).performClick();

        AlroFenManager head = AlroFenManager.getInstance();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The overlay is added into the game's content frame, the same parent that dismiss and
        // show act on below.
        assertSame(content, head.headView.getParent());
        // The figures come from the server's login data: 1200 coupons, a 600 pot and a 2.5 wallet
        // shown with a yuan sign.
        assertEquals("1200", text(overlay(R.id.red_arch_count)));
        assertEquals("600", text(overlay(R.id.red_packet_deposit_count)));
        assertEquals("￥2.5", text(overlay(R.id.cash_arch_count)));
        assertTrue(text(overlay(R.id.tv_head_effect)).startsWith("恭喜玩家依依成功提现100元"));
        assertTrue(overlay(R.id.tv_head_effect).isSelected());

        // Places: the asset's ratios of the screen size BannerUtil.init stored.
        JSONObject places = JSON.parseObject(new String(app.getAssets().open("bannerLocationConfig.json").readAllBytes(),
                StandardCharsets.UTF_8));
        // BannerUtil.init stored the display size; each place is that size times the asset's
        // ratio, so a Y of 0.25 on a 1920-pixel height would give a top margin of (int)(1920 *
        // 0.25) = 480.
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, head.widthPixels);
        assertEquals(screen.heightPixels, head.heightPixels);
        // The title row's Y is the height times bannerMarginTop, compared to within a hundredth
        // because getY is a float.
        assertEquals(screen.heightPixels * places.getFloatValue("bannerMarginTop"), overlay(R.id.head_title_ll).getY(), 0.01);
        // The sizes are dp converted with dip2px: 85 by 65 for the deposit, 65 by 85 for the
        // effect, 65 square for invite and lottery.
        assertPlaced(R.id.fl_deposit, places.getJSONObject("depositLocationPer"), 85, 65);
        assertPlaced(R.id.fl_effect, places.getJSONObject("effectLocationPer"), 65, 85);
        assertPlaced(R.id.invite_friend_icon, places.getJSONObject("inviteLocationPer"), 65, 65);
        assertPlaced(R.id.every_day_lottery_icon, places.getJSONObject("lotteryLocationPer"), 65, 65);
        assertEquals(0, overlay(R.id.head_banner_ll).getPaddingTop());

        // Fold and unfold.
        View unfold = overlay(R.id.unfold);
        // The fold button's background marks its state: put_away while the banner shows, unfold
        // while it is gone.
        assertEquals(R.drawable.put_away, drawable(unfold));
        unfold.performClick();
        assertEquals(View.GONE, overlay(R.id.head_banner_ll).getVisibility());
        assertEquals(R.drawable.unfold, drawable(unfold));
        unfold.performClick();
        assertEquals(View.VISIBLE, overlay(R.id.head_banner_ll).getVisibility());
        assertEquals(R.drawable.put_away, drawable(unfold));

        // Each button opens its screen; while one is open, no other opens.
        Object[][] buttons = {
                {R.id.red_arch_withdraw, WithdrawRedPacketActivity.class, R.id.imageViewClose},
                {R.id.cash_arch_withdraw, MyWalletActivity.class, R.id.myWalletClose},
                {R.id.effect_every_day_task, EveryDayTaskActivity.class, R.id.everyDayTaskClose},
                {R.id.invite_friend_icon, InviteFriendActivity.class, R.id.inviteFriendClose},
                {R.id.every_day_lottery_icon, EveryDayLotteryActivity.class, R.id.everyDayLotteryClose},
                {R.id.red_packet_deposit_icon, RedPacketDepositActivity.class, R.id.redPacketDepositClose}};
        // Each entry is an overlay button, the screen class it must open and that screen's close
        // button; while that screen is open, taps on two other buttons start nothing, and close()
        // clears the guard before the next entry.
        for (Object[] button : buttons) {
            ActivityController<Activity> opened = open(overlay((int) button[0])::performClick);
            assertEquals(button[1], opened.get().getClass());
            assertTrue(opened.get().findViewById((int) button[2]).isShown());
            assertTrue(BeldaFenSDK.isShow);
            overlay(R.id.cash_arch_withdraw).performClick();
            overlay(R.id.every_day_lottery_icon).performClick();
            waitIdle();
            assertNull(shadowOf(app).getNextStartedActivity());
            close(opened, (int) button[2]);
        }

        // bannerSetText shows the figures the app fetched last.
        user().fluentPut("red_arch", 4321).fluentPut("saving_pot", 77).put("walletCount", 3.75);
        // refetch alone leaves the shown figure at 1200; only bannerSetText copies the fetched
        // 4321, 77 and 3.75 into the overlay.
        refetch();
        assertEquals("1200", text(overlay(R.id.red_arch_count)));
        BannerUtil.bannerSetText();
        waitIdle();
        assertEquals("4321", text(overlay(R.id.red_arch_count)));
        assertEquals("77", text(overlay(R.id.red_packet_deposit_count)));
        assertEquals("￥3.75", text(overlay(R.id.cash_arch_count)));

        // A second show while shown adds nothing; dismiss removes the overlay, and show adds it again.
        int children = content.getChildCount();
        // showBanner while shown keeps the child count; dismissBanner detaches that same view and
        // lowers the count by one.
        BeldaFenSDK.showBanner(game);
        waitIdle();
        assertEquals(children, content.getChildCount());
        View shown = head.headView;
        BeldaFenSDK.dismissBanner();
        waitIdle();
        assertNull(shown.getParent());
        assertEquals(children - 1, content.getChildCount());
        // Showing again reattaches the overlay with the figures set last, 4321.
        BeldaFenSDK.showBanner(game);
        waitIdle();
        assertSame(content, head.headView.getParent());
        assertEquals("4321", text(overlay(R.id.red_arch_count)));
    }

    /**
     * Checks that a view's margins are the stored screen width and height times the X and Y
     * ratios, truncated by the int cast, that both are above zero, and that its size is the given
     * dp in pixels.
     */
    private void assertPlaced(int id, JSONObject at, int widthDp, int heightDp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) overlay(id).getLayoutParams();
        AlroFenManager head = AlroFenManager.getInstance();
        assertEquals((int) (head.widthPixels * at.getFloatValue("X")), params.leftMargin);
        assertEquals((int) (head.heightPixels * at.getFloatValue("Y")), params.topMargin);
        assertTrue(params.leftMargin > 0 && params.topMargin > 0);
        assertEquals(AdViewLoader.dip2px(app, widthDp), params.width);
        assertEquals(AdViewLoader.dip2px(app, heightDp), params.height);
    }

    @Test
    public void effectButton_playsCashVideo_rewardsAndCountsDown70s() throws Exception {
        game();
        View button = overlay(R.id.effect_get_button);
        View countdown = overlay(R.id.await_receive_time);
        int coupons = user().getIntValue("red_arch");
        // The tap at once raises the guard, disables the button, hides its red dot and shows the
        // countdown, before the video has played.
        button.performClick();
        assertTrue(BeldaFenSDK.isShow);
        assertFalse(button.isEnabled());
        assertEquals(View.GONE, overlay(R.id.effect_red_dot).getVisibility());
        assertEquals(View.VISIBLE, countdown.getVisibility());

        // The stand-in video plays through; its verified reward is reported as type 8.
        waitIdle();
        // The video's verified reward reached the server as type 8; adReward returns the coupons
        // added, which the dialog shows as +N.
        int granted = adReward("8", coupons);
        assertEquals("+" + granted + "红包券", text(dialogView(R.id.getMoneyText)));
        assertTrue(text(dialogView(R.id.remainingBalanceText)).contains("满10元可以提现"));

        // Ten seconds into a 70-second countdown it reads 60s, or 59s if a tick has already
        // landed; the button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(text(countdown).matches("(59|60)s"));
        assertFalse(button.isEnabled());
        // 61 more seconds take it past 70, so the countdown hides and the button and its red dot
        // return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, overlay(R.id.effect_red_dot).getVisibility());

        // Closing the reward dialog over the game frees the guard.
        dialogView(R.id.lotteryClose).performClick();
        assertFalse(BeldaFenSDK.isShow);
    }
}

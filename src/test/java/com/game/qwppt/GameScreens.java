package com.game.qwppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.alrofen.AlroFenManager;
import app.game.net.ServerApi;
import app.wechat.AdViewLoader;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.sdk.BeldaFenSDK;
import com.game.qwppt.wxapi.WXEntryActivity;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The started game with its head overlay, and the steps the tests of the SDK screens share.
 */
public abstract class GameScreens extends AppTest {

    /** The game, once the user closed the first-login dialog that login's coupons open. */
    public Activity game() throws ClassNotFoundException {
        Activity game = startGame();
        assertEquals(AppActivity.class, game.getClass());
        assertTrue(BeldaFenSDK.isShow);
        dialogView(R.id.getMoneyClose).performClick();
        assertFalse(BeldaFenSDK.isShow);
        return game;
    }

    public View overlay(int id) {
        return AlroFenManager.getInstance().headView.findViewById(id);
    }

    /** Runs a user action and builds the screen the app starts from it, as Android would. */
    public ActivityController<Activity> open(Runnable action) throws ClassNotFoundException {
        action.run();
        waitIdle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", next);
        ActivityController<Activity> screen = controller(next);
        waitIdle();
        return screen;
    }

    /** Taps the screen's close button; once the screen is gone the next one may open. */
    public void close(ActivityController<?> screen, int closeId) {
        screen.get().findViewById(closeId).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertFalse(BeldaFenSDK.isShow);
    }

    /** Lets the main looper draw a frame (list rows are bound on layout). */
    public void frame() {
        waitIdle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public View row(Activity screen, int listId, int position, int viewId) {
        frame();
        return ((ListView) screen.findViewById(listId)).getChildAt(position).findViewById(viewId);
    }

    public View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static int drawable(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    public JSONObject data() {
        return server.state.getJSONObject("userdata");
    }

    public JSONObject user() {
        return data().getJSONObject("user_data");
    }

    /** Lets the app fetch the server's user data again (after a test changed it). */
    public void refetch() {
        ServerApi.fetchUserData(app, null);
        waitIdle();
    }

    public long requests(String path) {
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> r.startsWith(path + " ")).count();
        }
    }

    /** Checks the last ad of a type was verified and reported with its ECPM; returns the coupons it gave. */
    public int adReward(String type, int couponsBefore) {
        JSONObject body = server.lastBody("/brickgame/game_task");
        assertEquals(type, body.getString("type"));
        assertTrue(Double.parseDouble(body.getString("ECPM")) > 0);
        int granted = user().getIntValue("red_arch") - couponsBefore;
        assertTrue(granted > 0);
        assertEquals(String.valueOf(user().getIntValue("red_arch")), text(overlay(R.id.red_arch_count)));
        return granted;
    }

    /** Taps the bind dialog's button: the stand-in WeChat answers through WXEntryActivity, which logs in with the code. */
    public void bindWeChat(Activity screen) throws ClassNotFoundException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(AdViewLoader.isWechatBound());
        dialog.findViewById(R.id.bindingWXButton).performClick();
        assertEquals(WXEntryActivity.class, follow(screen).getClass());
        assertEquals("1", user().getString("login_type"));
        assertTrue(AdViewLoader.isWechatBound());
        assertEquals("登录成功", toast());
        dialog.findViewById(R.id.bindingWXClose).performClick();
        assertFalse(dialog.isShowing());
    }
}

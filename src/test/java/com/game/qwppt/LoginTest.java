/*
 * Drives the app from its first screen to the game under Robolectric: the permission check, the
 * splash ad, activation, real-name verification, both login types and the SDK's own login entry.
 * Each test first sets the server's state, such as refuse_activation, login_type or a config key.
 * It then starts the app, acts on views or callbacks, and checks the next started intent, stored
 * preferences, the user session and what Listener recorded. results keeps the order of calls, so
 * comparing whole lists shows which failure codes came and in what sequence. nextStarted pops the
 * intent it returns, so two calls in a row see two different intents or null.
 */
package com.game.qwppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import app.core.callback.LoginCallback;
import app.core.callback.SdkInitCallback;
import app.game.config.AppConfig;
import app.game.net.ServerApi;
import app.game.report.AdEventReporter;
import app.game.session.UserSession;
import app.wechat.AdViewLoader;
import app.wechat.ConfigReader;
import app.wechat.WxAuthManager;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.activity.LoginActivity;
import com.beldafen.activity.OpenAdActivity;
import com.beldafen.dialog.DialogManager;
import com.beldafen.sdk.BeldaFenSDK;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.ads.SplashAdLoadCallback;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** From the start to the game. */
public class LoginTest extends AppTest {
    /**
     * Wrapped with synchronizedList so adds from whichever thread runs a callback and the test's
     * reads are serialized; entries stay in call order, and the tests compare the whole list, e.g.
     * [failed 100107, failed 100106].
     */
    final List<String> results = Collections.synchronizedList(new ArrayList<>());

    /** Records what the login and init callbacks are told. */
    class Listener implements LoginCallback, SdkInitCallback {
        /**
         * Records the bare word success, the entry sdkLogin_forTheGame expects for each login that
         * passes.
         */
        @Override
        public void onSuccess() {
            results.add("success");
        }

        /**
         * Records failed, one space, then the code; onFailed(100002) becomes failed 100002, the
         * form every expected list uses.
         */
        @Override
        public void onFailed(int errCode) {
            results.add("failed " + errCode);
        }
    }

    /**
     * One instance serves as both LoginCallback and SdkInitCallback, so init and login outcomes
     * land in the same results list.
     */
    final Listener listener = new Listener();

    /**
     * Returns the live config object inside the server state, so a put made before start() changes
     * what activation hands the app, as realName_checksNameAndIdNumber does with
     * certificationType.
     */
    JSONObject config() {
        return server.state.getJSONObject("config");
    }

    /**
     * Lets pending work run, then pops the next started intent; Robolectric drops each intent
     * getNextStartedActivity returns, so a second call sees the following one or null, which the
     * splash test relies on to prove only one login opened.
     */
    Intent nextStarted() {
        waitIdle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void start_registersGameAndChecksPermissions() throws Exception {
        // Checks what application start-up left behind: the app class, WeChat auth pointed at
        // AppActivity, and the manifest's game and channel ids logged under the fungamelog tag.
        assertTrue(app instanceof MyApplication);
        assertEquals(AppActivity.class, WxAuthManager.getInstance(app).targetClass);
        assertTrue(ShadowLog.getLogsForTag("fungamelog").stream().anyMatch(l -> l.msg.startsWith("metaData GAME_ID is 10002")));
        assertTrue(ShadowLog.getLogsForTag("fungamelog").stream().anyMatch(l -> l.msg.startsWith("metaData CHANNEL_ID is c10002")));

        // Without the permissions the screen asks for them; refusing the first two ends it.
        OpenAdActivity refused = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        // Built without granted permissions, OpenAdActivity starts the system permission request,
        // whose intent carries ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Request code 123 with the second permission denied: the screen finishes instead of
        // moving on, even though the first was granted.
        refused.onRequestPermissionsResult(123, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        OpenAdActivity allowed = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        // A second screen told both permissions are granted starts LoginActivity instead of
        // finishing.
        allowed.onRequestPermissionsResult(123, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splash_showsConfiguredAdThenLogin() throws Exception {
        start(); // the first activation stores the ad ids, so the next launch shows the splash
        // Kept as a controller rather than a plain activity so its lifecycle can be replayed
        // below, as when the user leaves for the clicked ad and returns.
        ActivityController<Activity> clicked = controller(launcher());
        OpenAdActivity splash = (OpenAdActivity) clicked.get();
        waitIdle();
        assertTrue(GMMediationAdSdk.configLoadSuccess());
        // One child in the container is the loaded splash view; no started intent means the splash
        // keeps the screen until it is dismissed.
        assertEquals(1, splash.splashContainer.getChildCount());
        assertNull(nextStarted());

        // A click stores whether splashes may still show; leaving for the ad and coming back opens one login.
        splash.splashContainer.getChildAt(0).performClick();
        waitIdle();
        assertTrue(ConfigReader.preferences.getBoolean("splashIsShow", false));
        // Pause, stop, restart, start, resume replays the user going to the ad and coming back;
        // that return is what starts login.
        clicked.pause().stop().restart().start().resume();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A second poll finding nothing shows that the return opened login once only.
        assertNull(nextStarted());
        assertTrue(splash.isFinishing());

        // Left alone, the splash ends by itself; its skip control ends it at once.
        OpenAdActivity alone = (OpenAdActivity) launch(launcher());
        waitIdle();
        // Advancing the main looper six seconds is enough for an untouched splash to end by itself
        // and start login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(alone.isFinishing());
        OpenAdActivity skipped = (OpenAdActivity) launch(launcher());
        waitIdle();
        ArrayList<View> skip = new ArrayList<>();
        // The skip control is found by its visible text inside the splash container, the way the
        // user sees it.
        skipped.splashContainer.findViewsWithText(skip, "跳过", View.FIND_VIEWS_WITH_TEXT);
        skip.get(0).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
        // The reporter's log must hold the Splash events produced by the three runs above: show,
        // click, dismiss and skip.
        String log = AdEventReporter.getInstance().buildLog().toJSONString();
        assertTrue(log, log.contains("\"Splash\"") && log.contains("onAdShow") && log.contains("onAdClicked")
                && log.contains("onAdDismiss") && log.contains("onAdSkip"));

        // A failed load goes to login too.
        OpenAdActivity failed = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        // The load callback is built directly on a fresh screen, which feeds it a load failure
        // without any ad request.
        new SplashAdLoadCallback(failed).onSplashAdLoadFail(new AdError(1, "no fill"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A failed show loads once more; failing again, it goes to login.
        OpenAdActivity unshown = (OpenAdActivity) launch(launcher());
        waitIdle();
        // The first show failure triggers one more load and starts nothing; only the second
        // failure leads to login and finishes the splash.
        unshown.splashAdListener.onAdShowFail(new AdError(2, "not shown"));
        assertNull(nextStarted());
        unshown.splashAdListener.onAdShowFail(new AdError(2, "not shown"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(unshown.isFinishing());
    }

    @Test
    public void activation_storesConfigOrOffersRetry() throws Exception {
        // With activation refused, start() leaves LoginActivity behind a retry AlertDialog, and
        // the ad loader stays uninitialized.
        server.state.put("refuse_activation", true);
        LoginActivity login = (LoginActivity) start();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertFalse(AdViewLoader.isInitialized());

        server.state.put("refuse_activation", false);
        // The flag is cleared before the positive button is tapped, so the retry succeeds:
        // progress hides, login shows, and session and preferences hold the server's answer, i.e.
        // user 10001, login type 0, the server's token and the configured ad ids.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
        assertFalse(login.progressDialog.isShowing());
        assertEquals(View.VISIBLE, login.loginButton.getVisibility());
        assertTrue(AdViewLoader.isInitialized());
        UserSession session = UserSession.getInstance();
        assertEquals("10001", session.userId);
        assertEquals("0", session.loginType);
        assertEquals(server.state.getString("token"), session.token);
        assertEquals(1, ConfigReader.preferences.getInt("statistics", 0));
        assertTrue(ConfigReader.preferences.getBoolean("autoShowLuckRedPack", false));
        assertEquals("102001002", ConfigReader.preferences.getString("daily_draw_ad_id", ""));
        assertTrue(GMMediationAdSdk.configLoadSuccess());
        assertNotNull(WxAuthManager.getInstance(app).wxApi);

        // No reply at all fails the same way; a null context or callback is refused before any request.
        server.stop();
        login.initViews();
        waitIdle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != retry);
        // A null context reports failed 100002 to the listener; the request count taken between
        // the two calls shows that a null callback sends nothing either.
        BeldaFenSDK.init(null, listener);
        int requests = server.requests.size();
        BeldaFenSDK.init(app, null);
        waitIdle();
        assertEquals(List.of("failed 100002"), results);
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void realName_checksNameAndIdNumber() throws Exception {
        // certificationType 1 in the config turns on the real-name form and hides the login button
        // until the form passes.
        config().put("certificationType", "1");
        LoginActivity login = (LoginActivity) start();
        assertEquals(View.VISIBLE, login.certificationLayout.getVisibility());
        assertEquals(View.GONE, login.loginButton.getVisibility());
        EditText name = login.certificationNameInput;
        EditText idNumber = login.idNumberInput;

        // A Latin-letter name fails the name check: only the name box is cleared, and the id stays
        // as typed.
        name.setText("Tom");
        idNumber.setText("110101199003077777");
        login.certificationConfirmButton.performClick();
        waitIdle();
        assertEquals("", name.getText().toString());
        assertEquals("110101199003077777", idNumber.getText().toString());
        assertEquals("请正确输入您的真实姓名", ShadowToast.getTextOfLatestToast());

        // A five-digit id fails the id check, which clears only the id box and leaves the accepted
        // name.
        name.setText("张三");
        idNumber.setText("12345");
        login.certificationConfirmButton.performClick();
        waitIdle();
        assertEquals("", idNumber.getText().toString());
        assertEquals("请正确输入身份证号码", ShadowToast.getTextOfLatestToast());

        // An 18-character id ending in X passes with the name kept from before; the form hides,
        // whetherCertification is stored true, and login shows.
        idNumber.setText("11010119900307777X");
        login.certificationConfirmButton.performClick();
        waitIdle();
        assertEquals(View.GONE, login.certificationLayout.getVisibility());
        assertTrue(ConfigReader.preferences.getBoolean("whetherCertification", false));
        assertEquals(View.VISIBLE, login.loginButton.getVisibility());
    }

    @Test
    public void loginTypeZero_endsInGame() throws Exception {
        Activity login = start();
        // A stale token makes the login request fail with 100102, shown both as a toast and as the
        // SDK's failed status.
        UserSession.getInstance().token = "stale";
        login.findViewById(R.id.login).performClick();
        waitIdle();
        assertEquals("登录失败：100102", ShadowToast.getTextOfLatestToast());
        assertEquals("failed", BeldaFenSDK.getLoginStatus());

        // With the server's token restored, the click leads to the game and finishes login; open
        // id, first channel, coupons 1200 and pot 600 are stored from the server's login answer.
        UserSession.getInstance().token = server.state.getString("token");
        login.findViewById(R.id.login).performClick();
        Activity game = follow(login);
        assertEquals(AppActivity.class, game.getClass());
        assertTrue(login.isFinishing());
        assertEquals("u_10001", ConfigReader.preferences.getString("openId", ""));
        assertEquals("1001", ConfigReader.preferences.getString("first_channelid", ""));
        assertEquals(1200, ConfigReader.preferences.getInt("redarch", 0));
        assertEquals(600, AppConfig.getInstance().userInfo.savingPot);

        // With no server, ServerApi.login reports 100103, a different code from the token refusal
        // above.
        server.stop();
        ServerApi.login(login, listener);
        waitIdle();
        assertEquals(List.of("failed 100103"), results);
    }

    @Test
    public void wechat_loginAndBinding() throws Exception {
        // login_type 1 in the server state puts the login button on the WeChat authorization path.
        server.state.put("login_type", "1");
        LoginActivity login = (LoginActivity) start();
        // BeldaFenSDK.login restarts LoginActivity and hands the listener to WxAuthManager, where
        // the WeChat answer can reach it.
        BeldaFenSDK.login(listener);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(listener, WxAuthManager.getInstance(app).listener);

        login.loginButton.performClick();
        // Login is paused as the app leaves for WeChat; the next intent is the authorization
        // answer, asking for the snsapi_userinfo scope.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        Intent answer = nextStarted();
        assertEquals("snsapi_userinfo", answer.getStringExtra("scope"));
        // Launching the answer runs WXEntryActivity: it finishes, stores the code, and sets the
        // open id to wx_ followed by the code.
        Activity wx = launch(answer);
        waitIdle();
        assertTrue(wx.isFinishing());
        assertEquals(answer.getStringExtra("code"), ConfigReader.preferences.getString("code", ""));
        assertEquals("wx_" + answer.getStringExtra("code"), UserSession.getInstance().openId);
        // Only when login resumes does it go on to the game.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Denied and cancelled answers reach the listener.
        launch(new Intent(answer).putExtra("errCode", BaseResp.ErrCode.ERR_AUTH_DENIED));
        launch(new Intent(answer).putExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(List.of("failed 100107", "failed 100106"), results);
    }

    @Test
    public void bindDialog_bindsWechat() throws Exception {
        Activity game = startGame();
        assertFalse(AdViewLoader.isWechatBound());
        // The bind dialog shown over the game binds WeChat once the answer its button starts is
        // followed.
        DialogManager.showBindingWxDialog(game);
        ShadowDialog.getLatestDialog().findViewById(R.id.bindingWXButton).performClick();
        follow(game);
        assertTrue(AdViewLoader.isWechatBound());
    }

    @Test
    public void sdkLogin_forTheGame() throws Exception {
        // Before start() the SDK reports 100001; with login type 2 it reports 100101; with type 0
        // it succeeds.
        BeldaFenSDK.login(listener);
        Activity login = start();
        UserSession.getInstance().loginType = "2";
        BeldaFenSDK.login(listener);
        UserSession.getInstance().loginType = "0";
        BeldaFenSDK.login(listener);
        waitIdle();
        // After the third call settles, a fourth succeeds again without any new request, as the
        // unchanged count shows.
        int requests = server.requests.size();
        BeldaFenSDK.login(listener);
        assertEquals(List.of("failed 100001", "failed 100101", "success", "success"), results);
        assertEquals(requests, server.requests.size());
        assertEquals(LoginActivity.class, login.getClass());
    }
}

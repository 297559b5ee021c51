package com.game.qwppt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.game.net.ServerApi;
import gameserver.GameServer;

import com.beldafen.sdk.BeldaFenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way Android does: the stand-in server, the app's permissions granted, the
 * launcher started and each started activity followed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public GameServer server;
    public Application app;

    @Before
    public void startServer() {
        server = GameServer.start();
        System.setProperty("beldafen.server", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        waitIdle();
        server.stop();
        System.clearProperty("beldafen.server");
        // The SDK keeps its state in statics, which outlive Robolectric's application.
        for (String name : new String[]{"app.game.config.AppConfig", "app.game.session.UserSession",
                "app.wechat.ConfigReader", "app.game.report.AdEventReporter", "app.wechat.WxAuthManager",
                "app.ads.splash.SplashMinWindowConfig", "app.alrofen.AlroFenManager", "app.wechat.AdViewLoader",
                "com.beldafen.dialog.DialogManager", "com.beldafen.sdk.BeldaFenSDK",
                "com.bytedance.msdk.api.v2.GMMediationAdSdk"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || field.getType().isPrimitive() && Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof List) {
                    ((List<?>) value).clear();
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (!field.getType().isPrimitive() && !Modifier.isFinal(modifiers) && !(value instanceof android.os.Handler)) {
                    field.set(null, null);
                }
            }
        }
        BeldaFenSDK.setAutoShowLevelRedPack(true);
    }

    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper until the server requests have been answered and handled. */
    public void waitIdle() {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = ServerApi.executor.getActiveCount() > 0 || !ServerApi.executor.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            sleep(busy ? 20 : 5);
        }
    }

    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity an intent names, as Android would, and keeps its controller. */
    @SuppressWarnings("unchecked")
    public ActivityController<Activity> controller(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("screen: " + type.getName());
        return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
    }

    public Activity launch(Intent intent) throws ClassNotFoundException {
        return controller(intent).get();
    }

    /** Follows each activity the app starts until none is started any more; returns the last. */
    public Activity follow(Activity current) throws ClassNotFoundException {
        while (true) {
            waitIdle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            current = launch(next);
        }
    }

    /** What the home screen's icon sends. */
    public Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).setClassName(app, "com.beldafen.activity.OpenAdActivity");
    }

    /** The start: the launcher, with the permissions the app asks for granted, followed until it rests. */
    public Activity start() throws ClassNotFoundException {
        grantPermissions();
        return follow(launch(launcher()));
    }

    /** The start, then the user's tap on the login button: ends in the game activity. */
    public Activity startGame() throws ClassNotFoundException {
        Activity login = start();
        login.findViewById(com.beldafen.R.id.login).performClick();
        return follow(login);
    }
}

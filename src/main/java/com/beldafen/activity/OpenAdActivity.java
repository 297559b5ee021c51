/*
 * Runs the launch splash. It shows a full-screen poster and checks four runtime permissions, then
 * either loads a splash ad or goes straight to LoginActivity when the ad ids are empty or splash
 * display is switched off. Ad events arrive in splashAdListener, and dismiss, skip and a second
 * show failure all end in showLoginAndFinish, which saves the splash view's position in
 * SplashMinWindowConfig before leaving. The adShown, paused and adClicked flags, together with
 * wasStopped, let onResume move to login when the user comes back from a clicked ad.
 * SplashMinWindowListener later either shrinks the saved splash view into a corner mini window or
 * goes on to login.
 */
package com.beldafen.activity;

import app.game.report.AdEventReporter;
import app.ads.splash.SplashMinWindowAnimListener;
import app.ads.splash.SplashMinWindowConfig;
import app.sdk.splash.MinWindowAnimCallback;
import app.ads.SplashAdLoadCallback;
import app.wechat.AdViewLoader;
import app.wechat.ConfigReader;
import app.wechat.Logger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashMinWindowListener;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.beldafen.R;
import com.beldafen.sdk.BeldaFenSDK;

import java.lang.ref.SoftReference;

/**
 * 开屏广告页面，广告结束、跳过或无需展示时进入登录页面
 */
public class OpenAdActivity extends Activity {
    public FrameLayout splashContainer;//开屏广告展示区域
    public Context context = this;
    public GMSplashAd splashAd;
    public boolean wasStopped;//验证用户是否返回到应用

    /**
     * Sent alongside openAdId in every ad event report.
     */
    public String posId;
    /**
     * Read from the open_ad_id config value in startSplashOrLogin, passed to each new GMSplashAd
     * and sent with every event report; when empty, no splash load happens.
     */
    public String openAdId = null;


    public SplashMinWindowListener minWindowListener;

    /**
     * adShown, adClicked and paused together mark that a shown ad was tapped and the page lost
     * focus; onAdDismiss then holds back and onResume performs the move to login.
     */
    public boolean adShown = false;

    public boolean adClicked = false;

    public boolean paused = false;

    /**
     * Set by the first onAdShowFail and read by the next one to choose between reloading and
     * leaving.
     */
    public boolean showFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ad);
        Logger.log("进来了OpenAdActivity");
        splashContainer = findViewById(R.id.splash_container);

        // The poster is stretched to the exact screen pixel size, so its aspect ratio is not kept;
        // when loadAssetBitmap returns null the container keeps its layout background.
        Bitmap bitmap = AdViewLoader.loadAssetBitmap("image/poster.png", this);
        // 获取手机屏幕的分辨率
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // 如果背景图片不为空，则将其缩放为全屏
        if (bitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
            BitmapDrawable background = new BitmapDrawable(getResources(), scaledBitmap);
            splashContainer.setBackground(background);
        }

        // Stored before the intent check, so AdViewLoader has an application context even when
        // onCreate returns early.
        AdViewLoader.appContext = getApplicationContext();

        Intent intent = getIntent();
        // Without an intent the activity stays on the poster, with no ad load and no navigation.
        if (intent == null) {
            return;
        }

        // 获取所需的权限列表
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        };

        // 检查权限是否被允许
        boolean permissionsGranted = true;
        // Stops at the first missing permission; the request dialog is skipped only when all four
        // are granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
                break;
            }
        }

        // 如果已经有权限，直接进入开屏流程
        if (permissionsGranted) {
            startSplashOrLogin();
        } else {
            Logger.log("requestPermissions");
            // 申请缺失的权限
            String[] permissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(this, permissionArray, 123); // 123 是自定义的请求码
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) { // 确保是同一个请求码
            // Only the results at index 0 and 1 (storage and coarse location, in request order)
            // decide the outcome, and the fine location and phone state results are ignored. A
            // denial finishes the activity without reaching login.
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 前两个权限已授予，可以进行相关操作
                Logger.log("onRequestPermissionsResult granted");
                startSplashOrLogin();
            } else {
                // 权限未授予或请求被取消，结束页面
                Logger.log("onRequestPermissionsResult denied");
                finish();
            }
        }
    }


    public static boolean passFlag(OpenAdActivity activity, boolean flag) {
        return flag;
    }


    /**
     * Receives mini window callbacks for a splash ad. showInCurrent chooses between animating the
     * splash view inside the held activity and going straight to login. As an inner class it uses
     * the outer activity's context and application context.
     */
    public class SplashMinWindowListener implements GMSplashMinWindowListener {
        /**
         * A soft reference lets the activity be collected under memory pressure, so the callbacks
         * check get() before touching it.
         */
        public SoftReference<Activity> activityRef;
        public GMSplashAd splashAd;
        public View minWindowView;
        public boolean showInCurrent = false;

        public SplashMinWindowListener(Activity activity, GMSplashAd ad, View view, boolean shouldShowInCurrent) {
            activityRef = new SoftReference<>(activity);
            this.splashAd = ad;
            this.minWindowView = view;
            this.showInCurrent = shouldShowInCurrent;
        }

        @Override
        public void onMinWindowPlayFinish() {
            Logger.log("onMinWindowPlayFinish");
            // Runs only when the mini window belongs to the held activity: the stored ad reference
            // is dropped, and if the activity is still reachable, LoginActivity is started from it
            // and it is finished.
            if (showInCurrent) {
                SplashMinWindowConfig.getInstance(context).splashAdRef = null;
                if (activityRef.get() != null) {

                    // 获取LoginActivity的类对象
                    Class activityClass = AdViewLoader.loadClass("com.beldafen.activity.LoginActivity");

                    // If the LoginActivity class is missing, the method returns and the activity
                    // stays open with no navigation.
                    if (activityClass == null) {
                        Logger.log("没有找到 com.beldafen.activity.LoginActivity");
                        return;
                    }

                    Intent newIntent = new Intent(getApplicationContext(), activityClass);
                    activityRef.get().startActivity(newIntent);
                    activityRef.get().finish();
                }
            }
        }

        @Override
        public void onMinWindowStart() {
            Logger.log("onMinWindowStart");
            // The flag is set before the showInCurrent branch, so it is set in both cases;
            // loadSplashAd resets it to false.
            SplashMinWindowConfig.getInstance(context).minWindowShowing = true;
            if (showInCurrent) {
                Logger.log("onMinWindowStart mShowInCurrent true");
                if (activityRef.get() != null && this.splashAd != null && minWindowView != null) {
                    SplashMinWindowConfig config = SplashMinWindowConfig.getInstance(context);
                    ViewGroup contentView = activityRef.get().findViewById(android.R.id.content);
                    GMSplashAd ad = this.splashAd;
                    View splashView = minWindowView;
                    MinWindowAnimCallback animCallback = new MinWindowAnimCallback(this);
                    // 无法直接展示小窗时，将开屏视图缩放移动到小窗位置
                    if (ad != null && splashView != null && contentView != null && !ad.showWindowDirect(config.directShowRect, config.directShowListener)) {
                        // The SDK gives the mini window size in dp, which is converted to pixels
                        // and overwrites the config size; with fewer than two values, the config's
                        // existing size stays.
                        int[] minWindowSize = ad.getMinWindowSize();
                        if (minWindowSize != null && minWindowSize.length >= 2) {
                            config.minWindowWidth = AdViewLoader.dip2px(config.context, minWindowSize[0]);
                            config.minWindowHeight = AdViewLoader.dip2px(config.context, minWindowSize[1]);
                        }
                        // The screen location is captured before the view is removed from its
                        // parent, because reparenting moves it.
                        int[] splashLocation = new int[2];
                        splashView.getLocationOnScreen(splashLocation);
                        Context groupContext = contentView.getContext();
                        int viewWidth = splashView.getWidth();
                        int viewHeight = splashView.getHeight();
                        int groupWidth = contentView.getWidth();
                        int groupHeight = contentView.getHeight();
                        // A content view that has not been laid out yet reports 0, so the decor
                        // size recorded in showLoginAndFinish is used instead.
                        int parentWidth = groupWidth == 0 ? config.decorViewWidth : groupWidth;
                        int parentHeight = groupHeight == 0 ? config.decorViewHeight : groupHeight;
                        int minWidth = config.minWindowWidth;
                        // Scale factors shrink the full view to the mini window; for example, a
                        // 1080 px wide view and a 320 px window give scaleX = 320 / 1080 ≈ 0.296.
                        float scaleX = (float) minWidth / viewWidth;
                        int minHeight = config.minWindowHeight;
                        float scaleY = (float) minHeight / viewHeight;
                        // side 0 docks the window on the left at marginSide and any other value on
                        // the right. For example, parent 1080, margin 30 and window 320 give
                        // targetX = 1080 - 30 - 320 = 730; targetY keeps marginBottom below the
                        // window the same way.
                        float targetX = config.side == 0 ? config.marginSide : parentWidth - config.marginSide - minWidth;
                        float targetY = parentHeight - config.marginBottom - minHeight;
                        ViewParent parent = splashView.getParent();
                        // The view must leave its current parent first, since addView throws for a
                        // child that already has a parent.
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(splashView);
                        }
                        // Re-added at its current pixel size, so the animation starts from the
                        // size it had in the splash container.
                        contentView.addView(splashView, new FrameLayout.LayoutParams(viewWidth, viewHeight));
                        FrameLayout animLayout = new FrameLayout(groupContext);
                        // With the pivot at the top-left corner, scaling shrinks toward that
                        // corner, so x and y become the window's final top-left position.
                        // OvershootInterpolator with tension 0 eases out without overshooting.
                        splashView.setPivotX(0.0F);
                        splashView.setPivotY(0.0F);
                        // SplashMinWindowAnimListener gets the targets, the original screen
                        // location and a new FrameLayout for use when the animation ends.
                        splashView.animate().scaleX(scaleX).scaleY(scaleY).x(targetX).y(targetY).setInterpolator(new OvershootInterpolator(0.0F))
                                .setDuration(config.animDuration).setListener(new SplashMinWindowAnimListener(config, animCallback, splashView, contentView, targetX, splashLocation, targetY, animLayout));
                    }
                }
            } else {
                Logger.log("onMinWindowStart mShowInCurrent false");

                // When the mini window is not tied to this activity, the page leaves for login
                // right away.
                showLoginAndFinish();
            }
        }
    }


    /**
     * These static setters store the flag on the given activity and return the same value to the
     * caller.
     */
    public static boolean setAdShown(OpenAdActivity activity, boolean adShown) {
        activity.adShown = adShown;
        return adShown;
    }

    public static boolean setAdClicked(OpenAdActivity activity, boolean adClicked) {
        activity.adClicked = adClicked;
        return adClicked;

    }


    /**
     * Each callback reports its event with the ad's show eCPM when splashAd exists; dismiss, skip
     * and a repeated show failure lead to login.
     */
    public GMSplashAdListener splashAdListener = new GMSplashAdListener() {
        @Override
        public void onAdShow() {
            Logger.log("onAdShow开屏广告展示");
            if (splashAd != null) {
                AdEventReporter.getInstance().reportEvent("onAdShow", openAdId, posId, splashAd.getShowEcpm());
            }
        }

        @Override
        public void onAdShowFail(AdError adError) {
            Logger.log("onAdShowFail开屏广告展示失败");
            if (splashAd != null) {
                AdEventReporter.getInstance().reportEvent("onAdShowFail", openAdId, posId, splashAd.getShowEcpm());
            }
            // A show failure starts one fresh load; a second failure goes on to login.
            if (showFailed) {
                showLoginAndFinish();
            } else {
                showFailed = true;
                loadSplashAd(OpenAdActivity.this);
            }
        }

        @Override
        public void onAdClicked() {
            setAdClicked(OpenAdActivity.this, true);
            Logger.log("onAdClicked开屏广告被点击");
            if (splashAd != null) {
                AdEventReporter.getInstance().reportEvent("onAdClicked", openAdId, posId, splashAd.getShowEcpm());
                // The click stores the reporter's Splash switch as splashIsShow, which
                // startSplashOrLogin reads on a later launch to decide whether to load a splash ad
                // at all.
                ConfigReader.getInstance(OpenAdActivity.this.context).putBoolean("splashIsShow", AdEventReporter.getInstance().isEnabled("Splash"));
            }

        }

        @Override
        public void onAdDismiss() {
            Logger.log("onAdDismiss开屏广告倒计时结束关闭");
            if (splashAd != null) {
                AdEventReporter.getInstance().reportEvent("onAdDismiss", openAdId, posId, splashAd.getShowEcpm());
            }
            // After a click has taken the user away from the page, dismiss does not navigate;
            // onResume does it when the user returns.
            if (adShown && paused && adClicked) {
                return;
            }
            showLoginAndFinish();
        }

        @Override
        public void onAdSkip() {
            Logger.log("onAdSkip开屏广告点击跳过按钮");
            if (splashAd != null) {
                AdEventReporter.getInstance().reportEvent("onAdSkip", openAdId, posId, splashAd.getShowEcpm());
            }

            showLoginAndFinish();
        }
    };

    /**
     * Each call builds a new GMSplashAd bound to openAdId, so a reload after a show failure
     * replaces the earlier ad object; the load result goes to SplashAdLoadCallback.
     */
    public static void loadSplashAd(OpenAdActivity openAdActivity) {
        // Reset before each load; onMinWindowStart sets it back to true.
        SplashMinWindowConfig.getInstance(openAdActivity.context).minWindowShowing = false;

        openAdActivity.splashAd = new GMSplashAd(openAdActivity, openAdActivity.openAdId);
        openAdActivity.splashAd.setAdSplashListener(openAdActivity.splashAdListener);
        // The slot asks for an ad sized to the full screen in pixels, unmuted at full volume, with
        // preloading on.
        GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(openAdActivity), UIUtils.getScreenHeight(openAdActivity))
                .setSplashPreLoad(true)
                .setMuted(false)
                .setVolume(1f)
                .setTimeOut(3000)
                .setSplashButtonType(1)
                .setDownloadType(1)
                .setSplashShakeButton(true)
                .build();
        openAdActivity.splashAd.loadAd(adSlot, null, new SplashAdLoadCallback(openAdActivity));

    }


    /**
     * Both ids come from ConfigReader, and splashIsShow defaults to true when never stored; an
     * empty id or a false flag skips the ad entirely.
     */
    public void startSplashOrLogin() {
        openAdId = ConfigReader.getInstance(this).getString("open_ad_id");
        String appId = ConfigReader.getInstance(context).getString("ad_appid");
        Logger.log("加载开屏广告appId：" + appId);
        Logger.log("加载开屏广告openAdId：" + openAdId);

        boolean isEmptyAppId = TextUtils.isEmpty(appId);
        boolean isEmptyOpenAdId = TextUtils.isEmpty(openAdId);
        boolean splashIsShow = ConfigReader.preferences.getBoolean("splashIsShow", true);

        if (isEmptyAppId || isEmptyOpenAdId || !splashIsShow) {
            Logger.log("不走开屏加载广告逻辑");

            Class activityClass = AdViewLoader.loadClass("com.beldafen.activity.LoginActivity");

            if (activityClass == null) {
                Logger.log("没有找到 com.beldafen.activity.LoginActivity");
                return;
            }

            // isShow is set on this no-ad path before login starts.
            BeldaFenSDK.isShow = true;
            Intent newIntent = new Intent(getApplicationContext(), activityClass);
            startActivity(newIntent);
            finish(); // 结束当前 Activity

        } else {
            // The SDK is initialized right away, while the load is posted to the container's
            // queue, so it runs on a later pass of the main thread rather than inside onCreate.
            AdViewLoader.initSdk(this.context);
            // 如果 app id 和 open ad id 都不为空，且splashIsShow 为 true，证明为正常请求开屏流程;
            splashContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadSplashAd(OpenAdActivity.this);
                }
            });
        }
    }


    /**
     * Ad endings and lifecycle returns all funnel here.
     */
    public final void showLoginAndFinish() {
        if (splashAd != null) {
            // With a splash view in the container, the ad, the view's screen location and the
            // decor size are saved in SplashMinWindowConfig so the mini window can later animate
            // from where the splash was; with no view, only navigation happens.
            if (splashContainer != null && splashContainer.getChildCount() > 0) {
                // 记录开屏广告及其视图位置，供小窗展示使用
                SplashMinWindowConfig config = SplashMinWindowConfig.getInstance(context);
                GMSplashAd ad = this.splashAd;
                View splashView = splashContainer.getChildAt(0);
                View decorView = getWindow().getDecorView();
                config.splashAdRef = new SoftReference<>(ad);
                new SoftReference<>(splashView);
                splashView.getLocationOnScreen(config.splashViewLocation);
                config.decorViewWidth = decorView.getWidth();
                config.decorViewHeight = decorView.getHeight();
                config.initMinWindowData(config.context);
            }

        }
        Logger.log("mTTSplashAd：" + splashAd);
        Logger.log("mSplashContainer：" + splashContainer);
        Logger.log("mSplashContainer：" + splashContainer.getChildCount());
        // 获取LoginActivity的类对象
        Class activityClass = AdViewLoader.loadClass("com.beldafen.activity.LoginActivity");

        // If LoginActivity cannot be loaded, the method returns early and the activity is not
        // finished.
        if (activityClass == null) {
            Logger.log("没有找到 com.beldafen.activity.LoginActivity");
            return;
        }


        Intent newIntent = new Intent(getApplicationContext(), activityClass);
        startActivity(newIntent);
        // Zero resources turn off the transition animation, so login replaces the splash without a
        // visible switch.
        overridePendingTransition(0, 0);
        // The container is emptied only after its first child's location has been recorded above.
        splashContainer.removeAllViews();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also runs when the activity ends by other paths, such as a permission denial, so
        // the container is emptied either way.
        splashContainer.removeAllViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set here and read by onAdDismiss and onResume.
        this.paused = true;
    }

    @Override
    public void onResume() {
        // 判断 wasStopped 是否为 true
        if (wasStopped) {
            // 如果返回true，则跳转到登录页面
            showLoginAndFinish();
        } else if (adShown && paused && adClicked) {
            // Second case: a shown ad was clicked and the page paused without onStop, so
            // wasStopped is still false.
            showLoginAndFinish();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 在 Activity 被停止时设置标记
        wasStopped = true;
    }
}

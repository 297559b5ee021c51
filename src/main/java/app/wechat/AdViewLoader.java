/*
 * Static helpers that keep no state of their own beyond two static fields. The state checks read
 * the UserSession and AppConfig singletons, so each turns true only after activation, login or a
 * user-data fetch has filled them. buildParams combines manifest meta-data, package info and the
 * device-identifier library. initSdk and loadBannerAndFeed join ids stored in ConfigReader to the
 * ad SDK and to the ad managers held on BeldaFenSDK.
 */
package app.wechat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.sdk.BeldaFenSDK;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.io.InputStream;
import java.io.OutputStream;

import app.ads.manager.BannerManager;
import app.ads.manager.FeedManager;
import app.game.config.AppConfig;
import app.game.session.UserSession;

/**
 * The SDK's shared helpers: request parameters, app and login state, bitmaps and the ad SDK.
 */
public class AdViewLoader {
    public static Context appContext;
    public static Activity currentActivity;

    /**
     * The fields every request to the game's server starts with.
     */
    public static JSONObject buildParams(Context context) {
        JSONObject params = new JSONObject();
        // GAME_ID and CHANNEL_ID come from manifest meta-data through getMetaData, so a missing
        // entry is sent as an empty string rather than left out.
        params.put("game_id", getMetaData(context, "GAME_ID"));
        params.put("channel_id", getMetaData(context, "CHANNEL_ID"));
        params.put("package", context.getPackageName());
        try {
            // If package info cannot be found, version is left out of the object entirely rather
            // than set empty.
            params.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("android_id", DeviceIdentifier.getAndroidID(context));
        params.put("oaid", DeviceIdentifier.getOAID(context));
        params.put("guid", DeviceIdentifier.getGUID(context));
        params.put("imei", DeviceIdentifier.getIMEI(context));
        return params;
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns any meta-data type into text, so an integer meta-data value
                // of 42 comes back as "42". A missing key, a missing bundle or a failed lookup
                // gives the empty string.
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getGameName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static Class<?> loadClass(String name) {
        try {
            // Returns null instead of throwing when the class is absent, so callers must check the
            // result.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Activation hands out the session token.
     */
    public static boolean isInitialized() {
        // UserSession starts with an empty token, so a fresh process reads false until
        // ActivationCallback stores one.
        return !TextUtils.isEmpty(UserSession.getInstance().token);
    }

    public static boolean isLoggedIn() {
        // Only an exact "success" counts. The initial "" and every other value read as not logged
        // in.
        return "success".equals(UserSession.getInstance().loginState);
    }

    public static boolean hasUserData() {
        // userInfo.loginType starts null, so this stays false until some code sets it, even to an
        // empty string.
        return AppConfig.getInstance().userInfo.loginType != null;
    }

    public static boolean isWechatBound() {
        // The literal is the receiver, so a null loginType reads as false without throwing.
        return "1".equals(AppConfig.getInstance().userInfo.loginType);
    }

    public static boolean isActivityAlive(Activity activity) {
        // Both checks are needed: an activity that is finishing is not yet destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest. 16 dp at density 2.625 is 42.0 + 0.5,
        // giving 42. 90 dp at 1.5 is 135.5, giving 135.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Bitmap loadAssetBitmap(String path, Context context) {
        try (InputStream in = context.getAssets().open(path)) {
            // Null comes back both when the asset cannot be opened and when decodeStream cannot
            // decode it, since decodeStream returns null in that case.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap captureView(View view) {
        // A view not yet laid out has zero size, and createBitmap throws on a zero dimension, so
        // null is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view's current state into a full-size ARGB_8888 bitmap at 4 bytes per pixel,
        // so a 1080x1920 view takes about 8 MB.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean saveImageToGallery(Activity activity, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures");
        // The image goes into the shared Pictures collection through MediaStore, and a null URI
        // from insert means nothing was created.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // JPEG at quality 60. The result of compress is returned, and any exception while
            // opening or writing the stream gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the ad SDK with the configured ad_appid; a started SDK is left as it is.
     */
    public static void initSdk(Context context) {
        if (GMMediationAdSdk.configLoadSuccess()) {
            return;
        }
        // ad_appid is read from what ActivationCallback stored, so activation has to run before
        // this.
        String appId = ConfigReader.getInstance(context).getString("ad_appid");
        GMMediationAdSdk.initialize(context, new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(getGameName(context))
                .build());
    }

    /**
     * Shows the shared banner in bannerContainer and a feed ad for feed_ad_id in feedContainer,
     * each only when its flag is set.
     */
    public static void loadBannerAndFeed(FrameLayout bannerContainer, FrameLayout feedContainer, Activity activity, boolean showBanner, boolean showFeed) {
        BannerManager bannerManager = BeldaFenSDK.bannerAdManager;
        // The shared banner manager is created elsewhere. Here it is only pointed at the new
        // container and shown, not rebuilt.
        if (showBanner && bannerManager != null && bannerContainer != null) {
            bannerManager.container = bannerContainer;
            bannerManager.showAd();
        }
        String feedAdId = ConfigReader.getInstance(activity).getString("feed_ad_id");
        // Each call that passes these checks replaces BeldaFenSDK.adFeedManager with a new
        // manager. The container is set before loadAd because the load callback reads it.
        if (showFeed && feedContainer != null && !TextUtils.isEmpty(feedAdId)) {
            BeldaFenSDK.adFeedManager = new FeedManager(activity, feedAdId);
            BeldaFenSDK.adFeedManager.container = feedContainer;
            BeldaFenSDK.adFeedManager.loadAd();
        }
    }
}

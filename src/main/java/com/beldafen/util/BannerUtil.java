/*
 * Loads the screen size and banner placement ratios into the shared AlroFenManager singleton, and
 * passes banner show, dismiss and refresh calls on to that singleton. init is a fixed sequence: it
 * copies the display metrics, reads the bannerLocationConfig.json asset into one string, then
 * parses it and sets ratio fields key by key. The public methods add no state or checks of their
 * own. The only state involved is AlroFenManager's fields, so any code that later calls
 * getInstance sees what init wrote.
 */
package com.beldafen.util;

import app.alrofen.AlroFenManager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldafen.dialog.DialogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BannerUtil {
    /**
     * Fills AlroFenManager's screen size and placement ratios from the
     * bannerLocationConfig.json asset. A field keeps its prior value when its key is absent, the
     * asset cannot be read or parsing fails.
     */
    private static void init(Context context) {
        // Writes go to the process-wide singleton rather than to a local copy, so they persist
        // after this method returns.
        AlroFenManager alroFenManager = AlroFenManager.getInstance();
        Resources resources = context.getResources();
        // Screen size is copied before the asset is touched, so width and height are set even if
        // the JSON cannot be opened.
        if (resources != null) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics != null) {
                alroFenManager.widthPixels = displayMetrics.widthPixels;
                alroFenManager.heightPixels = displayMetrics.heightPixels;
            }
        }
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuffer jsonString = new StringBuffer();
        try {
            is = context.getAssets().open("bannerLocationConfig.json");
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String s = "";
            s = br.readLine();
            while (true) {
                jsonString.append(s);
                s = br.readLine();
                if (s == null) {
                    break;
                }
                // A newline is put in front of each line after the first, so lines "a" and "b"
                // become "a\nb" with no trailing newline.
                s = "\n" + s;
            }
            // The streams are closed here and again in finally; the finally pass is the one that
            // runs when open or readLine throws partway.
            br.close();
            isr.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }

        String text = jsonString.toString();
        // When nothing was read, parsing is skipped and every ratio field keeps its earlier value.
        if (!TextUtils.isEmpty(text)) {
            try {
                // Any exception in this block is caught as Throwable. Keys are applied from top to
                // bottom, so fields set before a failure keep their new values and later ones do
                // not change.
                JSONObject outSide = JSON.parseObject(text);
                if (outSide.containsKey("bannerMarginTop")) {
                    // The top-level bannerMarginTop value is stored as titleYRatio, read as a
                    // float.
                    alroFenManager.titleYRatio = outSide.getFloat("bannerMarginTop");
                }
                if (outSide.containsKey("inviteLocationPer")) {
                    // Each of the four location objects is optional and may hold X, Y, both or
                    // neither; a missing axis keeps its previous ratio.
                    JSONObject inviteObj = outSide.getJSONObject("inviteLocationPer");
                    if (inviteObj.containsKey("X")) {
                        alroFenManager.inviteXRatio = inviteObj.getFloat("X");
                    }
                    if (inviteObj.containsKey("Y")) {
                        alroFenManager.inviteYRatio = inviteObj.getFloat("Y");
                    }
                }
                if (outSide.containsKey("lotteryLocationPer")) {
                    JSONObject locationObj = outSide.getJSONObject("lotteryLocationPer");
                    if (locationObj.containsKey("X")) {
                        alroFenManager.lotteryXRatio = locationObj.getFloat("X");
                    }
                    if (locationObj.containsKey("Y")) {
                        alroFenManager.lotteryYRatio = locationObj.getFloat("Y");
                    }
                }
                if (outSide.containsKey("effectLocationPer")) {
                    JSONObject locationObj = outSide.getJSONObject("effectLocationPer");
                    if (locationObj.containsKey("X")) {
                        alroFenManager.effectXRatio = locationObj.getFloat("X");
                    }
                    if (locationObj.containsKey("Y")) {
                        alroFenManager.effectYRatio = locationObj.getFloat("Y");
                    }
                }
                if (outSide.containsKey("depositLocationPer")) {
                    JSONObject locationObj = outSide.getJSONObject("depositLocationPer");
                    if (locationObj.containsKey("X")) {
                        alroFenManager.depositXRatio = locationObj.getFloat("X");
                    }
                    if (locationObj.containsKey("Y")) {
                        alroFenManager.depositYRatio = locationObj.getFloat("Y");
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Showing, dismissing and refreshing the banner all go to the singleton with no extra checks.
     */
    public static void showBanner(Activity activity) {
        AlroFenManager.getInstance().show(activity);
    }

    public static void dismissBanner() {
        AlroFenManager.getInstance().dismiss();
    }

    public static void bannerSetText() {
        AlroFenManager.getInstance().refresh();
    }

    /**
     * Forwards redArch and walletCount unchanged to DialogManager.showDrawEndDialog.
     */
    public static void createFirstLoginDialog(int redArch, int walletCount, Activity activity) {
        DialogManager.showDrawEndDialog(redArch, walletCount, activity);
    }
}

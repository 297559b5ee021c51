/*
 * At process start, turns on Umeng logging and registers AppActivity as the SDK's main activity.
 * It then logs the SDK login status and every manifest meta-data entry along with its runtime
 * class.
 */
package com.game.qwppt;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.beldafen.sdk.BeldaFenSDK;
import com.umeng.commonsdk.UMConfigure;

import org.cocos2dx.javascript.AppActivity;

import java.util.Set;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.setLogEnabled(true);
        // The application context is passed, so the SDK gets a Context that outlives any single
        // Activity.
        BeldaFenSDK.setMainActivity(this.getApplicationContext(), AppActivity.class);

        Log.i("beldaFen", "login " + BeldaFenSDK.getLoginStatus());
        try {
            // GET_META_DATA is needed for the metaData bundle to be filled in.
            ApplicationInfo info = this
                    .getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
            Set<String> set = info.metaData.keySet();
            for (String s : set) {
                Object object = info.metaData.get(s);
                // The class is logged because manifest meta-data values can come back as Integer,
                // Boolean, Float or String.
                Log.i("fungamelog", "metaData " + s + " is " + object + " value class " + (object != null ? object.getClass() : "null"));
            }
        } catch (PackageManager.NameNotFoundException ne) {
            // If lookup of this app's own package fails, the meta-data dump is skipped and startup
            // continues.
            Log.e("beldafen", "error in read channel&game", ne);
        }
    }
}

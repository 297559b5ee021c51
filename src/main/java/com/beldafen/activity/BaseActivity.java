package com.beldafen.activity;

import android.app.Activity;

import com.beldafen.sdk.BeldaFenSDK;

/**
 * The SDK screens: closing one clears the one-screen guard so the next can open.
 */
public class BaseActivity extends Activity {
    @Override
    public void onDestroy() {
        super.onDestroy();
        BeldaFenSDK.reset();
    }
}

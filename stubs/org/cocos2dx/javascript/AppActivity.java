// Stand-in for the game's activity (the game engine is not here): it does what the game does with
// the SDK, preloading the ads and showing the head overlay.
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldafen.sdk.BeldaFenSDK;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        TextView text = new TextView(this);
        text.setText("Game");
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        setContentView(layout);
        BeldaFenSDK.loadRewardAd(this);
        BeldaFenSDK.showBanner(this);
    }
}

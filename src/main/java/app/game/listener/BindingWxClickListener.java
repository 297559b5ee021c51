/*
 * Button handler that starts a WeChat login through the WxAuthManager singleton, passing the
 * application context rather than the activity.
 */
package app.game.listener;

import android.app.Activity;
import android.view.View;

import app.wechat.WxAuthManager;

public class BindingWxClickListener implements View.OnClickListener {
    public final Activity activity;

    public BindingWxClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WxAuthManager.getInstance(activity.getApplicationContext()).login();
    }
}

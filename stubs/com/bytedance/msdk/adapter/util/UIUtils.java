// Stand-in for the ad mediation SDK's screen helper: the size of the screen the ads are laid out on.
package com.bytedance.msdk.adapter.util;

import android.content.Context;

public class UIUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

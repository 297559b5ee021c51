// Stand-in for the analytics SDK's event recorder (no analytics service here): it logs each event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId + " from " + context.getPackageName());
    }
}

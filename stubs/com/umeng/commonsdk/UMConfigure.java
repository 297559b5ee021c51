// Stand-in for the analytics SDK's configuration (no analytics service here): it only logs.
package com.umeng.commonsdk;

import android.util.Log;

public class UMConfigure {

    public static void setLogEnabled(boolean enabled) {
        Log.i("UMConfigure", "log enabled: " + enabled);
    }
}

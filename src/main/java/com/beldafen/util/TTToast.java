package com.beldafen.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class TTToast {
    /**
     * Callers include server reply threads, so the toast is posted to the main looper.
     */
    public static void show(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}

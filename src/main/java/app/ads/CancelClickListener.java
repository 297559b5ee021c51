/*
 * Dialog button handler that closes the dialog, then finishes the activity it was built with, so
 * that screen ends as well.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}

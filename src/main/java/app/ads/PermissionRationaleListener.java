/*
 * Dialog button handler that opens the system settings details page for this app's own package,
 * from which the user can change the app's permissions.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's settings page, where the refused permission can be granted.
 */
public class PermissionRationaleListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public PermissionRationaleListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uri.fromParts yields a package: URI naming this app, which the details-settings action
        // needs to know which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}

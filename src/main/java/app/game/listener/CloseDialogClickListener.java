/*
 * View click handler that only dismisses the dialog it was built with.
 */
package app.game.listener;

import android.app.Dialog;
import android.view.View;

public class CloseDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public CloseDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

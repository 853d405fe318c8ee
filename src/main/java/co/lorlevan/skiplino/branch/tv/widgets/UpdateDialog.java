package co.lorlevan.skiplino.branch.tv.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The version check's dialog. It cannot be cancelled: the user answers with one of its buttons,
 * and a null listener leaves that button out, as the required update does with "Later".
 */
public class UpdateDialog {

    private AlertDialog dialog;

    public void show(Activity activity, Context context, String title, String message,
                     View.OnClickListener laterListener, String laterText,
                     View.OnClickListener updateListener, String updateText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        if (laterListener != null) {
            builder.setNegativeButton(laterText, null);
        }
        if (updateListener != null) {
            builder.setPositiveButton(updateText, null);
        }
        if (activity.isFinishing()) {
            return;
        }
        dialog = builder.show();
        // Set after show, so a click runs the listener and the dialog closes only when it says so.
        if (laterListener != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(laterListener);
        }
        if (updateListener != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(updateListener);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

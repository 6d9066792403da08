/*
 * Builds and shows alert dialogs at once: a two-button confirm that forwards the chosen button to
 * a DialogCallback, and a one-button message.
 */
package net.soltalia.horn.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm and message dialogs.
 */
public class AlertUtils {

    /**
     * A yes/no dialog; the chosen button's callback runs.
     */
    public static void showConfirmDialog(Context context, String title, String message, String yes, String no,
            final DialogCallback yesCallback, final DialogCallback noCallback) {
        // Each button closes the dialog after running its callback; closing it with back runs
        // neither callback.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yesCallback.onChoice();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noCallback.onChoice();
                    }
                })
                .show();
    }

    public static void showMessage(Context context, String title, String message, String ok) {
        // A null listener means the OK button only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(ok, null).show();
    }
}

/*
 * Shows simple alert dialogs and runs the caller's Runnable for the button pressed; both methods
 * return right after show, so the caller carries on before the user answers.
 */
package cn.cyrono.util;

import android.app.Activity;
import android.app.AlertDialog;

public class DigUtil {

    public static void showConfirmationDialogOnlyOK(Activity activity, String title, String msg, Runnable ok) {
        // Not cancelable, so back and outside taps cannot dismiss it; pressing OK, and so
        // ok.run(), is the only way to close it.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ok.run())
                .show();
    }

    public static void showConfirmationDialog(Activity activity, String title, String msg, Runnable ok, Runnable cancel) {
        // This dialog stays cancelable: closing it with back or an outside tap runs neither ok nor
        // cancel.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ok.run())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> cancel.run())
                .show();
    }
}

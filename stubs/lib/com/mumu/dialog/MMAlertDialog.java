// Stand-in for com.mumu.dialog (MMAlertDialog), which no registry serves: a two-button confirm dialog built on
// android.app.AlertDialog.
package com.mumu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

public final class MMAlertDialog {
    private MMAlertDialog() {
    }

    /**
     * Shows title and msg with a cancel (negative) and a confirm (positive) button; an empty button text leaves
     * that button out. Returns the shown dialog, or null when there is no context to show it in.
     */
    public static AlertDialog showDialog(Context context, String title, String msg, String cancel, String confirm,
                                         boolean cancelable, DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnClickListener confirmListener) {
        if (context == null) {
            Log.w("MMAlertDialog", "no context, dialog not shown: " + title);
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, cancelListener);
        }
        if (!TextUtils.isEmpty(confirm)) {
            builder.setPositiveButton(confirm, confirmListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
}

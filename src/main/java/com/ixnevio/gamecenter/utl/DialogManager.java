/*
 * Keeps at most one progress dialog open through a static field. showProgress dismisses any
 * earlier dialog first, and dismiss clears the field, so a second dismiss does nothing.
 */
package com.ixnevio.gamecenter.utl;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time.
 */
public class DialogManager {

    private static ProgressDialog progressDialog;

    public static void showProgress(Context context, String message, boolean indeterminate, boolean cancelable) {
        dismiss();
        progressDialog = ProgressDialog.show(context, "", message, indeterminate, cancelable);
    }

    public static void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

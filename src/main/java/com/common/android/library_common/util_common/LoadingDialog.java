package com.common.android.library_common.util_common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.android.library_custom_dialog.CustomDialog;
import com.zigan.ttdtbz.R;

/**
 * The one app-wide loading spinner: show replaces the one that is up, dismiss closes it from any
 * thread.
 */
public class LoadingDialog {

    private static CustomDialog sDialog;

    public static synchronized void show(Activity activity, String message, boolean cancelable) {
        dismiss();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_base, null);
        ((TextView) view.findViewById(R.id.tv_loading_message)).setText(message);
        sDialog = new CustomDialog(activity, R.style.CustomDialogBase, view);
        sDialog.setCancelable(cancelable);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static synchronized void dismiss() {
        if (sDialog != null) {
            // Dialog.dismiss posts itself to the dialog's thread when called from another one.
            sDialog.dismiss();
            sDialog = null;
        }
    }
}

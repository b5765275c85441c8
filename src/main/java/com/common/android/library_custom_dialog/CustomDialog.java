package com.common.android.library_custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog that shows a given view as its whole content (built by DialogManager and LoadingDialog).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId, View contentView) {
        super(context, themeResId);
        setContentView(contentView);
    }
}

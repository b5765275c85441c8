/*
 * Builds a transparent, centered dialog in code with a spinner and one text line whose prefix
 * comes from the loading flag in the arguments. setProgress stores the value and writes it at once
 * if the text view exists. A value set before onCreateDialog is kept and shown when onCreateDialog
 * calls showText. createProgressArgs and createLoadingArgs differ only in that flag.
 */
package com.quateno.activity.wallpager;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Small overlay over the detail screens while a file downloads ("下载中 NN%") or a wallpaper loads.
 * Without arguments it shows the download wording, not cancelable.
 */
public class FG_ProgressViewShow extends DialogFragment {

    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_LOADING = "loading";
    private static final String ARG_DYNAMIC = "is_dynamic";
    private static final String ARG_CATEGORY = "category";

    private TextView textView;
    /**
     * Starts empty, so the text shows only its prefix until setProgress supplies a value.
     */
    private String progress = "";

    /** Download progress of a dynamic or static wallpaper of {@code category}. */
    public static Bundle createProgressArgs(boolean cancelable, boolean isDynamic, String category) {
        // loading false selects the download wording in showText.
        return args(cancelable, false, isDynamic, category);
    }

    /** Loading a dynamic or static wallpaper of {@code category}. */
    public static Bundle createLoadingArgs(boolean cancelable, boolean isDynamic, String category) {
        return args(cancelable, true, isDynamic, category);
    }

    private static Bundle args(boolean cancelable, boolean loading, boolean isDynamic, String category) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_CANCELABLE, cancelable);
        bundle.putBoolean(ARG_LOADING, loading);
        bundle.putBoolean(ARG_DYNAMIC, isDynamic);
        bundle.putString(ARG_CATEGORY, category);
        return bundle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // A missing bundle or key makes the dialog not cancelable, so back press and outside
        // touches leave it open.
        setCancelable(args.getBoolean(ARG_CANCELABLE, false));
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Padding in pixels, not dp.
        content.setPadding(48, 48, 48, 48);
        content.addView(new ProgressBar(requireContext()));
        textView = new TextView(requireContext());
        textView.setTextColor(Color.WHITE);
        content.addView(textView);
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            // Clears the window background so that only the spinner and text show over the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Called after textView is created, so a progress set before the dialog existed appears
        // now.
        showText();
        return dialog;
    }

    /** The progress as text, e.g. "42%". */
    public void setProgress(String progress) {
        this.progress = progress;
        showText();
    }

    private void showText() {
        // setProgress can run before onCreateDialog; then only the field is updated and the text
        // is written later.
        if (textView == null) {
            return;
        }
        boolean loading = getArguments() != null && getArguments().getBoolean(ARG_LOADING);
        // E.g. progress "42%" with loading false shows the download prefix, a space, then "42%".
        textView.setText((loading ? "加载中 " : "下载中 ") + progress);
    }
}

/*
 * Builds dialogs from one base layout. setStyle stores a style in a static field that every
 * instance shares. createDialog inflates the layout, applies that style's colours and icons, and
 * shows only the parts it is given. Each button it wires runs its listener and then dismisses the
 * dialog. Each getInstance call makes a new instance, so only the style outlives it.
 */
package com.common.android.library_common.util_common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.library_custom_dialog.CustomDialog;
import com.zigan.ttdtbz.R;

/**
 * Builds the app's dialogs in the style set once by the main activity.
 */
public class DialogManager {

    /**
     * Static, so a style set through one instance applies to dialogs built later through any
     * other; until setStyle runs it is null and the layout's own colours stay.
     */
    private static DialogStyle sStyle;

    private final Context mContext;

    private DialogManager(Context context) {
        mContext = context;
    }

    /**
     * The style is shared; the dialogs are built on the given (activity) context.
     */
    public static DialogManager getInstance(Context context) {
        // A new object each call that holds only the context.
        return new DialogManager(context);
    }

    public void setStyle(DialogStyle style) {
        sStyle = style;
    }

    /**
     * Every part is optional: a null text hides its view, a null {@code alert} shows no icon
     * (true the style's alert icon, false its info icon), a button dismisses the dialog after
     * its listener ran.
     */
    public CustomDialog createDialog(String title, String message, Boolean alert, String positiveText,
                                     String negativeText, View contentView,
                                     final View.OnClickListener positiveListener,
                                     final View.OnClickListener negativeListener) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_base, null);
        final CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialogBase, root);
        ImageView icon = root.findViewById(R.id.iv_dialog_icon);
        TextView titleView = root.findViewById(R.id.tv_dialog_title);
        TextView messageView = root.findViewById(R.id.tv_dialog_message);
        TextView positiveView = root.findViewById(R.id.tv_dialog_positive);
        TextView negativeView = root.findViewById(R.id.tv_dialog_negative);
        // With no style, colours come from the layout and the icon falls back to the platform
        // alert and info drawables.
        if (sStyle != null) {
            root.setBackgroundColor(sStyle.backgroundColor);
            titleView.setTextColor(sStyle.primaryColor);
            messageView.setTextColor(sStyle.secondaryColor);
            positiveView.setTextColor(sStyle.accentColor);
            negativeView.setTextColor(sStyle.secondaryColor);
        }
        // Null leaves the icon as the layout has it; this is the only place the icon is made
        // visible.
        if (alert != null) {
            icon.setImageResource(alert
                    ? (sStyle != null ? sStyle.alertIcon : android.R.drawable.ic_dialog_alert)
                    : (sStyle != null ? sStyle.infoIcon : android.R.drawable.ic_dialog_info));
            icon.setVisibility(View.VISIBLE);
        }
        showText(titleView, title);
        showText(messageView, message);
        // Extra content goes into the content frame at full width and its own height.
        if (contentView != null) {
            ((FrameLayout) root.findViewById(R.id.fl_dialog_content)).addView(contentView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A button with empty text keeps its layout state and gets no click handler; one with text
        // but a null listener just dismisses.
        setButton(dialog, positiveView, positiveText, positiveListener);
        setButton(dialog, negativeView, negativeText, negativeListener);
        return dialog;
    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so both leave the view untouched.
     */
    private static void showText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private static void setButton(final CustomDialog dialog, TextView button, String text,
                                  final View.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        showText(button, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismiss comes after the listener, so the listener runs while the dialog is still
                // showing.
                dialog.dismiss();
            }
        });
    }
}

package com.quateno.activity.wallpager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup under the "more" button of the detail screens naming the wallpaper's author. A tap on it
 * runs {@code onClick} (when given) and closes it.
 */
public class AuthorPopupWindow extends PopupWindow {

    public AuthorPopupWindow(Activity activity, String author, final View.OnClickListener onClick) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView text = new TextView(activity);
        text.setText("作者：" + (TextUtils.isEmpty(author) ? "佚名" : author));
        text.setTextColor(Color.WHITE);
        text.setPadding(32, 24, 32, 24);
        text.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.onClick(v);
            }
            dismiss();
        });
        setContentView(text);
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}

/*
 * Builds a bottom-aligned dialog in code with three text options: two call share with a WeChat
 * screen name, and the third only closes the dialog. share reads the title, description and link
 * from the arguments and starts a plain-text ACTION_SEND intent aimed at that screen by an
 * explicit component. When no such activity exists, a toast is shown instead. The dialog closes
 * after every share attempt.
 */
package com.quateno.activity.my;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.common.android.library_common.util_common.ToastUtil;

/**
 * Share sheet: sends a title, a description and a link to a WeChat friend or to the WeChat
 * timeline through the system's share intent (WeChat's own SDK is not part of the app).
 */
public class FG_WeixinShare extends DialogFragment {

    private static final String ARG_TITLE = "share_title";
    private static final String ARG_DESC = "share_desc";
    private static final String ARG_IMAGE_URL = "share_image_url";
    private static final String ARG_URL = "share_url";

    /**
     * Explicit component parts: the package plus the activity class for each share screen; if
     * either does not resolve, startActivity throws ActivityNotFoundException.
     */
    static final String WEIXIN_PACKAGE = "com.tencent.mm";
    static final String FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    static final String TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * Keys read back in share; any value may be null.
     */
    public static Bundle createArguments(String title, String desc, String imageUrl, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_DESC, desc);
        bundle.putString(ARG_IMAGE_URL, imageUrl);
        bundle.putString(ARG_URL, url);
        return bundle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(option("微信好友", v -> share(FRIEND_UI)));
        content.addView(option("朋友圈", v -> share(TIMELINE_UI)));
        content.addView(option("取消", v -> dismissAllowingStateLoss()));
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(content);
        // getWindow can be null, so the gravity is set only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    private TextView option(String text, View.OnClickListener onClick) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // The padding is in pixels, not dp, so the row height varies with screen density.
        view.setPadding(0, 36, 0, 36);
        view.setOnClickListener(onClick);
        return view;
    }

    private void share(String weixinScreen) {
        // Without arguments an empty bundle is used, so each getString returns null and the text
        // becomes "null null".
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setComponent(new ComponentName(WEIXIN_PACKAGE, weixinScreen));
        intent.putExtra(Intent.EXTRA_SUBJECT, args.getString(ARG_TITLE));
        // Description and link are joined by one space, e.g. description D and link U give "D U".
        intent.putExtra(Intent.EXTRA_TEXT, args.getString(ARG_DESC) + " " + args.getString(ARG_URL));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(requireContext(), "请先安装微信");
        }
        // Runs after a started share and after the toast alike.
        dismissAllowingStateLoss();
    }
}

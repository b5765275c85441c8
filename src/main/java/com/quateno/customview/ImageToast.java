package com.quateno.customview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.android.library_common.application.BaseApplication;

/**
 * A toast that shows a picture instead of text, in the middle of the screen.
 */
public class ImageToast {

    public static Toast show(int drawableRes) {
        Context context = BaseApplication.getContext();
        ImageView image = new ImageView(context);
        image.setImageResource(drawableRes);
        Toast toast = new Toast(context);
        toast.setView(image);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }
}

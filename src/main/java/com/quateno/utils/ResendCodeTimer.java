/*
 * Drives a resend button's TextView through a countdown: each tick disables clicks and shows the
 * whole seconds left, and onFinish restores the 重新获取 label and clicking.
 */
package com.quateno.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * @Description 重新获取-倒计时工具类，倒计时期间按钮不可点击
 */
public class ResendCodeTimer extends CountDownTimer {
    private TextView textView;
    public ResendCodeTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取");
        textView.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division truncates, so 59,999 ms left shows "59s".
        textView.setText(millisUntilFinished / 1000 + "s");
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Covers indexes 0 to 2 exclusive: "59s" turns "59" red and "9s" turns both characters
        // red. The text always has at least two characters.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}

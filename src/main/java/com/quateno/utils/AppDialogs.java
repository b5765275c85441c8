/*
 * Builds and shows the app's dialogs: a bottom offer sheet, network-error, progress, ad-count,
 * unlock, success and purchase prompts. Each method inflates a layout, fills its texts by the
 * caller's arguments or by the AppStateManager device-group flag and the "isVip" value in the
 * "USER_INFO" preferences, and shows it. Most then return it. Button taps are passed to a
 * DialogActionListener or UnlockDialogListener with the dialog itself. The listener decides
 * whether to dismiss; only close icons and a few confirm buttons dismiss directly. Native ads are
 * loaded into a dialog's ad container only for users who are not VIP.
 */
package com.quateno.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.fragment.utils.AdConstants;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.quateno.ttldx.AppStateManager;
import com.zigan.ttdtbz.R;

public class AppDialogs {

    /**
     * Shows a full-width sheet pinned to the bottom of the screen and returns it. The window
     * gravity and layout are set before show so it opens at that size. Views are found through the
     * dialog, which works because the content view was set above.
     */
    public static Dialog showMainBottomDialog(Context context, String price, String originalPrice, DialogActionListener itemClick) {
        Dialog mDialog = new Dialog(context, R.style.DialogTheme);
        View mView = View.inflate(context, R.layout.dialog_bottom, null);
        mDialog.setContentView(mView);
        Window mWindow = mDialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();

        TextView hintTv = mDialog.findViewById(R.id.main_dialog_hint_tv);
        TextView topHintTv = mDialog.findViewById(R.id.main_dialog_top_hint_tv);
        TextView receiveTv = mDialog.findViewById(R.id.main_dialog_receive_tv);
        TextView timeLimitTv = mDialog.findViewById(R.id.main_dialog_time_limit_tv);
        TextView priceTv = mDialog.findViewById(R.id.main_dialog_price_tv);

        // The special device group gets a paid offer built from the caller's price and struck-out
        // original price. Everyone else gets a free-gift text with a fixed struck-out value.
        if (AppStateManager.getInstance().isSpecialDeviceGroup()) {

            topHintTv.setText(context.getString(R.string.main_dialog_hint_text));
            timeLimitTv.setVisibility(View.VISIBLE);
            priceTv.setVisibility(View.VISIBLE);

            timeLimitTv.setText("限时优惠 " + price + "元");
            priceTv.setText("价值" + originalPrice + "元");
            // setFlags replaces the whole paint flag set with strikethrough alone, dropping
            // anti-aliasing; the next line turns it back on.
            priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceTv.getPaint().setAntiAlias(true);
            hintTv.setText(context.getString(R.string.main_dialog_pay_user_hint_text));
            receiveTv.setText("立即购买");
        } else {
            timeLimitTv.setVisibility(View.GONE);
            priceTv.setVisibility(View.GONE);

            hintTv.setText(context.getString(R.string.main_dialog_free_user_hint_text));
            // Offsets 10 to 14 cover the last four characters "9.9元" after the newline at offset
            // 7, so only the price is struck through.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("免费赠送VIP\n价值9.9元");
            stringBuilder.setSpan(new StrikethroughSpan(), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            topHintTv.setText(stringBuilder);
            receiveTv.setText("免费领取");
        }
        // Writes true under this key each time the sheet opens, whichever branch ran.
        AppPreferences.getInstance().putBoolean("is_show_main_bottom_dialog", true);

        // The close icon dismisses without telling the listener.
        mDialog.findViewById(R.id.main_dialog_close_iv).setOnClickListener(view -> mDialog.dismiss());

        View.OnClickListener receiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receive button reports onQuit, not onRetry, and leaves dismissing to the
                // listener.
                itemClick.onQuit(mDialog);
            }
        };

        mDialog.findViewById(R.id.main_dialog_receive_tv).setOnClickListener(receiveClickListener);

        return mDialog;
    }

    /**
     * A weak signal offers only retry; no signal also shows a quit button. Either button goes to
     * the listener with the dialog.
     */
    public static Dialog showNetworkAnomalyDialog(Context context, boolean isWeak, DialogActionListener itemClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_network_anomaly, null);
        Dialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme).setView(view).create();
        TextView titleTv = view.findViewById(R.id.title_tv);
        ImageView iconIv = view.findViewById(R.id.network_iv);
        TextView messageTv = view.findViewById(R.id.network_status_tv);
        TextView okTv = view.findViewById(R.id.retry_tv);
        TextView cancelTv = view.findViewById(R.id.quit_tv);

        if (isWeak) {
            titleTv.setText("网络信号差");
            iconIv.setImageResource(R.drawable.ic_network_anomaly);
            messageTv.setText("检测到你的网络状态不佳");
            cancelTv.setVisibility(View.GONE);
        } else {
            titleTv.setText("无网络信号");
            iconIv.setImageResource(R.drawable.ic_no_network);
            messageTv.setText("检测到你无网络信号");
            cancelTv.setVisibility(View.VISIBLE);
            cancelTv.setOnClickListener(v -> itemClick.onQuit(dialog));
        }

        okTv.setOnClickListener(v -> itemClick.onRetry(dialog));

        // Cancelable is turned off after show, and the key listener below also eats the first back
        // press. Outside taps and back therefore do not close it; only the listener can.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        });
        return dialog;
    }

    /**
     * Shows a non-cancelable indeterminate spinner with the given message; the caller must dismiss
     * the returned dialog.
     */
    public static MaterialDialog showMessageDialog(Context context, String message) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
        dialog.setCancelable(false);
        // True for back with repeat count 0 consumes that press; other keys go on to default
        // handling.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
        return dialog;
    }

    /**
     * Returns nothing, and everything is built inside the try. Any failure, such as a zero total,
     * is printed and no dialog appears.
     */
    public static void showVipAdCountDialog(Activity activity, int alreadyShowCount, int totalShowCount, DialogActionListener itemClick) {
        EventReporter.onEvent("free_vip_result_popup_show_2");
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_vip_ad_count, null);

        try {
            Dialog alertDialog = new AlertDialog.Builder(activity, R.style.DialogTheme).setView(inflate).create();

            TextView alreadyShowTv = inflate.findViewById(R.id.dialog_already_show_tv);
            TextView residueShowTv = inflate.findViewById(R.id.dialog_residue_show_tv);
            ImageView closeIv = inflate.findViewById(R.id.dialog_close_iv);
            TextView againTv = inflate.findViewById(R.id.again_tv);
            TextView alreadyRemoveAdTv = inflate.findViewById(R.id.already_remove_ad_tv);
            RelativeLayout adContainer = inflate.findViewById(R.id.dialog_ad_rl);

            // Integer division rounds down: 2 of 3 gives 66. A total of 0 throws
            // ArithmeticException, which the catch below swallows.
            ProgressBar progressBar = inflate.findViewById(R.id.dialog_progress_bar);
            // The share of the total watched, on a bar of 100.
            progressBar.setProgress(alreadyShowCount * 100 / totalShowCount);

            // Until the counts match, the dialog shows watched and remaining counts with a retry
            // button and may show an ad. At equal counts it shows the completion text and its
            // button reports onQuit.
            if (alreadyShowCount != totalShowCount) {
                alreadyShowTv.setText(String.format(activity.getString(R.string.vip_count_dialog_already_show_text),
                        String.valueOf(alreadyShowCount)));

                String residueAdHintText = String.format(activity.getString(R.string.vip_count_dialog_residue_show_text),
                        String.valueOf(totalShowCount - alreadyShowCount));
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(residueAdHintText);
                // Colours offsets 2 and 3 of the formatted resource text. A text shorter than four
                // characters throws and is caught below.
                stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_fe4660)),
                        2, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                residueShowTv.setText(stringBuilder);

                againTv.setText(activity.getText(R.string.vip_count_dialog_again_show_text));
                alreadyRemoveAdTv.setText("成为VIP会员，全天免广告");

                againTv.setOnClickListener(view -> itemClick.onRetry(alertDialog));

                // VIP state is read from the "USER_INFO" preferences, false when absent. Only
                // non-VIP users get the native ad.
                boolean isVip = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO").getBoolean("isVip", false);
                if (!isVip) {
                    AdHelper.showNativeExpressAd(activity, adContainer, AdConstants.DIALOG_NATIVE_AD);
                }
            } else {
                alreadyShowTv.setText(activity.getText(R.string.vip_count_dialog_acquire_vip_hint_text));
                residueShowTv.setText(String.format(activity.getString(R.string.vip_count_dialog_good_hint_text),
                        String.valueOf(totalShowCount)));
                againTv.setText(activity.getText(R.string.vip_count_dialog_receive_vip_hint_text));
                alreadyRemoveAdTv.setText("哇哦，广告已去除～");

                againTv.setOnClickListener(view -> itemClick.onQuit(alertDialog));
            }

            // Close just dismisses; the listener is not told.
            closeIv.setOnClickListener(view -> {
                alertDialog.dismiss();
            });

            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the unlock prompt, loads an ad for non-VIP users and returns the shown dialog. The
     * three buttons map to onCloseClick, onAdUnlock and onReceiveClick. isDownload only changes
     * wording between download and set.
     */
    public static Dialog showUnlockDialog(Context context, String price, String originalPrice, boolean isDownload, UnlockDialogListener itemClick) {
        EventReporter.onEvent("details_page_unlock_show_2");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_unlock, null);
        Dialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme).setView(view).create();

        TextView hintTv = view.findViewById(R.id.unlock_dialog_hint_tv);
        TextView hint2Tv = view.findViewById(R.id.unlock_dialog_hint2_tv);
        ImageView closeIv = view.findViewById(R.id.unlock_dialog_close_iv);
        ImageView vipIv = view.findViewById(R.id.dialog_unlock_vip_iv);
        TextView againTv = view.findViewById(R.id.again_tv);
        TextView saleTagTv = view.findViewById(R.id.sale_tag_tv);
        TextView freeTagTv = view.findViewById(R.id.free_tag_tv);
        TextView freeReceiveTv = view.findViewById(R.id.free_receive_tv);
        LinearLayout againLl = view.findViewById(R.id.again_ll);
        ConstraintLayout receiveLl = view.findViewById(R.id.receive_ll);
        RelativeLayout adLayout = view.findViewById(R.id.dialog_ad_rl);

        // The special device group gets a paid VIP offer with no countdown. Others get an
        // ad-unlock prompt that fires onAdUnlock by itself after five seconds.
        if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
            if (isDownload) {
                hintTv.setText("成为VIP会员即可下载");
            } else {
                hintTv.setText("成为VIP会员即可设置");
            }
            hint2Tv.setText("VIP会员享受更多精美壁纸，全部免费使用");
            againTv.setText("获取VIP会员");
            // The originalPrice argument fills the yearly sale tag and price fills the single-item
            // line.
            saleTagTv.setText("特惠" + originalPrice + "元/年");
            saleTagTv.setVisibility(View.VISIBLE);
            freeReceiveTv.setText("或" + price + "元购买单张内容");
            freeReceiveTv.setTextColor(ContextCompat.getColor(context, R.color.color_fe4660));
            hint2Tv.setTextColor(ContextCompat.getColor(context, R.color.color_333333));

            closeIv.setOnClickListener(view1 -> itemClick.onCloseClick(dialog));
            againLl.setOnClickListener(view1 -> itemClick.onAdUnlock(dialog));
            receiveLl.setOnClickListener(view1 -> itemClick.onReceiveClick(dialog));
            // Returns true for every key, so none reach default handling and back never dismisses
            // on its own. A first back press is turned into onCloseClick.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    itemClick.onCloseClick(dialog);
                }
                return true;
            });
        } else {
            // Counts down five seconds, then starts the ad unlock on its own
            CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adds one to the whole seconds left so the label rounds up. 4,300 ms left
                    // shows 5 and 1,200 ms shows 2, so 0 is never shown while time remains.
                    String hintStr = String.valueOf((int) (millisUntilFinished / 1000) + 1);
                    hintTv.setText(hintStr + "秒后自动观看广告解锁");
                }

                @Override
                public void onFinish() {
                    // Fires with the dialog even if the listener has not dismissed it.
                    itemClick.onAdUnlock(dialog);
                }
            };

            // Starts before the dialog is shown. Only the three buttons and a first back press
            // cancel it, so a tap outside must not dismiss the dialog.
            countDownTimer.start();
            dialog.setCanceledOnTouchOutside(false);
            if (isDownload) {
                hint2Tv.setText("观看完整视频即可下载成功");
            } else {
                hint2Tv.setText("观看完整视频即可设置成功");
            }
            hint2Tv.setTextColor(ContextCompat.getColor(context, R.color.color_333333_60));
            vipIv.setVisibility(View.VISIBLE);
            againTv.setText("看广告解锁");
            freeTagTv.setVisibility(View.VISIBLE);
            freeReceiveTv.setText("会员免广告");

            closeIv.setOnClickListener(view1 -> {
                countDownTimer.cancel();
                itemClick.onCloseClick(dialog);
            });

            againLl.setOnClickListener(view1 -> {
                countDownTimer.cancel();
                itemClick.onAdUnlock(dialog);
            });

            receiveLl.setOnClickListener(view1 -> {
                countDownTimer.cancel();
                itemClick.onReceiveClick(dialog);
            });


            // Same as the other branch, but it also cancels the countdown so onAdUnlock cannot
            // fire after close.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    countDownTimer.cancel();
                    itemClick.onCloseClick(dialog);
                }
                return true;
            });
        }

        // Reports the close event on every dismissal, including ones the listener makes after a
        // button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EventReporter.onEvent("details_page_unlock_shut_down_2");
            }
        });

        // Unlike the success dialog, the ad here depends only on VIP state, not on the device
        // group.
        boolean isVip = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO").getBoolean("isVip", false);
        if (!isVip) {
            AdHelper.showNativeExpressAd(context, adLayout, AdConstants.DIALOG_NATIVE_AD);
        }

        dialog.show();
        return dialog;
    }

    /**
     * mode 1, 2 and 3 pick the favourite, set and download titles. Any other value keeps the
     * layout's title. Only mode 2 reports an event on dismiss.
     */
    public static Dialog showWallpaperDownloadSuccessDialog(Context context, int mode, boolean isContinue, DialogActionListener itemClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wallpaper_download_success, null);
        Dialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme).setView(view).create();

        TextView titleTv = view.findViewById(R.id.success_title_tv);
        TextView changeTv = view.findViewById(R.id.change_tv);
        ImageView closeIv = view.findViewById(R.id.dialog_close_iv);
        RelativeLayout adContainer = view.findViewById(R.id.dialog_ad_rl);

        switch (mode) {
            case 1:
                titleTv.setText("收藏成功");
                break;
            case 2:
                titleTv.setText("设置成功");
                dialog.setOnDismissListener(dialog1 -> EventReporter.onEvent("details_page_set_wallpaper_successful_quit_2"));
                break;
            case 3:
                titleTv.setText("下载成功");
                break;
            default:
                break;
        }

        // isContinue chooses both the button text and the callback: onRetry when true, onQuit when
        // false.
        if (isContinue) {
            changeTv.setText("查看精美壁纸");
            changeTv.setOnClickListener(view1 -> itemClick.onRetry(dialog));
        } else {
            changeTv.setText("换个精美头像");
            changeTv.setOnClickListener(view1 -> itemClick.onQuit(dialog));
        }

        // The ad is shown only when the device is outside the special group and the user is not
        // VIP.
        boolean isNotVip = !AppStateManager.getInstance().isSpecialDeviceGroup() && !new SPreferenceManager(BaseApplication.getContext(), "USER_INFO").getBoolean("isVip", false);
        if (isNotVip) {
            AdHelper.showNativeExpressAd(context, adContainer, AdConstants.SUCCESS_DIALOG_NATIVE_AD);
        }

        closeIv.setOnClickListener(view1 -> dialog.dismiss());

        dialog.show();
        return dialog;
    }

    /**
     * The time argument is prepended to the credited text. Both the button and the close icon only
     * dismiss; nothing is reported.
     */
    public static Dialog showBuyVipSuccessDialog(Context context, String time) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_buy_vip_success, null);
        Dialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme).setView(view).create();

        TextView receiveTv = view.findViewById(R.id.receive_tv);
        TextView hintTv = view.findViewById(R.id.hint_tv);
        ImageView closeIv = view.findViewById(R.id.dialog_close_iv);

        receiveTv.setText(time + "已到账");
        receiveTv.setOnClickListener(view1 -> dialog.dismiss());

        closeIv.setOnClickListener(view1 -> dialog.dismiss());

        dialog.show();
        return dialog;
    }


    /**
     * The title takes the resource text and enlarges and colours offsets 5 to 8. This runs outside
     * any catch, so a title shorter than nine characters throws from this method.
     */
    public static Dialog showBuyVipCancelDialog(Context context, DialogActionListener itemClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_buy_vip_cancel, null);
        Dialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme).setView(view).create();

        TextView titleTv = view.findViewById(R.id.title_tv);
        TextView receiveTv = view.findViewById(R.id.receive_tv);
        ImageView closeIv = view.findViewById(R.id.dialog_close_iv);


        String title = context.getString(R.string.pay_cancel_dialog_title_text);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(title);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fe4660));
        stringBuilder.setSpan(sizeSpan, 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(colorSpan, 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleTv.setText(stringBuilder);

        // The receive button reports onRetry; close dismisses without telling the listener.
        receiveTv.setOnClickListener(view1 -> itemClick.onRetry(dialog));
        closeIv.setOnClickListener(view1 -> dialog.dismiss());

        dialog.show();
        return dialog;
    }

    /**
     * Asks the user to confirm giving up a download or set. receive reports onRetry and close only
     * dismisses.
     */
    public static Dialog showCancelUnlockDialog(Context context, boolean isDownload, DialogActionListener itemClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_unlock, null);
        Dialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme).setView(view).create();
        TextView titleTv = view.findViewById(R.id.title_tv);
        TextView hintTv = view.findViewById(R.id.hint_tv);
        TextView receiveTv = view.findViewById(R.id.receive_tv);
        ImageView closeIv = view.findViewById(R.id.dialog_close_iv);

        if (isDownload) {
            titleTv.setText("确认放弃下载吗？\n试试免费领取VIP");
        } else {
            titleTv.setText("确认放弃设置吗？\n试试免费领取VIP");
        }

        // setFlags clears anti-aliasing along with every other paint flag, so it is set again on
        // the next line.
        hintTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        hintTv.getPaint().setAntiAlias(true);

        receiveTv.setOnClickListener(view1 -> itemClick.onRetry(dialog));
        closeIv.setOnClickListener(view1 -> dialog.dismiss());

        dialog.show();
        return dialog;
    }

    /**
     * Callback for the simpler dialogs. What retry and quit mean differs per dialog. The dialog is
     * passed so the implementer can dismiss it.
     */
    public interface DialogActionListener {
        void onRetry(Dialog dialog);

        void onQuit(Dialog dialog);
    }

    /**
     * Callback for the unlock dialog. Each method receives the dialog and must dismiss it if
     * needed; the countdown may call onAdUnlock with no tap.
     */
    public interface UnlockDialogListener {
        void onAdUnlock(Dialog dialog);

        void onReceiveClick(Dialog dialog);

        void onCloseClick(Dialog dialog);
    }
}

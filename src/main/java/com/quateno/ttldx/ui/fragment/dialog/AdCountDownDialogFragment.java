/*
 * onCreateDialog builds a non-cancelable dialog holding one TextView and starts tick, which
 * reschedules itself once a second on a main-looper handler. When the count reaches 0 the dialog
 * is dismissed and showAd starts a reward video. post turns the video's callbacks into events,
 * filling every event field from the arguments bundle plus the two flags from the callbacks.
 */
package com.quateno.ttldx.ui.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.common.android.library_common.fragment.utils.Constants;
import com.quateno.ttldx.event.OnAdCountDownFinishEvent;
import com.quateno.utils.AdHelper;

import app.base.listener.AdCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Counts down a few seconds, then plays a reward video. The caller hears of it through
 * {@link OnAdCountDownFinishEvent} with its task id: once when the ad shows ({@code adShow}), and
 * once when it ends ({@code showSuccess} true only if the ad rewarded).
 */
public class AdCountDownDialogFragment extends DialogFragment {

    private static final String ARG_AD_POSITION = "ad_position";
    private static final String ARG_TASK_ID = "task_id";
    private static final String ARG_FUN_TYPE = "fun_type";
    private static final String ARG_DYNAMIC = "is_dynamic";
    private static final String ARG_CATEGORY = "category";
    /**
     * With 3, the text reads 3, 2, 1 one second apart, and the fourth tick, about 3 s after
     * creation, starts the ad.
     */
    private static final int COUNT_DOWN_SECONDS = 3;

    /**
     * On the main looper, so tick can update the TextView directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft = COUNT_DOWN_SECONDS;
    private TextView countView;

    /**
     * @param funType 1 download, 2 set as wallpaper
     */
    public static AdCountDownDialogFragment newInstance(int adPosition, int taskId, int funType, boolean isDynamic, String category) {
        Bundle args = new Bundle();
        args.putInt(ARG_AD_POSITION, adPosition);
        args.putInt(ARG_TASK_ID, taskId);
        args.putInt(ARG_FUN_TYPE, funType);
        args.putBoolean(ARG_DYNAMIC, isDynamic);
        args.putString(ARG_CATEGORY, category);
        AdCountDownDialogFragment fragment = new AdCountDownDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        countView = new TextView(requireContext());
        countView.setGravity(Gravity.CENTER);
        countView.setPadding(48, 48, 48, 48);
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(countView);
        // The first tick runs at once, so the dialog opens showing the full count.
        tick();
        return dialog;
    }

    private void tick() {
        if (secondsLeft == 0) {
            // The activity is read before dismissing and passed on. If it is null, AdHelper
            // reports a load failure, which posts adShow false and showSuccess false.
            Activity activity = getActivity();
            dismissAllowingStateLoss();
            showAd(activity);
            return;
        }
        countView.setText(secondsLeft + "秒后播放广告");
        secondsLeft--;
        handler.postDelayed(this::tick, 1000L);
    }

    @Override
    public void onDestroy() {
        // Removes a pending tick if the fragment is destroyed mid-count, so no ad starts and no
        // text is set on the gone view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showAd(Activity activity) {
        // The bundle is captured for the callbacks because the ad's events can arrive after this
        // fragment is destroyed.
        final Bundle args = requireArguments();
        AdHelper.showRewardVideo(activity, Constants.AD_POS_REWARD_UNLOCK, new AdCallback() {
            // Remembers onReward so onAdDismiss can report showSuccess. A close without a reward
            // reports false.
            boolean rewarded;

            @Override
            public void onAdShow() {
                post(args, true, false);
            }

            @Override
            public void onReward() {
                rewarded = true;
            }

            @Override
            public void onAdDismiss() {
                post(args, false, rewarded);
            }

            @Override
            public void onLoadFailed(String adId, int code, String message) {
                super.onLoadFailed(adId, code, message);
                // A failure before or during showing posts the same flags as an unrewarded close.
                post(args, false, false);
            }

            @Override
            public void onAdShowError(int code, String message) {
                super.onAdShowError(code, message);
                post(args, false, false);
            }
        });
    }

    private static void post(Bundle args, boolean adShow, boolean showSuccess) {
        OnAdCountDownFinishEvent event = new OnAdCountDownFinishEvent();
        event.taskId = args.getInt(ARG_TASK_ID);
        event.mAdPosition = args.getInt(ARG_AD_POSITION);
        event.funType = args.getInt(ARG_FUN_TYPE);
        event.adShow = adShow;
        event.showSuccess = showSuccess;
        EventBus.getDefault().post(event);
    }
}

/*
 * Shows the outcome of a cleaning task. The int extra "result_act" picks the title, description
 * and tip, some of which are filled from saved preference values. A ResultFragment with
 * recommended functions is then added into the container. onCreate binds the views, then
 * setupViews styles the status bar, creates the preference reader, fills the content, adds the
 * fragment and posts a delayed MSG_AUTO_FINISH. The handler finishes the screen only for a message
 * whose arg1 is 1. A back key press clears pending messages and sends an immediate one with arg1
 * set to 1. ResultAdListener also calls finishIf.
 */
package com.google.zxing.client.android.activity.clean.result;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.common.android.library_common.util_common.LogUtil;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_ui.AC_Base;
import com.google.zxing.client.android.util.clean.common.helper.SpanHelper;
import com.gyf.immersionbar.ImmersionBar;
import com.library_zxing.R;

import base.check.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class ResultActivity extends AC_Base {
    /**
     * Message code shared by the delayed post in setupViews and the immediate post from
     * handleBack.
     */
    private static final int MSG_AUTO_FINISH = 153;
    private static final int DELAY_MILLIS = 1000;

    /**
     * Created on the thread that builds the activity, so messages run on that thread's looper. The
     * delayed empty message from setupViews carries arg1 0, so it reaches finishIf with false.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == MSG_AUTO_FINISH) {
                int action = message.arg1;
                finishIf(action == 1);
            }
        }
    };

    /**
     * Created in setupViews before setupContent reads the saved values through it.
     */
    private SPreferenceManager config;


    /**
     * Set by setupContent for each known action code. It stays empty in the default case, and it
     * becomes the fragment's source title.
     */
    private String pageName = "";
    /**
     * Defaults that resolvePageIds overwrites on back, and only for the action codes it knows.
     */
    private String pageId = "f14";
    private String subPageId = "f14";

    Unbinder unbinder;
    @BindView(R.id.logo_view)
    ImageView logoView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.desc_view)
    TextView descView;
    @BindView(R.id.tip_view)
    TextView tipView;

    private void loadResultType(int act) {
        int resultAct = getIntent().getIntExtra("result_act", 0);
    }

    /**
     * Reads pageName, which setupContent assigns, so this must run after setupContent or the
     * fragment gets an empty title. A fragment restored after a configuration change is kept.
     */
    private void addResultFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) {
            return;
        }
        int act = getIntent().getIntExtra("result_act", 0);
        boolean needInterest = getIntent().getBooleanExtra("result_fg_need_interest", false);
        ResultFragment resultFragment = ResultFragment.newInstance(pageName, act, needInterest);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, resultFragment).commit();
    }

    /**
     * Runs for every back key-down, including repeats. Each call clears any queued finish message
     * before queuing one that finishes.
     */
    private void handleBack() {
        resolvePageIds();
        // finish right away through the handler
        handler.removeMessages(MSG_AUTO_FINISH);
        Message message = new Message();
        message.what = MSG_AUTO_FINISH;
        // An arg1 of 1 is the value the handler turns into finishIf(true).
        message.arg1 = 1;
        handler.sendMessage(message);
    }

    /**
     * Codes 122 and 121 set both ids. Codes 112, 120, 114, 115, 116 and 113 set only pageId and
     * keep the current subPageId, which starts as "f14". Unknown codes change neither.
     */
    private void resolvePageIds() {
        int act = getIntent().getIntExtra("result_act", 0);
        String eventName = null;
        switch (act) {
            case 122: // junk clean
                pageId = "f14";
                subPageId = "f14_1";
                eventName = "一键清理结果页返回";
                break;
            case 121: // one-key boost
                pageId = "f14";
                subPageId = "f14_2";
                eventName = "一键加速结果页返回";
                break;
            case 112: // battery saving
                pageId = "f15";
                eventName = "超强省电结果页返回";
                break;
            case 120: // WeChat clean
                pageId = "f27";
                eventName = null;
                break;
            case 114: // network boost
                pageId = "f19";
                eventName = "WiFi检测结果页返回";
                break;
            case 115: // red packet boost
                pageId = "f4";
                eventName = null;
                break;
            case 116: // deep clean
                pageId = "f33";
                eventName = null;
                break;
            case 113: // phone cooling
                pageId = "f16";
                eventName = null;
                break;
        }
    }

    /**
     * Codes 122, 121 and 116 set only the title and keep the layout's own description and tip.
     * Each highlight starts right after the fixed label, so only the appended value is coloured.
     */
    private void setupContent() {
        int resultAct = getIntent().getIntExtra("result_act", 0);
        boolean isNotify = getIntent().getBooleanExtra("fromNotification", false);
        Map<String, Object> params = new HashMap<>();
        params.put("source", "notice");
        String mainText;
        switch (resultAct) {
            case 122:
                pageName = "垃圾清理结果页";
                titleView.setText("一键清理");
                break;
            case 121:
                pageName = "一键加速结果页";
                titleView.setText("一键加速");
                break;
            case 112:
                pageName = "超强省电结果页";
                titleView.setText("超强省电");
                // The label is 6 characters long. With the default "30分钟" the text runs to index
                // 10, and highlighting covers 6 to 10.
                mainText = "延长待机时长" + config.getString("save_battery_more_time", "30分钟");
                SpannableStringBuilder builder = SpanHelper.highlight(mainText, 6, mainText.length(), "#FFE853");
                descView.setText(builder);
                tipView.setText("电池已达到最佳状态");
                break;
            case 120:
                pageName = "微信专清结果页";
                titleView.setText("微信清理");
                // A value of -1 means the "size" extra was absent. Only in that case is the
                // description replaced.
                long wechatSize = getIntent().getLongExtra("size", -1);
                if (wechatSize == -1) {
                    descView.setText("暂不支持Android11版本哦");
                    tipView.setText("试试其他功能吧^-^");
                } else {
                    tipView.setText("试试其他功能吧^-^");
                }
                break;
            case 116:
                pageName = "深度清理结果页";
                titleView.setText("深度清理");
                long size = getIntent().getLongExtra("size", 1000);
                break;
            case 114:
                pageName = "网络加速结果页";
                titleView.setText("网络加速");
                int netSppedUp = config.getInt("save_net_speed_up", 20);

                // The label is 7 characters long. With the default 20 the text is "当前网络已提升20%", so
                // indexes 7 to 10 cover "20%".
                String textTotal = "当前网络已提升" + netSppedUp + "%";
                SpannableStringBuilder totalBuilder = SpanHelper.highlight(textTotal, 7, textTotal.length(), "#FFE853");
                descView.setText(totalBuilder);
                tipView.setText("网络通畅，告别卡顿");
                break;
            case 115:
                pageName = "红包加速结果页";
                titleView.setText("红包加速");
                // The label is 5 characters long. The saved string, "20%" by default, is what gets
                // highlighted.
                mainText = "已提升手速" + config.getString("save_red_packet_speed_up", "20%");
                SpannableStringBuilder textbr = SpanHelper.highlight(mainText, 5, mainText.length(), "#FFE853");
                descView.setText(textbr);
                tipView.setText("试试其他功能吧^-^");
                break;
            case 113:
                pageName = "手机降温结果页";
                titleView.setText("瞬间降温");
                // With the default 3 this gives "成功降温3℃", and the highlight from index 4 covers
                // "3℃".
                mainText =  "成功降温" + config.getInt("save_temper_num", 3) + "℃";
                SpannableStringBuilder tempBuilder = SpanHelper.highlight(mainText, 4, mainText.length(), "#FFE853");

                descView.setText(tempBuilder);
                LogUtil.log("getTemperatureOverTime2 === " + config.getString("save_temper_time", "40S"));
                tipView.setText(config.getString("save_temper_time", "40S") + "后达到最佳降温效果");
                break;

            // pageName stays empty here, so the fragment receives an empty source title.
            default:
                titleView.setText("清理大师");
                descView.setText("手机干干净净");
                tipView.setText("试试其他功能吧^-^");
                break;
        }
    }

    /**
     * Shared by the handler and ResultAdListener. A false argument leaves the screen open.
     */
    protected void finishIf(boolean isBackKey) {
        if (isBackKey) {
            finish();
        }
    }

    /**
     * The order matters: config must exist before setupContent reads it, and setupContent must set
     * pageName before addResultFragment passes it on.
     */
    protected void setupViews() {
        ImmersionBar.with(this).statusBarColorInt(Color.parseColor("#00C459")).fitsSystemWindows(true).init();
        config = new SPreferenceManager(this);
        setupContent();
        addResultFragment();
        handler.sendEmptyMessageDelayed(MSG_AUTO_FINISH, DELAY_MILLIS);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key-down, including repeats, is consumed here. The matching ACTION_UP still
        // goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            handleBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_normal_result);
        // The views have to be bound before setupViews, because setupContent writes to them.
        unbinder = ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Always marks the launch as not coming from a notification.
     */
    public static void start(Context context, int act) {
        context.startActivity(createIntent(context, act, false));
    }

    @NotNull
    public static Intent createIntent(Context context, int act, boolean fromNotification) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("result_act", act);
        // A per-millisecond action makes intents built at different times unequal under
        // Intent.filterEquals. That keeps PendingIntents made from them from being matched to one
        // another.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("fromNotification", fromNotification);
        return intent;
    }
}

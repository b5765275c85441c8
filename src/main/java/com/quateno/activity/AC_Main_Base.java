package com.quateno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.common.android.library_common.net.ResponseData;
import com.common.android.library_common.util_common.eventtype.ET_WindowTouch;
import com.common.android.library_common.util_common.eventtype.EventRegister;
import com.common.android.library_common.util_ui.AC_Base;

import org.greenrobot.eventbus.EventBus;

import rx.subjects.PublishSubject;

/**
 * Base of the main screen: a main-thread handler, the tag of the screen's server calls (ended, so
 * the calls are dropped, when the screen is destroyed), and the touch signal: every touch posts
 * ET_WindowTouch(TASK_TOUCH_WINDOW), which restarts the main screen's idle-ad timers.
 */
public class AC_Main_Base extends AC_Base {
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected PublishSubject<ResponseData> requestTag = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        requestTag.onCompleted();
        EventRegister.unregister(this);
        super.onDestroy();
    }
}

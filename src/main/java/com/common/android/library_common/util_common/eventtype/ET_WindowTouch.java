package com.common.android.library_common.util_common.eventtype;

/**
 * Touch-window event: TASK_TOUCH_WINDOW when the user touches the screen or an ad closes (idle
 * timers start again), TASK_REMOVE_TOUCH_WINDOW while an ad covers the screen (idle timers stop).
 */
public class ET_WindowTouch {
    public static final int TASK_TOUCH_WINDOW = 1;
    public static final int TASK_REMOVE_TOUCH_WINDOW = 2;

    public int taskId;

    public ET_WindowTouch(int taskId) {
        this.taskId = taskId;
    }
}

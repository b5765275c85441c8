package com.quateno.bean.eventtypes;

/**
 * Result of a WeChat payment, for a VIP purchase or for one wallpaper.
 */
public class ET_PaySpecailLogic {
    public static final int TASKID_WEIXIN_PAY = 1;
    public static final int TASKID_WEIXIN_PAY_CANCEL = 2;
    public static final int TASKID_WEIXIN_PAY_WALLPAPER = 3;
    public static final int TASKID_WALLPAPER_WEIXIN_PAY_CANCEL = 4;

    public int taskId;

    public ET_PaySpecailLogic(int taskId) {
        this.taskId = taskId;
    }
}

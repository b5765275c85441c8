package com.quateno.bean.eventtypes;

/**
 * Event for the home pages: switch the top tab to pos, refresh the ad count, login and logout
 * news, and the pay request that follows a login.
 */
public class ET_HomeSpecialLogic {
    public static final int TASKID_CHANGE_TOP_TAB = 1;
    public static final int TASKID_UPDATE_FLOAT_AD_COUNT = 2;
    public static final int TASKID_LOGOUT = 3;
    public static final int TASKID_WECHAT_BIND_SUCCESS = 4;
    public static final int TASKID_SEND_PAY_REQUEST = 5;
    public static final int TASKID_WALLPAPER_SEND_PAY_REQUEST = 6;

    public int taskId;
    public int pos;

    public ET_HomeSpecialLogic(int taskId) {
        this.taskId = taskId;
    }
}

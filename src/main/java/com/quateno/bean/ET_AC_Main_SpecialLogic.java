package com.quateno.bean;

/**
 * Event for the main screen: refresh the ad config, show the hot-start ad, or switch tabs.
 */
public class ET_AC_Main_SpecialLogic {
    public static final int TASKID_REFRESH_AD_CONFIG = 1;
    public static final int TASKID_CHECK_PRIVATE_DIALOG = 2;
    public static final int TASKID_SHOW_HOT_LAUNCHER_AD = 3;
    public static final int TASKID_SWITCH_VIP_TAB = 4;
    public static final int TASKID_SWITCH_VIP_TAB_NO_AD = 5;
    public static final int TASKID_SWITCH_VIP_TAB_BUY = 6;
    public static final int TASKID_SWITCH_HOME_TAB = 7;

    public int taskId;

    public ET_AC_Main_SpecialLogic(int taskId) {
        this.taskId = taskId;
    }
}

package com.quateno.bean.eventtypes;

/**
 * Event for the home data fragment, which sends logs to the server: a download (imageid), an
 * image event (imageid, type) or a key/value statistic.
 */
public class ET_HomePageDataSpecailLogic {
    public static final int TASKID_LAUNCH_PIC = 1;
    public static final int TASKID_ADD_DOWNLOAD_LOG = 2;
    public static final int TASKID_ADD_EVENT = 3;
    public static final int TASKID_SERVER_STATICS = 4;

    public int taskId;
    public String imageid;
    public String type;
    public String key;
    public String value;

    public ET_HomePageDataSpecailLogic(int taskId) {
        this.taskId = taskId;
    }
}

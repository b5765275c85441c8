package com.quateno.bean.eventtypes;

import com.quateno.bean.wallpager.BN_Wallpager;

/**
 * Row action of a wallpaper list (at pos, from the page fromPageIdentity), or news that a
 * wallpaper's collect state changed (mWallpager).
 */
public class ET_WallpagerSpecialLogic {
    public static final int TASKID_WALL_ITEM_CLICK = 1;
    public static final int TASKID_SHOW_NEXT_ITEM = 2;
    public static final int TASKID_WALL_ITEM_COLLECT = 3;
    public static final int TASKID_WALL_ITEM_DOWNLOAD = 4;
    public static final int TASKID_WALL_ITEM_SHARE = 5;
    public static final int TASKID_WALL_ITEM_COLLECT_REFRESH = 6;
    public static final int TASKID_DOWNLOAD_SUCCESS_INTER = 7;

    public int taskId;
    public int pos;
    public int fromPageIdentity;
    public BN_Wallpager mWallpager;

    public ET_WallpagerSpecialLogic(int taskId) {
        this.taskId = taskId;
    }
}

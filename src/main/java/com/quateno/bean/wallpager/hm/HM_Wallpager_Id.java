package com.quateno.bean.wallpager.hm;

/**
 * Request body naming one wallpaper (collect, uncollect, download log).
 */
public class HM_Wallpager_Id {
    public String imageId;
}

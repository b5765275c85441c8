package com.quateno.bean.wallpager;

/**
 * Wallpaper category from the server; no field is read by the app.
 */
public class BN_Wallpager_Category {
}

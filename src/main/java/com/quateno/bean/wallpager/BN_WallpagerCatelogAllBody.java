package com.quateno.bean.wallpager;

/**
 * Custom wallpaper categories from the server; no field is read by the app.
 */
public class BN_WallpagerCatelogAllBody {
}

package com.quateno.bean;

/**
 * Price of buying one wallpaper.
 */
public class WallpaperConfigBean {
    public double sellPrice;
}

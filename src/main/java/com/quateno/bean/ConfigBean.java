package com.quateno.bean;

/**
 * App configuration from the server: VIP offer, single-wallpaper price, server time
 * ("yyyy-MM-dd HH:mm:ss") and the product granted for watching ads.
 */
public class ConfigBean {
    public VipConfigBean vipConfig;
    public WallpaperConfigBean wallPaperProduct;
    public String systemTime;
    public int adMemberProductId;
}

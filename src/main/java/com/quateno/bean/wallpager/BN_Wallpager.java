package com.quateno.bean.wallpager;

import com.qb.adsdk.y;

/**
 * A wallpaper or avatar from the server, or an ad row of a detail list (one of mExpressAd and
 * mDrawVideoAd set, no id). The ad objects and the load flag belong to the screen, so Gson
 * neither writes nor reads them.
 */
public class BN_Wallpager {
    private String id;
    private String sourceUrl;
    private String smallUrl;
    private String categoryName;
    private String author;
    private boolean collected;
    private boolean dynamic;

    public transient boolean picLoadSuccess;
    public transient y.i mExpressAd;
    public transient y.d_2 mDrawVideoAd;

    public String getId() {
        return id;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isDynamic() {
        return dynamic;
    }
}

package com.quateno.bean.wallpager.hm;

/**
 * Request body of an image event log; type is "set", "collect" or "download".
 */
public class HM_SaveEvent {
    private String imageId;
    private String type;

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setType(String type) {
        this.type = type;
    }
}

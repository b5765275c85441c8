package com.quateno.bean.my.hm;

/**
 * Request body of a user behaviour log: what was done (for example "WALLPAPER") to which content.
 */
public class HM_UserLog {
    private String behaviour;
    private String contentId;

    public void setBehaviour(String behaviour) {
        this.behaviour = behaviour;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}

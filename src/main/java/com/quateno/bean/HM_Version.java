package com.quateno.bean;

/**
 * Request body carrying the app version.
 */
public class HM_Version {
    private String appVersion;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}

package com.quateno.ttldx.event;

/**
 * End of the countdown before an unlock ad. taskId names the page that asked, funType the action
 * (1 download, otherwise set), adShow whether the ad is on screen now.
 */
public class OnAdCountDownFinishEvent {
    public int taskId;
    public int mAdPosition;
    public int funType;
    public boolean adShow;
    public boolean showSuccess;
}

package com.quateno.ttldx.event;

/**
 * A wallpaper was set; taskId names the page that asked.
 */
public class OnFuncSetSuccessEvent {
    public int taskId;
}

package com.quateno.bean;

/**
 * Recommended-video answer from the server; no field is read by the app.
 */
public class VideoBean {
}

package com.quateno.bean;

/**
 * Page of videos from the server; no field is read by the app.
 */
public class VideoData {
}

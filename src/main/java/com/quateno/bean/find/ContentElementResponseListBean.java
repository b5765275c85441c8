package com.quateno.bean.find;

/**
 * Followed content element from the server; no field is read by the app.
 */
public class ContentElementResponseListBean {
}

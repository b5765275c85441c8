package com.quateno.bean;

/**
 * Category tag from the server's category list; no field is read by the app.
 */
public class TagValueItem {
}

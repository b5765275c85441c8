package com.quateno.bean.url;

/**
 * Upload answer from the server; no field is read by the app.
 */
public class BN_Url {
}

package com.quateno.bean.ad;

/**
 * Ad request descriptor; no field is read by the app.
 */
public class BN_RequestAd {
}

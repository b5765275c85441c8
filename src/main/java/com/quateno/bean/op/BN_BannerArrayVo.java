package com.quateno.bean.op;

/**
 * Banner list from the server; no field is read by the app.
 */
public class BN_BannerArrayVo {
}

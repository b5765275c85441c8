package com.quateno.bean.pay;

/**
 * Pre-pay order answer from the server; no field is read by the app.
 */
public class BN_PayInfo {
}

package com.quateno.bean.pay;

/**
 * Product for sale from the server; no field is read by the app.
 */
public class BN_BuyItem {
}

package com.quateno.bean.pay;

/**
 * Order status from the server; no field is read by the app.
 */
public class BN_OrderStatus {
}

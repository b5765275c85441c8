package com.quateno.pay;

/**
 * How an order is paid.
 */
public enum PayType {
    WEIXIN
}

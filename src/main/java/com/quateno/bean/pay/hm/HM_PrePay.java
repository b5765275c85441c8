package com.quateno.bean.pay.hm;

/**
 * Request body for a pre-pay order; no caller builds it yet.
 */
public class HM_PrePay {
}

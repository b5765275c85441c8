package com.quateno.bean;

/**
 * Answer to an order: whether payment is needed, the pay parameters (handed on as JSON) and the
 * order number.
 */
public class PayRespBean {
    public boolean needPay;
    public Object payBody;
    public String orderNo;
}

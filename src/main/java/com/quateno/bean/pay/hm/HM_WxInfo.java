package com.quateno.bean.pay.hm;

/**
 * Request body for WeChat login: the one-time auth code WeChat sign-in gave.
 */
public class HM_WxInfo {
    public String code;

    public HM_WxInfo(String code) {
        this.code = code;
    }
}

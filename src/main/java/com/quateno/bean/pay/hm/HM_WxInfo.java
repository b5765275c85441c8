package com.quateno.bean.pay.hm;

/**
 * Request body for WeChat login; no caller builds it yet.
 */
public class HM_WxInfo {
}

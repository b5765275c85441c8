package com.quateno.bean.my.hm;

/**
 * Request body for feedback; no caller builds it yet.
 */
public class HM_Feedback {
}

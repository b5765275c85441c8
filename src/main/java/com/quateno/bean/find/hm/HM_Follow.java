package com.quateno.bean.find.hm;

/**
 * Request body for follow and unfollow; no caller builds it yet.
 */
public class HM_Follow {
}

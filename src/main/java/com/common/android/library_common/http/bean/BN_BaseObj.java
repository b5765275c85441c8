package com.common.android.library_common.http.bean;

/**
 * Payload of a server answer that carries no useful data.
 */
public class BN_BaseObj {
}

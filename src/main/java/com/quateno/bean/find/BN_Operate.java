package com.quateno.bean.find;

/**
 * Operation entry from the server; no field is read by the app.
 */
public class BN_Operate {
}

package com.quateno.bean.home;

/**
 * Limited-video entry from the server; no field is read by the app.
 */
public class BN_VideoBg {
}

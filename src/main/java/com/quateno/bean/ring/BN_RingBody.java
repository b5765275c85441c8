package com.quateno.bean.ring;

/**
 * Page of ringtones from the server; no field is read by the app.
 */
public class BN_RingBody {
}

package com.quateno.bean.ring;

/**
 * Page of ringtone categories from the server; no field is read by the app.
 */
public class BN_RingCataorgyBody {
}

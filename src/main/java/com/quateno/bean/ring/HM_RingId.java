package com.quateno.bean.ring;

/**
 * Request body for ringtone collect and uncollect; no caller builds it yet.
 */
public class HM_RingId {
}

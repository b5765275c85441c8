package com.common.android.library_common.net;

/**
 * Type argument of the request tag that ApiRequests passes on; it carries no data.
 */
public class ResponseData {
}

package com.quateno.utils.cache;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * URLs of the images that finished loading in this process.
 */
public class ImageUrlCache {
    private static final Set<String> URLS = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void put(String url) {
        URLS.add(url);
    }
}

/*
 * Calls value every 20 ms for up to 10 s of wall-clock time. The first result that is neither null
 * nor Boolean.FALSE is returned, so callers signal "not yet" with null or false.
 */
package com.qb.report;

import java.util.concurrent.Callable;

/** Polls a condition that background threads make true. */
final class Await {

    static <T> T until(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 10 s");
    }
}

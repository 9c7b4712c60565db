/*
 * Stand-in for the analytics SDK (repackaged as com.torbedor.analytics): the increasing id that
 * numbers tracked events (also handed to H5 pages so their events continue the sequence).
 */
package com.torbedor.analytics;

import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractSensorsDataAPI {

    static final AtomicLong sIncrementId = new AtomicLong();

    /** Each call takes the next id of the sequence. */
    public static long getIncrementId() {
        return sIncrementId.incrementAndGet();
    }
}

/*
 * Stand-in for the analytics SDK (repackaged as com.torbedor.analytics): properties asked for at each
 * track call and added to the event.
 */
package com.torbedor.analytics;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}

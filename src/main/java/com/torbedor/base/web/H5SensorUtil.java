/*
 * Builds the small JSON strings that the page reads through the bridge, taking values from
 * SensorDataManager. Any exception is logged and the object built so far is still returned, so
 * callers always get a JSON string, at least {}.
 */
package com.torbedor.base.web;

import com.torbedor.utils.LOG;
import com.torbedor.utils.event.SensorDataManager;

import org.json.JSONObject;

public class H5SensorUtil {

    public static String getSensorsData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent as a string, so 42 becomes "42".
            jsonObject.put("incrementId", String.valueOf(SensorDataManager.getIncrementId()));
        } catch (Exception e) {
            LOG.E("", e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String zyOriginPageInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value drops the key instead of writing null.
            jsonObject.put("session_id", SensorDataManager.getSessionId());
            jsonObject.put("project", SensorDataManager.getProject());
        } catch (Exception e) {
            LOG.E("zyOriginPageInfo", e.getMessage());
        }
        LOG.D("zyOriginPageInfo", "zyOriginPageInfo:" + jsonObject.toString());
        return jsonObject.toString();
    }
}

/*
 * Stand-in for the analytics SDK (repackaged as com.torbedor.analytics): the carrier of the SIM,
 * named from its MCC+MNC, else the operator name the SIM gives, else "".
 */
package com.torbedor.analytics.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SensorsDataUtils {

    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String operator = tm.getSimOperator();
            if (!TextUtils.isEmpty(operator)) {
                switch (operator) {
                    case "46000": case "46002": case "46004": case "46007": case "46008":
                        return "中国移动";
                    case "46001": case "46006": case "46009":
                        return "中国联通";
                    case "46003": case "46005": case "46011":
                        return "中国电信";
                    case "46020":
                        return "中国铁通";
                    default:
                        break;
                }
            }
            String name = tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}

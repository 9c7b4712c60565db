/*
 * Parses a raw payment result string once, in the constructor, and keeps only the resultStatus and
 * result values. Both stay null for an empty input or a missing key.
 */
package app.pay;

import android.text.TextUtils;

/**
 * The answer of PayTask.pay, a list of key={value} pairs joined by ';', e.g.
 * "resultStatus={9000};memo={};result={...}". The values are taken between the braces, so a
 * ';' inside a value (the result holds the signed order) does not split it.
 */
public class AlipayResult {

    private String resultStatus;
    private String result;

    public AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        // A key matches only at the very start or right after ';', so "result" is not found inside
        // "resultStatus={...".
        int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        if (start > 0) {
            // Steps past the ';' that indexOf matched, so start lands on the key itself.
            start++;
        }
        start += prefix.length();
        // The value ends at the first "};" after it; the last pair has none, so the final '}' is
        // used instead. For "resultStatus={9000};memo={}" start is 14, end is 18, and the value is
        // "9000".
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf('}');
        }
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

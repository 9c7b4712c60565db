package app.download3;

import com.torbedor.plugin.download.Download;
import com.torbedor.utils.STR;

import java.util.LinkedHashMap;

public class WhitelistRegistry {

    public static final LinkedHashMap<String, Integer> flags = new LinkedHashMap();
    public static final boolean ENABLED = true;

    public static final synchronized void add(String packageName) {
        if (STR.isEmptyNull(packageName)) {
            return;
        }
        flags.put(packageName, Download.STATUS_INSTALLED);
    }

    public static final synchronized boolean contains(String packageName) {
        if (STR.isEmptyNull(packageName)) {
            return false;
        }
        if (flags.containsKey(packageName)) {
            return flags.get(packageName) == Download.STATUS_INSTALLED;
        }
        return false;
    }

    public static final synchronized void remove(String packageName) {
        if (STR.isEmptyNull(packageName)) {
            return;
        }
        if (flags.containsKey(packageName)) {
            flags.remove(packageName);
        }
    }
}

/*
 * Keeps a process-wide record of package names marked as installed, in one static ordered map.
 * Every method synchronizes on the class, so callers on any thread see a consistent map. A null or
 * empty name is ignored: it is never stored and never reported as installed.
 */
package app.download3;

import com.torbedor.plugin.download.Download;
import com.torbedor.utils.STR;

import java.util.LinkedHashMap;

public class InstalledPackageCache {

    /**
     * Raw LinkedHashMap. Through this class, the only value ever stored is
     * Download.STATUS_INSTALLED.
     */
    public static final LinkedHashMap<String, Integer> statusByPackage = new LinkedHashMap();
    public static final boolean ENABLED = true;

    public static final synchronized void add(String packageName) {
        if (STR.isEmptyNull(packageName)) {
            return;
        }
        statusByPackage.put(packageName, Download.STATUS_INSTALLED);
    }

    public static final synchronized boolean contains(String packageName) {
        if (STR.isEmptyNull(packageName)) {
            return false;
        }
        if (statusByPackage.containsKey(packageName)) {
            return statusByPackage.get(packageName) == Download.STATUS_INSTALLED;
        }
        return false;
    }

    public static final synchronized void remove(String packageName) {
        if (STR.isEmptyNull(packageName)) {
            return;
        }
        if (statusByPackage.containsKey(packageName)) {
            statusByPackage.remove(packageName);
        }
    }
}

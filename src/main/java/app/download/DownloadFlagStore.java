/*
 * Keeps a small map from file name to a boolean flag, stored as one serialized LinkedHashMap in
 * the file given by PATH.getDownloadAtt(). The shared instance reads that file once when it is
 * created. Callers then change the map with put and must call save to write the whole map back.
 * Lookups of names that were never stored yield true.
 */
package app.download;

import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class DownloadFlagStore {

    /**
     * Insertion-ordered, so the first key is the earliest one still present; putting an existing
     * key again keeps its place.
     */
    public LinkedHashMap<String, Boolean> flags;
    public static DownloadFlagStore instance;

    public DownloadFlagStore() {
        flags = new LinkedHashMap<String, Boolean>();
        flags.putAll(loadRecords());
    }

    public static DownloadFlagStore getInstance() {
        if (instance == null) {
            synchronized (DownloadFlagStore.class) {
                if (instance == null) {
                    instance = new DownloadFlagStore();
                }
            }
        }
        return instance;
    }

    /**
     * Any failure, including a missing file or a stored object of another type, is logged and
     * yields an empty map instead of null.
     */
    public LinkedHashMap<String, Boolean> loadRecords() {
        LinkedHashMap<String, Boolean> flags = null;
        FileInputStream in = null;
        ObjectInputStream oin = null;
        try {
            in = new FileInputStream(PATH.getDownloadAtt());
            oin = new ObjectInputStream(in);
            flags = (LinkedHashMap<String, Boolean>) oin.readObject();
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            try {
                // closes the file too when the object stream could not be opened on it
                (oin != null ? oin : in).close();
            } catch (Exception e) {
            }
        }
        return flags == null ? new LinkedHashMap<String, Boolean>() : flags;
    }


    public void put(String fileName, boolean value) {
        // Trimming starts only once the map already holds more than ten entries, so it settles at
        // eleven: at size 11 the oldest key is removed, then the new one is added.
        if (flags.size() > 10) {
            // drop the oldest entry
            flags.remove(flags.keySet().iterator().next());
        }
        flags.put(fileName, value);
    }

    public boolean get(String key) {
        if (flags.containsKey(key)) {
            return flags.get(key);
        }
        return true;
    }

    public void save() {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(PATH.getDownloadAtt()));
            oos.writeObject(flags);
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
            }
        }
    }

}

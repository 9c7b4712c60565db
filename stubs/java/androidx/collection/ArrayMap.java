/*
 * Unlike AndroidX, this class is no SimpleArrayMap; only Map calls reach android.util.ArrayMap.
 */
package androidx.collection;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for androidx.collection.ArrayMap (the AAR is not served here).
 * A Map that hands every call on to the framework's android.util.ArrayMap (which is final, so it
 * is held rather than extended).
 */
public class ArrayMap<K, V> extends AbstractMap<K, V> {
    private final android.util.ArrayMap<K, V> mMap = new android.util.ArrayMap<>();

    public ArrayMap() {
    }

    @Override
    public V put(K key, V value) {
        return mMap.put(key, value);
    }

    @Override
    public V get(Object key) {
        return mMap.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return mMap.containsKey(key);
    }

    @Override
    public V remove(Object key) {
        return mMap.remove(key);
    }

    @Override
    public int size() {
        return mMap.size();
    }

    @Override
    public void clear() {
        mMap.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return mMap.entrySet();
    }
}

// Stand-in for the Bukkit API.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Ignores type and stores the value unconverted, unlike Bukkit's.
        values.put(key.toString(), value);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().cast(values.get(key.toString()));
    }

    public void copyTo(PersistentDataContainer other) {
        other.values.putAll(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

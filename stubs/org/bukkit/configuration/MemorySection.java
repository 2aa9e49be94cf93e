// Stand-in for the Paper server API (see README): a configuration section held in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    // Keys in insertion order; a nested section is a MemorySection.
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection section)
                section.getKeys(true).forEach(child -> keys.add(key + "." + child));
        });
        return keys;
    }

    @Override
    public Object get(String path) {
        // An empty path looks up the key "" here, whereas Bukkit's MemorySection returns the
        // section itself.
        int dot = path.indexOf('.');
        if (dot < 0)
            return map.get(path);
        return map.get(path.substring(0, dot)) instanceof MemorySection section
                ? section.get(path.substring(dot + 1)) : null;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        if (!(map.get(key) instanceof MemorySection)) {
            if (value == null) return;
            map.put(key, new MemorySection());
        }
        ((MemorySection) map.get(key)).set(path.substring(dot + 1), value);
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof MemorySection section ? section : null;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof MemorySection ? def : value.toString();
    }

    @Override
    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    @Override
    public List<String> getStringList(String path) {
        // Any non-null element is kept through toString; Bukkit's keeps only strings, numbers,
        // booleans and characters.
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values)
            for (Object value : values)
                if (value != null) list.add(value.toString());
        return list;
    }
}

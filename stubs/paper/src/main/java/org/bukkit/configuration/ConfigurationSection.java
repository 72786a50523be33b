// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A view of one section of a configuration. Every section reads and writes the nested maps held
 * by its root: values first, then defaults, then the caller's default.
 */
public class ConfigurationSection {
    private final ConfigurationSection root;
    private final String prefix;
    /** Nested maps with String keys; only the root's are used. */
    protected Map<String, Object> values, defaults;

    protected ConfigurationSection() {
        root = this;
        prefix = "";
        values = new LinkedHashMap<>();
        defaults = new LinkedHashMap<>();
    }

    private ConfigurationSection(ConfigurationSection root, String prefix) {
        this.root = root;
        this.prefix = prefix;
    }

    private String full(String path) {
        return prefix.isEmpty() ? path : path.isEmpty() ? prefix : prefix + "." + path;
    }

    private static Object walk(Map<String, Object> map, String path) {
        if (path.isEmpty()) return map;
        Object node = map;
        for (String key : path.split("\\.", -1)) {
            if (!(node instanceof Map<?, ?> m)) return null;
            node = m.get(key);
        }
        return node;
    }

    private Object find(String path) {
        String full = full(path);
        Object value = walk(root.values, full);
        return value != null ? value : walk(root.defaults, full);
    }

    /** Copies a map into a nested LinkedHashMap tree with String keys. */
    protected static Map<String, Object> toTree(Map<?, ?> map) {
        Map<String, Object> tree = new LinkedHashMap<>();
        map.forEach((k, v) -> tree.put(String.valueOf(k), v instanceof Map<?, ?> m ? toTree(m) : v));
        return tree;
    }

    /** A ConfigurationSection for a nested map, else the raw value, or null when absent. */
    public Object get(String path) {
        Object value = find(path);
        return value instanceof Map ? new ConfigurationSection(root, full(path)) : value;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** The direct child keys, those in values first; deep listing is not supported. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map<String, Object> source : List.of(root.values, root.defaults))
            if (walk(source, prefix) instanceof Map<?, ?> m) for (Object key : m.keySet()) keys.add(String.valueOf(key));
        return keys;
    }

    /** Sets a value, creating intermediate sections; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = full(path).split("\\.", -1);
        Map<String, Object> map = root.values;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = map.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                map.put(keys[i], next);
            }
            map = (Map<String, Object>) next;
        }
        String last = keys[keys.length - 1];
        if (value == null) map.remove(last);
        else map.put(last, value instanceof Map<?, ?> m ? toTree(m) : value);
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }

    public boolean getBoolean(String path, boolean def) { return find(path) instanceof Boolean b ? b : def; }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return find(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path) { return getDouble(path, 0.0); }

    public double getDouble(String path, double def) { return find(path) instanceof Number n ? n.doubleValue() : def; }

    public String getString(String path) { return getString(path, null); }

    /** String.valueOf of a scalar; def when absent, a section or a list. */
    public String getString(String path, String def) {
        Object value = find(path);
        return value == null || value instanceof Map || value instanceof List ? def : String.valueOf(value);
    }

    /** Each list element through String.valueOf; an empty list when absent or not a list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (find(path) instanceof List<?> raw) for (Object element : raw) list.add(String.valueOf(element));
        return list;
    }
}

/*
 * Read-only lookup over string configuration entries, with typed getters that fall back when a key
 * is missing or blank.
 */
package com.raldanor.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ScriptConfig {
    private final Map<String, String> entries;

    public ScriptConfig(Map<String, String> entries) {
        this.entries = new LinkedHashMap<>(entries);
    }

    public String get(String key, String fallback) {
        String value = entries.get(key);
        // Missing and whitespace-only values give the fallback; others come back trimmed, so " 5 "
        // reads as "5".
        return value == null || value.isBlank() ? fallback : value.trim();
    }

    public int getInt(String key, int fallback) {
        String value = get(key, "");
        // A value that is not a number, such as "abc", throws NumberFormatException instead of
        // returning the fallback.
        return value.isBlank() ? fallback : Integer.parseInt(value);
    }

    public boolean getBoolean(String key, boolean fallback) {
        String value = get(key, "");
        return value.isBlank() ? fallback : Boolean.parseBoolean(value);
    }

    public Map<String, String> asMap() {
        return Map.copyOf(entries);
    }
}

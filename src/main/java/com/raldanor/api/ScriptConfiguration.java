/*
 * Holds a script's options, obsolete keys, loadouts and tracker flag as an immutable value checked
 * on construction. The Builder accumulates entries in insertion order and passes them to the same
 * canonical constructor, so built configurations meet the same limits. withTracker yields a copy
 * differing only in the flag, and defaultConfig extracts option defaults.
 */
package com.raldanor.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An immutable declaration of the inputs a script understands.
 *
 * @param options ordered script configuration options
 * @param obsoleteKeys keys that are no longer used
 * @param loadouts equipment or inventory loadout requests
 */
public record ScriptConfiguration(
        List<ScriptOption> options,
        Set<String> obsoleteKeys,
        List<ScriptLoadout> loadouts,
        boolean tracker
) {
    private static final ScriptConfiguration EMPTY = new ScriptConfiguration(List.of(), Set.of(), List.of(), false);

    public ScriptConfiguration {
        // Null collections become empty; List.copyOf throws NullPointerException on null elements,
        // while the insertion-ordered set copy admits null so the check below rejects it with
        // IllegalArgumentException.
        options = options == null ? List.of() : List.copyOf(options);
        obsoleteKeys = obsoleteKeys == null
                ? Set.of()
                : Collections.unmodifiableSet(new LinkedHashSet<>(obsoleteKeys));
        loadouts = loadouts == null ? List.of() : List.copyOf(loadouts);
        // Rejects more than 128 options, 256 obsolete keys or 8 loadouts, any repeated option key
        // or loadout config key, and obsolete keys outside 1 to 120 letters, digits, dots,
        // underscores or hyphens; two options keyed mode give a distinct count of 1 against a size
        // of 2.
        if (options.size() > 128
                || obsoleteKeys.size() > 256
                || loadouts.size() > 8
                || options.stream().map(ScriptOption::key).distinct().count() != options.size()
                || loadouts.stream().map(ScriptLoadout::configKey).distinct().count() != loadouts.size()
                || obsoleteKeys.stream().anyMatch(key ->
                key == null || !key.matches("[A-Za-z0-9._-]{1,120}"))) {
            throw new IllegalArgumentException("Invalid script configuration");
        }
    }

    public static ScriptConfiguration empty() {
        return EMPTY;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ScriptConfiguration withTracker(boolean tracker) {
        // Returns this instance when the flag already matches; otherwise the copy passes through
        // the validating constructor again.
        return this.tracker == tracker
                ? this
                : new ScriptConfiguration(options, obsoleteKeys, loadouts, tracker);
    }

    /**
     * Returns every default value declared by the options.
     */
    public Map<String, String> defaultConfig() {
        // Keeps option order and skips options without a default instead of mapping them to null.
        var defaults = new LinkedHashMap<String, String>();
        for (var option : options) {
            if (option.hasDefaultValue()) {
                defaults.put(option.key(), option.defaultValue());
            }
        }
        return Collections.unmodifiableMap(defaults);
    }

    public static final class Builder {
        private final List<ScriptOption> options = new ArrayList<>();
        /**
         * A set, so repeated obsolete keys collapse; build() hands all three collections to the
         * constructor, which copies them, so later builder calls leave built configurations
         * unchanged.
         */
        private final Set<String> obsoleteKeys = new LinkedHashSet<>();
        private final List<ScriptLoadout> loadouts = new ArrayList<>();
        private boolean tracker;

        public Builder option(String key) {
            options.add(ScriptOption.text(key));
            return this;
        }

        public Builder option(String key, String defaultValue) {
            options.add(ScriptOption.text(key, defaultValue));
            return this;
        }

        public Builder choice(String key, String... choices) {
            options.add(ScriptOption.choice(key, choices));
            return this;
        }

        /**
         * A null array is ignored, but null elements are kept and make build() throw.
         */
        public Builder obsoleteKeys(String... keys) {
            if (keys != null) {
                obsoleteKeys.addAll(Arrays.asList(keys));
            }
            return this;
        }

        public Builder obsoleteKeys(Collection<String> keys) {
            if (keys != null) {
                obsoleteKeys.addAll(keys);
            }
            return this;
        }

        public Builder equipment(String title, String configKey) {
            loadouts.add(ScriptLoadout.equipment(title, configKey));
            return this;
        }

        public Builder inventory(String title, String configKey) {
            loadouts.add(ScriptLoadout.inventory(title, configKey));
            return this;
        }

        public Builder tracker() {
            this.tracker = true;
            return this;
        }

        public ScriptConfiguration build() {
            return new ScriptConfiguration(options, obsoleteKeys, loadouts, tracker);
        }
    }
}

/*
 * Describes a script's stat panel: a title, a refresh interval and a list of labelled value
 * providers. Scripts create one through Builder, whose build() validates everything and returns an
 * enabled tracker, while disabled() hands out one shared instance with no stats. snapshot()
 * evaluates each provider against a ScriptContext in declaration order. It turns the results into
 * trimmed label/value Entry records inside an immutable Snapshot; a disabled tracker returns a
 * shared empty Snapshot instead.
 */
package com.raldanor.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

public final class ScriptTracker {
    /**
     * This instance bypasses Builder, so its empty title and 1000 ms interval are never checked
     * against build()'s rules.
     */
    private static final ScriptTracker DISABLED_TRACKER = new ScriptTracker("", 1000L, List.of(), false);

    private final String title;
    private final long refreshMillis;
    private final List<StatDefinition> stats;
    private final boolean enabled;

    /**
     * The constructor is package-private, so instances come only from Builder or the disabled
     * constant. Copying the list keeps later Builder calls from changing a built tracker.
     */
    ScriptTracker(String title, long refreshMillis, List<StatDefinition> stats, boolean enabled) {
        this.title = title;
        this.refreshMillis = refreshMillis;
        this.stats = List.copyOf(stats);
        this.enabled = enabled;
    }

    public static ScriptTracker disabled() {
        return DISABLED_TRACKER;
    }

    public static Builder builder(String title) {
        return new Builder(title);
    }

    public String title() {
        return title;
    }

    public long refreshMillis() {
        return refreshMillis;
    }

    public boolean enabled() {
        return enabled;
    }

    public Snapshot snapshot(ScriptContext context) {
        // The context is required even for a disabled tracker, which never reads it.
        Objects.requireNonNull(context, "context");
        if (!enabled) {
            return Snapshot.disabled();
        }
        List<Entry> entries = new ArrayList<>(stats.size());
        for (StatDefinition stat : stats) {
            Object value = stat.provider().value(context);
            // A null result becomes "" and any other value goes through String.valueOf. The Entry
            // constructor then throws if the trimmed text exceeds 2,000 characters, so one
            // oversized value fails the whole snapshot.
            entries.add(new Entry(stat.label(), value == null ? "" : String.valueOf(value)));
        }
        return new Snapshot(true, title, entries);
    }

    @FunctionalInterface
    public interface ValueProvider {
        Object value(ScriptContext context);
    }

    public record Entry(String label, String value) {
        public Entry {
            String cleanLabel = label == null ? "" : label.trim();
            String cleanValue = value == null ? "" : value.trim();
            // The label must be 1 to 120 characters after trimming; the value may be empty but no
            // longer than 2,000.
            if (cleanLabel.isBlank() || cleanLabel.length() > 120 || cleanValue.length() > 2_000) {
                throw new IllegalArgumentException("Invalid tracker entry");
            }
            label = cleanLabel;
            value = cleanValue;
        }
    }

    public record Snapshot(boolean enabled, String title, List<Entry> entries) {
        private static final Snapshot DISABLED = new Snapshot(false, "", List.of());

        public Snapshot {
            title = title == null ? "" : title.trim();
            // Null entries become an empty list, and the copy keeps the snapshot from seeing later
            // changes to the caller's list.
            entries = List.copyOf(entries == null ? List.of() : entries);
        }

        public static Snapshot disabled() {
            return DISABLED;
        }
    }

    public static final class Builder {
        private final String title;
        private final List<StatDefinition> stats = new ArrayList<>();
        private long refreshMillis = 1_000L;

        Builder(String title) {
            this.title = title == null ? "" : title.trim();
        }

        public Builder stat(String label, ValueProvider provider) {
            stats.add(new StatDefinition(label, provider));
            return this;
        }

        public Builder stat(String label, Supplier<?> supplier) {
            // The null check happens here because the wrapping lambda is never null, so a null
            // supplier would otherwise surface only at snapshot time.
            Objects.requireNonNull(supplier, "provider");
            return stat(label, context -> supplier.get());
        }

        public Builder stat(String label, Object value) {
            // Captures one fixed value, so every snapshot shows the same text.
            return stat(label, context -> value);
        }

        public Builder refreshMillis(long refreshMillis) {
            // The interval is not checked here; build() enforces the 250 to 60,000 ms range, so
            // refreshMillis(100) fails only at build().
            this.refreshMillis = refreshMillis;
            return this;
        }

        public ScriptTracker build() {
            // The title must be 1 to 120 characters after trimming, the interval 250 to 60,000 ms
            // inclusive, and there must be 1 to 64 stats.
            if (title.isBlank()
                    || title.length() > 120
                    || refreshMillis < 250L
                    || refreshMillis > 60_000L
                    || stats.isEmpty()
                    || stats.size() > 64) {
                throw new IllegalArgumentException("Invalid script tracker");
            }
            // Labels are already trimmed by StatDefinition, so "Kills" and " Kills " count as
            // duplicates.
            Set<String> labels = new HashSet<>();
            for (StatDefinition stat : stats) {
                if (!labels.add(stat.label())) {
                    throw new IllegalArgumentException("Duplicate tracker label: " + stat.label());
                }
            }
            return new ScriptTracker(title, refreshMillis, stats, true);
        }
    }

    record StatDefinition(String label, ValueProvider provider) {
        /**
         * Trimming the label and checking the provider here makes a bad stat() call fail at once
         * instead of at build() or snapshot().
         */
        StatDefinition {
            String cleanLabel = label == null ? "" : label.trim();
            Objects.requireNonNull(provider, "provider");
            if (cleanLabel.isBlank() || cleanLabel.length() > 120) {
                throw new IllegalArgumentException("Invalid tracker label");
            }
            label = cleanLabel;
        }
    }
}

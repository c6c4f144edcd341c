/*
 * Defines what a script implements: manifest and onLoop are required, while the start, pause,
 * resume, chat and stop hooks default to doing nothing. The resolved accessors build final values
 * from the overridable declarations, and a null declaration makes them throw NullPointerException.
 */
package com.raldanor.api;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public interface BotScript {
    ScriptManifest manifest();

    default ScriptManifest resolvedManifest() {
        return Objects.requireNonNull(manifest(), "script manifest").resolvedFor(getClass());
    }

    default Map<String, String> defaultConfig() {
        return Map.of();
    }

    default ScriptConfiguration configuration() {
        return ScriptConfiguration.empty();
    }

    default ScriptTracker tracker() {
        return ScriptTracker.disabled();
    }

    /**
     * A tracker that reports enabled forces the tracker flag on; a disabled tracker leaves the
     * configuration's own flag as it is, so this never turns the flag off.
     */
    default ScriptConfiguration resolvedConfiguration() {
        var configuration = Objects.requireNonNull(configuration(), "script configuration");
        return Objects.requireNonNull(tracker(), "script tracker").enabled()
                ? configuration.withTracker(true)
                : configuration;
    }

    default Map<String, String> resolvedDefaultConfig() {
        // Option defaults are written after the plain defaults, so for a shared key the option's
        // default wins; the result is an immutable copy.
        var resolved = new LinkedHashMap<>(Objects.requireNonNull(defaultConfig(), "default script configuration"));
        resolved.putAll(Objects.requireNonNull(configuration(), "script configuration").defaultConfig());
        return Map.copyOf(resolved);
    }

    default void onStart(ScriptContext context) {
    }

    ScriptLoopResult onLoop(ScriptContext context) throws IOException;

    default void onPause(ScriptContext context) {
    }

    default void onResume(ScriptContext context) {
    }

    default void onChatMessage(ChatMessageEvent event) {
    }

    default void onStop(ScriptContext context) {
    }
}

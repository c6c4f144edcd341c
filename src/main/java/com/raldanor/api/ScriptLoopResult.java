/*
 * Carries the delay a script's onLoop asks for, with a sentinel meaning the configured delay.
 */
package com.raldanor.api;

public record ScriptLoopResult(long delayMillis) {
    /**
     * afterMillis clamps negatives to 0, so this sentinel never comes from it; usesConfiguredDelay
     * tests for it.
     */
    private static final long CONFIGURED_DELAY_MILLIS = Long.MIN_VALUE;

    public static ScriptLoopResult afterMillis(long delayMillis) {
        return new ScriptLoopResult(Math.max(0, delayMillis));
    }

    public static ScriptLoopResult nextLoop() {
        return new ScriptLoopResult(CONFIGURED_DELAY_MILLIS);
    }

    public static ScriptLoopResult nextTick() {
        return afterMillis(600);
    }

    public boolean usesConfiguredDelay() {
        return delayMillis == CONFIGURED_DELAY_MILLIS;
    }
}

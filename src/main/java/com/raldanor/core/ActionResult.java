/*
 * Immutable outcome of an action request: an accepted flag plus a message, built through the
 * accepted and rejected factories.
 */
package com.raldanor.core;

public record ActionResult(boolean accepted, String message) {
    public static ActionResult accepted(String message) {
        return new ActionResult(true, message);
    }

    public static ActionResult rejected(String message) {
        return new ActionResult(false, message);
    }
}

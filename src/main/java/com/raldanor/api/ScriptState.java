/*
 * Names the four states a script can report: stopped, running, paused or error.
 */
package com.raldanor.api;

public enum ScriptState {
    STOPPED,
    RUNNING,
    PAUSED,
    ERROR
}

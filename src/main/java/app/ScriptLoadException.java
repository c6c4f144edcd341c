package app;

/** A script could not be listed, downloaded or loaded; the message is for the user. */
public final class ScriptLoadException extends Exception {
    /**
     * Callers show the message as it stands; the cause keeps the underlying error.
     */
    public ScriptLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}

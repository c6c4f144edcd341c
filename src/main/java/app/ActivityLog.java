/*
 * Formats a timestamped line for each message and sends it both to the console and to the given
 * sink: info lines go to standard output and errors to standard error.
 */
package app;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

/**
 * Writes each line to the dashboard's log and to standard output or standard error.
 */
public final class ActivityLog {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Consumer<String> sink;

    public ActivityLog(Consumer<String> sink) {
        this.sink = sink;
    }

    public void info(String source, String message) {
        String line = line(source, message);
        System.out.println(line);
        sink.accept(line);
    }

    public void error(String source, String message) {
        String line = line(source, message);
        System.err.println(line);
        sink.accept(line);
    }

    /**
     * Prefixes the local wall-clock time and the source, so source "Miner" with message "Stopped"
     * gives "[14:05:09] Miner: Stopped".
     */
    private static String line(String source, String message) {
        return "[" + LocalTime.now().format(TIME) + "] " + source + ": " + message;
    }
}

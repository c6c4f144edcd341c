/*
 * Keeps the dashboard settings in one Properties object, loaded from the home folder's settings
 * file when that file exists. Getters read with defaults and setters change only memory; nothing
 * reaches disk until save rewrites the whole file. Script options are stored as keys of the form
 * option.<entryId>.<name>.
 */
package app;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The dashboard's settings in {@code <home>/settings.properties}: the chosen server and script, the
 * loop delay, and each script's option values.
 */
public final class SessionStore {
    private static final String OPTION = "option.";

    private final Path file;
    private final Properties properties = new Properties();

    public SessionStore(Path home) {
        this.file = home.resolve("settings.properties");
        // With no file the properties stay empty and every getter returns its default; a read
        // failure escapes the constructor as UncheckedIOException.
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException exception) {
                throw new UncheckedIOException("Cannot read " + file, exception);
            }
        }
    }

    public String server() {
        return properties.getProperty("server", "");
    }

    public void setServer(String serverId) {
        properties.setProperty("server", serverId);
    }

    public String script() {
        return properties.getProperty("script", "");
    }

    public void setScript(String scriptId) {
        properties.setProperty("script", scriptId);
    }

    public long loopDelayMillis() {
        // Defaults to 600 ms when absent; a stored non-numeric value throws NumberFormatException
        // here.
        return Long.parseLong(properties.getProperty("loopDelayMillis", "600"));
    }

    public void setLoopDelayMillis(long loopDelayMillis) {
        properties.setProperty("loopDelayMillis", String.valueOf(loopDelayMillis));
    }

    /** The saved option values of a script entry. */
    public Map<String, String> options(String entryId) {
        // The trailing dot keeps entry "a" from picking up keys of entry "ab": "option.a." does
        // not prefix "option.ab.x".
        String prefix = OPTION + entryId + ".";
        Map<String, String> options = new LinkedHashMap<>();
        // Sorted so that the returned map has a stable order from one call to the next.
        properties.stringPropertyNames().stream().filter(key -> key.startsWith(prefix)).sorted()
                .forEach(key -> options.put(key.substring(prefix.length()), properties.getProperty(key)));
        return options;
    }

    public void setOptions(String entryId, Map<String, String> options) {
        String prefix = OPTION + entryId + ".";
        // Old keys go first so an option missing from the new map does not linger;
        // stringPropertyNames returns a set not backed by the Properties, so removing during the
        // stream does not disturb it.
        properties.stringPropertyNames().stream().filter(key -> key.startsWith(prefix)).forEach(properties::remove);
        options.forEach((key, value) -> properties.setProperty(prefix + key, value));
    }

    public void save() {
        // Creates or truncates the file; Properties.store also writes the comment line and a
        // timestamp line before the keys.
        try (Writer writer = Files.newBufferedWriter(file)) {
            properties.store(writer, "RaldaNor settings");
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot save " + file, exception);
        }
    }

    /** Frees the restored session for the next program. */
    public void release(AppContext appContext) {
        // Has nothing to do with the settings file: it closes the AuthSession that appContext
        // holds, if any.
        appContext.restoredSession().ifPresent(AuthSession::close);
    }
}

package app;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

/** The data folder's life: made at start with an empty script cache, the cache removed at exit. */
public final class Bootstrap {
    private Bootstrap() {
    }

    public static void prepare() {
        prepare(LaunchEnvironment.fromEnvironment().home());
    }

    /**
     * Removes any cache a previous run left behind, then makes it again, so each start begins with
     * an empty cache.
     */
    public static void prepare(Path home) {
        cleanUp(home);
        try {
            Files.createDirectories(home.resolve("cache"));
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot prepare the data folder " + home, exception);
        }
    }

    public static void cleanUp() {
        cleanUp(LaunchEnvironment.fromEnvironment().home());
    }

    /** Undoes prepare at exit: the script cache goes with the downloaded jars in it. */
    public static void cleanUp(Path home) {
        Path cache = home.resolve("cache");
        // No cache folder means nothing to remove, as on a first start.
        if (!Files.isDirectory(cache)) {
            return;
        }
        try (Stream<Path> files = Files.walk(cache)) {
            // Reverse order lists children before their folder, so each folder is already empty
            // when it is deleted and the cache itself goes last.
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(file);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot remove the script cache " + cache, exception);
        }
    }

    public static void start(AuthResult authResult) {
        start(LaunchEnvironment.fromEnvironment().home(), authResult);
    }

    /** Saves the signed-in user and token, so that the next start can resume the session. */
    public static void start(Path home, AuthResult authResult) {
        Properties properties = new Properties();
        properties.setProperty("username", authResult.username());
        properties.setProperty("token", authResult.token());
        // Overwrites any earlier session file.
        try (Writer writer = Files.newBufferedWriter(home.resolve(AuthSession.FILE))) {
            properties.store(writer, "RaldaNor session");
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot save the session", exception);
        }
    }
}

package app;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

/** The data folder's life: made at start, its script cache emptied at start and at exit. */
public final class Bootstrap {
    private Bootstrap() {
    }

    public static void prepare() {
        prepare(LaunchEnvironment.fromEnvironment().home());
    }

    public static void prepare(Path home) {
        Path cache = home.resolve("cache");
        try {
            if (Files.isDirectory(cache)) {
                try (Stream<Path> files = Files.walk(cache)) {
                    for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                        if (!file.equals(cache)) {
                            Files.deleteIfExists(file);
                        }
                    }
                }
            }
            Files.createDirectories(cache);
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot prepare the data folder " + home, exception);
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
        try (Writer writer = Files.newBufferedWriter(home.resolve(AuthSession.FILE))) {
            properties.store(writer, "RaldaNor session");
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot save the session", exception);
        }
    }
}

/*
 * Restores the sign-in saved in the data folder. For as long as the returned object stays open, it
 * holds an exclusive lock on a separate session.lock file, so a second instance using the same
 * folder is refused. The lock is taken before the properties are read. Closing the session closes
 * the channel, and the lock goes with it.
 */
package app;

import java.io.IOException;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Optional;
import java.util.Properties;

/**
 * The session saved at the last sign-in. While it is open it holds a lock, so that one program at
 * a time uses it.
 */
public final class AuthSession implements AutoCloseable {
    /**
     * Package-visible so that the code writing the session file and restore use the same name.
     */
    static final String FILE = "session.properties";

    private final String username;
    private final String token;
    /**
     * The channel whose open state keeps the lock; it belongs to this session and is closed in
     * close().
     */
    private final FileChannel lockChannel;

    private AuthSession(String username, String token, FileChannel lockChannel) {
        this.username = username;
        this.token = token;
        this.lockChannel = lockChannel;
    }

    public static Optional<AuthSession> restore() {
        return restore(LaunchEnvironment.fromEnvironment().home());
    }

    public static Optional<AuthSession> restore(Path home) {
        Path file = home.resolve(FILE);
        // Without a saved session file there is nothing to restore, and no lock is taken.
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }
        FileChannel channel = null;
        try {
            channel = FileChannel.open(home.resolve("session.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            // tryLock returns null when another process holds the lock; that case is turned into
            // the exception this JVM gets for a lock it already holds, so both reach one handler.
            FileLock lock = channel.tryLock();
            if (lock == null) {
                throw new OverlappingFileLockException();
            }
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            }
            String username = properties.getProperty("username", "");
            String token = properties.getProperty("token", "");
            // A file lacking either value counts as no session, and the lock is released at once
            // since no session will own it.
            if (username.isBlank() || token.isBlank()) {
                channel.close();
                return Optional.empty();
            }
            return Optional.of(new AuthSession(username, token, channel));
        } catch (OverlappingFileLockException exception) {
            // Each failure path closes the channel, so a failed restore does not keep the lock.
            closeQuietly(channel);
            throw new IllegalStateException("RaldaNor is already running with the saved session in " + home
                    + ". Close the other RaldaNor window first.");
        } catch (IOException exception) {
            closeQuietly(channel);
            throw new IllegalStateException("Cannot read the saved session: " + exception.getMessage(), exception);
        }
    }

    public String username() {
        return username;
    }

    public String token() {
        return token;
    }

    @Override
    public void close() {
        closeQuietly(lockChannel);
    }

    private static void closeQuietly(FileChannel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ignored) {
            // The lock goes with the channel either way.
        }
    }
}

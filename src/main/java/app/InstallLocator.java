/*
 * Finds the path the program's classes were loaded from. It returns that path only when it is an
 * existing regular file whose name ends in .jar. A folder of classes, a missing code source or a
 * location that is not a valid URI give empty.
 */
package app;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.Optional;

/** The jar that the program runs from; empty when it runs from a folder of classes. */
public final class InstallLocator {
    private InstallLocator() {
    }

    public static Optional<Path> locate() {
        CodeSource source = InstallLocator.class.getProtectionDomain().getCodeSource();
        if (source == null) {
            return Optional.empty();
        }
        try {
            Path location = Path.of(source.getLocation().toURI());
            return Files.isRegularFile(location) && location.toString().endsWith(".jar")
                    ? Optional.of(location)
                    : Optional.empty();
        } catch (URISyntaxException exception) {
            return Optional.empty();
        }
    }
}

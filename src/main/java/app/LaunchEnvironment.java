package app;

import java.net.URI;
import java.nio.file.Path;

/**
 * Where the service is and where the program keeps its data.
 *
 * @param apiUrl base URL of the RaldaNor service, ending in a slash
 * @param home data folder: session, settings, server profiles and the script cache
 */
public record LaunchEnvironment(URI apiUrl, Path home) {
    public static LaunchEnvironment fromEnvironment() {
        String url = System.getenv().getOrDefault("RALDANOR_API_URL", "http://localhost:8480");
        String home = System.getenv("RALDANOR_HOME");
        return new LaunchEnvironment(URI.create(url.endsWith("/") ? url : url + "/"),
                home == null || home.isBlank() ? Path.of(System.getProperty("user.home"), ".raldanor") : Path.of(home));
    }
}

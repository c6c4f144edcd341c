package com.raldanor.update;

import com.raldanor.api.ScriptManifest;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import app.AppContext;
import app.InstallLocator;
import app.LaunchEnvironment;

/**
 * The running version, and the background check that stages a newer client beside the installed
 * jar for StandaloneUpdater to put in place at the next start.
 */
public final class UpdateClient {
    private final AppContext service;

    public UpdateClient(LaunchEnvironment environment) {
        // Built with no saved session.
        this.service = new AppContext(environment, null);
    }

    public String currentVersion() {
        String version = UpdateClient.class.getPackage().getImplementationVersion();
        // Without an Implementation-Version in the jar manifest, the client reports the lowest
        // version scripts may require.
        return version == null || version.isBlank() ? ScriptManifest.API_MINIMUM_CLIENT_VERSION : version;
    }

    /** Compares dotted versions number by number; a missing part counts as 0. */
    public static int compareVersions(String first, String second) {
        // For example, "1.10" is newer than "1.9" (10 > 9), and "1.2" equals "1.2.0".
        String[] left = first.trim().split("\\.");
        String[] right = second.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Integer.compare(part(left, i), part(right, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        // Keeps only the leading digits: "3-beta" reads as 3, "rc1" as 0.
        String digits = parts[index].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Downloads a newer client beside the installed jar; empty when there is none or no jar. */
    public Optional<Path> downloadUpdate() throws IOException {
        return downloadUpdate(InstallLocator.locate());
    }

    Optional<Path> downloadUpdate(Optional<Path> installedJar) throws IOException {
        if (installedJar.isEmpty()) {
            return Optional.empty();
        }
        Latest latest = service.get("client/latest", Latest.class);
        // Only a strictly newer version is downloaded; an equal, older or missing one gives empty.
        if (latest == null || latest.version() == null || compareVersions(latest.version(), currentVersion()) <= 0) {
            return Optional.empty();
        }
        Path jar = installedJar.get();
        // This is the same <jar>.update name that StandaloneUpdater.replace moves in at the next
        // start.
        return Optional.of(service.download("client/download", jar.resolveSibling(jar.getFileName() + ".update")));
    }

    private record Latest(String version) {
    }
}

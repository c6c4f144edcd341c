package com.raldanor.update;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Puts a staged update in place of the installed jar and starts the program again from it. */
public final class StandaloneUpdater {
    private StandaloneUpdater() {
    }

    /**
     * Returns normally when nothing is staged or the move fails. Once the move succeeds, a failed
     * relaunch still leaves the new jar in place for the next start.
     */
    public static void update(Path installedJar) {
        try {
            if (installedJar != null && replace(installedJar)) {
                // Reuses the running java executable when the platform reports it, else "java"
                // from the path.
                String java = ProcessHandle.current().info().command().orElse("java");
                new ProcessBuilder(java, "-jar", installedJar.toString()).inheritIO().start();
                // Exits so only the relaunched process runs, now on the new jar.
                System.exit(0);
            }
        } catch (IOException exception) {
            System.err.println("RaldaNor update failed: " + exception.getMessage());
        }
    }

    /** Moves {@code <jar>.update} over the jar; false when no update is staged. */
    static boolean replace(Path installedJar) throws IOException {
        // This name must match the name UpdateClient.downloadUpdate writes to.
        Path staged = installedJar.resolveSibling(installedJar.getFileName() + ".update");
        if (!Files.isRegularFile(staged)) {
            return false;
        }
        Files.move(staged, installedJar, StandardCopyOption.REPLACE_EXISTING);
        return true;
    }
}

/*
 * Checks the client updater against the stub service: nothing is fetched without an installed jar,
 * a newer release is staged and then swapped in, and an equal version downloads nothing. It also
 * checks that version strings compare part by part as numbers.
 */
package com.raldanor.update;

import app.LaunchEnvironment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.RaldaNorServiceStub;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UpdateTest {
    @TempDir
    Path folder;

    @Test
    void aNewerClientIsStagedThenPutInPlace() throws Exception {
        Files.createDirectories(folder.resolve("service/client"));
        // Publishes version 0.10.0 and a jar whose content marks it as the new client.
        Files.writeString(folder.resolve("service/client/version"), "0.10.0\n");
        Files.writeString(folder.resolve("service/client/raldanor.jar"), "new client");
        Path installed = Files.writeString(folder.resolve("raldanor.jar"), "old client");
        try (var service = new RaldaNorServiceStub(folder.resolve("service"), 0)) {
            var client = new UpdateClient(new LaunchEnvironment(URI.create("http://127.0.0.1:" + service.port() + "/"), folder));
            // With no installed jar known, nothing is downloaded.
            assertEquals(Optional.empty(), client.downloadUpdate(Optional.empty()));
            Path staged = client.downloadUpdate(Optional.of(installed)).orElseThrow();
            // The download is staged beside the installed jar, with .update appended to its name.
            assertEquals(folder.resolve("raldanor.jar.update"), staged);

            // replace moves the staged file over the installed one and removes it; a second call
            // finds nothing staged and returns false.
            assertTrue(StandaloneUpdater.replace(installed));
            assertEquals("new client", Files.readString(installed));
            assertFalse(Files.exists(staged));
            assertFalse(StandaloneUpdater.replace(installed));

            // Once the published version equals the running one, no update is offered.
            Files.writeString(folder.resolve("service/client/version"), client.currentVersion());
            assertEquals(Optional.empty(), client.downloadUpdate(Optional.of(installed)));
        }
    }

    @Test
    void versionsCompareNumberByNumber() {
        // Parts compare as numbers, not text, so 30 beats 4 and 10 beats 9.
        assertTrue(UpdateClient.compareVersions("0.2.30", "0.2.4") > 0);
        assertTrue(UpdateClient.compareVersions("0.9", "0.10.0") < 0);
        // Missing parts count as zero.
        assertEquals(0, UpdateClient.compareVersions("1.0", "1.0.0"));
        // 2 beats 1 in the second part, which decides the order before the "-beta" suffix is
        // reached.
        assertTrue(UpdateClient.compareVersions("1.2.0-beta", "1.1.9") > 0);
    }
}

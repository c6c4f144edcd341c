/*
 * Checks ScriptCatalog against a local service, which is started afresh before each test and
 * closed after it. The tests list and load scripts, download an entry into the home cache, and run
 * that entry through ScriptRunner. They also check that refusals become ScriptLoadException
 * messages and that ServerProfiles merges a servers.properties file over the profiles it already
 * has. signIn runs before every test, so each catalog call is made with a signed-in session.
 */
package app;

import com.raldanor.api.ScriptState;
import com.raldanor.core.ServerProfile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.RaldaNorServiceStub;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import static app.Eventually.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptCatalogTest {
    @TempDir
    Path home;
    private RaldaNorServiceStub service;
    private AppContext appContext;
    private final ScriptCatalog catalog = new ScriptCatalog();

    @BeforeEach
    void signIn() throws Exception {
        // The base URI is built from service.port() and not from the 0 passed here, so it points
        // at whatever port the service reports.
        service = new RaldaNorServiceStub(Path.of("target/stub-service"), 0);
        // A null second argument gives a context with no restored session; logIn below then
        // supplies one.
        appContext = new AppContext(new LaunchEnvironment(URI.create("http://127.0.0.1:" + service.port() + "/"), home), null);
        appContext.logIn("demo", "demo-password");
    }

    @AfterEach
    void stopService() {
        service.close();
    }

    @Test
    void listsTheScriptsAndTheirEntries() throws Exception {
        // The service offers exactly one script. Its first entry is the fighter whose manifest,
        // defaults, options and loadouts the rest of the test reads.
        assertEquals(List.of("example-scripts"), catalog.list(appContext).stream().map(ScriptEntry::id).toList());
        List<ScriptEntry> entries = catalog.load(appContext, "example-scripts");
        assertEquals(List.of("goblin-fighter", "chat-responder"), entries.stream().map(ScriptEntry::id).toList());
        ScriptEntry fighter = entries.get(0);
        assertEquals(Set.of("evolve", "roatpkz"), fighter.manifest().supportedServers());
        assertEquals(Map.of("target", "Goblin", "eat", "true"), fighter.configuration().defaultConfig());
        // The second declared option is the one that carries a list of choices.
        assertEquals(List.of("Lobster", "Shark"), fighter.configuration().options().get(1).choices());
        assertEquals("gear", fighter.configuration().loadouts().get(0).configKey());
        assertTrue(fighter.configuration().tracker());
    }

    @Test
    void downloadsAnEntryAndRunsItOnTheStandInGame() throws Exception {
        ScriptEntry fighter = catalog.load(appContext, "example-scripts").get(0);
        // Loading an entry downloads its jar. The script's class must come from the session's own
        // runtime class loader, and exactly one file must land in the empty cache folder.
        ScriptSession session = catalog.load(appContext, fighter, "example-scripts");
        assertEquals(session.runtime(), session.script().getClass().getClassLoader());
        assertEquals(1, Files.list(home.resolve("cache")).count());

        // The repository's servers.properties gives the evolve profile the adapter that this start
        // form needs; a profile with an empty adapter is refused without a game supplier.
        Files.copy(Path.of("stubs/home/servers.properties"), home.resolve("servers.properties"));
        ServerProfile evolve = ServerProfiles.load(home).stream()
                .filter(profile -> profile.id().equals("evolve")).findFirst().orElseThrow();
        List<String> log = new CopyOnWriteArrayList<>();
        var executor = Executors.newSingleThreadExecutor();
        // This start form takes no game supplier, so the game comes from the profile. The passed
        // map overrides target with Guard, and 10 is the configured loop delay in milliseconds.
        var run = new ScriptRunner(executor, new ActivityLog(log::add)).start(session.script(), evolve, Map.of("target", "Guard"), 10);
        // The script's default target is Goblin, so a log line naming Guard shows the override
        // reached the script.
        waitFor(() -> log.stream().anyMatch(line -> line.endsWith("Goblin fighter: Attacking Guard (1)")));
        // The first tracker entry holds a count that must have reached at least 1 by the time that
        // log line appears.
        assertTrue(Integer.parseInt(run.snapshot().entries().get(0).value()) >= 1);
        run.stop();
        // Stopping finishes on the executor thread, so the test waits for STOPPED before it shuts
        // the executor and closes the runtime that loaded the script's classes.
        waitFor(() -> run.scriptState() == ScriptState.STOPPED);
        executor.shutdown();
        session.runtime().close();
    }

    @Test
    void refusalsAreReadableLoadErrors() throws Exception {
        ScriptEntry fighter = catalog.load(appContext, "example-scripts").get(0);
        // An unknown script id and an entry that the service lacks both surface as
        // ScriptLoadException. The message starts with what was being attempted, naming the script
        // by its display name.
        assertEquals("No script named nothing.",
                assertThrows(ScriptLoadException.class, () -> catalog.load(appContext, "nothing")).getMessage());
        ScriptEntry missing = new ScriptEntry("gone", fighter.className(), fighter.manifest(), fighter.configuration());
        assertEquals("Cannot download Goblin fighter: Script example-scripts has no entry gone.", assertThrows(
                ScriptLoadException.class, () -> catalog.load(appContext, missing, "example-scripts")).getMessage());

        // A context built without a session stands for a signed-out user, so listing fails with
        // the session-ended wording.
        var signedOut = new AppContext(appContext.environment(), null);
        assertEquals("Cannot list the scripts: Your session has ended. Sign in with your password.",
                assertThrows(ScriptLoadException.class, () -> catalog.list(signedOut)).getMessage());
    }

    @Test
    void profilesAreOverlaidKeyByKey() throws Exception {
        // Only some keys are given. evolve keeps its display name while its adapter, port, tags
        // and one property are replaced, and local takes its display name and protocol from the
        // file.
        Files.writeString(home.resolve("servers.properties"), String.join("\n",
                "evolve.adapter=stubs.StubGameClient", "evolve.port=43594", "evolve.tags=pvm, ,eco",
                "evolve.property.scene=scene.json", "local.displayName=Local test", "local.protocol=OSRS"));
        List<ServerProfile> profiles = ServerProfiles.load(home);
        // The profiles come back in id order, with local among the others.
        assertEquals(List.of("delanor", "evolve", "impact", "local", "roatpkz"), profiles.stream().map(ServerProfile::id).toList());
        ServerProfile evolve = profiles.get(1);
        assertEquals("Evolve", evolve.displayName());
        assertEquals("stubs.StubGameClient", evolve.adapter());
        assertEquals(43594, evolve.port());
        // Tags are split on commas, trimmed, and blank ones dropped, so "pvm, ,eco" gives exactly
        // two tags.
        assertEquals(List.of("pvm", "eco"), evolve.tags());
        // Keys under evolve.property. become the properties map with that prefix removed.
        assertEquals(Map.of("scene", "scene.json"), evolve.properties());
        // A profile that sets no adapter key has an empty adapter, not null.
        assertEquals("", profiles.get(0).adapter());
        assertEquals("OSRS", profiles.get(3).protocol().name());
    }
}

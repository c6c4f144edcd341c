/*
 * Drives the Swing dashboard against the stub service. Each test starts the service on a free
 * loopback port and points a LaunchEnvironment at it, with a temporary home holding the server
 * list and a settings file that selects evolve. It then opens the frame through open and closes it
 * through shut. Frame fields are touched inside SwingUtilities.invokeAndWait, and waitFor polls
 * for results of work the frame does off the event thread. The tests cover the entries each server
 * lists, the protocol and server match, a run's start, pause and stop, and what closing saves.
 */
package com.raldanor.ui;

import app.AppContext;
import app.AuthResult;
import app.AuthSession;
import app.Bootstrap;
import app.LaunchEnvironment;
import app.ScriptEntry;
import app.SessionStore;
import app.TestGame;
import com.raldanor.api.ScriptConfiguration;
import com.raldanor.api.ScriptManifest;
import com.raldanor.api.ScriptState;
import com.raldanor.core.ServerProfile;
import com.raldanor.core.ServerProtocol;
import com.raldanor.core.ServerRuntimeState;
import com.raldanor.update.UpdateClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.RaldaNorServiceStub;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.SwingUtilities;

import static app.Eventually.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DashboardFrameTest {
    @TempDir
    Path home;
    private RaldaNorServiceStub service;
    private LaunchEnvironment environment;
    private AuthResult signedIn;
    private DashboardFrame frame;

    @BeforeEach
    void startService() throws Exception {
        // Port 0 lets the system choose a free port, and port() reports the one in use.
        service = new RaldaNorServiceStub(Path.of("target/stub-service"), 0);
        environment = new LaunchEnvironment(URI.create("http://127.0.0.1:" + service.port() + "/"), home);
        Files.copy(Path.of("stubs/home/servers.properties"), home.resolve("servers.properties"));
        // The dashboard opens on evolve, where the first test expects both entries.
        Files.writeString(home.resolve("settings.properties"), "server=evolve\n");
    }

    @AfterEach
    void stopService() throws Exception {
        shut();
        service.close();
    }

    /**
     * Signs in as demo, builds the frame on the event thread and waits until the first entry is
     * selected.
     */
    private void open(AuthSession restored) throws Exception {
        AppContext appContext = new AppContext(environment, restored);
        signedIn = appContext.logIn("demo", "demo-password");
        SwingUtilities.invokeAndWait(() ->
                frame = new DashboardFrame(appContext, signedIn, restored, new UpdateClient(environment)));
        waitFor(() -> frame.entryList.getSelectedIndex() == 0);
        // An empty task on the event thread returns only after every event queued before it has
        // run, so the frame has settled before the test reads it.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Closes the runner, its resources and the window on the event thread, then stops the executor
     * outside it; does nothing if no frame was opened.
     */
    private void shut() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(() -> {
                frame.scriptRunner.close();
                frame.disposeResources();
                frame.dispose();
            });
            frame.executor.shutdownNow();
        }
    }

    private void setOption(String key, Object value) {
        // Column 1 of the options table holds the value, and the row is the key's position in
        // keys.
        frame.scriptModel.setValueAt(value, frame.scriptModel.keys.indexOf(key), 1);
    }

    private List<String> entries() {
        return Collections.list(frame.scriptListModel.elements()).stream().map(ScriptEntry::id).toList();
    }

    @Test
    void listsTheEntriesThatMatchTheChosenServer() throws Exception {
        open(null);
        // With evolve chosen both entries show in this order; the server at index 0 admits only
        // chat-responder.
        assertEquals(List.of("goblin-fighter", "chat-responder"), entries());
        SwingUtilities.invokeAndWait(() -> frame.serverChoice.setSelectedIndex(0));
        waitFor(() -> entries().equals(List.of("chat-responder")));
    }

    @Test
    void matchesProfileByProtocolAndServer() {
        // fighter names protocol RSPS_317 and server evolve, responder only the protocol. So a
        // profile must match both sets where servers are named, and only the protocol otherwise.
        var fighter = new ScriptEntry("fighter", "Fighter", new ScriptManifest("fighter", "Fighter", "", "combat",
                "1.0", "0.2.30", Set.of("RSPS_317"), Set.of("evolve")), ScriptConfiguration.empty());
        var responder = new ScriptEntry("responder", "Responder", new ScriptManifest("responder", "Responder", "",
                Set.of("RSPS_317")), ScriptConfiguration.empty());
        assertTrue(DashboardFrame.matchesProfile(fighter, TestGame.profile("evolve")));
        assertFalse(DashboardFrame.matchesProfile(fighter, TestGame.profile("impact")));
        assertTrue(DashboardFrame.matchesProfile(responder, TestGame.profile("impact")));
        // The OSRS profile fails on protocol, which responder does not list.
        assertFalse(DashboardFrame.matchesProfile(responder, new ServerProfile("osrs", "OSRS", ServerProtocol.OSRS,
                "", "", 0, 0, Optional.empty(), Optional.empty(), Optional.empty(), List.of(), Map.of())));
    }

    @Test
    void startRunsTheEntryWithTheOptionsSetThenPausesAndStops() throws Exception {
        open(null);
        SwingUtilities.invokeAndWait(() -> {
            setOption("target", "Guard");
            setOption("eat", Boolean.FALSE);
            setOption("food", "Shark");
            frame.startButton.doClick();
        });
        // Waits until the run is connected and its first tracker value has left "0", showing the
        // loop has run.
        waitFor(() -> frame.run != null && frame.run.runtimeState() == ServerRuntimeState.CONNECTED
                && !frame.run.snapshot().entries().get(0).value().equals("0"));
        // Options come back as text: Boolean.FALSE is stored as "false", and the unset gear option
        // as an empty string.
        assertEquals(Map.of("target", "Guard", "eat", "false", "food", "Shark", "gear", ""), frame.run.config().asMap());

        // The pause button toggles: the first click pauses, the second resumes.
        SwingUtilities.invokeAndWait(frame.pauseButton::doClick);
        waitFor(() -> frame.run.scriptState() == ScriptState.PAUSED);
        SwingUtilities.invokeAndWait(frame.pauseButton::doClick);
        waitFor(() -> frame.run.scriptState() == ScriptState.RUNNING);
        SwingUtilities.invokeAndWait(frame.stopButton::doClick);
        waitFor(() -> frame.run.runtimeState() == ServerRuntimeState.STOPPED);
        assertEquals(ScriptState.STOPPED, frame.run.scriptState());
    }

    @Test
    void closingSavesTheSettingsAndFreesTheSession() throws Exception {
        // Signs in once and stores the session under home, so AuthSession.restore can hand it to
        // the frame.
        Bootstrap.start(home, new AppContext(environment, null).logIn("demo", "demo-password"));
        open(AuthSession.restore(home).orElseThrow());
        SwingUtilities.invokeAndWait(() -> {
            setOption("target", "Guard");
            // Index 3 of the server list is roatpkz, as the saved settings show below.
            frame.serverChoice.setSelectedIndex(3);
        });
        // Changing server reloads the list; waiting for the first entry to be selected again keeps
        // the save from racing that reload.
        waitFor(() -> frame.entryList.getSelectedIndex() == 0);
        SwingUtilities.invokeAndWait(() -> {
            frame.stopRunningScripts();
            frame.saveSettings();
            frame.sessionStore.release(frame.appContext);
        });
        // The stored session must still restore after release; closing it ends that extra copy.
        AuthSession.restore(home).orElseThrow().close();
        SessionStore saved = new SessionStore(home);
        assertEquals("roatpkz", saved.server());
        // The saved script is the jar id example-scripts, and options are kept per entry id.
        assertEquals("example-scripts", saved.script());
        assertEquals("Guard", saved.options("goblin-fighter").get("target"));

        shut();
        // A fresh frame with no session must pick up the saved server and option, overriding the
        // evolve written at setup.
        open(null);
        assertEquals("roatpkz", ((ServerProfile) frame.serverChoice.getSelectedItem()).id());
        assertEquals("Guard", frame.scriptModel.values().get("target"));
    }
}

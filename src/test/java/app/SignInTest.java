/*
 * Exercises LoginDialog, AuthSession, Bootstrap and SecurityGuard against a local service whose
 * single account is written to users.properties before each test. The dialog is built on the Swing
 * event thread with its secondaryLoop replaced, so loopExits counts how often the dialog ends its
 * loop. submit fills the fields, clicks the button, and waits for the button to come back or the
 * dialog to go away before reading the status text. The saved-session tests depend on
 * Bootstrap.start writing a session that AuthSession.restore reads and holds until it is closed.
 */
package app;

import com.raldanor.update.UpdateClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.RaldaNorServiceStub;

import java.awt.SecondaryLoop;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import static app.Eventually.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SignInTest {
    @TempDir
    Path home;
    @TempDir
    Path serviceFolder;
    private RaldaNorServiceStub service;
    private LaunchEnvironment environment;
    /**
     * Counts calls to the replaced loop's exit; 0 means the dialog is still open and 1 means it
     * has ended once.
     */
    private final AtomicInteger loopExits = new AtomicInteger();

    @BeforeEach
    void startService() throws Exception {
        // The only account the service knows in these tests; the password cases below are checked
        // against it.
        Files.writeString(serviceFolder.resolve("users.properties"), "demo=secret\n");
        service = new RaldaNorServiceStub(serviceFolder, 0);
        environment = new LaunchEnvironment(URI.create("http://127.0.0.1:" + service.port() + "/"), home);
    }

    @AfterEach
    void stopService() {
        service.close();
    }

    private LoginDialog dialog(AuthSession restored) throws Exception {
        LoginDialog[] dialog = new LoginDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new LoginDialog(new AppContext(environment, restored), new UpdateClient(environment));
            // enter returns true without pumping any events, and exit only records the call, so
            // the tests can see when the dialog ends its loop.
            dialog[0].secondaryLoop = new SecondaryLoop() {
                @Override
                public boolean enter() {
                    return true;
                }

                @Override
                public boolean exit() {
                    loopExits.incrementAndGet();
                    return true;
                }
            };
            dialog[0].setVisible(true);
        });
        return dialog[0];
    }

    private static String submit(LoginDialog dialog, String username, String password) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            dialog.usernameField.setText(username);
            dialog.passwordField.setText(password);
            dialog.loginButton.doClick();
        });
        // The button is re-enabled after a refusal and the dialog stops being displayable after
        // success, so either one ends the wait.
        waitFor(() -> dialog.loginButton.isEnabled() || !dialog.isDisplayable());
        // An empty task queued behind any pending status update, so the label is read after it has
        // been set.
        SwingUtilities.invokeAndWait(() -> { });
        return dialog.statusLabel.getText();
    }

    @Test
    void signInRefusesThenSucceedsAndSavesTheSession() throws Exception {
        LoginDialog dialog = dialog(null);
        // A blank username, an empty password with no saved session, and a wrong password each
        // give their own message and leave the dialog open.
        assertEquals("Enter your username.", submit(dialog, " ", "secret"));
        assertEquals("Enter your password.", submit(dialog, "demo", ""));
        assertEquals("Wrong username or password.", submit(dialog, "demo", "guess"));
        assertTrue(dialog.isDisplayable());
        assertEquals(0, loopExits.get());

        submit(dialog, "demo", "secret");
        // Success fills result with the signed-in name, disposes the dialog and exits the loop
        // exactly once.
        assertEquals("demo", dialog.result.username());
        assertFalse(dialog.isDisplayable());
        assertEquals(1, loopExits.get());

        // Bootstrap.start saves the result in home, and restoring it must give back the same
        // username and token.
        Bootstrap.start(home, dialog.result);
        try (AuthSession session = AuthSession.restore(home).orElseThrow()) {
            assertEquals(dialog.result, new AuthResult(session.username(), session.token()));
        }
    }

    @Test
    void anEmptyPasswordResumesTheSavedSession() throws Exception {
        // With a saved session and an empty password, the dialog resumes that session and returns
        // the same result as the first sign-in.
        AuthResult first = new AppContext(environment, null).logIn("demo", "secret");
        Bootstrap.start(home, first);
        try (AuthSession session = AuthSession.restore(home).orElseThrow()) {
            LoginDialog dialog = dialog(session);
            assertEquals("demo", dialog.usernameField.getText());
            submit(dialog, "demo", "");
            assertEquals(first, dialog.result);
        }

        // A saved token that the service does not accept makes the resume fail with the
        // session-ended message and no result.
        Bootstrap.start(home, new AuthResult("demo", "forged"));
        try (AuthSession session = AuthSession.restore(home).orElseThrow()) {
            LoginDialog dialog = dialog(session);
            assertEquals("Your session has ended. Sign in with your password.", submit(dialog, "demo", ""));
            assertNull(dialog.result);
        }
    }

    @Test
    void closingTheDialogLeavesNoResult() throws Exception {
        LoginDialog dialog = dialog(null);
        // Closing the window ends the loop once and leaves result null.
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertNull(dialog.result);
        assertFalse(dialog.isDisplayable());
        assertEquals(1, loopExits.get());
    }

    @Test
    void theSavedSessionIsLockedWhileOpen() throws Exception {
        // restore is empty when nothing has been saved in home.
        assertTrue(AuthSession.restore(home).isEmpty());
        Bootstrap.start(home, new AuthResult("demo", "token"));
        AuthSession first = AuthSession.restore(home).orElseThrow();
        // While one restored session is open, a second restore in the same home is refused as
        // already running; once the first is closed, restore works again.
        var refusal = assertThrows(IllegalStateException.class, () -> AuthSession.restore(home));
        assertTrue(refusal.getMessage().contains("already running"));
        first.close();
        AuthSession.restore(home).orElseThrow().close();
    }

    @Test
    void prepareEmptiesTheScriptCacheAndCleanUpRemovesIt() throws Exception {
        Path cached = Files.createDirectories(home.resolve("cache/old")).resolve("script.jar");
        Files.writeString(cached, "jar");
        // prepare leaves an empty cache folder even when it held nested folders, and cleanUp
        // deletes the folder even when it holds a file.
        Bootstrap.prepare(home);
        assertTrue(Files.isDirectory(home.resolve("cache")));
        assertEquals(List.of(), Files.list(home.resolve("cache")).toList());
        Files.writeString(home.resolve("cache/script.jar"), "jar");
        Bootstrap.cleanUp(home);
        assertFalse(Files.exists(home.resolve("cache")));
    }

    @Test
    void aDebuggerOrAgentIsRefused() {
        // A system property that only contains agentlib is accepted, while -agentlib, -javaagent,
        // -agentpath and -Xrunjdwp options are each refused.
        SecurityGuard.enforce(List.of("-Xmx512m", "-Dagentlib=jdwp"));
        assertThrows(SecurityException.class,
                () -> SecurityGuard.enforce(List.of("-agentlib:jdwp=transport=dt_socket,server=y")));
        assertThrows(SecurityException.class, () -> SecurityGuard.enforce(List.of("-javaagent:/tmp/agent.jar")));
        assertThrows(SecurityException.class, () -> SecurityGuard.enforce(List.of("-agentpath:/tmp/agent.so")));
        assertThrows(SecurityException.class, () -> SecurityGuard.enforce(List.of("-Xrunjdwp:transport=dt_socket")));
    }
}

/*
 * Builds a small sign-in form and runs the sign-in on a daemon worker thread, then hands the
 * outcome back to the event thread. There, finish stores it in result, disposes the dialog and
 * exits secondaryLoop if the caller set one. A null result means the window was closed without
 * signing in. Meanwhile another daemon thread asks the update client for an update and reports a
 * staged download under the form.
 */
package app;

import com.raldanor.update.UpdateClient;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SecondaryLoop;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Signs the user in. With a restored session the username is filled in, and an empty password
 * resumes that session.
 */
public final class LoginDialog extends JDialog {
    /**
     * Set by the caller before showing the dialog when it wants to block on it; finish exits it.
     */
    public SecondaryLoop secondaryLoop;
    /**
     * Written by finish on the event thread; volatile so that a reader on another thread sees the
     * final value.
     */
    public volatile AuthResult result;

    final JTextField usernameField = new JTextField(18);
    final JPasswordField passwordField = new JPasswordField(18);
    final JButton loginButton = new JButton("Log in");
    final JLabel statusLabel = new JLabel(" ");
    final JLabel updateLabel = new JLabel(" ");
    private final AppContext appContext;

    public LoginDialog(AppContext appContext, UpdateClient updateClient) {
        // Ownerless and not modal; any blocking comes from secondaryLoop.
        super((Frame) null, "RaldaNor sign in", false);
        this.appContext = appContext;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(4, 4, 4, 4);
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel("Username"), constraints);
        panel.add(usernameField, constraints);
        constraints.gridy = 1;
        panel.add(new JLabel("Password"), constraints);
        panel.add(passwordField, constraints);
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(loginButton, constraints);
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(statusLabel, constraints);
        constraints.gridy = 4;
        panel.add(updateLabel, constraints);
        setContentPane(panel);

        appContext.restoredSession().ifPresent(session -> {
            usernameField.setText(session.username());
            status("Leave the password empty to resume your session.");
        });
        loginButton.addActionListener(event -> logIn());
        // Pressing Enter in either field presses Log in.
        getRootPane().setDefaultButton(loginButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // Closing the window counts as cancelling, so a null result is recorded and the
                // loop is released.
                finish(null);
            }
        });
        pack();
        setLocationRelativeTo(null);
        checkForUpdate(updateClient);
    }

    private void logIn() {
        String username = usernameField.getText().trim();
        String password = new String(passwordField.getPassword());
        // A restored session applies only when the trimmed username typed in matches it exactly;
        // any other name needs a password.
        Optional<AuthSession> restored = appContext.restoredSession()
                .filter(session -> session.username().equals(username));
        if (username.isEmpty()) {
            status("Enter your username.");
            return;
        }
        // An empty password is accepted only with a matching restored session, which guarantees
        // that restored.get() in the worker finds a value.
        if (password.isEmpty() && restored.isEmpty()) {
            status("Enter your password.");
            return;
        }
        // Disabled until the attempt ends, so a second click cannot start a parallel sign-in.
        loginButton.setEnabled(false);
        status("Signing in...");
        Thread worker = new Thread(() -> {
            try {
                AuthResult signedIn = password.isEmpty()
                        ? appContext.resume(restored.get())
                        : appContext.logIn(username, password);
                // Swing components are touched only on the event thread, so the outcome is posted
                // there.
                SwingUtilities.invokeLater(() -> finish(signedIn));
            } catch (IOException exception) {
                SwingUtilities.invokeLater(() -> {
                    status(exception.getMessage());
                    // The button comes back only on failure; on success the dialog is disposed
                    // instead.
                    loginButton.setEnabled(true);
                });
            }
        }, "RaldaNor sign-in");
        // Daemon, so a request still waiting on the network does not keep the JVM alive at exit.
        worker.setDaemon(true);
        worker.start();
    }

    private void status(String text) {
        status(statusLabel, text);
    }

    /** Sets a line under the fields and fits the dialog to it, so that the fields keep their size. */
    private void status(JLabel label, String text) {
        label.setText(text);
        pack();
    }

    /**
     * Stores the outcome before exiting the loop, so the code that resumes after the loop can read
     * result.
     */
    private void finish(AuthResult signedIn) {
        result = signedIn;
        dispose();
        if (secondaryLoop != null) {
            secondaryLoop.exit();
        }
    }

    private void checkForUpdate(UpdateClient updateClient) {
        Thread worker = new Thread(() -> {
            try {
                // Only a staged download is reported; no update leaves the label blank, and a
                // failed check is only printed to standard error, never shown in the dialog.
                updateClient.downloadUpdate().ifPresent(staged -> SwingUtilities.invokeLater(() ->
                        status(updateLabel, "An update was downloaded; it is installed at the next start.")));
            } catch (IOException exception) {
                System.err.println("RaldaNor update check failed: " + exception.getMessage());
            }
        }, "RaldaNor update check");
        worker.setDaemon(true);
        worker.start();
    }
}

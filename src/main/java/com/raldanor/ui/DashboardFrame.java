/*
 * Runs the dashboard window. Server profiles load at once in the constructor; the script catalog
 * loads on the executor and is handed back to the Swing thread. Choosing a script closes the
 * previous ActiveScript, bumps loadGeneration and starts a background task for that script's
 * entries; choosing an entry loads its configuration and saved options into the table, and leaving
 * it writes the edited values back to SessionStore. Start checks the client version and hands off
 * to a task that ends in activate, which starts a ScriptRunner.Run; a 500 ms timer then polls that
 * run to set the controls and the state line.
 */
package com.raldanor.ui;

import com.raldanor.api.BotScript;
import com.raldanor.api.ScriptConfiguration;
import com.raldanor.api.ScriptManifest;
import com.raldanor.api.ScriptState;
import com.raldanor.api.ScriptTracker;
import com.raldanor.core.ServerProfile;
import com.raldanor.update.UpdateClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

import app.ActiveScript;
import app.ActivityLog;
import app.AppContext;
import app.AuthResult;
import app.AuthSession;
import app.ScriptCatalog;
import app.ScriptEntry;
import app.ScriptLoadException;
import app.ScriptRunner;
import app.ScriptSession;
import app.ScriptTableModel;
import app.ServerProfiles;
import app.SessionStore;
import app.UiTheme;

/**
 * The main window: the server and script choice, the script's entries for that server, their
 * options, Start, Pause/Resume and Stop, the run's state and tracker, and the log.
 */
public final class DashboardFrame extends JFrame {
    /**
     * Package-visible fields and methods are what the DashboardFrame$N classes, each constructed
     * with this frame, can reach.
     */
    final AppContext appContext;
    final ScriptTableModel scriptModel = new ScriptTableModel();
    final ScriptCatalog catalog = new ScriptCatalog();
    final DefaultListModel<ScriptEntry> scriptListModel = new DefaultListModel<>();
    /**
     * Shared by the catalog load and by ScriptRunner; a cached pool creates threads as tasks need
     * them.
     */
    final ExecutorService executor = Executors.newCachedThreadPool();
    final SessionStore sessionStore;
    final ActivityLog logger;
    final ScriptRunner scriptRunner;
    /**
     * Incremented by each chooseScript on the Swing thread and passed, with the script id, to that
     * load's task.
     */
    long loadGeneration;
    /**
     * The chosen script; the script combo listener compares its entry by identity.
     */
    ActiveScript activeScript;

    final JComboBox<ServerProfile> serverChoice = new JComboBox<>();
    final JComboBox<ScriptEntry> scriptChoice = new JComboBox<>();
    final JList<ScriptEntry> entryList = new JList<>(scriptListModel);
    final JTable optionsTable;
    final JButton startButton = new JButton("Start");
    final JButton pauseButton = new JButton("Pause");
    final JButton stopButton = new JButton("Stop");
    private final JSpinner loopDelay;
    private final JTextArea description = new JTextArea(4, 30);
    private final JTextArea trackerText = new JTextArea(5, 30);
    private final JTextArea logArea = new JTextArea(10, 100);
    private final JLabel stateLabel = new JLabel();
    private final JScrollPane optionsScroll;
    private final UpdateClient updateClient;
    /**
     * javax.swing.Timer fires on the Swing thread, so refreshState may touch components directly.
     */
    private final Timer stateTimer = new Timer(500, event -> refreshState());
    /**
     * Set only by activate for scripts with a tracker, and stopped and cleared by refreshState
     * once the run is over.
     */
    private Timer trackerTimer;
    /**
     * The entry whose options fill the table, and where keepShownOptions writes them back.
     */
    private ScriptEntry shownEntry;
    /**
     * Stays set after a run ends, so the state line keeps showing the last run.
     */
    ScriptRunner.Run run;
    private BotScript runningScript;

    public DashboardFrame(AppContext appContext, AuthResult authResult, AuthSession restoredSession,
                          UpdateClient updateClient) {
        super("RaldaNor " + updateClient.currentVersion() + " - " + authResult.username());
        this.appContext = appContext;
        this.updateClient = updateClient;
        this.sessionStore = new SessionStore(appContext.environment().home());
        // Log lines may come from any thread, so each append is posted to the Swing thread.
        this.logger = new ActivityLog(line -> SwingUtilities.invokeLater(() -> logArea.append(line + "\n")));
        this.scriptRunner = new ScriptRunner(executor, logger);
        // The saved delay must lie within 0 to 60 000, since SpinnerNumberModel rejects a start
        // value outside its bounds; the arrows step by 50.
        this.loopDelay = new JSpinner(new SpinnerNumberModel(sessionStore.loopDelayMillis(), 0L, 60_000L, 50L));
        this.optionsTable = new DashboardFrame$1(this, scriptModel);
        this.optionsScroll = new JScrollPane(optionsTable);
        // Builds the component tree before the renderers and listeners below are attached.
        layOut();

        serverChoice.setRenderer(renderer(profile -> profile.displayName()));
        scriptChoice.setRenderer(renderer(ScriptEntry::id));
        entryList.setCellRenderer(renderer(entry -> entry.manifest().name() + " " + entry.manifest().version()));
        entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Chooses per cell: a Boolean value gets the table's Boolean renderer, any other value the
        // plain Object renderer.
        optionsTable.getColumnModel().getColumn(1).setCellRenderer((table, value, selected, focused, row, column) ->
                table.getDefaultRenderer(value instanceof Boolean ? Boolean.class : Object.class)
                        .getTableCellRendererComponent(table, value, selected, focused, row, column));
        try {
            // The listeners are added only after this loop, so filling the combo and restoring the
            // saved server fire none of them.
            for (ServerProfile profile : ServerProfiles.load(appContext.environment().home())) {
                serverChoice.addItem(profile);
                if (profile.id().equals(sessionStore.server())) {
                    serverChoice.setSelectedItem(profile);
                }
            }
        } catch (IOException | RuntimeException exception) {
            logger.error("Servers", "Cannot read the server profiles: " + exception.getMessage());
        }

        // Reloads the current script's entries for the newly chosen server.
        serverChoice.addActionListener(event -> {
            if (activeScript != null) {
                chooseScript(activeScript.entry());
            }
        });
        scriptChoice.addActionListener(event -> {
            ScriptEntry chosen = (ScriptEntry) scriptChoice.getSelectedItem();
            // In loadScripts, adding the first item selects it and fires this listener, then
            // setSelectedItem(saved) fires again; the identity check skips re-choosing the entry
            // that is already active.
            if (chosen != null && (activeScript == null || activeScript.entry() != chosen)) {
                chooseScript(chosen);
            }
        });
        // Also fires during selection changes that keep the same value; showEntry returns early
        // for the entry already shown.
        entryList.addListSelectionListener(event -> showEntry(entryList.getSelectedValue()));
        startButton.addActionListener(event -> start());
        pauseButton.addActionListener(event -> {
            if (run != null && run.scriptState() == ScriptState.PAUSED) {
                run.resume();
            } else if (run != null) {
                run.pause();
            }
        });
        stopButton.addActionListener(event -> {
            if (run != null) {
                run.stop();
            }
        });
        addComponentListener(new DashboardFrame$3(this));
        optionsScroll.addComponentListener(new DashboardFrame$8(this));
        // Closing is left entirely to the window listener added next.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new DashboardFrame$9(this));
        stateTimer.start();
        loadScripts();
        // Sets the buttons and state line once now instead of waiting for the timer's first tick.
        refreshState();
        pack();
        // A null component centers the window on the screen.
        setLocationRelativeTo(null);
    }

    private void layOut() {
        JPanel choices = new JPanel(new FlowLayout(FlowLayout.LEFT));
        choices.add(new JLabel("Server"));
        choices.add(serverChoice);
        choices.add(new JLabel("Script"));
        choices.add(scriptChoice);

        description.setEditable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        JPanel entries = new JPanel(new BorderLayout(4, 4));
        entries.add(new JScrollPane(entryList), BorderLayout.CENTER);
        entries.add(new JScrollPane(description), BorderLayout.SOUTH);
        entries.setPreferredSize(new Dimension(280, 320));

        trackerText.setEditable(false);
        JPanel options = new JPanel(new BorderLayout(4, 4));
        options.add(optionsScroll, BorderLayout.CENTER);
        options.add(new JScrollPane(trackerText), BorderLayout.SOUTH);

        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.add(startButton);
        controls.add(pauseButton);
        controls.add(stopButton);
        controls.add(new JLabel("Loop delay (ms)"));
        controls.add(loopDelay);
        stateLabel.setFont(UiTheme.font(Font.BOLD, 12));

        logArea.setEditable(false);
        logArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        ((DefaultCaret) logArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        JPanel bar = new JPanel(new BorderLayout());
        bar.add(controls, BorderLayout.NORTH);
        bar.add(stateLabel, BorderLayout.SOUTH);
        stateLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 4, 6));
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(bar, BorderLayout.NORTH);
        bottom.add(new JScrollPane(logArea), BorderLayout.CENTER);

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(choices, BorderLayout.NORTH);
        content.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, entries, options), BorderLayout.CENTER);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);
    }

    /**
     * Shares one DefaultListCellRenderer and passes it only the text; a null value, as in an empty
     * combo, is shown as an empty string.
     */
    private static <T> ListCellRenderer<T> renderer(Function<T, String> text) {
        DefaultListCellRenderer plain = new DefaultListCellRenderer();
        return (list, value, index, selected, focused) -> plain.getListCellRendererComponent(list,
                value == null ? "" : text.apply(value), index, selected, focused);
    }

    private void loadScripts() {
        executor.execute(() -> {
            try {
                List<ScriptEntry> scripts = catalog.list(appContext);
                SwingUtilities.invokeLater(() -> {
                    // Picks the script whose id was saved, else the first script, else null when
                    // the catalog is empty.
                    ScriptEntry saved = scripts.stream().filter(entry -> entry.id().equals(sessionStore.script()))
                            .findFirst().orElse(scripts.isEmpty() ? null : scripts.get(0));
                    scripts.forEach(scriptChoice::addItem);
                    scriptChoice.setSelectedItem(saved);
                });
            } catch (ScriptLoadException exception) {
                // The log posts the line to the Swing thread itself, so this worker thread may
                // call it.
                logger.error("Scripts", exception.getMessage());
            }
        });
    }

    private void chooseScript(ScriptEntry script) {
        // Saves the shown entry's edits before the list and table are cleared below.
        keepShownOptions();
        if (activeScript != null) {
            activeScript.close();
        }
        activeScript = new ActiveScript(script);
        loadGeneration++;
        shownEntry = null;
        scriptListModel.clear();
        scriptModel.load(ScriptConfiguration.empty(), Map.of());
        // The task gets the id, this generation and the server chosen now, so a later server
        // change does not alter this load.
        new DashboardFrame$4(this, script.id(), loadGeneration, selectedProfile()).execute();
    }

    private void showEntry(ScriptEntry entry) {
        if (entry == shownEntry) {
            return;
        }
        // Writes the leaving entry's options back before the table is reloaded.
        keepShownOptions();
        shownEntry = entry;
        if (entry == null) {
            description.setText("");
            scriptModel.load(ScriptConfiguration.empty(), Map.of());
            return;
        }
        ScriptManifest manifest = entry.manifest();
        // Supported servers {roatpkz, impact} show as "impact, roatpkz"; an empty set shows "any".
        description.setText(manifest.description() + "\nServers: "
                + (manifest.supportedServers().isEmpty() ? "any" : String.join(", ", new TreeSet<>(manifest.supportedServers())))
                + "\nNeeds client " + manifest.minimumClientVersion());
        scriptModel.load(entry.configuration(), sessionStore.options(entry.id()));
        updateTableLayout();
    }

    private void keepShownOptions() {
        if (optionsTable.isEditing()) {
            // Commits a cell still being edited, so a typed value reaches the model before its
            // values are read.
            optionsTable.getCellEditor().stopCellEditing();
        }
        if (shownEntry != null) {
            sessionStore.setOptions(shownEntry.id(), scriptModel.values());
        }
    }

    private ServerProfile selectedProfile() {
        return (ServerProfile) serverChoice.getSelectedItem();
    }

    private void start() {
        ScriptEntry entry = entryList.getSelectedValue();
        if (entry == null || activeScript == null) {
            return;
        }
        String minimum = entry.manifest().minimumClientVersion();
        // A negative result means the running version is below the script's minimum, and the start
        // is refused.
        if (UpdateClient.compareVersions(updateClient.currentVersion(), minimum) < 0) {
            String message = entry.manifest().name() + " needs RaldaNor " + minimum + " or newer; this is "
                    + updateClient.currentVersion() + ".";
            logger.error("Scripts", message);
            JOptionPane.showMessageDialog(this, message, "Start script", JOptionPane.ERROR_MESSAGE);
            return;
        }
        keepShownOptions();
        startButton.setEnabled(false);
        // The task receives the entry, the ActiveScript and the option values read from
        // scriptModel at Start.
        new DashboardFrame$7(this, entry, activeScript, scriptModel.values()).execute();
    }

    /** Starts a downloaded script on the chosen server with the options that Start had. */
    void activate(BotScript script, ActiveScript owner, Map<String, ?> options, ScriptSession.ScriptClassLoader runtime) {
        // The ActiveScript keeps the class loader before the start below, so it holds it even when
        // that start throws.
        owner.keep(runtime);
        try {
            // The server and loop delay are read now, when the task calls back, not when Start was
            // pressed.
            run = scriptRunner.start(script, selectedProfile(), options, ((Number) loopDelay.getValue()).longValue());
            runningScript = script;
        } catch (IllegalArgumentException exception) {
            logger.error("Scripts", exception.getMessage());
            JOptionPane.showMessageDialog(this, exception.getMessage(), "Start script", JOptionPane.ERROR_MESSAGE);
            return;
        }
        trackerText.setText("");
        // The interval is the tracker's refreshMillis cast to int; scripts whose configuration
        // turns the tracker off get no timer.
        if (script.resolvedConfiguration().tracker()) {
            trackerTimer = new Timer((int) script.tracker().refreshMillis(), event -> showTracker());
            trackerTimer.start();
        }
    }

    private void showTracker() {
        try {
            ScriptTracker.Snapshot snapshot = run.snapshot();
            StringBuilder text = new StringBuilder(snapshot.title());
            // Title "Stats" with an entry XP and 1200 shows as "Stats" followed by the line "XP:
            // 1200".
            snapshot.entries().forEach(entry -> text.append('\n').append(entry.label()).append(": ").append(entry.value()));
            trackerText.setText(text.toString());
        } catch (RuntimeException exception) {
            // Failures are shown in the text area instead of escaping from the timer's event.
            trackerText.setText("Tracker failed: " + exception);
        }
    }

    private boolean running() {
        // Any state other than RUNNING or PAUSED counts as finished.
        return run != null && (run.scriptState() == ScriptState.RUNNING || run.scriptState() == ScriptState.PAUSED);
    }

    void refreshState() {
        boolean running = running();
        if (!running && trackerTimer != null) {
            trackerTimer.stop();
            trackerTimer = null;
        }
        if (entryList.getSelectedIndex() < 0 && !scriptListModel.isEmpty()) {
            // Selecting here fires the list listener, so the first entry's options load once the
            // entries arrive.
            entryList.setSelectedIndex(0);
        }
        // While a script runs, server, script and entry are locked so the run's choices cannot
        // change under it.
        serverChoice.setEnabled(!running);
        scriptChoice.setEnabled(!running);
        entryList.setEnabled(!running);
        startButton.setEnabled(!running && entryList.getSelectedValue() != null);
        pauseButton.setEnabled(running);
        pauseButton.setText(running && run.scriptState() == ScriptState.PAUSED ? "Resume" : "Pause");
        stopButton.setEnabled(running);
        // runningScript is set together with run in activate, so it is never null here when run is
        // set.
        stateLabel.setText(run == null ? "No script running" : "Game client " + run.runtimeState() + "  |  "
                + runningScript.resolvedManifest().name() + " " + run.scriptState());
    }

    void updateTableLayout() {
        // One row is the font height plus 8 pixels, e.g. 15 becomes 23.
        optionsTable.setRowHeight(optionsTable.getFontMetrics(optionsTable.getFont()).getHeight() + 8);
        fitColumns();
    }

    void fitColumns() {
        // A width of 0, before layout, leaves the columns as they are.
        int width = optionsScroll.getViewport().getWidth();
        if (width > 0) {
            // A 500-pixel view gives 200 to the name column and 300 to the value column; 333 gives
            // 133 and 200.
            optionsTable.getColumnModel().getColumn(0).setPreferredWidth(width * 2 / 5);
            optionsTable.getColumnModel().getColumn(1).setPreferredWidth(width - width * 2 / 5);
        }
    }

    static boolean matchesProfile(ScriptEntry entry, ServerProfile profile) {
        ScriptManifest manifest = entry.manifest();
        // A null profile matches nothing; an entry listing protocol RSPS_317 and no servers
        // matches every profile with that protocol.
        return profile != null
                && manifest.supportedProtocols().contains(profile.protocol().name())
                && (manifest.supportedServers().isEmpty() || manifest.supportedServers().contains(profile.id()));
    }

    /** Stops the running script and waits a little for its onStop. */
    void stopRunningScripts() {
        // Polls every 20 ms for at most 2 s, blocking the calling thread; an interrupt ends the
        // wait early and keeps the thread's interrupt flag set.
        if (run == null) {
            return;
        }
        run.stop();
        long deadline = System.currentTimeMillis() + 2_000;
        while (running() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    void saveSettings() {
        // Commits the shown options first, so they are included in the file written below.
        keepShownOptions();
        ServerProfile profile = selectedProfile();
        if (profile != null) {
            sessionStore.setServer(profile.id());
        }
        if (activeScript != null) {
            sessionStore.setScript(activeScript.entry().id());
        }
        sessionStore.setLoopDelayMillis(((Number) loopDelay.getValue()).longValue());
        try {
            // A failed write is only logged, so closing continues.
            sessionStore.save();
        } catch (RuntimeException exception) {
            logger.error("Settings", exception.getMessage());
        }
    }

    /**
     * Stops both timers so they no longer fire on this frame.
     */
    void disposeResources() {
        stateTimer.stop();
        if (trackerTimer != null) {
            trackerTimer.stop();
        }
    }
}

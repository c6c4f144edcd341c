package com.raldanor.ui;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import app.ActiveScript;
import app.ScriptEntry;
import app.ScriptLoadException;
import app.ScriptSession;

    final class DashboardFrame$7 extends SwingWorker<ScriptSession, Void> {
        private final DashboardFrame frame;
        private final ScriptEntry scriptEntry;
        private final ActiveScript activeScript;
        private final Map options;

        DashboardFrame$7(DashboardFrame frame, ScriptEntry scriptEntry, ActiveScript activeScript, Map options) {
        this.frame = frame;
        this.scriptEntry = scriptEntry;
        this.activeScript = activeScript;
        this.options = options;
        }

        @Override
        protected ScriptSession doInBackground() throws ScriptLoadException {
            return frame.catalog.load(frame.appContext, scriptEntry, activeScript.entry().id());
        }

        @Override
        protected void done() {
            try {
                ScriptSession session = get();
                if (frame.activeScript != activeScript) {
                    session.runtime().close();
                    return;
                }
                frame.activate(session.script(), activeScript, options, session.runtime());
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException exception) {
                Throwable cause = exception.getCause();
                JOptionPane.showMessageDialog(frame, cause == null
                        ? "Script download failed." : cause.getMessage(),
                    "Script download", JOptionPane.ERROR_MESSAGE);
            } finally {
                frame.refreshState();
            }
        }
    }

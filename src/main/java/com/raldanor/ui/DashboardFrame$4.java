package com.raldanor.ui;

import com.raldanor.core.ServerProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import app.ScriptEntry;
import app.ScriptLoadException;

    final class DashboardFrame$4 extends SwingWorker<List<ScriptEntry>, Void> {
        private final DashboardFrame frame;
        private final String scriptId;
        private final long generation;
        private final ServerProfile profile;

        DashboardFrame$4(DashboardFrame frame, String scriptId, long generation, ServerProfile profile) {
        this.frame = frame;
        this.scriptId = scriptId;
        this.generation = generation;
        this.profile = profile;
        }

        @Override
        protected List<ScriptEntry> doInBackground() throws ScriptLoadException {
            return frame.catalog.load(frame.appContext, scriptId);
        }

        @Override
        protected void done() {
            if (generation != frame.loadGeneration
                || frame.activeScript == null
                || !scriptId.equals(frame.activeScript.entry().id())) {
                return;
            }
            try {
                Set<String> seen = new HashSet<>();
                get().stream()
                    .filter(entry -> DashboardFrame.matchesProfile(entry, profile))
                    .filter(entry -> seen.add(entry.manifest().id()))
                    .forEach(frame.scriptListModel::addElement);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException exception) {
                Throwable cause = exception.getCause();
                frame.logger.error("Scripts", cause == null
                    ? "Script catalog failed" : cause.getMessage());
            }
            frame.refreshState();
        }
    }

package com.raldanor.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import app.Bootstrap;

    final class DashboardFrame$9 extends WindowAdapter {
        private final DashboardFrame frame;

        DashboardFrame$9(DashboardFrame frame) {
            this.frame = frame;
        }

        @Override
        public void windowClosing(WindowEvent event) {
            frame.stopRunningScripts();
            frame.saveSettings();
            frame.disposeResources();
            frame.scriptRunner.close();
            if (frame.activeScript != null) {
                frame.activeScript.close();
            }
            frame.sessionStore.release(frame.appContext);
            Bootstrap.cleanUp();
            frame.executor.shutdownNow();
            frame.dispose();
            System.exit(0);
        }
    }

package com.raldanor.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

    final class DashboardFrame$3 extends ComponentAdapter {
        private final DashboardFrame frame;

        DashboardFrame$3(DashboardFrame frame) {
            this.frame = frame;
        }

        @Override
        public void componentResized(ComponentEvent event) {
            SwingUtilities.invokeLater(() -> frame.updateTableLayout());
        }
    }

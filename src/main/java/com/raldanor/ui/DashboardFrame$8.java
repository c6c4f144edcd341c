package com.raldanor.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

    final class DashboardFrame$8 extends ComponentAdapter {
        private final DashboardFrame frame;

        DashboardFrame$8(DashboardFrame frame) {
            this.frame = frame;
        }

        @Override
        public void componentResized(ComponentEvent event) {
            frame.fitColumns();
        }
    }

package com.raldanor.ui;

import java.awt.Font;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import app.ScriptTableModel;
import app.UiTheme;

    final class DashboardFrame$1 extends JTable {
        private final DashboardFrame frame;

        DashboardFrame$1(DashboardFrame frame, ScriptTableModel scriptModel) {
            super(scriptModel);
            this.frame = frame;
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            int modelRow = convertRowIndexToModel(row);
            ScriptTableModel scriptModel = frame.scriptModel;
            List<String> choices = scriptModel.choices.getOrDefault(
                modelRow >= 0 && modelRow < scriptModel.keys.size() ? scriptModel.keys.get(modelRow) : "",
                List.of());
            if (column == 1 && !choices.isEmpty()) {
                JComboBox<String> combo = new JComboBox<>(choices.toArray(String[]::new));
                combo.setBackground(UiTheme.BACKGROUND);
                combo.setForeground(UiTheme.FOREGROUND);
                combo.setFont(UiTheme.font(Font.BOLD, 12));
                return new DefaultCellEditor(combo);
            }
            if (column == 1 && frame.scriptModel.isCheckboxRow(modelRow)) {
                return getDefaultEditor(Boolean.class);
            }
            return super.getCellEditor(row, column);
        }
    }

/*
 * Builds a two-column option table from a script configuration and the user's saved values, with
 * only the Value column editable. load resets all rows. getValueAt and setValueAt read and write
 * the parallel keys, labels and values lists by row index, and values() reads them back as an
 * ordered map for the script's configuration.
 */
package app;

import com.raldanor.api.ScriptConfiguration;
import com.raldanor.api.ScriptLoadout;
import com.raldanor.api.ScriptOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The options of the chosen script entry: a row for each ScriptOption and each loadout's config
 * key, valued from the declared defaults, then the user's saved values.
 */
public final class ScriptTableModel extends AbstractTableModel {
    /**
     * Parallel with labels and values: index i of each list describes row i.
     */
    public final List<String> keys = new ArrayList<>();
    /** The choices of each key; empty for free text. */
    public final Map<String, List<String>> choices = new HashMap<>();
    private final List<String> labels = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public void load(ScriptConfiguration configuration, Map<String, String> saved) {
        keys.clear();
        choices.clear();
        labels.clear();
        values.clear();
        Map<String, String> initial = new HashMap<>(configuration.defaultConfig());
        saved.forEach((key, value) -> {
            // Saved values override the defaults, except for keys that the configuration marks
            // obsolete, which are dropped.
            if (!configuration.obsoleteKeys().contains(key)) {
                initial.put(key, value);
            }
        });
        for (ScriptOption option : configuration.options()) {
            add(option.key(), option.key(), option.choices(), initial);
        }
        for (ScriptLoadout loadout : configuration.loadouts()) {
            // A loadout row is free text labelled with its title and type, e.g. title "Gear" with
            // type INVENTORY gives "Gear (inventory)".
            add(loadout.configKey(), loadout.title() + " (" + loadout.type().name().toLowerCase(Locale.ROOT) + ")",
                    List.of(), initial);
        }
        fireTableDataChanged();
    }

    private void add(String key, String label, List<String> keyChoices, Map<String, String> initial) {
        keys.add(key);
        labels.add(label);
        choices.put(key, keyChoices);
        // A key with neither a default nor a saved value starts empty.
        values.add(initial.getOrDefault(key, ""));
    }

    /** The option values by key, as the script's configuration gets them. */
    public Map<String, String> values() {
        Map<String, String> options = new LinkedHashMap<>();
        for (int row = 0; row < keys.size(); row++) {
            // If a key appears in two rows, the later row's value wins here, just as choices keeps
            // the later row's list.
            options.put(keys.get(row), values.get(row));
        }
        return options;
    }

    /** A free-text row whose value is true or false, edited as a checkbox. */
    public boolean isCheckboxRow(int row) {
        // Matches exactly and is case-sensitive, so "True" stays a text row, while setting a text
        // row to "true" turns it into a checkbox.
        return row >= 0 && row < keys.size()
                && choices.get(keys.get(row)).isEmpty()
                && (values.get(row).equals("true") || values.get(row).equals("false"));
    }

    @Override
    public int getRowCount() {
        return keys.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Option" : "Value";
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return labels.get(row);
        }
        // Returning a Boolean lets the table show a checkbox; setValueAt stores it back as "true"
        // or "false".
        return isCheckboxRow(row) ? Boolean.valueOf(values.get(row)) : values.get(row);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // A null edit is stored as an empty string.
        values.set(row, value == null ? "" : String.valueOf(value));
        fireTableCellUpdated(row, column);
    }
}

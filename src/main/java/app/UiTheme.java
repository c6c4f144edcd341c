/*
 * Holds the dashboard's shared RGB colour constants and a font factory; Color values are
 * immutable, so one constant can be used by every component.
 */
package app;

import java.awt.Color;
import java.awt.Font;

/** The dashboard's dark colours and its font. */
public final class UiTheme {
    public static final Color BACKGROUND = new Color(0x1E2127);
    public static final Color PANEL_BACKGROUND = new Color(0x252A31);
    public static final Color TITLE_BACKGROUND = new Color(0x181B20);
    public static final Color INPUT_BACKGROUND = new Color(0x2C323A);
    public static final Color FOREGROUND = new Color(0xE3E6EA);
    public static final Color HEADER_FOREGROUND = new Color(0xB8C0CA);
    public static final Color INACTIVE_FOREGROUND = new Color(0x7D8590);
    public static final Color ACCENT = new Color(0x2F6FB3);
    public static final Color SELECTED = new Color(0x34404E);
    public static final Color PRESSED_BACKGROUND = new Color(0x3D4753);
    public static final Color FOCUS = new Color(0x4C8FD6);
    public static final Color TRACK = new Color(0x20242A);

    private UiTheme() {
    }

    /**
     * Each call builds a new Font from the logical sans-serif family, which the platform maps to
     * an installed face.
     */
    public static Font font(int style, int size) {
        return new Font(Font.SANS_SERIF, style, size);
    }
}

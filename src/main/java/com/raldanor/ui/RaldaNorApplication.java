package com.raldanor.ui;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.raldanor.update.StandaloneUpdater;
import com.raldanor.update.UpdateClient;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import app.AppContext;
import app.AuthResult;
import app.AuthSession;
import app.Bootstrap;
import app.InstallLocator;
import app.LaunchEnvironment;
import app.LoginDialog;
import app.SecurityGuard;
import app.UiTheme;

public final class RaldaNorApplication {
    private static final String[] UI_CLASS_KEYS = { "ButtonUI", "CheckBoxUI", "ComboBoxUI",
        "EditorPaneUI", "FormattedTextFieldUI", "LabelUI", "ListUI", "MenuBarUI",
        "MenuItemUI", "MenuUI", "PanelUI", "PasswordFieldUI", "PopupMenuUI",
        "ProgressBarUI", "RadioButtonUI", "RadioButtonMenuItemUI", "RootPaneUI",
        "ScrollBarUI", "ScrollPaneUI", "SeparatorUI", "SliderUI", "SpinnerUI",
        "SplitPaneUI", "TabbedPaneUI", "TableHeaderUI", "TableUI", "TextAreaUI",
        "TextFieldUI", "TextPaneUI", "ToggleButtonUI", "ToolBarUI", "ToolTipUI",
        "TreeUI", "ViewportUI" };

    private RaldaNorApplication() {
    }

    public static void main(String[] args) {
        Bootstrap.prepare();
        try {
            SecurityGuard.enforce();
        } catch (SecurityException exception) {
            System.err.println(exception.getMessage());
            JOptionPane.showMessageDialog(null, exception.getMessage(),
                "RaldaNor security", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
            return;
        }
        StandaloneUpdater.update(InstallLocator.locate().orElse(null));
        EventQueue.invokeLater(() -> {
            configureLookAndFeel();
            AuthSession restoredSession = null;
            try {
                restoredSession = AuthSession.restore().orElse(null);
                LaunchEnvironment launchEnvironment = LaunchEnvironment.fromEnvironment();
                AppContext appContext = new AppContext(launchEnvironment, restoredSession);
                UpdateClient updateClient = new UpdateClient(launchEnvironment);
                LoginDialog loginDialog = new LoginDialog(appContext, updateClient);
                loginDialog.secondaryLoop =
                    Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
                loginDialog.setVisible(true);
                if (loginDialog.isDisplayable()) {
                    loginDialog.secondaryLoop.enter();
                }
                AuthResult authResult = loginDialog.result;
                if (authResult == null) {
                    closeSession(restoredSession);
                    System.exit(0);
                    return;
                }
                Bootstrap.start(authResult);
                DashboardFrame dashboard =
                    new DashboardFrame(appContext, authResult, restoredSession, updateClient);
                restoredSession = null;
                dashboard.setVisible(true);
            } catch (RuntimeException | LinkageError exception) {
                closeSession(restoredSession);
                System.err.println("RaldaNor startup failed: " + exception.getMessage());
                exception.printStackTrace(System.err);
                JOptionPane.showMessageDialog(null, exception.getMessage(),
                    "RaldaNor auth", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
        });
    }

    private static void closeSession(AuthSession session) {
        if (session != null) {
            session.close();
        }
    }

    public static void configureLookAndFeel() {
        installClassLoaderDefaults();
        FlatLaf.setUseNativeWindowDecorations(false);
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        try {
            UIManager.setLookAndFeel(new FlatDarkLaf());
        } catch (UnsupportedLookAndFeelException exception) {
            throw new IllegalStateException("Failed to install RaldaNor look and feel", exception);
        }
        installClassLoaderDefaults();

        ClassLoader classLoader = RaldaNorApplication.class.getClassLoader();
        UIDefaults uiDefaults = UIManager.getDefaults();
        UIDefaults lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();

        // Resolve each UI delegate class through this class loader and register it under its name.
        for (String key : UI_CLASS_KEYS) {
            Object uiClass = lookAndFeelDefaults == null
                ? null : lookAndFeelDefaults.get(key);
            if (uiClass == null) {
                continue;
            }
            String className = uiClass instanceof Class<?>
                ? ((Class<?>) uiClass).getName()
                : uiClass instanceof String
                    && ((String) uiClass).indexOf('.') > 0
                    ? (String) uiClass : null;
            if (className == null) {
                continue;
            }

            Class<?> uiType = loadUiClass(className, classLoader);
            UIManager.put(key, className);
            if (uiType != null) {
                UIManager.put(className, uiType);
            }
            if (uiDefaults != null) {
                uiDefaults.put(key, className);
                if (uiType != null) {
                    uiDefaults.put(className, uiType);
                }
            }
            if (lookAndFeelDefaults != null) {
                lookAndFeelDefaults.put(key, className);
                if (uiType != null) {
                    lookAndFeelDefaults.put(className, uiType);
                }
            }
        }

        Font defaultFont = UiTheme.font(Font.PLAIN, 12);
        UIManager.put("TitlePane.background", UiTheme.TITLE_BACKGROUND);
        UIManager.put("TitlePane.foreground", UiTheme.FOREGROUND);
        UIManager.put("TitlePane.inactiveBackground", UiTheme.PANEL_BACKGROUND);
        UIManager.put("TitlePane.inactiveForeground", UiTheme.INACTIVE_FOREGROUND);
        UIManager.put("TitlePane.buttonHoverBackground", UiTheme.ACCENT);
        UIManager.put("TitlePane.buttonPressedBackground", UiTheme.PRESSED_BACKGROUND);
        UIManager.put("JRootPane.titleBarBackground", UiTheme.TITLE_BACKGROUND);
        UIManager.put("JRootPane.titleBarForeground", UiTheme.FOREGROUND);
        UIManager.put("Panel.background", UiTheme.PANEL_BACKGROUND);
        UIManager.put("Viewport.background", UiTheme.BACKGROUND);
        UIManager.put("TabbedPane.background", UiTheme.BACKGROUND);
        UIManager.put("TabbedPane.foreground", UiTheme.FOREGROUND);
        UIManager.put("TabbedPane.selected", UiTheme.SELECTED);
        UIManager.put("TabbedPane.contentAreaColor", UiTheme.BACKGROUND);
        UIManager.put("TabbedPane.focus", UiTheme.FOCUS);
        UIManager.put("SplitPane.background", UiTheme.PANEL_BACKGROUND);
        UIManager.put("SplitPane.dividerSize", 1);
        UIManager.put("ScrollPane.background", UiTheme.BACKGROUND);
        UIManager.put("ScrollBar.thumb", UiTheme.PRESSED_BACKGROUND);
        UIManager.put("ScrollBar.track", UiTheme.TRACK);
        UIManager.put("TextArea.background", UiTheme.INPUT_BACKGROUND);
        UIManager.put("TextArea.foreground", UiTheme.FOREGROUND);
        UIManager.put("Table.background", UiTheme.INPUT_BACKGROUND);
        UIManager.put("Table.foreground", UiTheme.FOREGROUND);
        UIManager.put("Table.selectionBackground", UiTheme.ACCENT);
        UIManager.put("Table.selectionForeground", UiTheme.FOREGROUND);
        UIManager.put("TableHeader.background", UiTheme.BACKGROUND);
        UIManager.put("TableHeader.foreground", UiTheme.HEADER_FOREGROUND);
        UIManager.put("List.selectionBackground", UiTheme.ACCENT);
        UIManager.put("List.selectionForeground", UiTheme.FOREGROUND);
        UIManager.put("Label.font", defaultFont);
        UIManager.put("List.font", defaultFont);
        UIManager.put("Table.font", defaultFont);
    }

    private static void installClassLoaderDefaults() {
        ClassLoader classLoader = RaldaNorApplication.class.getClassLoader();
        Thread.currentThread().setContextClassLoader(classLoader);
        UIManager.put("ClassLoader", classLoader);

        UIDefaults uiDefaults = UIManager.getDefaults();
        if (uiDefaults != null) {
            uiDefaults.put("ClassLoader", classLoader);
        }

        UIDefaults lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();
        if (lookAndFeelDefaults != null) {
            lookAndFeelDefaults.put("ClassLoader", classLoader);
        }
    }

    private static Class<?> loadUiClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException | LinkageError exception) {
            return null;
        }
    }
}

/*
 * Presents a List of two submenu entries followed by one on/off entry per row of the settings
 * table, each showing an on or off icon chosen from its stored value. A single commandAction
 * serves this list, the theme list and the mouse speed canvas, and tells them apart by which
 * displayable is current on the game's display. Toggling writes "0" or "1" through SettingsStore
 * and redraws that entry. Leaving the mouse speed canvas stores its frame delay and resolution,
 * and choosing a theme stores its index and rebuilds the theme list.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 *  The settings screen is where all the user-adjustable settings are
 * configured.
 */
public final class SettingsScreen extends List implements CommandListener {

    /** Settings: label, setting key, default value */
    private static final String[][] settings =
                                       {{"Alternate control scheme",
                    "setting_control_alternate", "1"},
                    {"Background", "setting_background", "1"},
                    {"Colorize final values", "setting_color_finals", "1"},
                    {"Sound", "setting_use_sound", "1"},

                    {"Show candidates", "setting_show_candidates", "0"},
                    {"Show clock", "setting_show_clock", "1"},
                    {"Show completed levels", "setting_completed", "1"},
                    {"Show duration", "setting_show_duration", "1"},
                    {"Show fullscreen", "setting_fullscreen", "0"},
                    {"Show title", "setting_enable_title", "1"}
                    };

    /** The Sudoku game */
    private final Sudoku game;

    /** The mouse speed screen */
    private BoardCanvas mouseSpeedScreen;

    /** The ok command */
    private Command okCommand;

    /** The back command */
    private Command backCommand;

    /** The themes list */
    private List themeList;

    /** The menu item icon */
    private Image itemIcon;

    /** The on icon */
    private Image onIcon;

    /** The off icon */
    private Image offIcon;

    /**
     *  Constructor.
     *
     * @param game the associated game object
     */
    public SettingsScreen(final Sudoku game) {
        // As an IMPLICIT list, selecting an item fires the list's select command, whose type is
        // SCREEN, so it is handled together with OK.
        super("Settings", List.IMPLICIT);
        this.game = game;
        itemIcon = game.listIcon;

        // If an icon fails to load it stays null, and entries are then appended without that
        // image.
        try {
            onIcon = Image.createImage("/setting_on.png");
            offIcon = Image.createImage("/setting_off.png");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Register commands
        okCommand = new Command("Ok", Command.OK, 0);
        backCommand = new Command("Back", Command.BACK, 0);
        addCommand(okCommand);
        addCommand(backCommand);

        // Add menu items
        append("Select theme", itemIcon);
        append("Mouse speed", itemIcon);

        // Row i of settings becomes list index i + 2, after the two submenu entries. A stored
        // value of exactly 1 shows the on icon, and any other value shows the off icon.
        for (int i = 0; i < settings.length; i++) {
            append(settings[i][0], (Integer.parseInt(SettingsStore.
                                                        getSetting(settings[i][
                    1],
                                       settings[i][2])) == 1) ? onIcon : offIcon);
        }
        setCommandListener(this);

    }

    public void commandAction(final Command c, final Displayable d) {
        switch (c.getCommandType()) {
        case Command.BACK:
            // The same back command is attached to all three screens, so the current displayable
            // decides what back does.
            if (Display.getDisplay(game).getCurrent() == this) {
                game.showMainMenu();
            } else if (Display.getDisplay(game).getCurrent() == mouseSpeedScreen) {
                // The canvas is stopped before its frame delay and resolution are read and
                // persisted, then dropped so that a fresh one is built on the next visit.
                mouseSpeedScreen.stop();
                SettingsStore.putSetting("setting_framedelay",
                                       Integer.toString(mouseSpeedScreen.
                        getFrameDelay()));
                SettingsStore.putSetting("setting_frameresolution",
                                       Integer.toString(mouseSpeedScreen.
                        getFrameResolution()));
                mouseSpeedScreen = null;
                Display.getDisplay(game).setCurrent(this);
            } else {
                // Back from the theme list only returns here, because the theme was already stored
                // when it was chosen.
                Display.getDisplay(game).setCurrent(this);
            }
            break;
        case Command.SCREEN:
        case Command.OK:
            if (Display.getDisplay(game).getCurrent() == this) {
                switch (getSelectedIndex()) {
                case 0:
                    showThemes();
                    break;
                case 1:
                    // A new canvas is created on each visit, and it shares this listener and back
                    // command so that back lands in the branch above.
                    mouseSpeedScreen = new BoardCanvas();
                    mouseSpeedScreen.addCommand(backCommand);
                    mouseSpeedScreen.setCommandListener(this);
                    Display.getDisplay(game).setCurrent(mouseSpeedScreen);
                    mouseSpeedScreen.start();
                    break;
                case 12:
                    SettingsStore.printSettings();
                    break;
                default:
                    // Subtracting 2 maps the list index to its settings row, so index 2 is
                    // "Alternate control scheme". A stored 1 becomes "0", and any other value
                    // becomes "1".
                    if (Integer.parseInt(SettingsStore.getSetting(settings[
                                                                   getSelectedIndex() -
                                            2][1],
                                       settings[getSelectedIndex() - 2][2])) ==
                            1) {
                        SettingsStore.putSetting(settings[getSelectedIndex() -
                                                2][1], "0");
                    } else {
                        SettingsStore.putSetting(settings[getSelectedIndex() -
                                                2][1], "1");
                    }
                    // Redraws the entry so its icon matches the value just written.
                    refreshItem(getSelectedIndex());
                    break;
                }
            } else {
                // Theme list
                SettingsStore.putSetting("setting_selected_theme",
                                       Integer.toString(themeList.
                        getSelectedIndex()));
                // Icons are fixed when items are appended, so the list is rebuilt to move the on
                // icon to the newly stored theme.
                showThemes();

            }
            break;
        }
    }

    /**
     *  Refreshes a single item in the list.
     *
     * @param n the item to refresh
     */
    private void refreshItem(final int n) {
        // Only the toggle entries, indices 2 through settings.length + 1, get a new icon. Indices
        // 0 and 1 keep their plain icon but are still reselected.
        if (n > 1 && n < settings.length + 2) {
            set(n, settings[n - 2][0],
                (Integer.parseInt(SettingsStore.getSetting(settings[n - 2][1],
                        settings[n - 2][2])) == 1) ? onIcon : offIcon);
        }
        setSelectedIndex(n, true);
    }

    /**
     *  Show the themes menu.
     */
    private void showThemes() {
        // Remember selected theme
        int selectedTheme = Integer.parseInt(SettingsStore.getSetting(
                "setting_selected_theme", "1"));
        // A new list is built on each call, and themeList is where the OK branch reads the chosen
        // index from.
        themeList = new List("Themes:", List.IMPLICIT);
        themeList.addCommand(okCommand);
        themeList.addCommand(backCommand);
        for (int i = 0; i < Themes.themeNames.length; i++) {
            themeList.append(Themes.themeNames[i], (selectedTheme == i) ?
                            onIcon : offIcon);
        }
        themeList.setCommandListener(this);
        // The stored theme index is used directly as the list index, so it must lie within
        // Themes.themeNames.
        themeList.setSelectedIndex(selectedTheme, true);

        Display.getDisplay(game).setCurrent(themeList);
    }
}

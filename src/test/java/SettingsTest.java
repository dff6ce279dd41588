/*
 * Checks that the settings toggles, the theme choice and the mouse speed screen write their values
 * to "sudoku_settings". Icons are compared by identity, so every toggle that is on must show the
 * very same image object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void aToggleFlipsItsStoredValueAndItsIcon() throws Exception {
        Phone.startPastLicense();
        Phone.select(3);
        List settings = (List) Phone.await("Settings");
        assertEquals("Show candidates", settings.getString(6));
        // Entry 2 starts on and Show candidates starts off, so their icons differ until the first
        // select turns Show candidates on.
        assertNotSame(settings.getImage(2), settings.getImage(6)); // off, beside an on
        Phone.select(6);
        assertEquals("1", Phone.setting("setting_show_candidates"));
        assertSame(settings.getImage(2), settings.getImage(6));
        Phone.select(6);
        assertEquals("0", Phone.setting("setting_show_candidates"));
        assertNotSame(settings.getImage(2), settings.getImage(6));
    }

    @Test
    public void choosingAThemeStoresIt() throws Exception {
        Phone.startPastLicense();
        Phone.select(3);
        Phone.await("Settings");
        Phone.select(0);
        List themes = (List) Phone.await("Themes:");
        assertEquals(4, themes.size());
        Phone.select(3);
        assertEquals("3", Phone.setting("setting_selected_theme"));
        themes = (List) Phone.await("Themes:");
        // After a choice the themes list is shown again with the chosen theme's icon, which
        // differs from the icon of entry 1.
        assertSame(themes.getImage(3), ((List) Phone.current()).getImage(3));
        assertNotSame(themes.getImage(1), themes.getImage(3));
        Phone.command(Command.BACK, 0);
        Phone.await("Settings");
    }

    @Test
    public void mouseSpeedStoresAccelerationAndDelay() throws Exception {
        Phone.startPastLicense();
        Phone.select(3);
        Phone.await("Settings");
        Phone.select(1);
        Phone.await(BoardCanvas.class);
        // Right, down and left on the board set the two values checked below, which are stored
        // when BACK leaves.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.command(Command.BACK, 0);
        Phone.await("Settings");
        assertEquals("3", Phone.setting("setting_frameresolution"));
        assertEquals("20", Phone.setting("setting_framedelay"));
    }
}

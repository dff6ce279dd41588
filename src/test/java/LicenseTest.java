/*
 * Checks both answers on the license screen. OK stores agreed_to_license as "1" and goes through
 * the splash to the main menu, so a later start skips the license; exit stores nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class LicenseTest {
    @Test
    public void okStoresTheAgreementAndLeadsThroughTheSplashToTheMainMenu() throws Exception {
        Phone.start();
        assertNull(Phone.setting("agreed_to_license"));
        Phone.command(Command.OK, 0);
        assertEquals("1", Phone.setting("agreed_to_license"));
        Phone.await(Splash.class);
        Phone.await("Sudoku"); // the splash leaves by itself
        Phone.restart();
        Phone.await(Splash.class); // a later start skips the license
        Phone.await("Sudoku");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        // BACK on the license screen is its exit.
        Phone.command(Command.BACK, 0);
        Phone.await("Launcher");
        assertNull(Phone.setting("agreed_to_license"));
    }
}

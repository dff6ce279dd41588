/*
 * Drives the level download through Phone against the StandIn HTTP server, which the class rule
 * starts once for both tests. Each test opens the skill list, picks a skill and reads the download
 * screen's status. It then checks what the server logged, the stored next id and the level
 * records. The second test points the proxy at a server that never answers, and its finally block
 * restores the old port because the proxy is a JVM-wide system property.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.ClassRule;
import org.junit.Test;

public class DownloadTest {
    @ClassRule
    public static final StandIn STAND_IN = new StandIn();

    /** A new phone, on Manage levels → Download levels. */
    static void openSkills() throws Exception {
        Phone.startPastLicense();
        // Main-menu entry 1 leads to Manage levels, and that menu's entry 1 is Download levels.
        Phone.select(1);
        Phone.await("Manage levels");
        Phone.select(1);
        Phone.await("Select skill");
    }

    /** A skill of that list; returns the status once the download ends. */
    static Object download(int skill) throws Exception {
        Phone.select(skill);
        return Phone.status(Phone.await(DownloadScreen.class));
    }

    @Test
    public void mediumLevelsAreAddedAndTheNextDownloadGoesOn() throws Exception {
        openSkills();
        assertEquals("5 levels added...", download(1));
        // The first request asks from nextid=0, after which the stored next id is 5 and medium
        // levels go from 6 to 11. The second request therefore asks from nextid=5 and leaves 10
        // and 16.
        StandIn.await("GET /game_sudoku_levels.php {skill=1, nextid=0}");
        assertEquals("5", Phone.setting("download_next_1"));
        assertEquals(11, LevelStoreTest.skills()[1]);
        Phone.press('5'); // any key returns
        Phone.await("Select skill");

        assertEquals("5 levels added...", download(1));
        StandIn.await("GET /game_sudoku_levels.php {skill=1, nextid=5}");
        assertEquals("10", Phone.setting("download_next_1"));
        assertEquals(16, LevelStoreTest.skills()[1]);
        Phone.press('5');
        Phone.await("Select skill");

        // Two BACKs climb to the main menu, so the Medium play list can show that all 16 medium
        // levels are listed.
        Phone.command(Command.BACK, 0);
        Phone.command(Command.BACK, 0);
        Phone.await("Sudoku");
        Phone.select(0);
        Phone.await("Play Sudoku");
        Phone.select("Medium");
        Phone.await("Select level");
        assertEquals(16, Phone.entries().length);
    }

    @Test
    public void anUnansweredDownloadFailsStoresNothingAndAKeyMeanwhileHoldsNothingUp() throws Exception {
        String port = StandIn.silent();
        try {
            openSkills();
            Phone.select(2);
            DownloadScreen screen = (DownloadScreen) Phone.await(DownloadScreen.class);
            Phone.press('5');
            // A key pressed while the connection hangs must leave the host's event thread free to
            // run other events.
            assertTrue(Phone.eventsRun());
            String status = (String) Phone.status(screen);
            assertTrue(status, status.startsWith("Connection failed..."));
            Phone.await("Select skill");
            assertNull(Phone.setting("download_next_2"));
            // 17 is the count the splash builds, so the failed download added no record and set no
            // next id.
            assertEquals(17, Phone.records("sudoku_levels").size());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}

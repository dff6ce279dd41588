/*
 * Sends both feedback forms to the StandIn server, which the class rule runs for the whole class,
 * and checks the POST bodies it logs. send() presses OK on the current form and waits on the
 * upload screen until its status no longer ends in " ...". The unanswered case swaps the JVM-wide
 * proxy port for a silent server and restores the old port in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.ClassRule;
import org.junit.Test;

public class FeedbackTest {
    @ClassRule
    public static final StandIn STAND_IN = new StandIn();

    /** Send on the current form; returns the upload screen's status once the upload ends. */
    static Object send() throws Exception {
        Phone.command(Command.OK, 0);
        return Phone.status(Phone.await(UploadCanvas.class));
    }

    /**
     * Main-menu entry 4 is Feedback; entry picks the form, and title names the screen to wait for.
     */
    static void openFeedback(int entry, String title) throws Exception {
        Phone.startPastLicense();
        Phone.select(4);
        Phone.await("Feedback");
        Phone.select(entry);
        Phone.await(title);
    }

    @Test
    public void verifyWorkingPostsTheReportAndCancelReturns() throws Exception {
        openFeedback(0, "Verify working");
        Form form = (Form) Phone.current();
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        ((TextField) form.get(2)).setString("slow & fine");
        assertEquals("Data transferred...", send());
        String request = StandIn.await("POST /game_sudoku_verify.php");
        // When the microedition.platform property is null, the platform is expected to be sent as
        // "Unknown".
        String platform = System.getProperty("microedition.platform");
        assertTrue(request, request.contains("{platform=" + (platform == null ? "Unknown" : platform)
                + ", working=No, comment=slow & fine, version=v1.5} -> 200"));
        Phone.press('5');
        Phone.await("Verify working");
        Phone.command(Command.CANCEL, 0);
        Phone.await("Feedback");
    }

    @Test
    public void aKeyDuringAnUnansweredUploadHoldsNothingUpAndTheScreenLeavesWhenItEnds() throws Exception {
        String port = StandIn.silent();
        try {
            openFeedback(1, "Send statistics");
            Phone.command(Command.OK, 0);
            Phone.await(UploadCanvas.class);
            Phone.press('5');
            assertTrue(Phone.eventsRun());
            // The upload screen stays current after the key and leaves only once the connection
            // has ended.
            assertTrue(Phone.current() instanceof UploadCanvas); // until the upload has ended
            Phone.await("Send statistics");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void sendStatisticsStoresTheIdThatComesBackAndSendsItAgain() throws Exception {
        openFeedback(1, "Send statistics");
        assertEquals("Data transferred...", send());
        assertTrue(StandIn.await("POST /game_sudoku_statistics.php").contains(
                "{your_id_is=-1, version=v1.5, games_won=0, hints_used=0, hints_failed=0, games_played=0}"));
        String id = Phone.setting("your_id_is");
        assertTrue(id, id.matches("\\d+"));
        Phone.press('5');
        Phone.await("Send statistics");
        assertEquals("Data transferred...", send());
        StandIn.await("POST /game_sudoku_statistics.php {your_id_is=" + id + ", version=v1.5");
        assertEquals(id, Phone.setting("your_id_is"));
    }
}

/*
 * Main-menu entry 5 ends the MIDlet, which returns the host to its launcher.
 */
import org.junit.Test;

public class ExitTest {
    @Test
    public void exitInTheMainMenuEndsTheMidlet() throws Exception {
        Phone.startPastLicense();
        Phone.select(5);
        Phone.await("Launcher");
    }
}

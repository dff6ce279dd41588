/*
 * Counts the stored levels by skill, checks that each play list shows that many, and checks that a
 * restart does not add the levels again.
 */
import static org.junit.Assert.assertEquals;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class LevelStoreTest {
    /** How many stored levels have each skill: easy, medium, hard, custom. */
    static int[] skills() throws Exception {
        int[] count = new int[5];
        for (Enumeration e = Phone.records("sudoku_levels").elements(); e.hasMoreElements();) {
            // Records begin "solved:skill:", so index 2 holds the skill digit; a custom level
            // stored as "0:4:..." is counted in slot 4.
            count[((String) e.nextElement()).charAt(2) - '0']++;
        }
        return count;
    }

    @Test
    public void theSplashBuildsTheStoreOnceAndThePlayMenuListsIt() throws Exception {
        Phone.startPastLicense();
        assertEquals(17, Phone.records("sudoku_levels").size());
        int[] skills = skills();
        assertEquals(5, skills[0]);
        assertEquals(6, skills[1]);
        assertEquals(6, skills[2]);

        Phone.select(0);
        Phone.await("Play Sudoku");
        // The counts follow the play-menu order, and a new phone has no custom levels.
        int[] listed = {17, 0, 5, 6, 6}; // All, Custom, Easy, Medium, Hard
        for (int i = 0; i < listed.length; i++) {
            Phone.select(i);
            Phone.await("Select level");
            assertEquals(listed[i], Phone.entries().length);
            Phone.command(Command.BACK, 0);
            Phone.await("Play Sudoku");
        }

        Phone.restart();
        Phone.skipSplash();
        assertEquals(17, Phone.records("sudoku_levels").size());
    }
}

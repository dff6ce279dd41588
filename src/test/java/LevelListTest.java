/*
 * Checks which levels each play list shows and how a solved level appears in it. Entries are
 * sorted before they are compared, so the order of a list is not tested.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class LevelListTest {
    static String sorted(String[] entries) {
        Arrays.sort(entries);
        return Arrays.toString(entries);
    }

    @Test
    public void eachListShowsItsLevelsAlsoWithASavedGame() throws Exception {
        Phone.startPastLicense();
        GameTest.play("0001", false);
        Phone.command(Command.BACK, 0); // saves the game
        Phone.await("Select level");
        Phone.command(Command.BACK, 0);
        Phone.await("Play Sudoku");
        // With a saved game, Resume takes index 0 and moves All, Custom, Easy, Medium and Hard to
        // indexes 1 to 5, hence select(i + 1).
        assertEquals("Resume saved game", Phone.entries()[0]);
        String[] lists = {
                "[0001, 0002, 0003, 0004, 0005, 0006, 0007, 0008, 0009, 0010, 0011, 0012, 0013, 0014, 0015, 0016, 0017]",
                "[]",
                "[0001, 0002, 0003, 0004, 0005]",
                "[0006, 0007, 0008, 0009, 0010, 0011]",
                "[0012, 0013, 0014, 0015, 0016, 0017]"};
        for (int i = 0; i < lists.length; i++) {
            Phone.select(i + 1);
            Phone.await("Select level");
            assertEquals(lists[i], sorted(Phone.entries()));
            Phone.command(Command.BACK, 0);
            Phone.await("Play Sudoku");
        }
    }

    @Test
    public void aSolvedLevelShowsItsTimeAndIsHiddenWhenCompletedLevelsAreOff() throws Exception {
        Phone.startPastLicense();
        // "1:0:95:" stores a solved easy level that took 95 seconds. As id 18 it is listed as
        // "0018 (95s)".
        Phone.addLevel("1:0:95:" + GameTest.LEVEL_1);
        Phone.select(0);
        Phone.await("Play Sudoku");
        Phone.select("Easy");
        List easy = (List) Phone.await("Select level");
        int solved = Arrays.asList(Phone.entries()).indexOf("0018 (95s)");
        // The entry compared against is an unsolved one: index 1 when the solved entry is first,
        // index 0 otherwise.
        assertNotSame(easy.getImage(solved), easy.getImage(solved == 0 ? 1 : 0)); // the done icon

        Phone.command(Command.BACK, 0);
        Phone.await("Play Sudoku");
        Phone.command(Command.BACK, 0);
        Phone.await("Sudoku");
        Phone.select(3);
        Phone.await("Settings");
        // Selecting the toggle turns completed levels off, stored as "0", after which the Easy
        // list no longer shows 0018.
        Phone.select("Show completed levels");
        assertEquals("0", Phone.setting("setting_completed"));
        Phone.command(Command.BACK, 0);
        Phone.await("Sudoku");
        Phone.select(0);
        Phone.await("Play Sudoku");
        Phone.select("Easy");
        Phone.await("Select level");
        assertEquals("[0001, 0002, 0003, 0004, 0005]", sorted(Phone.entries()));
    }
}

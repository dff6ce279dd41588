/*
 * Plays levels on SudokuCanvas through keys and commands, and reads its private grid, message and
 * timing fields by reflection. play() goes from the main menu to a level list and opens a level by
 * its label. Custom levels are first written to the store with Phone.addLevel, and the returned id
 * gives their label. In these tests, SCREEN commands of priority 0, 1 and 2 are hint, undo and
 * restart, and BACK saves the running game into the "saved_state" setting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class GameTest {
    /** Easy level 1; the cursor starts on cell [4][4], which is empty. */
    static final String LEVEL_1 =
            "300952000067010000200000341012600007000304000500001890486000003000030570000149002";
    /**
     * The solve test blanks index 40 of SOLVED, which is row 4 × 9 + column 4 and holds 5, so
     * entering 5 completes the board.
     */
    static final String SOLVED =
            "534678912672195348198342567859761423426853791713924856961537284287419635345286179";

    /** Opens a level from the Easy list (from Custom when custom) of the play menu. */
    static SudokuCanvas play(String label, boolean custom) throws Exception {
        Phone.select(0);
        Phone.await("Play Sudoku");
        // Play-menu entries run All, Custom, Easy, Medium, Hard from index 0, so 1 is Custom and 2
        // is Easy.
        Phone.select(custom ? 1 : 2);
        Phone.await("Select level");
        Phone.select(label);
        return (SudokuCanvas) Phone.await(SudokuCanvas.class);
    }

    static int[][] grid(SudokuCanvas game) throws Exception {
        return (int[][]) Phone.field(game, "grid");
    }

    static Object message(SudokuCanvas game) throws Exception {
        return Phone.field(game, "message");
    }

    @Test
    public void aDigitIsEnteredClashesAreRefusedAndZeroClears() throws Exception {
        Phone.startPastLicense();
        SudokuCanvas game = play("0001", false);
        assertEquals(Boolean.TRUE, Phone.field(game, "showClock")); // as the settings show it
        Phone.enter(2);
        assertEquals(2, grid(game)[4][4]);
        // Each pair is a digit that clashes with a given in the cursor's column, row or 3×3
        // square, plus the message it must show. After each one the cell still holds 2.
        String[][] clashes = {{"3", "Column overlap"}, {"5", "Row overlap"}, {"6", "Square overlap"}};
        for (int i = 0; i < clashes.length; i++) {
            Phone.enter(Integer.parseInt(clashes[i][0]));
            assertEquals(clashes[i][1], message(game));
            assertEquals(2, grid(game)[4][4]);
            Phone.press('*'); // dismisses the message
        }
        Phone.enter(0);
        assertEquals(0, grid(game)[4][4]);

        // Pressing a digit on a given cell changes nothing and leaves the canvas no longer waiting
        // for a digit.
        Phone.press(Phone.UP); // onto the given 3 of cell [4][3]
        Phone.enter(9);
        assertEquals(3, grid(game)[4][3]);
        assertEquals(0, grid(game)[4][4]);
        assertFalse(((Boolean) Phone.field(game, "awaitingDigit")).booleanValue());
    }

    @Test
    public void theLastDigitSolvesTheLevel() throws Exception {
        Phone.startPastLicense();
        String level = SOLVED.substring(0, 40) + "0" + SOLVED.substring(41);
        // "0:4:-1:" marks an unsolved custom level with no time. Once solved, the record reads
        // "1:4:<seconds>:" and the list label gains those seconds.
        int id = Phone.addLevel("0:4:-1:" + level);
        SudokuCanvas game = play(Phone.label(id), true);
        Phone.enter(5);
        assertEquals("You solved it!", message(game));
        assertEquals("1", Phone.setting("games_won"));
        String stored = (String) Phone.records("sudoku_levels").get(Integer.valueOf(id));
        assertTrue(stored, stored.matches("1:4:\\d+:" + level));
        Phone.command(Command.BACK, 0);
        Phone.await("Select level");
        assertEquals(Phone.label(id) + " (" + stored.split(":")[2] + "s)", Phone.entries()[0]);
        assertNull(Phone.setting("saved_state"));
    }

    @Test
    public void aHintNamesACellAndItsDigitAlsoAfterTheFirstHasGone() throws Exception {
        Phone.startPastLicense();
        SudokuCanvas game = play("0001", false);
        Phone.command(Command.SCREEN, 0);
        assertEquals("Hint: (1,2) = 4", message(game));
        // Waiting 5.2 seconds outlasts the message, so the second hint has to be found again. Both
        // hints count in hints_used.
        Thread.sleep(5200); // the message goes by itself
        Phone.command(Command.SCREEN, 0);
        assertEquals("2", Phone.setting("hints_used"));
        assertNull(Phone.setting("hints_failed"));
    }

    @Test
    public void aBoardWithoutASingleCandidateGivesNoClue() throws Exception {
        Phone.startPastLicense();
        // Blanking every 3 and 4 of LEVEL_1 leaves a board on which the hint finds nothing, which
        // counts both as used and as failed.
        int id = Phone.addLevel("0:4:-1:" + LEVEL_1.replace('3', '0').replace('4', '0'));
        SudokuCanvas game = play(Phone.label(id), true);
        Phone.command(Command.SCREEN, 0);
        assertEquals("Hint: No clue!", message(game));
        assertEquals("1", Phone.setting("hints_used"));
        assertEquals("1", Phone.setting("hints_failed"));
    }

    @Test
    public void undoTakesBackTheLastDigitAlsoAfterARefusedDigitsMessageHasGone() throws Exception {
        Phone.startPastLicense();
        SudokuCanvas game = play("0001", false);
        Phone.enter(2);
        Phone.command(Command.SCREEN, 1);
        assertEquals(0, grid(game)[4][4]);
        Phone.enter(2);
        // The refused 3 is kept as an undo step. The first undo after the message fades therefore
        // changes nothing visible, and the second clears the 2.
        Phone.enter(3); // refused, and kept as a step that changes nothing
        Thread.sleep(5200);
        Phone.command(Command.SCREEN, 1);
        assertEquals(2, grid(game)[4][4]);
        Phone.command(Command.SCREEN, 1);
        assertEquals(0, grid(game)[4][4]);
    }

    @Test
    public void restartBringsTheLevelBackWithoutTheEnteredDigits() throws Exception {
        Phone.startPastLicense();
        SudokuCanvas game = play("0001", false);
        Phone.enter(2);
        Phone.command(Command.SCREEN, 2);
        assertEquals(0, grid(game)[4][4]);
        assertEquals(3, grid(game)[4][3]);
    }

    @Test
    public void backSavesTheGameAndResumeBringsItBackUnlessTheLevelIsGone() throws Exception {
        Phone.startPastLicense();
        play("0001", false);
        Phone.enter(2);
        Thread.sleep(1000);
        Phone.command(Command.BACK, 0);
        Phone.await("Select level");
        // Cells index 40 is cell [4][4], the one the 2 went into.
        String[] saved = Phone.setting("saved_state").split("\\|"); // level|seconds|cells
        assertEquals("1", saved[0]);
        int seconds = Integer.parseInt(saved[1]);
        assertTrue(seconds >= 1);
        assertEquals('2', saved[2].charAt(40));
        Phone.command(Command.BACK, 0);
        Phone.await("Play Sudoku");
        Phone.select("Resume saved game");
        SudokuCanvas game = (SudokuCanvas) Phone.await(SudokuCanvas.class);
        assertEquals(2, grid(game)[4][4]);
        long startTime = ((Long) Phone.field(game, "startTime")).longValue();
        // Resuming moves startTime back by the saved seconds so the clock carries on, and a pause
        // followed by a resume must not count the paused two seconds.
        assertTrue(System.currentTimeMillis() - startTime >= seconds * 1000);
        game.pause(); // as the MIDlet pauses it: the time stands still until it resumes
        Thread.sleep(2000);
        game.resume();
        startTime = ((Long) Phone.field(game, "startTime")).longValue();
        assertTrue(System.currentTimeMillis() - startTime < (seconds + 2) * 1000);

        Phone.command(Command.BACK, 0);
        Phone.await("Play Sudoku");
        Phone.select("Easy");
        Phone.await("Select level");
        Phone.select("0001");
        // Deleting level 1 while it is the saved game makes Resume show "No such level!" and drop
        // the saved state. The play menu then starts with All levels again.
        Phone.command(Command.CANCEL, 6); // Delete
        Phone.command(Command.BACK, 0);
        Phone.await("Play Sudoku");
        Phone.select("Resume saved game");
        game = (SudokuCanvas) Phone.await(SudokuCanvas.class);
        assertEquals("No such level!", message(game));
        Phone.command(Command.BACK, 0);
        Phone.await("Play Sudoku");
        assertNull(Phone.setting("saved_state"));
        assertEquals("All levels", Phone.entries()[0]);
    }
}

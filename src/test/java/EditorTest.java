/*
 * Takes one custom level through its life: it is made in the editor from Manage levels, played and
 * edited from the Custom list, then deleted. Records are read straight from the "sudoku_levels"
 * store, where each value begins "solved:skill:seconds:" before the cells.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class EditorTest {
    @Test
    public void createEditAndDeleteALevel() throws Exception {
        Phone.startPastLicense();
        Phone.select(1);
        Phone.await("Manage levels");
        Phone.select(0);
        SudokuEditorCanvas editor = (SudokuEditorCanvas) Phone.await(SudokuEditorCanvas.class);
        Phone.enter(7);
        Phone.command(Command.SCREEN, 0);
        assertEquals("Saved as level 18", Phone.field(editor, "message"));
        String saved = (String) Phone.records("sudoku_levels").get(Integer.valueOf(18));
        // "0:4:-1:" is seven characters and the rest are the 81 cells. Removing every 7 leaves 80,
        // so exactly the one entered 7 was stored.
        assertEquals("0:4:-1:", saved.substring(0, 7));
        assertEquals(80, saved.substring(7).replace("7", "").length());

        // The editor's loop thread is fetched before BACK, so that its end can be checked after
        // the screen closes.
        Thread loop = (Thread) Phone.field(editor, "thread");
        Phone.command(Command.BACK, 0);
        Phone.await("Manage levels");
        loop.join(1000);
        assertFalse(loop.isAlive()); // the editor's loop ends as it closes
        Phone.command(Command.BACK, 0);
        Phone.await("Sudoku");
        Phone.select(0);
        Phone.await("Play Sudoku");
        Phone.select(1);
        Phone.await("Select level");
        // Id 18 follows the 17 levels the splash stores, and the list shows it zero-padded as
        // 0018.
        assertEquals("[0018]", Arrays.toString(Phone.entries()));

        Phone.command(Command.CANCEL, 5); // Edit
        editor = (SudokuEditorCanvas) Phone.await(SudokuEditorCanvas.class);
        Phone.enter(7); // the same cell, its digit kept
        Phone.command(Command.SCREEN, 0);
        assertEquals("Saved as level 18", Phone.field(editor, "message"));
        // Editing saves over record 18 rather than adding one, so the store keeps 18 records.
        assertEquals(saved, Phone.records("sudoku_levels").get(Integer.valueOf(18)));
        assertEquals(18, Phone.records("sudoku_levels").size());

        Phone.command(Command.BACK, 0);
        Phone.await("Select level");
        Phone.command(Command.CANCEL, 6); // Delete
        assertFalse(Phone.records("sudoku_levels").containsKey(Integer.valueOf(18)));
        assertEquals(0, Phone.entries().length);
    }
}
